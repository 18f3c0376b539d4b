/*
 * Edits the settings stored in record 1 of "sssinfo" and writes them back. The record is a list of
 * fields joined by "__|__". The first field is a run of single-digit options, followed by an extra
 * field kept unchanged, the countdown time in milliseconds, the countdown title, the page cache
 * size and the image cache size. The constructor reads the record into widgets; the save command
 * validates the input, rebuilds the same layout, applies it to the browser and then stores it.
 */
package unnamed;

import com.jalrenex.SSC;

import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class SettingsForm extends Form implements CommandListener
{

	private ChoiceGroup networkMode;

	private ChoiceGroup maxHistory;

	private ChoiceGroup preread;

	private ChoiceGroup underline;

	private TextField maxThreads;

	private StringItem notice;

	private TextField screenMargin; // 屏幕左右边距

	private ChoiceGroup imageMode; // 图片模式

	private TextField lineSpacing; // 行距

	private ChoiceGroup fontSize; // 字体大小

	private DateField countdownDate;

	private TextField countdownTitle;

	private TextField imageCache;

	private TextField pageCache;

	private final Command backCommand = new Command("返回", Command.BACK, 1), saveCommand = new Command("保存", Command.OK, 1);

	private Displayable returnScreen;

	/**
	 * The second stored field is held only so that it can be written back unchanged on save.
	 */
	private String extraInfo = null;

	public SettingsForm(Displayable returnScreen)
	{
		super("参数设置");
		this.returnScreen = returnScreen;
		// 初始化
		String[] imageSelection = {"直接开启", "点击打开", "完全屏蔽"};
		String[] preReadSelection = {"是", "否"};
		String[] fontSelection = {"默认", "小", "中", "大"};
		String[] networkSelection = {"自动搜索", "CMWAP代理", "CMNET直连"};
		String[] threadSelection = {"5", "10", "15", "20", "25", "30"};
		networkMode = new ChoiceGroup("联网方式", Choice.POPUP, networkSelection, null);
		fontSize = new ChoiceGroup("字体大小", Choice.POPUP, fontSelection, null);
		imageMode = new ChoiceGroup("图片模式", Choice.POPUP, imageSelection, null);
		// The history choice reuses the thread options "5" to "30"; what gets stored is the
		// selected index, so choosing "15" writes 2.
		maxHistory = new ChoiceGroup("最多保存查询数", Choice.POPUP, threadSelection, null);
		preread = new ChoiceGroup("是否预读", Choice.POPUP, preReadSelection, null);
		underline = new ChoiceGroup("显示下划线", Choice.POPUP, preReadSelection, null);
		// 取出数据
		RecordStore store = null;
		int[] ints = null;
		String[] allInfo = null;
		try
		{
			// 取出设置
			store = RecordStore.openRecordStore("sssinfo", true);
			String setting = StringUtil.fromUtf8(store.getRecord(1));
			allInfo = StringUtil.splitString(setting, "__|__");
			// ints is read by position, matching the order in which the save command appends
			// digits: 0 network, 1 font, 2 image mode, 3 history choice, 4 preread, 8 underline, 9
			// threads, 10 line spacing, 11 margin.
			ints = ReaderCanvas.parseDigits(allInfo[0]);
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
		// 设定
		networkMode.setSelectedIndex(ints[0], true);
		fontSize.setSelectedIndex(ints[1], true);
		imageMode.setSelectedIndex(ints[2], true);
		maxHistory.setSelectedIndex(ints[3], true);
		preread.setSelectedIndex(ints[4], true);
		underline.setSelectedIndex(ints[8], true);
		// A maximum size of 1 keeps line spacing to one digit, so it fills exactly one position in
		// the digit field; margin and threads are limited the same way.
		lineSpacing = new TextField("文本行间距", String.valueOf(ints[10]), 1, TextField.NUMERIC);
		screenMargin = new TextField("屏幕左右边距", String.valueOf(ints[11]), 1, TextField.NUMERIC);
		//记录附加信息
		extraInfo = allInfo[1];
		// 初始化倒计时
		countdownDate = new DateField("倒计时日期", DateField.DATE);
		// The countdown is stored as epoch milliseconds, as written by getDate().getTime() on
		// save.
		countdownDate.setDate(new Date(Long.parseLong(allInfo[2])));
		countdownTitle = new TextField("倒计时标题", allInfo[3], 6, TextField.ANY);
		// 初始化高级设置
		notice = new StringItem(null, "以下选项谨慎修改！");
		maxThreads = new TextField("最大联网线程", String.valueOf(ints[9]), 1, TextField.NUMERIC);
		pageCache = new TextField("网页缓存(页数)", String.valueOf(allInfo[4]), 3, TextField.NUMERIC);
		imageCache = new TextField("图片缓存(KB)", String.valueOf(allInfo[5]), 4, TextField.NUMERIC);
		// 开始填充！
		this.append(countdownTitle);
		this.append(countdownDate);
		this.append(networkMode);
		this.append(fontSize);
		this.append(imageMode);
		this.append(maxHistory);
		this.append(preread);
		this.append(underline);
		this.append(notice);
		this.append(lineSpacing);
		this.append(screenMargin);
		this.append(maxThreads);
		this.append(pageCache);
		this.append(imageCache);
		this.addCommand(backCommand);
		this.addCommand(saveCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == saveCommand)
		{
			RecordStore store = null;
			// Each check returns before the store is opened, so a rejected entry changes nothing.
			// The leading-character test rejects empty input, "0" and also "05". For the
			// one-character thread field it leaves only 1 to 9.
			try
			{
				// 处理边界保存
				if (maxThreads.getString() == null || maxThreads.getString().length() == 0 || maxThreads.getString().charAt(0) == '0')
				{
					ReaderCanvas.showAlert("线程输入错误", "请填入1-9之间的数字！");
					return;
				}
				else if (imageCache.getString() == null || imageCache.getString().length() == 0 || imageCache.getString().charAt(0) == '0')
				{
					ReaderCanvas.showAlert("图片缓存输入错误", "请填入大于0的数字！");
					return;
				}
				else if (pageCache.getString() == null || pageCache.getString().length() == 0 || pageCache.getString().charAt(0) == '0')
				{
					ReaderCanvas.showAlert("网页缓存输入错误", "请填入大于0的数字！");
					return;
				}
				else if (countdownTitle.getString() == null || countdownTitle.getString().length() == 0)
				{
					// The countdown title must be non-empty because it becomes a field of its own.
					ReaderCanvas.showAlert("倒计时输入错误", "请填入倒计时提示语句！");
					return;
				}
				//	处理数据
				StringBuffer sb = new StringBuffer();
				sb.append(networkMode.getSelectedIndex());
				sb.append(fontSize.getSelectedIndex());
				sb.append(imageMode.getSelectedIndex());
				sb.append(maxHistory.getSelectedIndex());
				sb.append(preread.getSelectedIndex());
				// Positions 5 to 7 are always written as '0', and the constructor reads none of
				// them.
				sb.append('0');
				sb.append('0');
				sb.append('0');
				sb.append(underline.getSelectedIndex());
				// The thread count is one character because of its maximum size, so it lands at
				// position 9.
				sb.append(maxThreads.getString());
				// An emptied field is written as 0 so that every digit keeps its position.
				sb.append(lineSpacing.getString().length() == 0 ? "0" : lineSpacing.getString());
				sb.append(screenMargin.getString().length() == 0 ? "0" : screenMargin.getString());
				// As an example, choices 0,1,0,2,0, underline 1, threads 5, spacing 2 and margin 3
				// give "010200001523" before the first separator.
				sb.append("__|__");
				sb.append(extraInfo);
				sb.append("__|__");
				sb.append(countdownDate.getDate().getTime());
				sb.append("__|__");
				sb.append(countdownTitle.getString());
				sb.append("__|__");
				sb.append(pageCache.getString());
				sb.append("__|__");
				sb.append(imageCache.getString());
				// A trailing separator ends the record after the image cache field.
				sb.append("__|__");
				// 修改设置
				store = RecordStore.openRecordStore("sssinfo", true);
				String result = sb.toString();
				String[] allInfo = StringUtil.splitString(result, "__|__");
				// 设置立即生效
				SSC.htmlBrowser.applyConfig(allInfo);
				byte[] data = StringUtil.toUtf8Bytes(result);
				store.setRecord(1, data, 0, data.length);
				// The alert is shown only once the store is written.
				ReaderCanvas.showAlert("设置保存成功", "您可以返回了，版面混乱的话请按*键刷新或重启软件！");
			}
			catch (Exception e)
			{
				// Any exception, including one from opening or writing the store, ends here, and
				// its text is shown in the alert.
				e.printStackTrace();
				ReaderCanvas.showAlert("设置保存失败", e.toString());
			}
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
		}
		else if (c == backCommand)
		{
			// Back keeps any unsaved edits only in the widgets and returns to the screen given to
			// the constructor.
			SSC.display.setCurrent(returnScreen);
		}
	}

}
