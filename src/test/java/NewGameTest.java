/*
 * Starts a new game from the title, skips the story with BACK and waits through the curtain until
 * level 1 loads. It then checks the starting state: the level name, the hero's cell, four item
 * counts, which members are present, stat 2 and the first save-buffer value.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends GameDriver {
	@Test
	public void newGameOpensLevelOneWithTheStartingParty() {
		start();
		choose(0);
		waitFor("the story", () -> game.mode == 6);
		press(BACK);
		waitFor("the curtain", () -> game.gameState == 2 && game.mode == 4);
		// mapNames is indexed from 0 while currentLevel counts from 1.
		assertEquals("峨眉山禅室", game.mapNames[game.currentLevel - 1]);
		waitForMap(1);
		assertEquals(5, game.cameraX);
		assertEquals(6, game.cameraY);
		assertEquals(10, game.itemCounts[0][0]);
		assertEquals(10, game.itemCounts[3][0]);
		assertEquals(1, game.itemCounts[12][0]);
		assertEquals(3, game.itemCounts[24][0]);
		assertEquals(1, game.memberStats[0][0]);
		assertEquals(30, game.memberStats[0][2]);
		assertEquals(0, game.memberStats[1][0]);
		assertEquals(0, game.saveBuffer[1]);
	}
}
