/* GAME TASK THREAD */
public final class GameInitTask extends MrAn.WorkerThread
{
	private BattleScreen game;

	public GameInitTask(BattleScreen owner, int gameMode)
	{
		game = owner;
		// offsetY carries the mode into run(): 0 reloads saved data and clears score and coins, 1
		// only prepares battle buffers, and any other value skips both branches.
		game.offsetY = (byte) gameMode;
		(new MrAn.WorkerThread(this)).start();
	}

	@Override
	public final void run()
	{
		try
		{

			// offsetX is 0 while the work runs and becomes -1 only if the chosen branch finishes
			// without an exception; after a failure it stays 0.
			game.offsetX = 0;

			if (game.offsetY == 0)
			{

				game.battleInfo.reset();
				game.loadItems();
				
				game.loadPets(0);
				game.loadPets(1);
				
				game.loadCollection();
				game.loadProgress();

				game.battleInfo.score = 0;
				game.battleInfo.coins = 0;
			}
			else if (game.offsetY == 1)
			{
				game.initBattleBuffers();
			}
			game.offsetX = -1;

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
