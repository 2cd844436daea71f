/*
 * Checks, on the game started once by Phone, that a pet comes back from its save record, that the
 * bag caps a stack at 99, and that the data files answer each species, item and map the game asks
 * for. Each test holds the engine's lock, so the synchronized tick cannot run between its steps.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleScreenTest
{
	static BattleScreen game;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		game = Phone.game;
		synchronized (Phone.engine)
		{
			Phone.load();
		}
	}

	@Test
	public void aSavedPetIsReadBackFromItsRecord() throws Exception
	{
		synchronized (Phone.engine)
		{
			assertEquals(1, game.addPet(4, 12, 1, 0));
			BattleUnit pet = game.party[0];
			// points[0] is changed before the save, so equal points after loadPets(1) show they
			// came from the record.
			pet.points[0] = 300;
			game.saveGame();
			game.loadPets(1);
			assertEquals(1, game.partySize);
			assertNotSame(pet, game.party[0]);
			assertArrayEquals(pet.attrs, game.party[0].attrs);
			assertArrayEquals(pet.points, game.party[0].points);
			assertEquals(2, game.captureState[4]);
		}
	}

	@Test
	public void theBagStacksItemsUpTo99AndDropsAnEmptyStack()
	{
		synchronized (Phone.engine)
		{
			assertEquals(1, game.addItemCount(1, 3));
			assertEquals(1, game.addItemCount(20, 1));
			assertEquals(3, game.findItemIndex(-2, 1, true));
			assertEquals(0, game.findItemIndex(-2, 20, false));
			// 3 + 97 would make 100: the stack stops at 99 and addItemCount answers -1, as it does
			// again for the add of 40.
			assertEquals(-1, game.addItemCount(1, 97));
			assertEquals(99, game.findItemIndex(-2, 1, true));
			assertEquals(-1, game.addItemCount(1, 40));
			assertEquals(99, game.findItemIndex(-2, 1, true));
			// Removing more than the stack holds leaves it at 99; removing exactly 99 drops the
			// stack, so the lookup with false answers -1.
			game.removeItem(1, 100);
			assertEquals(99, game.findItemIndex(-2, 1, true));
			game.removeItem(1, 99);
			assertEquals(-1, game.findItemIndex(-2, 1, false));
			assertEquals(0, game.findItemIndex(-2, 1, true));
		}
	}

	@Test
	public void theDataFilesHoldEverySpeciesItemAndMapTheGameReads()
	{
		synchronized (Phone.engine)
		{
			for (int species = 1; species <= 84; species++)
			{
				assertTrue(game.getPetName(species).length() > 0);
				assertTrue(game.getTip(species).length() > 0);
			}
			for (int item = 0; item <= 55; item++)
			{
				assertTrue(game.getItemName(item).length() > 0);
			}
			for (int i = 0; i < game.locations.length; i++)
			{
				game.loadMap(game.locations[i], true);
				assertTrue(game.mapData.length >= 4);
				assertTrue(game.getAreaName(i).length() > 0);
			}
			game.openShop(2, 0);
			assertEquals(18, BattleScreen.screenId);
		}
	}
}
