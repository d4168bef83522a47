/*
 * Choosing title entry 4 stops the game loop; the MIDlet is then destroyed, so the emulator stops
 * reporting it as the current one.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameDriver {
	@Test
	public void exitEndsTheLoopAndDestroysTheMidlet() {
		start();
		assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
		choose(4);
		waitFor("the loop to end", () -> !GameCanvas.running);
		waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
	}
}
