package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Copy menu: each choice puts one piece of the current page's text into ReaderCanvas.clipboard and
 * shows a message.
 */
public final class InfoScreen extends List implements CommandListener {

    private Command backCommand = new Command("返回", Command.BACK, 1);

    public InfoScreen() {
        // Picking an entry fires SELECT_COMMAND at once.
        super("选择想复制的", List.IMPLICIT);

        addCommand(backCommand);
        append("本页网址", ReaderCanvas.buttonFocusImage);
        append("本页标题", ReaderCanvas.buttonFocusImage);
        append("链接网址", ReaderCanvas.buttonPressedImage);
        append("链接文字", ReaderCanvas.buttonPressedImage);
        append("图片地址", ReaderCanvas.buttonPressedImage);
        append("全部文字", ReaderCanvas.buttonImage);
        append("本屏文字", ReaderCanvas.buttonImage);
        append("提取链接", ReaderCanvas.buttonImage);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Returns to the browser first, for Back and for a selection alike.
        SSC.midlet.returnHtmlBrowser();

        if (command == List.SELECT_COMMAND) {
            int index = getSelectedIndex();
            String text = null;
            boolean copied = true;

            switch (index) {
                case 0:
                    text = SSC.htmlBrowser.tab.rawUrl();
                    break;

                case 1:
                    text = SSC.htmlBrowser.tab.currentTitle();
                    break;

                case 2:
                    text = SSC.htmlBrowser.tab.currentText();
                    break;

                // Entry 3 takes the link text, which for a picture is its address; entry 4 takes
                // the address of a focused picture only.
                case 3:
                    text = SSC.htmlBrowser.tab.currentLinkText();
                    break;

                case 4:
                    Slot entry = SSC.htmlBrowser.tab.currentEntry();
                    text = entry != null && entry.type == 1 ? SSC.htmlBrowser.tab.currentLinkText() : "";
                    break;

                case 5:
                    text = SSC.htmlBrowser.tab.extractText(false);
                    break;

                case 6:
                    text = SSC.htmlBrowser.tab.extractText(true);
                    break;

                case 7:
                    // the link runs from "http" up to the first non-Latin-1 character
                    String all = SSC.htmlBrowser.tab.extractText(true);
                    int pos = all.indexOf("http");

                    if (pos >= 0) {
                        int i = pos;
                        while (true) {
                            char ch = all.charAt(i);

                            if (ch > 255) {
                                text = all.substring(pos, i);
                                break;
                            }

                            i++;

                            // When no non-Latin-1 char is found, the link runs to the end of the
                            // text.
                            if (i < all.length()) {
                                continue;
                            }
                            text = all.substring(pos, all.length());
                            break;
                        }
                    } else {
                        text = "没有链接可提取";
                    }
                    break;

                // Indexes outside 0..7 leave the clipboard as it was, though the message still shows.
                default:
                    copied = false;
                    break;
            }

            if (copied) {
                ReaderCanvas.clipboard = text;
            }
            // The message names the chosen entry by its list label.
            ReaderCanvas.showMessage(1000, "复制" + getString(index));
        }
    }
}
