package unnamed;

import static org.junit.Assert.assertEquals;

import com.jalrenex.SSC;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Job 8: closing keeps http pages in "sswhis"; 页面记录 and ss://do/his list and open them. */
public class PageHistoryTest {

    @Test
    public void closedPagesAreListedAndReopened() throws Exception {
        Phone.startOnline();
        Phone.open("http://home.example/java.html");
        Phone.open("http://home.example/tea.wml");
        SSC.midlet.destroyApp(true);
        // A closed tab loads no more from the network; the page cache still serves it.
        Phone.open("http://home.example/java.html");
        SSC.midlet.destroyApp(true);
        assertEquals("Java 入门_|||_http://home.example/java.html__|__茶的故事_|||_http://home.example/tea.wml__|__",
                Phone.record("sswhis", 1));

        Phone.newQuery(2);
        List history = (List) Phone.titled("窗口历史2/10");
        assertEquals("Java 入门", history.getString(0));
        assertEquals("茶的故事", history.getString(1));
        Phone.select(1);
        Phone.shows(ReaderCanvas.class);
        Phone.idle();
        assertEquals("茶的故事", SSC.htmlBrowser.tab.currentTitle());

        Phone.open("ss://do/his");
        Phone.titled("窗口历史2/10");
        Phone.command("返回");
        Phone.shows(ReaderCanvas.class);

        // An entry that is not listed does not shift the rows after it.
        PageTab.saveRecord(StringUtil.toUtf8Bytes("broken__|__Java 入门_|||_http://home.example/java.html__|__"), "sswhis");
        Phone.newQuery(2);
        Phone.titled("窗口历史2/10");
        Phone.select(0);
        Phone.shows(ReaderCanvas.class);
        Phone.idle();
        assertEquals("Java 入门", SSC.htmlBrowser.tab.currentTitle());
    }
}
