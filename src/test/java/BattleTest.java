/*
 * Plays battles on the running game by key presses, checking the command menu, damage, items,
 * skills, escape, reset and victory. encounter forces a fight with a one-step encounterChance of
 * 1000. oneEnemy fixes the enemy side and seeds the random numbers so the damage is known in
 * advance. After each test, backOnTheMap leaves any battle still running and re-initialises the
 * level tables, so the next test starts from the same stats.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Battles on level 2 (cards 3 and 4); each test walks into one and leaves it on the map.
public class BattleTest extends GameDriver {
	/**
	 * Flips on each encounter so the steps alternate right and left and the hero stays near the
	 * start.
	 */
	static boolean right;

	@BeforeClass
	public static void onLevelTwo() {
		startAt(2, 2, 3);
	}

	@After
	public void backOnTheMap() {
		// gameState 3 is a battle. inBattle false keeps escape on the menu, and level 20 makes the
		// escape succeed, so command(3) returns to the map.
		if (game.gameState == 3) {
			waitFor("the command menu", () -> game.mode == 1);
			game.inBattle = false;
			game.memberStats[0][1] = 20;
			command(3);
		}
		waitFor("the map", () -> game.gameState == 2 && game.mode == 0);
		game.initLevelTables();
	}

	static void encounter() {
		// Raised for one step only and set back to 0 once the battle starts, so later steps on the
		// map meet no fight.
		game.encounterChance = 1000;
		step((right = !right) ? RIGHT : LEFT);
		waitFor("the battle", () -> game.gameState == 3);
		game.encounterChance = 0;
		waitFor("the command menu", () -> game.mode == 1);
	}

	// Leaves only enemy slot 0 standing, with this HP, attack and defence. The seeded rolls that
	// follow (325, 176, 695, ...) beat the cards' extra-attack chance, so the enemy strikes once.
	static void oneEnemy(int hp, int attack, int defence) {
		GameCanvas.random = new java.util.Random(1);
		// HP 0 takes slots 1 and 2 out of the fight.
		game.enemyStats[1][1] = 0;
		game.enemyStats[2][1] = 0;
		game.enemyStats[0][1] = (short) hp;
		game.enemyStats[0][2] = (short) attack;
		game.enemyStats[0][3] = (short) defence;
	}

	static void command(int entry) {
		choose(() -> game.commandState, entry);
	}

	static void playTheRound() {
		// mode 5 is the round playing out. It ends at the command menu (1), or at a mode of 6 or
		// more.
		waitFor("the round", () -> game.mode == 5);
		waitFor("the next round", () -> game.mode == 1 || game.mode >= 6);
	}

	@Test
	public void anEncounterBringsTheLevelsCards() {
		// The encounter is written out here so the mode can be checked before the command menu
		// appears.
		game.encounterChance = 1000;
		step((right = !right) ? RIGHT : LEFT);
		waitFor("the battle", () -> game.gameState == 3);
		assertEquals("the scene slides in", 0, game.mode);
		waitFor("the command menu", () -> game.mode == 1);
		game.encounterChance = 0;
		int enemies = 0;
		for (int slot = 0; slot < 3; slot++) {
			if (game.enemyStats[slot][1] > 0) {
				enemies++;
				assertTrue(game.enemyStats[slot][0] == 3 || game.enemyStats[slot][0] == 4);
			}
		}
		// A level-2 encounter brings one or two enemies, each card 3 or 4, and leaves inBattle
		// false, so escape stays on the menu.
		assertTrue(enemies >= 1 && enemies <= 2);
		assertFalse(game.inBattle);
	}

	@Test
	public void theCommandMenuWrapsAndOffersResetWithMemberOne() {
		encounter();
		// UP from the first entry wraps to the last: entry 3 of four with member 1 absent, entry 4
		// of five once member 1 is present.
		press(UP);
		assertEquals("逃跑 last", 3, game.commandState);
		press(DOWN);
		assertEquals(0, game.commandState);
		game.memberStats[1][0] = 1;
		press(UP);
		assertEquals("重置 last", 4, game.commandState);
		press(DOWN);
		game.memberStats[1][0] = 0;
	}

	@Test
	public void anAttackTakesAttackLessDefenceAndTheEnemyStrikesBack() {
		encounter();
		oneEnemy(50, 1, 3);
		command(0);
		assertEquals("picking the enemy", 4, game.mode);
		press(OK);
		playTheRound();
		// Member 0's attack of 8, less the defence of 3, takes 5 of the 50 HP. The enemy's attack
		// of 1 still costs member 0 one HP out of 30.
		assertEquals(50 - (8 - 3), game.enemyStats[0][1]);
		assertEquals("at least the card's floor", 30 - 1, game.memberStats[0][2]);
	}

	@Test
	public void anItemIsSpentWhenChosenAndWorksAtTheMembersTurn() {
		encounter();
		oneEnemy(50, 1, 3);
		// The item count drops from 10 to 9 when the item is chosen. HP then goes 15, plus 10 from
		// the item, minus 1 from the enemy's strike: 24.
		game.memberStats[0][2] = 15;
		command(1);
		assertEquals(2, game.mode);
		press(OK);
		assertEquals("picking the member", 4, game.mode);
		press(OK);
		assertEquals(9, game.itemCounts[0][0]);
		playTheRound();
		assertEquals(15 + 10 - 1, game.memberStats[0][2]);
	}

	@Test
	public void aSkillNeedsItsMpHitsTheEnemyAndCostsIt() {
		encounter();
		oneEnemy(50, 1, 3);
		// With MP 5 the skill is refused with a message; with MP 40 it goes ahead. 25 * 4 / 20 =
		// 5, less 3 / 2 = 1, gives 4, which is also the floor, so HP 50 drops to 46 and the skill
		// costs 6 MP.
		game.memberStats[0][23] = 1;
		game.memberStats[0][3] = 5;
		command(2);
		assertEquals(3, game.mode);
		press(OK);
		assertEquals("精力不足", game.messageText);
		closeMessages();
		game.memberStats[0][3] = 40;
		press(OK);
		assertEquals(4, game.mode);
		press(OK);
		playTheRound();
		assertEquals("25 * 4 / 20 - 3 / 2, at least 4", 46, game.enemyStats[0][1]);
		assertEquals(40 - 6, game.memberStats[0][3]);
	}

	@Test
	public void aFailedEscapeTakesEscapeOffTheMenu() {
		encounter();
		GameCanvas.random = new java.util.Random(1); // the first roll, 325, beats level 1's 50
		command(3);
		// A failed escape sets inBattle, which takes escape off the menu, so UP wraps to entry 2
		// of three. The enemy with 1 HP then falls and the map returns.
		assertTrue(game.inBattle);
		assertFalse(game.escaped);
		assertEquals(1, game.mode);
		press(UP);
		assertEquals("攻击 物品 武功", 2, game.commandState);
		oneEnemy(1, 1, 0);
		command(0);
		press(OK);
		playTheRound();
		waitFor("the message", () -> game.hasMessage);
		closeMessages();
		waitFor("the map", () -> game.gameState == 2);
	}

	@Test
	public void resetReturnsToThePreviousMemberAndGivesTheItemBack() {
		// With member 1 present, choosing an item for member 0 moves the choice to slot 1. Reset
		// (entry 4) goes back to slot 0 and returns the item, 9 back to 10. A skill choice is
		// undone the same way but leaves item 23's count at 0.
		game.memberStats[1][0] = 1;
		encounter();
		command(1);
		press(OK);
		press(OK);
		assertEquals(9, game.itemCounts[0][0]);
		assertEquals(1, game.activeSlot);
		command(4);
		assertEquals(0, game.activeSlot);
		assertEquals(10, game.itemCounts[0][0]);

		game.memberStats[0][23] = 1;
		command(2);
		press(OK);
		press(OK);
		assertEquals(1, game.activeSlot);
		command(4);
		assertEquals(0, game.activeSlot);
		assertEquals("a skill gives no item back", 0, game.itemCounts[23][0]);
	}

	@Test
	public void victoryGivesExperienceALevelAndASkillThenTheMap() {
		encounter();
		// Level 4, one experience short of expTable[3]: the win reaches level 5, which teaches
		// skill 23 and refills HP to the raised maximum in column 4.
		oneEnemy(5, 1, 0);
		game.memberStats[0][1] = 4;
		game.characterLevels[0] = game.expTable[3] - 1;
		command(0);
		press(OK);
		playTheRound();
		waitFor("the message", () -> game.hasMessage);
		String message = game.messageText;
		assertTrue(message, message.startsWith("战斗获胜！"));
		assertTrue(message, message.contains("点经验值！李玉英等级上升至5级！李玉英学会飞火链锁！"));
		assertEquals(1, game.memberStats[0][23]);
		assertEquals("refilled to the grown maximum", game.memberStats[0][4], game.memberStats[0][2]);
		closeMessages();
		waitFor("the map", () -> game.gameState == 2 && game.mode == 0);
	}
}
