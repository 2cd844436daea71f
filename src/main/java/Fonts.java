import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/* The engine: a 240x320 canvas drawn through a kept offscreen buffer, ticked by its own thread. */
public final class Fonts extends Canvas implements Runnable
{
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// while true a held key is handed on again each tick; handlers clear it
	static boolean keyRepeat;
	static int volume = 2;
	// the 200/400/600 cue BattleScreen.setCueTime leaves after a message
	static int cueTime;
	static Player player;
	// record 10: [0] -1 = no save, [3] trainer level
	static byte[] progress;

	static final int TITLE = 10, LOADING = 20, IN_GAME = 30, POINTS = 40;
	// views over the title state: the tips pages and the about page
	static final int TIPS = 3, ABOUT = 4;
	// ticks a key is held before it repeats
	private static final int REPEAT_DELAY = 6;

	MrAn midlet;
	BattleScreen game;
	Image buffer;
	Graphics graphics;
	int state;
	int frameDelay = 50;
	int currentMap;
	Object nextScreen;
	Image[] menuImages;
	int pausedState, pausedScreenId, resumeState;
	long resumeTime;
	int savedScreenId, savedState, savedView;
	int view;
	// the tip shown on the tips pages, 1..84 (one per species)
	int tip;
	String smsAddress;
	private int pressedKey, heldKey, heldTicks, dimmedTick = -2;
	int tick;

	public Fonts(MrAn midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		buffer = Image.createImage(240, 320);
		graphics = buffer.getGraphics();
		smsAddress = midlet.getAppProperty("SMS-Address");
		game = new BattleScreen(this, graphics, DirectUtils.getDirectGraphics(graphics));
		byte[] settings = game.accessRecord(11, null, 1);
		if (settings[0] != -1)
		{
			volume = settings[0];
		}
		game.showMenu();
	}

