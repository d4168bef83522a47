import static org.junit.Assert.*;

import org.junit.Test;

// Level 6: one person walks the hero along the row to another, who then speaks.
public class AutoWalkTest extends GameDriver {
	@Test
	public void thePersonWalksTheHeroToTheOtherWhoSpeaks() {
		startAt(6, 5, 5);
		step(LEFT);
		step(LEFT);
		press(OK);
		closeMessages();
		waitFor("the walk", () -> game.dialogOpen);
		game.keyPressed(UP);
		assertNotEquals("keys are ignored during the walk", UP, game.keyCode);
		waitFor("the other person's line", () -> game.hasMessage);
		assertEquals(5, game.cameraY);
		assertEquals(11, game.cameraX);
		assertTrue(game.messageText.startsWith("你终于来了"));
		closeMessages();
		assertEquals(1, game.saveBuffer[7]);

		// A walk from one column beside and three rows above the other person ends beside it,
		// facing it.
		step(UP);
		step(UP);
		step(UP);
		GameCanvas.fx = 12;
		GameCanvas.fy = 5;
		game.loadLevel(99);
		waitFor("the other person's line again", () -> game.hasMessage);
		assertEquals(11, game.cameraX);
		assertEquals(5, game.cameraY);
	}
}
