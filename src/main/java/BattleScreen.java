import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen
{
    PointsExchangeScreen host;
    String message = "";
    int maxHeight = 0;
    public byte hintIndex = 0;
    public Hero battleInfo;
    public KeyHandler hudPanel;
    public BattleUnit[] party;
    private BattleUnit[] boxTeam;
    private BattleUnit[] enemyUnits;
    public int gold = 1000;
    public int badges = 10;
    public byte lives = 3;
    public byte boxCapacity = 10;
    public byte[] captureState;
    public byte mode = 1;
    public byte checkpoint;
    public byte count2 = 0;
    public byte partySize;
    private byte kennelSize;
    public byte areaIndex;
    public byte areaType;
    public byte gameState;
    public byte selectedUnit = -1;
    public byte lastKey;
    static int screenId = 1;
    private byte frameIndex = 0;
    private byte endAnimation;
    private byte elapsedTime;
    private byte currentTip = 0;
    // per row: item entries of {id, quantity}
    private byte[][][] itemIds;
    // number of used entries in each row of itemIds
    private byte[] itemCounts;
    StringBuffer[] menuTexts;
    private StringBuffer[] categoryNames;
    private StringBuffer[] descriptions;
    StringBuffer[] menuItems;
    private Image[] iconImages;
    private byte[][] iconFrames;
    private short[][] iconPositions;
    public byte cursor;
    public byte pageIndex = 0;
    private byte pageSize = 8;
    private byte scrollOffset = 0;
    private byte[][] unitSlots;
    int animationCounter = 0;
    private byte currentIndex2;
    private byte blinkState = 0;
    private byte[][] actionFlags;
    private int actionTimer;
    private byte[] barLimits = {100, 120};
    public byte totalCount;
    private byte stepCount;
    private short counter2 = 0;
    private short target;
    public byte bombs;
    private short time;
    private short round;
    private short timer;
    private byte[][] reference;
    private byte[][] trialReference;
    private byte[] capturePhase;
    private byte multi = 1;
    private byte steps;
    private short[] damage = new short[2];
    private byte[][] neighborPairs = {{2, 3}, {3, 4}, {4, 0}, {0, 1}, {1, 2}};
    private int tick = 0;
    private short hintTimer;
    private Image[] images = new Image[2];
    public byte nextState = -2;
    public int anchorX = 0;
    public int anchorY = 0;
    private Image[] buttonImages = new Image[2];
    private Image[] battleSprites = new Image[6];
    private short[] frameCounter = new short[6];
    private short[] frameTick = new short[6];
    private short[][][] animFrames = new short[6][][];
    private short[][][][] animSequences = new short[6][][][];
    private short[][][][] animTimings = new short[6][][][];
    public byte[][] bonusTable;
    private boolean[] slotEnabled = {true, true, true, true, true};
    private byte[][] bonusParts;
    private byte[][] bonusOffsets;
    private byte[] battleImageIds = new byte[2];
    private byte[] iconKnobs = new byte[2];
    private byte[][][] overlayFrames = new byte[2][][];
    private byte[][][][] overlaySequences = new byte[2][][][];
    private byte[][][][] overlayTimings = new byte[2][][][];
    String[] battleMessages = {"K\u1ebb th\u00f9 \u0111\u00e3 xu\u1ea5t hi\u1ec7n, h\u00e3y chi\u1ebfn \u0111\u1ea5u!",
            "Th\u1eddi gian cho b\u00e0i ki\u1ec3m tra, hu\u1ea5n luy\u1ec7n vi\u00ean!",
            "B\u1eaft th\u00fa c\u01b0ng \u0111\u1ebfn n\u1ed9i dung tr\u00e1i tim c\u1ee7a b\u1ea1n!"};
    public byte resultState = 0;
    public byte[] mapData;
    private byte action = 0;
    private byte action2 = 0;
    private byte actionIndex;
    private byte[][] comboTable;
    private byte[] comboBuffer;
    private short[][] unitOffsets;
    private short[] unitPositions;
    private byte[] selection = new byte[2];
    private byte battleType;
    public byte[] unlockedFlags;
    public byte[][] petRecords;
    private byte[] recordSizes;
    public byte[] areaFlags;
    public byte[][] baseStats;
    private StringBuffer[] areaNames;
    private StringBuffer[] classNames;
    private StringBuffer[] buttonLabels;
    private StringBuffer[] itemLabels;
    private StringBuffer[] skillNames;
    private StringBuffer[] statusNames;
    private StringBuffer[] stageNames;
    private StringBuffer[] cancelLabels;
    private StringBuffer[] effectNames;
    private StringBuffer[] rankNames;
    private byte[] rewardCounts = new byte[9];
    private byte[][] bonusTable2;
    private byte[][] sceneMaps;
    private byte[][] trialMaps;
    private byte[][] eventMaps;
    private byte flowState;

    public final void loadStrings(String text, int width, int type)
    {
        // A type outside 0 to 3 wraps nothing and leaves every array unchanged.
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

    public BattleScreen(Fonts font, Graphics g, DirectGraphics dg)
    {
        fonts = font;
        graphics = g;
        directGraphics = dg;

        battleInfo = null;
        battleInfo = new Hero(this);

        hudPanel = null;
        hudPanel = new KeyHandler(this);
        // ballImages is loaded only while it is null. initBallImages runs after all three images
        // are set, so later screens reuse them without reloading.
        if(ballImages == null)
        {
            ballImages = new Image[3];

            ballImages[0] = loadImage("data/ball");
            ballImages[1] = loadImage("data/ll");
            ballImages[2] = loadImage("data/ff");

            initBallImages();
        }

        initScreen();
    }

    public final void showMenu()
    {
        fonts.nextScreen = null;
        // The screen data, the party and the box team are released before System.gc so that memory
        // can be reclaimed before menu images are loaded.
        releaseResources(true);

        party = null;
        boxTeam = null;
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
        // This must run before firstItem is computed, because firstItem reads fonts.saveHeader.
        loadProgress();

        // without saved progress the first menu entry is skipped
        firstItem = (byte)((fonts.saveHeader[0] == -1) ? 1 : 0);
    }

    public final void setDelay(int displayObj)
    {
        // A nonzero value is kept as lastKey and truncated to a byte. Zero sets the shared
        // screenId to -10 instead. Either way the display is refreshed.
        if(displayObj != 0)
        {
            lastKey = (byte)displayObj;
        } else
        {
            screenId = -10;
        }
        fonts.refresh();
    }

    public final void releaseResources(boolean flag)
    {
        if(battleInfo != null)battleInfo.releaseImages();

        buttonImages[0] = null;
        buttonImages[1] = null;

        // When flag is false only the button images and battleInfo's images are released. The
        // tables and labels are kept.
        if(flag) {
            sceneMaps = null;
            baseStats = null;
            bonusTable2 = null;
            areaNames = null;
            cancelLabels = null;
            effectNames = null;
            itemLabels = null;
            classNames = null;
            buttonLabels = null;
        }
    }

    public final void startGame()
    {
        // The battle is set up before battleInfo is reset and activated.
        startBattle(-1, true);

        battleInfo.reset();

        gameState = 2;
        battleInfo.setActive(true);
        bombs = 25;
    }

    public final void prepareLevel()
    {
        if (captureState == null) {
            loadCollection();
        }

        // captureState must be filled before this point because index 85 is read here and the
        // whole array is saved as record 6. Integer division truncates, so a value of 42 gives 42
        // * 100 / 84 = 50, which doubles to 100.
        int highestLevel = captureState[85] * 100 / 84;

        highestLevel <<= 1;
        // maxHeight only ever grows, so a smaller result never lowers a value reached earlier.
        if (highestLevel > maxHeight) {
            maxHeight = highestLevel;
        }

        battleInfo.prepareSave();
        savePets(0);
        savePets(1);

        int count = 0;
        // size is the total number of used entries over the three rows. With counts 2, 1 and 0 the
        // buffer is 3 + 2 * 3 = 9 bytes. The header length comes from itemIds.length, while
        // exactly three counts are written and entries start at offset 3. This layout therefore
        // relies on itemIds having three rows.
        int size = itemCounts[0] + itemCounts[1] + itemCounts[2];

        // three row counts followed by {id, quantity} pairs
        recordBuffer = new byte[itemIds.length + (size << 1)];

        recordBuffer[0] = itemCounts[0];
        recordBuffer[1] = itemCounts[1];
        recordBuffer[2] = itemCounts[2];

        // count is not reset between rows, so the entries of all rows are packed back to back.
        // Entry k goes to bytes 3 + 2k and 4 + 2k. Only the first itemCounts[i1] entries of each
        // row are stored.
        for (int i1 = 0; i1 < itemIds.length; i1++) {
            for (int j1 = 0; j1 < itemCounts[i1]; j1++) {
                recordBuffer[0x3 + (count << 1)] = itemIds[i1][j1][0];
                recordBuffer[0x3 + (count << 1) + 0x1] = itemIds[i1][j1][0x1];

                ++count;
            }
        }

        saveRecord(4, recordBuffer, 2);
        // The buffer is only needed for the record 4 write, so it is dropped right after.
        recordBuffer = null;
        saveRecord(6, captureState, 2);
        // The progress marker goes into saveHeader before record 10 is written, so the saved
        // header carries the current progress.
        fonts.saveHeader[0] = battleInfo.progressMarker;
        saveRecord(10, fonts.saveHeader, 2);

        fonts.commitRecords();
        saveRecord(0, null, 4);
    }
}
