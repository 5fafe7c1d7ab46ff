package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game screen and per-frame driver: updateGame runs queued loading actions, then advances
 * whichever screen is on top of the stack.
 */
public final class RallyGame extends GameCanvas implements Runnable {
   public static int pendingState = -1;
   protected int baseIndex;
   protected int cursorCol;
   private int phase;
   private boolean ready;
   private int[] baseLevels;
   private int columnCount;
   private int[] noteOffsets;
   private int counter;
   private int[] arcLengths;
   private int[] codeLengths;
   private short[] shortTable;
   private int beatOffset;
   private int[] angleTable;
   private int tick;
   private int[] driverTimes;
   private int[] carTimes;
   private int stepIndex;
   private int stepCount;
   private boolean jumpStarted;
   private int lastEvent;
   private int gear;
   private int lapNumber;
   private int scrollOffset;
   private int pendingCount;
   private int distance;
   private int elapsed2;
   private int fuel;
   private byte[] ringBuffer;
   private int[] palette;
   private BitmapFont[] itemArray;
   private short[] tileYs;
   private byte[] bytesOut;
   private byte[] noteSprites;
   private byte[] bytesCache;
   private int[] checkpointTimes;
   private short[] noteYs;
   private short[] lastIndex;
   private byte[] byteData;
   private int[] eventOffsets;
   private byte[] eventValues;
   private short[] driverSpeeds;
   private int attempts;
   private int pendingDelay;
   private int baseDistance;
   private int lastMarker;
   private int idleTicks;
   private int splitIndex;
   private int loadStep;
   private char[][] driverNames;
   private BitmapFont spriteSheet;
   private char[][] fontData;
   private int cursorIndex;
   private BitmapFont cancelItem;
   private BitmapFont textFont;
   private int columnGap;
   private char[][] hudLines;
   private int colonWidth;
   private int dotWidth;
   private Image background;
   private int endDelay;
   private Image icon;
   private Object cmdRetry;
   private Object cmdBack;
   private Object okCommand;
   private Object backCommand;
   private Object arrowLeft;
   private Object arrowRight;
   private int bestRank;
   private Object backCommand2;
   private int positionDelta;
   private Object altKey;
   private int lapIndex;
   private Object cmdGo;
   private int nextCommandId;
   private char[] labelText;
   private int flashTimer;
   private char[] bottomLabel;
   private boolean flashOn;
   private char[] inputText;
   private int livesLeft;
   private Random random;
   private short[] driverPositions;
   private byte[] driverStates;
   private int[] drawRects;
   private boolean chasing;
   private int[] actionQueue;
   private int historyStart;
   private int historyCount;
   int[] trackSplits;
   int[] trackBonuses;
   int[] nameScores;
   char[][] nameTable;
   int[][] itemIds;
   char[][][] itemLabels;
   char[][] hintLines;
   Image background2;
   int splitBonus;
   Image backgroundImage;
   int[] barLevels;
   BitmapFont trackFile;
   int cameraX;
   int nextSprite;
   boolean autoAdvance;
   int distance2;
   int[] checkpointBonus;
   int state;
   boolean demoMode;
   int bonusCount;
   int bonusTotal;
   boolean steerInDemo;
   int activeSlot;
   int currentIndex;
   int lastScore;
   int startPosition;
   int elapsedTime;
   int[] rivalTimes;

