import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {

	// Player data
	public Hero battleInfo;
	public BattleUnit[] party;
	private BattleUnit[] enemyUnits; // Enemy units
	public byte lives = 3;
	
	public byte mode = 1;
	public byte partySize;		
	public byte lastKey;
	public byte cursor = -1;
	public byte mode2;          // Gameplay mode
	static int screenId = 1;
	private byte actionState = 0;
	private byte battleType;
	
	private byte activeSide = 0;
	private Image[] icons;
	public byte buying = 0;
	public byte count2;
	public byte bombs;
	private byte[][] aiScores;
	private byte[][] animOffsets;
	private byte[] animStates;
	private byte attackPhase = 1;
	private Image[] images = new Image[2];
	private Image[] buttonImages = new Image[2];
	private Image[] battleSprites = new Image[6];
	private short[] frameCounter = new short[6];
	private short[] frameTick = new short[6];
	private short[][][] animFrames = new short[6][][];
	private short[][][][] animSequences = new short[6][][][];
	private short[][][][] animTimings = new short[6][][][];
	
	public byte[][] bonusTable;
	private byte[][] unitSlots;
	private byte[][] actionFlags;
	private byte[] animIndex = new byte[2];
	private byte[] animTick = new byte[2];
	private byte[][][] npcFrames = new byte[2][][];
	private byte[][][][] moveTables = new byte[2][][][];
	private byte[][][][] npcTimings = new byte[2][][][];
	public byte[] mapData;
	private byte cooldown = 0;
	private byte lastAction = 0;
	private byte[][] bossFrames;
	private byte[] actionOrder;
	private short[][] bossPositions;
	private short[] battleStats;
	private byte[] battleImageIds = new byte[2];
	private byte selectedSkill;
	private byte[] comboBuffer = new byte[9];
	private byte[][] sceneMaps;
	private byte targetIndex;
	
	public final boolean stepAnimation(int unit, int side, int seq, int x, int y, int flip) {
	    // Each sequence entry is {frame id, ticks to hold}; returns true once the sequence has run
	    // past its end, with the counter already back at 0.
	    if (this.frameCounter[unit] >= this.animSequences[side][seq].length) {
	        this.frameCounter[unit] = 0;
	        return true;
	    }
	    short frame;
	    // Special frames (below 2): skip drawing and auto-advance
	    for (frame = this.animSequences[side][seq][this.frameCounter[unit]][0]; frame < 2; frame = this.animSequences[side][seq][this.frameCounter[unit]][0]) {
	        if (null != this.actionFlags && frame == 0) {
	            this.actionFlags[activeSide ^ 1][0] = 2;
	        }
	        this.frameTick[unit] = 0;
	        if (++this.frameCounter[unit] >= this.animSequences[side][seq].length) {
	            this.frameCounter[unit] = 0;
	            return true;
	        }
	    }
	    // Normal frame: draw animation and advance
	    drawFrame(this.graphics, this.battleSprites[side], this.animFrames[side], this.animTimings[side], frame, x, y, flip);
	    // The tick count is compared only after the frame is drawn, so a hold of 3 shows the frame
	    // on 3 calls.
	    if (++this.frameTick[unit] >= this.animSequences[side][seq][this.frameCounter[unit]][1]) {
	        this.frameCounter[unit]++;
	        this.frameTick[unit] = 0;
	    }
	    return false;
	}
	
	public final boolean stepNpcAnimation(int unit, int side, int seq, int x, int y, boolean loop, int flip) {
	    if (this.animIndex[unit] >= this.moveTables[side][seq].length) {
	        this.animIndex[unit] = 0;
	    }
	    drawNpcFrame(this.graphics, this.buttonImages[side], this.npcFrames[side], this.npcTimings[side], this.moveTables[side][seq][this.animIndex[unit]][0], x, y, flip);
	    if (++this.animTick[unit] >= this.moveTables[side][seq][this.animIndex[unit]][1]) {
	        this.animIndex[unit]++;
	        this.animTick[unit] = 0;
	        // A non-looping sequence stays on its last entry and reports true; a looping one runs
	        // past the end and is wrapped to 0 on the next call.
	        if (!loop && this.animIndex[unit] >= this.moveTables[side][seq].length) {
	            this.animIndex[unit]--;
	            return true;
	        }
	    }
	    return false;
	}
	
	// Sort unit stats descending (insertion sort)
	private void sortStats(BattleUnit unit) {
        // Slot 8 counts the entries that are not -1. Slots 0-7 mirror stats 10-17.
        comboBuffer[8] = 0; // number of valid stats
        // Copy stats to buffer, counting the non-empty ones
        for (byte i = 7; i > -1; i--) {
            comboBuffer[i] = unit.stats[i + 10];
            if (comboBuffer[i] != -1) comboBuffer[8]++;
        }
        // Insertion sort descending
        for (byte i = 1; i < 8; i++) {
            // Sorting descending moves -1 entries below any larger value, e.g. {5,-1,9} becomes
            // {9,5,-1}.
            for (byte j = i; j > 0 && comboBuffer[j] > comboBuffer[j - 1]; j--) {
                byte tmp = comboBuffer[j];
                comboBuffer[j] = comboBuffer[j - 1];
                comboBuffer[j - 1] = tmp;
            }
        }
	}
	
	public final void loadNpcImages(String name, int side) {
		this.buttonImages[side] = null;
		this.buttonImages[side] = loadImage(new StringBuffer().append("data/npc2/").append(name).toString());
		byte[] data = loadBytes(new StringBuffer().append("data/npc2/").append(name).append(".data").toString(), -1);
		// All three parses read the same buffer starting here, so they must keep this order.
		dataOffset = 0;
		this.npcFrames[side] = parseByteMatrix(data);
		this.npcTimings[side] = parseByteCube(data);
		this.moveTables[side] = parseByteCube(data);
	}
	
	// Spawn enemies based on map
	public final void loadSpawnData() {
		bonusTable = null;
		bonusTable = new byte[1][2];
		byte[] spawn = bonusTable[0];
		byte first;
		// Index 6 is taken only when the map has more than 6 entries; otherwise candidates start
		// at index 3.
		if (random(100) < 10 && this.mapData.length > 6) {
			first = 6;
		} else {
			first = this.mapData[random(this.mapData.length > 6 ? 3 : this.mapData.length - 3) + 3];
		}
		int maxLevel = this.mapData[2];
		// The level is mapData[1] plus random(mapData[2] + 1).
		spawn[1] = (byte)(random(maxLevel + 1) + this.mapData[1]);
		spawn[0] = (byte)first;
		GameData.playSound(1, true);
		resetBattle();
	}
	
	private void initCommands() {
		setMenuItems(new String[]{"Cố lên", "đạo cụ", "vật cưng", "cửa tiệm", "chạy trốn"});
		screenId = -31;
		actionState = activeSide == 1 ? (byte)2 : (byte)1;
	}
	
	public final void setBattleType(int type) {
		battleType = (byte)type;
	}
	
	// Load map data based on ID
	public final void loadMap(int mapId, boolean loadData) {
		dataOffset = 0;
		this.mapData = parseByteArray(loadBytes(new StringBuffer().append("data/map/").append("m").append(mapId).append(".d").toString(), -1));
	}

	// Reset all battle states
	public final void resetBattle() {
		cooldown = 0;
		lastAction = 0;
		mode2 = 0;
		attackPhase = 0;
		stateTimer = 0;
		actionOrder = null;
		// Slot 0 holds the count; entries start at slot 1, hence lives + 1.
		actionOrder = new byte[lives + 1];
		bossFrames = new byte[lives][2];
		bossPositions = null;
		bossPositions = new short[party.length][7];
		battleStats = null;
		battleStats = new short[3];
		lastKey = (byte)bonusTable.length;
		// Init enemies from bonusTable
		this.enemyUnits = null;
		this.enemyUnits = new BattleUnit[bonusTable.length];
		for (int i = 0; i < bonusTable.length; i++) {
			this.enemyUnits[i] = new BattleUnit(this, bonusTable[i][0], bonusTable[i][1], i);
			if (this.battleType != 3 && this.battleType != 0) {
				this.enemyUnits[i].initStats(this, -1);
			} else {
				BattleUnit enemy = this.enemyUnits[i];
				// For example, stats[6] of 3 gives 10.
				enemy.stats[18] = (byte)((enemy.stats[6] << 1) + 4);
				enemy.stats[19] = 2;
				enemy.stats[16] = bonusTable[i][2];
				enemy.stats[17] = bonusTable[i][3];
				enemy.stats[9] = bonusTable[i][4];
				this.enemyUnits[i].applyStats(this);
			}
		}
		// The table is consumed here, so every resetBattle call needs a fresh bonusTable.
		bonusTable = null;
		unitSlots = null;
		unitSlots = new byte[2][7];
		actionFlags = null;
		actionFlags = new byte[2][6];
		unitSlots[1][4] = 1;
		unitSlots[0][4] = 1;
		for (byte i = 0; i < partySize; i++) {
			party[i].state = 7;
			party[i].side = 0;
			// The slot index is recorded before any swap, so actionOrder keeps each member's
			// starting slot.
			party[i].stats[1] = i;
			bossPositions[i][6] = (short)party[i].stats[2];
		}
		// Put the first living party member in front
		byte idx = 0;
		// If no member has hp above 0, actionOrder stays empty and nobody is swapped.
		while (idx < partySize) {
			if (party[idx].hp[0] <= 0) {
				idx++;
				continue;
			}
			actionOrder[++actionOrder[0]] = party[idx].stats[1];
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
		new GameInitTask(this, 1);
	}
	
	public final void initBattleBuffers() {
		animOffsets = null;
		aiScores = null; 
		animStates = null;
		System.gc();
		animOffsets = new byte[2][4];
		aiScores = new byte[2][10];
		animStates = new byte[]{-1, -1};
		// All three names alias counters; counters 0-3 are cleared.
		byte[] first = this.counters;
		byte[] second = this.counters;
		byte[] third = this.counters;
		this.counters[3] = 0;
		third[2] = 0;
		second[1] = 0;
		first[0] = 0;
		loadUnitImage(this.enemyUnits[0], 0);
		loadUnitImage(this.party[unitSlots[1][0]], 1);
		resetPlayerState();
		resetEnemyState();
	}
	
	private void loadUnitImage(BattleUnit unit, int side) {
		byte previous = battleImageIds[side];
		if (this.mapData.length != 0) {
			battleImageIds[side] = this.mapData[0];
		}
		// The map's image (mapData[0]) is replaced by the unit's own when stats 16 or 17 equals
		// stats[6] + 42.
		if (isTargeted(unit, unit.stats[6] + 42)) {
			battleImageIds[side] = unit.stats[6];
		}
		if (null == images[side] || previous != battleImageIds[side]) {
			images[side] = loadImage(new StringBuffer().append("data/battle/").append(battleImageIds[side]).toString());
		}
	}
	
	private static boolean isTargeted(BattleUnit unit, int value) {
		if (unit.stats[16] == value || unit.stats[17] == value) {
			return true;
		}
		return false;
	}
	
	private static boolean isLowHp(BattleUnit unit, int percent) {
		// Integer division: stats[2] of 70 at 50 percent gives a limit of 35.
		if (unit.hp[0] < unit.stats[2] * percent / 100) {
			return true;
		}
		return false;
	}
	
	public final void assignSkill(BattleUnit unit) {
		byte[] skillLevels = {0, 7, 14, 21, 28, 35}; // every 7 levels
		selectedSkill = -1;
		for (byte i = 0; i < skillLevels.length; i++) {
			// Only empty slots at or below the reached threshold are filled, e.g. stats[2] of 15
			// fills slots 0 to 2 when empty.
			if (unit.stats[i + 10] == -1 && unit.stats[2] >= skillLevels[i]) {
				byte level = unit.stats[6];
				byte index = i;
				// Slot 0 always gets 25. selectedSkill ends as the last one assigned, or -1.
				selectedSkill = index == 0 ? (byte)25 : this.sceneMaps[index - 1][level];
				unit.stats[i + 10] = selectedSkill;
			}
		}
	}
	
	public final void drawGauge(boolean showIcon, int value, int iconFrame) {
		if (showIcon) {
			fillColorRect(11105297, 0, 0, 240, 320);
		}
		graphics.setColor(5643776);
		graphics.fillRect(30, 280, 180, 8);
		graphics.setColor(9064449);
		graphics.fillRect(32, 282, 176, 4);
		graphics.setColor(14329100);
		// 8 pixels per unit: value 10 gives 80 pixels, and the inner bar is full at 22.
		graphics.fillRect(32, 282, value << 3, 4);
		if (showIcon) {
			drawImage(this.markerImages[0], 32 + (value << 3), 277, 0, markerFrames[iconFrame % 4]);
		}
	}
	
	public final void prepareTurn() {
		screenId = -21;
		targetIndex = 0;
		mode2 = 0;
		// In this state the buffers resetBattle builds may be absent, so they are created here.
		if (this.battleInfo.battleState == -1) {
			if (null == bossFrames) {
				bossFrames = new byte[lives][2];
			}
			if (null == bossPositions) {
				bossPositions = new short[party.length][7];
			}
			if (null == images[1]) {
				images[1] = loadImage(new StringBuffer().append("data/battle/").append(party[0].stats[6]).toString());
			}
		}
		for (byte i = 0; i < partySize; i++) {
			// Members at 70 or above are restored instead; their bossFrames entry is left as is.
			if (party[i].stats[2] >= 70) {
				restorePet(party[i]);
			} else {
				bossPositions[i][6] = (short)party[i].stats[2];
				updatePetStats(i, false);
				bossFrames[i][0] = 1;
				assignSkill(party[i]);
				bossFrames[i][1] = selectedSkill;
			}
		}
	}
	
	public final boolean hasWoundedUnit () {
		for (byte i = (byte) (partySize - 1); i > -1; i--) {
			// Uses the same 70 cutoff as prepareTurn.
			if (party[i].stats[2] < 70) return true;
		}
		return false;
	}
}
