/*
 * Runs the whole game on one thread, one pass about every 125 ms. Each pass first applies a
 * pending cheat entry and ages the per-key state array under dataStore. Then, while holding lock,
 * it runs a time-boxed slice of the queued loading steps and advances the active top-level screen:
 * menus, fades or the race state machine kept in screenId. Last it repaints, processes keys
 * through the state handshake on this object's monitor, and sleeps out the rest of the pass.
 * Loading order matters: later steps read fields that earlier steps create. The loop ends when
 * gameLoopActive turns false.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so run can be the body of a thread. The fields hold loaded resources, menu
 * text, the score tables and the live race state that each pass of the loop reads and changes.
 */
public final class GameView extends GameCanvas implements Runnable {
    private volatile boolean suspended;
    /**
     * Handshake value checked under this object's monitor at the end of every pass. A value of 1
     * makes the loop process keys, store 2 and wait on this object. A value of 3 makes it process
     * keys and store 0. Any other value skips key processing. Declared volatile so a value written
     * on another thread is seen by the loop.
     */
    volatile int state;
    /**
     * The main loop keeps running while this is true. Once it reads false, the current pass
     * finishes, the loop exits and the MIDlet held by AppHolder is told it is destroyed.
     */
    volatile boolean gameLoopActive;
    /**
     * Monitor held for the whole loading and screen-update part of each pass, so code that also
     * synchronizes on it never sees a screen half updated.
     */
    private Object lock;
    /**
     * Static, starts at -1, and is only replaced here by the last int of record "a".
     */
    private static int lastSavedSlot = -1;
    /**
     * Built in load step 8 as 10 rows of 3 ints each; sceneIndex is then set to its last row.
     */
    public static int[][] levelGrid;
    public static int sceneIndex;
    /**
     * Row count used by load step 12. It sizes carIds, tileFlags and byteTableN and is the top row
     * from which the track tile scales are computed.
     */
    static int baseLine2;
    /**
     * In race state 1 this drops by 4608 per pass until it is clamped at 16384, which moves the
     * race to state 2.
     */
    static int baseAngle;
    /**
     * Base from which the vertical position of every track element is measured in the collision
     * pass.
     */
    static int horizonY;
    protected int seekZero;
    /**
     * Vector whose entry at index pendingCheat is read as a String and compared with the code
     * strings when pendingCheat is 2 or more.
     */
    private Vector messages;
    /**
     * Set to 10 only by load step 2.
     */
    private int countdown;
    /**
     * Three on-screen counters: [0] passes per second, [1] free memory, [2] total memory. A null
     * entry is hidden and is never refreshed. Cheat entries 0 and 1 switch them between null and
     * placeholder text.
     */
    private char[][] labels;
    /**
     * When true, the race clamps the player's right edge to 16384.
     */
    private boolean rightLimitActive;
    private int[] distanceMarks;
    /**
     * Start time of the current pass. The pacing loop sleeps until 125 ms have passed since this
     * value.
     */
    private long startTime;
    /**
     * Distance of each track element along its own segment, capped at that segment's length.
     */
    private int[] columnWidths;
    private boolean ready;
    /**
     * Upper-case letter sets for text entry. Entry 0 is the underscore, and digit key k uses entry
     * k + 1, so index 3 holds the letters of key 2.
     */
    private char[][] keyMapNumeric;
    /**
     * Per-segment y value from the track file, shifted left by 12. It stays 0 for segments that
     * have no y value.
     */
    private int[] cursorPositions;
    private boolean active;
    /**
     * Lower-case counterpart of keyMapNumeric, with the same index layout.
     */
    private char[][] dialogLines;
    /**
     * Length of each segment, indexed by segment id. Straight segments get their length byte
     * shifted left by 13; curved ones get a length worked out from their x or y value.
     */
    private int[] codeLengths;
    private short[] indexes;
    private long lastTimestamp;
    /**
     * Per-segment x value from the track file, shifted left by 12. It is only set when y is 0 and
     * x is not.
     */
    private int[] rankTable;
    private int[] values;
    private int[] record;
    private int hitIndex;
    /**
     * Flag that the marker blinking flips. It is set steady when a marker first comes in range and
     * cleared when the gate is passed or a jump is scored.
     */
    private boolean inverted;
    private int stepCount;
    /**
     * Set once a demo jump on course 9 has begun, so the jump then ends on endPos instead of on
     * lapLimit.
     */
    private boolean boosted;
    private int lapLimit;
    /**
     * A value of 4 lets the demo-mode jump scoring run. Scoring sets it to -1 so each jump is
     * scored only once.
     */
    private int jumpState;
    /**
     * When true, the race clamps the player's left edge to -16384.
     */
    private boolean leftLimitActive;
    private int count;
    /**
     * Milliseconds left until the marker flag next flips. It drops by 125 per pass.
     */
    private int blinkTimer;
    private int phase;
    /**
     * Countdown in ms. In race states 2 to 7 it ends the current state; in state 8 it hides the
     * info line when it runs out.
     */
    private int stageTimer;
    /**
     * Set in load step 6 to 40960 * steps / 10; for example 9 steps give 36864.
     */
    private int boostLevel;
    /**
     * Opponent car picked last time, kept so the next pick differs from it.
     */
    private int cursor;
    private int scrollOffset;
    /**
     * Sprite of the opponent car, or of the ghost when ghostMode is set.
     */
    private Sprite carSprite;
    /**
     * Segment ids in driving order, as read from the track file. Entry j names the segment driven
     * j-th.
     */
    private byte[] byteFrame;
    private int[] bonusValues;
    /**
     * One sprite per pair of rows. Both rows of a pair share index t >> 1.
     */
    private Sprite[] tileSprites;
    private short[] carIds;
    private byte[] tileFlags;
    /**
     * Type of each track element. A type that has been knocked aside is stored negated, so the
     * type >= 0 test no longer treats it as solid.
     */
    private byte[] byteTableN;
    private byte[] bonusTiles;
    /**
     * Sideways position of each element, worked out as side << 14 / 50.
     */
    private int[] elementX;
    /**
     * First element index of each segment id, or -1 when the segment has no elements. Together
     * with endIdx it bounds the collision scan.
     */
    private short[] bonusTypes;
    /**
     * Last element index of each segment id. This only works if the file lists each segment's
     * elements one after another.
     */
    private short[] endIdx;
    /**
     * Segment id of each entry in the second element list of the track file.
     */
    private byte[] byteTableU;
    private int[] elementPositions;
    private byte[] blockData;
    private short[] bulletTypes;
    private short[] bulletSpeeds;
    private byte[] bulletFlags;
    private int baseOffset;
    private int lastCamSegment;
    /**
     * Set in load step 6 to 34133 * steps / 10, for example 8 steps give 27306.
     */
    private int baseLine;
    private int layer;
    private int coinCount;
    /**
     * Negative value, -163840 * steps / 10; for example 7 steps give -114688.
     */
    private int gravityForce;
    private Sprite actionMenu;
    /**
     * Widest of the ten digit glyphs in the actionMenu font. It only ever grows from its default
     * of 0.
     */
    private int bossHp;
    /**
     * Cleared once finishTimer reaches 0 during the race.
     */
    private char[][] bannerText;
    /**
     * Width of the colon glyph in the actionMenu font.
     */
    private int bonusLevel;
    /**
     * Width of the dot glyph in the actionMenu font.
     */
    private int dotWidth;
    private Image backgroundImage;
    /**
     * Countdown in ms for race state 10. When it reaches 0 the race goes back to state 8.
     */
    private int respawnTimer;
    private Image titleImage;
    private Object dataStore2;
    private Object emptyLabel;
    private Object cancelCommand;
    private Object menuCommand;
    private Object altCommand;
    private Object backCmd;
    private int animValue;
    private Object backCommand;
    private int animPos;
    private Object backSoftKey;
    private int animTarget;
    private Object altSoftKey2;
    private int animFrame3;
    private char[] titleText;
    private int animCountdown;
    private char[] hintText;
    private boolean animVisible;
    private char[] pendingText;
    /**
     * Set to -1 in race state 8 once stageTimer has run out.
     */
    private int infoLength;
    private Random random;
    private int baseSpeed;
    private int[] bestTimes2;
    /**
     * Index of the gate element picked by gateSkip. The collision scan tests this element even
     * though gates are otherwise not solid.
     */
    private int bonusIndex;
    private int maxLaps;
    private int[] commands;
    /**
     * Queue of loading step numbers. Set to null once every step has run.
     */
    private int[] ammoCounts;
    /**
     * Cursor into ammoCounts. It advances by one per step and wraps at the queue length.
     */
    private int lineHeight;
    /**
     * Number of loading steps still due. Any value above 0 makes the loop run another time-boxed
     * slice.
     */
    private int pendingLoads;
    /**
     * Reset to 0 on every pass that has nothing left to load.
     */
    private int keyEventCount;
    private char[][] labels2;
    /**
     * True after an obstacle contact when the car's front edge, before the move, was at or behind
     * the obstacle's top and the two overlapped sideways.
     */
    private boolean blockedAhead;
    private char[][] stringTable;
    private Sprite hudElements;
    private Sprite smallFont;
    private int timeLeft;
    /**
     * Distance to the marker when its blinking began, used as the divisor of the blink period. A
     * value of 0 means no marker is being tracked.
     */
    private int crashDistance;
    /**
     * Which side an obstacle was hit from: 1, -1, or 0 for a head-on hit.
     */
    private int sideHit;
    /**
     * A value of -1 means no cheat is pending. 0 and 1 toggle the on-screen counters, and 2 or
     * more selects an entry of messages.
     */
    private int pendingCheat;
    /**
     * Total track length: the sum of the segment lengths in driving order, so a segment driven
     * twice counts twice.
     */
    private int checkpoint2;
    /**
     * Number of gate elements (types 15, 16, 17) to skip before the one whose distance becomes
     * ghostLapTime. It is decremented at every gate, so only the gate met when it reads 0 matches.
     */
    private int gateSkip;
    /**
     * Countdown in ms shared by the banner, the finish wait in states 12 and 13, and state 11.
     */
    private int finishTimer;
    public short[] envelopeState;
    public boolean dataLoaded;
    /**
     * A value of -1 means no sound is current.
     */
    public int currentSound;
    public Object softKeyLeft;
    public char[] inputText;
    public char[] inputText2;
    public boolean autoFire;
    public Sprite activePlayer;
    public Sprite currentItem;
    public int screenId2;
    /**
     * One slot per pair in the sound table. A slot stays null when its path is empty or its bytes
     * are missing.
     */
    public Sound[] sounds;
    /**
     * Per sound slot, 1 once that sound's bytes were loaded.
     */
    public byte[] musicData;
    public int rowSpacing;
    public boolean soundOn;
    /**
     * Counts every pass of the main loop.
     */
    public int frameCounter2;
    public int cameraX;
    public int soundPlayState;
    int[] slotPositions;
    int[] colorOrder;
    int courseIndex;
    int driveMode;
    Sprite arrowSprites;
    Sprite hero;
    int cameraTarget;
    boolean inverted2;
    /**
     * Player speed. It is halved by certain obstacle hits and shared with camDelta in nose-to-tail
     * car hits.
     */
    int velocity;
    /**
     * Player position: [0] is the sideways offset, kept within ±16384 when the limits are on, and
     * [1] is the distance along the track.
     */
    int[] playerPos;
    /**
     * Player position at the start of the move, used to sweep collisions from the old position to
     * the new one.
     */
    int[] playerPrevPos;
    int endPos;
    int playerDeltaY;
    /**
     * Signed sideways value for the player. Side hits set it to at least 307 in size, and a size
     * above 428 triggers setStage(5).
     */
    int objectCount;
    int cursorX;
    int currentRound;
    /**
     * [0] is the car width from the car pack data; [1] is half of it and is used as the car length
     * in overlap tests.
     */
    int[] carSize;
    /**
     * Upgrade level used when demoMode is set; carUpgradeLevelAlt is used otherwise. Only values 1
     * to 9 change the car.
     */
    int carUpgradeLevel;
    int carUpgradeLevelAlt;
    /**
     * Number of corner entries in the track file. It is only updated outside demoMode.
     */
    int cornerIndex;
    boolean opponentActive;
    int[] cornerFlags;
    /**
     * A value of 5 turns off car-to-car collision.
     */
    int opponentState;
    int[] opponentPos;
    int[] opponentPrevPos;
    Image background;
    /**
     * Ten-entry score table, seeded from fixed defaults when it is empty and replaced by record
     * "a" when that record exists.
     */
    int[] keyValues;
    char[][] keyNames;
    /**
     * Per-event lists of times, 16 events. They are paired with the names in dialogScripts by
     * index.
     */
    int[][] difficultyScores;
    char[][][] dialogScripts;
    char[][] helpTable;
    Image logo;
    int splitValue;
    Image backgroundImage2;
    /**
     * Track length split into four parts. The last part takes the remainder, so the four always
     * add up to checkpoint2.
     */
    int[] barRatios;
    Sprite iconSprites;
    boolean soundMuted;
    int segmentIndex;
    boolean playerBeside;
    /**
     * Four ints from the track file. Two cheat entries use them as the per-split history.
     */
    int[] bonusValues2;
    char[] auxText;
    /**
     * Race state driven by setState: 1 intro, 2 to 7 timed stages, 8 racing, and 10 to 14 the
     * states after the race.
     */
    int screenId;
    boolean demoMode;
    /**
     * Follows rowIndex while demoMode is set, so the chosen car is also stored here.
     */
    int focusId;
    int delay;
    int[] heroSpeeds;
    short[] heroFlags;
    int flagCount;
    int bonusTotal;
    int layoutResult;
    boolean ghostMode;
    int[] secondaryValues;
    /**
     * 16 rows, of which the first four ints of each are loaded from record "a".
     */
    int[][] rallyTable;
    int[] primaryValues;
    /**
     * Chosen car, 0 to 5. It wraps at both ends on the car selection screen.
     */
    int rowIndex;
    /**
     * Chosen event, 0 to 15. It picks the track file, the scenery, the tile image and the element
     * pack.
     */
    int eventNumber;
    int bonusSeconds;
    /**
     * Race clock in ms. It grows by 125 per racing pass and is capped at 360000, where the race
     * ends.
     */
    int curPosition;
    /**
     * Four split values. A cheat entry can make this the same array as bonusValues2 instead of a
     * copy.
     */
    int[] positionHistory;
    int carAngle;
    int burst;
    int frameStep;
    char[] keyLabel;
    String categoryCode;
    String levelTitle;
    boolean awaitingReply;
    /**
     * Opponent speed. It takes part of the player's speed in nose-to-tail hits.
     */
    int camDelta;
    MenuNavigator navigator;
    int axisY;
    /**
     * Monitor that guards bonusSlots while it is copied and aged.
     */
    Object dataStore;
    /**
     * Per-key state for 23 keys. Each pass ages it: entries at 3 or 7 are cleared and other
     * non-zero entries gain bit 4, so an entry of 1 becomes 5.
     */
    int[] bonusSlots;
    /**
     * Copy of bonusSlots taken before each ageing pass.
     */
    int[] bonusOffsets;
    int bestMove;
    int cameraAngle;
    int extraCount;
    /**
     * Distance from the start of the track to the gate picked by gateSkip. The race uses it as a
     * marker when no other marker is in range.
     */
    int ghostLapTime;

