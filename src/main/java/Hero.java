import javax.microedition.lcdui.Graphics;

/* The map: the hero in the current scene, and the panel that follows a shortage of gold or badges. */
public final class Hero
{
	private BattleScreen game;
	public int initCount;
	public byte offset;
	// panel: 0 idle, 2 sending
	public byte state;
	public byte mode;
	public byte selection = -1;
	public Object selectionData;
	public byte index;
	public byte areaIndex;
	public byte battleFlag;
	public byte battleState = -1;
	public int waitTicks;
	// 1 while a repellent works
	public byte statusCode;
	// saved into record 10; -1 would read as "no save"
	public byte progressMarker = 0;
	public int score;
	public int coins;

	public Hero(BattleScreen owner)
	{
		game = owner;
	}

	public final void draw(Graphics g)
	{
		g.setColor(0x5A8A3C);
		g.fillRect(0, 0, 240, 320);
	}

	public final void handleKey(int key)
	{
	}

	public final void drawSummary(Graphics g)
	{
	}

	public final void handleListKey(int key)
	{
	}

	public final void drawPage(Graphics g, int y, boolean box)
	{
	}

	public final void open(int kind, boolean a, boolean b, int c)
	{
	}

	public final void setEffect(int type, int itemId)
	{
		statusCode = 1;
	}

	public final void reset()
	{
		state = 0;
		statusCode = 0;
		battleFlag = 0;
		index = 0;
		areaIndex = 0;
	}

	public final void setActive(boolean active)
	{
	}

	public final void prepareSave()
	{
	}

	public final void releaseImages()
	{
	}
}
