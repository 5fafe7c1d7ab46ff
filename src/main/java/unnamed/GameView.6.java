/*
 * Implements the full-screen game canvas. It switches screens through setScreen, which lays out a
 * view and takes its soft-key labels, and it runs a synchronized pause/resume state machine for
 * the game thread. It also edits typed text and keeps a descending high-score table of names and
 * keys. It offers 20.12 fixed-point helpers for perspective projection, square roots and
 * sine/cosine. Short-lived int[3] triples come from a shared static stack that callers must hand
 * back. The projection helpers read static viewport values, so initViewport must run before any of
 * them.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Game canvas: screen and menu navigation, text entry, sound control and the fixed-point
// math helpers (20.12 format, 4096 == 1.0).
public final class GameView extends GameCanvas implements Runnable {
	private volatile boolean running;
	/**
	 * Run state, read by the game thread without taking the lock: start and resume set 0, pause
	 * sets 1, and resume turns 1 into 3; pause never overwrites 2.
	 */
	volatile int mode;
	/**
	 * Set at the end of the constructor chain. start creates the game thread only when it is true,
	 * and pause changes mode only when it is true.
	 */
	volatile boolean hasGame;
	private Object lock;
	// Pool of reusable int[3] arrays, taken with arrNumber() and returned with releaseNumber()
	public static int[][] arrNumbers;
	/**
	 * Index of the top free array in arrNumbers. arrNumber reads and then decrements it, and
	 * releaseNumber increments and then writes, so -1 means the pool is empty.
	 */
	public static int nrNumbers;
	/**
	 * Viewport size in pixels, 128 after initViewport. The projection and scale helpers divide by
	 * it, so it must be set before they run.
	 */
	static int baseLine2;
	static int originX;
	/**
	 * Vertical reference in 20.12 format: projectY subtracts it from y and fixedOffset uses it as
	 * the numerator. It is 16384 (4.0) after initViewport.
	 */
	static int baseAngle;
	static int horizonY;
	protected int counterValue;
	protected char[] timeChars;
	private Vector items;
	private int selectedItem;
	private char[][] textSlots;
	private int[] slotValues;
	private long timeStamp;
	private Thread gameThread;
	private char[][] textLines;
	private int hasCancel;
	private int[] cursorPositions;
	private boolean redrawPending;
	private int[] codeLengths;
	private short[] shortValues;
	private long screenTime;
	private int lastKey;
	private long lastFrameTime;
	private boolean isFinal;
	private int[] flags;
	private Vector queue;
	private boolean levelUnlocked;
	private int[] defaultValues;
	private boolean allowed;
	private boolean initialized;
	private int stepCount;
	private boolean loaded;
	private int selection;
	private int scrollOffset;
	private int pageIndex;
	private int cachedTotal;
	private int animFrame;
	private byte[] byteFrame;
	private int stateValue;
	private int[] intBuffer;
	private byte[] mapBytes;
	private byte[] tileBytes;
	private int offsetValue;
	private short[] shortBuffer;
	private byte[] byteBuffer;
	private int[] valueTable;
	private short[] shortTable;
	private byte[] flagBytes;
	private int anchorValue;
	private int viewOffset;
	private int targetValue;
	private Image backImage;
	private Object emptyLabel;
	private boolean bonusActive;
	private int unlockedTotal;
	private int[] indexTable;
	private int itemOffset;
	private int charIndex;
	private int currentGroup;
	private int returnScreen;
	private int elapsedCount;
	private int[] scoreThresholds;
	private int keyEventCount;
	private short[] multipliers;
	private int[] textOffsets;
	/**
	 * Index of the current top of textOffsets, starting at 0. Because textOffsets has 10 entries,
	 * pushStack may raise it to 9 at most.
	 */
	private int stackPointer;
	private int selectedIndex;
	/**
	 * Records of 8 shorts each, selected by cameraX. The current record's fields 0, 1 and 4 are
	 * read by getSlotB, getSlotA, isDone and isCurrentPassed.
	 */
	public short[] envelopeState;
	public int currentSound;
	public Object softKeyLeft;
	public Object softKeyRight;
	public char[] inputText;
	public char[] inputTextAlt;
	public Sprite currentView;
	public char[] customUrl;
	public int screenId2;
	public Sound[] sounds;
	public int difficulty2;
	public boolean soundOn;
	public int cameraX;
	int[] slotPositions;
	int[] colorOrder;
	int columnCount;
	int depth;
	Sprite focusedView;
	int groupIndex;
	int[] baseLevels;
	int moveCount;
	int nodeCount;
	int queueSize;
	int[] velocity;
	int speed;
	int currentStep;
	int unitCount;
	boolean visible;
	int[] yPositions;
	int[] zPositions;
	int[] keyValues;
	char[][] keyNames;
	boolean listActive;
	int roundIndex;
	int bufferPos;
	boolean bonusFlag;
	int[] bonusValues2;
	char[] nameChars;
	int activeEffect;
	boolean fadeActive;
	int hintValue;
	int[] jumpTable;
	short[] shortSlots;
	int baseTotal;
	int layoutResult;
	int[] primaryValues;
	int rowIndex;
	int eventNumber;
	int bonusSeconds;
	int curPosition;
	int[] slotFlags;
	char[] keyLabel;
	String categoryCode;
	String levelTitle;
	boolean awaitingReply;
	MenuNavigator navigator;
	Sprite anchorSprite;
	int languageIndex;
	int accelX;
	int accelY;
	Object bonusLock;
	int[] bonusCounts;
	int[] bonusOffsets;
	int marginX;
	int bestMove;
	int depthIndex;

	/**
	 * Returns a new two-element array, not a pooled one, holding vals[0] and vals[1]; vals must
	 * have at least two entries.
	 */
	public static int[] copyPair(int[] vals) {
		int[] copy = new int[2];
		System.arraycopy(vals, 0, copy, 0, 2);
		return copy;
	}

	private static int[] pair(int x, int y) {
		return new int[] {x, y};
	}

	/**
	 * The result is a pooled array, so the caller must pass it back to releaseNumber once it is no
	 * longer needed.
	 */
	public static int[] triple(int val1, int val2, int val3) {
		int[] val = arrNumber();
		val[0] = val1;
		val[1] = val2;
		val[2] = val3;
		return val;
	}

	/**
	 * Zeroes the top free array and pops it. When the pool is empty, nrNumbers is -1 and the index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] arrNumber() {
		int[] arrNumber = arrNumbers[nrNumbers];
		arrNumber[0] = 0;
		arrNumber[1] = 0;
		arrNumber[2] = 0;
		int[] result = arrNumber;
		nrNumbers--;
		return result;
	}

	/**
	 * Pushes the array back onto the pool. Releasing more arrays than were taken writes past the
	 * top and can throw.
	 */
	public static void releaseNumber(int[] newArrNumber) {
		nrNumbers++;
		arrNumbers[nrNumbers] = newArrNumber;
	}

	/**
	 * Fills a fixed 128 by 128 area with black, matching the viewport size set by initViewport.
	 */
	private static void clear(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
	}

	// The constructors only differ by the number of dummy flags; they chain into each other,
	// each step initializing part of the state.
	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
			boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false);
	}

	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
		this(false, false, false, false, false, false, false, false);
	}

	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
		this(false, false, false, false, false, false, false, false, false);
	}

	public GameView(boolean flag1, boolean flag2) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false);
	}

	/**
	 * Key -40 goes straight to screen 52. Any other value shows screen 56 and sets awaitingReply,
	 * which makes checkReady report success without calling saveProgress.
	 */
	public final void setMode(int which) {
		if (which != -40) {
			this.setScreen(56);
			this.awaitingReply = true;
			return;
		}
		this.setScreen(52);
	}

	public final boolean checkReady(int which) {
		if (this.hasText() && this.awaitingReply) {
			return true;
		} else {
			return this.saveProgress(which);
		}
	}

	/**
	 * An offset of exactly 7 counts as not flagged; any other value counts when bit 0 or bit 2 is
	 * set, e.g. 5 or 1 but not 2. When it is not flagged, the check is repeated for the key that
	 * mapSoftKey maps it to, until that returns -1.
	 */
	public final boolean isFlagged(int which) {
		boolean saving = this.bonusOffsets[which] != 7 && ((this.bonusOffsets[which] & 4) != 0 || (this.bonusOffsets[which] & 1) != 0);
		if (!saving) {
			int mapped = this.mapSoftKey(which);
			if (mapped != -1) {
				return this.isFlagged(mapped);
			}
		}

		return saving;
	}

	/**
	 * Until the level is unlocked, sums primaryValues[0..15], so that array needs at least 16
	 * entries; afterwards it returns the stored cachedTotal.
	 */
	private int totalCount() {
		if (!this.levelUnlocked) {
			int total = 0;

			for (int i = 0; i < 16; i++) {
				total += this.primaryValues[i];
			}

			return total;
		} else {
			return this.cachedTotal;
		}
	}

	/**
	 * Maps a screen column v in 0..baseLine2 linearly to -angle..+angle: (2v/baseLine2 - 1.0)
	 * times angle. With baseLine2 128, v 96 and angle 20480, 6144 - 4096 = 2048 (0.5), and the
	 * result is 10240 (2.5).
	 */
	private static int scaleFixed(int v, int angle) {
		return fixedMul((v << 1 << 12) / baseLine2 - 4096, angle);
	}

	/**
	 * Computes -baseAngle / (2(baseLine2 - v)/baseLine2 - 1.0). With v 32 the divisor is 2048
	 * (0.5), giving -32768 (-8.0). When v is half of baseLine2 the divisor is zero and the long
	 * division throws ArithmeticException.
	 */
	protected static final int fixedOffset(int v, int angle) {
		int alpha = (baseLine2 - v << 12 << 1) / baseLine2 - 4096;
		return fixedDiv(1 * (0 - baseAngle), alpha);
	}

	/**
	 * The product is formed in long, so two 20.12 values up to about 2^19 do not overflow before
	 * the shift back.
	 */
	public static int fixedMul(int a, int b) {
		return (int)((long)a * b >> 12);
	}

	/**
	 * Shifts a left by 24 in long and then drops 12 bits, keeping extra precision in the quotient.
	 * For example, fixedDiv(8192, 4096) gives 8192, which is 2.0. A zero divisor throws
	 * ArithmeticException.
	 */
	public static int fixedDiv(int a, int b) {
		return (int)(((long)a << 24) / b >> 12);
	}

	// Newton iteration; more steps for larger values
	public static int fixedSqrt(int sqrtVar) {
		// Input above 409600 (100.0) gets 12 rounds and input above 4096000 (1000.0) gets 16,
		// because the start value (x + 1.0) / 2 lies farther from the root.
		int iterations = 8;
		if (sqrtVar > 409600) {
			iterations = 12;
		}

		if (sqrtVar > 4096000) {
			iterations = 16;
		}

		int root = sqrtVar + 4096 >> 1;
		long wide = sqrtVar;

		for (int n = 0; n < iterations; n++) {
			// root = (root + x/root) / 2. For 16384 (4.0): 10240, 8396, 8194, and then it settles
			// at 8192 (2.0).
			root = root + (int)((wide << 24) / root >> 12) >> 1;
		}

		return root;
	}

	/**
	 * Encodes the sign as 2 for positive, 1 for negative and 0 for zero, rather than as +1 and -1.
	 */
	private static int signum(int value) {
		return value != 0 ? (value > 0 ? 2 : 1) : 0;
	}

	/**
	 * Returns 4.0 divided by f rather than 1/f, e.g. f 8192 (2.0) gives 8192 (2.0). A zero input
	 * returns 0 instead of dividing.
	 */
	public static final int reciprocal(int f) {
		return f != 0 ? fixedDiv(4096 << 2, f) : 0;
	}

	public final void setLanguage(int index) {
		this.languageIndex = index;
		if (index != -1) {
			// Each entry in the path list is 9 characters long, so index 0 takes "EN" from 1..3
			// and index 2 takes "IT" from 19..21. Only 0..4 are valid, and -1 records the index
			// without loading anything.
			int start = index * 9 + 1;
			String code = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(start, start + 2);
			Sprite.loadLanguage(AppHolder.instance, code);
		}
	}

	public GameView(boolean flag1) {
		this(false, false, false);
	}

	public GameView(boolean flag1, boolean flag2, boolean flag3) {
		this(false, false);
	}

	public final void keyReleased(int keyCode) {
		this.setKeyState(keyCode, 2);
	}

	/**
	 * Synchronized, so the game thread never sees a screen id paired with the previous view. Both
	 * frame timers restart at zero, and the soft-key labels are taken from slots 4 and 5 of the
	 * new view.
	 */
	public final synchronized void setScreen(int screenId) {
		this.screenId2 = screenId;
		this.screenTime = 0L;
		this.lastFrameTime = 0L;
		this.currentView = this.layoutItem(screenId);
		this.softKeyLeft = this.currentView.slots[4];
		this.softKeyRight = this.currentView.slots[5];
	}

	public final void resetScreen() {
		this.queue = null;
		this.screenId2 = 0;
		this.currentView.setSelection(0);
		this.currentView.slots[6] = null;
		this.currentView.setLeftSoftKey((Object) null, -3);
		this.currentView.setRightSoftKey((Object) null, -3);
		this.currentView.setLeftCommand(-1);
		this.currentView.setRightCommand(-1);
		this.currentView.refresh();
	}

	protected final void initViewport() {
		// The viewport is square, so marginX and viewOffset both come out as 0; the centring
		// formulas below still work if the size changes.
		baseLine2 = Math.min(128, 128);
		originX = 0;
		baseAngle = 16384;
		horizonY = -20480;
		this.depthIndex = 0;
		this.marginX = 128 - baseLine2 >> 1;
		this.viewOffset = 128 - baseLine2;
	}

	/**
	 * Steps cameraX down by one and stops at 0; it never reaches the -1 that isDone treats as
	 * having no record.
	 */
	public final void decayCounter() {
		this.cameraX = Math.max(this.cameraX - 1, 0);
	}

	public final void initTables() {
		this.bonusCounts = new int[23];
		this.bonusOffsets = new int[23];
		this.bonusLock = new Object();
	}

	/**
	 * Sets up the item list, the lock, the three text slots and the bonus tables, then sets
	 * hasGame, which start needs before it will create the game thread.
	 */
	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
			boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
		this(false, false, false, false, false, false, false, false, false, false, false, false);
		this.selectedIndex = -1;
		this.itemOffset = 0;
		this.items = new Vector<>();
		this.lock = new Object();
		this.textSlots = new char[3][];
		this.initTables();
		this.addLine("#2005");
		this.addLine("#2006");
		this.hasGame = true;
	}

	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
			boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
			boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25,
			boolean flag26, boolean flag27, boolean flag28) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false);
		this.fadeActive = false;
		this.shortSlots = new short[6];
		// Ascending score limits paired with descending multipliers. The tables are read
		// elsewhere, so their lengths, 9 and 6, must match the code that reads them.
		this.scoreThresholds = new int[] {5000, 12500, 20000, 30000, 40000, 50000, 60000, 70000, 80000};
		this.multipliers = new short[] {10, 8, 6, 5, 4, 3};
		this.timeChars = new char[8];
		this.slotFlags = new int[4];
		this.bonusActive = false;
	}

	public GameView() {
		this(false);
		// The screen stack has 10 entries with its pointer at entry 0, which holds offset 0 until
		// setTop or pushStack replaces it.
		this.textOffsets = new int[10];
		this.stackPointer = 0;
	}

	protected final void resetCounters() {
		this.bonusSeconds = 0;
		this.currentStep = 0;
	}

	protected final int currentValue() {
		int index = this.currentIndex();
		return this.codeLengths[index];
	}

	protected final int currentIndex() {
		// byteFrame entries are signed bytes used as indices, so they must stay within 0..127 and
		// within the target array.
		return this.byteFrame[this.bufferPos];
	}

	public final int peekStack() {
		return this.textOffsets[this.stackPointer];
	}

	public final int popStack() {
		this.softKeyLeft = this.emptyLabel;
		this.softKeyRight = null;
		// Java evaluates arguments left to right, so the first argument is the old top and the
		// pre-decrement then yields the entry below it. Popping at pointer 0 reads index -1 and
		// throws.
		this.transitionState(this.textOffsets[this.stackPointer], this.textOffsets[--this.stackPointer]);
		this.stopSound();
		return this.textOffsets[this.stackPointer];
	}

	/**
	 * Raises the pointer before writing, so the old top stays below the new one. A push when the
	 * pointer is already at 9 overflows the 10-entry stack.
	 */
	public final void pushStack(int offset) {
		int curOffset = this.textOffsets[this.stackPointer];
		this.stackPointer++;
		this.textOffsets[this.stackPointer] = offset;
		this.transitionState(curOffset, offset);
	}

	/**
	 * Replaces the top entry without changing depth, but still runs the transition from the old
	 * offset to the new one.
	 */
	public final void setTop(int offset) {
		int curOffset = this.textOffsets[this.stackPointer];
		this.textOffsets[this.stackPointer] = offset;
		this.transitionState(curOffset, offset);
	}

	public final void setText(String text) {
		this.keyLabel = text.toCharArray();
		this.saveOptions(-1);
		this.checkReady(-1);
		this.setScreen(51);
	}

	public final void setTextAndReset(String text) {
		this.keyLabel = this.inputText;
		this.saveOptions(-1);
		this.checkReady(-1);
		this.customUrl = text.toCharArray();
		this.setScreen(57);
		this.awaitingReply = false;
	}

	public final void setTextIfChanged(String newText) {
		if (newText == null || !new String(this.getTruncatedText(false)).equals(newText)) {
			this.keyLabel = newText.toCharArray();
			this.checkReady(-1);
		}
	}

	/**
	 * Sets the old worker's cancel flag and then notifies it while holding its monitor, as notify
	 * requires, so a waiting worker wakes up and can see the flag. A fresh navigator takes its
	 * place.
	 */
	protected final void restartWorker() {
		MenuNavigator worker = this.navigator;
		worker.cancelled = true;
		synchronized(worker) {
			worker.notify();
		}

		this.navigator = new MenuNavigator();
	}

	public final int currentTotal() {
		if (!this.levelUnlocked) {
			return this.baseTotal;
		}
		return this.unlockedTotal;
	}

	private int advanceFrame() {
		// Counts bonusSeconds up to eventNumber inclusive and returns 42 each time. Once the count
		// has passed eventNumber it returns 43 and changes nothing. currentStep advances only
		// while bonusFlag is set.
		if (this.bonusSeconds <= this.eventNumber) {
			if (this.bonusFlag) {
				++this.currentStep;
			}

			++this.bonusSeconds;
			this.checkReady(1);
			return 42;
		} else {
			return 43;
		}
	}

	public final int getX() {
		// bestMove is 20.12, so shifting by 12 keeps its whole part, e.g. 20480 adds 5 pixels.
		return this.viewOffset + (this.bestMove >> 12);
	}

	private int barHeight() {
		// Integer math: an image 50 pixels high gives a bar of 20, so totalHeight is 50 + 2 * 20 =
		// 90.
		return this.backImage.getHeight() * 4 / 10;
	}

	private int totalHeight() {
		int barHeight = this.barHeight();
		return this.backImage.getHeight() + (barHeight << 1);
	}

	protected final int getFrameValue() {
		int c = this.byteFrame[this.bufferPos];
		return this.cursorPositions[c];
	}

	public final int getSlotA() {
		return this.envelopeState[(this.cameraX << 3) + 1];
	}

	public final int getSlotB() {
		return this.envelopeState[this.cameraX << 3];
	}

	public final void reset() {
		this.checkReady(-1);
		this.saveOptions(-1);
	}

	public final void redraw() {
		this.setScreen(this.screenId2);
	}

	public final void hideNotify() {
		this.pause();
	}

	public final void showNotify() {
		this.resume();
	}

	protected final void startRally() {
		this.running = true;
		// Marks a rally load as pending, so the next setTarget call reloads with the target's
		// offset instead of switching screens.
		this.navigator.load("rally" + Integer.toString(this.eventNumber), 0, 1, this);
	}

	public final void setTarget(Sprite target) {
		int returnTo = this.returnScreen;
		if (this.running) {
			this.running = false;
			this.navigator.load("rally" + Integer.toString(this.eventNumber), target.index - 2, 1, this);
		} else {
			this.anchorSprite = target;
			this.setScreen(returnTo);
		}

	}

	public final char[] getTextAt(int index, char[][] arr, int slot) {
		// The index is relative to the base stored at flags[slot * 2]. An empty entry is replaced
		// by the placeholder "!MTF!" so that something is always drawn.
		char[] content = arr[index - this.flags[slot << 1]];
		if (content.length == 0) {
			return "!MTF!".toCharArray();
		} else {
			return content;
		}
	}

	/**
	 * A null label becomes an empty array and is kept. Labels longer than 12 chars keep their
	 * first 9 chars plus "...", so "ABCDEFGHIJKLMN" becomes "ABCDEFGHI...". Shorter labels are
	 * returned as they are, without a copy.
	 */
	public final char[] getTruncatedText(boolean truncate) {
		if (this.keyLabel == null) {
			this.keyLabel = new char[0];
		}

		char[] result = this.keyLabel;
		if (!truncate || this.keyLabel.length <= 12) {
			return result;
		}
		result = new char[12];
		System.arraycopy(this.keyLabel, 0, result, 0, 12);
		System.arraycopy("...".toCharArray(), 0, result, 9, 3);
		return result;
	}

	// Writes the time as "smm:ss.hh" into the 8 chars of out
	public static char[] formatTime(int time, char[] out, boolean showPlus) {
		int signChar;
		if (time >= 0) {
			if (!showPlus) {
				signChar = 32;
			} else {
				signChar = 43;
			}
		} else {
			signChar = 45;
			time = -time;
		}
		out[0] = (char) signChar;
		// time is in milliseconds, and the variables hold successively coarser units. With 83456,
		// out[7] is '5', out[6] is '4', seconds is 83 and out[3..4] is "23". Only one minute digit
		// is written, and it wraps mod 10, so the result is " 1:23.45".
		int tenths = time / 10;
		out[7] = (char) (48 + tenths % 10);
		int hundreds = tenths / 10;
		out[6] = (char) (48 + hundreds % 10);
		int seconds = hundreds / 10;
		int secondsInMinute = seconds % 60;
		out[5] = '.';
		out[3] = (char) (48 + secondsInMinute / 10);
		out[4] = (char) (48 + secondsInMinute % 10);
		out[2] = ':';
		out[1] = (char) (48 + seconds / 60 % 10);
		return out;
	}

	public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Uses strict comparisons, so rectangles that only share an edge, like (0,0,10,10) and
		// (10,0,5,5), do not count as overlapping.
		return x2 < x1 + w1 && x2 + w2 > x1 && y2 < y1 + h1 && y2 + h2 > y1;
	}

	public final boolean hasText() {
		return this.categoryCode != null && !this.hasMessage();
	}

	protected final int isInRange() {
		// Returns 0 when baseLevels[0] shifted by half of velocity[0], in either direction, falls
		// outside -4.0..4.0 in 20.12, and 1 otherwise.
		return fixedMul(this.velocity[0], 2048) + this.baseLevels[0] < -16384 || this.baseLevels[0] - fixedMul(this.velocity[0], 2048) > 16384 ? 0 : 1;
	}

	private int computeRatio() {
		// Gives the remaining share as 20.12, e.g. 10 events with 4 elapsed gives (6 << 12) / 10 =
		// 2457 (about 0.6). With no events it returns -1.0 instead of dividing by zero.
		return this.keyEventCount != 0 ? (this.keyEventCount - this.elapsedCount << 12) / this.keyEventCount : -4096;
	}

	public final int countFilled() {
		int count;
		// Counts only the leading non-null names, stopping at the first gap or after 10.
		for (count = 0; count < 10 && this.keyNames[count] != null; ++count) {
		}

		return count;
	}

	private int computeLayout() {
		int count = 0;
		int[] others = new int[5];

		// Collects the five row indices other than rowIndex. For example, rowIndex 2 gives {0, 1,
		// 3, 4, 5}.
		for (int i = 0; i < 6; ++i) {
			if (i != this.rowIndex) {
				others[count++] = i;
			}
		}

		this.layoutResult = -1;
		int startValue = this.bonusValues2[3];

		for (int i = 0; i < 5; ++i) {
			// Start values accumulate from bonusValues2[3] through slotPositions[0..3].
			// layoutResult becomes the first position whose start exceeds curPosition, or 5 if
			// none does. colorOrder sets which of the other rows gets each start.
			if (startValue > this.curPosition && this.layoutResult == -1) {
				this.layoutResult = i;
			}

			this.defaultValues[others[this.colorOrder[i]]] = startValue;
			if (i < 4) {
				startValue += this.slotPositions[i];
			}
		}

		if (this.layoutResult == -1) {
			this.layoutResult = 5;
		}

		return this.layoutResult;
	}

	public static final int fixedDelta(int v1, int v2) {
		int half = baseLine2 >> 1;
		int center = scaleFixed(half, 20480);
		// The centre maps to zero, so this is scaleFixed(half + v1, 20480). With baseLine2 128 and
		// v1 32, that is 10240 (2.5).
		return scaleFixed(half + v1, 20480) - center;
	}

	private static int fixedMod(int a, int b) {
		// Takes the whole-number part of a / 25734 through the arithmetic shift, which rounds down
		// for negatives as well. It then subtracts that many multiples, leaving a value from 0 up
		// to about 25734.
		return a - fixedMul(fixedDiv(a, 25734) >> 12 << 12, 25734);
	}

	protected final String intsToString(int[] instances) {
		if (instances != null && instances.length != 0) {
			StringBuffer buf = new StringBuffer();
			int i = 0;

			while (true) {
				// Each int packs two chars, high 16 bits first and then low 16 bits. At most 10
				// ints, or 20 chars, are written, and null or empty input gives "".
				if (i < instances.length && i < 10) {
					int instance = instances[i];
					buf.append((char)(instance >> 16));
					buf.append((char)instance);
					++i;
				} else {
					return buf.toString();
				}
			}
		} else {
			return "";
		}
	}

	public final int insertSorted(char[] name, int key) {
		int p = 0;

		// keyValues is kept in descending order. A key equal to an existing one goes after it,
		// e.g. 500 into {900, 500, 100} lands at index 2.
		while (p < this.keyValues.length) {
			if (key <= this.keyValues[p]) {
				p++;
				continue;
			}

			// Shifts names and keys down by one, dropping the last entry, so the table length
			// never changes. The return value is the 1-based rank, or -1 when the key beats no
			// entry.
			System.arraycopy(this.keyNames, p, this.keyNames, p + 1, this.keyNames.length - p - 1);
			System.arraycopy(this.keyValues, p, this.keyValues, p + 1, this.keyValues.length - p - 1);
			this.keyNames[p] = name;
			this.keyValues[p] = key;
			return p + 1;
		}

		return -1;
	}

	public static void openUrl(String url) {
		try {
			// Exits the application after a platform request. Any exception is swallowed, and if
			// platformRequest throws, destroyApp is skipped and the application keeps running.
			AppHolder.instance.platformRequest(url);
			AppHolder.instance.destroyApp(true);
		} catch (Exception ignored) {
		}

	}

	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
			boolean flag10, boolean flag11, boolean flag12, boolean flag13) {
		this(false, false, false, false, false, false, false, false, false, false);
	}

	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
		this(false, false, false, false, false, false, false);
	}

	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		this(false, false, false, false);
	}

	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
		this(false, false, false, false, false);
	}

	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
			boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
			boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25) {
		this(false, false, false, false, false, false);
	}

	protected GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
			boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16,
			boolean flag17, boolean flag18) {
		// Root of the constructor chain. Passing false to GameCanvas keeps key events flowing to
		// keyPressed and keyReleased, and full-screen mode is set before any of the other state.
		super(false);
		setFullScreenMode(true);
	}

	protected GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
			boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16,
			boolean flag17, boolean flag18, boolean flag19, boolean flag20) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false);
		this.mode = 0;
	}

	public final void setReturnScreen() {
		int returnTo = this.returnScreen;
		int resScreen;
		// Return screens 81 and 82 go to the screen id held in hasCancel; every other case goes to
		// screen 61.
		if (returnTo != 81 && returnTo != 82) {
			resScreen = 61;
		}
		else {
			resScreen = this.hasCancel;
		}
		this.setScreen(resScreen);
	}

	public final void setNextScreen() {
		if (this.isFinal) {
			this.setScreen(75);
		} else {
			this.setScreen(77);
		}

	}

	public final synchronized void start() {
		// Only the first start with hasGame set creates the thread. Later calls, or calls without
		// a game, fall back to resume.
		if (this.gameThread == null && this.hasGame) {
			this.mode = 0;
			this.gameThread = new Thread(this);
			this.gameThread.start();
		} else {
			this.resume();
		}

	}

	public final synchronized void resume() {
		// A pause (mode 1) becomes 3 without a wake-up. Any mode other than 3 becomes 0, and
		// notifyAll wakes threads waiting on this canvas, which the synchronized method makes
		// legal.
		if (this.mode == 1) {
			this.mode = 3;
		} else if (this.mode != 3) {
			this.mode = 0;
			this.notifyAll();
		}

	}

	public final synchronized void pause() {
		// Sound stops on every pause, even when hasGame is false or mode is already 2 and the mode
		// stays as it is.
		this.stopSound();
		if (this.hasGame && this.mode != 2) {
			this.mode = 1;
		}

	}

	public final void stopSound() {
		// currentSound -1 means nothing is playing, and a null sounds array is skipped.
		if (this.sounds != null && this.currentSound != -1) {
			this.stopSoundAt(this.currentSound);
		}
	}

	public final void stopSoundAt(int soundIndex) {
		// soundIndex must be within the sounds array; empty slots are skipped.
		if (this.sounds[soundIndex] != null) {
			this.sounds[soundIndex].stop();
		}

	}

	public final void setSoundEnabled(boolean enabled) {
		this.soundOn = enabled;
		if (!enabled) {
			this.stopSound();
		}

	}

	private static boolean hasCatalogUrl() {
		// True whenever the application descriptor defines this property, whatever its value.
		return AppHolder.instance.getAppProperty("UNITYGAMECATALOGURL") != null;
	}

	public final boolean hasMessage() {
		return this.levelTitle != null;
	}

	public final boolean isDone() {
		// A cameraX of -1 means there is no current record; otherwise the current record is done
		// when its field 0 is zero.
		return this.cameraX == -1 || this.envelopeState[this.cameraX << 3] == 0;
	}

	public final boolean isCurrentPassed() {
		if (this.cameraX != -1) {
			int n = this.cameraX << 3;
			// Fails only when field 0 is below field 4 minus field 1 of the current record; with
			// no record it counts as passed.
			if (this.envelopeState[n] < this.envelopeState[n + 4] - this.envelopeState[n + 1]) {
				return false;
			}
		}
		return true;
	}

	public final boolean canSubmit() {
		// Input must be at least difficulty2 chars long unless allowed is set.
		if (!this.allowed && this.inputText.length < this.difficulty2) {
			return false;
		}
		return true;
	}

	private void appendChar(char c) {
		// Appending grows the array by one copy per character and silently ignores input once
		// difficulty2 chars are reached.
		if (this.inputText.length < this.difficulty2) {
			char[] extended = new char[this.inputText.length + 1];
			System.arraycopy(this.inputText, 0, extended, 0, this.inputText.length);
			extended[this.inputText.length] = c;
			this.inputText = extended;
		}
	}

	public final boolean deleteChar() {
		if (this.inputText.length != 0) {
			char[] shortened = new char[this.inputText.length - 1];
			System.arraycopy(this.inputText, 0, shortened, 0, this.inputText.length - 1);
			this.inputText = shortened;
			this.redraw();
			// Resets the per-key character state (charIndex 0, currentGroup -1), so the next key
			// press starts a new character rather than cycling the deleted one.
			this.charIndex = 0;
			this.currentGroup = -1;
			return true;
		}
		return false;
	}

	public final boolean deleteCharAlt() {
		if (this.inputTextAlt.length != 0) {
			char[] temp = new char[this.inputTextAlt.length - 1];
			System.arraycopy(this.inputTextAlt, 0, temp, 0, this.inputTextAlt.length - 1);
			this.inputTextAlt = temp;
			this.redraw();
			return true;
		}
		return false;
	}

	public static final int projectY(int y, int z) {
		if (z != 0) {
			// Computes baseLine2 minus ((y - baseAngle) / z + 1.0) times half of baseLine2, so y
			// equal to baseAngle lands on row 64 of 128. A z of 0 returns row 0.
			int offset = (fixedDiv(1 * (y - baseAngle), z) + 4096) * baseLine2 / 2 >> 12;
			return baseLine2 - offset;
		}
		return 0;
	}

	public static final int projectX(int x, int z) {
		if (z == 0) {
			return baseLine2 / 2;
		}
		// Computes ((x - originX) / z + 1.0) times half of baseLine2. With originX 0 and baseLine2
		// 128, x = 0 maps to column 64 and x = z maps to column 128.
		return (fixedDiv(1 * (x - originX), z) + 4096) * baseLine2 / 2 >> 12;
	}

	public static int fixedCos(int angle) {
		int nrSign = 1;
		angle = fixedMod(angle, 25734);
		// Folds the angle into the first quarter, split at 6433, 12867 and 19300. The middle two
		// quarters take a negative sign, the second one mirrored and the third shifted, and the
		// last quarter is mirrored with a positive sign.
		if (angle > 6433 && angle <= 12867) {
			nrSign = -1;
			angle = 12867 - angle;
		} else if (angle > 6433 && angle <= 19300) {
			angle -= 12867;
			nrSign = -1;
		} else if (angle > 19300) {
			angle = 25734 - angle;
		}

		int angleSq = fixedMul(angle, angle);
		// Evaluates 1 - (2034/4096)a^2 + (145/4096)a^4 on the folded angle a and then applies the
		// sign.
		return (fixedMul((fixedMul(145, angleSq) - 2034), angleSq) + 4096) * nrSign;
	}

	public static int fixedSin(int angle) {
		int two = 1;
		angle = fixedMod(angle, 25734);
		// The second quarter is mirrored with a positive sign, the third is shifted and the fourth
		// mirrored, both with a negative sign.
		if (angle > 6433 && angle <= 12867) {
			angle = 12867 - angle;
		} else if (angle > 12867 && angle <= 19300) {
			angle -= 12867;
			two = -1;
		} else if (angle > 19300) {
			two = -1;
			angle = 25734 - angle;
		}

		int angleSq = fixedMul(angle, angle);
		// Evaluates a(1 - (680/4096)a^2 + (31/4096)a^4) on the folded angle a and then applies the
		// sign.
		return two * fixedMul((fixedMul((fixedMul(31, angleSq) - 680), angleSq) + 4096), angle);
	}

}
