package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    // --- Static Fields ---
    public static int selectedIndex = -1;
    static int baseY;

    // --- Instance Fields ---
    private int state;
    private Vector eventQueue;
    private boolean active;
    private boolean dirty;
    private int animFrame;
    private boolean fadeActive;
    private int[] frameData;
    private int phase;
    private int borderColor;
    private int speed;
    private int angle;
    private int maxDepth;
    private int cursorX2;
    private int bottom;
    private int cooldown;
    private int baseDistance;
    private int anchorLevel;
    private int cameraHeight;
    private int invulnerable;
    private int coinCount;
    private int playerY;
    private int lastHit;
    private int offsetY;
    private int level;
    private boolean backShown;
    private int frameLimit;
    private int frameSize;
    private int bankIndex;
    private int bankCount;
    private int targetSpeed;
    private Random random;
    private int speedLevel;
    private int counter;

    // --- Package-Private Fields ---
    int flagPosition;
    int bodyId;
    int frameB;
    Animation anims;
    int bonusCount;
    boolean dead;
    int distanceCovered;
    int[] carPositions;
    int[] carPositionPrev;
    int cachedScore;
    int verticalSpeed;
    int cursorX;
    int offsetX;
    int checkpoint;
    int currentIndex;
    int[] carSize;
    int countNext;
    int carIndex;
    boolean ghostMode;
    int currentKey;
    boolean active2;
    int[] ghostTimes;
    int[] carEnd;
    int[] carHeading;
    int ammo;
    int speedBoost;
    int balance;
    int damping;
    int bottomBadgeId;
    int currentSlide;
    int cameraLag;
    int bonus;

    // --- Instance Methods ---
    protected final void updatePhysics() {
        // The start-of-tick position is saved so setState(5) can undo this tick's move.
        System.arraycopy(carPositions, 0, carPositionPrev, 0, 2);
        int flag = flagPosition;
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
                    long invulnLong = Animation.nextFrame(anims.getSequences(), invulnFrame, playerY + 1);
                    playerY = (int) invulnLong;
                    bottomBadgeId = (int) (invulnLong >> 32);
                }
                // State 3 or 4 holds only while past the boundary, with damage of the matching
                // sign and offsetX still beyond ±771. Otherwise the state returns to 2.
                if (segment * classifyLevel(currentSlot()) <= distanceCovered && obstacleDamage != 0 && (flag != 3 || obstacleDamage <= 0) && (flag != 4 || obstacleDamage >= 0) && (flag != 3 || offsetX < -771) && (flag != 4 || offsetX > 771) && isWide() != 0) {
                    break;
                }
                setState(2);
                break;
            }
            case 6:
            case 7: {
                verticalSpeed -= 20480;
                cachedScore += verticalSpeed * 100 / 1000;
                bodyId = 10;
                frameB = 10;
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
                    // Only the first bounce after entering state 6 sets damping, because cursorX2
                    // is zeroed there.
                    if (cursorX2 == 0) {
                        damping = verticalSpeed;
                    }
                    if (verticalSpeed < 14336) {
                        cursorX2 += 100;
                        cachedScore = 0;
                        verticalSpeed = 0;
                        if (distanceCovered <= 0) {
                            distanceCovered = 0;
                            // It takes ten stopped ticks (100 each) at zero distance before state
                            // 8 resets.
                            if (cursorX2 >= 1000) {
                                setState(8);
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
                    frameB = bodyId;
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
                        this.setState(2);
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
                frameB = newBodyId;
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
                            this.setState(4);
                        } else if (lateralShift < 0 && level > classifyLevel(currentSlot()) && offsetX < -771) {
                            this.setState(3);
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
                        this.setState(9);
                    }
                }
                break;
            }
            case 8: {
                frameB = 0;
                bodyId = 0;
                carPositions[0] = 0;
                offsetX = 0;
                fadeActive = true;
                cursorX = 0;
                this.setState(2);
            }
            default: {
                break;
            }
        }
        if (frameLimit != -1) {
            // This plays once. A return to frame 0 after the first frame ends it and sets ammo to
            // -1.
            long frameLong = Animation.nextFrame(anims.getSequences(), frameLimit, lastHit + 1);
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

    protected final void setState(int n) {
        bottomBadgeId = -1;
        int n2 = flagPosition;
        flagPosition = n;
        // The arrays exist only after the first call out of state 0. Until then carPositions is
        // null, so this must run before updatePhysics.
        if (n2 == 0) {
            carPositions = new int[2];
            carPositionPrev = new int[2];
        }
        switch (n) {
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
                frameB = 0;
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
                // From 6 only flagPosition changes. From 7, slow hits restore the saved position
                // and resume state 7.
                if (n2 != 7) {
                    if (n2 != 6) {
                        // Up to 68266 the hit costs level * 10 / 6 (level 6 gives 10) and caps
                        // distance at 34133. Past it, the cost is level * 15 / 6 (15) and the
                        // state becomes 6.
                        if (distanceCovered <= 68266) {
                            // A repeat hit while already in state 5 is not charged again.
                            if (n2 != 5) {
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
                        cursorX2 = 0;
                        checkpoint += level * 15 / 6;
                        this.setState(6);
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
                this.setState(7);
                return;
            }
            case 6: {
                // This is about half the distance. For example, 68266 gives 25 * 1365 = 34125.
                verticalSpeed = 25 * (distanceCovered / 50);
                return;
            }
            case 3: 
            case 4: {
                bodyId = 7 + (n - 3);
                frameB = bodyId;
            }
        }
    }

    void setSubState(int n) {
        int n2 = speedBoost;
        speedBoost = n;
        switch (n) {
            case 0: {
                // With no cars the chain goes to sub-state 4 only in ghost mode. Otherwise it does
                // nothing.
                if (carIndex <= 0) {
                    if (ghostMode) {
                        carEnd = new int[2];
                        carHeading = new int[2];
                        active2 = true;
                        cameraLag = 0;
                        balance = 0;
                        speed = 0;
                        anchorLevel = -1;
                        this.setSubState(4);
                    }
                    return;
                }
                carEnd = new int[2];
                carHeading = new int[2];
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
                active2 = true;
                counter = 0;
                balance = 0;
                dirty = false;
                // Coming from 3, the spawn is anchored to the shared baseY rather than ahead of
                // the car.
                if (n2 != 3) {
                    carEnd[1] = carPositions[1] + 221184;
                    carHeading[1] = carPositions[1] + 221184;
                    cameraLag = distanceCovered;
                } else {
                    carEnd[1] = baseY + 16384;
                    carHeading[1] = baseY + 16384;
                    cameraLag = 102400;
                }
                int n3 = carPositions[0];
                int n4 = carSize[0] / 2;
                // The obstacle goes to the side opposite the player. For a player on the left, it
                // is at least 8192 clear of the car's far edge and at most 16384 from centre.
                int n5 = n3 < 0 ? Math.max(n3 + carSize[0] + 8192, -16384) : -16384 + n4;
                int n6 = 0;
                if (n3 < 0) {
                    n6 = 16384 - n4;
                } else {
                    n6 = Math.min(n3 - carSize[0] - 8192, 16384);
                }
                // Masking clears the sign bit so % gives 0..(n6 - n5 - 1). n6 must exceed n5, and
                // equal values make % throw.
                carEnd[0] = (random.nextInt() & Integer.MAX_VALUE) % (n6 - n5) + n5;
                // frameSize must be at least 1. Both paths here keep it between 1 and carIndex.
                int n7 = ghostTimes[frameSize - 1];
                // With n7 = 50: coinCount 20480, offsetY 221184 − 204800 = 16384, bankCount 33792
                // * 50 / 100 = 16896.
                coinCount = n7 * 40960 / 100;
                maxDepth = 202752;
                offsetY = 221184 - n7 * 409600 / 100;
                bankCount = maxDepth / 6 * n7 / 100;
                return;
            }
            case 1: {
                active2 = false;
                cooldown = 81920;
                speedLevel = 81920;
            }
        }
    }

}
