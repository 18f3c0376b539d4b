/*
 * Drives the running MIDlet against the stub gateway as a user would. It opens the home page,
 * moves the focus to a link and follows it with key 5, waits for the linked next page to be
 * prefetched, then pages through a long page. It also refreshes, goes back by key and by command,
 * and stops a load in progress. Each step waits through Phone.idle before reading the front tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import org.junit.Test;

/** Job 5: links, focus, paging, the ends, back, refresh, stop and the next-page prefetch. */
public class ReadingTest {

    @Test
    public void pagesAreFollowedPagedRefreshedStoppedAndLeftBack() throws Exception {
        Phone.startOnline();
        Phone.open("http://home.example/");
        assertEquals("随身查首页", SSC.htmlBrowser.tab.currentTitle());
        Phone.focusOn("Java 入门");
        Phone.key('5');
        Phone.idle();
        assertEquals("Java 入门", SSC.htmlBrowser.tab.currentTitle());
        // Its "下一页" link is fetched ahead into the page cache.
        Phone.await("the next page", () -> Screen.findPage("http://home.example/tea.wml") != null);
        Phone.focusOn("下一页");
        Phone.key('5');
        Phone.idle();
        assertEquals("茶的故事", SSC.htmlBrowser.tab.currentTitle());

        ParseState tea = Phone.page();
        // The page must be taller than the screen, or the paging keys below would leave scrollY at
        // 0.
        assertTrue(tea.totalHeight > SSC.height);
        Phone.key('6');
        assertTrue(tea.scrollY > 0);
        Phone.key('4');
        assertEquals(0, tea.scrollY);
        Phone.key('9');
        // Key 9 jumps to the last screenful, where scrollY equals totalHeight minus pageHeight. A
        // second press goes back to the top.
        assertEquals(tea.totalHeight - SSC.pageHeight, tea.scrollY);
        Phone.key('9');
        assertEquals(0, tea.scrollY);

        Phone.key('*');
        assertEquals("开始刷新", Phone.message());
        Phone.idle();
        // A refresh builds a new ParseState for the same page rather than keeping the old one.
        assertNotSame(tea, Phone.page());
        assertEquals("茶的故事", SSC.htmlBrowser.tab.currentTitle());

        Phone.key('7');
        Phone.idle();
        assertEquals("Java 入门", SSC.htmlBrowser.tab.currentTitle());
        Phone.command("后退");
        Phone.idle();
        assertEquals("随身查首页", SSC.htmlBrowser.tab.currentTitle());

        // The back key while loading stops it, and the page stays.
        SSC.htmlBrowser.tab.open("http://home.example/search.jsp?q=stop");
        Phone.key(-7);
        assertEquals("成功停止连接", Phone.message());
        assertEquals(0, SSC.htmlBrowser.tab.loadState);
        // The pause gives a late reply time to arrive before the title is checked again.
        Thread.sleep(1500);
        assertEquals("随身查首页", SSC.htmlBrowser.tab.currentTitle());
    }
}
