/*
 * Tests the panel of the trainers' house keeper and the level-up pages. Before each test, onTheMap
 * reloads the records, enters scene 0 under the engine's lock and waits out any message. open
 * calls hudPanel.open and waits two ticks. choose presses down row times from the top and
 * confirms, and press waits out any message before each key. addPets adds consecutive species at
 * one level, and the tests heal the party, raise the trainer level, finish quests and step through
 * the level-up pages.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* The panel of the keeper of the trainers' house (screens 69, 71, 72, 73) and the level-up pages -21. */
public class PanelTest
{
	static BattleScreen game;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		game = Phone.game;
	}

	// A fresh game on map 0 (nothing is saved, so the loads give empty records).
	@Before
	public void onTheMap() throws Exception
	{
		synchronized (Phone.engine)
		{
			Phone.load();
			// Scene 0 is entered with the flag set to true, and the engine is then put in game so
			// that key presses reach the map.
			game.changeScene(0, true);
			Phone.engine.state = Fonts.IN_GAME;
		}
		waitForMessage();
	}

	static void open() throws Exception
	{
		synchronized (Phone.engine)
		{
			game.hudPanel.open();
		}
		Phone.ticks(2);
	}

	static void addPets(int first, int count, int level) throws Exception
	{
		synchronized (Phone.engine)
		{
			for (int i = first; i < first + count; i++)
			{
				game.addPet(i, level, 1, 0);
			}
		}
	}

	// Keys are held back while a message shows.
	static void waitForMessage() throws Exception
	{
		// Stops after 200 ticks, so a message that never clears ends in a failed assertion rather
		// than a hung test.
		for (int i = 0; i < 200 && game.messageVisible != 0; i++)
		{
			Phone.ticks(1);
		}
	}

	static void press(int key) throws Exception
	{
		waitForMessage();
		Phone.press(key);
	}

	// Menu row 0, 1 or 2 from the top of the menu.
	static void choose(int row) throws Exception
	{
		for (int i = 0; i < row; i++)
		{
			press(-2);
		}
		press(-5);
	}

	@Test
	public void theFourScreensOpenAndLeadBackToTheMap() throws Exception
	{
		open();
		assertEquals(69, BattleScreen.screenId);
		// 69 leads to 71 on row 1, back returns, the second choose(1) opens 72, and OK goes on to
		// 73. Two backs return to 69 and one more to the map.
		choose(1);
		assertEquals(71, BattleScreen.screenId);
		press(-7);
		assertEquals(69, BattleScreen.screenId);
		choose(1);
		assertEquals(72, BattleScreen.screenId);
		press(-5);
		assertEquals(73, BattleScreen.screenId);
		press(-7);
		press(-7);
		assertEquals(69, BattleScreen.screenId);
		press(-7);
		assertEquals(-10, BattleScreen.screenId);
	}

	@Test
	public void healingRestoresEveryPet() throws Exception
	{
		addPets(1, 3, 5);
		for (int i = 0; i < 3; i++)
		{
			// Each pet is left with points[0] at 1, points[1] at 0 and status 2. Healing must
			// raise points[0] and points[1] to their maxima in points[2] and points[3], and set
			// status to 7.
			game.party[i].points[0] = 1;
			game.party[i].points[1] = 0;
			game.party[i].status = 2;
		}
		open();
		choose(0);
		for (int i = 0; i < 3; i++)
		{
			assertEquals(game.party[i].points[2], game.party[i].points[0]);
			assertEquals(game.party[i].points[3], game.party[i].points[1]);
			assertEquals(7, game.party[i].status);
		}
	}

	@Test
	public void theTrainerLevelRisesOnlyWithEnoughSpeciesAndThenHoldsMore() throws Exception
	{
		// Species 1 to 4 leave trainer level progress[3] at 1 with capacity 3. Adding species 5
		// lifts it to level 2, with capacity 4 and box capacity 20. After a sixth pet the party
		// still holds 4.
		addPets(1, 3, 5);
		addPets(4, 1, 5);
		open();
		choose(1);
		press(-5);
		assertEquals(1, Fonts.progress[3]);
		assertEquals(3, game.partyCapacity);
		addPets(5, 1, 5);
		press(-5);
		assertEquals(2, Fonts.progress[3]);
		assertEquals(4, game.partyCapacity);
		assertEquals(20, game.boxCapacity);
		addPets(6, 1, 5);
		assertEquals(4, game.partySize);
	}

	@Test
	public void aQuestIsRefusedWithoutThePetAndRewardedWithIt() throws Exception
	{
		// The quest is refused while the only pet is at level 2 (attrs[2]) and accepted at level
		// 3, adding a pet of species 10.
		addPets(1, 1, 2);
		open();
		choose(2);
		press(-5);
		press(-5);
		assertEquals(1, game.partySize);
		game.party[0].attrs[2] = 3;
		press(-5);
		assertEquals(2, game.partySize);
		assertEquals(10, game.party[1].attrs[0]);
		// With a species 18 pet in the party, the next quest gives one item 34, as
		// findItemIndex(-2, 34, true) returns the count held.
		addPets(18, 1, 5);
		press(-7);
		press(-2);
		press(-5);
		press(-5);
		assertEquals(1, game.findItemIndex(-2, 34, true));
	}

	@Test
	public void thePartyLevelUpShowsAPagePerPetBelow70() throws Exception
	{
		addPets(35, 1, 8);
		addPets(1, 2, 5);
		// A pet at level 70 is skipped, so only the two lower pets rise one level (8 to 9, 5 to 6)
		// and get a page.
		game.party[2].attrs[2] = 70;
		open();
		choose(2);
		press(-1);
		press(-5);
		press(-5);
		assertEquals(-21, BattleScreen.screenId);
		assertEquals(9, game.party[0].attrs[2]);
		assertEquals(6, game.party[1].attrs[2]);
		assertEquals(70, game.party[2].attrs[2]);
		int pages = 0;
		while (BattleScreen.screenId == -21 && pages < 5)
		{
			assertEquals(1, game.mode2);
			// the page lists this pet's own gains
			BattleUnit pet = game.party[pages];
			byte[] base = game.baseStats[pet.attrs[0]];
			// Energy gain is base[8] times the new level over 10 minus the same at the old level,
			// in integer division. For example, a base of 25 at level 9 gives 22 - 20 = 2.
			assertEquals("năng lượng:+" + (base[8] * pet.attrs[2] / 10 - base[8] * (pet.attrs[2] - 1) / 10), game.menuTexts[1].toString());
			assertEquals("lớp:+1", game.menuTexts[2].toString());
			pages++;
			press(-5);
		}
		assertEquals(2, pages);
		// -11 turns into the map on the next tick
		Phone.ticks(2);
		assertEquals(-10, BattleScreen.screenId);
	}
}
