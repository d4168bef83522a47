import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Game canvas: screen state, sprite images, text tables, sprite offset tables,
// the image loader and the small-font accessor.
public class GameCanvas extends Canvas implements Runnable {
    public boolean running;
	/**
	 * Static and null until assigned, so any read before that gets null.
	 */
	public static GameCanvas instance = null;
	/**
	 * These screen metrics stay 0 until assigned, so any size derived from them earlier is 0.
	 */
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
	public int phase2;

	public Image background;
	public Image enemyPhoto;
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
    public Image[] heroBackImages = new Image[3];
	public Image[] characterImages = new Image[3];
	public Image buttonImage;
	public Image bigSlashImage;
    public Image flameImage;
	public Image arrowImage;
	public Image imgFire3;
	public Image backgroundImage;
	public Image imgFireCon;

	public int mode=0;
	public int subMode=0;
	public boolean endFlag=false;

	public boolean hasMessage = false;
	public boolean dialogOpen = false;
	public int keyCode = 0;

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
	public  String publisherText =
		"发行商：\n"
		+"示例发行公司\n"
		+"客服电话：\n"
		+"000-00000000\n"
		+"客服邮箱：\n"
		+"service@publisher.example ";
	
	public String synopsisText =
		"剧情介绍：\n"
		+"在风景优美的峨眉山，峨眉圣母徒弟李玉英身怀绝技，四处行侠仗义。"
		+"一天，圣母吐露了玉英的身世，原来玉英全家为奸人所害，悲愤的玉英"
		+"决心下山手刃仇人，为民除害!";
	public int currentLevel;
	public byte pendingState = 0;
	public byte direction = 0;
	public byte[][] tileData;
	public byte[][] overlayIds;
	public short mapWidth = 0;
	public short mapHeight = 0;
	public byte[][] cellData = null;
	public byte[][] animData = null;
	public byte[][] frameData = null;
	public byte[] difficultyFlags = new byte[5];
	public byte attackType;
	public short encounterChance = 0;
	public byte encounterTableSize;
	public int tilesPerRow;
	public BattleUnit[] enemies = null;
	/**
	 * Starts at -1, which is not a valid array index. selectedSkill starts the same way.
	 */
	public byte targetIndex = -1;
	public byte targetState = 0;
	public Font font;
	/**
	 * This table is indexed in step with spriteOffsetsA and spriteOffsetsB. All three have 25
	 * rows, and rows 0 to 2 are empty in each.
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
	 * Each non-empty row holds one or more groups of six values. Row 16 holds two groups and row
	 * 24 holds six (36 values). Empty rows have length 0 rather than being null, so reading
	 * .length always works.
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
	 * Rows are grouped in sixes as in spriteOffsetsA, but rows 13, 16, 21 and 22 each hold two
	 * groups and row 24 holds four (24 values). Rows 13 and 22 are filled here but empty in
	 * spriteOffsetsA.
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
	public byte[][] directionTable =  {
		{27, 6},
		{26, 7},
		{29, 6},
		{0, 0}
	};
	/**
	 * Rows 6 to 8 repeat rows 0 to 2 value for value.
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
	 * This table has nine rows against ten in actionOffsets. Only rows 0 to 2 hold data, and row 9
	 * of actionOffsets has no counterpart here.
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

	public short cameraX = 0;
	public short cameraY = 0;

	public byte cursorDir = 0;
	public byte cursorIndex = 0;
	public byte animState = 1;
	public byte animFrames = 4;
	public byte drawStep = 0;
	public int[] gameVars = new int[50];
	public byte[] gameFlags = new byte[200];
	/**
	 * The first dimension of 3 matches memberValues, memberNames, memberTexts, partyMembers, ranks
	 * and actionPlan, so keep these sizes equal.
	 */
	public short[][] memberData = new short[3][32];
	public int[] memberValues = new int[3];
	public String[] memberNames = new String[3];
	public String[][] memberTexts = new String[3][6];
	public short[][] itemSlots = new short[70][2];
	public String[][] itemTexts = new String[46][2];
	public short[][] itemTable = new short[26][11];

