/*
 * MIDlet entry point that keeps the shared state in static fields so other classes can reach it
 * through SSC: the MIDlet, the Display, the reader canvas, the main menu, the screen size and the
 * version. The first startApp shows the splash canvas, builds the menu and the reader, and starts
 * StartupRunner on a new thread. That thread initializes the reader, waits for
 * ReaderCanvas.keyEnabled and then shows the main menu. destroyApp flushes the reader's store.
 */
package com.jalrenex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainMenu;
import unnamed.ReaderCanvas;

public class SSC extends MIDlet {

    public static SSC midlet;
    public static Display display;
    public static ReaderCanvas htmlBrowser;

    public static int height;
    public static int width;
    public static int pageHeight;
    public static String appVersion;

    public static MainMenu mainMenu;

    //main canvas
    private MainCanvas canvas;

    /**
     * startApp can run again after a pause. This flag limits UI construction and the startup
     * thread to the first call.
     */
    private boolean firstRun = true;

    public void startApp() {

        // The shared singletons are filled once and never replaced, so references cached elsewhere
        // stay valid across restarts.
        if (midlet == null) {
            midlet = this;
        }

        if (display == null) {
            display = Display.getDisplay(this);
        }

        if (firstRun) {
            firstRun = false;

            // load main canvas
            appVersion = getAppProperty("MIDlet-Version");

            canvas = new MainCanvas(0xB3861);
            display.setCurrent(canvas);

            // load main menu
            mainMenu = new MainMenu();

            // Built here on the calling thread, but its initialize call runs later on the startup
            // thread.
            htmlBrowser = new ReaderCanvas();

            // start the startup thread
            Thread startupThread = new Thread(new StartupRunner(canvas, htmlBrowser));
            startupThread.start();            
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean conditional) {
        // exitMIDlet goes through this method, so the reader's store is flushed on a user exit as
        // well as on a platform shutdown.
        ReaderCanvas.flushStore();
    }

    /**
     * Exit MIDlet.
     */
    public void exitMIDlet() {
        try {
            destroyApp(false);
            // Called after destroyApp so the store is flushed before the application manager ends
            // the MIDlet.
            notifyDestroyed();
        } catch (Exception ignore) {
        }
    }

    /**
     * Opens the default web browser to show an URL.
     *
     * @param url url to open
     */
    public void openUrl(String url) {
        try {
            // Exceptions are swallowed, so a URL the platform refuses leaves the application
            // unchanged.
            platformRequest(url);
        } catch (Exception e) {
            //do nothing
        }
    }

    public void returnHtmlBrowser(){
        SSC.display.setCurrent(SSC.htmlBrowser);
    }
    
    //--------- global util

    public static void updateScreen(int w, int h) {
        // Written by MainCanvas at construction and on each sizeChanged. WrappedText and others
        // read these values for layout and clipping.
        SSC.width = w;
        SSC.height = h;
    }
}
