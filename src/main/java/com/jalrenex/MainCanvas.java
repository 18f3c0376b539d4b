/*
 * Splash screen that fills the whole screen with one background color and draws three horizontally
 * centred strings at one quarter, one half and three quarters of the screen height. The last
 * string is the version held in SSC. Layout uses SSC's static screen size, which is set when the
 * canvas is built and again on every size change.
 */
package com.jalrenex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

    private int backgroundColor = 0xB3861;
    
    public MainCanvas(int bgcolor) {
        // Stores the size in SSC before the first paint, because paint reads SSC.width and
        // SSC.height rather than the canvas's own getters.
        SSC.updateScreen(getWidth(), getHeight());
        repaint();
    }

    protected final void paint(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, SSC.width, SSC.height);
        g.setColor(0xffff00);
        // The x value is half the width, taken with a shift. With TOP|HCENTER anchoring, the
        // string's top centre lands at that point.
        g.drawString("=随身查=", SSC.width >> 1, SSC.height / 4 , Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xcccccc);
        g.drawString("通用版", SSC.width >> 1, SSC.height / 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffffff);
        g.drawString(SSC.appVersion, SSC.width >> 1, SSC.height / 4 * 3, Graphics.TOP | Graphics.HCENTER);
    }

    protected final void sizeChanged(int w, int h) {
        SSC.updateScreen(w, h);
    }

}
