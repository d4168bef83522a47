/*
 * Runs the game on a full-screen canvas. A background thread repaints every 139 ms or so, and each
 * paint dispatches on gameState (0 loading, 1 title, 2 map, 3 battle) and then on mode. Key
 * handlers only set or clear keyCode, which the painting code reads and resets to INPUT_KEY_INIT.
 * On the map, update walks the hero one 16-pixel tile per four frames over arrays decoded by
 * loadLevel, and objects or random rolls start battles. A battle gathers an actionPlan per hero,
 * plays each unit in turnOrder through stepBattle and resolveAttack, and then settleBattle pays
 * out. Scratch fields such as index and loopIndex are shared across methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Game canvas: screen state, sprite images, text tables, sprite offset tables,
// the image loader and the small-font accessor.
// Holds the game's data tables (character names and skills, items, cards and
// experience) and the initTables method that fills them in.
/**
 * 游戏的主画布，包含地图移动和战斗系统等。
 */
// GameCanvas — the game's main canvas: map loading and drawing, the message box,
// key input and the saved game.
public class GameCanvas extends Canvas implements Runnable {
	// 软键左右位置互换
    public boolean softKeysSwapped;
	/**
	 * Set by the constructor to the one canvas it builds.
	 */
	public static GameCanvas instance = null;
	public static int SCREEN_WIDTH=0;
	public static int SCREEN_HEIGHT=0;
	public static int SCREEN_CENTER_X=0;
	public static int CHAR_SIZE=0;
	public static int CHAR_HEIGHT_OFFSET=0;
	public static int CHAR_HEIGHT_OFFSET1=0;
	public static int bufferImageWidth=0;
	public static int bufferImageHeight=0;
	public static boolean globalFlag;
	public int hpInt;
	public int mpInt;
	public int kgTemp;
	public int time1;
	/**
	 * Top-level screen chosen in paintFrame: 0 loading, 1 title, 2 map play, 3 battle. Each of
	 * these screens reads mode for its own sub-state.
	 */
	public int gameState;

	public Image tileImage;
	public Image enemyPhoto;
	public Image battleHeroImage;
	public Image heroImage;
	public Image overlayImage;
	public Image logoImage;
	public Image titleImage;
    public Image headImage;
	public Image imgBlood;
	public Image menuBackgroundImage;
	public Image imgBgSmall;
	public Image bannerImage;
    public Image[] heroBackImages = new Image[3];
	public Image[] characterImages = new Image[3];
	public Image fistImage;
	public Image bigSlashImage;
    public Image flameImage;
	public Image imgFire2;
	public Image imgFire3;
	public Image battleBackgroundImage;
	public Image imgFireCon;

	/**
	 * Sub-state inside the current gameState. Its meaning depends on that state: loading steps,
	 * title menu actions, map, menus and curtain on the map, or battle phases.
	 */
	public int mode=0;
	public int subMode=0;
	/**
	 * While set, paintFrame draws levelObjects[objectIndex] over every frame and drawPlayState
	 * stops moving the hero. A battle defeat clears it in paintBattle.
	 */
	public boolean endFlag=false;

	/**
	 * Set by appendMessage and cleared by drawMessage once the text runs out. While it is set, map
	 * movement is skipped and keys go to message scrolling.
	 */
	public boolean hasMessage = false;
	/**
	 * Auto-walk switch, turned on by loadLevel(99). While it is set, drawPlayState steers the hero
	 * toward fx, fy and keyPressed and keyReleased ignore input. It clears once steerToward sets
	 * paused.
	 */
	public boolean dialogOpen = false;
	/**
	 * Last translated key. INPUT_KEY_INIT means no key is pending, and each consumer writes that
	 * value back after acting on the key.
	 */
	public int keyCode = 0;

    /**
     * In drawPagedText and drawText, '\n' ends a line and '&' restarts the column count without
     * being drawn.
     */
    public String introText =
    		 "游戏简介\n"
    		+"主角李玉英家，10年前被冤满门抄斩，只剩年幼的玉英活了下来。此后玉英"
    		+"一直在娥眉圣母身边学习武艺，玉英慢慢长大了，也是时候该告诉她真相了..."
    		+"\n游戏特点\n"
    		+"本作中加入了具有附加属性的装备和任务物品，和各具特色的攻击特技，大大"
    		+"增加了游戏可玩性\n"
    		+"操作说明\n"
    		+"左软键 系统菜单\n右软键 游戏菜单\n数字键5 确定\n"
    		+"数字键2  上\n数字键8  下\n数字键4  左\n数字键6  右\n"
    		+"主角说明\n:游戏初&始人物\n"
    		+"李玉英";
	/**
	 * drawPagedText tests this text by identity and keeps it on page 0.
	 */
	public  String publisherText =
		"发行商：\n"
		+"示例发行公司\n"
		+"客服电话：\n"
		+"000-00000000\n"
		+"客服邮箱：\n"
		+"service@publisher.example ";
	
