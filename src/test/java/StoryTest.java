/*
 * JUnit tests of story mode: a stage from its dialogue through a race driven by Player.drive to
 * its saved result, plus the ending and a game-menu round trip. raceTicks holds the stage reached
 * and is set directly to jump ahead. talkThrough clears a conversation by pressing SELECT until
 * its screen changes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 11 to 13 and 16: the game menu, a story stage from its dialogue to its result, the ending. */
public class StoryTest {

	/** Select through a conversation's lines until it leaves its screen. */
	static void talkThrough(final RacerCanvas game) throws InterruptedException {
		final int screen = game.screenId;
		// At most 40 presses, about 11 s counting press's pause; if the screen never changes it
		// returns quietly and the next wait fails.
		for (int i = 0; i < 40 && game.screenId == screen; i++) {
			Player.press(Player.SELECT);
			Thread.sleep(150);
		}
	}

	@Test
	public void aTimeRaceStageRunsFromItsDialogueToItsSavedResult() throws Exception {
		RacerCanvas game = Player.toGameMenu(0);
		Player.press(Player.SELECT);
		Player.waitScreen(game, 50);
		Player.press(Player.SELECT);
		assertEquals(1, game.menuCursor);
		talkThrough(game);
		Player.startRace(game);
		// The clock is the player's to beat, not the test driver's: a slack one keeps it out.
		game.timeLeft = 99;
		Player.drive(game);
		Player.waitScreen(game, 22);
		talkThrough(game);
		Player.waitScreen(game, 14);
		// A won first stage moves raceTicks to 1 and pays 50 coins; the restart reads the stage
		// back from the store.
		assertEquals(1, game.raceTicks);
		assertEquals(50, game.coins);
		RacerCanvas restarted = Player.toMainMenu(false);
		assertEquals(1, restarted.raceTicks);
	}

	@Test
	public void aNewGameAsTheFirstCharacterTalksItsOwnConversation() throws Exception {
		final RacerCanvas game = Player.toStage(1, 0);
		// LEFT_SOFT and key 4 (code 52) leave the race for the main menu. The new game that key 1
		// starts must then show this character's conversation, which is checked by tracks.pattern.
		Player.press(Player.LEFT_SOFT);
		Player.press(52);
		Player.waitScreen(game, 2);
		Player.press(49);
		Player.waitFor(new Player.Check() { public boolean met() { return game.subState == 4001; } });
		Player.press(49);
		Player.waitScreen(game, 13);
		Player.press(Player.SELECT);
		Player.waitScreen(game, 14);
		Player.press(Player.SELECT);
		Player.waitScreen(game, 50);
		assertEquals("盗匪们注视着牧场呢.", game.tracks.pattern);
	}

	@Test
	public void theLastStageLeadsToTheEndingAndBackToTheIntro() throws Exception {
		RacerCanvas game = Player.toGameMenu(0);
		// Jumps to the last stage and sets a result, so the ending's reset of both to 0 shows.
		game.raceTicks = 14;
		game.raceResults[0] = 100;
		Player.press(Player.SELECT);
		Player.startRace(game);
		Player.drive(game);
		Player.waitScreen(game, 22);
		talkThrough(game);
		Player.waitScreen(game, 49);
		Player.waitScreen(game, 1);
		assertEquals(0, game.raceTicks);
		assertEquals(0, game.raceResults[0]);
	}

	@Test
	public void theGameMenuOpensCarStatusAndGoesBackToTheMainMenu() throws Exception {
		RacerCanvas game = Player.toGameMenu(0);
		Player.press(Player.RIGHT);
		// RIGHT puts the cursor on 3, which opens car status, screen 20; backing out keeps the
		// cursor at 3.
		assertEquals(3, game.menuCursor);
		Player.press(Player.SELECT);
		Player.waitScreen(game, 20);
		Player.press(Player.RIGHT_SOFT);
		Player.waitScreen(game, 14);
		assertEquals(3, game.menuCursor);
		Player.press(Player.RIGHT_SOFT);
		Player.waitScreen(game, 2);
	}
}
