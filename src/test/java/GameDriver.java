import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.Assert;
import org.microemu.app.Headless;

// Starts GameMidlet in MicroEmulator's Headless (memory record store) inside the test JVM and
// drives the running game with keys. One game a JVM: each test class runs in its own fork.
public class GameDriver {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = 53, MENU = -6, BACK = -7;
	public static GameCanvas game;

	public static GameCanvas start() {
		if (GameCanvas.instance == null) {
			Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet"});
		}
		waitFor("the title menu", () -> GameCanvas.instance != null && GameCanvas.instance.gameState == 1
				&& GameCanvas.instance.mode == 0);
		return game = GameCanvas.instance;
	}

	// From the title: 开始游戏, the story, 确定, until the curtain of level 1 is open.
	public static GameCanvas newGame() {
		start();
		choose(0);
		waitFor("the story", () -> game.mode == 6);
		press(BACK);
		waitForMap(1);
		return game;
	}

	// A game resumed on the title from a saved game at this level and cell; flags lists
	// saveBuffer pairs (flag, value) of the story so far.
	public static GameCanvas startAt(int level, int col, int row, int... flags) {
		start();
		game.initLevelTables();
		for (int i = 0; i < flags.length; i += 2) {
			game.saveBuffer[flags[i]] = (byte) flags[i + 1];
		}
		game.currentLevel = level;
		game.cameraX = (short) col;
		game.cameraY = (short) row;
		Assert.assertTrue(game.saveGame());
		choose(1);
		waitForMap(level);
		return game;
	}

	// For rule tests: a started game whose loop has ended, so its methods can be called directly.
	public static void stopTheLoop() {
		start();
		GameCanvas.running = false;
		waitFor("the loop to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
		game.initLevelTables();
	}

	// Reads a level as the second, loading call of loadLevel does; returns one of its objects.
	public static BattleUnit load(int level, int object) {
		game.loadPending = 0;
		game.loadLevel(level);
		game.loadLevel(level);
		return game.levelObjects[object];
	}

	// Moves the red title entry to item.
	public static void select(int item) {
		while (game.titleMenuIndex != item) {
			press(DOWN);
		}
	}

	public static void choose(int item) {
		choose(() -> game.titleMenuIndex, item);
	}

	// Moves a menu's cursor down to entry and presses OK on it.
	public static void choose(IntSupplier cursor, int entry) {
		while (cursor.getAsInt() != entry) {
			press(DOWN);
		}
		press(OK);
	}

	public static void waitForMap(int level) {
		waitFor("level " + level, () -> game.gameState == 2 && game.mode == 0 && game.currentLevel == level
				&& game.levelObjects != null);
	}

	// One step (or one turn where the way is blocked), with the key held until it has begun.
	public static void step(int key) {
		hold(key, 500, () -> game.animState == 2);
		waitFor("the step to end", () -> game.animState == 1 && game.stepFrame == 0);
		sleep(150);
	}

	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	// One key press: held until a frame has taken it (at most 2 s), then released.
	public static void press(int key) {
		hold(key, 2000, () -> game.keyCode == 8888);
		sleep(160);
	}

	// Holds the key down until taken, or for at most ms, then releases it.
	static void hold(int key, long ms, BooleanSupplier taken) {
		game.keyPressed(key);
		long end = System.currentTimeMillis() + ms;
		while (!taken.getAsBoolean() && System.currentTimeMillis() < end) {
			sleep(10);
		}
		game.keyReleased(key);
	}

	// Pages through every message showing until the box is closed.
	public static void closeMessages() {
		do {
			waitFor("a line or the end of the action", () -> game.hasMessage || !game.endFlag);
			if (game.hasMessage) {
				press(OK);
			}
		} while (game.hasMessage || game.endFlag);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
