/*
 * animate blocks the calling thread, repainting every 50 ms, while keyPressed on the display's
 * event thread sets answer; answer is volatile so the loop sees the change. init must clear answer
 * before each use, or animate returns at once with the previous answer. The static helpers read
 * and write record 1 of the ZPAY store.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The SMS purchase screen. animate() shows the prompt, waits for the player's answer and, when
 * the player buys, sends sendCount paid messages; confirmed is true only when all went through.
 */
final class PaymentCanvas extends Canvas {

	public String prompt;
	public int sendCount;
	public boolean scrollUp;
	public int scrollPos;
	public boolean confirmed;
	private RacerCanvas game;
	private Font font = Font.getFont(0, 0, 8);
	private String[] lines = new String[0];
	/** 0 while undecided, 1 to buy, 2 to cancel. */
	private volatile int answer;

	public PaymentCanvas(RacerCanvas game) {
		this.game = game;
		setFullScreenMode(true);
	}

	public final void init() {
		confirmed = false;
		answer = 0;
	}

	/** Shows the prompt until the player answers, then pays or not and returns to the game. */
	public final void animate() {
		// The prompt is wrapped to the screen width minus a 10-pixel margin on each side.
		lines = wrap(prompt, getWidth() - 20);
		for (int tick = 0; answer == 0; tick++) {
			// The prompt scrolls up by itself until the player scrolls it by hand.
			if (scrollUp && tick % 4 == 3) {
				scroll(1);
			}
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
		}
		confirmed = answer == 1;
		// Sending stops at the first failed message, which leaves confirmed false.
		for (int i = 0; i < sendCount && confirmed; i++) {
			confirmed = SmsBilling.send();
		}
		// Either way, control returns to the game's canvas.
		Display.getDisplay(game.midlet).setCurrent(game);
	}

	private int visibleLines() {
		// A font height of 12 on a 300-pixel-high screen gives 20 lines.
		return (getHeight() - 60) / font.getHeight();
	}

	private void scroll(int by) {
		// scrollPos is clamped between 0 and the line count minus the visible lines. When all
		// lines fit, it stays at 0.
		scrollPos = Math.max(0, Math.min(scrollPos + by, lines.length - visibleLines()));
	}

	private String[] wrap(String text, int width) {
		Vector out = new Vector();
		int start = 0;
		for (int end = 1; end <= text.length(); end++) {
			// A line ends where the next character would push it past width. Testing end == length
			// first keeps the width call inside the text. An empty text gives no lines.
			if (end == text.length() || font.substringWidth(text, start, end + 1 - start) > width) {
				out.addElement(text.substring(start, end));
				start = end;
			}
		}
		String[] result = new String[out.size()];
		out.copyInto(result);
		return result;
	}

	protected final void paint(Graphics g) {
		g.setFont(font);
		ImageBank.fillRect(g, 0, 0, getWidth(), getHeight(), 169);
		ImageBank.strokeRect(g, 0, 0, getWidth() - 1, getHeight() - 1, 0xffffff);
		int rows = visibleLines();
		for (int i = 0; i < rows && scrollPos + i < lines.length; i++) {
			ImageBank.drawText(g, 10, 20 + i * font.getHeight(), lines[scrollPos + i], 20, 0xffffff);
		}
		// The soft-key labels sit in the bottom corners: anchor 36 is bottom-left and 40 is
		// bottom-right.
		ImageBank.drawText(g, 0, getHeight(), "确定", 36, 0xffffff);
		ImageBank.drawText(g, getWidth(), getHeight(), "返回", 40, 0xffffff);
	}

	protected final void keyPressed(int k) {
		switch (k) {
		// -5 and -6 buy and -7 cancels. -1 and -2 scroll by one line and stop the automatic
		// scrolling.
		case -5:
		case -6:
			answer = 1;
			break;
		case -7:
			answer = 2;
			break;
		case -1:
			scrollUp = false;
			scroll(-1);
			break;
		case -2:
			scrollUp = false;
			scroll(1);
			break;
		}
	}

	/** The three characters' unlock bytes, or null when never saved. */
	public static byte[] loadRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ZPAY", false);
			// Only record 1 is read, and a missing store gives null.
			byte[] record = rs.getRecord(1);
			rs.closeRecordStore();
			return record;
		} catch (Exception ex) {
			return null;
		}
	}

	public static void saveRecord(byte[] record) {
		try {
			RecordStore rs = RecordStore.openRecordStore("ZPAY", true);
			// The first save adds the record, which becomes id 1; later saves overwrite it.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(1, record, 0, record.length);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}
}
