/*
 * Form for editing a bookmark's name and URL. On OK, it appends one record to the record store
 * "ssscollect". The record is the text name + "__|__" + url, encoded as UTF-8, which is the store
 * and separator that BookmarkList reads back. Success or failure is reported through
 * ReaderCanvas.showMessage, and the reader is shown again. If either field is empty, an alert is
 * shown and the form stays current. Cancel returns straight to the reader.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class AddBookmarkForm extends Form implements CommandListener {

    private TextField nameTF;
    private TextField urlTF;
    private String name;
    private String url;

    /**
     * Type 2 is the value of Command.BACK.
     */
    private static Command cancelCommand = new Command("取消", 2, 1);
    private static Command okCommand = new Command("确定", Command.OK, 1);

    public AddBookmarkForm(String bookmarkName, String uri) {
        super("添加此书签？");

        // Cut to 30 characters to match nameTF's maximum size. A TextField rejects initial text
        // longer than its maximum with IllegalArgumentException.
        if (bookmarkName.length()>30) {
            bookmarkName= bookmarkName.substring(0, 30);
        }
        
        nameTF = new TextField("书签名称:", bookmarkName, 30, TextField.ANY);
        urlTF = new TextField("指向网址:", uri, 800, TextField.ANY);

        append(nameTF);
        append(urlTF);
        addCommand(cancelCommand);
        addCommand(okCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Any command other than OK, meaning cancel, skips saving and falls through to return to
        // the reader.
        if (command == okCommand) {
            name = nameTF.getString();
            url = urlTF.getString();

            if (name.length() > 0 && url.length() > 0) {
                //add collection...
                String recordStoreName = "ssscollect";
                RecordStore rs = null;
                try {
                    // Passing true creates the store when no bookmark has been saved yet.
                    rs = RecordStore.openRecordStore(recordStoreName, true);
                    
                    // BookmarkList shows only records that split into exactly two parts on this
                    // separator.
                    String record = name+"__|__"+url;
                    byte[] record_b = StringUtil.toUtf8Bytes(record);
                    rs.addRecord(record_b, 0, record_b.length);
                    ReaderCanvas.showMessage(1000,"成功添加书签");
                } catch (Exception rsre) {
                    ReaderCanvas.showMessage(1000,"添加书签失败");
                } finally {
                    // The store is closed in finally, on both success and failure. Errors from
                    // closing are ignored.
                    try {
                        if (rs != null) {
                            rs.closeRecordStore();
                        }
                    } catch (Exception rsre) {
                        //nothing
                    }
                }
            }else{
                ReaderCanvas.showAlert("添加书签失败", "请检查输入框，不要留空。");
                // The return skips switching back to the reader, so the form stays available for
                // correction.
                return;
            }
        }        
        SSC.midlet.returnHtmlBrowser();
    }
}
