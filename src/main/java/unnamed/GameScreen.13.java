package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable {

    private static final int WIDTH = 208;
    private static final int HEIGHT = 208;
    /**
     * 5.0 in 20.12 fixed point.
     */
    private static final int CELL_LENGTH = 20480;

    private volatile boolean running;
    private Object pendingObject;
    public static int selectedIndex = -1;
    public static int[][] entries;
    public static int frameCount;
    static int baseY;
    static int barRightCenter;
    static int barWidth;
    static int barLeftCenter;
    protected int blockX;
    protected int blockY;
    protected char[] buffer;
    private int mode;
    private Vector eventQueue;
    private boolean enabled;
    private int[] values;
    private long startTime;
    private boolean ready;
    private boolean initialized;
    private char[][] textLines;
    private int[] deltaValues;
    private boolean dirty;
    private int[] bendAmounts;
    private long lastTicks;
    private Vector history;
    private int[] cellBase;
    private int[] frameData;
    private int cursorX;
    private int borderColor;
    private boolean loading;
    private int phase;
    private int lapCount;
    private int deltaTime;
    private int offsetX;
    private byte[] bitStream;
    private byte[] effectCodes;
    private short[] channelBegin;
    private short[] channelEnd;
    private int attackTimer;
    private int cursorY;
    private int commandsLeft;
    private int commandIdle;
    private int[] historyBuf;
    private int bossTimer;
    private AnimationSequence leftMenu;
    private char[][] boxLines;
    private AnimationSequence backCommand;
    private Image backImage2;
    private Object beepHighImage;
    private int[] colors;
    private int pendingRow;
    private int pendingColumn;
    private int goalIndex;
    private int radius;
    private int pendingItem;
    public short[] cursorData;
    public Object leftLabel;
    public Object rightLabel;
    public int frameNum;
    public AnimationSequence currentScreen;
    public int currentKey;
    public int screenId;
    public int activeTimer;
    public boolean flagged;
    boolean nextLevel;
    int beginRow;
    int endRow;
    int distanceCovered;
    int pendingIndex;
    int currentIndex;
    int commandCount;
    int[] doorTable;
    char[][] doorTexts;
    int[][] lineWidths;
    char[][][] lineData;
    char[][] helpLines;
    int selectionId;
    String titleText;
    String subtitleText;
    int levelNumber;
    int[][] altGrid;
    int rowOffset;
    int cameraOffset;
    int countdown;
    GameState gameState;
    Object inputLock;
    int[] flags;
    int[] flagsB;
    int colCount;
    int baseY2;
    int damping;
    int currentSlide;

    public final void resetState() {
        history = null;
        screenId = 0;
        currentScreen.setState(0);
        currentScreen.slots[6] = null;
        currentScreen.setLeftLabel((Object) null, -3);
        currentScreen.setRightLabel((Object) null, -3);
        currentScreen.setLeftCommand(-1);
        currentScreen.setRightCommand(-1);
        currentScreen.reset();
    }

    protected final void initLayout() {
        // These statics are shared by every instance. They must be set before the perspective
        // helpers run, since those divide by barWidth. 16384 is 4.0 and -20480 is -5.0 in 20.12.
        barWidth = 176;
        barLeftCenter = 0;
        barRightCenter = 16384;
        baseY = -20480;

        colCount = 0;
        // With WIDTH 208 and barWidth 176 this is 16, and attackTimer is 32.
        baseY2 = (WIDTH - barWidth) >> 1;
        attackTimer = WIDTH - barWidth;
    }

    public final void initBuffers() {
        flags = new int[23];
        flagsB = new int[23];
        inputLock = new Object();
    }

    public final void decrementFrame() {
        // Clamped so it never drops below 0.
        activeTimer = Math.max(activeTimer - 1, 0);
    }

    private int computeBandHeight() {
        // scaledHeight is 40% of the image height, truncated. Example: height 20 gives 8, so the
        // band is 36.
        return backImage2.getHeight() + (scaledHeight() << 1);
    }

    protected final int currentOffset() {
        return bendAmounts[bitStream[currentSlide]];
    }

    protected final int currentSlot() {
        return bitStream[currentSlide];
    }

    public final int peekValue() {
        return historyBuf[bossTimer];
    }

    public final int popValue() {
        leftLabel = beepHighImage;
        rightLabel = null;
        // Java evaluates arguments left to right, so the first argument is the old top and the
        // second is read after the decrement. Swapping them would report the change backwards.
        // Popping with bossTimer at 0 indexes -1 and throws.
        onStateChange(historyBuf[bossTimer], historyBuf[--bossTimer]);
        refreshLayout();
        return historyBuf[bossTimer];
    }

    public final void pushValue(int value) {
        // The old top is read before the increment, so historyBuf[0] must hold a base entry even
        // when nothing has been pushed. Pushing past the last slot throws.
        int i = historyBuf[bossTimer];
        bossTimer++;
        historyBuf[bossTimer] = value;
        onStateChange(i, value);
    }

    public final void replaceTop(int value) {
        int i = historyBuf[bossTimer];
        historyBuf[bossTimer] = value;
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

    private void setLabels(char[] heading, int tab, char[][] labelList, int alignment) {
        boxLines = wrapText(backCommand, heading, 200, null);
        lapCount = tab;
        borderColor = alignment;
    }

    public final char[][] buildLabels(char[] ac, char[][] ac1, int i, AnimationSequence as) {
        switch (i) {
            case 2:
            case 9:
            case 12:
            case 13:
                // Wrap width is the full screen for these cases, minus one margin for 7 and 11,
                // and minus both margins otherwise.
                return wrapText(as, ac, WIDTH, ac1);

            case 7:
            case 11:
                return wrapText(as, ac, (WIDTH - as.getMargin()), ac1);

            default:
                return wrapText(as, ac, (WIDTH - (as.getMargin() << 1)), ac1);
        }
    }

    public final char[] labelAt(int row, char[][] labels, int handle) {
        // frameData[handle * 2] is the first row number of that label table, so row is absolute.
        // An empty entry is replaced by a fixed marker string so it still shows on screen.
        char[] label = labels[row - frameData[handle << 1]];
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

    public final int insertKey(char[] str, int width) {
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

    private AnimationSequence buildMenu(int i, Object quickkey1, int j, Object quickkey2, int k) {
        beginRecord(i, 7, labelAt(178, helpLines, 1), -2, k, quickkey1, quickkey2, backCommand);

        int m = countNonNull();
        for (int l = 0; l < m; l++) {
            // Door entries are numbered from 1 in the menu.
            addCharRecord(i, l + 1, formatLine(l + 1, doorTexts[l], doorTable[l], false), null, -1, leftMenu);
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
        // zero deltaValues entry yields 0 instead of dividing by zero.
        byte b = bitStream[i];

        if (deltaValues[b] != 0) {
            damage = divFixed(y, deltaValues[b]);
        }

        return damage * 7;
    }

    private int applyDamage(int j, int k, int l, int i1) {
        // 25735 is 2*pi in 20.12 fixed point
        if (deltaValues[j] != 0) {
            // k is overwritten here, so the bend term below works on the already-shaped value, not
            // the input. l and i1 act as divisors only when their table entry is nonzero.
            k = mulFixed(Math.abs(deltaValues[j]), computeSin(mulFixed(divFixed(k, l), 25735)));
        }

        if (bendAmounts[j] != 0) {
            return mulFixed(Math.abs(bendAmounts[j]), computeSin(mulFixed(divFixed(k, i1), 25735)));
        }
        return k;
    }

    private int damageDelta(int i, int j, int k) {
        if (deltaValues[i] != 0) {
            // The result is |delta| minus sqrt(k - j*j), carrying the sign of delta. Example:
            // delta -8192, j 4096, k 8192 gives sqrt(4096) = 4096 and returns -4096.
            int l = Math.abs(deltaValues[i]) - sqrtFixed(k - mulFixed(j, j));

            if (deltaValues[i] < 0) {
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
        if (backImage2 != null) {
            // The returned height adds 3 pixels below the image. It is 0 when there is no image.
            int bandHeight = backImage2.getHeight() + 3;
            g.drawImage(backImage2, y, y, Graphics.TOP | Graphics.LEFT);
            return bandHeight;
        } else {
            return 0;
        }
    }

    public final void setLanguage(int language) {
        countdown = language;
        if (language != -1) {
            // Each path entry is nine characters long, so the two-letter code starts at language *
            // 9 + 1. Example: 2 gives start 19 and "IT". Values above 4 throw
            // StringIndexOutOfBoundsException, and -1 skips loading.
            int start = language * 9 + 1;
            String languageCode = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(start, start + 2);
            AnimationSequence.loadLanguage(AppContext.midlet, languageCode);
        }
    }

    public final void setVisible(boolean flag) {
        flagged = flag;
        if (!flag) {
            refreshLayout();
        }
    }

    public static final int reciprocal(int v) {
        // Returns 4.0 / v, and 0 for v = 0 instead of throwing. Example: v = 8192 gives 8192.
        return v != 0 ? divFixed(16384, v) : 0;
    }

    private int progressRatio() {
        // Completed fraction in 20.12. commandIdle 0 returns -4096 (-1.0) instead of dividing.
        // Example: idle 8, left 2 gives 3072 (0.75).
        return commandIdle != 0 ? ((commandIdle - commandsLeft) << 12) / commandIdle : -1 << 12;
    }

    public static void openUrl(String s) {
        try {
            ((MIDlet) AppContext.midlet).platformRequest(s);
            AppContext.midlet.destroyApp(true);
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
        if (((MIDlet) AppContext.midlet).getAppProperty("UNITYGAMECATALOGURL") == null) {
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
        // Maps y from 0..barWidth onto 1.0..-1.0. At y = barWidth / 2 (88 after initLayout) this
        // is 0 and divFixed throws. Example: y = 0 gives 4096, so the result is -16384 (-4.0).
        int magicDegrees = ((((barWidth - y) << 12) << 1) / barWidth) - 0x1000;

        return divFixed(1 * (0 - barRightCenter), magicDegrees);
    }

    private static int perspectiveOffset(int l, int j) {
        // Maps l from 0..barWidth onto -1.0..+1.0 and scales by j. Example with barWidth 176: l =
        // 132 gives 2048 (0.5), and 2048 times 20480 gives 10240.
        return mulFixed(((((l << 1) << 12) / barWidth) - 4096), j);
    }

    public static final int perspectiveDelta(int x, int y) {
        int half = barWidth >> 1;
        // Subtracting base makes the result relative to the bar center. With barWidth 176 the
        // center maps to exactly 0.
        int base = perspectiveOffset(half, 1 * CELL_LENGTH);

        return perspectiveOffset(half + x, 1 * CELL_LENGTH) - base;
    }

    private static int fixedModulo(int x, int y) {
        // Reduces x to [0, 25734) using a floored quotient, so negative values wrap upward.
        // Example: 30000 gives 4266 and -1000 gives 24734.
        return x - mulFixed((divFixed(x, 25734) >> 12) << 12, 25734);
    }

    public final int viewLeft() {
        return attackTimer + (damping >> 12);
    }

    public final int frameTileType() {
        // cursorData has eight shorts per frame. Element 0 is read here and element 1 by
        // frameTileSize.
        int index = activeTimer << 3;
        return cursorData[index];
    }

    public final int scaledHeight() {
        return (backImage2.getHeight() << 2) / 10;
    }

    protected final int currentCellBase() {
        int slot = currentSlot();
        return cellBase[slot];
    }

    protected GameScreen(boolean flag84, boolean flag85, boolean flag86, boolean flag87, boolean flag88, boolean flag89, boolean flag90, boolean flag91, boolean flag92, boolean flag93, boolean flag94, boolean flag95, boolean flag96, boolean flag97, boolean flag98, boolean flag99, boolean flag100, boolean flag101, boolean flag102) {
        // The boolean arguments are never read; the argument count only picks the next
        // constructor, and this one ends the chain. super(false) leaves key events delivered to
        // the canvas.
        super(false);
        setFullScreenMode(true);
    }

    public GameScreen(boolean flag103, boolean flag104, boolean flag105, boolean flag106, boolean flag107, boolean flag108, boolean flag109, boolean flag110, boolean flag111, boolean flag112, boolean flag113, boolean flag114, boolean flag115, boolean flag116) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public final void addLine(String line) {
        eventQueue.addElement(line);
        // goalIndex tracks the length, in characters, of the longest line added.
        goalIndex = Math.max(line.length(), goalIndex);
    }

    public final int frameTileSize() {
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
        resumeThread();
    }

    private static void clearBackground(Graphics g) {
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
