/*
 * Runs the battle, pet list, bag, shop, monster book and game menu screens on top of BaseScreen.
 * The static screenId picks the screen: paint draws it, update runs the per-tick steps through
 * updateBattle, nextTurn and stepExperience, and handleKey routes each key to it. paint also moves
 * battle state forward (entry slides, attack resolution, damage popups), so drawing and game logic
 * are interleaved frame by frame. Scratch fields such as cursor, selectedIndex, scrollTop,
 * confirming, mode2 and activeSide are shared by all screens, which is why each entry method
 * resets them first. Bag, kennel, party, collection and progress data go to and from records 4, 6,
 * 8, 9 and 10 through accessRecord.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen
{
    /**
     * Created on the first points query from the game menu (screen 97, first tab, first row) and
     * reused on later queries.
     */
    PointsExchangeScreen pointsScreen;
    String qqNumber = "";
    /**
     * Highest score saveGame has computed from the number of caught species; it is never lowered.
     */
    int bestPoints = 0;
    public byte hintIndex = 0;
    /**
     * Built in the constructor with this screen passed in. It draws the map (screen -10), the
     * summary (-20) and the key page (51), and receives their keys.
     */
    public Hero battleInfo;
    /**
     * Draws screens 69, 71, 72 and 73 and handles their keys.
     */
    public KeyHandler hudPanel;
    /**
     * Party pets. loadPets and resetData allocate 5 slots, and only the first partySize are
     * filled. Slot 0 is the lead that resetBattle and the switch command put in front.
     */
    public BattleUnit[] party;
    /**
     * Kennel pets: 80 slots, with only the first kennelSize filled. The list screens show this
     * array when activeSide is 6.
     */
    private BattleUnit[] boxTeam;
    /**
     * Built by resetBattle from enemyTable and dropped by resetBattleState; unitSlots[0][0]
     * selects the one currently fighting.
     */
    private BattleUnit[] enemyUnits;
    /**
     * Spent on gold purchases and by spendGold; raised by selling items and pets.
     */
    public int gold = 1000;
    /**
     * Currency of shop tab 2; every other tab prices in gold.
     */
    public int badges = 10;
    /**
     * Party and kennel limits, set by updateCapacity from the trainer tier in fonts.progress[3].
     */
    public byte partyCapacity = 3;
    public byte boxCapacity = 10;
    /**
     * One byte per species: 0 gives no book entry, 1 is set when the species first appears as an
     * enemy, 2 when placePet places a pet of it. Slot 85 counts caught species and slot 86 is
     * raised with it. The whole array is saved as record 6.
     */
    public byte[] captureState;
    /**
     * 1 outside battle, -1 during battle, -2 while the player picks a pet to switch in during
     * battle, and 0 after changeScene.
     */
    public byte mode = 1;
    /**
     * Slide offset of the sprite on the detail pages. On the wipe screen -30 a value of -1 signals
     * that the battle buffers are ready.
     */
    public byte offsetX;
    public byte offsetY = 0;
    public byte partySize;
    private byte kennelSize;
    /**
     * Row count of the open list. In the shop quantity step it holds the largest quantity allowed
     * instead: 99 when buying, or the owned count when selling.
     */
    public byte listCount;
    public byte enemyCount;
    public byte gameState;
    /**
     * -1 while no pop-up is open; otherwise the highlighted pop-up row. In the shop quantity step
     * it holds the chosen quantity.
     */
    public byte cursor = -1;
    /**
     * Multi-purpose step value: wipe progress on -30, evolution animation stage, experience
     * sub-step, and a flag that a page waits for a key on -15 and -21.
     */
    public byte mode2;
    /**
     * Static, so every instance shares it. Negative ids are battle and transition screens;
     * positive ids are menus and lists.
     */
    static int screenId = 1;
    /**
     * Battle phase on screens -50 and -31: 0 entry, 9 choose who acts next, 2 command row, 3 skill
     * list, -1 attack animation, -2 damage popups, -3 end-of-turn effects, -5 experience.
     */
    private byte actionState = 0;
    private byte endAnimation;
    /**
     * Set by setBattleType. Values 1 and 4 allow balls, 4 allows escape, 0 and 3 use fixed enemy
     * skills and give 1.5 times experience, and values above 2 slide the enemy in rather than
     * throwing it from a ball.
     */
    private byte battleType;
    /**
     * In battle, the acting side: 0 enemy, 1 player. Outside battle, it records what the pet list
     * is for, for example 4 party management, 6 kennel, 13 learning a skill book, 15 using an
     * item.
     */
    private byte activeSide = 0;
    // per row: item entries of {id, quantity}
    private byte[][][] itemIds;
    // number of used entries in each row of itemIds
    private byte[] itemCounts;
    /**
     * Row set 0 of loadStrings: stat labels on pet pages, the level-up lines, or the bag pop-up
     * options.
     */
    StringBuffer[] menuTexts;
    /**
     * Row set 1 of loadStrings: the second column of stat labels or gains.
     */
    private StringBuffer[] categoryNames;
    /**
     * Row set 2 of loadStrings: the attack, defence and agility values built by showPetStats.
     */
    private StringBuffer[] descriptions;
    /**
     * Row set 3 of loadStrings: the command pop-up on the pet list and the store menu rows.
     */
    StringBuffer[] menuItems;
    /**
     * Six images loaded from data/brow/e, drawn by status in drawUnitStatus; icon 1 also slides in
     * on the level-up page. releaseBattleData drops them.
     */
    private Image[] icons;
    /**
     * Item ids on sale per shop tab, read from data/shop.d by openShop.
     */
    private byte[][] shopItems;
    /**
     * Row 0 is the base price by item id and row 1 the badge-shop price by list row; getPrice
     * reads both.
     */
    private short[][] itemPrices;
    public byte phase2;
    /**
     * 0 when no confirmation is pending. Nonzero arms a confirm; on the game menu 1, 2 and 3 mark
     * save, load and return to the title.
     */
    public byte confirming = 0;
    /**
     * Visible rows of the open list: 9 in shop and bag, 5 on the pet list, 10 in the book.
     */
    private byte pageSize = 8;
    /**
     * Book entries before the current page, used only to number the rows.
     */
    private byte listStart = 0;
    /**
     * Species ids shown on each book page, read once from data/book.d.
     */
    private byte[][] dexPages;
    /**
     * Price of one unit of the selected shop item, or the sale price of a pet, kept between the
     * two presses of a confirmation.
     */
    int unitPrice = 0;
    /**
     * Added to the species row times 3 to pick the sprite sequence. Value 1 plays a one-shot
     * variant, and the drawing code resets it to 0 when that variant ends.
     */
    private byte colorIndex;
    /**
     * Frame counter in drawDiscovery that triggers the one-shot variant.
     */
    private byte blinkState = 0;
    /**
     * Chest reward tables from data/box.d, one row per tier, laid out as reward id followed by a
     * cumulative threshold.
     */
    private byte[][] boxData;
    private int lastKey;
    /**
     * Loyalty cap (attrs[9]) for early and later stages. Both drawLoyalty and raiseLoyalty pick
     * the entry from attrs[7].
     */
    private byte[] loyaltyCaps = {100, 120};
    /**
     * Frames a message stays on screen once it has slid in; -1 keeps it until select is pressed; 0
     * hides it.
     */
    public byte messageVisible;
    /**
     * 0 centres the message vertically; 1 draws it near the bottom at y 266.
     */
    private byte messageStyle;
    /**
     * Extra x offset of an enemy sliding in, counted down to 0 by 2 per frame.
     */
    private short enemySlideX = 0;
    /**
     * Slide offset shared by the message box and the thrown ball. Key handlers treat 0 as the
     * slide having finished.
     */
    private short targetX;
    /**
     * Counted down by each drawAreaBanner call. While positive the area name sits at the top, then
     * it slides up, and at -20 drawing stops.
     */
    public byte bannerTimer;
    /**
     * Vertical speed and position of the thrown ball on screen -19.
     */
    private short ballSpeedY;
    private short ballY;
    private short timer;
    /**
     * Per side: [1] damage bonus percent from computeBonus, [2] sideways drift and [3] vertical
     * bounce of the damage popup.
     */
    private byte[][] aiScores;
    /**
     * Per side ball entry: [0] x offset, [1] y offset, [2] reveal step.
     */
    private byte[][] animOffsets;
    /**
     * Per side entry stage: -1 waiting, 0 ball flying, 1 reveal, 2 on the field.
     */
    private byte[] animStates;
    /**
     * -2 marks a prepared special attack whose damage is already set, -1 a miss, 1 a resolved hit,
     * 0 reset.
     */
    private byte attackPhase = 1;
    /**
     * Colour style passed to drawNumber for the hit popup; 2 marks a boosted hit.
     */
    private byte popupColor;
    /**
     * Per side, the amount applyDamage subtracts from that side's hp. Negative values heal, and 0
     * draws the miss text.
     */
    private short[] damage = new short[2];
    /**
     * For each element id, [0] is the element it beats for a 30 bonus in elementBonus; [1] gives
     * no bonus.
     */
    private byte[][] neighborPairs = {{2, 3}, {3, 4}, {4, 0}, {0, 1}, {1, 2}};
    private int hitChance = 0;
    private short rewardExp;
    /**
     * Backdrops per side, loaded by element through loadUnitImage. Slot 1 is also the backdrop of
     * the pet detail and evolution pages.
     */
    private Image[] images = new Image[2];
    public byte abortCode = -2;
    public int anchorX = 0;
    public int anchorY = 0;
    /**
     * Pet sprite sheets per side (0 enemy, 1 player or list preview), loaded by loadNpcImages
     * together with npcFrames, npcTimings and moveTables.
     */
    private Image[] npcImages = new Image[2];
    /**
     * Skill effect sheets for effect groups 0 to 5. loadSkillEffect loads each one the first time
     * it is needed, together with animFrames, animTimings and animSequences.
     */
    private Image[] battleSprites = new Image[6];
    /**
     * Per effect slot: position in the sequence and ticks spent on the current frame.
     */
    private short[] frameCounter = new short[6];
    private short[] frameTick = new short[6];
    private short[][][] animFrames = new short[6][][];
    private short[][][][] animSequences = new short[6][][][];
    private short[][][][] animTimings = new short[6][][][];
    /**
     * Rows of {species, level}, plus skill and loyalty columns for battle types 0 and 3.
     * resetBattle turns them into enemyUnits and then discards them.
     */
    public byte[][] enemyTable;
    /**
     * Per party slot flag that moves with the pets when one is removed.
     */
    private boolean[] enabledFlags = {true, true, true, true, true};
    /**
     * Per side: [0] index of the fighting unit, [1] sprite animation (0 idle, 1 attack, 2 faint),
     * [2] chosen skill id, [3] faint finished, [4] still to act this round, [5] source of a status
     * 5 effect, [6] carried hit bonus.
     */
    private byte[][] unitSlots;
    /**
     * [side][0] shakes that side's sprite by 3 pixels while nonzero; stepAnimation sets it on
     * effect frame 0.
     */
    private byte[][] shakeState;
    /**
     * Per pet sprite slot: position in the move table and ticks on the current entry.
     */
    private byte[] animIndex = new byte[2];
    private byte[] animTick = new byte[2];
    private byte[][][] npcFrames = new byte[2][][];
    private byte[][][][] moveTables = new byte[2][][][];
    private byte[][][][] npcTimings = new byte[2][][][];
    /**
     * Opening lines; the wipe end picks one by battleType.
     */
    String[] battleMessages = {"K\u1ebb th\u00f9 \u0111\u00e3 xu\u1ea5t hi\u1ec7n, h\u00e3y chi\u1ebfn \u0111\u1ea5u!",
            "Th\u1eddi gian cho b\u00e0i ki\u1ec3m tra, hu\u1ea5n luy\u1ec7n vi\u00ean!",
            "B\u1eaft th\u00fa c\u01b0ng \u0111\u1ebfn n\u1ed9i dung tr\u00e1i tim c\u1ee7a b\u1ea1n!"};
    public byte resultState = 0;
    /**
     * Current map bytes: [0] field element, [1] minimum enemy level, [2] level spread, and from
     * [3] on the species that may appear.
     */
    public byte[] mapData;
    private byte cooldown = 0;
    /**
     * Last highlighted skill row, so reopening the skill list starts there.
     */
    private byte lastAction = 0;
    private byte queuedAction;
    /**
     * Per party slot: [0] is 1 while a level-up page is due, [1] the skill learned with it or -1.
     */
    private byte[][] levelUpPages;
    /**
     * [0] is the count, then the starting slots (attrs[1]) of the pets that fought; each of them
     * gets experience.
     */
    private byte[] participants;
    /**
     * Per party slot: [0]-[5] the gains shown on level-up pages, with [2] holding the experience
     * gained, and [6] the level at battle start.
     */
    private short[][] statGains;
    /**
     * [0] and [1] are the hp shown on each side's bar, which drifts toward the real hp; [2] is the
     * experience bar shown while experience is handed out.
     */
    private short[] battleStats;
    /**
     * Element of each side's backdrop. A change makes drawEntry reload the image.
     */
    private byte[] sideElement = new byte[2];
    /**
     * Last skill given by assignSkill (or -1), or the book's skill id, which is the item id minus
     * 9, while a skill book is being learned.
     */
    private byte selectedSkill;
    /**
     * Percent strength per talent id, read from data.d.
     */
    public byte[] talentPowers;
    /**
     * Per species: [0] sprite file name, [1] the row whose three sequences animate it.
     */
    public byte[][] animalLookup;
    /**
     * Trainer level needed for each item id from 35 up, indexed by id minus 35.
     */
    private byte[] requiredLevels;
    /**
     * Map id per battleInfo.index, used when leaving the game menu.
     */
    public byte[] locations;
    /**
     * Per species: [0]-[4] base hp, energy, agility, attack and defence, [5] the rating stars, and
     * [7]-[11] their growth per ten levels.
     */
    public byte[][] baseStats;
    private StringBuffer[] areaNames;
    private StringBuffer[] itemDescriptions;
    private StringBuffer[] itemNames;
    private StringBuffer[] petNames;
    private StringBuffer[] talentNames;
    private StringBuffer[] elementNames;
    private StringBuffer[] talentDescriptions;
    private StringBuffer[] skillDescriptions;
    private StringBuffer[] effectNames;
    private StringBuffer[] tipTexts;
    /**
     * Slots 0-7 hold the unit's skill ids sorted high to low, so -1 entries fall to the end; slot
     * 8 holds the count of real entries.
     */
    private byte[] sortedSkills = new byte[9];
    /**
     * Per skill id: [0] power, [1] energy cost, [2] status chance, [3] status effect or another
     * parameter. Row 34 also carries the per-side special flags in [3] and [4].
     */
    private byte[][] skillTable;
    /**
     * Row per level threshold after the first, column per element: the skill assignSkill grants
     * there.
     */
    private byte[][] skillsByElement;
    /**
     * Per species: area ids where it appears, or a negative first value naming another source.
     */
    private byte[][] habitats;
    /**
     * Per species: [0] the branch target id (0 or less for none), then {item id, amount} pairs.
     */
    private byte[][] evolutionTable;
    private byte targetIndex;
    // percent chance that a won battle gives a treasure chest (item 16)
    private static final int CHEST_CHANCE = 20;
    /**
     * RGB fill of the element bar for each element id.
     */
    private static final int[] ELEMENT_COLORS = {0xD04020, 0x3070E0, 0x40B040, 0xA0A0A0, 0xE0C030};

    /**
     * Splits text through wrapText at width and stores it in one of the four row sets chosen by
     * type; other types store nothing.
     */
    public final void loadStrings(String text, int width, int type)
    {
        switch(type)
        {
            case 0:
                this.menuTexts = wrapText(text, width); return;
            case 1:
                this.categoryNames = wrapText(text, width); return;
            case 2:
                this.descriptions = wrapText(text, width); return;
            case 3:
                this.menuItems = wrapText(text, width); return;
        }
    }

    /**
     * Creates the map and HUD helpers, loads the shared ball images once, and then reads every
     * table from data/data.d.
     */
    public BattleScreen(Fonts font, Graphics g, DirectGraphics dg)
    {
        fonts = font;
        graphics = g;
        directGraphics = dg;

        battleInfo = new Hero(this);

        hudPanel = new KeyHandler(this);
        // ballImages is loaded only while it is null. countSheetColumns runs after all three images
        // are set, so later screens reuse them without reloading.
        if(ballImages == null)
        {
            ballImages = new Image[3];

            ballImages[0] = loadImage("data/ball");
            ballImages[1] = loadImage("data/ll");
            ballImages[2] = loadImage("data/ff");

            countSheetColumns();
        }

        loadData();
    }

    /**
     * Returns to the title menu: frees images and tables, drops party and kennel, and rebuilds the
     * eight menu rows.
     */
    public final void showMenu()
    {
        fonts.nextScreen = null;
        releaseResources(true);

        party = null;
        boxTeam = null;
        // Called after the pet arrays are dropped, so the VM may reclaim them before the menu
        // images load.
        System.gc();

        if(fonts.menuImages == null)
        {
            fonts.loadMenuImages();
        }

        fonts.prepareMenu();
        setMenu(
            new String[]{"\u0111\u1ecdc ti\u1ebfn tr\u00ecnh", "tr\u00f2 ch\u01a1i m\u1edbi",
                "\u00e2m l\u01b0\u1ee3ng      ", "M\u1eb9o tr\u00f2 ch\u01a1i", "g\u1ea7n   T\u1ea1i",
                "QQTrung t\u00e2m tr\u00f2 ch\u01a1i", "QQTruy v\u1ea5n \u0111i\u1ec3m tr\u00f2 ch\u01a1i",
                "tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i"});

        selectedIndex = 0;
        // This must run before firstItem is computed, because firstItem reads fonts.progress.
        loadProgress();

        // without saved progress the first menu entry is skipped
        firstItem = (byte)((fonts.progress[0] == -1) ? 1 : 0);
    }

    public final void setDelay(int step)
    {
        // A nonzero value is kept as mode2 and truncated to a byte. Zero sets the shared
        // screenId to -10 instead. Either way the display is refreshed.
        if(step != 0)
        {
            mode2 = (byte)step;
        } else
        {
            screenId = -10;
        }
        fonts.refresh();
    }

    public final void releaseResources(boolean flag)
    {
        if(battleInfo != null)battleInfo.releaseImages();

        npcImages[0] = null;
        npcImages[1] = null;

        // When flag is false only the npc images and battleInfo's images are released. The
        // tables and labels are kept.
        if(flag) {
            skillsByElement = null;
            baseStats = null;
            skillTable = null;
            areaNames = null;
            skillDescriptions = null;
            effectNames = null;
            petNames = null;
            itemDescriptions = null;
            itemNames = null;
        }
    }

    /**
     * Enters the map through changeScene(-1, true), resets battleInfo and shows the area banner
     * for 25 frames.
     */
    public final void startGame()
    {
        changeScene(-1, true);

        battleInfo.reset();

        gameState = 2;
        battleInfo.setActive(true);
        bannerTimer = 25;
    }

    /**
     * Writes the whole game in a fixed order: bag to record 4, collection to 6, kennel to 8, party
     * to 9, progress to 10, then settings and a final accessRecord(0, null, 4).
     */
    public final void saveGame()
    {
        if (captureState == null) {
            loadCollection();
        }

        // Percentage of the 84 species caught, then doubled: 42 caught gives 50, which becomes
        // 100.
        int points = captureState[85] * 100 / 84;

        points <<= 1;
        // bestPoints only ever grows, so a smaller result never lowers a value reached earlier.
        if (points > bestPoints) {
            bestPoints = points;
        }

        battleInfo.prepareSave();
        savePets(0);
        savePets(1);

        int count = 0;
        // Total filled rows over the three tabs; each takes two bytes after the three count bytes.
        int size = itemCounts[0] + itemCounts[1] + itemCounts[2];

        // three row counts followed by {id, quantity} pairs
        recordBuffer = new byte[itemIds.length + (size << 1)];

        recordBuffer[0] = itemCounts[0];
        recordBuffer[1] = itemCounts[1];
        recordBuffer[2] = itemCounts[2];

        // Rows are packed back to back, so loadItems must split them with the same three counts in
        // the same tab order.
        for (int i1 = 0; i1 < itemIds.length; i1++) {
            for (int j1 = 0; j1 < itemCounts[i1]; j1++) {
                recordBuffer[0x3 + (count << 1)] = itemIds[i1][j1][0];
                recordBuffer[0x3 + (count << 1) + 0x1] = itemIds[i1][j1][0x1];

                ++count;
            }
        }

        // Mode 2 writes the buffer; the buffer is dropped right after.
        accessRecord(4, recordBuffer, 2);
        recordBuffer = null;
        accessRecord(6, captureState, 2);
        // The progress marker goes into progress[0] before record 10 is written, so the saved
        // header carries the current progress.
        fonts.progress[0] = battleInfo.progressMarker;
        accessRecord(10, fonts.progress, 2);

        fonts.saveSettings();
        accessRecord(0, null, 4);
    }

   /**
    * Draws the screen chosen by screenId. On battle screens it also advances entries, attacks and
    * popups, so it must run once per frame for a battle to move on.
    */
   public final void paint(Graphics g) {
      graphics = g;
      directGraphics = DirectUtils.getDirectGraphics(g);
      // On the very first paint, battleInfo is drawn once with offset 0, and its own offset is put
      // back afterwards.
      if(battleInfo.initCount == 0) {
         ++battleInfo.initCount;
         byte back = battleInfo.offset;
         battleInfo.offset = 0;
         battleInfo.draw(g);
         battleInfo.offset = back;
      }

      switch(screenId) {
      case -125:
         MrAn.release();
         break;
      case -50:
         drawBackground();
         drawCommandPanel(true);
         // Each side's element bar fills while no backdrop change is pending for that side
         // (effectState[2] enemy, [3] player).
         drawIndicator(g, 0, 128, 10, false, effectState[2] == 0);
         drawIndicator(g, 122, 128, 10, true, effectState[3] == 0);
         switch(actionState) {
         case 0:
            if(battleType > 2) {
               // The entry slide for battle types above 2 starts only when effectState[2] is 0,
               // effectState[0] is 12 and the state is still -1. Because of the else-if, nothing is
               // drawn on the frame the state turns to 0.
               if(effectState[2] == 0 && animStates[0] == -1 && effectState[0] == 12) {
                  animStates[0] = 0;
               } else if(animStates[0] == 0 || animStates[0] == 2) {
                  // Each animal has three frames: row times 3 plus the variant in unitSlots[0][1].
                  // The sprite starts at x = 190 + enemySlideX and moves 2 pixels a frame until the
                  // timer reaches 0, which sets state 2.
                  stepNpcAnimation(0, 0, animalLookup[enemyUnits[unitSlots[0][0]].attrs[0]][1] * 3 + unitSlots[0][1], 190 + enemySlideX, 90, false, 0);
                  enemySlideX = moveToward(enemySlideX, 0, 2, false);
                  if(enemySlideX == 0) {
                     animStates[0] = 2;
                  }
               }
            } else if(battleType < 2) {
               // Battle types below 2 bring the enemy in from a ball, the same way the player's
               // pet enters.
               drawEntry(enemyUnits, 0, 190, 90);
            }

            // The player's pet always enters from a ball at 56, 205.
            drawEntry(party, 1, 56, 205);
            break;
         default:
            break;
         }
         break;
      case -31:
         drawBackground();
         drawEnemySide();
         drawBox(142, 194, 98, 26, 0);
         // Player status box: element icon, name and damage bonus percent.
         drawIcon(party[unitSlots[1][0]].attrs[6] + 5, 151, 207, 3, 0, graphics);
         drawText(getPetName(party[unitSlots[1][0]].attrs[0]), 200, 196, 17, 5, 0);
         drawCell(170, 179, 68, 14, 5);
         drawIcon(34, 172, 180, 0, 0, graphics);
         // The bonus from computeBonus is shown as a total percent, so a bonus of -20 reads 80%.
         drawNumber(100 + aiScores[1][1] + "%", 234, 192, 1, 1);
         drawPartySide();
         drawBox(0, 0, 98, 26, 0);
         drawIcon(enemyUnits[unitSlots[0][0]].attrs[6] + 5, 9, 13, 3, 0, graphics);
         drawText(getPetName(enemyUnits[unitSlots[0][0]].attrs[0]), 58, 2, 17, 5, 0);
         drawText(enemyUnits[unitSlots[0][0]].attrs[2] + "lớp", 100, 2, 0, 0, 0);
         drawCell(2, 27, 68, 16, 5);
         drawIcon(34, 4, 30, 0, 0, graphics);
         drawNumber(100 + aiScores[0][1] + "%", 66, 41, 1, 1);
         // Icon 25 marks a species already caught; icon 26 one that is not.
         drawIcon(captureState[enemyUnits[unitSlots[0][0]].attrs[0]] == 2?25:26, 72, 27, 0, 0, graphics);
         // The command row is drawn only in state 2; other states show just the status band.
         drawCommandPanel(actionState != 2);
         switch(actionState) {
         case -5:
            // statGains[..][2] is the experience gained. A value above -1 is printed, -1 prints
            // the lost-experience line, and -2 (set by startExperienceGain) prints nothing yet.
            if(statGains[unitSlots[1][0]][2] > -1) {
               String s = getPetName(party[unitSlots[1][0]].attrs[0]) + "trải nghiệm:";
               drawText(s, 6, 278, 36, 0, 0);
               drawNumber("" + statGains[unitSlots[1][0]][2], textWidth(s) + 6, 271, 0, 1);
               break;
            }

            if(statGains[unitSlots[1][0]][2] == -1) {
               drawText("Thú cưng của bạn đã mất kinh nghiệm", 6, 278, 36, 7, 0);
               setCueTime(600);
            }
            break;
         case -3:
            // End-of-turn amounts float above each side; a side whose amount is 0 shows nothing.
            if(damage[activeSide] != 0) {
               drawDamagePopup((activeSide == 0?190:56) - 15, (activeSide == 0?90:205) - 34, activeSide, 1);
            }

            if(damage[activeSide ^ 1] != 0) {
               drawDamagePopup((activeSide == 1?190:56) - 15, (activeSide == 1?90:205) - 34, activeSide ^ 1, 1);
            }
            break;
         case -2: {
            // The attacked side's popup, in the colour chosen by the hit roll.
            drawDamagePopup(getSidePosition(activeSide, true) - 15, getSidePosition(activeSide, false) - 34, activeSide ^ 1, popupColor);
            // Skill 31 also shows the drain popup above the attacker.
            if(unitSlots[activeSide][2] == 31 && damage[activeSide] != 0) {
               drawDamagePopup(getSidePosition(activeSide ^ 1, true) - 15, getSidePosition(activeSide ^ 1, false) - 34, activeSide, 1);
            }

            // When the attacked side's popup drift has returned to 0, the turn moves on to
            // end-of-turn effects.
            if(aiScores[activeSide ^ 1][2] == 0) {
               queuedAction = 0;
               actionState = -3;
               // End-of-turn effects for the acting side
               BattleUnit[] own = activeSide == 0?enemyUnits:party;
               byte side = activeSide;
               damage[side] = 0;
               if(own[unitSlots[side][0]].hasStatus(2)) {
                  // Status 2 costs a tenth of current hp. Status 5 costs (id + 1) squared plus 4
                  // from the inflicting skill, so skill 3, stored as 4, costs 20.
                  damage[side] = (short)(own[unitSlots[side][0]].points[0] / 10);
               } else if(own[unitSlots[side][0]].hasStatus(5)) {
                  damage[side] = (short)(unitSlots[side][5] * unitSlots[side][5] + 4);
               }

               if(hasTalent(own[unitSlots[side][0]], 3)) {
                  // Talent 3 raises the amount by talentPowers[3] percent; 13 with 50 becomes 19.
                  damage[side] += damage[side] * talentPowers[3] / 100;
               }

               if(damage[side] != 0) {
                  applyDamage(own[unitSlots[side][0]], side, false);
               }

               // End-of-turn effects for the other side
               BattleUnit[] opposing = activeSide == 0?party:enemyUnits;
               int other = activeSide ^ 1;
               damage[other] = 0;
               // Talent 4 heals the other side by talentPowers[4] percent of its maximum hp if it
               // still lives; with a maximum of 200 and a power of 10 the amount is -20, which
               // applyDamage adds.
               if(opposing[unitSlots[other][0]].points[0] > 0 && hasTalent(opposing[unitSlots[other][0]], 4)) {
                  damage[other] = (short)(-opposing[unitSlots[other][0]].points[2] * talentPowers[4] / 100);
                  applyDamage(opposing[unitSlots[other][0]], other, true);
               }
            }
            break;
         }
         case -1: {
            byte line = activeSide;
            // 0 means the attacker's own sprite animation has finished, so the skill effect may
            // play now.
            if(unitSlots[line][1] == 0) {
               // Effect sheets hold five skills per group: id 12 is group 2, sequence 2. Ids from
               // 25 up share group 5 with sequence id minus 25.
               byte group = (byte)(unitSlots[line][2] / 5);
               byte skill = (byte)(unitSlots[line][2] % 5);
               if(group > 5) {
                  group = 5;
               }

               if(group == 5) {
                  skill = (byte)(unitSlots[line][2] - 25);
               }

               // stepAnimation returns true on the frame its sequence ends, and the result is
               // worked out on that frame.
               if(stepAnimation(group, group, skill, getSidePosition(line, true), getSidePosition(line, false), line ^ 1)) {
                  if(line == 1) {
                     // Only the player side pays the points[1] cost from skillTable[id][1]; the
                     // enemy pays nothing.
                     party[unitSlots[line][0]].points[1] -= skillTable[unitSlots[line][2]][1];
                     clampStats(party[unitSlots[line][0]]);
                  }

                  // Attacker and target follow the acting side: side 1 is the player's lead, side
                  // 0 the fighting enemy.
                  BattleUnit attacker = activeSide == 1?party[unitSlots[1][0]]:enemyUnits[unitSlots[0][0]];
                  BattleUnit target = activeSide == 1?enemyUnits[unitSlots[0][0]]:party[unitSlots[1][0]];
                  byte attackType = unitSlots[activeSide][2];
                  // Phase -2 skips the roll and the damage math and leaves damage as it was.
                  if(attackPhase != -2) {
                     hitChance = attacker.attrs[3] - target.attrs[3];
                     // Hit chance is 92 plus half the attr[3] gap plus any carried bonus. For
                     // example, 30 against 40 gives 87, a 13% miss on random(100). Trait 1
                     // halves it.
                     hitChance = 92 + hitChance / 2 + unitSlots[activeSide][6];
                     if(attacker.hasStatus(1)) {
                        hitChance >>= 1;
                     }

                     // One roll per attack. It is compared with hitChance only for skills that can
                     // miss.
                     byte random = (byte)random(100);
                     attackPhase = 1;
                     unitSlots[activeSide][6] = 0;
                     // Ids 26 to 28 heal the attacker by power times 10, 29 deals a random amount
                     // below its power, and 32 spends all the attacker's energy as damage. None of
                     // them can miss.
                     if(attackType > 25 && attackType < 30 || attackType == 32) {
                        switch(attackType) {
                        case 26:
                        case 27:
                        case 28:
                           damage[activeSide ^ 1] = (short)(-skillTable[attackType][0] * 10);
                           break;
                        case 29:
                           damage[activeSide ^ 1] = (short)random(skillTable[attackType][0]);
                           break;
                        case 32:
                           damage[activeSide ^ 1] = attacker.points[1];
                           attacker.points[1] = 0;
                           break;
                        default:
                           break;
                        }
                     } else if(random >= hitChance && !hasLearnedSkill(attacker, 35)) {
                        attackPhase = -1;
                        popupColor = 1;
                        unitSlots[activeSide][6] = 20;
                        damage[activeSide ^ 1] = 0;
                     } else {
                        int targetSide = activeSide ^ 1;
                        byte attackerLevel = attacker.attrs[2];
                        byte defenderLevel = target.attrs[2];
                        int statusBonus = 0;
                        byte attack = attacker.attrs[4];
                        byte defense = target.attrs[5];
                        byte power = skillTable[attackType][0];
                        int levelDiff = attackerLevel - defenderLevel;
                        // Base damage from attack, skill power, defense and level
                        damage[targetSide] = (short)(attack * power * (1000 - defense * 5) / 10000 - defense / 10 - attackerLevel / (power << 1));
                        // Adds 6 and takes off a tenth of (level - 1). With attack 40, power 20,
                        // defence 20 and level 10 the first line gives 72 - 2 - 0 = 70 and this
                        // one gives 76.
                        damage[targetSide] = (short)(damage[targetSide] + 6 - (attackerLevel - 1) / 10);
                        // The level gap is capped at ±10 and scales damage by 7% per level, so a 4
                        // level lead multiplies by 128/100.
                        if(levelDiff > 10) {
                           levelDiff = 10;
                        } else if(levelDiff < -10) {
                           levelDiff = -10;
                        }

                        damage[targetSide] = (short)(damage[targetSide] * (levelDiff * 7 + 100) / 100);
                        // A target with status 0 takes 30% less, and one with status 4 takes 10%
                        // more.
                        if(target.status == 0) {
                           statusBonus = -30;
                        } else if(target.status == 4) {
                           statusBonus = 10;
                        }

                        // Adds the attacker's computeBonus percent: 76 with a bonus of 20 and no
                        // status bonus gives 91.
                        damage[targetSide] = (short)(damage[targetSide] * (aiScores[activeSide][1] + statusBonus + 100) / 100);
                        popupColor = 1;
                        // Only the first matching roll applies: halve, ×1.5 (also setting
                        // popupColor to 2 for the display), or the target's passive 33 halve.
                        if(hasTalent(attacker, 9) && random(100) < talentPowers[9]) {
                           damage[targetSide] = (short)(damage[targetSide] >> 1);
                        } else if(hasTalent(attacker, 10) && random(100) < talentPowers[10]) {
                           damage[targetSide] = (short)(damage[targetSide] * 15 / 10);
                           popupColor = 2;
                        } else if(hasLearnedSkill(target, 33) && random(100) < skillTable[33][0]) {
                           damage[targetSide] = (short)(damage[targetSide] >> 1);
                        }

                        // Every hit does at least 1.
                        if(damage[targetSide] < 1) {
                           damage[targetSide] = 1;
                        }

                        if(attackType == 31) {
                           // Id 31 queues a negative amount for the attacker, a skillTable[31][3]
                           // percent share of the damage dealt: 40 dealt at 25 gives -10.
                           damage[activeSide] = (short)(-damage[activeSide ^ 1] * skillTable[31][3] / 100);
                        } else if(attackType < 25) {
                           byte skillId = unitSlots[activeSide][2];
                           // A status can only be applied to a target whose status is 7. The
                           // chance is skillTable[id][2] percent, plus talent bonuses chosen by
                           // the effect type.
                           if(target.status == 7) {
                              byte effect = skillTable[skillId][3];
                              byte skillBonus;
                              if((skillBonus = skillTable[skillId][2]) != 0) {
                                 if(effect == 0) {
                                    if(hasTalent(target, 5)) {
                                       skillBonus += talentPowers[5];
                                    } else if(hasTalent(target, 6)) {
                                       skillBonus += talentPowers[6];
                                    }
                                 } else if(effect == 4) {
                                    if(hasTalent(target, 7)) {
                                       skillBonus += talentPowers[7];
                                    } else if(hasTalent(target, 8)) {
                                       skillBonus += talentPowers[8];
                                    }
                                 } else if(effect == 2) {
                                    if(hasTalent(target, 11)) {
                                       skillBonus += talentPowers[11];
                                    } else if(hasTalent(target, 12)) {
                                       skillBonus += talentPowers[12];
                                    }
                                 }

                                 if(random(100) < skillBonus) {
                                    target.status = effect;
                                    // Statuses 2, 3, 4 and 5 last three turns, status 0 one and
                                    // status 1 two; any other effect keeps the old count.
                                    if(target.status != 3 && target.status != 4 && target.status != 2 && target.status != 5) {
                                       if(target.status == 0) {
                                          target.statusTurns = 1;
                                       } else if(target.status == 1) {
                                          target.statusTurns = 2;
                                       }
                                    } else {
                                       target.statusTurns = 3;
                                    }

                                    // Records which skill caused status 5, for the end-of-turn
                                    // amount.
                                    if(target.status == 5) {
                                       unitSlots[activeSide ^ 1][5] = (byte)(skillId + 1);
                                    }
                                 }
                              }
                           }
                        }

                        // Damage to the player's pet is cut to 90% when above 1, so 76 becomes 68.
                        if(activeSide == 0 && damage[1] > 1) {
                           damage[1] = (short)(damage[1] * 9 / 10);
                        }
                     }
                  } else {
                     // A prepared special attack keeps the amount startSpecialAttack set and
                     // resets the phase.
                     attackPhase = 0;
                  }

                  // Heals land on the attacker and everything else on the target; either way the
                  // amount comes from damage[activeSide ^ 1].
                  if(attackType >= 26 && attackType <= 28) {
                     applyDamage(attacker, activeSide ^ 1, false);
                  } else {
                     applyDamage(target, activeSide ^ 1, false);
                  }

                  // Only skill 31 changes the attacker's own hp after a hit.
                  if(attackType == 31 && damage[activeSide] != 0) {
                     applyDamage(attacker, activeSide, true);
                  }

                  // The popups now run until the attacked side's drift settles.
                  actionState = -2;
               }
            }
            break;
         }
         case 3:
            drawBox(30, 36, 180, 160, 1);
            // State 3 overlays the skill list with the description of the highlighted skill.
            drawScrollBar(192, 46, 140, selectedIndex, sortedSkills[8], true);
            drawSkillRows(40, 51, 144, 21, 6, scrollTop, selectedIndex);
            drawWrappedText(skillDescriptions[sortedSkills[selectedIndex]].toString(), 120, 255, 0, 11);
            drawButtons(false, true);
            break;
         default:
            break;
         }
         break;
      case -30:
         // The wipe band height grows with mode2, which update raises to 24.
         drawStripes(0, 0, 240, 320, 1 + mode2, 6, 1, 2, 16777215, 4802889);
         break;
      case -21:
         if(mode2 == 1) {
            // Shown only while mode2 is 1, that is, until the key closes the page.
            drawEvolutionScreen(0, targetIndex, true);
         }
         break;
      case -20:
         battleInfo.drawSummary(g);
         break;
      case -19:
         drawBackground();
         drawCommandPanel(true);
         drawEnemySide();
         drawPartySide();
         // The thrown ball rises and falls: ballSpeedY is added to ballY and steps by 2 from -18
         // toward 14, while x closes in from the right by 8.
         if(ballSpeedY < 14) {
            ballY = (short)(ballY + ballSpeedY);
            ballSpeedY = moveToward(ballSpeedY, 14, 2, false);
         }

         targetX = moveToward(targetX, 0, 8, false);
         // The ball is drawn at 190 minus the remaining x offset, so it lands over the enemy.
         drawImage(ballImages[0], 190 - targetX, ballY, 33);
         break;
      case -15:
         if(mode2 == 1) {
            drawEvolutionScreen(0, unitSlots[1][0], false);
         }
         break;
      case -10:
         battleInfo.draw(g);
         break;
      case 18:
         drawShop();
         break;
      case 25:
         drawBagPage();
         break;
      case 35:
         if(detailPage == 0) {
            // activeSide 6 picks the box list and its capacity; any other value shows the party
            // against partyCapacity.
            BattleUnit[] teamList = activeSide == 6?boxTeam:party;
            clearScreen();
            drawBox(2, 2, 236, 316, 1);
            drawBox(6, 13, 110, 96, 0);
            // With an empty list there is no row to read, so the preview, bars and texts are
            // skipped.
            if(listCount != 0) {
               drawPetStats(teamList[selectedIndex], 40, 5, 70, 2, 2, teamList[selectedIndex].points[4]);
               drawNumber(teamList[selectedIndex].attrs[2] + "lớp", 8, 17, 0, 0);
               drawIcon(teamList[selectedIndex].attrs[6] + 5, 16, 20, 17, 0, graphics);
               // Species row times 3 plus colorIndex picks the idle or the one-shot variant.
               if(stepNpcAnimation(1, 1, animalLookup[teamList[selectedIndex].attrs[0]][1] * 3 + colorIndex, 60, 91, colorIndex != 1, 0)) {
                  colorIndex = 0;
               }
            }

            drawBox(6, 118, 228, 179, 0);
            drawBorder(6, 314, 228, 45, 0);
            drawCell(14, 122, 212, 26, 0);
            drawCell(14, 234, 212, 66, 0);
            if(listCount != 0) {
               drawWrappedText(getTip(teamList[selectedIndex].attrs[0]), 120, 237, 9, 11);
               drawLoyalty(teamList[selectedIndex], 8, 108);
               drawText(elementNames[teamList[selectedIndex].attrs[6]].toString(), 31, 124, 0, 2, 0);
               // A value of 0 in attrs[8] shows the cannot-evolve text; any other value is
               // printed.
               if(teamList[selectedIndex].attrs[8] == 0) {
                  drawText("không thể tiến hóa", 116, 124, 0, 2, 0);
               } else {
                  drawText("Evolable" + teamList[selectedIndex].attrs[8] + "Hạng hai", 116, 124, 0, 2, 0);
               }
            }

            drawList(menuTexts, 21, 153, 0, 3, 29, -1);
            drawList(categoryNames, 131, 153, 0, 3, 29, -1);
            if(listCount != 0) {
               drawList(descriptions, 168, 153, 0, 3, 29, -1);
               drawPetStats(teamList[selectedIndex], 56, 163, 60, 0, 0, teamList[selectedIndex].points[0]);
               drawPetStats(teamList[selectedIndex], 56, 192, 60, 1, 0, teamList[selectedIndex].points[1]);
               drawRating(teamList[selectedIndex].attrs[7], 56, 213, 0, 12);
            }

            if(listCount != 0) {
               drawPartyList(teamList, 174, 16, pageSize, listCount, scrollTop, selectedIndex);
            }

            drawScrollBar(222, 12, 102, selectedIndex, listCount, true);
            drawNumber(listCount + "/" + (activeSide == 6?boxCapacity:partyCapacity), 190, 13, 0, 0);
            // The command pop-up and, while confirming is 1, the confirmation caption in hintText.
            if(cursor != -1) {
               drawList(menuItems, 102, 30, 54, -1, 8, cursor);
               if(confirming == 1) {
                  drawCaption(hintText, 142, 0);
               }
            }

            drawButtons(listCount != 0, true);
         } else if(detailPage == 1) {
            BattleUnit monster = activeSide == 6?boxTeam[subCursor]:party[subCursor];
            clearScreen();
            drawImage(images[1], 0, 0, 0);
            if(stepNpcAnimation(1, 1, animalLookup[monster.attrs[0]][1] * 3 + colorIndex, 190 - offsetX, 90 - offsetY, colorIndex != 1, 0)) {
               colorIndex = 0;
            }

            // offsetX and offsetY start at the values enterSubMenu set and are eased each frame,
            // so the sprite slides in.
            offsetX = (byte)ease(offsetX, 3, false);
            offsetY = (byte)ease(offsetY, 3, false);
            drawBox(2, 108, 236, 212, 1);
            drawBox(5, 130, 228, 147, 0);
            drawText("kỹ năng chung", 66, 110 - (cursor == 0?1:0), 17, cursor == 0?7:4, 0);
            drawText("kỹ năng tài năng", 174, 110 - (cursor == 0?0:1), 17, cursor == 0?4:7, 0);
            if(cursor == 0) {
               drawSkillRows(15, 141, 198, 20, 6, scrollTop, selectedIndex);
               if(sortedSkills[selectedIndex] != -1) {
                  drawWrappedText(skillDescriptions[sortedSkills[selectedIndex]].toString(), 120, 276, 0, 12);
               }

               drawScrollBar(218, 139, 125, selectedIndex, sortedSkills[8], false);
            } else {
               drawTalentSlots(monster, 15, 141, 198, 21, selectedIndex);
               // attrs[18] and [19] hold the two talents; only ids above 0 have a description.
               if(monster.attrs[18 + selectedIndex] > 0) {
                  drawWrappedText(talentDescriptions[monster.attrs[18 + selectedIndex]].toString(), 120, 276, 0, 12);
               }

               drawScrollBar(218, 139, 125, selectedIndex, monster.attrs[18 + selectedIndex] > 0?2:1, false);
            }

            drawTabs(120, 119, 108, true, true);
            drawButtons(true, true);
         } else if(detailPage == 2) {
            drawEvolutionScreen(1, subCursor, false);
         }
         break;
      // Page drawn by battleInfo, with the footer naming the key that ends it.
      case 51: {
         battleInfo.drawPage(g, 30, true);
         String label = "Kết thúc";
         drawText("dựa theo0Chìa khóa" + label, 120, 310, 33, 0, 0);
         break;
      }
      // Defeat caption; any key goes on to the continue prompt on 61.
      case 60:
         fonts.dimScreen();
         drawCaption("trận chiến đã thua,Giấc mơ của huấn luyện viên không thể thành hiện thực!", 160, 0);
         break;
      case 61:
         fonts.dimScreen();
         drawCaption("Bạn muốn tiếp tục trò chơi, bạn có chắc chắn không?", 284, 0);
         drawList(optionLabels, 84, 124, 72, 0, 7, cursor);
         break;
      // Store menu with the three rows set by openStore.
      case 65:
         drawBox(76, 116, 88, 124, 1);
         drawList(menuItems, 98, 142, 44, 0, 7, cursor);
         drawText("nuôi thú cưng", 120, 118, 17, 4, 0);
         drawButtons(true, true);
         break;
      case 67:
         drawDiscovery(dexPages[category][selectedIndex]);
         break;
      case 68:
         drawBookPage();
         break;
      case 69:
         hudPanel.drawMenu(g);
         break;
      case 71:
         hudPanel.drawStatus(g);
         break;
      case 72:
         hudPanel.drawQuestList(g);
         break;
      case 73:
         hudPanel.drawQuest(g);
         break;
      case 97:
         // Game menu: trainer level band, two tabs, the rows, the volume steps on the system tab,
         // and a ticker.
         drawBox(-5, 0, 250, 26, 0);
         drawText("Cấp huấn luyện viên:" + fonts.progress[3], 120, 2, 17, 5, 0);
         drawBox(30, 38, 180, 198, 1);
         drawList(optionLabels, 40, 61, 160, -1, 8, subCursor);
         if(categoryIndex == 1) {
            drawVolumeSteps(130, 93, fonts.volume, subCursor == 1);
         }

         drawText("thực đơn", 102, (categoryIndex == 0?21:23) + 18, 17, categoryIndex == 0?7:4, 0);
         drawText("hệ thống", 138, (categoryIndex == 0?23:21) + 18, 17, categoryIndex == 0?4:7, 0);
         drawTabs(120, 48, 54, true, true);
         drawBox(-5, 294, 250, 26, 0);
         drawTicker(hintText, 296, 16, 3, 0, 2);
         // confirming 1 asks to save, 2 to load and 3 to return to the title.
         if(confirming != 0) {
            String prompt = "có nên cứu trò chơi không?";
            if(confirming == 2) {
               prompt = "Có đọc tiến trình không?";
            } else if(confirming == 3) {
               prompt = "Mọi phần chưa được lưu trước đó sẽ bị mất. Tiếp tục?";
            }

            drawCaption(prompt, 60, 0);
         }

         drawButtons(true, true);
         break;
      case 98:
         fonts.dimScreen();
         drawBox(-5, 266, 250, 54, 0);
         // While battleInfo.state is 2 a sending notice replaces the paused hint.
         if(battleInfo == null || battleInfo.state != 2) {
            drawWrappedText("Trò chơi bị tạm dừng, nhấn0chìa khóa trở lại。", 120, 282, 0, 12);
         } else {
            drawWrappedText("Đang gửi, vui lòng đợi...", 120, 282, 0, 12);
         }
         break;
      case 100:
         mode2 = 1;
         drawCaption("lưu trò chơi", 20, 0);
         break;
      default:
         break;
      }

      // A message box is drawn over every screen.
      if(messageVisible != 0) {
         drawMessage();
      }

   }

   // The steps of a tick that paint does not drive; the engine calls it before paint while in game.
   final void update() {
      switch(screenId) {
      // releaseMemory sets -11; the next tick reloads the current map.
      case -11:
         changeScene(fonts.currentMap, true);
         break;
      case -21:
         stepLevelPages();
         break;
      case 100:
         // paint shows "lưu trò chơi" once before the save runs
         if(mode2 == 1) {
            saveGame();
            // After saving, the game menu reopens with row 1 highlighted.
            startStage(1);
         }
         break;
      case -50:
      case -31:
      case -30:
      case -19:
      case -15:
         updateBattle();
         break;
      default:
         break;
      }
   }

   // The battle steps of one tick, from the wipe to the way back to the map.
   private void updateBattle() {
      switch(screenId) {
      case -50:
         // both entries done: each side's bonus is set and the enemy is seen in the monster book
         if(animStates[0] == 2 && animStates[1] == 2) {
            BattleUnit enemy = enemyUnits[unitSlots[0][0]];
            // Bonuses are worked out once both sides are on the field; side 0 is the enemy.
            computeBonus(enemy, party[unitSlots[1][0]], 0);
            computeBonus(party[unitSlots[1][0]], enemy, 1);
            if(captureState[enemy.attrs[0]] == 0) {
               captureState[enemy.attrs[0]] = 1;
            }

            if(mode == -2) {
               // a switch the player chose costs the turn
               mode = -1;
               unitSlots[1][4] = 0;
            } else {
               // A new matchup clears both to-act flags, so nextTurn starts a new round and gives
               // the player the command row.
               unitSlots[0][4] = unitSlots[1][4] = 0;
            }

            initCommands();
            // Overrides the state initCommands set, so nextTurn decides what happens next.
            actionState = 9;
         }
         break;
      case -31:
         if(actionState == 9) {
            nextTurn();
         } else if(actionState == -3) {
            // the actor's status counts down once the end-of-turn popups have settled
            for(int side = 0; side < 2; side++) {
               // A popup is at rest when its drift ([2]) is 0 and its bounce ([3]) has reached -6.
               if(damage[side] != 0 && (aiScores[side][2] != 0 || aiScores[side][3] != -6)) {
                  return;
               }
            }

            tickStatus(activeSide == 0 ? enemyUnits[unitSlots[0][0]] : party[unitSlots[1][0]]);
            actionState = 9;
         } else if(actionState == -5) {
            stepExperience();
         }
         break;
      case -30:
         // the wipe grows; the entries start once GameInitTask has built the battle buffers (offsetX -1)
         if(mode2 < 24) {
            ++mode2;
         } else if(offsetX == -1) {
            // The lead's skill list is prepared before the battle screen appears.
            sortSkills(party[unitSlots[1][0]]);
            screenId = -50;
            actionState = 0;
            showMessage(battleMessages[battleType == 4 ? 0 : battleType == 1 ? 2 : 1], 0);
         }
         break;
      case -19:
         // the ball has landed: it is used up and a roll by its tier decides
         if(targetX == 0 && ++mode2 == 10) {
            BattleUnit enemy = enemyUnits[unitSlots[0][0]];
            byte ball = itemIds[categoryIndex][selectedIndex][0];
            removeItem(ball, 1);
            // 30 per ball tier above item 8, plus up to 40 for missing hp: item 10 on an enemy at
            // 25 of 100 hp gives 60 + 30 = 90.
            if(random(100) < (ball - 8) * 30 + 40 * (enemy.points[2] - enemy.points[0]) / enemy.points[2]) {
               // A catch ends the battle with half experience and adds the species as a pet.
               startExperienceGain(false);
               screenId = -31;
               addPet(enemy.attrs[0], enemy.attrs[2], -1, 0);
               break;
            }

            // A failed catch uses the player's turn; nextTurn continues from state 9.
            unitSlots[1][4] = 0;
            initCommands();
            actionState = 9;
         }
         break;
      case -15:
         // the key has closed the level-up page: the leftover experience goes on
         if(mode2 == 0) {
            screenId = -31;
            mode2 = 1;
         }
         break;
      default:
         break;
      }
   }

   // State 9: a fainted unit is followed up, else the next side to act attacks, else a new round starts.
   private void nextTurn() {
      BattleUnit enemy = enemyUnits[unitSlots[0][0]];
      BattleUnit lead = party[unitSlots[1][0]];
      if(enemy.points[0] < 1 || lead.points[0] < 1) {
         // Side 0 is checked first, so when both faint the enemy's faint is handled.
         int side = enemy.points[0] < 1 ? 0 : 1;
         if(unitSlots[side][3] == 0) {
            // the faint animation; paint marks it done in unitSlots[side][3]
            unitSlots[side][1] = 2;
         } else if(side == 0) {
            // If another enemy has hp left it enters; otherwise the battle is won.
            if(selectNextUnit(enemyUnits, 0, enemyCount)) {
               startEnemyEntry();
               screenId = -50;
               actionState = 0;
            } else {
               startExperienceGain(true);
               // CHEST_CHANCE percent of wins also give item 16.
               if(random(100) < CHEST_CHANCE) {
                  obtainItem(16, 1);
               }
            }
         } else if(hasOtherLivingMember(unitSlots[1][0])) {
            // another pet must go in; the list refuses back while mode is -1
            enterListScreen();
         } else {
            releaseBattleData();
            screenId = 60;
         }
         return;
      }

      // Both sides have acted: a new round starts and the player chooses, with state 2 waiting for
      // input.
      if(unitSlots[0][4] == 0 && unitSlots[1][4] == 0) {
         unitSlots[0][4] = unitSlots[1][4] = 1;
         activeSide = 1;
         initCommands();
         return;
      }

      // when both still have to act, the more agile side goes first
      activeSide = (byte)(unitSlots[1][4] == 1 && (unitSlots[0][4] == 0 || lead.attrs[3] >= enemy.attrs[3]) ? 1 : 0);
      unitSlots[activeSide][4] = 0;
      if(activeSide == 0) {
         // the enemy uses one of its own skills, never a passive one
         do {
            // The enemy draws from its eight skill slots attrs[10..17] and redraws empty and
            // passive ids, so at least one slot must hold an id from 0 to 32.
            unitSlots[0][2] = enemy.attrs[10 + random(8)];
         } while(unitSlots[0][2] < 0 || unitSlots[0][2] > 32);
      }

      // The attacker's sprite animation starts, and paint plays the effect after it.
      startAttack(activeSide);
   }

   // State -5: each of the participants gets its experience (applyExperience steps 0-2), the
   // exp bar fills, and every level gained shows page -15; then the battle ends on the map.
   private void stepExperience() {
      // A negative mode2 is a pause; -40 waits 40 ticks after each level check.
      if(mode2 < 0) {
         ++mode2;
      } else if(mode2 == 0) {
         // turnCounter counts the participants already handled; when it reaches participants[0]
         // the battle closes and the next update reloads the map.
         if(turnCounter == participants[0]) {
            releaseBattleData();
            resetBattleState();
            releaseMemory();
            return;
         }

         // Participants store starting slots, which match party indices again once sortParty has
         // ordered the party by attrs[1].
         unitSlots[1][0] = participants[++turnCounter];
         loadNpcImages("" + animalLookup[party[unitSlots[1][0]].attrs[0]][0], 1);
         applyExperience(unitSlots[1][0], 0);
         mode2 = 1;
      } else if(mode2 == 1) {
         applyExperience(unitSlots[1][0], 1);
         mode2 = 2;
      } else {
         BattleUnit pet = party[unitSlots[1][0]];
         // The shown bar climbs 4 per tick toward the new experience value.
         battleStats[2] = moveToward(battleStats[2], pet.points[4], 4, false);
         if(battleStats[2] != pet.points[4]) {
            return;
         }

         mode2 = -40;
         // true means a level was gained; after page -15 closes, mode2 1 runs step 1 again with
         // the leftover experience.
         if(applyExperience(unitSlots[1][0], 2)) {
            // the page lists what the pet has gained since the battle began
            listGains(unitSlots[1][0]);
            screenId = -15;
            mode2 = 1;
         }
      }
   }

   // The level-up pages (-15, -21) list what the pet has gained since statGains[index][6] held its level.
   private void listGains(int index) {
      // Recomputes statGains[index][0..5] from the raised stats first.
      updatePetStats(index, true);
      short[] gain = statGains[index];
      // The level line subtracts the starting level kept in [6].
      loadStrings("đời sống:+" + gain[0] + "#nnăng lượng:+" + gain[1] + "#nlớp:+" + (party[index].attrs[2] - gain[6]), 240, 0);
      loadStrings("sức mạnh:+" + gain[3] + "#nphòng thủ:+" + gain[4] + "#nnhanh nhẹn:+" + gain[5], 240, 1);
   }

   private void setCueTime(int volume) {
      Fonts.cueTime = volume;
   }

   /**
    * Adds to points[1] but never past the cap in points[3]; e.g. 90 + 25 with a cap of 100 gives
    * 100. A negative amount is not floored.
    */
   private static void addMp(int amount, BattleUnit unit) {
      int value;
      if((value = amount + unit.points[1]) > unit.points[3]) {
         unit.points[1] = unit.points[3];
      } else {
         unit.points[1] = (short)value;
      }
   }

   /**
    * Adds to points[0], capped at points[2]; a sum equal to the cap takes the cap branch, which
    * gives the same value.
    */
   private static void addHp(int amount, BattleUnit unit) {
      int value;
      if((value = amount + unit.points[0]) >= unit.points[2]) {
         unit.points[0] = unit.points[2];
      } else {
         unit.points[0] = (short)value;
      }
   }

   /**
    * Draws the status icon and remaining turns for statuses 0 to 6 that still have turns; status 7
    * draws nothing.
    */
   private void drawUnitStatus(BattleUnit unit, int x, int y) {
      if(unit.status > -1 && unit.status < 7 && unit.statusTurns > 0) {
         this.drawImage(this.icons[unit.status], x, y, 40);
         this.drawText((new StringBuffer()).append(unit.statusTurns).toString(), x, y, 40, 0);
      }

   }

   /**
    * Counts turns down to zero. Only an exact zero sets the status to 7, which drawUnitStatus
    * never draws.
    */
   private static void tickStatus(BattleUnit unit) {
      if(unit.statusTurns > 0) {
         --unit.statusTurns;
      }

      if(unit.statusTurns == 0) {
         unit.status = 7;
      }

   }

   /**
    * A unit has two talent slots, attrs 18 and 19; either one matching is enough.
    */
   public static boolean hasTalent(BattleUnit unit, int talent) {
      return unit.attrs[18] == talent || unit.attrs[19] == talent;
   }

   /**
    * The two learned-skill slots are attrs 16 and 17.
    */
   private static boolean hasLearnedSkill(BattleUnit unit, int skill) {
      return unit.attrs[16] == skill || unit.attrs[17] == skill;
   }

   /**
    * shopType 1 sells from the bag tabs; any other value buys. tradeType keeps the choice for
    * drawShop and handleKey.
    */
   public final void openShop(int shopCategory, int shopType) {
      if(shopType != 1) {
         this.setMenu(new String[]{"người buôn bán đạo cụ", "Người buôn quặng", "Người bán huy hiệu"});
      } else {
         this.setMenu(new String[]{"Cố lên", "Phụ trợ", "cuộn kỹ năng"});
      }

      this.category = (byte)shopCategory;
      this.tradeType = (byte)shopType;
      this.selectedIndex = 0;
      this.scrollTop = 0;
      screenId = 18;
      // The shop shows nine rows.
      this.pageSize = 9;
      this.confirming = 0;
      this.cursor = -1;
      byte[] data = loadResource("data/shop.d", -1);
      // Both tables come from the same buffer, with shopItems parsed before itemPrices.
      this.readPos = 0;
      this.shopItems = readByteTable(data);
      this.itemPrices = readShortTable(data, 0);
   }

   /**
    * With buyPrice, the price of list row index, 20% higher in battle (mode -1); otherwise a fifth
    * of the base price of item id index, so 250 sells for 50.
    */
   private short getPrice(int shopCategory, int index, boolean buyPrice) {
      short price;
      if(buyPrice) {
         // The badge shop (category 2) indexes its price row by list row. Other shops map the row
         // to an item id through shopItems first, using the current category field rather than the
         // parameter.
         price = shopCategory == 2?this.itemPrices[1][index]:this.itemPrices[0][this.shopItems[this.category][index]];
         if(this.mode == -1) {
            // In battle the price rises by a fifth: 100 becomes 120.
            price = (short)(price * 12 / 10);
         }
      } else {
         // selling returns a fifth of the base price
         price = (short)(this.itemPrices[0][index] / 5);
      }

      return price;
   }

   /**
    * Buy lists come from shopItems and sell lists from the bag. With the quantity pop-up open it
    * shows the count, the total and, when buying, how many are owned.
    */
   private void drawShop() {
      this.clearScreen();
      this.drawBox(2, 2, 236, 316, 1);
      this.drawBox(5, 24, 229, 284, 0);
      this.drawBorder(5, 24, 229, 290, 2);
      byte tab = 0;
      // tradeType 0 shows only the current shop's title; other types show three tabs.
      if(this.tradeType == 0) {
         this.drawText(this.optionLabels[this.category], 120, 4, 17, 7, 0);
      } else {
         for(; tab < 3; ++tab) {
            this.drawText(this.optionLabels[tab], 23 + (tab << 6), 4 - (this.category == tab?1:0), 0, this.category == tab?7:4, 0);
         }

         this.drawTabs(120, 10, 112, true, true);
      }

      // Row count: owned items in the tab when selling, the shop list length otherwise.
      byte entry = (byte)(this.tradeType == 1?this.itemCounts[this.category]:this.shopItems[this.category].length);
      this.drawItemRows(13, 33, 205, this.pageSize, this.scrollTop, this.selectedIndex, this.category, entry, this.tradeType == 1?2:1);
      this.drawCell(12, 37 + this.pageSize * 21, 207, 54, 0);
      if(entry > 0) {
         // entry is reused to hold the selected item id.
         entry = this.tradeType == 1?this.itemIds[this.category][this.selectedIndex][0]:this.shopItems[this.category][this.selectedIndex];
         this.drawWrappedText(this.itemDescriptions[entry].toString(), 120, 43 + this.pageSize * 21, 0, 12);
      }

      this.drawCurrency(120, 292, this.tradeType != 1 && this.category == 2);
      if(this.cursor != -1) {
         // Items from 35 up need a trainer level, read from requiredLevels at id - 35. When it exceeds
         // progress[3], a warning replaces the quantity box.
         if(this.confirming == 1 && this.tradeType != 1 && this.shopItems[this.category][this.selectedIndex] >= 35 && this.requiredLevels[this.shopItems[this.category][this.selectedIndex] - 35] > Fonts.progress[3]) {
            this.drawBox(-5, 124, 250, 80, 2);
            this.drawWrappedText((new StringBuffer()).append("cần một huấn luyện viên").append(this.requiredLevels[this.shopItems[this.category][this.selectedIndex] - 35]).append("cấp độ để học!").toString(), 120, 142, 0, 12);
            this.drawCaption("Bạn có muốn mua?", 178, 0);
         } else {
            // bit 0x10: buying, bit 1: paid in gold
            int flags;
            flags = this.tradeType == 1?1:(this.category == 2?16:17);
            int boxHeight = 72;
            int centerX = 120;
            this.drawBox(48, 124, 144, 72, 1);
            // Buying moves the text up by 10 to leave room for the owned line.
            int textY = 124 + ((flags & 16) != 0?2:12);
            this.drawText((new StringBuffer()).append("số lượng:").append(this.cursor).append("/").append(this.listCount).toString(), centerX, textY, 17, 7, 0);
            StringBuffer text;
            (text = new StringBuffer()).append((flags & 16) != 0?"cần:":"lấy:").append(this.unitPrice * this.cursor);
            if((flags & 1) != 0) {
               text.append("vàng");
            } else {
               text.append("huy hiệu");
            }

            this.drawText(text.toString(), centerX, textY + 18 + 4, 17, 5, 0);
            if((flags & 16) != 0) {
               this.drawText((new StringBuffer()).append("hiện có:").append(this.findItemIndex(-2, entry, true)).toString(), centerX, textY + 44, 17, 7, 0);
            }

            this.drawTabs(centerX, 158, boxHeight, true, this.tradeType != 2);
            if(this.confirming == 1) {
               this.drawCaption((new StringBuffer()).append("cho dù").append((flags & 16) != 0?"Mua":"bán").append("?").toString(), 178, 0);
            }
         }
      }

      this.drawButtons(true, true);
   }

   /**
    * Takes amount when gold covers it and returns true; otherwise shows the shortage message,
    * opens battleInfo page 0 and returns false.
    */
   public final boolean spendGold(int amount, boolean flag) {
      if(this.gold >= amount) {
         this.gold -= amount;
         return true;
      } else {
         this.showMessage("Thiếu tiền!", 0);
         this.battleInfo.open(0, true, false, 4);
         return false;
      }
   }

   /**
    * Draws the bag: a tab per option label, the items of categoryIndex with counts, the selected
    * description and the pop-up opened by select.
    */
   private void drawBagPage() {
      // A single label, as openCategoryScreen sets in battle, gets a centred title instead of
      // tabs.
      byte tab = (byte)(this.optionLabels.length - 1);
      this.clearScreen();
      this.drawBox(2, 2, 236, 316, 1);
      this.drawBox(4, 24, 232, 274, 0);
      this.drawBorder(4, 269, 232, 45, 2);
      if(tab == 0) {
         this.drawText(this.optionLabels[tab], 120, 4, 17, 5, 0);
      } else {
         for(; tab > -1; --tab) {
            this.drawText(this.optionLabels[tab], 23 + (tab << 6), 4 - (this.categoryIndex == tab?1:0), 0, this.categoryIndex == tab?7:4, 0);
         }

         this.drawTabs(120, 13, 112, true, true);
      }

      this.drawItemRows(13, 33, 205, this.pageSize, this.scrollTop, this.selectedIndex, this.categoryIndex, this.itemCounts[this.categoryIndex], 0);
      this.drawCell(10, 40 + this.pageSize * 21, 218, 44, 0);
      if(this.itemCounts[this.categoryIndex] > 0) {
         this.drawWrappedText(this.itemDescriptions[this.itemIds[this.categoryIndex][this.selectedIndex][0]].toString(), 120, 43 + this.pageSize * 21, 0, 12);
      }

      // Badges are shown on tab 2 and gold on the others.
      this.drawCurrency(120, 292, this.categoryIndex == 2);
      this.drawButtons(true, true);
      if(this.cursor != -1) {
         this.drawList(this.menuTexts, 94, 50, 54, -1, 8, this.cursor);
      }

   }

   /**
    * Centres the amount at x 120 and puts the icon left of half the text width.
    */
   public final void drawCurrency(int x, int y, boolean useBadges) {
      String text = (new StringBuffer()).append(useBadges?this.badges:this.gold).append(useBadges?"huy hiệu":"vàng").toString();
      this.drawIcon(useBadges?53:52, 120 - (this.textWidth(text) >> 1) - 1, y + 2, 24, 0, this.graphics);
      this.drawText(text, 120, y, 17, 7, 0);
   }

   /**
    * Draws visibleRows cells from firstRow; rows at or past rowCount stay empty.
    */
   private void drawItemRows(int x, int y, int width, int visibleRows, int firstRow, int selected, int shopCategory, int rowCount, int listType) {
      for(byte row = (byte)firstRow; row < firstRow + visibleRows; ++row) {
         this.drawCell(13, 33 + (row - firstRow) * 21, 205, 20, selected == row && row < rowCount?1:0);
         if(row < rowCount) {
            // listType 1 lists shop stock from shopItems with buy prices. Lists 0 and 2 use
            // itemIds entries of (id, count); type 2 shows the sell price and type 0 shows the
            // count.
            if(listType != 0 && listType != 2) {
               this.drawIcon(this.shopItems[shopCategory][row], 15, 43 + (row - firstRow) * 21, 6, this.graphics);
               byte color = (byte)(selected == row?1:3);
               this.drawText(this.getItemName(this.shopItems[shopCategory][row]), 33, 33 + (row - firstRow) * 21, 0, color, 0);
               String currency;
               if(shopCategory == 2) {
                  currency = "huy hiệu";
               } else {
                  currency = "vàng";
               }

               this.drawText((new StringBuffer()).append(this.getPrice(shopCategory, row, true)).append(currency).toString(), 214, 33 + (row - firstRow) * 21, 24, color, 0);
            } else {
               this.drawIcon(this.itemIds[shopCategory][row][0], 15, 43 + (row - firstRow) * 21, 6, this.graphics);
               this.drawText(this.getItemName(this.itemIds[shopCategory][row][0]), 33, 33 + (row - firstRow) * 21, 0, selected == row?1:3, 0);
               String suffix;
               if(listType == 2) {
                  suffix = (new StringBuffer()).append(this.getPrice(shopCategory, this.itemIds[shopCategory][row][0], false)).append("vàng").toString();
               } else {
                  suffix = (new StringBuffer()).append("x").append(this.itemIds[shopCategory][row][1]).toString();
               }

               this.drawText(suffix, 214, 33 + (row - firstRow) * 21, 24, selected == row?1:3, 0);
            }
         }
      }

      // The scroll bar height matches the visible rows at 21 pixels each.
      this.drawScrollBar(220, 33, visibleRows * 21 - 4, selected, rowCount, false);
   }

   /**
    * Keys for the bag pop-up: vertical keys move its cursor, and select runs the chosen option for
    * the selected item.
    */
   private void handleSelection() {
      if(this.isVerticalKey(this.lastKey)) {
         this.cursor = this.cycleIndex(this.cursor, 0, this.menuTexts.length - 1, this.lastKey);
      }

      if(this.isSelectKey(this.lastKey)) {
         byte itemId = this.itemIds[this.categoryIndex][this.selectedIndex][0];
         if(this.menuTexts[this.cursor].toString().equals("sử dụng")) {
            // Balls 9 to 11 start the throw on screen -19, with the ball 154 pixels to the right,
            // at y 145, rising at speed -18.
            switch(itemId) {
            case 9:
            case 10:
            case 11:
               if(this.battleType != 4 && this.battleType != 1) {
                  this.showMessage("Hoàn cảnh đặc biệt, không thể bắt được!", 1);
                  this.setCueTime(400);
                  return;
               }

               screenId = -19;
               this.targetX = 154;
               this.ballSpeedY = -18;
               this.ballY = 145;
               this.mode2 = 0;
               return;
            // Items 14 and 15 set an effect on battleInfo when its statusCode is 0 and are used
            // up; statusCode 1 means an effect is already running.
            case 14:
            case 15:
               this.cursor = -1;
               if(this.battleInfo.statusCode == 0) {
                  this.battleInfo.setEffect(1, itemId);
                  this.showMessage((new StringBuffer()).append("sử dụng").append(this.getItemName(itemId)).append(",").append("Thắng").append("né tránh hiệu ứng quái vật").toString(), 1);
                  this.removeItem(itemId, 1);
                  // the list may have shrunk: back into the bag, which keeps the row inside it
                  this.openCategoryScreen(0);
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
                  this.removeItem(16, 1);
                  this.removeItem(17, 1);
                  // Tier roll: below 65 gives tier 0, below 90 tier 1, and anything else tier 2,
                  // so 65%, 25% and 10%.
                  int tier = 2;
                  byte index = 1;
                  byte reward = -1;
                  byte roll;
                  if((roll = (byte)this.random(100)) < 65) {
                     tier = 0;
                  } else if(roll < 90) {
                     tier = 1;
                  }

                  roll = (byte)this.random(100);

                  // Thresholds sit at odd positions and are cumulative; the first one above the
                  // second roll picks the reward just before it, and no match leaves -1.
                  while(index < this.boxData[tier].length) {
                     if(roll < this.boxData[tier][index]) {
                        reward = this.boxData[tier][index - 1];
                        break;
                     }

                     index += 2;
                  }

                  // Item 34 is given only when none is owned, and no item is given when 99 are
                  // already held.
                  if(reward == 34 && this.findItemIndex(-2, reward, true) > 0) {
                     reward = -1;
                  } else if(this.findItemIndex(-2, reward, true) == 99) {
                     reward = -1;
                  }

                  if(reward != -1) {
                     this.addItemCount(reward, 1);
                     this.showMessage((new StringBuffer()).append("lấy:").append(this.getItemName(reward)).append("x1").toString(), 0);
                  } else {
                     this.showMessage("Rương kho báu này trống rỗng。", 0);
                  }

                  // The bag row list may have changed, so the position goes back to the top.
                  this.scrollTop = 0;
                  this.selectedIndex = 0;
               } else {
                  this.showMessage((new StringBuffer()).append("Không").append(itemId == 16?"chìa khóa, chìa khóa có thể được mua trong cửa hàng。":"Rương kho báu, rương kho báu có cơ hội nhất định nhận được sau trận chiến。").toString(), 0);
               }

               this.cursor = -1;
               return;
            // Any other usable item asks for a target pet; activeSide 15 makes the list call
            // useItem.
            default:
               this.enterListScreen();
               this.activeSide = 15;
               return;
            }
         } else {
            // For a skill book the skill id is the item id minus 9, and the pet list picks who
            // learns it.
            if(this.menuTexts[this.cursor].toString().equals("nghiên cứu")) {
               this.activeSide = 13;
               this.selectedSkill = (byte)(itemId - 9);
               this.enterListScreen();
               return;
            }

            this.cursor = -1;
            return;
         }

         return;
      }

      if(this.isBackKey(this.lastKey)) {
         this.cursor = -1;
      }

   }

   /**
    * Opens the store menu on screen 65 with row selection highlighted.
    */
   public final void openStore(int selection) {
      screenId = 65;
      this.loadStrings("cửa hàng#nđưa ra#nrời bỏ", 240, 3);
      this.cursor = (byte)selection;
   }

   /**
    * Five element tabs, the rows of the current page and the caught count out of 84.
    */
   private void drawBookPage() {
      this.clearScreen();
      this.drawBox(2, 2, 236, 316, 1);
      this.drawBox(4, 26, 228, 274, 0);
      this.drawBorder(4, 269, 228, 45, 2);
      this.drawBorder(4, 28, 228, 45, 1);
      // Select is offered only for a species that has a book entry.
      this.drawButtons(this.captureState[this.dexPages[this.category][this.selectedIndex]] != 0, true);
      this.drawText("cách để có được", 228, 23, 24, 0, 0);
      this.drawText((new StringBuffer()).append("Loại bắt ").append(this.captureState[85]).append("/").append(84).toString(), 120, 291, 17, 0, 0);
      this.drawText(this.elementNames[this.category].toString(), 25, 23, 0, 2, 0);

      for(byte page = 0; page < 5; ++page) {
         this.drawIcon(page + (this.category == page?5:0), 240 * (page + 1) / 6 - 5, 12, 6, 0, this.graphics);
      }

      this.drawBookEntries(30, 53, 180, this.pageSize, this.listCount, this.scrollTop, this.selectedIndex);
      this.drawTabs(120, 12, 108, true, true);
   }

   /**
    * Row numbers count on from listStart, so pages continue the numbering; species with no entry
    * are greyed and shown with a generic name.
    */
   private void drawBookEntries(int x, int y, int width, int visibleRows, int rowCount, int firstRow, int selected) {
      for(byte row = (byte)firstRow; row < firstRow + visibleRows; ++row) {
         this.drawCell(30, 53 + (row - firstRow) * 23, 180, 22, selected == row && row < rowCount?1:0);
         this.drawIcon(this.captureState[this.dexPages[this.category][row]] == 2?25:48, 27, 53 + (row - firstRow) * 23 + 2, 24, 0, this.graphics);
         if(row < rowCount) {
            this.drawText((new StringBuffer()).append(this.listStart + row + 1 < 10?"0":"").append(this.listStart + row + 1).append(" ").append(this.captureState[this.dexPages[this.category][row]] != 0?this.getPetName(this.dexPages[this.category][row]):"vật nuôi không xác định").toString(), 34, 53 + (row - firstRow) * 23, 0, this.captureState[this.dexPages[this.category][row]] != 0?(selected == row?1:3):10, 0);
            String source;
            // Negative habitat codes -1 to -4 pick four fixed source labels; area ids fall to the
            // default label.
            if(this.habitats[this.dexPages[this.category][row]][0] == -1) {
               source = "Nhiệm vụ";
            } else if(this.habitats[this.dexPages[this.category][row]][0] == -2) {
               source = "sự phát triển";
            } else if(this.habitats[this.dexPages[this.category][row]][0] == -3) {
               source = "xa lánh";
            } else if(this.habitats[this.dexPages[this.category][row]][0] == -4) {
               source = "đấu trường";
            } else {
               source = "chiếm lấy";
            }

            this.drawText(source, 206, 53 + (row - firstRow) * 23, 24, this.captureState[this.dexPages[this.category][row]] != 0?(selected == row?1:3):10, 0);
         }
      }

      this.drawScrollBar(215, 55, visibleRows * 23 - 4, this.selectedIndex, rowCount, false);
   }

   private void openBook(boolean reset) {
      screenId = 68;
      if(reset) {
         this.selectedIndex = 0;
         this.scrollTop = 0;
         this.listStart = 0;
         this.category = 0;
         // Page 0 holds 17 species; handleKey recomputes the count per page.
         this.listCount = 17;
      }

      // book.d is read only once and kept in dexPages.
      if(null == this.dexPages) {
         byte[] data = loadResource("data/book.d", -1);
         this.readPos = 0;
         this.dexPages = readByteTable(data);
      }

      // Ten rows fit a book page.
      this.pageSize = 10;
   }

   /**
    * Species page: element icon, name with caught state, animated sprite, rating, areas, evolution
    * materials and tip.
    */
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
      this.drawButtons(false, true);
      this.drawIcon(this.category + 5, 14, 37, 0, 0, this.graphics);
      this.drawText((new StringBuffer()).append(this.getPetName(petId)).append("(").append(this.captureState[petId] == 2?"bị bắt":"Không bị bắt").append(")").toString(), 120, 4, 17, 3, 0);
      if(this.stepNpcAnimation(1, 1, this.animalLookup[petId][1] * 3 + this.colorIndex, 61, 119, this.colorIndex != 1, 0)) {
         this.colorIndex = 0;
      }

      this.drawRating(this.baseStats[petId][5], 14, 135, 0, 12);
      this.drawText("Vị trí khám phá", 117, 35, 0, -1, 0);
      // Areas are listed only when the first habitat entry is an area id (0 or more).
      if(this.habitats[petId][0] > -1) {
         for(byte area = 0; area < this.habitats[petId].length; ++area) {
            this.drawText(this.areaNames[this.habitats[petId][area]].toString(), 117, 35 + 18 * (area + 1), 0, -1, 0);
         }
      } else {
         this.drawText("không xác định", 117, 53, 0, -1, 0);
      }

      this.drawText("đi vào", 21, 169, 17, 4, 0);
      this.drawText("biến đổi", 21, 195, 17, 4, 0);
      byte index = 1;
      byte line = 0;

      // entries are stored as item/amount pairs starting at index 1
      for(; index < 6; index += 2) {
         String material;
         // Missing pairs leave the label bare, so three material lines always show.
         if(this.evolutionTable[petId].length != 0 && index < this.evolutionTable[petId].length) {
            material = (new StringBuffer()).append("Vật chất:").append(this.getItemName(this.evolutionTable[petId][index])).append(" x").append(this.evolutionTable[petId][index + 1]).toString();
         } else {
            material = "Vật chất:";
         }

         this.drawText(material, 36, 157 + line * 22, 0, 9, 0);
         ++line;
      }

      this.drawWrappedText(this.getTip(petId), 115, 239, 9, 10);
      // After 51 frames colorIndex 1 plays the one-shot variant once.
      ++this.blinkState;
      if(this.blinkState > 50) {
         this.blinkState = 0;
         this.colorIndex = 1;
      }

   }

   /**
    * In the party (activeSide not 6) row 0 is the lead: it gets the top lead icon instead of its
    * element icon.
    */
   private void drawPartyList(BattleUnit[] units, int x, int y, int visibleRows, int unitCount, int firstRow, int selected) {
      byte row = (byte)firstRow;
      if(this.activeSide != 6) {
         this.drawIcon(34, 138, 26, 10, 0, this.graphics);
      }

      while(row < firstRow + visibleRows && row < unitCount) {
         if(this.activeSide != 6 && row == 0) {
            if(selected == row) {
               this.drawCell(138, 16 + (row - firstRow) * 19, 72, 19, 1);
            }

            this.drawText(this.getPetName(units[row].attrs[0]), 174, 15 + (row - firstRow) * 19, 17, selected == row?1:3, 0);
         } else {
            this.drawIcon(units[row].attrs[6] + 5, 138, 26 + (row - firstRow) * 19, 10, 0, this.graphics);
            if(selected == row) {
               this.drawCell(138, 16 + (row - firstRow) * 19, 72, 19, 1);
            }

            this.drawText(this.getPetName(units[row].attrs[0]), 174, 15 + (row - firstRow) * 19, 17, selected == row?1:3, 0);
         }

         ++row;
      }

   }

   /**
    * Draws up to six skill rows from firstRow with icon, name and energy cost.
    */
   private void drawSkillRows(int x, int y, int width, int rowHeight, int reserved, int firstRow, int selected) {
      // sortedSkills[8] holds the entry count for slots 0..7, and at most 6 rows are shown at once.
      for(byte row = (byte)firstRow; row < firstRow + 6 && row < this.sortedSkills[8]; ++row) {
         if(selected == row) {
            this.drawCell(x, y + (row - firstRow) * rowHeight, width, 20, 0);
         }

         // Ids above 25 get icon 50, lower ids icon 51.
         this.drawIcon(this.sortedSkills[row] > 25?50:51, x + 3, y + 4 + (row - firstRow) * rowHeight, 0, 0, this.graphics);
         this.drawText(this.getSkillName(this.sortedSkills[row]), x + 16, y + (row - firstRow) * rowHeight, 0, selected == row?1:3, 0);
         // Column 1 of skillTable is the energy figure shown for each entry.
         this.drawText((new StringBuffer()).append(this.skillTable[this.sortedSkills[row]][1]).append("năng lượng").toString(), x + width - 4, y + (row - firstRow) * rowHeight, 24, selected == row?1:3, 0);
      }

   }

    /**
     * Draws the two talent rows at fixed positions, shifted by scrollTop.
     */
    private void drawTalentSlots(BattleUnit unit, int x, int y,  int w, int h, int selected) {
        for (byte slot = 0; slot < 2; ++slot) {
            if (selected == slot) {
                this.drawCell(15, 141 + (slot - this.scrollTop) * 21, 198, 20, 0);
            }
            // Slot 0 is always drawn. Slot 1 is drawn only when its talent id in attrs[19] is at
            // least 1. Ids below 1 show name 0.
            if (slot <= 0 || unit.attrs[slot + 18] >= 1) {
                this.drawIcon(49, 18, 145 + (slot - this.scrollTop) * 21, 0, 0, graphics);
                byte talent = unit.attrs[slot + 18];
                if (talent < 1) {
                    talent = 0;
                }
                this.drawText(this.talentNames[talent].toString(), 31, 141 + (slot - this.scrollTop) * 21, 0, selected == slot ? 1 : 3, 0);
            }
        }
    }

