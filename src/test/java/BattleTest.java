/*
 * Plays whole battles through key presses on the game started by Phone. The helpers build a party
 * at level 12 under the engine's lock, start a wild battle on map 0, then release the lock and
 * step ticks until the command menu shows; private fields of BattleScreen are read by reflection
 * and the game's Random is reseeded where a test needs a certain roll. Each test then changes
 * points or attrs of the two units and checks where the keys lead.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest
{
	static BattleScreen game;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		game = Phone.game;
	}

	// A fresh party of the given species (level 12), then a wild battle on map 0 up to the command menu.
	static BattleUnit[] battle(int... species) throws Exception
	{
		synchronized (Phone.engine)
		{
			// IN_GAME makes each tick call game.update(), which moves the battle on once the lock
			// is released.
			Phone.engine.state = Fonts.IN_GAME;
			Phone.load();
			for (int id : species)
			{
				game.addPet(id, 12, 1, 0);
			}
		}
		return fight();
	}

	// A wild battle on map 0 with the party as it is, up to the command menu.
	static BattleUnit[] fight() throws Exception
	{
		synchronized (Phone.engine)
		{
			game.changeScene(0, true);
			game.category = 0;
			game.setBattleType(4);
			game.loadSpawnData();
		}
		until(() -> menu());
		return new BattleUnit[] {enemy(), game.party[0]};
	}

	static Object get(String name) throws Exception
	{
		Field field = BattleScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game);
	}

	static BattleUnit enemy() throws Exception
	{
		return ((BattleUnit[]) get("enemyUnits"))[0];
	}

	static boolean menu()
	{
		try
		{
			// The command menu is screen -31 with actionState 2; a failed reflective read counts
			// as not there yet.
			return BattleScreen.screenId == -31 && (Byte) get("actionState") == 2;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	static void until(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Phone.ticks(1);
		}
		assertTrue(done.getAsBoolean());
	}

	// Presses the keys once no message holds them back.
	static void keys(int... codes) throws Exception
	{
		for (int code : codes)
		{
			until(() -> game.messageVisible == 0);
			Phone.press(code);
		}
	}

	@Test
	public void aWildBattleOpensWithTheEnemySeenAndASkillRoundCountsStatusesDown() throws Exception
	{
		BattleUnit[] units = battle(4);
		assertEquals(1, game.captureState[units[0].attrs[0]]);
		assertEquals("C\u1ed1 l\u00ean", game.optionLabels[0]);
		// neither side misses (passive 35)
		units[0].attrs[16] = units[1].attrs[16] = 35;
		units[1].status = 1;
		units[1].statusTurns = 2;
		keys(-5, -5);
		until(() -> menu());
		assertTrue(units[0].points[0] < units[0].points[2]);
		assertTrue(units[1].points[0] < units[1].points[2]);
		assertEquals(1, units[1].statusTurns);
	}

	@Test
	public void winningGivesExperienceALevelUpPageAndReturnsToTheMap() throws Exception
	{
		BattleUnit[] units = battle(4);
		units[0].points[0] = 1;
		units[1].attrs[16] = 35;
		// points[4] at 249 lets the experience of this win lift the pet's attrs[2] from 12 to 13,
		// which brings up screen -15 before the map.
		units[1].points[4] = 249;
		keys(-5, -5);
		until(() -> BattleScreen.screenId == -15);
		assertEquals(13, units[1].attrs[2]);
		keys(-5);
		until(() -> BattleScreen.screenId == -10);
		assertEquals(13, game.party[0].attrs[2]);
	}

	@Test
	public void aWonBattleCanGiveATreasureChest() throws Exception
	{
		BattleUnit[] units = battle(4);
		units[0].points[0] = 1;
		units[1].attrs[16] = 35;
		keys(-5, -5);
		until(() -> units[0].points[0] < 1);
		synchronized (Phone.engine)
		{
			// the chest's roll is the next
			rollZero();
		}
		until(() -> BattleScreen.screenId == -10);
		assertEquals(1, game.findItemIndex(-2, 16, true));
	}

	// Seeds the game's Random so that its next roll of 100 is 0.
	static void rollZero() throws Exception
	{
		Field field = BaseScreen.class.getDeclaredField("RANDOM");
		field.setAccessible(true);
		long seed = 0;
		// Seeds 0, 1, 2, and so on are tried until a fresh Random's first nextInt(100) is 0;
		// setSeed with that seed makes the game's Random repeat the same sequence, so its next
		// roll of 100 is 0.
		while (new Random(seed).nextInt(100) != 0)
		{
			seed++;
		}
		((Random) field.get(null)).setSeed(seed);
	}

	@Test
	public void aRareSpawnIsTheMapsEntryAtIndexSix() throws Exception
	{
		synchronized (Phone.engine)
		{
			Phone.engine.state = Fonts.IN_GAME;
			Phone.load();
			game.addPet(4, 12, 1, 0);
			game.changeScene(0, true);
			game.category = 0;
			// Seven map bytes whose last, at index 6, is species 7; the zero roll picks it, so the
			// enemy's attrs[0] must be 7.
			game.mapData = new byte[] {0, 1, 2, 1, 18, 35, 7};
			game.setBattleType(4);
			// the first roll (of 10%) takes the map's rare entry
			rollZero();
			game.loadSpawnData();
		}
		until(() -> menu());
		assertEquals(7, enemy().attrs[0]);
	}

	@Test
	public void escapingAWildBattleReturnsToTheMap() throws Exception
	{
		battle(4)[1].attrs[16] = 41;
		keys(-3, -5);
		until(() -> BattleScreen.screenId == -10);
	}

	@Test
	public void anItemOnTheChosenPetCostsTheTurn() throws Exception
	{
		BattleUnit[] units = battle(4, 7);
		game.addItemCount(0, 1);
		units[0].attrs[16] = 35;
		BattleUnit second = game.party[1];
		// The second pet loses 40 so the item's healing shows: it ends at points[2], the one item
		// 0 is used, and the enemy, still at full points, took no attack that turn.
		second.points[0] -= 40;
		keys(-4, -5, -5, -5, -2, -5);
		until(() -> menu());
		assertEquals(second.points[2], second.points[0]);
		assertEquals(0, game.findItemIndex(-2, 0, true));
		assertEquals(units[0].points[2], units[0].points[0]);
		assertTrue(units[1].points[0] < units[1].points[2]);
	}

	@Test
	public void switchingPetsCostsTheTurnAndAFaintedLeadMustBeReplaced() throws Exception
	{
		BattleUnit[] units = battle(4, 7);
		keys(-4, -4, -5, -2, -5, -5);
		until(() -> menu());
		assertEquals(7, game.party[0].attrs[0]);
		// A switch leaves mode at -1; on screen 35 after the lead faints, key -7 changes nothing,
		// so the other pet, species 4, must be chosen.
		assertEquals(-1, game.mode);
		assertEquals(units[0].points[2], units[0].points[0]);
		units[0].attrs[16] = 35;
		units[0].attrs[3] = 100;
		game.party[0].points[0] = 1;
		keys(-5, -5);
		until(() -> BattleScreen.screenId == 35);
		keys(-7);
		assertEquals(35, BattleScreen.screenId);
		keys(-2, -5, -5);
		until(() -> menu());
		assertEquals(4, game.party[0].attrs[0]);
	}

	@Test
	public void theBattleShopSellsDearerAndCostsNoTurn() throws Exception
	{
		battle(4);
		keys(-3, -3, -5);
		assertEquals(18, BattleScreen.screenId);
		keys(-5);
		// 36 is the price asked inside a battle; two presses of -7 return to the command menu with
		// category 3.
		assertEquals(36, game.unitPrice);
		keys(-7, -7);
		assertTrue(menu());
		assertEquals(3, game.category);
	}

	@Test
	public void aBallCatchesTheEnemyIntoThePartyAndTheBook() throws Exception
	{
		BattleUnit[] units = battle(4);
		game.addItemCount(11, 1);
		units[0].points[0] = 1;
		keys(-4, -5, -5, -5);
		until(() -> BattleScreen.screenId == -10);
		// The enemy at 1 point is caught by ball 11: the party grows to two, its species goes from
		// 1 to 2 in captureState and the ball is used up.
		assertEquals(2, game.partySize);
		assertEquals(units[0].attrs[0], game.party[1].attrs[0]);
		assertEquals(2, game.captureState[units[0].attrs[0]]);
		assertEquals(0, game.findItemIndex(-2, 11, true));
	}
}
