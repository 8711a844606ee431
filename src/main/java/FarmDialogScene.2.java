import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each screen method is a small state machine on game.subState. Step 0 composes the static
 * backdrop into bufferGraphics. Step 1 blits the background and draws the moving or changing
 * parts. Values of 999 and above are exit steps that pick the next screenId.
 */
final class FarmDialogScene {

    private RacerCanvas game;
    public Car[] buttons = new Car[6];
    private Image background;
    private Graphics bufferGraphics = null;
    private ImageBank sprites = null;
    private int cellSize, expression;
    private String[] names = new String[]{"伊迪克", "弗克斯", "法莫", "奶牛"};
    public int clipTop;
    private int timer, mode2;
    private boolean[] mode3 = new boolean[3];
    private int[] transTimer = new int[3];
    private int[] tinyTimer = new int[3];
    private Image img7 = null, img8 = null, img9 = null, img10 = null;
    private int[][] colorPairs = new int[][]{{37375, 8374527}, {16736768, 16756863}, {4878079, 4896255}};
    boolean finished2 = false;
    private int carAnimTimer = 0;
    private int statusIndex = 0;
    private int touchAction = 0;
    private boolean statusPanelActive;
    /**
     * MIDP anchor for TOP | LEFT.
     */
    private byte defaultAnchor = 20;
    /**
     * MIDP anchor for BOTTOM | LEFT, used for the left soft-key label.
     */
    private byte selectAnchor = 36;
    /**
     * MIDP anchor for BOTTOM | RIGHT, used for the right soft-key label.
     */
    private byte centerPivot = 40;
    /**
     * MIDP anchor for TOP | HCENTER.
     */
    private byte titlePosition = 17;

