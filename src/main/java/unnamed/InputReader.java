package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Decodes UTF-8 from an InputStream one character per call. Lead bytes 0xC0–0xEF start two- or
 * three-byte sequences. A lead byte that is not followed by valid continuation bytes is returned
 * as it stands, and the bytes read after it are pushed back for the next reads. All other bytes,
 * including four-byte lead bytes, pass through unchanged.
 */
public final class InputReader extends Reader {

    private InputStream input;

    /**
     * Two slots are enough, because at most two bytes are pushed back at once.
     */
    private int[] pushbackBuffer;

    /**
     * -1 means the stack is empty and reads go to the stream.
     */
    private int pushbackIndex;

    public InputReader(InputStream input) {
        this.pushbackIndex = -1;
        this.pushbackBuffer = new int[2];

        this.input = input;
    }

    public final void close() throws IOException {
        input.close();
    }

    public final int read() throws IOException {
        int ch;

        if ((ch = readByte()) != -1) {
            // decode two- and three-byte UTF-8 sequences; bytes that are not continuation bytes are pushed back
            switch (ch >> 4) {
                // Lead bytes 0xC0–0xDF; for example 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
                case 12: // fall through
                case 13:
                    int b;
                    if (((b = readByte()) & 0xC0) == 0x80) {
                        return (ch & 0x1F) << 6 | (b & 0x3F);
                    }

                    pushBack(b);
                    break;

                // Lead bytes 0xE0–0xEF; for example E4 B8 AD gives (4<<12)|(0x38<<6)|0x2D =
                // 0x4E2D.
                case 14:
                    int c2;
                    if (((b = readByte()) & 0xC0) == 0x80) {
                        c2 = readByte();
                        if ((b & 0xC0) == 128 && (c2 & 0xC0) == 128) {
                            return (ch & 0xF) << 12 | (b & 0x3F) << 6 | c2 & 0x3F;
                        }

                        // c2 is pushed first so that b is read first, which keeps the original
                        // byte order.
                        pushBack(c2);
                        pushBack(b);
                    } else {
                        pushBack(b);
                    }
            }
        }
        return ch;
    }

    private int readByte() throws IOException {
        if (pushbackIndex < 0) {
            return input.read();
        }
        int ch = pushbackBuffer[pushbackIndex];
        pushbackIndex--;
        return ch;
    }

    private void pushBack(int value) {
        pushbackIndex++;
        pushbackBuffer[pushbackIndex] = value;
    }

    /**
     * Fills at most one char per call and returns 1, or the negative end-of-stream value.
     */
    public final int read(char[] buffer, int offset, int length) throws IOException {
        int ch;

        if ((ch = read()) < 0) {
            return ch;
        }

        buffer[offset] = (char) ch;
        return 1;
    }
}
