package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * running, paused and pauseTicks are volatile, so a write made on one thread is seen by others
 * without locking.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   private volatile boolean running;
   volatile boolean paused;
   volatile int pauseTicks;
   private Object lock;
   public static int selectedIndex = -1;
   public static int[][] entries;
   public static int frameCount;
   static int trackLength;
   static int barRightCenter;
   static int roadWidth;
   static int horizonY;
   protected int viewWidth;
   protected int viewHeight;
   protected char[] buffer;
   private int screenIndex;
   private char[][] lines;
   private Vector queue;
   private boolean dirty2;
   private int[] scores;
   private long elapsedTicks;
   private int[] offsets;
   private Player player;
   private Thread worker;
   private int loadProgress;
   private AnimationSequence cursorSprite;
   private AnimationSequence hintSprite;
   private boolean active;
   private boolean dirty;
   private int count;
   private char[][] menuLines;
   private int menuIndex;
   private int[] lapTimes;
   private int[] bestTimes;
   private char[][] helpLines;
   private AnimationSequence logoSprite;
   private boolean fadeActive;
   private String statusText;
   private long elapsed;
   private int fadeLevel;
   private boolean autoRetry;
   private int[] palette;
   private String titleText;
   private short[] frameData;
   private long startTime;
   private StringBuffer textBuffer;
   private int bestDistance;
   private boolean soundEnabled;
   private Vector events;
   private int[] checkpoints;
   private int countdown2;
   private boolean altCounting;
   private boolean vibrationEnabled;
   private int[] rowWidths;
   private int[] keyStates;
   private int borderColor;
   private int phase;
   private int tick;
   private boolean finished2;
   private int lapLimit;
   private boolean bottomPressed;
   private int lastAction;
   private int lapCount;
   private boolean chasing;
   private int menuCount;
   private int combo;
   private int speed;
   private int bonus2;
   private int difficulty;
   private int angle;
   private int minX;
   private int carPos;
   private int targetX;
   private int cursorX2;
   private int bottom;
   private int topY;
   private byte[] bitStream;
   private int cursor;
   private int gravity;
   private int[] sortOrder;
   private AnimationSequence[] sprites;
   private short[] frameTable;
   private byte[] levelData;
   private byte[] tileData;
   private int blinkTimer;
   private byte[] soundData;
   private int[] colors;
   private short[] xCoords;
   private short[] yCoords;
   private int jumpHeight;
   private int cursorX;
   private int offsetX;
   private int checkpoint;
   private int lineCount;
   private int pageIndex;
   private int scrollY;
   private int hitFlag;
   private int lastKey;
   private int animFrame;
   private int baseY;
   private int lastX;
   private int nextEvent;
   private int soundId;
   private int volume;
   private int roadOffset;
   private int curveAmount;
   private int horizonOffset;
   private int skyOffset;
   private int[] trophyTimes;
   private int flashTimer;
   private int laps;
   private int goalTime;
   private int[] laneX;
   private int ghostIndex;
   private boolean finished;
   private int textWidth;
   private short[] ghostFrames;
   private int[] sectionTimes;
   private int pathIndex;
   private char[][] hudText;
   private int bestSlot;
   private AnimationSequence bossSprite;
   private char[][] creditLines;
   private int brakeTimer;
   private int messageIndex;
   private AnimationSequence flagSprite;
   private int comboLimit;
   private char[][] boxLines;
   private AnimationSequence arrowSprite;
   private int boxWidth;
   private boolean showHints;
   private int boxHeight;
   private int boxY;
   private Image backgroundImage;
   private boolean needsRedraw;
   private int frameOffset;
   private Image overlayImage;
   private int frontX;
   private Object okLabel;
   private int imageWidth;
   private Object backLabel;
   private int imageHeight;
   private Object menuLabel;
   private int baseValue;
   private Object pauseLabel;
   private int iconFlags;
   private Object resumeLabel;
   private int iconX;
   private Object exitLabel;
   private int iconY;
   private Object beepHighImage;
   private int lastCrashTime;
   private Object retryLabel;
   private int crashCount;
   private Object nextLabel;
   private int blinkTimer2;
   private char[] scoreChars;
   private boolean showScore;
   private char[] timeChars;
   private int hudState;
   private byte[] mapData;
   private int[] roadColors;
   private byte[] curveData;
   private short[] heightData;
   private int segmentCount;
   private short[] segmentLengths;
   private byte[] objectData;
   private int objectCount;
   private int segmentIndex;
   private int[] segmentOffsets;
   private int screenWidth;
   private int screenHeight;
   private int centerX;
   private int centerY;
   private int roadTop;
   private int roadBottom;
   private int velY;
   private char[] nameChars;
   private int captionTimer;
   private int captionY;
   private Random random;
   private int seed;
   private int keyRepeat;
   private int keyDelay;
   private int maxX;
   private int commandIdle;
   private int menuTop;
   private int menuItemHeight;
   private int menuSelection;
   private int scrollX;
   private int shakeX;
   private int shakeY;
   private int colorIndex;
   public short[] replayData;
   public boolean gameOver;
   public Object leftLabel;
   public Object rightLabel;
   public int lives;
   public char[] leftText;
   public char[] rightText;
   public boolean confirmed;
   public AnimationSequence carSprite;
   public AnimationSequence roadSprite;
   public char[] levelName;
   public int levelIndex;
   public int pendingCommand;
   public int menuState;
   public byte[][] records;
   public String[] recordNames;
   public int[] recordScores;
   public Object display;
   public boolean fullVersion;
   public int eventType;
   public int eventTime;
   public int eventArg;
   int raceTime;
   boolean racing;
   int[] recordTable;
   int[] ghostX;
   int[] ghostY;
   int flagPosition;
   int bodyId;
   int bodyX;
   AnimationSequence bodySprite;
   AnimationSequence wheelSprite;
   AnimationSequence shadowSprite;
   int bonusCount;
   boolean crashed;
   int distanceCovered;
   int[] carPositions;
   int[] carSpeeds;
   int cachedScore;
   int score;
   int highScore;
   int timeLeft;
   int timeBonus;
   int currentIndex;
   int[] rankTable;
   int playerX;
   int playerY;
   int playerZ;
   Image titleImage;
   int[] fontWidths;
   char[][] textLines;
   int textLineCount;
   int[][] spriteRects;
   char[][][] pages;
   char[][] optionLines;
   Image hudImage;
   boolean musicOn;
   char[][] resultLines;
   Image trophyImage;
   Image medalImage;
   int[] medalTimes;
   AnimationSequence effectSprite;
   boolean showFps;
   AnimationSequence dustSprite;
   int dustFrame;
   String errorText;
   String infoText;
   int infoTimer;
   char[] messageChars;
   int state;
   boolean keyLocked;
   boolean arcadeMode;
   int messageTimer;
   int messageColor;
   int[] lapRecords;
   short[] ghostPath;
   int ghostLength;
   int bonusPoints;
   int totalScore;
   boolean ghostMode;
   int[] altTable;
   int[] altEnds;
   int[][] altGrid;
   int[] altRow;
   int altCount;
   int currentKey;
   boolean keyPressed;
   int[] keyCodes;
   int cameraOffset;
   int[] lanePositions;
   int[] laneSpeeds;
   int pressedKey;
   int releasedKey;
   int keyTimer;
   int subState;
   char[] inputChars;
   String leftCommand;
   String rightCommand;
   boolean commandsVisible;
   GameData gameData;
   int attemptCount;
   int bestScore;
   int distance;
   int[] averages;
   boolean soundOn;
   Object soundPlayer;
   int[] keyMap;
   int[] keyHistory;
   int keyIndex;
   int menuOffset;
   int menuScroll;
   int commandsLeft;
   int damping;
   int speedLevel;
   int currentSlide;
   int barUsed;
   int frameDelay;

   private void setCamera(int x, int y) {
      this.velY = x;
      this.flashTimer = y;
      this.setPendingCommand(50);
   }

   protected final void scrollTo(int x, int y) {
      this.velY = x;
      this.flashTimer = y;
      this.setPendingCommand(50);
   }

   protected final void changeState(int newState) {
      int oldState = this.state;
      this.state = newState;
      switch(newState) {
      case 1:
         this.initLayout();
         this.commandIdle = 0;
         // Masking the sign bit keeps the remainder in 0..99, so difficulty works as a percent
         // chance: it never fires at 0 or below and always fires at 100 or above.
         if ((this.random.nextInt() & Integer.MAX_VALUE) % 100 < this.difficulty) {
            this.currentKey = this.comboLimit;
         } else {
            this.currentKey = 0;
         }

         this.hitFlag = this.currentKey;
         int span;
         int offsetx;
         // A span of zero or less skips the remainder, which would throw ArithmeticException on
         // zero. nextEvent therefore lies from carPos up to but not including maxX, or equals
         // carPos.
         if ((span = this.maxX - this.carPos) > 0) {
            offsetx = (this.random.nextInt() & Integer.MAX_VALUE) % span;
         } else {
            offsetx = 0;
         }

         this.nextEvent = this.carPos + offsetx;
         this.currentSlide = 0;
         // -20480 is -5 << 12, the same scale as the shifted zeros below.
         this.cameraOffset = -20480;
         this.gravity = 0 << 12;
         this.jumpHeight = 0 << 12;
         this.bottomPressed = false;
         this.dirty2 = false;
         // This gives 0, 1 or 2.
         this.pathIndex = (this.random.nextInt() & Integer.MAX_VALUE) % 3;
         this.cursor = 0;
         this.setState(1);
         // Arcade runs keep their sub-state unless ghost mode is on.
         if (!this.arcadeMode || this.ghostMode) {
            this.setSubState(0);
         }

         barRightCenter = 40960;
         this.advanceFrame(100);
         this.lapCount = 0;
         this.boxLines = (char[][])null;
         this.lastAction = -1;
         this.bestDistance = 0;
         this.chasing = false;
         this.bonus2 = 0;
         this.lastCrashTime = -2;
         this.blinkTimer2 = 0;
         this.distance = 0;
         this.brakeTimer = 42000;
         this.messageIndex = 0;
         this.bonusPoints = 0;
         this.baseValue = 0;
         this.iconFlags = 0;
         this.leftLabel = this.beepHighImage;
         this.rightLabel = null;
         this.hudState = -1;
         this.captionTimer = 800;
         return;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         // hudState becomes 0 for state 2, up to 5 for state 7. Event 8 is raised only for states
         // 3 to 7, and not when getMode() returns 4.
         if ((this.hudState = newState - 2) != 0 && this.getMode() != 4) {
            this.triggerEvent(8, newState);
         }

         this.captionTimer += 800;
         return;
      case 8:
         // Only a change from state 7 resets hudState and moves on to state 2. From any other old
         // state, 10 included, state 8 is stored and nothing more happens.
         if (oldState != 7) {
            if (oldState != 9 && oldState == 10) {
               return;
            }

            break;
         }

         this.hudState = 0;
         this.captionTimer += 800;
         this.triggerEvent(7, newState);
         this.setState(2);
         return;
      case 9:
         // State 9 ends up as 8. The nested call sees 9 as the old state, so it stores 8 and does
         // nothing else.
         this.changeState(8);
         break;
      case 10:
         this.triggerEvent(5, 0);
         this.countdown2 = 1000;
         short[] values = this.bossSprite.getFrameInfo();
         this.frameOffset = values[164];
         this.imageWidth = values[166];
         this.imageHeight = values[167];
         this.frontX = this.viewLeft() + computeRightBar(this.cachedScore, 20480) - this.bodySprite.getFrameInfo()[3 + this.bodyId * 7 + 3] / 2 - this.imageHeight / 2;
         // Image.createImage throws IllegalArgumentException unless both sizes read from the frame
         // info are positive.
         AnimationSequence.canvasImage = Image.createImage(this.imageWidth, this.imageHeight);
         break;
      case 11:
         if (this.arcadeMode) {
            this.currentIndex = this.findSlotAbove() + 1;
         }

         // Index 1 gets the 7-second message, key 4 and bonusCount 1. Any other index gets the
         // 3-second message and bonusCount -1.
         if (this.currentIndex == 1) {
            this.triggerEvent(4, 0);
            this.showMessage(labelAt(238, this.hudText, 2), 7000, (String)null, 0);
            this.currentKey = 4;
            this.bonusCount = 1;
         } else {
            this.showMessage(labelAt(236, this.hudText, 2), 3000, (String)null, 0);
            this.bonusCount = -1;
         }
         break;
      case 12:
         this.triggerEvent(1, 0);
         this.showMessage(labelAt(240, this.hudText, 2), 1000, (String)null, 0);
         break;
      case 13:
         this.triggerEvent(1, 0);
         this.showMessage(labelAt(239, this.hudText, 2), 1000, (String)null, 0);
         break;
      case 14:
         if (this.arcadeMode) {
            this.showScreen(45);
         } else if (this.attemptCount < 15) {
            this.showScreen(46);
         } else {
            this.showScreen(47);
         }
      }

   }

   protected final void handleEvent(int code, int limit) {
      switch(code) {
      case 0:
      case 1:
         // Both codes store the checkpoint distance and advance messageIndex at the end. So
         // averages, and in arcade mode recordTable or altTable, need an entry for every
         // checkpoint event of a run.
         this.averages[this.messageIndex] = this.distance;
         this.baseValue = this.carPositions[1];
         if (this.arcadeMode) {
            int dist;
            if (this.messageIndex > 0) {
               dist = this.averages[this.messageIndex - 1];
            } else {
               dist = 0;
            }

            // This compares the distance gained since the previous checkpoint with the reference
            // table's gain over the same span. For example, averages of 3000 then 5000 against a
            // reference of 2800 then 4500 give 2000 - 1700 = 300.
            int change = this.distance - dist;
            if (this.ghostMode) {
               if (this.messageIndex > 0) {
                  dist = this.altTable[this.messageIndex - 1];
               } else {
                  dist = 0;
               }

               dist = change - (this.altTable[this.messageIndex] - dist);
            } else {
               if (this.messageIndex > 0) {
                  dist = this.recordTable[this.messageIndex - 1];
               } else {
                  dist = 0;
               }

               dist = change - (this.recordTable[this.messageIndex] - dist);
            }

            // This is the sign of the segment difference: 1 for negative, 2 for positive, 3 for
            // zero, so a pair left at 0 marks a checkpoint not yet passed. An int holds 16 pairs.
            // Java masks the shift count to five bits, so a 17th checkpoint would OR into the
            // first pair.
            int bits;
            if (dist != 0) {
               if (dist >= 0) {
                  bits = 2;
               } else {
                  bits = 1;
               }
            } else {
               bits = 3;
            }

            // two bits per checkpoint
            this.iconFlags |= bits << (this.messageIndex << 1);
            // The caller's limit is overwritten here with the cumulative difference at this
            // checkpoint. That value picks the colour and is what gets formatted for display.
            if (!this.ghostMode) {
               limit = this.distance - this.recordTable[this.messageIndex];
            } else {
               limit = this.distance - this.altTable[this.messageIndex];
            }

            int color;
            if (limit != 0) {
               if (limit >= 0) {
                  color = 16717865;
               } else {
                  color = 6618927;
               }
            } else {
               color = 16735488;
            }

            // Code 1 raises event 2 when this segment's difference is positive and event 3
            // otherwise, zero included. Code 0 hands over to state 11 instead of showing a time.
            if (code != 0) {
               if (dist > 0) {
                  code = 2;
               } else {
                  code = 3;
               }

               this.triggerEvent(code, 0);
               this.showMessage(formatTime(limit, this.buffer, true), 2000, (String)null, color);
            } else {
               this.changeState(11);
            }
         } else if (code != 0) {
            // Outside arcade mode, each code-1 checkpoint adds the same 42000 that changeState(1)
            // gives brakeTimer at the start.
            this.brakeTimer += 42000;
            this.showMessage(labelAt(237, this.hudText, 2), 2000, (String)null, 16760350);
         } else {
            this.changeState(11);
         }

         ++this.messageIndex;
         break;
      case 2:
         if (this.arcadeMode) {
            this.lastAction = 2;
            // The distance before halving is kept in phase, so a later code 3 pays its reward on
            // the unhalved value.
            this.phase = this.distanceCovered;
         }

         this.distanceCovered /= 2;
         this.damping = 24576;
         break;
      case 3:
      case 5:
         if (this.arcadeMode) {
            this.lastAction = -1;
            int reward = 0;
            // Each threshold is a whole multiple of 1 << 12: 102400 = 25 << 12 earns 500, 163840 =
            // 40 << 12 earns 1000, 184320 = 45 << 12 earns 1500, and 204800 = 50 << 12 earns 2000.
            // Code 5 measures distanceCovered as it is now, while code 3 uses the value saved by
            // code 2. Flag positions 6 and 7 earn nothing.
            if (this.flagPosition != 7 && this.flagPosition != 6) {
               if (code == 5) {
                  if (this.distanceCovered < 204800) {
                     if (this.distanceCovered < 184320) {
                        if (this.distanceCovered < 163840) {
                           if (this.distanceCovered >= 102400) {
                              reward = 500;
                           }
                        } else {
                           reward = 1000;
                        }
                     } else {
                        reward = 1500;
                     }
                  } else {
                     reward = 2000;
                  }
               } else if (this.phase < 204800) {
                  if (this.phase < 184320) {
                     if (this.phase < 163840) {
                        if (this.phase >= 102400) {
                           reward = 500;
                        }
                     } else {
                        reward = 1000;
                     }
                  } else {
                     reward = 1500;
                  }
               } else {
                  reward = 2000;
               }
            }

            this.bonusPoints += reward;
            this.showMessage(Integer.toString(reward).toCharArray(), 1000, (String)null, 0);
            // A reward of 1500 or more moves to state 10, and 500 or 1000 moves to state 9. A
            // reward of 0 changes no state, though "0" is still shown.
            if (reward < 1500) {
               if (reward >= 500) {
                  this.changeState(9);
               }
            } else {
               this.changeState(10);
            }
         }

         this.chasing = false;
         this.bestDistance = 0;
         break;
      case 4:
         if (this.arcadeMode) {
            // limit is kept as lapLimit only in arcade mode.
            this.lastAction = 4;
            this.finished2 = false;
            this.lapLimit = limit;
         }
      }

   }
}
