/*
 * Covers picture handling in the reader in one test, starting in image mode 1. In that mode,
 * pictures first show a placeholder and are fetched when the user selects them. On the linked
 * photo, pressing 5 then 2 fetches it, and doing so again opens ImageViewer. Pressing 5 then 5
 * offers the image link on LinkConfirmForm. Key grid 1 then * and the 图片模式 command then change the
 * mode. In mode 0, pictures load at once from the file cache filled earlier.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Job 7: image modes, placeholders that fetch on select, a linked picture's menu and the viewer. */
public class ImagesTest {

    private static final String DOT = "http://home.example/dot.gif";
    private static final String PHOTO = "http://home.example/photo.jpg";

    @Test
    public void picturesAreFetchedViewedAndSwitchedOff() throws Exception {
        Phone.startOnline();
        assertEquals("点击开图 is the first setting", 1, ReaderCanvas.imageMode);
        Phone.open("http://home.example/");
        ImageItem dot = (ImageItem) Phone.item(DOT);
        // The test expects buttonFocusImage as the dot's placeholder and buttonImage as the
        // photo's.
        assertSame(ReaderCanvas.buttonFocusImage, dot.image);
        Phone.focusOn(DOT);
        Phone.key('5');
        Phone.idle();
        assertEquals(16, dot.image.getWidth());
        // The fetched bytes stay in Screen's file cache, and the last step relies on that.
        assertNotNull(Screen.findFile(DOT));

        Phone.open("http://home.example/java.html");
        ImageItem photo = (ImageItem) Phone.item(PHOTO);
        assertSame(ReaderCanvas.buttonImage, photo.image);
        Phone.focusOn(PHOTO);
        Phone.key('5');
        Phone.key('2');
        Phone.idle();
        assertEquals(48, photo.image.getWidth());

        Phone.key('5');
        Phone.key('2');
        ImageViewer viewer = Phone.shows(ImageViewer.class);
        viewer.keyPressed('6');
        // offsetX is read by reflection: key 6 pans by minus a tenth of the viewer's width.
        assertEquals(-viewer.getWidth() / 10, Phone.field(ImageViewer.class, "offsetX").getInt(viewer));
        viewer.keyPressed('9');
        // Key 9 in the viewer leaves it for LinkConfirmForm.
        Phone.shows(LinkConfirmForm.class);
        Phone.command("返回");
        Phone.shows(ReaderCanvas.class);

        Phone.key('5');
        Phone.key('5');
        LinkConfirmForm form = Phone.shows(LinkConfirmForm.class);
        assertTrue(((StringItem) form.get(0)).getText().startsWith("类型：image/jpeg\n地址：" + PHOTO));
        Phone.command("返回");
        Phone.shows(ReaderCanvas.class);

        Phone.key('1');
        Phone.key('*');
        // Key grid 1 then * moves the mode from 1 to 2, and the command then moves it from 2 to 0.
        assertEquals(2, ReaderCanvas.imageMode);
        assertEquals("屏蔽图片", Phone.message());
        Phone.command("图片模式");
        assertEquals(0, ReaderCanvas.imageMode);
        // Now pictures come at once, here from the image cache.
        Phone.open("http://home.example/index.html");
        assertEquals(16, ((ImageItem) Phone.item(DOT)).image.getWidth());
    }
}
