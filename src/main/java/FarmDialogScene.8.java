import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene shown after a race on the farm: it settles score and money, shows the finishing order, and
 * plays the ending dialog. All work is driven by game.subState.
 */
final class FarmDialogScene
{
	private Game game;
	private Dialog dialog;
	public Widget[] widgets = new Widget[6];
	private Image backImage;
	private Graphics bufferGraphics = null;
	private ImageBank sprites = null;
	private int state;
	/**
	 * Indexed by the values of the order table, so it needs one entry for each value from 0 to 3.
	 */
	private String[] names = { "\u4f0a\u8fea\u514b", "\u5f17\u514b\u65af", "\u6cd5\u83ab", "\u5976\u725b" };
	public int clipTop;
	private int index;
	private boolean[] flags = new boolean[3];
	private int[] values = new int[3];
	private Image overlayImage = null;
	private Image frameImage = null;
	private Image iconImage = null;
	private Image arrowImage = null;
	private Image bannerImage = null;
	boolean active = false;
	private int timer = 0;
	private boolean endRace;
	private int scoreBonus = 0;
	private int moneyBonus = 0;
	private int difficulty = 0;
	private int mode = 0;
	private boolean dirty;
	private byte lineHeight = 36;

	/**
	 * Each call handles one step of game.subState. Setup states such as 0 and 500 move subState on
	 * themselves, so their work runs once per entry.
	 */
	public final void updateEventScene(Graphics graphics)
	{
		switch (game.subState)
		{
			case 0:
			{
				dialog.reset();
				fillBackground(bufferGraphics, 16777215);
				drawStage(bufferGraphics, false, 2);
				game.menuCursor = 0;
				// Starts the highlight sprite at the right edge. State 50 slides it left by 10 per
				// frame until it reaches screenWidth / 8 + 9.
				clipTop = game.screenWidth;
				// Refills energy to at least half of the maximum. Integer division rounds down, so
				// a maxEnergy of 7 gives 3.
				if (game.energy < game.maxEnergy / 2)
				{
					game.energy = game.maxEnergy / 2;
				}
				// Past stage 10 a race without endRace goes to the ending (state 500) instead of
				// the results. This check comes before the race-type branches.
				if (game.progress > 10 && !endRace)
				{
					game.subState = 500;
				}
				else if (game.raceType == 11)
				{
					game.subState = 50;
				}
				else if (game.raceType == 10)
				{
					game.subState = 101;
				}
				else
				{
					game.subState = 102;
				}
				moneyBonus = 0;
				scoreBonus = 0;
				// Here the bonus scales with the upgrade level read before the increment below.
				// For carPhase 0 at level 2 the score is 120*2 = 240 and the money is 20*2*10 =
				// 400, and then 20 is added to the upgrade level.
				if (game.playMode == 1)
				{
					byte level = levelFor(game.upgradeLevels[game.progress]);
					int[] scoreTable = { 120, 60, 30 };
					int[] moneyTable = { 20, 10, 5 };
					// A carPhase of 3 or more earns nothing and leaves the upgrade level
					// unchanged.
					if (game.carPhase < 3)
					{
						scoreBonus = scoreTable[game.carPhase] * level;
						moneyBonus = moneyTable[game.carPhase] * level * 10;
						game.upgradeLevels[game.progress] += moneyTable[game.carPhase];
					}
					// The upgrade level is capped at 1000 even when no points were added this
					// time.
					if (game.upgradeLevels[game.progress] > 1000)
					{
						game.upgradeLevels[game.progress] = 1000;
					}
				}
				else if (endRace)
				{
					if (game.raceType != 11)
					{
						// One entry for each progress value from 0 to 10. Progress 3, 4, 7 and 8
						// give no bonus.
						int[] scoreTable = { 40, 60, 80, 0, 0, 80, 120, 0, 0, 160, 200 };
						int[] moneyTable = { 5, 5, 10, 0, 0, 10, 15, 0, 0, 20, 20 };
						scoreBonus = scoreTable[game.progress];
						moneyBonus = moneyTable[game.progress] * 10;
					}
					else if (game.carPhase < 3)
					{
						int[] scoreTable = { 150, 90, 45 };
						int[] moneyTable = { 30, 20, 10 };
						// Only stages below 11, and stage 14, pay here. For carPhase 1 at progress
						// 5 the score is 90*5 = 450 and the money is 20*5*10 = 1000.
						if (game.progress < 11 || game.progress == 14)
						{
							scoreBonus = scoreTable[game.carPhase] * game.progress;
							moneyBonus = moneyTable[game.carPhase] * game.progress * 10;
						}
					}
				}
				// Totals are added once, because subState has already moved away from 0 above.
				game.totalScore += scoreBonus;
				game.totalMoney += moneyBonus;
				return;
			}

			case 50:
			{
				graphics.drawImage(backImage, 0, 0, 20);
				byte[][] order = { { 0, 1, 2, 3 }, { 1, 2, 0, 3 }, { 2, 0, 1, 3 } };
				// The layout is designed for a height of 146 and scaled to the screen. At a height
				// of 146, top is 38 and rowHeight is 35.
				int top = 2 + game.screenHeight * 36 / 146;
				int rowHeight = 35 * game.screenHeight / 146;
				if (game.carPhase < 3)
				{
					if (clipTop <= game.screenWidth / 8 + 9)
					{
						clipTop = game.screenWidth / 8 + 9;
					}
					// Marks the row of the player's finishing place (carPhase). The marker is
					// skipped when carPhase is 3 or more.
					sprites.drawImage(73, graphics, clipTop, top + game.carPhase * rowHeight, 6);
				}
				for (int row = 0; row < 3; row++)
				{
					// unlockedTrack picks the row of order (0 to 2), and slotY[row] must lie from
					// 0 to 3. Index 3 maps to 3 in every row.
					byte nameIndex = order[game.unlockedTrack][game.slotY[row]];
					graphics.setColor(16777215);
					graphics.drawLine(game.screenWidth / 8, top + row * rowHeight + 13, game.screenWidth,
							top + row * rowHeight + 13);
					sprites.drawImage(nameIndex + 39, graphics, game.screenWidth / 8, top + row * rowHeight, 3);
					sprites.drawImage(45 - row, graphics, game.centerX - 11, top + row * rowHeight, 3);
					// The row that matches carPhase is drawn with swapped text and shadow colors.
					ImageBank.drawTextShadow(graphics, game.screenWidth * 3 >> 2, top + row * rowHeight - 7,
							names[nameIndex], 17, row == game.carPhase ? 0 : 16777215,
							row == game.carPhase ? 8421504 : 0);
				}
				// Keeps the marker sliding left on each frame. The clamp above stops it.
				clipTop -= 10;
				return;
			}

			case 100:
				graphics.drawImage(backImage, 0, 0, 20);
				drawResult(graphics, true);
				return;

			case 101:
			case 102:
				graphics.drawImage(backImage, 0, 0, 20);
				drawResult(graphics, false);
				return;

			case 200:
				return;

			// Draws the ending into the back buffer once, then moves to 501. A zero unlockedTrack
			// selects the first dialog set, and any other value selects the second set, as
			// difficulty when endRace is set and as mode otherwise.
			case 500:
				fillBackground(bufferGraphics, 16777215);
				drawEnding(bufferGraphics);
				game.menuCursor = 0;
				game.subState++;
				if (endRace)
				{
					if (game.unlockedTrack == 0)
					{
						difficulty = 0;
						return;
					}
					difficulty = 1;
					return;
				}
				if (game.unlockedTrack == 0)
				{
					mode = 0;
					return;
				}
				mode = 1;
				return;

			case 501:
			{
				graphics.drawImage(backImage, 0, 0, 20);
				int cursor = game.menuCursor;
				int spriteCode;
				int positionCode;
				// Each nibble of a code picks one figure: 0xF in the sprite code means no figure
				if (endRace)
				{
					// Stages past 10 share the last table row, index 11.
					int stage = game.progress > 10 ? 11 : game.progress;
					int[][] spriteCodes = { { 4080, 255, 3855 }, { 4081, 3871, 3856, 511, 271, 15, 47 },
							{ 4080, 4081, 4081, 767, 511, 271, 15, 543 }, { 4080, 240, 16, 767, 527, 271 },
							{ 4080, 4080, 3871, 303, 255, 15 }, { 4080, 3856, 3856, 4081, 3841 },
							{ 4080, 4080, 4081, 511, 271, 31 }, { 255, 31, 16, 3855, 271, 271 },
							{ 4080, 255, 15, 3871, 31 }, { 4080, 4081, 4080, 255, 15, 271 },
							{ 255, 241, 241, 753, 497, 496, 511, 271, 783, 799 },
							{ 255, 3871, 4081, 4083, 4083, 18, 3855, 271, 527, 511, 4084, 4080 } };
					// Read nibble by nibble alongside the sprite code. Each nibble gives the
					// column of the matching figure.
					int[][] positionCodes = { { 4081, 255, 3887 }, { 4081, 3887, 4032, 255, 2607, 207, 2607 },
							{ 4081, 4081, 4081, 255, 255, 2607, 207, 2607 }, { 4081, 251, 2603, 255, 2607, 207 },
							{ 4081, 4081, 3887, 207, 255, 2607 }, { 4081, 3851, 4001, 4080, 3882 },
							{ 4081, 4081, 4081, 255, 2607, 207 }, { 255, 2591, 2738, 3887, 207, 207 },
							{ 4081, 255, 2607, 3887, 207 }, { 4082, 4082, 4082, 255, 2607, 207 },
							{ 255, 2802, 2802, 252, 252, 2802, 255, 2607, 207, 2607 },
							{ 255, 3871, 4082, 4082, 4082, 2738, 3887, 207, 207, 511, 4081, 4081 } };
					// Each table row holds the lines of the difficulty 0 dialog first and then
					// those of difficulty 1. The offset for a stage equals the difficulty 0
					// lineStart used below (stage 1: 3). Row 1 therefore has 3 + 4 = 7 entries.
					byte[] lineOffsets = { 1, 3, 3, 3, 4, 3, 3, 3, 3, 3, 6, 6 };
					// Difficulty 1 is chosen in state 500 when unlockedTrack is non-zero, so the
					// offset skips past the difficulty 0 lines.
					byte offset = game.unlockedTrack == 0 ? (byte) 0 : lineOffsets[stage];
					// For stage 1 with a non-zero unlockedTrack and cursor 0, this reads element
					// 3: a sprite code of 511 (0x1FF) and a position code of 255 (0xFF).
					spriteCode = spriteCodes[stage][cursor + offset];
					positionCode = positionCodes[stage][cursor + offset];
				}
				else
				{
					// The first 4 entries belong to mode 0 (lineStart 4) and the last 3 to mode 1
					// (lineStart 3), which gives the offset of 4 below.
					int[] spriteCodes = { 240, 240, 240, 0, 4080, 240, 0 };
					int[] positionCodes = { 251, 251, 251, 2603, 2801, 203, 2603 };
					int offset = game.unlockedTrack != 0 ? 4 : 0;
					spriteCode = spriteCodes[cursor + offset];
					positionCode = positionCodes[cursor + offset];
				}
				// Horizontal offsets of the three columns from the screen center.
				int[] columnX = { -40, 0, 40 };
				// The low nibble picks the first figure, sprites 90 and up.
				if ((spriteCode & 0xf) != 15)
				{
					int sprite = (spriteCode & 0xf) + 90;
					// A column nibble of 10 or more stands for column (value % 10) drawn without
					// the side marker. For example 0xA means column 0 with no marker.
					int column = positionCode & 0xf;
					sprites.drawImage(sprite, graphics, game.centerX + columnX[column % 10], game.screenHeight / 2 + 3, 33);
					if (column < 10)
					{
						// Columns 0 and 1 get sprite 122, shifted right by 15. Column 2 gets
						// sprite 123, shifted left by 15.
						sprites.drawImage(121 + (column < 2 ? 1 : 2), graphics,
								game.centerX + columnX[column] + (column < 2 ? 15 : -15), game.screenHeight / 2 + 6, 33);
					}
				}
				// The middle nibble picks the second figure (sprites 101 and up), and its column
				// comes from the middle nibble of the position code.
				if ((spriteCode & 0xf0) != 240)
				{
					int sprite = ((spriteCode & 0xf0) >> 4) + 101;
					int column = positionCode >> 4 & 0xf;
					sprites.drawImage(sprite, graphics, game.centerX + columnX[column % 10], game.screenHeight / 2 + 3, 33);
					if (column < 10)
					{
						sprites.drawImage(121 + (column < 2 ? 1 : 2), graphics,
								game.centerX + columnX[column] + (column < 2 ? 15 : -15), game.screenHeight / 2 + 6, 33);
					}
				}
				// The high nibble picks the third figure (sprites 111 and up), and its column
				// comes from the high nibble of the position code.
				if ((spriteCode & 0xf00) != 3840)
				{
					int sprite = ((spriteCode & 0xf00) >> 8) + 111;
					int column = positionCode >> 8 & 0xf;
					sprites.drawImage(sprite, graphics, game.centerX + columnX[column % 10], game.screenHeight / 2 + 3, 33);
					if (column < 10)
					{
						sprites.drawImage(121 + (column < 2 ? 1 : 2), graphics,
								game.centerX + columnX[column] + (column < 2 ? 15 : -15), game.screenHeight / 2 + 6, 33);
					}
				}
				// lineStart is the number of lines in the current exchange, and menuCursor selects
				// the line. A cursor outside a stage's cases leaves the previous pattern in place.
				if (endRace)
				{
					if (difficulty == 0)
					{
						// Uses the raw progress value, not the clamped stage, so progress past 11
						// sets no pattern.
						switch (game.progress)
						{
							case 0:
								dialog.lineStart = 1;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u8fd9\u4e48\u665a\u624d\u5230\u3002\u7267\u573a\u80af\u5b9a\u6ca1\u4e8b\u3002";
										break;
									default:
										break;
								}
								break;

							case 1:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u4f60\u7740\u5bb6\u4f19\uff0c\u7adf\u7136\u5728\u6211\u9762\u524d\u9003\u8dd1\u3002";
										break;
									case 1:
										dialog.pattern = "\u554a\u3002\u6cb9\u7528\u5b8c\u4e86\u3002\u3002\u3002";
										break;
									case 2:
										dialog.pattern = "\u563f\u563f\u3002\u60f3\u9003\u8dd1\u5c31\u65e9\u70b9\u505a\u51c6\u5907\u3002";
										break;
									default:
										break;
								}
								break;

							case 2:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u4ec0\u4e48\u65f6\u5019\u624d\u80fd\u628a\u5976\u725b\u5708\u8fdb\u53bb\u5462?";
										break;
									case 1:
										dialog.pattern = "\u90a3\u5e2e\u5bb6\u4f19\u5f00\u59cb\u884c\u52a8\u4e86\u3002";
										break;
									case 2:
										dialog.pattern = "\u6211\u5f97\u591a\u52a0\u5c0f\u5fc3\u3002";
										break;
									default:
										break;
								}
								break;

							case 3:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u4f60\u4eec\u5c31\u8fd9\u70b9\u5b9e\u529b?";
										break;
									case 1:
										dialog.pattern = "\u4f60\u8fd9\u5bb6\u4f19\uff01";
										break;
									case 2:
										dialog.pattern = "\u54fc.\uff01\u73b0\u5728\u624d\u521a\u521a\u5f00\u59cb\u3002";
										break;
									default:
										break;
								}
								break;

							case 4:
								dialog.lineStart = 4;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u5c31\u8fd9\u7a0b\u5ea6\u5dee\u8fdc\u4e86\u3002";
										break;
									case 1:
										dialog.pattern = "\u518d\u523b\u82e6\u7ec3\u4e60\u5427\u3002";
										break;
									case 2:
										dialog.pattern = "\u5947\u602a\uff1f\u6211\u5c3d\u529b\u4e86\u554a\u3002";
										break;
									case 3:
										dialog.pattern = "\u7b28\u86cb\uff01\u90a3\u662f\u4f60\u7ec3\u4e60\u4e0d\u8db3\u3002";
										break;
									default:
										break;
								}
								break;

							case 5:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u4f60\u8fd9\u4e48\u6162\uff0c\u8c01\u90fd\u80fd\u6293\u5230\u4f60\u3002";
										break;
									case 1:
										dialog.pattern = "\u662f\u56e0\u4e3a\u725b\u5976\u6876\u592a\u91cd\u4e86\u3002\u3002\u3002";
										break;
									case 2:
										dialog.pattern = "\u628a\u5b83\u62ff\u51fa\u6765\uff01\u6211\u8981\u53bb\u9001\u8d27\u4e86\u3002";
										break;
									default:
										break;
								}
								break;

