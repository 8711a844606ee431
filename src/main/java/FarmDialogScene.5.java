import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene that loads one race step by step and then updates and draws its HUD, camera and ranking.
 * buttons holds the six cars, and index 0 is the one the camera follows.
 */
final class FarmDialogScene {
	private RacerCanvas game;
	private TileMap dialog;
	public Car[] buttons = new Car[6];
	private Image background;
	private Graphics bufferGraphics = null;
	private ImageBank sprites = null;
	private int cellSize;
	private int expression;
	private String[] names = new String[] { "伊迪克", "弗克斯", "法莫", "奶牛" };
	public int clipTop = 0;
	private int mode1;
	private int mode2;
	private boolean[] flags = new boolean[3];
	private int[] values = new int[3];
	private Image overlayImage = null;
	private Image backImage = null;
	private Image badge = null;
	private int[][] colorPairs = new int[][] {
			{ 37375, 8374527 },
			{ 16736768, 16756863 },
			{ 4878079, 4896255 }
	};
	boolean finished2 = false;
	boolean finished3 = false;
	private int blinkCounter;
	private int barWidth;
	private int barStartX;
	private int barMaxWidth;
	private int engineLevel;
	private int bodyLevel;
	private int shownValue;
	private int counter;
	private int column;
	private int difficulty;
	private int mode;
	private int timeLimit = 100;
	private byte backAnchor = 40;
	private byte textAnchor = 17;
	private byte cellCol = 33;

