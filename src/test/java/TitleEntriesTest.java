/*
 * Tests each title entry from a fresh title menu. Before each test, title sets screenId to 0,
 * clears optionLabels and calls showMenu under the engine's lock, then waits one tick. choose
 * presses down until selectedIndex equals the entry and confirms, and type presses each character
 * as its key code. The tests cover new game, load, volume, tips, about, the game centre, sending
 * points with number entry, and points opened from the in-game menu.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class TitleEntriesTest
{
	static Fonts engine;
	static BattleScreen game;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		engine = Phone.engine;
		game = Phone.game;
	}

	// Each test starts on the title, as "back to the main menu" leaves it.
	@Before
	public void title() throws Exception
	{
		synchronized (engine)
		{
			BattleScreen.screenId = 0;
			game.optionLabels = null;
			game.showMenu();
		}
		Phone.ticks(1);
	}

	static void choose(int entry) throws Exception
	{
		while (game.selectedIndex != entry)
		{
			Phone.press(-2);
		}
		Phone.press(-5);
	}

	static void type(String keys) throws Exception
	{
		for (char c : keys.toCharArray())
		{
			Phone.press(c);
		}
	}

	@Test
	public void newGameStartsFreshOnTheFirstMap() throws Exception
	{
		choose(1);
		assertEquals(Fonts.IN_GAME, engine.state);
		assertEquals(-10, BattleScreen.screenId);
		assertEquals(0, engine.currentMap);
		assertEquals(1, game.partySize);
		assertEquals(1, game.party[0].attrs[0]);
		// A new game starts with one species 1 pet, 1000 gold, 10 badges and trainer level 1 in
		// progress[3].
		assertEquals(1, game.captureState[85]);
		assertEquals(1000, game.gold);
		assertEquals(10, game.badges);
		assertEquals(1, Fonts.progress[3]);
	}

	@Test
	public void loadIsShownWithASaveAndPutsThePlayerBackInTheGame() throws Exception
	{
		// A new game saves its start, so back on the title firstItem is 0 and entry 0 (load) is
		// shown.
		choose(1);
		title();
		assertEquals(0, game.firstItem);
		choose(0);
		// Twenty ticks let the load finish and return to the map.
		Phone.ticks(20);
		assertEquals(Fonts.IN_GAME, engine.state);
		assertEquals(-10, BattleScreen.screenId);
		assertEquals(1, game.partySize);
		assertEquals(1, game.party[0].attrs[0]);
	}

	@Test
	public void volumeChangesIsKeptAndSoundsFollowIt() throws Exception
	{
		int before = Fonts.volume;
		choose(2);
		assertEquals((before + 1) % 4, Fonts.volume);
		// Record 11 read back holds the new volume, so the change is kept.
		assertEquals(Fonts.volume, game.accessRecord(11, null, 1)[0]);
		while (Fonts.volume != 0)
		{
			Phone.press(-5);
		}
		// At volume 0 playSound leaves no player, and one more press to volume 1 creates one. It
		// is stopped after the check.
		Fonts.playSound(1, true);
		assertNull(Fonts.player);
		Phone.press(-5);
		Fonts.playSound(1, true);
		assertNotNull(Fonts.player);
		engine.stopSound();
	}

	@Test
	public void tipsArePagedAndBackReturnsToTheTitle() throws Exception
	{
		choose(3);
		// Tips open on tip 1, right moves to tip 2, and back returns to the title with no view.
		assertEquals(Fonts.TIPS, engine.view);
		assertEquals(1, engine.tip);
		Phone.press(-4);
		assertEquals(2, engine.tip);
		Phone.press(-7);
		assertEquals(Fonts.TITLE, engine.state);
		assertEquals(0, engine.view);
	}

	@Test
	public void aboutOpensAndBackReturns() throws Exception
	{
		choose(4);
		assertEquals(Fonts.ABOUT, engine.view);
		Phone.press(-7);
		assertEquals(0, engine.view);
		assertEquals(0, BattleScreen.screenId);
	}

	@Test
	public void gameCentreAsksThePhoneToOpenItsAddress() throws Exception
	{
		final String[] shown = new String[1];
		// The listener keeps the text of the emulator's message, which is where the address to
		// open is shown.
		Message.addListener((level, title, text, e) -> shown[0] = text);
		choose(5);
		// Gives the message 300 ms to arrive before the check.
		Thread.sleep(300);
		assertTrue(shown[0], shown[0].endsWith("http://localhost/qq-game-centre"));
	}

	@Test
	public void pointsUploadSendsTheNumberAndHalfTheBestPointsThenBackReturns() throws Exception
	{
		File outbox = File.createTempFile("outbox", ".txt");
		// The sms.outbox property points the emulator's sent text messages at this temporary file,
		// so the test can read what was sent.
		System.setProperty("sms.outbox", outbox.getPath());
		choose(6);
		assertEquals(Fonts.POINTS, engine.state);
		assertEquals(-127, BattleScreen.screenId);
		// -6 moves on from page -127 to the number entry.
		while (BattleScreen.screenId == -127)
		{
			Phone.press(-6);
		}
		type("12345");
		Phone.press(-6);
		Phone.press(-6);
		// The message holds the typed number and half the best points in integer division, so 501
		// points send 250.
		assertEquals("10660000\t1 0 0 12345 " + game.bestPoints / 2 + "\taccepted\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
		Phone.press(-5);
		assertEquals(-127, BattleScreen.screenId);
		Phone.press(-7);
		assertEquals(Fonts.TITLE, engine.state);
		assertEquals(0, BattleScreen.screenId);
	}

	@Test
	public void theNumberEntryTakesDigitsOnly13AtMostAndDeleteAtTheStartDoesNothing() throws Exception
	{
		choose(6);
		while (BattleScreen.screenId == -127)
		{
			Phone.press(-6);
		}
		game.qqNumber = "";
		// '#' and up add nothing, leaving "12".
		type("12#");
		Phone.press(-1);
		assertEquals("12", game.qqNumber);
		// Fourteen digits in all are cut at 13, giving "1234567890123".
		type("345678901234");
		assertEquals("1234567890123", game.qqNumber);
		// Two lefts put the cursor after index 10, and -8 deletes that '1', giving "123456789023".
		Phone.press(-3);
		Phone.press(-3);
		Phone.press(-8);
		assertEquals("123456789023", game.qqNumber);
		// Thirteen lefts reach the start, where a further -8 changes nothing.
		for (int i = 0; i < 13; i++)
		{
			Phone.press(-3);
		}
		Phone.press(-8);
		assertEquals("123456789023", game.qqNumber);
		// Two backs leave the number entry and the points page.
		Phone.press(-7);
		Phone.press(-7);
	}

	@Test
	public void pointsOpenedFromTheGameMenuGoBackToIt() throws Exception
	{
		choose(1);
		synchronized (engine)
		{
			// startStage(0) opens the in-game menu (97), where OK on the first row opens points.
			game.startStage(0);
		}
		Phone.press(-5);
		assertEquals(Fonts.POINTS, engine.state);
		Phone.press(-7);
		assertEquals(Fonts.IN_GAME, engine.state);
		assertEquals(97, BattleScreen.screenId);
	}
}
