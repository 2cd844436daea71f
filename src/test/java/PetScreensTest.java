/*
 * Tests the pet list, bag, shop, kennel keeper and monster book from the in-game menu. Before each
 * test, newGame reloads the records and builds a three-pet party with 1000 gold. It zeroes
 * savedIndexes and savedScrolls and opens the menu with startStage(0), all under the engine's
 * lock. keys clears messageVisible before each press so that messages never hold input back.
 * choose presses down until the cursor's menu text equals the entry. have returns an item's count
 * through findItemIndex(-2, item, true), and give adds items under the lock.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The pet list (35), the bag (25), the shop (18), the kennel keeper (65) and the monster book (68/67).
public class PetScreensTest
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, BACK = -7;
	static BattleScreen g;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		g = Phone.game;
	}

	// A new game's party: Thú 1 (level 16), Thú 2 (level 26) and a fainted Thú 20, an empty bag.
	@Before
	public void newGame()
	{
		synchronized (Phone.engine)
		{
			Phone.load();
			g.addPet(1, 16, 1, 0);
			g.addPet(2, 26, 2, 0);
			g.addPet(20, 5, 3, 0);
			// points[0] of 0 makes the third pet the fainted one that the lead and item checks
			// expect.
			g.party[2].points[0] = 0;
			g.gold = 1000;
			g.savedIndexes = new byte[3];
			g.savedScrolls = new byte[3];
			g.battleInfo.reset();
			Phone.engine.state = Fonts.IN_GAME;
			g.startStage(0);
		}
	}

	// Presses keys as the player does; a message shown is read off first, as the player waits it out.
	static void keys(int... keys) throws Exception
	{
		for (int key : keys)
		{
			synchronized (Phone.engine)
			{
				g.messageVisible = 0;
			}
			Phone.press(key);
		}
	}

	static String message()
	{
		return g.messageLines[0].toString();
	}

	// Moves the open menu's cursor onto the entry and selects it.
	static void choose(String entry) throws Exception
	{
		while (!g.menuItems[g.cursor].toString().equals(entry))
		{
			keys(DOWN);
		}
		keys(OK);
	}

	static int have(int item)
	{
		return g.findItemIndex(-2, item, true);
	}

	static void give(int item, int count)
	{
		synchronized (Phone.engine)
		{
			g.addItemCount(item, count);
		}
	}

	@Test
	public void petListLeadSkillsAndRelease() throws Exception
	{
		// Down twice and OK open the pet list (35), and down and OK pick the second pet.
		keys(DOWN, DOWN, OK, DOWN, OK);
		assertEquals(35, BattleScreen.screenId);
		choose("Kỹ năng");
		assertEquals(1, g.detailPage);
		keys(BACK, OK);
		choose("ra trận");
		// Making the second pet lead swaps it with the first, so slots 0 and 1 now hold species 2
		// and 1.
		assertEquals(2, g.party[0].attrs[0]);
		assertEquals(1, g.party[1].attrs[0]);
		keys(DOWN, OK);
		choose("ra trận");
		// The fainted third pet is refused as lead and stays in slot 2.
		assertTrue(message().startsWith("Thú cưng hiện tại không thể"));
		assertEquals(20, g.party[2].attrs[0]);
		keys(UP, UP, OK);
		choose("phóng thích");
		// Release asks first: the party stays at 3 until the next OK, and releasing again with 2
		// pets is refused.
		assertEquals(3, g.partySize);
		keys(OK);
		assertEquals(2, g.partySize);
		keys(OK);
		choose("phóng thích");
		assertTrue(message().startsWith("Bạn phải mang theo"));
		assertEquals(2, g.partySize);
	}

	@Test
	public void evolutionNeedsLevelAndMaterialsAndTakesTheBranchWithItem34() throws Exception
	{
		give(18, 3);
		give(25, 2);
		keys(DOWN, DOWN, OK, OK);
		choose("sự phát triển");
		// The level-16 pet evolves into species 2 and uses two of item 18, leaving 1 of the 3
		// given.
		keys(OK);
		assertEquals(2, g.party[0].attrs[0]);
		assertEquals(1, have(18));
		// Waits at most 200 ticks for the evolution to finish, shown by mode2 reaching -1.
		for (int i = 0; i < 200 && g.mode2 != -1; i++)
		{
			Phone.ticks(1);
		}
		assertEquals("phát triển thành  Thú 2", message());
		keys(BACK, OK);
		choose("sự phát triển");
		keys(OK);
		// The same pet, now species 2, is refused with a message naming 25.
		assertTrue(message().contains("25"));
		assertEquals(2, g.party[0].attrs[0]);
		keys(BACK, DOWN, OK);
		choose("sự phát triển");
		keys(OK);
		assertEquals("Không đủ nguyên liệu để phát triển!", message());
		give(18, 2);
		give(34, 1);
		// With 2 more of item 18 and one item 34, the second pet takes the species 16 branch, and
		// its attrs[7] becomes 3. Every item 18, 25 and 34 is used up: 1 + 2 of item 18, both of
		// item 25 and the 34.
		keys(OK);
		assertEquals(16, g.party[1].attrs[0]);
		assertEquals(3, g.party[1].attrs[7]);
		assertEquals(0, have(18) + have(25) + have(34));
	}

	@Test
	public void kennelKeeperDepositsWithdrawsAndSells() throws Exception
	{
		synchronized (Phone.engine)
		{
			g.addPet(5, 10, 4, 0);
			// A box capacity of 1 makes the later deposit fail with the full-box message until the
			// test raises it to 10.
			g.boxCapacity = 1;
			g.openStore(0);
		}
		keys(DOWN, OK, OK);
		choose("đưa ra");
		assertTrue(message().startsWith("Số lượng vật nuôi"));
		keys(BACK, BACK, UP, OK, DOWN, OK);
		choose("cửa hàng");
		assertEquals("Không gian dành cho thú cưng đã đầy", message());
		g.boxCapacity = 10;
		keys(OK);
		assertEquals(2, g.partySize);
		keys(UP, OK);
		choose("cửa hàng");
		assertTrue(message().startsWith("Bạn phải mang theo"));
		keys(BACK, DOWN, OK);
		choose("Bán thú cưng");
		// Selling offers 175 gold and asks first; the OK then adds it, so 1000 + 175 = 1175.
		assertEquals("Nhận tiền:175, có bán không?", g.hintText);
		keys(OK);
		assertEquals(1175, g.gold);
		assertEquals(1, g.partySize);
		keys(BACK, DOWN, OK);
		// After the sale the box list holds 2 pets, and withdrawing one brings the party back to
		// 2.
		assertEquals(2, g.listCount);
		keys(OK);
		choose("đưa ra");
		assertEquals(2, g.partySize);
	}

	@Test
	public void bagItemsGoToTheChosenPet() throws Exception
	{
		give(3, 2);
		give(15, 1);
		give(14, 1);
		g.party[1].points[1] = 5;
		keys(DOWN, DOWN, DOWN, OK, OK, OK, DOWN, OK);
		assertEquals(25, BattleScreen.screenId);
		// Item 3 on the second pet raises points[1] by half its maximum in points[3]. From 5 with
		// a maximum of 40, for example, it goes to 5 + 20 = 25, using one of the two items.
		assertEquals(5 + g.party[1].points[3] / 2, g.party[1].points[1]);
		assertEquals(1, have(3));
		keys(OK, OK, DOWN, DOWN, OK);
		// The fainted pet is refused the item and the count stays at 1.
		assertTrue(message().endsWith("Đã chết và không sử dụng được!"));
		assertEquals(1, have(3));
		keys(BACK, DOWN, DOWN, OK, OK);
		assertEquals(0, have(14));
		keys(OK, OK);
		// Item 15 only shows its effect message here and stays in the bag, while item 14 is used
		// up.
		assertEquals("Có hiệu ứng né tránh quái vật", message());
		assertEquals(1, have(15));
	}

	@Test
	public void aChestNeedsAKeyAndUsesBothUp() throws Exception
	{
		give(16, 1);
		give(17, 2);
		// Opening the chest (16) uses one key (17); trying again with no chest left keeps the
		// remaining key.
		keys(DOWN, DOWN, DOWN, OK, RIGHT, OK, OK);
		assertTrue(message().startsWith("lấy:") || message().startsWith("Rương kho báu này trống"));
		assertEquals(0, have(16));
		assertEquals(1, have(17));
		keys(OK, OK);
		assertTrue(message().startsWith("KhôngRương kho báu"));
		assertEquals(1, have(17));
	}

	@Test
	public void skillBooksNeedTheTrainerLevelAndAFreeOrReplaceableSlot() throws Exception
	{
		give(35, 2);
		give(40, 1);
		give(38, 1);
		keys(DOWN, DOWN, DOWN, OK, LEFT, DOWN, OK, OK, OK);
		// Book 40 is refused while the trainer level is too low, and the book is kept.
		assertTrue(message().startsWith("cần một huấn luyện viên2"));
		assertEquals(1, have(40));
		keys(BACK, UP, OK, OK, OK);
		// Book 35 writes skill 26 into attrs[16] and is used up, and a second one is refused
		// because that skill is already known.
		assertEquals(26, g.party[0].attrs[16]);
		assertEquals(1, have(35));
		keys(OK, OK, OK);
		assertTrue(message().endsWith("đã có kỹ năng này"));
		// With attrs[17] set to 30, book 38 opens detailPage 1 to pick a slot to replace. OK there
		// writes 29 into it and uses the book.
		g.party[0].attrs[17] = 30;
		keys(BACK, DOWN, DOWN, OK, OK, OK);
		assertEquals(1, g.detailPage);
		keys(OK);
		assertEquals(29, g.party[0].attrs[17]);
		assertEquals(0, have(38));
	}

	@Test
	public void shopBuysWithConfirmationUpTo99AndSellsAtAFifth() throws Exception
	{
		give(0, 9);
		synchronized (Phone.engine)
		{
			g.openShop(0, 0);
		}
		// Right twice raises the amount from 1 to 3, and the first OK only asks, so gold stays
		// 1000. The next OK buys 3 at 30 each: 1000 - 90 = 910, with 9 + 3 = 12 held.
		keys(OK, RIGHT, RIGHT, OK);
		assertEquals(1000, g.gold);
		keys(OK);
		assertEquals(910, g.gold);
		assertEquals(12, have(0));
		keys(OK, LEFT, OK, OK);
		// Left from the smallest amount picks a larger one that would pass the 99 limit, so the
		// purchase is refused.
		assertEquals("Số lượng đã đạt đến giới hạn", message());
		keys(DOWN, DOWN, OK, LEFT, LEFT, LEFT, OK, OK);
		// A dearer item the player can't afford is refused, and gold stays 910.
		assertEquals("Thiếu tiền!", message());
		assertEquals(910, g.gold);
		keys(BACK);
		synchronized (Phone.engine)
		{
			g.openShop(0, 1);
		}
		keys(OK, LEFT, OK, OK);
		// Selling pays a fifth of the 30 price, 6 each, so all 12 bring 72 gold.
		assertEquals(910 + 12 * 6, g.gold);
		assertEquals(0, have(0));
	}

	@Test
	public void theMonsterBookOpensSeenOrCaughtEntries() throws Exception
	{
		keys(DOWN, DOWN, DOWN, DOWN, OK);
		assertEquals(68, BattleScreen.screenId);
		// The new game's party leaves entry 85 with state 3.
		assertEquals(3, g.captureState[85]);
		keys(OK);
		assertEquals(67, BattleScreen.screenId);
		// Both listed entries open page 67, and a third entry does not leave list 68.
		keys(BACK, RIGHT, DOWN, DOWN, OK);
		assertEquals(67, BattleScreen.screenId);
		keys(BACK, DOWN, OK);
		assertEquals(68, BattleScreen.screenId);
		keys(BACK);
		assertEquals(97, BattleScreen.screenId);
	}
}
