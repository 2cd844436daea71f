/*
 * Holds the shared helpers that other test classes use to set up a game, and tests walking on the
 * map. newGame starts the emulator only if it hasn't started yet. Under the engine's lock it
 * reloads the data tables, resets progress, adds one pet and enters the game, then waits two
 * ticks. stand enters a scene and places the hero on a tile with a repellent effect, so no wild
 * battle breaks into a test by chance. The tests cover scene edges, encounters once the repellent
 * ends, the shop and kennel spots, and pausing.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapTest
{
	static BattleScreen game;
	static Hero map;

	@BeforeClass
	public static void start() throws Exception
	{
		newGame();
	}

	// A fresh game with one pet, on the first map: what the title's new game sets up.
	static void newGame() throws Exception
	{
		// game is set only by newGame, so Phone.start runs on the first call alone and later calls
		// reuse the running MIDlet.
		if (game == null)
		{
			Phone.start();
		}
		game = Phone.game;
		map = game.battleInfo;
		// Every direct change to game state is made while holding the engine's monitor, as all the
		// tests here do.
		synchronized (Phone.engine)
		{
			game.loadData();
			game.loadItems();
			game.loadPets(0);
			game.loadPets(1);
			game.loadCollection();
			Phone.engine.resetProgress();
			// Adds one pet of species 4 at level 12.
			game.addPet(4, 12, 1, 0);
			game.messageVisible = 0;
			Phone.engine.state = Fonts.IN_GAME;
			game.startGame();
		}
		Phone.ticks(2);
	}

	// Puts the hero on a tile of a scene, with a repellent so that no wild pet comes.
	static void stand(int scene, int column, int row) throws Exception
	{
		synchronized (Phone.engine)
		{
			map.enterScene(scene);
			map.column = (byte) column;
			map.row = (byte) row;
			map.setEffect(1, 15);
			map.waitTicks = 0;
		}
		Phone.ticks(1);
	}

	@Test
	public void walkingOffASideEntersTheNextSceneAndShowsItsName() throws Exception
	{
		// Column 14 is the right edge, so right (-4) enters scene 1 at column 0, and left (-3)
		// comes back to column 14.
		stand(0, 14, 12);
		Phone.press(-4);
		assertEquals(1, map.index);
		assertEquals(1, map.areaIndex);
		assertEquals(game.locations[1], Phone.engine.currentMap);
		assertEquals(0, map.column);
		assertEquals(-10, BattleScreen.screenId);
		assertTrue(game.bannerTimer > 0);
		Phone.press(-3);
		assertEquals(0, map.index);
		assertEquals(14, map.column);
		// the first scene has no way on to the left, the last none to the right
		stand(0, 0, 12);
		Phone.press(-3);
		assertEquals(0, map.index);
		assertEquals(0, map.column);
		stand(4, 14, 12);
		Phone.press(-4);
		assertEquals(4, map.index);
	}

	@Test
	public void aRepellentKeepsWildPetsAwayUntilItRunsOut() throws Exception
	{
		stand(1, 5, 12);
		synchronized (Phone.engine)
		{
			// Effect value 14 lasts through the next 50 steps with no battle. The following loop
			// then walks right and left for at most 500 steps, until screen -10 gives way to a
			// wild battle.
			map.setEffect(1, 14);
			for (int i = 0; i < 50; i++)
			{
				map.handleKey(i % 2 == 0 ? -4 : -3);
				assertEquals(-10, BattleScreen.screenId);
			}
			assertEquals(0, map.statusCode);
			for (int i = 0; i < 500 && BattleScreen.screenId == -10; i++)
			{
				map.handleKey(i % 2 == 0 ? -4 : -3);
			}
		}
		// a wild battle starts
		assertEquals(-30, BattleScreen.screenId);
		// A wild battle leaves mode -1 and waitTicks at 15, and five ticks let it start before the
		// next test.
		assertEquals(-1, game.mode);
		assertEquals(15, map.waitTicks);
		Phone.ticks(5);
	}

	@Test
	public void theMerchantsTheSellerAndTheKennelKeeperAreOnTheMap() throws Exception
	{
		// {column, row, key} next to each place, and what it opens
		int[][] walks = {{2, 5, -1}, {6, 4, -4}, {12, 3, -2}, {2, 10, -1}, {7, 10, -1}};
		// Row i of opens goes with row i of walks: the screen opened, then for shop screen 18 its
		// category and trade type.
		int[][] opens = {{18, 0, 0}, {18, 1, 0}, {18, 2, 0}, {18, 0, 1}, {65, 0, 0}};
		for (int i = 0; i < walks.length; i++)
		{
			stand(0, walks[i][0], walks[i][1]);
			Phone.press(walks[i][2]);
			assertEquals(opens[i][0], BattleScreen.screenId);
			if (opens[i][0] == 18)
			{
				assertEquals(opens[i][1], game.category);
				assertEquals(opens[i][2], game.tradeType);
			}
			// Back from each place returns to the map with the hero still on the column he walked
			// from.
			Phone.press(-7);
			assertEquals(-10, BattleScreen.screenId);
			assertEquals(walks[i][0], map.column);
		}
		stand(0, 12, 10);
		Phone.press(-1);
		assertEquals(69, BattleScreen.screenId);
	}

	@Test
	public void pauseWorksOverTheMapTheMenuAndABattleAndKey0Resumes() throws Exception
	{
		stand(0, 7, 14);
		// A key of 0 means no key is pressed. The three rounds pause over the map, over the menu
		// that -6 opens, and over a battle started directly on the third round.
		int[] keys = {0, -6, 0};
		int[] screens = {-10, 97, -30};
		for (int i = 0; i < keys.length; i++)
		{
			if (keys[i] != 0)
			{
				Phone.press(keys[i]);
			}
			if (i == 2)
			{
				synchronized (Phone.engine)
				{
					game.setBattleType(4);
					game.loadSpawnData();
				}
			}
			Phone.midlet.pauseApp();
			Phone.ticks(2);
			assertEquals(98, BattleScreen.screenId);
			// While paused (98), -6 is ignored and only 48, the character '0', resumes to the
			// screen underneath.
			Phone.press(-6);
			assertEquals(98, BattleScreen.screenId);
			Phone.press(48);
			assertEquals(screens[i], BattleScreen.screenId);
			if (i == 1)
			{
				// Back closes the menu so the next round starts from the map.
				Phone.press(-7);
			}
		}
	}
}
