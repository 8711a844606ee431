/*
 * Moves and draws one race car per tick. update counts down the car's timers, runs its bomb and
 * oil, lets the keys (car 0) or the autopilot choose a facing and speed for move, then has
 * passProgress find the nearest centre-line tile to count laps, turn hints and the finish.
 * Positions are held in posX and posY in map pixels, 20 to a tile, and progress derives x and y
 * from them. reset reads game.tracks.map, so it must run after the track is loaded. All six cars
 * share one RacerCanvas and write its health, slot arrays, rpm and subState.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One of the six cars of a race. Car 0 is the player's: the keys steer it and the camera follows
 * it, its x and y being the camera's top-left. Every car's centre on the map is x + game.drawX,
 * y + game.drawY, kept in posX and posY. The other cars drive the road by themselves.
 */
final class Car {

	/** The step of each facing, 0 up to 7 clockwise. */
	static final byte[][] DIRECTIONS = { { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 } };
	/** Driving, sliding and on nitro take the race keys; the others don't. */
	static final int DRIVE = 96, SLIDE = 98, NITRO = 103, CRASH = 110, SPIN = 120, OUT = 130, STOPPED = 135, SLID = 137;
	/**
	 * A circuit ends once lap reaches 2. lap starts at 0, or at -1 for a car placed behind the
	 * finish line.
	 */
	static final int LAPS = 2;

	private RacerCanvas game;
	private int index;
	/**
	 * direction is the facing used for moving and for the sprite. drive copies heading into it on
	 * each driving tick.
	 */
	public int x, y, posX, posY, direction, model, heading, gear, targetGear, maxGear;
	/**
	 * shiftAllowed[d] is false when the tile one tile away along facing d is wall; look refills
	 * it.
	 */
	public boolean[] shiftAllowed = new boolean[8];
	public int state;
	/** active: still in the race, neither knocked out nor stopped at the finish. */
	public boolean sliding, boostActive, moving, active;
	/**
	 * boost is extra speed that fades away; boostTimer counts the ticks of the current nitro.
	 */
	public int boost, boostTimer;
	public int row, col, finishDistance, trackPos, startPos;
	public int offsetX, offsetY, animTick, type;
	/** Ticks before another knock costs this car, and before another chase hit counts on it. */
	public int fuelWarnings, damage;
	public boolean bombActive, oilActive;
	/**
	 * bombStep counts the flight steps and is -1 once the bomb has burst.
	 */
	public int bombTimer, bombX, bombY, bombDirection, bombStep;
	public int oilTimer, oilX, oilY, oilDirection;
	/**
	 * pathIndex is the nearest centre-line tile. stateTimer holds the ticks left in CRASH, SPIN,
	 * OUT or SLID. lastCorner is the corner whose hint was shown last.
	 */
	private int pathIndex, lap, stateTimer, lastCorner;

	public Car(RacerCanvas game, int index) {
		this.game = game;
		this.index = index;
	}

	public final void reset() {
		// The camera is placed first because posX and posY are derived from it; progress at the
		// end takes x and y back from them.
		game.drawX = game.menuHeight;
		game.drawY = game.menuHeight1;
		posX = x + game.drawX;
		posY = y + game.drawY;
		model = type;
		state = DRIVE;
		maxGear = 6;
		active = true;
		int[][] road = game.tracks.map;
		// Searching the whole road finds the starting tile wherever the car was placed.
		pathIndex = nearest(0, road.length);
		// A car that starts in the second half of a circuit is behind the finish line. With 100
		// tiles and pathIndex 95 it starts at lap -1 and trackPos -5, and it reaches lap 0 when it
		// crosses the line.
		lap = game.tracks.loop && pathIndex > road.length / 2 ? -1 : 0;
		direction = heading = facing(pathIndex);
		lastCorner = pathIndex;
		startPos = lap * road.length;
		// look fills maxGear and shiftAllowed before the first tick.
		look();
		if (index == 0) {
			game.paused = false;
			game.fullScreen = false;
		}
		progress();
	}

	/** The facing of the road from its centre-line tile i to the next. */
	private int facing(int i) {
		int[][] road = game.tracks.map;
		int next = game.tracks.loop ? (i + 1) % road.length : Math.min(i + 1, road.length - 1);
		// On an open road the last tile has no next tile, so the step from the tile before it is
		// used instead.
		i = next == i ? i - 1 : i;
		// Only the four straight facings are tried; any other step gives 0.
		for (int d = 0; d < 8; d += 2) {
			if (DIRECTIONS[d][0] == road[next][0] - road[i][0] && DIRECTIONS[d][1] == road[next][1] - road[i][1]) {
				return d;
			}
		}
		return 0;
	}

