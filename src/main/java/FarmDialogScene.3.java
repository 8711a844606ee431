import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shop, status and event screens of the game. */
final class FarmDialogScene
{
	public final void drawPurchaseStep(Graphics graphics)
	{

		switch (this.game.subState)
		{
			case 0: // '\0'
				this.fillScreen(this.bufferGraphics, 0xffffff);
				this.drawBackdrop(this.bufferGraphics, true, 1);
				// 选购界面
				this.game.menuCursor = this.game.levelIndex;
				this.game.subState++;
				return;

			case 1: // '\001'
				graphics.drawImage(this.background, 0, 0, 20);
				final String as[] = { "\u8d2d\u4e70\u914d\u4ef6", "\u8d2d\u4e70\u9053\u5177",
						"\u4fee\u7406\u6c7d\u8f66" };
				int j1 = 15;
				int k1 = 23;
				// Screens under 133 pixels high use tighter spacing. At height 160, entry 1 sits
				// at 80 - 15 + 23 - 15 = 73.
				if (this.game.screenHeight < 133)
				{
					j1 = 10;
					k1 = 20;
				}
				for (int i1 = 0; i1 < 3; i1++)
					if (i1 != this.game.menuCursor)
					{
						this.sprites.drawImageAnchor(50, graphics, this.game.centerX, (this.game.screenHeight / 2 - j1 + i1 * k1) - 15, 3);
						ImageBank.drawText(graphics, this.game.centerX, (this.game.screenHeight / 2 - j1 + i1 * k1 - 6) - 15, as[i1], 17, 0xffffff);
					}
					else
					{
						this.sprites.drawImageAnchor(51, graphics, this.game.centerX - 5, (this.game.screenHeight / 2 - j1 + i1 * k1) - 15, 3);
						ImageBank.drawTextShadow(graphics, this.game.centerX - 5, (this.game.screenHeight / 2 - j1 + i1 * k1 - 6) - 15, as[i1], 17, 0xffffff, 0);
					}
				this.sprites.drawImageAnchor(52, graphics, this.game.centerX + (this.game.menuCursor != 3 ? -46 : -4), (this.game.screenHeight / 2 - j1 + this.game.menuCursor * k1) + (this.game.menuCursor != 3 ? 0 : -5) - 10, 20);
				this.game.subState++;
				return;

			case 10: // '\n'
			case 20: // '\024'
			case 30: // '\036'
				this.fillScreen(this.bufferGraphics, 0xffffff);
				this.drawBackdrop(this.bufferGraphics, true, 1);
				this.game.menuCursor = 0;
				this.game.subState++;
				return;

			case 11: // '\013'
			case 21: // '\025'
			case 31: // '\037'
			{
				graphics.drawImage(this.background, 0, 0, 20);
				final int index = this.game.menuCursor;
				// The tens digit of subState picks the sub-screen: 0 for upgrades, 1 for items, 2
				// for repairs.
				final int G = this.game.subState / 10 - 1;
				final String[] peu = { "轮胎", "发动机", "车身" };
				final String[] peu2 = { "炸弹", "机油", "加速器" };

				this.sprites.drawImageAnchor(53, graphics, this.game.centerX, this.game.screenHeight / 2 - 12, 3);
				this.sprites.drawImageAnchor(index + 54 + (G == 1 ? 3 : 0), graphics, this.game.centerX, this.game.screenHeight / 2 - 12, 3);
				this.sprites.drawImageAnchor(100, graphics, this.game.centerX - 39, this.game.screenHeight / 2 - 12, 6);
				this.sprites.drawImageAnchor(101, graphics, this.game.centerX + 39, this.game.screenHeight / 2 - 12, 10);
				ImageBank.drawTextShadow(graphics, this.game.centerX, 25, G == 1 ? peu2[index] : peu[index], 17, 0xffffff, 0);
				// 绘制金额 或 绘制数量

				int y = 0;
				int offset = 1;

				int uId = game.menuCursor; // 升级的ID
				int subtype = game.subState / 10 - 1;
				if (subtype == 2)
				{
					// These flags record which sub-screen was drawn last: finished3 for repairs,
					// finished2 for items.
					finished3 = true;
				}
				else
				{
					finished3 = false;
				}

				// Upgrades show the next level (count + 1) and its price. Repairs show the current
				// level and the computed repair cost.
				if (subtype != 1)
				{
					finished2 = false;
					if (subtype == 0)
					{
						offset = 1;
					}
					else
					{
						offset = 0;
					}
					switch (uId)
					{
						case 0:
							y = game.tireCount + offset;
							// Repair cost is the current level's price scaled by the missing
							// share, divided by four times maxFuel in every branch. With tireCount
							// 1 (750), maxFuel 110 and fuel 55, the cost is 750*55/440 = 93.
							// Integer division rounds light damage down to 0.
							blinkCounter = priceTable[uId][game.tireCount] * (game.maxFuel - game.fuel) / (game.maxFuel << 2);
							break;
						case 1:
							y = game.engineCount + offset;
							blinkCounter = priceTable[uId][game.engineCount] * (game.maxTireWear - game.tireWear) / (game.maxFuel << 2);
							break;
						case 2:
							y = game.bodyCount + offset;
							blinkCounter = priceTable[uId][game.bodyCount] * (game.maxHealth - game.health) / (game.maxFuel << 2);
							break;
						default:
							break;
					}

					graphics.setColor(0xffffff);
					graphics.drawLine(game.centerX - 35, game.screenHeight * 7 / 10 - 4, game.centerX + 35, game.screenHeight * 7 / 10 - 4);
					// y reaches 4 only when an upgrade is already at level 3. The label and price
					// are then left out.
					if (y < 4)
						graphics.drawString(this.labelTable[uId][y], game.centerX, game.screenHeight * 7 / 10 - 4 - 2, 33);
					if (y < 4)
						ImageBank.drawText(graphics, game.centerX + 8, game.screenHeight * 7 / 10 - 4 + 2, "金币", 20, 0xB5FFFF);
					if (subtype == 0)
					{
						if (y < 4)
						{
							ImageBank.drawText(graphics, game.centerX + 5, game.screenHeight * 7 / 10 - 4 + 2, priceTable[uId][y] + "", 24, 0xffff00);
						}

					}
					else
					{
						ImageBank.drawText(graphics, game.centerX + 5, game.screenHeight * 7 / 10 - 4 + 2, this.blinkCounter + "", 24, 0xffff00);

					}
				}
				else
				{
					finished2 = true;
					int count = 0;
					switch (uId)
					{
						case 0:
							count = game.crushCharges;
							break;
						case 1:
							count = game.oilCharges;
							break;
						case 2:
							count = game.shiftCharges;
							break;
						default:
							break;
					}
					ImageBank.drawText(graphics, game.centerX + 8, game.screenHeight * 7 / 10 - 4 - 2, "金币", 36, 0xB5FFFF);
					// Items use price row 3, indexed by cursor, which has three entries.
					ImageBank.drawText(graphics, game.centerX + 5, game.screenHeight * 7 / 10 - 4 - 2, priceTable[3][game.menuCursor] + "", 40, 0xffff00);

					ImageBank.drawText(graphics, game.centerX, game.screenHeight * 7 / 10 - 4 + 2, "拥有数量: " + count + "个", 17, 0xffffff);
				}

				// 绘制金币
				graphics.setColor(0xff6e00);
				graphics.drawLine(0, (game.screenHeight << 3) / 10, game.screenWidth, (game.screenHeight << 3) / 10);

				ImageBank.drawText(graphics, game.screenWidth, (game.screenHeight << 3) / 10 + 2, "金币", 24, 0xB5FFFF);
				ImageBank.drawText(graphics, game.screenWidth - 40, (game.screenHeight << 3) / 10 + 2, game.coins + "", 24, 0xffff00);

				game.subState++;
				return;
			}

			case 13: // '\r'
			case 23: // '\027'
			case 33: // '!'
			{
				final int G = this.game.subState / 10 - 1;
				boolean flag = false;
				if (G == 0)
				{
					int q = 0;

					switch (this.game.menuCursor)
					{
						case 0:
							q = this.game.tireCount + 1;
							break;
						case 1:
							q = this.game.engineCount + 1;
							break;
						case 2:
							q = this.game.bodyCount + 1;
					}
					// At level 3 there is no further price. The draw step also hides the price
					// once the next level reaches 4.
					if (q > 3)
					{
						flag = false;
					}
					else
					{
						if (this.game.coins >= this.priceTable[this.game.menuCursor][q])
							flag = true;
						else
							flag = false;
					}
					if (flag)
					{
						// The new maxima are read from aai using the counts before the increment
						// below, so the refill uses the pre-upgrade maximum.
						int aai[] = { 100, 110, 120, 140 };
						this.game.maxHealth = aai[this.game.bodyCount];
						this.game.maxTireWear = 100;
						this.game.maxFuel = aai[this.game.tireCount];
						switch (this.game.menuCursor)
						{
							case 0:
								this.game.tireCount++;
								this.game.fuel = this.game.maxFuel;
								// With tireCount 1, 2 or 3 this gives 3, 2 and 2 attempts.
								this.game.attempts = 3 - this.game.tireCount / 2;
								break;
							case 1:
								this.game.engineCount++;
								this.game.tireWear = this.game.maxTireWear;
								break;
							case 2:
								this.game.bodyCount++;
								this.game.health = this.game.maxHealth;
								break;
						}
						// The price charged is that of the new level q, not the current one.
						this.game.coins -= this.priceTable[this.game.menuCursor][q];
					}
				}
				else if (G == 2)
				{
					// blinkCounter holds the cost computed during the last draw of this screen, so
					// the amount charged is the amount that was shown. A cost of 0 counts as a
					// failed trade, not a free one.
					if (this.blinkCounter == 0)
					{
						flag = false;
					}
					else if (this.game.coins >= this.blinkCounter)
					{
						switch (this.game.menuCursor)
						{
							case 0:
								this.game.fuel = this.game.maxFuel;
								break;
							case 1:
								this.game.tireWear = this.game.maxTireWear;
								break;
							case 2:
								this.game.health = this.game.maxHealth;
								break;
						}
						this.game.coins -= this.blinkCounter;
						flag = true;
					}
				}
				else if (G == 1)
				{
					if (this.game.coins >= this.priceTable[3][this.game.menuCursor])
					{
						switch (this.game.menuCursor)
						{
							case 0:
								// Each item count is capped at 10. At the cap the trade fails and
								// no coins are taken.
								if (this.game.crushCharges < 10)
								{
									this.game.crushCharges++;
									flag = true;
								}
								else
								{
									flag = false;
								}
								break;
							case 1:
								if (this.game.oilCharges < 10)
								{
									this.game.oilCharges++;
									flag = true;
								}
								else
								{
									flag = false;
								}
								break;
							case 2:
								if (this.game.shiftCharges < 10)
								{
									this.game.shiftCharges++;
									flag = true;
								}
								else
								{
									flag = false;
								}
								break;
							default:
								flag = true;
								break;
						}
					}
					else
					{
						flag = false;
					}
					if (flag)
						this.game.coins -= this.priceTable[3][this.game.menuCursor];
				}
				// The result state 100 or 101 picks the message text below.
				if (flag)
					this.game.subState = 100;
				else
					this.game.subState = 101;
				return;
			}

			case 100: // 'd'
			case 101: // 'e'
				// The message box is drawn only on the first tick. After 10 ticks control returns
				// to the state stored in clipTop.
				if (this.game.stateTicks == 0)
				{
					final int u = this.game.subState - 100;
					final int u1 = this.game.screenHeight / 2 - 20;
					ImageBank.fillRect(graphics, 0, u1, this.game.screenWidth, 20, 255);
					graphics.setColor(0xffffff);
					graphics.drawRect(0, u1, this.game.screenWidth - 1, 19);
					if (u == 0)
						graphics.drawString("\u4ea4\u6613\u6210\u529f!", this.game.centerX, u1 + 3, 17);
					else
						graphics.drawString("\u4ea4\u6613\u5931\u8d25!", this.game.centerX, u1 + 3, 17);
				}
				if (this.game.stateTicks > 10)
					this.game.subState = this.clipTop;
				return;

			case 1000: // '\u03E8'
				this.game.saveGame();
				this.game.screenId = 14;
				this.game.levelIndex = 2;
				return;
		}
	}

