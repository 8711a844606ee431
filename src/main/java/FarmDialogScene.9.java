import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FarmDialogScene {
    private RacerCanvas game;
    private TileMap dialog;
    public Car[] buttons = new Car[6];
    private Image background;
    private Graphics bufferGraphics = null;
    private ImageBank sprites = null;
    private int cellSize;
    private String[] names = {"伊迪克", "弗克斯", "法莫", "奶牛"};
    public int clipTop;
    private int timer;
    private Image overlayImage = null;
    private Image backImage = null;
    private Image buttonImage = null;
    boolean finished2 = false;
    private boolean finished;
    private int shiftTicks = 100;

    /**
     * Counts the thresholds reached, giving 0 for negative values up to 4 from 1000 on; for
     * example, 450 gives 3.
     */
    private static byte levelFor(int value) {
        byte level = 0;
        for (int threshold : new int[]{0, 100, 400, 1000}) {
            if (value >= threshold) {
                level++;
            }
        }
        return level;
    }

    public final void paintEnding(Graphics graphics) {
        switch (game.subState) {
            case 0: {
                sprites.open("ending");
                sprites.close();
                fillScreen(bufferGraphics, 0);
                // Puts the top of the text window at 55/146 of the screen height; a 320-pixel
                // screen gives 120.
                clipTop = (55 * game.screenHeight) / 146;
                timer = (game.screenHeight / 2) + 75;
                game.subState++;
                break;
            }

            case 1: {
                // 0x14 is Graphics.TOP | LEFT.
                graphics.drawImage(background, 0, 0, 0x14);
                graphics.setClip(0, clipTop + 25, game.screenWidth, game.screenHeight - (clipTop + 25));
                // Scrolls the ending text upward, one line every 15 pixels.
                TileMap text = dialog;
                text.pageLine = ((int[]) null)[0];
                for (int line = 0; line < ((int[]) null)[0]; line++) {
                    ImageBank.drawText(graphics, game.centerX, timer + line * 15, text.nextLine(), 17, 0xffffff);
                }
                if (1 < ((Object[]) null).length) {
                    ((int[]) null)[1] = text.pageLine;
                }
                timer--;
                // Restores the full clip so drawing after the scroll is not cut off.
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                if (game.stateTicks > 200) {
                    game.subState = 1000;
                    return;
                }
                break;
            }

            case 1000: {
                game.raceTicks = 0;
                for (int i = 0; i < 6; i++) {
                    game.raceResults[i] = 0;
                }
                game.saveGame();
                game.screenId = 1;
            }
        }
    }

    public final void steer(int direction) {
        int inc;
        // Headings run 0 to 7, so the opposite of heading h is (h + 4) % 8; for example, heading 6
        // is opposite direction 2.
        if ((direction == buttons[0].heading) && buttons[0].shiftAllowed[direction]) {
            buttons[0].gear++;
            if (buttons[0].gear >= buttons[0].maxGear) {
                buttons[0].gear = buttons[0].maxGear;
            }
            // shiftTicks starts at 100, so the first shift-up always plays its sound; after that
            // it sounds only once shiftTicks passes 6 again.
            if (shiftTicks > 6) {
                game.playMusic("04_s_shift_up");
                shiftTicks = 0;
            }
            return;
        }
        // Pressing against the heading shifts down.
        if (((buttons[0].heading + 4) % 8) == direction) {
            buttons[0].gear--;
            if (buttons[0].gear < 0) {
                // At gear 0, pressing against the heading turns the car to face the pressed
                // direction.
                buttons[0].gear = 0;
                buttons[0].heading = direction;
            }
            game.playMusic("05_s_shift_down");
            return;
        }
        // Any other direction turns the heading one step toward it.
        switch (buttons[0].heading) {
            case 0:
            case 1: {
                inc = -1;
                if ((direction == 2) || (direction == 4)) {
                    inc = 1;
                }
                buttons[0].heading += inc;
                // The heading is at most one step outside 0..7 here; adding 8 wraps -1 to 7, and 8
                // becomes 16 % 8 = 0.
                buttons[0].heading = Math.abs((8 + buttons[0].heading) % 8);
                break;
            }

            case 2:
            case 3: {
                inc = -1;
                if ((direction == 4) || (direction == 6)) {
                    inc = 1;
                }
                buttons[0].heading += inc;
                buttons[0].heading = Math.abs((8 + buttons[0].heading) % 8);
                break;
            }

            case 4:
            case 5: {
                inc = -1;
                if ((direction == 6) || (direction == 0)) {
                    inc = 1;
                }
                buttons[0].heading += inc;
                buttons[0].heading = Math.abs((8 + buttons[0].heading) % 8);
                break;
            }

            case 6:
            case 7: {
                inc = -1;
                if ((direction == 0) || (direction == 2)) {
                    inc = 1;
                }
                buttons[0].heading += inc;
                buttons[0].heading = Math.abs((8 + buttons[0].heading) % 8);
                break;
            }
        }
        // A turn made above gear 4 arms a drift. The next turn clears it, and it gives a boost
        // only if it is in the same direction with timingOffset above 2.
        if (game.finished) {
            if (game.cameraTarget == direction) {
                if (game.timingOffset > 2) {
                    buttons[0].boost = 100;
                }
                game.playMusic("06_s_drift");
                shiftTicks = 0;
            }
            game.finished = false;
            return;
        }
        if (buttons[0].gear > 4) {
            game.rotationIndex = buttons[0].heading;
            game.finished = true;
            game.turnCount = 0;
            game.cameraTarget = direction;
        }
    }
}
