import static org.junit.Assert.*;

import org.junit.Test;

// The exit of level 1 lets the hero through only after the master has spoken (flag 1).
public class LevelExitTest extends GameDriver {
	@Test
	public void theExitOpensOnceTheMasterHasSpoken() {
		newGame();
		step(DOWN);
		step(DOWN);
		waitFor("the trigger's line", () -> game.hasMessage);
		assertEquals("先去见师傅吧。", game.messageText);
		closeMessages();
		assertEquals(1, game.currentLevel);

		step(UP);
		step(UP);
		step(RIGHT);
		press(OK);
		closeMessages();
		assertEquals(1, game.saveBuffer[1]);
		step(DOWN);
		step(DOWN);
		waitFor("the curtain", () -> game.mode == 4);
		assertEquals("峨眉山", game.mapNames[game.currentLevel - 1]);
		waitForMap(2);
		assertEquals(2, game.cameraX);
		assertEquals(3, game.cameraY);
	}
}
