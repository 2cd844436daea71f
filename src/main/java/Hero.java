import javax.microedition.lcdui.Graphics;

/* The map: the hero in the current scene, and the panel that follows a shortage of gold or badges. */
public final class Hero implements Runnable
{
	// record 10: [0] marker, [1] scene, [2] column, [3] trainer level, [4] row, [5..8] gold, [9..12] badges
	static final int HEADER_LENGTH = 13;
	// a scene is a grid of 15 x 20 tiles of 16 pixels
	private static final int TILE = 16, COLUMNS = 15, ROWS = 20;
	// percent chance per step of meeting a wild pet
	private static final int ENCOUNTER_CHANCE = 8;
	private static final int[] SCENE_COLORS = {0x5A8A3C, 0x4A7AA0, 0x2F6B2F, 0x6E6258, 0xB89A5A};
	// {scene, column, row}: three merchants, selling, the kennel keeper, the trainers' house keeper
	private static final byte[][] PLACES = {{0, 2, 4}, {0, 7, 4}, {0, 12, 4}, {0, 2, 9}, {0, 7, 9}, {0, 12, 9}};
	private static final String[] PLACE_NAMES = {"Đạo cụ", "Quặng", "Huy hiệu", "Bán đồ", "Nuôi thú", "Huấn luyện"};

	private BattleScreen game;
	public int initCount;
	public byte offset;
	// panel: 0 idle, 1 offer shown, 2 sending, 3 answered
	public byte state;
	public byte mode;
	// the offer row picked on the panel
	public byte selection = -1;
	// the panel's offers (String[])
	public Object selectionData;
	// scene: locations[index] is its map, areaNames[areaIndex] its name
	public byte index;
	public byte areaIndex;
	public byte battleFlag;
	public byte battleState = -1;
	// no encounter while this counts down after a battle
	public int waitTicks;
	// 1 while a repellent works
	public byte statusCode;
	// saved into record 10; -1 would read as "no save"
	public byte progressMarker = 0;
	public int score;
	public int coins;
	// the hero's tile in the scene
	byte column, row;
	// steps the repellent still lasts
	private int effectSteps;
	// what the panel sells (0 gold, 2 badges) and the screen it goes back to
	private int kind, backScreen;

	public Hero(BattleScreen owner)
	{
		game = owner;
		// no banner before a scene is entered
		owner.bannerTimer = -20;
	}

