import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one conversation screen between races. Portraits and a line of text are chosen by
 * game.progress, game.carPhase and game.menuCursor, and the scene is driven one step per drawScene
 * call through game.subState.
 */
final class FarmDialogScene {

    private RacerCanvas game;
    private TileMap dialog;
    public Car[] buttons = new Car[6];
    private Image background;
    private Graphics bufferGraphics = null;
    private ImageBank sprites = null;
    private int expression;
    private String[] names = {"伊迪克", "弗克斯", "法莫", "奶牛"};
    private int mode2;
    private boolean[] flags = new boolean[3];
    private int[] values = new int[3];
    private Image overlayImage = null;
    private Image badge = null;
    private Image overlayImage2 = null;
    boolean finished2 = false;
    private int barEndX = 0;

    /**
     * subState 0 sets up, and 1 paints the current line once. 2 and any other unlisted value do
     * nothing. 1000 waits one call, and 1001 sets screenId to 33 on every call while subState
     * stays there.
     */
    public final void drawScene(Graphics graphics) {
        switch (game.subState) {
            case 0: {
                dialog = game.tracks;
                // 16777215 is 0xFFFFFF, a white fill of the off-screen buffer before the stage
                // header is drawn onto it.
                fillScreen(bufferGraphics, 16777215);
                drawStageHeader(bufferGraphics);
                // Restarting the cursor at 0 makes every conversation begin from its first line
                // and first portrait entry.
                game.menuCursor = 0;
                if (game.carPhase != 0) {
                    // These five progress values must stay in step with the nonzero entries of
                    // adds in case 1. Otherwise the portraits would be read from one
                    // conversation's slice of the row while the text comes from the other. When
                    // carPhase is 0, barEndX keeps whatever value it already holds.
                    if (game.progress == 0 || game.progress == 2 || game.progress == 6 || game.progress == 9 || game.progress == 10) {
                        barEndX = 1;
                    } else {
                        barEndX = 0;
                    }
                }
                game.subState++;
                return;
            }
            case 1: {
                // Anchor 20 is TOP|LEFT. The background goes first because everything after it
                // paints over it.
                graphics.drawImage(background, 0, 0, 20);
                FarmDialogScene scene = this;
                // adds[p] is where progress p's second conversation starts in its table and stu
                // rows, and equals the number of lines in its first conversation. For progress 0,
                // the first talk has 3 lines and the second has 8, so the second talk's first line
                // reads table[0][3] and its last reads table[0][10] in the 11-entry row. Progress
                // 2, 6, 9 and 10 follow the same rule with 8+8, 5+6, 4+8 and 6+9.
                byte adds[] = new byte[12];
                adds[0] = 3;
                adds[2] = 8;
                adds[6] = 5;
                adds[9] = 4;
                adds[10] = 6;
                // Each nibble selects a sprite for one of three slots; 0xF means the slot is empty
                int table[][] = {
                        {0xFF0, 0xFF1, 0xFF2, 0XFF, 0XFF, 0xF0F, 0XF, 0XF1F, 0X11F, 0X11F, 0X10F},
                        {0X1FF, 0X1FF, 0X10F, 0XF1F, 0XFF0},
                        {0XF0F, 0XFF1, 0XF11, 0XF11, 0XF10, 0XF10, 0XF10, 0XFF2, 0XFF, 0XFF, 0XF2F, 0XF5F, 0X4F, 0X12F, 0X12F, 0X2F},
                        {0XFFF, 0XFF1, 0XF1, 0XF0, 0XF0, 0XF1, 0XF1, 0XF1, 0XF0, 0XF0, 0XF0, 0XF0},
                        {0X1FF, 0X1F0, 0XF0, 0XF0},
                        {0XFF0, 0XF00, 0XF01, 0XF11, 0XFF1},
                        {0XF1F, 0XF10, 0XF20, 0XFF0, 0XFF0, 0XF0F, 0X10F, 0X10F, 0X10F, 0X1F, 0X1F},
                        {0X1FF, 0X1F1, 0XF1, 0XF0, 0X2FF},
                        {0XF0F, 0X10F, 0X10F, 0XF1F, 0X1F},
                        {0XFF1, 0XFF1, 0XFF1, 0XFF0, 0XF0F, 0XF0F, 0X10F, 0X10F, 0X11F, 0X1F, 0X1F, 0XF1F},
                        {0XFF0, 0XF00, 0XF01, 0XF02, 0XF02, 0XF02, 0X1FF, 0X10F, 0XF, 0X10F, 0XF, 0XFFF, 0XFFF, 0XF01, 0XF02},
                        {0XFF1, 0XF1, 0XF, 0X1F0, 0X1F1, 0X1F1, 0X1F2}
                };
                // Each nibble gives the position of the matching sprite; values below 10 also draw a marker
                int stu[][] = {
                        {0xFF0, 0xFF0, 0xFF0, 0XFF, 0XFF, 0XF2F, 0XCF, 0X0A2F, 0XCF, 0XCF, 0X0A2F},
                        {0XFF, 0XFF, 0X0A2F, 0XF1F, 0XFF1},
                        {0XF2F, 0XFF0, 0XF2A, 0XF2A, 0XFC0, 0XF2A, 0XF2A, 0XFF0, 0XFF, 0XFF, 0XA2F, 0XF1F, 0XCF, 0XCF, 0XA2F, 0XCF},
                        {0XFFF, 0XAF1, 0XFC, 0XAF2, 0XFC, 0XAF2, 0XFC, 0XFC, 0XAF2, 0XFC, 0XFC, 0XAF2,},
                        {0XFF, 0XAF2, 0XFC, 0XAF2}, {0XFF1, 0XF2A, 0XFC0, 0XF2A, 0XFF1},
                        {0XF2F, 0XFC0, 0XF2A, 0XFF1, 0XFF1, 0XF2F, 0XCF, 0XCF, 0XA2F, 0XCF, 0XCF},
                        {0XFF, 0XAF2, 0XFC, 0XAF2, 0X1FF}, {0XF2F, 0XCF, 0XCF, 0XF2F, 0XCF},
                        {0XFF1, 0XFF1, 0XFF1, 0XFF1, 0XF2F, 0XF2F, 0XCF, 0XCF, 0XA2F, 0XCF, 0XCF, 0XF2F},
                        {0XFF0, 0XF2A, 0XFC0, 0XF2A, 0XFC0, 0XF2A, 0XFF, 0XA2F, 0XCF, 0X0A2F, 0XCF, 0XFFF, 0XFFF, 0XFC0, 0XF2A},
                        {0XFF2, 0XFC, 0XA2F, 0XAF2, 0XFC, 0XFC, 0XAF2}
                };
                int index = 0;
                // The offset depends on carPhase, not on barEndX. Progress values outside the five
                // in case 0 have adds equal to 0, so their single conversation starts at entry 0.
                if (scene.game.carPhase != 0) {
                    index += adds[scene.game.progress];
                }
                // The cursor plus the adds offset must stay below the row length. Each row has
                // exactly as many entries as its conversation(s) have lines, and one step further
                // throws ArrayIndexOutOfBoundsException. progress must be 0 to 11 for both tables
                // and adds.
                int data1 = table[scene.game.progress][index + scene.game.menuCursor];
                int data2 = stu[scene.game.progress][index + scene.game.menuCursor];
                int offx[] = new int[]{-40, 0, 40};
                if ((data1 & 0xF) != 0xF) {
                    // The low nibble selects from sprites 90 upward, so the low slot in 0xFF2
                    // draws sprite 92. A nibble of 0xF in data1 skips the slot and its position
                    // nibble is never read.
                    int id = 90 + (data1 & 0xF);
                    int id1 = (data2 & 0xF);
                    // The position nibble picks an x offset through id1 % 10, so 0 and 10 land 40
                    // px left, 1 lands at the centre and 2 and 12 land 40 px right. A drawn slot
                    // needs a position nibble whose value mod 10 is 0 to 2, since 15 would index
                    // offx[5] and throw. Anchor 33 is HCENTER|BOTTOM, so portraits stand on the
                    // line at screenHeight / 2 + 3.
                    scene.sprites.drawImageAnchor(id, graphics, scene.game.centerX + offx[id1 % 10], scene.game.screenHeight / 2 + 3, 33);
                    if (id1 < 10) {
                        // Only positions 0 to 2 get a marker. Positions 0 and 1 use sprite 122
                        // shifted 15 px right, and position 2 uses sprite 123 shifted 15 px left.
                        // Positions 10 and 12 put the portrait at the same x with no marker. For
                        // example, stu entry 0XA2F puts the middle slot at +40 with a marker at
                        // +25 and the high slot at -40 without one.
                        scene.sprites.drawImageAnchor(121 + (id1 < 2 ? 1 : 2), graphics, scene.game.centerX + offx[id1] + (id1 < 2 ? 15 : -15), scene.game.screenHeight / 2 + 6, 33);
                    }
                }
                if ((data1 & 0xF0) != 0xF0) {
                    // The middle nibble selects from sprites 101 upward. 0XF1F draws only sprite
                    // 102, because the low and high nibbles are F.
                    int id = 101 + ((data1 & 0xF0) >> 4);
                    int id1 = ((data2 >> 4) & 0xF);
                    scene.sprites.drawImageAnchor(id, graphics, scene.game.centerX + offx[id1 % 10], scene.game.screenHeight / 2 + 3, 33);
                    if (id1 < 10) {
                        scene.sprites.drawImageAnchor(121 + (id1 < 2 ? 1 : 2), graphics, scene.game.centerX + offx[id1] + (id1 < 2 ? 15 : -15), scene.game.screenHeight / 2 + 6, 33);
                    }
                }
                if ((data1 & 0xF00) != 0xF00) {
                    // The high nibble selects from sprites 111 upward. Small constants such as
                    // 0XFF have a high nibble of 0, so they draw sprite 111 rather than nothing.
                    int id = 111 + ((data1 & 0xF00) >> 8);
                    int id1 = ((data2 >> 8) & 0xF);
                    scene.sprites.drawImageAnchor(id, graphics, scene.game.centerX + offx[id1 % 10], scene.game.screenHeight / 2 + 3, 33);
                    if (id1 < 10) {
                        scene.sprites.drawImageAnchor(121 + (id1 < 2 ? 1 : 2), graphics, scene.game.centerX + offx[id1] + (id1 < 2 ? 15 : -15), scene.game.screenHeight / 2 + 6, 33);
                    }
                }
                // lineStart is set to the number of lines in the chosen conversation, such as 8
                // for progress 0 here and 3 for progress 0 in the other branch. It has to change
                // together with the case list below it. A menuCursor value with no matching case
                // leaves pattern holding the previous text.
                if (scene.barEndX == 1) {
                    switch (scene.game.progress) {
                        case 0:
                            scene.dialog.lineStart = 8;
                            switch (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "牧场如果是我的话。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "奶牛也都是我的！";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "有什么好办法？";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "应该给伊迪克的经营捣乱。";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "偷偷打开门，放了奶牛如何？";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "恩！你竟然能想出这个好办法。";
                                    break;
                                case 6:
                                    scene.dialog.pattern = "还是有点手段的。";
                                    break;
                                case 7:
                                    scene.dialog.pattern = "。。。是吗？";
                                    break;
                            }
                            break;
                        case 2:
                            scene.dialog.lineStart = 8;
                            switch (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "笨蛋！听你的话是我的错。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "一事无成。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "刚才还称赞是很好办法。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "哼！好办法怎么能这样呢？";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "现在只能和他比个高低了。";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "为了比他跑的快。开始训练！";
                                    break;
                                case 6:
                                    scene.dialog.pattern = "自己练啊，把我也搭进去。。。";
                                    break;
                                case 7:
                                    scene.dialog.pattern = "废话，不练习不许睡觉！";
                                    break;
                            }
                            break;
                        case 6:
                            scene.dialog.lineStart = 6;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "伊迪克有段时间没送货了。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "做的很好。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "那家伙状态不行了。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "下个比赛胜利是我们的！";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "不是我们，是我的！";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "时间不多了，快走吧。";
                                    break;
                            }
                            break;
                        case 9:
                            scene.dialog.lineStart = 8;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "伊迪克。真厉害。。。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "用坏车还能达到那种程度。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "傻瓜！现在没工夫闲谈。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "如果他再发挥一下就赢了。";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "结果不好都怪我。";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "废话！那家伙肯定去换零件。";
                                    break;
                                case 6:
                                    scene.dialog.pattern = "我们必须先到车行。";
                                    break;
                                case 7:
                                    scene.dialog.pattern = "好。快走！";
                                    break;
                            }
                            break;
                        case 10:
                            scene.dialog.lineStart = 9;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "伊迪克的零件还在吗？";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "你是谁？认识伊迪克？";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "恩。他有事。让我帮他拿零件。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "看你的样子比他大多了。。。";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "呵呵，给我零件吧。";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "（递给东西）";
                                    break;
                                case 6:
                                    scene.dialog.pattern = "。。。。。。。。。";
                                    break;
                                case 7:
                                    scene.dialog.pattern = "啊？留着胡子的人拿走了？";
                                    break;
                                case 8:
                                    scene.dialog.pattern = "往那边走了。大概10分钟。";
                                    break;
                            }
                            break;
                    }
                } else if (scene.barEndX == 0) {
                    switch (scene.game.progress) {
                        case 0:
                            scene.dialog.lineStart = 3;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "盗匪们注视着牧场呢.";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "怎么这个时候睡懒觉.";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "得加快脚步去牧场了.";
                                    break;
                            }
                            break;
                        case 1:
                            scene.dialog.lineStart = 5;
                            switch (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "就你那水平能抓到我？";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "擦亮眼睛仔细看看吧。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "哈哈，瞧你那破车！";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "笨蛋！看我怎么抓住你！";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "我没机会了。。。";
                                    break;
                            }
                            break;
                        case 2:
                            scene.dialog.lineStart = 8;
                            switch (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "救命啊！我受别人的指使。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "哼，那也是你的错。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "知道了，放了我吧。。。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "不管怎么样先去看看农场？";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "我不着急，别想骗我。";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "是我们把门打开的。";
                                    break;
                                case 6:
                                    scene.dialog.pattern = "快去看看，奶牛也许跑完了。";
                                    break;
                                case 7:
                                    scene.dialog.pattern = "什么？这帮坏蛋，走着瞧。";
                                    break;
                            }
                            break;
                        case 3:
                            scene.dialog.lineStart = 12;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "铃~~~~";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "你好。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "是我，祝贺你成为牧场新主人。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "哦，听的声音好象不是很高兴。";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "我们有缘啊，有个提议！";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "你想做什么？";
                                    break;
                                case 6:
                                    // Cases 6 and 7 hold one sentence split across two entries, so
                                    // they must stay consecutive and in this order.
                                    scene.dialog.pattern = "和我比赛！如果你赢了，我完";
                                    break;
                                case 7:
                                    scene.dialog.pattern = "全放弃牧场，否则牧场归我。";
                                    break;
                                case 8:
                                    scene.dialog.pattern = "好。一言为定！";
                                    break;
                                case 9:
                                    scene.dialog.pattern = "希望不要毁哦。";
                                    break;
                                case 10:
                                    scene.dialog.pattern = "等着瞧吧！";
                                    break;
                                case 11:
                                    scene.dialog.pattern = "再见！！";
                                    break;
                            }
                            break;
                        case 4:
                            scene.dialog.lineStart = 4;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "不错！值得做我的对手。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "我的身手很好，不要小看我。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "你的自信就意味着你的失败。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "走着瞧，继续下个比赛！！";
                                    break;
                            }
                            break;
                        case 5:
                            scene.dialog.lineStart = 5;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "今天把牛奶送到那里呢？";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "没有牛奶桶怎么送啊？";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "又是这个家伙？打起精神来。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "为了夺回牧场我什么也不怕！";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "牛奶桶快拿来，我要送货。";
                                    break;
                            }
                            break;
                        case 6:
                            scene.dialog.lineStart = 5;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "给你牛奶桶，在这里呢。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "凭你的力量无法逃出我的掌心。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "那我也绝不会放弃。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "现在说这么多废话没有用。";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "已经晚了，嘿嘿。";
                                    break;
                            }
                            break;
                        case 7:
                            scene.dialog.lineStart = 5;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "牧场最近经营的怎么样？";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "这个似乎和你没关系吧。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "废话！过不了多久会是我的。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "胜负难料，可不要说大话啊。";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "哼。让你尝尝我的厉害！";
                                    break;
                            }
                            break;
                        case 8:
                            scene.dialog.lineStart = 5;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "那家伙很自信，也许我们会输。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "废话，有这么说的吗？";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "一定要赢比赛，这样才是老大。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "应该想想对策吧？";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "恩。。。我这里有好办法。";
                                    break;
                            }
                            break;
                        case 9:
                            scene.dialog.lineStart = 4;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "可恶的家伙! 故意弄坏我的车。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "赢了比赛，但是车不能用了。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "换新零件去。";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "哎呀，快关门了。";
                                    break;
                            }
                            break;
                        case 10:
                            scene.dialog.lineStart = 6;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "上次我预定的零件呢？";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "啊，刚才被你朋友拿走了。";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "什么？那人什么样？";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "留着很多胡须？";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "竟然拿走我的零件！";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "恩。大概走了10分钟。";
                                    break;
                            }
                            break;
                        case 11:
                            scene.dialog.lineStart = 6;
                            switch

                            (scene.game.menuCursor) {
                                case 0:
                                    scene.dialog.pattern = "无论如何你也战胜不了我。";
                                    break;
                                case 1:
                                    scene.dialog.pattern = "这次一定要分出胜负！";
                                    break;
                                case 2:
                                    scene.dialog.pattern = "一定分出胜负！";
                                    break;
                                case 3:
                                    scene.dialog.pattern = "爸爸给我的牧场一定要保卫好。";
                                    break;
                                case 4:
                                    scene.dialog.pattern = "拿出你全部实力和我战斗吧。";
                                    break;
                                case 5:
                                    scene.dialog.pattern = "这次升级的车可不是开玩笑的。";
                                    break;
                            }
                            break;
                    }
                }
                // The label is drawn last so the text sits over the portraits and markers, 5 px
                // below the portrait baseline.
                scene.dialog.drawLabel(graphics, 0xFFFFFF, 30, scene.game.screenHeight / 2 + 8, false);
                // Moving to subState 2 means this line is painted only once. Nothing in this
                // method moves subState from 2 on to the 1000/1001 exit.
                game.subState++;
                return;
            }
            // Spends one extra call before the screen change happens in 1001.
            case 1000: {
                game.subState++;
                return;
            }
            case 1001: {
                game.screenId = 33;
                break;
            }
            default:
                break;
        }
    }

}