    public final void paintAbout(Graphics graphics) {
        switch (this.game.subState) {
            case 0:
                drawTrack(this.bufferGraphics, false);
                ImageBank.drawText(this.bufferGraphics, this.game.centerX, 3, "关于我们", titlePosition, 16777215, 0);
                // Moving to step 2 stops drawing until an exit step arrives.
                this.game.subState += 1;
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, defaultAnchor);
                graphics.drawString("示例游戏", this.game.screenWidth >> 1, 40, titlePosition);
                graphics.drawString("客服电话", this.game.screenWidth >> 1, 65, titlePosition);
                graphics.drawString("010-00000000", this.game.screenWidth >> 1, 90, titlePosition);
                this.game.subState += 1;
                return;
            case 1000:
                this.game.screenId = 2;
                this.game.levelIndex = 4;
                return;
            default:
                return;
        }
    }

    public final void paintFeatured(Graphics graphics) {
        switch (this.game.subState) {
            case 0:
                drawTrack(this.bufferGraphics, false);
                ImageBank.drawText(this.bufferGraphics, this.game.centerX, this.game.screenWidth <= 150 ? 3 : 15, "精彩推荐", 17, 16777215, 0);
                this.game.menuCursor = 0;
                this.game.subState += 1;
                // the first frame also blits the prepared background
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                this.game.subState += 1;
                return;
            case 1000:
                this.game.screenId = 2;
                this.game.levelIndex = 4;
                return;
            default:
                return;
        }
    }

    public final void paintSettings(Graphics graphics) {
        switch (this.game.subState) {
            case 0:
                // Keeps the sound setting as it was on entry. Case 1000 restores it on exit, while
                // case 999 keeps the change and saves it.
                this.game.slotCrashed[0] = this.game.soundOn;
                drawTrack(this.bufferGraphics, false);
                ImageBank.drawText(this.bufferGraphics, this.game.centerX, 3, "游戏设置", 17, 16777215, 0);
                this.game.menuCursor = 0;
                this.game.subState += 1;
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                FarmDialogScene menuScene = this;
                Graphics gfx = graphics;
                int left = menuScene.game.centerX - 56;
                int top = menuScene.game.screenHeight / 2 - 35;
                // Arrows move 20 pixels per menu row.
                menuScene.sprites.drawImageAnchor(0, gfx, left + 70, top + 1 + 20 * menuScene.game.menuCursor, 17);
                menuScene.sprites.drawImageAnchor(1, gfx, left + 103, top + 1 + 20 * menuScene.game.menuCursor, 17);
                ImageBank.drawText(gfx, left + 5, top, "声音", 20, 0);
                ImageBank.drawText(gfx, left + 81, top, new StringBuffer().append(menuScene.game.soundOn ? "开" : "关").toString(), 20, 0);
                this.game.subState += 1;
                return;
            case 999:
                this.game.saveOptions();
                this.game.screenId = 2;
                this.game.levelIndex = 3;
                return;
            case 1000:
                this.game.soundOn = this.game.slotCrashed[0];
                this.game.screenId = 2;
                this.game.levelIndex = 3;
                return;
            default:
                return;
        }
    }

    public final void paintCharacterSelect(Graphics graphics) {
        int btnIndex;
        switch (this.game.subState) {
            case 0:
                this.sprites.open("select");
                btnIndex = 0;
                while (btnIndex < 6) {
                    // Fills ids 73 to 78, which updateMenu also fills from the freerun bank.
                    // Whichever bank was loaded last supplies these ids.
                    this.sprites.loadImage(btnIndex, btnIndex + 73);
                    btnIndex += 1;
                }
                this.sprites.close();
                // subState and the cursor are set before the background is composed, and the frame
                // draws nothing to the screen. The composed buffer first appears on the next
                // frame.
                this.game.subState += 1;
                this.game.menuCursor = 0;
                int i;
                FarmDialogScene charScene = this;
                fillScreen(charScene.bufferGraphics, 16777215);
                int lateral = charScene.game.screenWidth > 150 ? 5 : 4;
                // Tiles a triangle of 20-pixel sprites from each corner: lateral rows, with one
                // tile fewer per row. With lateral 5, each corner gets 5 + 4 + 3 + 2 + 1 = 15
                // tiles.
                for (int column = 0; column < lateral; column++) {
                    for (i = 0; i < lateral - column; i++) {
                        charScene.sprites.drawImage(73, charScene.bufferGraphics, -10 + i * 20, -10 + column * 20);
                        charScene.sprites.drawImage(74, charScene.bufferGraphics, charScene.game.screenWidth - 70 + i * 20 + column * 20, charScene.game.screenHeight - 20 - (column * 20));
                    }
                }
                charScene.sprites.drawImageAnchor(75, charScene.bufferGraphics, charScene.game.screenWidth, 0, 24);
                // btnIndex is reused here as the top of a 31-line band of alternating grey stripes
                // centred near mid-height.
                btnIndex = charScene.game.screenHeight / 2 - 3;
                for (i = 0; i < 31; i++) {
                    charScene.bufferGraphics.setColor(i % 2 == 0 ? 8421504 : 12632256);
                    charScene.bufferGraphics.drawLine(0, i + btnIndex, charScene.game.screenWidth, i + btnIndex);
                }
                charScene.sprites.drawImageAnchor(38, charScene.bufferGraphics, charScene.game.centerX, (charScene.game.screenHeight - 14) - (charScene.game.screenHeight > 150 ? 10 : 0), 33);
                charScene.sprites.drawImageAnchor(0, charScene.bufferGraphics, charScene.game.centerX - 36, btnIndex - 14, 20);
                charScene.sprites.drawImageAnchor(1, charScene.bufferGraphics, charScene.game.centerX + 36, btnIndex - 14, 24);
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                FarmDialogScene shopScene = this;
                Graphics panelGfx = graphics;
                String[] names = new String[]{"伊迪克", "弗克斯", "法莫"};
                int margin = shopScene.game.screenWidth / 8;
                // Side previews show the neighbouring characters. (cursor + 2) % 3 is the previous
                // one and (cursor + 4) % 3 the next one. For cursor 0, the left side uses image 41
                // and the right side image 40.
                shopScene.sprites.drawImageAnchor((shopScene.game.menuCursor + 2) % 3 + 39, panelGfx, margin, shopScene.game.screenHeight / 2 - 1, 17);
                shopScene.sprites.drawImageAnchor((shopScene.game.menuCursor + 4) % 3 + 39, panelGfx, shopScene.game.screenWidth - margin, shopScene.game.screenHeight / 2 - 1, 17);
                shopScene.sprites.drawImageAnchor(shopScene.game.menuCursor + 76, panelGfx, shopScene.game.centerX, (shopScene.game.screenHeight / 2) + 34, 33);
                ImageBank.drawText(panelGfx, shopScene.game.centerX, shopScene.game.screenHeight - 28 - (shopScene.game.screenHeight > 150 ? 14 : 4), names[shopScene.game.menuCursor], 17, 16777215);
                // number of characters still to be paid for
                i = 0;
                // Counts characters still unpaid, assuming save bytes reach 2 in slot order 0, 1,
                // 2. Bytes 2, 0, 2 give 2, and a first byte other than 0 or 2 starts the count at
                // 0.
                if (shopScene.game.getSaveByte(0) == 0) {
                    i = 3;
                }
                if (shopScene.game.getSaveByte(0) == 2) {
                    i = 2;
                }
                if (shopScene.game.getSaveByte(0) == 2 && shopScene.game.getSaveByte(1) == 2) {
                    i = 1;
                }
                if (shopScene.game.getSaveByte(0) == 2 && shopScene.game.getSaveByte(1) == 2 && shopScene.game.getSaveByte(2) == 2) {
                    i = 0;
                }
                panelGfx.setColor(0);
                if (shopScene.game.menuCursor == 0) {
                    if (shopScene.game.getSaveByte(0) == 2) {
                        panelGfx.drawString("伊迪克已付费", shopScene.game.screenWidth / 2, 40, shopScene.titlePosition);
                        if (i != 0) {
                            panelGfx.drawString(new StringBuffer("还有").append(i).append("个角色付费可进入游戏").toString(), shopScene.game.screenWidth / 2, 60, shopScene.titlePosition);
                        }
                    } else {
                        panelGfx.drawString("请选择角色", shopScene.game.screenWidth / 2, 40, shopScene.titlePosition);
                        if (i == 3) {
                            panelGfx.drawString("", shopScene.game.screenWidth / 2, 60, shopScene.titlePosition);
                        }
                    }
                }
                if (shopScene.game.menuCursor == 1) {
                    if (shopScene.game.getSaveByte(1) == 2) {
                        panelGfx.drawString("弗克斯已付费", shopScene.game.screenWidth / 2, 40, shopScene.titlePosition);
                        if (i != 0) {
                            panelGfx.drawString(new StringBuffer("还有").append(i).append("个角色付费可进入游戏").toString(), shopScene.game.screenWidth / 2, 60, shopScene.titlePosition);
                        }
                    } else {
                        panelGfx.drawString("请选择角色", shopScene.game.screenWidth / 2, 40, shopScene.titlePosition);
                        if (i == 2) {
                            panelGfx.drawString("", shopScene.game.screenWidth / 2, 60, shopScene.titlePosition);
                        }
                    }
                }
                if (shopScene.game.menuCursor == 2) {
                    if (shopScene.game.getSaveByte(2) == 2) {
                        panelGfx.drawString("法莫已付费", shopScene.game.screenWidth / 2, 40, shopScene.titlePosition);
                        if (i != 0) {
                            panelGfx.drawString(new StringBuffer("还有").append(i).append("个角色付费可进入游戏").toString(), shopScene.game.screenWidth / 2, 60, shopScene.titlePosition);
                        }
                    } else {
                        panelGfx.drawString("请选择角色", shopScene.game.screenWidth / 2, 40, shopScene.titlePosition);
                        if (i == 1) {
                            panelGfx.drawString("", shopScene.game.screenWidth / 2, 60, shopScene.titlePosition);
                        }
                    }
                }
                panelGfx.drawString("确定", 0, shopScene.game.screenHeight, shopScene.selectAnchor);
                panelGfx.drawString("返回", shopScene.game.screenWidth, shopScene.game.screenHeight, shopScene.centerPivot);
                return;
            case 1000:
                // Leaves the screen only when all three save bytes equal 2. Otherwise it returns
                // to subState 1 so the selection screen keeps drawing.
                if (this.game.getSaveByte(0) == 2 && this.game.getSaveByte(1) == 2 && this.game.getSaveByte(2) == 2) {
                    this.game.carPhase = this.game.menuCursor;
                    this.game.screenId = 36;
                    this.game.saveGame();
                    return;
                }
                this.game.subState = 1;
                return;
            default:
                return;
        }
    }

    private void loadFront2Sprites() {
        this.sprites.open("front2");
        for (int i = 0; i < 12; i++) {
            this.sprites.loadImage(i, i + 30);
        }
        this.sprites.close();
        // Switches screen before the collection, so the next frame already belongs to screen 36.
        this.game.screenId = 36;
        this.statusPanelActive = false;
        System.gc();
    }

    public final void updateMenu(Graphics graphics) {
        drawLoadingText(graphics);
        // resources are loaded one bank per frame
        switch (this.game.subState) {
            case 0:
                this.sprites.open("gamemenu");
                for (int i = 0; i < 17; i++) {
                    this.sprites.loadImage(i, i + 0);
                }
                this.sprites.open("front");
                for (int i = 0; i < 2; i++) {
                    this.sprites.loadImage(i, i + 100);
                }
                this.sprites.close();
                System.gc();
                this.game.subState += 1;
                return;
            case 1:
                this.sprites.open("shop");
                for (int i = 0; i < 10; i++) {
                    this.sprites.loadImage(i, i + 50);
                }
                this.sprites.close();
                System.gc();
                this.game.subState += 1;
                return;
            case 2:
                this.sprites.open("freerun");
                for (int i = 0; i < 10; i++) {
                    this.sprites.loadImage(i, i + 73);
                }
                this.sprites.close();
                System.gc();
                this.game.subState += 1;
                return;
            case 3:
                // Holds this screen for more than 20 ticks after the banks are loaded.
                if (this.game.stateTicks > 20) {
                    this.game.screenId = 14;
                    // The next screen's level index depends on whether loadFront2Sprites has run
                    // since statusPanelActive was last set.
                    this.game.levelIndex = this.statusPanelActive ? 1 : 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawBackdrop(Graphics graphics, boolean dimmed, int variant) {
        int column;
        int row;
        int y;
        // The gradient stops 4 pixels above the bottom, where a solid 4-pixel ground band is
        // filled later.
        ImageBank.fillGradient(graphics, 0, 0, this.game.screenWidth, this.game.screenHeight - 4, 37375, 16777215);
        int d;
        if (!dimmed) {
            // The same corner triangle as the character select, with 3 or 4 rows. Variant 0 alone
            // adds the lower-right triangle.
            d = this.game.screenWidth > 150 ? 4 : 3;
            for (int i = 0; i < d; i++) {
                for (y = 0; y < d - i; y++) {
                    this.sprites.drawImage(0, graphics, -10 + y * 20, -10 + i * 20);
                    if (variant == 0) {
                        this.sprites.drawImage(1, graphics, this.game.screenWidth - 50 + y * 20 + i * 20, this.game.screenHeight - 4 - 20 - (i * 20));
                    }
                }
            }
        } else {
            y = variant == 0 ? 40 : 20;
            graphics.setColor(8816289);
            graphics.fillRect(0, y, this.game.screenWidth, (this.game.screenHeight - 15) - y);
        }
        // The loop runs screenWidth / 21 + 1 times so the last 21-pixel ground tile reaches past
        // the right edge.
        for (int i = 0; i <= this.game.screenWidth / 21; i++) {
            this.sprites.drawImageAnchor(35, graphics, i * 21, this.game.screenHeight - 4, 36);
        }
        this.sprites.drawImageAnchor(32, graphics, this.game.centerX - 32, this.game.screenHeight - 4, 36);
        this.sprites.drawImageAnchor(33, graphics, this.game.centerX + 14, this.game.screenHeight - 4, 36);
        graphics.setColor(4868690);
        graphics.fillRect(0, this.game.screenHeight - 4, this.game.screenWidth, 4);
        this.sprites.drawImageAnchor(34, graphics, 7, this.game.screenHeight - 4, 36);
        if (dimmed) {
            // In dimmed mode the edge strips sit 2 to 4 pixels above the panel top filled earlier
            // at 40 or 20.
            y = variant == 0 ? 38 : 16;
            // One extra tile covers the remainder. A 176-pixel width gives 12 tiles of 16 pixels,
            // covering 192 pixels.
            d = (this.game.screenWidth / 16) + 1;
            for (column = 0; column < d; column++) {
                this.sprites.drawImage(37, graphics, column << 4, y);
                this.sprites.drawImage(37, graphics, column << 4, this.game.screenHeight - 15);
            }
            return;
        }
        if (variant == 0) {
            this.sprites.drawImageAnchor(2, graphics, this.game.centerX, (this.game.screenHeight / 2) - 5, 3);
            // Corner pieces are offset from centre, and wheelOffs gives the four wheel centres
            // top, left, bottom and right. The same wheel layout is used by paintMainMenu2.
            int[][] offs = new int[][]{{-38, -43}, {-42, 8}, {10, 8}, {10, -43}};
            int[][] wheelOffs = new int[][]{{0, -37}, {-38, -2}, {0, 34}, {38, -2}};
            for (row = 0; row < 4; row++) {
                this.sprites.drawImageAnchor(row + 9, graphics, this.game.centerX + offs[row][0], ((this.game.screenHeight / 2) - 4) + offs[row][1], 20);
                this.sprites.drawImageAnchor(3, graphics, this.game.centerX + wheelOffs[row][0], ((this.game.screenHeight / 2) - 4) + wheelOffs[row][1], 3);
                this.sprites.drawImageAnchor(row + 5, graphics, this.game.centerX + wheelOffs[row][0], ((this.game.screenHeight / 2) - 4) + wheelOffs[row][1], 3);
            }
            return;
        }
    }

    public final void paintMainMenu2(Graphics graphics) {
        switch (this.game.subState) {
            case 0:
                fillScreen(this.bufferGraphics, 16777215);
                drawBackdrop(this.bufferGraphics, false, 0);
                // wheelPos is indexed by menuCursor, so levelIndex must be 0 to 3 on entry.
                this.game.menuCursor = this.game.levelIndex;
                this.game.subState += 1;
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                FarmDialogScene menuScene = this;
                Graphics gfx = graphics;
                byte[][] wheelPos = new byte[][]{{0, -37}, {-38, -2}, {0, 34}, {38, -2}};
                byte[][] spinDir = new byte[][]{{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
                String[] modeNames = new String[]{"剧情", "竞赛", "商店", "车况"};
                menuScene.sprites.drawImageAnchor(4, gfx, menuScene.game.centerX + wheelPos[menuScene.game.menuCursor][0], ((menuScene.game.screenHeight / 2) - 4) + wheelPos[menuScene.game.menuCursor][1], 3);
                menuScene.sprites.drawImageAnchor(menuScene.game.menuCursor + 5, gfx, menuScene.game.centerX + wheelPos[menuScene.game.menuCursor][0], ((menuScene.game.screenHeight / 2) - 4) + wheelPos[menuScene.game.menuCursor][1], 3);
                // The arrows pulse between 12 and 10 pixels from the wheel centre, switching every
                // 4 ticks.
                int phase = (menuScene.game.stateTicks >> 2) % 2 == 0 ? 12 : 10;
                for (int wheelSlot = 0; wheelSlot < 4; wheelSlot++) {
                    // spinDir points arrows 13 to 16 up, left, down and right away from the
                    // selected wheel.
                    menuScene.sprites.drawImageAnchor(wheelSlot + 13, gfx, menuScene.game.centerX + wheelPos[menuScene.game.menuCursor][0] + (spinDir[wheelSlot][0] * phase), (((menuScene.game.screenHeight / 2) - 4) + wheelPos[menuScene.game.menuCursor][1]) + (spinDir[wheelSlot][1] * phase), 3);
                }
                ImageBank.drawText(gfx, menuScene.game.centerX, (menuScene.game.screenHeight / 2) - 13, modeNames[menuScene.game.menuCursor], 17, 16777215);
                return;
            case 1000:
                switch (this.game.menuCursor) {
                    case 0:
                        // The value of raceTicks decides the next screen here, and it is carried
                        // into progress.
                        if (this.game.raceTicks > 11) {
                            this.game.screenId = 33;
                        } else {
                            this.game.screenId = 35;
                        }
                        this.game.bonusUnlocked = 0;
                        this.game.progress = this.game.raceTicks;
                        return;
                    case 1:
                        this.game.screenId = 21;
                        this.game.bonusUnlocked = 1;
                        this.game.trackChoice = 0;
                        return;
                    case 2:
                        this.game.screenId = 19;
                        this.game.levelIndex = 0;
                        return;
                    case 3:
                        this.game.screenId = 20;
                        return;
                    default:
                        return;
                }
            case 2000:
                // Falls through, so loadResources runs on the same frame as the step to 2001. It
                // then runs again on every later frame while subState stays at 2001.
                this.game.subState += 1;
            case 2001:
                loadResources();
                return;
            default:
                return;
        }
    }

    public final void paintStats(Graphics graphics) {
        int i;
        switch (this.game.subState) {
            case 0:
                fillScreen(this.bufferGraphics, 16777215);
                drawBackdrop(this.bufferGraphics, false, 2);
                this.game.menuCursor = 0;
                this.game.subState += 1;
                return;
            case 1:
                graphics.drawImage(this.background, 0, 0, 20);
                FarmDialogScene statsScene = this;
                Graphics statsGfx = graphics;
                byte[] selectHeights = new byte[]{27, 53};
                statsScene.sprites.drawImageAnchor(73, statsGfx, statsScene.game.centerX - 13, 7, 17);
                // The two selectable rows sit at 3/10 and 6/10 of the height. A 208-pixel-high
                // screen puts them at 62 and 124.
                int labelY = (statsScene.game.screenHeight * 3) / 10;
                statsScene.sprites.drawImageAnchor(statsScene.game.difficulty + 74, statsGfx, statsScene.game.centerX, labelY, 3);
                labelY = (statsScene.game.screenHeight * 6) / 10;
                statsGfx.setColor(0);
                statsGfx.fillRect(statsScene.game.centerX - 44, labelY - 26, 88, 53);
                statsGfx.setColor(7039917);
                statsGfx.fillRect(statsScene.game.centerX - 42, labelY - 24, 84, 49);
                statsScene.sprites.drawImageAnchor(statsScene.game.trackChoice + 78, statsGfx, statsScene.game.centerX, labelY, 3);
                labelY = (statsScene.game.screenHeight * (statsScene.game.menuCursor == 0 ? 3 : 6)) / 10;
                statsScene.sprites.drawImageAnchor(100, statsGfx, statsScene.game.centerX - 59, labelY, 6);
                statsScene.sprites.drawImageAnchor(101, statsGfx, statsScene.game.centerX + 59, labelY, 10);
                statsGfx.setColor(16777215);
                // The selection frame blinks every 4 ticks. Its height comes from selectHeights,
                // where 53 matches the black box drawn around row 1.
                if ((statsScene.game.stateTicks >> 2) % 2 == 0) {
                    statsGfx.drawRect(statsScene.game.centerX - 44, labelY - (selectHeights[statsScene.game.menuCursor] / 2), 87, selectHeights[statsScene.game.menuCursor] - 1);
                }
                int n2 = ((statsScene.game.screenHeight * 9) / 10) - 8;
                ImageBank.fillRect(statsGfx, statsScene.game.centerX - 53, n2, 53, 7, 0);
                // The bar width scales a level out of 1000 onto 53 pixels. A value of 1000 fills
                // the 53-pixel black slot, and 500 gives 26 pixels.
                ImageBank.fillGradient(statsGfx, statsScene.game.centerX - 53, n2, (statsScene.game.upgradeLevels[statsScene.game.progress] * 53) / 1000, 7, 16748800, 14361600);
                // The index is difficulty * 5 + trackChoice; for example, difficulty 1 and track 2
                // give upgradeLevels[7]. The star row below reads the index computed here.
                statsScene.game.progress = (statsScene.game.difficulty * 5) + statsScene.game.trackChoice;
                i = 0;
                while (i < 3) {
                    statsScene.sprites.drawImageAnchor(76, statsGfx, (statsScene.game.centerX + 4) + (i * 17), n2 - 3, 20);
                    i++;
                }
                // Three empty stars are drawn first. Then one fewer filled star than levelFor
                // returns is drawn over them, 17 pixels apart.
                byte b = levelFor(statsScene.game.upgradeLevels[statsScene.game.progress]);
                i = 0;
                while (i < b - 1) {
                    statsScene.sprites.drawImageAnchor(77, statsGfx, (statsScene.game.centerX + 4) + (i * 17), n2 - 3, 20);
                    i++;
                }
                return;
            case 999:
                this.game.screenId = 14;
                this.game.levelIndex = 1;
                return;
            // Exits one frame later than the step into 1001.
            case 1000:
                this.game.subState += 1;
                return;
            case 1001:
                this.game.screenId = 33;
                return;
            default:
                return;
        }
    }
}
