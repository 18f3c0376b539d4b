/*
 * Fills in and submits an HTML form and a WML form on pages served after Phone.startOnline.
 * Pressing 5 on a text input opens KeywordEditor, and the value confirmed there shows after the
 * input's label. Pressing 5 on the 否 box turns it to 是. Pressing 5 on the submit button loads a
 * search url. On the WML page a select opens ChoiceListScreen, and the choice made there feeds the
 * next search.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import org.junit.Test;

/** Job 6: inputs edit in KeywordEditor, checkboxes toggle, selects open ChoiceListScreen, forms submit. */
public class FormsTest {

    @Test
    public void aFormIsFilledInAndSubmitted() throws Exception {
        Phone.startOnline();
        Phone.open("http://home.example/");
        Phone.focusOn("【输入】");
        Phone.key('5');
        ((KeywordEditor) Phone.titled("请输入：")).setString("茶");
        Phone.command("*确定");
        Phone.shows(ReaderCanvas.class);
        // The focused item's text is the label followed by the value just typed.
        assertEquals("【输入】茶", Phone.focused());
        Phone.focusOn("否");
        Phone.key('5');
        assertEquals("是", Phone.focused());
        Phone.focusOn("搜索");
        Phone.key('5');
        Phone.idle();
        String url = SSC.htmlBrowser.tab.rawUrl();
        // %E8%8C%B6 is the UTF-8 bytes of 茶, percent-encoded. The parameters are checked one by
        // one, so their order in the query does not matter.
        assertTrue(url, url.startsWith("http://home.example/search.jsp?") && url.contains("q=%E8%8C%B6") && url.contains("all=1"));
        assertTrue(Phone.texts(), Phone.texts().contains("茶的故事"));

        Phone.open("http://home.example/tea.wml");
        Phone.focusOn("【单选】");
        Phone.key('5');
        ChoiceListScreen choices = Phone.shows(ChoiceListScreen.class);
        assertEquals(2, choices.size());
        // The test does not rely on the choice order, so the row is picked by its text.
        Phone.select(choices.getString(0).equals("红茶") ? 0 : 1);
        Phone.shows(ReaderCanvas.class);
        assertEquals("【单选】红茶", Phone.focused());
        Phone.focusOn("搜索这种茶");
        Phone.key('5');
        Phone.idle();
        // The resulting search page's title starts with the chosen value.
        assertEquals("红茶 - 搜索", SSC.htmlBrowser.tab.currentTitle());
        assertTrue(Phone.texts(), Phone.texts().contains("茶的故事"));
    }
}
