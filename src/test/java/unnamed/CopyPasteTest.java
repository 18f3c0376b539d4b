/*
 * Copies parts of a loaded page into the static ReaderCanvas.clipboard, through the 复制.. menu and
 * through key grid 1 then 8. The copied text is then pasted into KeywordEditor and into the SMS
 * share form. copy() returns to the reader, chooses one row of the copy list and reads the
 * clipboard. With focus on the 下一页 link, the rows give the page url, its title, the focused link's
 * target, the link's text, an empty string, the page text, and at row 7 a message that there are
 * no links. Row 6 is not checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job 10: 复制.. or grid 8 → InfoScreen → the clipboard; paste in KeywordEditor and SmsForm. */
public class CopyPasteTest {

    private static String copy(int row) throws Exception {
        // Returning to the reader first makes each call start from the same screen, whatever the
        // previous step left showing.
        SSC.midlet.returnHtmlBrowser();
        Phone.shows(ReaderCanvas.class);
        Phone.command("复制..");
        Phone.titled("选择想复制的");
        Phone.select(row);
        Phone.shows(ReaderCanvas.class);
        return ReaderCanvas.clipboard;
    }

    @Test
    public void pagePartsAreCopiedAndPasted() throws Exception {
        Phone.startOnline();
        Phone.open("http://home.example/java.html");
        // The focused link decides what rows 2 and 3 copy.
        Phone.focusOn("下一页");
        assertEquals("http://home.example/java.html", copy(0));
        assertEquals("复制本页网址", Phone.message());
        assertEquals("Java 入门", copy(1));
        assertEquals("http://home.example/tea.wml", copy(2));
        assertEquals("下一页", copy(3));
        assertEquals("", copy(4));
        assertTrue(copy(5).startsWith("Java 是一种编程语言，手机上的 Java 程序叫 MIDlet。\n"));
        assertEquals("没有链接可提取", copy(7));

        Phone.key('1');
        Phone.key('8');
        Phone.titled("选择想复制的");
        Phone.select(1);
        Phone.shows(ReaderCanvas.class);
        assertEquals("Java 入门", ReaderCanvas.clipboard);

        Phone.newQuery(0);
        KeywordEditor editor = Phone.shows(KeywordEditor.class);
        editor.setString("学");
        // Pasting adds the clipboard after the text already there: "学" plus "Java 入门" gives "学Java
        // 入门".
        Phone.command("*粘贴");
        assertEquals("学Java 入门", editor.getString());

        Phone.menu();
        // The SMS share form is the last entry of the main menu.
        Phone.select(SSC.mainMenu.size() - 1);
        SmsForm sms = (SmsForm) Phone.titled("短信分享");
        ((TextField) sms.get(0)).setString("看：");
        Phone.command("*粘贴");
        assertEquals("看：Java 入门", ((TextField) sms.get(0)).getString());
    }
}