   /**
    * Called once per frame with delta, the elapsed milliseconds; timers below count down by delta.
    */
   public final void updateGame(int delta) {
      // Only while loading actions are queued; when the queue is empty, loadStep is reset to 0
      // instead.
      if (this.historyCount > 0) {
         long startTime = System.currentTimeMillis();

         // run queued loading steps for at most 100 ms per frame
         do {
            // historyStart is the head of a circular queue over actionQueue, and historyCount is
            // the number of actions still pending.
            int action = this.actionQueue[this.historyStart];
            switch(action) {
            case 0:
               this.fontData = this.loadTable(0);
               break;
            case 1: {
               // Reads the application property from the MIDlet; the result is null when the
               // property is not set.
               this.demoProperty = ((MIDlet)Main.instance).getAppProperty("UNITYDEMOMODE");
               // square roots of 0..256 in 16.16 fixed point
               GameCanvas.sqrtTable = new long[]{0L, 65536L, 92682L, 113512L, 131072L, 146543L, 160530L, 173392L, 185364L,
                       196608L, 207243L, 217358L, 227023L, 236293L, 245213L, 253820L, 262144L, 270212L,
                       278046L, 285665L, 293086L, 300324L, 307391L, 314300L, 321060L, 327680L, 334169L,
                       340535L, 346784L, 352922L, 358955L, 364889L, 370728L, 376476L, 382137L, 387716L,
                       393216L, 398640L, 403991L, 409272L, 414486L, 419635L, 424722L, 429748L, 434717L,
                       439629L, 444487L, 449292L, 454047L, 458752L, 463410L, 468021L, 472587L, 477109L,
                       481589L, 486028L, 490427L, 494786L, 499107L, 503392L, 507640L, 511853L, 516031L,
                       520176L, 524288L, 528368L, 532417L, 536435L, 540424L, 544383L, 548314L, 552216L,
                       556091L, 559940L, 563762L, 567558L, 571330L, 575076L, 578798L, 582497L, 586172L,
                       589824L, 593454L, 597061L, 600647L, 604212L, 607756L, 611279L, 614782L, 618265L,
                       621729L, 625174L, 628599L, 632006L, 635395L, 638766L, 642119L, 645455L, 648773L,
                       652075L, 655360L, 658629L, 661881L, 665118L, 668339L, 671544L, 674734L, 677910L,
                       681070L, 684216L, 687347L, 690465L, 693568L, 696657L, 699733L, 702795L, 705844L,
                       708880L, 711903L, 714913L, 717911L, 720896L, 723869L, 726829L, 729778L, 732715L,
                       735640L, 738553L, 741455L, 744346L, 747225L, 750094L, 752951L, 755798L, 758634L,
                       761460L, 764275L, 767079L, 769874L, 772658L, 775432L, 778197L, 780952L, 783697L,
                       786432L, 789158L, 791875L, 794582L, 797280L, 799969L, 802649L, 805320L, 807982L,
                       810636L, 813280L, 815917L, 818544L, 821164L, 823775L, 826378L, 828972L, 831559L,
                       834137L, 836708L, 839270L, 841825L, 844372L, 846912L, 849444L, 851968L, 854485L,
                       856994L, 859497L, 861991L, 864479L, 866960L, 869433L, 871900L, 874359L, 876812L,
                       879258L, 881697L, 884129L, 886555L, 888974L, 891386L, 893792L, 896191L, 898584L,
                       900971L, 903351L, 905726L, 908093L, 910455L, 912811L, 915160L, 917504L, 919842L,
                       922173L, 924499L, 926819L, 929133L, 931442L, 933744L, 936041L, 938333L, 940619L,
                       942899L, 945174L, 947443L, 949707L, 951965L, 954219L, 956466L, 958709L, 960946L,
                       963179L, 965406L, 967627L, 969844L, 972056L, 974263L, 976464L, 978661L, 980853L,
                       983040L, 985222L, 987399L, 989572L, 991740L, 993903L, 996061L, 998215L, 1000364L,
                       1002508L, 1004648L, 1006783L, 1008914L, 1011040L, 1013162L, 1015279L, 1017392L,
                       1019501L, 1021605L, 1023705L, 1025801L, 1027892L, 1029979L, 1032062L, 1034141L,
                       1036215L, 1038286L, 1040352L, 1042414L, 1044472L, 1046526L, 1048576L};
               // Everything from here to the end of this case is one-time setup for fonts, scores
               // and input.
               this.random = new Random();
               this.stack = new BitmapFont(false);
               this.focusIndex = -1;
               this.shortBuffer = new short[40];
               this.inputText = new char[0];
               this.setInputEnabled(false);
               // Each code string is registered separately, so their order is the order in which
               // addCode sees them.
               this.addCode("#3000");
               this.addCode("#8463");
               this.addCode("#1983");
               this.addCode("#1989");
               this.addCode("#7469");
               this.addCode("#2769");
               this.addCode("#6736");
               this.addCode("#2264");
               // Starts with a placeholder entry that has index -1 and empty texts.
               this.addEntry(-1, "", "");
               this.selectedRow = -1;
               this.setMode(-1);
               this.resetBuffers();
               this.maxItems = 8;
               this.cancelItem = new BitmapFont(72, false);
               this.textFont = new BitmapFont(73, false);
               char[] text = new char[1];
               // 48..57 are the character codes of '0'..'9'.
               int digit = 48;

               // widest digit decides the column width
               while(digit <= 57) {
                  text[0] = (char)digit;
                  int w = this.textFont.charsWidth(text, 0, 1);
                  if (w > this.columnGap) {
                     this.columnGap = w;
                  }

                  ++digit;
               }

               text[0] = ':';
               // Colon and dot widths are measured separately because they may differ from the
               // digit width in columnGap.
               this.colonWidth = this.textFont.charsWidth(text, 0, 1);
               text[0] = '.';
               this.dotWidth = this.textFont.charsWidth(text, 0, 1);
               this.nameTable = new char[10][];
               this.nameScores = new int[10];
               // The default table is written only when no pages are stored yet, so saved scores
               // are never overwritten here.
               if (this.countPages() == 0) {
                  this.insertPageName("ACE".toCharArray(), 100000);
                  this.insertPageName("VIPER".toCharArray(), 90000);
                  this.insertPageName("MAX DV".toCharArray(), 80000);
                  this.insertPageName("DASH".toCharArray(), 70000);
                  this.insertPageName("FLINT".toCharArray(), 60000);
                  this.insertPageName("GUS".toCharArray(), 40000);
                  this.insertPageName("KIT M".toCharArray(), 20000);
                  this.insertPageName("KIT R".toCharArray(), 10000);
                  this.insertPageName("ORSON".toCharArray(), 5000);
                  this.insertPageName("ZAK".toCharArray(), 1000);
               }

               // With the option set, each of the 16 tracks gets a single row; otherwise each gets
               // 10 named rows.
               if (this.hasOption()) {
                  this.itemLabels = new char[16][][];
                  this.itemIds = new int[16][];

                  for(int i = 0; i < 16; ++i) {
                     this.itemLabels[i] = new char[1][];
                     this.itemIds[i] = new int[1];
                     this.insertRowEntry(i, "LOEB".toCharArray(), 360000, true);
                  }
               } else {
                  this.itemLabels = new char[16][][];
                  this.itemIds = new int[16][];

                  for(int i = 0; i < 16; ++i) {
                     this.itemLabels[i] = new char[10][];
                     this.itemIds[i] = new int[10];
                     String[] names = new String[]{
                     "Ace",
                     "Viper",
                     "Max DV",
                     "Dash",
                     "Flint",
                     "Gus",
                     "Kit M",
                     "Kit R",
                     "Orson",
                     "Zak"};
                     // One base score per track, with 16 entries indexed by i; the array length
                     // must stay equal to the track count.
                     int[] scores = new int[]{106600, 102950, 101050, 115600, 113000, 109000, 125700, 117700, 117000, 130000, 139960, 132240, 135210, 137060, 136270, 145800};

                     for(int j = 0; j < 10; ++j) {
                        // Each later name scores 2% more than the one before it. For example,
                        // track 0 with j=3 gives 106600*106/100 = 112996.
                        this.insertRowEntry(i, names[j].toCharArray(), scores[i] * (100 + (j << 1)) / 100, true);
                     }
                  }
               }

               this.resetGrid();
               break;
            }
            case 2:
            case 4:
               if (action == 2) {
                  this.background2 = BitmapFont.loadImage("/licensor.png");
                  // Keeps the licence image up for 10 units of pendingDelay.
                  this.pendingDelay = 10;
               } else {
                  this.hintLines = this.loadTable(1);
                  if (this.icon == null) {
                     this.icon = BitmapFont.loadImage("/title.png");
                  }

                  // Clears the cache only after the title image is loaded.
                  BitmapFont.clearCache();
               }
               break;
            case 3: {
               // The number of slots is half the length of the path/type pair list, which gives
               // 12.
               int sampleCount = new String[]{"/menu.mid", "audio/midi", "/lose.mid", "audio/midi",
                       "/split_down.mid", "audio/midi", "/split_up.mid", "audio/midi", "/win_edit.mid",
                       "audio/midi", "/reward.mid", "audio/midi", "", "audio/amr", "/beep_high.mid",
                       "audio/midi", "/beep_low.mid", "audio/midi", "", "audio/amr", "", "audio/amr", "",
                       "audio/amr"}.length / 2;
               this.sampleData = new byte[sampleCount][];
               this.sampleTypes = new String[sampleCount];
               this.sampleFlags = new int[sampleCount];

               for(int sampleIndex = 0; sampleIndex < sampleCount; ++sampleIndex) {
                  // Every sample slot starts with flag 1, even when it has no file.
                  this.sampleFlags[sampleIndex] = 1;
               }

               this.sampleSlot = -1;
               this.sampleSlot2 = -1;
               this.sampleLock = new Object();
               String[] sampleList = new String[24];
               sampleList[0] = "/menu.mid";
               sampleList[1] = "audio/midi";
               sampleList[2] = "/lose.mid";
               sampleList[3] = "audio/midi";
               sampleList[4] = "/split_down.mid";
               sampleList[5] = "audio/midi";
               sampleList[6] = "/split_up.mid";
               sampleList[7] = "audio/midi";
               sampleList[8] = "/win_edit.mid";
               sampleList[9] = "audio/midi";
               sampleList[10] = "/reward.mid";
               sampleList[11] = "audio/midi";
               sampleList[12] = "";
               sampleList[13] = "";
               sampleList[14] = "/beep_high.mid";
               sampleList[15] = "audio/midi";
               sampleList[16] = "/beep_low.mid";
               sampleList[17] = "audio/midi";
               sampleList[18] = "";
               sampleList[19] = "";
               sampleList[20] = "";
               sampleList[21] = "";
               sampleList[22] = "";
               sampleList[23] = "";
               String[] samples = sampleList;

               // pairs of resource path and content type; empty paths are skipped
               for(int i = 0; i < samples.length; i += 2) {
                  // The comparison uses reference identity with the literal "" and matches the
                  // empty entries above; a slot that is already loaded is not loaded again.
                  if (samples[i] != "" && this.sampleData[i / 2] == null) {
                     this.addSample(samples[i], samples[i + 1], i / 2);
                  }
               }
               break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 19:
               switch(action) {
               case 5:
                  this.driverNames = this.loadTable(2);
                  break;
               case 6:
                  this.loadSoundA();
                  break;
               case 7:
                  this.loadSoundB();
                  break;
               case 8:
                  this.resetAudio();
                  // columnCount is reset here because case 9 adds each segment length onto it.
                  this.columnCount = 0;
                  // Per-driver arrays are sized for 15 drivers.
                  this.driverSpeeds = new short[15];
                  this.driverPositions = new short[15];
                  this.driverStates = new byte[15];
                  this.driverTimes = new int[15];
                  this.drawRects = new int[6];
                  this.distance = -1;
                  this.elapsed2 = -1;
                  this.lastMarker = -1;
                  this.fuel = -1;
                  GameCanvas.historyBuf = new int[10][];

                  for(int historyIndex = 0; historyIndex < GameCanvas.historyBuf.length; ++historyIndex) {
                     GameCanvas.historyBuf[historyIndex] = new int[3];
                  }

                  // The history index starts at the last slot, so the first write can wrap to slot
                  // 0.
                  GameCanvas.historyIdx = GameCanvas.historyBuf.length - 1;
                  break;
               case 9: {
                  // currentIndex picks the track file, from /track0.bin onward.
                  int activeTrack = this.currentIndex;

                  try {
                     DataInputStream in = BitmapFont.openStream("/track" + activeTrack + ".bin");

                     try {
                        // File layout, in order: segment list, sequence, shapes, notes, events,
                        // palette, base levels, sprite id, flag, 4 bonuses, splits, bonuses.
                        // Changing the read order breaks parsing.
                        int segmentCount = in.readUnsignedByte();
                        this.ringBuffer = new byte[segmentCount];

                        for(int i = 0; i < segmentCount; ++i) {
                           this.ringBuffer[i] = in.readByte();
                        }

                        // One extra slot per segment table; -1 marks a segment with no note yet.
                        this.noteYs = new short[segmentCount + 1];
                        this.lastIndex = new short[segmentCount + 1];

                        for(int i = 0; i < segmentCount + 1; ++i) {
                           this.noteYs[i] = -1;
                           this.lastIndex[i] = -1;
                        }

                        int sequenceLength = in.readUnsignedByte();
                        byte[] sequenceData = new byte[sequenceLength];

                        for(int i = 0; i < sequenceLength; ++i) {
                           sequenceData[i] = in.readByte();
                        }

                        // The sequence is always read, so the stream stays aligned, but it is
                        // applied only outside demo mode.
                        if (!this.demoMode) {
                           this.loadData(sequenceLength, sequenceData);
                        }

                        int shapeCount = in.readUnsignedByte();
                        this.codeLengths = new int[shapeCount];
                        this.arcLengths = new int[shapeCount];
                        this.angleTable = new int[shapeCount];

                        // each shape is straight, an arc or a turn; its length follows from that
                        for(int i = 0; i < shapeCount; ++i) {
                           // The first byte of each shape record is skipped.
                           in.readUnsignedByte();
                           short degrees1 = in.readShort();
                           short radius = in.readShort();
                           int startAngleUnits = in.readUnsignedByte();
                           if (radius == 0 && degrees1 == 0) {
                              // A straight shape: length = units << 13. For example, 3 units gives
                              // 24576.
                              this.codeLengths[i] = startAngleUnits << 13;
                           } else if (radius != 0) {
                              // An arc: the radius goes into 20.12 form and is stored in
                              // arcLengths, then multiplied by the fixed-point constant, divided
                              // by 64 and scaled by the unit count.
                              int arcLength = GameCanvas.mulFix(Math.abs(this.arcLengths[i] = radius << 12), 25735) / 64 * startAngleUnits;
                              this.codeLengths[i] = arcLength;
                           } else {
                              // A turn with zero radius: same as above, but the angle goes into
                              // angleTable and the divisor is 16.
                              int arcLength = GameCanvas.mulFix(Math.abs(this.angleTable[i] = degrees1 << 12), 25735) / 16 * startAngleUnits;
                              this.codeLengths[i] = arcLength;
                           }
                        }

                        short noteCount = in.readShort();
                        this.noteOffsets = new int[noteCount];
                        this.bytesCache = new byte[noteCount];
                        this.checkpointTimes = new int[noteCount];

                        for(int i = 0; i < noteCount; ++i) {
                           int cachedType = in.readUnsignedByte();
                           byte noteOffset = in.readByte();
                           int segmentIndex = in.readUnsignedByte();
                           // Progress is a byte shifted by 12, so 255 gives 1044480.
                           int progress = in.readUnsignedByte() << 12;
                           int segmentLength = this.codeLengths[segmentIndex];
                           // Position = progress / (length/2) * length, which is about twice the
                           // progress; a length under 2 makes the divisor zero.
                           int position = GameCanvas.mulFix(GameCanvas.divFix(progress, segmentLength / 2), segmentLength);
                           // lapNumber is decremented only when the type is 15..17, and the note
                           // that finds it at 0 becomes lastEvent.
                           if ((cachedType == 15 || cachedType == 16 || cachedType == 17) && this.lapNumber-- == 0) {
                              this.lastEvent = i;
                              int accumulatedLength = 0;

                              // Adds up the lengths of the segments before the first occurrence of
                              // this segment in ringBuffer; the loop has no end bound if the
                              // segment is absent.
                              for(int s = 0; this.ringBuffer[s] != segmentIndex; ++s) {
                                 accumulatedLength += this.codeLengths[this.ringBuffer[s]];
                              }

                              this.cameraX = accumulatedLength + position;
                           }

                           int clamped;
                           // Keeps the stored offset within the segment's length.
                           if (position > segmentLength) {
                              clamped = segmentLength;
                           } else {
                              clamped = position;
                           }

                           // Note offset (a signed byte) << 14, divided by 50. For example, 25
                           // gives 8192.
                           int time = (noteOffset << 14) / 50;
                           // noteYs keeps the first note index for each segment and lastIndex
                           // keeps the last one.
                           if (this.noteYs[segmentIndex] == -1) {
                              this.noteYs[segmentIndex] = (short)i;
                           }

                           this.lastIndex[segmentIndex] = (short)i;
                           this.noteOffsets[i] = clamped;
                           this.bytesCache[i] = (byte)cachedType;
                           this.checkpointTimes[i] = time;
                        }

                        short eventCount = in.readShort();
                        this.byteData = new byte[eventCount];
                        this.eventOffsets = new int[eventCount];
                        this.eventValues = new byte[eventCount];

                        for(int i = 0; i < eventCount; ++i) {
                           int eventType = in.readUnsignedByte();
                           int segmentIndex = in.readUnsignedByte();
                           int progress = in.readUnsignedByte() << 12;
                           int segmentLength = this.codeLengths[segmentIndex];
                           int position = GameCanvas.mulFix(GameCanvas.divFix(progress, segmentLength / 2), segmentLength);
                           this.byteData[i] = (byte)segmentIndex;
                           this.eventOffsets[i] = position;
                           this.eventValues[i] = (byte)eventType;
                        }

                        // columnCount becomes the total track length across all listed segments.
                        for(int i = 0; i < segmentCount; ++i) {
                           this.columnCount += this.codeLengths[this.ringBuffer[i]];
                        }

                        this.barLevels = new int[4];
                        int[] splitTypes = new int[]{1};
                        int covered = 0;

                        // The first three bar levels are successive distances to type-1 notes; the
                        // last gets whatever length remains.
                        for(int i = 0; i < this.barLevels.length - 1; ++i) {
                           int split = this.findNextNote(splitTypes, this.columnCount, 0, covered)[0];
                           covered += split;
                           this.barLevels[i] = split;
                        }

                        this.barLevels[this.barLevels.length - 1] = this.columnCount - covered;
                        this.palette = new int[in.readUnsignedByte()];

                        for(int i = 0; i < this.palette.length; ++i) {
                           this.palette[i] = in.readInt();
                        }

                        this.baseLevels = new int[in.readUnsignedByte()];

                        for(int i = 0; i < this.baseLevels.length; ++i) {
                           this.baseLevels[i] = in.readInt();
                        }

                        this.nextSprite = in.readUnsignedByte();
                        this.autoAdvance = in.readBoolean();
                        this.checkpointBonus = new int[4];

                        for(int i = 0; i < 4; ++i) {
                           this.checkpointBonus[i] = in.readInt();
                        }

                        this.trackSplits = new int[in.readUnsignedByte()];

                        for(int i = 0; i < this.trackSplits.length; ++i) {
                           this.trackSplits[i] = in.readInt();
                        }

                        this.trackBonuses = new int[in.readUnsignedByte()];

                        for(int i = 0; i < this.trackBonuses.length; ++i) {
                           this.trackBonuses[i] = in.readInt();
                        }
                     } finally {
                        in.close();
                     }
                  } catch (Exception ex) {
                     // a missing or broken track file leaves the track data as it is
                  }
                  break;
               }
               case 10:
                  // From here on, action holds the track index and no longer the queued action.
                  action = this.currentIndex;
                  // Elements are loaded once; a loaded trackFile is kept.
                  if (this.trackFile == null) {
                     String spriteList = null;
                     String elementsFile = null;
                     switch(action) {
                     case 0:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png";elementsFile = "/MountainTrackElements.uspac";break;
                     case 1:
                        spriteList = "/FirTreeSnow_s.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png";elementsFile = "/SnowTrackElements.uspac";break;
                     case 2:
                        spriteList = "/FirTreeSnow_s.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png";elementsFile = "/NorwayTrackElements.uspac";break;
                     case 3:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeNoLeaves.png,/Spectators2.png,/cactus.png,/Shrub.png";elementsFile = "/MexicoTrackElements.uspac";break;
                     case 4:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Boulder.png";elementsFile = "/PortugalTrackElements.uspac";break;
                     case 5:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Spectators2.png,/DeciduousTree.png,/Shrub.png";elementsFile = "/ArgentinaTrackElements.uspac";break;
                     case 6:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/ItalyTrackElements.uspac";break;
                     case 7:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/GreeceTrackElements.uspac";break;
                     case 8:
                        spriteList = "/FirTree.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png,/Shrub.png";elementsFile = "/FinlandTrackElements.uspac";break;
                     case 9:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/GermanyTrackElements.uspac";break;
                     case 10:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/NewZealandTrackElements.uspac";break;
                     case 11:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/SpainTrackElements.uspac";break;
                     case 12:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/FranceTrackElements.uspac";break;
                     case 13:
                        spriteList = "/FirTree.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/LogStack.png,/TreeStump.png,/Shrub.png,/CrashedCar.png";elementsFile = "/JapanTrackElements.uspac";break;
                     case 14:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FencePost.png,/LogStack.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png,/FallenLog.png,/CrashedCar.png";elementsFile = "/IrelandTrackElements.uspac";break;
                     case 15:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png";elementsFile = "/WalesTrackElements.uspac";break;
                     }

                     // If the track index is outside 0..15, both names are still null here.
                     this.trackFile = new BitmapFont(elementsFile, spriteList);
                  }
                  break;
               case 11:
                  action = this.currentIndex;
                  String bgFilename = null;
                  switch(action) {
                  case 0:
                     bgFilename = "/MonteCarloHills.png";break;
                  case 1:
                     bgFilename = "/SwedenHills.png";break;
                  case 2:
                     bgFilename = "/NorwayHills.png";break;
                  case 3:
                     bgFilename = "/MexicoHills.png";break;
                  case 4:
                     bgFilename = "/PortugalHills.png";break;
                  case 5:
                     bgFilename = "/ArgentinaHills.png";break;
                  case 6:
                     bgFilename = "/ItalyHills.png";break;
                  case 7:
                     bgFilename = "/GreeceHills.png";break;
                  case 8:
                     bgFilename = "/FinlandHills.png";break;
                  case 9:
                     bgFilename = "/GermanHills.png";break;
                  case 10:
                     bgFilename = "/NewZealandHills.png";break;
                  case 11:
                     bgFilename = "/SpainHills.png";break;
                  case 12:
                     bgFilename = "/FranceHills.png";break;
                  case 13:
                     bgFilename = "/JapanHills.png";break;
                  case 14:
                     bgFilename = "/IrelandHills.png";break;
                  case 15:
                     bgFilename = "/WalesHills.png";break;
                  }

                  // If the track index is outside 0..15, bgFilename stays null.
                  this.backgroundImage = BitmapFont.loadImage(bgFilename);
                  break;
               case 12: {
                  action = this.currentIndex;
                  String imagePath = null;
                  // Number of road rows, forced to be even so that colCount >> 1 tiles cover them.
                  int colCount = GameCanvas.trackLength - GameCanvas.distanceToIndex(0, 221184) + 1;
                  if (colCount % 2 == 1) {
                     --colCount;
                  }

                  switch(action) {
                  case 0:
                     imagePath = "/AsphaltTrack.png";break;
                  case 1:
                     imagePath = "/snowandice.png";break;
                  case 2:
                     imagePath = "/snowandice.png";break;
                  case 3:
                     imagePath = "/AsphaltTrack.png";break;
                  case 4:
                     imagePath = "/AsphaltTrack.png";break;
                  case 5:
                     imagePath = "/AsphaltTrack.png";break;
                  case 6:
                     imagePath = "/AsphaltTrack.png";break;
                  case 7:
                     imagePath = "/AsphaltTrack.png";break;
                  case 8:
                     imagePath = "/AsphaltTrack.png";break;
                  case 9:
                     imagePath = "/AsphaltTrack.png";break;
                  case 10:
                     imagePath = "/AsphaltTrack.png";break;
                  case 11:
                     imagePath = "/AsphaltTrack.png";break;
                  case 12:
                     imagePath = "/AsphaltTrack.png";break;
                  case 13:
                     imagePath = "/AsphaltTrack.png";break;
                  case 14:
                     imagePath = "/AsphaltTrack.png";break;
                  case 15:
                     imagePath = "/AsphaltTrack.png";break;
                  }

                  // one scaled road tile for every two rows
                  this.itemArray = new BitmapFont[colCount >> 1];

                  for(int y = 0; y < colCount; ++y) {
                     int tileX = y >> 1;
                     // The tile scale is derived from the remaining distance, with a minimum of 0.
                     int scaledTile = GameCanvas.toFixed(GameCanvas.clampValue(GameCanvas.trackLength - y, 0));
                     // Each pair of rows shares the tile created for its first row.
                     if (this.itemArray[tileX] == null) {
                        this.itemArray[tileX] = new BitmapFont(imagePath, scaledTile, 4096);
                     }
                  }

                  this.tileYs = new short[GameCanvas.trackLength];
                  this.bytesOut = new byte[GameCanvas.trackLength];
                  this.noteSprites = new byte[GameCanvas.trackLength];
                  break;
               }
               case 13:
                  this.spriteSheet = BitmapFont.loadSpriteSheet("/HudElements.uspac", "/hud_elements.png,/newspaper.png", 0, 0, 0, 0, null);
                  break;
               case 19:
                  this.resetSlots();
                  this.resetRoundState();
                  this.baseIndex = 60;
                  this.cursorCol = 184;
                  this.carTimes = new int[6];
               }
               break;
            case 15:
               this.startGame();
               break;
            case 16:
               this.pauseGame();
               break;
            case 17:
               this.cmdRetry = this.loadSprite(29, this.fontData, 0);
               this.cmdBack = this.loadSprite(33, this.fontData, 0);
               this.okCommand = this.loadSprite(29, this.fontData, 0);
               this.backCommand = this.loadSprite(29, this.fontData, 0);
               this.arrowLeft = this.loadSprite(30, this.fontData, 0);
               this.arrowRight = this.loadSprite(30, this.fontData, 0);
               this.backCommand2 = this.loadSprite(34, this.fontData, 0);
               this.altKey = this.loadSprite(31, this.fontData, 0);
               this.loadSprite(38, this.fontData, 0);
               this.cmdGo = this.loadSprite(30, this.fontData, 0);
               this.labelText = this.loadSprite(36, this.fontData, 0);
               this.bottomLabel = this.loadSprite(37, this.fontData, 0);
               break;
            case 18: {
               int[] fontIds = new int[]{72, 73};
               // The registry is created on first use and then shared.
               if (BitmapFont.fontRegistry == null) {
                  BitmapFont.fontRegistry = new Vector();
               }

               Object[] fontSpecs = BitmapFont.lookupFont("/PROPORTIONAL_PLAIN_SMALL");
               // Slot 3 of the font spec takes the ids of the two fonts created from it.
               fontSpecs[3] = fontIds;
               BitmapFont.fontRegistry.addElement(fontSpecs);
               this.smallFont = new BitmapFont(72, false);
               break;
            }
            default:
               if (action == 14) {
                  this.handleFallback();
               }
            }

            // Advances the circular head; once the queue is empty it is dropped and the loop ends
            // early.
            this.historyStart = (this.historyStart + 1) % this.actionQueue.length;
            --this.historyCount;
            if (this.historyCount <= 0) {
               this.historyCount = 0;
               this.actionQueue = null;
               break;
            }
         } while(System.currentTimeMillis() - startTime < 100L);
      } else {
         this.loadStep = 0;
      }

      // The top of the screen stack chooses what runs this frame.
      switch(this.peekStack()) {
      case 0:
         this.background = BitmapFont.loadImage("/iplay.png");
         this.replaceTop(1);
         break;
      case 1:
      case 2:
      case 7:
         // -4096 is the value that marks a finished transition.
         if (this.computeProgressRatio() == -4096) {
            this.background = null;
            this.replaceTop(3);
         }
         break;
      case 3:
      case 9: {
         this.updateTimers(delta);
         int menu = this.menuId;
         switch(menu) {
         case 7:
            if (this.stack.getSelection() == 1) {
               if (this.isPressed(17) || this.isPressed(18)) {
                  // Toggles input and rebuilds the menu while keeping the scroll position, so the
                  // list does not jump.
                  this.setInputEnabled(!this.flag);
                  this.updateReadyFlag(4);
                  if (this.flag) {
                     this.onStateChange(0, 0);
                  }

                  int scroll = this.stack.getScroll();
                  this.setMenu(7);
                  this.stack.setScroll(scroll);
               }

               // Consumes the press so it is not handled again.
               this.pendingInput = null;
               return;
            }
            break;
         case 24: {
            boolean modeSelect = false;
            int nav = this.activeSlot;
            int slotWindow = this.stack.getSelection();
            if (this.isPressed(17) && slotWindow == 11) {
               --nav;
               if (nav < 0) {
                  // Slots wrap around within 0..5.
                  nav = 5;
               }

               this.activeSlot = nav;
               if (this.demoMode) {
                  // In demo mode the bonus count follows the slot.
                  this.bonusCount = nav;
               }

               modeSelect = true;
            } else if (this.isPressed(18) && slotWindow == 11) {
               ++nav;
               if (nav == 6) {
                  nav = 0;
               }

               this.activeSlot = nav;
               if (this.demoMode) {
                  this.bonusCount = nav;
               }

               modeSelect = true;
            }

            if (modeSelect) {
               this.setMenu(24);
               return;
            }
            break;
         }
         case 26:
         case 27: {
            int nav = this.currentIndex;
            int slotWindow = this.stack.getSelection();
            if (this.isPressed(17) && slotWindow == 14) {
               --nav;
               if (nav < 0) {
                  // The track index wraps around within 0..15.
                  nav = 15;
               }

               this.currentIndex = nav;
               this.setMenu(menu);
               return;
            } else if (this.isPressed(18) && slotWindow == 14) {
               ++nav;
               if (nav >= 16) {
                  nav = 0;
               }

               this.currentIndex = nav;
               this.setMenu(menu);
               return;
            }
            break;
         }
         }
         break;
      }
      case 4:
         this.updateTimers(delta);
         switch(this.menuId) {
         case 69:
            if (this.stack.getSelection() == 6 && (this.isPressed(17) || this.isPressed(18))) {
               this.setInputEnabled(!this.flag);
               this.updateReadyFlag(4);
               if (this.flag) {
                  this.onStateChange(0, 0);
               }

               int scroll = this.stack.getScroll();
               this.setMenu(69);
               this.stack.setScroll(scroll);
               this.pendingInput = null;
               return;
            }
            break;
         }
         break;
      case 5: {
         int nav = this.state;
         switch(nav) {
         case 1:
            if (this.isPressed(21)) {
               this.handleBackIfAllowed();
            }

            // The countdown lowers throttle by 4608 each frame until it reaches the 16384 floor.
            GameCanvas.throttle -= 4608;
            if (GameCanvas.throttle <= 16384) {
               GameCanvas.throttle = 16384;
               this.enterState(2);
            }

            this.updateSpeed();
            this.renderScroll(delta);
            return;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            if (this.isPressed(21)) {
               this.handleBackIfAllowed();
            }

            // States 2..7 each move on to the next state when pendingCount runs out.
            this.pendingCount -= delta;
            if (this.pendingCount <= 0) {
               this.enterState(nav + 1);
            }

            this.updateSpeed();
            if (!this.demoMode || this.steerInDemo) {
               this.updateSteer();
            }

            this.renderScroll(delta);
            break;
         case 8: {
            if (this.isPressed(21)) {
               this.handleBackIfAllowed();
            }

            this.elapsedTime += delta;
            this.cursorIndex -= delta;
            // Outside demo mode the run ends when cursorIndex runs out; in any mode it ends at the
            // 360000 time cap.
            if (!this.demoMode && this.cursorIndex <= 0) {
               this.cursorIndex = 0;
               this.enterState(12);
            } else if (this.elapsedTime >= 360000) {
               this.elapsedTime = 360000;
               this.enterState(12);
               this.pendingAction = -1;
            }

            this.pendingCount -= delta;
            if (this.livesLeft != -1 && this.pendingCount <= 0) {
               this.livesLeft = -1;
            }

            this.updateSpeed();
            if (!this.demoMode || this.steerInDemo) {
               this.updateSteer();
            }

            if (!this.demoMode && this.onTrack && this.surface != 5) {
               // The overlap test runs only for a player car that is on track and not on surface
               // 5.
               int hit = intersects(this.posA, this.velA, this.boxA, this.boxB, this.boxVel, this.boxA);
               if (hit != -1 && hit <= 4096) {
                  int[] vc = new int[2];
                  toVec2(this.posA, this.velA, vc);
                  int[] vc2 = new int[2];
                  toVec2(this.boxB, this.boxVel, vc2);
                  int[] adjPos = new int[2];
                  int[] adjPos2 = new int[2];
                  int colBoxWidth = this.boxA[0];
                  int colBoxHeight = this.boxA[1];

                  // step both cars back until their boxes no longer overlap
                  while(true) {
                     // Both positions are recomputed for each hit value, counting down until the
                     // boxes separate or hit reaches 0.
                     scaleVec(vc, hit, adjPos);
                     addVec(this.velA, adjPos, adjPos);
                     scaleVec(vc2, hit, adjPos2);
                     addVec(this.boxVel, adjPos2, adjPos2);
                     if (!intersectsBox(adjPos[0], adjPos[1], colBoxWidth, colBoxHeight, adjPos2[0], adjPos2[1], colBoxWidth, colBoxHeight) || hit <= 0) {
                        break;
                     }

                     --hit;
                  }

                  System.arraycopy(adjPos, 0, this.posA, 0, 2);
                  System.arraycopy(adjPos2, 0, this.boxB, 0, 2);
                  this.lateral = this.posA[1] - this.velA[1];
                  int diffX = this.posA[0] - this.boxB[0];
                  // The cars overlap along X, so it is a rear contact: speed is exchanged with a
                  // minimum magnitude of 34133.
                  if (diffX < colBoxWidth && diffX > -colBoxWidth) {
                     int impulse = this.speed - this.targetSpeed;
                     if (impulse < 0 && impulse > -34133) {
                        impulse = -34133;
                     } else if (impulse > 0 && impulse < 34133) {
                        impulse = 34133;
                     }

                     this.speed -= impulse;
                     this.targetSpeed += impulse;
                     // An exchange larger than the minimum also matches the speeds, pushes the
                     // steer sideways and sets gear 5.
                     if (impulse < -34133 || impulse > 34133) {
                        this.targetSpeed = this.speed;
                        this.steer = diffX <= 0 ? 2457 : -2457;
                        this.setGear(5);
                     }
                  } else {
                     // Side contact: steer and slip get minimum magnitudes and opposite signs,
                     // depending on which side the car is on.
                     this.steer = Math.abs(this.steer);
                     this.slip = Math.abs(this.slip);
                     if (this.slip > 428) {
                        this.setGear(5);
                     }

                     if (this.steer < 1228) {
                        this.steer = 1228;
                     }

                     if (this.slip < 307) {
                        this.slip = 307;
                     }

                     if (this.posA[0] >= this.boxB[0]) {
                        this.steer = -this.steer;
                     } else {
                        this.slip = -this.slip;
                     }
                  }

                  // Push falls as hit approaches 4096. For example, hit=0 gives 512000.
                  int push = 125 * (4096 - hit);
                  int shift = mulFix(this.speed, push) / 1000;
                  this.lateral = shift + this.lateral;
                  this.posA[1] += shift;
                  int otherShift = mulFix(this.targetSpeed, push) / 1000;
                  this.boxB[1] += otherShift;
               }
            }

            this.updateLap();
            this.renderScroll(delta);
            if (this.demoMode && this.progressPercent == 100) {
               this.pendingAction = -1;
               this.enterState(13);
            }

            this.phase -= delta;
            if (this.phase <= 0) {
               this.hudLines = null;
            }

            this.positionDelta = this.getPositionValue() - this.startPosition;
            // When a new split is passed and a bonus is pending, the split flash starts for 1000
            // ms.
            if (this.distance2 > this.lapIndex + 1 && this.splitBonus > 0) {
               this.nextCommandId = this.splitBonus;
               this.bestRank = this.positionDelta;
               this.lapIndex = this.distance2;
               this.flashTimer = 1000;
               this.flashOn = true;
            }

            // The flash toggles every frame while its timer runs.
            if ((this.lapIndex != this.distance2 || this.positionDelta < 0) && this.flashTimer > 0) {
               this.flashTimer -= delta;
               this.flashOn = !this.flashOn;
            }

            int[] noteIndex = this.findNextNote(new int[]{2, 4, 5}, 221184, this.distance2, this.startPosition + 20480);
            // A later warning note replaces the current one; outside demo mode only type 5 counts.
            if (noteIndex != null && noteIndex[0] > this.idleTicks && (this.demoMode || noteIndex[1] == 5)) {
               this.idleTicks = noteIndex[0];
               this.chasing = true;
               this.beatOffset = this.demoMode ? 15 : 16;
               this.attempts = 200;
            }

            if (noteIndex == null) {
               // With no note, the camera marker position acts as the warning, within 442368.
               int camDelta = this.cameraX - this.velA[1];
               int offset = this.cameraX - this.posA[1];
               if (offset <= 442368) {
                  if (camDelta >= 0 && offset < 0) {
                     this.chasing = false;
                     this.idleTicks = 0;
                  } else if (camDelta > 442368) {
                     this.chasing = true;
                     this.idleTicks = offset;
                     this.beatOffset = 16;
                  }

                  noteIndex = new int[]{offset};
               }
            }

            // blink faster as the marker comes closer
            if (this.idleTicks > 0) {
               if (noteIndex != null) {
                  this.attempts -= delta;
                  if (this.attempts < 0) {
                     this.chasing = !this.chasing;
                     // Blink interval = 25 + 175*remaining/initial, so it runs from 200 ms down to
                     // 25 ms.
                     this.attempts = 25 + noteIndex[0] * 175 / this.idleTicks;
                  }
               } else {
                  this.chasing = true;
                  this.idleTicks = 0;
               }
            }

            if (this.demoMode && this.gear == 4) {
               // The first frame in mode 9 only marks the jump as started.
               if (!this.jumpStarted && this.mode == 9) {
                  this.jumpStarted = true;
                  return;
               }

               if (this.jumpStarted && this.timer <= 0 || !this.jumpStarted && this.distance2 > this.baseDistance) {
                  int bonus = 0;
                  this.gear = -1;
                  int landAngle = this.angle;
                  if (this.mode != 7 && this.mode != 6) {
                     // Landing bonus by angle: 2048+ gives 500, 4096+ gives 1000, 6144+ gives
                     // 1500, 8192+ gives 2000; modes 6 and 7 give 0.
                     if (landAngle >= 8192) {
                        bonus = 2000;
                     } else if (landAngle >= 6144) {
                        bonus = 1500;
                     } else if (landAngle >= 4096) {
                        bonus = 1000;
                     } else if (landAngle >= 2048) {
                        bonus = 500;
                     }
                  }

                  this.bonusTotal += bonus;
                  this.setTitleAndSize(Integer.toString(bonus).toCharArray(), 1000, (char[])null, 0);
                  this.chasing = false;
                  this.idleTicks = 0;
                  // Bonuses of 1500 or more go to state 10 and bonuses of 500 or more go to state
                  // 9.
                  if (bonus >= 1500) {
                     this.enterState(10);
                     return;
                  }

                  if (bonus >= 500) {
                     this.enterState(9);
                     return;
                  }
               }
            }
            break;
         }
         case 10:
            if (this.isPressed(21)) {
               this.handleBackIfAllowed();
            }

            this.endDelay -= delta;
            if (this.endDelay <= 0) {
               this.enterState(8);
               return;
            }
            break;
         case 11:
            if (this.isPressed(21)) {
               this.handleBackIfAllowed();
            }

            this.updateSpeed();
            if (!this.demoMode || this.steerInDemo) {
               this.updateSteer();
            }

            this.renderScroll(delta);
            this.phase -= delta;
            if (this.phase <= 0 || this.isPressed(14)) {
               this.finishTurn();
               return;
            }
            break;
         case 12:
            if (this.isPressed(21)) {
               this.handleBackIfAllowed();
            }

            this.updateSpeed();
            if (!this.demoMode || this.steerInDemo) {
               this.updateSteer();
            }

            this.renderScroll(delta);
            // The clock keeps running while the car is still moving.
            if (this.speed != 0) {
               this.brake = true;
               if (!this.demoMode) {
                  this.elapsedTime += delta;
                  return;
               }
               break;
            }

            this.phase -= delta;
            if (this.phase <= 0) {
               this.brake = false;
               if (!this.demoMode) {
                  this.enterState(14);
                  return;
               }

               for(int i = 0; i < 4; ++i) {
                  // Demo rival times are 90000, 180000, 270000 and 360000.
                  this.rivalTimes[i] = 90000 * (i + 1);
               }

               this.rank = this.assignSlots() + 1;
               this.finishTurn();
               return;
            }
            break;
         case 13:
            if (this.isPressed(21)) {
               this.handleBackIfAllowed();
            }

            this.updateSpeed();
            this.renderScroll(delta);
            if (this.speed == 0) {
               this.phase -= delta;
               if (this.phase <= 0) {
                  this.enterState(14);
                  return;
               }
               break;
            }

            this.elapsedTime += delta;
            return;
         case 14:
            if (this.isPressed(21)) {
               this.enterState(1);
            }

            if (this.isPressed(22)) {
               this.resetAll();
               this.replaceTop(2);
            }

            this.refreshScreen();
            return;
         }
         break;
      }
      case 6:
         if (this.computeProgressRatio() == -4096) {
            this.replaceTop(5);
         }
         break;
      case 8:
         if (this.computeProgressRatio() == -4096) {
            this.replaceTop(3);
         }
         break;
      case 10:
         this.updateTimers(delta);
         return;
      case 11:
         if (this.computeProgressRatio() == -4096) {
            this.replaceTop(10);
         }
      }

   }

}
