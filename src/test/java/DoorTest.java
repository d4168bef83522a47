/*
 * Walks level 5 from cell (2, 3): first to the door three rows down without the key, then up and
 * right to the chest for the key, then back to the door. A save and a load through the system menu
 * then check that the door stays open and the camera is restored.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Level 5: the door opens only with the key from the chest, takes it and stays open after a load.
public class DoorTest extends GameDriver {
	@Test
	public void theDoorOpensWithTheKeyAndStaysOpenAfterSaveAndLoad() {
		startAt(5, 2, 3);
		game.encounterChance = 0;
		step(DOWN);
		step(DOWN);
		step(DOWN);
		// Without the key the door is not active, so OK starts no action and cell (2, 6) stays
		// blocked.
		press(OK);
		sleep(500);
		assertFalse("no key: the door does nothing", game.hasMessage || game.endFlag);
		assertFalse(game.isWalkable(2, 6));

		step(UP);
		step(UP);
		step(RIGHT);
		step(RIGHT);
		press(OK);
		closeMessages();
		assertEquals(1, game.itemCounts[38][0]);
		step(LEFT);
		step(DOWN);
		step(DOWN);
		step(DOWN);
		press(OK);
		closeMessages();
		assertEquals("the door takes the key", 0, game.itemCounts[38][0]);
		assertTrue(game.isWalkable(2, 6));

		press(MENU);
		SystemMenuTest.menuEntry(1);
		SystemMenuTest.menuEntry(2);
		waitForMap(5);
		assertTrue("open after the load", game.isWalkable(2, 6));
		assertEquals(2, game.cameraX);
		assertEquals(5, game.cameraY);
	}
}
