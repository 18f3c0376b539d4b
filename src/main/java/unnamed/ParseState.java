package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds per-parse fields; the index and bound fields start at -1 and the flags false, and reset
 * leaves them untouched.
 */
public final class ParseState {
    String content;
    String url;
    String text;
    String name;
    String value;
    String label;
    int line;
    int column;
    int count = 0;
    int index = 0;
    int startIndex = -1;
    int endIndex = -1;
    int depth = -1;
    boolean closed = false;
    final Vector imageIds = new Vector();
    final Vector values = new Vector();
    final Vector children = new Vector();
    final Vector items = new Vector();
    final Hashtable attributes = new Hashtable();
    int position = -1;

    final void reset() {
        // Empties the collections and nulls the strings so the instance can be reused; any
        // exception while clearing is swallowed.
        try {
            this.imageIds.removeAllElements();
            this.values.removeAllElements();
            this.children.removeAllElements();
            this.items.removeAllElements();
            this.attributes.clear();
            this.url = null;
            this.text = null;
            this.name = null;
            this.value = null;
            this.label = null;
            this.content = null;
        } catch (Exception e) {
        }
    }
}
