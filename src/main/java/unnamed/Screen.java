package unnamed;

import java.util.Vector;

/**
 * Static caches of parsed pages and downloaded files, oldest first; all access is synchronized on
 * the class.
 */
public final class Screen {

    private static Vector pages = new Vector();

    private static Vector files = new Vector();

    private static long totalBytes = 0L;

    public Screen() {
    }

    public static synchronized void clear() {
        pages.removeAllElements();
        files.removeAllElements();
        totalBytes = 0L;
    }

    /**
     * Evicts the oldest files while the byte total exceeds ReaderCanvas.imageCacheBytes, then puts
     * file last as the newest. Eviction runs before the add, so the total can end above the limit.
     */
    public static synchronized void addFile(CachedFile file) {
        while (totalBytes > ReaderCanvas.imageCacheBytes && !files.isEmpty()) {
            long size = ((CachedFile) files.elementAt(0)).data.length;
            totalBytes -= size;
            files.removeElementAt(0);
        }

        // Removing first keeps a re-added file from appearing twice, or counting twice.
        if (files.removeElement(file)) {
            totalBytes -= file.data.length;
        }
        files.addElement(file);

        totalBytes += file.data.length;
    }

    public static synchronized void addPage(ParseState page) {
        int index;
        PageTab tab;
        ParseState page2 = null;
        ParseState page3 = null;
        boolean remove = true;

        // drop the oldest pages; a page still shown in an open tab is not reset
        while (pages.size() > ReaderCanvas.maxPages) {
            page2 = (ParseState) pages.elementAt(0);

            for (index = 0; index < ReaderCanvas.tabs.size(); index++) {
                tab = (PageTab) ReaderCanvas.tabs.elementAt(index);

                if (tab.rawUrl() != null
                        && tab.rawUrl().equals(page2.url)) {
                    remove = false;
                    break;
                }

                remove = true;
            }

            pages.removeElementAt(0);

            if (remove) {
                page2.reset();
            }
        }

        // A page with the same url is replaced, and the old one is reset.
        for (index = 0; index < pages.size(); index++) {
            page2 = (ParseState) pages.elementAt(index);
            if (page.url.equals(page2.url)) {
                pages.removeElementAt(index);
                page2.reset();
                break;
            }
        }

        pages.addElement(page);
    }

    /**
     * Linear search; name must be non-null. Returns null when no file matches.
     */
    public static synchronized CachedFile findFile(String name) {
        int size = files.size();
        CachedFile file = null;

        for (int i = 0; i < size; i++) {
            file = (CachedFile) files.elementAt(i);
            if (name.equals(file.name)) {
                return file;
            }
        }

        return null;
    }

    public static synchronized ParseState findPage(String url) {
        int size = pages.size();
        ParseState page = null;

        for (int i = 0; i < size; i++) {
            page = (ParseState) pages.elementAt(i);

            if (url.equals(page.url)) {
                return page;
            }
        }

        return null;
    }
}
