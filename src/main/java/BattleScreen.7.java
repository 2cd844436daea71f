import javax.microedition.lcdui.Image;

// Battle screen: item use, battle setup, unit entry animations and battle HUD drawing.
public final class BattleScreen extends BaseScreen {

        public Hero battleInfo;
        public BattleUnit[] party;
        private BattleUnit[] enemyUnits;
        public int gold = 1000;
        public byte mode = 1;
        public byte offsetX;
        public byte partySize;
        public byte enemyCount;
        public byte cursor = -1;
        public byte mode2;

        static int screenId = 1;

        private byte actionState = 0;
        private byte actionIndex;
        private byte battleType;
        private byte activeSide = 0;
        private byte[][][] itemEffects;
        private StringBuffer[] helpTexts;
        private StringBuffer[] hintTexts;
        private Image[] battleImages;
        private short[][] layoutTable;
        public byte buying = 0;
        private byte pageSize = 8;
        private byte pageOffset = 0;
        private byte[][] slotTable;
        private byte selectIndex;
        private byte menuDepth = 0;
        public byte count2;
        private byte messageStyle;
        private short stageTimer = 0;
        private short messageY;
        public byte bannerTimer;
        private byte[][] damagePopups;
        private byte[][] animOffsets;
        private byte[] entryPhase;
        private byte attackPhase = 1;
        /**
         * Indexed by the receiving side. A positive value lowers HP, a negative one raises it.
         */
        private short[] damage = new short[2];
        // per element: the element it beats, then the element it is neutral to
        private byte[][] elementCounters = {{2, 3}, {3, 4}, {4, 0}, {0, 1}, {1, 2}};
        private short rewardExp;
        private Image[] backgroundImages = new Image[2];
        public byte pendingAction = -2;
        private Image[] skillImages = new Image[6];
        private short[] skillFrame = new short[6];
        private short[] skillTick = new short[6];
        private short[][][] skillFrames = new short[6][][];
        private short[][][][] skillParts = new short[6][][][];
        private short[][][][] skillLayers = new short[6][][][];
        public byte[][] unitTable;
        private boolean[] slotEnabled = {true, true, true, true, true};
        // per side: [0] active unit, [1] animation, [2] action, [3] fainted flag
        private byte[][] sideState;
        private byte[][] shakeState;
        private byte[][][][] sideFrames = new byte[2][][][];
        public byte battleResult = 0;
        public byte[] fieldElements;
        private byte[][] sideLayout;
        private byte[] difficulty;
        private short[][] unitEffects;
        private short[] shownHp;
        private byte[] sideElement = new byte[2];
        public byte[] expTable;
        public byte[][] spriteInfo;
        private byte[] priceTable;
        public byte[] levelTable;
        public byte[][] petData;
        private StringBuffer[] areaNames;
        private StringBuffer[] unitDescriptions;
        private StringBuffer[] questTexts;
        private StringBuffer[] itemLabels;
        private StringBuffer[] skillNames;
        private StringBuffer[] npcNames;
        private StringBuffer[] dialogTexts;
        private StringBuffer[] itemNames;
        private StringBuffer[] descriptions;
        private StringBuffer[] tipTexts;
        private byte[][] battleParams;
        private byte[][] itemData;
        private byte[][] shopData;
        private byte[][] mapData;

