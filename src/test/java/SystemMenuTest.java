/*
 * Walks the system menu on the map through return, help, the confirm box and back to the title. A
 * second new game then checks that the menu still responds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The system menu (left soft key on the map), without the save.
public class SystemMenuTest extends GameDriver {
	/**
	 * Moves the menu's menuIndex to the given entry by way of the driver's choose.
	 */
	static void menuEntry(int entry) {
		choose(() -> game.menuIndex, entry);
	}

	@Test
	public void returnHelpAndBackToTheTitleThenANewGamesMenuWorks() {
		newGame();
		press(MENU);
		assertEquals(2, game.mode);
		menuEntry(0);
		assertEquals("返回游戏", 0, game.mode);

		press(MENU);
		menuEntry(3);
		assertEquals(5, game.mode);
		press(BACK);
		assertEquals(2, game.mode);

		menuEntry(4);
		assertTrue(game.confirmShown);
		// Keys other than BACK and OK are ignored while the confirm box shows.
		press(UP);
		assertEquals("blocked under the confirm box", 4, game.menuIndex);
		press(BACK);
		assertFalse(game.confirmShown);
		// The first OK reopens the confirm box that BACK closed, and the second accepts it.
		press(OK);
		press(OK);
		waitFor("the title", () -> game.gameState == 1 && game.mode == 0);

		newGame();
		press(MENU);
		press(UP);
		assertEquals(3, game.menuIndex);
	}
}
