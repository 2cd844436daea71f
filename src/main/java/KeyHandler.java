import javax.microedition.lcdui.Graphics;

/* The panel of screens 69, 71, 72 and 73. */
public final class KeyHandler
{
	private BattleScreen game;

	public KeyHandler(BattleScreen owner)
	{
		game = owner;
	}

	void open() { BattleScreen.screenId = 69; }

	public final void drawMenu(Graphics g)
	{
	}

	public final void drawStatus(Graphics g)
	{
	}

	public final void drawItems(Graphics g)
	{
	}

	public final void drawDetails(Graphics g)
	{
	}

	public final void handleMainKey(int key)
	{
	}

	public final void handleListKey(int key)
	{
	}

	public final void handleDetailKey(int key)
	{
	}

	public final void handleConfirmKey(int key)
	{
	}
}