        /**
         * Dispatches on the effect code of the selected item. Codes with no case do nothing and
         * consume nothing.
         */
        private void useItem() {
                switch (itemEffects[0][selection[0]][0]) {
                        case 0:
                                useHealItem(20, 30);
                                return;
                        case 1:
                                useHealItem(50, 30);
                                return;
                        case 2:
                                useHealItem(100, 0);
                                return;
                        case 3:
                                useManaItem(50);
                                return;
                        case 4:
                                useManaItem(100);
                                return;
                        case 5:
                                useBoostItem(50);
                                return;
                        case 6:
                                useBoostItem(100);
                                return;
                        case 7:
                                {
                                        // revives a fainted pet with part of its maximum values
                                        int percent = 30;
                                        // Revives only a unit whose HP is below 1, with 30 percent
                                        // of its maxima: a maximum HP of 200 comes back as 60.
                                        if (party[petIndex].stats[0] < 1) {
                                                restoreMp(percent * party[petIndex].stats[3] / 100, party[petIndex]);
                                                restoreHp(percent * party[petIndex].stats[2] / 100, party[petIndex]);
                                                party[petIndex].status = 7;
                                                consumeItem(0, selection[0]);
                                                break;
                                        }
                                        showMessage(new StringBuffer().append(getItemLabel(party[petIndex].attrs[0]))
                                                        .append("Không có cái chết!").toString(), 0);
                                        return;
                                }
                        case 8:
                                {
                                        // Consumes the item only when status is not already 7.
                                        // Otherwise the message is shown and the item is kept.
                                        if (party[petIndex].status != 7) {
                                                party[petIndex].status = 7;
                                                consumeItem(0, selection[0]);
                                                return;
                                        }
                                        showMessage(new StringBuffer().append(getItemLabel(party[petIndex].attrs[0]))
                                                        .append("Không ngoại lệ!").toString(), 0);
                                        break;
                                }
                        case 12:
                                useCureItem(30);
                                return;
                        case 13:
                                useCureItem(-1);
                                return;
                        default:
                                break;
                }
        }

        public final void startStage(int stage)
        {
                screenId = 97;
                x = 0;
                // The stage number is kept in y for the stage screen.
                y = (byte) stage;
                setMenuItems(0);
                engine.resetInput();
                count2 = 0;
                mode = 1;
                activeSide = 3;
                graphics = engine.graphics;
                buying = 0;
                hintText = "Con thú gram kim loại, nhà máy gram quái thú, cây gram bay, con ma gram bay, kim loại gram ma";
        }

        public final void setMenuItems(int screen) {
                if (screen == 0) {
                        setMenu(new String[]{
                                "QQTruy vấn điểm trò chơi",
                                "lưu trò chơi",
                                "Xem vật nuôi",
                                "ba lô nhân vật",
                                "minh họa thú cưng",
                                "trở lại trò chơi"});
                } else {
                        setMenu(new String[]{
                                "đọc tiến trình",
                                "âm lượng      ",
                                "Mẹo trò chơi",
                                "trở lại menu chính"});
                }
        }

        private void changeScene(int sceneId, boolean keepState) {
                y = 0;
                x = 0;
                activeSide = 0;
                mode = 0;
                engine.frameDelay = 30;
                battleInfo.battleFlag = 0;
                engine.loadMap(sceneId, keepState);
                screenId = -10;
                offsetX = 0;
        }

        public final String getQuestText(int index) {
                return questTexts[index].toString();
        }

        public final String getAreaName(int index) {
                return areaNames[index].toString();
        }

        public final String getItemLabel(int index) {
                return itemLabels[index].toString();
        }

        private String getDescription(byte index) {
                return descriptions[index].toString();
        }

        public final void showMessage(String text, int style) {
                messageLines = wrapText(text, 204);
                messageY = 240;
                messageStyle = 0;
                // Styles other than 0, -1 and 1 replace the text but leave the current countdown
                // unchanged.
                if (style == 0) {
                        count2 = 15;
                        return;
                }
                if (style == -1) {
                        count2 = -1;
                        return;
                }
                if (style == 1) {
                        count2 = 15;
                        messageStyle = 1;
                }
        }

        public final void drawMessage() {
                if (count2 > 0) {
                        // Style 0 centres the text block vertically: three lines start at 160 - 18
                        // - 12 = 130. Style 1 uses the fixed line 266.
                        drawTextLines(messageLines, messageStyle == 0 ? 160 - (messageLines.length >> 1) * 18 - 12 : 266, messageY, true);
                        // The 15-frame countdown starts only after the slide from 240 has reached
                        // 0.
                        if (messageY == 0) {
                                count2--;
                                return;
                        }
                        messageY = ease(messageY, 3, true);
                        return;
                }
                // A count of -1 keeps the message shown until count2 is changed elsewhere.
                if (count2 < 0) {
                        drawTextLines(messageLines, 160 - (messageLines.length >> 1) * 18 - 12, messageY, true);
                        if (messageY != 0) {
                                messageY = ease(messageY, 3, true);
                        }
                }
        }

