import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable{
	public boolean running;
	public static int screenWidth;
	public static int screenHeight;
	public int index;
	public int statIndex;
	public int foundSlot;
	public int choice;
	public Image background;
	public Image enemyPhoto;
	public Image arrowImage2;
	public Image overlayImage;
	public Image imgBlood;
	public Image winImg;
	public Image buttonImage;
	public Image bigSlashImage;
	public Image flameImage;
	public Image arrowImage;
	public Image imgFire3;
	public int mode = 0;
	public int phase2 = 0;
	private static final byte MODE_CLEAR = 0;
	private static final byte MODE_BATTLE_END = 7;
	public boolean endFlag = false;
	public boolean hasMessage = false;
	public byte tileCols = 0;
	public byte direction = 0;
	public byte[][] tileData;
	public byte[][] overlayIds;
	public int tilesPerRow;
	public BattleUnit[] enemies = null;
	public Font font;
	public byte[][] directionTable = {{27,6},{26,7},{29,6},{0,0}};
	public int[][] attackOffsets = {{0,-26,0,-26,18,20},{-136,-26,0,-26,20,19},{-85,-26,0,-26,19,19},new int[0],new int[0],
			new int[0],new int[0],new int[0],new int[0]};
	public byte actionFrame;
	public int[] expTable = new int[50];
	public short[][] unitStats  = new short[3][32];
	public int[] characterLevels = new int[3];
	public String[] characterNames = new String[3];
	public String[][] attrNames = new String[3][6];
	public short[][] itemCounts = new short[70][2];
	public String[][] itemNames = new String[46][2];
	public short[][] cardTable = new short[26][11];
	public short tileCol;
	public short tileRow;
	public short drawX = 0;
	public short drawY = 0;
	public int tileRem;
	public int tileQuot;
	public short activeSlot = 0;
	public byte[][] actionPlan = new byte[3][2];
	public byte fallState = 0;
	public short[][] partyMembers= new short[3][6];
	public short[][] menuPositions = {{124,197},{104,217},{124,237},{15,190},{30,208},{16,226}};
	public byte battleState = 0;
	public byte lastTarget = -1;
	public byte attackIndex = 0;
	public byte camp;
	public int[][] flamePos = {{0,0},{0,0},{0,0},{0,0}};
	public static Random random = new Random();
	public int animFrame = 0;
	public int counter2;
	public void drawEffect(Graphics graphics, int variant, int x, int y, int effectType){
		byte column;
		if (effectType == 0){
			switch (variant){
				case 1:
					graphics.setColor(216, 255, 0);
					graphics.drawArc(x + 10, y - 39, 10, 3, 0, 360);
					graphics.drawArc(x + 11, y - 39, 9, 2, 0, 360);
					break;
				case 2:
					graphics.setColor(132, 255, 0);
					graphics.drawArc(x + 5, y - 34, 20, 7, 120, 300);
					graphics.drawArc(x + 6, y - 34, 18, 6, 120, 300);
					graphics.drawArc(x + 7, y - 34, 16, 5, 120, 300);
					break;
				case 3:
					graphics.setColor(2, 240, 2);
					graphics.drawArc(x + 3, y - 26, 24, 7, 120, 300);
					graphics.drawArc(x + 4, y - 26, 22, 6, 120, 300);
					graphics.drawArc(x + 5, y - 26, 20, 5, 120, 300);
					break;
				case 4:
					graphics.setColor(2, 240, 2);
					graphics.drawArc(x + 1, y - 17, 29, 8, 120, 300);
					graphics.drawArc(x + 2, y - 17, 27, 7, 120, 300);
					graphics.drawArc(x + 3, y - 17, 25, 6, 120, 300);
					break;
				case 5:
					graphics.setColor(29, 152, 0);
					graphics.drawArc(x, y - 8, 31, 8, 120, 300);
					graphics.drawArc(x + 1, y - 8, 29, 7, 120, 300);
					graphics.drawArc(x + 2, y - 7, 27, 5, 120, 300);
				default:
					break;
			}
		}
		if (effectType == 1){
			switch (variant){
				case 1:
					y += 8;
					break;
				case 2:
					y += 4;
			}
			frameSwitch:
			switch (variant){
				case 1:
					// 火焰按 camp 记录的帧逐帧绘制
					switch (camp){
						case 0:
							break;
						case 3:
							// The flame frames sit in flameImage at columns 0, 15, 35 and 52, with
							// clip widths 15, 20, 17 and 16, so each clip shows one frame.
							flamePos[camp][0] = x;
							flamePos[camp][1] = y;
							graphics.setClip(x, y - 6 - 16 - 32, 16, 32);
							graphics.drawImage(flameImage, x - 52, y - 6 - 16 - 32, 20);
							camp = 0;
						case 2:
							flamePos[camp][0] = x;
							flamePos[camp][1] = y;
							graphics.setClip(flamePos[2][0], flamePos[2][1] - 6 - 16 - 32, 17, 32);
							graphics.drawImage(flameImage, flamePos[2][0] - 35, flamePos[2][1] - 6 - 16 - 32, 20);
							if (camp < 3){
								camp = 3;
							}
						case 1:
							flamePos[camp][0] = x;
							flamePos[camp][1] = y;
							graphics.setClip(flamePos[1][0], flamePos[1][1] - 6 - 16 - 32, 20, 32);
							graphics.drawImage(flameImage, flamePos[1][0] - 15, flamePos[1][1] - 6 - 16 - 32, 20);
							if (camp < 2){
								camp = 2;
							}
							break;
						default:
							break frameSwitch;
					}
					flamePos[camp][0] = x;
					flamePos[camp][1] = y;
					graphics.setClip(flamePos[0][0], flamePos[0][1] - 6 - 16 - 32, 15, 32);
					graphics.drawImage(flameImage, flamePos[0][0], flamePos[0][1] - 6 - 16 - 32, 20);
					if (camp < 1){
						camp = 1;
					}
					break;
				// The arrow has two 32-pixel frames, and camp toggles between 0 and 1. camp is
				// shared by every variant, so changing variant resumes from whatever frame was
				// left.
				case 2:
					switch (camp){
						case 0:
							graphics.setClip(x, y - 4 - 16 - 16 + 4, 32, 16);
							graphics.drawImage(arrowImage, x, y - 4 - 16 - 16 + 4, 20);
							camp = 1;
							break frameSwitch;
						case 1:
							graphics.setClip(x, y - 4 - 16 - 16 + 4, 32, 16);
							graphics.drawImage(arrowImage, x - 32, y - 4 - 16 - 16 + 4, 20);
							camp = 0;
						default:
							break frameSwitch;
					}
				// Four 30-pixel fire frames, cycled by camp 0 to 3.
				case 3:
					switch (camp){
						case 0:
							graphics.setClip(x, y - 30, 30, 40);
							graphics.drawImage(imgFire3, x, y - 30, 20);
							camp = 1;
							break frameSwitch;
						case 1:
							graphics.setClip(x, y - 30, 30, 40);
							graphics.drawImage(imgFire3, x - 30, y - 30, 20);
							camp = 2;
							break frameSwitch;
						case 2:
							graphics.setClip(x, y - 30, 30, 40);
							graphics.drawImage(imgFire3, x - 60, y - 30, 20);
							camp = 3;
							break frameSwitch;
						case 3:
							graphics.setClip(x, y - 30, 30, 40);
							graphics.drawImage(imgFire3, x - 90, y - 30, 20);
							camp = 0;
						default:
							break frameSwitch;
					}
				default:
					break frameSwitch;
			}
		}
		if (effectType == 2){
			switch (variant){
				case 1:
					y -= 4;
					graphics.setColor(255, 0, 0);
					graphics.drawArc(x + 1, y - 34, 10, 35, 260, 190);
					graphics.drawArc(x + 1, y - 35, 9, 35, 260, 190);
					graphics.drawArc(x, y - 35, 9, 34, 260, 190);
					graphics.setColor(118, 0, 0);
					graphics.drawArc(x, y - 34, 8, 32, 240, 190);
					graphics.drawArc(x, y - 34, 7, 31, 240, 190);
					graphics.drawArc(x, y - 34, 7, 30, 240, 190);
					graphics.drawArc(x, y - 34, 7, 29, 240, 190);
					break;
				case 2:
					graphics.setColor(255, 0, 0);
					graphics.drawLine(x, y - 21, x, y - 3);
					graphics.drawLine(x + 1, y - 25, x + 1, y - 0);
					graphics.drawLine(x + 2, y - 21, x + 2, y - 3);
					graphics.fillArc(x, y - 24, 3, 24, 0, 360);
					graphics.setColor(118, 0, 0);
					graphics.drawLine(x + 1, y - 21, x + 1, y - 4);
			}
		}
		if (effectType == 3){
			int baseX = x;
			int baseY = y;
			column = (byte)(actionFrame - 1);
			// Variants fall through: variant 3 draws three staggered slashes, 2 draws two and 1
			// draws one. column is actionFrame - 1. The slot at baseX+18 shows columns 0-4,
			// baseX+3 shows 3-7 and baseX-10 shows 6-10, each frame 20 pixels wide. With
			// actionFrame 5, the first slot shows frame 4 and the second shows frame 1.
			switch (variant){
				case 3:
					x = baseX - 10;
					y = baseY + 6;
					graphics.setClip(x, y - 35, 20, 35);
					if (column > 5 && column < 11){
						graphics.drawImage(buttonImage, x - (column - 6) * 20, y - 35, 20);
					}
				case 2:
					x = baseX + 3;
					y = baseY + 6;
					graphics.setClip(x, y - 35, 20, 35);
					if (column > 2 && column < 8){
						graphics.drawImage(buttonImage, x - (column - 3) * 20, y - 35, 20);
					}
				case 1:
					x = baseX + 18;
					y = baseY + 6;
					graphics.setClip(x, y - 35, 20, 35);
					if (column < 5){
						graphics.drawImage(buttonImage, x - column * 20, y - 35, 20);
					}
			}

			// Resets the clip so later drawing is not cut to the last frame.
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
		if (effectType == 4){
			int baseX = x;
			int baseY = y;
			column = (byte)(actionFrame - 1);
			// This uses the same staggering with 32-pixel frames and four frames per slot. The
			// last column of each window repeats frame 3, so column 4 draws at x - 96.
			switch (variant){
				case 3:
					x = baseX - 10;
					y = baseY + 6;
					graphics.setClip(x, y - 38, 32, 38);
					if (column > 5 && column < 10){
						graphics.drawImage(bigSlashImage, x - (column - 6) * 32, y - 38, 20);
					} else if (column == 10){
						graphics.drawImage(bigSlashImage, x - (column - 7) * 32, y - 38, 20);
					}
				case 2:
					x = baseX + 3;
					y = baseY + 6;
					graphics.setClip(x, y - 38, 32, 38);
					if (column > 2 && column < 7){
						graphics.drawImage(bigSlashImage, x - (column - 3) * 32, y - 38, 20);
					} else if (column == 7){
						graphics.drawImage(bigSlashImage, x - (column - 4) * 32, y - 38, 20);
					}
				case 1:
					x = baseX + 18;
					y = baseY + 6;
					graphics.setClip(x, y - 38, 32, 38);
					if (column < 4){
						graphics.drawImage(bigSlashImage, x - column * 32, y - 38, 20);
					} else if (column == 4){
						graphics.drawImage(bigSlashImage, x - (column - 1) * 32, y - 38, 20);
					}
					break;
				default:
					break;
			}

			graphics.setClip(0, 0, screenWidth, screenHeight);
		}

	}
	/**
	 * Returns 2 when no party unit is present with [2] (HP) above 0, 1 when no enemy has [1] above
	 * 0, and otherwise 0. The party is checked first, so a double wipeout counts as 2. index and
	 * foundSlot are left changed.
	 */
	public byte checkBattleResult(){
		byte result = 0;
		index = 0;
		foundSlot = -1;
		while (index < 3) {

			if (unitStats[index][0] > 0 && unitStats[index][2] > 0) {
				foundSlot = index;
				break;
			}
			++index;
		}

		if (foundSlot == -1) {
			result = 2;
		} else {
			index = 0;
			foundSlot = -1;

			while (index < 3) {
				if (partyMembers[index][1] > 0) {
					foundSlot = index;
					break;
				}
				++index;
			}

			if (foundSlot == -1) {
				result = 1;
			}
		}

		return result;
	}
	public static boolean chance(int chance){
			// nextInt() % 1000 lies in -999..999, so after abs the result is 0..999 and chance is
			// per mille: 250 gives 25%. Taking the remainder first also avoids
			// Math.abs(Integer.MIN_VALUE), which stays negative.
			return Math.abs(random.nextInt() % 1000) < chance;
	}
	public void settleBattle(Graphics g){
		String message = "";
		int[] drops = new int[3];
		boolean[] dropped = new boolean[3];
		int[] dropCount = new int[3];
		int[] dropTypes = new int[3];

		for (int slot = 0; slot < 3; ++slot) {
			drops[slot] = -1;
			dropped[slot] = false;
			dropCount[slot] = 0;
			dropTypes[slot] = -1;
		}

		switch (battleState) {
			case 1:
				String resultMsg = message + "战斗获胜！";
				choice = 0;
				index = 0;
				counter2 = 0;

				while (index < 3) {
					if (partyMembers[index][0] > 0) {
						choice += cardTable[partyMembers[index][0]][4];

						// The second drop (columns 7 and 8) is rolled only if the first (columns 5
						// and 6) fails, so an enemy drops at most one item. Counts go into the
						// inventory here, before the message is built.
						if (chance(cardTable[partyMembers[index][0]][6])) {
							++itemCounts[cardTable[partyMembers[index][0]][5]][0];
							drops[index] = cardTable[partyMembers[index][0]][5];
							dropped[index] = true;
						} else if (chance(cardTable[partyMembers[index][0]][8])) {
							++itemCounts[cardTable[partyMembers[index][0]][7]][0];
							drops[index] = cardTable[partyMembers[index][0]][7];
							dropped[index] = true;
						}
					}

					++index;
					++counter2;
				}

				// Groups the drops by item so the message reads item×2 instead of naming the same
				// item twice.
				int distinct = 0;

				for (int member = 0; member < 3; ++member) {
					if (dropped[member]) {
						if (distinct > 0) {
							switch (distinct) {
								case 1:
									if (drops[member] == dropTypes[0]) {
										++dropCount[0];
									} else {
										distinct = 2;
										dropTypes[1] = drops[member];
										++dropCount[1];
									}
									break;
								case 2:
									if (drops[member] == dropTypes[0]) {
										++dropCount[0];
									}

									if (drops[member] == dropTypes[1]) {
										++dropCount[1];
									}

									if (drops[member] != dropTypes[0] && drops[member] != dropTypes[1]) {
										distinct = 3;
										++dropCount[2];
									}
									break;
							}
						}

						if (distinct == 0) {
							dropTypes[distinct] = drops[member];
							++dropCount[distinct];
							distinct = 1;
						}
					}
				}

				for (int member = 0; member < 3; ++member) {
					if (dropCount[member] > 1) {
						resultMsg = resultMsg + "获得" + itemNames[dropTypes[member]][0] + "×" + dropCount[member] + ",";
					} else if (dropCount[member] > 0) {
						resultMsg = resultMsg + "获得" + itemNames[dropTypes[member]][0] + ",";
					}
				}

				message = resultMsg + "得到" + choice + "点经验值！";
				index = 0;

				// Only standing party units gain experience. characterLevels holds accumulated
				// experience and is compared against expTable[level - 1].
				while (index < 3) {
					if (unitStats[index][0] > 0 && unitStats[index][2] > 0) {
						unitStats[index][0] = 1;
						characterLevels[index] += choice;

						// This is an if, not a loop, so a unit gains at most one level per battle.
						// The level stays at or below 50, the size of expTable.
						if (unitStats[index][1] < 50 && characterLevels[index] >= expTable[unitStats[index][1] - 1]) {
							++unitStats[index][1];
							statIndex = 4;

							// Stats 4..9 grow by the amounts in 10..15, then 2 and 3 are refilled
							// from the new 4 and 5.
							while (statIndex < 10) {
								unitStats[index][statIndex] += unitStats[index][statIndex + 6];
								++statIndex;
							}

							statIndex = 2;

							while (statIndex < 4) {
								unitStats[index][statIndex] = unitStats[index][statIndex + 2];
								++statIndex;
							}

							message = message + characterNames[index] + "等级上升至" + unitStats[index][1] + "级！";
							// Levels 5, 14 and 23 set the flag at 23 + level / 9. The shift binds
							// after the subtraction: level 14 gives (2 - 1) << 1 = 2.
							if (unitStats[index][1] % 9 == 5 && unitStats[index][1] < 24) {
								unitStats[index][23 + unitStats[index][1] / 9] = 1;
								message = message + characterNames[index] + "学会" + attrNames[index][unitStats[index][1] / 5 - 1 << 1] + "！";
							}
						}
					}

					++index;
				}

				index = 20;

				while (index < 23) {
					if (unitStats[0][index] >= 28) {
						// counter2 is 3 here, left over from the enemy loop.
						message = message + advanceSkill(0, index, counter2);
					}

					++index;
				}
				break;
			case 2:
				message = message + "一切都结束了。";
				break;
		}

		mode = MODE_BATTLE_END;
		appendMessage(message, -1);
	}

	public void paintBattle(Graphics graphics){
		drawBackground(graphics);
		drawHpBars(graphics);
		index = 0;

		while(index < 3) {
			if (unitStats[index][0] > 0) {
				// Party units use menuPositions 0-2 and enemies use 3-5.
				drawUnit(graphics, menuPositions[index][0], menuPositions[index][1], index, 0, 0, index == activeSlot ? 1 : 0);
			}

			++index;
		}

		index = 0;

		while(index < 3) {
			if (partyMembers[index][1] > 0) {
				drawUnit(graphics, menuPositions[index + 3][0], menuPositions[index + 3][1], partyMembers[index][0], 0, 0, 0);
			}

			++index;
		}

		// The battle is left only after the message is dismissed. Victory sets phase2 to 2; defeat
		// clears the map and sets phase2 to 1.
		if (!hasMessage) {
			switch(battleState) {
				case 1:
					phase2 = 2;
					mode =MODE_CLEAR;
					break;
				case 2:
					clearMap();
					phase2 = 1;
					mode = MODE_CLEAR;
					endFlag = false;
			}
		}
	}

	public void selectNextUnit(byte slot, byte item, byte action){
		// A negative slot starts the search at unit 0 without recording a plan.
		if (slot >= 0) {
			mode = 1;
			actionPlan[slot][0] = action;
			actionPlan[slot][1] = item;
		} else {
			slot = -1;
		}

		byte next;
		for(next = (byte)(slot + 1); next < 3 && (unitStats[next][0] <= 0 || unitStats[next][2] <= 0); ++next) {
		}

		activeSlot = next;
		// Once every unit has a plan, this switches to mode 5 and resets the animation counters so
		// the turn plays from the start.
		if (activeSlot >= 3) {
			activeSlot = 0;
			mode = 5;
			fallState =  0;
			actionFrame = 0;
			lastTarget= -1;
			attackIndex = 0;
		}

		// Items 0..19 are used up when chosen, whether or not a slot was given.
		if (item >= 0 && item < 20) {
			--itemCounts[item][0];
		}

	}
	public void drawHpBars(Graphics graphics){
		graphics.setClip(0, 0, screenWidth, screenHeight);
		short hp = unitStats[activeSlot][2];
		graphics.drawRoundRect(menuPositions[activeSlot][0], menuPositions[activeSlot][1] - 35 - 7, 30, 6, 8, 3);
		graphics.setColor(10027059);
		// Bar width is current * 30 / max, so 45 of 90 HP gives 15 pixels. The max ([4] here, [5]
		// for MP) must be above 0. 10027059 is 0x990033 and 153 is 0x000099.
		graphics.fillRoundRect(menuPositions[activeSlot][0], menuPositions[activeSlot][1] - 35 - 7, hp * 30 / unitStats[activeSlot][4], 6, 8, 3);
		short mp = unitStats[activeSlot][3];
		graphics.drawRoundRect(menuPositions[activeSlot][0], menuPositions[activeSlot][1] - 35, 30, 6, 8, 3);
		graphics.setColor(153);
		graphics.fillRoundRect(menuPositions[activeSlot][0], menuPositions[activeSlot][1] - 35, mp * 30 / unitStats[activeSlot][5], 6, 8, 3);
	}
	public void drawTiles(Graphics graphics){
		this.drawX = 0;
		this.drawY = 0;
		// direction is the row count and tileCols the column count; tileData and overlayIds are
		// indexed [column][row].
		for (tileRow = 0; tileRow < direction; ++tileRow) {
			for (tileCol = 0; tileCol < tileCols; ++tileCol) {
				graphics.setClip(drawX, drawY, 16, 16);
				// A tile id maps to sheet row id / tilesPerRow and column id % tilesPerRow, each
				// times 16. Id 13 with 8 per row draws at drawX - 80, drawY - 16, so cell (5, 1)
				// fills the 16x16 clip.
				tileQuot = tileData[tileCol][tileRow] / tilesPerRow;
				tileRem = tileData[tileCol][tileRow] - tileQuot * tilesPerRow;
				// Anchor 20 is TOP | LEFT.
				graphics.drawImage(background, this.drawX - (tileRem << 4), this.drawY - (tileQuot << 4), 20);

				if (this.overlayIds[tileCol][tileRow] >= 0) {
					//绘制叠加层
					tileQuot = this.overlayIds[tileCol][tileRow] / tilesPerRow;
					tileRem = this.overlayIds[tileCol][tileRow] - tileQuot * tilesPerRow;
					graphics.drawImage(this.overlayImage, this.drawX - (tileRem << 4), this.drawY - (tileQuot << 4), 20);
				}
				this.drawX += 16;
			}
			this.drawX = 0;
			this.drawY += 16;
		}
	}
	public void drawUnit(Graphics graphics, int x, int y, int unit, int pose, int frame, int highlight){
		int spriteX = 0;
		int spriteY = 0;
		byte frameWidth;
		byte frameHeight;
		if (unit < 3) {
			frameWidth = directionTable[pose][0];
			frameHeight = directionTable[pose][1];
			// Unit 2 in pose 2 uses the pose 1 frame size.
			if (unit == 2 && pose == 2) {
				frameWidth = directionTable[1][0];
				frameHeight = directionTable[1][1];
			}
		} else {
			frameWidth = frameSizes[unit][0];
			frameHeight = frameSizes[unit][1];
		}

		if (unit == 3) {
			drawIndicator(graphics, x, y + 7, unit, frame, highlight, frameWidth);
		} else {
			drawIndicator(graphics, x, y, unit, frame, highlight, frameWidth);
		}

		if (unit < 3) {
			// A downed party member draws actionOffsets[9] unless highlight is -1. Other offsets
			// are indexed pose * 3 + unit. attackOffsets rows 3-8 are empty, so only pose 0 has a
			// bobbing part.
			if (unitStats[unit][2] <= 0 && highlight != -1) {
				drawSprite(graphics, this.arrowImage2, this.actionOffsets[9], (int[])null, x, y);
			} else {
				drawSprite(graphics, this.arrowImage2, this.actionOffsets[pose * 3 + unit], this.attackOffsets[pose * 3 + unit], x, y);
			}
		} else {
			drawSprite(graphics, this.enemyPhoto, this.spriteOffsetsA[unit], this.spriteOffsetsB[unit], x, y);
			if (pose > 0) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// Anchor 36 is BOTTOM | LEFT, which puts the blood image's bottom-left at the
				// middle of the frame.
				graphics.drawImage(this.imgBlood, x + (frameWidth >> 1), y + 2, 36);
			}
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}
	/**
	 * Each group of six ints is the image dx and dy, then the clip x, y, width and height, all
	 * relative to (x, y). A trailing partial group is ignored. The bob groups also shift down by
	 * animFrame / 3. This overwrites the counter2 field, which it uses as its loop index.
	 */
	public void drawSprite(Graphics graphics, Image image, int[] offsets, int[] bobOffsets, int x, int y){
		if (offsets != null) {
			for(counter2 = 0; counter2 + 6 <= offsets.length; counter2 += 6) {
				graphics.setClip(x + offsets[counter2 + 2], y + offsets[counter2 + 3], offsets[counter2 + 4], offsets[counter2 + 5]);
				graphics.drawImage(image, x + offsets[counter2], y + offsets[counter2 + 1], 20);
			}
		}

		if (bobOffsets != null) {
			for(counter2 = 0; counter2 + 6 <= bobOffsets.length; counter2 += 6) {
				graphics.setClip(x + bobOffsets[counter2 + 2], y + bobOffsets[counter2 + 3] + this.animFrame / 3, bobOffsets[counter2 + 4], bobOffsets[counter2 + 5]);
				graphics.drawImage(image, x + bobOffsets[counter2], y + bobOffsets[counter2 + 1] + this.animFrame / 3, 20);
			}
		}

	}
}
