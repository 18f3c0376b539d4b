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
        Phone.startOnline();
        MainMenu menu = SSC.mainMenu;
        assertEquals("随身查v1.0.0", menu.getTitle());
        // A fresh start has no saved rows, only the three fixed entries.
        assertEquals(3, menu.size());
        assertEquals("新的查询", menu.getString(0));
        assertEquals("用前必读", menu.getString(1));
        assertEquals("分享好友", menu.getString(2));
        assertEquals("随身查初始化页面", SSC.htmlBrowser.tab.currentTitle());

        Phone.select(1);
        assertEquals("用前必读", Phone.shows(Alert.class).getTitle());

        // The render counter is read at the first page and counts the second.
        Phone.open("http://home.example/");
        Phone.open("http://home.example/tea.wml");
        Phone.menu();
        Phone.command("退出");
        // 退出 writes the history as title_|||_url pairs, each ended by __|__.
        assertEquals("茶的故事_|||_http://home.example/tea.wml__|__", Phone.record("sswhis", 1));
        assertEquals("1", Phone.record("sssinfo", 2));
        // Ending the MIDlet returns MicroEmulator to its launcher.
        Phone.await("the launcher", () -> MIDletBridge.getMIDletContext().isLauncher());
    }
}
