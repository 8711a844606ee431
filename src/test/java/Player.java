import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game as the host runs it: MicroEmulator's headless host starts the Midlet once, and
 * keys go in through the host's display access, as the window's keys do.
 */
final class Player {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static Midlet midlet;

	/** The game's canvas as the Midlet started it, the first time; later a new one on a clean store. */
	static synchronized RacerCanvas start(boolean clearSaves) throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
			midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
			waitFor(new Check() { public boolean met() { return current() instanceof RacerCanvas; } });
		}
		if (clearSaves) {
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; stores != null && i < stores.length; i++) {
				RecordStore.deleteRecordStore(stores[i]);
			}
		}
		RacerCanvas canvas = new RacerCanvas(midlet);
		Display.getDisplay(midlet).setCurrent(canvas);
		return canvas;
	}

	static Object current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void press(int key) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		Thread.sleep(120);
	}

	interface Check {
		boolean met();
	}

	static void waitFor(Check check) throws InterruptedException {
		for (int i = 0; i < 600 && !check.met(); i++) {
			Thread.sleep(50);
		}
		if (!check.met()) {
			throw new AssertionError("timed out");
		}
	}

	static void waitScreen(final RacerCanvas game, final int screen) throws InterruptedException {
		waitFor(new Check() { public boolean met() { return game.screenId == screen; } });
		Thread.sleep(300);
	}

	/** From the intro to the main menu, as a player gets there. */
	static RacerCanvas toMainMenu(boolean clearSaves) throws Exception {
		RacerCanvas game = start(clearSaves);
		waitScreen(game, 54);
		waitFor(new Check() { public boolean met() { return current() != null; } });
		Thread.sleep(200);
		press(SELECT);
		waitScreen(game, 2);
		Thread.sleep(200);
		return game;
	}
}
