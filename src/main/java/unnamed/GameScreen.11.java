package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private volatile boolean running;
    public static int selectedIndex = -1;
    static int camBase;
    static int camDivisor;
    protected int blockX;
    private int state;
    private char[][] lines;
    private boolean dirty2;
    private int[] segmentLengths;
    private boolean dirty;
    private char[][] labels;
    private int[] itemFlags;
    private int[] deltaValues;
    private AnimationSequence hintSprite;
    private boolean fadeActive;
    private int[] bendAmounts;
    private short[] frameIndexes;
    private long startTime;
    private Vector history;
    private int[] cellBase;
    private boolean altCounting;
    private int[] bonusTable;
    private int[] frameData;
    private int phase;
    private int borderColor;
    private int lapCount;
    private int altCount2;
    private int pendingState;
    private int difficulty;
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
    private int activeVoices;
    private int barCount;
    private int[] indexes;
    private boolean flashOn;
    private short[] counters;
    private char[][] hudText;
    private AnimationSequence bossSprite;
    private char[][] headingText;
    private AnimationSequence leftMenu;
    private AnimationSequence backCommand;
    private boolean fullGrid;
    private Object bitmapA;
    private Object altCmdHolder;
    private Object altLeftCommand;
    private Object beepHighImage;
    private Object bitmapE;
    private byte[] hudBytes;
    private int[] colorTable;
    private byte[] tileBytes;
    private short[] barPositions;
    private short[] barIndexes;
    private byte[] barTypes;
    private int barCount2;
    private int[] barData;
    private int nextState;
    private char[] playerName;
    private int captionIndex;
    private int cacheStart;
    public short[] cursorData;
    public Object leftItem;
    public Object rightItem;
    public int focusIndex;
    public char[] secondText;
    public AnimationSequence currentScreen;
    public int activeTimer;
    int baseX;
    int[] bonusTimes;
    int[] rowEnds;
    int[] permutation;
    AnimationSequence bodySprite;
    AnimationSequence anims;
    AnimationSequence shadowSprite;
    int bonusCount;
    boolean dead;
    int[] carPositionPrev;
    int offsetX;
    int currentIndex;
    int gemCount;
    int carIndex;
    Image backgroundImage;
    char[][] helpLines;
    Image carImage;
    Image bgImage;
    Image bgImage2;
    int[] lapTimes;
    AnimationSequence tileSprite;
    AnimationSequence menuState;
    String subtitleText;
    int frameDelay;
    boolean arcadeMode;
    int countA;
    int limitA;
    int[] demoTable;
    short[] demoData;
    int countC;
    int bonusPoints;
    int bestSlot;
    boolean ghostMode;
    int[] altEnds;
    int[][] altGrid;
    int[] altRow;
    int altCount;
    boolean active2;
    int[] ghostTimes;
    int[] carEnd;
    int[] carHeading;
    int countdown;
    String carModel;
    boolean awaitingInput;
    DialogManager connector;
    int attemptCount;
    int distance;
    int[] averages;
    boolean finished;

    private void advanceStage() {
        final int[] row;
        int k;
        final int finalPos;
        final int[] indices;
        final int target;
        final int newRank;
        bonusTable[this.altCount] = this.distance;
        row = altGrid[attemptCount];
        // The stored row is replaced when it is empty (fourth value 0) or when its fourth value is
        // above distance.
        if (row[3] == 0 || row[3] > distance) {
            System.arraycopy(averages, 0, altGrid[attemptCount], 0, 4);
        }
        if (arcadeMode) {
            insertIntoRow(attemptCount, playerName, distance, true);
            sortedOrder(true);

            // every slot except the current one
            indices = new int[5];
            // The finishing place is zero-based. counters[place] holds the points for that place.
            // The player's points go to altCount, and the other places go to the other five slots
            // through permutation.
            finalPos = currentIndex - 1;
            k = 0;
            for (int i = 0; i < 6; i++) {
                if (i != altCount) indices[k++] = i;
            }
            // demoTable holds the best place counted so far for this stage, or -1 when none is
            // counted. Points are only reassigned when the new place is better. The removal loop
            // relies on permutation being the same as when those points were given.
            if ((target = demoTable[attemptCount]) != -1) {
                if (target > finalPos) {
                    // take back the points given for the old place, then give those of the new one
                    k = 0;
                    for (int slot = 0; slot < 6; slot++) {
                        if (slot != target) {
                            final int idx = indices[permutation[k]];
                            demoData[idx] = (short) (demoData[idx] - counters[slot]);
                            k++;
                        } else {
                            demoData[altCount] = (short) (demoData[altCount] - counters[slot]);
                        }
                    }
                    k = 0;
                    for (int slot = 0; slot < 6; slot++) {
                        if (slot != finalPos) {
                            final int idx = indices[permutation[k]];
                            demoData[idx] = (short) (demoData[idx] + counters[slot]);
                            k++;
                        } else {
                            demoData[altCount] = (short) (demoData[altCount] + counters[slot]);
                        }
                    }
                    demoTable[attemptCount] = finalPos;
                }
            } else {
                k = 0;
                for (int slot = 0; slot < 6; slot++) {
                    if (slot != finalPos) {
                        final int idx = indices[permutation[k]];
                        demoData[idx] = (short) (demoData[idx] + counters[slot]);
                        k++;
                    } else {
                        demoData[altCount] = (short) (demoData[altCount] + counters[slot]);
                    }
                }
                demoTable[attemptCount] = finalPos;
            }
            flashOn = false;
            if (altRow[attemptCount] < bonusPoints) {
                altRow[attemptCount] = bonusPoints;
            }
            // The length check keeps indexes from being read past its end once every gem is
            // earned.
            if (gemCount < indexes.length && sumCounts() >= indexes[gemCount]) {
                gemCount++;
                flashOn = true;
            }
            newRank = distance;
            if (newRank < altEnds[attemptCount]) {
                // This adds the gain in whole tens. For example, an old value of 1234 and a new
                // one of 1187 add 123 - 118 = 5.
                countC += altEnds[attemptCount] / 10 - newRank / 10;
                altEnds[attemptCount] = newRank;
            }
            pendingState = sumCounts();
            altCounting = true;
            // altCounting stays true only from attempt 15 on. Before that, clearing attempt limitA
            // raises it by one.
            if (attemptCount < 15) {
                altCounting = false;
                if (attemptCount == limitA) {
                    limitA++;
                }
            }
            if (altCounting) {
                altCount2 = countC;
                frameIndexes = new short[6];
                System.arraycopy(demoData, 0, frameIndexes, 0, 6);
                if (!hasText()) {
                    insertKey(playerName, altCount2);
                }
                // initCounters also resets altCount and countA, so both are saved and restored
                // around it.
                final int savedAlt = altCount;
                final int savedCount = countA;
                initCounters();
                altCount = savedAlt;
                countA = savedCount;
            }
            saveRecords(1);
        }
        // Outside arcade mode, going past baseX leads to state 14 and skips replaceTop.
        if (!arcadeMode && currentIndex > baseX) {
            setViewport(1, 0);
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
        final int excluded = altCount;
        final int[] indices = new int[5];
        int k2 = 0;
        for (int slot = 0; slot < 6; slot++) {
            if (slot != excluded) indices[k2++] = slot;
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
    public final AnimationSequence buildResult() {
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
                final AnimationSequence anim = hintSprite;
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
                                   final AnimationSequence source) {
        hintSprite = new AnimationSequence(false);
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
        hintSprite.setSelection(-1);
        hintSprite.layout();
        hintSprite.data[7] = null;
    }

    public final void addCharRecord(final int id, final int slot, final char[] text,
                                     final char[][] fallback, final int nextId,
                                     final AnimationSequence img) {
        // beginRecord must already have run, because the wrap width comes from hintSprite.
        final char[][] line = buildLabels(text, fallback, hintSprite.textWidth(), img);
        if (history == null) {
            history = new Vector(2);
        }
        history.addElement(line);
        history.addElement(new int[] { slot, nextId });
    }

    private AnimationSequence buildRecord(final int id, final int menuIdx, final int extra,
                                          final char[][] textArr, final int textOffset, final int textIndex,
                                          final char[][] extraStrings, final char[] subtitle) {
        Object backItem = null;
        if (id == 16 || id == 17 || id == 18) {
            backItem = altCmdHolder;
        }
        beginRecord(id, 9, subtitle, -2, extra, bitmapA, backItem, backCommand);
        addCharRecord(id, 0, labelAt(textIndex, textArr, textOffset), extraStrings, -1, leftMenu);
        return buildResult();
    }

    protected final AnimationSequence buildMenuRecord(final int id, final int flags) {
        switch (id) {
            case 15:
            case 73: {
                // Entries 0 and 1 lead to records 16 and 17. Ids not listed here return null.
                beginRecord(id, 1, labelAt(9, headingText, 0), -2, flags, altLeftCommand, altCmdHolder, backCommand);
                addCharRecord(id, 0, labelAt(23, headingText, 0), null, 16, leftMenu);
                addCharRecord(id, 1, labelAt(22, headingText, 0), null, 17, leftMenu);
                return buildResult();
            }
            case 16:
                return buildRecord(id, 9, flags, headingText, 0, 24, null, labelAt(23, headingText, 0));
            case 17: {
                final char[][] extraStrings = new char[2][];
                // beepHighImage must hold a char[], or this cast throws. The second entry stays
                // null.
                extraStrings[0] = (char[]) beepHighImage;
                return buildRecord(id, 9, flags, headingText, 0, 39, extraStrings, labelAt(22, headingText, 0));
            }
        }
        return null;
    }

    protected final AnimationSequence buildConfirmMenu() {
        final int slot1;
        final int slot2;
        final int slot0;
        final int itemStart;
        final int itemEnd;
        slot0 = 13;
        itemStart = 50;
        slot1 = -3;
        // The back command is offered only when barCount is non-zero.
        slot2 = ((barCount == 0) ? -3 : -1);
        beginRecord(itemStart, slot0, null, slot1, slot2, null,
                (barCount == 0) ? null : bitmapE, backCommand);
        itemEnd = 13;
        addCharRecord(50, 0, labelAt(itemEnd, headingText, 0), null, -1, leftMenu);
        AnimationSequence menu = buildResult();
        menu.setTimeout(60000);
        return menu;
    }

    private void onStateChange(final int stateA, final int stateB) {
        switch (stateB) {
            case 1:
                pushValue2(14);
                pushValue2(18);
                pushValue2(1);
                pushValue2(2);
                pushValue2(19);
                pushValue2(16);
                pushValue2(0);
                pushValue2(15);
                pushValue2(17);
                pushValue2(3);
                pushValue2(4);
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
                    bendAmounts = null;
                    deltaValues = null;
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
                    bgImage2 = null;
                    bgImage = null;
                    checkpoints = null;
                    bodySprite = null;
                    shadowSprite = null;
                    carEnd = null;
                    carHeading = null;
                    anims = null;
                    ghostTimes = null;
                    carIndex = 0;
                    active2 = false;
                    bossSprite = null;
                    resetState();
                }
                leftItem = null;
                rightItem = null;
                pushValue2(4);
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
                        // mode, indexes 2 and 3 are skipped, so 1 moves on to 4. Before attempt 8,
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
                        if (attemptCount < 8 && 88 + selectedIndex == 93) {
                            selectedIndex = 0;
                        }
                        if (stateA == 3) {
                            helpLines = null;
                            resetState();
                        }
                        AnimationSequence.clearCache();
                        pushValue2(8);
                        pushValue2(6);
                        pushValue2(9);
                        if (!arcadeMode || ghostMode) {
                            pushValue2(7);
                        }
                        pushValue2(13);
                        pushValue2(10);
                        pushValue2(12);
                        pushValue2(11);
                        pushValue2(5);
                    }
                    stopTrack(0, true);
                    leftItem = null;
                    rightItem = null;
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
                            setCamera(79, 80);
                            selectItem(distance, intsToString(averages), "rally" + Integer.toString(attemptCount), false);
                            return;
                        }
                        switchState(36);
                        return;
                    }
                    if (hasText() && !awaitingInput) {
                        if (carModel.equals("SPR") || carModel.equals("NXT")) {
                            setCamera(79, advanceCounter());
                            selectItem(distance, intsToString(averages), "rally" + Integer.toString(attemptCount), false);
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
                    if (countdown != -1) {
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
                pushValue2(0);
                pushValue2(4);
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

    public final void setPendingResult(final AnimationSequence results) {
        final int next = nextState;
        // running acts as a one-shot flag set by playRallySound. The first result after it sends a
        // request with status - 2 and returns without switching state. Later results switch to the
        // saved next state.
        if (running) {
            running = false;
            connector.request("rally" + Integer.toString(attemptCount), results.status - 2, 1, this);
            return;
        }
        menuState = results;
        switchState(next);
    }

    protected final void playRallySound() {
        running = true;
        connector.request("rally" + Integer.toString(attemptCount), 0, 1, this);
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
        this.cursorData[base + 7] = (short) 0;
        this.cursorData[base + 6] = (short) 0;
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
        if (barCount2 < limit && type != -1) {
            barPositions[barCount2] = (short) position;
            barIndexes[barCount2] = (short) index;
            itemFlags[barCount2] = flags;
            barTypes[barCount2] = (byte) type;
            barCount2++;
        }
    }

    /**
     * With a bend, the segment is treated as a circular arc of radius bend. Its centre is offset
     * from start along direction. The view ray for this row is cut against that circle, and the
     * depth (z) of the crossing is returned. The result is -1 when the ray misses the circle or
     * runs parallel to a straight segment.
     */
    private int projectDistance(final int row, final int segment, final int[] start, final int[] end, final int[] direction) {
        if (bendAmounts[segment] != 0) {
            final int[] center = popIntPool();
            final int bend = bendAmounts[segment];
            final int[] offset = scaleVec(direction, bend, popIntPool());
            final int[] centerPos = addVec3(start, offset, center);
            final int[] near = makeVec3(0, camBase, 0);
            // The far point's height depends on the screen row. For example, row 0 gives camBase +
            // 16384, and row == camDivisor gives camBase - 16384. camDivisor must not be zero.
            final int[] far = makeVec3(0, camBase + 16384 - (row << 15) / camDivisor, 16384);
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
        // camBase cancels out here, so slope is 16384 - (row << 15) / camDivisor.
        final int slope = camBase + 16384 - (row << 15) / camDivisor - camBase;
        final int scaledBase = mulFixed(-16384, camBase);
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
     * that already overlap at their current positions also give -1, because the sweep only runs
     * when they don't.
     */
    public static final int segmentsIntersect(final int[] prevA, final int[] posA, final int[] sizeA, final int[] prevB, final int[] posB, final int[] sizeB) {
        final int[] moveA = new int[2];
        GameScreen.subVec2(prevA, posA, moveA);
        final int[] moveB = new int[2];
        GameScreen.subVec2(prevB, posB, moveB);
        final int[] relative = new int[2];
        GameScreen.subVec2(moveB, moveA, relative);
        final int[] enter = GameScreen.makeVec2(0, 0);
        // Entry times start at 0 and leave times at 4096, so an axis that is never narrowed places
        // no limit on the contact time.
        final int[] leave = GameScreen.makeVec2(4096, 4096);
        if (!GameScreen.rectsOverlap(posA[0], posA[1], sizeA[0], sizeA[1], posB[0], posB[1], sizeB[0], sizeB[1])) {
            for (int axis = 0; axis < 2; axis++) {
                final int startA = posA[axis];
                final int endA = startA + sizeA[axis];
                final int startB = posB[axis];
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

}
