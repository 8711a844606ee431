import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and advances the race screen, one call per frame; canvas.subState picks the step.
 */
final class FarmDialogScene {
    private RacerCanvas canvas;
    private TileMap dialog;
    public Car[] buttons = new Car[6];
    private Image background;
    private Graphics bufferGraphics = null;
    private ImageBank sprites = null;
    private int cellSize;
    private int expression;
    private String[] names = {"伊迪克", "弗克斯", "法莫", "奶牛"};
    public int clipTop;
    private int timer;
    private int mode2;
    private boolean[] flags = new boolean[3];
    private int[] values = new int[3];
    private int[] levels = new int[3];
    private Image overlayImage = null;
    private Image buttonImage = null;
    boolean finished2 = false;
    boolean finished3 = false;
    private int[][] priceTable = {{400, 750, 1500, 3000}, {500, 1000, 2500, 5000}, {750, 1500, 3500, 6500}, {1500, 1500, 1500}};
    private int bodyLevel = 0;
    private int counter;
    private boolean finished;
    private int bodyState = 0;
    private int difficulty = 0;
    private int cycle = 100;
    private byte anchor = 20;
    private byte spacing = 36;

    public final void render(Graphics graphics) {
        switch (canvas.subState) {
            case 0: {
                // 初始化比赛
                fillScreen(graphics, 0);
                for (int i = 0; i < 6; i++) {
                    buttons[i].reset();
                }
                // Track 12 sets elapsedTime to 2; all other tracks set it to 6.
                canvas.elapsedTime = canvas.unlockedTrack == 12 ? 2 : 6;
                updateState();
                // Cursor -1 shows the goal box first. With the bonus unlocked, it starts straight
                // at countdown step 0. Values -2 and -3 show neither the box nor the countdown.
                canvas.menuCursor = canvas.bonusUnlocked == 1 ? 0 : -1;
                canvas.subState++;
                return;
            }
            case 1: {
                // 开场：显示关卡目标和倒计时
                graphics.setClip(0, 0, canvas.loadedLanguage, 267);
                // Map tiles are drawn only on the first tick; later frames reuse the background
                // image.
                if (canvas.stateTicks == 0) {
                    drawMapTiles();
                }
                graphics.drawImage(background, 0, 0, 20);
                // Drawn from index 5 down to 0 so car 0 ends on top. animTick is held at 0 so no
                // car animates before the start.
                for (int i = 0; i < 6; i++) {
                    buttons[5 - i].animTick = 0;
                    buttons[5 - i].draw(graphics);
                }
                // The tip is set only for bodyLevel 0 or 1 and progress 0 to 11. Any other value
                // keeps the previous tip.
                if (canvas.menuCursor == -1) {
                    int boxY = canvas.loadedLanguage / 2 - 40;
                    ImageBank.fillRect(graphics, canvas.centerX - 59 - 10, boxY, 138, 50, 169);
                    ImageBank.strokeRect(graphics, canvas.centerX - 58 - 10, boxY + 1, 135, 47, 16777215);
                    ImageBank.strokeRect(graphics, canvas.centerX - 59 - 10, boxY, 137, 49, 0);
                    if (bodyLevel == 0) {
                        switch (canvas.progress) {
                            case 0:
                                dialog.tip = "45秒到达终点。";
                                break;
                            case 1:
                                dialog.tip = "撞击敌人。";
                                break;
                            case 2:
                                dialog.tip = "43秒到达终点。";
                                break;
                            case 3:
                                dialog.tip = "名次进入前3名。";
                                break;
                            case 4:
                                dialog.tip = "名次进入前3名。";
                                break;
                            case 5:
                                dialog.tip = "撞击敌人。";
                                break;
                            case 6:
                                dialog.tip = "41秒到达终点。";
                                break;
                            case 7:
                                dialog.tip = "名次进入前2名。";
                                break;
                            case 8:
                                dialog.tip = "名次进入前2名。";
                                break;
                            case 9:
                                dialog.tip = "41秒到达终点。";
                                break;
                            case 10:
                                dialog.tip = "撞击敌人。";
                                break;
                            case 11:
                                dialog.tip = "比赛获得第1名。";
                                break;
                            default:
                                break;
                        }
                    } else if (bodyLevel == 1) {
                        switch (canvas.progress) {
                            case 0:
                                dialog.tip = "45秒到达终点。";
                                break;
                            case 1:
                                dialog.tip = "躲避敌人。";
                                break;
                            case 2:
                                dialog.tip = "43秒到达终点。";
                                break;
                            case 3:
                                dialog.tip = "名次进入前3名。";
                                break;
                            case 4:
                                dialog.tip = "名次进入前3名。";
                                break;
                            case 5:
                                dialog.tip = "躲避敌人。";
                                break;
                            case 6:
                                dialog.tip = "41秒到达终点。";
                                break;
                            case 7:
                                dialog.tip = "名次进入前2名。";
                                break;
                            case 8:
                                dialog.tip = "名次进入前2名。";
                                break;
                            case 9:
                                dialog.tip = "39秒到达终点。";
                                break;
                            case 10:
                                dialog.tip = "躲避敌人。";
                                break;
                            case 11:
                                dialog.tip = "比赛获得第1名。";
                                break;
                            default:
                                break;
                        }
                    }
                    dialog.drawLabel(graphics, 16777215, canvas.centerX - 20, canvas.loadedLanguage / 2 - 22, false);
                } else if (canvas.menuCursor != -2 && canvas.menuCursor != -3) {
                    // 倒计时
                    if (canvas.menuCursor < 4) {
                        if (canvas.stateTicks == 1) {
                            // Steps 0 to 2 play the first start cue and step 3 plays the second,
                            // on tick 1 of the step.
                            canvas.playMusic(canvas.menuCursor < 3 ? "02_s_start1" : "03_s_start2");
                        }
                        if (canvas.stateTicks > 0 && canvas.stateTicks < 6) {
                            sprites.drawImageAnchor(43 + canvas.menuCursor, graphics, canvas.centerX, canvas.screenHeight / 8 - 5, 17);
                        } else if (canvas.stateTicks == 6) {
                            canvas.menuCursor++;
                            canvas.stateTicks = 0;
                        }
                    } else if (canvas.menuCursor == 4) {
                        canvas.subState++;
                        canvas.menuCursor = 0;
                        counter = 0;
                    }
                }
                // Screens wider than 200 px put the item bar at loadedLanguage - 1; narrower ones
                // put it 28 px above the screen bottom. Anchor 36 is BOTTOM|LEFT and 40 is
                // BOTTOM|RIGHT.
                int barY = canvas.screenWidth > 200 ? canvas.loadedLanguage - 1 : canvas.screenHeight - 28;
                sprites.drawImageAnchor(40, graphics, 1, barY, 36);
                sprites.drawClipped(graphics, 12, "" + canvas.crushCharges);
                sprites.drawImageAnchor(41, graphics, canvas.centerX - 10, barY, 36);
                sprites.drawClipped(graphics, canvas.centerX, "" + canvas.shiftCharges);
                sprites.drawImageAnchor(42, graphics, canvas.screenWidth - 18, barY, 40);
                sprites.drawClipped(graphics, canvas.screenWidth - 16, "" + canvas.oilCharges);
                // The play-area clip is lifted so the button image below it can be drawn.
                graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                graphics.drawImage(buttonImage, 0, canvas.screenHeight - buttonImage.getHeight(), anchor);
                drawStatusBars(graphics);
                return;
            }
            case 2: {
                // 比赛进行中
                cycle++;
                // Keeps cycle bounded; it restarts at 5, not 0.
                if (cycle > 10000) {
                    cycle = 5;
                }
                counter++;
                updateState();
                updateRank();
                graphics.setClip(0, 0, canvas.loadedLanguage, 267);
                drawMapTiles();
                graphics.drawImage(background, 0, 0, 20);
                // Layer order is underlays of cars 2..0, then all six cars, then overlays of cars
                // 2..0. Only the first three cars get these layers.
                for (int i = 0; i < 3; i++) {
                    buttons[2 - i].drawUnderlay(graphics);
                }
                // Each pass updates car i but draws car 5 - i. Cars 5, 4 and 3 are drawn before
                // their update this frame, and cars 2, 1 and 0 after it. Changing either order
                // changes which cars show last frame's position.
                for (int i = 0; i < 6; i++) {
                    buttons[i].update(buttons);
                    buttons[5 - i].draw(graphics);
                }
                for (int i = 0; i < 3; i++) {
                    buttons[2 - i].drawOverlay(graphics);
                }
                drawHud(graphics);
                if (canvas.unlockedTrack != 12) {
                    if (canvas.paused) {
                        if ((canvas.stateTicks & 1) == 0) {
                            sprites.drawImageAnchor(33, graphics, canvas.centerX, 35, 17);
                        }
                        // paused clears once car 0 is more than 15 past its start position.
                        if (buttons[0].trackPos > buttons[0].startPos + 15) {
                            canvas.paused = false;
                        }
                    } else if (buttons[0].moving && buttons[0].trackPos < buttons[0].startPos + 8 && (canvas.stateTicks & 1) == 0) {
                        sprites.drawImageAnchor(32, graphics, canvas.screenWidth / 2, 30, 17);
                    }
                }
                // The direction hint lives while hudY is 0 to 5. On the frame hudY passes 5, the
                // flag clears but the hint is still drawn. hudY counts up every frame and the hint
                // blinks on even values.
                if (canvas.fullScreen) {
                    // Screens shorter than 130 px lift the hint 5 px.
                    int shift = canvas.screenHeight < 130 ? 5 : 0;
                    if (canvas.hudY > 5) {
                        canvas.fullScreen = false;
                    }
                    // 闪烁显示方向提示
                    if ((canvas.hudY & 1) == 0) {
                        switch (canvas.speedometer) {
                            case 0:
                            case 4:
                                // Facings 0 and 4 use sprite 37 or 39 by hudX, placed 30 px to one
                                // side and above or below the car. Facings 2 and 6 use 36 or 38.
                                // Other facings draw nothing.
                                sprites.drawImageAnchor(32 + (canvas.hudX == 1 ? 6 : 8) - 1, graphics,
                                        canvas.hudX == 1 ? canvas.drawX + 30 : canvas.drawX - 30,
                                        (canvas.speedometer == 0 ? canvas.drawY - 30 : canvas.drawY + 30) - shift, 3);
                                break;
                            case 2:
                            case 6:
                                sprites.drawImageAnchor(32 + (canvas.hudX == 0 ? 5 : 7) - 1, graphics,
                                        canvas.speedometer == 2 ? canvas.drawX + 30 : canvas.drawX - 30,
                                        (canvas.hudX == 0 ? canvas.drawY - 30 : canvas.drawY + 30) - shift, 3);
                                break;
                            default:
                                break;
                        }
                    }
                    canvas.hudY++;
                }
                return;
            }
            case 10: {
                // 所有赛车朝玩家方向滑出
                graphics.setClip(0, 0, canvas.loadedLanguage, canvas.screenHeight - 27);
                graphics.drawImage(background, 0, 0, 20);
                // Each row is a per-tick step of 3 px: up, right, down, left. The row is picked by
                // inputMode / 2, so inputMode must stay in 0..7. After 10 ticks facing right,
                // every car has moved 30 px right.
                byte[][] directionSteps = new byte[][]{{0, -3}, {3, 0}, {0, 3}, {-3, 0}};
                for (int i = 0; i < 6; i++) {
                    if (i == 0) {
                        // The sprite index is model * 8 plus a facing 0..7; model 2 facing 5 gives
                        // index 21. Car 0 takes its facing from inputMode, while the others keep
                        // their own direction.
                        sprites.drawImageAnchor(0 + (buttons[0].model << 3) + canvas.inputMode, graphics,
                                canvas.drawX + canvas.stateTicks * directionSteps[canvas.inputMode / 2][0],
                                canvas.drawY + canvas.stateTicks * directionSteps[canvas.inputMode / 2][1], 3);
                    } else {
                        sprites.drawImageAnchor(0 + (buttons[i].model << 3) + buttons[i].direction, graphics,
                                canvas.drawX + buttons[i].offsetX + canvas.stateTicks * directionSteps[canvas.inputMode / 2][0],
                                canvas.drawY + buttons[i].offsetY + canvas.stateTicks * directionSteps[canvas.inputMode / 2][1], 3);
                    }
                }
                if ((canvas.stateTicks & 1) == 0) {
                    sprites.drawImageAnchor(47, graphics, canvas.centerX, canvas.loadedLanguage / 2 - 20, 17);
                }
                // After 20 ticks this state ends with finished set. State 20 below ends after 16
                // ticks with it cleared.
                if (canvas.stateTicks > 19) {
                    canvas.subState = 1000;
                    finished = true;
                }
                drawHud(graphics);
                return;
            }
            case 20:
                graphics.setClip(0, 0, canvas.loadedLanguage, canvas.screenHeight - 27);
                graphics.drawImage(background, 0, 0, 20);
                for (int i = 0; i < 6; i++) {
                    if (i == 0) {
                        sprites.drawImageAnchor(0 + (buttons[0].model << 3) + buttons[0].direction, graphics, canvas.drawX, canvas.drawY, 3);
                    } else {
                        sprites.drawImageAnchor(0 + (buttons[i].model << 3) + buttons[i].direction, graphics,
                                canvas.drawX + buttons[i].offsetX, canvas.drawY + buttons[i].offsetY, 3);
                    }
                }
                if ((canvas.stateTicks & 1) == 0) {
                    sprites.drawImageAnchor(34, graphics, canvas.centerX, canvas.loadedLanguage / 2 - 15, 3);
                }
                if (canvas.stateTicks > 15) {
                    canvas.subState = 1000;
                    finished = false;
                    return;
                }
                break;
            // 100 keeps finished as it is; 101 clears it.
            case 100:
                canvas.subState = 1000;
                return;
            case 101:
                canvas.subState = 1000;
                finished = false;
                return;
            case 1000: {
                // Tiles are released before leaving. Track 12 goes through 3000, where finished
                // follows canvas.mute instead.
                dialog.tiles = null;
                if (canvas.unlockedTrack == 12) {
                    canvas.subState = 3000;
                    return;
                }
                canvas.subState = 2000;
                return;
            }
            case 2000:
                canvas.screenId = 37;
                System.gc();
                return;
            case 3000:
                if (canvas.mute) {
                    finished = true;
                } else {
                    finished = false;
                }
                canvas.screenId = 37;
                System.gc();
                return;
            case 4000:
            case 4010:
            case 4020:
            case 5000: {
                // 重绘比赛画面作为菜单背景
                if (canvas.returnedFromShop && canvas.subState != 4020) {
                    graphics.setClip(0, 0, 240, 267);
                    drawMapTiles();
                    graphics.drawImage(background, 0, 0, 20);
                    for (int i = 0; i < 3; i++) {
                        buttons[2 - i].drawUnderlay(graphics);
                    }
                    for (int i = 0; i < 6; i++) {
                        buttons[5 - i].draw(graphics);
                    }
                    for (int i = 0; i < 3; i++) {
                        buttons[2 - i].drawOverlay(graphics);
                    }
                    drawHud(graphics);
                    canvas.returnedFromShop = false;
                }
                // Only 4020 (help) and 5000 (pause banner) are handled here. 4000 and 4010
                // continue to the boxed menu below.
                if (canvas.subState != 4000 && canvas.subState != 4010) {
                    if (canvas.subState == 4020) {
                        // 帮助页面
                        fillScreen(graphics, 169);
                        ImageBank.strokeRect(graphics, 0, 0, canvas.screenWidth - 1, canvas.screenHeight - 1, 16777215);
                        // Pages are 0 to 2. Each text array needs at least 10 lines, drawn 18 px
                        // apart from y 33.
                        switch (canvas.menuCursor) {
                            case 0:
                                for (int i = 0; i < 10; i++) {
                                    dialog.drawText(graphics, 20, 40 + i * 18 - 7, rulesText[i], 0, 16777215);
                                }
                                break;
                            case 1:
                                for (int i = 0; i < 10; i++) {
                                    dialog.drawText(graphics, 20, 40 + i * 18 - 7, shopText[i], 0, 16777215);
                                }
                                break;
                            case 2:
                                for (int i = 0; i < 10; i++) {
                                    dialog.drawText(graphics, 20, 40 + i * 18 - 7, controlsText[i], 0, 16777215);
                                }
                                break;
                            default:
                                break;
                        }
                        // Arrows show only where a neighbouring page exists.
                        if (canvas.menuCursor != 0) {
                            ImageBank.drawText(graphics, 3, canvas.screenHeight - 15, "<-", 20, 16777215);
                        }
                        if (canvas.menuCursor != 2) {
                            ImageBank.drawText(graphics, canvas.screenWidth - 3, canvas.screenHeight - 15, "->", 24, 16777215);
                            return;
                        }
                        break;
                    }
                    if (canvas.subState == 5000) {
                        ImageBank.fillRect(graphics, 0, canvas.screenHeight / 2 - 15, canvas.screenWidth, 20, 0);
                        graphics.setColor(16777215);
                        graphics.drawLine(0, canvas.screenHeight / 2 - 15, canvas.screenWidth, canvas.screenHeight / 2 - 15);
                        graphics.drawLine(0, canvas.screenHeight / 2 + 5, canvas.screenWidth, canvas.screenHeight / 2 + 5);
                        ImageBank.drawText(graphics, canvas.centerX + 10, canvas.screenHeight / 2 - 10, "暂停", 24, 16777215);
                    }
                    break;
                }
                graphics.drawImage(buttonImage, 0, canvas.screenHeight - buttonImage.getHeight(), anchor);
                // Same position as the goal box but 107 px tall, to fit five rows 18 px apart.
                int boxY = canvas.loadedLanguage / 2 - 40;
                ImageBank.fillRect(graphics, canvas.centerX - 59 - 10, boxY, 138, 107, 169);
                ImageBank.strokeRect(graphics, canvas.centerX - 58 - 10, boxY + 1, 135, 104, 16777215);
                ImageBank.strokeRect(graphics, canvas.centerX - 59 - 10, boxY, 137, 106, 0);
                if (canvas.subState == 4000) {
                    // 暂停菜单
                    int textX = canvas.centerX;
                    int textY = canvas.loadedLanguage / 2 - 30;
                    // The highlight bar follows menuCursor at the 18 px row pitch, so cursor 0..4
                    // matches the five items.
                    ImageBank.fillRect(graphics, canvas.centerX - 57 - 10, textY + canvas.menuCursor * 18, 134, 12, 16383);
                    graphics.setColor(16777215);
                    graphics.drawString("1.继续游戏", textX, textY, 17);
                    graphics.drawString("2.游戏帮助", textX, textY + 18, 17);
                    graphics.drawString("3.游戏设置", textX, textY + 36, 17);
                    graphics.drawString("4.回主菜单", textX, textY + 54, 17);
                    graphics.drawString("5.退出游戏", textX, textY + 72, 17);
                    return;
                }
                // 设置菜单
                int textX = canvas.centerX - 40;
                int textY = canvas.loadedLanguage / 2 - 30;
                ImageBank.fillRect(graphics, canvas.centerX - 57 - 10, textY + canvas.menuCursor * 18, 134, 12, 16383);
                graphics.setColor(16777215);
                graphics.drawString("声音", textX + 4, textY, 20);
                ImageBank.drawText(graphics, textX + 39 + 15, textY, "" + (canvas.soundOn ? "开" : "关"), 20, 0);
                return;
            }
            default:
                break;
        }
    }
}
