/*
 * Holds up to 128 loaded images and draws them, and offers static helpers for rectangles, shadowed
 * text and vertical gradients. open sets the folder that later loadImage calls read from, so it
 * must come before them, and close clears it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's sprites. A bank is a folder of pictures (/bank/0.png, /bank/1.png, ...); loadImage
 * copies one picture of the open bank into a slot, which keeps it until another load replaces it.
 */
final class ImageBank {

	private RacerCanvas game;
	/**
	 * A slot number must lie between 0 and 127.
	 */
	private Image[] slots = new Image[128];
	private String bank;

	public ImageBank(RacerCanvas game) {
		this.game = game;
	}

	public final void open(String bank) {
		this.bank = bank;
	}

	public final void loadImage(int indexInBank, int slot) {
		try {
			// A picture that fails to load leaves the slot as it was.
			slots[slot] = Image.createImage("/" + bank + "/" + indexInBank + ".png");
		} catch (Exception ex) {
		}
	}

	public final void close() {
		bank = null;
	}

	public final void drawImage(int slot, Graphics g, int x, int y) {
		drawImageAnchor(slot, g, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawImageAnchor(int slot, Graphics g, int x, int y, int anchor) {
		// An empty slot draws nothing.
		if (slots[slot] != null) {
			g.drawImage(slots[slot], x, y, anchor);
		}
	}

	/** An item count beside its icon on the race HUD, on the item bar's line. */
	public final void drawClipped(Graphics g, int x, String digits) {
		// Screens wider than 200 pixels use scrollSpeed1 as the line; narrower ones sit 28 pixels
		// above the bottom.
		int y = game.screenWidth > 200 ? game.scrollSpeed1 - 1 : game.screenHeight - 28;
		drawTextShadow(g, x, y, digits, Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h, int colour) {
		g.setColor(colour);
		g.fillRect(x, y, w, h);
	}

	public static void strokeRect(Graphics g, int x, int y, int w, int h, int colour) {
		g.setColor(colour);
		g.drawRect(x, y, w, h);
	}

	public static void drawText(Graphics g, int x, int y, String text, int anchor, int colour) {
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	public static void drawTextShadow(Graphics g, int x, int y, String text, int anchor, int colour, int shadowColour) {
		// The shadow is drawn first, one pixel down and right, so the text covers it.
		drawText(g, x + 1, y + 1, text, anchor, shadowColour);
		drawText(g, x, y, text, anchor, colour);
	}

	/** A vertical blend from topColour to bottomColour. */
	public static void fillGradient(Graphics g, int x, int y, int w, int h, int topColour, int bottomColour) {
		for (int i = 0; i < h; i++) {
			int colour = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				int top = topColour >> shift & 0xff;
				int bottom = bottomColour >> shift & 0xff;
				// Each of the three channels is blended separately. With h 4, a channel going from
				// 0 to 255 is 127 on row 2. The last row stops one step short of bottomColour, and
				// h 0 draws nothing.
				colour |= (top + (bottom - top) * i / h) << shift;
			}
			g.setColor(colour);
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}
}
