import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏的主画布，包含地图移动和战斗系统等。
 */
public class GameCanvas extends Canvas
        implements Runnable {
    public boolean active;
    public static GameCanvas instance = null;
    public static int screenWidth, screenHeight, displayScale, screenMode;
    // 循环计数器，其他方法也会读写它们
    public int loopIndex, innerIndex;
    public int enemyCount;
    public int choice;
    public Image background, enemyPhoto, arrowImage2, imgIcon, arrowImage3, bannerImage;
    public Image[] arrowImages = new Image[3];
    public Image imgFireCon, backgroundImage, overlayImage;

    public int phase2 = 0;
    public int mode = 0;
    public int keyCode = 0;
    public int currentLevel;
    public byte[] difficultyFlags = new byte[5];
    public short encounterChance = 0;
    public byte encounterTableSize;
    public BattleUnit[] enemies = null;
    public byte enemyIndex = -1;
    public byte[][] directionTable = {{27, 6},
            {26, 7},
            {29, 6},
            {0, 0}};
    public short cameraX = 0, cameraY = 0;

    public byte cursorDir = 0;
    public byte cursorIndex = 0;
    public byte animState = 1;
    public byte animFrames = 4;
    public byte animFrame3 = 0;
    /**
     * unitStats per hero: column 0 positive means present, column 1 is the escape stat, column 2
     * must be positive to step back to that hero, and column 8 is the turn-order sort value.
     */
    public short[][] unitStats = new short[3][32];

    public short[][] itemCounts = new short[70][2];

    public short[][] cardTable = new short[26][11];
    public int animFrame2 = 0;
    public int animTimer = 0;
    public int extraValue;
    public short activeSlot = 0;
    public byte keyReleased = 0;
    public byte[] turnOrder = new byte[6];
    public byte[][] actionPlan = new byte[3][2];
    public byte jumpState = 0;
    /**
     * partyMembers per enemy slot: column 0 holds the card id, and columns 1 to 4 come from
     * cardTable. Column 1 must be positive for the enemy to take a turn or be targeted, and column
     * 4 is its turn-order sort value.
     */
    public short[][] partyMembers = new short[3][6];
    public short[][] menuPositions = {{124, 197}, {104, 217}, {124, 237}, {15, 190}, {30, 208}, {16, 226}};

    public boolean inBattle = false;
    public boolean escaped = false;
    public int damage = 0;
    public byte menuCursor = 0;
    public byte menuMode = 0;

    public static Random random = new Random();
    public int counter = 0;
    public byte commandState = 0;

    public String[] battleMenu = {"攻击", "物品", "武功", "逃跑", "重置"};

    { // 初始化文本内容......
        battleMenuLabels = new String[]{"攻击", "物品", "武功", "重置"};
    }

    public String[] battleMenuLabels;


    public void update() {
        if (animState == 2) { // 如果上一状态是正在移动......
            animFrame3++;
            // Each frame shifts the drawing offset by 4. After 4 frames it reaches 16, and the
            // camera then advances one cell instead.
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
            if (animFrame3 >= 4) { // 移动完毕：
                // 恢复状态
                animFrame3 = 0;
                animState = 1;
                // 恢复偏移量
                cursorDir = 0;
                switch (animFrames) {
                    case 1: {
                        // The scroll counters only follow the camera when getScrollState reports
                        // the matching axis: 3 for vertical moves, 1 for horizontal ones.
                        if (getScrollState() == 3) {
                            animTimer++;
                        }
                        cameraY++;
                        cursorIndex = 0;
                        break;
                    }
                    case 2: {
                        if (getScrollState() == 3) {
                            animTimer--;
                        }
                        cameraY--;
                        cursorIndex = 0;
                        break;
                    }
                    case 3: {
                        if (getScrollState() == 1) {
                            animFrame2++;
                        }
                        cameraX++;
                        cursorDir = 0;
                        break;
                    }
                    case 4: {
                        if (getScrollState() == 1) {
                            animFrame2--;
                        }
                        cameraX--;
                        cursorDir = 0;
                        break;
                    }
                }
                // An object on the cell just entered is triggered at once. If none is there, the
                // step may start a random encounter instead.
                enemyIndex = findObject(cameraX, cameraY, 1);
                if (enemyIndex != -1) {
                    enemies[enemyIndex].act(this, null);
                } else {
                    if (chance(encounterChance)) { // 系统随机到遇敌，开始战斗......
                        // 随机生成敌人数量......
                        enemyCount = Math.abs(random.nextInt()) % (currentLevel == 2
                                || currentLevel == 3 ? 2 : 3) + 1;
                        resetBattle();
                        // resetBattle sets inBattle to true. Clearing it right after makes the
                        // battle open with the five-entry menu that includes the escape option.
                        inBattle = false;
                        for (loopIndex = 0; loopIndex < enemyCount; loopIndex++) { // 随机生成
                            // encounterTableSize must be from 1 to 5. Zero divides by zero, and
                            // anything above 5 runs past difficultyFlags.
                            choice = Math.abs(random.nextInt()) % encounterTableSize;
                            addMember(difficultyFlags[choice]);
                        }
                        startBattle();
                        // Returning skips key handling for this frame, so the battle starts
                        // without a pending move.
                        return;
                    }
                }
            }
        }
        // Keys are only read between steps. During the four animation frames animFrame3 is
        // nonzero.
        if (animFrame3 == 0) {
            switch (keyCode) {
                case -1:{ // 按了上键

                    if (isWalkable(cameraX, cameraY - 1)) {
                        cursorIndex = 0;
                        animState = 2;
                    }
                    // The facing direction is updated even when the target cell is blocked, so a
                    // later OK key checks the blocked cell.
                    animFrames = 2;
                    break;
                }
                case -2:{ // 按了下键

                    if (isWalkable(cameraX, cameraY + 1)) {
                        cursorIndex = 0;
                        animState = 2;
                    }
                    animFrames = 1;
                    break;
                }
                case -3:{ // 按了左键

                    if (isWalkable(cameraX - 1, cameraY)) {
                        cursorDir = 0;
                        animState = 2;
                    }
                    animFrames = 4;
                    break;
                }
                case -4:{
                    // 按了右键

                    if (isWalkable(cameraX + 1, cameraY)) {
                        cursorDir = 0;
                        animState = 2;
                    }
                    animFrames = 3;
                    break;
                }
                case 53: { // 按了OK键...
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
                    enemyIndex = findObject(x, y, 0);
                    if (enemyIndex != -1) {
                        enemies[enemyIndex].act(this, null);
                    }
                    // Overwriting keyCode with a value no case matches makes one press act only
                    // once.
                    keyCode = 8888;
                    break;
                }
            }
        }
    }

    public void drawBackground(Graphics g) {
        if (currentLevel != 5) {
            // Levels 5, 8 and 9 are drawn from tiles. All others use one full-screen image
            // anchored top-left (20 is TOP | LEFT), after resetting the clip that earlier drawing
            // may have narrowed.
            if (currentLevel != 8 && currentLevel != 9) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(backgroundImage, 0, 0, 20);
                return;
            }
        }
        drawTiles(g);
    }

    // 重置战斗......
    public void resetBattle() {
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
                partyMembers[loopIndex][innerIndex] = 0;
            }
        }
    }

    // 向战斗中加入一个敌方单位
    public void addMember(int uid) {
        for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历查找空格......
            // A slot whose id column is below 3 counts as free. When all three slots hold ids of 3
            // or more, the unit is not added and nothing signals it.
            if (partyMembers[loopIndex][0] < 3) { // 当前槽位为空，存入数据......
                partyMembers[loopIndex][0] = (short) uid;
                for (innerIndex = 1; innerIndex < 5; innerIndex++) {
                    // Columns 1 to 4 copy the first four cardTable entries of this id, so uid must
                    // be below 26. Column 5 keeps the zero set by resetBattle.
                    partyMembers[loopIndex][innerIndex] = cardTable[uid][innerIndex - 1];
                }
                return;
            }
        }
    }

    public void sortTurnOrder(int phase) {
        // Phase 0 rebuilds the list from scratch: present heroes first, then enemies with positive
        // column 1. jumpState records how many entries are valid, at most 6.
        if (phase == 0) { // 加入玩家和敌人角色......
            innerIndex = 0;
            for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历参赛角色......
                if (unitStats[loopIndex][0] > 0) turnOrder[innerIndex++] = (byte) loopIndex;
            }
            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                if (partyMembers[loopIndex][1] > 0) turnOrder[innerIndex++] = (byte) (loopIndex + 10);
            }
            jumpState = (byte) innerIndex;
        }
        // 排序开始......
        for (loopIndex = phase; loopIndex < jumpState; loopIndex++) {
            for (innerIndex = phase; innerIndex < jumpState; innerIndex++) { // 开始排序
                // 获取排序值......
                short sp1, sp2;
                // turnOrder holds hero slots as 0 to 2 and enemy slots as 10 to 12, so any value
                // of 3 or more is an enemy and is offset by 10 to index partyMembers.
                if (turnOrder[loopIndex] < 3) {
                    sp1 = unitStats[turnOrder[loopIndex]][8];
                } else {
                    sp1 = partyMembers[turnOrder[loopIndex] - 10][4];
                }
                if (turnOrder[innerIndex] < 3) {
                    sp2 = unitStats[turnOrder[innerIndex]][8];
                } else {
                    sp2 = partyMembers[turnOrder[innerIndex] - 10][4];
                }
                if (sp2 < sp1) {
                    sp1 = (short) turnOrder[loopIndex];
                    turnOrder[loopIndex] = turnOrder[innerIndex];
                    turnOrder[innerIndex] = (byte) sp1;
                }
            }
        }
    }

    public void startBattle() {
        sortTurnOrder(0);
        activeSlot = 0;
        phase2 = 3;
        mode = 0;
        drawLayer = 0;
    }

    public byte drawLayer;

    private void paintByState(Graphics g) {
        // counter cycles through 0 to 5, one step per paint.
        counter = (counter + 1) % 6;
        switch (mode) {
            case 0: { // 战斗画面入场动画......
                if (drawLayer <= 8) {
                    keyCode = 8888;
                    g.setColor(0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // The battle scene slides up 16 pixels per frame, from 128 pixels below at
                    // drawLayer 0 to its place at 8. Input is discarded until then.
                    g.translate(0, (8 - drawLayer) * 16);
                    drawMainMenu(g);
                    drawLayer++;
                    break;
                }
                selectNextUnit((byte) -1,
                        (byte) -1, (byte) 0);
                mode = 1;
                break;
            }
            case 1: {
                drawMainMenu(g);
                break;
            }
            case 2: {
                drawStatusScreen(g);
                break;
            }
            case 3: {
                drawSkillScreen(g);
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
        if (unitStats[activeSlot][1] * 50 >= Math.abs(random.nextInt()) % 1000) {
            return true; // 成功逃脱......
        } else return false;
    }

    // 绘制逃跑失败提示......
    public void drawEscapeFailed(Graphics g) {
        drawPanel(g, 4, screenHeight / 2, 100, 30,
                0x6a1d10, true);
        g.setColor(0xee9e53);
        g.drawString("逃跑失败!", 10, screenHeight / 2 + 6, 20);
    }

    public void drawMainMenu(Graphics g) {
        damage++;
        drawBackground(g);
        drawHpBars(g);
        // 绘制主角...
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            // Heroes use menuPositions rows 0 to 2 and enemies rows 3 to 5. The active hero is
            // drawn with style 1.
            if (unitStats[loopIndex][0] > 0)
                drawUnit(g, menuPositions[loopIndex][0], menuPositions[loopIndex][1],
                        loopIndex, 0, 0,
                        loopIndex == activeSlot ? 1 : 0);
        }
        // 绘制敌人...
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (partyMembers[loopIndex][1] > 0)
                drawUnit(g, menuPositions[loopIndex + 3][0], menuPositions[loopIndex + 3][1],
                        partyMembers[loopIndex][0], 0, 0,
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

        switch (keyCode) {
            case -2: { // down
                commandState++;
                // The command range depends on whether the second hero's column 0 is exactly 1 and
                // on whether escape was already tried. The range is at most 0 to 4 and at least 0
                // to 2, wrapping at both ends.
                if (unitStats[1][0] == 1) {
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
            case -1: { // up
                commandState--;
                if (unitStats[1][0] == 1) {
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
            case -6: { // fire
                switch (commandState) {
                    case 0: { // 攻击状态
                        // 设置选择菜单参数……
                        mode = 4;
                        menuMode = 0;
                        // Enemies are addressed as 10 plus their slot. 10 stays the default when
                        // no enemy has a positive column 1.
                        menuCursor = 10; // 敌人编号
                        // 查找第一个可用单位......
                        for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历
                            if (partyMembers[loopIndex][1] > 0) {
                                menuCursor = (byte) (loopIndex + 10);
                                break; // 退出循环
                            }
                        }
                        break;
                    }
                    case 1: { // 物品状态
                        // 设置选择菜单参数……
                        mode = 2;
                        menuMode = 1;
                        menuCursor = 0; // 主角编号
                        // 查找第一个可用单位......
                        for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历
                            if (unitStats[loopIndex][0] > 0) {
                                menuCursor = (byte) loopIndex;
                                break; // 退出循环
                            }
                        }
                        break;
                    }
                    case 2: { // 武功状态
                        // 设置选择菜单参数……
                        mode = 3;
                        menuMode = 2;
                        menuCursor = 10; // 敌人编号
                        // 查找第一个可用单位......
                        for (loopIndex = 0; loopIndex < 3; loopIndex++) { // 遍历
                            if (partyMembers[loopIndex][1] > 0) {
                                menuCursor = (byte) (loopIndex + 10);
                                break; // 退出循环
                            }
                        }
                        break;
                    }
                    case 3: { // 逃跑状态
                        inBattle = true;
                        if (rollEscape()) { // 我们成功地逃跑了......
                            escaped = true;
                            phase2 = 2;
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
                    case 4: { // 重置状态
                        choice = activeSlot;
                        // Going back skips a hero whose column 0 or column 2 is not positive. From
                        // the first hero, or when no earlier hero qualifies, the slot stays as it
                        // is.
                        switch (activeSlot) {
                            case 1: { // 当前是第二个主角，检查第一个主角......
                                if (unitStats[0][0] <= 0 || unitStats[0][2] <= 0) { // 不可用......
                                } else { // 可用......
                                    activeSlot--;
                                }
                                break;
                            }
                            case 2: { // 当前是第三个主角，依次检查前面的主角......
                                if (unitStats[1][0] <= 0 || unitStats[1][2] <= 0) { // 不可用......
                                    if (unitStats[0][0] <= 0 || unitStats[0][2] <= 0) { // 不可用......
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
                        // The item recorded in column 1 of the hero being returned to goes back
                        // into stock. This only happens when the active slot really changed.
                        if (choice != activeSlot
                                && actionPlan[activeSlot][1] >= 0
                                && activeSlot < 20) {
                            // 归还物品......
                            itemCounts[actionPlan[activeSlot][1]][0]++;
                        }
                        break;
                    }
                }
                break;
            }
        }
        keyCode = 8888;
    }

    public void drawStatusScreen(Graphics g) {
        drawItemScreen(g);
    }

    public void drawSkillScreen(Graphics g) {
        drawAttrScreen(g);
    }

    public void drawBattleMenu(Graphics g) {
        drawBackground(g);
        drawHpBars(g);
        // 绘制主角
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (unitStats[loopIndex][0] > 0) {
                switch (menuMode) {
                    case 0:
                    case 2: {
                        drawUnit(g, menuPositions[loopIndex][0], menuPositions[loopIndex][1],
                                loopIndex, 0, 0,
                                loopIndex == activeSlot ? 1 : 0);
                        break;
                    }
                    case 1: {
                        drawUnit(g, menuPositions[loopIndex][0], menuPositions[loopIndex][1],
                                loopIndex, 0, 0,
                                loopIndex == menuCursor ? 3 : 0);
                        break;
                    }
                }
            }
        }
        // 绘制敌人
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            // Unlike the main menu, an enemy is drawn here only when both its id and its column 1
            // are positive.
            if (partyMembers[loopIndex][0] > 0 && partyMembers[loopIndex][1] > 0) {
                switch (menuMode) {
                    case 0:
                    case 2: {
                        drawUnit(g, menuPositions[loopIndex + 3][0], menuPositions[loopIndex + 3][1],
                                partyMembers[loopIndex][0], 0, 0,
                                loopIndex == (menuCursor - 10) ? 2 : 0);
                        break;
                    }
                    case 1: {
                        drawUnit(g, menuPositions[loopIndex + 3][0], menuPositions[loopIndex + 3][1],
                                partyMembers[loopIndex][0], 0, 0,
                                0);
                        break;
                    }
                }
            }
        }
        switch (keyCode) {
            case -2: { // down
                // Cursor moves stay inside their group, heroes 0 to 2 or enemies 10 to 12. They
                // skip empty slots and do not wrap.
                switch (menuCursor) {
                    case 0: { // 主角0
                        // 显示主角1
                        if (unitStats[1][0] > 0) {
                            menuCursor++;
                        } else { // 主角1不可见
                            // 显示主角2
                            if (unitStats[2][0] > 0) {
                                menuCursor += (byte) 2;
                            }
                        }
                        break;
                    }
                    case 1: { // 主角1
                        // 显示主角2
                        if (unitStats[2][0] > 0) {
                            menuCursor++;
                        }
                        break;
                    }
                    case 10: { // 敌人0
                        // 显示敌人1
                        if (partyMembers[1][1] > 0) {
                            menuCursor++;
                        } else { // 敌人1不可见
                            // 显示敌人2
                            if (partyMembers[2][1] > 0) {
                                menuCursor += (byte) 2;
                            }
                        }
                        break;
                    }
                    case 11: { // 敌人1
                        // 显示敌人2
                        if (partyMembers[2][1] > 0) {
                            menuCursor++;
                        }
                        break;
                    }
                }
                break;
            }
            // The back key returns to the main command menu without changing the active hero.
            case -7: {
                mode = 1;
                break;
            }
            case -1: { // up
                switch (menuCursor) {
                    case 1: { // 主角1
                        // 显示主角0
                        if (unitStats[0][0] > 0) {
                            menuCursor--;
                        }
                        break;
                    }
                    case 2: { // 主角2
                        // 显示主角1
                        if (unitStats[1][0] > 0) {
                            menuCursor--;
                        } else { // 主角1不可见
                            // 显示主角0
                            if (unitStats[0][0] > 0) {
                                menuCursor -= (byte) 2;
                            }
                        }
                        break;
                    }
                    case 11: { // 敌人1
                        // 显示敌人0
                        if (partyMembers[0][1] > 0) {
                            menuCursor--;
                        }
                        break;
                    }
                    case 12: { // 敌人2
                        // 显示敌人1
                        if (partyMembers[1][1] > 0) {
                            menuCursor--;
                        } else { // 敌人1不可见
                            // 显示敌人0
                            if (partyMembers[0][1] > 0) {
                                menuCursor -= (byte) 2;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 53:
            case -6: { // fire
                switch (menuMode) {
                    case 0: {
                        // Plain attacks pass -1 as the choice, while items and skills pass
                        // keyReleased.
                        choice = -1;
                        break;
                    }
                    case 1:
                    case 2: {
                        choice = keyReleased;
                        break;
                    }
                }
                selectNextUnit((byte) activeSlot, (byte) choice,
                        menuCursor);
                break;
            }
        }
        keyCode = 8888;
    }
}
