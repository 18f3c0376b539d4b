/*
 * Composes and sends text messages in one of two modes, chosen by the constructor. The
 * three-argument constructor builds an editor with content, a number and the saved numbers from
 * record 1 of "sssphone". The two-argument constructor builds a confirmation for a message a page
 * asks to send, marked by a non-null recipient. commandAction branches on recipient, and sending
 * runs on an SmsSender thread that uses connection and calls goBack when it is done.
 */
package unnamed;

import com.jalrenex.SSC;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

public final class SmsForm extends Form implements CommandListener
{

	private StringItem notice;

	private TextField contentField;

	private TextField phoneField;

	/**
	 * This is non-null only in confirmation mode, and SmsSender resets it to null when it
	 * finishes.
	 */
	String recipient = null, messageText; //    快速发送短信专用

	private final Command backCommand = new Command("*返回", Command.BACK, 1);

	private final Command sendCommand = new Command("*发送", Command.OK, 1);

	private final Command pasteCommand = new Command("*粘贴", Command.SCREEN, 1);

	private final Command calcCommand = new Command("*计算", Command.SCREEN, 1);

	private final Command clearCommand = new Command("*清空", Command.SCREEN, 1);

	private ChoiceGroup recordList;

	/**
	 * SmsSender sets and closes this connection; it lives on the form so that the thread and the
	 * form can share it.
	 */
	MessageConnection connection = null;

	private String phoneStoreName = "sssphone";

	/**
	 * The two-argument constructor never sets this, so back from a confirmation shows the main
	 * menu.
	 */
	private boolean returnToBrowser;

	public SmsForm(String content, String phone, boolean returnToBrowser)
	{
		super("短信分享");
		contentField = new TextField("短信内容:", (content == null ? "" : content), 999, TextField.ANY);
		phoneField = new TextField("手机号:", (phone == null ? "" : phone), 20, TextField.PHONENUMBER);
		notice = new StringItem("注意：", "部分手机无法使用此功能！请善用“计算”功能计算条数！费用等同于手动发送！");
		this.append(contentField);
		this.append(phoneField);
		// 增加号码记录信息
		recordList = new ChoiceGroup("号码记录：", Choice.EXCLUSIVE);
		// 如果是从浏览器那里转过来的
		this.returnToBrowser = returnToBrowser;
		RecordStore store = null;
		String[] numbers = null;
		try
		{
			store = RecordStore.openRecordStore(this.phoneStoreName, true);
			if (store.getNumRecords() <= 0)
			{
				String init = "0";
				byte[] initData = init.getBytes();
				store.addRecord(initData, 0, initData.length);
			}
			// Entries are joined by "__|__", and the "0" placeholder is skipped below.
			numbers = StringUtil.splitString(StringUtil.fromUtf8(store.getRecord(1)), "__|__");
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
		// 开始处理
		for (int i = 0; i < numbers.length; i++)
		{
			if (!numbers[i].equals("0"))
			{
				// 有效
				if (numbers[i].length() > 2 && numbers[i].charAt(2) < '5')
				{
					recordList.append(numbers[i], ReaderCanvas.buttonImage);
				}
				else
				{
					recordList.append(numbers[i], ReaderCanvas.buttonFocusImage);
				}

			}
		}
		// 附加上去
		if (recordList.size() > 0)
		{
			// With no usable numbers a placeholder item is shown instead, and send can then use
			// only the typed number.
			this.append(recordList);
		}
		else
		{
			this.append(new StringItem("号码记录：", "无"));
		}
		this.append(notice);
		this.addCommand(backCommand);
		this.addCommand(sendCommand);
		this.addCommand(pasteCommand);
		this.addCommand(calcCommand);
		this.addCommand(clearCommand);
		this.setCommandListener(this);
	}

	public SmsForm(String content, String number)
	{
		super("重要提示！");
		messageText = content;
		recipient = number;
		notice = new StringItem(null, "此网页请求发送短信“" + content + "”到“"
		+ number + "”。\n106开头的可能额外收费！\n同意请按“发送”；不同意请按“返回”。");
		this.append(notice);
		this.addCommand(sendCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d)
	{
		// Confirmation mode handles only back and send, and its send neither saves the number nor
		// counts segments.
		if (recipient != null)
		{
			if (c == backCommand)
			{
				goBack();
				return;
			}
			else if (c == sendCommand)
			{
				SmsSender sender = new SmsSender(this, recipient, messageText, false);
				sender.start();
			}
			return;
		}
		if (c == backCommand)
		{
			goBack();
		}
		else if (c == pasteCommand)
		{
			int maxSize = contentField.getMaxSize();
			// Clipboard text is appended and then cut to the field's maximum of 999 characters.
			String oldString = contentField.getString() + ReaderCanvas.clipboard;
			if (oldString.length() > maxSize)
				oldString = oldString.substring(0, maxSize);
			contentField.setString(oldString);
		}
		else if (c == clearCommand)
		{
			contentField.setString("");
		}
		else if (c == calcCommand)
		{
			// Messages are counted at 70 characters each, rounded up: 141 characters gives 141/70
			// = 2 with remainder 1, so 3.
			int length = contentField.getString().length();
			int count = length / 70;
			if (length % 70 != 0)
				count++;
			ReaderCanvas.showAlert("计算结果", "共有字符" + length + ";大约分为" + count + "条短信发送！");
		}
		else if (c == sendCommand)
		{
			// 验证发送合法
			if (phoneField.getString().length() > 1 && contentField.getString().length() > 0)
			{
				// 开始发送
				saveRecipient(phoneField.getString());
				// A typed number needs more than one character and takes precedence over the
				// selected saved number. Either number is saved before the sender thread starts.
				SmsSender sender = new SmsSender(this, phoneField.getString(), contentField.getString(), true);
				sender.start();
			}
			else if (recordList.size() > 0 && contentField.getString().length() > 0)
			{
				// This is reached only when the list has entries, so a selected index exists.
				String recipient = recordList.getString(recordList.getSelectedIndex());
				saveRecipient(recipient);
				// 发送这个号码
				SmsSender sender = new SmsSender(this, recipient, contentField.getString(), true);
				sender.start();
			}
			else
			{
				ReaderCanvas.showAlert("参数不正确？", "请检查号码和发送内容是否正确？");
			}
		}
	}

	void goBack()
	{
		if (returnToBrowser)
		{
			SSC.midlet.returnHtmlBrowser();
		}
		else
		{
			SSC.display.setCurrent(SSC.mainMenu);
		}
	}

	// 保存号码
	private void saveRecipient(String recipient)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(this.phoneStoreName, true);
			if (store.getNumRecords() <= 0)
			{
				String init = "0";
				byte[] initData = init.getBytes();
				store.addRecord(initData, 0, initData.length);
			}
			//当前列表
			String current = new String(store.getRecord(1));
			// The new number is merged into the stored list with a limit of 10, and the result
			// replaces record 1. Failures here are ignored, so sending goes ahead regardless.
			current = StringUtil.limitEntries(current, recipient, 10);
			store.setRecord(1, current.getBytes(), 0, current.getBytes().length);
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
	}

}