    /**
     * Body of the game thread. It returns only after gameLoopActive is false, and then ends the
     * MIDlet.
     */
    public final void run() {
        // Passes counted in the current window of about one second. The on-screen counter is
        // refreshed from it.
        int fps = 0;
        // Sets up tables before the first pass reads any of them.
        initTables();
        this.startTime = System.currentTimeMillis();
        // Start of the current one-second counting window, kept apart from startTime, which is
        // reset every pass.
        long loadStart = System.currentTimeMillis();
        while (this.gameLoopActive) {
            // apply a cheat code picked from the list
            if (this.pendingCheat != -1) {
                // Entries 0 and 1 toggle counters. Any other index is matched as a code string,
                // and a string that matches nothing has no effect.
                switch (this.pendingCheat) {
                    case 0:
                        // Placeholder text only makes the counter visible. The pacing loop
                        // replaces it with the real count within a second.
                        this.labels[0] = this.labels[0] == null ? "N/A".toCharArray() : null;
                        break;
                    case 1:
                        this.labels[2] = this.labels[2] == null ? "N/A".toCharArray() : null;
                        // Both memory counters share one on/off state, so they show and hide
                        // together.
                        this.labels[1] = this.labels[2];
                        break;
                    default:
                        // Each code is compared in turn. Several act only while the race is in
                        // state 8.
                        String string2 = (String) this.messages.elementAt(this.pendingCheat);
                        if (!string2.equals("#3000")) {
                            if (!string2.equals("#1983")) {
                                if (!string2.equals("#1989")) {
                                    if (!string2.equals("#7469")) {
                                        if (!string2.equals("#2769")) {
                                            if (!string2.equals("#6736")) {
                                                if (!string2.equals("#2264")) {
                                                    if (!string2.equals("#8463")) {
                                                        break;
                                                    } else {
                                                        // Puts the clock 1000 ms before the 360000 cap.
                                                        // Eight racing passes of 125 ms then end the race
                                                        // through state 12.
                                                        this.curPosition = 359000;
                                                        break;
                                                    }
                                                } else {
                                                    // A value of 100 makes the demo race leave state 8
                                                    // for state 13 on its next pass.
                                                    this.cursorX = 100;
                                                    break;
                                                }
                                            } else {
                                                this.bonusSeconds = 15;
                                                this.delay = 15;
                                                break;
                                            }
                                        } else {
                                            // Adds 5000 points, but only in a demo race that is in
                                            // state 8.
                                            if (this.screenId == 8) {
                                                if (this.demoMode) {
                                                    this.bonusTotal += 5000;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    } else {
                                        this.soundMuted = !this.soundMuted;
                                        break;
                                    }
                                } else {
                                    if (this.screenId == 8) {
                                        // Sets the round to 4 and the clock to 359000, and uses
                                        // the track's own split array as the history before
                                        // handing control to handleAction.
                                        this.layoutResult = 4;
                                        this.currentRound = 4;
                                        this.curPosition = 359000;
                                        this.positionHistory = this.bonusValues2;
                                        handleAction(0, 0);
                                        break;
                                    }
                                    break;
                                }
                            } else {
                                if (this.screenId == 8) {
                                    this.layoutResult = 1;
                                    this.currentRound = 1;
                                    // Places the clock 1000 ms before the track's fourth split.
                                    // The copy keeps bonusValues2 itself unchanged; for example, a
                                    // split of 120000 becomes 119000 in both curPosition and the
                                    // copied history.
                                    this.curPosition = this.bonusValues2[3] - 1000;
                                    int[] temp = new int[this.bonusValues2.length];
                                    System.arraycopy(this.bonusValues2, 0, temp, 0, temp.length);
                                    temp[3] -= 1000;
                                    this.positionHistory = temp;
                                    handleAction(0, 0);
                                    break;
                                }
                                break;
                            }
                        } else {
                            // Clears keyLabel before checkReady runs with -1.
                            this.keyLabel = null;
                            checkReady(-1);
                            break;
                        }
                }
                // Cleared after any branch, so each request is applied only once, even when it
                // matched nothing.
                this.pendingCheat = -1;
            }
            synchronized (this.dataStore) {
                // The copy is taken before ageing, so bonusOffsets keeps this pass's values,
                // including entries about to be cleared.
                System.arraycopy(this.bonusSlots, 0, this.bonusOffsets, 0, 23);
                for (int idx = 0; idx < 23; idx++) {
                    if (this.bonusSlots[idx] == 7 || this.bonusSlots[idx] == 3) {
                        this.bonusSlots[idx] = 0;
                    } else if (this.bonusSlots[idx] != 0) {
                        this.bonusSlots[idx] |= 4;
                    }
                }
            }

            // All loading and screen logic for this pass runs while holding lock.
            synchronized (this.lock) {
                // run queued loading steps, at most about 100 ms per frame
                if (this.pendingLoads > 0) {
                    // Start of this pass's loading slice. At least one step always runs before the
                    // time is checked.
                    long localtime = System.currentTimeMillis();
                    while (true) {
                        // The step number, not the queue position, picks the work. The queue can
                        // therefore list steps in any order, as long as a step's inputs were
                        // loaded earlier.
                        int step = this.ammoCounts[this.lineHeight];
                        switch (step) {
                            case 0:
                                // Loads the main string table. Step 17 reads its soft-key labels
                                // from it, so step 0 must run first.
                                this.stringTable = this.loadText(0);
                                break;
                            case 1: {
                                // Returns null when the property is not set, as getAppProperty
                                // does for an absent key.
                                this.levelTitle = ((MIDlet) AppHolder.midlet).getAppProperty("UNITYDEMOMODE");
                                this.random = new Random();
                                this.currentItem = new Sprite(false);
                                this.cameraX = -1;
                                this.envelopeState = new short[40];
                                this.pendingText = new char[0];
                                // Defaults set here are replaced by record "b" in step 16 when
                                // that record exists.
                                this.setSoundEnabled(false);
                                // These code strings are the ones the cheat branch compares
                                // against.
                                this.addLine("#3000");
                                this.addLine("#8463");
                                this.addLine("#1983");
                                this.addLine("#1989");
                                this.addLine("#7469");
                                this.addLine("#2769");
                                this.addLine("#6736");
                                this.addLine("#2264");
                                this.setTitleInfo(-1, "", "");
                                this.axisY = -1;
                                this.setLanguage(-1);
                                this.auxText = "0123456789".toCharArray();
                                this.keyMapNumeric = new char[][]{
                                        "_".toCharArray(),
                                        "0".toCharArray(),
                                        "1".toCharArray(),
                                        "ABC2".toCharArray(),
                                        "DEF3".toCharArray(),
                                        "GHI4".toCharArray(),
                                        "JKL5".toCharArray(),
                                        "MNO6".toCharArray(),
                                        "PQRS7".toCharArray(),
                                        "TUV8".toCharArray(),
                                        "WXYZ9".toCharArray()
                                };
                                this.dialogLines = new char[][]{
                                        "_".toCharArray(),
                                        "0".toCharArray(),
                                        "1".toCharArray(),
                                        "abc2".toCharArray(),
                                        "def3".toCharArray(),
                                        "ghi4".toCharArray(),
                                        "jkl5".toCharArray(),
                                        "mno6".toCharArray(),
                                        "pqrs7".toCharArray(),
                                        "tuv8".toCharArray(),
                                        "wxyz9".toCharArray()
                                };
                                this.autoFire = true;

                                this.inputText = new char[0];
                                this.inputText2 = new char[0];
                                this.maxLaps = 10;
                                this.rowSpacing = 15;
                                this.rowSpacing = 8;
                                // Fonts 72 and 73 are the font ids that step 18 registers widths
                                // for.
                                this.smallFont = new Sprite(72, false);
                                this.actionMenu = new Sprite(73, false);
                                // widest digit, colon and dot widths for time display
                                char[] glyph = new char[1];
                                // Measures each digit so that times can be drawn in equal-width
                                // cells. For example, if '4' is the widest at 7 px, bossHp becomes
                                // 7.
                                for (char digit = '0'; digit <= '9'; ++digit) {
                                    glyph[0] = digit;
                                    int width = this.actionMenu.charsWidth(glyph, 0, 1);
                                    if (width > this.bossHp) {
                                        this.bossHp = width;
                                    }
                                }
                                glyph[0] = ':';
                                this.bonusLevel = this.actionMenu.charsWidth(glyph, 0, 1);
                                glyph[0] = '.';
                                this.dotWidth = this.actionMenu.charsWidth(glyph, 0, 1);
                                this.keyNames = new char[10][];
                                this.keyValues = new int[10];
                                // Seeds the score table only when it is empty: ten entries from
                                // 100000 down to 1000, each inserted in sorted order.
                                if (this.countFilled() == 0) {
                                    this.insertSorted("ARI".toCharArray(), 100000);
                                    this.insertSorted("MILO".toCharArray(), 90000);
                                    this.insertSorted("MAX R".toCharArray(), 80000);
                                    this.insertSorted("OWEN".toCharArray(), 70000);
                                    this.insertSorted("IVAN".toCharArray(), 60000);
                                    this.insertSorted("LEO".toCharArray(), 40000);
                                    this.insertSorted("SAM K".toCharArray(), 20000);
                                    this.insertSorted("SAM T".toCharArray(), 10000);
                                    this.insertSorted("HUGO".toCharArray(), 5000);
                                    this.insertSorted("NED".toCharArray(), 1000);
                                }

                                // Builds 10 times per event when no text is present. Entry j is
                                // the event's base time scaled by (100 + 2j) / 100; for event 0,
                                // entry 0 is 106600, entry 1 is 108732 and entry 9 is 125788.
                                if (!this.hasText()) {
                                    this.dialogScripts = new char[16][][];
                                    this.difficultyScores = new int[16][];
                                    for (int i = 0; i < 16; ++i) {
                                        this.dialogScripts[i] = new char[10][];
                                        this.difficultyScores[i] = new int[10];
                                        String[] names = new String[]{
                                                "Ari",
                                                "Milo",
                                                "Max R",
                                                "Owen",
                                                "Ivan",
                                                "Leo",
                                                "Sam K",
                                                "Sam T",
                                                "Hugo",
                                                "Ned"
                                        };
                                        int[] baseTimes = new int[16];
                                        baseTimes[0] = 106600;
                                        baseTimes[1] = 102950;
                                        baseTimes[2] = 101050;
                                        baseTimes[3] = 115600;
                                        baseTimes[4] = 113000;
                                        baseTimes[5] = 109000;
                                        baseTimes[6] = 125700;
                                        baseTimes[7] = 117700;
                                        baseTimes[8] = 117000;
                                        baseTimes[9] = 130000;
                                        baseTimes[10] = 139960;
                                        baseTimes[11] = 132240;
                                        baseTimes[12] = 135210;
                                        baseTimes[13] = 137060;
                                        baseTimes[14] = 136270;
                                        baseTimes[15] = 145800;

                                        for (int j = 0; j < 10; ++j) {
                                            this.insertRecent(i, names[j].toCharArray(),
                                                    baseTimes[i] * (100 + j * 2) / 100, true);
                                        }
                                    }
                                } else {
                                    // The other branch gives each of the 16 events a single entry
                                    // of 360000.
                                    this.dialogScripts = new char[16][][];
                                    this.difficultyScores = new int[16][];
                                    for (int i = 0; i < 16; ++i) {
                                        this.dialogScripts[i] = new char[1][];
                                        this.difficultyScores[i] = new int[1];
                                        this.insertRecent(i, "LOEB".toCharArray(), 360000, true);
                                    }
                                }

                                // Runs after the time tables exist. Step 15 relies on these arrays
                                // when it reads saved times into them.
                                this.initTable();
                                break;
                            }
                            case 2:
                            case 4:
                                // Step 4 loads the help text and the title image once, then calls
                                // Sprite.cleanup. Step 2 loads the two splash images and then sets
                                // countdown to 10.
                                if (step != 2) {
                                    this.helpTable = this.loadText(1);
                                    if (this.titleImage == null) {
                                        this.titleImage = Sprite.loadImage("/title.png");
                                    }
                                    Sprite.cleanup();
                                    break;
                                } else {
                                    this.logo = Sprite.loadImage("/licensor.png");
                                    this.background = Sprite.loadImage("/splash.png");
                                }
                                this.countdown = 10;
                                break;
                            case 3: {
                                int soundCommand;
                                // Entries come in pairs, and only the first of each pair is used
                                // as a resource path. There are 24 entries, giving 12 sound slots
                                // at index i / 2; pairs whose path is empty leave their slot null.
                                String[] soundFiles = new String[]{
                                        "/main.ott",
                                        "audio/midi",
                                        "/lose.ott",
                                        "",
                                        "/split_down.ott",
                                        "",
                                        "/split_up.ott",
                                        "",
                                        "/win.ott",
                                        "",
                                        "/reward.ott",
                                        "",
                                        "",
                                        "audio/amr",
                                        "/beep_high.ott",
                                        "",
                                        "/beep_low.ott",
                                        "",
                                        "",
                                        "audio/amr",
                                        "",
                                        "audio/amr",
                                        "",
                                        "audio/amr"
                                };
                                int soundCount = soundFiles.length >> 1;
                                this.sounds = new Sound[soundCount];
                                this.musicData = new byte[soundCount];
                                int i = 0;
                                this.currentSound = -1;
                                this.soundPlayState = 0;
                                while (i < soundFiles.length) {
                                    if (soundFiles[i] != "") {
                                        int music = i / 2;
                                        // Only an empty slot is loaded, so running this step again
                                        // keeps sounds that already exist.
                                        if (this.sounds[i / 2] == null) {
                                            soundCommand = 0;
                                        } else {
                                            soundCommand = 1;
                                        }

                                        if (soundCommand == 0) {
                                            String string2 = soundFiles[i];
                                            String string3 = soundFiles[i + 1];
                                            byte[] bytes = Sprite.loadBytes(string2);
                                            int s = i / 2;
                                            // Missing bytes leave the slot null and its musicData
                                            // flag at 0.
                                            if (bytes != null) {
                                                this.sounds[s] = new Sound(bytes, 1);
                                                this.musicData[music] = 1;
                                            }

                                            if (this.sounds[s] == null) {
                                            }
                                        }
                                    }
                                    i += 2;
                                }
                                break;
                            }
                            case 5:
                                this.labels2 = this.loadText(2);
                                break;
                            case 6: {
                                String packPath = null;
                                String imagePaths = null;
                                int gravitySteps = 0;
                                int baseSteps = 0;
                                int boostSteps = 0;
                                // Each car gets three step counts that add up to 24, arranged
                                // differently for each of the six cars.
                                switch (this.rowIndex) {
                                    case 0:
                                        packPath = "/Citroen.uspac";
                                        boostSteps = 9;
                                        gravitySteps = 7;
                                        imagePaths = "/common.png,/Citroen.png";
                                        baseSteps = 8;
                                        break;
                                    case 1:
                                        gravitySteps = 8;
                                        boostSteps = 9;
                                        packPath = "/Ford.uspac";
                                        baseSteps = 7;
                                        imagePaths = "/common.png,/Ford.png";
                                        break;
                                    case 2:
                                        imagePaths = "/common.png,/Subaru.png";
                                        gravitySteps = 7;
                                        packPath = "/Subaru.uspac";
                                        boostSteps = 8;
                                        baseSteps = 9;
                                        break;
                                    case 3:
                                        imagePaths = "/common.png,/Munchi.png";
                                        baseSteps = 7;
                                        packPath = "/Munchi.uspac";
                                        boostSteps = 8;
                                        gravitySteps = 9;
                                        break;
                                    case 4:
                                        baseSteps = 8;
                                        imagePaths = "/common.png,/Stobart.png";
                                        boostSteps = 7;
                                        packPath = "/Stobart.uspac";
                                        gravitySteps = 9;
                                        break;
                                    case 5:
                                        boostSteps = 7;
                                        baseSteps = 9;
                                        gravitySteps = 8;
                                        packPath = "/Skoda.uspac";
                                        imagePaths = "/common.png,/Skoda.png";
                                        break;
                                }
                                int upgrade;
                                // Demo play uses carUpgradeLevel and other play uses
                                // carUpgradeLevelAlt.
                                if (this.demoMode) {
                                    upgrade = this.carUpgradeLevel;
                                } else {
                                    upgrade = this.carUpgradeLevelAlt;
                                }

                                // Spreads the upgrade over the three stats so that exactly upgrade
                                // steps are added. For upgrade 4: base +2, gravity +1, boost +1.
                                // For upgrade 9: +3 each. Values outside 1 to 9 add nothing.
                                if (upgrade > 0 && upgrade <= 9) {
                                    baseSteps += (upgrade + 2) / 3;
                                    gravitySteps += (upgrade + 1) / 3;
                                    boostSteps += upgrade / 3;
                                }

                                // packPath stays null when rowIndex is outside 0 to 5.
                                this.arrowSprites = Sprite.loadPack(packPath, imagePaths, 0, 0, 0, 0, null);
                                this.hero = Sprite.loadPack("/Effects.uspac", "/Effects.png,/Subaru.png", 0, 0, 0, 0, null);
                                // Converts step counts into tuning values. For example, 9 boost
                                // steps give 36864, 7 gravity steps give -114688 and 8 base steps
                                // give 27306.
                                this.boostLevel = 40960 * boostSteps / 10;
                                this.gravityForce = -163840 * gravitySteps / 10;
                                this.baseLine = 34133 * baseSteps / 10;
                                this.carSize = new int[2];
                                // The car width comes from entry 5 of the car pack data. The
                                // length used in overlap tests is half of the converted width.
                                short carWidth = this.arrowSprites.data()[5];
                                this.carSize[0] = fixedDelta(carWidth, 20480);
                                this.carSize[1] = this.carSize[0] / 2;
                                break;
                            }
                            case 7: {
                                String spritePath = null;
                                String sourceName = null;
                                // Ghost races always use the ghost sprite and skip the random
                                // pick.
                                if (this.ghostMode) {
                                    sourceName = "/Ghost.png";
                                    spritePath = "/Ghost.uspac";
                                } else {
                                    // pick an opponent car other than the player's and the previous one
                                    int pick;
                                    do {
                                        // Masking with 0x7fffffff makes the value non-negative
                                        // before the modulo, giving 0 to 5. The loop needs random,
                                        // which step 1 creates. At most two of six values are
                                        // rejected, so it ends quickly.
                                        pick = (this.random.nextInt() & 0x7fffffff) % 6;
                                    } while (pick == this.rowIndex || pick == this.cursor);
                                    this.cursor = pick;
                                    switch (pick) {
                                        case 0:
                                            spritePath = "/Citroen.uspac";
                                            sourceName = "/common.png,/" + "Citroen.png";
                                            break;
                                        case 1:
                                            spritePath = "/Ford.uspac";
                                            sourceName = "/common.png,/" + "Ford.png";
                                            break;
                                        case 2:
                                            spritePath = "/Subaru.uspac";
                                            sourceName = "/common.png,/" + "Subaru.png";
                                            break;
                                        case 3:
                                            spritePath = "/Munchi.uspac";
                                            sourceName = "/common.png,/" + "Munchi.png";
                                            break;
                                        case 4:
                                            spritePath = "/Stobart.uspac";
                                            sourceName = "/common.png,/" + "Stobart.png";
                                            break;
                                        case 5:
                                            spritePath = "/Skoda.uspac";
                                            sourceName = "/common.png,/" + "Skoda.png";
                                            break;
                                    }
                                }
                                this.carSprite = new Sprite(spritePath, sourceName);
                                break;
                            }
                            case 8:
                                // Resets the race arrays and counters before the track file (step
                                // 9) fills the track data.
                                initInput();
                                this.checkpoint2 = 0;
                                this.bulletTypes = new short[20];
                                this.bulletSpeeds = new short[20];
                                this.bulletFlags = new byte[20];
                                this.bestTimes2 = new int[20];
                                this.commands = new int[6];
                                this.coinCount = -1;
                                this.lastCamSegment = -1;
                                this.count = -1;
                                this.hitIndex = -1;
                                levelGrid = new int[10][];
                                for (int k = 0; k < levelGrid.length; k++) {
                                    levelGrid[k] = new int[3];
                                }
                                // Points at the last row, index 9.
                                sceneIndex = levelGrid.length - 1;
                                break;
                            case 9: {
                                DataInputStream stream = null;
                                int trackIndex = this.eventNumber;
                                try {
                                    // The file name comes from the event number; event 3 reads
                                    // /track3.bin.
                                    stream = Sprite.openStream("/track" + trackIndex + ".bin");

                                    // The file starts with a count byte, then that many segment
                                    // ids in driving order.
                                    int byteFrameSize = stream.readUnsignedByte();
                                    this.byteFrame = new byte[byteFrameSize];
                                    for (int i = 0; i < byteFrameSize; i++) {
                                        this.byteFrame[i] = stream.readByte();
                                    }

                                    // One extra slot beyond the count. The arrays are indexed by
                                    // segment id, and -1 marks a segment without elements.
                                    this.bonusTypes = new short[byteFrameSize + 1];
                                    this.endIdx = new short[byteFrameSize + 1];
                                    for (int i = 0; i < byteFrameSize + 1; i++) {
                                        this.bonusTypes[i] = (short) -1;
                                        this.endIdx[i] = (short) -1;
                                    }

                                    // The corner bytes are always read to keep the stream in step,
                                    // but in demoMode the previous corner data is kept.
                                    int tmp = stream.readUnsignedByte();
                                    byte[] cornerData = new byte[tmp];
                                    for (int i = 0; i < tmp; i++) {
                                        cornerData[i] = stream.readByte();
                                    }
                                    if (!this.demoMode) {
                                        this.cornerIndex = tmp;
                                        this.cornerFlags = new int[this.cornerIndex];
                                        for (int i = 0; i < tmp; i++) {
                                            this.cornerFlags[i] = (int) cornerData[i];
                                        }
                                    }

                                    // Each segment record is one ignored byte, then shorts x and y
                                    // and a length byte. Both zero gives a straight of length <<
                                    // 13, so a length byte of 10 gives 81920. A non-zero y takes
                                    // the first curve rule and an x alone takes the second.
                                    tmp = stream.readUnsignedByte();
                                    this.codeLengths = new int[tmp];
                                    this.cursorPositions = new int[tmp];
                                    this.rankTable = new int[tmp];
                                    for (int i = 0; i < tmp; i++) {
                                        stream.readUnsignedByte();
                                        short x = stream.readShort();
                                        short y = stream.readShort();
                                        int len = (int) stream.readUnsignedByte();
                                        if (y == 0 && x == 0)
                                            this.codeLengths[i] = len << 13;
                                        else if (y != 0) {
                                            this.cursorPositions[i] = y << 12;
                                            this.codeLengths[i] = len * (fixedMul(Math.abs(this.cursorPositions[i]), 25735) / 64);
                                        } else {
                                            this.rankTable[i] = x << 12;
                                            this.codeLengths[i] = len * (fixedMul(Math.abs(this.rankTable[i]), 25735) / 16);
                                        }
                                    }

                                    // Each element record is type, signed side, segment id and an
                                    // offset byte shifted left by 12. The offset is measured
                                    // against half the segment's length.
                                    tmp = (int) stream.readShort();
                                    this.columnWidths = new int[tmp];
                                    this.bonusTiles = new byte[tmp];
                                    this.elementX = new int[tmp];
                                    for (int i = 0; i < tmp; i++) {
                                        int type = (int) stream.readUnsignedByte();
                                        int side = (int) stream.readByte();
                                        int rank = (int) stream.readUnsignedByte();
                                        int offset = (int) stream.readUnsignedByte() << 12;
                                        int len = this.codeLengths[rank];
                                        int position = fixedMul(fixedDiv(offset, len / 2), len);
                                        if (type == 15 || type == 16 || type == 17) {
                                            // Post-decrement: with gateSkip at 2, the third gate
                                            // matches. The count then goes negative, so no later
                                            // gate matches.
                                            if (this.gateSkip-- == 0) {
                                                int pos = 0;
                                                this.bonusIndex = i;
                                                // Adds the lengths of the segments driven before
                                                // this segment's first place in driving order. The
                                                // segment id must appear in byteFrame for this loop
                                                // to stop.
                                                for (int j = 0; this.byteFrame[j] != rank; j++)
                                                    pos += this.codeLengths[this.byteFrame[j]];
                                                // Uses the position before it is capped at the
                                                // segment length on the next line.
                                                this.ghostLapTime = pos + position;
                                            }
                                        }
                                        position = position > len ? len : position;
                                        // Maps side from -50..50 onto -16384..16384, the same
                                        // range as the player's side limits. For example, side 25
                                        // gives 8192.
                                        int x = (side << 14) / 50;
                                        // The first element seen for a segment sets its start, and
                                        // every element updates its end.
                                        if (this.bonusTypes[rank] == -1)
                                            this.bonusTypes[rank] = (short) i;
                                        this.endIdx[rank] = (short) i;
                                        this.columnWidths[i] = position;
                                        this.bonusTiles[i] = (byte) type;
                                        this.elementX[i] = x;
                                    }
                                    // The second element list uses the same offset rule but is not
                                    // capped and takes no part in gate or collision handling.
                                    tmp = (int) stream.readShort();
                                    this.byteTableU = new byte[tmp];
                                    this.elementPositions = new int[tmp];
                                    this.blockData = new byte[tmp];
                                    for (int i = 0; i < tmp; i++) {
                                        int type = (int) stream.readUnsignedByte();
                                        int rank = (int) stream.readUnsignedByte();
                                        int offset = (int) stream.readUnsignedByte() << 12;
                                        int len = this.codeLengths[rank];
                                        int position = fixedMul(fixedDiv(offset, len / 2), len);
                                        this.byteTableU[i] = (byte) rank;
                                        this.elementPositions[i] = position;
                                        this.blockData[i] = (byte) type;
                                    }
                                    for (int i = 0; i < byteFrameSize; i++) {
                                        this.checkpoint2 += this.codeLengths[(int) this.byteFrame[i]];
                                    }
                                    this.barRatios = new int[4];
                                    int[] weights = new int[1];
                                    int position = 0;
                                    weights[0] = 1;
                                    // Only three parts are computed. For each part the first value
                                    // returned by findSymbol is taken as its length.
                                    for (int i = 0; i < this.barRatios.length - 1; i++) {
                                        int part = this.findSymbol(weights, this.checkpoint2, 0, position)[0];
                                        position += part;
                                        this.barRatios[i] = part;
                                    }
                                    // The last part takes whatever is left, so the parts always
                                    // sum to the track length.
                                    this.barRatios[this.barRatios.length - 1] = this.checkpoint2 - position;
                                    // The remaining blocks are count-prefixed lists of ints,
                                    // except the split block, which always holds exactly four.
                                    this.bonusValues = new int[(int) stream.readUnsignedByte()];
                                    for (int i = 0; i < this.bonusValues.length; i++) {
                                        this.bonusValues[i] = stream.readInt();
                                    }
                                    this.distanceMarks = new int[(int) stream.readUnsignedByte()];
                                    for (int i = 0; i < this.distanceMarks.length; i++) {
                                        this.distanceMarks[i] = stream.readInt();
                                    }
                                    this.extraCount = (int) stream.readUnsignedByte();
                                    this.playerBeside = stream.readBoolean();
                                    this.bonusValues2 = new int[4];
                                    for (int i = 0; i < 4; i++) {
                                        this.bonusValues2[i] = stream.readInt();
                                    }
                                    this.slotPositions = new int[(int) stream.readUnsignedByte()];
                                    for (int i = 0; i < this.slotPositions.length; i++) {
                                        this.slotPositions[i] = stream.readInt();
                                    }
                                    this.colorOrder = new int[(int) stream.readUnsignedByte()];
                                    for (int i = 0; i < this.colorOrder.length; i++) {
                                        this.colorOrder[i] = stream.readInt();
                                    }
                                } catch (Exception e) {
                                    // a missing or short track file keeps what was read so far
                                } finally {
                                    // Closes the stream after either outcome. Any error while
                                    // closing is ignored.
                                    try {
                                        stream.close();
                                    } catch (Exception e) {
                                    }
                                }
                                break;
                            }
                            case 10: {
                                int track = this.eventNumber;
                                // The element pack is loaded once and kept for later races, even
                                // if the event changes.
                                if (this.iconSprites == null) {
                                    String imgName = null;
                                    String spritePath = null;
                                    // Events 1, 2 and 8 use one element pack and every other event
                                    // uses the second. An event outside 0 to 15 leaves the paths
                                    // null.
                                    switch (track) {
                                        case 1:
                                        case 2:
                                        case 8:
                                            spritePath = "/SnowTrackElements.uspac";
                                            imgName = "/FirTree.png,/CrashNetting_Red.png,/Spectators.png,/FinishMarker.png,/HayBale.png";
                                            break;
                                        case 0: case 3: case 4:
                                        case 5: case 6: case 7:
                                        case 9: case 10: case 11:
                                        case 12: case 13: case 14:
                                        case 15:
                                            spritePath = "/MountainTrackElements.uspac";
                                            imgName = "/CrashNetting_Red.png,/Spectators.png,/FinishMarker.png,/HayBale.png,/TreeNoLeaves.png";
                                            break;
                                    }
                                    this.iconSprites = new Sprite(spritePath, imgName);
                                }
                                break;
                            }
                            case 11: {
                                String spritePath = null;
                                int track = this.eventNumber;
                                // Picks the scenery image by event. Several events share an image.
                                switch (track) {
                                    case 0:
                                        spritePath = "/MonteCarloHills.png";
                                        break;
                                    case 1:
                                        spritePath = "/SwedenHills.png";
                                        break;
                                    case 2:
                                        spritePath = "/NorwayHills.png";
                                        break;
                                    case 3:
                                        spritePath = "/MexicoHills.png";
                                        break;
                                    case 4:
                                    case 5:
                                        spritePath = "/GermanHills.png";
                                        break;
                                    case 6:
                                        spritePath = "/MonteCarloHills.png";
                                        break;
                                    case 7:
                                    case 8:
                                        spritePath = "/SpainHills.png";
                                        break;
                                    case 9:
                                        spritePath = "/GermanHills.png";
                                        break;
                                    case 10:
                                        spritePath = "/NewZealandHills.png";
                                        break;
                                    case 11:
                                        spritePath = "/SpainHills.png";
                                        break;
                                    case 12:
                                        spritePath = "/FranceHills.png";
                                        break;
                                    case 13:
                                        spritePath = "/JapanHills.png";
                                        break;
                                    case 14:
                                        spritePath = "/NorwayHills.png";
                                        break;
                                    case 15:
                                        spritePath = "/WalesHills.png";
                                        break;
                                }
                                this.backgroundImage2 = Sprite.loadImage(spritePath);
                                break;
                            }
                            case 12: {
                                int track = this.eventNumber;
                                // The tile count is the rows from baseLine2 down to the row
                                // positionLeft returns, rounded down to even. For example, 80 - 20
                                // + 1 = 61 gives 60 rows and 30 sprites.
                                int tileCount = baseLine2 - this.positionLeft(0, 54 << 12) + 1;
                                if (tileCount % 2 == 1) {
                                    tileCount--;
                                }
                                String spritePath = null;
                                switch (track) {
                                    case 0:
                                    case 9:
                                    case 11:
                                    case 12:
                                        spritePath = "/AsphaltTrack.png";
                                        break;
                                    case 1:
                                    case 2:
                                        spritePath = "/snowandice.png";
                                        break;
                                    case 3:
                                    case 4:
                                        spritePath = "/SandyGravelTrack.png";
                                        break;
                                    case 5:
                                    case 8:
                                    case 10:
                                    case 13:
                                        spritePath = "/GravelTrack.png";
                                        break;
                                    case 6:
                                    case 7:
                                        spritePath = "/RedGravelTrack.png";
                                        break;
                                    case 14:
                                        spritePath = "/AsphaltTrack.png";
                                        break;
                                    case 15:
                                        spritePath = "/MudTrack.png";
                                        break;
                                }
                                this.tileSprites = new Sprite[tileCount >> 1];
                                // Rows t and t + 1 share sprite t >> 1. Only the first row of each
                                // pair sets that sprite's scale, because the null check skips the
                                // second row.
                                for (int t = 0; t < tileCount; t++) {
                                    int index = t >> 1;
                                    int scale = this.tileScale(this.fixedOffset(baseLine2 - t, 0));
                                    if (this.tileSprites[index] == null) {
                                        this.tileSprites[index] = new Sprite(spritePath, scale, 4096);
                                    }
                                }
                                this.carIds = new short[baseLine2];
                                this.tileFlags = new byte[baseLine2];
                                this.byteTableN = new byte[baseLine2];
                                break;
                            }
                            case 13:
                                this.hudElements = Sprite.loadPack("/HudElements.uspac", "/hud_elements.png",
                                        0, 0, 0, 0, null);
                                break;
                            case 19:
                                // Sets seekZero to 60 and creates a fresh six-entry record after
                                // the two calls.
                                this.instance();
                                this.stepForward();
                                this.seekZero = 60;
                                this.record = new int[6];
                                break;
                            case 18: {
                                int[] widths = new int[2];
                                widths[0] = 72;
                                widths[1] = 73;
                                // Creates the shared font list on first use, so later
                                // registrations add to it.
                                if (Sprite.fonts == null) {
                                    Sprite.fonts = new Vector<>();
                                }

                                Object[] info = Sprite.loadFontInfo("/PROPORTIONAL_PLAIN_SMALL");
                                // Replaces slot 3 of the loaded font info with the font ids 72 and
                                // 73 before registering it.
                                info[3] = widths;
                                Sprite.fonts.addElement(info);
                                this.activePlayer = new Sprite(72, false);
                                break;
                            }
                            case 17:
                                // Every soft-key label is looked up in stringTable, which step 0
                                // loads. Several labels share the same text index.
                                this.dataStore2 = this.getTextAt(29, this.stringTable, 0);
                                this.emptyLabel = this.getTextAt(33, this.stringTable, 0);
                                this.cancelCommand = this.getTextAt(29, this.stringTable, 0);
                                this.menuCommand = this.getTextAt(29, this.stringTable, 0);
                                this.altCommand = this.getTextAt(30, this.stringTable, 0);
                                this.backCmd = this.getTextAt(30, this.stringTable, 0);
                                this.backCommand = this.getTextAt(34, this.stringTable, 0);
                                this.backSoftKey = this.getTextAt(31, this.stringTable, 0);
                                this.getTextAt(38, this.stringTable, 0);
                                this.altSoftKey2 = this.getTextAt(30, this.stringTable, 0);
                                this.titleText = this.getTextAt(36, this.stringTable, 0);
                                this.hintText = this.getTextAt(37, this.stringTable, 0);
                                break;
                            case 16: {
                                // Record "b" holds the sound flag and then the language. If it is
                                // missing or short, the values set in step 1 stay.
                                byte[] saved = this.loadRecord("b");
                                if (saved != null) {
                                    ByteArrayInputStream byteStream = new ByteArrayInputStream(saved);
                                    DataInputStream input = new DataInputStream(byteStream);
                                    try {
                                        this.setSoundEnabled(input.readBoolean());
                                        this.setLanguage(input.readInt());
                                    } catch (Exception ignored) {
                                    } finally {
                                        try {
                                            input.close();
                                        } catch (Exception ignored) {
                                        }
                                    }

                                }
                                // Set whether or not the record existed.
                                this.dataLoaded = true;
                                break;
                            }
                            case 15: {
                                // Record "a" must be read in its stored order. A read that fails
                                // midway keeps the fields already read and leaves the rest
                                // unchanged.
                                byte[] saved = this.loadRecord("a");
                                if (saved != null) {
                                    ByteArrayInputStream byteStream = new ByteArrayInputStream(saved);
                                    DataInputStream input = new DataInputStream(byteStream);
                                    try {
                                        this.pendingText = input.readUTF().toCharArray();
                                        // Replaces the score table with the saved size instead of
                                        // keeping ten entries.
                                        int nameCount = input.readInt();
                                        this.keyNames = new char[nameCount][];
                                        this.keyValues = new int[nameCount];
                                        for (int k = 0; k < nameCount; ++k) {
                                            this.keyNames[k] = input.readUTF().toCharArray();
                                            this.keyValues[k] = input.readInt();
                                        }

                                        int scoreCount = input.readInt();
                                        // Writes into the per-event arrays created by step 1, so
                                        // step 1 must run before this step.
                                        for (int k = 0; k < 16; ++k) {
                                            this.dialogScripts[k] = new char[scoreCount][];
                                            this.difficultyScores[k] = new int[scoreCount];
                                            for (int m = 0; m < scoreCount; ++m) {
                                                this.dialogScripts[k][m] = input.readUTF().toCharArray();
                                                this.difficultyScores[k][m] = input.readInt();
                                            }
                                        }

                                        // Runs before the saved rows are read, so the stored
                                        // values are the ones that remain.
                                        this.initTable();
                                        for (int k = 0; k < 16; ++k) {
                                            int[] row = this.rallyTable[k];
                                            for (int m = 0; m < 4; ++m) {
                                                row[m] = input.readInt();
                                            }
                                        }

                                        this.keyLabel = input.readUTF().toCharArray();
                                        // Title info is stored as an int followed by two strings.
                                        this.setTitleInfo(input.readInt(), input.readUTF(), input.readUTF());
                                        int[] speeds = new int[16];
                                        for (int k = 0; k < 16; ++k) {
                                            speeds[k] = input.readInt();
                                        }
                                        this.heroSpeeds = speeds;

                                        this.focusId = input.readInt();
                                        this.delay = input.readInt();
                                        short[] flags = new short[6];
                                        for (int k = 0; k < 6; ++k) {
                                            flags[k] = input.readShort();
                                        }
                                        this.heroFlags = flags;

                                        int[] primary = new int[16];
                                        int[] secondary = new int[16];
                                        for (int k = 0; k < 16; ++k) {
                                            primary[k] = input.readInt();
                                            secondary[k] = input.readInt();
                                        }
                                        this.primaryValues = primary;
                                        this.secondaryValues = secondary;
                                        this.flagCount = input.readInt();
                                        this.carUpgradeLevel = input.readInt();
                                        this.bonusSeconds = input.readInt();
                                        this.carUpgradeLevelAlt = input.readInt();
                                        // The last field of the record goes into the static slot.
                                        lastSavedSlot = input.readInt();
                                    } catch (Exception ignored) {
                                    } finally {
                                        try {
                                            input.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                                this.dataLoaded = true;
                                break;
                            }
                            default:
                                // Step 14 sets up menu navigation, reads a property that may be
                                // null, and sets awaitingReply. Any other unknown step number does
                                // nothing.
                                if (step == 14) {
                                    this.navigator = new MenuNavigator();
                                    this.categoryCode = ((MIDlet) AppHolder.midlet).getAppProperty("OPERATORCOMMUNITY");
                                    this.awaitingReply = true;
                                }
                                break;
                        }

                        // Advances the cursor even when a step did nothing, so a bad step number
                        // cannot stall the queue.
                        this.lineHeight = (this.lineHeight + 1) % this.ammoCounts.length;
                        // Keeps running steps until 100 ms have passed. With 40 ms steps, three
                        // run: the check sees 40 and 80 ms and continues, then sees 120 ms and
                        // stops.
                        if (--this.pendingLoads > 0) {
                            if (System.currentTimeMillis() - localtime < 100L) {
                                continue;
                            }
                        } else {
                            // After the last step the queue is dropped, and the count is forced to
                            // 0.
                            this.pendingLoads = 0;
                            this.ammoCounts = null;
                        }
                        break;
                    }
                } else {
                    this.keyEventCount = 0;
                }

                // Each value is a top-level screen, and setTop moves between them. Cases 1, 2, 6,
                // 7, 8 and 11 wait for computeRatio to reach -4096 before moving on.
                switch (this.menuIndex()) {
                    case 0:
                        // Loads its image once, then moves straight to top-level screen 1.
                        this.backgroundImage = Sprite.loadImage("/iplay.png");
                        this.setTop(1);
                        break;
                    case 10:
                        this.update(125);
                        break;
                    case 4:
                        this.update(125);
                        switch (this.screenId2) {
                            case 69:
                                // On screen 69, flag 17 or 18 on item 6 toggles sound and saves
                                // the options. A short sound confirms that sound is now on. The
                                // screen is then rebuilt with its old scroll position so the list
                                // does not jump.
                                if (this.currentItem.selectedId() == 6 && (this.checkFlag(17) || this.checkFlag(18))) {
                                    this.setSoundEnabled(!this.soundOn);
                                    saveOptions(4);
                                    if (this.soundOn) {
                                        this.playSound(0, 0);
                                    }
                                    int scroll = this.currentItem.scrollPos();
                                    this.setScreen(69);
                                    this.currentItem.setScrollPos(scroll);
                                    this.softKeyLeft = null;
                                }
                                break;
                        }
                        break;
                    case 2:
                    case 7:
                    case 1:
                        // Clears the background image before moving to screen 3, so the image is
                        // not kept in memory there.
                        if (this.computeRatio() == -4096) {
                            this.backgroundImage = null;
                            this.setTop(3);
                        }
                        break;
                    case 3:
                    case 9:
                        this.update(125);
                        switch (this.screenId2) {
                            case 7:
                                // On screen 7, item 1 toggles sound the same way. softKeyLeft is
                                // cleared whenever item 1 is selected, even if no flag was set.
                                if (this.currentItem.selectedId() == 1) {
                                    if (this.checkFlag(17) || this.checkFlag(18)) {
                                        this.setSoundEnabled(!this.soundOn);
                                        saveOptions(4);
                                        if (this.soundOn) {
                                            this.playSound(0, 0);
                                        }
                                        int scroll = this.currentItem.scrollPos();
                                        this.setScreen(7);
                                        this.currentItem.setScrollPos(scroll);
                                    }
                                    this.softKeyLeft = null;
                                }
                                break;
                            case 26:
                            case 27: {
                                int track = this.eventNumber;
                                int selected = this.currentItem.selectedId();
                                // Flag 17 on item 14 steps the event back and flag 18 steps it
                                // forward, wrapping over 0 to 15. For example, going back from 0
                                // gives 15. The screen is rebuilt to show the new event.
                                if (checkFlag(17) && selected == 14) {
                                    --track;
                                    if (track < 0)
                                        track = 15;
                                    this.eventNumber = track;
                                    this.setScreen(this.screenId2);
                                } else if (checkFlag(18) && selected == 14) {
                                    ++track;
                                    if (track >= 16)
                                        track = 0;
                                    this.eventNumber = track;
                                    this.setScreen(this.screenId2);
                                }
                                break;
                            }
                            case 24: {
                                boolean refresh = false;
                                int selectedRowIndex = this.rowIndex;
                                int tmp = this.currentItem.selectedId();
                                // Item 11 steps the car the same way, wrapping over 0 to 5. The
                                // screen is rebuilt only when the car changed.
                                if (checkFlag(17) && tmp == 11) {
                                    --selectedRowIndex;
                                    if (selectedRowIndex < 0) {
                                        selectedRowIndex = 5;
                                    }
                                    this.rowIndex = selectedRowIndex;
                                    if (this.demoMode)
                                        this.focusId = this.rowIndex;
                                    refresh = true;
                                } else if (checkFlag(18) && tmp == 11) {
                                    selectedRowIndex++;
                                    if (selectedRowIndex == 6) {
                                        selectedRowIndex = 0;
                                    }
                                    this.rowIndex = selectedRowIndex;
                                    if (this.demoMode) {
                                        this.focusId = this.rowIndex;
                                    }
                                    refresh = true;
                                }

                                if (refresh) {
                                    this.setScreen(24);
                                }
                                break;
                            }
                        }
                        break;
                    case 5:
                        int raceState = this.screenId;
                        switch (raceState) {
                            case 1:
                                if (this.checkFlag(21)) {
                                    this.showMenu();
                                }
                                // Each intro pass lowers baseAngle by 4608. From 30000 it goes to
                                // 25392, then 20784, then 16176, which is clamped to 16384 and
                                // starts state 2.
                                baseAngle -= 4608;
                                if (baseAngle <= 16384) {
                                    baseAngle = 16384;
                                    this.setState(2);
                                }
                                this.updatePhysics();
                                this.advanceBy(125);
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                if (this.checkFlag(21)) {
                                    this.showMenu();
                                }
                                // Each stage lasts until stageTimer runs out, then the next state
                                // begins. The last stage, 7, leads into racing state 8.
                                this.stageTimer -= 125;
                                if (this.stageTimer <= 0) {
                                    this.setState(raceState + 1);
                                }
                                this.updatePhysics();
                                // updateState is skipped in plain demo races and runs in normal
                                // and ghost races.
                                if (!this.demoMode || this.ghostMode) {
                                    this.updateState();
                                }
                                this.advanceBy(125);
                                break;
                            case 8: {
                                if (this.checkFlag(21)) {
                                    this.showMenu();
                                }
                                this.curPosition += 125;
                                this.timeLeft -= 125;
                                // Outside demoMode, running out of time ends the race. Otherwise,
                                // reaching the 360000 clock cap ends it and clears cameraTarget.
                                if (!this.demoMode && this.timeLeft <= 0) {
                                    this.timeLeft = 0;
                                    this.setState(12);
                                } else if (this.curPosition >= 360000) {
                                    this.curPosition = 360000;
                                    this.setState(12);
                                    this.cameraTarget = -1;
                                }
                                this.stageTimer -= 125;
                                if (this.infoLength != -1 && this.stageTimer <= 0) {
                                    this.infoLength = -1;
                                }
                                this.updatePhysics();
                                if (!this.demoMode || this.ghostMode) {
                                    this.updateState();
                                }

                                // collision between the player's car and the opponent's car
                                if (!this.demoMode && this.opponentActive && this.opponentState != 5) {
                                    // The sweep returns -1 for no contact, or the fraction of this
                                    // pass's move, up to 4096, at which the two cars first touch.
                                    int hit = collideSegments(this.playerPos, this.playerPrevPos, this.carSize,
                                            this.opponentPos, this.opponentPrevPos, this.carSize);
                                    if (hit != -1 && hit <= 4096) {
                                        int[] playerMove = new int[2];
                                        subtractVec2(this.playerPos, this.playerPrevPos, playerMove);
                                        int[] opponentMove = new int[2];
                                        subtractVec2(this.opponentPos, this.opponentPrevPos, opponentMove);
                                        int[] playerAt = new int[2];
                                        int[] opponentAt = new int[2];
                                        int carWidth = this.carSize[0];
                                        int carLength = this.carSize[1];

                                        // step back along the movement until the cars no longer overlap
                                        while (true) {
                                            // Both cars are placed at the old position plus hit /
                                            // 4096 of their move. The loop stops at the first
                                            // fraction with no overlap, or at 0.
                                            scaleVec2(playerMove, hit, playerAt);
                                            addVec2(this.playerPrevPos, playerAt, playerAt);
                                            scaleVec2(opponentMove, hit, opponentAt);
                                            addVec2(this.opponentPrevPos, opponentAt, opponentAt);
                                            if (!(rectsOverlap(playerAt[0], playerAt[1], carWidth, carLength,
                                                    opponentAt[0], opponentAt[1], carWidth, carLength) && hit > 0)) {
                                                break;
                                            }
                                            --hit;
                                        }

                                        System.arraycopy(playerAt, 0, this.playerPos, 0, 2);
                                        System.arraycopy(opponentAt, 0, this.opponentPos, 0, 2);
                                        this.playerDeltaY = this.playerPos[1] - this.playerPrevPos[1];
                                        int gap = this.playerPos[0] - this.opponentPos[0];
                                        // Cars whose centres are less than one width apart
                                        // sideways count as a nose-to-tail hit. Otherwise the hit
                                        // is side by side.
                                        if (gap < carWidth && gap > -carWidth) {
                                            // The speed difference is passed from player to
                                            // opponent, with at least 34133 either way. For
                                            // example, 60000 against 50000 moves 34133, leaving
                                            // 25867 and 84133.
                                            int transfer = this.velocity - this.camDelta;
                                            if (transfer < 0 && transfer > -34133) {
                                                transfer = -34133;
                                            } else if (transfer > 0 && transfer < 34133) {
                                                transfer = 34133;
                                            }

                                            this.velocity -= transfer;
                                            this.camDelta += transfer;
                                            // Only a difference larger than the minimum sets both
                                            // cars to the player's new speed, pushes the player
                                            // sideways and calls setStage(5). For example, 100000
                                            // against 50000 leaves both at 50000.
                                            if (transfer < -34133 || transfer > 34133) {
                                                this.camDelta = this.velocity;
                                                this.burst = gap > 0 ? -2457 : 2457;
                                                setStage(5);
                                            }
                                        } else {
                                            // The size check for objectCount is done before the
                                            // minimums are applied. The player then moves away
                                            // from the opponent: left of it gives negative
                                            // objectCount, right of it gives negative burst.
                                            this.burst = Math.abs(this.burst);
                                            this.objectCount = Math.abs(this.objectCount);
                                            if (this.objectCount > 428) {
                                                setStage(5);
                                            }

                                            if (this.burst < 1228) {
                                                this.burst = 1228;
                                            }

                                            if (this.objectCount < 307) {
                                                this.objectCount = 307;
                                            }

                                            if (this.playerPos[0] < this.opponentPos[0]) {
                                                this.objectCount = -this.objectCount;
                                            } else {
                                                this.burst = -this.burst;
                                            }
                                        }

                                        // Whatever part of the 125 ms pass is left after contact
                                        // moves each car forward at its new speed. For example,
                                        // hit 2048 gives share 256000.
                                        int share = 125 * (4096 - hit);
                                        int push = fixedMul(this.velocity, share) / 1000;
                                        this.playerDeltaY = push + this.playerDeltaY;
                                        this.playerPos[1] += push;
                                        push = fixedMul(this.camDelta, share) / 1000;
                                        this.opponentPos[1] += push;
                                    }
                                }

                                // collision with the track elements of the current segment
                                int life = this.courseIndex;
                                int segment = this.currentIndex();
                                int[] obstaclePos = new int[2];
                                int[] obstacleSize = copyPair(this.carSize);
                                int[] carNow = copyPair(this.playerPos);
                                int[] carBefore = copyPair(this.playerPrevPos);
                                int hitElement = -1;
                                int carWidth = this.carSize[0];
                                int carLength = this.carSize[1];
                                // Shifts the car to its left edge, since obstacle positions are
                                // left edges too.
                                carNow[0] -= carWidth / 2;
                                carBefore[0] -= carWidth / 2;
                                // Scans only the current segment's elements and stops at the first
                                // hit. A segment whose start is -1 is skipped.
                                for (int e = this.bonusTypes[segment];
                                     e != -1 && hitElement == -1 && e <= this.endIdx[segment]; ++e) {
                                    byte type = this.bonusTiles[e];
                                    boolean isBonus = e == this.bonusIndex;
                                    boolean isGate = type == 15 || type == 16 || type == 17;
                                    // Gates and the listed types are passable. Negated types also
                                    // fail the type >= 0 test.
                                    boolean solid = type >= 0 && type != 18 && type != 23 && type != 44 && type != 45
                                            && type != 42 && type != 43 && !isGate;
                                    if (isBonus || solid) {
                                        obstaclePos[0] = this.elementX[e];
                                        // The obstacle's distance is measured from horizonY
                                        // relative to the camera.
                                        obstaclePos[1] = horizonY + 20480 - this.cameraAngle + this.columnWidths[e];
                                        short width;
                                        // Most widths come from the element pack data, at entry 3
                                        // + type * 7 + 2 of the current frame. Type 23 instead
                                        // uses a fixed width of 128 and a length of 81920.
                                        if (type != 23) {
                                            Sprite elements = this.iconSprites;
                                            int frame = Sprite.frameIndex(0);
                                            width = ((Sprite) elements.parts[frame]).data()[3 + type * 7 + 2];
                                            obstaclePos[1] -= carLength;
                                            obstacleSize[1] = carLength;
                                        } else {
                                            obstaclePos[1] -= 81920;
                                            obstacleSize[1] = 81920;
                                            width = 128;
                                        }

                                        obstacleSize[0] = this.fixedDelta(width, 20480);
                                        obstaclePos[0] -= obstacleSize[0] / 2;
                                        // The obstacle does not move, so its position is passed as
                                        // both the old and the new one.
                                        int hit = collideSegments(carNow, carBefore, this.carSize, obstaclePos, obstaclePos, obstacleSize);
                                        if (hit != -1 && hit <= 4096) {
                                            int left = obstaclePos[0];
                                            int top = obstaclePos[1];
                                            int carLeft = carBefore[0];
                                            this.blockedAhead = carBefore[1] + carLength <= top && carLeft < left + obstacleSize[0]
                                                    && carLeft + carWidth > left;
                                            this.sideHit = 0;
                                            // An obstacle whose middle is clearly to one side of
                                            // the car gives a side hit. Otherwise the hit is
                                            // head-on with sideHit 0. Any contact records the
                                            // element.
                                            int middle = left + obstacleSize[0] / 2;
                                            if (left < 0) {
                                                if (middle < carLeft) {
                                                    hitElement = e;
                                                    this.sideHit = 1;
                                                } else {
                                                    hitElement = e;
                                                }
                                            } else if (left > 0 && middle > carLeft + carWidth / 2) {
                                                hitElement = e;
                                                this.sideHit = -1;
                                            } else {
                                                hitElement = e;
                                            }
                                        }
                                    }
                                }

                                if (hitElement != -1) {
                                    byte type = this.bonusTiles[hitElement];
                                    // Above 40960, types 22 and 27 halve the speed and are knocked
                                    // aside. Their type is negated so they are not hit again.
                                    if (this.velocity > 40960 && (type == 22 || type == 27)) {
                                        this.velocity /= 2;
                                        this.bestMove = 16384;
                                        this.bonusTiles[hitElement] = (byte) (-this.bonusTiles[hitElement]);
                                    } else if (life != 6) {
                                        if (this.sideHit != 0) {
                                            boolean glancing = type == 37 || type == 36;
                                            // Glancing types, or a car already moving sideways at
                                            // 857 in that direction, slow the car and push it
                                            // sideways. Other side hits, and every head-on hit,
                                            // call setMode2(5).
                                            if (glancing || this.objectCount == 857 * this.sideHit) {
                                                this.bestMove = 12288;
                                                this.objectCount = 857 * this.sideHit;
                                                this.velocity /= 2;
                                            } else {
                                                this.setMode2(5);
                                            }
                                        } else {
                                            this.setMode2(5);
                                        }
                                    }
                                } else if (life != 5) {
                                    if (life == 6) {
                                        this.setMode2(7);
                                    }
                                } else {
                                    this.setMode2(2);
                                }

                                int halfWidth = this.carSize[0] / 2;
                                // Each limit applies only while its flag is set, and keeps the
                                // whole car width inside ±16384.
                                if (this.leftLimitActive && this.playerPos[0] - halfWidth < -16384) {
                                    this.playerPos[0] = -16384 + halfWidth;
                                } else if (this.rightLimitActive && this.playerPos[0] + halfWidth > 16384) {
                                    this.playerPos[0] = 16384 - halfWidth;
                                }

                                this.advanceBy(125);

                                // The cursorX value set by a cheat ends a demo race by moving it
                                // to state 13.
                                if (this.demoMode && this.cursorX == 100) {
                                    this.cameraTarget = -1;
                                    this.setState(13);
                                }
                                this.finishTimer -= 125;
                                if (this.finishTimer <= 0) {
                                    this.bannerText = null;
                                }

                                this.animPos = this.currentValue() - this.cameraAngle;
                                // Starts a 1000 ms display when the car is more than one segment
                                // past the last shown segment and splitValue is positive. It then
                                // flips on every pass, eight flips in all.
                                if (this.segmentIndex > this.animTarget + 1 && this.splitValue > 0) {
                                    this.animFrame3 = this.splitValue;
                                    this.animValue = this.animPos;
                                    this.animTarget = this.segmentIndex;
                                    this.animCountdown = 1000;
                                    this.animVisible = true;
                                }

                                if ((this.animTarget != this.segmentIndex || this.animPos < 0) && this.animCountdown > 0) {
                                    this.animCountdown -= 125;
                                    this.animVisible = !this.animVisible;
                                }

                                // Looks up to 221184 ahead of the camera for element types 2, 4
                                // and 5. Only a result farther than the current crashDistance
                                // starts a new blinking run, and outside demo only type 5 does.
                                int[] marker = this.findSymbol(new int[]{2, 4, 5}, 221184, this.segmentIndex, this.cameraAngle + 20480);
                                if (marker != null && marker[0] > this.crashDistance && (this.demoMode
                                        || marker[1] == 5)) {
                                    this.crashDistance = marker[0];
                                    this.inverted = true;
                                    this.phase = this.demoMode ? 16 : 15;
                                    this.blinkTimer = 200;
                                }

                                if (marker == null) {
                                    // Without a marker, the gate at ghostLapTime acts as one once
                                    // it is within 442368. Passing it turns the flag off, and
                                    // coming into range from beyond starts phase 15.
                                    int prevToGhost = this.ghostLapTime - this.playerPrevPos[1];
                                    int toGhost = this.ghostLapTime - this.playerPos[1];
                                    if (toGhost <= 442368) {
                                        if (prevToGhost >= 0 && toGhost < 0) {
                                            this.inverted = false;
                                            this.crashDistance = 0;
                                        } else if (prevToGhost > 442368) {
                                            this.inverted = true;
                                            this.crashDistance = toGhost;
                                            this.phase = 15;
                                        }
                                        marker = new int[]{toGhost};
                                    }
                                }

                                // blink faster as the marker gets closer
                                if (this.crashDistance > 0) {
                                    // The blink period runs from 200 ms at the start down to 25 ms
                                    // at the marker. For example, halfway, 100000 of 200000 gives
                                    // 25 + 87 = 112 ms.
                                    if (marker != null) {
                                        this.blinkTimer -= 125;
                                        if (this.blinkTimer < 0) {
                                            this.inverted = !this.inverted;
                                            this.blinkTimer = 25 + marker[0] * 175 / this.crashDistance;
                                        }
                                    } else {
                                        // Once the marker is gone, the flag is left on and
                                        // tracking stops.
                                        this.inverted = true;
                                        this.crashDistance = 0;
                                    }
                                }
                                if (this.demoMode && this.jumpState == 4) {
                                    // On course 9 the first pass only marks the jump as boosted.
                                    // The jump ends on endPos if boosted, or once segmentIndex
                                    // passes lapLimit if not.
                                    if (!this.boosted && this.courseIndex == 9) {
                                        this.boosted = true;
                                    } else if (this.boosted && this.endPos <= 0 || !this.boosted && this.segmentIndex > this.lapLimit) {
                                        int points = 0;
                                        this.jumpState = -1;
                                        int angle = this.carAngle;
                                        // Points go by carAngle: 2048 and up gives 500, 4096 gives
                                        // 1000, 6144 gives 1500, 8192 gives 2000. For example,
                                        // 5000 gives 1000 points and state 9. Courses 6 and 7
                                        // always score 0.
                                        if (this.courseIndex != 7 && this.courseIndex != 6) {
                                            if (angle < 8192) {
                                                if (angle < 6144) {
                                                    if (angle < 4096) {
                                                        if (angle >= 2048) {
                                                            points = 500;
                                                        }
                                                    } else {
                                                        points = 1000;
                                                    }
                                                } else {
                                                    points = 1500;
                                                }
                                            } else {
                                                points = 2000;
                                            }
                                        }

                                        this.bonusTotal += points;
                                        this.layoutText((Integer.toString(points)).toCharArray(), 1000, null, 0);
                                        this.inverted = false;
                                        this.crashDistance = 0;
                                        // 1500 points or more leads to state 10, 500 or more to
                                        // state 9. A score of 0 leaves the state unchanged.
                                        if (points >= 1500) {
                                            this.setState(10);
                                        } else if (points >= 500) {
                                            this.setState(9);
                                        }
                                    }
                                }
                                break;
                            }
                            case 12:
                                if (this.checkFlag(21)) {
                                    this.showMenu();
                                }
                                this.updatePhysics();
                                if (!this.demoMode || this.ghostMode) {
                                    this.updateState();
                                }
                                this.advanceBy(125);
                                // finishTimer runs down only while the car stands still. While the
                                // car moves, inverted2 stays set, and outside demo the clock keeps
                                // running.
                                if (this.velocity == 0) {
                                    this.finishTimer -= 125;
                                    if (this.finishTimer <= 0) {
                                        this.inverted2 = false;
                                        if (this.demoMode) {
                                            // Demo splits are fixed at 90000, 180000, 270000 and
                                            // 360000 before the round is worked out.
                                            for (int k = 0; k < 4; ++k) {
                                                this.positionHistory[k] = 90000 * (k + 1);
                                            }
                                            this.currentRound = this.computeLayout() + 1;
                                            this.finishRound();
                                        } else {
                                            this.setState(14);
                                        }
                                    }
                                } else {
                                    this.inverted2 = true;
                                    if (!this.demoMode) {
                                        this.curPosition += 125;
                                    }
                                }
                                break;
                            case 11:
                                if (this.checkFlag(21)) {
                                    this.showMenu();
                                }
                                this.updatePhysics();
                                if (!this.demoMode || this.ghostMode) {
                                    this.updateState();
                                }
                                this.advanceBy(125);
                                this.finishTimer -= 125;
                                // State 11 ends when its timer runs out or flag 14 is set,
                                // whichever comes first.
                                if (this.finishTimer <= 0 || this.checkFlag(14)) {
                                    this.finishRound();
                                }
                                break;
                            case 10:
                                if (this.checkFlag(21)) {
                                    this.showMenu();
                                }
                                // State 10 runs no physics. It only waits out respawnTimer before
                                // racing resumes in state 8.
                                this.respawnTimer -= 125;
                                if (this.respawnTimer <= 0) {
                                    this.setState(8);
                                }
                                break;
                            case 13:
                                if (this.checkFlag(21)) {
                                    this.showMenu();
                                }
                                this.updatePhysics();
                                this.advanceBy(125);
                                // State 13 counts the clock while the car moves and waits out
                                // finishTimer once it stops.
                                if (this.velocity != 0) {
                                    this.curPosition += 125;
                                } else {
                                    this.finishTimer -= 125;
                                    if (this.finishTimer <= 0) {
                                        this.setState(14);
                                    }
                                }
                                break;
                            case 14:
                                if (this.checkFlag(21)) {
                                    // In state 14, flag 21 restarts the race intro, and flag 22
                                    // resets the screen and returns to top-level screen 2.
                                    this.setState(1);
                                }

                                if (this.checkFlag(22)) {
                                    this.resetScreen();
                                    this.setTop(2);
                                }

                                this.stepEnvelope();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        if (this.computeRatio() == -4096) {
                            this.setTop(5);
                        }
                        break;
                    case 8:
                        if (this.computeRatio() == -4096) {
                            this.setTop(3);
                        }
                        break;
                    case 11:
                        if (this.computeRatio() == -4096) {
                            this.setTop(10);
                        }
                        break;
                    default:
                        break;
                }
            }

            // serviceRepaints blocks until the pending paint is done, so the frame is drawn before
            // keys are processed and the pass sleeps.
            this.repaint();
            ((Canvas) this).serviceRepaints();
            ++this.frameCounter2;
            // Holding this object's monitor is needed for wait. With state 1 the thread stops
            // until another thread calls notify on this object.
            synchronized (this) {
                ++fps;
                if (this.state == 1) {
                    this.flagHeldKeys();
                    this.handleSelect();
                    this.state = 2;

                    try {
                        ((Object) this).wait();
                    } catch (Exception exception) {
                    }
                } else if (this.state == 3) {
                    this.flagHeldKeys();
                    this.handleSelect();
                    this.state = 0;
                }
            }

            // hold each frame to 125 ms and refresh the debug counters
            while (true) {
                // Sleeps only the time left of the 125 ms frame, then checks again in case the
                // sleep ended early. For example, a 40 ms pass sleeps 85 ms.
                long now = System.currentTimeMillis();
                int remaining = (int) (125L - (now - this.startTime));
                if (remaining > 0) {
                    try {
                        Thread.sleep((long) remaining);
                    } catch (Exception exception) {
                    }
                    continue;
                }
                // Reset after the wait, so time lost in a slow pass is not made up in later
                // passes.
                this.startTime = now;
                char[][] labels = this.labels;
                // The pass count is shown and reset about once a second, and only while its label
                // is visible.
                if (now - loadStart > 1000L) {
                    if (labels[0] != null) {
                        labels[0] = Integer.toString(fps).toCharArray();
                    }
                    loadStart = now;
                    fps = 0;
                }
                // The memory counters are refreshed every pass while visible.
                if (labels[2] != null) {
                    labels[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                    labels[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                }
                break;
            }
        }

        // Reached only after gameLoopActive turns false. The MIDlet is ended only if AppHolder
        // still holds one.
        if (AppHolder.midlet != null) {
            ((MIDlet) AppHolder.midlet).notifyDestroyed();
        }

    }
}
