package com.jalrenex;

import unnamed.ReaderCanvas;

final class StartupRunner implements Runnable {

    private final ReaderCanvas browser;

    StartupRunner(MainCanvas canvas, ReaderCanvas htmlBrowser) {
        browser = htmlBrowser;
    }

    /**
     * The main menu is always shown in the end, even if initialization throws or the wait is
     * interrupted.
     */
    public final void run() {
        try {
            // initialize the browser
            browser.initialize();

            // wait until keys are enabled
            while (!ReaderCanvas.keyEnabled) {
                // Polls every 200 ms until the reader allows key input.
                Thread.sleep(200);
            }
        } catch (Exception ie) {
            // ignore and show the main menu
        } finally {
            SSC.display.setCurrent(SSC.mainMenu);
        }
    }
}
