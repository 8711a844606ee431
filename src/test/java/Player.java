/*
 * Drives the game from JUnit tests through MicroEmulator's headless host. start boots the Midlet
 * once per JVM and returns a fresh RacerCanvas, and press feeds key codes to the host's display
 * access. waitFor and waitScreen poll the canvas's public fields until a condition holds. The
 * to... helpers chain these into paths to the main menu, game menu, a story stage or a free race,
 * and drive steers car 0 along the track's tile list. Every test shares the one Midlet and its
 * in-memory record store, so start(true) is what wipes the saves left by the test before.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game as the host runs it: MicroEmulator's headless host starts the Midlet once, and
 * keys go in through the host's display access, as the window's keys do.
 */
final class Player {

	/**
	 * Negative codes for the arrows and soft keys, passed to keyPressed as they are; number keys
	 * go in elsewhere as their MIDP Canvas codes, such as 49 for 1 and 35 for #.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * Set by the first start and kept for the JVM's life, because the host is booted only once.
	 */
	private static Midlet midlet;

	/**
	 * The game's canvas as the Midlet started it, the first time; later a new one on a clean store.
	 * Its intro loads the saves on the host's thread: read them once it is past (toMainMenu).
	 */
	static synchronized RacerCanvas start(boolean clearSaves) throws Exception {
		if (midlet == null) {
			// Uses an in-memory record store and the system class loader, so the cast below and
			// the tests' direct field reads see the same classes as the game.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
			midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
			// Waits until the Midlet's own first canvas shows, so the host is up before any store
			// is touched.
			waitFor(new Check() { public boolean met() { return current() instanceof RacerCanvas; } });
		}
		if (clearSaves) {
			// The null check covers MIDP's listRecordStores, which returns null when no store
			// exists.
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; stores != null && i < stores.length; i++) {
				try {
					RecordStore.deleteRecordStore(stores[i]);
				} catch (RecordStoreNotFoundException gone) {
				} catch (RecordStoreException open) {
					// The canvas that the test before started may still be reading it in its intro.
					Thread.sleep(50);
					// Steps back so the same store name is tried again after the pause.
					i--;
				}
			}
		}
		// Each call makes a new canvas on the same Midlet current; callers wait past its intro,
		// screen 54 in toMainMenu, before reading saves.
		RacerCanvas canvas = new RacerCanvas(midlet);
		Display.getDisplay(midlet).setCurrent(canvas);
		return canvas;
	}

	static Object current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void press(int key) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		// The pause gives the game thread time to act on the key, and callers read fields right
		// after press on that basis.
		Thread.sleep(120);
	}

	interface Check {
		boolean met();
	}

	static void waitFor(Check check) throws InterruptedException {
		// Polls every 50 ms up to 600 times, about 30 s, then checks once more so a condition met
		// during the last sleep still passes.
		for (int i = 0; i < 600 && !check.met(); i++) {
			Thread.sleep(50);
		}
		if (!check.met()) {
			throw new AssertionError("timed out");
		}
	}

	static void waitScreen(final RacerCanvas game, final int screen) throws InterruptedException {
		waitFor(new Check() { public boolean met() { return game.screenId == screen; } });
		// The extra 300 ms lets the new screen settle after screenId changes, before keys arrive.
		Thread.sleep(300);
	}

	/** A new game with the three characters already paid for, in the game menu as character c. */
	static RacerCanvas toGameMenu(int c) throws Exception {
		start(true);
		// Stores the paid marks before the canvas reaches the menu; 2 is the value PurchaseTest
		// waits for after a purchase, so character select skips the purchase screen.
		PaymentCanvas.saveRecord(new byte[] { 2, 2, 2 });
		RacerCanvas game = toMainMenu(false);
		// Key 1 opens character select, screen 13; each RIGHT then moves one character along.
		press(49);
		waitScreen(game, 13);
		for (int i = 0; i < c; i++) {
			press(RIGHT);
		}
		press(SELECT);
		waitScreen(game, 14);
		return game;
	}

	/**
	 * Drives car 0 with the arrow keys until the race leaves its driving step: toward the
	 * right-hand lane a tile ahead, to pass the cars on the centre line, shifting up where it can.
	 */
	static void drive(RacerCanvas game) throws InterruptedException {
		drive(game, null);
	}

	/** The same, but aiming at the car to ram where it is close. */
	static void drive(RacerCanvas game, Car prey) throws InterruptedException {
		// Indexed by 8-way heading: 0 up, 2 right, 4 down, 6 left. The -1 slots at the odd
		// diagonals are never pressed, because both press branches below pick even indices only.
		int[] keys = { UP, -1, RIGHT, -1, DOWN, -1, LEFT };
		// Loops while screen 12 is in subState 2 or at 4000 and above; it returns as soon as
		// neither holds.
		while (game.screenId == 12 && (game.subState == 2 || game.subState >= 4000)) {
			Car car = game.scene.buttons[0];
			int[][] road = game.tracks.map;
			// Finds the road tile nearest the car by Manhattan distance; tiles are 20 px, with the
			// centre at +10.
			int nearest = 0;
			for (int i = 1; road != null && i < road.length; i++) {
				if (distance(road[i], car) < distance(road[nearest], car)) {
					nearest = i;
				}
			}
			// Aims one tile past the nearest. With 30 tiles and nearest 29, a loop aims at tile 0,
			// while an open track stays on tile 29.
			int ahead = game.tracks.loop ? (nearest + 1) % road.length : Math.min(nearest + 1, road.length - 1);
			int[] target = road[ahead], before = road[ahead > 0 ? ahead - 1 : road.length - 1];
			// The 22 px lane offset runs perpendicular to the step from before to target. Moving
			// right it lies 22 px down the screen; it flips to -22 when a car 1 to 5 within 70 px
			// of the target lies on that side.
			int lane = 22;
			for (int j = 1; j < 6; j++) {
				Car other = game.scene.buttons[j];
				int ox = other.posX - target[0] * 20 - 10, oy = other.posY - target[1] * 20 - 10;
				if (Math.abs(ox) + Math.abs(oy) < 70 && (target[1] - before[1]) * ox < (target[0] - before[0]) * oy) {
					lane = -22;
				}
			}
			double dx = target[0] * 20 + 10 - (target[1] - before[1]) * lane - car.posX;
			double dy = target[1] * 20 + 10 + (target[0] - before[0]) * lane - car.posY;
			// Within 80 px (Manhattan) of the prey, the car aims straight at it instead of at the
			// lane point.
			if (prey != null && Math.abs(prey.posX - car.posX) + Math.abs(prey.posY - car.posY) < 80) {
				dx = prey.posX - car.posX;
				dy = prey.posY - car.posY;
			}
			// Only a straight heading shifts up, so a slow car keeps to the four straight ones.
			int steps = car.gear > 1 ? 8 : 4;
			// Rounds the bearing to one of steps sectors and scales it to 8-way. With steps 4, a
			// bearing of 80 degrees gives round(0.89 + 4) % 4 = 1, times 2 = heading 2, right.
			// Adding steps keeps negative bearings positive.
			int facing = (int) Math.round(Math.atan2(dx, -dy) / (2 * Math.PI / steps) + steps) % steps * (8 / steps);
			// Clockwise steps from heading to facing, 0 to 7: below 4 turns right, and 4 to 7
			// turns left.
			int turn = (facing - car.heading + 8) % 8;
			if (turn == 0 && facing % 2 == 0 && car.gear < car.maxGear) {
				press(keys[facing]);
			} else if (turn != 0) {
				// Presses the arrow for the next even heading clockwise or anticlockwise. From
				// heading 1 that is keys[2], RIGHT, or keys[0], UP.
				press(turn < 4 ? keys[(car.heading + 2) / 2 * 2 % 8] : keys[((car.heading + 1) / 2 * 2 + 6) % 8]);
			} else {
				// On course but diagonal or already in top gear, so it only waits a frame.
				Thread.sleep(50);
			}
		}
	}

	private static int distance(int[] tile, Car car) {
		return Math.abs(tile[0] * 20 + 10 - car.posX) + Math.abs(tile[1] * 20 + 10 - car.posY);
	}

	/** Past the goal box (and, in a chase, the page after it) and the countdown, to the driving step. */
	static void startRace(final RacerCanvas game) throws InterruptedException {
		waitScreen(game, 12);
		// menuCursor stays negative while those pages show, so SELECT is pressed every 1.2 s until
		// it is not.
		while (game.menuCursor < 0) {
			Thread.sleep(1200);
			press(SELECT);
		}
		waitFor(new Check() { public boolean met() { return game.subState == 2; } });
	}

	/** Story stage (stage + 1) as character c, past its dialogue (# skips it), to the driving step. */
	static RacerCanvas toStage(int c, int stage) throws Exception {
		RacerCanvas game = toGameMenu(c);
		// Set before SELECT, so the stage chosen is this index.
		game.raceTicks = stage;
		press(SELECT);
		waitScreen(game, 50);
		// Code 35, the # key.
		press(35);
		startRace(game);
		return game;
	}

	/** The free race's first track, from the game menu, to the driving step. */
	static RacerCanvas toFreeRace() throws Exception {
		RacerCanvas game = toGameMenu(0);
		// LEFT then SELECT opens the free race at screen 21.
		press(LEFT);
		press(SELECT);
		waitScreen(game, 21);
		press(SELECT);
		startRace(game);
		return game;
	}

	/** From the intro to the main menu, as a player gets there. */
	static RacerCanvas toMainMenu(boolean clearSaves) throws Exception {
		RacerCanvas game = start(clearSaves);
		// Waits for the intro, screen 54, and for the display to hold a screen, so SELECT is not
		// sent before the intro can take it.
		waitScreen(game, 54);
		waitFor(new Check() { public boolean met() { return current() != null; } });
		Thread.sleep(200);
		press(SELECT);
		waitScreen(game, 2);
		Thread.sleep(200);
		return game;
	}
}
