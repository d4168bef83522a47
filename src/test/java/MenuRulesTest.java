/*
 * Calls the equipment, item-use and save code of a stopped canvas directly, with gameState set to
 * 2 and no message showing before each test. Equipment checks drive drawEquipScreen through one
 * drawn frame. Item checks call useItem, and the save check writes with saveGame, reads the record
 * back with RecordStore and then restores it with loadGame.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules under the party and system menus, on a canvas whose game loop is stopped.
public class MenuRulesTest extends GameDriver {
	@BeforeClass
	public static void stop() {
		stopTheLoop();
	}

	@Before
	public void freshParty() {
		game.initLevelTables();
		// gameState 2 is the state the map runs in, which the menus are opened from.
		game.gameState = 2;
		game.hasMessage = false;
		game.messageText = "";
	}

	// Chooses item (the only equipment held) for the slot on the equipment screen.
	static boolean equip(int slot, int item) {
		// Ids 12..34 are cleared so the item given is the only one the list holds; the item cursor
		// at its start then points at it.
		for (int id = 12; id <= 34; id++) {
			game.itemCounts[id][0] = 0;
		}
		game.itemCounts[item][0] = 1;
		game.memberStats[0][20 + slot] = 0;
		game.activeSlot = 0;
		game.equipSlotCursor = (byte) slot;
		game.equipFocus = 1;
		// drawEquipScreen reads keyCode while it draws, so setting OK and drawing one frame acts
		// as one press.
		game.keyCode = OK;
		game.drawEquipScreen(Image.createImage(240, 320).getGraphics());
		return game.memberStats[0][20 + slot] == item;
	}

	@Test
	public void eachSlotTakesOnlyItsOwnEquipment() {
		// Slot 0 takes 23 but not 18, slot 1 takes 18 but not 19, and slot 2 takes 27 but not 12.
		// A refusal adds a message and keeps the item in the bag.
		assertTrue(equip(0, 23));
		assertFalse(equip(0, 18));
		assertTrue(game.messageText.endsWith("不能装在此位置！"));
		assertTrue(equip(1, 18));
		assertFalse(equip(1, 19));
		assertTrue(equip(2, 27));
		assertFalse(equip(2, 12));
		assertEquals("a refused item stays in the bag", 1, game.itemCounts[12][0]);
	}

	@Test
	public void equippingAddsTheItemsValuesAndUnequippingTakesExactlyThemOff() {
		// Item 14 adds 15 to column 6 and 15 / 2 + 1 = 8 to column 9. Item 25 adds 6 to column 8
		// and 4 to column 7. Taking both off with -1 must restore every column exactly.
		short[] before = game.memberStats[0].clone();
		game.applyEquipStats((byte) 0, (byte) 14, (byte) 1);
		assertEquals(before[6] + 15, game.memberStats[0][6]);
		assertEquals("half the value plus one", before[9] + 8, game.memberStats[0][9]);
		game.applyEquipStats((byte) 0, (byte) 25, (byte) 1);
		assertEquals(before[8] + 6, game.memberStats[0][8]);
		assertEquals(before[7] + 4, game.memberStats[0][7]);
		game.applyEquipStats((byte) 0, (byte) 25, (byte) -1);
		game.applyEquipStats((byte) 0, (byte) 14, (byte) -1);
		assertArrayEquals(before, game.memberStats[0]);
	}

	@Test
	public void itemsRestoreMpUpToItsMaximumAndRaiseStats() {
		// Item 4 fills MP from 1 to 40. Item 6 raises max HP to 34 without healing, and item 11
		// raises column 9 to 6.
		game.memberStats[0][3] = 1;
		game.useItem((byte) 4, (byte) 0);
		assertEquals(40, game.memberStats[0][3]);
		game.memberStats[0][2] = 10;
		game.useItem((byte) 6, (byte) 0);
		assertEquals(34, game.memberStats[0][4]);
		assertEquals("the current HP stays", 10, game.memberStats[0][2]);
		game.useItem((byte) 11, (byte) 0);
		assertEquals(6, game.memberStats[0][9]);
	}

	@Test
	public void theSavedGameIsReadBackFieldForField() throws Exception {
		// Every field gets its own value (member m, column s holds m * 100 + s; item id holds id +
		// 1 and id + 2), so a swapped or shifted field shows up in the checks below.
		game.currentLevel = 4;
		game.cameraX = 7;
		game.cameraY = 9;
		for (int m = 0; m < 3; m++) {
			for (int s = 0; s < 32; s++) {
				game.memberStats[m][s] = (short) (m * 100 + s);
			}
			game.characterLevels[m] = 1000 + m;
		}
		for (int id = 0; id < 70; id++) {
			game.itemCounts[id][0] = (short) (id + 1);
			game.itemCounts[id][1] = (short) (id + 2);
		}
		game.saveBuffer[199] = 5;
		assertTrue(game.saveGame());

		RecordStore rs = RecordStore.openRecordStore("sunx_zsf", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		// 595 is 3 + 3 × (32 × 2 + 4) + 70 × 2 + 24 × 2 + 200. The record starts with the level
		// and the camera column and row as bytes, then member 0's 32 shorts, then its experience
		// as an int.
		assertEquals(595, in.available());
		assertEquals(4, in.readByte());
		assertEquals(7, in.readByte());
		assertEquals(9, in.readByte());
		in.skipBytes(32 * 2);
		assertEquals(1000, in.readInt());

		short[][] stats = new short[3][];
		for (int m = 0; m < 3; m++) {
			stats[m] = game.memberStats[m].clone();
			// Fields are cleared before the load so that loadGame must write them back: column 5
			// and the experience of each member, item 69, item 45's column 1 and flag 199.
			game.memberStats[m][5] = 0;
			game.characterLevels[m] = 0;
		}
		game.itemCounts[69][0] = 0;
		game.itemCounts[69][1] = 0;
		game.itemCounts[45][1] = 0;
		game.saveBuffer[199] = 0;
		game.currentLevel = 1;
		game.loadPending = 0;
		assertEquals(1, game.loadGame());
		assertEquals(4, game.currentLevel);
		assertEquals(7, game.cameraX);
		assertEquals(9, game.cameraY);
		for (int m = 0; m < 3; m++) {
			assertArrayEquals(stats[m], game.memberStats[m]);
			assertEquals(1000 + m, game.characterLevels[m]);
		}
		assertEquals(70, game.itemCounts[69][0]);
		assertEquals(71, game.itemCounts[69][1]);
		assertEquals("values of 45 and below are not saved", 0, game.itemCounts[45][1]);
		assertEquals(5, game.saveBuffer[199]);
	}
}
