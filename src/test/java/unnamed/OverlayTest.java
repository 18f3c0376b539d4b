/*
 * Checks overlays by painting the reader into an off-screen Image and sampling single pixels. Key
 * # opens a centred calendar box, and the next key only closes it, without scrolling. Key 1 shows
 * and hides the key grid along the bottom edge. Pressing 5 on a linked picture opens a popup
 * centred on its "2-打开图片" label, and key 8 closes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 15: # shows the calendar box; key 1 the key grid; a linked picture its popup menu. */
public class OverlayTest {

    /** The colour of one pixel of the reader as it paints now. */
    private static int pixel(int x, int y) {
        // A fresh image on each call makes the sample show only the current state.
        Image screen = Image.createImage(SSC.width, SSC.height);
        SSC.htmlBrowser.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so results compare directly with the 0xRRGGBB colour fields.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void overlaysAreDrawnOverThePage() throws Exception {
        Phone.startOnline();
        Phone.open("http://home.example/java.html");
        // The box is fontHeight * 6 + 10 wide and centred in the width less 5. For example, a
        // width of 240 and a fontHeight of 16 give (240 - 5 - 106) >> 1 = 64.
        int boxX = (SSC.width - 5 - (ReaderCanvas.fontHeight * 6 + 10)) >> 1;
        // With a height of 320 and a fontHeight of 16, the top is (320 - 90) >> 1 = 115.
        int boxY = (SSC.height - (ReaderCanvas.fontHeight * 5 + 10)) >> 1;
        // The sample sits 3 pixels inside the box's top-left corner, where only the box paints the
        // panel colour.
        assertNotEquals(ReaderCanvas.colorPanel, pixel(boxX + 3, boxY + 3));
        Phone.key('#');
        assertEquals(ReaderCanvas.colorPanel, pixel(boxX + 3, boxY + 3));
        Phone.key('6');
        assertNotEquals(ReaderCanvas.colorPanel, pixel(boxX + 3, boxY + 3));
        assertEquals("any key only closes the calendar", 0, Phone.page().scrollY);

        // A quarter of the way across the bottom row, the key grid, once open, paints the panel
        // colour.
        assertEquals(ReaderCanvas.colorBack, pixel(SSC.width / 4, SSC.height - 1));
        Phone.key('1');
        assertEquals(ReaderCanvas.colorPanel, pixel(SSC.width / 4, SSC.height - 1));
        Phone.key('1');
        assertEquals(ReaderCanvas.colorBack, pixel(SSC.width / 4, SSC.height - 1));

        Phone.focusOn("http://home.example/photo.jpg");
        // The popup is centred on its label's width, so 3 pixels left of the text falls on its
        // border.
        int menuX = (SSC.width - ReaderCanvas.measureText("2-打开图片")) >> 1;
        int menuY = SSC.height >> 1;
        assertNotEquals(ReaderCanvas.colorBorder, pixel(menuX - 3, menuY));
        Phone.key('5');
        assertEquals(ReaderCanvas.colorBorder, pixel(menuX - 3, menuY));
        Phone.key('8');
        assertNotEquals(ReaderCanvas.colorBorder, pixel(menuX - 3, menuY));
    }
}