	public final void drawUpgradeBars(Graphics graphics)
	{
		switch (this.game.subState)
		{
			case 0: // '\0'
					// 升级类
				this.fillScreen(this.bufferGraphics, 0xffffff);
				// One extra column covers the part left when the width is not a multiple of 20.
				for (int i = 0; i < this.game.screenWidth / 20 + 1; i++)
				{
					this.sprites.drawImage(0, this.bufferGraphics, i * 20, 0);
					this.sprites.drawImage(0, this.bufferGraphics, i * 20, 20);
				}

				ImageBank.fillGradient(this.bufferGraphics, 0, 30, this.game.screenWidth, this.game.screenHeight - 30, 170, 0x4285ff);

				final int i5 = this.game.screenWidth / 8;
				this.sprites.drawImageAnchor(39 + this.game.carPhase, this.bufferGraphics, i5, 2, 17);
				this.sprites.drawImageAnchor(38, this.bufferGraphics, this.game.centerX + 15, 1, 17);
				final String as[] = { "伊迪克", "弗克斯", "法莫" };

				ImageBank.drawTextShadow(this.bufferGraphics, this.game.centerX + 15, 3, as[this.game.carPhase], 17, 0xffffff, 0);

				// Screens under 140 high use 30-pixel row spacing, and screens under 130 wide use
				// 65-pixel bars.
				int hx = this.game.screenHeight < 140 ? 30 : 39;
				int hc = this.game.screenHeight / 2 - (this.game.screenHeight < 140 ? 15 : 24);
				int hl = this.game.screenWidth < 130 ? 65 : 95;

				ImageBank.drawText(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc - 2, this.labelTable[0][this.game.tireCount], 36, 0xffffff);
				// Bar length is proportional to the current value. With hl 95, fuel 55 and maxFuel
				// 110 the bar is 47 pixels. A maximum of 0 would divide by zero.
				ImageBank.fillGradient(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc - 2, (hl) * this.game.fuel / this.game.maxFuel, 6, 0xff9100, 0xdb2400);

				ImageBank.drawText(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc + hx - 2, this.labelTable[1][this.game.engineCount], 36, 0xffffff);
				ImageBank.fillGradient(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc + hx - 2, (hl) * this.game.tireWear / this.game.maxTireWear, 6, 0xff9100, 0xdb2400);

				ImageBank.drawText(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc + (hx << 1) - 2, this.labelTable[2][this.game.bodyCount], 36, 0xffffff);
				ImageBank.fillGradient(this.bufferGraphics, this.game.screenWidth / 5 + 3 * 8 + 1, hc + (hx << 1) - 2, (hl) * this.game.health / this.game.maxHealth, 6, 0xff9100, 0xdb2400);

				for (int i = 0; i < 3; i++)
				{
					// The frame sprite is only drawn when the screen is at least 140 high.
					if (this.game.screenHeight > 139)
						this.sprites.drawImageAnchor(53, this.bufferGraphics, this.game.screenWidth / 5, hc + hx * i, 3);

					this.sprites.drawImageAnchor(i + 54, this.bufferGraphics, this.game.screenWidth / 5, hc + hx * i, 3);

					this.bufferGraphics.setColor(0xffffff);
					this.bufferGraphics.drawRect(this.game.screenWidth / 5 + 3 * 8 + 1, (hc + hx * i) - 2, hl, 6);
				}

				this.game.menuCursor = 0;
				this.game.subState++;
				return;

			case 1: // '\001'
				graphics.drawImage(this.background, 0, 0, 20);
				this.game.subState++;
				return;
		}
	}

