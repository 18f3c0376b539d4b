/*
 * Searches keywords through the editor opened from new-query row 0, then checks the results page,
 * the stored records and the main menu. query() types a word and confirms it. Words are kept
 * newest first in "ssscha" and "ssshistory", and they appear as main menu rows 1 and 2 with
 * different icons. A word the limit refuses brings an alert and changes neither the record nor the
 * menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job 2: 新的查询 → 手动输入 → KeywordEditor → 确定 queries the keyword server. */
public class KeywordQueryTest {

    private static void query(String word) throws Exception {
        Phone.newQuery(0);
        Phone.shows(KeywordEditor.class).setString(word);
        Phone.command("*确定");
    }

    @Test
    public void aKeywordIsSavedQueriedAndItsResultsShown() throws Exception {
        Phone.startOnline();
        query("java");
        Phone.shows(ReaderCanvas.class);
        Phone.idle();
        String page = Phone.texts();
        // The results page starts with the home link and then the notice line that begins with
        // '<'.
        assertTrue(page, page.startsWith("随身查首页\n<查询结果仅供参考\n"));
        assertTrue(page, page.contains("Java 入门"));
        assertEquals("java - 搜索", SSC.htmlBrowser.tab.currentTitle());
        // The notice that starts with '<' gets its highlight band.
        boolean band = false;
        for (int i = 0; i < Phone.page().lines.size(); i++) {
            // A span of type 25 is the band the notice gets.
            band |= ((Span) Phone.page().lines.elementAt(i)).type == 25;
        }
        assertTrue(band);

        query("小石子");
        Phone.idle();
        assertTrue(Phone.texts(), Phone.texts().contains("没有找到含有“小石子”的页面"));
        assertEquals("小石子__|__java__|__", Phone.record("ssscha", 1));
        assertEquals("小石子__|__java__|__", Phone.record("ssshistory", 1));
        MainMenu menu = SSC.mainMenu;
        assertEquals("小石子", menu.getString(1));
        assertEquals("java", menu.getString(2));
        assertNotSame(menu.getImage(1), menu.getImage(2));

        // This word is 30 characters long, and the test expects it to be refused.
        query("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        assertEquals("查询关键词不能超过30个字", Phone.shows(Alert.class).getString());
        assertEquals("小石子__|__java__|__", Phone.record("ssscha", 1));
        // The menu still has 5 rows, so the refused word added none.
        assertEquals(5, menu.size());
    }
}
