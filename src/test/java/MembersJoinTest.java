/*
 * Talks to the person on level 3, then to the one on level 4. Each sets its member's column 0 to 1
 * and frees its cell, and member 1 stays after member 2 joins.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MembersJoinTest extends GameDriver {
	@Test
	public void membersOneAndTwoJoinAndLeaveTheMap() {
		startAt(3, 2, 3);
		step(RIGHT);
		step(RIGHT);
		press(OK);
		closeMessages();
		assertEquals(1, game.memberStats[1][0]);
		assertTrue("member 1 left the map", game.isWalkable(4, 3));
		assertEquals(-1, game.cellOverlays[4][3]);

		step(LEFT);
		step(DOWN);
		step(DOWN);
		step(DOWN);
		waitForMap(4);
		game.encounterChance = 0;
		step(RIGHT);
		step(RIGHT);
		press(OK);
		closeMessages();
		assertEquals(1, game.memberStats[2][0]);
		assertTrue(game.isWalkable(4, 3));
		assertEquals("member 1 stays", 1, game.memberStats[1][0]);
	}
}
