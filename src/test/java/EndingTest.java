/*
 * Talking to the last person on level 9 returns to the title menu and leaves no level objects
 * loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest extends GameDriver {
	@Test
	public void theLastPersonEndsTheStoryOnTheTitle() {
		startAt(9, 2, 3);
		step(RIGHT);
		step(RIGHT);
		press(OK);
		closeMessages();
		waitFor("the title menu", () -> game.gameState == 1 && game.mode == 0);
		assertNull(game.levelObjects);
	}
}
