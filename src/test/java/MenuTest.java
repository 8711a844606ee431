/*
 * Checks the main menu. UP and DOWN wrap round the six entries, digit keys 49 to 54 pick entries
 * one to six directly, and each plain screen goes back with the right soft key, leaving the cursor
 * on its own entry. toMainMenu(false) restarts while keeping what was saved, which the save and
 * sound tests rely on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu and its plain screens (jobs 2, 4 to 7, 9). */
public class MenuTest {

	@Test
	public void upAndDownMoveTheCursorRoundTheSixEntries() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		Player.press(Player.UP);
		// Up from entry 0 wraps to 5, and two downs then reach 1.
		assertEquals(5, game.menuCursor);
		Player.press(Player.DOWN);
		Player.press(Player.DOWN);
		assertEquals(1, game.menuCursor);
	}

	@Test
	public void continueWithoutASaveShowsThePromptUntilSelect() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		Player.press(50);
		// Without a save, continue shows its prompt at subState 3001, and SELECT returns to
		// subState 1 on screen 2.
		Player.waitFor(new Player.Check() { public boolean met() { return game.subState == 3001; } });
		Player.press(Player.SELECT);
		assertEquals(1, game.subState);
		assertEquals(2, game.screenId);
	}

	@Test
	public void withASavedGameContinueOpensTheGameMenuAndNewGameAsksFirst() throws Exception {
		RacerCanvas saved = Player.toGameMenu(1);
		saved.coins = 500;
		saved.saveGame();
		final RacerCanvas game = Player.toMainMenu(false);
		// With a save, the cursor opens on entry 1.
		assertEquals(1, game.menuCursor);
		Player.press(49);
		// New game over a save asks first, at subState 4001. Key 50 answers no; key 49 answers yes
		// and starts over with 0 coins.
		Player.waitFor(new Player.Check() { public boolean met() { return game.subState == 4001; } });
		Player.press(50);
		assertEquals(1, game.subState);
		Player.press(Player.DOWN);
		Player.press(Player.SELECT);
		// Continue resumes on screen 14 with the saved carPhase and coins.
		Player.waitScreen(game, 14);
		assertEquals(1, game.carPhase);
		assertEquals(500, game.coins);
		final RacerCanvas again = Player.toMainMenu(false);
		Player.press(49);
		Player.waitFor(new Player.Check() { public boolean met() { return again.subState == 4001; } });
		Player.press(49);
		Player.waitScreen(again, 13);
		assertEquals(0, again.coins);
	}

	@Test
	public void helpTurnsItsThreePagesAndGoesBackToItsEntry() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		Player.press(51);
		Player.waitScreen(game, 5);
		Player.press(Player.RIGHT);
		Player.press(Player.RIGHT);
		Player.press(Player.RIGHT);
		// There are three pages, 0 to 2, so the third RIGHT stays on 2.
		assertEquals(2, game.menuCursor);
		Player.press(Player.LEFT);
		assertEquals(1, game.menuCursor);
		Player.press(Player.RIGHT_SOFT);
		Player.waitScreen(game, 2);
		// Back on the main menu, the cursor sits on help's entry, 2.
		assertEquals(2, game.menuCursor);
	}

	@Test
	public void soundSavedInSettingsHoldsAfterARestart() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		assertTrue(game.soundOn);
		Player.press(52);
		Player.waitScreen(game, 6);
		Player.press(Player.LEFT);
		// LEFT switches the sound off, and the setting holds after the next start.
		assertFalse(game.soundOn);
		Player.press(Player.RIGHT_SOFT);
		Player.waitScreen(game, 2);
		assertFalse(Player.toMainMenu(false).soundOn);
	}

	@Test
	public void aboutGoesBackWithTheRightSoftKey() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		Player.press(53);
		Player.waitScreen(game, 7);
		Player.press(Player.RIGHT_SOFT);
		Player.waitScreen(game, 2);
		assertEquals(4, game.menuCursor);
	}
}
