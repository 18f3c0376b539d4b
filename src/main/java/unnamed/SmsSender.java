/*
 * Sends one text message on its own thread. run opens an sms connection, keeps it on the form and
 * counts segments when asked. It then sends, and always returns to the form's previous screen,
 * shows a one-second result and clears form.recipient.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread
{

	private String address, text;

	private boolean countSegments;

	private final SmsForm form;

	SmsSender(SmsForm form, String address, String text, boolean countSegments)
	{
		super();
		this.form = form;
		this.address = address;
		this.text = text;
		this.countSegments = countSegments;
	}

	public final void run()
	{
		String message = "";
		try
		{
			String address = "sms://" + this.address;
			form.connection = (MessageConnection) Connector.open(address);
			TextMessage tmessage = (TextMessage) form.connection.newMessage(MessageConnection.TEXT_MESSAGE);
			tmessage.setPayloadText(text);
			// 开始发送
			if (countSegments)
			{
				int segments = -1;
				try
				{
					// 无法计算条数时记为-1
					segments = form.connection.numberOfSegments(tmessage);
				}
				catch (Exception e)
				{}
				// A count of 0 skips sending, while -1 from a failed count still sends.
				if (segments == 0)
				{
					message = "发送失败";
				}
				else
				{
					// The message is set before send; if send throws, the catch replaces it with
					// the failure text.
					message = "成功发送" + segments + "条";
					form.connection.send(tmessage);
				}
			}
			else
			{
				form.connection.send(tmessage);
				message = "成功发送1条";
			}
		}
		catch (Exception e)
		{
			message = "发送失败";
		}
		finally
		{
			// 返回并且显示信息
			form.goBack();
			ReaderCanvas.showMessage(1000, message);
			try
			{
				// Clearing recipient switches a confirmation form to compose handling, and a
				// failed close is ignored.
				form.recipient = null;
				form.connection.close();
			}
			catch (Exception e)
			{}
		}
	}
}
