package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrenex.SSC;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job 12: 分享好友, 发送本页, ss://do/share and sms: links send through SmsForm and SmsSender. */
public class SmsTest {

    /**
     * Collects everything printed while send runs, across both sends in the test.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    /** Sends, and waits for the notice the reader shows after it. */
    private void send(String command) throws Exception {
        // Clears the notice first, so the wait below cannot be met by an earlier "成功发送" notice.
        Phone.field(ReaderCanvas.class, "message").set(null, "");
        PrintStream out = System.out;
        // Output goes to the buffer only while sending. The finally block restores System.out even
        // when the wait fails.
        System.setOut(new PrintStream(sent, true, "UTF-8"));
        try {
            Phone.command(command);
            Phone.await("the notice", () -> Phone.message().startsWith("成功发送"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void messagesAreCountedCheckedAndSent() throws Exception {
        Phone.startOnline();
        Phone.select(SSC.mainMenu.size() - 1);
        SmsForm form = (SmsForm) Phone.titled("短信分享");
        TextField text = (TextField) form.get(0);
        TextField number = (TextField) form.get(1);
        Phone.command("*计算");
        // The count alert reports the text's length and one message for the default text.
        assertEquals("共有字符" + text.size() + ";大约分为1条短信发送！", Phone.shows(Alert.class).getString());
        SSC.display.setCurrent(form);
        Phone.shows(SmsForm.class);
        Phone.command("*发送");
        // A send with an empty number is refused with an alert instead of being sent.
        assertEquals("请检查号码和发送内容是否正确？", Phone.shows(Alert.class).getString());
        SSC.display.setCurrent(form);
        Phone.shows(SmsForm.class);
        Phone.command("*清空");
        assertEquals("", text.getString());
        // 71 characters of 茶 are asserted below to go out as two messages.
        text.setString(new String(new char[71]).replace('\0', '茶'));
        number.setString("13800138000");
        send("*发送");
        assertTrue(sent.toString("UTF-8").contains("SMS to sms://13800138000: 茶茶茶"));
        assertEquals("成功发送2条", Phone.message());
        assertEquals("13800138000__|__", Phone.record("sssphone", 1));
        Phone.shows(MainMenu.class);
        Phone.select(SSC.mainMenu.size() - 1);
        form = (SmsForm) Phone.titled("短信分享");
        // The stored number comes back as the first choice in field 2.
        assertEquals("13800138000", ((ChoiceGroup) form.get(2)).getString(0));

        Phone.open("ss://do/index");
        Phone.command("发送本页");
        assertEquals("此页面是系统页面不能分享给好友。", Phone.shows(Alert.class).getString());
        Phone.open("http://home.example/tea.wml");
        Phone.command("发送本页");
        assertEquals("http://home.example/tea.wml", ((TextField) ((SmsForm) Phone.titled("短信分享")).get(0)).getString());

        Phone.open("ss://do/share");
        assertTrue(((TextField) ((SmsForm) Phone.titled("短信分享")).get(0)).getString().startsWith("我现在用的软件"));

        Phone.open("sms:10086?body=hi");
        Phone.titled("重要提示！");
        send("*发送");
        assertTrue(sent.toString("UTF-8").contains("SMS to sms://10086: hi"));
    }
}
