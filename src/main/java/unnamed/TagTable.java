/*
 * Maps tag names to the numeric codes that DocumentBuilder's switch handles. One shared table is
 * filled on first use, and lookups return 0 for any name not listed.
 */
package unnamed;

import java.util.Hashtable;

public final class TagTable {

    private final Hashtable tags = new Hashtable();

    private void putTag(final String tag, final int tagid) {
        tags.put(tag, new Integer(tagid));
    }

    /**
     * Lowercases the name before lookup, so "BR" and "br" both give 3; a null tag throws
     * NullPointerException.
     */
    public final int getTagId(final String tag) {
        final Integer id = (Integer) tags.get(tag.toLowerCase());
        if (id != null) {
            return id.intValue();
        }
        return 0;
    }

    private static TagTable instance;

    /**
     * Synchronized, so only one thread builds the table, and it is fully filled before the
     * reference is returned. div maps to -5. td, li, style, script and object have codes with no
     * case in DocumentBuilder, so they change nothing there.
     */
    public synchronized static TagTable getInstance() {
        if (instance == null) {
            instance = new TagTable();
            instance.putTag("UNDEFINED", 0);
            instance.putTag("head", 1);
            instance.putTag("meta", 2);
            instance.putTag("br", 3);
            instance.putTag("ul", 4);
            instance.putTag("div", -5);
            instance.putTag("tr", 6);
            instance.putTag("td", 7);
            instance.putTag("li", 8);
            instance.putTag("p", 9);
            instance.putTag("h1", 10);
            instance.putTag("h2", 11);
            instance.putTag("strong", 14);
            instance.putTag("b", 15);
            instance.putTag("a", 16);
            instance.putTag("font", 19);
            instance.putTag("img", 20);
            instance.putTag("i", 21);
            instance.putTag("style", 23);
            instance.putTag("script", 24);
            instance.putTag("form", 25);
            instance.putTag("input", 26);
            instance.putTag("select", 27);
            instance.putTag("textarea", 30);
            instance.putTag("body", 32);
            instance.putTag("table", 33);
            instance.putTag("hr", 34);
            instance.putTag("title", 35);
            instance.putTag("object", 36);
            instance.putTag("option", 37);
            instance.putTag("span", 38);
            instance.putTag("card", 39);
            instance.putTag("wml", 40);
            instance.putTag("timer", 41);
            instance.putTag("onevent", 42);
            instance.putTag("go", 43);
            instance.putTag("anchor", 44);
            instance.putTag("postfield", 45);
            instance.putTag("prev", 46);
        }
        return instance;
    }
}
