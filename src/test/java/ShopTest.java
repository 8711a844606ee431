/*
 * JUnit tests of the shop, screen 19, which two DOWN presses and SELECT reach from the game menu.
 * Each test sets coins or stock on the canvas, moves between the shop's pages by key and waits on
 * subState before reading results. Two tests restart without clearing the store, to show the
 * purchase was saved. The billing stub decides whether the SMS offer for too few coins is paid.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: the shop's parts, items and repairs, and its SMS offer when the coins are short. */
public class ShopTest {

	static RacerCanvas toShop() throws Exception {
		RacerCanvas game = Player.toGameMenu(0);
		Player.press(Player.DOWN);
		Player.press(Player.DOWN);
		Player.press(Player.SELECT);
		Player.waitScreen(game, 19);
		return game;
	}

	static void waitSubState(final RacerCanvas game, final int subState) throws InterruptedException {
		// Shop pages differ by subState: 2 is the list, and 12, 22 and 32 are the pages these
		// tests open.
		Player.waitFor(new Player.Check() { public boolean met() { return game.subState == subState; } });
	}

	@Test
	public void aPartBoughtWithCoinsIsKeptAfterLeavingTheShop() throws Exception {
		RacerCanvas game = toShop();
		game.coins = 1000;
		// The first SELECT opens page 12 and the second buys its first part: one tire, 750 of the
		// 1000 coins spent, and maxFuel and fuel both at 110.
		Player.press(Player.SELECT);
		waitSubState(game, 12);
		Player.press(Player.SELECT);
		waitSubState(game, 12);
		assertEquals(1, game.tireCount);
		assertEquals(250, game.coins);
		assertEquals(110, game.maxFuel);
		assertEquals(110, game.fuel);
		// RIGHT_SOFT backs out to subState 2, then to the game menu, screen 14.
		Player.press(Player.RIGHT_SOFT);
		waitSubState(game, 2);
		Player.press(Player.RIGHT_SOFT);
		Player.waitScreen(game, 14);
		RacerCanvas restarted = Player.toMainMenu(false);
		assertEquals(1, restarted.tireCount);
		assertEquals(250, restarted.coins);
	}

	@Test
	public void itemsStopAtTen() throws Exception {
		RacerCanvas game = toShop();
		game.coins = 20000;
		// One under the cap, so of three buys only one lands, and coins fall by a single 1500.
		game.crushCharges = 9;
		Player.press(Player.DOWN);
		waitSubState(game, 2);
		Player.press(Player.SELECT);
		waitSubState(game, 22);
		Player.press(Player.SELECT);
		waitSubState(game, 22);
		Player.press(Player.SELECT);
		waitSubState(game, 22);
		assertEquals(10, game.crushCharges);
		assertEquals(20000 - 1500, game.coins);
	}

	@Test
	public void aRepairCostsByTheDamageShown() throws Exception {
		RacerCanvas game = toShop();
		game.coins = 1000;
		game.health = 50;
		Player.press(Player.UP);
		waitSubState(game, 2);
		Player.press(Player.SELECT);
		waitSubState(game, 32);
		Player.press(Player.RIGHT);
		Player.press(Player.RIGHT);
		waitSubState(game, 32);
		Player.press(Player.SELECT);
		waitSubState(game, 32);
		assertEquals(100, game.health);
		// Missing 50 health costs 750 * 50 / 400 = 93 in integer division, leaving 907.
		assertEquals(1000 - 750 * 50 / 400, game.coins);
	}

	@Test
	public void shortOfCoinsTheOfferUnpaidReturnsToTheShopAndPaidAddsThePart() throws Exception {
		// The default coins are too few for the part RIGHT picks. The refused offer returns SELECT
		// to page 12 with no engine.
		SmsBilling.acceptForTest(false);
		RacerCanvas game = toShop();
		Player.press(Player.SELECT);
		waitSubState(game, 12);
		Player.press(Player.RIGHT);
		waitSubState(game, 12);
		PurchaseTest.select(game);
		Player.press(Player.SELECT);
		waitSubState(game, 12);
		assertEquals(0, game.engineCount);
		SmsBilling.acceptForTest(true);
		PurchaseTest.select(game);
		PurchaseTest.buy(new Player.Check() { public boolean met() { return game.engineCount == 1; } });
		waitSubState(game, 12);
		// Set back to refusing before the restart, so later tests start from the stub's default.
		SmsBilling.acceptForTest(false);
		RacerCanvas restarted = Player.toMainMenu(false);
		assertEquals(1, restarted.engineCount);
	}
}
