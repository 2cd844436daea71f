/*
 * Drives the in-game menu, screen 97, with key presses on a fresh game from MapTest.newGame. keys
 * sends each code through Phone.press, which waits two ticks after every key, and the other test
 * classes reuse it. The first test opens rows 2 to 4 and backs out of each, steps the volume in
 * the second category, and returns to the map. The second test saves on one scene and tile with
 * set gold and badges, leaves to the title, starts a new game elsewhere, loads, and checks that
 * every saved value comes back.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMenuTest
{
	static BattleScreen game;

	@BeforeClass
	public static void start() throws Exception
	{
		MapTest.newGame();
		game = Phone.game;
	}

	static void keys(int... keys) throws Exception
	{
		for (int key : keys)
		{
			Phone.press(key);
		}
	}

	@Test
	public void eachMenuRowOpensItsScreenAndBackLeadsToTheMap() throws Exception
	{
		MapTest.stand(3, 4, 6);
		// Key -6 opens the menu and -2 moves down one row.
		keys(-6, -2);
		assertEquals(97, BattleScreen.screenId);
		int[] screens = {35, 25, 68};
		for (int row = 2; row <= 4; row++)
		{
			keys(-2, -5);
			// Rows 2, 3 and 4 open screens 35, 25 and 68; after back, subCursor still holds the
			// row just used.
			assertEquals(screens[row - 2], BattleScreen.screenId);
			keys(-7);
			assertEquals(97, BattleScreen.screenId);
			assertEquals(row, game.subCursor);
		}
		int volume = Fonts.volume;
		// Right (-4) switches to category 1, where down and OK step the volume by one modulo 4, so
		// volume 3 wraps to 0.
		keys(-4, -2, -5);
		assertEquals(1, game.categoryIndex);
		assertEquals((volume + 1) % 4, Fonts.volume);
		keys(-7);
		assertEquals(-10, BattleScreen.screenId);
		assertEquals(3, game.battleInfo.index);
		assertEquals(game.locations[3], Phone.engine.currentMap);
		// Six downs and OK land on a row that leaves the map showing.
		keys(-6, -2, -2, -2, -2, -2, -5);
		assertEquals(-10, BattleScreen.screenId);
	}

	@Test
	public void aSaveKeepsSceneTileGoldAndBadgesAndLoadingPutsThePlayerBack() throws Exception
	{
		MapTest.stand(2, 5, 12);
		game.gold = 1234;
		game.badges = 7;
		// save: the row is armed first, back cancels
		keys(-6, -2, -5, -7);
		assertEquals(0, game.confirming);
		// Two OKs arm and confirm the save, and three ticks let it finish before the checks.
		keys(-5, -5);
		Phone.ticks(3);
		assertEquals(97, BattleScreen.screenId);
		assertEquals(0, Fonts.progress[0]);
		// to the title, past the warning
		keys(-4, -2, -2, -2, -5, -5);
		assertEquals(Fonts.TITLE, Phone.engine.state);
		assertEquals(0, game.firstItem);
		MapTest.newGame();
		MapTest.stand(0, 1, 1);
		game.gold = 5;
		// These keys load the save; the loop waits at most 50 ticks for the engine to reach
		// IN_GAME, and one more tick lets the map settle.
		keys(-6, -4, -5, -5);
		for (int i = 0; i < 50 && Phone.engine.state != Fonts.IN_GAME; i++)
		{
			Phone.ticks(1);
		}
		Phone.ticks(1);
		assertEquals(-10, BattleScreen.screenId);
		Hero map = game.battleInfo;
		assertEquals(2, map.index);
		assertEquals(game.locations[2], Phone.engine.currentMap);
		assertEquals(5, map.column);
		assertEquals(12, map.row);
		assertEquals(1234, game.gold);
		assertEquals(7, game.badges);
		assertEquals(1, game.partySize);
	}
}
