import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/* Sends one text message "kind a b text value" to the SMS centre: kind 1 the points upload, kind 2 a currency purchase. */
public final class SmsSender
{
	private String address;

	private SmsSender(String address)
	{
		this.address = address;
	}

	public static SmsSender send(String address, BattleScreen game)
	{
		return new SmsSender(address);
	}

	// true when the SMS centre accepted the message
	public final boolean sendScore(int kind, int a, int b, String number, int points)
	{
		try
		{
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
			try
			{
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(kind + " " + a + " " + b + " " + number + " " + points);
				connection.send(message);
			}
			finally
			{
				connection.close();
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
