/*
 * Drives the party menu on level 1 through key presses: the member ring, the status buttons,
 * equipping, using an item and the skill list. The game is set up once for the class, so every
 * test shares it. The @After hook presses BACK until mode is 0 and puts the ring back on slot 0,
 * so each test starts on the map with member 0.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The party menu (right soft key on the map), with members 0 and 2 present.
public class PartyMenuTest extends GameDriver {
	@BeforeClass
	public static void onTheMap() {
		startAt(1, 5, 7);
		// Marking member 2 present gives the ring a member to skip to past the absent member 1.
		game.memberStats[2][0] = 1;
	}

	@After
	public void backToTheMap() {
		while (game.mode != 0) {
			press(BACK);
		}
		game.activeSlot = 0;
	}

	// Opens the status screen of member 0 and turns its buttons to the one wanted at the bottom.
	static void status(int posY) {
		press(BACK);
		assertEquals(1, game.mode);
		press(OK);
		assertEquals(1, game.partyScreen);
		// posY must be a value that RIGHT can reach, or this loop never ends.
		while (game.posY != posY) {
			press(RIGHT);
		}
	}

	@Test
	public void theRingTurnsAndOkOpensThePresentMembersStatus() {
		press(BACK);
		assertEquals(0, game.partyScreen);
		press(RIGHT);
		assertEquals(1, game.activeSlot);
		press(OK);
		assertEquals("member 1 is absent", 0, game.partyScreen);
		press(RIGHT);
		press(OK);
		assertEquals(1, game.partyScreen);
		assertEquals(2, game.activeSlot);
		press(LEFT);
		assertEquals(1, game.posY);
		press(BACK);
		assertEquals(0, game.partyScreen);
		press(BACK);
		assertEquals(0, game.mode);
	}

	@Test
	public void equipmentGoesOnItsSlotAndComesOff() {
		status(0);
		press(OK);
		assertEquals(2, game.partyScreen);
		// The first OK opens the item list and the second tries its top item, which the message
		// says cannot go on that slot.
		press(OK);
		press(OK);
		assertTrue("a sword is refused on the body", game.messageText.endsWith("不能装在此位置！"));
		closeMessages();
		assertEquals(0, game.memberStats[0][20]);
		press(OK);
		press(DOWN);
		press(OK);
		// Equipping item 19 takes it out of the bag and raises stat 7 from 7 to 8; unequipping
		// below reverses both.
		assertEquals(19, game.memberStats[0][20]);
		assertEquals(8, game.memberStats[0][7]);
		assertEquals(0, game.itemCounts[19][0]);
		assertTrue(game.messageText.endsWith("装备上清心禅衣"));
		closeMessages();
		press(OK);
		press(DOWN);
		press(DOWN);
		press(OK);
		assertEquals("卸载装备", 0, game.memberStats[0][20]);
		assertEquals(7, game.memberStats[0][7]);
		assertEquals(1, game.itemCounts[19][0]);
		closeMessages();
		press(RIGHT);
		assertEquals("the next member present", 2, game.activeSlot);
	}

	@Test
	public void anItemIsUsedOnTheMemberAndTheListClosesUp() {
		// With stat 2 at 25 and one item 0 held, using it stops at 30, and the emptied slot closes
		// the list up.
		game.memberStats[0][2] = 25;
		game.itemCounts[0][0] = 1;
		status(1);
		press(OK);
		assertEquals(3, game.partyScreen);
		press(OK);
		assertEquals("capped at the maximum", 30, game.memberStats[0][2]);
		assertEquals(0, game.itemCounts[0][0]);
		assertEquals("李玉英使用了一个馒头", game.messageText);
		closeMessages();
		assertEquals(0, game.itemCursor);
		// findItemSlot, given the list offset plus cursor, now returns item 3 because item 0 has
		// run out.
		assertEquals("甘草 comes first now", 3, game.findItemSlot(game.itemOffset + game.itemCursor, 0, 11));
	}

	@Test
	public void theSkillCursorMovesOnlyOverLearnedSkills() {
		// With only skill 23 learned, DOWN has nowhere to go; learning 24 lets the cursor reach 1.
		game.memberStats[0][23] = 1;
		status(2);
		press(OK);
		assertEquals(5, game.partyScreen);
		press(DOWN);
		assertEquals(0, game.skillCursor);
		game.memberStats[0][24] = 1;
		press(DOWN);
		assertEquals(1, game.skillCursor);
		press(BACK);
		assertEquals(1, game.partyScreen);
		// @After does not reset skills, so the test clears both flags itself for the shared game.
		game.memberStats[0][23] = 0;
		game.memberStats[0][24] = 0;
	}
}
