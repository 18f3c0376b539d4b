package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: the host starts SSC, the main menu shows, 用前必读 alerts, 退出 saves and ends it. */
public class StartAndExitTest {

    @Test
    public void startsToTheMainMenuAndExitsSavingItsStores() throws Exception {
        Phone.start();
        MainMenu menu = SSC.il;
        assertEquals("随身查v1.0.0", menu.getTitle());
        assertEquals(3, menu.size());
        assertEquals("新的查询", menu.getString(0));
        assertEquals("用前必读", menu.getString(1));
        assertEquals("分享好友", menu.getString(2));
        assertTrue(SSC.hb.tab.currentTitle().equals("随身查初始化页面"));

        Phone.select(1);
        assertEquals("用前必读", Phone.shows(Alert.class).getTitle());

        SSC.display.setCurrent(menu);
        Phone.shows(MainMenu.class);
        Phone.command("退出");
        assertEquals("0", Phone.record("sssinfo", 2));
        Phone.await("the launcher", () -> MIDletBridge.getMIDletContext().isLauncher());
    }
}
