/*
 * Saves and loads through the system menu, then continues from the title. The test changes the
 * hero's cell, a stat, an item count and a save-buffer value after saving, and the checks after
 * loading prove all four are restored. Last, a one-byte record makes 继续游戏 return to the title
 * menu.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest extends GameDriver {
	@Test
	public void saveAndLoadFromTheMenuAndContinueOnTheTitle() throws Exception {
		newGame();
		press(MENU);
		SystemMenuTest.menuEntry(2);
		// Loading before any save leaves progressState at 0 and the menu open.
		assertEquals("没有进度", 0, game.progressState);
		assertEquals(2, game.mode);

		SystemMenuTest.menuEntry(1);
		assertTrue("保存成功", game.musicOn);
		press(BACK);
		step(DOWN);
		game.memberStats[0][2] = 3;
		game.itemCounts[0][0] = 0;
		game.saveBuffer[1] = 1;

		press(MENU);
		SystemMenuTest.menuEntry(2);
		waitForMap(1);
		assertEquals(6, game.cameraY);
		assertEquals(30, game.memberStats[0][2]);
		assertEquals(10, game.itemCounts[0][0]);
		assertEquals(0, game.saveBuffer[1]);

		press(MENU);
		SystemMenuTest.menuEntry(4);
		press(OK);
		waitFor("the title", () -> game.gameState == 1 && game.mode == 0);
		choose(1);
		waitForMap(1);
		assertEquals(5, game.cameraX);
		assertEquals(6, game.cameraY);

		// A record cut short is no saved game: 继续游戏 goes back to the title menu.
		RecordStore rs = RecordStore.openRecordStore("sunx_zsf", false);
		// Record 1 of the store is overwritten with a single byte.
		rs.setRecord(1, new byte[] {1}, 0, 1);
		rs.closeRecordStore();
		press(MENU);
		SystemMenuTest.menuEntry(4);
		press(OK);
		waitFor("the title", () -> game.gameState == 1 && game.mode == 0);
		choose(1);
		waitFor("the title menu again", () -> game.mode == 0);
	}
}
