/*
 * Builds the race grid from a map file. loadMap turns the list of corners into the centre-line
 * tiles in map, then paints off-road and road bands around them plus a finish line; Car reads the
 * result through map and tileAt. Tiles are 20 pixels, and drawTile places them relative to
 * originX, originY and the pixel offsets. The ending text is read at construction, and nextLine
 * hands it out one line at a time from pageLine.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The race's map and the dialogue text. A map file (/mapR0.txt ...) says "loop" (a circuit whose
 * finish line is at its first point) or "open" (a road from its first point to the finish at its
 * last), then the road's corners as "col row" lines. The road is 3 tiles wide around that line,
 * with 2 tiles of off-road on each side and walls beyond.
 */
final class TileMap {

	static final byte WALL = 0, OFF_ROAD = 1, ROAD = 2, FINISH = 3;

	private RacerCanvas game;
	private String name;
	/** The tiles of the road's centre line, in driving order: map[i] = {col, row}. */
	public int[][] map;
	public byte[][] tiles;
	public boolean loop;
	public int viewWidth, viewHeight, originX, originY, offsetX, offsetY;
	public String pattern = "";
	public int lineStart;
	public int pageLine;
	public String[] endingLines;

	public TileMap(RacerCanvas game) {
		this.game = game;
		endingLines = readLines("/ending.txt");
	}

	private String[] readLines(String file) {
		Vector lines = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream(file);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			// Characters are read as UTF-8 and split on newlines, and trim also drops a carriage
			// return. A missing file gives no lines.
			for (int c = reader.read(); c != -1; c = reader.read()) {
				if (c == '\n') {
					lines.addElement(line.toString().trim());
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
			if (line.length() > 0) {
				lines.addElement(line.toString().trim());
			}
			reader.close();
		} catch (Exception ex) {
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public final void loadMap(String name) {
		this.name = name;
		String[] lines = readLines("/" + name + ".txt");
		loop = lines[0].equals("loop");
		int corners = lines.length - 1;
		int[][] corner = new int[corners + (loop ? 1 : 0)][2];
		int cols = 0, rows = 0;
		for (int i = 0; i < corners; i++) {
			int space = lines[i + 1].indexOf(' ');
			corner[i][0] = Integer.parseInt(lines[i + 1].substring(0, space));
			corner[i][1] = Integer.parseInt(lines[i + 1].substring(space + 1));
			// The grid extends 4 tiles past the largest corner, which leaves room for the 3-tile
			// band.
			cols = Math.max(cols, corner[i][0] + 4);
			rows = Math.max(rows, corner[i][1] + 4);
		}
		if (loop) {
			// A circuit's corner list is closed back to its first corner so that the last leg gets
			// tiles.
			corner[corners] = corner[0];
		}
		Vector line = new Vector();
		for (int i = 0; i + 1 < corner.length; i++) {
			int col = corner[i][0], row = corner[i][1];
			int stepX = sign(corner[i + 1][0] - col), stepY = sign(corner[i + 1][1] - row);
			// Each leg adds its tiles up to, but not including, the next corner, which starts the
			// next leg. Corners (5,5) and (8,5) give (5,5), (6,5) and (7,5). A leg that isn't
			// straight steps diagonally.
			for (; col != corner[i + 1][0] || row != corner[i + 1][1]; col += stepX, row += stepY) {
				line.addElement(new int[] { col, row });
			}
		}
		if (!loop) {
			// An open road's last corner has no leg after it, so it is added here.
			line.addElement(corner[corners - 1]);
		}
		map = new int[line.size()][];
		line.copyInto(map);
		tiles = new byte[rows][cols];
		// Band 3 runs first and marks a 7-by-7 square of off-road around each tile; band 1 then
		// overwrites the 3-by-3 centre with road. Around (10,5) this gives road in columns 9 to 11
		// and off-road in 7 to 8 and 12 to 13.
		for (int band = 3; band > 0; band -= 2) {
			for (int i = 0; i < map.length; i++) {
				for (int r = map[i][1] - band; r <= map[i][1] + band; r++) {
					for (int c = map[i][0] - band; c <= map[i][0] + band; c++) {
						// Negative cells are skipped; the grid size keeps all the others inside.
						if (r >= 0 && c >= 0) {
							tiles[r][c] = band == 1 ? ROAD : (byte) Math.max(tiles[r][c], OFF_ROAD);
						}
					}
				}
			}
		}
		// The finish line crosses the road at the start of a circuit, at the end of an open road.
		int[] end = map[loop ? 0 : map.length - 1];
		int[] before = map[loop ? map.length - 1 : map.length - 2];
		for (int side = -1; side <= 1; side++) {
			// The line is three tiles across the last step. A horizontal step gives a vertical
			// line over rows row - 1 to row + 1, and a vertical step gives a horizontal line.
			tiles[end[1] + side * Math.abs(end[0] - before[0])][end[0] + side * Math.abs(end[1] - before[1])] = FINISH;
		}
	}

	private static int sign(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	/** The tile at (col, row); outside the map is wall to drive into and off-road to look at. */
	public final byte tileAt(int col, int row) {
		return inside(col, row) ? tiles[row][col] : WALL;
	}

	private boolean inside(int col, int row) {
		return row >= 0 && col >= 0 && row < tiles.length && col < tiles[0].length;
	}

	public final void reload() {
		loadMap(name);
	}

	public final void drawTile(Graphics g, int col, int row) {
		// Tile pictures start at slot 80, one for each tile value.
		game.menu.drawImage(80 + (inside(col, row) ? tiles[row][col] : OFF_ROAD), g,
				(col - originX) * 20 - offsetX, (row - originY) * 20 - offsetY);
	}

	public final void drawLabel(Graphics g, int colour, int x, int y, boolean centred) {
		ImageBank.drawText(g, x, y, pattern, centred ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT, colour);
	}

	public final void reset() {
		pattern = "";
		lineStart = 0;
	}

	public final String nextLine() {
		// Each call advances pageLine, so the caller must stop at endingLines.length.
		return endingLines[pageLine++];
	}
}
