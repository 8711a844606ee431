/*
 * Runs the free race to its end and walks the pause menu by key codes. The tests check the
 * ranking, the prize and its saved effect, and the subState of each pause screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Jobs 14 and 18: the free race of six to its ranking and record, and the pause menu. */
public class FreeRaceTest {

	@Test
	public void aRaceOfSixEndsInItsRankingPrizeAndARisenRecord() throws Exception {
		RacerCanvas game = Player.toFreeRace();
		Player.drive(game);
		Player.waitScreen(game, 22);
		// After the race, elapsedTime holds the player's place, with 0 for first.
		int place = game.elapsedTime;
		assertEquals(0, game.slotY[place]);
		int[] order = game.slotY.clone();
		java.util.Arrays.sort(order);
		// record stores cars 3 to 5 as 3, so any finishing order sorts to this array.
		assertEquals("[0, 1, 2, 3, 3, 3]", java.util.Arrays.toString(order));
		int[] money = { 20, 10, 5 };
		// Places 0 to 2 earn ten times the prize in coins, and after a restart the saved
		// upgradeLevels[0] holds the prize itself.
		assertEquals(place < 3 ? money[place] * 10 : 0, game.coins);
		StoryTest.talkThrough(game);
		Player.waitScreen(game, 14);
		RacerCanvas restarted = Player.toMainMenu(false);
		assertEquals(place < 3 ? money[place] : 0, restarted.upgradeLevels[0]);
	}

	@Test
	public void thePauseMenuGivesHelpAndResumesAndGoesBackToTheMainMenu() throws Exception {
		RacerCanvas game = Player.toFreeRace();
		// Key 42 opens the pause menu at subState 4000, and its second entry is help at 4020.
		Player.press(42);
		assertEquals(4000, game.subState);
		Player.press(Player.DOWN);
		Player.press(Player.SELECT);
		assertEquals(4020, game.subState);
		Player.press(Player.RIGHT);
		assertEquals(1, game.menuCursor);
		Player.press(Player.RIGHT_SOFT);
		assertEquals(4000, game.subState);
		// Key 49 goes back to the race (subState 2); key 35 switches to subState 5000 and back.
		Player.press(49);
		assertEquals(2, game.subState);
		Player.press(35);
		assertEquals(5000, game.subState);
		Player.press(35);
		assertEquals(2, game.subState);
		Player.press(Player.LEFT_SOFT);
		Player.press(52);
		Player.waitScreen(game, 2);
		// Leaving the race for the main menu drops the loaded map.
		assertNull(game.tracks.map);
	}
}