	/** The centre-line tile nearest to the car among count tiles from first. */
	private int nearest(int first, int count) {
		int[][] road = game.tracks.map;
		// If no tile is checked, the current tile is kept.
		int best = pathIndex, bestDistance = Integer.MAX_VALUE;
		for (int k = first; k < first + count; k++) {
			// On a circuit k wraps, so pathIndex - 2 near the start reaches the last tiles. On an
			// open road k is clamped to the ends.
			int i = game.tracks.loop ? (k + road.length) % road.length : Math.max(0, Math.min(k, road.length - 1));
			// Tile centres lie at col * 20 + 10, so tile 3 is centred on pixel 70.
			int dx = road[i][0] * 20 + 10 - posX, dy = road[i][1] * 20 + 10 - posY;
			if (dx * dx + dy * dy < bestDistance) {
				bestDistance = dx * dx + dy * dy;
				best = i;
			}
		}
		return best;
	}

	private void progress() {
		// Laps times the road length plus the tile gives one number that grows over the whole
		// race, and cars are ranked by it. row and col split it into tens and units: 137 gives 13
		// and 7.
		finishDistance = trackPos = lap * game.tracks.map.length + pathIndex;
		row = finishDistance / 10;
		col = finishDistance % 10;
		x = posX - game.drawX;
		y = posY - game.drawY;
	}

	private byte tileUnder(int px, int py) {
		return game.tracks.tileAt(px / 20, py / 20);
	}

	public final void update(Car[] all) {
		animTick++;
		// Both cooldowns tick down every tick, whatever the state.
		if (fuelWarnings > 0) {
			fuelWarnings--;
		}
		if (damage > 0) {
			damage--;
		}
		updateItems(all);
		active = state != OUT && state != STOPPED;
		// These states freeze the car: it doesn't move and only its timer runs. SPIN also turns
		// the car an eighth each tick.
		if (state == CRASH || state == SPIN || state == OUT || state == SLID) {
			moving = false;
			if (state == SPIN) {
				direction = heading = (direction + 1) & 7;
			}
			// When the timer runs out, the car drives again and its slot's crashed mark is
			// cleared.
			if (--stateTimer <= 0) {
				state = DRIVE;
				game.slotCrashed[index] = false;
			}
			progress();
			return;
		}
		// A STOPPED car stays put and gets no further progress, so it never finishes twice.
		if (state == STOPPED) {
			return;
		}
		if (index == 0) {
			drive(all);
		} else {
			autopilot(all);
		}
		passProgress();
	}

	/** The player's car: the keys set heading and gear; the car moves by its gear. */
	private void drive(Car[] all) {
		look();
		// Nitro holds top gear for 40 ticks, counted in boostTimer, above maxGear.
		if (boostActive) {
			gear = targetGear = 6;
			state = NITRO;
			if (++boostTimer > 40) {
				boostActive = false;
				state = DRIVE;
			}
		} else if (gear > maxGear && (animTick & 3) == 0) {
			gear--;
		}
		// boost fades by 4 each tick and adds boost / 25 to the speed. A boost of 100 adds 4 at
		// first and nothing after 25 ticks.
		if (boost > 0) {
			boost -= 4;
		}
		// At top gear the tyres wear one unit every 64 stateTicks, which lowers maxGear once the
		// wear falls under 30 %.
		if (gear == 6 && (game.stateTicks & 63) == 0 && game.tireWear > 0) {
			--game.tireWear;
		}
		moving = gear > 0;
		if (sliding) {
			// drawRace moves the car while it slides; a slide into a wall stops there.
			if (tileUnder(posX, posY) == TileMap.WALL) {
				sliding = false;
				crash(posX - DIRECTIONS[game.rotationIndex][0] * 8, posY - DIRECTIONS[game.rotationIndex][1] * 8);
			}
			return;
		}
		// After the finish a car in a high gear slides out instead of stopping.
		if (game.finished && gear > 4) {
			sliding = true;
			state = SLIDE;
			game.raceTimer = 0;
			return;
		}
		direction = heading;
		// Speed comes from the gear ratio table: a ratio of 10 gives 4 pixels a tick, plus 3 on
		// nitro.
		move(all, RacerCanvas.gearRatios[game.engineCount][gear] * 2 / 5 + (boostActive ? 3 : 0) + boost / 25);
	}

