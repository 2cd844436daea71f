import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* The MIDlet: the phone starts the game here. */
public final class MrAn extends MIDlet
{
	static MrAn instance;
	Fonts engine;
	// the engine's tick loop; not a WorkerThread, so the loading state can see the workers end
	Thread loop;

	public MrAn()
	{
		instance = this;
	}

	protected final void startApp()
	{
		if (engine == null)
		{
			engine = new Fonts(this);
			Display.getDisplay(this).setCurrent(engine);
			loop = new Thread(engine);
			loop.start();
		}
	}

	protected final void pauseApp()
	{
		if (engine != null)
		{
			engine.pause();
		}
	}

	protected final void destroyApp(boolean unconditional)
	{
		engine.stopSound();
		loop.interrupt();
	}

	// Ends the program.
	public static void release()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	// Asks the phone to open the game centre at the application property Game-Centre-URL; a phone
	// that answers true needs the game closed first.
	final void openGameCentre()
	{
		try
		{
			if (platformRequest(getAppProperty("Game-Centre-URL")))
			{
				release();
			}
		}
		catch (ConnectionNotFoundException e)
		{
		}
	}

	public static class WorkerThread extends Thread
	{
		// started workers that have not finished yet
		static int busy;

		public WorkerThread()
		{
		}

		public WorkerThread(Runnable task)
		{
			super(task);
		}

		public synchronized void start()
		{
			busy++;
			super.start();
		}

		public void run()
		{
			try
			{
				super.run();
			}
			finally
			{
				busy--;
			}
		}
	}
}
