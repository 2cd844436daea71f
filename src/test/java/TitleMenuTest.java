/*
 * Checks the title menu that the MIDlet opens and pausing over it. highlightedRow finds the
 * highlight bar by scanning the screen buffer for its colour, so a down press can be checked as a
 * move of one row. The pause test paints the screen through a Graphics that records text drawn
 * from y 266 down, then checks the whole pause text and its bottom edge.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void theMidletOpensTheTitleMenuAndUpDownMoveTheHighlight() throws Exception
	{
		assertEquals(Fonts.TITLE, Phone.engine.state);
		// Eight labels, with entry 1 as new game.
		assertEquals(8, Phone.game.optionLabels.length);
		assertEquals("tr\u00f2 ch\u01a1i m\u1edbi", Phone.game.optionLabels[1]);
		// without a save the first entry, load, is left out
		assertEquals(1, Phone.game.firstItem);
		assertEquals(1, Phone.game.selectedIndex);
		int row = highlightedRow();
		Phone.press(-2);
		assertEquals(2, Phone.game.selectedIndex);
		// Rows are drawn 22 pixels apart, so moving from entry 1 to entry 2 moves the bar 22 down.
		assertEquals(row + 22, highlightedRow());
		Phone.press(-1);
		// Up from 2 reaches 1, and the next up wraps past the hidden entry 0 to entry 7.
		Phone.press(-1);
		assertEquals(7, Phone.game.selectedIndex);
	}

	@Test
	public void pauseWorksOverTheTitleAndKey0Resumes() throws Exception
	{
		Phone.midlet.pauseApp();
		Phone.ticks(2);
		assertEquals(98, BattleScreen.screenId);
		// the whole pause text shows inside its box, y 266 to 320
		StringBuilder shown = new StringBuilder();
		int[] bottom = new int[1];
		synchronized (Phone.engine)
		{
			Phone.game.paint(new Graphics()
			{
				public void drawString(String s, int x, int y, int anchor)
				{
					if (y >= 266)
					{
						shown.append(shown.length() == 0 ? "" : " ").append(s);
						// Records the bottom of the last line drawn, its y plus the font height,
						// which must not pass 320.
						bottom[0] = y + Fonts.font.getHeight();
					}
				}
			});
			// Paints once more with the engine's own graphics.
			Phone.game.paint(Phone.engine.graphics);
		}
		assertEquals("Trò chơi bị tạm dừng, nhấn0chìa khóa trở lại。", shown.toString());
		assertTrue(bottom[0] <= 320);
		Phone.press(-5);
		assertEquals(98, BattleScreen.screenId);
		Phone.press(48);
		assertEquals(0, BattleScreen.screenId);
		assertEquals(Fonts.TITLE, Phone.engine.state);
	}

	// The screen row the highlight bar is drawn on.
	private static int highlightedRow()
	{
		int[] pixel = new int[1];
		// Scans column 42 from row 100 down and returns the first row whose colour matches, or -1
		// if none does.
		for (int y = 100; y < 320; y++)
		{
			Phone.engine.buffer.getRGB(pixel, 0, 1, 42, y, 1, 1);
			// The mask drops the alpha byte, so only the red, green and blue bits are compared.
			if ((pixel[0] & 0xFFFFFF) == 0xFFE27A)
			{
				return y;
			}
		}
		return -1;
	}
}