/**
 * Used by the level-up pages (page 0) and the evolution page (page 1). With mode2 above 0 on page
 * 1 it plays the evolution: the effect, the new sprite revealed step by step, then a message.
 */
private void drawEvolutionScreen(int page, int slot, boolean upgrade) {
	clearScreen();
	drawImage(images[1], 0, 0, 0, 0);
	drawBox(2, 108, 236, 211, 1);
	drawBox(5, 134, 228, 161, 0);
	drawBorder(5, 312, 228, 45, 0);
	drawCell(14, 272, 210, 26, 0);

	/* ---------- 主立绘 ---------- */
	if (page == 1 && mode2 > 0) {
		// mode2 1 plays sequence 4 of group 5; when it ends the sprite of the new species is
		// loaded, since evolve has already changed attrs[0].
		if (mode2 == 1
				&& stepAnimation(5, 5, 4, 190, 90, 0)) {
			loadNpcImages(new StringBuffer().append(animalLookup[party[slot].attrs[0]][0]).toString(),1);
			mode2 = 2;
		} else if (mode2 > 1 && mode2 < 14) {
			// Reveal steps 0 to 11 follow mode2 2 to 13; at 14 it becomes -1, which ends the
			// animation and keeps handleDevelop from running again.
			drawSplitReveal(animalLookup[party[slot].attrs[0]][1], 1, 190, 90, 80, 77, 30, mode2 - 2, 0);
			if (++mode2 == 14) {
				mode2 = -1;
				showMessage(new StringBuffer().append("ph\u00e1t tri\u1ec3n th\u00e0nh  ").append(
						getPetName(party[slot].attrs[0])).toString(),0);
			}
		}
	} else {
		stepNpcAnimation(1, 1,
				animalLookup[party[slot].attrs[0]][1] * 3,
				190 - offsetX, 90 - offsetY, true, 0);
	}

	/* ---------- 左侧列表 ---------- */
	if (page == 1 && cursor == 1) {
		drawMaterialList(party[slot].attrs[0], 27, 156, 21);
	} else {
		drawList(categoryNames, 27,156, 0, 3, 31, -1);
		drawList(menuTexts, 127,156, 0, 3, 31, -1);
	}

	/* ---------- 进化信息 ---------- */
	if (page == 0) {
		// The level-up page keeps the sprite in place.
		offsetY = 0;
		offsetX = 0;

		drawText(new StringBuffer().append(getPetName(
				party[slot].attrs[0])).append("\u0111\u00e3 t\u0103ng").append(
				party[slot].attrs[2]).append("l\u1edbp").toString(), 232,
				134, 40, 4, 0);

		// The icon slides in with targetX.
		drawImage(icons[1], 2 - targetX, 130, 36);

		// With upgrade set, slot is used directly as the levelUpPages row instead of the pet's
		// attrs[1].
		if (levelUpPages[upgrade ? slot
				: party[slot].attrs[1]][1] != -1) {
			drawText(new StringBuffer()
					.append("C\u00e1c k\u1ef9 n\u0103ng \u0111\u00e3 h\u1ecdc:")
					.append(getSkillName(levelUpPages[upgrade ? slot
							: party[slot].attrs[1]][1]))
					.toString(), 120, 280, 17,
					9, 0);
		}
	} else if (page == 1) {
		drawText("C\u00e1c t\u00ednh ch\u1ea5t c\u01a1 b\u1ea3n", 66, 134
				- (cursor == 0 ? 1 : 0), 33, cursor == 0 ? 7 : 4, 0);
		drawText("V\u1eadt li\u1ec7u ti\u1ebfn h\u00f3a", 174, 134
				- (cursor == 0 ? 0 : 1), 33, cursor == 0 ? 4 : 7, 0);
		drawTabs(120, 122, 108, true, true);
		offsetX = (byte) ease(offsetX, 3, false);
		offsetY = (byte) ease(offsetY, 3, false);
		drawText(
				"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n ph\u00e1t tri\u1ec3n v\u1eadt nu\u00f4i n\u00e0y kh\u00f4ng?",
				120, 274, 17, 3, 0);
	}
	drawButtons(true, true);
}

    // 进化确认界面的按键处理
    private void handleDevelop(int key) {
        // Evolution runs only while mode2 is 0, so a press during the animation (mode2 1..13) or
        // after it (-1) does nothing. Each evolutionTable row is laid out as [target id, item id,
        // amount, item id, amount, ...]. The do-while loops read at least one pair, so every row
        // needs a length of at least 3.
        if (isSelectKey(key) && mode2 == 0) {
        	byte i = 1;
	        // Stage, level and species of the pet at subCursor, the slot saved by enterSubMenu.
	        byte stage = party[this.subCursor].attrs[7];
	        byte level = party[this.subCursor].attrs[2];
	        byte animalId = party[this.subCursor].attrs[0];
	        byte count;
	        byte step = 1;
	        // result starts as the branch target: -1 means missing material, 0 plain evolution,
	        // above 0 the branch, and -2 to -4 a level too low.
	        byte result = evolutionTable[animalId][0];
	        do {
	            count = findItemIndex(-2, this.evolutionTable[animalId][step], true);
	        	if (count < this.evolutionTable[animalId][step + 1]) {
	                result = -1;
	                break;
	            }
	        } while ((step = (byte) (step + 2)) < this.evolutionTable[animalId].length - 1);
	        // The branch also needs item 34; without it the plain path (0) is taken.
	        if (result > 0 && (count = findItemIndex(-2, 34, true)) < 1) {
	            result = 0;
	        }
	        // A level too low replaces every other result, so a level error wins over a material
	        // error.
	        if (requiredDevelopLevel(stage, level) != -1) {
	            result = requiredDevelopLevel(stage, level);
	        }
	        if (result == 0) {
	            // Plain evolution moves to the next id at a cost of 1. The branch path below uses
	            // the row's target and attrs[8] instead, which matches the preview built for "sự
	            // phát triển".
	            this.party[this.subCursor].evolve(this, animalId + 1, 1);
	        } else if (result > 0) {
	            this.party[this.subCursor].evolve(this, evolutionTable[animalId][0], this.party[this.subCursor].attrs[8]);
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
	        // Materials are taken only on success, and item 34 only on the branch path.
	        if (result > -1) {
		            mode2=1;
		            this.loadSkillEffect(5);
		            cursor=0;
	            do {
	                this.removeItem(evolutionTable[animalId][i], evolutionTable[animalId][i + 1]);
	            } while ((i=(byte) (i+2)) < this.evolutionTable[animalId].length - 1);
	            if (result > 0) {
	            	this.removeItem(34,1);
	            }
	        }
	        return;
        }
        if (isBackKey(key))
        {
        	this.leaveSubMenu();
            return;
        }
        if (isHorizontalKey(key))
        {
            // Left and right toggle cursor between 0 and 1, switching the two tabs highlighted
            // in drawEvolutionScreen.
            cursor ^= 1;
        }
	}

    // 检查进化阶段所需等级，不足时返回负的错误码
    private static byte requiredDevelopLevel(byte stage, byte level) {
        int result = -1;
        if (stage == 1 && level < 15) {
            result = -2;
        } else if (stage == 2 && level < 25) {
            result = -3;
        } else if (stage == 3 && level < 30) {
            result = -4;
        }
        return (byte)result;
    }

    /**
     * Undoes enterSubMenu: restores the list position, closes the pop-up and rebuilds the stat
     * labels and values for the pet at subCursor.
     */
    private void leaveSubMenu() {
        this.images[1] = null;
        this.scrollTop = this.categoryIndex;
        this.selectedIndex = this.subCursor;
        this.detailPage = 0;
        this.cursor = -1;
        this.loadStrings("\u0111\u1eddi s\u1ed1ng#nn\u0103ng l\u01b0\u1ee3ng#nl\u1edbp", 240, 0);
        this.loadStrings("s\u1ee9c m\u1ea1nh#nph\u00f2ng th\u1ee7#nnhanh nh\u1eb9n", 240, 1);
        this.showPetStats(this.party[this.subCursor]);
    }

    /**
     * Lists each {item, amount} pair as name(owned/needed). For species with a branch, item 34 is
     * added as a last line while one is owned.
     */
    private void drawMaterialList(int species,int x,int y,int rowHeight) {
        byte owned;
        byte col=1, i = 0;
        do
        {
             drawText(new StringBuffer().append(getItemName(evolutionTable[species][col])).append("(")
             .append(findItemIndex(-2, evolutionTable[species][col], true)).append("/").append(evolutionTable[species][col + 1]).append(")")
             .toString(), 27, 156+i * 21, 0, -1, 0);
            col=(byte) (col+2);
            i = (byte) ( i + 1);
        } while (col < evolutionTable[species].length - 1);
        if (evolutionTable[species][0] > 0 && (owned = findItemIndex(-2, 34, true)) > 0) {
            drawText(new StringBuffer().append(getItemName(34)).append("(").
                    append(owned).append("/").append(1).append(")").toString(), 27, 156+ i * 21, 0, -1, 0);
        }
	}

	/**
	 * Shifts later party entries and their enabled flags left over the removed slot. The code then
	 * reads party[selectedIndex], so at least one pet must remain. Callers check hasOtherLivingMember first.
	 */
	private void removeActivePet() {
	    int slot;
	    for (slot = this.selectedIndex; slot < this.partySize -1; ++slot) {
	        this.party[slot] = this.party[slot + 1];
	        this.enabledFlags[slot] = this.enabledFlags[slot + 1];
	    }
	    for (slot = this.partySize; slot < this.party.length; ++slot) {
        	this.enabledFlags[slot] = true;
        }
	    --this.partySize;
	    // Removing the last row moves the selection up one.
	    if (this.selectedIndex == this.partySize) {
	        --this.selectedIndex;
	    }
	    this.loadNpcImages(new StringBuffer().append(animalLookup[party[selectedIndex].attrs[0]][0]).toString(),1);
	    this.showPetStats(this.party[this.selectedIndex]);
	    this.waitTicks = 120;
	    this.listCount = this.partySize;
	    this.cursor = -1;
	}

	/**
	 * Swaps contents rather than objects, so each array slot keeps its BattleUnit while attrs,
	 * extra and points move; status and statusTurns stay with the slot.
	 */
	private static void swapPets(BattleUnit first, BattleUnit second) {
	    BattleUnit saved = new BattleUnit();
	    saved.attrs = first.attrs;
	    saved.extra = first.extra;
	    saved.points = first.points;
	    first.attrs = second.attrs;
	    first.extra = second.extra;
	    first.points = second.points;
	    second.attrs = saved.attrs;
	    second.extra = saved.extra;
	    second.points = saved.points;
	}

	/**
	 * Removes the selected kennel pet by shifting later ones left, then shows the pet now at the
	 * selection.
	 */
	private void removeStoredPet() {
	    int slot;
	    for (slot = this.selectedIndex; slot < this.kennelSize - 1; ++slot) {
	        this.boxTeam[slot] = this.boxTeam[slot + 1];
	    }
	    --this.kennelSize;
	    this.listCount = this.kennelSize;
	    // selectedIndex falls to -1 once the box is emptied. The listCount check below then skips the redraw.
	    if (this.selectedIndex == this.kennelSize) {
	        --this.selectedIndex;
	    }
	    if (this.listCount > 0) {
	    	loadNpcImages(new StringBuffer().append(animalLookup[boxTeam[selectedIndex].attrs[0]][0]).toString(),1);
	        this.showPetStats(this.boxTeam[this.selectedIndex]);
	    }
	    this.waitTicks = 120;
	    this.cursor = -1;
	}

	/**
	 * Opens screen 35 on the party or, with activeSide 6, the kennel, resetting position and
	 * pop-up and loading the first pet's stats and sprite.
	 */
	private void enterListScreen() {
		this.screenId = 35;
		this.detailPage = 0;
		this.listCount = this.activeSide == 6 ? this.kennelSize : this.partySize;
		this.subCursor = this.categoryIndex = this.scrollTop = this.selectedIndex = 0;
		this.cursor = -1;
		this.pageSize = 5;
		this.colorIndex = 0;
		this.loadStrings("\u0111\u1eddi s\u1ed1ng#nn\u0103ng l\u01b0\u1ee3ng#nl\u1edbp", 240, 0);
		this.loadStrings("s\u1ee9c m\u1ea1nh#nph\u00f2ng th\u1ee7#nnhanh nh\u1eb9n", 240, 1);
		if (this.listCount != 0) {
			this.showPetStats(this.activeSide == 6 ? this.boxTeam[this.selectedIndex]: this.party[this.selectedIndex]);
			this.loadNpcImages(new StringBuffer().append(animalLookup[this.activeSide == 6 ? this.boxTeam[this.selectedIndex].attrs[0] : this.party[this.selectedIndex].attrs[0]][0]).toString(),1);
		}
	}

	/**
	 * Fills row set 2 with attack, defence and agility (attrs 4, 5 and 3) as three lines.
	 */
	private void showPetStats(BattleUnit unit) {
	    StringBuffer buffer;
	    buffer=new StringBuffer();
	    buffer.append(new StringBuffer().append(unit.attrs[4]).append("#n").toString());
	    buffer.append(new StringBuffer().append(unit.attrs[5]).append("#n").toString());
	    buffer.append(unit.attrs[3]);
	    this.loadStrings(buffer.toString(),240,2);
	}

	/**
	 * Closes the pop-up and sets -11, so the next update reloads the current map.
	 */
	private void releaseMemory() {
	    this.mode2=0;
	    this.cursor=-1;
	    System.gc();
	    this.screenId = -11;
	}
	
	/**
	 * Opens the bag on tab category: three tabs outside battle and one in battle; other modes keep
	 * the previous labels.
	 */
	private void openCategoryScreen(int category) {
		this.activeSide = 15;
		this.pageSize = 9;
		this.screenId = 25;
		this.cursor = -1;
	    if (this.mode == 1) {
	    	this.setMenu(new String[]{"C\u1ed1 l\u00ean", "Ph\u1ee5 tr\u1ee3", "cu\u1ed9n k\u1ef9 n\u0103ng"});
	    } else if (this.mode == -1) {
	    	this.setMenu(new String[]{"C\u1ed1 l\u00ean"});
	    }
	    this.categoryIndex = (byte)category;
	    this.subCursor = 0;
	    // Each tab remembers its own scroll and selection.
	    this.scrollTop = this.savedScrolls[this.categoryIndex];
	    this.selectedIndex = this.savedIndexes[this.categoryIndex];
	    // The saved selection is clamped to the category's current item count, with a floor of 0.
	    // scrollTop then keeps it within pageSize rows. For example, with pageSize 9 and selectedIndex 12,
	    // scrollTop becomes 3. With 3 items and a saved index of 7, selectedIndex becomes 2 and scrollTop
	    // becomes 0.
	    if (this.selectedIndex >= this.itemCounts[this.categoryIndex]) {
	        this.selectedIndex = (byte)(this.itemCounts[this.categoryIndex] - 1);
	        if (this.selectedIndex < 0) {
	            this.selectedIndex = 0;
	        }
	        this.scrollTop = (byte)(this.selectedIndex - this.pageSize > 0 ? this.selectedIndex - this.pageSize : 0);
	        this.savedIndexes[this.categoryIndex] = this.selectedIndex;
	    }
	    this.boxData = null;
	    this.readPos = 0;
	    // The chest tables are read again each time the bag opens.
	    this.boxData = this.readByteTable(loadResource("data/box.d", -1));
	}

	// 宠物菜单命令处理
	private void handleCommandKey(int key) {
		BattleUnit pet;
		
		// While no confirmation is pending, up and down only move the cursor. Back cancels a pending
		// confirmation first, and only then closes the menu or returns to the map from screen 65.
		if (confirming == 0 && isVerticalKey(key)) {
			cursor = cycleIndex(cursor, 0, menuItems.length - 1, key);
			return;
		}
		if (!isSelectKey(key)) {
			if (!isBackKey(key)) {
				return;
			}
			if (confirming != 0) {
				confirming = 0;
				return;
			}
			if (screenId == 65) {
				changeScene(fonts.currentMap, false);
				return;
			}
			cursor = -1;
			return;
		}
		if (menuItems[cursor].toString().equals("K\u1ef9 n\u0103ng") || menuItems[cursor].toString().equals("t\u00e0i n\u0103ng")) {
			sortSkills(activeSide == 6 ? boxTeam[selectedIndex] : party[this.selectedIndex]);
			// Outside battle the element backdrop of that pet is loaded; in battle images[1] stays
			// as it is.
			if (mode > 0) {
				images[1] = null;
				images[1] = loadImage(new StringBuffer().append("data/battle/").append(activeSide == 6 ? boxTeam[selectedIndex].attrs[6] : party[this.selectedIndex].attrs[6]).toString());
			}
			enterSubMenu(1, menuItems[cursor].toString().equals("K\u1ef9 n\u0103ng") ? 0 : 1);
			return;
		} else if (menuItems[cursor].toString().equals("ra tr\u1eadn")) {
			if (party[this.selectedIndex].points[0] > 0) {
				if (mode < 0) {
					// participants[0] holds the entry count. The pet's attrs[1] is appended only
					// when a full scan finds no match. With a count of 0 the loop never runs, so
					// nothing is appended.
					for (byte slot = 1; slot <= participants[0] && participants[slot] != party[this.selectedIndex].attrs[1]; slot++) {
						if (slot == participants[0]) {
							participants[++participants[0]] = party[this.selectedIndex].attrs[1];
						}
					}
					sortSkills(party[this.selectedIndex]);
				}
				// The chosen pet's data moves into slot 0 as the lead. selectedIndex keeps pointing at the
				// same slot, which now holds the former lead, and that is what gets redrawn.
				swapPets(party[this.selectedIndex], party[0]);
				loadNpcImages(new StringBuffer()
						.append(animalLookup[party[this.selectedIndex].attrs[0]][0]).toString(),1);
				showPetStats(party[this.selectedIndex]);
				// In battle the new lead enters again on screen -50, and its faint marker is
				// cleared.
				if (mode < 0) {
					startPartyEntry();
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
			// Preview of evolution gains. The target is the next species id, or the branch target
			// when the species has one and item 34 is owned, as in handleDevelop.
			int branch=0;
			BattleUnit animal = party[this.selectedIndex];
			byte target = (byte)(animal.attrs[0] + 1);
			byte level=animal.attrs[2];
			if (evolutionTable[animal.attrs[0]][0] > 0 && findItemIndex(-2, 34, true) > 0) {
				target=evolutionTable[animal.attrs[0]][0];
				branch=1;
			}
			statGains=null;statGains=new short[1][6];

			// Each preview value is the target base plus growth * attrs[2] / 10 (integer
			// division), minus the current value. For example, base 50, growth 12, attrs[2] 15 and
			// current 60 give 50 + 18 - 60 = +8. statGains is only scratch here and is cleared
			// afterwards.
			statGains[0][0] = (short)(applyBonus(animal,baseStats[target][0] + baseStats[target][7]* level/10) - animal.points[2]);
			statGains[0][1] = (short)(baseStats[target][1] + baseStats[target][8]*level/10 - animal.points[3]);
			// Slot 2 shows the cost value handleDevelop passes to evolve, negated: attrs[8] on the
			// branch and 1 otherwise.
			statGains[0][2] = (short)(-(branch!=0 ? animal.attrs[8]: 1));
			statGains[0][3] = (byte)(baseStats[target][3] + baseStats[target][10]*level/10 - animal.attrs[4]);
			statGains[0][4] = (byte)(baseStats[target][4] + baseStats[target][11]*level/10 - animal.attrs[5]);
			statGains[0][5] = (byte)(baseStats[target][2] + baseStats[target][9]*level/10 - animal.attrs[3]);
	        StringBuffer text = new StringBuffer();
	        text.append(new StringBuffer().append("đời sống:+").append(statGains[0][0]).append("#n").toString());
	        text.append(new StringBuffer().append("năng lượng").append(":+").append(statGains[0][1]).append("#n").toString());
	        text.append(new StringBuffer().append("sự phát triển").append(":").append(statGains[0][2]).toString());
	        this.loadStrings(text.toString(),240,0);
	        text = new StringBuffer();
	        text.append(new StringBuffer().append("sức mạnh:+").append(statGains[0][3]).append("#n").toString());
	        text.append(new StringBuffer().append("phòng thủ").append(":+").append(statGains[0][4]).append("#n").toString());
	        text.append(new StringBuffer().append("nhanh nhẹn").append(":+").append(statGains[0][5]).toString());
	        this.loadStrings(text.toString(), 240, 1);
	        // statGains is scratch here and is dropped once the text is built.
	        this.statGains=null;
	        images[1] = null;
	        images[1] = loadImage(new StringBuffer().append("data/battle/").append(party[this.selectedIndex].attrs[6]).toString());
		
	        mode2 = 0;
	        enterSubMenu(2, 0);
	        return;
		} else if (menuItems[cursor].toString().equals("phóng thích")) {
			if (!hasOtherLivingMember(this.selectedIndex)) {
				this.showMessage("B\u1ea1n ph\u1ea3i mang theo m\u1ed9t con v\u1eadt c\u01b0ng ch\u1ec9 c\u00f3 th\u1ec3 tham gia v\u00e0o tr\u1eadn chi\u1ebfn!", 0);
				return;
			}
			// The first press only arms the confirmation through confirming = 1. A second press while
			// armed releases the pet.
			if (confirming != 1) {
				confirming = 1;
				hintText = "V\u1eadt nu\u00f4i \u0111\u01b0\u1ee3c th\u1ea3 s\u1ebd bi\u1ebfn m\u1ea5t, ti\u1ebfp t\u1ee5c?";
				return;
			}
			confirming = 0;
			// removeFromParty shifts the slots; the selection is pulled back when it was the last
			// row.
			removeFromParty(this.selectedIndex);
			if (this.selectedIndex == this.partySize) {
				--this.selectedIndex;
			}
			this.loadNpcImages(new StringBuffer().append(animalLookup[party[this.selectedIndex].attrs[0]][0]).toString(),1);
			this.showPetStats(this.party[this.selectedIndex]);
			this.waitTicks = 120;
			this.listCount = this.partySize;
			cursor = -1;
			return;
		} else if (menuItems[cursor].toString().equals("cửa hàng")) {
			if (screenId == 35) {
				// The kennel must have room, and the party must keep another living pet.
				if (this.kennelSize >= this.boxCapacity) {
					this.showMessage("Kh\u00f4ng gian d\u00e0nh cho th\u00fa c\u01b0ng \u0111\u00e3 \u0111\u1ea7y", 0);
					return;
				}
				if (!this.hasOtherLivingMember(this.selectedIndex)) {
					this.showMessage("B\u1ea1n ph\u1ea3i mang theo m\u1ed9t con v\u1eadt c\u01b0ng ch\u1ec9 c\u00f3 th\u1ec3 tham gia v\u00e0o tr\u1eadn chi\u1ebfn!", 0);
					return;
				}
				this.boxTeam[this.kennelSize] = this.party[this.selectedIndex];
				++this.kennelSize;
				this.removeActivePet();
				return;
			}
			this.activeSide = 4;
			this.mode = 1;
			this.enterListScreen();
			return;
		} else if (menuItems[cursor].toString().equals("đưa ra")) {
			if (screenId == 35) {
				// partyCapacity caps the party size. The moved pet is always re-enabled.
				if (this.partySize < this.partyCapacity) {
					this.party[this.partySize] = this.boxTeam[this.selectedIndex];
					this.enabledFlags[this.partySize] = true;
					++this.partySize;
					this.removeStoredPet();
					return;
				}
				this.showMessage("S\u1ed1 l\u01b0\u1ee3ng v\u1eadt nu\u00f4i b\u1ea1n c\u00f3 th\u1ec3 mang theo \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n!",1);
				return;
			}
			this.activeSide = 6;
			this.mode = 1;
			this.enterListScreen();
			return;
		} else if (menuItems[cursor].toString().equals("Bán thú cưng")) {
			if (confirming == 1) {
				confirming = 0;
				gold = gold + this.unitPrice;
				this.showMessage(new StringBuffer().append("Nhận tiền:").append(this.unitPrice).toString(),0);
				if (this.activeSide == 6) {
					this.removeStoredPet();
					return;
				}
				this.removeActivePet();
				return;
			}
			// A party pet can be sold only when another living member remains.
			if (this.activeSide == 4 && !this.hasOtherLivingMember(this.selectedIndex)) {
				this.showMessage("Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào trận chiến!",0);
				return;
			}
			confirming = 1;
			pet = (this.activeSide == 4 ? this.party[this.selectedIndex] : this.boxTeam[this.selectedIndex]);
			// Price is 100 + attrs[2] * attrs[7] * 5. For example, attrs[2] 10 and attrs[7] 2 give
			// 100 + 100 = 200. The price is kept in unitPrice until the second press confirms the
			// sale.
			this.unitPrice = 100 + pet.attrs[2] * (pet.attrs[7] * 5);
			this.hintText = new StringBuffer().append("Nhận tiền:").append(this.unitPrice).append(", có bán không?").toString();
			return;
		} else if (menuItems[cursor].toString().equals("rời bỏ")) {
			changeScene(fonts.currentMap, false);
			return;
		}
	}

	private void enterSubMenu(int sub, int select) {
		// Saves the list position into categoryIndex and subCursor. leaveSubMenu restores both on
		// return.
		this.categoryIndex = this.scrollTop;
		this.subCursor = this.selectedIndex;
		this.detailPage = (byte) sub;
		this.selectedIndex = 0;
		this.scrollTop = 0;
		this.cursor = (byte) select;
		// offsetX 130 puts the sprite at x 60, and easing it to 0 brings it to 190.
		this.offsetX = (byte) 130;
		this.offsetY = -1;
	}

	private void drawLoyalty(BattleUnit unit, int x, int y) {
		byte stage = unit.attrs[7];
		// Stages below 4 show 100 / 20 = 5 icons. Later stages show 6. Icon i is filled while i <=
		// attrs[9] / 20, so 45 fills icons 0..2.
		byte iconCount = (byte) (loyaltyCaps[stage < 4 ? 0 : 1] / 20);
		byte filledCount = (byte) (unit.attrs[9] / 20);
		for (byte i = 0; i < iconCount; i++) {
			drawIcon(i > filledCount ? 22 : 21, 8 + i * 14, 108, 0, 0, graphics);
		}
	}

	/**
	 * Five stars, with the first rating of them filled.
	 */
	private void drawRating(byte rating, int x, int y, int w, int h) {
		for (byte i = 0; i < 5; i++) {
			drawIcon(rating > i ? 23 : 24, x + i * 12, y, 0, 0, graphics);
		}
	}

    public final void stopKeyRepeat() {
        Fonts.keyRepeat=false;
    }

	public final void handleKey(int keyCode) {
		// The raw key is kept in lastKey; the monster index case reads it from there instead
		// of keyCode.
		this.lastKey = keyCode;
		// screenId 98 is a pause state. Only key 48 resumes it, restoring the screen and state
		// saved in fonts, and every other key is swallowed.
		if (screenId == 98) {
			if (keyCode == 48) {
				fonts.state = fonts.pausedState;
				screenId = fonts.pausedScreenId;
				// Back in the game, the map is drawn once before the paused screen is restored.
				if (fonts.pausedState == Fonts.IN_GAME) {
					setDelay(0);
					screenId = fonts.resumeState;
				}
				fonts.resumeTime = System.currentTimeMillis();
			}
			Fonts.keyRepeat = false;
			return;
		}
		// While messageVisible is positive all input is ignored. While it is negative, only a select key
		// pressed with targetX at 0 clears it to 0.
		if (this.messageVisible > 0) {
			Fonts.keyRepeat = false;
			return;
		}
		if (this.messageVisible < 0) {
			if (this.targetX == 0 && isSelectKey(keyCode)) {
				this.messageVisible = 0;
			}
			Fonts.keyRepeat = false;
			return;
		}
		switch (screenId) {
		case -31:
			// battle command menu
			if (!fonts.isPlayBusy()) {
				switch (actionState) {
				case 2:
					if (isHorizontalKey(keyCode)) {
						category = cycleIndex(category, 0, optionLabels.length - 1, keyCode);
						break;
					}
					if (isSelectKey(keyCode)) {
						// Command row categories: 0 skills, 1 items, 2 switch pet, 3 shop, 4
						// escape.
						if (category == 0) {
							// Loyalty 0 blocks skills, and the message stays until select is
							// pressed.
							if (party[unitSlots[1][0]].attrs[9] == 0) {
								showMessage("M\u1ee9c \u0111\u1ed9 trung th\u00e0nh c\u1ee7a th\u00fa c\u01b0ng m\u1edbi l\u00e00, h\u00e3y b\u1ed5 sung n\u00f3 ngay l\u1eadp t\u1ee9c!",
										-1);
								break;
							}
							actionState = 3;
							// skip passive skills, which cannot be chosen
							while (sortedSkills[lastAction] > 32) {
								lastAction++;
							}
							selectedIndex = lastAction;
							// The list opens with the last used row near the bottom of the six
							// visible rows.
							scrollTop = (byte) (selectedIndex - 5);
							if (scrollTop < 1) {
								scrollTop = 0;
							}
							break;
						}
						if (category == 1) {
							// Status 4 blocks items and switching.
							if (party[unitSlots[1][0]].status == 4) {
								showMessage("V\u1eadt ph\u1ea9m kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng trong giam gi\u1eef!",
										-1);
								break;
							}
							openCategoryScreen(0);
							break;
						}
						if (category == 2) {
							if (party[unitSlots[1][0]].status == 4) {
								showMessage("Kh\u00f4ng th\u1ec3 thay \u0111\u1ed5i v\u1eadt nu\u00f4i khi b\u1ecb giam gi\u1eef!",
										-1);
								break;
							}
							mode = -2;
							enterListScreen();
							break;
						}
						if (category == 3) {
							openShop(0, 0);
							break;
						}
						if (category == 4) {
							if (battleType == 4) {
								// The escape chance is 60 plus the level lead: level 12 against 15
								// gives 57%.
								short escapeChance = (short) (party[unitSlots[1][0]].attrs[2]
										- enemyUnits[unitSlots[0][0]].attrs[2] + 60);
								int escapeResult = 0;
								if (random(100) >= escapeChance) {
									escapeResult = 1;
								}
								// Passive 41 always escapes; without it, status 3 or 4 blocks
								// escape even after a good roll.
								if (hasLearnedSkill(party[unitSlots[1][0]], 41)) {
									escapeResult = 0;
								} else if (party[unitSlots[1][0]].status == 3 || party[unitSlots[1][0]].status == 4) {
									escapeResult = 2;
								}
								if (escapeResult == 0) {
									releaseBattleData();
									resetBattleState();
									releaseMemory();
									break;
								}
								if (escapeResult == 1) {
									showMessage("Kh\u00f4ng tho\u00e1t \u0111\u01b0\u1ee3c!", 1);
									// A failed escape still uses the turn. The turn flags in
									// unitSlots[][4] are set for side 0, and phase 9 follows, as
									// after choosing a skill.
									unitSlots[0][4] = 1;
									unitSlots[1][4] = 0;
									actionState = 9;
									break;
								}
								showMessage(new StringBuffer().append("b\u1edfi qu\u00e1i v\u1eadt")
										.append(party[unitSlots[1][0]].status == 4 ? "b\u1ecb b\u1ecf t\u00f9"
												: "m\u1eaft \u0111i\u1ec7n quy\u1ebfn r\u0169")
										.append(",").append("Kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t!").toString(), 1);
								break;
							}
							showMessage("Kh\u00f4ng th\u1ec3 tr\u1ed1n tho\u00e1t!", 0);
						}
					}
					break;
				case 3:
					// Skill list keys: scroll, pick a skill the pet can afford, or go back to the
					// commands.
					if (isVerticalKey(keyCode)) {
						// sortedSkills[8] serves as the skill count, and the slots before it hold
						// skill ids.
						scrollList(0, sortedSkills[8], 6, keyCode);
						lastAction = selectedIndex;
						break;
					}
					if (isSelectKey(keyCode)) {
						if (sortedSkills[selectedIndex] > 32) {
							showMessage("K\u1ef9 n\u0103ng b\u1ecb \u0111\u1ed9ng kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!", 0);
							break;
						}
						// points[1] must cover the cost in column 1 of the skill's skillTable row.
						// The chosen id goes into unitSlots[activeSide][2].
						if (party[unitSlots[1][0]].points[1] >= skillTable[sortedSkills[selectedIndex]][1]) {
							unitSlots[activeSide][2] = sortedSkills[selectedIndex];
							actionState = 9;
							break;
						}
						showMessage("Kh\u00f4ng \u0111\u1ee7 mana c\u1ea7n thi\u1ebft!", 0);
						break;
					}
					if (isBackKey(keyCode)) {
						actionState = 2;
					}
					break;
				case 4:
					if (isVerticalKey(keyCode)) {
						scrollList(0, 6, sortedSkills[8], keyCode);
						break;
					}
					if (!isSelectKey(keyCode) && isBackKey(keyCode)) {
						actionState = 2;
					}
					break;
				case 5:
					if (isVerticalKey(keyCode)) {
						scrollList(0, 6, sortedSkills[8], keyCode);
						break;
					}
					if (!isSelectKey(keyCode) && isBackKey(keyCode)) {
						actionState = 2;
					}
					break;
				default:
					break;
				}
			}
			break;
		// Closes the current level-up page once the slides have ended; stepLevelPages then shows
		// the next one.
		case -21:
			if (!fonts.isPlayBusy() && mode2 == 1 && targetX == 0) {
				mode2 = 0;
				if (party != null && unitSlots != null && unitSlots[1] != null) {
					sortSkills(party[unitSlots[1][0]]);
				}
			}
			break;
		case -20:
			if (fonts.isPlayBusy()) {
				return;
			}
			battleInfo.handleListKey(keyCode);
			break;
		case -15:
			if (fonts.isPlayBusy()) {
				return;
			}
			// Closes the level-up page only after the slides end.
			if (mode2 == 1 && targetX == 0) {
				mode2 = 0;
			}
			break;
		case -10:
			battleInfo.handleKey(keyCode);
			break;
		case 18:
			// shop: buy or sell items
			if (!fonts.isPlayBusy()) {
				if (cursor == -1) {
					if (isHorizontalKey(keyCode) && tradeType != 0) {
						// Tabs switch only when tradeType is not 0.
						category = cycleIndex(category, 0, 2, keyCode);
						selectedIndex = 0;
						scrollTop = 0;
						break;
					}
					if (isVerticalKey(keyCode)) {
						// When selling (tradeType 1) the row count is the number of owned items in
						// the tab. When buying it is the shop list length.
						scrollList(0, tradeType == 1 ? itemCounts[category] : shopItems[category].length, pageSize,
								keyCode);
						break;
					}
					if (isSelectKey(keyCode)) {
						// Select opens the quantity step at 1. Selling limits it to the owned
						// count, buying to 99.
						cursor = 1;
						unitPrice = getPrice(category, tradeType != 1 ? selectedIndex : itemIds[category][selectedIndex][0],
								tradeType != 1);
						listCount = tradeType == 1 ? itemIds[category][selectedIndex][1] : 99;
						if (tradeType == 1 && listCount < 1) {
							cursor = -1;
						}
						break;
					}
					// Leaving drops the shop tables. In battle it goes back to the commands with
					// the shop command highlighted.
					if (isBackKey(keyCode)) {
						shopItems = null;
						itemPrices = null;
						if (mode == -1) {
							initCommands();
							category = 3;
							break;
						}
						releaseMemory();
					}
					break;
				}
				// Here cursor doubles as the quantity, cycling from 1 to listCount. While confirming
				// is 1 (the confirm step) left and right are ignored.
				if (confirming == 0 && isHorizontalKey(keyCode)) {
					cursor = cycleIndex(cursor, 1, listCount, keyCode);
					break;
				}
				if (isSelectKey(keyCode)) {
					if (confirming == 1) {
						// Selling pays unitPrice for each unit and removes them from the bag.
						if (tradeType == 1) {
							gold += unitPrice * cursor;
							removeItem(itemIds[category][selectedIndex][0], cursor);
							// keep the cursor inside the shortened list
							if (selectedIndex >= itemCounts[category]) {
								if (--selectedIndex < 0) {
									selectedIndex = 0;
								}
								if (--scrollTop < 0) {
									scrollTop = 0;
								}
							}
						} else {
							byte itemId = shopItems[category][selectedIndex];
							byte amount = cursor;
							boolean payWithGold = category != 2;
							boolean bought;
							// No stack may go past 99.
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
										battleInfo.open(0, true, false, 4);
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
									battleInfo.open(2, true, false, 4);
								} else {
									showMessage("Thi\u1ebfu kh\u00f4ng gian ba l\u00f4\u3002", 0);
								}
								bought = false;
							}
							if (bought) {
								// The bought quantity is added only when payment succeeded.
								addItemCount(shopItems[category][selectedIndex], cursor);
							}
						}
						confirming = 0;
						cursor = -1;
						break;
					}
					confirming = 1;
					break;
				}
				if (isBackKey(keyCode)) {
					if (confirming == 0) {
						cursor = -1;
						break;
					}
					confirming = 0;
				}
			}
			break;
		case 25:
			// item bag
			if (fonts.isPlayBusy()) {
				return;
			}
			if (cursor == -1) {
				if (isSelectKey(keyCode) && itemCounts[categoryIndex] > 0) {
					byte tab = categoryIndex;
					byte itemId = itemIds[tab][selectedIndex][0];
					String options = "tr\u1edf v\u1ec1";
					// usable picks the pop-up. Tab 0 items and chests or keys get the use option,
					// except items 8 to 11 outside battle and items 14 and 15 in battle; skill
					// books on tab 2 get the study option.
					usable: {
						if (tab == 0 || itemId == 16 || itemId == 17) {
							if (mode == -1 ? itemId != 14 && itemId != 15
									: itemId != 9 && itemId != 10 && itemId != 11 && itemId != 8) {
								options = "s\u1eed d\u1ee5ng#ntr\u1edf v\u1ec1";
								break usable;
							}
						}
						if (tab == 2) {
							options = "nghi\u00ean c\u1ee9u#ntr\u1edf v\u1ec1";
						}
					}
					loadStrings(options, 240, 0);
					cursor = 0;
					break;
				}
				if (isHorizontalKey(keyCode)) {
					// Switching tabs restores that tab's saved position, clamped to its current
					// item count.
					categoryIndex = cycleIndex(categoryIndex, 0, optionLabels.length - 1, keyCode);
					scrollTop = savedScrolls[categoryIndex];
					selectedIndex = savedIndexes[categoryIndex];
					if (selectedIndex >= itemCounts[categoryIndex]) {
						selectedIndex = (byte) (itemCounts[categoryIndex] - 1);
						if (selectedIndex < 0) {
							selectedIndex = 0;
						}
						scrollTop = (byte) (selectedIndex - pageSize > 0 ? selectedIndex - pageSize : 0);
						savedIndexes[categoryIndex] = selectedIndex;
						savedScrolls[categoryIndex] = scrollTop;
					}
					break;
				}
				if (isBackKey(keyCode)) {
					// activeSide 9 goes back to the pet list. In battle it returns to the commands
					// with the lead's sprite reloaded; otherwise to the game menu on row 3.
					if (activeSide == 9) {
						activeSide = 5;
						subCursor = 0;
						endAnimation = 0;
						enterListScreen();
						break;
					}
					if (mode == -1) {
						activeSide = 1;
						initCommands();
						loadNpcImages(new StringBuffer().append(animalLookup[party[0].attrs[0]][0]).toString(), 1);
						boxData = null;
						break;
					}
					setDelay(0);
					startStage(3);
					boxData = null;
					break;
				}
				if (isVerticalKey(keyCode)) {
					// Scrolling is skipped on an empty tab, but the position is saved either way.
					if (itemCounts[categoryIndex] > 0) {
						scrollList(0, itemCounts[categoryIndex], pageSize, keyCode);
					}
					savedIndexes[categoryIndex] = selectedIndex;
					savedScrolls[categoryIndex] = scrollTop;
				}
				break;
			}
			handleSelection();
			break;
		case 35:
			// pet list
			if (fonts.isPlayBusy()) {
				return;
			}
			if (detailPage == 0) {
				BattleUnit[] units = activeSide == 6 ? boxTeam : party;
				if (cursor == -1) {
					if (isSelectKey(keyCode) && listCount != 0) {
						// Outside battle select either applies a pending item or skill book, or
						// opens the pet's command pop-up.
						if (mode == 1) {
							if (activeSide == 15) {
								selectedPet = selectedIndex;
								useItem();
								break;
							}
							if (activeSide == 13) {
								// learning a skill book may need a higher trainer level
								if (selectedSkill + 9 >= 35 && requiredLevels[selectedSkill + 9 - 35] > fonts.progress[3]) {
									drawBox(-5, 124, 250, 80, 2);
									showMessage(new StringBuffer()
											.append("c\u1ea7n m\u1ed9t hu\u1ea5n luy\u1ec7n vi\u00ean")
											.append(requiredLevels[selectedSkill + 9 - 35])
											.append("c\u1ea5p \u0111\u1ed9 \u0111\u1ec3 h\u1ecdc!").toString(), 0);
									break;
								}
								if (hasLearnedSkill(units[selectedIndex], selectedSkill)) {
									showMessage(new StringBuffer().append(getPetName(units[selectedIndex].attrs[0]))
											.append("\u0111\u00e3 c\u00f3 k\u1ef9 n\u0103ng n\u00e0y").toString(), 0);
									break;
								}
								// attrs 16 and 17 are the two learned-skill slots, with -1 meaning
								// free. When both are taken, the skill panel opens so the player
								// picks one to replace.
								if (units[selectedIndex].attrs[16] != -1 && units[selectedIndex].attrs[17] != -1) {
									sortSkills(units[selectedIndex]);
									images[1] = null;
									images[1] = loadImage(new StringBuffer().append("data/battle/")
											.append(units[selectedIndex].attrs[6]).toString());
									enterSubMenu(1, 0);
									break;
								}
								if (units[selectedIndex].attrs[16] == -1) {
									units[selectedIndex].attrs[16] = selectedSkill;
								} else {
									units[selectedIndex].attrs[17] = selectedSkill;
								}
								showMessage(new StringBuffer().append(getPetName(units[selectedIndex].attrs[0]))
										.append("C\u00e1c k\u1ef9 n\u0103ng \u0111\u00e3 h\u1ecdc:")
										.append(getSkillName(selectedSkill)).toString(), 0);
								// The book is used up, and the bag reopens on the skill book tab.
								removeItem(selectedSkill + 9, 1);
								openCategoryScreen(2);
								break;
							}
							// Pop-up rows depend on the list: party management (4), kennel (6) or
							// the plain pet view.
							StringBuffer buffer = new StringBuffer("t\u00e0i n\u0103ng#nK\u1ef9 n\u0103ng");
							if (activeSide == 4) {
								if (units[selectedIndex].attrs[8] > 0) {
									buffer.append("#ns\u1ef1 ph\u00e1t tri\u1ec3n");
								}
								if (listCount > 1) {
									buffer.append("#nc\u1eeda h\u00e0ng#nB\u00e1n th\u00fa c\u01b0ng");
								}
							} else if (activeSide == 6) {
								buffer.append("#n\u0111\u01b0a ra#nB\u00e1n th\u00fa c\u01b0ng");
							} else {
								if (selectedIndex != 0) {
									buffer.append("#nra tr\u1eadn");
								}
								if (units[selectedIndex].attrs[8] > 0) {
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
						// In battle, select either uses an item on the pet or offers switching in
						// and skills.
						if (mode < 0) {
							if (activeSide == 15) {
								selectedPet = selectedIndex;
								useItem();
								break;
							}
							if (selectedIndex != 0) {
								loadStrings("ra tr\u1eadn#nK\u1ef9 n\u0103ng", 240, 3);
							} else {
								loadStrings("K\u1ef9 n\u0103ng", 240, 3);
							}
							cursor = 0;
						}
						break;
					}
					// Back returns to wherever the list was opened from, chosen by activeSide and
					// mode.
					if (isBackKey(keyCode)) {
						if (activeSide == 13) {
							openCategoryScreen(2);
							break;
						}
						if (mode == 1) {
							if (activeSide == 15) {
								openCategoryScreen(0);
								activeSide = 3;
								break;
							}
							if (activeSide != 6 && activeSide != 4) {
								setDelay(0);
								startStage(2);
								break;
							}
							setDelay(0);
							openStore(activeSide == 6 ? 1 : 0);
							break;
						}
						if (mode == -2) {
							// Leaving the battle pet list needs the first pet alive (points[0] >
							// 0). mode returns to -1 either way.
							if (units[0].points[0] > 0) {
								if (selectedIndex != 0) {
									loadNpcImages(new StringBuffer().append(animalLookup[units[0].attrs[0]][0]).toString(),
											1);
								}
								initCommands();
								sortSkills(units[0]);
							} else {
								showMessage("Th\u00fa c\u01b0ng hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn", 0);
							}
							mode = -1;
							break;
						}
						// After a faint (mode -1) back is refused unless the list was opened for
						// an item.
						if (mode == -1) {
							if (activeSide == 15) {
								openCategoryScreen(0);
								break;
							}
							showMessage("Th\u00fa c\u01b0ng hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 tham gia tr\u1eadn chi\u1ebfn", 0);
						}
						break;
					}
					if (isVerticalKey(keyCode) && listCount != 0) {
						scrollList(0, listCount, pageSize, keyCode);
						loadNpcImages(new StringBuffer().append(animalLookup[units[selectedIndex].attrs[0]][0]).toString(), 1);
						showPetStats(units[selectedIndex]);
						waitTicks = 120;
					}
					break;
				}
				handleCommandKey(keyCode);
				break;
			}
			if (detailPage == 1) {
				// skill panel; replaces a skill when learning a new one
				if (isSelectKey(keyCode) && activeSide == 13) {
					// Skill ids of 25 or less cannot be replaced. The replaced slot is attrs[16]
					// when it matches, otherwise attrs[17].
					if (sortedSkills[selectedIndex] <= 25) {
						showMessage("K\u1ef9 n\u0103ng n\u00e0y kh\u00f4ng th\u1ec3 thay th\u1ebf!", 0);
						break;
					}
					if (sortedSkills[selectedIndex] == party[subCursor].attrs[16]) {
						party[subCursor].attrs[16] = selectedSkill;
					} else {
						party[subCursor].attrs[17] = selectedSkill;
					}
					showMessage(new StringBuffer().append(getPetName(party[subCursor].attrs[0]))
							.append("C\u00e1c k\u1ef9 n\u0103ng \u0111\u00e3 h\u1ecdc:").append(getSkillName(selectedSkill))
							.toString(), 0);
					removeItem(selectedSkill + 9, 1);
					openCategoryScreen(2);
					break;
				}
				if (isBackKey(keyCode)) {
					if (mode > 0) {
						images[1] = null;
					}
					// Back restores the list position held in categoryIndex and subCursor.
					scrollTop = categoryIndex;
					selectedIndex = subCursor;
					detailPage = 0;
					cursor = -1;
					break;
				}
				// Left and right change tabs except while choosing a skill to replace.
				if (isHorizontalKey(keyCode) && activeSide != 13) {
					cursor ^= 1;
					selectedIndex = 0;
					scrollTop = 0;
					break;
				}
				if (isVerticalKey(keyCode)) {
					if (cursor == 0) {
						scrollList(0, sortedSkills[8], 6, keyCode);
						break;
					}
					// The talent tab moves only when the pet has a second talent.
					if (activeSide == 6) {
						if (boxTeam[subCursor].attrs[19] > 0) {
							selectedIndex ^= 1;
						}
						break;
					}
					if (party[subCursor].attrs[19] > 0) {
						selectedIndex ^= 1;
					}
				}
				break;
			}
			if (detailPage == 2) {
				handleDevelop(keyCode);
			}
			break;
		// Key 48 closes the page, resets battleInfo and returns to the map.
		case 51:
			if (keyCode == 48) {
				battleInfo.state = 0;
				battleInfo.mode = 2;
				Fonts.keyRepeat = false;
				battleInfo.selection = -1;
				releaseMemory();
			}
			break;
		// Any key on the defeat caption opens the continue prompt.
		case 60:
			Fonts.keyRepeat = false;
			screenId = 61;
			setMenu(new String[] { "ti\u1ebfp t\u1ee5c", "t\u1eeb b\u1ecf" });
			cursor = 0;
			break;
		case 61:
			if (isSelectKey(keyCode)) {
				// Row 1 gives up and returns to the title; row 0 reloads the saved game.
				if (cursor == 1) {
					screenId = 0;
					optionLabels = null;
					showMenu();
				} else if (cursor == 0) {
					loadGame();
				}
				cursor = -1;
			} else if (isVerticalKey(keyCode)) {
				cursor ^= 1;
			}
			Fonts.keyRepeat = false;
			break;
		case 65:
			if (fonts.isPlayBusy()) {
				return;
			}
			handleCommandKey(keyCode);
			break;
		// Key -7 returns from a species page to the book, keeping page and row.
		case 67:
			if (keyCode == -7) {
				openBook(false);
				Fonts.keyRepeat = false;
			}
			break;
		case 68:
			// monster index, split into five pages
			if (fonts.isPlayBusy()) {
				return;
			}
			if (isSelectKey(this.lastKey) && captureState[dexPages[category][selectedIndex]] != 0) {
				screenId = 67;
				loadNpcImages(new StringBuffer().append(animalLookup[dexPages[category][selectedIndex]][0]).toString(),
						1);
				break;
			}
			if (lastKey == -7) {
				optionLabels = null;
				dexPages = null;
				setDelay(0);
				startStage(4);
				break;
			}
			if (isHorizontalKey(lastKey)) {
				category = cycleIndex(category, 0, 4, lastKey);
				selectedIndex = 0;
				scrollTop = 0;
				// Cumulative page ends: page 2 covers entries 34 to 50, so 17 rows.
				byte[] pageEnds = { 17, 34, 51, 67, 84 };
				if (category == 0) {
					listStart = 0;
					listCount = 17;
					break;
				}
				listStart = pageEnds[category - 1];
				listCount = (byte) (pageEnds[category] - pageEnds[category - 1]);
				break;
			}
			if (isVerticalKey(lastKey)) {
				scrollList(0, listCount, pageSize, lastKey);
			}
			break;
		case 69:
			if (fonts.isPlayBusy()) {
				return;
			}
			hudPanel.handleMenuKey(keyCode);
			break;
		case 71:
			hudPanel.handleStatusKey(keyCode);
			break;
		case 72:
			hudPanel.handleQuestListKey(keyCode);
			break;
		case 73:
			hudPanel.handleQuestKey(keyCode);
			break;
		case 97:
			// game menu with two tabs
			if (fonts.isPlayBusy()) {
				return;
			}
			if (isSelectKey(keyCode)) {
				// categoryIndex picks the tab. confirming works as an armed flag: the first select arms it
				// (1, 2 or 3) and the second select performs the action.
				if (this.categoryIndex == 0) {
					// Row 0 opens the points exchange, saving the current screen, state and view
					// in fonts to return to.
					if (subCursor == 0) {
						fonts.savedScreenId = screenId;
						fonts.savedState = fonts.state;
						fonts.savedView = fonts.view;
						screenId = -127;
						fonts.view = 8;
						fonts.state = Fonts.POINTS;
						if (pointsScreen == null) {
							pointsScreen = new PointsExchangeScreen(this, graphics);
						}
						pointsScreen.initMessages();
						pointsScreen.messageIndex = 0;
						pointsScreen.page = 1;
						Fonts.keyRepeat = false;
						return;
					}
					if (subCursor == 1) {
						if (confirming == 1) {
							screenId = 100;
							mode2 = 0;
							confirming = 0;
							break;
						}
						confirming = 1;
						break;
					}
					if (subCursor == 2) {
						enterListScreen();
						break;
					}
					if (subCursor == 3) {
						openCategoryScreen(0);
						break;
					}
					if (subCursor == 4) {
						openBook(true);
						break;
					}
					if (subCursor == 5) {
						changeScene(fonts.currentMap, true);
						optionLabels = null;
					}
					break;
				}
				if (subCursor == 0) {
					if (confirming == 2) {
						loadGame();
						break;
					}
					confirming = 2;
					break;
				}
				if (subCursor == 1) {
					fonts.cycleVolume(0);
					break;
				}
				if (subCursor == 2) {
					fonts.openTips(1);
					break;
				}
				if (subCursor == 3) {
					if (confirming == 3) {
						screenId = 0;
						optionLabels = null;
						showMenu();
						confirming = 0;
						break;
					}
					confirming = 3;
				}
				break;
			}
			// Back with no confirmation pending returns to the map at locations[battleInfo.index];
			// with one pending it only cancels it.
			if (isBackKey(keyCode)) {
				if (confirming == 0) {
					optionLabels = null;
					changeScene(locations[battleInfo.index], true);
					break;
				}
				setDelay(0);
				screenId = 97;
				confirming = 0;
				break;
			}
			if (confirming == 0) {
				if (isHorizontalKey(keyCode)) {
					this.categoryIndex ^= 1;
					subCursor = 0;
					setMenuItems(this.categoryIndex);
					break;
				}
				if (isVerticalKey(keyCode)) {
					subCursor = cycleIndex(subCursor, 0, optionLabels.length - 1, keyCode);
				}
			}
			break;
		default:
			break;
		}
		// These keys never auto-repeat.
		if (keyCode == -6 || keyCode == 53 || keyCode == -5 || keyCode == -7) {
			Fonts.keyRepeat = false;
		}
	}

   /**
    * Clears the confirm state and starts GameInitTask in mode 0 under the loading state.
    */
   final void loadGame() {
      fonts.state = Fonts.LOADING;
      this.phase2 = 0;
      this.confirming = 0;
      fonts.stopSound();
      this.battleInfo.selectionData = null;
      new GameInitTask(this, 0);
   }

   /**
    * Tier 2 gives a party of 4 and a box of 20, tier 3 gives 5 and 40, and tier 4 gives 5 and 80. Any
    * other tier keeps the current values unless reset is set. 5 and 80 are also the array sizes
    * loadPets allocates, so these limits must not exceed them.
    */
   public final void updateCapacity(boolean reset) {
      if (reset) {
         this.partyCapacity = 3;
         this.boxCapacity = 10;
      } else {
         if (fonts.progress[3] == 2) {
            this.partyCapacity = 4;
            this.boxCapacity = 20;
            return;
         }

         if (fonts.progress[3] == 3) {
            this.partyCapacity = 5;
            this.boxCapacity = 40;
            return;
         }

         if (fonts.progress[3] == 4) {
            this.partyCapacity = 5;
            this.boxCapacity = 80;
         }
      }

   }

   /**
    * Returns the number of collected species needed for the next tier: 5, 10 or 15. With check set
    * and captureState[85] at that number or above, it moves progress[3] up one tier and returns -1
    * instead. Tiers outside 1..3 always return -1.
    */
   public final byte getUpgradeCost(boolean check) {
      switch (fonts.progress[3]) {
      case 1:
         if (check && this.captureState[85] > 4) {
            fonts.progress[3] = 2;
            break;
         }

         return (byte) 5;
      case 2:
         if (check && this.captureState[85] > 9) {
            fonts.progress[3] = 3;
            break;
         }

         return (byte) 10;
      case 3:
         if (check && this.captureState[85] > 14) {
            fonts.progress[3] = 4;
            break;
         }

         return (byte) 15;
      default:
         return (byte) -1;
      }

      return -1;
   }

   /**
    * Writes the attribute bytes, then each point value low byte first; readPet reads 20 bytes and
    * 5 values back, 30 bytes per pet.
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
    * Each short is rebuilt low byte first: bytes 0x2C then 0x01 give 300.
    */
   private void readPet(ByteArrayInputStream stream, BattleUnit unit) throws IOException {
      unit.attrs = new byte[20];
      unit.points = new short[5];
      stream.read(unit.attrs);
      tempBuffer = new byte[10];
      stream.read(tempBuffer);

      for (int i = 0; i < 5; ++i) {
         unit.points[i] = (short) ((
               (tempBuffer[1 + (i << 1)] & 255) << 8
               | tempBuffer[0 + (i << 1)] & 255
         ));
      }

      tempBuffer = null;
   }

   /**
    * Writes a count byte followed by each pet. Target 0 saves the kennel to record 8 and any other
    * value the party to record 9; errors are only printed.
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

            accessRecord(8, stream.toByteArray(), 2);
         } else {
            stream.write(this.partySize);

            for (i = 0; i < this.partySize; ++i) {
               writePet(stream, this.party[i]);
            }

            accessRecord(9, stream.toByteArray(), 2);
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads record 8 (target 0) or 9 into fresh arrays of 80 or 5; a first byte of -1 is taken as
    * no pets.
    */
   public final void loadPets(int target) {
      recordBuffer = accessRecord(target + 8, null, 1);

      int idx;
      try {
         if (target == 0) {
            this.boxTeam = new BattleUnit[80];
            if (recordBuffer[0] == -1) {
               this.kennelSize = 0;
               return;
            }

            ByteArrayInputStream is = new ByteArrayInputStream(recordBuffer);

            this.kennelSize = (byte) is.read();

            for (idx = 0; idx < this.kennelSize; ++idx) {
               this.boxTeam[idx] = new BattleUnit();
               this.readPet(is, this.boxTeam[idx]);
            }

            is.close();
         } else {
            this.party = new BattleUnit[5];
            if (recordBuffer[0] == -1) {
               this.partySize = 0;
               return;
            }

            ByteArrayInputStream is = new ByteArrayInputStream(recordBuffer);

            this.partySize = (byte) is.read();

            for (idx = 0; idx < this.partySize; ++idx) {
               this.party[idx] = new BattleUnit();
               this.readPet(is, this.party[idx]);
            }

            is.close();
         }

         recordBuffer = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadCollection() {
      recordBuffer = accessRecord(6, null, 1);
      // A first byte of -1 gives 87 zeros; otherwise the record bytes are used directly as
      // captureState.
      if (recordBuffer[0] == -1) {
         this.captureState = new byte[87];

         for (int i = 0; i < this.captureState.length; ++i) {
            this.captureState[i] = 0;
         }
      } else {
         this.captureState = recordBuffer;
      }

      recordBuffer = null;
   }

   /**
    * With no record, capacities go to 3 and 10 and progress is reset; otherwise the saved bytes
    * become fonts.progress and capacities follow the saved tier.
    */
   public final void loadProgress() {
      recordBuffer = accessRecord(10, null, 1);
      if (recordBuffer[0] == -1) {
         this.updateCapacity(true);
         fonts.resetProgress();
      } else {
         fonts.progress = recordBuffer;
         this.updateCapacity(false);
      }

      recordBuffer = null;
   }

   // A new game: an empty bag, kennel, party and monster book in memory; the saved records stay as they are.
   final void resetData() {
      this.itemCounts = new byte[3];
      this.itemIds = new byte[][][] {new byte[16][2], new byte[19][2], new byte[21][2]};
      this.boxTeam = new BattleUnit[80];
      this.kennelSize = 0;
      this.party = new BattleUnit[5];
      this.partySize = 0;
      this.captureState = new byte[87];
   }

   /**
    * Rows hold 16, 19 and 21 entries. Counts come from the first three bytes and the pairs follow
    * in tab order, as saveGame wrote them; without a record all counts stay 0.
    */
   public final void loadItems() {
      recordBuffer = accessRecord(4, null, 1);
      tempBuffer = new byte[] {16, 19, 21};
      this.itemCounts = new byte[3];
      if (recordBuffer[0] != -1) {
         this.itemCounts[0] = recordBuffer[0];
         this.itemCounts[1] = recordBuffer[1];
         this.itemCounts[2] = recordBuffer[2];
      }

      this.itemIds = new byte[this.itemCounts.length][][];
      int pos = 0;

      for (int t = 0; t < this.itemIds.length; ++t) {
         this.itemIds[t] = new byte[tempBuffer[t]][2];

         int idx = 0;
         while (idx < this.itemCounts[t]) {
            this.itemIds[t][idx][0] = recordBuffer[(pos << 1) + 3];
            this.itemIds[t][idx][1] = recordBuffer[(pos << 1) + 4];
            ++idx;
            ++pos;
         }
      }

      recordBuffer = null;
      tempBuffer = null;
   }

   /**
    * statIndex 0 is hp, 1 energy (points 1 of 3) and 2 experience against getLevelUpExp. drawBar
    * gets shownValue and the current value, both scaled to width - 2; style 2 leaves out the
    * numbers.
    */
   private void drawPetStats(
         BattleUnit unit,
         int x,
         int y,
         int width,
         int statIndex,
         int style,
         int shownValue
   ) {
      short current;
      short maximum;
      if (statIndex < 2) {
         current = unit.points[statIndex + 0];
         maximum = unit.points[statIndex + 2];
      } else {
         current = unit.points[4];
         maximum = getLevelUpExp(unit);
      }

      this.drawBar(x, y, width, scaleValue(shownValue, width - 2, maximum), scaleValue(current,
            width - 2, maximum), statIndex);
      if (style != 2) {
         String label = new StringBuffer()
               .append(current)
               .append("/")
               .append(maximum)
               .toString();
         // The label is centred assuming 8 pixels per character.
         this.drawText(label, x + (width - 8 * label.length() >> 1), y
               + (style == 1 ? 5 : 0), 0, 0);
      }

   }

   /**
    * 21 per level minus 2: level 10 needs 208.
    */
   private static short getLevelUpExp(BattleUnit unit) {
      return (short) (210 * unit.attrs[2] / 10 - 2);
   }

   // step 0 works out the experience gained, step 1 adds it up to the
   // next level, step 2 levels the pet up while experience is left over
   private boolean applyExperience(int index, int step) {
      if (step == 0) {
         byte gap = (byte) (party[index].attrs[2] - maxEnemyLevel);
         short bonusPercent = 0;
         expGain = rewardExp;
         if (hasLearnedSkill(party[index], 40)) {
            bonusPercent = 200;
         }
         if (hasLearnedSkill(party[index], 39)) {
            bonusPercent += 100;
         }
         if (gap < 0) {
            gap = 0;
         } else if (gap > 4) {
            gap = 5;
         }
         // gap is clamped to 0..5, which gives a multiplier of 9, 7, 5, 3, 1 or -1. Skill 40
         // adds 200% and skill 39 adds 100%. Example: base 100, gap 0 and both skills gives
         // 100*9*400/1000 = 360. A gap of 5 makes the result negative, so it takes the fallback
         // below.
         expGain = (short) (expGain * (9 - gap * 2) * (bonusPercent + 100) / 1000);
         if (expGain < 1) {
            expGain = random(6) + 5;
         }
         if (battleType == 3) {
            expGain = (short) (expGain * 3 / 2);
         } else if (battleType == 0) {
            expGain = (short) (expGain * 3 / 2);
         }
         statGains[index][2] = (short) expGain;
      } else if (step == 1) {
         // Level 60 or more gets no more experience.
         if (party[index].attrs[2] < 60 && expGain > 0) {
            short levelUpExp = getLevelUpExp(party[index]);
            short newExp;
            // Reaching the threshold fills the bar and carries the rest: 200 of 208 plus 30 leaves
            // 22.
            if ((newExp = (short) (party[index].points[4] + expGain)) >= levelUpExp) {
               // battleStats[2] starts the animated bar from the old value.
               this.battleStats[2] = party[index].points[4];
               party[index].points[4] = levelUpExp;
               expGain = (short) (newExp - levelUpExp);
            } else {
               this.battleStats[2] = party[index].points[4];
               party[index].points[4] += expGain;
               // -1 marks the experience as spent.
               expGain = -1;
            }
         } else {
            this.expGain = -1;
            this.statGains[index][2] = 0;
         }
      } else if (step == 2) {
         if (expGain <= -1) {
            return false;
         }

         updatePetStats(index, false);
         assignSkill(party[index]);
         // levelUpPages is indexed by starting slot, which equals the party index after sortParty.
         this.levelUpPages[party[index].attrs[1]][0] = 1;
         this.levelUpPages[party[index].attrs[1]][1] = this.selectedSkill;
         party[index].points[4] = 0;
      }

      return true;
   }

   /**
    * With recalc false, this raises the level by one and rebuilds each stat as base[k] +
    * base[k+7]*level/10; base 50, growth 25 and level 10 give 75. With recalc true, it stores how
    * far each current stat lies above that formula at level statGains[index][6]. Slot 2 is
    * skipped because it holds the experience gain.
    */
   private void updatePetStats(int index, boolean recalc) {
      byte lvl;
      byte[] base;
      short formulaAttack;
      if (recalc) {
         lvl = (byte) this.statGains[index][6];
         base = baseStats[party[index].attrs[0]];
         short formulaHp = (short) (base[0] + base[7] * lvl / 10);
         short bonusHp = applyBonus(party[index], formulaHp);
         this.statGains[index][0] = (short) (party[index].points[2] - bonusHp);
         short formulaMp = (short) (base[1] + base[8] * lvl / 10);
         this.statGains[index][1] = (short) (party[index].points[3] - formulaMp);
         formulaAttack = (short) (base[3] + base[10] * lvl / 10);
         this.statGains[index][3] = (short) (party[index].attrs[4] - formulaAttack);
         short formulaDefence = (short) (base[4] + base[11] * lvl / 10);
         this.statGains[index][4] = (short) (party[index].attrs[5] - formulaDefence);
         short formulaAgility = (short) (base[2] + base[9] * lvl / 10);
         this.statGains[index][5] = (short) (party[index].attrs[3] - formulaAgility);
      } else {
         lvl = ++party[index].attrs[2];
         base = baseStats[party[index].attrs[0]];
         party[index].points[2] = (short) (base[0] + base[7] * lvl / 10);
         party[index].points[3] = (short) (base[1] + base[8] * lvl / 10);
         party[index].attrs[4] = (byte) (base[3] + base[10] * lvl / 10);
         party[index].attrs[5] = (byte) (base[4] + base[11] * lvl / 10);
         party[index].attrs[3] = (byte) (base[2] + base[9] * lvl / 10);
         // applyStats and restorePet then refill hp and energy to the new maximums.
         party[index].applyStats(this);
         restorePet(party[index]);
      }

   }

   /**
    * Skill 2 takes precedence over skill 1. Each adds a percentage read from talentPowers, so 200
    * with 10 becomes 220.
    */
   short applyBonus(BattleUnit unit, int value) {
      if (hasTalent(unit, 2)) {
         value += value * this.talentPowers[2] / 100;
      } else if (hasTalent(unit, 1)) {
         value += value * this.talentPowers[1] / 100;
      }

      return (short) value;
   }

   /**
    * Removes the pet at index and shifts later slots left. The last pet cannot be removed, and -1
    * is returned with a message.
    */
   public final byte removeFromParty(int index) {
      byte id = party[index].attrs[0];
      byte i;
      int result;
      if (this.partySize > 1) {
         this.party[index] = null;

         for (i = (byte) index; i < this.partySize - 1; ++i) {
            this.party[i] = this.party[i + 1];
            this.enabledFlags[i] = this.enabledFlags[i + 1];
         }

         for (i = this.partySize; i < this.party.length; ++i) {
            this.enabledFlags[i] = true;
         }

         this.partySize--;
         result = 1;
      } else {
         result = -1;
      }

      if (result != -1) {
         showMessage(new StringBuffer().append("Vật nuôi bị mất:").append(getPetName(id)).toString(), 0);
         return 1;
      } else {
         showMessage("Bạn phải mang theo một con vật cưng chỉ có thể tham gia vào trận chiến!", 0);
         return -1;
      }
   }

   /**
    * Clears the status to 7 and refills hp and energy.
    */
   private static void restorePet(BattleUnit unit) {
      unit.status = 7;
      unit.points[1] = unit.points[3];
      unit.points[0] = unit.points[2];
   }

   public final void restoreAllPets(boolean announce) {
      for (byte i = 0; i < this.partySize; ++i) {
         restorePet(this.party[i]);
      }

      if (announce) {
         showMessage("Thú cưng của bạn đã được phục hồi。", 0);
      }

   }

   /**
    * First party index of species id at minLevel or above, else -1.
    */
   public final byte findPet(int id, int minLevel) {
      for (byte i = 0; i < this.partySize; ++i) {
         if (this.party[i].attrs[0] == id && this.party[i].attrs[2] >= minLevel) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Creates a pet of species id at level and places it; returns -1 only when both party and
    * kennel are full.
    */
   public final byte addPet(int id, int level, int seed, int extra) {
      BattleUnit unit = new BattleUnit(this, id, level, -1);
      if (this.kennelSize == this.boxCapacity && this.partySize == this.partyCapacity) {
         showMessage("Không gian dành cho thú cưng đã đầy", 0);
         return -1;
      } else {
         // A return of 0 (party) shows the received message; 1 (kennel) shows the moved message.
         if (placePet(unit, seed, true) != 1) {
            showMessage(new StringBuffer().append("Nhận vật nuôi:").append(getPetName((byte) id)).toString(), 0);
         } else {
            showMessage(
                  new StringBuffer()
                        .append("mang đầy đủ,")
                        .append(getPetName(unit.attrs[0]))
                        .append("đã được chuyển đến nơi trả khách")
                        .toString(),
                  0);
         }

         return 1;
      }
   }

   /**
    * Marks the species caught the first time and counts it, then fills the party, else the kennel,
    * else returns -1.
    */
   private byte placePet(BattleUnit unit, int randomSeed, boolean generateStats) {
      if (this.captureState[unit.attrs[0]] != 2) {
         this.captureState[unit.attrs[0]] = 2;
         this.recordCollection();
      }

      if (this.partySize < this.partyCapacity) {
         this.party[this.partySize] = unit;
         if (generateStats) {
            this.party[this.partySize].initStats(this, randomSeed);
         }

         ++this.partySize;
         return 0;
      } else if (this.kennelSize < this.boxCapacity) {
         showMessage(
               new StringBuffer()
                     .append("mang đầy đủ,")
                     .append(getPetName(unit.attrs[0]))
                     .append("đã được chuyển đến nơi trả khách")
                     .toString(),
               0);
         this.boxTeam[this.kennelSize] = unit;
         if (generateStats) {
            this.boxTeam[this.kennelSize].initStats(this, randomSeed);
         }

         ++this.kennelSize;
         return 1;
      } else {
         return -1;
      }
   }

   /**
    * Counts a newly caught species; reaching all 84 shows the completion message and cue.
    */
   public final void recordCollection() {
      this.captureState[86]++;
      this.captureState[85]++;
      if (this.captureState[85] == 84) {
         showMessage("Chúc mừng bạn đã sưu tập được tất cả thú cưng", 0);
         fonts.stopSound();
         setCueTime(600);
      }

   }

   /**
    * Ids 0-15 are tab 0, 16-34 tab 1, and 35 up tab 2.
    */
   private static byte getItemCategory(int id) {
      if (id < 16) {
         return (byte) 0;
      } else {
         return id < 35 ? (byte) 1 : (byte) 2;
      }
   }

   /**
    * category -2 takes the tab from the id. With wantCount it returns the count (0 if missing),
    * otherwise the row index (-1 if missing).
    */
   public final byte findItemIndex(int category, int id, boolean wantCount) {
      byte i = 0;
      if (category == -2) {
         category = getItemCategory(id);
      }

      while (i < this.itemCounts[category]) {
         if (this.itemIds[category][i][0] == id) {
            if (wantCount) {
               return this.itemIds[category][i][1];
            }

            return i;
         }

         ++i;
      }

      return (byte) (wantCount ? 0 : -1);
   }

   /**
    * Adds and announces count of item id; returns -1 when the stack limit was hit.
    */
   public final byte obtainItem(int id, int count) {
      if (this.addItemCount(id, count) == 1) {
         showMessage(
               new StringBuffer()
                     .append("lấy:\u201c")
                     .append(getItemName((byte) id))
                     .append("\u201dx")
                     .append(count)
                     .toString(),
               0);
         return 1;
      }
      return -1;
   }

   /**
    * Stacks onto an existing row; a total over 99 sets 99 and returns -1. A new id is appended at
    * the tab's end, so the tab needs a free row (16, 19 or 21 per tab).
    */
   public final byte addItemCount(int id, int count) {
      byte cat = getItemCategory(id);
      byte idx;
      if ((idx = this.findItemIndex(cat, id, false)) != -1) {
         if (this.itemIds[cat][idx][1] + count > 99) {
            this.itemIds[cat][idx][1] = 99;
            showMessage(
                  new StringBuffer()
                        .append(getItemName(this.itemIds[cat][idx][0]))
                        .append("Số lượng đã đạt đến giới hạn")
                        .toString(),
                  0);
            return -1;
         }
         this.itemIds[cat][idx][1] += count;
      } else {
         this.itemIds[cat][this.itemCounts[cat]][0] = (byte) id;
         this.itemIds[cat][this.itemCounts[cat]][1] = (byte) count;
         ++this.itemCounts[cat];
      }

      return 1;
   }

   /**
    * Takes count when enough are held, otherwise leaves the count alone. A row reaching 0 is
    * removed by shifting later rows up and giving the freed last row a new pair.
    */
   public final void removeItem(int id, int count) {
      byte cat = getItemCategory(id);
      byte idx;
      if ((idx = this.findItemIndex(cat, id, false)) != -1) {
         if (this.itemIds[cat][idx][1] >= count) {
            this.itemIds[cat][idx][1] = (byte) (this.itemIds[cat][idx][1] - count);
         }

         if (this.itemIds[cat][idx][1] == 0) {
            int i;
            for (i = idx; i < this.itemCounts[cat] - 1; ++i) {
               this.itemIds[cat][i] = this.itemIds[cat][i + 1];
            }

            this.itemCounts[cat]--;
            this.itemIds[cat][this.itemCounts[cat]] = null;
            this.itemIds[cat][this.itemCounts[cat]] = new byte[2];
         }
      }

   }

   /**
    * Removes one unit of tab 0 row slot. In battle the player's turn ends and state 9 follows;
    * otherwise the bag reopens.
    */
   private void consumeItem(int amount, int slot) {
      fonts.stopSound();
      setCueTime(200);
      this.removeItem(this.itemIds[0][slot][0], 1);
      if (this.mode == -1) {
         unitSlots[1][4] = 0;
         this.initCommands();
         this.actionState = 9;
         loadNpcImages(
               new StringBuffer()
                     .append(animalLookup[party[0].attrs[0]][0])
                     .toString(),
               1);
      } else {
         this.openCategoryScreen(0);
      }

   }

   /**
    * Restores amount percent of maximum energy to party[selectedPet] when it is alive and not
    * full.
    */
   private void restoreMp(int amount) {
      if (party[selectedPet].points[1] < party[selectedPet].points[3] && party[selectedPet].points[0] > 0) {
         int value = amount * party[selectedPet].points[3] / 100;
         this.addMp(value, party[selectedPet]);
         this.consumeItem(0, savedIndexes[0]);
      } else if (party[selectedPet].points[0] < 1) {
         showMessage(
               new StringBuffer()
                     .append(getPetName(party[selectedPet].attrs[0]))
                     .append("Đã chết và không sử dụng được!")
                     .toString(),
               0);
      } else {
         showMessage(
               new StringBuffer()
                     .append(getPetName(party[selectedPet].attrs[0]))
                     .append("Không cần sử dụng giá đỡ này")
                     .toString(),
               0);
      }

   }

   /**
    * extra is a flat amount added to the percentage: 20% of 150 plus 30 gives 60.
    */
   private void restoreHp(int amount, int extra) {
      if (party[selectedPet].points[0] < party[selectedPet].points[2] && party[selectedPet].points[0] > 0) {
         int value = extra + amount * party[selectedPet].points[2] / 100;
         this.addHp(value, party[selectedPet]);
         this.consumeItem(0, savedIndexes[0]);
      } else if (party[selectedPet].points[0] < 1) {
         showMessage(
               new StringBuffer()
                     .append(getPetName(party[selectedPet].attrs[0]))
                     .append("Đã chết và không sử dụng được!")
                     .toString(),
               0);
      } else {
         showMessage(
               new StringBuffer()
                     .append(getPetName(party[selectedPet].attrs[0]))
                     .append("Không cần sử dụng giá đỡ này")
                     .toString(),
               0);
      }

   }

   /**
    * Restores both by amount percent; the item is used if either one changed.
    */
   private void restoreHpAndMp(int amount) {
      int healedMp = 0;
      int healedHp = 0;
      if (party[selectedPet].points[0] < 1) {
         showMessage(
               new StringBuffer()
                     .append(getPetName(party[selectedPet].attrs[0]))
                     .append("Đã chết và không sử dụng được!")
                     .toString(),
               0);
      } else {
         if (party[selectedPet].points[1] < party[selectedPet].points[3] && party[selectedPet].points[0] > 0) {
            this.addMp(amount * party[selectedPet].points[3] / 100, party[selectedPet]);
            healedMp = 1;
         }

         if (party[selectedPet].points[0] < party[selectedPet].points[2] && party[selectedPet].points[0] > 0) {
            this.addHp(amount * party[selectedPet].points[2] / 100, party[selectedPet]);
            healedHp = 1;
         }

         if (healedHp == 0 && healedMp == 0) {
            showMessage(
                  new StringBuffer()
                        .append(getPetName(party[selectedPet].attrs[0]))
                        .append("Không cần sử dụng giá đỡ này")
                        .toString(),
                  0);
         } else {
            this.consumeItem(0, savedIndexes[0]);
         }
      }

   }

   private void raiseLoyalty(int amount) {
      // attrs[7] from 0 to 3 selects a cap of 100, and 4 to 7 selects 120. Larger values fall
      // outside loyaltyCaps.
      byte cap = this.loyaltyCaps[party[selectedPet].attrs[7] / 4];
      if (party[selectedPet].attrs[9] < cap && party[selectedPet].points[0] > 0) {
         // An amount of -1 fills loyalty to the cap.
         if (amount == -1) {
            party[selectedPet].attrs[9] = cap;
         } else if (party[selectedPet].attrs[9] + amount > cap) {
            party[selectedPet].attrs[9] = cap;
         } else {
            party[selectedPet].attrs[9] = (byte) (party[selectedPet].attrs[9] + amount);
         }

         this.consumeItem(0, savedIndexes[0]);
         if (this.mode == -1) {
            // In battle the lead's bonus is recomputed, since loyalty feeds it.
            this.computeBonus(party[unitSlots[1][0]], enemyUnits[unitSlots[0][0]], 1);
         }
      } else if (party[selectedPet].points[0] > 0) {
         showMessage(
               new StringBuffer()
                     .append(getPetName(party[selectedPet].attrs[0]))
                     .append("đầy phấn khích")
                     .toString(),
               0);
      }

   }

        /**
         * Applies the tab 0 item at savedIndexes[0] to party[selectedPet]: ids 0-2 heal, 3-4
         * restore energy, 5-6 both, 7 revives, 8 clears status, 12-13 raise loyalty.
         */
        private void useItem() {
                switch (itemIds[0][savedIndexes[0]][0]) {
                        case 0:
                                restoreHp(20, 30);
                                return;
                        case 1:
                                restoreHp(50, 30);
                                return;
                        case 2:
                                restoreHp(100, 0);
                                return;
                        case 3:
                                restoreMp(50);
                                return;
                        case 4:
                                restoreMp(100);
                                return;
                        case 5:
                                restoreHpAndMp(50);
                                return;
                        case 6:
                                restoreHpAndMp(100);
                                return;
                        case 7:
                                {
                                        // revives a fainted pet with part of its maximum values
                                        int percent = 30;
                                        if (party[selectedPet].points[0] < 1) {
                                                addMp(percent * party[selectedPet].points[3] / 100, party[selectedPet]);
                                                addHp(percent * party[selectedPet].points[2] / 100, party[selectedPet]);
                                                party[selectedPet].status = 7;
                                                consumeItem(0, savedIndexes[0]);
                                                break;
                                        }
                                        showMessage(new StringBuffer().append(getPetName(party[selectedPet].attrs[0]))
                                                        .append("Không có cái chết!").toString(), 0);
                                        return;
                                }
                        case 8:
                                {
                                        // Any status other than 7 is cleared.
                                        if (party[selectedPet].status != 7) {
                                                party[selectedPet].status = 7;
                                                consumeItem(0, savedIndexes[0]);
                                                return;
                                        }
                                        showMessage(new StringBuffer().append(getPetName(party[selectedPet].attrs[0]))
                                                        .append("Không ngoại lệ!").toString(), 0);
                                        break;
                                }
                        case 12:
                                raiseLoyalty(30);
                                return;
                        case 13:
                                raiseLoyalty(-1);
                                return;
                        default:
                                break;
                }
        }

        /**
         * Opens the game menu (screen 97) on the first tab with row stage highlighted, out of
         * battle mode.
         */
        public final void startStage(int stage)
        {
                screenId = 97;
                categoryIndex = 0;
                // The stage number is kept in subCursor for the stage screen.
                subCursor = (byte) stage;
                setMenuItems(0);
                fonts.resetInput();
                messageVisible = 0;
                mode = 1;
                activeSide = 3;
                graphics = fonts.graphics;
                confirming = 0;
                hintText = "Con thú gram kim loại, nhà máy gram quái thú, cây gram bay, con ma gram bay, kim loại gram ma";
        }

        /**
         * 0 builds the six game rows; any other value builds the four system rows.
         */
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

        /**
         * Leaves to map sceneId through fonts.loadMap, clearing list state and mode, and shows the
         * map screen (-10).
         */
        final void changeScene(int sceneId, boolean keepState) {
                subCursor = 0;
                categoryIndex = 0;
                activeSide = 0;
                mode = 0;
                fonts.frameDelay = 30;
                battleInfo.battleFlag = 0;
                fonts.loadMap(sceneId, keepState);
                screenId = -10;
                offsetX = 0;
        }

        public final String getItemName(int index) {
                return itemNames[index].toString();
        }

        public final String getAreaName(int index) {
                return areaNames[index].toString();
        }

        public final String getPetName(int index) {
                return petNames[index].toString();
        }

        private String getSkillName(byte index) {
                return effectNames[index].toString();
        }

        /**
         * style 0 shows the text for 15 frames centred, 1 for 15 frames near the bottom, and -1
         * until select; it slides in from x 240. Other styles leave messageVisible as it was.
         */
        public final void showMessage(String text, int style) {
                messageLines = wrapText(text, 204);
                targetX = 240;
                messageStyle = 0;
                if (style == 0) {
                        messageVisible = 15;
                        return;
                }
                if (style == -1) {
                        messageVisible = -1;
                        return;
                }
                if (style == 1) {
                        messageVisible = 15;
                        messageStyle = 1;
                }
        }

        public final void drawMessage() {
                if (messageVisible > 0) {
                        // The centred layout moves up by half the line count times LINE_HEIGHT,
                        // plus 12.
                        drawTextLines(messageLines, messageStyle == 0 ? 160 - (messageLines.length >> 1) * LINE_HEIGHT - 12 : 266, targetX, true);
                        if (targetX == 0) {
                                messageVisible--;
                                return;
                        }
                        targetX = ease(targetX, 3, true);
                        return;
                }
                // A count of -1 keeps the message shown until messageVisible is changed elsewhere.
                if (messageVisible < 0) {
                        drawTextLines(messageLines, 160 - (messageLines.length >> 1) * LINE_HEIGHT - 12, targetX, true);
                        if (targetX != 0) {
                                targetX = ease(targetX, 3, true);
                        }
                }
        }

        /**
         * Returns the first string of the resource at path.
         */
        public final String loadText(String path) {
                readPos = 0;
                return readStrings(loadResource(path, -1))[0].toString();
        }

        /**
         * Returns entry index of resource "4".
         */
        public final byte[] loadPackEntry(int index) {
                return loadResource("4", index);
        }

        public final void drawAreaBanner() {
                if (bannerTimer == -20) {
                        return;
                }
                byte width = (byte) (textWidth(areaNames[battleInfo.areaIndex].toString()) + 8);
                // The box stays at the top while bannerTimer is positive, then rises with it.
                drawBox(120 - (width >> 1), bannerTimer > 0 ? 0 : bannerTimer, width, 24, 0);
                drawText(areaNames[battleInfo.areaIndex].toString(), 120, 1 + (bannerTimer > 0 ? 0 : bannerTimer), 17, 5, 0);
                bannerTimer--;
        }

        /**
         * Reads data.d in sequence, so the order of these calls must match the file. One string
         * table is read and not kept.
         */
        public final void loadData() {
                byte[] data = loadResource("data/data.d", -1);
                readPos = 0;
                skillsByElement = readByteTable(data);
                baseStats = readByteTable(data);
                skillTable = readByteTable(data);
                skillDescriptions = readStrings(data);
                effectNames = readStrings(data);
                talentNames = readStrings(data);
                readStrings(data);
                petNames = readStrings(data);
                itemDescriptions = readStrings(data);
                itemNames = readStrings(data);
                areaNames = readStrings(data);
                elementNames = readStrings(data);
                talentDescriptions = readStrings(data);
                habitats = readByteTable(data);
                animalLookup = readByteTable(data);
                evolutionTable = readByteTable(data);
                tipTexts = readStrings(data);
                talentPowers = readByteArray(data);
                requiredLevels = readByteArray(data);
                locations = readByteArray(data);
        }

        public final String getTip(int index) {
                return tipTexts[index].toString();
        }

        // Draws the sprite through thin vertical strips spreading out from its centre.
        private void drawSplitReveal(int anim, int side, int x, int y, int width, int height, int span, int step, int facing) {
                byte strip = 1;
                // A strip is 2 wide while its halving width is at least 2, then 1, then 0. Step 3
                // starts at 16, so four strips per side are 2 wide and the fifth is 1.
                short stripWidth = (short) (2 << step);
                while (strip < 30) {
                        graphics.clipRect(x - (strip << 1), y - 77, 2 - stripWidth <= 0 ? 2 : stripWidth, 97);
                        stepNpcAnimation(side, side, anim * 3, x, y, true, facing);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.clipRect(x + (strip - 1 << 1), y - 77, 2 - stripWidth <= 0 ? 2 : stripWidth, 97);
                        stepNpcAnimation(side, side, anim * 3, x, y, true, facing);
                        graphics.setClip(0, 0, 240, 320);
                        strip++;
                        stripWidth /= 2;
                }
        }

        /**
         * The enemy enters 50 pixels to the right with the ball at offsets 70 and 60; its special
         * flag skillTable[34][3] is cleared.
         */
        private void startEnemyEntry() {
                enemySlideX = 50;
                animOffsets[0][0] = 70;
                animOffsets[0][1] = 60;
                animOffsets[0][2] = 0;
                skillTable[34][3] = 0;
                beginEntry(enemyUnits, 0);
        }

        /**
         * The player's ball starts at offsets -76 and 60; its special flag skillTable[34][4] is
         * cleared.
         */
        private void startPartyEntry() {
                animOffsets[1][0] = -76;
                animOffsets[1][1] = 60;
                animOffsets[1][2] = 0;
                skillTable[34][4] = 0;
                beginEntry(party, 1);
        }

        /**
         * Marks the side as waiting, loads its sprite, requests a backdrop change when the element
         * differs, and sets the shown hp to the real hp.
         */
        private void beginEntry(BattleUnit[] units, int side) {
                animStates[side] = -1;
                loadNpcImages(new StringBuffer().append(animalLookup[units[unitSlots[side][0]].attrs[0]][0]).toString(), side);
                // An equipped item keyed by the unit's element (attrs[6] + 42) takes precedence.
                // Without it the first field element is compared instead. An empty mapData
                // list triggers no effect.
                if (hasLearnedSkill(units[unitSlots[side][0]], units[unitSlots[side][0]].attrs[6] + 42)) {
                        if (sideElement[side] != units[unitSlots[side][0]].attrs[6]) {
                                effectState[side + 2] = 1;
                        }
                } else if (mapData.length != 0 && sideElement[side] != mapData[0]) {
                        effectState[side + 2] = 1;
                }
                unitSlots[side][1] = 0;
                unitSlots[side][3] = 0;
                battleStats[side] = units[unitSlots[side][0]].points[0];
        }

        // The side's element bar under the divider fills up to 12 steps of n px while no element
        // change is pending, and empties while one is, so that the change plays at 0.
        private void drawIndicator(Graphics g, int x, int y, int n, boolean mirror, boolean run) {
                int side = mirror ? 1 : 0;
                if (run) {
                        if (effectState[side] < 12) {
                                effectState[side]++;
                        }
                } else if (effectState[side] > 0) {
                        effectState[side]--;
                }
                int width = effectState[side] * n;
                // A mirrored bar grows from the right end at x + 12n.
                fillBox(ELEMENT_COLORS[sideElement[side]], mirror ? x + 12 * n - width : x, y, width, 4);
        }

        /**
         * Advances one side's entry: it waits until the bar is full, the ball flies in until both
         * offsets are 0, 12 reveal steps run, then the sprite idles.
         */
        private void drawEntry(BattleUnit[] units, int side, int x, int y) {
                if (animStates[side] == 0) {
                        drawImage(ballImages[0], x + animOffsets[side][0], y - animOffsets[side][1], 33);
                } else if (animStates[side] == 1) {
                        drawSplitReveal(animalLookup[units[unitSlots[side][0]].attrs[0]][1], side, x, y, 80, 77, 30, animOffsets[side][2], side);
                } else if (animStates[side] == 2) {
                        stepNpcAnimation(side, side, animalLookup[units[unitSlots[side][0]].attrs[0]][1] * 3, x, y, true, side);
                }
                BattleUnit unit = units[unitSlots[side][0]];
                if (effectState[side + 2] == 0 && animStates[side] == -1 && effectState[side] == 12) {
                        animStates[side] = 0;
                } else if (effectState[side + 2] == 1 && effectState[side] == 0) {
                        effectState[side + 2] = 0;
                        loadUnitImage(unit, side);
                }
                if (animStates[side] == 0) {
                        animOffsets[side][0] = (byte) moveToward(animOffsets[side][0], 0, 6, false);
                        animOffsets[side][1] = (byte) stepTo(animOffsets[side][1], 62, 2);
                        if (animOffsets[side][0] == 0 && animOffsets[side][1] == 0) {
                                animStates[side] = 1;
                                return;
                        }
                } else if (animStates[side] == 1) {
                        if (animOffsets[side][2] < 12) {
                                animOffsets[side][2]++;
                                return;
                        }
                        animStates[side] = 2;
                }
        }

        /**
         * Bonus percent in aiScores[side][1]. Loyalty 101 or more adds 20, 80 to 100 adds 0, and
         * 60 to 79 gives -20, down to -80 at 0. A unit off its field element loses 20, and an
         * element advantage adds 30.
         */
        private void computeBonus(BattleUnit attacker, BattleUnit defender, int side) {
                aiScores[side][1] = 0;
                byte bonus = (byte) (attacker.attrs[9] - 99);
                aiScores[side][1] += bonus > 1 ? 20 : bonus / 20 * 20;
                aiScores[side][1] += sideElement[side] == attacker.attrs[6] ? 0 : -20;
                aiScores[side][1] += elementBonus(attacker, defender);
        }

        /**
         * Also starts the popup motion: a drift of 20 to either side and a bounce of 30.
         */
        private void applyDamage(BattleUnit unit, int side, boolean toLeft) {
                // Negative damage heals. clampStats then limits HP to the range 0 to points[2].
                unit.points[0] -= damage[side];
                clampStats(unit);
                aiScores[side][2] = (byte) (toLeft ? -20 : 20);
                aiScores[side][3] = 30;
        }

        /**
         * The bounce falls by 3 while positive, then by 1, down to -6, and the drift returns to 0.
         * An amount of 0 draws the miss text; positive amounts show '-' and negative ones '+'.
         */
        private void drawDamagePopup(int x, int y, int side, int color) {
                aiScores[side][3] = (byte) moveToward(aiScores[side][3], -6, aiScores[side][3] > 0 ? 3 : 1, false);
                aiScores[side][2] = (byte) moveToward(aiScores[side][2], 0, aiScores[side][3] > 0 ? 1 : 2, false);
                if (damage[side] != 0) {
                        drawNumber(new StringBuffer().append(damage[side] > -1 ? "-" : "+").append(abs(damage[side])).toString(),
                                        x + (side == 0 ? -1 : 1) * aiScores[side][2], y + abs(aiScores[side][3]), 0, color);
                        return;
                }
                drawText("bỏ lỡ", x + (side == 0 ? -1 : 1) * aiScores[side][2], y + abs(aiScores[side][3]), 0, 0, 0);
        }

        /**
         * HP is kept in 0 to points[2] and MP in 0 to points[3]. Values below 1 become 0.
         */
        private static void clampStats(BattleUnit unit) {
                if (unit.points[0] < 1) {
                        unit.points[0] = 0;
                } else if (unit.points[0] > unit.points[2]) {
                        unit.points[0] = unit.points[2];
                }
                if (unit.points[1] < 1) {
                        unit.points[1] = 0;
                        return;
                }
                if (unit.points[1] > unit.points[3]) {
                        unit.points[1] = unit.points[3];
                }
        }

        private byte elementBonus(BattleUnit attacker, BattleUnit defender) {
                // 30 only when the defender's element is the one the attacker's element beats in
                // neighborPairs. The neutral match and every other pair give 0.
                if (neighborPairs[attacker.attrs[6]][0] == defender.attrs[6]) {
                        return 30;
                }
                if (neighborPairs[attacker.attrs[6]][1] == defender.attrs[6]) {
                        return 0;
                }
                return 0;
        }

        /**
         * Puts the party back in starting-slot order (attrs[1]) by swapping contents, undoing the
         * lead swap made for battle.
         */
        private void sortParty() {
                if (partySize > 1) {
                        for (byte first = 0; first < partySize - 1; first++) {
                                for (byte second = (byte) (first + 1); second < partySize; second++) {
                                        if (party[first].attrs[1] > party[second].attrs[1]) {
                                                swapPets(party[first], party[second]);
                                        }
                                }
                        }
                }
        }

        private void startExperienceGain(boolean fullReward) {
                actionState = -5;
                turnCounter = 0;
                mode2 = 0;
                // The lead's index becomes its starting slot, matching the order sortParty
                // restores.
                unitSlots[1][0] = party[unitSlots[1][0]].attrs[1];
                statGains[unitSlots[1][0]][2] = -2;
                sortParty();
                // experience reward from the enemies' levels, shared among the participants
                byte index = 0;
                rewardExp = 0;
                maxEnemyLevel = enemyUnits[0].attrs[2];
                for (; index < enemyCount; index++) {
                        rewardExp += 3 * enemyUnits[index].attrs[2] + 80;
                        if (enemyUnits[index].attrs[2] > maxEnemyLevel) {
                                maxEnemyLevel = enemyUnits[index].attrs[2];
                        }
                }
                // Scale factor in percent for d = participants[0]: 56 / d - 2 * (d - 1) + 44, with
                // integer division, so 1 participant gives 100, 2 give 70 and 3 give 58. Two
                // level-10 enemies give (30 + 80) * 2 = 220, which becomes 154 with 2 participants
                // and 77 without the full reward. participants[0] must not be zero.
                rewardExp = (short) (rewardExp * (56 / participants[0] - 2 * (participants[0] - 1) + 44) / 100);
                if (!fullReward) {
                        rewardExp /= 2;
                }
        }

        // Leaves the battle: the battle phase starts over and the enemies are dropped.
        private void resetBattleState() {
                actionState = 0;
                enemyUnits = null;
        }

        /**
         * Drops the per-battle tables; resetBattle or stepLevelPages reload the icons.
         */
        private void releaseBattleData() {
                statGains = null;
                icons = null;
                levelUpPages = null;
                shakeState = null;
                unitSlots = null;
        }

        /**
         * Pixel anchor of a side: enemy 190, 90 and player 56, 205. Skills 26 to 28 swap them, so
         * the effect lands on the user.
         */
        private int getSidePosition(int side, boolean horizontal) {
                int swapped = unitSlots[side][2] != 26 && unitSlots[side][2] != 28 && unitSlots[side][2] != 27 ? 0 : 1;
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
                        // Each band is one pixel thinner than the last. At 0 it restarts at 1 and
                        // the gap may widen, while gapLimit drops each time.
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

        /**
         * Clears the screen, draws the divider band, the enemy backdrop on top and the player
         * backdrop below it.
         */
        private void drawBackground() {
                clearScreen();
                drawBox(-1, 108, 244, 15, 1);
                drawImage(images[0], 0, 0, 0);
                drawImage(images[1], 0, 122, 0, 8192);
        }

        /**
         * True when any party member other than index has hp above 0.
         */
        private boolean hasOtherLivingMember(int index) {
                for (byte member = 0; member < partySize; member++) {
                        if (member != index && party[member].points[0] > 0) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Steps through the units after the current one, wrapping, for one with hp. After count
         * tries the index goes back to start and false is returned.
         */
        private boolean selectNextUnit(BattleUnit[] units, int side, int count) {
                byte tries = 0;
                byte start = unitSlots[side][0];
                do {
                        if (++unitSlots[side][0] >= count) {
                                unitSlots[side][0] = 0;
                        }
                } while (++tries <= count && (start == unitSlots[side][0] || units[unitSlots[side][0]].points[0] < 1));
                if (tries > count) {
                        unitSlots[side][0] = start;
                }
                if (tries <= count) {
                        return true;
                }
                return false;
        }

        private void startSpecialAttack(BattleUnit[] units, int side) {
                // Per-side flag at skillTable[34][3] (enemy) and [34][4] (party); the entry
                // routines reset it to 0.
                skillTable[34][side + 3] = 1;
                attackPhase = -2;
                // Stored negative because applyDamage subtracts it: the target gains HP and the
                // popup shows "+". Level 20 with skillTable[34][0] = 50 gives -10.
                damage[side ^ 1] = (short) (-units[unitSlots[side ^ 1][0]].attrs[2] * skillTable[34][0] / 100);
                actionState = -1;
                // It plays as skill 28, so the positions swap as for a heal.
                unitSlots[side][2] = 28;
                loadSkillEffect(unitSlots[side][2] / 5);
                unitSlots[side ^ 1][3] = 0;
                unitSlots[side ^ 1][1] = 0;
        }

        /**
         * Starts the attacker's sprite animation; paint plays the effect when it ends.
         */
        private void startAttack(int side) {
                unitSlots[side][1] = 1;
                actionState = -1;
                loadSkillEffect(unitSlots[side][2] / 5);
        }

        /**
         * Groups above 5 use sheet 5. The sheet and tables load once, and the counters restart on
         * every call.
         */
        public final void loadSkillEffect(int effect) {
                if (effect > 5) {
                        effect = 5;
                }
                if (null == battleSprites[effect]) {
                        String name = new StringBuffer().append("s").append(effect).toString();
                        battleSprites[effect] = loadImage(new StringBuffer().append("data/battle/").append(name).toString());
                        byte[] data = loadResource(new StringBuffer().append("data/battle/").append(name).append(".data").toString(), -1);
                        readPos = 0;
                        animFrames[effect] = readShortTable(data, 2);
                        animTimings[effect] = readShortTables(data, 2);
                        animSequences[effect] = readShortTables(data, 2);
                }
                frameCounter[effect] = 0;
                frameTick[effect] = 0;
        }

        /**
         * Bottom panel with the experience bar and level, plus the five command boxes unless
         * statusOnly.
         */
        private void drawCommandPanel(boolean statusOnly) {
                fillBox(11641749, 0, 230, 240, 60);
                drawBox(2, 247, 236, 65, 1);
                fillBox(15129744, 0, 224, 240, 12);
                graphics.setColor(16446403);
                graphics.drawLine(1, 224, 240, 224);
                graphics.drawLine(0, 225, 0, 235);
                drawColorLine(13281366, 0, 236, 240, 236);
                drawColorLine(1842484, 0, 237, 240, 237);
                // While experience is handed out (actionState -5) the gauge shows battleStats[2]
                // instead of points[4].
                drawPetStats(party[unitSlots[1][0]], 37, 227, 195, 2, 2, actionState != -5 ? party[unitSlots[1][0]].points[4] : battleStats[2]);
                drawNumber(new StringBuffer().append(party[unitSlots[1][0]].attrs[2]).append("lớp").toString(), 6, 235, 0, 0);
                if (statusOnly) {
                        return;
                }
                drawText("Để làm gì?", 6, 250, 0, 0, 0);
                for (byte command = 0; command < optionLabels.length; command++) {
                        drawBox(5 + command * 47, 275 + (category == command ? -2 : 0), 45, 26, 0);
                        drawText(optionLabels[command], 8 + command * 47, 277 + (category == command ? -2 : 0), 0, category == command ? 7 : 0, 0);
                }
        }

        private void drawEnemySide() {
                drawUnitStatus(enemyUnits[unitSlots[0][0]], 235, 21);
                // A fainted enemy whose faint animation has ended is no longer drawn.
                if (enemyUnits[unitSlots[0][0]].points[0] < 1 && unitSlots[0][3] == 1) {
                        return;
                }
                if (stepNpcAnimation(0, 0, animalLookup[enemyUnits[unitSlots[0][0]].attrs[0]][1] * 3 + unitSlots[0][1], 190 + (shakeState[0][0] != 0 ? 3 : 0),
                                90 + (shakeState[0][0] != 0 ? -3 : 0), unitSlots[0][1] == 0, 0)) {
                        // When stepNpcAnimation returns true, a fainted unit switches to animation 2
                        // and is marked fainted. Otherwise it returns to animation 0.
                        if (enemyUnits[unitSlots[0][0]].points[0] < 1) {
                                unitSlots[0][1] = 2;
                                unitSlots[0][3] = 1;
                        } else if (unitSlots[0][3] != 1) {
                                unitSlots[0][1] = 0;
                        }
                }
                shakeState[0][0] = (byte) moveToward(shakeState[0][0], 0, 1, true);
                drawPetStats(enemyUnits[unitSlots[0][0]], 165, 90, 50, 0, 2, battleStats[0]);
                // Shown hp moves toward the real hp by 20 when rising and by 6 when falling.
                battleStats[0] = moveToward(battleStats[0], enemyUnits[unitSlots[0][0]].points[0], battleStats[0] < enemyUnits[unitSlots[0][0]].points[0] ? 20 : 6, true);
        }

        /**
         * Draws the lead with status, sprite and shake, then its hp and energy bars.
         */
        private void drawPartySide() {
                drawUnitStatus(party[unitSlots[1][0]], 21, 143);
                if (stepNpcAnimation(1, 1, animalLookup[party[unitSlots[1][0]].attrs[0]][1] * 3 + unitSlots[1][1], 56 + (shakeState[1][0] != 0 ? -3 : 0),
                                205 + (shakeState[1][0] != 0 ? 3 : 0), unitSlots[1][1] == 0, 1)) {
                        if (party[unitSlots[1][0]].points[0] < 1) {
                                unitSlots[1][1] = 2;
                                unitSlots[1][3] = 1;
                        } else {
                                unitSlots[1][1] = 0;
                        }
                }
                shakeState[1][0] = (byte) moveToward(shakeState[1][0], 0, 1, true);
                drawPetStats(party[unitSlots[1][0]], 31, 206, 50, 0, 2, battleStats[1]);
                drawPetStats(party[unitSlots[1][0]], 31, 213, 50, 1, 2, party[unitSlots[1][0]].points[1]);
                battleStats[1] = moveToward(battleStats[1], party[unitSlots[1][0]].points[0], battleStats[1] < party[unitSlots[1][0]].points[0] ? 20 : 6, true);
        }

	/**
	 * Advances the effect by one frame. Each entry is {frame, duration}; returns true when the
	 * sequence has ended, with the counter reset for the next use.
	 */
	public final boolean stepAnimation(int unit, int side, int seq, int x, int y, int flip) {
	    if (this.frameCounter[unit] >= this.animSequences[side][seq].length) {
	        this.frameCounter[unit] = 0;
	        return true;
	    }
	    short frame;
	    // Special frames (below 2): skip drawing and auto-advance
	    for (frame = this.animSequences[side][seq][this.frameCounter[unit]][0]; frame < 2; frame = this.animSequences[side][seq][this.frameCounter[unit]][0]) {
	        if (null != this.shakeState && frame == 0) {
	            this.shakeState[activeSide ^ 1][0] = 2;
	        }
	        this.frameTick[unit] = 0;
	        if (++this.frameCounter[unit] >= this.animSequences[side][seq].length) {
	            this.frameCounter[unit] = 0;
	            return true;
	        }
	    }
	    // Normal frame: draw animation and advance
	    drawFrame(this.graphics, this.battleSprites[side], this.animFrames[side], this.animTimings[side], frame, x, y, flip);
	    if (++this.frameTick[unit] >= this.animSequences[side][seq][this.frameCounter[unit]][1]) {
	        this.frameCounter[unit]++;
	        this.frameTick[unit] = 0;
	    }
	    return false;
	}
	
	/**
	 * Draws the current pet frame and advances it. Looping sequences wrap; others stop on their
	 * last frame and return true at the end.
	 */
	public final boolean stepNpcAnimation(int unit, int side, int seq, int x, int y, boolean loop, int flip) {
	    if (this.animIndex[unit] >= this.moveTables[side][seq].length) {
	        this.animIndex[unit] = 0;
	    }
	    drawNpcFrame(this.graphics, this.npcImages[side], this.npcFrames[side], this.npcTimings[side], this.moveTables[side][seq][this.animIndex[unit]][0], x, y, flip);
	    if (++this.animTick[unit] >= this.moveTables[side][seq][this.animIndex[unit]][1]) {
	        this.animIndex[unit]++;
	        this.animTick[unit] = 0;
	        if (!loop && this.animIndex[unit] >= this.moveTables[side][seq].length) {
	            this.animIndex[unit]--;
	            return true;
	        }
	    }
	    return false;
	}
	
	// Sort unit stats descending (insertion sort)
	private void sortSkills(BattleUnit unit) {
        // Slot 8 counts the entries that are not -1. Slots 0-7 mirror attrs 10-17.
        sortedSkills[8] = 0; // number of valid skills
        // Copy skills to the buffer, counting the non-empty ones
        for (byte i = 7; i > -1; i--) {
            sortedSkills[i] = unit.attrs[i + 10];
            if (sortedSkills[i] != -1) sortedSkills[8]++;
        }
        // Insertion sort descending
        for (byte i = 1; i < 8; i++) {
            for (byte j = i; j > 0 && sortedSkills[j] > sortedSkills[j - 1]; j--) {
                byte tmp = sortedSkills[j];
                sortedSkills[j] = sortedSkills[j - 1];
                sortedSkills[j - 1] = tmp;
            }
        }
	}
	
	/**
	 * Loads the sheet and its three tables for side; the read order is fixed by the .data file.
	 */
	public final void loadNpcImages(String name, int side) {
		this.npcImages[side] = null;
		this.npcImages[side] = loadImage(new StringBuffer().append("data/npc2/").append(name).toString());
		byte[] data = loadResource(new StringBuffer().append("data/npc2/").append(name).append(".data").toString(), -1);
		readPos = 0;
		this.npcFrames[side] = readByteTable(data);
		this.npcTimings[side] = readByteCube(data);
		this.moveTables[side] = readByteCube(data);
	}
	
	// Spawn enemies based on map
	public final void loadSpawnData() {
		enemyTable = null;
		enemyTable = new byte[1][2];
		byte[] spawn = enemyTable[0];
		byte species;
		// The entry at index 6 is taken only when the map has more than 6 entries; otherwise
		// candidates start at index 3.
		if (random(100) < 10 && this.mapData.length > 6) {
			species = this.mapData[6];
		} else {
			// 3 plus a random offset: with more than 6 entries only indices 3 to 5, otherwise any
			// entry from 3 on. The 10% roll takes index 6 when present.
			species = this.mapData[random(this.mapData.length > 6 ? 3 : this.mapData.length - 3) + 3];
		}
		int levelSpread = this.mapData[2];
		// Level is mapData[1] plus 0 to mapData[2]: 5 and 3 give 5 to 8.
		spawn[1] = (byte)(random(levelSpread + 1) + this.mapData[1]);
		spawn[0] = species;
		Fonts.playSound(1, true);
		resetBattle();
	}
	
	/**
	 * Five battle commands; the player gets the command row (state 2) and the enemy state 1.
	 */
	private void initCommands() {
		setMenu(new String[]{"Cố lên", "đạo cụ", "vật cưng", "cửa tiệm", "chạy trốn"});
		screenId = -31;
		actionState = activeSide == 1 ? (byte)2 : (byte)1;
	}
	
	public final void setBattleType(int type) {
		battleType = (byte)type;
	}
	
	// Load map data based on ID
	public final void loadMap(int mapId, boolean loadData) {
		readPos = 0;
		this.mapData = readByteArray(loadResource(new StringBuffer().append("data/map/").append("m").append(mapId).append(".d").toString(), -1));
	}

	// Reset all battle states
	public final void resetBattle() {
		cooldown = 0;
		lastAction = 0;
		mode2 = 0;
		attackPhase = 0;
		enemySlideX = 0;
		participants = null;
		// Slot 0 holds the count; entries start at slot 1, hence partyCapacity + 1.
		participants = new byte[partyCapacity + 1];
		levelUpPages = new byte[partyCapacity][2];
		statGains = null;
		statGains = new short[party.length][7];
		battleStats = null;
		battleStats = new short[3];
		enemyCount = (byte)enemyTable.length;
		// Init enemies from enemyTable
		this.enemyUnits = null;
		this.enemyUnits = new BattleUnit[enemyTable.length];
		for (int i = 0; i < enemyTable.length; i++) {
			this.enemyUnits[i] = new BattleUnit(this, enemyTable[i][0], enemyTable[i][1], i);
			// Other battle types roll stats. Types 0 and 3 get fixed talents and take skills and
			// loyalty from enemyTable columns 2 to 4.
			if (this.battleType != 3 && this.battleType != 0) {
				this.enemyUnits[i].initStats(this, -1);
			} else {
				BattleUnit enemy = this.enemyUnits[i];
				// For example, attrs[6] of 3 gives 10.
				enemy.attrs[18] = (byte)((enemy.attrs[6] << 1) + 4);
				enemy.attrs[19] = 2;
				enemy.attrs[16] = enemyTable[i][2];
				enemy.attrs[17] = enemyTable[i][3];
				enemy.attrs[9] = enemyTable[i][4];
				this.enemyUnits[i].applyStats(this);
			}
		}
		// The table is consumed here, so every resetBattle call needs a fresh enemyTable.
		enemyTable = null;
		unitSlots = null;
		unitSlots = new byte[2][7];
		shakeState = null;
		shakeState = new byte[2][6];
		unitSlots[1][4] = 1;
		unitSlots[0][4] = 1;
		for (byte i = 0; i < partySize; i++) {
			party[i].status = 7;
			party[i].statusTurns = 0;
			// The slot index is recorded before any swap, so participants keeps each member's
			// starting slot.
			party[i].attrs[1] = i;
			statGains[i][6] = party[i].attrs[2];
		}
		// Put the first living party member in front
		byte idx = 0;
		// If no member has hp above 0, participants stays empty and nobody is swapped.
		while (idx < partySize) {
			if (party[idx].points[0] <= 0) {
				idx++;
				continue;
			}
			participants[++participants[0]] = party[idx].attrs[1];
			if (idx != 0) {
				swapPets(party[idx], party[0]);
			}
			break;
		}
		if (null == icons) {
			icons = loadImages(6, "data/brow/e");
		}
		battleInfo.waitTicks = 15;
		screenId = -30;
		mode = -1; 
		// GameInitTask mode 1 prepares the battle, and the wipe waits for offsetX -1.
		new GameInitTask(this, 1);
	}
	
	/**
	 * Fresh popup, offset and entry buffers, both backdrops, and both entries queued with the
	 * player first.
	 */
	public final void initBattleBuffers() {
		animOffsets = null;
		aiScores = null; 
		animStates = null;
		System.gc();
		animOffsets = new byte[2][4];
		aiScores = new byte[2][10];
		animStates = new byte[]{-1, -1};
		this.effectState[3] = 0;
		this.effectState[2] = 0;
		this.effectState[1] = 0;
		this.effectState[0] = 0;
		loadUnitImage(this.enemyUnits[0], 0);
		loadUnitImage(this.party[unitSlots[1][0]], 1);
		startPartyEntry();
		startEnemyEntry();
	}
	
	private void loadUnitImage(BattleUnit unit, int side) {
		byte previous = sideElement[side];
		if (this.mapData.length != 0) {
			sideElement[side] = this.mapData[0];
		}
		// The map's image (mapData[0]) is replaced by the unit's own when attrs 16 or 17 equals
		// attrs[6] + 42.
		if (hasLearnedSkill(unit, unit.attrs[6] + 42)) {
			sideElement[side] = unit.attrs[6];
		}
		// Reloads only when the image is missing or the element changed.
		if (null == images[side] || previous != sideElement[side]) {
			images[side] = loadImage(new StringBuffer().append("data/battle/").append(sideElement[side]).toString());
		}
	}
	
	private static boolean isLowHp(BattleUnit unit, int percent) {
		// Integer division: attrs[2] of 70 at 50 percent gives a limit of 35.
		if (unit.points[0] < unit.attrs[2] * percent / 100) {
			return true;
		}
		return false;
	}
	
	/**
	 * Fills empty skill slots up to the reached threshold; selectedSkill ends as the last skill
	 * given, or -1.
	 */
	public final void assignSkill(BattleUnit unit) {
		byte[] skillLevels = {0, 7, 14, 21, 28, 35}; // every 7 levels
		selectedSkill = -1;
		for (byte i = 0; i < skillLevels.length; i++) {
			// Only empty slots at or below the reached threshold are filled, e.g. attrs[2] of 15
			// fills slots 0 to 2 when empty.
			if (unit.attrs[i + 10] == -1 && unit.attrs[2] >= skillLevels[i]) {
				byte element = unit.attrs[6];
				selectedSkill = i == 0 ? 25 : this.skillsByElement[i - 1][element];
				unit.attrs[i + 10] = selectedSkill;
			}
		}
	}
	
	/**
	 * Loading bar: value counts 8-pixel steps out of 22 (176 pixels), and the marker follows its
	 * end.
	 */
	public final void drawGauge(boolean showIcon, int value, int iconFrame) {
		if (showIcon) {
			fillBox(11105297, 0, 0, 240, 320);
		}
		graphics.setColor(5643776);
		graphics.fillRect(30, 280, 180, 8);
		graphics.setColor(9064449);
		graphics.fillRect(32, 282, 176, 4);
		graphics.setColor(14329100);
		graphics.fillRect(32, 282, value << 3, 4);
		if (showIcon) {
			drawImage(this.markerImages[0], 32 + (value << 3), 277, 0, markerFrames[iconFrame % 4]);
		}
	}
	
	/**
	 * Raises every party member below level 70 by one level and queues one page each for screen
	 * -21. When battleInfo.battleState is -1, missing tables and the backdrop are created first.
	 */
	public final void levelUpParty() {
		screenId = -21;
		targetIndex = 0;
		mode2 = 0;
		if (this.battleInfo.battleState == -1) {
			if (null == levelUpPages) {
				levelUpPages = new byte[partyCapacity][2];
			}
			if (null == statGains) {
				statGains = new short[party.length][7];
			}
			if (null == images[1]) {
				images[1] = loadImage(new StringBuffer().append("data/battle/").append(party[0].attrs[6]).toString());
			}
		}
		for (byte i = 0; i < partySize; i++) {
			// Members at 70 or above are restored instead; their levelUpPages entry is left as is.
			if (party[i].attrs[2] >= 70) {
				restorePet(party[i]);
			} else {
				statGains[i][6] = party[i].attrs[2];
				updatePetStats(i, false);
				levelUpPages[i][0] = 1;
				assignSkill(party[i]);
				levelUpPages[i][1] = selectedSkill;
			}
		}
	}
	
	/**
	 * True when any party member is below level 70.
	 */
	public final boolean canLevelUpParty () {
		for (byte i = (byte) (partySize - 1); i > -1; i--) {
			// Uses the same 70 cutoff as levelUpParty.
			if (party[i].attrs[2] < 70) return true;
		}
		return false;
	}

	// Screen -21 shows one level-up page for each member levelUpParty raised; the key clears mode2,
	// then the next page comes, and after the last one the way leads back to the map.
	private void stepLevelPages() {
		if (mode2 == 1) return;
		while (targetIndex < partySize && levelUpPages[targetIndex][0] != 1) targetIndex++;
		if (targetIndex == partySize) {
			releaseBattleData();
			releaseMemory();
			return;
		}
		levelUpPages[targetIndex][0] = 0;
		if (null == icons) {
			icons = loadImages(6, "data/brow/e");
		}
		loadNpcImages(new StringBuffer().append(animalLookup[party[targetIndex].attrs[0]][0]).toString(), 1);
		listGains(targetIndex);
		mode2 = 1;
	}
}
