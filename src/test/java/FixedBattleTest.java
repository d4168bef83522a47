import static org.junit.Assert.*;

import org.junit.Test;

// Level 8: a fixed battle with one strong card starts after its lines and offers no escape.
public class FixedBattleTest extends GameDriver {
	@Test
	public void theFixedBattleStartsAfterItsLinesWithoutEscape() {
		startAt(8, 2, 3);
		// Member 1 joins at level 20, so the party has a second slot for the reset check below.
		game.memberStats[1][0] = 1;
		game.memberStats[1][1] = 20;
		step(DOWN);
		step(DOWN);
		waitFor("its line", () -> game.hasMessage);
		closeMessages();
		waitFor("the command menu", () -> game.gameState == 3 && game.mode == 1);
		assertEquals(10, game.enemyStats[0][0]);
		assertEquals(0, game.enemyStats[1][0]);
		assertEquals(1, game.saveBuffer[8]);
		assertTrue(game.inBattle);
		// With inBattle set there is no escape, so the four entries wrap with reset last, at entry
		// 3.
		press(UP);
		assertEquals("攻击 物品 武功 重置", 3, game.commandState);
		press(DOWN);
		BattleTest.command(0);
		press(OK);
		// After member 0 attacks, entry 3 is reset: the choice goes back to slot 0 and the battle
		// goes on.
		assertEquals(1, game.activeSlot);
		BattleTest.command(3);
		assertEquals("重置, not an escape", 3, game.gameState);
		assertEquals(0, game.activeSlot);
	}
}