	// Loads the race resources one step per call, advancing the game's sub-state.
	public final void drawLoading(Graphics graphics) {
		this.drawLoadingText(graphics);
		// Runs one loading step per call and advances game.subState. Step 0 drops the old buffer
		// and calls gc before step 1 allocates a new one, so both buffers are not held at once.
		if (this.game.subState == 0) {
			this.background = null;
			this.bufferGraphics = null;
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 1) {
			this.background = Image.createImage(this.game.scrollX + 1, this.game.scrollX + 1);
			this.bufferGraphics = this.background.getGraphics();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 2) {
			this.dialog = this.game.tracks;
			// On the first race, 100 can never equal a drawn map, so the retry loop below accepts
			// any map.
			if (this.game.progress == 0) {
				this.engineLevel = 100;
			}

			TileMap nextMap = this.dialog;
			FarmDialogScene nextScene = this;
			byte[] difficultyMap = new byte[] {
					10, 12, 10, 11, 11, 12, 10, 11, 11, 10, 12, 11, 11, 11, 11
			};
			int selected = nextScene.engineLevel;
			FarmDialogScene mapScene;
			int mapIndex;
			if (nextScene.game.bonusUnlocked == 1) {
				nextScene.game.unlockedTrack = 11;
				selected = nextScene.game.trackChoice;
				mapScene = nextScene;
				mapIndex = selected;
			} else {
				// progress indexes this 15-entry table, so it must stay in 0..14.
				nextScene.game.unlockedTrack = difficultyMap[nextScene.game.progress];
				if (nextScene.game.progress <= 10) {
					// pick a map different from the previous one
					do {
						selected = nextScene.game.randomInt(nextScene.game.unlockedTrack == 11 ? 5 : 4);
					} while (selected == nextScene.engineLevel);

					nextScene.engineLevel = selected;
				} else {
					// From progress 11 to 14 the map is fixed at 0..3.
					selected = nextScene.game.progress - 11;
				}

				mapScene = nextScene;
				// This index selects a row of the 9-row tables in setupLevel, so it must stay in
				// 0..8. For example, mapP2 gives index 7.
				mapIndex = nextScene.game.unlockedTrack == 11 ? selected : selected + 5;
			}

			mapScene.barMaxWidth = mapIndex;
			String mapName;
			if (nextScene.game.unlockedTrack == 11) {
				mapName = "mapR";
			} else {
				mapName = "mapP";
			}

			// Builds a name such as "mapR3" or "mapP1".
			nextMap.loadMap(new StringBuffer(String.valueOf(mapName)).append(selected).toString());

			for (int carIndex = 0; carIndex < 6; ++carIndex) {
				this.buttons[carIndex] = new Car(this.game, carIndex);
			}

			this.game.subState++;
		} else if (this.game.subState == 3) {
			this.setupLevel();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 4) {
			this.sprites.open(new StringBuffer("tile").append(this.barWidth).toString());
			this.game.subState++;
		} else if (this.game.subState >= 5 && this.game.subState < 5 + this.barStartX) {
			int tileId = this.game.subState - 5;
			this.sprites.loadImage(tileId, tileId + 80);
			this.sprites.loadImage(tileId + 1, tileId + 80 + 1);
			this.game.subState += 2;
		} else if (this.game.subState == 5 + this.barStartX) {
			this.sprites.close();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 6 + this.barStartX) {
			this.sprites.open("car");
			this.game.subState++;
		} else if (this.game.subState >= 7 + this.barStartX && this.game.subState < 39 + this.barStartX) {
			int frame = this.game.subState - (7 + this.barStartX);
			this.sprites.loadImage(frame, frame + 0);
			this.sprites.loadImage(frame + 1, frame + 0 + 1);
			this.game.subState += 2;
		} else if (this.game.subState == 39 + this.barStartX) {
			this.sprites.close();
			System.gc();
			this.game.subState++;
		} else if (this.game.subState == 40 + this.barStartX) {
			this.sprites.open("ui");

			for (int uiIndex = 0; uiIndex < 15; ++uiIndex) {
				this.sprites.loadImage(uiIndex + 1, uiIndex + 32);
			}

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
			this.sprites.open("item");

			for (int itemIndex = 0; itemIndex < 16; ++itemIndex) {
				this.sprites.loadImage(itemIndex, itemIndex + 57);
			}

			this.sprites.close();
			System.gc();
			this.game.subState++;
		} else {
			// subState is not advanced here, so this branch repeats on every call until screenId
			// 12 takes over.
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

	private void drawLoadingText(Graphics graphics) {
		// The whole screen is cleared only on the first step or after returning from the shop.
		// Other calls repaint just the bottom 41-pixel strip.
		if (this.game.subState == 0 || this.game.returnedFromShop) {
			fillScreen(graphics, 169);
			ImageBank.strokeRect(graphics, 0, 0, this.game.screenWidth - 1, this.game.screenHeight - 1, 16777215);
			this.game.returnedFromShop = false;
		}

		graphics.setClip(1, this.game.screenHeight - 42, this.game.screenWidth - 2, 41);
		ImageBank.fillRect(graphics, 1, this.game.screenHeight - 42, this.game.screenWidth - 2, 41, 169);
		++this.expression;
		ImageBank targetImage = this.sprites;
		int centerX = this.game.screenWidth;
		int baseY = this.game.screenHeight - 40;
		int frame = this.expression;
		ImageBank sampleImage = targetImage;
		int letterX = centerX;
		int letterBaseY = baseY;
		int xOffset = frame;
		Graphics graphics2 = graphics;
		String[] letters = new String[] { "读", "取", "中", ".", ".", "." };
		int textWidth = letterX;
		// Six letters 15 px apart take 90 px. For example, a screen 176 wide gives start x
		// (176-105)/2+20 = 55.
		letterX = (textWidth - 105) / 2;
		// the raised letter moves along the text as the counter advances
		int activeIndex = xOffset % 7;

		for (int charIndex = 0; charIndex < 6; ++charIndex) {
			int lineY = letterBaseY;
			if (activeIndex == charIndex) {
				lineY = letterBaseY - 2;
			}

			ImageBank.drawTextShadow(graphics2, letterX + 20, lineY, letters[charIndex], 20, 16777215, 0);
			letterX += 15;
		}

	}

	private void setupLevel() {
		this.barStartX = 38;
		byte[] weatherProfile = new byte[9];
		weatherProfile[2] = 6;
		weatherProfile[3] = 2;
		weatherProfile[5] = 2;
		weatherProfile[6] = 4;
		weatherProfile[7] = 6;
		weatherProfile[8] = 6;
		this.game.inputMode = weatherProfile[this.barMaxWidth];
		int carId;
		if (this.game.bonusUnlocked == 1) {
			this.barWidth = this.game.difficulty;
			carId = this.game.trackChoice;
			// Rebuilds progress from the bonus choice. For example, difficulty 1 and choice 3 give
			// 8.
			this.game.progress = this.barWidth * 5 + carId;
		} else {
			carId = this.game.progress;
			// Chooses between tile set "tile0" and "tile1" for step 4 of loading.
			this.barWidth = new byte[] { 0, 1, 0, 1, 1, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0 }[carId];
		}

		byte[][] driverProfile = new byte[][] {
				{ 0, 1, 2, 3, 3, 3 },
				{ 1, 2, 0, 3, 3, 3 },
				{ 2, 0, 1, 3, 3, 3 }
		};
		byte[][] driverProfile2 = driverProfile;
		if (this.game.unlockedTrack == 12) {
			for (int driverIndex = 0; driverIndex < 6; ++driverIndex) {
				this.buttons[driverIndex].type = 3;
			}

			this.buttons[0].type = this.game.carPhase;
			if (this.game.carPhase == 0) {
				this.buttons[1].type = carId == 10 ? 2 : 1;
			} else {
				this.buttons[1].type = 0;
			}

			this.game.rpm = 0;
			// For example, progress 6 gives lapTime 8 when carPhase is 0 and 12 otherwise.
			this.game.lapTime = this.game.carPhase == 0 ? 5 + this.game.progress / 2 : 15 - this.game.progress / 2;
		} else if (this.game.unlockedTrack == 10) {
			for (int driverIndex = 0; driverIndex < 6; ++driverIndex) {
				this.buttons[driverIndex].type = driverIndex == 0 ? this.game.carPhase : 3;
			}
		} else {
			for (int driverIndex = 0; driverIndex < 6; ++driverIndex) {
				this.buttons[driverIndex].type = driverProfile2[this.game.carPhase][driverIndex];
			}
		}

		this.buttons[0].x = 60;
		this.buttons[0].y = 400;
		this.dialog.viewWidth = 60;
		this.dialog.viewHeight = 400;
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
		// Slots start as an identity mapping, so slot i places car i.
		for (slotIndex = 0; slotIndex < 6; ++slotIndex) {
			this.game.slotX[slotIndex] = slotIndex;
		}

		// start positions in tiles of 20 pixels, shifted on larger screens
		for (slotIndex = 0; slotIndex < 6; ++slotIndex) {
			// For example, entry {2,50} on a screen 176 wide gives x 2*20-40 = 0 and y 50*20-20 =
			// 980.
			this.buttons[this.game.slotX[slotIndex]].x = trackProfile[this.barMaxWidth][slotIndex][0] * 20 - (this.game.screenWidth > 150 ? 40 : 0) - (this.game.screenWidth > 220 ? 30 : 0);
			this.buttons[this.game.slotX[slotIndex]].y = trackProfile[this.barMaxWidth][slotIndex][1] * 20 - (this.game.screenWidth > 150 ? 20 : 0) - (this.game.screenWidth > 220 ? 15 : 0);
			this.game.slotCrashed[this.game.slotX[slotIndex]] = false;
			this.game.slotFinished[this.game.slotX[slotIndex]] = false;
		}

		if (this.game.unlockedTrack == 12) {
			this.buttons[1].x = this.buttons[0].x;
			// Car 1 starts 40 px above car 0 when carPhase is 0, and 80 px below it otherwise.
			this.buttons[1].y = this.buttons[0].y + (this.game.carPhase == 0 ? -1 : 2) * 40;
		}

		this.game.elapsedTime = 6;
		this.game.startTime = 0;
		this.game.losses = 0;
		this.game.wins = 0;
		this.dialog.viewWidth = this.buttons[0].x;
		this.dialog.viewHeight = this.buttons[0].y;
		byte[] timeLimitProfile = new byte[] {
				47, 47, 45, 45, 43, 43, 43, 43, 41, 41
		};
		// The table covers progress 0..9, and later races get 100.
		this.game.timeLeft = this.game.progress > 9 ? 100 : timeLimitProfile[this.game.progress];
		this.game.spawnCounter = 2;
		this.game.raceStarted = false;
		this.game.hitCount = 0;
		this.game.bestTime = 5;
		this.game.raceTimer = 0;
		// timingOffset - attempts starts at 0 and indexes fuelThreshold in updateState.
		this.game.timingOffset = this.game.attempts;
		this.game.turnCount = 0;
		this.game.finished = false;
		if (this.game.bonusUnlocked == 1) {
			// Both branches are clamped below to 0..3. For example, levelFor returning 0 gives -1,
			// which becomes 0.
			this.game.weatherType = (byte) (levelFor(this.game.upgradeLevels[this.game.progress]) - 1);
			this.game.checkpointIndex = 10 + this.game.weatherType * 3;
		} else {
			this.game.weatherType = (byte) (this.game.progress / 4);
			// Rounds down to a multiple of 3. For example, progress 7 gives 10 + 6 = 16.
			this.game.checkpointIndex = 10 + this.game.progress / 3 * 3;
		}

		if (this.game.weatherType < 0) {
			this.game.weatherType = 0;
		}

		if (this.game.weatherType > 3) {
			this.game.weatherType = 3;
		}

	}

	private void updateState() {
		// Clears the finished flag after about six more updates.
		if (this.game.finished && this.game.turnCount++ > 5) {
			this.game.finished = false;
		}

		if (this.game.unlockedTrack == 12) {
			FarmDialogScene scene = this;
			// The race ends once rpm reaches lapTime.
			if (this.game.rpm >= scene.game.lapTime) {
				scene.game.mute = scene.game.carPhase == 0;
				scene.game.subState = 1000;
			}

			this.game.demoMode = this.buttons[1].active;
			this.game.fuelWarnings = this.buttons[1].fuelWarnings;
			this.game.damageLevel = this.buttons[1].damage;
			this.game.pitStops = this.buttons[this.game.carPhase == 0 ? 0 : 1].gear;
		} else {
			if (this.game.health < 0) {
				this.game.subState = 20;
				this.buttons[0].gear = 0;
			}

			// Fuel drops by one every 64 ticks and never goes below 0 here.
			if ((this.game.stateTicks & 63) == 0 && this.game.fuel > 0) {
				--this.game.fuel;
			}

			byte[] fuelThreshold = new byte[] { 70, 50, 20, -100 };
			// Each time fuel falls under the next threshold the index moves up one step. The -100
			// entry keeps it at 3 as long as fuel stays above -100.
			if (this.game.fuel < fuelThreshold[this.game.timingOffset - this.game.attempts]) {
				++this.game.timingOffset;
			}

			if (this.game.unlockedTrack == 10) {
				// One second of timeLeft is taken every 16 ticks.
				if ((this.game.stateTicks & 15) == 0) {
					--this.game.timeLeft;
				}

				if (this.game.timeLeft < 1) {
					this.game.subState = 20;
				}
			}
		}

		this.dialog.viewWidth = this.buttons[0].x;
		this.dialog.viewHeight = this.buttons[0].y;
		TileMap cameraMap = this.dialog;
		// Splits the camera position into a 20-px tile and a remainder. For example, x 965 gives
		// tile 48 and offset 5.
		cameraMap.originX = cameraMap.viewWidth / 20;
		cameraMap.originY = cameraMap.viewHeight / 20;
		cameraMap.offsetX = cameraMap.viewWidth % 20;
		cameraMap.offsetY = cameraMap.viewHeight % 20;
		if (this.buttons[0].gear < 0) {
			this.buttons[0].gear = 0;
		}

		// Gear is kept in 0..6 because it indexes gearRatios.
		if (this.buttons[0].gear > 6) {
			this.buttons[0].gear = 6;
		}

		this.game.wins = this.buttons[0].row;
		this.game.losses = this.buttons[0].col;
		// Packs row and column into one comparable value. For example, row 3 and column 4 give 34.
		this.game.startTime = this.game.wins * 10 + this.game.losses;
	}

	private void drawHud(Graphics graphics) {
		if (this.game.unlockedTrack == 10) {
			this.sprites.drawImage(35, graphics, 0, 0);
			ImageBank.drawText(graphics, 17, 13, new StringBuffer().append(this.game.timeLeft).toString(), 17, 16777008);
		} else if (this.game.unlockedTrack == 11) {
			String text = new StringBuffer("排名:").append(this.game.elapsedTime).append("/6").toString();
			Graphics graphics2 = graphics;
			graphics.setColor(0);
			// Drawing four diagonal offsets in black and then the centre produces an outlined
			// label.
			graphics2.drawString(text, 2, 2, 20);
			graphics2.drawString(text, 2, 4, 20);
			graphics2.drawString(text, 4, 2, 20);
			graphics2.drawString(text, 4, 4, 20);
			graphics2.setColor(16777215);
			graphics2.drawString(text, 3, 3, 20);
		} else {
			// lapTime must be non-zero. For example, lapTime 10 and rpm 4 give 21, and the black
			// fill covers the remaining 15 px.
			int filledWidth = (this.game.lapTime - this.game.rpm) * 36 / this.game.lapTime;
			this.sprites.drawImage(33, graphics, 0, 0);
			this.sprites.drawImage(32, graphics, 21, 7);
			ImageBank.fillRect(graphics, filledWidth + 23, 9, 36 - filledWidth, 2, 0);
		}

		int hudY = this.game.screenWidth > 200 ? this.game.scrollX - 1 : this.game.screenHeight - 28;
		this.sprites.drawImageAnchor(40, graphics, 1, hudY, 36);
		this.sprites.drawClipped(graphics, 12, new StringBuffer().append(this.game.crushCharges).toString());
		this.sprites.drawImageAnchor(41, graphics, this.game.centerX - 10, hudY, 36);
		this.sprites.drawClipped(graphics, this.game.centerX, new StringBuffer().append(this.game.shiftCharges).toString());
		this.sprites.drawImageAnchor(42, graphics, this.game.screenWidth - 18, hudY, 40);
		this.sprites.drawClipped(graphics, this.game.screenWidth - 16, new StringBuffer().append(this.game.oilCharges).toString());
		this.drawStatusBars(graphics);
	}

	private void drawStatusBars(Graphics graphics) {
		graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
		int barX = (this.game.screenWidth < 150 ? 69 : 79) + (this.game.screenWidth > 200 ? 31 : 0);
		int barY = this.game.screenHeight - 18 - (this.game.screenWidth > 200 ? 13 : 0);
		int barWidth = this.game.screenWidth > 200 ? 61 : 49;
		ImageBank.fillRect(graphics, barX - 2, barY - 1, barWidth + 5, 4, 0);
		// maxHealth and maxFuel must be non-zero. The bars scale from 0 to barWidth-2.
		int filledHealth = (barWidth - 2) * this.game.health / this.game.maxHealth;
		ImageBank.fillRect(graphics, barX + 1 - 2, barY + 1 - 1, filledHealth + 5, 2, 16711680);
		ImageBank.fillRect(graphics, barX - 2, barY + 11 + 3, barWidth + 6, 4, 0);
		int filledFuel = (barWidth - 2) * this.game.fuel / this.game.maxFuel;
		ImageBank.fillRect(graphics, barX + 1 - 2, barY + 12 + 3, filledFuel + 6, 2, 16711680);
		graphics.setColor(0);
		if (this.buttons[0].gear < 0) {
			return;
		}

		if (this.game.screenWidth < 200) {
			graphics.fillRect(6, this.game.screenHeight - 15, 21, 16);
		} else {
			graphics.fillRect(6, this.game.screenHeight - 26, 30, 16);
		}

		int targetSpeed = 0;
		// Gear 0 shows a target of 0.
		if (this.buttons[0].gear > 0 && this.buttons[0].gear < 7) {
			targetSpeed = RacerCanvas.gearRatios[this.game.engineCount][this.buttons[0].gear] * 10;
		}

		// the shown speed approaches the target in steps of 10
		int delta = this.shownValue - targetSpeed;
		// Moves the shown speed by 10 per frame and snaps to the target once within 10.
		if (delta < 10 && delta > -10) {
			this.shownValue = targetSpeed;
		} else {
			this.shownValue += delta > 0 ? -10 : 10;
		}

		ImageBank.drawText(graphics, 17, this.game.screenWidth < 200 ? this.game.screenHeight - 15 : this.game.screenHeight - 24, new StringBuffer().append(this.shownValue).toString(), 17, 16777008);
		// Leaves the clip on the play area, excluding the bottom 27 px HUD strip.
		graphics.setClip(0, 0, this.game.scrollX, this.game.screenHeight - 27);
	}

	private void updateRank() {
		// The rank is computed once and kept while rankLocked is set.
		if (!this.game.rankLocked) {
			int rank = 1;

			for (int carIndex = 1; carIndex < 6; ++carIndex) {
				// Each opponent at or past the player's row*10+col value pushes the player one
				// place down.
				if (this.game.startTime <= this.buttons[carIndex].finishDistance) {
					++rank;
				}
			}

			this.game.elapsedTime = rank;
			this.game.rankLocked = true;
		}

	}

	private void drawMapTiles() {
		// Draws a cellSize by cellSize block of tiles starting at the camera's origin tile.
		for (int colIndex = 0; colIndex < this.cellSize; ++colIndex) {
			for (int rowIndex = 0; rowIndex < this.cellSize; ++rowIndex) {
				this.dialog.drawTile(this.bufferGraphics, colIndex + this.dialog.originX, rowIndex + this.dialog.originY);
			}
		}

	}
}