	/** Off-road or with the engine under 30 % the car can't reach top gear; a wall ahead bars shifting up. */
	private void look() {
		boolean offRoad = tileUnder(posX, posY) == TileMap.OFF_ROAD;
		// With maxTireWear 100, a wear of 29 gives 290 < 300, so the top gear is 5.
		maxGear = offRoad ? 2 : game.tireWear * 10 < game.maxTireWear * 3 ? 5 : 6;
		for (int d = 0; d < 8; d++) {
			shiftAllowed[d] = tileUnder(posX + DIRECTIONS[d][0] * 20, posY + DIRECTIONS[d][1] * 20) != TileMap.WALL;
		}
	}

	/** The other cars follow the road's centre line, looking two tiles ahead. */
	private void autopilot(Car[] all) {
		int[][] road = game.tracks.map;
		// The target is two tiles ahead, wrapping on a circuit and clamped to the last tile of an
		// open road.
		int[] target = road[game.tracks.loop ? (pathIndex + 2) % road.length : Math.min(pathIndex + 2, road.length - 1)];
		// dx and dy run from the target to the car, and angleOf turns that offset into the facing.
		int dx = posX - target[0] * 20 - 10, dy = posY - target[1] * 20 - 10;
		Car player = all[0];
		// The rival chases only within 100 pixels, measured as the x gap plus the y gap.
		if (game.unlockedTrack == 12 && index == 1 && game.carPhase != 0 && Math.abs(posX - player.posX) + Math.abs(posY - player.posY) < 100) {
			// The chasing rival goes for the player.
			dx = posX - player.posX;
			dy = posY - player.posY;
		}
		// Standing on the target keeps the old facing.
		if (dx != 0 || dy != 0) {
			direction = game.angleOf(dx, dy);
		}
		// Opponents speed up with checkpointIndex: 16 gives 3 + 2 = 5, plus weatherType.
		int speed = 3 + (game.checkpointIndex - 10) / 3 + game.weatherType;
		if (game.unlockedTrack == 12 && index == 1) {
			// The rival, fleeing or chasing: after a hit it speeds away, or falls back.
			speed = game.carPhase == 0 ? (damage > 0 ? 9 : 5) + game.weatherType : (damage > 0 ? 2 : 8) + game.weatherType;
		} else if (type == 3) {
			// Cars of type 3 crawl at 1, except on track 11, where they go at half the usual
			// speed.
			speed = game.unlockedTrack == 11 ? speed / 2 : 1;
		}
		if (tileUnder(posX, posY) == TileMap.OFF_ROAD) {
			speed = Math.min(speed, 3);
		}
		// A speed of 0 or less leaves moving false, which also stops the bob in draw.
		moving = speed > 0;
		move(all, speed);
	}

	private void move(Car[] all, int speed) {
		// A diagonal facing moves speed pixels along both axes.
		int newX = posX + DIRECTIONS[direction][0] * speed;
		int newY = posY + DIRECTIONS[direction][1] * speed;
		// Only the end point is tested, so a wall counts when the next step would land inside it.
		if (tileUnder(newX, newY) == TileMap.WALL) {
			if (index == 0) {
				crash(posX, posY);
			} else {
				// Other cars turn an eighth clockwise and try again on the next tick.
				direction = heading = (direction + 1) & 7;
			}
			return;
		}
		for (int j = 0; j < 6; j++) {
			Car other = all[j];
			// Two cars overlap when both axis gaps are under 12 pixels. OUT cars are passed
			// through, and only the first car found is bumped.
			if (j != index && other.state != OUT && Math.abs(other.posX - newX) < 12 && Math.abs(other.posY - newY) < 12) {
				bump(other, j);
				// The other cars edge sideways to get past.
				int sideX = posX + DIRECTIONS[(direction + 2) & 7][0] * 2, sideY = posY + DIRECTIONS[(direction + 2) & 7][1] * 2;
				if (index != 0 && tileUnder(sideX, sideY) != TileMap.WALL) {
					posX = sideX;
					posY = sideY;
				}
				// The moving car does not advance on this tick.
				return;
			}
		}
		posX = newX;
		posY = newY;
	}

	/** Into a wall: the car stops and the body takes damage by the speed. */
	private void crash(int backX, int backY) {
		posX = backX;
		posY = backY;
		// At gear 4 the knock costs 5 + 12 = 17.
		knock(5 + gear * 3);
		gear = targetGear = 0;
		state = CRASH;
		// The car stays in CRASH for 6 ticks of update before it drives again.
		stateTimer = 6;
	}

	/** A knock on the player's car: the crash sound by the speed, and the body's damage. */
	private void knock(int damage) {
		// The sound follows the gear of the calling car, which in bump is the car that moved.
		game.playMusic(gear > 3 ? "08_s_crush_strong" : "07_s_crush_week");
		// The damage always goes to the shared health.
		game.health -= damage;
	}

