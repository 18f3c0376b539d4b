/*
 * Holds the state of one page: its URL and title, base path and host root, redirect and next-page
 * link, scroll, focus and selection indices, and vectors of items, lines, entries and image ids,
 * plus a parameter table. reset empties the collections and nulls the strings, but leaves every
 * numeric field and the loaded flag unchanged.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ParseState {
    String nextPageUrl;
    String url;
    String title;
    String basePath;
    String hostRoot;
    String redirect;
    int totalHeight;
    int scrollY;
    int entryCount = 0;
    int index = 0;
    int delay = -1;
    int selectedEntry = -1;
    int focusedItem = -1;
    boolean loaded = false;
    final Vector imageIds = new Vector();
    final Vector items = new Vector();
    final Vector lines = new Vector();
    final Vector entries = new Vector();
    final Hashtable params = new Hashtable();
    int nextPageItem = -1;

    final void reset() {
        try {
            this.imageIds.removeAllElements();
            this.items.removeAllElements();
            this.lines.removeAllElements();
            this.entries.removeAllElements();
            this.params.clear();
            this.url = null;
            this.title = null;
            this.basePath = null;
            this.hostRoot = null;
            this.redirect = null;
            this.nextPageUrl = null;
        } catch (Exception e) {
        }
    }
}
