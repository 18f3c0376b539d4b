/*
 * Checks that links the reader does not load itself open LinkConfirmForm with their type and
 * address, and that its 调用 command hands the last one on to the host. confirm() opens a link and
 * returns the text of the form's first item. The hand-off shows only as a line printed to
 * System.out. So the test swaps standard output for a buffer and puts the original back in the
 * finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Job 17: https:, tel: and wtai: links and ss://do/open go to LinkConfirmForm; 调用 hands them on. */
public class HandOffTest {

    private static String confirm(String link) throws Exception {
        Phone.open(link);
        LinkConfirmForm form = (LinkConfirmForm) Phone.titled("此链接需要调用");
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void linksThePhoneHandlesAreHandedToTheHost() throws Exception {
        Phone.start();
        assertTrue(confirm("tel:10086").startsWith("类型：加密网页或拨号\n地址：tel:10086\n"));
        assertTrue(confirm("wtai://wp/mc;10086").contains("地址：wtai://wp/mc;10086\n"));
        assertTrue(confirm("ss://do/open").startsWith("类型：网页\n地址：ss://rms/searchssc\n"));
        assertTrue(confirm("https://secure.example/pay").contains("地址：https://secure.example/pay\n"));

        ByteArrayOutputStream host = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush and UTF-8 put the printed line into the buffer as soon as it is written, in a
        // form toString can read back.
        System.setOut(new PrintStream(host, true, "UTF-8"));
        try {
            Phone.command("调用");
            // await waits for the line to appear rather than assuming the hand-off has finished
            // when the command returns.
            Phone.await("the host", () -> host.toString().contains("https://secure.example/pay"));
        } finally {
            // Standard output is put back even if the wait fails, so later tests print normally.
            System.setOut(out);
        }
        assertTrue(host.toString(), host.toString().contains("MIDlet requests that the device handle the following URL: https://secure.example/pay"));
        assertEquals("发送调用请求", Phone.message());
        Phone.shows(ReaderCanvas.class);
    }
}
