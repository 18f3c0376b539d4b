/*
 * List of saved bookmarks read from the record store "ssscollect". Each record is decoded from
 * UTF-8 and split on "__|__". Only records with exactly two parts are kept: the name becomes a
 * list entry, while the URL and record id go into two vectors at the same index. Open passes the
 * selected URL to the reader's tab and shows the reader. Delete removes the list entry, both
 * vector elements and the stored record. Back returns to the main menu's query list, the main
 * menu, or the reader, depending on the constructor flag.
 */
package unnamed;

import com.jalrenex.SSC;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class BookmarkList extends List implements CommandListener {

    // command define
    private final Command backCommand = new Command("返回", 2, 1);
    private final Command openCommand = new Command("打开", Command.SCREEN, 1);
    private final Command deleteCommand = new Command("删除", Command.SCREEN, 1);
    /**
     * urls, recordIds and the list entries share one index: element i of each belongs to the same
     * bookmark.
     */
    private final Vector urls = new Vector(); // String
    private final Vector recordIds = new Vector(); // Integer
    /**
     * Must match the store name used by AddBookmarkForm.
     */
    private String storeName = "ssscollect";
    private boolean fromMainMenu = false;

    public BookmarkList(boolean fromMainMenu) {
        super("使用书签", List.IMPLICIT);

        this.fromMainMenu = fromMainMenu;

        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            // Creates the store if it is missing, with any-application access and write
            // permission.
            rs = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_ANY, true);
            // No filter and no comparator are given, so the list order is the order in which the
            // enumeration returns records.
            re = rs.enumerateRecords(null, null, true);
            String record = null;
            byte[] record_b;
            while (re.hasNextElement()) {
                int recordId = re.nextRecordId();
                record_b = rs.getRecord(recordId);

                record = StringUtil.fromUtf8(record_b);
                String[] nameAndAddress = StringUtil.splitString(record,"__|__");
                // Records that do not split into exactly two parts are skipped entirely, which
                // keeps the three indexed collections aligned.
                if (nameAndAddress.length == 2) {
                    urls.addElement(nameAndAddress[1]);
                    recordIds.addElement(new Integer(recordId));
                    append(nameAndAddress[0], null);
                }
            }
        } catch (Exception rsre) {
        } finally {
            if (re != null) {
                // Releases the enumeration's resources before the store is closed.
                re.destroy();
                re = null;
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception rsre) {
                }
            }
        }
        addCommand(deleteCommand);
        addCommand(openCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // SELECT_COMMAND is what an IMPLICIT list fires when an entry is activated, so activating
        // an entry opens it just like the Open command.
        if (command == openCommand || command == List.SELECT_COMMAND) {
            int index = getSelectedIndex();
            // getSelectedIndex returns -1 when the list is empty.
            if (index < 0) {
                return;
            }
            String url = (String) urls.elementAt(index);
            SSC.htmlBrowser.tab.open(url);
            SSC.midlet.returnHtmlBrowser();
            // Empties the URL and id vectors once the list has been left.
            clearLists();
        } else if (command == backCommand) {
            if (fromMainMenu) {
                // Goes back to the main menu's query list when it exists, otherwise to the main
                // menu itself.
                if(SSC.mainMenu.newQueryList!=null){
                    SSC.display.setCurrent(SSC.mainMenu.newQueryList);
                }else{
                    SSC.display.setCurrent(SSC.mainMenu);
                }
            } else {
                SSC.midlet.returnHtmlBrowser();
            }
            clearLists();
        } else if (command == deleteCommand) {
            int index = getSelectedIndex();
            if (index < 0) {
                return;
            }
            // The id is read before any removal, because removing elements shifts the later
            // indices.
            int id = ((Integer) recordIds.elementAt(index)).intValue();
            // remove from the list
            urls.removeElementAt(index);
            recordIds.removeElementAt(index);
            // Removing at the same index from the list and from both vectors keeps them aligned.
            delete(index);
            // remove record
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(storeName, true);
                // Deletes by record id. Any failure here is ignored after the entry has already
                // left the list.
                rs.deleteRecord(id);
            } catch (Exception rsre) {
            } finally {
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                        rs = null;
                    }
                } catch (Exception rsre) {
                }
            }
        }
    }

    private void clearLists() {
        urls.removeAllElements();
        recordIds.removeAllElements();
    }
}
