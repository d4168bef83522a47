/*
 * Walks the hero one cell at a time on level 1 and checks the view offsets. The view follows the
 * hero until it stops at the left edge, at viewX -1. A held key keeps walking, and releasing it
 * ends the walk after the current step.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Level 1 is wider and taller than the view and has no encounters.
public class WalkTest extends GameDriver {
	@Test
	public void arrowsWalkCellByCellAndTheViewFollowsUntilTheEdge() {
		newGame();
		step(RIGHT);
		// The person beside the hero blocks the move, so cameraX stays 5.
		assertEquals("the master blocks", 5, game.cameraX);
		step(DOWN);
		assertEquals(7, game.cameraY);
		assertEquals("the view scrolls down with the hero", 0, game.viewY);
		step(RIGHT);
		assertEquals(6, game.cameraX);
		assertEquals("the view scrolls right with the hero", 0, game.viewX);
		step(LEFT);
		assertEquals(-1, game.viewX);
		step(LEFT);
		assertEquals(4, game.cameraX);
		assertEquals("the view stops at the left edge", -1, game.viewX);

		// keyPressed without keyReleased holds LEFT until cameraX reaches 2.
		game.keyPressed(LEFT);
		waitFor("walking on while the key is held", () -> game.cameraX == 2);
		game.keyReleased(LEFT);
		waitFor("the step to end", () -> game.animState == 1);
		int stoppedAt = game.cameraX;
		// Waiting 1200 ms with no key held shows the hero does not move on.
		sleep(1200);
		assertEquals("releasing the key stops the walk", stoppedAt, game.cameraX);
	}
}
