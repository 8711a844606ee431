/*
 * JUnit tests of the paid character unlock. Each test sets the billing stub to refuse or accept
 * and starts from a cleared store at character select. It then drives the PaymentCanvas: select
 * retries SELECT until that canvas is current, and buy confirms it and waits for the given result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 10: character select asks, through the SMS purchase screen, to pay for each character. */
public class PurchaseTest {

	/**
	 * Selects until the purchase screen shows: the game thread reads the select only if it comes
	 * before the next frame, so a player may have to press it twice.
	 */
	static void select(RacerCanvas game) throws Exception {
		for (int i = 0; i < 10 && !(Player.current() instanceof PaymentCanvas); i++) {
			Player.press(Player.SELECT);
			Thread.sleep(400);
		}
	}

	static void buy(Player.Check done) throws Exception {
		Player.waitFor(new Player.Check() { public boolean met() { return Player.current() instanceof PaymentCanvas; } });
		Player.press(Player.SELECT);
		Player.waitFor(done);
	}

	static RacerCanvas toCharacterSelect() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		Player.press(49);
		Player.waitScreen(game, 13);
		return game;
	}

	@Test
	public void unpaidGoesBackToTheMainMenuWithTheGameReset() throws Exception {
		SmsBilling.acceptForTest(false);
		RacerCanvas game = toCharacterSelect();
		// Coins start above zero, so the 0 asserted below shows that a refusal reset them.
		game.coins = 99;
		select(game);
		buy(new Player.Check() { public boolean met() { return game.screenId == 2; } });
		assertEquals(0, game.coins);
		assertEquals(0, game.getSaveByte(0));
	}

	@Test
	public void paidUnlocksTheThreeInTurnAndOpensTheGameMenu() throws Exception {
		SmsBilling.acceptForTest(true);
		RacerCanvas game = toCharacterSelect();
		Player.press(Player.RIGHT);
		select(game);
		// Each accepted payment marks the next save byte 2 and the payment screen returns, so buy
		// runs three times, for bytes 0, 1 and 2.
		for (int character = 0; character < 3; character++) {
			final int paid = character;
			buy(new Player.Check() { public boolean met() { return game.getSaveByte(paid) == 2; } });
		}
		Player.press(Player.SELECT);
		Player.waitScreen(game, 14);
		assertEquals(1, game.carPhase);
		SmsBilling.acceptForTest(false);
		// Restarting without clearing reads the byte back from the store, and billing is left
		// refusing.
		assertEquals(2, Player.start(false).getSaveByte(2));
	}
}
