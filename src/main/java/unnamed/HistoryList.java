/*
 * Shows the saved window history from record store "sswhis" as a selectable list and opens the
 * chosen address in the browser tab. The constructor reads record 1 once into the parallel titles
 * and urls arrays and lists only usable entries. commandAction maps the selected row back to its
 * array slot before opening that address. fromMainMenu decides where the back command leads.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public final class HistoryList extends List implements CommandListener
{

	private final Command backCommand = new Command("返回", Command.BACK, 1);

	private String[] titles = null;

	private String[] urls = null;

	/**
	 * Record 1 holds entries joined by "__|__", each a title and an address joined by "_|||_". A
	 * lone "0" is written when the store is empty.
	 */
	private String storeName = "sswhis";

	private boolean fromMainMenu = false; //   应用于直接从主界面跳转而来一般false为浏览器而来

	public HistoryList(boolean fromMainMenu)
	{
		super("窗口历史", List.IMPLICIT);
		this.fromMainMenu = fromMainMenu;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			// A fresh store gets the placeholder "0" so that getRecord(1) below has a record to
			// read.
			if (store.getNumRecords() <= 0)
			{
				String init = "0";
				byte[] initData = init.getBytes();
				store.addRecord(initData, 0, initData.length);
			}
			String urlData = StringUtil.fromUtf8(store.getRecord(1));
			String[] pairs = StringUtil.splitString(urlData, "__|__");
			titles = new String[pairs.length];
			urls = new String[pairs.length];
			for (int i = 0; i < pairs.length; i++)
			{
				//分割为标题与网址两部分
				String[] title2Url = StringUtil.splitString(pairs[i], "_|||_");
				// A pair that does not split into exactly two parts leaves both slots null, so it
				// is skipped both when listing and when selecting.
				if (title2Url.length == 2)
				{
					titles[i] = title2Url[0];
					urls[i] = title2Url[1];
				}
			}
		}
		catch (Exception e)
		{}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{}
		}
		if (titles != null)
		{
			for (int i = 0; i < titles.length; i++)
			{
				// 增加列表项目
				if (titles[i] == null || titles[i].equals("0"))
					continue;
				// Long titles are cut to eight characters, for example "abcdefghij" shows as
				// "abcdefgh...".
				if (titles[i].length() > 8)
				{
					this.append(titles[i].substring(0, 8) + "...", null);
				}
				else
				{
					this.append(titles[i], null);
				}
			}
			// The suffix is titles.length, the number of split entries, shown against 10.
			this.setTitle(this.getTitle() + titles.length + "/10");
		}
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == List.SELECT_COMMAND)
		{
			int index = this.getSelectedIndex();
			// Rows skip the entries that were not listed, so the index moves past each of them.
			for (int i = 0; i <= index; i++)
				if (titles[i] == null || titles[i].equals("0"))
					index++;
			// 得到链接地址
			SSC.htmlBrowser.tab.open(urls[index]);
			SSC.midlet.returnHtmlBrowser();
		}
		else if (c == this.backCommand)
		{
			// Entries from the browser go back to it. From the main menu, the saved return screen
			// is used if set, otherwise SSC.mainMenu.
			if (!fromMainMenu)
				SSC.midlet.returnHtmlBrowser();
			else
			{
				if (SSC.mainMenu.newQueryList != null)
				{
					SSC.display.setCurrent(SSC.mainMenu.newQueryList);
				}
				else
				{
					SSC.display.setCurrent(SSC.mainMenu);
				}
			}
		}
	}

}