	public long lastFrameTime;
	public long frameDelay = 0L;
	public boolean fastMode = false;
	public int saveSlot;
 	public long elapsedTime;
    public byte loadStage = 0;
    public String[] mainMenuItems={ "开始游戏","继续游戏","游戏帮助","关于游戏","退出游戏"};
    public  int menuIndex0 = 0;
    public  byte sceneIndex;
    public  byte subMenuIndex = 0;
	public String[] mapNames={"峨眉山禅室","峨眉山","无忧城","无忧城南",
			"乾坤洞","老君观","天魂山",
	        "老鹰洞","老鹰洞二层","京城","野外2","森林中",

	        "森林边","盐湖小镇","威利的家"};
	public boolean inBattle = false;
	public int dialogIndex=0;
	public int turnCount = 0;
	public byte shopMode = 0;
	public byte rewardItem = 0;
	public byte progressState=1;
	public boolean confirmShown;
	public boolean musicOn = false;
    public byte menuIndex = 0;
	public String[] menuLabels =  {"返回游戏", "保存进度", "读取进度", "游戏帮助", "回主菜单"};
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
	public short contentX;
	public short contentY;
	public short offsetX;
	public short offsetY;
	public byte shakeTimer = 0;
	public short activeSlot = 0;
	public short posY = 0;
	public byte maxLevel = 3;
	public boolean facingLeft;
	/**
	 * Rows follow the bodyPartNames order (body, hand, foot), and shadowData2 uses the same order,
	 * so reorder all three together.
	 */
	public byte[][] pedestalOffsets =  {
		{6, -40},//body
		{9, -36},//hand
		{9, -39}//foot
	};
	public byte[][] shadowData2 =  {
		{15, -71},//body
		{20, -62},//hand
		{20, -68}//foot
	};
	public byte attackFrame = 3;
    public byte arrowFrame = 0;
    public byte hitState;
	public byte weaponSlot = 0;
	public byte cursorSub = 0;
	public byte statusTimer = 0;
	public byte helpPage = 0;
    public byte equipType = 0;
	public String[] bodyPartNames =  {
		"身", //body
		"手", //hand
		"足"  //foot
	};
	public int attr;
	public byte statIndex = 0;
	public byte enemyTurn = 0;
	public byte skillLevel = 0;
	public byte turnIndex = 0;
	public byte[] turnOrder = new byte[6];
	public byte[][] actionPlan = new byte[3][2];
	public byte battleFlag = 0;
	public byte fallState = 0;
	public byte battleState2 = 0;
	public short[][] partyMembers = new short[3][6];
	public short[][] menuPositions =  {
		{124, 197},
		{104, 217},
		{124, 237},
		{15, 190},
		{30, 208},
		{16, 226}
	};
	public byte battleState = 0;
    public byte focusIndex;
	public boolean battleOver = false;
	public boolean escaped = false;
	public int animTimer = 0;
	public byte effectFrame = 0;
	public byte effectStep = 0;
	public byte effectType;
	public short effectValue;
	public byte selectedSkill = -1;
	public byte skillCursor = 0;
	public byte skillCount;
	public int[][] popupPositions = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
	/**
	 * Static, so every instance shares one generator.
	 */
	public static Random random = new Random();
	public int partyIndex = 0;
	public int actionTimer;
	public byte commandState = 0;

	public String[] battleMenu =  {"攻击", "物品", "武功", "逃跑", "重置"};
	/**
	 * These are the same entries as battleMenu without its fourth one, so the two lists differ in
	 * length by one.
	 */
	public String[] battleMenuLabels =  {"攻击", "物品", "武功", "重置"};
	public int rewardGold;
	public int rewardExp;
	public int frameOffset;
	public short messageTimer = 0;
	public byte[] ranks = new byte[3];
	public String messageText = "";
	public int offsetXTemp;
	public int offsetYTemp;
	public int charsPerLine = 7;

	private void loadImages(){
	       // The first image that fails to load ends the loop, and that slot and every later slot
	       // in both arrays stay null.
	       try{
	            for(int x = 0;x < 3; x ++) {
	            // Each pass loads /hb_x.png and /hs_x.png for the same index, so x runs from 0 to
	            // 2 to fill both three-slot arrays.
	            this.heroBackImages[x] = Image.createImage("/hb_"+
	            x+".png");
                this.characterImages[x] = Image.createImage("/hs_"+
	            x+".png");
	            }
                                                } catch(Exception e) {};
	}

	/**
	 * Builds the plain, small system font on every call, since this class keeps no cached font.
	 */
	public Font getSmallFont(){
	     return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN ,Font.SIZE_SMALL );
	    }
}
