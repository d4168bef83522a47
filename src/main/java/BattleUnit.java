import javax.microedition.lcdui.Graphics;

// One object placed on a level map: a person, chest, door, exit or trigger. GameCanvas.loadLevel
// reads it from the level file; its action shows its lines, then sets flags, gives or takes items,
// rewrites map cells, lets a member join and starts a battle or moves the hero.
public class BattleUnit {
	// The object stands on cell (col, row). unitType 0 acts when the hero faces it and presses OK,
	// 1 when the hero steps onto it.
	public byte row;
	public int id;
	public int unitType;
	public int col;

	// [n][0] = flag, [n][1] = value: the object is active only while every pair holds.
	public short[][] points;
	// [n][0] = flag, [n][1] = value: written to saveBuffer when the action ends.
	public short[][] altPoints;
	// The lines shown one after another, each with its portrait (0..11, -1 none).
	public String[] texts;
	public byte[] textTypes;
	// Item ids and counts given (count > 0) or taken (count < 0) when the action ends.
	public short[] coordX;
	public short[] coordY;
	// [n] = col, row, tile, flag, overlay: map cells rewritten when the action ends.
	public byte[][] entries;

	private int pointCount, altPointCount, textCount, coordCount, entryCount;
	// Where the hero goes: 0 nowhere, 1..9 that level, 99 an auto-walk, above 9 the end.
	private int targetLevel, targetCol, targetRow;
	// Enemy cards of a fixed battle; none when the file gives no extra values.
	private int[] battleCards;
	private int member;
	// The next line to show while the action runs.
	private int line;

	public void addPoint(int flag, int value) {
		points[pointCount][0] = (short) flag;
		points[pointCount++][1] = (short) value;
	}

	public void addAltPoint(int flag, int value) {
		altPoints[altPointCount][0] = (short) flag;
		altPoints[altPointCount++][1] = (short) value;
	}

	public void addText(String text, int portrait) {
		texts[textCount] = text;
		textTypes[textCount++] = (byte) portrait;
	}

	public void addCoord(int item, int count) {
		coordX[coordCount] = (short) item;
		coordY[coordCount++] = (short) count;
	}

	public void addEntry(int col, int row, int tile, int flag, int overlay) {
		entries[entryCount][0] = (byte) col;
		entries[entryCount][1] = (byte) row;
		entries[entryCount][2] = (byte) tile;
		entries[entryCount][3] = (byte) flag;
		entries[entryCount++][4] = (byte) overlay;
	}

	public void setStats(int level, int col, int row) {
		targetLevel = level;
		targetCol = col;
		targetRow = row;
	}

	public void setExtra(int card1, int card2, int card3) {
		battleCards = new int[] {card1, card2, card3};
	}

	public void setValue(int member) {
		this.member = member;
	}

	// An object that already acted in this game (all its altPoints hold) rewrites its cells again.
	public void attach(GameCanvas canvas) {
		if (altPoints.length > 0 && holds(canvas, altPoints)) {
			applyEntries(canvas);
		}
	}

	public boolean isActive(GameCanvas canvas) {
		return holds(canvas, points);
	}

	public void act(GameCanvas canvas, Graphics g) {
		canvas.endFlag = true;
		line = 0;
	}

	// Runs the action one frame at a time while canvas.endFlag is set.
	public void draw(GameCanvas canvas, Graphics g) {
		if (canvas.hasMessage) {
			return;
		}
		if (line < texts.length) {
			canvas.appendMessage(texts[line], textTypes[line]);
			line++;
			return;
		}
		canvas.endFlag = false;
		for (int i = 0; i < altPoints.length; i++) {
			canvas.saveBuffer[altPoints[i][0]] = (byte) altPoints[i][1];
		}
		for (int i = 0; i < coordX.length; i++) {
			canvas.itemCounts[coordX[i]][0] += coordY[i];
			if (canvas.itemCounts[coordX[i]][0] < 0) {
				canvas.itemCounts[coordX[i]][0] = 0;
			}
		}
		applyEntries(canvas);
		if (member > 0) {
			canvas.memberStats[member][0] = 1;
		}
		if (battleCards != null) {
			canvas.resetBattle();
			for (int i = 0; i < battleCards.length; i++) {
				if (battleCards[i] != 0) {
					canvas.addMember(battleCards[i]);
				}
			}
			canvas.startBattle();
		} else if (targetLevel == 99) {
			GameCanvas.fx = targetCol;
			GameCanvas.fy = targetRow;
			canvas.loadLevel(99);
		} else if (targetLevel > 0) {
			canvas.cameraX = (short) targetCol;
			canvas.cameraY = (short) targetRow;
			canvas.loadLevel(targetLevel);
		}
	}

	private boolean holds(GameCanvas canvas, short[][] pairs) {
		for (int i = 0; i < pairs.length; i++) {
			if (canvas.saveBuffer[pairs[i][0]] != pairs[i][1]) {
				return false;
			}
		}
		return true;
	}

	private void applyEntries(GameCanvas canvas) {
		for (int i = 0; i < entries.length; i++) {
			canvas.cellTiles[entries[i][0]][entries[i][1]] = entries[i][2];
			canvas.cellFlags[entries[i][0]][entries[i][1]] = entries[i][3];
			canvas.cellOverlays[entries[i][0]][entries[i][1]] = entries[i][4];
		}
	}
}
