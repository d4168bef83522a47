import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// GameCanvas — the game's main canvas: map loading and drawing, the message box,
// key input and the saved game.
public class GameCanvas extends Canvas implements Runnable {

	public boolean running;
	public static GameCanvas instance = null;

	public static int screenWidth;
	public static int screenHeight;
	public static int displayScale;
	public static int hitCount;
	public static int halfViewCols;
	public static int counter;
	public static int marginTop;
	public int index, colIndex, colOffset, hp;

	public Image background;
	public Image enemyPhoto;
	public Image imgIcon;
	public Image overlayImage;
	public Image bannerImage;
	public Image dialogImage, arrowImage3;
	public Image[] heroBackImages = new Image[3];
	public Image backgroundImage;
	public int phase2      = 0;
	public int mode        = 0;
	public boolean displayMode = false;
	public boolean dialogOpen  = false;
	public int keyCode         = 0;
	public int currentLevel;
	public byte colCount   = 0, rowCount  = 0;
	public byte[][] tileData, tileFlags;
	public short mapWidth  = 0, mapHeight  = 0;
	public byte[][] byteBufW = null, byteBufH = null, byteBuf2 = null;
	public byte[] difficultyFlags = new byte[5];
	public byte enemyCount;
	public short encounterChance = 0;
	public byte battleState2;
	public int tilesPerRow;
	public BattleUnit[] enemies = null;
	public byte objectCount = 0;
	public Font font;
	public byte[][] directionTable = {{27, 6}, {26, 7}, {29, 6}, {0, 0}};

	public short cameraX = 0, cameraY = 0;

	// Hero sprite animation state (used by drawMap2)
	public byte cursorDir   = 0;
	public byte cursorIndex = 0;
	public byte animState   = 1;
	public byte animFrames  = 4;
	public byte animFrame3  = 0;

	// Game state save data
	public byte[] saveBuffer = new byte[200];
	public short[][] unitStats     = new short[3][32];
	public int[]     characterLevels = new int[3];
	public short[][] itemCounts     = new short[70][2];

	public boolean paused = false;
	public int viewX = 0, viewY = 0;
	public short tileCol, tileRow;
	public short dirX = 0, dirY = 0;
	public int tileColIdx, tileRowIdx;
	public short minCol, minRow, maxCol, maxRow;
	public short startY, stance;
	public byte battleState = 0;
	public byte commandState   = 0;  // highlighted menu entry

	// Transient drawing/loop state
	public int clipX, clipY, frameOffset;
	public short loadPending = 0;

	// Working buffer for one decoded map cell (not serialized)
	public byte[] tileBuf = new byte[3];

	// ===================================================================
	//  Message / dialog box
	// ===================================================================
	public String messageText  = "";   // pending message text
	public int messageScroll;          // scroll offset (in key-state events)
	public int messageSide;            // portrait index (0..11), negative = none
	public int charsPerLine = 7;

	// ---- Indicator bar (HP/status mini-bar) ----

	public void drawIndicator(Graphics g, int x, int y, int maxVal, int curVal, int type, int width) {
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (type) {
			case 1:
				g.setColor(0xFFFF00); break;
			case 2:
				g.setColor(255, 90, 0); break;
			case 3:
				g.setColor(100, 180, 0xFF); break;
			case 4:
				return;   // disabled branch
		}
		if (type > 0) g.fillArc(x - 5, y - 4, width + 10, 13, 0, 360);
		g.setColor(0);
		if (maxVal < 3) {
			g.fillArc(x, y, width, 7, 0, 360);
		} else if (maxVal <= 10) {
			g.fillArc(x, y, width, 7, 0, 360);
		} else {
			g.fillArc(x, y, width, 7, 0, 360);
		}
	}

	// ---- Generic menu list ----

