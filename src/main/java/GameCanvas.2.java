import javax.microedition.lcdui.Canvas;

// Holds the game's data tables (character names and skills, items, cards and
// experience) and the initTables method that fills them in.
public class GameCanvas extends Canvas implements Runnable {

    public boolean running;
    public int index;
    public int colOffset;
    public int choice;

    public int[] expTable = new int[50];
    public String[] characterNames = new String[3];
    /**
     * Row i belongs to characterNames[i]. Columns 0, 2 and 4 hold three skill names, and each is
     * followed in the next column by its description.
     */
    public String[][] attrNames = new String[3][6];
    /**
     * Column 1 holds the amount each item gives, matching the number written in the same row's
     * description in itemNames. That text is not parsed here, so the two must be changed together.
     * Column 0 is never set here and stays 0. Rows 28 onward get no amount, and rows 46 to 69 have
     * no name at all.
     */
    public short[][] itemCounts = new short[70][2];
    /**
     * Rows 28 to 34 and 40 to 44 are never assigned and stay null. Rows 36, 38, 39 and 45 instead
     * get an empty description string.
     */
    public String[][] itemNames = new String[46][2];
    /**
     * Rows 0 to 2 and 25 are never filled and stay all zeros, while rows 3 to 24 set all 11
     * columns. Each literal must fit in a short, at most 32767, or the assignment no longer
     * compiles without a cast.
     */
    public short[][] cardTable = new short[26][11];

    /**
     * Writes only the listed entries and clears nothing. Every slot it skips keeps Java's default,
     * null for strings and 0 for numbers. Running it again rewrites the same values.
     */
    public void initTables()
    {
        // One variable serves every table. Each block sets it just before writing, so a block
        // moved without its own assignment line would write into another row.
        int i = 0;

        characterNames[i] = "李玉英";
        attrNames[i][0] = "飞火链锁";
        attrNames[i][1] = "具有一定的杀伤力";
        attrNames[i][2] = "螺旋火";
        attrNames[i][3] = "能给敌人造成重创";
        attrNames[i][4] = "圣火咆哮";
        attrNames[i][5] = "很耗精力";

        i = 1;
        characterNames[i] = "吴雯莲";
        attrNames[i][0] = "行王拳初级";
        attrNames[i][1] = "将相帝王入门之拳";
        attrNames[i][2] = "行王拳中级";
        attrNames[i][3] = "能给敌人造成重创";
        attrNames[i][4] = "行王拳高级";
        attrNames[i][5] = "很耗精力";

        i = 2;
        characterNames[i] = "林月儿";
        attrNames[i][0] = "指禅功初级";
        attrNames[i][1] = "以指之威力制敌";
        attrNames[i][2] = "指禅功中级";
        attrNames[i][3] = "能给敌人造成重创";
        attrNames[i][4] = "指禅功高级";
        attrNames[i][5] = "很耗精力";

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

        // Card rows start at 3, not 0.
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
        // The running step starts equal to the first threshold, so the first step actually added
        // is 19, not 16.
        choice = expTable[0];

        // The loop uses the fields index and choice as its counter and running step. After
        // initTables returns, index equals expTable.length (50) and choice holds the last step,
        // and whatever they held before is lost. The totals grow past 32767 early, so this table
        // needs int even though the other numeric tables use short.
        for (index = 1; index < expTable.length; index++)
        {
            // Integer division drops the fraction of each 20% increase. From step 16, 16*2/10 = 3
            // makes the step 19, so expTable[1] = 16 + 19 = 35. Next, 19*2/10 = 3 gives 22 and
            // expTable[2] = 57. Then 22*2/10 = 4 gives 26 and expTable[3] = 83. Multiplying before
            // dividing keeps more of the increase: 16/10*2 would give only 2.
            choice += choice * 2 / 10;
            expTable[index] = expTable[index - 1] + choice;
        }
    }
}
