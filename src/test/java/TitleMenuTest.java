/*
 * Covers the title menu: the entry wrap, the help and about screens, and continue with no save.
 * The @Before hook restarts the game so that each test begins on the title.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// The title menu's jobs; each test starts and ends on the title.
public class TitleMenuTest extends GameDriver {
	@Before
	public void title() {
		start();
	}

	@Test
	public void upAndDownMoveTheEntryAndWrap() {
		select(0);
		press(UP);
		// UP from entry 0 wraps to 4, the last entry, and DOWN from 4 wraps back to 0.
		assertEquals(4, game.titleMenuIndex);
		press(DOWN);
		assertEquals(0, game.titleMenuIndex);
		press(DOWN);
		assertEquals(1, game.titleMenuIndex);
		press(UP);
		assertEquals(0, game.titleMenuIndex);
	}

	@Test
	public void helpPagesForwardAndBackStopsAtItsLastPageAndReturns() {
		choose(2);
		waitFor("the help text", () -> game.mode == 3);
		press(OK);
		assertEquals(1, game.textPage);
		press(DOWN);
		assertEquals(2, game.textPage);
		// OK on page 2 leaves textPage unchanged, so the help text stops there.
		press(OK);
		assertEquals("the last page", 2, game.textPage);
		press(UP);
		assertEquals(1, game.textPage);
		press(BACK);
		assertEquals(0, game.mode);
		// Leaving the help text resets textPage to 0.
		assertEquals(0, game.textPage);
	}

	@Test
	public void aboutShowsOnePageAndReturns() {
		choose(3);
		waitFor("the publisher text", () -> game.mode == 4);
		press(OK);
		assertEquals(0, game.textPage);
		press(BACK);
		assertEquals(0, game.mode);
	}

	@Test
	public void continueWithoutASaveStaysOnTheTitleWithTheNotice() {
		choose(1);
		// The notice sets progressState to 0 and later back to 1, while gameState stays 1
		// throughout.
		waitFor("the notice", () -> game.progressState == 0);
		assertEquals(1, game.gameState);
		waitFor("the notice to go", () -> game.progressState == 1);
		assertEquals(0, game.mode);
		assertEquals(1, game.gameState);
	}
}
