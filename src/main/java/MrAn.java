import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* The MIDlet: the phone starts the game here. */
public final class MrAn extends MIDlet
{
	static MrAn instance;
	Fonts engine;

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
			new Thread(engine).start();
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
	}

	// Ends the program.
	public static void release()
	{
		instance.notifyDestroyed();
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