        public final String loadText(String path) {
                // Resets the shared cursor so readStrings starts at the start of the new buffer.
                readPos = 0;
                StringBuffer[] buffers;
                return (buffers = readStrings(loadResource(path, -1)))[0].toString();
        }

        public final byte[] loadPackEntry(int index) {
                return loadResource("4", index);
        }

        public final void drawAreaBanner() {
                // At -20 the banner has slid fully off the top.
                if (bannerTimer == -20) {
                        return;
                }
                byte width = (byte) (textWidth(areaNames[battleInfo.areaIndex].toString()) + 8);
                // While the timer is positive the panel stays at y 0. After that it rises 1 px per
                // frame.
                drawPanel(120 - (width >> 1), bannerTimer > 0 ? 0 : (int) bannerTimer, width, 24, 0);
                drawString(areaNames[battleInfo.areaIndex].toString(), 120, 1 + (bannerTimer > 0 ? (byte) 0 : bannerTimer), 17, 5, 0);
                bannerTimer--;
        }

        public final void loadData() {
                // The tables must be read in exactly the order they are stored in the file. The
                // unassigned readStrings call only advances past one table.
                byte[] data = loadResource("data/data.d", -1);
                readPos = 0;
                itemData = readByteTable(data);
                petData = readByteTable(data);
                battleParams = readByteTable(data);
                itemNames = readStrings(data);
                descriptions = readStrings(data);
                skillNames = readStrings(data);
                readStrings(data);
                itemLabels = readStrings(data);
                unitDescriptions = readStrings(data);
                questTexts = readStrings(data);
                areaNames = readStrings(data);
                npcNames = readStrings(data);
                dialogTexts = readStrings(data);
                shopData = readByteTable(data);
                spriteInfo = readByteTable(data);
                mapData = readByteTable(data);
                tipTexts = readStrings(data);
                expTable = readByteArray(data);
                priceTable = readByteArray(data);
                levelTable = readByteArray(data);
        }

        public final String getTip(int index) {
                return tipTexts[index].toString();
        }

        // Draws the sprite through thin vertical strips spreading out from its centre.
        private void drawSplitReveal(int anim, int side, int x, int y, int width, int height, int span, int step, int facing) {
                byte strip = 1;
                // Each strip is half as wide as the previous one. A strip is drawn 2 px wide while
                // stripWidth is at least 2, then 1 px, then 0 px, so it is hidden. With step 3 the
                // widths run 16, 8, 4, 2, 1, 0, giving four 2 px strips, one 1 px strip and
                // nothing beyond. Larger steps reveal more of the sprite.
                short stripWidth = (short) (2 << step);
                while (strip < 30) {
                        // Left strips sit at x - 2 * strip and right strips at x + 2 * (strip -
                        // 1), so the two sets meet at x.
                        graphics.clipRect(x - (strip << 1), y - 77, 2 - stripWidth <= 0 ? 2 : (int) stripWidth, 97);
                        drawUnitSprite(side, side, anim * 3, x, y, true, facing);
                        // The clip is reset after each draw so the next clipRect is not
                        // intersected with the previous strip.
                        graphics.setClip(0, 0, 240, 320);
                        graphics.clipRect(x + (strip - 1 << 1), y - 77, 2 - stripWidth <= 0 ? 2 : (int) stripWidth, 97);
                        drawUnitSprite(side, side, anim * 3, x, y, true, facing);
                        graphics.setClip(0, 0, 240, 320);
                        strip++;
                        stripWidth /= 2;
                }
        }

        private void startEnemyEntry() {
                stageTimer = 50;
                // The enemy icon starts 70 px right and 60 px up. The party starts 76 px left (see
                // startPartyEntry).
                animOffsets[0][0] = 70;
                animOffsets[0][1] = 60;
                animOffsets[0][2] = 0;
                battleParams[34][3] = 0;
                beginEntry(enemyUnits, 0);
        }

        private void startPartyEntry() {
                animOffsets[1][0] = -76;
                animOffsets[1][1] = 60;
                animOffsets[1][2] = 0;
                battleParams[34][4] = 0;
                beginEntry(party, 1);
        }

