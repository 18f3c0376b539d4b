/*
 * A checkbox form item that sits at the left margin and draws yesText when checked and noText
 * otherwise. Focus is shown as a box one wide character across. The label goes through TextHolder
 * but drawItem never paints it, and setDisplayText does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class CheckBoxItem extends FormItem implements TextHolder {
	private String yesText = "是";
	private String noText = "否";
	public boolean checked = false;
	private String label;

	public CheckBoxItem(int currX, int currY, String name, String label,
			String checked, int id) {
		super(true, id, (byte) 21);
		// Only the exact string "checked" sets the box; null or any other value leaves it false.
		if (checked != null && checked.equals("checked")) {
			this.checked = true;
		}
		if (label == null) {
			label = "";
		}
		this.label = label;
		// Same line-drop rule as TextInputItem: past screenMargin, move one line down.
		if (currX > ReaderCanvas.screenMargin) {
			this.y = currY + ReaderCanvas.lineHeight;
		} else
			this.y = currY;
		this.x = ReaderCanvas.screenMargin;
		// The item is one wide character across, and bottom equals y, so it takes up a single
		// line.
		this.right = x + ReaderCanvas.wideCharWidth;
		this.bottom = this.y;

	}

	public final void setText(String label) {
		if (label == null) {
			label = "";
		}
		this.label = label;

	}

	public final String getText() {
		return label;
	}

	public final void drawItem(int dragY, boolean focus, Graphics g) {
		dragY -= ReaderCanvas.baselineOffset;
		// When focused, the glyph is drawn in the background color over a focus-colored box, which
		// inverts it. When unfocused, it is drawn in the focus color over whatever lies beneath.
		if (focus) {
			g.setColor(ReaderCanvas.colorFocus);
			g.fillRect(x, (y - dragY), ReaderCanvas.wideCharWidth,
					ReaderCanvas.fontHeight);
			g.setColor(ReaderCanvas.colorBack);
		} else {
			g.setColor(ReaderCanvas.colorFocus);
		}
		if (checked) {
			g.drawString(yesText, this.x, (this.y - dragY), Graphics.LEFT
					| Graphics.TOP);
		} else {
			g.drawString(noText, this.x, (this.y - dragY), Graphics.LEFT
					| Graphics.TOP);
		}
	}

	public final void setDisplayText(String text) {
	}

}
