import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {
   int maxHeight = 0;
   public Hero battleInfo;
   public int gold = 1000;
   public int badges = 10;
   public byte[] captureState;
   public byte mode = 1;
   public byte count;
   public byte cursor = -1;
   public byte mode2;
   static int screenId = 1;
   private byte battleType;
   private byte activeSide = 0;
   private byte[][][] itemIds;
   private byte[] itemCounts2;
   StringBuffer[] itemNames;
   private StringBuffer[] categoryNames;
   private Image[] icons;
   private byte[][] frameData;
   private short[][] itemPrices;
   public byte buying = 0;
   private byte cellSize = 8;
   private byte borderWidth = 0;
   private byte[][] animFrames2;
   int itemCount = 0;
   private byte colorIndex;
   private byte roundCounter = 0;
   private byte[][] boxData;
   private int elapsedTicks;
   private short animTimer2 = 0;
   private short targetX;
   private short targetY;
   private short bestScore;
   private Image[] images = new Image[2];
   public byte abortCode = -2;
   private short[][][] animFrames = new short[6][][];
   private byte selectedSkill;
   public byte[][] animalLookup;
   private byte[] itemStates;
   public byte[][] baseStats;
   private StringBuffer[] areaNames;
   private StringBuffer[] classNames;
   private StringBuffer[] bookNames;
   private byte[] comboBuffer = new byte[9];
   private byte[][] bonusTable2;
   private byte[][] discoveryStatus;
   private byte[][] eventTable;

   private void setVolume(int volume) {
      GameData.volume = volume;
   }

   /**
    * Adds to stats[1] but never past the cap in stats[3]; e.g. 90 + 25 with a cap of 100 gives
    * 100. A negative amount is not floored.
    */
   private static void addToSecond(int amount, BattleUnit unit) {
      int value;
      if((value = amount + unit.stats[1]) > unit.stats[3]) {
         unit.stats[1] = unit.stats[3];
      } else {
         unit.stats[1] = (short)value;
      }
   }

   /**
    * Adds to stats[0], capped at stats[2]; a sum equal to the cap takes the cap branch, which
    * gives the same value.
    */
   private static void addToFirst(int amount, BattleUnit unit) {
      int value;
      if((value = amount + unit.stats[0]) >= unit.stats[2]) {
         unit.stats[0] = unit.stats[2];
      } else {
         unit.stats[0] = (short)value;
      }
   }

   private void drawUnitStatus(BattleUnit unit, int x, int y) {
      // Icons 0..6 index the icons array and 7 means no status, so only a live status with turns
      // left gets drawn.
      if(unit.iconIndex > -1 && unit.iconIndex < 7 && unit.turns > 0) {
         this.drawImage(this.icons[unit.iconIndex], x, y, 40);
         this.drawText((new StringBuffer()).append("").append(unit.turns).toString(), x, y, 40, 0);
      }

   }

   /**
    * Counts turns down to zero. Only an exact zero switches the icon to 7, which drawUnitStatus
    * never draws.
    */
   private static void tickStatus(BattleUnit unit) {
      if(unit.turns > 0) {
         --unit.turns;
      }

      if(unit.turns == 0) {
         unit.iconIndex = 7;
      }

   }

   /**
    * A unit has two skill slots, attributes 18 and 19; either one matching is enough.
    */
   public static boolean hasSkill(BattleUnit unit, int skill) {
      return unit.attributes[18] == skill || unit.attributes[19] == skill;
   }

   /**
    * The two equipment slots are attributes 16 and 17.
    */
   private static boolean hasEquipment(BattleUnit unit, int item) {
      return unit.attributes[16] == item || unit.attributes[17] == item;
   }

   public final void openShop(int shopCategory, int shopType) {
      if(shopType != 1) {
         this.setOptions(new String[]{"người buôn bán đạo cụ", "Người buôn quặng", "Người bán huy hiệu"});
      } else {
         this.setOptions(new String[]{"Cố lên", "Phụ trợ", "cuộn kỹ năng"});
      }

      this.category = (byte)shopCategory;
      this.tradeType = (byte)shopType;
      this.itemIndex = 0;
      this.scrollTop = 0;
      screenId = 18;
      this.cellSize = 9;
      this.buying = 0;
      // Cursor -1 means no quantity dialog is open.
      this.cursor = -1;
      byte[] data = readData("data/shop.d", -1);
      // Both tables come from the same buffer, with frameData parsed before itemPrices.
      this.dataPos = 0;
      this.frameData = parseRows(data);
      this.itemPrices = parseShorts(data, 0);
   }

   private short getPrice(int shopCategory, int index, boolean buyPrice) {
      short price;
      if(buyPrice) {
         // The badge shop (category 2) indexes its price row by list row. Other shops map the row
         // to an item id through frameData first, using the current category field rather than the
         // parameter.
         price = shopCategory == 2?this.itemPrices[1][index]:this.itemPrices[0][this.frameData[this.category][index]];
         if(this.mode == -1) {
            // Mode -1 raises the buy price by 20% with truncation; e.g. 55 becomes 66.
            price = (short)(price * 12 / 10);
         }
      } else {
         // selling returns a fifth of the base price
         price = (short)(this.itemPrices[0][index] / 5);
      }

      return price;
   }

   private void drawShop() {
      this.clearScreen();
      this.drawBox(2, 2, 236, 316, 1);
      this.drawBox(5, 24, 229, 284, 0);
      this.drawBorder(5, 24, 229, 290, 2);
      byte tab = 0;
      if(this.tradeType == 0) {
         this.drawTab(this.categories[this.category], 120, 4, 17, 7, 0);
      } else {
         for(; tab < 3; ++tab) {
            this.drawTab(this.categories[tab], 23 + (tab << 6), 4 - (this.category == tab?1:0), 0, this.category == tab?7:4, 0);
         }

         this.drawTitle(120, 10, 112, true, true);
      }

      byte entry = (byte)(this.tradeType == 1?this.itemCounts2[this.category]:this.frameData[this.category].length);
      this.drawItemRows(13, 33, 205, this.cellSize, this.scrollTop, this.itemIndex, this.category, entry, this.tradeType == 1?2:1);
      this.drawCell(12, 37 + this.cellSize * 21, 207, 54, 0);
      if(entry > 0) {
         // entry now switches from row count to the selected item id. The guard above keeps an
         // empty list from being indexed.
         entry = this.tradeType == 1?this.itemIds[this.category][this.itemIndex][0]:this.frameData[this.category][this.itemIndex];
         this.drawLabel(this.classNames[entry].toString(), 120, 43 + this.cellSize * 21, 0, 12);
      }

      this.drawCurrency(120, 292, this.tradeType != 1 && this.category == 2);
      if(this.cursor != -1) {
         // Items from 35 up need a trainer level, read from itemStates at id - 35. When it exceeds
         // levels[3], a warning replaces the quantity box.
         if(this.buying == 1 && this.tradeType != 1 && this.frameData[this.category][this.itemIndex] >= 35 && this.itemStates[this.frameData[this.category][this.itemIndex] - 35] > GameData.levels[3]) {
            this.drawBox(-5, 124, 250, 80, 2);
            this.drawLabel((new StringBuffer()).append("cần một huấn luyện viên").append(this.itemStates[this.frameData[this.category][this.itemIndex] - 35]).append("cấp độ để học!").toString(), 120, 142, 0, 12);
            this.drawCaption("Bạn có muốn mua?", 178, 0);
         } else {
            // bit 0x10: buying, bit 1: paid in gold
            int flags;
            // Selling gives 1 (gold), badge buys give 16, and other buys give 17.
            flags = this.tradeType == 1?1:(this.category == 2?16:17);
            int offsetY = 36;
            int boxHeight = 72;
            int boxWidth = 160;
            int centerX = 120;
            byte itemId = entry;
            BattleScreen screen = this;
            this.drawBox(48, 124, 144, 72, 1);
            // When buying, the text starts 2 px down instead of 12 so a third line (the held
            // count) fits in the box.
            int textY = 124 + ((flags & 16) != 0?2:12);
            screen.drawString((new StringBuffer()).append("số lượng:").append(screen.cursor).append("/").append(screen.count).toString(), centerX, textY, 17, 7, 0);
            StringBuffer text;
            (text = new StringBuffer()).append((flags & 16) != 0?"cần:":"lấy:").append(screen.itemCount * screen.cursor);
            if((flags & 1) != 0) {
               text.append("vàng");
            } else {
               text.append("huy hiệu");
            }

            screen.drawString(text.toString(), centerX, textY + 18 + 4, 17, 5, 0);
            if((flags & 16) != 0) {
               screen.drawString((new StringBuffer()).append("hiện có:").append(screen.findItemIndex(-2, itemId, true)).toString(), centerX, textY + 44, 17, 7, 0);
            }

            screen.drawTitle(centerX, 158, boxHeight, true, screen.tradeType != 2);
            if(screen.buying == 1) {
               screen.drawCaption((new StringBuffer()).append("cho dù").append((flags & 16) != 0?"Mua":"bán").append("?").toString(), 178, 0);
            }
         }
      }

      this.drawPanel(true, true);
   }

   public final boolean spendGold(int amount, boolean flag) {
      // Gold is only deducted when it covers the amount. On failure gold is unchanged and false is
      // returned after the warning.
      if(this.gold >= amount) {
         this.gold -= amount;
         return true;
      } else {
         this.showMessage("Thiếu tiền!", 0);
         this.battleInfo.showWarning(0, true, false, 4);
         return false;
      }
   }

   private void drawSellPage() {
      byte tab = (byte)(this.categories.length - 1);
      this.clearScreen();
      this.drawBox(2, 2, 236, 316, 1);
      this.drawBox(4, 24, 232, 274, 0);
      this.drawBorder(4, 269, 232, 45, 2);
      // With one category the title is centred; otherwise every tab is drawn, with the selected
      // one raised by a pixel.
      if(tab == 0) {
         this.drawTab(this.categories[tab], 120, 4, 17, 5, 0);
      } else {
         for(; tab > -1; --tab) {
            this.drawTab(this.categories[tab], 23 + (tab << 6), 4 - (this.sellCategory == tab?1:0), 0, this.sellCategory == tab?7:4, 0);
         }

         this.drawTitle(120, 13, 112, true, true);
      }

      this.drawItemRows(13, 33, 205, this.cellSize, this.scrollTop, this.itemIndex, this.sellCategory, this.itemCounts2[this.sellCategory], 0);
      this.drawCell(10, 40 + this.cellSize * 21, 218, 44, 0);
      // The description only appears when the category has items.
      if(this.itemCounts2[this.sellCategory] > 0) {
         this.drawLabel(this.classNames[this.itemIds[this.sellCategory][this.itemIndex][0]].toString(), 120, 43 + this.cellSize * 21, 0, 12);
      }

      this.drawCurrency(120, 292, this.sellCategory == 2);
      this.drawPanel(true, true);
      if(this.cursor != -1) {
         this.drawList((Object[])this.itemNames, 94, 50, 54, -1, 8, this.cursor);
      }

   }

   public final void drawCurrency(int x, int y, boolean useBadges) {
      String text = (new StringBuffer()).append(useBadges?this.badges:this.gold).append(useBadges?"huy hiệu":"vàng").toString();
      this.drawIcon(useBadges?53:52, 120 - (this.textWidth(text) >> 1) - 1, y + 2, 24, 0, this.graphics);
      this.drawString(text, 120, y, 17, 7, 0);
   }

   private void drawItemRows(int x, int y, int width, int visibleRows, int firstRow, int selected, int shopCategory, int rowCount, int listType) {
      Object entry = null;

      // All visibleRows cells are drawn, even past rowCount, so the frame stays full. Only real
      // rows can be highlighted. firstRow + visibleRows must stay below 128 because row is a byte.
      for(byte row = (byte)firstRow; row < firstRow + visibleRows; ++row) {
         this.drawCell(13, 33 + (row - firstRow) * 21, 205, 20, selected == row && row < rowCount?1:0);
         if(row < rowCount) {
            // listType 1 lists shop stock from frameData with buy prices. Lists 0 and 2 use
            // itemIds entries of (id, count); type 2 shows the sell price and type 0 shows the
            // count.
            if(listType != 0 && listType != 2) {
               this.drawIcon(this.frameData[shopCategory][row], 15, 43 + (row - firstRow) * 21, 6, this.graphics);
               byte color = (byte)(selected == row?1:3);
               this.drawString(this.getMenuLabel(this.frameData[shopCategory][row]), 33, 33 + (row - firstRow) * 21, 0, color, 0);
               String currency;
               if(shopCategory == 2) {
                  currency = "huy hiệu";
               } else {
                  currency = "vàng";
               }

               this.drawString((new StringBuffer()).append(this.getPrice(shopCategory, row, true)).append(currency).toString(), 214, 33 + (row - firstRow) * 21, 24, color, 0);
            } else {
               this.drawIcon(this.itemIds[shopCategory][row][0], 15, 43 + (row - firstRow) * 21, 6, this.graphics);
               this.drawString(this.getMenuLabel(this.itemIds[shopCategory][row][0]), 33, 33 + (row - firstRow) * 21, 0, selected == row?1:3, 0);
               String suffix;
               if(listType == 2) {
                  suffix = (new StringBuffer()).append("").append(this.getPrice(shopCategory, this.itemIds[shopCategory][row][0], false)).append("vàng").toString();
               } else {
                  suffix = (new StringBuffer()).append("x").append(this.itemIds[shopCategory][row][1]).toString();
               }

               this.drawString(suffix, 214, 33 + (row - firstRow) * 21, 24, selected == row?1:3, 0);
            }
         }
      }

      // The bar spans the list height minus 4; e.g. 9 rows give 185.
      this.drawScrollBar(220, 33, visibleRows * 21 - 4, selected, rowCount, false);
   }

   private void handleSelection() {
      if(this.isLeftKey(this.elapsedTicks)) {
         this.cursor = this.wrapIndex(this.cursor, 0, this.itemNames.length - 1, this.elapsedTicks);
      }

      if(this.isSelectKey(this.elapsedTicks)) {
         byte itemId = this.itemIds[this.sellCategory][this.itemIndex][0];
         if(this.itemNames[this.cursor].toString().equals("sử dụng")) {
            switch(itemId) {
            case 9:
            case 10:
            case 11:
               // Capture items work only in battle types 4 and 1.
               if(this.battleType != 4 && this.battleType != 1) {
                  this.showMessage("Hoàn cảnh đặc biệt, không thể bắt được!", 1);
                  this.setVolume(400);
                  return;
               }

               BattleScreen screen = this;
               screenId = -19;
               screen.targetX = 154;
               screen.targetY = -18;
               screen.bestScore = 145;
               screen.mode2 = 0;
               return;
            case 14:
            case 15:
               this.cursor = -1;
               // Status 0 applies the effect and consumes the item. Status 1 only warns, and any
               // other status falls out with the cursor already closed.
               if(this.battleInfo.statusCode == 0) {
                  this.battleInfo.setEffect(1, itemId);
                  this.showMessage((new StringBuffer()).append("sử dụng").append(this.getMenuLabel(itemId)).append(",").append("Thắng").append("né tránh hiệu ứng quái vật").toString(), 1);
                  this.removeItem(itemId, 1);
                  return;
               }

               if(this.battleInfo.statusCode == 1) {
                  this.showMessage("Có hiệu ứng né tránh quái vật", 0);
                  return;
               }
               break;
            case 16:
            case 17:
               // a chest needs a key and vice versa
               if(this.findItemIndex(-2, itemId == 16?17:16, true) > 0) {
                  // Both the chest and the key are used up, whichever one was selected.
                  this.removeItem(16, 1);
                  this.removeItem(17, 1);
                  int tier = 2;
                  byte index = 1;
                  byte reward = -1;
                  byte roll;
                  // A roll below 65 picks tier 0, below 90 tier 1, otherwise tier 2.
                  if((roll = (byte)this.randomUpTo(100)) < 65) {
                     tier = 0;
                  } else if(roll < 90) {
                     tier = 1;
                  }

                  roll = (byte)this.randomUpTo(100);

                  // boxData rows hold (reward, threshold) pairs, and the first threshold above the
                  // roll wins. With {20,50,21,100}, a roll of 30 gives 20 and a roll of 70 gives
                  // 21. If no threshold is passed, reward stays -1 and the chest is empty.
                  while(index < this.boxData[tier].length) {
                     if(roll < this.boxData[tier][index]) {
                        reward = this.boxData[tier][index - 1];
                        break;
                     }

                     index += 2;
                  }

                  // Reward 34 is granted only if none is held yet, and any reward already at 99 is
                  // dropped.
                  if(reward == 34 && this.findItemIndex(-2, reward, true) > 0) {
                     reward = -1;
                  } else if(this.findItemIndex(-2, reward, true) == 99) {
                     reward = -1;
                  }

                  if(reward != -1) {
                     this.addItemCount(reward, 1);
                     this.showMessage((new StringBuffer()).append("lấy:").append(this.getMenuLabel(reward)).append("x1").toString(), 0);
                  } else {
                     this.showMessage("Rương kho báu này trống rỗng。", 0);
                  }

                  // The list may have shrunk after removing items, so the position goes back to
                  // the top.
                  this.scrollTop = 0;
                  this.itemIndex = 0;
               } else {
                  this.showMessage((new StringBuffer()).append("Không").append(itemId == 16?"chìa khóa, chìa khóa có thể được mua trong cửa hàng。":"Rương kho báu, rương kho báu có cơ hội nhất định nhận được sau trận chiến。").toString(), 0);
               }

               this.cursor = -1;
               return;
            default:
               this.enterListScreen();
               this.activeSide = 15;
               return;
            }
         } else {
            if(this.itemNames[this.cursor].toString().equals("nghiên cứu")) {
               this.activeSide = 13;
               // Research items are numbered from 9, so item 12 gives skill 3.
               this.selectedSkill = (byte)(itemId - 9);
               this.enterListScreen();
               return;
            }

            this.cursor = -1;
            return;
         }

         return;
      }

      if(this.isBackKey(this.elapsedTicks)) {
         this.cursor = -1;
      }

   }

   public final void openStore(int selection) {
      screenId = 65;
      this.loadStrings("cửa hàng#nđưa ra#nrời bỏ", 240, 3);
      this.cursor = (byte)selection;
   }

   private void drawBookPage() {
      this.clearScreen();
      this.drawBox(2, 2, 236, 316, 1);
      this.drawBox(4, 26, 228, 274, 0);
      this.drawBorder(4, 269, 228, 45, 2);
      this.drawBorder(4, 28, 228, 45, 1);
      this.drawPanel(this.captureState[this.animFrames2[this.category][this.itemIndex]] != 0, true);
      this.drawString("cách để có được", 228, 23, 24, 0, 0);
      // captureState[85] holds the capture tally shown against 84.
      this.drawString((new StringBuffer()).append("Loại bắt ").append(this.captureState[85]).append("/").append(84).toString(), 120, 291, 17, 0, 0);
      this.drawString(this.bookNames[this.category].toString(), 25, 23, 0, 2, 0);

      for(byte page = 0; page < 5; ++page) {
         // Page icons sit at sixths of the width, e.g. page 0 at x = 35. The selected page uses
         // the variant 5 further on.
         this.drawIcon(page + (this.category == page?5:0), 240 * (page + 1) / 6 - 5, 12, 6, 0, this.graphics);
      }

      this.drawBookEntries(30, 53, 180, this.cellSize, this.count, this.scrollTop, this.itemIndex);
      this.drawTitle(120, 12, 108, true, true);
   }

   private void drawBookEntries(int x, int y, int width, int visibleRows, int rowCount, int firstRow, int selected) {
      for(byte row = (byte)firstRow; row < firstRow + visibleRows; ++row) {
         this.drawCell(30, 53 + (row - firstRow) * 23, 180, 22, selected == row && row < rowCount?1:0);
         this.drawIcon(this.captureState[this.animFrames2[this.category][row]] == 2?25:48, 27, 53 + (row - firstRow) * 23 + 2, 24, 0, this.graphics);
         if(row < rowCount) {
            // Numbers are zero-padded to two digits, e.g. 7 becomes "07". Entries with state 0
            // show a placeholder in colour 10.
            this.drawString((new StringBuffer()).append(this.borderWidth + row + 1 < 10?"0":"").append(this.borderWidth + row + 1).append(" ").append(this.captureState[this.animFrames2[this.category][row]] != 0?this.getItemLabel(this.animFrames2[this.category][row]):"vật nuôi không xác định").toString(), 34, 53 + (row - firstRow) * 23, 0, this.captureState[this.animFrames2[this.category][row]] != 0?(selected == row?1:3):10, 0);
            String source;
            // A negative first entry encodes a non-area source. Non-negative entries are area
            // indices, as listed in drawDiscovery.
            if(this.discoveryStatus[this.animFrames2[this.category][row]][0] == -1) {
               source = "Nhiệm vụ";
            } else if(this.discoveryStatus[this.animFrames2[this.category][row]][0] == -2) {
               source = "sự phát triển";
            } else if(this.discoveryStatus[this.animFrames2[this.category][row]][0] == -3) {
               source = "xa lánh";
            } else if(this.discoveryStatus[this.animFrames2[this.category][row]][0] == -4) {
               source = "đấu trường";
            } else {
               source = "chiếm lấy";
            }

            this.drawString(source, 206, 53 + (row - firstRow) * 23, 24, this.captureState[this.animFrames2[this.category][row]] != 0?(selected == row?1:3):10, 0);
         }
      }

      this.drawScrollBar(215, 55, visibleRows * 23 - 4, this.itemIndex, rowCount, false);
   }

   private void openBook(boolean reset) {
      screenId = 68;
      // Without reset, reopening keeps the previous page and scroll position.
      if(reset) {
         this.itemIndex = 0;
         this.scrollTop = 0;
         this.borderWidth = 0;
         this.category = 0;
         this.count = 17;
      }

      // book.d is read only once and kept in animFrames2.
      if(null == this.animFrames2) {
         byte[] data = readData("data/book.d", -1);
         this.dataPos = 0;
         this.animFrames2 = parseRows(data);
      }

      this.cellSize = 10;
   }

   private void drawDiscovery(int petId) {
      this.clearScreen();
      this.drawBox(2, 2, 236, 316, 1);
      this.drawBox(4, 26, 228, 272, 0);
      this.drawBorder(4, 314, 228, 45, 0);
      this.drawBorder(4, 10, 228, 45, 1);
      this.drawCell(12, 35, 100, 100, 0);
      this.drawCell(32, 158, 190, 21, 0);
      this.drawCell(32, 180, 190, 21, 0);
      this.drawCell(32, 202, 190, 21, 0);
      this.drawCell(12, 237, 210, 63, 0);
      this.drawPanel(false, true);
      this.drawIcon(this.category + 5, 14, 37, 0, 0, this.graphics);
      this.drawString((new StringBuffer()).append(this.getItemLabel(petId)).append("(").append(this.captureState[petId] == 2?"bị bắt":"Không bị bắt").append(")").toString(), 120, 4, 17, 3, 0);
      // The frame row is lookup * 3 + colorIndex. When the animation reports done, colorIndex
      // drops back to 0.
      if(this.stepNpcAnimation(1, 1, this.animalLookup[petId][1] * 3 + this.colorIndex, 61, 119, this.colorIndex != 1, 0)) {
         this.colorIndex = 0;
      }

      this.drawTypeIcon(this.baseStats[petId][5], 14, 135, 0, 12);
      this.drawString("Vị trí khám phá", 117, 35, 0, -1, 0);
      if(this.discoveryStatus[petId][0] > -1) {
         for(byte area = 0; area < this.discoveryStatus[petId].length; ++area) {
            this.drawString(this.areaNames[this.discoveryStatus[petId][area]].toString(), 117, 35 + 18 * (area + 1), 0, -1, 0);
         }
      } else {
         this.drawString("không xác định", 117, 53, 0, -1, 0);
      }

      this.drawString("đi vào", 21, 169, 17, 4, 0);
      this.drawString("biến đổi", 21, 195, 17, 4, 0);
      byte index = 1;
      byte line = 0;

      // entries are stored as item/amount pairs starting at index 1
      for(; index < 6; index += 2) {
         String material;
         if(this.eventTable[petId].length != 0 && index < this.eventTable[petId].length) {
            material = (new StringBuffer()).append("Vật chất:").append(this.getMenuLabel(this.eventTable[petId][index])).append(" x").append(this.eventTable[petId][index + 1]).toString();
         } else {
            material = "Vật chất:";
         }

         this.drawString(material, 36, 157 + line * 22, 0, 9, 0);
         ++line;
      }

      this.drawLabel(this.getHint(petId), 115, 239, 9, 10);
      // Every 51 frames colorIndex is set to 1, which starts the alternate animation above.
      ++this.roundCounter;
      if(this.roundCounter > 50) {
         this.roundCounter = 0;
         this.colorIndex = 1;
      }

   }

   private void drawPartyList(BattleUnit[] units, int x, int y, int visibleRows, int unitCount, int firstRow, int selected) {
      byte row = (byte)firstRow;
      if(this.activeSide != 6) {
         this.drawIcon(34, 138, 26, 10, 0, this.graphics);
      }

      while(row < firstRow + visibleRows && row < unitCount) {
         // Outside side 6, row 0 is drawn without a type icon; icon 34 is drawn once above the
         // list instead.
         if(this.activeSide != 6 && row == 0) {
            if(selected == row) {
               this.drawCell(138, 16 + (row - firstRow) * 19, 72, 19, 1);
            }

            this.drawString(this.getItemLabel(units[row].attributes[0]).toString(), 174, 15 + (row - firstRow) * 19, 17, selected == row?1:3, 0);
         } else {
            this.drawIcon(units[row].attributes[6] + 5, 138, 26 + (row - firstRow) * 19, 10, 0, this.graphics);
            if(selected == row) {
               this.drawCell(138, 16 + (row - firstRow) * 19, 72, 19, 1);
            }

            this.drawString(this.getItemLabel(units[row].attributes[0]).toString(), 174, 15 + (row - firstRow) * 19, 17, selected == row?1:3, 0);
         }

         ++row;
      }

   }

   private void drawInventory(int x, int y, int width, int rowHeight, int reserved, int firstRow, int selected) {
      // comboBuffer[8] holds the entry count for slots 0..7, and at most 6 rows are shown at once.
      for(byte row = (byte)firstRow; row < firstRow + 6 && row < this.comboBuffer[8]; ++row) {
         if(selected == row) {
            this.drawCell(x, y + (row - firstRow) * rowHeight, width, 20, 0);
         }

         // Ids above 25 get icon 50, the rest icon 51.
         this.drawIcon(this.comboBuffer[row] > 25?50:51, x + 3, y + 4 + (row - firstRow) * rowHeight, 0, 0, this.graphics);
         this.drawString(this.getEffectName(this.comboBuffer[row]).toString(), x + 16, y + (row - firstRow) * rowHeight, 0, selected == row?1:3, 0);
         // Column 1 of bonusTable2 is the energy figure shown for each entry.
         this.drawString((new StringBuffer()).append(this.bonusTable2[this.comboBuffer[row]][1]).append("năng lượng").toString(), x + width - 4, y + (row - firstRow) * rowHeight, 24, selected == row?1:3, 0);
      }

   }

}
