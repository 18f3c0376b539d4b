/*
 * Maps entity names such as "amp" or "copy" to the character they stand for, through one table
 * built lazily on first request. getInstance creates it and fills it in the private constructor,
 * and getEntity looks names up in it. Keys are bare names with no leading '&' or trailing ';', and
 * lookups are case-sensitive.
 */
package unnamed;

import java.util.Hashtable;

public final class EntityTable {
    /**
     * Keys are entity names and values are boxed Character objects; getEntity casts back to
     * Character.
     */
    private Hashtable entities;
    private static EntityTable instance;

    private EntityTable() {
        entities = new Hashtable();
        addEntity("ldquo", '“');
        addEntity("mdash", '—');
        addEntity("ndash", '–');
        addEntity("lsquo", '‘');
        addEntity("rsquo", '’');
        addEntity("sbquo", '‚');
        addEntity("bdquo", '„');
        addEntity("hellip", '…');
        addEntity("rdquo", '”');
        addEntity("darr", '↓');
        addEntity("uarr", '↑');
        addEntity("rarr", '→');
        addEntity("quot", '"');
        addEntity("amp", '&');
        addEntity("apos", '\'');
        addEntity("lt", '<');
        addEntity("gt", '>');
        addEntity("nbsp", ' ');
        addEntity("cent", '¢');
        addEntity("pound", '£');
        addEntity("curren", '¤');
        addEntity("yen", '¥');
        addEntity("brvbar", '¦');
        addEntity("sect", '§');
        addEntity("uml", '¨');
        addEntity("copy", '©');
        addEntity("ordf", 'ª');
        addEntity("laquo", '«');
        addEntity("not", '¬');
        addEntity("reg", '®');
        addEntity("macr", '¯');
        addEntity("deg", '°');
        addEntity("plusmn", '±');
        addEntity("sup2", '²');
        addEntity("sup3", '³');
        addEntity("acute", '´');
        addEntity("micro", '\u00b5');
        addEntity("para", '¶');
        addEntity("middot", '·');
        addEntity("cedil", '¸');
        addEntity("sup1", '¹');
        addEntity("ordm", 'º');
        addEntity("raquo", '»');
        addEntity("frac14", '¼');
        addEntity("frac12", '½');
        addEntity("frac34", '¾');
        addEntity("Alpha", '\u0391');
    }

    /**
     * Synchronized, so two threads calling at the same moment cannot each build a separate table.
     */
    public static synchronized EntityTable getInstance() {
        if (instance == null) {
            instance = new EntityTable();
        }

        return instance;
    }

    /**
     * Returns null for any name that was never added, so callers must handle an unknown entity.
     */
    public final Character getEntity(String entityName) {
        return (Character) entities.get(entityName);
    }

    private void addEntity(String name, char ch) {
        // Hashtable stores objects, so the char is boxed; adding a name a second time replaces the
        // earlier character.
        entities.put(name, new Character(ch));
    }
}
