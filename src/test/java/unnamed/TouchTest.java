/*
 * Drives the reader by pointer presses and releases alone, then checks titles, scroll positions,
 * messages and tabs to show how taps, swipes, edge-strip taps and held taps are read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import org.junit.Test;

/** Job 16: taps follow links, swipes page, go back and jump, the side strip, a double tap. */
public class TouchTest {

    /**
     * Equal start and end points make a tap; differing points make a swipe.
     */
    private static void touch(int x, int y, int toX, int toY) {
        SSC.htmlBrowser.pointerPressed(x, y);
        SSC.htmlBrowser.pointerReleased(toX, toY);
    }

    private static void tap(String link, long hold) throws Exception {
        WrappedText item = (WrappedText) Phone.item(link);
        // Subtracts the page's scroll to turn the item's page y into a screen y, then goes 2
        // pixels inside so the press lands on the link.
        int y = item.y - Phone.page().scrollY + 2;
        SSC.htmlBrowser.pointerPressed(item.x + 2, y);
        Thread.sleep(hold);
        SSC.htmlBrowser.pointerReleased(item.x + 2, y);
    }

    @Test
    public void touchesFollowPageGoBackAndOpenInTheBackground() throws Exception {
        Phone.startOnline();
        Phone.open("http://home.example/");
        tap("Java 入门", 0);
        Phone.idle();
        assertEquals("Java 入门", SSC.htmlBrowser.tab.currentTitle());
        // A left-to-right swipe goes back to the previous page.
        touch(20, 100, 80, 100);
        Phone.idle();
        assertEquals("随身查首页", SSC.htmlBrowser.tab.currentTitle());

        Phone.open("http://home.example/tea.wml");
        ParseState tea = Phone.page();
        // Dragging up scrolls down the page, and dragging down returns to the top.
        touch(100, 200, 100, 100);
        assertTrue(tea.scrollY > 0);
        touch(100, 100, 100, 200);
        assertEquals(0, tea.scrollY);
        touch(80, 100, 20, 100);
        // A right-to-left swipe jumps to the last screen, so scrollY becomes totalHeight minus
        // pageHeight.
        assertEquals(tea.totalHeight - SSC.pageHeight, tea.scrollY);

        // The strip is 2 pixels in from the right edge: its bottom row toggles the calendar, one
        // line up refreshes, and two lines up opens the first-use template.
        int strip = SSC.width - 2;
        touch(strip, SSC.height - 2, strip, SSC.height - 2);
        assertTrue(Phone.field(ReaderCanvas.class, "calendarVisible").getBoolean(null));
        touch(50, 50, 50, 50);
        assertTrue(!Phone.field(ReaderCanvas.class, "calendarVisible").getBoolean(null));
        touch(strip, SSC.height - ReaderCanvas.lineHeight - 2, strip, SSC.height - ReaderCanvas.lineHeight - 2);
        assertEquals("开始刷新", Phone.message());
        Phone.idle();
        int start = SSC.height - 2 * ReaderCanvas.lineHeight - 2;
        touch(strip, start, strip, start);
        Phone.idle();
        assertEquals("首次使用模板", SSC.htmlBrowser.tab.currentTitle());

        // Held over two ticks, a tap opens the link in a tab behind the front one.
        Phone.open("http://home.example/");
        tap("Java 入门", 1200);
        assertEquals("后台打开链接", Phone.message());
        assertEquals(2, ReaderCanvas.tabs.size());
        assertEquals("随身查首页", SSC.htmlBrowser.tab.currentTitle());
        PageTab behind = (PageTab) ReaderCanvas.tabs.elementAt(1);
        // The tab behind loads on its own, so the test waits for its title.
        Phone.await("the tab behind", () -> "Java 入门".equals(behind.currentTitle()));
        // With two tabs already open, a limit of 2 makes the next held tap be refused.
        ReaderCanvas.maxPages = 2;
        tap("Java 入门", 1200);
        assertEquals("页面缓存极值", Phone.message());
        assertEquals(2, ReaderCanvas.tabs.size());
    }
}
