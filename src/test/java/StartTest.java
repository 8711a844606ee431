/*
 * Start smoke tests: intro to main menu, then key 7 (code 55) opens screen 8 and key 2 (code 50)
 * returns.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void theIntroLeadsToTheMainMenu() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		assertEquals(1, game.subState);
	}

	@Test
	public void keySevenOpensFeaturedAndTwoGoesBack() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		Player.press(55);
		Player.waitScreen(game, 8);
		Player.press(50);
		Player.waitScreen(game, 2);
	}
}
