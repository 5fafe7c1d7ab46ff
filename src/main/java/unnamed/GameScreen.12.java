package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {

	private volatile boolean running;
	volatile boolean paused;
	volatile int pauseTicks;
	private Object lock;

	public static int selectedIndex = -1;
	static int barRightCenter;
	static int barWidth;
	static int barLeftCenter;
	protected int blockX;

	protected char[] buffer;

	private int state;

	private char[][] lines;

	private Vector eventQueue;

	private Player player;

	private Thread worker;
	private boolean dirty;

	private char[][] labels;

	private int[] deltaValues;

	private String pendingTitle;

	private long elapsed;

	private int count;

	private int[] bendAmounts;

	private String pendingMessage;

	private long startTime;

	private StringBuffer textBuffer;

	private boolean autoRetry;

	private Vector history;

	private boolean altCounting;

	private boolean fullyLoaded;

	private int[] frameData;

	private int phase;

	private int borderColor;

	private int altCount2;

	private int pendingState;

	private int bonus2;

	private int angle;

	private byte[] bitStream;

	private int cursor;

	private int gravity;

	private Animation[] carRecords;

	private short[] sampleBuf;

	private byte[] byteBuffer;

	private int columnCount;

	private int[] columnTable;

	private short[] channelStart;

	private int[] barTable;

	private int barCount;

	private int blinkTimer;

	private int commandsLeft;

	private int[] indexes;

	private int commandIdle;

	private short[] counters;

	private int[] historyBuf;

	private int bossTimer;

	private char[][] headingText;

	private boolean blinkOn;

	private int cellCount;

	private int nextState;

	private char[] playerName;

	private int captionIndex;

	private int charIndex;

	private int goalIndex;

	private int endTimer;

	private int extraCount;

	private int charGroup;

	public short[] cursorData;
	public Object leftLabel;
	public Object rightLabel;
	public int focusIndex;
	public char[] entryText;
	public char[] secondText;
	public boolean alphaMode;
	public Animation currentScreen;
	public char[] customLabel;
	public int screenId;
	public int activeTimer;
	public byte[][] blobs;
	public Object holder;
	public int clipX;
	boolean baseVisible;
	int flagPosition;
	int bodyId;
	boolean dead;
	int distanceCovered;
	int[] carPositions;
	int[] carPositionPrev;
	int cachedScore;
	int cursorX;
	int checkpoint;
	int currentIndex;
	int[] carSize;
	int gemCount;
	int countNext;
	int carIndex;
	char[][] doorTexts;
	Animation menuState;
	int selectionId;
	String titleText;
	String subtitleText;
	int frameDelay;
	int gameState;
	boolean exiting;
	int countA;
	int limitA;
	int[] demoTable;
	short[] demoData;
	int countC;
	int[] altTable;
	int[] altEnds;

	int[] altRow;
	int altCount;
	char[] currentText;
	String carModel;
	String speedLabel;
	boolean awaitingInput;
	DialogManager connector;
	int attemptCount;
	int limitB;
	int[] averages;
	boolean finished;
	Object inputLock;
	int[] flags;
	int[] flagsB;

	/**
	 * Checks whether a key state is active.
	 * <p>
	 * With the 0x8000000 bit set, the check reads the flags array and marks an
	 * active entry as consumed (bit 1); otherwise it reads flagsB. A key without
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
		int[] targetFlags = clearAfterRead ? flags : flagsB;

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

		// 4. Mark the (possibly mapped) flag as consumed by setting bit 1 (2)
		if (clearAfterRead && isActive) {
			flags[cleanFlag] |= 2;
		}

		return isActive;
	}

	/**
	 * Checks whether a key state is active without consuming it.
	 * <p>
	 * An entry of flagsB counts as active when it is not 7 and has bit 2 (4) or
	 * bit 0 (1) set; otherwise the mapped key is checked.
	 *
	 * @param keycode the key index to check
	 * @return true if the input is active, false otherwise
	 */
	public final boolean isFlagDirect(int keycode) {
		boolean isActive = (flagsB[keycode] != 7) && ((flagsB[keycode] & 4) != 0 || (flagsB[keycode] & 1) != 0);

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

	public final void updateState2() {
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

		// A press (1) replaces the whole entry and so clears bit 1, which isFlagSet uses as
		// consumed. A release (2) is OR-ed in and sets that same bit. Codes 12 and 13 are never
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
		synchronized (holder) {
			// Acts only on the clip currently held in clipX. Errors from the player are ignored.
			if (point >= 0 && point == clipX) {
				try {
					player.stop();
					seekTrack(point, 0L);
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
	private static boolean saveRecord(byte[] data, String name) {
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
		// cancelled is set before notify, so anything woken on this monitor already sees it. Later
		// requests go to a fresh DialogManager.
		DialogManager connector = this.connector;
		connector.cancelled = true;
		synchronized (connector) {
			connector.notify();
		}
		this.connector = new DialogManager();
	}

	private int sumCounts() {
		// Sums the 16 altRow slots unless altCounting is set, in which case pendingState is
		// returned.
		if (!altCounting) {
			int sum = 0;
			for (int i = 0; i < 16; i++) {
				sum += altRow[i];
			}
			return sum;
		} else {
			return pendingState;
		}
	}

	protected final void initCounters() {
		countA = 0;
		altCount = 0;
		countC = 0;
		gemCount = 0;
		playerName = new char[0];
		for (int i = 0; i < 6; i++) {
			demoData[i] = 0;
		}
		altEnds = new int[16];
		demoTable = new int[16];
		limitA = 0;
		altRow = new int[16];
		for (int i = 0; i < 16; i++) {
			demoTable[i] = -1;
			altEnds[i] = 360000;
			altRow[i] = 0;
		}
	}

	public final void pushValue2(int value) {
		if (commandsLeft == 0) {
			barTable = new int[10];
			blinkTimer = 0;
			commandIdle = 0;
		}
		// barTable is a ring in which blinkTimer is the head and commandsLeft the size. An empty
		// queue is reallocated at 10 slots with head 0.
		int capacity = barTable.length;
		if (commandsLeft == capacity) {
			// A full ring is unrolled so the oldest item lands at 0. Example: capacity 10 with
			// head 7 copies slots 7..9 to 0..2 and 0..6 to 3..9, and the new value then goes to
			// slot 10 of 20.
			int tailLen = capacity - blinkTimer;
			int newCapacity = capacity + 10; // grow capacity
			int[] newTable = new int[newCapacity];
			System.arraycopy(barTable, blinkTimer, newTable, 0, tailLen); // copy the tail (older items)
			System.arraycopy(barTable, 0, newTable, tailLen, blinkTimer); // copy the head (newer items)
			barTable = newTable;
			blinkTimer = 0;
			capacity = newCapacity;
		}
		int writeIndex = (blinkTimer + commandsLeft) % capacity;
		barTable[writeIndex] = value;
		commandsLeft = commandsLeft + 1;
		commandIdle++;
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
		int offset = base - targetJumpHeight;
		return offset;
	}

	/**
	 * Positive distances give 13, 11, 9 and 7, and negative ones give 14, 12, 10 and 8, as the
	 * magnitude passes each threshold. Past 446464 either way the result is -1.
	 */
	private int rangeIndex(int index) {
		if (deltaValues[index] == 0) {
			return -1;
		}
		int dist = deltaValues[index];
		int angle = bendAmounts[index];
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
		if (deltaValues[index] == 0) {
			return 6;
		}
		int dist = deltaValues[index];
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
	 * Half of barWidth is scaled by 1 plus the fraction offset/shade. Example: barWidth 100 and a
	 * fraction of 2048 give (6144*100/2)>>12 = 75. A zero shade returns the centre without
	 * dividing.
	 */
	public static final int computeLeftBar(int value, int shade) {
		if (shade != 0) {
			int offset = value - barLeftCenter;
			offset *= 1;
			int fraction = divFixed(offset, shade);
			int currentWidth = fraction + 4096;
			currentWidth *= barWidth;
			currentWidth /= 2;
			return currentWidth >> 12;
		} else {
			return barWidth / 2;
		}
	}

	/**
	 * Mirror of computeLeftBar, measured from the right edge. A zero shade returns 0 here, not
	 * barWidth/2.
	 */
	public static final int computeRightBar(int value, int shade) {
		if (shade != 0) {
			int offset = value - barRightCenter;
			offset *= 1;
			int fraction = divFixed(offset, shade);
			int currentWidth = fraction + 4096;
			currentWidth *= barWidth;
			currentWidth /= 2;
			currentWidth = currentWidth >> 12;
			return barWidth - currentWidth;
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

	public final boolean isIdle() {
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
	 * are parked until setPromptText runs.
	 */
	public final void selectItem(int delay, String title, String message, boolean retry) {
		autoRetry = retry;
		if (selectionId != -1) {
			frameDelay = delay;
			pendingTitle = title;
			pendingMessage = message;
			connector.request(selectionId, subtitleText, titleText, this);
			return;
		} else {
			setTitle(delay, title, message);
			connector.request(delay, message, title, this);
			return;
		}
	}

	public final void setPromptText(String text) {
		// frameDelay -1 means nothing is parked: the prompt text becomes customLabel and the
		// screen moves to 78 or 79. Otherwise the parked title is shown and the selection is
		// requested again.
		if (frameDelay == -1) {
			setTitle(-1, "", "");
			customLabel = null;
			if (text != null) {
				customLabel = text.toCharArray();
			} else {
				customLabel = null;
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
		connector.request(selectionId, subtitleText, titleText, this);
	}

	public final void handleOk() {
		if (autoRetry) {
			switchState(75);
			return;
		}
		switchState(77);
	}

	/**
	 * A worker is created only when none exists and the screen is paused. Otherwise this falls
	 * through to pauseThread.
	 */
	public final synchronized void startThread() {
		if (worker == null && paused) {
			pauseTicks = 0;
			worker = new Thread(this);
			worker.start();
			return;
		}
		pauseThread();
	}

	public final synchronized void resumeThread() {
		if (holder != null) {
			resetBlock();
		}
		// A value of 2 is left alone, so resuming never overwrites it.
		if (paused && pauseTicks != 2) {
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

	private int advanceCounter() {
		int leds;
		// Returns 42 and bumps limitB once limitB has reached attemptCount, and 43 otherwise.
		if (limitB <= attemptCount) {
			if (baseVisible) {
				countNext++;
			}
			limitB++;
			checkInput(1);
			leds = 42;
		} else {
			leds = 43;
		}
		return leds;
	}

	public final int getCount() {
		int leds;
		if (altCounting) {
			leds = altCount2;
		} else {
			leds = countC;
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
		return canProceed(i);
	}

	public final void handleCode(int i) {
		if (i == -40) {
			switchState(52);
		} else {
			switchState(56);
			awaitingInput = true;
		}
	}

	public final void dispatchAction() {
		int k = nextState;
		// Only states 81 and 82 forward to the stored barCount; every other state goes to 61.
		if (k == 81 || k == 82) {
			k = barCount;
		} else {
			k = 61;
		}
		switchState(k);
	}

	public final void setText(String s) {
		if (s == null || !new String(getText(false)).equals(s)) {
			currentText = s.toCharArray();
			checkInput(-1);
		}
	}

	public final void setAndEdit(String s) {
		currentText = entryText;
		clearFlag(-1);
		checkInput(-1);
		customLabel = s.toCharArray();
		switchState(57);
		awaitingInput = false;
	}

	public final void setTextReset(String s) {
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
		limitB = 0;
		countNext = 0;
	}

	public GameScreen() {
		this(false);
		historyBuf = new int[10];
		bossTimer = 0;
	}

	public GameScreen(boolean paused, boolean activeDoor, boolean fullscreenEnabled, boolean oneKeyingSupport) {
		this(false, false, false, false, false, false, false, false, false);
		exiting = false;
		// initCounters clears six entries here, so demoData must exist before it runs.
		demoData = new short[6];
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
		addLine("#2005");
		addLine("#2006");
		// startThread creates the worker only while paused is true.
		paused = true;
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
		leftLabel = currentScreen.resources[4];
		rightLabel = currentScreen.resources[5];
	}

}
