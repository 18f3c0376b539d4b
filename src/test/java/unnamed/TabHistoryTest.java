package unnamed;

import static org.junit.Assert.assertEquals;

import com.jalrenex.SSC;

import org.junit.Test;

/** PageTab's history: back and forward, a new visit trims what lay ahead, popHistory drops the newest. */
public class TabHistoryTest {

    private static void visit(String name) throws Exception {
        PageTab.saveRecord(StringUtil.toUtf8Bytes("<title>" + name + "</title>" + name), name);
        Phone.open("ss://rms/" + name);
        assertEquals(name, SSC.htmlBrowser.tab.currentTitle());
    }

    private static void back(String expected) throws Exception {
        Phone.key('7');
        Phone.idle();
        assertEquals(expected, SSC.htmlBrowser.tab.currentTitle());
    }

    @Test
    public void historyGoesBackForwardAndForgetsWhatIsTrimmed() throws Exception {
        Phone.start();
        visit("p1");
        visit("p2");
        visit("p3");
        back("p2");
        back("p1");
        SSC.htmlBrowser.tab.forward();
        Phone.idle();
        assertEquals("p2", SSC.htmlBrowser.tab.currentTitle());
        visit("p4");
        SSC.htmlBrowser.tab.forward();
        // Visiting p4 from p2 dropped p3, so forward has nowhere to go.
        assertEquals("p4", SSC.htmlBrowser.tab.currentTitle());
        back("p2");
        SSC.htmlBrowser.tab.forward();
        Phone.idle();
        assertEquals("p4", SSC.htmlBrowser.tab.currentTitle());

        // Drops p4, the newest entry, so back from p5 reaches p2.
        SSC.htmlBrowser.tab.popHistory();
        visit("p5");
        back("p2");
        back("p1");
        back("随身查初始化页面");
        // Back at the first entry stays there.
        back("随身查初始化页面");
        // A press at the first entry leaves the next visit to be kept as usual.
        visit("p6");
        back("随身查初始化页面");
    }
}
