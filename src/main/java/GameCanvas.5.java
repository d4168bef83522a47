import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	// --- Fields ---
	public boolean active;
	public static GameCanvas instance = null;
	public static int screenWidth;
	public static int screenHeight;
	public static int halfViewCols;
	public static int counter;
	public int loopIndex;
	public int scanIndex;
	public int selectedItem;
	public int currentItem;
	public Image tileImage;
	public Image spriteImage;
	public Image overlayImage;
	public Image portraitImage;
	public Image bgImage;
	public int gameState = 0;
	public int menuMode = 0;
	public int keyCode = 0;
	public short mapWidth = 0;
	public short mapHeight = 0;
	public byte[][] cellData = (byte[][]) null;
	public byte[][] animData = (byte[][]) null;
	public byte[][] frameData = (byte[][]) null;
	public int tilesPerRow;
	public byte activePopup = -1;
	public short cameraX = 0;
	public short cameraY = 0;
	public byte animFrames = 4;
	/**
	 * Per member, 20 to 22 hold the equipped item id per slot (0 when empty), 23 to 25 mark
	 * learned skills, and 26 to 28 hold their costs, checked against stat 3.
	 */
	public short[][] partyStats = new short[3][32];
	public String[] memberNames = new String[3];
	public String[][] skillTexts = new String[3][6];
	// [id][0] = count held, [id][1] = effect value
	public short[][] itemCounts = new short[70][2];
	// [id][0] = name, [id][1] = description
	public String[][] itemTexts = new String[46][2];
	public byte battleBack;
	public int animFrame2 = 0;
	public int animTimer = 0;
	public short drawCol;
	public short drawRow;
	public short drawX = 0;
	public short drawY = 0;
	public int tileSrcCol;
	public int tileSrcRow;
	public short minCol;
	public short minRow;
	public short contentX;
	public short tileRow;
	public short originX;
	public short originY;
	public short selectedMember = 0;
	public byte equipSlotCursor = 0;
	public byte subCursor = 0;
	public byte equipFocus = 0;
	public byte listOffset = 0;
	public byte listCursor = 0;
	public String[] slotNames = {"\u8eab", "\u624b", "\u8db3"};
	public int statIndex;
	public byte itemOffset = 0;
	public byte itemCursor = 0;
	public byte chosenItem = 0;
	public byte skillCursor = 0;

	// --- Methods ---
	public void drawEquipScreen(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(bgImage, 0, 0, 20);
		int top = 5;
		drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		drawPanel(graphics, 10, top, 206, 180, 6954256, true);
		drawPanel(graphics, 12, top + 36, 202, 59, 6954256, true);
		drawPanel(graphics, 12, top + 100 - 2, 202, 79, 6954256, true);
		drawPanel(graphics, 12, top + 3, 202, 30, 6954256, true);
		graphics.setClip(18, top + 3, 30, 30);
		switch (selectedMember) {
			case 0:
				graphics.drawImage(portraitImage, 18, top + 3, 20);
				break;
			case 1:
				// The portrait image holds one 30-pixel frame per member. Drawing at -162 puts the
				// frame at x = 180 of the image inside the clip, and -192 the one at 210.
				graphics.drawImage(portraitImage, -162, top + 3, 20);
				break;
			case 2:
				graphics.drawImage(portraitImage, -192, top + 3, 20);
				break;
			default:
				break;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(15638099);
		graphics.drawString(memberNames[selectedMember], 83, top + 13, 20);
		// Equipped items per slot
		loopIndex = 0;
		while (loopIndex < 3) {
			graphics.setColor(15638099);
			if (loopIndex == equipSlotCursor) {
				graphics.setColor(255, 255, 231);
			}
			graphics.drawString(slotNames[loopIndex], 20, 48 + top + 18 * loopIndex - 8, 20);
			currentItem = partyStats[selectedMember][20 + loopIndex];
			if (currentItem <= 0) {
				graphics.drawString("\u65e0", 45, 48 + top + 18 * loopIndex - 8, 20);
			} else {
				graphics.drawString(itemTexts[currentItem][0], 45, 48 + top + 18 * loopIndex - 8, 20);
				graphics.drawString(itemTexts[currentItem][1], 182, 48 + top + 18 * loopIndex - 8, 24);
			}
			loopIndex++;
		}
		int colX = 19;
		int rowY = 105 + top - 2;
		graphics.setColor(15638099);
		graphics.drawString("\u88c5\u5907\u540d", colX, rowY, 20);
		graphics.drawString("\u5c5e\u6027", colX + 55 + 20, rowY, 20);
		graphics.drawString("\u6570\u91cf", colX + 190, rowY, 24);
		graphics.drawLine(12, rowY + 17, 214, rowY + 17);
		rowY += 20;
		// Equipment held in the inventory
		loopIndex = 0;
		while (loopIndex < 3) {
			graphics.setColor(15638099);
			currentItem = findItemSlot(listOffset + loopIndex, 12, 45);
			if (currentItem < 0) {
				break;
			}
			// Any held id above 34 is shown as entry 45 and ends the list, without a count.
			if (currentItem > 34) {
				currentItem = 45;
			}
			if (loopIndex == listCursor && equipFocus == 1) {
				graphics.setColor(255, 255, 231);
			}
			graphics.drawString(itemTexts[currentItem][0], colX, rowY, 20);
			graphics.drawString(itemTexts[currentItem][1], colX + 55 + 20, rowY, 20);
			if (currentItem == 45) {
				break;
			}
			graphics.drawString(String.valueOf(itemCounts[currentItem][0]), colX + 183, rowY, 0x10 | 8);
			loopIndex++;
			rowY += 18;
		}
		switch (keyCode) {
			case -7:
				if (gameState == 2) {
					battleBack = 1;
				} else {
					menuMode = 1;
				}
				equipSlotCursor = 0;
				subCursor = 0;
				equipFocus = 0;
				listOffset = 0;
				listCursor = 0;
				break;
			case -6:
			// 53 is Canvas.KEY_NUM5 and is handled the same as -6.
			case 53:
				switch (equipFocus) {
					case 0:
						equipFocus = 1;
						break;
					case 1:
						{
							String message = memberNames[selectedMember];
							currentItem = partyStats[selectedMember][20 + equipSlotCursor];
							// Selection counts only ids 12 to 34. A position with no such item
							// resolves to 45, which equips nothing but still takes off the current
							// item.
							selectedItem = findItemSlot(listOffset + listCursor, 12, 34);
							if (selectedItem < 0) {
								selectedItem = 45;
							}
							// Body, hand and foot slots each accept only their own item range
							if (((selectedItem < 19 || selectedItem > 23) && selectedItem != 29 && selectedItem != 32
									&& selectedItem != 33 || equipSlotCursor != 0)
									&& ((selectedItem < 12 || selectedItem > 18) && selectedItem != 28
											&& selectedItem != 31 || equipSlotCursor != 1)
									&& ((selectedItem < 24 || selectedItem > 27) && selectedItem != 30
											&& selectedItem != 34 || equipSlotCursor != 2)
									&& selectedItem != 45) {
								// Reaching here means the item does not fit the chosen slot.
								// Setting both ids to -1 skips the unequip and equip steps below,
								// so only the refusal message is shown.
								message = new StringBuffer().append(itemTexts[selectedItem][0])
										.append("\u4e0d\u80fd\u88c5\u5728\u6b64\u4f4d\u7f6e\uff01").toString();
								selectedItem = -1;
								currentItem = -1;
							}
							// The old item comes off before the new one goes on, so its bonus is
							// removed and its count returned before the slot is overwritten. A
							// slot value of 0 means empty.
							if (currentItem >= 12) {
								applyEquipStats((byte) selectedMember,
										(byte) partyStats[selectedMember][20 + equipSlotCursor], (byte) -1);
								itemCounts[partyStats[selectedMember][20 + equipSlotCursor]][0]++;
								message = new StringBuffer().append(message).append("\u5378\u4e0b")
										.append(itemTexts[partyStats[selectedMember][20 + equipSlotCursor]][0])
										.append("\n").toString();
								partyStats[selectedMember][20 + equipSlotCursor] = 0;
							}
							if (selectedItem >= 12 && selectedItem != 45) {
								applyEquipStats((byte) selectedMember, (byte) selectedItem, (byte) 1);
								itemCounts[selectedItem][0]--;
								partyStats[selectedMember][20 + equipSlotCursor] = (short) selectedItem;
								message = new StringBuffer().append(message).append("\u88c5\u5907\u4e0a")
										.append(itemTexts[selectedItem][0]).toString();
							}
							// An empty slot with entry 45 chosen changes nothing, so the message
							// is cleared.
							if (currentItem <= 0 && selectedItem == 45) {
								message = "";
							}
							// Messages of two characters or fewer are not shown. When nothing
							// changed, the message still holds only the member name.
							if (message.length() > 2) {
								appendMessage(message, -1);
							}
							equipSlotCursor = 0;
							subCursor = 0;
							equipFocus = 0;
							listOffset = 0;
							listCursor = 0;
							break;
						}
					default:
						break;
				}
				break;
			case -4:
			case -3:
				handleHorizontalKey(graphics);
				break;
			case -2:
				switch (equipFocus) {
					case 0:
						if (equipSlotCursor < 2) {
							equipSlotCursor++;
						}
						break;
					case 1:
						// The cursor uses two rows and then the list scrolls. Scrolling is allowed
						// while the current position holds an item, so it can go one past the last
						// one.
						if (listCursor < 1 && findItemSlot(listOffset + listCursor + 1, 12, 34) >= 0) {
							listCursor++;
							break;
						}
						if (findItemSlot(listOffset + listCursor, 12, 34) >= 0) {
							listOffset++;
						}
						break;
					default:
						break;
				}
				break;
			case -1:
				switch (equipFocus) {
					case 0:
						if (equipSlotCursor > 0) {
							equipSlotCursor--;
						}
						break;
					case 1:
						if (listCursor > 0) {
							listCursor--;
							break;
						}
						if (findItemSlot(listOffset - 1, 12, 34) >= 0) {
							listOffset--;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// 8888 matches no case, so each key is handled only once.
		keyCode = 8888;
	}

	// Adds (sign 1) or removes (sign -1) the stat bonuses of an item on a party member
	public void applyEquipStats(byte member, byte item, byte sign) {
		if (item >= 12 && item <= 18) {
			partyStats[member][6] += itemCounts[item][1] * sign;
		}
		if (item >= 19 && item <= 23) {
			partyStats[member][7] += itemCounts[item][1] * sign;
		}
		if (item >= 24 && item <= 27) {
			partyStats[member][8] += itemCounts[item][1] * sign;
		}
		statIndex = -1;
		switch (item) {
			case 13:
			case 14:
			case 15:
			case 22:
			case 26:
				statIndex = 9;
				break;
			case 16:
			case 17:
			case 18:
			case 23:
				statIndex = 8;
				break;
			case 25:
				statIndex = 7;
				break;
			case 28:
			case 29:
			case 30:
			case 31:
				// Ids 28 to 31 raise stats 6 to 9 in order, scaled by the effect value of ids 46
				// to 49. For example, id 29 adds itemCounts[29][1] * itemCounts[47][1] to stat 7.
				partyStats[member][6 + item - 28] += itemCounts[item][1] * itemCounts[46 + item - 28][1] * sign;
				break;
			case 32:
				// Id 32 goes to stat 4, scaled by the effect value of id 50.
				partyStats[member][4] += itemCounts[item][1] * itemCounts[46 + item - 28][1] * sign;
				break;
			default:
				break;
		}
		if (statIndex >= 0) {
			// The secondary bonus is half the effect value rounded down plus one, so an effect of
			// 7 adds 4. The sign makes unequipping subtract exactly what equipping added.
			partyStats[member][statIndex] += (itemCounts[item][1] / 2 + 1) * sign;
		}
	}

	public void drawItemScreen(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(bgImage, 0, 0, 20);
		drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		int top = 4;
		drawPanel(graphics, 15, top, 148, 178, 6954256, true);
		drawPanel(graphics, 18, top + 36, 142, 77, 6954256, true);
		drawPanel(graphics, 18, 118 + top - 2, 142, 59, 6954256, true);
		drawPanel(graphics, 18, top + 3, 142, 30, 6954256, true);
		graphics.setClip(18, top + 3, 30, 30);
		switch (selectedMember) {
			case 0:
				graphics.drawImage(portraitImage, 18, top + 3, 20);
				break;
			case 1:
				graphics.drawImage(portraitImage, -162, top + 3, 20);
				break;
			case 2:
				graphics.drawImage(portraitImage, -192, top + 3, 20);
				break;
			default:
				break;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(15638099);
		graphics.drawString(memberNames[selectedMember], 83, top + 13, 20);
		int rowY = 40 + top;
		int colX = 21;
		loopIndex = 0;
		while (loopIndex < 4) {
			currentItem = findItemSlot(itemOffset + loopIndex, 0, 11);
			if (currentItem < 0) {
				// Past the usable items, continue with the quest items
				currentItem = itemOffset + loopIndex - countItems(0, 11);
				currentItem = findItemSlot(currentItem, 35, 39);
				if (currentItem < 0) {
					break;
				}
			}
			graphics.setColor(15638099);
			if (loopIndex == itemCursor) {
				if (currentItem >= 35) {
					drawText(graphics,
							new StringBuffer().append("<\u4efb\u52a1\u7269\u54c1>\n").append(itemTexts[currentItem][1])
									.toString(),
							25, top + 121 - 2, 0, 3, 8);
				} else {
					drawText(graphics, itemTexts[currentItem][1], 25, top + 121 - 2, 0, 3, 8);
				}
				graphics.setColor(255, 255, 231);
			}
			graphics.drawString(itemTexts[currentItem][0], colX + 2, rowY, 20);
			graphics.drawString(String.valueOf(itemCounts[currentItem][0]), colX + 130, rowY, 0x10 | 8);
			loopIndex++;
			rowY += 18;
		}
		switch (keyCode) {
			case -7:
				if (gameState == 2) {
					battleBack = 1;
				} else {
					menuMode = 1;
				}
				itemOffset = 0;
				itemCursor = 0;
				break;
			case -6:
			case 53:
				// Only ids 0 to 11 can be chosen. On a quest item the method returns before
				// keyCode is reset.
				chosenItem = (byte) findItemSlot(itemOffset + itemCursor, 0, 11);
				if (chosenItem < 0) {
					return;
				}
				// In battle the item takes effect and is spent here. Otherwise menuMode 4 takes
				// over with chosenItem, and the cursor is reset in advance when this is the last
				// one held.
				if (gameState == 2) {
					useItem(chosenItem, (byte) selectedMember);
					itemCounts[chosenItem][0]--;
					appendMessage(new StringBuffer().append(memberNames[selectedMember])
							.append("\u4f7f\u7528\u4e86\u4e00\u4e2a").append(itemTexts[chosenItem][0]).toString(), -1);
				} else {
					menuMode = 4;
					if (itemCounts[chosenItem][0] - 1 <= 0) {
						itemOffset = 0;
						itemCursor = 0;
					}
				}
				// An item whose count reached zero drops out of the list, so the cursor returns to
				// the top.
				if (itemCounts[chosenItem][0] <= 0) {
					itemOffset = 0;
					itemCursor = 0;
				}
				break;
			case -4:
			case -3:
				handleHorizontalKey(graphics);
				break;
			case -2:
				if (itemCursor < 3 && findItemSlot(itemOffset + itemCursor + 1, 0, 11) >= 0) {
					itemCursor++;
					break;
				}
				if (findItemSlot(itemOffset + itemCursor + 1, 0, 11) < 0) {
					currentItem = itemOffset + itemCursor + 1 - countItems(0, 11);
					currentItem = findItemSlot(currentItem, 35, 39);
					if (currentItem < 0) {
						break;
					}
				}
				itemOffset++;
				break;
			case -1:
				if (itemCursor > 0) {
					itemCursor--;
					break;
				}
				if (findItemSlot(itemOffset - 1, 0, 11) < 0) {
					currentItem = itemOffset - 1 - countItems(0, 11);
					currentItem = findItemSlot(currentItem, 35, 39);
					if (currentItem < 0) {
						break;
					}
				}
				itemOffset--;
				break;
			default:
				break;
		}
		keyCode = 8888;
	}

	public void useItem(byte item, byte member) {
		if (item >= 0 && item <= 2) {
			partyStats[member][2] += itemCounts[item][1];
		}
		if (item >= 3 && item <= 5) {
			partyStats[member][3] += itemCounts[item][1];
		}
		// The caps are applied before ids 6 to 11 add anything, so raising stat 4 or 5 does not
		// raise the current values in stats 2 and 3.
		if (partyStats[member][2] > partyStats[member][4]) {
			partyStats[member][2] = partyStats[member][4];
		}
		if (partyStats[member][3] > partyStats[member][5]) {
			partyStats[member][3] = partyStats[member][5];
		}
		if (item >= 6 && item <= 11) {
			// Ids 6 to 11 raise stats 4 to 9, so id 6 goes to stat 4.
			partyStats[member][item - 2] += itemCounts[item][1];
		}
	}

	public void drawSkillScreen(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(bgImage, 0, 0, 20);
		if (gameState == 2) {
			drawSoftKeys(graphics, "", "\u8fd4\u56de");
		} else if (gameState == 3) {
			drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		}
		int top = 15;
		drawPanel(graphics, 15, top + 23, 158, 146, 6954256, true);
		drawPanel(graphics, 18, top + 26, 152, 74, 6954256, true);
		drawPanel(graphics, 18, top + 103, 152, 63, 6954256, true);
		drawPanel(graphics, 44, top, 104, 37, 6954256, true);
		drawPanel(graphics, 47, top + 3, 98, 31, 6954256, true);
		graphics.setClip(48, top + 4, 30, 30);
		switch (selectedMember) {
			case 0:
				graphics.drawImage(portraitImage, 48, top + 4, 20);
				break;
			case 1:
				// These are the same frames as in the other screens, shifted for the clip at x =
				// 48: 48 + 132 = 180.
				graphics.drawImage(portraitImage, -132, top + 4, 20);
				break;
			case 2:
				graphics.drawImage(portraitImage, -162, top + 4, 20);
				break;
			default:
				break;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(15638099);
		graphics.drawString(memberNames[selectedMember], 83, top + 11, 20);
		int rowY = top + 43;
		loopIndex = 0;
		while (loopIndex < 3) {
			graphics.setColor(15638099);
			// Only learned skills get a row. Rows close up over unlearned ones, while skillCursor
			// still counts slots.
			if (partyStats[selectedMember][23 + loopIndex] > 0) {
				if (skillCursor == loopIndex) {
					// Skill slot k keeps its name at index 2k and its description at 2k + 1.
					drawText(graphics, skillTexts[selectedMember][(skillCursor << 1) + 1], 26, top + 109, 0, 3, 8);
					graphics.setColor(255, 255, 231);
				}
				graphics.drawString(skillTexts[selectedMember][loopIndex << 1], 26, rowY, 20);
				rowY += 18;
			}
			loopIndex++;
		}
		switch (keyCode) {
			case -7:
				skillCursor = 0;
				if (gameState == 2) {
					battleBack = 1;
					break;
				}
				menuMode = 1;
				break;
			case -6:
			case 53:
				chosenItem = (byte) (23 + skillCursor);
				if (gameState != 2 && partyStats[selectedMember][chosenItem] > 0) {
					// The cost of skill 23 + k sits at 26 + k and must not exceed stat 3.
					if (partyStats[selectedMember][3] < partyStats[selectedMember][chosenItem + 3]) {
						appendMessage("\u7cbe\u529b\u4e0d\u8db3", -1);
						keyCode = 8888;
						return;
					}
					menuMode = 4;
					skillCursor = 0;
					break;
				}
				return;
			case -4:
			case -3:
				handleHorizontalKey(graphics);
				break;
			case -2:
				// The cursor moves down only onto a learned slot.
				if (skillCursor < 2 && partyStats[selectedMember][23 + skillCursor + 1] > 0) {
					skillCursor++;
				}
				break;
			case -1:
				if (skillCursor > 0) {
					skillCursor--;
				}
				break;
			default:
				break;
		}
		keyCode = 8888;
	}

	// Returns the id of the index-th held item (count > 0) in [from, to], or -1
	public int findItemSlot(int index, int from, int to) {
		int found = 0;
		if (index < 0) {
			return -1;
		}
		this.scanIndex = from;
		while (this.scanIndex <= to) {
			// The index counts only held items. With ids 12 and 14 held and 13 not, index 1
			// returns 14. A negative index finds nothing.
			if (found == index && itemCounts[this.scanIndex][0] > 0) {
				return this.scanIndex;
			}
			if (itemCounts[this.scanIndex][0] > 0) {
				found++;
			}
			this.scanIndex++;
		}
		return -1;
	}

	// Counts the held items (count > 0) with ids in [from, to]
	public int countItems(int from, int to) {
		int count = 0;
		this.scanIndex = from;
		while (this.scanIndex <= to) {
			if (itemCounts[this.scanIndex][0] > 0) {
				count++;
			}
			this.scanIndex++;
		}
		return count;
	}

	public void drawPanel(Graphics graphics, int x, int y, int width, int height, int color, boolean framed) {
		// Each panel resets the clip to the full screen, so a caller's clip does not survive it.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		if (framed) {
			graphics.setColor(15638099);
			graphics.drawRect(x, y, width, height);
			graphics.setColor(255, 255, 231);
			graphics.drawLine(x, y, x + 4, y);
			graphics.drawLine(x, y, x, y + 4);
			graphics.drawLine(x, y + height, x + 4, y + height);
			graphics.drawLine(x, y + height, x, y + height - 4);
			graphics.drawLine(x + width, y, x + width - 4, y);
			graphics.drawLine(x + width, y, x + width, y + 4);
			graphics.drawLine(x + width, y + height, x + width - 4, y + height);
			graphics.drawLine(x + width, y + height, x + width, y + height - 4);
		} else {
			graphics.setColor(120, 120, 118);
			graphics.drawRect(x, y, width, height);
		}
	}

	// Decides from the scroll direction (1..4) which map edge needs filling; -1 if none
	public int getScrollState() {
		// animFrames is read as the scroll direction. Directions 3 and 4 give 0 or 1, directions 1
		// and 2 give 2 or 3, and anything else gives -1.
		switch (animFrames) {
			case 1:
				if (tileRow <= mapHeight && (animTimer >= 0 || cameraY - animTimer >= counter + 1)) {
					return 3;
				}
				return 2;
			case 2:
				if (animTimer >= 0 && cameraY - animTimer <= counter + 1) {
					return 3;
				}
				return 2;
			case 3:
				if (animFrame2 < 0 && cameraX - animFrame2 < halfViewCols + 1 || contentX > mapWidth) {
					return 0;
				}
				return 1;
			case 4:
				if (animFrame2 >= 0 && cameraX - animFrame2 <= halfViewCols + 1) {
					return 1;
				}
				return 0;
			default:
				return -1;
		}
	}

	public void drawMap(Graphics graphics) {
		// States 0 and 2 start drawing one 16-pixel tile left of or above the screen edge.
		if (getScrollState() == 0) {
			originX = -16;
		}
		if (getScrollState() == 2) {
			originY = -16;
		}
		drawX = originX;
		drawY = originY;
		drawRow = minRow;
		while (drawRow < tileRow) {
			drawCol = minCol;
			while (drawCol < contentX) {
				graphics.setClip(drawX, drawY, 16, 16);
				// Cells outside the map are painted black. cellData is indexed column first.
				if (drawCol >= 0 && drawRow >= 0 && drawCol < mapWidth && drawRow < mapHeight) {
					// For example, with 8 tiles per row, index 19 is row 2, column 3. The sheet is
					// drawn at drawX - 48, drawY - 32, so the 16x16 clip shows just that tile.
					tileSrcRow = cellData[drawCol][drawRow] / tilesPerRow;
					tileSrcCol = cellData[drawCol][drawRow] - tileSrcRow * tilesPerRow;
					// A negative cell is painted black.
					if (cellData[drawCol][drawRow] >= 0) {
						graphics.drawImage(tileImage, drawX - (tileSrcCol << 4), drawY - (tileSrcRow << 4), 20);
					} else {
						graphics.setColor(0);
						graphics.fillRect(drawX, drawY, 16, 16);
					}
					// The overlay is skipped where frameData is negative or animData is 2.
					if (frameData[drawCol][drawRow] >= 0 && animData[drawCol][drawRow] != 2) {
						tileSrcRow = frameData[drawCol][drawRow] / tilesPerRow;
						tileSrcCol = frameData[drawCol][drawRow] - tileSrcRow * tilesPerRow;
						graphics.drawImage(overlayImage, drawX - (tileSrcCol << 4), drawY - (tileSrcRow << 4), 20);
					}
					drawX += 16;
				} else {
					graphics.setColor(0);
					graphics.fillRect(drawX, drawY, 16, 16);
					drawX += 16;
				}
				drawCol++;
			}
			drawX = originX;
			drawY += 16;
			drawRow++;
		}
	}
}
