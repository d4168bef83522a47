import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// BattleUnit's rules, on the level objects as loadLevel reads them, with the game loop stopped.
public class BattleUnitTest extends GameDriver {
	@BeforeClass
	public static void stop() {
		stopTheLoop();
	}

	// Runs an action to its end as paintFrame does, each line read and closed.
	static void play(BattleUnit unit) {
		unit.act(game, null);
		while (game.endFlag) {
			unit.draw(game, null);
			game.hasMessage = false;
		}
	}

	@Test
	public void everyConditionMustHold() {
		BattleUnit door = load(5, 1);
		assertFalse(door.isActive(game));
		game.saveBuffer[5] = 1;
		assertTrue(door.isActive(game));
		game.saveBuffer[6] = 1;
		assertFalse(door.isActive(game));
		game.saveBuffer[5] = 0;
		game.saveBuffer[6] = 0;
	}

	@Test
	public void itemsTakenNeverGoBelowZeroAndCellsComeBackAfterALoad() {
		BattleUnit door = load(5, 1);
		game.itemCounts[38][0] = 0;
		play(door);
		assertEquals(0, game.itemCounts[38][0]);
		assertEquals(1, game.saveBuffer[6]);
		assertTrue(game.isWalkable(2, 6));
		load(5, 1);
		assertTrue("re-applied once its flags hold", game.isWalkable(2, 6));
		game.saveBuffer[6] = 0;
		load(5, 1);
		assertFalse(game.isWalkable(2, 6));
	}
}
