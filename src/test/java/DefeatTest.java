/*
 * Loses a forced level-2 battle against an enemy with 999 HP, attack and defence, and expects the
 * defeat line to lead back to the title menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DefeatTest extends GameDriver {
	@Test
	public void defeatEndsOnTheTitle() {
		startAt(2, 2, 3);
		BattleTest.encounter();
		BattleTest.oneEnemy(999, 999, 999);
		BattleTest.command(0);
		press(OK);
		BattleTest.playTheRound();
		waitFor("the message", () -> game.hasMessage);
		assertEquals("一切都结束了。", game.messageText);
		closeMessages();
		waitFor("the title", () -> game.gameState == 1 && game.mode == 0);
	}
}