	/**
	 * This car runs into car j and stops short. A knock costs the player's body once in a while;
	 * in a chase the chaser's hits on the chased count, one each while the rival recovers.
	 */
	private void bump(Car other, int j) {
		// player is whichever of the two cars is car 0, or null when neither is.
		Car player = index == 0 ? this : j == 0 ? other : null;
		// fuelWarnings blocks further knocks for 10 ticks. Two cars pressed together therefore
		// cost health once every 10 ticks, not on every tick.
		if (player != null && player.fuelWarnings == 0) {
			player.fuelWarnings = 10;
			knock(2 + gear);
		}
		Car rival = index == 1 ? this : j == 1 ? other : null;
		// A hit counts only on track 12, between the player and car 1, and only when the mover is
		// the chaser: the player when carPhase is 0, the rival otherwise. rival.damage then blocks
		// further counts for 20 ticks.
		if (game.unlockedTrack == 12 && player != null && rival != null && rival.damage == 0
				&& (game.carPhase == 0) == (index == 0)) {
			game.rpm++;
			rival.damage = 20;
		}
		// The mover loses its gear; for the player this means restarting from a standstill.
		gear = 0;
	}

	/** Moves the car's place on the road on, counting laps, the finish and the turn hints. */
	private void passProgress() {
		int[][] road = game.tracks.map;
		int before = finishDistance;
		int last = pathIndex;
		// Searching from two tiles back to seven ahead stops the tile from jumping to a distant
		// part of the road that happens to pass nearby.
		pathIndex = nearest(pathIndex - 2, 10);
		// A jump back by more than half the road means the car crossed the finish. With 100 tiles,
		// going from 98 to 1 counts a lap, and the reverse jump takes the lap back.
		if (game.tracks.loop && pathIndex < last - road.length / 2) {
			lap++;
			if (index == 0) {
				startPos = lap * road.length;
				// paused becomes true when the last lap begins.
				game.paused = lap == LAPS - 1;
			}
		} else if (game.tracks.loop && pathIndex > last + road.length / 2) {
			lap--;
		}
		progress();
		if (index == 0) {
			if (finishDistance != before) {
				game.rankLocked = false;
			}
			hintTurn();
		}
		// A circuit ends after LAPS laps, and an open road at its last tile.
		if (game.tracks.loop ? lap >= LAPS : pathIndex == road.length - 1) {
			finish();
		}
	}

	/** Shows the arrow of the next turn as the car nears it. */
	private void hintTurn() {
		int[][] road = game.tracks.map;
		// The search looks up to six tiles ahead. On an open road it leaves out the last tile,
		// whose facing repeats the tile before it.
		for (int i = pathIndex + 1; i <= pathIndex + 6 && (game.tracks.loop || i < road.length - 1); i++) {
			int turn = facing(i % road.length), from = facing((i - 1) % road.length);
			// Only the first turn ahead matters, and a corner whose hint was already shown is not
			// shown again.
			if (turn != from) {
				if (i % road.length != lastCorner) {
					lastCorner = i % road.length;
					game.fullScreen = true;
					game.hudY = 0;
					game.speedometer = turn;
					// Going from facing 0 into 2 gives hudX 0; going from 2 into 4 gives hudX 1.
					game.hudX = turn % 4 == 0 ? (from == 2 ? 1 : 0) : (from == 0 ? 0 : 1);
				}
				return;
			}
		}
	}

	private void finish() {
		// On track 11 the race of six goes on after a car finishes, and slotFinished stops any car
		// from being placed twice.
		if (game.unlockedTrack == 11) {
			if (game.slotFinished[index]) {
				return;
			}
			// Places count from 0 by how many cars have already finished.
			int place = countFinished();
			record(place);
			if (index == 0) {
				// The others take the places left in the order of their progress.
				Car[] all = game.scene.buttons;
				// With the player third (place 2), places 3 to 5 go to the three unfinished cars
				// with the largest finishDistance, in that order.
				for (int next = place + 1; next < 6; next++) {
					int best = -1;
					for (int j = 1; j < 6; j++) {
						if (!game.slotFinished[j] && (best < 0 || all[j].finishDistance > all[best].finishDistance)) {
							best = j;
						}
					}
					all[best].record(next);
				}
				game.subState = 10;
			}
			return;
		}
		// On other tracks the car stops. Since update skips STOPPED cars, this runs only once.
		state = STOPPED;
		moving = false;
		// chased is car 1 when carPhase is 0 and the player otherwise. On track 12 the chased
		// car's arrival ends the race, and mute is true when the chased car is the player.
		int chased = game.carPhase == 0 ? 1 : 0;
		if (game.unlockedTrack == 12 ? index == chased : index == 0) {
			game.mute = chased == 0;
			game.subState = 10;
		}
	}

