import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
  public boolean running;
  public static int screenWidth;
  public static int screenHeight;
  public static int displayScale;
  public static int hitCount;
  public static int counter;
  public static int marginTop;
  public int index;
  public int colIndex;
  public Image imgIcon;
  public Image dialogImage;
  public Image arrowImage3;
  public Image backgroundImage2;
  public Image imgBgSmall;
  public Image bannerImage;
  public Image[] heroBackImages = new Image[3];
  public Image[] characterImages = new Image[3];
  public Image buttonImage;
  public Image flameImage;
  public Image imgFireCon;
  public int phase2 = 0;
  public int mode = 0;
  public int keyCode = 0;
  public byte activePopup = -1;
  public byte cursorDir = 0;
  public byte cursorIndex = 0;
  public short[][] unitStats = new short[3][32];
  public int[] characterLevels = new int[3];
  public String[] characterNames = new String[3];
  public byte cursorFrame;
  public byte subMenuIndex = 0;
  public byte saveTimer = 0;
  public byte noProgressTimer = 0;
  public byte progressState = 1;
  public boolean confirmShown;
  public boolean musicOn = false;
  public byte menuIndex = 0;
  public String[] menuLabels = {"返回游戏", "保存进度", "读取进度", "游戏帮助", "回主菜单"};
  public boolean choiceMade;
  public int skillId = 0;
  public int animTimer = 0;
  public short drawX = 0;
  public short drawY = 0;
  public int attack;
  public short minCol;
  public short luck;
  public short contentX;
  public short contentY;
  public short karma;
  public short offsetY;
  public short activeSlot = 0;
  public short posY = 0;
  public byte animStep = 3;
  public boolean facingLeft;
  public byte[][] pedestalOffsets = {{6, -40}, {9, -36}, {9, -39}};
  public byte[][] shadowData2 = {{15, -71}, {20, -62}, {20, -68}};
  public byte attackFrame = 3;
  public byte arrowFrame = 0;
  public byte layoutMode;

  public void paintMainMenu(Graphics g)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(9242893);
    g.fillRect(0, 0, screenWidth, screenHeight);

    int y;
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
    // musicOn is set by a successful save. The banner shows for three paints (saveTimer 0 to 2)
    // and then clears itself.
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
    // progressState 0 comes from a failed load. It shows its banner for three paints and then
    // returns to 1. It uses the same rectangle as the save banner.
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
    // 53 is the character code of '5', handled the same as -6.
    case 53:
    case -6:
      switch (this.menuIndex) {
      case 0:
        this.mode = 0;
        break;
      case 1:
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
      // The first press only shows the confirm box. The second press, with confirmShown already
      // set, clears the map and leaves. choiceMade blocks the up and down keys while the box is
      // open.
      case 4:
        if (this.confirmShown) {
          clearMap();
          this.phase2 = 1;
          this.mode = 0;
        }

        this.choiceMade = true;

        this.confirmShown = true;
      }

      break;
    case -1:
      if (this.choiceMade) break;
      // Moving up from 0 wraps to 4, and moving down wraps from 4 to 0, matching the five labels.
      this.menuIndex = (this.menuIndex == 0 ? 4 : (byte)(this.menuIndex - 1));

      break;
    case -2:
      if (this.choiceMade) break;
      this.menuIndex = ((byte)((this.menuIndex + 1) % 5));

      break;
    // Closes the confirm box if it is open; otherwise it leaves the menu.
    case -7:
      if (this.confirmShown) {
        this.confirmShown = false;
        this.choiceMade = false;
      } else {
        this.mode = 0;
      }

    }

    // Consumes the key so the next paint does not act on it again. 8888 matches none of the
    // handled codes.
    this.keyCode = 8888;
  }

  public void updateLayout(Graphics g)
  {
    // The byte cast wraps before widening, so the result always lies in -128..127. A cursorDir of
    // 3 gives -19, but 113 gives -129, which wraps to 127.
    this.drawX = ((short)(byte)(-this.cursorDir - 16));
    this.drawY = ((short)(byte)(-this.cursorIndex - 16));
    this.karma = this.drawX;
    this.offsetY = this.drawY;
    this.minCol = (short) this.skillId;
    this.luck = (short) this.animTimer;
    this.contentX = (short)(this.minCol + this.displayScale + 2);
    this.contentY = (short)(this.luck + this.hitCount + 2);

    drawMap(g);
    drawMap2(g);
  }

  public void paintScreen(Graphics g)
  {
    // cursorFrame chooses the sub-screen: 0 for select, 1 for status, 2 for equipment, 3 and 4 for
    // items, and 5 for attributes.
    switch (this.cursorFrame) {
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
      drawAttrScreen(g);
    default:
      break;
    }
  }

  public void updateSelection(Graphics g)
  {
    switch (this.keyCode) {
    case -4:
      switch (this.activeSlot) {
      case 0:
        if (this.unitStats[1][0] == 1) {
          this.activeSlot = 1;
        } else if (this.unitStats[2][0] == 1) {
          this.activeSlot = 2;
        }

        break;
      case 1:
        if (this.unitStats[2][0] == 1) {
          this.activeSlot = 2;
        } else {
          this.activeSlot = 0;
        }

        break;
      case 2:
        this.activeSlot = 0;
      }

      break;
    case -3:
      switch (this.activeSlot) {
      case 0:
        if (this.unitStats[2][0] == 1) {
          this.activeSlot = 2;
        } else if (this.unitStats[1][0] == 1) {
          this.activeSlot = 1;
        }

        break;
      case 1:
        this.activeSlot = 0;
        break;
      case 2:
        if (this.unitStats[1][0] == 1) {
          this.activeSlot = 1;
        } else {
          this.activeSlot = 0;
        }

      }
    }
  }

  private void paintFigures(Graphics g) {
    // A key press resets animStep to 0, so the rotation paints steps 1 and 2 and then stays on 3
    // until the next press.
    this.animStep = ((byte)(this.animStep + 1));
    if (this.animStep > 3) {
      this.animStep = 3;
    }
    int frontSlot2;
    int leftSlot2;
    // The other two slots follow the active one in turn: left is (activeSlot+1)%3 and front is
    // (activeSlot+2)%3. With activeSlot 1, left is 2 and front is 0.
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
    // Both directions use the same two sets of pedestal spots for steps 1 and 2, in opposite
    // order. Step 3 is the same for both.
    if (this.facingLeft)
    {
      switch (this.animStep) {
      case 1:
        g.drawImage(this.imgBgSmall, 34, 134, 20);
        g.drawImage(this.imgBgSmall, 115, 107, 20);
        g.drawImage(this.imgBgSmall, 45, 81, 20);

        // A slot's figure is drawn only when its unitStats[slot][0] is 1. Images drawn later in a
        // step cover earlier ones.
        if (this.unitStats[leftSlot2][0] == 1) {
          // pedestalOffsets lifts each figure onto its pedestal. Slot 1 on the pedestal at (34,
          // 134) lands at (43, 98).
          g.drawImage(this.characterImages[leftSlot2], 34 + this.pedestalOffsets[leftSlot2][0], 134 + this.pedestalOffsets[leftSlot2][1], 20);
        }
        if (this.unitStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], 45 + this.pedestalOffsets[frontSlot2][0], 81 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        if (this.unitStats[this.activeSlot][0] == 1) {
          g.drawImage(this.characterImages[this.activeSlot], 115 + this.pedestalOffsets[this.activeSlot][0], 107 + this.pedestalOffsets[this.activeSlot][1], 20);
        }
        break;
      case 2:
        g.drawImage(this.imgBgSmall, 105, 134, 20);
        g.drawImage(this.imgBgSmall, 14, 107, 20);
        g.drawImage(this.imgBgSmall, 81, 81, 20);

        if (this.unitStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 14 + this.pedestalOffsets[leftSlot2][0], 107 + this.pedestalOffsets[leftSlot2][1], 20);
        }
        if (this.unitStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], 81 + this.pedestalOffsets[frontSlot2][0], 81 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        if (this.unitStats[this.activeSlot][0] == 1) {
          g.drawImage(this.characterImages[this.activeSlot], 105 + this.pedestalOffsets[this.activeSlot][0], 134 + this.pedestalOffsets[this.activeSlot][1], 20);
        }
        break;
      case 3:
        // Anchor 20 is Graphics.TOP|LEFT. In this step the active slot is shown from behind on the
        // centred banner, and the other two stand on the side pedestals.
        g.drawImage(this.bannerImage, this.screenWidth / 2 - this.bannerImage.getWidth() / 2, 133, 20);
        g.drawImage(this.imgBgSmall, 9, 81, 20);
        g.drawImage(this.imgBgSmall, this.screenWidth - this.imgBgSmall.getWidth() - 9, 81, 20);

        if (this.unitStats[this.activeSlot][0] == 1) {
          g.drawImage(this.heroBackImages[this.activeSlot], this.screenWidth / 2 - this.bannerImage.getWidth() / 2 + this.shadowData2[this.activeSlot][0], 133 + this.shadowData2[this.activeSlot][1], 20);
        }
        if (this.unitStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], this.screenWidth - this.imgBgSmall.getWidth() - 9 + this.pedestalOffsets[frontSlot2][0], 81 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        if (this.unitStats[leftSlot2][0] == 1)
          g.drawImage(this.characterImages[leftSlot2], 9 + this.pedestalOffsets[leftSlot2][0], 81 + this.pedestalOffsets[leftSlot2][1], 20);
      }
    }
    else {
      switch (this.animStep) {
      case 1:
        g.drawImage(this.imgBgSmall, 105, 134, 20);
        g.drawImage(this.imgBgSmall, 14, 107, 20);
        g.drawImage(this.imgBgSmall, 81, 81, 20);

        if (this.unitStats[this.activeSlot][0] == 1) {
          g.drawImage(this.characterImages[this.activeSlot], 14 + this.pedestalOffsets[this.activeSlot][0], 107 + this.pedestalOffsets[this.activeSlot][1], 20);
        }
        if (this.unitStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 81 + this.pedestalOffsets[leftSlot2][0], 81 + this.pedestalOffsets[leftSlot2][1], 20);
        }
        if (this.unitStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], 105 + this.pedestalOffsets[frontSlot2][0], 134 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        break;
      case 2:
        g.drawImage(this.imgBgSmall, 34, 134, 20);
        g.drawImage(this.imgBgSmall, 115, 107, 20);
        g.drawImage(this.imgBgSmall, 45, 81, 20);

        if (this.unitStats[this.activeSlot][0] == 1) {
          g.drawImage(this.characterImages[this.activeSlot], 34 + this.pedestalOffsets[this.activeSlot][0], 134 + this.pedestalOffsets[this.activeSlot][1], 20);
        }
        if (this.unitStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 45 + this.pedestalOffsets[leftSlot2][0], 81 + this.pedestalOffsets[leftSlot2][1], 20);
        }
        if (this.unitStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], 115 + this.pedestalOffsets[frontSlot2][0], 107 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        break;
      case 3:
        g.drawImage(this.bannerImage, this.screenWidth / 2 - this.bannerImage.getWidth() / 2, 133, 20);
        g.drawImage(this.imgBgSmall, 9, 81, 20);
        g.drawImage(this.imgBgSmall, this.screenWidth - this.imgBgSmall.getWidth() - 9, 81, 20);

        if (this.unitStats[this.activeSlot][0] == 1) {
          g.drawImage(this.heroBackImages[this.activeSlot], this.screenWidth / 2 - this.bannerImage.getWidth() / 2 + this.shadowData2[this.activeSlot][0], 133 + this.shadowData2[this.activeSlot][1], 20);
        }
        if (this.unitStats[frontSlot2][0] == 1) {
          g.drawImage(this.characterImages[frontSlot2], this.screenWidth - this.imgBgSmall.getWidth() - 9 + this.pedestalOffsets[frontSlot2][0], 81 + this.pedestalOffsets[frontSlot2][1], 20);
        }
        if (this.unitStats[leftSlot2][0] == 1) {
          g.drawImage(this.characterImages[leftSlot2], 9 + this.pedestalOffsets[leftSlot2][0], 81 + this.pedestalOffsets[leftSlot2][1], 20);
        }
      }
    }
  }

  public void paintSelectScreen(Graphics g) {
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    g.drawImage(this.backgroundImage2, 0, 0, 20);

    int idleFrame = 96;
    int idleDirection = 51;

    drawSoftKeys(g, "确定", "返回");
    paintFigures(g);

    switch (this.keyCode)
     {
    case 53:
    case -6:
      // Confirm is ignored on an empty slot. The left and right keys here move into empty slots as
      // well.
      if (this.unitStats[this.activeSlot][0] != 1) break;
      this.cursorFrame = 1;

      break;
    case -4:
      this.activeSlot = ((short)(this.activeSlot + 1));

      if (this.activeSlot > 2) {
        this.activeSlot = 0;
      }
      // facingLeft picks the direction of the rotation in paintFigures.
      this.facingLeft = false;
      this.animStep = 0;

      break;
    case -3:
      this.activeSlot = ((short)(this.activeSlot - 1));

      if (this.activeSlot < 0) {
        this.activeSlot = 2;
      }
      this.animStep = 0;
      this.facingLeft = true;

      break;
    case -7:
      this.mode = 0;

    }

    this.keyCode = 8888;
  }

  /**
   * At attackFrame 3 both layouts come to rest at the same spots: left at (67, y), middle at (34,
   * y-30) and right at (100, y-30). At frame 0 each label starts from the spot it held before the
   * turn, so over three paints the row appears to rotate, and layoutMode picks the direction.
   */
  public void drawTripleButtons(Graphics g, String left, String middle, String right, int y) {
    if (this.layoutMode == 0) {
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

  public void paintStatusScreen(Graphics g)
  {
    // Caps the slide at its resting frame. It is reset to 0 when the rotation changes and grows by
    // one on each paint.
    if (this.attackFrame >= 3) {
      this.attackFrame = 3;
    }
    int offset = 6;

    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    g.drawImage(this.backgroundImage2, 0, 0, 20);

    drawSoftKeys(g, "确定", "返回");

    drawPanel(g, 11, 22 + offset, 169, 94, 6954256, true);
    drawPanel(g, 14, 25 + offset, 163, 88, 6954256, true);

    drawPanel(g, 43, offset, 105, 37, 6954256, true);
    drawPanel(g, 46, offset + 3, 99, 31, 6954256, true);

    // The 30x30 clip shows one cell of arrowImage3, and shifting the image picks the cell. Slot 1
    // starts 180 px into the sheet (47 - -133) and slot 2 starts 210 px in.
    g.setClip(47, offset + 4, 30, 30);
    switch (this.activeSlot) {
    case 0:
      g.drawImage(this.arrowImage3, 47, offset + 4, 20);
      break;
    case 1:
      g.drawImage(this.arrowImage3, -133, offset + 4, 20);
      break;
    case 2:
      g.drawImage(this.arrowImage3, -163, offset + 4, 20);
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

    // Anchor 24 is TOP|RIGHT, so the values are right-aligned. Index 2/4 is shown under 体力 and 3/5
    // under 法力, index 6 under 攻击, 1 under 等级, 8 under 敏捷, 7 under 防御 and 9 under 武术.
    g.drawString(String.valueOf(this.unitStats[this.activeSlot][2]) + "/" + String.valueOf(this.unitStats[this.activeSlot][4]), 20 + valueOffset + 17, rowStep + 0, 24);

    g.drawString(String.valueOf(this.unitStats[this.activeSlot][3]) + "/" + String.valueOf(this.unitStats[this.activeSlot][5]), 20 + valueOffset + 17, rowStep + 18, 24);

    // The value under 经验 comes from characterLevels, not from unitStats.
    g.drawString(String.valueOf(this.characterLevels[this.activeSlot]), 18 + valueOffset + 15, rowStep + 36, 24);

    g.drawString(String.valueOf(this.unitStats[this.activeSlot][6]), 18 + valueOffset + 15, rowStep + 54, 24);

    g.drawString(String.valueOf(this.unitStats[this.activeSlot][1]), 115 + valueOffset - 7, rowStep + 0, 24);

    g.drawString(String.valueOf(this.unitStats[this.activeSlot][8]), 115 + valueOffset - 7, rowStep + 18, 24);

    g.drawString(String.valueOf(this.unitStats[this.activeSlot][7]), 115 + valueOffset - 7, rowStep + 36, 24);

    g.drawString(String.valueOf(this.unitStats[this.activeSlot][9]), 115 + valueOffset - 7, rowStep + 54, 24);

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
    // Because of this reset, only frames 0 to 2 are shown. The 24x33 clip shows the sheet cell at
    // x offset 0, 25 or 48.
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

    switch (this.keyCode)
     {
    case 53:
    case -6:
      // The first label passed to drawTripleButtons rests at the bottom centre, and that label is
      // the one confirm opens: posY 0 opens 装备, 1 opens 物品, 2 opens 武功.
      switch (this.posY) {
      case 0:
        this.cursorFrame = 2;
        break;
      case 1:
        this.cursorFrame = 3;
        break;
      case 2:
        this.cursorFrame = 5;
        break;
      }

      break;
    // The right key turns posY 0→2→1→0, and the left key turns it 0→1→2→0.
    case -4:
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
    case -3:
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
    case -7:
      this.cursorFrame = 0;

      break;
    }
    this.keyCode = 8888;
  }
}
