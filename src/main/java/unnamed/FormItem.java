/*
 * Base for form items: holds kind, enabled and the bounds x, right, y, bottom, width and height.
 * Subclass constructors set the bounds and their drawItem methods read them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract public class FormItem {
	public byte kind;
	public boolean enabled;
	public int x;
	public int right;
	public int y;
	public int bottom;
	public int width;
	public int height;

	protected FormItem(boolean enabled, int id, byte kind) {
		this.enabled = enabled;
		this.kind = kind;
	}

	/***
	 * args : layoutY-textY,focus,context
	 */
	public abstract void drawItem(int layoutTextDeltaY, boolean focus,
			Graphics g);

}
