/*
 * Runs the story to its chase on track 12 and checks how it ends: the count of hits, game.rpm,
 * must reach game.lapTime, and mute tells the two endings apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The chases of the story (stage 2 here): the chaser's hits decide, or the chased car's finish. */
public class ChaseTest {

	static RacerCanvas toChase(int character) throws Exception {
		// Characters 0 and 1 lead to the two chases. In the first, the player drives into car 1;
		// in the second, the player doesn't drive.
		RacerCanvas game = Player.toStage(character, 1);
		assertEquals(12, game.unlockedTrack);
		return game;
	}

	@Test
	public void chasingTheRivalIsWonByHittingItLapTimeTimes() throws Exception {
		RacerCanvas game = toChase(0);
		Player.drive(game, game.scene.buttons[1]);
		Player.waitScreen(game, 37);
		assertEquals(game.lapTime, game.rpm);
		assertTrue(game.mute);
	}

	@Test
	public void theChasedIsLostWhenTheRivalHitsItLapTimeTimes() throws Exception {
		RacerCanvas game = toChase(1);
		Player.waitScreen(game, 37);
		assertEquals(game.lapTime, game.rpm);
		assertFalse(game.mute);
	}
}
