package unnamed;
import java.util.Random;

public final class RallyGame extends GameCanvas implements Runnable {

    public static int NONE_INDEX = -1;

    protected int levelTextBase;

    protected char[] charTable;

    private int numLevels;

    private int levelCap;

    private short[] altScores;

    private boolean useAltScores;

    private int[] totals;

    private int rank;

    private int distance;

    private int rowCount;

    private int columnCount;

    private int cameraY;

    private int[] palette;

    private byte[] byteData;

    private byte[] byteBuffer;

    private short[] tileIndices;

    private byte[] bytesCache;

    private int[] targets;

    private short[] levelGoals;

    private Node mainNode;

    private char[][] texts;

    private Node bodyStyle;

    private Node headerStyle;

    private Object cmdOk;

    private Object cmdYes;

    private Object cmdNo;

    private Object cmdClear;

    private Random random;

    int[] values;

    int score;

    boolean showDifficulty;

    boolean needsActivation;

    int selectedPlayer;

    short[] scores;

    int currentGoal;

    int[] results;

    int[][] stageRecords;

    int currentPlayer;

    int currentStage;

    int nextStage;

    int shownRank;

    /**
     * Builds the dialog or ranking screen for the given id. Every branch that returns must go
     * through finishScreen, because the result is read for layoutWidth and layoutHeight below. An
     * id that matches no case, or an unknown id in extended mode, leaves screen null and throws
     * there.
     */
    protected final Node buildScreen(int i) {
        Node screen = null;
        switch (i) {
            case 35:
                beginScreen(i, 13, null, -2, -1, cmdOk, null, headerStyle);
                addText(i, 0, getText(42, texts, 0), null, -1, bodyStyle);
                screen = finishScreen();
                break;
            case 36:
            case 42:
            case 43:
                {
                    beginScreen(i, 12, getText(43, texts, 0), -2, -1, cmdOk, null, headerStyle);
                    addText(i, 0, getText(levelTextBase + currentStage, texts, 0), null, -1, bodyStyle);
                    char[][] cs = {formatValue(totals[currentPlayer], charTable, false)};
                    addText(i, 1, getText(46, texts, 0), cs, -1, bodyStyle);
                    char[][] cs1 = {Integer.toString(level).toCharArray()};
                    addText(i, 2, getText(47, texts, 0), cs1, -1, bodyStyle);
                    if (i == 36) {
                        // level is 1-based here, so levelGoals[level - 1] is the goal for the
                        // current level. level must be at least 1 when id 36 is built.
                        char[][] cs2 = {Integer.toString(levelGoals[level - 1]).toCharArray()};
                        addText(i, 3, getText(52, texts, 0), cs2, -1, bodyStyle);
                        char[][] cs3 = {Integer.toString(currentGoal).toCharArray()};
                        addText(i, 4, getText(51, texts, 0), cs3, -1, bodyStyle);
                    }
                    screen = finishScreen();
                    break;
                }
            case 37:
                beginScreen(i, 13, null, -2, -1, cmdOk, null, headerStyle);
                // Modes beyond the targets table have no target, so a fixed text is shown instead
                // of the remaining amount.
                if (selectedMode <= targets.length - 1) {
                    char[][] cs = {Integer.toString(targets[selectedMode] - getProgress()).toCharArray()};
                    addText(i, 0, getText(50, texts, 0), cs, -1, bodyStyle);
                } else {
                    addText(i, 0, getText(100, texts, 0), null, -1, bodyStyle);
                }
                screen = finishScreen();
                break;
            case 38:
                {
                    beginScreen(i, 13, null, -2, -1, cmdOk, null, headerStyle);
                    char[][] cs = new char[2][];
                    // selectedMode is 1-based and is split into three difficulty names per tier.
                    // For example, mode 5 gives mode 4, which is name index 53 + 1 with tier " 2".
                    int mode = selectedMode - 1;
                    // difficulty name followed by its tier number
                    cs[0] = getText(53 + mode % 3, texts, 0);
                    cs[1] = new StringBuffer().append(" ").append(mode / 3 + 1).toString().toCharArray();
                    addText(i, 0, getText(48, texts, 0), cs, -1, bodyStyle);
                    screen = finishScreen();
                    break;
                }
            case 39:
                {
                    beginScreen(i, 11, getText(44, texts, 0), -2, -1, cmdOk, null, headerStyle);
                    // The order is read from the end, so row 0 shows order[5] and the last row
                    // shows order[0]. This assumes the array holds at least six entries.
                    short[] order = getRankingOrder(false);
                    for (int row = 0; row < 6; row++) {
                        addText(i, row, formatEntry(row + 1, getText(76 + order[5 - row], texts, 0), totals[order[5 - row]], true), null,
                                -1, bodyStyle);
                    }
                    screen = finishScreen();
                    // The ranking screens record the rank as 1-based for display. rank 0 becomes
                    // shownRank 1.
                    shownRank = rank + 1;
                    break;
                }
            case 40:
                {
                    int row = 0;
                    beginScreen(i, 11, getText(45, texts, 0), -2, -1, cmdOk, null, headerStyle);
                    // Here the order is read forward, unlike screen 39. Rows and places are
                    // 1-based, and a row whose score equals the previous row's keeps that row's
                    // place. For example, scores 900, 900, 700 give places 1, 1, 3.
                    short[] order = getRankingOrder(true);
                    int place = 0;
                    for (; row < 6; row++) {
                        int position = row + 1;
                        // equal scores share the same place
                        if (useAltScores) {
                            if (row > 0) {
                                if (altScores[order[row]] != altScores[order[row - 1]]) {
                                    place = position;
                                }
                            } else {
                                place = position;
                            }
                        } else if (row > 0) {
                            if (scores[order[row]] != scores[order[row - 1]]) {
                                place = position;
                            }
                        } else {
                            place = position;
                        }
                        char[] cs = getText(76 + order[row], texts, 0);
                        short s;
                        if (!useAltScores) {
                            s = scores[order[row]];
                        } else {
                            s = altScores[order[row]];
                        }
                        addText(i, row, formatEntry(place, cs, s, false), null, -1, bodyStyle);
                    }
                    screen = finishScreen();
                    shownRank = rank + 1;
                    break;
                }
            case 41:
                {
                    beginScreen(i, 13, null, -2, -1, cmdOk, null, headerStyle);
                    char[][] cs = new char[2][];
                    short s;
                    if (!useAltScores) {
                        s = scores[selectedPlayer];
                    } else {
                        s = altScores[selectedPlayer];
                    }
                    cs[0] = Integer.toString(s).toCharArray();
                    cs[1] = Integer.toString(rank + 1).toCharArray();
                    if (rank != 0) {
                        addText(i, 1, getText(57, texts, 0), cs, -1, bodyStyle);
                    } else {
                        addText(i, 1, getText(56, texts, 0), cs, -1, bodyStyle);
                    }
                    screen = finishScreen();
                    break;
                }
            case 44:
                beginScreen(i, 13, null, -2, -1, cmdOk, null, headerStyle);
                // Stage numbers 0 to 15 match the 16 rows of stageRecords. From 16 upward there is
                // no next stage, and a separate text is shown.
                if (nextStage < 16) {
                    char[][] cs = new char[4][];
                    int mode = playedMode - 1;
                    cs[0] = getText(levelTextBase + nextStage, texts, 0);
                    if (showDifficulty) {
                        cs[1] = getText(97, texts, 0);
                        cs[2] = getText(53 + mode % 3, texts, 0);
                        cs[3] = new StringBuffer().append(" ").append(mode / 3 + 1).toString().toCharArray();
                    } else {
                        // The four argument slots are always filled, so the text template sees
                        // empty strings rather than null when the difficulty is hidden.
                        cs[1] = "".toCharArray();
                        cs[2] = "".toCharArray();
                        cs[3] = "".toCharArray();
                    }
                    addText(i, 0, getText(49, texts, 0), cs, -1, bodyStyle);
                } else {
                    addText(i, 0, getText(59, texts, 0), null, -1, bodyStyle);
                }
                screen = finishScreen();
                break;
            case 45:
                beginScreen(i, 14, null, -2, -1, cmdYes, cmdNo, headerStyle);
                addText(i, 1, getText(19, texts, 0), null, -1, bodyStyle);
                screen = finishScreen();
                break;
            case 46:
                {
                    char[][] cs = new char[4][];
                    cs[0] = Integer.toString(score).toCharArray();
                    // Only cs[0] is set. The remaining three slots stay null.
                    char[][] cs1 = cs;
                    beginScreen(i, 14, null, -2, -1, cmdYes, cmdNo, headerStyle);
                    addText(i, 1, getText(98, texts, 0), cs1, -1, bodyStyle);
                    screen = finishScreen();
                    break;
                }
            case 47:
                beginScreen(i, 14, null, -2, -1, cmdYes, cmdNo, headerStyle);
                addText(i, 1, getText(99, texts, 0), null, -1, bodyStyle);
                screen = finishScreen();
                break;
            case 48:
                {
                    char[] text = inputText;
                    // blinking cursor after the typed text
                    if (!isCursorHidden()) {
                        // The underscore is appended to a separate copy held in text, and
                        // inputText is left unchanged. The emptiness checks below therefore ignore
                        // the cursor.
                        text = concat(text, new char[]{'_'});
                    }
                    int leftMode;
                    // With no input, both soft keys are removed and leftMode -3 is used, so an
                    // empty entry cannot be confirmed. Clear appears only once there is text to
                    // clear.
                    if (inputText.length == 0) {
                        leftMode = -3;
                    } else {
                        leftMode = -1;
                    }
                    Object leftKey;
                    if (inputText.length == 0) {
                        leftKey = null;
                    } else {
                        leftKey = cmdOk;
                    }
                    Object rightKey;
                    if (inputText.length != 0) {
                        rightKey = this.cmdClear;
                    } else {
                        rightKey = null;
                    }
                    beginScreen(i, 3, null, leftMode, -1, leftKey, rightKey, headerStyle);
                    addText(i, 0, getText(58, texts, 0), null, -1, headerStyle);
                    addText(i, 1, text, null, -1, headerStyle);
                    screen = finishScreen();
                    break;
                }
            default:
                if (isExtendedMode()) {
                    switch (i) {
                        case 50:
                            screen = buildMenu();
                            break;
                        case 74:
                            beginScreen(74, 14, null, -1, -1, cmdYes, cmdNo, headerStyle);
                            // The platform code chooses the wording of the prompt. The same split
                            // appears in case 76.
                            if (platformCode.equals("CNG")) {
                                addText(74, 0, getText(86, texts, 0), null, -1, bodyStyle);
                            } else {
                                addText(74, 0, getText(87, texts, 0), null, -1, bodyStyle);
                            }
                            screen = finishScreen();
                            break;
                        case 75:
                            beginScreen(75, 13, null, -2, -3, cmdOk, null, headerStyle);
                            addText(75, 0, getText(11, texts, 0), null, -1, bodyStyle);
                            screen = finishScreen();
                            break;
                        case 76:
                            beginScreen(76, 14, null, -1, -1, cmdYes, cmdNo, headerStyle);
                            if (platformCode.equals("CNG")) {
                                // Screen 76 adds its text under id 74, and case 79 does the same
                                // under id 78 when statusText is null. Whatever keys text by
                                // screen id will see these entries under the other id.
                                addText(74, 0, getText(83, texts, 0), null, -1, bodyStyle);
                            } else {
                                addText(74, 0, getText(85, texts, 0), null, -1, bodyStyle);
                            }
                            screen = finishScreen();
                            break;
                        case 77:
                            beginScreen(77, 13, null, -2, -3, cmdOk, null, headerStyle);
                            addText(77, 0, getText(82, texts, 0), null, -1, bodyStyle);
                            screen = finishScreen();
                            break;
                        case 78:
                            beginScreen(78, 13, null, -2, -3, cmdOk, null, headerStyle);
                            // A status text set by the caller replaces the default message.
                            if (statusText == null) {
                                addText(78, 0, getText(12, texts, 1), null, -1, bodyStyle);
                            } else {
                                addText(78, 0, statusText, null, -1, bodyStyle);
                            }
                            screen = finishScreen();
                            break;
                        case 79:
                            beginScreen(79, 13, null, -2, -3, cmdOk, null, headerStyle);
                            if (statusText == null) {
                                addText(78, 0, getText(84, texts, 0), null, -1, bodyStyle);
                            } else {
                                addText(79, 0, statusText, null, -1, bodyStyle);
                            }
                            screen = finishScreen();
                            break;
                        case 80:
                            {
                                // When activation is needed, platforms other than SPR and NXT get
                                // the confirmation dialog 74. SPR and NXT instead show screen 78
                                // and start the request directly. In that path screen stays null,
                                // and finishScreen is not called in this case.
                                if (needsActivation) {
                                    if (!platformCode.equals("SPR") && !platformCode.equals("NXT")) {
                                        screen = buildScreen(74);
                                        setScreen(74);
                                        break;
                                    }
                                    showScreen(78, 36);
                                    startRequest(getRequestId(), null, "", true);
                                    break;
                                }
                                // Without pending activation, the next screen is chosen
                                // dynamically and both built and made current.
                                int next = chooseScreen();
                                screen = buildScreen(next);
                                setScreen(next);
                                break;
                            }
                        default:
                            break;
                    }
                }
                break;
        }
        // Id 8 is exempt from the layout update, so it is the only id for which a null screen can
        // be returned without an exception.
        if (i != 8) {
            layoutWidth = screen.bounds[4];
            layoutHeight = screen.bounds[5];
        }
        return screen;
    }

    protected final int[] getValues() {
        return values;
    }

    public final int[] getResults() {
        return results;
    }

    protected final Random getRandom() {
        return random;
    }

    protected final Node getHeaderStyle() {
        return headerStyle;
    }

    public final Node getMainNode() {
        return mainNode;
    }

    public final byte[] getByteBuffer() {
        return byteBuffer;
    }

    /**
     * Replaces the table with 16 stages of 4 zeroed values. The previous array is dropped, not
     * cleared in place.
     */
    public final void resetStageRecords() {
        stageRecords = new int[16][4];
    }

}
