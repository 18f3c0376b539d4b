/*
 * Has two separate jobs. An instance pairs an HttpRequest with one extra name/value pair and
 * reports the full query, the URL and the method. The static wrapText splits text into lines whose
 * width, measured by ReaderCanvas.measureText, fits a given width.
 */
package unnamed;

import java.util.Vector;

public class TextWrapper {

    private HttpRequest request;
    private String value;
    private String name;

    TextWrapper(HttpRequest request, String value, String name) {
        this.request = request;
        this.value = value;
        this.name = name;
    }

    /**
     * The extra pair comes after the request's own pairs; if the request has no params, the result
     * starts with '&'.
     */
    final String buildQuery() {
        StringBuffer buffer = new StringBuffer(request.buildQueryString());

        if (name != null && name.length() > 0) {
            buffer.append('&').append(name).append('=')
                .append(StringUtil.encodeUrl(value, false));
        }

        return buffer.toString();
    }

    final String getUrl() {
        return request.url;
    }

    final String getMethod() {
        return request.method;
    }

    private TextWrapper() {
    }

    /**
     * A line breaks at a newline when the text before it fits; otherwise it ends at the longest
     * prefix that fits. Lines are appended to output, or to a new Vector if output is null.
     * maxLines of -1 means no limit.
     */
    public static Vector wrapText(Vector output, String text,
                                  int width, String newlineStr, int maxLines) {
        Vector result;

        if (output == null) {
            result = new Vector();
        } else {
            result = output;
        }

        String remaining = text;
        String newline = "\n";
        String empty = "";
        int charCount = 1;
        int nextBreak = 0;

        try {
            while (!remaining.equals(empty)) {
                nextBreak = remaining.indexOf(newline);

                // A newline at index 0 yields an empty line, so blank lines are kept.
                if (nextBreak > 0) {
                    if (ReaderCanvas.measureText(remaining.substring(0, nextBreak)) > width) {
                        nextBreak = -1;
                    }
                }

                if (nextBreak == -1) {
                    // The rest is one line only when it fits.
                    if (charCount >= remaining.length() && ReaderCanvas.measureText(remaining) <= width) {
                        nextBreak = remaining.length();
                    } else {
                        // start from the previous line length and step until the line just fits
                        nextBreak = Math.min(charCount, remaining.length() - 1);
                        int dir = 1;

                        if (ReaderCanvas.measureText(remaining.substring(0, nextBreak)) > width) {
                            dir = -1;
                        }

                        if (nextBreak < remaining.length()) {
                            // The break moves one character at a time until the prefix fits and
                            // one more character would not, or until it reaches the end. For
                            // example, if 10 characters fit and 11 do not, a guess of 10 stays at
                            // 10.
                            while ((ReaderCanvas.measureText(remaining.substring(0, nextBreak)) > width ||
                                ReaderCanvas.measureText(remaining.substring(0, nextBreak + 1)) <= width) &&
                                (nextBreak += dir) != remaining.length()) {
                                ;
                            }
                        }
                    }
                }

                // This line's length becomes the starting guess for the next line, so lines of
                // similar length need few measurements.
                charCount = nextBreak;
                result.addElement(remaining.substring(0, nextBreak));

                // The count includes lines already in output, so a reused vector reaches the limit
                // sooner.
                if (maxLines != -1 && result.size() >= maxLines) {
                    return result;
                }

                if (nextBreak == remaining.length()) {
                    remaining = empty;
                } else {
                    remaining = remaining.substring(nextBreak);

                    // The newline at the break is dropped so that the next line does not start
                    // with it.
                    if (remaining.substring(0, 1).equals(newline)) {
                        remaining = remaining.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            // On an exception, the lines found so far are still returned.
            e.printStackTrace();
        }

        return result;
    }
}
