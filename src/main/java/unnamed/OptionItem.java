/*
 * Form input item for a choice field. A value of "true" in m, in any letter case, marks multiple
 * selection. Each of the two cases sets its own display prefix, which also becomes the initial
 * display text.
 */
package unnamed;

import java.util.Hashtable;

public final class OptionItem extends TextInputItem {

    public boolean multiple = false;
    public boolean checked = false;
    public Hashtable options = new Hashtable();
    
    public OptionItem(int x, int y, String m, String name, String access, int id) {
        super(x, y, name, null, id, false);
        if (m != null && m.toLowerCase().equals("true")) {
            prefix = "【多选】";
            this.multiple = true;
        } else {
            prefix = "【单选】";
            this.multiple = false;
        }
        displayText = prefix;
        setText(null);
    }
}
