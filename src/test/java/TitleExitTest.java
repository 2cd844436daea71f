/*
 * Starts its own MIDlet, and up from new game wraps to the last title entry, which a bare
 * keyPressed(-5) confirms. After 300 ms the emulator holds a different MIDlet, and the engine's
 * tick no longer advances.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleExitTest
{
	@Test
	public void exitEndsTheMidletAndItsLoop() throws Exception
	{
		Phone.start();
		Phone.press(-1);
		Phone.engine.keyPressed(-5);
		Thread.sleep(300);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		int tick = Phone.engine.tick;
		Thread.sleep(300);
		assertEquals(tick, Phone.engine.tick);
	}
}
