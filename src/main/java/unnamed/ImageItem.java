/*
 * An inline image item with a 2-pixel border on each side. The constructor places it after currX
 * or wraps it to the next line at the margin. It then sets bottom to the top of the last text line
 * the image covers. setImage can later swap the image, grow bottom, and mark small images as
 * narrow so drawItem clips them.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class ImageItem extends FormItem {
	public Image image = null;
	public String src = null;
	private boolean narrow = false;

	public ImageItem(int currX, int currY, Image image, int id, String src) {
		super(true, id, (byte) 1);

		this.src = src;
		this.image = image;
		this.width = image.getWidth() + 4;
		this.height = image.getHeight() + 4;
		int offsetY = 0;
		// Placement example: currX 100 with a 36-pixel-wide item fits when the screen is wider
		// than 138. Otherwise the image wraps, and offsetY records the extra line.
		if (currX + 2 + this.width < SSC.width) {
			if (currX == 0) {
				this.x = ReaderCanvas.screenMargin;
			} else
				this.x = currX + 2;
			this.y = currY;
		} else {
			this.x = ReaderCanvas.screenMargin;
			this.y = currY + ReaderCanvas.lineHeight;
			offsetY = ReaderCanvas.lineHeight;
		}
		this.right = x + width;
		int lineCount = (this.height / ReaderCanvas.lineHeight);
		int remainder = this.height % ReaderCanvas.lineHeight;
		// Example with lineHeight 20: height 44 gives bottom = y + 3*20 - 20 = y + 40, and height
		// 40 gives y + 20. A wrapped item adds another 20 on top of this.
		if (remainder == 0) {
			this.bottom = y + height - ReaderCanvas.lineHeight + offsetY;
		} else
			this.bottom = y + ((lineCount + 1) * ReaderCanvas.lineHeight)
					- ReaderCanvas.lineHeight + offsetY;

	}

	/**
	 * Replaces the image and grows the bottom edge to fit it; returns the
	 * added height, or 0 for images narrower than 30 pixels.
	 */
	public final int setImage(Image image) {
		this.image = image;
		this.width = image.getWidth() + 4;
		this.height = image.getHeight() + 4;
		int offsetY = 0;
		// Only growth is handled: extra is rounded down to whole lines. Example: bottom - y = 20,
		// new height 64, lineHeight 20 gives extra 44, so bottom grows by 40.
		if (this.height > this.bottom - this.y) {
			int extra = this.height - this.bottom + this.y;
			int remainder = extra % ReaderCanvas.lineHeight;
			if (remainder == 0) {
				offsetY = extra;
			} else
				offsetY = extra - remainder;
		}
		this.bottom += offsetY;
		// bottom has already grown here, yet the caller is told 0 for narrow images.
		if (this.width < 30) {
			narrow = true;
			return 0;
		} else
			return offsetY;
	}

	public final void drawItem(int dragY, boolean focus, Graphics g) {
		dragY -= ReaderCanvas.baselineOffset;

		if (focus) {
			// The full rectangle is filled in the focus color and the inner one in the background
			// color, which leaves a 2-pixel focus frame around the image.
			g.setColor(ReaderCanvas.colorFocus);
			g.fillRect(this.x, (this.y - dragY), this.width, this.height);
			g.setColor(ReaderCanvas.colorBack);
			g.fillRect(this.x + 2, (this.y - dragY) + 2, this.width - 4,
					this.height - 4);
			g.drawImage(this.image, this.x + 2, ((this.y + 2) - dragY), Graphics.TOP | Graphics.LEFT);
		} else {
			if (narrow) {
				// A narrow image is clipped to the button image width plus 2 and one font height.
				// The clip is then reset to the full screen.
				g.setClip(x, this.y - dragY, ReaderCanvas.buttonImage.getWidth()+2,
						ReaderCanvas.fontHeight);
			}
			g.drawImage(this.image, this.x + 2, ((this.y + 2) - dragY), Graphics.TOP | Graphics.LEFT);
			if(narrow)
			g.setClip(0, 0,SSC.width, SSC.height);
		}
	}

}
