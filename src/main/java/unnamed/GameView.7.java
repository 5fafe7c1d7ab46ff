/*
 * A game canvas that holds input, sound, envelope and menu-building state, and its methods share
 * that state through fields rather than return values. Key codes become slot indexes in bonusSlots
 * under the dataStore lock, and a '#'-started digit sequence is matched against the messages list.
 * Envelope slots of eight shorts each are opened by startEnvelope and advanced by stepAttack or
 * stepEnvelope. Menus are built by calling beginText, then queueText any number of times, then
 * finishBuild, which moves the queued pairs into the builder and makes it currentItem.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

	volatile int state;

	private volatile boolean running;

	protected char[] textBuffer;

	private Vector messages;

	private boolean paused;

	/**
	 * Nonzero means buildConfirm gives its dialog a right command using cancelStyle.
	 */
	private int hasCancel;

	/**
	 * Second per-index table read by getMixedLevel after rankTable.
	 */
	private int[] cursorPositions;

	private boolean soundOn2;

	private MenuItem builder;

	private String pendingTitle;

	private long elapsedA;

	/**
	 * Number of filled entries in the parallel arrays bulletTypes, bulletSpeeds, bestTimes2 and
	 * bulletFlags.
	 */
	private int energy;

	private String pendingSubtitle;

	private long startTime2;

	/**
	 * Digits typed since the last '#'; null when no code entry is in progress.
	 */
	private StringBuffer digitBuffer;

	private int[] rankTable;

	private boolean isFinal;

	private int[] flags;

	/**
	 * Pairs queued by queueText for finishBuild: a char[][] of wrapped lines followed by an int[]
	 * of {row, col}.
	 */
	private Vector events;

	private boolean paused2;

	private int score;

	private boolean dirty;

	private int cursorX2;

	private int x;

	private byte[] byteFrame;

	private byte[] bonusTiles;

	private int[] bestTimes;

	private short[] bulletTypes;

	private short[] bulletSpeeds;

	private byte[] bulletFlags;

	private MenuItem smallFont;

	private Image backImage;

	private Object backCommand;

	private Object backCmd;

	private Object backSoftKey;

	private Object emptyLabel;

	private Object cancelStyle;

	private char[] pendingText;

	private int lastKeyCode;

	private int[] bestTimes2;

	private int maxCodeLength;

	/**
	 * Ring buffer storage for pushKey; lineHeight is its head index and queueCount its fill count.
	 */
	private int[] ammoCounts;

	private int lineHeight;

	private int queueCount;

	private int keyEventCount;

	private int reservedSlots;

	private char[][] stringTable;

	private MenuItem actionMenu;

	private int codeIndex;

	/**
	 * Eight shorts per envelope slot at cameraX << 3: value, rate, limit, steps, target, previous
	 * value, up flag, hold flag.
	 */
	public short[] envelopeState;

	/**
	 * Index into sounds of the sound last started, or -1 when none; itemCost holds its priority.
	 */
	public int currentSound;

	public Object softKeyLeft;

	public Object softKeyRight;

	public char[] inputTextAlt;

	public MenuItem currentItem;

	public char[] customUrl;

	public int screenId2;

	public Sound[] sounds;

	public byte[] musicData;

	public boolean soundOn;

	/**
	 * Index of the envelope slot in use; -1 means none has been started.
	 */
	public int cameraX;

	public int itemCost;
	int animState;

	int[] baseLevels;

	int airTime;

	int itemCount;

	int cursorX;

	int bonusIndex;

	int currentStep;

	int bonus;

	boolean inverted2;

	int[] lengthTable;

	int[] keyValues;

	char[][] keyNames;

	int[][] difficultyScores;

	char[][][] dialogScripts;

	char[][] helpTable;

	int bufferPos;

	int screenId;

	int focusId;

	int delay;

	int[] heroSpeeds;

	short[] heroFlags;

	int flagCount;

	int[] altTimes;

	int[] primaryValues;

	int rowIndex;

	Navigator navigator;

	String customTitle;

	int axisX;

	String helpTitle;

	/**
	 * Screen id held back by requestScreen until the next setMessage call; -1 when nothing is
	 * pending.
	 */
	int axisY;

	boolean backPressed;

	Object dataStore;

	/**
	 * Per-slot key bits written by setKeyState and flagHeldKeys; both hold the dataStore lock
	 * while writing.
	 */
	int[] bonusSlots;

	int cameraAngle;

	/**
	 * Takes the byteFrame entry at bufferPos, or the next one (wrapping to 0 at the end) when
	 * currentValue() minus cameraAngle is below 20480. It then divides scale by that frame's
	 * rankTable entry and multiplies by 7, returning 0 when the entry is zero.
	 */
	protected final int getTremolo(int scale) {
		int result = 0;
		int elapsed = currentValue() - cameraAngle;
		int index = this.bufferPos;
		if (elapsed < 20480) {
			index += 1;
			if (index == byteFrame.length) {
				index = 0;
			}
		}
		byte frame = byteFrame[index];
		if (rankTable[frame] != 0) {
			result = fixedDiv(scale, rankTable[frame]);
		}
		return result * 7;
	}

	/**
	 * Both the soundOn2 flag and the kind decide whether an entry is stored. A kind of -1 is never
	 * stored, and once the limit is reached further entries are dropped without notice. With
	 * soundOn2 off and reservedSlots 5, at most 15 entries fit.
	 */
	private void enqueueEvent(int key, int value, int kind, int time) {
		int limit;
		if (soundOn2) {
			limit = 20;
		}
		else {
			limit = 20 - this.reservedSlots;
		}
		if (energy < limit && kind != -1) {
			bulletTypes[energy] = (short) key;
			bulletSpeeds[energy] = (short) value;
			bestTimes2[energy] = time;
			bulletFlags[energy] = (byte) kind;
			energy += 1;
		}
	}

	/**
	 * Advances cameraX to the next slot, capped at 4, so starting from -1 the first call uses slot
	 * 0 and envelopeState needs at least 40 entries. With total 100, steps 4 and target 50, the
	 * rate is 25 and the limit is 25. Zero steps leaves rate and limit at 0 and avoids the
	 * division.
	 */
	public final void startEnvelope(int total, int target, int steps, int delay, boolean fast) {
		int base = (cameraX = Math.min(cameraX + 1, 4)) << 3;
		if (steps != 0) {
			short step = (short) (total / steps);
			envelopeState[base + 1] = step;
			envelopeState[base + 2] = (short) (target - step);
		}
		else {
			envelopeState[base + 2] = 0;
			envelopeState[base + 1] = 0;
		}
		envelopeState[base + 3] = (short) steps;
		envelopeState[base + 4] = (short) target;
		envelopeState[base] = 0;
		envelopeState[base + 5] = 0;
		envelopeState[base + 7] = 0;
		envelopeState[base + 6] = 0;
	}

	/**
	 * Moves the current value up by rate but stops at target - 1, and saves the old value as
	 * previous. With value 0, rate 25 and target 50 it goes to 25; the next call keeps it at 25
	 * because 25 < 50 - 25 is false.
	 */
	public final void stepAttack() {
		int base = cameraX << 3;
		short value = envelopeState[base];
		short target = envelopeState[base + 4];
		short rate = envelopeState[base + 1];
		short next;
		if (value < target - rate) {
			next = (short) Math.min(value + rate, target - 1);
		}
		else {
			next = value;
		}
		envelopeState[base + 5] = value;
		envelopeState[base] = next;
	}

	public final void stepEnvelope() {
		// Nothing has been started by startEnvelope yet.
		if (cameraX == -1) {
			return;
		}
		int base = cameraX << 3;
		boolean up;
		if (envelopeState[base + 6] == 1) {
			up = true;
		}
		else {
			up = false;
		}
		short value = envelopeState[base];
		short limit = envelopeState[base + 2];
		short prev = envelopeState[base + 5];
		short end = envelopeState[base + 4];
		short rate = envelopeState[base + 1];
		boolean hold;
		if (envelopeState[base + 7] == 1) {
			hold = true;
		}
		else {
			hold = false;
		}
		short result;
		int keyId;
		// The up flag chooses which pair of checkFlag ids acts: 16 raises and 15 lowers when it is
		// off, 18 raises and 17 lowers when it is on.
		if (up == false) {
			keyId = 16;
		}
		else {
			keyId = 18;
		}
		if (!checkFlag(keyId)) {
			int keyAlt;
			if (up) {
				keyAlt = 17;
			}
			else {
				keyAlt = 15;
			}
			if (!checkFlag(keyAlt)) {
				// With the hold flag and flag 14 the value climbs by rate as in stepAttack. In
				// every other case prev is written back to slot 5, so the slot is left exactly as
				// it was.
				if (hold) {
					if (checkFlag(14)) {
						if (value < end - rate) {
							result = (short) Math.min(value + rate, end - 1);
						}
						else {
							result = value;
						}
					}
					else {
						result = value;
						value = prev;
					}
				}
				else {
					result = value;
					value = prev;
				}
			}
			else {
				// Lowers the value by one, never below zero.
				result = (short) Math.max(value - 1, 0);
			}
		}
		else if (value < limit) {
			// Raises the value by one until it reaches the limit set by startEnvelope.
			result = (short) Math.min(value + 1, limit);
		}
		else {
			result = value;
		}
		envelopeState[base + 5] = value;
		envelopeState[base] = result;
	}

	/**
	 * Picks the top level from isInRange, then subtracts an amount scaled from baseLevels[0]. The
	 * sign of getTremolo chooses whether base is added to or subtracted from 16384. When
	 * getTremolo returns 0 the offset stays 0 and the result is exactly top.
	 */
	private int calcLevel() {
		int top;
		if (isInRange() == 0) {
			top = 34133;
		}
		else {
			top = 204800;
		}
		int unit = 2 << 14;
		int base = this.baseLevels[0];
		int offset = 0;
		int dir = getTremolo(this.itemCount);
		if (dir <= 0) {
			if (dir < 0) {
				offset = 16384 + base;
			}
		}
		else {
			offset = 16384 - base;
		}
		return top - fixedDiv(fixedMul(offset, fixedDiv(fixedMul(20480, top), 100 << 12)), unit);
	}

	/**
	 * The magnitude is the absolute rankTable entry minus the root of phase - value², and it takes
	 * the sign of the entry. A zero entry gives 0.
	 */
	private int getAdjustedFreq(int index, int value, int phase) {
		if (rankTable[index] != 0) {
			int amount = Math.abs(rankTable[index]) - fixedSqrt(phase - fixedMul(value, value));
			if (rankTable[index] >= 0) {
				return amount;
			}
			return -amount;
		}
		return 0;
	}

	/**
	 * Two stages that can chain. A nonzero rankTable entry replaces level with its magnitude times
	 * a cosine of level / phaseA. A nonzero cursorPositions entry then does the same to that
	 * result using phaseB.
	 */
	private int getMixedLevel(int index, int level, int phaseA, int phaseB) {
		if (rankTable[index] != 0) {
			level = fixedMul(Math.abs(rankTable[index]), fixedCos(fixedMul(fixedDiv(level, phaseA), 25735)));
		}
		if (cursorPositions[index] != 0) {
			return fixedMul(Math.abs(cursorPositions[index]), fixedCos(fixedMul(fixedDiv(level, phaseB), 25735)));
		}
		return level;
	}

	/**
	 * Positive and negative entries share the same thresholds, so only the magnitude matters. For
	 * example, 200000 is at least 192512 but below 221184 and gives tier 3. Magnitudes of 446464
	 * or more, and zero entries, give 6.
	 */
	protected final int getTierUp(int index) {
		if (rankTable[index] != 0) {
			int value = rankTable[index];
			if (value <= 0) {
				if (value < 0) {
					if (value <= -192512) {
						if (value <= -221184) {
							if (value <= -335872) {
								if (value <= -446464) {
									return 6;
								}
								return 5;
							}
							return 4;
						}
						return 3;
					}
					return 2;
				}
				return 6;
			}
			if (value >= 192512) {
				if (value >= 221184) {
					if (value >= 335872) {
						if (value >= 446464) {
							return 6;
						}
						return 5;
					}
					return 4;
				}
				return 3;
			}
			return 2;
		}
		return 6;
	}

	/**
	 * Positive entries map to 13, 11, 9 and 7 as the magnitude passes each threshold, and negative
	 * entries map to 14, 12, 10 and 8. For example, -250000 passes -221184 but not -335872 and
	 * gives 10. Magnitudes of 446464 or more, and zero entries, give -1.
	 */
	private int getTierDown(int index) {
		if (rankTable[index] != 0) {
			int value = rankTable[index];
			int cursor = cursorPositions[index];
			if (value <= 0) {
				if (value < 0) {
					if (value <= -192512) {
						if (value <= -221184) {
							if (value <= -335872) {
								if (value > -446464) {
									return 8;
								}
							}
							else {
								return 10;
							}
						}
						else {
							return 12;
						}
					}
					else {
						return 14;
					}
				}
				else if (cursor <= 2048) {
					if (cursor < -2048) {
						return 15;
					}
				}
				else {
					return 15;
				}
			}
			else if (value >= 192512) {
				if (value >= 221184) {
					if (value >= 335872) {
						if (value < 446464) {
							return 7;
						}
					}
					else {
						return 9;
					}
				}
				else {
					return 11;
				}
			}
			else {
				return 13;
			}
		}
		return -1;
	}

	/**
	 * The slot numbers 14 to 18 are the ones setKeyState gives key codes -5, -1, -2, -3 and -4.
	 * They are translated to digits unless the stack top is mode 3 on screens 22, 53 or 54, or
	 * mode 10 on screen 48.
	 */
	public final int mapSoftKey(int key) {
		int mode = peekStack();
		if (mode == 3 && screenId2 != 22 && screenId2 != 54 && screenId2 != 53 || mode == 10 && screenId2 != 48 || mode != 3 && mode != 10) {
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
			}
		}
		return -1;
	}

	public final void setMessage(String s) {
		// No request is pending, so the text is kept in customUrl and the screen is chosen by the
		// isFinal flag that requestScreen stored.
		if (this.axisY == -1) {
			setTitleInfo(-1, "", "");
			this.customUrl = null;
			if (s != null) {
				this.customUrl = s.toCharArray();
			}
			else {
				this.customUrl = null;
			}
			if (this.isFinal) {
				setScreen(78);
			}
			else {
				setScreen(79);
			}
		}
		else {
			// Applies the title saved by requestScreen, clears the pending target, and reopens the
			// navigator with axisX.
			setTitleInfo(this.axisY, this.pendingTitle, this.pendingSubtitle);
			this.axisY = -1;
			this.navigator.open(this.axisX, this.helpTitle, this.customTitle, this);
		}
	}

	public final void requestScreen(int target, String title, String subtitle, boolean fin) {
		this.isFinal = fin;
		// While axisX is set, the target is held back and the navigator is opened with axisX
		// first. The next setMessage call applies the saved target.
		if (this.axisX != -1) {
			this.axisY = target;
			this.pendingTitle = title;
			this.pendingSubtitle = subtitle;
			this.navigator.open(this.axisX, this.helpTitle, this.customTitle, this);
		}
		else {
			setTitleInfo(target, title, subtitle);
			this.navigator.open(target, subtitle, title, this);
		}
	}

	/**
	 * Acts on the top of the stack: mode 6 sets backPressed, mode 5 may open the menu, and mode 3
	 * on screens 1, 4 or 5 remembers the screen and pushes 9.
	 */
	public final void handleSelect() {
		int mode = peekStack();
		if (mode != 6) {
			if (mode != 5) {
				if (mode == 3 && (screenId2 == 5 || screenId2 == 4 || screenId2 == 1)) {
					lastKeyCode = screenId2;
					pushStack(9);
				}
			}
			else {
				showMenu();
			}
		}
		else {
			backPressed = true;
		}
	}

	protected final void showMenu() {
		int screen = this.screenId;
		// Every screen id from 0 to 11, plus 13, allows the menu; 12 and ids above 13 never do.
		if (screen == 9 || screen == 10 || screen == 8 || screen == 0 || screen == 11 || screen == 1 || screen == 7
				|| screen == 6 || screen == 3 || screen == 2 || screen == 5 || screen == 4 || screen == 13) {
			pushStack(4);
		}
	}

	public final void keyPressed(int key) {
		// '#' always starts a fresh code entry, discarding any digits typed so far.
		if (key == 35) {
			digitBuffer = new StringBuffer();
		}
		if (digitBuffer != null) {
			// Digits are appended only while the buffer is shorter than maxCodeLength, but '*' and
			// '#' are appended at any length. When the typed text equals an entry in messages,
			// that entry's index goes to codeIndex and entry ends. Any other key cancels it.
			if (digitBuffer.length() < maxCodeLength && (key >= 48 && key <= 57) || key == 42 || key == 35) {
				digitBuffer.append((char) key);
				int indexOf = messages.indexOf(digitBuffer.toString());
				if (indexOf != -1) {
					digitBuffer = null;
					codeIndex = indexOf;
				}
			}
			else {
				digitBuffer = null;
			}
		}
		System.currentTimeMillis();
		setKeyState(key, 1);
	}

	// Appends to a ring buffer that grows by 10 slots when full.
	public final void pushKey(int key) {
		// An empty queue always restarts with a fresh 10-slot array and a head of 0.
		if (queueCount == 0) {
			ammoCounts = new int[10];
			lineHeight = 0;
			keyEventCount = 0;
		}
		int size = ammoCounts.length;
		if (queueCount == size) {
			// Growth unrolls the ring so that the oldest element lands at index 0. With size 10
			// and head 7, old slots 7 to 9 go to 0 to 2 and slots 0 to 6 go to 3 to 9, so the new
			// key goes to slot 10.
			int tail = size - lineHeight;
			int[] grown = new int[size + 10];
			System.arraycopy(ammoCounts, lineHeight, grown, 0, tail);
			size += 10;
			System.arraycopy(ammoCounts, 0, grown, tail, lineHeight);
			ammoCounts = grown;
			lineHeight = 0;
		}
		int slot = (lineHeight + queueCount) % size;
		ammoCounts[slot] = key;
		queueCount += 1;
		keyEventCount += 1;
	}

	/**
	 * Only the first six heroFlags are cleared, so that array needs at least six entries. The
	 * three 16-entry tables are reallocated with speeds -1, times 360000 and values 0.
	 */
	protected final void resetState() {
		rowIndex = 0;
		focusId = 0;
		flagCount = 0;
		bonusIndex = 0;
		pendingText = new char[0];
		for (int index = 0; index < 6; index += 1) {
			heroFlags[index] = 0;
		}
		altTimes = new int[16];
		heroSpeeds = new int[16];
		delay = 0;
		primaryValues = new int[16];
		for (int index = 0; index < 16; index += 1) {
			heroSpeeds[index] = -1;
			altTimes[index] = 360000;
			primaryValues[index] = 0;
		}
	}

	public final void flagHeldKeys() {
		Object dataStore = this.dataStore;
		synchronized (dataStore) {
			for (int index = 0; index < 23; index += 1) {
				// Marks every slot that has bit 1 or bit 4 set by adding bit 2. The loop covers
				// slots 0 to 22, the same range setKeyState can produce.
				if ((bonusSlots[index] & 4) != 0 || (bonusSlots[index] & 1) != 0) {
					bonusSlots[index] |= 2;
				}
			}
		}
	}

	private void setKeyState(int key, int value) {
		int slot;
		// Digits map to slots 0 to 9, '*' to 10, '#' to 11, and the listed negative key codes to
		// 14 to 22. Any other key gives -1 and changes nothing.
		if (key >= 48 && key <= 57) {
			slot = key - 48;
		}
		else {
			switch (key) {
				case -11:
					slot = 20;
					break;
				case -8:
					slot = 19;
					break;
				case -7:
					slot = 22;
					break;
				case -6:
					slot = 21;
					break;
				case -5:
					slot = 14;
					break;
				case -4:
					slot = 18;
					break;
				case -3:
					slot = 17;
					break;
				case -2:
					slot = 16;
					break;
				case -1:
					slot = 15;
					break;
				case 35:
					slot = 11;
					break;
				case 42:
					slot = 10;
					break;
				default:
					slot = -1;
			}
		}
		Object dataStore = this.dataStore;
		synchronized (dataStore) {
			if (slot != -1) {
				// A value of 1 overwrites the slot, which clears bits 2 and 4; any other value is
				// ORed into the existing bits.
				if (value == 1) {
					bonusSlots[slot] = value;
				}
				else {
					bonusSlots[slot] |= value;
				}
			}
		}
	}

	public final void playSound(int index, int priority) {
		if (soundOn) {
			int play = 1;
			// Only one sound plays at a time. While the current one is in state 0 and the new
			// priority does not exceed itemCost, the request is ignored. Otherwise a different
			// current sound is stopped first, even if the requested entry turns out to be null.
			if (this.currentSound != -1) {
				Sound current = sounds[this.currentSound];
				if (current.getState() == 0 && priority <= this.itemCost) {
					play = 0;
				}
				else if (this.currentSound != index) {
					current.stop();
				}
			}
			if (play != 0 && sounds[index] != null) {
				sounds[index].play(musicData[index]);
				this.currentSound = index;
				this.itemCost = priority;
			}
		}
	}

	/**
	 * Keeps each table ascending, with 0 marking empty slots. It finds the first slot whose score
	 * is larger than value, or empty, and returns that 1-based rank, or -1 if none qualifies. With
	 * levels [10, 20, 0] and value 15, it returns 2. When insert is true the tail shifts down, so
	 * the list becomes [10, 15, 20] and the last entry always falls off.
	 */
	public final int insertRecent(int index, char[] text, int value, boolean insert) {
		int[] levels = difficultyScores[index];
		char[][] names = dialogScripts[index];
		int length = levels.length;
		int pos = 0;
		while (pos < length) {
			if (value < levels[pos] || levels[pos] == 0) {
				if (insert) {
					int count = length - pos - 1;
					System.arraycopy(names, pos, names, pos + 1, count);
					System.arraycopy(levels, pos, levels, pos + 1, count);
					names[pos] = text;
					levels[pos] = value;
				}
				return pos + 1;
			}
			pos += 1;
		}
		return -1;
	}

	/**
	 * Draws at most maxLines lines starting at index first, moving down by the line height plus 2
	 * each time. It returns the y just below the last line drawn. Centering is within a 128-pixel
	 * width.
	 */
	private static int drawTextLines(Graphics graphics, MenuItem item, char[][] lines, int left, int top, int extra,
			int first, int maxLines, boolean center, boolean frame) {
		int count = lines.length;
		int shown = 0;
		while (first < count && shown < maxLines) {
			int lineX;
			if (center) {
				lineX = left + (128 - item.charsWidth(lines[first], 0, lines[first].length) >> 1);
			}
			else {
				lineX = left;
			}
			graphics.setColor(0);
			if (lines[first].length > 0 && frame) {
				int scale = 1;
				// A line that has another line after it gets a band twice as tall, so the 2-pixel
				// gap below it is covered too.
				if (first < count - 1 && shown < maxLines - 1) {
					scale = 2;
				}
				graphics.fillRect(0, top, 128, item.getLineHeight() * scale);
			}
			item.drawChars(graphics, lines[first], 0, lines[first].length, lineX, top, 20);
			first += 1;
			shown += 1;
			top += item.getLineHeight() + 2;
		}
		return top;
	}

	/**
	 * Labels sit in fontH-sized squares at the bottom corners of a 128-pixel area, each centered
	 * on its square. A label that is the same object as emptyLabel gets no filled square.
	 */
	public final void drawSoftKeys(Graphics graphics, char[] leftLabel, char[] rightLabel) {
		int fontH = this.smallFont.getLineHeight();
		graphics.setColor(0);
		int y = 128 - fontH;
		if (leftLabel != null) {
			if (leftLabel != emptyLabel) {
				graphics.fillRect(0, y, fontH, fontH);
			}
			int w = this.smallFont.charsWidth(leftLabel, 0, leftLabel.length);
			this.smallFont.drawChars(graphics, leftLabel, 0, leftLabel.length, fontH / 2 - w / 2, y, 20);
		}
		if (rightLabel != null) {
			if (rightLabel != emptyLabel) {
				graphics.fillRect(y, y, fontH, fontH);
			}
			int w = this.smallFont.charsWidth(rightLabel, 0, rightLabel.length);
			this.smallFont.drawChars(graphics, rightLabel, 0, rightLabel.length, 128 - fontH / 2 - w / 2, y, 20);
		}
	}

	private void drawMenuFrame(Graphics graphics, char[][] lines, boolean header) {
		int fontH = smallFont.getLineHeight();
		if (header) {
			int frameRight = backImage.getWidth() + (barHeight() << 1);
			int bottom = totalHeight();
			int margin = barHeight();
			if (this.backImage != null) {
				this.backImage.getHeight();
				graphics.drawImage(backImage, margin, margin, 20);
			}
			graphics.setColor(4407360);
			graphics.drawLine(0, bottom, 128, bottom);
			graphics.drawLine(frameRight, 0, frameRight, bottom);
		}
		graphics.setColor(4407360);
		int split = 128 - fontH;
		int listY = split - fontH;
		int edge = split - 1;
		graphics.drawLine(0, edge, 128, edge);
		graphics.drawLine(fontH, split, fontH, 128);
		graphics.drawLine(edge, edge, edge, 128);
		if (lines != null) {
			// The list is stacked upward so that its last row ends at split. Every row is
			// left-aligned at 128 - maxW - 4, where maxW is the width of the widest row.
			listY = split - fontH * lines.length;
			int maxW = 0;
			for (int idx = 0; idx < lines.length; idx += 1) {
				int textW = smallFont.charsWidth(lines[idx], 0, lines[idx].length);
				if (maxW > textW) {
					textW = maxW;
				}
				maxW = textW;
			}
			int row = 0;
			int rowY = listY;
			while (row < lines.length) {
				smallFont.drawChars(graphics, lines[row], 0, lines[row].length, 128 - maxW - 4, rowY, 20);
				row += 1;
				rowY += fontH;
			}
		}
		graphics.setColor(4407360);
		graphics.drawLine(0, listY - 1, 128, listY - 1);
		graphics.drawLine(25, listY - 1, 25, edge);
		drawSoftKeys(graphics, (char[]) softKeyLeft, (char[]) softKeyRight);
	}

	/**
	 * Adds one row per countFilled() entry. Each row shows its 1-based rank, the name and the
	 * value as formatted by formatLine.
	 */
	private MenuItem buildMenu(int id, Object leftCmd, int extra, Object rightCmd, int rowSpacing) {
		int row = 0;
		beginText(id, 7, getTextAt(172, helpTable, 1), -2, rowSpacing, leftCmd, rightCmd, smallFont);
		int rows = countFilled();
		for (; row < rows; row += 1) {
			queueText(id, row + 1, formatLine(row + 1, keyNames[row], keyValues[row], false), null, -1, actionMenu);
		}
		return finishBuild();
	}

	protected final MenuItem buildDialog(int id, int slot) {
		switch (id) {
			case 15:
			case 73:
				// Two choice rows whose col values 16 and 17 are the ids this method also handles.
				// Any id not listed here yields null.
				beginText(id, 1, getTextAt(9, stringTable, 0), -2, slot, backSoftKey, backCmd, smallFont);
				queueText(id, 0, getTextAt(23, stringTable, 0), null, 16, actionMenu);
				queueText(id, 1, getTextAt(22, stringTable, 0), null, 17, actionMenu);
				return finishBuild();
			case 16:
				return buildOption(id, 9, slot, stringTable, 0, 24, null, getTextAt(23, stringTable, 0));
			case 17: {
				char[][] labels = new char[2][];
				labels[0] = (char[]) emptyLabel;
				return buildOption(id, 9, slot, stringTable, 0, 39, labels, getTextAt(22, stringTable, 0));
			}
			default:
				return null;
		}

	}

	private MenuItem buildOption(int id, int extra, int slot, char[][] lines, int start, int index, char[][] altLines,
			char[] label) {
		Object cmd = null;
		// Only ids 16, 17 and 18 get backCmd as their right command; others get none.
		if (id == 16 || id == 17 || id == 18) {
			cmd = backCmd;
		}
		beginText(id, 9, label, -2, slot, backCommand, cmd, smallFont);
		queueText(id, 0, getTextAt(index, lines, start), altLines, -1, actionMenu);
		return finishBuild();
	}

	protected final MenuItem buildConfirm() {
		int mode;
		// Without hasCancel, the mode is -3, which beginText turns into no right command. Left
		// mode -3 always removes the left command.
		if (hasCancel != 0) {
			mode = -1;
		}
		else {
			mode = -3;
		}
		Object cancel;
		if (hasCancel != 0) {
			cancel = this.cancelStyle;
		}
		else {
			cancel = null;
		}
		beginText(50, 13, null, -3, mode, null, cancel, smallFont);
		queueText(50, 0, getTextAt(13, stringTable, 0), null, -1, actionMenu);
		MenuItem menu = finishBuild();
		menu.setTimeout(60000);
		return menu;
	}

	protected final char[] formatLine(int index, char[] name, int value, boolean asTime) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(index);
		buffer.append(getTextAt(41, stringTable, 0));
		buffer.append(" ");
		// Names longer than 8 characters are cut to 8 and followed by string 25 of stringTable.
		if (name.length > 8) {
			StringBuffer shortened = new StringBuffer();
			shortened.append(name, 0, 8);
			shortened.append(getTextAt(25, stringTable, 0));
			name = shortened.toString().toCharArray();
		}
		buffer.append(name);
		buffer.append(getTextAt(40, stringTable, 0));
		if (asTime) {
			buffer.append(formatTime(value, this.textBuffer, false));
		}
		else {
			buffer.append(value);
		}
		return buffer.toString().toCharArray();
	}

	/**
	 * Must follow beginText, because the wrap width is read from builder's layout. The width is
	 * 118 for layouts 2, 9, 12 and 13, 118 minus one line height for 7 and 11, and 118 minus two
	 * line heights otherwise.
	 */
	public final void queueText(int id, int row, char[] text, char[][] altLines, int col, MenuItem font) {
		char[][] wrapped;
		if (altLines == null) {
			altLines = null;
		}
		switch (builder.getLayout()) {
			case 2:
			case 9:
			case 12:
			case 13:
				wrapped = wrapText(font, text, 118, altLines);
				break;
			case 7:
			case 11:
				wrapped = wrapText(font, text, 118 - font.getLineHeight(), altLines);
				break;
			default:
				wrapped = wrapText(font, text, 118 - (font.getLineHeight() << 1), altLines);
				break;
		}
		if (events == null) {
			events = new Vector(2);
		}
		events.addElement(wrapped);
		events.addElement(new int[] { row, col });
	}

	/**
	 * Starts a new builder and replaces any earlier unfinished one; a title is wrapped at width
	 * 103. A mode of -3 on either side sets that command to null with mode -2.
	 */
	public final void beginText(int id, int kind, char[] title, int leftMode, int rightMode, Object leftCmd,
			Object rightCmd, MenuItem font) {
		char[][] wrapped;
		builder = new MenuItem(false);
		builder.setKind(kind);
		if (title != null) {
			wrapped = wrapText(font, title, 103, null);
		}
		else {
			wrapped = null;
		}
		builder.slots[6] = wrapped;
		if (leftMode != -3) {
			builder.setLeftCommand(leftCmd, leftMode);
		}
		else {
			builder.setLeftCommand(null, -2);
		}
		if (rightMode != -3) {
			builder.setRightCommand(rightCmd, rightMode);
		}
		else {
			builder.setRightCommand(null, -2);
		}
		builder.setTimeout(-1);
		builder.setSelectedIndex(-1);
		builder.prepare();
		builder.slots[7] = null;
	}

	/**
	 * Turns the queued pairs into three parallel arrays in builder slots 1, 2 and 3: wrapped text,
	 * row and col. The -1 fill is overwritten for every entry. Clearing events and builder means
	 * each build needs a new beginText, and without one this returns null.
	 */
	public final MenuItem finishBuild() {
		if (events != null) {
			MenuItem builder = this.builder;
			int count = events.size() / 2;
			char[][][] texts = new char[count][0][0];
			builder.slots[1] = texts;
			int[] starts = new int[count];
			builder.slots[2] = starts;
			int[] widths = new int[count];
			for (int idx = 0; idx < count; idx += 1) {
				widths[idx] = -1;
			}
			builder.slots[3] = widths;
			for (int idx = 0; idx < events.size(); idx += 2) {
				int[] pos = (int[]) events.elementAt(idx + 1);
				MenuItem inner = this.builder;
				char[][] lines = (char[][]) events.elementAt(idx);
				int start = pos[0];
				char[][][] texts2 = (char[][][]) inner.slots[1];
				int slot = idx / 2;
				texts2[slot] = lines;
				((int[]) inner.slots[2])[slot] = start;
				MenuItem third = this.builder;
				int row = pos[1];
				((int[]) third.slots[3])[idx / 2] = row;
			}
			this.events = null;
		}
		this.currentItem = this.builder;
		this.builder = null;
		return this.currentItem;
	}

}
