package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * A game canvas whose run() drives the app on one thread at a fixed 100 ms step. Each frame runs
 * time-boxed loading steps, then the update for the screen on top, then a blocking repaint.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
  public static int selectedIndex = -1;

  public static int[][] entries;

  public static int frameCount;

  static int baseY;

  static int barRightCenter;

  static int barWidth;

  protected int blockX;

  protected int blockY;

  protected char[] buffer;

  private volatile boolean running;

  volatile boolean paused;

  volatile int pauseTicks;

  private Object lock;

  private int state;

  private char[][] lines;

  private Vector eventQueue;

  private boolean dirty2;

  private int[] segmentLengths;

  private long elapsedTicks;

  private int[] bonusValues;

  private Player player;

  private AnimationSequence cursorSprite;

  private AnimationSequence bottomSprite;

  private boolean active;

  private boolean dirty;

  private int animFrame;

  private char[][] labels;

  private int[] itemFlags;

  private int[] deltaValues;

  private char[][] altKeyRows;

  private long elapsed;

  private int count;

  private boolean fadeActive;

  private int[] bendAmounts;

  private long startTime;

  private int bestDistance;

  private Vector history;

  private int[] cellBase;

  private int countdown2;

  private int[] bonusTable;

  private int phase;

  private int borderColor;

  private boolean finished2;

  private int lapLimit;

  private boolean bottomPressed;

  private int lastAction;

  private int lapCount;

  private boolean chasing;

  private int altCount2;

  private int combo;

  private int bonus2;

  private int difficulty;

  private int angle;

  private int carPos;

  private int maxDepth;

  private int bottom;

  private int cooldown;

  private byte[] bitStream;

  private int cursor;

  private int[] checkpoints;

  private AnimationSequence[] carRecords;

  private short[] sampleBuf;

  private byte[] kinds;

  private byte[] byteBuffer;

  private int columnCount;

  private byte[] effectCodes;

  private int[] columnTable;

  private short[] channelStart;

  private short[] channelEnd;

  private int baseDistance;

  private int flashTimer;

  private int cameraHeight;

  private int invulnerable;

  private int enemyCount;

  private int lastHit;

  private int lastX;

  private int[] barTable;

  private int blinkTimer;

  private int commandsLeft;

  private int commandIdle;

  private int playerSegment;

  private int pathIndex;

  private char[][] hudText;

  private AnimationSequence bossSprite;

  private char[][] headingText;

  private int brakeTimer;

  private AnimationSequence leftMenu;

  private int comboLimit;

  private char[][] boxLines;

  private AnimationSequence backCommand;

  private int charWidthMax;

  private int colonWidth;

  private int dotWidth;

  private Image backImage;

  private boolean backShown;

  private Image backImage2;

  private Object bitmapA;

  private Object altCmdHolder;

  private Object altLeftCommand;

  private Object cmdAccept;

  private Object cancelCommand;

  private int bonusPoints2;

  private Object extraCommand;

  private int bonusTimer;

  private Object beepHighImage;

  private int lastCrashTime;

  private Object alternateCommand;

  private int blinkFrame;

  private Object bitmapE;

  private int blinkTimer2;

  private char[] moreAboveText;

  private boolean blinkOn;

  private char[] hudChars;

  private int hudState;

  private byte[] hudBytes;

  private int[] colorTable;

  private byte[] keyValues;

  private short[] barPositions;

  private int cellCount;

  private short[] barIndexes;

  private byte[] barTypes;

  private int frameLimit;

  private int[] barData;

  private int bottomMarkId;

  private int bankOffset;

  private int targetSpeed;

  private char[] playerName;

  private int captionTimer;

  private Random random;

  private int chapter;

  private int maxX;

  private int endTimer;

  private int endIndex;

  private int cacheStart;

  public short[] cursorData;

  public boolean dataLoaded;

  public Object leftLabel;

  public int focusIndex;

  public char[] entryText;

  public char[] secondText;

  public boolean alphaMode;

  public AnimationSequence cursorTarget;

  public AnimationSequence currentScreen;

  public int delta;

  public int screenId;

  public int activeTimer;

  public byte[][] blobs;

  public String[] musicTypes;

  public int[] musicLoops;

  public Object holder;

  public boolean flagged;

  public int clipX;

  public int frameCount2;

  public int clipWidth;

  int baseX;

  boolean baseVisible;

  int[] bonusTimes;

  int[] rowEnds;

  int[] permutation;

  int flagPosition;

  AnimationSequence bodySprite;

  AnimationSequence anims;

  AnimationSequence shadowSprite;

  int bonusCount;

  boolean dead;

  int distanceCovered;

  int[] carPositions;

  int[] carPositionPrev;

  int remaining;

  int cursorX;

  int offsetX;

  int checkpoint;

  int currentIndex;

  int[] carSize;

  int gemCount;

  int countNext;

  int carIndex;

  Image backgroundImage;

  int[] doorTable;

  char[][] doorTexts;

  int[][] lineWidths;

  char[][][] lineData;

  char[][] helpLines;

  Image carImage;

  Image bgImage;

  Image bgImage2;

  int[] lapTimes;

  AnimationSequence tileSprite;

  boolean musicOn;

  int frameDelay;

  char[] digitChars;

  int gameState;

  boolean arcadeMode;

  int countA;

  int limitA;

  int[] demoTable;

  short[] demoData;

  int countC;

  int bonusPoints;

  int bestSlot;

  boolean ghostMode;

  int[] altTable;

  int[] altEnds;

  int[][] altGrid;

  int[] altRow;

  int altCount;

  int currentKey;

  boolean active2;

  int[] ghostTimes;

  int cameraOffset;

  int[] carEnd;

  int[] carHeading;

  int ammo;

  int countdown;

  int armor;

  int speedBoost;

  char[] currentText;

  String carModel;

  String speedLabel;

  boolean awaitingInput;

  DialogManager connector;

  int attemptCount;

  int limitB;

  int distance;

  int[] averages;

  Object inputLock;

  int[] flags;

  int[] flagsB;

  int crashScore;

  int balance;

  int damping;

  int segmentIndex;

  int rivalSpeed;

  int jumpLength;

  public final void run()
  {
    int i = 0;
    initBuffers();
    this.elapsedTicks = System.currentTimeMillis();
    long l1 = System.currentTimeMillis();
    // The loop runs while paused is true. Clearing it ends the thread and destroys the MIDlet.
    while (this.paused)
    {
      // apply a pending debug line toggle or an entered code
      if (this.endTimer != -1)
      {
        // endTimer -1 means nothing is pending, 0 toggles the frame-rate line, 1 toggles the
        // memory lines, and larger values index eventQueue for an entered code.
        if (this.endTimer == 0)
        {
          // lines[0] switches between a placeholder and null. While it is non-null, the
          // once-a-second frame count is written into it.
          this.lines[0] = (this.lines[0] == null ? "N/A".toCharArray() : null);
        }
        else if (this.endTimer == 1)
        {
          // Both memory lines share one array until the per-frame refresh gives them separate
          // strings. Only lines[2] decides whether the readout is shown.
          char[] memoryText = (this.lines[2] == null ? "N/A".toCharArray() : null);
          this.lines[1] = memoryText;
          this.lines[2] = memoryText;
        }
        else
        {
          String code = (String)this.eventQueue.elementAt(this.endTimer);
          if (code.equals("#3000"))
          {
            this.currentText = null;
            checkInput(-1);
          }
          else if (code.equals("#1983"))
          {
            if (this.gameState == 8)
            {
              this.bestSlot = 1;
              this.currentIndex = 1;
              // The copy lets averages lower bonusTimes[3] by 1000 without changing bonusTimes;
              // for example, 200000 becomes 199000 only in averages.
              this.distance = this.bonusTimes[3] - 1000;
              int[] cpy = new int[this.bonusTimes.length];
              System.arraycopy(this.bonusTimes, 0, cpy, 0, cpy.length);
              cpy[3] -= 1000;
              this.averages = cpy;
              handleEvent(0, 0);
            }
          }
          else if (code.equals("#1989"))
          {
            if (this.gameState == 8)
            {
              this.bestSlot = 4;
              this.currentIndex = 4;
              // 359000 is 1000 below the 360000 cap in the race update, so ten 100 ms frames
              // remain before the race is forced to end.
              this.distance = 359000;
              // Here averages is the same array as bonusTimes, so the arcade finish, which writes
              // averages, rewrites bonusTimes too.
              this.averages = this.bonusTimes;
              handleEvent(0, 0);
            }
          }
          else if (code.equals("#7469"))
          {
            this.musicOn = (!this.musicOn);
          }
          else if (code.equals("#2769"))
          {
            // The bonus is added only while racing (gameState 8) in arcade mode.
            if ((this.gameState == 8) && (this.arcadeMode))
              this.bonusPoints += 5000;
          }
          else if (code.equals("#6736"))
          {
            this.limitB = 15;
            this.limitA = 15;
          }
          else if (code.equals("#2264"))
          {
            // checkpoint 100 makes the arcade race update move to state 13 on its next frame.
            this.checkpoint = 100;
          }
          else if (code.equals("#8463"))
          {
            // This leaves ten frames before the time cap ends the race.
            this.distance = 359000;
          }
        }
        this.endTimer = -1;
      }
      synchronized (this.inputLock)
      {
        // flagsB keeps this frame's values before aging. Values 3 and 7 clear to 0; any other
        // nonzero value gets bit 4. For example, 1 becomes 5, 2 becomes 6, and 6 stays 6.
        // inputLock keeps the key handler from changing flags in the middle of this.
        System.arraycopy(this.flags, 0, this.flagsB, 0, 23);
        for (int i1 = 0; i1 < 23; i1++)
          if ((this.flags[i1] == 7) || (this.flags[i1] == 3))
            this.flags[i1] = 0;
          else if (this.flags[i1] != 0)
            this.flags[i1] |= 4;
      }
      synchronized (this.lock)
      {
        // run queued loading steps for at most 100 ms per frame
        if (this.commandsLeft > 0)
        {
          long l2 = System.currentTimeMillis();
          // The time budget is checked only after a step, so at least one step runs every frame
          // and a slow step can overrun 100 ms. blinkTimer walks barTable cyclically, and
          // commandsLeft counts the steps still to run.
          do
          {
            int step = this.barTable[this.blinkTimer];
            switch (step)
            {
            case 0:
              this.headingText = loadTextBlock(0);
              break;
            case 1:
            {
              this.speedLabel = ((MIDlet)AppContext.midlet).getAppProperty("UNITYDEMOMODE");
              this.random = new Random();
              this.currentScreen = new AnimationSequence(false);
              this.activeTimer = -1;
              this.cursorData = new short[40];
              this.playerName = new char[0];
              setVisible(false);
              addCode("#3000");
              addCode("#8463");
              addCode("#1983");
              addCode("#1989");
              addCode("#7469");
              addCode("#2769");
              addCode("#6736");
              addCode("#2264");
              setProfile(-1, "", "");
              this.frameDelay = -1;
              setLanguage(-1);
              this.digitChars = "0123456789".toCharArray();
              // These are multi-tap key tables. Entry 0 is the underscore, and the entry ending in
              // digit d sits at index d + 1; for example, index 3 cycles A, B, C, 2. altKeyRows
              // has the same layout in lower case.
              this.labels = new char[][] { "_".toCharArray(), "0".toCharArray(), "1".toCharArray(), "ABC2".toCharArray(), "DEF3".toCharArray(), "GHI4".toCharArray(), "JKL5".toCharArray(), "MNO6".toCharArray(), "PQRS7".toCharArray(), "TUV8".toCharArray(), "WXYZ9".toCharArray() };
              this.altKeyRows = new char[][] { "_".toCharArray(), "0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(), "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(), "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(), "wxyz9".toCharArray() };
              this.alphaMode = true;
              this.entryText = new char[0];
              this.secondText = new char[0];
              this.endIndex = 10;
              this.focusIndex = 15;
              this.focusIndex = 8;
              this.leftMenu = new AnimationSequence(72, false);
              this.backCommand = new AnimationSequence(73, false);
              char[] arrayOfChar = new char[1];
              // charWidthMax ends as the widest of the ten digits in font 73. Colon and dot widths
              // are kept separately.
              for (char c = '0'; c <= '9'; c++)
              {
                arrayOfChar[0] = c;
                int i2 = this.backCommand.charsWidth(arrayOfChar, 0, 1);
                if (i2 > this.charWidthMax)
                  this.charWidthMax = i2;
              }
              arrayOfChar[0] = ':';
              this.colonWidth = this.backCommand.charsWidth(arrayOfChar, 0, 1);
              arrayOfChar[0] = '.';
              this.dotWidth = this.backCommand.charsWidth(arrayOfChar, 0, 1);
              this.doorTexts = new char[10][];
              this.doorTable = new int[10];
              // Ten default scores, from 100000 down to 1000, are seeded only when the table is
              // empty.
              if (getHighScoreCount() == 0)
              {
                addHighScore("KAI".toCharArray(), 100000);
                addHighScore("MILES".toCharArray(), 90000);
                addHighScore("NED QT".toCharArray(), 80000);
                addHighScore("OSCAR".toCharArray(), 70000);
                addHighScore("HUGO".toCharArray(), 60000);
                addHighScore("LEO".toCharArray(), 40000);
                addHighScore("MAX T".toCharArray(), 20000);
                addHighScore("MAX V".toCharArray(), 10000);
                addHighScore("RUFUS".toCharArray(), 5000);
                addHighScore("IAN".toCharArray(), 1000);
              }
              if (!hasText())
              {
                this.lineData = new char[16][][];
                this.lineWidths = new int[16][];
                for (int i2 = 0; i2 < 16; i2++)
                {
                  this.lineData[i2] = new char[10][];
                  this.lineWidths[i2] = new int[10];
                  // Each lower rank is 2% slower than the track's base time. For example, track 0
                  // gives 106600 for rank 0, 108732 for rank 1 and 125788 for rank 9.
                  for (int i3 = 0; i3 < 10; i3++)
                    addTrackTime(i2, new String[] { "Kai", "Miles", "Ned QT", "Oscar", "Hugo", "Leo", "Max T", "Max V", "Rufus", "Ian" }[i3].toCharArray(), new int[] { 106600, 102950, 101050, 115600, 113000, 109000, 125700, 117700, 117000, 130000, 139960, 132240, 135210, 137060, 136270, 145800 }[i2] * (100 + (i3 << 1)) / 100, true);
                }
              }
              else
              {
                this.lineData = new char[16][][];
                this.lineWidths = new int[16][];
                for (int i2 = 0; i2 < 16; i2++)
                {
                  this.lineData[i2] = new char[1][];
                  this.lineWidths[i2] = new int[1];
                  // Each track gets a single entry of 360000, the same value as the race time cap.
                  addTrackTime(i2, "LOEB".toCharArray(), 360000, true);
                }
              }
              allocGrid();
              break;
            }
            case 2:
            case 4:
              if (step == 2)
              {
                this.carImage = AnimationSequence.loadImage("/licensor.png");
                this.backgroundImage = AnimationSequence.loadImage("/splash.png");
                this.count = 10;
              }
              else
              {
                this.helpLines = loadTextBlock(1);
                if (this.backImage2 == null)
                  this.backImage2 = AnimationSequence.loadImage("/title.png");
                AnimationSequence.flushCache();
              }
              break;
            case 3:
            {
              // The table holds pairs of resource path and MIME type, giving 12 slots. An empty
              // path leaves its slot without data.
              String[] arrayOfString = { "/menu.mid", "audio/midi", "/lose.mid", "audio/midi", "/split_down.mid", "audio/midi", "/split_up.mid", "audio/midi", "/win_edit.mid", "audio/midi", "/reward.mid", "audio/midi", "", "audio/amr", "/beep_high.mid", "audio/midi", "/beep_low.mid", "audio/midi", "", "audio/amr", "", "audio/amr", "", "audio/amr" };
              int k = arrayOfString.length / 2;
              this.blobs = new byte[k][];
              this.musicTypes = new String[k];
              this.musicLoops = new int[k];
              for (int i4 = 0; i4 < k; i4++)
                this.musicLoops[i4] = 1;
              this.clipX = -1;
              this.clipWidth = -1;
              this.holder = new Object();
              for (int i5 = 0; i5 < arrayOfString.length; i5 += 2)
              {
                if (arrayOfString[i5] == "")
                  continue;
                // A slot that already holds data keeps it.
                if (this.blobs[(i5 / 2)] != null)
                  continue;
                String test1 = arrayOfString[i5];
                String test2 = arrayOfString[(i5 + 1)];
                int i10 = i5 / 2;
                if (i10 >= 0)
                  try
                  {
                    // If loading throws or returns null, both the slot and its MIME type stay
                    // null.
                    byte[] arrayOfByte = AnimationSequence.loadResource(test1);
                    if ((i10 >= 0) && (arrayOfByte != null))
                    {
                      this.blobs[i10] = arrayOfByte;
                      this.musicTypes[i10] = test2;
                    }
                  }
                  catch (Exception localException1)
                  {
                  }
              }
              break;
            }
            case 5:
              this.hudText = loadTextBlock(2);
              break;
            case 7:
            {
              String str2 = null;
              String str3 = null;
              if (this.ghostMode)
              {
                str3 = "/Ghost.png";
                str2 = "/Ghost.uspac";
              }
              else
              {
                // nextInt can be negative and % keeps the sign, so the mask clears the sign bit to
                // give 0..5. At most two values are excluded, so the loop always has a choice
                // left. In ghost mode bankOffset keeps its earlier value.
                int j;
                // pick a rival car other than the player's and the previous rival
                do
                  j = (this.random.nextInt() & 0x7FFFFFFF) % 6;
                while ((j == this.altCount) || (j == this.bankOffset));
                this.bankOffset = j;
                switch (j)
                {
                case 0:
                  str3 = "/common.png,/Citroen.png";
                  str2 = "/Citroen.uspac";
                  break;
                case 1:
                  str3 = "/common.png,/Ford.png";
                  str2 = "/Ford.uspac";
                  break;
                case 2:
                  str3 = "/common.png,/Subaru.png";
                  str2 = "/Subaru.uspac";
                  break;
                case 3:
                  str3 = "/common.png,/Munchi.png";
                  str2 = "/Munchi.uspac";
                  break;
                case 4:
                  str3 = "/common.png,/Stobart.png";
                  str2 = "/Stobart.uspac";
                  break;
                case 5:
                  str3 = "/common.png,/Skoda.png";
                  str2 = "/Skoda.uspac";
                }
              }
              this.cursorSprite = new AnimationSequence(str2, str3);
              this.bottomSprite = new AnimationSequence("/Shadow.uspac", "/Shadow.png");
              break;
            }
            case 9:
            {
              int track = this.attemptCount;
              try
              {
                DataInputStream localDataInputStream = AnimationSequence.openStream("/track" + track + ".bin");
                try
                {
                  int j = localDataInputStream.readUnsignedByte();
                  this.bitStream = new byte[j];
                  for (int i6 = 0; i6 < j; i6++)
                    this.bitStream[i6] = localDataInputStream.readByte();
                  // These arrays are sized j + 1 and filled with -1, meaning a section has no
                  // objects; the race hit scan stops at once on -1. Section ids used as indexes
                  // here must stay below j + 1.
                  this.channelStart = new short[j + 1];
                  this.channelEnd = new short[j + 1];
                  for (int i7 = 0; i7 < j + 1; i7++)
                  {
                    this.channelStart[i7] = -1;
                    this.channelEnd[i7] = -1;
                  }
                  int k = localDataInputStream.readUnsignedByte();
                  int[] arrayOfInt = new int[k];
                  for (int i8 = 0; i8 < k; i8++)
                    arrayOfInt[i8] = localDataInputStream.readByte();
                  // In arcade mode the ghost bytes are still read to keep the stream aligned, but
                  // carIndex and ghostTimes keep their earlier values.
                  if (!this.arcadeMode)
                  {
                    this.carIndex = k;
                    this.ghostTimes = new int[k];
                    for (int i9 = 0; i9 < k; i9++)
                      this.ghostTimes[i9] = arrayOfInt[i9];
                  }
                  int i10 = localDataInputStream.readUnsignedByte();
                  this.cellBase = new int[i10];
                  this.bendAmounts = new int[i10];
                  this.deltaValues = new int[i10];
                  for (int i11 = 0; i11 < i10; i11++)
                  {
                    // The leading byte of each section record is dropped, but it must still be
                    // read to keep the stream aligned.
                    localDataInputStream.readUnsignedByte();
                    int i13 = localDataInputStream.readShort();
                    int i14 = localDataInputStream.readShort();
                    int i15 = localDataInputStream.readUnsignedByte();
                    // Both offsets zero means a straight, with length i15 << 13; for example, 10
                    // gives 81920. When both offsets are nonzero, i14 wins and i13 is ignored.
                    if ((i14 == 0) && (i13 == 0))
                    {
                      this.cellBase[i11] = (i15 << 1 << 12);
                    }
                    else if (i14 != 0)
                    {
                      this.bendAmounts[i11] = (i14 << 12);
                      this.cellBase[i11] = (mulFixed(Math.abs(this.bendAmounts[i11]), 25735) / 64 * i15);
                    }
                    else
                    {
                      this.deltaValues[i11] = (i13 << 12);
                      this.cellBase[i11] = (mulFixed(Math.abs(this.deltaValues[i11]), 25735) / 16 * i15);
                    }
                  }
                  int i12 = localDataInputStream.readShort();
                  this.segmentLengths = new int[i12];
                  this.effectCodes = new byte[i12];
                  this.columnTable = new int[i12];
                  for (int i16 = 0; i16 < i12; i16++)
                  {
                    int i17 = localDataInputStream.readUnsignedByte();
                    int i18 = localDataInputStream.readByte();
                    int i19 = localDataInputStream.readUnsignedByte();
                    int i20 = localDataInputStream.readUnsignedByte() << 12;
                    int i21 = this.cellBase[i19];
                    int i22 = mulFixed(divFixed(i20, i21 / 2), i21);
                    // pathIndex is post-decremented here. If it is n on entry, the (n+1)-th object
                    // of type 15, 16 or 17 becomes the player start (playerSegment, armor). After
                    // that pathIndex is negative and never matches again. The start distance uses
                    // the position before the clamp below.
                    if ((i17 == 15) || (i17 == 16) || (i17 == 17))
                      if (this.pathIndex-- == 0)
                      {
                        int sum = 0;
                        this.playerSegment = i16;
                        // Adds up the lengths of the sections that come before the first
                        // occurrence of this object's section in bitStream order. The result is
                        // the start object's distance from the track start. The section must
                        // appear in bitStream. If it doesn't, the index runs off the array, the
                        // exception ends the whole step, and the rest of the track file stays
                        // unread.
                        for (int i24 = 0; this.bitStream[i24] != i19; i24++)
                          sum += this.cellBase[this.bitStream[i24]];
                        this.armor = (sum + i22);
                      }
                    // Positions are clamped to the section length only after the start distance
                    // has been taken. The marker table read below is never clamped.
                    i22 = i22 <= i21 ? i22 : i21;
                    // The lateral byte is scaled so that ±50 maps to ±16384, the road edges the
                    // car is held inside during the race. For example, 25 gives 8192 and -50 gives
                    // -16384.
                    int i23 = (i18 << 14) / 50;
                    // channelStart and channelEnd keep the first and last object index for each
                    // section. The hit scan tests every index between them, so objects must be
                    // stored grouped by section, or objects from other sections get tested too.
                    if (this.channelStart[i19] == -1)
                      this.channelStart[i19] = (short)i16;
                    this.channelEnd[i19] = (short)i16;
                    this.segmentLengths[i16] = i22;
                    this.effectCodes[i16] = (byte)i17;
                    this.columnTable[i16] = i23;
                  }
                  int i16 = localDataInputStream.readShort();
                  this.hudBytes = new byte[i16];
                  this.colorTable = new int[i16];
                  this.keyValues = new byte[i16];
                  for (int i17 = 0; i17 < i16; i17++)
                  {
                    int i18 = localDataInputStream.readUnsignedByte();
                    int i19 = localDataInputStream.readUnsignedByte();
                    int i20 = localDataInputStream.readUnsignedByte() << 12;
                    int i21 = this.cellBase[i19];
                    int i22 = mulFixed(divFixed(i20, i21 / 2), i21);
                    this.hudBytes[i17] = (byte)i19;
                    this.colorTable[i17] = i22;
                    this.keyValues[i17] = (byte)i18;
                  }
                  // This gives the total track length in bitStream order. It adds onto chapter, so
                  // the race reset step must zero chapter before this step runs, or lengths from
                  // an earlier track carry over.
                  for (int i17 = 0; i17 < j; i17++)
                    this.chapter += this.cellBase[this.bitStream[i17]];
                  this.lapTimes = new int[4];
                  int total = 0;
                  int[] arrayOfInt1 = { 1 };
                  // The first three splits come from the type-1 markers and the last one is the
                  // remainder, so the four entries always sum to chapter.
                  for (int i18 = 0; i18 < this.lapTimes.length - 1; i18++)
                  {
                    int i19 = searchPattern(arrayOfInt1, this.chapter, 0, total)[0];
                    total += i19;
                    this.lapTimes[i18] = i19;
                  }
                  this.lapTimes[(this.lapTimes.length - 1)] = (this.chapter - total);
                  this.checkpoints = new int[localDataInputStream.readUnsignedByte()];
                  for (int i18 = 0; i18 < this.checkpoints.length; i18++)
                    this.checkpoints[i18] = localDataInputStream.readInt();
                  this.bonusValues = new int[localDataInputStream.readUnsignedByte()];
                  for (int i17 = 0; i17 < this.bonusValues.length; i17++)
                    this.bonusValues[i17] = localDataInputStream.readInt();
                  this.baseX = localDataInputStream.readUnsignedByte();
                  this.baseVisible = localDataInputStream.readBoolean();
                  this.bonusTimes = new int[4];
                  for (int i17 = 0; i17 < 4; i17++)
                    this.bonusTimes[i17] = localDataInputStream.readInt();
                  this.rowEnds = new int[localDataInputStream.readUnsignedByte()];
                  for (int i17 = 0; i17 < this.rowEnds.length; i17++)
                    this.rowEnds[i17] = localDataInputStream.readInt();
                  this.permutation = new int[localDataInputStream.readUnsignedByte()];
                  for (int i17 = 0; i17 < this.permutation.length; i17++)
                    this.permutation[i17] = localDataInputStream.readInt();
                  this.difficulty = localDataInputStream.readUnsignedByte();
                  int i17 = localDataInputStream.readUnsignedByte();
                  int i18 = localDataInputStream.readUnsignedByte();
                  // Dividing before multiplying keeps long tracks from overflowing int, at the
                  // cost of dropping the remainder below 100. For example, chapter 4096050 with 30
                  // gives 40960 * 30 = 1228800.
                  this.carPos = (this.chapter / 100 * i17);
                  this.maxX = (this.chapter / 100 * i18);
                  this.comboLimit = localDataInputStream.readUnsignedByte();
                  // Field 2 is MONTH, counted from 0, and field 5 is DAY_OF_MONTH. On that day the
                  // comboLimit and difficulty just read from the file are replaced.
                  Calendar localCalendar = Calendar.getInstance();
                  // December 25th
                  if ((localCalendar.get(2) == 11) && (localCalendar.get(5) == 25))
                  {
                    this.comboLimit = 2;
                    this.difficulty = 100;
                  }
                }
                finally
                {
                  localDataInputStream.close();
                }
              }
              catch (Exception localException2)
              {
              }
              break;
            }
            case 10:
            {
              int track = this.attemptCount;
              // Tiles load only when tileSprite is unset. A track outside 0..15 passes null paths.
              if (this.tileSprite == null)
              {
                String i10;
                String i28;
                switch (track)
                {
                case 0:
                  i10 = "/MountainTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png,/RusticBuilding.png,/Cliff.png";
                  break;
                case 1:
                  i10 = "/SnowTrackElements.uspac";
                  i28 = "/FirTreeSnow_s.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/SnowMound.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/LogCabin.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png";
                  break;
                case 2:
                  i10 = "/NorwayTrackElements.uspac";
                  i28 = "/FirTreeSnow_s.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/SnowMound.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/LogCabin.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png";
                  break;
                case 3:
                  i10 = "/MexicoTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeNoLeaves.png,/Spectators2.png,/cactus.png,/Cliff.png,/Shrub.png";
                  break;
                case 4:
                  i10 = "/PortugalTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/Boulder.png,/RusticBuilding.png";
                  break;
                case 5:
                  i10 = "/ArgentinaTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/SnowMound.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/LogCabin.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/RusticBuilding.png,/Shrub.png";
                  break;
                case 6:
                  i10 = "/ItalyTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/RusticBuilding.png,/Cliff.png";
                  break;
                case 7:
                  i10 = "/GreeceTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/SnowMound.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/RusticBuilding.png";
                  break;
                case 8:
                  i10 = "/FinlandTrackElements.uspac";
                  i28 = "/FirTree.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png,/Shrub.png";
                  break;
                case 9:
                  i10 = "/GermanyTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";
                  break;
                case 10:
                  i10 = "/NewZealandTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png";
                  break;
                case 11:
                  i10 = "/SpainTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/RusticBuilding.png";
                  break;
                case 12:
                  i10 = "/FranceTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/RusticBuilding.png";
                  break;
                case 13:
                  i10 = "/JapanTrackElements.uspac";
                  i28 = "/FirTree.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/LogStack.png,/TreeStump.png,/Shrub.png,/CrashedCar.png";
                  break;
                case 14:
                  i10 = "/IrelandTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FencePost.png,/LogStack.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png,/Cliff.png,/FallenLog.png,/CrashedCar.png";
                  break;
                case 15:
                  i10 = "/WalesTrackElements.uspac";
                  i28 = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png";
                  break;
                default:
                  i10 = null;
                  i28 = null;
                }
                this.tileSprite = new AnimationSequence(i10, i28);
              }
              break;
            }
            case 11:
            {
              int track = this.attemptCount;
              String str7;
              String str6;
              switch (track)
              {
              case 0:
                str7 = "/MonteCarloHills.png";
                str6 = "/MonteCarloHorizon.png";
                break;
              case 1:
                str7 = "/SwedenHills.png";
                str6 = "/SwedenHorizon.png";
                break;
              case 2:
                str7 = "/NorwayHills.png";
                str6 = "/NorwayHorizon.png";
                break;
              case 3:
                str7 = "/MexicoHills.png";
                str6 = "/MexicoHorizon.png";
                break;
              case 4:
                str7 = "/PortugalHills.png";
                str6 = "/PortugalHorizon.png";
                break;
              case 5:
                str7 = "/ArgentinaHills.png";
                str6 = "/ArgentinaHorizon.png";
                break;
              case 6:
                str7 = "/ItalyHills.png";
                str6 = "/ItalyHorizon.png";
                break;
              case 7:
                str7 = "/GreeceHills.png";
                str6 = "/GreeceHorizon.png";
                break;
              case 8:
                str7 = "/FinlandHills.png";
                str6 = "/FinlandHorizon.png";
                break;
              case 9:
                str7 = "/GermanHills.png";
                str6 = "/GermanHorizon.png";
                break;
              case 10:
                str7 = "/NewZealandHills.png";
                str6 = "/NewZealandHorizon.png";
                break;
              case 11:
                str7 = "/SpainHills.png";
                str6 = "/SpainHorizon.png";
                break;
              case 12:
                str7 = "/FranceHills.png";
                str6 = "/FranceHorizon.png";
                break;
              case 13:
                str7 = "/JapanHills.png";
                str6 = "/JapanHorizon.png";
                break;
              case 14:
                str7 = "/IrelandHills.png";
                str6 = "/IrelandHorizon.png";
                break;
              case 15:
                str7 = "/WalesHills.png";
                str6 = "/WalesHorizon.png";
                break;
              default:
                str7 = null;
                str6 = null;
              }
              // The horizon image is replaced only when a path exists; the hills image is always
              // reassigned.
              if (str6 != null)
                this.bgImage2 = AnimationSequence.loadImage(str6);
              this.bgImage = AnimationSequence.loadImage(str7);
              break;
            }
            case 12:
            {
              int track = this.attemptCount;
              // The row count is made even so that every pair of rows has a strip; for example, 61
              // becomes 60, giving 30 strips.
              int rows = barWidth - rowForDepth(0, 221184) + 1;
              if (rows % 2 == 1)
                rows--;
              String surface = null;
              switch (track)
              {
              case 0:
                surface = "/AsphaltTrack.png";
                break;
              case 1:
              case 2:
                surface = "/snowandice.png";
                break;
              case 3:
              case 4:
                surface = "/SandyGravelTrack.png";
                break;
              case 5:
                surface = "/GravelTrack.png";
                break;
              case 6:
              case 7:
                surface = "/RedGravelTrack.png";
                break;
              case 8:
                surface = "/GravelTrack.png";
                break;
              case 9:
                surface = "/AsphaltTrack.png";
                break;
              case 10:
                surface = "/GravelTrack.png";
                break;
              case 11:
              case 12:
                surface = "/AsphaltTrack.png";
                break;
              case 13:
                surface = "/GravelTrack.png";
                break;
              case 14:
                surface = "/AsphaltTrack.png";
                break;
              case 15:
                surface = "/MudTrack.png";
              }
              this.carRecords = new AnimationSequence[rows >> 1];
              // one scaled road strip per pair of screen rows
              for (int i3 = 0; i3 < rows; i3++)
              {
                int slot = i3 >> 1;
                int depth = depthForRow(barWidth - i3, 0);
                int scale = scaleForDepth(depth);
                int stripWidth = mulFixed(depth, divFixed(2048, 221184));
                // Each pair of rows shares one strip, built from the even row's depth and scale.
                if (this.carRecords[slot] == null)
                  this.carRecords[slot] = new AnimationSequence(surface, scale, 4096, 16777215, stripWidth);
              }
              this.sampleBuf = new short[barWidth];
              this.kinds = new byte[barWidth];
              this.byteBuffer = new byte[barWidth];
              break;
            }
            case 13:
              this.bossSprite = AnimationSequence.create("/HudElements.uspac", "/hud_elements.png,/newspaper.png", 0, 0, 0, 0, 0, null);
              break;
            case 14:
              this.connector = new DialogManager();
              this.carModel = ((MIDlet)AppContext.midlet).getAppProperty("OPERATORCOMMUNITY");
              this.awaitingInput = true;
              break;
            case 15:
            {
              // Record "a" is read in a fixed order the writer must match: name, scores, times per
              // track, the 16 × 4 grid, text, profile, tables and counters. Fields are assigned as
              // they are read, so a short record leaves the earlier fields updated and the later
              // ones as they were. dataLoaded becomes true whether or not the record exists.
              byte[] arrayOfByte1 = loadRecord("a");
              if (arrayOfByte1 != null)
              {
                ByteArrayInputStream localByteArrayInputStream1 = new ByteArrayInputStream(arrayOfByte1);
                DataInputStream localDataInputStream2 = new DataInputStream(localByteArrayInputStream1);
                try
                {
                  try
                  {
                    this.playerName = localDataInputStream2.readUTF().toCharArray();
                    int scoreCount = localDataInputStream2.readInt();
                    this.doorTexts = new char[scoreCount][];
                    this.doorTable = new int[scoreCount];
                    for (int i10 = 0; i10 < scoreCount; i10++)
                    {
                      this.doorTexts[i10] = localDataInputStream2.readUTF().toCharArray();
                      this.doorTable[i10] = localDataInputStream2.readInt();
                    }
                    int timeCount = localDataInputStream2.readInt();
                    // Only the inner arrays are replaced, so lineData and lineWidths must already
                    // hold 16 entries from the setup step.
                    for (int i10 = 0; i10 < 16; i10++)
                    {
                      this.lineData[i10] = new char[timeCount][];
                      this.lineWidths[i10] = new int[timeCount];
                      for (int i28 = 0; i28 < timeCount; i28++)
                      {
                        this.lineData[i10][i28] = localDataInputStream2.readUTF().toCharArray();
                        this.lineWidths[i10][i28] = localDataInputStream2.readInt();
                      }
                    }
                    // allocGrid runs first because the following reads fill altGrid rows in place.
                    allocGrid();
                    for (int i10 = 0; i10 < 16; i10++)
                    {
                      int[] localObject = this.altGrid[i10];
                      for (int i28 = 0; i28 < 4; i28++)
                        localObject[i28] = localDataInputStream2.readInt();
                    }
                    this.currentText = localDataInputStream2.readUTF().toCharArray();
                    setProfile(localDataInputStream2.readInt(), localDataInputStream2.readUTF(), localDataInputStream2.readUTF());
                    int[] localObject1 = new int[16];
                    for (int i28 = 0; i28 < 16; i28++)
                      localObject1[i28] = localDataInputStream2.readInt();
                    this.demoTable = localObject1;
                    this.countA = localDataInputStream2.readInt();
                    this.limitA = localDataInputStream2.readInt();
                    short[] localObject2 = new short[6];
                    for (int i28 = 0; i28 < 6; i28++)
                      localObject2[i28] = localDataInputStream2.readShort();
                    int[] localObject3 = new int[16];
                    int[] arrayOfInt2 = new int[16];
                    this.demoData = localObject2;
                    for (int i28 = 0; i28 < 16; i28++)
                    {
                      localObject3[i28] = localDataInputStream2.readInt();
                      arrayOfInt2[i28] = localDataInputStream2.readInt();
                    }
                    this.altRow = localObject3;
                    this.altEnds = arrayOfInt2;
                    this.countC = localDataInputStream2.readInt();
                    this.gemCount = localDataInputStream2.readInt();
                    this.limitB = localDataInputStream2.readInt();
                    this.countNext = localDataInputStream2.readInt();
                    selectedIndex = localDataInputStream2.readInt();
                  }
                  finally
                  {
                    localDataInputStream2.close();
                  }
                }
                catch (Exception localException3)
                {
                }
              }
              this.dataLoaded = true;
              break;
            }
            case 16:
            {
              byte[] arrayOfByte1 = loadRecord("b");
              if (arrayOfByte1 != null)
              {
                ByteArrayInputStream localByteArrayInputStream2 = new ByteArrayInputStream(arrayOfByte1);
                DataInputStream localDataInputStream2 = new DataInputStream(localByteArrayInputStream2);
                try
                {
                  try
                  {
                    // Record "b" holds the visibility flag, then the language index. If it is
                    // missing or fails, the defaults from the setup step remain.
                    setVisible(localDataInputStream2.readBoolean());
                    setLanguage(localDataInputStream2.readInt());
                  }
                  finally
                  {
                    localDataInputStream2.close();
                  }
                }
                catch (Exception localException4)
                {
                }
              }
              this.dataLoaded = true;
              break;
            }
            case 17:
              this.bitmapA = labelAt(29, this.headingText, 0);
              this.altCmdHolder = labelAt(33, this.headingText, 0);
              this.altLeftCommand = labelAt(29, this.headingText, 0);
              this.cmdAccept = labelAt(29, this.headingText, 0);
              this.cancelCommand = labelAt(30, this.headingText, 0);
              this.extraCommand = labelAt(30, this.headingText, 0);
              this.beepHighImage = labelAt(34, this.headingText, 0);
              this.alternateCommand = labelAt(31, this.headingText, 0);
              labelAt(38, this.headingText, 0);
              this.bitmapE = labelAt(30, this.headingText, 0);
              this.moreAboveText = labelAt(36, this.headingText, 0);
              this.hudChars = labelAt(37, this.headingText, 0);
              break;
            case 18:
              // Ids 72 and 73 are the same ids the setup step builds text sequences and measures
              // digits with.
              AnimationSequence.registerFont(new int[] { 72 }, "/PROPORTIONAL_PLAIN_MEDIUM");
              AnimationSequence.registerFont(new int[] { 73 }, "/PROPORTIONAL_BOLD_MEDIUM");
              this.cursorTarget = new AnimationSequence(72, false);
              break;
            case 19:
              initCounters();
              resetCursor();
              this.blockX = 60;
              this.blockY = 184;
              this.bonusTable = new int[6];
              break;
            case 6:
            {
              String str3 = null;
              String str2 = null;
              int baseStat = 0;
              int speedStat = 0;
              int heightStat = 0;
              switch (this.altCount)
              {
              case 0:
                speedStat = 7;
                str2 = "/common.png,/Citroen.png";
                baseStat = 8;
                str3 = "/Citroen.uspac";
                heightStat = 9;
                break;
              case 1:
                speedStat = 8;
                str2 = "/common.png,/Ford.png";
                baseStat = 7;
                heightStat = 9;
                str3 = "/Ford.uspac";
                break;
              case 2:
                speedStat = 7;
                str2 = "/common.png,/Subaru.png";
                baseStat = 9;
                str3 = "/Subaru.uspac";
                heightStat = 8;
                break;
              case 3:
                str2 = "/common.png,/Munchi.png";
                speedStat = 9;
                heightStat = 8;
                baseStat = 7;
                str3 = "/Munchi.uspac";
                break;
              case 4:
                str2 = "/common.png,/Stobart.png";
                str3 = "/Stobart.uspac";
                heightStat = 7;
                speedStat = 9;
                baseStat = 8;
                break;
              case 5:
                baseStat = 9;
                str3 = "/Skoda.uspac";
                str2 = "/common.png,/Skoda.png";
                speedStat = 8;
                heightStat = 7;
              }
              // Upgrade levels 1 to 9 are spread over the three stats and always sum to the level.
              // For example, 4 gives base +2, height +1 and speed +1, and 9 gives +3 each. Any
              // other level adds nothing.
              int upgrade = this.arcadeMode ? this.gemCount : this.countNext;
              if ((upgrade > 0) && (upgrade <= 9))
              {
                baseStat += (upgrade + 2) / 3;
                heightStat += upgrade / 3;
                speedStat += (upgrade + 1) / 3;
              }
              this.bodySprite = AnimationSequence.create(str3, str2, 0, 0, 0, 0, 0, null);
              this.anims = AnimationSequence.create("/Effects.uspac", "/Effects.png,/Subaru.png,/HayBaleEffect.png", 0, 0, 0, 0, 0, null);
              this.shadowSprite = AnimationSequence.create("/Shadow.uspac", "/Shadow.png", 0, 0, 0, 0, 0, null);
              // For example, heightStat 9 gives 36864, speedStat 7 gives -114688, and baseStat 8
              // gives 27306.
              this.cameraHeight = (40960 * heightStat / 10);
              this.targetSpeed = (-163840 * speedStat / 10);
              this.baseDistance = (34133 * baseStat / 10);
              this.carSize = new int[2];
              short bodyHeight = this.bodySprite.getData()[5];
              this.carSize[0] = perspectiveDelta(bodyHeight, 20480);
              // carSize[1] is half of carSize[0]. Both serve as the car's box in collision tests.
              this.carSize[1] = (this.carSize[0] / 2);
              break;
            }
            case 8:
              initLayout();
              // Zeroing chapter here must come before the track step that sums section lengths
              // into it.
              this.chapter = 0;
              this.barPositions = new short[15];
              this.barIndexes = new short[15];
              this.barTypes = new byte[15];
              this.itemFlags = new int[15];
              this.barData = new int[6];
              this.enemyCount = -1;
              this.bottomMarkId = -1;
              this.lastX = -1;
              this.angle = -1;
              this.flashTimer = -1;
              entries = new int[10][];
              for (int i2 = 0; i2 < entries.length; i2++)
                entries[i2] = new int[3];
              // frameCount holds the last index of entries, which is 9.
              frameCount = (entries.length - 1);
              break;
            }
            this.blinkTimer = ((this.blinkTimer + 1) % this.barTable.length);
            this.commandsLeft -= 1;
            if (this.commandsLeft <= 0)
            {
              this.commandsLeft = 0;
              // barTable is dropped once the queue empties, so a new queue needs a new table and a
              // positive commandsLeft together.
              this.barTable = null;
              break;
            }
          }
          while (System.currentTimeMillis() - l2 < 100L);
        }
        else
        {
          this.commandIdle = 0;
        }
        // Per-frame work for the screen on top. Screens 1, 2, 7, 6, 8 and 11 wait until
        // progressRatio returns -4096 before replacing the top.
        switch (peekValue())
        {
        case 0:
          this.backImage = AnimationSequence.loadImage("/iplay.png");
          replaceTop(1);
          break;
        case 1:
        case 2:
        case 7:
          if (progressRatio() == -4096)
          {
            this.backImage = null;
            replaceTop(3);
          }
          break;
        case 3:
        case 9:
          tick(100);
          switch (this.screenId)
          {
          case 7:
            if (this.currentScreen.getSelectedId() == 1)
            {
              if ((isFlagSet(17)) || (isFlagSet(18)))
              {
                setVisible(this.flagged ? false : true);
                applyKeyAction(4);
                if (this.flagged)
                  moveCamera(0, 0);
                // The selection is saved and restored because switchState rebuilds the screen.
                int selection = this.currentScreen.getSelection();
                switchState(7);
                this.currentScreen.setSelection(selection);
              }
              this.leftLabel = null;
            }
            break;
          case 24:
          {
            int car = this.altCount;
            int id = this.currentScreen.getSelectedId();
            boolean changed = false;
            // The car choice wraps through 0..5 in both directions. Arcade mode also stores it in
            // countA.
            if ((isFlagSet(17)) && (id == 11))
            {
              car--;
              if (car < 0)
                car = 5;
              this.altCount = car;
              if (this.arcadeMode)
                this.countA = car;
              changed = true;
            }
            else if ((isFlagSet(18)) && (id == 11))
            {
              car++;
              if (car == 6)
                car = 0;
              this.altCount = car;
              if (this.arcadeMode)
                this.countA = car;
              changed = true;
            }
            if (changed)
              switchState(24);
            break;
          }
          case 26:
          case 27:
          {
            int track = this.attemptCount;
            int id = this.currentScreen.getSelectedId();
            if ((isFlagSet(17)) && (id == 14))
            {
              track--;
              if (track < 0)
                track = 15;
              this.attemptCount = track;
              switchState(this.screenId);
            }
            else if ((isFlagSet(18)) && (id == 14))
            {
              track++;
              if (track >= 16)
                track = 0;
              this.attemptCount = track;
              switchState(this.screenId);
            }
            break;
          }
          }
          break;
        case 4:
          tick(100);
          switch (this.screenId)
          {
          case 69:
            if ((this.currentScreen.getSelectedId() == 6) && ((isFlagSet(17)) || (isFlagSet(18))))
            {
              setVisible(this.flagged ? false : true);
              applyKeyAction(4);
              if (this.flagged)
                moveCamera(0, 0);
              int selection = this.currentScreen.getSelection();
              switchState(69);
              this.currentScreen.setSelection(selection);
              this.leftLabel = null;
            }
            break;
          }
          break;
        case 5:
          switch (this.gameState)
          {
          case 1:
            if (isFlagSet(21))
              checkFinished();
            // barRightCenter drops by 3686 each frame, then holds at 16384 and the state moves to
            // 2.
            barRightCenter -= 3686;
            if (barRightCenter <= 16384)
            {
              barRightCenter = 16384;
              changeState(2);
            }
            updatePhysics();
            advanceFrame(100);
            break;
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            if (isFlagSet(21))
              checkFinished();
            this.captionTimer -= 100;
            // States 2 to 7 each last until captionTimer runs out, then step to the next; state 7
            // leads into the race, state 8.
            if (this.captionTimer <= 0)
              changeState(this.gameState + 1);
            updatePhysics();
            if ((!this.arcadeMode) || (this.ghostMode))
              updateState();
            advanceFrame(100);
            break;
          case 8:
          {
            if (isFlagSet(21))
              checkFinished();
            // distance is the race clock, gaining 100 per 100 ms frame, so the 360000 cap stops a
            // race after six minutes. For non-arcade races the brakeTimer limit is checked first.
            this.distance += 100;
            this.brakeTimer -= 100;
            if ((!this.arcadeMode) && (this.brakeTimer <= 0))
            {
              this.brakeTimer = 0;
              changeState(12);
            }
            else if (this.distance >= 360000)
            {
              this.distance = 360000;
              changeState(12);
              this.bonusCount = -1;
            }
            this.captionTimer -= 100;
            if ((this.hudState != -1) && (this.captionTimer <= 0))
              this.hudState = -1;
            updatePhysics();
            if ((!this.arcadeMode) || (this.ghostMode))
              updateState();
            // resolve a collision with the rival car
            if ((!this.arcadeMode) && (this.active2) && (this.speedBoost != 5))
            {
              // segmentsIntersect gives -1 for no contact, otherwise the fraction of this frame's
              // move at contact, where 4096 is the whole move.
              int arg0 = segmentsIntersect(this.carPositions, this.carPositionPrev, this.carSize, this.carEnd, this.carHeading, this.carSize);
              if ((arg0 != -1) && (arg0 <= 4096))
              {
                int[] arg2X = new int[2];
                subVec2(this.carPositions, this.carPositionPrev, arg2X);
                int[] arg3 = new int[2];
                subVec2(this.carEnd, this.carHeading, arg3);
                int[] arg1X = new int[2];
                int[] arg4 = new int[2];
                int i1 = this.carSize[0];
                int i8 = this.carSize[1];
                // This backs the contact point off by 1/4096 at a time until the boxes stop
                // overlapping or the fraction reaches 0, so it can loop up to 4096 times.
                while (true)
                {
                  scaleVec2(arg2X, arg0, arg1X);
                  addVec2(this.carPositionPrev, arg1X, arg1X);
                  scaleVec2(arg3, arg0, arg4);
                  addVec2(this.carHeading, arg4, arg4);
                  if ((!rectsOverlap(arg1X[0], arg1X[1], i1, i8, arg4[0], arg4[1], i1, i8)) || (arg0 <= 0))
                    break;
                  arg0--;
                }
                System.arraycopy(arg1X, 0, this.carPositions, 0, 2);
                System.arraycopy(arg4, 0, this.carEnd, 0, 2);
                this.cursorX = (this.carPositions[1] - this.carPositionPrev[1]);
                int i12 = this.carPositions[0] - this.carEnd[0];
                // In the same lane the speeds are exchanged. Any nonzero difference smaller than
                // 34133 is raised to 34133 with its own sign; a zero difference stays zero.
                // Whatever the player loses, the rival gains.
                if ((i12 < i1) && (i12 > -i1))
                {
                  int i9 = this.distanceCovered - this.rivalSpeed;
                  if ((i9 < 0) && (i9 > -34133))
                    i9 = -34133;
                  else if ((i9 > 0) && (i9 < 34133))
                    i9 = 34133;
                  this.distanceCovered -= i9;
                  this.rivalSpeed += i9;
                  // Only a difference beyond 34133 spins the car. The rival then takes the
                  // player's speed, and balance is set by which side was hit.
                  if ((i9 < -34133) || (i9 > 34133))
                  {
                    this.rivalSpeed = this.distanceCovered;
                    this.balance = (i12 > 0 ? -1965 : 1965);
                    setSubState(5);
                  }
                }
                else
                {
                  // For side contact, the test against 428 uses the incoming magnitude before it
                  // is raised to at least 245. balance is raised to at least 982, then the signs
                  // are set so the cars move apart.
                  this.balance = Math.abs(this.balance);
                  this.offsetX = Math.abs(this.offsetX);
                  if (this.offsetX > 428)
                    setSubState(5);
                  if (this.balance < 982)
                    this.balance = 982;
                  if (this.offsetX < 245)
                    this.offsetX = 245;
                  if (this.carPositions[0] >= this.carEnd[0])
                    this.balance = (-this.balance);
                  else
                    this.offsetX = (-this.offsetX);
                }
                // The unused part of the frame, 4096 - arg0, drives each car's remaining move
                // after contact.
                int i10 = 100 * (4096 - arg0);
                int i9 = mulFixed(this.distanceCovered, i10) / 1000;
                this.cursorX = i9 + this.cursorX;
                this.carPositions[1] += i9;
                int i11 = mulFixed(this.rivalSpeed, i10) / 1000;
                this.carEnd[1] += i11;
              }
            }
            // look for a track object hit in the current segment
            int i2 = this.flagPosition;
            int i3 = currentSegment();
            int[] i4 = new int[2];
            int[] i5 = copyVec2(this.carSize);
            int[] i6 = copyVec2(this.carPositions);
            int[] i7 = copyVec2(this.carPositionPrev);
            int width = this.carSize[0];
            int height = this.carSize[1];
            // Both positions are shifted to the car's left edge to match the object boxes, whose x
            // is moved to the left edge as well.
            i6[0] -= width / 2;
            i7[0] -= width / 2;
            int i1 = this.channelStart[i3];
            int i13 = -1;
            for (; (i1 != -1) && (i13 == -1) && (i1 <= this.channelEnd[i3]); i1++)
            {
              byte i14 = this.effectCodes[i1];
              boolean i15 = i1 == this.playerSegment;
              boolean i16 = (i14 == 15) || (i14 == 16) || (i14 == 17);
              // Only the start object and solid types are tested. A breakable object's code is
              // negated when it is struck, so negative codes are skipped from then on.
              boolean i17 = (i14 >= 0) && (i14 != 18) && (i14 != 23) && (i14 != 44) && (i14 != 45) && (i14 != 42) && (i14 != 43) && (!i16);
              if ((i15) || (i17))
              {
                i4[0] = this.columnTable[i1];
                i4[1] = (baseY + 20480 - this.cameraOffset + this.segmentLengths[i1]);
                short objectHeight;
                if (i14 != 23)
                {
                  AnimationSequence tiles = this.tileSprite;
                  int frame = AnimationSequence.currentFrame(0);
                  // Tile data holds 7 values per object type after 3 leading values. The value at
                  // offset 2 is scaled into the collision box width.
                  objectHeight = ((AnimationSequence)tiles.frames[frame]).getData()[3 + i14 * 7 + 2];
                  i4[1] -= height;
                  i5[1] = height;
                }
                else
                {
                  i4[1] -= 81920;
                  i5[1] = 81920;
                  objectHeight = 208;
                }
                i5[0] = perspectiveDelta(objectHeight, 20480);
                i4[0] -= (i5[0] / 2);
                // The object box doesn't move, so the same array is passed as both its start and
                // end position.
                int i18 = segmentsIntersect(i6, i7, this.carSize, i4, i4, i5);
                if ((i18 != -1) && (i18 <= 4096))
                {
                  int i9 = i4[0];
                  int i10 = i4[1];
                  int i12 = i7[0];
                  // backShown is set when the car's previous box lies wholly before the object in
                  // y and overlaps it in x.
                  this.backShown = ((i7[1] + height <= i10) && (i12 < i9 + i5[0]) && (i12 + width > i9));
                  this.cellCount = 0;
                  int i11 = i9 + i5[0] / 2;
                  // cellCount marks a glancing hit. It is -1 when the object starts right of
                  // centre and its middle is right of the car's middle, 1 when the object lies
                  // left of centre and its middle is left of the car's left edge, and 0 for a
                  // head-on hit. Setting i13 ends the scan at the first hit.
                  if (i9 >= 0)
                  {
                    if ((i9 > 0) && (i11 > i12 + width / 2))
                    {
                      this.cellCount = -1;
                      i13 = i1;
                      continue;
                    }
                  }
                  else if (i11 < i12)
                  {
                    i13 = i1;
                    this.cellCount = 1;
                    continue;
                  }
                  i13 = i1;
                }
              }
            }
            if (i13 != -1)
            {
              byte b1 = this.effectCodes[i13];
              // Types 22 and 27 break when hit above 40960. Speed halves, the code is negated so
              // the object is never hit again, and frameLimit is 3 or 2 depending on which side of
              // the car the object lies.
              if ((this.distanceCovered > 40960) && ((b1 == 22) || (b1 == 27)))
              {
                this.distanceCovered /= 2;
                this.damping = 16384;
                this.effectCodes[i13] = (byte)(-this.effectCodes[i13]);
                this.lastHit = -1;
                this.ammo = -1;
                this.frameLimit = (this.columnTable[i13] <= this.carPositions[0] ? 3 : 2);
              }
              else if (i2 != 6)
              {
                if (this.cellCount != 0)
                {
                  boolean glancing = (b1 == 37) || (b1 == 36);
                  // Types 36 and 37 deflect instead of crashing, as does a hit on the side offsetX
                  // already points to from an earlier deflection. Any other hit calls setState(5).
                  if ((glancing) || (this.offsetX == 857 * this.cellCount))
                  {
                    this.damping = 12288;
                    this.offsetX = (857 * this.cellCount);
                    this.distanceCovered /= 2;
                  }
                  else
                  {
                    setState(5);
                  }
                }
                else
                {
                  setState(5);
                }
              }
            }
            else if (i2 != 5)
            {
              if (i2 == 6)
                setState(7);
            }
            else
            {
              setState(2);
            }
            int halfWidth = this.carSize[0] / 2;
            // The road edges are at ±16384, and each side is clamped only while its flag is set.
            if ((this.dirty2) && (this.carPositions[0] - halfWidth < -16384))
              this.carPositions[0] = (-16384 + halfWidth);
            else if ((this.bottomPressed) && (this.carPositions[0] + halfWidth > 16384))
              this.carPositions[0] = (16384 - halfWidth);
            advanceFrame(100);
            if ((this.arcadeMode) && (this.checkpoint == 100))
            {
              this.bonusCount = -1;
              changeState(13);
            }
            this.lapCount -= 100;
            if (this.lapCount <= 0)
              this.boxLines = null;
            this.bonusTimer = (currentCellBase() - this.cameraOffset);
            // A crash score starts a 1000 ms blink, ten toggles, once segmentIndex is two past the
            // last recorded crash segment.
            if ((this.segmentIndex > this.lastCrashTime + 1) && (this.crashScore > 0))
            {
              this.blinkFrame = this.crashScore;
              this.bonusPoints2 = this.bonusTimer;
              this.lastCrashTime = this.segmentIndex;
              this.blinkTimer2 = 1000;
              this.blinkOn = true;
            }
            if (((this.lastCrashTime != this.segmentIndex) || (this.bonusTimer < 0)) && (this.blinkTimer2 > 0))
            {
              this.blinkTimer2 -= 100;
              this.blinkOn = (!this.blinkOn);
            }
            // This looks for markers of type 2, 4 or 5 within 221184 ahead. Outside arcade mode
            // only type 5 counts.
            int[] marker = searchPattern(new int[] { 2, 4, 5 }, 221184, this.segmentIndex, this.cameraOffset + 20480);
            if ((marker != null) && (marker[0] > this.bestDistance) && ((this.arcadeMode) || (marker[1] == 5)))
            {
              this.bestDistance = marker[0];
              this.chasing = true;
              this.combo = (this.arcadeMode ? 16 : 15);
              this.bonus2 = 200;
            }
            if (marker == null)
            {
              // Without a marker, the distance to the start object stands in. Within 442368, twice
              // the marker range, a warning starts; passing the object clears it.
              int i8 = this.armor - this.carPositionPrev[1];
              int i9 = this.armor - this.carPositions[1];
              if (i9 <= 442368)
              {
                if ((i8 >= 0) && (i9 < 0))
                {
                  this.chasing = false;
                  this.bestDistance = 0;
                }
                else if (i8 > 442368)
                {
                  this.chasing = true;
                  this.bestDistance = i9;
                  this.combo = 15;
                }
                marker = new int[] { i9 };
              }
            }
            if (this.bestDistance > 0)
            {
              if (marker != null)
              {
                this.bonus2 -= 100;
                if (this.bonus2 < 0)
                {
                  this.chasing = (!this.chasing);
                  // The blink interval shrinks as the marker nears, from 200 down to 25; halfway
                  // gives 25 + 87 = 112.
                  this.bonus2 = (25 + marker[0] * 175 / this.bestDistance);
                }
              }
              else
              {
                this.chasing = true;
                this.bestDistance = 0;
              }
            }
            // award points for a jump once the car lands
            if ((this.arcadeMode) && (this.lastAction == 4))
            {
              if ((!this.finished2) && (this.flagPosition == 9))
              {
                this.finished2 = true;
              }
              else if (((this.finished2) && (this.remaining <= 0)) || ((!this.finished2) && (this.segmentIndex > this.lapLimit)))
              {
                this.lastAction = -1;
                int jump = this.jumpLength;
                int reward = 0;
                // Rewards are 2000 from 8192, 1500 from 6144, 1000 from 4096, 500 from 2048, and 0
                // below that; there is none when flagPosition is 6 or 7. A reward of 1500 or more
                // goes to state 10; 500 or 1000 goes to state 9.
                if ((this.flagPosition != 7) && (this.flagPosition != 6))
                  if (jump < 8192)
                  {
                    if (jump < 6144)
                    {
                      if (jump < 4096)
                      {
                        if (jump >= 2048)
                          reward = 500;
                      }
                      else
                        reward = 1000;
                    }
                    else
                      reward = 1500;
                  }
                  else
                    reward = 2000;
                this.bonusPoints += reward;
                setLabels(Integer.toString(reward).toCharArray(), 1000, null, 0);
                this.chasing = false;
                this.bestDistance = 0;
                if (reward < 1500)
                {
                  if (reward >= 500)
                    changeState(9);
                }
                else
                {
                  changeState(10);
                }
              }
            }
            break;
          }
          case 10:
            if (isFlagSet(21))
              checkFinished();
            this.countdown2 -= 100;
            if (this.countdown2 <= 0)
            {
              changeState(8);
              // Both caches are dropped when the caption ends.
              AnimationSequence.imageCache = null;
              AnimationSequence.dataCache = null;
            }
            break;
          case 11:
            if (isFlagSet(21))
              checkFinished();
            updatePhysics();
            if ((!this.arcadeMode) || (this.ghostMode))
              updateState();
            advanceFrame(100);
            this.lapCount -= 100;
            if ((this.lapCount <= 0) || (isFlagSet(14)))
              advanceStage();
            break;
          case 12:
            if (isFlagSet(21))
              checkFinished();
            updatePhysics();
            if ((!this.arcadeMode) || (this.ghostMode))
              updateState();
            advanceFrame(100);
            // The finish waits for the car to stop. Outside arcade mode the clock keeps running
            // while the car still rolls.
            if (this.distanceCovered == 0)
            {
              this.lapCount -= 100;
              if (this.lapCount <= 0)
              {
                this.dead = false;
                if (this.arcadeMode)
                {
                  for (int i1 = 0; i1 < 4; i1++)
                    this.averages[i1] = (90000 * (i1 + 1));
                  this.currentIndex = (findSlotAbove() + 1);
                  advanceStage();
                }
                else
                {
                  changeState(14);
                }
              }
            }
            else
            {
              this.dead = true;
              if (!this.arcadeMode)
                this.distance += 100;
            }
            break;
          case 13:
            if (isFlagSet(21))
              checkFinished();
            updatePhysics();
            advanceFrame(100);
            if (this.distanceCovered == 0)
            {
              this.lapCount -= 100;
              if (this.lapCount <= 0)
                changeState(14);
            }
            else
            {
              this.distance += 100;
            }
            break;
          case 14:
            // Flag 21 restarts the race at state 1; flag 22 resets and returns to screen 2.
            if (isFlagSet(21))
              changeState(1);
            if (isFlagSet(22))
            {
              resetState();
              replaceTop(2);
            }
            updateCarPhysics();
            break;
          }
          break;
        case 6:
          if (progressRatio() == -4096)
            replaceTop(5);
          break;
        case 8:
          if (progressRatio() == -4096)
            replaceTop(3);
          break;
        case 10:
          tick(100);
          break;
        case 11:
          if (progressRatio() == -4096)
            replaceTop(10);
          break;
        }
      }
      i++;

      // serviceRepaints blocks until the pending paint is done, so each frame is drawn after its
      // update and outside lock.
      repaint();
      serviceRepaints();

      this.frameCount2 += 1;
      int i1;
      synchronized (this)
      {
        // With pauseTicks 1, state is flushed, 2 is stored and the thread waits on this until
        // notified; wait releases the monitor. With 3, the same flush runs and the loop carries on
        // with 0.
        if (this.pauseTicks == 1)
        {
          markFlags();
          updateState2();
          this.pauseTicks = 2;
          try
          {
            wait();
          }
          catch (Exception localException7)
          {
          }
        }
        else if (this.pauseTicks == 3)
        {
          markFlags();
          updateState2();
          this.pauseTicks = 0;
        }
        i1 = 1;
      }
      // keep a steady 100 ms frame, sleeping at least once per frame
      while (true)
      {
        long l3 = System.currentTimeMillis();
        // elapsedTicks moves to the time the frame ended, not forward by 100, so overruns are
        // never caught up. For example, a 130 ms frame still sleeps 1 ms, and the next frame
        // counts from its end.
        int j = (int)(100L - (l3 - this.elapsedTicks));
        if (i1 != 0)
        {
          i1 = 0;
          j = Math.max(1, j);
        }
        if (j <= 0)
        {
          this.elapsedTicks = l3;
          char[][] localObject7 = this.lines;
          // Once a second, lines[0] gets the number of frames counted, but only while it is shown.
          if (l3 - l1 > 1000L)
          {
            if (localObject7[0] != null)
              localObject7[0] = Integer.toString(i).toCharArray();
            l1 = l3;
            i = 0;
          }
          if (localObject7[2] != null)
          {
            localObject7[2] = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray();
            localObject7[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
          }
          break;
        }
        try
        {
          Thread.sleep(j);
        }
        catch (Exception localException6)
        {
        }
      }
    }
    // This is reached only after paused has been cleared.
    if (AppContext.midlet != null)
      ((MIDlet)AppContext.midlet).notifyDestroyed();
  }
}
