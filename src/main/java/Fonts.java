import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The engine: a 240x320 canvas drawn through a kept offscreen buffer, ticked by its own thread. */
public final class Fonts extends Canvas implements Runnable
{
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static boolean keyRepeat;
	static int volume = 2;
	// record 10: [0] -1 = no save, [3] trainer level
	static byte[] progress;

	MrAn midlet;
	BattleScreen game;
	Image buffer;
	Graphics graphics;
	// 20 loading, 30 in game, 40 points screen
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
			refresh();
			try
			{
				Thread.sleep(frameDelay);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	// Paints the current screen into the buffer and shows it.
	public final synchronized void refresh()
	{
		if (state == 30 || BattleScreen.screenId == 98)
		{
			game.paint(graphics);
		}
		repaint();
		serviceRepaints();
	}

	protected final void paint(Graphics g)
	{
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final void loadMenuImages()
	{
		menuImages = new Image[] {game.loadImage("data/menu")};
	}

	public final void prepareMenu()
	{
		state = 0;
	}

	public final void dimScreen()
	{
	}

	public final void resetInput()
	{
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
		progress = new byte[] {-1, 0, 0, 1};
	}

	public final void commitRecords()
	{
	}
}
