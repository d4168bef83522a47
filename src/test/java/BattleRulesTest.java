/*
 * Checks battle rules by calling GameCanvas methods directly: turn order, damage floors, escape,
 * revival, skills, drops, levelling and the win or loss check. The class setup stops the loop once
 * and reads level 2. Before each test the tables are re-initialised and a battle is built with
 * card 3 in enemy slot 0, so the numbers asserted below start from the same values. playTurn
 * drives stepBattle and winAgainst drives settleBattle, both on one offscreen graphics.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The battle's rules, on a canvas whose game loop is stopped.
public class BattleRulesTest extends GameDriver {
	/**
	 * stepBattle and settleBattle draw while they run, so they are given an offscreen 240x320
	 * image's graphics, made once for the class.
	 */
	static Graphics g;

	@BeforeClass
	public static void stop() {
		stopTheLoop();
		// Loads level 2's tables into the stopped canvas; the returned object is not used.
		load(2, 0);
		g = Image.createImage(240, 320).getGraphics();
	}

	@Before
	public void freshBattle() {
		// Re-initialises the tables before each test, so values written by an earlier test do not
		// leak into the numbers asserted here.
		game.initTables();
		game.initLevelTables();
		game.resetBattle();
		game.addMember(3);
		// Tests below read messageText from its start or its end, so any text left from the
		// previous test is cleared.
		game.hasMessage = false;
		game.messageText = "";
	}

	// Plays the turn of unit (0..2 members, 10..12 enemies) frame by frame, as stepBattle does.
	static void playTurn(int unit, int target, int action) {
		// Puts the unit first in the turn order and zeroes the frame counters, as at the start of
		// a turn.
		game.turnOrder[0] = (byte) unit;
		game.jumpState = 1;
		game.fallState = 0;
		game.actionFrame = 0;
		game.attackIndex = 0;
		// Only members, units 0..2, get a target and an action in actionPlan; enemy units 10..12
		// get no plan.
		if (unit < 3) {
			game.actionPlan[unit][0] = (byte) target;
			game.actionPlan[unit][1] = (byte) action;
		}
		// Runs frames until fallState leaves 0, capped at 12 so a turn that does not finish cannot
		// hang the test.
		for (int frame = 0; frame < 12 && game.fallState == 0; frame++) {
			game.stepBattle(g);
		}
	}

	@Test
	public void theRoundGoesByAgilityWithTheFallenLeftOut() {
		// Members 0 and 1 take part with agility 5 and 9. Enemy slots 0..2 hold cards 3, 4 and 3,
		// with slot 1 at 0 HP. By agility the order is member 1 (9), enemy 10 (7), member 0 (5),
		// enemy 12 (2): four units, the count jumpState holds afterwards.
		game.memberStats[1][0] = 1;
		game.memberStats[0][8] = 5;
		game.memberStats[1][8] = 9;
		game.addMember(4);
		game.addMember(3);
		game.enemyStats[0][4] = 7;
		game.enemyStats[1][1] = 0;
		game.enemyStats[2][4] = 2;
		game.sortTurnOrder(0);
		assertEquals(4, game.jumpState);
		assertArrayEquals(new byte[] {1, 10, 0, 12}, java.util.Arrays.copyOf(game.turnOrder, 4));
	}

	@Test
	public void damageHasItsFloors() {
		// With enemy defence at 99, only the floors decide the damage. HP 50 drops to 49 after a
		// plain attack (action -1), then to 45 after skill 23.
		game.enemyStats[0][1] = 50;
		game.enemyStats[0][3] = 99;
		playTurn(0, 10, -1);
		assertEquals("a member's attack does at least 1", 49, game.enemyStats[0][1]);
		playTurn(0, 10, 23);
		assertEquals("a skill does at least 4", 49 - 4, game.enemyStats[0][1]);
	}

	@Test
	public void escapeAlwaysSucceedsFromLevelTwenty() {
		// At member level 20, rollEscape must return true on each of 50 rolls, whatever the random
		// numbers are.
		game.memberStats[0][1] = 20;
		for (int i = 0; i < 50; i++) {
			assertTrue(game.rollEscape());
		}
	}

	@Test
	public void anItemRaisesTheFallenWhoThenWaitATurn() {
		// resolveAttack(0, 0, 1) on member 0 at 0 HP must leave it with 30 HP and state 2.
		game.memberStats[0][2] = 0;
		game.resolveAttack(0, 0, 1);
		assertEquals(30, game.memberStats[0][2]);
		assertEquals(2, game.memberStats[0][0]);
	}

	@Test
	public void eachMembersSkillHasItsOwnEffect() {
		// Enemy HP is 12 and the bonus is 20. Member 1's skill 24 takes defence to 0 but leaves HP
		// at 12. With bonus 2, skill 25 leaves attack at 1 and skill 23 leaves agility at 0.
		game.enemyStats[0][1] = 12;
		game.bonus = 20;
		game.resolveAttack(1, 0, 24);
		assertEquals("member 1 lowers defence, not below 0", 0, game.enemyStats[0][3]);
		assertEquals(12, game.enemyStats[0][1]);
		game.bonus = 2;
		game.resolveAttack(1, 0, 25);
		assertEquals(1, game.enemyStats[0][2]);
		game.resolveAttack(1, 0, 23);
		assertEquals(0, game.enemyStats[0][4]);

		// Member 2's skill 24 takes the 12 HP left, and 12 / 4 = 3 is drained, so its HP goes from
		// 100 to 103. Its column 3 drops by 9 from 5, to -4.
		game.memberStats[2][2] = 100;
		game.bonus = 20;
		game.resolveAttack(2, 0, 24);
		assertEquals("member 2 drains a quarter of the HP taken", 103, game.memberStats[2][2]);
		assertEquals(0, game.enemyStats[0][1]);
		assertEquals(5 - 9, game.memberStats[2][3]);
	}

	// Wins against card 3 (already in slot 0) and these, every card dropping its first item.
	static String winAgainst(int... cards) {
		// The extra cards fill the next enemy slots. Column 6 of every present card is set to
		// 1000, which the test relies on so that each card drops.
		for (int card : cards) {
			game.addMember(card);
		}
		for (int slot = 0; slot < 3; slot++) {
			game.cardTable[game.enemyStats[slot][0]][6] = 1000;
		}
		// battleState 1 sends settleBattle down the victory path; the message it builds is
		// returned.
		game.battleState = 1;
		game.settleBattle(g);
		return game.messageText;
	}

	@Test
	public void dropsOfTheSameItemAreCountedTogether() {
		// Card 4's column 5 is set to 0 so it drops the same item as card 3. With cards 3, 3 and
		// 4, the three drops of item 0 are listed once with ×3, and its count goes from 10 to 13.
		// With cards 3, 4 and 5 in fresh tables, each drop is listed on its own.
		game.cardTable[4][5] = 0;
		assertTrue(winAgainst(3, 4).startsWith("战斗获胜！获得馒头×3,得到"));
		assertEquals(13, game.itemCounts[0][0]);
		freshBattle();
		assertTrue(winAgainst(4, 5).startsWith("战斗获胜！获得馒头,获得五灵脂,获得甘草,得到"));
	}

	@Test
	public void levelsFiveFourteenAndTwentyThreeTeachASkill() {
		// Each row holds the level before the win, the skill column learned and the index of its
		// text. Experience is set to that level's expTable entry, so the win's experience crosses
		// it. Max HP becomes 33 and the HP of 1 is refilled to it.
		int[][] learned = {{4, 23, 0}, {13, 24, 2}, {22, 25, 4}};
		for (int[] at : learned) {
			freshBattle();
			game.memberStats[0][1] = (short) at[0];
			game.characterLevels[0] = game.expTable[at[0] - 1];
			game.memberStats[0][2] = 1;
			game.battleState = 1;
			game.settleBattle(g);
			assertEquals(at[0] + 1, game.memberStats[0][1]);
			assertEquals(1, game.memberStats[0][at[1]]);
			assertTrue(game.messageText, game.messageText.endsWith("李玉英学会" + game.skillTexts[0][at[2]] + "！"));
			assertEquals(33, game.memberStats[0][4]);
			assertEquals("refilled", 33, game.memberStats[0][2]);
			assertEquals(11, game.memberStats[0][6]);
		}
		// Experience four short of expTable[4] at level 5; the win must not be enough to level up.
		freshBattle();
		game.memberStats[0][1] = 5;
		game.characterLevels[0] = game.expTable[4] - 4;
		game.battleState = 1;
		game.settleBattle(g);
		assertEquals("short of the next level", 5, game.memberStats[0][1]);
	}

	@Test
	public void theBattleIsLostWhenNoPresentMemberStandsAndWonWhenNoEnemyDoes() {
		// With the starting tables the battle goes on, so the result is 0. With enemy slot 0 down
		// and members 1 and 2 (both absent) at 0 HP, it is won (1). Member 0 down makes it lost
		// (2) even with no enemy standing, and giving absent member 1 HP does not change that.
		assertEquals(0, game.checkBattleResult());
		game.memberStats[2][2] = 0;
		game.memberStats[1][2] = 0;
		game.enemyStats[0][1] = 0;
		assertEquals(1, game.checkBattleResult());
		game.memberStats[0][2] = 0;
		assertEquals("lost, even with the enemies down", 2, game.checkBattleResult());
		game.memberStats[1][2] = 50;
		assertEquals("member 1 is absent", 2, game.checkBattleResult());
	}
}
