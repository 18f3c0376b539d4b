/*
 * Walks through the template flow from row 1 of 新的查询. It downloads the template page and checks
 * that it is stored in "indexssc" with its $(w) placeholder. Then it follows an anchor that
 * searches the input's word, edits the input, and follows another anchor that submits the new
 * word. Finally it returns to the template to check that manual entry starts from java.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import org.junit.Test;

/** Job 4: 使用模板 downloads the template page once, and its anchors fill in the page's inputs. */
public class TemplateTest {

    @Test
    public void theTemplatePageIsDownloadedAndItsAnchorsFillInTheInputs() throws Exception {
        Phone.startOnline();
        Phone.newQuery(1);
        Phone.shows(ReaderCanvas.class);
        Phone.idle();
        assertEquals("首次使用模板", SSC.htmlBrowser.tab.currentTitle());
        Phone.focusOn("开始下载模板");
        Phone.key('5');
        Phone.idle();
        assertEquals("查询模板", SSC.htmlBrowser.tab.currentTitle());
        // The stored template keeps its placeholder; the word is filled in only when an anchor is
        // followed.
        assertTrue(Phone.record("indexssc", 1).contains("$(w)"));

        Phone.focusOn("1-搜索这个词");
        Phone.key('5');
        Phone.idle();
        // Following the anchor expands the placeholder with the input's current word, java, into
        // the query.
        assertEquals("http://home.example/search.jsp?q=java", SSC.htmlBrowser.tab.rawUrl());
        assertTrue(Phone.texts(), Phone.texts().contains("Java 入门"));

        Phone.key('0');
        Phone.idle();
        Phone.focusOn("【输入】茶");
        Phone.key('5');
        Phone.titled("请输入：");
        ((KeywordEditor) Phone.current()).setString("绿茶");
        Phone.command("*确定");
        Phone.shows(ReaderCanvas.class);
        // The input's label shows the edited word before the submit anchor is followed.
        Phone.focusOn("【输入】绿茶");
        Phone.focusOn("2-提交这个词");
        Phone.key('5');
        Phone.idle();
        assertEquals("绿茶 - 搜索", SSC.htmlBrowser.tab.currentTitle());
        assertTrue(Phone.texts(), Phone.texts().contains("茶的故事"));

        Phone.command("返回模板");
        Phone.idle();
        Phone.focusOn("手动输入查询词");
        Phone.key('5');
        assertEquals("java", ((KeywordEditor) Phone.titled("输入要查询的")).getString());
    }
}
