/*
 * Exercises Screen's static page and file caches directly, without any screens. Each test calls
 * Screen.clear and sets the relevant ReaderCanvas limit first, because both the caches and the
 * limits are static and outlive a single test. With maxPages at 1, older pages leave first, and a
 * dropped page has its items emptied unless its url is the one the tab shows. With three 8-byte
 * files and a 10-byte limit, only the oldest file is gone after the third add, so two files
 * totalling 16 bytes stay.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.jalrenex.SSC;

import org.junit.BeforeClass;
import org.junit.Test;

/** Screen's caches: pages by url within maxPages, files within the byte limit, oldest out first. */
public class CacheTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    /**
     * Each page gets one item, so a page emptied on eviction shows up as size 0.
     */
    private static ParseState page(String url) {
        ParseState page = new ParseState();
        page.url = url;
        page.items.addElement("item");
        return page;
    }

    @Test
    public void pagesLeaveOldestFirstButAShownPageKeepsItsContent() throws Exception {
        Screen.clear();
        ReaderCanvas.maxPages = 1;
        // Giving this page the tab's current url makes it the shown page, whose content must
        // survive eviction.
        ParseState shown = page(SSC.htmlBrowser.tab.rawUrl());
        ParseState old = page("http://h.example/old");
        ParseState last = page("http://h.example/last");
        Screen.addPage(shown);
        Screen.addPage(old);
        Screen.addPage(last);
        Screen.addPage(page("http://h.example/next"));
        assertNull(Screen.findPage(shown.url));
        assertNull(Screen.findPage("http://h.example/old"));
        assertSame(last, Screen.findPage(last.url));
        // The shown page left the cache but still has its one item, while the other evicted page
        // was emptied.
        assertEquals(1, shown.items.size());
        assertEquals(0, old.items.size());

        ParseState again = page(last.url);
        // Adding a page under a url that is already cached replaces the cached entry and empties
        // the one it replaces.
        Screen.addPage(again);
        assertSame(again, Screen.findPage("http://h.example/last"));
        assertEquals(0, last.items.size());
    }

    @Test
    public void filesLeaveOldestFirstOnceOverTheLimit() {
        Screen.clear();
        ReaderCanvas.imageCacheBytes = 10;
        CachedFile a = new CachedFile("a", new byte[8]);
        CachedFile b = new CachedFile("b", new byte[8]);
        CachedFile c = new CachedFile("c", new byte[8]);
        Screen.addFile(a);
        Screen.addFile(b);
        Screen.addFile(c);
        assertNull(Screen.findFile("a"));
        assertSame(b, Screen.findFile("b"));
        assertSame(c, Screen.findFile("c"));

        // Clearing also forgets their bytes.
        Screen.clear();
        Screen.addFile(a);
        Screen.addFile(b);
        // a is still there alongside b, because the byte total counts from zero again after clear.
        assertSame(a, Screen.findFile("a"));
    }
}
