/*
 * Turns the player's capture progress into game points, lets them type a number of up to 13 digits
 * with a movable caret, and on confirmation sends half the best points through SmsSender.
 * handleKey drives a small state machine from entry to confirm. update then performs the send once
 * and saves settings, and render draws the input box, a blinking caret and a dialog for the
 * current state. Message text is cut into 11-character lines, and drawPage shows them eight at a
 * time.
 */
import javax.microedition.lcdui.Graphics;

/* Points Exchange Screen*/
public final class PointsExchangeScreen
{
	public byte messageIndex = 0;
	String[] messages;
	public String[] pages;
	public int page, pageCount;
	
	/**
	 * state: 0 entering the number, 1 confirm, 2 sending, 3 send failed, 4 send succeeded.
	 * idleTicks drives the caret blink; cursorOffset is zero or negative, counted back from the
	 * end of game.qqNumber.
	 */
	private byte idleTicks = 0, cursorOffset = 0, state = 0;
	
	BattleScreen game;
	Graphics graphics;

	public PointsExchangeScreen(BattleScreen game, Graphics g)
	{
		this.game = game;
		this.graphics = g;

		initMessages();
		BattleScreen.screenId = -127;
	}

	final void initMessages()
	{
		// captureState is loaded lazily because index 85 is read just below.
		if (game.captureState == null)
		{
			game.loadCollection();
		}

		// Game points are twice the percentage: captureState[85] = 42 gives 42*100/84 = 50%, so
		// 100 points. bestPoints only ever rises here.
		int point = ((game.captureState[85] * 100) / 84) << 1;
		if (point > game.bestPoints)
		{
			game.bestPoints = point;
		}

		messageIndex = 0;
		// Only messages[messageIndex] is paged; the texts are built once from the current capture
		// count and bestPoints.
		messages = new String[] { "Thú cưng hiện tại của bạn bắt được là" + (game.captureState[85] * 100) / 84 + "%,Điểm trò chơi kiếm được là" + ((game.captureState[85] * 100) / 84 << 1)
				+ "Phút,chuyển đổi sangQQĐiểm là" + (game.captureState[85] * 100) / 84 + "điểm, điểm trò chơi tối đa tích lũy là" + game.bestPoints + "điểm, tích lũy cao nhấtQQĐiểm là"
				+ game.bestPoints / 2 + "Phút。",
				"Chuyển đổi tín dụng trò chơi của bạn thànhQQđiểm là" + game.bestPoints / 2 + "Phút(Mọi2Điểm trò chơi có thể được đổi1PhútQQtích phân!)。Tải lên miễn phíQQĐiểm (không bao gồm phí liên lạc), giành giải thưởng lớn!",
				"đi quaQQtrò chơi di độngPKNgười Đài LoanWAPxem trang của riêng bạnQQXếp hạng điểm trò chơi, thử tháchQQtrò chơi di độngPKtòa tháp,PKDanh sách anh hùng, giành giải thưởng lớn! Bạn có muốn kiểm tra không?",
				"Mỗi khi bạn nhận được một con quái vật mới trong sổ thú cưng, bạn có thể nhận được số điểm tương ứng! Mọi2Điểm trò chơi có thể được đổi1PhútQQtích phân。cố gắng khám phá!chơi game vui vẻ!",
				"Nhấn OK để tải lên điểm miễn phí và quay lại để quay lại menu truy vấn điểm trò chơi!" };
		// splitText also sets pageCount as a side effect, so pages and pageCount stay in step.
		pages = splitText(messages[messageIndex], (byte) 11);
		page = 1;
	}

	public final void update()
	{
		if (state == 2)
		{
			// The send happens once, inside the frame after confirmation, and always leaves state
			// 2, either for 4 (success) or 3 (failure). The value sent is bestPoints / 2.
			state = (byte) (SmsSender.send(game.fonts.smsAddress, game).sendScore(1, 0, 0, game.qqNumber, game.bestPoints / 2) ? 4 : 3);
			game.fonts.saveSettings();
		}
		
		// The counter cycles through 0 to 11 and then resets, so over 12 frames render shows the
		// caret for the 5 where it is below 5.
		if (state == 0 && idleTicks++ > 10)
			idleTicks = 0;
	}

