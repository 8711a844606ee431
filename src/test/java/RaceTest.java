/*
 * JUnit tests of the race. Each test reaches the driving step through Player, then presses keys or
 * sets canvas fields, and reads car 0 (scene.buttons[0]) or the other cars. Most checks come right
 * after press and rely on its 120 ms pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 17: driving a race, its items and how it ends. */
public class RaceTest {

	@Test
	public void gearsShiftUpToTheTopAndAWornEngineTakesOneAway() throws Exception {
		RacerCanvas game = Player.toStage(0, 0);
		Car car = game.scene.buttons[0];
		// Eight UP presses are more than enough to reach gear 6, so the extra ones show that the
		// gear stops there.
		for (int i = 0; i < 8; i++) {
			Player.press(Player.UP);
		}
		assertEquals(6, car.gear);
		// Worn tires drop maxGear from 6 to 5 within 600 ms, and the current gear follows it down.
		game.tireWear = 20;
		Thread.sleep(600);
		assertEquals(5, car.maxGear);
		assertEquals(5, car.gear);
		Player.press(Player.DOWN);
		assertEquals(4, car.gear);
	}

	@Test
	public void drivingIntoAWallStopsTheCarAndCostsTheBody() throws Exception {
		RacerCanvas game = Player.toFreeRace();
		Car car = game.scene.buttons[0];
		// Two LEFT presses bring the heading to 6; two more keep the car driving until it crashes,
		// losing health and dropping to gear 0.
		Player.press(Player.LEFT);
		Player.press(Player.LEFT);
		assertEquals(6, car.heading);
		Player.press(Player.LEFT);
		Player.press(Player.LEFT);
		Player.waitFor(new Player.Check() { public boolean met() { return car.state == Car.CRASH; } });
		assertTrue(game.health < 100);
		assertEquals(0, car.gear);
	}

	@Test
	public void twoQuickTurnsTheSameWayAtSpeedGiveTheDriftBoost() throws Exception {
		final RacerCanvas game = Player.toFreeRace();
		final Car car = game.scene.buttons[0];
		for (int i = 0; i < 6; i++) {
			Player.press(Player.UP);
		}
		// Starts at -1 so waitFor can tell when the runnable has run; the array lets the anonymous
		// class write to it.
		final int[] boost = { -1 };
		// On the host's event thread, as its keys come, so no frame takes from the boost before it is read.
		Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				game.keyPressed(Player.RIGHT);
				game.keyPressed(Player.RIGHT);
				boost[0] = car.boost;
			}
		});
		Player.waitFor(new Player.Check() { public boolean met() { return boost[0] >= 0; } });
		assertEquals(100, boost[0]);
	}

	@Test
	public void nitroHoldsTopGearForAWhile() throws Exception {
		RacerCanvas game = Player.toFreeRace();
		Car car = game.scene.buttons[0];
		int charges = game.shiftCharges;
		// Code 53, the 5 key, spends one shift charge and sets off the nitro.
		Player.press(53);
		assertEquals(charges - 1, game.shiftCharges);
		Player.waitFor(new Player.Check() { public boolean met() { return car.state == Car.NITRO; } });
		assertEquals(6, car.gear);
		// Waits for the nitro to end on its own, within waitFor's 30 s.
		Player.waitFor(new Player.Check() { public boolean met() { return !car.boostActive; } });
	}

	@Test
	public void theBombKnocksOutTheCarAhead() throws Exception {
		RacerCanvas game = Player.toFreeRace();
		// Code 49, the 1 key, fires the bomb.
		Player.press(49);
		assertEquals(1, game.crushCharges);
		Player.waitFor(new Player.Check() { public boolean met() { return out(game) > 0; } });
		assertEquals(Car.OUT, game.scene.buttons[out(game)].state);
	}

	/** The car the bomb knocked out, or 0. */
	static int out(RacerCanvas game) {
		// Scans cars 1 to 5 only; car 0 is the player's, so 0 can mean none.
		for (int i = 1; i < 6; i++) {
			if (game.slotCrashed[i]) {
				return i;
			}
		}
		return 0;
	}

	@Test
	public void theOilSpinsTheCarThatDrivesOverIt() throws Exception {
		RacerCanvas game = ChaseTest.toChase(1);
		// Code 51, the 3 key, drops oil, which car 1 drives over in this chase.
		Player.press(51);
		Player.waitFor(new Player.Check() { public boolean met() { return game.scene.buttons[1].state == Car.SPIN; } });
		assertFalse(game.scene.buttons[0].oilActive);
	}

	@Test
	public void theTimeRaceIsLostWhenTheClockRunsOut() throws Exception {
		RacerCanvas game = Player.toStage(0, 0);
		// One tick left runs the clock out at once; the loss shows result screen 22 and its talk,
		// then the game menu with raceTicks still 0.
		game.timeLeft = 1;
		Player.waitScreen(game, 22);
		Player.press(Player.SELECT);
		StoryTest.talkThrough(game);
		Player.waitScreen(game, 14);
		assertEquals(0, game.raceTicks);
	}
}
