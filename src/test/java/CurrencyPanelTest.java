/*
 * Checks what happens when a shop purchase costs more gold or badges than the player has.
 * buyTooDear stands the hero on the first map and sets gold to 10 and badges to 0 under the
 * engine's lock. It then opens the given merchant and confirms the first item, which leaves screen
 * -20 with the price in the panel's selectionData. The gold test follows the offer to screen 51
 * and on to the map, and the badge test goes back to the shop, with no currency spent in either.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class CurrencyPanelTest
{
	static BattleScreen game;
	static Hero panel;

	@BeforeClass
	public static void start() throws Exception
	{
		MapTest.newGame();
		game = Phone.game;
		panel = game.battleInfo;
	}

	// Buys one of the merchant's first item, which costs more than there is.
	static void buyTooDear(int merchant) throws Exception
	{
		MapTest.stand(0, 7, 14);
		synchronized (Phone.engine)
		{
			game.gold = 10;
			game.badges = 0;
			game.openShop(merchant, 0);
		}
		GameMenuTest.keys(-5, -5, -5);
		assertEquals(-20, BattleScreen.screenId);
		synchronized (Phone.engine)
		{
			// Keys are held back while a message shows, so clearing it lets the tests' next
			// presses reach the panel.
			game.messageVisible = 0;
		}
	}

	@Test
	public void aGoldPurchaseIsSentAndRefusedAndKey0EndsOnTheMap() throws Exception
	{
		buyTooDear(0);
		assertEquals("1000 v\u00e0ng", ((String[]) panel.selectionData)[0]);
		GameMenuTest.keys(-2, -5);
		// Waits at most 50 ticks for the sent gold offer to leave -20, so the test goes on to fail
		// its assertion rather than hang.
		for (int i = 0; i < 50 && BattleScreen.screenId == -20; i++)
		{
			Phone.ticks(1);
		}
		assertEquals(51, BattleScreen.screenId);
		assertEquals(10, game.gold);
		// other keys do not end the page
		GameMenuTest.keys(-5);
		assertEquals(51, BattleScreen.screenId);
		// Key 48 is the character '0', the only key shown here to close page 51.
		GameMenuTest.keys(48);
		assertEquals(-10, BattleScreen.screenId);
		assertEquals(0, panel.state);
		assertEquals(-1, panel.selection);
		assertEquals(10, game.gold);
	}

	@Test
	public void theBadgeOfferGoesBackToTheShop() throws Exception
	{
		buyTooDear(2);
		assertEquals("10 huy hi\u1ec7u", ((String[]) panel.selectionData)[0]);
		GameMenuTest.keys(-7);
		assertEquals(18, BattleScreen.screenId);
		assertEquals(0, game.badges);
	}
}