	/**
	 * Shown before a new game; drawPagedText tests it by identity to label only the confirm soft
	 * key.
	 */
	public String synopsisText =
		"剧情介绍：\n"
		+"在风景优美的峨眉山，峨眉圣母徒弟李玉英身怀绝技，四处行侠仗义。"
		+"一天，圣母吐露了玉英的身世，原来玉英全家为奸人所害，悲愤的玉英"
		+"决心下山手刃仇人，为民除害!";
	/**
	 * Level number starting at 1. mapNames is indexed by it minus 1, and saveGame stores it as one
	 * byte.
	 */
	public int currentLevel;
	public byte pendingState = 0;
	public byte direction = 0;
	/**
	 * Battle background grid filled by loadTiles, indexed [column][row] like the map arrays, and
	 * drawn by drawTiles.
	 */
	public byte[][] tileData;
	public byte[][] overlayIds;
	/**
	 * loadLevel reads mapWidth and mapHeight as unsigned bytes, so each ranges from 0 to 255.
	 */
	public short mapWidth = 0;
	public short mapHeight = 0;
	public byte[][] cellData = null;
	public byte[][] animData = null;
	public byte[][] frameData = null;
	/**
	 * Five enemy card ids read per map. Random encounters pick among the first encounterTableSize
	 * of them, entries of 3 or more count as enemies, and entry 0 chooses the enemy image file.
	 */
	public byte[] difficultyFlags = new byte[5];
	public byte attackType;
	/**
	 * Encounter chance per mille, compared by chance() against a roll from 0 to 999. A map byte of
	 * 5 becomes 50, which is a 5% chance per finished step.
	 */
	public short encounterChance = 0;
	/**
	 * Used as a modulus when an encounter picks a card, so any map with encounters needs a value
	 * from 1 to 5.
	 */
	public byte encounterTableSize;
	/**
	 * Tiles per row in the picmap.png atlas (its width / 16). It turns a tile id into atlas row =
	 * id / tilesPerRow and column = id - row * tilesPerRow.
	 */
	public int tilesPerRow;
	/**
	 * One BattleUnit per map object, in file order. findObject scans the first objectCount
	 * entries.
	 */
	public BattleUnit[] levelObjects = null;
	public byte targetIndex = -1;
	public byte targetState = 0;
	public Font font;
	/**
	 * Indexed by enemy card id. Entry [0] is the width passed to drawIndicator for the ellipse
	 * under the unit and used to centre the blood mark, and [1] is the height. Rows 0 to 2 are
	 * empty because hero slots take their sizes from directionTable.
	 */
	public byte[][] effectSizes = {
		new byte[0],
		new byte[0],
		new byte[0],
		{19, 7},
		{33, 7},
		{39, 16},
		{32, 11},
		{24, 7},
		{34, 7},
		{35, 7},
		{24, 7},
		{77, 7},
		{32, 6},
		{28, 6},
		{80, 11},
		{32, 11},
		{51, 9},
		{28, 6},
		{28, 6},
		{24, 6},
		{24, 6},
		{29, 8},
		{23, 8},
		{33, 8},
		{70, 7}
	};
	/**
	 * Per card id, groups of six ints: image x and y offset, clip x and y offset, clip width and
	 * clip height, all relative to the unit's anchor. drawSprite draws one clipped piece of
	 * enemyPhoto per group. Card 4's group draws the image at (x, y-30) through a 45x16 clip at
	 * (x, y-10).
	 */
	public int[][] spriteOffsetsA =  {
		new int[0],
		new int[0],
		new int[0],
		{0, 0, 0, 0, 0, 0},
		{0, -30, 0, -10, 45, 16},
		{0, -35, 0, -9, 39, 11},
		{-39, -39, 0, -9, 39, 15},
		{0, -28, 0, -8, 25, 14},
		{-25, -28, 0, -8, 30, 14},
		{0, -34, 0, -10, 26, 16},
		{-40, -29, -3, -5, 33, 16},
		{0, -51, 0, -16, 77, 22},
		{0, -27, 0, -4, 25, 10},
		new int[0],
		{-41, -8, 2, -8, 30, 15},
		{-41, -8, 2, -8, 30, 15},
		{-7, -19, 36, -3, 13, 8, -51, -19, 9, -3, 10, 8},
		{-37, -23, 0, -7, 28, 10},
		{-37, -23, 0, -7, 28, 10},
		{-39, -41, -2, -14, 27, 18},
		{-39, -41, -2, -14, 27, 18},
		{-7, -35, 3, -9, 26, 13},
		new int[0],
		{-6, -47, 4, -8, 26, 13},

		{
			-23, -24, 7, -24, 12, 26,
			-3, -50, -3, -24, 10, 26,
			-41, -23, -11, -23, 12, 26,
			-20, -50, -20, -24, 10, 26,
			-58, -28, -28, -28, 12, 26,
			-38, -54, -38,  -28, 10, 26
		}
	};
	/**
	 * Same six-int layout as spriteOffsetsA, but drawSprite shifts these pieces down by
	 * animFrame/3 (0 or 1 px), so this part bobs while the rest stays still.
	 */
	public int[][] spriteOffsetsB =  {
		new int[0],
		new int[0],
		new int[0],
		{0, -7, 0, -7, 30, 16},
		{0, -30, 0, -30, 45, 22},
		{0, -35, 0, -35, 39, 26},
		{-39, -39, 0, -39, 39, 30},
		{0, -28, 0, -28, 26, 20},
		{-27, -28, 0, -28, 33, 20},
		{0, -34, 0, -34, 37, 24},
		{-40, -29, -3, -29, 33, 24},
		{0, -51, 0, -51, 77, 35},
		{0, -27, 0, -27, 25, 23},
		{-25, -62, -2, -29, 33, 13, 3, -49, 3, -16, 23, 13},
		{10, -41, 10, -24, 18, 16},
		{-11, -41, 7, -24, 24, 16},
		{12, -20, 12, -20, 43, 17, -59, -38, -2, -10, 14, 7},
		{-8, -52, 13, -28, 16, 21},
		{13, -52, 13, -33, 21, 26},
		{1, -33, 1, -33, 37, 19},
		{-36, -30, 1, -30, 27, 16},
		{-18, -46, 18, -20, 6, 11, -12, -56, 24, -19, 6, 10},
		{-8, -31, 10, -31, 12, 26, 0, -57, 0, -31, 10, 26},
		{8, -34, 8, -34, 18, 26},

		{
			20, -41, 38, -41, 12, 26,
			28, -67, 28, -41, 10, 26,
			-5, -28, 25, -28,  12, 26,
			15, -54, 15, -28, 10, 26
		}
	};
	/**
	 * Width and height for hero slots by pose, read in drawUnit. Slot 2 in pose 2 borrows the pose
	 * 1 row.
	 */
	public byte[][] directionTable =  {
		{27, 6},
		{26, 7},
		{29, 6},
		{0, 0}
	};
	/**
	 * Six-int sprite groups on battleHeroImage for hero slots, indexed pose * 3 + slot. Row 9 is
	 * the downed sprite.
	 */
	public int[][] actionOffsets =  {
		{0, -26, 0, -6, 19, 12},
		{-136, -26, 0, -7, 20, 13},
		{-85, -26, 0, -7, 19, 13},
		{-20, -32, 0, -32, 32, 31},
		{-104, -32, 0, -32, 32, 32},
		{-52, -32, 0, -32, 32, 32},
		{0, -26, 0, -6, 19, 12},
		{-136, -26, 0, -7, 20, 13},
		{-85, -26, 0, -7, 19, 13},
		{55, -31, 5, -11, 15, 27}
	};
	/**
	 * Bobbing groups for hero slots with the same index as actionOffsets.
	 */
	public int[][] actionClipOffsets =  {
		{0, -26, 0, -26, 18, 20},
		{-136, -26, 0, -26, 20, 19},
		{-85, -26, 0, -26, 19, 19},
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0],
		new int[0]
	};

	/**
	 * Hero position on the map in tiles, as column and row. saveGame stores each as one byte.
	 */
	public short cameraX = 0;
	public short cameraY = 0;

	// Hero sprite animation state (used by drawHeroLayer)
	public byte cursorDir = 0;
	/**
	 * Vertical pixel offset of the hero during a step. cursorDir is the horizontal one. Each
	 * changes by 4 px per frame and is reset to 0 when the step ends.
	 */
	public byte cursorIndex = 0;
	/**
	 * Hero animation state: 1 standing, accepting menu keys; 2 in the middle of a step.
	 */
	public byte animState = 1;
	/**
	 * Facing and step direction: 1 down, 2 up, 3 right, 4 left. It also selects the hero's strip
	 * in heroImage and the axis tested by getScrollState.
	 */
	public byte animFrames = 4;
	public byte drawStep = 0;
	public int[] gameVars = new int[50];
	public byte[] gameFlags = new byte[200];
	/**
	 * The first dimension of 3 matches memberValues, memberNames, memberTexts, enemyStats, ranks
	 * and actionPlan, so keep these sizes equal.
	 */
	public short[][] memberData = new short[3][32];
	public int[] memberValues = new int[3];
	public String[] memberNames = new String[3];
	public String[][] memberTexts = new String[3][6];
	public short[][] itemSlots = new short[70][2];
	public String[][] itemTexts = new String[46][2];
	public short[][] itemTable = new short[26][11];

	/**
	 * Time just after the last sleep. run() measures the next frame's work from here.
	 */
	public long lastFrameTime;
	public long frameDelay = 0L;
	/**
	 * When set, the loop sleeps a flat 80 ms instead of filling out the 139 ms budget.
	 */
	public boolean fastMode = false;
	/**
	 * Holds the pending key for the length of one paint while a message box is open, so the screen
	 * under the box sees no key. INPUT_KEY_INIT means nothing is held.
	 */
	public int saveSlot;
 	/**
 	 * Time the current logo appeared. The loading steps sleep until 1500 ms have passed since
 	 * then.
 	 */
 	public long elapsedTime;
	// 标题菜单当前选项
    public byte titleMenuIndex = 0;
    /**
     * Order must match title modes 1 to 5, because drawTitleMenu sets mode to 1 + the highlighted
     * index.
     */
    public String[] mainMenuItems={ "开始游戏","继续游戏","游戏帮助","关于游戏","退出游戏"};
    public  int menuIndex0 = 0;
    public  byte sceneIndex;
	// 关卡切换动画的步数
    public  byte curtainStep = 0;
	/**
	 * Level names indexed by currentLevel - 1, drawn on the curtain between maps.
	 */
	public String[] mapNames={"峨眉山禅室","峨眉山","无忧城","无忧城南",
			"乾坤洞","老君观","天魂山",
	        "老鹰洞","老鹰洞二层","京城","野外2","森林中",

	        "森林边","盐湖小镇","威利的家"};
	/**
	 * False right after an encounter starts, and the command menu then offers escape. Any escape
	 * attempt sets it true, and the shorter menu is used for the rest of the fight.
	 */
	public boolean inBattle = false;
	// 自动寻路的绕行方式
	public int detourMode=0;
	public int turnCount = 0;
	public byte shopMode = 0;
	public byte rewardItem = 0;
	/**
	 * drawTitleMenu and paintSystemMenu show the "no save" notice while this is 0, for three
	 * frames counted by noProgressTimer, and then set it back to 1.
	 */
	public byte progressState=1; // 0: 显示“没有进度”提示
	/**
	 * Set once the "return to main menu" entry has been chosen a first time. A second confirm then
	 * clears the map and goes to the title screen.
	 */
	public boolean confirmShown;
	/**
	 * Set when saveGame succeeds. paintSystemMenu then shows the saved notice for three frames
	 * counted by saveTimer.
	 */
	public boolean musicOn = false;
    /**
     * System menu cursor, 0 to 4, wrapping at both ends.
     */
    public byte menuIndex = 0;
	public String[] menuLabels =  {"返回游戏", "保存进度", "读取进度", "游戏帮助", "回主菜单"};
	/**
	 * Blocks up and down in the system menu while the return-to-title confirmation is showing.
	 */
	public boolean choiceMade;
	public int shiftDelay = 0;
	public int infoScroll = 0;
	public short attackX;
	public short attackY;
	public short drawX = 0;
	public short drawY = 0;
	public int attack;
	public int defense;
	public short spriteX;
	public short spriteY;
	public short maxCol;
	public short maxRow;
	public short offsetX;
	public short offsetY;
	public byte shakeTimer = 0;
	/**
	 * Selected party slot, 0 to 2, in the party menus. In battle it is the hero choosing a
	 * command, and stepBattle also overwrites it with the unit that is acting or being hit.
	 */
	public short activeSlot = 0;
	/**
	 * Status screen button: 0 opens equipment, 1 items, 2 skills. Left and right rotate it.
	 */
	public short posY = 0;
	public byte maxLevel = 3;
	/**
	 * Direction of the last slot change on the party select screen. It picks which set of rotation
	 * frames paintFigures draws.
	 */
	public boolean facingLeft;
	/**
	 * Per slot, the x,y offset of characterImages from the top-left of its pedestal image.
	 */
	public byte[][] pedestalOffsets =  {
		{6, -40},//body
		{9, -36},//hand
		{9, -39}//foot
	};
	/**
	 * Per slot, the x,y offset of heroBackImages from the top-left of the centre banner.
	 */
	public byte[][] shadowData2 =  {
		{15, -71},//body
		{20, -62},//hand
		{20, -68}//foot
	};
	/**
	 * Slide step of the status screen buttons, 0 to 3. A left or right key resets it, and
	 * paintStatusScreen clamps it at 3.
	 */
	public byte attackFrame = 3;
    /**
     * Frame of the imgFireCon animation on the status screen. It cycles 0, 1, 2.
     */
    public byte arrowFrame = 0;
    public byte hitState;
	public byte weaponSlot = 0;
	public byte cursorSub = 0;
	public byte statusTimer = 0;
	public byte helpPage = 0;
    public byte equipType = 0;
	/**
	 * Labels for equipment slots 0 to 2, which are stored in memberStats columns 20 to 22.
	 */
	public String[] bodyPartNames =  {
		"身", //body
		"手", //hand
		"足"  //foot
	};
	public int attr;
	/**
	 * Scratch stat column used by applyEquipStats, advanceSkill and settleBattle. -1 means no
	 * extra stat.
	 */
	public int statIndex = 0;
	public byte enemyTurn = 0;
	public byte skillLevel = 0;
	public byte turnIndex = 0;
	/**
	 * Only the first jumpState entries are valid for the current round.
	 */
	public byte[] turnOrder = new byte[6]; //排序后回合顺序  0~2:memberStats单位 10以上:enemyStats单位
	/**
	 * An item value from 0 to 19 was already taken out of itemCounts by selectNextUnit. The reset
	 * command in the battle menu gives it back.
	 */
	public byte[][] actionPlan = new byte[3][2];//战场动作  [0]:攻击目标+10 [1]:动作类型(-1普通攻击, 0~19道具, 23以上技能)
	public byte battleFlag = 0;
	/**
	 * Position in turnOrder of the unit whose action stepBattle is playing. It advances as each
	 * action finishes, and stays put when a unit earns another action.
	 */
	public byte fallState = 0;
	public byte battleState2 = 0;
	/**
	 * enemyStats per enemy slot: column 0 holds the card id, and columns 1 to 4 come from
	 * cardTable. Column 1 must be positive for the enemy to take a turn or be targeted, and column
	 * 4 is its turn-order sort value.
	 */
	public short[][] enemyStats = new short[3][6];//[P#][0]:卡片ID [1]:当前HP [2]:攻击 [3]:防御
	/**
	 * Screen anchor per battle position: rows 0 to 2 are hero slots, and rows 3 to 5 are enemy
	 * slots 0 to 2.
	 */
	public short[][] battlePositions =  {
		{124, 197},
		{104, 217},
		{124, 237},
		{15, 190},
		{30, 208},
		{16, 226}
	};
	public byte battleState = 0;//战斗结果 1,2:战斗结束
    public byte focusIndex;
	public boolean battleOver = false;
	/**
	 * True after a successful escape. After a failed one it stays false, and the failure notice
	 * shows while damage is at most 5.
	 */
	public boolean escaped = false;
	/**
	 * Top map row of the visible window. It can be negative when the map is centred or clamped one
	 * row past the edge.
	 */
	public int viewY = 0;
	public byte effectFrame = 0;
	public byte effectStep = 0;
	public byte effectType;
	public short effectValue;
	public byte selectedSkill = -1;
	/**
	 * Index of the highlighted skill, 0 to 2. Only learned skills are listed.
	 */
	public byte skillCursor = 0;
	public byte skillCount;
	public int[][] popupPositions = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
	/**
	 * Shared generator for encounters, enemy targeting, drops and escape rolls.
	 */
	public static Random random = new Random();
	public int partyIndex = 0;
	public int actionTimer;
	/**
	 * Range 0 to 4 at most. It shrinks by one without slot 1 in the party and by one more once
	 * escape is gone.
	 */
	public byte commandState = 0;  // highlighted menu entry

	/**
	 * Menu with the escape entry, used while inBattle is false.
	 */
	public String[] battleMenu =  {"攻击", "物品", "武功", "逃跑", "重置"};
	/**
	 * Menu without the escape entry. drawMenu leaves out the last entry of either list unless slot
	 * 1 is in the party.
	 */
	public String[] battleMenuLabels =  {"攻击", "物品", "武功", "重置"};
	public int rewardGold;
	public int rewardExp;
	/**
	 * X offset of the hero's direction strip in heroImage, in pixels.
	 */
	public int frameOffset;
	public short messageTimer = 0;
	public byte[] ranks = new byte[3];
	// ===================================================================
	//  Message / dialog box
	// ===================================================================
	public String messageText = "";   // pending message text
	public int offsetXTemp;
	public int offsetYTemp;
	/**
	 * Characters per line in the message box. drawMessage sets it to 9 or 11.
	 */
	public int charsPerLine = 7;

	/**
	 * Loads the three back and front portrait pairs. A failed load leaves the remaining entries
	 * null, with no message.
	 */
	private void loadImages(){
	       try{
	            for(int x = 0;x < 3; x ++) {
	            this.heroBackImages[x] = Image.createImage("/hb_"+
	            x+".png");
                this.characterImages[x] = Image.createImage("/hs_"+
	            x+".png");
	            }
                                                } catch(Exception e) {};
	}

	/**
	 * Small plain system font, the one paint uses for all text.
	 */
	public Font getSmallFont(){
	     return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN ,Font.SIZE_SMALL );
	    }

    /**
     * Shared loop counter written by many methods. A call to another method can change it, so
     * nobody should rely on it across a call.
     */
    public int index;
    /**
     * Scratch count, used for list lengths in loadLevel and for target counting in stepBattle.
     */
    public int colOffset;
    /**
     * Scratch value with several uses: the step in the experience table, a random pick, the
     * turnOrder entry in stepBattle, the experience total in settleBattle, and the action choice
     * in menus.
     */
    public int choice;

    /**
     * Cumulative experience thresholds. A member at level L moves up once characterLevels reaches
     * expTable[L - 1].
     */
    public int[] expTable = new int[50];
    /**
     * Display names per party slot.
     */
    public String[] characterNames = new String[3];
    /**
     * Per slot, skill n's name is at index 2n and its description at 2n + 1.
     */
    public String[][] skillTexts = new String[3][6];
    /**
     * Column 1 holds the amount each item gives, matching the number written in the same row's
     * description in itemNames. That text is not parsed here, so the two must be changed together.
     * Column 0 is never set here and stays 0. Rows 28 onward get no amount, and rows 46 to 69 have
     * no name at all.
     */
    // [id][0] = count held, [id][1] = effect value
    public short[][] itemCounts = new short[70][2];//[I#][0]:当前经验 [1]:等级
    /**
     * Rows 28 to 34 and 40 to 44 are never assigned and stay null. Rows 36, 38, 39 and 45 instead
     * get an empty description string.
     */
    // [id][0] = name, [id][1] = description
    public String[][] itemNames = new String[46][2];//[I#][0]:名称
    /**
     * Per enemy card id, from 3 to 24. Columns 0 to 3 are copied into enemyStats 1 to 4 as HP,
     * attack, defense and turn-order value. Column 4 is experience, 5/6 the first drop item and
     * its per-mille chance, 7/8 the second drop and chance, 9 the minimum damage, and 10 the
     * per-mille chance of another action.
     */
    public short[][] cardTable = new short[26][11];

    /**
     * Fills names, item texts and amounts, enemy cards and the experience table. run() calls it
     * once, before the frame loop starts.
     */
    public void initTables()
    {
        int i = 0;

        characterNames[i] = "李玉英";
        skillTexts[i][0] = "飞火链锁";
        skillTexts[i][1] = "具有一定的杀伤力";
        skillTexts[i][2] = "螺旋火";
        skillTexts[i][3] = "能给敌人造成重创";
        skillTexts[i][4] = "圣火咆哮";
        skillTexts[i][5] = "很耗精力";

        i = 1;
        characterNames[i] = "吴雯莲";
        skillTexts[i][0] = "行王拳初级";
        skillTexts[i][1] = "将相帝王入门之拳";
        skillTexts[i][2] = "行王拳中级";
        skillTexts[i][3] = "能给敌人造成重创";
        skillTexts[i][4] = "行王拳高级";
        skillTexts[i][5] = "很耗精力";

        i = 2;
        characterNames[i] = "林月儿";
        skillTexts[i][0] = "指禅功初级";
        skillTexts[i][1] = "以指之威力制敌";
        skillTexts[i][2] = "指禅功中级";
        skillTexts[i][3] = "能给敌人造成重创";
        skillTexts[i][4] = "指禅功高级";
        skillTexts[i][5] = "很耗精力";

        // Item ids follow the ranges used elsewhere: 0 to 11 are consumables for useItem, 12 to 18
        // weapons, 19 to 23 body armour and 24 to 27 boots, as applyEquipStats reads them.
        i = 0;
        itemNames[i][0] = "馒头";
        itemNames[i][1] = "体力+10";
        itemCounts[i][1] = 10;

        i = 1;
        itemNames[i][0] = "腊肠";
        itemNames[i][1] = "体力+40";
        itemCounts[i][1] = 40;

        i = 2;
        itemNames[i][0] = "烧鸡";
        itemNames[i][1] = "体力+99";
        itemCounts[i][1] = 99;

        i = 3;
        itemNames[i][0] = "甘草";
        itemNames[i][1] = "精力+20";
        itemCounts[i][1] = 20;

        i = 4;
        itemNames[i][0] = "三七";
        itemNames[i][1] = "精力+50";
        itemCounts[i][1] = 50;

        i = 5;
        itemNames[i][0] = "冬虫夏草";
        itemNames[i][1] = "精力+100";
        itemCounts[i][1] = 100;

        i = 6;
        itemNames[i][0] = "东阿阿胶";
        itemNames[i][1] = "体力上限+4";
        itemCounts[i][1] = 4;

        i = 7;
        itemNames[i][0] = "云南白药";
        itemNames[i][1] = "精力上限+4";
        itemCounts[i][1] = 4;

        i = 8;
        itemNames[i][0] = "蛇舌草";
        itemNames[i][1] = "攻击力+2";
        itemCounts[i][1] = 2;

        i = 9;
        itemNames[i][0] = "龙胆草";
        itemNames[i][1] = "防御力+2";
        itemCounts[i][1] = 2;

        i = 10;
        itemNames[i][0] = "七星草";
        itemNames[i][1] = "敏捷+2";
        itemCounts[i][1] = 2;

        i = 11;
        itemNames[i][0] = "五灵脂";
        itemNames[i][1] = "武术+2";
        itemCounts[i][1] = 2;

        i = 12;
        itemNames[i][0] = "凤鸣剑";
        itemNames[i][1] = "攻击力1";
        itemCounts[i][1] = 1;

        i = 13;
        itemNames[i][0] = "修罗剑";
        itemNames[i][1] = "攻击力1";
        itemCounts[i][1] = 1;

        i = 14;
        itemNames[i][0] = "太极剑";
        itemNames[i][1] = "攻击力15";
        itemCounts[i][1] = 15;

        i = 15;
        itemNames[i][0] = "龙翔剑";
        itemNames[i][1] = "攻击力40";
        itemCounts[i][1] = 40;

        i = 16;
        itemNames[i][0] = "霜华剑";
        itemNames[i][1] = "攻击力10";
        itemCounts[i][1] = 10;

        i = 17;
        itemNames[i][0] = "钧天剑";
        itemNames[i][1] = "攻击力20";
        itemCounts[i][1] = 20;

        i = 18;
        itemNames[i][0] = "修罗刀";
        itemNames[i][1] = "攻击力35";
        itemCounts[i][1] = 35;

        i = 19;
        itemNames[i][0] = "清心禅衣";
        itemNames[i][1] = "防御1";
        itemCounts[i][1] = 1;

        i = 20;
        itemNames[i][0] = "慧智禅衣";
        itemNames[i][1] = "防御5";
        itemCounts[i][1] = 5;

        i = 21;
        itemNames[i][0] = "紫薇禅衣";
        itemNames[i][1] = "防御力14";
        itemCounts[i][1] = 14;

        i = 22;
        itemNames[i][0] = "月牙袍";
        itemNames[i][1] = "防御力35";
        itemCounts[i][1] = 35;

        i = 23;
        itemNames[i][0] = "天玺袍";
        itemNames[i][1] = "防御力48";
        itemCounts[i][1] = 48;

        i = 24;
        itemNames[i][0] = "布靴";
        itemNames[i][1] = "敏捷1";
        itemCounts[i][1] = 1;

        i = 25;
        itemNames[i][0] = "皮靴";
        itemNames[i][1] = "敏捷6";
        itemCounts[i][1] = 6;

        i = 26;
        itemNames[i][0] = "神行靴";
        itemNames[i][1] = "敏捷16";
        itemCounts[i][1] = 16;

        i = 27;
        itemNames[i][0] = "天蚕靴";
        itemNames[i][1] = "敏捷32";
        itemCounts[i][1] = 32;

        // Ids 35 to 39 are the quest-item range listed after the consumables in drawItemScreen. Id
        // 45 is the unequip entry of the equipment list.
        i = 35;
        itemNames[i][0] = "玉露";
        itemNames[i][1] = "师傅要收集的";

        i = 36;
        itemNames[i][0] = "井水";
        itemNames[i][1] = "";

        i = 37;
        itemNames[i][0] = "大力丸";
        itemNames[i][1] = "用以增加体力";

        i = 38;
        itemNames[i][0] = "钥匙";
        itemNames[i][1] = "";

        i = 39;
        itemNames[i][0] = "信";
        itemNames[i][1] = "";

        i = 45;
        itemNames[i][0] = "卸载装备";
        itemNames[i][1] = "";

        // Card 3 is the lowest card id used, because addMember treats an enemy slot whose column 0
        // is under 3 as free.
        i = 3;
        cardTable[i][0] = 3;
        cardTable[i][1] = 3;
        cardTable[i][2] = 1;
        cardTable[i][3] = 2;
        cardTable[i][4] = 3;
        cardTable[i][5] = 0;
        cardTable[i][6] = 300;
        cardTable[i][7] = 35;
        cardTable[i][8] = 600;
        cardTable[i][9] = 1;
        cardTable[i][10] = 5;

        // As a worked example, card 4 is an enemy with 30 HP, attack 10, defense 2 and turn value
        // 1. It gives 9 experience, drops item 11 at 20/1000 or else item 0 at 400/1000, deals at
        // least 1 damage, and acts again at 120/1000.
        i = 4;
        cardTable[i][0] = 30;
        cardTable[i][1] = 10;
        cardTable[i][2] = 2;
        cardTable[i][3] = 1;
        cardTable[i][4] = 9;
        cardTable[i][5] = 11;
        cardTable[i][6] = 20;
        cardTable[i][7] = 0;
        cardTable[i][8] = 400;
        cardTable[i][9] = 1;
        cardTable[i][10] = 120;

        i = 5;
        cardTable[i][0] = 10;
        cardTable[i][1] = 5;
        cardTable[i][2] = 8;
        cardTable[i][3] = 8;
        cardTable[i][4] = 7;
        cardTable[i][5] = 3;
        cardTable[i][6] = 250;
        cardTable[i][7] = 0;
        cardTable[i][8] = 350;
        cardTable[i][9] = 2;
        cardTable[i][10] = 120;

        i = 6;
        cardTable[i][0] = 12;
        cardTable[i][1] = 6;
        cardTable[i][2] = 36;
        cardTable[i][3] = 33;
        cardTable[i][4] = 9;
        cardTable[i][5] = 6;
        cardTable[i][6] = 15;
        cardTable[i][7] = 3;
        cardTable[i][8] = 400;
        cardTable[i][9] = 2;
        cardTable[i][10] = 124;

        i = 7;
        cardTable[i][0] = 120;
        cardTable[i][1] = 20;
        cardTable[i][2] = 8;
        cardTable[i][3] = 8;
        cardTable[i][4] = 10;
        cardTable[i][5] = 3;
        cardTable[i][6] = 250;
        cardTable[i][7] = 0;
        cardTable[i][8] = 350;
        cardTable[i][9] = 2;
        cardTable[i][10] = 120;

        i = 8;
        cardTable[i][0] = 50;
        cardTable[i][1] = 9;
        cardTable[i][2] = 8;
        cardTable[i][3] = 8;
        cardTable[i][4] = 15;
        cardTable[i][5] = 3;
        cardTable[i][6] = 250;
        cardTable[i][7] = 0;
        cardTable[i][8] = 350;
        cardTable[i][9] = 2;
        cardTable[i][10] = 120;

        i = 9;
        cardTable[i][0] = 60;
        cardTable[i][1] = 13;
        cardTable[i][2] = 8;
        cardTable[i][3] = 8;
        cardTable[i][4] = 20;
        cardTable[i][5] = 3;
        cardTable[i][6] = 250;
        cardTable[i][7] = 0;
        cardTable[i][8] = 350;
        cardTable[i][9] = 2;
        cardTable[i][10] = 120;

        i = 10;
        cardTable[i][0] = 80;
        cardTable[i][1] = 15;
        cardTable[i][2] = 8;
        cardTable[i][3] = 8;
        cardTable[i][4] = 25;
        cardTable[i][5] = 3;
        cardTable[i][6] = 250;
        cardTable[i][7] = 0;
        cardTable[i][8] = 350;
        cardTable[i][9] = 2;
        cardTable[i][10] = 120;

        i = 11;
        cardTable[i][0] = 150;
        cardTable[i][1] = 20;
        cardTable[i][2] = 40;
        cardTable[i][3] = 15;
        cardTable[i][4] = 30;
        cardTable[i][5] = 6;
        cardTable[i][6] = 15;
        cardTable[i][7] = 3;
        cardTable[i][8] = 400;
        cardTable[i][9] = 2;
        cardTable[i][10] = 124;

        i = 12;
        cardTable[i][0] = 300;
        cardTable[i][1] = 24;
        cardTable[i][2] = 40;
        cardTable[i][3] = 15;
        cardTable[i][4] = 100;
        cardTable[i][5] = 6;
        cardTable[i][6] = 15;
        cardTable[i][7] = 3;
        cardTable[i][8] = 400;
        cardTable[i][9] = 2;
        cardTable[i][10] = 124;

        i = 13;
        cardTable[i][0] = 90;
        cardTable[i][1] = 55;
        cardTable[i][2] = 42;
        cardTable[i][3] = 38;
        cardTable[i][4] = 10;
        cardTable[i][7] = 3;
        cardTable[i][8] = 400;
        cardTable[i][5] = 10;
        cardTable[i][6] = 15;
        cardTable[i][9] = 4;
        cardTable[i][10] = 100;

        i = 14;
        cardTable[i][0] = 100;
        cardTable[i][1] = 66;
        cardTable[i][2] = 50;
        cardTable[i][3] = 45;
        cardTable[i][4] = 11;
        cardTable[i][5] = 18;
        cardTable[i][6] = 20;
        cardTable[i][7] = 2;
        cardTable[i][8] = 400;
        cardTable[i][9] = 5;
        cardTable[i][10] = 100;

        i = 15;
        cardTable[i][0] = 120;
        cardTable[i][1] = 78;
        cardTable[i][2] = 55;
        cardTable[i][3] = 48;
        cardTable[i][4] = 12;
        cardTable[i][5] = 18;
        cardTable[i][7] = 38;
        cardTable[i][8] = 500;
        cardTable[i][5] = 12;
        cardTable[i][6] = 15;
        cardTable[i][9] = 5;
        cardTable[i][10] = 100;

        i = 16;
        cardTable[i][0] = 130;
        cardTable[i][1] = 88;
        cardTable[i][2] = 66;
        cardTable[i][3] = 55;
        cardTable[i][4] = 13;
        cardTable[i][5] = 39;
        cardTable[i][6] = 250;
        cardTable[i][7] = 4;
        cardTable[i][8] = 300;
        cardTable[i][9] = 6;
        cardTable[i][10] = 100;

        i = 17;
        cardTable[i][0] = 150;
        cardTable[i][1] = 98;
        cardTable[i][2] = 72;
        cardTable[i][3] = 58;
        cardTable[i][4] = 14;
        cardTable[i][5] = 3;
        cardTable[i][6] = 300;
        cardTable[i][7] = 5;
        cardTable[i][8] = 400;
        cardTable[i][9] = 6;
        cardTable[i][10] = 100;

        i = 18;
        cardTable[i][0] = 180;
        cardTable[i][1] = 106;
        cardTable[i][2] = 76;
        cardTable[i][3] = 62;
        cardTable[i][4] = 15;
        cardTable[i][5] = 3;
        cardTable[i][6] = 350;
        cardTable[i][7] = 11;
        cardTable[i][8] = 15;
        cardTable[i][9] = 7;
        cardTable[i][10] = 100;

        i = 19;
        cardTable[i][0] = 200;
        cardTable[i][1] = 110;
        cardTable[i][2] = 80;
        cardTable[i][3] = 70;
        cardTable[i][4] = 16;
        cardTable[i][5] = 3;
        cardTable[i][6] = 400;
        cardTable[i][7] = 4;
        cardTable[i][8] = 400;
        cardTable[i][9] = 7;
        cardTable[i][10] = 100;

        i = 20;
        cardTable[i][0] = 210;
        cardTable[i][1] = 135;
        cardTable[i][2] = 95;
        cardTable[i][3] = 79;
        cardTable[i][4] = 17;
        cardTable[i][5] = 24;
        cardTable[i][6] = 30;
        cardTable[i][7] = 3;
        cardTable[i][8] = 400;
        cardTable[i][9] = 8;
        cardTable[i][10] = 100;

        i = 21;
        cardTable[i][0] = 220;
        cardTable[i][1] = 155;
        cardTable[i][2] = 108;
        cardTable[i][3] = 89;
        cardTable[i][4] = 18;
        cardTable[i][5] = 3;
        cardTable[i][6] = 400;
        cardTable[i][7] = 5;
        cardTable[i][8] = 200;
        cardTable[i][9] = 10;
        cardTable[i][10] = 100;

        i = 22;
        cardTable[i][0] = 250;
        cardTable[i][1] = 188;
        cardTable[i][2] = 138;
        cardTable[i][3] = 100;
        cardTable[i][4] = 20;
        cardTable[i][5] = 23;
        cardTable[i][6] = 40;
        cardTable[i][7] = 3;
        cardTable[i][8] = 300;
        cardTable[i][9] = 12;
        cardTable[i][10] = 100;

        i = 23;
        cardTable[i][0] = 1500;
        cardTable[i][1] = 220;
        cardTable[i][2] = 150;
        cardTable[i][3] = 120;
        cardTable[i][4] = 30;
        cardTable[i][5] = 3;
        cardTable[i][6] = 100;
        cardTable[i][7] = 5;
        cardTable[i][8] = 800;
        cardTable[i][9] = 10;
        cardTable[i][10] = 100;

        // Card 24 gives 1000 experience and has both drop chances at 0, so it never drops an item.
        i = 24;
        cardTable[i][0] = 9999;
        cardTable[i][1] = 350;
        cardTable[i][2] = 200;
        cardTable[i][3] = 130;
        cardTable[i][4] = 1000;
        cardTable[i][5] = 0;
        cardTable[i][6] = 0;
        cardTable[i][7] = 0;
        cardTable[i][8] = 0;
        cardTable[i][9] = 15;
        cardTable[i][10] = 100;

        // Each level's step grows by 20% of the previous step.
        expTable[0] = 16;
        // choice carries the growing step between thresholds.
        choice = expTable[0];

        // Each step grows by a fifth, with integer division. The step 16 becomes 16 + 3 = 19, so
        // expTable[1] = 35; then 19 + 3 = 22 gives expTable[2] = 57.
        for (index = 1; index < expTable.length; index++)
        {
            choice += choice * 2 / 10;
            expTable[index] = expTable[index - 1] + choice;
        }
    }


	/**
	 * Sentinel meaning no key is pending. Every screen writes it back after consuming a key.
	 */
	static final private int INPUT_KEY_INIT = 8888;
	/**
	 * Negative codes for the soft keys and arrows. keyPressed turns game actions and soft keys
	 * into these, so screens compare against one set of codes.
	 */
	static final private int BACK_KEY = -7;
	static final private int MENU_KEY = -6;
	static final private int OK_KEY = -5;
	static final private int UPKEY = -1;
	static final private int DOWNKEY = -2;
	static final private int LEFTKEY = -3;
	static final private int RIGHTKEY = -4;

	// 游戏窗口参数
	public static int screenWidth;
	/**
	 * The constructor fixes the screen at 240 by 320.
	 */
	public static int screenHeight;
	/**
	 * The constructor makes viewCols 15 and viewRows 20, the number of 16-pixel tiles across the
	 * screen, rounded up.
	 */
	public static int viewCols; // 显示区域列数
	public static int viewRows; // 显示区域行数
	/**
	 * Columns and rows kept between the hero and the view edge. They are fixed at 5 and 6 and used
	 * when loadLevel places the view and when getScrollState decides whether to scroll.
	 */
	public static int halfViewCols;
	public static int halfViewRows;
	// 自动寻路目标
	public static int fx;
	/**
	 * Auto-walk target row. fx, the column, is set together with it.
	 */
	public static int fy;
	/**
	 * Frame loop flag. The title's exit entry clears it, and run() then destroys the MIDlet.
	 */
	public static boolean running;
	/**
	 * Shared inner loop counter, used by the map decoding loops and save/load.
	 */
	public int colIndex;
	public int rowIndex;
	public Image[] frameImages = new Image[3];
	/**
	 * Set by findObject in update. paintFrame draws the object with this index while endFlag is
	 * set.
	 */
	public byte objectIndex = -1;// 敌人点
	/**
	 * Frame within a step, 0 to 3. When it is 0 the hero is between tiles, and update and
	 * steerToward accept a new direction.
	 */
	public byte stepFrame = 0;

	// Game state save data
	public byte[] saveBuffer = new byte[200];

	/**
	 * Per member, 20 to 22 hold the equipped item id per slot (0 when empty), 23 to 25 mark
	 * learned skills, and 26 to 28 hold their costs, checked against stat 3.
	 * memberStats per hero: column 0 positive means present, column 1 is the escape stat, column 2
	 * must be positive to step back to that hero, and column 8 is the turn-order sort value.
	 */
	public short[][] memberStats = new short[3][32];//[N#][0]:状态 [2]:当前HP [3]:当前MP [4]:最大HP [6]:攻击 [7]:防御 [20]:随身道具 [22]:防具
	/**
	 * Experience total per slot, despite the name. It is compared with expTable and shown on the
	 * status screen.
	 */
	public int[] characterLevels = new int[3];

	// 分页文本的当前页
	public int textPage = 0;
	/**
	 * Party menu sub-screen shown by paintPartyMenu.
	 */
	public byte partyScreen;
	// 自动寻路已到达目标
	public boolean paused = false;
	/**
	 * Frames the "no save" notice has shown, counted up to 3.
	 */
	public byte noProgressTimer = 0;
	public short menuScroll = 0;
	public byte animationFrame = 0;

	/**
	 * Starts a new game. memberStats columns: 0 presence, 1 level, 2 HP, 3 MP, 4 max HP, 5 max MP,
	 * 6 attack, 7 defense, 8 turn order, 9 skill multiplier. Columns 10 to 15 hold the per-level
	 * growth added to 4 to 9, 26 to 28 the MP cost of skills 23 to 25, and 29 to 31 their power.
	 */
	public void initLevelTables() {
		// 三个角色的初始属性
		memberStats[0][0] = 1;
		memberStats[0][1] = 1;
		memberStats[0][2] = 30;
		memberStats[0][3] = 40;
		memberStats[0][4] = 30;
		memberStats[0][5] = 40;
		memberStats[0][6] = 8;
		memberStats[0][7] = 7;
		memberStats[0][8] = 5;
		memberStats[0][9] = 4;
		memberStats[0][10] = 3;
		memberStats[0][11] = 2;
		memberStats[0][12] = 3;
		memberStats[0][13] = 2;
		memberStats[0][14] = 1;
		memberStats[0][15] = 1;
		memberStats[0][16] = 0;
		memberStats[0][17] = 0;
		memberStats[0][18] = 0;
		memberStats[0][19] = 0;
		memberStats[0][20] = 0;
		memberStats[0][21] = 0;
		memberStats[0][22] = 0;
		memberStats[0][23] = 0;
		memberStats[0][24] = 0;
		memberStats[0][25] = 0;
		// Skill costs and powers, read as column spell + 3 and column spell + 6 for skill codes 23
		// to 25. For slot 0, skill 24 costs 10 MP and has power 30.
		memberStats[0][26] = 6;
		memberStats[0][27] = 10;
		memberStats[0][28] = 18;
		memberStats[0][29] = 25;
		memberStats[0][30] = 40;
		memberStats[0][31] = 60;

		// Only slot 0 starts present. Slots 1 and 2 have column 0 at 0, so menus, turn order and
		// battle drawing skip them until something sets it.
		memberStats[1][0] = 0;
		memberStats[1][1] = 1;
		memberStats[1][2] = 120;
		memberStats[1][3] = 6;
		memberStats[1][4] = 120;
		memberStats[1][5] = 6;
		memberStats[1][6] = 8;
		memberStats[1][7] = 20;
		memberStats[1][8] = 5;
		memberStats[1][9] = 4;
		memberStats[1][10] = 2;
		memberStats[1][11] = 3;
		memberStats[1][12] = 1;
		memberStats[1][13] = 2;
		memberStats[1][14] = 2;
		memberStats[1][15] = 2;
		memberStats[1][16] = 0;
		memberStats[1][17] = 0;
		memberStats[1][18] = 0;
		memberStats[1][19] = 0;
		memberStats[1][20] = 0;
		memberStats[1][21] = 0;
		memberStats[1][22] = 0;
		memberStats[1][23] = 0;
		memberStats[1][24] = 0;
		memberStats[1][25] = 0;
		memberStats[1][26] = 4;
		memberStats[1][27] = 8;
		memberStats[1][28] = 10;
		memberStats[1][29] = 15;
		memberStats[1][30] = 18;
		memberStats[1][31] = 22;

		memberStats[2][0] = 0;
		memberStats[2][1] = 1;
		memberStats[2][2] = 110;
		memberStats[2][3] = 5;
		memberStats[2][4] = 110;
		memberStats[2][5] = 5;
		memberStats[2][6] = 12;
		memberStats[2][7] = 25;
		memberStats[2][8] = 5;
		memberStats[2][9] = 4;
		memberStats[2][10] = 2;
		memberStats[2][11] = 2;
		memberStats[2][12] = 2;
		memberStats[2][13] = 2;
		memberStats[2][14] = 2;
		memberStats[2][15] = 2;
		memberStats[2][16] = 0;
		memberStats[2][17] = 0;
		memberStats[2][18] = 0;
		memberStats[2][19] = 0;
		memberStats[2][20] = 0;
		memberStats[2][21] = 0;
		memberStats[2][22] = 0;
		memberStats[2][23] = 0;
		memberStats[2][24] = 0;
		memberStats[2][25] = 0;
		memberStats[2][26] = 5;
		memberStats[2][27] = 9;
		memberStats[2][28] = 16;
		memberStats[2][29] = 30;
		memberStats[2][30] = 50;
		memberStats[2][31] = 75;

		characterLevels[0] = 0;
		characterLevels[1] = 0;
		characterLevels[2] = 0;

		// Clears every held count. Rows 46 to 69 hold gem experience and level, and their level
		// starts at 1 because applyEquipStats multiplies by it.
		for (index = 0; index < itemCounts.length; index++) {
			itemCounts[index][0] = 0;
			if (index > 45) {
				itemCounts[index][0] = 0;
				itemCounts[index][1] = 1;
			}
		}
		// The unequip entry keeps a count of 1, so findItemSlot over ids 12 to 45 can still reach
		// it at the end of the equipment list.
		itemCounts[45][0] = 1;
		// saveBuffer is written out whole by saveGame, so a new game starts it at all zeros.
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

	/**
	 * Builds the canvas and starts the game thread last, after every field run() will read has
	 * been set.
	 */
	public GameCanvas() {
		instance = this;
		setFullScreenMode(true);
		running = true;
		// Starts with no key pending.
		keyCode = INPUT_KEY_INIT;
		mapWidth = 0;
		mapHeight = 0;
		// Placeholder position, which the title screen overwrites to 5,6 before loading level 1.
		cameraX = 3;
		cameraY = 3;
		cursorDir = 0;
		cursorIndex = 0;
		animState = 1;
		animFrames = 1;
		stepFrame = 0;

		// The screen size is fixed here instead of read from the device. Every layout constant
		// below assumes 240 by 320.
		screenHeight = 320;
		screenWidth = 240;
		// Rounds up to whole tiles: 320/16 = 20 rows and 240/16 = 15 columns, with no remainder.
		viewRows = ((screenHeight % 16) == 0) ? (screenHeight / 16) : (screenHeight / 16 + 1);
		viewCols = ((screenWidth % 16) == 0) ? (screenWidth / 16) : (screenWidth / 16 + 1);
		// Fixed margins that place the hero near the middle of the 15 by 20 tile view.
		halfViewCols = 5;
		halfViewRows = 6;

		// The font is fetched once and set on every paint.
		font = getSmallFont();
		// 开启线程
		new Thread(this).start();
	}

	/**
	 * All drawing and all game logic happen in this paint call.
	 */
	protected void paint(Graphics g) {
		paintFrame(g);
	}

	/**
	 * Frame loop: initialise the tables, then repaint, sleep and repeat until running is cleared.
	 */
	public void run() {
		// initTables runs on this thread before the first paint, so the tables are ready when any
		// screen reads them.
		initTables();
		gameState = 0;
		mode = 0;

		while (running) {
			try {
				refreshFrame();

				// Sleeps for what is left of a 139 ms budget. If a frame took 40 ms since
				// lastFrameTime, it sleeps 99 ms. On the first pass lastFrameTime is 0, the result
				// is very negative, and the 20 ms floor applies.
				frameDelay = 139L - (System.currentTimeMillis() - lastFrameTime);
				if (frameDelay <= 0) {
					frameDelay = 20L;
				}
				// fastMode swaps the adaptive wait for a fixed 80 ms.
				if (fastMode) {
					Thread.sleep(80L);
				} else {
					Thread.sleep(frameDelay);
				}

				// Taken after the sleep, so the next budget measures only that frame's work.
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only after the exit menu item clears running.
		if (GameMidlet.instance != null) {
			GameMidlet.instance.destroyApp(true);
		}
	}

	/**
	 * Empty, so the thread keeps running while the canvas is hidden.
	 */
	protected void hideNotify() {

	}

	/**
	 * 重绘屏幕
	 */
	private void refreshFrame() {
		// serviceRepaints waits until the pending paint has run. One paint therefore runs per loop
		// pass, and the game logic inside paint never overlaps the timing code.
		repaint();
		serviceRepaints();

	}

	/**
	 * 绘制屏幕内容
	 * 
	 * @param g Graphics 对象
	 */
	private void paintFrame(Graphics g) {
		// Every screen draws text with the small font.
		g.setFont(font);

		// With a message open, the key is moved aside and keyCode cleared, so the screen
		// underneath handles no key this frame. The key is restored afterwards for message
		// scrolling.
		if (hasMessage) {
			saveSlot = keyCode;
			keyCode = INPUT_KEY_INIT;
		}
		switch (gameState) {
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
		// The object's draw runs after the screen, so it appears on top.
		if (endFlag) {
			// Needs levelObjects non-null and objectIndex at least 0 whenever endFlag is set.
			levelObjects[objectIndex].draw(this, g);
		}
		// 消息显示
		if (hasMessage) {
			// Gives the held key back only if one was captured this frame.
			if (saveSlot != INPUT_KEY_INIT) {
				keyCode = saveSlot;
			}
			// Scrolls before drawing, so a key press shows the next page, or closes the box, in
			// the same frame.
			updateKeyState();
			drawMessage(g);
			saveSlot = INPUT_KEY_INIT;
		}
	}

	/**
	 * Loading sequence that takes one step per frame, because mode++ selects the case and then
	 * advances. Step 0 shows the first logo, 1 loads map images and shows the second logo, 2 loads
	 * battle and menu images, and 3 enters the title screen. A failed image load skips the rest of
	 * that step.
	 */
	private void drawLoadingScreen(Graphics g) {

		// mode++ picks the current step and advances it. Step 3 then sets mode to 0 itself for the
		// title screen.
		switch (mode++) {
		case 0:// logo1
			try {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(16777215);
				g.fillRect(0, 0, screenWidth, screenHeight);
				logoImage = Image.createImage("/logo1.png");
				g.drawImage(logoImage, (screenWidth - logoImage.getWidth()) >> 1,
						(screenHeight - logoImage.getHeight()) >> 1, 20);
				elapsedTime = System.currentTimeMillis();
				break;
			} catch (Exception e) {
				break;
			}
		case 1:// logo2
			try {
				logoImage = null;
				heroImage = Image.createImage("/role.png");
				overlayImage = Image.createImage("/npc.png");
				headImage = Image.createImage("/head.png");
				loadImages();
				try {
					// Holds the first logo for at least 1500 ms. If loading took 600 ms, it sleeps
					// 900 ms before the second logo replaces it.
					if ((1500L - (System.currentTimeMillis() - elapsedTime)) > 0L) {
						Thread.sleep((1500L - (System.currentTimeMillis() - elapsedTime)));
					}
				} catch (Exception e) {
				}
				g.setColor(16777215);
				g.fillRect(0, 0, screenWidth, screenHeight);
				logoImage = Image.createImage("/logo2.png");
				g.drawImage(logoImage, (screenWidth - logoImage.getWidth()) >> 1,
						(screenHeight - logoImage.getHeight()) >> 1, 20);
				elapsedTime = System.currentTimeMillis();
				System.gc();
				break;
			} catch (Exception e) {
				break;
			}
		case 2:
			try {
				logoImage = null;
				imgBlood = Image.createImage("/blood.png");
				battleHeroImage = Image.createImage("/5.png");
				fistImage = Image.createImage("/m2.png");
				bigSlashImage = Image.createImage("/m3.png");
				flameImage = Image.createImage("/fire.png");
				imgFire2 = Image.createImage("/fire2.png");
				imgFire3 = Image.createImage("/fire3.png");
				imgFireCon = Image.createImage("/firecon.png");
				menuBackgroundImage = Image.createImage("/bg.png");
				imgBgSmall = Image.createImage("/bgs.png");
				bannerImage = Image.createImage("/bgb.png");
				battleBackgroundImage = Image.createImage("/fightback.png");
				System.gc();
				break;
			} catch (Exception e) {
				break;
			}
		case 3:
			try {
				logoImage = null;
				System.gc();
				gameState = 1;
				mode = 0;
				titleMenuIndex = 0;
				// Same minimum hold for the second logo, before the title screen appears.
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

		// Mode 0 draws the menu and handles keys. Modes 1 to 5 run the chosen entry, and mode 6
		// shows the synopsis and then starts a new game.
		switch (mode) {

		case 0: // 主界面
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			// Loaded on first use and kept after that.
			if (titleImage == null) {
				try {
					titleImage = Image.createImage("/title.png");
				} catch (Exception e) {
				}
			}
			g.drawImage(titleImage, 0, 0, 20);

			choiceMade = false;

			// The first entry is drawn at y 180 and each next one 18 px lower, centred on the
			// screen.
			int col = 180;
			for (index = 0; index < 5; index++) {
				g.setColor(16777215);
				if (index == titleMenuIndex) {
					g.setColor(16711680);
				}
				g.drawString(mainMenuItems[index], (screenWidth >> 1), (col + index * 18), 17);
			}
			// Notice drawn for three frames after a load finds no save.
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
				// titleMenuIndex 0..4 maps straight to modes 1..5, so menu order must match those
				// cases.
				mode = 1 + titleMenuIndex;
				keyCode = INPUT_KEY_INIT;
				break;

			case UPKEY:
				if (titleMenuIndex > 0)
					titleMenuIndex--;
				else
					titleMenuIndex = 4;
				keyCode = INPUT_KEY_INIT;
				break;

			case DOWNKEY:
				if (titleMenuIndex < 4)
					titleMenuIndex++;
				else
					titleMenuIndex = 0;
				keyCode = INPUT_KEY_INIT;
				break;

			default:

				break;
			}
			break;

		// Starting a game goes to the synopsis first.
		case 1: // 进入游戏
			mode = 6;
			break;

		case 2: // 读档界面
			// loadGame returns 0 when no record exists. On success its loadLevel call has already
			// switched to the map state and its curtain.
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
			running = false;
			break;

		case 6: // 游戏背景
			// Only the back soft key makes drawPagedText return nonzero. New-game stats are set
			// before loadLevel(1), which itself only schedules the load.
			if (drawPagedText(g, synopsisText) != 0) {
				initLevelTables();
				cameraX = 5;
				cameraY = 6;

				loadLevel(1);
				animFrames = 1;
			}
			break;

		}
	}
	/**
	 * Draws one page of wrapped text, 12 lines of 10 characters, and handles paging keys. It
	 * returns 1 only on the back key, which also resets textPage; otherwise it returns 0.
	 */
	public byte drawPagedText(Graphics g, String text) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(9242893);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(15638099);

		int lineHeight = 12;
		int startY = 4;
		int startX = 7;

		// Ten characters per line; col counts up to it.
		int cols = 10, lines = 0, col = 0;
		byte f = 0;
		int pos;
		// 找到当前页第一个字符的位置
		for (pos = 0; pos < text.length(); pos++) {

			// A page is lineHeight (12) wrapped lines. Skip 12 * textPage lines to find where
			// the current page starts.
			if (lines / lineHeight >= textPage) {
				break;
			}

			// Character 38 is '&', which restarts the column count. Character 10 is '\n', which
			// ends the line at once.
			if (text.charAt(pos) == 38) {
				col = 0;
			}

			if (++col >= cols || text.charAt(pos) == 10) {
				lines++;
				col = 0;
			}
		}
		// If the page's start lies past the end of the text, textPage steps back one, so a page
		// beyond the last is undone the next frame.
		if (pos < text.length()) {
			drawText(g, text, startX, startY, pos, lineHeight, cols);
		} else {
			textPage--;
		}

		switch (keyCode) {
		case BACK_KEY:
			keyCode = INPUT_KEY_INIT;
			textPage = 0;
			return 1;

		case MENU_KEY:
		case OK_KEY:
		case DOWNKEY:
		case KEY_NUM5:
			// The intro stops paging at page 2 and the publisher text at page 0. Other texts
			// advance while text remains.
			if (((text != introText) || (textPage != 2)) && ((text != publisherText) || (textPage != 0))
					&& pos < text.length()) {
				textPage++;
			}
			break;

		case UPKEY:
			if (textPage > 0) {
				textPage--;
			}
			break;

		default:
			break;
		}
		keyCode = INPUT_KEY_INIT;
		// Soft key labels depend on which text is shown and on the page.
		if (text == synopsisText) {
			drawSoftKeys(g, "", "确定");
		} else if (text == publisherText) {
			drawSoftKeys(g, "", "返回");
		} else if (textPage < 2) {
			drawSoftKeys(g, "翻页", "返回");
		} else {
			drawSoftKeys(g, "", "返回");
		}
		// f is never changed, so every path except the back key returns 0.
		return f;
	}

	/**
	 * Draws the soft key labels in the bottom corners.
	 */
	public void drawSoftKeys(Graphics g, String left, String right) {
		// softKeysSwapped swaps which corner each label uses. An empty label draws text only, with no
		// panel.
		if (softKeysSwapped) {
			if (right.length() != 0) {
				drawPanel(g, -1, screenHeight - 20, 37, 21, 6954256, true);
			}

			if (left.length() != 0) {
				drawPanel(g, screenWidth - 35, screenHeight - 20, 36, 21, 6954256, true);
			}

			g.setColor(14577223);

			g.drawString(right, 3, screenHeight - 17, 20);
			g.drawString(left, screenWidth - 32, screenHeight - 17, 20);
		} else {
			if (left.length() != 0) {
				drawPanel(g, -1, screenHeight - 20, 42, 21, 6954256, true);
			}

			if (right.length() != 0) {
				drawPanel(g, screenWidth - 42, screenHeight - 20, 42, 21, 6954256, true);
			}

			g.setColor(14577223);

			g.drawString(left, 3, screenHeight - 17, 20);
			// The right-hand label is placed at a fixed x of 200, not from its width.
			g.drawString(right, 200, screenHeight - 17, 20);
		}
	}
/**
 * Presses one arrow toward the target per idle step by writing keyCode, which update then obeys.
 * Distances are squared. detourMode remembers a way around obstacles from one call to the next.
 */
private void steerToward(int cx, int cy, int tx, int ty) {
		int up = cy - 1, down = cy + 1, left = cx - 1, right = cx + 1;
		// Squared distance from the hero to the target, (cx-tx)^2 + (cy-ty)^2.
		int dist = (cx - tx) * (cx - tx) + (cy - ty) * (cy - ty);
		if (dist == 1) {
			// Coming from a diagonal cell, the held key has begun a step past the target: drop
			// it and face the target.
			animState = 1;
			// Faces the target: right gives 3, left 4, below 1, above 2. The x axis is checked
			// first.
			animFrames = (byte) (tx > cx ? 3 : tx < cx ? 4 : ty > cy ? 1 : 2);
			keyCode = KEY_NUM5;
			System.out.println("finsht");
			// KEY_NUM5 makes the update call later in this frame act on the faced cell. paused
			// then ends auto-walk in drawPlayState.
			paused = true;
		} else {
		// Mode 0 tries up, down, left and right in that order and presses the first walkable step
		// that cuts the distance. From (5,5) toward (5,2), dist is 9; up gives 4, so UP is
		// pressed.
		switch (detourMode) {
		case 0:
			// 全范围寻路
			if (isWalkable(cx, up) && dist - ((cx - tx) * (cx - tx) + (up - ty) * (up - ty)) > 0) {
				keyCode = UPKEY;
			} else if (isWalkable(cx, down) && dist - ((cx - tx) * (cx - tx) + (down - ty) * (down - ty)) > 0) {
				keyCode = DOWNKEY;
			} else if (isWalkable(left, cy) && dist - ((left - tx) * (left - tx) + (cy - ty) * (cy - ty)) > 0) {
				keyCode = LEFTKEY;
			} else if (isWalkable(right, cy) && dist - ((right - tx) * (right - tx) + (cy - ty) * (cy - ty)) > 0) {
				keyCode = RIGHTKEY;
			} else {// try xy axis
				// When no step cuts the distance, a blocked straight line picks a detour: a shared
				// column goes left around (mode 3), and a shared row goes downward (mode 1).
				if (cx == tx) {
					detourMode = 3;
				}
				if (cy == ty) {
					detourMode = 1;
				}
			}
			break;
		case 1:// 绕行：向下
			// Mode 1 moves down along the obstacle. Once a sideways step is open and cuts the
			// distance by more than 1, it takes it and returns to mode 0. Blocked below, it
			// switches to mode 2.
			if (isWalkable(left, cy + 1) && dist - ((left - tx) * (left - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = LEFTKEY;
				detourMode = 0;
			} else if (isWalkable(right, cy + 1) && dist - ((right - tx) * (right - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = RIGHTKEY;
				detourMode = 0;
			} else if (isWalkable(cx, down)) {
				keyCode = DOWNKEY;
			} else {
				detourMode = 2;
			}
			break;
		case 2:// 绕行：向上
			// Mode 2 mirrors mode 1 going up. It has no further fallback when up is blocked too.
			if (isWalkable(left, cy - 1) && dist - ((left - tx) * (left - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = LEFTKEY;
				detourMode = 0;
			} else if (isWalkable(right, cy - 1) && dist - ((right - tx) * (right - tx) + (cy - ty) * (cy - ty)) > 1) {
				keyCode = RIGHTKEY;
				detourMode = 0;
			} else if (isWalkable(cx, up)) {
				keyCode = UPKEY;
			}
			break;
		case 3:// 绕行：向左
			// Mode 3 moves left past the obstacle until a vertical step cuts the distance by more
			// than 1; blocked, it tries mode 4.
			if (isWalkable(cx - 1, down) && dist - ((cx - tx) * (cx - tx) + (down - ty) * (down - ty)) > 1) {
				keyCode = DOWNKEY;
				detourMode = 0;
			} else if (isWalkable(cx - 1, up) && dist - ((cx - tx) * (cx - tx) + (up - ty) * (up - ty)) > 1) {
				keyCode = UPKEY;
				detourMode = 0;
			} else if (isWalkable(left, cy)) {
				keyCode = LEFTKEY;
			} else {
				detourMode = 4;
			}
			break;
		case 4:// 绕行：向右
			// Mode 4 moves right, as a mirror of mode 3.
			if (isWalkable(cx + 1, down) && dist - ((cx - tx) * (cx - tx) + (down - ty) * (down - ty)) > 1) {
				keyCode = DOWNKEY;
				detourMode = 0;
			} else if (isWalkable(cx + 1, up) && dist - ((cx - tx) * (cx - tx) + (up - ty) * (up - ty)) > 1) {
				keyCode = UPKEY;
				detourMode = 0;
			}else if (isWalkable(right, cy)) {
				keyCode = RIGHTKEY;
			}
			
			break;
		}
		}
		
	}

	/**
	 * Map screen. Mode 0 is play, 1 the party menu, 2 the system menu, 3 and 4 the level curtain,
	 * and 5 help text opened from the system menu.
	 */
	private void drawPlayState(Graphics g) {
		switch (mode) {
		case 0:// 游戏内部
			// No walking while a message box is open or an object holds the screen through
			// endFlag.
			if (!hasMessage && !endFlag) {
				if (dialogOpen) {
					System.out.println("fx=" + fx + " fy=" + fy);
					// Steer only when stepFrame is 0, so a new step isn't issued during a move in
					// progress.
					if (stepFrame == 0) {
						// steerToward writes keyCode before update reads it, so auto-walk drives
						// the same path as a player's key.
						steerToward(cameraX, cameraY, fx, fy);
						if (paused) {
							dialogOpen = false;
						}
					}
				}
				update();
				// The soft keys open menus only while the hero stands, so a step is never cut off
				// halfway.
				if (animState == 1)
				{
					switch (keyCode) {
					case BACK_KEY:
						mode = 1;
						partyScreen = 0;
						keyCode = INPUT_KEY_INIT;
						menuScroll = 0;
						break;
					case MENU_KEY:
						mode = 2;
						partyScreen = 0;
						confirmShown = false;
						keyCode = INPUT_KEY_INIT;
						break;
					case OK_KEY:
					default:
						break;
					}
				}
			}
			// The map is drawn every frame, including frames where a menu key just changed the
			// mode.
			updateLayout(g);
			break;

		case 1:
			paintPartyMenu(g);
			break;
		case 2:
			updateLayout(g);
			paintSystemMenu(g);
			break;
		case 3:// 绘制关卡名称
			// Mode 3 blanks the screen for one frame and then starts the curtain at step 0.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			mode = 4;
			curtainStep = 0;
			break;

		case 4:
			if (curtainStep == 0) {
				// The real load runs on the first curtain frame, because loadPending was set when
				// the level was scheduled.
				loadLevel(currentLevel);
			}
			updateLayout(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			// Each half of the curtain slides out by screenWidth/20, 12 px, per step. At step 5
			// the left half starts at -60, and after 10 steps both halves are off screen.
			g.fillRect((0) - ((screenWidth / 20) * curtainStep), 0, screenWidth >> 1, screenHeight);
			g.fillRect((screenWidth >> 1) + ((screenWidth / 20) * curtainStep), 0, screenWidth >> 1, screenHeight);

			curtainStep += 1;
			if (curtainStep >= 10) {
				mode = 0;
			}
			break;
		case 5:
			if (drawPagedText(g, introText) != 0) {
				mode = 2;
			}
			break;
		}
		// The level name stays up during both curtain modes.
		if (mode == 3 || mode == 4) {
			drawPanel(g, (screenWidth >> 1) - 52 - 2 - 2, 75, 109, 26, 6954256, true);
			g.setColor(232, 220, 192);
			g.drawString(mapNames[currentLevel - 1], (screenWidth >> 1), 80, 17);
		}

	}


  public static int marginTop;
  public byte activePopup = -1;
  /**
   * Frames the "saved" notice has shown, counted up to 3.
   */
  public byte saveTimer = 0;
  /**
   * Leftmost map column of the visible window. It can be negative near the left edge or when the
   * map is centred.
   */
  public int viewX = 0;
  /**
   * First map column and row drawn, copied from viewX and viewY.
   */
  public short minCol;
  public short minRow;
  /**
   * Screen pixel of the first drawn column and row. It usually starts one tile off screen.
   */
  public short originX;
  public short originY;
  /**
   * Rotation frame on the party select screen. A key sets it to 0, and it is raised to 1, 2, 3 on
   * later frames and then held at 3, the resting layout.
   */
  public byte animStep = 3;
  /**
   * Slide direction of the status screen buttons: 0 after left, 1 after right.
   */
  public byte layoutMode;

  /**
   * System menu opened from the map: resume, save, load, help, and return to title. Save and load
   * results show as notices that last three frames.
   */
  public void paintSystemMenu(Graphics g)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(9242893);
    g.fillRect(0, 0, screenWidth, screenHeight);

    int y;
    // The confirmation panel appears only after the return-to-title entry has been confirmed once.
    if (this.confirmShown)
    {
      y = this.screenHeight - 64;
      drawPanel(g, 68, y, 90, 20, 9242893, true); 

      g.drawString("回主菜单？", 70, y + 2, 20);
      drawSoftKeys(g, "确定", "取消");
    }
    for (this.index = 0; this.index < 5; this.index++) {
      g.setColor(15638099);
      if (this.index == this.menuIndex) {
        g.setColor(255, 255, 231);
      }
      g.drawString(this.menuLabels[this.index], 88, 75 + this.index * 20, 20);
    }
    // Saved notice, or its counters are reset.
    if ((this.musicOn) && (this.saveTimer < 3))
    {
      drawPanel(g, 4, 155, 167, 47, 6954256, true); 
      drawPanel(g, 7, 158, 161, 41, 6954256, true); 
      g.setColor(255, 255, 231);
      g.drawString("保存成功", 17, 163, 20);
      this.saveTimer = ((byte)(this.saveTimer + 1));
    } else {
      this.musicOn = false;
      this.saveTimer = 0;
    }
    if ((this.progressState == 0) && (this.noProgressTimer < 3))
    {
      drawPanel(g, 4, 155, 167, 47, 6954256, true); 
      drawPanel(g, 7, 158, 161, 41, 6954256, true); 
      g.setColor(255, 255, 231);
      g.drawString("没有进度", 17, 163, 20);
      this.noProgressTimer = ((byte)(this.noProgressTimer + 1));
    } else {
      this.progressState = 1;
      this.noProgressTimer = 0;
    }

    switch (this.keyCode)
     {
    // 53 is KEY_NUM5, the 5 key, which keyPressed also produces for FIRE.
    case 53:
    case MENU_KEY:
      switch (this.menuIndex) {
      case 0:
        this.mode = 0;
        break;
      case 1:
        // A successful save raises the saved notice. A failure changes nothing.
        if (saveGame())
        {
          this.musicOn = true;
        }
        break;
      case 2:
        if (loadGame() == 0)
        {
          this.progressState = 0;
          this.noProgressTimer = 0;
        }
        break;
case 3:
        this.mode = 5;
        break;
      case 4:
        // The first confirm only raises the question and locks the cursor through choiceMade. A
        // second confirm frees the map and goes to the title.
        if (this.confirmShown) {
          clearMap();
          this.gameState = 1;
          this.mode = 0;
        }

        this.choiceMade = true;

        this.confirmShown = true;
      }

      break;
    case UPKEY:
      if (this.choiceMade) break;
      this.menuIndex = (this.menuIndex == 0 ? 4 : (byte)(this.menuIndex - 1));

      break;
    case DOWNKEY:
      if (this.choiceMade) break;
      this.menuIndex = ((byte)((this.menuIndex + 1) % 5));

      break;
    // Back closes the question if it is open, and otherwise returns to the game.
    case BACK_KEY:
      if (this.confirmShown) {
        this.confirmShown = false;
        this.choiceMade = false;
      } else {
        this.mode = 0;
      }

    }

    this.keyCode = INPUT_KEY_INIT;
  }

  /**
   * Sets up the visible window for this frame and draws the map and then the hero layer.
   */
  public void updateLayout(Graphics g)
  {
    // Starts one tile left of and above the screen, shifted back by the step offset, so the map
    // slides with the hero's step. If cursorDir is 8, originX is -24.
    this.drawX = ((short)(byte)(-this.cursorDir - 16));
    this.drawY = ((short)(byte)(-this.cursorIndex - 16));
    this.originX = this.drawX;
    this.originY = this.drawY;
    this.minCol = (short) this.viewX;
    this.minRow = (short) this.viewY;
    // Draws viewCols + 2 columns and viewRows + 2 rows, 17 by 22, covering the tile that scrolls
    // in during a step.
    this.maxCol = (short)(this.minCol + this.viewCols + 2);
    this.maxRow = (short)(this.minRow + this.viewRows + 2);

    drawMap(g);
    drawHeroLayer(g);
  }

  public void paintPartyMenu(Graphics g)
  {
    // partyScreen chooses the sub-screen: 0 for select, 1 for status, 2 for equipment, 3 and 4 for
    // items, and 5 for attributes.
    switch (this.partyScreen) {
    case 0:
      paintSelectScreen(g);
      break;
    case 1:
      paintStatusScreen(g);
      break;
    case 2:
      drawEquipScreen(g);
      break;
    case 3:
    case 4:
      drawItemScreen(g);
      break;
    case 5:
      drawSkillScreen(g);
    default:
      break;
    }
  }

  /**
   * Moves activeSlot to the next party slot whose column 0 is 1, wrapping around. With only slots
   * 0 and 2 present, right from 0 goes to 2 and right from 2 goes to 0. The Graphics parameter is
   * not read.
   */
  public void handleHorizontalKey(Graphics g)
  {
    switch (this.keyCode) {
    case RIGHTKEY:
      // If no other slot is present, right from slot 0 stays on slot 0.
      switch (this.activeSlot) {
      case 0:
        if (this.memberStats[1][0] == 1) {
          this.activeSlot = 1;
        } else if (this.memberStats[2][0] == 1) {
          this.activeSlot = 2;
        }

        break;
      case 1:
        if (this.memberStats[2][0] == 1) {
          this.activeSlot = 2;
        } else {
          this.activeSlot = 0;
        }

        break;
      case 2:
        this.activeSlot = 0;
      }

      break;
    case LEFTKEY:
      switch (this.activeSlot) {
      case 0:
        if (this.memberStats[2][0] == 1) {
          this.activeSlot = 2;
        } else if (this.memberStats[1][0] == 1) {
          this.activeSlot = 1;
        }

        break;
      case 1:
        this.activeSlot = 0;
        break;
      case 2:
        if (this.memberStats[1][0] == 1) {
          this.activeSlot = 1;
        } else {
          this.activeSlot = 0;
        }

      }
    }
  }

  /**
   * Draws the three pedestals and figures on the party select screen. Steps 1 and 2 are in-between
   * arrangements, and step 3 is the rest pose, with the selected member's back view on the centre
   * banner and the other two on side pedestals.
   */
  private void paintFigures(Graphics g) {
    // animStep reaches 3 and stays there until a key sets it to 0 again.
    this.animStep = ((byte)(this.animStep + 1));
    if (this.animStep > 3) {
      this.animStep = 3;
    }
    int frontSlot2;
    int leftSlot2;
    // The other two slots in rotation order. With slot 0 selected, frontSlot2 is 2 and leftSlot2
    // is 1.
    if (this.activeSlot == 0) {
      frontSlot2 = 2;
      leftSlot2 = 1;
    } else if (this.activeSlot == 1) {
      frontSlot2 = 0;
      leftSlot2 = 2;
    } else {
      frontSlot2 = 1;
      leftSlot2 = 0;
    }
    if (this.facingLeft)
    {
      switch (this.animStep) {
      case 1:
        g.drawImage(this.imgBgSmall, 34, 134, 20);
        g.drawImage(this.imgBgSmall, 115, 107, 20);
        g.drawImage(this.imgBgSmall, 45, 81, 20);

        // A slot's figure is drawn only when its memberStats[slot][0] is 1. Images drawn later in a
        // step cover earlier ones.
        if (this.memberStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 34 + this.pedestalOffsets[leftSlot2][0], 134 + this.pedestalOffsets[leftSlot2][1], 20);
        }
        if (this.memberStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], 45 + this.pedestalOffsets[frontSlot2][0], 81 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        if (this.memberStats[this.activeSlot][0] == 1) {
          g.drawImage(this.characterImages[this.activeSlot], 115 + this.pedestalOffsets[this.activeSlot][0], 107 + this.pedestalOffsets[this.activeSlot][1], 20);
        }
        break;
      case 2:
        g.drawImage(this.imgBgSmall, 105, 134, 20);
        g.drawImage(this.imgBgSmall, 14, 107, 20);
        g.drawImage(this.imgBgSmall, 81, 81, 20);

        if (this.memberStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 14 + this.pedestalOffsets[leftSlot2][0], 107 + this.pedestalOffsets[leftSlot2][1], 20);
        }
        if (this.memberStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], 81 + this.pedestalOffsets[frontSlot2][0], 81 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        if (this.memberStats[this.activeSlot][0] == 1) {
          g.drawImage(this.characterImages[this.activeSlot], 105 + this.pedestalOffsets[this.activeSlot][0], 134 + this.pedestalOffsets[this.activeSlot][1], 20);
        }
        break;
      case 3:
        g.drawImage(this.bannerImage, this.screenWidth / 2 - this.bannerImage.getWidth() / 2, 133, 20);
        g.drawImage(this.imgBgSmall, 9, 81, 20);
        g.drawImage(this.imgBgSmall, this.screenWidth - this.imgBgSmall.getWidth() - 9, 81, 20);

        if (this.memberStats[this.activeSlot][0] == 1) {
          g.drawImage(this.heroBackImages[this.activeSlot], this.screenWidth / 2 - this.bannerImage.getWidth() / 2 + this.shadowData2[this.activeSlot][0], 133 + this.shadowData2[this.activeSlot][1], 20);
        }
        if (this.memberStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], this.screenWidth - this.imgBgSmall.getWidth() - 9 + this.pedestalOffsets[frontSlot2][0], 81 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        if (this.memberStats[leftSlot2][0] == 1)
          g.drawImage(this.characterImages[leftSlot2], 9 + this.pedestalOffsets[leftSlot2][0], 81 + this.pedestalOffsets[leftSlot2][1], 20);
      }
    }
    else {
      switch (this.animStep) {
      case 1:
        g.drawImage(this.imgBgSmall, 105, 134, 20);
        g.drawImage(this.imgBgSmall, 14, 107, 20);
        g.drawImage(this.imgBgSmall, 81, 81, 20);

        if (this.memberStats[this.activeSlot][0] == 1) {
          g.drawImage(this.characterImages[this.activeSlot], 14 + this.pedestalOffsets[this.activeSlot][0], 107 + this.pedestalOffsets[this.activeSlot][1], 20);
        }
        if (this.memberStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 81 + this.pedestalOffsets[leftSlot2][0], 81 + this.pedestalOffsets[leftSlot2][1], 20);
        }
        if (this.memberStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], 105 + this.pedestalOffsets[frontSlot2][0], 134 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        break;
      case 2:
        g.drawImage(this.imgBgSmall, 34, 134, 20);
        g.drawImage(this.imgBgSmall, 115, 107, 20);
        g.drawImage(this.imgBgSmall, 45, 81, 20);

        if (this.memberStats[this.activeSlot][0] == 1) {
          g.drawImage(this.characterImages[this.activeSlot], 34 + this.pedestalOffsets[this.activeSlot][0], 134 + this.pedestalOffsets[this.activeSlot][1], 20);
        }
        if (this.memberStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 45 + this.pedestalOffsets[leftSlot2][0], 81 + this.pedestalOffsets[leftSlot2][1], 20);
        }
        if (this.memberStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], 115 + this.pedestalOffsets[frontSlot2][0], 107 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        break;
      case 3:
        g.drawImage(this.bannerImage, this.screenWidth / 2 - this.bannerImage.getWidth() / 2, 133, 20);
        g.drawImage(this.imgBgSmall, 9, 81, 20);
        g.drawImage(this.imgBgSmall, this.screenWidth - this.imgBgSmall.getWidth() - 9, 81, 20);

        if (this.memberStats[this.activeSlot][0] == 1) {
          g.drawImage(this.heroBackImages[this.activeSlot], this.screenWidth / 2 - this.bannerImage.getWidth() / 2 + this.shadowData2[this.activeSlot][0], 133 + this.shadowData2[this.activeSlot][1], 20);
        }
        if (this.memberStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], this.screenWidth - this.imgBgSmall.getWidth() - 9 + this.pedestalOffsets[frontSlot2][0], 81 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        if (this.memberStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 9 + this.pedestalOffsets[leftSlot2][0], 81 + this.pedestalOffsets[leftSlot2][1], 20);
        }
      }
    }
  }

  /**
   * Party select screen. OK opens the status screen for a present member, and left and right
   * rotate the selection.
   */
  public void paintSelectScreen(Graphics g) {
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    g.drawImage(this.menuBackgroundImage, 0, 0, 20);

    int idleFrame = 96;
    int idleDirection = 51;

    drawSoftKeys(g, "确定", "返回");
    paintFigures(g);

    switch (this.keyCode)
     {
    case 53:
    case MENU_KEY:
      // A slot whose column 0 is not 1 cannot be opened.
      if (this.memberStats[this.activeSlot][0] != 1) break;
      this.partyScreen = 1;

      break;
    case RIGHTKEY:
      // Unlike handleHorizontalKey, this cycles through all three slots. An absent slot simply
      // shows no figure.
      this.activeSlot = ((short)(this.activeSlot + 1));

      if (this.activeSlot > 2) {
        this.activeSlot = 0;
      }
      this.facingLeft = false;
      this.animStep = 0;

      break;
    case LEFTKEY:
      // Going left also restarts the rotation, with the mirrored frames.
      this.activeSlot = ((short)(this.activeSlot - 1));

      if (this.activeSlot < 0) {
        this.activeSlot = 2;
      }
      this.animStep = 0;
      this.facingLeft = true;

      break;
    case BACK_KEY:
      this.mode = 0;

    }

    this.keyCode = INPUT_KEY_INIT;
  }

  /**
   * Draws the three status buttons at positions that depend on attackFrame, so they slide into
   * place over four frames. At attackFrame 3 in layout 0, the left label rests at (67, y), the
   * middle at (34, y-30) and the right at (100, y-30).
   */
  public void drawTripleButtons(Graphics g, String left, String middle, String right, int y) {
    if (this.layoutMode == 0) {
      // In layout 0 the left label moves from (100, y-30) toward (67, y).
      drawPanel(g, 100 - this.attackFrame * 11, y - 30 + 10 * this.attackFrame, 45, 20, 6954256, true);
      g.setColor(15638099);

      g.drawString(left, 100 - this.attackFrame * 11 + 3 + 3, y - 30 + 10 * this.attackFrame + 2, 20);
      drawPanel(g, 67 - this.attackFrame * 11, y - 10 * this.attackFrame, 45, 20, 6954256, true);
      g.setColor(15638099);

      g.drawString(middle, 67 - this.attackFrame * 11 + 3 + 3, y - 10 * this.attackFrame + 2, 20);
      drawPanel(g, 34 + this.attackFrame * 22, y - 30, 45, 20, 6954256, true);
      g.setColor(15638099);

      g.drawString(right, 34 + this.attackFrame * 22 + 3 + 3, y - 30 + 2, 20);
    } else {
      drawPanel(g, 34 + this.attackFrame * 11, y - 30 + 10 * this.attackFrame, 45, 20, 6954256, true);
      g.setColor(15638099);

      g.drawString(left, 34 + this.attackFrame * 11 + 3 + 3, y - 30 + 10 * this.attackFrame + 2, 20);
      drawPanel(g, 100 - this.attackFrame * 22, y - 30, 45, 20, 6954256, true);
      g.setColor(15638099);

      g.drawString(middle, 100 - this.attackFrame * 22 + 3 + 3, y - 30 + 2, 20);
      drawPanel(g, 67 + this.attackFrame * 11, y - 10 * this.attackFrame, 45, 20, 6954256, true);
      g.setColor(15638099);

      g.drawString(right, 67 + this.attackFrame * 11 + 3 + 3, y - 10 * this.attackFrame + 2, 20);
    }
  }

  /**
   * Status screen: portrait, name, HP/MP, experience and stats, plus the three rotating buttons
   * that lead to equipment, items and skills.
   */
  public void paintStatusScreen(Graphics g)
  {
    // Holds the slide at its final position.
    if (this.attackFrame >= 3) {
      this.attackFrame = 3;
    }
    int offset = 6;

    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    g.drawImage(this.menuBackgroundImage, 0, 0, 20);

    drawSoftKeys(g, "确定", "返回");

    drawPanel(g, 11, 22 + offset, 169, 94, 6954256, true);
    drawPanel(g, 14, 25 + offset, 163, 88, 6954256, true);

    drawPanel(g, 43, offset, 105, 37, 6954256, true);
    drawPanel(g, 46, offset + 3, 99, 31, 6954256, true);

    // The 30x30 clip shows one cell of headImage, and shifting the image picks the cell. Slot 1
    // starts 180 px into the sheet (47 - -133) and slot 2 starts 210 px in.
    g.setClip(47, offset + 4, 30, 30);
    switch (this.activeSlot) {
    case 0:
      g.drawImage(this.headImage, 47, offset + 4, 20);
      break;
    case 1:
      g.drawImage(this.headImage, -133, offset + 4, 20);
      break;
    case 2:
      g.drawImage(this.headImage, -163, offset + 4, 20);
    }

    g.setClip(0, 0, this.screenWidth, this.screenHeight);

    int rowStep = offset + 42;
    int valueOffset = 60;

    g.setColor(15638099);

    g.drawString(this.characterNames[this.activeSlot], 82, offset + 11, 20);

    g.drawString("体力", 18, rowStep + 0, 20);
    g.drawString("法力", 18, rowStep + 18, 20);
    g.drawString("经验", 18, rowStep + 36, 20);
    g.drawString("攻击", 18, rowStep + 54, 20);

    g.drawString("等级", 115, rowStep + 0, 20);
    g.drawString("敏捷", 115, rowStep + 18, 20);
    g.drawString("防御", 115, rowStep + 36, 20);
    g.drawString("武术", 115, rowStep + 54, 20);

    g.drawString(String.valueOf(this.memberStats[this.activeSlot][2]) + "/" + String.valueOf(this.memberStats[this.activeSlot][4]), 20 + valueOffset + 17, rowStep + 0, 24);

    g.drawString(String.valueOf(this.memberStats[this.activeSlot][3]) + "/" + String.valueOf(this.memberStats[this.activeSlot][5]), 20 + valueOffset + 17, rowStep + 18, 24);

    // The value under 经验 comes from characterLevels, not from memberStats.
    g.drawString(String.valueOf(this.characterLevels[this.activeSlot]), 18 + valueOffset + 15, rowStep + 36, 24);

    g.drawString(String.valueOf(this.memberStats[this.activeSlot][6]), 18 + valueOffset + 15, rowStep + 54, 24);

    g.drawString(String.valueOf(this.memberStats[this.activeSlot][1]), 115 + valueOffset - 7, rowStep + 0, 24);

    g.drawString(String.valueOf(this.memberStats[this.activeSlot][8]), 115 + valueOffset - 7, rowStep + 18, 24);

    g.drawString(String.valueOf(this.memberStats[this.activeSlot][7]), 115 + valueOffset - 7, rowStep + 36, 24);

    g.drawString(String.valueOf(this.memberStats[this.activeSlot][9]), 115 + valueOffset - 7, rowStep + 54, 24);

    int buttonRowY = offset + 154;

    for (this.index = 0; this.index < 3; this.index++) {
      if (this.posY == 0) {
        drawTripleButtons(g, "装备", "武功", "物品", buttonRowY);
      } else if (this.posY == 1) {
        drawTripleButtons(g, "物品", "装备", "武功", buttonRowY);
      } else {
        drawTripleButtons(g, "武功", "物品", "装备", buttonRowY);
      }
    }
    // The 24x33 clip shows one frame of imgFireCon. Frames 0, 1 and 2 shift the image by 0, 25 and
    // 48 px.
    if (this.arrowFrame >= 3) {
      this.arrowFrame = 0;
    }
    g.setClip(75, this.screenHeight - 140, 24, 33);
    switch (this.arrowFrame) {
    case 0:
      g.drawImage(this.imgFireCon, 75, this.screenHeight - 140, 20);
      break;
    case 1:
      g.drawImage(this.imgFireCon, 50, this.screenHeight - 140, 20);
      break;
    case 2:
      g.drawImage(this.imgFireCon, 27, this.screenHeight - 140, 20);
      break;
    case 3:
      g.drawImage(this.imgFireCon, 0, this.screenHeight - 140, 20);
    }

    this.arrowFrame = ((byte)(this.arrowFrame + 1));
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.attackFrame = ((byte)(this.attackFrame + 1));

    // OK opens the screen for the front button. Left and right rotate posY and restart the slide
    // from attackFrame 0.
    switch (this.keyCode)
     {
    case 53:
    case MENU_KEY:
      switch (this.posY) {
      case 0:
        this.partyScreen = 2;
        break;
      case 1:
        this.partyScreen = 3;
        break;
      case 2:
        this.partyScreen = 5;
        break;
      }

      break;
    // Right rotates posY as 0 to 2, 1 to 0, and 2 to 1.
    case RIGHTKEY:
      this.layoutMode = 1;
      this.attackFrame = 0;
      switch (this.posY) {
      case 0:
        this.posY = 2;
        break;
      case 1:
        this.posY = 0;
        break;
      case 2:
        this.posY = 1;
      }

      break;
    case LEFTKEY:
      this.layoutMode = 0;
      this.attackFrame = 0;
      switch (this.posY) {
      case 0:
        this.posY = 1;
        break;
      case 1:
        this.posY = 2;
        break;
      case 2:
        this.posY = 0;
      }

      break;
    case BACK_KEY:
      this.partyScreen = 0;

      break;
    }
    this.keyCode = INPUT_KEY_INIT;
  }

	// --- Fields ---
	public boolean active;
	/**
	 * Shared loop counter for menus and battle drawing.
	 */
	public int loopIndex;
	/**
	 * Cursor shared by findItemSlot and countItems. Each call resets it.
	 */
	public int scanIndex;
	public int selectedItem;
	/**
	 * Item id being drawn or changed on the current row.
	 */
	public int currentItem;
	public Image spriteImage;
	/**
	 * Tile id per map cell, indexed [column][row], into the tileImage atlas. A negative id is
	 * drawn black.
	 */
	public byte[][] cellTiles = null;
	/**
	 * Per-cell flag: 1 blocks walking, and 2 draws the cell's overlay after the hero so it covers
	 * them.
	 */
	public byte[][] cellFlags = null;
	/**
	 * Overlay id per cell in the overlayImage atlas. A negative id means none.
	 */
	public byte[][] cellOverlays = null;
	public short drawCol;
	public short drawRow;
	public int tileSrcCol;
	public int tileSrcRow;
	/**
	 * Equipment slot cursor: 0 body, 1 hand, 2 foot.
	 */
	public byte equipSlotCursor = 0;
	public byte subCursor = 0;
	/**
	 * 0 while picking a slot, 1 while picking an item from the held list.
	 */
	public byte equipFocus = 0;
	/**
	 * Scroll offset and cursor (0 to 1) of the held-equipment list.
	 */
	public byte listOffset = 0;
	public byte listCursor = 0;
	/**
	 * Scroll offset and cursor (0 to 3) of the item list.
	 */
	public byte itemOffset = 0;
	public byte itemCursor = 0;
	/**
	 * Item id picked from the item screen, or skill code picked from the skill screen, waiting for
	 * the target menu.
	 */
	public byte chosenItem = 0;

	// --- Methods ---
	public void drawEquipScreen(Graphics graphics) {
		// Equipment screen: the three equipped slots, then a scrolling list of held equipment. The
		// first OK moves focus to the list, and the second equips the list entry in the slot, or
		// unequips.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuBackgroundImage, 0, 0, 20);
		int top = 5;
		drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		drawPanel(graphics, 10, top, 206, 180, 6954256, true);
		drawPanel(graphics, 12, top + 36, 202, 59, 6954256, true);
		drawPanel(graphics, 12, top + 100 - 2, 202, 79, 6954256, true);
		drawPanel(graphics, 12, top + 3, 202, 30, 6954256, true);
		// The 30x30 clip shows one portrait cell of headImage. Slot 1 shifts the image so that 18
		// - (-162) = 180 px of the sheet is skipped.
		graphics.setClip(18, top + 3, 30, 30);
		switch (activeSlot) {
			case 0:
				graphics.drawImage(headImage, 18, top + 3, 20);
				break;
			case 1:
				graphics.drawImage(headImage, -162, top + 3, 20);
				break;
			case 2:
				graphics.drawImage(headImage, -192, top + 3, 20);
				break;
			default:
				break;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(15638099);
		graphics.drawString(characterNames[activeSlot], 83, top + 13, 20);
		// Equipped items per slot
		loopIndex = 0;
		while (loopIndex < 3) {
			graphics.setColor(15638099);
			if (loopIndex == equipSlotCursor) {
				graphics.setColor(255, 255, 231);
			}
			graphics.drawString(bodyPartNames[loopIndex], 20, 48 + top + 18 * loopIndex - 8, 20);
			// Equipment ids sit in memberStats columns 20 to 22. A value of 0 or less shows the
			// "none" label.
			currentItem = memberStats[activeSlot][20 + loopIndex];
			if (currentItem <= 0) {
				graphics.drawString("\u65e0", 45, 48 + top + 18 * loopIndex - 8, 20);
			} else {
				graphics.drawString(itemNames[currentItem][0], 45, 48 + top + 18 * loopIndex - 8, 20);
				graphics.drawString(itemNames[currentItem][1], 182, 48 + top + 18 * loopIndex - 8, 24);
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
			// The loopIndex-th held item among ids 12 to 45. findItemSlot returns -1 past the end,
			// which stops the list.
			currentItem = findItemSlot(listOffset + loopIndex, 12, 45);
			if (currentItem < 0) {
				break;
			}
			// Any id above 34 is shown as entry 45. That row ends the list and shows no count.
			if (currentItem > 34) {
				currentItem = 45;
			}
			if (loopIndex == listCursor && equipFocus == 1) {
				graphics.setColor(255, 255, 231);
			}
			graphics.drawString(itemNames[currentItem][0], colX, rowY, 20);
			graphics.drawString(itemNames[currentItem][1], colX + 55 + 20, rowY, 20);
			if (currentItem == 45) {
				break;
			}
			// Anchor 0x10|8 is TOP|RIGHT, which right-aligns the count.
			graphics.drawString(String.valueOf(itemCounts[currentItem][0]), colX + 183, rowY, 0x10 | 8);
			loopIndex++;
			rowY += 18;
		}
		switch (keyCode) {
			case BACK_KEY:
				// Back returns to the status screen on the map (gameState 2), or to the battle
				// command menu otherwise.
				if (gameState == 2) {
					partyScreen = 1;
				} else {
					mode = 1;
				}
				equipSlotCursor = 0;
				subCursor = 0;
				equipFocus = 0;
				listOffset = 0;
				listCursor = 0;
				break;
			case MENU_KEY:
			case 53:
				switch (equipFocus) {
					case 0:
						// The first confirm only moves focus into the list.
						equipFocus = 1;
						break;
					case 1:
						{
							String message = characterNames[activeSlot];
							currentItem = memberStats[activeSlot][20 + equipSlotCursor];
							// Looks up the highlighted entry among ids 12 to 34. A row beyond them
							// means the unequip entry, 45.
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
								// An item that does not fit this slot blanks both ids, so neither
								// the removal nor the equip below runs, and only the refusal
								// message shows.
								message = new StringBuffer().append(itemNames[selectedItem][0])
										.append("\u4e0d\u80fd\u88c5\u5728\u6b64\u4f4d\u7f6e\uff01").toString();
								selectedItem = -1;
								currentItem = -1;
							}
							// Whatever is in the slot comes off first: its bonuses are subtracted
							// and its count goes back to the inventory.
							if (currentItem >= 12) {
								applyEquipStats((byte) activeSlot,
										(byte) memberStats[activeSlot][20 + equipSlotCursor], (byte) -1);
								itemCounts[memberStats[activeSlot][20 + equipSlotCursor]][0]++;
								message = new StringBuffer().append(message).append("\u5378\u4e0b")
										.append(itemNames[memberStats[activeSlot][20 + equipSlotCursor]][0])
										.append("\n").toString();
								memberStats[activeSlot][20 + equipSlotCursor] = 0;
							}
							// The new item's bonuses are added, one is taken from the inventory,
							// and its id is stored in the slot.
							if (selectedItem >= 12 && selectedItem != 45) {
								applyEquipStats((byte) activeSlot, (byte) selectedItem, (byte) 1);
								itemCounts[selectedItem][0]--;
								memberStats[activeSlot][20 + equipSlotCursor] = (short) selectedItem;
								message = new StringBuffer().append(message).append("\u88c5\u5907\u4e0a")
										.append(itemNames[selectedItem][0]).toString();
							}
							// Unequipping an empty slot produces no message.
							if (currentItem <= 0 && selectedItem == 45) {
								message = "";
							}
							// A message of two characters or fewer is dropped, which filters out a
							// bare name with nothing done.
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
			case RIGHTKEY:
			case LEFTKEY:
				handleHorizontalKey(graphics);
				break;
			case DOWNKEY:
				switch (equipFocus) {
					case 0:
						if (equipSlotCursor < 2) {
							equipSlotCursor++;
						}
						break;
					case 1:
						// The cursor moves within two rows, then the list scrolls while the next
						// entry exists.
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
			case UPKEY:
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
						// At the top row the list scrolls back while an earlier entry exists.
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
		keyCode = INPUT_KEY_INIT;
	}

	// Adds (sign 1) or removes (sign -1) the stat bonuses of an item on a party member
	public void applyEquipStats(byte member, byte item, byte sign) {
		// Base bonus by id range: weapons add the item's amount to attack (column 6), body armour
		// to defense (7) and boots to turn order (8). sign 1 adds and -1 removes, so unequipping
		// reverses equipping exactly.
		if (item >= 12 && item <= 18) {
			memberStats[member][6] += itemCounts[item][1] * sign;
		}
		if (item >= 19 && item <= 23) {
			memberStats[member][7] += itemCounts[item][1] * sign;
		}
		if (item >= 24 && item <= 27) {
			memberStats[member][8] += itemCounts[item][1] * sign;
		}
		// Some items also give a second stat half their amount plus one. Item 14 (amount 15) adds
		// 15 attack and 15/2 + 1 = 8 to column 9.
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
				// Items 28 to 32 scale with their level, stored at itemCounts row item + 18: 28 to
				// 31 add amount × level to columns 6 to 9, and 32 adds it to max HP.
				memberStats[member][6 + item - 28] += itemCounts[item][1] * itemCounts[46 + item - 28][1] * sign;
				break;
			case 32:
				memberStats[member][4] += itemCounts[item][1] * itemCounts[46 + item - 28][1] * sign;
				break;
			default:
				break;
		}
		if (statIndex >= 0) {
			// The secondary bonus uses the same sign, so removing the item takes back exactly what
			// was added.
			memberStats[member][statIndex] += (itemCounts[item][1] / 2 + 1) * sign;
		}
	}

	/**
	 * Item screen: held consumables (ids 0 to 11), then held quest items (35 to 39), four rows at
	 * a time, with the highlighted item's description below.
	 */
	public void drawItemScreen(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuBackgroundImage, 0, 0, 20);
		drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		int top = 4;
		drawPanel(graphics, 15, top, 148, 178, 6954256, true);
		drawPanel(graphics, 18, top + 36, 142, 77, 6954256, true);
		drawPanel(graphics, 18, 118 + top - 2, 142, 59, 6954256, true);
		drawPanel(graphics, 18, top + 3, 142, 30, 6954256, true);
		graphics.setClip(18, top + 3, 30, 30);
		switch (activeSlot) {
			case 0:
				graphics.drawImage(headImage, 18, top + 3, 20);
				break;
			case 1:
				graphics.drawImage(headImage, -162, top + 3, 20);
				break;
			case 2:
				graphics.drawImage(headImage, -192, top + 3, 20);
				break;
			default:
				break;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(15638099);
		graphics.drawString(characterNames[activeSlot], 83, top + 13, 20);
		int rowY = 40 + top;
		int colX = 21;
		loopIndex = 0;
		while (loopIndex < 4) {
			// Row numbers continue past the consumables into the quest items. With 3 consumables
			// held, row 4 is quest item number 4 - 3 = 1, the second one held.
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
				// Quest items get a heading line before their description.
				if (currentItem >= 35) {
					drawText(graphics,
							new StringBuffer().append("<\u4efb\u52a1\u7269\u54c1>\n").append(itemNames[currentItem][1])
									.toString(),
							25, top + 121 - 2, 0, 3, 8);
				} else {
					drawText(graphics, itemNames[currentItem][1], 25, top + 121 - 2, 0, 3, 8);
				}
				graphics.setColor(255, 255, 231);
			}
			graphics.drawString(itemNames[currentItem][0], colX + 2, rowY, 20);
			graphics.drawString(String.valueOf(itemCounts[currentItem][0]), colX + 130, rowY, 0x10 | 8);
			loopIndex++;
			rowY += 18;
		}
		switch (keyCode) {
			case BACK_KEY:
				if (gameState == 2) {
					partyScreen = 1;
				} else {
					mode = 1;
				}
				itemOffset = 0;
				itemCursor = 0;
				break;
			case MENU_KEY:
			case 53:
				// Only consumables can be chosen. A quest-item row gives -1 and the method
				// returns.
				chosenItem = (byte) findItemSlot(itemOffset + itemCursor, 0, 11);
				if (chosenItem < 0) {
					return;
				}
				// In battle the item takes effect and is spent here. Otherwise mode 4 takes
				// over with chosenItem, and the cursor is reset in advance when this is the last
				// one held.
				if (gameState == 2) {
					// With gameState 2, the map, the item is applied at once to the member shown
					// and one is taken from the inventory.
					useItem(chosenItem, (byte) activeSlot);
					itemCounts[chosenItem][0]--;
					appendMessage(new StringBuffer().append(characterNames[activeSlot])
							.append("\u4f7f\u7528\u4e86\u4e00\u4e2a").append(itemNames[chosenItem][0]).toString(), -1);
				} else {
					// In battle, mode 4 opens the target menu with chosenItem, and selectNextUnit
					// removes the item later.
					mode = 4;
					if (itemCounts[chosenItem][0] - 1 <= 0) {
						itemOffset = 0;
						itemCursor = 0;
					}
				}
				if (itemCounts[chosenItem][0] <= 0) {
					itemOffset = 0;
					itemCursor = 0;
				}
				break;
			case RIGHTKEY:
			case LEFTKEY:
				handleHorizontalKey(graphics);
				break;
			case DOWNKEY:
				// The cursor goes down to row 3. After that the list scrolls while another
				// consumable or quest item follows.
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
			case UPKEY:
				if (itemCursor > 0) {
					itemCursor--;
					break;
				}
				// At the top row the list scrolls back while an earlier consumable or quest item
				// exists.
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
		keyCode = INPUT_KEY_INIT;
	}

	/**
	 * Applies a consumable's amount to a member. Items 0 to 2 restore HP and 3 to 5 restore MP,
	 * each clamped to its maximum. Items 6 to 11 raise columns 4 to 9 permanently.
	 */
	public void useItem(byte item, byte member) {
		if (item >= 0 && item <= 2) {
			memberStats[member][2] += itemCounts[item][1];
		}
		if (item >= 3 && item <= 5) {
			memberStats[member][3] += itemCounts[item][1];
		}
		// The clamp comes before the permanent raises, so raising max HP does not refill HP. At HP
		// 28/30, item 1 (+40) leaves HP at 30.
		if (memberStats[member][2] > memberStats[member][4]) {
			memberStats[member][2] = memberStats[member][4];
		}
		if (memberStats[member][3] > memberStats[member][5]) {
			memberStats[member][3] = memberStats[member][5];
		}
		// item - 2 maps item 6 to max HP (column 4), 7 to max MP, 8 to attack, 9 to defense, 10 to
		// turn order and 11 to column 9.
		if (item >= 6 && item <= 11) {
			memberStats[member][item - 2] += itemCounts[item][1];
		}
	}

	/**
	 * Skill screen: lists learned skills with the highlighted one's description. In battle,
	 * confirming a skill opens the target menu.
	 */
	public void drawSkillScreen(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuBackgroundImage, 0, 0, 20);
		// On the map only the back key is offered, because skills are used in battle only.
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
		switch (activeSlot) {
			case 0:
				graphics.drawImage(headImage, 48, top + 4, 20);
				break;
			case 1:
				graphics.drawImage(headImage, -132, top + 4, 20);
				break;
			case 2:
				graphics.drawImage(headImage, -162, top + 4, 20);
				break;
			default:
				break;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(15638099);
		graphics.drawString(characterNames[activeSlot], 83, top + 11, 20);
		int rowY = top + 43;
		loopIndex = 0;
		while (loopIndex < 3) {
			graphics.setColor(15638099);
			// A skill counts as learned when its flag in columns 23 to 25 is positive. Only
			// learned skills get a row.
			if (memberStats[activeSlot][23 + loopIndex] > 0) {
				if (skillCursor == loopIndex) {
					drawText(graphics, skillTexts[activeSlot][(skillCursor << 1) + 1], 26, top + 109, 0, 3, 8);
					graphics.setColor(255, 255, 231);
				}
				graphics.drawString(skillTexts[activeSlot][loopIndex << 1], 26, rowY, 20);
				rowY += 18;
			}
			loopIndex++;
		}
		switch (keyCode) {
			case BACK_KEY:
				skillCursor = 0;
				if (gameState == 2) {
					partyScreen = 1;
					break;
				}
				mode = 1;
				break;
			case MENU_KEY:
			case 53:
				// 23 + cursor is the skill code that actionPlan and resolveAttack use.
				chosenItem = (byte) (23 + skillCursor);
				// On the map OK does nothing. In battle the skill must be learned and MP must
				// cover its cost at column code + 3; for slot 0, skill 24 needs MP of at least 10.
				if (gameState != 2 && memberStats[activeSlot][chosenItem] > 0) {
					if (memberStats[activeSlot][3] < memberStats[activeSlot][chosenItem + 3]) {
						appendMessage("\u7cbe\u529b\u4e0d\u8db3", -1);
						keyCode = INPUT_KEY_INIT;
						return;
					}
					mode = 4;
					skillCursor = 0;
					break;
				}
				return;
			case RIGHTKEY:
			case LEFTKEY:
				handleHorizontalKey(graphics);
				break;
			case DOWNKEY:
				// The cursor only moves down onto a skill that is learned.
				if (skillCursor < 2 && memberStats[activeSlot][23 + skillCursor + 1] > 0) {
					skillCursor++;
				}
				break;
			case UPKEY:
				if (skillCursor > 0) {
					skillCursor--;
				}
				break;
			default:
				break;
		}
		keyCode = INPUT_KEY_INIT;
	}

	// Returns the id of the index-th held item (count > 0) in [from, to], or -1
	public int findItemSlot(int index, int from, int to) {
		// Counts held items (count > 0) from the start of the range until it reaches the index-th
		// one.
		int found = 0;
		if (index < 0) {
			return -1;
		}
		this.scanIndex = from;
		while (this.scanIndex <= to) {
			// With counts 5, 0, 3 for ids 0 to 2, findItemSlot(1, 0, 11) skips id 1 and returns id
			// 2. An index past the last held item gives -1.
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
		// Number of held items in the inclusive id range. The item screen uses it to know where
		// quest-item rows begin.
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

	/**
	 * Fills a rectangle and outlines it. A framed panel also gets light 4-pixel ticks at each
	 * corner, and an unframed one a grey border. The clip is reset to the full screen first.
	 */
	public void drawPanel(Graphics graphics, int x, int y, int width, int height, int color, boolean framed) {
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
		// Chooses, for the facing direction, whether a step moves the map or the hero. Returns 1
		// (horizontal) and 3 (vertical) when the view scrolls with the hero, 0 and 2 when the map
		// stays and the hero sprite moves, which happens near map edges, and -1 for any other
		// direction.
		switch (animFrames) {
			case 1:
				if (maxRow <= mapHeight && (viewY >= 0 || cameraY - viewY >= halfViewRows + 1)) {
					return 3;
				}
				return 2;
			case 2:
				if (viewY >= 0 && cameraY - viewY <= halfViewRows + 1) {
					return 3;
				}
				return 2;
			case 3:
				if (viewX < 0 && cameraX - viewX < halfViewCols + 1 || maxCol > mapWidth) {
					return 0;
				}
				return 1;
			case 4:
				if (viewX >= 0 && cameraX - viewX <= halfViewCols + 1) {
					return 1;
				}
				return 0;
			default:
				return -1;
		}
	}

	/**
	 * Draws the tile layer and the overlays that sit below the hero. Cells outside the map are
	 * painted black.
	 */
	public void drawMap(Graphics graphics) {
		// When the map is not scrolling on an axis, the origin drops the step offset on that axis,
		// so the tiles stay still while drawHeroLayer moves the hero.
		if (getScrollState() == 0) {
			originX = -16;
		}
		if (getScrollState() == 2) {
			originY = -16;
		}
		drawX = originX;
		drawY = originY;
		drawRow = minRow;
		while (drawRow < maxRow) {
			drawCol = minCol;
			while (drawCol < maxCol) {
				graphics.setClip(drawX, drawY, 16, 16);
				// Cells outside the map are painted black. cellTiles is indexed column first.
				if (drawCol >= 0 && drawRow >= 0 && drawCol < mapWidth && drawRow < mapHeight) {
					// With 8 tiles per atlas row, tile 19 is row 2, column 3, so the atlas is
					// drawn 48 px left and 32 px up of the cell to show it.
					tileSrcRow = cellTiles[drawCol][drawRow] / tilesPerRow;
					tileSrcCol = cellTiles[drawCol][drawRow] - tileSrcRow * tilesPerRow;
					if (cellTiles[drawCol][drawRow] >= 0) {
						graphics.drawImage(tileImage, drawX - (tileSrcCol << 4), drawY - (tileSrcRow << 4), 20);
					} else {
						graphics.setColor(0);
						graphics.fillRect(drawX, drawY, 16, 16);
					}
					// The overlay is skipped where cellOverlays is negative or cellFlags is 2.
					if (cellOverlays[drawCol][drawRow] >= 0 && cellFlags[drawCol][drawRow] != 2) {
						tileSrcRow = cellOverlays[drawCol][drawRow] / tilesPerRow;
						tileSrcCol = cellOverlays[drawCol][drawRow] - tileSrcRow * tilesPerRow;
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

    public static int screenMode;
    // 循环计数器，其他方法也会读写它们
    public int innerIndex;
    /**
     * Number of enemies in a random encounter. loadLevel reuses it to count map flags of 3 or more
     * before it chooses an enemy image.
     */
    public int enemyCount;
    public Image[] arrowImages = new Image[3];
    public int extraValue;
    /**
     * Number of valid entries in turnOrder for this round.
     */
    public byte jumpState = 0;
    /**
     * Frames since the last escape attempt, counted by drawBattleCommandMenu. The failure notice
     * shows while it is at most 5.
     */
    public int damage = 0;
    /**
     * Target cursor: 0 to 2 for hero slots, 10 to 12 for enemy slots.
     */
    public byte menuCursor = 0;
    /**
     * What the target menu is for: 0 attack, 1 item, 2 skill.
     */
    public byte menuMode = 0;
    /**
     * Counts 0 to 5, one per battle frame. drawSprite adds animFrame / 3, which is 0 or 1 px, for
     * the idle bob.
     */
    public int animFrame = 0;

    { // 初始化文本内容......
        battleMenuLabels = new String[]{"攻击", "物品", "武功", "重置"};
    }


    /**
     * One frame of map movement. It advances a step in progress, or starts one from keyCode.
     * Finishing a step may move the view, trigger an object on the new cell, or start a random
     * battle.
     */
    public void update() {
        if (animState == 2) { // 如果上一状态是正在移动......
            // Four frames of 4 px each make one 16-pixel tile.
            stepFrame++;
            switch (animFrames) {
                case 1: { // 向下......
                    cursorIndex += 4;
                }
                break;
                case 2: { // 向上......
                    cursorIndex -= 4;
                }
                break;
                case 3: {// 向右......
                    cursorDir += 4;
                }
                break;
                case 4: {// 向左......
                    cursorDir -= 4;
                }
                break;
            }
            // The tile position changes only when the fourth frame ends, so cameraX and cameraY
            // always name a whole tile.
            if (stepFrame >= 4) { // 移动完毕：
                // 恢复状态
                stepFrame = 0;
                animState = 1;
                // 恢复偏移量
                cursorDir = 0;
                switch (animFrames) {
                    case 1: {
                        // getScrollState is asked before the camera moves. The view shifts along
                        // with the hero only when the map is scrolling.
                        if (getScrollState() == 3) {
                            viewY++;
                        }
                        cameraY++;
                        cursorIndex = 0;
                        break;
                    }
                    case 2: {
                        if (getScrollState() == 3) {
                            viewY--;
                        }
                        cameraY--;
                        cursorIndex = 0;
                        break;
                    }
                    case 3: {
                        if (getScrollState() == 1) {
                            viewX++;
                        }
                        cameraX++;
                        cursorDir = 0;
                        break;
                    }
                    case 4: {
                        if (getScrollState() == 1) {
                            viewX--;
                        }
                        cameraX--;
                        cursorDir = 0;
                        break;
                    }
                }
                // Stepping onto a cell triggers objects of unitType 1 there. If none is active,
                // the step may roll a random encounter.
                objectIndex = findObject(cameraX, cameraY, 1);
                if (objectIndex != -1) {
                    levelObjects[objectIndex].act(this, null);
                } else {
                    if (chance(encounterChance)) { // 系统随机到遇敌，开始战斗......
                        // 随机生成敌人数量......
                        enemyCount = Math.abs(random.nextInt()) % (currentLevel == 2
                                || currentLevel == 3 ? 2 : 3) + 1;
                        // The count above is 1 or 2 on levels 2 and 3, and 1 to 3 elsewhere.
                        // resetBattle clears the enemy slots before they are filled.
                        resetBattle();
                        // Cleared after resetBattle sets it, so a fresh fight offers escape.
                        inBattle = false;
                        for (loopIndex = 0; loopIndex < enemyCount; loopIndex++) { // 随机生成
                            // Each enemy's card is drawn at random from the first
                            // encounterTableSize map flags.
                            choice = Math.abs(random.nextInt()) % encounterTableSize;
                            addMember(difficultyFlags[choice]);
                        }
                        // Returns so the frame that starts the battle reads no movement keys.
                        startBattle();
                        return;
                    }
                }
            }
        }
        // Keys are only read between steps. During the four animation frames stepFrame is
        // nonzero.
        if (stepFrame == 0) {
            switch (keyCode) {
                case UPKEY:{ // 按了上键

                    // Facing changes even when the way is blocked, so pushing against a wall turns
                    // the hero toward it.
                    if (isWalkable(cameraX, cameraY - 1)) {
                        cursorIndex = 0;
                        animState = 2;
                    }
                    animFrames = 2;
                    break;
                }
                case DOWNKEY:{ // 按了下键

                    if (isWalkable(cameraX, cameraY + 1)) {
                        cursorIndex = 0;
                        animState = 2;
                    }
                    animFrames = 1;
                    break;
                }
                case LEFTKEY:{ // 按了左键

                    if (isWalkable(cameraX - 1, cameraY)) {
                        cursorDir = 0;
                        animState = 2;
                    }
                    animFrames = 4;
                    break;
                }
                case RIGHTKEY:{
                    // 按了右键

                    if (isWalkable(cameraX + 1, cameraY)) {
                        cursorDir = 0;
                        animState = 2;
                    }
                    animFrames = 3;
                    break;
                }
                case 53: { // 按了OK键...
                    // OK looks at the cell the hero faces and triggers any active unitType 0
                    // object there.
                    short x = cameraX;
                    short y = cameraY;
                    switch (animFrames) {
                        case 1: { // 面朝下方......
                            y++;
                            break;
                        }
                        case 2: { // 面朝上方......
                            y--;
                            break;
                        }
                        case 3: { // 面朝右方......
                            x++;
                            break;
                        }
                        case 4: { // 面朝左方......
                            x--;
                            break;
                        }
                    }
                    objectIndex = findObject(x, y, 0);
                    if (objectIndex != -1) {
                        levelObjects[objectIndex].act(this, null);
                    }
                    keyCode = INPUT_KEY_INIT;
                    break;
                }
            }
        }
    }

    /**
     * Levels 5, 8 and 9 draw the tile layer from loadTiles as the battle background. The other
     * levels use battleBackgroundImage.
     */
    public void drawBackground(Graphics g) {
        if (currentLevel != 5) {
            if (currentLevel != 8 && currentLevel != 9) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(battleBackgroundImage, 0, 0, 20);
                return;
            }
        }
        drawTiles(g);
    }

    // 重置战斗......
    public void resetBattle() {
        // Clears turn order, action plans and all enemy slots for a new fight.
        inBattle = true;
        escaped = false;
        damage = 0;
        for (loopIndex = 0; loopIndex < 6; loopIndex++) {
            turnOrder[loopIndex] = 0;
        }
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            for (innerIndex = 0; innerIndex < 2; innerIndex++) {
                actionPlan[loopIndex][innerIndex] = 0;
            }
        }
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            for (innerIndex = 0; innerIndex < 6; innerIndex++) {
                enemyStats[loopIndex][innerIndex] = 0;
            }
        }
    }

    // 向战斗中加入一个敌方单位
    public void addMember(int uid) {
        for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历查找空格......
            // Card ids start at 3, so a column 0 under 3 means the slot is free. Columns 1 to 4
            // take card columns 0 to 3. A fourth enemy finds no free slot and is dropped.
            if (enemyStats[loopIndex][0] < 3) { // 当前槽位为空，存入数据......
                enemyStats[loopIndex][0] = (short) uid;
                for (innerIndex = 1; innerIndex < 5; innerIndex++) {
                    enemyStats[loopIndex][innerIndex] = cardTable[uid][innerIndex - 1];
                }
                return;
            }
        }
    }

    /**
     * Phase 0 rebuilds the list from present heroes and living enemies and sorts it. A later phase
     * re-sorts only the entries from that position on, so units that have already acted keep their
     * places.
     */
    public void sortTurnOrder(int phase) {
        if (phase == 0) { // 加入玩家和敌人角色......
            innerIndex = 0;
            for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历参赛角色......
                if (memberStats[loopIndex][0] > 0) turnOrder[innerIndex++] = (byte) loopIndex;
            }
            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                if (enemyStats[loopIndex][1] > 0) turnOrder[innerIndex++] = (byte) (loopIndex + 10);
            }
            jumpState = (byte) innerIndex;
        }
        // 排序开始......
        for (loopIndex = phase; loopIndex < jumpState; loopIndex++) {
            for (innerIndex = phase; innerIndex < jumpState; innerIndex++) { // 开始排序
                // 获取排序值......
                short sp1, sp2;
                // turnOrder holds hero slots as 0 to 2 and enemy slots as 10 to 12, so any value
                // of 3 or more is an enemy and is offset by 10 to index enemyStats.
                if (turnOrder[loopIndex] < 3) {
                    sp1 = memberStats[turnOrder[loopIndex]][8];
                } else {
                    sp1 = enemyStats[turnOrder[loopIndex] - 10][4];
                }
                if (turnOrder[innerIndex] < 3) {
                    sp2 = memberStats[turnOrder[innerIndex]][8];
                } else {
                    sp2 = enemyStats[turnOrder[innerIndex] - 10][4];
                }
                // The double loop swaps whenever a later-scanned value is smaller, which leaves
                // the list in descending order: a hero with turn value 5 acts before card 4 with
                // value 1.
                if (sp2 < sp1) {
                    sp1 = (short) turnOrder[loopIndex];
                    turnOrder[loopIndex] = turnOrder[innerIndex];
                    turnOrder[innerIndex] = (byte) sp1;
                }
            }
        }
    }

    /**
     * Sets the order, makes the first slot active and starts the entrance animation.
     */
    public void startBattle() {
        sortTurnOrder(0);
        activeSlot = 0;
        gameState = 3;
        mode = 0;
        drawLayer = 0;
    }

    /**
     * Entrance frame counter, 0 to 8. After that, mode 0 goes straight to choosing commands.
     */
    public byte drawLayer;

    private void paintByState(Graphics g) {
        // animFrame cycles through 0 to 5, one step per paint.
        animFrame = (animFrame + 1) % 6;
        switch (mode) {
            case 0: { // 战斗画面入场动画......
                // Nine entrance frames slide the scene up from 128 px below: (8 - drawLayer) * 16.
                // Keys are swallowed until it finishes.
                if (drawLayer <= 8) {
                    keyCode = INPUT_KEY_INIT;
                    g.setColor(0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.translate(0, (8 - drawLayer) * 16);
                    drawBattleCommandMenu(g);
                    drawLayer++;
                    break;
                }
                // Picks the first living hero to choose a command.
                selectNextUnit((byte) -1,
                        (byte) -1, (byte) 0);
                mode = 1;
                break;
            }
            case 1: {
                drawBattleCommandMenu(g);
                break;
            }
            case 2: {
                drawBattleItemScreen(g);
                break;
            }
            case 3: {
                drawBattleSkillScreen(g);
                break;
            }
            case 4: {
                drawBattleMenu(g);
                break;
            }
            case 5: {
                stepBattle(g);
                break;
            }
            case 6: {
                settleBattle(g);
                break;
            }
            case 7: {
                paintBattle(g);
                break;
            }
            case 8: {
                drawEquipScreen(g);
                break;
            }
        }
    }

    /**
     * 判断是否能从战斗中逃跑。
     * 根据当前角色的属性值随机决定，
     * 数值越高，逃跑成功的概率就越大。
     *
     * @return boolean, 能否从战斗中逃跑。
     */
    public boolean rollEscape() {
        // 判断......
        if (memberStats[activeSlot][1] * 50 >= Math.abs(random.nextInt()) % 1000) {
            // The chance is level × 50 per mille against a roll from 0 to 999. Level 1 escapes
            // about 5% of the time, and level 20 gives 1000, which no roll exceeds.
            return true; // 成功逃脱......
        } else return false;
    }

    // 绘制逃跑失败提示......
    public void drawEscapeFailed(Graphics g) {
        // Notice panel shown in the middle of the screen's left side.
        drawPanel(g, 4, screenHeight / 2, 100, 30,
                0x6a1d10, true);
        g.setColor(0xee9e53);
        g.drawString("逃跑失败!", 10, screenHeight / 2 + 6, 20);
    }

    public void drawBattleCommandMenu(Graphics g) {
        // Counts the frames the failure notice has shown.
        damage++;
        drawBackground(g);
        drawHpBars(g);
        // 绘制主角...
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            // Heroes use battlePositions rows 0 to 2 and enemies rows 3 to 5. The active hero is
            // drawn with style 1.
            if (memberStats[loopIndex][0] > 0)
                drawUnit(g, battlePositions[loopIndex][0], battlePositions[loopIndex][1],
                        loopIndex, 0, 0,
                        loopIndex == activeSlot ? 1 : 0);
        }
        // 绘制敌人...
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (enemyStats[loopIndex][1] > 0)
                drawUnit(g, battlePositions[loopIndex + 3][0], battlePositions[loopIndex + 3][1],
                        enemyStats[loopIndex][0], 0, 0,
                        0);
        }
        // 绘制菜单
        if (!inBattle) {
            drawMenu(g, battleMenu);
        } else {
            drawMenu(g, battleMenuLabels);
        }
        // 逃跑失败文字提示
        if (inBattle && !escaped && damage <= 5) {
            drawEscapeFailed(g);
        }

        // The wrap range follows the entries drawn: one fewer without slot 1 and one fewer again
        // once escape is gone. Without slot 1 and after an escape attempt, only 0 to 2 remain.
        switch (keyCode) {
            case DOWNKEY: { // down
                commandState++;
                if (memberStats[1][0] == 1) {
                    if (!inBattle) {
                        if (commandState > 4)
                            commandState = 0;
                    } else {

                        if (commandState > 3)
                            commandState = 0;
                    }
                } else {
                    if (!inBattle) {
                        if (commandState > 3)
                            commandState = 0;
                    } else {

                        if (commandState > 2)
                            commandState = 0;
                    }
                }
                break;
            }
            case UPKEY: { // up
                commandState--;
                if (memberStats[1][0] == 1) {
                    if (!inBattle) {
                        if (commandState < 0)
                            commandState = 4;
                    } else {

                        if (commandState < 0)
                            commandState = 3;
                    }
                } else {
                    if (!inBattle) {
                        if (commandState < 0)
                            commandState = 3;
                    } else {

                        if (commandState < 0)
                            commandState = 2;
                    }
                }
                break;
            }
            case 53:
            case MENU_KEY: { // fire
                // Once escape is gone the fourth entry shown is 重置, so it runs case 4.
                switch (inBattle && commandState == 3 ? 4 : commandState) {
                    // Attack opens the target menu with the cursor on the first living enemy.
                    case 0: { // 攻击状态
                        // 设置选择菜单参数……
                        mode = 4;
                        menuMode = 0;
                        menuCursor = 10; // 敌人编号
                        // 查找第一个可用单位......
                        for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历
                            if (enemyStats[loopIndex][1] > 0) {
                                menuCursor = (byte) (loopIndex + 10);
                                break; // 退出循环
                            }
                        }
                        break;
                    }
                    // Item opens the item screen with the cursor on the first present hero.
                    case 1: { // 物品状态
                        // 设置选择菜单参数……
                        mode = 2;
                        menuMode = 1;
                        menuCursor = 0; // 主角编号
                        // 查找第一个可用单位......
                        for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历
                            if (memberStats[loopIndex][0] > 0) {
                                menuCursor = (byte) loopIndex;
                                break; // 退出循环
                            }
                        }
                        break;
                    }
                    // Skill opens the skill screen with the target cursor preset to the first
                    // living enemy.
                    case 2: { // 武功状态
                        // 设置选择菜单参数……
                        mode = 3;
                        menuMode = 2;
                        menuCursor = 10; // 敌人编号
                        // 查找第一个可用单位......
                        for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历
                            if (enemyStats[loopIndex][1] > 0) {
                                menuCursor = (byte) (loopIndex + 10);
                                break; // 退出循环
                            }
                        }
                        break;
                    }
                    // Escape is offered only before the first attempt. Success returns to the map.
                    // Failure returns to this menu with the notice, and no action is spent.
                    case 3: { // 逃跑状态
                        inBattle = true;
                        if (rollEscape()) { // 我们成功地逃跑了......
                            escaped = true;
                            gameState = 2;
                            mode = 0;
                            damage = 0;
                        } else { // 没有成功地逃跑
                            escaped = false;
                            // 回归主菜单......
                            damage = 0;
                            mode = 1;
                        }
                        commandState = 0;
                        break;
                    }
                    // Steps back to the nearest earlier hero who is present and alive, so that
                    // hero's command can be chosen again.
                    case 4: { // 重置状态
                        choice = activeSlot;
                        switch (activeSlot) {
                            case 1: { // 当前是第二个主角，检查第一个主角......
                                if (memberStats[0][0] <= 0 || memberStats[0][2] <= 0) { // 不可用......
                                } else { // 可用......
                                    activeSlot--;
                                }
                                break;
                            }
                            case 2: { // 当前是第三个主角，依次检查前面的主角......
                                if (memberStats[1][0] <= 0 || memberStats[1][2] <= 0) { // 不可用......
                                    if (memberStats[0][0] <= 0 || memberStats[0][2] <= 0) { // 不可用......
                                    } else { // 可用......
                                        activeSlot -= 2;
                                    }
                                } else { // 可用......
                                    activeSlot--;
                                }
                                break;
                            }
                            default: {
                            }
                        }
                        // If the selection moved back, an item that hero had reserved goes back to
                        // the inventory.
                        if (choice != activeSlot
                                && actionPlan[activeSlot][1] >= 0
                                && actionPlan[activeSlot][1] < 20) {
                            // 归还物品......
                            itemCounts[actionPlan[activeSlot][1]][0]++;
                        }
                        break;
                    }
                }
                break;
            }
        }
        keyCode = INPUT_KEY_INIT;
    }

    public void drawBattleItemScreen(Graphics g) {
        // Item choice in battle reuses the map item screen, whose battle branch opens the target
        // menu.
        drawItemScreen(g);
    }

    public void drawBattleSkillScreen(Graphics g) {
        // Skill choice in battle reuses the party skill screen.
        drawSkillScreen(g);
    }

    /**
     * Target menu. It highlights the cursor's unit: style 3 for a hero (items), style 2 for an
     * enemy (attacks and skills). Up and down move between present heroes or living enemies, OK
     * records the choice, and back returns to commands.
     */
    public void drawBattleMenu(Graphics g) {
        drawBackground(g);
        drawHpBars(g);
        // 绘制主角
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (memberStats[loopIndex][0] > 0) {
                // For item targeting the active hero's halo is dropped, so only the chosen target
                // stands out.
                switch (menuMode) {
                    case 0:
                    case 2: {
                        drawUnit(g, battlePositions[loopIndex][0], battlePositions[loopIndex][1],
                                loopIndex, 0, 0,
                                loopIndex == activeSlot ? 1 : 0);
                        break;
                    }
                    case 1: {
                        drawUnit(g, battlePositions[loopIndex][0], battlePositions[loopIndex][1],
                                loopIndex, 0, 0,
                                loopIndex == menuCursor ? 3 : 0);
                        break;
                    }
                }
            }
        }
        // 绘制敌人
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (enemyStats[loopIndex][0] > 0 && enemyStats[loopIndex][1] > 0) {
                switch (menuMode) {
                    case 0:
                    case 2: {
                        drawUnit(g, battlePositions[loopIndex + 3][0], battlePositions[loopIndex + 3][1],
                                enemyStats[loopIndex][0], 0, 0,
                                loopIndex == (menuCursor - 10) ? 2 : 0);
                        break;
                    }
                    case 1: {
                        drawUnit(g, battlePositions[loopIndex + 3][0], battlePositions[loopIndex + 3][1],
                                enemyStats[loopIndex][0], 0, 0,
                                0);
                        break;
                    }
                }
            }
        }
        switch (keyCode) {
            case DOWNKEY: { // down
                // Down moves to the next valid unit, skipping one gap, and does not wrap.
                switch (menuCursor) {
                    case 0: { // 主角0
                        // 显示主角1
                        if (memberStats[1][0] > 0) {
                            menuCursor++;
                        } else { // 主角1不可见
                            // 显示主角2
                            if (memberStats[2][0] > 0) {
                                menuCursor += (byte) 2;
                            }
                        }
                        break;
                    }
                    case 1: { // 主角1
                        // 显示主角2
                        if (memberStats[2][0] > 0) {
                            menuCursor++;
                        }
                        break;
                    }
                    case 10: { // 敌人0
                        // 显示敌人1
                        if (enemyStats[1][1] > 0) {
                            menuCursor++;
                        } else { // 敌人1不可见
                            // 显示敌人2
                            if (enemyStats[2][1] > 0) {
                                menuCursor += (byte) 2;
                            }
                        }
                        break;
                    }
                    case 11: { // 敌人1
                        // 显示敌人2
                        if (enemyStats[2][1] > 0) {
                            menuCursor++;
                        }
                        break;
                    }
                }
                break;
            }
            case BACK_KEY: {
                mode = 1;
                break;
            }
            case UPKEY: { // up
                switch (menuCursor) {
                    case 1: { // 主角1
                        // 显示主角0
                        if (memberStats[0][0] > 0) {
                            menuCursor--;
                        }
                        break;
                    }
                    case 2: { // 主角2
                        // 显示主角1
                        if (memberStats[1][0] > 0) {
                            menuCursor--;
                        } else { // 主角1不可见
                            // 显示主角0
                            if (memberStats[0][0] > 0) {
                                menuCursor -= (byte) 2;
                            }
                        }
                        break;
                    }
                    case 11: { // 敌人1
                        // 显示敌人0
                        if (enemyStats[0][1] > 0) {
                            menuCursor--;
                        }
                        break;
                    }
                    case 12: { // 敌人2
                        // 显示敌人1
                        if (enemyStats[1][1] > 0) {
                            menuCursor--;
                        } else { // 敌人1不可见
                            // 显示敌人0
                            if (enemyStats[0][1] > 0) {
                                menuCursor -= (byte) 2;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 53:
            case MENU_KEY: { // fire
                // Attacks record -1 and items and skills their id, through selectNextUnit, which
                // also moves on to the next hero.
                switch (menuMode) {
                    case 0: {
                        // Plain attacks pass -1 as the choice, while items and skills pass
                        // chosenItem.
                        choice = -1;
                        break;
                    }
                    case 1:
                    case 2: {
                        choice = chosenItem;
                        break;
                    }
                }
                selectNextUnit((byte) activeSlot, (byte) choice,
                        menuCursor);
                break;
            }
        }
        keyCode = INPUT_KEY_INIT;
    }

	 /**
	  * Scratch value: a text length in loadLevel, a gem index in advanceSkill, and a revive marker
	  * in resolveAttack.
	  */
	 public int hp;
	 public Image frameImage;
	 /**
	  * Scratch coordinates for battle effects and for the tile loops.
	  */
	 public short tileCol,tileRow;
	 /**
	  * Frame within the current unit's action. resolveAttack resets it to 0 when the action is
	  * applied.
	  */
	 public byte actionFrame;
	 /**
	  * Damage or healing for the current action. It is computed on the first frame and applied on
	  * the last.
	  */
	 public short bonus;
	 /**
	  * Hero slot an enemy is attacking. -1 means none.
	  */
	 public byte lastTarget = -1;
	 /**
	  * Set to 1 when a target falls, so the following frames play drawCombatant before the next
	  * unit.
	  */
	 public byte attackIndex = 0;
	 /**
	  * Frame counter for fire effects in drawEffect. stepBattle resets it to 0 when a skill
	  * resolves.
	  */
	 public byte camp;
	 
	 public void stepBattle(Graphics g)
	 {
		 // Once every unit has acted, mode 0 runs again, and since drawLayer is already past 8 it
		 // goes straight to command selection. A won or lost battle goes to settlement instead.
		 if(fallState >= jumpState)//本轮所有单位行动完毕
		 {
				 keyCode = INPUT_KEY_INIT;
				 fallState = 0;
				 mode = 0;
				 activeSlot = 0;
		    	 battleState = checkBattleResult();
		    	 if(battleState == 1 || battleState == 2)
		    	 {
		    		 mode = 6;
		    	 }
		    	 else
		    	 if(memberStats[0][20] == 33)//随身道具回复HP
		    	 {
		    		 // Body item 33 on slot 0 restores HP at the end of each round: amount ×
		    		 // level, the level being at itemCounts row 51.
		    		 memberStats[0][2] += itemCounts[33][1]*itemCounts[51][1];
		    		 if(memberStats[0][2]>memberStats[0][4])
		    			 memberStats[0][2] = memberStats[0][4];
		    	 }
			 return;
		 }
		 // Entries under 3 are hero slots. Enemy entries are 10 to 12.
		 choice = turnOrder[fallState];
		 if (choice < 3)
		 {
			 // For an attack or skill this is the enemy slot. For an item the recorded target is a
			 // hero slot, so this comes out negative and the retarget below is skipped.
			 colIndex = actionPlan[choice][0] -10;//攻击目标
			 // A fallen hero, or one revived this round (status 2), loses the turn. Status 2 goes
			 // back to 1 for the next round.
			 if (memberStats[choice][2] <= 0 || memberStats[choice][0] == 2)
			 {
				 memberStats[choice][0] = 1;
				 fallState++;//单位无法行动，则继续
				 return;
			 }
			 // If the chosen enemy has died, the first living enemy is targeted. If none is left,
			 // the action is skipped.
			 if (attackIndex == 0 && colIndex >= 0)
			 {
				 if (enemyStats[colIndex][1] <= 0) //原攻击目标死亡，则找新目标
				 {
					 index = 0;
					 colIndex = -1;
					 for(;index < 3;index++)
					 {
						 if (enemyStats[index][1] > 0)
						 {
							 colIndex = index;
							 actionPlan[choice][0] = (byte)(colIndex + 10);
							 break;
						 }
					 }
					 if (colIndex == -1)//如果找不到合适单位，则结束
					 {
						 actionFrame = 0;
						 fallState++;
						 return;
					 }
				 }
			 }
		 }
		 else
		 {
			 colIndex = -1;
			 // A dead enemy skips its turn, unless it is in the middle of its own fall animation.
			 if(attackIndex == 0 && enemyStats[choice-10][1] <= 0)
			 {
				 fallState++;//死亡单位不行动,直接进入下一单位
				 return;
			 }
		 }
		 // Bystanders are drawn first. The acting unit and its target are drawn by the action code
		 // below, at their moving positions.
		 drawBackground(g);//画出地形
		 for (index = 0;index < 3;index++)
		 {
			 if(memberStats[index][0] > 0)
				 if(choice != index && lastTarget != index)//非行动单位
					 drawUnit(g,battlePositions[index][0],battlePositions[index][1],index,0,0,0);
		 }
		 for (index = 0;index < 3;index++)
		 {
			 if(enemyStats[index][1] > 0)//非死亡
				 if(index != colIndex && choice-10 != index)//非攻击目标
					 drawUnit(g,battlePositions[index + 3][0],battlePositions[index + 3][1],enemyStats[index][0],0,0,0);
		 }
		 // While a fall animation runs, only that animation plays this frame.
		 if (attackIndex == 1)
		 {
			 drawCombatant(choice,(colIndex==-1?lastTarget:colIndex),g);
			 return;
		 }	 
		 if (choice < 3)
		 {
			 actionFrame++;
			 // A plain attack plays over four frames. The acting hero lunges next to the target,
			 // the number rises, and the damage applies on frame 4.
			 if (actionPlan[choice][1] == -1)//普通攻击
			 {
				 switch (actionFrame)
				 {
				 case 1:
					 // Damage is attack minus the enemy's defense, at least 1. Slot 0's attack 8
					 // against card 4's defense 2 gives 6.
					 bonus = (short)(memberStats[choice][6] - enemyStats[colIndex][3]);
					 if(bonus <= 0)//最小伤害为1
						 bonus = 1;
					 activeSlot = (short)choice;
					 drawUnit(g,battlePositions[colIndex + 3][0],battlePositions[colIndex + 3][1],enemyStats[colIndex][0],0,0,0);//画防御方
					 // The attacker is drawn 20 px right of the target in pose 1.
					 drawUnit(g,battlePositions[colIndex + 3][0]+20, battlePositions[colIndex + 3][1], choice,1,0,0);//画进攻方
					 break;
				 case 2:
					 drawUnit(g,battlePositions[colIndex + 3][0]-7,battlePositions[colIndex + 3][1],enemyStats[colIndex][0],0,0,0);//画防御方
					 drawUnit(g,battlePositions[colIndex + 3][0]+20, battlePositions[colIndex + 3][1], choice,1,0,0);//画进攻方
					 g.setColor(0xFF0000);
				     g.drawString(String.valueOf(bonus),battlePositions[colIndex + 3][0]+8,battlePositions[colIndex + 3][1]-28, 20);//扣血提示
					 break;
				 case 3:
					 drawUnit(g,battlePositions[colIndex + 3][0],battlePositions[colIndex + 3][1],enemyStats[colIndex][0],0,0,0);//画防御方
					 drawUnit(g,battlePositions[choice][0], battlePositions[choice][1], choice,0,0,0);//复位进攻方
					 g.setColor(0xFF0000);
				     g.drawString(String.valueOf(bonus)+"",battlePositions[colIndex + 3][0]+8,battlePositions[colIndex + 3][1]-32, 20);//扣血提示
					 break;
				 case 4:
					 drawUnit(g,battlePositions[colIndex + 3][0], battlePositions[colIndex + 3][1],  enemyStats[colIndex][0],0,0,0);//画防御方
					 drawUnit(g,battlePositions[choice][0], battlePositions[choice][1], choice,0,0,0);//复位进攻方
					 g.setColor(0xFF0000);
				     g.drawString(String.valueOf(bonus)+"",battlePositions[colIndex + 3][0]+8,battlePositions[colIndex + 3][1]-36, 20);//扣血提示
				     // Damage is applied on the last frame. resolveAttack also decides whether the
				     // hero acts again.
				     resolveAttack(choice,colIndex,-1);
				     break;
				 }
			 }
			 
			// An item plays over seven frames of rising rings on the acting hero. The effect
			// applies from frame 7.
			if(actionPlan[choice][1]>=0 && actionPlan[choice][1]<=19)//使用道具
			 {
				 int spell;
				 drawUnit(g,battlePositions[choice][0], battlePositions[choice][1],choice,0,0,0);
				 // Sparkle on every even frame.
				 if(actionFrame%2==0)
				 {
					 g.setColor(0xFFFFFF);
					 g.fillArc(battlePositions[choice][0]-8, battlePositions[choice][1]-20, 8, 8, 0, 360);
				 }
				 switch (actionFrame)
				 {
				 case 1: //准备绘图
					 spell = actionPlan[choice][1];
					 // bonus is the amount the item restores, shown as the rising number.
					 bonus = itemCounts[spell][1];
					 // resolveAttack applies the item to activeSlot, which is set here to the
					 // acting hero.
					 activeSlot = (short)choice;
					 drawEffect(g,1,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 break;
				 case 2: 
					 drawEffect(g,1,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 drawEffect(g,2,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 break;
				 case 3: 
					 drawEffect(g,1,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 drawEffect(g,2,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 drawEffect(g,3,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 break;
				 case 4: 
					 drawEffect(g,2,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 drawEffect(g,3,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 drawEffect(g,4,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 break;
				 case 5:
				     drawEffect(g,3,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
				     drawEffect(g,4,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
				     drawEffect(g,5,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 break;
				 case 6:
					 drawEffect(g,4,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 drawEffect(g,5,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 break;
				 case 7:
					 drawEffect(g,5,battlePositions[choice][0]-7+4, battlePositions[choice][1]+8,0);
					 break;
				 }
				 // The number appears from frame 5 and rises 2 px per frame.
				 if(actionFrame > 4)
				 {
					 g.setColor(0xFF00FF);
					 g.drawString(bonus+"",battlePositions[choice][0]+8,battlePositions[choice][1]-34 - ((actionFrame-4) << 1), 20);
					 // Applied on frame 7, the last frame the switch draws.
					 if(actionFrame >= 7)
						 resolveAttack(choice,activeSlot,actionPlan[choice][1]);
				 }
			 }
			 if(actionPlan[choice][1]>=23)//技能攻击
			 {
				 if(actionFrame==1)//法术伤害: 技能威力×属性/20 - 对方防御/2, 最小为4
				 {
					// Slot 0 casting skill 23 (power 25, column 9 at 4) against card 4 gives 25 ×
					// 4 / 20 = 5, minus 2 >> 1 = 1, which is 4.
					bonus = (short)(memberStats[choice][actionPlan[choice][1]+6]*memberStats[choice][9]/20);
					bonus -= (short)(enemyStats[colIndex][3] >> 1);
					if(bonus < 4)bonus = 4;
				 }
				 drawUnit(g,battlePositions[choice][0], battlePositions[choice][1], choice,0,0,0);
				 if ((choice==0||choice==1||choice==2)&&actionFrame%2==1)
				 {
					 g.setColor(0xFFFFFF);
					 g.fillArc(battlePositions[choice][0]-8, battlePositions[choice][1]-20, 8, 8, 0, 360);
				 }
				 // index becomes the last frame of the animation: 5 for slot 0, and 5, 8 or 11 for
				 // slots 1 and 2 with skills 23, 24 and 25.
				 switch (choice)//最大动画帧设置
				 {
				 case 0: 
					 index = 5;
					 break;
				 case 1:
					 if (actionPlan[choice][1]-23+1==1) 
						 index = 5;
						 else if (actionPlan[choice][1]-23+1==2) 
							 index = 8;
							 else if (actionPlan[choice][1]-23+1==3) 
								 index = 11;
					 break;
				 case 2: 
					 if (actionPlan[choice][1]-23+1==1) 
						 index = 5;
						 else if (actionPlan[choice][1]-23+1==2) 
							 index = 8;
							 else if (actionPlan[choice][1]-23+1==3) 
								 index = 11;
					 break;
				 }
				 // The target is drawn 7 px left every fourth frame, a shake, while the animation
				 // runs.
				 if (actionFrame<=index && actionFrame%4==0)
				 {
					 drawUnit(g,battlePositions[colIndex + 3][0]-7,battlePositions[colIndex + 3][1],enemyStats[colIndex][0],0,0,0);//画防御方
				 }
				 else
				 {
					 drawUnit(g,battlePositions[colIndex + 3][0],battlePositions[colIndex + 3][1],enemyStats[colIndex][0],0,0,0);//画防御方
				 }
				 if (actionFrame>=index)
				 {
					 g.setColor(0xFF0000);
				     g.drawString(String.valueOf(bonus)+"",battlePositions[colIndex + 3][0]+10,battlePositions[colIndex + 3][1]-32 - ((actionFrame-(index-1)) << 1), 20);
				 }
				 // Each slot has its own effect. Slot 0 throws fire from the hero to the target,
				 // or drops it from above with skill 25. Slot 1 draws fists and slot 2 slashes
				 // over the target.
				 if (actionFrame<=index)
				 {
					 if (choice == 0) 
					 {
						if (actionPlan[choice][1]==25)
						{
							tileCol = battlePositions[colIndex + 3][0];
							tileRow = (short)(battlePositions[colIndex + 3][1]-actionFrame*18);
							drawEffect(g,3,tileCol,tileRow,1);
						}
						else
						{
							// The step per frame is the distance / index, forced nonzero. From
							// (124,197) to enemy slot 0 at (15,190) in 5 frames the step is 21 px
							// by 1 px.
							tileCol = (short)((battlePositions[choice][0]-battlePositions[colIndex + 3][0])/index);
							tileRow = (short)((battlePositions[choice][1]-battlePositions[colIndex + 3][1])/index);
							tileCol = (tileCol == 0)?(short)(tileCol+1):tileCol;//修正误差
							tileRow = (tileRow == 0)?(short)(tileRow+1):tileRow;
							drawEffect(g,actionPlan[choice][1]-23+1,battlePositions[choice][0]-actionFrame*tileCol,battlePositions[choice][1]-actionFrame*tileRow+4,1);
						}
					 }
					 if (choice == 1) 
						drawEffect(g,actionPlan[choice][1]-23+1,battlePositions[colIndex + 3][0],battlePositions[colIndex + 3][1],3);
					 if (choice == 2)
						drawEffect(g,actionPlan[choice][1]-23+1,battlePositions[colIndex + 3][0],battlePositions[colIndex + 3][1],4);
				 }	 
				 // Applied two frames after the animation ends.
				 if(actionFrame>=index+2) 
				 {
					 camp = 0;
					 resolveAttack(choice,colIndex,actionPlan[choice][1]);
				 }
			 }
		 }
		 else
		 {
			 // Enemy turn: four frames of a lunge at a random living hero.
			 choice -= 10;
			 actionFrame++;
			 switch (actionFrame)
			 {
			 case 1: 
				 // Counts the present, living heroes. If there are none, the enemy's turn is
				 // skipped.
				 index = 0;colOffset = 0;
				 while (index < 3)
				 {
					if(memberStats[index][0] > 0)
						if(memberStats[index][2] > 0)//生存
							 colOffset++;
					index++;
				 }
				 if (colOffset == 0)//如果无可攻击目标，则进入下一单位
				 {
					 lastTarget = -1;
					 actionFrame = 0;
					 fallState++;
					 return;
				 }
				 // Walks to the roll-th living hero. With slots 0 and 2 alive and slot 1 absent, a
				 // roll of 1 lands on slot 2.
				 index = 0;
				 colOffset = Math.abs(random.nextInt()) % colOffset;//随机选择目标
				 lastTarget = -1;
				 while(lastTarget < colOffset)
				 {
					 if(memberStats[index][0] > 0)
						 if(memberStats[index][2] > 0)//生存
							 lastTarget++;
					 index++;
				 }
				 

				 lastTarget = (byte)(index - 1);
				 // Damage is enemy attack minus hero defense, raised to the card's minimum damage
				 // (column 9) when lower.
				 bonus = (short)(enemyStats[choice][2] - memberStats[lastTarget][7]);
				 if(bonus <= cardTable[enemyStats[choice][0]][9])//最小伤害
					 bonus = cardTable[enemyStats[choice][0]][9];
				 activeSlot = (short)lastTarget;
				 drawUnit(g,battlePositions[lastTarget][0], battlePositions[lastTarget][1], lastTarget,0,0,0);//画防御方
				 // The enemy is drawn 30 px left of the hero it attacks.
				 drawUnit(g,battlePositions[lastTarget][0]-30, battlePositions[lastTarget][1], enemyStats[choice][0],1,0,0);//画进攻方
				 break;
			 case 2: 
				 drawUnit(g,battlePositions[lastTarget][0]+7, battlePositions[lastTarget][1], lastTarget,0,0,0);//画防御方
				 drawUnit(g,battlePositions[lastTarget][0]-30, battlePositions[lastTarget][1], enemyStats[choice][0],1,0,0);//画进攻方
				 g.setColor(0xFF0000);
			     g.drawString(String.valueOf(bonus),battlePositions[lastTarget][0]+9,battlePositions[lastTarget][1]-30, 20);//扣血提示
				 break;
			 case 3: 
				 drawUnit(g,battlePositions[lastTarget][0], battlePositions[lastTarget][1], lastTarget,0,0,0);//复位防御方
				 drawUnit(g,battlePositions[choice+3][0], battlePositions[choice+3][1], enemyStats[choice][0],0,0,0);//复位进攻方
				 g.setColor(0xFF0000);
			     g.drawString(String.valueOf(bonus),battlePositions[lastTarget][0]+9,battlePositions[lastTarget][1]-34, 20);//扣血提示
				 break;
			 case 4: 
				 drawUnit(g,battlePositions[lastTarget][0], battlePositions[lastTarget][1], lastTarget,0,0,0);//复位防御方
				 drawUnit(g,battlePositions[choice+3][0], battlePositions[choice+3][1], enemyStats[choice][0],0,0,0);//复位进攻方
				 g.setColor(0xFF0000);
				 g.drawString(String.valueOf(bonus),battlePositions[lastTarget][0]+9,battlePositions[lastTarget][1]-38, 20);//扣血提示
			     // -2 tells resolveAttack the attacker is an enemy.
			     resolveAttack(choice, lastTarget,-2); 
			     break;
			 } 
		 }
	}
	 
	 /**
	  * Applies bonus for the current action and decides what happens next. It then either starts a
	  * fall animation, lets the unit act again, or advances fallState. It always clears
	  * actionFrame.
	  */
	 public void resolveAttack(int attacker,int target,int spell)//attacker:攻击主体 target:攻击目标 spell:招式(-2为enemyStats单位攻击)
	 {
		 if(spell >= -1)//memberStats单位行动
		 {
			 // A plain attack only lowers HP here. The checks below handle death and acting again.
			 if(spell==-1)//普通攻击
				 enemyStats[target][1] = (short)(enemyStats[target][1] - bonus);
			 if (spell>=23)
			 {
				  // Skills by slot: slot 0 deals damage, slot 1 lowers a stat instead of HP, and
				  // slot 2 deals damage, with skills 24 and 25 also restoring HP.
				  switch (attacker)
				  {
				  case 0:
					  enemyStats[target][1] -= bonus;
					  break;
				  case 1: 
					  switch (spell)
					  {
					  case 23: 
						  // Lowering turn order re-sorts the units still to act this round.
						  enemyStats[target][4] = (short)(enemyStats[target][4] - bonus);
						  if (enemyStats[target][4]<0){enemyStats[target][4] = 0;}
						  sortTurnOrder(fallState+1);
						  break;
					  case 24: 
						  enemyStats[target][3] = (short)(enemyStats[target][3] - bonus);
						  if (enemyStats[target][3]<0) enemyStats[target][3] = 0;
						  break;
					  case 25:
						  enemyStats[target][2] = (short)(enemyStats[target][2] - bonus);
						  if (enemyStats[target][2]<0) enemyStats[target][2] = 0;
						  break;
					  }
					  break;
				  case 2: 
					  // Restores a quarter of the damage, capped by the HP the enemy had left.
					  // Bonus 20 heals 5, but an enemy with 8 HP left heals only 2.
					  if (spell > 23)//吸取伤害的1/4回复HP
					  {
						  if((enemyStats[target][1]-bonus)>=0)
							  memberStats[attacker][2] += (bonus >> 2);
						  else
							  memberStats[attacker][2] += (enemyStats[target][1] >> 2);
						  if(memberStats[attacker][2]>memberStats[attacker][4])memberStats[attacker][2]=memberStats[attacker][4];
					  }
					  enemyStats[target][1] -= bonus;
					  break;
				  }
				  // MP cost is read from column spell + 3.
				  memberStats[attacker][3] -= memberStats[attacker][spell+3];//消耗MP
			  }
			 //使用道具
			 if(spell>=0 && spell<=19)
			 {
				 
				 // An item that brings a hero back from exactly 0 HP sets status 2, so stepBattle
				 // skips them for the rest of this round.
				 hp = 0;
				if(memberStats[target][2] == 0)
					 hp = 1;
				 useItem((byte)spell,(byte)target);
				  
				 if(memberStats[target][2]>0 && hp==1 ) memberStats[target][0] = 2;
			 }
			 
			 // Only attacks and skills can kill. A kill starts the fall animation, which advances
			 // fallState when it ends.
			 if(enemyStats[target][1]<=0 &&(spell<0 || spell>19))
			 {
				 enemyStats[target][1] = 0;
				 attackIndex = 1;
			 }
			 else
			 {
				 if(spell == -1)//普通攻击
				 {
					index = 0;
					// Boots in the foot slot (column 22) can grant another action: item 27 gives
					// 250 per mille, item 34 gives its amount × level. The total is capped at 800.
					if(memberStats[attacker][22] == 27)//防具决定几率
						index = 250;
					if(memberStats[attacker][22] == 34)
						index += itemCounts[52][1]*itemCounts[34][1];
					if(index > 800)
						index = 800;
					 // On success fallState stays, so the same hero acts again next frame with the
					 // same plan.
					 if(chance(index))
					 {
						 battleState2 = 0;
					 }
					 else
						 fallState++;
				 }
				 else
					 fallState++;
			 }
		 }
		 else
		 {
			 // An enemy hit lowers the hero's HP, floored at 0, which starts the fall animation.
			 memberStats[target][2] -= bonus;//扣血
			 if(memberStats[target][2]<=0)
			 {
				 memberStats[target][2] = 0;
				 attackIndex = 1;
			 }
			 else
			 {
				 // The enemy acts again with its card's per-mille chance (column 10), again by
				 // leaving fallState unchanged.
				 if(chance(cardTable[enemyStats[attacker][0]][10]))
				 {
					 battleState2 = 0;
				 }
				 else
					 fallState++;
				 lastTarget = -1;
			 }
		 }
		 // Resets so the next action starts from frame 1.
		 actionFrame  = 0;
	 }

	 /**
	  * 宝石升级函数
	  * @param	colID	单位索引
	  * @param	type	宝石所在属性栏
	  * @param	value	经验
	  * @return	升级消息，未升级时为空串
	  */	 	
	public String advanceSkill(int colID,int type,int value)
	 {
		 // The gem index is the equipped id minus 28, and its experience and level sit at
		 // itemCounts row 46 + gem. Every 20 experience raises the level by one and drops the
		 // remainder. With 3 per battle, the seventh win reaches 21.
		 hp = memberStats[colID][type] - 28;//提取宝石ID
		 itemCounts[hp+46][0] += value;	//累计附加宝石经验
		 if(itemCounts[hp+46][0]>=20)//如果经验达到20，宝石升级
			{
				 itemCounts[hp+46][1] ++;
				 itemCounts[hp+46][0]=0;
				 statIndex = -1;
				 switch (hp+28)	{
				 	case 28:
				 	case 29:
				 	case 30:
				 	case 31:
				 		 statIndex = 6+hp;
				 		 break;
				 	case 32:
				 		 statIndex = 4;
				 		 break;
				 }
				 // A level-up adds the item's base amount to its stat once more: items 28 to 31 to
				 // columns 6 to 9 and item 32 to max HP. Other ids only gain the level.
				 if(statIndex >= 0)//如果有对应属性，则属性增加对应等级值
					 memberStats[colID][statIndex] += itemCounts[hp+28][1];
				 return itemNames[hp+28][0] + "\u5347\u7ea7\uff01";
				 }
		 else
				return "";	 
		}
	 
	 /**
	  * Three-frame fall effect over a defeated unit. On the last frame it clears attackIndex and
	  * moves on to the next unit.
	  */
	 public void drawCombatant(int choice,int target,Graphics g)//画战斗动画帧
	 {
		 
		 if(choice < 3)
		 {
			 drawUnit(g,battlePositions[choice][0],battlePositions[choice][1],this.choice,0,0,0);
			 // Party slots follow the three own-side entries in battlePositions.
			 target = target + 3;
			 if(actionFrame==0)
				drawUnit(g,battlePositions[target][0],battlePositions[target][1],enemyStats[target-3][0],0,0,0);
		 }
		 else
		 {
			 int slot = choice - 10 + 3;
			 drawUnit(g,battlePositions[slot][0],battlePositions[slot][1],enemyStats[slot-3][0],0,0,0);
			 if(actionFrame==0)
				drawUnit(g,battlePositions[target][0],battlePositions[target][1],target,0,0,-1);
		 }
		 // The effect rises 0, 20, 40 px over the target. Frame 3 hands control back to
		 // stepBattle.
		 switch(++actionFrame)
		 {
		 	case 1:drawEffect(g,1,battlePositions[target][0]+7,battlePositions[target][1]+10,2);break;
		 	case 2:drawEffect(g,2,battlePositions[target][0]+7,battlePositions[target][1]-20,2);break;
		 	case 3:drawEffect(g,2,battlePositions[target][0]+7,battlePositions[target][1]-40,2);
		 		   attackIndex = 0;actionFrame = 0;fallState++;lastTarget = -1;
		 		   break;
		 }
	 }

	/**
	 * Slot found by checkBattleResult's scans. -1 means none.
	 */
	public int foundSlot;
	public Image winImg;
	/**
	 * Mode values for the title after a defeat (0) and for the result screen (7).
	 */
	private static final byte MODE_CLEAR = 0;
	private static final byte MODE_BATTLE_END = 7;
	public byte colCount = 0;
	public byte rowCount = 0;
	public byte[][] tileOverlays;
	public int tileRem;
	public int tileQuot;
	/**
	 * Anchor of each flame piece, kept from frame to frame so earlier pieces stay where they
	 * appeared.
	 */
	public int[][] flamePos = {{0,0},{0,0},{0,0},{0,0}};
	/**
	 * Scratch counter: sprite groups in drawSprite, and the three enemy slots in settleBattle,
	 * whose final 3 becomes gem experience.
	 */
	public int counter2;
	/**
	 * Draws one frame of a battle effect. effectType 0 is item rings, 1 fire, 2 the strike of a
	 * fall animation, 3 fists and 4 slashes. variant picks the piece or frame, and some cases fall
	 * through to draw several pieces at once.
	 */
	public void drawEffect(Graphics graphics, int variant, int x, int y, int effectType){
		byte column;
		// Item rings, from a small ring at variant 1 to a wide one at 5, each lower than the last.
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
		// Fire variants 1 and 2 sit a little lower.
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
				// Each call draws the piece for the current camp and then falls through to the
				// earlier pieces at the positions kept in flamePos, so the flame trails behind the
				// moving point. camp 3 draws all four pieces. camp rises by one per call and stays
				// at 3.
				case 1:
					// 火焰按 camp 记录的帧逐帧绘制
					switch (camp){
						case 0:
							break;
						case 3:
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
				case 2:
					// Variant 2 alternates between the two 32-pixel frames of imgFire2.
					switch (camp){
						case 0:
							graphics.setClip(x, y - 4 - 16 - 16 + 4, 32, 16);
							graphics.drawImage(imgFire2, x, y - 4 - 16 - 16 + 4, 20);
							camp = 1;
							break frameSwitch;
						case 1:
							graphics.setClip(x, y - 4 - 16 - 16 + 4, 32, 16);
							graphics.drawImage(imgFire2, x - 32, y - 4 - 16 - 16 + 4, 20);
							camp = 0;
						default:
							break frameSwitch;
					}
				case 3:
					// Variant 3 cycles through the four 30-pixel frames of imgFire3.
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
		// Red strike marks drawn by drawCombatant over a falling unit.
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
			// The frame column comes from actionFrame. Variant n falls through and draws n fists,
			// staggered: the first shows frames 0 to 4, the second 3 to 7 and the third 6 to 10,
			// each 20 px wide.
			column = (byte)(actionFrame - 1);
			switch (variant){
				case 3:
					x = baseX - 10;
					y = baseY + 6;
					graphics.setClip(x, y - 35, 20, 35);
					if (column > 5 && column < 11){
						graphics.drawImage(fistImage, x - (column - 6) * 20, y - 35, 20);
					}
				case 2:
					x = baseX + 3;
					y = baseY + 6;
					graphics.setClip(x, y - 35, 20, 35);
					if (column > 2 && column < 8){
						graphics.drawImage(fistImage, x - (column - 3) * 20, y - 35, 20);
					}
				case 1:
					x = baseX + 18;
					y = baseY + 6;
					graphics.setClip(x, y - 35, 20, 35);
					if (column < 5){
						graphics.drawImage(fistImage, x - column * 20, y - 35, 20);
					}
			}

			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
		if (effectType == 4){
			int baseX = x;
			int baseY = y;
			// Slashes use the same stagger with 32-pixel frames, and each one's last frame repeats
			// its fourth image.
			column = (byte)(actionFrame - 1);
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
	 * Returns 2 if no present hero is alive, 1 if no enemy is alive, and 0 otherwise. Heroes are
	 * checked first, so a battle where both sides fall counts as a defeat.
	 */
	public byte checkBattleResult(){
		byte result = 0;
		index = 0;
		foundSlot = -1;
		while (index < 3) {

			if (memberStats[index][0] > 0 && memberStats[index][2] > 0) {
				foundSlot = index;
				break;
			}
			++index;
		}

		// Enemies are scanned only while some hero still stands.
		if (foundSlot == -1) {
			result = 2;
		} else {
			index = 0;
			foundSlot = -1;

			while (index < 3) {
				if (enemyStats[index][1] > 0) {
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
	/**
	 * True with a probability of chance per mille. chance(250) succeeds about a quarter of the
	 * time, and 0 or less never does.
	 */
	public static boolean chance(int chance){
			// The remainder is taken before abs, so the roll stays between 0 and 999.
			return Math.abs(random.nextInt() % 1000) < chance;
	}
	/**
	 * Victory adds up experience, rolls drops, levels up survivors and gains gem experience, then
	 * shows one combined message. Defeat shows the ending line. Either way it moves to the result
	 * screen.
	 */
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

				// Every slot holding a card counts, dead or alive. Each enemy drops at most one
				// item: the first drop, or else the second.
				while (index < 3) {
					if (enemyStats[index][0] > 0) {
						choice += cardTable[enemyStats[index][0]][4];

						if (chance(cardTable[enemyStats[index][0]][6])) {
							++itemCounts[cardTable[enemyStats[index][0]][5]][0];
							drops[index] = cardTable[enemyStats[index][0]][5];
							dropped[index] = true;
						} else if (chance(cardTable[enemyStats[index][0]][8])) {
							++itemCounts[cardTable[enemyStats[index][0]][7]][0];
							drops[index] = cardTable[enemyStats[index][0]][7];
							dropped[index] = true;
						}
					}

					++index;
					++counter2;
				}

				// Groups the drops into up to three distinct ids with counts for the message.
				// Drops 0, 0, 11 become ids [0, 11] and counts [2, 1].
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
										dropTypes[2] = drops[member];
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

				// Every present, living member gets the full total, not a share. Status goes back
				// to 1, and each member gains at most one level per battle.
				while (index < 3) {
					if (memberStats[index][0] > 0 && memberStats[index][2] > 0) {
						memberStats[index][0] = 1;
						characterLevels[index] += choice;

						// Level L needs expTable[L - 1]. Two wins against card 4 (9 each) give 18
						// ≥ 16, so level 2.
						if (memberStats[index][1] < 50 && characterLevels[index] >= expTable[memberStats[index][1] - 1]) {
							++memberStats[index][1];
							statIndex = 4;

							// Growth columns 10 to 15 are added to 4 to 9, then HP and MP are
							// refilled to their new maximums. Slot 0's max HP goes from 30 to 33
							// and HP becomes 33.
							while (statIndex < 10) {
								memberStats[index][statIndex] += memberStats[index][statIndex + 6];
								++statIndex;
							}

							statIndex = 2;

							while (statIndex < 4) {
								memberStats[index][statIndex] = memberStats[index][statIndex + 2];
								++statIndex;
							}

							message = message + characterNames[index] + "等级上升至" + memberStats[index][1] + "级！";
							// Levels 5, 14 and 23 set the flag at 23 + level / 9 and name skill
							// (level / 9) << 1: level 14 gives 1 << 1 = 2.
							if (memberStats[index][1] % 9 == 5 && memberStats[index][1] < 24) {
								memberStats[index][23 + memberStats[index][1] / 9] = 1;
								message = message + characterNames[index] + "学会" + skillTexts[index][memberStats[index][1] / 9 << 1] + "！";
							}
						}
					}

					++index;
				}

				// Only slot 0's equipment columns earn gem experience, and only items with id 28
				// or above.
				index = 20;

				while (index < 23) {
					if (memberStats[0][index] >= 28) {
						message = message + advanceSkill(0, index, counter2);
					}

					++index;
				}
				break;
			case 2:
				message = message + "一切都结束了。";
				break;
		}

		// The result screen waits for the message to be dismissed.
		mode = MODE_BATTLE_END;
		appendMessage(message, -1);
	}

	/**
	 * Result screen. It draws the field under the message, then leaves the battle once the message
	 * has closed.
	 */
	public void paintBattle(Graphics graphics){
		drawBackground(graphics);
		drawHpBars(graphics);
		index = 0;

		while(index < 3) {
			if (memberStats[index][0] > 0) {
				// Party units use battlePositions 0-2 and enemies use 3-5.
				drawUnit(graphics, battlePositions[index][0], battlePositions[index][1], index, 0, 0, index == activeSlot ? 1 : 0);
			}

			++index;
		}

		index = 0;

		while(index < 3) {
			if (enemyStats[index][1] > 0) {
				drawUnit(graphics, battlePositions[index + 3][0], battlePositions[index + 3][1], enemyStats[index][0], 0, 0, 0);
			}

			++index;
		}

		// The battle is left only after the message is dismissed. Victory sets gameState to 2; defeat
		// clears the map and sets gameState to 1.
		if (!hasMessage) {
			switch(battleState) {
				case 1:
					gameState = 2;
					mode =MODE_CLEAR;
					break;
				case 2:
					clearMap();
					gameState = 1;
					mode = MODE_CLEAR;
					endFlag = false;
			}
		}
	}

	/**
	 * Records the given hero's plan, if slot is 0 or more, and selects the next present, living
	 * hero. Past the last hero the action phase starts (mode 5) with every playback counter reset.
	 */
	public void selectNextUnit(byte slot, byte item, byte action){
		// A slot of -1 records nothing, which is how a round starts.
		if (slot >= 0) {
			mode = 1;
			actionPlan[slot][0] = action;
			actionPlan[slot][1] = item;
		} else {
			slot = -1;
		}

		byte next;
		// Skips absent and fallen heroes.
		for(next = (byte)(slot + 1); next < 3 && (memberStats[next][0] <= 0 || memberStats[next][2] <= 0); ++next) {
		}

		activeSlot = next;
		if (activeSlot >= 3) {
			activeSlot = 0;
			mode = 5;
			fallState =  0;
			actionFrame = 0;
			lastTarget= -1;
			attackIndex = 0;
		}

		// An item is taken from the inventory when it is chosen, before the action plays. The
		// reset command gives it back.
		if (item >= 0 && item < 20) {
			--itemCounts[item][0];
		}

	}
	/**
	 * HP and MP bars above the active hero, 30 px wide and scaled to the maximum. At 15/30 HP the
	 * bar is 15 px.
	 */
	public void drawHpBars(Graphics graphics){
		graphics.setClip(0, 0, screenWidth, screenHeight);
		short hp = memberStats[activeSlot][2];
		graphics.drawRoundRect(battlePositions[activeSlot][0], battlePositions[activeSlot][1] - 35 - 7, 30, 6, 8, 3);
		graphics.setColor(10027059);
		graphics.fillRoundRect(battlePositions[activeSlot][0], battlePositions[activeSlot][1] - 35 - 7, hp * 30 / memberStats[activeSlot][4], 6, 8, 3);
		short mp = memberStats[activeSlot][3];
		graphics.drawRoundRect(battlePositions[activeSlot][0], battlePositions[activeSlot][1] - 35, 30, 6, 8, 3);
		graphics.setColor(153);
		graphics.fillRoundRect(battlePositions[activeSlot][0], battlePositions[activeSlot][1] - 35, mp * 30 / memberStats[activeSlot][5], 6, 8, 3);
	}
	/**
	 * Draws the loadTiles grid from the top-left corner as the battle background, with overlays
	 * where an id is 0 or more.
	 */
	public void drawTiles(Graphics graphics){
		this.drawX = 0;
		this.drawY = 0;
		// rowCount is the row count and colCount the column count; tileData and tileOverlays are
		// indexed [column][row].
		for (tileRow = 0; tileRow < rowCount; ++tileRow) {
			for (tileCol = 0; tileCol < colCount; ++tileCol) {
				graphics.setClip(drawX, drawY, 16, 16);
				// Same id-to-atlas arithmetic as drawMap.
				tileQuot = tileData[tileCol][tileRow] / tilesPerRow;
				tileRem = tileData[tileCol][tileRow] - tileQuot * tilesPerRow;
				graphics.drawImage(tileImage, this.drawX - (tileRem << 4), this.drawY - (tileQuot << 4), 20);

				if (this.tileOverlays[tileCol][tileRow] >= 0) {
					//绘制叠加层
					tileQuot = this.tileOverlays[tileCol][tileRow] / tilesPerRow;
					tileRem = this.tileOverlays[tileCol][tileRow] - tileQuot * tilesPerRow;
					graphics.drawImage(this.overlayImage, this.drawX - (tileRem << 4), this.drawY - (tileQuot << 4), 20);
				}
				this.drawX += 16;
			}
			this.drawX = 0;
			this.drawY += 16;
		}
	}
	/**
	 * Draws one battle unit at an anchor. unit is a hero slot (0 to 2) or an enemy card id. pose 1
	 * is an attacking lunge, frame is passed to drawIndicator, and highlight picks the halo style.
	 * A highlight of -1 forces the normal sprite for a fallen hero.
	 */
	public void drawUnit(Graphics graphics, int x, int y, int unit, int pose, int frame, int highlight){
		int spriteX = 0;
		int spriteY = 0;
		byte frameWidth;
		byte frameHeight;
		// Heroes take their size from directionTable by pose, enemies from effectSizes by card id.
		if (unit < 3) {
			frameWidth = directionTable[pose][0];
			frameHeight = directionTable[pose][1];
			if (unit == 2 && pose == 2) {
				frameWidth = directionTable[1][0];
				frameHeight = directionTable[1][1];
			}
		} else {
			frameWidth = effectSizes[unit][0];
			frameHeight = effectSizes[unit][1];
		}

		// Card 3's ground ellipse sits 7 px lower.
		if (unit == 3) {
			drawIndicator(graphics, x, y + 7, unit, frame, highlight, frameWidth);
		} else {
			drawIndicator(graphics, x, y, unit, frame, highlight, frameWidth);
		}

		if (unit < 3) {
			// A downed party member draws actionOffsets[9] unless highlight is -1. Other offsets
			// are indexed pose * 3 + unit. actionClipOffsets rows 3-8 are empty, so only pose 0 has a
			// bobbing part.
			if (memberStats[unit][2] <= 0 && highlight != -1) {
				drawSprite(graphics, this.battleHeroImage, this.actionOffsets[9], null, x, y);
			} else {
				drawSprite(graphics, this.battleHeroImage, this.actionOffsets[pose * 3 + unit], this.actionClipOffsets[pose * 3 + unit], x, y);
			}
		} else {
			drawSprite(graphics, this.enemyPhoto, this.spriteOffsetsA[unit], this.spriteOffsetsB[unit], x, y);
			// An enemy in pose 1 also shows the blood mark.
			if (pose > 0) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// Anchor 36 is BOTTOM|LEFT, so the mark's lower-left corner sits at the middle of
				// the unit's width, 2 px below y.
				graphics.drawImage(this.imgBlood, x + (frameWidth >> 1), y + 2, 36);
			}
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}
	/**
	 * Draws each six-int group as a clipped piece of the image, then each bobbing group shifted
	 * down by animFrame / 3. A null array is skipped.
	 */
	public void drawSprite(Graphics graphics, Image image, int[] offsets, int[] bobOffsets, int x, int y){
		if (offsets != null) {
			// Only complete groups of six are drawn, so an empty row draws nothing.
			for(counter2 = 0; counter2 + 6 <= offsets.length; counter2 += 6) {
				graphics.setClip(x + offsets[counter2 + 2], y + offsets[counter2 + 3], offsets[counter2 + 4], offsets[counter2 + 5]);
				graphics.drawImage(image, x + offsets[counter2], y + offsets[counter2 + 1], 20);
			}
		}

		if (bobOffsets != null) {
			for(counter2 = 0; counter2 + 6 <= bobOffsets.length; counter2 += 6) {
				// The bob moves the clip and the image together, so the same piece is shown one
				// pixel lower.
				graphics.setClip(x + bobOffsets[counter2 + 2], y + bobOffsets[counter2 + 3] + this.animFrame / 3, bobOffsets[counter2 + 4], bobOffsets[counter2 + 5]);
				graphics.drawImage(image, x + bobOffsets[counter2], y + bobOffsets[counter2 + 1] + this.animFrame / 3, 20);
			}
		}

	}

	/**
	 * Number of objects in levelObjects.
	 */
	public byte objectCount = 0;
	/**
	 * Draw cursor for the hero layer's overlay pass.
	 */
	public short dirX = 0, dirY = 0;
	public int tileColIdx, tileRowIdx;

	// Transient drawing/loop state
	public int clipX, clipY;
	/**
	 * 0 means the next loadLevel call only frees the map and starts the curtain; 1 means the next
	 * call actually loads. loadLevel sets it back to 0 when it finishes.
	 */
	public short loadPending = 0;

	// Working buffer for one decoded map cell (not serialized)
	public byte[] tileBuf = new byte[3];
	public int messageScroll;          // scroll offset (in key-state events)
	public int messageSide;            // portrait index (0..11), negative = none

	// ---- Indicator bar (HP/status mini-bar) ----

	public void drawIndicator(Graphics g, int x, int y, int maxVal, int curVal, int type, int width) {
		// Draws a halo by style (1 yellow for the active hero, 2 orange for a targeted enemy, 3
		// blue for a targeted hero), then a black ground ellipse. Style 4 draws nothing, and
		// styles 0 or less draw only the ellipse.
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
		// The halo is 10 px wider and taller than the shadow it surrounds.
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
		// Centred list in a double panel. The highlighted entry is the one at commandState.
		g.setClip(0, 0, screenWidth, screenHeight);
		int len;
		// The last entry is listed only when memberStats[1][0] is 1.
		if (memberStats[1][0] == 1) len = s.length;
		else                      len = s.length - 1;
		// Vertically centred. With 5 entries and a 12-pixel font, y = (320 - 75) / 2 = 122.
		int y = (screenHeight - len * (font.getHeight() + 3)) >> 1;
		drawPanel(g, ((screenWidth - font.stringWidth(s[0])) >> 1) - 14, y - 6,
		          font.stringWidth(s[0]) + 25, len * (font.getHeight() + 3) + 3 + 6,
		          0x336633, true);
		drawPanel(g, ((screenWidth - font.stringWidth(s[0])) >> 1) - 11, y - 3,
		          font.stringWidth(s[0]) + 19, len * (font.getHeight() + 3) + 3,
		          0x336633, true);
		for (index = 0; index < len; index++) {
			g.setColor(255, 255, 231);
			// The panel width comes from the first entry, so the other entries need to be no
			// wider.
			if (index == commandState) g.setColor(0x339900);
			g.drawString(s[index], (screenWidth - font.stringWidth(s[index])) >> 1,
			             y + index * (font.getHeight() + 3), Graphics.TOP | Graphics.LEFT);
		}
	}

	// ---- Object search ----

	public byte findObject(int col, int row, int unitType) {
		// Returns the last active object of the given unitType on the cell. If several match, the
		// one later in the file wins. -1 means none.
		byte result = -1;
		for (index = 0; index < objectCount; index++) {
			if (levelObjects[index] != null && levelObjects[index].unitType == unitType
				&& levelObjects[index].col == col && levelObjects[index].row == row
				&& levelObjects[index].isActive(this)) {
				// The loop keeps going after a match, so a later match replaces an earlier one.
				result = (byte) index;
			}
		}
		return result;
	}

	// ---- Walkability test ----

	public boolean isWalkable(int col, int row) {
		// Cells off the map are never walkable. On the map, only flag 1 blocks.
		if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
			return cellFlags[col][row] != 1;
		}
		return false;
	}

	// ---- Draw the hero and the upper map layer ----

	public void drawHeroLayer(Graphics g) {
		// Screen position of the hero relative to the first drawn column and row, one tile in. The
		// sprite is 32 px tall and rises 17 px above its cell. With cameraX 5 and minCol -1, x is
		// 80.
		clipX = ((cameraX - minCol - 1) << 4);
		clipY = ((cameraY - minRow - 1) << 4) - 17;
		// When the map stays still, the step's pixel offset moves the sprite instead.
		if (getScrollState() == 0) clipX += cursorDir;
		if (getScrollState() == 2) clipY += cursorIndex;

		g.setClip(clipX, clipY, 16, 32);
		// Each direction strip is three 16-pixel frames wide. Facing right (3) starts 96 px into
		// the image.
		frameOffset = (animFrames - 1) * 16 * 3;
		switch (animState) {
			case 1:
				g.drawImage(heroImage, clipX - frameOffset, clipY,
				             Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				// Walking shows frames 0, 1, 0, 2: shifts of 0, 16, 0 and 32 px into the strip.
				switch (stepFrame) {
					case 0:
						g.drawImage(heroImage, clipX - frameOffset - 0, clipY,
						             Graphics.TOP | Graphics.LEFT); break;
					case 1:
						g.drawImage(heroImage, clipX - frameOffset - 2*9 + 2, clipY,
						             Graphics.TOP | Graphics.LEFT); break;
					case 2:
						g.drawImage(heroImage, clipX - frameOffset - 0, clipY,
						             Graphics.TOP | Graphics.LEFT); break;
					case 3:
						g.drawImage(heroImage, clipX - frameOffset - 2*18 + 4, clipY,
						             Graphics.TOP | Graphics.LEFT); break;
				}
				break;
		}

		// originX holds the starting x pixel and originY the starting y pixel of the visible grid.
		dirX = originX;
		dirY = originY;
		for (tileRow = minRow; tileRow < maxRow; tileRow++) {
			for (tileCol = minCol; tileCol < maxCol; tileCol++) {
				if (tileCol >= 0 && tileRow >= 0
					&& tileCol < mapWidth && tileRow < mapHeight) {

					// Second pass: overlays flagged 2 are drawn after the hero, so they cover the
					// sprite.
					if (cellOverlays[tileCol][tileRow] >= 0
						&& cellFlags[tileCol][tileRow] == 2) {
						g.setClip(dirX, dirY, 16, 16);
						tileRowIdx = cellOverlays[tileCol][tileRow] / tilesPerRow;
						tileColIdx = cellOverlays[tileCol][tileRow] - tileRowIdx * tilesPerRow;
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
			dirX = originX;
			dirY += 16;
		}
	}

	// ---- Free per-map state ----

	public void clearMap() {
		// Drops the map arrays, enemy image and objects, so their memory can be reclaimed before
		// the next map is built.
		cellTiles = null;
		cellFlags = null;
		cellOverlays = null;
		dirX = 0;
		dirY = 0;
		enemyPhoto = null;
		levelObjects = null;
		System.gc();
	}

	// ---- Load a map file by level number ----

	public void loadLevel(int level) {
		// 99 is not a map. It starts auto-walk toward fx, fy.
		if (level == 99) {
			dialogOpen = true;
			paused = false;
			return;
		}
		// Any level above 9 returns to the title.
		if (level > 9) {
			clearMap();
			gameState = 1;
			mode   = 0;
			return;
		}

		// First call: free the old map and defer the actual load
		if (loadPending == 0) {
			clearMap();
			currentLevel = level;
			gameState      = 2;
			mode        = 3;
			loadPending = 1;
			return;
		}

		// Load tile atlas on first load
		if (tileImage == null) {
			try { tileImage = Image.createImage("/picmap.png"); System.out.println("errolllllllllllllll"); }
			catch (Exception e) {}
			// Taken from the atlas width, so a wider atlas needs no code change.
			tilesPerRow = tileImage.getWidth() / 16;
		}

		InputStream is   = null;
		DataInputStream ds = null;
		try {
			// Level 3 reads "map03.dat". A name without a leading slash is resolved relative to
			// GameMidlet's class package.
			String fn;
			if (level < 10) fn = "map0" + level + ".dat";
			else            fn = "map"  + level + ".dat";

			is = GameMidlet.instance.getClass().getResourceAsStream(fn);
			ds = new DataInputStream(is);

			// Map dimensions (unsigned bytes)
			mapWidth = ds.readByte();
			// Sizes are unsigned: a stored byte of -56 means 200.
			if (mapWidth < 0) mapWidth = (short)(256 + mapWidth);
			mapHeight = ds.readByte();
			if (mapHeight < 0) mapHeight = (short)(256 + mapHeight);

			// All three arrays are indexed [column][row] and filled one column at a time.
			cellTiles = new byte[mapWidth][mapHeight];
			cellFlags = new byte[mapWidth][mapHeight];
			cellOverlays = new byte[mapWidth][mapHeight];

			// ---- Map cells (-2 marks a run of repeated cells) ----
			short extraReads = 0;
			// Each cell is three bytes (tile, flag, overlay), or the marker -2 and a short n: the
			// last decoded cell is repeated for n cells, counting the marked one. -2 then 5 fills
			// five cells with the previous values.
			for (index = 0; index < mapWidth; index++) {
				for (colIndex = 0; colIndex < mapHeight; colIndex++) {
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
					cellTiles[index][colIndex] = tileBuf[0];
					cellFlags[index][colIndex] = tileBuf[1];
					cellOverlays[index][colIndex] = tileBuf[2];
				}
			}

			// Then one byte for the number of encounter cards, one for the encounter rate in
			// tenths of a percent, and five card ids.
			encounterTableSize = ds.readByte();

			encounterChance = (short)(ds.readByte() * 10);

			// ---- Difficulty flags ----
			enemyCount = 0;
			for (index = 0; index < 5; index++) {
				difficultyFlags[index] = ds.readByte();
				if (difficultyFlags[index] >= 3) enemyCount++;
			}

			// ---- Map objects ----
			objectCount = ds.readByte();
			// Per object: a row byte, id, unitType and column as ints, then lists, each with a
			// count byte first: conditions (2 ints), flag writes (2 ints), texts (length, UTF-8
			// bytes, portrait), items (2 ints) and cell changes (5 ints). Destination and member
			// come after the lists. Each list's array is sized from its count before the entries
			// are added.
			levelObjects     = new BattleUnit[objectCount];
			for (index = 0; index < objectCount; index++) {
				BattleUnit obj = new BattleUnit();
				obj.row = ds.readByte();
				obj.id = ds.readInt();
				obj.unitType = ds.readInt();
				obj.col = ds.readInt();

				// Count bytes are signed, so at most 127 entries fit in one list.
				colOffset = ds.readByte();
				obj.conditions = new short[colOffset][2];
				for (colIndex = 0; colIndex < colOffset; colIndex++)
					obj.addCondition(ds.readInt(), ds.readInt());

				colOffset = ds.readByte();
				obj.flagWrites = new short[colOffset][2];
				for (colIndex = 0; colIndex < colOffset; colIndex++)
					obj.addFlagWrite(ds.readInt(), ds.readInt());

				// text strings
				colOffset = ds.readByte();
				obj.texts = new String[colOffset];
				obj.portraits = new byte[colOffset];
				for (colIndex = 0; colIndex < colOffset; colIndex++) {
					hp = ds.readInt();
					byte[] js = new byte[hp];
					ds.readFully(js, 0, hp);
					// hp holds the text's byte length, and the portrait index follows the text.
					obj.addText(new String(js, "UTF-8"), ds.readInt());
					js = null;
				}

				colOffset = ds.readByte();
				obj.itemIds = new short[colOffset];
				obj.itemAmounts = new short[colOffset];
				for (colIndex = 0; colIndex < colOffset; colIndex++)
					obj.addItem(ds.readInt(), ds.readInt());

				colOffset = ds.readByte();
				obj.cellChanges = new byte[colOffset][5];
				for (colIndex = 0; colIndex < colOffset; colIndex++)
					obj.addCellChange(ds.readInt(), ds.readInt(), ds.readInt(),
					       ds.readInt(), ds.readInt());

				obj.setDestination(ds.readInt(), ds.readInt(), ds.readInt());

				// optional extra values
				colOffset = ds.readByte();
				// Battle cards are present only when this flag byte is 1.
				if (colOffset == 1)
					obj.setBattleCards(ds.readInt(), ds.readInt(), ds.readInt());

				obj.setMember(ds.readInt());
				obj.attach(this);
				levelObjects[index] = obj;
			}

			// Any read error abandons the rest of the file without a message, and objects not yet
			// read stay null.
			ds.close(); ds = null; is = null;
		} catch (Exception e) {}

		// ---- Enemy photo (based on first difficulty flag) ----
		if (enemyCount > 0) {
			// The enemy image follows map flag 0's range. Flag 10 loads "/6.png".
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
			// Level 3 uses tile set 2 and the listed levels use set 1.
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
		stepFrame  = 0;
		keyCode     = INPUT_KEY_INIT;

		// ---- Camera bounds (clamp to map edges) ----
		viewX = cameraX - halfViewCols - 1;
		// The window starts halfViewCols + 1 columns left of the hero: cameraX 5 gives viewX -1.
		viewY = cameraY - halfViewRows - 1;
		index = 0;
		// Clamp the view to one tile beyond the left edge. If the map is also narrower than the
		// view, it is centred instead. With viewCols 13 and mapWidth 10, viewX becomes -1 -
		// (15 - 10) / 2 = -3.
		if (viewX <= -1) { viewX = -1; index = 1; }
		// Near the right edge the window is pulled back. With mapWidth 40 and cameraX 38, viewX 32
		// becomes 40 - 16 = 24.
		if (viewX + viewCols + 2 > mapWidth - 1) {
			if (index == 1) viewX = viewX - ((viewCols + 2) - mapWidth) / 2;
			else            viewX = mapWidth - (viewCols + 1);
		}
		index = 0;
		if (viewY <= -1) { viewY = -1; index = 1; }
		// Rows are clamped the same way, except that the bottom test uses >=.
		if (viewY + viewRows + 2 >= mapHeight - 1) {
			if (index == 1) viewY = viewY - ((viewRows + 2) - mapHeight) / 2;
			else            viewY = mapHeight - (viewRows + 1);
		}

		System.gc();
		// Re-arms the two-call pattern for the next level change.
		loadPending = 0;
	}

	// ---- Load the upper tile layer from the shared map-tiles resource ----

	public void loadTiles(int mapSet) {
		// Finds an entry named "<mapSet>.cb" in the /c1.d archive and decodes its grid with the
		// same run-length encoding as the maps, keeping tiles and overlays.
		InputStream is   = null;
		DataInputStream ds = null;
		tileData = null;
		try {
			String key = mapSet + ".cb";
			is = GameMidlet.instance.getClass().getResourceAsStream("/c1.d");
			ds = new DataInputStream(is);
			// Archive layout: a 4-byte header, a count byte, then entries of name length,
			// ISO-8859-1 name, int size and data. Entries that don't match are skipped by their
			// size.
			ds.skipBytes(4);  // skip header
			byte count = ds.readByte();
			for (int i = 0; i < count; i++) {
				System.gc();
				byte nameLen = ds.readByte();
				byte[] js    = new byte[nameLen];
				ds.readFully(js, 0, nameLen);
				String entryName = new String(js, "ISO8859_1");
				int entrySize = ds.readInt();
				if (entryName.equals(key)) break;
				ds.skipBytes(entrySize);
			}

			// parse tile layer
			colCount = ds.readByte();
			// The grid is column count, then row count, then cells column by column.
			rowCount = ds.readByte();
			System.gc();
			tileData   = new byte[colCount][rowCount];
			tileOverlays  = new byte[colCount][rowCount];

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
					// The middle flag byte of each cell is read and discarded, because battle
					// tiles have no walkability.
					tileData [index][colIndex] = tileBuf[0];
					tileOverlays[index][colIndex] = tileBuf[2];
				}
			}

			ds.close(); ds = null; is = null;
		} catch (Exception ex) {}
		System.gc();
	}

	// ---- Append text to the message box ----

	public void appendMessage(String text, int spaceIdx) {
		// Texts are appended, so several messages from one action show in one box. spaceIdx is the
		// portrait to show, and a negative value gives full-width text.
		messageText  = messageText + text;
		messageSide  = spaceIdx;
		hasMessage  = true;
		messageScroll = 0;
	}

	// ---- Message scrolling by key ----

	public void updateKeyState() {
		// Forward keys turn the page. Going past the last page closes the box in drawMessage.
		switch (keyCode) {
			case MENU_KEY: case DOWNKEY: case 53:   // next page
				messageScroll++; break;
			case UPKEY:   // UP
				if (messageScroll > 0) messageScroll--; break;
		}
		keyCode = INPUT_KEY_INIT;
	}

	// ---- Draw the message box ----

	public void drawMessage(Graphics g) {
		// Message box at the bottom of the screen, two lines per page.
		g.setClip(0, 0, screenWidth, screenHeight);
		drawPanel(g, 4, 255, 227, 57, 0x6A1D10, true);
		drawPanel(g, 7, 258, 221, 51, 0x6A1D10, true);
		// Portrait indexes 0 to 11 show a portrait and narrow the text.
		if (messageSide >= 0 && messageSide <= 11) {
			// Side portrait
			g.setClip(15, 264, 30, 30);
			// Portraits sit side by side 30 pixels apart in headImage. Portrait 3 is shown by
			// shifting the image 90 pixels left.
			g.drawImage(headImage, 15 - messageSide * 30, 264,
			            Graphics.TOP | Graphics.LEFT);
			charsPerLine = 0x09;   // 9 cols when portrait is shown
		} else {
			charsPerLine = 0x0B;   // 11 cols when text takes full width
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		// Lines per page. Paging skips messageScroll × 2 wrapped lines: with 11 characters per
		// line and scroll 1, text starts at character 22.
		int pages = 2;
		int idx   = 0;
		int lines = 0;
		int charCount = 0;

		// Find the character offset of the current page
		for (idx = 0; idx < messageText.length()
			 && lines / pages < messageScroll; idx++) {
			charCount++;
			if (charCount >= charsPerLine || messageText.charAt(idx) == '\n') {
				lines++;
				charCount = 0;
			}
		}

		// Once the page start lies past the end, the box closes and its text is cleared.
		if (idx < messageText.length()) {
			if (messageSide >= 0)
				drawText(g, messageText, 50, 263, idx, pages, charsPerLine);
			else
				drawText(g, messageText, 17, 263, idx, pages, charsPerLine);
		} else {
			messageScroll = 0;
			messageText   = "";
			hasMessage   = false;
		}
	}

	// ---- Render one page of text (pages lines of charsPerLine chars) ----

	public void drawText(Graphics g, String s, int x, int y,
	                      int startIdx, int pages, int charsPerLine) {
		// Draws up to pages lines from startIdx, 20 px apart.
		String line = "";
		int lineNo  = 0;
		int lineChr = 0;

		// A line breaks after charsPerLine characters, at '\n', or at the last character. '\n' and
		// '&' are not drawn.
		for (int i = startIdx; i < s.length()
			 && lineNo < pages; i++) {
			if (s.charAt(i) != '\n' && s.charAt(i) != '&')
				line = line + s.charAt(i);
			lineChr++;
			// Anchor 0 is read as TOP|LEFT.
			if (lineChr >= charsPerLine || s.charAt(i) == '\n'
				|| i >= s.length() - 1) {
				g.drawString(line, x, y + lineNo * 20, 0);
				lineNo++;
				lineChr = 0;
				line    = "";
			}
			// '&' counts toward the line and then restarts it, which starts the count afresh right
			// after the marker.
			if (s.charAt(i) == '&') lineChr = 0;
		}
	}

	// ===================================================================
	//  Save / Load game
	// ===================================================================

	// ---- Serialize game state to RecordStore ----

	public boolean saveGame() {
		// Returns true only when the record was written.
		boolean sc  = false;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos       = null;
		RecordStore rs             = null;
		// Record layout: level and camera bytes, then per member 32 shorts and an int, 70 item
		// counts with rows 46 to 69 also storing their level, then 200 saveBuffer bytes. That is 3
		// + 204 + 140 + 48 + 200 = 595 bytes. loadGame reads the same order.
		try {
			baos = new ByteArrayOutputStream();
			dos  = new DataOutputStream(baos);

			// current level
			dos.writeByte(currentLevel);
			// camera position
			dos.writeByte(cameraX);
			dos.writeByte(cameraY);

			// character stats
			for (index = 0; index < memberStats.length; index++) {
				for (colIndex = 0; colIndex < memberStats[0].length; colIndex++) {
					dos.writeShort(memberStats[index][colIndex]);
				}
				dos.writeInt(characterLevels[index]);
			}

			// item inventory (entries above 45 also store their second value)
			for (index = 0; index < itemCounts.length; index++) {
				dos.writeShort(itemCounts[index][0]);
				// Only rows above 45 save their second value. The amounts of other rows come from
				// initTables.
				if (index > 45) dos.writeShort(itemCounts[index][1]);
			}

			for (index = 0; index < saveBuffer.length; index++) {
				dos.writeByte(saveBuffer[index]);
			}

			byte[] js = baos.toByteArray();
			dos.close(); dos = null;
			baos.close(); baos = null;

			// The game keeps a single record with id 1. It is added the first time and overwritten
			// after that.
			rs = RecordStore.openRecordStore("sunx_zsf", true);
			if (rs.getNumRecords() <= 0)
				rs.addRecord(js, 0, js.length);
			else
				rs.setRecord(1, js, 0, js.length);

			rs.closeRecordStore(); rs = null;
			js = null; baos = null; dos = null;
			System.gc();
			sc = true;
		} catch (Exception ex) {
			sc = false;
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) {}
		}
		return sc;
	}

	// ---- Deserialize game state from RecordStore ----

	public byte loadGame() {
		// Returns 1 after a successful load and 0 when no record exists or reading fails.
		RecordStore rs      = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		byte b = 0;
		try {
			// Opening with create set to true means a missing store is created empty and reported
			// as "no save".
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
				// The camera is restored before loadLevel, which places the view around it.
				cameraY = dis.readByte();

				// character stats
				for (index = 0; index < memberStats.length; index++) {
					for (colIndex = 0; colIndex < memberStats[0].length; colIndex++) {
						memberStats[index][colIndex] = dis.readShort();
					}
					characterLevels[index] = dis.readInt();
				}

				// item inventory
				for (index = 0; index < itemCounts.length; index++) {
					// Same order and sizes as saveGame writes.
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
				// Clearing loadPending makes loadLevel only schedule the load. The curtain on the
				// next frames does the actual loading.
				loadPending = 0;
				loadLevel(currentLevel);
				b = 1;
			} else {
				rs.closeRecordStore(); rs = null;
				b = 0;
			}
		} catch (Exception ex) { b = 0; }
		return b;
	}

	public void keyPressed(int keyCode) {
		// Input is ignored during auto-walk, so the player's keys cannot disturb the steering.
		if (dialogOpen) return;

		// A key that is neither a game action nor a soft key stays as its raw code, so the 5 key
		// arrives as 53.
		this.keyCode = keyCode;

		// Game actions are checked first, so an arrow or FIRE wins over the raw code. FIRE becomes
		// 53.
		switch (getGameAction(keyCode)) {
			case Canvas.LEFT:  this.keyCode = LEFTKEY; return;
			case Canvas.RIGHT: this.keyCode = RIGHTKEY; return;
			case Canvas.UP:    this.keyCode = UPKEY; return;
			case Canvas.DOWN:  this.keyCode = DOWNKEY; return;
			case Canvas.FIRE:  this.keyCode = 53; return;
		}

		switch (keyCode) {
			// soft keys, swapped when softKeysSwapped is set
			case BACK_KEY: case 22:  case -22:
				// The two soft keys swap meaning while softKeysSwapped is set.
				this.keyCode = softKeysSwapped ? MENU_KEY : BACK_KEY; break;
			case MENU_KEY: case 21:  case -21:
				this.keyCode = softKeysSwapped ? BACK_KEY : MENU_KEY; break;
			case OK_KEY: case 20:  case -20:
				this.keyCode = OK_KEY;          break;
		}
	}

	// keyReleased only translates game actions that map to arrows.
	public void keyReleased(int keyCode) {
		// Releases are ignored during auto-walk too.
		if (dialogOpen) return;

		// Only the parameter is translated here. The field is not touched until the check below.
		switch (getGameAction(keyCode)) {
			case Canvas.LEFT:  keyCode = LEFTKEY; break;
			case Canvas.RIGHT: keyCode = RIGHTKEY; break;
			case Canvas.UP:    keyCode = UPKEY; break;
			case Canvas.DOWN:  keyCode = DOWNKEY; break;
		}

		// update leaves arrow codes in place, so the hero keeps walking while a key is held.
		// Releasing an arrow on the map clears it, and walking stops after the current step.
		if (gameState == 2 && mode == 0 && !hasMessage) {
			switch (keyCode) {
				case UPKEY: case DOWNKEY: case LEFTKEY: case RIGHTKEY:
					this.keyCode = INPUT_KEY_INIT; break;
			}
		}
	}
}
