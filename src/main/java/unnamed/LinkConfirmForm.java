/*
 * Asks the user to confirm handing a link of the given type to the platform. Both commands first
 * return to the browser. Only the call command then shows a one-second notice and passes the
 * address to SSC.midlet.openUrl.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class LinkConfirmForm extends Form implements CommandListener
{

	private final Command backCommand = new Command("返回", Command.BACK, 1), callCommand = new Command("调用", Command.OK, 2);

	private String url;

	private StringItem infoItem = null;

	public LinkConfirmForm(String type, String url)
	{
		super("此链接需要调用");
		this.url = url;
		infoItem = new StringItem(null, "类型：" + type + "\n地址：" + url + "\n选择“调用”后有的手机可能需要等本软件关闭后才开启链接。");
		append(infoItem);
		this.addCommand(callCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d)
	{
		// This runs for either command, so back needs no branch of its own.
		SSC.midlet.returnHtmlBrowser();
		if (c == callCommand)
		{
			ReaderCanvas.showMessage(1000, "发送调用请求");
			SSC.midlet.openUrl(url);
		}
	}

}
