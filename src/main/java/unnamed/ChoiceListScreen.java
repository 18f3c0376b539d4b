/*
 * Shows the values of a Hashtable as a list and sends the keys of the chosen entries back to
 * SSC.htmlBrowser.tab. In implicit mode a selection either passes its key to tab.open or writes
 * the key and the row label into tab.target. In MULTIPLE mode the OK command joins every checked
 * key and label into tab.target. Rows are matched to keys by position, so the keys() walk in
 * commandAction relies on visiting entries in the same order as the elements() walk that built the
 * rows.
 */
package unnamed;

import com.jalrenex.SSC;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ChoiceListScreen extends List implements CommandListener {

    /**
     * Command types 2 and 4 are the MIDP BACK and OK types.
     */
    private Command backCommand = new Command("返回", 2, 1);

    private Command okCommand = new Command("确定", 4, 1);

    /**
     * When true, an implicit selection opens the key through tab.open instead of filling
     * tab.target.
     */
    private boolean multiSelect;

    private int mode;

    private Hashtable options;

    /**
     * 可以新建“多选组列表”
     * 
     * @param options
     *            键为提交值，值为显示文字
     * @param listType
     *            3=IMPLICIT　2=MULTIPLE
     */
    public ChoiceListScreen(Hashtable options, int listType, boolean multiSelect ) {
        super("请选择需要的", listType);
        this.multiSelect = multiSelect;
        this.options = options;
        this.mode = listType;
        // Only MULTIPLE lists get the OK command, because implicit lists act as soon as a row is
        // selected.
        if(listType == List.MULTIPLE) addCommand(okCommand);
        addCommand(backCommand);
        Enumeration el = options.elements();
        while (el.hasMoreElements()) {
            append((String) el.nextElement(), null);
        }
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable d) {
    	if (cmd == SELECT_COMMAND&&mode != List.MULTIPLE) {    		
    		 //单选列表
            int i = getSelectedIndex();
            // A row counter steps along with the key enumeration; for selected row 2 the loop
            // skips two keys and uses the third.
            int index = 0;
            Enumeration enu = options.keys();
            while (enu.hasMoreElements()) {
                if (index == i) {
                    if (multiSelect) {
                        SSC.htmlBrowser.tab.open((String) enu.nextElement());
                    } else {
                        SSC.htmlBrowser.tab.target.setText((String) enu.nextElement());
                        SSC.htmlBrowser.tab.target.setDisplayText(getString(i));
                    }
                    break;
                }
                enu.nextElement();
                index++;
            }
            // If the list is empty, getSelectedIndex gives -1 and no key matches, so the screen
            // returns without setting anything.
            SSC.midlet.returnHtmlBrowser();
    	} else if (cmd == okCommand) {
    		 //确认键只管多选组列表
            int selectLength = size();
            // Holds one flag per row, filled by getSelectedFlags and indexed the same way as the
            // key walk below.
            boolean[] selected = new boolean[selectLength];
            getSelectedFlags(selected);
            StringBuffer urls = new StringBuffer();
            StringBuffer appended = new StringBuffer();
            int index = 0;
            Enumeration enu = options.keys();
            while (enu.hasMoreElements()) {
                // Joins the selected keys and their labels with ';', put before every one but the
                // first.
                if (selected[index]) {
                    if (appended.length() > 0) {
                        urls.append(';');
                        appended.append(';');
                    }
                    urls.append((String) enu.nextElement());
                    appended.append(getString(index));
                } else {
                    enu.nextElement();
                }
                index++;
            }
            SSC.htmlBrowser.tab.target.setText(urls.toString());
            SSC.htmlBrowser.tab.target.setDisplayText(appended.toString());
            SSC.midlet.returnHtmlBrowser();
        } else if (cmd == backCommand) {
        	 //返回	对于单列表是没有确认键的
            SSC.midlet.returnHtmlBrowser();
        }
    }
}
