/*
 * Opens the chest on level 2 twice. The first OK raises item 1's count to 2 and findItemSlot finds
 * it. The second OK shows nothing and leaves the count at 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChestTest extends GameDriver {
	@Test
	public void aChestGivesItsItemOnce() {
		startAt(2, 2, 3);
		game.encounterChance = 0;
		step(RIGHT);
		step(RIGHT);
		step(UP);
		press(OK);
		waitFor("the chest's line", () -> game.hasMessage);
		closeMessages();
		assertEquals(2, game.itemCounts[1][0]);
		assertEquals("listed among the usable items", 1, game.findItemSlot(1, 0, 11));
		press(OK);
		sleep(500);
		assertFalse(game.hasMessage || game.endFlag);
		assertEquals(2, game.itemCounts[1][0]);
	}
}
