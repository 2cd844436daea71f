import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {

   public byte phase = (byte) 0;

   public BattleInfo battleInfo;

   public Scene scene;

   public BattleUnit[] party;

   private BattleUnit[] boxTeam;

   private BattleUnit[] enemyUnits;

   public byte lives = (byte) 3;

   public byte boxCapacity = (byte) 10;

   public byte[] captureState;

   public byte mode = (byte) 1;

   public byte partySize;

   private byte kennelSize;

   public byte cursor = (byte) -1;

   public byte mode2;

   static int screenId = 1;

   private byte actionState = (byte) 0;

   private byte battleType;

   private byte[][][] itemIds;

   private byte[] itemCounts2;

   StringBuffer[] itemNames;

   private short[][] itemPrices;

   public byte phase2;

   public byte buying = (byte) 0;

   private byte[] iconCapacity = new byte[] {100, 120};

   public byte count2;

   private short animTimer2 = (short) 0;

   public byte subState;

   private byte stepCount = (byte) 1;

   private short baseValue;

   private Image[] images = new Image[2];

   public byte abortCode = (byte) -2;

   private short[][][] animFrames = new short[6][][];

   private boolean[] enabledFlags = new boolean[] {true, true, true, true, true};

   private byte[][] unitSlots;

   private byte[][] bossFrames;

   private short[][] bossPositions;

   private short[] battleStats;

   private byte selectedSkill;

   public byte[] targetList;

   public byte[][] animalLookup;

   public byte[][] baseStats;

   private void resetGame() {
      game.state = (byte) 20;
      this.phase2 = (byte) 0;
      this.buying = (byte) 0;
      game.stopSound();
      this.battleInfo.selection = null;
      new GameInitTask(this, 0);
   }

   /**
    * Tier 2 gives 4 lives and a box of 20, tier 3 gives 5 and 40, and tier 4 gives 5 and 80. Any
    * other tier keeps the current values unless reset is set. 5 and 80 are also the array sizes
    * loadPets allocates, so these limits must not exceed them.
    */
   public final void updateCapacity(boolean reset) {
      if (reset) {
         this.lives = (byte) 3;
         this.boxCapacity = (byte) 10;
      } else {
         if (game.progress[3] == 2) {
            this.lives = (byte) 4;
            this.boxCapacity = (byte) 20;
            return;
         }

         if (game.progress[3] == 3) {
            this.lives = (byte) 5;
            this.boxCapacity = (byte) 40;
            return;
         }

         if (game.progress[3] == 4) {
            this.lives = (byte) 5;
            this.boxCapacity = (byte) 80;
         }
      }

   }

   /**
    * Returns the number of collected species needed for the next tier: 5, 10 or 15. With check set
    * and captureState[85] above that number, it moves progress[3] up one tier and returns -1
    * instead. Tiers outside 1..3 always return -1.
    */
   public final byte getUpgradeCost(boolean check) {
      switch (game.progress[3]) {
      case 1:
         if (check && this.captureState[85] > 4) {
            game.progress[3] = (byte) 2;
            break;
         }

         return (byte) 5;
      case 2:
         if (check && this.captureState[85] > 9) {
            game.progress[3] = (byte) 3;
            break;
         }

         return (byte) 10;
      case 3:
         if (check && this.captureState[85] > 14) {
            game.progress[3] = (byte) 4;
            break;
         }

         return (byte) 15;
      default:
         return (byte) -1;
      }

      return -1;
   }

   /**
    * Writes the attrs array as it is, then each of the points as two bytes with the low byte
    * first, so 300 is written as 0x2C then 0x01.
    */
   private static void writePet(ByteArrayOutputStream stream, BattleUnit unit) throws IOException {
      stream.write(unit.attrs);

      int i;
      for (i = 0; i < unit.points.length; ++i) {
         short s = unit.points[i];
         stream.write((byte) s);
         stream.write((byte) (s >> 8));
      }

   }

   /**
    * Reads back what writePet writes: 20 attribute bytes, then five shorts stored low byte first.
    * The attribute count is fixed at 20 here, so units written must carry exactly 20 attrs or
    * every later unit in the record shifts.
    */
   private void readPet(ByteArrayInputStream stream, BattleUnit unit) throws IOException {
      unit.attrs = new byte[20];
      unit.points = new short[5];
      stream.read(unit.attrs);
      tempBuffer = new byte[10];
      stream.read(tempBuffer);

      for (int i = 0; i < 5; ++i) {
         // Rebuilds each short from its byte pair. For example, bytes 0x2C then 0x01 give 0x012C,
         // which is 300.
         unit.points[i] = (short) ((
               (tempBuffer[1 + (i << 1)] & 255) << 8
               | tempBuffer[0 + (i << 1)] & 255
         ));
      }

      tempBuffer = null;
   }

   /**
    * A record is a count byte followed by that many units in writePet's layout. loadPets expects
    * exactly this, so the two must change together.
    */
   private void savePets(int target) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      int i;
      try {
         if (target == 0) {
            stream.write(this.kennelSize);

            for (i = 0; i < this.kennelSize; ++i) {
               writePet(stream, this.boxTeam[i]);
            }

            accessRecord((byte) 8, stream.toByteArray(), (byte) 2);
         } else {
            stream.write(this.partySize);

            for (i = 0; i < this.partySize; ++i) {
               writePet(stream, this.party[i]);
            }

            accessRecord((byte) 9, stream.toByteArray(), (byte) 2);
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadPets(int target) {
      // Record 8 holds the kennel and record 9 the party. A first byte of -1 means nothing is
      // stored, and the size becomes 0.
      dataBuffer = accessRecord(target + 8, null, (byte) 1);

      int idx;
      try {
         if (target == 0) {
            this.boxTeam = new BattleUnit[80];
            if (dataBuffer[0] == -1) {
               this.kennelSize = (byte) 0;
               return;
            }

            ByteArrayInputStream is = new ByteArrayInputStream(dataBuffer);

            this.kennelSize = (byte) is.read();

            for (idx = 0; idx < this.kennelSize; ++idx) {
               this.boxTeam[idx] = new BattleUnit();
               this.readPet(is, this.boxTeam[idx]);
            }

            is.close();
         } else {
            this.party = new BattleUnit[5];
            if (dataBuffer[0] == -1) {
               this.partySize = (byte) 0;
               return;
            }

            ByteArrayInputStream is = new ByteArrayInputStream(dataBuffer);

            this.partySize = (byte) is.read();

            for (idx = 0; idx < this.partySize; ++idx) {
               this.party[idx] = new BattleUnit();
               this.readPet(is, this.party[idx]);
            }

            is.close();
         }

         dataBuffer = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadCollection() {
      dataBuffer = accessRecord((byte) 6, null, (byte) 1);
      if (dataBuffer[0] == -1) {
         this.captureState = new byte[87];

         for (int i = 0; i < this.captureState.length; ++i) {
            this.captureState[i] = (byte) 0;
         }
      } else {
         this.captureState = dataBuffer;
      }

      dataBuffer = null;
   }

   public final void loadProgress() {
      dataBuffer = accessRecord((byte) 10, null, (byte) 1);
      if (dataBuffer[0] == -1) {
         this.updateCapacity(true);
         game.resetProgress();
      } else {
         // progress must be assigned before updateCapacity, which reads progress[3].
         game.progress = dataBuffer;
         this.updateCapacity(false);
      }

      dataBuffer = null;
   }

   public final void loadItems() {
      dataBuffer = accessRecord((byte) 4, null, (byte) 1);
      // These are the row capacities per category. addItemCount appends without growing the rows,
      // so they bound how many distinct items a category can hold.
      tempBuffer = new byte[] {16, 19, 21};
      this.itemCounts2 = new byte[3];
      // A first byte of -1 marks an absent record. The counts then stay zero and no pairs are
      // read.
      if (dataBuffer[0] != -1) {
         this.itemCounts2[0] = dataBuffer[0];
         this.itemCounts2[1] = dataBuffer[1];
         this.itemCounts2[2] = dataBuffer[2];
      }

      this.itemIds = new byte[this.itemCounts2.length][][];
      int pos = 0;

      // pos keeps running across categories because the record stores every (id, count) pair back
      // to back after the three count bytes. With counts {2, 1, 0}, category 0 reads offsets 3 to
      // 6 and category 1 reads offsets 7 and 8.
      for (int t = 0; t < this.itemIds.length; ++t) {
         this.itemIds[t] = new byte[tempBuffer[t]][2];

         int idx = 0;
         while (idx < this.itemCounts2[t]) {
            this.itemIds[t][idx][0] = dataBuffer[(pos << 1) + 3];
            this.itemIds[t][idx][1] = dataBuffer[(pos << 1) + 4];
            ++idx;
            ++pos;
         }
      }

      dataBuffer = null;
      tempBuffer = null;
   }

   private void drawPetStats(
         BattleUnit unit,
         int x,
         int y,
         int width,
         int statIndex,
         int style,
         int extra
   ) {
      short hp;
      short maxHp;
      // Index 0 compares points[0] with points[2], and index 1 compares points[1] with points[3].
      // Any other index shows points[4] against the level threshold.
      if (statIndex < 2) {
         hp = unit.points[statIndex + 0];
         maxHp = unit.points[statIndex + 2];
      } else {
         hp = unit.points[4];
         maxHp = getMaxHealth(unit);
      }

      this.drawBar(x, y, width, scaleValue(extra, width - 2, maxHp), scaleValue(hp,
            width - 2, maxHp), statIndex);
      if (style != 2) {
         String label = new StringBuffer()
               .append(hp)
               .append("/")
               .append(maxHp)
               .toString();
         // Centres the label assuming 8 pixels per character, so "45/120" in width 80 starts 16
         // pixels in. Style 1 drops the text 5 pixels, and style 2 draws none.
         this.drawText(label, x + (width - 8 * label.length() >> 1), y
               + (style == 1 ? 5 : 0), 0, 0);
      }

   }

   /**
    * This is the cap for points[4], derived from the level in attrs[2]. Level 10 gives 210*10/10 -
    * 2 = 208.
    */
   private static short getMaxHealth(BattleUnit unit) {
      return (short) (210 * unit.attrs[2] / 10 - 2);
   }

   // step 0 works out the experience gained, step 1 adds it up to the
   // next level, step 2 levels the pet up while experience is left over
   private boolean applyAction(int index, int step) {
      if (step == 0) {
         byte gap = (byte) (party[index].attrs[2] - opponentLevel);
         short ch = 0;
         expGain = baseValue;
         if (hasEquipment(party[index], 40)) {
            ch = 200;
         }
         if (hasEquipment(party[index], 39)) {
            ch += 100;
         }
         if (gap < 0) {
            gap = 0;
         } else if (gap > 4) {
            gap = 5;
         }
         // gap is clamped to 0..5, which gives a multiplier of 9, 7, 5, 3, 1 or -1. Equipment 40
         // adds 200% and equipment 39 adds 100%. Example: base 100, gap 0 and both items gives
         // 100*9*400/1000 = 360. A gap of 5 makes the result negative, so it takes the fallback
         // below.
         expGain = (short) (expGain * (9 - gap * 2) * (ch + 100) / 1000);
         if (expGain < 1) {
            expGain = random(6) + 5;
         }
         if (battleType == 3) {
            expGain = (short) (expGain * 3 / 2);
         } else if (battleType == 0) {
            expGain = (short) (expGain * 3 / 2);
         }
         bossPositions[index][2] = (short) expGain;
      } else if (step == 1) {
         // Level 60 is the cap. At the cap, or with nothing left to add, expGain becomes -1 so
         // step 2 stops.
         if (party[index].attrs[2] < 60 && expGain > 0) {
            short maxHp = getMaxHealth(party[index]);
            short newHp;
            // Fills points[4] up to the threshold and carries the surplus forward. battleStats[2]
            // keeps the value from before the change. Landing exactly on the threshold leaves
            // expGain at 0, which still triggers one level-up in step 2.
            if ((newHp = (short) (party[index].points[4] + expGain)) >= maxHp) {
               this.battleStats[2] = party[index].points[4];
               party[index].points[4] = maxHp;
               expGain = (short) (newHp - maxHp);
            } else {
               this.battleStats[2] = party[index].points[4];
               party[index].points[4] += (short) expGain;
               expGain = -1;
            }
         } else {
            this.expGain = -1;
            this.bossPositions[index][2] = 0;
         }
      } else if (step == 2) {
         if (expGain <= -1) {
            return false;
         }

         updatePetStats(index, false);
         assignSkill(party[index]);
         this.bossFrames[party[index].attrs[1]][0] = (byte) 1;
         this.bossFrames[party[index].attrs[1]][1] = this.selectedSkill;
         // Experience restarts at zero after each level, and the leftover waits in expGain for the
         // next step 1.
         party[index].points[4] = 0;
      }

      return true;
   }

   /**
    * With recalc false, this raises the level by one and rebuilds each stat as base[k] +
    * base[k+7]*level/10; base 50, growth 25 and level 10 give 75. With recalc true, it stores how
    * far each current stat lies above that formula at level bossPositions[index][6]. Slot 2 is
    * skipped because it holds the experience gain.
    */
   private void updatePetStats(int index, boolean recalc) {
      byte lvl;
      byte[] base;
      short third;
      if (recalc) {
         lvl = (byte) this.bossPositions[index][6];
         base = baseStats[party[index].attrs[0]];
         short first = (short) (base[0] + base[7] * lvl / 10);
         // Only this stat passes through applyBonus, so its difference is measured against the
         // boosted value.
         short bonusHp = (short) applyBonus(party[index], first);
         this.bossPositions[index][0] = (short) (party[index].points[2] - bonusHp);
         short second = (short) (base[1] + base[8] * lvl / 10);
         this.bossPositions[index][1] = (short) (party[index].points[3] - second);
         third = (short) (base[3] + base[10] * lvl / 10);
         this.bossPositions[index][3] = (short) (party[index].attrs[4] - third);
         short fourth = (short) (base[4] + base[11] * lvl / 10);
         this.bossPositions[index][4] = (short) (party[index].attrs[5] - fourth);
         short fifth = (short) (base[2] + base[9] * lvl / 10);
         this.bossPositions[index][5] = (short) (party[index].attrs[3] - fifth);
      } else {
         lvl = ++party[index].attrs[2];
         base = baseStats[party[index].attrs[0]];
         party[index].points[2] = (short) (base[0] + base[7] * lvl / 10);
         party[index].points[3] = (short) (base[1] + base[8] * lvl / 10);
         party[index].attrs[4] = (byte) (base[3] + base[10] * lvl / 10);
         party[index].attrs[5] = (byte) (base[4] + base[11] * lvl / 10);
         party[index].attrs[3] = (byte) (base[2] + base[9] * lvl / 10);
         party[index].refresh(this);
         restorePet(party[index]);
      }

   }

   /**
    * Skill 2 takes precedence over skill 1. Each adds a percentage read from targetList, so 200
    * with 10 becomes 220.
    */
   private short applyBonus(BattleUnit unit, int value) {
      if (hasSkill(unit, 2)) {
         value += value * this.targetList[2] / 100;
      } else if (hasSkill(unit, 1)) {
         value += value * this.targetList[1] / 100;
      }

      return (short) value;
   }

   public final byte removeFromParty(int index) {
      byte id = party[index].attrs[0];
      byte i;
      int pos = index;
      BattleScreen li = this;
      int result;
      // The last remaining pet is never removed. Party entries and their enabled flags shift down
      // together to keep the party packed from index 0.
      if (li.partySize > 1) {
         li.party[pos] = null;

         for (i = (byte) pos; i < li.partySize - 1; ++i) {
            li.party[i] = li.party[i + 1];
            li.enabledFlags[i] = li.enabledFlags[i + 1];
         }

         for (i = li.partySize; i < li.party.length; ++i) {
            li.enabledFlags[i] = true;
         }

         li.partySize--;
         result = 1;
      } else {
         result = -1;
      }

      if (result != -1) {
         showMessage(new StringBuffer().append("Vật nuôi bị mất:").append(getItemLabel(id)).toString(), 0);
         return 1;
      } else {
         showMessage("Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào trận chiến!", 0);
         return -1;
      }
   }

   private static void restorePet(BattleUnit unit) {
      unit.state = (byte) 7;
      unit.points[1] = unit.points[3];
      unit.points[0] = unit.points[2];
   }

   public final void restoreAllPets(boolean message) {
      for (byte i = 0; i < this.partySize; ++i) {
         restorePet(this.party[i]);
      }

      if (message) {
         showMessage("Thú cưng của bạn đã được phục hồi。", (byte) 0);
      }

   }

   public final byte findPet(int id, int minLevel) {
      for (byte i = 0; i < this.partySize; ++i) {
         if (this.party[i].attrs[0] == id && this.party[i].attrs[2] >= minLevel) {
            return i;
         }
      }

      return -1;
   }

   public final byte addPet(int id, int level, int seed, int extra) {
      BattleUnit unit = new BattleUnit(this, id, level, -1);
      // Refuses only when both party and kennel are full. A return of 1 from placePet means the
      // pet went to the kennel.
      if (this.kennelSize == this.boxCapacity && this.partySize == this.lives) {
         showMessage("Không gian dành cho thú cưng đã đầy", 0);
         return -1;
      } else {
         if (placePet(unit, seed, true) != 1) {
            showMessage(new StringBuffer().append("Nhận vật nuôi:").append(getItemLabel((byte) id)).toString(), 0);
         } else {
            showMessage(
                  new StringBuffer()
                        .append("mang đầy đủ,")
                        .append(getItemLabel(unit.attrs[0]))
                        .append("đã được chuyển đến nơi trả khách")
                        .toString(),
                  (byte) 0);
         }

         return 1;
      }
   }

   private byte placePet(BattleUnit unit, int randomSeed, boolean generateStats) {
      // Value 2 marks a species as collected, so recordCollection runs only the first time a
      // species is placed.
      if (this.captureState[unit.attrs[0]] != 2) {
         this.captureState[unit.attrs[0]] = (byte) 2;
         this.recordCollection();
      }

      // Fills the party first, then the kennel. Returns 0 for party, 1 for kennel, and -1 when
      // both are full.
      if (this.partySize < this.lives) {
         this.party[this.partySize] = unit;
         if (generateStats) {
            this.party[this.partySize].generate(this, randomSeed);
         }

         ++this.partySize;
         return 0;
      } else if (this.kennelSize < this.boxCapacity) {
         showMessage(
               new StringBuffer()
                     .append("mang đầy đủ,")
                     .append(getItemLabel(unit.attrs[0]))
                     .append("đã được chuyển đến nơi trả khách")
                     .toString(),
               (byte) 0);
         this.boxTeam[this.kennelSize] = unit;
         if (generateStats) {
            this.boxTeam[this.kennelSize].generate(this, randomSeed);
         }

         ++this.kennelSize;
         return 1;
      } else {
         return -1;
      }
   }

   public final void recordCollection() {
      this.captureState[86]++;
      this.captureState[85]++;
      // Fires only when the count reaches exactly 84.
      if (this.captureState[85] == 84) {
         showMessage("Chúc mừng bạn đã sưu tập được tất cả thú cưng", (byte) 0);
         game.stopSound();
         setVolume(600);
      }

   }

   /**
    * Ids below 16 are category 0, 16 to 34 are category 1, and 35 and up are category 2.
    */
   private static byte getItemCategory(int id) {
      if (id < 16) {
         return (byte) 0;
      } else {
         return id < 35 ? (byte) 1 : (byte) 2;
      }
   }

   public final byte findItemIndex(int category, int id, boolean wantCount) {
      byte i = 0;
      // -2 means the category is derived from the id.
      if (category == -2) {
         category = getItemCategory(id);
      }

      byte idx;
      while (i < this.itemCounts2[category]) {
         if (this.itemIds[category][i][0] == id) {
            if (wantCount) {
               return this.itemIds[category][i][1];
            }

            return i;
         }

         ++i;
      }

      // When the item is missing, this returns 0 if a count was asked for and -1 otherwise.
      idx = (byte) (wantCount ? 0 : -1);
      return idx;
   }

   public final byte obtainItem(int id, int count) {
      if (this.addItemCount(id, count) == 1) {
         showMessage(
               new StringBuffer()
                     .append("lấy:\u201c")
                     .append(getMenuLabel((byte) id))
                     .append("\u201dx")
                     .append(count)
                     .toString(),
               0);
         return 1;
      }
      return -1;
   }

   public final byte addItemCount(int id, int count) {
      byte cat = getItemCategory(id);
      byte idx;
      if ((idx = this.findItemIndex(cat, id, false)) != -1) {
         // The count is clamped to 99. -1 is returned when the cap was hit, even though the item
         // keeps 99.
         if ((this.itemIds[cat][idx][1] = (byte) (this.itemIds[cat][idx][1] + count)) > 99) {
            this.itemIds[cat][idx][1] = (byte) 99;
            showMessage(
                  new StringBuffer()
                        .append(getMenuLabel(this.itemIds[cat][idx][0]))
                        .append("Số lượng đã đạt đến giới hạn")
                        .toString(),
                  (byte) 0);
            return -1;
         }
      } else {
         this.itemIds[cat][this.itemCounts2[cat]][0] = (byte) id;
         this.itemIds[cat][this.itemCounts2[cat]][1] = (byte) count;
         ++this.itemCounts2[cat];
      }

      return 1;
   }

   public final void removeItem(int id, int count) {
      byte cat = getItemCategory(id);
      byte idx;
      if ((idx = this.findItemIndex(cat, id, false)) != -1) {
         // A count larger than the stack leaves the stack unchanged.
         if (this.itemIds[cat][idx][1] >= count) {
            this.itemIds[cat][idx][1] = (byte) (this.itemIds[cat][idx][1] - count);
         }

         if (this.itemIds[cat][idx][1] == 0) {
            byte from = idx;
            byte c = cat;
            BattleScreen li = this;
            int i;
            for (i = from; i < li.itemCounts2[c] - 1; ++i) {
               li.itemIds[c][i] = li.itemIds[c][i + 1];
            }

            li.itemCounts2[c]--;
            // After the shift, the last two rows refer to the same array. The freed slot gets a
            // fresh row so that the next append does not overwrite the live item just before it.
            li.itemIds[c][li.itemCounts2[c]] = null;
            li.itemIds[c][li.itemCounts2[c]] = new byte[2];
         }
      }

   }

   private void feedPet(int amount, int slot) {
      game.stopSound();
      setVolume(200);
      // Always consumes one unit of the category 0 item at the given slot.
      this.removeItem(this.itemIds[0][slot][0], 1);
      if (this.mode == -1) {
         unitSlots[1][4] = 0;
         this.initCommands();
         this.actionState = (byte) 9;
         showDialog(
               new StringBuffer()
                     .append("")
                     .append(animalLookup[party[0].attrs[0]][0])
                     .toString(),
               1);
      } else {
         this.openCategoryScreen(0);
      }

   }

   private void usePotion(int amount) {
      if (party[selectedPet].points[1] < party[selectedPet].points[3] && party[0].points[0] > 0) {
         // Restores a percentage of points[3]; amount 30 on 200 gives 60.
         int value = amount * party[selectedPet].points[3] / 100;
         this.restoreHp(value, party[selectedPet]);
         this.feedPet(0, cursorIndex[0]);
      } else if (party[selectedPet].points[1] < 1) {
         showMessage(
               new StringBuffer()
                     .append(getItemLabel(party[selectedPet].attrs[0]))
                     .append("Đã chết và không sử dụng được!")
                     .toString(),
               (byte) 0);
      } else {
         showMessage(
               new StringBuffer()
                     .append(getItemLabel(party[selectedPet].attrs[0]))
                     .append("Không cần sử dụng giá đỡ này")
                     .toString(),
               (byte) 0);
      }

   }

   private void useSalve(int amount, int extra) {
      if (party[selectedPet].points[0] < party[selectedPet].points[2] && party[selectedPet].points[0] > 0) {
         // extra is a flat amount added on top of the percentage of points[2].
         int value = extra + amount * party[selectedPet].points[2] / 100;
         this.restoreMp(value, party[selectedPet]);
         this.feedPet(0, cursorIndex[0]);
      } else if (party[selectedPet].points[0] < 1) {
         showMessage(
               new StringBuffer()
                     .append(getItemLabel(party[selectedPet].attrs[0]))
                     .append("Đã chết và không sử dụng được!")
                     .toString(),
               (byte) 0);
      } else {
         showMessage(
               new StringBuffer()
                     .append(getItemLabel(party[selectedPet].attrs[0]))
                     .append("Không cần sử dụng giá đỡ này")
                     .toString(),
               (byte) 0);
      }

   }

   private void useTonic(int amount) {
      int healedHp = 0;
      int healedMp = 0;
      if (party[selectedPet].points[0] < 1) {
         showMessage(
               new StringBuffer()
                     .append(getItemLabel(party[selectedPet].attrs[0]))
                     .append("Đã chết và không sử dụng được!")
                     .toString(),
               (byte) 0);
      } else {
         if (party[selectedPet].points[1] < party[selectedPet].points[3] && party[0].points[0] > 0) {
            this.restoreHp(amount * party[selectedPet].points[3] / 100, party[selectedPet]);
            healedHp = 1;
         }

         if (party[selectedPet].points[0] < party[selectedPet].points[2] && party[selectedPet].points[0] > 0) {
            this.restoreMp(amount * party[selectedPet].points[2] / 100, party[selectedPet]);
            healedMp = 1;
         }

         if (healedMp == 0 && healedHp == 0) {
            showMessage(
                  new StringBuffer()
                        .append(getItemLabel(party[selectedPet].attrs[0]))
                        .append("Không cần sử dụng giá đỡ này")
                        .toString(),
                  (byte) 0);
         } else {
            this.feedPet(0, cursorIndex[0]);
         }
      }

   }

   private void trainPet(int levels) {
      // attrs[7] from 0 to 3 selects a cap of 100, and 4 to 7 selects 120. Larger values fall
      // outside iconCapacity.
      byte cap = this.iconCapacity[party[selectedPet].attrs[7] / 4];
      if (party[selectedPet].attrs[9] < cap && party[selectedPet].points[0] > 0) {
         // -1 fills straight to the cap.
         if (levels == -1) {
            party[selectedPet].attrs[9] = cap;
         } else if (party[selectedPet].attrs[9] + levels > cap) {
            party[selectedPet].attrs[9] = cap;
         } else {
            party[selectedPet].attrs[9] = (byte) (party[selectedPet].attrs[9] + levels);
         }

         this.feedPet(0, cursorIndex[0]);
         // In battle, the score is recomputed for the current pairing after training.
         if (this.mode == -1) {
            this.computeScore(party[unitSlots[1][0]], enemyUnits[unitSlots[0][0]], (byte) 1);
         }
      } else if (party[selectedPet].points[0] > 0) {
         showMessage(
               new StringBuffer()
                     .append(getItemLabel(party[selectedPet].attrs[0]))
                     .append("đầy phấn khích")
                     .toString(),
               (byte) 0);
      }

   }
}
