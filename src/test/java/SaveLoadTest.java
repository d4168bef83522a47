import static org.junit.Assert.*;

import org.junit.Test;

public class SaveLoadTest extends GameDriver {
	@Test
	public void saveAndLoadFromTheMenuAndContinueOnTheTitle() {
		newGame();
		press(MENU);
		SystemMenuTest.menuEntry(2);
		assertEquals("没有进度", 0, game.progressState);
		assertEquals(2, game.mode);

		SystemMenuTest.menuEntry(1);
		assertTrue("保存成功", game.musicOn);
		press(BACK);
		step(DOWN);
		game.unitStats[0][2] = 3;
		game.itemCounts[0][0] = 0;
		game.saveBuffer[1] = 1;

		press(MENU);
		SystemMenuTest.menuEntry(2);
		waitForMap(1);
		assertEquals(6, game.cameraY);
		assertEquals(30, game.unitStats[0][2]);
		assertEquals(10, game.itemCounts[0][0]);
		assertEquals(0, game.saveBuffer[1]);

		press(MENU);
		SystemMenuTest.menuEntry(4);
		press(OK);
		waitFor("the title", () -> game.phase2 == 1 && game.mode == 0);
		choose(1);
		waitForMap(1);
		assertEquals(5, game.cameraX);
		assertEquals(6, game.cameraY);
	}
}
