/*
 * Opens the main menu and presses key code 54, which picks its sixth entry, then waits until
 * MicroEmulator's current MIDlet is no longer the one that was running.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 9: the main menu's last entry ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		RacerCanvas game = Player.toMainMenu(true);
		final Object midlet = MIDletBridge.getCurrentMIDlet();
		Player.press(54);
		Player.waitFor(new Player.Check() { public boolean met() { return MIDletBridge.getCurrentMIDlet() != midlet; } });
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