	public void drawMenu(Graphics g, String[] s) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int len;
		// The last entry is listed only when unitStats[1][0] is 1.
		if (unitStats[1][0] == 1) len = s.length;
		else                      len = s.length - 1;
		int y = (screenHeight - len * (font.getHeight() + 3)) >> 1;
		// Both panels are sized from s[0], so the first string should be the widest. The inner
		// panel sits 3 pixels inside the outer one.
		drawPanel(g, ((screenWidth - font.stringWidth(s[0])) >> 1) - 14, y - 6,
		          font.stringWidth(s[0]) + 25, len * (font.getHeight() + 3) + 3 + 6,
		          0x336633, true);
		drawPanel(g, ((screenWidth - font.stringWidth(s[0])) >> 1) - 11, y - 3,
		          font.stringWidth(s[0]) + 19, len * (font.getHeight() + 3) + 3,
		          0x336633, true);
		for (index = 0; index < len; index++) {
			g.setColor(255, 255, 231);
			if (index == commandState) g.setColor(0x339900);
			g.drawString(s[index], (screenWidth - font.stringWidth(s[index])) >> 1,
			             y + index * (font.getHeight() + 3), Graphics.TOP | Graphics.LEFT);
		}
	}

	// ---- Object search ----

	public byte findObject(int unitType, int col, int row) {
		byte result = -1;
		// The last matching active object wins. -1 means none.
		for (index = 0; index < objectCount; index++) {
			if (enemies[index] != null && enemies[index].unitType == unitType
				&& enemies[index].col == col && enemies[index].row == row
				&& enemies[index].isActive(this)) {
				result = (byte) index;
			}
		}
		return result;
	}

	// ---- Walkability test ----

	public boolean isWalkable(int col, int row) {
		// Cells outside the map count as blocked. Inside it, flag 1 blocks.
		if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
			return byteBufH[col][row] != 1;
		}
		return false;
	}

	// ---- Draw the hero and the upper map layer ----

	public void drawMap2(Graphics g) {
		clipX = ((cameraX - minCol - 1) << 4);
		// The 16x32 hero sprite starts 17 pixels above its tile, so it overlaps the tile above.
		clipY = ((cameraY - minRow - 1) << 4) - 17;
		if (getScrollState() == 0) clipX += cursorDir;
		if (getScrollState() == 2) clipY += cursorIndex;

		g.setClip(clipX, clipY, 16, 32);
		// Each frame group is 48 pixels wide. With animFrames 4 the strip is shifted by 144.
		frameOffset = (animFrames - 1) * 16 * 3;
		switch (animState) {
			case 1:
				g.drawImage(imgIcon, clipX - frameOffset, clipY,
				             Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				switch (animFrame3) {
					case 0:
						g.drawImage(imgIcon, clipX - frameOffset - 0, clipY,
						             Graphics.TOP | Graphics.LEFT); break;
					case 1:
						g.drawImage(imgIcon, clipX - frameOffset - 2*9 + 2, clipY,
						             Graphics.TOP | Graphics.LEFT); break;
					case 2:
						g.drawImage(imgIcon, clipX - frameOffset - 0, clipY,
						             Graphics.TOP | Graphics.LEFT); break;
					case 3:
						g.drawImage(imgIcon, clipX - frameOffset - 2*18 + 4, clipY,
						             Graphics.TOP | Graphics.LEFT); break;
				}
				break;
		}

		// startY holds the starting x pixel and stance the starting y pixel of the visible grid.
		dirX = startY;
		dirY = stance;
		for (tileRow = minRow; tileRow < maxRow; tileRow++) {
			for (tileCol = minCol; tileCol < maxCol; tileCol++) {
				if (tileCol >= 0 && tileRow >= 0
					&& tileCol < mapWidth && tileRow < mapHeight) {

					// Negative entries mean no overlay. Only cells whose flag is 2 are drawn over
					// the hero.
					if (byteBuf2[tileCol][tileRow] >= 0
						&& byteBufH[tileCol][tileRow] == 2) {
						g.setClip(dirX, dirY, 16, 16);
						// Tile numbers run left to right through an atlas of 16-pixel tiles. With
						// tilesPerRow 8, tile 19 is row 2, column 3, so the atlas is shifted by
						// (-48, -32) under a 16x16 clip.
						tileRowIdx = byteBuf2[tileCol][tileRow] / tilesPerRow;
						tileColIdx = byteBuf2[tileCol][tileRow] - tileRowIdx * tilesPerRow;
						g.drawImage(overlayImage,
						            dirX - (tileColIdx << 4),
						            dirY - (tileRowIdx << 4),
						            Graphics.TOP | Graphics.LEFT);
					}
					dirX += 16;
				} else {
					dirX += 16;
				}
			}
			dirX = startY;
			dirY += 16;
		}
	}

	// ---- Free per-map state ----

	public void clearMap() {
		// References are dropped before System.gc() so the old arrays can be reclaimed before the
		// next map is allocated.
		byteBufW = (byte[][]) null;
		byteBufH = (byte[][]) null;
		byteBuf2 = (byte[][]) null;
		dirX = 0;
		dirY = 0;
		enemyPhoto = null;
		enemies = null;
		System.gc();
	}

	// ---- Load a map file by level number ----

	public void loadLevel(int level) {
		// 99 must be tested before the level > 9 test, or it would clear the map instead of
		// opening the dialog.
		if (level == 99) {
			dialogOpen = true;
			paused = false;
			return;
		}
		if (level > 9) {
			clearMap();
			phase2 = 1;
			mode   = 0;
			return;
		}

		// First call: free the old map and defer the actual load
		if (loadPending == 0) {
			// The first call only frees the old map and records the level; the file is read on the
			// next call, when loadPending is 1. loadGame resets loadPending to 0, so its own
			// loadLevel call takes this deferred path.
			clearMap();
			currentLevel = level;
			phase2      = 2;
			mode        = 3;
			loadPending = 1;
			return;
		}

		// Load tile atlas on first load
		if (background == null) {
			try { background = Image.createImage("/picmap.png"); System.out.println("errolllllllllllllll"); }
			catch (Exception e) {}
			tilesPerRow = background.getWidth() / 16;
		}

		InputStream is   = null;
		DataInputStream ds = null;
		try {
			String fn;
			if (level < 10) fn = "map0" + level + ".dat";
			else            fn = "map"  + level + ".dat";

			is = GameMidlet.instance.getClass().getResourceAsStream(fn);
			ds = new DataInputStream(is);

			// Map dimensions (unsigned bytes)
			mapWidth = ds.readByte();
			// Sizes are stored as unsigned bytes. For example, 0xC8 is read as -56 and becomes
			// 200.
			if (mapWidth < 0) mapWidth = (short)(256 + mapWidth);
			mapHeight = ds.readByte();
			if (mapHeight < 0) mapHeight = (short)(256 + mapHeight);

			byteBufW = new byte[mapWidth][mapHeight];
			byteBufH = new byte[mapWidth][mapHeight];
			byteBuf2 = new byte[mapWidth][mapHeight];

			// ---- Map cells (-2 marks a run of repeated cells) ----
			short extraReads = 0;
			for (index = 0; index < mapWidth; index++) {
				for (colIndex = 0; colIndex < mapHeight; colIndex++) {
					// A value of -2 starts a run: the next short n means this cell and the
					// following n-1 cells reuse tileBuf as last decoded. For example, -2 then 4
					// fills four cells. Runs can cross column boundaries because cells are read
					// column by column.
					if (extraReads > 0) {
						extraReads--;
					} else {
						byte b = ds.readByte();
						if (b == -2) {
							extraReads = ds.readShort();
							extraReads--;
						} else {
							tileBuf[0] = b;
							tileBuf[1] = ds.readByte();
							tileBuf[2] = ds.readByte();
						}
					}
					byteBufW[index][colIndex] = tileBuf[0];
					byteBufH[index][colIndex] = tileBuf[1];
					byteBuf2[index][colIndex] = tileBuf[2];
				}
			}

			battleState2 = ds.readByte();

			// The stored byte is scaled by ten, so 5 becomes 50.
			encounterChance = (short)(ds.readByte() * 10);

			// ---- Difficulty flags ----
			enemyCount = 0;
			for (index = 0; index < 5; index++) {
				difficultyFlags[index] = ds.readByte();
				// Only flags of 3 or more count as enemies, and the photo below loads only when at
				// least one does.
				if (difficultyFlags[index] >= 3) enemyCount++;
			}

			// ---- Map objects ----
			objectCount = ds.readByte();
			enemies     = new BattleUnit[objectCount];
			for (index = 0; index < objectCount; index++) {
				BattleUnit obj = new BattleUnit();
				obj.row = ds.readByte();
				obj.id = ds.readInt();
				obj.unitType = ds.readInt();
				obj.col = ds.readInt();

				colOffset = ds.readByte();
				obj.points = new short[colOffset][2];
				for (colIndex = 0; colIndex < colOffset; colIndex++)
					obj.addPoint(ds.readInt(), ds.readInt());

				colOffset = ds.readByte();
				obj.altPoints = new short[colOffset][2];
				for (colIndex = 0; colIndex < colOffset; colIndex++)
					obj.addAltPoint(ds.readInt(), ds.readInt());

				// text strings
				colOffset = ds.readByte();
				obj.texts = new String[colOffset];
				obj.textTypes = new byte[colOffset];
				for (colIndex = 0; colIndex < colOffset; colIndex++) {
					hp = ds.readInt();
					byte[] js = new byte[hp];
					ds.read(js, 0, hp);
					obj.addText(new String(js, "UTF-8"), ds.readInt());
					js = null;
				}

				colOffset = ds.readByte();
				obj.coordX = new short[colOffset];
				obj.coordY = new short[colOffset];
				for (colIndex = 0; colIndex < colOffset; colIndex++)
					obj.addCoord(ds.readInt(), ds.readInt());

				colOffset = ds.readByte();
				obj.entries = new byte[colOffset][5];
				for (colIndex = 0; colIndex < colOffset; colIndex++)
					obj.addEntry(ds.readInt(), ds.readInt(), ds.readInt(),
					       ds.readInt(), ds.readInt());

				obj.setStats(ds.readInt(), ds.readInt(), ds.readInt());

				// optional extra values
				colOffset = ds.readByte();
				if (colOffset == 1)
					obj.setExtra(ds.readInt(), ds.readInt(), ds.readInt());

				obj.setValue(ds.readInt());
				obj.attach(this);
				enemies[index] = obj;
			}

			ds.close(); ds = null; is = null;
		} catch (Exception e) {}

		// ---- Enemy photo (based on first difficulty flag) ----
		if (enemyCount > 0) {
			// Ranges of the first flag pick the image file. For example, 5 or 6 loads "/2.png",
			// and 9 or 10 loads "/6.png".
			if (difficultyFlags[0] < 4)       index = 0;
			else if (difficultyFlags[0] < 5)  index = 1;
			else if (difficultyFlags[0] < 7)  index = 2;
			else if (difficultyFlags[0] < 9)  index = 3;
			else if (difficultyFlags[0] < 11) index = 6;
			else if (difficultyFlags[0] < 12) index = 7;
			else if (difficultyFlags[0] < 13) index = 4;
			try { enemyPhoto = Image.createImage("/" + index + ".png"); }
			catch (Exception e) { System.out.println("no enemy photo"); }
		}

		// ---- Upper tile layer ----
		switch (level) {
			case 1: case 2: case 4: case 5: case 6:
			case 7: case 8: case 9: case 10: case 11:
			case 12: case 13: case 14: case 15:
				loadTiles(1); break;
			case 3:
				loadTiles(2); break;
		}

		// ---- Reset hero animation state ----
		cursorDir   = 0;
		cursorIndex = 0;
		animState   = 1;
		animFrame3  = 0;
		keyCode     = 8888;

		// ---- Camera bounds (clamp to map edges) ----
		viewX = cameraX - halfViewCols - 1;
		viewY = cameraY - counter - 1;
		index = 0;
		// Clamp the view to one tile beyond the left edge. If the map is also narrower than the
		// view, it is centred instead. With displayScale 13 and mapWidth 10, viewX becomes -1 -
		// (15 - 10) / 2 = -3.
		if (viewX <= -1) { viewX = -1; index = 1; }
		if (viewX + displayScale + 2 > mapWidth - 1) {
			if (index == 1) viewX = viewX - ((displayScale + 2) - mapWidth) / 2;
			else            viewX = mapWidth - (displayScale + 1);
		}
		index = 0;
		if (viewY <= -1) { viewY = -1; index = 1; }
		if (viewY + hitCount + 2 >= mapHeight - 1) {
			if (index == 1) viewY = viewY - ((hitCount + 2) - mapHeight) / 2;
			else            viewY = mapHeight - (hitCount + 1);
		}

		System.gc();
		loadPending = 0;
	}

	// ---- Load the upper tile layer from the shared map-tiles resource ----

	public void loadTiles(int mapSet) {
		InputStream is   = null;
		DataInputStream ds = null;
		tileData = (byte[][]) null;
		try {
			// The archive is searched for an entry named like "1.cb" for set 1. Each entry is a
			// name length, the name, and a size, and non-matching entries are skipped by that
			// size.
			String key = mapSet + ".cb";
			is = GameMidlet.instance.getClass().getResourceAsStream("/c1.d");
			ds = new DataInputStream(is);
			ds.skipBytes(4);  // skip header
			byte count = ds.readByte();
			for (int i = 0; i < count; i++) {
				System.gc();
				byte nameLen = ds.readByte();
				byte[] js    = new byte[nameLen];
				ds.read(js, 0, nameLen);
				String entryName = new String(js, "ISO8859_1");
				int entrySize = ds.readInt();
				if (entryName.equals(key)) break;
				ds.skipBytes(entrySize);
			}

			// parse tile layer
			colCount = ds.readByte();
			rowCount = ds.readByte();
			System.gc();
			tileData   = new byte[colCount][rowCount];
			tileFlags  = new byte[colCount][rowCount];

			// Same run-length cell format as the map file. Only the first and third bytes of each
			// cell are kept.
			short extraReads = 0;
			for (index = 0; index < colCount; index++) {
				for (colIndex = 0; colIndex < rowCount; colIndex++) {
					if (extraReads > 0) {
						extraReads--;
					} else {
						byte b = ds.readByte();
						if (b == -2) {
							extraReads = ds.readShort();
							extraReads--;
						} else {
							tileBuf[0] = b;
							tileBuf[1] = ds.readByte();
							tileBuf[2] = ds.readByte();
						}
					}
					tileData [index][colIndex] = tileBuf[0];
					tileFlags[index][colIndex] = tileBuf[2];
				}
			}

			ds.close(); ds = null; is = null;
		} catch (Exception ex) {}
		System.gc();
	}

	// ---- Append text to the message box ----

	public void appendMessage(String text, int spaceIdx) {
		// Text accumulates until drawMessage shows all of it. Each append restarts scrolling from
		// the first page.
		messageText  = messageText + text;
		messageSide  = spaceIdx;
		displayMode  = true;
		messageScroll = 0;
	}

	// ---- Message scrolling by key ----

	public void updateKeyState() {
		switch (keyCode) {
			case -6: case -2: case 53:   // next page
				messageScroll++; break;
			case -1:   // UP
				if (messageScroll > 0) messageScroll--; break;
		}
		// 8888 is the no-key value. It is stored here, in keyReleased and after a level load.
		keyCode = 8888;
	}

	// ---- Draw the message box ----

	public void drawMessage(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		drawPanel(g, 4, 255, 227, 57, 0x6A1D10, true);
		drawPanel(g, 7, 258, 221, 51, 0x6A1D10, true);
		if (messageSide >= 0 && messageSide <= 11) {
			// Side portrait
			g.setClip(15, 264, 30, 30);
			// Portraits sit side by side 30 pixels apart in dialogImage. Portrait 3 is shown by
			// shifting the image 90 pixels left.
			g.drawImage(dialogImage, 15 - messageSide * 30, 264,
			            Graphics.TOP | Graphics.LEFT);
			charsPerLine = 0x09;   // 9 cols when portrait is shown
		} else {
			charsPerLine = 0x0B;   // 11 cols when text takes full width
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		// A page holds 2 lines. A line ends after charsPerLine characters or at a newline.
		int pages = 2;
		int idx   = 0;
		int lines = 0;
		int charCount = 0;

		// Find the character offset of the current page
		for (idx = 0; idx < messageText.length()
			 && lines / pages < messageScroll; idx++) {
			charCount++;
			// Skip whole pages until the line count reaches messageScroll pages. With 9 characters
			// per line and no newlines, scroll 1 starts at character 18.
			if (charCount >= charsPerLine || messageText.charAt(idx) == '\n') {
				lines++;
				charCount = 0;
			}
		}

		if (idx < messageText.length()) {
			if (messageSide >= 0)
				drawText(g, messageText, 50, 263, idx, pages, charsPerLine);
			else
				drawText(g, messageText, 17, 263, idx, pages, charsPerLine);
		} else {
			// Scrolling past the end closes the box and discards the text.
			messageScroll = 0;
			messageText   = "";
			displayMode   = false;
		}
	}

	// ---- Render one page of text (pages lines of charsPerLine chars) ----

	public void drawText(Graphics g, String s, int x, int y,
	                      int startIdx, int pages, int charsPerLine) {
		String line = "";
		int lineNo  = 0;
		int lineChr = 0;

		for (int i = startIdx; i < s.length()
			 && lineNo < pages; i++) {
			// '&' is never drawn. It resets the line's character count, so it does not use up line
			// width.
			if (s.charAt(i) != '\n' && s.charAt(i) != '&')
				line = line + s.charAt(i);
			lineChr++;
			if (lineChr >= charsPerLine || s.charAt(i) == '\n'
				|| i >= s.length() - 1) {
				g.drawString(line, x, y + lineNo * 20, 0);
				lineNo++;
				lineChr = 0;
				line    = "";
			}
			if (s.charAt(i) == '&') lineChr = 0;
		}
	}

	// ===================================================================
	//  Save / Load game
	// ===================================================================

	// ---- Serialize game state to RecordStore ----

	public boolean saveGame() {
		boolean sc  = false;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos       = null;
		RecordStore rs             = null;
		try {
			// The layout written here must match loadGame field for field. It comes to 595 bytes:
			// 3 + 3*(32*2 + 4) + 70*2 + 24*2 + 200.
			baos = new ByteArrayOutputStream();
			dos  = new DataOutputStream(baos);

			// current level
			dos.writeByte(currentLevel);
			// camera position
			dos.writeByte(cameraX);
			// writeByte keeps only the low 8 bits, and loadGame reads them back signed, so only
			// values 0..127 come back unchanged.
			dos.writeByte(cameraY);

			// character stats
			for (index = 0; index < unitStats.length; index++) {
				for (colIndex = 0; colIndex < unitStats[0].length; colIndex++) {
					dos.writeShort(unitStats[index][colIndex]);
				}
				dos.writeInt(characterLevels[index]);
			}

			// item inventory (entries above 45 also store their second value)
			for (index = 0; index < itemCounts.length; index++) {
				dos.writeShort(itemCounts[index][0]);
				// Only entries 46..69 store their second value. loadGame uses the same test.
				if (index > 45) dos.writeShort(itemCounts[index][1]);
			}

			for (index = 0; index < saveBuffer.length; index++) {
				dos.writeByte(saveBuffer[index]);
			}

			byte[] js = baos.toByteArray();
			dos.close(); dos = null;
			baos.close(); baos = null;

			rs = RecordStore.openRecordStore("sunx_zsf", true);
			// The first record added to an empty store gets id 1, so later saves overwrite record
			// 1.
			if (rs.getNumRecords() <= 0)
				rs.addRecord(js, 0, js.length);
			else
				rs.setRecord(1, js, 0, js.length);

			rs.closeRecordStore(); rs = null;
			js = null; baos = null; dos = null;
			System.gc();
			sc = true;
		} catch (Exception ex) { sc = false; }
		return sc;
	}

	// ---- Deserialize game state from RecordStore ----

	public byte loadGame() {
		RecordStore rs      = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		byte b = 0;
		try {
			rs = RecordStore.openRecordStore("sunx_zsf", true);
			if (rs.getNumRecords() > 0) {
				byte[] js = rs.getRecord(1);
				rs.closeRecordStore(); rs = null;

				bais = new ByteArrayInputStream(js);
				dis  = new DataInputStream(bais);

				// current level
				currentLevel = dis.readByte();

				// camera position
				cameraX = dis.readByte();
				cameraY = dis.readByte();

				// character stats
				for (index = 0; index < unitStats.length; index++) {
					for (colIndex = 0; colIndex < unitStats[0].length; colIndex++) {
						unitStats[index][colIndex] = dis.readShort();
					}
					characterLevels[index] = dis.readInt();
				}

				// item inventory
				for (index = 0; index < itemCounts.length; index++) {
					itemCounts[index][0] = dis.readShort();
					if (index > 45) itemCounts[index][1] = dis.readShort();
				}

				for (index = 0; index < saveBuffer.length; index++) {
					saveBuffer[index] = dis.readByte();
				}

				dis.close(); dis = null;
				bais.close(); bais = null;
				js = null;
				bais = null; dis = null;
				System.gc();
				// Resetting loadPending makes loadLevel take its first, deferred step for the
				// restored level.
				loadPending = 0;
				loadLevel(currentLevel);
				b = 1;
			} else {
				rs.closeRecordStore(); rs = null;
				b = 0;
			}
		} catch (Exception ex) { b = 1; }
		return b;
	}

	public void keyPressed(int keyCode) {
		if (dialogOpen) return;

		this.keyCode = keyCode;

		// Game actions are mapped before raw codes and return at once, so a key that is both an
		// action and a soft key counts as the action.
		switch (getGameAction(keyCode)) {
			case Canvas.LEFT:  this.keyCode = -3; return;
			case Canvas.RIGHT: this.keyCode = -4; return;
			case Canvas.UP:    this.keyCode = -1; return;
			case Canvas.DOWN:  this.keyCode = -2; return;
			case Canvas.FIRE:  this.keyCode = 53; return;
		}

		switch (keyCode) {
			// soft keys, swapped when running is set
			case -7: case 22:  case -22:
				// The two soft keys swap meaning while running is set.
				this.keyCode = running ? -6 : -7; break;
			case -6: case 21:  case -21:
				this.keyCode = running ? -7 : -6; break;
			case -5: case 20:  case -20:
				this.keyCode = -5;          break;
		}
	}

	// keyReleased only translates game actions that map to arrows.
	public void keyReleased(int keyCode) {
		if (dialogOpen) return;

		switch (getGameAction(keyCode)) {
			case Canvas.LEFT:  keyCode = -3; break;
			case Canvas.RIGHT: keyCode = -4; break;
			case Canvas.UP:    keyCode = -1; break;
			case Canvas.DOWN:  keyCode = -2; break;
		}

		// On the map with no message showing, releasing an arrow clears the pending key, so
		// movement stops. The local keyCode parameter holds the translated value here.
		if (phase2 == 2 && mode == 0 && !displayMode) {
			switch (keyCode) {
				case -1: case -2: case -3: case -4:
					this.keyCode = 8888; break;
			}
		}
	}
}
