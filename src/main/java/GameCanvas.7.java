import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
	 public boolean running;
	 public int index,colIndex,colOffset,choice,hp;
	 public Image background;
	 public Image frameImage;
	 public int mode = 0,keyCode = 0;
	 public BattleUnit enemies[] = null;
	 public Font font;
	 
	 public short unitStats[][] = new short[3][32];//[N#][0]:状态 [2]:当前HP [3]:当前MP [4]:最大HP [6]:攻击 [7]:防御 [20]:随身道具 [22]:防具
	 public short itemCounts[][] = new short[70][2];//[I#][0]:当前经验 [1]:等级
	 public String itemNames[][] = new String[46][2];//[I#][0]:名称
	 public short cardTable[][] = new short[26][11];
	 public short tileCol,tileRow,activeSlot = 0;
	 public int statIndex;
	 public byte turnOrder[] = new byte[6]; //排序后回合顺序  0~2:unitStats单位 10以上:partyMembers单位
	 public byte actionPlan[][] = new byte[3][2];//战场动作  [0]:攻击目标+10 [1]:动作类型(-1普通攻击, 0~19道具, 23以上技能)
	 public byte jumpState = 0,fallState = 0,battleState2 = 0;
	 public short partyMembers[][] = new short[3][6];//[P#][0]:卡片ID [1]:当前HP [2]:攻击 [3]:防御
	 public short menuPositions[][] = {{124, 197}, {104, 217}, {124, 237}, {15, 190}, {30, 208}, {16, 226}};
	 
	 public byte battleState = 0;//战斗结果 1,2:战斗结束
	 public byte actionFrame;
	 public short bonus;
	 public byte lastTarget = -1;
	 public byte attackIndex = 0;
	 public byte camp;
	
	 public static Random random = new Random();
	 
	 public void stepBattle(Graphics g)
	 {
		 // jumpState is the number of turnOrder entries this round. When all have acted, the round
		 // resets and the result is checked before any end-of-round healing.
		 if(fallState >= jumpState)//本轮所有单位行动完毕
		 {
				 keyCode = 8888;
				 fallState = 0;
				 mode = 0;
				 activeSlot = 0;
		    	 battleState = checkBattleResult();
		    	 if(battleState == 1 || battleState == 2)
		    	 {
		    		 mode = 6;
		    	 }
		    	 else
		    	 if(unitStats[0][20] == 33)//随身道具回复HP
		    	 {
		    		 // Only unit 0 is healed, by the product of two item levels, capped at max HP.
		    		 unitStats[0][2] += itemCounts[33][1]*itemCounts[51][1];
		    		 if(unitStats[0][2]>unitStats[0][4])
		    			 unitStats[0][2] = unitStats[0][4];
		    	 }
			 return;
		 }
		 choice = (int)turnOrder[fallState];
		 if (choice < 3)
		 {
			 colIndex = (int)actionPlan[choice][0] -10;//攻击目标
			 // State 2 means skip this turn; it is cleared to 1 here, so the unit acts normally on
			 // the following round.
			 if (unitStats[choice][2] <= 0 || unitStats[choice][0] == 2)
			 {
				 unitStats[choice][0] = 1;
				 fallState++;//单位无法行动，则继续
				 return;
			 }
			 if (attackIndex == 0 && colIndex >= 0)
			 {
				 // Only retargets when no death animation is running. It takes the first living
				 // party member and writes it back to actionPlan, so the later frames hit the same
				 // unit.
				 if (partyMembers[colIndex][1] <= 0) //原攻击目标死亡，则找新目标
				 {
					 index = 0;
					 colIndex = -1;
					 for(;index < 3;index++)
					 {
						 if (partyMembers[index][1] > 0)
						 {
							 colIndex = index;
							 actionPlan[choice][0] = (byte)(colIndex + 10);
							 break;
						 }
					 }
					 // Every party member is dead. The turn is skipped and checkBattleResult runs
					 // when the round ends.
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
			 if(attackIndex == 0 && partyMembers[choice-10][1] <= 0)
			 {
				 fallState++;//死亡单位不行动,直接进入下一单位
				 return;
			 }
		 }
		 drawBackground(g);//画出地形
		 for (index = 0;index < 3;index++)
		 {
			 if(unitStats[index][0] > 0)
				 if(choice != index && lastTarget != index)//非行动单位
					 drawUnit(g,menuPositions[index][0],menuPositions[index][1],index,0,0,0);
		 }
		 for (index = 0;index < 3;index++)
		 {
			 if(partyMembers[index][1] > 0)//非死亡
				 if(index != colIndex && choice-10 != index)//非攻击目标
					 drawUnit(g,menuPositions[index + 3][0],menuPositions[index + 3][1],partyMembers[index][0],0,0,0);
		 }
		 // While a death animation runs, the defeated unit is colIndex for an own-side attacker
		 // and lastTarget for a party attacker.
		 if (attackIndex == 1)
		 {
			 drawCombatant(choice,(colIndex==-1?lastTarget:colIndex),g);
			 return;
		 }	 
		 if (choice < 3)
		 {
			 actionFrame++;
			 if (actionPlan[choice][1] == -1)//普通攻击
			 {
				 // Four frames per normal attack. Damage is fixed on frame 1, and the number rises
				 // 4 px per frame. It is only applied on frame 4.
				 switch (actionFrame)
				 {
				 case 1:
					 // Attack minus defense, at least 1. Attack 12 against defense 15 still deals
					 // 1.
					 bonus = (short)(unitStats[choice][6] - partyMembers[colIndex][3]);
					 if(bonus <= 0)//最小伤害为1
						 bonus = 1;
					 activeSlot = (short)choice;
					 drawUnit(g,menuPositions[colIndex + 3][0],menuPositions[colIndex + 3][1],partyMembers[colIndex][0],0,0,0);//画防御方
					 drawUnit(g,menuPositions[colIndex + 3][0]+20, menuPositions[colIndex + 3][1], choice,1,0,0);//画进攻方
					 break;
				 case 2:
					 drawUnit(g,menuPositions[colIndex + 3][0]-7,menuPositions[colIndex + 3][1],partyMembers[colIndex][0],0,0,0);//画防御方
					 drawUnit(g,menuPositions[colIndex + 3][0]+20, menuPositions[colIndex + 3][1], choice,1,0,0);//画进攻方
					 g.setColor(0xFF0000);
				     g.drawString(String.valueOf(bonus),menuPositions[colIndex + 3][0]+8,menuPositions[colIndex + 3][1]-28, 20);//扣血提示
					 break;
				 case 3:
					 drawUnit(g,menuPositions[colIndex + 3][0],menuPositions[colIndex + 3][1],partyMembers[colIndex][0],0,0,0);//画防御方
					 drawUnit(g,menuPositions[choice][0], menuPositions[choice][1], choice,0,0,0);//复位进攻方
					 g.setColor(0xFF0000);
				     g.drawString(String.valueOf(bonus)+"",menuPositions[colIndex + 3][0]+8,menuPositions[colIndex + 3][1]-32, 20);//扣血提示
					 break;
				 case 4:
					 drawUnit(g,menuPositions[colIndex + 3][0], menuPositions[colIndex + 3][1],  partyMembers[colIndex][0],0,0,0);//画防御方
					 drawUnit(g,menuPositions[choice][0], menuPositions[choice][1], choice,0,0,0);//复位进攻方
					 g.setColor(0xFF0000);
				     g.drawString(String.valueOf(bonus)+"",menuPositions[colIndex + 3][0]+8,menuPositions[colIndex + 3][1]-36, 20);//扣血提示
				     resolveAttack(choice,colIndex,-1);
				     break;
				 }
			 }
			 
			if(actionPlan[choice][1]>=0 && actionPlan[choice][1]<=19)//使用道具
			 {
				 int spell;
				 drawUnit(g,menuPositions[choice][0], menuPositions[choice][1],choice,0,0,0);
				 if(actionFrame%2==0)
				 {
					 g.setColor(0xFFFFFF);
					 g.fillArc(menuPositions[choice][0]-8, menuPositions[choice][1]-20, 8, 8, 0, 360);
				 }
				 switch (actionFrame)
				 {
				 case 1: //准备绘图
					 // Items use the acting unit itself as target (activeSlot), and the item's
					 // level as the shown value.
					 spell = actionPlan[choice][1];
					 bonus = itemCounts[spell][1];
					 activeSlot = (short)choice;
					 drawEffect(g,1,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 break;
				 case 2: 
					 drawEffect(g,1,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 drawEffect(g,2,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 break;
				 case 3: 
					 drawEffect(g,1,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 drawEffect(g,2,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 drawEffect(g,3,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 break;
				 case 4: 
					 drawEffect(g,2,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 drawEffect(g,3,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 drawEffect(g,4,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 break;
				 case 5:
				     drawEffect(g,3,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
				     drawEffect(g,4,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
				     drawEffect(g,5,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 break;
				 case 6:
					 drawEffect(g,4,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 drawEffect(g,5,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 break;
				 case 7:
					 drawEffect(g,5,menuPositions[choice][0]-7+4, menuPositions[choice][1]+8,0);
					 break;
				 }
				 // From frame 5 the value rises 2 px per frame; the item takes effect at frame 7.
				 if(actionFrame > 4)
				 {
					 g.setColor(0xFF00FF);
					 g.drawString(bonus+"",menuPositions[choice][0]+8,menuPositions[choice][1]-34 - ((actionFrame-4) << 1), 20);
					 if(actionFrame >= 7)
						 resolveAttack(choice,activeSlot,actionPlan[choice][1]);
				 }
			 }
			 if(actionPlan[choice][1]>=23)//技能攻击
			 {
				 if(actionFrame==1)//法术伤害: 技能威力×属性/20 - 对方防御/2, 最小为4
				 {
					// The product is computed as int before the cast. Example: power 10, attribute
					// 30, defense 8 gives 300/20 - 4 = 11; anything below 4 becomes 4.
					bonus = (short)(unitStats[choice][actionPlan[choice][1]+6]*unitStats[choice][9]/20);
					bonus -= (short)(partyMembers[colIndex][3] >> 1);
					if(bonus < 4)bonus = 4;
				 }
				 drawUnit(g,menuPositions[choice][0], menuPositions[choice][1], choice,0,0,0);
				 if ((choice==0||choice==1||choice==2)&&actionFrame%2==1)
				 {
					 g.setColor(0xFFFFFF);
					 g.fillArc(menuPositions[choice][0]-8, menuPositions[choice][1]-20, 8, 8, 0, 360);
				 }
				 // index is the last effect frame: 5 for unit 0, and 5, 8 or 11 for skills 23, 24
				 // and 25 of units 1 and 2. Damage is applied at index+2.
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
				 if (actionFrame<=index && actionFrame%4==0)
				 {
					 drawUnit(g,menuPositions[colIndex + 3][0]-7,menuPositions[colIndex + 3][1],partyMembers[colIndex][0],0,0,0);//画防御方
				 }
				 else
				 {
					 drawUnit(g,menuPositions[colIndex + 3][0],menuPositions[colIndex + 3][1],partyMembers[colIndex][0],0,0,0);//画防御方
				 }
				 if (actionFrame>=index)
				 {
					 g.setColor(0xFF0000);
				     g.drawString(String.valueOf(bonus)+"",menuPositions[colIndex + 3][0]+10,menuPositions[colIndex + 3][1]-32 - ((actionFrame-(index-1)) << 1), 20);
				 }
				 if (actionFrame<=index)
				 {
					 if (choice == 0) 
					 {
						if (actionPlan[choice][1]==25)
						{
							tileCol = (short)(menuPositions[colIndex + 3][0]);
							tileRow = (short)(menuPositions[colIndex + 3][1]-actionFrame*18);
							drawEffect(g,3,tileCol,tileRow,1);
						}
						else
						{
							// Per-frame step of the projectile from attacker to target. Attacker
							// (124,197) against target (15,190) gives 21 and 1; a zero step is
							// raised to 1 so the effect still moves.
							tileCol = (short)((menuPositions[choice][0]-menuPositions[colIndex + 3][0])/index);
							tileRow = (short)((menuPositions[choice][1]-menuPositions[colIndex + 3][1])/index);
							tileCol = (tileCol == 0)?(short)(tileCol+1):tileCol;//修正误差
							tileRow = (tileRow == 0)?(short)(tileRow+1):tileRow;
							drawEffect(g,actionPlan[choice][1]-23+1,menuPositions[choice][0]-actionFrame*tileCol,menuPositions[choice][1]-actionFrame*tileRow+4,1);
						}
					 }
					 if (choice == 1) 
						drawEffect(g,actionPlan[choice][1]-23+1,menuPositions[colIndex + 3][0],menuPositions[colIndex + 3][1],3);
					 if (choice == 2)
						drawEffect(g,actionPlan[choice][1]-23+1,menuPositions[colIndex + 3][0],menuPositions[colIndex + 3][1],4);
				 }	 
				 if(actionFrame>=index+2) 
				 {
					 camp = 0;
					 resolveAttack(choice,colIndex,actionPlan[choice][1]);
				 }
			 }
		 }
		 else
		 {
			 choice -= 10;
			 actionFrame++;
			 switch (actionFrame)
			 {
			 case 1: 
				 index = 0;colOffset = 0;
				 while (index < 3)
				 {
					if(unitStats[index][0] > 0)
						if(unitStats[index][2] > 0)//生存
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
				 index = 0;
				 // Picks the n-th living enemy counting from 0. With unit 0 dead and units 1 and 2
				 // alive, colOffset is 0 or 1, and the walk below ends with index one past the
				 // chosen unit, hence lastTarget = index - 1 afterwards.
				 colOffset = Math.abs(random.nextInt()) % colOffset;//随机选择目标
				 lastTarget = -1;
				 while(lastTarget < colOffset)
				 {
					 if(unitStats[index][0] > 0)
						 if(unitStats[index][2] > 0)//生存
							 lastTarget++;
					 index++;
				 }
				 

				 lastTarget = (byte)(index - 1);
				 bonus = (short)(partyMembers[choice][2] - unitStats[lastTarget][7]);
				 // Party damage has a per-card floor taken from cardTable field 9 instead of 1.
				 if(bonus <= cardTable[partyMembers[choice][0]][9])//最小伤害
					 bonus = cardTable[partyMembers[choice][0]][9];
				 activeSlot = (short)lastTarget;
				 drawUnit(g,menuPositions[lastTarget][0], menuPositions[lastTarget][1], lastTarget,0,0,0);//画防御方
				 drawUnit(g,menuPositions[lastTarget][0]-30, menuPositions[lastTarget][1], partyMembers[choice][0],1,0,0);//画进攻方
				 break;
			 case 2: 
				 drawUnit(g,menuPositions[lastTarget][0]+7, menuPositions[lastTarget][1], lastTarget,0,0,0);//画防御方
				 drawUnit(g,menuPositions[lastTarget][0]-30, menuPositions[lastTarget][1], partyMembers[choice][0],1,0,0);//画进攻方
				 g.setColor(0xFF0000);
			     g.drawString(String.valueOf(bonus),menuPositions[lastTarget][0]+9,menuPositions[lastTarget][1]-30, 20);//扣血提示
				 break;
			 case 3: 
				 drawUnit(g,menuPositions[lastTarget][0], menuPositions[lastTarget][1], lastTarget,0,0,0);//复位防御方
				 drawUnit(g,menuPositions[choice+3][0], menuPositions[choice+3][1], partyMembers[choice][0],0,0,0);//复位进攻方
				 g.setColor(0xFF0000);
			     g.drawString(String.valueOf(bonus),menuPositions[lastTarget][0]+9,menuPositions[lastTarget][1]-34, 20);//扣血提示
				 break;
			 case 4: 
				 drawUnit(g,menuPositions[lastTarget][0], menuPositions[lastTarget][1], lastTarget,0,0,0);//复位防御方
				 drawUnit(g,menuPositions[choice+3][0], menuPositions[choice+3][1], partyMembers[choice][0],0,0,0);//复位进攻方
				 g.setColor(0xFF0000);
				 g.drawString(String.valueOf(bonus),menuPositions[lastTarget][0]+9,menuPositions[lastTarget][1]-38, 20);//扣血提示
			     resolveAttack(choice, lastTarget,-2); 
			     break;
			 } 
		 }
	}
	 
	 public void resolveAttack(int attacker,int target,int spell)//attacker:攻击主体 target:攻击目标 spell:招式(-2为partyMembers单位攻击)
	 {
		 if(spell >= -1)//unitStats单位行动
		 {
			 if(spell==-1)//普通攻击
				 partyMembers[target][1] = (short)(partyMembers[target][1] - bonus);
			 if (spell>=23)
			 {
				  switch (attacker)
				  {
				  case 0:
					  partyMembers[target][1] -= bonus;
					  break;
				  case 1: 
					  switch (spell)
					  {
					  case 23: 
						  partyMembers[target][4] = (short)(partyMembers[target][4] - bonus);
						  if (partyMembers[target][4]<0){partyMembers[target][4] = 0;}
						  // Re-sorts turn order from the next slot on, so the lowered value can
						  // change who still acts this round.
						  sortTurnOrder(fallState+1);
						  break;
					  case 24: 
						  partyMembers[target][3] = (short)(partyMembers[target][3] - bonus);
						  if (partyMembers[target][3]<0) partyMembers[target][3] = 0;
						  break;
					  case 25:
						  partyMembers[target][2] = (short)(partyMembers[target][2] - bonus);
						  if (partyMembers[target][2]<0) partyMembers[target][2] = 0;
						  break;
					  }
					  break;
				  case 2: 
					  if (spell > 23)//吸取伤害的1/4回复HP
					  {
						  // The drain is a quarter of the HP actually removed. With bonus 20 and
						  // target HP 12, the attacker heals 12>>2 = 3, not 20>>2 = 5.
						  if((partyMembers[target][1]-bonus)>=0)
							  unitStats[attacker][2] += (bonus >> 2);
						  else
							  unitStats[attacker][2] += (partyMembers[target][1] >> 2);
						  if(unitStats[attacker][2]>unitStats[attacker][4])unitStats[attacker][2]=unitStats[attacker][4];
					  }
					  partyMembers[target][1] -= bonus;
					  break;
				  }
				  // The MP cost sits at spell+3, so skill 23 reads cost from field 26; no MP check
				  // is made here.
				  unitStats[attacker][3] -= unitStats[attacker][spell+3];//消耗MP
			  }
			 //使用道具
			 if(spell>=0 && spell<=19)
			 {
				 
				 hp = 0;
				if((int)unitStats[target][2] == 0)
					 hp = 1;
				 addItemStat((byte)spell,(byte)target);
				  
				 // A unit that was at 0 HP before the item and is alive after it gets state 2, so
				 // the check at the top of stepBattle skips its next turn once and then sets it
				 // back to 1.
				 if(unitStats[target][2]>0 && hp==1 ) unitStats[target][0] = 2;
			 }
			 
			 if(partyMembers[target][1]<=0 &&(spell<0 || spell>19))
			 {
				 partyMembers[target][1] = 0;
				 // fallState is not advanced here; attackIndex 1 hands the next frames to
				 // drawCombatant, which moves to the next unit once the death animation ends.
				 attackIndex = 1;
			 }
			 else
			 {
				 if(spell == -1)//普通攻击
				 {
					index = 0;
					// Armor 27 gives a fixed 250, armor 34 scales with two item levels, and the
					// value is capped at 800.
					if(unitStats[attacker][22] == 27)//防具决定几率
						index = 250;
					if(unitStats[attacker][22] == 34)
						index += itemCounts[52][1]*itemCounts[34][1];
					if(index > 800)
						index = 800;
					 // When the roll succeeds, fallState is not advanced, so the same unit attacks
					 // again before the turn passes on.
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
			 unitStats[target][2] -= bonus;//扣血
			 if(unitStats[target][2]<=0)
			 {
				 unitStats[target][2] = 0;
				 attackIndex = 1;
			 }
			 else
			 {
				 // The extra-attack chance for party units comes from cardTable field 10.
				 if(chance(cardTable[partyMembers[attacker][0]][10]))
				 {
					 battleState2 = 0;
				 }
				 else
					 fallState++;
				 lastTarget = -1;
			 }
		 }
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
		 // Gem IDs start at 28; experience for gem n is kept at itemCounts[n+18].
		 hp = unitStats[colID][type] - 28;//提取宝石ID
		 itemCounts[hp+46][0] += value;	//累计附加宝石经验
		 // Reaching 20 resets experience to 0, so any excess is lost: 15 + 7 levels up and keeps
		 // nothing of the 2 over.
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
				 		 // Gems 28 to 31 raise fields 6 to 9, and gem 32 raises max HP. Other gems
				 		 // level up without a stat gain.
				 		 statIndex = 6+hp;
				 		 break;
				 	case 32:
				 		 statIndex = 4;
				 		 break;
				 }
				 if(statIndex >= 0)//如果有对应属性，则属性增加对应等级值
					 unitStats[colID][statIndex] += itemCounts[hp+28][1];
				 return itemNames[hp+28][0] + "\u5347\u7ea7\uff01";
				 }
		 else
				return "";	 
		}
	 
	 /**
	  * A three-frame defeat animation. The defeated unit is drawn only before the first frame, and
	  * frame 3 ends the action.
	  */
	 public void drawCombatant(int choice,int target,Graphics g)//画战斗动画帧
	 {
		 
		 if(choice < 3)
		 {
			 drawUnit(g,menuPositions[choice][0],menuPositions[choice][1],this.choice,0,0,0);
			 // Party slots follow the three own-side entries in menuPositions.
			 target = target + 3;
			 if(actionFrame==0)
				drawUnit(g,menuPositions[target][0],menuPositions[target][1],partyMembers[target-3][0],0,0,0);
		 }
		 else
		 {
			 int slot = choice - 10 + 3;
			 drawUnit(g,menuPositions[slot][0],menuPositions[slot][1],partyMembers[slot-3][0],0,0,0);
			 if(actionFrame==0)
				drawUnit(g,menuPositions[target][0],menuPositions[target][1],target,0,0,-1);
		 }
		 switch(++actionFrame)
		 {
		 	case 1:drawEffect(g,1,menuPositions[target][0]+7,menuPositions[target][1]+10,2);break;
		 	case 2:drawEffect(g,2,menuPositions[target][0]+7,menuPositions[target][1]-20,2);break;
		 	case 3:drawEffect(g,2,menuPositions[target][0]+7,menuPositions[target][1]-40,2);
		 		   attackIndex = 0;actionFrame = 0;fallState++;lastTarget = -1;
		 		   break;
		 }
	 }
}
