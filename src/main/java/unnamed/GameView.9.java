/*
 * Runs the per-tick driving, sliding, bouncing and jumping of the player's vehicle in 20.12 fixed
 * point, with the screen sequence of a round and the bookkeeping done when a round ends. setState
 * moves between numbered screens and resets the round's fields on screen 1, and setStage places
 * the opponent for each stage. setMode2 switches the vehicle's movement mode, and updateVehicle
 * dispatches on that mode once per tick, reading and writing the shared baseLevels, velocity,
 * cursorX, rotation and meter fields. finishRound stores the result in the per-event tables,
 * updates the row awards and picks the next screen. setMode2 has to run before updateVehicle,
 * because baseLevels and carPrevPos are only allocated on the first mode change away from 0.
 */
package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

    private volatile boolean running;
    volatile int state;
    private Object lock;

    static int baseAngle;
    static int bestScore;
    protected int countdown;

    private Vector entries;
    private boolean paused;
    private boolean busy;
    private boolean boosted;
    private char[][] keyMapNumeric;
    private boolean soundOn2;
    private int dataIndex;
    private short[] indexes;
    private boolean gameOver;
    private long startTime2;
    private boolean levelUnlocked;
    private int[] defaultValues;
    private boolean paused2;
    private int score;
    private boolean dirty;
    private int menuIndex;
    private boolean leftLimitActive;
    private int count;
    private int bias;
    private int combo;
    private int boostLevel;
    private int cursor;
    private int lastTotal;
    private int tickValue;
    private int energy2;
    private int frameIndex;
    private int baseDelta;
    private int[] valueTable;
    private int[] valueTable2;
    private short[] bulletSpeeds;
    private int bulletCount;
    private int bulletIndex;
    private int hitDelay;
    private int accel;
    private int anchor;
    private int fuel;
    private int baseLine;
    private int coinCount;
    private int gravity;
    private int jumpPower;
    private int curSpeed;
    private int gravityForce;
    private int animFrame2;
    private int itemCount2;
    private char[][] dialogPages;
    private int countdown2;
    private int backgroundX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int hintTimer;
    private int hintIndex;
    private Object emptyLabel;
    private int animTarget;
    private int animCountdown;
    private char[] pendingText;
    private int infoLength;
    private Random random;
    private int savedFlagCount;
    private int rotation;
    private int[] lapLimits;
    private boolean bonusReady;
    private short[] levelFactors;
    private char[][] labels2;
    private boolean allowSlide;
    private Sprite hudElements;
    private int difficultyTime;
    private int crashDistance;
    private int direction;
    private int phase;
    private int finishTimer;
    public Object label;
    public Object altLabel;
    int[] slotOrder;
    /**
     * Current vehicle mode, from 1 to 9. updateVehicle switches on it, and setMode2 is the only
     * method here that writes it.
     */
    int mode2;
    int animState;
    Sprite hero;
    Sprite animSprite;
    int cameraTarget;
    boolean inverted;
    /**
     * Forward speed in fixed point, never negative after an update. Each tick moves the car by
     * velocity * 125 / 1000, which is about an eighth of it.
     */
    int velocity;
    /**
     * Two entries: index 0 is the lateral position, clamped to ±49152 (±12 << 12) at the end of
     * every updateVehicle, and index 1 adds up the forward distance.
     */
    int[] baseLevels;
    /**
     * Copy of baseLevels taken at the start of each updateVehicle, so that setMode2(5) can undo
     * the last tick's movement.
     */
    int[] carPrevPos;
    int airTime;
    int animFrame;
    int objectCount;
    /**
     * Steering value in the range -857 to 857. It moves by 307 per tick, so full lock is reached
     * on the third tick (307, 614, 857).
     */
    int cursorX;
    int meter;
    int currentRound;
    int[] widths;
    int bonusIndex;
    int bonus;
    boolean inverted2;
    int[] cornerFlags;
    int cornerIndex;
    int[] opponentPos;
    int[] lengthTable;
    int bufferPos;
    int screenId;
    boolean demoMode;
    int focusId;
    int delay;
    int[] heroSpeeds;
    short[] heroFlags;
    int flagCount;
    int bonusTotal;
    boolean allowRetry;
    int[] altTimes;
    int[][] rallyTable;
    int[] primaryValues;
    int rowIndex;
    int eventNumber;
    int curPosition;
    int[] positionHistory;
    int carAngle;
    int burst;
    int checkpoint;
    int camDelta;
    int bestMove;
    int cameraAngle;
    int extraCount;

    private void finishRound() {
        // Records this round's curPosition in the slot of the current row before any ranking is
        // done.
        defaultValues[rowIndex] = curPosition;
        int[] bestTime = rallyTable[eventNumber];
        // Entry 3 of the event's record is 0 while nothing has been stored; otherwise the four
        // history values replace it only when the new curPosition is smaller.
        if (bestTime[3] == 0 || bestTime[3] > curPosition) {
            System.arraycopy(positionHistory, 0, rallyTable[eventNumber], 0, 4);
        }

        int i;
        if (demoMode) {
            insertRecent(eventNumber, pendingText, curPosition, true);
            sortedOrder(true);
            // Zero-based finishing place, taken from the one-based currentRound.
            int round2 = currentRound - 1;

            int count = 0;

            // Lists the five rows other than rowIndex in ascending order, so rowIndex 2 gives {0,
            // 1, 3, 4, 5}. slotOrder then picks which of these receives each remaining place.
            int[] rows = new int[5];
            for (i = 0; i < 6; i++) {
                if (i != rowIndex) {
                    rows[count] = i;
                    count++;
                }
            }

            // heroSpeeds holds the best place already awarded for this event, or -1 if none. On a
            // first result, place i's levelFactors[i] goes to rowIndex when i is the player's
            // place and to the next slotOrder row otherwise. For example, round2 = 0 gives
            // rowIndex levelFactors[0] and rows[slotOrder[0]] levelFactors[1].
            int prevRound2 = heroSpeeds[eventNumber];
            if (prevRound2 == -1) {
                count = 0;
                for (i = 0; i < 6; i++) {
                    if (i != round2) {
                        heroFlags[rows[slotOrder[count]]] += (short) levelFactors[i];
                        count++;
                    } else {
                        heroFlags[rowIndex] += (short) levelFactors[i];
                    }
                }
                heroSpeeds[eventNumber] = round2;
            } else if (prevRound2 > round2) {
                count = 0;
                for (i = 0; i < 6; i++) {
                    if (i != prevRound2) {
                        heroFlags[rows[slotOrder[count]]] -= (short) levelFactors[i];
                        count++;
                    } else {
                        heroFlags[rowIndex] -= (short) levelFactors[i];
                    }
                }

                count = 0;
                for (i = 0; i < 6; i++) {
                    if (i != round2) {
                        heroFlags[rows[slotOrder[count]]] += (short) levelFactors[i];
                        count++;
                    } else {
                        heroFlags[rowIndex] += (short) levelFactors[i];
                    }
                }

                heroSpeeds[eventNumber] = round2;
            }

            // Cleared on every finished round, so it is true only in the round in which a new lap
            // limit is crossed.
            bonusReady = false;

            i = bonusTotal;
            // Keeps the highest bonusTotal ever reached for this event.
            if (primaryValues[eventNumber] < i) {
                primaryValues[eventNumber] = i;
            }

            // Advances at most one threshold per round, even when totalCount() already passes
            // several of them.
            if (bonusIndex < lapLimits.length && totalCount() >= lapLimits[bonusIndex]) {
                bonusIndex++;
                bonusReady = true;
            }

            // Only an improved altTimes value adds to flagCount, one for each multiple of ten
            // crossed using integer division. For example, 257 improved to 231 adds 25 - 23 = 2.
            int changes = 0;
            i = curPosition;
            if (i < altTimes[eventNumber]) {
                changes = altTimes[eventNumber] / 10 - i / 10;
                altTimes[eventNumber] = i;
            }

            flagCount += changes;
            int teamRank = totalCount();

            // Events 15 and up unlock; below that, delay moves forward only when this event equals
            // it, so it advances one event at a time.
            levelUnlocked = true;
            if (eventNumber < 15) {
                levelUnlocked = false;
                if (eventNumber == delay) {
                    delay++;
                }
            }

            lastTotal = teamRank;

            if (levelUnlocked) {
                // Snapshots flagCount and the six row awards before resetState runs.
                savedFlagCount = flagCount;

                indexes = new short[6];
                System.arraycopy(heroFlags, 0, indexes, 0, 6);

                if (!hasText()) {
                    i = savedFlagCount;
                    insertSorted(pendingText, i);
                }

                // Reset state but keep the current row and focus
                int r = rowIndex;
                int f = focusId;
                resetState();
                rowIndex = r;
                focusId = f;
            }

            checkReady(1);
        }

        // Equivalent to demoMode || currentRound <= extraCount. Either case goes to screen 11, and
        // otherwise the game moves to the closing screen 14.
        if ((!demoMode && currentRound <= extraCount) || demoMode) {
            setTop(11);
        } else {
            playSound(1, 0);
            setState(14);
        }
    }

    protected final void setState(int newState) {
         // The previous screen lets case 8 act differently depending on where it was entered from.
         int prevScreen = screenId;
         screenId = newState;

             switch (screenId) {
                case 1:
                    // Screen 1 starts a round: the layout, vehicle mode, stage, timers, dialog and
                    // labels are all reset here.
                    initLayout();

                    bufferPos = 0;
                    cameraAngle = -20480;
                    dataIndex = (int) 0.0f << 12;
                    paused = false;
                    leftLimitActive = false;

                    // Masking off the sign bit makes nextInt non-negative, so phase is always 0, 1
                    // or 2.
                    phase = (random.nextInt() & 0x7fffffff) % 3;
                    baseDelta = 0;

                    // Mode 1 zeroes position, speed, steering and meter, and allocates baseLevels
                    // the first time it is called.
                    setMode2(1);

                    // The stage reset is skipped in demo mode unless allowRetry is set.
                    if (!demoMode || allowRetry) {
                        setStage(0);
                    }

                    baseAngle = 40960;
                    advanceBy(125);

                    finishTimer = 0;
                    dialogPages = null;
                    menuIndex = -1;
                    crashDistance = 0;
                    paused2 = false;

                    bias = 0;
                    animTarget = -2;
                    animCountdown = 0;
                    curPosition = 0;
                    difficultyTime = 42000;
                    itemCount2 = 0;
                    bonusTotal = 0;
                    hintTimer = 0;
                    hintIndex = 0;

                    label = emptyLabel;
                    altLabel = null;
                    infoLength = -1;
                    // Starts at 800 and grows by 800 on each of screens 2 to 7 and on 7 → 8.
                    combo = 800;

                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Screens 2 to 7 map to infoLength 0 to 5. There is no sound for screen 2, or
                    // while getMode() returns 4.
                    infoLength = screenId - 2;
                    if (infoLength != 0 && getMode() != 4) {
                        playSound(8, screenId);
                    }
                    combo += 800;
                    break;

                case 8:
                    // Only the step from screen 7 resets infoLength and switches the vehicle to
                    // driving mode 2. Any other entry only records screenId.
                    if (prevScreen == 7) {
                        infoLength = 0;
                        combo += 800;

                        playSound(7, 8);
                        setMode2(2);
                    } else if (prevScreen != 9 && prevScreen == 10) {
                        return;
                    }
                    break;

                case 9:

                    // Screen 9 immediately becomes screen 8. Since prevScreen is then 9, the 7 → 8
                    // actions do not run.
                    setState(8);
                    break;

                case 10:
                    playSound(5, 0);
                    countdown2 = 1000;

                    // Reads the clip box from offset 129 of the HUD element data.
                    short[] sa = hudElements.getData();
                    backgroundX = sa[129 + 0];
                    clipWidth = sa[129 + 2];
                    clipHeight = sa[129 + 3];
                    // Centres the clip vertically on the car's position and then clamps it to the
                    // 0..128 range. For example, clipHeight 40 with clipY 100 becomes 88.
                    clipY = getX() + positionLeft(airTime, 20480) - hero.getData()[3 + animState * 7 + 3] / 2 - clipHeight / 2;
                    if (clipY < 0) {
                        clipY = 0;
                    } else {
                        if (clipY + clipHeight > 128) {
                            clipY = 128 - clipHeight;
                        }
                    }
                    break;

                case 11:
                    if (demoMode) {
                        // In demo mode the round number comes from computeLayout() instead of the
                        // running count.
                        currentRound = computeLayout() + 1;
                    }

                    // The first round shows a different dialog with a longer duration argument,
                    // 7000 instead of 3000.
                    if (currentRound == 1) {
                        playSound(4, 0);
                        showDialog(getTextAt(210, labels2, 2), 7000, null, 0);
                    } else {
                        showDialog(getTextAt(208, labels2, 2), 3000, null, 0);
                    }
                    cameraTarget = -1;
                    break;

                case 12:
                    playSound(1, 0);
                    showDialog(getTextAt(212, labels2, 2), 1000, null, 0);
                    break;

                case 13:
                    playSound(1, 0);
                    showDialog(getTextAt(211, labels2, 2), 1000, null, 0);
                    break;

                case 14:
                    // The result layout depends on demo mode and, outside it, on whether the event
                    // is below 15.
                    if (!demoMode) {
                        if (eventNumber < 15) {
                            layoutItem(46);
                        } else {
                            layoutItem(47);
                        }
                    } else {
                        layoutItem(45);
                    }
                    break;
            }
    }

    void setStage(int i) {
        // The previous stage decides in case 2 where the opponent starts.
        int j = cornerIndex;
        cornerIndex = i;
        switch (cornerIndex) {
            case 0:
                // With no bonus, the arrays are set up only when allowRetry is set, and
                // setStage(4) matches no case, so it just records stage 4.
                if (bonus <= 0) {
                    if (allowRetry) {
                        opponentPos = new int[2];
                        lengthTable = new int[2];
                        inverted2 = true;
                        camDelta = 0;
                        burst = 0;
                        fuel = 0;
                        anchor = -1;
                        setStage(4);
                    }
                } else {
                    opponentPos = new int[2];
                    lengthTable = new int[2];
                    direction = bonus;
                    // direction and the round number both start from bonus, and stage 1 then sets
                    // both speeds to 20 << 12.
                    currentRound = bonus + 1;
                    setStage(1);
                }
                break;

            case 1:
                inverted2 = false;
                bulletCount = 81920;
                energy2 = 81920;
                break;

            case 2:
                busy = false;
                inverted2 = true;
                animFrame2 = 0;
                burst = 0;
                boosted = false;
                // After any stage other than 3, the opponent starts 54 << 12 ahead of the car and
                // takes the car's velocity. After stage 3 it starts 4 << 12 past bestScore at 25
                // << 12.
                if (j != 3) {
                    opponentPos[1] = baseLevels[1] + ((int) 54.0f << 12);
                    lengthTable[1] = baseLevels[1] + ((int) 54.0f << 12);
                    camDelta = velocity;
                } else {
                    opponentPos[1] = bestScore + ((int) 4.0f << 12);
                    lengthTable[1] = bestScore + ((int) 4.0f << 12);
                    camDelta = (int) 25.0f << 12;
                }
                // Picks a random lateral position on the side opposite the car, clear of its width
                // plus 8192. For example, pos -8192 and width 8192 give minX 8192 and maxX 16384 -
                // 4096 = 12288. maxX - minX must be positive, because % by zero throws
                // ArithmeticException.
                int pos = baseLevels[0];
                int halfWidth = widths[0] / 2;
                int minX;
                int maxX;
                if (pos < 0) {
                    minX = pos + widths[0] + 8192;
                    if (minX < -((int) 4.0f << 12)) {
                        minX = -((int) 4.0f << 12);
                    }
                    maxX = ((int) 4.0f << 12) - halfWidth;
                } else {
                    maxX = (pos - widths[0]) - 8192;
                    minX = -((int) 4.0f << 12) + halfWidth;
                    if (maxX > ((int) 4.0f << 12)) {
                        maxX = (int) 4.0f << 12;
                    }
                }
                int offset = (maxX - minX);
                offset = ((random.nextInt() & 0x7fffffff) % offset) + minX;
                opponentPos[0] = offset;
                // cornerFlags holds a percentage for each direction, starting at index direction -
                // 1. With factor 50: accel = 40960 * 50 / 100 = 20480, curSpeed = 221184 - 204800
                // = 16384, and hitDelay = 33792 * 50 / 100 = 16896.
                int factor = cornerFlags[direction - 1];
                accel = ((int) 10.0f << 12) * factor / 100;
                gravity = 202752;
                curSpeed = ((int) 54.0f << 12) - 409600 * factor / 100;
                hitDelay = gravity / 6 * factor / 100;
                break;

            case 3:
                // Moves to the next direction, capped at bonus, and then repeats the stage-2
                // placement.
                direction++;
                if (direction > bonus) {
                    direction = bonus;
                }
                setStage(2);
                break;
        }
    }

    protected final void setMode2(int i) {
        // Any mode change clears the animation checkpoint.
        checkpoint = -1;
        int prevMode = mode2;
        mode2 = i;
        // The position arrays are created only when leaving mode 0, so later calls reuse and
        // overwrite them.
        if (prevMode == 0) {
            baseLevels = new int[2];
            carPrevPos = new int[2];
        }
        switch (i) {
            case 1:
                baseLevels[0] = 0;
                baseLevels[1] = 0;
                airTime = 0;
                cursorX = 0;
                objectCount = 0;
                velocity = 0;
                rotation = 0;
                gameOver = true;
                checkpoint = -1;
                boostLevel = -1;
                cameraTarget = 0;
                animState = 0;
                meter = 0;
                bestMove = 0;
                animFrame = 0;
                bulletIndex = -1;
                inverted = false;
                return;

            case 3:
            case 4:
                // Modes 3 and 4 use animation frames 3 and 4.
                animState = 3 + (i - 3);
                return;

            case 5:
                // Mode 5 is a collision. Coming from 7, a slow car (below 68266) stops and its
                // last move is undone, while a faster one is capped at 68266, and then mode 7 is
                // recorded. Coming from 6, only the mode changes.
                if (prevMode != 7) {
                    if (prevMode != 6) {
                        // A slow hit undoes the last tick and caps speed at 34133, and meter grows
                        // only on the first entry. For example, rotation 3 adds 30 / 6 = 5.
                        if (velocity <= 68266) {
                            if (prevMode != 5) {
                                meter += rotation * 10 / 6;
                            }
                            objectCount = 0;
                            baseLevels[1] = carPrevPos[1];
                            if (!allowSlide) {
                                baseLevels[0] = carPrevPos[0];
                            }
                            if (velocity > 34133) {
                                velocity = 34133;
                                return;
                            }
                            break;
                        }
                        // A fast hit starts a bounce: coinCount is reset, meter grows by rotation
                        // * 15 / 6 (7 at rotation 3), and the mode switches to 6.
                        coinCount = 0;
                        meter += rotation * 15 / 6;
                        setMode2(6);
                        return;
                    }
                    break;
                }
                if (velocity < 68266) {
                    objectCount = 0;
                    velocity = 0;
                    baseLevels[1] = carPrevPos[1];
                    baseLevels[0] = carPrevPos[0];
                    meter += rotation * 10 / 6;
                } else {
                    velocity = 68266;
                }
                setMode2(7);
                break;

            case 6:
                // Launch speed for the bounce. velocity is divided by 50 first, so 70000 gives
                // 1400 * 25 = 35000.
                animFrame = 25 * (velocity / 50);
                return;

            default:
                break;
        }
    }

    protected final void updateVehicle() {
        // Saves the position before moving so that a collision can restore it.
        System.arraycopy(baseLevels, 0, carPrevPos, 0, 2);
        int mode = mode2;
        switch (mode) {
            case 2:
            case 5: {
                int top = topSpeed();
                int accelValue = 0;
                int braking = 0;
                // Throttle needs flag 15 once; after that the gameOver latch keeps it on. Each
                // step of rotation cuts the force by 204 out of 4096, so rotation 3 gives a factor
                // of 3484.
                if (!inverted && cameraTarget == 0 && !isFlagged(16)) {
                    if (isFlagged(15) || gameOver) {
                        gameOver = true;
                        int factor = 4096 - 204 * rotation;
                        accelValue = fixedMul(cursor, factor);
                    }
                } else {
                    // Braking uses gravityForce, except that cameraTarget 1 coasts without force
                    // at 34133 or below.
                    braking = 1;
                    if (cameraTarget == 1 && velocity <= 34133) {
                        accelValue = 0;
                    } else {
                        accelValue = gravityForce;
                    }
                }
                // The velocity change is cut so that it lands exactly on top, but it is never less
                // than gravityForce * 125 / 1000.
                int step = accelValue * 125 / 1000;
                if (velocity + step >= top) {
                    step = top - velocity;
                    int minStep = gravityForce * 125 / 1000;
                    if (step < minStep) {
                        step = minStep;
                    }
                }
                velocity += step;
                if (velocity < 0) {
                    velocity = 0;
                }
                // Distance covered this tick. Steering, drift and the final distance sum all use
                // it.
                objectCount = velocity * 125 / 1000;
                if (velocity > 0) {
                    int left;
                    if (!isFlagged(17)) {
                        left = 0;
                    } else {
                        left = -1;
                    }
                    int right;
                    if (!isFlagged(18)) {
                        right = 0;
                    } else {
                        right = 1;
                    }
                    // Gives -1, 0 or +1, and pressing both keys cancels out.
                    int steer = left + right;
                    if (cameraTarget == 0 && steer != 0) {
                        if (steer >= 0) {
                            cursorX += 307;
                            if (cursorX > 857) {
                                cursorX = 857;
                            }
                        } else {
                            cursorX -= 307;
                            if (cursorX < -857) {
                                cursorX = -857;
                            }
                        }
                    } else if (cursorX <= 0) {
                        // ease the steering back towards the centre
                        if (cursorX < 0) {
                            cursorX += 307;
                            if (cursorX > 0) {
                                cursorX = 0;
                            }
                        }
                    } else {
                        // Positive steering also eases back by 307 per tick and stops at 0.
                        cursorX -= 307;
                        if (cursorX < 0) {
                            cursorX = 0;
                        }
                    }
                    // Lateral movement scales with this tick's distance and the steering factor,
                    // so a stopped car never turns.
                    baseLevels[0] += fixedMul(objectCount, steerFactor(cursorX));
                }
                int frame = steerFrame(cursorX);
                if (braking != 0) {
                    // Braking frames sit 7 past the steering frames.
                    frame += 7;
                }
                animState = frame;
                if (cameraTarget == 0) {
                    // The curve pushes the car sideways. Steering hard past ±771 into the drift,
                    // with rotation above the curve's threshold, starts slide mode 4 or 3.
                    int drift = curveDrift(objectCount);
                    baseLevels[0] -= drift;
                    if (curveDirection() != 0) {
                        if (drift > 0 && rotation > driftThreshold(curveIndex()) && cursorX > 771) {
                            setMode2(4);
                        } else if (drift < 0 && rotation > driftThreshold(curveIndex()) && cursorX < -771) {
                            setMode2(3);
                        }
                    }
                }
                // A jump fires on terrain at or below -(40 << 12), and at most once per bufferPos,
                // because bulletIndex records where the last one happened.
                if (bufferPos > bulletIndex && terrainHeight() <= -(40 << 12)) {
                    int jump = fixedMul(28 * ((terrainHeight() + 450560) / 70), velocity / 50);
                    // Launches too weak to reach 14336 are ignored and the car keeps driving.
                    if (jump >= 14336) {
                        animFrame = jump;
                        bulletIndex = bufferPos;
                        int ratio = fixedDiv(animFrame, 204800);
                        carAngle = fixedMul(animFrame, ratio) + fixedMul(2048, fixedMul(-204800, fixedMul(ratio, ratio)));
                        setMode2(9);
                    }
                }
                break;
            }

            case 3:
            case 4: {
                int top = topSpeed();
                int accelValue = 0;
                // In a slide, throttle (flag 15) adds a force reduced by rotation, and brake (flag
                // 16) applies gravityForce, with speed floored at 0.
                if (!isFlagged(16)) {
                    if (isFlagged(15)) {
                        gameOver = true;
                        accelValue = cursor - fixedMul(cursor, 204 * rotation);
                        velocity += accelValue * 125 / 1000;
                        if (velocity > top) {
                            velocity = top;
                        }
                    }
                } else {
                    accelValue = gravityForce;
                    velocity += accelValue * 125 / 1000;
                    if (velocity < 0) {
                        velocity = 0;
                        accelValue = 0;
                    }
                }
                objectCount = velocity * 125 / 1000 + fixedMul(accelValue, 32);
                if (!isFlagged(17)) {
                    if (isFlagged(18)) {
                        cursorX += 307;
                        if (cursorX > 857) {
                            cursorX = 857;
                        }
                    }
                } else {
                    cursorX -= 307;
                    if (cursorX < -857) {
                        cursorX = -857;
                    }
                }
                int drift = curveDrift(objectCount);
                int gearStep = top / 6;
                // The slide grows with how far velocity exceeds baseLine plus one sixth of top
                // speed for each threshold step. Below that limit the car steers normally.
                int limit = baseLine + gearStep * driftThreshold(curveIndex());
                int excess = velocity - limit;
                if (excess <= 0) {
                    baseLevels[0] += fixedMul(objectCount, steerFactor(cursorX));
                } else {
                    int slide = fixedDiv(fixedMul(drift, excess), gearStep);
                    baseLevels[0] -= slide;
                }
                // Adds 125 on each tick and advances one frame whenever the total exceeds 66,
                // keeping the remainder.
                jumpPower += 125;
                if (jumpPower > 66) {
                    int anim = mode - 3;
                    jumpPower -= 66;
                    // Changing slide direction restarts the animation, because frameIndex -1 wraps
                    // to frame 0.
                    if (boostLevel != anim) {
                        boostLevel = anim;
                        frameIndex = -1;
                    }
                    // advance to the next frame of the animation, wrapping around
                    short[] data = animSprite.getData();
                    int next = frameIndex + 1;
                    int base = 3 + data[1] * 7 + (anim << 1);
                    short frames = data[base + 1];
                    // The double modulo keeps the frame index between 0 and frames - 1 even when
                    // next is negative.
                    int wrapped = (next % frames + frames) % frames;
                    // Packs the frame number into the low 32 bits and that frame's table value
                    // into the high bits, then splits them into frameIndex and checkpoint.
                    long packed = wrapped | (long) data[data[base] + (wrapped << 1)] << 32;
                    frameIndex = (int) packed;
                    checkpoint = (int) (packed >> 32);
                }
                // The slide continues only while speed, drift direction, steering past ±771 and
                // the curve all still agree with the mode. Otherwise the car returns to driving.
                if (gearStep * driftThreshold(curveIndex()) <= velocity && drift != 0 && (mode != 3 || drift <= 0) && (mode != 4 || drift >= 0) && (mode != 3 || cursorX < -771)
                        && (mode != 4 || cursorX > 771) && curveDirection() != 0) {
                    break;
                }
                setMode2(2);
                break;
            }

            case 6:
            case 7:
                // In a bounce, animFrame is the vertical speed, reduced by 25600 each tick, and
                // airTime is the height it drives.
                animFrame -= 25600;
                airTime += animFrame * 125 / 1000;
                animState = 6;
                // Near the ground, speed drops by 32768 per tick.
                if (airTime < 2867) {
                    velocity -= 32768;
                }
                // On touchdown the vertical speed is flipped and scaled. bestMove keeps only the
                // first bounce, while coinCount is still 0.
                if (airTime <= 0 && animFrame < 0) {
                    airTime = 0;
                    animFrame = fixedMul(animFrame, -2048);
                    if (coinCount == 0) {
                        bestMove = animFrame;
                    }
                    // Small bounces settle the car. Once it has stopped, 8 such ticks (125 each,
                    // up to 1000) trigger recovery mode 8.
                    if (animFrame < 14336) {
                        coinCount += 125;
                        airTime = 0;
                        animFrame = 0;
                        if (velocity <= 0) {
                            velocity = 0;
                            if (coinCount >= 1000) {
                                setMode2(8);
                            }
                        }
                    }
                }
                // While moving, the curve still drifts the bouncing car sideways.
                if (velocity >= 0) {
                    objectCount = velocity * 125 / 1000;
                    baseLevels[0] -= curveDrift(objectCount);
                }
                break;

            case 8:
                // Recovery puts the car back in the centre, straight, with the throttle latch set,
                // then resumes driving.
                animState = 0;
                baseLevels[0] = 0;
                cursorX = 0;
                gameOver = true;
                objectCount = 0;
                setMode2(2);
                break;

            case 9: {
                animFrame -= 25600;
                airTime += animFrame * 125 / 1000;
                // Steering and over-speed braking work only while the height is at most 2867.
                if (airTime <= 2867) {
                    if (curveDirection() == 0 && velocity > topSpeed()) {
                        velocity -= 20480;
                        if (velocity < 0) {
                            velocity = 0;
                        }
                    }
                    if (!isFlagged(17)) {
                        if (isFlagged(18)) {
                            cursorX += 307;
                            if (cursorX > 857) {
                                cursorX = 857;
                            }
                        }
                    } else {
                        cursorX -= 307;
                        if (cursorX < -857) {
                            cursorX = -857;
                        }
                    }
                    animState = steerFrame(cursorX);
                }
                int step = velocity * 125 / 1000;
                baseLevels[0] += fixedMul(step, steerFactor(cursorX));
                // A car falling from above 2867 with straight frame 0 shows frame 5 instead.
                if (animFrame <= 0 && airTime > 2867 && animState == 0) {
                    animState = 5;
                }
                // Landing bounces the car like a crash, and a small rebound ends the jump back in
                // mode 2.
                if (airTime <= 0 && animFrame < 0) {
                    airTime = 0;
                    animFrame = fixedMul(animFrame, -2048);
                    bestMove = animFrame;
                    if (animFrame < 14336) {
                        airTime = 0;
                        animFrame = 0;
                        setMode2(2);
                    }
                }
                objectCount = velocity * 125 / 1000;
                break;
            }

            default:
                break;
        }
        // meter never goes above 100, although the crash paths keep adding to it.
        if (meter > 100) {
            meter = 100;
        }
        // keep the lateral position within the track bounds
        if (baseLevels[0] <= 49152) {
            if (baseLevels[0] < -49152) {
                baseLevels[0] = -49152;
            }
        } else {
            baseLevels[0] = 49152;
        }
        if (mode != 1) {
            // rotation is a band number derived from velocity over 34133. Mode 1 keeps its reset
            // value 0.
            rotation = (fixedDiv(velocity - 60, 34133) >> 12) + 1;
        }
        // Forward distance grows by this tick's objectCount in every mode; it is 0 after a mode-1
        // reset.
        baseLevels[1] += objectCount;
    }

}
