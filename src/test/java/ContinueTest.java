import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/* A new game saves its start, so a lost battle before the first save continues from there. */
public class ContinueTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		BattleTest.start();
	}

	@Test
	public void aLostBattleBeforeAnySaveContinuesFromTheNewGamesStart() throws Exception
	{
		// the title's new game
		while (Phone.game.selectedIndex != 1)
		{
			BattleTest.keys(-2);
		}
		BattleTest.keys(-5);
		byte row = Phone.game.battleInfo.row;
		byte column = Phone.game.battleInfo.column;
		BattleUnit[] units = BattleTest.fight();
		units[0].attrs[16] = 35;
		units[0].attrs[3] = 100;
		units[1].points[0] = 1;
		Phone.game.gold = 0;
		BattleTest.keys(-5, -5);
		BattleTest.until(() -> BattleScreen.screenId == 60);
		BattleTest.keys(-5);
		assertEquals(61, BattleScreen.screenId);
		BattleTest.keys(-5);
		// continue reloads the save (state 20) and goes back to the map
		BattleTest.until(() -> Phone.engine.state == Fonts.IN_GAME && BattleScreen.screenId == -10);
		assertEquals(1000, Phone.game.gold);
		assertEquals(1, Phone.game.partySize);
		assertEquals(1, Phone.game.party[0].attrs[0]);
		assertEquals(0, Phone.engine.currentMap);
		assertEquals(row, Phone.game.battleInfo.row);
		assertEquals(column, Phone.game.battleInfo.column);
		BattleTest.fight();
	}
}
