/*
 * A full-screen canvas that shows one image. Two hint lines sit above it and a size line below,
 * and all of them shift by offsetX and offsetY. Key presses, repeats and pointer releases all go
 * through handleKey. Direction keys move the offsets by scrollStep, key 9 opens a LinkConfirmForm
 * for url, and 5, 7 or fire return to the browser. Every handled key ends with a repaint.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class ImageViewer extends Canvas {
	private Image image;
	private String url;

	private int offsetX = 0;
	private int offsetY = 0;
	private int scrollStep = 10;

	public ImageViewer(Image image, String url) {
		this.image = image;
		this.url = url;
		// Each key press scrolls by a tenth of the screen width, for example 24 pixels on a
		// 240-wide screen.
		this.scrollStep = SSC.width / 10;
		repaint();
	}

	protected void pointerReleased(int x, int y) {
		// Any tap acts like key 5, which leaves the viewer.
		handleKey(Canvas.KEY_NUM5);
	}

	private void handleKey(int key) {
		if (key == 0) {
			return;
		}
		int game = 0;
		try {
			// getGameAction can throw for keys that have no mapping. The exception is swallowed,
			// so game stays 0 and only the number-key tests apply.
			game = getGameAction(key);
		} catch (java.lang.Exception exc) {
		}
		if (key == Canvas.KEY_NUM2 || game == Canvas.UP) {
			// Up adds to offsetY, which moves the content down, so the view pans toward the top of
			// the image.
			offsetY += this.scrollStep;
		} else if (key == Canvas.KEY_NUM8 || game == Canvas.DOWN) {
			offsetY -= this.scrollStep;
		} else if (key == Canvas.KEY_NUM4 || game == Canvas.LEFT) {
			offsetX += this.scrollStep;
		} else if (key == Canvas.KEY_NUM6 || game == Canvas.RIGHT) {
			offsetX -= this.scrollStep;
		} else if (key == Canvas.KEY_NUM9) {
			LinkConfirmForm linkcf = new LinkConfirmForm("网页", this.url);
			SSC.display.setCurrent(linkcf);
		} else if (key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM5 || game == Canvas.FIRE) {
			SSC.midlet.returnHtmlBrowser();
		}
		repaint();
	}

	public void keyPressed(int key) {
		handleKey(key);
	}

	public void keyRepeated(int key) {
		handleKey(key);
	}

	public void keyReleased(int key) {
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, SSC.width, SSC.height);
		g.setColor(0);
		g.fillRect(0, 0, SSC.width, SSC.height);

		g.setColor(0x666666);
		g.drawString("方向键移动图片", (offsetX + SSC.width) >> 1, 2 + offsetY, Graphics.TOP
				| Graphics.HCENTER);

		g.drawString("中键返回 9键下载", (offsetX + SSC.width) >> 1, offsetY + ReaderCanvas.lineHeight,
				Graphics.TOP | Graphics.HCENTER);
		// Because + binds tighter than >>, this is (offsetX + SSC.width) >> 1, the same center as
		// the text lines. Example: width 240 and offsetX -24 give 108.
		g.drawImage(image, offsetX + SSC.width >> 1,
				(ReaderCanvas.lineHeight << 1) + offsetY, Graphics.TOP | Graphics.HCENTER);
		StringBuffer sb = new StringBuffer();
		sb.append("高:").append(image.getHeight()).append(" 宽:").append(
				image.getWidth());
		// The size line starts 2 pixels below the image bottom, which lies at two line heights
		// plus offsetY plus the image height.
		g.drawString(sb.toString(), (offsetX + SSC.width) >> 1, offsetY + 2 + (ReaderCanvas.lineHeight << 1)
				+ image.getHeight(), Graphics.TOP | Graphics.HCENTER);
	}

	protected void sizeChanged(int width, int height) {
		// Forwards the new canvas size to SSC.updateScreen.
		SSC.updateScreen(width, height);
	}

}