        private void beginEntry(BattleUnit[] units, int side) {
                entryPhase[side] = -1;
                loadSideSprite(new StringBuffer().append("").append(spriteInfo[units[sideState[side][0]].attrs[0]][0]).toString(), side);
                // An equipped item keyed by the unit's element (attrs[6] + 42) takes precedence.
                // Without it the first field element is compared instead. An empty fieldElements
                // list triggers no effect.
                if (hasEquipped(units[sideState[side][0]], units[sideState[side][0]].attrs[6] + 42)) {
                        if (sideElement[side] != units[sideState[side][0]].attrs[6]) {
                                effectState[side + 2] = 1;
                        }
                } else if (fieldElements.length != 0 && sideElement[side] != fieldElements[0]) {
                        effectState[side + 2] = 1;
                }
                sideState[side][1] = 0;
                sideState[side][3] = 0;
                // Starts the gauge at the new unit's real HP so it does not slide from the
                // previous unit's value.
                shownHp[side] = units[sideState[side][0]].stats[0];
        }

        private void drawEntry(BattleUnit[] units, int side, int x, int y) {
                if (entryPhase[side] == 0) {
                        drawImage(iconImages[0], x + animOffsets[side][0], y - animOffsets[side][1], 33);
                } else if (entryPhase[side] == 1) {
                        drawSplitReveal(spriteInfo[units[sideState[side][0]].attrs[0]][1], side, x, y, 80, 77, 30, animOffsets[side][2], side);
                } else if (entryPhase[side] == 2) {
                        drawUnitSprite(side, side, spriteInfo[units[sideState[side][0]].attrs[0]][1] * 3, x, y, true, side);
                }
                BattleUnit unit = units[sideState[side][0]];
                // The entry waits in phase -1 until no element effect is pending and
                // effectState[side] reaches 12. A pending effect is played once effectState[side]
                // is back at 0.
                if (effectState[side + 2] == 0 && entryPhase[side] == -1 && effectState[side] == 12) {
                        entryPhase[side] = 0;
                } else if (effectState[side + 2] == 1 && effectState[side] == 0) {
                        effectState[side + 2] = 0;
                        playEntryEffect(unit, side);
                }
                // Phase 0 slides the icon to offset 0 at 6 px per frame, about 12 frames from 70.
                // Phase 1 grows the reveal step from 0 to 12. Phase 2 draws the full sprite.
                if (entryPhase[side] == 0) {
                        animOffsets[side][0] = (byte) moveToward(animOffsets[side][0], 0, 6, false);
                        animOffsets[side][1] = (byte) stepTo(animOffsets[side][1], 62, 2);
                        if (animOffsets[side][0] == 0 && animOffsets[side][1] == 0) {
                                entryPhase[side] = 1;
                                return;
                        }
                } else if (entryPhase[side] == 1) {
                        if (animOffsets[side][2] < 12) {
                                animOffsets[side][2]++;
                                return;
                        }
                        entryPhase[side] = 2;
                }
        }

        private void computeBonus(BattleUnit attacker, BattleUnit defender, int side) {
                damagePopups[side][1] = 0;
                // attrs[9] above 100 adds a flat 20. Otherwise the byte offset is truncated toward
                // zero in steps of 20, so 59 (offset -40) gives -40 and 69 (offset -30) gives -20.
                byte bonus = (byte) (attacker.attrs[9] - 99);
                damagePopups[side][1] += bonus > 1 ? 20 : bonus / 20 * 20;
                // A unit whose element differs from its side's current element loses 20.
                damagePopups[side][1] += sideElement[side] == attacker.attrs[6] ? 0 : -20;
                damagePopups[side][1] += elementBonus(attacker, defender);
        }

        private void applyDamage(BattleUnit unit, int side, boolean toLeft) {
                // Negative damage heals. clampStats then limits HP to the range 0 to stats[2].
                unit.stats[0] -= damage[side];
                clampStats(unit);
                damagePopups[side][2] = (byte) (toLeft ? -20 : 20);
                damagePopups[side][3] = 30;
        }

