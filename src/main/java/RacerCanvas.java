/*
 * Runs the whole game from one Canvas. A thread started in the constructor loops forever: each
 * pass it checks whether the current screen, sub-state and last key call for a paid-unlock prompt,
 * then repaints and sleeps. paint dispatches on screenId to drawing methods of scene, and
 * keyPressed changes screenId, subState and menuCursor; the two sides share state only through
 * these public fields. paint zeroes stateTicks whenever screenId or subState changes, so both
 * sides read stateTicks as time spent in the current state. Progress and options are saved through
 * SaveStore under two record names, and the three unlock bytes through PaymentCanvas records.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class RacerCanvas extends Canvas implements Runnable {

   /**
    * Prompt screen filled and shown by showShopMessage; run reads its confirmed flag as soon as
    * showShopMessage returns.
    */
   private PaymentCanvas alertScreen;
   /**
    * Last key passed to keyPressed and never cleared. run checks that it is -5 or -6, so a prompt
    * fires only when one of those keys led to the checked state.
    */
   private int lastKeyCode = 0;
   /**
    * Three unlock flags loaded in the constructor, where 0 means locked and run writes 2 on a
    * confirmed unlock. Indexes 0, 1 and 2 are unlocked strictly in that order.
    */
   private byte[] saveBytes;
   Midlet midlet;
   public ImageBank menu = new ImageBank(this);
   public FarmDialogScene scene = new FarmDialogScene(this);
   public TileMap tracks = new TileMap(this);
   private SaveStore store = new SaveStore(this);
   private Random random = new Random();
   /**
    * centerX is derived from this width once, in the constructor; changing screenWidth later does
    * not update centerX.
    */
   public int screenWidth = 240;
   public int screenHeight = 320;
   public int centerX;
   public int drawX;
   public int drawY;
   public int tickCounter;
   public int scrollY;
   public int scrollX;
   public int scrollSpeed;
   public int scrollSpeed1;
   public int menuHeight;
   public int menuHeight1;
   public int menuHeightMax;
   public int timeLeft;
   public boolean rankLocked;
   public int totalScore;
   public int subState;
   /**
    * Counts paint calls since the last change of screenId or subState; keyPressed uses it to delay
    * input on some result states.
    */
   public int stateTicks;
   private int lastSubState;
   public int progress;
   public int menuCursor;
   public int levelIndex;
   /**
    * Index into frameDelays {120, 60, 30}; the default of 1 gives a 60 ms sleep per frame on
    * screen 12.
    */
   private int frameDelayIndex = 1;
   boolean soundOn = true;
   /**
    * Starts at 1, so the first frame paints the intro.
    */
   public byte screenId = 1;
   /**
    * Starts at 0, which differs from screenId, so the first paint resets subState and stateTicks.
    */
   private byte lastScreenId;
   public int raceTicks;
   public int coins;
   public int carPhase;
   /**
    * Ten entries, always written and read as ints in index order by saveGame and loadGame.
    */
   public int[] upgradeLevels = new int[10];
   public boolean raceOver;
   public int nitroCharges;
   public int shiftCharges;
   public int crushCharges;
   public int oilCharges;
   public int health;
   public int fuel;
   public int maxHealth;
   public int maxFuel;
   public int tireWear;
   public int maxTireWear;
   public byte engineCount;
   public byte bodyCount;
   public byte tireCount;
   public int attempts;
   /**
    * Six bytes stored raw after all the ints in the save record; resetGame zeroes them.
    */
   public byte[] raceResults = new byte[6];
   public int difficulty;
   public int trackChoice;
   public int unlockedTrack;
   public int bonusUnlocked;
   public int spawnCounter;
   public int lapCount;
   public int hitCount;
   public int elapsedTime;
   public int startTime;
   public int wins;
   public int losses;
   public int bestTime;
   public boolean raceStarted;
   public boolean paused;
   public int[] slotX = new int[6];
   public int[] slotY = new int[6];
   public boolean[] slotCrashed = new boolean[6];
   public boolean[] slotFinished = new boolean[6];
   public byte inputMode;
   public int cameraTarget;
   public boolean touchEnabled;
   public boolean fullScreen;
   public int hudX;
   public int hudY;
   public int speedometer;
   public int rpm;
   public int lapTime;
   public boolean mute;
   public boolean demoMode;
   public int pitStops;
   public int fuelWarnings;
   public int damageLevel;
   public int raceTimer;
   public int timingOffset;
   public int rotationIndex;
   public int turnCount;
   public boolean finished;
   public byte weatherType;
   public int checkpointIndex;
   public boolean returnedFromShop;
   /**
    * Four rows of seven ascending values, one per gear 0 to 6; this class only initialises the
    * table.
    */
   public static final byte[][] gearRatios;
   private Player music;
   /**
    * currentMusic and requestedMusic use -1 for "no player loaded"; playMusic builds a new Player
    * only when the two differ.
    */
   private int currentMusic;
   private int requestedMusic;
   /**
    * Set by showNotify and hideNotify; playMusic does nothing while this is false.
    */
   private boolean visible;
   private Font font;
   private Thread gameThread;
   private static int[] frameDelays;
   /**
    * Forty-six ascending entries from 0 to 64, indexed by whole degrees 0 to 45 and compared in
    * angleOf against a ratio scaled by 64.
    */
   private static byte[] angleTable;


   /**
    * Returns 0 when no unlock record is loaded. With the three-byte record the constructor
    * creates, valid indexes are 0 to 2.
    */
   public final int getSaveByte(int index) {
      return this.saveBytes == null?0:this.saveBytes[index];
   }

   /**
    * Resets the prompt's scroll state and calls init, chooses the prompt text for the item, makes
    * the prompt the current Displayable and starts its animation. run passes 0 to 2 for the
    * character unlocks, 3 to 5 for tire, engine and body parts, and 6 to 8 for crush, oil and
    * shift charges. Any other index keeps whatever prompt init leaves. Every case sets sendCount
    * to 2.
    */
   private void showShopMessage(int itemIndex) {
      this.alertScreen.scrollUp = true;
      this.alertScreen.scrollPos = 0;
      this.alertScreen.init();
      switch(itemIndex) {
      case 0:
         this.alertScreen.prompt = "\u7cbe\u54c1\u6e38\u620f\uff0c\u8000\u4e16\u5448\u73b0\uff01\u672c\u6e38\u620f\u9700\u8981\u9009\u62e93\u4e2a\u89d2\u8272\uff0c\u6bcf\u4e2a\u89d2\u82722\u5143\u6fc0\u6d3b\uff0c\u51716\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u4f0a\u8fea\u514b\uff1a\u201c\u75af\u72c2\u5976\u725b\u201d\u9a7e\u9a76\u5458\u3002\u5f97\u76ca\u4e8e\u5f15\u64ce\u5f3a\u5927\u52a8\u529b\u7684\u652f\u6301\uff0c\u201c\u75af\u72c2\u5976\u725b\u201d\u8fdb\u4e00\u6b65\u5b9e\u73b0\u4e86\u8be5\u7cfb\u5217\u7684\u8bbe\u8ba1\u521d\u8877\uff0c\u5e76\u4e14\u51ed\u501f\u5176\u72ec\u7279\u7684\u201c\u5de5\u201d\u5b57\u5f62\u907f\u9707\u524d\u8f66\u67b6\u8bbe\u8ba1\uff0c\u53ef\u4ee5\u4ece\u5bb9\u7684\u5e94\u5bf9\u4efb\u4f55\u590d\u6742\u7684\u8def\u51b5\uff0c\u88ab\u8a89\u4e3a\u201c\u8d5b\u9053\u4e13\u5bb6\u201d\u7684\u7f8e\u540d\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
         break;
      case 1:
         this.alertScreen.prompt = "\u6cd5\u83ab\uff1a\u201c\u89d2\u6597\u517d\u201d\u9a7e\u9a76\u5458\u3002\u201c\u89d2\u6597\u517d\u201d\u7279\u522b\u52a0\u5f3a\u7684\u5e95\u76d8\u3001\u8d85\u7ea7\u575a\u56fa\u7684\u8f66\u8eab\u3001\u9530\u94a2\u94f8\u9020\u7684\u524d\u6321\u3001\u5f3a\u5927\u52a8\u529b\u7684\u5f15\u64ce\uff0c\u8fd9\u4e00\u5207\u4e3a\u5176\u8d62\u5f97\u4e86\u201c\u9ad8\u901f\u538b\u8def\u673a\u201d\u7684\u79f0\u53f7\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
         break;
      case 2:
         this.alertScreen.prompt = "\u5f17\u514b\u65af\uff1a\u201c\u72ec\u89d2\u7cbe\u7075\u201d\u9a7e\u9a76\u8005\u3002\u4f5c\u4e3a\u653b\u51fb\u578b\u7684\u9009\u624b\u6700\u4e3a\u63a8\u5d07\u7684\u8f66\u578b\uff0c\u201c\u72ec\u89d2\u7cbe\u7075\u201d\u5b8c\u7f8e\u7684\u8be0\u91ca\u4e86\u529b\u91cf\u7684\u542b\u4e49\u3002\u5145\u6ee1\u9633\u521a\u4e4b\u6c14\u7684\u5916\u578b\u642d\u914d\u8d2f\u7a7f\u5168\u8eab\u7684\u767d\u8272\u91d1\u5c5e\uff0c\u52a0\u4e0a\u5954\u817e\u822c\u7684\u7206\u53d1\u529b\uff0c\u5c06\u7ed9\u5bf9\u624b\u5e26\u6765\u524d\u6240\u672a\u6709\u7684\u538b\u8feb\u611f\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
         break;
      case 3:
         this.alertScreen.prompt = "\u60a8\u7684\u91d1\u5e01\u4f59\u989d\u4e0d\u8db3\u3002\u53ea\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u4ed8\u8d392\u5143\u5373\u53ef\u8d2d\u4e70\u8f6e\u80ce\u914d\u4ef6\uff0c\u9ad8\u6027\u80fd\u8f6e\u80ce\u52a9\u60a8\u75af\u72c2\u6f02\u79fb\u3002\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
         break;
      case 4:
         this.alertScreen.prompt = "\u60a8\u7684\u91d1\u5e01\u4f59\u989d\u4e0d\u8db3\u3002\u53ea\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u4ed8\u8d392\u5143\u5373\u53ef\u8d2d\u4e70\u53d1\u52a8\u673a\u914d\u4ef6\uff0c\u9ad8\u6027\u80fd\u53d1\u52a8\u673a\u52a9\u60a8\u75af\u72c2\u6f02\u79fb\u3002\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
         break;
      case 5:
         this.alertScreen.prompt = "\u60a8\u7684\u91d1\u5e01\u4f59\u989d\u4e0d\u8db3\u3002\u53ea\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u4ed8\u8d392\u5143\u5373\u53ef\u8d2d\u4e70\u8f66\u8eab\u914d\u4ef6\uff0c\u9ad8\u6027\u80fd\u8f66\u8eab\u52a9\u60a8\u75af\u72c2\u6f02\u79fb\u3002\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
         break;
      case 6:
         this.alertScreen.prompt = "\u70b8\u5f39\uff1a\u5c06\u4f60\u524d\u65b9\u7684\u9009\u624b\u70b8\u98de\u3002\u53ea\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u4ed8\u8d392\u5143\u5373\u53ef\u8d2d\u4e705\u4e2a\u70b8\u5f39\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
         break;
      case 7:
         this.alertScreen.prompt = "\u673a\u6cb9\uff1a\u5c06\u4f7f\u4f60\u540e\u65b9\u7684\u9009\u624b\u5931\u53bb\u5e73\u8861\u3002\u53ea\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u4ed8\u8d392\u5143\u5373\u53ef\u8d2d\u4e705\u4e2a\u673a\u6cb9\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
         break;
      case 8:
         this.alertScreen.prompt = "\u52a0\u901f\u5668\uff1a\u5c06\u4f7f\u4f60\u5982\u706b\u7bad\u822c\u7684\u8d85\u8d8a\u5176\u4ed6\u9009\u624b\u3002\u53ea\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u4ed8\u8d392\u5143\u5373\u53ef\u8d2d\u4e705\u4e2a\u52a0\u901f\u5668\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234\u3002";
         this.alertScreen.sendCount = 2;
      }

      // Replacing this canvas as the current Displayable makes MIDP call hideNotify, which stops
      // music. showNotify runs again when the canvas returns.
      Display.getDisplay(this.midlet).setCurrent(this.alertScreen);
      this.alertScreen.animate();
   }

   /**
    * Reads options first, then progress. If there is no ZDAT record, or it loads with raceOver
    * false, resetGame overwrites the starter counters. Fields that resetGame does not touch
    * (upgradeLevels, carPhase, nitroCharges) keep their loaded values in that case. The readInt
    * order must match saveGame exactly.
    */
   public final void loadGame() {
      if(this.store.openForRead("ZOPT")) {
         if(this.store.open("ZOPT", false)) {
            // Sound stays on only when the stored int is exactly 1; any other value turns it off.
            this.soundOn = this.store.readInt() == 1;
         }

         // close runs whenever openForRead succeeded, even if open then failed.
         this.store.close();
      }

      if(this.store.openForRead("ZDAT")) {
         if(this.store.open("ZDAT", false)) {
            this.raceOver = this.store.readInt() == 1;
            this.carPhase = this.store.readInt();
            this.raceTicks = this.store.readInt();
            this.coins = this.store.readInt();
            this.nitroCharges = this.store.readInt();
            this.shiftCharges = this.store.readInt();
            this.crushCharges = this.store.readInt();
            this.oilCharges = this.store.readInt();
            this.maxFuel = this.store.readInt();
            this.maxHealth = this.store.readInt();
            this.maxTireWear = this.store.readInt();
            this.health = this.store.readInt();
            this.fuel = this.store.readInt();
            this.tireWear = this.store.readInt();
            this.attempts = this.store.readInt();
            // The three part counts are stored as ints but narrowed back to byte here.
            this.engineCount = (byte)this.store.readInt();
            this.bodyCount = (byte)this.store.readInt();
            this.tireCount = (byte)this.store.readInt();

            for(int i = 0; i < 10; ++i) {
               this.upgradeLevels[i] = this.store.readInt();
            }

            // Fills the existing six-byte array in place, matching writeBytes in saveGame.
            this.store.readBytes(this.raceResults);
         }

         this.store.close();
         // This is the only path that keeps the loaded counters unchanged. A saved raceOver of 0
         // still falls through to resetGame.
         if(this.raceOver) {
            return;
         }
      }

      this.resetGame();
   }

   /**
    * Restores starter counters: two of each tactical charge, full 100/100/100 bars, three attempts
    * and no bought parts. It does not save; callers such as run follow it with saveGame.
    * upgradeLevels, carPhase, nitroCharges and soundOn are left as they are.
    */
   final void resetGame() {
      this.raceOver = false;
      this.raceTicks = 0;
      this.coins = 0;
      this.shiftCharges = 2;
      this.crushCharges = 2;
      this.oilCharges = 2;
      this.maxFuel = 100;
      this.maxHealth = 100;
      this.maxTireWear = 100;
      // Current values are set after the maxima so each bar starts full.
      this.health = this.maxHealth;
      this.fuel = this.maxFuel;
      this.tireWear = this.maxTireWear;
      this.attempts = 3;
      this.engineCount = 0;
      this.bodyCount = 0;
      this.tireCount = 0;

      for(int i = 0; i < 6; ++i) {
         this.raceResults[i] = 0;
      }

   }

   /**
    * Maps a sound name to an index and plays the matching MIDI resource "/name.mid" once. An
    * unrecognised name leaves requestedMusic unchanged. Any exception from creating or starting
    * the player is swallowed, so a missing resource only means silence.
    */
   public final void playMusic(String name) {
      if(this.visible && this.soundOn) {
         // names are compared by reference; callers pass string literals
         if(name == "00_m_intro") {
            this.requestedMusic = 0;
         } else if(name == "01_s_menu_move") {
            this.requestedMusic = 1;
         } else if(name == "02_s_start1") {
            this.requestedMusic = 2;
         } else if(name == "03_s_start2") {
            this.requestedMusic = 3;
         } else if(name == "04_s_shift_up") {
            this.requestedMusic = 4;
         } else if(name == "05_s_shift_down") {
            this.requestedMusic = 5;
         } else if(name == "06_s_drift") {
            this.requestedMusic = 6;
         } else if(name == "07_s_crush_week") {
            this.requestedMusic = 7;
         } else if(name == "08_s_crush_strong") {
            this.requestedMusic = 8;
         } else if(name == "09_s_bomb") {
            this.requestedMusic = 9;
         } else if(name == "10_s_oil") {
            this.requestedMusic = 10;
         }

         try {
            // A Player is built only when the index changes. Repeated calls with the same name,
            // such as menu clicks, restart the existing player.
            if(this.currentMusic != this.requestedMusic) {
               this.stopMusic();
               this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
               this.currentMusic = this.requestedMusic;
            }

            // A loop count of 1 plays the clip once per call.
            this.music.setLoopCount(1);
            this.music.start();
         } catch (Exception ex) {}
      }
   }

   /**
    * Setting currentMusic to -1 forces the next playMusic to build a new player, even for the same
    * name, after hideNotify has closed this one.
    */
   private void stopMusic() {
      try {
         if(this.music == null) {
            return;
         }

         this.currentMusic = -1;
         this.music.stop();
         this.music.close();
         this.music = null;
      } catch (Exception ex) {}

   }

   /**
    * Writes the progress record field by field in the order loadGame reads it. A new field must go
    * at the same position in both methods, or existing saves will be read misaligned. Byte counts
    * are widened to int here.
    */
   public final void saveGame() {
      if(this.store.open("ZDAT", true)) {
         this.store.writeInt(this.raceOver?1:0);
         this.store.writeInt(this.carPhase);
         this.store.writeInt(this.raceTicks);
         this.store.writeInt(this.coins);
         this.store.writeInt(this.nitroCharges);
         this.store.writeInt(this.shiftCharges);
         this.store.writeInt(this.crushCharges);
         this.store.writeInt(this.oilCharges);
         this.store.writeInt(this.maxFuel);
         this.store.writeInt(this.maxHealth);
         this.store.writeInt(this.maxTireWear);
         this.store.writeInt(this.health);
         this.store.writeInt(this.fuel);
         this.store.writeInt(this.tireWear);
         this.store.writeInt(this.attempts);
         this.store.writeInt(this.engineCount);
         this.store.writeInt(this.bodyCount);
         this.store.writeInt(this.tireCount);

         for(int i = 0; i < 10; ++i) {
            this.store.writeInt(this.upgradeLevels[i]);
         }

         this.store.writeBytes(this.raceResults);
      }

      // close is called whether or not open succeeded.
      this.store.close();
   }

   /**
    * The options record holds a single int, 1 for sound on and anything else for off.
    */
   public final void saveOptions() {
      if(this.store.open("ZOPT", true)) {
         this.store.writeInt(this.soundOn?1:0);
      }

      this.store.close();
   }

   /**
    * Increments stateTicks before checking for changes, so the first frame of a new state paints
    * with 0. A screen change also forces subState to 0, so every screen starts its own sequence
    * from 0. Screens without a case draw nothing.
    */
   public final void paint(Graphics g) {
      g.setFont(this.font);
      ++this.stateTicks;
      if(this.screenId != this.lastScreenId) {
         this.stateTicks = 0;
         this.subState = 0;
         this.lastScreenId = this.screenId;
      }

      if(this.subState != this.lastSubState) {
         this.stateTicks = 0;
         this.lastSubState = this.subState;
      }

      switch(this.screenId) {
      case 1:
         this.scene.paintIntro(g);
         break;
      case 2:
         this.scene.paintMainMenu(g);
         break;
      case 3:
      case 4:
      case 9:
      case 10:
      case 11:
      case 15:
      case 17:
      case 18:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 34:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 51:
      case 52:
      case 53:
      default:
         break;
      case 5:
         this.scene.paintHelp(g);
         break;
      case 6:
         this.scene.paintSettings(g);
         break;
      case 7:
         this.scene.paintAbout(g);
         break;
      case 8:
         this.scene.paintFeatured(g);
         break;
      case 12:
         this.scene.render(g);
         break;
      case 13:
         this.scene.paintCharacterSelect(g);
         break;
      case 14:
         this.scene.paintMainMenu2(g);
         break;
      case 16:
         // Screen 16 shuts the MIDlet down from inside paint.
         this.midlet.destroyApp(false);
         this.midlet.notifyDestroyed();
         break;
      case 19:
         this.scene.drawPurchaseStep(g);
         break;
      case 20:
         this.scene.drawUpgradeBars(g);
         break;
      case 21:
         this.scene.paintStats(g);
         break;
      case 22:
         this.scene.updateEventScene(g);
         break;
      case 33:
         this.scene.drawLoading(g);
         break;
      case 35:
         this.scene.playEventSequence(g);
         break;
      case 36:
         this.scene.updateMenu(g);
         break;
      case 37:
         this.scene.drawStep(g);
         break;
      case 49:
         this.scene.paintEnding(g);
         break;
      case 50:
         this.scene.drawScene(g);
         break;
      case 54:
         this.scene.paintPressKey(g);
      }

   }

   /**
    * Key codes pair up as the race controls show: -1/'2' up, -2/'8' down, -3/'4' left, -4/'6'
    * right, -5/'5' fire, with -6 and -7 the soft keys. 48 to 57 are the digit keys '0' to '9', 35
    * is '#' and 42 is '*'. Most screens accept keys only in one waiting sub-state. They hand off
    * by setting values such as 999, 1000, 2000 or 5000, which the scene's paint methods act on.
    */
   public final void keyPressed(int k) {
      this.lastKeyCode = k;
      int c;
      switch(this.screenId) {
      case 1:
         // The intro accepts a confirm key only once it has reached sub-state 2.
         if((k == -5 || k == -6) && this.subState == 2) {
            this.subState = 3;
         }
         break;
      case 2:
      case 13:
         // Screens 2 and 13 share this handler. Screen 2 moves a six-item cursor with up and down;
         // screen 13 moves a three-item cursor with left and right.
         c = k;
         if(this.subState == 1) {
            switch(c) {
            case -6:
            case -5:
               this.subState = 1000;
               break;
            case -4:
               if(this.screenId != 2) {
                  this.menuCursor = ++this.menuCursor % 3;
               }
               break;
            case -3:
               if(this.screenId != 2) {
                  // Adding 3 before subtracting 1 keeps the value non-negative before the modulo;
                  // for example, cursor 0 becomes (0 + 3 - 1) % 3 = 2.
                  this.menuCursor = (this.menuCursor += 3) - 1;
                  this.menuCursor %= 3;
               }
               break;
            case -2:
               if(this.screenId == 2) {
                  this.menuCursor = ++this.menuCursor % 6;
               }
               break;
            case -1:
               if(this.screenId == 2) {
                  this.menuCursor = (this.menuCursor += 6) - 1;
                  this.menuCursor %= 6;
               }
               break;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
               if(this.screenId == 2) {
                  // On the main menu, digit keys '1' upward pick the item directly: '1' gives
                  // cursor 0, and the choice is confirmed at once.
                  this.menuCursor = c - 49;
                  this.subState = 1000;
               }
            }
         } else if(this.subState == 3001) {
            if(c == -6 || c == -7 || c == -5) {
               this.subState = 1;
            }
         } else if(this.subState == 4001) {
            switch(c) {
            case 49:
               this.subState = 5000;
               break;
            case 50:
               this.subState = 1;
            }
         }

         // The click sound plays for every key on these two screens, whether or not the key
         // changed anything.
         this.playMusic("01_s_menu_move");
         break;
      case 3:
      case 4:
      case 9:
      case 10:
      case 11:
      case 15:
      case 16:
      case 17:
      case 18:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 33:
      case 34:
      case 35:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 51:
      case 52:
      case 53:
      default:
         break;
      // Help pages 0 to 2 are clamped, not wrapped. Going back to sub-state 1 resets stateTicks on
      // the next paint.
      case 5:
         c = k;
         if(this.subState == 2) {
            switch(c) {
            case -7:
               this.subState = 1000;
               break;
            case -4:
               ++this.menuCursor;
               this.subState = 1;
               if(this.menuCursor > 2) {
                  this.menuCursor = 2;
                  break;
               }
               break;
            case -3:
               --this.menuCursor;
               this.subState = 1;
               if(this.menuCursor < 0) {
                  this.menuCursor = 0;
               }
               break;
            default:
            }

            this.playMusic("01_s_menu_move");
         }
         break;
      // Only cursor 0, the sound toggle, reacts to left or right, and '1' toggles it directly. The
      // right soft key returns at once with 999; every other key ends by setting sub-state 1.
      case 6:
         c = k;
         if(this.subState == 2) {
            switch(c) {
            case -7:
               this.subState = 999;
               return;
            case -4:
               switch(this.menuCursor) {
               case 0:
                  this.soundOn = !this.soundOn;
                  this.playMusic("01_s_menu_move");
               }
               break;
            case -3:
               switch(this.menuCursor) {
               case 0:
                  this.soundOn = !this.soundOn;
                  this.playMusic("01_s_menu_move");
               }
               break;
            case 49:
               this.soundOn = !this.soundOn;
               this.playMusic("01_s_menu_move");
               this.menuCursor = 0;
            }

            this.subState = 1;
         }
         break;
      case 7:
         if(k == -7) {
            this.subState = 1000;
         }
         break;
      // '1' opens a browser request through the platform and then reaches the same break as '0'.
      // '2' leaves the screen.
      case 8:
         c = k;
         switch(c) {
         case 49:
            try {
               this.midlet.platformRequest("http://portal.example/recommend/racer/index.asp");
            } catch (Exception ex) {
               ;
            }
         case 48:
         default:
            break;
         case 50:
            this.subState = 1000;
         }
         break;
      // Race screen. Sub-state 2 is live driving, 4000 is the in-race menu, 4010 the sound option,
      // 4020 the shop view and 5000 a pause. Sub-state 1 handles the result codes that the race
      // leaves in menuCursor.
      case 12:
         c = k;
         if(this.subState == 2) {
            // Driving input counts only while the player's car is in state 96, 98 or 103; in any
            // other state keys are ignored.
            switch(this.scene.buttons[0].state) {
            case 96:
            case 98:
            case 103:
               switch(c) {
               case -7:
               case 35:
                  this.subState = 5000;
                  break;
               case -6:
               case 42:
                  this.subState = 4000;
                  this.menuCursor = 0;
                  break;
               case -5:
               case 53:
                  // A shift boost needs a charge and no boost already running. It forces both gear
                  // and target gear to the top value 6; drawRace then lowers the gear one step
                  // each timing interval.
                  if(this.shiftCharges > 0 && !this.scene.buttons[0].boostActive) {
                     this.playMusic("04_s_shift_up");
                     this.scene.buttons[0].boostTimer = 0;
                     this.scene.buttons[0].boostActive = true;
                     this.scene.buttons[0].gear = this.scene.buttons[0].targetGear = 6;
                     --this.shiftCharges;
                  }
                  break;
               case -4:
               case 54:
                  // Right, left, down and up steer toward directions 2, 6, 4 and 0 of the
                  // eight-step direction scale.
                  this.scene.steer(2);
                  break;
               case -3:
               case 52:
                  this.scene.steer(6);
                  break;
               case -2:
               case 56:
                  this.scene.steer(4);
                  break;
               case -1:
               case 50:
                  this.scene.steer(0);
                  break;
               case 49:
                  // The bomb starts from the car's current position and direction. These are
                  // copied now, so later movement of the car does not move the bomb.
                  if(this.crushCharges > 0 && !this.scene.buttons[0].bombActive) {
                     this.scene.buttons[0].bombTimer = 0;
                     this.scene.buttons[0].bombActive = true;
                     --this.crushCharges;
                     this.scene.buttons[0].bombX = this.scene.buttons[0].posX;
                     this.scene.buttons[0].bombY = this.scene.buttons[0].posY;
                     this.scene.buttons[0].bombDirection = this.scene.buttons[0].direction;
                     this.scene.buttons[0].bombStep = 0;
                  }
                  break;
               case 51:
                  if(this.oilCharges > 0 && !this.scene.buttons[0].oilActive) {
                     this.playMusic("10_s_oil");
                     this.scene.buttons[0].oilTimer = 0;
                     this.scene.buttons[0].oilActive = true;
                     --this.oilCharges;
                     this.scene.buttons[0].oilX = this.scene.buttons[0].posX;
                     this.scene.buttons[0].oilY = this.scene.buttons[0].posY;
                     // The oil direction is the car direction halved, which puts the eight
                     // directions onto a four-step scale.
                     this.scene.buttons[0].oilDirection = this.scene.buttons[0].direction / 2;
                  }
               }
            }
         } else if(this.subState == 4000) {
            switch(c) {
            case -7:
               this.subState = 2;
               this.saveOptions();
               break;
            case -6:
            case -5:
               // The five menu items are resume (which saves options), shop, sound, reload
               // resources and quit. Digit keys '1' to '5' jump straight to the same actions.
               switch(this.menuCursor) {
               case 0:
                  this.subState = 2;
                  this.saveOptions();
                  break;
               case 1:
                  this.subState = 4020;
                  this.menuCursor = 0;
                  break;
               case 2:
                  this.menuCursor = 0;
                  this.subState = 4010;
                  break;
               case 3:
                  // Dropping the track map before rebuilding the buffer and reloading resources
                  // lets System.gc reclaim the old map first.
                  this.tracks.map = null;
                  this.scene.createBuffer();
                  this.scene.loadResources();
                  System.gc();
                  break;
               case 4:
                  this.midlet.destroyApp(false);
                  this.midlet.notifyDestroyed();
               }
               break;
            case -2:
               this.menuCursor = ++this.menuCursor % 5;
               break;
            case -1:
               this.menuCursor += 5;
               // Adding 5 before decrementing keeps the modulo non-negative; for example, cursor 0
               // becomes (0 + 5 - 1) % 5 = 4.
               this.menuCursor = --this.menuCursor % 5;
               break;
            case 49:
               this.menuCursor = 0;
               this.subState = 2;
               this.saveOptions();
               break;
            case 50:
               this.subState = 4020;
               this.menuCursor = 0;
               break;
            case 51:
               this.menuCursor = 0;
               this.subState = 4010;
               break;
            case 52:
               this.menuCursor = 3;
               this.tracks.map = null;
               this.scene.createBuffer();
               this.scene.loadResources();
               System.gc();
               break;
            case 53:
               this.menuCursor = 4;
               this.midlet.destroyApp(false);
               this.midlet.notifyDestroyed();
            }
         } else if(this.subState == 4010) {
            switch(c) {
            case -7:
               // Leaving the sound option returns to the menu with the cursor on item 2, the entry
               // that opened it.
               this.menuCursor = 2;
               this.subState = 4000;
               break;
            case -6:
            case -5:
            case 49:
               this.menuCursor = 0;
               this.soundOn = !this.soundOn;
               this.playMusic("01_s_menu_move");
            }
         } else if(this.subState == 4020) {
            switch(c) {
            case -7:
               this.subState = 4000;
               this.menuCursor = 1;
               // Leaving the shop marks returnedFromShop, reloads the tracks and returns with the
               // cursor on item 1, the shop entry.
               this.returnedFromShop = true;
               this.tracks.reload();
               System.gc();
               break;
            case -4:
               ++this.menuCursor;
               if(this.menuCursor > 2) {
                  this.menuCursor = 2;
               }
               break;
            case -3:
               --this.menuCursor;
               if(this.menuCursor < 0) {
                  this.menuCursor = 0;
               }
            }
         } else if(this.subState == 5000) {
            if(c == -7 || c == 35) {
               this.subState = 2;
            }
         } else if(this.subState == 1) {
            // switches on the cursor value, not on the key
            switch(this.menuCursor) {
            case -3:
               // Codes -2 and -3 accept a key after 10 frames and -1 after 15, so a held key
               // cannot skip the result at once. For -1, progress below 11 gives -3 when
               // unlockedTrack is 12 and 0 otherwise; progress 11 or more gives -2.
               if(this.stateTicks > 10) {
                  this.menuCursor = 0;
                  this.stateTicks = 0;
               }
               break;
            case -2:
               if(this.stateTicks > 10) {
                  this.menuCursor = 0;
                  this.stateTicks = 0;
               }
               break;
            case -1:
               if(this.stateTicks > 15) {
                  if(this.progress < 11) {
                     if(this.unlockedTrack == 12) {
                        this.menuCursor = -3;
                     } else {
                        this.menuCursor = 0;
                     }
                  } else {
                     this.menuCursor = -2;
                  }

                  this.stateTicks = 0;
               }
            }
         }
         break;
      case 14:
         c = k;
         // The four items do not sit in a line. Right maps 0→3, 1→2, 2→3; left maps 0→1, 2→1, 3→2;
         // down maps 0→1, 1→2, 3→2; up maps 1→0, 2→1, 3→0. Unlisted pairs stay put.
         if(this.subState == 1) {
            switch(c) {
            case -7:
               this.subState = 2000;
               break;
            case -6:
            case -5:
               this.subState = 1000;
               break;
            case -4:
               if(this.menuCursor == 0) {
                  this.menuCursor = 3;
               } else if(this.menuCursor == 1) {
                  ++this.menuCursor;
               } else if(this.menuCursor == 2) {
                  ++this.menuCursor;
               }
               break;
            case -3:
               if(this.menuCursor == 0) {
                  ++this.menuCursor;
               } else if(this.menuCursor == 2) {
                  --this.menuCursor;
               } else if(this.menuCursor == 3) {
                  --this.menuCursor;
               }
               break;
            case -2:
               if(this.menuCursor == 0) {
                  ++this.menuCursor;
               } else if(this.menuCursor == 1) {
                  ++this.menuCursor;
               } else if(this.menuCursor == 3) {
                  --this.menuCursor;
               }
               break;
            case -1:
               if(this.menuCursor == 1) {
                  --this.menuCursor;
               } else if(this.menuCursor == 2) {
                  --this.menuCursor;
               } else if(this.menuCursor == 3) {
                  this.menuCursor = 0;
               }
            }

            this.playMusic("01_s_menu_move");
         }
         break;
      case 19:
         c = k;
         // The shop keeps its position in subState. 2 is the top list of three tabs; tab n starts
         // at 10·n and waits for input at 10·n + 2, for example 12, 22 and 32. Cursor moves step
         // subState back by one so the scene redraws.
         if(this.subState % 10 == 2) {
            switch(c) {
            case -7:
               if(this.subState == 2) {
                  this.subState = 1000;
               } else if(this.subState != 2) {
                  // Backing out of a tab records it in levelIndex: from 22 this gives (22 - 2) /
                  // 10 - 1 = 1. Sub-state 0 then restarts the shop from its top level.
                  this.levelIndex = (this.subState - 2) / 10 - 1;
                  this.subState = 0;
               }
               break;
            case -6:
            case -5:
               if(this.subState == 2) {
                  switch(this.menuCursor) {
                  case 0:
                     this.subState = 10;
                     break;
                  case 1:
                     this.subState = 20;
                     break;
                  case 2:
                     this.subState = 30;
                  }
               } else {
                  // Confirming inside a tab stores subState - 1 in clipTop and advances the state;
                  // from 12, clipTop becomes 11 and subState becomes 13.
                  this.scene.clipTop = this.subState - 1;
                  ++this.subState;
               }
               break;
            case -4:
               if(this.subState != 2) {
                  this.menuCursor = ++this.menuCursor % 3;
                  --this.subState;
               }
               break;
            case -3:
               if(this.subState != 2) {
                  this.menuCursor = (this.menuCursor += 3) - 1;
                  this.menuCursor %= 3;
                  --this.subState;
               }
               break;
            case -2:
               if(this.subState == 2) {
                  this.menuCursor = ++this.menuCursor % 3;
                  --this.subState;
               }
               break;
            case -1:
               if(this.subState == 2) {
                  this.menuCursor = (this.menuCursor += 3) - 1;
                  this.menuCursor %= 3;
                  --this.subState;
               }
            }

            this.playMusic("01_s_menu_move");
         }
         break;
      case 20:
         c = k;
         // Only the right soft key acts here. It jumps to screen 14 with levelIndex 3, and paint
         // then resets subState.
         if(this.subState == 2) {
            switch(c) {
            case -7:
               this.screenId = 14;
               this.levelIndex = 3;
               return;
            default:
               return;
            }
         }
         break;
      case 21:
         c = k;
         if(this.subState == 1) {
            switch(c) {
            case -7:
               this.subState = 999;
               break;
            case -6:
            case -5:
               this.subState = 1000;
               break;
            case -4:
               // Row 0 cycles difficulty between 0 and 1, and row 1 cycles trackChoice through 0
               // to 4. Up and down switch rows.
               if(this.menuCursor == 0) {
                  this.difficulty = ++this.difficulty % 2;
               } else {
                  this.trackChoice = ++this.trackChoice % 5;
               }
               break;
            case -3:
               if(this.menuCursor == 0) {
                  this.difficulty += 2;
                  this.difficulty = --this.difficulty % 2;
               } else {
                  this.trackChoice += 5;
                  // Adding 5 first keeps the modulo non-negative; for example, trackChoice 0
                  // becomes (0 + 5 - 1) % 5 = 4.
                  this.trackChoice = --this.trackChoice % 5;
               }
               break;
            case -2:
               this.menuCursor = ++this.menuCursor % 2;
               break;
            case -1:
               this.menuCursor = (this.menuCursor += 2) - 1;
               this.menuCursor %= 2;
            }

            this.playMusic("01_s_menu_move");
         }
         break;
      case 22:
         c = k;
         if(this.subState == 50) {
            if(c == -5 || c == -6) {
               this.subState = 100;
            }
         } else if(this.subState == 100) {
            if(c == -5 || c == -6) {
               // A confirm at 100 chooses the next phase: 2000 if bonusUnlocked is 1, otherwise
               // 1000 when progress is at least 11 but not 14, otherwise 500.
               if(this.bonusUnlocked == 1) {
                  this.subState = 2000;
               } else if(this.progress >= 11 && this.progress != 14) {
                  this.subState = 1000;
               } else {
                  this.subState = 500;
               }
            }
         } else if(this.subState == 101 || this.subState == 102) {
            if(c == -5 || c == -6) {
               this.subState = 500;
            }
         } else if(this.subState == 503) {
            if(c == -5 || c == -6) {
               // Pages through the lines one confirm at a time until menuCursor reaches
               // tracks.lineStart - 1, then finishes with 1000. '#' skips straight to the end.
               if(this.menuCursor >= this.tracks.lineStart - 1) {
                  this.subState = 1000;
               } else {
                  ++this.menuCursor;
                  this.subState = 501;
               }
            } else if(c == 35) {
               this.subState = 1000;
            }
         }
         break;
      case 50:
         c = k;
         // Uses the same paging as the 503 case of screen 22, waiting at sub-state 2 and stepping
         // back to 1 for the next line.
         if(this.subState == 2) {
            if(c == -5 || c == -6) {
               if(this.menuCursor >= this.tracks.lineStart - 1) {
                  this.subState = 1000;
               } else {
                  ++this.menuCursor;
                  this.subState = 1;
               }
            } else if(c == 35) {
               this.subState = 1000;
            }
         }
         break;
      case 54:
         if(this.subState == 1) {
            this.subState = 1000;
            return;
         }
      }

   }

   /**
    * Releases are ignored; all input takes effect when a key is pressed.
    */
   public final void keyReleased(int k) {
   }

   /**
    * Returning to the race puts it into the in-race menu, unless the shop view 4020 was open, so a
    * race interrupted by a prompt or call resumes paused.
    */
   protected final void showNotify() {
      this.visible = true;
      switch(this.screenId) {
      case 12:
         if(this.subState == 4020) {
            this.subState = 4020;
            return;
         }

         this.subState = 4000;
      }

   }

   /**
    * Closing the player here and clearing visible means no sound plays while another Displayable,
    * such as the prompt, is shown.
    */
   protected final void hideNotify() {
      this.visible = false;
      this.stopMusic();
   }

   /**
    * Runs forever and swallows every exception, including interruptions. Each pass tests the
    * prompt conditions in a fixed order, then repaints. A confirmed character unlock leaves screen
    * 13, sub-state 1 and the last confirm key in place, so the next character's prompt can fire in
    * the same pass. A declined character unlock resets and saves progress, then returns to the
    * main menu.
    */
   public final void run() {
      while(true) {
         try {
            if(this.subState == 1000 && this.screenId == 13 && (this.lastKeyCode == -6 || this.lastKeyCode == -5) && this.getSaveByte(0) == 0) {
               this.showShopMessage(0);
               if(this.alertScreen.confirmed) {
                  this.screenId = 13;
                  this.subState = 1;
                  // This writes the array directly, which relies on the constructor having made
                  // saveBytes non-null.
                  this.saveBytes[0] = 2;
                  PaymentCanvas.saveRecord(this.saveBytes);
               } else {
                  this.screenId = 2;
                  this.subState = 1;
                  this.resetGame();
                  this.saveGame();
               }
            }

            if(this.subState == 1 && this.screenId == 13 && (this.lastKeyCode == -6 || this.lastKeyCode == -5) && this.getSaveByte(1) == 0 && this.getSaveByte(0) == 2) {
               this.showShopMessage(1);
               if(this.alertScreen.confirmed) {
                  this.screenId = 13;
                  this.subState = 1;
                  this.saveBytes[1] = 2;
                  PaymentCanvas.saveRecord(this.saveBytes);
               } else {
                  this.screenId = 2;
                  this.subState = 1;
                  this.resetGame();
                  this.saveGame();
               }
            }

            // The third unlock needs both earlier bytes set to 2. Confirming it leaves screenId
            // and subState unchanged.
            if(this.subState == 1 && this.screenId == 13 && (this.lastKeyCode == -6 || this.lastKeyCode == -5) && this.getSaveByte(2) == 0 && this.getSaveByte(0) == 2 && this.getSaveByte(1) == 2) {
               this.showShopMessage(2);
               if(this.alertScreen.confirmed) {
                  this.saveBytes[2] = 2;
                  PaymentCanvas.saveRecord(this.saveBytes);
               } else {
                  this.screenId = 2;
                  this.subState = 1;
                  this.resetGame();
                  this.saveGame();
               }
            }

            // First shop tier, used while neither finished2 nor finished3 is set. A part prompt
            // appears when coins are below that part's price (tires 750, engines 1000, bodies
            // 1500) and fewer than three are owned. For example, with 600 coins, no tires and the
            // cursor on 0, confirming in the shop shows the tire prompt.
            if(this.coins < 750 && this.tireCount < 3 && !this.scene.finished2 && !this.scene.finished3 && this.subState == 101 && this.screenId == 19 && this.menuCursor == 0 && (this.lastKeyCode == -6 || this.lastKeyCode == -5)) {
               this.showShopMessage(3);
               if(this.alertScreen.confirmed) {
                  this.subState = 100;
                  // A confirmed purchase adds one part, sets sub-state 100 and saves. A decline
                  // returns to the tab's sub-state 11 with the cursor on the same item.
                  this.tireCount = (byte)(this.tireCount + 1);
                  this.saveGame();
               } else {
                  this.menuCursor = 0;
                  this.screenId = 19;
                  this.subState = 11;
               }
            }

            if(this.coins < 1000 && this.engineCount < 3 && !this.scene.finished2 && !this.scene.finished3 && this.subState == 101 && this.screenId == 19 && this.menuCursor == 1 && (this.lastKeyCode == -6 || this.lastKeyCode == -5)) {
               this.showShopMessage(4);
               if(this.alertScreen.confirmed) {
                  this.subState = 100;
                  this.engineCount = (byte)(this.engineCount + 1);
                  this.saveGame();
               } else {
                  this.menuCursor = 1;
                  this.screenId = 19;
                  this.subState = 11;
               }
            }

            if(this.coins < 1500 && this.bodyCount < 3 && !this.scene.finished2 && !this.scene.finished3 && this.subState == 101 && this.screenId == 19 && this.menuCursor == 2 && (this.lastKeyCode == -6 || this.lastKeyCode == -5)) {
               this.showShopMessage(5);
               if(this.alertScreen.confirmed) {
                  this.subState = 100;
                  this.bodyCount = (byte)(this.bodyCount + 1);
                  this.saveGame();
               } else {
                  this.menuCursor = 2;
                  this.screenId = 19;
                  this.subState = 11;
               }
            }

            // Second tier, used when finished2 is set and finished3 is not. Each of the three
            // consumables is offered when coins are below 500, and a confirmation adds five
            // charges. A decline returns to sub-state 21.
            if(this.coins < 500 && this.scene.finished2 && !this.scene.finished3 && this.subState == 101 && this.screenId == 19 && this.menuCursor == 0 && (this.lastKeyCode == -6 || this.lastKeyCode == -5)) {
               this.showShopMessage(6);
               if(this.alertScreen.confirmed) {
                  this.subState = 100;
                  this.crushCharges += 5;
                  this.saveGame();
               } else {
                  this.menuCursor = 0;
                  this.screenId = 19;
                  this.subState = 21;
               }
            }

            if(this.coins < 500 && this.scene.finished2 && !this.scene.finished3 && this.subState == 101 && this.screenId == 19 && this.menuCursor == 1 && (this.lastKeyCode == -6 || this.lastKeyCode == -5)) {
               this.showShopMessage(7);
               if(this.alertScreen.confirmed) {
                  this.subState = 100;
                  this.oilCharges += 5;
                  this.saveGame();
               } else {
                  this.menuCursor = 1;
                  this.screenId = 19;
                  this.subState = 21;
               }
            }

            if(this.coins < 500 && this.scene.finished2 && !this.scene.finished3 && this.subState == 101 && this.screenId == 19 && this.menuCursor == 2 && (this.lastKeyCode == -6 || this.lastKeyCode == -5)) {
               this.showShopMessage(8);
               if(this.alertScreen.confirmed) {
                  this.subState = 100;
                  this.shiftCharges += 5;
                  this.saveGame();
               } else {
                  this.menuCursor = 2;
                  this.screenId = 19;
                  this.subState = 21;
               }
            }

            // The race screen sleeps frameDelays[frameDelayIndex] ms, 60 by default; every other
            // screen sleeps 50 ms.
            this.repaint();
            if(this.screenId == 12) {
               Thread.sleep((long)frameDelays[this.frameDelayIndex]);
               continue;
            }

            Thread.sleep(50L);
         } catch (Exception ex) {
            ;
         }
      }
   }

   /**
    * The unlock record is loaded before the thread starts and created with three zero bytes if
    * missing, so run always finds saveBytes non-null. midlet is assigned before the thread starts
    * because run and showShopMessage use it.
    */
   public RacerCanvas(Midlet midlet) {
      this.centerX = this.screenWidth / 2;
      this.returnedFromShop = false;
      this.music = null;
      this.currentMusic = -1;
      this.requestedMusic = -1;
      this.visible = true;
      // Face 0, style 0 and size 8 are Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
      this.font = Font.getFont(0, 0, 8);
      this.setFullScreenMode(true);
      this.alertScreen = new PaymentCanvas(this);
      this.saveBytes = PaymentCanvas.loadRecord();
      if(this.saveBytes == null) {
         this.saveBytes = new byte[3];
         PaymentCanvas.saveRecord(this.saveBytes);
      }

      this.midlet = midlet;
      if(this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   /**
    * Turns a vector into one of eight direction codes. The vector's angle in degrees, divided by
    * 45, picks from {6, 7, 0, 1, 2, 3, 4, 5}. Axis-aligned vectors skip the search: +x gives 6, +y
    * gives 0, -x gives 2, -y gives 4, and (0, 0) falls into the -y case.
    */
   public final int angleOf(int dx, int dy) {
      int[] angle = new int[]{6, 7, 0, 1, 2, 3, 4, 5};
      if(dx == 0) {
         return angle[dy > 0?2:6];
      } else if(dy == 0) {
         return angle[dx > 0?0:4];
      } else {
         int a = Math.abs(dx);
         int b = Math.abs(dy);
         int r;
         if(a > b) {
            // The smaller magnitude over the larger, scaled by 64, gives a ratio from 0 to 64. For
            // example, dx = 10 and dy = 10 give r = 640 / 10 = 64.
            r = (b << 6) / a;
         } else {
            r = (a << 6) / b;
         }

         int idx = 0;
         int lo = 0;
         int hi = 45;
         if(r < 64) {
            // binary search in the tangent table
            for(int i = 0; i < 5; ++i) {
               // Five halvings of the range 0 to 45 reach midpoints 22, 11, 5, 2 and 1 at most, so
               // idx is never 0 here. A vector with dy < 0 therefore maps to at most 359 and stays
               // within the table.
               idx = lo + hi >> 1;
               if(r > angleTable[idx]) {
                  lo = idx;
               } else {
                  hi = idx;
               }
            }
         } else {
            // r = 64 only when the two magnitudes are equal, which is exactly 45 degrees.
            idx = 45;
         }

         // Mirrors the angle across the diagonal, then across the y axis for negative dx and the x
         // axis for negative dy. For example, dx = 10 and dy = -10 give 360 - 45 = 315, and 315 /
         // 45 = 7 picks code 5.
         if(b > a) {
            idx = 90 - idx;
         }

         if(dx < 0) {
            idx = 180 - idx;
         }

         if(dy < 0) {
            idx = 360 - idx;
         }

         return angle[idx / 45];
      }
   }

   /**
    * The unsigned shift clears the sign bit, so the result lies from 0 to bound - 1. bound must be
    * positive; 0 throws ArithmeticException.
    */
   public final int randomInt(int bound) {
      return (this.random.nextInt() >>> 1) % bound;
   }

   /**
    * Draws the player's car, moves it one step and, at each timing interval, drops a gear and
    * burns fuel.
    */
   public final void drawRace(Graphics g) {
      // (8 + d) & 7 folds the direction into 0 to 7 and writes it back; for example, -1 becomes 7.
      // The sprite frame is that direction plus eight times the car model.
      int y2 = this.scene.buttons[0].direction = 8 + this.scene.buttons[0].direction & 7;
      // Anchor 3 is Graphics.HCENTER | VCENTER, so the sprite is centred on drawX, drawY.
      this.menu.drawImageAnchor(0 + y2 + (this.scene.buttons[0].model << 3), g, this.drawX, this.drawY, 3);
      this.rotationIndex = 8 + this.rotationIndex & 7;
      int raceInterval = this.timingOffset - 2;
      ++this.raceTimer;
      // The gear is clamped to 0 to 6 before indexing speedBonus, because boosts set it to 6 and
      // the interval step below lowers it.
      if(this.scene.buttons[0].gear < 0) {
         this.scene.buttons[0].gear = 0;
      }

      if(this.scene.buttons[0].gear > 6) {
         this.scene.buttons[0].gear = 6;
      }

      byte[] speedBonus = new byte[]{1, 1, 1, 1, 1, 3, 4, 1};
      // Speed comes from the gear, less 1 when tireCount is odd. For example, gear 6 with one tire
      // part gives 4 - 1 = 3, and gears 0 to 4 with one tire part give 0, so the car does not
      // move.
      int speed = speedBonus[this.scene.buttons[0].gear] - (this.tireCount & 1);
      this.scene.buttons[0].posX += speed * Car.DIRECTIONS[this.rotationIndex][0];
      this.scene.buttons[0].posY += speed * Car.DIRECTIONS[this.rotationIndex][1];
      // Fires every timingOffset - 1 calls. For example, timingOffset 5 gives an interval of 3,
      // and the block runs when raceTimer reaches 4.
      if(this.raceTimer > raceInterval) {
         this.raceTimer = 0;
         this.scene.buttons[0].state = 137;
         this.scene.buttons[0].gear -= 1;
         if(this.scene.buttons[0].sliding) {
            this.scene.buttons[0].sliding = false;
         }

         // Fuel falls by one per interval and is clamped at 0.
         --this.fuel;
         if(this.fuel < 1) {
            this.fuel = 0;
         }
      }

   }

   static {
      gearRatios = new byte[][]{{0, 5, 10, 15, 17, 22, 25}, {0, 6, 12, 17, 19, 24, 28}, {0, 7, 13, 18, 21, 26, 30}, {0, 8, 15, 20, 22, 28, 32}};
      frameDelays = new int[]{120, 60, 30};
      angleTable = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 22, 23, 24, 25, 27, 28, 29, 31, 32, 34, 35, 36, 38, 39, 41, 43, 44, 46, 48, 50, 51, 53, 55, 57, 59, 61, 64};
   }
}
