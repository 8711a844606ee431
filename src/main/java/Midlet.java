/*
 * Builds the RacerCanvas and shows it on the first startApp only; later calls after a pause keep
 * the same canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: on its first start it creates the game's canvas and makes it current. */
public final class Midlet extends MIDlet {

	private RacerCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new RacerCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
