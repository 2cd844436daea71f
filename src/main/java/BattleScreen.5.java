import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {
	InfoScreen infoScreen;
	String messageText = "";
	public StorePanel storePanel;
	public SubScreen subScreen;
	public BattleUnit[] party;
	private BattleUnit[] boxTeam;
	private BattleUnit[] enemyUnits;
	public int gold = 1000;
	public int badges = 10;
	public byte boxCapacity = 10;
	public byte[] captureState;
	public byte mode = 1;
	private byte subState;
	public byte listCount;
	public byte cursor = -1;
	public byte waitFlag;
	static int subMode = 1;
	private byte battlePhase = 0;
	private byte actionIndex;
	private byte battleType;
	private byte activeSide = 0;
	private byte[][][] itemIds;
	private byte[] itemCounts2;
	StringBuffer[] itemNames;
	private StringBuffer[] categoryNames;
	private StringBuffer[] descriptions;
	private byte[][] shopItems;
	private short[][] itemPrices;
	public byte buying = 0;
	private byte cellSize = 8;
	private byte listStart = 0;
	private byte[][] dexPages;
	int unitPrice = 0;
	private byte[][] frameData;
	private int elapsedTicks;
	public byte count2;
	private short scrollY = 0;
	private short camY;
	private short targetY;
	private byte stepSize = 1;
	private Image[] battleImages = new Image[2];
	private short[][][] animFrames = new short[6][][];
	private byte[][] combatants;
	private byte skillCursor = 0;
	private byte learnSkillId;
	public byte[][] animalLookup;
	private byte[] requiredLevels;
	public byte[] locations;
	private byte[] skillSlots = new byte[9];
	private byte[][] skillTable;

	public final void handleKey(int keyCode) {
		// The raw key is kept in elapsedTicks; the monster index case reads it from there instead
		// of keyCode.
		this.elapsedTicks = keyCode;
		// subMode 98 is a pause state. Only key 48 resumes it, restoring the screen and state
		// saved in gameData, and every other key is swallowed.
		if (subMode == 98) {
			if (keyCode == 48) {
				gameData.screenId = gameData.pausedScreenId;
				subMode = gameData.pausedState;
				// Resuming screen 30 takes its state from resumeState rather than pausedState.
				if (gameData.pausedScreenId == 30) {
					subMode = gameData.resumeState;
					setDelay(0);
					subMode = gameData.resumeState;
				}
				gameData.resumeTime = System.currentTimeMillis();
			}
			Fonts.keyRepeat = false;
			return;
		}
		// While count2 is positive all input is ignored. While it is negative, only a select key
		// pressed with camY at 0 clears it to 0.
		if (this.count2 > 0) {
			Fonts.keyRepeat = false;
			return;
		}
		if (this.count2 < 0) {
			if (this.camY == 0 && isSelectKey(keyCode)) {
				this.count2 = 0;
			}
			Fonts.keyRepeat = false;
			return;
		}
		switch (subMode) {
		case -31:
			// battle command menu
			if (!gameData.isPlayBusy()) {
				switch (battlePhase) {
				case 2:
					if (isPrevKey(keyCode)) {
						menuIndex = cycleIndex(menuIndex, 0, menuItems.length - 1, keyCode);
						break;
					}
					if (isSelectKey(keyCode)) {
						if (menuIndex == 0) {
							// Fighting is refused while stat 9 of the active pet is 0, and the
							// phase stays at 2.
							if (party[combatants[1][0]].stats[9] == 0) {
								showMessage("M\u1ee9c \u0111\u1ed9 trung th\u00e0nh c\u1ee7a th\u00fa c\u01b0ng m\u1edbi l\u00e00, h\u00e3y b\u1ed5 sung n\u00f3 ngay l\u1eadp t\u1ee9c!",
										-1);
								break;
							}
							battlePhase = 3;
							// skip passive skills, which cannot be chosen
							while (skillSlots[skillCursor] > 32) {
								skillCursor++;
							}
							cellIndex = skillCursor;
							// Scroll so the cursor sits at the bottom of a six-row window. For
							// example, cursor 7 gives offset 2, and cursor 5 or less gives offset
							// 0.
							scrollOffset = (byte) (cellIndex - 5);
							if (scrollOffset < 1) {
								scrollOffset = 0;
							}
							break;
						}
						if (menuIndex == 1) {
							// Status 4 blocks both items and switching pets.
							if (party[combatants[1][0]].status == 4) {
								showMessage("V\u1eadt ph\u1ea9m kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng trong giam gi\u1eef!",
										-1);
								break;
							}
							openBag(0);
							break;
						}
						if (menuIndex == 2) {
							if (party[combatants[1][0]].status == 4) {
								showMessage("Kh\u00f4ng th\u1ec3 thay \u0111\u1ed5i v\u1eadt nu\u00f4i khi b\u1ecb giam gi\u1eef!",
										-1);
								break;
							}
							// mode -2 marks the pet list as opened from battle, so its back key
							// returns to the battle menu.
							mode = -2;
							showPetList();
							break;
						}
						if (menuIndex == 3) {
							startCapture(0, 0);
							break;
						}
						if (menuIndex == 4) {
							// Escape is attempted only when battleType is 4.
							if (battleType == 4) {
								// A roll below escapeChance escapes. For example, own stat 2 of 50
								// against the enemy's 40 gives 70, so a roll of 70 or more fails.
								short escapeChance = (short) (party[combatants[1][0]].stats[2]
										- enemyUnits[combatants[0][0]].stats[2] + 60);
								int escapeResult = 0;
								if (roll(100) >= escapeChance) {
									escapeResult = 1;
								}
								// Skill 41 forces a successful escape, overriding both the roll
								// and status. Otherwise status 3 or 4 blocks escape whatever the
								// roll.
								if (hasSkill(party[combatants[1][0]], 41)) {
									escapeResult = 0;
								} else if (party[combatants[1][0]].status == 3 || party[combatants[1][0]].status == 4) {
									escapeResult = 2;
								}
								if (escapeResult == 0) {
									finishBattle();
									resetBattleState();
									returnToMap();
									break;
								}
								if (escapeResult == 1) {
									showMessage("Kh\u00f4ng tho\u00e1t \u0111\u01b0\u1ee3c!", 1);
									// A failed escape still uses the turn. The turn flags in
									// combatants[][4] are set for side 0, and phase 9 follows, as
									// after choosing a skill.
									combatants[0][4] = 1;
									combatants[1][4] = 0;
									battlePhase = 9;
									break;
								}
								showMessage(new StringBuffer().append("b\u1edfi qu\u00e1i v\u1eadt")
										.append(party[combatants[1][0]].status == 4 ? "b\u1ecb b\u1ecf t\u00f9"
												: "m\u1eaft \u0111i\u1ec7n quy\u1ebfn r\u0169")
										.append(",").append("Kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t!").toString(), 1);
								break;
							}
							showMessage("Kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t!", 0);
						}
					}
					break;
				case 3:
					if (isNextKey(keyCode)) {
						// skillSlots[8] serves as the skill count, and the slots before it hold
						// skill ids.
						scrollList(0, skillSlots[8], 6, keyCode);
						skillCursor = cellIndex;
						break;
					}
					if (isSelectKey(keyCode)) {
						if (skillSlots[cellIndex] > 32) {
							showMessage("K\u1ef9 n\u0103ng b\u1ecb \u0111\u1ed9ng kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!", 0);
							break;
						}
						// vitals[1] must cover the cost in column 1 of the skill's skillTable row.
						// The chosen id goes into combatants[activeSide][2].
						if (party[combatants[1][0]].vitals[1] >= skillTable[skillSlots[cellIndex]][1]) {
							combatants[activeSide][2] = skillSlots[cellIndex];
							battlePhase = 9;
							break;
						}
						showMessage("Kh\u00f4ng \u0111\u1ee7 mana c\u1ea7n thi\u1ebft!", 0);
						break;
					}
					if (isBackKey(keyCode)) {
						battlePhase = 2;
					}
					break;
				case 4:
					if (isNextKey(keyCode)) {
						scrollList(0, 6, skillSlots[8], keyCode);
						break;
					}
					if (!isSelectKey(keyCode) && isBackKey(keyCode)) {
						battlePhase = 2;
					}
					break;
				case 5:
					if (isNextKey(keyCode)) {
						scrollList(0, 6, skillSlots[8], keyCode);
						break;
					}
					if (!isSelectKey(keyCode) && isBackKey(keyCode)) {
						battlePhase = 2;
					}
					break;
				default:
					break;
				}
			}
			break;
		case -21:
			if (!gameData.isPlayBusy() && waitFlag == 1 && camY == 0) {
				waitFlag = 0;
				if (party != null && combatants != null && combatants[1] != null) {
					loadPet(party[combatants[1][0]]);
				}
			}
			break;
		case -20:
			if (gameData.isPlayBusy()) {
				return;
			}
			storePanel.handleListKey(keyCode);
			break;
		case -15:
			if (gameData.isPlayBusy()) {
				return;
			}
			if (waitFlag == 1 && camY == 0) {
				waitFlag = 0;
			}
			break;
		case -10:
			storePanel.handleKey(keyCode);
			break;
		case 18:
			// shop: buy or sell items
			if (!gameData.isPlayBusy()) {
				if (cursor == -1) {
					if (isPrevKey(keyCode) && listMode != 0) {
						menuIndex = cycleIndex(menuIndex, 0, 2, keyCode);
						cellIndex = 0;
						scrollOffset = 0;
						break;
					}
					if (isNextKey(keyCode)) {
						// When selling (listMode 1) the row count is the number of owned items in
						// the tab. When buying it is the shop list length.
						scrollList(0, listMode == 1 ? itemCounts2[menuIndex] : shopItems[menuIndex].length, cellSize,
								keyCode);
						break;
					}
					if (isSelectKey(keyCode)) {
						cursor = 1;
						// In buy mode the price is looked up by row index, in sell mode by item
						// id. The last argument is true only when buying.
						unitPrice = getPrice(menuIndex, listMode != 1 ? cellIndex : itemIds[menuIndex][cellIndex][0],
								listMode != 1);
						// The quantity cap is 99 when buying and the owned count when selling.
						// Selling a row with none owned drops straight back to the list.
						listCount = listMode == 1 ? itemIds[menuIndex][cellIndex][1] : 99;
						if (listMode == 1 && listCount < 1) {
							cursor = -1;
						}
						break;
					}
					if (isBackKey(keyCode)) {
						shopItems = null;
						itemPrices = null;
						if (mode == -1) {
							showAdvMenu();
							menuIndex = 3;
							break;
						}
						returnToMap();
					}
					break;
				}
				// Here cursor doubles as the quantity, cycling from 1 to listCount. While buying
				// is 1 (the confirm step) up/down is ignored.
				if (buying == 0 && isPrevKey(keyCode)) {
					cursor = cycleIndex(cursor, 1, listCount, keyCode);
					break;
				}
				if (isSelectKey(keyCode)) {
					if (buying == 1) {
						if (listMode == 1) {
							// Selling adds price × quantity. For example, 15 × 3 = 45 gold.
							gold += unitPrice * cursor;
							removeItem(itemIds[menuIndex][cellIndex][0], cursor);
							// keep the cursor inside the shortened list
							if (cellIndex >= itemCounts2[menuIndex]) {
								if (--cellIndex < 0) {
									cellIndex = 0;
								}
								if (--scrollOffset < 0) {
									scrollOffset = 0;
								}
							}
						} else {
							byte itemId = shopItems[menuIndex][cellIndex];
							byte amount = cursor;
							// Tab 2 is paid in badges, the other tabs in gold.
							boolean payWithGold = menuIndex != 2;
							boolean bought;
							// Held count plus purchase may not exceed 99. For example, 97 held
							// plus 3 bought is 100 and is refused before any currency is taken.
							if (findItemIndex(-2, itemId, true) + amount > 99) {
								showMessage("S\u1ed1 l\u01b0\u1ee3ng \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n", 0);
								bought = false;
							} else if (payWithGold) {
								if (gold >= unitPrice * amount) {
									gold -= unitPrice * amount;
									bought = true;
								} else {
									if (gold < unitPrice * amount) {
										showMessage("Thi\u1ebfu ti\u1ec1n!", 0);
										storePanel.open(0, true, false, 4);
									} else {
										showMessage("Thi\u1ebfu kh\u00f4ng gian ba l\u00f4\u3002", 0);
									}
									bought = false;
								}
							} else if (badges >= unitPrice * amount) {
								badges -= unitPrice * amount;
								bought = true;
							} else {
								if (badges < unitPrice * amount) {
									showMessage("Kh\u00f4ng \u0111\u1ee7 huy hi\u1ec7u!", 0);
									storePanel.open(2, true, false, 4);
								} else {
									showMessage("Thi\u1ebfu kh\u00f4ng gian ba l\u00f4\u3002", 0);
								}
								bought = false;
							}
							if (bought) {
								addItemCount(shopItems[menuIndex][cellIndex], cursor);
							}
						}
						// The quantity step closes whether or not the purchase succeeded.
						buying = 0;
						cursor = -1;
						break;
					}
					buying = 1;
					break;
				}
				if (isBackKey(keyCode)) {
					if (buying == 0) {
						cursor = -1;
						break;
					}
					buying = 0;
				}
			}
			break;
		case 25:
			// item bag
			if (gameData.isPlayBusy()) {
				return;
			}
			if (cursor == -1) {
				if (isSelectKey(keyCode) && itemCounts2[unitIndex] > 0) {
					byte category = unitIndex;
					byte itemId = itemIds[category][cellIndex][0];
					String options = "tr\u1edf v\u1ec1";
					usable: {
						// The use option is offered for tab 0 and ids 16 and 17. Ids 14 and 15 are
						// excluded when mode is -1, and ids 8 to 11 otherwise.
						if (category == 0 || itemId == 16 || itemId == 17) {
							if (mode == -1 ? itemId != 14 && itemId != 15
									: itemId != 9 && itemId != 10 && itemId != 11 && itemId != 8) {
								options = "s\u1eed d\u1ee5ng#ntr\u1edf v\u1ec1";
								break usable;
							}
						}
						if (category == 2) {
							options = "nghi\u00ean c\u1ee9u#ntr\u1edf v\u1ec1";
						}
					}
					loadStrings(options, 240, 0);
					cursor = 0;
					break;
				}
				if (isPrevKey(keyCode)) {
					unitIndex = cycleIndex(unitIndex, 0, menuItems.length - 1, keyCode);
					// Each tab remembers its own cell and scroll. A remembered cell past the tab's
					// count is clamped to the last row, or to 0 when empty, and stored back.
					scrollOffset = scrollTable[unitIndex];
					cellIndex = cellTable[unitIndex];
					if (cellIndex >= itemCounts2[unitIndex]) {
						cellIndex = (byte) (itemCounts2[unitIndex] - 1);
						if (cellIndex < 0) {
							cellIndex = 0;
						}
						scrollOffset = (byte) (cellIndex - cellSize > 0 ? cellIndex - cellSize : 0);
						cellTable[unitIndex] = cellIndex;
						scrollTable[unitIndex] = scrollOffset;
					}
					break;
				}
				if (isBackKey(keyCode)) {
					// activeSide 9 means the bag was opened from the pet list, so back returns
					// there. mode -1 returns to the battle menu.
					if (activeSide == 9) {
						activeSide = 5;
						subCursor = 0;
						actionIndex = 0;
						subCursor = 0;
						showPetList();
						break;
					}
					if (mode == -1) {
						activeSide = 1;
						showAdvMenu();
						showTitle(new StringBuffer().append("").append(animalLookup[party[0].stats[0]][0]).toString(), 1);
						frameData = null;
						break;
					}
					setDelay(0);
					startStage(3);
					frameData = null;
					break;
				}
				if (isNextKey(keyCode)) {
					if (itemCounts2[unitIndex] > 0) {
						scrollList(0, itemCounts2[unitIndex], cellSize, keyCode);
					}
					cellTable[unitIndex] = cellIndex;
					scrollTable[unitIndex] = scrollOffset;
				}
				break;
			}
			handleItemMenuKey();
			break;
		case 35:
			// pet list
			if (gameData.isPlayBusy()) {
				return;
			}
			if (panel == 0) {
				// activeSide 6 lists the box, every other value the party.
				BattleUnit[] units = activeSide == 6 ? boxTeam : party;
				if (cursor == -1) {
					if (isSelectKey(keyCode) && listCount != 0) {
						if (mode == 1) {
							if (activeSide == 15) {
								choosePet();
								break;
							}
							if (activeSide == 13) {
								// learning a skill book may need a higher trainer level
								if (learnSkillId + 9 >= 35 && requiredLevels[learnSkillId + 9 - 35] > gameData.playerStats[3]) {
									setMessageBox(-5, 124, 250, 80, 2);
									showMessage(new StringBuffer()
											.append("c\u1ea7n m\u1ed9t hu\u1ea5n luy\u1ec7n vi\u00ean")
											.append(requiredLevels[learnSkillId + 9 - 35])
											.append("c\u1ea5p \u0111\u1ed9 \u0111\u1ec3 h\u1ecdc!").toString(), 0);
									break;
								}
								if (hasSkill(units[cellIndex], learnSkillId)) {
									showMessage(new StringBuffer().append(getPetName(units[cellIndex].stats[0]))
											.append("\u0111\u00e3 c\u00f3 k\u1ef9 n\u0103ng n\u00e0y").toString(), 0);
									break;
								}
								// stats 16 and 17 are the two learned-skill slots, with -1 meaning
								// free. When both are taken, the skill panel opens so the player
								// picks one to replace.
								if (units[cellIndex].stats[16] != -1 && units[cellIndex].stats[17] != -1) {
									loadPet(units[cellIndex]);
									battleImages[1] = null;
									battleImages[1] = loadImage(new StringBuffer().append("data/battle/")
											.append(units[cellIndex].stats[6]).toString());
									setPanel(1, 0);
									break;
								}
								if (units[cellIndex].stats[16] == -1) {
									units[cellIndex].stats[16] = learnSkillId;
								} else {
									units[cellIndex].stats[17] = learnSkillId;
								}
								showMessage(new StringBuffer().append(getPetName(units[cellIndex].stats[0]))
										.append("C\u00e1c k\u1ef9 n\u0103ng \u0111\u00e3 h\u1ecdc:")
										.append(getSkillName(learnSkillId)).toString(), 0);
								// The book is consumed only after the skill is written into a
								// slot.
								removeItem(learnSkillId + 9, 1);
								openBag(2);
								break;
							}
							StringBuffer buffer = new StringBuffer("t\u00e0i n\u0103ng#nK\u1ef9 n\u0103ng");
							if (activeSide == 4) {
								if (units[cellIndex].stats[8] > 0) {
									buffer.append("#ns\u1ef1 ph\u00e1t tri\u1ec3n");
								}
								if (listCount > 1) {
									buffer.append("#nc\u1eeda h\u00e0ng#nB\u00e1n th\u00fa c\u01b0ng");
								}
							} else if (activeSide == 6) {
								buffer.append("#n\u0111\u01b0a ra#nB\u00e1n th\u00fa c\u01b0ng");
							} else {
								// The first row is not offered the extra action. The last entries
								// need at least two pets.
								if (cellIndex != 0) {
									buffer.append("#nra tr\u1eadn");
								}
								if (units[cellIndex].stats[8] > 0) {
									buffer.append("#ns\u1ef1 ph\u00e1t tri\u1ec3n");
								}
								if (listCount > 1) {
									buffer.append("#nph\u00f3ng th\u00edch");
								}
							}
							loadStrings(buffer.toString(), 240, 3);
							cursor = 0;
							break;
						}
						if (mode < 0) {
							if (activeSide == 15) {
								choosePet();
								break;
							}
							if (cellIndex != 0) {
								loadStrings("ra tr\u1eadn#nK\u1ef9 n\u0103ng", 240, 3);
							} else {
								loadStrings("K\u1ef9 n\u0103ng", 240, 3);
							}
							cursor = 0;
						}
						break;
					}
					if (isBackKey(keyCode)) {
						if (activeSide == 13) {
							openBag(2);
							break;
						}
						if (mode == 1) {
							if (activeSide == 15) {
								openBag(0);
								activeSide = 3;
								break;
							}
							if (activeSide != 6 && activeSide != 4) {
								setDelay(0);
								startStage(2);
								break;
							}
							setDelay(0);
							openKennelMenu(activeSide == 6 ? 1 : 0);
							break;
						}
						if (mode == -2) {
							// Leaving the battle pet list needs the first pet alive (vitals[0] >
							// 0). mode returns to -1 either way.
							if (units[0].vitals[0] > 0) {
								if (cellIndex != 0) {
									showTitle(new StringBuffer().append("").append(animalLookup[units[0].stats[0]][0]).toString(),
											1);
								}
								showAdvMenu();
								loadPet(units[0]);
							} else {
								showMessage("Th\u00fa c\u01b0ng hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn", 0);
							}
							mode = -1;
							break;
						}
						if (mode == -1) {
							if (activeSide == 15) {
								openBag(0);
								break;
							}
							showMessage("Th\u00fa c\u01b0ng hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn", 0);
						}
						break;
					}
					if (isNextKey(keyCode) && listCount != 0) {
						scrollList(0, listCount, cellSize, keyCode);
						showTitle(new StringBuffer().append("").append(animalLookup[units[cellIndex].stats[0]][0]).toString(), 1);
						previewPet(units[cellIndex]);
						messageTimer = 120;
					}
					break;
				}
				handlePetMenuKey(keyCode);
				break;
			}
			if (panel == 1) {
				// skill panel; replaces a skill when learning a new one
				if (isSelectKey(keyCode) && activeSide == 13) {
					// Skill ids of 25 or less cannot be replaced. The replaced slot is stats[16]
					// when it matches, otherwise stats[17].
					if (skillSlots[cellIndex] <= 25) {
						showMessage("K\u1ef9 n\u0103ng n\u00e0y kh\u00f4ng th\u1ec3 thay th\u1ebf!", 0);
						break;
					}
					if (skillSlots[cellIndex] == party[subCursor].stats[16]) {
						party[subCursor].stats[16] = learnSkillId;
					} else {
						party[subCursor].stats[17] = learnSkillId;
					}
					showMessage(new StringBuffer().append(getPetName(party[subCursor].stats[0]))
							.append("C\u00e1c k\u1ef9 n\u0103ng \u0111\u00e3 h\u1ecdc:").append(getSkillName(learnSkillId))
							.toString(), 0);
					removeItem(learnSkillId + 9, 1);
					openBag(2);
					break;
				}
				if (isBackKey(keyCode)) {
					if (mode > 0) {
						battleImages[1] = null;
					}
					// Back restores the list position held in unitIndex and subCursor.
					scrollOffset = unitIndex;
					cellIndex = subCursor;
					panel = 0;
					cursor = -1;
					break;
				}
				if (isPrevKey(keyCode) && activeSide != 13) {
					// cursor toggles between the two skill panel pages, with page 0 being the
					// skill list.
					cursor ^= 1;
					cellIndex = 0;
					scrollOffset = 0;
					break;
				}
				if (isNextKey(keyCode)) {
					if (cursor == 0) {
						scrollList(0, skillSlots[8], 6, keyCode);
						break;
					}
					if (activeSide == 6) {
						if (boxTeam[subCursor].stats[19] > 0) {
							cellIndex ^= 1;
						}
						break;
					}
					if (party[subCursor].stats[19] > 0) {
						cellIndex ^= 1;
					}
				}
				break;
			}
			if (panel == 2) {
				handlePetDetailKey(keyCode);
			}
			break;
		case 51:
			if (keyCode == 48) {
				storePanel.state = 0;
				storePanel.mode = 2;
				Fonts.keyRepeat = false;
				storePanel.selection = -1;
				returnToMap();
			}
			break;
		case 60:
			Fonts.keyRepeat = false;
			subMode = 61;
			showOptions(new String[] { "ti\u1ebfp t\u1ee5c", "t\u1eeb b\u1ecf" });
			cursor = 0;
			break;
		case 61:
			// cursor 1 quits to the title and cursor 0 loads the save.
			if (isSelectKey(keyCode)) {
				if (cursor == 1) {
					subMode = 0;
					menuItems = null;
					returnToTitle();
				} else if (cursor == 0) {
					loadGame();
				}
				cursor = -1;
			} else if (isNextKey(keyCode)) {
				cursor ^= 1;
			}
			Fonts.keyRepeat = false;
			break;
		case 65:
			if (gameData.isPlayBusy()) {
				return;
			}
			handlePetMenuKey(keyCode);
			break;
		case 67:
			if (keyCode == -7) {
				openDex(false);
				Fonts.keyRepeat = false;
			}
			break;
		case 68:
			// monster index, split into five pages
			if (gameData.isPlayBusy()) {
				return;
			}
			// Only entries with a non-zero captureState open the detail view.
			if (isSelectKey(this.elapsedTicks) && captureState[dexPages[menuIndex][cellIndex]] != 0) {
				subMode = 67;
				showTitle(new StringBuffer().append("").append(animalLookup[dexPages[menuIndex][cellIndex]][0]).toString(),
						1);
				break;
			}
			if (elapsedTicks == -7) {
				menuItems = null;
				dexPages = null;
				setDelay(0);
				startStage(4);
				break;
			}
			if (isPrevKey(elapsedTicks)) {
				menuIndex = cycleIndex(menuIndex, 0, 4, elapsedTicks);
				cellIndex = 0;
				scrollOffset = 0;
				// Page ends are exclusive. For example, page 2 covers 17 to 33 and page 4 covers
				// 51 to 66, which is 16 entries.
				byte[] pageEnds = { 17, 34, 51, 67, 84 };
				if (menuIndex == 0) {
					listStart = 0;
					listCount = 17;
					break;
				}
				listStart = pageEnds[menuIndex - 1];
				listCount = (byte) (pageEnds[menuIndex] - pageEnds[menuIndex - 1]);
				break;
			}
			if (isNextKey(elapsedTicks)) {
				scrollList(0, listCount, cellSize, elapsedTicks);
			}
			break;
		case 69:
			if (gameData.isPlayBusy()) {
				return;
			}
			subScreen.handleMainKey(keyCode);
			break;
		case 71:
			subScreen.handleListKey(keyCode);
			break;
		case 72:
			subScreen.handleDetailKey(keyCode);
			break;
		case 73:
			subScreen.handleConfirmKey(keyCode);
			break;
		case 97:
			// game menu with two tabs
			if (gameData.isPlayBusy()) {
				return;
			}
			if (isSelectKey(keyCode)) {
				// unitIndex picks the tab. buying works as an armed flag: the first select arms it
				// (1, 2 or 3) and the second select performs the action.
				if (this.unitIndex == 0) {
					if (subCursor == 0) {
						gameData.savedState = subMode;
						gameData.savedScreenId = gameData.screenId;
						gameData.savedView = gameData.view;
						subMode = -127;
						gameData.view = 8;
						gameData.screenId = 40;
						if (infoScreen == null) {
							infoScreen = new InfoScreen(this, host);
						}
						infoScreen.reset();
						infoScreen.page = 0;
						infoScreen.state = 1;
						Fonts.keyRepeat = false;
						return;
					}
					if (subCursor == 1) {
						if (buying == 1) {
							subMode = 100;
							waitFlag = 0;
							buying = 0;
							break;
						}
						buying = 1;
						break;
					}
					if (subCursor == 2) {
						showPetList();
						break;
					}
					if (subCursor == 3) {
						openBag(0);
						break;
					}
					if (subCursor == 4) {
						openDex(true);
						break;
					}
					if (subCursor == 5) {
						changeScene(gameData.currentMap, true);
						menuItems = null;
					}
					break;
				}
				if (subCursor == 0) {
					if (buying == 2) {
						loadGame();
						break;
					}
					buying = 2;
					break;
				}
				if (subCursor == 1) {
					gameData.toggleSetting(0);
					break;
				}
				if (subCursor == 2) {
					gameData.adjustSetting(1);
					break;
				}
				if (subCursor == 3) {
					if (buying == 3) {
						subMode = 0;
						menuItems = null;
						returnToTitle();
						buying = 0;
						break;
					}
					buying = 3;
				}
				break;
			}
			// Back leaves the menu when nothing is armed, otherwise it only cancels the pending
			// confirmation.
			if (isBackKey(keyCode)) {
				if (buying == 0) {
					menuItems = null;
					changeScene(locations[storePanel.index], true);
					break;
				}
				setDelay(0);
				subMode = 97;
				buying = 0;
				break;
			}
			// Tab and row changes are allowed only while no confirmation is pending.
			if (buying == 0) {
				if (isPrevKey(keyCode)) {
					this.unitIndex ^= 1;
					subCursor = 0;
					buildOptionsMenu(this.unitIndex);
					break;
				}
				if (isNextKey(keyCode)) {
					subCursor = cycleIndex(subCursor, 0, menuItems.length - 1, keyCode);
				}
			}
			break;
		default:
			break;
		}
		// These keys always end key repeat. Cases that return early skip this.
		if (keyCode == -6 || keyCode == 53 || keyCode == -5 || keyCode == -7) {
			Fonts.keyRepeat = false;
		}
	}
}
