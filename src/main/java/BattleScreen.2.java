import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {
   public OverlayScreen battleInfo;
   public HudPanel hudPanel;
   public Pet[] party;
   private Pet[] boxTeam;
   private Pet[] enemyUnits;
   public byte lives = 3;
   public byte boxCapacity = 10;
   public byte[] caughtFlags;
   public byte mode = 1;
   public byte count;
   public byte cursor = -1;
   public byte promptShown;
   static int screenId = 1;
   private byte actionState = 0;
   private byte battleType;
   private byte activeSide = 0;
   StringBuffer[] itemNames;
   private StringBuffer[] categoryNames;
   private StringBuffer[] descriptions;
   StringBuffer[] menuItems;
   public byte buying = 0;
   private byte cellSize = 8;
   private byte[][] animFrames2;
   private byte colorIndex;
   private byte battleStep = 0;
   public byte messageVisible;
   private byte phaseIndex;
   private short animTimer2 = 0;
   private short targetX;
   private short targetY;
   private short bestScore;
   private byte[][] aiScores;
   private byte[] animStates;
   private byte attackPhase = 1;
   private byte hitMultiplier;
   private short[] damageQueue = new short[2];
   private byte[][] adjacentPairs = {{2, 3}, {3, 4}, {4, 0}, {0, 1}, {1, 2}};
   private int barWidth = 0;
   private Image[] images = new Image[2];
   public byte selectedMode = -2;
   private boolean[] enabledFlags = {true, true, true, true, true};
   private byte[][] unitSlots;
   private byte pendingAction;
   private short[][] expResults;
   public byte[] attackPowers;
   public byte[][] animalLookup;
   private StringBuffer[] bookNames;
   private StringBuffer[] evoNames;
   private StringBuffer[] cancelLabels;
   private byte[] comboBuffer = new byte[9];
   private byte[][] bonusTable2;
   private byte savedMode;

   public final void paint(Graphics g) {
      graphics = g;
      directGraphics = DirectUtils.getDirectGraphics(g);
      // Draw the overlay once with offset 0, then restore the offset so later draws of the overlay
      // still use it.
      if(battleInfo.initCount == 0) {
         ++battleInfo.initCount;
         byte back = battleInfo.offset;
         battleInfo.offset = 0;
         battleInfo.draw(g);
         battleInfo.offset = back;
      }

      switch(screenId) {
      case -125:
         ((Unit)null).release();
         break;
      case -50:
         drawBattleBackground();
         drawStage(true);
         drawIndicator(g, 0, 128, 10, false, stateFlags[2] == 0);
         drawIndicator(g, 122, 128, 10, true, stateFlags[3] == 0);
         switch(actionState) {
         case 0:
            if(battleType > 2) {
               // The entry slide for battle types above 2 starts only when stateFlags[2] is 0,
               // stateFlags[0] is 12 and the state is still -1. Because of the else-if, nothing is
               // drawn on the frame the state turns to 0.
               if(stateFlags[2] == 0 && animStates[0] == -1 && stateFlags[0] == 12) {
                  animStates[0] = 0;
               } else if(animStates[0] == 0 || animStates[0] == 2) {
                  // Each animal has three frames: row times 3 plus the variant in unitSlots[0][1].
                  // The sprite starts at x = 190 + animTimer2 and moves 2 pixels a frame until the
                  // timer reaches 0, which sets state 2.
                  drawAnimFrame(0, 0, animalLookup[enemyUnits[unitSlots[0][0]].attrs[0]][1] * 3 + unitSlots[0][1], 190 + animTimer2, 90, false, 0);
                  animTimer2 = approach(animTimer2, 0, 2, false);
                  if(animTimer2 == 0) {
                     animStates[0] = 2;
                  }
               }
            } else if(battleType < 2) {
               drawActivePet(enemyUnits, 0, 190, 90);
            }

            drawActivePet(party, 1, 56, 205);
            break;
         default:
            break;
         }
         break;
      case -31:
         drawBattleBackground();
         releaseBattleData();
         drawPanel(142, 194, 98, 26, 0);
         drawIcon(party[unitSlots[1][0]].attrs[6] + 5, 151, 207, 3, 0, graphics);
         drawText(petName(party[unitSlots[1][0]].attrs[0]).toString(), 200, 196, 17, 5, 0);
         drawBox(170, 179, 68, 14, 5);
         drawIcon(34, 172, 180, 0, 0, graphics);
         // Shown as 100 plus the bonus, so an aiScores value of 15 reads "115%".
         drawNumber(100 + aiScores[1][0] + "%", 234, 192, 1, 1);
         drawPlayerPanel();
         drawPanel(0, 0, 98, 26, 0);
         drawIcon(enemyUnits[unitSlots[0][0]].attrs[6] + 5, 9, 13, 3, 0, graphics);
         drawText(petName(enemyUnits[unitSlots[0][0]].attrs[0]).toString(), 58, 2, 17, 5, 0);
         drawText(enemyUnits[unitSlots[0][0]].attrs[2] + "lớp", 100, 2, 0, 0, 0);
         drawBox(2, 27, 68, 16, 5);
         drawIcon(34, 4, 30, 0, 0, graphics);
         drawNumber(100 + aiScores[0][0] + "%", 66, 41, 1, 1);
         drawIcon(caughtFlags[enemyUnits[unitSlots[0][0]].attrs[0]] == 2?25:26, 72, 27, 0, 0, graphics);
         drawStage(actionState != 2);
         switch(actionState) {
         case -5:
            // Above -1 the gained value is shown, -1 shows the loss text and starts a 600 timer,
            // and anything below -1 draws nothing.
            if(expResults[unitSlots[1][0]][2] > -1) {
               String s = petName(party[unitSlots[1][0]].attrs[0]) + "trải nghiệm:";
               drawText(s, 6, 278, 36, 0, 0);
               drawNumber("" + expResults[unitSlots[1][0]][2], textWidth(s) + 6, 271, 0, 1);
               break;
            }

            if(expResults[unitSlots[1][0]][2] == -1) {
               drawText("Thú cưng của bạn đã mất kinh nghiệm", 6, 278, 36, 7, 0);
               startTimer(600);
            }
            break;
         case -3:
            // Only sides with a nonzero queued value get a number drawn.
            if(damageQueue[activeSide] != 0) {
               drawPlayerTurn((activeSide == 0?190:56) - 15, (activeSide == 0?90:205) - 34, activeSide, 1);
            }

            if(damageQueue[activeSide ^ 1] != 0) {
               drawPlayerTurn((activeSide == 1?190:56) - 15, (activeSide == 1?90:205) - 34, activeSide ^ 1, 1);
            }
            break;
         case -2: {
            drawPlayerTurn(sideCoord(activeSide, true) - 15, sideCoord(activeSide, false) - 34, activeSide ^ 1, hitMultiplier);
            if(unitSlots[activeSide][2] == 31 && damageQueue[activeSide] != 0) {
               drawPlayerTurn(sideCoord(activeSide ^ 1, true) - 15, sideCoord(activeSide ^ 1, false) - 34, activeSide, 1);
            }

            // Once the other side's aiScores[..][2] is 0, the hit display ends and the end-of-turn
            // amounts are queued for state -3.
            if(aiScores[activeSide ^ 1][2] == 0) {
               pendingAction = 0;
               actionState = -3;
               // End-of-turn effects for the acting side
               Pet[] own = activeSide == 0?enemyUnits:party;
               byte side = activeSide;
               damageQueue[side] = 0;
               if(own[unitSlots[side][0]].hasTrait(2)) {
                  // For example, a points[0] of 85 queues 8.
                  damageQueue[side] = (short)(own[unitSlots[side][0]].points[0] / 10);
               } else if(own[unitSlots[side][0]].hasTrait(5)) {
                  // The value stored in slot 5 is squared plus 4, so a stored 3 gives 13.
                  damageQueue[side] = (short)(unitSlots[side][5] * unitSlots[side][5] + 4);
               }

               if(hasTalent(own[unitSlots[side][0]], 3)) {
                  // Talent 3 raises the amount by attackPowers[3] percent; 13 with 50 becomes 19.
                  damageQueue[side] += damageQueue[side] * attackPowers[3] / 100;
               }

               if(damageQueue[side] != 0) {
                  showDamage(own[unitSlots[side][0]], side, false);
               }

               // End-of-turn effects for the other side
               Pet[] opposing = activeSide == 0?party:enemyUnits;
               int other = activeSide ^ 1;
               damageQueue[other] = 0;
               // The other side gets this only while its points[0] is above 0. The value is
               // negative, a share of points[2].
               if(opposing[unitSlots[other][0]].points[0] > 0 && hasTalent(opposing[unitSlots[other][0]], 4)) {
                  damageQueue[other] = (short)(-opposing[unitSlots[other][0]].points[2] * attackPowers[4] / 100);
                  showDamage(opposing[unitSlots[other][0]], other, true);
               }
            }
            break;
         }
         case -1: {
            byte line = activeSide;
            // A skill plays only when unitSlots[line][1] is 0.
            if(unitSlots[line][1] == 0) {
               // Ids split into a group of five and an index, so id 13 is group 2, skill 3. Ids 25
               // and up all fall into group 5 with index id - 25, so 31 gives skill 6.
               byte group = (byte)(unitSlots[line][2] / 5);
               byte skill = (byte)(unitSlots[line][2] % 5);
               if(group > 5) {
                  group = 5;
               }

               if(group == 5) {
                  skill = (byte)(unitSlots[line][2] - 25);
               }

               // The cost, hit roll and damage run only on the frame the animation reports
               // finished.
               if(playSkillAnim(group, group, skill, sideCoord(line, true), sideCoord(line, false), line ^ 1)) {
                  if(line == 1) {
                     // Only the player side pays the points[1] cost from bonusTable2[id][1]; the
                     // enemy pays nothing.
                     party[unitSlots[line][0]].points[1] -= bonusTable2[unitSlots[line][2]][1];
                     refreshPet(party[unitSlots[line][0]]);
                  }

                  Pet player = activeSide == 1?party[unitSlots[1][0]]:enemyUnits[unitSlots[0][0]];
                  Pet target = activeSide == 1?enemyUnits[unitSlots[0][0]]:party[unitSlots[1][0]];
                  byte attackType = unitSlots[activeSide][2];
                  // Phase -2 skips the roll and the damage math and leaves damageQueue as it was.
                  if(attackPhase != -2) {
                     barWidth = player.attrs[3] - target.attrs[3];
                     // Hit chance is 92 plus half the attr[3] gap plus any carried bonus. For
                     // example, 30 against 40 gives 87, a 13% miss on randomInt(100). Trait 1
                     // halves it.
                     barWidth = 92 + barWidth / 2 + unitSlots[activeSide][6];
                     if(player.hasTrait(1)) {
                        barWidth >>= 1;
                     }

                     byte random = (byte)randomInt(100);
                     attackPhase = 1;
                     // Any outcome but a miss clears the carried bonus.
                     unitSlots[activeSide][6] = 0;
                     // Ids 26-29 and 32 skip the hit roll. 26-28 queue minus ten times their
                     // power. 29 queues a random amount below its power. 32 moves all of the
                     // attacker's points[1] and zeroes it.
                     if(attackType > 25 && attackType < 30 || attackType == 32) {
                        switch(attackType) {
                        case 26:
                        case 27:
                        case 28:
                           damageQueue[activeSide ^ 1] = (short)(-bonusTable2[attackType][0] * 10);
                           break;
                        case 29:
                           damageQueue[activeSide ^ 1] = (short)randomInt(bonusTable2[attackType][0]);
                           break;
                        case 32:
                           damageQueue[activeSide ^ 1] = player.points[1];
                           player.points[1] = 0;
                           break;
                        default:
                           break;
                        }
                     } else if(random >= barWidth && !hasPassive(player, 35)) {
                        attackPhase = -1;
                        hitMultiplier = 1;
                        // A miss stores 20, which raises the next hit chance by 20.
                        unitSlots[activeSide][6] = 20;
                        damageQueue[activeSide ^ 1] = 0;
                     } else {
                        int targetSide = activeSide ^ 1;
                        byte attackerLevel = player.attrs[2];
                        byte defenderLevel = target.attrs[2];
                        int statusBonus = 0;
                        byte attack = player.attrs[4];
                        byte defense = target.attrs[5];
                        byte power = bonusTable2[attackType][0];
                        int levelDiff = attackerLevel - defenderLevel;
                        // Base damage from attack, skill power, defense and level
                        damageQueue[targetSide] = (short)(attack * power * (1000 - defense * 5) / 10000 - defense / 10 - attackerLevel / (power << 1));
                        damageQueue[targetSide] = (short)(damageQueue[targetSide] + 6 - (attackerLevel - 1) / 10);
                        // The level gap is capped at ±10, so the multiplier stays between 30% and
                        // 170% (7% per level).
                        if(levelDiff > 10) {
                           levelDiff = 10;
                        } else if(levelDiff < -10) {
                           levelDiff = -10;
                        }

                        damageQueue[targetSide] = (short)(damageQueue[targetSide] * (levelDiff * 7 + 100) / 100);
                        // Status 0 takes 30 points off the bonus percent and status 4 adds 10.
                        // Other statuses leave the aiScores bonus alone.
                        if(target.status == 0) {
                           statusBonus = -30;
                        } else if(target.status == 4) {
                           statusBonus = 10;
                        }

                        damageQueue[targetSide] = (short)(damageQueue[targetSide] * (aiScores[activeSide][1] + statusBonus + 100) / 100);
                        damageQueue[targetSide] = (short)(damageQueue[targetSide] * 100 / 100);
                        hitMultiplier = 1;
                        // Only the first matching roll applies: halve, ×1.5 (also setting
                        // hitMultiplier to 2 for the display), or the target's passive 33 halve.
                        if(hasTalent(player, 9) && randomInt(100) < attackPowers[9]) {
                           damageQueue[targetSide] = (short)(damageQueue[targetSide] >> 1);
                        } else if(hasTalent(player, 10) && randomInt(100) < attackPowers[10]) {
                           damageQueue[targetSide] = (short)(damageQueue[targetSide] * 15 / 10);
                           hitMultiplier = 2;
                        } else if(hasPassive(target, 33) && randomInt(100) < bonusTable2[33][0]) {
                           damageQueue[targetSide] = (short)(damageQueue[targetSide] >> 1);
                        }

                        // A landed hit always deals at least 1. This is applied before the recoil
                        // below, so the recoil uses the floored value.
                        if(damageQueue[targetSide] < 1) {
                           damageQueue[targetSide] = 1;
                        }

                        if(attackType == 31) {
                           // Id 31 queues a negative amount for the attacker, a bonusTable2[31][3]
                           // percent share of the damage dealt: 40 dealt at 25 gives -10.
                           damageQueue[activeSide] = (short)(-damageQueue[activeSide ^ 1] * bonusTable2[31][3] / 100);
                        } else if(attackType < 25) {
                           byte skillId = unitSlots[activeSide][2];
                           // A status can only be applied to a target whose status is 7. The
                           // chance is bonusTable2[id][2] percent, plus talent bonuses chosen by
                           // the effect type.
                           if(target.status == 7) {
                              byte effect = bonusTable2[skillId][3];
                              byte skillBonus;
                              if((skillBonus = bonusTable2[skillId][2]) != 0) {
                                 if(effect == 0) {
                                    if(hasTalent(target, 5)) {
                                       skillBonus += attackPowers[5];
                                    } else if(hasTalent(target, 6)) {
                                       skillBonus += attackPowers[6];
                                    }
                                 } else if(effect == 4) {
                                    if(hasTalent(target, 7)) {
                                       skillBonus += attackPowers[7];
                                    } else if(hasTalent(target, 8)) {
                                       skillBonus += attackPowers[8];
                                    }
                                 } else if(effect == 2) {
                                    if(hasTalent(target, 11)) {
                                       skillBonus += attackPowers[11];
                                    } else if(hasTalent(target, 12)) {
                                       skillBonus += attackPowers[12];
                                    }
                                 }

                                 if(randomInt(100) < skillBonus) {
                                    target.status = effect;
                                    // Effects 2-5 last 3 turns, effect 0 lasts 1, effect 1 lasts
                                    // 2. Any other effect keeps the old turn count.
                                    if(target.status != 3 && target.status != 4 && target.status != 2 && target.status != 5) {
                                       if(target.status == 0) {
                                          target.statusTurns = 1;
                                       } else if(target.status == 1) {
                                          target.statusTurns = 2;
                                       }
                                    } else {
                                       target.statusTurns = 3;
                                    }

                                    if(target.status == 5) {
                                       // The stored id is one higher, so skill 0 is still nonzero.
                                       // It is later squared plus 4 at end of turn for a trait 5
                                       // pet.
                                       unitSlots[activeSide ^ 1][5] = (byte)(skillId + 1);
                                    }
                                 }
                              }
                           }
                        }

                        // Enemy hits above 1 on the player are cut to 90%, so 25 becomes 22. A hit
                        // of 1 stays at the floor.
                        if(activeSide == 0 && damageQueue[1] > 1) {
                           damageQueue[1] = (short)(damageQueue[1] * 9 / 10);
                        }
                     }
                  } else {
                     attackPhase = 0;
                  }

                  // For ids 26-28 the acting pet is passed to the display while the value sits in
                  // the opponent's slot.
                  if(attackType >= 26 && attackType <= 28) {
                     showDamage(player, activeSide ^ 1, false);
                  } else {
                     showDamage(target, activeSide ^ 1, false);
                  }

                  if(attackType == 31 && damageQueue[activeSide] != 0) {
                     showDamage(player, activeSide, true);
                  }

                  actionState = -2;
               }
            }
            break;
         }
         case 3:
            drawPanel(30, 36, 180, 160, 1);
            drawScrollBar(192, 46, 140, selectedIndex, comboBuffer[8], true);
            drawSkillList(40, 51, 144, 21, 6, scrollTop, selectedIndex);
            drawWrappedText(cancelLabels[comboBuffer[selectedIndex]].toString(), 120, 255, 0, 11);
            drawSoftKeys(false, true);
            break;
         default:
            break;
         }
         break;
      case -30:
         drawTransition(0, 0, 240, 320, 1 + promptShown, 6, 1, 2, 16777215, 4802889);
         break;
      case -21:
         if(promptShown == 1) {
            drawPetInfo(0, savedMode, true);
         }
         break;
      case -20:
         battleInfo.drawSummary(g);
         break;
      case -19:
         drawBattleBackground();
         drawStage(true);
         releaseBattleData();
         drawPlayerPanel();
         // The banner moves down 2 pixels a step toward 14 and builds its y in bestScore, while x
         // closes in from the right by 8.
         if(targetY < 14) {
            bestScore = (short)(bestScore + targetY);
            targetY = approach(targetY, 14, 2, false);
         }

         targetX = approach(targetX, 0, 8, false);
         drawImage(bannerImages[0], 190 - targetX, bestScore, 33);
         break;
      case -15:
         if(promptShown == 1) {
            drawPetInfo(0, unitSlots[1][0], false);
         }
         break;
      case -10:
         battleInfo.draw(g);
         break;
      case 18:
         drawExplore();
         break;
      case 25:
         drawInventory();
         break;
      case 35:
         if(detailPage == 0) {
            // activeSide 6 picks the box list and its capacity; any other value shows the party
            // against lives.
            Pet[] teamList = activeSide == 6?boxTeam:party;
            drawListBackground();
            drawPanel(2, 2, 236, 316, 1);
            drawPanel(6, 13, 110, 96, 0);
            // With an empty list, per-pet drawing is skipped so selectedIndex is never used to
            // index it.
            if(count != 0) {
               drawPetGauge(teamList[selectedIndex], 40, 5, 70, 2, 2, teamList[selectedIndex].points[4]);
               drawNumber(teamList[selectedIndex].attrs[2] + "lớp", 8, 17, 0, 0);
               drawIcon(teamList[selectedIndex].attrs[6] + 5, 16, 20, 17, 0, graphics);
               // When the animation reports done, the variant goes back to 0.
               if(drawAnimFrame(1, 1, animalLookup[teamList[selectedIndex].attrs[0]][1] * 3 + colorIndex, 60, 91, colorIndex != 1, 0)) {
                  colorIndex = 0;
               }
            }

            drawPanel(6, 118, 228, 179, 0);
            drawFooter(6, 314, 228, 45, 0);
            drawBox(14, 122, 212, 26, 0);
            drawBox(14, 234, 212, 66, 0);
            if(count != 0) {
               drawWrappedText(petDescription(teamList[selectedIndex].attrs[0]), 120, 237, 9, 11);
               drawPetStats(teamList[selectedIndex], 8, 108);
               drawText(bookNames[teamList[selectedIndex].attrs[6]].toString(), 31, 124, 0, 2, 0);
               if(teamList[selectedIndex].attrs[8] == 0) {
                  drawText("không thể tiến hóa", 116, 124, 0, 2, 0);
               } else {
                  drawText("Evolable" + teamList[selectedIndex].attrs[8] + "Hạng hai", 116, 124, 0, 2, 0);
               }
            }

            drawList(itemNames, 21, 153, 0, 3, 29, -1);
            drawList(categoryNames, 131, 153, 0, 3, 29, -1);
            if(count != 0) {
               drawList(descriptions, 168, 153, 0, 3, 29, -1);
               drawPetGauge(teamList[selectedIndex], 56, 163, 60, 0, 0, teamList[selectedIndex].points[0]);
               drawPetGauge(teamList[selectedIndex], 56, 192, 60, 1, 0, teamList[selectedIndex].points[1]);
               drawPanel(teamList[selectedIndex].attrs[7], 56, 213, 0, 12);
            }

            if(count != 0) {
               drawPetGrid(teamList, 174, 16, cellSize, count, scrollTop, selectedIndex);
            }

            drawScrollBar(222, 12, 102, selectedIndex, count, true);
            drawNumber(count + "/" + (activeSide == 6?boxCapacity:lives), 190, 13, 0, 0);
            if(cursor != -1) {
               drawList((Object[])menuItems, 102, 30, 54, -1, 8, (int)cursor);
               if(buying == 1) {
                  showMessage(hintText, 142, 0);
               }
            }

            drawSoftKeys(count != 0, true);
         } else if(detailPage == 1) {
            Pet monster = activeSide == 6?boxTeam[menuIndex]:party[menuIndex];
            drawListBackground();
            drawImage(images[1], 0, 0, 0);
            if(drawAnimFrame(1, 1, animalLookup[monster.attrs[0]][1] * 3 + colorIndex, 190 - offsetX, 90 - offsetY, colorIndex != 1, 0)) {
               colorIndex = 0;
            }

            offsetX = (byte)decay(offsetX, 3, false);
            offsetY = (byte)decay(offsetY, 3, false);
            drawPanel(2, 108, 236, 212, 1);
            drawPanel(5, 130, 228, 147, 0);
            // The active tab label is raised one pixel and drawn in color 7.
            drawText("kỹ năng chung", 66, 110 - (cursor == 0?1:0), 17, cursor == 0?7:4, 0);
            drawText("kỹ năng tài năng", 174, 110 - (cursor == 0?0:1), 17, cursor == 0?4:7, 0);
            if(cursor == 0) {
               drawSkillList(15, 141, 198, 20, 6, scrollTop, selectedIndex);
               if(comboBuffer[selectedIndex] != -1) {
                  drawWrappedText(cancelLabels[comboBuffer[selectedIndex]].toString(), 120, 276, 0, 12);
               }

               drawScrollBar(218, 139, 125, selectedIndex, comboBuffer[8], false);
            } else {
               drawTalentList(monster, 15, 141, 198, 21, selectedIndex);
               // A talent slot above 0 has a description, so the scroll bar counts 2 lines instead
               // of 1.
               if(monster.attrs[18 + selectedIndex] > 0) {
                  drawWrappedText(evoNames[monster.attrs[18 + selectedIndex]].toString(), 120, 276, 0, 12);
               }

               drawScrollBar(218, 139, 125, selectedIndex, monster.attrs[18 + selectedIndex] > 0?(byte)2:(byte)1, false);
            }

            drawTabs(120, 119, 108, true, true);
            drawSoftKeys(true, true);
         } else if(detailPage == 2) {
            drawPetInfo(1, menuIndex, false);
         }
         break;
      case 51: {
         battleInfo.drawPage(g, 30, true);
         String label = "Kết thúc";
         drawText("dựa theo0Chìa khóa" + label, 120, 310, 33, 0, 0);
         break;
      }
      case 60:
         main.dimScreen();
         showMessage("trận chiến đã thua,Giấc mơ của huấn luyện viên không thể thành hiện thực!", 160, 0);
         break;
      case 61:
         main.dimScreen();
         showMessage("Bạn muốn tiếp tục trò chơi, bạn có chắc chắn không?", 284, 0);
         drawList(optionLabels, 84, 124, 72, 0, 7, cursor);
         break;
      case 65:
         drawPanel(76, 116, 88, 124, 1);
         drawList((Object[])menuItems, 98, 142, 44, 0, 7, (int)cursor);
         drawText("nuôi thú cưng", 120, 118, 17, 4, 0);
         drawSoftKeys(true, true);
         break;
      case 67:
         playFrame(animFrames2[animRow][selectedIndex]);
         break;
      case 68:
         drawGallery();
         break;
      case 69:
         hudPanel.drawMenu(g);
         break;
      case 71:
         hudPanel.drawStatus(g);
         break;
      case 72:
         hudPanel.drawItems(g);
         break;
      case 73:
         hudPanel.drawDetails(g);
         break;
      case 97:
         drawPanel(-5, 0, 250, 26, 0);
         drawText("Cấp huấn luyện viên:" + main.records[3], 120, 2, 17, 5, 0);
         drawPanel(30, 38, 180, 198, 1);
         drawList(optionLabels, 40, 61, 160, -1, 8, menuIndex);
         if(tab == 1) {
            drawToggle(130, 93, main.volume, menuIndex == 1);
         }

         drawText("thực đơn", 102, (tab == 0?21:23) + 18, 17, tab == 0?7:4, 0);
         drawText("hệ thống", 138, (tab == 0?23:21) + 18, 17, tab == 0?4:7, 0);
         drawTabs(120, 48, 54, true, true);
         drawPanel(-5, 294, 250, 26, 0);
         drawCenteredText(hintText, 296, 16, 3, 0, 2);
         // Values 2 and 3 pick their own prompt; any other nonzero value uses the save prompt.
         if(buying != 0) {
            String prompt = "có nên cứu trò chơi không?";
            if(buying == 2) {
               prompt = "Có đọc tiến trình không?";
            } else if(buying == 3) {
               prompt = "Mọi phần chưa được lưu trước đó sẽ bị mất. Tiếp tục?";
            }

            showMessage(prompt, 60, 0);
         }

         drawSoftKeys(true, true);
         break;
      case 98:
         main.dimScreen();
         drawPanel(-5, 266, 250, 54, 0);
         // Checks for null first so the pause text still shows when no overlay exists.
         if(battleInfo == null || battleInfo.state != 2) {
            drawWrappedText("Trò chơi bị tạm dừng, nhấn0chìa khóa trở lại。", 120, 282, 0, 12);
         } else {
            drawWrappedText("Đang gửi, vui lòng đợi...", 120, 282, 0, 12);
         }
         break;
      case 100:
         promptShown = 1;
         showMessage("lưu trò chơi", 20, 0);
         break;
      default:
         break;
      }

      // The message goes last so it draws over every screen.
      if(messageVisible != 0) {
         drawMessage();
      }

   }
}
