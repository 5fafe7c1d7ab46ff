package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class RallyGame extends GameCanvas implements Runnable {

	/**
	 * Indicates no selection for some shared items/menus.
	 */
	public static int NONE_INDEX = -1;
	protected char[] charTable;
	private int phase;
	private boolean ghostActive;
	private int damage;
	private int boost;
	private int[] arcLengths;
	private int[] codeLengths;
	private short[] bonusTable;
	private int fuel;
	private int[] angleTable;
	private int borderColor;
	private int[] driverTimes;
	private boolean finished2;
	private int cameraY;
	private int lapNumber;
	private int alternateCount;
	private boolean finished;
	private int attempts;
	private int cachedLevel;
	private int idleTicks;
	private int pushedCount;
	private int drawEventCount;
	private int distance = 0;
	private byte[] ringBuffer;
	private BitmapFont[] fonts;
	private byte[] bytesCache;
	private int[] drawRects;
	private short[] driverSpeeds;
	private byte[] byteData;
	private short[] tileIndices;
	private int elapsed;
	private int baseTime;
	private int nextIndex;
	private int nextTile;
	private int nextVer;
	private int nextHor;
	private int contentHeight;
	private int pendingDelay;
	private int[] levelThresholds;
	private boolean autoRestart;
	private int channelStep;
	private int[] ghostTimes2;
	private short[] delayTable;
	private boolean demoMode;
	private int driverCount;
	private char[][] fontData;
	private BitmapFont cancelItem;
	private BitmapFont textFont;
	private char[][] hudLines;
	private Image icon;
	private Object cmdRetry;
	private Object cmdBack;
	private Object okCommand;
	private Object backCommand2;
	private Object cmdGo;
	private boolean flashOn;
	private char[] inputText;
	private int pausedState;
	private short[] tileOffsets;
	private byte[] driverStates;
	private int[] sectorTimes;
	private int lobbyWidth;
	private int backScreenId;
	private int[] actionQueue;
	private int historyStart;
	private int historyCount;
	int[] nameScores;
	char[][] nameTable;
	int[][] itemIds;
	char[][][] itemLabels;
	char[][] hintLines;
	boolean captureToggled;
	int beatOffset;
	boolean autoAdvance;
	int distance2;
	int state;
	boolean inGame;
	boolean challengeMode;
	int bonusCount;
	int limitA;
	int[] lastMoves;
	short[] gearShorts;
	int entryCount;
	boolean lapPassed;
	int[] bestTimes;
	int[] laneTable;
	int activeSlot;
	int levelCap;
	int currentIndex;
	int baseDistance;
	int baseDistance2;
	int[] checkpointBonus;
	boolean pauseRequested;

	public final void processKey(int key) {
		// get the command we are currently displaying.
		int currentDisplayId = peekStack();

		if (currentDisplayId == 3) {
			switch (key) {
				case 4:
					if (isLoggedIn()) {
						replaceTop(6);
					} else {
						showScreen(6);
					}
					break;
				case 5:
					if (!isLoggedIn()) {
						logIn(0, 0);
					}
					if (!isLoggedIn()) {
						showScreen(6);
					} else {
						replaceTop(6);
					}
					break;
				default:
					if (!isOnlineMode()) {
						return;
					}
					switch (key) {
						case 50:
							closeDialog();
							switch (lobbyWidth) {
								case 54:
									showScreen(56);
									super.acceptAllKeys = true;
									break;
								case 53:
									showScreen(56);
									super.acceptAllKeys = true;
									break;
								case 62:
									exitToMenu();
									break;
								case 0:
									exitToMenu();
									break;
								case 64:
									exitToMenu();
									break;
								case 58:
									showScreen(60);
									break;
								case 51:
									selectEntry(-1);
									break;
								case 81:
									showScreen(85);
									break;
								case 82:
									showScreen(85);
									break;
								case 4:
									showScreen(68);
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					break;
			}
		} else {
			if (currentDisplayId == 10 && isOnlineMode()) {
				switch (key) {
					case 50:
						closeDialog();
						switch (lobbyWidth) {
							case 79:
								exitToGame();
								break;
							case 78:
								exitToGame();
								break;
							case 74:
								exitToGame();
								break;
							default:
						}
						break;
					default:
				}
			}
		}
	}

	protected final boolean isChallengeMode() {
		return challengeMode;
	}

	protected final boolean isGhostActive() {
		return ghostActive;
	}

	protected final boolean isFinished() {
		return finished;
	}

	protected final boolean isLapPassed() {
		return lapPassed;
	}

	public final boolean isDemoMode() {
		return demoMode;
	}

	protected final int getLevelCap() {
		return levelCap;
	}

	protected final int getBackScreenId() {
		return backScreenId;
	}

	protected final int getLobbyWidth() {
		return lobbyWidth;
	}

	public final int getBaseDistance2() {
		return baseDistance2;
	}

	protected final int getActiveSlot() {
		return activeSlot;
	}

	public final int getDistance() {
		return distance;
	}

	protected final int getDistance2() {
		return distance2;
	}

	protected final int getCurrentArcLength() {
		return arcLengths[ringBuffer[distance2]];
	}

	private int getIconBlockHeight() {
		return icon.getHeight() + (computeFontRowHeight() << 1);
	}

	private void pushEntry(int a, int b, int c, int d) {
		// When autoRestart is off, channelStep slots are kept in reserve out of the fifteen.
		// Entries whose state c is -1 are never stored, and entries arriving after the limit are
		// dropped silently.
		int maxIndex = autoRestart ? 15 : (15 - channelStep);
		if (pushedCount < maxIndex && c != -1) {
			tileIndices[pushedCount] = (short) a;
			tileOffsets[pushedCount] = (short) b;
			driverTimes[pushedCount] = d;
			driverStates[pushedCount] = (byte) c;
			pushedCount += 1;
		}
	}

	protected final int computeTilt(int magnitude) {
		int k = 0;
		int progress = getPositionValue() - baseDistance;
		int sum = ringBuffer[distance2];

		// close to the segment end the next segment is used
		if (progress < 20480)
			sum = ringBuffer[distance2 + 1 == ringBuffer.length ? 0 : distance2 + 1];

		// A zero angle means a straight segment. It is skipped so fixedDiv is never called with a
		// zero divisor, and the tilt stays 0.
		if (angleTable[sum] != 0) {
			k = GameCanvas.fixedDiv(magnitude, angleTable[sum]);
		}

		return k * 7;

	}

	private int computeWeightedValue(int index, int magnitude, int couplingX, int couplingY) {
		if (angleTable[index] != 0) {
			// Each stage runs only for a non-zero table entry. Its output magnitude feeds the arc
			// stage, so a curve with no arc returns the angle-scaled value unchanged.
			magnitude = GameCanvas.fixedMul(Math.abs(angleTable[index]), 
					GameCanvas.fixedSin(GameCanvas.fixedMul(GameCanvas.fixedDiv(magnitude, couplingX), 25735)));
		}
		if (arcLengths[index] != 0) {
			return GameCanvas.fixedMul(Math.abs(arcLengths[index]), 
					GameCanvas.fixedSin(GameCanvas.fixedMul(GameCanvas.fixedDiv(magnitude, couplingY), 25735)));
		}
		return magnitude;
	}

	private int computeScaledOffset(int index, int magnitude, int baseline) {
		if (angleTable[index] != 0) {
			int delta = Math.abs(angleTable[index]) - GameCanvas.fixedSqrt(baseline - GameCanvas.fixedMul(magnitude, magnitude));
			// The offset takes the sign of the table angle, so left and right curves mirror each
			// other.
			return angleTable[index] >= 0 ? delta : -delta;
		}
		return 0;
	}

	public final int drawIcon(Graphics g, int y) {
		if (icon == null) {
			return 0;
		}
		int h = icon.getHeight();
		// The y argument is used for both x and y.
		g.drawImage(icon, y, y, Graphics.TOP | Graphics.LEFT);
		return h + 3;
	}

	protected final int checkBoundsState() {
		int limit = GameCanvas.fixedMul(super.sizes[0], 2048);
		// The first position, with half its size as margin (fixedMul by 2048 assuming 12-bit fixed
		// point), is checked against ±16384. It returns 0 only when the whole extent lies outside
		// that range.
		if (super.positions[0] + limit < -16384 || super.positions[0] - limit > 16384) {
			return 0;
		}
		return 1;
	}

	private static boolean hasCatalogUrl() {
		return ((MIDlet) MainMidlet.instance).getAppProperty("UNITYGAMECATALOGURL") != null;
	}

	public final int getFrameDelay() {
		return super.currentState != 1 ? 125 : 500;
	}

	private int computeProgressRatio() {
		if (pendingDelay != 0) {
			// Fraction of the recorded history still outstanding in 1/4096 units; pendingDelay 10
			// with historyCount 5 gives (5 << 12) / 10 = 2048. Subtraction binds tighter than the
			// shift. With nothing recorded it returns -4096.
			return (pendingDelay - historyCount << 12) / pendingDelay;
		}
		return -4096;
	}

	public final int countPages() {
		int numCharts;
		// nameTable is treated as filled from the front. Counting stops at the first null and at
		// ten entries.
		for (numCharts = 0; numCharts < 10 && nameTable[numCharts] != null; ++numCharts) {
			;
		}
		return numCharts;
	}

	public final boolean isKeyAccepted(int keycode) {
		if (isOnlineMode() && super.acceptAllKeys) {
			return true;
		}
		return acceptsKey(keycode);
	}

	final boolean updateReadyFlag(int i) {
		boolean b = checkStart(i);
		if (!b) {
			inGame = true;
		} else {
			inGame = false;
		}
		return b;
	}

	public final int insertPageName(char[] name, int score) {
		for (int i = 0; i < nameScores.length; ++i) {
			// Scores are kept in descending order. A new score goes before the first entry it
			// strictly beats, so ties keep the older name ahead. Shifting down drops the last
			// entry. The result is the 1-based rank, or -1 if nothing is beaten.
			if (score <= nameScores[i]) {
				continue;
			}

			System.arraycopy(nameTable, i, nameTable, i + 1, nameTable.length - i - 1);
			System.arraycopy(nameScores, i, nameScores, i + 1, nameScores.length - i - 1);
			nameTable[i] = name;
			nameScores[i] = score;

			return i + 1;
		}
		return -1;
	}

	public final int insertItem(int category, char[] name, int score, boolean highlightOnly) {
		int[] ids = itemIds[category];
		char[][] itms = itemLabels[category];

		int result = -1;
		int i;
		for (i = 0; i < ids.length; ++i) {
			// Item ids are ascending, so a lower score ranks higher, and a zero id marks an empty
			// slot. Without highlightOnly only the prospective 1-based rank is computed and
			// nothing changes.
			if (score < ids[i] || ids[i] == 0) {
				if (highlightOnly) {
					System.arraycopy(itms, i, itms, i + 1, ids.length - i - 1);
					System.arraycopy(ids, i, ids, i + 1, ids.length - i - 1);
					itms[i] = name;
					ids[i] = score;

				}

				result = i + 1;
				break;
			}
		}

		return result;
	}

	/**
	 * Categories 2, 9, 12 and 13 wrap with the 8-pixel margin only. Categories 7 and 11 also
	 * subtract one font padding, and all others subtract two.
	 */
	public final char[][] layoutTextLines(char[] line, char[][] existing, int category, BitmapFont l) {
		char[][] ret = null;

		int width = super.screenWidth;
		switch (category) {
		case 2:
		case 12:
		case 9:
		case 13:
			width -= 8;
			ret = GameCanvas.wrapText(l, line, width, existing);
			break;
		case 11:
		case 7:
			width -= 8 + l.getPadding();
			ret = GameCanvas.wrapText(l, line, width, existing);
			break;
		default:
			width -= 8 + (l.getPadding() << 1);
			ret = GameCanvas.wrapText(l, line, width, existing);
			break;
		}

		return ret;
	}

	/**
	 * Writes a signed millisecond time into the buffer as sign, m:ss and two fraction digits.
	 */
	public static char[] formatTimeString(int v, char[] buffer, boolean forceSign) {
		char sign;
		if (v >= 0) {
			if (forceSign) {
				sign = '+';
			} else {
				sign = ' ';
			}
		} else {
			// Negating Integer.MIN_VALUE leaves it negative, so the digit arithmetic only holds
			// for values above that.
			v = -v;
			sign = '-';
		}
		buffer[0] = sign;

		// Input is in milliseconds, so the first division drops the last millisecond digit.
		// buffer[7] then holds hundredths, buffer[6] tenths, buffer[3..4] seconds and buffer[1] a
		// single minute digit. For example 83456 gives " 1:23.45". Minutes above 9 keep only their
		// last digit, and the buffer must hold at least 8 chars.
		v /= 10;
		buffer[7] = (char) ('0' + (v % 10));
		v /= 10;
		int tenths = v % 10;
		v /= 10;
		int secs = v % 60;
		buffer[5] = '.';
		buffer[3] = (char) ('0' + (secs / 10));
		buffer[4] = (char) ('0' + (secs % 10));

		v /= 60;
		buffer[2] = ':';
		buffer[6] = (char) ('0' + tenths);
		buffer[1] = (char) ('0' + (v % 10));

		return buffer;
	}

	protected final String joinIntsToString(int[] v) {
		if (v == null || v.length == 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < v.length; ++i) {
			// At most ten ints are encoded, each as two chars holding the high and then the low 16
			// bits.
			if (i >= 10) {
				break;
			}

			int a = v[i];
			buffer.append((char) (a >> 16));
			buffer.append((char) a);
		}

		return buffer.toString();
	}

	/**
	 * Restore the logic state from the input stream. The counterpart to writeState2.
	 * 
	 * @param input the stream to read state from
	 */
	public final void readState2(DataInputStream input) {
		try {
			setPlaying(input.readBoolean());

			setSoundLevel(input.readInt());
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Save the logic state to the output stream. The counterpart to readState2.
	 * 
	 * @param output the stream to write to
	 */
	public final void writeState2(DataOutputStream output) {

		try {
			output.writeBoolean(super.playing);
			output.writeInt(super.soundLevel);
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Open the menu screen with the given menu id and back screen id.
	 * 
	 * @param menuWidth the id of the menu to open
	 * @param displayId the back screen id
	 */
	protected final void openMenu(int menuWidth, int displayId) {
		this.lobbyWidth = menuWidth;
		this.backScreenId = displayId;
		showScreen(50);
	}

	private void enterMenu(int menuWidth, int displayId) {
		this.lobbyWidth = menuWidth;
		this.backScreenId = displayId;
		showScreen(50);
	}

	/**
	 * reload the current display again.
	 */
	public final void reloadCurrentState() {
		showScreen(super.currentState);
	}

	protected final void resetRoundState() {
		currentIndex = 0;
		super.roundCounter = 0;
	}

	protected final int getPositionValue() {
		int circuit = getRingValue();
		return codeLengths[circuit];
	}

	protected final int getRingValue() {
		return ringBuffer[distance2];
	}

	/**
	 * Returns the screen at the top of the display stack, without modifying its contents.
	 * @return the screen at the top of the stack.
	 */
	public final int peekStack() {
		// ghostTimes2 is the screen stack and driverCount indexes its top. Only the no-argument
		// constructor allocates it, with ten slots, so pushes past depth 9 overflow the array.
		return ghostTimes2[driverCount];
	}

	/**
	 * Removes the top screen from the display stack and calls {@link #onStateChange} with the id of the
	 * screen just popped and the id of the new top screen.
	 * @return the new top screen of the stack.
	 */
	public final int popStack() {
		super.leftCommand = backCommand2;
		super.rightCommand = null;// clear the soft labels

		//notify the screen cycle
		onStateChange(ghostTimes2[driverCount], ghostTimes2[--driverCount]);

		refreshCommands();

		final int nextScreen = ghostTimes2[driverCount];
		return nextScreen;
	}

	/**
	 * Push a screen to the logical display stack. This notifies the current display
	 * by calling {@link #onStateChange}.
	 * @param state a state to push to the logic stack.
	 */
	public final void pushStack(int state) {
		// The previous top is captured before the increment so onStateChange receives both old and
		// new ids.
		int prevState = ghostTimes2[driverCount];

		driverCount++;
		ghostTimes2[driverCount] = state;

		//notify the screen cycle
		onStateChange(prevState, state);


	}

	/**
	 * Replace the screen at the top of the display stack with the given id and call {@link #onStateChange} method.
	 * 
	 * @param state the new screen id.
	 */
	public final void replaceTop(int state) {

		int prevState = ghostTimes2[driverCount];

		ghostTimes2[driverCount] = state;

		onStateChange(prevState, state);
	}

	protected final char[] concatChars(char[] a, char[] b) {
		char[] result = new char[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);

		return result;
	}

	public final char[][] layoutWithMargin(char[] s, char[][] text, BitmapFont f) {
		return GameCanvas.wrapText(f, s, super.screenWidth - super.screenWidth / 5, null);
	}

	/**
	 * Wraps the title into the HUD lines and stores the given values.
	 */
	private void setTitleAndSize(char[] title, int titleHeight, char[][] hintLines, int winnerIndex) {
		hudLines = GameCanvas.wrapText(textFont, title, super.screenWidth - 8, null);
		phase = titleHeight;
		borderColor = winnerIndex;
	}

	private void clearScreen(Graphics panel) {
		panel.setColor(0);
		panel.fillRect(0, 0, super.screenWidth, super.screenHeight);
	}

	public RallyGame(boolean newGame, boolean quick, boolean accepted) {
		this(false, false, false, false);

		inGame = false;
		gearShorts = new short[6];
		levelThresholds = new int[] { 5000, 12500, 20000, 30000, 40000, 50000, 60000, 70000, 80000 };
		delayTable = new short[] { 10, 8, 6, 5, 4, 3 };
		charTable = new char[8];
		checkpointBonus = new int[4];
		flashOn = false;
	}

	public RallyGame() {
		this(false, false, false, false, false);
		ghostTimes2 = new int[10];
		driverCount = 0;
	}

	public RallyGame(boolean first, boolean second) {
		this(false, false, false);
	}

	public RallyGame(boolean first) {
		this(false, false);
	}

	public RallyGame(boolean first, boolean second, boolean third, boolean fourth, boolean fifth) {
		this(false);
	}

	public RallyGame(boolean first, boolean second, boolean third, boolean fourth) {
	}

	private int sumSlotValues() {
		if (!finished2) {
			int total = 0;
			for (int i = 0; i < 16; i++) {
				total += laneTable[i];
			}
			return total;
		}
		return cachedLevel;
	}

	public final int getPrimaryTotal() {
		return !finished2 ? entryCount : alternateCount;
	}

	private int advanceRound() {
		// Rounds advance while currentIndex is at most levelCap, so levelCap + 1 rounds can be
		// played. The returned 42 or 43 is the screen id for continuing or ending.
		if (currentIndex <= levelCap) {
			if (autoAdvance) {
				super.roundCounter++;
			}
			currentIndex++;
			isKeyAccepted(1);
			return 42;
		} else {
			return 43;
		}
	}

	/**
	 * Build the main menu display screen.
	 */
	protected final BitmapFont buildMainMenu() {
		// A non-zero back screen id changes the header's selection argument and adds the cmdGo
		// command.
		int i = -3;
		Object queryCmd = null;
		if (backScreenId != 0) {
			i = -1;
			queryCmd = cmdGo;
		}
		addMenuHeader(50, 13, null, -3, i, null, queryCmd, textFont);
		addMenuItem(50, 0, getText(13, fontData, 0), null, -1, cancelItem);

		BitmapFont m = finishMenu();
		// The main menu times out after 60000 ms.
		m.setTimeout(60000);

		return m;
	}

	private BitmapFont buildMenuItems(int action, int helpTextIndex, int idx, char[][] modelItems, int category,
			int optionCount, char[][] moreModels, char[] heading) {
		Object cmd = null;
		if (action == 16 || action == 17 || action == 18) {
			cmd = cmdBack;
		}
		addMenuHeader(action, 9, heading, -2, idx, cmdRetry, cmd, textFont);
		addMenuItem(action, 0, getText(optionCount, modelItems, category), moreModels, -1, cancelItem);

		return finishMenu();
	}

	private BitmapFont buildListMenu(int action, Object topCmd, int idx, Object bottomCmd, int helpType) {
		addMenuHeader(action, 7, getText(178, hintLines, 1), -2, helpType, topCmd, bottomCmd, textFont);
		int numCharts = countPages();
		for (int i = 0; i < numCharts; i++) {
			addMenuItem(action, i + 1, formatEntryLabel(i + 1, nameTable[i], nameScores[i], false), null, -1, cancelItem);
		}
		return finishMenu();
	}

	protected final char[] formatEntryLabel(int rank, char[] name, int score, boolean isTime) {
		StringBuffer sb = new StringBuffer();
		sb.append(rank);
		sb.append(getText(41, fontData, 0));
		sb.append(" ");

		// Rank + truncated player name
		if (name.length > 8) {
			StringBuffer nsb = new StringBuffer();
			nsb.append(name, 0, 8);
			nsb.append(getText(25, fontData, 0));
			name = nsb.toString().toCharArray();
		}
		sb.append(name);
		sb.append(getText(40, fontData, 0));

		// General score or time format
		if (isTime) {
			sb.append(formatTimeString(score, charTable, false));
		} else {
			sb.append(score);
		}


		return sb.toString().toCharArray();
	}

	protected final BitmapFont buildCommandMenu(int id, int select) {
		switch (id) {
			case 15:
			case 73: {
				addMenuHeader(id, 1, getText(9, fontData, 0), -2, select, okCommand, cmdBack, textFont);
				addMenuItem(id, 0, getText(23, fontData, 0), null, 16, cancelItem);
				addMenuItem(id, 1, getText(22, fontData, 0), null, 17, cancelItem);
				return finishMenu();
			}
			case 16:
				return buildMenuItems(id, 9, select, fontData, 0, 24, null, getText(23, fontData, 0));
			case 17: {
				char[][] extra = new char[2][];
				extra[0] = (char[]) backCommand2;
				return buildMenuItems(id, 9, select, fontData, 0, 39, extra, getText(22, fontData, 0));
			}
			default:
				return null;
		}
	}

	public final void resetAll() {
		isKeyAccepted(-1);
		updateReadyFlag(-1);
	}

	public final int computeFontRowHeight() {
		// The row height is 40% of the icon height, so getIconBlockHeight adds 80% of it. This
		// needs icon to be non-null, unlike drawIcon.
		return (icon.getHeight() << 2) / 10;
	}

	protected final void resetSlots() {
		activeSlot = 0;
		bonusCount = 0;
		entryCount = 0;
		super.score = 0;
		inputText = new char[0];

		// Best times start at 360000 ms and last moves at -1, so any real lap replaces them and no
		// move reads as recorded.
		for (int i = 0; i < 6; ++i) {
			gearShorts[i] = 0;
		}

		bestTimes = new int[16];
		lastMoves = new int[16];
		limitA = 0;
		laneTable = new int[16];
		for (int i = 0; i < 16; ++i) {
			lastMoves[i] = -1;
			bestTimes[i] = 360000;
			laneTable[i] = 0;
		}

	}

	public final void recordHistory(int value) {
		// An empty history starts a fresh ten-slot queue and resets the counter that
		// computeProgressRatio divides by.
		if (historyCount == 0) {
			actionQueue = new int[10];
			historyStart = 0;
			pendingDelay = 0;
		}

		// grow the ring buffer, unrolling it to start at index 0
		int capacity = actionQueue.length;
		// When the queue is full it is copied out in logical order: first the tail from
		// historyStart, then the wrapped head. Then historyStart is reset, because the old wrap
		// point means nothing in the larger array.
		if (historyCount == capacity) {
			capacity += 10;
			int[] grown = new int[capacity];
			int firstPart = actionQueue.length - historyStart;

			System.arraycopy(actionQueue, historyStart, grown, 0, firstPart);
			System.arraycopy(actionQueue, 0, grown, firstPart, historyStart);
			actionQueue = grown;
			historyStart = 0;
		}

		// After any growth the queue starts at index 0, so the modulo only wraps the write slot
		// when it has not grown. With start 8, count 5 and capacity 10 the write goes to slot 3.
		int pos = (historyStart + historyCount) % capacity;
		actionQueue[pos] = value;
		++historyCount;
		++pendingDelay;
	}

	public final void handleNavKey(int keyCode) {
		int action = peekStack();
		if (action != 3) {
			return;
		}

		if (keyCode == 5 || keyCode == 4) {
			captureToggled = !captureToggled;
			buildScreen(keyCode);
		} else if (keyCode == 1) {
			baseTime--;
			if (baseTime <= 0) {
				if (updateReadyFlag(-1)) {
					if (isOnlineMode()) {
						// With no stored records online, the menu is opened with back screen 56
						// and the connector is started to fetch them. Otherwise the existing
						// records are shown.
						if (loadRecords(false) == null || loadRecords(false).length == 0) {
							openMenu(51, 56);

							super.connector.start(this);
						} else {
							showScreen(51);
						}
					} else {
						showScreen(5);
					}
				} else {
					showScreen(23);
				}
			} else {
				buildScreen(keyCode);
			}
		}
	}

	public final void handlePause() {
		int current = peekStack();
		if (current != 6) {
			if (current == 5) {
				showPauseScreen();
				return;
			}
			// Pause is pushed only from these game states. The current state is saved in
			// pausedState so it can be restored later.
			if (current == 3 && (super.currentState == 5 || super.currentState == 4 || super.currentState == 1)) {
				pausedState = super.currentState;
				pushStack(9);
				return;
			}
		} else {
			// The pause request is only flagged on screen 6 and acted on elsewhere.
			pauseRequested = true;
		}
	}

	protected final void showPauseScreen() {
		int state = this.state;
		if (state == 9 || state == 10 || state == 8 || state == 0 || state == 11 || state == 1 || state == 7
				|| state == 6 || state == 3 || state == 2 || state == 5 || state == 4 || state == 13) {
			pushStack(4);
		}
	}

	protected final int getCurveSeverity(int index) {
		if (angleTable[index] != 0) {
			int angle = angleTable[index];
			// Severity buckets are symmetric by absolute angle: below 192512 gives 2, below 221184
			// gives 3, below 335872 gives 4, at or above 446464 gives 6, and anything in between
			// gives 5. A zero angle gives 6.
			if (angle <= 0) {
				if (angle >= 0) {
					return 6;
				}
				if (angle > -192512) {
					return 2;
				}
				if (angle > -221184) {
					return 3;
				}
				if (angle > -335872) {
					return 4;
				}
				if (angle <= -446464) {
					return 6;
				}
			} else {
				if (angle < 192512) {
					return 2;
				}
				if (angle < 221184) {
					return 3;
				}
				if (angle < 335872) {
					return 4;
				}
				if (angle >= 446464) {
					return 6;
				}
			}
			return 5;
		}
		return 6;
	}

	private int getCurveSignId(int index) {
		if (angleTable[index] != 0) {
			int angle = angleTable[index];
			int arc = arcLengths[index];
			// Left curves get even sign ids and right curves odd ones, from tightest to widest. A
			// straight segment gets 16 only when its arc magnitude exceeds 2048. Everything else
			// gets -1.
			if (angle <= 0) {
				if (angle < 0) {
					if (angle > -192512) {
						return 14;
					}
					if (angle > -221184) {
						return 12;
					}
					if (angle > -335872) {
						return 10;
					}
					if (angle > -446464) {
						return 8;
					}
				} else if (arc > 2048 || arc < -2048) {
					return 16;
				}
			} else {
				if (angle < 192512) {
					return 13;
				}
				if (angle < 221184) {
					return 11;
				}
				if (angle < 335872) {
					return 9;
				}
				if (angle < 446464) {
					return 7;
				}
			}
		}
		return -1;
	}

	public final int mapGameKey(int key) {
		int current = peekStack();
		// Game keys 14 to 18 are mapped to digit-style codes only outside the listed states of
		// screens 3 and 10. Otherwise the result is -1.
		if (current == 3 && super.currentState != 22 && super.currentState != 54 && super.currentState != 53
				|| current == 10 && super.currentState != 48
				|| current != 3 && current != 10) {
			switch (key) {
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
		}
		return -1;
	}

	public final void updateCommands(BitmapFont display, int id) {
		if (id == 54 && (super.platformCode.equals("CNG") || super.platformCode.equals("SPR")
				|| super.platformCode.equals("NXT"))) {
			showScreen(53);
		}

		if ((display.getType() == 9 || (display.getType() == 2 && (id == 25 || id == 28 || id == 29))
				|| id == 18 || id == 12 || id == 14) && !isBusy()) {
			super.leftCommand = cmdRetry;
		}

		// In challenge mode the limit is checked against limitA, otherwise against currentIndex. A
		// locked entry at index 14 loses its left command.
		if ((id == 27 || id == 26) && challengeMode) {
			if (display.getSelectedIndex() == 15) {
				super.leftCommand = okCommand;
			} else if (display.getSelectedIndex() == 14 && levelCap > limitA) {
				super.leftCommand = null;
			}
		} else if (id == 27 || id == 26) {
			if (display.getSelectedIndex() == 15) {
				super.leftCommand = okCommand;
			} else if (display.getSelectedIndex() == 14 && levelCap > currentIndex) {
				super.leftCommand = null;
			}
		} else if (id == 7) {
			if (display.getSelectedIndex() == 1) {
				super.leftCommand = null;
			} else {
				super.leftCommand = okCommand;
			}
		} else if (id == 69) {
			if (display.getSelectedIndex() == 6) {
				super.leftCommand = null;
			} else {
				super.leftCommand = okCommand;
			}
		}
	}
}
