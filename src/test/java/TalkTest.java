/*
 * Faces the person to the hero's right and reads the talk box line by line. It also pages the
 * third line and checks that the hero walks again after the box closes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TalkTest extends GameDriver {
	@Test
	public void okFacingAPersonShowsItsLinesPageByPage() {
		newGame();
		step(RIGHT);
		press(OK);
		waitFor("the first line", () -> game.hasMessage);
		assertEquals("玉英，你过来。", game.messageText);
		// messageSide moves from 3 on the first line to 0 on the second.
		assertEquals("the master's head", 3, game.messageSide);
		press(OK);
		waitFor("the second line", () -> game.messageText.startsWith("师傅"));
		assertEquals(0, game.messageSide);
		press(DOWN);
		waitFor("the third line", () -> game.messageText.startsWith("你的身世"));
		// The third line has more than one page, so DOWN and UP move messageScroll.
		press(DOWN);
		assertEquals("its second page", 1, game.messageScroll);
		press(UP);
		assertEquals("back to its first page", 0, game.messageScroll);
		press(OK);
		press(OK);
		waitFor("the box to close", () -> !game.hasMessage && !game.endFlag);
		step(DOWN);
		assertEquals("the hero moves again", 7, game.cameraY);
	}
}
