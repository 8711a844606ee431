/*
 * Runs the menu, shop, story-dialogue, loading, race and results screens of a top-down racing
 * game, one frame per call, with the public screen methods switching on the canvas's subState and
 * moving it on. A screen usually draws its static scene into the off-screen background image at
 * sub-state 0, blits that image and draws its overlays at a later sub-state, and leaves by setting
 * screenId from sub-state 1000 or above. Loader methods fill numbered slots of the shared
 * ImageBank a step per frame while drawLoadingText animates a banner, and later screens draw those
 * slot numbers, so the matching loader must have run first. Races run through render, which calls
 * updateState, updateRank and the six Car objects in buttons each frame, and the shared TileMap
 * serves both as the scrolling track and as the dialogue text box. Fields such as clipTop, mode,
 * timer and finished are reused by several screens, so values set on one screen can reach the
 * next.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FarmDialogScene {

	/**
	 * Written only by the shop detail page at sub-states 11, 21 and 31: finished2 is true while
	 * the item page is drawn and finished3 while the repair page is drawn; both are false on the
	 * parts page.
	 */
	boolean finished2 = false, finished3 = false;
	/**
	 * timer holds the ending's scrolling text y in paintEnding and, in the results flow, the count
	 * of cars with more points than the player; mode holds the sliding sprite's x during the intro
	 * and the unfinished-ending dialogue set chosen in updateEventScene.
	 */
	private int timer, mode;
	private RacerCanvas game;
	public Car[] cars = new Car[6];
	
	/**
	 * shownValue is the speed number drawn by drawStatusBars, eased toward the current gear's
	 * target speed by 10 per frame; drawLoading sets it to 0 when a race finishes loading.
	 */
	private int shownValue = 0, targetValue = 0;

	/**
	 * Number of 20-px map tiles drawn per row and per column by drawMapTiles; set once in
	 * paintIntro from scrollSpeed.
	 */
	private int cellSize;
	/**
	 * Sky variant 0 to 2, drawn at random whenever the intro or loadResources loads the front2
	 * images; it indexes colorPairs and picks the extra decorations in drawTrack.
	 */
	private int mode2;
	
	private boolean dirty;
	/**
	 * Back buffer that static scenes are drawn into. It is screen-sized after the intro,
	 * createBuffer or drawStep, but drawLoading replaces it with a square of scrollSpeed1 + 1
	 * pixels for the race view, so menu screens after a race rely on drawStep or createBuffer
	 * having rebuilt it.
	 */
	private Image background;
	private Graphics bufferGraphics = null;
	/**
	 * The game's TileMap: it holds the race map and also the dialogue fields pattern and lineStart
	 * that drawScene, render and updateEventScene fill before calling drawLabel. The intro,
	 * drawScene and drawLoading assign it from game.tracks.
	 */
	private TileMap dialog;
	/**
	 * Shared image bank from game.menu: open, a run of loadImage(entry, slot) calls and close put
	 * archive entries into numbered slots, and every drawImage or drawImageAnchor here names one
	 * of those slots.
	 */
	private ImageBank sprites = null;
	
	/**
	 * Title, back, bottom-bar and splash images loaded in paintIntro's first step; they stay null
	 * if that loading throws.
	 */
	private Image overlayImage = null;
	private Image backImage = null;
	private Image buttonImage = null;
	private Image badge = null;
	private Image overlayImage2 = null;
	/**
	 * State of the two drifting decorations in drawBonus, per lane: flags says whether the lane is
	 * on screen, values holds its x and levels its signed speed in pixels per frame. Only indexes
	 * 0 and 1 are touched.
	 */
	private boolean[] flags = new boolean[3];
	private int[] values = new int[3];
	private int[] levels = new int[3];
	/**
	 * barWidth names the tile archive ("tile" plus this number) and barStartX is how many tile
	 * images drawLoading loads, both set by setupLevel; barEndX picks which of two dialogue sets
	 * drawScene shows; profileIndex is the map index that selects rows of setupLevel's
	 * start-position and heading tables.
	 */
	private int barWidth = 0, barEndX = 0, barStartX, profileIndex;
	/**
	 * Frame counter for the loading banner; only its value modulo 7 is read.
	 */
	private int loadingTicks;
	/**
	 * Display names indexed by car type: by carPhase in drawSettlement and through the order table
	 * on the standings screen.
	 */
	private String[] names = new String[] { "伊迪克", "弗克斯", "法莫", "奶牛" };

	/**
	 * Map number of the previous story race, so the next random pick differs; drawLoading resets
	 * it to 100, a value no pick can equal, at stage 0.
	 */
	private int previousMap;
	/**
	 * Top and bottom gradient colours for each sky variant mode2.
	 */
	private int[][] colorPairs = new int[][] { { 37375, 8374527 },
			{ 16736768, 16756863 }, { 4878079, 4896255 } };

	/**
	 * Keeps the canvas in both game and canvas, which name the same object; render reads canvas
	 * while the other methods read game.
	 */
	public FarmDialogScene(RacerCanvas game) {
		this.game = game;
		this.canvas = game;
		this.sprites = game.menu;
	}

	
	/**
	 * Paints the area screenWidth by screenHeight from the origin in one colour.
	 */
	private void fillScreen(Graphics graphics, int color) {
		ImageBank.fillRect(graphics, 0, 0, game.screenWidth, game.screenHeight, color);
	}

	
	/**
	 * Intro sequence. Sub-state 0 sizes the layout and loads images, then jumps to 5; 5 shows the
	 * first splash for 30 ticks and goes to 2; 2 shows the second splash, starts the music and
	 * goes to 3; 3 loads the front images; 4 slides the title in; 1000 loads the second front set
	 * and switches screenId to 54.
	 */
	public final void paintIntro(Graphics graphics) {
		switch (game.subState) {
		case 0:
			game.loadGame();
			// Picks menu heights and the two scroll sizes from the screen width. A 176-px-wide
			// screen takes the middle branch: menuHeight 88, scrollSpeed 220, scrollSpeed1 180. In
			// every branch scrollSpeed is 40 px larger than scrollSpeed1.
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
			} else if (game.screenWidth >= 180) {
				// Wide screens use half the width, centerX, as both menu heights.
				game.menuHeight1 = game.menuHeight = game.centerX;
				game.scrollSpeed = 305;
				game.scrollSpeed1 = 265;
			}
			game.menuHeightMax = game.menuHeight1 + 10;
			// Screen-sized back buffer for the intro and menus; drawLoading later swaps it for the
			// square race buffer.
			background = Image.createImage(game.screenWidth, game.screenHeight);
			bufferGraphics = background.getGraphics();
			// Tiles per side for drawMapTiles: scrollSpeed 220 gives 11 tiles of 20 px, 220 px,
			// which is two tiles more than the 180-px scrollSpeed1 of the same branch.
			cellSize = game.scrollSpeed / 20;
			// An exception from any createImage skips the loads after it and is discarded, leaving
			// those images null.
			try {
				overlayImage = Image.createImage("/title.png");
				backImage = Image.createImage("/back.png");
				buttonImage = Image.createImage("/ui.png");
				badge = Image.createImage("/m1.png");
				overlayImage2 = Image.createImage("/m2.png");

			} catch (Exception ex) {
			}
			// Goes straight to the first splash; the steps then run 5, 2, 3, 4 and 1000.
			game.subState = 5;
			break;
		case 2:

			// The splash is painted only on the first tick of this sub-state; later ticks paint
			// nothing until the 30-tick wait ends.
			if (game.stateTicks == 0) {
				fillScreen(graphics, 16777215);
				graphics.drawImage(overlayImage2, game.screenWidth >> 1,
						game.screenHeight >> 1, 3);
			}

			if (game.stateTicks > 30) {
				// On canvases taller than 190 px the full reported height plus 16 is painted
				// black, reaching past screenHeight.
				if (game.getHeight() > 190) {
					ImageBank.fillRect(graphics, 0, 0, game.screenWidth,
							game.getHeight() + 16, 0);
				}
				bufferGraphics.setColor(0);
				bufferGraphics.fillRect(0, 0, game.screenWidth,
						game.screenHeight);

				// Leaving the splash resets the menu cursor, clears the back buffer to black and
				// binds the dialog TileMap before the title animation starts.
				game.menuCursor = 0;
				game.subState++;
				dialog = game.tracks;
				game.playMusic("00_m_intro");
			}

			break;

		case 3:
			// Loads front archive entries 0 to 19 into slots 0 to 19; slots 17 to 19 are the three
			// animation frames drawn on the title screens.
			sprites.open("front");
			for (int i = 0; i < 20; i++) {
				sprites.loadImage(i, (0 + i));
			}
			sprites.close();
			game.subState++;
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
			// Start positions for the slide-in: the title starts 55 px beyond the right edge and
			// the sprite at x = -106; case 4 moves each 20 px per frame toward the middle.
			clipTop = game.screenWidth + 55;
			this.mode = -106;
			break;

		case 4:
			// With a 176-px screen (centerX 88) the title goes 231, 211, ... and clamps at 93 on
			// the seventh frame, while the sprite goes from -106 to 34, which is centerX - 54,
			// also on the seventh frame.
			clipTop -= 20;
			if (clipTop <= game.centerX + 5) {
				clipTop = game.centerX + 5;
			}
			this.mode += 20;
			// Only the sprite reaching centerX - 54 moves on to 1000; the title's clamp does not
			// end the step.
			if (this.mode >= game.centerX - 54) {
				this.mode = game.centerX - 54;
				game.subState = 1000;
			}

			graphics.drawImage(background, 0, 0, 20);

			// Animation frame 17, 18 or 19: (stateTicks >> 1) % 3 advances one frame every two
			// ticks, so the cycle repeats every six ticks.
			sprites.drawImageAnchor(
					17 + (game.stateTicks >> 1) % 3,
					graphics, this.mode, 9, anchor);

			// Anchor 17 is Graphics.TOP | Graphics.HCENTER, so clipTop is the title's centre x and
			// its top sits 10 px above its own height.
			graphics.drawImage(overlayImage, clipTop, overlayImage.getHeight()
					- 10, 17);
			break;

		case 5:
			// First splash: white screen with the badge image centred (anchor 3 is HCENTER |
			// VCENTER), drawn once; after 30 ticks control passes to the second splash in case 2.
			if (game.stateTicks == 0) {
				fillScreen(graphics, 16777215);
				
				graphics.drawImage(badge, game.screenWidth >> 1, game.screenHeight >> 1, 3);
			}

			if (game.stateTicks > 30) {
				game.subState = 2;
			}

			break;
		// Loads front2 entries 0 to 11 into slots 30 to 41, used for the ground, portraits and
		// decorations, then leaves the intro; a new sky variant is drawn each time.
		case 1000:
			sprites.open("front2");
			for (int i = 0; i < 12; i++) {
				sprites.loadImage(i, (30 + i));
			}
			sprites.close();
			game.screenId = 54;
			mode2 = game.randomInt(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the same two front sets as the intro without animation and returns to screen 2.
	 * levelIndex becomes 1 when raceOver is set, and paintMainMenu copies levelIndex into the
	 * cursor, so the cursor opens on the second entry.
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

	
	/**
	 * Replaces the back buffer with one 1 px larger than the screen each way. The old references
	 * are cleared first so the old image can be reclaimed before the new one is allocated.
	 */
	final void createBuffer() {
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
		// i3 + 1 ground tiles 21 px apart are drawn below: width 176 gives i3 = 8, nine tiles with
		// the last at x 168.
		int i3 = game.screenWidth / 21;
		int k;
		if (flag) {
			// With flag set the upper scenery is tiled: i1 columns of 20 px, two rows of slot 30
			// at y 0 and 20, then j1 rows of slot 31 from y 30. A 176 by 208 screen gives 9
			// columns and 9 rows of slot 31; the gradient then covers from y 60 down.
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

			// Sky gradient of the current variant, from y 60 to 10 px above the bottom; the ground
			// strip drawn later covers the rest.
			ImageBank.fillGradient(graphics, 0, 60, game.screenWidth,
					game.screenHeight - 70, colorPairs[mode2][0],
					colorPairs[mode2][1]);

			sprites.drawImageAnchor(32, graphics, game.centerX - 32,
					game.screenHeight - 14, groundAnchor);

			sprites.drawImageAnchor(33, graphics, game.centerX + 14,
					game.screenHeight - 14, groundAnchor);

			// Variant 2 adds one extra decoration on the left above the ground.
			if (mode2 == 2) {
				sprites.drawImageAnchor(16, graphics, 24, game.screenHeight - 50, groundAnchor);
			}

			sprites.drawImage(9, graphics, 0, 60);
		} else {
			ImageBank.fillGradient(graphics, 0, 0, game.screenWidth,
					game.screenHeight, colorPairs[mode2][0],
					colorPairs[mode2][1]);
		}
		for (k = 0; k <= i3; k++) {

			// Ground tile 36 for variant 1 and tile 35 for the other variants.
			sprites.drawImageAnchor(30 + (mode2 == 1 ? 6 : 5), graphics, k * 21,
					game.screenHeight - 14, groundAnchor);
		}

		// 4-px dark strip whose top is at screenHeight - 14, where the ground tiles rest.
		graphics.setColor(0x4a4a52);
		graphics.fillRect(0, game.screenHeight - 14, game.screenWidth, 4);

		sprites.drawImageAnchor(34, graphics, 7, game.screenHeight - 14, groundAnchor);
	}

	/**
	 * Moves two decorations across the bottom of the title screens; call once per frame. An idle
	 * lane may start only on ticks that are multiples of 20: a randomInt(100) result above 50
	 * starts it, and a second draw above 50 picks the right edge and a leftward speed, otherwise
	 * the left edge and a rightward speed, both of size randomInt(5) + 5.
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
				// Lane j uses sprite 12 + 2j when moving left and 13 + 2j when moving right, so
				// lane 0 draws 12 or 13 and lane 1 draws 14 or 15.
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
				// Once outside the range the lane goes idle and waits for the next 20-tick
				// boundary.
				flags[j] = false;
			}

		}
	}
	
	/**
	 * Draws a centred 118 by 80 message box; s1 true shows a one-line message, false a two-line
	 * message with a 1/2 choice. It also advances subState, so in paintMainMenu 3000 becomes 3001
	 * and 4000 becomes 4001, sub-states with no case, which stops the menu from being redrawn
	 * after this frame.
	 */
	private void drawPrompt(Graphics graphics, boolean s1) {
		// Dark blue fill (169 is 0x0000A9) with a white inner frame and a black outer frame one
		// pixel apart.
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
		game.subState++;
	}

	
	/**
	 * Press-any-key title screen. Sub-state 0 draws the scenery into the back buffer once;
	 * sub-state 1 never advances and redraws every frame, so the sprite animates, the decorations
	 * move and the prompt blinks; 1000 goes to the main menu.
	 */
	public final void paintPressKey(Graphics graphics) {
		switch (game.subState) {
		case 0:
			game.subState++;
			// Remembers the menu entry to preselect: 1 when raceOver is set, otherwise 0.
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

			// (stateTicks >> 1) & 1 is 0 for ticks 0-1, 4-5, 8-9 and so on, so the prompt shows
			// for two ticks and hides for two.
			if ((game.stateTicks >> 1 & 1) == 0) {
				graphics.drawString("按任意键继续", game.centerX, game.screenHeight / 2 + 15, textAnchor);
			}

			graphics.drawImage(backImage, game.screenWidth / 2, 120, textAnchor);

			break;
		// Falls through to default, which does nothing more.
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
		// Sub-state 0 prepares the scenery; 1, 3000 and 4000 redraw the menu every frame; 1000
		// turns the cursor into 2000 + cursor, which is handled on the next frame.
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
			// The menu window is 90 px wide, centred on centerX, with its top 47 px above the
			// screen's middle: for height 208 it spans y 57 to 182, the first entry is drawn at y
			// 62 and each next one 20 px lower.
			int centeredMenuWidth = 90;
			int startX = game.centerX - (centeredMenuWidth >> 1);      // left X of menu window
			int startY = game.screenHeight >> 1;          // vertical center

			graphics.drawImage(background, 0, 0, anchor);
			sprites.drawImageAnchor(17 + (game.stateTicks >> 1)%3, graphics, game.centerX - 54, 9,
					anchor);

			graphics.drawImage(overlayImage, game.screenWidth >> 1, overlayImage.getHeight() - 10, 17);
			graphics.drawImage(backImage, game.screenWidth / 2, 120, textAnchor);

			drawBonus(graphics);

			final int menuTop = startY - 4 - 60 + 17;
			final int menuHeight = 125;
			graphics.setColor(0xffffff);
			graphics.fillRect(startX, menuTop, centeredMenuWidth, menuHeight);
			// Grey frame about 3 px inside the white window on each side.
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
			// The prompt is drawn after the menu so it covers it; drawPrompt's subState++ then
			// freezes the screen on this frame.
			if (game.subState == 4000) {
				drawPrompt(graphics, false);
			} else if (game.subState == 3000) {
				drawPrompt(graphics, true);
			}
			break;
		}
		case 1000:
			game.subState = 2000 + game.menuCursor;
			break;
		// First entry: with raceOver set it opens the two-line yes/no prompt (4000); otherwise it
		// goes to 5000 to start a new game.
		case 2000:
			if (game.raceOver) {
				game.subState = 4000;
			} else {
				game.subState = 5000;
			}
			break;
		// Second entry: with raceOver set it switches to screen 36; otherwise it shows the
		// one-line prompt (3000).
		case 2001:
			if (game.raceOver) {
				game.screenId = 36;
			} else {
				game.subState = 3000;
			}
			break;
		// The remaining entries map directly to screens 5, 6, 7, 16 and 8.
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
		case 2006:
			game.screenId = 8;
			break;
		// Starts a new game: resetGame runs before raceOver is set, so the flag is true afterwards
		// whatever resetGame left in it; then it falls into default.
		case 5000:
			game.screenId = 13;
			game.resetGame();
			game.raceOver = true;
		default:
			break;
		}
	}

		
	/**
	 * Help screen with three pages. Sub-state 0 draws the title into the back buffer; 1 draws the
	 * page for menuCursor and then moves to 2, which has no case, so a page is drawn once each
	 * time subState is put back to 1; 1000 returns to the main menu with cursor 2.
	 */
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
			// The left arrow is hidden on page 0 and the right arrow on page 2, the ends of the
			// page range.
			if (game.menuCursor != 0) {
				sprites.drawImageAnchor(0, graphics, game.centerX - 50, 5, 17);
			}
			if (game.menuCursor != 2) {
				sprites.drawImageAnchor(1, graphics, game.centerX + 50, 5, 17);
			}
			switch (game.menuCursor) {
			case 0:
				// Lines start at y 40 and step 18 px, so ten lines end at y 202.
				for (int j = 0; j < rulesText.length; j++) { 
					ImageBank.drawText(graphics, 20,
							40 + j * 18, rulesText[j], 0, 0);
				}
				break;
			case 1:
				for (int j = 0; j < shopText.length; j++) { 
					ImageBank.drawText(graphics, 20,
							40 + j * 18, shopText[j], 0, 0);
				}
				break;
			case 2:
				for (int j = 0; j < controlsText.length; j++) { 
					ImageBank.drawText(graphics, 20,
							40 + j * 18, controlsText[j], 0, 0);
				}
				break;
			default:
				break;
			}
			game.subState++;
			break;
		// Returning sets levelIndex 2, which paintMainMenu copies into its cursor.
		case 1000:
			game.menuCursor = 2;
			game.screenId = 2;
			game.levelIndex = 2;
		default:
			break;

		}
	}

	/**
	 * Anchor values used below: 20 is TOP | LEFT, 33 BOTTOM | HCENTER and 36 BOTTOM | LEFT in
	 * Graphics terms.
	 */
	private byte anchor = 20, cellCol = 33, groundAnchor = 36;

    /**
     * Help page 0, one string per line. render's in-race help draws exactly ten lines from each
     * help array, so each of the three arrays needs at least ten entries.
     */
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

    /**
     * Help page 1; the same ten-line rule applies.
     */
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

    /**
     * Help page 2; the same ten-line rule applies.
     */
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
	 * Rows 0 to 2 hold the price of each of the four levels of a part, indexed by the part's level
	 * count; row 3 holds item prices indexed by item. Buying a part charges the entry for the next
	 * level, while repairs price damage from the entry for the current level.
	 */
	private int[][] priceTable = new int[][] {
			{ 400, 750, 1500, 3000 },
			{ 500, 1000, 2500, 5000 },
			{ 750, 1500, 3500, 6500 },
			{ 1500, 1500, 1500 } };
	/**
	 * Level names for the three parts, indexed like priceTable rows 0 to 2; the shop and the
	 * status screen read them with a level from 0 to 3.
	 */
	private String[][] labelTable = new String[][] {
			{ "标准型", "运动型", "比赛型", "方程型" },
			{ "1500毫升", "2000毫升", "6缸 3000毫升", "8缸 3500毫升" },
			{ "铁合金", "铝合金", "碳纤维", "钛合金" },
			{ "\u6c14\u85d5", "\u6241\u629a", "\u78d0\u710a" } };

	/**
	 * Graphics.TOP | Graphics.HCENTER, for centred text and sprites.
	 */
	private byte textAnchor = 17;

	/**
	 * Shared scratch value: slide position in the intro and standings, loaded-image counter in the
	 * event loaders, clip top in the ending, and the sub-state the shop resumes after its result
	 * banner.
	 */
	public int clipTop;

    /**
     * The six race cars, rebuilt by drawLoading for each race; index 0 is the player and is drawn
     * last so it appears on top.
     */
    public Car[] buttons = new Car[6];
    /**
     * Makes updateMenu hand over to screen 14 with levelIndex 1 instead of 0; loadFront2Sprites
     * clears it.
     */
    private boolean statusPanelActive;
    /**
     * Anchors: 20 TOP | LEFT, 36 BOTTOM | LEFT, 40 BOTTOM | RIGHT and 17 TOP | HCENTER, used for
     * soft-key labels and titles.
     */
    private byte defaultAnchor = 20;
    private byte selectAnchor = 36;
    private byte centerPivot = 40;
    private byte titlePosition = 17;

    /**
     * About screen: drawn once after the title is put into the back buffer; 1000 returns to the
     * main menu with cursor 4.
     */
    public final void paintAbout(Graphics graphics) {
        switch (this.game.subState) {
            case 0:
                drawTrack(this.bufferGraphics, false);
                ImageBank.drawTextShadow(this.bufferGraphics, this.game.centerX, 3, "关于我们", titlePosition, 16777215, 0);
                this.game.subState += 1;
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, defaultAnchor);
                graphics.drawString("示例游戏", this.game.screenWidth >> 1, 40, titlePosition);
                graphics.drawString("客服电话", this.game.screenWidth >> 1, 65, titlePosition);
                graphics.drawString("010-00000000", this.game.screenWidth >> 1, 90, titlePosition);
                this.game.subState += 1;
                return;
            case 1000:
                this.game.screenId = 2;
                this.game.levelIndex = 4;
                return;
            default:
                return;
        }
    }

    /**
     * Same pattern as paintAbout; the first call runs both steps and leaves subState at 2, which
     * has no case.
     */
    public final void paintFeatured(Graphics graphics) {
        switch (this.game.subState) {
            case 0:
                drawTrack(this.bufferGraphics, false);
                ImageBank.drawTextShadow(this.bufferGraphics, this.game.centerX, this.game.screenWidth <= 150 ? 3 : 15, "精彩推荐", 17, 16777215, 0);
                this.game.menuCursor = 0;
                this.game.subState += 1;
                // the first frame also blits the prepared background
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                this.game.subState += 1;
                return;
            case 1000:
                this.game.screenId = 2;
                this.game.levelIndex = 4;
                return;
            default:
                return;
        }
    }

    /**
     * Settings screen with one sound option. On entry soundOn is copied into slotCrashed[0] so
     * that 1000 can cancel by restoring it, while 999 keeps the new value and saves the options;
     * setupLevel also resets slotCrashed for every race, so the copy only matters while this
     * screen is open.
     */
    public final void paintSettings(Graphics graphics) {
        switch (this.game.subState) {
            case 0:
                this.game.slotCrashed[0] = this.game.soundOn;
                drawTrack(this.bufferGraphics, false);
                ImageBank.drawTextShadow(this.bufferGraphics, this.game.centerX, 3, "游戏设置", 17, 16777215, 0);
                this.game.menuCursor = 0;
                this.game.subState += 1;
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                // Layout is relative to a panel whose left edge is centerX - 56 and whose first
                // row is 35 px above the middle; the two arrow sprites bracket the value on the
                // cursor's row, 20 px per row.
                int left = this.game.centerX - 56;
                int top = this.game.screenHeight / 2 - 35;
                this.sprites.drawImageAnchor(0, graphics, left + 70, top + 1 + 20 * this.game.menuCursor, 17);
                this.sprites.drawImageAnchor(1, graphics, left + 103, top + 1 + 20 * this.game.menuCursor, 17);
                ImageBank.drawText(graphics, left + 5, top, "声音", 20, 0);
                // Shows the on or off label for the current soundOn.
                ImageBank.drawText(graphics, left + 81, top, new StringBuffer().append(this.game.soundOn ? "开" : "关").toString(), 20, 0);
                this.game.subState += 1;
                return;
            case 999:
                this.game.saveOptions();
                this.game.screenId = 2;
                this.game.levelIndex = 3;
                return;
            case 1000:
                this.game.soundOn = this.game.slotCrashed[0];
                this.game.screenId = 2;
                this.game.levelIndex = 3;
                return;
            default:
                return;
        }
    }

    /**
     * Character selection. Sub-state 0 loads the select images and draws the static layout into
     * the back buffer; sub-state 1 never advances and redraws the portraits and payment text every
     * frame; 1000 accepts the choice only when all three characters are marked paid, otherwise it
     * returns to 1.
     */
    public final void paintCharacterSelect(Graphics graphics) {
        int btnIndex;
        switch (this.game.subState) {
            case 0:
                // Select archive entries 0 to 5 go to slots 73 to 78: 73 and 74 are corner tiles,
                // 75 a corner badge, 76 to 78 one large image per character.
                this.sprites.open("select");
                btnIndex = 0;
                while (btnIndex < 6) {
                    this.sprites.loadImage(btnIndex, btnIndex + 73);
                    btnIndex += 1;
                }
                this.sprites.close();
                this.game.subState += 1;
                this.game.menuCursor = 0;
                int i;
                fillScreen(this.bufferGraphics, 16777215);
                // Corner staircases: with lateral 5 the rows hold 5, 4, 3, 2 and 1 tiles, 15 in
                // each corner, the top-left one from slot 73 and the bottom-right one from slot
                // 74.
                int lateral = this.game.screenWidth > 150 ? 5 : 4;
                for (int column = 0; column < lateral; column++) {
                    for (i = 0; i < lateral - column; i++) {
                        this.sprites.drawImage(73, this.bufferGraphics, -10 + i * 20, -10 + column * 20);
                        this.sprites.drawImage(74, this.bufferGraphics, this.game.screenWidth - 70 + i * 20 + column * 20, this.game.screenHeight - 20 - (column * 20));
                    }
                }
                this.sprites.drawImageAnchor(75, this.bufferGraphics, this.game.screenWidth, 0, 24);
                // btnIndex is reused as the top of a 31-line striped band just above the middle,
                // alternating two greys line by line.
                btnIndex = this.game.screenHeight / 2 - 3;
                for (i = 0; i < 31; i++) {
                    this.bufferGraphics.setColor(i % 2 == 0 ? 8421504 : 12632256);
                    this.bufferGraphics.drawLine(0, i + btnIndex, this.game.screenWidth, i + btnIndex);
                }
                this.sprites.drawImageAnchor(38, this.bufferGraphics, this.game.centerX, (this.game.screenHeight - 14) - (this.game.screenHeight > 150 ? 10 : 0), 33);
                this.sprites.drawImageAnchor(0, this.bufferGraphics, this.game.centerX - 36, btnIndex - 14, 20);
                this.sprites.drawImageAnchor(1, this.bufferGraphics, this.game.centerX + 36, btnIndex - 14, 24);
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                String[] names = new String[]{"伊迪克", "弗克斯", "法莫"};
                int margin = this.game.screenWidth / 8;
                // Side portraits show the neighbouring characters: (cursor + 2) % 3 on the left
                // and (cursor + 4) % 3 on the right, so cursor 0 puts character 2 left and
                // character 1 right.
                this.sprites.drawImageAnchor((this.game.menuCursor + 2) % 3 + 39, graphics, margin, this.game.screenHeight / 2 - 1, 17);
                this.sprites.drawImageAnchor((this.game.menuCursor + 4) % 3 + 39, graphics, this.game.screenWidth - margin, this.game.screenHeight / 2 - 1, 17);
                // The large image for the current character, slot 76 + cursor, rests with its
                // bottom 34 px below the middle.
                this.sprites.drawImageAnchor(this.game.menuCursor + 76, graphics, this.game.centerX, (this.game.screenHeight / 2) + 34, 33);
                ImageBank.drawText(graphics, this.game.centerX, this.game.screenHeight - 28 - (this.game.screenHeight > 150 ? 14 : 4), names[this.game.menuCursor], 17, 16777215);
                // number of characters still to be paid for
                i = 0;
                // Save bytes 0 to 2 hold each character's payment state, 2 meaning paid. With
                // bytes 2, 2, 0 the checks leave i at 1; with 2, 0, 2 at 2, since the third check
                // needs byte 1; with byte 0 at 0, at 3.
                if (this.game.getSaveByte(0) == 0) {
                    i = 3;
                }
                if (this.game.getSaveByte(0) == 2) {
                    i = 2;
                }
                if (this.game.getSaveByte(0) == 2 && this.game.getSaveByte(1) == 2) {
                    i = 1;
                }
                if (this.game.getSaveByte(0) == 2 && this.game.getSaveByte(1) == 2 && this.game.getSaveByte(2) == 2) {
                    i = 0;
                }
                graphics.setColor(0);
                // For the highlighted character, a paid state shows its paid message and, while
                // others remain, the remaining count; an unpaid state shows the choose prompt.
                if (this.game.menuCursor == 0) {
                    if (this.game.getSaveByte(0) == 2) {
                        graphics.drawString("伊迪克已付费", this.game.screenWidth / 2, 40, this.titlePosition);
                        if (i != 0) {
                            graphics.drawString(new StringBuffer("还有").append(i).append("个角色付费可进入游戏").toString(), this.game.screenWidth / 2, 60, this.titlePosition);
                        }
                    } else {
                        graphics.drawString("请选择角色", this.game.screenWidth / 2, 40, this.titlePosition);
                        if (i == 3) {
                            graphics.drawString("", this.game.screenWidth / 2, 60, this.titlePosition);
                        }
                    }
                }
                if (this.game.menuCursor == 1) {
                    if (this.game.getSaveByte(1) == 2) {
                        graphics.drawString("弗克斯已付费", this.game.screenWidth / 2, 40, this.titlePosition);
                        if (i != 0) {
                            graphics.drawString(new StringBuffer("还有").append(i).append("个角色付费可进入游戏").toString(), this.game.screenWidth / 2, 60, this.titlePosition);
                        }
                    } else {
                        graphics.drawString("请选择角色", this.game.screenWidth / 2, 40, this.titlePosition);
                        if (i == 2) {
                            graphics.drawString("", this.game.screenWidth / 2, 60, this.titlePosition);
                        }
                    }
                }
                if (this.game.menuCursor == 2) {
                    if (this.game.getSaveByte(2) == 2) {
                        graphics.drawString("法莫已付费", this.game.screenWidth / 2, 40, this.titlePosition);
                        if (i != 0) {
                            graphics.drawString(new StringBuffer("还有").append(i).append("个角色付费可进入游戏").toString(), this.game.screenWidth / 2, 60, this.titlePosition);
                        }
                    } else {
                        graphics.drawString("请选择角色", this.game.screenWidth / 2, 40, this.titlePosition);
                        if (i == 1) {
                            graphics.drawString("", this.game.screenWidth / 2, 60, this.titlePosition);
                        }
                    }
                }
                // Soft-key labels at the two bottom corners (36 BOTTOM | LEFT, 40 BOTTOM | RIGHT).
                graphics.drawString("确定", 0, this.game.screenHeight, this.selectAnchor);
                graphics.drawString("返回", this.game.screenWidth, this.game.screenHeight, this.centerPivot);
                return;
            case 1000:
                // Confirming stores the cursor as carPhase, the player's character, switches to
                // screen 36 and saves; without all three paid it drops back to sub-state 1.
                if (this.game.getSaveByte(0) == 2 && this.game.getSaveByte(1) == 2 && this.game.getSaveByte(2) == 2) {
                    this.game.carPhase = this.game.menuCursor;
                    this.game.screenId = 36;
                    this.game.saveGame();
                    return;
                }
                this.game.subState = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Reloads front2 entries 0 to 11 into slots 30 to 41, a range the race loaders also write,
     * then switches to screen 36, clears statusPanelActive and collects garbage.
     */
    private void loadFront2Sprites() {
        this.sprites.open("front2");
        for (int i = 0; i < 12; i++) {
            this.sprites.loadImage(i, i + 30);
        }
        this.sprites.close();
        this.game.screenId = 36;
        this.statusPanelActive = false;
        System.gc();
    }

    /**
     * Loads the in-game menu images one step per frame behind the loading banner, then after more
     * than 20 ticks opens screen 14.
     */
    public final void updateMenu(Graphics graphics) {
        drawLoadingText(graphics);
        // resources are loaded one bank per frame
        switch (this.game.subState) {
            case 0:
                // gamemenu entries 0 to 16 go to slots 0 to 16, then front entries 0 and 1 to
                // slots 100 and 101, the pair paintStats and the shop draw on either side of a
                // selection.
                this.sprites.open("gamemenu");
                for (int i = 0; i < 17; i++) {
                    this.sprites.loadImage(i, i + 0);
                }
                this.sprites.open("front");
                for (int i = 0; i < 2; i++) {
                    this.sprites.loadImage(i, i + 100);
                }
                this.sprites.close();
                System.gc();
                this.game.subState += 1;
                return;
            // shop entries 0 to 9 go to slots 50 to 59, used by drawPurchaseStep and
            // drawUpgradeBars.
            case 1:
                this.sprites.open("shop");
                for (int i = 0; i < 10; i++) {
                    this.sprites.loadImage(i, i + 50);
                }
                this.sprites.close();
                System.gc();
                this.game.subState += 1;
                return;
            // freerun entries 0 to 9 go to slots 73 to 82, used by paintStats.
            case 2:
                this.sprites.open("freerun");
                for (int i = 0; i < 10; i++) {
                    this.sprites.loadImage(i, i + 73);
                }
                this.sprites.close();
                System.gc();
                this.game.subState += 1;
                return;
            case 3:
                // Waits past 20 ticks so the banner is seen before the screen changes.
                if (this.game.stateTicks > 20) {
                    this.game.screenId = 14;
                    this.game.levelIndex = this.statusPanelActive ? 1 : 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws the menu backdrop: a top-to-bottom gradient, then either the corner staircases (dimmed
     * false) or a flat grey panel with tiled borders (dimmed true), the ground row at the bottom,
     * and for undimmed variant 0 the four-part wheel of paintMainMenu2. Callers use (false, 0) for
     * the wheel menu, (false, 2) for stats and results and (true, 1) for the shop.
     */
    private void drawBackdrop(Graphics graphics, boolean dimmed, int variant) {
        int column;
        int row;
        int y;
        ImageBank.fillGradient(graphics, 0, 0, this.game.screenWidth, this.game.screenHeight - 4, 37375, 16777215);
        int d;
        if (!dimmed) {
            // Staircase of d rows, 4 on screens wider than 150 px: rows of d, d-1, ... tiles of
            // slot 0 from the top-left corner, and for variant 0 a mirrored staircase of slot 1 in
            // the bottom-right.
            d = this.game.screenWidth > 150 ? 4 : 3;
            for (int i = 0; i < d; i++) {
                for (y = 0; y < d - i; y++) {
                    this.sprites.drawImage(0, graphics, -10 + y * 20, -10 + i * 20);
                    if (variant == 0) {
                        this.sprites.drawImage(1, graphics, this.game.screenWidth - 50 + y * 20 + i * 20, this.game.screenHeight - 4 - 20 - (i * 20));
                    }
                }
            }
        } else {
            // Grey panel from y 40 (variant 0) or 20 down to 15 px above the bottom.
            y = variant == 0 ? 40 : 20;
            graphics.setColor(8816289);
            graphics.fillRect(0, y, this.game.screenWidth, (this.game.screenHeight - 15) - y);
        }
        // Same ground row as drawTrack, but 10 px lower, resting on screenHeight - 4.
        for (int i = 0; i <= this.game.screenWidth / 21; i++) {
            this.sprites.drawImageAnchor(35, graphics, i * 21, this.game.screenHeight - 4, 36);
        }
        this.sprites.drawImageAnchor(32, graphics, this.game.centerX - 32, this.game.screenHeight - 4, 36);
        this.sprites.drawImageAnchor(33, graphics, this.game.centerX + 14, this.game.screenHeight - 4, 36);
        graphics.setColor(4868690);
        graphics.fillRect(0, this.game.screenHeight - 4, this.game.screenWidth, 4);
        this.sprites.drawImageAnchor(34, graphics, 7, this.game.screenHeight - 4, 36);
        if (dimmed) {
            y = variant == 0 ? 38 : 16;
            // Border tiles of slot 37 every 16 px along the panel's top (2 px above it) and
            // bottom; width 176 needs 12 tiles, the last at x 176.
            d = (this.game.screenWidth / 16) + 1;
            for (column = 0; column < d; column++) {
                this.sprites.drawImage(37, graphics, column << 4, y);
                this.sprites.drawImage(37, graphics, column << 4, this.game.screenHeight - 15);
            }
            return;
        }
        if (variant == 0) {
            this.sprites.drawImageAnchor(2, graphics, this.game.centerX, (this.game.screenHeight / 2) - 5, 3);
            // offs places the four quarter images 9 to 12 around the wheel centre; wheelOffs
            // places the four item buttons, slot 3 under icons 5 to 8. paintMainMenu2's wheelPos
            // repeats wheelOffs and must stay equal so the highlight lands on the right button.
            int[][] offs = new int[][]{{-38, -43}, {-42, 8}, {10, 8}, {10, -43}};
            int[][] wheelOffs = new int[][]{{0, -37}, {-38, -2}, {0, 34}, {38, -2}};
            for (row = 0; row < 4; row++) {
                this.sprites.drawImageAnchor(row + 9, graphics, this.game.centerX + offs[row][0], ((this.game.screenHeight / 2) - 4) + offs[row][1], 20);
                this.sprites.drawImageAnchor(3, graphics, this.game.centerX + wheelOffs[row][0], ((this.game.screenHeight / 2) - 4) + wheelOffs[row][1], 3);
                this.sprites.drawImageAnchor(row + 5, graphics, this.game.centerX + wheelOffs[row][0], ((this.game.screenHeight / 2) - 4) + wheelOffs[row][1], 3);
            }
            return;
        }
    }

    /**
     * Wheel-shaped mode menu. Sub-state 1 never advances and redraws every frame: it highlights
     * the button at wheelPos[menuCursor] with slot 4 and its icon, pulses four arrows around it
     * and writes the mode name. 1000 dispatches on the cursor; 2000 and 2001 reload the front
     * images and return to screen 2.
     */
    public final void paintMainMenu2(Graphics graphics) {
        switch (this.game.subState) {
            case 0:
                fillScreen(this.bufferGraphics, 16777215);
                drawBackdrop(this.bufferGraphics, false, 0);
                this.game.menuCursor = this.game.levelIndex;
                this.game.subState += 1;
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                byte[][] wheelPos = new byte[][]{{0, -37}, {-38, -2}, {0, 34}, {38, -2}};
                byte[][] spinDir = new byte[][]{{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
                String[] modeNames = new String[]{"剧情", "竞赛", "商店", "车况"};
                // Highlight background, then the selected icon, both centred on the button.
                this.sprites.drawImageAnchor(4, graphics, this.game.centerX + wheelPos[this.game.menuCursor][0], ((this.game.screenHeight / 2) - 4) + wheelPos[this.game.menuCursor][1], 3);
                this.sprites.drawImageAnchor(this.game.menuCursor + 5, graphics, this.game.centerX + wheelPos[this.game.menuCursor][0], ((this.game.screenHeight / 2) - 4) + wheelPos[this.game.menuCursor][1], 3);
                // Arrows 13 to 16 sit 12 px from the button centre on even 4-tick spans and 10 px
                // on odd ones, along spinDir: up, left, down, right.
                int phase = (this.game.stateTicks >> 2) % 2 == 0 ? 12 : 10;
                for (int wheelSlot = 0; wheelSlot < 4; wheelSlot++) {
                    this.sprites.drawImageAnchor(wheelSlot + 13, graphics, this.game.centerX + wheelPos[this.game.menuCursor][0] + (spinDir[wheelSlot][0] * phase), (((this.game.screenHeight / 2) - 4) + wheelPos[this.game.menuCursor][1]) + (spinDir[wheelSlot][1] * phase), 3);
                }
                ImageBank.drawText(graphics, this.game.centerX, (this.game.screenHeight / 2) - 13, modeNames[this.game.menuCursor], 17, 16777215);
                return;
            case 1000:
                switch (this.game.menuCursor) {
                    case 0:
                        // Story entry: a stage count raceTicks above 11 goes to screen 33,
                        // otherwise 35; progress takes raceTicks and bonusUnlocked 0 marks story
                        // mode for the loaders and results.
                        if (this.game.raceTicks > 11) {
                            this.game.screenId = 33;
                        } else {
                            this.game.screenId = 35;
                        }
                        this.game.bonusUnlocked = 0;
                        this.game.progress = this.game.raceTicks;
                        return;
                    // Free race entry: bonusUnlocked 1 makes drawLoading take the map from
                    // trackChoice, reset here to 0.
                    case 1:
                        this.game.screenId = 21;
                        this.game.bonusUnlocked = 1;
                        this.game.trackChoice = 0;
                        return;
                    case 2:
                        this.game.screenId = 19;
                        this.game.levelIndex = 0;
                        return;
                    case 3:
                        this.game.screenId = 20;
                        return;
                    default:
                        return;
                }
            // Falls through, so 2000 and 2001 both end in loadResources, which switches to screen
            // 2.
            case 2000:
                this.game.subState += 1;
            case 2001:
                loadResources();
                return;
            default:
                return;
        }
    }

    /**
     * Free-race setup screen. Sub-state 1 draws the difficulty row at 30% of the height and the
     * track row at 60%, flanks the cursor's row with slots 100 and 101, blinks a frame around it
     * and draws the record bar and stars for the chosen pair. It never advances, so it redraws
     * every frame; 999 goes back to screen 14 and 1000 moves through 1001 to screen 33.
     */
    public final void paintStats(Graphics graphics) {
        int i;
        switch (this.game.subState) {
            case 0:
                fillScreen(this.bufferGraphics, 16777215);
                drawBackdrop(this.bufferGraphics, false, 2);
                this.game.menuCursor = 0;
                this.game.subState += 1;
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                // Frame heights for row 0 and row 1; the frame is centred on that row's y.
                byte[] selectHeights = new byte[]{27, 53};
                this.sprites.drawImageAnchor(73, graphics, this.game.centerX - 13, 7, 17);
                // Row positions scale with height: for 208 px the difficulty row is at y 62 and
                // the track row at y 124.
                int labelY = (this.game.screenHeight * 3) / 10;
                this.sprites.drawImageAnchor(this.game.difficulty + 74, graphics, this.game.centerX, labelY, 3);
                labelY = (this.game.screenHeight * 6) / 10;
                graphics.setColor(0);
                graphics.fillRect(this.game.centerX - 44, labelY - 26, 88, 53);
                graphics.setColor(7039917);
                graphics.fillRect(this.game.centerX - 42, labelY - 24, 84, 49);
                this.sprites.drawImageAnchor(this.game.trackChoice + 78, graphics, this.game.centerX, labelY, 3);
                labelY = (this.game.screenHeight * (this.game.menuCursor == 0 ? 3 : 6)) / 10;
                this.sprites.drawImageAnchor(100, graphics, this.game.centerX - 59, labelY, 6);
                this.sprites.drawImageAnchor(101, graphics, this.game.centerX + 59, labelY, 10);
                graphics.setColor(16777215);
                if ((this.game.stateTicks >> 2) % 2 == 0) {
                    graphics.drawRect(this.game.centerX - 44, labelY - (selectHeights[this.game.menuCursor] / 2), 87, selectHeights[this.game.menuCursor] - 1);
                }
                // Bar row 8 px above 90% of the height; a black 53 by 7 track is drawn first.
                int n2 = ((this.game.screenHeight * 9) / 10) - 8;
                ImageBank.fillRect(graphics, this.game.centerX - 53, n2, 53, 7, 0);
                // The index is difficulty * 5 + trackChoice; for example, difficulty 1 and track 2
                // give upgradeLevels[7]. The bar and the star row below read the index computed
                // here.
                this.game.progress = (this.game.difficulty * 5) + this.game.trackChoice;
                // Fill width is upgradeLevels[progress] * 53 / 1000, so 450 points give 23 px and
                // the 1000 cap fills the bar.
                ImageBank.fillGradient(graphics, this.game.centerX - 53, n2, (this.game.upgradeLevels[this.game.progress] * 53) / 1000, 7, 16748800, 14361600);
                // Three empty star slots 17 px apart, then levelFor - 1 filled stars over them:
                // 450 points give level 3 and two filled stars.
                i = 0;
                while (i < 3) {
                    this.sprites.drawImageAnchor(76, graphics, (this.game.centerX + 4) + (i * 17), n2 - 3, 20);
                    i++;
                }
                byte b = levelFor(this.game.upgradeLevels[this.game.progress]);
                i = 0;
                while (i < b - 1) {
                    this.sprites.drawImageAnchor(77, graphics, (this.game.centerX + 4) + (i * 17), n2 - 3, 20);
                    i++;
                }
                return;
            case 999:
                this.game.screenId = 14;
                this.game.levelIndex = 1;
                return;
            // Moves to 1001 first, so the switch to screen 33 happens one frame later.
            case 1000:
                this.game.subState += 1;
                return;
            case 1001:
                this.game.screenId = 33;
                return;
            default:
                return;
        }
    }

	/** Shop, status and event screens of the game. */
	public final void drawPurchaseStep(Graphics graphics)
	{

		// Shop. Sub-state 0 prepares the panel and 1 draws the three-option menu once; 10, 20 and
		// 30 prepare the parts, items and repair pages and 11, 21 and 31 draw them once; 13, 23
		// and 33 perform the trade and go to 100 on success or 101 on failure; 100 and 101 show a
		// banner; 1000 saves and returns to screen 14.
		switch (this.game.subState)
		{
			case 0: // '\0'
				this.fillScreen(this.bufferGraphics, 0xffffff);
				this.drawBackdrop(this.bufferGraphics, true, 1);
				// 选购界面
				this.game.menuCursor = this.game.levelIndex;
				this.game.subState++;
				return;

			case 1: // '\001'
				graphics.drawImage(this.background, 0, 0, 20);
				final String as[] = { "\u8d2d\u4e70\u914d\u4ef6", "\u8d2d\u4e70\u9053\u5177",
						"\u4fee\u7406\u6c7d\u8f66" };
				// j1 shifts the list up and k1 spaces the buttons; screens shorter than 133 px use
				// 10 and 20. Height 208 puts the three buttons at y 74, 97 and 120.
				int j1 = 15;
				int k1 = 23;
				if (this.game.screenHeight < 133)
				{
					j1 = 10;
					k1 = 20;
				}
				// Unselected buttons use slot 50 with plain text; the selected one uses slot 51
				// shifted 5 px left with shadowed text.
				for (int i1 = 0; i1 < 3; i1++)
					if (i1 != this.game.menuCursor)
					{
						this.sprites.drawImageAnchor(50, graphics, this.game.centerX, (this.game.screenHeight / 2 - j1 + i1 * k1) - 15, 3);
						ImageBank.drawText(graphics, this.game.centerX, (this.game.screenHeight / 2 - j1 + i1 * k1 - 6) - 15, as[i1], 17, 0xffffff);
					}
					else
					{
						this.sprites.drawImageAnchor(51, graphics, this.game.centerX - 5, (this.game.screenHeight / 2 - j1 + i1 * k1) - 15, 3);
						ImageBank.drawTextShadow(graphics, this.game.centerX - 5, (this.game.screenHeight / 2 - j1 + i1 * k1 - 6) - 15, as[i1], 17, 0xffffff, 0);
					}
				this.sprites.drawImageAnchor(52, graphics, this.game.centerX + (this.game.menuCursor != 3 ? -46 : -4), (this.game.screenHeight / 2 - j1 + this.game.menuCursor * k1) + (this.game.menuCursor != 3 ? 0 : -5) - 10, 20);
				// Advancing to 2 stops redrawing until something else changes subState.
				this.game.subState++;
				return;

			// All three pages share one preparation: the grey panel backdrop and the cursor on the
			// first entry.
			case 10: // '\n'
			case 20: // '\024'
			case 30: // '\036'
				this.fillScreen(this.bufferGraphics, 0xffffff);
				this.drawBackdrop(this.bufferGraphics, true, 1);
				this.game.menuCursor = 0;
				this.game.subState++;
				return;

			case 11: // '\013'
			case 21: // '\025'
			case 31: // '\037'
			{
				graphics.drawImage(this.background, 0, 0, 20);
				final int index = this.game.menuCursor;
				// Page index from the sub-state: 11 gives 0 (parts), 21 gives 1 (items), 31 gives
				// 2 (repair).
				final int G = this.game.subState / 10 - 1;
				final String[] partNames = { "轮胎", "发动机", "车身" };
				final String[] itemNames = { "炸弹", "机油", "加速器" };

				this.sprites.drawImageAnchor(53, graphics, this.game.centerX, this.game.screenHeight / 2 - 12, 3);
				// Icon slot 54 + index for parts and repair, 57 + index for items, drawn over
				// frame slot 53.
				this.sprites.drawImageAnchor(index + 54 + (G == 1 ? 3 : 0), graphics, this.game.centerX, this.game.screenHeight / 2 - 12, 3);
				this.sprites.drawImageAnchor(100, graphics, this.game.centerX - 39, this.game.screenHeight / 2 - 12, 6);
				this.sprites.drawImageAnchor(101, graphics, this.game.centerX + 39, this.game.screenHeight / 2 - 12, 10);
				ImageBank.drawTextShadow(graphics, this.game.centerX, 25, G == 1 ? itemNames[index] : partNames[index], 17, 0xffffff, 0);
				// 绘制金额 或 绘制数量

				int y = 0;
				// offset 1 on the parts page shows the next level's name and price; offset 0 on
				// the repair page shows the current level.
				int offset = 1;

				int uId = game.menuCursor; // 升级的ID
				int subtype = game.subState / 10 - 1;
				if (subtype == 2)
				{
					finished3 = true;
				}
				else
				{
					finished3 = false;
				}

				if (subtype != 1)
				{
					finished2 = false;
					if (subtype == 0)
					{
						offset = 1;
					}
					else
					{
						offset = 0;
					}
					switch (uId)
					{
						case 0:
							y = game.tireCount + offset;
							// Repair cost is the current level's price scaled by the missing
							// amount over four times maxFuel, with integer division: tire level 1
							// (price 750), maxFuel 110 and fuel 55 cost 750 * 55 / 440 = 93, and a
							// small enough loss rounds to 0, which the trade step treats as a
							// failed trade.
							repairCost = priceTable[uId][game.tireCount] * (game.maxFuel - game.fuel) / (game.maxFuel << 2);
							break;
						case 1:
							y = game.engineCount + offset;
							repairCost = priceTable[uId][game.engineCount] * (game.maxTireWear - game.tireWear) / (game.maxFuel << 2);
							break;
						case 2:
							y = game.bodyCount + offset;
							repairCost = priceTable[uId][game.bodyCount] * (game.maxHealth - game.health) / (game.maxFuel << 2);
							break;
						default:
							break;
					}

					graphics.setColor(0xffffff);
					graphics.drawLine(game.centerX - 35, game.screenHeight * 7 / 10 - 4, game.centerX + 35, game.screenHeight * 7 / 10 - 4);
					// At the top level, count 3, the parts page asks for level 4, past the four
					// entries of the labelTable and priceTable rows, so the name, coin label and
					// price are skipped.
					if (y < 4)
						graphics.drawString(this.labelTable[uId][y], game.centerX, game.screenHeight * 7 / 10 - 4 - 2, 33);
					if (y < 4)
						ImageBank.drawText(graphics, game.centerX + 8, game.screenHeight * 7 / 10 - 4 + 2, "金币", 20, 0xB5FFFF);
					if (subtype == 0)
					{
						if (y < 4)
						{
							ImageBank.drawText(graphics, game.centerX + 5, game.screenHeight * 7 / 10 - 4 + 2, priceTable[uId][y] + "", 24, 0xffff00);
						}

					}
					else
					{
						ImageBank.drawText(graphics, game.centerX + 5, game.screenHeight * 7 / 10 - 4 + 2, this.repairCost + "", 24, 0xffff00);

					}
				}
				else
				{
					// Items page: shows the owned count and the flat price from priceTable row 3.
					finished2 = true;
					int count = 0;
					switch (uId)
					{
						case 0:
							count = game.crushCharges;
							break;
						case 1:
							count = game.oilCharges;
							break;
						case 2:
							count = game.shiftCharges;
							break;
						default:
							break;
					}
					ImageBank.drawText(graphics, game.centerX + 8, game.screenHeight * 7 / 10 - 4 - 2, "金币", 36, 0xB5FFFF);
					ImageBank.drawText(graphics, game.centerX + 5, game.screenHeight * 7 / 10 - 4 - 2, priceTable[3][game.menuCursor] + "", 40, 0xffff00);

					ImageBank.drawText(graphics, game.centerX, game.screenHeight * 7 / 10 - 4 + 2, "拥有数量: " + count + "个", 17, 0xffffff);
				}

				// 绘制金币
				graphics.setColor(0xff6e00);
				// Orange divider at 80% of the height, with the player's coins right-aligned below
				// it.
				graphics.drawLine(0, (game.screenHeight << 3) / 10, game.screenWidth, (game.screenHeight << 3) / 10);

				ImageBank.drawText(graphics, game.screenWidth, (game.screenHeight << 3) / 10 + 2, "金币", 24, 0xB5FFFF);
				ImageBank.drawText(graphics, game.screenWidth - 40, (game.screenHeight << 3) / 10 + 2, game.coins + "", 24, 0xffff00);

				// Moves to 12, 22 or 32, which have no case, so the page is drawn once.
				game.subState++;
				return;
			}

			case 13: // '\r'
			case 23: // '\027'
			case 33: // '!'
			{
				// Performs the trade for the current page: flag records success and decides
				// between banner 100 and 101.
				final int G = this.game.subState / 10 - 1;
				boolean flag = false;
				if (G == 0)
				{
					int q = 0;

					switch (this.game.menuCursor)
					{
						case 0:
							q = this.game.tireCount + 1;
							break;
						case 1:
							q = this.game.engineCount + 1;
							break;
						case 2:
							q = this.game.bodyCount + 1;
					}
					// q above 3 means the part is already at its top level and the purchase fails
					// without charging.
					if (q > 3)
					{
						flag = false;
					}
					else
					{
						if (this.game.coins >= this.priceTable[this.game.menuCursor][q])
							flag = true;
						else
							flag = false;
					}
					if (flag)
					{
						// The new maxima are read from aai at the new level q for the part bought,
						// so the refill below uses the upgraded maximum.
						int aai[] = { 100, 110, 120, 140 };
						// Buying tires from level 1 gives q = 2, maxFuel = 120 and fuel refilled
						// to 120; after the increment, tire counts 1, 2 and 3 give attempts 3, 2
						// and 2.
						this.game.maxHealth = aai[this.game.menuCursor == 2 ? q : this.game.bodyCount];
						this.game.maxTireWear = 100;
						this.game.maxFuel = aai[this.game.menuCursor == 0 ? q : this.game.tireCount];
						switch (this.game.menuCursor)
						{
							case 0:
								this.game.tireCount++;
								this.game.fuel = this.game.maxFuel;
								this.game.attempts = 3 - this.game.tireCount / 2;
								break;
							case 1:
								this.game.engineCount++;
								this.game.tireWear = this.game.maxTireWear;
								break;
							case 2:
								this.game.bodyCount++;
								this.game.health = this.game.maxHealth;
								break;
						}
						// The charge is the price of the level just bought, q, not of the old
						// level.
						this.game.coins -= this.priceTable[this.game.menuCursor][q];
					}
				}
				else if (G == 2)
				{
					// repairCost holds the cost computed during the last draw of this screen, so
					// the amount charged is the amount that was shown. A cost of 0 counts as a
					// failed trade, not a free one.
					if (this.repairCost == 0)
					{
						flag = false;
					}
					else if (this.game.coins >= this.repairCost)
					{
						// A paid repair refills only the chosen part's value to its current
						// maximum.
						switch (this.game.menuCursor)
						{
							case 0:
								this.game.fuel = this.game.maxFuel;
								break;
							case 1:
								this.game.tireWear = this.game.maxTireWear;
								break;
							case 2:
								this.game.health = this.game.maxHealth;
								break;
						}
						this.game.coins -= this.repairCost;
						flag = true;
					}
				}
				else if (G == 1)
				{
					// Items cost a flat priceTable[3] amount; each stock is capped at 10, and a
					// full stock fails without charging.
					if (this.game.coins >= this.priceTable[3][this.game.menuCursor])
					{
						switch (this.game.menuCursor)
						{
							case 0:
								if (this.game.crushCharges < 10)
								{
									this.game.crushCharges++;
									flag = true;
								}
								else
								{
									flag = false;
								}
								break;
							case 1:
								if (this.game.oilCharges < 10)
								{
									this.game.oilCharges++;
									flag = true;
								}
								else
								{
									flag = false;
								}
								break;
							case 2:
								if (this.game.shiftCharges < 10)
								{
									this.game.shiftCharges++;
									flag = true;
								}
								else
								{
									flag = false;
								}
								break;
							default:
								flag = true;
								break;
						}
					}
					else
					{
						flag = false;
					}
					if (flag)
						this.game.coins -= this.priceTable[3][this.game.menuCursor];
				}
				// Result banner: 100 for success, 101 for failure.
				if (flag)
					this.game.subState = 100;
				else
					this.game.subState = 101;
				return;
			}

			case 100: // 'd'
			case 101: // 'e'
				// Drawn once, on tick 0: a 20-px blue strip above the middle with a white frame
				// and the success or failure text.
				if (this.game.stateTicks == 0)
				{
					final int u = this.game.subState - 100;
					final int u1 = this.game.screenHeight / 2 - 20;
					ImageBank.fillRect(graphics, 0, u1, this.game.screenWidth, 20, 255);
					graphics.setColor(0xffffff);
					graphics.drawRect(0, u1, this.game.screenWidth - 1, 19);
					if (u == 0)
						graphics.drawString("\u4ea4\u6613\u6210\u529f!", this.game.centerX, u1 + 3, 17);
					else
						graphics.drawString("\u4ea4\u6613\u5931\u8d25!", this.game.centerX, u1 + 3, 17);
				}
				// After 10 ticks the shop resumes at whatever sub-state clipTop holds at that
				// moment.
				if (this.game.stateTicks > 10)
					this.game.subState = this.clipTop;
				return;

			// Saves before leaving the shop, then opens screen 14 with cursor 2.
			case 1000: // '\u03E8'
				this.game.saveGame();
				this.game.screenId = 14;
				this.game.levelIndex = 2;
				return;
		}
	}

	/**
	 * Car status screen: sub-state 0 draws everything into the back buffer once, and 1 blits it
	 * once and stops at 2.
	 */
	public final void drawUpgradeBars(Graphics graphics)
	{
		switch (this.game.subState)
		{
			case 0: // '\0'
					// 升级类
				this.fillScreen(this.bufferGraphics, 0xffffff);
				// Two rows of tile slot 0 across the top, then a blue gradient from y 30.
				for (int i = 0; i < this.game.screenWidth / 20 + 1; i++)
				{
					this.sprites.drawImage(0, this.bufferGraphics, i * 20, 0);
					this.sprites.drawImage(0, this.bufferGraphics, i * 20, 20);
				}

				ImageBank.fillGradient(this.bufferGraphics, 0, 30, this.game.screenWidth, this.game.screenHeight - 30, 170, 0x4285ff);

				final int i5 = this.game.screenWidth / 8;
				// Portrait 39 + carPhase at one eighth of the width, and the name over slot 38
				// near the centre.
				this.sprites.drawImageAnchor(39 + this.game.carPhase, this.bufferGraphics, i5, 2, 17);
				this.sprites.drawImageAnchor(38, this.bufferGraphics, this.game.centerX + 15, 1, 17);
				final String as[] = { "伊迪克", "弗克斯", "法莫" };

				ImageBank.drawTextShadow(this.bufferGraphics, this.game.centerX + 15, 3, as[this.game.carPhase], 17, 0xffffff, 0);

				// Row spacing hx and first row centre hc shrink on screens under 140 px; bars are
				// hl pixels long, 65 under 130 px width and 95 otherwise.
				int hx = this.game.screenHeight < 140 ? 30 : 39;
				int hc = this.game.screenHeight / 2 - (this.game.screenHeight < 140 ? 15 : 24);
				int hl = this.game.screenWidth < 130 ? 65 : 95;

				ImageBank.drawText(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc - 2, this.labelTable[0][this.game.tireCount], 36, 0xffffff);
				// Each bar is hl * current / max wide: fuel 55 of 110 with hl 95 gives 47 px. The
				// three rows pair the tire, engine and body level names with fuel, tireWear and
				// health.
				ImageBank.fillGradient(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc - 2, (hl) * this.game.fuel / this.game.maxFuel, 6, 0xff9100, 0xdb2400);

				ImageBank.drawText(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc + hx - 2, this.labelTable[1][this.game.engineCount], 36, 0xffffff);
				ImageBank.fillGradient(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc + hx - 2, (hl) * this.game.tireWear / this.game.maxTireWear, 6, 0xff9100, 0xdb2400);

				ImageBank.drawText(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc + (hx << 1) - 2, this.labelTable[2][this.game.bodyCount], 36, 0xffffff);
				ImageBank.fillGradient(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc + (hx << 1) - 2, (hl) * this.game.health / this.game.maxHealth, 6, 0xff9100, 0xdb2400);

				for (int i = 0; i < 3; i++)
				{
					// Frame slot 53 behind each icon only on screens taller than 139 px; icons 54
					// to 56 always.
					if (this.game.screenHeight > 139)
						this.sprites.drawImageAnchor(53, this.bufferGraphics, this.game.screenWidth / 5, hc + hx * i, 3);

					this.sprites.drawImageAnchor(i + 54, this.bufferGraphics, this.game.screenWidth / 5, hc + hx * i, 3);

					this.bufferGraphics.setColor(0xffffff);
					this.bufferGraphics.drawRect(this.game.screenWidth / 5 + 3 * 8 + 1, (hc + hx * i) - 2, hl, 6);
				}

				this.game.menuCursor = 0;
				this.game.subState++;
				return;

			case 1: // '\001'
				graphics.drawImage(this.background, 0, 0, 20);
				this.game.subState++;
				return;
		}
	}

	/**
	 * Loads the figures and header for the story stage in progress, one archive per frame behind
	 * the loading banner, then after 20 ticks opens screen 50. progress must be 0 to 11, the row
	 * range of event and info_level, for every sub-state, since the row length is read before the
	 * switch.
	 */
	public final void playEventSequence(Graphics graphics)
	{
		// 图片字节编码
		final byte[][] event = { { 6, 0, 5, 3, 1 }, { 6, 5, 0, 0, 0, 0, 2 },// 第2关
				{ 5, 2, 2, 2, 7, 2, 2, 0, 0, 1 }, { 0, 0, 0, 4, 0, 0, 1, 0, 0, 0, 1 },//
				{ 0, 4, 4, 0, 0, 0, 1 }, // 第5关
				{ 1, 0, 0, 2, 3 }, { 7, 6, 2 }, { 0, 4, 4, 0, 4, 0, 1, 1 },// 第8关
				{ 6, 0, 0, 0, 4, 2 }, { 4, 1, 2, 2, 5 }, { 1, 5, 4, 0, 1, 0, 0, 2 },
				{ 4, 4, 0, 0, 2, 0, 1, 1, 1 } };
		// info_level[progress] picks which of event3 entries 0 to 2 becomes slot 121, the header
		// drawn by drawStageHeader.
		final byte info_level[] = { 0, 1, 0, 1, 1, 1, 1, 0, 0, 1, 2, 1 };
		// Banner drawn every call; on sub-state 0 it also clears the full screen.
		this.drawLoadingText(graphics);

		// 事件
		int l = event[this.game.progress].length;
		switch (this.game.subState)
		{
			// clipTop is the running count of images packed into the current slot range; it is
			// reset before each archive.
			case 0: // '\0'
				this.clipTop = 0;
				this.game.subState++;
				return;

			// Each entry of a stage's row stands for one archive index: bit 1 loads that index
			// from event0, bit 2 from event1 and bit 4 from event2. An entry of 5 at index i
			// therefore loads index i from event0 and from event2, each into the next free slot of
			// its range.
			case 1: // '\001'
				this.sprites.open("event0");
				for (int i1 = 0; i1 < l; i1++)
					if ((event[this.game.progress][i1] & 0x1) == 1)
					{
						// Packing makes the n-th selected image of the stage slot 90 + n, and the
						// sprite nibbles in drawScene and updateEventScene count in that packed
						// order.
						this.sprites.loadImage(i1, 90 + this.clipTop);
						this.clipTop++;
					}
				this.sprites.close();
				System.gc();
				this.clipTop = 0;
				this.game.subState++;
				return;

			case 2: // '\002'
				this.sprites.open("event1");
				for (int l1 = 0; l1 < l; l1++)
					if ((event[this.game.progress][l1] & 0x2) == 2)
					{
						this.sprites.loadImage(l1, 101 + this.clipTop);
						this.clipTop++;
					}
				this.sprites.close();
				System.gc();
				this.clipTop = 0;
				this.game.subState++;
				return;

			case 3: // '\003'
				this.sprites.open("event2");
				for (int i2 = 0; i2 < l; i2++)
					if ((event[this.game.progress][i2] & 0x4) == 4)
					{
						this.sprites.loadImage(i2, 111 + this.clipTop);
						this.clipTop++;
					}
				this.sprites.close();
				System.gc();
				this.clipTop = 0;
				this.game.subState++;
				return;

			case 4: // '\004'
				this.sprites.open("event3");
				for (int i3 = 0; i3 < 3; i3++)
					if (i3 == info_level[this.game.progress])
						this.sprites.loadImage(i3, 121);
				// Entries 3 and 4 go to slots 122 and 123, the two markers placed beside a
				// speaking figure.
				this.sprites.loadImage(3, 122);
				this.sprites.loadImage(4, 123);

				this.sprites.close();
				System.gc();
				this.game.subState++;
				return;

			case 5: // '\005'
				if (this.game.stateTicks > 20)
					this.game.screenId = 50;
				break;
		}
	}

	/**
	 * Draws the dialogue backdrop: black screen, a 43-px blue band just below the middle with a
	 * white frame, header slot 121 resting on the band, the stage number on screen 50 and the skip
	 * hint at the top right.
	 */
	private void drawStageHeader(Graphics graphics)
	{
		if (this.game.screenWidth > this.game.screenWidth)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
			graphics.setColor(0xffffff);
			graphics.fillRect(this.game.centerX - 88, this.game.screenHeight / 2 + 5, this.game.screenWidth, 45);
			graphics.setColor(0xA9);
			graphics.fillRect(this.game.centerX - 88 + 1, this.game.screenHeight / 2 + 5 + 1, this.game.screenWidth - 2, 43);
		}
		else
		{
			// The band starts 6 px below the middle; the frame is drawn 1 px outside it, 45 px
			// tall.
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
			graphics.setColor(0xA9);
			graphics.fillRect(0, this.game.screenHeight / 2 + 5 + 1, this.game.screenWidth, 43);
			graphics.setColor(0xffffff);
			graphics.drawRect(0, this.game.screenHeight / 2 + 5, this.game.screenWidth - 1, 44);
		}
		// Header image bottom-centred 2 px above the band's frame.
		this.sprites.drawImageAnchor(121, graphics, this.game.centerX, this.game.screenHeight / 2 + 5 - 2, Graphics.BOTTOM | Graphics.HCENTER);
		// The stage number is shown 1-based: progress 0 is stage 1.
		if (this.game.screenId == 50)
		{
			// 显示关卡编号
			ImageBank.drawText(graphics, 7, 3, "第" + (this.game.progress + 1) + "关", 0x14, 0xffffff);
		}
		ImageBank.drawText(graphics, this.game.screenWidth - 1 - 3, 3, "#:跳过", 0x18, 0xffffff);
	}
	/**
	 * Written by the shop detail page and read by the repair trade.
	 */
	private int repairCost = 0;
	/**
	 * 0 or 1 from carPhase at the end of story loading; picks which objective texts render shows
	 * before a race.
	 */
	private int bodyLevel = 0;
	/**
	 * Race frame count: reset to 0 when the countdown ends and increased once per race frame.
	 */
	private int counter;


    /**
     * Pre-stage dialogue. Sub-state 0 draws the header backdrop into the back buffer and picks the
     * conversation; 1 draws up to three figures and the line for menuCursor once, then stops at 2;
     * 1000 moves through 1001 to screen 33.
     */
    public final void drawScene(Graphics graphics) {
        switch (game.subState) {
            case 0: {
                dialog = game.tracks;
                fillScreen(bufferGraphics, 16777215);
                drawStageHeader(bufferGraphics);
                game.menuCursor = 0;
                // barEndX 1 picks the second conversation's text for the five stages that have
                // one, and only when carPhase is not 0.
                if (game.carPhase != 0) {
                    // These five progress values must stay in step with the nonzero entries of
                    // adds in case 1. Otherwise the portraits would be read from one
                    // conversation's slice of the row while the text comes from the other. When
                    // carPhase is 0, barEndX is set to 0, the first conversation.
                    if (game.progress == 0 || game.progress == 2 || game.progress == 6 || game.progress == 9 || game.progress == 10) {
                        barEndX = 1;
                    } else {
                        barEndX = 0;
                    }
                } else {
                    barEndX = 0;
                }
                game.subState++;
                return;
            }
            case 1: {
                graphics.drawImage(background, 0, 0, 20);
                // adds[progress] is where the second conversation starts in the stage's table and
                // stu rows. It equals the first conversation's line count, the lineStart set
                // below, and adds plus the second conversation's line count is the row length:
                // stage 2 has 8 + 8 entries and stage 10 has 6 + 9.
                byte adds[] = new byte[12];
                adds[0] = 3;
                adds[2] = 8;
                adds[6] = 5;
                adds[9] = 4;
                adds[10] = 6;
                // Each nibble selects a sprite for one of three slots; 0xF means the slot is empty
                int table[][] = {
                        {0xFF0, 0xFF1, 0xFF2, 0XFF, 0XFF, 0xF0F, 0XF, 0XF1F, 0X11F, 0X11F, 0X10F},
                        {0X1FF, 0X1FF, 0X10F, 0XF1F, 0XFF0},
                        {0XF0F, 0XFF1, 0XF11, 0XF11, 0XF10, 0XF10, 0XF10, 0XFF2, 0XFF, 0XFF, 0XF2F, 0XF5F, 0X4F, 0X12F, 0X12F, 0X2F},
                        {0XFFF, 0XFF1, 0XF1, 0XF0, 0XF0, 0XF1, 0XF1, 0XF1, 0XF0, 0XF0, 0XF0, 0XF0},
                        {0X1FF, 0X1F0, 0XF0, 0XF0},
                        {0XFF0, 0XF00, 0XF01, 0XF11, 0XFF1},
                        {0XF1F, 0XF10, 0XF20, 0XFF0, 0XFF0, 0XF0F, 0X10F, 0X10F, 0X10F, 0X1F, 0X1F},
                        {0X1FF, 0X1F1, 0XF1, 0XF0, 0X2FF},
                        {0XF0F, 0X10F, 0X10F, 0XF1F, 0X1F},
                        {0XFF1, 0XFF1, 0XFF1, 0XFF0, 0XF0F, 0XF0F, 0X10F, 0X10F, 0X11F, 0X1F, 0X1F, 0XF1F},
                        {0XFF0, 0XF00, 0XF01, 0XF02, 0XF02, 0XF02, 0X1FF, 0X10F, 0XF, 0X10F, 0XF, 0XFFF, 0XFFF, 0XF01, 0XF02},
                        {0XFF1, 0XF1, 0XF, 0X1F0, 0X1F1, 0X1F1, 0X1F2}
                };
                // Each nibble gives the position of the matching sprite; values below 10 also draw a marker
                int stu[][] = {
                        {0xFF0, 0xFF0, 0xFF0, 0XFF, 0XFF, 0XF2F, 0XCF, 0X0A2F, 0XCF, 0XCF, 0X0A2F},
                        {0XFF, 0XFF, 0X0A2F, 0XF1F, 0XFF1},
                        {0XF2F, 0XFF0, 0XF2A, 0XF2A, 0XFC0, 0XF2A, 0XF2A, 0XFF0, 0XFF, 0XFF, 0XA2F, 0XF1F, 0XCF, 0XCF, 0XA2F, 0XCF},
                        {0XFFF, 0XAF1, 0XFC, 0XAF2, 0XFC, 0XAF2, 0XFC, 0XFC, 0XAF2, 0XFC, 0XFC, 0XAF2,},
                        {0XFF, 0XAF2, 0XFC, 0XAF2}, {0XFF1, 0XF2A, 0XFC0, 0XF2A, 0XFF1},
                        {0XF2F, 0XFC0, 0XF2A, 0XFF1, 0XFF1, 0XF2F, 0XCF, 0XCF, 0XA2F, 0XCF, 0XCF},
                        {0XFF, 0XAF2, 0XFC, 0XAF2, 0X1FF}, {0XF2F, 0XCF, 0XCF, 0XF2F, 0XCF},
                        {0XFF1, 0XFF1, 0XFF1, 0XFF1, 0XF2F, 0XF2F, 0XCF, 0XCF, 0XA2F, 0XCF, 0XCF, 0XF2F},
                        {0XFF0, 0XF2A, 0XFC0, 0XF2A, 0XFC0, 0XF2A, 0XFF, 0XA2F, 0XCF, 0X0A2F, 0XCF, 0XFFF, 0XFFF, 0XFC0, 0XF2A},
                        {0XFF2, 0XFC, 0XA2F, 0XAF2, 0XFC, 0XFC, 0XAF2}
                };
                int index = 0;
                if (this.game.carPhase != 0) {
                    index += adds[this.game.progress];
                }
                // Nibble k of data1 is added to base 90, 101 or 111, the packed slot ranges filled
                // by the event loaders, and the same nibble of data2 gives that figure's position.
                int data1 = table[this.game.progress][index + this.game.menuCursor];
                int data2 = stu[this.game.progress][index + this.game.menuCursor];
                int offx[] = new int[]{-40, 0, 40};
                if ((data1 & 0xF) != 0xF) {
                    int id = 90 + (data1 & 0xF);
                    int id1 = (data2 & 0xF);
                    // offx[position % 10] gives an x offset of -40, 0 or 40, so a drawn figure's
                    // position must be 0 to 2 or 10 to 12; positions under 10 also get a marker.
                    this.sprites.drawImageAnchor(id, graphics, this.game.centerX + offx[id1 % 10], this.game.screenHeight / 2 + 3, 33);
                    // Marker 122 for columns 0 and 1, placed 15 px right of the figure, and 123
                    // for column 2, placed 15 px left. A position of 0xA draws at column 0 with no
                    // marker.
                    if (id1 < 10) {
                        this.sprites.drawImageAnchor(121 + (id1 < 2 ? 1 : 2), graphics, this.game.centerX + offx[id1] + (id1 < 2 ? 15 : -15), this.game.screenHeight / 2 + 6, 33);
                    }
                }
                if ((data1 & 0xF0) != 0xF0) {
                    int id = 101 + ((data1 & 0xF0) >> 4);
                    int id1 = ((data2 >> 4) & 0xF);
                    this.sprites.drawImageAnchor(id, graphics, this.game.centerX + offx[id1 % 10], this.game.screenHeight / 2 + 3, 33);
                    if (id1 < 10) {
                        this.sprites.drawImageAnchor(121 + (id1 < 2 ? 1 : 2), graphics, this.game.centerX + offx[id1] + (id1 < 2 ? 15 : -15), this.game.screenHeight / 2 + 6, 33);
                    }
                }
                if ((data1 & 0xF00) != 0xF00) {
                    int id = 111 + ((data1 & 0xF00) >> 8);
                    int id1 = ((data2 >> 8) & 0xF);
                    this.sprites.drawImageAnchor(id, graphics, this.game.centerX + offx[id1 % 10], this.game.screenHeight / 2 + 3, 33);
                    if (id1 < 10) {
                        this.sprites.drawImageAnchor(121 + (id1 < 2 ? 1 : 2), graphics, this.game.centerX + offx[id1] + (id1 < 2 ? 15 : -15), this.game.screenHeight / 2 + 6, 33);
                    }
                }
                // Text for the second conversation exists only for stages 0, 2, 6, 9 and 10, the
                // same stages that set barEndX to 1. lineStart is the conversation's line count,
                // and a cursor past the last case leaves pattern as it was.
                if (this.barEndX == 1) {
                    switch (this.game.progress) {
                        case 0:
                            this.dialog.lineStart = 8;
                            switch (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "牧场如果是我的话。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "奶牛也都是我的！";
                                    break;
                                case 2:
                                    this.dialog.pattern = "有什么好办法？";
                                    break;
                                case 3:
                                    this.dialog.pattern = "应该给伊迪克的经营捣乱。";
                                    break;
                                case 4:
                                    this.dialog.pattern = "偷偷打开门，放了奶牛如何？";
                                    break;
                                case 5:
                                    this.dialog.pattern = "恩！你竟然能想出这个好办法。";
                                    break;
                                case 6:
                                    this.dialog.pattern = "还是有点手段的。";
                                    break;
                                case 7:
                                    this.dialog.pattern = "。。。是吗？";
                                    break;
                            }
                            break;
                        case 2:
                            this.dialog.lineStart = 8;
                            switch (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "笨蛋！听你的话是我的错。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "一事无成。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "刚才还称赞是很好办法。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "哼！好办法怎么能这样呢？";
                                    break;
                                case 4:
                                    this.dialog.pattern = "现在只能和他比个高低了。";
                                    break;
                                case 5:
                                    this.dialog.pattern = "为了比他跑的快。开始训练！";
                                    break;
                                case 6:
                                    this.dialog.pattern = "自己练啊，把我也搭进去。。。";
                                    break;
                                case 7:
                                    this.dialog.pattern = "废话，不练习不许睡觉！";
                                    break;
                            }
                            break;
                        case 6:
                            this.dialog.lineStart = 6;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "伊迪克有段时间没送货了。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "做的很好。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "那家伙状态不行了。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "下个比赛胜利是我们的！";
                                    break;
                                case 4:
                                    this.dialog.pattern = "不是我们，是我的！";
                                    break;
                                case 5:
                                    this.dialog.pattern = "时间不多了，快走吧。";
                                    break;
                            }
                            break;
                        case 9:
                            this.dialog.lineStart = 8;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "伊迪克。真厉害。。。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "用坏车还能达到那种程度。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "傻瓜！现在没工夫闲谈。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "如果他再发挥一下就赢了。";
                                    break;
                                case 4:
                                    this.dialog.pattern = "结果不好都怪我。";
                                    break;
                                case 5:
                                    this.dialog.pattern = "废话！那家伙肯定去换零件。";
                                    break;
                                case 6:
                                    this.dialog.pattern = "我们必须先到车行。";
                                    break;
                                case 7:
                                    this.dialog.pattern = "好。快走！";
                                    break;
                            }
                            break;
                        case 10:
                            this.dialog.lineStart = 9;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "伊迪克的零件还在吗？";
                                    break;
                                case 1:
                                    this.dialog.pattern = "你是谁？认识伊迪克？";
                                    break;
                                case 2:
                                    this.dialog.pattern = "恩。他有事。让我帮他拿零件。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "看你的样子比他大多了。。。";
                                    break;
                                case 4:
                                    this.dialog.pattern = "呵呵，给我零件吧。";
                                    break;
                                case 5:
                                    this.dialog.pattern = "（递给东西）";
                                    break;
                                case 6:
                                    this.dialog.pattern = "。。。。。。。。。";
                                    break;
                                case 7:
                                    this.dialog.pattern = "啊？留着胡子的人拿走了？";
                                    break;
                                case 8:
                                    this.dialog.pattern = "往那边走了。大概10分钟。";
                                    break;
                            }
                            break;
                    }
                } else if (this.barEndX == 0) {
                    // First conversation texts, one set per stage 0 to 11; for stages with a
                    // second conversation, lineStart here equals that stage's adds entry.
                    switch (this.game.progress) {
                        case 0:
                            this.dialog.lineStart = 3;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "盗匪们注视着牧场呢.";
                                    break;
                                case 1:
                                    this.dialog.pattern = "怎么这个时候睡懒觉.";
                                    break;
                                case 2:
                                    this.dialog.pattern = "得加快脚步去牧场了.";
                                    break;
                            }
                            break;
                        case 1:
                            this.dialog.lineStart = 5;
                            switch (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "就你那水平能抓到我？";
                                    break;
                                case 1:
                                    this.dialog.pattern = "擦亮眼睛仔细看看吧。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "哈哈，瞧你那破车！";
                                    break;
                                case 3:
                                    this.dialog.pattern = "笨蛋！看我怎么抓住你！";
                                    break;
                                case 4:
                                    this.dialog.pattern = "我没机会了。。。";
                                    break;
                            }
                            break;
                        case 2:
                            this.dialog.lineStart = 8;
                            switch (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "救命啊！我受别人的指使。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "哼，那也是你的错。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "知道了，放了我吧。。。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "不管怎么样先去看看农场？";
                                    break;
                                case 4:
                                    this.dialog.pattern = "我不着急，别想骗我。";
                                    break;
                                case 5:
                                    this.dialog.pattern = "是我们把门打开的。";
                                    break;
                                case 6:
                                    this.dialog.pattern = "快去看看，奶牛也许跑完了。";
                                    break;
                                case 7:
                                    this.dialog.pattern = "什么？这帮坏蛋，走着瞧。";
                                    break;
                            }
                            break;
                        case 3:
                            this.dialog.lineStart = 12;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "铃~~~~";
                                    break;
                                case 1:
                                    this.dialog.pattern = "你好。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "是我，祝贺你成为牧场新主人。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "哦，听的声音好象不是很高兴。";
                                    break;
                                case 4:
                                    this.dialog.pattern = "我们有缘啊，有个提议！";
                                    break;
                                case 5:
                                    this.dialog.pattern = "你想做什么？";
                                    break;
                                case 6:
                                    this.dialog.pattern = "和我比赛！如果你赢了，我完";
                                    break;
                                case 7:
                                    this.dialog.pattern = "全放弃牧场，否则牧场归我。";
                                    break;
                                case 8:
                                    this.dialog.pattern = "好。一言为定！";
                                    break;
                                case 9:
                                    this.dialog.pattern = "希望不要毁哦。";
                                    break;
                                case 10:
                                    this.dialog.pattern = "等着瞧吧！";
                                    break;
                                case 11:
                                    this.dialog.pattern = "再见！！";
                                    break;
                            }
                            break;
                        case 4:
                            this.dialog.lineStart = 4;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "不错！值得做我的对手。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "我的身手很好，不要小看我。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "你的自信就意味着你的失败。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "走着瞧，继续下个比赛！！";
                                    break;
                            }
                            break;
                        case 5:
                            this.dialog.lineStart = 5;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "今天把牛奶送到那里呢？";
                                    break;
                                case 1:
                                    this.dialog.pattern = "没有牛奶桶怎么送啊？";
                                    break;
                                case 2:
                                    this.dialog.pattern = "又是这个家伙？打起精神来。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "为了夺回牧场我什么也不怕！";
                                    break;
                                case 4:
                                    this.dialog.pattern = "牛奶桶快拿来，我要送货。";
                                    break;
                            }
                            break;
                        case 6:
                            this.dialog.lineStart = 5;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "给你牛奶桶，在这里呢。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "凭你的力量无法逃出我的掌心。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "那我也绝不会放弃。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "现在说这么多废话没有用。";
                                    break;
                                case 4:
                                    this.dialog.pattern = "已经晚了，嘿嘿。";
                                    break;
                            }
                            break;
                        case 7:
                            this.dialog.lineStart = 5;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "牧场最近经营的怎么样？";
                                    break;
                                case 1:
                                    this.dialog.pattern = "这个似乎和你没关系吧。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "废话！过不了多久会是我的。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "胜负难料，可不要说大话啊。";
                                    break;
                                case 4:
                                    this.dialog.pattern = "哼。让你尝尝我的厉害！";
                                    break;
                            }
                            break;
                        case 8:
                            this.dialog.lineStart = 5;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "那家伙很自信，也许我们会输。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "废话，有这么说的吗？";
                                    break;
                                case 2:
                                    this.dialog.pattern = "一定要赢比赛，这样才是老大。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "应该想想对策吧？";
                                    break;
                                case 4:
                                    this.dialog.pattern = "恩。。。我这里有好办法。";
                                    break;
                            }
                            break;
                        case 9:
                            this.dialog.lineStart = 4;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "可恶的家伙! 故意弄坏我的车。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "赢了比赛，但是车不能用了。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "换新零件去。";
                                    break;
                                case 3:
                                    this.dialog.pattern = "哎呀，快关门了。";
                                    break;
                            }
                            break;
                        case 10:
                            this.dialog.lineStart = 6;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "上次我预定的零件呢？";
                                    break;
                                case 1:
                                    this.dialog.pattern = "啊，刚才被你朋友拿走了。";
                                    break;
                                case 2:
                                    this.dialog.pattern = "什么？那人什么样？";
                                    break;
                                case 3:
                                    this.dialog.pattern = "留着很多胡须？";
                                    break;
                                case 4:
                                    this.dialog.pattern = "竟然拿走我的零件！";
                                    break;
                                case 5:
                                    this.dialog.pattern = "恩。大概走了10分钟。";
                                    break;
                            }
                            break;
                        case 11:
                            this.dialog.lineStart = 6;
                            switch

                            (this.game.menuCursor) {
                                case 0:
                                    this.dialog.pattern = "无论如何你也战胜不了我。";
                                    break;
                                case 1:
                                    this.dialog.pattern = "这次一定要分出胜负！";
                                    break;
                                case 2:
                                    this.dialog.pattern = "一定分出胜负！";
                                    break;
                                case 3:
                                    this.dialog.pattern = "爸爸给我的牧场一定要保卫好。";
                                    break;
                                case 4:
                                    this.dialog.pattern = "拿出你全部实力和我战斗吧。";
                                    break;
                                case 5:
                                    this.dialog.pattern = "这次升级的车可不是开玩笑的。";
                                    break;
                            }
                            break;
                    }
                }
                // Draws pattern in white at x 30, 8 px below the middle, just under the figures'
                // bottom edge.
                this.dialog.drawLabel(graphics, 0xFFFFFF, 30, this.game.screenHeight / 2 + 8, false);
                // Moves to 2, which has no case, so each line is drawn once.
                game.subState++;
                return;
            }
            // Delays the switch to screen 33 by one frame.
            case 1000: {
                game.subState++;
                return;
            }
            case 1001: {
                game.screenId = 33;
                break;
            }
            default:
                break;
        }
    }


	private int column;
	/**
	 * Ending dialogue set for a finished story: 0 when carPhase is 0, 1 otherwise; set in
	 * updateEventScene sub-state 500.
	 */
	private int difficulty;

	// Loads the race resources one step per call, advancing the game's sub-state.
	public final void drawLoading(Graphics graphics) {
		// Banner on every step; on sub-state 0 the whole screen is cleared first.
		this.drawLoadingText(graphics);
		// Drops the screen-sized back buffer and collects garbage before the race buffer is
		// created, so the old image can be reclaimed first.
		if (this.game.subState == 0) {
			this.background = null;
			this.bufferGraphics = null;
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 1) {
			// Race view buffer, a square of scrollSpeed1 + 1 px: 181 by 181 on a 176-px screen.
			this.background = Image.createImage(this.game.scrollSpeed1 + 1, this.game.scrollSpeed1 + 1);
			this.bufferGraphics = this.background.getGraphics();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 2) {
			// Chooses the race type and map, loads the map, then creates six fresh cars.
			this.dialog = this.game.tracks;
			if (this.game.progress == 0) {
				this.previousMap = 100;
			}

			// Race type per story stage, stored in unlockedTrack: type 10 counts timeLeft down,
			// type 11 shows a rank out of six and loads an R map, and type 12 ends when rpm
			// reaches lapTime and draws a lapTime bar.
			byte[] difficultyMap = new byte[] {
					10, 12, 10, 11, 11, 12, 10, 11, 11, 10, 12, 11, 11, 11, 11
			};
			int selected = this.previousMap;
			int mapIndex;
			// Free race: always type 11, with the map the player chose.
			if (this.game.bonusUnlocked == 1) {
				this.game.unlockedTrack = 11;
				selected = this.game.trackChoice;
				mapIndex = selected;
			} else {
				this.game.unlockedTrack = difficultyMap[this.game.progress];
				// Stages 0 to 10 draw a random map, 0 to 4 for type 11 and 0 to 3 otherwise,
				// redrawing until it differs from the previous stage's map; stages 11 to 14 use
				// maps 0 to 3 in order.
				if (this.game.progress <= 10) {
					// pick a map different from the previous one
					do {
						selected = this.game.randomInt(this.game.unlockedTrack == 11 ? 5 : 4);
					} while (selected == this.previousMap);

					this.previousMap = selected;
				} else {
					selected = this.game.progress - 11;
				}

				// Type 11 maps use profile rows 0 to 4 and P maps rows 5 to 8 of setupLevel's
				// tables: type 10 with map 2 loads mapP2 and uses profile 7.
				mapIndex = this.game.unlockedTrack == 11 ? selected : selected + 5;
			}

			this.profileIndex = mapIndex;
			String mapName;
			if (this.game.unlockedTrack == 11) {
				mapName = "mapR";
			} else {
				mapName = "mapP";
			}

			// The map file name is the prefix plus the map number, for example mapR3.
			this.dialog.loadMap(new StringBuffer(String.valueOf(mapName)).append(selected).toString());

			// New Car objects each time, so no car state from the previous race remains in
			// buttons.
			for (int carIndex = 0; carIndex < 6; ++carIndex) {
				this.buttons[carIndex] = new Car(this.game, carIndex);
			}

			this.game.subState++;
		} else if (this.game.subState == 3) {
			// setupLevel needs buttons and profileIndex from step 2 and sets barWidth and
			// barStartX for the next steps.
			this.setupLevel();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 4) {
			// Opens the tile set chosen by setupLevel; the following steps read from it.
			this.sprites.open(new StringBuffer("tile").append(this.barWidth).toString());
			this.game.subState++;
		} else if (this.game.subState >= 5 && this.game.subState < 5 + this.barStartX) {
			int tileId = this.game.subState - 5;
			this.sprites.loadImage(tileId, tileId + 80);
			this.sprites.loadImage(tileId + 1, tileId + 80 + 1);
			this.game.subState += 2;
		} else if (this.game.subState == 5 + this.barStartX) {
			// Closes the tile archive once all barStartX images are loaded.
			this.sprites.close();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 6 + this.barStartX) {
			this.sprites.open("car");
			this.game.subState++;
		} else if (this.game.subState >= 7 + this.barStartX && this.game.subState < 39 + this.barStartX) {
			// Car archive entries 0 to 31 go to slots 0 to 31, two per frame over 16 frames; the
			// range from 7 + barStartX to 39 + barStartX is 32 wide, so the step of 2 lands
			// exactly on 39 + barStartX.
			int frame = this.game.subState - (7 + this.barStartX);
			this.sprites.loadImage(frame, frame + 0);
			this.sprites.loadImage(frame + 1, frame + 0 + 1);
			this.game.subState += 2;
		} else if (this.game.subState == 39 + this.barStartX) {
			this.sprites.close();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 40 + this.barStartX) {
			// ui entries 1 to 15 go to slots 32 to 46, part of the range that drawStep and
			// loadFront2Sprites reload with front2 images afterwards.
			this.sprites.open("ui");

			for (int uiIndex = 0; uiIndex < 15; ++uiIndex) {
				this.sprites.loadImage(uiIndex + 1, uiIndex + 32);
			}

			// Type 12 replaces slots 32 and 33, the lapTime bar sprites in drawHud, with entry 17
			// and a per-character entry: carPhase 0 and 1 load entry 18 and carPhase 2 loads entry
			// 19.
			if (this.game.unlockedTrack == 12) {
				this.sprites.loadImage(17, 32);
				if (this.game.carPhase != 0) {
					this.sprites.loadImage(18 + this.game.carPhase - 1, 33);
				} else {
					this.sprites.loadImage(18, 33);
				}
			}

			this.sprites.close();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 41 + this.barStartX) {
			// item entries 0 to 15 go to slots 57 to 72.
			this.sprites.open("item");

			for (int itemIndex = 0; itemIndex < 16; ++itemIndex) {
				this.sprites.loadImage(itemIndex, itemIndex + 57);
			}

			this.sprites.close();
			System.gc();
			this.game.subState++;
		} else {
			// Last step, sub-state 42 + barStartX: story races set bodyLevel from carPhase, then
			// screen 12 starts the race with the speed readout at 0. Free races keep the previous
			// bodyLevel.
			if (this.game.subState == 42 + this.barStartX) {
				if (this.game.bonusUnlocked != 1) {
					if (this.game.carPhase == 0) {
						this.bodyLevel = 0;
					} else {
						this.bodyLevel = 1;
					}
				}

				this.game.screenId = 12;
				this.shownValue = 0;
			}

		}
	}

	/**
	 * Draws the loading banner: a full clear with a white border only on sub-state 0 or when
	 * returnedFromShop is set, which it then clears, and on every call a 41-px strip at the bottom
	 * with six glyphs.
	 */
	private void drawLoadingText(Graphics graphics) {
		if (this.game.subState == 0 || this.game.returnedFromShop) {
			fillScreen(graphics, 169);
			ImageBank.strokeRect(graphics, 0, 0, this.game.screenWidth - 1, this.game.screenHeight - 1, 16777215);
			this.game.returnedFromShop = false;
		}

		// The clip stays set to the bottom strip when this returns, so anything the caller draws
		// afterwards on the same graphics is clipped to it.
		graphics.setClip(1, this.game.screenHeight - 42, this.game.screenWidth - 2, 41);
		ImageBank.fillRect(graphics, 1, this.game.screenHeight - 42, this.game.screenWidth - 2, 41, 169);
		++this.loadingTicks;
		int letterBaseY = this.game.screenHeight - 40;
		String[] letters = new String[] { "读", "取", "中", ".", ".", "." };
		// Glyphs 15 px apart, the first at (width - 105) / 2 + 20: x 55 to 130 on a 176-px screen.
		int letterX = (this.game.screenWidth - 105) / 2;
		// the raised letter moves along the text as the counter advances
		int activeIndex = this.loadingTicks % 7;

		// loadingTicks % 7 takes seven values for six glyphs, so one frame in seven raises none.
		for (int charIndex = 0; charIndex < 6; ++charIndex) {
			int lineY = letterBaseY;
			if (activeIndex == charIndex) {
				lineY = letterBaseY - 2;
			}

			ImageBank.drawTextShadow(graphics, letterX + 20, lineY, letters[charIndex], 20, 16777215, 0);
			letterX += 15;
		}

	}

	/**
	 * Sets up a race from profileIndex, the race type and the game mode: tile set, car types,
	 * start positions, timers and weather. It needs the six cars created by drawLoading step 2.
	 */
	private void setupLevel() {
		// Number of tile images drawLoading loads, in pairs.
		this.barStartX = 38;
		// Start heading per profile, stored in inputMode; render's win slide moves along
		// directionSteps[inputMode / 2], so 0 slides up, 2 right, 4 down and 6 left.
		byte[] weatherProfile = new byte[9];
		weatherProfile[2] = 6;
		weatherProfile[3] = 2;
		weatherProfile[5] = 2;
		weatherProfile[6] = 4;
		weatherProfile[7] = 6;
		weatherProfile[8] = 6;
		this.game.inputMode = weatherProfile[this.profileIndex];
		int carId;
		// Free race: the tile set comes from difficulty, and progress is recomputed as difficulty
		// * 5 + trackChoice, the same index paintStats uses for upgradeLevels.
		if (this.game.bonusUnlocked == 1) {
			this.barWidth = this.game.difficulty;
			carId = this.game.trackChoice;
			this.game.progress = this.barWidth * 5 + carId;
		} else {
			carId = this.game.progress;
			// Story race: tile set 0 or 1 looked up by stage.
			this.barWidth = new byte[] { 0, 1, 0, 1, 1, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0 }[carId];
		}

		// Car types for cars 0 to 5 by carPhase. Each row rotates 0, 1, 2 so car 0 gets the
		// player's type; the standings order table in updateEventScene repeats these rows, so the
		// two must stay equal for names to match cars.
		byte[][] driverProfile = new byte[][] {
				{ 0, 1, 2, 3, 3, 3 },
				{ 1, 2, 0, 3, 3, 3 },
				{ 2, 0, 1, 3, 3, 3 }
		};
		byte[][] driverProfile2 = driverProfile;
		// Type 12: every car starts as type 3, car 0 takes the player's type and car 1 the
		// rival's.
		if (this.game.unlockedTrack == 12) {
			for (int driverIndex = 0; driverIndex < 6; ++driverIndex) {
				this.buttons[driverIndex].type = 3;
			}

			this.buttons[0].type = this.game.carPhase;
			// carPhase 0 faces type 1, or type 2 on stage 10; other players face type 0.
			if (this.game.carPhase == 0) {
				this.buttons[1].type = carId == 10 ? 2 : 1;
			} else {
				this.buttons[1].type = 0;
			}

			this.game.rpm = 0;
			// lapTime grows with the stage for carPhase 0 and shrinks for the others: stage 6
			// gives 8 or 12.
			this.game.lapTime = this.game.carPhase == 0 ? 5 + this.game.progress / 2 : 15 - this.game.progress / 2;
		} else if (this.game.unlockedTrack == 10) {
			// Type 10: only the player's car has its own type; the rest are type 3.
			for (int driverIndex = 0; driverIndex < 6; ++driverIndex) {
				this.buttons[driverIndex].type = driverIndex == 0 ? this.game.carPhase : 3;
			}
		} else {
			for (int driverIndex = 0; driverIndex < 6; ++driverIndex) {
				this.buttons[driverIndex].type = driverProfile2[this.game.carPhase][driverIndex];
			}
		}

		// Provisional values; the start-position loop below overwrites the player's position and
		// the view follows it.
		this.buttons[0].x = 60;
		this.buttons[0].y = 400;
		this.dialog.viewWidth = 60;
		this.dialog.viewHeight = 400;
		// Start tile (x, y) of each car for each profile; rows 0 to 4 serve R maps and rows 5 to 8
		// P maps, matching mapIndex in drawLoading.
		byte[][][] trackProfile = new byte[][][] {
				{ { 2, 50 }, { 4, 40 }, { 2, 42 }, { 4, 44 }, { 2, 46 }, { 4, 48 } },
				{ { 2, 43 }, { 4, 33 }, { 2, 35 }, { 4, 37 }, { 2, 39 }, { 4, 41 } },
				{ { 47, 40 }, { 37, 38 }, { 39, 40 }, { 41, 38 }, { 43, 40 }, { 45, 38 } },
				{ { 32, 18 }, { 42, 20 }, { 40, 18 }, { 38, 20 }, { 36, 18 }, { 34, 20 } },
				{ { 11, 47 }, { 9, 37 }, { 11, 39 }, { 9, 41 }, { 11, 43 }, { 9, 45 } },
				{ { 3, 85 }, { 40, 58 }, { 38, 90 }, { 21, 77 }, { 17, 63 }, { 4, 56 } },
				{ { 3, 38 }, { 37, 31 }, { 84, 40 }, { 63, 2 }, { 28, 2 }, { 6, 2 } },
				{ { 3, 85 }, { 40, 21 }, { 15, 63 }, { 39, 68 }, { 39, 88 }, { 21, 75 } },
				{ { 3, 38 }, { 89, 21 }, { 71, 21 }, { 75, 2 }, { 22, 2 }, { 3, 12 } }
		};

		int slotIndex;
		// slotX maps start slots to car indexes; it is the identity here, so slot n starts car n.
		for (slotIndex = 0; slotIndex < 6; ++slotIndex) {
			this.game.slotX[slotIndex] = slotIndex;
		}

		// start positions in tiles of 20 pixels, shifted on larger screens
		for (slotIndex = 0; slotIndex < 6; ++slotIndex) {
			// Profile 0, slot 0 at tile (2, 50): width 176 gives x = 40 - 40 = 0 and y = 1000 - 20
			// = 980; width 240 gives x = 40 - 70 = -30 and y = 1000 - 35 = 965.
			this.buttons[this.game.slotX[slotIndex]].x = trackProfile[this.profileIndex][slotIndex][0] * 20 - (this.game.screenWidth > 150 ? 40 : 0) - (this.game.screenWidth > 220 ? 30 : 0);
			this.buttons[this.game.slotX[slotIndex]].y = trackProfile[this.profileIndex][slotIndex][1] * 20 - (this.game.screenWidth > 150 ? 20 : 0) - (this.game.screenWidth > 220 ? 15 : 0);
			this.game.slotCrashed[this.game.slotX[slotIndex]] = false;
			this.game.slotFinished[this.game.slotX[slotIndex]] = false;
		}

		// In type 12 the rival starts in the player's column, 40 px above for carPhase 0 and 80 px
		// below otherwise.
		if (this.game.unlockedTrack == 12) {
			this.buttons[1].x = this.buttons[0].x;
			this.buttons[1].y = this.buttons[0].y + (this.game.carPhase == 0 ? -1 : 2) * 40;
		}

		// Initial rank 6, last, until updateRank runs.
		this.game.elapsedTime = 6;
		this.game.startTime = 0;
		this.game.losses = 0;
		this.game.wins = 0;
		this.dialog.viewWidth = this.buttons[0].x;
		this.dialog.viewHeight = this.buttons[0].y;
		byte[] timeLimitProfile = new byte[] {
				47, 47, 45, 45, 43, 43, 43, 43, 41, 41
		};
		// Stages 0 to 9 get 47 down to 41 time units and later stages 100; type 10 races spend one
		// unit per 16 frames.
		this.game.timeLeft = this.game.progress > 9 ? 100 : timeLimitProfile[this.game.progress];
		this.game.spawnCounter = 2;
		this.game.raceStarted = false;
		this.game.hitCount = 0;
		this.game.bestTime = 5;
		this.game.raceTimer = 0;
		// timingOffset starts at attempts, so updateState's threshold index timingOffset -
		// attempts starts at 0.
		this.game.timingOffset = this.game.attempts;
		this.game.turnCount = 0;
		this.game.finished = false;
		// Weather comes from the record level in free races (levels 1 to 4 give 0 to 3) and from
		// progress / 4 in story races; checkpointIndex is 10 plus three per weather step in free
		// races and 10 plus three per three stages in story races, so stage 7 gives weather 1 and
		// checkpoint 16.
		if (this.game.bonusUnlocked == 1) {
			this.game.weatherType = (byte) (levelFor(this.game.upgradeLevels[this.game.progress]) - 1);
			this.game.checkpointIndex = 10 + this.game.weatherType * 3;
		} else {
			this.game.weatherType = (byte) (this.game.progress / 4);
			this.game.checkpointIndex = 10 + this.game.progress / 3 * 3;
		}

		// Clamps weather to 0..3; levelFor of a negative record returns 0, which gives -1 before
		// this clamp.
		if (this.game.weatherType < 0) {
			this.game.weatherType = 0;
		}

		if (this.game.weatherType > 3) {
			this.game.weatherType = 3;
		}

	}

	/**
	 * Applies one frame of race rules before drawing: drift window timeout, end conditions per
	 * race type, fuel use and boost readiness, then the camera from the player's position, the
	 * gear clamp and the packed progress value.
	 */
	private void updateState() {
		// The drift window opened by steer closes on the seventh call after it opens, when
		// turnCount++ returns 6.
		if (this.game.finished && this.game.turnCount++ > 5) {
			this.game.finished = false;
		}

		if (this.game.unlockedTrack == 12) {
			// Type 12 ends when rpm reaches lapTime; mute records whether the player is carPhase
			// 0, and render's sub-state 3000 copies it into finished.
			if (this.game.rpm >= this.game.lapTime) {
				this.game.mute = this.game.carPhase == 0;
				this.game.subState = 1000;
			}

			// Copies the rival's state into the game for the HUD; pitStops follows the player's
			// gear for carPhase 0 and the rival's otherwise.
			this.game.demoMode = this.buttons[1].active;
			this.game.fuelWarnings = this.buttons[1].fuelWarnings;
			this.game.damageLevel = this.buttons[1].damage;
			this.game.pitStops = this.buttons[this.game.carPhase == 0 ? 0 : 1].gear;
		} else {
			// Negative health fails the race (sub-state 20) and sets the player's gear to 0.
			if (this.game.health < 0) {
				this.game.subState = 20;
				this.buttons[0].gear = 0;
			}

			// One unit of fuel every 64 frames while any is left.
			if ((this.game.stateTicks & 63) == 0 && this.game.fuel > 0) {
				--this.game.fuel;
			}

			// timingOffset rises by one each time fuel falls below the next threshold. With
			// attempts 3 it starts at 3; fuel under 70 makes it 4, under 50 5, under 20 6, and the
			// -100 entry is never passed, so it stops at attempts + 3. steer allows a boost when
			// timingOffset > 2, which holds at once for attempts 3 and only after fuel drops below
			// 70 for attempts 2.
			byte[] fuelThreshold = new byte[] { 70, 50, 20, -100 };
			if (this.game.fuel < fuelThreshold[this.game.timingOffset - this.game.attempts]) {
				++this.game.timingOffset;
			}

			// Type 10: one time unit every 16 frames; reaching 0 fails the race.
			if (this.game.unlockedTrack == 10) {
				if ((this.game.stateTicks & 15) == 0) {
					--this.game.timeLeft;
				}

				if (this.game.timeLeft < 1) {
					this.game.subState = 20;
				}
			}
		}

		// The camera follows the player: x 985 gives originX 49 and offsetX 5, the first tile
		// column and the pixel shift within it.
		this.dialog.viewWidth = this.buttons[0].x;
		this.dialog.viewHeight = this.buttons[0].y;
		this.dialog.originX = this.dialog.viewWidth / 20;
		this.dialog.originY = this.dialog.viewHeight / 20;
		this.dialog.offsetX = this.dialog.viewWidth % 20;
		this.dialog.offsetY = this.dialog.viewHeight % 20;
		// Gear kept within 0 to 6, the range drawStatusBars indexes gearRatios with.
		if (this.buttons[0].gear < 0) {
			this.buttons[0].gear = 0;
		}

		if (this.buttons[0].gear > 6) {
			this.buttons[0].gear = 6;
		}

		// startTime packs the player's row and column as row * 10 + col, 37 for row 3 and col 7,
		// and updateRank compares it with each rival's finishDistance.
		this.game.wins = this.buttons[0].row;
		this.game.losses = this.buttons[0].col;
		this.game.startTime = this.game.wins * 10 + this.game.losses;
	}

	/**
	 * HUD over the race view: a top-left readout by race type, the item icons with counts, then
	 * drawStatusBars.
	 */
	private void drawHud(Graphics graphics) {
		// Type 10 shows the remaining time over sprite 35.
		if (this.game.unlockedTrack == 10) {
			this.sprites.drawImage(35, graphics, 0, 0);
			ImageBank.drawText(graphics, 17, 13, new StringBuffer().append(this.game.timeLeft).toString(), 17, 16777008);
		} else if (this.game.unlockedTrack == 11) {
			// Type 11 shows the rank out of 6 in white over a black outline made by drawing the
			// text at four diagonal 1-px offsets.
			String text = new StringBuffer("排名:").append(this.game.elapsedTime).append("/6").toString();
			graphics.setColor(0);
			graphics.drawString(text, 2, 2, 20);
			graphics.drawString(text, 2, 4, 20);
			graphics.drawString(text, 4, 2, 20);
			graphics.drawString(text, 4, 4, 20);
			graphics.setColor(16777215);
			graphics.drawString(text, 3, 3, 20);
		} else {
			// Type 12 shows a 36-px bar of the share of lapTime left: lapTime 8 and rpm 2 give 27
			// px, and the rest, 9 px from x 50, is painted black.
			int filledWidth = (this.game.lapTime - this.game.rpm) * 36 / this.game.lapTime;
			this.sprites.drawImage(33, graphics, 0, 0);
			this.sprites.drawImage(32, graphics, 21, 7);
			ImageBank.fillRect(graphics, filledWidth + 23, 9, 36 - filledWidth, 2, 0);
		}

		int hudY = this.game.screenWidth > 200 ? this.game.scrollSpeed1 - 1 : this.game.screenHeight - 28;
		this.sprites.drawImageAnchor(40, graphics, 1, hudY, 36);
		this.sprites.drawClipped(graphics, 12, new StringBuffer().append(this.game.crushCharges).toString());
		this.sprites.drawImageAnchor(41, graphics, this.game.centerX - 10, hudY, 36);
		this.sprites.drawClipped(graphics, this.game.centerX, new StringBuffer().append(this.game.shiftCharges).toString());
		this.sprites.drawImageAnchor(42, graphics, this.game.screenWidth - 18, hudY, 40);
		this.sprites.drawClipped(graphics, this.game.screenWidth - 16, new StringBuffer().append(this.game.oilCharges).toString());
		this.drawStatusBars(graphics);
	}

	/**
	 * Health and fuel bars plus the speed readout. It resets the clip to the full screen first
	 * and, once the readout is drawn, leaves it set to the race view, scrollSpeed1 by screenHeight
	 * - 27.
	 */
	private void drawStatusBars(Graphics graphics) {
		graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
		// Bar x and width grow with the screen: 79 and 49 on a 176-px screen, 110 and 61 above 200
		// px.
		int barX = (this.game.screenWidth < 150 ? 69 : 79) + (this.game.screenWidth > 200 ? 31 : 0);
		int barY = this.game.screenHeight - 18 - (this.game.screenWidth > 200 ? 13 : 0);
		int barWidth = this.game.screenWidth > 200 ? 61 : 49;
		ImageBank.fillRect(graphics, barX - 2, barY - 1, barWidth + 5, 4, 0);
		// Filled length is (barWidth - 2) * value / max: health 55 of 110 with barWidth 49 gives
		// 23.
		int filledHealth = (barWidth - 2) * this.game.health / this.game.maxHealth;
		ImageBank.fillRect(graphics, barX + 1 - 2, barY + 1 - 1, filledHealth + 5, 2, 16711680);
		ImageBank.fillRect(graphics, barX - 2, barY + 11 + 3, barWidth + 6, 4, 0);
		int filledFuel = (barWidth - 2) * this.game.fuel / this.game.maxFuel;
		ImageBank.fillRect(graphics, barX + 1 - 2, barY + 12 + 3, filledFuel + 6, 2, 16711680);
		graphics.setColor(0);
		// A negative gear skips the readout and keeps the full-screen clip.
		if (this.buttons[0].gear < 0) {
			return;
		}

		if (this.game.screenWidth < 200) {
			graphics.fillRect(6, this.game.screenHeight - 15, 21, 16);
		} else {
			graphics.fillRect(6, this.game.screenHeight - 26, 30, 16);
		}

		int targetSpeed = 0;
		// Gears 1 to 6 take the engine level's ratio for that gear times 10; gear 0 targets 0.
		if (this.buttons[0].gear > 0 && this.buttons[0].gear < 7) {
			targetSpeed = RacerCanvas.gearRatios[this.game.engineCount][this.buttons[0].gear] * 10;
		}

		// the shown speed approaches the target in steps of 10
		int delta = this.shownValue - targetSpeed;
		// From 0 toward a target of 95 the readout shows 10, 20, ..., 90 and then, 5 away, snaps
		// to 95.
		if (delta < 10 && delta > -10) {
			this.shownValue = targetSpeed;
		} else {
			this.shownValue += delta > 0 ? -10 : 10;
		}

		ImageBank.drawText(graphics, 17, this.game.screenWidth < 200 ? this.game.screenHeight - 15 : this.game.screenHeight - 24, new StringBuffer().append(this.shownValue).toString(), 17, 16777008);
		// Restricts later drawing to the race view.
		graphics.setClip(0, 0, this.game.scrollSpeed1, this.game.screenHeight - 27);
	}

	/**
	 * Computes the player's rank: 1 plus each rival whose finishDistance is at least startTime, so
	 * a tie counts against the player, and two rivals at or past the player give rank 3. It runs
	 * only while rankLocked is false and then sets it, so one call fixes elapsedTime until
	 * rankLocked is cleared.
	 */
	private void updateRank() {
		if (!this.game.rankLocked) {
			int rank = 1;

			for (int carIndex = 1; carIndex < 6; ++carIndex) {
				if (this.game.startTime <= this.buttons[carIndex].finishDistance) {
					++rank;
				}
			}

			this.game.elapsedTime = rank;
			this.game.rankLocked = true;
		}

	}

	/**
	 * Draws a cellSize by cellSize block of map tiles into the back buffer, starting at the
	 * camera's origin tile.
	 */
	private void drawMapTiles() {
		for (int colIndex = 0; colIndex < this.cellSize; ++colIndex) {
			for (int rowIndex = 0; rowIndex < this.cellSize; ++rowIndex) {
				this.dialog.drawTile(this.bufferGraphics, colIndex + this.dialog.originX, rowIndex + this.dialog.originY);
			}
		}

	}

    /**
     * Same RacerCanvas as game.
     */
    private RacerCanvas canvas;
    /**
     * Race outcome used by the results flow: render sets it when a race ends, drawStep sets it
     * from ranks, and updateEventScene, drawSettlement and loadEventMenu read it.
     */
    private boolean finished;
    private int bodyState = 0;
    private byte spacing = 36;

    /**
     * Race screen. 0 resets the cars; 1 shows the objective and the countdown; 2 is the race loop;
     * 10 and 20 play the win and fail endings; 100 and 101 end at once; 1000 frees the map and
     * picks 2000 or 3000, both opening screen 37; 4000, 4010, 4020 and 5000 are the pause menu,
     * settings, help and pause banner.
     */
    public final void render(Graphics graphics) {
        switch (canvas.subState) {
            case 0: {
                // 初始化比赛
                fillScreen(graphics, 0);
                for (int i = 0; i < 6; i++) {
                    buttons[i].reset();
                }
                // Starting rank for the HUD: 2 in type 12, 6 otherwise.
                canvas.elapsedTime = canvas.unlockedTrack == 12 ? 2 : 6;
                // One rules pass to place the camera on the player before anything is drawn.
                updateState();
                // -1 shows the objective box; free races start at 0 and go straight into the
                // countdown; -2 and -3 show neither.
                canvas.menuCursor = canvas.bonusUnlocked == 1 ? 0 : -1;
                canvas.subState++;
                return;
            }
            case 1: {
                // 开场：显示关卡目标和倒计时
                graphics.setClip(0, 0, canvas.scrollSpeed1, 267);
                if (canvas.stateTicks == 0) {
                    // Tiles are redrawn into the back buffer only on tick 0; each countdown step
                    // resets stateTicks, so this happens once per step.
                    drawMapTiles();
                }
                graphics.drawImage(background, 0, 0, 20);
                // Cars drawn from 5 down to 0 with animation frozen, so the player is on top.
                for (int i = 0; i < 6; i++) {
                    buttons[5 - i].animTick = 0;
                    buttons[5 - i].draw(graphics);
                }
                if (canvas.menuCursor == -1) {
                    int boxY = canvas.scrollSpeed1 / 2 - 40;
                    ImageBank.fillRect(graphics, canvas.centerX - 59 - 10, boxY, 138, 50, 169);
                    ImageBank.strokeRect(graphics, canvas.centerX - 58 - 10, boxY + 1, 135, 47, 16777215);
                    ImageBank.strokeRect(graphics, canvas.centerX - 59 - 10, boxY, 137, 49, 0);
                    // bodyLevel 0 and 1 share most objectives and differ on stages 1, 5 and 10,
                    // the type 12 stages, and on stage 9's time.
                    if (bodyLevel == 0) {
                        switch (canvas.progress) {
                            case 0:
                                dialog.pattern = "45秒到达终点。";
                                break;
                            case 1:
                                dialog.pattern = "撞击敌人。";
                                break;
                            case 2:
                                dialog.pattern = "43秒到达终点。";
                                break;
                            case 3:
                                dialog.pattern = "名次进入前3名。";
                                break;
                            case 4:
                                dialog.pattern = "名次进入前3名。";
                                break;
                            case 5:
                                dialog.pattern = "撞击敌人。";
                                break;
                            case 6:
                                dialog.pattern = "41秒到达终点。";
                                break;
                            case 7:
                                dialog.pattern = "名次进入前2名。";
                                break;
                            case 8:
                                dialog.pattern = "名次进入前2名。";
                                break;
                            case 9:
                                dialog.pattern = "41秒到达终点。";
                                break;
                            case 10:
                                dialog.pattern = "撞击敌人。";
                                break;
                            case 11:
                                dialog.pattern = "比赛获得第1名。";
                                break;
                            default:
                                break;
                        }
                    } else if (bodyLevel == 1) {
                        switch (canvas.progress) {
                            case 0:
                                dialog.pattern = "45秒到达终点。";
                                break;
                            case 1:
                                dialog.pattern = "躲避敌人。";
                                break;
                            case 2:
                                dialog.pattern = "43秒到达终点。";
                                break;
                            case 3:
                                dialog.pattern = "名次进入前3名。";
                                break;
                            case 4:
                                dialog.pattern = "名次进入前3名。";
                                break;
                            case 5:
                                dialog.pattern = "躲避敌人。";
                                break;
                            case 6:
                                dialog.pattern = "41秒到达终点。";
                                break;
                            case 7:
                                dialog.pattern = "名次进入前2名。";
                                break;
                            case 8:
                                dialog.pattern = "名次进入前2名。";
                                break;
                            case 9:
                                dialog.pattern = "39秒到达终点。";
                                break;
                            case 10:
                                dialog.pattern = "躲避敌人。";
                                break;
                            case 11:
                                dialog.pattern = "比赛获得第1名。";
                                break;
                            default:
                                break;
                        }
                    }
                    // Objective text is drawn in white inside the box, left of centre.
                    dialog.drawLabel(graphics, 16777215, canvas.centerX - 20, canvas.scrollSpeed1 / 2 - 22, false);
                } else if (canvas.menuCursor != -2 && canvas.menuCursor != -3) {
                    // 倒计时
                    if (canvas.menuCursor < 4) {
                        // Countdown steps 0 to 3 of 7 ticks each: a sound on tick 1 (one sound for
                        // steps 0 to 2, another for step 3), sprite 43 + step on ticks 1 to 5, and
                        // on tick 6 the next step with stateTicks reset to 0.
                        if (canvas.stateTicks == 1) {
                            canvas.playMusic(canvas.menuCursor < 3 ? "02_s_start1" : "03_s_start2");
                        }
                        if (canvas.stateTicks > 0 && canvas.stateTicks < 6) {
                            sprites.drawImageAnchor(43 + canvas.menuCursor, graphics, canvas.centerX, canvas.screenHeight / 8 - 5, 17);
                        } else if (canvas.stateTicks == 6) {
                            canvas.menuCursor++;
                            canvas.stateTicks = 0;
                        }
                    } else if (canvas.menuCursor == 4) {
                        // After step 3 the race starts with the cursor and the race frame counter
                        // reset.
                        canvas.subState++;
                        canvas.menuCursor = 0;
                        counter = 0;
                    }
                }
                // Screens wider than 200 px put the item bar at scrollSpeed1 - 1; narrower ones
                // put it 28 px above the screen bottom. Anchor 36 is BOTTOM|LEFT and 40 is
                // BOTTOM|RIGHT.
                int barY = canvas.screenWidth > 200 ? canvas.scrollSpeed1 - 1 : canvas.screenHeight - 28;
                sprites.drawImageAnchor(40, graphics, 1, barY, 36);
                sprites.drawClipped(graphics, 12, "" + canvas.crushCharges);
                sprites.drawImageAnchor(41, graphics, canvas.centerX - 10, barY, 36);
                sprites.drawClipped(graphics, canvas.centerX, "" + canvas.shiftCharges);
                sprites.drawImageAnchor(42, graphics, canvas.screenWidth - 18, barY, 40);
                sprites.drawClipped(graphics, canvas.screenWidth - 16, "" + canvas.oilCharges);
                graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                // Bottom control-bar image, placed so its bottom meets the screen bottom.
                graphics.drawImage(buttonImage, 0, canvas.screenHeight - buttonImage.getHeight(), anchor);
                drawStatusBars(graphics);
                return;
            }
            case 2: {
                // 比赛进行中
                shiftTicks++;
                // Keeps shiftTicks bounded; it restarts at 5, not 0.
                if (shiftTicks > 10000) {
                    shiftTicks = 5;
                }
                // Rules and rank are updated before any drawing so the camera and HUD match this
                // frame.
                counter++;
                updateState();
                updateRank();
                graphics.setClip(0, 0, canvas.scrollSpeed1, 267);
                drawMapTiles();
                graphics.drawImage(background, 0, 0, 20);
                // Draw order: underlays for cars 2 to 0, car bodies 5 to 0, overlays 2 to 0. Each
                // pass updates car i and draws car 5 - i, so cars 3 to 5 are drawn before their
                // update this frame and cars 0 to 2 after it.
                for (int i = 0; i < 3; i++) {
                    buttons[2 - i].drawUnderlay(graphics);
                }
                for (int i = 0; i < 6; i++) {
                    buttons[i].update(buttons);
                    buttons[5 - i].draw(graphics);
                }
                for (int i = 0; i < 3; i++) {
                    buttons[2 - i].drawOverlay(graphics);
                }
                drawHud(graphics);
                // Start hints, shown only outside type 12: while paused, sprite 33 blinks until
                // the player is more than 15 past startPos; otherwise sprite 32 blinks while the
                // moving player is under 8 past startPos.
                if (canvas.unlockedTrack != 12) {
                    if (canvas.paused) {
                        if ((canvas.stateTicks & 1) == 0) {
                            sprites.drawImageAnchor(33, graphics, canvas.centerX, 35, 17);
                        }
                        if (buttons[0].trackPos > buttons[0].startPos + 15) {
                            canvas.paused = false;
                        }
                    } else if (buttons[0].moving && buttons[0].trackPos < buttons[0].startPos + 8 && (canvas.stateTicks & 1) == 0) {
                        sprites.drawImageAnchor(32, graphics, canvas.screenWidth / 2, 30, 17);
                    }
                }
                // Turn hint for a few frames: hudY counts up from wherever it was set, the hint
                // draws on even values and the flag clears once hudY passes 5, so starting at 0 it
                // draws on 0, 2, 4 and 6.
                if (canvas.fullScreen) {
                    // Screens under 130 px tall lift the hint 5 px.
                    int shift = canvas.screenHeight < 130 ? 5 : 0;
                    if (canvas.hudY > 5) {
                        canvas.fullScreen = false;
                    }
                    // 闪烁显示方向提示
                    if ((canvas.hudY & 1) == 0) {
                        // For speedometer 0 and 4 the speedometer value picks above or below drawY
                        // and hudX picks right or left of drawX; for 2 and 6 the roles swap. The
                        // arrows are sprites 36 to 39, and other speedometer values draw none.
                        switch (canvas.speedometer) {
                            case 0:
                            case 4:
                                sprites.drawImageAnchor(32 + (canvas.hudX == 1 ? 6 : 8) - 1, graphics,
                                        canvas.hudX == 1 ? canvas.drawX + 30 : canvas.drawX - 30,
                                        (canvas.speedometer == 0 ? canvas.drawY - 30 : canvas.drawY + 30) - shift, 3);
                                break;
                            case 2:
                            case 6:
                                sprites.drawImageAnchor(32 + (canvas.hudX == 0 ? 5 : 7) - 1, graphics,
                                        canvas.speedometer == 2 ? canvas.drawX + 30 : canvas.drawX - 30,
                                        (canvas.hudX == 0 ? canvas.drawY - 30 : canvas.drawY + 30) - shift, 3);
                                break;
                            default:
                                break;
                        }
                    }
                    canvas.hudY++;
                }
                return;
            }
            case 10: {
                // 所有赛车朝玩家方向滑出
                graphics.setClip(0, 0, canvas.scrollSpeed1, canvas.screenHeight - 27);
                graphics.drawImage(background, 0, 0, 20);
                // Everything slides 3 px per tick along the start heading's step; after 20 ticks,
                // 60 px, it ends as a win.
                byte[][] directionSteps = new byte[][]{{0, -3}, {3, 0}, {0, 3}, {-3, 0}};
                for (int i = 0; i < 6; i++) {
                    // The player is drawn with frame inputMode and the others with their own
                    // direction, eight frames per model.
                    if (i == 0) {
                        sprites.drawImageAnchor(0 + (buttons[0].model << 3) + canvas.inputMode, graphics,
                                canvas.drawX + canvas.stateTicks * directionSteps[canvas.inputMode / 2][0],
                                canvas.drawY + canvas.stateTicks * directionSteps[canvas.inputMode / 2][1], 3);
                    } else {
                        sprites.drawImageAnchor(0 + (buttons[i].model << 3) + buttons[i].direction, graphics,
                                canvas.drawX + buttons[i].offsetX + canvas.stateTicks * directionSteps[canvas.inputMode / 2][0],
                                canvas.drawY + buttons[i].offsetY + canvas.stateTicks * directionSteps[canvas.inputMode / 2][1], 3);
                    }
                }
                if ((canvas.stateTicks & 1) == 0) {
                    sprites.drawImageAnchor(47, graphics, canvas.centerX, canvas.scrollSpeed1 / 2 - 20, 17);
                }
                // stateTicks above 19 ends the slide and sets finished.
                if (canvas.stateTicks > 19) {
                    canvas.subState = 1000;
                    finished = true;
                }
                drawHud(graphics);
                return;
            }
            // Failure: cars frozen in place, sprite 34 blinking, and after 15 ticks the race ends
            // with finished false.
            case 20:
                graphics.setClip(0, 0, canvas.scrollSpeed1, canvas.screenHeight - 27);
                graphics.drawImage(background, 0, 0, 20);
                for (int i = 0; i < 6; i++) {
                    if (i == 0) {
                        sprites.drawImageAnchor(0 + (buttons[0].model << 3) + buttons[0].direction, graphics, canvas.drawX, canvas.drawY, 3);
                    } else {
                        sprites.drawImageAnchor(0 + (buttons[i].model << 3) + buttons[i].direction, graphics,
                                canvas.drawX + buttons[i].offsetX, canvas.drawY + buttons[i].offsetY, 3);
                    }
                }
                if ((canvas.stateTicks & 1) == 0) {
                    sprites.drawImageAnchor(34, graphics, canvas.centerX, canvas.scrollSpeed1 / 2 - 15, 3);
                }
                if (canvas.stateTicks > 15) {
                    canvas.subState = 1000;
                    finished = false;
                    return;
                }
                break;
            // Ends at once, keeping finished as it is.
            case 100:
                canvas.subState = 1000;
                return;
            // Ends at once with finished false.
            case 101:
                canvas.subState = 1000;
                finished = false;
                return;
            case 1000: {
                // Drops the map tiles before leaving the race; type 12 goes to 3000, the others to
                // 2000.
                dialog.tiles = null;
                if (canvas.unlockedTrack == 12) {
                    canvas.subState = 3000;
                    return;
                }
                canvas.subState = 2000;
                return;
            }
            // Results screen 37 with finished as the race left it.
            case 2000:
                canvas.screenId = 37;
                System.gc();
                return;
            case 3000:
                // Type 12 result: finished copies mute, which updateState sets to carPhase == 0
                // when rpm reaches lapTime.
                if (canvas.mute) {
                    finished = true;
                } else {
                    finished = false;
                }
                canvas.screenId = 37;
                System.gc();
                return;
            case 4000:
            case 4010:
            case 4020:
            case 5000: {
                // 重绘比赛画面作为菜单背景
                if (canvas.returnedFromShop && canvas.subState != 4020) {
                    // After a return from the shop the race scene is redrawn once under the menu,
                    // in the race loop's draw order; the help page skips this because it covers
                    // the whole screen.
                    graphics.setClip(0, 0, 240, 267);
                    drawMapTiles();
                    graphics.drawImage(background, 0, 0, 20);
                    for (int i = 0; i < 3; i++) {
                        buttons[2 - i].drawUnderlay(graphics);
                    }
                    for (int i = 0; i < 6; i++) {
                        buttons[5 - i].draw(graphics);
                    }
                    for (int i = 0; i < 3; i++) {
                        buttons[2 - i].drawOverlay(graphics);
                    }
                    drawHud(graphics);
                    canvas.returnedFromShop = false;
                }
                // 4020 and 5000 take this branch; 4000 and 4010 fall to the boxed menus below.
                if (canvas.subState != 4000 && canvas.subState != 4010) {
                    if (canvas.subState == 4020) {
                        // 帮助页面
                        fillScreen(graphics, 169);
                        // Help page chosen by menuCursor, ten lines each, with arrows where
                        // another page exists.
                        ImageBank.strokeRect(graphics, 0, 0, canvas.screenWidth - 1, canvas.screenHeight - 1, 16777215);
                        switch (canvas.menuCursor) {
                            case 0:
                                for (int i = 0; i < 10; i++) {
                                    ImageBank.drawText(graphics, 20, 40 + i * 18 - 7, rulesText[i], 0, 16777215);
                                }
                                break;
                            case 1:
                                for (int i = 0; i < 10; i++) {
                                    ImageBank.drawText(graphics, 20, 40 + i * 18 - 7, shopText[i], 0, 16777215);
                                }
                                break;
                            case 2:
                                for (int i = 0; i < 10; i++) {
                                    ImageBank.drawText(graphics, 20, 40 + i * 18 - 7, controlsText[i], 0, 16777215);
                                }
                                break;
                            default:
                                break;
                        }
                        if (canvas.menuCursor != 0) {
                            ImageBank.drawText(graphics, 3, canvas.screenHeight - 15, "<-", 20, 16777215);
                        }
                        if (canvas.menuCursor != 2) {
                            ImageBank.drawText(graphics, canvas.screenWidth - 3, canvas.screenHeight - 15, "->", 24, 16777215);
                            return;
                        }
                        break;
                    }
                    // Pause banner: a black strip across the middle with white lines above and
                    // below.
                    if (canvas.subState == 5000) {
                        ImageBank.fillRect(graphics, 0, canvas.screenHeight / 2 - 15, canvas.screenWidth, 20, 0);
                        graphics.setColor(16777215);
                        graphics.drawLine(0, canvas.screenHeight / 2 - 15, canvas.screenWidth, canvas.screenHeight / 2 - 15);
                        graphics.drawLine(0, canvas.screenHeight / 2 + 5, canvas.screenWidth, canvas.screenHeight / 2 + 5);
                        ImageBank.drawText(graphics, canvas.centerX + 10, canvas.screenHeight / 2 - 10, "暂停", 24, 16777215);
                    }
                    break;
                }
                // Pause and settings share a 138 by 107 dark blue box centred on the race view;
                // the selected row is highlighted 18 px per row.
                graphics.drawImage(buttonImage, 0, canvas.screenHeight - buttonImage.getHeight(), anchor);
                int boxY = canvas.scrollSpeed1 / 2 - 40;
                ImageBank.fillRect(graphics, canvas.centerX - 59 - 10, boxY, 138, 107, 169);
                ImageBank.strokeRect(graphics, canvas.centerX - 58 - 10, boxY + 1, 135, 104, 16777215);
                ImageBank.strokeRect(graphics, canvas.centerX - 59 - 10, boxY, 137, 106, 0);
                // Five pause entries 18 px apart.
                if (canvas.subState == 4000) {
                    // 暂停菜单
                    int textX = canvas.centerX;
                    int textY = canvas.scrollSpeed1 / 2 - 30;
                    ImageBank.fillRect(graphics, canvas.centerX - 57 - 10, textY + canvas.menuCursor * 18, 134, 12, 16383);
                    graphics.setColor(16777215);
                    graphics.drawString("1.继续游戏", textX, textY, 17);
                    graphics.drawString("2.游戏帮助", textX, textY + 18, 17);
                    graphics.drawString("3.游戏设置", textX, textY + 36, 17);
                    graphics.drawString("4.回主菜单", textX, textY + 54, 17);
                    graphics.drawString("5.退出游戏", textX, textY + 72, 17);
                    return;
                }
                // 设置菜单
                int textX = canvas.centerX - 40;
                int textY = canvas.scrollSpeed1 / 2 - 30;
                ImageBank.fillRect(graphics, canvas.centerX - 57 - 10, textY + canvas.menuCursor * 18, 134, 12, 16383);
                graphics.setColor(16777215);
                graphics.drawString("声音", textX + 4, textY, 20);
                ImageBank.drawText(graphics, textX + 39 + 15, textY, "" + (canvas.soundOn ? "开" : "关"), 20, 0);
                return;
            }
            default:
                break;
        }
    }

    private int animTimer = 0;

    /**
     * Loads the figures for the result dialogue. Free races load nothing. Without finished one
     * image per event sheet is taken, chosen by carPhase; with finished each stage's row selects
     * images bit by bit as in playEventSequence. Either way event3 entries go to slots 121 to 123.
     */
    private void loadEventMenu() {
        if (this.game.bonusUnlocked == 1) {
            return;
        }
        // Stages beyond 10 share row 11.
        int choose_id = this.game.progress;
        if (choose_id > 10) {
            choose_id = 11;
        }

        if ((!this.finished)) {
            this.sprites.open("event0");
            this.sprites.loadImage(this.game.carPhase == 0 ? 3 : 0, 90);
            this.sprites.close();
            this.sprites.open("event1");
            this.sprites.loadImage(this.game.carPhase == 0 ? 0 : 2, 101);
            this.sprites.close();
            this.sprites.open("event2");
            this.sprites.loadImage(this.game.carPhase == 0 ? 1 : 0, 111);
            this.sprites.close();
        } else {
            /* bit 1, 2 and 4 of each entry select the event sheets the icon is loaded from */
            byte[][] strs = {
                    {0, 0, 5, 2},
                    {7, 2, 5, 2},
                    {6, 5, 4, 2, 1},
                    {6, 4, 4, 0, 2, 0, 1},
                    {3, 6, 2, 0, 4},
                    {2, 0, 0, 0, 0, 2, 1, 0, 0, 1},
                    {7, 4, 0, 2, 1},
                    {6, 6, 0, 0, 0, 0, 1},
                    {2, 3, 4},
                    {5, 1, 4, 2},
                    {6, 4, 4, 2, 4, 0, 1, 1},
                    {6, 4, 6, 0, 1, 0, 1, 1, 1, 1}
            };/*12x10*/
            // The row length bounds the archive indexes read from each sheet.
            byte lImages[] = strs[choose_id];
            int imageCount = lImages.length;

            // clipTop counts the images packed into each slot range and is reset before every
            // sheet.
            this.clipTop = 0;
            this.sprites.open("event0");
            for (int i = 0; i < imageCount; i++) {
                /*check if have first event */
                if ((lImages[i] & 1) == 1) {
                    this.sprites.loadImage(i, 90 + this.clipTop);
                    this.clipTop++;
                }
            }
            this.sprites.close();
            this.clipTop = 0;
            this.sprites.open("event1");
            for (int i = 0; i < imageCount; i++) {
                /*check if have 2nd event */
                if ((lImages[i] & 2) == 2) {
                    this.sprites.loadImage(i, 101 + this.clipTop);
                    this.clipTop++;
                }
            }

            this.sprites.close();
            this.clipTop = 0;
            this.sprites.open("event2");
            for (int i = 0; i < imageCount; i++) {
                /*check if have 3rd event */
                if ((lImages[i] & 4) == 4) {
                    this.sprites.loadImage(i, 111 + this.clipTop);
                    this.clipTop++;
                }
            }

            this.sprites.close();
        }
        int i;
        int row_ele_num = 3;
        // row_ele[choose_id] picks the single event3 entry that becomes header slot 121; a value
        // outside 0 to 2 loads none.
        byte[] row_ele = {1, 1, 1, 1, 1, 1, 1, 0, 0, 2, 0, 1};
        this.sprites.open("event3");
        for (i = 0; i < row_ele_num; i++) {
            if (i == row_ele[choose_id]) {
                this.sprites.loadImage(i, 121);
            }

        }
        // Marker images 122 and 123, as in playEventSequence.
        this.sprites.loadImage(3, 122);
        this.sprites.loadImage(4, 123);
        this.sprites.close();
    }

    /**
     * Result loader, one step per frame behind the banner: rebuild a screen-sized buffer, reload
     * menu and result images, settle the race outcome, load the dialogue figures, then after 20
     * ticks open screen 22.
     */
    public final void drawStep(Graphics g) {
        drawLoadingText(g);
        switch (this.game.subState) {
            case 0:
                this.background = null;
                this.bufferGraphics = null;
                System.gc();

                this.game.subState++;
                return;
            case 1:
                // Back to a screen-sized buffer, 1 px larger each way, in place of the square race
                // buffer.
                this.background = Image.createImage(this.game.screenWidth + 1, this.game.screenHeight + 1);
                this.bufferGraphics = this.background.getGraphics();
                System.gc();

                this.game.subState++;
                return;
            case 2:
                // gamemenu entry 0 into slot 0.
                this.sprites.open("gamemenu");
                this.sprites.loadImage(0, 0);
                this.sprites.close();

                System.gc();

                this.game.subState++;
                return;
            case 3:
                // front2 entries 0 to 12 into slots 30 to 42.
                this.sprites.open("front2");/*front*/
                for (int i = 0; i < 13; i++) {
                    this.sprites.loadImage(i, 30 + i);
                }
                this.sprites.close();

                System.gc();
                this.game.subState++;
                return;
            case 4:
                // result entries 0 to 3 into slots 73 to 76, drawn by drawSettlement and the
                // standings screen.
                this.sprites.open("result");
                for (int i = 0; i < 4; i++) {
                    this.sprites.loadImage(i, 73 + i);
                }
                this.sprites.close();

                System.gc();
                this.game.subState++;
                return;
            case 5:
                for (int i = 0; i < 6; i++) {
                    if (this.game.slotY[i] == 0) {
                        this.game.elapsedTime = i;
                    }
                    if (i > 2) {
                        this.game.slotY[i] = 3;
                    }
                }
                if (this.game.unlockedTrack == 11) {
                    if (this.game.bonusUnlocked == 0) {
                        if (this.game.progress >= 10) {
                            if (!this.finished) {
                                loadEventMenu();
                                this.game.screenId = 22;
                                return;
                            } else {
                                byte[] score = new byte[]{10, 8, 6, 4, 2, 1};
                                for (int i = 0; i < 6; i++) {
                                    byte[] iArr = this.game.raceResults;
                                    int i2 = this.game.slotY[i];
                                    iArr[i2] = (byte) (iArr[i2] + score[i]);
                                }
                                /*cal rank*/
                                timer = 0;
                                for (int i = 1; i < 6; i++) {
                                    if (this.game.raceResults[0] < this.game.raceResults[i]) {
                                        timer++;
                                    }
                                }

                            }
                        } else {
                            if (this.game.progress <= 6) {
                                if (this.game.elapsedTime < 3) {
                                    this.finished = true;
                                } else {
                                    this.finished = false;
                                }
                            } else if (this.game.elapsedTime < 2) {
                                this.finished = true;
                            } else {
                                this.finished = false;
                            }
                        }
                        if (this.game.progress == 14) {
                            if (timer == 0) {
                                this.finished = true;
                            } else {
                                this.finished = false;
                                for (int k = 0; k < 6; k++) {
                                    this.game.raceResults[k] = 0;
                                }
                            }
                        }
                    }
                }
                this.game.subState++;
                return;
            case 6:
                if (this.game.bonusUnlocked == 0) {
                    if ((this.game.progress < 11) || (this.game.progress == 14)) {
                        loadEventMenu();
                    }
                }
                System.gc();
                this.game.subState++;
                return;
            case 7:
                if (this.game.stateTicks > 20) {
                    this.game.screenId = 22;
                }
                break;
            default:
                break;
        }
    }

    private void drawSettlement(Graphics g, boolean is_free) {
        if (is_free) {
            this.sprites.drawImageAnchor(73, g, (this.game.screenWidth / 8) + 9, (this.game.screenHeight / 5) + 14, 6);
            this.sprites.drawImageAnchor(39 + this.game.carPhase, g, this.game.screenWidth / 8, this.game.screenHeight / 5, 17);
            ImageBank.drawTextShadow(g, (this.game.screenWidth * 3) >> 2, (this.game.screenHeight / 5) + 5, this.names[this.game.carPhase], 17, 0, 8421504);
            if (this.game.elapsedTime < 3) {
                this.sprites.drawImageAnchor(45 - this.game.elapsedTime, g, this.game.centerX - 11, (this.game.screenHeight / 5) + 12, 3);
            }
        } else {
            this.sprites.drawImageAnchor(74, g, this.game.centerX - 3, this.game.screenHeight / 5, 24);
            this.sprites.drawImageAnchor(73 + (this.finished ? 2 : 3), g, this.game.centerX + 3, this.game.screenHeight / 5, 20);
        }
        if (!is_free || this.game.progress <= 10) {
            ImageBank.drawTextShadow(g, (this.game.screenWidth / 2) - 10, (int) ((this.game.screenHeight << 2) / 10), "比赛奖金", 20, 16777215, 0);/*比赛奖金*/
            ImageBank.drawTextShadow(g, this.game.screenWidth - 5, ((this.game.screenHeight << 2) / 10) + 15, new StringBuffer().append(this.moneyBonus).append("金币").toString(), 24, 0, 8421504);

        } else {
            ImageBank.drawTextShadow(g, (this.game.screenWidth / 2) - 10, (int) ((this.game.screenHeight << 2) / 10), "剩余奶牛", 20, 16777215, 0);/*奶牛数量*/
            ImageBank.drawTextShadow(g, this.game.screenWidth - 5, ((this.game.screenHeight << 2) / 10) + 15, new StringBuffer().append(this.game.raceResults[0]).append("头").toString(), 24, 0, 8421504);
            ImageBank.drawTextShadow(g, (this.game.screenWidth / 2) - 10, ((this.game.screenHeight * 6) / 10) + 5, "综合排名", 20, 16777215, 0);
            ImageBank.drawTextShadow(g, this.game.screenWidth - 5, ((this.game.screenHeight * 6) / 10) + 20, new StringBuffer("当前 ").append(this.timer + 1).append("位").toString(), 24, 0, 8421504);

        }

    }


	private int state;
	private int index;
	private Image frameImage = null;
	private Image iconImage = null;
	private Image arrowImage = null;
	private Image bannerImage = null;
	boolean active = false;
	private int scoreBonus = 0;
	private int moneyBonus = 0;

	public final void updateEventScene(Graphics graphics)
	{
		switch (game.subState)
		{
			case 0:
			{
				dialog.reset();
				fillScreen(bufferGraphics, 16777215);
				drawBackdrop(bufferGraphics, false, 2);
				game.menuCursor = 0;
				clipTop = game.screenWidth;
				if (game.health < game.maxHealth / 2)
				{
					game.health = game.maxHealth / 2;
				}
				// Past stage 10 a race without finished goes to the ending (state 500) instead of
				// the results. This check comes before the race-type branches.
				if (game.progress > 10 && !finished)
				{
					game.subState = 500;
				}
				else if (game.unlockedTrack == 11)
				{
					game.subState = 50;
				}
				else if (game.unlockedTrack == 10)
				{
					game.subState = 101;
				}
				else
				{
					game.subState = 102;
				}
				moneyBonus = 0;
				scoreBonus = 0;
				if (game.bonusUnlocked == 1)
				{
					byte level = levelFor(game.upgradeLevels[game.progress]);
					int[] scoreTable = { 120, 60, 30 };
					int[] moneyTable = { 20, 10, 5 };
					if (game.elapsedTime < 3)
					{
						scoreBonus = scoreTable[game.elapsedTime] * level;
						moneyBonus = moneyTable[game.elapsedTime] * level * 10;
						game.upgradeLevels[game.progress] += moneyTable[game.elapsedTime];
					}
					if (game.upgradeLevels[game.progress] > 1000)
					{
						game.upgradeLevels[game.progress] = 1000;
					}
				}
				else if (finished)
				{
					if (game.unlockedTrack != 11)
					{
						int[] scoreTable = { 40, 60, 80, 0, 0, 80, 120, 0, 0, 160, 200 };
						int[] moneyTable = { 5, 5, 10, 0, 0, 10, 15, 0, 0, 20, 20 };
						scoreBonus = scoreTable[game.progress];
						moneyBonus = moneyTable[game.progress] * 10;
					}
					else if (game.elapsedTime < 3)
					{
						int[] scoreTable = { 150, 90, 45 };
						int[] moneyTable = { 30, 20, 10 };
						if (game.progress < 11 || game.progress == 14)
						{
							scoreBonus = scoreTable[game.elapsedTime] * game.progress;
							moneyBonus = moneyTable[game.elapsedTime] * game.progress * 10;
						}
					}
				}
				game.totalScore += scoreBonus;
				game.coins += moneyBonus;
				return;
			}

			case 50:
			{
				graphics.drawImage(background, 0, 0, 20);
				byte[][] order = { { 0, 1, 2, 3 }, { 1, 2, 0, 3 }, { 2, 0, 1, 3 } };
				int top = 2 + game.screenHeight * 36 / 146;
				int rowHeight = 35 * game.screenHeight / 146;
				if (game.elapsedTime < 3)
				{
					if (clipTop <= game.screenWidth / 8 + 9)
					{
						clipTop = game.screenWidth / 8 + 9;
					}
					sprites.drawImageAnchor(73, graphics, clipTop, top + game.elapsedTime * rowHeight, 6);
				}
				for (int row = 0; row < 3; row++)
				{
					byte nameIndex = order[game.carPhase][game.slotY[row]];
					graphics.setColor(16777215);
					graphics.drawLine(game.screenWidth / 8, top + row * rowHeight + 13, game.screenWidth,
							top + row * rowHeight + 13);
					sprites.drawImageAnchor(nameIndex + 39, graphics, game.screenWidth / 8, top + row * rowHeight, 3);
					sprites.drawImageAnchor(45 - row, graphics, game.centerX - 11, top + row * rowHeight, 3);
					ImageBank.drawTextShadow(graphics, game.screenWidth * 3 >> 2, top + row * rowHeight - 7,
							names[nameIndex], 17, row == game.elapsedTime ? 0 : 16777215,
							row == game.elapsedTime ? 8421504 : 0);
				}
				clipTop -= 10;
				return;
			}

			case 100:
				graphics.drawImage(background, 0, 0, 20);
				drawSettlement(graphics, true);
				return;

			case 101:
			case 102:
				graphics.drawImage(background, 0, 0, 20);
				drawSettlement(graphics, false);
				return;

			case 200:
				return;

			// Draws the ending into the back buffer once, then moves to 501. A zero unlockedTrack
			// selects the first dialog set, and any other value selects the second set, as
			// difficulty when finished is set and as mode otherwise.
			case 500:
				fillScreen(bufferGraphics, 16777215);
				drawStageHeader(bufferGraphics);
				game.menuCursor = 0;
				game.subState++;
				if (finished)
				{
					if (game.carPhase == 0)
					{
						difficulty = 0;
						return;
					}
					difficulty = 1;
					return;
				}
				if (game.carPhase == 0)
				{
					mode = 0;
					return;
				}
				mode = 1;
				return;

			case 501:
			{
				graphics.drawImage(background, 0, 0, 20);
				int cursor = game.menuCursor;
				int spriteCode;
				int positionCode;
				// Each nibble of a code picks one figure: 0xF in the sprite code means no figure
				if (finished)
				{
					int stage = game.progress > 10 ? 11 : game.progress;
					int[][] spriteCodes = { { 4080, 255, 3855 }, { 4081, 3871, 3856, 511, 271, 15, 47 },
							{ 4080, 4081, 4081, 767, 511, 271, 15, 543 }, { 4080, 240, 16, 767, 527, 271 },
							{ 4080, 4080, 3871, 303, 255, 15 }, { 4080, 3856, 3856, 4081, 3841 },
							{ 4080, 4080, 4081, 511, 271, 31 }, { 255, 31, 16, 3855, 271, 271 },
							{ 4080, 255, 15, 3871, 31 }, { 4080, 4081, 4080, 255, 15, 271 },
							{ 255, 241, 241, 753, 497, 496, 511, 271, 783, 799 },
							{ 255, 3871, 4081, 4083, 4083, 18, 3855, 271, 527, 511, 4084, 4080 } };
					int[][] positionCodes = { { 4081, 255, 3887 }, { 4081, 3887, 4032, 255, 2607, 207, 2607 },
							{ 4081, 4081, 4081, 255, 255, 2607, 207, 2607 }, { 4081, 251, 2603, 255, 2607, 207 },
							{ 4081, 4081, 3887, 207, 255, 2607 }, { 4081, 3851, 4001, 4080, 3882 },
							{ 4081, 4081, 4081, 255, 2607, 207 }, { 255, 2591, 2738, 3887, 207, 207 },
							{ 4081, 255, 2607, 3887, 207 }, { 4082, 4082, 4082, 255, 2607, 207 },
							{ 255, 2802, 2802, 252, 252, 2802, 255, 2607, 207, 2607 },
							{ 255, 3871, 4082, 4082, 4082, 2738, 3887, 207, 207, 511, 4081, 4081 } };
					byte[] lineOffsets = { 1, 3, 3, 3, 4, 3, 3, 3, 3, 3, 6, 6 };
					byte offset = game.carPhase == 0 ? (byte) 0 : lineOffsets[stage];
					spriteCode = spriteCodes[stage][cursor + offset];
					positionCode = positionCodes[stage][cursor + offset];
				}
				else
				{
					int[] spriteCodes = { 240, 240, 240, 0, 4080, 240, 0 };
					int[] positionCodes = { 251, 251, 251, 2603, 2801, 203, 2603 };
					int offset = game.carPhase != 0 ? 4 : 0;
					spriteCode = spriteCodes[cursor + offset];
					positionCode = positionCodes[cursor + offset];
				}
				int[] columnX = { -40, 0, 40 };
				if ((spriteCode & 0xf) != 15)
				{
					int sprite = (spriteCode & 0xf) + 90;
					int column = positionCode & 0xf;
					sprites.drawImageAnchor(sprite, graphics, game.centerX + columnX[column % 10], game.screenHeight / 2 + 3, 33);
					if (column < 10)
					{
						sprites.drawImageAnchor(121 + (column < 2 ? 1 : 2), graphics,
								game.centerX + columnX[column] + (column < 2 ? 15 : -15), game.screenHeight / 2 + 6, 33);
					}
				}
				if ((spriteCode & 0xf0) != 240)
				{
					int sprite = ((spriteCode & 0xf0) >> 4) + 101;
					int column = positionCode >> 4 & 0xf;
					sprites.drawImageAnchor(sprite, graphics, game.centerX + columnX[column % 10], game.screenHeight / 2 + 3, 33);
					if (column < 10)
					{
						sprites.drawImageAnchor(121 + (column < 2 ? 1 : 2), graphics,
								game.centerX + columnX[column] + (column < 2 ? 15 : -15), game.screenHeight / 2 + 6, 33);
					}
				}
				if ((spriteCode & 0xf00) != 3840)
				{
					int sprite = ((spriteCode & 0xf00) >> 8) + 111;
					int column = positionCode >> 8 & 0xf;
					sprites.drawImageAnchor(sprite, graphics, game.centerX + columnX[column % 10], game.screenHeight / 2 + 3, 33);
					if (column < 10)
					{
						sprites.drawImageAnchor(121 + (column < 2 ? 1 : 2), graphics,
								game.centerX + columnX[column] + (column < 2 ? 15 : -15), game.screenHeight / 2 + 6, 33);
					}
				}
				if (finished)
				{
					if (difficulty == 0)
					{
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
				dialog.drawLabel(graphics, 16777215, 30, game.screenHeight / 2 + 8, false);
				game.subState = 503;
				return;
			}

			case 1000:
				// Only an finished ending advances raceTicks. Otherwise the count is capped at 11.
				if (finished)
				{
					game.raceTicks++;
				}
				else if (game.raceTicks > 11)
				{
					game.raceTicks = 11;
				}
				game.saveGame();
				if (game.raceTicks == 15)
				{
					game.screenId = 49;
				}
				else
				{
					loadFront2Sprites();
				}
				System.gc();
				return;

			case 2000:
				game.saveGame();
				loadFront2Sprites();
				dirty = true;
				System.gc();
				break;

			default:
				break;
		}
	}

    private int shiftTicks = 100;

    private static byte levelFor(int value) {
        byte level = 0;
        for (int threshold : new int[]{0, 100, 400, 1000}) {
            if (value >= threshold) {
                level++;
            }
        }
        return level;
    }

    public final void paintEnding(Graphics graphics) {
        switch (game.subState) {
            case 0: {
                sprites.open("ending");
                sprites.close();
                fillScreen(bufferGraphics, 0);
                clipTop = (55 * game.screenHeight) / 146;
                timer = (game.screenHeight / 2) + 75;
                game.subState++;
                break;
            }

            case 1: {
                graphics.drawImage(background, 0, 0, 0x14);
                graphics.setClip(0, clipTop + 25, game.screenWidth, game.screenHeight - (clipTop + 25));
                // Scrolls the ending text upward, one line every 15 pixels.
                TileMap text = dialog;
                text.pageLine = 0;
                for (int line = 0; line < text.endingLines.length; line++) {
                    ImageBank.drawText(graphics, game.centerX, timer + line * 15, text.nextLine(), 17, 0xffffff);
                }
                timer--;
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                if (game.stateTicks > 200) {
                    game.subState = 1000;
                    return;
                }
                break;
            }

            case 1000: {
                game.raceTicks = 0;
                for (int i = 0; i < 6; i++) {
                    game.raceResults[i] = 0;
                }
                game.saveGame();
                game.screenId = 1;
            }
        }
    }

    public final void steer(int direction) {
        int inc;
        if ((direction == buttons[0].heading) && buttons[0].shiftAllowed[direction]) {
            buttons[0].gear++;
            if (buttons[0].gear >= buttons[0].maxGear) {
                buttons[0].gear = buttons[0].maxGear;
            }
            if (shiftTicks > 6) {
                game.playMusic("04_s_shift_up");
                shiftTicks = 0;
            }
            return;
        }
        // Pressing against the heading shifts down.
        if (((buttons[0].heading + 4) % 8) == direction) {
            buttons[0].gear--;
            if (buttons[0].gear < 0) {
                buttons[0].gear = 0;
                buttons[0].heading = direction;
            }
            game.playMusic("05_s_shift_down");
            return;
        }
        // Any other direction turns the heading one step toward it.
        switch (buttons[0].heading) {
            case 0:
            case 1: {
                inc = -1;
                if ((direction == 2) || (direction == 4)) {
                    inc = 1;
                }
                buttons[0].heading += inc;
                buttons[0].heading = Math.abs((8 + buttons[0].heading) % 8);
                break;
            }

            case 2:
            case 3: {
                inc = -1;
                if ((direction == 4) || (direction == 6)) {
                    inc = 1;
                }
                buttons[0].heading += inc;
                buttons[0].heading = Math.abs((8 + buttons[0].heading) % 8);
                break;
            }

            case 4:
            case 5: {
                inc = -1;
                if ((direction == 6) || (direction == 0)) {
                    inc = 1;
                }
                buttons[0].heading += inc;
                buttons[0].heading = Math.abs((8 + buttons[0].heading) % 8);
                break;
            }

            case 6:
            case 7: {
                inc = -1;
                if ((direction == 0) || (direction == 2)) {
                    inc = 1;
                }
                buttons[0].heading += inc;
                buttons[0].heading = Math.abs((8 + buttons[0].heading) % 8);
                break;
            }
        }
        if (game.finished) {
            if (game.cameraTarget == direction) {
                if (game.timingOffset > 2) {
                    buttons[0].boost = 100;
                }
                game.playMusic("06_s_drift");
                shiftTicks = 0;
            }
            game.finished = false;
            return;
        }
        if (buttons[0].gear > 4) {
            game.rotationIndex = buttons[0].heading;
            game.finished = true;
            game.turnCount = 0;
            game.cameraTarget = direction;
        }
    }
}
