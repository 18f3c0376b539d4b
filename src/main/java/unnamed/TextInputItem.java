/*
 * A one-line text input item. Its stored text is kept apart from displayText, which is always
 * prefix followed by the last value given to setDisplayText. Only displayText is drawn, at the
 * left margin, clipped short of the right margin. The constructor places the item on currY, or one
 * line lower, and sets bottom one line below y.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Graphics;

public class TextInputItem extends FormItem implements TextHolder {

	private String text;
	public String displayText;
	public String prefix = "【输入】";

	public TextInputItem(int currX, int currY, String name, String text, int id,
			boolean password) {
		super(true, id, (byte) 21);
		// Until setDisplayText is called, only the prefix shows.
		displayText = prefix;
		if (text == null) {
			text = "";
		}
		this.text = text;

		// When currX exceeds screenMargin the item drops one line below currY; otherwise it stays on
		// currY.
		if (currX > ReaderCanvas.screenMargin) {
			this.y = currY + ReaderCanvas.lineHeight;
		} else
			this.y = currY;
		// x stays 0, so drawItem adds screenMargin itself to place the item at the margin.
		x = 0;
		right = 0;
		bottom = this.y + ReaderCanvas.lineHeight;
	}

	public final void setText(String text) {
		if (text == null) {
			text = "";
		}
		this.text = text;
	}

	public final String getText() {
		return text;
	}

	/**
	 * 考虑区域被软键区占用
	 */
	public final void drawItem(int dragY, boolean focus, Graphics g) {
		dragY -= ReaderCanvas.baselineOffset;
		if (focus) {
			g.setColor(ReaderCanvas.colorFocus);
			// The focus box is as wide as the measured display text and one font high.
			g.fillRect(x + ReaderCanvas.screenMargin, (y - dragY),
					ReaderCanvas.measureText(displayText), 
					ReaderCanvas.fontHeight);
			g.setColor(ReaderCanvas.colorBack);
		} else {
			g.setColor(ReaderCanvas.colorFocus);
		}
		// Narrowing the clip by screenMargin keeps long display text out of the right margin. The
		// clip is restored to the full screen right after.
		g.setClip(0,0,SSC.width-ReaderCanvas.screenMargin,SSC.height);
		g.drawString(displayText, x + ReaderCanvas.screenMargin, 
				(y - dragY), Graphics.LEFT | Graphics.TOP);
		g.setClip(0,0,SSC.width,SSC.height);
	}

	public final void setDisplayText(String text) {
		if (text == null)
			text = "";
		// Null shows the bare prefix, and "abc" shows prefix + "abc". The stored text is not
		// changed.
		this.displayText = prefix+text;
	}

}