	public final void playEventSequence(Graphics graphics)
	{
		// 图片字节编码
		final byte[][] event = { { 6, 0, 5, 3, 1 }, { 6, 5, 0, 0, 0, 0, 2 },// 第2关
				{ 5, 2, 2, 2, 7, 2, 2, 0, 0, 1 }, { 0, 0, 0, 4, 0, 0, 1, 0, 0, 0, 1 },//
				{ 0, 4, 4, 0, 0, 0, 1 }, // 第5关
				{ 1, 0, 0, 2, 3 }, { 7, 6, 2 }, { 0, 4, 4, 0, 4, 0, 1, 1 },// 第8关
				{ 6, 0, 0, 0, 4, 2 }, { 4, 1, 2, 2, 5 }, { 1, 5, 4, 0, 1, 0, 0, 2 },
				{ 4, 4, 0, 0, 2, 0, 1, 1, 1 } };
		// One entry per stage. It picks which of the first three event3 images becomes slot 121,
		// the one drawn by drawStageHeader.
		final byte info_level[] = { 0, 1, 0, 1, 1, 1, 1, 0, 0, 1, 2, 1 };
		this.drawLoadingText(graphics);

		// 事件
		int l = event[this.game.progress].length;
		switch (this.game.subState)
		{
			case 0: // '\0'
				// clipTop is reused as the running slot counter while loading. It is reset after
				// each archive.
				this.clipTop = 0;
				this.game.subState++;
				return;

			case 1: // '\001'
				// Only one archive is loaded per call, with a collection after each close, so
				// loading is spread over several ticks.
				this.sprites.open("event0");
				for (int i1 = 0; i1 < l; i1++)
					if ((event[this.game.progress][i1] & 0x1) == 1)
					{
						this.sprites.loadImage(i1, 90 + this.clipTop);
						this.clipTop++;
					}
				this.sprites.close();
				System.gc();
				this.clipTop = 0;
				this.game.subState++;
				return;

			case 2: // '\002'
				this.sprites.open("event1");
				for (int l1 = 0; l1 < l; l1++)
					if ((event[this.game.progress][l1] & 0x2) == 2)
					{
						this.sprites.loadImage(l1, 101 + this.clipTop);
						this.clipTop++;
					}
				this.sprites.close();
				System.gc();
				this.clipTop = 0;
				this.game.subState++;
				return;

			case 3: // '\003'
				this.sprites.open("event2");
				for (int i2 = 0; i2 < l; i2++)
					if ((event[this.game.progress][i2] & 0x4) == 4)
					{
						this.sprites.loadImage(i2, 111 + this.clipTop);
						this.clipTop++;
					}
				this.sprites.close();
				System.gc();
				this.clipTop = 0;
				this.game.subState++;
				return;

			case 4: // '\004'
				this.sprites.open("event3");
				for (int i3 = 0; i3 < 3; i3++)
					if (i3 == info_level[this.game.progress])
						this.sprites.loadImage(i3, 121);
				this.sprites.loadImage(3, 122);
				this.sprites.loadImage(4, 123);

				this.sprites.close();
				System.gc();
				this.game.subState++;
				return;

			case 5: // '\005'
				// After 20 ticks this moves to screen 50, where drawStageHeader shows the stage
				// number.
				if (this.game.stateTicks > 20)
					this.game.screenId = 50;
				break;
		}
	}

