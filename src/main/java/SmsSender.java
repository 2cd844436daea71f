/* Sends the score-upload text message. */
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

	public final boolean sendScore(int kind, int a, int b, String number, int points)
	{
		return false;
	}
}
