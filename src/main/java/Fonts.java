import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The engine: a 240x320 canvas drawn through a kept offscreen buffer, ticked by its own thread. */
public final class Fonts extends Canvas implements Runnable
{
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// while true a held key is handed on again each tick; handlers clear it
	static boolean keyRepeat;
	static int volume = 2;
	// record 10: [0] -1 = no save, [3] trainer level
	static byte[] progress;

	static final int TITLE = 10, LOADING = 20, IN_GAME = 30, POINTS = 40;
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
	int pausedScreenId, pausedState, resumeState;
	long resumeTime;
	int savedState, savedScreenId, savedView;
	int view;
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
	}

	private void handleTitleKey(int key)
	{
		if (game.isNextKey(key))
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
		case 2:
			toggleSetting(0);
			break;
		case 7:
			BattleScreen.screenId = -125;
			game.paint(graphics);
			break;
		}
	}

	// Paints the current screen into the buffer and shows it.
	public final synchronized void refresh()
	{
		if (BattleScreen.screenId == 98 || state == IN_GAME)
		{
			game.paint(graphics);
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
				game.drawToggle(150, y, volume, i == game.selectedIndex);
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
			pausedScreenId = state;
			pausedState = resumeState = BattleScreen.screenId;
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
			int[] shade = new int[240];
			for (int i = 0; i < shade.length; i++)
			{
				shade[i] = 0x99000000;
			}
			for (int y = 0; y < 320; y++)
			{
				graphics.drawRGB(shade, 0, 240, 0, y, 240, 1, true);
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
	}

	public static void playSound(int id, boolean loop)
	{
	}

	public final void toggleSetting(int which)
	{
		volume = (volume + 1) % 4;
	}

	public final void adjustSetting(int which)
	{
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

	public final void commitRecords()
	{
	}
}
