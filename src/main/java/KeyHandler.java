/*
 * Loads the keeper's greeting and three quests from the data files each time open() runs, then
 * draws and answers keys for whichever of its four screens BattleScreen.screenId names. Each key
 * handler only changes screenId, row or quest, or calls into the game to heal, upgrade or reward,
 * and the matching draw method reads the same fields to show the result. Select and back both
 * clear Fonts.keyRepeat, so a held key does not fire again on the screen that opens next.
 */
import javax.microedition.lcdui.Graphics;

/*
 * The panel of the keeper of the trainers' house, screens 69 (menu), 71 (trainer status), 72
 * (quest list) and 73 (one quest). The map opens it through open(); the right soft key goes
 * back a page, and from the menu back to the map.
 */
public final class KeyHandler
{
	/**
	 * Row 0 heals every pet right here; row 1 opens screen 71 and row 2 screen 72.
	 */
	private static final String[] MENU = {"Hồi phục thú cưng", "Cấp huấn luyện viên", "Nhiệm vụ"};
	private BattleScreen game;
	private byte row;
	private byte quest;
	private String greeting;
	// Entry i of pack "4": {pet asked, its least level, reward kind (0 pet, 1 item, 2 level-up
	// of the party), reward id, amount}, then the title and the keeper's text.
	private byte[][] quests = new byte[3][];
	private StringBuffer[][] questTexts = new StringBuffer[3][];

	public KeyHandler(BattleScreen owner)
	{
		game = owner;
	}

	public final void open()
	{
		greeting = game.loadText("data/house.d");
		for (int i = 0; i < quests.length; i++)
		{
			byte[] data = game.loadPackEntry(i);
			// readByteArray and readStrings both read at game.readPos, so it goes back to 0 for
			// each entry; the quest's numbers are read first, then its texts, in the order the
			// entry holds them.
			game.readPos = 0;
			quests[i] = game.readByteArray(data);
			questTexts[i] = game.readStrings(data);
		}
		row = 0;
		quest = 0;
		BattleScreen.screenId = 69;
	}

	private void drawPage(String title, String text)
	{
		game.clearScreen();
		game.drawBox(2, 2, 236, 316, 1);
		game.drawBox(-5, 0, 250, 26, 0);
		game.drawText(title, 120, 2, 17, 5, 0);
		// The text is wrapped to 210 pixels and drawn from y 40; the quest list passes an empty
		// text so only the frame and title show.
		game.drawTextLines(game.wrapText(text, 210), 40, 0, false);
		game.drawButtons(true, true);
	}

	public final void drawMenu(Graphics g)
	{
		drawPage("Nhà huấn luyện", greeting);
		game.drawList(MENU, 50, 190, 140, -1, 8, row);
	}

	public final void drawStatus(Graphics g)
	{
		byte need = game.getUpgradeCost(false);
		drawPage("Cấp huấn luyện viên:" + Fonts.progress[3], need == -1 ? "Đã đạt cấp cao nhất" : "Cấp sau cần sưu tập " + need + " loài");
		// Index 85 of captureState is shown as the number of species caught, out of 84.
		game.drawText("Loại bắt " + game.captureState[85] + "/84", 120, 120, 17, 0, 0);
		game.drawText("Đội: " + game.partySize + "/" + game.partyCapacity, 120, 144, 17, 0, 0);
		game.drawText("Kho thú cưng: " + game.boxCapacity, 120, 168, 17, 0, 0);
	}

	public final void drawQuestList(Graphics g)
	{
		drawPage("Nhiệm vụ", "");
		Object[] titles = new Object[quests.length];
		for (int i = 0; i < titles.length; i++)
		{
			titles[i] = questTexts[i][0];
		}
		game.drawList(titles, 30, 60, 180, -1, 8, quest);
	}

	public final void drawQuest(Graphics g)
	{
		byte[] q = quests[quest];
		drawPage(questTexts[quest][0].toString(), questTexts[quest][1].toString());
		game.drawText("Cần: " + game.getPetName(q[0]) + " " + q[1] + "lớp", 120, 200, 17, 2, 0);
		// An entry {5, 10, 1, 3, 2} reads as item 3 x2; reward kind 2 shows a fixed text and uses
		// neither the id nor the amount.
		String reward = q[2] == 0 ? game.getPetName(q[3]) + " " + q[4] + "lớp" : q[2] == 1 ? game.getItemName(q[3]) + " x" + q[4] : "Cả đội tăng 1 lớp";
		game.drawText("Thưởng: " + reward, 120, 224, 17, 9, 0);
	}

	public final void handleMenuKey(int key)
	{
		if (game.isVerticalKey(key))
		{
			row = game.cycleIndex(row, 0, MENU.length - 1, key);
		}
		else if (game.isSelectKey(key))
		{
			Fonts.keyRepeat = false;
			if (row == 0)
			{
				game.restoreAllPets(true);
			}
			else
			{
				BattleScreen.screenId = row == 1 ? 71 : 72;
			}
		}
		else if (game.isBackKey(key))
		{
			Fonts.keyRepeat = false;
			BattleScreen.screenId = -11;
		}
	}

	public final void handleStatusKey(int key)
	{
		if (game.isSelectKey(key))
		{
			Fonts.keyRepeat = false;
			// The level is read before getUpgradeCost(true), which may raise progress[3]; a
			// changed level means the upgrade took place, so capacities are recomputed and the new
			// level shown, while an unchanged level with a cost of -1 shows nothing.
			byte level = Fonts.progress[3];
			byte need = game.getUpgradeCost(true);
			if (Fonts.progress[3] != level)
			{
				game.updateCapacity(false);
				game.showMessage("Cấp huấn luyện viên:" + Fonts.progress[3], 0);
			}
			else if (need != -1)
			{
				game.showMessage("Cần sưu tập " + need + " loài thú cưng", 0);
			}
		}
		else if (game.isBackKey(key))
		{
			Fonts.keyRepeat = false;
			BattleScreen.screenId = 69;
		}
	}

	public final void handleQuestListKey(int key)
	{
		if (game.isVerticalKey(key))
		{
			quest = game.cycleIndex(quest, 0, quests.length - 1, key);
		}
		else if (game.isSelectKey(key))
		{
			Fonts.keyRepeat = false;
			BattleScreen.screenId = 73;
		}
		else if (game.isBackKey(key))
		{
			Fonts.keyRepeat = false;
			BattleScreen.screenId = 69;
		}
	}

	public final void handleQuestKey(int key)
	{
		byte[] q = quests[quest];
		if (game.isSelectKey(key))
		{
			Fonts.keyRepeat = false;
			// Any reward is given only when findPet finds a pet of the asked species at the least
			// level.
			if (game.findPet(q[0], q[1]) == -1)
			{
				game.showMessage("Bạn chưa có " + game.getPetName(q[0]) + " " + q[1] + "lớp", 0);
			}
			else if (q[2] == 0)
			{
				game.addPet(q[3], q[4], -1, 0);
			}
			else if (q[2] == 1)
			{
				game.obtainItem(q[3], q[4]);
			}
			else if (game.canLevelUpParty())
			{
				game.levelUpParty();
			}
			else
			{
				game.showMessage("Thú cưng của bạn đã đạt cấp cao nhất", 0);
			}
		}
		else if (game.isBackKey(key))
		{
			Fonts.keyRepeat = false;
			BattleScreen.screenId = 72;
		}
	}
}
