package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** GifDecoder and JpegDecoder, which the reader uses when the platform cannot decode a picture. */
public class DecoderTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    /** A picture of two halves, red on the left and blue on the right, in the given format. */
    private static byte[] picture(String format, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        g.fillRect(width / 2, 0, width - width / 2, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static int[] pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return new int[] {(rgb[0] >> 16) & 0xFF, (rgb[0] >> 8) & 0xFF, rgb[0] & 0xFF};
    }

    @Test
    public void gifPicturesAreDecoded() throws Exception {
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.decode(new ByteArrayInputStream(picture("gif", 10, 6))));
        Image image = decoder.getFrame(0);
        assertEquals(10, image.getWidth());
        assertEquals(6, image.getHeight());
        assertEquals(255, pixel(image, 1, 1)[0]);
        assertEquals(255, pixel(image, 8, 4)[2]);
    }

    @Test
    public void jpegPicturesAreDecoded() throws Exception {
        Image image = new JpegDecoder(picture("jpg", 32, 16)).decode();
        assertEquals(32, image.getWidth());
        assertEquals(16, image.getHeight());
        int[] left = pixel(image, 2, 8);
        int[] right = pixel(image, 29, 8);
        assertTrue(left[0] > 200 && left[2] < 60);
        assertTrue(right[2] > 200 && right[0] < 60);
    }
}
