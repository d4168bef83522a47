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
	public short[][] conditions;
	// [n][0] = flag, [n][1] = value: written to saveBuffer when the action ends.
	public short[][] flagWrites;
	// The lines shown one after another, each with its portrait (0..11, -1 none).
	public String[] texts;
	public byte[] portraits;
	// Item ids and counts given (count > 0) or taken (count < 0) when the action ends.
	public short[] itemIds;
	public short[] itemAmounts;
	// [n] = col, row, tile, flag, overlay: map cells rewritten when the action ends.
	public byte[][] cellChanges;

	private int conditionCount, flagWriteCount, textCount, itemCount, cellChangeCount;
	// Where the hero goes: 0 nowhere, 1..9 that level, 99 an auto-walk, above 9 the end.
	private int targetLevel, targetCol, targetRow;
	// Enemy cards of a fixed battle; none when the file gives no extra values.
	private int[] battleCards;
	private int member;
	// The next line to show while the action runs.
	private int line;

	public void addCondition(int flag, int value) {
		conditions[conditionCount][0] = (short) flag;
		conditions[conditionCount++][1] = (short) value;
	}

	public void addFlagWrite(int flag, int value) {
		flagWrites[flagWriteCount][0] = (short) flag;
		flagWrites[flagWriteCount++][1] = (short) value;
	}

	public void addText(String text, int portrait) {
		texts[textCount] = text;
		portraits[textCount++] = (byte) portrait;
	}

	public void addItem(int item, int count) {
		itemIds[itemCount] = (short) item;
		itemAmounts[itemCount++] = (short) count;
	}

	public void addCellChange(int col, int row, int tile, int flag, int overlay) {
		cellChanges[cellChangeCount][0] = (byte) col;
		cellChanges[cellChangeCount][1] = (byte) row;
		cellChanges[cellChangeCount][2] = (byte) tile;
		cellChanges[cellChangeCount][3] = (byte) flag;
		cellChanges[cellChangeCount++][4] = (byte) overlay;
	}

	public void setDestination(int level, int col, int row) {
		targetLevel = level;
		targetCol = col;
		targetRow = row;
	}

	public void setBattleCards(int card1, int card2, int card3) {
		battleCards = new int[] {card1, card2, card3};
	}

	public void setMember(int member) {
		this.member = member;
	}

	// An object that already acted in this game (all its flagWrites hold) rewrites its cells again.
	public void attach(GameCanvas canvas) {
		if (flagWrites.length > 0 && holds(canvas, flagWrites)) {
			applyEntries(canvas);
		}
	}

	public boolean isActive(GameCanvas canvas) {
		return holds(canvas, conditions);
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
			canvas.appendMessage(texts[line], portraits[line]);
			line++;
			return;
		}
		canvas.endFlag = false;
		for (int i = 0; i < flagWrites.length; i++) {
			canvas.saveBuffer[flagWrites[i][0]] = (byte) flagWrites[i][1];
		}
		for (int i = 0; i < itemIds.length; i++) {
			canvas.itemCounts[itemIds[i]][0] += itemAmounts[i];
			if (canvas.itemCounts[itemIds[i]][0] < 0) {
				canvas.itemCounts[itemIds[i]][0] = 0;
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
		for (int i = 0; i < cellChanges.length; i++) {
			canvas.cellTiles[cellChanges[i][0]][cellChanges[i][1]] = cellChanges[i][2];
			canvas.cellFlags[cellChanges[i][0]][cellChanges[i][1]] = cellChanges[i][3];
			canvas.cellOverlays[cellChanges[i][0]][cellChanges[i][1]] = cellChanges[i][4];
		}
	}
}