        private void drawDamagePopup(int x, int y, int side, int color) {
                // The vertical offset falls from 30 toward -6, at 3 per frame while positive and 1
                // afterwards. abs() turns the negative part into a small bounce back down.
                damagePopups[side][3] = (byte) moveToward(damagePopups[side][3], -6, damagePopups[side][3] > 0 ? 3 : 1, false);
                damagePopups[side][2] = (byte) moveToward(damagePopups[side][2], 0, damagePopups[side][3] > 0 ? 1 : 2, false);
                // A damage of exactly 0 is shown as a miss rather than "-0".
                if (damage[side] != 0) {
                        drawNumberText(new StringBuffer().append(damage[side] > -1 ? "-" : "+").append(abs(damage[side])).toString(),
                                        x + (side == 0 ? -1 : 1) * damagePopups[side][2], y + abs(damagePopups[side][3]), 0, color);
                        return;
                }
                drawString("bỏ lỡ", x + (side == 0 ? -1 : 1) * damagePopups[side][2], y + abs(damagePopups[side][3]), 0, 0, 0);
        }

        /**
         * HP is kept in 0 to stats[2] and MP in 0 to stats[3]. Values below 1 become 0.
         */
        private static void clampStats(BattleUnit unit) {
                if (unit.stats[0] < 1) {
                        unit.stats[0] = 0;
                } else if (unit.stats[0] > unit.stats[2]) {
                        unit.stats[0] = unit.stats[2];
                }
                if (unit.stats[1] < 1) {
                        unit.stats[1] = 0;
                        return;
                }
                if (unit.stats[1] > unit.stats[3]) {
                        unit.stats[1] = unit.stats[3];
                }
        }

        private byte elementBonus(BattleUnit attacker, BattleUnit defender) {
                // 30 only when the defender's element is the one the attacker's element beats in
                // elementCounters. The neutral match and every other pair give 0.
                if (elementCounters[attacker.attrs[6]][0] == defender.attrs[6]) {
                        return 30;
                }
                if (elementCounters[attacker.attrs[6]][1] == defender.attrs[6]) {
                        return 0;
                }
                return 0;
        }

        private void sortParty() {
                if (partySize > 1) {
                        for (byte first = 0; first < partySize - 1; first++) {
                                for (byte second = (byte) (first + 1); second < partySize; second++) {
                                        if (party[first].attrs[1] > party[second].attrs[1]) {
                                                swapUnits(party[first], party[second]);
                                        }
                                }
                        }
                }
        }

        private void prepareBattle(boolean fullReward) {
                actionState = -5;
                turnCounter = 0;
                mode2 = 0;
                // The active party slot is replaced by the unit's attrs[1] value before sortParty
                // orders the party by attrs[1], so it is read while the slot still holds the
                // active unit.
                sideState[1][0] = party[sideState[1][0]].attrs[1];
                unitEffects[sideState[1][0]][2] = -2;
                sortParty();
                // experience reward from the enemies' levels, scaled by difficulty
                byte index = 0;
                rewardExp = 0;
                maxEnemyLevel = enemyUnits[0].attrs[2];
                for (; index < enemyCount; index++) {
                        rewardExp += 3 * enemyUnits[index].attrs[2] + 80;
                        if (enemyUnits[index].attrs[2] > maxEnemyLevel) {
                                maxEnemyLevel = enemyUnits[index].attrs[2];
                        }
                }
                // Scale factor in percent: 56 / d - 2 * (d - 1) + 44, with integer division, so
                // difficulty 1 gives 100, 2 gives 70 and 3 gives 58. Two level-10 enemies give (30
                // + 80) * 2 = 220, which becomes 154 at difficulty 2 and 77 without the full
                // reward. difficulty[0] must not be zero.
                rewardExp = (short) (rewardExp * (56 / difficulty[0] - 2 * (difficulty[0] - 1) + 44) / 100);
                if (!fullReward) {
                        rewardExp /= 2;
                }
        }

        private void releaseBattleData() {
                unitEffects = null;
                battleImages = null;
                sideLayout = null;
                shakeState = null;
                sideState = null;
        }

        private int getSidePosition(int side, boolean horizontal) {
                // During actions 26 to 28 the two sides trade screen positions, so the party
                // reports the enemy spot (190, 90) and the enemy the party spot (56, 205).
                int swapped = sideState[side][2] != 26 && sideState[side][2] != 28 && sideState[side][2] != 27 ? 0 : 1;
                int posX = 56;
                int posY = 205;
                if (side == 1 && swapped == 0 || side == 0 && swapped != 0) {
                        posX = 190;
                        posY = 90;
                }
                if (horizontal) {
                        return posX;
                }
                return posY;
        }