	private int countFinished() {
		int count = 0;
		for (int j = 0; j < 6; j++) {
			count += game.slotFinished[j] ? 1 : 0;
		}
		return count;
	}

	private void record(int place) {
		game.slotFinished[index] = true;
		// Cars 3 to 5 are all recorded as 3, so slotY holds 0, 1 and 2 for cars 0 to 2 and 3 for
		// the rest.
		game.slotY[place] = index > 2 ? 3 : index;
	}

	/** The player's bomb flies ahead and knocks out the car it reaches; a car that drives over the oil spins. */
	private void updateItems(Car[] all) {
		if (bombActive) {
			bombTimer++;
			if (bombStep >= 0) {
				// In flight the bomb covers 10 pixels a tick.
				bombX += DIRECTIONS[bombDirection][0] * 10;
				bombY += DIRECTIONS[bombDirection][1] * 10;
				// near skips this car, so a bomb never hits its owner.
				Car hit = near(all, bombX, bombY, 16);
				if (hit != null) {
					// The hit car is OUT for 40 ticks, which also removes it from collisions and
					// item hits.
					hit.state = OUT;
					hit.stateTimer = 40;
					hit.gear = 0;
					game.slotCrashed[hit.index] = true;
				}
				// The bomb bursts on a hit, on a wall, or on its 26th step. bombStep -1 then marks
				// the blast.
				if (hit != null || tileUnder(bombX, bombY) == TileMap.WALL || ++bombStep > 25) {
					game.playMusic("09_s_bomb");
					bombStep = -1;
					bombTimer = 0;
				}
			} else if (bombTimer > 8) {
				bombActive = false;
			}
		}
		// Oil lasts 150 ticks and harms nothing during its first 10.
		if (oilActive && ++oilTimer > 150) {
			oilActive = false;
		} else if (oilActive && oilTimer > 10) {
			Car hit = near(all, oilX, oilY, 18);
			// A spin lasts 16 ticks at an eighth a tick, which is two full turns, so the car ends
			// on its old facing. The oil is used up by the hit.
			if (hit != null && hit.state != SPIN) {
				hit.state = SPIN;
				hit.stateTimer = 16;
				hit.gear = 0;
				oilActive = false;
			}
		}
	}

	/**
	 * Returns the first car in index order that is within distance on both axes, skipping this car
	 * and any OUT car.
	 */
	private Car near(Car[] all, int px, int py, int distance) {
		for (int j = 0; j < 6; j++) {
			if (j != index && all[j].state != OUT && Math.abs(all[j].posX - px) < distance && Math.abs(all[j].posY - py) < distance) {
				return all[j];
			}
		}
		return null;
	}

	public final void draw(Graphics g) {
		// For the other cars, drawX + offsetX works out to posX - viewWidth, their map position
		// seen from the view.
		offsetX = x - game.tracks.viewWidth;
		offsetY = y - game.tracks.viewHeight;
		// While the car slides, drawRace draws and moves the scene, and x and y are taken again
		// afterwards.
		if (index == 0 && sliding) {
			game.drawRace(g);
			x = posX - game.drawX;
			y = posY - game.drawY;
			return;
		}
		// While moving, the sprite rises one pixel on alternate pairs of ticks.
		int bob = moving ? animTick >> 1 & 1 : 0;
		// Each model has eight sprites, one per facing. The player's car always sits at drawX,
		// drawY, and anchor 3 centres it.
		game.menu.drawImageAnchor((model << 3) + direction, g, game.drawX + (index == 0 ? 0 : offsetX),
				game.drawY + (index == 0 ? 0 : offsetY) - bob, 3);
	}

	public final void drawUnderlay(Graphics g) {
		if (oilActive) {
			game.menu.drawImageAnchor(65 + oilDirection, g, oilX - game.tracks.viewWidth, oilY - game.tracks.viewHeight, 3);
		}
	}

	public final void drawOverlay(Graphics g) {
		if (bombActive) {
			// Slots from 57 hold the bomb for each facing; slots from 69 hold the blast, one frame
			// per two ticks up to the fourth.
			game.menu.drawImageAnchor(bombStep >= 0 ? 57 + bombDirection : 69 + Math.min(3, bombTimer / 2), g,
					bombX - game.tracks.viewWidth, bombY - game.tracks.viewHeight, 3);
		}
	}
}