	public final void draw(Graphics g)
	{
		if (waitTicks > 0)
		{
			waitTicks--;
		}
		g.setColor(SCENE_COLORS[index]);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x000000);
		for (int i = 0; i <= COLUMNS; i++)
		{
			g.drawLine(i * TILE, 0, i * TILE, 320);
		}
		for (int i = 0; i <= ROWS; i++)
		{
			g.drawLine(0, i * TILE, 240, i * TILE);
		}
		for (int i = 0; i < PLACES.length; i++)
		{
			if (PLACES[i][0] == index)
			{
				game.drawCell(PLACES[i][1] * TILE, PLACES[i][2] * TILE, TILE, TILE, 1);
				game.drawText(PLACE_NAMES[i], PLACES[i][1] * TILE + 8, PLACES[i][2] * TILE + TILE, 17, 6, 0);
			}
		}
		g.setColor(0xD02020);
		g.fillRect(column * TILE + 3, row * TILE + 3, TILE - 6, TILE - 6);
		// the sides that lead on to another scene
		game.drawTabs(120, 160, 114, index > 0, index < game.locations.length - 1);
		game.drawAreaBanner();
	}

	public final void handleKey(int key)
	{
		if (key == -6)
		{
			game.startStage(0);
			return;
		}
		int c = column, r = row;
		if (key == -1)
		{
			r--;
		}
		else if (key == -2)
		{
			r++;
		}
		else if (key == -3)
		{
			c--;
		}
		else if (key == -4)
		{
			c++;
		}
		else
		{
			return;
		}
		if (c < 0 || c >= COLUMNS)
		{
			int next = c < 0 ? index - 1 : index + 1;
			if (next >= 0 && next < game.locations.length)
			{
				column = (byte) (c < 0 ? COLUMNS - 1 : 0);
				enterScene(next);
			}
			return;
		}
		if (r < 0 || r >= ROWS)
		{
			return;
		}
		for (int i = 0; i < PLACES.length; i++)
		{
			if (PLACES[i][0] == index && PLACES[i][1] == c && PLACES[i][2] == r)
			{
				Fonts.keyRepeat = false;
				visit(i);
				return;
			}
		}
		column = (byte) c;
		row = (byte) r;
		if (statusCode == 1)
		{
			if (--effectSteps == 0)
			{
				statusCode = 0;
			}
		}
		else if (waitTicks == 0 && game.random(100) < ENCOUNTER_CHANCE)
		{
			Fonts.keyRepeat = false;
			game.setBattleType(4);
			game.loadSpawnData();
		}
	}

	private void visit(int place)
	{
		switch (place)
		{
		case 3:
			game.openShop(0, 1);
			break;
		case 4:
			game.openStore(0);
			break;
		case 5:
			game.hudPanel.open();
			break;
		default:
			game.openShop(place, 0);
		}
	}

	// Goes into scene i and shows its name.
	final void enterScene(int i)
	{
		index = areaIndex = (byte) i;
		game.bannerTimer = 25;
		game.changeScene(game.locations[i], true);
	}

	// The currency panel's offer: screen -20.
	public final void drawSummary(Graphics g)
	{
		if (state == 3)
		{
			BattleScreen.screenId = 51;
			return;
		}
		game.clearScreen();
		game.drawBox(20, 70, 200, 180, 2);
		game.drawText(kind == 0 ? "Mua vàng qua SMS" : "Mua huy hiệu qua SMS", 120, 78, 17, 5, 0);
		game.drawList((Object[]) selectionData, 60, 106, 120, 3, 8, selection);
		if (state == 2)
		{
			game.drawCaption("Đang gửi, vui lòng đợi...", 220, 0);
		}
		game.drawButtons(state == 1, state == 1);
	}

	public final void handleListKey(int key)
	{
		if (state != 1)
		{
			return;
		}
		if (game.isVerticalKey(key))
		{
			selection = game.cycleIndex(selection, 0, ((Object[]) selectionData).length - 1, key);
		}
		else if (game.isSelectKey(key))
		{
			state = 2;
			new Thread(this).start();
		}
		else if (game.isBackKey(key))
		{
			state = 0;
			selection = -1;
			BattleScreen.screenId = backScreen;
		}
	}

	// Sends the purchase. It is billing: the SMS centre answers it unpaid, so nothing is ever added.
	public final void run()
	{
		SmsSender.send(game.fonts.smsAddress, game).sendScore(2, kind, amount(), ((String[]) selectionData)[selection], 0);
		state = 3;
	}

	private int amount()
	{
		return (selection + 1) * (kind == 0 ? 1000 : 10);
	}

	// The answer to the purchase: screen 51.
	public final void drawPage(Graphics g, int y, boolean box)
	{
		game.clearScreen();
		if (box)
		{
			game.drawBox(4, y, 232, 316 - y, 2);
		}
		game.drawWrappedText("Chưa thanh toán!#nKhông nhận được " + ((String[]) selectionData)[selection] + ".", 120, y + 40, 0, 13);
	}

	// Opens the panel after a shortage: kind 0 gold, 2 badges, with the given number of offers.
	public final void open(int kind, boolean a, boolean b, int offers)
	{
		this.kind = kind;
		String[] labels = new String[offers];
		for (int i = 0; i < offers; i++)
		{
			labels[i] = (i + 1) * (kind == 0 ? 1000 : 10) + (kind == 0 ? " vàng" : " huy hiệu");
		}
		selectionData = labels;
		selection = 0;
		state = 1;
		backScreen = BattleScreen.screenId;
		BattleScreen.screenId = -20;
	}

	// A repellent: item 14 lasts 50 steps, item 15 100.
	public final void setEffect(int type, int itemId)
	{
		statusCode = (byte) type;
		effectSteps = (itemId - 13) * 50;
	}

	public final void reset()
	{
		state = 0;
		statusCode = 0;
		battleFlag = 0;
		battleState = -1;
		waitTicks = 0;
		index = 0;
		areaIndex = 0;
		column = 7;
		row = 14;
	}

	// Starts the world in the scene reset() chose.
	public final void setActive(boolean active)
	{
		game.fonts.loadMap(game.locations[index], true);
	}

	// Keeps the scene, the place, gold and badges in the record-10 header.
	public final void prepareSave()
	{
		byte[] p = Fonts.progress;
		p[1] = index;
		p[2] = column;
		p[4] = row;
		for (int i = 0; i < 4; i++)
		{
			p[5 + i] = (byte) (game.gold >> (i << 3));
			p[9 + i] = (byte) (game.badges >> (i << 3));
		}
	}

	// After a load: back to the saved scene and place, with gold and badges as saved.
	final void restoreSave()
	{
		byte[] p = Fonts.progress;
		column = p[2];
		row = p[4];
		game.gold = game.badges = 0;
		for (int i = 0; i < 4; i++)
		{
			game.gold |= (p[5 + i] & 0xFF) << (i << 3);
			game.badges |= (p[9 + i] & 0xFF) << (i << 3);
		}
		enterScene(p[1]);
	}

	// The placeholder map draws no images, so there are none to free.
	public final void releaseImages()
	{
	}
}