							case 6:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u4ed6\u4eec\u4f3c\u4e4e\u8fd8\u6ca1\u6765\u3002";
										break;
									case 1:
										dialog.pattern = "\u8fd9\u6b21\u6bd4\u8d5b\u80dc\u5229\u5e94\u8be5\u662f\u6211\u5427\uff1f";
										break;
									case 2:
										dialog.pattern = "\u4e0d\u4e00\u5b9a\uff0c\u4ed6\u4eec\u603b\u7528\u5351\u9119\u7684\u529e\u6cd5\u3002";
										break;
									default:
										break;
								}
								break;

							case 7:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u8d8a\u6765\u8d8a\u96be\u8ffd\u4e0a\u8fd9\u5bb6\u4f19\u4e86\u3002";
										break;
									case 1:
										dialog.pattern = "\u547c~\u547c~\u547c~~";
										break;
									case 2:
										dialog.pattern = "\u8981\u4e0d\u8981\u73b0\u5728\u653e\u5f03\u5462\uff1f";
										break;
									default:
										break;
								}
								break;

							case 8:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u6c7d\u8f66\u6709\u70b9\u602a\uff0c\u554a\uff01\u540e\u9762\u5192\u70df\u4e86\u3002";
										break;
									case 1:
										dialog.pattern = "\u4e0b\u6b21\u4e0d\u4f1a\u8ba9\u4ed6\u8fd9\u4e48\u7b80\u5355\u5c31\u8d62\u3002";
										break;
									case 2:
										dialog.pattern = "\u4e0d\u4f1a\u7684\uff0c\u54c8\u54c8";
										break;
									default:
										break;
								}
								break;

							case 9:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u706f\u8fd8\u4eae\u7740\uff0c\u770b\u6765\u8fd8\u5728\u8425\u4e1a\u3002";
										break;
									case 1:
										dialog.pattern = "\u8fd9\u4e2a\u65f6\u95f4\u8fd8\u6709\u987e\u5ba2\u554a?";
										break;
									case 2:
										dialog.pattern = "\u770b\u6765\u8fd9\u5bb6\u751f\u610f\u4e0d\u9519\u3002";
										break;
									default:
										break;
								}
								break;

							case 10:
								dialog.lineStart = 6;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u8fd9\u4e48\u597d\u7684\u4e1c\u897f\uff01\u88ab\u62a2\u5f88\u9057\u61be\u554a\u3002";
										break;
									case 1:
										dialog.pattern = "\u672c\u6765\u662f\u4f60\u5148\u62a2\u7684\u561b\u3002\u3002\u3002";
										break;
									case 2:
										dialog.pattern = "\u522b\u4eba\u4f1a\u8bf4\u6211\u662f\u5f3a\u76d7\u7684\u3002";
										break;
									case 3:
										dialog.pattern = "\u90a3\u597d\u3002\u6211\u4e5f\u4e0d\u80fd\u5c31\u6b64\u7f62\u4f11\u3002";
										break;
									case 4:
										dialog.pattern = "\u671f\u5f85\u660e\u5929\u5427\u3002\u54c8\u54c8\u3002";
										break;
									case 5:
										dialog.pattern = "\u54fc\u3002 \u5c3d\u60c5\u5730\u671f\u5f85\u53bb\u5427\u3002";
										break;
									default:
										break;
								}
								break;

							case 11:
								dialog.lineStart = 6;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u6700\u7ec8\u8fd8\u662f\u8d25\u7ed9\u4e86\u4ed6\u3002\u6c14\u6b7b\u6211\u4e86\uff01";
										break;
									case 1:
										dialog.pattern = "\u4e5f\u8bb8\u6211\u4eec\u5c31\u6ce8\u5b9a\u4e0d\u662f\u80dc\u5229\u8005\u3002";
										break;
									case 2:
										dialog.pattern = "\u54c8\u54c8\u3002\u51a0\u519b\uff01\uff01\uff01";
										break;
									case 3:
										dialog.pattern = "\u53ef\u4ee5\u4fdd\u62a4\u7267\u573a\uff0c\u8fd8\u5f97\u5230\u4e86\u5956\u91d1\u3002";
										break;
									case 4:
										dialog.pattern = "\u96be\u9053\u8fd9\u5c31\u662f\u4e00\u4e3e\u4e24\u5f97\u5417\uff1f";
										break;
									case 5:
										dialog.pattern = "\u4ee5\u540e\u4e0d\u8981\u51fa\u73b0\u5728\u7267\u573a\u9644\u8fd1\uff01";
										break;
									default:
										break;
								}
								break;

							default:
								break;
						}
					}
					else if (difficulty == 1)
					{
						switch (game.progress)
						{
							case 0:
								dialog.lineStart = 2;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u90a3\u5bb6\u4f19\u8fd8\u6ca1\u6709\u5230. \u5feb\u5f00\u95e8!";
										break;
									case 1:
										dialog.pattern = "\u54c8\u54c8\uff01\u5976\u725b\u4eec\uff0c\u53bb\u73a9\u5427\u3002";
										break;
									default:
										break;
								}
								break;

							case 1:
								dialog.lineStart = 4;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u54c8\uff0c\u90a3\u5bb6\u4f19\u771f\u6709\u6bc5\u529b\u7684\u8bf4\u3002";
										break;
									case 1:
										dialog.pattern = "\u662f\u771f\u591f\u6709\u6bc5\u529b\u7684\u3002";
										break;
									case 2:
										dialog.pattern = "\u6211\u8bf4\u8bdd\u6709\u610f\u601d\uff1f";
										break;
									case 3:
										dialog.pattern = "\u4e0d\u554a\u3002";
										break;
									default:
										break;
								}
								break;

							case 2:
								dialog.lineStart = 5;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u4e0d\u9519\uff0c\u628a\u8bb0\u5f55\u63d0\u9ad8\u4e8610\u79d2\u3002";
										break;
									case 1:
										dialog.pattern = "\u6211\u7684\u5b9e\u529b\u8fd8\u662f\u4e0d\u9519\u7684\u3002";
										break;
									case 2:
										dialog.pattern = "\u4f46\u662f\u770b\u8bb0\u5f55\u6211\u8fd8\u5feb4\u79d2\u3002\u3002\u3002";
										break;
									case 3:
										dialog.pattern = "\u4ec0\u4e48\uff1f\u542c\u4e0d\u5230\u554a\uff1f\u5feb\u591a\u5c11\uff1f";
										break;
									case 4:
										dialog.pattern = "\u4e0d\u4e0d\u3002\u3002\u3002\u662f\u60a8\u66f4\u5feb\u3002";
										break;
									default:
										break;
								}
								break;

							case 3:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u90a3\u5bb6\u4f19\u7684\u901f\u5ea6\u6ca1\u6709\u60f3\u8c61\u4e2d\u5feb\u3002";
										break;
									case 1:
										dialog.pattern = "\u5475\u5475\uff0c\u662f\u6211\u4eec\u66f4\u5feb\u7684\u539f\u56e0\u3002";
										break;
									case 2:
										dialog.pattern = "\u54c8\u54c8\uff0c\u662f\u7684\u3002";
										break;
									default:
										break;
								}
								break;

							case 4:
								dialog.lineStart = 2;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u6ca1\u4ec0\u4e48\u53ef\u62c5\u5fc3\u7684\uff0c\u4ee5\u540e\u5c31\u8fd9\u6837\u3002";
										break;
									case 1:
										dialog.pattern = "\u662f\u554a\uff0c\u8fd9\u6837\u5f88\u597d\u3002";
										break;
									default:
										break;
								}
								break;

							case 5:
								dialog.lineStart = 2;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u5582\uff01 \u505c\u4e0b\u6765\u3002\u90a3\u662f\u6211\u7684\u996d\u7897\u3002";
										break;
									case 1:
										dialog.pattern = "\u77e5\u9053\u4e86\uff0c\u4f60\u8f9b\u82e6\u5427\u3002\u518d\u89c1\u3002";
										break;
									default:
										break;
								}
								break;

							case 6:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u4eca\u5929\u5fc3\u60c5\u4e0d\u9519\u3002";
										break;
									case 1:
										dialog.pattern = "\u6211\u5fc3\u60c5\u4e5f\u4e0d\u9519\u3002\u3002\u3002";
										break;
									case 2:
										dialog.pattern = "\u4f60\u80fd\u4e0d\u80fd\u5b89\u9759\u4e00\u70b9\u3002";
										break;
									default:
										break;
								}
								break;

							case 7:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u901a\u8fc7\u8fd9\u6b21\u7684\u6bd4\u8d5b\u4e86\u3002";
										break;
									case 1:
										dialog.pattern = "\u8fd9\u7b97\u4ec0\u4e48\u3002 \u6211\u7684\u76ee\u6807\u662f\u7b2c\u4e00\u3002";
										break;
									case 2:
										dialog.pattern = "\u5f53\u7136\u4e5f\u5305\u62ec\u7267\u573a\u3002";
										break;
									default:
										break;
								}
								break;

							case 8:
								dialog.lineStart = 2;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u8fd9\u6b21\u7684\u6bd4\u8d5b\u771f\u7684\u5f88\u8270\u96be\u3002";
										break;
									case 1:
										dialog.pattern = "\u5168\u529b\u4ee5\u8d74\uff0c\u8270\u96be\u5730\u83b7\u80dc\u4e86\u3002";
										break;
									default:
										break;
								}
								break;

							case 9:
								dialog.lineStart = 3;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u600e\u4e48\u770b\u4e0d\u5230\u4f0a\u8fea\u514b\u90a3\u5bb6\u4f19\u3002";
										break;
									case 1:
										dialog.pattern = "\u554a\uff1f\u597d\u8c61\u8fd8\u6ca1\u56de\u6765\u3002";
										break;
									case 2:
										dialog.pattern = "\u597d\u7684\u3002\u5feb\u53bb\u8f66\u884c\u5427\u3002";
										break;
									default:
										break;
								}
								break;

							case 10:
								dialog.lineStart = 4;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u4ece\u90a3\u91cc\u62a2\u7684\u597d\u4e1c\u897f\uff1f\u4e0d\u9519\u3002";
										break;
									case 1:
										dialog.pattern = "\u90fd\u662f\u6211\u7684\u529f\u52b3\u554a\u3002";
										break;
									case 2:
										dialog.pattern = "\u9664\u4e86\u8ddf\u6211\u5c41\u80a1\u540e\uff0c\u4f60\u5e72\u4ec0\u4e48\u4e86?";
										break;
									case 3:
										dialog.pattern = "-_-";
										break;
									default:
										break;
								}
								break;

							case 11:
								dialog.lineStart = 6;
								switch (game.menuCursor)
								{
									case 0:
										dialog.pattern = "\u54c8\u54c8\u3002\u8d62\u4e86\u3002\u7ec8\u4e8e\u83b7\u5f97\u80dc\u5229\u4e86\uff01";
										break;
									case 1:
										dialog.pattern = "\u54c8\u54c8\u54c8\u3002\u7267\u573a\u7684\u4e3b\u4eba\u662f\u6211\u4e86\u3002";
										break;
									case 2:
										dialog.pattern = "\u627e\u4e2a\u5730\u65b9\u5199\u5951\u7ea6\u4e66\u5427\uff1f";
										break;
									case 3:
										dialog.pattern = "\u6240\u6709\u90fd\u662f\u6211\u63a7\u5236\u4e86\uff01\u54c8\u54c8\u3002";
										break;
									case 4:
										dialog.pattern = "\u4e0d\u53ef\u4ee5\uff01\u90a3\u662f\u7238\u7238\u7ed9\u6211\u7684\u7267\u573a\u3002";
										break;
									case 5:
										dialog.pattern = "\u6211\u4e00\u5b9a\u8fd8\u4f1a\u56de\u6765\u7684\uff0c\u8d70\u7740\u77a7\uff01";
										break;
									default:
										break;
								}
								break;

							default:
								break;
						}
					}
				}
				else if (mode == 0)
				{
					dialog.lineStart = 4;
					switch (game.menuCursor)
					{
						case 0:
							dialog.pattern = "\u73b0\u5728\u5f00\u59cb\u7267\u573a\u5c5e\u4e8e\u6211\u4e86\u3002";
							break;
						case 1:
							dialog.pattern = "\u60f3\u8981\u4ece\u65b0\u593a\u8d70\uff1f";
							break;
						case 2:
							dialog.pattern = "\u90a3\u8981\u4f9d\u9760\u4f60\u7684\u6311\u6218\u3002";
							break;
						case 3:
							dialog.pattern = "\u6211\u4eec\u968f\u65f6\u5949\u966a\u3002\u54c8\u54c8";
							break;
						default:
							break;
					}
				}
				else if (mode == 1)
				{
					dialog.lineStart = 3;
					switch (game.menuCursor)
					{
						case 0:
							dialog.pattern = "\u53ea\u8981\u6211\u5728\u6ca1\u4eba\u6562\u5bf9\u7267\u573a\u6709\u60f3\u6cd5\u3002";
							break;
						case 1:
							dialog.pattern = "\u6211\u8981\u4ece\u65b0\u593a\u8d70\uff01";
							break;
						case 2:
							dialog.pattern = "\u6709\u671d\u4e00\u65e5\u6211\u4f1a\u6210\u529f\u7684\u3002\u3002\u3002";
							break;
						default:
							break;
					}
				}
				// After drawing, the state jumps to 503, so this frame is drawn only once for each
				// entry into 501.
				dialog.drawLabel(graphics, 16777215, 30, game.screenHeight / 2 + 8, false);
				game.subState = 503;
				return;
			}

			case 1000:
				// Only an endRace ending advances raceTicks. Otherwise the count is capped at 11.
				if (endRace)
				{
					game.raceTicks++;
				}
				else if (game.raceTicks > 11)
				{
					game.raceTicks = 11;
				}
				// Saves after raceTicks is updated, so the stored value includes this change.
				game.saveGame();
				// A count of 15 leaves for screen 49. Any other count reloads the sprites for the
				// front screen.
				if (game.raceTicks == 15)
				{
					game.screenId = 49;
				}
				else
				{
					loadFront2Sprites();
				}
				// Asks for a collection after images have been loaded or dropped.
				System.gc();
				return;

			case 2000:
				game.saveGame();
				loadFront2Sprites();
				// Flags the scene for a redraw after the sprites have been reloaded.
				dirty = true;
				System.gc();
				break;

			default:
				break;
		}
	}
}
