import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	// 软键左右位置互换
	public boolean sideFlipped;

	public static GameCanvas instance = null;

	/**
	 * Sentinel for no key pending; handlers write it back after using a key.
	 */
	static final private int INPUT_KEY_INIT = 8888;
	static final private int BACK_KEY = -7;
	static final private int MENU_KEY = -6;
	static final private int OK_KEY = -5;
	static final private int UPKEY = -1;
	static final private int DOWNKEY = -2;
	static final private int LEFTKEY = -3;
	static final private int RIGHTKEY = -4;

	// 游戏窗口参数
	public static int screenWidth;
	public static int screenHeight;
	public static int tileCols; // 显示区域列数
	public static int tileRows; // 显示区域行数
	public static int halfViewCols;
	public static int counter;
	// 自动寻路目标
	public static int fx;
	public static int fy;
	public static boolean running2;

	public int index;
	public int colIndex;
	public int rowIndex;

	public Image arrowImage2;
	public Image imgIcon;
	public Image overlayImage;
	public Image dialogImage;
	public Image imgButton;
	public Image arrowImage3;
	public Image imgBlood;
	public Image backgroundImage2;
	public Image imgBgSmall;
	public Image bannerImage;
	public Image[] frameImages = new Image[3];
	public Image arrowImage;
	public Image bigSlashImage;
	public Image flameImage;
	public Image imgFire2;
	public Image imgFire3;
	public Image backgroundImage;
	public Image imgFireCon;

	public int phase2 = 0;
	public int mode = 0;
	public boolean endFlag = false;
	public boolean hasMessage = false;
	public boolean dialogOpen = false;
	public int keyCode = 0;

	public int currentLevel;

	public short mapWidth = 0;
	public short mapHeight = 0;

	public BattleUnit[] enemies = null;
	public byte enemyIndex = -1;// 敌人点

	public Font font;
	public byte[][] directionTable = { { 27, 6 }, { 26, 7 }, { 29, 6 }, { 0, 0 } };

	public short cameraX = 0;
	public short cameraY = 0;
	public byte cursorDir = 0;
	public byte cursorIndex = 0;
	public byte animState = 1;
	public byte animFrames = 4;
	public byte animFrame3 = 0;

	public byte[] saveBuffer = new byte[200];

	public short[][] unitStats = new short[3][32];
	public int[] characterLevels = new int[3];
	public short[][] itemCounts = new short[70][2];

	public long lastFrameTime;
	public long frameDelay = 0;
	public boolean fastMode = false;
	public int saveSlot;
	public long elapsedTime;
	// 标题菜单当前选项
	public byte loadStage = 0;

	public String[] mainMenuItems = { "开始游戏", "继续游戏", "游戏帮助", "关于游戏", "退出游戏" };

	// 分页文本的当前页
	public int mainMenuIndex = 0;
	public byte cursorFrame;
	// 关卡切换动画的步数
	public byte subMenuIndex = 0;
	// 自动寻路已到达目标
	public boolean paused = false;
	// 自动寻路的绕行方式
	public int dialogIndex = 0;
	public byte noProgressTimer = 0;
	public byte progressState = 1; // 0: 显示“没有进度”提示
	public boolean confirmShown;
	public boolean titleConfirm;
	public short menuScroll = 0;
	public byte animationFrame = 0;

	public void initLevelTables() {
		// 三个角色的初始属性
		unitStats[0][0] = 1;
		unitStats[0][1] = 1;
		unitStats[0][2] = 30;
		unitStats[0][3] = 40;
		unitStats[0][4] = 30;
		unitStats[0][5] = 40;
		unitStats[0][6] = 8;
		unitStats[0][7] = 7;
		unitStats[0][8] = 5;
		unitStats[0][9] = 4;
		unitStats[0][10] = 3;
		unitStats[0][11] = 2;
		unitStats[0][12] = 3;
		unitStats[0][13] = 2;
		unitStats[0][14] = 1;
		unitStats[0][15] = 1;
		unitStats[0][16] = 0;
		unitStats[0][17] = 0;
		unitStats[0][18] = 0;
		unitStats[0][19] = 0;
		unitStats[0][20] = 0;
		unitStats[0][21] = 0;
		unitStats[0][22] = 0;
		unitStats[0][23] = 0;
		unitStats[0][24] = 0;
		unitStats[0][25] = 0;
		unitStats[0][26] = 6;
		unitStats[0][27] = 10;
		unitStats[0][28] = 18;
		unitStats[0][29] = 25;
		unitStats[0][30] = 40;
		unitStats[0][31] = 60;

		unitStats[1][0] = 0;
		unitStats[1][1] = 1;
		unitStats[1][2] = 120;
		unitStats[1][3] = 6;
		unitStats[1][4] = 120;
		unitStats[1][5] = 6;
		unitStats[1][6] = 8;
		unitStats[1][7] = 20;
		unitStats[1][8] = 5;
		unitStats[1][9] = 4;
		unitStats[1][10] = 2;
		unitStats[1][11] = 3;
		unitStats[1][12] = 1;
		unitStats[1][13] = 2;
		unitStats[1][14] = 2;
		unitStats[1][15] = 2;
		unitStats[1][16] = 0;
		unitStats[1][17] = 0;
		unitStats[1][18] = 0;
		unitStats[1][19] = 0;
		unitStats[1][20] = 0;
		unitStats[1][21] = 0;
		unitStats[1][22] = 0;
		unitStats[1][23] = 0;
		unitStats[1][24] = 0;
		unitStats[1][25] = 0;
		unitStats[1][26] = 4;
		unitStats[1][27] = 8;
		unitStats[1][28] = 10;
		unitStats[1][29] = 15;
		unitStats[1][30] = 18;
		unitStats[1][31] = 22;

		unitStats[2][0] = 0;
		unitStats[2][1] = 1;
		unitStats[2][2] = 110;
		unitStats[2][3] = 5;
		unitStats[2][4] = 110;
		unitStats[2][5] = 5;
		unitStats[2][6] = 12;
		unitStats[2][7] = 25;
		unitStats[2][8] = 5;
		unitStats[2][9] = 4;
		unitStats[2][10] = 2;
		unitStats[2][11] = 2;
		unitStats[2][12] = 2;
		unitStats[2][13] = 2;
		unitStats[2][14] = 2;
		unitStats[2][15] = 2;
		unitStats[2][16] = 0;
		unitStats[2][17] = 0;
		unitStats[2][18] = 0;
		unitStats[2][19] = 0;
		unitStats[2][20] = 0;
		unitStats[2][21] = 0;
		unitStats[2][22] = 0;
		unitStats[2][23] = 0;
		unitStats[2][24] = 0;
		unitStats[2][25] = 0;
		unitStats[2][26] = 5;
		unitStats[2][27] = 9;
		unitStats[2][28] = 16;
		unitStats[2][29] = 30;
		unitStats[2][30] = 50;
		unitStats[2][31] = 75;

		characterLevels[0] = 0;
		characterLevels[1] = 0;
		characterLevels[2] = 0;

		// Entries above 45 get [1] = 1; entry 45 then starts with one in [0].
		for (index = 0; index < itemCounts.length; index++) {
			itemCounts[index][0] = 0;
			if (index > 45) {
				itemCounts[index][0] = 0;
				itemCounts[index][1] = 1;
			}
		}
		itemCounts[45][0] = 1;
		// index is a shared field used as a loop counter here and in drawTitleMenu. Callers must
		// not rely on its value across these calls.
		for (index = 0; index < 200; index++) {
			saveBuffer[index] = 0;
		}
		// 初始道具数量
		itemCounts[0][0] = 10;
		itemCounts[3][0] = 10;
		itemCounts[12][0] = 1;
		itemCounts[19][0] = 1;
		itemCounts[24][0] = 3;
		itemCounts[35][0] = 0;
	}

	public GameCanvas() {
		instance = this;
		setFullScreenMode(true);
		running2 = true;
		keyCode = INPUT_KEY_INIT;
		mapWidth = 0;
		mapHeight = 0;
		cameraX = 3;
		cameraY = 3;
		cursorDir = 0;
		cursorIndex = 0;
		animState = 1;
		animFrames = 1;
		animFrame3 = 0;

		// A fixed 240x320 layout whatever the device reports. 320/16 = 20 rows and 240/16 = 15
		// columns, with no partial tile.
		screenHeight = 320;
		screenWidth = 240;
		tileRows = ((screenHeight % 16) == 0) ? (screenHeight / 16) : (screenHeight / 16 + 1);
		tileCols = ((screenWidth % 16) == 0) ? (screenWidth / 16) : (screenWidth / 16 + 1);
		halfViewCols = 5;
		counter = 6;

		font = getSmallFont();
		// 开启线程
		new Thread(this).start();
	}

	protected void paint(Graphics g) {
		paintFrame(g);
	}

	public void run() {
		initTables();
		phase2 = 0;
		mode = 0;

		while (running2) {
			try {
				refreshFrame();

				// Aim for about 139 ms per frame. If refresh took 40 ms, sleep 99 ms. An overrun
				// gives zero or less, so sleep a 20 ms floor so the loop still yields.
				frameDelay = 139L - (System.currentTimeMillis() - lastFrameTime);
				if (frameDelay <= 0) {
					frameDelay = 20L;
				}
				if (fastMode) {
					Thread.sleep(80L);
				} else {
					Thread.sleep(frameDelay);
				}

				// Stamp the time after sleeping, so the next delay counts only the refresh work.
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only after the exit menu item clears running2.
		if (nv.midlet != null) {
			nv.midlet.destroyApp(true);
		}
	}

	protected void hideNotify() {

	}

	/**
	 * 重绘屏幕
	 */
	private void refreshFrame() {
		repaint();
		serviceRepaints();

	}

	/**
	 * 绘制屏幕内容
	 * 
	 * @param g Graphics 对象
	 */
	private void paintFrame(Graphics g) {
		g.setFont(font);

		// Hold back the pending key while the phase is drawn, so the screen under a message
		// doesn't act on it. It is handed back before updateKeyState below.
		if (hasMessage) {
			saveSlot = keyCode;
			keyCode = INPUT_KEY_INIT;
		}
		switch (phase2) {
		case 0: // 加载界面
			drawLoadingScreen(g);
			break;
		case 1: // 主标题等待
			drawTitleMenu(g);
			break;
		case 2: // 游戏状态
			drawPlayState(g);
			break;
		case 3:
			paintByState(g);
			break;

		}
		if (endFlag) {
			// Needs enemies non-null and enemyIndex at least 0 whenever endFlag is set.
			enemies[enemyIndex].draw(this, g);
		}
		// 消息显示
		if (hasMessage) {
			if (saveSlot != INPUT_KEY_INIT) {
				keyCode = saveSlot;
			}
			updateKeyState();
			drawMessage(g);
			saveSlot = INPUT_KEY_INIT;
		}
	}

	private void drawLoadingScreen(Graphics g) {

		// Post-increment moves one loading step per frame. Case 3 then sets mode back to 0 for the
		// title.
		switch (mode++) {
		case 0:// logo1
			try {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(16777215);
				g.fillRect(0, 0, screenWidth, screenHeight);
				dialogImage = Image.createImage("/logo1.png");
				g.drawImage(dialogImage, (screenWidth - dialogImage.getWidth()) >> 1,
						(screenHeight - dialogImage.getHeight()) >> 1, 20);
				elapsedTime = System.currentTimeMillis();
				break;
			} catch (Exception e) {
				break;
			}
		case 1:// logo2
			try {
				dialogImage = null;
				imgIcon = Image.createImage("/role.png");
				overlayImage = Image.createImage("/npc.png");
				arrowImage3 = Image.createImage("/head.png");
				loadImages();
				try {
					// Keep each logo up at least 1500 ms. If 600 ms have gone by, sleep the other
					// 900.
					if ((1500L - (System.currentTimeMillis() - elapsedTime)) > 0L) {
						Thread.sleep((1500L - (System.currentTimeMillis() - elapsedTime)));
					}
				} catch (Exception e) {
				}
				g.setColor(16777215);
				g.fillRect(0, 0, screenWidth, screenHeight);
				dialogImage = Image.createImage("/logo2.png");
				g.drawImage(dialogImage, (screenWidth - dialogImage.getWidth()) >> 1,
						(screenHeight - dialogImage.getHeight()) >> 1, 20);
				elapsedTime = System.currentTimeMillis();
				System.gc();
				break;
			} catch (Exception e) {
				break;
			}
		case 2:
			try {
				dialogImage = null;
				imgBlood = Image.createImage("/blood.png");
				arrowImage2 = Image.createImage("/5.png");
				arrowImage = Image.createImage("/m2.png");
				bigSlashImage = Image.createImage("/m3.png");
				flameImage = Image.createImage("/fire.png");
				imgFire2 = Image.createImage("/fire2.png");
				imgFire3 = Image.createImage("/fire3.png");
				imgFireCon = Image.createImage("/firecon.png");
				backgroundImage2 = Image.createImage("/bg.png");
				imgBgSmall = Image.createImage("/bgs.png");
				bannerImage = Image.createImage("/bgb.png");
				backgroundImage = Image.createImage("/fightback.png");
				System.gc();
				break;
			} catch (Exception e) {
				break;
			}
		case 3:
			try {
				dialogImage = null;
				System.gc();
				phase2 = 1;
				mode = 0;
				loadStage = 0;
				if ((1500L - (System.currentTimeMillis() - elapsedTime)) > 0L) {
					Thread.sleep((1500L - (System.currentTimeMillis() - elapsedTime)));
				}
				break;
			} catch (Exception e) {
				break;
			}
		}
	}

	/**
	 * 标题界面显示
	 * 
	 * @param g Graphics对象
	 */
	private void drawTitleMenu(Graphics g) {

		switch (mode) {

		case 0: // 主界面
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			if (imgButton == null) {
				try {
					imgButton = Image.createImage("/title.png");
				} catch (Exception e) {
				}
			}
			g.drawImage(imgButton, 0, 0, 20);

			titleConfirm = false;

			int col = 180;
			for (index = 0; index < 5; index++) {
				g.setColor(16777215);
				if (index == loadStage) {
					g.setColor(16711680);
				}
				g.drawString(mainMenuItems[index], (screenWidth >> 1), (col + index * 18), 17);
			}
			// The notice stays up for 3 frames, then the state resets.
			if(progressState == 0 && noProgressTimer < 3)
			{
				drawPanel(g, 4, 155, 167, 47, 3368499, true);
				drawPanel(g, 7, 158, 161, 41, 3368499, true);
				g.setColor(255, 255, 231);
				g.drawString("\u6ca1\u6709\u8fdb\u5ea6", 17, 163, 20);
				noProgressTimer++;
			}else{
				progressState = 1;
				noProgressTimer = 0;
			}
			
			switch (keyCode) {
			case MENU_KEY:
			case KEY_NUM5:
				// loadStage 0..4 maps straight to modes 1..5, so menu order must match those
				// cases.
				mode = 1 + loadStage;
				keyCode = INPUT_KEY_INIT;
				break;

			case UPKEY:
				if (loadStage > 0)
					loadStage--;
				else
					loadStage = 4;
				keyCode = INPUT_KEY_INIT;
				break;

			case DOWNKEY:
				if (loadStage < 4)
					loadStage++;
				else
					loadStage = 0;
				keyCode = INPUT_KEY_INIT;
				break;

			default:

				break;
			}
			break;

		case 1: // 进入游戏
			mode = 6;
			break;

		case 2: // 读档界面
			// A zero result from loadGame goes back to the title and raises the notice.
			if (loadGame() == 0) {
				mode = 0;
				noProgressTimer = 0;
				progressState = 0;
			}
			break;

		case 3: // 游戏帮助
			if (drawPagedText(g, introText) != 0) {
				mode = 0;
			}
			break;

		case 4: // 关于游戏
			if (drawPagedText(g, publisherText) != 0) {
				mode = 0;
			}
			break;

		case 5:// 退出游戏
			running2 = false;
			break;

		case 6: // 游戏背景
			if (drawPagedText(g, synopsisText) != 0) {
				// Stats and items are reset before level 1 loads, so a new game doesn't keep data
				// from an earlier one.
				initLevelTables();
				cameraX = 5;
				cameraY = 6;

				loadLevel(1);
				animFrames = 1;
			}
			break;

		}
	}
	public byte drawPagedText(Graphics g, String text) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(9242893);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(15638099);

		int lineHeight = 12;
		int startY = 4;
		int startX = 7;

		int cols = 10, lines = 0, col = 0;
		byte f = 0;
		int pos;
		// 找到当前页第一个字符的位置
		for (pos = 0; pos < text.length(); pos++) {

			// A page is lineHeight (12) wrapped lines. Skip 12 * mainMenuIndex lines to find where
			// the current page starts.
			if (lines / lineHeight >= mainMenuIndex) {
				break;
			}

			// Character 38 ('&') resets the column count without starting a line.
			if (text.charAt(pos) == 38) {
				col = 0;
			}

			// Wrap after 10 characters or at a newline (10).
			if (++col >= cols || text.charAt(pos) == 10) {
				lines++;
				col = 0;
			}
		}
		if (pos < text.length()) {
			drawText(g, text, startX, startY, pos, lineHeight, cols);
		} else {
			// The page index ran past the text, so step back; the next frame shows the last page.
			mainMenuIndex--;
		}

		switch (keyCode) {
		case BACK_KEY:
			keyCode = INPUT_KEY_INIT;
			mainMenuIndex = 0;
			// Returns 1 only on the back key; any other input returns 0 and stays on the text.
			return 1;

		case MENU_KEY:
		case OK_KEY:
		case DOWNKEY:
		case KEY_NUM5:
			// Paging stops at page 2 for introText and page 0 for publisherText. These are
			// reference comparisons, so the exact string objects must be passed.
			if (((text != introText) || (mainMenuIndex != 2)) && ((text != publisherText) || (mainMenuIndex != 0))
					&& pos < text.length()) {
				mainMenuIndex++;
			}
			break;

		case UPKEY:
			if (mainMenuIndex > 0) {
				mainMenuIndex--;
			}
			break;

		default:
			break;
		}
		// The key is used up every frame, handled or not.
		keyCode = INPUT_KEY_INIT;
		if (text == synopsisText) {
			drawSoftKeys(g, "", "确定");
		} else if (text == publisherText) {
			drawSoftKeys(g, "", "返回");
		} else if (mainMenuIndex < 2) {
			drawSoftKeys(g, "翻页", "返回");
		} else {
			drawSoftKeys(g, "", "返回");
		}
		return f;
	}

	public void drawSoftKeys(Graphics g, String left, String right) {
		// sideFlipped swaps which corner each label uses. An empty label draws text only, with no
		// panel.
		if (sideFlipped) {
			if (right.length() != 0) {
				drawPanel(g, -1, screenHeight - 20, 37, 21, 6954256, true);
			}

			if (left.length() != 0) {
				drawPanel(g, screenWidth - 35, screenHeight - 20, 36, 21, 6954256, true);
			}

			g.setColor(14577223);

			g.drawString(right, 3, screenHeight - 17, 20);
			g.drawString(left, 144, screenHeight - 17, 20);
		} else {
			if (left.length() != 0) {
				drawPanel(g, -1, screenHeight - 20, 42, 21, 6954256, true);
			}

			if (right.length() != 0) {
				drawPanel(g, screenWidth - 42, screenHeight - 20, 42, 21, 6954256, true);
			}

			g.setColor(14577223);

			g.drawString(left, 3, screenHeight - 17, 20);
			g.drawString(right, 200, screenHeight - 17, 20);
		}
	}
private void steerToward(int cx, int cy, int tx, int ty) {
		int up = cy - 1, down = cy + 1, left = cx - 1, right = cx + 1;
		// Squared distance. 1 means the target is next to us in a straight line, so press 5 and
		// stop.
		int dist = (cx - tx) * (cx - tx) + (cy - ty) * (cy - ty);
		if (dist == 1) {
			keyCode = KEY_NUM5;
			System.out.println("finsht");
			paused = true;
		} else {
		switch (dialogIndex) {
		case 0:
			// 全范围寻路
			if (isWalkable(cx, up) && dist - ((cx - tx) * (cx - tx) + (up - ty) * (up - ty)) > 1) {
				keyCode = UPKEY;
			} else if (isWalkable(cx, down) && dist - ((cx - tx) * (cx - tx) + (down - ty) * (down - ty)) > 1) {
				keyCode = DOWNKEY;
			} else if (isWalkable(left, cy) && dist - ((left - tx) * (left - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = LEFTKEY;
			} else if (isWalkable(right, cy) && dist - ((right - tx) * (right - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = RIGHTKEY;
			} else {// try xy axis
				if (cx == tx) {
					dialogIndex = 3;
				}
				if (cy == ty) {
					dialogIndex = 1;
				}
			}
			break;
		case 1:// 绕行：向下
			// Checks the tiles below-left and below-right, but scores the plain sideways move. Any
			// such move returns to direct mode.
			if (isWalkable(left, cy + 1) && dist - ((left - tx) * (left - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = LEFTKEY;
				dialogIndex = 0;
			} else if (isWalkable(right, cy + 1) && dist - ((right - tx) * (right - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = RIGHTKEY;
				dialogIndex = 0;
			} else if (isWalkable(cx, down)) {
				keyCode = DOWNKEY;
			} else {
				dialogIndex = 2;
			}
			break;
		case 2:// 绕行：向上
			if (isWalkable(left, cy - 1) && dist - ((left - tx) * (left - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = LEFTKEY;
				dialogIndex = 0;
			} else if (isWalkable(right, cy - 1) && dist - ((right - tx) * (right - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = RIGHTKEY;
				dialogIndex = 0;
			} else if (isWalkable(cx, up)) {
				// If up is blocked too, no key is set and the mode stays 2.
				keyCode = UPKEY;
			}
			break;
		case 3:// 绕行：向左
			if (isWalkable(cx - 1, down) && dist - ((cx - tx) * (cx - tx) + (down - ty) * (down - ty)) > 1) {
				keyCode = DOWNKEY;
				dialogIndex = 0;
			} else if (isWalkable(cx - 1, up) && dist - ((cx - tx) * (cx - tx) + (up - ty) * (up - ty)) > 1) {
				keyCode = UPKEY;
				dialogIndex = 0;
			} else if (isWalkable(left, cy)) {
				keyCode = LEFTKEY;
			} else {
				dialogIndex = 4;
			}
			break;
		case 4:// 绕行：向右
			if (isWalkable(cx + 1, down) && dist - ((cx - tx) * (cx - tx) + (down - ty) * (down - ty)) > 1) {
				keyCode = DOWNKEY;
				dialogIndex = 0;
			} else if (isWalkable(cx + 1, up) && dist - ((cx - tx) * (cx - tx) + (up - ty) * (up - ty)) > 1) {
				keyCode = UPKEY;
				dialogIndex = 0;
			}else if (isWalkable(right, cy)) {
				keyCode = RIGHTKEY;
			}
			
			break;
		}
		}
		
	}

	private void drawPlayState(Graphics g) {
		switch (mode) {
		case 0:// 游戏内部
			if (!hasMessage && !endFlag) {
				if (dialogOpen) {
					System.out.println("fx=" + fx + " fy=" + fy);
					// Steer only when animFrame3 is 0, so a new step isn't issued during a move in
					// progress.
					if (animFrame3 == 0) {
						steerToward(cameraX, cameraY, fx, fy);
						// paused is set once the target is reached; it ends auto-walking.
						if (paused) {
							dialogOpen = false;
						}
					}
				}
				update();
				// The back and menu keys work only while animState is 1.
				if (animState == 1)
				{
					switch (keyCode) {
					case BACK_KEY:
						mode = 1;
						cursorFrame = 0;
						keyCode = INPUT_KEY_INIT;
						menuScroll = 0;
						break;
					case MENU_KEY:
						mode = 2;
						cursorFrame = 0;
						confirmShown = false;
						keyCode = INPUT_KEY_INIT;
						break;
					case OK_KEY:
					default:
						break;
					}
				}
			}
			updateLayout(g);
			break;

		case 1:
			paintScreen(g);
			break;
		case 2:
			updateLayout(g);
			paintMainMenu(g);
			break;
		case 3:// 绘制关卡名称
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			mode = 4;
			subMenuIndex = 0;
			break;

		case 4:
			// Load the level once, on the first transition step.
			if (subMenuIndex == 0) {
				loadLevel(currentLevel);
			}
			updateLayout(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			// Each of the 10 steps pulls both black halves out by screenWidth/20. At 240 px that
			// is 12 px per step, and after 10 steps 120 px, half the width, so the view is fully
			// open.
			g.fillRect((0) - ((screenWidth / 20) * subMenuIndex), 0, screenWidth >> 1, screenHeight);
			g.fillRect((screenWidth >> 1) + ((screenWidth / 20) * subMenuIndex), 0, screenWidth >> 1, screenHeight);

			subMenuIndex += 1;
			if (subMenuIndex >= 10) {
				mode = 0;
			}
			break;
		case 5:
			if (drawPagedText(g, introText) != 0) {
				mode = 2;
			}
			break;
		}
		if (mode == 3 || mode == 4) {
			// Banner centred: 120 - 56 = 64, 109 wide.
			drawPanel(g, (screenWidth >> 1) - 52 - 2 - 2, 75, 109, 26, 6954256, true);
			g.setColor(232, 220, 192);
			// Levels are 1-based; mapNames[0] is level 1.
			g.drawString(mapNames[currentLevel - 1], (screenWidth >> 1), 80, 17);
		}

	}

}
