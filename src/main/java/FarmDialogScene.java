import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FarmDialogScene {

	boolean finished2 = false, finished3 = false;
	private int timer, mode;
	private RacerCanvas game;
	public Car[] cars = new Car[6];
	
	private int shownValue = 0, targetValue = 0;

	private int cellSize;
	private int mode2;
	
	private boolean dirty;
	private Image background;
	private Graphics bufferGraphics = null;
	private TileMap dialog;
	private ImageBank sprites = null;
	
	private Image overlayImage = null;
	private Image backImage = null;
	private Image buttonImage = null;
	private Image badge = null;
	private Image overlayImage2 = null;
	private boolean[] flags = new boolean[3];
	private int[] values = new int[3];
	private int[] levels = new int[3];
	private int barWidth = 0, barEndX = 0, barStartX, barMaxWidth;
	private int expression;
	private String[] names = new String[] { "伊迪克", "弗克斯", "法莫", "奶牛" };

	private int engineLevel;
	private int[][] colorPairs = new int[][] { { 37375, 8374527 },
			{ 16736768, 16756863 }, { 4878079, 4896255 } };

	public FarmDialogScene(RacerCanvas game) {
		this.game = game;
		this.sprites = game.menu;
	}

	
	private void fillScreen(Graphics graphics, int color) {
		ImageBank.fillRect(graphics, 0, 0, game.screenWidth, game.screenHeight, color);
	}

	
	/**
	 * Runs as a sequence of sub-states: 0 sets up, 5 and then 2 each hold a splash image for 30
	 * ticks, 3 loads sprites, 4 slides the title in, and 1000 loads the rest and leaves for screen
	 * 54. Sub-state 1 is never entered here.
	 */
	public final void paintIntro(Graphics graphics) {
		switch (game.subState) {
		case 0:
			game.loadGame();
			if (game.screenWidth <= 150) {
				game.menuHeight = 60;
				game.menuHeight1 = 60;
				game.scrollSpeed = 160;
				game.scrollSpeed1 = 120;
			} else if (game.screenWidth > 150 && game.screenWidth < 180) {
				game.menuHeight = 88;
				game.menuHeight1 = 88;
				game.scrollSpeed = 220;
				game.scrollSpeed1 = 180;
			} else if (game.screenWidth > 180) {
				game.menuHeight1 = game.menuHeight = game.centerX;
				game.scrollSpeed = 305;
				game.scrollSpeed1 = 265;
			}
			game.menuHeightMax = game.menuHeight1 + 10;
			background = Image.createImage(game.screenWidth, game.screenHeight);
			bufferGraphics = background.getGraphics();
			// For example, a scrollSpeed of 160, 220 or 305 gives a cellSize of 8, 11 or 15.
			cellSize = game.scrollSpeed / 20;
			try {
				overlayImage = Image.createImage("/title.png");
				backImage = Image.createImage("/back.png");
				buttonImage = Image.createImage("/ui.png");
				badge = Image.createImage("/m1.png");
				overlayImage2 = Image.createImage("/m2.png");

			} catch (Exception ex) {
			}
			game.subState = 5;
			break;
		case 2:

			if (game.stateTicks == 0) {
				fillScreen(graphics, 16777215);
				graphics.drawImage(overlayImage2, game.screenWidth >> 1,
						game.screenHeight >> 1, 3);
			}

			if (game.stateTicks > 30) {
				if (game.getHeight() > 190) {
					ImageBank.fillRect(graphics, 0, 0, game.screenWidth,
							game.getHeight() + 16, 0);
				}
				bufferGraphics.setColor(0);
				bufferGraphics.fillRect(0, 0, game.screenWidth,
						game.screenHeight);

				game.menuCursor = 0;
				game.subState++;
				dialog = game.tracks;
				game.playMusic("00_m_intro");
			}

			break;

		case 3:
			sprites.open("front");
			for (int i = 0; i < 20; i++) {
				sprites.loadImage(i, (0 + i));
			}
			sprites.close();
			game.subState++;
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
			// Starting positions for the slide in case 4. The title starts 55 px past the right
			// edge, and the sprite starts 106 px left of the origin.
			clipTop = game.screenWidth + 55;
			this.mode = -106;
			break;

		case 4:
			// Both move 20 px per tick and clamp at their resting X. Only the sprite reaching its
			// stop ends the intro, so the title must already have stopped by then.
			clipTop -= 20;
			if (clipTop <= game.centerX + 5) {
				clipTop = game.centerX + 5;
			}
			this.mode += 20;
			if (this.mode >= game.centerX - 54) {
				this.mode = game.centerX - 54;
				game.subState = 1000;
			}

			graphics.drawImage(background, 0, 0, 20);

			// Cycles frames 17, 18 and 19, advancing one frame every 2 ticks.
			sprites.drawImageAnchor(
					17 + (game.stateTicks >> 1) % 3,
					graphics, this.mode, 9, anchor);

			graphics.drawImage(overlayImage, clipTop, overlayImage.getHeight()
					- 10, 17);
			break;

		case 5:
			if (game.stateTicks == 0) {
				fillScreen(graphics, 16777215);
				
				graphics.drawImage(badge, game.screenWidth >> 1, game.screenHeight >> 1, 3);
			}

			if (game.stateTicks > 30) {
				game.subState = 2;
			}

			break;
		case 1000:
			sprites.open("front2");
			for (int i = 0; i < 12; i++) {
				sprites.loadImage(i, (30 + i));
			}
			sprites.close();
			game.screenId = 54;
			// Must stay below 3, because it indexes the three rows of colorPairs.
			mode2 = game.randomInt(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the same sprites as intro states 3 and 1000. "front" fills indices 0–19 and "front2"
	 * fills 30–41, which drawTrack draws from.
	 */
	final void loadResources() {
		sprites.open("front");
		for (int i = 0; i < 20; i++) {
			sprites.loadImage(i, (0 + i));
		}
		sprites.close();
		sprites.open("front2");
		for (int i = 0; i < 12; i++) {
			sprites.loadImage(i, (30 + i));
		}
		sprites.close();
		game.screenId = 2;
		game.levelIndex = game.raceOver ? 1 : 0;
		mode2 = game.randomInt(3);
	}

	
	final void createBuffer() {
		// Dropping the old buffer first means both images are not held at once while the new one
		// is allocated.
		background = null;
		bufferGraphics = null;
		background = Image.createImage(game.screenWidth + 1,
				game.screenHeight + 1);
		bufferGraphics = background.getGraphics();
	}

	/**
	 * Draws the background and the road.
	 */
	private void drawTrack(Graphics graphics, boolean flag) {
		int i3 = game.screenWidth / 21;
		int k;
		if (flag) {
			// The extra column covers the partial tile at the right edge. For example, a width of
			// 176 gives 9 columns covering 180 px.
			int i1 = game.screenWidth / 20 + 1;
			int j1 = game.screenHeight / 20 - 1;
			for (k = 0; k < i1; k++) {
				for (int j = 0; j < 2; j++) {
					sprites.drawImage(30, graphics, k * 20, j * 20);
				}

				for (int x = 0; x < j1; x++) {
					sprites.drawImage(31, graphics, k * 20, 30 + x * 20);
				}

			}

			ImageBank.fillGradient(graphics, 0, 60, game.screenWidth,
					game.screenHeight - 70, colorPairs[mode2][0],
					colorPairs[mode2][1]);

			sprites.drawImageAnchor(32, graphics, game.centerX - 32,
					game.screenHeight - 14, groundAnchor);

			sprites.drawImageAnchor(33, graphics, game.centerX + 14,
					game.screenHeight - 14, groundAnchor);

			if (mode2 == 2) {
				sprites.drawImageAnchor(16, graphics, 24, game.screenHeight - 50, groundAnchor);
			}

			sprites.drawImage(9, graphics, 0, 60);
		} else {
			ImageBank.fillGradient(graphics, 0, 0, game.screenWidth,
					game.screenHeight, colorPairs[mode2][0],
					colorPairs[mode2][1]);
		}
		// Uses <= so one more 21 px tile is drawn than fits. For example, a width of 176 gives 9
		// tiles reaching 189 px.
		for (k = 0; k <= i3; k++) {

			sprites.drawImageAnchor(30 + (mode2 == 1 ? 6 : 5), graphics, k * 21,
					game.screenHeight - 14, groundAnchor);
		}

		graphics.setColor(0x4a4a52);
		graphics.fillRect(0, game.screenHeight - 14, game.screenWidth, 4);

		sprites.drawImageAnchor(34, graphics, 7, game.screenHeight - 14, groundAnchor);
	}

	/**
	 * Runs up to two moving sprites along the ground line, one per slot j; the third array slot is
	 * unused. An idle slot may spawn only on ticks divisible by 20. It then enters 10 px beyond
	 * either edge and moves 5–9 px per tick toward the other edge.
	 */
	private void drawBonus(Graphics graphics) {
		int i1;
		for (int j = 0; j < 2; j++) {
			if (!flags[j]) {
				if (game.stateTicks % 20 == 0) {
					if ((i1 = game.randomInt(100)) > 50) {
						flags[j] = true;
						i1 = game.randomInt(100);

						if (i1 > 50) {
							values[j] = game.screenWidth + 10;
							levels[j] = -1 * (game.randomInt(5) + 5);
						} else {
							values[j] = -10;
							levels[j] = game.randomInt(5) + 5;
						}
					}
				}
			} else if (values[j] <= game.screenWidth + 20 && values[j] >= -20) {
				// A negative speed moves left and draws frame 12+2j; otherwise the frame is 13+2j.
				if (levels[j] < 0) {
					sprites.drawImageAnchor(
							0 + (j << 1) + 12, graphics,
							values[j], game.screenHeight - 14, cellCol);
				} else {
					sprites.drawImageAnchor(
							0 + (j << 1) + 13, graphics,
							values[j], game.screenHeight - 14, cellCol);
				}
				values[j] += levels[j];
			} else {
				flags[j] = false;
			}

		}
	}
	
	private void drawPrompt(Graphics graphics, boolean s1) {
		ImageBank.fillRect(graphics, game.centerX - 59, game.screenHeight / 2 - 40, 118, 80, 169);
		ImageBank.strokeRect(graphics, game.centerX - 58, game.screenHeight / 2 - 39, 115, 77, 0xffffff);
		ImageBank.strokeRect(graphics, game.centerX - 59, game.screenHeight / 2 - 40, 117, 79, 0);

		if (s1) {
			ImageBank.drawText(graphics, game.centerX,
					game.screenHeight / 2 - 30 + 15 - 10, "请开始新游戏", textAnchor, 16777215);
		} else {
			ImageBank.drawText(graphics, game.centerX,
					game.screenHeight / 2 - 30 + 12 - 10, "选择将清", textAnchor, 16777215);

			ImageBank.drawText(graphics, game.centerX,
					game.screenHeight / 2 - 30 + 32 - 10, "除游戏记录", textAnchor, 16777215);
			ImageBank.drawText(graphics, game.centerX,
					game.screenHeight / 2 - 30 + 45, "1.是    2.否", textAnchor, 16777215);
		}
		// The prompt is drawn once. Moving the sub-state off 3000/4000 lands in the default case,
		// so later frames leave it on screen.
		game.subState++;
	}

	
	public final void paintPressKey(Graphics graphics) {
		switch (game.subState) {
		case 0:
			game.subState++;
			// This choice matches the cursor paintMainMenu later takes from levelIndex.
			game.menuCursor = game.raceOver ? 1 : 0;
			drawTrack(bufferGraphics, true);
			break;

		case 1:
			graphics.drawImage(background, 0, 0, 20);

			sprites.drawImageAnchor(
					17 + (game.stateTicks >> 1) % 3,
					graphics, game.centerX - 54, 9, 20);

			graphics.drawImage(overlayImage, game.screenWidth >> 1, overlayImage.getHeight()
					- 10, 17);

			drawBonus(graphics);

			// Blinks the text, showing it for 2 ticks and hiding it for 2.
			if ((game.stateTicks >> 1 & 1) == 0) {
				graphics.drawString("按任意键继续", game.centerX, game.screenHeight / 2 + 15, textAnchor);
			}

			graphics.drawImage(backImage, game.screenWidth / 2, 120, textAnchor);

			break;
		case 1000:
			game.screenId = 2;
			game.levelIndex = game.raceOver ? 1 : 0;
		default:
			break;
		}
	}

	
	/**
	 * Main menu. Sub-states 3000 and 4000 show a confirmation prompt over
	 * the menu; sub-state 1000 dispatches on the selected entry.
	 */
	public final void paintMainMenu(Graphics graphics) {
		switch (game.subState) {
		case 0:
			game.subState++;
			game.menuCursor = game.levelIndex;
			drawTrack(bufferGraphics, true);
			break;
		case 1:
		case 3000:
		case 4000:
		{
			int centeredMenuWidth = 90;
			int startX = game.centerX - (centeredMenuWidth >> 1);      // left X of menu window
			int startY = game.screenHeight >> 1;          // vertical center

			graphics.drawImage(background, 0, 0, anchor);
			sprites.drawImageAnchor(17 + (game.stateTicks >> 1)%3, graphics, game.centerX - 54, 9,
					anchor);

			graphics.drawImage(overlayImage, game.screenWidth >> 1, overlayImage.getHeight() - 10, 17);
			graphics.drawImage(backImage, game.screenWidth / 2, 120, textAnchor);

			drawBonus(graphics);

			// The box is centered on the screen. For example, a height of 208 puts it from y 57 to
			// 182, with six entries 20 px apart.
			final int menuTop = startY - 4 - 60 + 17;
			final int menuHeight = 125;
			graphics.setColor(0xffffff);
			graphics.fillRect(startX, menuTop, centeredMenuWidth, menuHeight);
			ImageBank.strokeRect(graphics, game.centerX - 44, game.screenHeight / 2 - 59 - 4 + 17, 87, 122, 0x808080);
			int itemY = menuTop + 5;
			sprites.drawImageAnchor(2, graphics, game.centerX, itemY, textAnchor);
			itemY += 20;
			sprites.drawImageAnchor(3, graphics, game.centerX, itemY, textAnchor);
			itemY += 20;
			sprites.drawImageAnchor(4, graphics, game.centerX, itemY, textAnchor);
			itemY += 20;
			sprites.drawImageAnchor(5, graphics, game.centerX, itemY, textAnchor);
			itemY += 20;
			sprites.drawImageAnchor(7, graphics, game.centerX, itemY, textAnchor);
			itemY += 20;
			sprites.drawImageAnchor(8, graphics, game.centerX, itemY, textAnchor);
			// Cursor next to the selected entry
			sprites.drawImageAnchor(1, graphics, game.centerX - 36, game.screenHeight / 2 - 58 - 2 + game.menuCursor * 20 + 20, anchor);
			if (game.subState == 4000) {
				drawPrompt(graphics, false);
			} else if (game.subState == 3000) {
				drawPrompt(graphics, true);
			}
			break;
		}
		case 1000:
			// Maps the six entries, cursor 0–5, to sub-states 2000–2005.
			game.subState = 2000 + game.menuCursor;
			break;
		case 2000:
			// With a saved race, entry 0 asks for confirmation (4000) before starting over.
			// Otherwise it goes straight to a new game (5000).
			if (game.raceOver) {
				game.subState = 4000;
			} else {
				game.subState = 5000;
			}
			break;
		case 2001:
			// Without a saved race, entry 1 only shows the "start a new game" prompt.
			if (game.raceOver) {
				game.screenId = 36;
			} else {
				game.subState = 3000;
			}
			break;
		case 2002:
			game.screenId = 5;
			break;
		case 2003:
			game.screenId = 6;
			break;
		case 2004:
			game.screenId = 7;
			break;
		case 2005:
			game.screenId = 16;
			break;
		case 5000:
			game.screenId = 13;
			game.resetGame();
			// Set after resetGame, so the next visit to the menu treats a race as present.
			game.raceOver = true;
		default:
			break;
		}
	}

		
	public final void paintHelp(Graphics graphics) {
		switch (game.subState) {
		case 0:
			drawTrack(bufferGraphics, false);
			ImageBank.drawTextShadow(bufferGraphics, game.centerX, 3, "游戏帮助", 17, 0xffffff, 0);
			game.menuCursor = 0;
			game.subState++;
			break;
		case 1:
			graphics.drawImage(background, 0, 0, 20);
			if (game.menuCursor != 0) {
				// The page arrows are hidden on the first (0) and last (2) of the three pages.
				sprites.drawImageAnchor(0, graphics, game.centerX - 50, 5, 17);
			}
			if (game.menuCursor != 2) {
				sprites.drawImageAnchor(1, graphics, game.centerX + 50, 5, 17);
			}
			switch (game.menuCursor) {
			case 0:
				for (int j = 0; j < rulesText.length; j++) { 
					dialog.drawText(graphics, 20,
							40 + j * 18, rulesText[j], 0, 0);
				}
				break;
			case 1:
				for (int j = 0; j < shopText.length; j++) { 
					dialog.drawText(graphics, 20,
							40 + j * 18, shopText[j], 0, 0);
				}
				break;
			case 2:
				for (int j = 0; j < controlsText.length; j++) { 
					dialog.drawText(graphics, 20,
							40 + j * 18, controlsText[j], 0, 0);
				}
				break;
			default:
				break;
			}
			// The page is drawn once. Sub-state 2 paints nothing, so the frame stays until
			// subState returns to 1.
			game.subState++;
			break;
		case 1000:
			game.menuCursor = 2;
			game.screenId = 2;
			game.levelIndex = 2;
		default:
			break;

		}
	}

	private int difficulty1;
	/**
	 * Values follow the MIDP Graphics anchor bits. 20 is TOP|LEFT, 33 is HCENTER|BOTTOM and 36 is
	 * LEFT|BOTTOM.
	 */
	private byte anchor = 20, cellCol = 33, groundAnchor = 36;
	private int xStart = 0, yStart = 0, xCol = 0, xMax = 0;
	private boolean isFull;
	private int maxValue = 100;

    private static String[] rulesText = new String[] {
			"游戏模式：" +
                    "1。竞赛模式：",
    		"可自由选择赛道和场地，",
			"可以通过比赛赢得奖金。",
			"2。剧情模式：根据游戏",
			"的背景，有追击，限时，",
			"和竞赛3种模式。追击：",
			"用自己的车身把敌人的能",
			"量耗尽。限时：在规定的",
			"时间内完成比赛。竞赛：",
			"以相应的名次获得奖励。",
			};

    private static String[] shopText = new String[] {
			"商店系统：1。配件购买：",
    		"有发动机，轮胎，和车身。",
			"2。道具购买：有加速器，",
			"机油，和炸弹，每样最多",
			"可买10个。3。配件修理：",
			"根据损坏程度支付费用。",
			"4。配件耐久：发动机耐久",
			"小于30%时汽车性能下降。",
			"车身耐久为0时不能行驶，",
			"轮胎耐久低时转弯会打滑。",
			};

    private static String[] controlsText = new String[] {
			"游戏操作：1。方向键前",
    		"为加速，方向键后为减速。",
			"左右键分别为左转与右转，",
			"对应游戏中的提示箭头。",
			"数字键2，8，4，6对应方",
			"向上下左右，#键为跳过。",
			"2。数字键1扔炸弹。数字",
			"键5使用加速器，数字键3",
			"使用机油。左软键菜单，",
			"右软键取消，中间键确定。",
			};
	
		
	/**
	 * Rows are parallel to labelTable, so entry [r][c] of each describes the same item. The last
	 * row has only three entries in both.
	 */
	private int[][] priceTable = new int[][] {
			{ 400, 750, 1500, 3000 },
			{ 500, 1000, 2500, 5000 },
			{ 750, 1500, 3500, 6500 },
			{ 1500, 1500, 1500 } };
	private String[][] labelTable = new String[][] {
			{ "标准型", "运动型", "比赛型", "方程型" },
			{ "1500毫升", "2000毫升", "6缸 3000毫升", "8缸 3500毫升" },
			{ "铁合金", "铝合金", "碳纤维", "钛合金" },
			{ "\u6c14\u85d5", "\u6241\u629a", "\u78d0\u710a" } };

	private byte backAnchor = 40;
	private byte textAnchor = 17;

	public int clipTop;
}
