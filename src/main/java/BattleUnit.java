/* A pet: its saved attributes and points, and its battle status. */
public final class BattleUnit
{
	// [0] species, [1] party slot, [2] level, [3] agility, [4] attack, [5] defence, [6] element,
	// [7] stage, [8] evolutions left, [9] loyalty, [10..17] skills (-1 empty), [18], [19] talents
	public byte[] attrs;
	// [0] HP, [1] MP, [2] max HP, [3] max MP, [4] experience
	public short[] points;
	public byte[] extra;
	// 0..6 a status, 7 none
	public byte status = 7;
	public byte statusTurns;

	public BattleUnit()
	{
	}

	public BattleUnit(BattleScreen owner, int id, int level, int index)
	{
		attrs = new byte[20];
		points = new short[5];
		byte[] base = owner.baseStats[id];
		attrs[0] = (byte) id;
		attrs[1] = (byte) index;
		attrs[2] = (byte) level;
		attrs[6] = base[6];
		attrs[7] = base[5];
		attrs[8] = base[12];
		attrs[9] = base[13];
		for (int i = 10; i < 18; i++)
		{
			attrs[i] = -1;
		}
		owner.assignSkill(this);
		applyStats(owner);
	}

	// Gives a newly met pet its talents; a seed of -1 takes a fresh one.
	public final void initStats(BattleScreen owner, int seed)
	{
		java.util.Random random = new java.util.Random(seed < 0 ? System.currentTimeMillis() : seed);
		attrs[18] = (byte) (1 + random.nextInt(12));
		attrs[19] = (byte) (random.nextInt(100) < 30 ? 1 + random.nextInt(12) : 0);
		applyStats(owner);
	}

	// Rebuilds the stats of the species at the current level, with the talent bonus on max HP,
	// and fills HP and MP.
	public final void applyStats(BattleScreen owner)
	{
		byte[] base = owner.baseStats[attrs[0]];
		int level = attrs[2];
		points[2] = owner.applyBonus(this, base[0] + base[7] * level / 10);
		points[3] = (short) (base[1] + base[8] * level / 10);
		attrs[3] = (byte) (base[2] + base[9] * level / 10);
		attrs[4] = (byte) (base[3] + base[10] * level / 10);
		attrs[5] = (byte) (base[4] + base[11] * level / 10);
		points[0] = points[2];
		points[1] = points[3];
	}

	// Evolves into newSpecies at the cost of `cost` evolutions.
	public final void evolve(BattleScreen owner, int newSpecies, int cost)
	{
		attrs[0] = (byte) newSpecies;
		attrs[6] = owner.baseStats[newSpecies][6];
		attrs[7]++;
		attrs[8] -= cost;
		applyStats(owner);
	}

	public final boolean hasStatus(int n)
	{
		return status == n;
	}
}
