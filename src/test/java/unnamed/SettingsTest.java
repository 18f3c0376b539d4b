/*
 * Opens the settings form from the reader and checks the values it loaded. Then it saves one bad
 * value at a time, in fields 11, 13, 12 and 0, and expects an error alert for each. A valid value
 * is put back after each one, so every alert concerns just the field under test. The last save
 * writes record 1 of "sssinfo" and must take effect in ReaderCanvas at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job 13: 设置.. shows "sssinfo"; 保存 checks four fields, then writes and applies at once. */
public class SettingsTest {

    /**
     * Shared by save and the test, because the alert replaces the form on screen and save has to
     * bring it back.
     */
    private static SettingsForm form;

    /**
     * Sets one field, chooses 保存, compares the alert's title, then shows the form again so the
     * next step acts on it.
     */
    private static void save(int field, String value, String alert) throws Exception {
        ((TextField) form.get(field)).setString(value);
        Phone.command("保存");
        assertEquals(alert, Phone.shows(Alert.class).getTitle());
        SSC.display.setCurrent(form);
        Phone.shows(SettingsForm.class);
    }

    @Test
    public void settingsAreCheckedSavedAndApplied() throws Exception {
        Phone.start();
        SSC.midlet.returnHtmlBrowser();
        Phone.shows(ReaderCanvas.class);
        Phone.command("设置..");
        form = (SettingsForm) Phone.titled("参数设置");
        assertEquals("上海世博闭幕", ((TextField) form.get(0)).getString());
        assertEquals(1, ((ChoiceGroup) form.get(4)).getSelectedIndex());

        save(11, "0", "线程输入错误");
        ((TextField) form.get(11)).setString("2");
        save(13, "", "图片缓存输入错误");
        ((TextField) form.get(13)).setString("500");
        save(12, "0", "网页缓存输入错误");
        ((TextField) form.get(12)).setString("20");
        save(0, "", "倒计时输入错误");
        ((ChoiceGroup) form.get(4)).setSelectedIndex(2, true);
        // An emptied margin is kept as 0, so every digit stays in its place.
        ((TextField) form.get(10)).setString("");
        save(0, "新年", "设置保存成功");

        String[] saved = StringUtil.splitString(Phone.record("sssinfo", 1), "__|__");
        // The first part packs the digit settings, including the emptied margin, into one string
        // that is compared whole.
        assertEquals("012000001230", saved[0]);
        assertEquals("新年", saved[3]);
        assertEquals("20", saved[4]);
        assertEquals("500", saved[5]);
        // The choice at index 2, 20 pages and an image cache of 500 are applied right away. The
        // 500 becomes 500000 bytes.
        assertEquals(2, ReaderCanvas.imageMode);
        assertEquals(20, ReaderCanvas.maxPages);
        assertEquals(500000L, ReaderCanvas.imageCacheBytes);
        assertTrue(saved[1].startsWith("000000/FBFBFF/"));
        Phone.command("返回");
        Phone.shows(ReaderCanvas.class);
    }
}
