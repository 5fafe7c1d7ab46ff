package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * rallyPending, running and pauseTicks are volatile, so a write made on one thread is seen by others
 * without locking.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   private volatile boolean rallyPending;
   volatile int pauseTicks;
   private Object lock;           // 绘制同步锁
   public static int selectedIndex = -1;
   public static int[][] entries;
   public static int frameCount;
   static int barRightCenter;
   protected int viewWidth;
   private int viewHeight;
   private int screenIndex;
   private char[][] lines;
   private Vector queue;
   private boolean clampLeft;
   private int[] scores;
   private long elapsedTicks;
   private int[] offsets;
   private Player player;
   private Thread worker;
   private int loadProgress;
   private BitmapFont cursorSprite;
   private BitmapFont hintSprite;
   private boolean active;
   private boolean dirty;
   private int count;
   private char[][] menuLines;
   private int menuIndex;
   int[] lapTimes;
   char[][] helpLines;
   private BitmapFont logoSprite;
   private boolean fadeActive;
   private String statusText;
   private long elapsed;
   private int fadeLevel;
   private boolean autoRetry;
   private int[] palette;
   String titleText;
   private long startTime;
   private StringBuffer textBuffer;
   private int warningDistance;
   private boolean soundEnabled;
   private Vector events;
   private int[] checkpoints;
   private int rewardTimer;
   private boolean seriesFinished;
   private boolean vibrationEnabled;
   private int[] rowWidths;
   private int[] keyStates;
   private int borderColor;
   private int phase;
   private int tick;
   private boolean tookOff;
   private int jumpEndSection;
   private boolean clampRight;
   private int lastAction;
   private int lapCount;
   private boolean warningShown;
   private int menuCount;
   private int warningFrame;
   private int speed;
   private int warningBlinkTimer;
   private int weatherChance;
   private int rightClampStart;
   private int minX;
   private int weatherStart;
   private int targetX;
   private int stoppedTime;
   private int bottom;
   private int topY;
   private byte[] bitStream;
   private int cursor;
   private int hillsScroll;
   private int[] sortOrder;
   private BitmapFont[] sprites;
   private short[] frameTable;
   private byte[] levelData;
   private byte[] tileData;
   private int loadHead;
   private int[] colors;
   private short[] xCoords;
   private short[] yCoords;
   private int horizonScroll;
   private int cursorX;
   int offsetX;
   private int checkpoint;
   private int lineCount;
   private int pageIndex;
   private int scrollY;
   private int shownEffect;
   private int lastKey;
   private int animFrame;
   private int rightClampEnd;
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
   boolean finished;
   private int textWidth;
   private short[] ghostFrames;
   private int[] sectionTimes;
   private int pathIndex;
   private char[][] hudText;
   int bestSlot;
   private BitmapFont bossSprite;
   private char[][] creditLines;
   private int brakeTimer;
   private int messageIndex;
   private BitmapFont flagSprite;
   private int weatherKind;
   private char[][] boxLines;
   private BitmapFont arrowSprite;
   private int boxWidth;
   private boolean showHints;
   private int boxHeight;
   private int boxY;
   Image backgroundImage;
   private boolean needsRedraw;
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
   private Object menuCommand;
   private int signSection;
   private Object retryLabel;
   private int crashCount;
   private Object nextLabel;
   private int signBlinkTimer;
   private char[] scoreChars;
   private boolean showScore;
   private char[] timeChars;
   private int hudState;
   private byte[] mapData;
   private int[] roadColors;
   private byte[] curveData;
   private short[] heightData;
   private int segmentCount;
   private byte[] objectData;
   private int objectCount;
   private int[] segmentOffsets;
   private int screenWidth;
   private int screenHeight;
   private int centerX;
   private int centerY;
   private int roadTop;
   private int roadBottom;
   private char[] nameChars;
   private int captionTimer;
   private int captionY;
   private Random random;
   private int seed;
   private int keyRepeat;
   private int keyDelay;
   private int weatherEnd;
   private int loadStepsQueued;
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
   public BitmapFont carSprite;
   public BitmapFont roadSprite;
   public char[] levelName;
   public int levelIndex;
   public int pendingCommand;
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
   int[] ghostX;
   int[] ghostY;
   int playerState;
   int bodyId;
   int bodyX;
   BitmapFont bodySprite;
   BitmapFont wheelSprite;
   BitmapFont shadowSprite;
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
   private int currentIndex;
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
   BitmapFont effectSprite;
   boolean showFps;
   BitmapFont dustSprite;
   int dustFrame;
   String errorText;
   String infoText;
   int infoTimer;
   char[] messageChars;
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
   int carChoice;
   int requestedEffect;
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
   String rightCommand;
   boolean commandsVisible;
   int rallyIndex;
   int bestScore;
   private int distance;
   int[] averages;
   Object soundPlayer;
   int[] keyMap;
   int[] keyHistory;
   int keyIndex;
   int menuOffset;
   int menuScroll;
   private int loadStepsLeft;
   int damping;
   int speedLevel;
   int currentSlide;
   int barUsed;
   int frameDelay;

   protected final void showWait(int next, int back) {
      this.nextState = next;
      this.returnScreen = back;
      this.switchState(50);
   }

   protected final void changeState(int newState) {
      int oldState = this.gameState;
      this.gameState = newState;
      switch(newState) {
      case 1:
         this.initLayout();
         this.loadStepsQueued = 0;
         // Masking the sign bit keeps the remainder in 0..99, so weatherChance works as a percent
         // chance: it never fires at 0 or below and always fires at 100 or above.
         if ((this.random.nextInt() & Integer.MAX_VALUE) % 100 < this.weatherChance) {
            this.requestedEffect = this.weatherKind;
         } else {
            this.requestedEffect = 0;
         }

         this.shownEffect = this.requestedEffect;
         int span;
         int offsetx;
         // A span of zero or less skips the remainder, which would throw ArithmeticException on
         // zero. nextEvent therefore lies from weatherStart up to but not including weatherEnd, or equals
         // weatherStart.
         if ((span = this.weatherEnd - this.weatherStart) > 0) {
            offsetx = (this.random.nextInt() & Integer.MAX_VALUE) % span;
         } else {
            offsetx = 0;
         }

         this.nextEvent = this.weatherStart + offsetx;
         this.currentSlide = 0;
         // -20480 is -5 << 12, the same scale as the shifted zeros below.
         this.cameraOffset = -20480;
         this.hillsScroll = 0 << 12;
         this.horizonScroll = 0 << 12;
         this.clampRight = false;
         this.clampLeft = false;
         // This gives 0, 1 or 2.
         this.pathIndex = (this.random.nextInt() & Integer.MAX_VALUE) % 3;
         this.cursor = 0;
         this.setCarState(1);
         // Arcade runs keep their sub-state unless ghost mode is on.
         if (!this.arcadeMode || this.ghostMode) {
            this.setSubState(0);
         }

         barRightCenter = 40960;
         this.advanceFrame(100);
         this.lapCount = 0;
         this.boxLines = null;
         this.lastAction = -1;
         this.warningDistance = 0;
         this.warningShown = false;
         this.warningBlinkTimer = 0;
         this.signSection = -2;
         this.signBlinkTimer = 0;
         this.distance = 0;
         this.brakeTimer = 42000;
         this.messageIndex = 0;
         this.bonusPoints = 0;
         this.baseValue = 0;
         this.iconFlags = 0;
         this.leftLabel = this.menuCommand;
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
         // 3 to 7, and not when peekValue() returns 4.
         if ((this.hudState = newState - 2) != 0 && this.peekValue() != 4) {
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
         this.setCarState(2);
         return;
      case 9:
         // State 9 ends up as 8. The nested call sees 9 as the old state, so it stores 8 and does
         // nothing else.
         this.changeState(8);
         break;
      case 10:
         this.triggerEvent(5, 0);
         this.rewardTimer = 1000;
         short[] values = this.bossSprite.getData();
         this.backWidth = values[164];
         this.imageWidth = values[166];
         this.imageHeight = values[167];
         this.frontX = this.viewTop() + computeRightBar(this.cachedScore, 20480) - this.bodySprite.getData()[3 + this.bodyId * 7 + 3] / 2 - this.imageHeight / 2;
         // Image.createImage throws IllegalArgumentException unless both sizes read from the frame
         // info are positive.
         BitmapFont.bufferImage = Image.createImage(this.imageWidth, this.imageHeight);
         break;
      case 11:
         if (this.arcadeMode) {
            this.currentIndex = this.findSlotAbove() + 1;
         }

         // Index 1 gets the 7-second message, requestedEffect 4 and bonusCount 1. Any other index gets the
         // 3-second message and bonusCount -1.
         if (this.currentIndex == 1) {
            this.triggerEvent(4, 0);
            this.showMessage(labelAt(238, this.hudText, 2), 7000, null, 0);
            this.requestedEffect = 4;
            this.bonusCount = 1;
         } else {
            this.showMessage(labelAt(236, this.hudText, 2), 3000, null, 0);
            this.bonusCount = -1;
         }
         break;
      case 12:
         this.triggerEvent(1, 0);
         this.showMessage(labelAt(240, this.hudText, 2), 1000, null, 0);
         break;
      case 13:
         this.triggerEvent(1, 0);
         this.showMessage(labelAt(239, this.hudText, 2), 1000, null, 0);
         break;
      case 14:
         if (this.arcadeMode) {
            this.showScreen(45);
         } else if (this.rallyIndex < 15) {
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
         // averages, and in arcade mode bonusTimes or altTable, need an entry for every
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
                  dist = this.bonusTimes[this.messageIndex - 1];
               } else {
                  dist = 0;
               }

               dist = change - (this.bonusTimes[this.messageIndex] - dist);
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
               limit = this.distance - this.bonusTimes[this.messageIndex];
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
               this.showMessage(formatTime(limit, this.buffer, true), 2000, null, color);
            } else {
               this.changeState(11);
            }
         } else if (code != 0) {
            // Outside arcade mode, each code-1 checkpoint adds the same 42000 that changeState(1)
            // gives brakeTimer at the start.
            this.brakeTimer += 42000;
            this.showMessage(labelAt(237, this.hudText, 2), 2000, null, 16760350);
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
            // code 2. Car states 6 and 7 earn nothing.
            if (this.playerState != 7 && this.playerState != 6) {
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
            this.showMessage(Integer.toString(reward).toCharArray(), 1000, null, 0);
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

         this.warningShown = false;
         this.warningDistance = 0;
         break;
      case 4:
         if (this.arcadeMode) {
            // limit is kept as jumpEndSection only in arcade mode.
            this.lastAction = 4;
            this.tookOff = false;
            this.jumpEndSection = limit;
         }
      }

   }

    static int baseY;

    private Vector eventQueue;
    private int maxDepth;
    private int cooldown;
    int baseDistance;
    private int anchorLevel;
    private int cameraHeight;
    private int invulnerable;
    private int coinCount;
    private int lastHit;
    private int offsetY;
    private int level;
    private boolean backShown;
    private int frameLimit;
    private int frameSize;
    private int bankIndex;
    private int bankCount;
    private int targetSpeed;
    private int counter;

    int shadowFrame;
    BitmapFont anims;
    boolean dead;
    int[] carPositionPrev;
    int verticalSpeed;
    int[] carSize;
    int countNext;
    int carIndex;
    boolean rivalSpawned;
    int[] ghostTimes;
    int[] rivalPosition;
    int[] rivalPositionPrev;
    int ammo;
    int rivalState;
    int balance;
    int bottomBadgeId;
    int rivalSpeed;
    int bonus;

    protected final void updatePhysics() {
        // The start-of-tick position is saved so setCarState(5) can undo this tick's move.
        System.arraycopy(carPositions, 0, carPositionPrev, 0, 2);
        int flag = playerState;
        switch (flag) {
            case 3:
            case 4: {
                int horizontalTarget = computeOffset();
                int baseSpeedTarget = 0;
                if (!isFlagDirect(16)) {
                    if (isFlagDirect(15)) {
                        fadeActive = true;
                        baseSpeedTarget = cameraHeight - mulFixed(cameraHeight, 204 * level);
                        distanceCovered += baseSpeedTarget * 100 / 1000;
                        if (distanceCovered > horizontalTarget) {
                            distanceCovered = horizontalTarget;
                        }
                    }
                } else {
                    baseSpeedTarget = targetSpeed;
                    distanceCovered += baseSpeedTarget * 100 / 1000;
                    if (distanceCovered < 0) {
                        baseSpeedTarget = 0;
                        distanceCovered = 0;
                    }
                }
                cursorX = distanceCovered * 100 / 1000 + mulFixed(baseSpeedTarget, 20);
                if (!isFlagDirect(17)) {
                    if (isFlagDirect(18)) {
                        offsetX += 245;
                        // Steps of 245 reach the 857 limit on the fourth tick, and that tick also
                        // passes the 771 thresholds.
                        if (offsetX > 857) {
                            offsetX = 857;
                        }
                    }
                } else {
                    offsetX -= 245;
                    if (offsetX < -857) {
                        offsetX = -857;
                    }
                }
                int obstacleDamage = computeDamage(cursorX);
                int segment = horizontalTarget / 6;
                int obstacleBoundary = baseDistance + segment * classifyLevel(currentSlot());
                int penetration = distanceCovered - obstacleBoundary;
                if (penetration > 0) {
                    int collisionForce = divFixed(mulFixed(obstacleDamage, penetration), segment);
                    carPositions[0] -= collisionForce;
                } else {
                    carPositions[0] += mulFixed(cursorX, computeSin(offsetX));
                }
                invulnerable += 100;
                if (invulnerable > 66) {
                    int invulnFrame = flag - 3;
                    invulnerable -= 66;
                    if (animFrame != invulnFrame) {
                        animFrame = invulnFrame;
                        playerY = -1;
                    }
                    // low word: frame index, high word: frame value
                    long invulnLong = BitmapFont.nextFrame(anims.getSequences(), invulnFrame, playerY + 1);
                    playerY = (int) invulnLong;
                    bottomBadgeId = (int) (invulnLong >> 32);
                }
                // State 3 or 4 holds only while past the boundary, with damage of the matching
                // sign and offsetX still beyond ±771. Otherwise the state returns to 2.
                if (segment * classifyLevel(currentSlot()) <= distanceCovered && obstacleDamage != 0 && (flag != 3 || obstacleDamage <= 0) && (flag != 4 || obstacleDamage >= 0) && (flag != 3 || offsetX < -771) && (flag != 4 || offsetX > 771) && isWide() != 0) {
                    break;
                }
                setCarState(2);
                break;
            }
            case 6:
            case 7: {
                verticalSpeed -= 20480;
                cachedScore += verticalSpeed * 100 / 1000;
                bodyId = 10;
                shadowFrame = 10;
                if (cachedScore < 2867) {
                    // While low, distance drops by 26214 per tick until line 177 stops the lateral
                    // push.
                    distanceCovered -= 26214;
                }
                if (cachedScore <= 0 && verticalSpeed < 0) {
                    cachedScore = 0;
                    // Multiplying by -2048 reverses the fall and halves it. A bounce under 14336
                    // ends in a stop.
                    verticalSpeed = mulFixed(verticalSpeed, -2048);
                    // Only the first bounce after entering state 6 sets damping, because stoppedTime
                    // is zeroed there.
                    if (stoppedTime == 0) {
                        damping = verticalSpeed;
                    }
                    if (verticalSpeed < 14336) {
                        stoppedTime += 100;
                        cachedScore = 0;
                        verticalSpeed = 0;
                        if (distanceCovered <= 0) {
                            distanceCovered = 0;
                            // It takes ten stopped ticks (100 each) at zero distance before state
                            // 8 resets.
                            if (stoppedTime >= 1000) {
                                setCarState(8);
                            }
                        }
                    }
                }
                if (distanceCovered >= 0) {
                    cursorX = distanceCovered * 100 / 1000;
                    carPositions[0] -= this.computeDamage(cursorX);
                }
                break;
            }
            case 9: {
                verticalSpeed -= 20480;
                cachedScore += verticalSpeed * 100 / 1000;
                if (cachedScore <= 2867) {
                    if (this.isWide() == 0 && distanceCovered > this.computeOffset()) {
                        distanceCovered -= 16384;
                        if (distanceCovered < 0) {
                            distanceCovered = 0;
                        }
                    }
                    if (!isFlagDirect(17)) {
                        if (isFlagDirect(18)) {
                            offsetX += 245;
                            if (offsetX > 857) {
                                offsetX = 857;
                            }
                        }
                    } else {
                        offsetX -= 245;
                        if (offsetX < -857) {
                            offsetX = -857;
                        }
                    }
                    bodyId = categorize(offsetX);
                    shadowFrame = bodyId;
                }
                int progressDelta = distanceCovered * 100 / 1000;
                carPositions[0] += mulFixed(progressDelta, computeSin(offsetX));
                if (verticalSpeed <= 0 && cachedScore > 2867 && bodyId == 0) {
                    bodyId = 9;
                }
                if (cachedScore <= 0 && verticalSpeed < 0) {
                    cachedScore = 0;
                    verticalSpeed = mulFixed(verticalSpeed, -2048);
                    damping = verticalSpeed;
                    if (verticalSpeed < 14336) {
                        cachedScore = 0;
                        verticalSpeed = 0;
                        this.setCarState(2);
                    }
                }
                cursorX = distanceCovered * 100 / 1000;
                break;
            }
            case 2:
            case 5: {
                int progressTarget = 0;
                int horizontalTarget = computeOffset();
                int thresholdSpeed = 0;
                if (dead || bonusCount != 0 || isFlagDirect(16)) {
                    progressTarget = 1;
                    // In bonus 1 the car stays still until past 34133.
                    thresholdSpeed = bonusCount == 1 && distanceCovered <= 34133 ? 0 : targetSpeed;
                } else if (isFlagDirect(15) || fadeActive) {
                    fadeActive = true;
                    // At level 1 this is 3892, about 95% of cameraHeight. Each level takes off
                    // about another 5%.
                    int rampFactor = 4096 - 204 * level;
                    thresholdSpeed = mulFixed(cameraHeight, rampFactor);
                }
                int forward = thresholdSpeed * 100 / 1000;
                // Near the target the step is trimmed to land on it exactly, but it is never less
                // than a tenth of targetSpeed.
                if (distanceCovered + forward >= horizontalTarget) {
                    forward = horizontalTarget - distanceCovered;
                    int minThreshold = targetSpeed * 100 / 1000;
                    if (forward < minThreshold) {
                        forward = minThreshold;
                    }
                }
                distanceCovered += forward;
                if (distanceCovered < 0) {
                    distanceCovered = 0;
                }
                cursorX = distanceCovered * 100 / 1000;
                if (distanceCovered > 0) {
                    int turnInput = 0;
                    turnInput += isFlagDirect(17) ? -1 : 0;
                    turnInput += isFlagDirect(18) ? 1 : 0;
                    if (bonusCount == 0 && turnInput != 0) {
                        if (turnInput < 0) {
                            offsetX -= 245;
                            if (offsetX < -857) {
                                offsetX = -857;
                            }
                        } else {
                            offsetX += 245;
                            if (offsetX > 857) {
                                offsetX = 857;
                            }
                        }
                    } else if (offsetX > 0) {
                        offsetX -= 245;
                        if (offsetX < 0) {
                            offsetX = 0;
                        }
                    } else if (offsetX < 0) {
                        offsetX += 245;
                        if (offsetX > 0) {
                            offsetX = 0;
                        }
                    }
                    carPositions[0] += mulFixed(cursorX, computeSin(offsetX));
                }
                int newBodyId = categorize(offsetX);
                shadowFrame = newBodyId;
                if (progressTarget != 0) {
                    // Frames 11 and up are the accelerating set of the same steering frame.
                    newBodyId += 11;
                }
                bodyId = newBodyId;
                if (bonusCount == 0) {
                    int lateralShift = computeDamage(cursorX);
                    carPositions[0] -= lateralShift;
                    if (isWide() != 0) {
                        if (lateralShift > 0 && level > classifyLevel(currentSlot()) && offsetX > 771) {
                            this.setCarState(4);
                        } else if (lateralShift < 0 && level > classifyLevel(currentSlot()) && offsetX < -771) {
                            this.setCarState(3);
                        }
                    }
                }
                // bankIndex records the slide that launched, so each slide can start state 9 at
                // most once.
                if (currentSlide > bankIndex && currentOffset() <= -40 << 12) {
                    // With currentOffset() at -40 << 12 (-163840), the quotient is 286720 / 70 =
                    // 4096, so offsetTerm = 114688. Lower offsets give larger terms.
                    int offsetTerm = 28 * ((currentOffset() + 450560) / 70);
                    int bonusTerm = mulFixed(offsetTerm, distanceCovered / 50);
                    if (bonusTerm >= 14336) {
                        verticalSpeed = bonusTerm;
                        bankIndex = currentSlide;
                        int logFactor = divFixed(verticalSpeed, 204800);
                        // Taking the constants as 12-bit fixed point, logFactor is verticalSpeed /
                        // 50.0 and bonus is v·t − ½·50·t², which is the height where verticalSpeed
                        // reaches zero. The 20480 (5.0) drop per tick with a one-tenth step is
                        // that same 50.0.
                        bonus = mulFixed(verticalSpeed, logFactor) + mulFixed(2048, mulFixed(-204800, mulFixed(logFactor, logFactor)));
                        this.setCarState(9);
                    }
                }
                break;
            }
            case 8: {
                shadowFrame = 0;
                bodyId = 0;
                carPositions[0] = 0;
                offsetX = 0;
                fadeActive = true;
                cursorX = 0;
                this.setCarState(2);
            }
            default: {
                break;
            }
        }
        if (frameLimit != -1) {
            // This plays once. A return to frame 0 after the first frame ends it and sets ammo to
            // -1.
            long frameLong = BitmapFont.nextFrame(anims.getSequences(), frameLimit, lastHit + 1);
            int frameIndex = (int) frameLong;
            if (frameIndex != 0 || lastHit == -1) {
                ammo = (int) (frameLong >> 32);
                lastHit = frameIndex;
            } else {
                frameLimit = -1;
                ammo = -1;
            }
        }
        if (checkpoint > 100) {
            checkpoint = 100;
        }
        // Lateral position is kept within ±49152 (±12.0).
        if (carPositions[0] > 49152) {
            carPositions[0] = 49152;
        } else if (carPositions[0] < -49152) {
            carPositions[0] = -49152;
        }
        if (flag != 1) {
            // The >> 12 drops the quotient's fraction bits. Each 34133 of distance past 60 raises
            // level by one, starting from 1.
            level = (divFixed(distanceCovered - 60, 34133) >> 12) + 1;
        }

        carPositions[1] += cursorX;
    }

    protected final void setCarState(int state) {
        bottomBadgeId = -1;
        int oldState = playerState;
        playerState = state;
        // The arrays exist only after the first call out of state 0. Until then carPositions is
        // null, so this must run before updatePhysics.
        if (oldState == 0) {
            carPositions = new int[2];
            carPositionPrev = new int[2];
        }
        switch (state) {
            case 1: {
                carPositions[0] = 0;
                carPositions[1] = 0;
                cachedScore = 0;
                offsetX = 0;
                cursorX = 0;
                distanceCovered = 0;
                level = 0;
                fadeActive = true;
                bottomBadgeId = -1;
                animFrame = -1;
                bonusCount = 0;
                bodyId = 0;
                shadowFrame = 0;
                frameLimit = -1;
                ammo = -1;
                checkpoint = 0;
                damping = 0;
                verticalSpeed = 0;
                bankIndex = -1;
                dead = false;
                return;
            }
            case 5: {
                // From 6 only playerState changes. From 7, slow hits restore the saved position
                // and resume state 7.
                if (oldState != 7) {
                    if (oldState != 6) {
                        // Up to 68266 the hit costs level * 10 / 6 (level 6 gives 10) and caps
                        // distance at 34133. Past it, the cost is level * 15 / 6 (15) and the
                        // state becomes 6.
                        if (distanceCovered <= 68266) {
                            // A repeat hit while already in state 5 is not charged again.
                            if (oldState != 5) {
                                checkpoint += level * 10 / 6;
                            }
                            cursorX = 0;
                            // Restoring the saved positions cancels the movement made this tick
                            // before the hit.
                            carPositions[1] = carPositionPrev[1];
                            if (!backShown) {
                                carPositions[0] = carPositionPrev[0];
                            }
                            if (distanceCovered > 34133) {
                                distanceCovered = 34133;
                            }
                            return;
                        }
                        stoppedTime = 0;
                        checkpoint += level * 15 / 6;
                        this.setCarState(6);
                    }
                    return;
                }
                if (distanceCovered < 68266) {
                    cursorX = 0;
                    distanceCovered = 0;
                    carPositions[1] = carPositionPrev[1];
                    carPositions[0] = carPositionPrev[0];
                    checkpoint += level * 10 / 6;
                } else {
                    distanceCovered = 68266;
                }
                this.setCarState(7);
                return;
            }
            case 6: {
                // This is about half the distance. For example, 68266 gives 25 * 1365 = 34125.
                verticalSpeed = 25 * (distanceCovered / 50);
                return;
            }
            case 3: 
            case 4: {
                bodyId = 7 + (state - 3);
                shadowFrame = bodyId;
            }
        }
    }

    /**
     * Drives the rival (or the ghost) for one 100 ms frame, by the sub-state setSubState set:
     * 1 waits for the next rival, 2 races it along the track, 4 replays the ghost, 5 lets it slide
     * to a stop after a spin. rivalPosition is its position (lateral, distance) and rivalPositionPrev the
     * position it had at the start of the frame.
     */
    protected final void updateState() {
        int step;
        switch (rivalState) {
            case 1: {
                // While rivals are left ahead, cooldown runs down with the car's progress and
                // then the next one appears. Driving below 25.0 drains speedLevel; when it runs
                // out a rival from behind comes past instead (sub-state 3).
                if (frameSize > 0) {
                    cooldown -= distanceCovered * 100 / 1000;
                    if (cooldown <= 0) {
                        setSubState(2);
                    }
                }
                if (frameSize < carIndex) {
                    speedLevel += (distanceCovered - 102400) * 100 / 1000;
                    if (speedLevel > 81920) {
                        speedLevel = 81920;
                    }
                    if (speedLevel < 0) {
                        setSubState(3);
                    }
                }
                return;
            }
            case 2: {
                System.arraycopy(rivalPosition, 0, rivalPositionPrev, 0, 2);
                // The rival tires while the car is ahead of it: every 500 ms it loses 1% of its
                // top speed. Once, when it falls back to the camera, it gets a burst.
                if (carPositions[1] > rivalPosition[1]) {
                    counter -= 100;
                }
                if (!dirty && baseY + 81920 > rivalPosition[1]) {
                    maxDepth = 202752;
                    dirty = true;
                }
                if (counter <= 0) {
                    maxDepth = maxDepth * 99 / 100;
                    counter = 500;
                }
                // On a bend it drives at bankCount plus its share of the bend's sharpness, else
                // it gains coinCount per second up to maxDepth.
                int curve = sectionCurves[currentSlot()];
                if (curve != 0) {
                    int target = bankCount + divFixed(maxDepth, Math.abs(curve) + 4096);
                    if (rivalSpeed > target) {
                        rivalSpeed = target;
                    }
                } else {
                    rivalSpeed += coinCount * 100 / 1000;
                    if (rivalSpeed > maxDepth) {
                        rivalSpeed = maxDepth;
                    }
                }
                rivalPosition[1] += rivalSpeed * 100 / 1000;
                // balance leans into the bend by 307 a frame up to 857, and back to 0 on a
                // straight; the lean picks one of seven frames.
                if (curve != 0) {
                    int direction = curve > 0 ? 1 : -1;
                    balance += direction * 307;
                    if (Math.abs(balance) > 857) {
                        balance = direction * 857;
                    }
                } else if (balance > 0) {
                    balance = Math.max(balance - 307, 0);
                } else {
                    balance = Math.min(balance + 307, 0);
                }
                speed = (balance + 857) * 3 / 857;
                updatePlace();
                return;
            }
            case 4: {
                // The ghost replays the run whose split times are in altTable: from one marker to
                // the next it covers the stretch in that run's time. The first stretch starts
                // where and when the ghost was first moved (anchorLevel, counter).
                System.arraycopy(rivalPosition, 0, rivalPositionPrev, 0, 2);
                if (anchorLevel == -1) {
                    anchorLevel = rivalPosition[1];
                    counter = distance;
                }
                int part = 0;
                while (part < 3 && distance > altTable[part]) {
                    part++;
                }
                int startTime = counter;
                int startZ = anchorLevel;
                if (part > 0) {
                    startTime = altTable[part - 1];
                    startZ = splitPosition(part - 1);
                }
                int span = altTable[part] - startTime;
                if (span > 0) {
                    rivalPosition[1] = startZ + mulFixed(splitPosition(part) - startZ, Math.min(4096, (distance - startTime << 12) / span));
                }
                return;
            }
            case 5: {
                // A spun rival loses 5.0 of speed a frame and slides along its lean until it
                // stops or leaves the road.
                System.arraycopy(rivalPosition, 0, rivalPositionPrev, 0, 2);
                rivalSpeed -= 20480;
                if (rivalSpeed < 0) {
                    rivalSpeed = 0;
                }
                step = rivalSpeed * 100 / 1000;
                rivalPosition[0] += mulFixed(computeSin(balance), step);
                if (rivalPosition[0] < -16384 || rivalPosition[0] > 16384) {
                    rivalSpeed = 0;
                }
                rivalPosition[1] += step;
                speed = 6;
                updatePlace();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Track distance of the end of part `part` of a run: the three splits, then the finish at the
     * end of the track (lapTimes holds the parts' lengths). Section 0 starts 20480 past the
     * start line, where the car stands.
     */
    private int splitPosition(int part) {
        int position = 20480;
        for (int i = 0; i <= part; i++) {
            position += lapTimes[i];
        }
        return position;
    }

    /**
     * The car's place counts the rival while it is ahead. A rival left within 16384 of the
     * camera is passed for good; one more than 331776 ahead is gone. Either way sub-state 1
     * waits for the next.
     */
    private void updatePlace() {
        if (rivalPosition[1] > carPositions[1]) {
            currentIndex = frameSize + 1;
        } else {
            currentIndex = frameSize;
        }
        if (rivalPosition[1] < baseY + 16384) {
            frameSize--;
            if (frameSize < 0) {
                frameSize = 0;
            }
            currentIndex = frameSize;
            setSubState(1);
        } else if (rivalPosition[1] > baseY + 331776) {
            setSubState(1);
        }
        // The rank box over the rival is shown while it is near.
        active = rivalPosition[1] < baseY + 165888;
    }

    void setSubState(int subState) {
        int oldState = rivalState;
        rivalState = subState;
        switch (subState) {
            case 0: {
                // With no cars the chain goes to sub-state 4 only in ghost mode. Otherwise it does
                // nothing.
                if (carIndex <= 0) {
                    if (ghostMode) {
                        rivalPosition = new int[2];
                        rivalPositionPrev = new int[2];
                        rivalSpawned = true;
                        rivalSpeed = 0;
                        balance = 0;
                        speed = 0;
                        anchorLevel = -1;
                        this.setSubState(4);
                    }
                    return;
                }
                rivalPosition = new int[2];
                rivalPositionPrev = new int[2];
                frameSize = carIndex;
                currentIndex = carIndex + 1;
                this.setSubState(1);
                return;
            }
            case 3: {
                ++frameSize;
                if (frameSize > carIndex) {
                    frameSize = carIndex;
                }
                this.setSubState(2);
                return;
            }
            case 2: {
                active = false;
                rivalSpawned = true;
                counter = 0;
                balance = 0;
                dirty = false;
                // Coming from 3, the spawn is anchored to the shared baseY rather than ahead of
                // the car.
                if (oldState != 3) {
                    rivalPosition[1] = carPositions[1] + 221184;
                    rivalPositionPrev[1] = carPositions[1] + 221184;
                    rivalSpeed = distanceCovered;
                } else {
                    rivalPosition[1] = baseY + 16384;
                    rivalPositionPrev[1] = baseY + 16384;
                    rivalSpeed = 102400;
                }
                int playerX = carPositions[0];
                int halfWidth = carSize[0] / 2;
                // The obstacle goes to the side opposite the player. For a player on the left, it
                // is at least 8192 clear of the car's far edge and at most 16384 from centre.
                int lowX = playerX < 0 ? Math.max(playerX + carSize[0] + 8192, -16384) : -16384 + halfWidth;
                int highX = 0;
                if (playerX < 0) {
                    highX = 16384 - halfWidth;
                } else {
                    highX = Math.min(playerX - carSize[0] - 8192, 16384);
                }
                // Masking clears the sign bit so % gives 0..(highX - lowX - 1). highX must exceed lowX, and
                // equal values make % throw.
                rivalPosition[0] = (random.nextInt() & Integer.MAX_VALUE) % (highX - lowX) + lowX;
                // frameSize must be at least 1. Both paths here keep it between 1 and carIndex.
                int speedPercent = ghostTimes[frameSize - 1];
                // With speedPercent = 50: coinCount 20480, offsetY 221184 − 204800 = 16384, bankCount 33792
                // * 50 / 100 = 16896.
                coinCount = speedPercent * 40960 / 100;
                maxDepth = 202752;
                offsetY = 221184 - speedPercent * 409600 / 100;
                bankCount = maxDepth / 6 * speedPercent / 100;
                return;
            }
            case 1: {
                rivalSpawned = false;
                cooldown = 81920;
                speedLevel = 81920;
            }
        }
    }

  static int viewSize;

  protected int blockX;

  protected int blockY;

  private int[] segmentLengths;

  private int[] bonusValues;

  private BitmapFont bottomSprite;

  private char[][] labels;

  private int[] itemFlags;

  private int[] sectionCurves;

  private char[][] altKeyRows;

  private int[] sectionHills;

  private Vector history;

  private int[] cellBase;

  private int[] bonusTable;

  private int finalArcadeScore;

  private BitmapFont[] carRecords;

  private short[] sampleBuf;

  private byte[] kinds;

  private byte[] byteBuffer;

  int rowCount;

  private byte[] effectCodes;

  private int[] columnTable;

  private short[] channelStart;

  private short[] channelEnd;

  private int leftClampEnd;

  private int[] loadSteps;

  private int startObject;

  private char[][] headingText;

  private BitmapFont regularFont;

  private BitmapFont highlightFont;

  private int charWidthMax;

  private int colonWidth;

  private int dotWidth;

  private Image backImage;

  private Image titleBarImage;

  private Object okCommand;

  private Object backCommand;

  private Object selectCommand;

  private Object cmdAccept;

  private Object cancelCommand;

  private int sectionLeftAtSign;

  private Object exitCommand;

  private int sectionLeft;

  private Object clearCommand;

  private int signFrame;

  private Object waitCancelCommand;

  private boolean blinkOn;

  private byte[] hudBytes;

  private int[] colorTable;

  private byte[] keyValues;

  private short[] barPositions;

  private int cellCount;

  private short[] barIndexes;

  private byte[] barTypes;

  private int[] barData;

  private int leftClampStart;

  private int bankOffset;

  private char[] playerName;

  private int trackLength;

  private int endTimer;

  private int endIndex;

  private int cacheStart;

  public short[] cursorData;

  public int focusIndex;

  public char[] entryText;

  public char[] secondText;

  public boolean alphaMode;

  public BitmapFont cursorTarget;

  public BitmapFont currentScreen;

  public int screenId;

  public int activeTimer;

  public byte[][] soundData;

  public String[] soundTypes;

  public int[] soundLoops;

  public boolean flagged;

  public int clipX;

  public int frameCounter;

  public int clipWidth;

  int baseX;

  boolean baseVisible;

  int[] bonusTimes;

  int[] rowEnds;

  int[] permutation;

  int remaining;

  int gemCount;

  int[] doorTable;

  char[][] doorTexts;

  int[][] lineWidths;

  char[][][] lineData;

  Image hillsImage;

  Image horizonImage;

  BitmapFont tileSprite;

  char[] digitChars;

  int gameState;

  int arcadeCar;

  int arcadeRallyLimit;

  int[] rallyPlaces;

  short[] seriesPoints;

  int arcadeScore;

  int startDistance;

  char[] currentText;

  String carModel;

  String speedLabel;

  boolean awaitingInput;

  RequestQueue connector;

  int rallyLimit;

  Object inputLock;

  int[] flags;

  int[] flagSnapshot;

  int nextSignFrame;

  int jumpLength;

  public final void run()
  {
    int framesThisSecond = 0;
    initBuffers();
    this.elapsedTicks = System.currentTimeMillis();
    long secondStart = System.currentTimeMillis();
    // The loop runs while running is true. Clearing it ends the thread and destroys the MIDlet.
    while (this.running)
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
            this.rallyLimit = 15;
            this.arcadeRallyLimit = 15;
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
        // flagSnapshot keeps this frame's values before aging. Values 3 and 7 clear to 0; any other
        // nonzero value gets bit 4. For example, 1 becomes 5, 2 becomes 6, and 6 stays 6.
        // inputLock keeps the key handler from changing flags in the middle of this.
        System.arraycopy(this.flags, 0, this.flagSnapshot, 0, 23);
        for (int key = 0; key < 23; key++)
          if ((this.flags[key] == 7) || (this.flags[key] == 3))
            this.flags[key] = 0;
          else if (this.flags[key] != 0)
            this.flags[key] |= 4;
      }
      synchronized (this.lock)
      {
        // run queued loading steps for at most 100 ms per frame
        if (this.loadStepsLeft > 0)
        {
          long loadStart = System.currentTimeMillis();
          // The time budget is checked only after a step, so at least one step runs every frame
          // and a slow step can overrun 100 ms. loadHead walks loadSteps cyclically, and
          // loadStepsLeft counts the steps still to run.
          do
          {
            int step = this.loadSteps[this.loadHead];
            switch (step)
            {
            case 0:
              this.headingText = loadTextBlock(0);
              break;
            case 1:
            {
              this.speedLabel = MainMidlet.instance.getAppProperty("UNITYDEMOMODE");
              this.random = new Random();
              this.currentScreen = new BitmapFont(false);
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
              setTitle(-1, "", "");
              this.frameDelay = -1;
              setLanguage(-1);
              this.digitChars = "0123456789".toCharArray();
              // These are multi-tap key tables. Entry 0 is the underscore, and the entry ending in
              // oneChar d sits at index d + 1; for example, index 3 cycles A, B, C, 2. altKeyRows
              // has the same layout in lower case.
              this.labels = new char[][] { "_".toCharArray(), "0".toCharArray(), "1".toCharArray(), "ABC2".toCharArray(), "DEF3".toCharArray(), "GHI4".toCharArray(), "JKL5".toCharArray(), "MNO6".toCharArray(), "PQRS7".toCharArray(), "TUV8".toCharArray(), "WXYZ9".toCharArray() };
              this.altKeyRows = new char[][] { "_".toCharArray(), "0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(), "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(), "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(), "wxyz9".toCharArray() };
              this.alphaMode = true;
              this.entryText = new char[0];
              this.secondText = new char[0];
              this.endIndex = 10;
              this.focusIndex = 15;
              this.focusIndex = 8;
              this.regularFont = new BitmapFont(72, false);
              this.highlightFont = new BitmapFont(73, false);
              char[] oneChar = new char[1];
              // charWidthMax ends as the widest of the ten digits in font 73. Colon and dot widths
              // are kept separately.
              for (char c = '0'; c <= '9'; c++)
              {
                oneChar[0] = c;
                int width = this.highlightFont.charsWidth(oneChar, 0, 1);
                if (width > this.charWidthMax)
                  this.charWidthMax = width;
              }
              oneChar[0] = ':';
              this.colonWidth = this.highlightFont.charsWidth(oneChar, 0, 1);
              oneChar[0] = '.';
              this.dotWidth = this.highlightFont.charsWidth(oneChar, 0, 1);
              this.doorTexts = new char[10][];
              this.doorTable = new int[10];
              // Ten default scores, from 100000 down to 1000, are seeded only when the table is
              // empty.
              if (countNonNull() == 0)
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
                for (int track = 0; track < 16; track++)
                {
                  this.lineData[track] = new char[10][];
                  this.lineWidths[track] = new int[10];
                  // Each lower rank is 2% slower than the track's base time. For example, track 0
                  // gives 106600 for rank 0, 108732 for rank 1 and 125788 for rank 9.
                  for (int rank = 0; rank < 10; rank++)
                    insertIntoRow(track, new String[] { "Kai", "Miles", "Ned QT", "Oscar", "Hugo", "Leo", "Max T", "Max V", "Rufus", "Ian" }[rank].toCharArray(), new int[] { 106600, 102950, 101050, 115600, 113000, 109000, 125700, 117700, 117000, 130000, 139960, 132240, 135210, 137060, 136270, 145800 }[track] * (100 + (rank << 1)) / 100, true);
                }
              }
              else
              {
                this.lineData = new char[16][][];
                this.lineWidths = new int[16][];
                for (int track = 0; track < 16; track++)
                {
                  this.lineData[track] = new char[1][];
                  this.lineWidths[track] = new int[1];
                  // Each track gets a single entry of 360000, the same value as the race time cap.
                  insertIntoRow(track, "LOEB".toCharArray(), 360000, true);
                }
              }
              allocGrid();
              break;
            }
            case 2:
            case 4:
              if (step == 2)
              {
                this.carImage = BitmapFont.loadImage("/licensor.png");
                this.backgroundImage = BitmapFont.loadImage("/splash.png");
                this.count = 10;
              }
              else
              {
                this.helpLines = loadTextBlock(1);
                if (this.titleBarImage == null)
                  this.titleBarImage = BitmapFont.loadImage("/title.png");
                BitmapFont.clearCache();
              }
              break;
            case 3:
            {
              // The table holds pairs of resource path and MIME type, giving 12 slots. An empty
              // path leaves its slot without data.
              String[] soundFiles = { "/menu.mid", "audio/midi", "/lose.mid", "audio/midi", "/split_down.mid", "audio/midi", "/split_up.mid", "audio/midi", "/win_edit.mid", "audio/midi", "/reward.mid", "audio/midi", "", "audio/amr", "/beep_high.mid", "audio/midi", "/beep_low.mid", "audio/midi", "", "audio/amr", "", "audio/amr", "", "audio/amr" };
              int slotCount = soundFiles.length / 2;
              this.soundData = new byte[slotCount][];
              this.soundTypes = new String[slotCount];
              this.soundLoops = new int[slotCount];
              for (int slot = 0; slot < slotCount; slot++)
                this.soundLoops[slot] = 1;
              this.clipX = -1;
              this.clipWidth = -1;
              this.soundLock = new Object();
              for (int entry = 0; entry < soundFiles.length; entry += 2)
              {
                if (soundFiles[entry] == "")
                  continue;
                // A slot that already holds data keeps it.
                if (this.soundData[(entry / 2)] != null)
                  continue;
                String path = soundFiles[entry];
                String mimeType = soundFiles[(entry + 1)];
                int slot = entry / 2;
                if (slot >= 0)
                  try
                  {
                    // If loading throws or returns null, both the slot and its MIME type stay
                    // null.
                    byte[] data = BitmapFont.loadResource(path);
                    if ((slot >= 0) && (data != null))
                    {
                      this.soundData[slot] = data;
                      this.soundTypes[slot] = mimeType;
                    }
                  }
                  catch (Exception e)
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
              String packPath = null;
              String imagePaths = null;
              if (this.ghostMode)
              {
                imagePaths = "/Ghost.png";
                packPath = "/Ghost.uspac";
              }
              else
              {
                // nextInt can be negative and % keeps the sign, so the mask clears the sign bit to
                // give 0..5. At most two values are excluded, so the loop always has a choice
                // left. In ghost mode bankOffset keeps its earlier value.
                int car;
                // pick a rival car other than the player's and the previous rival
                do
                  car = (this.random.nextInt() & 0x7FFFFFFF) % 6;
                while ((car == this.carChoice) || (car == this.bankOffset));
                this.bankOffset = car;
                switch (car)
                {
                case 0:
                  imagePaths = "/common.png,/Citroen.png";
                  packPath = "/Citroen.uspac";
                  break;
                case 1:
                  imagePaths = "/common.png,/Ford.png";
                  packPath = "/Ford.uspac";
                  break;
                case 2:
                  imagePaths = "/common.png,/Subaru.png";
                  packPath = "/Subaru.uspac";
                  break;
                case 3:
                  imagePaths = "/common.png,/Munchi.png";
                  packPath = "/Munchi.uspac";
                  break;
                case 4:
                  imagePaths = "/common.png,/Stobart.png";
                  packPath = "/Stobart.uspac";
                  break;
                case 5:
                  imagePaths = "/common.png,/Skoda.png";
                  packPath = "/Skoda.uspac";
                }
              }
              this.cursorSprite = new BitmapFont(packPath, imagePaths);
              this.bottomSprite = new BitmapFont("/Shadow.uspac", "/Shadow.png");
              break;
            }
            case 9:
            {
              int track = this.rallyIndex;
              try
              {
                DataInputStream in = BitmapFont.openStream("/track" + track + ".bin");
                try
                {
                  int routeLength = in.readUnsignedByte();
                  this.bitStream = new byte[routeLength];
                  for (int n = 0; n < routeLength; n++)
                    this.bitStream[n] = in.readByte();
                  // These arrays are sized routeLength + 1 and filled with -1, meaning a section has no
                  // objects; the race hit scan stops at once on -1. Section ids used as indexes
                  // here must stay below routeLength + 1.
                  this.channelStart = new short[routeLength + 1];
                  this.channelEnd = new short[routeLength + 1];
                  for (int section = 0; section < routeLength + 1; section++)
                  {
                    this.channelStart[section] = -1;
                    this.channelEnd[section] = -1;
                  }
                  int rivalCount = in.readUnsignedByte();
                  int[] rivalSpeeds = new int[rivalCount];
                  for (int n = 0; n < rivalCount; n++)
                    rivalSpeeds[n] = in.readByte();
                  // In arcade mode the ghost bytes are still read to keep the stream aligned, but
                  // carIndex and ghostTimes keep their earlier values.
                  if (!this.arcadeMode)
                  {
                    this.carIndex = rivalCount;
                    this.ghostTimes = new int[rivalCount];
                    for (int n = 0; n < rivalCount; n++)
                      this.ghostTimes[n] = rivalSpeeds[n];
                  }
                  int sectionCount = in.readUnsignedByte();
                  this.cellBase = new int[sectionCount];
                  this.sectionHills = new int[sectionCount];
                  this.sectionCurves = new int[sectionCount];
                  for (int section = 0; section < sectionCount; section++)
                  {
                    // The leading byte of each section record is dropped, but it must still be
                    // read to keep the stream aligned.
                    in.readUnsignedByte();
                    int curve = in.readShort();
                    int hill = in.readShort();
                    int units = in.readUnsignedByte();
                    // Both offsets zero means a straight, with length units << 13; for example, 10
                    // gives 81920. When both offsets are nonzero, hill wins and curve is ignored.
                    if ((hill == 0) && (curve == 0))
                    {
                      this.cellBase[section] = (units << 1 << 12);
                    }
                    else if (hill != 0)
                    {
                      this.sectionHills[section] = (hill << 12);
                      this.cellBase[section] = (mulFixed(Math.abs(this.sectionHills[section]), 25735) / 64 * units);
                    }
                    else
                    {
                      this.sectionCurves[section] = (curve << 12);
                      this.cellBase[section] = (mulFixed(Math.abs(this.sectionCurves[section]), 25735) / 16 * units);
                    }
                  }
                  int objectCount = in.readShort();
                  this.segmentLengths = new int[objectCount];
                  this.effectCodes = new byte[objectCount];
                  this.columnTable = new int[objectCount];
                  for (int obj = 0; obj < objectCount; obj++)
                  {
                    int type = in.readUnsignedByte();
                    int lateral = in.readByte();
                    int section = in.readUnsignedByte();
                    int progress = in.readUnsignedByte() << 12;
                    int sectionLength = this.cellBase[section];
                    int position = mulFixed(divFixed(progress, sectionLength / 2), sectionLength);
                    // pathIndex is post-decremented here. If it is n on entry, the (n+1)-th object
                    // of type 15, 16 or 17 becomes the player start (startObject, startDistance). After
                    // that pathIndex is negative and never matches again. The start distance uses
                    // the position before the clamp below.
                    if ((type == 15) || (type == 16) || (type == 17))
                      if (this.pathIndex-- == 0)
                      {
                        int sum = 0;
                        this.startObject = obj;
                        // Adds up the lengths of the sections that come before the first
                        // occurrence of this object's section in bitStream order. The result is
                        // the start object's distance from the track start. The section must
                        // appear in bitStream. If it doesn't, the index runs off the array, the
                        // exception ends the whole step, and the rest of the track file stays
                        // unread.
                        for (int n = 0; this.bitStream[n] != section; n++)
                          sum += this.cellBase[this.bitStream[n]];
                        this.startDistance = (sum + position);
                      }
                    // Positions are clamped to the section length only after the start distance
                    // has been taken. The marker table read below is never clamped.
                    position = position <= sectionLength ? position : sectionLength;
                    // The lateral byte is scaled so that ±50 maps to ±16384, the road edges the
                    // car is held inside during the race. For example, 25 gives 8192 and -50 gives
                    // -16384.
                    int sideOffset = (lateral << 14) / 50;
                    // channelStart and channelEnd keep the first and last object index for each
                    // section. The hit scan tests every index between them, so objects must be
                    // stored grouped by section, or objects from other sections get tested too.
                    if (this.channelStart[section] == -1)
                      this.channelStart[section] = (short)obj;
                    this.channelEnd[section] = (short)obj;
                    this.segmentLengths[obj] = position;
                    this.effectCodes[obj] = (byte)type;
                    this.columnTable[obj] = sideOffset;
                  }
                  int markerCount = in.readShort();
                  this.hudBytes = new byte[markerCount];
                  this.colorTable = new int[markerCount];
                  this.keyValues = new byte[markerCount];
                  for (int marker = 0; marker < markerCount; marker++)
                  {
                    int key = in.readUnsignedByte();
                    int section = in.readUnsignedByte();
                    int progress = in.readUnsignedByte() << 12;
                    int sectionLength = this.cellBase[section];
                    int position = mulFixed(divFixed(progress, sectionLength / 2), sectionLength);
                    this.hudBytes[marker] = (byte)section;
                    this.colorTable[marker] = position;
                    this.keyValues[marker] = (byte)key;
                  }
                  // This gives the total track length in bitStream order. It adds onto trackLength, so
                  // the race reset step must zero trackLength before this step runs, or lengths from
                  // an earlier track carry over.
                  for (int n = 0; n < routeLength; n++)
                    this.trackLength += this.cellBase[this.bitStream[n]];
                  this.lapTimes = new int[4];
                  int total = 0;
                  int[] splitKeys = { 1 };
                  // The first three splits come from the type-1 markers and the last one is the
                  // remainder, so the four entries always sum to trackLength.
                  for (int split = 0; split < this.lapTimes.length - 1; split++)
                  {
                    int splitLength = searchPattern(splitKeys, this.trackLength, 0, total)[0];
                    total += splitLength;
                    this.lapTimes[split] = splitLength;
                  }
                  this.lapTimes[(this.lapTimes.length - 1)] = (this.trackLength - total);
                  this.checkpoints = new int[in.readUnsignedByte()];
                  for (int n = 0; n < this.checkpoints.length; n++)
                    this.checkpoints[n] = in.readInt();
                  this.bonusValues = new int[in.readUnsignedByte()];
                  for (int n = 0; n < this.bonusValues.length; n++)
                    this.bonusValues[n] = in.readInt();
                  this.baseX = in.readUnsignedByte();
                  this.baseVisible = in.readBoolean();
                  this.bonusTimes = new int[4];
                  for (int n = 0; n < 4; n++)
                    this.bonusTimes[n] = in.readInt();
                  this.rowEnds = new int[in.readUnsignedByte()];
                  for (int n = 0; n < this.rowEnds.length; n++)
                    this.rowEnds[n] = in.readInt();
                  this.permutation = new int[in.readUnsignedByte()];
                  for (int n = 0; n < this.permutation.length; n++)
                    this.permutation[n] = in.readInt();
                  this.weatherChance = in.readUnsignedByte();
                  int startPercent = in.readUnsignedByte();
                  int endPercent = in.readUnsignedByte();
                  // Dividing before multiplying keeps long tracks from overflowing int, at the
                  // cost of dropping the remainder below 100. For example, trackLength 4096050 with 30
                  // gives 40960 * 30 = 1228800.
                  this.weatherStart = (this.trackLength / 100 * startPercent);
                  this.weatherEnd = (this.trackLength / 100 * endPercent);
                  this.weatherKind = in.readUnsignedByte();
                  // Field 2 is MONTH, counted from 0, and field 5 is DAY_OF_MONTH. On that day the
                  // weatherKind and weatherChance just read from the file are replaced.
                  Calendar calendar = Calendar.getInstance();
                  // December 25th
                  if ((calendar.get(2) == 11) && (calendar.get(5) == 25))
                  {
                    this.weatherKind = 2;
                    this.weatherChance = 100;
                  }
                }
                finally
                {
                  in.close();
                }
              }
              catch (Exception e)
              {
              }
              break;
            }
            case 10:
            {
              int track = this.rallyIndex;
              // Tiles load only when tileSprite is unset. A track outside 0..15 passes null paths.
              if (this.tileSprite == null)
              {
                String packPath;
                String imagePaths;
                switch (track)
                {
                case 0:
                  packPath = "/MountainTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png,/RusticBuilding.png,/Cliff.png";
                  break;
                case 1:
                  packPath = "/SnowTrackElements.uspac";
                  imagePaths = "/FirTreeSnow_s.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/SnowMound.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/LogCabin.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png";
                  break;
                case 2:
                  packPath = "/NorwayTrackElements.uspac";
                  imagePaths = "/FirTreeSnow_s.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/SnowMound.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/LogCabin.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png";
                  break;
                case 3:
                  packPath = "/MexicoTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeNoLeaves.png,/Spectators2.png,/cactus.png,/Cliff.png,/Shrub.png";
                  break;
                case 4:
                  packPath = "/PortugalTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/Boulder.png,/RusticBuilding.png";
                  break;
                case 5:
                  packPath = "/ArgentinaTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/SnowMound.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/LogCabin.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/RusticBuilding.png,/Shrub.png";
                  break;
                case 6:
                  packPath = "/ItalyTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/RusticBuilding.png,/Cliff.png";
                  break;
                case 7:
                  packPath = "/GreeceTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/SnowMound.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/RusticBuilding.png";
                  break;
                case 8:
                  packPath = "/FinlandTrackElements.uspac";
                  imagePaths = "/FirTree.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png,/Shrub.png";
                  break;
                case 9:
                  packPath = "/GermanyTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";
                  break;
                case 10:
                  packPath = "/NewZealandTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png";
                  break;
                case 11:
                  packPath = "/SpainTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/RusticBuilding.png";
                  break;
                case 12:
                  packPath = "/FranceTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Cliff.png,/RusticBuilding.png";
                  break;
                case 13:
                  packPath = "/JapanTrackElements.uspac";
                  imagePaths = "/FirTree.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/Boulder.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/LogStack.png,/TreeStump.png,/Shrub.png,/CrashedCar.png";
                  break;
                case 14:
                  packPath = "/IrelandTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FencePost.png,/LogStack.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png,/Cliff.png,/FallenLog.png,/CrashedCar.png";
                  break;
                case 15:
                  packPath = "/WalesTrackElements.uspac";
                  imagePaths = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/FinishWarning.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png";
                  break;
                default:
                  packPath = null;
                  imagePaths = null;
                }
                this.tileSprite = new BitmapFont(packPath, imagePaths);
              }
              break;
            }
            case 11:
            {
              int track = this.rallyIndex;
              String hillsPath;
              String horizonPath;
              switch (track)
              {
              case 0:
                hillsPath = "/MonteCarloHills.png";
                horizonPath = "/MonteCarloHorizon.png";
                break;
              case 1:
                hillsPath = "/SwedenHills.png";
                horizonPath = "/SwedenHorizon.png";
                break;
              case 2:
                hillsPath = "/NorwayHills.png";
                horizonPath = "/NorwayHorizon.png";
                break;
              case 3:
                hillsPath = "/MexicoHills.png";
                horizonPath = "/MexicoHorizon.png";
                break;
              case 4:
                hillsPath = "/PortugalHills.png";
                horizonPath = "/PortugalHorizon.png";
                break;
              case 5:
                hillsPath = "/ArgentinaHills.png";
                horizonPath = "/ArgentinaHorizon.png";
                break;
              case 6:
                hillsPath = "/ItalyHills.png";
                horizonPath = "/ItalyHorizon.png";
                break;
              case 7:
                hillsPath = "/GreeceHills.png";
                horizonPath = "/GreeceHorizon.png";
                break;
              case 8:
                hillsPath = "/FinlandHills.png";
                horizonPath = "/FinlandHorizon.png";
                break;
              case 9:
                hillsPath = "/GermanHills.png";
                horizonPath = "/GermanHorizon.png";
                break;
              case 10:
                hillsPath = "/NewZealandHills.png";
                horizonPath = "/NewZealandHorizon.png";
                break;
              case 11:
                hillsPath = "/SpainHills.png";
                horizonPath = "/SpainHorizon.png";
                break;
              case 12:
                hillsPath = "/FranceHills.png";
                horizonPath = "/FranceHorizon.png";
                break;
              case 13:
                hillsPath = "/JapanHills.png";
                horizonPath = "/JapanHorizon.png";
                break;
              case 14:
                hillsPath = "/IrelandHills.png";
                horizonPath = "/IrelandHorizon.png";
                break;
              case 15:
                hillsPath = "/WalesHills.png";
                horizonPath = "/WalesHorizon.png";
                break;
              default:
                hillsPath = null;
                horizonPath = null;
              }
              // The horizon image is replaced only when a path exists; the hills image is always
              // reassigned.
              if (horizonPath != null)
                this.horizonImage = BitmapFont.loadImage(horizonPath);
              this.hillsImage = BitmapFont.loadImage(hillsPath);
              break;
            }
            case 12:
            {
              int track = this.rallyIndex;
              // The row count is made even so that every pair of rows has a strip; for example, 61
              // becomes 60, giving 30 strips.
              int rows = viewSize - computeRightBar(0, 221184) + 1;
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
              this.carRecords = new BitmapFont[rows >> 1];
              // one scaled road strip per pair of screen rows
              for (int row = 0; row < rows; row++)
              {
                int slot = row >> 1;
                int depth = perspectiveScale(viewSize - row, 0);
                int scale = reciprocal(depth);
                int stripWidth = mulFixed(depth, divFixed(2048, 221184));
                // Each pair of rows shares one strip, built from the even row's depth and scale.
                if (this.carRecords[slot] == null)
                  this.carRecords[slot] = new BitmapFont(surface, scale, 4096, 16777215, stripWidth);
              }
              this.sampleBuf = new short[viewSize];
              this.kinds = new byte[viewSize];
              this.byteBuffer = new byte[viewSize];
              break;
            }
            case 13:
              this.bossSprite = BitmapFont.create("/HudElements.uspac", "/hud_elements.png,/newspaper.png", 0, 0, 0, 0, 0, null);
              break;
            case 14:
              this.connector = new RequestQueue();
              this.carModel = MainMidlet.instance.getAppProperty("OPERATORCOMMUNITY");
              this.awaitingInput = true;
              break;
            case 15:
            {
              // Record "a" is read in a fixed order the writer must match: name, scores, times per
              // track, the 16 × 4 grid, text, profile, tables and counters. Fields are assigned as
              // they are read, so a short record leaves the earlier fields updated and the later
              // ones as they were. storageAvailable becomes true whether or not the record exists.
              byte[] record = loadRecord("a");
              if (record != null)
              {
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                try
                {
                  try
                  {
                    this.playerName = in.readUTF().toCharArray();
                    int scoreCount = in.readInt();
                    this.doorTexts = new char[scoreCount][];
                    this.doorTable = new int[scoreCount];
                    for (int rank = 0; rank < scoreCount; rank++)
                    {
                      this.doorTexts[rank] = in.readUTF().toCharArray();
                      this.doorTable[rank] = in.readInt();
                    }
                    int timeCount = in.readInt();
                    // Only the inner arrays are replaced, so lineData and lineWidths must already
                    // hold 16 entries from the setup step.
                    for (int rally = 0; rally < 16; rally++)
                    {
                      this.lineData[rally] = new char[timeCount][];
                      this.lineWidths[rally] = new int[timeCount];
                      for (int rank = 0; rank < timeCount; rank++)
                      {
                        this.lineData[rally][rank] = in.readUTF().toCharArray();
                        this.lineWidths[rally][rank] = in.readInt();
                      }
                    }
                    // allocGrid runs first because the following reads fill altGrid rows in place.
                    allocGrid();
                    for (int rally = 0; rally < 16; rally++)
                    {
                      int[] splits = this.altGrid[rally];
                      for (int split = 0; split < 4; split++)
                        splits[split] = in.readInt();
                    }
                    this.currentText = in.readUTF().toCharArray();
                    setTitle(in.readInt(), in.readUTF(), in.readUTF());
                    int[] bestPlaces = new int[16];
                    for (int i = 0; i < 16; i++)
                      bestPlaces[i] = in.readInt();
                    this.rallyPlaces = bestPlaces;
                    this.arcadeCar = in.readInt();
                    this.arcadeRallyLimit = in.readInt();
                    short[] carPoints = new short[6];
                    for (int i = 0; i < 6; i++)
                      carPoints[i] = in.readShort();
                    int[] altRow = new int[16];
                    int[] altEnds = new int[16];
                    this.seriesPoints = carPoints;
                    for (int i = 0; i < 16; i++)
                    {
                      altRow[i] = in.readInt();
                      altEnds[i] = in.readInt();
                    }
                    this.altRow = altRow;
                    this.altEnds = altEnds;
                    this.arcadeScore = in.readInt();
                    this.gemCount = in.readInt();
                    this.rallyLimit = in.readInt();
                    this.countNext = in.readInt();
                    selectedIndex = in.readInt();
                  }
                  finally
                  {
                    in.close();
                  }
                }
                catch (Exception e)
                {
                }
              }
              this.storageAvailable = true;
              break;
            }
            case 16:
            {
              byte[] record = loadRecord("b");
              if (record != null)
              {
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                try
                {
                  try
                  {
                    // Record "b" holds the visibility flag, then the language index. If it is
                    // missing or fails, the defaults from the setup step remain.
                    setVisible(in.readBoolean());
                    setLanguage(in.readInt());
                  }
                  finally
                  {
                    in.close();
                  }
                }
                catch (Exception e)
                {
                }
              }
              this.storageAvailable = true;
              break;
            }
            case 17:
              this.okCommand = labelAt(29, this.headingText, 0);
              this.backCommand = labelAt(33, this.headingText, 0);
              this.selectCommand = labelAt(29, this.headingText, 0);
              this.cmdAccept = labelAt(29, this.headingText, 0);
              this.cancelCommand = labelAt(30, this.headingText, 0);
              this.exitCommand = labelAt(30, this.headingText, 0);
              this.menuCommand = labelAt(34, this.headingText, 0);
              this.clearCommand = labelAt(31, this.headingText, 0);
              labelAt(38, this.headingText, 0);
              this.waitCancelCommand = labelAt(30, this.headingText, 0);
              this.scrollUpMark = labelAt(36, this.headingText, 0);
              this.scrollDownMark = labelAt(37, this.headingText, 0);
              break;
            case 18:
              // Ids 72 and 73 are the same ids the setup step builds text sequences and measures
              // digits with.
              BitmapFont.registerFont(new int[] { 72 }, "/PROPORTIONAL_PLAIN_MEDIUM");
              BitmapFont.registerFont(new int[] { 73 }, "/PROPORTIONAL_BOLD_MEDIUM");
              this.cursorTarget = new BitmapFont(72, false);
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
              String packPath = null;
              String imagePaths = null;
              int baseStat = 0;
              int speedStat = 0;
              int heightStat = 0;
              switch (this.carChoice)
              {
              case 0:
                speedStat = 7;
                imagePaths = "/common.png,/Citroen.png";
                baseStat = 8;
                packPath = "/Citroen.uspac";
                heightStat = 9;
                break;
              case 1:
                speedStat = 8;
                imagePaths = "/common.png,/Ford.png";
                baseStat = 7;
                heightStat = 9;
                packPath = "/Ford.uspac";
                break;
              case 2:
                speedStat = 7;
                imagePaths = "/common.png,/Subaru.png";
                baseStat = 9;
                packPath = "/Subaru.uspac";
                heightStat = 8;
                break;
              case 3:
                imagePaths = "/common.png,/Munchi.png";
                speedStat = 9;
                heightStat = 8;
                baseStat = 7;
                packPath = "/Munchi.uspac";
                break;
              case 4:
                imagePaths = "/common.png,/Stobart.png";
                packPath = "/Stobart.uspac";
                heightStat = 7;
                speedStat = 9;
                baseStat = 8;
                break;
              case 5:
                baseStat = 9;
                packPath = "/Skoda.uspac";
                imagePaths = "/common.png,/Skoda.png";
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
              this.bodySprite = BitmapFont.create(packPath, imagePaths, 0, 0, 0, 0, 0, null);
              this.anims = BitmapFont.create("/Effects.uspac", "/Effects.png,/Subaru.png,/HayBaleEffect.png", 0, 0, 0, 0, 0, null);
              this.shadowSprite = BitmapFont.create("/Shadow.uspac", "/Shadow.png", 0, 0, 0, 0, 0, null);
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
              // Zeroing trackLength here must come before the track step that sums section lengths
              // into it.
              this.trackLength = 0;
              this.barPositions = new short[15];
              this.barIndexes = new short[15];
              this.barTypes = new byte[15];
              this.itemFlags = new int[15];
              this.barData = new int[6];
              this.leftClampEnd = -1;
              this.leftClampStart = -1;
              this.rightClampEnd = -1;
              this.rightClampStart = -1;
              this.flashTimer = -1;
              entries = new int[10][];
              for (int n = 0; n < entries.length; n++)
                entries[n] = new int[3];
              // frameCount holds the last index of entries, which is 9.
              frameCount = (entries.length - 1);
              break;
            }
            this.loadHead = ((this.loadHead + 1) % this.loadSteps.length);
            this.loadStepsLeft -= 1;
            if (this.loadStepsLeft <= 0)
            {
              this.loadStepsLeft = 0;
              // loadSteps is dropped once the queue empties, so a new queue needs a new table and a
              // positive loadStepsLeft together.
              this.loadSteps = null;
              break;
            }
          }
          while (System.currentTimeMillis() - loadStart < 100L);
        }
        else
        {
          this.loadStepsQueued = 0;
        }
        // Per-frame work for the screen on top. Screens 1, 2, 7, 6, 8 and 11 wait until
        // progressRatio returns -4096 before replacing the top.
        switch (peekValue())
        {
        case 0:
          this.backImage = BitmapFont.loadImage("/iplay.png");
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
            if (this.currentScreen.getSelectedIndex() == 1)
            {
              if ((isFlagSet(17)) || (isFlagSet(18)))
              {
                setVisible(this.flagged ? false : true);
                saveSettings(4);
                if (this.flagged)
                  triggerEvent(0, 0);
                // The selection is saved and restored because switchState rebuilds the screen.
                int selection = this.currentScreen.getSelected();
                switchState(7);
                this.currentScreen.setSelection(selection);
              }
              this.leftLabel = null;
            }
            break;
          case 24:
          {
            int car = this.carChoice;
            int id = this.currentScreen.getSelectedIndex();
            boolean changed = false;
            // The car choice wraps through 0..5 in both directions. Arcade mode also stores it in
            // arcadeCar.
            if ((isFlagSet(17)) && (id == 11))
            {
              car--;
              if (car < 0)
                car = 5;
              this.carChoice = car;
              if (this.arcadeMode)
                this.arcadeCar = car;
              changed = true;
            }
            else if ((isFlagSet(18)) && (id == 11))
            {
              car++;
              if (car == 6)
                car = 0;
              this.carChoice = car;
              if (this.arcadeMode)
                this.arcadeCar = car;
              changed = true;
            }
            if (changed)
              switchState(24);
            break;
          }
          case 26:
          case 27:
          {
            int track = this.rallyIndex;
            int id = this.currentScreen.getSelectedIndex();
            if ((isFlagSet(17)) && (id == 14))
            {
              track--;
              if (track < 0)
                track = 15;
              this.rallyIndex = track;
              switchState(this.screenId);
            }
            else if ((isFlagSet(18)) && (id == 14))
            {
              track++;
              if (track >= 16)
                track = 0;
              this.rallyIndex = track;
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
            if ((this.currentScreen.getSelectedIndex() == 6) && ((isFlagSet(17)) || (isFlagSet(18))))
            {
              setVisible(this.flagged ? false : true);
              saveSettings(4);
              if (this.flagged)
                triggerEvent(0, 0);
              int selection = this.currentScreen.getSelected();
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
            if ((!this.arcadeMode) && (this.rivalSpawned) && (this.rivalState != 5))
            {
              // segmentsIntersect gives -1 for no contact, otherwise the fraction of this frame's
              // move at contact, where 4096 is the whole move.
              int contact = segmentsIntersect(this.carPositions, this.carPositionPrev, this.carSize, this.rivalPosition, this.rivalPositionPrev, this.carSize);
              if ((contact != -1) && (contact <= 4096))
              {
                int[] playerMove = new int[2];
                subVec2(this.carPositions, this.carPositionPrev, playerMove);
                int[] rivalMove = new int[2];
                subVec2(this.rivalPosition, this.rivalPositionPrev, rivalMove);
                int[] playerAt = new int[2];
                int[] rivalAt = new int[2];
                int carWidth = this.carSize[0];
                int carLength = this.carSize[1];
                // This backs the contact point off by 1/4096 at a time until the boxes stop
                // overlapping or the fraction reaches 0, so it can loop up to 4096 times.
                while (true)
                {
                  scaleVec2(playerMove, contact, playerAt);
                  addVec2(this.carPositionPrev, playerAt, playerAt);
                  scaleVec2(rivalMove, contact, rivalAt);
                  addVec2(this.rivalPositionPrev, rivalAt, rivalAt);
                  if ((!rectsOverlap(playerAt[0], playerAt[1], carWidth, carLength, rivalAt[0], rivalAt[1], carWidth, carLength)) || (contact <= 0))
                    break;
                  contact--;
                }
                System.arraycopy(playerAt, 0, this.carPositions, 0, 2);
                System.arraycopy(rivalAt, 0, this.rivalPosition, 0, 2);
                this.cursorX = (this.carPositions[1] - this.carPositionPrev[1]);
                int sideGap = this.carPositions[0] - this.rivalPosition[0];
                // In the same lane the speeds are exchanged. Any nonzero difference smaller than
                // 34133 is raised to 34133 with its own sign; a zero difference stays zero.
                // Whatever the player loses, the rival gains.
                if ((sideGap < carWidth) && (sideGap > -carWidth))
                {
                  int speedGap = this.distanceCovered - this.rivalSpeed;
                  if ((speedGap < 0) && (speedGap > -34133))
                    speedGap = -34133;
                  else if ((speedGap > 0) && (speedGap < 34133))
                    speedGap = 34133;
                  this.distanceCovered -= speedGap;
                  this.rivalSpeed += speedGap;
                  // Only a difference beyond 34133 spins the car. The rival then takes the
                  // player's speed, and balance is set by which side was hit.
                  if ((speedGap < -34133) || (speedGap > 34133))
                  {
                    this.rivalSpeed = this.distanceCovered;
                    this.balance = (sideGap > 0 ? -1965 : 1965);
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
                  if (this.carPositions[0] >= this.rivalPosition[0])
                    this.balance = (-this.balance);
                  else
                    this.offsetX = (-this.offsetX);
                }
                // The unused part of the frame, 4096 - contact, drives each car's remaining move
                // after contact.
                int restTime = 100 * (4096 - contact);
                int playerShift = mulFixed(this.distanceCovered, restTime) / 1000;
                this.cursorX = playerShift + this.cursorX;
                this.carPositions[1] += playerShift;
                int rivalShift = mulFixed(this.rivalSpeed, restTime) / 1000;
                this.rivalPosition[1] += rivalShift;
              }
            }
            // look for a track object hit in the current segment
            int carState = this.playerState;
            int section = currentSlot();
            int[] objectAt = new int[2];
            int[] objectSize = copyVec2(this.carSize);
            int[] carAt = copyVec2(this.carPositions);
            int[] carBefore = copyVec2(this.carPositionPrev);
            int width = this.carSize[0];
            int height = this.carSize[1];
            // Both positions are shifted to the car's left edge to match the object boxes, whose x
            // is moved to the left edge as well.
            carAt[0] -= width / 2;
            carBefore[0] -= width / 2;
            int obj = this.channelStart[section];
            int hitObject = -1;
            for (; (obj != -1) && (hitObject == -1) && (obj <= this.channelEnd[section]); obj++)
            {
              byte type = this.effectCodes[obj];
              boolean isStart = obj == this.startObject;
              boolean gridSlot = (type == 15) || (type == 16) || (type == 17);
              // Only the start object and solid types are tested. A breakable object's code is
              // negated when it is struck, so negative codes are skipped from then on.
              boolean solid = (type >= 0) && (type != 18) && (type != 23) && (type != 44) && (type != 45) && (type != 42) && (type != 43) && (!gridSlot);
              if ((isStart) || (solid))
              {
                objectAt[0] = this.columnTable[obj];
                objectAt[1] = (baseY + 20480 - this.cameraOffset + this.segmentLengths[obj]);
                short objectHeight;
                if (type != 23)
                {
                  BitmapFont tiles = this.tileSprite;
                  int frame = BitmapFont.frameIndex(0);
                  // Tile data holds 7 values per object type after 3 leading values. The value at
                  // offset 2 is scaled into the collision box width.
                  objectHeight = ((BitmapFont)tiles.frames[frame]).getData()[3 + type * 7 + 2];
                  objectAt[1] -= height;
                  objectSize[1] = height;
                }
                else
                {
                  objectAt[1] -= 81920;
                  objectSize[1] = 81920;
                  objectHeight = 208;
                }
                objectSize[0] = perspectiveDelta(objectHeight, 20480);
                objectAt[0] -= (objectSize[0] / 2);
                // The object box doesn't move, so the same array is passed as both its start and
                // end position.
                int contact = segmentsIntersect(carAt, carBefore, this.carSize, objectAt, objectAt, objectSize);
                if ((contact != -1) && (contact <= 4096))
                {
                  int objectX = objectAt[0];
                  int objectY = objectAt[1];
                  int carX = carBefore[0];
                  // backShown is set when the car's previous box lies wholly before the object in
                  // y and overlaps it in x.
                  this.backShown = ((carBefore[1] + height <= objectY) && (carX < objectX + objectSize[0]) && (carX + width > objectX));
                  this.cellCount = 0;
                  int objectMiddle = objectX + objectSize[0] / 2;
                  // cellCount marks a glancing hit. It is -1 when the object starts right of
                  // centre and its middle is right of the car's middle, 1 when the object lies
                  // left of centre and its middle is left of the car's left edge, and 0 for a
                  // head-on hit. Setting hitObject ends the scan at the first hit.
                  if (objectX >= 0)
                  {
                    if ((objectX > 0) && (objectMiddle > carX + width / 2))
                    {
                      this.cellCount = -1;
                      hitObject = obj;
                      continue;
                    }
                  }
                  else if (objectMiddle < carX)
                  {
                    hitObject = obj;
                    this.cellCount = 1;
                    continue;
                  }
                  hitObject = obj;
                }
              }
            }
            if (hitObject != -1)
            {
              byte hitType = this.effectCodes[hitObject];
              // Types 22 and 27 break when hit above 40960. Speed halves, the code is negated so
              // the object is never hit again, and frameLimit is 3 or 2 depending on which side of
              // the car the object lies.
              if ((this.distanceCovered > 40960) && ((hitType == 22) || (hitType == 27)))
              {
                this.distanceCovered /= 2;
                this.damping = 16384;
                this.effectCodes[hitObject] = (byte)(-this.effectCodes[hitObject]);
                this.lastHit = -1;
                this.ammo = -1;
                this.frameLimit = (this.columnTable[hitObject] <= this.carPositions[0] ? 3 : 2);
              }
              else if (carState != 6)
              {
                if (this.cellCount != 0)
                {
                  boolean glancing = (hitType == 37) || (hitType == 36);
                  // Types 36 and 37 deflect instead of crashing, as does a hit on the side offsetX
                  // already points to from an earlier deflection. Any other hit calls setCarState(5).
                  if ((glancing) || (this.offsetX == 857 * this.cellCount))
                  {
                    this.damping = 12288;
                    this.offsetX = (857 * this.cellCount);
                    this.distanceCovered /= 2;
                  }
                  else
                  {
                    setCarState(5);
                  }
                }
                else
                {
                  setCarState(5);
                }
              }
            }
            else if (carState != 5)
            {
              if (carState == 6)
                setCarState(7);
            }
            else
            {
              setCarState(2);
            }
            int halfWidth = this.carSize[0] / 2;
            // The road edges are at ±16384, and each side is clamped only while its flag is set.
            if ((this.clampLeft) && (this.carPositions[0] - halfWidth < -16384))
              this.carPositions[0] = (-16384 + halfWidth);
            else if ((this.clampRight) && (this.carPositions[0] + halfWidth > 16384))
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
            this.sectionLeft = (currentCellBase() - this.cameraOffset);
            // A sign frame in nextSignFrame starts a 1000 ms blink, ten toggles, once currentSlide is two past the
            // section the last sign showed in (signSection).
            if ((this.currentSlide > this.signSection + 1) && (this.nextSignFrame > 0))
            {
              this.signFrame = this.nextSignFrame;
              this.sectionLeftAtSign = this.sectionLeft;
              this.signSection = this.currentSlide;
              this.signBlinkTimer = 1000;
              this.blinkOn = true;
            }
            if (((this.signSection != this.currentSlide) || (this.sectionLeft < 0)) && (this.signBlinkTimer > 0))
            {
              this.signBlinkTimer -= 100;
              this.blinkOn = (!this.blinkOn);
            }
            // This looks for markers of type 2, 4 or 5 within 221184 ahead. Outside arcade mode
            // only type 5 counts.
            int[] marker = searchPattern(new int[] { 2, 4, 5 }, 221184, this.currentSlide, this.cameraOffset + 20480);
            if ((marker != null) && (marker[0] > this.warningDistance) && ((this.arcadeMode) || (marker[1] == 5)))
            {
              this.warningDistance = marker[0];
              this.warningShown = true;
              this.warningFrame = (this.arcadeMode ? 16 : 15);
              this.warningBlinkTimer = 200;
            }
            if (marker == null)
            {
              // Without a marker, the distance to the start object stands in. Within 442368, twice
              // the marker range, a warning starts; passing the object clears it.
              int startGapBefore = this.startDistance - this.carPositionPrev[1];
              int startGap = this.startDistance - this.carPositions[1];
              if (startGap <= 442368)
              {
                if ((startGapBefore >= 0) && (startGap < 0))
                {
                  this.warningShown = false;
                  this.warningDistance = 0;
                }
                else if (startGapBefore > 442368)
                {
                  this.warningShown = true;
                  this.warningDistance = startGap;
                  this.warningFrame = 15;
                }
                marker = new int[] { startGap };
              }
            }
            if (this.warningDistance > 0)
            {
              if (marker != null)
              {
                this.warningBlinkTimer -= 100;
                if (this.warningBlinkTimer < 0)
                {
                  this.warningShown = (!this.warningShown);
                  // The blink interval shrinks as the marker nears, from 200 down to 25; halfway
                  // gives 25 + 87 = 112.
                  this.warningBlinkTimer = (25 + marker[0] * 175 / this.warningDistance);
                }
              }
              else
              {
                this.warningShown = true;
                this.warningDistance = 0;
              }
            }
            // award points for a jump once the car lands
            if ((this.arcadeMode) && (this.lastAction == 4))
            {
              if ((!this.tookOff) && (this.playerState == 9))
              {
                this.tookOff = true;
              }
              else if (((this.tookOff) && (this.remaining <= 0)) || ((!this.tookOff) && (this.currentSlide > this.jumpEndSection)))
              {
                this.lastAction = -1;
                int jump = this.jumpLength;
                int reward = 0;
                // Rewards are 2000 from 8192, 1500 from 6144, 1000 from 4096, 500 from 2048, and 0
                // below that; there is none when playerState is 6 or 7. A reward of 1500 or more
                // goes to state 10; 500 or 1000 goes to state 9.
                if ((this.playerState != 7) && (this.playerState != 6))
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
                showMessage(Integer.toString(reward).toCharArray(), 1000, null, 0);
                this.warningShown = false;
                this.warningDistance = 0;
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
            this.rewardTimer -= 100;
            if (this.rewardTimer <= 0)
            {
              changeState(8);
              // Both caches are dropped when the caption ends.
              BitmapFont.clearCache();
              BitmapFont.dataCache = null;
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
                  for (int split = 0; split < 4; split++)
                    this.averages[split] = (90000 * (split + 1));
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
      framesThisSecond++;

      // serviceRepaints blocks until the pending paint is done, so each frame is drawn after its
      // update and outside lock.
      repaint();
      serviceRepaints();

      this.frameCounter += 1;
      int firstPass;
      synchronized (this)
      {
        // With pauseTicks 1, state is flushed, 2 is stored and the thread waits on this until
        // notified; wait releases the monitor. With 3, the same flush runs and the loop carries on
        // with 0.
        if (this.pauseTicks == 1)
        {
          markFlags();
          applyPause();
          this.pauseTicks = 2;
          try
          {
            wait();
          }
          catch (Exception e)
          {
          }
        }
        else if (this.pauseTicks == 3)
        {
          markFlags();
          applyPause();
          this.pauseTicks = 0;
        }
        firstPass = 1;
      }
      // keep a steady 100 ms frame, sleeping at least once per frame
      while (true)
      {
        long now = System.currentTimeMillis();
        // elapsedTicks moves to the time the frame ended, not forward by 100, so overruns are
        // never caught up. For example, a 130 ms frame still sleeps 1 ms, and the next frame
        // counts from its end.
        int delay = (int)(100L - (now - this.elapsedTicks));
        if (firstPass != 0)
        {
          firstPass = 0;
          delay = Math.max(1, delay);
        }
        if (delay <= 0)
        {
          this.elapsedTicks = now;
          char[][] debugLines = this.lines;
          // Once a second, lines[0] gets the number of frames counted, but only while it is shown.
          if (now - secondStart > 1000L)
          {
            if (debugLines[0] != null)
              debugLines[0] = Integer.toString(framesThisSecond).toCharArray();
            secondStart = now;
            framesThisSecond = 0;
          }
          if (debugLines[2] != null)
          {
            debugLines[2] = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray();
            debugLines[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
          }
          break;
        }
        try
        {
          Thread.sleep(delay);
        }
        catch (Exception e)
        {
        }
      }
    }
    // This is reached only after running has been cleared.
    if (MainMidlet.instance != null)
      MainMidlet.instance.notifyDestroyed();
  }

    /**
     * -1 is the starting value. This value is stored at the end of the records save.
     */
    private int nextScreen;
    private BitmapFont overlayScreen;
    private boolean inputLocked;
    private boolean redrawPending;
    private int labelCount;
    private boolean hintShown;
    private long lastTime;
    private boolean textDirty;
    private int[] textIndex;
    private int scrollOffset;
    private int selectedRow;
    private BitmapFont[] screens;
    private int itemCount;
    private int resumeState;
    private boolean flashOn;
    private int cursorPos;
    public boolean storageAvailable;
    public Object soundLock;
    public int currentTrack;
    public int trackPriority;
    boolean menuVisible;
    int displayedPage;
    boolean exiting;
    int language;

    public final char[][] loadTextBlock(int block) {
        int languageIndex;
        if (this.language == -1) {
            languageIndex = 0;
        } else {
            languageIndex = this.language;
        }
        // every path in this table is 9 characters long
        String path = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(languageIndex * 9, languageIndex * 9 + 9);
        DataInputStream stream;
        try {
            stream = BitmapFont.openStream(path);
        } catch (Exception e) {
            // Callers get null when the resource cannot be opened, and they also get a partly
            // filled array when the file ends early.
            return null;
        }
        char[][] lines = null;
        try {
            // The file starts with a short N and then 2N ints, one pair per block. Block b uses
            // entries 2b and 2b+1 as its first line and its end line, and the end line is not
            // included. For example, with a pair of 40 and 52, block 3 takes lines 40 to 51, which
            // is 12 lines.
            this.textIndex = new int[stream.readShort() << 1];
            for (int i = 0; i < this.textIndex.length; i++) {
                this.textIndex[i] = stream.readInt();
            }
            // Block b must be below N, or the index throws and null is returned.
            int first = this.textIndex[block << 1];
            int end = this.textIndex[(block << 1) + 1];
            lines = new char[end - first][];
            int count = 0;
            int line = 0;
            // The loop ends when readUTF throws at the end of the stream. The catch below then
            // keeps the lines copied so far, so any slot past a short file stays null.
            while (true) {
                String text = stream.readUTF();
                if (text == null) {
                    break;
                }
                // Strings have variable length, so lines before the block are still read and then
                // dropped; there is no way to seek to them.
                if (line >= first && line < end) {
                    lines[count] = text.toCharArray();
                    count++;
                }
                line++;
            }
        } catch (Exception e) {
            // reading stops at the end of the file
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return lines;
    }

    /**
     * The fields are written in a fixed order, and a reader must consume them in the same order.
     * The record is written only after the last field, so an exception anywhere (a null name
     * array, for example) returns false and nothing is stored.
     */
    public final boolean clearFlag(int slot) {
        // The slot value is only checked against 4. Callers pass -1, so the outcome depends on
        // storageAvailable.
        if (slot <= 4 && this.storageAvailable) {
            boolean saved = false;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeUTF(new String(this.playerName));
                int count;
                if (this.doorTable != null) {
                    count = this.doorTable.length;
                } else {
                    count = 0;
                }
                out.writeInt(count);
                for (int i = 0; i < (this.doorTable != null ? this.doorTable.length : 0); i++) {
                    out.writeUTF(new String(this.doorTexts[i]));
                    out.writeInt(this.doorTable[i]);
                }
                int timeCount;
                if (this.lineWidths[0] != null) {
                    timeCount = this.lineWidths[0].length;
                } else {
                    timeCount = 0;
                }
                // One count, taken from rally 0, stands for all 16 rally tables written below,
                // even though each table writes its own entries.
                out.writeInt(timeCount);
                // There are always 16 rallies, so lineWidths and lineData need at least 16
                // rows. A null row writes no entries.
                for (int rally = 0; rally < 16; rally++) {
                    for (int i = 0; i < (this.lineWidths[rally] != null ? this.lineWidths[rally].length : 0); i++) {
                        out.writeUTF(new String(this.lineData[rally][i]));
                        out.writeInt(this.lineWidths[rally][i]);
                    }
                }
                // Each of the 16 altGrid rows writes exactly 4 ints, which is 64 ints, or 256
                // bytes.
                for (int rally = 0; rally < 16; rally++) {
                    int[] row = this.altGrid[rally];
                    for (int i = 0; i < 4; i++) {
                        out.writeInt(row[i]);
                    }
                }
                out.writeUTF(new String(this.getText(false)));
                out.writeInt(this.selectionId);
                out.writeUTF(this.titleText);
                out.writeUTF(this.subtitleText);
                int[] bestPlaces = this.rallyPlaces;
                // bestPlaces must hold at least 16 values, and carPoints below at least 6.
                for (int i = 0; i < 16; i++) {
                    out.writeInt(bestPlaces[i]);
                }
                out.writeInt(this.arcadeCar);
                out.writeInt(this.arcadeRallyLimit);
                short[] carPoints = this.seriesPoints;
                for (int i = 0; i < 6; i++) {
                    out.writeShort(carPoints[i]);
                }
                int[] altRow = this.altRow;
                int[] altEnds = this.altEnds;
                // altRow and altEnds are interleaved per rally: row 0, end 0, row 1, end 1, and so
                // on.
                for (int i = 0; i < 16; i++) {
                    out.writeInt(altRow[i]);
                    out.writeInt(altEnds[i]);
                }
                out.writeInt(this.getCount());
                out.writeInt(this.gemCount);
                out.writeInt(this.rallyLimit);
                out.writeInt(this.countNext);
                // The static selectedIndex is written last, as part of this record.
                out.writeInt(selectedIndex);
                out.flush();
                // The result is true only when writeRecord reports that record "a" was stored.
                saved = this.writeRecord(bytes.toByteArray(), "a");
            } catch (Exception e) {
                // a failed write leaves the records unsaved
            } finally {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            return saved;
        }
        return false;
    }

    /**
     * The settings record "b" holds only the sound flag followed by the language, in that order.
     */
    final boolean saveSettings(int slot) {
        boolean saved = false;
        if (slot <= 4 && this.storageAvailable) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeBoolean(this.flagged);
                out.writeInt(this.language);
                out.flush();
                saved = this.writeRecord(bytes.toByteArray(), "b");
            } catch (Exception e) {
                // a failed write leaves the settings unsaved
            } finally {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        // remember to retry while the settings are not stored
        this.exiting = !saved;
        return saved;
    }

    /**
     * Nothing happens while soundLock is null. The track is read again under the inner lock, so a
     * track that was replaced in the meantime is not stopped.
     */
    public final void resetBlock() {
        if (this.soundLock != null) {
            synchronized (this.soundLock) {
                if (this.currentTrack != -1) {
                    int track = this.currentTrack;
                    synchronized (this.soundLock) {
                        if (track >= 0 && track == this.currentTrack) {
                            try {
                                this.player.stop();
                                // Rewinding after the stop makes the next start play from the
                                // beginning.
                                this.seekTrace(track, 0L);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The result is -1 for a negative track, a track that is no longer current, or a failed seek.
     * Otherwise it is the media time the player reports.
     */
    private long seekTrace(int track, long time) {
        long result;
        synchronized (this.soundLock) {
            if (track >= 0) {
                if (track != this.currentTrack) {
                    result = -1;
                } else {
                    try {
                        result = this.player.setMediaTime(0L);
                    } catch (Exception e) {
                        result = -1;
                    }
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * soundLock must be non-null, because synchronizing on null throws. Nothing happens while
     * sound is off or the track is negative.
     */
    public final void triggerEvent(int track, int priority) {
        synchronized (this.soundLock) {
            if (this.flagged && track >= 0) {
                boolean start = true;
                if (this.player != null) {
                    // a running track is only replaced by one of higher priority
                    if (this.player.getState() == Player.STARTED && priority <= this.trackPriority) {
                        start = false;
                    } else if (this.currentTrack != track) {
                        this.player.close();
                        this.player = null;
                    }
                }
                if (this.player == null) {
                    try {
                        // soundData and soundTypes must both have an entry at this track index.
                        this.player = Manager.createPlayer(new ByteArrayInputStream(this.soundData[track]), this.soundTypes[track]);
                        this.player.realize();
                        this.player.prefetch();
                    } catch (Exception e) {
                        this.player = null;
                        start = false;
                        this.currentTrack = -1;
                        this.trackPriority = -1;
                    }
                }
                if (start) {
                    try {
                        // The loop count follows the MMAPI convention, where -1 loops
                        // indefinitely.
                        this.player.setLoopCount(this.soundLoops[track]);
                        this.player.start();
                        // The track and its priority are recorded only after start succeeds. A
                        // failed start leaves the previous values in place.
                        this.currentTrack = track;
                        this.trackPriority = priority;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public final void handleCommand(BitmapFont screen, int event, Object source) {
        int mode = this.peekValue();
        if (mode == 3) {
            this.handleEvent(screen, event, source);
            return;
        }
        if (mode == 4) {
            switch (event) {
                case 69:
                    if (source == this.backCommand) {
                        // The settings are saved again here if the last settings save failed,
                        // before this screen is left.
                        if (this.exiting) {
                            this.saveSettings(-1);
                        }
                        this.popValue();
                    }
                    return;
                case 70:
                    if (source == this.cmdAccept) {
                        this.resetState();
                        if (this.exiting) {
                            this.saveSettings(-1);
                        }
                        this.decrementFrame();
                        this.popValue();
                        this.replaceTop(2);
                        return;
                    }
                    break;
                case 71:
                case 72:
                    if (source == this.cmdAccept) {
                        if (this.exiting) {
                            this.saveSettings(-1);
                        }
                        this.changeState(1);
                        this.popValue();
                        return;
                    }
                    if (event != 71) {
                        this.resetState();
                        this.decrementFrame();
                        this.popValue();
                        this.replaceTop(2);
                        this.switchState(27);
                        return;
                    }
                    break;
                default:
                    return;
            }
            // This line is reached only by event 70 or 71 whose source is not cmdAccept. Event 72
            // from another source returns above.
            this.switchState(69);
            return;
        }
        if (mode == 10) {
            switch (event) {
                case 40:
                    if (source == this.backCommand) {
                        this.switchState(39);
                        return;
                    }
                    break;
                case 48:
                    if (source == this.okCommand) {
                        // An empty entry is not inserted. The event then falls through and nothing
                        // happens.
                        if (this.entryText.length > 0) {
                            this.insertIntoRow(this.rallyIndex, this.entryText, this.distance, true);
                            this.replaceTop(3);
                            this.switchState(24);
                            return;
                        }
                        break;
                    }
                    if (source == this.clearCommand) {
                        this.deleteLastChar();
                        return;
                    }
                    if (source == this.backCommand) {
                        return;
                    }
                    break;
                default:
                    if (this.hasText()) {
                        switch (event) {
                            case 50:
                                if (source == this.waitCancelCommand) {
                                    this.restartRequest();
                                    this.switchState(this.resumeState);
                                    return;
                                }
                                break;
                            case 74:
                                if (source != this.cmdAccept) {
                                    this.switchState(36);
                                    return;
                                }
                                this.showWait(74, 36);
                                this.selectItem(this.getCount(), null, "", true);
                                return;
                            case 76:
                                if (source != this.cmdAccept) {
                                    if (this.arcadeMode) {
                                        // carModel must be non-null here. Only "SPR" and "NXT" go
                                        // through showWait and selectItem, and any other value
                                        // switches to state 74.
                                        if (!this.carModel.equals("SPR") && !this.carModel.equals("NXT")) {
                                            this.switchState(74);
                                            return;
                                        }
                                        this.showWait(78, 36);
                                        this.selectItem(this.getCount(), null, "", true);
                                        return;
                                    }
                                    this.switchState(this.advanceCounter());
                                    return;
                                }
                                this.showWait(79, 80);
                                // The leaderboard key is "rally" followed by the rally index.
                                // For example, rallyIndex 3 gives "rally3".
                                this.selectItem(this.distance, this.intsToString(this.averages),
                                        new StringBuffer().append("rally").append(Integer.toString(this.rallyIndex)).toString(),
                                        false);
                                return;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    private void clearPending() {
        // Entry 3 of the screen headers maps each selected index to a next screen. -1 means this
        // method decides by screenId, -4 means stay on the current screen, and any other value is
        // passed straight to switchState.
        int next = ((int[]) this.currentScreen.data[3])[this.currentScreen.getSelected()];
        if (next == -1) {
            BitmapFont screen = this.currentScreen;
            int screenId = this.screenId;
            int mode = this.peekValue();
            if (mode == 3) {
                int choice = screen.getSelectedIndex();
                switch (screenId) {
                    case 0:
                        this.setLanguage(choice);
                        // -1 passes the slot check, so the chosen language is stored at once
                        // whenever storage is available.
                        this.saveSettings(-1);
                        this.replaceTop(8);
                        return;
                    case 1:
                        this.handleEvent(screen, screenId, this.cmdAccept);
                        return;
                    case 4:
                        if (this.hasAltText()) {
                            this.replaceTop(6);
                            return;
                        }
                        this.switchState(6);
                        return;
                    case 5:
                        this.triggerEvent(0, 0);
                        this.switchState(4);
                        return;
                    case 6:
                        this.arcadeMode = true;
                        if (choice == 0) {
                            this.carChoice = this.arcadeCar;
                            this.rallyIndex = this.arcadeRallyLimit;
                            this.switchState(27);
                            return;
                        }
                        if (choice == 2) {
                            this.initCounters();
                            // When hasText holds and no input is awaited, the stored text becomes
                            // playerName and name entry at state 22 is skipped.
                            if (this.hasText() && !this.awaitingInput) {
                                this.playerName = this.getText(false);
                                this.switchState(24);
                                return;
                            }
                            this.alphaMode = true;
                            this.switchState(22);
                            return;
                        }
                        if (choice == 1) {
                            this.arcadeMode = false;
                            this.switchState(24);
                        }
                        return;
                    case 7:
                        if (choice == 0) {
                            this.switchState(20);
                        }
                        return;
                    case 11:
                        this.switchState(14);
                        return;
                    case 12:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 25:
                    case 28:
                    case 29:
                        if (!this.hasMoreTime()) {
                            this.stepSlot();
                            if (this.hasMoreTime()) {
                                this.leftLabel = null;
                            }
                        }
                        return;
                    case 13:
                        if (this.hasMoreTime()) {
                            this.switchState(6);
                            return;
                        }
                        this.stepSlot();
                        return;
                    case 20:
                        this.setLanguage(choice);
                        this.replaceTop(7);
                        this.saveSettings(-1);
                        return;
                    case 23:
                        if (this.hasText()) {
                            if (this.getText(false) != null && this.getText(false).length != 0) {
                                this.switchState(51);
                                return;
                            }
                            this.showWait(51, 56);
                            this.connector.requestNickname(this);
                            return;
                        }
                        this.switchState(5);
                        return;
                    case 24:
                        if (!this.arcadeMode) {
                            // Rally rows are indexed 0 to 15, so rallyLimit is clamped to 15. For
                            // example, a rallyLimit of 20 starts at rally 15. This keeps
                            // altGrid[rallyIndex] in range below.
                            int limit = this.rallyLimit;
                            if (limit >= 16) {
                                limit = 15;
                            }
                            this.rallyIndex = limit;
                        } else {
                            this.rallyIndex = 0;
                        }
                        this.switchState(26);
                        return;
                    case 26:
                    case 27:
                        // The rally must not pass the limit of the current mode: arcadeRallyLimit in
                        // arcade mode and rallyLimit otherwise. Past it, the selection does nothing.
                        if (this.arcadeMode && this.rallyIndex <= this.arcadeRallyLimit || !this.arcadeMode && this.rallyIndex <= this.rallyLimit) {
                            this.ghostMode = false;
                            this.labelCount = 0;
                            if (!this.arcadeMode) {
                                this.replaceTop(6);
                                return;
                            }
                            boolean canChoose = false;
                            if (this.hasText() && !this.awaitingInput) {
                                canChoose = true;
                            } else if (this.altGrid[this.rallyIndex][3] != 0) {
                                canChoose = true;
                            }
                            if (!canChoose) {
                                this.replaceTop(6);
                                return;
                            }
                            if (screenId != 26) {
                                this.switchState(31);
                                return;
                            }
                            this.switchState(30);
                        }
                        return;
                    case 30:
                    case 31:
                        if (choice == 9) {
                            this.ghostMode = false;
                            this.replaceTop(6);
                            return;
                        }
                        if (choice == 10) {
                            this.ghostMode = true;
                            // This stores a reference to the row itself, so later writes to
                            // altGrid[rallyIndex] show through altTable.
                            this.altTable = this.altGrid[this.rallyIndex];
                            this.replaceTop(6);
                            return;
                        }
                        if (this.hasText() && !this.awaitingInput && (choice == 11 || choice == 12)) {
                            // labelCount keeps choice 11 or 12. A value of 12 skips the
                            // leaderboard request and plays the rally sound instead.
                            this.labelCount = choice;
                            if (!this.carModel.equals("SPR") && !this.carModel.equals("NXT")) {
                                this.switchState(screenId == 31 ? 84 : 83);
                                return;
                            }
                            if (this.labelCount != 12) {
                                // Screen 31 leads to 82 and screen 30 leads to 81. The same
                                // pairing picks 84 or 83 above.
                                this.showWait(screenId == 31 ? 82 : 81, 85);
                                this.connector.requestBoard(new StringBuffer().append("rally").append(Integer.toString(this.rallyIndex))
                                        .toString(), 0, 1, this);
                                return;
                            }
                            this.showWait(screenId == 31 ? 82 : 81, 85);
                            this.playRallySound();
                        }
                        return;
                    default:
                        if (this.hasText()) {
                            switch (screenId) {
                                case 51:
                                    if (choice == 0) {
                                        this.awaitingInput = false;
                                        this.switchState(5);
                                    } else if (choice == 1) {
                                        this.awaitingInput = true;
                                        this.switchState(5);
                                    }
                                    return;
                                case 52:
                                    if (choice == 0) {
                                        this.alphaMode = true;
                                        this.switchState(53);
                                        return;
                                    }
                                    this.switchState(5);
                                    this.awaitingInput = true;
                                    return;
                                case 53:
                                    if (this.entryText.length > 0) {
                                        if (!this.carModel.equals("CNG") && !this.carModel.equals("SPR") && !this.carModel.equals("NXT")) {
                                            this.showWait(53, 53);
                                            this.connector.requestSubmit(new String(this.entryText), null, this);
                                            return;
                                        }
                                        this.switchState(54);
                                    }
                                    return;
                                case 54:
                                    if (this.secondText.length > 0) {
                                        this.showWait(54, 54);
                                        this.connector.requestSubmit(new String(this.entryText), new String(this.secondText), this);
                                    }
                                    return;
                                case 55:
                                case 56:
                                    this.switchState(5);
                                    return;
                                case 57:
                                    if (this.hasMoreTime()) {
                                        this.switchState(5);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                case 58:
                                    this.loadProgress = choice;
                                    this.showWait(58, 58);
                                    // The ranking argument counts down from 10. For example,
                                    // choice 0 asks for 10 and choice 3 asks for 7.
                                    this.connector.requestRating(10 - choice, null, this);
                                    return;
                                case 59:
                                case 60:
                                case 61:
                                case 66:
                                case 67:
                                case 68:
                                    this.switchState(65);
                                    return;
                                case 62:
                                    if (this.hasMoreTime()) {
                                        if (!this.hintShown) {
                                            this.switchState(65);
                                            return;
                                        }
                                        this.switchState(6);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                case 63:
                                    // rallyIndex follows the selected index, so the key below
                                    // matches the rally. For example, index 5 gives "rally5".
                                    this.rallyIndex = screen.getSelected();
                                    this.showWait(64, 63);
                                    this.connector.requestBoard(new StringBuffer().append("rally").append(Integer.toString(screen.getSelected()))
                                            .toString(), 0, 10, this);
                                    return;
                                case 64:
                                    if (this.hasMoreTime()) {
                                        this.switchState(63);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                case 65:
                                    if (choice == 2) {
                                        this.switchState(58);
                                        return;
                                    }
                                    if (choice == 0) {
                                        this.hintShown = false;
                                        this.showWait(62, 65);
                                        this.connector.requestBoard("", 0, 10, this);
                                        return;
                                    }
                                    if (choice == 1) {
                                        this.switchState(63);
                                        return;
                                    }
                                    if ((this.carModel.equals("SPR") || this.carModel.equals("CNG") || this.carModel.equals("NXT")) && choice == 4) {
                                        this.showWait(4, 65);
                                        this.connector.requestRecommend(this);
                                        return;
                                    }
                                    if ((this.carModel.equals("SPR") || this.carModel.equals("NXT")) && choice == 3) {
                                        StringBuffer buffer = new StringBuffer();
                                        // The lobby address and the main name are joined with no
                                        // separator. getAppProperty returns null for a missing
                                        // property, and StringBuffer then appends the text "null".
                                        buffer.append(MainMidlet.instance.getAppProperty("PCS-Game-Lobby-URI"));
                                        buffer.append(MainMidlet.instance.getAppProperty("PCS-Game-Main"));
                                        this.openUrl(buffer.toString());
                                    }
                                    return;
                                case 75:
                                case 78:
                                    if (this.hasMoreTime()) {
                                        this.replaceTop(3);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                }
            } else if (mode == 4) {
                int choice = screen.getSelectedIndex();
                switch (screenId) {
                    case 12:
                    case 16:
                    case 17:
                    case 18:
                        if (!this.hasMoreTime()) {
                            this.stepSlot();
                            // leftLabel is cleared only when stepSlot has made more time available
                            // again.
                            if (this.hasMoreTime()) {
                                this.leftLabel = null;
                                return;
                            }
                        }
                        break;
                    case 69:
                        // Choice 4 retries a failed settings save before the screen is popped, the
                        // same way event 69 does in handleCommand.
                        if (choice == 4) {
                            if (this.exiting) {
                                this.saveSettings(-1);
                            }
                            this.popValue();
                            return;
                        }
                        if (choice == 5) {
                            this.switchState(71);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } else if (mode == 9) {
                // In mode 9 any selection just pops the current value.
                this.popValue();
            } else if (mode == 10) {
                switch (screenId) {
                    case 35:
                        this.switchState(36);
                        return;
                    case 36:
                        if (this.hasMoreTime()) {
                            if (this.seriesFinished) {
                                this.switchState(39);
                                return;
                            }
                            if (!this.flashOn) {
                                this.switchState(37);
                                return;
                            }
                            this.switchState(38);
                            return;
                        }
                        this.stepSlot();
                        return;
                    case 37:
                    case 38:
                        this.switchState(39);
                        return;
                    case 39:
                        if (this.hasMoreTime()) {
                            this.switchState(40);
                            return;
                        }
                        this.stepSlot();
                        return;
                    case 40:
                        if (this.hasMoreTime()) {
                            // The displayed page is reset before either next screen is shown.
                            this.displayedPage = 0;
                            if (this.seriesFinished) {
                                this.switchState(41);
                                return;
                            }
                            this.replaceTop(3);
                            this.rallyIndex = this.arcadeRallyLimit;
                            this.switchState(27);
                            return;
                        }
                        this.stepSlot();
                        return;
                    case 41:
                        // The flag is cleared before either branch, so the alternate count runs
                        // only once per pass.
                        this.seriesFinished = false;
                        if (this.hasText()) {
                            this.replaceTop(3);
                            this.hintShown = true;
                            this.showWait(62, 6);
                            this.connector.requestBoard("", 0, 10, this);
                            return;
                        }
                        this.replaceTop(3);
                        this.switchState(13);
                        return;
                    case 42:
                        if (!this.hasMoreTime()) {
                            this.stepSlot();
                            return;
                        }
                        this.switchState(44);
                        return;
                    case 43:
                        if (!this.hasText()) {
                            // A result of -1 means no entry was placed and the flow goes back to
                            // 24. Any other result leads to name entry at 48.
                            if (this.insertIntoRow(this.rallyIndex, this.playerName, this.distance, false) != -1) {
                                this.switchState(48);
                                return;
                            }
                            this.replaceTop(3);
                            this.switchState(24);
                            return;
                        }
                        this.replaceTop(3);
                        this.switchState(24);
                        return;
                    case 44:
                        if (!this.hasMoreTime()) {
                            this.stepSlot();
                            return;
                        }
                        if (!this.hasText()) {
                            // The order of checks matches case 43, but time must remain first.
                            // Otherwise stepSlot runs instead.
                            if (this.insertIntoRow(this.rallyIndex, this.playerName, this.distance, false) == -1) {
                                this.replaceTop(3);
                                this.switchState(24);
                                return;
                            }
                            this.switchState(48);
                            return;
                        }
                        this.replaceTop(3);
                        this.switchState(24);
                        return;
                    default:
                        if (this.hasText()) {
                            switch (screenId) {
                                case 75:
                                case 78:
                                    if (this.hasMoreTime()) {
                                        this.switchState(36);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                case 77:
                                case 79:
                                    if (!this.hasMoreTime()) {
                                        this.stepSlot();
                                        return;
                                    }
                                    if (this.arcadeMode) {
                                        if (!this.carModel.equals("SPR") && !this.carModel.equals("NXT")) {
                                            this.switchState(74);
                                            return;
                                        }
                                        this.showWait(78, 36);
                                        this.selectItem(this.getCount(), null, "", true);
                                        return;
                                    }
                                    this.switchState(this.advanceCounter());
                                    return;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        } else if (next != -4) {
            this.switchState(next);
        }
    }

    private volatile boolean isRun;
    private int[] codeBuffer;
    private boolean fullyLoaded;
    private int cacheEnd;
    private int carPositionNext;
    private int returnScreen;
    private int nextState;
    private int charIndex;
    private int charGroup;
    boolean pendingFlag;
    int[] carPosition;
    boolean pressKeyShown;

    /**
     * Commands are matched by identity against the stored command objects, so command must be that same
     * instance, not an equal one. Screens without a case here ignore the command, except the
     * online ones routed under default.
     */
    public final void handleEvent(BitmapFont screen, int id, Object command)
    {
        switch (id)
        {

            case 0:
            case 17:
                if (command == this.backCommand) {
                    switchState(15);
                }
                break;
            case 1:

                if (command == this.cmdAccept) {
                    setVisible(true);
                } else if (command == this.cancelCommand) {
                    setVisible(false);
                }
                // The same startup routing runs from tick when the screen 1 countdown ends, so
                // keep both copies in step. A failed lock goes to 23. When hasText() holds, a null
                // or empty text first asks the connector, and any other text goes to 51. Without
                // hasText() it goes straight to 5.
                if(!saveSettings(0xFFFFFFFF))
                {
                    switchState(23);
                }
                else
                {
                    if (hasText())
                    {
                    
                        if ((getText(false) == null) || (getText(false).length == 0))
                        {
                            showWait(51, 56);
                            this.connector.requestNickname(this);
                        }
                        else
                        {
                            switchState(51);
                        }
                        
                    }
                    else {
                        switchState(5);
                    }
                }
            break;
            case 8:
                switchState(7);
                break;
            case 9:
                if ((hasCatalogUrl()) && (command == this.cmdAccept))
                {
                    saveSettings(0xFFFFFFFF);
                    checkInput(0xFFFFFFFF);
                    // The catalog address is read from the application descriptor property each
                    // time accept is pressed.
                    String str =
                            MainMidlet.instance.getAppProperty("UNITYGAMECATALOGURL");
                    openUrl(str);
                }
                break;
            case 19:
                if (command == this.cmdAccept)  {
                    saveSettings(0xFFFFFFFF);
                    // Progress is saved only when no input is awaited. destroyApp(true) then runs
                    // either way once accept is pressed.
                    if (!this.awaitingInput) {
                        clearFlag(0xFFFFFFFF);
                    }
                    MainMidlet.instance.destroyApp(true);
                }
                break;
            case 21:
                if (command == this.cmdAccept) {
                    // Counters are reset and arcade mode is set before the name source is chosen.
                    // An existing text is reused only when no input is awaited; otherwise manual
                    // entry opens in alpha mode.
                    initCounters();
                    this.arcadeMode = true;
                    if ((hasText()) && (!this.awaitingInput)) {
                        this.playerName = getText(false);
                        switchState(24);
                    }
                    else
                    {
                        this.alphaMode = true;
                        switchState(22);
                    }
                } else if ((command == this.cancelCommand)) {
                    switchState(6);
                }
                break;
            case 22:
                if (command == this.okCommand) {
                    // An empty name is not accepted and the screen stays on 22. Leaving clears the
                    // name to an empty array rather than null.
                    if (this.entryText.length > 0) {
                        this.playerName = this.entryText;
                        switchState(24);
                    }
                } else if (command == this.clearCommand) {
                    deleteLastChar();
                } else if (command == this.backCommand) {
                    this.playerName = new char[0];
                    switchState(6);
                }
                break;
            case 24:
                if (command == this.selectCommand) {
                    if (!this.arcadeMode) {
                        // Outside arcade mode rallyIndex is set to rallyLimit before entering 26.
                        // tick later compares it against rallyLimit on that screen.
                        this.rallyIndex = this.rallyLimit;
                    }
                    switchState(26);
                } else if (command == this.backCommand) {
                    if (this.arcadeMode) {
                        this.playerName = new char[0];
                    }
                    switchState(6);
                }
                
               else if (command == this.backCommand) {
                    if (this.arcadeMode) {
                        this.playerName = new char[0];
                    }
                    switchState(6);
                }
                break;
            case 25:
                if (command == this.backCommand) {
                    switchState(24);
                }
                break;

            case 26:
                if (command == this.backCommand) {
                    switchState(24);
                } else if (screen.getSelectedIndex() == 15) {
               
                    // Only the item with code 15 moves on to 28. Other selections leave the screen
                    // as it is.
                    switchState(28);
                }
                break;
            case 27:
                if (command == this.backCommand) {
                    switchState(6);
                } else if (screen.getSelectedIndex() == 15)
                {

                    // Only the item with code 15 moves on to 29.
                    switchState(29);
                }
                break;
            case 28:
                if (command == this.backCommand) {
                    switchState(26);
                }
                break;
            case 29:
                if (command == this.backCommand) {
                    switchState(27);
                }
                break;
            case 32:
                if (command == this.okCommand) {
                    if (!this.arcadeMode) {
                        switchState(72);
                    } else {
                        switchState(33);
                    }
                }
                break;
            case 33:
                if (command == this.okCommand) {
                    switchState(27);
                }
                break;

            case 49:
                if (command == this.cmdAccept) {
                    resetData();
                    checkInput(0);
                }
                // The move to 7 happens whatever command arrived. Only accept clears data first.
                switchState(7);
                break;
            default:
                // Online screens are only handled when the dialog connection is available
                if (hasText()) {
                switch (id) {

                    case 50:
                        if (command == this.waitCancelCommand) {
                            restartRequest();
                            switchState(this.returnScreen);
                        }
                        break;
                    case 51:
                        int code = screen.getSelectedIndex();
                        // Codes other than 0 and 1 leave both awaitingInput and the screen
                        // unchanged.
                        if (code == 0) {
                            this.awaitingInput = false;
                            switchState(5);

                        } else if (code == 1)
                        {
                            this.awaitingInput = true;
                            switchState(5);
                        }
                        break;
                    case 52:
                        if (command == this.selectCommand) {
                            code = screen.getSelectedIndex();
                            if (code == 0) {
                                switchState(53);
                            }
                            else {
                                this.awaitingInput = true;
                 
                                switchState(5);
                            }
                        }
                        break;
                    case 53:
                        if (command == this.selectCommand)
                        {
        
                            // These three carModel values go on to the second entry screen 54.
                            // Other models submit at once with a null second text. tick mirrors
                            // this rule between 53 and 54.
                            if ((this.carModel.equals("CNG")) || (this.carModel.equals("SPR")) || (this.carModel.equals("NXT")))
                            {
                                switchState(54);
                            }
                            else
                            {
                                showWait(53, 53);
                                this.connector.requestSubmit(new String(this.entryText), null, this);
                            }
                        }
                        else if (command == this.clearCommand)
                        {
                            deleteLastChar();
                        }
                        else if (command == this.backCommand) {
                         
                            switchState(52);
                        }
                        break;
                    case 54:
                        if (command == this.selectCommand) {
                            showWait(54, 54);
                            this.connector.requestSubmit(new String(this.entryText), new String(this.secondText), this);
                        } else if (command == this.clearCommand) {
                       
                            deleteSecondChar();
                        } else if (command == this.backCommand) {
                          
                            switchState(53);
                        }
                        break;
                    case 58:
                        if (command == this.selectCommand) {
                            // The selection is reversed into the value passed on. For example,
                            // getSelectedIndex 3 sends 7 and getSelectedIndex 0 sends 10.
                            code = 10 - screen.getSelectedIndex();
                         
                            showWait(58, 58);
                            this.connector.requestRating(code, null, this);
                        } else {
                          
                            switchState(65);
                        }
                        break;
                    case 81:
                        
                    case 82:
                        if (command == this.okCommand) {
                            replaceTop(6);
                        }
                        else {
                          
                            if(id == 82) {
                              
                                switchState(31);
                            }
                            else {
                                switchState(30); 
                            }
                        }
                        break;

                    case 83:
                   
                    case 84:
                        if (command == this.cmdAccept) {
                           
                            if(labelCount !=12) {
                             
                                // Screen 84 maps to 82 and 83 maps to 81 as the first showWait
                                // argument, with 85 as the second. With labelCount 12 the
                                // connector is skipped and playRallySound runs instead. Otherwise
                                // the request name carries rallyIndex, so 3 gives "rally3".
                                code = id == 84 ? 82 : 81 ;
                                showWait(code, 85);
                              
                                this.connector.requestBoard("rally" + Integer.toString(this.rallyIndex), 0, 1, this);
                            }
                            else {

                                code = id == 84 ? 82 : 81;
                                showWait(code, 85);
                        
                                playRallySound();
                            }
                        }
                        else if (command == this.cancelCommand) {

                            replaceTop(6);
                        }
                        break;
                    // A default label placed before case 85 does not affect matching, so 85 still
                    // runs its own branch.
                    default:
                        break;
                    case 85:
                    if (command == this.okCommand) {
                     
                        replaceTop(6);
                    }
                    break;
                }
                }
                break;
        }
    }
    
    /**
     * delta is added to both screen timers, so it must use the same unit as the periods in
     * segmentLengths[0][5] and [6]. The multi-tap commit compares against 1000, treating delta as
     * milliseconds.
     */
    public final void tick(int delta)
    {
 
        // Car physics advance on every screen kind except 1.
        if (this.currentScreen.getType() != 1) {
            updateCarPhysics();
        }

        // Flag 16 is checked first. If 16 and 15 are both set, only the forward move happens, and
        // text entry gets no input this tick.
        if (!isFlagSet(16))
        {
            
            if (isFlagSet(15))
            {
                // Move the selection one item back, wrapping around for list screens
                if ((this.currentScreen.getType() != 3) && (this.currentScreen.getType() != 4)) {
                    BitmapFont animSeq =
                            this.currentScreen;
                    char[][][] frames =
                            animSeq.getLines();
                    // Layout of segmentLengths[0] as used here: [1] is the mode (2 clamps,
                    // anything else wraps), [2] is the selected item in frames, and [7] is the
                    // frame shown. [5] and [6] are the timer periods, where -1 disables each.
                    int[] options =
                            (int[]) animSeq.data[0];
                    int cursor = options[2];
                    // In clamped mode [2] is left as it is, and [7] is set one below it, floored
                    // at 0.
                    if( options[1]==2)
                    {
                    	options[7]= Math.max(0,cursor-1);
                    }
                    else {
	                    int index;
	                    // Wrap example: with 5 frames and cursor 0, the selection becomes 4.
	                    if (cursor - 1 < 0) {
	                    	index = frames.length - 1;
	                    } else {
	                    	index = cursor - 1;
	                    }
	                    options[2] = index;
	                    options[7] = animSeq.firstLineOf(options[2]);
                    }
                }
                BitmapFont currAnim = this.currentScreen;
                int currentScreen = this.screenId;
                // Stepping back from 54 with these car models returns to 53.
                if ((currentScreen == 54) &&
                        ((this.carModel.equals("CNG")) || (this.carModel.equals("SPR")) || (this.carModel.equals("NXT")))) {
                    switchState(53);
                }
                // Once hasMoreTime() is false on these screens, the left soft key becomes okCommand.
                if (((currAnim.getType() == 9) || ((currAnim.getType() == 2) && ((currentScreen == 25) || (currentScreen == 28) || (currentScreen == 29))) || (currentScreen == 18) || (currentScreen == 12) || (currentScreen == 14)) && (!hasMoreTime()))
                {

                    this.leftLabel= this.okCommand;
                }
                // On 26 and 27 the left key offers selectCommand on code 15. On code 14 it is
                // removed once rallyIndex exceeds the mode's limit: rallyLimit outside arcade mode,
                // arcadeRallyLimit in arcade mode. Other codes keep the current label.
                if (((currentScreen == 27) || (currentScreen == 26)) && (!this.arcadeMode))
                {
                    if (currAnim.getSelectedIndex() != 15) {
                        if ((currAnim.getSelectedIndex() == 14) && (this.rallyIndex > this.rallyLimit)) {
                            this.leftLabel = null;
                        }
                    } else {
                      
                        this.leftLabel= this.selectCommand;
                    }
                } else if (((currentScreen == 27) || (currentScreen == 26)) && (this.arcadeMode))
                {
                    if (currAnim.getSelectedIndex() != 15) {
                        if ((currAnim.getSelectedIndex() == 14) && (this.rallyIndex > this.arcadeRallyLimit)) {
                            this.leftLabel = null;
                        }
                    } else {
                        this.leftLabel= this.selectCommand;
                    }
                }
                    else if (currentScreen == 7)
                    {
                    // On screen 7 the left key is hidden only for code 1. On screen 69 it is
                    // hidden only for code 6.
                    if (currAnim.getSelectedIndex() != 1)
                    {
       
                        this.leftLabel=this.selectCommand;
                    }
                    else
                    {
                 
                        this.leftLabel=null;
                    }
                    
                }
                else if (currentScreen == 69)
                {
                    if (currAnim.getSelectedIndex() == 6)
                    {
                    
                        this.leftLabel=null;
                    }
                    else
                    {
                     
                        this.leftLabel=this.selectCommand;
                    }
                }
                
            }
            else if (this.currentScreen.getType() == 3)
            {
                // Multi-tap text entry
                if (!isFlagSet(17))
                {
                  
                    // Groups from 3 up are multi-tap keys, and group i is read from flag i - 1, so
                    // flag 2 drives group 3. A new group starts a character only while entryText
                    // is shorter than focusIndex. Pressing the same group again cycles the last
                    // character.
                    for (int i = 3; i < this.labels.length; i++) {
                        if (isFlagSet(0 + i - 1))
                        {
                            if (this.charGroup != i)
                            {
                                if (this.entryText.length < this.focusIndex)
                                {
                                    this.charGroup = i;
                                    this.charIndex = 0;
                                    this.fullyLoaded = true;
                                    char c;
                                    if (this.alphaMode) {
                                        c = this.labels[this.charGroup][this.charIndex];
                                    } else {
                                       
                                        c =  this.altKeyRows[this.charGroup][this.charIndex];
                                    }
                                    appendChar(c);
                                    redrawSelected();
                                }
                            }
                            else
                            {
                                // The cycle length comes from the labels row even when altKeyRows
                                // is read, so each altKeyRows row must be at least as long as its
                                // labels row. Example: in a row of 4 characters, index 3 wraps to
                                // 0.
                                this.charIndex = (this.charIndex + 1) % this.labels[this.charGroup].length;

                                char c = !this.alphaMode ?  this.altKeyRows[this.charGroup][this.charIndex] : this.labels[this.charGroup][this.charIndex];
                                this.entryText[(this.entryText.length - 1)]  = c;
                      
                                redrawSelected();
                            }
                            // Any multi-tap key press restarts the commit timer.
                            this.cacheStart = 0;
                            
                        }
                        
                    }
                    if (this.entryText.length < this.focusIndex)
                    {
                        // Flags 0, 1 and 11 select groups 1, 2 and 0. These groups never cycle:
                        // each press appends the first labels character at once, and charGroup
                        // goes back to -1. They always read labels, whatever alphaMode is.
                        if (isFlagSet(0)) {
                            this.charGroup = 1;
                        } else if (isFlagSet(1)) {
                            this.charGroup = 2;
                        } else if (isFlagSet(11))
                        {
                            this.charGroup = 0;
                        }
                        if ((this.charGroup < 3) && (this.charGroup != -1))
                        {
             
                            this.fullyLoaded = true;
                            this.cacheStart = 0;
                            this.charIndex = 0;
                            this.appendChar(this.labels[this.charGroup][0]);
                            this.redrawSelected();
                            this.charGroup = -1;
                        }
                    }
                    // Flag 10 switches between labels and altKeyRows for characters entered
                    // afterwards.
                    if (isFlagSet(10)) {
                        this.alphaMode = (!this.alphaMode);
                    }
                    // Example: at 50 per tick, 21 ticks without a key pass 1000 and commit the
                    // pending character.
                    this.cacheStart += delta;
                    // The pending character is committed after a second without key presses
                    if (this.cacheStart > 1000)
                    {
                        this.cacheStart = 0;
                        this.charGroup = -1;
                        this.charIndex = 0;
                        this.fullyLoaded = false;
                        this.redrawSelected();
                    }
                }
                else
                {
                    // With flag 17 set, the tick only deletes and no character is entered.
                    this.deleteLastChar();
                }
            }
            else if (this.currentScreen.getType() == 4)
            {
                if (!isFlagSet(17))
                {
                    // Flag i enters digitChars[i]. Digits beyond endIndex are dropped, though the
                    // screen is still redrawn. Each append copies secondText into an array one
                    // element longer.
                    for (int i = 0; i < this.digitChars.length; i++)
                    {
                        if (isFlagSet(0 + i))
                        {
                            char c = this.digitChars[i];
                            if (this.secondText.length < this.endIndex)
                            {
                                char[] newArr = new char[this.secondText.length + 1];
                                System.arraycopy(this.secondText, 0, newArr, 0, this.secondText.length);
                                newArr[this.secondText.length] = c;
                                this.secondText = newArr;
                            }
                            this.redrawSelected();
          
                        }
                        
                    }
                }
                else
                {
                    this.deleteSecondChar();
                }
            }
        }
        else
        {
            // Move the selection one item forward, wrapping around for list screens
            if ((this.currentScreen.getType() != 3) && (this.currentScreen.getType() != 4)) {
                BitmapFont animSeq = this.currentScreen;
                  char[][][] arr =
                        animSeq.getLines();
                  int[] carArr =
                        (int[]) animSeq.data[0];
                  int val = carArr[2];
                  if (carArr[1] != 2)
                  {
                    // Wrap example: with 5 frames and val 4, the selection becomes 0.
                    if (val + 1 < arr.length) {
                        val++;
                    } else {
                        val = 0;
                    }
                    carArr[2] = val;
                    carArr[7] = animSeq.firstLineOf(carArr[2]);
                  }
                  else
                  {
                    // In clamped mode [2] stays as it is, and [7] is one above it, capped at the
                    // last line.
                    carArr[7] = Math.min(animSeq.getLineCount() - 1, val + 1);
                  
                  }
            }
            BitmapFont animSeq  = this.currentScreen;
            int currentScreen = this.screenId;
          
            // Stepping forward from 53 with these car models jumps to 54, mirroring the back move.
            if ((currentScreen == 53) && ((this.carModel.equals("CNG")) || (this.carModel.equals("SPR")) || (this.carModel.equals("NXT"))))
            {
                switchState(54);
            }
            if (((animSeq.getType() == 9) || (currentScreen == 18) || (currentScreen == 12) || (currentScreen == 14) || (currentScreen == 28) || (currentScreen == 29) || (currentScreen == 25)) && (hasMoreTime()))
            {
                this.leftLabel=null;
            }
          
            if (((currentScreen == 27) || (currentScreen == 26)) && (!this.arcadeMode))
            {
                if (animSeq.getSelectedIndex() != 15)
                {
                    if ((animSeq.getSelectedIndex() == 14) && (this.rallyIndex > this.rallyLimit))
                    {
                        this.leftLabel=null;
                    }
                }
                else
                {
                    this.leftLabel=this.selectCommand;
                }
            }
            else if (((currentScreen == 27) || (currentScreen == 26)) && (this.arcadeMode))
            {
                if (animSeq.getSelectedIndex() != 15)
                {
                    if ((animSeq.getSelectedIndex() == 14) && (this.rallyIndex > this.arcadeRallyLimit))
                    {
                        this.leftLabel=null;
                    }
                }
                else
                {
                    this.leftLabel=this.selectCommand;
                }
            }
            else if (currentScreen == 7)
            {
                if (animSeq.getSelectedIndex() == 1)
                {
                    this.leftLabel=null;
                }
                else
                {
                    this.leftLabel=this.selectCommand;
                }
            }
            else if (currentScreen == 69)
            {
              
                if (animSeq.getSelectedIndex() == 6)
                {
                  
                    this.leftLabel=null;
                }
                else
                {
                    this.leftLabel= this.selectCommand;
                }
            }
        }
        
        // Only one of flags 14, 21 and 22 is acted on per tick, checked in that order.
        if (isFlagSet(14))
        {
            clearPending();
        }
        else if (isFlagSet(21))
        {
            Object command = this.leftLabel;
            if (command != null)
            {
                // An indexOf result of -2 clears pending input. -1 hands the command to
                // handleCommand. Any other value is the state to switch to. A null label does
                // nothing.
                int indexOfLabel =this.currentScreen.indexOf(command);
                if (indexOfLabel != -2)
                {
               
                    if (indexOfLabel == -1) {
                   
                        handleCommand(this.currentScreen, this.screenId, command);
                    } else {
                   
                        switchState(indexOfLabel);
                    }
                }
                else
                {
               
                    clearPending();
                }
            
            }
        }
        else if (isFlagSet(22))
        {
            Object command = this.rightLabel;
            if (command != null)
            {
                int indexOfLabel =this.currentScreen.indexOf(command);
                if (indexOfLabel != -2)
                {
               
                    if (indexOfLabel == -1) {
                
                        handleCommand(this.currentScreen, this.screenId, command);
                    } else {
                   
                        switchState(indexOfLabel);
                    }
                }
                else
                {
             
                    clearPending();
                }
            }
        }

        this.elapsed += delta;
        this.startTime += delta;
        int timeout = ((int[])this.currentScreen.data[0])[5];
        // A -1 period disables this timer. elapsed is reset whenever the period is reached, even
        // when peekValue() matches no branch.
        if ((timeout != -1) && (this.elapsed >= timeout))
        {
            int screen = this.screenId;
            int mode = peekValue();
    	// peekValue() 3 handles screens 4, 5 and online screen 50. peekValue() 10 handles only
    	// online screen 50, and only when hasText() holds.
    	if (mode == 3) { 
            switch (screen) {
           
                case 4:
        
                    // Screen 4 leaves for 6 by switching, or by replacing the top entry when
                    // hasAltText() holds.
                    if  (!hasAltText())
                    {
                       switchState(6);
                    }
                    else
                    {
                       replaceTop(6);
                    }
                    break;
                case 5:
                    triggerEvent(0, 0);
                    switchState(4);
                    break;
                default:
            if (hasText())
            {
            
                switch(screen)
                {
                    case 50:
                     
                        // restartRequest runs before nextState is read. nextState picks the
                        // follow-up once the wait on 50 ends.
                        restartRequest();
               
                        switch(nextState)
                        {
                        	case 0:
                        	case 62:
                        	case 64:
                        		onBoardError();
                        		break;
                        	case 4:
	                        	switchState(68);
                        		break;
                        	case 51:
                        		onNicknameError(0xFFFFFFFF);
                        		break;
                        	case 53:
                        	case 54:
                        		// switchState(56) runs while awaitingInput still has its previous
                        		// value.
                        		switchState(56);
                        		awaitingInput = true;
                        		break;
                        	case 58:
                        		switchState(60);
                        		break;
                        	case 81:
                        	case 82:
                        		switchState(85);
                        		break;
                        	default:
                        		break;
                        }
                        break;
                    default:
                        break;
                }
            }
                    break;
            }
	    } else if ((mode == 10) && (hasText())) { 
                switch(screen)
                {
                    case 50:
                       
                        restartRequest();
               
                        switch(nextState)
                        {
                        	case 74:
                        	case 78:
                        	case 79:
                        		onUploadError();
                        		break;
                        	default:
                        		break;
                        }
                        break;
                    default:
                        break;
            }
        }
			this.elapsed = 0L;
        }
		
        int repeatPeriod = ((int[])this.currentScreen.data[0])[6];
        // The second timer drives blinking on screens 4 and 5 and the countdown on screen 1.
        // startTime is reset before the screen is handled.
        if ((repeatPeriod != -1) && (this.startTime >= repeatPeriod)) {
       
                this.startTime = 0L;
                int screen = this.screenId;
       
                if (peekValue() == 3)
                {
                	
                        if (screen == 5)
                        {
                 
                                this.pressKeyShown = (!this.pressKeyShown);
                                createMenu(screen);
                           
                        }
                        else if (screen == 4)
                        {
                       
                                this.pressKeyShown = (!this.pressKeyShown);
                                createMenu(screen);
                            }
                        else if (screen == 1)
                        {
                        
                                    // count is decremented once per period. Starting from 3, the
                                    // screen is rebuilt twice, and the third period routes onward.
                                    if(--count >0)
                                    {
                                        createMenu(screen);
                                        return;
                                    }
                                    
                                    // Same routing as handleEvent case 1.
                                    if(!saveSettings(0xFFFFFFFF))
                                    {
                                        switchState(23);
                                    }
                                    else
                                    {
                                        if (hasText())
                                        {
                                        
                                            if ((getText(false) == null) || (getText(false).length == 0))
                                            {
                                                showWait(51, 56);
                                                this.connector.requestNickname(this);
                                            }
                                            else
                                            {
                                           
                                                switchState(51);
                                            }
                                            
                                        }
                                        else {
                                            switchState(5);
                                        }
                                    }
                                
                        }
                }

        }
        
    }

    protected char[] buffer;
    char[][] footerLines;
    BitmapFont menuState;

    protected final BitmapFont createMenu(int screenId) {
        switch (screenId) {
            case 0:
                beginRecord(0, 1, null, -2, -3, this.selectCommand, this.backCommand, highlightFont);
                addCharRecord(0, 0, labelAt(118, helpLines, 1), null, -1, highlightFont);
                addCharRecord(0, 1, labelAt(119, helpLines, 1), null, -1, highlightFont);
                addCharRecord(0, 2, labelAt(120, helpLines, 1), null, -1, highlightFont);
                addCharRecord(0, 3, labelAt(121, helpLines, 1), null, -1, highlightFont);
                addCharRecord(0, 4, labelAt(122, helpLines, 1), null, -1, highlightFont);
                return buildResult();
            case 1: {
                beginRecord(1, 14, null, -2, -1, cmdAccept, cancelCommand, highlightFont);
                char[][] countLabels = new char[1][];
                countLabels[0] = Integer.toString(this.count).toCharArray();
                int textIndex;
                if (!flagged) {
                    if (count <= 1) {
                        textIndex = 103;
                    } else {
                        textIndex = 105;
                    }
                } else if (count > 1) {
                    textIndex = 106;
                } else {
                    textIndex = 104;
                }
                addCharRecord(1, 0, labelAt(textIndex, helpLines, 1), countLabels, -1, regularFont);
                BitmapFont animation = buildResult();
                animation.setMinDuration(1000);
                return animation;
            }
            case 2:
            case 8:
            case 86:
            case 87:
            case 88:
                break;
            case 4: {
                beginRecord(4, 5, null, -3, -3, this.okCommand, this.backCommand, highlightFont);
                if (!pressKeyShown) {
                    addCharRecord(4, 0, new char[0], null, -1, highlightFont);
                } else {
                    addCharRecord(4, 0, labelAt(102, helpLines, 1), null, -1, highlightFont);
                }
                BitmapFont animation = buildResult();
                animation.setMinDuration(600);
                animation.setTimeout(10000);
                return animation;
            }
            case 5: {
                beginRecord(5, 6, null, -3, -3, this.okCommand, this.backCommand, highlightFont);
                if (!pressKeyShown) {
                    addCharRecord(5, 0, new char[0], null, -1, highlightFont);
                } else {
                    addCharRecord(5, 0, labelAt(102, helpLines, 1), null, -1, highlightFont);
                }
                addCharRecord(5, 0, labelAt(234, helpLines, 1), null, -1, regularFont);
                BitmapFont animation = buildResult();
                animation.setMinDuration(600);
                animation.setTimeout(2000);
                return animation;
            }
            case 6: {
                this.backgroundImage = null;
                this.carImage = null;
                if (exiting) {
                    saveSettings(-1);
                }
                beginRecord(6, 15, labelAt(109, helpLines, 1), -2, 19, this.selectCommand, this.exitCommand, this.highlightFont);
                if (this.playerName.length != 0) {
                    addCharRecord(6, 0, labelAt(174, helpLines, 1), null, -1, highlightFont);
                }
                if (this.playerName.length != 0) {
                    addCharRecord(6, 2, labelAt(175, helpLines, 1), null, 21, highlightFont);
                } else {
                    addCharRecord(6, 2, labelAt(175, helpLines, 1), null, -1, highlightFont);
                }
                addCharRecord(6, 1, labelAt(176, helpLines, 1), null, -1, highlightFont);
                if (this.hasText() && !awaitingInput) {
                    if (!carModel.equals("") && !carModel.equals("")) {
                        if (!carModel.equals("")) {
                            addCharRecord(6, 65, labelAt(150, helpLines, 1), null, 65, highlightFont);
                        } else {
                            addCharRecord(6, 65, labelAt(143, helpLines, 1), null, 65, highlightFont);
                        }
                    } else {
                        addCharRecord(6, 65, labelAt(125, helpLines, 1), null, 65, highlightFont);
                    }
                }
                addCharRecord(6, 4, labelAt(116, helpLines, 1), null, 7, highlightFont);
                if (this.hasCatalogUrl()) {
                    addCharRecord(6, 5, labelAt(117, helpLines, 1), null, 9, highlightFont);
                }
                if (!this.hasText()) {
                    addCharRecord(6, 6, labelAt(178, helpLines, 1), null, 10, highlightFont);
                }
                addCharRecord(6, 7, labelAt(9, headingText, 0), null, 15, highlightFont);
                addCharRecord(6, 8, labelAt(115, helpLines, 1), null, 18, highlightFont);
                addCharRecord(6, 9, labelAt(114, helpLines, 1), null, 19, highlightFont);
                BitmapFont animation = buildResult();
                this.rallyIndex = 0;
                this.carChoice = 0;
                return animation;
            }
            case 7: {
                beginRecord(7, 1, labelAt(116, helpLines, 1), -2, 6, this.selectCommand, this.backCommand, this.highlightFont);
                addCharRecord(7, 0, labelAt(112, helpLines, 1), null, -1, highlightFont);
                char[] title = labelAt(28, headingText, 0);
                char[][] itemLabels = new char[1][];
                char[] firstItem;
                if (flagged) {
                    firstItem = labelAt(26, headingText, 0);
                } else {
                    firstItem = labelAt(27, headingText, 0);
                }
                itemLabels[0] = firstItem;
                addCharRecord(7, 1, title, itemLabels, -1, highlightFont);
                addCharRecord(7, 2, labelAt(232, helpLines, 1), null, 49, highlightFont);
                return buildResult();
            }
            case 9: {
                if (hasCatalogUrl()) {
                    beginRecord(9, 14, null, -1, 6, cmdAccept, cancelCommand, highlightFont);
                    addCharRecord(9, 0, labelAt(107, helpLines, 1), null, -1, regularFont);
                    return buildResult();
                }
                return null;
            }
            case 10: {
                beginRecord(10, 1, labelAt(178, helpLines, 1), -2, 6, this.okCommand, this.backCommand, this.highlightFont);
                addCharRecord(10, 0, labelAt(178, helpLines, 1), null, 12, highlightFont);
                addCharRecord(10, 1, labelAt(179, helpLines, 1), null, 11, highlightFont);
                return buildResult();
            }
            case 11: {
                beginRecord(11, 1, labelAt(179, helpLines, 1), 14, 10, this.okCommand, this.backCommand, this.highlightFont);
                for (int row = 0; row < 16; ++row) {
                    addCharRecord(11, 0, labelAt(blockX + row, headingText, 0), null, -1, highlightFont);
                }
                return buildResult();
            }
            case 12: {
                return buildMenu(12, this.okCommand, -2, this.backCommand, 10);
            }
            case 13: {
                return buildMenu(13, this.okCommand, -2, null, -3);
            }
            case 14: {
                Object bitmap = this.okCommand;
                Object altCmd = this.backCommand;
                int index = this.currentScreen.getSelected();
                beginRecord(14, 7, labelAt(blockX + index, headingText, 0), -2, 11, bitmap, altCmd, highlightFont);
                int length = lineWidths[index].length;
                for (int row = 0; row < length; ++row) {
                    addCharRecord(14, row + 1, formatLine(row + 1, lineData[index][row], lineWidths[index][row], true), null, -1, regularFont);
                }
                return buildResult();
            }
            case 15: {
                return buildMenuRecord(15, 6);
            }
            case 16:
            case 17: {
                return buildMenuRecord(screenId, 15);
            }
            case 18: {
                char[][] values = new char[3][];
                String appName = MainMidlet.instance.getAppProperty("MIDlet-Name");
                if (appName == null) {
                    appName = "??";
                }
                values[0] = appName.toCharArray();
                String appVersion = MainMidlet.instance.getAppProperty("MIDlet-Version");
                if (appVersion == null) {
                    appVersion = "?.?.?";
                }
                values[1] = appVersion.toCharArray();
                String appVendor = MainMidlet.instance.getAppProperty("MIDlet-Vendor");
                if (appVendor == null) {
                    appVendor = "??";
                }
                values[2] = appVendor.toCharArray();
                return buildRecord(18, 9, 6, helpLines, 1, 113, values, labelAt(115, helpLines, 1));
            }
            case 19: {
                beginRecord(19, 14, null, -1, 6, cmdAccept, cancelCommand, highlightFont);
                addCharRecord(19, 0, labelAt(111, helpLines, 1), null, -1, regularFont);
                return buildResult();
            }
            case 20: {
                beginRecord(20, 1, labelAt(112, helpLines, 1), -2, 7, this.selectCommand, this.backCommand, this.highlightFont);
                addCharRecord(20, 0, labelAt(118, helpLines, 1), null, -1, highlightFont);
                addCharRecord(20, 1, labelAt(119, helpLines, 1), null, -1, highlightFont);
                addCharRecord(20, 2, labelAt(120, helpLines, 1), null, -1, highlightFont);
                addCharRecord(20, 3, labelAt(121, helpLines, 1), null, -1, highlightFont);
                addCharRecord(20, 4, labelAt(122, helpLines, 1), null, -1, highlightFont);
                return buildResult();
            }
            case 21: {
                this.hasText();
                beginRecord(21, 14, null, -1, 6, cmdAccept, cancelCommand, highlightFont);
                addCharRecord(21, 0, labelAt(177, helpLines, 1), null, -1, highlightFont);
                return buildResult();
            }
            case 22: {
                char[] entry = this.entryText;
                if (!this.isFull()) {
                    entry = concatChars(entry, new char[]{});
                }
                int flag = this.entryText.length != 0 ? -1 : -3;
                Object leftCmd = (this.entryText.length == 0) ? null : this.okCommand;
                Object rightCmd = this.entryText.length != 0 ? this.clearCommand : this.backCommand;
                beginRecord(22, 3, null, flag, -1, leftCmd, rightCmd, this.highlightFont);
                addCharRecord(22, 0, labelAt(108, helpLines, 1), null, -1, highlightFont);
                addCharRecord(22, 1, entry, null, -1, highlightFont);
                return buildResult();
            }
            case 23: {
                beginRecord(23, 2, null, -2, -3, this.okCommand, this.backCommand, this.highlightFont);
                addCharRecord(23, 0, labelAt(110, helpLines, 1), null, -1, regularFont);
                return buildResult();
            }
            case 24: {
                beginRecord(24, 10, labelAt(182, helpLines, 1), -2, -1, this.selectCommand, this.backCommand, highlightFont);
                addCharRecord(24, 11, labelAt(76 + carChoice, headingText, 0), null, -1, highlightFont);
                addCharRecord(24, 12, labelAt(180, helpLines, 1), null, 25, highlightFont);
                return buildResult();
            }
            case 25: {
                beginRecord(25, 2, labelAt(76 + carChoice, headingText, 0), -2, -1, this.okCommand, this.backCommand, this.highlightFont);
                addCharRecord(25, 1, labelAt(200 + carChoice, helpLines, 1), null, -1, regularFont);
                return buildResult();
            }
            case 26:
            case 27: {
                char[] title = labelAt(183, helpLines, 1);
                Object leftCmd = (arcadeMode && this.rallyIndex > arcadeRallyLimit) || (!arcadeMode && this.rallyIndex > rallyLimit) ? null : this.selectCommand;
                beginRecord(screenId, 10, title, -2, -1, leftCmd, this.backCommand, highlightFont);
                char[] itemText = labelAt(blockX + this.rallyIndex, headingText, 0);
                char[] body;
                if ((arcadeMode && this.rallyIndex > arcadeRallyLimit) || (!arcadeMode && this.rallyIndex > rallyLimit)) {
                    char[] tail = labelAt(172, helpLines, 1);
                    body = concatChars(concatChars(itemText, new char[]{}), tail);
                } else {
                    char[] tail = labelAt(173, helpLines, 1);
                    body = concatChars(concatChars(itemText, new char[]{}), tail);
                }
                addCharRecord(screenId, 14, body, null, -1, highlightFont);
                char[] tail = labelAt(180, helpLines, 1);
                int slot = screenId != 26 ? 29 : 28;
                addCharRecord(screenId, 15, tail, null, slot, highlightFont);
                return buildResult();
            }
            case 28:
            case 29: {
                beginRecord(28, 2, labelAt(blockX + this.rallyIndex, headingText, 0), -2, -1, this.okCommand, this.backCommand, this.highlightFont);
                addCharRecord(28, 1, labelAt(blockY + this.rallyIndex, helpLines, 1), null, -1, regularFont);
                return buildResult();
            }
            case 30:
            case 31: {
                char[] heading = labelAt(235, helpLines, 1);
                int slot = screenId != 31 ? 26 : 27;
                beginRecord(30, 10, heading, -2, slot, this.selectCommand, this.backCommand, highlightFont);
                addCharRecord(30, 9, labelAt(181, helpLines, 1), null, -1, highlightFont);
                int attempt = this.rallyIndex;
                boolean hasRecord = this.altGrid[attempt][3] != 0;
                if (hasRecord) {
                    addCharRecord(30, 10, labelAt(227, helpLines, 1), null, -1, highlightFont);
                }
                if (hasText() && !awaitingInput) {
                    addCharRecord(30, 11, labelAt(228, helpLines, 1), null, -1, highlightFont);
                    addCharRecord(30, 12, labelAt(229, helpLines, 1), null, -1, highlightFont);
                }
                return buildResult();
            }
            case 33: {
                beginRecord(33, 2, null, -2, -1, this.okCommand, null, this.highlightFont);
                return buildResult();
            }
            case 49: {
                beginRecord(2, 14, null, -1, -1, cmdAccept, cancelCommand, highlightFont);
                addCharRecord(2, 0, labelAt(233, helpLines, 1), null, -1, regularFont);
                return buildResult();
            }
            default: {
                if (hasText()) {
                    switch (screenId) {
                        case 50: {
                            return buildSpecialRecord();
                        }
                        case 51: {
                            beginRecord(51, 1, labelAt(168, helpLines, 1), -1, -3, this.selectCommand, this.backCommand, highlightFont);
                            addCharRecord(51, 0, (new StringBuffer()).append(new String(labelAt(159, helpLines, 1))).append(" ").append(new String(getText(true))).toString().toCharArray(), null, -1, highlightFont);
                            addCharRecord(51, 1, labelAt(169, helpLines, 1), null, -1, highlightFont);
                            return buildResult();
                        }
                        case 52: {
                            beginRecord(52, 1, labelAt(167, helpLines, 1), -1, -3, this.selectCommand, this.backCommand, highlightFont);
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (!carModel.equals("")) {
                                    addCharRecord(52, 0, labelAt(151, helpLines, 1), null, -1, highlightFont);
                                } else {
                                    addCharRecord(52, 0, labelAt(148, helpLines, 1), null, -1, highlightFont);
                                }
                            } else {
                                addCharRecord(52, 0, labelAt(127, helpLines, 1), null, -1, highlightFont);
                            }
                            addCharRecord(52, 1, labelAt(169, helpLines, 1), null, -1, highlightFont);
                            return buildResult();
                        }
                        case 53: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                char[] entry = this.entryText;
                                if (!this.isFull()) {
                                    entry = concatChars(entry, new char[]{});
                                }
                                char[] text = labelAt(160, helpLines, 1);
                                Object bitmap = this.entryText.length != 0 ? this.okCommand : null;
                                Object altCmd = this.entryText.length != 0 ? this.clearCommand : this.backCommand;
                                beginRecord(53, 3, text, -1, -1, bitmap, altCmd, highlightFont);
                                addCharRecord(53, 1, labelAt(161, helpLines, 1), null, -1, highlightFont);
                                addCharRecord(53, 2, entry, null, -1, highlightFont);
                                BitmapFont animation = buildResult();
                                animation.setSelection(0);
                                return animation;
                            }
                            char[] entry = this.entryText;
                            if (!this.isFull()) {
                                entry = concatChars(entry, new char[]{});
                            }
                            char[] second = this.secondText;
                            char[] text = labelAt(160, helpLines, 1);
                            Object leftCmd = this.entryText.length != 0 ? this.selectCommand : null;
                            Object rightCmd = this.entryText.length != 0 ? this.clearCommand : this.backCommand;
                            beginRecord(53, 3, text, -1, -1, leftCmd, rightCmd, highlightFont);
                            addCharRecord(53, 1, labelAt(161, helpLines, 1), null, -1, highlightFont);
                            if (!(entry.length == 0)) {
                                addCharRecord(53, 2, entry, null, -1, highlightFont);
                            } else {
                                addCharRecord(53, 2, new char[0], null, -1, highlightFont);
                            }
                            addCharRecord(53, 3, labelAt(162, helpLines, 1), null, -1, highlightFont);
                            if (second.length == 0) {
                                addCharRecord(53, 4, new char[0], null, -1, highlightFont);
                            } else {
                                addCharRecord(53, 4, second, null, -1, highlightFont);
                            }
                            return buildResult();
                        }
                        case 54: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                return null;
                            }
                            char[] secondLabel = concatChars(this.secondText, new char[]{});
                            char[] entry = this.entryText;
                            char[] text = labelAt(160, helpLines, 1);
                            Object leftCmd = this.secondText.length != 0 ? this.selectCommand : null;
                            Object rightCmd = this.secondText.length != 0 ? this.clearCommand : this.backCommand;
                            beginRecord(54, 4, text, -1, -1, leftCmd, rightCmd, highlightFont);
                            addCharRecord(54, 1, labelAt(161, helpLines, 1), null, -1, highlightFont);
                            if (!(entry.length == 0)) {
                                addCharRecord(54, 2, entry, null, -1, highlightFont);
                            } else {
                                addCharRecord(54, 2, new char[0], null, -1, highlightFont);
                            }
                            addCharRecord(54, 3, labelAt(162, helpLines, 1), null, -1, highlightFont);
                            if (secondLabel.length == 0) {
                                addCharRecord(54, 4, new char[0], null, -1, highlightFont);
                            } else {
                                addCharRecord(54, 4, secondLabel, null, -1, highlightFont);
                            }
                            BitmapFont animation = buildResult();
                            animation.setSelection(3);
                            return animation;
                        }
                        case 55: {
                            int nextId = 53;
                            char[] label = this.submitMessage;
                            if (submitResult <= 0 && submitResult > -40) {
                                if (!carModel.equals("") && !carModel.equals("")) {
                                    if (carModel.equals("")) {
                                        label = labelAt(147, helpLines, 1);
                                    } else {
                                        label = labelAt(153, helpLines, 1);
                                    }
                                } else {
                                    label = labelAt(124, helpLines, 1);
                                }
                                nextId = -1;
                            }
                            beginRecord(55, 13, null, -2, -3, okCommand, null, highlightFont);
                            addCharRecord(55, 0, label, null, nextId, regularFont);
                            return buildResult();
                        }
                        case 56: {
                            beginRecord(56, 13, null, -2, -3, this.okCommand, null, this.highlightFont);
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (!carModel.equals("")) {
                                    if (carModel.equals("")) {
                                        addCharRecord(56, 0, labelAt(154, helpLines, 1), null, -1, regularFont);
                                    }
                                } else {
                                    addCharRecord(56, 0, labelAt(145, helpLines, 1), null, -1, regularFont);
                                }
                            } else {
                                addCharRecord(56, 0, labelAt(123, helpLines, 1), null, -1, regularFont);
                            }
                            return buildResult();
                        }
                        case 57: {
                            beginRecord(57, 13, null, -2, -3, this.okCommand, this.backCommand, this.highlightFont);
                            addCharRecord(57, 0, this.submitMessage, null, -1, regularFont);
                            return buildResult();
                        }
                        case 58: {
                            if (!carModel.equals("")) {
                                if (!carModel.equals("") && !carModel.equals("")) {
                                    beginRecord(58, 1, labelAt(157, helpLines, 1), -2, 65, this.selectCommand, this.backCommand, highlightFont);
                                    addCharRecord(58, 0, labelAt(209, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 1, labelAt(210, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 2, labelAt(211, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 3, labelAt(212, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 4, labelAt(213, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 5, labelAt(214, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 6, labelAt(215, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 7, labelAt(216, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 8, labelAt(217, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 9, labelAt(218, helpLines, 1), null, -1, highlightFont);
                                } else {
                                    beginRecord(58, 1, labelAt(157, helpLines, 1), -2, 65, this.selectCommand, this.backCommand, highlightFont);
                                    addCharRecord(58, 0, labelAt(133, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 1, labelAt(134, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 2, labelAt(135, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 3, labelAt(136, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 4, labelAt(137, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 5, labelAt(138, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 6, labelAt(139, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 7, labelAt(140, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 8, labelAt(141, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(58, 9, labelAt(142, helpLines, 1), null, -1, highlightFont);
                                }
                            } else {
                                beginRecord(58, 1, labelAt(157, helpLines, 1), -2, 65, this.selectCommand, this.backCommand, highlightFont);
                                addCharRecord(58, 5, labelAt(220, helpLines, 1), null, -1, highlightFont);
                                addCharRecord(58, 6, labelAt(221, helpLines, 1), null, -1, highlightFont);
                                addCharRecord(58, 7, labelAt(222, helpLines, 1), null, -1, highlightFont);
                                addCharRecord(58, 8, labelAt(223, helpLines, 1), null, -1, highlightFont);
                                addCharRecord(58, 9, labelAt(224, helpLines, 1), null, -1, highlightFont);
                            }
                            BitmapFont animation = buildResult();
                            if (carModel.equals("")) {
                                animation.setSelection(5);
                            }
                            return animation;
                        }
                        case 59: {
                            int progress = this.loadProgress;
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (carModel.equals("")) {
                                    char[][] labels = new char[1][];
                                    switch (progress) {
                                        case 5:
                                            labels[0] = labelAt(220, helpLines, 1);
                                            break;
                                        case 6:
                                            labels[0] = labelAt(221, helpLines, 1);
                                            break;
                                        case 7:
                                            labels[0] = labelAt(222, helpLines, 1);
                                            break;
                                        case 8:
                                            labels[0] = labelAt(223, helpLines, 1);
                                            break;
                                        case 9:
                                            labels[0] = labelAt(224, helpLines, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    beginRecord(59, 13, null, -2, 58, this.okCommand, null, this.highlightFont);
                                    addCharRecord(59, 0, labelAt(219, helpLines, 1), labels, -1, regularFont);
                                    return buildResult();
                                }
                                beginRecord(59, 13, null, -2, -3, this.okCommand, null, this.highlightFont);
                                addCharRecord(59, 0, labelAt(146, helpLines, 1), null, -1, regularFont);
                                return buildResult();
                            }
                            char[][] labels = new char[1][];
                            switch (progress) {
                                case 0:
                                    labels[0] = labelAt(133, helpLines, 1);
                                    break;
                                case 1:
                                    labels[0] = labelAt(134, helpLines, 1);
                                    break;
                                case 2:
                                    labels[0] = labelAt(135, helpLines, 1);
                                    break;
                                case 3:
                                    labels[0] = labelAt(136, helpLines, 1);
                                    break;
                                case 4:
                                    labels[0] = labelAt(137, helpLines, 1);
                                    break;
                                case 5:
                                    labels[0] = labelAt(138, helpLines, 1);
                                    break;
                                case 6:
                                    labels[0] = labelAt(139, helpLines, 1);
                                    break;
                                case 7:
                                    labels[0] = labelAt(140, helpLines, 1);
                                    break;
                                case 8:
                                    labels[0] = labelAt(141, helpLines, 1);
                                    break;
                                case 9:
                                    labels[0] = labelAt(142, helpLines, 1);
                                    break;
                                default:
                                    break;
                            }
                            beginRecord(59, 13, null, -2, 58, this.okCommand, null, this.highlightFont);
                            addCharRecord(59, 0, labelAt(132, helpLines, 1), labels, -1, regularFont);
                            return buildResult();
                        }
                        case 60: {
                            beginRecord(60, 13, null, -2, -3, this.okCommand, null, this.highlightFont);
                            addCharRecord(60, 0, labelAt(166, helpLines, 1), null, -1, regularFont);
                            return buildResult();
                        }
                        case 61: {
                            beginRecord(61, 13, null, -2, -3, this.okCommand, this.backCommand, highlightFont);
                            addCharRecord(61, 0, labelAt(165, helpLines, 1), null, -1, regularFont);
                            return buildResult();
                        }
                        case 62: {
                            if (carModel.equals("")) {
                                beginRecord(62, 8, labelAt(225, helpLines, 1), -2, 65, this.okCommand, null, this.highlightFont);
                            } else {
                                beginRecord(62, 8, labelAt(-1, helpLines, 1), -2, 65, this.okCommand, null, this.highlightFont);
                            }
                            if (this.menuState.entryCount != 0) {
                                int count = this.menuState.entryCount;
                                for (int index = 0; index < count; ++index) {
                                    addCharRecord(62, index + 1, formatLine(index + 1, this.menuState.names[index].toCharArray(), this.menuState.scores[index], false), null, -1, regularFont);
                                }
                            } else {
                                addCharRecord(62, 0, labelAt(208, helpLines, 1), null, -1, regularFont);
                            }
                            if (this.menuState.playerRank != 0) {
                                char[][] labels = new char[][]{Integer.toString(this.menuState.playerRank).toCharArray()};
                                this.footerLines = wrapText(regularFont, labelAt(170, helpLines, 1), 208 - (highlightFont.getMargin() << 1), labels);
                            } else {
                                this.footerLines = wrapText(regularFont, labelAt(171, helpLines, 1), 208 - (highlightFont.getMargin() << 1), null);
                            }
                            return buildResult();
                        }
                        case 63: {
                            beginRecord(63, 1, labelAt(179, helpLines, 1), -2, 65, this.okCommand, this.backCommand, highlightFont);
                            int index = 0;
                            while (index < 16) {
                                addCharRecord(63, 0, labelAt(blockX + index, headingText, 0), null, -1, highlightFont);
                                ++index;
                            }
                            return buildResult();
                        }
                        case 64: {
                            beginRecord(64, 8, labelAt(blockX + this.rallyIndex, headingText, 0), -2, 65, this.okCommand, null, this.highlightFont);
                            if (this.menuState.entryCount != 0) {
                                int count = this.menuState.entryCount;
                                for (int index = 0; index < count; ++index) {
                                    addCharRecord(64, index + 1, formatLine(index + 1, this.menuState.names[index].toCharArray(), this.menuState.scores[index], true), null, -1, regularFont);
                                }
                            } else {
                                addCharRecord(64, 0, labelAt(208, helpLines, 1), null, -1, regularFont);
                            }
                            if (this.menuState.playerRank != 0) {
                                char[][] labels = new char[][]{Integer.toString(this.menuState.playerRank).toCharArray()};
                                this.footerLines = wrapText(regularFont, labelAt(170, helpLines, 1), 208 - (regularFont.getMargin() << 1), labels);
                            } else {
                                this.footerLines = wrapText(regularFont, labelAt(171, helpLines, 1), 208 - (regularFont.getMargin() << 1), null);
                            }
                            return buildResult();
                        }
                        case 65: {
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (carModel.equals("")) {
                                    beginRecord(65, 1, labelAt(143, helpLines, 1), -2, 6, this.selectCommand, this.backCommand, this.highlightFont);
                                } else {
                                    beginRecord(65, 1, labelAt(150, helpLines, 1), -2, 6, this.selectCommand, this.backCommand, this.highlightFont);
                                }
                            } else {
                                beginRecord(65, 1, labelAt(125, helpLines, 1), -2, 6, this.selectCommand, this.backCommand, this.highlightFont);
                            }
                            if (!carModel.equals("")) {
                                if (!carModel.equals("") && !carModel.equals("")) {
                                    addCharRecord(65, 0, labelAt(164, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(65, 1, labelAt(179, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(65, 2, labelAt(157, helpLines, 1), null, -1, highlightFont);
                                } else {
                                    addCharRecord(65, 0, labelAt(163, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(65, 1, labelAt(179, helpLines, 1), null, -1, highlightFont);
                                    addCharRecord(65, 2, labelAt(157, helpLines, 1), null, -1, highlightFont);
                                }
                            } else {
                                addCharRecord(65, 0, labelAt(225, helpLines, 1), null, -1, highlightFont);
                                addCharRecord(65, 1, labelAt(179, helpLines, 1), null, -1, highlightFont);
                                addCharRecord(65, 2, labelAt(157, helpLines, 1), null, -1, highlightFont);
                            }
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (carModel.equals("")) {
                                    addCharRecord(65, 4, labelAt(206, helpLines, 1), null, -1, highlightFont);
                                }
                            } else {
                                addCharRecord(65, 4, labelAt(128, helpLines, 1), null, -1, highlightFont);
                                if (carModel.equals("")) {
                                    addCharRecord(65, 3, labelAt(126, helpLines, 1), null, -1, highlightFont);
                                }
                            }
                            return buildResult();
                        }
                        case 66: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                return null;
                            }
                            beginRecord(66, 13, null, -2, -3, this.okCommand, this.backCommand, this.highlightFont);
                            addCharRecord(66, 0, labelAt(130, helpLines, 1), null, -1, regularFont);
                            return buildResult();
                        }
                        case 67: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                return null;
                            }
                            beginRecord(67, 13, null, -3, 65, this.okCommand, this.backCommand, this.highlightFont);
                            addCharRecord(67, 0, labelAt(207, helpLines, 1), null, -1, regularFont);
                            return buildResult();
                        }
                        case 68: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                return null;
                            }
                            beginRecord(68, 13, null, -3, 65, this.okCommand, this.backCommand, this.highlightFont);
                            addCharRecord(68, 0, labelAt(131, helpLines, 1), null, -1, regularFont);
                            return buildResult();
                        }
                        case 81:
                        case 82: {
                            if (this.menuState.entryCount <= 0) return createMenu(85);
                            int index = 0;
                            this.ghostMode = true;
                            String ghost = this.menuState.payloads[0];
                            // Each pair of chars forms one int: high 16 bits, then low 16 bits.
                            int[] decoded = new int[ghost.length() / 2];
                            while (index < decoded.length) {
                                decoded[index] = (ghost.charAt(index << 1) << 16) | ghost.charAt((index << 1) + 1);
                                ++index;
                            }
                            this.altTable = decoded;
                            char[][] labels = new char[][]{formatTime(this.altTable[3], this.buffer, false)};
                            beginRecord(screenId, 13, null, -1, -1, okCommand, backCommand, highlightFont);
                            addCharRecord(screenId, 0, labelAt(230, helpLines, 1), labels, -1, regularFont);
                            return buildResult();
                        }
                        case 83:
                        case 84: {
                            beginRecord(screenId, 14, null, -1, -1, cmdAccept, cancelCommand, highlightFont);
                            addCharRecord(screenId, 0, labelAt(226, helpLines, 1), null, -1, regularFont);
                            return buildResult();
                        }
                        case 85: {
                            this.ghostMode = false;
                            beginRecord(85, 13, null, -1, -1, okCommand, null, highlightFont);
                            addCharRecord(85, 0, labelAt(231, helpLines, 1), null, -1, regularFont);
                            return buildResult();
                        }
                        default: { return null; }
                    }
                }
            }
        }
        return null;
    }

    protected int buttonX;
    protected int buttonY;
    private int[] indexTable;
    private short[] frameIndexes;
    private int[] indexes;
    private short[] counters;
    private int pendingState;
    public char[] newChar;
    int carEquippedIndex;
    int carUpgradeIndex;
    int pageVarB;
    int[] demoData2;
    int pageVarA;
    int val1;

    protected final BitmapFont buildScreen(int screenId) {

        BitmapFont resultScreen = null;
        switch (screenId) {
            case 35:

                beginRecord(screenId, 13, null, -2, -1, okCommand, null, highlightFont);

                addCharRecord(
                        screenId,
                        0,
                        labelAt(42, headingText, 0),
                        null,
                        -1,
                        regularFont
                );

                resultScreen = buildResult();
                break;

            case 40:
            case 39: {

                beginRecord(screenId, 11, screenId == 40 ? labelAt(45, this.headingText, 0) : labelAt(
                        44,
                        this.headingText,
                        0
                ), -2, -1, okCommand, null, highlightFont
                );

                int line = 0;
                short[] bubble;
                if (screenId == 39) {
                    bubble = sortedOrder(false);
                    // The loop reads sortedOrder from its last entry back to its first, so that
                    // result needs at least six entries. Every row gets the plain rank i + 1, and
                    // ties share no rank here.
                    for (int i = 0; i < 6; i++) {
                        addCharRecord(
                                screenId,
                                i,
                                formatLine(
                                        i + 1,
                                        labelAt(76 + bubble[5 - i], this.headingText, 0),
                                        bonusTable[bubble[5 - i]],
                                        true
                                ),
                                null,
                                -1,
                                regularFont
                        );
                    }
                } else {
                    // The true flag orders the entries for tied ranking below, and each row shows
                    // the entry that sits at position i.
                    bubble = sortedOrder(true);
                    for (int i = 0; i < 6; i++) {
                        int score;

                        // Equal values share the rank of the previous entry
                        if (i > 0) {
                            if (seriesFinished) {
                                if (frameIndexes[bubble[i]] == frameIndexes[bubble[i - 1]]) {
                                    score = line;
                                } else {
                                    score = i + 1;
                                }
                            } else if (seriesPoints[bubble[i]] == seriesPoints[bubble[i - 1]]) {
                                score = line;
                            } else {
                                score = i + 1;
                            }
                        } else {
                            score = i + 1;
                        }

                        // line keeps the rank just given so a following tie can reuse it. For
                        // scores 50, 50, 40 the ranks are 1, 1, 3: the third entry is not tied and
                        // takes i + 1 = 3.
                        line = score;
                        addCharRecord(
                                screenId,
                                i,
                                formatLine(
                                        score,
                                        labelAt(76 + bubble[i], this.headingText, 0),
                                        seriesFinished ? frameIndexes[bubble[i]] : seriesPoints[bubble[i]],
                                        false
                                ),
                                null,
                                -1,
                                regularFont
                        );
                    }
                }

                resultScreen = buildResult();
                // Store the one-based value of countNext. It is the same number screen 41 shows.
                pageVarB = countNext + 1;
                break;
            }
            case 41: {

                beginRecord(screenId, 13, null, -2, -1, okCommand, null, highlightFont);

                // The score comes from the same source as the ranking list: frameIndexes when
                // seriesFinished is set, otherwise seriesPoints, both indexed by arcadeCar.
                int currentScore = seriesFinished ? frameIndexes[arcadeCar] : seriesPoints[arcadeCar];

                StringBuffer record = new StringBuffer();
                record.append(currentScore);

                StringBuffer data = new StringBuffer();

                data.append(countNext + 1);

                // Label 56 is used only when countNext is zero. Any other count uses label 57 with
                // the same two arguments.
                if (countNext == 0) {
                    addCharRecord(
                            screenId,
                            1,
                            labelAt(56, this.headingText, 0),
                            new char[][]{record.toString().toCharArray(), data.toString().toCharArray()},
                            -1,
                            regularFont
                    );
                } else {
                    addCharRecord(
                            screenId,
                            1,
                            labelAt(57, this.headingText, 0),
                            new char[][]{record.toString().toCharArray(), data.toString().toCharArray()},
                            -1,
                            regularFont
                    );
                }
                resultScreen = buildResult();
                break;
            }
            case 42:
            case 43:
            case 36:

                beginRecord(screenId, 12, labelAt(43, this.headingText, 0), -2, -1, okCommand, null, highlightFont);
                addCharRecord(
                        screenId,
                        0,
                        labelAt(buttonX + val1, this.headingText, 0),
                        null,
                        -1,
                        regularFont
                );
                addCharRecord(
                        screenId,
                        1,
                        labelAt(46, this.headingText, 0),
                        new char[][]{
                            formatTime(bonusTable[pageVarA],
                                    buffer,
                                    false
                            )
                        },
                        -1,
                        regularFont
                );
                addCharRecord(
                        screenId,
                        2,
                        labelAt(47, this.headingText, 0),
                        new char[][]{
                            ("" + currentIndex).toCharArray()
                        },
                        -1,
                        regularFont
                );
                if (screenId == 36) {
                    // currentIndex must be at least 1 on screen 36 because it indexes counters
                    // one-based. The same value is shown raw on the row above.
                    addCharRecord(
                            screenId,
                            3,
                            labelAt(52, this.headingText, 0),
                            new char[][]{
                                ("" + counters[currentIndex - 1]).toCharArray()
                            },
                            -1,
                            regularFont
                    );
                    addCharRecord(
                            screenId,
                            4,
                            labelAt(51, this.headingText, 0),
                            new char[][]{
                                ("" + bonusPoints).toCharArray()
                            },
                            -1,
                            regularFont
                    );
                }
                resultScreen = buildResult();
                break;
            case 44:

                beginRecord(screenId, 13, null, -2, -1, okCommand, null, highlightFont);

                // Values of rallyLimit from 16 up show only label 59. Below 16, label 49 is filled
                // with four arguments.
                if (rallyLimit < 16) {
                    char[][] param = new char[4][];

                    // carUpgradeIndex is one-based. The remainder by 3 picks one of labels 53 to
                    // 55, and the quotient plus one gives a level. For example, 5 gives index 4,
                    // which selects label 54 and the text " 2".
                    int index = carUpgradeIndex - 1;
                    param[0] = labelAt(buttonX + rallyLimit, headingText, 0);
                    if (baseVisible) {
                        param[1] = labelAt(97, headingText, 0);
                        param[2] = labelAt(53 + index % 3, headingText, 0);
                        param[3] = new StringBuffer().append(" ").append(index / 3 + 1).toString().toCharArray();
                    } else {
                        // The three unused arguments are set to empty text so the record always
                        // gets four filled slots.
                        param[1] = "".toCharArray();
                        param[2] = "".toCharArray();
                        param[3] = "".toCharArray();
                    }

                    addCharRecord(
                            screenId,
                            0,
                            labelAt(49, headingText, 0),
                            param,
                            -1,
                            regularFont
                    );
                } else {
                    addCharRecord(screenId, 0, labelAt(59, headingText, 0), null, -1, regularFont);
                }

                resultScreen = buildResult();
                break;
            case 37:

                beginRecord(screenId, 13, null, -2, -1, okCommand, null, highlightFont);

                // carEquippedIndex must be a valid index into indexes for the count to be shown.
                // Past the end, only label 100 appears.
                if (carEquippedIndex <= (indexes.length - 1)) {
                    addCharRecord(
                            screenId,
                            0,
                            labelAt(50, headingText, 0),
                            new char[][]{
                                ("" + (indexes[carEquippedIndex] - sumCounts())).toCharArray()
                            },
                            -1,
                            regularFont
                    );
                } else {
                    addCharRecord(
                            screenId,
                            0,
                            labelAt(100, headingText, 0),
                            null,
                            -1,
                            regularFont
                    );
                }

                resultScreen = buildResult();
                break;
            case 38: {

                beginRecord(screenId, 13, null, -2, -1, okCommand, null, highlightFont);
                // The same one-based mapping as screen 44 is applied to carEquippedIndex. The
                // index must be at least 1 so the remainder stays in 0 to 2.
                int index = carEquippedIndex - 1;

                addCharRecord(
                        screenId,
                        0,
                        labelAt(48, headingText, 0),
                        new char[][]{
                            labelAt(53 + index % 3, headingText, 0),
                            new StringBuffer().append(" ").append(index / 3 + 1).toString().toCharArray()
                        },
                        -1,
                        regularFont
                );

                resultScreen = buildResult();
                break;
            }
            case 45:

                beginRecord(screenId, 14, null, -2, -1, cmdAccept, cancelCommand, highlightFont);

                addCharRecord(screenId, 1, labelAt(19, headingText, 0), null, -1, regularFont);

                resultScreen = buildResult();
                break;
            case 46: {

                char[][] param = new char[4][];
                // Only the first of the four argument slots is filled here.
                param[0] = Integer.toString(baseX).toCharArray();

                beginRecord(screenId, 14, null, -2, -1, cmdAccept, cancelCommand, highlightFont);

                addCharRecord(
                        screenId,
                        1,
                        labelAt(98, headingText, 0),
                        param,
                        -1,
                        regularFont
                );

                resultScreen = buildResult();
                break;
            }
            case 47:

                beginRecord(screenId, 14, null, -2, -1, cmdAccept, cancelCommand, highlightFont);
                addCharRecord(
                        screenId,
                        1,
                        labelAt(99, headingText, 0),
                        null,
                        -1,
                        regularFont
                );
                resultScreen = buildResult();
                break;
            case 48: {
                Object currentImage;
                Object lskImageA;
                int vspaceA;

                char[] dotSeq = newChar;

                // Show a cursor while text can still be entered
                if (!hasText()) {
                    dotSeq = concatChars(dotSeq, new char[]{'_'});
                }

                // With nothing typed yet, the screen gets no left command and no image, and -3 is
                // passed instead of -1.
                vspaceA = ((newChar.length == 0) ? -3 : -1);
                currentImage = ((newChar.length == 0) ? null : (okCommand));
                lskImageA = ((newChar.length == 0) ? null : clearCommand);

                beginRecord(
                        screenId,
                        3,
                        null,
                        vspaceA,
                        -1,
                        currentImage,
                        lskImageA,
                        highlightFont
                );
                // The rows on this screen use highlightFont, where the other builders use regularFont.
                addCharRecord(screenId, 0, labelAt(58, headingText, 0), null, -1, highlightFont);
                addCharRecord(
                        screenId,
                        1,
                        dotSeq,
                        null,
                        -1,
                        highlightFont
                );
                resultScreen = buildResult();
                break;
            }
            default:
                // Ids 50 and 74 to 80 are built only while isFull holds. Otherwise resultScreen
                // stays null.
                if (isFull()) {
                    switch (screenId) {
                        case 50:

                            resultScreen = buildSpecialRecord();
                            break;
                        case 74:

                            beginRecord(74, 14, null, -1, -1, cmdAccept, cancelCommand, highlightFont);

                            // carModel must be non-null for ids 74, 76 and 80 because equals is
                            // called on it.
                            if (!carModel.equals("CNG")) {
                                addCharRecord(
                                        74,
                                        0,
                                        labelAt(87, headingText, 0),
                                        null,
                                        -1,
                                        regularFont
                                );
                            } else {
                                addCharRecord(
                                        74,
                                        0,
                                        labelAt(86, headingText, 0),
                                        null,
                                        -1,
                                        regularFont
                                );
                            }
                            resultScreen = buildResult();
                            break;
                        case 75:

                            beginRecord(75, 13, null, -2, -3, okCommand, null, highlightFont);
                            addCharRecord(
                                    75,
                                    0,
                                    labelAt(11, headingText, 0),
                                    null,
                                    -1,
                                    regularFont
                            );
                            resultScreen = buildResult();
                            break;
                        case 76:

                            beginRecord(76, 14, null, -1, -1, cmdAccept, cancelCommand, highlightFont);

                            if (carModel.equals("CNG")) {
                                addCharRecord(
                                        74,
                                        0,
                                        labelAt(83, headingText, 0),
                                        null,
                                        -1,
                                        regularFont
                                );
                            } else {
                                addCharRecord(
                                        74,
                                        0,
                                        labelAt(85, headingText, 0),
                                        null,
                                        -1,
                                        regularFont
                                );
                            }
                            resultScreen = buildResult();
                            break;
                        case 77:

                            beginRecord(77, 13, null, -2, -3, okCommand, null, highlightFont);
                            addCharRecord(
                                    77,
                                    0,
                                    labelAt(82, headingText, 0),
                                    null,
                                    -1,
                                    regularFont
                            );
                            resultScreen = buildResult();
                            break;
                        case 78: {

                            beginRecord(78, 13, null, -2, -3, okCommand, null, highlightFont);
                            // A non-null submitMessage replaces the default text, which is taken
                            // from column 1 of the label table instead of column 0.
                            char[] pMessage = submitMessage == null
                                    ? labelAt(12, headingText, 1)
                                    : submitMessage;

                            addCharRecord(
                                    78,
                                    0,
                                    pMessage,
                                    null,
                                    -1,
                                    regularFont
                            );

                            resultScreen = buildResult();
                            break;
                        }
                        case 79:

                            beginRecord(79, 13, null, -2, -3, okCommand, null, highlightFont);

                            if (submitMessage == null) {
                                addCharRecord(
                                        78,
                                        0,
                                        labelAt(84, headingText, 0),
                                        null,
                                        -1,
                                        regularFont
                                );
                            } else {
                                addCharRecord(
                                        79,
                                        0,
                                        submitMessage,
                                        null,
                                        -1,
                                        regularFont
                                );
                            }

                            resultScreen = buildResult();
                            break;
                        case 80:
                            // In arcade mode, any model other than SPR or NXT is redirected to
                            // screen 74 and the state is switched to match. SPR and NXT go through
                            // showWait and selectItem instead, and build no screen here.
                            if (arcadeMode) {

                                if (!carModel.equals("SPR") && !carModel.equals("NXT")) {
                                    resultScreen = buildScreen(74);
                                    switchState(74);
                                    break;
                                }
                                showWait(78, 36);
                                selectItem(getCount(), null, "", true);
                                resultScreen = currentScreen;
                                break;
                            }
                            // Outside arcade mode, the next id comes from advanceCounter and that
                            // screen is built recursively. The recursive call has already set the
                            // primary and secondary commands.
                            int nextId = advanceCounter();
                            resultScreen = buildScreen(nextId);
                            switchState(nextId);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }

        // For every id other than 8, slots 4 and 5 of the built screen become the current primary
        // and secondary commands. On that path resultScreen must be non-null, so an id that builds
        // nothing may only be passed as 8.
        if (screenId != 8) {
            leftLabel = resultScreen.data[4];
            rightLabel = resultScreen.data[5];
        }
        return resultScreen;
    }

    /**
     * Builds the screen for nFlag according to the mode returned by peekValue, then sizes its
     * scrolling area. The height left for content is stored in state.
     */
    public final BitmapFont showScreen(int nFlag) {

        int mode = peekValue();

        // This is read before any builder runs, so the checks below compare against the type of
        // the screen being left.
        int prevType = currentScreen.getType();

        BitmapFont nextScreen = null;

        switch (mode) {
            case 9:

                beginRecord(3, 2, labelAt(21, headingText, 0), -3, -3, null, null, highlightFont);

                addCharRecord(
                        3,
                        0,
                        labelAt(102, helpLines, 1),
                        null,
                        -1,
                        regularFont
                );
                nextScreen = buildResult();
                break;

            case 1:
            case 2:
            case 3:
            case 11:

                nextScreen = createMenu(nFlag);
                break;

            case 10:
            case 5:

                nextScreen = buildScreen(nFlag);
                break;

            case 6:
            case 4:

                // In modes 4 and 6, a flag not listed below keeps the current screen unchanged.
                nextScreen = currentScreen;
                switch (nFlag) {
                    case 69:
                        beginRecord(
                                69,
                                1,
                                labelAt(21, headingText, 0),
                                -2,
                                -1,
                                selectCommand,
                                backCommand,
                                highlightFont
                        );

                        addCharRecord(69, 4, labelAt(16, headingText, 0), null, -1, highlightFont);
                        addCharRecord(69, 5, labelAt(20, headingText, 0), null, 71, highlightFont);
                        addCharRecord(
                                69,
                                6,
                                labelAt(28, headingText, 0),
                                new char[][]{
                                    flagged
                                    ? labelAt(26, headingText, 0)
                                    : labelAt(27, headingText, 0)
                                },
                                -1,
                                highlightFont
                        );
                        addCharRecord(69, 7, labelAt(9, headingText, 0), null, 73, highlightFont);
                        addCharRecord(69, 8, labelAt(18, headingText, 0), null, 70, highlightFont);

                        nextScreen = buildResult();
                        break;
                    case 70:

                        beginRecord(70, 14, null, -1, 69, cmdAccept, cancelCommand, highlightFont);

                        addCharRecord(70, 0, labelAt(17, headingText, 0), null, -1, regularFont);

                        nextScreen = buildResult();
                        break;

                    case 71:
                    case 72:

                        // Flags 71 and 72 both build record 70 and differ from flag 70 only in
                        // using label 19.
                        beginRecord(70, 14, null, -1, 69, cmdAccept, cancelCommand, highlightFont);

                        addCharRecord(70, 0, labelAt(19, headingText, 0), null, -1, regularFont);

                        nextScreen = buildResult();
                        break;

                    // Flags 16 and 17 build their menu with 73 as the second argument, while flag
                    // 73 uses 69.
                    case 16:
                    case 17:

                        nextScreen = buildMenuRecord(nFlag, 73);
                        break;
                    case 73:

                        nextScreen = buildMenuRecord(nFlag, 69);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Fit the visible list into the remaining screen height
        switch (nextScreen.getType()) {
            case 8:
            case 10:
            case 3:
            case 7:
            case 4:
            case 12:
            case 11:
            case 1:
            case 15: {
                // The band is given one extra pixel of separation, but only when it has height.
                int bandHeight = computeBandHeight();
                if (bandHeight != 0) {
                    bandHeight++;
                }
                int headerHeight = (nextScreen.getFooter() != null)
                        ? highlightFont.getHeight() * nextScreen.getFooter().length + 1
                        : 0;
                int titleHeight = highlightFont.getHeight() + 1;
                int footerHeight = 0;
                if (nextScreen.getType() == 8 && footerLines != null) {
                    // Each footer line takes lineHeight + 3, and the gap after the last line is
                    // removed. With two lines of height 12, that gives 2 * 15 - 3 = 27.
                    footerHeight = footerLines.length * (regularFont.getHeight() + 3) - 3;
                }
                // This is the height left for list rows. With lineHeight 12, two header lines, no
                // band and no footer, the result is 208 - 25 - 13 = 170.
                viewHeight = 208 - headerHeight - titleHeight - bandHeight - footerHeight;
                // decrementFrame runs only when the previous screen's type is outside 0, 1, 3, 4,
                // 10 and 15. This list must match the one below.
                if (prevType != 0 && prevType != 1 && prevType != 15
                        && prevType != 10 && prevType != 3 && prevType != 4) {
                    decrementFrame();
                }
                int nextType = nextScreen.getType();
                // Of this group, only types 7, 8, 11 and 12 are laid out as a scrolling list and
                // return early. Types 1, 3, 4, 10 and 15 fall through without pushSlot.
                if (nextType != 0
                        && nextType != 1
                        && nextType != 10
                        && nextType != 15
                        && nextType != 3
                        && nextType != 4) {
                    int rowHeight = highlightFont.getHeight() + 3;
                    int visibleRows = viewHeight / rowHeight;
                    int itemCount = nextScreen.getItemCount();
                    int available = viewHeight;
                    // When the items do not all fit, two line heights are taken from the list
                    // area. With viewHeight 170 and rows of 15, 11 rows fit, so a twelfth item reduces
                    // the area to 146.
                    if (itemCount > visibleRows) {
                        available -= highlightFont.getHeight() << 1;
                    }
                    pushSlot(
                            available,
                            nextScreen.getItemCount(),
                            highlightFont.getHeight() + 3,
                            0,
                            false);
                    return nextScreen;
                }
                break;
            }
            case 6:
            case 2:
            case 9:
            case 14:
            case 13: {
                int bandHeight = 0;
                // Type 9 ignores the band height.
                if (nextScreen.getType() != 9) {
                    bandHeight = computeBandHeight();
                }
                int headerHeight = (nextScreen.getFooter() != null)
                        ? highlightFont.getHeight() * nextScreen.getFooter().length
                        : highlightFont.getHeight();
                viewHeight = 208 - highlightFont.getHeight() - headerHeight - bandHeight;
                if (prevType != 0 && prevType != 1 && prevType != 15
                        && prevType != 10 && prevType != 3 && prevType != 4) {
                    decrementFrame();
                }
                // Content height is measured from the first column of rows, so getLines must return
                // at least one array. Each row costs regularFont's line height plus 3.
                int contentHeight = nextScreen.getLines()[0].length * (regularFont.getHeight() + 3);
                int available = viewHeight;
                if (contentHeight > available) {
                    available -= highlightFont.getHeight() << 1;
                }
                pushSlot(
                        available,
                        nextScreen.getItemCount(),
                        regularFont.getHeight() + 3,
                        0,
                        false);
                break;
            }
            default:
                break;
        }

        return nextScreen;
    }

    private char[][] menuCaption;
    private char[] scrollUpMark;
    private char[] scrollDownMark;
    int highlightedRow;
    Image carImage;

    /**
     * Draws the given screen according to its type. Types 1, 3, 4, 7, 8, 10, 11, 12 and 15 are
     * lists, types 2, 9, 13 and 14 are text pages, and 5 and 6 are image screens. Other types draw
     * nothing.
     */
    public final void drawPanel(Graphics graphics, BitmapFont screen, int action) {
        int regularHeight = this.regularFont.getHeight();
        int highlightHeight = highlightFont.getHeight();
        switch (screen.getType()) {
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
                {
                    drawBackground(graphics);
                    int top = getTopMargin();
                    if (screen.getLines() != null) {
                        int height = this.viewHeight;
                        int lineHeight = highlightFont.getHeight();
                        int rowStep = lineHeight + 3;
                        int visibleRows = height / rowStep;
                        int itemCount = screen.getItemCount();
                        int showDown = 0;
                        // The +3 and -3 cancel, so the list area starts at the top margin.
                        int areaTop = 0 + top + 3 - 3;
                        // Two line heights are held back from the view height so the up and down
                        // scroll marks have their own lines above and below the rows.
                        int scrollArea = height - (lineHeight << 1);
                        int showUp = 0;
                        int y;
                        if (itemCount > visibleRows) {
                            int rowsInArea = scrollArea / rowStep;
                            int areaHeight = rowsInArea * rowStep - 3;
                            // Rows fill only whole row steps, so the leftover space is split
                            // evenly above and below the clipped area, which starts one line
                            // height below areaTop.
                            y = (scrollArea - areaHeight) / 2 + (areaTop + lineHeight);
                            graphics.clipRect(0, y - 1, 208, areaHeight + 3);
                            if (screen.getType() != 7 && screen.getType() != 8 && screen.getType() != 11 && screen.getType() != 12) {
                                int selected = ((int[]) screen.data[0])[7];
                                showDown = 1;
                                showUp = 1;
                                // scroll so that the selected row stays near the middle
                                if (rowStep * selected > scrollArea / 2) {
                                    // Worked example: lineHeight 12 (rowStep 15), rowsInArea 8,
                                    // selected 10, current item of 2 lines gives 15*(10-4) +
                                    // 1*15/2 = 97. With 12 items the cap is (12-8)*15 = 60, so the
                                    // list scrolls 60 px and its last row ends at the bottom of
                                    // the area.
                                    int offset = (lineHeight + 3) * (selected - rowsInArea / 2)
                                            + (screen.getLines()[screen.getSelected()].length - 1) * (lineHeight + 3) / 2;
                                    int maxOffset = (itemCount - rowsInArea) * (lineHeight + 3);
                                    if (offset < maxOffset) {
                                        y -= offset;
                                    } else {
                                        y -= maxOffset;
                                    }
                                }
                            } else {
                                // cursorData holds 8 shorts per cursor, so the block for
                                // activeTimer starts at activeTimer * 8. Elements 0 and 3
                                // multiplied give the pixel scroll for these list types.
                                int base = activeTimer << 3;
                                y -= cursorData[base] * cursorData[base + 3];
                                if (!isAtTop()) {
                                    showUp = 1;
                                }
                                if (!hasMoreTime()) {
                                    showDown = 1;
                                }
                            }
                        } else {
                            // The last row has no 3 px gap after it, so it is left out of the
                            // height used for clipping and centring.
                            int listHeight = itemCount * rowStep - 3;
                            // Types 3 and 4 pin the list to the top. All other types centre it in
                            // the view height.
                            if (screen.getType() != 3) {
                                if (screen.getType() != 4) {
                                    y = areaTop + (height - listHeight) / 2;
                                } else {
                                    y = areaTop;
                                }
                            } else {
                                y = areaTop;
                            }
                            graphics.clipRect(0, y - 1, 208, listHeight + 3);
                        }
                        char[][][] items = screen.getLines();
                        for (int row = 0; row < items.length; row++) {
                            char[][] lines = items[row];
                            int bottom;
                            if (showUp == 0 && showDown == 0) {
                                bottom = areaTop + height;
                            } else {
                                // While a scroll mark is shown, rows must end above the down mark
                                // line, which is at areaTop + height - lineHeight.
                                bottom = areaTop + lineHeight + scrollArea;
                            }
                            // Only rows that fit fully inside the area are drawn. Rows outside it
                            // still advance y, so the rows below keep their positions.
                            if (y >= areaTop && y + lineHeight <= bottom) {
                                int highlighted = 0;
                                if (screen.getType() == 1 || screen.getType() == 10 || screen.getType() == 15) {
                                    if (screen.getSelected() == row) {
                                        highlighted = 1;
                                    } else {
                                        highlighted = 0;
                                    }
                                }
                                // These checks run in order and each later match overrides the
                                // earlier ones. Types 7, 8 and 11 treat highlightedRow as 1-based,
                                // so 0 highlights nothing.
                                if (screen.getType() == 7 || screen.getType() == 8 || screen.getType() == 11) {
                                    if (row == highlightedRow - 1) {
                                        highlighted = 1;
                                    } else {
                                        highlighted = 0;
                                    }
                                }
                                // Type 4 always highlights row 3 and type 3 always highlights row
                                // 1, whatever the selection is.
                                if (screen.getType() != 3) {
                                    if (screen.getType() == 4) {
                                        if (row == 3) {
                                            highlighted = 1;
                                        } else {
                                            highlighted = 0;
                                        }
                                    }
                                } else if (row == 1) {
                                    highlighted = 1;
                                } else {
                                    highlighted = 0;
                                }
                                int color;
                                if (highlighted != 0) {
                                    color = 0;
                                } else {
                                    color = 16777215;
                                }
                                int anchor = 20;
                                graphics.setColor(color);
                                if (screenId == 26 || screenId == 27) {
                                    int index;
                                    // Wraps the row into 0..itemCount-1 by adding or removing
                                    // itemCount once. A row more than one item count out of range
                                    // is not brought into range.
                                    if (row >= 0) {
                                        if (row >= screen.getItemCount()) {
                                            index = row - screen.getItemCount();
                                        } else {
                                            index = row;
                                        }
                                    } else {
                                        index = row + screen.getItemCount();
                                    }
                                    if (((int[]) screen.data[2])[index] == 14
                                            && (arcadeMode && rallyIndex > arcadeRallyLimit || !arcadeMode && rallyIndex > rallyLimit)) {
                                        anchor = 532;
                                    }
                                }
                                if (screen.getType() != 7 && screen.getType() != 8 && screen.getType() != 11 && screen.getType() != 12) {
                                    int line = 0;
                                    int lineY = y;
                                    while (line < lines.length) {
                                        BitmapFont font;
                                        if (highlighted == 0) {
                                            font = this.regularFont;
                                        } else {
                                            font = highlightFont;
                                        }
                                        font.drawChars(graphics, lines[line], 0, lines[line].length, 104, lineY + 1, 17);
                                        line++;
                                        lineY += lineHeight;
                                    }
                                } else {
                                    if (screen.getType() != 12) {
                                        int rowBottom = y + rowStep;
                                        int even;
                                        // Alternate rows use a darker or lighter pair of greys,
                                        // with a separate shade for the left column up to x 145
                                        // and for the rest of the row.
                                        if (row % 2 == 0) {
                                            even = 1;
                                        } else {
                                            even = 0;
                                        }
                                        int leftColor;
                                        if (even == 0) {
                                            leftColor = 3355443;
                                        } else {
                                            leftColor = 0;
                                        }
                                        graphics.setColor(leftColor);
                                        graphics.fillRect(0, y, 145, rowBottom - y);
                                        int rightColor;
                                        if (even == 0) {
                                            rightColor = 6710886;
                                        } else {
                                            rightColor = 3355443;
                                        }
                                        graphics.setColor(rightColor);
                                        graphics.fillRect(145, y, 208, rowBottom - y);
                                    }
                                    int indent;
                                    if (screen.getType() == 12) {
                                        indent = highlightHeight / 6;
                                    } else {
                                        indent = highlightHeight;
                                    }
                                    int line = 0;
                                    int lineY = y;
                                    while (line < screen.getLines()[row].length) {
                                        int pos = 0;
                                        char[] text = screen.getLines()[row][line];
                                        // The split uses only the first occurrence of the first
                                        // char of string 40. A line without it is drawn whole,
                                        // from the left.
                                        char separator = labelAt(40, headingText, 0)[0];
                                        int separatorIndex;
                                        while (true) {
                                            if (pos >= text.length) {
                                                separatorIndex = -1;
                                                break;
                                            }
                                            if (text[pos] == separator) {
                                                separatorIndex = pos;
                                                break;
                                            }
                                            pos++;
                                        }
                                        int textX = indent + this.regularFont.getHeight() / 2;
                                        if (separatorIndex != -1) {
                                            // label on the left, value right-aligned
                                            int extra = 0;
                                            // On these screens the label keeps the separator char.
                                            // Elsewhere it is cut just before it.
                                            if (screenId == 42 || screenId == 43 || screenId == 36) {
                                                extra = 1;
                                            }
                                            if (screen.getType() == 12) {}
                                            this.regularFont.drawChars(graphics, screen.getLines()[row][line], 0, separatorIndex + extra, textX, lineY + 3, anchor);
                                            // The value part starts after the separator and is
                                            // right-aligned (anchor TOP|RIGHT), half a line height
                                            // in from the right edge.
                                            this.regularFont.drawChars(graphics, screen.getLines()[row][line], separatorIndex + 1,
                                                    screen.getLines()[row][line].length - (separatorIndex + 1), 208 - this.regularFont.getHeight() / 2,
                                                    lineY + 3, 24);
                                        } else {
                                            this.regularFont.drawChars(graphics, screen.getLines()[row][line], 0, screen.getLines()[row][line].length, textX,
                                                    lineY + 3, anchor);
                                        }
                                        line++;
                                        lineY += lineHeight;
                                    }
                                }
                                // A highlighted row gets a white line just above its first text
                                // line and just below its last one.
                                if (highlighted != 0) {
                                    graphics.setColor(16777215);
                                    int lineY = y;
                                    int line = 0;
                                    while (line < lines.length) {
                                        if (line == 0) {
                                            graphics.drawLine(0, lineY - 1, 208, lineY - 1);
                                        }
                                        if (line == lines.length - 1) {
                                            int underlineY = lineY + lineHeight + 1;
                                            graphics.drawLine(0, underlineY, 208, underlineY);
                                        }
                                        line++;
                                        lineY += lineHeight;
                                    }
                                    // Centres the mark on the item's height, which spans its lines
                                    // minus the trailing 3 px gap.
                                    int markY = y + (lines.length * rowStep - 3) / 2 - highlightFont.getHeight() / 2;
                                    int itemId = screen.getSelectedIndex();
                                    // For these screen and item pairs, the first chars of strings
                                    // 31 and 32 are drawn on both sides of the row. Otherwise only
                                    // the first char of string 32 is drawn, at the left edge.
                                    if (screenId == 24 && itemId == 11 || screenId == 26 && itemId == 14 || screenId == 27 && itemId == 14
                                            || screenId == 7 && itemId == 1 || screenId == 69 && itemId == 6) {
                                        char[] mark = labelAt(31, headingText, 0);
                                        int markWidth = highlightFont.charsWidth(mark, 0, mark.length);
                                        highlightFont.drawChars(graphics, mark, 0, 1, markWidth, markY, 17);
                                        highlightFont.drawChars(graphics, labelAt(32, headingText, 0), 0, 1, 208 - markWidth, markY, 17);
                                    } else {
                                        char[] mark = labelAt(32, headingText, 0);
                                        highlightFont.drawChars(graphics, mark, 0, 1, 0, markY, 20);
                                    }
                                }
                                y += lines.length * rowStep;
                            } else {
                                y += lines.length * rowStep;
                            }
                        }
                        // Resets the clip set for the rows so the scroll marks and commands
                        // outside the list area are visible.
                        graphics.setClip(0, 0, 208, 208);
                        graphics.setColor(0);
                        int arrowWidth = highlightFont.charsWidth(scrollUpMark, 0, scrollUpMark.length);
                        if (showUp != 0) {
                            int arrowX = (208 - arrowWidth) / 2;
                            highlightFont.drawChars(graphics, scrollUpMark, 0, scrollUpMark.length, arrowX, areaTop, 20);
                        }
                        if (showDown != 0) {
                            int arrowX = (208 - highlightFont.charsWidth(scrollDownMark, 0, scrollDownMark.length)) / 2;
                            highlightFont.drawChars(graphics, scrollDownMark, 0, scrollDownMark.length, arrowX, areaTop + height - lineHeight, 20);
                        }
                    }
                    if (screen.getType() == 8) {
                        int commandsHeight;
                        if (screen.getFooter() != null) {
                            commandsHeight = highlightHeight * screen.getFooter().length;
                        } else {
                            commandsHeight = highlightHeight;
                        }
                        // Places the footer just above the commands. Example: highlightHeight 12,
                        // 2 commands, regularHeight 10, 2 footer lines gives 208-12-24-3-23 = 146.
                        int footerY = 208 - highlightHeight - commandsHeight - 3 - (footerLines.length * (regularHeight + 3) - 3);
                        for (int line = 0; line < footerLines.length; line++) {
                            this.regularFont.drawChars(graphics, footerLines[line], 0, footerLines[line].length, 104, footerY, 17);
                            footerY += regularHeight + 3;
                        }
                    }
                    // On type 7, reaching the bottom clears leftLabel unless the action is 13.
                    if (screen.getType() == 7 && action != 13 && hasMoreTime()) {
                        leftLabel = null;
                    }
                    drawCommands(graphics, screen.getFooter(), true);
                    return;
                }
            case 2:
            case 9:
            case 13:
            case 14:
                {
                    drawBackground(graphics);
                    int top = getTopMargin();
                    // Every text line counts with a 3 px gap, including the last, when deciding
                    // whether the text must scroll.
                    int textHeight = screen.getLines()[0].length * (regularHeight + 3);
                    int arrowX = (208 - highlightFont.charsWidth(scrollUpMark, 0, scrollUpMark.length)) / 2;
                    // Type 9 ignores the top margin and starts at the screen top.
                    if (screen.getType() == 9) {
                        top = 0;
                    }
                    // Without commands, space for one command line is still reserved above the
                    // bottom line.
                    int commandsTop = 208 - highlightHeight - highlightHeight;
                    if (screen.getFooter() != null) {
                        commandsTop = 208 - highlightHeight - highlightHeight * screen.getFooter().length;
                    }
                    int downArrowY = commandsTop - highlightHeight;
                    // Only text taller than the view scrolls between the start and end rows.
                    // Shorter text is centred and drawn whole.
                    if (textHeight > this.viewHeight) {
                        drawTextBlock(graphics, this.regularFont, screen.getLines()[0], 0, top + highlightHeight, 208, getScrollStart(), getScrollEnd(), true, false);
                        if (!isAtTop()) {
                            highlightFont.drawChars(graphics, scrollUpMark, 0, scrollUpMark.length, arrowX, top, 20);
                        }
                        if (!hasMoreTime() && textHeight > this.viewHeight) {
                            highlightFont.drawChars(graphics, scrollDownMark, 0, scrollDownMark.length, arrowX, downArrowY, 20);
                        } else if (screen.getType() == 9) {
                            leftLabel = null;
                        }
                    } else {
                        int textY = top + this.viewHeight / 2 - textHeight / 2;
                        drawTextBlock(graphics, this.regularFont, screen.getLines()[0], 0, textY, 208, 0, screen.getLines()[0].length, true, false);
                        if (screen.getType() == 9 || screen.getType() == 2) {
                            leftLabel = null;
                        }
                    }
                    char[][] commands = screen.getFooter();
                    boolean showBack;
                    // Type 9 passes false to drawCommands for its commands. All other text types
                    // pass true.
                    if (screen.getType() == 9) {
                        showBack = false;
                    } else {
                        showBack = true;
                    }
                    drawCommands(graphics, commands, showBack);
                    return;
                }
            case 5:
                if (backgroundImage == null) {
                    drawBackground(graphics);
                } else {
                    // Anchor 3 (HCENTER|VCENTER) centres the image on the screen.
                    graphics.drawImage(backgroundImage, 104, 104, 3);
                }
                if (pressKeyShown) {
                    // The shift applies to the whole sum, so the caption sits one line below the
                    // logo's bottom edge. For a 60 px logo that is 134 plus one line height.
                    int captionY = (208 + carImage.getHeight() >> 1) + highlightFont.getHeight();
                    drawTextBlock(graphics, highlightFont, screen.getLines()[0], 0, captionY, 208, getScrollStart(), getScrollEnd(), true, true);
                }
                break;
            case 6:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 208, 208);
                    graphics.drawImage(carImage, 104 - carImage.getWidth() / 2, 104 - carImage.getHeight() / 2, 20);
                    if (pressKeyShown) {
                        int captionY = (208 + carImage.getHeight() >> 1) + highlightFont.getHeight();
                        drawTextBlock(graphics, highlightFont, screen.getLines()[0], 0, captionY, 208, getScrollStart(), getScrollEnd(), true, true);
                    }
                    // The hint sits one and a half line heights above the screen bottom. It is
                    // right-aligned one line height in from the right edge, measured by its first
                    // line only.
                    int hintY = 208 - (this.regularFont.getHeight() * 3 >> 1);
                    int hintX = 208 - this.regularFont.getHeight() - this.regularFont.charsWidth(screen.getLines()[1][0], 0, screen.getLines()[1][0].length);
                    drawTextBlock(graphics, this.regularFont, screen.getLines()[1], hintX, hintY, 208, getScrollStart(), getScrollEnd(), false, false);
                    return;
                }
            default:
                break;
        }
    }

    private int backWidth;

    /**
     * Paints the current screen. What is drawn depends on the screen
     * returned by peekValue() and, on screen 5, on the game state.
     */
    public final void paint(Graphics graphics) {
        // The lock is held for the whole frame, so no other block synchronized on it can change
        // the fields between the reads below.
        synchronized (lock) {
            int screen = peekValue();

            switch (screen) {
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 11: {
                    if (screen == 1) {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, 208, 208);
                        // Anchor 3 is HCENTER | VCENTER, so the image is centred on the 208 x 208
                        // screen.
                        graphics.drawImage(backImage, 104, 208 / 2, 3);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 208, 208);
                    }
                    int i = progressRatio();
                    // progressRatio is a 12-bit fixed-point ratio where 4096 means full. -1 << 12
                    // (-4096) means no progress bar or caption this frame.
                    if (i != -1 << 12) {
                        if (screen == 6) {
                            drawHeader(graphics, scaledHeight());
                            // selectedIndex starts at -1, so with nothing selected this reads
                            // label 87.
                            char[] s = labelAt(88 + selectedIndex, headingText, 0);

                            char temp[][] = buildLabels(s, null, 0, regularFont);
                            // This centres the label block as if it were 3 lines taller than it
                            // is.
                            int j = 208 / 2 - (temp.length + 2 + 1) * regularFont.getHeight() / 2;
                            drawTextBlock(graphics, regularFont, temp, 0, j, 208, 0, temp.length, true, false);
                        }
                        if (screen != 1) {
                            graphics.setColor(0xffffff);
                        } else {
                            graphics.setColor(0xff5d00);
                        }
                        graphics.drawRect(25 + 6, 178, 144, 7);
                        if (screen == 1) {
                            graphics.setColor(0xff5d00);
                        } else {
                            graphics.setColor(0x767676);
                        }
                        // The fill spans 141 px at 4096; for example 2048 gives 70 px.
                        graphics.fillRect(27 + 6, 180, 141 * i >> 12, 4);
                        if (screen != 1) {
                            int active = 15;
                            if (screen == 6) {
                                active = 14;
                            }
                            // The caption sits on the bar's top edge: label 14 on screen 6, label
                            // 15 on the others.
                            char[] text = labelAt(active, headingText, 0);

                            graphics.setColor(0);
                            regularFont.drawChars(
                                    graphics,
                                    text,
                                    0,
                                    text.length,
                                    208 / 2,
                                    178 - 1,
                                    33);
                        }
                    }
                    break;
                }
                case 3:
                case 4:
                case 9:
                case 10:
                    drawPanel(graphics, currentScreen, screenId);
                    break;
                case 5: {
                    int active = gameState;
                    switch (active) {
                        default:
                        break;

                        case 1: 
                        case 2: 
                        case 3: 
                        case 4: 
                        case 5: 
                        case 6: 
                        case 7: 
                        case 8: 
                        case 11: 
                        case 12: 
                        case 13: {

                            paintRoad(graphics);

                            short[] dat = bossSprite.getData();
                            // The sprite is drawn at (4, 4), so every box taken from the frame
                            // data is shifted by 4 to match.
                            int x = dat[3] + 4;
                            int y = dat[4] + 4;
                            int w = dat[5];
                            int h = dat[6];
                            bossSprite.drawFrame(graphics, 0, -1, 4, 4);
                            char[] time = formatTime(distance, buffer, false);

                            BitmapFont fnt = highlightFont;
                            int totalWidth = (charWidthMax * 5 + colonWidth + dotWidth + 6);
                            int startX = x + (w - totalWidth) / 2;
                            int startY = y + (h - fnt.getHeight()) / 2;
                            int currentX = startX;
                            // Digits are drawn right-aligned, so each slot's width is added before
                            // its glyph. Slot 2 takes colonWidth and slot 5 takes dotWidth, giving
                            // 5 digit slots plus 2 separators, with 1 px of gap after each. Index
                            // 0 of the formatted time is never drawn.
                            for (int digit = 1; digit < 8; digit++) {
                                if (digit == 2) currentX += colonWidth;
                                else if (digit == 5) currentX += dotWidth;
                                else currentX += charWidthMax;
                                fnt.drawChars(graphics, time, digit, 1, currentX, startY, 24);
                                currentX++;
                            }

                            for (int i = 0; i < 4; i++) {
                                // This code reads frame k's box from the frame data at 3 + 7*k: x,
                                // y, width, height. Segments 0..3 use frames 2..5, the counter box
                                // at 45 is frame 6, and dat[54] is frame 7's width.
                                int offset = 3 + 7 * (2 + i);
                                x = dat[offset] + 4;
                                y = dat[offset + 1] + 4;
                                w = dat[offset + 2];
                                h = dat[offset + 3];
                                if (i == messageIndex) {
                                    int m = lapTimes[i];
                                    // Only the segment being driven shows partial progress: its
                                    // width scaled by (carPositions[1] - baseValue) / lapTimes[i].
                                    // The result is shifted down 12 bits to pixels, and the rest
                                    // of the box is cleared to black.
                                    int progress = divFixed(w * (carPositions[1] - baseValue), m) >> 12;

                                    graphics.setColor(0x959595);
                                    graphics.fillRect(x, y, progress, h);

                                    graphics.setColor(0);
                                    graphics.fillRect(x + progress, y, w - progress, h);
                                }
                                else if (i < messageIndex) {
                                    // iconFlags holds 2 bits per finished segment, with segment i
                                    // at bits 2i..2i+1. In arcade mode 3 is orange, 1 is green and
                                    // anything else is red. Otherwise finished segments are always
                                    // green.
                                    int temp = iconFlags >> (i << 1) & 3;
                                    int color;
                                    if (arcadeMode) {
                                        if (temp == 3) {
                                            color = 0xff5d00;
                                        } else if (temp != 1) {
                                            color = 0xff1829;
                                        } else {
                                            color = 0x64ff2f;
                                        }
                                    } else {
                                        color = 0x64ff2f;
                                    }
                                    graphics.setColor(color);
                                    graphics.fillRect(x, y, w, h);
                                } else {
                                    graphics.setColor(0);
                                    graphics.fillRect(x, y, w, h);
                                }
                            }

                            // Frame 6 is drawn anchored at 208 - 4, so its stored x is an offset
                            // from the right edge.
                            x = 208 + dat[45] - 4;
                            y = dat[46] + 4;
                            w = dat[47];
                            h = dat[48];
                            if (arcadeMode) {
                                int ib = checkpoint;
                                int rb;
                                int gb;
                                // checkpoint maps to a red-to-green gauge, with blue always 0. Up
                                // to 50, red ramps from 0 to 255 at full green. Above 50, green
                                // falls; for example 75 gives green 127. From 80 up the colour
                                // pulses.
                                if (ib > 50) {
                                    rb = 255;
                                    gb = ((100 - ib) * 255) / 50;
                                    if (ib >= 80) {
                                        // alpha repeats every 5 frames: 250, 150, 50, 50, 150. It
                                        // scales both channels, so at 50 the gauge is at a fifth
                                        // of its brightness.
                                        int alpha = Math.abs(((frameCounter * 100) % 500 - 250));
                                        rb = (alpha * 255) / 250;
                                        gb = (gb * alpha) / 250;
                                    }
                                } else {
                                    rb = (ib * 255) / 50;
                                    gb = 255;
                                }
                                graphics.setColor((rb << 16) | (gb << 8));
                                graphics.fillRect(x, y, w, h);
                                bossSprite.drawFrame(graphics, 6, -1, 208 - 4, 4);
                            } else {
                                bossSprite.drawFrame(graphics, 6, -1, 208 - 4, 4);

                                graphics.setColor(0);
                                graphics.fillRect(x, y, w, h);

                                // 48 is '0', so each number shows as one character only while it
                                // is 0..9. The counter reads currentIndex over carIndex + 1.
                                char[] counter = {(char) (48 + currentIndex), '/', (char) (48 + carIndex + 1)};

                                fnt.drawChars(
                                    graphics,
                                    counter,
                                    0,
                                    counter.length,
                                    x + w / 2,
                                    y + (h - fnt.getHeight()) / 2,
                                    17);
                            }

                            int panelW = dat[54];
                            int panelX = (208 - panelW) / 2;
                            int panelY = 52;
                            // The panel sits at y 52, or 4 px below the counter box if that box
                            // reaches lower.
                            if (panelY < y + h + 4) {
                                panelY = y + h + 4;
                            }

                            if (gameState == 8 && signBlinkTimer > 0) {
                                int bossX = panelX;
                                if (signSection == currentSlide) {
                                    if (sectionLeft >= 0) {
                                        int bossDestX;
                                        // The parity of signFrame - 7 picks the exit side: fully
                                        // off the right edge (208) or fully off the left
                                        // (-panelW). bossX moves from panelX toward it by
                                        // sectionLeft / sectionLeftAtSign. A negative sectionLeft leaves
                                        // the panel centred.
                                        if ((signFrame - 7) % 2 != 0) {
                                            bossDestX = 208;
                                        } else {
                                            bossDestX = -panelW;
                                        }
                                        bossX = panelX + (divFixed(
                                            (bossDestX - panelX) * sectionLeft,
                                            sectionLeftAtSign) >>
                                            12);
                                    }
                                }
                                if (blinkOn) {
                                    bossSprite.drawFrame(
                                        graphics,
                                        signFrame,
                                        -1,
                                        bossX,
                                        panelY);
                                }
                            }
                            if (warningShown) {
                                bossSprite.drawFrame(graphics, warningFrame, -1, panelX, panelY);
                            }
                            if (!arcadeMode) {
                                int current = gameState;
                                // Among the states that reach here, the seconds readout appears
                                // only in 8, 11, 12 and 13. It is drawn in frame 20's box, with
                                // the value truncated to whole seconds.
                                if (current != 1 && current != 3 && current != 5 && current != 6 && current != 7 && current != 4 && current != 2) {
                                    char[] seconds = Integer.toString(brakeTimer / 1000).toCharArray();
                                    x = (208 - dat[145]) / 2;
                                    y = dat[144] + 4;
                                    bossSprite.drawFrame(graphics, 20, 20, x, y);
                                    y += (dat[146] - highlightFont.getHeight() + 1) / 2;
                                    highlightFont.drawChars(
                                        graphics,
                                        seconds,
                                        0,
                                        seconds.length,
                                        208 / 2,
                                        y,
                                        17);
                                }
                            }
                            if (boxLines != null) {
                                w = -1;
                                char temp[][] = boxLines;
                                fnt = highlightFont;
                                int br = borderColor;
                                // The box is as wide as the longest line plus 3 px on each side,
                                // and is centred on the 208 px screen.
                                for (int l = 0; l < temp.length; l++) {
                                    int ww = fnt.charsWidth(
                                        temp[l],
                                        0,
                                        temp[l].length);
                                    if (ww > w) w = ww;
                                }

                                int left = (208 - w) / 2;
                                int finalX = left - 3;
                                int totalHeight = temp.length * fnt.getHeight();
                                int top = (208 - totalHeight) / 2;
                                int finalW = w + 6;

                                graphics.setColor(0);
                                graphics.fillRect(finalX, top, finalW, totalHeight);
                                int finalY;
                                int finalH;

                                // A nonzero borderColor adds a 2 px frame outside the box, with a
                                // black outline just inside it. A zero borderColor gives only a
                                // white 1 px outline.
                                if (br != 0) {
                                    finalX -= 2;
                                    finalW += 4;
                                    graphics.setColor(br);
                                    finalY = top - 2;
                                    graphics.fillRect(finalX, finalY, finalW, 2);
                                    finalH = totalHeight + 4;
                                    graphics.fillRect(finalX, finalY, 2, finalH);
                                    graphics.fillRect(
                                        finalX,
                                        finalY + finalH - 2,
                                        finalW,
                                        2);
                                    graphics.fillRect(
                                        finalX + finalW - 2,
                                        finalY,
                                        2,
                                        finalH);
                                    graphics.setColor(0);
                                } else {
                                    graphics.setColor(0xffffff);
                                    finalH = totalHeight;
                                    finalY = top;
                                }

                                graphics.drawRect(finalX - 1, finalY - 1, finalW + 1, finalH + 1);

                                int count = temp.length;
                                x = left + w / 2;
                                y = top + totalHeight / 2;
                                if (count > temp.length) count = temp.length;
                                int cellH = fnt.getHeight();
                                int textTop = y - count * cellH / 2;
                                for (int l = 0; l < count; l++) {
                                    fnt.drawChars(graphics, temp[l], 0, temp[l].length, x, textTop, 17);
                                    textTop += cellH;
                                }
                            }

                            if (hudState != -1) {
                                y = 104 - dat[132] / 2;
                                int step = dat[131];
                                // Five pips are centred on x 104 at frame 18's width. The first
                                // hudState pips use frame 19, the rest frame 18. -1 hides the row.
                                x = 104 - 5 * step / 2;
                                for (int i = 0; i < 5; i++) {
                                    if (i >= hudState) {
                                        bossSprite.drawFrame(
                                            graphics,
                                            18,
                                            -1,
                                            x + i * step,
                                            y);
                                    } else {
                                        bossSprite.drawFrame(
                                            graphics,
                                            19,
                                            -1,
                                            x + i * step,
                                            y);
                                    }
                                }
                            }

                            drawBottomLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
                            break;
                        }

                        case 10: {
                            bossSprite.drawFrame(graphics, 21, 21, 0, 0);
                            // When rewardTimer is exactly 1000, paintRoad is rendered once into the
                            // shared buffer image, shifted by (-backWidth, -frontX). The shifted
                            // region is read back as an imageWidth x imageHeight greyscale copy,
                            // and the screen shows plain white for that frame. Other frames reuse
                            // BitmapFont.grayImage, which must already exist by then.
                            if (rewardTimer == 1000) {
                                int a = -backWidth;
                                int b = -frontX;

                                Graphics g = BitmapFont.bufferImage.getGraphics();
                                g.translate(a, b);
                                paintRoad(g);

                                int w = imageWidth;
                                int h = imageHeight;
                                int size = w * h;
                                int[] bg = new int[size];
                                BitmapFont.bufferImage.getRGB(bg, 0, w, 0, 0, w, h);
                                // convert the captured frame to grayscale
                                for (int s = 0; s < bg.length; s++) {
                                    int red = (bg[s] >> 16) & 255;
                                    int green = (bg[s] >> 8) & 255;
                                    int blue = (bg[s] >> 0) & 255;
                                    // Weights 76, 150 and 29 sum to 255, so white stays 255 and
                                    // each channel only darkens. Each term is divided separately,
                                    // so mid greys may come out a step lower than a single
                                    // division would give.
                                    int gray = (red * 76) / 255 + (green * 150) / 255 + (blue * 29) / 255;
                                    bg[s] = (gray << 16) | (gray << 8) | gray;
                                }
                                // Alpha is not processed, so the copy is fully opaque.
                                BitmapFont.grayImage = Image.createRGBImage(bg, w, h, false);
                            }
                            graphics.setClip(0, 0, 208, 208);
                            if (rewardTimer != 1000) {
                                // The grey copy is drawn back at (backWidth, frontX), the same
                                // spot it was captured from.
                                graphics.drawImage(BitmapFont.grayImage, backWidth, frontX, 20);
                                short ad[] = bossSprite.getData();

                                int top = frontX - ad[165];
                                bossSprite.drawFrame(graphics, 24, 24, 0, top);
                                int upperEnd = top + ad[172];
                                int span = ad[174];
                                int bottomLimit = top + span;
                                int spaceBelow = 208 - (upperEnd + span);
                                bossSprite.drawFrame(graphics, 22, 22, 0, 0);
                                int minY = ad[160];
                                int shift = ad[181];
                                int step = ad[188];
                                int secOffsetU;
                                // The repeating frame 26 strips extend into the larger free area,
                                // above or below frame 24. If the space above (past frame 22's
                                // height) is bigger, everything moves up by frame 25's height.
                                if (upperEnd - minY > spaceBelow) {
                                    upperEnd -= shift;
                                    secOffsetU = bottomLimit;
                                    top = top - shift;
                                    bottomLimit = top;
                                } else {
                                    secOffsetU = bottomLimit + shift;
                                }
                                int secOffsetD = top - step;

                                bossSprite.drawFrame(graphics, 25, 25, 0, bottomLimit);
                                for (int y = upperEnd - step; y > minY; y -= step) {
                                    bossSprite.drawFrame(graphics, 26, 26, 0, secOffsetD);
                                    secOffsetD -= step;
                                }
                                for (; secOffsetU < 208; secOffsetU += step) {
                                    bossSprite.drawFrame(graphics, 26, 26, 0, secOffsetU);
                                }
                            } else {
                                graphics.setColor(0xffffff);
                                graphics.fillRect(0, 0, 208, 208);
                            }
                            drawBottomLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
                            break;
                        }

                        case 14: 
                            drawPanel(graphics, currentScreen, active);
                            drawBottomLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            if ((lines[0] != null || lines[2] != null) && cursorTarget != null) {
                graphics.setClip(0, 0, 208, 208);
                int lineHgt = cursorTarget.getHeight() + 1;
                int y = 0;
                // Up to three overlay lines are drawn at the top-left on a magenta strip. Each row
                // keeps its height even when its label is null, so label 2 always sits on the
                // third row.
                for (int i = 0; i < 3; i++) {
                    if (lines[i] != null) {
                        int ww = cursorTarget.charsWidth(lines[i], 0, lines[i].length);
                        graphics.setColor(0xff00ff);
                        graphics.fillRect(0, y, ww, lineHgt);
                        graphics.setColor(0);
                        cursorTarget.drawChars(graphics, lines[i], 0, lines[i].length, 0, y, 20);
                    }
                    y += lineHgt;
                }

            }
            return;
        }
    }

    private int horizonRow;
    private int pathPointCount;
    private int idleTicks;
    int roadMarginX;

    /**
     * Layers are drawn back to front: sky and ground, background rows, side fills, track rows, bar
     * entries, then the effect. Each layer covers the ones before it.
     */
    protected final void paintRoad(Graphics graphics)
    {
        // Above horizon is filled with checkpoints[1], and from horizon to the bottom with
        // checkpoints[3].
        final int horizon = this.horizonRow - this.hillsImage.getHeight() - 40;
        graphics.setColor(this.checkpoints[3]);
        graphics.fillRect(0, horizon, 208, 208 - horizon + 1);
        graphics.setColor(this.checkpoints[1]);
        graphics.fillRect(0, 0, 208, horizon);
        // hillsScroll and horizonScroll carry a 12-bit fraction, so shifting by 12 gives whole pixels:
        // 12288 becomes 3.
        this.tileImageRow(graphics, this.hillsImage, this.hillsScroll >> 12, this.horizonRow, 36);
        if (this.horizonImage != null) {
            this.tileImageRow(graphics, this.horizonImage, this.horizonScroll >> 12, this.horizonRow, 36);
        }
        graphics.setColor(this.checkpoints[4]);
        // With every side marker unset, the ground is one rectangle. Otherwise fillGroundSide
        // fills each side.
        if (this.leftClampStart == -1 && !this.clampLeft && this.leftClampEnd == -1 && this.rightClampStart == -1 && !this.clampRight && this.rightClampEnd == -1) {
            final int top = Math.min(this.horizonRow, this.viewTop() + GameScreen.viewSize - this.rowCount);
            graphics.fillRect(0, top, 208, 208 - top);
        }
        else {
            final int gap = this.viewTop() + GameScreen.viewSize - this.rowCount - this.horizonRow + 1;
            if (gap > 0) {
                graphics.fillRect(0, this.horizonRow, 208, gap);
            }
            // Only the sign of the centre shift from row 0 to the last row is kept. rowCount
            // must be at least 1.
            int direction = this.sampleBuf[0] - this.sampleBuf[this.rowCount - 1];
            if (direction >= 0) {
                if (direction > 0) {
                    direction = 1;
                }
            }
            else {
                direction = -1;
            }
            this.fillGroundSide(graphics, this.leftClampStart, this.leftClampEnd, this.clampLeft, 0, direction);
            this.fillGroundSide(graphics, this.rightClampStart, this.rightClampEnd, this.clampRight, 1, direction);
        }
        int row = 0;
        final int baseRowY = this.viewTop() + GameScreen.viewSize - 2;
        while (row < this.rowCount) {
            final int centerX = this.roadMarginX + this.sampleBuf[row];
            final byte kind = this.kinds[row];
            int rowY = baseRowY - row;
            // byteBuffer values 2n and 2n + 1 share car record n.
            final BitmapFont animation = this.carRecords[this.byteBuffer[row] >> 1];
            final int width = animation.frameWidth();
            while (true) {
                // kind is the source row in the image. Kind 3 draws image row 3 and then row 0 one
                // pixel below; other kinds draw a 2-pixel strip from that row.
                if (kind == 3) {
                    animation.drawStrip(graphics, 0, kind, width, 1, 0, centerX - (width >> 1), rowY);
                    animation.drawStrip(graphics, 0, 0, width, 1, 0, centerX - (width >> 1), rowY + 1);
                }
                else {
                    animation.drawStrip(graphics, 0, kind, width, 2, 0, centerX - (width >> 1), rowY);
                }
                // the first row is repeated down to the bottom edge of the screen
                if (row == 0) {
                    rowY += 2;
                    if (rowY < 208) {
                        continue;
                    }
                }
                row += 2;
                break;
            }
        }
        // Negative types are skipped. Walking from the last entry means lower indexes are drawn on
        // top.
        for (int k = this.pathPointCount - 1; k >= 0; --k) {
            final byte type = this.barTypes[k];
            if (type >= 0) {
                if (type == 23) {
                    // Entries barPositions[k] up to barIndexes[k] - 1 select rectangles of six
                    // ints in barData: flag, colour, x, y, width, height. Rectangle 2 starts at
                    // barData[12], and only flag 0 is drawn.
                    for (int rect = this.barPositions[k], end = this.barIndexes[k]; rect < end; ++rect) {
                        final int base = rect * 6;
                        if (this.barData[base] == 0) {
                            graphics.setColor(this.barData[base + 1]);
                            graphics.fillRect(this.barData[base + 2], this.barData[base + 3], this.barData[base + 4], this.barData[base + 5]);
                        }
                    }
                }
                else {
                    // For other types the two arrays hold offsets from roadMarginX and viewTop().
                    final int x = this.roadMarginX + this.barPositions[k];
                    final int y = this.viewTop() + this.barIndexes[k];
                    final int flags = this.itemFlags[k];
                    switch (type) {
                        case 48:
                            this.shadowSprite.drawFrame(graphics, this.shadowFrame, -1, x, y);
                            break;
                        case 47:
                            // The badge is drawn after the body, so it covers it; the ammo frame
                            // lies underneath.
                            if (this.ammo != -1) {
                                this.anims.drawFrame(graphics, this.ammo, -1, x, y);
                            }
                            this.bodySprite.drawFrame(graphics, this.bodyId, -1, x, y);
                            if (this.bottomBadgeId != -1) {
                                this.anims.drawFrame(graphics, this.bottomBadgeId, -1, x, y);
                            }
                            break;
                        case 49:
                            this.bottomSprite.drawFrame(graphics, this.bottom, -1, x, y, flags);
                            this.cursorSprite.drawFrame(graphics, this.speed, -1, x, y, flags);
                            if (this.active && (this.rivalState == 2 || this.rivalState == 5)) {
                                final int frameTop = y - 4 - this.cursorSprite.frameHeight(this.speed, flags);
                                // Indexes 199 to 202 give the box, and 122 to 125 the label area,
                                // as x, y, width and height relative to x and frameTop.
                                final short[] bounds = this.bossSprite.getData();
                                final int boxX = x + bounds[199];
                                final int boxY = frameTop + bounds[200];
                                final short boxWidth = bounds[201];
                                final short boxHeight = bounds[202];
                                // With frameSize 3 and currentIndex 4 the rank is 3. Only ranks 1
                                // to 5 pick a colour; any other rank fills with 0, which is black.
                                final int rank = this.frameSize + this.frameSize - this.currentIndex + 1;
                                int color = 0;
                                switch (rank) {
                                    case 1: {
                                        color = 16711680;
                                        break;
                                    }
                                    case 2: {
                                        color = 16750848;
                                        break;
                                    }
                                    case 3: {
                                        color = 16776960;
                                        break;
                                    }
                                    case 4: {
                                        color = 65280;
                                        break;
                                    }
                                    case 5: {
                                        color = 3368703;
                                        break;
                                    }
                                }
                                graphics.setColor(color);
                                graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                                this.bossSprite.drawFrame(graphics, 17, -1, x, frameTop);
                                // '0' + rank is a single digit character for ranks 0 to 9.
                                final char[] digit = { (char)(48 + rank) };
                                final int labelX = x + bounds[122];
                                final int labelY = frameTop + bounds[123];
                                final short labelWidth = bounds[124];
                                final short labelHeight = bounds[125];
                                final int textX = labelX + (labelWidth - this.highlightFont.charsWidth(digit, 0, digit.length)) / 2;
                                final int textY = labelY + (labelHeight - this.highlightFont.getHeight()) / 2;
                                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                                this.highlightFont.drawChars(graphics, digit, 0, 1, textX, textY, 20);
                            }
                            break;
                        default:
                            // Types 37 and 36 first fill a 208-wide band of the frame's height,
                            // ending at x or starting at x - 1. The frame is then drawn over it.
                            if (type == 37) {
                                graphics.setColor(5853518);
                                final int height = this.tileSprite.frameHeight(type, flags);
                                graphics.fillRect(x + 1 - 208, y - height, 208, height);
                            }
                            else if (type == 36) {
                                graphics.setColor(5853518);
                                final int height = this.tileSprite.frameHeight(type, flags);
                                graphics.fillRect(x - 1, y - height, 208, height);
                            }
                            this.tileSprite.drawFrame(graphics, type, -1, x, y, flags);
                            break;
                    }
                }
            }
        }
        // switching effects fades the old one out or the new one in over 5000 ms
        if (this.shownEffect != this.requestedEffect) {
            // A new nonzero effect while none shows starts a fade in. Switching between two
            // nonzero effects happens at once. Going to zero fades the shown effect out. A fade
            // already running is not restarted.
            if (this.requestedEffect != 0) {
                if (this.shownEffect == 0) {
                    if (this.flashTimer < 0) {
                        this.flashTimer = 5000;
                    }
                }
                else {
                    this.shownEffect = this.requestedEffect;
                }
            }
            else if (this.flashTimer < 0) {
                this.flashTimer = 5000;
            }
        }
        int effect;
        if (this.shownEffect != 0) {
            effect = this.shownEffect;
        }
        else {
            effect = this.requestedEffect;
        }
        if (effect != 0) {
            int particleCount;
            if (this.flashTimer >= 0) {
                // The timer is lowered here and again after drawing, so an active fade loses 200
                // per paint and a full 5000 lasts about 25 paints.
                this.flashTimer -= 100;
                if (this.flashTimer < 0) {
                    // When the timer runs out, the shown effect becomes the requested one, which
                    // is 0 after a fade out.
                    this.shownEffect = this.requestedEffect;
                }
                // The count follows the remaining time: 2500 left gives 15 of 30 particles. While
                // fading in, shownEffect is still 0, so the count is inverted and grows toward 30.
                particleCount = this.flashTimer * 30 / 5000;
                if (this.shownEffect == 0) {
                    particleCount = 30 - particleCount;
                }
            }
            else {
                particleCount = 30;
            }
            // fixed seed keeps the particle layout stable between frames
            final Random random = new Random(1L);
            int depthLayers;
            if (effect == 4) {
                depthLayers = 3;
            }
            else {
                depthLayers = 6;
            }
            // These values carry a 12-bit fraction, with 4096 as 1. With 3 layers the depth range
            // is 12288 and the span 24576; with 6 layers they are 24576 and 49152.
            final int depthRange = depthLayers << 12;
            final int spanX = depthRange << 1;
            final int leftX = GameScreen.barLeftCenter - spanX / 2;
            final int topY = GameScreen.barRightCenter - 16384;
            int speedDivisor;
            if (effect == 1) {
                speedDivisor = 1;
            }
            else {
                speedDivisor = 3;
            }
            // One fall cycle lasts speedDivisor * 1000 idleTicks. For effect 1 the span is 20480,
            // and idleTicks 500 gives an offset of 10240. Other effects move 6826 per 1000 ticks.
            final int fallSpan = 20480 / speedDivisor;
            final int fallOffset = fallSpan * (this.idleTicks % (speedDivisor * 1000)) / 1000;
            final int fallStep = 100 * fallSpan;
            final int originX = GameScreen.barLeftCenter + 49152;
            final int driftZ = this.carPositions[1] / 4;
            // fallStep / 2000 equals fallSpan / 20, so a streak is 1024 long for effect 1.
            final int streakLength = fallStep / 2000;
            final int slant = this.cursorX / 20;
            int phaseOffset = 0;
            // Particles are drawn shifted by viewTop(). The translate after the switch must undo
            // exactly this shift before anything else draws.
            graphics.translate(0, this.viewTop());
            if (effect == 4) {
                // This equals frameCounter % 2, so flat and tall pieces swap every frame; frame 7
                // gives 1.
                phaseOffset = this.frameCounter * 100 / 100 % 2;
            }
            switch (effect) {
                case 1: {
                    int drawn = 0;
                    graphics.setColor(10995407);
                    while (drawn < particleCount) {
                        ++drawn;
                        // Every particle takes its random values in the same order each frame, so
                        // adding or removing a nextInt call moves every later particle. Masking
                        // with Integer.MAX_VALUE clears the sign bit, so the remainder is never
                        // negative.
                        final int px = (random.nextInt() & Integer.MAX_VALUE) % spanX + originX;
                        final int py = (random.nextInt() & Integer.MAX_VALUE) % 20480 + fallOffset;
                        // For non-negative driftZ, depth stays within 4096 to 4096 + depthRange -
                        // 1. driftZ rotates particles through the layers as carPositions[1]
                        // changes.
                        final int pz = 4096 + depthRange - 1 - ((random.nextInt() & Integer.MAX_VALUE) % depthRange + driftZ) % depthRange;
                        // Mirroring the remainder keeps worldX within leftX to leftX + spanX - 1.
                        // worldY below likewise stays in a 20480 band starting at topY.
                        final int worldX = leftX + spanX - 1 - px % spanX;
                        final int screenX = computeLeftBar(worldX, pz);
                        final int worldY = topY + 20480 - 1 - py % 20480;
                        final int screenY = computeRightBar(worldY, pz);
                        // The tail is projected one streakLength lower and slant deeper, so
                        // cursorX tilts the streaks.
                        final int tailZ = pz + slant;
                        graphics.drawLine(computeLeftBar(worldX, tailZ), computeRightBar(worldY + streakLength, tailZ), screenX, screenY);
                    }
                    break;
                }
                case 2: {
                    graphics.setColor(16777215);
                    for (int drawn = 0; drawn < particleCount; ++drawn) {
                        final int px = (random.nextInt() & Integer.MAX_VALUE) % spanX + originX;
                        final int py = (random.nextInt() & Integer.MAX_VALUE) % 20480 + fallOffset;
                        final int pz = 4096 + depthRange - 1 - ((random.nextInt() & Integer.MAX_VALUE) % depthRange + driftZ) % depthRange;
                        final int screenX = computeLeftBar(leftX + spanX - 1 - px % spanX, pz);
                        final int screenY = computeRightBar(topY + 20480 - 1 - py % 20480, pz);
                        // Flakes shrink with depth. pz 4096 gives size 4, and the deepest pz gives
                        // 4 - 3 = 1.
                        final int size = 4 - ((pz - 4096) / depthLayers << 2 >> 12);
                        graphics.fillRect(screenX, screenY, size, size);
                    }
                    break;
                }
                case 4: {
                    final int[] colors = { 16777215, 16711680, 255 };
                    for (int drawn = 0; drawn < particleCount; ++drawn) {
                        final int px = (random.nextInt() & Integer.MAX_VALUE) % spanX + originX;
                        final int py = (random.nextInt() & Integer.MAX_VALUE) % 20480 + fallOffset;
                        final int pz = 4096 + depthRange - 1 - ((random.nextInt() & Integer.MAX_VALUE) % depthRange + driftZ) % depthRange;
                        final int screenX = computeLeftBar(leftX + spanX - 1 - px % spanX, pz);
                        final int screenY = computeRightBar(topY + 20480 - 1 - py % 20480, pz);
                        graphics.setColor(colors[(random.nextInt() & Integer.MAX_VALUE) % 3]);
                        // Pieces shrink from 10 by 5 at the nearest depth to 1 by 1 at the
                        // deepest.
                        final int pieceWidth = 10 - ((pz - 4096) / depthLayers * 10 >> 12);
                        int pieceHeight = 5 - ((pz - 4096) / depthLayers * 5 >> 12);
                        if ((drawn + phaseOffset) % 2 == 0) {
                            pieceHeight = 1;
                        }
                        graphics.fillRect(screenX, screenY - pieceHeight / 2, pieceWidth, pieceHeight);
                    }
                    break;
                }
            }
            graphics.translate(0, -this.viewTop());
            if (this.flashTimer > 0) {
                this.flashTimer -= 100;
                if (this.flashTimer <= 0) {
                    this.shownEffect = this.requestedEffect;
                }
            }
        }
    }

    private void fillGroundSide(final Graphics graphics, final int startRow, final int endRow, final boolean open, final int side, final int direction) {
        int top;
        if (startRow == -1) {
            top = this.viewTop() + GameScreen.viewSize - this.rowCount;
        }
        else {
            top = this.viewTop() + startRow;
        }
        int height;
        // An open bar with no start row gets height 0. That puts minRow above row, so nothing is
        // filled.
        if (open && startRow == -1) {
            height = 0;
        }
        else if (endRow == -1) {
            height = 208 - this.viewTop() + GameScreen.viewSize - this.rowCount;
        }
        else {
            height = this.viewTop() + endRow - top;
        }
        int row = 208 - top - 1;
        // Track samples exist for even rows only, so indexes are rounded down to an even row.
        int rowIndex = row - row % 2;
        final int minRow = Math.max(0, 208 - (top + height));
        // The edge sits at 80% of the track image width, so a 50 pixel image gives 40. Half of
        // that is placed on the outer side of the centre.
        int edgeWidth = (this.carRecords[this.byteBuffer[rowIndex] >> 1].frameWidth() << 3) / 10;
        int probeIndex = minRow - minRow % 2;
        int probeRow = minRow;
        // fills between the track edge and the screen side, halving the probed span until the edge fits
        while (row >= minRow) {
            final int edgeX = this.sampleBuf[rowIndex] + (edgeWidth >> 1) * direction;
            final int probeWidth = (this.carRecords[this.byteBuffer[probeIndex] >> 1].frameWidth() << 3) / 10;
            if ((this.sampleBuf[probeIndex] - (probeWidth >> 1) * direction) * direction <= edgeX * direction) {
                // Side 0 fills from x 0 with width edgeX. Side 1 fills from edgeX to the right
                // edge: with edgeX 60 that is x 60, width 148.
                graphics.fillRect(edgeX * side, 208 - row, 208 * side + edgeX * (1 - (side << 1)), row - probeRow + 1);
                row = probeRow - 1;
                rowIndex = row - row % 2;
                edgeWidth = probeWidth;
                probeRow = minRow;
                probeIndex = minRow - minRow % 2;
                continue;
            }
            probeRow = (row + probeRow + 1) / 2;
            probeIndex = probeRow - probeRow % 2;
        }
    }

    /**
     * All lines start at 208 - maxWidth - 4, so the block is right-aligned by its widest line.
     * With no lines, the divider still sits one line height above the bottom bar.
     */
    private void drawCommands(final Graphics graphics, final char[][] lines, final boolean withHeader) {
        final int lineHeight = this.highlightFont.getHeight();
        if (withHeader) {
            final int dividerX = this.titleBarImage.getWidth() + (this.scaledHeight() << 1);
            final int bandHeight = this.computeBandHeight();
            this.drawHeader(graphics, this.scaledHeight());
            graphics.setColor(4407360);
            graphics.drawLine(0, bandHeight, 208, bandHeight);
            graphics.drawLine(dividerX, 0, dividerX, bandHeight);
        }
        graphics.setColor(4407360);
        final int barTop = 208 - lineHeight;
        final int lineY = barTop - 1;
        graphics.drawLine(0, lineY, 208, lineY);
        graphics.drawLine(lineHeight, barTop, lineHeight, 208);
        graphics.drawLine(lineY, lineY, lineY, 208);
        int textTop = barTop - lineHeight;
        if (lines != null) {
            int maxWidth = 0;
            textTop = barTop - lineHeight * lines.length;
            for (int i = 0; i < lines.length; ++i) {
                final int width = this.highlightFont.charsWidth(lines[i], 0, lines[i].length);
                if (maxWidth <= width) {
                    maxWidth = width;
                }
            }
            int i = 0;
            int y = textTop;
            while (i < lines.length) {
                this.highlightFont.drawChars(graphics, lines[i], 0, lines[i].length, 208 - maxWidth - 4, y, 20);
                ++i;
                y += lineHeight;
            }
        }
        graphics.setColor(4407360);
        graphics.drawLine(0, textTop - 1, 208, textTop - 1);
        graphics.drawLine(41, textTop - 1, 41, lineY);
        // leftLabel and rightLabel must hold char[] or null, or this cast throws.
        this.drawBottomLabels(graphics, (char[]) this.leftLabel, (char[]) this.rightLabel);
    }

    /**
     * Each label is centred in a square lineHeight wide in its bottom corner. A label that is the
     * same object as menuCommand is drawn without clearing its square.
     */
    public final void drawBottomLabels(final Graphics graphics, final char[] left, final char[] right) {
        final int lineHeight = this.highlightFont.getHeight();
        final int top = 208 - lineHeight;
        graphics.setColor(0);
        if (left != null) {
            if (left != this.menuCommand) {
                graphics.fillRect(0, top, lineHeight, lineHeight);
            }
            final int width = this.highlightFont.charsWidth(left, 0, left.length);
            this.highlightFont.drawChars(graphics, left, 0, left.length, lineHeight / 2 - width / 2, top, 20);
        }
        if (right != null) {
            if (right != this.menuCommand) {
                graphics.fillRect(top, top, lineHeight, lineHeight);
            }
            final int width = this.highlightFont.charsWidth(right, 0, right.length);
            this.highlightFont.drawChars(graphics, right, 0, right.length, 208 - lineHeight / 2 - width / 2, top, 20);
        }
    }

    /**
     * Draws at most maxLines lines starting at index first, advancing lineHeight + 3 each. It
     * returns the y below the last line. unused is never read.
     */
    protected static int drawTextBlock(final Graphics graphics, final BitmapFont font, final char[][] lines, int x, int y, final int unused, int first, final int maxLines, final boolean centered, final boolean clearBackground) {
        int drawnLines = 0;
        final int length = lines.length;
        while (first < length && drawnLines < maxLines) {
            // x is added to the centring offset: a width of 100 gives x + 54.
            final int lineX = centered ? (x + (208 - font.charsWidth(lines[first], 0, lines[first].length) >> 1)) : x;
            graphics.setColor(0);
            if (lines[first].length > 0 && clearBackground) {
                // Two line heights are cleared when another line follows, which covers the 3-pixel
                // gap. Empty lines clear nothing but still advance y.
                final int rows = (first < length - 1 && drawnLines < maxLines - 1) ? 2 : 1;
                graphics.fillRect(0, y, 208, font.getHeight() * rows);
            }
            ++drawnLines;
            font.drawChars(graphics, lines[first], 0, lines[first].length, lineX, y, 20);
            y += font.getHeight() + 3;
            ++first;
        }
        return y;
    }

    /**
     * An empty text returns one empty line, so the result always holds at least one line.
     */
    public static char[][] wrapText(final BitmapFont font, final char[] text, final int maxWidth, final char[][] args) {
        char[] chars = text;
        // "$n" is replaced by args[n]
        if (args != null && args.length > 0) {
            int copiedUpTo = 0;
            final int length = text.length;
            final StringBuffer sb = new StringBuffer();
            boolean afterDollar = false;
            for (int i = 0; i < length; ++i) {
                final char c = text[i];
                if (c != '$') {
                    if (afterDollar && c >= '0' && c <= '9' && c - '0' < args.length) {
                        // The count stops one short of i, so the '$' itself is dropped: "a$0b"
                        // with args {"X"} gives "aXb". A '$' not followed by a digit below
                        // args.length stays in the text.
                        final int plainCount = i - 1 - copiedUpTo;
                        if (text.length != 0) {
                            sb.append(text, copiedUpTo, plainCount);
                        }
                        final char[] arg = args[c - '0'];
                        if (arg.length != 0) {
                            sb.append(arg, 0, arg.length);
                        }
                        copiedUpTo = i + 1;
                        afterDollar = false;
                    }
                    afterDollar = false;
                }
                else {
                    afterDollar = true;
                }
            }
            final int rest = length - copiedUpTo;
            if (text.length != 0) {
                sb.append(text, copiedUpTo, rest);
            }
            chars = new char[sb.length()];
            if (sb.length() != 0) {
                sb.getChars(0, sb.length(), chars, 0);
            }
        }
        final int length = chars.length;
        final Vector lines = new Vector(10);
        if (chars.length != 0) {
            int breakLength = 0;
            int breakIndex = 0;
            int lineStart = 0;
            StringBuffer sb = new StringBuffer();
            for (int k = 0; k < length; ++k) {
                final char c = chars[k];
                boolean lineDone = false;
                // Newlines, U+0082 and soft hyphens U+00AD are never copied into a line. The last
                // two only mark places where a word may be split.
                if (c != '\n' && c != '\u0082' && c != '\u0082' && c != '\u00ad') {
                    sb.append(c);
                }
                // Width is tested only at spaces, newlines and the last character, on everything
                // gathered since the line start.
                if (c == ' ' || k == length - 1 || c == '\n') {
                    int wordLength = sb.length();
                    if (c == ' ') {
                        // A trailing space is left out of the measured width.
                        wordLength--;
                    }
                    final char[] current = new char[wordLength];
                    if (wordLength != 0) {
                        sb.getChars(0, wordLength, current, 0);
                    }
                    if (font.charsWidth(current, 0, wordLength) > maxWidth) {
                        if (breakIndex == 0) {
                            // no earlier space on this line: break at a soft hyphen or cut the word
                            int tail = 0;
                            boolean split = false;
                            for (int back = 0; back < k - lineStart - breakIndex; ++back) {
                                if (chars[k - back] != '\u0082' && chars[k - back] != '\u0082' && chars[k - back] != '\u00ad') {
                                    ++tail;
                                }
                                else if (chars[k - back] == '\u00ad') {
                                    final char[] hyphen = { '-' };
                                    // A soft hyphen split is taken only if the text before it plus
                                    // a '-' fits.
                                    if (maxWidth - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(current, 0, sb.length() - tail)) {
                                        sb.delete(sb.length() - tail, sb.length());
                                        split = true;
                                        k -= back;
                                        sb.append('-');
                                        break;
                                    }
                                }
                                else if (font.charsWidth(current, 0, sb.length() - tail) <= maxWidth) {
                                    split = true;
                                    sb.delete(sb.length() - tail, sb.length());
                                    k -= back;
                                    break;
                                }
                            }
                            if (!split) {
                                for (int cut = breakIndex; cut < sb.length() - breakLength - 1; ++cut) {
                                    if (font.charsWidth(current, 0, cut) > maxWidth) {
                                        sb.delete(cut - 1, k - lineStart + 1);
                                        k = lineStart + (cut - 1) - 1;
                                    }
                                }
                            }
                        }
                        else {
                            // Rewinding k to the last space makes the scan resume right after it
                            // on the next line.
                            k = breakIndex;
                            sb.delete(breakLength, sb.length());
                        }
                        lineDone = true;
                    }
                    else if (k != length - 1 && c != '\n') {
                        // breakLength excludes the space. A breakIndex of 0 stands for no break
                        // point on this line.
                        breakLength = sb.length() - 1;
                        breakIndex = k;
                    }
                    else {
                        lineDone = true;
                    }
                }
                if (lineDone) {
                    final int lineLength = sb.length();
                    final char[] line = new char[lineLength];
                    if (lineLength != 0) {
                        sb.getChars(0, lineLength, line, 0);
                    }
                    sb = new StringBuffer();
                    lines.addElement(line);
                    lineStart = k + 1;
                    breakLength = 0;
                    breakIndex = 0;
                }
            }
        }
        else {
            lines.addElement(chars);
        }
        final char[][] result = new char[lines.size()][];
        for (int i = 0; i < lines.size(); ++i) {
            result[i] = (char[]) lines.elementAt(i);
        }
        return result;
    }

    /**
     * bitStream lists cell ids, and cellBase gives each cell's length. The result is {position,
     * key} for the first entry whose cell matches, whose key is in keys and whose position lies
     * strictly between 0 and offset + range. It is null if none does.
     */
    private int[] searchPattern(final int[] keys, final int range, int cellIndex, int offset) {
        final int length = this.bitStream.length;
        byte cell = this.bitStream[cellIndex];
        int cellSize = this.cellBase[cell];
        // Past the end of bitStream, the last cell's size keeps being subtracted. cellBase values
        // must be positive or this loop does not end.
        while (offset > cellSize) {
            offset -= cellSize;
            if (++cellIndex < length) {
                cell = this.bitStream[cellIndex];
                cellSize = this.cellBase[cell];
            }
        }
        final int entryCount = this.keyValues.length;
        int position = -offset;
        final int limit = offset + range;
        while (cellIndex < length && position < range) {
            // Within one cell, entries are tried in table order, not by distance.
            for (int k = 0; k < entryCount; ++k) {
                if (this.hudBytes[k] == cell) {
                    final byte key = this.keyValues[k];
                    int match = -1;
                    for (int m = 0; m < keys.length; ++m) {
                        if (keys[m] == key) {
                            match = m;
                            break;
                        }
                    }
                    if (match != -1) {
                        final int found = position + this.colorTable[k];
                        if (found > 0 && found < limit) {
                            return new int[] { found, keys[match] };
                        }
                    }
                }
            }
            position += cellSize;
            if (++cellIndex < length) {
                cell = this.bitStream[cellIndex];
                cellSize = this.cellBase[cell];
            }
        }
        return null;
    }

    /**
     * Returns indexes 0 to 5 ordered by value, highest first. Only strictly smaller values swap,
     * so ties keep the lower index first. The source arrays need at least 6 entries.
     */
    private short[] sortedOrder(final boolean current) {
        final short[] order = new short[6];
        final int[] values = new int[6];
        if (current) {
            for (short n = 0; n < 6; ++n) {
                if (!this.seriesFinished) {
                    values[n] = this.seriesPoints[n];
                }
                else {
                    values[n] = this.frameIndexes[n];
                }
            }
        }
        else {
            System.arraycopy(this.bonusTable, 0, values, 0, 6);
        }
        for (short n = 0; n < 6; ++n) {
            order[n] = n;
        }
        // bubble sort, descending by value
        for (short pass = 0; pass < values.length; ++pass) {
            for (short j = 0; j < values.length - 1; ++j) {
                if (values[j] < values[j + 1]) {
                    final int value = values[j + 1];
                    values[j + 1] = values[j];
                    values[j] = value;
                    final short index = order[j + 1];
                    order[j + 1] = order[j];
                    order[j] = index;
                }
            }
        }
        // pageIndex becomes carChoice's place in the order, counted from the end when current is
        // false. If carChoice is outside 0 to 5, pageIndex keeps its old value.
        for (int i = 0; i < order.length; ++i) {
            if (order[i] == this.carChoice) {
                if (!current) {
                    this.pageIndex = order.length - (i + 1);
                }
                else {
                    this.pageIndex = i;
                }
                break;
            }
        }
        return order;
    }

    private int activeVoices;
    private boolean fullGrid;
    private byte[] tileBytes;
    private int captionIndex;
    String subtitleText;

    private void advanceStage() {
        final int[] row;
        int k;
        final int finalPos;
        final int[] indices;
        final int target;
        final int newRank;
        bonusTable[this.carChoice] = this.distance;
        row = altGrid[rallyIndex];
        // The stored row is replaced when it is empty (fourth value 0) or when its fourth value is
        // above distance.
        if (row[3] == 0 || row[3] > distance) {
            System.arraycopy(averages, 0, altGrid[rallyIndex], 0, 4);
        }
        if (arcadeMode) {
            insertIntoRow(rallyIndex, playerName, distance, true);
            sortedOrder(true);

            // every slot except the current one
            indices = new int[5];
            // The finishing place is zero-based. counters[place] holds the points for that place.
            // The player's points go to carChoice, and the other places go to the other five slots
            // through permutation.
            finalPos = currentIndex - 1;
            k = 0;
            for (int i = 0; i < 6; i++) {
                if (i != carChoice) indices[k++] = i;
            }
            // rallyPlaces holds the best place counted so far for this stage, or -1 when none is
            // counted. Points are only reassigned when the new place is better. The removal loop
            // relies on permutation being the same as when those points were given.
            if ((target = rallyPlaces[rallyIndex]) != -1) {
                if (target > finalPos) {
                    // take back the points given for the old place, then give those of the new one
                    k = 0;
                    for (int slot = 0; slot < 6; slot++) {
                        if (slot != target) {
                            final int idx = indices[permutation[k]];
                            seriesPoints[idx] = (short) (seriesPoints[idx] - counters[slot]);
                            k++;
                        } else {
                            seriesPoints[carChoice] = (short) (seriesPoints[carChoice] - counters[slot]);
                        }
                    }
                    k = 0;
                    for (int slot = 0; slot < 6; slot++) {
                        if (slot != finalPos) {
                            final int idx = indices[permutation[k]];
                            seriesPoints[idx] = (short) (seriesPoints[idx] + counters[slot]);
                            k++;
                        } else {
                            seriesPoints[carChoice] = (short) (seriesPoints[carChoice] + counters[slot]);
                        }
                    }
                    rallyPlaces[rallyIndex] = finalPos;
                }
            } else {
                k = 0;
                for (int slot = 0; slot < 6; slot++) {
                    if (slot != finalPos) {
                        final int idx = indices[permutation[k]];
                        seriesPoints[idx] = (short) (seriesPoints[idx] + counters[slot]);
                        k++;
                    } else {
                        seriesPoints[carChoice] = (short) (seriesPoints[carChoice] + counters[slot]);
                    }
                }
                rallyPlaces[rallyIndex] = finalPos;
            }
            flashOn = false;
            if (altRow[rallyIndex] < bonusPoints) {
                altRow[rallyIndex] = bonusPoints;
            }
            // The length check keeps indexes from being read past its end once every gem is
            // earned.
            if (gemCount < indexes.length && sumCounts() >= indexes[gemCount]) {
                gemCount++;
                flashOn = true;
            }
            newRank = distance;
            if (newRank < altEnds[rallyIndex]) {
                // This adds the gain in whole tens. For example, an old value of 1234 and a new
                // one of 1187 add 123 - 118 = 5.
                arcadeScore += altEnds[rallyIndex] / 10 - newRank / 10;
                altEnds[rallyIndex] = newRank;
            }
            pendingState = sumCounts();
            seriesFinished = true;
            // seriesFinished stays true only from rally 15 on. Before that, clearing rally arcadeRallyLimit
            // raises it by one.
            if (rallyIndex < 15) {
                seriesFinished = false;
                if (rallyIndex == arcadeRallyLimit) {
                    arcadeRallyLimit++;
                }
            }
            if (seriesFinished) {
                finalArcadeScore = arcadeScore;
                frameIndexes = new short[6];
                System.arraycopy(seriesPoints, 0, frameIndexes, 0, 6);
                if (!hasText()) {
                    addHighScore(playerName, finalArcadeScore);
                }
                // initCounters also resets carChoice and arcadeCar, so both are saved and restored
                // around it.
                final int savedAlt = carChoice;
                final int savedCount = arcadeCar;
                initCounters();
                carChoice = savedAlt;
                arcadeCar = savedCount;
            }
            clearFlag(1);
        }
        // Outside arcade mode, going past baseX leads to state 14 and skips replaceTop.
        if (!arcadeMode && currentIndex > baseX) {
            triggerEvent(1, 0);
            changeState(14);
            return;
        }
        replaceTop(11);
    }

    /**
     * This fills the times of the five other slots in the order given by permutation. Times start
     * at bonusTimes[3] and add rowEnds[0..3] in turn. It returns the first position whose time
     * exceeds distance, or 5 if none does. For example, with a start of 100, steps of 10 and a
     * distance of 115, the times are 100, 110, 120, 130 and 140, so the result is 2.
     */
    private int findSlotAbove() {
        final int excluded = carChoice;
        final int[] indices = new int[5];
        int count = 0;
        for (int slot = 0; slot < 6; slot++) {
            if (slot != excluded) indices[count++] = slot;
        }
        bestSlot = -1;
        int current = bonusTimes[3];
        for (int i = 0; i < 5; i++) {
            final boolean isGreater;
            if ((isGreater = current > distance) && bestSlot == -1) {
                bestSlot = i;
            }
            bonusTable[indices[permutation[i]]] = current;
            if (i < 4) {
                current += rowEnds[i];
            }
        }
        if (bestSlot == -1) {
            bestSlot = 5;
        }
        return bestSlot;
    }

    /**
     * This must follow beginRecord, since it takes hintSprite and then clears it. A second call
     * would set currentScreen to null. The data slots get the lines (1), each entry's slot (2) and
     * its next id (3).
     */
    public final BitmapFont buildResult() {
        if (history != null) {
            final int n = history.size() / 2;
            final char[][][] wrapped = new char[n][0][0];
            hintSprite.data[1] = wrapped;
            int[] countArr = new int[n];
            hintSprite.data[2] = countArr;
            int[] slotArr = new int[n];
            for (int i = 0; i < n; i++) slotArr[i] = -1;
            hintSprite.data[3] = slotArr;

            // history holds pairs: the lines of an entry, then its two ids
            for (int idx = 0; idx < history.size(); idx += 2) {
                final int[] meta = (int[]) history.elementAt(idx + 1);
                final BitmapFont anim = hintSprite;
                final char[][] entryLines = (char[][]) history.elementAt(idx);
                final int cnt = meta[0];
                final char[][][] wrapped2 = (char[][][]) anim.data[1];
                final int wrapCount = idx / 2;
                wrapped2[wrapCount] = entryLines;
                ((int[]) anim.data[2])[wrapCount] = cnt;
                ((int[]) hintSprite.data[3])[idx / 2] = meta[1];
            }
            // Clearing history makes the next record start with no entries.
            history = null;
        }
        currentScreen = hintSprite;
        hintSprite = null;
        return currentScreen;
    }

    public final void beginRecord(final int itemId, final int itemIndex, final char[] subText,
                                   final int selectedItem, final int secondItem,
                                   final Object itemText, final Object secondItemImage,
                                   final BitmapFont source) {
        hintSprite = new BitmapFont(false);
        hintSprite.setType(itemIndex);
        char[][] wrappedLines = null;
        if (subText != null) wrappedLines = wrapText(source, subText, 167, null);
        hintSprite.data[6] = wrappedLines;
        // -3 means no command. The sequence then receives null with -2.
        if (selectedItem == -3) {
            hintSprite.setLeftCommand(null, -2);
        } else {
            hintSprite.setLeftCommand(itemText, selectedItem);
        }
        if (secondItem != -3) {
            hintSprite.setRightCommand(secondItemImage, secondItem);
        } else {
            hintSprite.setRightCommand(null, -2);
        }
        hintSprite.setTimeout(-1);
        hintSprite.setMinDuration(-1);
        hintSprite.layout();
        hintSprite.data[7] = null;
    }

    public final void addCharRecord(final int id, final int slot, final char[] text,
                                     final char[][] fallback, final int nextId,
                                     final BitmapFont img) {
        // beginRecord must already have run, because the wrap width comes from hintSprite.
        final char[][] line = buildLabels(text, fallback, hintSprite.getType(), img);
        if (history == null) {
            history = new Vector(2);
        }
        history.addElement(line);
        history.addElement(new int[] { slot, nextId });
    }

    private BitmapFont buildRecord(final int id, final int menuIdx, final int extra,
                                          final char[][] textArr, final int textOffset, final int textIndex,
                                          final char[][] extraStrings, final char[] subtitle) {
        Object backItem = null;
        if (id == 16 || id == 17 || id == 18) {
            backItem = backCommand;
        }
        beginRecord(id, 9, subtitle, -2, extra, okCommand, backItem, highlightFont);
        addCharRecord(id, 0, labelAt(textIndex, textArr, textOffset), extraStrings, -1, regularFont);
        return buildResult();
    }

    protected final BitmapFont buildMenuRecord(final int id, final int flags) {
        switch (id) {
            case 15:
            case 73: {
                // Entries 0 and 1 lead to records 16 and 17. Ids not listed here return null.
                beginRecord(id, 1, labelAt(9, headingText, 0), -2, flags, selectCommand, backCommand, highlightFont);
                addCharRecord(id, 0, labelAt(23, headingText, 0), null, 16, regularFont);
                addCharRecord(id, 1, labelAt(22, headingText, 0), null, 17, regularFont);
                return buildResult();
            }
            case 16:
                return buildRecord(id, 9, flags, headingText, 0, 24, null, labelAt(23, headingText, 0));
            case 17: {
                final char[][] extraStrings = new char[2][];
                // menuCommand must hold a char[], or this cast throws. The second entry stays
                // null.
                extraStrings[0] = (char[]) menuCommand;
                return buildRecord(id, 9, flags, headingText, 0, 39, extraStrings, labelAt(22, headingText, 0));
            }
        }
        return null;
    }

    protected final BitmapFont buildSpecialRecord() {
        final int slot1;
        final int slot2;
        final int slot0;
        final int itemStart;
        final int itemEnd;
        slot0 = 13;
        itemStart = 50;
        slot1 = -3;
        // The back command is offered only when returnScreen is non-zero.
        slot2 = ((returnScreen == 0) ? -3 : -1);
        beginRecord(itemStart, slot0, null, slot1, slot2, null,
                (returnScreen == 0) ? null : waitCancelCommand, highlightFont);
        itemEnd = 13;
        addCharRecord(50, 0, labelAt(itemEnd, headingText, 0), null, -1, regularFont);
        BitmapFont menu = buildResult();
        menu.setTimeout(60000);
        return menu;
    }

    private void onStateChange(final int stateA, final int stateB) {
        switch (stateB) {
            case 1:
                queueLoadStep(14);
                queueLoadStep(18);
                queueLoadStep(1);
                queueLoadStep(2);
                queueLoadStep(19);
                queueLoadStep(16);
                queueLoadStep(0);
                queueLoadStep(15);
                queueLoadStep(17);
                queueLoadStep(3);
                queueLoadStep(4);
                return;
            case 2:
            case 11:
                // Leaving a race state (4, 5 or 6) drops every race buffer and sprite so they can
                // be reclaimed.
                if (stateA == 4 || stateA == 5 || stateA == 6) {
                    // drop everything the race held
                    hudText = null;
                    bitStream = null;
                    cellBase = null;
                    sectionHills = null;
                    sectionCurves = null;
                    barData = null;
                    barTypes = null;
                    channelStart = null;
                    channelEnd = null;
                    rowEnds = null;
                    lapTimes = null;
                    bonusTimes = null;
                    permutation = null;
                    carRecords = null;
                    segmentLengths = null;
                    effectCodes = null;
                    columnTable = null;
                    hudBytes = null;
                    colorTable = null;
                    tileBytes = null;
                    barPositions = null;
                    barIndexes = null;
                    tileSprite = null;
                    itemFlags = null;
                    sampleBuf = null;
                    kinds = null;
                    byteBuffer = null;
                    horizonImage = null;
                    hillsImage = null;
                    checkpoints = null;
                    bodySprite = null;
                    shadowSprite = null;
                    rivalPosition = null;
                    rivalPositionPrev = null;
                    anims = null;
                    ghostTimes = null;
                    carIndex = 0;
                    rivalSpawned = false;
                    bossSprite = null;
                    resetState();
                }
                leftLabel = null;
                rightLabel = null;
                queueLoadStep(4);
                return;
            // Case 6 clears its images and then falls into the shared block, which dispatches
            // again on stateB.
            case 6:
                backgroundImage = null;
                carImage = null;
                // falls through
            case 5:
            case 10:
                if (stateB == 5) {
                    if (stateA == 4) {
                        stopTrack(0, true);
                        return;
                    }
                    if (stateA == 6) {
                        changeState(1);
                        if (finished) {
                            finished = false;
                            pushValue(4);
                            return;
                        }
                    }
                    return;
                }
                if (stateB == 6) {
                    if (stateA != 4) {
                        resetState();
                        decrementFrame();
                        // The index cycles 0 to 5, and the starting -1 becomes 0. Outside arcade
                        // mode, indexes 2 and 3 are skipped, so 1 moves on to 4. Before rally 8,
                        // index 5 wraps to 0.
                        selectedIndex = ++selectedIndex % 6;
                        if (!arcadeMode) {
                            if (88 + selectedIndex == 90) {
                                ++selectedIndex;
                            }
                            if (88 + selectedIndex == 91) {
                                ++selectedIndex;
                            }
                        }
                        if (rallyIndex < 8 && 88 + selectedIndex == 93) {
                            selectedIndex = 0;
                        }
                        if (stateA == 3) {
                            helpLines = null;
                            resetState();
                        }
                        BitmapFont.clearCache();
                        queueLoadStep(8);
                        queueLoadStep(6);
                        queueLoadStep(9);
                        if (!arcadeMode || ghostMode) {
                            queueLoadStep(7);
                        }
                        queueLoadStep(13);
                        queueLoadStep(10);
                        queueLoadStep(12);
                        queueLoadStep(11);
                        queueLoadStep(5);
                    }
                    stopTrack(0, true);
                    leftLabel = null;
                    rightLabel = null;
                    return;
                }
                if (stateB == 10) {
                    if (arcadeMode) {
                        if (hasText() && !awaitingInput) {
                            // carModel must be non-null whenever arcade mode has text and no input
                            // is awaited.
                            if (!carModel.equals("SPR") && !carModel.equals("NXT")) {
                                switchState(76);
                                return;
                            }
                            showWait(79, 80);
                            selectItem(distance, intsToString(averages), "rally" + Integer.toString(rallyIndex), false);
                            return;
                        }
                        switchState(36);
                        return;
                    }
                    if (hasText() && !awaitingInput) {
                        if (carModel.equals("SPR") || carModel.equals("NXT")) {
                            showWait(79, advanceCounter());
                            selectItem(distance, intsToString(averages), "rally" + Integer.toString(rallyIndex), false);
                            return;
                        }
                        switchState(76);
                        return;
                    }
                    switchState(advanceCounter());
                    return;
                }
                return;
            case 3:
                if (stateA == 2) {
                    switchState(6);
                    return;
                }
                if (stateA == 1) {
                    // A countdown of -1 selects state 0 instead of 1.
                    if (language != -1) {
                        switchState(1);
                        return;
                    }
                    switchState(0);
                    return;
                }
                if (stateA == 7) {
                    switchState(7);
                    return;
                }
                if (stateA == 8) {
                    switchState(1);
                    return;
                }
                if (stateA == 9) {
                    switchState(captionIndex);
                    return;
                }
                return;
            case 7:
            case 8:
                queueLoadStep(0);
                queueLoadStep(4);
                return;
            case 9:
                switchState(3);
                return;
            case 4:
                if (stateA == 5 || stateA == 6) {
                    if (stateA == 5) {
                        resetBlock();
                    }
                    switchState(69);
                    return;
                }
                return;
        }
    }

    public final void onBoardLoaded(final BitmapFont results) {
        final int next = nextState;
        // rallyPending acts as a one-shot flag set by playRallySound. The first result after it sends a
        // request with status - 2 and returns without switching state. Later results switch to the
        // saved next state.
        if (rallyPending) {
            rallyPending = false;
            connector.requestBoard("rally" + Integer.toString(rallyIndex), results.playerRank - 2, 1, this);
            return;
        }
        menuState = results;
        switchState(next);
    }

    protected final void playRallySound() {
        rallyPending = true;
        connector.requestBoard("rally" + Integer.toString(rallyIndex), 0, 1, this);
    }

    public final void updateCarPhysics() {
        if (activeTimer != -1) {
            final int base = activeTimer << 3;
            // Each slot is eight shorts. Index 0 is the value, 1 the page step, 2 the maximum, 3
            // the page size, 4 the item count, 5 the previous value, and 6 and 7 the reversed and
            // paged flags.
            final boolean reversed = cursorData[base + 6] == 1;
            short value = cursorData[base];
            final short max = cursorData[base + 2];
            short previous = cursorData[base + 5];
            final short limit = cursorData[base + 4];
            final short step = cursorData[base + 1];
            final boolean paged = cursorData[base + 7] == 1;
            // Flag priority is increase (16, or 18 when reversed), then decrease (15, or 17), then
            // the paged step on 14. Only one applies per call. With no flag set, value and
            // previous are written back unchanged.
            if (!isFlagSet(reversed ? 18 : 16)) {
                if (!isFlagSet(reversed ? 17 : 15)) {
                    if (paged && isFlagSet(14)) {
                        if (value < limit - step) {
                            previous = value;
                            value = (short) Math.min(value + step, limit - 1);
                        } else {
                            previous = value;
                        }
                    }
                } else {
                    previous = value;
                    value = (short) Math.max(value - 1, 0);
                }
            } else if (value < max) {
                previous = value;
                value = (short) Math.min(value + 1, max);
            } else {
                previous = value;
            }
            cursorData[base + 5] = previous;
            cursorData[base] = value;
        }
    }

    public final void stepSlot() {
        final int limit;
        final short next;
        final int base = activeTimer << 3;
        final short current;
        // This is the paged step without the flag check. For example, with step 3 and item count
        // 10, value 5 moves to min(8, 9) = 8. Value 7 stays, because it is not below 10 - 3.
        next = ((current = cursorData[base]) < (limit = cursorData[base + 4]) - cursorData[base + 1]) ? ((short) Math.min(current + cursorData[base + 1], limit - 1)) : current;
        cursorData[base + 5] = current;
        cursorData[base] = next;
    }

    public final void pushSlot(final int span, final int itemCount, final int pageSize, final int extra, final boolean option) {
        // The level is capped at 4, so there are at most five slots and cursorData needs at least
        // 40 entries. Pushing again at level 4 overwrites that slot. The first push after
        // activeTimer == -1 uses slot 0.
        final int level = activeTimer = Math.min(activeTimer + 1, 4);
        // each slot takes eight entries of cursorData
        final int base = level << 3;
        if (pageSize != 0) {
            // For example, span 100 with page size 20 and 12 items gives a step of 5 and a maximum
            // of 7. A page size of 0 gives 0 for both and avoids dividing by zero.
            this.cursorData[base + 1] = (short) (span / pageSize);
            this.cursorData[base + 2] = (short) (itemCount - this.cursorData[base + 1]);
        } else {
            this.cursorData[base + 2] = 0;
            this.cursorData[base + 1] = 0;
        }
        this.cursorData[base + 3] = (short) pageSize;
        this.cursorData[base + 4] = (short) itemCount;
        this.cursorData[base] = 0;
        this.cursorData[base + 5] = 0;
        this.cursorData[base + 7] = 0;
        this.cursorData[base + 6] = 0;
    }

    /**
     * Moves the camera after the car and rebuilds what paintRoad draws for this frame: the road rows
     * (sampleBuf, kinds, byteBuffer, rowCount), the horizon (horizonRow), the drift of the two
     * background layers (hillsScroll, horizonScroll), the roadside marker rows, and the objects, the
     * cars and their shadows through addPathPoint, nearest first. Markers that the car passes
     * raise handleEvent with their key and the section count, and the end of the track raises
     * the finish (0). The camera keeps 20480 (5.0) behind the car, and cameraOffset is the car's
     * distance into the section at currentSlide, so that section starts at baseY + 20480 -
     * cameraOffset.
     */
    protected final void advanceFrame(int ms) {
        int move = carPositions[1] - 20480 - baseY;
        baseY += move;
        barLeftCenter = carPositions[0];
        // The background turns against a bend: a quarter turn moves the far layer 50 pixels and
        // the near one 100.
        int bend = sectionCurves[currentSlot()];
        if (bend != 0) {
            int turn = divFixed(move, bend);
            hillsScroll -= turn * 32;
            horizonScroll -= turn * 64;
        }
        // markers passed by the car, section by section
        int from = cameraOffset;
        cameraOffset += move;
        while (true) {
            int section = currentSlot();
            int length = cellBase[section];
            for (int m = 0; m < hudBytes.length; m++) {
                if (hudBytes[m] == section && colorTable[m] > from && colorTable[m] <= cameraOffset) {
                    handleEvent(keyValues[m], currentSlide);
                }
            }
            if (currentSlide + 1 >= bitStream.length) {
                // the end of the last section is the finish
                if (from < length && cameraOffset >= length) {
                    handleEvent(0, currentSlide);
                }
                break;
            }
            if (cameraOffset < length) {
                break;
            }
            cameraOffset -= length;
            from = -1;
            currentSlide++;
        }
        pathPointCount = 0;
        leftClampStart = -1;
        leftClampEnd = -1;
        rightClampStart = -1;
        rightClampEnd = -1;
        int strips = carRecords.length << 1;
        int middle = viewSize >> 1;
        // the car and its shadow, at their fixed distance from the camera
        addPathPoint(middle, computeRightBar(cachedScore, 20480), 47, 20480);
        addPathPoint(middle, computeRightBar(0, 20480), 48, 20480);
        boolean rivalShown = rivalPosition == null || (rivalState != 2 && rivalState != 4 && rivalState != 5);
        boolean gateShown = false;
        // Walk the road from the camera in steps of 2048 (0.5): x, y and z are the road centre
        // relative to the camera (sideways, up, ahead); heading and pitch turn on bends and hills.
        int x = 0;
        int y = 0;
        int z = 0;
        int heading = 0;
        int pitch = 0;
        int index = currentSlide;
        int offset = cameraOffset - 20480;
        int rows = 0;
        while (z < 221184 && index < bitStream.length) {
            int section = bitStream[index];
            int curve = sectionCurves[section];
            int hill = sectionHills[section];
            int previous = offset;
            offset += 2048;
            if (offset > 0) {
                // Before the section's start the road runs straight on.
                if (curve != 0) {
                    heading += divFixed(2048, curve);
                }
                if (hill != 0) {
                    pitch += divFixed(2048, hill);
                }
            }
            x += mulFixed(computeSin(heading), 2048);
            y += mulFixed(computeSin(pitch), 2048);
            z += mulFixed(mulFixed(computeCos(heading), computeCos(pitch)), 2048);
            if (z >= 16384) {
                int row = viewSize - computeRightBar(y, z);
                int column = computeLeftBar(x, z);
                if (row >= sampleBuf.length) {
                    row = sampleBuf.length - 1;
                }
                // Rows behind a crest stay hidden; new rows get this point's centre, stripe and
                // the road strip scaled for this depth.
                if (row >= rows) {
                    int strip = viewSize - computeRightBar(0, z);
                    if (strip >= strips) {
                        strip = strips - 1;
                    }
                    int stripe = (((baseY + z) % 40960 + 40960) % 40960 << 2) / 40960;
                    for (int r = rows; r <= row; r++) {
                        sampleBuf[r] = (short) column;
                        kinds[r] = (byte) stripe;
                        byteBuffer[r] = (byte) strip;
                    }
                    rows = row + 1;
                }
                int screenRow = computeRightBar(y, z);
                if (!rivalShown && rivalPosition[1] - baseY <= z) {
                    rivalShown = true;
                    addPathPoint(computeLeftBar(x + rivalPosition[0], z), screenRow, 49, z);
                }
                // the section's objects passed by this step
                for (int i = channelStart[section]; i != -1 && i <= channelEnd[section]; i++) {
                    if (segmentLengths[i] > previous && segmentLengths[i] <= offset) {
                        int type = effectCodes[i];
                        if (type == 44) {
                            leftClampStart = screenRow;
                            leftClampEnd = -1;
                            clampLeft = true;
                        } else if (type == 45) {
                            leftClampStart = -1;
                            leftClampEnd = screenRow;
                            clampLeft = false;
                        } else if (type == 42) {
                            rightClampStart = screenRow;
                            rightClampEnd = -1;
                            clampRight = true;
                        } else if (type == 43) {
                            rightClampStart = -1;
                            rightClampEnd = screenRow;
                            clampRight = false;
                        } else if (type == 23) {
                            // One band across the road, 4.0 high, in barData.
                            if (!gateShown) {
                                gateShown = true;
                                int top = computeRightBar(y + 16384, z);
                                barData[0] = 0;
                                barData[1] = 255;
                                barData[2] = 0;
                                barData[3] = viewTop() + top;
                                barData[4] = 208;
                                barData[5] = screenRow - top;
                                addPathPoint(0, 1, 23, 0);
                            }
                        } else if (type >= 0 && type != 15 && type != 16 && type != 17) {
                            addPathPoint(computeLeftBar(x + columnTable[i], z), screenRow, type, z);
                        }
                    }
                }
            }
            if (offset >= cellBase[section]) {
                offset = 0;
                index++;
            }
        }
        rowCount = rows;
        horizonRow = viewTop() + computeRightBar(y, 221184);
    }

    private void addPathPoint(final int position, final int index, final int type, final int flags) {
        int limit;
        if (!fullGrid) {
            // Unless fullGrid is set, active voices use up part of the 15 entries. Points beyond
            // the limit, and type -1, are dropped without notice.
            limit = 15 - activeVoices;
        } else {
            limit = 15;
        }
        if (pathPointCount < limit && type != -1) {
            barPositions[pathPointCount] = (short) position;
            barIndexes[pathPointCount] = (short) index;
            itemFlags[pathPointCount] = flags;
            barTypes[pathPointCount] = (byte) type;
            pathPointCount++;
        }
    }

    /**
     * With a bend, the segment is treated as a circular arc of radius bend. Its centre is offset
     * from start along direction. The view ray for this row is cut against that circle, and the
     * depth (z) of the crossing is returned. The result is -1 when the ray misses the circle or
     * runs parallel to a straight segment.
     */
    private int projectDistance(final int row, final int segment, final int[] start, final int[] end, final int[] direction) {
        if (sectionHills[segment] != 0) {
            final int[] center = popIntPool();
            final int bend = sectionHills[segment];
            final int[] offset = scaleVec3(direction, bend, popIntPool());
            final int[] centerPos = addVec3(start, offset, center);
            final int[] near = makeVec3(0, barRightCenter, 0);
            // The far point's height depends on the screen row. For example, row 0 gives barRightCenter +
            // 16384, and row == viewSize gives barRightCenter - 16384. viewSize must not be zero.
            final int[] far = makeVec3(0, barRightCenter + 16384 - (row << 15) / viewSize, 16384);
            final int[] nearRel = subVec3(near, centerPos, near);
            final int[] farRel = subVec3(far, centerPos, far);
            final int dz = farRel[2] - nearRel[2];
            final int dy = farRel[1] - nearRel[1];
            final int length = sqrtFixed(mulFixed(dz, dz) + mulFixed(dy, dy));
            final int cross = mulFixed(nearRel[2], farRel[1]) - mulFixed(farRel[2], nearRel[1]);
            final int lengthSq = mulFixed(length, length);
            // This is the line-circle test r²·L² - cross². If it is negative, the ray misses the
            // arc. If it is zero, the ray just grazes it and there is a single crossing.
            final int discriminant = mulFixed(mulFixed(bend, bend), lengthSq) - mulFixed(cross, cross);
            int result;
            if (discriminant >= 0) {
                if (discriminant != 0) {
                    // sign is +4096 or -4096, matching the sign of dy in the same fixed-point
                    // scale used by mulFixed.
                    int sign = 4096;
                    if (dy < 0) {
                        sign = -4096;
                    }
                    final int base = mulFixed(cross, dy);
                    final int spread = mulFixed(sign, dz);
                    final int root = sqrtFixed(discriminant);
                    result = centerPos[2] + divFixed(base + mulFixed(spread, root), lengthSq);
                    final int other = centerPos[2] + divFixed(base - mulFixed(spread, root), lengthSq);
                    // of the two crossings, the bend's sign decides which one counts
                    if (bend <= 0 ? result > other : result <= other) {
                        result = other;
                    }
                } else {
                    result = divFixed(mulFixed(cross, dy), lengthSq) + centerPos[2];
                }
            } else {
                result = -1;
            }
            // Every vector used in the bend branch is handed back to the pool before returning. If
            // one is left out, later calls get fewer pooled vectors.
            pushIntPool(centerPos);
            pushIntPool(offset);
            pushIntPool(nearRel);
            pushIntPool(farRel);
            return result;
        }
        // A segment with equal start and end heights is flat, so the row's plain perspective scale
        // is enough.
        if (start[1] == end[1]) {
            return perspectiveScale(row, 0);
        }
        // barRightCenter cancels out here, so slope is 16384 - (row << 15) / viewSize.
        final int slope = barRightCenter + 16384 - (row << 15) / viewSize - barRightCenter;
        final int scaledBase = mulFixed(-16384, barRightCenter);
        final int dy = end[1] - start[1];
        final int dz = start[2] - end[2];
        final int lineOffset = mulFixed(dy, start[2]) + mulFixed(dz, start[1]);
        final int denominator = mulFixed(slope, dz) - mulFixed(dy, -16384);
        // A zero denominator means the ray runs parallel to the segment and never meets it.
        if (denominator != 0) {
            return divFixed(mulFixed(dz, scaledBase) - mulFixed(-16384, lineOffset), denominator);
        }
        return -1;
    }

    /**
     * Swept box test between two moving boxes. It returns the fraction of the step at which they
     * first touch, where 4096 is the whole step, or -1 if they don't touch within the step. Boxes
     * that already overlap at their start positions also give -1, because the sweep only runs
     * when they don't.
     */
    public static final int segmentsIntersect(final int[] toA, final int[] fromA, final int[] sizeA, final int[] toB, final int[] fromB, final int[] sizeB) {
        final int[] moveA = new int[2];
        GameScreen.subVec2(toA, fromA, moveA);
        final int[] moveB = new int[2];
        GameScreen.subVec2(toB, fromB, moveB);
        final int[] relative = new int[2];
        GameScreen.subVec2(moveB, moveA, relative);
        final int[] enter = GameScreen.makeVec2(0, 0);
        // Entry times start at 0 and leave times at 4096, so an axis that is never narrowed places
        // no limit on the contact time.
        final int[] leave = GameScreen.makeVec2(4096, 4096);
        if (!GameScreen.rectsOverlap(fromA[0], fromA[1], sizeA[0], sizeA[1], fromB[0], fromB[1], sizeB[0], sizeB[1])) {
            for (int axis = 0; axis < 2; axis++) {
                final int startA = fromA[axis];
                final int endA = startA + sizeA[axis];
                final int startB = fromB[axis];
                final int endB = startB + sizeB[axis];
                final int speed = relative[axis];
                if (speed != 0) {
                    if (startB < endA) {
                        if (endB <= startA) {
                            if (speed > 0) {
                                enter[axis] = GameScreen.divFixed(startA - endB, speed);
                            } else {
                                // B lies fully below A on this axis and is not moving towards it,
                                // so this axis can never overlap during the step.
                                enter[axis] = Integer.MAX_VALUE;
                            }
                        }
                    } else if (speed < 0) {
                        enter[axis] = GameScreen.divFixed(endA - startB, speed);
                    } else {
                        enter[axis] = Integer.MAX_VALUE;
                    }
                    if (endB > startA && speed < 0) {
                        leave[axis] = GameScreen.divFixed(startA - endB, speed);
                    } else if (startB < endA && speed > 0) {
                        leave[axis] = GameScreen.divFixed(endA - startB, speed);
                    }
                } else {
                    // With no relative speed on this axis, the overlap is fixed for the whole
                    // step. If the boxes overlap here, entry stays 0. If they don't, the boxes can
                    // never touch.
                    final boolean overlapping = startB < endA && endB > startA;
                    if (!overlapping) {
                        enter[axis] = Integer.MAX_VALUE;
                    }
                }
            }
            // The boxes touch only once both axes overlap, so contact begins at the later entry.
            // It must come no later than the earlier leave and within the step (at most 4096).
            final int first = Math.max(enter[0], enter[1]);
            if (first <= Math.min(leave[0], leave[1]) && first <= 4096) {
                return first;
            }
        }
        return -1;
    }

	static int barLeftCenter;

	private String pendingTitle;

	private String pendingMessage;

	private int[] modeStack;

	private int stackTop;

	private int goalIndex;

	private int extraCount;

	int selectionId;

	/**
	 * Checks whether a key state is active.
	 * <p>
	 * With the 0x8000000 bit set, the check reads the flags array and marks an
	 * active entry as consumed (bit 2, like a held key); otherwise it reads flagSnapshot. A key without
	 * an active state falls back to its mapped equivalent.
	 *
	 * @param flag the key index, optionally combined with 0x8000000
	 * @return true if the key state is active
	 */
	public final boolean isFlagSet(int flag) {
		// Check for "fresh read" bit (0x8000000)
		// If set, we should consume the flag after reading it
		boolean clearAfterRead = ((flag & 0x8000000) != 0);

		// Remove the fresh read bit for actual flag operations
		int cleanFlag = flag & ~0x8000000;

		// Select the flag array based on whether we're doing a fresh read
		int[] targetFlags = clearAfterRead ? flags : flagSnapshot;

		// 1. A fresh read succeeds at once if the plain check already does
		if (clearAfterRead && isFlagSet(cleanFlag)) {
			return true;
		}

		// 2. Check state: bit 0 (1) must be set and bit 2 (4) clear
		boolean isActive = (targetFlags[cleanFlag] & 1) != 0 && (targetFlags[cleanFlag] & 4) == 0;

		// 3. Handle Key Remapping
		// If the direct flag wasn't active, check if there's a remapped equivalent
		if (!isActive) {
			// Overwrites cleanFlag, so step 4 marks the mapped slot and not the pressed one. A -1
			// result keeps isActive false, so step 4 never indexes flags[-1].
			cleanFlag = mapKeyCode(cleanFlag);

			// If a mapping exists (returns -1 if none)
			if (cleanFlag != -1) {
				// Recursively check the mapped key, preserving the "fresh read" bit
				isActive = isFlagSet(cleanFlag | (flag & 0x8000000));
			}
		}

		// 4. Mark the (possibly mapped) flag as consumed by setting bit 2 (4)
		if (clearAfterRead && isActive) {
			flags[cleanFlag] |= 4;
		}

		return isActive;
	}

	/**
	 * Checks whether a key state is active without consuming it.
	 * <p>
	 * An entry of flagSnapshot counts as active when it is not 7 and has bit 2 (4) or
	 * bit 0 (1) set; otherwise the mapped key is checked.
	 *
	 * @param keycode the key index to check
	 * @return true if the input is active, false otherwise
	 */
	public final boolean isFlagDirect(int keycode) {
		boolean isActive = (flagSnapshot[keycode] != 7) && ((flagSnapshot[keycode] & 4) != 0 || (flagSnapshot[keycode] & 1) != 0);

		// If not active, try remapping keys
		if (!isActive) {
			int mappedKey = mapKeyCode(keycode);

			if (mappedKey != -1) {
				// Recurse with mapped key
				isActive = isFlagDirect(mappedKey);
			}
		}

		return isActive;
	}

	public final void applyPause() {
		int command = peekValue();
		if (command == 6) {
			finished = true;
		} else if (command == 5) {
			checkFinished();
		} else if (command == 3 && (screenId == 5 || screenId == 4 || screenId == 1)) {
			captionIndex = screenId;
			pushValue(9);
		}
	}

	protected final void checkFinished() {
		if (gameState == 9 || gameState == 10 || gameState == 8 || gameState == 0 || gameState == 11 || gameState == 1
				|| gameState == 7 || gameState == 6 || gameState == 3 || gameState == 2 || gameState == 5
				|| gameState == 4 || gameState == 13) {
			pushValue(4);
		}
	}

	private void setKeyState(int keyCode, int flag) {
		// Convert key code to a unique index if applicable
		int code = -1;
		if (keyCode >= '0' && keyCode <= '9') {
			code = keyCode - '0'; // Map digits '0'-'9' to 0-9
		} else {
			// Map special keys to indices 10-22
			switch (keyCode) {
			case 42: // '*' key
				code = 10;
				break;
			case 35: // '#' key
				code = 11;
				break;
			default:
				switch (keyCode) {
				case -5:
					code = 14;
					break;
				case -2:
					code = 16;
					break;
				case -1:
					code = 15;
					break;
				case -4:
					code = 18;
					break;
				case -3:
					code = 17;
					break;
				case -6:
					code = 21;
					break;
				case -7:
					code = 22;
					break;
				case -8:
					code = 19;
					break;
				case -11:
					code = 20;
					break;
				}
				break;
			}
		}

		// A press (1) replaces the whole entry and so clears bit 2, which isFlagSet uses as
		// consumed. A release (2) is OR-ed in and sets bit 1. Codes 12 and 13 are never
		// produced here.
		synchronized (inputLock) {
			if (code != -1) {
				if (flag == 1) {
					// Set the flag state for the given key code
					flags[code] = flag;

				} else {
					flags[code] |= flag;

				}
			}
		}

	}

	public void stopTrack(int point, boolean isDown) {
		synchronized (soundLock) {
			// Acts only on the clip currently held in clipX. Errors from the player are ignored.
			if (point >= 0 && point == clipX) {
				try {
					player.stop();
					seekTrace(point, 0L);
				} catch (Exception ex) {
				}
			}
			return;
		}
	}

	/**
	 * Save Game
	 * 
	 * @param data
	 * @param name
	 * @return
	 */
	private static boolean writeRecord(byte[] data, String name) {
		// Deleting first makes the new record id 1. setRecord(1) is reached only when deletion
		// failed and the old store still holds records.
		RecordStore recordStore;
		try {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception ex) {
			}
			// Open repository
			recordStore = RecordStore.openRecordStore(name, true);
		} catch (Exception ex) {
			return false;
		}
		// The store is closed in finally, and a failure in either the write or the close returns
		// false.
		try {
			try {
				// Store record
				if (recordStore.getNumRecords() != 0)
					recordStore.setRecord(1,data, 0, data.length);
				else
					recordStore.addRecord(data, 0, data.length);
			} finally {
				//Turn off store
				recordStore.closeRecordStore();
			}
		} catch (Exception ex) {
			return false;
		}
		// Save success
		return true;
	}

	/**
	 * Load Game
	 * 
	 * @param name
	 * @return
	 */
	public static byte[] loadRecord(String name) {
		// Only record id 1 is read. A missing store or record returns null.
		RecordStore recordStore;
		try {
			//Open storage
			recordStore = RecordStore.openRecordStore(name, false);
		} catch (Exception ex) {
			return null;
		}
		try {
			byte[] data;
			try {
				// Read record
				data = recordStore.getRecord(1);
			} finally {
				recordStore.closeRecordStore();
			}
			return data;
		} catch (Exception ex) {
			return null;
		}
	}

	protected final void restartRequest() {
		// stopped is set before notify, so anything woken on this monitor already sees it. Later
		// requests go to a fresh RequestQueue.
		RequestQueue connector = this.connector;
		connector.stopped = true;
		synchronized (connector) {
			connector.notify();
		}
		this.connector = new RequestQueue();
	}

	private int sumCounts() {
		// Sums the 16 altRow slots unless seriesFinished is set, in which case pendingState is
		// returned.
		if (!seriesFinished) {
			int sum = 0;
			for (int i = 0; i < 16; i++) {
				sum += altRow[i];
			}
			return sum;
		} else {
			return pendingState;
		}
	}

	/**
	 * Puts the saved data back as a first start leaves it: the ten default high scores, the
	 * default rally times, empty best splits and fresh counters. The caller saves them.
	 */
	private void resetData() {
		doorTexts = new char[10][];
		doorTable = new int[10];
		String[] names = { "KAI", "MILES", "NED QT", "OSCAR", "HUGO", "LEO", "MAX T", "MAX V", "RUFUS", "IAN" };
		int[] scores = { 100000, 90000, 80000, 70000, 60000, 40000, 20000, 10000, 5000, 1000 };
		for (int i = 0; i < 10; i++) {
			addHighScore(names[i].toCharArray(), scores[i]);
		}
		String[] drivers = { "Kai", "Miles", "Ned QT", "Oscar", "Hugo", "Leo", "Max T", "Max V", "Rufus", "Ian" };
		int[] baseTimes = { 106600, 102950, 101050, 115600, 113000, 109000, 125700, 117700, 117000, 130000, 139960, 132240, 135210, 137060, 136270, 145800 };
		lineData = new char[16][][];
		lineWidths = new int[16][];
		for (int track = 0; track < 16; track++) {
			// Online play keeps one placeholder time per track, as the setup step does.
			if (!hasText()) {
				lineData[track] = new char[10][];
				lineWidths[track] = new int[10];
				for (int rank = 0; rank < 10; rank++) {
					insertIntoRow(track, drivers[rank].toCharArray(), baseTimes[track] * (100 + (rank << 1)) / 100, true);
				}
			} else {
				lineData[track] = new char[1][];
				lineWidths[track] = new int[1];
				insertIntoRow(track, "LOEB".toCharArray(), 360000, true);
			}
		}
		allocGrid();
		initCounters();
		resetCursor();
	}

	protected final void initCounters() {
		arcadeCar = 0;
		carChoice = 0;
		arcadeScore = 0;
		gemCount = 0;
		playerName = new char[0];
		for (int i = 0; i < 6; i++) {
			seriesPoints[i] = 0;
		}
		altEnds = new int[16];
		rallyPlaces = new int[16];
		arcadeRallyLimit = 0;
		altRow = new int[16];
		for (int i = 0; i < 16; i++) {
			rallyPlaces[i] = -1;
			altEnds[i] = 360000;
			altRow[i] = 0;
		}
	}

	public final void queueLoadStep(int value) {
		if (loadStepsLeft == 0) {
			loadSteps = new int[10];
			loadHead = 0;
			loadStepsQueued = 0;
		}
		// loadSteps is a ring in which loadHead is the head and loadStepsLeft the size. An empty
		// queue is reallocated at 10 slots with head 0.
		int capacity = loadSteps.length;
		if (loadStepsLeft == capacity) {
			// A full ring is unrolled so the oldest item lands at 0. Example: capacity 10 with
			// head 7 copies slots 7..9 to 0..2 and 0..6 to 3..9, and the new value then goes to
			// slot 10 of 20.
			int tailLen = capacity - loadHead;
			int newCapacity = capacity + 10; // grow capacity
			int[] newTable = new int[newCapacity];
			System.arraycopy(loadSteps, loadHead, newTable, 0, tailLen); // copy the tail (older items)
			System.arraycopy(loadSteps, 0, newTable, tailLen, loadHead); // copy the head (newer items)
			loadSteps = newTable;
			loadHead = 0;
			capacity = newCapacity;
		}
		int writeIndex = (loadHead + loadStepsLeft) % capacity;
		loadSteps[writeIndex] = value;
		loadStepsLeft = loadStepsLeft + 1;
		loadStepsQueued++;
	}

	public final void keyPressed(int keyCode) {
		char nextChar;
		if (keyCode == '#') {
			textBuffer = new StringBuffer();
		}
		if (textBuffer != null) {

			// Digits are kept only while the buffer is shorter than goalIndex. '*' and '#' are
			// always appended, and any other key drops the sequence. Because '#' restarts the
			// buffer and then appends itself, every sequence starts with '#'.
			if ((textBuffer.length() < goalIndex && keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#') {
				nextChar = (char) keyCode;
				textBuffer.append(nextChar);
				// A full match against eventQueue stores its position in endTimer and stops
				// collecting.
				int idx = eventQueue.indexOf(textBuffer.toString());
				if (idx != -1) {
					textBuffer = null;
					endTimer = idx;
				}
			} else {
				textBuffer = null;
			}
		}
		System.currentTimeMillis();
		setKeyState(keyCode, 1);
	}

	protected final char[] formatLine(int index, char[] name, int value, boolean decimal) {
		StringBuffer sb = new StringBuffer();
		//Index
		sb.append(index);
		//Symbol
		sb.append(labelAt(41, headingText, 0));
		//Space
		sb.append(" ");
		//--------Name--------
		if (name.length > 12) {
			StringBuffer temp = new StringBuffer();
			temp.append(name, 0, 12);
			temp.append(labelAt(25, headingText, 0));
			name = temp.toString().toCharArray();
		}
		sb.append(name);
		//Symbol
		sb.append(labelAt(40, headingText, 0));
		//Time/score
		if (decimal) {
			sb.append(formatTime(value, buffer, false));
		} else {
			sb.append(value);
		}
		return sb.toString().toCharArray();
	}
		
	public final char[] getText(boolean trimmed) {
		if (currentText == null) {
			currentText = new char[0];
		}
		char[] text = currentText;
		String ellipsis;
		// Keeps 9 chars and adds "...", so "ABCDEFGHIJKLMN" becomes "ABCDEFGHI...". A null text is
		// turned into an empty array first.
		if (trimmed && currentText.length > 12) {
			text = new char[12];
			System.arraycopy(currentText, 0, text, 0, 12);
			ellipsis = "...";
			System.arraycopy(ellipsis.toCharArray(), 0, text, 9, 3);
		}
		return text;
	}

	private int computeOffset() {
		int base;
		if (isWide() == 0) {
			base = 34133;
		} else {
			base = 204800;
		}
		int diff = carPositions[0];
		int damage = computeDamage(cursorX);
		int speedFactor = 20480;
		int maxSpeed = 100;
		int totalDist = mulFixed(speedFactor, base);
		int maxSpeedFixed = maxSpeed << 12;
		int jumpSpeed = divFixed(totalDist, maxSpeedFixed);
		int targetOffset1 = 16384;
		int targetOffset2 = 2 << 14;
		int targetPos;
		if (damage <= 0) {
			if (damage >= 0) {
				targetPos = 0;
			} else {
				targetPos = diff + targetOffset1;
			}
		} else {
			targetPos = targetOffset1 - diff;
		}
		int targetJumpHeight = mulFixed(targetPos, jumpSpeed);
		targetJumpHeight = divFixed(targetJumpHeight, targetOffset2);
		return base - targetJumpHeight;
	}

	/**
	 * Positive distances give 13, 11, 9 and 7, and negative ones give 14, 12, 10 and 8, as the
	 * magnitude passes each threshold. Past 446464 either way the result is -1.
	 */
	private int rangeIndex(int index) {
		if (sectionCurves[index] == 0) {
			return -1;
		}
		int dist = sectionCurves[index];
		int angle = sectionHills[index];
		if (dist > 0) {
			if (dist >= 192512) {
				if (dist >= 221184) {
					if (dist >= 335872) {
						if (dist >= 446464) {
							return -1;
						}
						return 7;
					}
					return 9;
				}
				return 11;
			}
			return 13;
		} else if (dist < 0) {
			if (dist <= -192512) {
				if (dist <= -221184) {
					if (dist <= -335872) {
						if (dist <= -446464) {
							return -1;
						}
						return 8;
					}
					return 10;
				}
				return 12;
			}
			return 14;
		} else {
			if (angle <= 2048 && angle >= -2048) {
				return -1;
			}
			return 15;
		}

	}

	/**
	 * Uses the same thresholds as rangeIndex but ignores sign: 2 to 5 by magnitude, and 6 for zero
	 * or beyond 446464.
	 */
	protected final int classifyLevel(int index) {
		if (sectionCurves[index] == 0) {
			return 6;
		}
		int dist = sectionCurves[index];
		if (dist > 0) {
			if (dist >= 192512) {
				if (dist >= 221184) {
					if (dist >= 335872) {
						if (dist >= 446464) {
							return 6;
						}
						return 5;
					}
					return 4;
				}
				return 3;
			}
			return 2;
		} else if (dist < 0) {
			if (dist <= -192512) {
				if (dist <= -221184) {
					if (dist <= -335872) {
						if (dist <= -446464) {
							return 6;
						}
						return 5;
					}
					return 4;
				}
				return 3;
			}
			return 2;
		} else {
			return 6;
		}
	}

	public final int mapKeyCode(int keyCode) {
		int event = peekValue();
		// Remapping is off only when the top value is 3 on screens 22, 53 or 54, or 10 on screen
		// 48. Every other case reaches the switch.
		if ((event != 3 || screenId == 22 || screenId == 54 || screenId == 53) && (event != 10 || screenId == 48) && (event == 3 || event == 10)) {
			return -1;
		}
		// For indices from setKeyState, 14 maps to digit slot 5, 15 to 2, 16 to 8, 17 to 4 and 18
		// to 6.
		switch (keyCode) {
		case 14:
			return 5;
		case 15:
			return 2;
		case 16:
			return 8;
		case 17:
			return 4;
		case 18:
			return 6;
		default:
			break;
		}
		return -1;

	}

	/**
	 * Writes eight chars as sign and m:ss.hh, so outputChars must hold at least 8. The value
	 * counts thousandths, its last digit is dropped and minutes keep one digit. Example: 83456
	 * gives " 1:23.45", and so does 683456.
	 */
	public static char[] formatTime(int score, char[] outputChars, boolean showSign) {
		int workingScore = score;
		int sign;
		if (workingScore >= 0) {
			sign = showSign ? '+' : ' ';
		} else {
			workingScore = -workingScore;
			sign = '-';
		}
		outputChars[0] = (char) sign;
		int valAfterDiv10 = workingScore / 10;
		int valAfterDiv100 = valAfterDiv10 / 10;
		outputChars[7] = (char) (valAfterDiv10 % 10 + '0');
		outputChars[6] = (char) (valAfterDiv100 % 10 + '0');
		int valAfterDiv1000 = valAfterDiv100 / 10;
		int seconds = valAfterDiv1000 % 60;
		outputChars[5] = '.'; // DecimalSeparator
		outputChars[3] = (char) (seconds / 10 + '0');
		outputChars[4] = (char) (seconds % 10 + '0');
		outputChars[2] = ':'; // TimeSeparator
		outputChars[1] = (char) (valAfterDiv1000 / 60 % 10 + '0');
		return outputChars;
	}

	/**
	 * The base is 4 for positive and 1 for negative, plus 0, 1 or 2 for magnitudes up to 428, up
	 * to 642, or more. Zero gives 0. Example: -500 gives 2.
	 */
	private static int categorize(int value) {
		if (value != 0) {
			int a;
			if (value > 0) {
				a = 4;
			} else {
				a = 1;
				value = -value;
			}
			if (value <= 642) {
				if (value <= 428) {
					return a;
				}
				return a + 1;
			}
			return a + 2;
		}
		return 0;
	}

	/**
	 * Every quadrant is folded onto 0..6433, a quarter of 25734, and the odd polynomial with
	 * coefficients 4096, -680 and 31 on powers 1, 3 and 5 is evaluated there. sign restores the
	 * lower half.
	 */
	public static int computeSin(int angle) {
		int modAngle = fixedModulo(angle, 25734); // 2*PI in 12-bit fixed point
		int sign = 1;
		if (modAngle > 6433 && modAngle <= 12867) { // second quadrant
			modAngle = 12867 - modAngle; //angle = PI - angle
		} else if (modAngle > 12867 && modAngle <= 19300) { // third quadrant
			sign = -1;
			modAngle -= 12867;
		} else if (modAngle > 19300) { // fourth quadrant
			sign = -1;
			modAngle = 25734 - modAngle; //angle = PI * 2 - angle
		}
		int x = mulFixed(modAngle, modAngle);
		return sign * mulFixed(mulFixed(mulFixed(31, x) - 680, x) + 4096, modAngle);
	}
			
	/**
	 * Folds the same way but negates in the second and third quadrants, then uses the even
	 * polynomial 4096, -2034, 145. The second branch only sees (12867, 19300], because the first
	 * one takes the rest.
	 */
	public static int computeCos(int angle) {
		int sign = 1;
		int modAngle = fixedModulo(angle, 25734); // 2*PI in 12-bit fixed point
		if (modAngle > 6433 && modAngle <= 12867) { // second quadrant
			modAngle = 12867 - modAngle; //angle = PI - angle
			sign = -1;
		} else if (modAngle > 6433 && modAngle <= 19300) { // third quadrant
			modAngle -= (12867); //angle = angle - PI
			sign = -1;
		} else if (modAngle > 19300) { // fourth quadrant
			modAngle = 25734 - modAngle; //angle = PI * 2 - angle
		}
		int x = mulFixed(modAngle, modAngle);
		return (mulFixed(mulFixed(145, x) - 2034, x) + 4096) * sign;
	}

	/**
	 * Half of viewSize is scaled by 1 plus the fraction offset/shade. Example: viewSize 100 and a
	 * fraction of 2048 give (6144*100/2)>>12 = 75. A zero shade returns the centre without
	 * dividing.
	 */
	public static final int computeLeftBar(int value, int shade) {
		if (shade != 0) {
			int offset = value - barLeftCenter;
			offset *= 1;
			int fraction = divFixed(offset, shade);
			int currentWidth = fraction + 4096;
			currentWidth *= viewSize;
			currentWidth /= 2;
			return currentWidth >> 12;
		} else {
			return viewSize / 2;
		}
	}

	/**
	 * Mirror of computeLeftBar, measured from the right edge. A zero shade returns 0 here, not
	 * viewSize/2.
	 */
	public static final int computeRightBar(int value, int shade) {
		if (shade != 0) {
			int offset = value - barRightCenter;
			offset *= 1;
			int fraction = divFixed(offset, shade);
			int currentWidth = fraction + 4096;
			currentWidth *= viewSize;
			currentWidth /= 2;
			currentWidth = currentWidth >> 12;
			return viewSize - currentWidth;
		} else {
			return 0;
		}
	}
	
	public final boolean deleteLastChar() {
		if (entryText.length == 0) {
			return false;
		}
		char[] newName = new char[entryText.length - 1];
		System.arraycopy(entryText, 0, newName, 0, entryText.length - 1);
		entryText = newName;
		redrawSelected();
		// Only this delete resets charIndex and charGroup; deleteSecondChar leaves them.
		charIndex = 0;
		charGroup = -1;
		return true;
	}

	public final boolean deleteSecondChar() {
		if (secondText.length == 0) {
			return false;
		}
		char[] newName = new char[secondText.length - 1];
		System.arraycopy(secondText, 0, newName, 0, secondText.length - 1);
		secondText = newName;
		redrawSelected();
		return true;
	}

	public final boolean hasAltText() {
		if (speedLabel != null)
			return true;
		return false;
	}

	public final boolean hasText() {
		if (carModel != null && !hasAltText())
			return true;
		return false;
	}

	protected final int isWide() {
		int width = mulFixed(carSize[0], 2048); // half the car size
		
		// Entirely outside the range on either side
		if ((carPositions[0] + width < -16384) || (carPositions[0] - width > 16384)) {
			return 0;
		}
		return 1;
	}

	/**
	 * cursorData holds eight shorts per timer, starting at activeTimer << 3. With no active timer
	 * (-1) this is always true.
	 */
	public final boolean hasMoreTime() {
		if (activeTimer != -1) {
			int offset = activeTimer << 3;
			if (cursorData[offset] < cursorData[offset + 4] - cursorData[offset + 1]) {
				return false;
			}
		}
		return true;
	}

	public final boolean isAtTop() {
		if (activeTimer != -1 && cursorData[activeTimer << 3] != 0) {
			return false;
		}
		return true;
	}

	public final boolean isFull() {
		// focusIndex caps entryText, and appendChar silently drops chars beyond it.
		if (fullyLoaded || entryText.length >= focusIndex) {
			return true;
		}
		return false;
	}

	private void appendChar(char c) {
		if (entryText.length < focusIndex) {
			char[] newName = new char[entryText.length + 1];
			System.arraycopy(entryText, 0, newName, 0, entryText.length);
			newName[entryText.length] = c;
			entryText = newName;
		}
	}

	/**
	 * With a selectionId, the stored subtitle and title are requested first, and the given ones
	 * are parked until onScoreUploaded runs.
	 */
	public final void selectItem(int delay, String title, String message, boolean retry) {
		autoRetry = retry;
		if (selectionId != -1) {
			frameDelay = delay;
			pendingTitle = title;
			pendingMessage = message;
			connector.requestScore(selectionId, subtitleText, titleText, this);
			return;
		} else {
			setTitle(delay, title, message);
			connector.requestScore(delay, message, title, this);
			return;
		}
	}

	public final void onScoreUploaded(String text) {
		// frameDelay -1 means nothing is parked: the prompt text becomes submitMessage and the
		// screen moves to 78 or 79. Otherwise the parked title is shown and the selection is
		// requested again.
		if (frameDelay == -1) {
			setTitle(-1, "", "");
			submitMessage = null;
			if (text != null) {
				submitMessage = text.toCharArray();
			} else {
				submitMessage = null;
			}

			if (!autoRetry) {
				switchState(79);
				return;
			} else {
				switchState(78);
				return;
			}
		}
		setTitle(frameDelay, pendingTitle, pendingMessage);
		frameDelay = -1;
		connector.requestScore(selectionId, subtitleText, titleText, this);
	}

	public final void onUploadError() {
		if (autoRetry) {
			switchState(75);
			return;
		}
		switchState(77);
	}

	/**
	 * A worker is created only when none exists and running is set. Otherwise this falls
	 * through to pauseThread.
	 */
	public final synchronized void startGame() {
		if (worker == null && running) {
			pauseTicks = 0;
			worker = new Thread(this);
			worker.start();
			return;
		}
		pauseThread();
	}

	public final synchronized void pauseGame() {
		if (soundLock != null) {
			resetBlock();
		}
		// A value of 2 is left alone, so resuming never overwrites it.
		if (running && pauseTicks != 2) {
			pauseTicks = 1;
		}
	}

	/**
	 * pauseTicks 1 becomes 3 and 3 stays. Any other value goes to 0 and wakes every thread waiting
	 * on this screen, which is legal because the monitor is held.
	 */
	public final synchronized void pauseThread()
	{
		if (pauseTicks != 1) {
			if (pauseTicks != 3) {
				pauseTicks = 0;
				notifyAll();
			}
		} else {
			pauseTicks = 3;
		}
	}

	/**
	 * running is already cleared, so waking a paused loop lets it end.
	 */
	public final void stopGame() {
		pauseThread();
	}

	/**
	 * Stops the sound and the online client.
	 */
	public final void releaseResources() {
		resetBlock();
		if (connector != null) {
			connector.stopped = true;
			synchronized (connector) {
				connector.notify();
			}
		}
	}

	public final void setState(int screenId) {
		switchState(screenId);
	}

	private int advanceCounter() {
		int leds;
		// Returns 42 and bumps rallyLimit once rallyLimit has reached rallyIndex, and 43 otherwise.
		if (rallyLimit <= rallyIndex) {
			if (baseVisible) {
				countNext++;
			}
			rallyLimit++;
			checkInput(1);
			leds = 42;
		} else {
			leds = 43;
		}
		return leds;
	}

	public final int getCount() {
		int leds;
		if (seriesFinished) {
			leds = finalArcadeScore;
		} else {
			leds = arcadeScore;
		}
		return leds;
	}

	public final int countNonNull() {
		// Counts leading entries only: the first null ends the count, which is at most 10.
		int count = 0;
		for (int i = 0; i < 10; i++) {
			if (doorTexts[i] == null) {
				break;
			}
			count++;
		}
		return count;
	}

	public final boolean checkInput(int i) {
		if (hasText() && awaitingInput) {
			return true;
		}
		return clearFlag(i);
	}

	public final void onNicknameError(int i) {
		if (i == -40) {
			switchState(52);
		} else {
			switchState(56);
			awaitingInput = true;
		}
	}

	public final void onBoardError() {
		int k = nextState;
		// Only states 81 and 82 forward to the stored returnScreen; every other state goes to 61.
		if (k == 81 || k == 82) {
			k = returnScreen;
		} else {
			k = 61;
		}
		switchState(k);
	}

	public final void setNickname(String s) {
		if (s != null && !new String(getText(false)).equals(s)) {
			currentText = s.toCharArray();
			checkInput(-1);
		}
	}

	public final void onSubmitDone(String s) {
		currentText = entryText;
		clearFlag(-1);
		checkInput(-1);
		submitMessage = s.toCharArray();
		switchState(57);
		awaitingInput = false;
	}

	public final void onNicknameLoaded(String s) {
		currentText = s.toCharArray();
		clearFlag(-1);
		checkInput(-1);
		switchState(51);
	}

	public final void clearAll() {
		resetBlock();
		checkInput(-1);
		clearFlag(-1);
	}

	protected final void resetCursor() {
		rallyLimit = 0;
		countNext = 0;
	}

	public GameScreen() {
		this(false);
		modeStack = new int[10];
		stackTop = 0;
	}

	public GameScreen(boolean paused, boolean activeDoor, boolean fullscreenEnabled, boolean oneKeyingSupport) {
		this(false, false, false, false, false, false, false, false, false);
		exiting = false;
		// initCounters clears six entries here, so seriesPoints must exist before it runs.
		seriesPoints = new short[6];
		indexes = new int[] {
				5000, 12500, 20000, 30000, 40000, 50000, 60000, 70000, 80000
		};
		counters = new short[] {
				10, 8, 6, 5, 4, 3
		};
		// formatTime writes indices 0 to 7, so buffer must stay at least 8 long.
		buffer = new char[8];
		averages = new int[4];
		blinkOn = false;
	}

	public GameScreen(boolean p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6,
			boolean p7, boolean p8, boolean p9, boolean p10, boolean p11, boolean p12, boolean p13, boolean p14,
			boolean p15, boolean p16, boolean p17, boolean p18, boolean p19, boolean p20, boolean p21, boolean p22,
			boolean p23) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false
	,
				false, false, false, false, false, false);
		endTimer = -1;
		goalIndex = 0;
		eventQueue = new Vector();
		lock = new Object();
		lines = new char[3][];
		initBuffers();
		addCode("#2005");
		addCode("#2006");
		// startGame creates the worker only while running is true.
		running = true;
	}

	protected GameScreen(boolean p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6, boolean p7,
			boolean p8, boolean p9, boolean p10, boolean p11, boolean p12, boolean p13, boolean p14, boolean p15,
			boolean p16, boolean p17, boolean p18, boolean p19, boolean p20, boolean p21, boolean p22) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false);
		pauseTicks = 0;
		new Object();
	}

	public GameScreen(boolean p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6,
			boolean p7, boolean p8, boolean p9, boolean p10, boolean p11, boolean p12, boolean p13, boolean p14,
			boolean p15, boolean p16, boolean p17, boolean p18, boolean p19, boolean p20) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false);
	}

	public GameScreen(boolean p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6,
			boolean p7, boolean p8, boolean p9, boolean p10, boolean p11) {
		this(false, false, false, false, false, false, false);
	}

	public GameScreen(boolean p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6,
			boolean p7, boolean p8) {
		this(false, false, false, false, false, false, false, false, false, false, false);
	}

	public GameScreen(boolean p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6,
			boolean p7, boolean p8, boolean p9) {
		this(false, false, false, false, false, false);
		cellCount = 0;
	}

	public GameScreen(boolean p1, boolean p2) {
		this(false, false, false);
	}

	public GameScreen(boolean p1) {
		this(false, false);
	}

	public final void keyReleased(int k) {
		setKeyState(k, 2);
	}

	/**
	 * Synchronized, so the screen id, both timers and the labels from resource slots 4 and 5
	 * change under one lock.
	 */
	public final synchronized void switchState(int s) {
		screenId = s;
		elapsed = 0L;
		startTime = 0L;
		currentScreen = showScreen(s);
		leftLabel = currentScreen.data[4];
		rightLabel = currentScreen.data[5];
	}

    private static final int WIDTH = 208;
    private static final int HEIGHT = 208;
    /**
     * 5.0 in 20.12 fixed point.
     */
    private static final int CELL_LENGTH = 20480;

    private Object pendingObject;
    private int mode;
    private boolean enabled;
    private int[] values;
    private boolean ready;
    private boolean initialized;
    private long lastTicks;
    private boolean loading;
    private int deltaTime;
    private short[] channelBegin;
    private int roadMarginY;
    private int cursorY;
    private int pendingRow;
    private int pendingColumn;
    private int radius;
    private int pendingItem;
    public int frameNum;
    boolean nextLevel;
    int beginRow;
    int endRow;
    int pendingIndex;
    int commandCount;
    int levelNumber;
    int rowOffset;
    int colCount;

    public final void resetState() {
        history = null;
        screenId = 0;
        currentScreen.setType(0);
        currentScreen.data[6] = null;
        currentScreen.setLeftCommand(null, -3);
        currentScreen.setRightCommand(null, -3);
        currentScreen.setTimeout(-1);
        currentScreen.setMinDuration(-1);
        currentScreen.layout();
    }

    protected final void initLayout() {
        // These statics are shared by every instance. They must be set before the perspective
        // helpers run, since those divide by viewSize. 16384 is 4.0 and -20480 is -5.0 in 20.12.
        viewSize = 176;
        barLeftCenter = 0;
        barRightCenter = 16384;
        baseY = -20480;

        colCount = 0;
        // With WIDTH 208 and viewSize 176 this is 16, and roadMarginY is 32.
        roadMarginX = (WIDTH - viewSize) >> 1;
        roadMarginY = WIDTH - viewSize;
    }

    public final void initBuffers() {
        flags = new int[23];
        flagSnapshot = new int[23];
        inputLock = new Object();
    }

    public final void decrementFrame() {
        // Clamped so it never drops below 0.
        activeTimer = Math.max(activeTimer - 1, 0);
    }

    /**
     * The list and text areas start below the header band, one pixel past its line, as the
     * layout in buildScreen reserves it.
     */
    private int getTopMargin() {
        int bandHeight = computeBandHeight();
        if (bandHeight != 0) {
            bandHeight++;
        }
        return bandHeight;
    }

    private int computeBandHeight() {
        // scaledHeight is 40% of the image height, truncated. Example: height 20 gives 8, so the
        // band is 36.
        return titleBarImage.getHeight() + (scaledHeight() << 1);
    }

    protected final int currentOffset() {
        return sectionHills[bitStream[currentSlide]];
    }

    protected final int currentSlot() {
        return bitStream[currentSlide];
    }

    public final int peekValue() {
        return modeStack[stackTop];
    }

    public final int popValue() {
        leftLabel = menuCommand;
        rightLabel = null;
        // Java evaluates arguments left to right, so the first argument is the old top and the
        // second is read after the decrement. Swapping them would report the change backwards.
        // Popping with stackTop at 0 indexes -1 and throws.
        onStateChange(modeStack[stackTop], modeStack[--stackTop]);
        resetBlock();
        return modeStack[stackTop];
    }

    public final void pushValue(int value) {
        // The old top is read before the increment, so modeStack[0] must hold a base entry even
        // when nothing has been pushed. Pushing past the last slot throws.
        int i = modeStack[stackTop];
        stackTop++;
        modeStack[stackTop] = value;
        onStateChange(i, value);
    }

    public final void replaceTop(int value) {
        int i = modeStack[stackTop];
        modeStack[stackTop] = value;
        onStateChange(i, value);
    }

    protected final char[] concatChars(char[] a, char[] b) {
        char[] result = new char[a.length + b.length];

        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);

        return result;
    }

    /**
     * Component-wise, so w may be the same array as u or v. The result array is returned for
     * chaining.
     */
    public static int[] addVec2(int[] u, int[] v, int[] w) {
        w[0] = u[0] + v[0];
        w[1] = u[1] + v[1];

        return w;
    }

    public static int[] subVec2(int[] u, int[] v, int[] w) {
        w[0] = u[0] - v[0];
        w[1] = u[1] - v[1];

        return w;
    }

    public static int[] subVec3(int[] u, int[] v, int[] w) {
        w[0] = u[0] - v[0];
        w[1] = u[1] - v[1];
        w[2] = u[2] - v[2];

        return w;
    }

    public static int[] addVec3(int[] u, int[] v, int[] w) {
        w[0] = u[0] + v[0];
        w[1] = u[1] + v[1];
        w[2] = u[2] + v[2];

        return w;
    }

    public static int[] scaleVec3(int[] u, int k, int[] v) {
        v[0] = mulFixed(u[0], k);
        v[1] = mulFixed(u[1], k);
        v[2] = mulFixed(u[2], k);

        return v;
    }

    public static int[] scaleVec2(int[] u, int k, int[] v) {
        v[0] = mulFixed(u[0], k);
        v[1] = mulFixed(u[1], k);

        return v;
    }

    public static int[] rotateVecX(int[] u, int theta, int[] v) {
        int sinTheta = computeSin(theta);
        int cosTheta = computeCos(theta);
        // The new y is held in v0 until v[2] is computed, so v may be the same array as u. v[0] is
        // never written.
        int v0 = mulFixed(u[1], cosTheta) - mulFixed(u[2], sinTheta);
        v[2] = mulFixed(u[1], sinTheta) + mulFixed(u[2], cosTheta);
        v[1] = v0;

        return v;
    }

    public static int[] rotateVecY(int[] u, int theta, int[] v) {
        int sinTheta = computeSin(theta);
        int cosTheta = computeCos(theta);
        // Same aliasing rule as rotateVecX: v[1] is never written.
        int v2 = mulFixed(u[2], cosTheta) - mulFixed(u[0], sinTheta);
        v[0] = mulFixed(u[2], sinTheta) + mulFixed(u[0], cosTheta);
        v[2] = v2;

        return v;
    }

    /**
     * Unlike copyVec2 and makeVec2, the 3-vector helpers take their array from the int pool
     * instead of allocating.
     */
    public static int[] copyVec3(int[] u) {
        int[] v = popIntPool();

        v[0] = u[0];
        v[1] = u[1];
        v[2] = u[2];

        return v;
    }

    public static int[] makeVec3(int x, int y, int z) {
        int[] vec = popIntPool();

        vec[0] = x;
        vec[1] = y;
        vec[2] = z;

        return vec;
    }

    private static int[] makeVec2(int x, int y) {
        return new int[]{x, y};
    }

    public static int[] copyVec2(int[] u) {
        int[] v = new int[2];
        System.arraycopy(u, 0, v, 0, 2);

        return v;
    }

    public final void allocGrid() {
        altGrid = new int[16][4];
    }

    public final void redrawSelected() {
        switchState(screenId);
    }

    public GameScreen(boolean flag2, boolean flag3, boolean flag4) {
        this(false, false, false, false);
    }

    public GameScreen(boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
        this(false, false, false, false, false);
        // Set after chaining, so these -1 values override anything the chained constructors set.
        pendingRow = -1;
        pendingColumn = -1;
    }

    protected GameScreen(boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32, boolean flag33, boolean flag34) {
        this(false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        pendingItem = -1;
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    private void showMessage(char[] heading, int tab, String labelList, int alignment) {
        boxLines = wrapText(highlightFont, heading, 200, null);
        lapCount = tab;
        borderColor = alignment;
    }

    public final char[][] buildLabels(char[] text, char[][] args, int type, BitmapFont font) {
        switch (type) {
            case 2:
            case 9:
            case 12:
            case 13:
                // Wrap width is the full screen for these cases, minus one margin for 7 and 11,
                // and minus both margins otherwise.
                return wrapText(font, text, WIDTH, args);

            case 7:
            case 11:
                return wrapText(font, text, (WIDTH - font.getMargin()), args);

            default:
                return wrapText(font, text, (WIDTH - (font.getMargin() << 1)), args);
        }
    }

    public final char[] labelAt(int row, char[][] labels, int handle) {
        // textIndex[handle * 2] is the first row number of that label table, so row is absolute.
        // An empty entry is replaced by a fixed marker string so it still shows on screen.
        char[] label = labels[row - textIndex[handle << 1]];
        if (label.length == 0) {
            return "!MTF!".toCharArray();
        }

        return label;
    }

    public final int insertIntoRow(int index, char[] txt, int width, boolean flag) {
        int i = 0;
        int[] asizei = lineWidths[index];
        char[][] achar = lineData[index];
        int length = asizei.length;
        do {
            if (i >= length) {
                return -1;
            }

            // Widths are kept ascending, with 0 marking an empty slot. A new entry goes before the
            // first larger width or empty slot, so equal widths land after existing ones, and the
            // last entry falls off the end. With flag false nothing moves and only the 1-based
            // position is returned; -1 means there is no slot.
            if (width < asizei[i] || asizei[i] == 0) {
                if (flag == true) {
                    int j = length - i - 1;
                    System.arraycopy(achar, i, achar, i + 1, j);
                    System.arraycopy(asizei, i, asizei, i + 1, j);
                    achar[i] = txt;
                    asizei[i] = width;
                }
                return i + 1;
            }

            i++;
        } while (true);
    }

    public final int addHighScore(char[] str, int width) {
        int i = 0;
        int length = doorTable.length;
        do {
            if (i >= length) {
                return -1;
            }

            // doorTable is kept descending. Ties go after existing entries, and the last entry is
            // dropped. doorTexts must be at least as long as doorTable, since both shift from the
            // same index. Returns the 1-based position or -1.
            if (width <= doorTable[i]) {
                i++;
                continue;
            }

            System.arraycopy(doorTexts, i, doorTexts, i + 1, doorTexts.length - i - 1);
            System.arraycopy(doorTable, i, doorTable, i + 1, doorTable.length - i - 1);
            doorTexts[i] = str;
            doorTable[i] = width;

            return i + 1;
        } while (true);
    }

    private BitmapFont buildMenu(int screen, Object leftCmd, int leftMode, Object rightCmd, int rightMode) {
        beginRecord(screen, 7, labelAt(178, helpLines, 1), -2, rightMode, leftCmd, rightCmd, highlightFont);

        int m = countNonNull();
        for (int l = 0; l < m; l++) {
            // Door entries are numbered from 1 in the menu.
            addCharRecord(screen, l + 1, formatLine(l + 1, doorTexts[l], doorTable[l], false), null, -1, regularFont);
        }

        return buildResult();
    }

    protected final int computeDamage(int y) {
        int level = currentCellBase() - cameraOffset;
        int i = currentSlide;
        int damage = 0;

        // Close to the end of the current cell: look at the next slot
        if (level < CELL_LENGTH) {
            i++;
            if (i == bitStream.length) {
                i = 0;
            }
        }

        // bitStream holds signed bytes used as table indices, so every slot must be in 0..127. A
        // zero sectionCurves entry yields 0 instead of dividing by zero.
        byte b = bitStream[i];

        if (sectionCurves[b] != 0) {
            damage = divFixed(y, sectionCurves[b]);
        }

        return damage * 7;
    }

    private int applyDamage(int section, int offset, int curvePeriod, int hillPeriod) {
        // 25735 is 2*pi in 20.12 fixed point
        if (sectionCurves[section] != 0) {
            // offset is overwritten here, so the hill term below works on the already-shaped value, not
            // the input. curvePeriod and hillPeriod act as divisors only when their table entry is nonzero.
            offset = mulFixed(Math.abs(sectionCurves[section]), computeSin(mulFixed(divFixed(offset, curvePeriod), 25735)));
        }

        if (sectionHills[section] != 0) {
            return mulFixed(Math.abs(sectionHills[section]), computeSin(mulFixed(divFixed(offset, hillPeriod), 25735)));
        }
        return offset;
    }

    private int damageDelta(int section, int j, int k) {
        if (sectionCurves[section] != 0) {
            // The result is |curve| minus sqrt(k - j*j), carrying the sign of the curve. Example:
            // curve -8192, j 4096, k 8192 gives sqrt(4096) = 4096 and returns -4096.
            int l = Math.abs(sectionCurves[section]) - sqrtFixed(k - mulFixed(j, j));

            if (sectionCurves[section] < 0) {
                return -l;
            }
            return l;
        }

        return 0;
    }

    public static final boolean rectsOverlap(int x1, int y1, int totalWidth1, int totalHeight1,
                                             int x2, int y2, int totalWidth2, int totalHeight2) {

        // Comparisons are strict, so rectangles that only share an edge do not overlap. Example:
        // x1 = 0, width 10 and x2 = 10 returns false.
        int x = x1;
        int y = y1;
        int width = totalWidth1;
        int height = totalHeight1;
        int x_ = x2;
        int y_ = y2;

        // If the second x position is less than the first plus width and
        // the second x plus width is greater than the first position and
        // the second y position is less than the first plus height and
        // the second y plus height is greater than first position,
        if (x_ < x + width &&
                x_ + totalWidth2 > x &&
                y_ < y + height &&
                y_ + totalHeight2 > y) {
            return true; // Overlap!
        } else {
            return false; // No overlap!
        }
    }

    public final int drawHeader(Graphics g, int y) {
        if (titleBarImage != null) {
            // The returned height adds 3 pixels below the image. It is 0 when there is no image.
            int bandHeight = titleBarImage.getHeight() + 3;
            g.drawImage(titleBarImage, y, y, Graphics.TOP | Graphics.LEFT);
            return bandHeight;
        } else {
            return 0;
        }
    }

    public final void setLanguage(int language) {
        this.language = language;
        if (language != -1) {
            // Each path entry is nine characters long, so the two-letter code starts at language *
            // 9 + 1. Example: 2 gives start 19 and "IT". Values above 4 throw
            // StringIndexOutOfBoundsException, and -1 skips loading.
            int start = language * 9 + 1;
            String languageCode = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(start, start + 2);
            BitmapFont.loadLanguage(MainMidlet.instance, languageCode);
        }
    }

    public final void setVisible(boolean flag) {
        flagged = flag;
        if (!flag) {
            resetBlock();
        }
    }

    public static final int reciprocal(int v) {
        // Returns 4.0 / v, and 0 for v = 0 instead of throwing. Example: v = 8192 gives 8192.
        return v != 0 ? divFixed(16384, v) : 0;
    }

    private int progressRatio() {
        // Completed fraction in 20.12. loadStepsQueued 0 returns -4096 (-1.0) instead of dividing.
        // Example: idle 8, left 2 gives 3072 (0.75).
        return loadStepsQueued != 0 ? ((loadStepsQueued - loadStepsLeft) << 12) / loadStepsQueued : -1 << 12;
    }

    public static void openUrl(String s) {
        try {
            MainMidlet.instance.platformRequest(s);
            MainMidlet.instance.destroyApp(true);
        } catch (Exception exception) {
        }
    }

    private static boolean hasCatalogUrl() {
        try {
            // The property may be null. The NullPointerException is caught, and the check falls
            // through to the application property.
            if (System.getProperty("microedition.platform").startsWith("Nokia6600/3")) {
                return false;
            }
        } catch (NullPointerException _ex) {
        } catch (IllegalArgumentException _ex) {
        }
        if (MainMidlet.instance.getAppProperty("UNITYGAMECATALOGURL") == null) {
            return false;
        }
        return true;
    }

    public final void markFlags() {
        synchronized (((Object) (inputLock))) {
            for (int i = 0; i < 23; i++) {
                // Runs under inputLock. Any entry with bit 1 or bit 4 also gets bit 2. initBuffers
                // must run first, and the bound 23 matches the array size.
                if ((flags[i] & 4) != 0 || (flags[i] & 1) != 0) {
                    flags[i] |= 2;
                }
            }
        }
    }

    protected final String intsToString(int[] values) {
        if (values == null || values.length == 0) {
            return "";
        }

        // Each int holds two chars: high half first, then low half
        StringBuffer sb = new StringBuffer();
        // At most ten ints are read, so the result is at most twenty characters.
        for (int i = 0; i < values.length && i < 10; i++) {
            int ch = values[i];
            sb.append((char) (ch >> 16));
            sb.append((char) ch);
        }

        return sb.toString();
    }

    // Newton iteration for the square root of a 20.12 fixed-point value
    public static int sqrtFixed(int n) {
        // Java binds + tighter than >>, so this is (n + 1.0) / 2 and the loop step is (q + n / q)
        // / 2. Example: n = 16384 (4.0) starts q at 10240 (2.5), then 8396, converging to 8192
        // (2.0). For n = 0 each pass only halves q, so eight passes leave 2048 >> 8 = 8.
        int q = n + 0x1000 >> 1;

        int iterations = 8;
        // Larger inputs get more passes: twelve above 100.0 and sixteen above 1000.0.
        if (n > 409600) {
            iterations = 12;
        }
        if (n > 4096000) {
            iterations = 16;
        }

        for (int i = 0; i < iterations; i++) {
            q = q + (int) (((long) n << 24) / q >> 12) >> 1;
        }

        return q;
    }

    // 20.12 fixed-point division
    public static int divFixed(int a, int b) {
        // Shifting left by 24 and back by 12 gives the same scale as (a << 12) / b. b = 0 throws
        // ArithmeticException. Example: divFixed(8192, 4096) = 8192, i.e. 2.0 / 1.0 = 2.0.
        long q = ((long) a << 24) / b;

        return (int) (q >> 12);
    }

    // 20.12 fixed-point multiplication
    public static int mulFixed(int a, int b) {
        // The product is formed in a long so it cannot overflow before the shift, but the cast
        // back to int can still truncate. Example: mulFixed(8192, 8192) = 16384, i.e. 2.0 * 2.0 =
        // 4.0.
        long fixmult = a * (long) b;

        return (int) (fixmult >> 12);
    }

    protected static final int perspectiveScale(int y, int z) {
        // Maps y from 0..viewSize onto 1.0..-1.0. At y = viewSize / 2 (88 after initLayout) this
        // is 0 and divFixed throws. Example: y = 0 gives 4096, so the result is -16384 (-4.0).
        int magicDegrees = ((((viewSize - y) << 12) << 1) / viewSize) - 0x1000;

        return divFixed(1 * (0 - barRightCenter), magicDegrees);
    }

    private static int perspectiveOffset(int l, int j) {
        // Maps l from 0..viewSize onto -1.0..+1.0 and scales by j. Example with viewSize 176: l =
        // 132 gives 2048 (0.5), and 2048 times 20480 gives 10240.
        return mulFixed(((((l << 1) << 12) / viewSize) - 4096), j);
    }

    public static final int perspectiveDelta(int x, int y) {
        int half = viewSize >> 1;
        // Subtracting base makes the result relative to the bar center. With viewSize 176 the
        // center maps to exactly 0.
        int base = perspectiveOffset(half, 1 * CELL_LENGTH);

        return perspectiveOffset(half + x, 1 * CELL_LENGTH) - base;
    }

    private static int fixedModulo(int x, int y) {
        // Reduces x to [0, 25734) using a floored quotient, so negative values wrap upward.
        // Example: 30000 gives 4266 and -1000 gives 24734.
        return x - mulFixed((divFixed(x, 25734) >> 12) << 12, 25734);
    }

    public final int viewTop() {
        return roadMarginY + (damping >> 12);
    }

    public final int getScrollStart() {
        // cursorData has eight shorts per frame. Element 0 is read here and element 1 by
        // getScrollEnd.
        int index = activeTimer << 3;
        return cursorData[index];
    }

    public final int scaledHeight() {
        return (titleBarImage.getHeight() << 2) / 10;
    }

    protected final int currentCellBase() {
        int slot = currentSlot();
        return cellBase[slot];
    }

    protected GameScreen(boolean flag84, boolean flag85, boolean flag86, boolean flag87, boolean flag88, boolean flag89, boolean flag90, boolean flag91, boolean flag92, boolean flag93, boolean flag94, boolean flag95, boolean flag96, boolean flag97, boolean flag98, boolean flag99, boolean flag100, boolean flag101, boolean flag102) {
        // The boolean arguments are never read; the argument count only picks the next
        // constructor, and this one ends the chain. super(false) leaves key events delivered to
        // the canvas.
        super();
        setFullScreenMode(true);
    }

    public GameScreen(boolean flag103, boolean flag104, boolean flag105, boolean flag106, boolean flag107, boolean flag108, boolean flag109, boolean flag110, boolean flag111, boolean flag112, boolean flag113, boolean flag114, boolean flag115, boolean flag116) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public final void addCode(String line) {
        eventQueue.addElement(line);
        // goalIndex tracks the length, in characters, of the longest line added.
        goalIndex = Math.max(line.length(), goalIndex);
    }

    public final int getScrollEnd() {
        return cursorData[(activeTimer << 3) + 1];
    }

    public static void pushIntPool(int[] pool) {
        // frameCount indexes the top entry, so push pre-increments and pop reads before
        // decrementing; the two must stay mirrored. Popping with frameCount at -1 throws.
        entries[++frameCount] = pool;
    }

    public static int[] popIntPool() {
        int[] entry = entries[frameCount];

        // Only the first three elements are cleared, so every pooled array needs a length of 3 or
        // more. The slot in entries is not nulled.
        entry[0] = entry[1] = entry[2] = 0;
        frameCount--;

        return entry;
    }

    public final void showNotify() {
        pauseThread();
    }

    public final void hideNotify() {
        pauseGame();
    }

    private static void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, WIDTH, HEIGHT);
    }

    private static void tileImageRow(Graphics g, Image img, int x, int y, int i1) {
        int width = img.getWidth();
        // Rewinds x to 0 or further left so the first tile covers the left edge. Tiles are
        // anchored at their bottom, so y is the bottom edge. img must have a nonzero width,
        // otherwise neither loop advances.
        while (x > 0) {
            x -= width;
        }
        while (x < WIDTH) {
            g.drawImage(img, x, y, Graphics.BOTTOM | Graphics.LEFT);
            x += width;
        }
    }

    public final void sizeChanged(int w, int h) {
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag165, boolean flag166, boolean flag167, boolean flag168, boolean flag169, boolean flag170, boolean flag171, boolean flag172, boolean flag173, boolean flag174, boolean flag175, boolean flag176, boolean flag177, boolean flag178, boolean flag179, boolean flag180, boolean flag181, boolean flag182) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag183, boolean flag184, boolean flag185, boolean flag186, boolean flag187, boolean flag188, boolean flag189, boolean flag190, boolean flag191, boolean flag192, boolean flag193, boolean flag194, boolean flag195, boolean flag196, boolean flag197, boolean flag198, boolean flag199) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    protected final void setTitle(int quickKey, String leftLabel, String rightLabel) {
        selectionId = quickKey;
        titleText = leftLabel;
        subtitleText = rightLabel;
    }
}
