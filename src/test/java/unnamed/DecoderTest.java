/*
 * Tests GifDecoder and JpegDecoder against pictures encoded on the fly with ImageIO, so no picture
 * files are needed. picture() draws a red left half and a blue right half. pixel() reads one pixel
 * back through the lcdui Image as red, green and blue values from 0 to 255. The GIF checks compare
 * exact values. The JPEG checks use thresholds, or a comparison with ImageIO's own decode of the
 * same bytes, because JPEG encoding loses detail. A one-byte-per-read stream checks that GIF
 * transparency survives short reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Random;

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
        // TYPE_INT_RGB carries no alpha, so both halves are fully opaque colours.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        // Starting at width / 2 and spanning width - width / 2 covers odd widths too: a width of
        // 11 gives 5 red columns and 6 blue ones.
        g.fillRect(width / 2, 0, width - width / 2, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static int[] pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The shifts unpack 0xAARRGGBB and drop alpha, so 0xFFFF0000 becomes {255, 0, 0}.
        return new int[] {(rgb[0] >> 16) & 0xFF, (rgb[0] >> 8) & 0xFF, rgb[0] & 0xFF};
    }

    @Test
    public void gifPicturesAreDecoded() throws Exception {
        GifDecoder decoder = new GifDecoder();
        // The test takes a return of 0 from decode as success.
        assertEquals(0, decoder.decode(new ByteArrayInputStream(picture("gif", 10, 6))));
        Image image = decoder.getFrame(0);
        assertEquals(10, image.getWidth());
        assertEquals(6, image.getHeight());
        // With a width of 10 the red half is columns 0 to 4, so (1, 1) must be red and (8, 4)
        // blue.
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
        // The thresholds leave room for JPEG's colour error near the edge between the halves,
        // which lies between the sampled columns 2 and 29.
        assertTrue(left[0] > 200 && left[2] < 60);
        assertTrue(right[2] > 200 && right[0] < 60);
    }

    @Test
    public void gifTransparencyStaysClearWhenTheStreamTrickles() throws Exception {
        // The palette has two entries, index 0 black and index 1 red, and the last argument makes
        // index 0 the transparent one.
        IndexColorModel colors = new IndexColorModel(8, 2, new byte[] {0, (byte) 255}, new byte[2], new byte[2], 0);
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_INDEXED, colors);
        // Only pixel (1, 0) uses the red entry, and every other pixel keeps index 0, which is
        // transparent.
        image.setRGB(1, 0, 0xFFFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        // A network stream may hand over a byte at a time.
        FilterInputStream trickle = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping len at 1 forces every bulk read to return at most a single byte.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.decode(trickle));
        int[] argb = new int[2];
        decoder.getFrame(0).getRGB(argb, 0, 2, 0, 0, 2, 1);
        // Alpha 0 at (0, 0) shows the transparent index stayed clear, while the next pixel is
        // opaque red.
        assertEquals(0, argb[0] >>> 24);
        assertEquals(0xFFFF0000, argb[1]);
    }

    @Test
    public void jpegBlocksKeepTheirLevels() throws Exception {
        // A 64 by 64 grey picture holds 64 blocks of 8 by 8 pixels, the JPEG block size.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY);
        Random random = new Random(7);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Blocks step down one level at a time, and some carry noise.
                int block = (y / 8) * 8 + x / 8;
                // The block index runs from 0 to 63, so base levels fall from 160 to 97. Every
                // third block adds 0 to 15 of noise from a Random seeded with 7, so every run
                // draws the same noise.
                int v = 160 - block + (block % 3 == 0 ? random.nextInt(16) : 0);
                image.getRaster().setSample(x, y, 0, v);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        // ImageIO's own decode is the reference, so the test measures agreement with another
        // decoder and not JPEG's loss.
        BufferedImage expected = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        Image decoded = new JpegDecoder(out.toByteArray()).decode();
        long error = 0;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                error += Math.abs(pixel(decoded, x, y)[0] - expected.getRaster().getSample(x, y, 0));
            }
        }
        // The bound is 256 summed over 4096 pixels, an average error below 1/16 of a level per
        // pixel.
        assertTrue("error " + error, error < 4096 / 16);
    }
}