	public final void run()
	{
		while (true)
		{
			long start = System.currentTimeMillis();
			tick();
			long rest = frameDelay - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(rest > 0 ? rest : 1);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	// One game tick: the key of this tick goes to the active screen, then the screen is painted once.
	final synchronized void tick()
	{
		tick++;
		int key = pressedKey;
		pressedKey = 0;
		if (key == 0 && heldKey != 0 && keyRepeat && ++heldTicks > REPEAT_DELAY)
		{
			key = heldKey;
		}
		if (key != 0)
		{
			handleKey(key);
		}
		if (state == LOADING && MrAn.WorkerThread.busy == 0 && game.offsetX == -1)
		{
			state = IN_GAME;
			enterWorld();
		}
		if (state == IN_GAME && BattleScreen.screenId != 98)
		{
			game.update();
		}
		refresh();
		if (state == POINTS)
		{
			game.pointsScreen.update();
		}
	}

	private void handleKey(int key)
	{
		if (BattleScreen.screenId == 98 || state == IN_GAME)
		{
			game.handleKey(key);
		}
		else if (state == TITLE)
		{
			handleTitleKey(key);
		}
		else if (state == POINTS)
		{
			handlePointsKey(key);
		}
	}

	private void handleTitleKey(int key)
	{
		if (view != 0)
		{
			if (game.isBackKey(key))
			{
				leave();
			}
			else if (view == TIPS)
			{
				tip = game.cycleIndex(tip, 1, 84, key);
			}
		}
		else if (game.isVerticalKey(key))
		{
			game.selectedIndex = game.cycleIndex(game.selectedIndex, game.firstItem, game.optionLabels.length - 1, key);
		}
		else if (game.isSelectKey(key))
		{
			keyRepeat = false;
			runMenuEntry(game.selectedIndex);
		}
	}

	// After a load the player goes on where the save was made.
	private void enterWorld()
	{
		game.loadData();
		game.battleInfo.restoreSave();
	}

	// The title menu's entries, in the order showMenu lists them.
	private void runMenuEntry(int entry)
	{
		switch (entry)
		{
		case 0:
			game.loadGame();
			break;
		case 1:
			newGame();
			break;
		case 2:
			cycleVolume(0);
			break;
		case 3:
			openTips(1);
			break;
		case 4:
			enter(TITLE, ABOUT);
			break;
		case 5:
			midlet.openGameCentre();
			break;
		case 6:
			enter(POINTS, 8);
			BattleScreen.screenId = -127;
			if (game.pointsScreen == null)
			{
				game.pointsScreen = new PointsExchangeScreen(game, graphics);
			}
			game.pointsScreen.initMessages();
			break;
		case 7:
			BattleScreen.screenId = -125;
			game.paint(graphics);
			break;
		}
	}

	// A fresh game, then the first map; its start is saved as "lưu trò chơi" saves, so a load always finds a game.
	private void newGame()
	{
		game.loadData();
		game.resetData();
		resetProgress();
		game.updateCapacity(true);
		game.gold = 1000;
		game.badges = 10;
		game.addPet(1, 5, -1, 0);
		currentMap = 0;
		state = IN_GAME;
		game.startGame();
		game.saveGame();
	}

	// Shows a view over the title or the game menu; leave() goes back to where it was opened.
	private void enter(int newState, int newView)
	{
		savedScreenId = BattleScreen.screenId;
		savedState = state;
		savedView = view;
		state = newState;
		view = newView;
	}

	private void leave()
	{
		state = savedState;
		view = savedView;
		if (state == IN_GAME)
		{
			game.setDelay(0);
		}
		BattleScreen.screenId = savedScreenId;
	}

	// The points screen: -127 pages through its messages, -126 the QQ-number entry.
	private void handlePointsKey(int key)
	{
		PointsExchangeScreen pointsScreen = game.pointsScreen;
		keyRepeat = false;
		if (BattleScreen.screenId != -127)
		{
			pointsScreen.handleKey(key);
		}
		else if (game.isBackKey(key))
		{
			leave();
		}
		else if (game.isVerticalKey(key))
		{
			pointsScreen.page = game.cycleIndex(pointsScreen.page, 1, pointsScreen.pageCount, key);
		}
		else if (game.isSelectKey(key))
		{
			if (pointsScreen.messageIndex < pointsScreen.messages.length - 1)
			{
				pointsScreen.pages = pointsScreen.splitText(pointsScreen.messages[++pointsScreen.messageIndex], (byte) 11);
				pointsScreen.page = 1;
			}
			else
			{
				BattleScreen.screenId = -126;
			}
		}
	}

	private void drawPoints()
	{
		PointsExchangeScreen pointsScreen = game.pointsScreen;
		if (BattleScreen.screenId == -127)
		{
			game.drawBox(0, 0, 240, 320, 0);
			game.drawCaption("QQTruy v\u1ea5n \u0111i\u1ec3m tr\u00f2 ch\u01a1i", 40, 0);
			game.drawText(pointsScreen.page + "/" + pointsScreen.pageCount, 120, 120, 17, 0);
			pointsScreen.drawPage(graphics, pointsScreen.pages, 0);
			game.drawButtons(true, true);
		}
		else
		{
			pointsScreen.render();
		}
	}

	// Paints the current screen into the buffer and shows it.
	public final synchronized void refresh()
	{
		if (BattleScreen.screenId == 98 || state == IN_GAME)
		{
			game.paint(graphics);
		}
		else if (state == POINTS)
		{
			drawPoints();
		}
		else if (state == TITLE)
		{
			// entry 0, load, is left out while there is no save
			if (game.selectedIndex < game.firstItem)
			{
				game.selectedIndex = game.firstItem;
			}
			drawTitle();
		}
		repaint();
		serviceRepaints();
	}

	private void drawTitle()
	{
		game.clearScreen();
		if (view != 0)
		{
			game.drawBox(10, 70, 220, 150, 0);
			if (view == TIPS)
			{
				game.drawCaption("M\u1eb9o tr\u00f2 ch\u01a1i", 40, 0);
				game.drawWrappedText(game.getTip(tip), 120, 90, 0, 12);
				game.drawText(tip + "/84", 120, 196, 17, 0);
			}
			else
			{
				game.drawCaption("g\u1ea7n   T\u1ea1i", 40, 0);
				game.drawText(midlet.getAppProperty("MIDlet-Name"), 120, 110, 17, 0);
				game.drawText(midlet.getAppProperty("MIDlet-Version"), 120, 140, 17, 0);
			}
			game.drawButtons(false, true);
			return;
		}
		game.drawImage(menuImages[0], 0, 0, 0);
		String[] labels = game.optionLabels;
		game.drawBox(30, 108, 180, 24 + (labels.length - game.firstItem) * 22, 1);
		for (int i = game.firstItem; i < labels.length; i++)
		{
			int y = 120 + (i - game.firstItem) * 22;
			if (i == game.selectedIndex)
			{
				game.drawCell(40, y - 2, 160, 20, 1);
			}
			game.drawText(labels[i], 120, y, 17, i == game.selectedIndex ? 1 : 3, 0);
			if (i == 2)
			{
				game.drawVolumeSteps(150, y, volume, i == game.selectedIndex);
			}
		}
		game.drawButtons(true, false);
	}

	protected final void paint(Graphics g)
	{
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int key)
	{
		pressedKey = heldKey = key;
		heldTicks = 0;
		keyRepeat = true;
	}

	protected final void keyReleased(int key)
	{
		heldKey = 0;
		keyRepeat = false;
	}

	protected final void hideNotify()
	{
		pause();
	}

	// Screen 98 works over every state; key 0 on it restores what is kept here.
	final void pause()
	{
		if (BattleScreen.screenId != 98)
		{
			pausedState = state;
			pausedScreenId = resumeState = BattleScreen.screenId;
			stopSound();
			BattleScreen.screenId = 98;
		}
	}

	public final void loadMenuImages()
	{
		menuImages = new Image[] {game.loadImage("data/menu")};
	}

	public final void prepareMenu()
	{
		state = TITLE;
		BattleScreen.screenId = 0;
	}

	// Darkens the frame behind a dialog once, when the dialog starts being shown.
	public final void dimScreen()
	{
		if (dimmedTick < tick - 1)
		{
			// every other line goes black: the emulator draws alpha pixels into an image opaque
			graphics.setColor(0);
			for (int y = 0; y < 320; y += 2)
			{
				graphics.drawLine(0, y, 239, y);
			}
		}
		dimmedTick = tick;
	}

	public final void resetInput()
	{
		pressedKey = heldKey = 0;
		keyRepeat = false;
	}

	public final void loadMap(int sceneId, boolean keep)
	{
		if (sceneId >= 0)
		{
			currentMap = sceneId;
		}
		game.loadMap(currentMap, keep);
	}

	public final void stopSound()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	// Plays sound/<id>.mid at the volume setting; volume 0 plays nothing.
	public static void playSound(int id, boolean loop)
	{
		MrAn.instance.engine.stopSound();
		if (volume > 0)
		{
			try
			{
				player = Manager.createPlayer(Fonts.class.getResourceAsStream("/sound/" + id + ".mid"), "audio/midi");
				player.setLoopCount(loop ? -1 : 1);
				((VolumeControl) player.getControl("VolumeControl")).setLevel(volume * 33);
				player.start();
			}
			catch (Exception e)
			{
			}
		}
	}

	// The volume setting, 0 (off) to 3: kept at once, and a playing sound follows it.
	public final void cycleVolume(int which)
	{
		volume = (volume + 1) % 4;
		if (volume == 0)
		{
			stopSound();
		}
		else if (player != null)
		{
			((VolumeControl) player.getControl("VolumeControl")).setLevel(volume * 33);
		}
		saveSettings();
	}

	// Opens the tips pages at tip `which`, from the title or the game menu.
	public final void openTips(int which)
	{
		enter(TITLE, TIPS);
		tip = which;
	}

	public final boolean isPlayBusy()
	{
		return false;
	}

	public final void resetProgress()
	{
		progress = new byte[Hero.HEADER_LENGTH];
		progress[0] = -1;
		progress[3] = 1;
	}

	// The engine's settings (the volume) live in record 11.
	public final void saveSettings()
	{
		game.accessRecord(11, new byte[] {(byte) volume}, 2);
	}
}
