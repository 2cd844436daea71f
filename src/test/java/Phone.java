import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* Starts the game's MIDlet headless in the emulator, as the README's start does, and plays keys into it. */
final class Phone
{
	static MrAn midlet;
	static Fonts engine;
	static BattleScreen game;

	static void start() throws Exception
	{
		Headless.main(new String[] {"--quiet", "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "MrAn", "--propertiesjad", "MrAn.jad"});
		midlet = (MrAn) MIDletBridge.getCurrentMIDlet();
		engine = midlet.engine;
		game = engine.game;
		ticks(2);
	}

	// Waits until the engine has run n more ticks.
	static void ticks(int n) throws InterruptedException
	{
		int end = engine.tick + n;
		long deadline = System.currentTimeMillis() + 10000;
		while (engine.tick < end && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(5);
		}
	}

	// What GameInitTask loads for a saved game, and the data tables a game starts with.
	static void load()
	{
		game.loadData();
		game.loadItems();
		game.loadPets(0);
		game.loadPets(1);
		game.loadCollection();
		game.loadProgress();
	}

	static void press(int key) throws InterruptedException
	{
		engine.keyPressed(key);
		engine.keyReleased(key);
		ticks(2);
	}
}
