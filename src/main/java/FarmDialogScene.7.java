import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FarmDialogScene {
    private RacerCanvas game;
    public Car[] buttons = new Car[6];
    private Image background;
    private Graphics bufferGraphics = null;
    private ImageBank sprites = null;
    private String[] names = {"伊迪克", "弗克斯", "法莫", "奶牛"};
    public int clipTop;
    private int timer;
    private int mode2;
    private Image overlayImage = null;
    private int[][] colorPairs = {{37375, 8374527}, {16736768, 16756863}, {4878079, 4896255}};
    boolean finished2 = false;
    private boolean finished;
    private int animTimer = 0;
    private int difficulty = 0;
    private int mode = 0;
    private byte spacing = 36;

    private void loadEventMenu() {
        if (this.game.bonusUnlocked == 1) {
            return;
        }
        // Progress above 10 collapses to row 11, so both tables below must keep 12 entries indexed
        // 0 to 11; a negative progress would throw.
        int choose_id = this.game.progress;
        if (choose_id > 10) {
            choose_id = 11;
        }

        if ((!this.finished)) {
            this.sprites.open("event0");
            this.sprites.loadImage(this.game.carPhase == 0 ? 3 : 0, 90);
            this.sprites.close();
            this.sprites.open("event1");
            this.sprites.loadImage(this.game.carPhase == 0 ? 0 : 2, 101);
            this.sprites.close();
            this.sprites.open("event2");
            this.sprites.loadImage(this.game.carPhase == 0 ? 1 : 0, 111);
            this.sprites.close();
        } else {
            /* bit 1, 2 and 4 of each entry select the event sheets the icon is loaded from */
            byte[][] strs = {
                    {0, 0, 5, 2},
                    {7, 2, 5, 2},
                    {6, 5, 4, 2, 1},
                    {6, 4, 4, 0, 2, 0, 1},
                    {3, 6, 2, 0, 4},
                    {2, 0, 0, 0, 0, 2, 1, 0, 0, 1},
                    {7, 4, 0, 2, 1},
                    {6, 6, 0, 0, 0, 0, 1},
                    {2, 3, 4},
                    {5, 1, 4, 2},
                    {6, 4, 4, 2, 4, 0, 1, 1},
                    {6, 4, 6, 0, 1, 0, 1, 1, 1, 1}
            };/*12x10*/
            // Each entry index that has a bit set is also the image index within that sheet.
            byte lImages[] = strs[choose_id];
            int legnth = lImages.length;

            // clipTop counts the icons loaded so far, so matching icons pack into consecutive
            // slots. For {0, 0, 5, 2}, image 2 of event0 goes to 90, image 3 of event1 to 101, and
            // image 2 of event2 to 111.
            this.clipTop = 0;
            this.sprites.open("event0");
            for (int i = 0; i < legnth; i++) {
                /*check if have first event */
                if ((lImages[i] & 1) == 1) {
                    this.sprites.loadImage(i, 90 + this.clipTop);
                    this.clipTop++;
                }
            }
            this.sprites.close();
            // clipTop is reset before each sheet and is left holding the event2 count, since it is
            // public.
            this.clipTop = 0;
            this.sprites.open("event1");
            for (int i = 0; i < legnth; i++) {
                /*check if have 2nd event */
                if ((lImages[i] & 2) == 2) {
                    this.sprites.loadImage(i, 101 + this.clipTop);
                    this.clipTop++;
                }
            }

            this.sprites.close();
            this.clipTop = 0;
            this.sprites.open("event2");
            for (int i = 0; i < legnth; i++) {
                /*check if have 3rd event */
                if ((lImages[i] & 4) == 4) {
                    this.sprites.loadImage(i, 111 + this.clipTop);
                    this.clipTop++;
                }
            }

            this.sprites.close();
        }
        int i;
        int row_ele_num = 3;
        // Every value is 0 to 2, below row_ele_num, so exactly one event3 image lands in slot 121.
        byte[] row_ele = {1, 1, 1, 1, 1, 1, 1, 0, 0, 2, 0, 1};
        this.sprites.open("event3");
        for (i = 0; i < row_ele_num; i++) {
            if (i == row_ele[choose_id]) {
                this.sprites.loadImage(i, 121);
            }

        }
        this.sprites.loadImage(3, 122);
        this.sprites.loadImage(4, 123);
        this.sprites.close();
    }

    /**
     * Loads one resource group per call and returns, so the loading text is redrawn between steps;
     * subState is the resume point.
     */
    public final void drawStep(Graphics g) {
        drawLoadingText(g);
        switch (this.game.subState) {
            case 0:
                // Drops the old buffer before the collection, so the allocation in step 1 has
                // room.
                this.background = null;
                this.bufferGraphics = null;
                System.gc();

                this.game.subState++;
                return;
            case 1:
                // The buffer is one pixel larger than the screen in each direction.
                this.background = Image.createImage(this.game.screenWidth + 1, this.game.screenHeight + 1);
                this.bufferGraphics = this.background.getGraphics();
                System.gc();

                this.game.subState++;
                return;
            case 2:
                this.sprites.open("gamemenu");
                this.sprites.loadImage(0, 0);
                this.sprites.close();

                System.gc();

                this.game.subState++;
                return;
            case 3:
                this.sprites.open("front2");/*front*/
                for (int i = 0; i < 13; i++) {
                    this.sprites.loadImage(i, 30 + i);
                }
                this.sprites.close();

                System.gc();
                this.game.subState++;
                return;
            case 4:
                this.sprites.open("result");
                for (int i = 0; i < 4; i++) {
                    this.sprites.loadImage(i, 73 + i);
                }
                this.sprites.close();

                System.gc();
                this.game.subState++;
                return;
            case 5:
                // The zero check runs before slots 3 to 5 are overwritten in the same pass. If
                // several slots hold 0, the last index wins; if none does, elapsedTime keeps its
                // old value.
                for (int i = 0; i < 6; i++) {
                    if (this.game.slotY[i] == 0) {
                        this.game.elapsedTime = i;
                    }
                    if (i > 2) {
                        this.game.slotY[i] = 3;
                    }
                }
                if (this.game.unlockedTrack == 11) {
                    if (this.game.bonusUnlocked == 0) {
                        if (this.game.progress >= 10) {
                            if (!this.finished) {
                                loadEventMenu();
                                // subState is not advanced here, so this call ends the loader.
                                this.game.screenId = 22;
                                return;
                            } else {
                                // This runs after slotY[3..5] are forced to 3, so index 3 collects
                                // 4 + 2 + 1 points.
                                byte[] score = new byte[]{10, 8, 6, 4, 2, 1};
                                for (int i = 0; i < 6; i++) {
                                    int[] iArr = this.game.raceResults;
                                    int i2 = this.game.slotY[i];
                                    iArr[i2] = iArr[i2] + score[i];
                                }
                                /*cal rank*/
                                timer = 0;
                                // timer becomes the number of entries strictly ahead of entry 0,
                                // so ties share the better rank; it is shown as timer + 1.
                                for (int i = 1; i < 6; i++) {
                                    if (this.game.raceResults[0] < this.game.raceResults[i]) {
                                        timer++;
                                    }
                                }

                            }
                        } else {
                            // Progress 6 or below needs elapsedTime under 3, and 7 to 9 needs
                            // under 2.
                            if (this.game.progress <= 6) {
                                if (this.game.elapsedTime < 3) {
                                    this.finished = true;
                                } else {
                                    this.finished = false;
                                }
                            } else if (this.game.elapsedTime < 2) {
                                this.finished = true;
                            } else {
                                this.finished = false;
                            }
                        }
                        // This is only reached after the ranking above, because an unfinished run
                        // at progress 14 returned earlier. Only first place keeps finished;
                        // otherwise all totals are cleared.
                        if (this.game.progress == 14) {
                            if (timer == 0) {
                                this.finished = true;
                            } else {
                                this.finished = false;
                                for (int k = 0; k < 6; k++) {
                                    this.game.raceResults[k] = 0;
                                }
                            }
                        }
                    }
                }
                this.game.subState++;
                return;
            case 6:
                if (this.game.bonusUnlocked == 0) {
                    if ((this.game.progress < 11) || (this.game.progress == 14)) {
                        loadEventMenu();
                    }
                }
                System.gc();
                this.game.subState++;
                return;
            case 7:
                // Step 7 is never advanced; it waits more than 20 frames before switching screens.
                if (this.game.frameCounter > 20) {
                    this.game.screenId = 22;
                }
                break;
            default:
                break;
        }
    }

    private void drawSettlement(Graphics g, boolean is_free) {
        if (is_free) {
            // Anchored images 73 to 76 come from the result sheet loaded in step 4.
            this.sprites.drawImageAnchor(73, g, (this.game.screenWidth / 8) + 9, (this.game.screenHeight / 5) + 14, 6);
            this.sprites.drawImageAnchor(39 + this.game.carPhase, g, this.game.screenWidth / 8, this.game.screenHeight / 5, 17);
            // names has 4 entries, so carPhase must stay within 0 to 3.
            ImageBank.drawTextShadow(g, (this.game.screenWidth * 3) >> 2, (this.game.screenHeight / 5) + 5, this.names[this.game.carPhase], 17, 0, 8421504);
            if (this.game.elapsedTime < 3) {
                this.sprites.drawImageAnchor(45 - this.game.elapsedTime, g, this.game.centerX - 11, (this.game.screenHeight / 5) + 12, 3);
            }
        } else {
            this.sprites.drawImageAnchor(74, g, this.game.centerX - 3, this.game.screenHeight / 5, 24);
            // This draws image 75 when finished and 76 otherwise.
            this.sprites.drawImageAnchor(73 + (this.finished ? 2 : 3), g, this.game.centerX + 3, this.game.screenHeight / 5, 20);
        }
        if (!is_free || this.game.progress <= 10) {
            // screenHeight << 2 / 10 places the text at 40% of the height, for example 128 on a
            // 320-pixel screen.
            ImageBank.drawTextShadow(g, (this.game.screenWidth / 2) - 10, (int) ((this.game.screenHeight << 2) / 10), "比赛奖金", 20, 16777215, 0);/*比赛奖金*/
            ImageBank.drawTextShadow(g, this.game.screenWidth - 5, ((this.game.screenHeight << 2) / 10) + 15, new StringBuffer().append(this.animTimer).append("金币").toString(), 24, 0, 8421504);

        } else {
            ImageBank.drawTextShadow(g, (this.game.screenWidth / 2) - 10, (int) ((this.game.screenHeight << 2) / 10), "剩余奶牛", 20, 16777215, 0);/*奶牛数量*/
            ImageBank.drawTextShadow(g, this.game.screenWidth - 5, ((this.game.screenHeight << 2) / 10) + 15, new StringBuffer().append(this.game.raceResults[0]).append("头").toString(), 24, 0, 8421504);
            ImageBank.drawTextShadow(g, (this.game.screenWidth / 2) - 10, ((this.game.screenHeight * 6) / 10) + 5, "综合排名", 20, 16777215, 0);
            ImageBank.drawTextShadow(g, this.game.screenWidth - 5, ((this.game.screenHeight * 6) / 10) + 20, new StringBuffer("当前 ").append(this.timer + 1).append("位").toString(), 24, 0, 8421504);

        }

    }

}
