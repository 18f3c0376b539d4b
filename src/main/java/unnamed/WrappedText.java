/*
 * Form item that places text after the previous item and wraps it across lines. Short text that
 * fits stays on the current line; otherwise it starts at the left margin. The first line is
 * wrapped to the space left on its row, and the remainder to the full width between the margins.
 * The constructor records x, y, width, right, height and bottom; right and bottom give the
 * position where the following item continues. Drawing and visibleText draw or collect only the
 * lines that fall within the screen-high window starting at the given top.
 */
package unnamed;

import com.jalrenex.SSC;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends FormItem {

    public boolean highlighted = false;
    public boolean marked = false;

    private Vector lines;
    
    public WrappedText(int lastright, int lastbottom, String txt, boolean enabled, int id, byte kind) {

        super(enabled, id, kind);

        // The text continues the current line only if it has at most 30 characters and fits. For
        // example, with lastright 100, a 40-pixel text, margin 4 and screen width 176: 100+2+40+4
        // = 146 ≤ 176, so x = 102 on the same y.
        if (txt.length() <= 30 && lastright + 2 + ReaderCanvas.measureText(txt)
                + ReaderCanvas.screenMargin <= SSC.width) {
            // A lastright of 0 means the row is empty, so the text starts at the margin without a
            // gap.
            if (lastright == 0) {
                x = ReaderCanvas.screenMargin;
            } else {
                x = lastright+2;
            }
            y = lastbottom;
        } else {
            // Text after content on the row drops one line down. Text on an empty row stays at
            // lastbottom.
            if (lastright != 0) {
                x = ReaderCanvas.screenMargin;
                y = lastbottom + ReaderCanvas.lineHeight;
            } else {
                x = ReaderCanvas.screenMargin;
                y = lastbottom;
            }
        }

        // wrap the text into lines
        lines = TextWrapper.wrapText(null, txt, SSC.width - x - ReaderCanvas.screenMargin, null, 1);
        String firstLine = (String) lines.elementAt(0);
        // When the first line is not the whole text, the rest is wrapped again at full width
        // between the margins and added to the same vector.
        if (!firstLine.equals(txt)) {
            // The remainder is taken from just after the first occurrence of the first line in the
            // text.
            String secondLine = txt.substring(txt.indexOf(firstLine) + firstLine.length());
            lines = TextWrapper.wrapText(lines, secondLine, SSC.width - (ReaderCanvas.screenMargin << 1), null, -1);
        }

        // width always measures the last line. A single line ends at x + width. On several lines,
        // the last line starts at the margin, so right = margin + width.
        if (lines.size() < 2) {
            width = ReaderCanvas.measureText((String) lines.elementAt(0));
            right = x + width;
        } else {
            width = ReaderCanvas.measureText((String) lines.elementAt(lines.size() - 1));
            right = ReaderCanvas.screenMargin + width;
        }

        // height spans from the first line's top to the last line's top, so one line gives 0. For
        // example, 3 lines with lineHeight 20 and y 40 give height 40 and bottom 80.
        height = (lines.size() - 1) * ReaderCanvas.lineHeight;
        bottom = y + height;
    }

    public final String visibleText(int top) {
        if (lines.isEmpty()) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String line = null;
        for (int i = 0; i < lines.size(); i++) {
            // A negative top returns all lines. Otherwise only lines whose top lies between top
            // and top + SSC.height are joined, with no separator.
            if (top >= 0) {
                if ((y + i * ReaderCanvas.lineHeight < top) || (y + i * ReaderCanvas.lineHeight > top + SSC.height)) {
                    continue;
                } else {
                    line = (String) lines.elementAt(i);
                    sb.append(line);
                }
            }else{
                line = (String) lines.elementAt(i);
                sb.append(line);
            }
        }
        return sb.toString();
    }

    public final void drawItem(int top, boolean focused, Graphics g) {
        int frontColor = ReaderCanvas.colorText;
        int bgColor = ReaderCanvas.colorBack;
        // y position on the Graphics.
        top = top - ReaderCanvas.baselineOffset;

        // item is disabled.
        if (!enabled) {
            // Disabled items keep the text color, except kind 26, which takes the border color.
            if (kind != 16 && kind == 26) {
                frontColor = ReaderCanvas.colorBorder;
            }
        } else {
            // selected.
            if (focused) {
                frontColor = ReaderCanvas.colorBack;
                if (marked) {
                    bgColor = ReaderCanvas.colorDisabled;
                } else if (highlighted) {
                    bgColor = ReaderCanvas.colorPanel;
                } else {
                    bgColor = ReaderCanvas.colorFocus;
                }
            } else {
                if (marked) {
                    frontColor = ReaderCanvas.colorDisabled;
                } else if (highlighted) {
                    frontColor = ReaderCanvas.colorPanel;
                } else {
                    frontColor = ReaderCanvas.colorFocus;
                }
            }
        }

        // skip the lines above the visible area.
        int i = 0;
        if (lines.size() > 1 && top > y) {
            i = (top - y) / ReaderCanvas.lineHeight;
        }

        for (; i < lines.size(); i++) {
            if (i == 0) {
                if(focused){
                    g.setColor(bgColor);
                    // When more lines follow, the first line's box reaches the right margin. A
                    // lone line's box is only as wide as its text.
                    if (lines.size() > 1) {
                        g.fillRect(x, y - top, SSC.width - x - ReaderCanvas.screenMargin, ReaderCanvas.fontHeight);
                    } else {
                        g.fillRect(x, y - top, width, ReaderCanvas.fontHeight);
                    }
                }

                g.setColor(frontColor);
                g.drawString((String) lines.elementAt(i), x, y - top, Graphics.LEFT | Graphics.TOP);
            } else {
                // Stops once a line's top passes the bottom of the screen.
                if (y + i * ReaderCanvas.lineHeight - top > SSC.height) {
                    break;
                } else{
                    if (focused) {
                        g.setColor(bgColor);
                        // The last line's box uses width, which is that line's measured width.
                        // Middle lines fill the full width between the margins.
                        if (i == lines.size() - 1) {
                            g.fillRect(ReaderCanvas.screenMargin, y + i * ReaderCanvas.lineHeight - top, width, ReaderCanvas.fontHeight);
                        } else {
                            g.fillRect(ReaderCanvas.screenMargin, y + i * ReaderCanvas.lineHeight - top, SSC.width - (ReaderCanvas.screenMargin << 1), ReaderCanvas.fontHeight);
                        }
                    }

                    g.setColor(frontColor);
                    g.drawString((String) lines.elementAt(i), ReaderCanvas.screenMargin, y + i * ReaderCanvas.lineHeight - top, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }
}
