import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {
    public KeyHandler hudPanel;
    public BattleUnit[] party;
    private BattleUnit[] boxTeam;
    
    public int gold=1000;
    public int badges=10;
    public byte lives = 3;// 参戦数最大数目
    public byte boxCapacity = 10;// 动物専用箱の容量
    public byte mode=1;
    public byte partySize;//参入的大小；
    private byte kennelSize;//动物专用箱的大小
    public byte count;
    public byte cursor = -1;
    public byte mode2;
    static int screenId = 1;

    private byte actionState = 0;
    private byte activeSide = 0;
 
    private byte[] boxCounts;
    StringBuffer[] itemNames;
    private StringBuffer[] categoryNames;
    StringBuffer[] menuItems;
    
    private short[][] itemPrices;
    public byte buying=0;
    private byte cellSize = 8;
    private byte[][] animFrames2;
    int itemCount=0;
    private byte colorIndex;
    private byte[][] boxData;//箱子数据
	private byte[] iconCapacity = {100, 120};
	private short camY;
    private Image[] images = new Image[2];
    
	public byte abortCode=-2;
    private short[][][] animFrames = new short[6][][];
    private boolean[] enabledFlags = {true,true,true,true,true};
    private byte[][] unitSlots;
    private byte cooldown=0;
    private byte lastAction = 0; 
    private byte[][] bossFrames;
    private byte[] actionOrder;
    private short[][] bossPositions;
    public byte[][] animalLookup;
    public byte[][] baseStats;
    private StringBuffer[] skillLabels;
    // 每种动物进化所需的材料及数量
    private byte[][] eventTable;

    private void drawSkillSlots(BattleUnit element, int x, int y,  int w, int h, int label) {
        for (byte slot = 0; slot < 2; ++slot) {
            if (label == slot) {
                this.drawIconBox(15, 141 + (slot - this.scroll) * 21, 198, 20, 0);
            }
            // Slot 0 is always drawn. Slot 1 is drawn only when its skill id in stats[19] is at
            // least 1. Ids below 1 show label 0.
            if (slot <= 0 || element.stats[slot + 18] >= 1) {
                this.drawSprite(49, 18, 145 + (slot - this.scroll) * 21, 0, 0, graphics);
                byte skill = element.stats[slot + 18];
                if (skill < 1) {
                    skill = 0;
                }
                this.drawText(this.skillLabels[skill].toString(), 31, 141 + (slot - this.scroll) * 21, 0, label == slot ? 1 : 3, 0);
            }
        }
    }

private void drawEvolutionScreen(int index, int cat, boolean upgrade) {
	clearPanel();
	drawImage(images[1], 0, 0, 0, 0);
	drawBox(2, 108, 236, 211, 1);
	drawBox(5, 134, 228, 161, 0);
	drawBarBox(5, 312, 228, 45, 0);
	drawIconBox(14, 272, 210, 26, 0);

	/* ---------- 主立绘 ---------- */
	if (index == 1 && mode2 > 0) {
		// mode2 runs 1 (waits for the intro, then loads the portrait), then 2..13 (12 wipe frames,
		// 0..11), then -1 (done, message shown). At -1 the else branch draws the idle portrait.
		if (mode2 == 1
				&& stepAnimation(5, 5, 4, 190, 90, 0)) {
			loadNpcImages(new StringBuffer().append("").append(animalLookup[party[cat].stats[0]][0]).toString(),1);
			mode2 = 2;
		} else if (mode2 > 1 && mode2 < 14) {
			drawRadialWipe(animalLookup[party[cat].stats[0]][1], 1, 190, 90, 80, 77, 30, mode2 - 2, 0);
			if (++mode2 == 14) {
				mode2 = -1;
				showMessage(new StringBuffer().append("ph\u00e1t tri\u1ec3n th\u00e0nh  ").append(
						getItemLabel(party[cat].stats[0])).toString(),0);
			}
		}
	} else {
		stepNpcAnimation(1, 1,
				animalLookup[party[cat].stats[0]][1] * 3,
				190 - offsetX, 90 - offsetY, true, 0);
	}

	/* ---------- 左侧列表 ---------- */
	if (index == 1 && cursor == 1) {
		drawSkillList(party[cat].stats[0], 27, 156, 21);
	} else {
		drawTextList(categoryNames, 27,156, 0, 3, 31, -1);
		drawTextList(itemNames, 127,156, 0, 3, 31, -1);
	}

	/* ---------- 进化信息 ---------- */
	if (index == 0) {
		offsetY = 0;
		offsetX = 0;

		drawText(new StringBuffer().append(getItemLabel(
				party[cat].stats[0])).append("\u0111\u00e3 t\u0103ng").append(
				party[cat].stats[2]).append("l\u1edbp").toString(), 232,
				134, 40, 4, 0);

		drawIcon(headerIcons[1], 2 - camY, 130, 36);

		// With upgrade set, cat is used directly as the bossFrames row instead of the pet's
		// stats[1].
		if (bossFrames[upgrade ? cat
				: party[cat].stats[1]][1] != -1) {
			drawText(new StringBuffer()
					.append("C\u00e1c k\u1ef9 n\u0103ng \u0111\u00e3 h\u1ecdc:")
					.append(getSkillName(bossFrames[upgrade ? cat
							: party[cat].stats[1]][1]))
					.toString(), 120, 280, 17,
					9, 0);
		}
	} else if (index == 1) {
		drawText("C\u00e1c t\u00ednh ch\u1ea5t c\u01a1 b\u1ea3n", 66, 134
				- (cursor == 0 ? 1 : 0), 33, cursor == 0 ? 7 : 4, 0);
		drawText("V\u1eadt li\u1ec7u ti\u1ebfn h\u00f3a", 174, 134
				- (cursor == 0 ? 0 : 1), 33, cursor == 0 ? 4 : 7, 0);
		drawPanel(120, 122, 108, true, true);
		offsetX = (byte) clampOffset(offsetX, 3, false);
		offsetY = (byte) clampOffset(offsetY, 3, false);
		drawText(
				"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n ph\u00e1t tri\u1ec3n v\u1eadt nu\u00f4i n\u00e0y kh\u00f4ng?",
				120, 274, 17, 3, 0);
	}
	drawFrame(true, true);
}

    // 进化确认界面的按键处理
    private void handleDevelop(int key) {
        // Evolution runs only while mode2 is 0, so a press during the animation (mode2 1..13) or
        // after it (-1) does nothing. Each eventTable row is laid out as [target id, item id,
        // amount, item id, amount, ...]. The do-while loops read at least one pair, so every row
        // needs a length of at least 3.
        if (wasPressed(key) && mode2 == 0) {
        	byte i = 1;
	        byte level = party[this.savedIndex].stats[7];
	        byte exp   = party[this.savedIndex].stats[2];
	        byte animalId = party[this.savedIndex].stats[0];
	        byte needed;
	        byte count;
	        byte step = 1;
	        byte result = eventTable[animalId][0];
	        do {
	            count = findItemIndex(-2, this.eventTable[animalId][step], true);
	        	// Any material shortfall sets result to -1, meaning no evolution.
	        	if (count < (needed = this.eventTable[animalId][step + 1])) {
	                result = -1;
	                break;
	            }
	        } while ((step = (byte) (step + 2)) < this.eventTable[animalId].length - 1);
	        // A positive target also needs item 34. Without it, result drops to 0, which is the
	        // plain path to animalId + 1.
	        if (result > 0 && (count = findItemIndex(-2, 34, true)) < 1) {
	            result = 0;
	        }
	        // The level check runs after the material check, so a level shortfall (-2..-4)
	        // replaces a material shortfall message.
	        if (requiredDevelopLevel(level, exp) != -1) {
	            result = requiredDevelopLevel(level, exp);
	        }
	        if (result == 0) {
	            // Plain evolution moves to the next id at a cost of 1. The branch path below uses
	            // the row's target and stats[8] instead, which matches the preview built for "sự
	            // phát triển".
	            this.party[this.savedIndex].addStat(this, animalId + 1, 1);
	        } else if (result > 0) {
	            this.party[this.savedIndex].addStat(this, eventTable[animalId][0], this.party[this.savedIndex].stats[8]);
	        } else if (result == -1) {
	            this.showMessage("Kh\u00f4ng \u0111\u1ee7 nguy\u00ean li\u1ec7u \u0111\u1ec3 ph\u00e1t tri\u1ec3n!",0);
	            cursor=1;
	        } else if (result == -2) {
	            this.showMessage("c\u1ea5p \u0111\u1ed9 kh\u00f4ng \u0111\u1ea1t15M\u1ee9c \u0111\u1ed9, kh\u00f4ng th\u1ec3 ph\u00e1t tri\u1ec3n!",0);
	        } else if (result == -3) {
	            this.showMessage("c\u1ea5p \u0111\u1ed9 kh\u00f4ng \u0111\u1ea1t25M\u1ee9c \u0111\u1ed9, kh\u00f4ng th\u1ec3 ph\u00e1t tri\u1ec3n!",0);
	        } else {
	            this.showMessage("c\u1ea5p \u0111\u1ed9 kh\u00f4ng \u0111\u1ea1t30M\u1ee9c \u0111\u1ed9, kh\u00f4ng th\u1ec3 ph\u00e1t tri\u1ec3n!",0);
	        }
	        // Materials are consumed only when evolution starts. Item 34 is consumed only on the
	        // branch path, the same path that required it.
	        if (result > -1) {
		            mode2=1;
		            this.sortEnemies(5);
		            cursor=0;
	            do {
	                this.removeItem(eventTable[animalId][i], eventTable[animalId][i + 1]);
	            } while ((i=(byte) (i+2)) < this.eventTable[animalId].length - 1);
	            if (result > 0) {
	            	this.removeItem(34,1);
	            }
	        }
	        return;
        }
        if (isBackKey(key))
        {
        	this.initStatHelp();
            return;
        }
        if (isConfirmKey(key))
        {
            // The confirm key toggles cursor between 0 and 1, switching the two tabs highlighted
            // in drawEvolutionScreen.
            cursor ^= 1;
        }
	}

    // 检查进化阶段所需等级，不足时返回负的错误码
    private static byte requiredDevelopLevel(byte level, byte exp) {
        int a = -1;
        if (level == 1 && exp < 15) {
            a = -2;
        } else if (level == 2 && exp < 25) {
            a = -3;
        } else if (level == 3 && exp < 30) {
            a = -4;
        }
        return (byte)a;
    }

    private void initStatHelp() {
        this.images[1] = null;
        this.scroll = this.categoryIndex;
        this.index = this.savedIndex;
        this.subMode = 0;
        this.cursor = -1;
        this.loadStrings("\u0111\u1eddi s\u1ed1ng#nn\u0103ng l\u01b0\u1ee3ng#nl\u1edbp", 240, 0);
        this.loadStrings("s\u1ee9c m\u1ea1nh#nph\u00f2ng th\u1ee7#nnhanh nh\u1eb9n", 240, 1);
    }

    private void drawSkillList(int index,int y,int y2,int ht) {
        byte owned;
        byte col=1, i = 0;
        do
        {
             drawText(new StringBuffer().append(getMenuLabel(eventTable[index][col])).append("(")
             .append(findItemIndex(-2, eventTable[index][col], true)).append("/").append(eventTable[index][col + 1]).append(")")
             .toString(), 27, 156+i * 21, 0, -1, 0);
            col=(byte) (col+2);
            i = (byte) ( i + 1);
        } while (col < eventTable[index].length - 1);
        // The item 34 line appears only for rows with a branch target, and only while at least one
        // is owned.
        if (eventTable[index][0] > 0 && (owned = findItemIndex(-2, 34, true)) > 0) {
            drawText(new StringBuffer().append(getMenuLabel(34)).append("(").
                    append(owned).append("/").append(1).append(")").toString(), 27, 156+ i * 21, 0, -1, 0);
        }
	}

	/**
	 * Shifts later party entries and their enabled flags left over the removed slot. The code then
	 * reads party[index], so at least one pet must remain. Callers check hasOtherAlive first.
	 */
	private void removeActivePet() {
	    int slot;
	    for (slot = this.index; slot < this.partySize -1; ++slot) {
	        this.party[slot] = this.party[slot + 1];
	        this.enabledFlags[slot] = this.enabledFlags[slot + 1];
	    }
	    for (slot = this.partySize; slot < this.party.length; ++slot) {
        	this.enabledFlags[slot] = true;
        }
	    --this.partySize;
	    // When the last entry was removed, the selection steps back onto the new last entry.
	    if (this.index == this.partySize) {
	        --this.index;
	    }
	    this.loadNpcImages(new StringBuffer().append("").append(animalLookup[party[index].stats[0]][0]).toString(),1);
	    this.showPetStats(this.party[this.index]);
	    this.waitTicks = 120;
	    this.count = this.partySize;
	    this.cursor = -1;
	}

	/**
	 * Swaps the stat arrays, not the objects. Both units stay in their slots, and their arrays
	 * change owners by reference.
	 */
	private static void swapPets(BattleUnit battleunit, BattleUnit battleunit1) {
	    BattleUnit battleunit2 = new BattleUnit();
	    battleunit2.stats = battleunit.stats;
	    battleunit2.extra = battleunit.extra;
	    battleunit2.bonus = battleunit.bonus;
	    battleunit.stats = battleunit1.stats;
	    battleunit.extra = battleunit1.extra;
	    battleunit.bonus = battleunit1.bonus;
	    battleunit1.stats = battleunit2.stats;
	    battleunit1.extra = battleunit2.extra;
	    battleunit1.bonus = battleunit2.bonus;
	}

	private void removeStoredPet() {
	    int slot;
	    for (slot = this.index; slot < this.kennelSize - 1; ++slot) {
	        this.boxTeam[slot] = this.boxTeam[slot + 1];
	    }
	    --this.kennelSize;
	    this.count = this.kennelSize;
	    // index falls to -1 once the box is emptied. The count check below then skips the redraw.
	    if (this.index == this.kennelSize) {
	        --this.index;
	    }
	    if (this.count > 0) {
	    	loadNpcImages(new StringBuffer().append("").append(animalLookup[boxTeam[index].stats[0]][0]).toString(),1);
	        this.showPetStats(this.boxTeam[this.index]);
	    }
	    this.waitTicks = 120;
	    this.cursor = -1;
	}

	private void enterListScreen() {
		this.screenId = 35;
		this.subMode = 0;
		// activeSide 6 lists the box. Every other value lists the party.
		this.count = this.activeSide == 6 ? this.kennelSize : this.partySize;
		this.savedIndex = this.categoryIndex = this.scroll = this.index = 0;
		this.cursor = -1;
		this.cellSize = (byte) 5;
		this.colorIndex = 0;
		this.loadStrings("\u0111\u1eddi s\u1ed1ng#nn\u0103ng l\u01b0\u1ee3ng#nl\u1edbp", 240, 0);
		this.loadStrings("s\u1ee9c m\u1ea1nh#nph\u00f2ng th\u1ee7#nnhanh nh\u1eb9n", 240, 1);
		if (this.count != 0) {
			this.showPetStats(this.activeSide == 6 ? this.boxTeam[this.index]: this.party[this.index]);
			this.loadNpcImages(new StringBuffer().append("").append(animalLookup[this.activeSide == 6 ? this.boxTeam[this.index].stats[0] : this.party[this.index].stats[0]][0]).toString(),1);
		}
	}

	private void showPetStats(BattleUnit unit) {
	    StringBuffer buffer;
	    buffer=new StringBuffer();
	    buffer.append(new StringBuffer().append(unit.stats[4]).append("#n").toString());
	    buffer.append(new StringBuffer().append(unit.stats[5]).append("#n").toString());
	    buffer.append(unit.stats[3]);
	    this.loadStrings(buffer.toString(),240,2);
	}

	private void releaseMemory() {
	    this.mode2=0;
	    this.cursor=-1;
	    System.gc();
	    this.screenId = -11;
	}
	
	private void openCategoryScreen(int category) {
		this.activeSide = 15;
		this.cellSize = (byte) 9;
		this.screenId = 25;
		this.cursor = -1;
	    if (this.mode == 1) {
	    	this.setOptions(new String[]{"C\u1ed1 l\u00ean", "Ph\u1ee5 tr\u1ee3", "cu\u1ed9n k\u1ef9 n\u0103ng"});
	    } else if (this.mode == -1) {
	    	this.setOptions(new String[]{"C\u1ed1 l\u00ean"});
	    }
	    this.categoryIndex = (byte)category;
	    this.savedIndex = 0;
	    this.scroll = this.savedScrolls[this.categoryIndex];
	    this.index = this.savedIndexes[this.categoryIndex];
	    // The saved selection is clamped to the category's current item count, with a floor of 0.
	    // Scroll then keeps it within cellSize rows. For example, with cellSize 9 and index 12,
	    // scroll becomes 3. With 3 items and a saved index of 7, index becomes 2 and scroll
	    // becomes 0.
	    if (this.index >= this.boxCounts[this.categoryIndex]) {
	        this.index = (byte)(this.boxCounts[this.categoryIndex] - 1);
	        if (this.index < 0) {
	            this.index = 0;
	        }
	        this.scroll = (byte)(this.index - this.cellSize > 0 ? this.index - this.cellSize : 0);
	        this.savedIndexes[this.categoryIndex] = this.index;
	    }
	    this.boxData = null;
	    this.listOffset = 0;
	    this.boxData = this.parseBoxData(loadFile("data/box.d", -1));
	}

	// 宠物菜单命令处理
	private void handleCommandKey(int key) {
		BattleUnit lookup;
		
		// While no confirmation is pending, fire keys only move the cursor. Back cancels a pending
		// confirmation first, and only then closes the menu or returns to the map from screen 65.
		if (buying == 0 && isFireKey(key)) {
			cursor = moveCursor(cursor, 0, menuItems.length - 1, key);
			return;
		}
		if (!wasPressed(key)) {
			if (!isBackKey(key)) {
				return;
			}
			if (buying != 0) {
				buying = 0;
				return;
			}
			if (screenId == 65) {
				startBattle(game.mapScreenId, false);
				return;
			}
			cursor = -1;
			return;
		}
		// Menu entries are matched by their label text, so these strings must stay identical to
		// the labels in menuItems.
		if (menuItems[cursor].toString().equals("K\u1ef9 n\u0103ng") || menuItems[cursor].toString().equals("t\u00e0i n\u0103ng")) {
			sortStats(activeSide == 6 ? boxTeam[index] : party[this.index]);
			if (mode > 0) {
				images[1] = null;
				images[1] = loadImage(new StringBuffer().append("data/battle/").append(activeSide == 6 ? boxTeam[index].stats[6] : party[this.index].stats[6]).toString());
			}
			enterSubMenu(1, menuItems[cursor].toString().equals("K\u1ef9 n\u0103ng") ? 0 : 1);
			return;
		} else if (menuItems[cursor].toString().equals("ra tr\u1eadn")) {
			if (party[this.index].bonus[0] > 0) {
				if (mode < 0) {
					// actionOrder[0] holds the entry count. The pet's stats[1] is appended only
					// when a full scan finds no match. With a count of 0 the loop never runs, so
					// nothing is appended.
					for (byte slot = 1; slot <= actionOrder[0] && actionOrder[slot] != party[this.index].stats[1]; slot++) {
						if (slot == actionOrder[0]) {
							actionOrder[++actionOrder[0]] = party[this.index].stats[1];
						}
					}
					sortStats(party[this.index]);
				}
				// The chosen pet's data moves into slot 0 as the lead. index keeps pointing at the
				// same slot, which now holds the former lead, and that is what gets redrawn.
				swapPets(party[this.index], party[0]);
				loadNpcImages(new StringBuffer().append("")
						.append(animalLookup[party[this.index].stats[0]][0]).toString(),1);
				showPetStats(party[this.index]);
				if (mode < 0) {
					resetEnemyState();
					screenId = -50;
					actionState = 0;
					if (mode == -1) {
						unitSlots[1][4] = 1;
						unitSlots[0][4] = 1;
					}
					unitSlots[1][3] = 0;
					cooldown = 0;
				}
				lastAction = 0;
			} else {
				this.showMessage("Th\u00fa c\u01b0ng hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn", 0);
			}
			cursor = -1;
			return;
		} else if (menuItems[cursor].toString().equals("s\u1ef1 ph\u00e1t tri\u1ec3n")) {
			int e=0;
			BattleUnit animal = party[this.index];
			// The target choice mirrors handleDevelop: the next id, or the row's branch target
			// when one exists and item 34 is owned.
			byte lmt = (byte)(animal.stats[0] + 1);
			byte su=animal.stats[2];
			if (eventTable[animal.stats[0]][0] > 0 && findItemIndex(-2, 34, true) > 0) {
				lmt=eventTable[animal.stats[0]][0];
				e=1;
			}
			bossPositions=null;bossPositions=new short[1][6];

			// Each preview value is the target base plus growth * stats[2] / 10 (integer
			// division), minus the current value. For example, base 50, growth 12, stats[2] 15 and
			// current 60 give 50 + 18 - 60 = +8. bossPositions is only scratch here and is cleared
			// afterwards.
			bossPositions[0][0] = (short)(applyBonus(animal,baseStats[lmt][0] + baseStats[lmt][7]* su/10) - animal.bonus[2]);
			bossPositions[0][1] = (short)(baseStats[lmt][1] + baseStats[lmt][8]*su/10 - animal.bonus[3]);
			bossPositions[0][2] = (short)(-(e!=0 ? animal.stats[8]: (byte)1));
			bossPositions[0][3] = (byte)(baseStats[lmt][3] + baseStats[lmt][10]*su/10 - animal.stats[4]);
			bossPositions[0][4] = (byte)(baseStats[lmt][4] + baseStats[lmt][11]*su/10 - animal.stats[5]);
			bossPositions[0][5] = (byte)(baseStats[lmt][2] + baseStats[lmt][9]*su/10 - animal.stats[3]);
	        StringBuffer b = new StringBuffer();
	        b.append(new StringBuffer().append("đời sống:+").append(bossPositions[0][0]).append("#n").toString());
	        b.append(new StringBuffer().append("năng lượng").append(":+").append(bossPositions[0][1]).append("#n").toString());
	        b.append(new StringBuffer().append("sự phát triển").append(":").append(bossPositions[0][2]).toString());
	        this.loadStrings(b.toString(),240,0);
	        b = new StringBuffer();
	        b.append(new StringBuffer().append("sức mạnh:+").append(bossPositions[0][3]).append("#n").toString());
	        b.append(new StringBuffer().append("phòng thủ").append(":+").append(bossPositions[0][4]).append("#n").toString());
	        b.append(new StringBuffer().append("nhanh nhẹn").append(":+").append(bossPositions[0][5]).toString());
	        this.loadStrings(b.toString(), 240, 1);
	        this.bossPositions=null;
	        images[1] = null;
	        images[1] = loadImage(new StringBuffer().append("data/battle/").append(party[this.index].stats[6]).toString());
		
	        mode2 = 0;
	        enterSubMenu(2, 0);
	        return;
		} else if (menuItems[cursor].toString().equals("phóng thích")) {
			if (!hasOtherAlive(this.index)) {
				this.showMessage("B\u1ea1n ph\u1ea3i mang theo m\u1ed9t con v\u1eadt c\u01b0ng ch\u1ec9 c\u00f3 th\u1ec3 tham gia v\u00e0o tr\u1eadn chi\u1ebfn!", 0);
				return;
			}
			// The first press only arms the confirmation through buying = 1. A second press while
			// armed releases the pet.
			if (buying != 1) {
				buying = 1;
				confirmMessage = "V\u1eadt nu\u00f4i \u0111\u01b0\u1ee3c th\u1ea3 s\u1ebd bi\u1ebfn m\u1ea5t, ti\u1ebfp t\u1ee5c?";
				return;
			}
			buying = 0;
			removeFromParty(this.index);
			if (this.index == this.partySize) {
				--this.index;
			}
			this.loadNpcImages(new StringBuffer().append("").append(animalLookup[party[this.index].stats[0]][0]).toString(),1);
			this.showPetStats(this.party[this.index]);
			this.waitTicks = 120;
			this.count = this.partySize;
			cursor = -1;
			return;
		} else if (menuItems[cursor].toString().equals("cửa hàng")) {
			if (screenId == 35) {
				// On the list screen (35) this moves the selected pet into the box. It needs free
				// box space and another usable pet left in the party.
				if (this.kennelSize >= this.boxCapacity) {
					this.showMessage("Kh\u00f4ng gian d\u00e0nh cho th\u00fa c\u01b0ng \u0111\u00e3 \u0111\u1ea7y", 0);
					return;
				}
				if (!this.hasOtherAlive(this.index)) {
					this.showMessage("B\u1ea1n ph\u1ea3i mang theo m\u1ed9t con v\u1eadt c\u01b0ng ch\u1ec9 c\u00f3 th\u1ec3 tham gia v\u00e0o tr\u1eadn chi\u1ebfn!", 0);
					return;
				}
				this.boxTeam[this.kennelSize] = this.party[this.index];
				++this.kennelSize;
				this.removeActivePet();
				return;
			}
			this.activeSide = 4;
			this.mode = (byte)1;
			this.enterListScreen();
			return;
		} else if (menuItems[cursor].toString().equals("đưa ra")) {
			if (screenId == 35) {
				// lives caps the party size. The moved pet is always re-enabled.
				if (this.partySize < this.lives) {
					this.party[this.partySize] = this.boxTeam[this.index];
					this.enabledFlags[this.partySize] = true;
					++this.partySize;
					this.removeStoredPet();
					return;
				}
				this.showMessage("S\u1ed1 l\u01b0\u1ee3ng v\u1eadt nu\u00f4i b\u1ea1n c\u00f3 th\u1ec3 mang theo \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n!",1);
				return;
			}
			this.activeSide = 6;
			this.mode = (byte)1;
			this.enterListScreen();
			return;
		} else if (menuItems[cursor].toString().equals("Bán thú cưng")) {
			if (buying == 1) {
				buying = 0;
				gold = gold + this.itemCount;
				this.showMessage(new StringBuffer().append("Nhận tiền:").append(this.itemCount).toString(),0);
				if (this.activeSide == 6) {
					this.removeStoredPet();
					return;
				}
				this.removeActivePet();
				return;
			}
			// Only a sale from the party (activeSide 4) checks that another usable pet remains. A
			// box sale does not.
			if (this.activeSide == 4 && !this.hasOtherAlive(this.index)) {
				this.showMessage("Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào trận chiến!",0);
				return;
			}
			buying = 1;
			lookup = (this.activeSide == 4 ? this.party[this.index] : this.boxTeam[this.index]);
			// Price is 100 + stats[2] * stats[7] * 5. For example, stats[2] 10 and stats[7] 2 give
			// 100 + 100 = 200. The price is kept in itemCount until the second press confirms the
			// sale.
			this.itemCount = 100 + lookup.stats[2] * (lookup.stats[7] * 5);
			this.confirmMessage = new StringBuffer().append("Nhận tiền:").append(this.itemCount).append(", có bán không?").toString();
			return;
		} else if (menuItems[cursor].toString().equals("rời bỏ")) {
			startBattle(game.mapScreenId, false);
			return;
		}
	}

	private void enterSubMenu(int sub, int select) {
		// Saves the list position into categoryIndex and savedIndex. initStatHelp restores both on
		// return.
		this.categoryIndex = this.scroll;
		this.savedIndex = this.index;
		this.subMode = (byte) sub;
		this.index = 0;
		this.scroll = 0;
		this.cursor = (byte) select;
		this.offsetX = 130;
		this.offsetY = -1;
	}

	private void drawPetIcons(BattleUnit battleunit, int x, int y) {
		byte stage = battleunit.stats[7];
		// Stages below 4 show 100 / 20 = 5 icons. Later stages show 6. Icon i is filled while i <=
		// stats[9] / 20, so 45 fills icons 0..2.
		byte iconCount = (byte) (iconCapacity[stage < 4 ? 0 : 1] / 20);
		byte filledCount = (byte) (battleunit.stats[9] / 20);
		for (byte i = 0; i < iconCount; i++) {
			drawSprite(i > filledCount ? 22 : 21, 8 + i * 14, 108, 0, 0, graphics);
		}
	}

	private void drawRating(byte rating, int x, int y, int w, int h) {
		for (byte i = 0; i < 5; i++) {
			drawSprite(rating > i ? 23 : 24, x + i * 12, y, 0, 0, graphics);
		}
	}

    public final void disableSound() {
        midlet.soundEnabled=false;
    }
}
