package unnamed;

import com.jalrenex.SSC;

/**
 * A background thread that loops forever, sleeping ReaderCanvas.tickPeriod milliseconds between
 * passes. While a tab is open and the period is 500, each pass enables keys and gives the first
 * queued LoadTask to a loader thread. It also counts down delayed redirects. Every pass with a tab
 * open repeats a held key, ticks the browser and repaints while loading.
 */
public final class PageLoader extends Thread {

    private PageTab tab;
    private LoadTask task;

    public PageLoader() {
    }

    public final void run() {
        // An exception breaks out of the inner loop, is ignored, and the outer loop starts polling
        // again.
        do {
            try {
                do {
                    if (SSC.htmlBrowser.tab != null) {
                        // The queue and redirects are handled only while the period is 500.
                        if (ReaderCanvas.tickPeriod == 500) {
                            ReaderCanvas.keyEnabled = true;

                            PageLoader2 loader;
                            if (!ReaderCanvas.requestQueue.isEmpty()) {
                                loader = ReaderCanvas.obtainLoader();
                                if (loader != null) {
                                    // The task is only looked at here; it leaves the queue when
                                    // the loader is waiting, otherwise it stays for a later pass.
                                    task = (LoadTask) ReaderCanvas.requestQueue.elementAt(0);
                                    if (loader.waiting) {
                                        ReaderCanvas.requestQueue.removeElementAt(0);
                                        loader.load(task);
                                        // The loader thread starts only when load marks it ready,
                                        // and runs at minimum priority so it does not slow the UI
                                        // tick.
                                        if (loader.ready) {
                                            loader.setPriority(Thread.MIN_PRIORITY);
                                            loader.start();
                                        }
                                    }
                                }
                            }

                            if (!ReaderCanvas.redirectTabs.isEmpty()) {
                                for (int i = 0; i < ReaderCanvas.redirectTabs.size(); i++) {
                                    tab = (PageTab) ReaderCanvas.redirectTabs.elementAt(i);

                                    // pendingDelay counts passes: a value of 3 becomes 2, 1 and 0,
                                    // and the redirect fires on the fourth pass; -1 marks a tab as
                                    // done.
                                    if (tab.pendingDelay == 0) {
                                        tab.openReplacing(tab.pendingUrl);
                                        ReaderCanvas.redirectTabs.removeElement(tab);
                                        tab.pendingDelay = -1;
                                        // The next tab has moved into this index.
                                        i--;
                                    } else if (tab.pendingDelay > 0) {
                                        tab.pendingDelay--;
                                    }
                                }

                                // Release reference
                                tab = null;
                            }
                        }

                        // While a key is held, it repeats once per tick.
                        if (ReaderCanvas.repeating) {
                            SSC.htmlBrowser.repeatKey();
                        }

                        SSC.htmlBrowser.tick();

                        if (ReaderCanvas.loading) {
                            SSC.htmlBrowser.repaint();
                        }
                    }

                    // tickPeriod sets the tick period in milliseconds.
                    sleep(ReaderCanvas.tickPeriod);
                } while (true);
            } catch (Exception exception1) {
            }
        } while (true);
    }
}