	public final void handleKey(int key)
	{
		// Any key resets the blink, so the caret is visible right after input.
		idleTicks = 0;
		if (state == 0)
		{
			if (game.qqNumber.length() < 13)
			{
				String letter = "";
				switch (key)
				{
				case '0':
					letter = "0";
					break;
				case '1':
					letter = "1";
					break;
				case '2':
					letter = "2";
					break;
				case '3':
					letter = "3";
					break;
				case '4':
					letter = "4";
					break;
				case '5':
					letter = "5";
					break;
				case '6':
					letter = "6";
					break;
				case '7':
					letter = "7";
					break;
				case '8':
					letter = "8";
					break;
				case '9':
					letter = "9";
					break;
				}

				// The digit is inserted at length + cursorOffset: "1234" with offset -1 and key
				// '5' gives "123" + "5" + "4" = "12354". Other keys leave letter empty, so the
				// string is unchanged.
				game.qqNumber = game.qqNumber.substring(0, game.qqNumber.length() + cursorOffset) + letter
						+ game.qqNumber.substring(game.qqNumber.length() + cursorOffset, game.qqNumber.length());
			}
			// Deletes the character left of the caret: "1234" with offset -1 becomes "12" + "4" =
			// "124". The guard stops this when the caret is at the start.
			if (key == 42 || key == -8)
			{
				if (game.qqNumber.length() + cursorOffset - 1 >= 0)
					game.qqNumber = game.qqNumber.substring(0, game.qqNumber.length() + cursorOffset - 1) + game.qqNumber.substring(game.qqNumber.length() + cursorOffset, game.qqNumber.length());
			}
			else if (key == -6)
				state = 1;
			else if (key == -7)
			{
				messageIndex = 2;
				page = 1;
				pages = splitText(messages[messageIndex], (byte) 11);

				if ( game.fonts.state != Fonts.IN_GAME )
					BattleScreen.screenId = -127;
			}
			else if (key == -3)
			{
				cursorOffset--;
				// The clamp keeps the caret from moving past the first digit.
				if (cursorOffset <= -game.qqNumber.length())
				{
					cursorOffset = (byte) -game.qqNumber.length();
				}
			}
			else if (key == -4)
			{
				cursorOffset++;
				// Zero means the caret sits after the last digit.
				if (cursorOffset >= 0)
				{
					cursorOffset = 0;
				}
			}
		}
		else if (state == 1)
		{
			if (key == -6)
			{
				state = 2;
			}
			else if (key == -7)
			{
				// Cancelling the confirmation returns to entry and keeps the typed number.
				state = 0;
				page = 1;
			}
		}
		else if (state == 3)
		{
			// Any key dismisses the failure notice and leaves the number for another try.
			state = 0;
		}
		else if (state == 4)
		{
			state = 0;
			if ( game.fonts.state != Fonts.IN_GAME )
				BattleScreen.screenId = -127;
			messageIndex = 2;
			page = 1;
			pages = splitText(messages[messageIndex], (byte) 11);
		}
		// This runs after every key, whatever the state.
		game.stopKeyRepeat();
	}

	final void render()
	{
		
		game.drawBox(0, 0, 240, 320, 0);
		game.drawBox(0, 0, 240, 21, 0);
		graphics.setColor(3284998);
		graphics.drawString("Vui lòng nhập nội dung đã tải lênQQKhông:", 9, 24, 0);
		graphics.drawString("QQ:", 9, 42, 0);
		graphics.drawString("C chêca khóa hoặc * backspace", 231, 118, 40);
		int digit_width = Fonts.font.stringWidth("Q");
		int message_box_x = 2;
		int message_box_y = 75;
		int message_height = 19;
		graphics.setColor(5925708);
		// The box is 13 'Q' widths wide, matching the 13-digit input limit.
		graphics.fillRect(message_box_x, message_box_y, digit_width * 13, message_height + 1);
		graphics.setColor(0);
		graphics.drawRect(message_box_x, message_box_y, digit_width * 13, message_height + 1);
		graphics.setColor(16777215);
		graphics.drawString(game.qqNumber, message_box_x + 3, message_box_y + 3, 0);
		int digit_w = Fonts.font.stringWidth("0");
		if (idleTicks < 5)
		{
			// The caret is drawn after length + cursorOffset digits: "1234" with offset -1 puts it
			// 3 digit widths past the text start.
			int cusX = message_box_x + 3 + game.qqNumber.length() * digit_w + cursorOffset * digit_w;
			graphics.drawLine(cusX, message_box_y, cusX, message_box_y + message_height - 1);
		}
		if (state == 0)
		{
			game.drawButtons(true, true);
		}
		else if (state == 1)
		{
			game.drawBox(10, 320 - 85, 220, 26, 0);
			graphics.setColor(0);
			graphics.drawString("Bạn có chắc chắn muốn gửi không??", 120, 320 - 80, 17);
			game.drawButtons(true, true);
		}
		else if (state == 2)
		{
			game.drawBox(10, 320 - 85, 220, 26, 0);
			graphics.setColor(0);
			graphics.drawString("Gửi tin nhắn SMS……", 120, 320 - 80, 17);
		}
		
		// States 3 and 4 are checked in a separate chain, but state holds one value, so only one
		// dialog is drawn.
		if ( state == 4 )
		{
			game.drawBox(10, 320 - 85, 220, 26, 0);
			graphics.setColor(0);
			graphics.drawString("Điểm đã được tải lên thành công!", 120, 320 - 80, 17);
			game.drawButtons(true, false);
		}
		else if (state == 3)
		{
			game.drawBox(10, 320 - 85, 220, 26, 0);
			graphics.setColor(0);
			graphics.drawString("Không thể tải lên điểm!", 120, 320 - 80, 17);
			game.drawButtons(true, false);
		}
	}

	// lines are always 11 characters long; the width argument is not used
	public final String[] splitText(String text, byte width)
	{
		// This is a ceiling division: 25 characters give 2 + 1 = 3 lines, and then pageCount = 0 +
		// 1 = 1.
		int lineCount = (text.length() / 11 + (text.length() % 11 == 0 ? 0 : 1));
		pageCount = lineCount / 8 + ((lineCount % 8 == 0) ? 0 : 1);
		String[] lines = new String[lineCount];
		for (int j = 0; j < lines.length; j++)
		{
			int firstIndex = j * 11, lastIndex = firstIndex + 11;
			if (lastIndex > text.length())
			{
				lastIndex = text.length();
			}
			lines[j] = text.substring(firstIndex, lastIndex);
		}
		return lines;
	}

	final void drawPage(Graphics graphics, String[] s, int loai)
	{
		graphics.setColor(0);
		int row = 0;
		for (int i = (page - 1) << 3; i < ((page - 1) << 3) + 8; ++i)
		{
			if (i < s.length)
			{
				// Rows stack upward from the bottom: row 0 is drawn at y = 320 - 18*9 = 158 and
				// row 7 at 320 - 18*2 = 284.
				graphics.drawString(s[i], 120, 320 - 18 * (8 - row + 1), 17);
				row++;
			}
		}
	}

}