        // Fills the screen from the bottom with bands that get thinner as they rise.
        private void drawStripes(int areaX, int areaY, int areaWidth, int areaHeight, int bandHeight, int gapLimit, int step, int frame, int style, int color) {
                graphics.setColor(color);
                int gap = 1;
                int bottom = 320;
                while (bottom > 0) {
                        graphics.fillRect(0, bottom - bandHeight, 240, bandHeight);
                        bottom = bottom - bandHeight - gap;
                        if (--bandHeight <= 0) {
                                if (gap < --gapLimit) {
                                        gap++;
                                }
                                bandHeight = 1;
                        }
                }
        }

        private void drawBackground() {
                clearScreen();
                drawPanel(-1, 108, 244, 15, 1);
                drawImage(backgroundImages[0], 0, 0, 0);
                drawImageTransformed(backgroundImages[1], 0, 122, 0, 8192);
        }

        private boolean hasOtherLivingMember(int index) {
                for (byte member = 0; member < partySize; member++) {
                        if (member != index && party[member].stats[0] > 0) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Steps forward from the current unit, wrapping to 0, skipping the starting slot and every
         * unit with HP below 1. With count 3, start 0 and unit 1 fainted, it picks 2. If no other
         * living unit exists, it gives up after count + 1 steps, restores the start index and
         * returns false. With count 1 it always returns false.
         */
        private boolean selectNextUnit(BattleUnit[] units, int side, int count) {
                byte tries = 0;
                byte start = sideState[side][0];
                do {
                        if (++sideState[side][0] >= count) {
                                sideState[side][0] = 0;
                        }
                } while (++tries <= count && (start == sideState[side][0] || units[sideState[side][0]].stats[0] < 1));
                if (tries > count) {
                        sideState[side][0] = start;
                }
                if (tries <= count) {
                        return true;
                }
                return false;
        }

        private void startSpecialAttack(BattleUnit[] units, int side) {
                // Per-side flag at battleParams[34][3] (enemy) and [34][4] (party); the entry
                // routines reset it to 0.
                battleParams[34][side + 3] = 1;
                attackPhase = -2;
                // Stored negative because applyDamage subtracts it: the target gains HP and the
                // popup shows "+". Level 20 with battleParams[34][0] = 50 gives -10.
                damage[side ^ 1] = (short) (-units[sideState[side ^ 1][0]].attrs[2] * battleParams[34][0] / 100);
                actionState = -1;
                sideState[side][2] = 28;
                // Action 28 / 5 = 5, the last skill effect slot.
                loadSkillEffect(sideState[side][2] / 5);
                sideState[side ^ 1][3] = 0;
                sideState[side ^ 1][1] = 0;
        }

        private void startAttack(int side) {
                sideState[side][1] = 1;
                actionState = -1;
                loadSkillEffect(sideState[side][2] / 5);
        }

        /**
         * Indices above 5 share slot 5 because the effect arrays hold six entries. Image and frame
         * data load only once per slot, but frame and tick restart on every call.
         */
        public final void loadSkillEffect(int effect) {
                if (effect > 5) {
                        effect = 5;
                }
                if (null == skillImages[effect]) {
                        String name = new StringBuffer().append("s").append(effect).toString();
                        skillImages[effect] = loadImage(new StringBuffer().append("data/battle/").append(name).toString());
                        byte[] data = loadResource(new StringBuffer().append("data/battle/").append(name).append(".data").toString(), -1);
                        // readPos is the shared read cursor for the read helpers and must be reset
                        // before parsing a new buffer.
                        readPos = 0;
                        skillFrames[effect] = readShortTable(data, 2);
                        skillLayers[effect] = readShortTables(data, 2);
                        skillParts[effect] = readShortTables(data, 2);
                }
                skillFrame[effect] = 0;
                skillTick[effect] = 0;
        }

        private void drawCommandPanel(boolean statusOnly) {
                fillBox(11641749, 0, 230, 240, 60);
                drawPanel(2, 247, 236, 65, 1);
                fillBox(15129744, 0, 224, 240, 12);
                graphics.setColor(16446403);
                graphics.drawLine(1, 224, 240, 224);
                graphics.drawLine(0, 225, 0, 235);
                drawColorLine(13281366, 0, 236, 240, 236);
                drawColorLine(1842484, 0, 237, 240, 237);
                // During battle setup (actionState -5) the gauge shows shownHp[2] instead of
                // stats[4].
                drawGauge(party[sideState[1][0]], 37, 227, 195, 2, 2, actionState != -5 ? (int) party[sideState[1][0]].stats[4] : (int) shownHp[2]);
                drawNumberText(new StringBuffer().append(party[sideState[1][0]].attrs[2]).append("lớp").toString(), 6, 235, 0, 0);
                if (statusOnly) {
                        return;
                }
                drawString("Để làm gì?", 6, 250, 0, 0, 0);
                for (byte command = 0; command < commandLabels.length; command++) {
                        // Command buttons are 47 px apart, and the selected one is raised by 2 px.
                        drawPanel(5 + command * 47, 275 + (commandCursor == command ? -2 : 0), 45, 26, 0);
                        drawString(commandLabels[command], 8 + command * 47, 277 + (commandCursor == command ? -2 : 0), 0, commandCursor == command ? 7 : 0, 0);
                }
        }

        private void drawEnemySide() {
                drawUnitInfo(enemyUnits[sideState[0][0]], 235, 21);
                // Once a fainted enemy's fall animation has finished, its sprite is no longer
                // drawn, but its info still is.
                if (enemyUnits[sideState[0][0]].stats[0] < 1 && sideState[0][3] == 1) {
                        return;
                }
                // A shake offsets the sprite by 3 px and decays by 1 per frame.
                if (drawUnitSprite(0, 0, spriteInfo[enemyUnits[sideState[0][0]].attrs[0]][1] * 3 + sideState[0][1], 190 + (shakeState[0][0] != 0 ? 3 : 0),
                                90 + (shakeState[0][0] != 0 ? -3 : 0), sideState[0][1] == 0, 0)) {
                        // When drawUnitSprite returns true, a fainted unit switches to animation 2
                        // and is marked fainted. Otherwise it returns to animation 0.
                        if (enemyUnits[sideState[0][0]].stats[0] < 1) {
                                sideState[0][1] = 2;
                                sideState[0][3] = 1;
                        } else if (sideState[0][3] != 1) {
                                sideState[0][1] = 0;
                        }
                }
                shakeState[0][0] = (byte) moveToward(shakeState[0][0], 0, 1, true);
                drawGauge(enemyUnits[sideState[0][0]], 165, 90, 50, 0, 2, shownHp[0]);
                // The shown HP rises by 20 per frame and falls by 6, so losses are animated more
                // slowly.
                shownHp[0] = moveToward(shownHp[0], enemyUnits[sideState[0][0]].stats[0], shownHp[0] < enemyUnits[sideState[0][0]].stats[0] ? 20 : 6, true);
        }

        private void drawPartySide() {
                drawUnitInfo(party[sideState[1][0]], 21, 143);
                if (drawUnitSprite(1, 1, spriteInfo[party[sideState[1][0]].attrs[0]][1] * 3 + sideState[1][1], 56 + (shakeState[1][0] != 0 ? -3 : 0),
                                205 + (shakeState[1][0] != 0 ? 3 : 0), sideState[1][1] == 0, 1)) {
                        if (party[sideState[1][0]].stats[0] < 1) {
                                sideState[1][1] = 2;
                                sideState[1][3] = 1;
                        } else {
                                sideState[1][1] = 0;
                        }
                }
                shakeState[1][0] = (byte) moveToward(shakeState[1][0], 0, 1, true);
                drawGauge(party[sideState[1][0]], 31, 206, 50, 0, 2, shownHp[1]);
                drawGauge(party[sideState[1][0]], 31, 213, 50, 1, 2, party[sideState[1][0]].stats[1]);
                shownHp[1] = moveToward(shownHp[1], party[sideState[1][0]].stats[0], shownHp[1] < party[sideState[1][0]].stats[0] ? 20 : 6, true);
        }
}
