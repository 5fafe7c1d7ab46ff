package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that builds each menu or message screen from label tables and fits the visible rows
 * into a 208-pixel-high area. Builders must run in the order beginRecord, then addCharRecord for
 * each row, then buildResult.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    private volatile boolean running;
    private Object lock;
    public static int lastSelection = -1;
    protected int buttonX;
    protected int buttonY;
    protected char[] buffer;
    private int state;
    private char[][] labels;
    private int[] indexTable;
    private boolean dirty;
    private char[][] textLines;
    private short[] frameIndexes;
    private long startTime;
    private boolean altCounting;
    private int[] bonusTable;
    private int countNext;
    private int difficulty;
    private int cursor;
    private int displayedPage;
    private int cacheStart;
    private int[] columnTable;
    private int[] indexes;
    private short[] counters;
    private char[][] headingText;
    private AnimationSequence leftMenu;
    private AnimationSequence backCommand;
    private Object bitmapA;
    private Object altCmdHolder;
    private Object altLeftCommand;
    private Object cmdAccept;
    private Object cancelCommand;
    private Object alternateCommand;
    private int altCount;
    public Object primaryCommand;
    public Object secondaryCommand;
    public int pendingState;
    public char[] newChar;
    public AnimationSequence currentScreen;
    public char[] customLabel;
    public boolean leftCommand;
    int baseX;
    boolean baseVisible;
    int gemCount;
    int menuScroll;
    int currentIndex;
    int carEquippedIndex;
    int carUpgradeIndex;
    int pageVarB;
    char[][] helpLines;
    char[][] footerLines;
    boolean arcadeMode;
    int countA;
    int[] demoData2;
    short[] demoData;
    int bonusPoints;
    int pageVarA;
    String carModel;
    int val1;
    int limitB;

    protected final AnimationSequence buildScreen(int screenId) {

        AnimationSequence resultScreen = null;
        switch (screenId) {
            case 35:

                beginRecord(screenId, 13, null, -2, -1, bitmapA, null, backCommand);

                addCharRecord(
                        screenId,
                        0,
                        labelAt(42, headingText, 0),
                        null,
                        -1,
                        leftMenu
                );

                resultScreen = buildResult();
                break;

            case 40:
            case 39: {

                beginRecord(screenId, 11, screenId == 40 ? labelAt(45, this.headingText, 0) : labelAt(
                        44,
                        this.headingText,
                        0
                ), -2, -1, bitmapA, null, backCommand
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
                                leftMenu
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
                            if (altCounting) {
                                if (frameIndexes[bubble[i]] == frameIndexes[bubble[i - 1]]) {
                                    score = line;
                                } else {
                                    score = i + 1;
                                }
                            } else if (demoData[bubble[i]] == demoData[bubble[i - 1]]) {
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
                                        altCounting ? frameIndexes[bubble[i]] : demoData[bubble[i]],
                                        false
                                ),
                                null,
                                -1,
                                leftMenu
                        );
                    }
                }

                resultScreen = buildResult();
                // Store the one-based value of countNext. It is the same number screen 41 shows.
                pageVarB = countNext + 1;
                break;
            }
            case 41: {

                beginRecord(screenId, 13, null, -2, -1, bitmapA, null, backCommand);

                // The score comes from the same source as the ranking list: frameIndexes when
                // altCounting is set, otherwise demoData, both indexed by countA.
                int currentScore = altCounting ? frameIndexes[countA] : demoData[countA];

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
                            leftMenu
                    );
                } else {
                    addCharRecord(
                            screenId,
                            1,
                            labelAt(57, this.headingText, 0),
                            new char[][]{record.toString().toCharArray(), data.toString().toCharArray()},
                            -1,
                            leftMenu
                    );
                }
                resultScreen = buildResult();
                break;
            }
            case 42:
            case 43:
            case 36:

                beginRecord(screenId, 12, labelAt(43, this.headingText, 0), -2, -1, bitmapA, null, backCommand);
                addCharRecord(
                        screenId,
                        0,
                        labelAt(buttonX + val1, this.headingText, 0),
                        null,
                        -1,
                        leftMenu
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
                        leftMenu
                );
                addCharRecord(
                        screenId,
                        2,
                        labelAt(47, this.headingText, 0),
                        new char[][]{
                            ("" + currentIndex).toCharArray()
                        },
                        -1,
                        leftMenu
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
                            leftMenu
                    );
                    addCharRecord(
                            screenId,
                            4,
                            labelAt(51, this.headingText, 0),
                            new char[][]{
                                ("" + bonusPoints).toCharArray()
                            },
                            -1,
                            leftMenu
                    );
                }
                resultScreen = buildResult();
                break;
            case 44:

                beginRecord(screenId, 13, null, -2, -1, bitmapA, null, backCommand);

                // Values of limitB from 16 up show only label 59. Below 16, label 49 is filled
                // with four arguments.
                if (limitB < 16) {
                    char[][] param = new char[4][];

                    // carUpgradeIndex is one-based. The remainder by 3 picks one of labels 53 to
                    // 55, and the quotient plus one gives a level. For example, 5 gives index 4,
                    // which selects label 54 and the text " 2".
                    int index = carUpgradeIndex - 1;
                    param[0] = labelAt(buttonX + limitB, headingText, 0);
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
                            leftMenu
                    );
                } else {
                    addCharRecord(screenId, 0, labelAt(59, headingText, 0), null, -1, leftMenu);
                }

                resultScreen = buildResult();
                break;
            case 37:

                beginRecord(screenId, 13, null, -2, -1, bitmapA, null, backCommand);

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
                            leftMenu
                    );
                } else {
                    addCharRecord(
                            screenId,
                            0,
                            labelAt(100, headingText, 0),
                            null,
                            -1,
                            leftMenu
                    );
                }

                resultScreen = buildResult();
                break;
            case 38: {

                beginRecord(screenId, 13, null, -2, -1, bitmapA, null, backCommand);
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
                        leftMenu
                );

                resultScreen = buildResult();
                break;
            }
            case 45:

                beginRecord(screenId, 14, null, -2, -1, cmdAccept, cancelCommand, backCommand);

                addCharRecord(screenId, 1, labelAt(19, headingText, 0), null, -1, leftMenu);

                resultScreen = buildResult();
                break;
            case 46: {

                char[][] param = new char[4][];
                // Only the first of the four argument slots is filled here.
                param[0] = Integer.toString(baseX).toCharArray();

                beginRecord(screenId, 14, null, -2, -1, cmdAccept, cancelCommand, backCommand);

                addCharRecord(
                        screenId,
                        1,
                        labelAt(98, headingText, 0),
                        param,
                        -1,
                        leftMenu
                );

                resultScreen = buildResult();
                break;
            }
            case 47:

                beginRecord(screenId, 14, null, -2, -1, cmdAccept, cancelCommand, backCommand);
                addCharRecord(
                        screenId,
                        1,
                        labelAt(99, headingText, 0),
                        null,
                        -1,
                        leftMenu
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
                currentImage = ((newChar.length == 0) ? null : (bitmapA));
                lskImageA = ((newChar.length == 0) ? null : alternateCommand);

                beginRecord(
                        screenId,
                        3,
                        null,
                        vspaceA,
                        -1,
                        currentImage,
                        lskImageA,
                        backCommand
                );
                // The rows on this screen use backCommand, where the other builders use leftMenu.
                addCharRecord(screenId, 0, labelAt(58, headingText, 0), null, -1, backCommand);
                addCharRecord(
                        screenId,
                        1,
                        dotSeq,
                        null,
                        -1,
                        backCommand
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

                            beginRecord(74, 14, null, -1, -1, cmdAccept, cancelCommand, backCommand);

                            // carModel must be non-null for ids 74, 76 and 80 because equals is
                            // called on it.
                            if (!carModel.equals("CNG")) {
                                addCharRecord(
                                        74,
                                        0,
                                        labelAt(87, headingText, 0),
                                        null,
                                        -1,
                                        leftMenu
                                );
                            } else {
                                addCharRecord(
                                        74,
                                        0,
                                        labelAt(86, headingText, 0),
                                        null,
                                        -1,
                                        leftMenu
                                );
                            }
                            resultScreen = buildResult();
                            break;
                        case 75:

                            beginRecord(75, 13, null, -2, -3, bitmapA, null, backCommand);
                            addCharRecord(
                                    75,
                                    0,
                                    labelAt(11, headingText, 0),
                                    null,
                                    -1,
                                    leftMenu
                            );
                            resultScreen = buildResult();
                            break;
                        case 76:

                            beginRecord(76, 14, null, -1, -1, cmdAccept, cancelCommand, backCommand);

                            if (carModel.equals("CNG")) {
                                addCharRecord(
                                        74,
                                        0,
                                        labelAt(83, headingText, 0),
                                        null,
                                        -1,
                                        leftMenu
                                );
                            } else {
                                addCharRecord(
                                        74,
                                        0,
                                        labelAt(85, headingText, 0),
                                        null,
                                        -1,
                                        leftMenu
                                );
                            }
                            resultScreen = buildResult();
                            break;
                        case 77:

                            beginRecord(77, 13, null, -2, -3, bitmapA, null, backCommand);
                            addCharRecord(
                                    77,
                                    0,
                                    labelAt(82, headingText, 0),
                                    null,
                                    -1,
                                    leftMenu
                            );
                            resultScreen = buildResult();
                            break;
                        case 78: {

                            beginRecord(78, 13, null, -2, -3, bitmapA, null, backCommand);
                            // A non-null customLabel replaces the default text, which is taken
                            // from column 1 of the label table instead of column 0.
                            char[] pMessage = customLabel == null
                                    ? labelAt(12, headingText, 1)
                                    : customLabel;

                            addCharRecord(
                                    78,
                                    0,
                                    pMessage,
                                    null,
                                    -1,
                                    leftMenu
                            );

                            resultScreen = buildResult();
                            break;
                        }
                        case 79:

                            beginRecord(79, 13, null, -2, -3, bitmapA, null, backCommand);

                            if (customLabel == null) {
                                addCharRecord(
                                        78,
                                        0,
                                        labelAt(84, headingText, 0),
                                        null,
                                        -1,
                                        leftMenu
                                );
                            } else {
                                addCharRecord(
                                        79,
                                        0,
                                        customLabel,
                                        null,
                                        -1,
                                        leftMenu
                                );
                            }

                            resultScreen = buildResult();
                            break;
                        case 80:
                            // In arcade mode, any model other than SPR or NXT is redirected to
                            // screen 74 and the state is switched to match. SPR and NXT go through
                            // setCamera and selectItem instead, and build no screen here.
                            if (arcadeMode) {

                                if (!carModel.equals("SPR") && !carModel.equals("NXT")) {
                                    resultScreen = buildScreen(74);
                                    switchState(74);
                                    break;
                                }
                                setCamera(78, 36);
                                selectItem(getCount(), null, "", true);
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
            primaryCommand = resultScreen.slots[4];
            secondaryCommand = resultScreen.slots[5];
        }
        return resultScreen;
    }

    /**
     * Builds the screen for nFlag according to the mode returned by peekValue, then sizes its
     * scrolling area. The height left for content is stored in state.
     */
    public final AnimationSequence showScreen(int nFlag) {

        int mode = peekValue();

        // This is read before any builder runs, so the checks below compare against the type of
        // the screen being left.
        int prevType = currentScreen.getType();

        AnimationSequence nextScreen = null;

        switch (mode) {
            case 9:

                beginRecord(3, 2, labelAt(21, headingText, 0), -3, -3, null, null, backCommand);

                addCharRecord(
                        3,
                        0,
                        labelAt(102, helpLines, 1),
                        null,
                        -1,
                        leftMenu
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
                                altLeftCommand,
                                altCmdHolder,
                                backCommand
                        );

                        addCharRecord(69, 4, labelAt(16, headingText, 0), null, -1, backCommand);
                        addCharRecord(69, 5, labelAt(20, headingText, 0), null, 71, backCommand);
                        addCharRecord(
                                69,
                                6,
                                labelAt(28, headingText, 0),
                                new char[][]{
                                    leftCommand
                                    ? labelAt(26, headingText, 0)
                                    : labelAt(27, headingText, 0)
                                },
                                -1,
                                backCommand
                        );
                        addCharRecord(69, 7, labelAt(9, headingText, 0), null, 73, backCommand);
                        addCharRecord(69, 8, labelAt(18, headingText, 0), null, 70, backCommand);

                        nextScreen = buildResult();
                        break;
                    case 70:

                        beginRecord(70, 14, null, -1, 69, cmdAccept, cancelCommand, backCommand);

                        addCharRecord(70, 0, labelAt(17, headingText, 0), null, -1, leftMenu);

                        nextScreen = buildResult();
                        break;

                    case 71:
                    case 72:

                        // Flags 71 and 72 both build record 70 and differ from flag 70 only in
                        // using label 19.
                        beginRecord(70, 14, null, -1, 69, cmdAccept, cancelCommand, backCommand);

                        addCharRecord(70, 0, labelAt(19, headingText, 0), null, -1, leftMenu);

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
                int headerHeight = (nextScreen.getHeaderLines() != null)
                        ? backCommand.getLineHeight() * nextScreen.getHeaderLines().length + 1
                        : 0;
                int titleHeight = backCommand.getLineHeight() + 1;
                int footerHeight = 0;
                if (nextScreen.getType() == 8 && footerLines != null) {
                    // Each footer line takes lineHeight + 3, and the gap after the last line is
                    // removed. With two lines of height 12, that gives 2 * 15 - 3 = 27.
                    footerHeight = footerLines.length * (leftMenu.getLineHeight() + 3) - 3;
                }
                // This is the height left for list rows. With lineHeight 12, two header lines, no
                // band and no footer, the result is 208 - 25 - 13 = 170.
                state = 208 - headerHeight - titleHeight - bandHeight - footerHeight;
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
                    int rowHeight = backCommand.getLineHeight() + 3;
                    int visibleRows = state / rowHeight;
                    int itemCount = nextScreen.getItemCount();
                    int available = state;
                    // When the items do not all fit, two line heights are taken from the list
                    // area. With state 170 and rows of 15, 11 rows fit, so a twelfth item reduces
                    // the area to 146.
                    if (itemCount > visibleRows) {
                        available -= backCommand.getLineHeight() << 1;
                    }
                    pushSlot(
                            available,
                            nextScreen.getItemCount(),
                            backCommand.getLineHeight() + 3,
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
                int headerHeight = (nextScreen.getHeaderLines() != null)
                        ? backCommand.getLineHeight() * nextScreen.getHeaderLines().length
                        : backCommand.getLineHeight();
                state = 208 - backCommand.getLineHeight() - headerHeight - bandHeight;
                if (prevType != 0 && prevType != 1 && prevType != 15
                        && prevType != 10 && prevType != 3 && prevType != 4) {
                    decrementFrame();
                }
                // Content height is measured from the first column of rows, so getRows must return
                // at least one array. Each row costs leftMenu's line height plus 3.
                int contentHeight = nextScreen.getRows()[0].length * (leftMenu.getLineHeight() + 3);
                int available = state;
                if (contentHeight > available) {
                    available -= backCommand.getLineHeight() << 1;
                }
                pushSlot(
                        available,
                        nextScreen.getItemCount(),
                        leftMenu.getLineHeight() + 3,
                        0,
                        false);
                break;
            }
            default:
                break;
        }

        return nextScreen;
    }

}