	private void drawStageHeader(Graphics graphics)
	{
		if (this.game.screenWidth > this.game.screenWidth)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
			graphics.setColor(0xffffff);
			graphics.fillRect(this.game.centerX - 88, this.game.screenHeight / 2 + 5, this.game.screenWidth, 45);
			graphics.setColor(0xA9);
			graphics.fillRect(this.game.centerX - 88 + 1, this.game.screenHeight / 2 + 5 + 1, this.game.screenWidth - 2, 43);
		}
		else
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
			graphics.setColor(0xA9);
			graphics.fillRect(0, this.game.screenHeight / 2 + 5 + 1, this.game.screenWidth, 43);
			graphics.setColor(0xffffff);
			graphics.drawRect(0, this.game.screenHeight / 2 + 5, this.game.screenWidth - 1, 44);
		}
		this.sprites.drawImageAnchor(121, graphics, this.game.centerX, this.game.screenHeight / 2 + 5 - 2, Graphics.BOTTOM | Graphics.HCENTER);
		if (this.game.screenId == 50)
		{
			// 显示关卡编号
			ImageBank.drawText(graphics, 7, 3, "第" + (this.game.progress + 1) + "关", 0x14, 0xffffff);
		}
		ImageBank.drawText(graphics, this.game.screenWidth - 1 - 3, 3, "#:跳过", 0x18, 0xffffff);
	}

	private RacerCanvas game;

	public Car buttons[] = new Car[6];

	private Image background;

	private Graphics bufferGraphics = null;

	private ImageBank sprites = null;

	private String names[] =
	{ "伊迪克", "弗克斯", "法莫", "奶牛" };

	public int clipTop;
	private int timer;
	private int mode2;
	private boolean[] flags = new boolean[3];
	private int[] values = new int[3];
	private Image overlayImage = null;
	private Image buttonImage = null;
	private Image badge = null;
	private Image overlayImage2 = null;

	private int colorPairs[][] =
	{
			{ 0x91ff, 0x7fc8ff },
			{ 0xff6200, 0xffb07f },
			{ 0x4a6eff, 0x4ab5ff },
	};

	boolean finished2 = false;
	boolean finished3 = false;

	/**
	 * Rows 0-2 hold the four level prices per upgrade, indexed by the cursor on the upgrade
	 * screen. Row 3 holds item prices.
	 */
	private int priceTable[][] =
	{
			{ 400, 750, 1500, 3000 },
			{ 500, 1000, 2500, 5000 },
			{ 750, 1500, 3500, 6500 },
			{ 1500, 1500, 1500 } };
	private int blinkCounter = 0;
	private int barEndX = 0;
	private int barWidth;
	private int barStartX;
	private int barMaxWidth;
	private int engineLevel;
	private int bodyLevel = 0;
	private int shownValue = 0;
	private int counter;

}
