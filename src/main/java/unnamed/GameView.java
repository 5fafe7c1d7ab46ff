/*
 * Runs the whole game on one thread, one pass about every 125 ms. Each pass first applies a
 * pending cheat entry and ages the per-key state array under dataStore. Then, while holding lock,
 * it runs a time-boxed slice of the queued loading steps and advances the active top-level screen:
 * menus, fades or the race state machine kept in raceState. Last it repaints, processes keys
 * through the state handshake on this object's monitor, and sleeps out the rest of the pass.
 * Loading order matters: later steps read fields that earlier steps create. The loop ends when
 * hasGame turns false.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so run can be the body of a thread. The fields hold loaded resources, menu
 * text, the score tables and the live race state that each pass of the loop reads and changes.
 */
public final class GameView extends GameCanvas implements Runnable {
    /**
     * Handshake value checked under this object's monitor at the end of every pass. A value of 1
     * makes the loop process keys, store 2 and wait on this object. A value of 3 makes it process
     * keys and store 0. Any other value skips key processing. Declared volatile so a value written
     * on another thread is seen by the loop.
     *
     * Run state, read by the game thread without taking the lock: start and resume set 0, pause
     * sets 1, and resume turns 1 into 3; pause never overwrites 2.
     */
    volatile int state;
    /**
     * The main loop keeps running while this is true. Once it reads false, the current pass
     * finishes, the loop exits and the MIDlet held by MainMidlet.instance is told it is destroyed.
     */
    volatile boolean hasGame;
    /**
     * Monitor held for the whole loading and screen-update part of each pass, so code that also
     * synchronizes on it never sees a screen half updated.
     *
     * paint holds this monitor for the whole frame, so code that updates drawing state under it
     * cannot interleave with a frame.
     */
    private Object lock;
    /**
     * Static, starts at -1, and is only replaced here by the last int of record "a".
     *
     * Starts at -1 and is written as the last int of the progress record.
     */
    private static int lastSavedSlot = -1;
    /**
     * Built in load step 8 as 10 rows of 3 ints each; vectorTop is then set to its last row.
     */
    public static int[][] vectorStack;
    /**
     * Index of the top free array in vectorStack. allocVector reads and then decrements it, and
     * freeVector increments and then writes, so -1 means the pool is empty.
     */
    public static int vectorTop;
    /**
     * Row count used by load step 12. It sizes rowCenterX, rowStripe and rowScale and is the top row
     * from which the track tile scales are computed.
     */
    static int viewSize;
    /**
     * In race state 1 this drops by 4608 per pass until it is clamped at 16384, which moves the
     * race to state 2.
     */
    static int cameraHeight;
    /**
     * Base from which the vertical position of every track element is measured in the collision
     * pass.
     */
    static int cameraZ;
    /**
     * Text index of the first track name; adding eventNumber or bonusSeconds to it gives that
     * track's name text.
     */
    protected int countdown;
    /**
     * Vector whose entry at index pendingCheat is read as a String and compared with the code
     * strings when pendingCheat is 2 or more.
     */
    private Vector messages;
    /**
     * Set to 10 only by load step 2.
     *
     * Countdown for screen 1 under stack parent 3: each expiry of the second timer lowers it by
     * one, and the screen is rebuilt while it stays above zero.
     */
    private int currentPage;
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
    private int[] elementOffsets;
    private boolean ready;
    /**
     * Upper-case letter sets for text entry. Entry 0 is the underscore, and digit key k uses entry
     * k + 1, so index 3 holds the letters of key 2.
     */
    private char[][] keyMapNumeric;
    /**
     * Per-segment y value from the track file, shifted left by 12. It stays 0 for segments that
     * have no y value.
     *
     * Per-index table read by segmentForward before segmentCurve.
     *
     * Per-segment radius for rowDepth: zero means a level segment, and the sign chooses
     * which of the two circle crossings is used.
     */
    private int[] segmentHill;
    private boolean active;
    /**
     * Lower-case counterpart of keyMapNumeric, with the same index layout.
     *
     * Alternate character rows for multi-tap groups, used when autoFire is false; charIndex wraps
     * by the keyMapNumeric row length, so each row here must be at least that long.
     */
    private char[][] dialogLines;
    /**
     * Length of each segment, indexed by segment id. Straight segments get their length byte
     * shifted left by 13; curved ones get a length worked out from their x or y value.
     */
    private int[] codeLengths;
    private short[] finalPoints;
    private long lastTimestamp;
    /**
     * Per-segment x value from the track file, shifted left by 12. It is only set when y is 0 and
     * x is not.
     */
    private int[] segmentCurve;
    private int[] values;
    /**
     * Its first six values are the ranking keys when sortedOrder is called with false.
     */
    private int[] defaultValues;
    private int hitIndex;
    /**
     * Flag that the marker blinking flips. It is set steady when a marker first comes in range and
     * cleared when the gate is passed or a jump is scored.
     */
    private boolean inverted;
    private int stepCount;
    /**
     * Set once a demo jump on course 9 has begun, so the jump then ends on airTime instead of on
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
     * Sprite of the opponent car, or of the ghost when allowRetry is set.
     *
     * Drawn for objects of type 49, using frame fuel.
     */
    private BitmapFont opponentSprite;
    /**
     * Segment ids in driving order, as read from the track file. Entry j names the segment driven
     * j-th.
     *
     * Sequence of codes that findSymbol walks, each covering codeLengths[code] positions.
     */
    private byte[] trackSegments;
    /**
     * Used only as colours: index 1 above the horizon, index 3 from the horizon down, index 4
     * under the track rows.
     */
    private int[] trackColors;
    /**
     * One sprite per pair of rows. Both rows of a pair share index t >> 1.
     *
     * Indexed by rowScale[row] >> 1 to pick the sprite for a track row.
     */
    private BitmapFont[] tileSprites;
    /**
     * Per-row output of advanceBy, indexed by viewSize - row. Rows are written two apart, so
     * readers round a row down to an even index.
     *
     * Per-row horizontal offsets added to offsetJ; the first entry minus the last gives the slope
     * sign passed to drawColumns.
     */
    private short[] rowCenterX;
    /**
     * Per-row value passed to drawRegion as the source offset; the value 3 selects a split draw of
     * two one-pixel slices.
     */
    private byte[] rowStripe;
    /**
     * Per-row road scale written by advanceBy, indexed by viewSize - row; shifted right by one it
     * picks the tileSprites entry for that row.
     */
    private byte[] rowScale;
    /**
     * Events are kept flat. segmentFirstElement and segmentLastElement give each segment type an
     * inclusive index range, with -1 meaning none. elementOffsets, elementTypes and elementX give each
     * event's distance into its segment, its kind and its sideways offset.
     */
    private byte[] elementTypes;
    /**
     * Sideways position of each element, worked out as side << 14 / 50.
     */
    private int[] elementX;
    /**
     * First element index of each segment id, or -1 when the segment has no elements. Together
     * with segmentLastElement it bounds the collision scan.
     */
    private short[] segmentFirstElement;
    /**
     * Last element index of each segment id. This only works if the file lists each segment's
     * elements one after another.
     */
    private short[] segmentLastElement;
    /**
     * Segment id of each entry in the second element list of the track file.
     *
     * Triggers are parallel arrays: the segment type, the offset within that segment, and the id
     * passed to handleAction.
     */
    private byte[] triggerSegments;
    private int[] triggerOffsets;
    private byte[] triggerTypes;
    /**
     * Per-object x offset, or for type 23 the first command record index.
     */
    private short[] objectX;
    /**
     * Per-object y offset, or for type 23 the end record index (exclusive).
     */
    private short[] objectY;
    /**
     * Per-object type; negative entries are skipped.
     */
    private byte[] objectTypes;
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
    private BitmapFont mainFont;
    /**
     * Widest of the ten digit glyphs in the mainFont font. It only ever grows from its default
     * of 0.
     *
     * Horizontal advance per timer character; colonWidth and dotWidth replace it before characters
     * 2 and 5.
     */
    private int digitWidth;
    /**
     * Cleared once finishTimer reaches 0 during the race.
     */
    private char[][] dialogPages;
    /**
     * Width of the colon glyph in the mainFont font.
     */
    private int colonWidth;
    /**
     * Width of the dot glyph in the mainFont font.
     */
    private int dotWidth;
    private Image backgroundImage;
    /**
     * Countdown in ms for race state 10. When it reaches 0 the race goes back to state 8.
     *
     * When exactly 1000 on sub-screen 10, the whole screen is flashed white after the field.
     */
    private int flashTimer;
    private Image titleImage;
    private Object cancelStyle;
    private Object emptyLabel;
    private Object cancelCommand;
    private Object menuCommand;
    private Object altCommand;
    private Object backCmd;
    /**
     * animPos out of animValue is the slide progress of the sub-screen 8 hint frame.
     */
    private int animValue;
    private Object backCommand;
    private int animPos;
    private Object backSoftKey;
    private int animTarget;
    private Object yesCommand;
    private int hintFrame;
    private char[] upArrow;
    private int animCountdown;
    private char[] downArrow;
    private boolean animVisible;
    /**
     * Truncated text kept when play starts from screen 6 with action 2; later handed to
     * insertRecent on screens 43 and 44.
     *
     * Name used for the championship; it is replaced by an empty array whenever the player backs
     * out to screen 6.
     *
     * Written first in the progress record, so it must be non-null when saveProgressRecord runs.
     */
    private char[] pendingText;
    /**
     * Set to -1 in race state 8 once stageTimer has run out.
     */
    private int infoLength;
    private Random random;
    private int baseSpeed;
    /**
     * Per-object draw mode passed to the sprite calls.
     */
    private int[] objectModes;
    /**
     * Index of the gate element picked by gateSkip. The collision scan tests this element even
     * though gates are otherwise not solid.
     */
    private int activeEvent;
    /**
     * Upper bound on the length of inputTextAlt during type-4 entry.
     */
    private int maxLaps;
    /**
     * Flat list of six-int rectangle records: flag, colour, x, y, width, height; only records with
     * flag 0 are drawn.
     */
    private int[] commands;
    /**
     * Queue of loading step numbers. Set to null once every step has run.
     *
     * Ring buffer storage for loadResource; lineHeight is its head index and queueCount its fill count.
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
    private int queueCount;
    /**
     * Reset to 0 on every pass that has nothing left to load.
     */
    private int keyEventCount;
    private char[][] raceTexts;
    /**
     * True after an obstacle contact when the car's front edge, before the move, was at or behind
     * the obstacle's top and the two overlapped sideways.
     */
    private boolean blockedAhead;
    /**
     * Text table read through getTextAt by number: 21 supplies menu titles, 40 the column
     * separator, and 31 and 32 the arrow glyphs drawn beside a selected row.
     */
    private char[][] stringTable;
    private BitmapFont hudElements;
    private BitmapFont smallFont;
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
    private int totalLength;
    /**
     * Number of gate elements (types 15, 16, 17) to skip before the one whose distance becomes
     * ghostLapTime. It is decremented at every gate, so only the gate met when it reads 0 matches.
     */
    private int gateSkip;
    /**
     * Countdown in ms shared by the banner, the finish wait in states 12 and 13, and state 11.
     */
    private int finishTimer;
    /**
     * Scroll records of eight shorts each; the record for cameraX starts at cameraX << 3,
     * and paintItem offsets table rows by the product of its first and fourth entries.
     *
     * Eight shorts per envelope slot at cameraX << 3: value, rate, limit, steps, target, previous
     * value, up flag, hold flag.
     */
    public short[] envelopeState;
    /**
     * Gate for saveOptions and saveProgressRecord: while false, both return false and write nothing.
     */
    public boolean dataLoaded;
    /**
     * A value of -1 means no sound is current.
     *
     * Index into sounds of the sound last started, or -1 when none; itemCost holds its priority.
     */
    public int currentSound;
    /**
     * Mirror commands[4] and commands[5] of the last built screen; they are cleared on entering
     * states 2, 6 and 11.
     *
     * Both soft-key labels are cast to char[] in paint, so they must hold char arrays or null, or
     * the cast throws.
     */
    public Object softKeyLeft;
    /**
     * Text typed on type-3 items; its length is capped by inputLimit and it is submitted from
     * screens 53 and 54.
     */
    public char[] inputText;
    /**
     * Text typed on type-4 items, grown by one character per press up to maxLaps and submitted as
     * the second value from screen 54.
     */
    public char[] inputTextAlt;
    /**
     * In multi-tap entry true selects keyMapNumeric rows and false selects dialogLines rows; flag
     * 10 toggles it, and screens 6 and 52 set it to true before an input screen opens.
     */
    public boolean autoFire;
    public BitmapFont overlayFont;
    /**
     * Item shown now; its data[0] and data[3] drive selection, timers and the next screen for
     * every step in this code.
     *
     * The item on screen before the next showMenu call; its type decides whether scrolling is
     * reset, and a mode 4 or 6 request with an unhandled id returns it unchanged.
     */
    public BitmapFont currentItem;
    /**
     * Current screen id that all the screen switches in update and advanceState test.
     */
    public int screenId;
    /**
     * One slot per pair in the sound table. A slot stays null when its path is empty or its bytes
     * are missing.
     */
    public Sound[] sounds;
    /**
     * Per sound slot, 1 once that sound's bytes were loaded.
     */
    public byte[] musicData;
    public int inputLimit;
    /**
     * Selects text 26 when true and text 27 when false as the value shown for item 6 of menu 69.
     */
    public boolean soundOn;
    /**
     * Counts every pass of the main loop.
     */
    public int passCount;
    /**
     * Index of the envelope slot in use; -1 means none has been started.
     */
    public int cameraX;
    public int soundPlayState;
    int[] slotPositions;
    int[] rivalOrder;
    /**
     * Current vehicle mode, from 1 to 9. updatePhysics switches on it, and setVehicleMode is the only
     * method here that writes it.
     */
    int vehicleMode;
    int animState;
    BitmapFont playerSprite;
    BitmapFont effectsSprite;
    int cameraTarget;
    boolean forceBrake;
    /**
     * Player speed. It is halved by certain obstacle hits and shared with camDelta in nose-to-tail
     * car hits.
     *
     * Forward speed in fixed point, never negative after an update. Each tick moves the car by
     * velocity * 125 / 1000, which is about an eighth of it.
     */
    int velocity;
    /**
     * Player position: [0] is the sideways offset, kept within ±16384 when the limits are on, and
     * [1] is the distance along the track.
     *
     * Two entries: index 0 is the lateral position, clamped to ±49152 (±12 << 12) at the end of
     * every updatePhysics, and index 1 adds up the forward distance.
     */
    int[] playerPos;
    /**
     * Player position at the start of the move, used to sweep collisions from the old position to
     * the new one.
     *
     * Copy of playerPos taken at the start of each updatePhysics, so that setVehicleMode(5) can undo
     * the last tick's movement.
     */
    int[] playerPrevPos;
    int airTime;
    int tickDistance;
    /**
     * Signed sideways value for the player. Side hits set it to at least 307 in size, and a size
     * above 428 triggers setStage(5).
     */
    int cursorX;
    int meter;
    int currentRound;
    /**
     * [0] is the car width from the car pack data; [1] is half of it and is used as the car length
     * in overlap tests.
     */
    int[] carSize;
    /**
     * Upgrade level used when demoMode is set; currentStep is used otherwise. Only values 1
     * to 9 change the car.
     */
    int bonusIndex;
    int currentStep;
    /**
     * Number of corner entries in the track file. It is only updated outside demoMode.
     */
    int bonus;
    boolean opponentActive;
    int[] cornerFlags;
    /**
     * A value of 5 turns off car-to-car collision.
     */
    int cornerIndex;
    /**
     * Index 0 is the sideways coordinate, checked against ±16384. Index 1 is the distance along
     * the track, compared with cameraZ and playerPos[1].
     */
    int[] opponentPos;
    int[] opponentPrevPos;
    Image splashImage;
    /**
     * Ten-entry score table, seeded from fixed defaults when it is empty and replaced by record
     * "a" when that record exists.
     *
     * Parallel to keyNames; each pair is saved as a name string and an int value.
     */
    int[] keyValues;
    char[][] keyNames;
    /**
     * Per-event lists of times, 16 events. They are paired with the names in dialogScripts by
     * index.
     *
     * Sixteen rows saved together with the matching strings of dialogScripts.
     */
    int[][] difficultyScores;
    char[][][] dialogScripts;
    char[][] helpTable;
    Image pictureImage;
    int splitValue;
    Image hillsImage;
    /**
     * Track length split into four parts. The last part takes the remainder, so the four always
     * add up to totalLength.
     *
     * Per-segment full length used as the divisor for the in-progress segment's fill.
     */
    int[] barRatios;
    BitmapFont elementSprites;
    boolean soundMuted;
    /**
     * Compared with animTarget; the hint frame slides only while the two are equal.
     */
    int segmentIndex;
    boolean playerBeside;
    /**
     * Four ints from the track file. Two cheat entries use them as the per-split history.
     */
    int[] trackSplits;
    char[] auxText;
    /**
     * Race state driven by setState: 1 intro, 2 to 7 timed stages, 8 racing, and 10 to 14 the
     * states after the race.
     */
    int raceState;
    /**
     * Chooses delay (true) or bonusSeconds (false) as the upper bound of eventNumber on screens 26
     * and 27.
     *
     * eventNumber is compared with delay when this flag is set and with bonusSeconds
     * otherwise; exceeding the active limit changes the anchor used for item 14 in menus 26 and
     * 27.
     *
     * When true, the HUD shows coloured segment results and the cursorX gauge; when false, it
     * shows the round counter and the seconds box.
     */
    boolean demoMode;
    /**
     * Follows rowIndex while demoMode is set, so the chosen car is also stored here.
     */
    int focusId;
    /**
     * Upper bound of eventNumber in demo mode, and its start value when play begins from screen 6
     * action 0 or after screen 40.
     */
    int delay;
    int[] bestPlaces;
    short[] driverPoints;
    int flagCount;
    int bonusTotal;
    int layoutResult;
    boolean allowRetry;
    int[] altTimes;
    /**
     * 16 rows, of which the first four ints of each are loaded from record "a".
     *
     * Rows indexed by eventNumber; a non-zero column 3 allows the defence screens 30 and 31 in
     * demo mode even without text.
     *
     * Replaced by initTable with 16 rows of 4 ints.
     *
     * Sixteen rows of which exactly four ints each are saved.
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
     *
     * Index of the current event, used as a rallyTable row and in score names such as rally4.
     */
    int eventNumber;
    /**
     * Upper bound of eventNumber outside demo mode; on screen 24 it is copied into eventNumber
     * capped at 15.
     */
    int bonusSeconds;
    /**
     * Race clock in ms. It grows by 125 per racing pass and is capped at 360000, where the race
     * ends.
     */
    int curPosition;
    /**
     * Four split values. A cheat entry can make this the same array as trackSplits instead of a
     * copy.
     */
    int[] positionHistory;
    int carAngle;
    int burst;
    int frameStep;
    char[] keyLabel;
    /**
     * The codes CNG, SPR and NXT switch on the paired input screens 53 and 54 and other
     * category-specific branches.
     *
     * Compared with "CNG", "SPR" and "NXT" to choose between asking first and uploading at once,
     * and whether a password is needed.
     */
    String categoryCode;
    String demoProperty;
    /**
     * While true, text-based choices on screens 6, 26, 27, 30 and 31 take their offline path.
     */
    boolean awaitingReply;
    /**
     * Opponent speed. It takes part of the player's speed in nose-to-tail hits.
     */
    int camDelta;
    RequestQueue navigator;
    /**
     * Screen id held back by uploadScore until the next onScoreUploaded call; -1 when nothing is
     * pending.
     */
    int axisY;
    /**
     * Monitor that guards keyStates while it is copied and aged.
     */
    Object dataStore;
    /**
     * Per-key state for 23 keys. Each pass ages it: entries at 3 or 7 are cleared and other
     * non-zero entries gain bit 4, so an entry of 1 becomes 5.
     *
     * Per-slot key bits written by setKeyState and flagHeldKeys; both hold the dataStore lock
     * while writing.
     *
     * Bit 1 marks an entry as set, bit 4 blocks it and is added to override entries that isPressed
     * finds available, and flagHeldKeys adds bit 2 to entries with bit 1 or 4.
     */
    int[] keyStates;
    /**
     * Copy of keyStates taken before each ageing pass.
     */
    int[] frameKeys;
    int bestMove;
    int segmentOffset;
    int extraCount;
    /**
     * Distance from the start of the track to the gate picked by gateSkip. The race uses it as a
     * marker when no other marker is in range.
     */
    int ghostLapTime;

    /**
     * Body of the game thread. It returns only after hasGame is false, and then ends the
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
        while (this.hasGame) {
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
                        String code = (String) this.messages.elementAt(this.pendingCheat);
                        if (!code.equals("#3000")) {
                            if (!code.equals("#1983")) {
                                if (!code.equals("#1989")) {
                                    if (!code.equals("#7469")) {
                                        if (!code.equals("#2769")) {
                                            if (!code.equals("#6736")) {
                                                if (!code.equals("#2264")) {
                                                    if (!code.equals("#8463")) {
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
                                                    this.meter = 100;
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
                                            if (this.raceState == 8) {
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
                                    if (this.raceState == 8) {
                                        // Sets the round to 4 and the clock to 359000, and uses
                                        // the track's own split array as the history before
                                        // handing control to handleAction.
                                        this.layoutResult = 4;
                                        this.currentRound = 4;
                                        this.curPosition = 359000;
                                        this.positionHistory = this.trackSplits;
                                        handleAction(0, 0);
                                        break;
                                    }
                                    break;
                                }
                            } else {
                                if (this.raceState == 8) {
                                    this.layoutResult = 1;
                                    this.currentRound = 1;
                                    // Places the clock 1000 ms before the track's fourth split.
                                    // The copy keeps trackSplits itself unchanged; for example, a
                                    // split of 120000 becomes 119000 in both curPosition and the
                                    // copied history.
                                    this.curPosition = this.trackSplits[3] - 1000;
                                    int[] temp = new int[this.trackSplits.length];
                                    System.arraycopy(this.trackSplits, 0, temp, 0, temp.length);
                                    temp[3] -= 1000;
                                    this.positionHistory = temp;
                                    handleAction(0, 0);
                                    break;
                                }
                                break;
                            }
                        } else {
                            // Clears keyLabel before saveProgress runs with -1.
                            this.keyLabel = null;
                            saveProgress(-1);
                            break;
                        }
                }
                // Cleared after any branch, so each request is applied only once, even when it
                // matched nothing.
                this.pendingCheat = -1;
            }
            synchronized (this.dataStore) {
                // The copy is taken before ageing, so frameKeys keeps this pass's values,
                // including entries about to be cleared.
                System.arraycopy(this.keyStates, 0, this.frameKeys, 0, 23);
                for (int idx = 0; idx < 23; idx++) {
                    if (this.keyStates[idx] == 7 || this.keyStates[idx] == 3) {
                        this.keyStates[idx] = 0;
                    } else if (this.keyStates[idx] != 0) {
                        this.keyStates[idx] |= 4;
                    }
                }
            }

            // All loading and screen logic for this pass runs while holding lock.
            synchronized (this.lock) {
                // run queued loading steps, at most about 100 ms per frame
                if (this.queueCount > 0) {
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
                                this.demoProperty = MainMidlet.instance.getAppProperty("UNITYDEMOMODE");
                                this.random = new Random();
                                this.currentItem = new BitmapFont(false);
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
                                this.inputTextAlt = new char[0];
                                this.maxLaps = 10;
                                this.inputLimit = 15;
                                this.inputLimit = 8;
                                // Fonts 72 and 73 are the font ids that step 18 registers widths
                                // for.
                                this.smallFont = new BitmapFont(72, false);
                                this.mainFont = new BitmapFont(73, false);
                                // widest digit, colon and dot widths for time display
                                char[] glyph = new char[1];
                                // Measures each digit so that times can be drawn in equal-width
                                // cells. For example, if '4' is the widest at 7 px, digitWidth becomes
                                // 7.
                                for (char digit = '0'; digit <= '9'; ++digit) {
                                    glyph[0] = digit;
                                    int width = this.mainFont.charsWidth(glyph, 0, 1);
                                    if (width > this.digitWidth) {
                                        this.digitWidth = width;
                                    }
                                }
                                glyph[0] = ':';
                                this.colonWidth = this.mainFont.charsWidth(glyph, 0, 1);
                                glyph[0] = '.';
                                this.dotWidth = this.mainFont.charsWidth(glyph, 0, 1);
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
                                if (!this.isOnlineEnabled()) {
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
                                // BitmapFont.clearCache. Step 2 loads the two splash images and then sets
                                // countdown to 10.
                                if (step != 2) {
                                    this.helpTable = this.loadText(1);
                                    if (this.titleImage == null) {
                                        this.titleImage = BitmapFont.loadImage("/title.png");
                                    }
                                    BitmapFont.clearCache();
                                    break;
                                } else {
                                    this.pictureImage = BitmapFont.loadImage("/licensor.png");
                                    this.splashImage = BitmapFont.loadImage("/splash.png");
                                }
                                this.currentPage = 10;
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
                                            String path = soundFiles[i];
                                            String mimeType = soundFiles[i + 1];
                                            byte[] bytes = BitmapFont.loadResource(path);
                                            int slot = i / 2;
                                            // Missing bytes leave the slot null and its musicData
                                            // flag at 0.
                                            if (bytes != null) {
                                                this.sounds[slot] = new Sound(bytes, 1);
                                                this.musicData[music] = 1;
                                            }

                                            if (this.sounds[slot] == null) {
                                            }
                                        }
                                    }
                                    i += 2;
                                }
                                break;
                            }
                            case 5:
                                this.raceTexts = this.loadText(2);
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
                                // Demo play uses bonusIndex and other play uses
                                // currentStep.
                                if (this.demoMode) {
                                    upgrade = this.bonusIndex;
                                } else {
                                    upgrade = this.currentStep;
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
                                this.playerSprite = BitmapFont.loadSpriteSheet(packPath, imagePaths, 0, 0, 0, 0, null);
                                this.effectsSprite = BitmapFont.loadSpriteSheet("/Effects.uspac", "/Effects.png,/Subaru.png", 0, 0, 0, 0, null);
                                // Converts step counts into tuning values. For example, 9 boost
                                // steps give 36864, 7 gravity steps give -114688 and 8 base steps
                                // give 27306.
                                this.boostLevel = 40960 * boostSteps / 10;
                                this.gravityForce = -163840 * gravitySteps / 10;
                                this.baseLine = 34133 * baseSteps / 10;
                                this.carSize = new int[2];
                                // The car width comes from entry 5 of the car pack data. The
                                // length used in overlap tests is half of the converted width.
                                short carWidth = this.playerSprite.getData()[5];
                                this.carSize[0] = fixedDelta(carWidth, 20480);
                                this.carSize[1] = this.carSize[0] / 2;
                                break;
                            }
                            case 7: {
                                String spritePath = null;
                                String sourceName = null;
                                // Ghost races always use the ghost sprite and skip the random
                                // pick.
                                if (this.allowRetry) {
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
                                this.opponentSprite = new BitmapFont(spritePath, sourceName);
                                break;
                            }
                            case 8:
                                // Resets the race arrays and counters before the track file (step
                                // 9) fills the track data.
                                initViewport();
                                this.totalLength = 0;
                                this.objectX = new short[20];
                                this.objectY = new short[20];
                                this.objectTypes = new byte[20];
                                this.objectModes = new int[20];
                                this.commands = new int[6];
                                this.coinCount = -1;
                                this.lastCamSegment = -1;
                                this.count = -1;
                                this.hitIndex = -1;
                                vectorStack = new int[10][];
                                for (int k = 0; k < vectorStack.length; k++) {
                                    vectorStack[k] = new int[3];
                                }
                                // Points at the last row, index 9.
                                vectorTop = vectorStack.length - 1;
                                break;
                            case 9: {
                                DataInputStream stream = null;
                                int trackIndex = this.eventNumber;
                                try {
                                    // The file name comes from the event number; event 3 reads
                                    // /track3.bin.
                                    stream = BitmapFont.openStream("/track" + trackIndex + ".bin");

                                    // The file starts with a count byte, then that many segment
                                    // ids in driving order.
                                    int byteFrameSize = stream.readUnsignedByte();
                                    this.trackSegments = new byte[byteFrameSize];
                                    for (int i = 0; i < byteFrameSize; i++) {
                                        this.trackSegments[i] = stream.readByte();
                                    }

                                    // One extra slot beyond the count. The arrays are indexed by
                                    // segment id, and -1 marks a segment without elements.
                                    this.segmentFirstElement = new short[byteFrameSize + 1];
                                    this.segmentLastElement = new short[byteFrameSize + 1];
                                    for (int i = 0; i < byteFrameSize + 1; i++) {
                                        this.segmentFirstElement[i] = (short) -1;
                                        this.segmentLastElement[i] = (short) -1;
                                    }

                                    // The corner bytes are always read to keep the stream in step,
                                    // but in demoMode the previous corner data is kept.
                                    int tmp = stream.readUnsignedByte();
                                    byte[] cornerData = new byte[tmp];
                                    for (int i = 0; i < tmp; i++) {
                                        cornerData[i] = stream.readByte();
                                    }
                                    if (!this.demoMode) {
                                        this.bonus = tmp;
                                        this.cornerFlags = new int[this.bonus];
                                        for (int i = 0; i < tmp; i++) {
                                            this.cornerFlags[i] = cornerData[i];
                                        }
                                    }

                                    // Each segment record is one ignored byte, then shorts x and y
                                    // and a length byte. Both zero gives a straight of length <<
                                    // 13, so a length byte of 10 gives 81920. A non-zero y takes
                                    // the first curve rule and an x alone takes the second.
                                    tmp = stream.readUnsignedByte();
                                    this.codeLengths = new int[tmp];
                                    this.segmentHill = new int[tmp];
                                    this.segmentCurve = new int[tmp];
                                    for (int i = 0; i < tmp; i++) {
                                        stream.readUnsignedByte();
                                        short x = stream.readShort();
                                        short y = stream.readShort();
                                        int len = stream.readUnsignedByte();
                                        if (y == 0 && x == 0)
                                            this.codeLengths[i] = len << 13;
                                        else if (y != 0) {
                                            this.segmentHill[i] = y << 12;
                                            this.codeLengths[i] = len * (fixedMul(Math.abs(this.segmentHill[i]), 25735) / 64);
                                        } else {
                                            this.segmentCurve[i] = x << 12;
                                            this.codeLengths[i] = len * (fixedMul(Math.abs(this.segmentCurve[i]), 25735) / 16);
                                        }
                                    }

                                    // Each element record is type, signed side, segment id and an
                                    // offset byte shifted left by 12. The offset is measured
                                    // against half the segment's length.
                                    tmp = stream.readShort();
                                    this.elementOffsets = new int[tmp];
                                    this.elementTypes = new byte[tmp];
                                    this.elementX = new int[tmp];
                                    for (int i = 0; i < tmp; i++) {
                                        int type = stream.readUnsignedByte();
                                        int side = stream.readByte();
                                        int rank = stream.readUnsignedByte();
                                        int offset = stream.readUnsignedByte() << 12;
                                        int len = this.codeLengths[rank];
                                        int position = fixedMul(fixedDiv(offset, len / 2), len);
                                        if (type == 15 || type == 16 || type == 17) {
                                            // Post-decrement: with gateSkip at 2, the third gate
                                            // matches. The count then goes negative, so no later
                                            // gate matches.
                                            if (this.gateSkip-- == 0) {
                                                int pos = 0;
                                                this.activeEvent = i;
                                                // Adds the lengths of the segments driven before
                                                // this segment's first place in driving order. The
                                                // segment id must appear in trackSegments for this loop
                                                // to stop.
                                                for (int j = 0; this.trackSegments[j] != rank; j++)
                                                    pos += this.codeLengths[this.trackSegments[j]];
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
                                        if (this.segmentFirstElement[rank] == -1)
                                            this.segmentFirstElement[rank] = (short) i;
                                        this.segmentLastElement[rank] = (short) i;
                                        this.elementOffsets[i] = position;
                                        this.elementTypes[i] = (byte) type;
                                        this.elementX[i] = x;
                                    }
                                    // The second element list uses the same offset rule but is not
                                    // capped and takes no part in gate or collision handling.
                                    tmp = stream.readShort();
                                    this.triggerSegments = new byte[tmp];
                                    this.triggerOffsets = new int[tmp];
                                    this.triggerTypes = new byte[tmp];
                                    for (int i = 0; i < tmp; i++) {
                                        int type = stream.readUnsignedByte();
                                        int rank = stream.readUnsignedByte();
                                        int offset = stream.readUnsignedByte() << 12;
                                        int len = this.codeLengths[rank];
                                        int position = fixedMul(fixedDiv(offset, len / 2), len);
                                        this.triggerSegments[i] = (byte) rank;
                                        this.triggerOffsets[i] = position;
                                        this.triggerTypes[i] = (byte) type;
                                    }
                                    for (int i = 0; i < byteFrameSize; i++) {
                                        this.totalLength += this.codeLengths[this.trackSegments[i]];
                                    }
                                    this.barRatios = new int[4];
                                    int[] weights = new int[1];
                                    int position = 0;
                                    weights[0] = 1;
                                    // Only three parts are computed. For each part the first value
                                    // returned by findSymbol is taken as its length.
                                    for (int i = 0; i < this.barRatios.length - 1; i++) {
                                        int part = this.findSymbol(weights, this.totalLength, 0, position)[0];
                                        position += part;
                                        this.barRatios[i] = part;
                                    }
                                    // The last part takes whatever is left, so the parts always
                                    // sum to the track length.
                                    this.barRatios[this.barRatios.length - 1] = this.totalLength - position;
                                    // The remaining blocks are count-prefixed lists of ints,
                                    // except the split block, which always holds exactly four.
                                    this.trackColors = new int[stream.readUnsignedByte()];
                                    for (int i = 0; i < this.trackColors.length; i++) {
                                        this.trackColors[i] = stream.readInt();
                                    }
                                    this.distanceMarks = new int[stream.readUnsignedByte()];
                                    for (int i = 0; i < this.distanceMarks.length; i++) {
                                        this.distanceMarks[i] = stream.readInt();
                                    }
                                    this.extraCount = stream.readUnsignedByte();
                                    this.playerBeside = stream.readBoolean();
                                    this.trackSplits = new int[4];
                                    for (int i = 0; i < 4; i++) {
                                        this.trackSplits[i] = stream.readInt();
                                    }
                                    this.slotPositions = new int[stream.readUnsignedByte()];
                                    for (int i = 0; i < this.slotPositions.length; i++) {
                                        this.slotPositions[i] = stream.readInt();
                                    }
                                    this.rivalOrder = new int[stream.readUnsignedByte()];
                                    for (int i = 0; i < this.rivalOrder.length; i++) {
                                        this.rivalOrder[i] = stream.readInt();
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
                                // The element pack is loaded once per race; leaving the race
                                // (states 2 and 11) drops it, so the next event loads its own.
                                if (this.elementSprites == null) {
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
                                    this.elementSprites = new BitmapFont(spritePath, imgName);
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
                                this.hillsImage = BitmapFont.loadImage(spritePath);
                                break;
                            }
                            case 12: {
                                int track = this.eventNumber;
                                // The tile count is the rows from viewSize down to the row
                                // projectY returns, rounded down to even. For example, 80 - 20
                                // + 1 = 61 gives 60 rows and 30 sprites.
                                int tileCount = viewSize - this.projectY(0, 54 << 12) + 1;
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
                                this.tileSprites = new BitmapFont[tileCount >> 1];
                                // Rows t and t + 1 share sprite t >> 1. Only the first row of each
                                // pair sets that sprite's scale, because the null check skips the
                                // second row.
                                for (int t = 0; t < tileCount; t++) {
                                    int index = t >> 1;
                                    int scale = this.reciprocal(this.fixedOffset(viewSize - t, 0));
                                    if (this.tileSprites[index] == null) {
                                        this.tileSprites[index] = new BitmapFont(spritePath, scale, 4096);
                                    }
                                }
                                this.rowCenterX = new short[viewSize];
                                this.rowStripe = new byte[viewSize];
                                this.rowScale = new byte[viewSize];
                                break;
                            }
                            case 13:
                                this.hudElements = BitmapFont.loadSpriteSheet("/HudElements.uspac", "/hud_elements.png",
                                        0, 0, 0, 0, null);
                                break;
                            case 19:
                                // Sets countdown to 60 and creates a fresh six-entry record after
                                // the two calls.
                                this.resetState();
                                this.resetCounters();
                                this.countdown = 60;
                                this.defaultValues = new int[6];
                                break;
                            case 18: {
                                int[] widths = new int[2];
                                widths[0] = 72;
                                widths[1] = 73;
                                // Creates the shared font list on first use, so later
                                // registrations add to it.
                                if (BitmapFont.fontRegistry == null) {
                                    BitmapFont.fontRegistry = new Vector<>();
                                }

                                Object[] info = BitmapFont.lookupFont("/PROPORTIONAL_PLAIN_SMALL");
                                // Replaces slot 3 of the loaded font info with the font ids 72 and
                                // 73 before registering it.
                                info[3] = widths;
                                BitmapFont.fontRegistry.addElement(info);
                                this.overlayFont = new BitmapFont(72, false);
                                break;
                            }
                            case 17:
                                // Every soft-key label is looked up in stringTable, which step 0
                                // loads. Several labels share the same text index.
                                this.cancelStyle = this.getTextAt(29, this.stringTable, 0);
                                this.emptyLabel = this.getTextAt(33, this.stringTable, 0);
                                this.cancelCommand = this.getTextAt(29, this.stringTable, 0);
                                this.menuCommand = this.getTextAt(29, this.stringTable, 0);
                                this.altCommand = this.getTextAt(30, this.stringTable, 0);
                                this.backCmd = this.getTextAt(30, this.stringTable, 0);
                                this.backCommand = this.getTextAt(34, this.stringTable, 0);
                                this.backSoftKey = this.getTextAt(31, this.stringTable, 0);
                                this.getTextAt(38, this.stringTable, 0);
                                this.yesCommand = this.getTextAt(30, this.stringTable, 0);
                                this.upArrow = this.getTextAt(36, this.stringTable, 0);
                                this.downArrow = this.getTextAt(37, this.stringTable, 0);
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
                                        int[] places = new int[16];
                                        for (int k = 0; k < 16; ++k) {
                                            places[k] = input.readInt();
                                        }
                                        this.bestPlaces = places;

                                        this.focusId = input.readInt();
                                        this.delay = input.readInt();
                                        short[] points = new short[6];
                                        for (int k = 0; k < 6; ++k) {
                                            points[k] = input.readShort();
                                        }
                                        this.driverPoints = points;

                                        int[] primary = new int[16];
                                        int[] secondary = new int[16];
                                        for (int k = 0; k < 16; ++k) {
                                            primary[k] = input.readInt();
                                            secondary[k] = input.readInt();
                                        }
                                        this.primaryValues = primary;
                                        this.altTimes = secondary;
                                        this.flagCount = input.readInt();
                                        this.bonusIndex = input.readInt();
                                        this.bonusSeconds = input.readInt();
                                        this.currentStep = input.readInt();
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
                                    this.navigator = new RequestQueue();
                                    this.categoryCode = MainMidlet.instance.getAppProperty("OPERATORCOMMUNITY");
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
                        if (--this.queueCount > 0) {
                            if (System.currentTimeMillis() - localtime < 100L) {
                                continue;
                            }
                        } else {
                            // After the last step the queue is dropped, and the count is forced to
                            // 0.
                            this.queueCount = 0;
                            this.ammoCounts = null;
                        }
                        break;
                    }
                } else {
                    this.keyEventCount = 0;
                }

                // Each value is a top-level screen, and setTop moves between them. Cases 1, 2, 6,
                // 7, 8 and 11 wait for computeRatio to reach -4096 before moving on.
                switch (this.peekStack()) {
                    case 0:
                        // Loads its image once, then moves straight to top-level screen 1.
                        this.backgroundImage = BitmapFont.loadImage("/iplay.png");
                        this.setTop(1);
                        break;
                    case 10:
                        this.update(125);
                        break;
                    case 4:
                        this.update(125);
                        switch (this.screenId) {
                            case 69:
                                // On screen 69, flag 17 or 18 on item 6 toggles sound and saves
                                // the options. A short sound confirms that sound is now on. The
                                // screen is then rebuilt with its old scroll position so the list
                                // does not jump.
                                if (this.currentItem.getSelectedIndex() == 6 && (this.isKeyDown(17) || this.isKeyDown(18))) {
                                    this.setSoundEnabled(!this.soundOn);
                                    saveOptions(4);
                                    if (this.soundOn) {
                                        this.playSound(0, 0);
                                    }
                                    int scroll = this.currentItem.getSelected();
                                    this.setScreen(69);
                                    this.currentItem.setSelection(scroll);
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
                        switch (this.screenId) {
                            case 7:
                                // On screen 7, item 1 toggles sound the same way. softKeyLeft is
                                // cleared whenever item 1 is selected, even if no flag was set.
                                if (this.currentItem.getSelectedIndex() == 1) {
                                    if (this.isKeyDown(17) || this.isKeyDown(18)) {
                                        this.setSoundEnabled(!this.soundOn);
                                        saveOptions(4);
                                        if (this.soundOn) {
                                            this.playSound(0, 0);
                                        }
                                        int scroll = this.currentItem.getSelected();
                                        this.setScreen(7);
                                        this.currentItem.setSelection(scroll);
                                    }
                                    this.softKeyLeft = null;
                                }
                                break;
                            case 26:
                            case 27: {
                                int track = this.eventNumber;
                                int selected = this.currentItem.getSelectedIndex();
                                // Flag 17 on item 14 steps the event back and flag 18 steps it
                                // forward, wrapping over 0 to 15. For example, going back from 0
                                // gives 15. The screen is rebuilt to show the new event.
                                if (isKeyDown(17) && selected == 14) {
                                    --track;
                                    if (track < 0)
                                        track = 15;
                                    this.eventNumber = track;
                                    this.setScreen(this.screenId);
                                } else if (isKeyDown(18) && selected == 14) {
                                    ++track;
                                    if (track >= 16)
                                        track = 0;
                                    this.eventNumber = track;
                                    this.setScreen(this.screenId);
                                }
                                break;
                            }
                            case 24: {
                                boolean refresh = false;
                                int selectedRowIndex = this.rowIndex;
                                int tmp = this.currentItem.getSelectedIndex();
                                // Item 11 steps the car the same way, wrapping over 0 to 5. The
                                // screen is rebuilt only when the car changed.
                                if (isKeyDown(17) && tmp == 11) {
                                    --selectedRowIndex;
                                    if (selectedRowIndex < 0) {
                                        selectedRowIndex = 5;
                                    }
                                    this.rowIndex = selectedRowIndex;
                                    if (this.demoMode)
                                        this.focusId = this.rowIndex;
                                    refresh = true;
                                } else if (isKeyDown(18) && tmp == 11) {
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
                        int raceState = this.raceState;
                        switch (raceState) {
                            case 1:
                                if (this.isKeyDown(21)) {
                                    this.showMenu();
                                }
                                // Each intro pass lowers cameraHeight by 4608. From 30000 it goes to
                                // 25392, then 20784, then 16176, which is clamped to 16384 and
                                // starts state 2.
                                cameraHeight -= 4608;
                                if (cameraHeight <= 16384) {
                                    cameraHeight = 16384;
                                    this.setRaceState(2);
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
                                if (this.isKeyDown(21)) {
                                    this.showMenu();
                                }
                                // Each stage lasts until stageTimer runs out, then the next state
                                // begins. The last stage, 7, leads into racing state 8.
                                this.stageTimer -= 125;
                                if (this.stageTimer <= 0) {
                                    this.setRaceState(raceState + 1);
                                }
                                this.updatePhysics();
                                // updateState is skipped in plain demo races and runs in normal
                                // and ghost races.
                                if (!this.demoMode || this.allowRetry) {
                                    this.updateState();
                                }
                                this.advanceBy(125);
                                break;
                            case 8: {
                                if (this.isKeyDown(21)) {
                                    this.showMenu();
                                }
                                this.curPosition += 125;
                                this.timeLeft -= 125;
                                // Outside demoMode, running out of time ends the race. Otherwise,
                                // reaching the 360000 clock cap ends it and clears cameraTarget.
                                if (!this.demoMode && this.timeLeft <= 0) {
                                    this.timeLeft = 0;
                                    this.setRaceState(12);
                                } else if (this.curPosition >= 360000) {
                                    this.curPosition = 360000;
                                    this.setRaceState(12);
                                    this.cameraTarget = -1;
                                }
                                this.stageTimer -= 125;
                                if (this.infoLength != -1 && this.stageTimer <= 0) {
                                    this.infoLength = -1;
                                }
                                this.updatePhysics();
                                if (!this.demoMode || this.allowRetry) {
                                    this.updateState();
                                }

                                // collision between the player's car and the opponent's car
                                if (!this.demoMode && this.opponentActive && this.cornerIndex != 5) {
                                    // The sweep returns -1 for no contact, or the fraction of this
                                    // pass's move, up to 4096, at which the two cars first touch.
                                    int hit = collideSegments(this.playerPos, this.playerPrevPos, this.carSize,
                                            this.opponentPos, this.opponentPrevPos, this.carSize);
                                    if (hit != -1 && hit <= 4096) {
                                        int[] playerMove = new int[2];
                                        subVec2(this.playerPos, this.playerPrevPos, playerMove);
                                        int[] opponentMove = new int[2];
                                        subVec2(this.opponentPos, this.opponentPrevPos, opponentMove);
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
                                        this.tickDistance = this.playerPos[1] - this.playerPrevPos[1];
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
                                            // The size check for tickDistance is done before the
                                            // minimums are applied. The player then moves away
                                            // from the opponent: left of it gives negative
                                            // tickDistance, right of it gives negative burst.
                                            this.burst = Math.abs(this.burst);
                                            this.cursorX = Math.abs(this.cursorX);
                                            if (this.cursorX > 428) {
                                                setStage(5);
                                            }

                                            if (this.burst < 1228) {
                                                this.burst = 1228;
                                            }

                                            if (this.cursorX < 307) {
                                                this.cursorX = 307;
                                            }

                                            if (this.playerPos[0] < this.opponentPos[0]) {
                                                this.cursorX = -this.cursorX;
                                            } else {
                                                this.burst = -this.burst;
                                            }
                                        }

                                        // Whatever part of the 125 ms pass is left after contact
                                        // moves each car forward at its new speed. For example,
                                        // hit 2048 gives share 256000.
                                        int share = 125 * (4096 - hit);
                                        int push = fixedMul(this.velocity, share) / 1000;
                                        this.tickDistance = push + this.tickDistance;
                                        this.playerPos[1] += push;
                                        push = fixedMul(this.camDelta, share) / 1000;
                                        this.opponentPos[1] += push;
                                    }
                                }

                                // collision with the track elements of the current segment
                                int life = this.vehicleMode;
                                int segment = this.currentSegmentType();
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
                                for (int e = this.segmentFirstElement[segment];
                                     e != -1 && hitElement == -1 && e <= this.segmentLastElement[segment]; ++e) {
                                    byte type = this.elementTypes[e];
                                    boolean isBonus = e == this.activeEvent;
                                    boolean isGate = type == 15 || type == 16 || type == 17;
                                    // Gates and the listed types are passable. Negated types also
                                    // fail the type >= 0 test.
                                    boolean solid = type >= 0 && type != 18 && type != 23 && type != 44 && type != 45
                                            && type != 42 && type != 43 && !isGate;
                                    if (isBonus || solid) {
                                        obstaclePos[0] = this.elementX[e];
                                        // The obstacle's distance is measured from horizonY
                                        // relative to the camera.
                                        obstaclePos[1] = cameraZ + 20480 - this.segmentOffset + this.elementOffsets[e];
                                        short width;
                                        // Most widths come from the element pack data, at entry 3
                                        // + type * 7 + 2 of the current frame. Type 23 instead
                                        // uses a fixed width of 128 and a length of 81920.
                                        if (type != 23) {
                                            BitmapFont elements = this.elementSprites;
                                            int frame = BitmapFont.frameIndex(0);
                                            width = ((BitmapFont) elements.frames[frame]).getData()[3 + type * 7 + 2];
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
                                    byte type = this.elementTypes[hitElement];
                                    // Above 40960, types 22 and 27 halve the speed and are knocked
                                    // aside. Their type is negated so they are not hit again.
                                    if (this.velocity > 40960 && (type == 22 || type == 27)) {
                                        this.velocity /= 2;
                                        this.bestMove = 16384;
                                        this.elementTypes[hitElement] = (byte) (-this.elementTypes[hitElement]);
                                    } else if (life != 6) {
                                        if (this.sideHit != 0) {
                                            boolean glancing = type == 37 || type == 36;
                                            // Glancing types, or a car already moving sideways at
                                            // 857 in that direction, slow the car and push it
                                            // sideways. Other side hits, and every head-on hit,
                                            // call setVehicleMode(5).
                                            if (glancing || this.cursorX == 857 * this.sideHit) {
                                                this.bestMove = 12288;
                                                this.cursorX = 857 * this.sideHit;
                                                this.velocity /= 2;
                                            } else {
                                                this.setVehicleMode(5);
                                            }
                                        } else {
                                            this.setVehicleMode(5);
                                        }
                                    }
                                } else if (life != 5) {
                                    if (life == 6) {
                                        this.setVehicleMode(7);
                                    }
                                } else {
                                    this.setVehicleMode(2);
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
                                if (this.demoMode && this.meter == 100) {
                                    this.cameraTarget = -1;
                                    this.setRaceState(13);
                                }
                                this.finishTimer -= 125;
                                if (this.finishTimer <= 0) {
                                    this.dialogPages = null;
                                }

                                this.animPos = this.currentSegmentLength() - this.segmentOffset;
                                // Starts a 1000 ms display when the car is more than one segment
                                // past the last shown segment and splitValue is positive. It then
                                // flips on every pass, eight flips in all.
                                if (this.segmentIndex > this.animTarget + 1 && this.splitValue > 0) {
                                    this.hintFrame = this.splitValue;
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
                                int[] marker = this.findSymbol(new int[]{2, 4, 5}, 221184, this.segmentIndex, this.segmentOffset + 20480);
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
                                    // The jump ends on airTime if boosted, or once segmentIndex
                                    // passes lapLimit if not.
                                    if (!this.boosted && this.vehicleMode == 9) {
                                        this.boosted = true;
                                    } else if (this.boosted && this.airTime <= 0 || !this.boosted && this.segmentIndex > this.lapLimit) {
                                        int points = 0;
                                        this.jumpState = -1;
                                        int angle = this.carAngle;
                                        // Points go by carAngle: 2048 and up gives 500, 4096 gives
                                        // 1000, 6144 gives 1500, 8192 gives 2000. For example,
                                        // 5000 gives 1000 points and state 9. Courses 6 and 7
                                        // always score 0.
                                        if (this.vehicleMode != 7 && this.vehicleMode != 6) {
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
                                        this.showDialog((Integer.toString(points)).toCharArray(), 1000, null, 0);
                                        this.inverted = false;
                                        this.crashDistance = 0;
                                        // 1500 points or more leads to state 10, 500 or more to
                                        // state 9. A score of 0 leaves the state unchanged.
                                        if (points >= 1500) {
                                            this.setRaceState(10);
                                        } else if (points >= 500) {
                                            this.setRaceState(9);
                                        }
                                    }
                                }
                                break;
                            }
                            case 12:
                                if (this.isKeyDown(21)) {
                                    this.showMenu();
                                }
                                this.updatePhysics();
                                if (!this.demoMode || this.allowRetry) {
                                    this.updateState();
                                }
                                this.advanceBy(125);
                                // finishTimer runs down only while the car stands still. While the
                                // car moves, forceBrake stays set, and outside demo the clock keeps
                                // running.
                                if (this.velocity == 0) {
                                    this.finishTimer -= 125;
                                    if (this.finishTimer <= 0) {
                                        this.forceBrake = false;
                                        if (this.demoMode) {
                                            // Demo splits are fixed at 90000, 180000, 270000 and
                                            // 360000 before the round is worked out.
                                            for (int k = 0; k < 4; ++k) {
                                                this.positionHistory[k] = 90000 * (k + 1);
                                            }
                                            this.currentRound = this.computeLayout() + 1;
                                            this.finishRound();
                                        } else {
                                            this.setRaceState(14);
                                        }
                                    }
                                } else {
                                    this.forceBrake = true;
                                    if (!this.demoMode) {
                                        this.curPosition += 125;
                                    }
                                }
                                break;
                            case 11:
                                if (this.isKeyDown(21)) {
                                    this.showMenu();
                                }
                                this.updatePhysics();
                                if (!this.demoMode || this.allowRetry) {
                                    this.updateState();
                                }
                                this.advanceBy(125);
                                this.finishTimer -= 125;
                                // State 11 ends when its timer runs out or flag 14 is set,
                                // whichever comes first.
                                if (this.finishTimer <= 0 || this.isKeyDown(14)) {
                                    this.finishRound();
                                }
                                break;
                            case 10:
                                if (this.isKeyDown(21)) {
                                    this.showMenu();
                                }
                                // State 10 runs no physics. It only waits out flashTimer before
                                // racing resumes in state 8.
                                this.flashTimer -= 125;
                                if (this.flashTimer <= 0) {
                                    this.setRaceState(8);
                                }
                                break;
                            case 13:
                                if (this.isKeyDown(21)) {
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
                                        this.setRaceState(14);
                                    }
                                }
                                break;
                            case 14:
                                if (this.isKeyDown(21)) {
                                    // In state 14, flag 21 restarts the race intro, and flag 22
                                    // resets the screen and returns to top-level screen 2.
                                    this.setRaceState(1);
                                }

                                if (this.isKeyDown(22)) {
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
            ++this.passCount;
            // Holding this object's monitor is needed for wait. With state 1 the thread stops
            // until another thread calls notify on this object.
            synchronized (this) {
                ++fps;
                if (this.state == 1) {
                    this.flagHeldKeys();
                    this.handleSelect();
                    this.state = 2;

                    try {
                        this.wait();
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
                        Thread.sleep(remaining);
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

        // Reached only after hasGame turns false. The MIDlet is ended only if MainMidlet.instance
        // still holds one.
        if (MainMidlet.instance != null) {
            MainMidlet.instance.notifyDestroyed();
        }

    }
/*
 * loadText reads one group of lines from a per-language
 * resource, update runs once per tick, and advanceState carries out the selected entry of the
 * current menu item. update turns pressed-key flags into selection moves, multi-tap or direct text
 * entry, soft-key actions and two timer-driven screen changes. Screen flow is keyed by the current
 * screen id in screenId together with the stack top from peekStack, so one id can behave
 * differently under parents 3, 4, 9 and 10. Each item keeps an int table in data[0] for
 * selection mode, selected entry, two timeouts and a line index, and a next-screen slot per entry
 * in data[3]. Network work goes through navigator, with openWaitDialog called just before each
 * request.
 */

    /**
     * Set by advanceState to the action chosen on screen 58 just before the item request is sent.
     */
    private int ratingChoice;
    /**
     * When set, addSprite may also fill the reservedSlots entries at the end of the object list.
     */
    private boolean skipReserve;
    /**
     * Milliseconds added up since the first timer of the current item last fired; compared with
     * data[0][5] in update.
     */
    private long firstTimerElapsed;
    /**
     * Running millisecond total for the second timer, compared with data[0][6] and set back to 0
     * whenever that limit is reached.
     */
    private long secondTimerElapsed;
    /**
     * loadText replaces this array with the offset table of the language resource: two ints per
     * text group, the first line and the end line.
     */
    private int[] flags;
    /**
     * Chooses the branch taken after screens 36 and 40 under stack parent 10; cleared when screen
     * 41 is left.
     */
    private boolean levelUnlocked;
    private boolean allowed;
    private int menuIndex;
    private int pageIndex;
    private int energy2;
    private int frameIndex;
    private int baseDelta;
    /**
     * Number of track rows; the fill under the rows starts this many pixels above the baseline.
     */
    private int columnCount;
    private int[] bestTimes;
    /**
     * Milliseconds since the last multi-tap key press; once above 1000 the character being cycled
     * is committed.
     */
    private int keyHoldTicks;
    /**
     * Position inside the active key group's row; wraps by the keyMapNumeric row length.
     */
    private int charIndex;
    /**
     * -1 when no multi-tap key is active; otherwise the row being cycled, so a repeat press of the
     * same key changes the last character instead of adding one.
     */
    private int currentGroup;
    /**
     * After screen 62 finishes paging, true leads to screen 6 and false to menu 65; set on leaving
     * screen 41 with text, cleared by menu 65 action 0.
     */
    private boolean isDead;
    /**
     * Chooses where screen 50 leads when its first timer expires under stack parent 3, and whether
     * onUploadError runs under parent 10.
     */
    private int returnScreen;
    /**
     * Holds 11 or 12 as picked on screens 30 and 31; set back to 0 when a new attempt starts on
     * screens 26 or 27.
     */
    private int choiceIndex;
    /**
     * When levelUnlocked is false, chooses screen 38 (true) over 37 after screen 36.
     */
    private boolean bonusReady;
    /**
     * Command on the right soft key; null hides it and makes flag 22 do nothing.
     */
    public Object softKeyRight;
    int verticalSpeed;
    int columnCount2;
    boolean blinkOn;
    /**
     * Set to true whenever saveOptions does not store the options.
     */
    boolean optionsUnsaved;
    /**
     * Gets the rallyTable row of the current event when screens 30 or 31 arm a retry with action
     * 10.
     */
    int[] replyValues;
    /**
     * -1 means no language chosen yet; loadText then uses index 0.
     *
     * -1 means no language has been chosen yet, so the main menu opens on screen 0 instead of 1.
     */
    int languageIndex;
    /**
     * Helper–Funktion zum Laden aller Wörter und Texte-Büffer
     */
    public final char[][] loadText(int index)
    {
        // Falls back to index 0 when no language is set, so text can be loaded before a language
        // is chosen.
        int safeLanguageIndex =
            this.languageIndex != -1 ? this.languageIndex : 0;
        // Every path in the packed string is 9 characters, so index n takes characters 9n to 9n+9:
        // index 0 gives /EN.jutf8 and index 2 gives /IT.jutf8. An index above 4 makes substring
        // throw, and since this line is outside the try the exception reaches the caller.
        String jutf8Path =
            "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(
                safeLanguageIndex * 9,
                safeLanguageIndex * 9 + 9
            );
        // Stays null when the resource cannot be opened or its header cannot be read, so callers
        // then get null rather than an empty array.
        char[][] text = null;

        try
        {
            DataInputStream dataInputStream = BitmapFont.openStream(jutf8Path);

            try
            {
                // The header holds the group count as a short and each group takes two ints, so a
                // count of 5 reads 10 offsets. A negative count gives a negative array size; that
                // exception is caught and null is returned.
                this.flags = new int[dataInputStream.readShort() << 1];

                for(int i = 0; i < this.flags.length; ++i)
                {
                    this.flags[i] = dataInputStream.readInt();
                }

                int lineIndex = 0;
                // Group index n uses entries 2n (first line, inclusive) and 2n+1 (end, exclusive):
                // for index 3 those are flags[6] and flags[7].
                int firstOffset = this.flags[index << 1];
                int stringOffset = this.flags[(index << 1) + 1];
                int listIndex = 0;
                // One slot per line of the group; an end before the start makes the allocation
                // throw and the method return null, and slots for lines the file does not hold
                // stay null.
                text = new char[stringOffset - firstOffset][];

                // readUTF wirft am Dateiende eine Exception, die das Lesen beendet
                String jutf8String;
                // Every string in the file is read, including those after the group's range,
                // because only the end of the stream stops the loop.
                while((jutf8String = dataInputStream.readUTF()) != null)
                {
                    // With start 4 and end 7, strings number 4, 5 and 6 are stored in text[0],
                    // text[1] and text[2].
                    if(listIndex >= firstOffset && listIndex < stringOffset)
                    {
                        text[lineIndex++] = jutf8String.toCharArray();
                    }

                    ++listIndex;
                }
            }
            finally
            {
                // Runs whether reading stopped at the end of the file or on another error, so the
                // stream is always closed once opened.
                dataInputStream.close();
            }
        }
        catch(Exception error)
        {
            // Die bis hierhin gelesenen Zeilen werden zurückgegeben
        }

        return text;
    }
    /**
     * Verarbeitet Eingaben und Timer eines Takts
     *
     * @param delta vergangene Zeit
     */
    public final void update(int delta)
    {
        // Item type 1 skips stepEnvelope for this tick; every other type runs it before input is
        // read.
        boolean isTouchMode = this.currentItem.getType() == 1;

        if(!isTouchMode)
        {
            this.stepEnvelope();
        }

        // Flag 16 moves the selection forward and flag 15 backward; only one is handled per tick,
        // and text entry on types 3 and 4 is only processed when neither flag is set.
        if(this.isKeyDown(16))
        {
            // Types 3 and 4 are text-entry items with no selection to move.
            if(this.currentItem.getType() != 3 &&
                this.currentItem.getType() != 4)
            {
                BitmapFont item = this.currentItem;
                // data[0] is an int table: index 1 holds the selection mode, index 2 the
                // selected entry and index 7 the displayed line.
                char[][][] itemLines = item.getLines();
                int[] data = (int[])item.data[0];
                int index = data[2];
                // Outside mode 2 the entry index wraps: with 3 entries, entry 2 advances to 3,
                // which wraps to 0, and the line index is taken again from the new entry.
                if(data[1] != 2)
                {
                    int next = index + 1;
                    if(next >= itemLines.length)
                    {
                        next = 0;
                    }

                    data[2] = next;
                    data[7] = item.firstLineOf(data[2]);
                }
                else
                {
                    // In mode 2 only the line index moves, to one past the stored entry and never
                    // past the last line: with 5 lines and entry 4 it stays at 4.
                    data[7] = Math.min(item.getLineCount() - 1, index + 1);
                }
            }

            BitmapFont item = this.currentItem;
            int screen = this.screenId;
            // Under categories CNG, SPR and NXT screens 53 and 54 form a pair, so stepping forward
            // on 53 switches to 54; flag 15 does the reverse.
            if(screen == 53 &&
                (this.categoryCode.equals("CNG") || this.categoryCode.equals
                    ("SPR") || this.categoryCode.equals("NXT")))
            {
                this.setScreen(54);
            }

            // Once a paged screen (item type 9, or screens 12, 14, 18, 25, 28, 29) shows its last
            // part, the left soft key is removed.
            if((item.getType() == 9 || screen == 18 || screen == 12 ||
                screen == 14 || screen == 28 || screen == 29 ||
                screen == 25) && this.isCurrentPassed())
            {
                this.softKeyLeft = null;
            }

            // On screens 26 and 27 the left key goes away when the selected action is 14 and
            // eventNumber is past the limit: delay in demo mode, bonusSeconds otherwise.
            if((screen == 27 || screen == 26) && this.demoMode)
            {
                if(item.getSelectedIndex() == 14 &&
                    this.eventNumber > this.delay)
                {
                    this.softKeyLeft = null;
                }
            }
            else if((screen == 27 || screen == 26) && !this.demoMode)
            {
                if(item.getSelectedIndex() == 14 &&
                    this.eventNumber > this.bonusSeconds)
                {
                    this.softKeyLeft = null;
                }
            }
            else if(screen != 7)
            {
                // Screen 69 is handled here, screen 7 falls to the last else below, and any other
                // screen keeps its left key unchanged.
                if(screen == 69)
                {
                    if(item.getSelectedIndex() != 6)
                    {
                        this.softKeyLeft = this.backSoftKey;
                    }
                    else
                    {
                        this.softKeyLeft = null;
                    }
                }
            }
            else if(item.getSelectedIndex() != 1)
            {
                // Screen 7 keeps the back key unless the selected action is 1.
                this.softKeyLeft = this.backSoftKey;
            }
            else
            {
                this.softKeyLeft = null;
            }
        }
        else if(this.isKeyDown(15))
        {
            if(this.currentItem.getType() != 3 &&
                this.currentItem.getType() != 4)
            {
                BitmapFont item = this.currentItem;
                char[][][] itemLines = item.getLines();
                int[] data = (int[])item.data[0];
                int index = data[2];
                if(data[1] != 2)
                {
                    // Wraps backward: from entry 0 with 3 entries the selection goes to entry 2.
                    int previous = index - 1;
                    if(previous < 0)
                    {
                        previous = itemLines.length - 1;
                    }

                    data[2] = previous;
                    data[7] = item.firstLineOf(data[2]);
                }
                else
                {
                    // Mode 2 sets the line index to one below the stored entry, never below 0.
                    data[7] = Math.max(0, index - 1);
                }
            }

            BitmapFont item = this.currentItem;
            int screen = this.screenId;
            if(screen == 54 &&
                (this.categoryCode.equals("CNG") || this.categoryCode.equals
                    ("SPR") || this.categoryCode.equals("NXT")))
            {
                this.setScreen(53);
            }

            // Stepping back on an unfinished paged screen puts backCommand on the left key; for
            // screens 25, 28 and 29 this only happens when the item type is 2.
            if((item.getType() == 9 ||
                item.getType() == 2 &&
                (screen == 25 ||
                    screen == 28 ||
                    screen == 29) || screen == 18 || screen == 12 ||
                screen == 14) && !this.isCurrentPassed())
            {
                this.softKeyLeft = this.backCommand;
            }

            // Same limits as in the forward branch, so stepping back never brings the key back on
            // these screens.
            if((screen == 27 || screen == 26) && this.demoMode)
            {
                if(item.getSelectedIndex() == 14 &&
                    this.eventNumber > this.delay)
                {
                    this.softKeyLeft = null;
                }
            }
            else if((screen == 27 || screen == 26) && !this.demoMode)
            {
                if(item.getSelectedIndex() == 14 &&
                    this.eventNumber > this.bonusSeconds)
                {
                    this.softKeyLeft = null;
                }
            }
            else if(screen != 7)
            {
                if(screen == 69)
                {
                    if(item.getSelectedIndex() != 6)
                    {
                        this.softKeyLeft = this.backSoftKey;
                    }
                    else
                    {
                        this.softKeyLeft = null;
                    }
                }
            }
            else if(item.getSelectedIndex() != 1)
            {
                this.softKeyLeft = this.backSoftKey;
            }
            else
            {
                this.softKeyLeft = null;
            }
        }
        else if(this.currentItem.getType() == 3)
        {
            // Type 3 is multi-tap entry into inputText. Flag 17 deletes and skips the rest of this
            // tick's type-3 handling, the hold timer included.
            if(this.isKeyDown(17))
            {
                this.deleteInputChar();
            }
            else
            {
                // Mehrfachdruck einer Zifferntaste wechselt durch die Zeichen der Taste
                for(int i = 3; i < this.keyMapNumeric.length; ++i)
                {
                    if(this.isKeyDown(0 + i - 1))
                    {
                        // A repeat press of the active key replaces the last typed character with
                        // the next one in the row: with a row of 4 characters, index 3 wraps to 0.
                        // No length check is needed since nothing is added.
                        if(this.currentGroup == i)
                        {
                            this.charIndex =
                                (this.charIndex + 1) % this.keyMapNumeric[this.currentGroup].length;
                            char newValue =
                                !this.autoFire ? this.dialogLines[this.currentGroup][this.charIndex] : this.keyMapNumeric[this.currentGroup][this.charIndex];
                            this.inputText[this.inputText.length - 1] = newValue;
                            this.redraw();
                        }
                        else if(this.inputText.length < this.inputLimit)
                        {
                            // A different key starts a new character only while inputText is
                            // shorter than inputLimit; at the limit the press is dropped but
                            // still resets the hold timer below.
                            this.currentGroup = i;
                            this.charIndex = 0;
                            this.allowed = true;
                            char newValue =
                                !this.autoFire ? this.dialogLines[this.currentGroup][this.charIndex] : this.keyMapNumeric[this.currentGroup][this.charIndex];
                            this.appendChar(newValue);
                            this.redraw();
                        }

                        this.keyHoldTicks = 0;
                    }
                }

                // Flags 0, 1 and 11 choose rows 1, 2 and 0; each press inserts that row's first
                // character without cycling.
                if(this.inputText.length < this.inputLimit)
                {
                    if(this.isKeyDown(0))
                    {
                        this.currentGroup = 1;
                    }
                    else if(this.isKeyDown(1))
                    {
                        this.currentGroup = 2;
                    }
                    else if(this.isKeyDown(11))
                    {
                        this.currentGroup = 0;
                    }

                    // currentGroup can only be 0 to 2 here if one of these flags was just seen,
                    // since it is set back to -1 right after; a multi-tap group of 3 or more fails
                    // the first test.
                    if(this.currentGroup < 3 &&
                        this.currentGroup != -1)
                    {
                        this.allowed = true;
                        this.keyHoldTicks = 0;
                        this.charIndex = 0;
                        // Rows 0 to 2 always come from keyMapNumeric, whatever autoFire holds.
                        char newValue =
                            this.keyMapNumeric[this.currentGroup][this.charIndex];
                        this.appendChar(newValue);
                        this.redraw();
                        this.currentGroup = -1;
                    }
                }

                // Changes which character set the next multi-tap press uses; characters already
                // typed stay as they are.
                if(this.isKeyDown(10))
                {
                    this.autoFire = !this.autoFire;
                }

                // Nach einer Sekunde ohne Tastendruck wird das Zeichen übernommen
                this.keyHoldTicks += delta;
                // Delta is in milliseconds: at 50 ms per tick the 21st idle tick reaches 1050 and
                // commits, so pressing the same key again then starts a new character.
                if(this.keyHoldTicks > 1000)
                {
                    this.keyHoldTicks = 0;
                    this.currentGroup = -1;
                    this.charIndex = 0;
                    this.allowed = false;
                    this.redraw();
                }
            }
        }
        else if(this.currentItem.getType() == 4)
        {
            // Type 4 types into inputTextAlt: flag 17 deletes, otherwise flag i adds auxText[i].
            if(this.isKeyDown(17))
            {
                this.deleteCharAlt();
            }
            else
            {
                // Several flags in one tick add several characters, in ascending flag order.
                for(int i = 0; i < this.auxText.length; ++i)
                {
                    if(this.isKeyDown(0 + i))
                    {
                        char ch = this.auxText[i];
                        // The array grows by one and is copied on each press, capped at maxLaps
                        // characters; at the cap the press only redraws.
                        if(this.inputTextAlt.length < this.maxLaps)
                        {
                            char[] prefix = new char[this.inputTextAlt.length + 1];
                            System.arraycopy(this.inputTextAlt, 0, prefix, 0, this.inputTextAlt.length);
                            prefix[this.inputTextAlt.length] = ch;
                            this.inputTextAlt = prefix;
                        }

                        this.redraw();
                    }
                }
            }
        }

        // Only one of select (flag 14), left soft key (21) and right soft key (22) is acted on per
        // tick, in that order of priority.
        if(this.isKeyDown(14))
        {
            this.advanceState();
        }
        else if(this.isKeyDown(21))
        {
            // A null left key makes flag 21 do nothing.
            Object command = this.softKeyLeft;
            if(command != null)
            {
                // indexOf gives -2 to act like select, -1 to run handleCommand for the
                // current item and screen, and otherwise a screen id to switch to.
                int target = this.currentItem.indexOf(command);
                if(target != -2)
                {
                    if(target == -1)
                    {
                        this.handleCommand(this.currentItem, this.screenId, command);
                    }
                    else
                    {
                        this.setScreen(target);
                    }
                }
                else
                {
                    this.advanceState();
                }
            }
        }
        else if(this.isKeyDown(22))
        {
            Object command = this.softKeyRight;
            if(command != null)
            {
                int target = this.currentItem.indexOf(command);
                if(target != -2)
                {
                    if(target == -1)
                    {
                        this.handleCommand(this.currentItem, this.screenId, command);
                    }
                    else
                    {
                        this.setScreen(target);
                    }
                }
                else
                {
                    this.advanceState();
                }
            }
        }

        // Both timers add up the tick deltas in milliseconds; their limits come from the current
        // item's data[0], where -1 means no timeout.
        this.firstTimerElapsed += delta;
        this.secondTimerElapsed += delta;
        int timeout = ((int[])this.currentItem.data[0])[5];
        // Fires once the first timer reaches index 5 of data[0]; firstTimerElapsed is then set to 0
        // rather than lowered by the limit, so any overshoot is dropped.
        if(timeout != -1 &&
            this.firstTimerElapsed >= timeout)
        {
            int screen = this.screenId;
            int parent = this.peekStack();
            // Under stack parent 3, screen 4 moves on to 6 (replacing the stack top when demoProperty
            // is set) and screen 5 plays sound 0 and goes to 4.
            if(parent == 3)
            {
                switch(screen)
                {
                    case 4:
                        if(!this.isDemoVersion())
                        {
                            this.setScreen(6);
                            break;
                        }
                        else
                        {
                            this.setTop(6);
                            break;
                        }
                    case 5:
                        this.playSound(0, 0);
                        this.setScreen(4);
                        break;
                    default:

                        // Screen 50 acts only when isOnlineEnabled is true: it restarts the worker and
                        // routes by returnScreen.
                        if(this.isOnlineEnabled())
                        {
                            switch(screen)
                            {
                                case 50:
                                    this.restartWorker();
                                    // 0, 62 and 64 use onBoardError; 4 goes to 68; 51 calls
                                    // onNicknameError(-1); 53 and 54 go to 56 and mark a reply as awaited;
                                    // 58 goes to 60; 81 and 82 go to 85; any other value stays on
                                    // screen 50.
                                    switch(this.returnScreen)
                                    {
                                        case 0:
                                            this.onBoardError();
                                            break;
                                        case 4:
                                            this.setScreen(68);
                                            break;
                                        case 51:
                                            this.onNicknameError(-1);
                                            break;
                                        case 53:
                                        case 54:
                                            this.setScreen(56);
                                            this.awaitingReply = true;
                                            break;
                                        case 58:
                                            this.setScreen(60);
                                            break;
                                        case 62:
                                        case 64:
                                            this.onBoardError();
                                            break;
                                        case 81:
                                        case 82:
                                            this.setScreen(85);
                                            break;
                                    }

                                // Also reached by falling through from case 50, where it does
                                // nothing more.
                                default:
                                    break;
                            }
                        }
                }
            }
            else if(parent == 10 &&
                this.isOnlineEnabled())
            {
                // Under stack parent 10, screen 50 restarts the worker and advances with
                // onUploadError only for return screens 74, 78 and 79.
                switch(screen)
                {
                    case 50:
                        this.restartWorker();
                        switch(this.returnScreen)
                        {
                            case 74:
                            case 78:
                            case 79:
                                this.onUploadError();
                        }
                }
            }

            this.firstTimerElapsed = 0;
        }

        // The second timer uses index 6 of data[0]; secondTimerElapsed is reset before handling, so the
        // early returns below still leave it at 0.
        timeout = ((int[])this.currentItem.data[0])[6];
        if(timeout != -1 &&
            this.secondTimerElapsed >= timeout)
        {
            this.secondTimerElapsed = 0;
            int screen = this.screenId;
            if(this.peekStack() == 3)
            {
                // Screens 4 and 5 toggle blinkOn and rebuild on each expiry, so they blink at the
                // item's interval.
                if(screen == 5)
                {
                    this.blinkOn = !this.blinkOn;
                    this.showMenu(screen);
                    return;
                }

                if(screen == 4)
                {
                    this.blinkOn = !this.blinkOn;
                    this.showMenu(screen);
                    return;
                }

                // Screen 1 counts currentPage down: from 3, the first two expiries rebuild the
                // screen at 2 and 1, and the third reaches 0 and leaves it.
                if(screen == 1)
                {
                    --this.currentPage;
                    if(this.currentPage > 0)
                    {
                        this.showMenu(screen);
                        return;
                    }
                    // If saveOptions(-1) succeeds, screen 5 follows without text, screen 51 with
                    // non-empty truncated text, and a status request otherwise; if it fails,
                    // screen 23 follows.
                    if(this.saveOptions(-1))
                    {
                        if(!this.isOnlineEnabled())
                        {
                            this.setScreen(5);
                            return;
                        }
                        else
                        {
                            if(this.getTruncatedText(false) != null && this.getTruncatedText(false).length !=
                                0)
                            {
                                this.setScreen(51);
                                return;
                            }
                            // Empty or null truncated text leads to a status request instead of
                            // screen 51, with this view passed to navigator.
                            this.openWaitDialog(51, 56);
                            this.navigator.requestNickname(this);
                            return;
                        }
                    }
                    this.setScreen(23);
                }
            }
        }
    }
    /**
     * Führt die Auswahl des aktuellen Menüeintrags aus
     */
    private void advanceState()
    {
        // data[3] holds one slot per entry: -1 means the screen id and stack parent decide in
        // code, -4 means stay, any other value is the screen to show.
        int nextSlot = ((int[])this.currentItem.data[3])[this.currentItem.getSelected()];
        if(nextSlot == -1)
        {
            BitmapFont currentItem = this.currentItem;
            int currentScreenId = this.screenId;
            // The stack top tells which menu family the screen belongs to, so the same screen id
            // is handled differently under parents 3, 4, 9 and 10.
            int parentScreenId = this.peekStack();
            if(parentScreenId == 3)
            {
                int actionType = currentItem.getSelectedIndex();
                switch(currentScreenId)
                {
                    // Screen 0 applies the chosen language, saves options, then replaces the stack
                    // top with 8.
                    case 0:
                        this.setLanguage(actionType);
                        this.saveOptions(-1);
                        this.setTop(8);
                        break;
                    case 1:
                        // Screen 1 runs its selection through handleMainMenuCommand as if yesCommand
                        // had been pressed.
                        this.handleMainMenuCommand(currentItem, currentScreenId, this.yesCommand);
                        break;
                    case 4:
                        if(this.isDemoVersion())
                        {
                            this.setTop(6);
                            break;
                        }
                        else
                        {
                            this.setScreen(6);
                            break;
                        }
                    case 5:
                        this.playSound(0, 0);
                        this.setScreen(4);
                        break;
                    case 6:
                        // Every choice on screen 6 sets demoMode first; only action 1 clears it
                        // again.
                        this.demoMode = true;

                        switch(actionType)
                        {
                            case 0:
                                // Action 0 starts with eventNumber at delay, its demo upper bound,
                                // on screen 27.
                                this.rowIndex = this.focusId;
                                this.eventNumber = this.delay;

                                this.setScreen(27);
                                break;
                            case 1:
                                this.demoMode = false;
                                this.setScreen(24);
                                break;
                            case 2:
                                // Action 2 resets state; with text and no pending reply it keeps
                                // the truncated text as pendingText and goes to 24, otherwise it
                                // switches typing to keyMapNumeric rows and shows 22.
                                this.resetState();
                                if(this.isOnlineEnabled() && !this.awaitingReply)
                                {
                                    this.pendingText = this.getTruncatedText(false);
                                    this.setScreen(24);
                                }
                                else
                                {
                                    this.autoFire = true;

                                    this.setScreen(22);
                                }
                        }
                        break;
                    case 7:
                        // Only action 0 leads anywhere (screen 20); other actions leave screen 7
                        // as it is.
                        switch(actionType)
                        {
                            case 0:
                                setScreen(20);
                                break;
                            case 1:
                                break;

                        }
                        break;
                    case 11:
                        this.setScreen(14);
                        break;
                    case 12:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 25:
                    case 28:
                    case 29:
                        // Paged screens show their next part on each select and hide the left key
                        // as soon as the last part is reached; further selects then do nothing.
                        if(!this.isCurrentPassed())
                        {
                            this.stepAttack();
                            if(this.isCurrentPassed())
                            {
                                this.softKeyLeft = null;
                            }
                        }
                        break;
                    case 13:
                        // Screen 13 pages like the others but goes to 6 when selected after its
                        // last part.
                        if(this.isCurrentPassed())
                        {
                            this.setScreen(6);
                        }
                        else
                        {
                            this.stepAttack();
                        }
                        break;
                    // Like screen 0, but the stack top becomes 7 and options are saved after that
                    // change.
                    case 20:
                        this.setLanguage(actionType);
                        this.setTop(7);
                        this.saveOptions(-1);
                        break;
                    // Routes the same way as the end of screen 1's countdown when options were
                    // saved.
                    case 23:
                        if(!this.isOnlineEnabled())
                        {
                            this.setScreen(5);
                            break;
                        }
                        else
                        {
                            if(this.getTruncatedText(false) != null && this.getTruncatedText(false).length !=
                                0)
                            {
                                this.setScreen(51);
                                break;
                            }
                            this.openWaitDialog(51, 56);
                            this.navigator.requestNickname(this);
                            break;
                        }
                    // Outside demo mode eventNumber starts at bonusSeconds capped at 15, so 20
                    // gives 15 and 7 stays 7; in demo mode it starts at 0.
                    case 24:
                        if(!this.demoMode)
                        {
                            this.eventNumber = this.bonusSeconds >= 16 ?
                                16 - 1 : this.bonusSeconds;
                        }
                        else
                        {
                            this.eventNumber = 0;
                        }
                        this.setScreen(26);
                        break;
                    case 26:
                    case 27:
                        // Acts only while eventNumber is within the limit for the mode; past it
                        // the select is ignored.
                        if((this.demoMode && this.eventNumber <= this.delay) || (!this.demoMode &&
                            this.eventNumber <= this.bonusSeconds))
                        {
                            this.allowRetry = false;
                            this.choiceIndex = 0;

                            if(!this.demoMode)
                            {
                                this.setTop(6);
                            }
                            else
                            {
                                // A defence choice is offered when text is present without a
                                // pending reply, or when column 3 of the event's rallyTable row is
                                // non-zero; screen 26 then leads to 30 and 27 to 31.
                                boolean userDefencePermitted = false;

                                if(this.isOnlineEnabled() && !this.awaitingReply)
                                {
                                    userDefencePermitted = true;
                                }
                                else
                                {
                                    if(this.rallyTable[this.eventNumber][3] != 0)
                                    {
                                        userDefencePermitted = true;
                                    }
                                }

                                if(userDefencePermitted)
                                {
                                    if(currentScreenId != 26)
                                    {
                                        this.setScreen(31);
                                    }
                                    else
                                    {
                                        this.setScreen(30);
                                    }
                                }
                                else
                                {
                                    this.setTop(6);
                                }
                            }
                        }
                        break;
                    case 30:
                    case 31:
                        // Action 9 ends without retry; action 10 arms a retry with the event's
                        // rallyTable row in replyValues; both replace the stack top with 6.
                        if(actionType == 9)
                        {
                            this.allowRetry = false;
                            this.setTop(6);
                            break;
                        }
                        else if(actionType == 10)
                        {
                            this.allowRetry = true;

                            this.replyValues = this.rallyTable[this.eventNumber];
                            this.setTop(6);
                            break;
                        }

                        // Actions 11 and 12 need text and no pending reply. Outside categories SPR
                        // and NXT they only open screen 84 (from 31) or 83 (from 30).
                        if(this.isOnlineEnabled() && !this.awaitingReply && (actionType == 11 ||
                            actionType == 12))
                        {
                            this.choiceIndex = actionType;

                            if(!this.categoryCode.equals("SPR") &&
                                !this.categoryCode.equals("NXT"))
                            {
                                this.setScreen(currentScreenId == 31 ? 84 : 83);
                                break;
                            }

                            // Under SPR and NXT, choice 12 starts a rally at once, while choice 11
                            // first requests scores for the event: eventNumber 4 asks for rally4
                            // with arguments 0 and 1.
                            if(this.choiceIndex == 12)
                            {
                                this.openWaitDialog(currentScreenId == 31 ? 82 : 81, 85);
                                this.startRally();
                                break;
                            }

                            this.openWaitDialog(currentScreenId == 31 ? 82 : 81, 85);
                            this.navigator.requestBoard("rally" + Integer.toString(this.eventNumber), 0, 1, this);
                            break;

                        }
                        break;
                    default:
                        if(this.isOnlineEnabled())
                        {
                            switch(currentScreenId)
                            {
                                // Screen 51 records whether a reply is awaited (action 1) or not
                                // (action 0); both go to screen 5, and other actions do nothing.
                                case 51:
                                    if(actionType != 0)
                                    {
                                        if(actionType == 1)
                                        {
                                            this.awaitingReply = true;

                                            this.setScreen(5);
                                        }
                                    }
                                    else
                                    {
                                        this.awaitingReply = false;

                                        this.setScreen(5);
                                    }
                                    break;
                                // Action 0 opens the first input screen with keyMapNumeric rows
                                // for typing; any other action returns to 5 and marks a reply as
                                // awaited.
                                case 52:
                                    if(actionType != 0)
                                    {
                                        this.setScreen(5);
                                        this.awaitingReply = true;
                                    }
                                    else
                                    {
                                        this.autoFire = true;

                                        this.setScreen(53);
                                    }
                                    break;
                                case 53:
                                    // Empty input is ignored. Categories CNG, SPR and NXT collect
                                    // a second value on screen 54 first; others submit inputText
                                    // alone with null as the second value.
                                    if(this.inputText.length > 0)
                                    {
                                        if(this.categoryCode.equals("CNG") ||
                                            this.categoryCode.equals("SPR") ||
                                            this.categoryCode.equals("NXT"))
                                        {
                                            this.setScreen(54);
                                            break;
                                        }
                                        else
                                        {
                                            this.openWaitDialog(53, 53);
                                            this.navigator.requestSubmit(new String(this.inputText), null, this);
                                            break;
                                        }
                                    }
                                    break;
                                case 54:
                                    // Submits both inputs, and only once the second one is
                                    // non-empty.
                                    if(this.inputTextAlt.length > 0)
                                    {
                                        this.openWaitDialog(54, 54);
                                        this.navigator.requestSubmit(new String(this.inputText), new
                                            String(this.inputTextAlt), this);
                                        break;
                                    }
                                    break;
                                case 55:
                                case 56:
                                    this.setScreen(5);
                                    break;
                                case 57:
                                    if(this.isCurrentPassed())
                                    {
                                        this.setScreen(5);
                                    }
                                    else
                                    {
                                        this.stepAttack();
                                    }
                                    break;
                                case 58:
                                    // The action is kept in ratingChoice and the item number asked
                                    // for is 10 minus it: action 3 asks for item 7.
                                    this.ratingChoice = actionType;
                                    this.openWaitDialog(58, 58);
                                    this.navigator.requestRating(10 - actionType, null, this);
                                    break;
                                case 59:
                                case 60:
                                case 61:
                                case 66:
                                case 67:
                                case 68:
                                    this.setScreen(65);
                                    break;
                                case 62:
                                    // After the last page of 62, isDead picks screen 6 or menu 65.
                                    if(this.isCurrentPassed())
                                    {
                                        if(this.isDead)
                                        {
                                            this.setScreen(6);
                                        }
                                        else
                                        {
                                            this.setScreen(65);
                                        }
                                    }
                                    else
                                    {
                                        this.stepAttack();
                                    }
                                    break;
                                case 63:
                                    // The selected entry index also becomes the event number for
                                    // the score request: entry 2 asks for rally2 with arguments 0
                                    // and 10.
                                    int id = currentItem.getSelected();
                                    this.eventNumber = id;

                                    this.openWaitDialog(64, 63);
                                    this.navigator.requestBoard("rally" + Integer.toString(id), 0, 10, this);
                                    break;
                                case 64:
                                    if(this.isCurrentPassed())
                                    {
                                        this.setScreen(63);
                                    }
                                    else
                                    {
                                        this.stepAttack();
                                    }
                                    break;
                                case 65:
                                    // Menu 65 tests in this order: action 2 goes to 58, action 0
                                    // requests general scores with isDead cleared, action 1 goes
                                    // to 63, action 4 (CNG, SPR, NXT) requests the account, action
                                    // 3 (SPR, NXT) opens a URL.
                                    if(actionType == 2)
                                    {
                                        this.setScreen(58);
                                        break;
                                    }
                                    else if(actionType == 0)
                                    {
                                        this.isDead = false;
                                        this.openWaitDialog(62, 65);
                                        this.navigator.requestBoard("", 0, 10, this);
                                        break;
                                    }
                                    else if(actionType == 1)
                                    {
                                        this.setScreen(63);
                                        break;
                                    }
                                    else if((categoryCode.equals("SPR") ||
                                        categoryCode.equals("CNG") || categoryCode
                                        .equals("NXT")) && actionType == 4)
                                    {
                                        this.openWaitDialog(4, 65);
                                        this.navigator.requestRecommend(this);
                                        break;
                                    }
                                    else if((categoryCode.equals("SPR") ||
                                        categoryCode.equals("NXT")) && actionType == 3)
                                    {
                                        // The URL is the two application properties appended one
                                        // after the other, with no separator added.
                                        StringBuffer strUri = new StringBuffer();
                                        strUri.append(MainMidlet.instance.getAppProperty
                                            ("PCS-Game-Lobby-URI"));
                                        strUri.append(MainMidlet.instance.getAppProperty
                                            ("PCS-Game-Main"));
                                        this.openUrl(strUri.toString());
                                        break;
                                    }
                                    break;
                                case 75:
                                case 78:
                                    // Screens 75 and 78 under parent 3 page through and then
                                    // replace the stack top with 3.
                                    if(this.isCurrentPassed())
                                    {
                                        this.setTop(3);
                                    }
                                    else
                                    {
                                        this.stepAttack();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
            else if(parentScreenId == 9)
            {
                // Under parent 9 any select closes the screen by popping the stack.
                this.closeMenu();
            }
            else if(parentScreenId == 10)
            {
                // Parent 10 chains result screens: 35 to 36, then 37, 38 or 39, then 40, and from
                // 40 either 41 or back to event screen 27.
                switch(currentScreenId)
                {
                    case 35:
                        this.setScreen(36);
                        break;
                    case 36:
                        if(!this.isCurrentPassed())
                        {
                            this.stepAttack();
                        }
                        else
                        {
                            // levelUnlocked skips the bonus screens; otherwise bonusReady picks 38
                            // over 37.
                            if(this.levelUnlocked)
                            {
                                this.setScreen(39);
                            }
                            else
                            {
                                if(!this.bonusReady)
                                {
                                    this.setScreen(37);
                                }
                                else
                                {
                                    this.setScreen(38);
                                }
                            }
                        }
                        break;
                    case 37:
                    case 38:
                        this.setScreen(39);
                        break;
                    case 39:
                        if(!this.isCurrentPassed())
                        {
                            this.stepAttack();
                        }
                        else
                        {
                            this.setScreen(40);
                        }
                        break;
                    case 40:
                        if(!this.isCurrentPassed())
                        {
                            this.stepAttack();
                        }
                        else
                        {
                            // columnCount2 is cleared on leaving screen 40 on either branch.
                            this.columnCount2 = 0;

                            if(levelUnlocked)
                            {
                                this.setScreen(41);
                            }
                            else
                            {
                                // Without an unlocked level the stack top becomes 3 and play
                                // resumes on screen 27 with eventNumber at delay.
                                this.setTop(3);

                                this.eventNumber = this.delay;
                                this.setScreen(27);
                            }
                        }
                        break;
                    case 41:
                        // The unlock is used up here. With text a score request follows with
                        // isDead set, so screen 62 later leads to 6; without text screen 13 is
                        // shown.
                        this.levelUnlocked = false;
                        if(this.isOnlineEnabled())
                        {
                            this.setTop(3);

                            this.isDead = true;
                            this.openWaitDialog(62, 6);
                            this.navigator.requestBoard("", 0, 10, this);
                        }
                        else
                        {
                            this.setTop(3);
                            this.setScreen(13);
                        }
                        break;
                    case 42:
                        if(!this.isCurrentPassed())
                        {
                            this.stepAttack();
                        }
                        else
                        {
                            this.setScreen(44);
                        }
                        break;
                    case 43:
                        // With text the flow returns to 24 directly. Otherwise insertRecent is
                        // tried with the event, pendingText and curPosition; -1 returns to 24 and
                        // any other result opens 48.
                        if(isOnlineEnabled())
                        {
                            this.setTop(3);
                            this.setScreen(24);
                        }
                        else
                        {
                            if(this.insertRecent(this.eventNumber, this.pendingText, this
                                .curPosition, false) == -1)
                            {
                                this.setTop(3);
                                this.setScreen(24);
                            }
                            else
                            {
                                this.setScreen(48);
                            }
                        }
                        break;
                    case 44:
                        // Pages first, then routes exactly like screen 43.
                        if(!this.isCurrentPassed())
                        {
                            this.stepAttack();
                        }
                        else
                        {
                            if(isOnlineEnabled())
                            {
                                this.setTop(3);
                                this.setScreen(24);
                            }
                            else
                            {
                                if(this.insertRecent(this.eventNumber, this.pendingText, this
                                    .curPosition, false) == -1)
                                {
                                    this.setTop(3);
                                    this.setScreen(24);
                                }
                                else
                                {
                                    this.setScreen(48);
                                }
                            }
                        }
                        break;
                    default:
                        if(this.isOnlineEnabled())
                        {
                            switch(currentScreenId)
                            {
                                // Screens 75 and 78 under parent 10 go to 36 after the last page.
                                case 75:
                                case 78:
                                    if(this.isCurrentPassed())
                                    {
                                        this.setScreen(36);
                                    }
                                    else
                                    {
                                        this.stepAttack();
                                    }
                                    break;
                                case 77:
                                case 79:
                                    if(this.isCurrentPassed())
                                    {
                                        // After the last page, demo mode leads to 74, or under SPR
                                        // and NXT to startUpload(78, 36) and a screen request; outside
                                        // demo mode it goes to getResultScreen().
                                        if(this.demoMode)
                                        {
                                            if(!this.categoryCode.equals("SPR") &&
                                                !this.categoryCode.equals("NXT"))
                                            {
                                                this.setScreen(74);
                                            }
                                            else
                                            {
                                                this.startUpload(78, 36);
                                                this.uploadScore(this.getTotalScore(), null, "", true);
                                            }
                                        }
                                        else
                                        {
                                            this.setScreen(this.getResultScreen());
                                        }
                                    }
                                    else
                                    {
                                        this.stepAttack();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                }
            }
            else if(parentScreenId == 4)
            {
                // Under parent 4 only the paged screens and screen 69 react to select.
                int actionType = currentItem.getSelectedIndex();
                switch(currentScreenId)
                {
                    case 12:
                    case 16:
                    case 17:
                    case 18:
                        // Same paging rule as under parent 3: the left key is removed once the
                        // last part shows.
                        if(!this.isCurrentPassed())
                        {
                            this.stepAttack();
                            if(this.isCurrentPassed())
                            {
                                this.softKeyLeft = null;
                            }
                        }
                        break;
                    case 69:
                        // Action 4 saves options only when optionsUnsaved is set and then closes the
                        // screen; action 5 opens 71.
                        if(actionType == 4)
                        {
                            if(this.optionsUnsaved)
                            {
                                this.saveOptions(-1);
                            }
                            this.closeMenu();
                        }
                        else if(actionType == 5)
                        {
                            this.setScreen(71);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // -4 bedeutet: kein Bildschirmwechsel
        else if(nextSlot != -4)
        {
            // Any slot other than -1 and -4 is used directly as the next screen id.
            this.setScreen(nextSlot);
        }
    }

/*
 * Routes menu and dialog commands, reacts to game-state changes, and builds the dialog screens for
 * results, rankings, unlock notices, name entry and online prompts. handleCommand reads
 * peekStack(): state 3 goes to handleMainMenuCommand, state 4 to the in-race menu, and state 10
 * to the results flow; commands in other states are ignored. transitionState loads or drops
 * resources and picks the first screen of the state being entered. createScreen assembles a screen
 * with beginText, queueText and finishBuild, then copies its soft-key commands into public fields.
 * Online work always starts with openWaitDialog or startUpload, followed by a call that
 * passes this as the callback.
 */

    private Object paintLock;
    /**
     * Scratch buffer handed to formatTime for the timer box; paint draws characters 1 to 7 of the
     * returned array.
     */
    protected char[] textBuffer;
    private Vector eventQueue;
    private int[] keyStateTable;
    private long lastFrameTime;
    private int[] trackTiles;
    private char[][] helpTexts;
    private int[] segmentY;
    private boolean isPaused;
    private int[] segmentX;
    private int[] segmentZ;
    private int[] palette;
    private int raceIndex;
    private byte[] trackBytes;
    private int[] carStates;
    private short[] opponentSpeeds;
    private byte[] opponentLanes;
    private byte[] opponentFlags;
    private int cameraOffset;
    private byte[] roadTypes;
    private int[] roadCurves;
    private short[] roadHeights;
    private short[] roadWidths;
    private byte[] sceneryTypes;
    private int[] sceneryPositions;
    private byte[] sceneryFlags;
    private short[] sceneryX;
    private short[] sceneryY;
    private byte[] surfaceTypes;
    /**
     * Screen restored when the main menu state is re-entered from state 9.
     */
    private int lastKeyCode;
    private int[] checkpointPositions;
    private int[] segmentLengths;
    /**
     * Points needed for each unlock stage; bonusIndex indexes it, and an index past the end means
     * every stage is unlocked.
     */
    private int[] lapLimits;
    private int deviceType;
    /**
     * Points awarded per finishing place, indexed by currentRound - 1.
     */
    private short[] levelFactors;
    int[] opponentPositions;
    int[] opponentTimes;
    int lapCount;
    int viewWidth;
    /**
     * Pixel height of the content area, written by showMenu and read by paintItem both to test for
     * overflow and to place the down arrow.
     */
    int viewHeight;
    int collisionCount;
    boolean raceFinished;
    int[] splitTimes;
    int[] ghostX;
    int[] ghostY;
    /**
     * Race number, counted from 1, of the standings last built on screens 39 and 40.
     */
    int shownRaceNumber;
    boolean needsRepaint;
    Image trackImage;
    int[] opponentDistances;
    int[] opponentLaps;
    int menuSelection;
    int raceTime;
    /**
     * Consumed once: the hint is shown on the first restart of the race after it is set.
     */
    boolean pendingHint;
    int rewardCount;

    /**
     * Handles commands while the game is in the main menu state; id is the id of the screen that
     * sent the command and command is the command object, compared by identity. Most branches end by
     * calling setScreen, and a break means the command is ignored.
     */
    public final void handleMainMenuCommand(BitmapFont menu, int id, Object command) {
        switch (id) {
            // Screens 0 and 17 only react to back, which returns to screen 15.
            case 0:
            case 17:
                if (command == backCmd) {
                    setScreen(15);
                    return;
                }
                break;
            // Sound prompt: yes turns sound on and no turns it off; any other command leaves the
            // setting alone. The settings are then saved, and screen 23 is shown if saving fails.
            case 1:
                if (command != yesCommand) {
                    if (command == cancelCommand) {
                        setSoundEnabled(false);
                    }
                } else {
                    setSoundEnabled(true);
                }
                if (saveOptions(-1)) {
                    if (isOnlineEnabled()) {
                        // A stored, non-empty player name skips the account check. Otherwise the
                        // wait screen is started with 51 as the target, and the service reports
                        // back through this object.
                        if (getTruncatedText(false) != null && getTruncatedText(false).length != 0) {
                            setScreen(51);
                            return;
                        }
                        openWaitDialog(51, 56);
                        navigator.requestNickname(this);
                        return;
                    }
                    setScreen(5);
                    return;
                }
                setScreen(23);
                return;
            case 8:
                setScreen(7);
                return;
            case 9:
                // The settings and progress are saved before the catalog link from the app
                // property is opened, so nothing is lost if the platform leaves the application.
                if (hasCatalogUrl() && command == yesCommand) {
                    saveOptions(-1);
                    saveProgressRecord(-1);
                    openUrl(MainMidlet.instance.getAppProperty("UNITYGAMECATALOGURL"));
                    return;
                }
                break;
            case 19:
                // Quitting saves settings, and saves the online state only in online play, before
                // destroyApp(true) ends the MIDlet.
                if (command == yesCommand) {
                    saveOptions(-1);
                    if (!awaitingReply) {
                        saveProgressRecord(-1);
                    }
                    MainMidlet.instance.destroyApp(true);
                    return;
                }
                break;
            case 21:
                // Starting a championship resets it first. In online play the stored player name
                // is reused and name entry screen 22 is skipped; otherwise name editing is
                // switched on.
                if (command == yesCommand) {
                    resetState();
                    demoMode = true;
                    if (isOnlineEnabled() && !awaitingReply) {
                        pendingText = getTruncatedText(false);
                        setScreen(24);
                        return;
                    }
                    autoFire = true;
                    setScreen(22);
                    return;
                }
                if (command == cancelCommand) {
                    setScreen(6);
                    return;
                }
                break;
            case 22:
                // Name entry: ok with empty text does nothing; otherwise pendingText shares the
                // inputText array and track selection follows.
                if (command != backCommand) {
                    if (command == altCommand) {
                        deleteInputChar();
                        return;
                    }
                    if (command == backCmd) {
                        pendingText = new char[0];
                        setScreen(6);
                        return;
                    }
                    break;
                }
                if (inputText.length > 0) {
                    pendingText = inputText;
                    setScreen(24);
                    return;
                }
                break;
            case 24:
                // Track selection: select outside a championship starts from the last unlocked
                // track, while back clears the championship name and returns to screen 6.
                if (command != backSoftKey) {
                    if (command != backCmd) {
                        if (command == backCmd) {
                            if (demoMode) {
                                pendingText = new char[0];
                            }
                            setScreen(6);
                        }
                        break;
                    }
                    if (demoMode) {
                        pendingText = new char[0];
                    }
                    setScreen(6);
                    return;
                }
                if (!demoMode) {
                    // In a championship eventNumber is left as is, so the track sequence set for
                    // the championship is kept.
                    eventNumber = bonusSeconds;
                }
                setScreen(26);
                return;
            // These screens take no commands here.
            case 25:
            case 28:
            case 29:
                break;
            case 26:
                if (command == backCmd) {
                    setScreen(24);
                    return;
                }
                break;
            case 27:
                if (command == backCmd) {
                    setScreen(6);
                    return;
                }
                break;
            case 32:
                // After screen 32, a championship continues to screen 33 and a single race to
                // screen 72.
                if (command == backCommand) {
                    if (demoMode) {
                        setScreen(33);
                        return;
                    }
                    setScreen(72);
                    return;
                }
                break;
            case 33:
                if (command == backCommand) {
                    setScreen(27);
                    return;
                }
                break;
            case 49:
                // Only yes wipes and saves progress, with slot 0, but either answer returns to
                // screen 7.
                if (command == yesCommand) {
                    resetProgress();
                    saveProgressRecord(0);
                }
                setScreen(7);
                return;
            default:
                // Online-only screens are answered only while online is enabled; otherwise their
                // commands are ignored.
                if (isOnlineEnabled()) {
                    switch (id) {
                        case 50:
                            if (command == cancelStyle) {
                                // The pending request is cancelled before the screen that started
                                // it is shown again.
                                restartWorker();
                                setScreen(returnScreen);
                                return;
                            }
                            break;
                        case 51:
                            {
                                // Choice by list row: row 0 plays online and row 1 offline, and
                                // both go on to screen 5; other rows are ignored.
                                int selected = menu.getSelected();
                                if (selected == 0) {
                                    awaitingReply = false;
                                    setScreen(5);
                                    return;
                                }
                                if (selected == 1) {
                                    awaitingReply = true;
                                    setScreen(5);
                                    return;
                                }
                                break;
                            }
                        case 52:
                            if (command == backSoftKey) {
                                // Row 0 goes to name entry for sign-in; any other row switches to
                                // offline play.
                                if (menu.getSelected() == 0) {
                                    setScreen(53);
                                    return;
                                }
                                awaitingReply = true;
                                setScreen(5);
                                return;
                            }
                            break;
                        case 53:
                            if (command == backSoftKey) {
                                // these platforms also ask for a password
                                if (!categoryCode.equals("CNG") && !categoryCode.equals("SPR") && !categoryCode.equals("NXT")) {
                                    openWaitDialog(53, 53);
                                    // A sign-in with a name only passes null as the password.
                                    navigator.requestSubmit(new String(inputText), null, this);
                                    return;
                                }
                                setScreen(54);
                                return;
                            }
                            if (command == altCommand) {
                                deleteInputChar();
                                return;
                            }
                            if (command == backCmd) {
                                setScreen(52);
                                return;
                            }
                            break;
                        case 54:
                            {
                                if (command == backSoftKey) {
                                    openWaitDialog(54, 54);
                                    // Sign-in with both the typed name and the typed password,
                                    // each turned into a new String.
                                    navigator.requestSubmit(new String(inputText), new String(inputTextAlt), this);
                                    return;
                                }
                                if (command != altCommand) {
                                    if (command == backCmd) {
                                        setScreen(53);
                                        return;
                                    }
                                    break;
                                }
                                deleteCharAlt();
                                return;
                            }
                        case 58:
                            {
                                if (command != backSoftKey) {
                                    setScreen(65);
                                    return;
                                }
                                // The list runs from the highest rating down: row 0 gives 10 and
                                // row 9 gives 1. Any command other than select skips rating and
                                // goes to screen 65.
                                int rating = 10 - menu.getSelected();
                                openWaitDialog(58, 58);
                                navigator.requestRating(rating, null, this);
                                return;
                            }
                        case 81:
                        case 82:
                            // Score board prompts: ok moves the game to state 6, and any other
                            // command returns 81 to screen 30 and 82 to screen 31.
                            if (command != backCommand) {
                                int next;
                                if (id != 82) {
                                    next = 30;
                                } else {
                                    next = 31;
                                }
                                setScreen(next);
                                return;
                            }
                            setTop(6);
                            return;
                        case 83:
                        case 84:
                            if (command == yesCommand) {
                                // Yes opens score screen 81 or 82 behind the wait screen. Device
                                // type 12 shows local scores, and every other device requests the
                                // online board whose key is "rally" plus the track number; for
                                // example, track 3 gives "rally3".
                                if (deviceType != 12) {
                                    int next;
                                    if (id != 84) {
                                        next = 81;
                                    } else {
                                        next = 82;
                                    }
                                    openWaitDialog(next, 85);
                                    navigator.requestBoard(new StringBuffer().append("rally").append(Integer.toString(eventNumber)).toString(),
                                            0, 1, this);
                                    return;
                                }
                                int next;
                                if (id != 84) {
                                    next = 81;
                                } else {
                                    next = 82;
                                }
                                openWaitDialog(next, 85);
                                startRally();
                                return;
                            }
                            if (command == cancelCommand) {
                                // No skips the scores and moves straight to state 6.
                                setTop(6);
                                return;
                            }
                            break;
                        case 85:
                            if (command == backCommand) {
                                setTop(6);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Entry point for screen commands; it routes by the current game state, and states other than
     * 3, 4 and 10 ignore every command.
     */
    public final void handleCommand(BitmapFont menu, int id, Object command) {
        int state = peekStack();
        if (state == 3) {
            handleMainMenuCommand(menu, id, command);
            return;
        }
        if (state == 4) {
            switch (id) {
                // Pause menu back: settings are saved only if they changed, then the menu closes.
                // Any other command returns here, so it never falls through to the setScreen
                // below.
                case 69:
                    if (command == backCmd) {
                        if (optionsUnsaved) {
                            saveOptions(-1);
                        }
                        closeMenu();
                        return;
                    }
                    return;
                case 70:
                    // Quit confirmed: the race is released, settings are saved if changed, sounds
                    // are stopped and the menu is closed before going back to state 2.
                    if (command == yesCommand) {
                        releaseRace();
                        if (optionsUnsaved) {
                            saveOptions(-1);
                        }
                        stopSound();
                        closeMenu();
                        setTop(2);
                        return;
                    }
                    break;
                case 71:
                case 72:
                    {
                        // Restart prompts: yes saves changed settings and restarts the race. A
                        // refusal on 72 leaves the race for screen 27, while on 71 it breaks to
                        // the pause menu.
                        if (command != yesCommand) {
                            if (id != 71) {
                                releaseRace();
                                stopSound();
                                closeMenu();
                                setTop(2);
                                setScreen(27);
                                return;
                            }
                            break;
                        }
                        if (optionsUnsaved) {
                            saveOptions(-1);
                        }
                        setRaceState(1);
                        closeMenu();
                        return;
                    }
                default:
                    return;
            }
            // Reached only through a break, when 70 or 71 was refused: the pause menu screen 69 is
            // shown again.
            setScreen(69);
            return;
        }
        if (state == 10) {
            switch (id) {
                case 40:
                    // From screen 40, back shows the other ranking screen, 39.
                    if (command == backCmd) {
                        setScreen(39);
                        return;
                    }
                    break;
                case 48:
                    // High score entry: ok with a non-empty name stores raceTime for eventNumber
                    // and returns to track selection in the main menu. Empty ok and back are
                    // ignored, so the player cannot leave without a name.
                    if (command == backCommand) {
                        if (inputText.length > 0) {
                            insertRecent(eventNumber, inputText, raceTime, true);
                            setTop(3);
                            setScreen(24);
                            return;
                        }
                        break;
                    }
                    if (command == altCommand) {
                        deleteInputChar();
                        return;
                    }
                    if (command == backCmd) {
                        return;
                    }
                    break;
                default:
                    if (isOnlineEnabled()) {
                        switch (id) {
                            case 50:
                                if (command == cancelStyle) {
                                    restartWorker();
                                    setScreen(returnScreen);
                                    return;
                                }
                                break;
                            case 74:
                                // Championship upload prompt: no goes straight to screen 36; yes
                                // uploads the total score with no lap data or board key, showing
                                // 36 when done.
                                if (command != yesCommand) {
                                    setScreen(36);
                                    return;
                                }
                                startUpload(74, 36);
                                uploadScore(getTotalScore(), null, "", true);
                                return;
                            case 76:
                                // Race upload prompt: yes sends raceTime with the encoded lap
                                // times to the board of the track, "rally" plus its number, and
                                // screen 80 follows the upload.
                                if (command == yesCommand) {
                                    startUpload(79, 80);
                                    uploadScore(raceTime, encodeLapTimes(positionHistory),
                                            new StringBuffer().append("rally").append(Integer.toString(eventNumber)).toString(),
                                            false);
                                    return;
                                }
                                // Refusing the race upload in a championship still offers the
                                // total score: SPR and NXT upload it at once, other platforms ask
                                // on screen 74 first.
                                if (demoMode) {
                                    if (!categoryCode.equals("SPR") && !categoryCode.equals("NXT")) {
                                        setScreen(74);
                                        return;
                                    }
                                    startUpload(78, 36);
                                    uploadScore(getTotalScore(), null, "", true);
                                    return;
                                }
                                setScreen(getResultScreen());
                                return;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Drops what race loading steps 6 to 12 load and transitionState does not drop itself: the car
     * sprites, the track tables and the road rows. Loading a race sets them again.
     */
    private void releaseRace() {
        opponentSprite = null;
        carSize = null;
        trackSegments = null;
        segmentFirstElement = null;
        segmentLastElement = null;
        cornerFlags = null;
        codeLengths = null;
        segmentHill = null;
        segmentCurve = null;
        elementOffsets = null;
        elementTypes = null;
        elementX = null;
        triggerSegments = null;
        triggerOffsets = null;
        triggerTypes = null;
        objectX = null;
        objectY = null;
        objectTypes = null;
        objectModes = null;
        commands = null;
        hillsImage = null;
        rowCenterX = null;
        rowStripe = null;
        rowScale = null;
    }

    /**
     * Wipes the progress back to what start-up has before the saved record is read: the
     * championship and unlock state, the unlocked tracks and the best splits.
     */
    private void resetProgress() {
        resetState();
        resetCounters();
        initTable();
    }

    /**
     * Runs on each game-state change; it switches on toState, the state entered, and checks fromState, the
     * state it comes from. Each state loads or drops its resources here and chooses the screen
     * shown first.
     */
    private void transitionState(int fromState, int toState) {
        switch (toState) {
            case 1:
                // Start-up state: loads a fixed set of resources in this order.
                loadResource(14);
                loadResource(18);
                loadResource(1);
                loadResource(2);
                loadResource(19);
                loadResource(16);
                loadResource(0);
                loadResource(15);
                loadResource(17);
                loadResource(3);
                loadResource(4);
                return;
            case 2:
            case 11:
                // Leaving any of the race states 4, 5 or 6 drops every race array, image and
                // overlay so the memory can be reclaimed, and resets the collision count and
                // finished flag.
                if (fromState == 4 || fromState == 5 || fromState == 6) {
                    // release the race data
                    raceTexts = null;
                    trackBytes = null;
                    segmentX = null;
                    segmentY = null;
                    segmentZ = null;
                    segmentLengths = null;
                    surfaceTypes = null;
                    roadHeights = null;
                    roadWidths = null;
                    opponentPositions = null;
                    opponentDistances = null;
                    opponentLaps = null;
                    opponentTimes = null;
                    tileSprites = null;
                    trackTiles = null;
                    roadTypes = null;
                    roadCurves = null;
                    sceneryTypes = null;
                    sceneryPositions = null;
                    sceneryFlags = null;
                    sceneryX = null;
                    sceneryY = null;
                    elementSprites = null;
                    checkpointPositions = null;
                    opponentSpeeds = null;
                    opponentLanes = null;
                    opponentFlags = null;
                    trackImage = null;
                    carStates = null;
                    playerSprite = null;
                    ghostX = null;
                    ghostY = null;
                    effectsSprite = null;
                    splitTimes = null;
                    collisionCount = 0;
                    raceFinished = false;
                    hudElements = null;
                    releaseRace();
                }
                // Soft commands are cleared in every case, so no key stays bound to a screen that
                // has gone.
                softKeyLeft = null;
                softKeyRight = null;
                loadResource(4);
                return;
            case 3:
                // The main menu opens on a screen chosen by where the game came from: 6 after
                // state 2, the language or title screen after start-up, 7 after state 7, 1 after
                // state 8, and the saved lastKeyCode after state 9.
                if (fromState != 2) {
                    if (fromState != 1) {
                        if (fromState != 7) {
                            if (fromState == 8) {
                                setScreen(1);
                                return;
                            }
                            if (fromState == 9) {
                                setScreen(lastKeyCode);
                                return;
                            }
                            break;
                        }
                        setScreen(7);
                        return;
                    }
                    if (languageIndex != -1) {
                        setScreen(1);
                        return;
                    }
                    setScreen(0);
                    return;
                }
                setScreen(6);
                return;
            case 4:
                // Entering the pause state from state 5 first pauses the game; from state 6 it
                // only shows the menu, and from any other state nothing is shown.
                if (fromState != 5 && fromState != 6) {
                    break;
                }
                if (fromState == 5) {
                    stopSound();
                }
                setScreen(69);
                return;
            case 6:
                // Entering state 6 drops the menu images, then falls through to the code shared
                // with states 5 and 10, where toState picks the branch.
                splashImage = null;
                pictureImage = null;
            case 5:
            case 10:
                if (toState != 5) {
                    if (toState == 6) {
                        // Race resources are reloaded except when resuming from the pause state 4.
                        // Coming from the main menu also drops the track texts, and resource 7 is
                        // loaded only for single races or the final round of a championship.
                        if (fromState != 4) {
                            releaseRace();
                            stopSound();
                            if (fromState == 3) {
                                helpTable = null;
                                releaseRace();
                            }
                            BitmapFont.clearCache();
                            loadResource(8);
                            loadResource(6);
                            loadResource(9);
                            if (!demoMode || allowRetry) {
                                loadResource(7);
                            }
                            loadResource(13);
                            loadResource(10);
                            loadResource(12);
                            loadResource(11);
                            loadResource(5);
                        }
                        // The countdown starts and the soft keys are cleared on every entry to
                        // state 6, including a resume from pause.
                        stopSoundAt(0);
                        softKeyLeft = null;
                        softKeyRight = null;
                        return;
                    }
                    if (toState == 10) {
                        // Results in a championship with online play: SPR and NXT upload the race
                        // at once, other platforms ask on screen 76, and offline play goes
                        // straight to standings screen 36.
                        if (demoMode) {
                            if (isOnlineEnabled() && !awaitingReply) {
                                if (!categoryCode.equals("SPR") && !categoryCode.equals("NXT")) {
                                    setScreen(76);
                                    return;
                                }
                                startUpload(79, 80);
                                uploadScore(raceTime, encodeLapTimes(positionHistory),
                                        new StringBuffer().append("rally").append(Integer.toString(eventNumber)).toString(),
                                        false);
                                return;
                            }
                            setScreen(36);
                            return;
                        }
                        // Single race results follow the same pattern, with the result screen from
                        // getResultScreen in place of 36.
                        if (isOnlineEnabled() && !awaitingReply) {
                            if (!categoryCode.equals("SPR") && !categoryCode.equals("NXT")) {
                                setScreen(76);
                                return;
                            }
                            startUpload(79, getResultScreen());
                            uploadScore(raceTime, encodeLapTimes(positionHistory),
                                    new StringBuffer().append("rally").append(Integer.toString(eventNumber)).toString(), false);
                            return;
                        }
                        setScreen(getResultScreen());
                    }
                } else if (fromState == 6) {
                    // Entering state 5 from 6 restarts the race and shows a pending hint once;
                    // coming from pause it restarts the countdown.
                    setRaceState(1);
                    if (pendingHint) {
                        pendingHint = false;
                        pushStack(4);
                        return;
                    }
                } else if (fromState == 4) {
                    stopSoundAt(0);
                    return;
                }
                break;
            case 7:
            // States 7 and 8 both need resources 0 and 4 only.
            case 8:
                loadResource(0);
                loadResource(4);
                return;
            case 9:
                setScreen(3);
                return;
            default:
                break;
        }
    }

    /**
     * Builds screen id; beginText starts a screen with its id, type, title, two numeric settings,
     * left and right commands and style, queueText adds each numbered row with optional fill-in
     * texts, and finishBuild finishes it. Some online ids start another step instead, and ids with
     * no case leave the screen null.
     */
    protected final BitmapFont createScreen(int id) {
        BitmapFont screen = null;
        switch (id) {
            case 35:
                // A one-line notice with only an ok command.
                beginText(id, 13, null, -2, -1, backCommand, null, mainFont);
                queueText(id, 0, getTextAt(42, stringTable, 0), null, -1, smallFont);
                screen = finishBuild();
                break;
            case 36:
            case 42:
            case 43:
                {
                    // Race result: track name, the player's formatted time and finishing place.
                    // Screen 36 also shows the points for that place; currentRound counts from
                    // 1, so first place reads levelFactors[0].
                    beginText(id, 12, getTextAt(43, stringTable, 0), -2, -1, backCommand, null, mainFont);
                    queueText(id, 0, getTextAt(countdown + eventNumber, stringTable, 0), null, -1, smallFont);
                    char[][] timeText = {formatTime(defaultValues[rowIndex], textBuffer, false)};
                    queueText(id, 1, getTextAt(46, stringTable, 0), timeText, -1, smallFont);
                    char[][] placeText = {Integer.toString(currentRound).toCharArray()};
                    queueText(id, 2, getTextAt(47, stringTable, 0), placeText, -1, smallFont);
                    if (id == 36) {
                        char[][] pointsText = {Integer.toString(levelFactors[currentRound - 1]).toCharArray()};
                        queueText(id, 3, getTextAt(52, stringTable, 0), pointsText, -1, smallFont);
                        char[][] bonusText = {Integer.toString(flagCount).toCharArray()};
                        queueText(id, 4, getTextAt(51, stringTable, 0), bonusText, -1, smallFont);
                    }
                    screen = finishBuild();
                    break;
                }
            case 37:
                beginText(id, 13, null, -2, -1, backCommand, null, mainFont);
                // Points still missing for the next unlock stage; for example, a threshold of 50
                // with 38 points shows 12. Once bonusIndex is past the last threshold, text 94 is
                // shown instead.
                if (bonusIndex <= lapLimits.length - 1) {
                    char[][] cs = {Integer.toString(lapLimits[bonusIndex] - totalCount()).toCharArray()};
                    queueText(id, 0, getTextAt(50, stringTable, 0), cs, -1, smallFont);
                } else {
                    queueText(id, 0, getTextAt(94, stringTable, 0), null, -1, smallFont);
                }
                screen = finishBuild();
                break;
            case 38:
                {
                    beginText(id, 13, null, -2, -1, backCommand, null, mainFont);
                    char[][] cs = new char[2][];
                    // Stage labels cycle through three texts and raise the number every three
                    // stages; bonusIndex 5 gives stage 4, text 54 and " 2".
                    int stage = bonusIndex - 1;
                    cs[0] = getTextAt(53 + stage % 3, stringTable, 0);
                    cs[1] = new StringBuffer().append(" ").append(stage / 3 + 1).toString().toString().toCharArray();
                    queueText(id, 0, getTextAt(48, stringTable, 0), cs, -1, smallFont);
                    screen = finishBuild();
                    break;
                }
            case 39:
                {
                    int row = 0;
                    beginText(id, 11, getTextAt(44, stringTable, 0), -2, -1, backCommand, null, mainFont);
                    // sortedOrder(false) is read from its end, so row 0 shows ranking[5]; exactly
                    // six rows are built, and each uses the driver's name text at 76 + driver
                    // index and that driver's time.
                    short[] ranking = sortedOrder(false);
                    for (; row < 6; row++) {
                        queueText(id, row, formatLine(row + 1, getTextAt(76 + ranking[5 - row], stringTable, 0), defaultValues[ranking[5 - row]], true), null, -1, smallFont);
                    }
                    screen = finishBuild();
                    shownRaceNumber = raceIndex + 1;
                    break;
                }
            case 40:
                {
                    int row = 0;
                    beginText(id, 11, getTextAt(45, stringTable, 0), -2, -1, backCommand, null, mainFont);
                    int place = 0;
                    short[] ranking = sortedOrder(true);
                    // Rows follow the ranking in order; with points 20, 15, 15 and 10 the places
                    // shown are 1, 2, 2 and 4.
                    for (; row < 6; row++) {
                        int rank = row + 1;
                        // tied scores share the place of the first of them
                        if (levelUnlocked) {
                            if (row > 0) {
                                if (finalPoints[ranking[row]] != finalPoints[ranking[row - 1]]) {
                                    place = rank;
                                }
                            } else {
                                place = rank;
                            }
                        } else if (row > 0) {
                            if (driverPoints[ranking[row]] != driverPoints[ranking[row - 1]]) {
                                place = rank;
                            }
                        } else {
                            place = rank;
                        }
                        char[] name = getTextAt(76 + ranking[row], stringTable, 0);
                        short points;
                        // The value shown matches the totals used for the place calculation above.
                        if (!levelUnlocked) {
                            points = driverPoints[ranking[row]];
                        } else {
                            points = finalPoints[ranking[row]];
                        }
                        queueText(id, row, formatLine(place, name, points, false), null, -1, smallFont);
                    }
                    screen = finishBuild();
                    // Records which race these standings belong to, as on screen 39.
                    shownRaceNumber = raceIndex + 1;
                    break;
                }
            case 41:
                {
                    beginText(id, 13, null, -2, -1, backCommand, null, mainFont);
                    char[][] cs = new char[2][];
                    short points;
                    // Player summary: points and race number fill the line, with text 56 after the
                    // first race and 57 after later ones.
                    if (!levelUnlocked) {
                        points = driverPoints[focusId];
                    } else {
                        points = finalPoints[focusId];
                    }
                    cs[0] = Integer.toString(points).toCharArray();
                    cs[1] = Integer.toString(raceIndex + 1).toCharArray();
                    if (raceIndex == 0) {
                        queueText(id, 1, getTextAt(56, stringTable, 0), cs, -1, smallFont);
                    } else {
                        queueText(id, 1, getTextAt(57, stringTable, 0), cs, -1, smallFont);
                    }
                    screen = finishBuild();
                    break;
                }
            case 44:
                beginText(id, 13, null, -2, -1, backCommand, null, mainFont);
                // Track unlock notice while bonusSeconds is below 16; past that, text 59 is
                // shown. Without a new stage the three stage fill-ins are empty, so all four slots
                // are still filled.
                if (bonusSeconds < 16) {
                    char[][] cs = new char[4][];
                    int stage = currentStep - 1;
                    cs[0] = getTextAt(countdown + bonusSeconds, stringTable, 0);
                    if (playerBeside) {
                        cs[1] = getTextAt(91, stringTable, 0);
                        // Same stage label scheme as screen 38, but based on currentStep.
                        cs[2] = getTextAt(53 + stage % 3, stringTable, 0);
                        cs[3] = new StringBuffer().append(" ").append(stage / 3 + 1).toString().toString().toCharArray();
                    } else {
                        cs[1] = "".toCharArray();
                        cs[2] = "".toCharArray();
                        cs[3] = "".toCharArray();
                    }
                    queueText(id, 0, getTextAt(49, stringTable, 0), cs, -1, smallFont);
                } else {
                    queueText(id, 0, getTextAt(59, stringTable, 0), null, -1, smallFont);
                }
                screen = finishBuild();
                break;
            case 45:
                // Yes or no prompt with a fixed text.
                beginText(id, 14, null, -2, -1, yesCommand, cancelCommand, mainFont);
                queueText(id, 1, getTextAt(19, stringTable, 0), null, -1, smallFont);
                screen = finishBuild();
                break;
            case 46:
                {
                    char[][] cs = new char[4][];
                    // Only the first of the four fill-ins, the reward count, is set; the others
                    // stay null.
                    cs[0] = Integer.toString(rewardCount).toCharArray();
                    char[][] cs1 = cs;
                    beginText(id, 14, null, -2, -1, yesCommand, cancelCommand, mainFont);
                    queueText(id, 1, getTextAt(92, stringTable, 0), cs1, -1, smallFont);
                    screen = finishBuild();
                    break;
                }
            case 47:
                beginText(id, 14, null, -2, -1, yesCommand, cancelCommand, mainFont);
                queueText(id, 1, getTextAt(93, stringTable, 0), null, -1, smallFont);
                screen = finishBuild();
                break;
            case 48:
                {
                    char[] shown = this.inputText;
                    // The underscore is added only to the text shown and never to inputText
                    // itself.
                    if (!canSubmit()) {
                        shown = concat(shown, new char[]{'_'});
                    }
                    int leftMode;
                    // With no text yet the screen has no ok or clear command and -3 in place of
                    // -1, so only typing can continue.
                    if (this.inputText.length != 0) {
                        leftMode = -1;
                    } else {
                        leftMode = -3;
                    }
                    Object leftCmd;
                    if (this.inputText.length == 0) {
                        leftCmd = null;
                    } else {
                        leftCmd = backCommand;
                    }
                    Object rightCmd;
                    if (this.inputText.length == 0) {
                        rightCmd = null;
                    } else {
                        rightCmd = altCommand;
                    }
                    beginText(id, 3, null, leftMode, -1, leftCmd, rightCmd, mainFont);
                    queueText(id, 0, getTextAt(58, stringTable, 0), null, -1, mainFont);
                    queueText(id, 1, shown, null, -1, mainFont);
                    screen = finishBuild();
                    break;
                }
            default:
                // Online screens are built only while online is enabled.
                if (isOnlineEnabled()) {
                    switch (id) {
                        case 50:
                            screen = buildConfirm();
                            break;
                        case 74:
                            beginText(74, 14, null, -1, -1, yesCommand, cancelCommand, mainFont);
                            // The upload question uses text 86 on CNG and text 87 everywhere else.
                            if (!categoryCode.equals("CNG")) {
                                queueText(74, 0, getTextAt(87, stringTable, 0), null, -1, smallFont);
                            } else {
                                queueText(74, 0, getTextAt(86, stringTable, 0), null, -1, smallFont);
                            }
                            screen = finishBuild();
                            break;
                        case 75:
                            beginText(75, 13, null, -2, -3, backCommand, null, mainFont);
                            queueText(75, 0, getTextAt(11, stringTable, 0), null, -1, smallFont);
                            screen = finishBuild();
                            break;
                        case 76:
                            beginText(76, 14, null, -1, -1, yesCommand, cancelCommand, mainFont);
                            if (!categoryCode.equals("CNG")) {
                                queueText(74, 0, getTextAt(85, stringTable, 0), null, -1, smallFont);
                            } else {
                                queueText(74, 0, getTextAt(83, stringTable, 0), null, -1, smallFont);
                            }
                            screen = finishBuild();
                            break;
                        case 77:
                            beginText(77, 13, null, -2, -3, backCommand, null, mainFont);
                            queueText(77, 0, getTextAt(82, stringTable, 0), null, -1, smallFont);
                            screen = finishBuild();
                            break;
                        case 78:
                            beginText(78, 13, null, -2, -3, backCommand, null, mainFont);
                            // Shows the server's message if one arrived, otherwise text 12 from
                            // table 1.
                            if (submitMessage == null) {
                                queueText(78, 0, getTextAt(12, stringTable, 1), null, -1, smallFont);
                            } else {
                                queueText(78, 0, submitMessage, null, -1, smallFont);
                            }
                            screen = finishBuild();
                            break;
                        case 79:
                            beginText(79, 13, null, -2, -3, backCommand, null, mainFont);
                            if (submitMessage == null) {
                                queueText(78, 0, getTextAt(84, stringTable, 0), null, -1, smallFont);
                            } else {
                                queueText(79, 0, submitMessage, null, -1, smallFont);
                            }
                            screen = finishBuild();
                            break;
                        case 80:
                            {
                                // After a race upload a championship goes on to its total score,
                                // sent at once on SPR and NXT and after asking on screen 74
                                // elsewhere; a single race builds and shows its result screen.
                                if (demoMode) {
                                    if (!categoryCode.equals("SPR") && !categoryCode.equals("NXT")) {
                                        screen = createScreen(74);
                                        setScreen(74);
                                        break;
                                    }
                                    startUpload(78, 36);
                                    uploadScore(getTotalScore(), null, "", true);
                                    screen = currentItem;
                                    break;
                                }
                                int next = getResultScreen();
                                screen = createScreen(next);
                                setScreen(next);
                                break;
                            }
                        default:
                            break;
                    }
                }
                break;
        }
        // Except for screen 8, the built screen's commands in slots 4 and 5 become the current
        // soft-key commands.
        if (id != 8) {
            softKeyLeft = screen.data[4];
            softKeyRight = screen.data[5];
        }
        return screen;
    }


	private Vector pendingItems;
	private boolean paused;
	private char[][] textLines;
	private boolean redraw;
	private int mode;
	private int offset;
	private byte[] rawData;
	/**
	 * Lines drawn just above the soft keys on type 8 screens; showMenu takes their height out of
	 * viewHeight.
	 */
	char[][] footerLines;
	BitmapFont resultList;

	protected final BitmapFont buildScreen(final int nScreen) {
		switch (nScreen) {
		case 0:
			this.beginText(0, 1, null, -2, -3, this.backSoftKey, this.backCmd, mainFont);
			this.queueText(0, 0, getTextAt(112, helpTable, 1), null, -1, mainFont);
			this.queueText(0, 1, getTextAt(113, helpTable, 1), null, -1, mainFont);
			this.queueText(0, 2, getTextAt(114, helpTable, 1), null, -1, mainFont);
			this.queueText(0, 3, getTextAt(115, helpTable, 1), null, -1, mainFont);
			this.queueText(0, 4, getTextAt(116, helpTable, 1), null, -1, mainFont);
			return this.finishBuild();
		case 1: {
			this.beginText(1, 14, null, -2, -1, yesCommand, cancelCommand, mainFont);
			final char[][] texts = new char[1][];
			texts[0] = Integer.toString(currentPage).toCharArray();

			int stringId;
			if (!soundOn) {
				if (currentPage > 1) {
					stringId = 99;
				} else {
					stringId = 97;
				}
			} else if (currentPage <= 1) {
				stringId = 98;
			} else {
				stringId = 100;
			}

			this.queueText(1, 0, getTextAt(stringId, helpTable, 1), texts, -1, smallFont);
			final BitmapFont help = this.finishBuild();
			help.setMinDuration(1000);
			return help;
		}
		case 2:
		case 8:
		case 28:
		case 29:
		case 86:
		case 87:
			break;
		case 4: {
			this.beginText(4, 5, null, -3, -3, this.backCommand, this.backCmd, mainFont);
			if (blinkOn) {
				this.queueText(4, 0, getTextAt(96, helpTable, 1), null, -1, mainFont);
			} else {
				this.queueText(4, 0, new char[0], null, -1, mainFont);
			}
			final BitmapFont splash = this.finishBuild();
			splash.setMinDuration(600);
			splash.setTimeout(10000);
			return splash;
		}
		case 5: {
			this.beginText(5, 6, null, -3, -3, this.backCommand, this.backCmd, mainFont);
			if (!blinkOn) {
				this.queueText(5, 0, new char[0], null, -1, mainFont);
			} else {
				this.queueText(5, 0, getTextAt(96, helpTable, 1), null, -1, mainFont);
			}
			this.queueText(5, 0, getTextAt(206, helpTable, 1), null, -1, smallFont);
			final BitmapFont splash = this.finishBuild();
			splash.setMinDuration(600);
			splash.setTimeout(2000);
			return splash;
		}
		case 6: {
			this.splashImage = null;
			this.pictureImage = null;
			if (optionsUnsaved) {
				saveOptions(-1);
			}
			this.beginText(6, 15, getTextAt(103, helpTable, 1), -2, 19,
					this.backSoftKey, menuCommand, mainFont);
			if (this.pendingText.length != 0) {
				this.queueText(6, 0, getTextAt(168, helpTable, 1), null, -1, mainFont);
			}
			if (this.pendingText.length == 0) {
				this.queueText(6, 2, getTextAt(169, helpTable, 1), null, -1, mainFont);
			} else {
				this.queueText(6, 2, getTextAt(169, helpTable, 1), null, 21, mainFont);
			}
			this.queueText(6, 1, getTextAt(170, helpTable, 1), null, -1, mainFont);
			if (isOnlineEnabled() && !awaitingReply) {
				if (!categoryCode.equals("") && !categoryCode.equals("")) {
					if (!categoryCode.equals("")) {
						this.queueText(6, 65, getTextAt(144, helpTable, 1), null, 65, mainFont);
					} else {
						this.queueText(6, 65, getTextAt(137, helpTable, 1), null, 65, mainFont);
					}
				} else {
					this.queueText(6, 65, getTextAt(119, helpTable, 1), null, 65, mainFont);
				}
			}
			this.queueText(6, 4, getTextAt(110, helpTable, 1), null, 7, mainFont);
			if (hasCatalogUrl()) {
				this.queueText(6, 5, getTextAt(111, helpTable, 1), null, 9, mainFont);
			}
			if (!isOnlineEnabled()) {
				this.queueText(6, 6, getTextAt(172, helpTable, 1), null, 10, mainFont);
			}
			this.queueText(6, 7, getTextAt(9, stringTable, 0), null, 15, mainFont);
			this.queueText(6, 8, getTextAt(109, helpTable, 1), null, 18, mainFont);
			this.queueText(6, 9, getTextAt(108, helpTable, 1), null, 19, mainFont);

			final BitmapFont menu = this.finishBuild();

			this.eventNumber = 0;
			rowIndex = 0;

			return menu;
		}
		case 7: {
			this.beginText(7, 1, getTextAt(110, helpTable, 1), -2, 6, this.backSoftKey, this.backCmd, mainFont);
			this.queueText(7, 0, getTextAt(106, helpTable, 1), null, -1, mainFont);
			final char[] text = getTextAt(28, stringTable, 0);
			final char[][] texts = new char[1][];
			char[] state;
			if (!soundOn) {
				state = getTextAt(27, stringTable, 0);
			} else {
				state = getTextAt(26, stringTable, 0);
			}
			texts[0] = state;
			this.queueText(7, 1, text, texts, -1, mainFont);
			this.queueText(7, 2, getTextAt(204, helpTable, 1), null, 49, mainFont);
			return this.finishBuild();
		}
		case 9:
			if (hasCatalogUrl()) {
				this.beginText(9, 14, null, -1, 6, yesCommand, cancelCommand, mainFont);
				this.queueText(9, 0, getTextAt(101, helpTable, 1), null, -1, smallFont);
				return this.finishBuild();
			}
			break;
		case 10:
			this.beginText(10, 1, getTextAt(172, helpTable, 1), -2, 6, this.backCommand, this.backCmd, mainFont);
			this.queueText(10, 0, getTextAt(172, helpTable, 1), null, 12, mainFont);
			this.queueText(10, 1, getTextAt(173, helpTable, 1), null, 11, mainFont);
			return this.finishBuild();
		case 11:
			this.beginText(11, 1, getTextAt(173, helpTable, 1), 14, 10, this.backCommand, this.backCmd, mainFont);
			for (int n = 0; n < 16; n++) {
				this.queueText(11, 0, getTextAt(countdown + n, stringTable, 0), null, -1, mainFont);
			}
			return this.finishBuild();
		case 12:
			return buildMenu(12, this.backCommand, -2, this.backCmd, 10);
		case 13:
			return buildMenu(13, this.backCommand, -2, null, -3);
		case 14: {
			int n = 0;
			final Object backCommand = this.backCommand;
			final Object backCmd = this.backCmd;
			final int listIndex = currentItem.getSelected();
			this.beginText(14, 7, getTextAt(countdown + listIndex, stringTable, 0), -2, 11,
					backCommand, backCmd, mainFont);
			final int length = difficultyScores[listIndex].length;
			for (; n < length; n++) {
				this.queueText(14, n + 1,
						formatLine(n + 1, dialogScripts[listIndex][n], difficultyScores[listIndex][n], true),
						null, -1, smallFont);
			}
			return this.finishBuild();
		}
		case 15:
			return buildSubMenu(nScreen, 6);
		case 16:
		case 17:
			return buildSubMenu(nScreen, 15);
		case 18: {
			final char[][] info = new char[3][];
			String name = MainMidlet.instance.getAppProperty("MIDlet-Name");
			if (name == null) {
				name = "??";
			}
			info[0] = name.toCharArray();
			String version = MainMidlet.instance.getAppProperty("MIDlet-Version");
			if (version == null) {
				version = "?.?.?";
			}
			info[1] = version.toCharArray();
			String vendor = MainMidlet.instance.getAppProperty("MIDlet-Vendor");
			if (vendor == null) {
				vendor = "??";
			}
			info[2] = vendor.toCharArray();
			return buildOption(18, 9, 6, helpTable, 1, 107, info, getTextAt(109, helpTable, 1));
		}
		case 19:
			this.beginText(19, 14, null, -1, 6, yesCommand, cancelCommand, mainFont);
			this.queueText(19, 0, getTextAt(105, helpTable, 1), null, -1, smallFont);
			return this.finishBuild();
		case 20:
			this.beginText(20, 1, getTextAt(106, helpTable, 1), -2, 7, this.backSoftKey, this.backCmd, mainFont);
			this.queueText(20, 0, getTextAt(112, helpTable, 1), null, -1, mainFont);
			this.queueText(20, 1, getTextAt(113, helpTable, 1), null, -1, mainFont);
			this.queueText(20, 2, getTextAt(114, helpTable, 1), null, -1, mainFont);
			this.queueText(20, 3, getTextAt(115, helpTable, 1), null, -1, mainFont);
			this.queueText(20, 4, getTextAt(116, helpTable, 1), null, -1, mainFont);
			return this.finishBuild();
		case 21: {
			isOnlineEnabled();
			this.beginText(21, 14, null, -1, 6, yesCommand, cancelCommand, mainFont);
			this.queueText(21, 0, getTextAt(171, helpTable, 1), null, -1, mainFont);
			return this.finishBuild();
		}
		case 22: {
			char[] keyword = this.inputText;
			if (!this.canSubmit()) {
				keyword = concat(keyword, new char[] {});
			}
			int focus;
			if (this.inputText.length != 0) {
				focus = -1;
			} else {
				focus = -3;
			}
			Object command;
			if (this.inputText.length != 0) {
				command = this.backCommand;
			} else {
				command = null;
			}
			Object title;
			if (this.inputText.length != 0) {
				title = this.altCommand;
			} else {
				title = this.backCmd;
			}
			this.beginText(22, 3, null, focus, -1, command, title, mainFont);
			this.queueText(22, 0, getTextAt(102, helpTable, 1), null, -1, mainFont);
			this.queueText(22, 1, keyword, null, -1, mainFont);
			return this.finishBuild();
		}
		case 23:
			this.beginText(23, 2, null, -2, -3, this.backCommand, this.backCmd, mainFont);
			this.queueText(23, 0, getTextAt(104, helpTable, 1), null, -1, smallFont);
			return this.finishBuild();
		case 24:
			this.beginText(24, 10, getTextAt(176, helpTable, 1), -2, -1, this.backSoftKey, this.backCmd, mainFont);
			this.queueText(24, 11, getTextAt(76 + rowIndex, stringTable, 0), null, -1, mainFont);
			return this.finishBuild();
		case 25:
			this.beginText(25, 2, getTextAt(76 + rowIndex, stringTable, 0), -2, -1, this.backCommand, this.backCmd, mainFont);
			this.queueText(25, 1, getTextAt(-1 + rowIndex, helpTable, 1), null, -1, smallFont);
			return this.finishBuild();
		case 26:
		case 27: {
			final char[] title = getTextAt(177, helpTable, 1);
			Object command;
			if (demoMode && this.eventNumber > delay || !demoMode && this.eventNumber > bonusSeconds) {
				command = null;
			} else {
				command = this.backSoftKey;
			}
			this.beginText(nScreen, 10, title, -2, -1, command, this.backCmd, mainFont);
			final char[] event = getTextAt(countdown + this.eventNumber, stringTable, 0);
			char[] text;
			if (demoMode && this.eventNumber > delay || !demoMode && this.eventNumber > bonusSeconds) {
				final char[] suffix = getTextAt(166, helpTable, 1);
				text = concat(concat(event, new char[] {}), suffix);
			} else {
				final char[] suffix = getTextAt(167, helpTable, 1);
				text = concat(concat(event, new char[] {}), suffix);
			}
			this.queueText(nScreen, 14, text, null, -1, mainFont);
			return this.finishBuild();
		}
		case 30:
		case 31: {
			final char[] title = getTextAt(207, helpTable, 1);
			int focus;
			if (nScreen == 31) {
				focus = 27;
			} else {
				focus = 26;
			}
			this.beginText(30, 10, title, -2, focus, this.backSoftKey, this.backCmd, mainFont);
			this.queueText(30, 9, getTextAt(175, helpTable, 1), null, -1, mainFont);
			final int event = this.eventNumber;
			int freeForm;
			if (rallyTable[event][3] != 0) {
				freeForm = 1;
			} else {
				freeForm = 0;
			}
			if (freeForm != 0) {
				this.queueText(30, 10, getTextAt(199, helpTable, 1), null, -1, mainFont);
			}
			if (isOnlineEnabled() && !awaitingReply) {
				this.queueText(30, 11, getTextAt(200, helpTable, 1), null, -1, mainFont);
				this.queueText(30, 12, getTextAt(201, helpTable, 1), null, -1, mainFont);
			}
			return this.finishBuild();
		}
		case 33:
			this.beginText(33, 2, null, -2, -1, this.backCommand, null, mainFont);
			return this.finishBuild();
		case 49:
			this.beginText(2, 14, null, -1, -1, yesCommand, cancelCommand, mainFont);
			this.queueText(2, 0, getTextAt(205, helpTable, 1), null, -1, smallFont);
			return this.finishBuild();
		default:
			if (isOnlineEnabled()) {
				switch (nScreen) {
				case 50:
					return buildConfirm();
				case 51:
					this.beginText(51, 1, getTextAt(162, helpTable, 1), -1, -3, this.backSoftKey, this.backCmd, mainFont);
					this.queueText(51, 0, new StringBuffer().append(new String(getTextAt(153, helpTable, 1))).append(" ")
							.append(new String(getTruncatedText(true))).toString().toCharArray(), null, -1, mainFont);
					this.queueText(51, 1, getTextAt(163, helpTable, 1), null, -1, mainFont);
					return this.finishBuild();
				case 52:
					this.beginText(52, 1, getTextAt(161, helpTable, 1), -1, -3, this.backSoftKey, this.backCmd, mainFont);
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (!categoryCode.equals("")) {
							this.queueText(52, 0, getTextAt(145, helpTable, 1), null, -1, mainFont);
						} else {
							this.queueText(52, 0, getTextAt(142, helpTable, 1), null, -1, mainFont);
						}
					} else {
						this.queueText(52, 0, getTextAt(121, helpTable, 1), null, -1, mainFont);
					}
					this.queueText(52, 1, getTextAt(163, helpTable, 1), null, -1, mainFont);
					return this.finishBuild();
				case 53: {
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						char[] keyword = this.inputText;
						if (!canSubmit()) {
							keyword = concat(keyword, new char[] {});
						}
						final char[] title = getTextAt(154, helpTable, 1);
						Object command;
						if (this.inputText.length != 0) {
							command = this.backCommand;
						} else {
							command = null;
						}
						Object softKey;
						if (this.inputText.length != 0) {
							softKey = this.altCommand;
						} else {
							softKey = this.backCmd;
						}
						this.beginText(53, 3, title, -1, -1, command, softKey, mainFont);
						this.queueText(53, 1, getTextAt(155, helpTable, 1), null, -1, mainFont);
						this.queueText(53, 2, keyword, null, -1, mainFont);
						final BitmapFont profile = this.finishBuild();
						profile.setSelection(0);
						return profile;
					}
					char[] keyword = this.inputText;
					if (!canSubmit()) {
						keyword = concat(keyword, new char[] {});
					}
					final char[] second = this.inputTextAlt;
					final char[] title = getTextAt(154, helpTable, 1);
					Object command;
					if (this.inputText.length == 0) {
						command = null;
					} else {
						command = this.backSoftKey;
					}
					Object softKey;
					if (this.inputText.length != 0) {
						softKey = this.altCommand;
					} else {
						softKey = this.backCmd;
					}
					this.beginText(53, 3, title, -1, -1, command, softKey, mainFont);
					this.queueText(53, 1, getTextAt(155, helpTable, 1), null, -1, mainFont);
					if (keyword.length == 0) {
						this.queueText(53, 2, new char[0], null, -1, mainFont);
					} else {
						this.queueText(53, 2, keyword, null, -1, mainFont);
					}
					this.queueText(53, 3, getTextAt(156, helpTable, 1), null, -1, mainFont);
					if (second.length == 0) {
						this.queueText(53, 4, new char[0], null, -1, mainFont);
					} else {
						this.queueText(53, 4, second, null, -1, mainFont);
					}
					return this.finishBuild();
				}
				case 54: {
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						break;
					}
					final char[] second = concat(this.inputTextAlt, new char[] {});
					final char[] keyword = this.inputText;
					final char[] title = getTextAt(154, helpTable, 1);
					Object command;
					if (this.inputTextAlt.length != 0) {
						command = this.backSoftKey;
					} else {
						command = null;
					}
					Object softKey;
					if (this.inputTextAlt.length != 0) {
						softKey = this.altCommand;
					} else {
						softKey = this.backCmd;
					}
					this.beginText(54, 4, title, -1, -1, command, softKey, mainFont);
					this.queueText(54, 1, getTextAt(155, helpTable, 1), null, -1, mainFont);
					if (keyword.length == 0) {
						this.queueText(54, 2, new char[0], null, -1, mainFont);
					} else {
						this.queueText(54, 2, keyword, null, -1, mainFont);
					}
					this.queueText(54, 3, getTextAt(156, helpTable, 1), null, -1, mainFont);
					if (second.length == 0) {
						this.queueText(54, 4, new char[0], null, -1, mainFont);
					} else {
						this.queueText(54, 4, second, null, -1, mainFont);
					}
					final BitmapFont profile = this.finishBuild();
					profile.setSelection(3);
					return profile;
				}
				case 55: {
					char[] status = this.submitMessage;
					int focus = 53;
					if (submitResult <= 0 && submitResult > -40) {
						focus = -1;
						if (!categoryCode.equals("") && !categoryCode.equals("")) {
							if (!categoryCode.equals("")) {
								status = getTextAt(147, helpTable, 1);
							} else {
								status = getTextAt(141, helpTable, 1);
							}
						} else {
							status = getTextAt(118, helpTable, 1);
						}
					}
					this.beginText(55, 13, null, -2, -3, this.backCommand, null, mainFont);
					this.queueText(55, 0, status, null, focus, smallFont);
					return this.finishBuild();
				}
				case 56:
					this.beginText(56, 13, null, -2, -3, this.backCommand, null, mainFont);
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (!categoryCode.equals("")) {
							if (categoryCode.equals("")) {
								this.queueText(56, 0, getTextAt(148, helpTable, 1), null, -1, smallFont);
							}
						} else {
							this.queueText(56, 0, getTextAt(139, helpTable, 1), null, -1, smallFont);
						}
					} else {
						this.queueText(56, 0, getTextAt(117, helpTable, 1), null, -1, smallFont);
					}
					return this.finishBuild();
				case 57:
					this.beginText(57, 13, null, -2, -3, this.backCommand, this.backCmd, mainFont);
					this.queueText(57, 0, this.submitMessage, null, -1, smallFont);
					return this.finishBuild();
				case 58: {
					if (!categoryCode.equals("")) {
						if (!categoryCode.equals("") && !categoryCode.equals("")) {
							this.beginText(58, 1, getTextAt(151, helpTable, 1), -2, 65, this.backSoftKey, this.backCmd, mainFont);
							this.queueText(58, 0, getTextAt(181, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 1, getTextAt(182, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 2, getTextAt(183, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 3, getTextAt(184, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 4, getTextAt(185, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 5, getTextAt(186, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 6, getTextAt(187, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 7, getTextAt(188, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 8, getTextAt(189, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 9, getTextAt(190, helpTable, 1), null, -1, mainFont);
						} else {
							this.beginText(58, 1, getTextAt(151, helpTable, 1), -2, 65, this.backSoftKey, this.backCmd, mainFont);
							this.queueText(58, 0, getTextAt(127, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 1, getTextAt(128, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 2, getTextAt(129, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 3, getTextAt(130, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 4, getTextAt(131, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 5, getTextAt(132, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 6, getTextAt(133, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 7, getTextAt(134, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 8, getTextAt(135, helpTable, 1), null, -1, mainFont);
							this.queueText(58, 9, getTextAt(136, helpTable, 1), null, -1, mainFont);
						}
					} else {
						this.beginText(58, 1, getTextAt(151, helpTable, 1), -2, 65, this.backSoftKey, this.backCmd, mainFont);
						this.queueText(58, 5, getTextAt(192, helpTable, 1), null, -1, mainFont);
						this.queueText(58, 6, getTextAt(193, helpTable, 1), null, -1, mainFont);
						this.queueText(58, 7, getTextAt(194, helpTable, 1), null, -1, mainFont);
						this.queueText(58, 8, getTextAt(195, helpTable, 1), null, -1, mainFont);
						this.queueText(58, 9, getTextAt(196, helpTable, 1), null, -1, mainFont);
					}
					final BitmapFont finalMenu = this.finishBuild();
					if (categoryCode.equals("")) {
						finalMenu.setSelection(5);
					}
					return finalMenu;
				}
				case 59: {
					final int selected = this.ratingChoice;
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (categoryCode.equals("")) {
							final char[][] texts = new char[1][];
							switch (selected) {
							case 5:
								texts[0] = getTextAt(192, helpTable, 1);
								break;
							case 6:
								texts[0] = getTextAt(193, helpTable, 1);
								break;
							case 7:
								texts[0] = getTextAt(194, helpTable, 1);
								break;
							case 8:
								texts[0] = getTextAt(195, helpTable, 1);
								break;
							case 9:
								texts[0] = getTextAt(196, helpTable, 1);
								break;
							default:
								break;
							}
							this.beginText(59, 13, null, -2, 58, this.backCommand, null, mainFont);
							this.queueText(59, 0, getTextAt(191, helpTable, 1), texts, -1, smallFont);
							return this.finishBuild();
						}
						this.beginText(59, 13, null, -2, -3, this.backCommand, null, mainFont);
						this.queueText(59, 0, getTextAt(140, helpTable, 1), null, -1, smallFont);
						return this.finishBuild();
					}
					final char[][] texts = new char[1][];
					switch (selected) {
					case 0:
						texts[0] = getTextAt(127, helpTable, 1);
						break;
					case 1:
						texts[0] = getTextAt(128, helpTable, 1);
						break;
					case 2:
						texts[0] = getTextAt(129, helpTable, 1);
						break;
					case 3:
						texts[0] = getTextAt(130, helpTable, 1);
						break;
					case 4:
						texts[0] = getTextAt(131, helpTable, 1);
						break;
					case 5:
						texts[0] = getTextAt(132, helpTable, 1);
						break;
					case 6:
						texts[0] = getTextAt(133, helpTable, 1);
						break;
					case 7:
						texts[0] = getTextAt(134, helpTable, 1);
						break;
					case 8:
						texts[0] = getTextAt(135, helpTable, 1);
						break;
					case 9:
						texts[0] = getTextAt(136, helpTable, 1);
						break;
					default:
						break;
					}
					this.beginText(59, 13, null, -2, 58, this.backCommand, null, mainFont);
					this.queueText(59, 0, getTextAt(126, helpTable, 1), texts, -1, smallFont);
					return this.finishBuild();
				}
				case 60:
					this.beginText(60, 13, null, -2, -3, this.backCommand, null, mainFont);
					this.queueText(60, 0, getTextAt(160, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 61:
					this.beginText(61, 13, null, -2, -3, this.backCommand, this.backCmd, mainFont);
					this.queueText(61, 0, getTextAt(159, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 62:
					if (categoryCode.equals("")) {
						this.beginText(62, 8, getTextAt(197, helpTable, 1), -2, 65, this.backCommand, null, mainFont);
					} else {
						this.beginText(62, 8, getTextAt(-1, helpTable, 1), -2, 65, this.backCommand, null, mainFont);
					}
					if (resultList.entryCount != 0) {
						final int nCount = resultList.entryCount;
						for (int n = 0; n < nCount; n++) {
							this.queueText(62, n + 1,
									formatLine(n + 1, resultList.names[n].toCharArray(), resultList.scores[n], false),
									null, -1, smallFont);
						}
					} else {
						this.queueText(62, 0, getTextAt(180, helpTable, 1), null, -1, smallFont);
					}
					if (resultList.playerRank != 0) {
						final char[][] text = {Integer.toString(resultList.playerRank).toCharArray()};
						footerLines = wrapText(smallFont, getTextAt(164, helpTable, 1), 128 - (mainFont.getMargin() << 1), text);
					} else {
						footerLines = wrapText(smallFont, getTextAt(165, helpTable, 1), 128 - (mainFont.getMargin() << 1), null);
					}
					return this.finishBuild();
				case 63:
					this.beginText(63, 1, getTextAt(173, helpTable, 1), -2, 65, this.backCommand, this.backCmd, mainFont);
					for (int n = 0; n < 16; n++) {
						this.queueText(63, 0, getTextAt(countdown + n, stringTable, 0), null, -1, mainFont);
					}
					return this.finishBuild();
				case 64:
					this.beginText(64, 8, getTextAt(countdown + this.eventNumber, stringTable, 0), -2, 65,
							this.backCommand, null, mainFont);
					if (resultList.entryCount != 0) {
						final int nCount = resultList.entryCount;
						for (int n = 0; n < nCount; n++) {
							this.queueText(64, n + 1,
									formatLine(n + 1, resultList.names[n].toCharArray(), resultList.scores[n], true),
									null, -1, smallFont);
						}
					} else {
						this.queueText(64, 0, getTextAt(180, helpTable, 1), null, -1, smallFont);
					}
					if (resultList.playerRank != 0) {
						final char[][] text = {Integer.toString(resultList.playerRank).toCharArray()};
						footerLines = wrapText(smallFont, getTextAt(164, helpTable, 1), 128 - (smallFont.getMargin() << 1), text);
					} else {
						footerLines = wrapText(smallFont, getTextAt(165, helpTable, 1), 128 - (smallFont.getMargin() << 1), null);
					}
					return this.finishBuild();
				case 65:
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (!categoryCode.equals("")) {
							this.beginText(65, 1, getTextAt(144, helpTable, 1), -2, 6, this.backSoftKey, this.backCmd, mainFont);
						} else {
							this.beginText(65, 1, getTextAt(137, helpTable, 1), -2, 6, this.backSoftKey, this.backCmd, mainFont);
						}
					} else {
						this.beginText(65, 1, getTextAt(119, helpTable, 1), -2, 6, this.backSoftKey, this.backCmd, mainFont);
					}
					if (!categoryCode.equals("")) {
						if (!categoryCode.equals("") && !categoryCode.equals("")) {
							this.queueText(65, 0, getTextAt(158, helpTable, 1), null, -1, mainFont);
							this.queueText(65, 1, getTextAt(173, helpTable, 1), null, -1, mainFont);
							this.queueText(65, 2, getTextAt(151, helpTable, 1), null, -1, mainFont);
						} else {
							this.queueText(65, 0, getTextAt(157, helpTable, 1), null, -1, mainFont);
							this.queueText(65, 1, getTextAt(173, helpTable, 1), null, -1, mainFont);
							this.queueText(65, 2, getTextAt(151, helpTable, 1), null, -1, mainFont);
						}
					} else {
						this.queueText(65, 0, getTextAt(197, helpTable, 1), null, -1, mainFont);
						this.queueText(65, 1, getTextAt(173, helpTable, 1), null, -1, mainFont);
						this.queueText(65, 2, getTextAt(151, helpTable, 1), null, -1, mainFont);
					}
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (categoryCode.equals("")) {
							this.queueText(65, 4, getTextAt(178, helpTable, 1), null, -1, mainFont);
						}
					} else {
						this.queueText(65, 4, getTextAt(122, helpTable, 1), null, -1, mainFont);
						if (categoryCode.equals("")) {
							this.queueText(65, 3, getTextAt(120, helpTable, 1), null, -1, mainFont);
						}
					}
					return this.finishBuild();
				case 66:
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						break;
					}
					this.beginText(66, 13, null, -2, -3, this.backCommand, this.backCmd, mainFont);
					this.queueText(66, 0, getTextAt(124, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 67:
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						break;
					}
					this.beginText(67, 13, null, -3, 65, this.backCommand, this.backCmd, mainFont);
					this.queueText(67, 0, getTextAt(179, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 68:
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						break;
					}
					this.beginText(68, 13, null, -3, 65, this.backCommand, this.backCmd, mainFont);
					this.queueText(68, 0, getTextAt(125, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 81:
				case 82: {
					if (resultList.entryCount <= 0) {
						return buildScreen(85);
					}
					int n = 0;
					allowRetry = true;
					final String encoded = resultList.payloads[0];
					// every value is packed into two chars, high 16 bits first
					final int[] values = new int[encoded.length() / 2];
					for (; n < values.length; n++) {
						values[n] = encoded.charAt(n << 1) << 16 | encoded.charAt((n << 1) + 1);
					}
					replyValues = values;
					final char[][] texts = {formatTime(replyValues[3], textBuffer, false)};
					this.beginText(nScreen, 13, null, -1, -1, this.backCommand, this.backCmd, mainFont);
					this.queueText(nScreen, 0, getTextAt(202, helpTable, 1), texts, -1, smallFont);
					return this.finishBuild();
				}
				case 83:
				case 84:
					this.beginText(nScreen, 14, null, -1, -1, yesCommand, cancelCommand, mainFont);
					this.queueText(nScreen, 0, getTextAt(198, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 85:
					allowRetry = false;
					this.beginText(85, 13, null, -1, -1, this.backCommand, null, mainFont);
					this.queueText(85, 0, getTextAt(203, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				default:
					break;
				}
			}
			break;
		}

		return null;
	}
/*
 * Builds and paints the menu, text and picture screens of a 128 by 128 pixel canvas. showMenu
 * picks or builds an item for the mode returned by peekStack and the requested id. It then computes
 * viewHeight and, for some screen types, sets up a scroll record. paintItem later paints that same
 * item from viewHeight, envelopeState, highlightedRow and the two fonts' line heights, so the two
 * methods must group the screen types the same way and reserve the same two main-font arrow lines
 * when content overflows. The boolean constructors only pass false values down a delegation chain
 * and set a few sentinel fields on the way back, while addLine and initTable maintain a string
 * list and an integer table.
 */

    /**
     * Strings appended by addLine, kept in the order they were added.
     */
    private char[][] titleLines;
    private boolean initialized;
    private char[][] bodyLines;
    private boolean repaintNeeded;
    private short[] mapData;
    private long frameDelay;
    private int pendingItem;
    private int frameCount;
    private short[] tileData;
    private int pendingMenu;
    /**
     * Length of the longest string passed to addLine so far; it never shrinks.
     */
    private int maxLineLength;
    private int selectedSlot;
    private int tickCount;
    public char[] editBuffer;
    int stateValue;
    /**
     * One-based row highlighted on types 7, 8 and 11; paintItem compares it with row + 1, so a
     * value of 0 highlights nothing.
     */
    int highlightedRow;
    /**
     * When true, types 5 and 6 draw the first item's lines as a caption below pictureImage.
     */
    boolean showCaption;

    // Builds the menu for the given id and lays out its scroll area.
    public final BitmapFont showMenu(int menuId) {
        // The previous type is read before any builder runs, so it describes the screen being
        // left; the layout switch below compares it to decide whether to reset scrolling.
        int mode = peekStack();
        int previousType = currentItem.getType();
        BitmapFont menu = null;
        // Modes 1, 2, 3 and 11 use buildScreen, modes 4 and 6 use the id switch, mode 9
        // builds one text page, and modes 5 and 10 use createScreen. Only these modes
        // produce a menu, and the type switch below requires a non-null one.
        if (mode != 1 && mode != 2 && mode != 3 && mode != 11) {
            if (mode != 4 && mode != 6) {
                if (mode == 9) {
                    // Mode 9 always builds menu 3, with a single smallFont item taken from
                    // helpTable, whatever menuId was asked for.
                    beginText(3, 2, getTextAt(21, stringTable, 0), -3, -3, null, null, mainFont);
                    queueText(3, 0, getTextAt(96, helpTable, 1), null, -1, smallFont);
                    menu = finishBuild();
                } else if (mode == 5 || mode == 10) {
                    menu = createScreen(menuId);
                }
            } else {
                // Defaults to the current menu, so an id that matches no case below returns it
                // unchanged.
                menu = currentItem;
                switch (menuId) {
                    case 16:
                    case 17:
                        // Ids 16 and 17 build a submenu passing 73 as the second argument; id 73
                        // itself passes 69.
                        menu = buildSubMenu(menuId, 73);
                        break;
                    case 69:
                        {
                            // Menu 69 lists items 4 to 8. Items 5, 7 and 8 carry 71, 73 and 70 as
                            // their fifth argument, which are ids handled by this same switch; the
                            // other items carry -1.
                            beginText(69, 1, getTextAt(21, stringTable, 0), -2, -1, backSoftKey, backCmd, mainFont);
                            queueText(69, 4, getTextAt(16, stringTable, 0), null, -1, mainFont);
                            queueText(69, 5, getTextAt(20, stringTable, 0), null, 71, mainFont);
                            char[] optionLabel = getTextAt(28, stringTable, 0);
                            char[][] optionValues = new char[1][];
                            char[] valueText;
                            // Item 6 is the only item given a value list: a single text chosen by
                            // soundOn. paintItem draws side arrows for it when it is selected in
                            // menu 69.
                            if (soundOn) {
                                valueText = getTextAt(26, stringTable, 0);
                            } else {
                                valueText = getTextAt(27, stringTable, 0);
                            }
                            optionValues[0] = valueText;
                            queueText(69, 6, optionLabel, optionValues, -1, mainFont);
                            queueText(69, 7, getTextAt(9, stringTable, 0), null, 73, mainFont);
                            queueText(69, 8, getTextAt(18, stringTable, 0), null, 70, mainFont);
                            menu = finishBuild();
                            break;
                        }
                    // Ids 70, 71 and 72 all build menu 70 as a one-item smallFont page. For 71 and
                    // 72 the text is 19 instead of 17.
                    case 70:
                        beginText(70, 14, null, -1, 69, yesCommand, cancelCommand, mainFont);
                        queueText(70, 0, getTextAt(17, stringTable, 0), null, -1, smallFont);
                        menu = finishBuild();
                        break;
                    case 71:
                    case 72:
                        beginText(70, 14, null, -1, 69, yesCommand, cancelCommand, mainFont);
                        queueText(70, 0, getTextAt(19, stringTable, 0), null, -1, smallFont);
                        menu = finishBuild();
                        break;
                    case 73:
                        menu = buildSubMenu(menuId, 69);
                        break;
                    default:
                        break;
                }
            }
        } else {
            menu = buildScreen(menuId);
        }
        // List-style types: the content area is the 128-pixel height less the soft keys, a title
        // line, the header and any type 8 footer, each with its own spacing pixels.
        switch (menu.getType()) {
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
                {
                    int header = headerHeight();
                    if (header != 0) {
                        // A non-zero header gets one spacer pixel below it.
                        header++;
                    }
                    int softKeysHeight;
                    if (menu.getFooter() != null) {
                        // Example: line height 10, two soft keys and a header of 12 give
                        // softKeysHeight 21, titleHeight 11, header 13 and viewHeight 128 - 21 -
                        // 11 - 13 = 83.
                        softKeysHeight = mainFont.getHeight() * menu.getFooter().length + 1;
                    } else {
                        softKeysHeight = 0;
                    }
                    int footerHeight = 0;
                    int titleHeight = mainFont.getHeight() + 1;
                    if (menu.getType() == 8 && footerLines != null) {
                        // Footer lines are spaced by the small line height plus 2, with no gap
                        // after the last one; paintItem positions the footer with the same formula.
                        footerHeight = footerLines.length * (smallFont.getHeight() + 2) - 2;
                    }
                    this.viewHeight = 128 - softKeysHeight - titleHeight - header - footerHeight;
                    // Moving between types 0, 1, 3, 4, 10 and 15 keeps the scroll position;
                    // arriving from any other type resets it.
                    if (previousType != 0 && previousType != 1 && previousType != 15 && previousType != 10 && previousType != 3 && previousType != 4) {
                        resetScroll();
                    }
                    int type = menu.getType();
                    // Only types 7, 8, 11 and 12 get a scroll record here. The other list types
                    // are scrolled inside paintItem by their selected row.
                    if (type != 0 && type != 1 && type != 10 && type != 15 && type != 3 && type != 4) {
                        int rowHeight = mainFont.getHeight() + 2;
                        int visibleRows = this.viewHeight / rowHeight;
                        int itemCount = menu.getItemCount();
                        int height = this.viewHeight;
                        // Continuing the example, 12-pixel rows fit 83 / 12 = 6 times. Eight items
                        // overflow, so two main-font lines (20 pixels) are kept for the up and
                        // down arrows and 63 pixels are scrolled, which equals listHeight in
                        // paintItem.
                        if (itemCount > visibleRows) {
                            height -= mainFont.getHeight() << 1;
                        }
                        setupScroll(height, menu.getItemCount(), mainFont.getHeight() + 2, 0, false);
                    }
                    break;
                }
            // Text-style types: the first item holds the lines, and they scroll in rows of the
            // small line height plus 2.
            case 2:
            case 6:
            case 9:
            case 13:
            case 14:
                {
                    int header = 0;
                    // Type 9 has no header offset, matching paintItem, which also sets its top to
                    // 0.
                    if (menu.getType() != 9) {
                        header = headerHeight();
                    }
                    int softKeysHeight;
                    // Without soft keys one main-font line is still reserved. Unlike the list
                    // case, no spacer pixel is added.
                    if (menu.getFooter() != null) {
                        softKeysHeight = mainFont.getHeight() * menu.getFooter().length;
                    } else {
                        softKeysHeight = mainFont.getHeight();
                    }
                    // One further main-font line is subtracted; when text overflows, paintItem
                    // starts it one main line below the top to leave room for the up arrow.
                    this.viewHeight = 128 - mainFont.getHeight() - softKeysHeight - header;
                    if (previousType != 0 && previousType != 1 && previousType != 15 && previousType != 10 && previousType != 3 && previousType != 4) {
                        resetScroll();
                    }
                    // Only the first item's lines count. For example, 12 lines at a small line
                    // height of 8 give 120 pixels, which overflows an 83-pixel view and leaves 63
                    // pixels for text between the arrows.
                    int textHeight = menu.getLines()[0].length * (smallFont.getHeight() + 2);
                    int height = this.viewHeight;
                    if (textHeight > height) {
                        height -= mainFont.getHeight() << 1;
                    }
                    setupScroll(height, menu.getItemCount(), smallFont.getHeight() + 2, 0, false);
                    return menu;
                }
            default:
                break;
        }
        return menu;
    }

    /**
     * Paints a BitmapFont prepared by showMenu and relies on the viewHeight and scroll record that
     * call left behind. lastKey matters only on type 7, where a value of 13 prevents
     * softKeyLeft from being cleared.
     */
    public final void paintItem(Graphics graphics, BitmapFont menu, int lastKey) {
        int smallHeight = smallFont.getHeight();
        int mainHeight = this.mainFont.getHeight();
        switch (menu.getType()) {
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
                {
                    drawBackground(graphics);
                    int header = headerHeight();
                    if (menu.getLines() != null) {
                        int height = this.viewHeight;
                        // Rows start two pixels below the header; menu id 0 moves them 7 pixels
                        // higher.
                        int top = 0 + header + 2;
                        if (screenId == 0) {
                            top -= 7;
                        }
                        int lineHeight = this.mainFont.getHeight();
                        int rowHeight = lineHeight + 2;
                        int visibleRows = height / rowHeight;
                        int itemCount = menu.getItemCount();
                        int showDown = 0;
                        int showUp = 0;
                        // listHeight is the band left between the up-arrow line and the down-arrow
                        // line when the list overflows.
                        int listHeight = height - (lineHeight << 1);
                        int y;
                        if (itemCount > visibleRows) {
                            // Only whole rows are shown, the trailing 2-pixel gap is dropped, and
                            // the block is centred in listHeight just below the up-arrow line. The
                            // clip adds one pixel above and two below so the selection rules drawn
                            // at y - 1 and under the last line stay visible.
                            int fitRows = listHeight / rowHeight;
                            int fitHeight = fitRows * rowHeight - 2;
                            y = (listHeight - fitHeight) / 2 + (top + lineHeight);
                            graphics.clipRect(0, y - 1, 128, fitHeight + 3);
                            if (menu.getType() != 7 && menu.getType() != 8 && menu.getType() != 11 && menu.getType() != 12) {
                                showUp = 1;
                                showDown = 1;
                                // Selection-driven types read the selected row from the eighth int
                                // of the first data element and always show both arrows.
                                int selectedRow = ((int[]) menu.data[0])[7];
                                if (rowHeight * selectedRow > listHeight / 2) {
                                    // Once the selected row passes the middle, the list shifts to
                                    // centre it, plus half the extra height of a multi-line
                                    // selection. Example: rowHeight 12, listHeight 63 gives
                                    // fitRows 5; with a one-line selection at row 6, 72 > 31, so
                                    // offset = 12 * (6 - 2) = 48.
                                    int offset = (lineHeight + 2) * (selectedRow - fitRows / 2) + (menu.getLines()[menu.getSelected()].length - 1) * (lineHeight + 2) / 2;
                                    int maxOffset = (itemCount - fitRows) * (lineHeight + 2);
                                    // The shift is capped so the last row sits at the bottom: with
                                    // 8 items, maxOffset = (8 - 5) * 12 = 36, and 36 is used in
                                    // place of 48.
                                    if (offset < maxOffset) {
                                        y -= offset;
                                    } else {
                                        y -= maxOffset;
                                    }
                                }
                            } else {
                                // Table types take their offset from the scroll record instead,
                                // and show each arrow only while more content lies in that
                                // direction.
                                int scrollBase = cameraX << 3;
                                y -= envelopeState[scrollBase] * envelopeState[scrollBase + 3];
                                if (!isScrolledToTop()) {
                                    showUp = 1;
                                }
                                if (!isCurrentPassed()) {
                                    showDown = 1;
                                }
                            }
                        } else {
                            int listTotal = itemCount * rowHeight - 2;
                            // Lists that fit are top-aligned for types 3 and 4 and vertically
                            // centred for the other types.
                            if (menu.getType() != 3) {
                                if (menu.getType() != 4) {
                                    y = top + (height - listTotal) / 2;
                                } else {
                                    y = top;
                                }
                            } else {
                                y = top;
                            }
                            graphics.clipRect(0, y - 1, 128, listTotal + 3);
                        }
                        char[][][] items = menu.getLines();
                        for (int row = 0; row < items.length; row++) {
                            char[][] lines = items[row];
                            int bottom;
                            // A row is drawn only if it lies wholly inside the visible band; rows
                            // outside it just advance y by their height.
                            if (showUp == 0 && showDown == 0) {
                                bottom = top + height;
                            } else {
                                bottom = top + lineHeight + listHeight;
                            }
                            if (y >= top && y + lineHeight <= bottom) {
                                int selected = 0;
                                // Types 1, 10 and 15 mark the selected index, while types 7, 8 and
                                // 11 mark highlightedRow - 1.
                                if (menu.getType() == 1 || menu.getType() == 10 || menu.getType() == 15) {
                                    if (menu.getSelected() != row) {
                                        selected = 0;
                                    } else {
                                        selected = 1;
                                    }
                                }
                                if (menu.getType() == 7 || menu.getType() == 8 || menu.getType() == 11) {
                                    if (row == highlightedRow - 1) {
                                        selected = 1;
                                    } else {
                                        selected = 0;
                                    }
                                }
                                // Types 3 and 4 always mark a fixed row, row 1 and row 3
                                // respectively, whatever the input.
                                if (menu.getType() != 3) {
                                    if (menu.getType() == 4) {
                                        if (row != 3) {
                                            selected = 0;
                                        } else {
                                            selected = 1;
                                        }
                                    }
                                } else if (row == 1) {
                                    selected = 1;
                                } else {
                                    selected = 0;
                                }
                                int color;
                                // Marked rows use colour 0x000000 and the others 0xFFFFFF, as RGB
                                // values for Graphics.setColor.
                                if (selected != 0) {
                                    color = 0;
                                } else {
                                    color = 16777215;
                                }
                                int anchor = 20;
                                graphics.setColor(color);
                                // In menus 26 and 27, row is first brought into 0..itemCount-1 by
                                // adding or subtracting one itemCount. It then indexes the ids in
                                // data[2]; the row whose id is 14 switches from anchor 20 to 532
                                // while eventNumber is above the active limit.
                                if (screenId == 26 || screenId == 27) {
                                    int index;
                                    if (row >= 0) {
                                        if (row >= menu.getItemCount()) {
                                            index = row - menu.getItemCount();
                                        } else {
                                            index = row;
                                        }
                                    } else {
                                        index = row + menu.getItemCount();
                                    }
                                    if (((int[]) menu.data[2])[index] == 14
                                            && (demoMode && eventNumber > delay || !demoMode && eventNumber > bonusSeconds)) {
                                        anchor = 532;
                                    }
                                }
                                // Non-table types draw each line centred at x 64, in the main font
                                // when marked and the small font otherwise, stepping down by the
                                // main line height.
                                if (menu.getType() != 7 && menu.getType() != 8 && menu.getType() != 11 && menu.getType() != 12) {
                                    int line = 0;
                                    int lineY = y;
                                    while (line < lines.length) {
                                        BitmapFont font;
                                        if (selected != 0) {
                                            font = this.mainFont;
                                        } else {
                                            font = smallFont;
                                        }
                                        font.drawChars(graphics, lines[line], 0, lines[line].length, 64, lineY + 1, 17);
                                        line++;
                                        lineY += lineHeight;
                                    }
                                } else {
                                    // Table rows are striped in two columns split at x 89. Even
                                    // rows use 0x000000 on the left and 0x333333 on the right, odd
                                    // rows 0x333333 and 0x666666; type 12 draws no stripes.
                                    if (menu.getType() != 12) {
                                        int rowBottom = y + rowHeight;
                                        int even;
                                        if (row % 2 != 0) {
                                            even = 0;
                                        } else {
                                            even = 1;
                                        }
                                        int leftColor;
                                        if (even == 0) {
                                            leftColor = 3355443;
                                        } else {
                                            leftColor = 0;
                                        }
                                        graphics.setColor(leftColor);
                                        // The right-hand fillRect is 128 wide from x 89, so it
                                        // reaches the screen edge and the clip trims the rest.
                                        graphics.fillRect(0, y, 89, rowBottom - y);
                                        int rightColor;
                                        if (even != 0) {
                                            rightColor = 3355443;
                                        } else {
                                            rightColor = 6710886;
                                        }
                                        graphics.setColor(rightColor);
                                        graphics.fillRect(89, y, 128, rowBottom - y);
                                    }
                                    int textX;
                                    // Type 12 indents text by a sixth of the main line height, the
                                    // other table types by a full main line height; half a small
                                    // line height is added below.
                                    if (menu.getType() == 12) {
                                        textX = mainHeight / 6;
                                    } else {
                                        textX = mainHeight;
                                    }
                                    int lineY = y;
                                    for (int line = 0; line < menu.getLines()[row].length; line++) {
                                        char[] text = menu.getLines()[row][line];
                                        // The separator is the first character of text 40 and is
                                        // looked up again for every line.
                                        char separator = getTextAt(40, stringTable, 0)[0];
                                        int pos = 0;
                                        int separatorPos;
                                        // Finds the first separator in the line, or -1 if there is
                                        // none; a line without one is drawn whole with the row's
                                        // anchor.
                                        while (true) {
                                            if (pos >= text.length) {
                                                separatorPos = -1;
                                                break;
                                            }
                                            if (text[pos] == separator) {
                                                separatorPos = pos;
                                                break;
                                            }
                                            pos++;
                                        }
                                        int x = textX + smallFont.getHeight() / 2;
                                        if (separatorPos != -1) {
                                            // label left of the separator, value right-aligned after it
                                            int extra = 0;
                                            // Example: an 8-character line with the separator at
                                            // position 5 draws characters 0 to 4 as the label (0
                                            // to 5, separator included, in menus 42, 43 and 36)
                                            // and characters 6 and 7 as the value at the right
                                            // edge.
                                            if (screenId == 42 || screenId == 43 || screenId == 36) {
                                                extra = 1;
                                            }
                                            if (menu.getType() == 12) {}
                                            smallFont.drawChars(graphics, menu.getLines()[row][line], 0, separatorPos + extra, x, lineY + 2, anchor);
                                            smallFont.drawChars(graphics, menu.getLines()[row][line], separatorPos + 1,
                                                    menu.getLines()[row][line].length - (separatorPos + 1), 128 - smallFont.getHeight() / 2, lineY + 2,
                                                    24);
                                        } else {
                                            smallFont.drawChars(graphics, menu.getLines()[row][line], 0, menu.getLines()[row][line].length, x,
                                                    lineY + 2, anchor);
                                        }
                                        lineY += lineHeight;
                                    }
                                }
                                // A marked row gets white rules one pixel above its first line and
                                // one pixel below its last line.
                                if (selected != 0) {
                                    graphics.setColor(16777215);
                                    int line = 0;
                                    int lineY = y;
                                    while (line < lines.length) {
                                        if (line == 0) {
                                            graphics.drawLine(0, lineY - 1, 128, lineY - 1);
                                        }
                                        if (line == lines.length - 1) {
                                            int lineBottom = lineY + lineHeight + 1;
                                            graphics.drawLine(0, lineBottom, 128, lineBottom);
                                        }
                                        line++;
                                        lineY += lineHeight;
                                    }
                                    // The arrow glyph is centred vertically on the row's block of
                                    // lines.
                                    int arrowY = y + (lines.length * rowHeight - 2) / 2 - this.mainFont.getHeight() / 2;
                                    int selectedId = menu.getSelectedIndex();
                                    // These menu and item pairs get glyphs on both sides: the
                                    // first character of text 31 at x equal to that text's width,
                                    // and the first character of text 32 at the mirrored x. Pair
                                    // 69/6 is the item showMenu builds with a value list. Every
                                    // other marked row gets only text 32's first character at the
                                    // left edge.
                                    if (screenId == 24 && selectedId == 11 || screenId == 26 && selectedId == 14 || screenId == 27 && selectedId == 14
                                            || screenId == 7 && selectedId == 1 || screenId == 69 && selectedId == 6) {
                                        char[] leftArrow = getTextAt(31, stringTable, 0);
                                        int arrowX = this.mainFont.charsWidth(leftArrow, 0, leftArrow.length);
                                        this.mainFont.drawChars(graphics, leftArrow, 0, 1, arrowX, arrowY, 17);
                                        this.mainFont.drawChars(graphics, getTextAt(32, stringTable, 0), 0, 1, 128 - arrowX, arrowY, 17);
                                    } else {
                                        char[] pointer = getTextAt(32, stringTable, 0);
                                        this.mainFont.drawChars(graphics, pointer, 0, 1, 0, arrowY, 20);
                                    }
                                }
                                y += lines.length * rowHeight;
                            } else {
                                y += lines.length * rowHeight;
                            }
                        }
                        // The clip is reset to the whole screen so the arrows can be drawn outside
                        // the list band, at the top and at top + height - lineHeight.
                        graphics.setClip(0, 0, 128, 128);
                        graphics.setColor(0);
                        int arrowWidth = this.mainFont.charsWidth(upArrow, 0, upArrow.length);
                        if (showUp != 0) {
                            int arrowX = (128 - arrowWidth) / 2;
                            this.mainFont.drawChars(graphics, upArrow, 0, upArrow.length, arrowX, top, 20);
                        }
                        if (showDown != 0) {
                            int arrowX = (128 - this.mainFont.charsWidth(downArrow, 0, downArrow.length)) / 2;
                            this.mainFont.drawChars(graphics, downArrow, 0, downArrow.length, arrowX, top + height - lineHeight, 20);
                        }
                    }
                    if (menu.getType() == 8 && footerLines != null) {
                        int softKeysHeight;
                        if (menu.getFooter() != null) {
                            softKeysHeight = mainHeight * menu.getFooter().length;
                        } else {
                            softKeysHeight = mainHeight;
                        }
                        // The footer block ends two pixels above the soft keys. Example: main
                        // height 10, one soft key, small height 8 and two footer lines give 128 -
                        // 10 - 10 - 2 - 18 = 88.
                        int footerY = 128 - mainHeight - softKeysHeight - 2 - (footerLines.length * (smallHeight + 2) - 2);
                        int line = 0;
                        while (line < footerLines.length) {
                            smallFont.drawChars(graphics, footerLines[line], 0, footerLines[line].length, 64, footerY, 17);
                            line++;
                            footerY += smallHeight + 2;
                        }
                    }
                    // A type 7 list clears softKeyLeft once it is scrolled to the bottom,
                    // unless the last key was 13.
                    if (menu.getType() == 7 && lastKey != 13 && isCurrentPassed()) {
                        softKeyLeft = null;
                    }
                    drawMenuFrame(graphics, menu.getFooter(), true);
                    return;
                }
            case 2:
            case 9:
            case 13:
            case 14:
                {
                    drawBackground(graphics);
                    int top = headerHeight();
                    // Only the first item's lines are measured and drawn, at the small line height
                    // plus 2 per line.
                    int textHeight = menu.getLines()[0].length * (smallHeight + 2);
                    int arrowX = (128 - this.mainFont.charsWidth(upArrow, 0, upArrow.length)) / 2;
                    if (menu.getType() == 9) {
                        top = 0;
                    }
                    // bottom leaves one main line plus the soft keys, or one more main line when
                    // there are none, and the down arrow sits one main line above it.
                    int bottom = 128 - mainHeight - mainHeight;
                    if (menu.getFooter() != null) {
                        bottom = 128 - mainHeight - mainHeight * menu.getFooter().length;
                    }
                    int downY = bottom - mainHeight;
                    // Overflowing text starts one main line below the top, under the up arrow, and
                    // shows only the range the scroll record reports.
                    if (textHeight > this.viewHeight) {
                        drawTextLines(graphics, smallFont, menu.getLines()[0], 0, top + mainHeight, 128, firstVisibleLine(), visibleLineCount(), true, false);
                        if (!isScrolledToTop()) {
                            this.mainFont.drawChars(graphics, upArrow, 0, upArrow.length, arrowX, top, 20);
                        }
                        if (!isCurrentPassed() && textHeight > this.viewHeight) {
                            this.mainFont.drawChars(graphics, downArrow, 0, downArrow.length, arrowX, downY, 20);
                        } else if (menu.getType() == 9 || menu.getType() == 2) {
                            // Types 9 and 2 clear softKeyLeft when the last line is reached,
                            // or directly when the text fits on screen.
                            softKeyLeft = null;
                        }
                    } else {
                        // Text that fits is centred in the view; e.g. top 12, viewHeight 83 and
                        // textHeight 40 give 12 + 41 - 20 = 33.
                        int textY = top + this.viewHeight / 2 - textHeight / 2;
                        drawTextLines(graphics, smallFont, menu.getLines()[0], 0, textY, 128, 0, menu.getLines()[0].length, true, false);
                        if (menu.getType() == 9 || menu.getType() == 2) {
                            softKeyLeft = null;
                        }
                    }
                    char[][] softKeys = menu.getFooter();
                    boolean highlight;
                    // Type 9 passes false as the soft-key highlight flag; the other text types
                    // pass true.
                    if (menu.getType() == 9) {
                        highlight = false;
                    } else {
                        highlight = true;
                    }
                    drawMenuFrame(graphics, softKeys, highlight);
                    break;
                }
            case 5:
                if (splashImage == null) {
                    drawBackground(graphics);
                } else {
                    // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the image is centred on
                    // the screen.
                    graphics.drawImage(splashImage, 64, 64, 3);
                }
                if (showCaption) {
                    // The + is applied before >>, so this is (128 + height) / 2: with a 60-pixel
                    // picture and line height 10 the caption starts at 94 + 10 = 104. It uses
                    // pictureImage even when backgroundImage is drawn, so pictureImage must be set
                    // whenever showCaption is true.
                    int captionY = (128 + pictureImage.getHeight() >> 1) + this.mainFont.getHeight();
                    drawTextLines(graphics, this.mainFont, menu.getLines()[0], 0, captionY, 128, firstVisibleLine(), visibleLineCount(), true, true);
                    return;
                }
                break;
            case 6:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 128);
                    // The picture is centred by offsetting its top-left corner (anchor 20, TOP |
                    // LEFT) by half its size.
                    graphics.drawImage(pictureImage, 64 - pictureImage.getWidth() / 2, 64 - pictureImage.getHeight() / 2, 20);
                    if (showCaption) {
                        // Here the caption starts right at the midpoint of screen and picture
                        // bottom, without the extra line used by type 5.
                        int captionY = 128 + pictureImage.getHeight() >> 1;
                        drawTextLines(graphics, this.mainFont, menu.getLines()[0], 0, captionY, 128, firstVisibleLine(), visibleLineCount(), true, true);
                    }
                    // The second item is drawn right-aligned one small line height from the edge,
                    // 1.5 small lines above the bottom; line height 10 gives y 113.
                    int footerY = 128 - (smallFont.getHeight() * 3 >> 1);
                    int footerX = 128 - smallFont.getHeight() - smallFont.charsWidth(menu.getLines()[1][0], 0, menu.getLines()[1][0].length);
                    drawTextLines(graphics, smallFont, menu.getLines()[1], footerX, footerY, 128, firstVisibleLine(), visibleLineCount(), false, false);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * No parameter is read. It delegates with all flags false to the 24-argument constructor,
     * which delegates on to the 21-argument one.
     */
    protected GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
            boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16,
            boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false);
    }

    /**
     * Its parameters are ignored; it delegates to the 22-argument constructor with every flag
     * false.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
            boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false);
    }

    /**
     * Its parameters are ignored; it delegates to the 22-argument constructor with every flag
     * false.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
            boolean flag18, boolean flag19, boolean flag20, boolean flag21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false);
    }

    /**
     * Delegates with 17 false flags, then sets selectedSlot to -1. Because this runs after the
     * chained constructor returns, it overrides any value set further down the chain.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10, boolean flag11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
        selectedSlot = -1;
    }

    /**
     * Delegates with 25 false flags. pendingMenu and pendingItem then both start at -1.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
            boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25,
            boolean flag26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
        pendingMenu = -1;
        pendingItem = -1;
    }

    /**
     * Ignores its flags and delegates to the 20-argument constructor.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
            boolean flag18, boolean flag19) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false);
    }

    /**
     * Delegates to the 16-argument constructor, which goes on to the 11-argument one, so this form
     * also ends with selectedSlot at -1.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
    }

    /**
     * Delegates to the 11-argument constructor, which sets selectedSlot to -1 after its own chain
     * finishes.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Ignores its flags and delegates to the 14-argument constructor.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Delegates to the 26-argument constructor, which sets pendingMenu and pendingItem to -1;
     * tickCount is then set to 0.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
            boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25,
            boolean flag26, boolean flag27) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false);
        tickCount = 0;
    }

    /**
     * Goes to the 19-argument constructor, which goes on to the 20-argument one.
     */
    public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
            boolean flag10, boolean flag11, boolean flag12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false);
    }

    public final void addLine(String s) {
        // messages must already exist; each call appends the string and raises maxLineLength if
        // this string is longer, so adding "ab" then "abcd" leaves 4.
        messages.addElement(s);
        maxLineLength = Math.max(s.length(), maxLineLength);
    }

    public final void initTable() {
        // Replaces any earlier table with a new 16 by 4 table of zeros, dropping its contents.
        rallyTable = new int[16][4];
    }
/*
 * Short-lived int[3] triples come from a shared static stack that callers must hand
 * back. The projection helpers read static viewport values, so initViewport must run before any of
 * them.
 */



	/**
	 * Set at the end of the constructor chain. start creates the game thread only when it is true,
	 * and pause changes mode only when it is true.
	 */
	// Pool of reusable int[3] arrays, taken with allocVector() and returned with freeVector()
	/**
	 * Viewport size in pixels, 128 after initViewport. The projection and scale helpers divide by
	 * it, so it must be set before they run.
	 */
	static int originX;
	/**
	 * Vertical reference in 20.12 format: projectY subtracts it from y and fixedOffset uses it as
	 * the numerator. It is 16384 (4.0) after initViewport.
	 */
	private int[] slotValues;
	private long timeStamp;
	private Thread gameThread;
	/**
	 * Nonzero means buildConfirm gives its dialog a right command using cancelStyle.
	 */
	private int cancelScreen;
	private boolean redrawPending;
	private short[] shortValues;
	private long screenTime;
	private int lastKey;
	private boolean isFinal;
	private Vector queue;
	private boolean loaded;
	private int selection;
	private int cachedTotal;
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
	private boolean bonusActive;
	private int savedFlagCount;
	private int[] indexTable;
	private int itemOffset;
	private int[] textOffsets;
	/**
	 * Index of the current top of textOffsets, starting at 0. Because textOffsets has 10 entries,
	 * pushStack may raise it to 9 at most.
	 */
	private int stackPointer;
	int depth;
	BitmapFont focusedView;
	int groupIndex;
	int moveCount;
	int nodeCount;
	int queueSize;
	int speed;
	int unitCount;
	boolean visible;
	int[] yPositions;
	int[] zPositions;
	boolean listActive;
	int roundIndex;
	char[] nameChars;
	int activeEffect;
	boolean fadeActive;
	int hintValue;
	int[] jumpTable;
	int accelX;
	int accelY;
	int marginX;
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

	private static int[] vector2Of(int x, int y) {
		return new int[] {x, y};
	}

	/**
	 * The result is a pooled array, so the caller must pass it back to freeVector once it is no
	 * longer needed.
	 */
	public static int[] newVector(int x, int y, int z) {
		int[] val = allocVector();
		val[0] = x;
		val[1] = y;
		val[2] = z;
		return val;
	}

	/**
	 * Zeroes the top free array and pops it. When the pool is empty, vectorTop is -1 and the index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] allocVector() {
		int[] vector = vectorStack[vectorTop];
		vector[0] = 0;
		vector[1] = 0;
		vector[2] = 0;
		int[] result = vector;
		vectorTop--;
		return result;
	}

	/**
	 * Pushes the array back onto the pool. Releasing more arrays than were taken writes past the
	 * top and can throw.
	 */
	public static void freeVector(int[] vector) {
		vectorTop++;
		vectorStack[vectorTop] = vector;
	}

	/**
	 * Fills a fixed 128 by 128 area with black, matching the viewport size set by initViewport.
	 */
	private static void drawBackground(Graphics g) {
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
	 * which makes saveProgress report success without calling saveProgressRecord.
	 */
	public final void onNicknameError(int which) {
		if (which != -40) {
			this.setScreen(56);
			this.awaitingReply = true;
			return;
		}
		this.setScreen(52);
	}

	public final boolean saveProgress(int slot) {
		if (this.isOnlineEnabled() && this.awaitingReply) {
			return true;
		} else {
			return this.saveProgressRecord(slot);
		}
	}

	/**
	 * An offset of exactly 7 counts as not flagged; any other value counts when bit 0 or bit 2 is
	 * set, e.g. 5 or 1 but not 2. When it is not flagged, the check is repeated for the key that
	 * mapGameKey maps it to, until that returns -1.
	 */
	public final boolean isKeyDown(int key) {
		boolean down = this.frameKeys[key] != 7 && ((this.frameKeys[key] & 4) != 0 || (this.frameKeys[key] & 1) != 0);
		if (!down) {
			int mapped = this.mapGameKey(key);
			if (mapped != -1) {
				return this.isKeyDown(mapped);
			}
		}

		return down;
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
	 * Maps a screen column v in 0..viewSize linearly to -angle..+angle: (2v/viewSize - 1.0)
	 * times angle. With viewSize 128, v 96 and angle 20480, 6144 - 4096 = 2048 (0.5), and the
	 * result is 10240 (2.5).
	 */
	private static int scaleFixed(int v, int angle) {
		return fixedMul((v << 1 << 12) / viewSize - 4096, angle);
	}

	/**
	 * Computes -cameraHeight / (2(viewSize - v)/viewSize - 1.0). With v 32 the divisor is 2048
	 * (0.5), giving -32768 (-8.0). When v is half of viewSize the divisor is zero and the long
	 * division throws ArithmeticException.
	 */
	protected static final int fixedOffset(int v, int angle) {
		int alpha = (viewSize - v << 12 << 1) / viewSize - 4096;
		return fixedDiv(1 * (0 - cameraHeight), alpha);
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
	private static int steerFrame(int value) {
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
			BitmapFont.loadLanguage(MainMidlet.instance, code);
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
		this.screenId = screenId;
		this.screenTime = 0L;
		this.lastFrameTime = 0L;
		this.currentItem = this.showMenu(screenId);
		this.softKeyLeft = this.currentItem.data[4];
		this.softKeyRight = this.currentItem.data[5];
	}

	public final void resetScreen() {
		this.queue = null;
		this.screenId = 0;
		this.currentItem.setSelection(0);
		this.currentItem.data[6] = null;
		this.currentItem.setLeftCommand(null, -3);
		this.currentItem.setRightCommand(null, -3);
		this.currentItem.setTimeout(-1);
		this.currentItem.setSelection(-1);
		this.currentItem.prepare();
	}

	protected final void initViewport() {
		// The viewport is square, so marginX and viewOffset both come out as 0; the centring
		// formulas below still work if the size changes.
		viewSize = Math.min(128, 128);
		originX = 0;
		cameraHeight = 16384;
		cameraZ = -20480;
		this.depthIndex = 0;
		this.marginX = 128 - viewSize >> 1;
		this.viewOffset = 128 - viewSize;
	}

	/**
	 * Steps cameraX down by one and stops at 0; it never reaches the -1 that isScrolledToTop treats as
	 * having no record.
	 */
	public final void resetScroll() {
		this.cameraX = Math.max(this.cameraX - 1, 0);
	}

	public final void initTables() {
		this.keyStates = new int[23];
		this.frameKeys = new int[23];
		this.dataStore = new Object();
	}

	/**
	 * Sets up the item list, the lock, the three text slots and the bonus tables, then sets
	 * hasGame, which start needs before it will create the game thread.
	 */
	public GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9,
			boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
		this(false, false, false, false, false, false, false, false, false, false, false, false);
		this.pendingCheat = -1;
		this.itemOffset = 0;
		this.messages = new Vector<>();
		this.lock = new Object();
		this.labels = new char[3][];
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
		this.driverPoints = new short[6];
		// Ascending score limits paired with descending multipliers. The tables are read
		// elsewhere, so their lengths, 9 and 6, must match the code that reads them.
		this.lapLimits = new int[] {5000, 12500, 20000, 30000, 40000, 50000, 60000, 70000, 80000};
		this.levelFactors = new short[] {10, 8, 6, 5, 4, 3};
		this.textBuffer = new char[8];
		this.positionHistory = new int[4];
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

	protected final int currentSegmentLength() {
		int index = this.currentSegmentType();
		return this.codeLengths[index];
	}

	protected final int currentSegmentType() {
		// trackSegments entries are signed bytes used as indices, so they must stay within 0..127 and
		// within the target array.
		return this.trackSegments[this.segmentIndex];
	}

	public final int peekStack() {
		return this.textOffsets[this.stackPointer];
	}

	public final int closeMenu() {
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

	public final void onNicknameLoaded(String text) {
		this.keyLabel = text.toCharArray();
		this.saveOptions(-1);
		this.saveProgress(-1);
		this.setScreen(51);
	}

	public final void onSubmitDone(String text) {
		this.keyLabel = this.inputText;
		this.saveOptions(-1);
		this.saveProgress(-1);
		this.submitMessage = text.toCharArray();
		this.setScreen(57);
		this.awaitingReply = false;
	}

	public final void setNickname(String newText) {
		if (newText != null && !new String(this.getTruncatedText(false)).equals(newText)) {
			this.keyLabel = newText.toCharArray();
			this.saveProgress(-1);
		}
	}

	/**
	 * Sets the old worker's cancel flag and then notifies it while holding its monitor, as notify
	 * requires, so a waiting worker wakes up and can see the flag. A fresh navigator takes its
	 * place.
	 */
	protected final void restartWorker() {
		RequestQueue worker = this.navigator;
		worker.stopped = true;
		synchronized(worker) {
			worker.notify();
		}

		this.navigator = new RequestQueue();
	}

	public final int getTotalScore() {
		if (!this.levelUnlocked) {
			return this.flagCount;
		}
		return this.savedFlagCount;
	}

	private int getResultScreen() {
		// Counts bonusSeconds up to eventNumber inclusive and returns 42 each time. Once the count
		// has passed eventNumber it returns 43 and changes nothing. currentStep advances only
		// while playerBeside is set.
		if (this.bonusSeconds <= this.eventNumber) {
			if (this.playerBeside) {
				++this.currentStep;
			}

			++this.bonusSeconds;
			this.saveProgress(1);
			return 42;
		} else {
			return 43;
		}
	}

	public final int viewTop() {
		// bestMove is 20.12, so shifting by 12 keeps its whole part, e.g. 20480 adds 5 pixels.
		return this.viewOffset + (this.bestMove >> 12);
	}

	private int barHeight() {
		// Integer math: an image 50 pixels high gives a bar of 20, so headerHeight is 50 + 2 * 20 =
		// 90.
		return this.titleImage.getHeight() * 4 / 10;
	}

	private int headerHeight() {
		int barHeight = this.barHeight();
		return this.titleImage.getHeight() + (barHeight << 1);
	}

	protected final int terrainHeight() {
		int c = this.trackSegments[this.segmentIndex];
		return this.segmentHill[c];
	}

	public final int visibleLineCount() {
		return this.envelopeState[(this.cameraX << 3) + 1];
	}

	public final int firstVisibleLine() {
		return this.envelopeState[this.cameraX << 3];
	}

	public final void saveAll() {
		this.saveProgress(-1);
		this.saveOptions(-1);
	}

	public final void redraw() {
		this.setScreen(this.screenId);
	}

	public final void hideNotify() {
		this.pauseGame();
	}

	public final void showNotify() {
		this.resume();
	}

	protected final void startRally() {
		this.running = true;
		// Marks a rally load as pending, so the next onBoardLoaded call reloads with the target's
		// offset instead of switching screens.
		this.navigator.requestBoard("rally" + Integer.toString(this.eventNumber), 0, 1, this);
	}

	public final void onBoardLoaded(BitmapFont target) {
		int returnTo = this.returnScreen;
		if (this.running) {
			this.running = false;
			this.navigator.requestBoard("rally" + Integer.toString(this.eventNumber), target.playerRank - 2, 1, this);
		} else {
			this.resultList = target;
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

	public final boolean isOnlineEnabled() {
		return this.categoryCode != null && !this.isDemoVersion();
	}

	protected final int isInRange() {
		// Returns 0 when playerPos[0] shifted by half of velocity[0], in either direction, falls
		// outside -4.0..4.0 in 20.12, and 1 otherwise.
		return fixedMul(this.carSize[0], 2048) + this.playerPos[0] < -16384 || this.playerPos[0] - fixedMul(this.carSize[0], 2048) > 16384 ? 0 : 1;
	}

	private int computeRatio() {
		// Gives the remaining share as 20.12, e.g. 10 events with 4 elapsed gives (6 << 12) / 10 =
		// 2457 (about 0.6). With no events it returns -1.0 instead of dividing by zero.
		return this.keyEventCount != 0 ? (this.keyEventCount - this.queueCount << 12) / this.keyEventCount : -4096;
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
		int startValue = this.trackSplits[3];

		for (int i = 0; i < 5; ++i) {
			// Start values accumulate from trackSplits[3] through slotPositions[0..3].
			// layoutResult becomes the first position whose start exceeds curPosition, or 5 if
			// none does. rivalOrder sets which of the other rows gets each start.
			if (startValue > this.curPosition && this.layoutResult == -1) {
				this.layoutResult = i;
			}

			this.defaultValues[others[this.rivalOrder[i]]] = startValue;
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
		int half = viewSize >> 1;
		int center = scaleFixed(half, 20480);
		// The centre maps to zero, so this is scaleFixed(half + v1, 20480). With viewSize 128 and
		// v1 32, that is 10240 (2.5).
		return scaleFixed(half + v1, 20480) - center;
	}

	private static int fixedMod(int a, int b) {
		// Takes the whole-number part of a / 25734 through the arithmetic shift, which rounds down
		// for negatives as well. It then subtracts that many multiples, leaving a value from 0 up
		// to about 25734.
		return a - fixedMul(fixedDiv(a, 25734) >> 12 << 12, 25734);
	}

	protected final String encodeLapTimes(int[] instances) {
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
			MainMidlet.instance.platformRequest(url);
			MainMidlet.instance.destroyApp(true);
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
		// Root of the constructor chain. GameCanvas passes false to the lcdui GameCanvas, which keeps
		// key events flowing to keyPressed and keyReleased, and full-screen mode is set before any
		// of the other state.
		super();
		setFullScreenMode(true);
	}

	protected GameView(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
			boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16,
			boolean flag17, boolean flag18, boolean flag19, boolean flag20) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false);
		this.state = 0;
	}

	public final void onBoardError() {
		int returnTo = this.returnScreen;
		int resScreen;
		// Return screens 81 and 82 go to the screen id held in cancelScreen; every other case goes to
		// screen 61.
		if (returnTo != 81 && returnTo != 82) {
			resScreen = 61;
		}
		else {
			resScreen = this.cancelScreen;
		}
		this.setScreen(resScreen);
	}

	public final void onUploadError() {
		if (this.isFinal) {
			this.setScreen(75);
		} else {
			this.setScreen(77);
		}

	}

	public final synchronized void startGame() {
		// Only the first start with hasGame set creates the thread. Later calls, or calls without
		// a game, fall back to resume.
		if (this.gameThread == null && this.hasGame) {
			this.state = 0;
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
		if (this.state == 1) {
			this.state = 3;
		} else if (this.state != 3) {
			this.state = 0;
			this.notifyAll();
		}

	}

	public final synchronized void pauseGame() {
		// Sound stops on every pause, even when hasGame is false or mode is already 2 and the mode
		// stays as it is.
		this.stopSound();
		if (this.hasGame && this.state != 2) {
			this.state = 1;
		}

	}

	/**
	 * Ends the game loop: with hasGame false, run leaves its loop after the current pass, and
	 * resume wakes a thread that is waiting in the pause handshake so it can get there.
	 */
	public final synchronized void stopGame() {
		this.hasGame = false;
		this.resume();
	}

	public final void releaseResources() {
		this.stopSound();
	}

	/**
	 * RequestQueue reports the result screen of a request here.
	 */
	public final void setState(int screenId) {
		this.setScreen(screenId);
	}

	/**
	 * Shows the wait screen 50 before a request; returnTo is the screen the answer leads to and
	 * cancel the screen id the wait screen keeps in cancelScreen, 0 for no cancel key.
	 */
	protected final void openWaitDialog(int returnTo, int cancel) {
		this.returnScreen = returnTo;
		this.cancelScreen = cancel;
		this.setScreen(50);
	}

	/**
	 * The same wait screen before a score upload.
	 */
	private void startUpload(int returnTo, int cancel) {
		this.returnScreen = returnTo;
		this.cancelScreen = cancel;
		this.setScreen(50);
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
		return MainMidlet.instance.getAppProperty("UNITYGAMECATALOGURL") != null;
	}

	public final boolean isDemoVersion() {
		return this.demoProperty != null;
	}

	public final boolean isScrolledToTop() {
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
		// Input must be at least inputLimit chars long unless allowed is set.
		if (!this.allowed && this.inputText.length < this.inputLimit) {
			return false;
		}
		return true;
	}

	private void appendChar(char c) {
		// Appending grows the array by one copy per character and silently ignores input once
		// inputLimit chars are reached.
		if (this.inputText.length < this.inputLimit) {
			char[] extended = new char[this.inputText.length + 1];
			System.arraycopy(this.inputText, 0, extended, 0, this.inputText.length);
			extended[this.inputText.length] = c;
			this.inputText = extended;
		}
	}

	public final boolean deleteInputChar() {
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
			// Computes viewSize minus ((y - cameraHeight) / z + 1.0) times half of viewSize, so y
			// equal to cameraHeight lands on row 64 of 128. A z of 0 returns row 0.
			int offset = (fixedDiv(1 * (y - cameraHeight), z) + 4096) * viewSize / 2 >> 12;
			return viewSize - offset;
		}
		return 0;
	}

	public static final int projectX(int x, int z) {
		if (z == 0) {
			return viewSize / 2;
		}
		// Computes ((x - originX) / z + 1.0) times half of viewSize. With originX 0 and viewSize
		// 128, x = 0 maps to column 64 and x = z maps to column 128.
		return (fixedDiv(1 * (x - originX), z) + 4096) * viewSize / 2 >> 12;
	}

	public static int fixedCos(int angle) {
		int sign = 1;
		angle = fixedMod(angle, 25734);
		// Folds the angle into the first quarter, split at 6433, 12867 and 19300. The middle two
		// quarters take a negative sign, the second one mirrored and the third shifted, and the
		// last quarter is mirrored with a positive sign.
		if (angle > 6433 && angle <= 12867) {
			sign = -1;
			angle = 12867 - angle;
		} else if (angle > 6433 && angle <= 19300) {
			angle -= 12867;
			sign = -1;
		} else if (angle > 19300) {
			angle = 25734 - angle;
		}

		int angleSq = fixedMul(angle, angle);
		// Evaluates 1 - (2034/4096)a^2 + (145/4096)a^4 on the folded angle a and then applies the
		// sign.
		return (fixedMul((fixedMul(145, angleSq) - 2034), angleSq) + 4096) * sign;
	}

	public static int fixedSin(int angle) {
		int sign = 1;
		angle = fixedMod(angle, 25734);
		// The second quarter is mirrored with a positive sign, the third is shifted and the fourth
		// mirrored, both with a negative sign.
		if (angle > 6433 && angle <= 12867) {
			angle = 12867 - angle;
		} else if (angle > 12867 && angle <= 19300) {
			angle -= 12867;
			sign = -1;
		} else if (angle > 19300) {
			sign = -1;
			angle = 25734 - angle;
		}

		int angleSq = fixedMul(angle, angle);
		// Evaluates a(1 - (680/4096)a^2 + (31/4096)a^4) on the folded angle a and then applies the
		// sign.
		return sign * fixedMul((fixedMul((fixedMul(31, angleSq) - 680), angleSq) + 4096), angle);
	}

/*
 * Key codes become slot indexes in keyStates
 * under the dataStore lock, and a '#'-started digit sequence is matched against the messages list.
 * Envelope slots of eight shorts each are opened by setupScroll and advanced by stepAttack or
 * stepEnvelope. Menus are built by calling beginText, then queueText any number of times, then
 * finishBuild, which moves the queued pairs into the builder and makes it currentItem.
 */











	private BitmapFont builder;

	private String pendingTitle;


	/**
	 * Number of filled entries in the parallel arrays objectX, objectY, objectModes and
	 * objectTypes.
	 */
	private int objectCount;

	private String pendingSubtitle;


	/**
	 * Digits typed since the last '#'; null when no code entry is in progress.
	 */
	private StringBuffer digitBuffer;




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






















	private int reservedSlots;
















	public int itemCost;



	int itemCount;























	String creditsText;

	int axisX;

	String helpTitle;






	/**
	 * Takes the trackSegments entry at segmentIndex, or the next one (wrapping to 0 at the end) when
	 * currentSegmentLength() minus segmentOffset is below 20480. It then divides scale by that frame's
	 * segmentHill entry and multiplies by 7, returning 0 when the entry is zero.
	 */
	protected final int curveDrift(int scale) {
		int result = 0;
		int elapsed = currentSegmentLength() - segmentOffset;
		int index = this.segmentIndex;
		if (elapsed < 20480) {
			index += 1;
			if (index == trackSegments.length) {
				index = 0;
			}
		}
		byte frame = trackSegments[index];
		if (segmentHill[frame] != 0) {
			result = fixedDiv(scale, segmentHill[frame]);
		}
		return result * 7;
	}

	/**
	 * Both the skipReserve flag and the type decide whether an entry is stored. A type of -1 is never
	 * stored, and once the limit is reached further entries are dropped without notice. With
	 * skipReserve off and reservedSlots 5, at most 15 entries fit.
	 */
	private void addSprite(int x, int y, int type, int mode) {
		int limit;
		if (skipReserve) {
			limit = 20;
		}
		else {
			limit = 20 - this.reservedSlots;
		}
		if (objectCount < limit && type != -1) {
			objectX[objectCount] = (short) x;
			objectY[objectCount] = (short) y;
			objectModes[objectCount] = mode;
			objectTypes[objectCount] = (byte) type;
			objectCount += 1;
		}
	}

	/**
	 * Advances cameraX to the next slot, capped at 4, so starting from -1 the first call uses slot
	 * 0 and envelopeState needs at least 40 entries. With total 100, steps 4 and target 50, the
	 * rate is 25 and the limit is 25. Zero steps leaves rate and limit at 0 and avoids the
	 * division.
	 */
	public final void setupScroll(int total, int target, int steps, int delay, boolean fast) {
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
		// Nothing has been started by setupScroll yet.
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
		// The up flag chooses which pair of isKeyDown ids acts: 16 raises and 15 lowers when it is
		// off, 18 raises and 17 lowers when it is on.
		if (up == false) {
			keyId = 16;
		}
		else {
			keyId = 18;
		}
		if (!isKeyDown(keyId)) {
			int keyAlt;
			if (up) {
				keyAlt = 17;
			}
			else {
				keyAlt = 15;
			}
			if (!isKeyDown(keyAlt)) {
				// With the hold flag and flag 14 the value climbs by rate as in stepAttack. In
				// every other case prev is written back to slot 5, so the slot is left exactly as
				// it was.
				if (hold) {
					if (isKeyDown(14)) {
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
			// Raises the value by one until it reaches the limit set by setupScroll.
			result = (short) Math.min(value + 1, limit);
		}
		else {
			result = value;
		}
		envelopeState[base + 5] = value;
		envelopeState[base] = result;
	}

	/**
	 * Picks the top level from isInRange, then subtracts an amount scaled from playerPos[0]. The
	 * sign of curveDrift chooses whether base is added to or subtracted from 16384. When
	 * curveDrift returns 0 the offset stays 0 and the result is exactly top.
	 */
	private int topSpeed() {
		int top;
		if (isInRange() == 0) {
			top = 34133;
		}
		else {
			top = 204800;
		}
		int unit = 2 << 14;
		int base = this.playerPos[0];
		int offset = 0;
		int dir = curveDrift(this.itemCount);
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
	 * The magnitude is the absolute segmentHill entry minus the root of phase - value², and it takes
	 * the sign of the entry. A zero entry gives 0.
	 */
	private int segmentRise(int index, int value, int phase) {
		if (segmentHill[index] != 0) {
			int amount = Math.abs(segmentHill[index]) - fixedSqrt(phase - fixedMul(value, value));
			if (segmentHill[index] >= 0) {
				return amount;
			}
			return -amount;
		}
		return 0;
	}

	/**
	 * Two stages that can chain. A nonzero segmentHill entry replaces level with its magnitude times
	 * a cosine of level / phaseA. A nonzero segmentCurve entry then does the same to that
	 * result using phaseB.
	 */
	private int segmentForward(int index, int level, int phaseA, int phaseB) {
		if (segmentHill[index] != 0) {
			level = fixedMul(Math.abs(segmentHill[index]), fixedCos(fixedMul(fixedDiv(level, phaseA), 25735)));
		}
		if (segmentCurve[index] != 0) {
			return fixedMul(Math.abs(segmentCurve[index]), fixedCos(fixedMul(fixedDiv(level, phaseB), 25735)));
		}
		return level;
	}

	/**
	 * Positive and negative entries share the same thresholds, so only the magnitude matters. For
	 * example, 200000 is at least 192512 but below 221184 and gives tier 3. Magnitudes of 446464
	 * or more, and zero entries, give 6.
	 */
	protected final int driftThreshold(int index) {
		if (segmentHill[index] != 0) {
			int value = segmentHill[index];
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
	private int segmentSlopeType(int index) {
		if (segmentHill[index] != 0) {
			int value = segmentHill[index];
			int cursor = segmentCurve[index];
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
	public final int mapGameKey(int key) {
		int mode = peekStack();
		if (mode == 3 && screenId != 22 && screenId != 54 && screenId != 53 || mode == 10 && screenId != 48 || mode != 3 && mode != 10) {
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

	public final void onScoreUploaded(String s) {
		// No request is pending, so the text is kept in submitMessage and the screen is chosen by the
		// isFinal flag that uploadScore stored.
		if (this.axisY == -1) {
			setTitleInfo(-1, "", "");
			this.submitMessage = null;
			if (s != null) {
				this.submitMessage = s.toCharArray();
			}
			else {
				this.submitMessage = null;
			}
			if (this.isFinal) {
				setScreen(78);
			}
			else {
				setScreen(79);
			}
		}
		else {
			// Applies the title saved by uploadScore, clears the pending target, and reopens the
			// navigator with axisX.
			setTitleInfo(this.axisY, this.pendingTitle, this.pendingSubtitle);
			this.axisY = -1;
			this.navigator.requestScore(this.axisX, this.helpTitle, this.creditsText, this);
		}
	}

	public final void uploadScore(int target, String title, String subtitle, boolean fin) {
		this.isFinal = fin;
		// While axisX is set, the target is held back and the navigator is opened with axisX
		// first. The next onScoreUploaded call applies the saved target.
		if (this.axisX != -1) {
			this.axisY = target;
			this.pendingTitle = title;
			this.pendingSubtitle = subtitle;
			this.navigator.requestScore(this.axisX, this.helpTitle, this.creditsText, this);
		}
		else {
			setTitleInfo(target, title, subtitle);
			this.navigator.requestScore(target, subtitle, title, this);
		}
	}

	/**
	 * Acts on the top of the stack: mode 6 sets pendingHint, mode 5 may open the menu, and mode 3
	 * on screens 1, 4 or 5 remembers the screen and pushes 9.
	 */
	public final void handleSelect() {
		int mode = peekStack();
		if (mode != 6) {
			if (mode != 5) {
				if (mode == 3 && (screenId == 5 || screenId == 4 || screenId == 1)) {
					lastKeyCode = screenId;
					pushStack(9);
				}
			}
			else {
				showMenu();
			}
		}
		else {
			pendingHint = true;
		}
	}

	protected final void showMenu() {
		int screen = this.raceState;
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
			// Digits are appended only while the buffer is shorter than maxLineLength, but '*' and
			// '#' are appended at any length. When the typed text equals an entry in messages,
			// that entry's index goes to pendingCheat and entry ends. Any other key cancels it.
			if (digitBuffer.length() < maxLineLength && (key >= 48 && key <= 57) || key == 42 || key == 35) {
				digitBuffer.append((char) key);
				int indexOf = messages.indexOf(digitBuffer.toString());
				if (indexOf != -1) {
					digitBuffer = null;
					pendingCheat = indexOf;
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
	public final void loadResource(int key) {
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
	 * Only the first six driverPoints are cleared, so that array needs at least six entries. The
	 * three 16-entry tables are reallocated with best places -1, times 360000 and values 0.
	 */
	protected final void resetState() {
		rowIndex = 0;
		focusId = 0;
		flagCount = 0;
		bonusIndex = 0;
		pendingText = new char[0];
		for (int index = 0; index < 6; index += 1) {
			driverPoints[index] = 0;
		}
		altTimes = new int[16];
		bestPlaces = new int[16];
		delay = 0;
		primaryValues = new int[16];
		for (int index = 0; index < 16; index += 1) {
			bestPlaces[index] = -1;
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
				if ((keyStates[index] & 4) != 0 || (keyStates[index] & 1) != 0) {
					keyStates[index] |= 2;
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
					keyStates[slot] = value;
				}
				else {
					keyStates[slot] |= value;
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
	private static int drawTextLines(Graphics graphics, BitmapFont item, char[][] lines, int left, int top, int extra,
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
				graphics.fillRect(0, top, 128, item.getHeight() * scale);
			}
			item.drawChars(graphics, lines[first], 0, lines[first].length, lineX, top, 20);
			first += 1;
			shown += 1;
			top += item.getHeight() + 2;
		}
		return top;
	}

	/**
	 * Labels sit in fontH-sized squares at the bottom corners of a 128-pixel area, each centered
	 * on its square. A label that is the same object as emptyLabel gets no filled square.
	 */
	public final void drawSoftKeys(Graphics graphics, char[] leftLabel, char[] rightLabel) {
		int fontH = this.mainFont.getHeight();
		graphics.setColor(0);
		int y = 128 - fontH;
		if (leftLabel != null) {
			if (leftLabel != emptyLabel) {
				graphics.fillRect(0, y, fontH, fontH);
			}
			int w = this.mainFont.charsWidth(leftLabel, 0, leftLabel.length);
			this.mainFont.drawChars(graphics, leftLabel, 0, leftLabel.length, fontH / 2 - w / 2, y, 20);
		}
		if (rightLabel != null) {
			if (rightLabel != emptyLabel) {
				graphics.fillRect(y, y, fontH, fontH);
			}
			int w = this.mainFont.charsWidth(rightLabel, 0, rightLabel.length);
			this.mainFont.drawChars(graphics, rightLabel, 0, rightLabel.length, 128 - fontH / 2 - w / 2, y, 20);
		}
	}

	private void drawMenuFrame(Graphics graphics, char[][] lines, boolean header) {
		int fontH = mainFont.getHeight();
		if (header) {
			int frameRight = titleImage.getWidth() + (barHeight() << 1);
			int bottom = headerHeight();
			int margin = barHeight();
			if (this.titleImage != null) {
				this.titleImage.getHeight();
				graphics.drawImage(titleImage, margin, margin, 20);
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
				int textW = mainFont.charsWidth(lines[idx], 0, lines[idx].length);
				if (maxW > textW) {
					textW = maxW;
				}
				maxW = textW;
			}
			int row = 0;
			int rowY = listY;
			while (row < lines.length) {
				mainFont.drawChars(graphics, lines[row], 0, lines[row].length, 128 - maxW - 4, rowY, 20);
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
	private BitmapFont buildMenu(int id, Object leftCmd, int extra, Object rightCmd, int rowSpacing) {
		int row = 0;
		beginText(id, 7, getTextAt(172, helpTable, 1), -2, rowSpacing, leftCmd, rightCmd, mainFont);
		int rows = countFilled();
		for (; row < rows; row += 1) {
			queueText(id, row + 1, formatLine(row + 1, keyNames[row], keyValues[row], false), null, -1, smallFont);
		}
		return finishBuild();
	}

	protected final BitmapFont buildSubMenu(int id, int slot) {
		switch (id) {
			case 15:
			case 73:
				// Two choice rows whose col values 16 and 17 are the ids this method also handles.
				// Any id not listed here yields null.
				beginText(id, 1, getTextAt(9, stringTable, 0), -2, slot, backSoftKey, backCmd, mainFont);
				queueText(id, 0, getTextAt(23, stringTable, 0), null, 16, smallFont);
				queueText(id, 1, getTextAt(22, stringTable, 0), null, 17, smallFont);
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

	private BitmapFont buildOption(int id, int extra, int slot, char[][] lines, int start, int index, char[][] altLines,
			char[] label) {
		Object cmd = null;
		// Only ids 16, 17 and 18 get backCmd as their right command; others get none.
		if (id == 16 || id == 17 || id == 18) {
			cmd = backCmd;
		}
		beginText(id, 9, label, -2, slot, backCommand, cmd, mainFont);
		queueText(id, 0, getTextAt(index, lines, start), altLines, -1, smallFont);
		return finishBuild();
	}

	protected final BitmapFont buildConfirm() {
		int mode;
		// Without cancelScreen, the mode is -3, which beginText turns into no right command. Left
		// mode -3 always removes the left command.
		if (cancelScreen != 0) {
			mode = -1;
		}
		else {
			mode = -3;
		}
		Object cancel;
		if (cancelScreen != 0) {
			cancel = this.cancelStyle;
		}
		else {
			cancel = null;
		}
		beginText(50, 13, null, -3, mode, null, cancel, mainFont);
		queueText(50, 0, getTextAt(13, stringTable, 0), null, -1, smallFont);
		BitmapFont menu = finishBuild();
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
	public final void queueText(int id, int row, char[] text, char[][] altLines, int col, BitmapFont font) {
		char[][] wrapped;
		if (altLines == null) {
			altLines = null;
		}
		switch (builder.getType()) {
			case 2:
			case 9:
			case 12:
			case 13:
				wrapped = wrapText(font, text, 118, altLines);
				break;
			case 7:
			case 11:
				wrapped = wrapText(font, text, 118 - font.getHeight(), altLines);
				break;
			default:
				wrapped = wrapText(font, text, 118 - (font.getHeight() << 1), altLines);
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
			Object rightCmd, BitmapFont font) {
		char[][] wrapped;
		builder = new BitmapFont(false);
		builder.setType(kind);
		if (title != null) {
			wrapped = wrapText(font, title, 103, null);
		}
		else {
			wrapped = null;
		}
		builder.data[6] = wrapped;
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
		builder.setSelection(-1);
		builder.prepare();
		builder.data[7] = null;
	}

	/**
	 * Turns the queued pairs into three parallel arrays in builder slots 1, 2 and 3: wrapped text,
	 * row and col. The -1 fill is overwritten for every entry. Clearing events and builder means
	 * each build needs a new beginText, and without one this returns null.
	 */
	public final BitmapFont finishBuild() {
		if (events != null) {
			BitmapFont builder = this.builder;
			int count = events.size() / 2;
			char[][][] texts = new char[count][0][0];
			builder.data[1] = texts;
			int[] starts = new int[count];
			builder.data[2] = starts;
			int[] widths = new int[count];
			for (int idx = 0; idx < count; idx += 1) {
				widths[idx] = -1;
			}
			builder.data[3] = widths;
			for (int idx = 0; idx < events.size(); idx += 2) {
				int[] pos = (int[]) events.elementAt(idx + 1);
				BitmapFont inner = this.builder;
				char[][] lines = (char[][]) events.elementAt(idx);
				int start = pos[0];
				char[][][] texts2 = (char[][][]) inner.data[1];
				int slot = idx / 2;
				texts2[slot] = lines;
				((int[]) inner.data[2])[slot] = start;
				BitmapFont third = this.builder;
				int row = pos[1];
				((int[]) third.data[3])[idx / 2] = row;
			}
			this.events = null;
		}
		this.currentItem = this.builder;
		this.builder = null;
		return this.currentItem;
	}

/*
 * Availability checks walk two flag tables up a parent chain. Small
 * int-array vector helpers feed the row-to-depth ray test and the moving-box sweep test. wrapText
 * builds dialog pages for showDialog. Options and progress are serialized into record stores
 * "b" and "a" through saveRecord, and both saves are refused until dataLoaded is true. sortedOrder
 * ranks six entries and records where rowIndex lands.
 */


    private Vector entries;
    private int counter;
    private int[] scratch;
    private char[][] lines;
    private int[] order;
    /**
     * Rank of rowIndex, written by sortedOrder.
     */
    private int rowRank;
    private int frame;
    private boolean locked;
    /**
     * Dialog border colour; 0 means a plain white outline.
     */
    private int animTimer;

    // Bit 0x8000000 selects the override table; an entry that is not set itself inherits from its parent.
    public final boolean isPressed(int i) {
        boolean override = (i & 0x8000000) != 0;
        // Clears only the selector bit, so for example 0x8000005 gives index 5 looked up in
        // keyStates.
        int index = i & 0xf7ffffff;
        int[] flags;
        if (!override) {
            flags = this.frameKeys;
        } else {
            flags = keyStates;
        }
        // An override entry counts as available as soon as its plain counterpart is. The recursive
        // call drops the selector bit, so it reads frameKeys, and this early return leaves the entry
        // unmarked.
        if (override && isPressed(index)) {
            return true;
        }
        // Needs bit 1 set and bit 4 clear.
        boolean available = (flags[index] & 1) != 0 && (flags[index] & 4) == 0;
        if (!available) {
            // Climbs to the parent, where -1 stops the climb. The recursion keeps the selector bit
            // so the parent is read from the same table.
            index = mapGameKey(index);
            if (index != -1) {
                available = isPressed(index | i & 0x8000000);
            }
        }
        // index may now be the parent rather than the entry asked for, so the mark can land on the
        // ancestor that resolved the lookup. The mark is bit 4, the one tested above: a read entry
        // then counts as held, so one press is taken once.
        if (override && available) {
            keyStates[index] |= 4;
        }
        return available;
    }

    /**
     * Wraps the text to width 120 with smallFont, which must already be set, and stores both
     * timers.
     */
    private void showDialog(final char[] text, final int finishTimer, final char[][] args, final int animTimer) {
        this.dialogPages = wrapText(this.mainFont, text, 120, args);
        this.finishTimer = finishTimer;
        this.animTimer = animTimer;
    }

    /**
     * Returns a new array with first followed by second; neither input changes.
     */
    protected final char[] concat(final char[] first, final char[] second) {
        final char[] joined = new char[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /**
     * Sums componentwise into out and returns it. out may be a or b, because each component is
     * read before it is written.
     */
    public static int[] addVec2(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
        return out;
    }

    /**
     * Same aliasing rule as addVec2.
     */
    public static int[] subVec2(int[] a, int[] b, int[] out) {
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
        return out;
    }

    public static int[] subVector(int[] a, int[] b, int[] out) {
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
        out[2] = a[2] - b[2];
        return out;
    }

    public static int[] addVector(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
        out[2] = a[2] + b[2];
        return out;
    }

    /**
     * Each component goes through mul with factor; out may be v.
     */
    public static int[] scaleVector(int[] v, int factor, int[] out) {
        out[0] = fixedMul(v[0], factor);
        out[1] = fixedMul(v[1], factor);
        out[2] = fixedMul(v[2], factor);
        return out;
    }

    public static int[] scaleVec2(int[] v, int factor, int[] out) {
        out[0] = fixedMul(v[0], factor);
        out[1] = fixedMul(v[1], factor);
        return out;
    }

    // Rotation around the x axis.
    public static int[] pitchVector(int[] v, int angle, int[] out) {
        int sinA = fixedSin(angle);
        int cosA = fixedCos(angle);
        // The new y is held in a local because out may be v and v[1] is still needed for out[2].
        // out[0] is never written, so unless out is v its x must already hold the right value.
        int y = fixedMul(v[1], cosA) - fixedMul(v[2], sinA);
        out[2] = fixedMul(v[1], sinA) + fixedMul(v[2], cosA);
        out[1] = y;
        return out;
    }

    // Rotation around the y axis.
    public static int[] yawVector(int[] v, int angle, int[] out) {
        int sinA = fixedSin(angle);
        int cosA = fixedCos(angle);
        // Like pitchVector, the temporary protects the aliased case. out[1] is never written here.
        int z = fixedMul(v[2], cosA) - fixedMul(v[0], sinA);
        out[0] = fixedMul(v[2], sinA) + fixedMul(v[0], cosA);
        out[2] = z;
        return out;
    }

    public static int[] copyVector(int[] v) {
        // The copy comes from allocVector, the same source rowDepth takes vectors from and
        // returns them with freeVector.
        int[] copy = allocVector();
        copy[0] = v[0];
        copy[1] = v[1];
        copy[2] = v[2];
        return copy;
    }

    /**
     * Size changes are ignored; nothing here recomputes layout.
     */
    public final void sizeChanged(int w, int h) {}

    /**
     * All three values go into the progress record. The two strings are written with writeUTF, so
     * a null in either one makes saveProgressRecord fail and return false.
     */
    protected final void setTitleInfo(int axisX, String creditsText, String helpTitle) {
        this.axisX = axisX;
        this.creditsText = creditsText;
        this.helpTitle = helpTitle;
    }

    // Depth at which the view ray of a screen row meets the segment; -1 when it does not.
    private int rowDepth(int row, int segment, int[] from, int[] to, int[] normal) {
        if (segmentHill[segment] != 0) {
            // Curved segment: a circle in the y-z plane centred at from moved radius along normal,
            // intersected with the view ray of this row.
            int[] centerVector = allocVector();
            int radius = segmentHill[segment];
            int[] offset = scaleVector(normal, radius, allocVector());
            int[] center = addVector(from, offset, centerVector);
            int[] near = newVector(0, cameraHeight, 0);
            // The ray runs from the camera at height cameraHeight to a point 16384 ahead. (row <<
            // 15) / viewSize goes from 0 to 32768, so row 0 aims up by 16384. With viewSize 160
            // and row 80 the term is 16384 and the ray is level.
            int[] far = newVector(0, cameraHeight + 16384 - (row << 15) / viewSize, 16384);
            // Both ray points are moved into the circle's frame in place, so p1 and p2 are the
            // same arrays as near and far.
            int[] p1 = subVector(near, center, near);
            int[] p2 = subVector(far, center, far);
            int dz = p2[2] - p1[2];
            int dy = p2[1] - p1[1];
            int dist = fixedSqrt(fixedMul(dz, dz) + fixedMul(dy, dy));
            // cross and disc follow the standard line-circle intersection: the line meets the
            // circle when r² times the squared segment length is at least the squared cross
            // product.
            int cross = fixedMul(p1[2], p2[1]) - fixedMul(p2[2], p1[1]);
            int distSq = fixedMul(dist, dist);
            int disc = fixedMul(fixedMul(radius, radius), distSq) - fixedMul(cross, cross);
            int result;
            if (disc >= 0) {
                if (disc != 0) {
                    // Sign of dy, with zero treated as positive.
                    int sign = 4096;
                    if (dy < 0) {
                        sign = -4096;
                    }
                    int a1 = fixedMul(cross, dy);
                    int a2 = fixedMul(sign, dz);
                    int root = fixedSqrt(disc);
                    int z1 = center[2] + fixedDiv(a1 + fixedMul(a2, root), distSq);
                    result = center[2] + fixedDiv(a1 - fixedMul(a2, root), distSq);
                    // A positive radius keeps the larger z of the two crossings; zero or negative
                    // keeps the smaller.
                    if (radius > 0 ? z1 > result : z1 <= result) {
                        result = z1;
                    }
                } else {
                    // Zero discriminant means the ray grazes the circle, so there is a single
                    // crossing.
                    result = fixedDiv(fixedMul(cross, dy), distSq) + center[2];
                }
            } else {
                result = -1;
            }
            // Releasing center, offset, p1 and p2 returns all four obtained vectors, since p1 and
            // p2 alias near and far and center aliases centerVector.
            freeVector(center);
            freeVector(offset);
            freeVector(p1);
            freeVector(p2);
            return result;
        }
        // A level segment needs no intersection; fixedOffset supplies the depth for the row.
        if (from[1] == to[1]) {
            return fixedOffset(row, 0);
        }
        // cameraHeight cancels out, leaving the ray's y direction relative to the camera: 16384
        // for row 0, down to -16384 at the last row.
        int rayY = cameraHeight + 16384 - (row << 15) / viewSize - cameraHeight;
        int base = fixedMul(-16384, cameraHeight);
        int dy = to[1] - from[1];
        int dz = from[2] - to[2];
        int c = fixedMul(dy, from[2]) + fixedMul(dz, from[1]);
        int d = fixedMul(rayY, dz) - fixedMul(dy, -16384);
        // d is zero when the ray is parallel to the segment's line, and that gives -1.
        if (d != 0) {
            return fixedDiv(fixedMul(dz, base) - fixedMul(-16384, c), d);
        }
        return -1;
    }

    // Fraction of the move (4096 = whole move) at which two moving boxes first touch; -1 if they do not.
    public static final int collideSegments(int[] targetA, int[] posA, int[] sizeA, int[] targetB, int[] posB, int[] sizeB) {
        int[] moveA = new int[2];
        subVec2(targetA, posA, moveA);
        int[] moveB = new int[2];
        subVec2(targetB, posB, moveB);
        int[] relative = new int[2];
        // B's motion relative to A, so A can be treated as standing still.
        subVec2(moveB, moveA, relative);
        int[] entry = vector2Of(0, 0);
        int[] exit = vector2Of(4096, 4096);
        // Boxes that already overlap return -1, not 0.
        if (!rectsOverlap(posA[0], posA[1], sizeA[0], sizeA[1], posB[0], posB[1], sizeB[0], sizeB[1])) {
            for (int i = 0; i < 2; i++) {
                int minA = posA[i];
                int maxA = minA + sizeA[i];
                int minB = posB[i];
                int maxB = minB + sizeB[i];
                int v = relative[i];
                if (v != 0) {
                    // On this axis, if B lies wholly before A it can only meet A while moving
                    // forward; if B overlaps A on this axis the entry time stays 0.
                    if (minB < maxA) {
                        if (maxB <= minA) {
                            if (v > 0) {
                                entry[i] = fixedDiv(minA - maxB, v);
                            } else {
                                entry[i] = Integer.MAX_VALUE;
                            }
                        }
                    } else if (v < 0) {
                        entry[i] = fixedDiv(maxA - minB, v);
                    } else {
                        entry[i] = Integer.MAX_VALUE;
                    }
                    if (maxB > minA && v < 0) {
                        exit[i] = fixedDiv(minA - maxB, v);
                    } else if (minB < maxA && v > 0) {
                        exit[i] = fixedDiv(maxA - minB, v);
                    }
                } else {
                    // With no relative motion on this axis, the boxes either always overlap there
                    // or never meet.
                    boolean overlapping = minB < maxA && maxB > minA;
                    if (!overlapping) {
                        entry[i] = Integer.MAX_VALUE;
                    }
                }
            }
            // The latest axis entry is the first moment of contact. It counts only if it comes
            // before the earliest exit and within the move. In the example above that is half the
            // move, if the other axis already overlaps.
            int max = Math.max(entry[0], entry[1]);
            if (max <= Math.min(exit[0], exit[1]) && max <= 4096) {
                return max;
            }
        }
        return -1;
    }

    private int[] findSymbol(final int[] symbols, final int span, int start, int offset) {
        final int length = this.trackSegments.length;
        byte code = this.trackSegments[start];
        int codeLength = this.codeLengths[code];
        // Skips whole codes until offset falls inside the code at start. Past the end of
        // trackSegments, the last code's length keeps being subtracted.
        while (offset > codeLength) {
            offset -= codeLength;
            if (++start < length) {
                code = this.trackSegments[start];
                codeLength = this.codeLengths[code];
            }
        }
        // position is where the current code begins relative to the requested offset, so it starts
        // at zero or below.
        int position = -offset;
        final int triggerCount = this.triggerTypes.length;
        final int end = offset + span;
        while (start < length && position < span) {
            // Every table entry belonging to the current code is checked in table order, and the
            // first one whose symbol is in symbols and whose position lies inside (0, end) is
            // returned as {position, symbol}. The loop returns null if nothing qualifies.
            for (int i = 0; i < triggerCount; ++i) {
                if (this.triggerSegments[i] == code) {
                    final byte symbol = this.triggerTypes[i];
                    int found = -1;
                    for (int j = 0; j < symbols.length; ++j) {
                        if (symbols[j] == symbol) {
                            found = j;
                            break;
                        }
                    }
                    if (found != -1) {
                        final int triggerPos = position + this.triggerOffsets[i];
                        if (triggerPos > 0 && triggerPos < end) {
                            return new int[] { triggerPos, symbols[found] };
                        }
                    }
                }
            }
            position += codeLength;
            if (++start < length) {
                code = this.trackSegments[start];
                codeLength = this.codeLengths[code];
            }
        }
        return null;
    }

    // Replaces "$0".."$9" with the given arguments, then breaks the text into lines no wider than maxWidth.
    public static char[][] wrapText(final BitmapFont font, char[] text, final int maxWidth, final char[][] args) {
        // Substitution runs only when arguments are given. For example, "Hello $0!" with {"Bob"}
        // copies "Hello " (count 6 drops the '$'), then "Bob", then the rest from start 8, giving
        // "Hello Bob!". Digits with no matching argument stay as typed.
        if (args != null && args.length > 0) {
            int length = text.length;
            StringBuffer sb = new StringBuffer();
            boolean afterDollar = false;
            int start = 0;
            for (int i = 0; i < length; i++) {
                char c = text[i];
                if (c != '$') {
                    if (afterDollar && c >= '0' && c <= '9' && c - 48 < args.length) {
                        int count = i - 1 - start;
                        if (text.length != 0) {
                            sb.append(text, start, count);
                        }
                        final char[] arg = args[c - 48];
                        if (arg.length != 0) {
                            sb.append(arg, 0, arg.length);
                        }
                        afterDollar = false;
                        start = i + 1;
                    }
                    afterDollar = false;
                } else {
                    afterDollar = true;
                }
            }
            int rest = length - start;
            if (text.length != 0) {
                sb.append(text, start, rest);
            }
            text = new char[sb.length()];
            if (sb.length() != 0) {
                sb.getChars(0, sb.length(), text, 0);
            }
        }
        final int textLength = text.length;
        final Vector lines = new Vector(10);
        if (text.length != 0) {
            int lastSpace = 0;
            int lineStart = 0;
            StringBuffer sb = new StringBuffer();
            int lastSpaceLength = 0;
            for (int k = 0; k < textLength; k++) {
                boolean lineDone = false;
                char c = text[k];
                if (c != '\n' && c != '\u0082' && c != '\u0082' && c != '\u00ad') {
                    sb.append(c);
                }
                // A line is measured at each space, at a newline and at the last character, with a
                // trailing space left out of the width.
                if (c == ' ' || k == textLength - 1 || c == '\n') {
                    int length = sb.length();
                    if (c == ' ') {
                        --length;
                    }
                    final char[] candidate = new char[length];
                    if (length != 0) {
                        sb.getChars(0, length, candidate, 0);
                    }
                    if (font.charsWidth(candidate, 0, length) > maxWidth) {
                        if (lastSpace == 0) {
                            int tail = 0;
                            boolean broken = false;
                            for (int l = 0; l < k - lineStart - lastSpace; ++l) {
                                if (text[k - l] != '\u0082' && text[k - l] != '\u0082' && text[k - l] != '\u00ad') {
                                    ++tail;
                                } else if (text[k - l] == '\u00ad') {
                                    final char[] hyphen = { '-' };
                                    if (maxWidth - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(candidate, 0, sb.length() - tail)) {
                                        sb.delete(sb.length() - tail, sb.length());
                                        broken = true;
                                        sb.append('-');
                                        k -= l;
                                        break;
                                    }
                                } else if (font.charsWidth(candidate, 0, sb.length() - tail) <= maxWidth) {
                                    k -= l;
                                    sb.delete(sb.length() - tail, sb.length());
                                    broken = true;
                                    break;
                                }
                            }
                            if (!broken) {
                                for (int fit = lastSpace; fit < sb.length() - lastSpaceLength - 1; ++fit) {
                                    if (font.charsWidth(candidate, 0, fit) > maxWidth) {
                                        sb.delete(fit - 1, k - lineStart + 1);
                                        k = lineStart + (fit - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            // Falls back to the last space that fitted; the line ends there and
                            // scanning resumes right after that space.
                            sb.delete(lastSpaceLength, sb.length());
                            k = lastSpace;
                        }
                        lineDone = true;
                    } else if (k != textLength - 1 && c != '\n') {
                        // The line still fits, so this space is remembered as the next fallback
                        // break.
                        lastSpaceLength = sb.length() - 1;
                        lastSpace = k;
                    } else {
                        lineDone = true;
                    }
                }
                if (lineDone) {
                    final int lineLength = sb.length();
                    final char[] line = new char[lineLength];
                    if (lineLength != 0) {
                        sb.getChars(0, lineLength, line, 0);
                    }
                    lastSpaceLength = 0;
                    // After a break, lineStart and the fallback space reset so the next line is
                    // measured from k + 1.
                    lineStart = k + 1;
                    sb = new StringBuffer();
                    lines.addElement(line);
                    lastSpace = 0;
                }
            }
        } else {
            // Empty text still yields one empty line.
            lines.addElement(text);
        }
        final char[][] result = new char[lines.size()][];
        for (int j = 0; j < lines.size(); ++j) {
            result[j] = (char[]) lines.elementAt(j);
        }
        return result;
    }

    /**
     * Returns record 1 of the named store, or null if the store does not exist (it is not created
     * here) or any step fails. The store is closed in every case.
     */
    public static byte[] loadRecord(final String s) {
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            try {
                return open.getRecord(1);
            }
            finally {
                open.closeRecordStore();
            }
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static boolean saveRecord(final byte[] array, final String s) {
        try {
            try {
                // The old store is deleted first, so the new one is normally empty and addRecord
                // creates record 1, which loadRecord reads back. setRecord is used only when the
                // delete failed and the store still holds records.
                RecordStore.deleteRecordStore(s);
            }
            catch (Exception ex) {}
            final RecordStore open = RecordStore.openRecordStore(s, true);
            try {
                if (open.getNumRecords() == 0) {
                    open.addRecord(array, 0, array.length);
                }
                else {
                    open.setRecord(1, array, 0, array.length);
                }
            }
            finally {
                open.closeRecordStore();
            }
            return true;
        }
        catch (Exception ex2) {
            return false;
        }
    }

    final boolean saveOptions(final int slot) {
        boolean flagValue;
        // Values above 4 or data not yet loaded refuse the save. The record holds soundOn then
        // languageIndex in store "b".
        if (slot > 4 || !dataLoaded) {
            flagValue = false;
        }
        else {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream stream = new DataOutputStream(bytes);
            boolean a = false;
            try {
                try {
                    stream.writeBoolean(soundOn);
                    stream.writeInt(languageIndex);
                    stream.flush();
                    a = saveRecord(bytes.toByteArray(), "b");
                }
                finally {
                    stream.close();
                }
            }
            catch (Exception ex) {}
            flagValue = a;
        }
        optionsUnsaved = !flagValue;
        return flagValue;
    }

    /**
     * Writes the whole progress into store "a" in a fixed field order that any reader must follow
     * exactly. Any exception, such as a null string, is swallowed, and false is returned.
     */
    public final boolean saveProgressRecord(final int slot) {
        if (slot > 4 || !dataLoaded) {
            return false;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream stream = new DataOutputStream(bytes);
        boolean saved = false;
        try {
            try {
                stream.writeUTF(new String(pendingText));
                int scoreCount = 0;
                // A null keyValues is saved as an empty list. Otherwise keyNames needs at least as
                // many entries.
                if (this.keyValues != null) {
                    scoreCount = this.keyValues.length;
                }
                stream.writeInt(scoreCount);
                for (int i = 0; i < ((this.keyValues != null) ? keyValues.length : 0); ++i) {
                    stream.writeUTF(new String(this.keyNames[i]));
                    stream.writeInt(keyValues[i]);
                }
                // Only row 0's length is stored as a count. All sixteen rows are then written back
                // to back with no counts of their own, each score preceded by the matching
                // dialogScripts string.
                int firstCount = 0;
                if (this.difficultyScores[0] != null) {
                    firstCount = difficultyScores[0].length;
                }
                stream.writeInt(firstCount);
                for (int j = 0; j < 16; ++j) {
                    for (int k = 0; k < ((difficultyScores[j] != null) ? difficultyScores[j].length : 0); ++k) {
                        stream.writeUTF(new String(dialogScripts[j][k]));
                        stream.writeInt(difficultyScores[j][k]);
                    }
                }
                for (int j = 0; j < 16; ++j) {
                    final int[] row = rallyTable[j];
                    for (int k = 0; k < 4; ++k) {
                        stream.writeInt(row[k]);
                    }
                }
                stream.writeUTF(new String(this.getTruncatedText(false)));
                stream.writeInt(axisX);
                stream.writeUTF(creditsText);
                stream.writeUTF(helpTitle);
                final int[] bestPlaces = this.bestPlaces;
                for (int l = 0; l < 16; ++l) {
                    stream.writeInt(bestPlaces[l]);
                }
                stream.writeInt(focusId);
                stream.writeInt(delay);
                final short[] driverPoints = this.driverPoints;
                for (int m = 0; m < 6; ++m) {
                    stream.writeShort(driverPoints[m]);
                }
                final int[] primaryValues = this.primaryValues;
                final int[] altTimes = this.altTimes;
                for (int n = 0; n < 16; ++n) {
                    stream.writeInt(primaryValues[n]);
                    stream.writeInt(altTimes[n]);
                }
                // The trailing ints are getTotalScore, bonusIndex, bonusSeconds, currentStep and
                // lastSavedSlot, in that order.
                stream.writeInt(this.getTotalScore());
                stream.writeInt(bonusIndex);
                stream.writeInt(bonusSeconds);
                stream.writeInt(currentStep);
                stream.writeInt(lastSavedSlot);
                stream.flush();
                saved = saveRecord(bytes.toByteArray(), "a");
            }
            finally {
                stream.close();
            }
        }
        catch (Exception ex) {}
        return saved;
    }

    private short[] sortedOrder(final boolean standings) {
        final short[] order = new short[6];
        final int[] keys = new int[6];
        // Keys come from finalPoints when levelUnlocked is set and from driverPoints otherwise; with
        // false they are the first six defaultValues.
        if (standings) {
            for (short n = 0; n < 6; ++n) {
                if (levelUnlocked) {
                    keys[n] = finalPoints[n];
                }
                else {
                    keys[n] = driverPoints[n];
                }
            }
        }
        else {
            System.arraycopy(defaultValues, 0, keys, 0, 6);
        }
        for (short k = 0; k < order.length; ++k) {
            order[k] = k;
        }
        // bubble sort, descending, carrying the original positions along
        for (short pass = 0; pass < keys.length; ++pass) {
            for (short j = 0; j < keys.length - 1; ++j) {
                // Swaps happen only on a strict less-than, so equal keys keep their original
                // order.
                if (keys[j] < keys[j + 1]) {
                    final int key = keys[j + 1];
                    keys[j + 1] = keys[j];
                    keys[j] = key;
                    final short slot = order[j + 1];
                    order[j + 1] = order[j];
                    order[j] = slot;
                }
            }
        }
        // Stores rowIndex's rank counted from the top for true and from the bottom for false, so
        // top rank 0 becomes 5. If rowIndex is not 0 to 5, rowRank is left unchanged.
        for (int i = 0; i < order.length; ++i) {
            if (order[i] == rowIndex) {
                if (standings) {
                    rowRank = i;
                }
                else {
                    rowRank = order.length - (i + 1);
                }
                return order;
            }
        }
        return order;
    }
/*
 * Runs the per-tick driving, sliding, bouncing and jumping of the player's vehicle in 20.12 fixed
 * point, with the screen sequence of a round and the bookkeeping done when a round ends. setRaceState
 * moves between numbered screens and resets the round's fields on screen 1, and setStage places
 * the opponent for each stage. setVehicleMode switches the vehicle's movement mode, and updatePhysics
 * dispatches on that mode once per tick, reading and writing the shared playerPos, velocity,
 * cursorX, rotation and meter fields. finishRound stores the result in the per-event tables,
 * updates the row awards and picks the next screen. setVehicleMode has to run before updatePhysics,
 * because playerPos and playerPrevPos are only allocated on the first mode change away from 0.
 */



    static int bestScore;

    private boolean busy;
    private int dataIndex;
    private boolean throttleLatch;
    private int bias;
    private int tickValue;
    private int[] valueTable2;
    private int bulletCount;
    private int bulletIndex;
    private int hitDelay;
    private int accel;
    private int anchor;
    private int fuel;
    private int gravity;
    private int jumpPower;
    private int curSpeed;
    private int animFrame2;
    private int splitIndex;
    /**
     * With clipY, clipWidth and clipHeight, this forms the clip rectangle for sub-screen 10.
     */
    private int backgroundX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    /**
     * Subtracted from playerPos[1] to get how far the current segment is filled.
     */
    private int hintTimer;
    /**
     * Packed results of finished segments, two bits per segment, with segment 0 in the lowest
     * bits.
     */
    private int hintIndex;
    private int rotation;
    private boolean allowSlide;
    private int direction;
    int[] slotOrder;
    /**
     * Steering value in the range -857 to 857. It moves by 307 per tick, so full lock is reached
     * on the third tick (307, 614, 857).
     *
     * -1 hides the arrow overlay on type 47 objects; any other value is the arrow frame.
     */
    int checkpoint;

    private void finishRound() {
        // Records this round's curPosition in the slot of the current row before any ranking is
        // done.
        defaultValues[rowIndex] = curPosition;
        int[] bestTime = rallyTable[eventNumber];
        // Entry 3 of the event's record is 0 while nothing has been stored; otherwise the four
        // history values replace it only when the new curPosition is smaller.
        if (bestTime[3] == 0 || bestTime[3] > curPosition) {
            System.arraycopy(positionHistory, 0, rallyTable[eventNumber], 0, 4);
        }

        int i;
        if (demoMode) {
            insertRecent(eventNumber, pendingText, curPosition, true);
            sortedOrder(true);
            // Zero-based finishing place, taken from the one-based currentRound.
            int place = currentRound - 1;

            int count = 0;

            // Lists the five rows other than rowIndex in ascending order, so rowIndex 2 gives {0,
            // 1, 3, 4, 5}. rivalOrder then picks which of these receives each remaining place.
            int[] rows = new int[5];
            for (i = 0; i < 6; i++) {
                if (i != rowIndex) {
                    rows[count] = i;
                    count++;
                }
            }

            // bestPlaces holds the best place already awarded for this event, or -1 if none. On a
            // first result, place i's levelFactors[i] goes to rowIndex when i is the player's
            // place and to the next rivalOrder row otherwise. For example, place = 0 gives
            // rowIndex levelFactors[0] and rows[rivalOrder[0]] levelFactors[1].
            int bestPlace = bestPlaces[eventNumber];
            if (bestPlace == -1) {
                count = 0;
                for (i = 0; i < 6; i++) {
                    if (i != place) {
                        driverPoints[rows[rivalOrder[count]]] += levelFactors[i];
                        count++;
                    } else {
                        driverPoints[rowIndex] += levelFactors[i];
                    }
                }
                bestPlaces[eventNumber] = place;
            } else if (bestPlace > place) {
                count = 0;
                for (i = 0; i < 6; i++) {
                    if (i != bestPlace) {
                        driverPoints[rows[rivalOrder[count]]] -= levelFactors[i];
                        count++;
                    } else {
                        driverPoints[rowIndex] -= levelFactors[i];
                    }
                }

                count = 0;
                for (i = 0; i < 6; i++) {
                    if (i != place) {
                        driverPoints[rows[rivalOrder[count]]] += levelFactors[i];
                        count++;
                    } else {
                        driverPoints[rowIndex] += levelFactors[i];
                    }
                }

                bestPlaces[eventNumber] = place;
            }

            // Cleared on every finished round, so it is true only in the round in which a new lap
            // limit is crossed.
            bonusReady = false;

            i = bonusTotal;
            // Keeps the highest bonusTotal ever reached for this event.
            if (primaryValues[eventNumber] < i) {
                primaryValues[eventNumber] = i;
            }

            // Advances at most one threshold per round, even when totalCount() already passes
            // several of them.
            if (bonusIndex < lapLimits.length && totalCount() >= lapLimits[bonusIndex]) {
                bonusIndex++;
                bonusReady = true;
            }

            // Only an improved altTimes value adds to flagCount, one for each multiple of ten
            // crossed using integer division. For example, 257 improved to 231 adds 25 - 23 = 2.
            int changes = 0;
            i = curPosition;
            if (i < altTimes[eventNumber]) {
                changes = altTimes[eventNumber] / 10 - i / 10;
                altTimes[eventNumber] = i;
            }

            flagCount += changes;
            int teamRank = totalCount();

            // Events 15 and up unlock; below that, delay moves forward only when this event equals
            // it, so it advances one event at a time.
            levelUnlocked = true;
            if (eventNumber < 15) {
                levelUnlocked = false;
                if (eventNumber == delay) {
                    delay++;
                }
            }

            cachedTotal = teamRank;

            if (levelUnlocked) {
                // Snapshots flagCount and the six row awards before resetState runs.
                savedFlagCount = flagCount;

                finalPoints = new short[6];
                System.arraycopy(driverPoints, 0, finalPoints, 0, 6);

                if (!isOnlineEnabled()) {
                    i = savedFlagCount;
                    insertSorted(pendingText, i);
                }

                // Reset state but keep the current row and focus
                int r = rowIndex;
                int f = focusId;
                resetState();
                rowIndex = r;
                focusId = f;
            }

            saveProgress(1);
        }

        // Equivalent to demoMode || currentRound <= extraCount. Either case goes to screen 11, and
        // otherwise the game moves to the closing screen 14.
        if ((!demoMode && currentRound <= extraCount) || demoMode) {
            setTop(11);
        } else {
            playSound(1, 0);
            setRaceState(14);
        }
    }

    protected final void setRaceState(int newState) {
         // The previous screen lets case 8 act differently depending on where it was entered from.
         int prevScreen = raceState;
         raceState = newState;

             switch (raceState) {
                case 1:
                    // Screen 1 starts a round: the layout, vehicle mode, stage, timers, dialog and
                    // labels are all reset here.
                    initViewport();

                    segmentIndex = 0;
                    segmentOffset = -20480;
                    dataIndex = 0 << 12;
                    rightLimitActive = false;
                    leftLimitActive = false;

                    // Masking off the sign bit makes nextInt non-negative, so phase is always 0, 1
                    // or 2.
                    gateSkip = (random.nextInt() & 0x7fffffff) % 3;
                    baseDelta = 0;

                    // Mode 1 zeroes position, speed, steering and meter, and allocates playerPos
                    // the first time it is called.
                    setVehicleMode(1);

                    // The stage reset is skipped in demo mode unless allowRetry is set.
                    if (!demoMode || allowRetry) {
                        setStage(0);
                    }

                    cameraHeight = 40960;
                    advanceBy(125);

                    finishTimer = 0;
                    dialogPages = null;
                    menuIndex = -1;
                    crashDistance = 0;
                    paused2 = false;

                    bias = 0;
                    animTarget = -2;
                    animCountdown = 0;
                    curPosition = 0;
                    timeLeft = 42000;
                    splitIndex = 0;
                    bonusTotal = 0;
                    hintTimer = 0;
                    hintIndex = 0;

                    softKeyLeft = emptyLabel;
                    softKeyRight = null;
                    infoLength = -1;
                    // Starts at 800 and grows by 800 on each of screens 2 to 7 and on 7 → 8.
                    stageTimer = 800;

                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Screens 2 to 7 map to infoLength 0 to 5. There is no sound for screen 2, or
                    // while peekStack() returns 4.
                    infoLength = raceState - 2;
                    if (infoLength != 0 && peekStack() != 4) {
                        playSound(8, raceState);
                    }
                    stageTimer += 800;
                    break;

                case 8:
                    // Only the step from screen 7 resets infoLength and switches the vehicle to
                    // driving mode 2. Any other entry only records raceState.
                    if (prevScreen == 7) {
                        infoLength = 0;
                        stageTimer += 800;

                        playSound(7, 8);
                        setVehicleMode(2);
                    } else if (prevScreen != 9 && prevScreen == 10) {
                        return;
                    }
                    break;

                case 9:

                    // Screen 9 immediately becomes screen 8. Since prevScreen is then 9, the 7 → 8
                    // actions do not run.
                    setRaceState(8);
                    break;

                case 10:
                    playSound(5, 0);
                    flashTimer = 1000;

                    // Reads the clip box from offset 129 of the HUD element data.
                    short[] sa = hudElements.getData();
                    backgroundX = sa[129 + 0];
                    clipWidth = sa[129 + 2];
                    clipHeight = sa[129 + 3];
                    // Centres the clip vertically on the car's position and then clamps it to the
                    // 0..128 range. For example, clipHeight 40 with clipY 100 becomes 88.
                    clipY = viewTop() + projectY(airTime, 20480) - playerSprite.getData()[3 + animState * 7 + 3] / 2 - clipHeight / 2;
                    if (clipY < 0) {
                        clipY = 0;
                    } else {
                        if (clipY + clipHeight > 128) {
                            clipY = 128 - clipHeight;
                        }
                    }
                    break;

                case 11:
                    if (demoMode) {
                        // In demo mode the round number comes from computeLayout() instead of the
                        // running count.
                        currentRound = computeLayout() + 1;
                    }

                    // The first round shows a different dialog with a longer duration argument,
                    // 7000 instead of 3000.
                    if (currentRound == 1) {
                        playSound(4, 0);
                        showDialog(getTextAt(210, raceTexts, 2), 7000, null, 0);
                    } else {
                        showDialog(getTextAt(208, raceTexts, 2), 3000, null, 0);
                    }
                    cameraTarget = -1;
                    break;

                case 12:
                    playSound(1, 0);
                    showDialog(getTextAt(212, raceTexts, 2), 1000, null, 0);
                    break;

                case 13:
                    playSound(1, 0);
                    showDialog(getTextAt(211, raceTexts, 2), 1000, null, 0);
                    break;

                case 14:
                    // The result layout depends on demo mode and, outside it, on whether the event
                    // is below 15.
                    if (!demoMode) {
                        if (eventNumber < 15) {
                            showMenu(46);
                        } else {
                            showMenu(47);
                        }
                    } else {
                        showMenu(45);
                    }
                    break;
            }
    }

    void setStage(int i) {
        // The previous stage decides in case 2 where the opponent starts.
        int j = cornerIndex;
        cornerIndex = i;
        switch (cornerIndex) {
            case 0:
                // With no bonus, the arrays are set up only when allowRetry is set, and
                // setStage(4) matches no case, so it just records stage 4.
                if (bonus <= 0) {
                    if (allowRetry) {
                        opponentPos = new int[2];
                        opponentPrevPos = new int[2];
                        opponentActive = true;
                        camDelta = 0;
                        burst = 0;
                        fuel = 0;
                        climbStartPosition = -1;
                        setStage(4);
                    }
                } else {
                    opponentPos = new int[2];
                    opponentPrevPos = new int[2];
                    position = bonus;
                    // direction and the round number both start from bonus, and stage 1 then sets
                    // both speeds to 20 << 12.
                    currentRound = bonus + 1;
                    setStage(1);
                }
                break;

            case 1:
                opponentActive = false;
                energy = 81920;
                energy2 = 81920;
                break;

            case 2:
                boostApplied = false;
                opponentActive = true;
                slowdownTimer = 0;
                burst = 0;
                boosted = false;
                // After any stage other than 3, the opponent starts 54 << 12 ahead of the car and
                // takes the car's velocity. After stage 3 it starts 4 << 12 past bestScore at 25
                // << 12.
                if (j != 3) {
                    opponentPos[1] = playerPos[1] + (54 << 12);
                    opponentPrevPos[1] = playerPos[1] + (54 << 12);
                    camDelta = velocity;
                } else {
                    opponentPos[1] = cameraZ + (4 << 12);
                    opponentPrevPos[1] = cameraZ + (4 << 12);
                    camDelta = 25 << 12;
                }
                // Picks a random lateral position on the side opposite the car, clear of its width
                // plus 8192. For example, pos -8192 and width 8192 give minX 8192 and maxX 16384 -
                // 4096 = 12288. maxX - minX must be positive, because % by zero throws
                // ArithmeticException.
                int pos = playerPos[0];
                int halfWidth = carSize[0] / 2;
                int minX;
                int maxX;
                if (pos < 0) {
                    minX = pos + carSize[0] + 8192;
                    if (minX < -(4 << 12)) {
                        minX = -(4 << 12);
                    }
                    maxX = (4 << 12) - halfWidth;
                } else {
                    maxX = (pos - carSize[0]) - 8192;
                    minX = -(4 << 12) + halfWidth;
                    if (maxX > (4 << 12)) {
                        maxX = 4 << 12;
                    }
                }
                int offset = (maxX - minX);
                offset = ((random.nextInt() & 0x7fffffff) % offset) + minX;
                opponentPos[0] = offset;
                // cornerFlags holds a percentage for each direction, starting at index direction -
                // 1. With factor 50: accel = 40960 * 50 / 100 = 20480, curSpeed = 221184 - 204800
                // = 16384, and hitDelay = 33792 * 50 / 100 = 16896.
                int factor = cornerFlags[position - 1];
                acceleration = (10 << 12) * factor / 100;
                maxSpeed = 202752;
                brakeDistance = (54 << 12) - 409600 * factor / 100;
                stateTimer = maxSpeed / 6 * factor / 100;
                break;

            case 3:
                // Moves to the next direction, capped at bonus, and then repeats the stage-2
                // placement.
                position++;
                if (position > bonus) {
                    position = bonus;
                }
                setStage(2);
                break;
        }
    }

    protected final void setVehicleMode(int i) {
        // Any mode change clears the animation checkpoint.
        checkpoint = -1;
        int prevMode = vehicleMode;
        vehicleMode = i;
        // The position arrays are created only when leaving mode 0, so later calls reuse and
        // overwrite them.
        if (prevMode == 0) {
            playerPos = new int[2];
            playerPrevPos = new int[2];
        }
        switch (i) {
            case 1:
                playerPos[0] = 0;
                playerPos[1] = 0;
                airTime = 0;
                cursorX = 0;
                tickDistance = 0;
                velocity = 0;
                rotation = 0;
                throttleLatch = true;
                checkpoint = -1;
                cursor = -1;
                cameraTarget = 0;
                animState = 0;
                meter = 0;
                bestMove = 0;
                verticalSpeed = 0;
                bulletIndex = -1;
                forceBrake = false;
                return;

            case 3:
            case 4:
                // Modes 3 and 4 use animation frames 3 and 4.
                animState = 3 + (i - 3);
                return;

            case 5:
                // Mode 5 is a collision. Coming from 7, a slow car (below 68266) stops and its
                // last move is undone, while a faster one is capped at 68266, and then mode 7 is
                // recorded. Coming from 6, only the mode changes.
                if (prevMode != 7) {
                    if (prevMode != 6) {
                        // A slow hit undoes the last tick and caps speed at 34133, and meter grows
                        // only on the first entry. For example, rotation 3 adds 30 / 6 = 5.
                        if (velocity <= 68266) {
                            if (prevMode != 5) {
                                meter += rotation * 10 / 6;
                            }
                            tickDistance = 0;
                            playerPos[1] = playerPrevPos[1];
                            if (!blockedAhead) {
                                playerPos[0] = playerPrevPos[0];
                            }
                            if (velocity > 34133) {
                                velocity = 34133;
                                return;
                            }
                            break;
                        }
                        // A fast hit starts a bounce: coinCount is reset, meter grows by rotation
                        // * 15 / 6 (7 at rotation 3), and the mode switches to 6.
                        coinCount = 0;
                        meter += rotation * 15 / 6;
                        setVehicleMode(6);
                        return;
                    }
                    break;
                }
                if (velocity < 68266) {
                    tickDistance = 0;
                    velocity = 0;
                    playerPos[1] = playerPrevPos[1];
                    playerPos[0] = playerPrevPos[0];
                    meter += rotation * 10 / 6;
                } else {
                    velocity = 68266;
                }
                setVehicleMode(7);
                break;

            case 6:
                // Launch speed for the bounce. velocity is divided by 50 first, so 70000 gives
                // 1400 * 25 = 35000.
                verticalSpeed = 25 * (velocity / 50);
                return;

            default:
                break;
        }
    }

    protected final void updatePhysics() {
        // Saves the position before moving so that a collision can restore it.
        System.arraycopy(playerPos, 0, playerPrevPos, 0, 2);
        int mode = vehicleMode;
        switch (mode) {
            case 2:
            case 5: {
                int top = topSpeed();
                int accelValue = 0;
                int braking = 0;
                // Throttle needs flag 15 once; after that the throttleLatch keeps it on. Each
                // step of rotation cuts the force by 204 out of 4096, so rotation 3 gives a factor
                // of 3484.
                if (!forceBrake && cameraTarget == 0 && !isKeyDown(16)) {
                    if (isKeyDown(15) || throttleLatch) {
                        throttleLatch = true;
                        int factor = 4096 - 204 * rotation;
                        accelValue = fixedMul(boostLevel, factor);
                    }
                } else {
                    // Braking uses gravityForce, except that cameraTarget 1 coasts without force
                    // at 34133 or below.
                    braking = 1;
                    if (cameraTarget == 1 && velocity <= 34133) {
                        accelValue = 0;
                    } else {
                        accelValue = gravityForce;
                    }
                }
                // The velocity change is cut so that it lands exactly on top, but it is never less
                // than gravityForce * 125 / 1000.
                int step = accelValue * 125 / 1000;
                if (velocity + step >= top) {
                    step = top - velocity;
                    int minStep = gravityForce * 125 / 1000;
                    if (step < minStep) {
                        step = minStep;
                    }
                }
                velocity += step;
                if (velocity < 0) {
                    velocity = 0;
                }
                // Distance covered this tick. Steering, drift and the final distance sum all use
                // it.
                tickDistance = velocity * 125 / 1000;
                if (velocity > 0) {
                    int left;
                    if (!isKeyDown(17)) {
                        left = 0;
                    } else {
                        left = -1;
                    }
                    int right;
                    if (!isKeyDown(18)) {
                        right = 0;
                    } else {
                        right = 1;
                    }
                    // Gives -1, 0 or +1, and pressing both keys cancels out.
                    int steer = left + right;
                    if (cameraTarget == 0 && steer != 0) {
                        if (steer >= 0) {
                            cursorX += 307;
                            if (cursorX > 857) {
                                cursorX = 857;
                            }
                        } else {
                            cursorX -= 307;
                            if (cursorX < -857) {
                                cursorX = -857;
                            }
                        }
                    } else if (cursorX <= 0) {
                        // ease the steering back towards the centre
                        if (cursorX < 0) {
                            cursorX += 307;
                            if (cursorX > 0) {
                                cursorX = 0;
                            }
                        }
                    } else {
                        // Positive steering also eases back by 307 per tick and stops at 0.
                        cursorX -= 307;
                        if (cursorX < 0) {
                            cursorX = 0;
                        }
                    }
                    // Lateral movement scales with this tick's distance and the steering factor,
                    // so a stopped car never turns.
                    playerPos[0] += fixedMul(tickDistance, fixedSin(cursorX));
                }
                int frame = steerFrame(cursorX);
                if (braking != 0) {
                    // Braking frames sit 7 past the steering frames.
                    frame += 7;
                }
                animState = frame;
                if (cameraTarget == 0) {
                    // The curve pushes the car sideways. Steering hard past ±771 into the drift,
                    // with rotation above the curve's threshold, starts slide mode 4 or 3.
                    int drift = curveDrift(tickDistance);
                    playerPos[0] -= drift;
                    if (curveDirection() != 0) {
                        if (drift > 0 && rotation > driftThreshold(currentSegmentType()) && cursorX > 771) {
                            setVehicleMode(4);
                        } else if (drift < 0 && rotation > driftThreshold(currentSegmentType()) && cursorX < -771) {
                            setVehicleMode(3);
                        }
                    }
                }
                // A jump fires on terrain at or below -(40 << 12), and at most once per segmentIndex,
                // because bulletIndex records where the last one happened.
                if (segmentIndex > bulletIndex && terrainHeight() <= -(40 << 12)) {
                    int jump = fixedMul(28 * ((terrainHeight() + 450560) / 70), velocity / 50);
                    // Launches too weak to reach 14336 are ignored and the car keeps driving.
                    if (jump >= 14336) {
                        verticalSpeed = jump;
                        bulletIndex = segmentIndex;
                        int ratio = fixedDiv(verticalSpeed, 204800);
                        carAngle = fixedMul(verticalSpeed, ratio) + fixedMul(2048, fixedMul(-204800, fixedMul(ratio, ratio)));
                        setVehicleMode(9);
                    }
                }
                break;
            }

            case 3:
            case 4: {
                int top = topSpeed();
                int accelValue = 0;
                // In a slide, throttle (flag 15) adds a force reduced by rotation, and brake (flag
                // 16) applies gravityForce, with speed floored at 0.
                if (!isKeyDown(16)) {
                    if (isKeyDown(15)) {
                        throttleLatch = true;
                        accelValue = boostLevel - fixedMul(boostLevel, 204 * rotation);
                        velocity += accelValue * 125 / 1000;
                        if (velocity > top) {
                            velocity = top;
                        }
                    }
                } else {
                    accelValue = gravityForce;
                    velocity += accelValue * 125 / 1000;
                    if (velocity < 0) {
                        velocity = 0;
                        accelValue = 0;
                    }
                }
                tickDistance = velocity * 125 / 1000 + fixedMul(accelValue, 32);
                if (!isKeyDown(17)) {
                    if (isKeyDown(18)) {
                        cursorX += 307;
                        if (cursorX > 857) {
                            cursorX = 857;
                        }
                    }
                } else {
                    cursorX -= 307;
                    if (cursorX < -857) {
                        cursorX = -857;
                    }
                }
                int drift = curveDrift(tickDistance);
                int gearStep = top / 6;
                // The slide grows with how far velocity exceeds baseLine plus one sixth of top
                // speed for each threshold step. Below that limit the car steers normally.
                int limit = baseLine + gearStep * driftThreshold(currentSegmentType());
                int excess = velocity - limit;
                if (excess <= 0) {
                    playerPos[0] += fixedMul(tickDistance, fixedSin(cursorX));
                } else {
                    int slide = fixedDiv(fixedMul(drift, excess), gearStep);
                    playerPos[0] -= slide;
                }
                // Adds 125 on each tick and advances one frame whenever the total exceeds 66,
                // keeping the remainder.
                jumpPower += 125;
                if (jumpPower > 66) {
                    int anim = mode - 3;
                    jumpPower -= 66;
                    // Changing slide direction restarts the animation, because frameIndex -1 wraps
                    // to frame 0.
                    if (cursor != anim) {
                        cursor = anim;
                        frameIndex = -1;
                    }
                    // advance to the next frame of the animation, wrapping around
                    short[] data = effectsSprite.getData();
                    int next = frameIndex + 1;
                    int base = 3 + data[1] * 7 + (anim << 1);
                    short frames = data[base + 1];
                    // The double modulo keeps the frame index between 0 and frames - 1 even when
                    // next is negative.
                    int wrapped = (next % frames + frames) % frames;
                    // Packs the frame number into the low 32 bits and that frame's table value
                    // into the high bits, then splits them into frameIndex and checkpoint.
                    long packed = wrapped | (long) data[data[base] + (wrapped << 1)] << 32;
                    frameIndex = (int) packed;
                    checkpoint = (int) (packed >> 32);
                }
                // The slide continues only while speed, drift direction, steering past ±771 and
                // the curve all still agree with the mode. Otherwise the car returns to driving.
                if (gearStep * driftThreshold(currentSegmentType()) <= velocity && drift != 0 && (mode != 3 || drift <= 0) && (mode != 4 || drift >= 0) && (mode != 3 || cursorX < -771)
                        && (mode != 4 || cursorX > 771) && curveDirection() != 0) {
                    break;
                }
                setVehicleMode(2);
                break;
            }

            case 6:
            case 7:
                // In a bounce, verticalSpeed is the vertical speed, reduced by 25600 each tick, and
                // airTime is the height it drives.
                verticalSpeed -= 25600;
                airTime += verticalSpeed * 125 / 1000;
                animState = 6;
                // Near the ground, speed drops by 32768 per tick, down to 0.
                if (airTime < 2867) {
                    velocity = Math.max(0, velocity - 32768);
                }
                // On touchdown the vertical speed is flipped and scaled. bestMove keeps only the
                // first bounce, while coinCount is still 0.
                if (airTime <= 0 && verticalSpeed < 0) {
                    airTime = 0;
                    verticalSpeed = fixedMul(verticalSpeed, -2048);
                    if (coinCount == 0) {
                        bestMove = verticalSpeed;
                    }
                    // Small bounces settle the car. Once it has stopped, 8 such ticks (125 each,
                    // up to 1000) trigger recovery mode 8.
                    if (verticalSpeed < 14336) {
                        coinCount += 125;
                        airTime = 0;
                        verticalSpeed = 0;
                        if (velocity <= 0) {
                            velocity = 0;
                            if (coinCount >= 1000) {
                                setVehicleMode(8);
                            }
                        }
                    }
                }
                // While moving, the curve still drifts the bouncing car sideways.
                if (velocity >= 0) {
                    tickDistance = velocity * 125 / 1000;
                    playerPos[0] -= curveDrift(tickDistance);
                }
                break;

            case 8:
                // Recovery puts the car back in the centre, straight, with the throttle latch set,
                // then resumes driving.
                animState = 0;
                playerPos[0] = 0;
                cursorX = 0;
                throttleLatch = true;
                tickDistance = 0;
                setVehicleMode(2);
                break;

            case 9: {
                verticalSpeed -= 25600;
                airTime += verticalSpeed * 125 / 1000;
                // Steering and over-speed braking work only while the height is at most 2867.
                if (airTime <= 2867) {
                    if (curveDirection() == 0 && velocity > topSpeed()) {
                        velocity -= 20480;
                        if (velocity < 0) {
                            velocity = 0;
                        }
                    }
                    if (!isKeyDown(17)) {
                        if (isKeyDown(18)) {
                            cursorX += 307;
                            if (cursorX > 857) {
                                cursorX = 857;
                            }
                        }
                    } else {
                        cursorX -= 307;
                        if (cursorX < -857) {
                            cursorX = -857;
                        }
                    }
                    animState = steerFrame(cursorX);
                }
                int step = velocity * 125 / 1000;
                playerPos[0] += fixedMul(step, fixedSin(cursorX));
                // A car falling from above 2867 with straight frame 0 shows frame 5 instead.
                if (verticalSpeed <= 0 && airTime > 2867 && animState == 0) {
                    animState = 5;
                }
                // Landing bounces the car like a crash, and a small rebound ends the jump back in
                // mode 2.
                if (airTime <= 0 && verticalSpeed < 0) {
                    airTime = 0;
                    verticalSpeed = fixedMul(verticalSpeed, -2048);
                    bestMove = verticalSpeed;
                    if (verticalSpeed < 14336) {
                        airTime = 0;
                        verticalSpeed = 0;
                        setVehicleMode(2);
                    }
                }
                tickDistance = velocity * 125 / 1000;
                break;
            }

            default:
                break;
        }
        // meter never goes above 100, although the crash paths keep adding to it.
        if (meter > 100) {
            meter = 100;
        }
        // keep the lateral position within the track bounds
        if (playerPos[0] <= 49152) {
            if (playerPos[0] < -49152) {
                playerPos[0] = -49152;
            }
        } else {
            playerPos[0] = 49152;
        }
        if (mode != 1) {
            // rotation is a band number derived from velocity over 34133. Mode 1 keeps its reset
            // value 0.
            rotation = (fixedDiv(velocity - 60, 34133) >> 12) + 1;
        }
        // Forward distance grows by this tick's tickDistance in every mode; it is 0 after a mode-1
        // reset.
        playerPos[1] += tickDistance;
    }

/*
 * Moves the player and the track forward one update at a time and prepares per-row data for
 * drawing a road seen in perspective. updateState runs a small state machine on cornerIndex
 * (cases 1, 2, 4 and 5). It measures the opponent against playerPos, cameraZ and the track
 * position that advanceBy keeps in segmentIndex and segmentOffset. advanceBy scrolls along a
 * looping list of segment types and fires position triggers. It then projects up to five segments
 * ahead into rowCenterX, rowStripe, rowScale, sprites, gate rectangles, marker rows and horizonY.
 * drawColumns reads rowCenterX, rowScale and columnCount, so it depends on advanceBy having
 * filled them for the current frame.
 */

    private boolean playerClose;
    private boolean boostApplied;
    private boolean startMarkerPlaced;
    private int lateralDrift;
    private short[] trackData;
    private long lastTime;
    private boolean finished;
    private int gateRectCount;
    private int climbStartProgress;
    private int offsetX;
    private int energy;
    private int heading;
    private int stateTimer;
    private int acceleration;
    /**
     * A value of -1 means not yet captured. Case 4 of updateState records the position and
     * progress here the first time it interpolates within section 0.
     */
    private int climbStartPosition;
    private int levelIndex;
    private int markerAEndRow;
    private int maxSpeed;
    private int brakeDistance;
    private int slowdownTimer;
    private int playerCount;
    private int position;
    private int horizonRow;
    int playerType;
    int totalTime;
    int lean;
    int shake;
    int targetHeading;

    protected final void updateState() {
        // Copied before any state moves the opponent, so opponentPrevPos always holds the position
        // from the start of this call.
        System.arraycopy(opponentPos, 0, opponentPrevPos, 0, 2);
        switch (cornerIndex) {
            case 1:
                if (playerType == 0) {
                    // In state 1, while position is above zero, stateTimer counts down by
                    // tickDistance; once it reaches zero or below, the player switches to state 2.
                    if (position > 0) {
                        stateTimer -= tickDistance;
                        if (stateTimer <= 0) {
                            setStage(2);
                        }
                    }
                    if (position < bonus) {
                        // Energy changes by an eighth of throttle minus 102400. A throttle of
                        // 110592 adds 1024 and 94208 removes 1024. Energy is capped at 81920, and
                        // a negative value switches to state 3 and ends the update.
                        energy += (velocity - 102400) * 125 / 1000;
                        if (energy > 81920) {
                            energy = 81920;
                        }
                        if (energy < 0) {
                            setStage(3);
                            return;
                        }
                    }
                }
                break;
            case 2:
                {
                    // Each update spent ahead of the leader takes 125 off slowdownTimer. When it
                    // runs out, maxSpeed loses 1% and the timer restarts at 500, so 202752 becomes
                    // 200724.
                    if (playerPos[1] < opponentPos[1]) {
                        slowdownTimer -= 125;
                    }
                    // One-time raise of maxSpeed while the player is less than 81920 beyond
                    // cameraZ; boostApplied stops it from repeating.
                    if (!boostApplied && cameraZ + 81920 > opponentPos[1]) {
                        maxSpeed = 202752;
                        boostApplied = true;
                    }
                    if (slowdownTimer <= 0) {
                        maxSpeed = maxSpeed * 99 / 100;
                        slowdownTimer = 500;
                    }
                    int playerZ = opponentPos[1];
                    // distance to the next segment, then slope and gradient of the current and next segment
                    int[] lookahead = new int[5];
                    int currentLength = currentSegmentLength();
                    // The opponent's lead over playerPos is compared with what is left of the
                    // segment at segmentIndex past segmentOffset. If the lead reaches past that
                    // segment, the following segment lengths are walked off, wrapping to 0, until
                    // the overshoot is zero or negative. In both cases lookahead[0] becomes the
                    // distance from the player to the end of the segment the player is in.
                    // Example: 10000 left, a lead of 15000 and a next segment of 20000 give an
                    // overshoot of 5000, then -15000, so lookahead[0] is 15000.
                    int relativeZ = playerZ - playerPos[1];
                    int remaining = currentLength - segmentOffset;
                    int index = this.segmentIndex;
                    if (relativeZ >= remaining) {
                        int overshoot;
                        byte type;
                        for (overshoot = relativeZ - remaining; overshoot > 0; overshoot -= codeLengths[type]) {
                            index++;
                            if (index == trackSegments.length) {
                                index = 0;
                            }
                            type = trackSegments[index];
                        }
                        lookahead[0] = -overshoot;
                    } else {
                        lookahead[0] = remaining - relativeZ;
                    }
                    // lookahead[1] to lookahead[4] hold the slope type and gradient of the
                    // player's segment and then of the segment after it, again wrapping at the end
                    // of trackSegments.
                    byte type = trackSegments[index];
                    lookahead[1] = segmentSlopeType(type);
                    lookahead[2] = driftThreshold(type);
                    index++;
                    if (index == trackSegments.length) {
                        index = 0;
                    }
                    byte nextType = trackSegments[index];
                    lookahead[3] = segmentSlopeType(nextType);
                    lookahead[4] = driftThreshold(nextType);
                    int slope = lookahead[1];
                    int nextSlope = lookahead[3];
                    int distanceAhead = lookahead[0];
                    int decelerating = 0;
                    // On a segment with a slope type other than -1 and 15 the player moves by an
                    // eighth of baseSpeed plus a sixth of maxSpeed per gradient unit, and speed is
                    // left alone; before such a next segment within brakeDistance it brakes.
                    if (slope != -1 && slope != 15 || nextSlope != -1 && nextSlope != 15 && (nextSlope == -1 || nextSlope == 15 || distanceAhead <= brakeDistance)) {
                        if (slope != -1 && slope != 15) {
                            int step = maxSpeed / 6;
                            int delta = (baseSpeed + step * lookahead[2]) * 125;
                            opponentPos[1] += delta / 1000;
                        } else {
                            decelerating = 1;
                            int step = maxSpeed / 6;
                            int target = baseSpeed + step * lookahead[4];
                            camDelta = target + fixedMul(maxSpeed - target, fixedDiv(distanceAhead, brakeDistance));
                            opponentPos[1] += camDelta * 125 / 1000;
                        }
                    } else {
                        // Otherwise speed grows by an eighth of acceleration up to maxSpeed. The
                        // player then moves by an eighth of speed plus fixedMul(acceleration, 32).
                        camDelta += acceleration * 125 / 1000;
                        if (camDelta > maxSpeed) {
                            camDelta = maxSpeed;
                        }
                        opponentPos[1] += camDelta * 125 / 1000 + fixedMul(acceleration, 32);
                    }
                    // On a segment with a slope type, lean grows each update in a direction taken
                    // from the slope type's parity: slope 9 gives +1, so +307, and slope 8 gives
                    // -1, so -307. Its size is clamped to 857. Without a slope type, lean moves
                    // 307 back toward zero and never overshoots it.
                    if (slope != 15 && slope != -1) {
                        int direction = (slope - 7) % 2 * -2 + 1;
                        lean += direction * 307125 / 1000;
                        if (Math.abs(lean) > 857) {
                            lean = direction * 857;
                        }
                    } else if (lean <= 0) {
                        if (lean < 0) {
                            lean += 307;
                            if (lean > 0) {
                                lean = 0;
                            }
                        }
                    } else {
                        lean -= 307;
                        if (lean < 0) {
                            lean = 0;
                        }
                    }
                    // Player type 0 only updates currentRound, to position + 1 while ahead of
                    // the leader. Any other type drops back to state 1 once it is no longer ahead.
                    if (playerType == 0) {
                        if (playerPos[1] < opponentPos[1]) {
                            currentRound = position + 1;
                        } else {
                            currentRound = position;
                        }
                    } else if (playerPos[1] >= opponentPos[1]) {
                        setStage(1);
                    }
                    // Falling within 16384 of cameraZ costs one place, never going below 0, and
                    // returns the player to state 1. Getting more than 331776 ahead also returns
                    // the player to state 1.
                    if (opponentPos[1] < cameraZ + 16384) {
                        position--;
                        if (position < 0) {
                            position = 0;
                        }
                        setStage(1);
                    } else if (opponentPos[1] > cameraZ + 331776) {
                        setStage(1);
                    }
                    // The frames for the brake-toward-target branch sit 7 after the lean frames.
                    int frame = steerFrame(lean);
                    if (decelerating != 0) {
                        frame += 7;
                    }
                    fuel = frame;
                    // playerClose is set below cameraZ + 165888, cleared from cameraZ + 221184,
                    // and left unchanged in between.
                    int z = opponentPos[1];
                    if (z >= cameraZ + 165888) {
                        if (z >= cameraZ + 221184) {
                            playerClose = false;
                            return;
                        }
                        break;
                    }
                    playerClose = true;
                    return;
                }
            case 4:
                // Case 4 does nothing in vehicleMode 1. Otherwise it finds the first of three
                // sections whose threshold is at least curPosition, or section 3 once past all
                // of them. It sums the earlier barRatios into sectionStart, so both arrays
                // need at least four entries.
                if (vehicleMode != 1) {
                    int[] thresholds = this.replyValues;
                    int section = 0;
                    int sectionStart = 0;
                    int progress = this.curPosition;
                    int current;
                    while (true) {
                        if (section >= 3) {
                            current = 3;
                            break;
                        }
                        if (progress <= thresholds[section]) {
                            current = section;
                            break;
                        }
                        sectionStart += barRatios[section];
                        section++;
                    }
                    // Below 204800, speed grows by an eighth of boostLevel weighted by 4096
                    // - 204 * rotation; rotation 5 gives 3076.
                    if (camDelta < 204800) {
                        int factor = 4096 - 204 * rotation;
                        camDelta = fixedMul(boostLevel, factor) * 125 / 1000 + camDelta;
                    }
                    // While still below 204800 the position is simply integrated. From the call
                    // where speed reaches 204800, the position is placed by progress instead.
                    if (camDelta < 204800) {
                        opponentPos[1] += camDelta * 125 / 1000;
                        return;
                    }
                    int startProgress;
                    int startPosition;
                    // In section 0, interpolation starts from where the player stood the first
                    // time this point was reached. Later sections start at the previous threshold
                    // and offset 0.
                    if (current <= 0) {
                        if (this.climbStartPosition == -1) {
                            this.climbStartPosition = opponentPos[1];
                            this.climbStartProgress = progress;
                        }
                        startProgress = this.climbStartProgress;
                        startPosition = this.climbStartPosition;
                    } else {
                        startProgress = thresholds[current - 1];
                        startPosition = 0;
                    }
                    int span = thresholds[current] - startProgress;
                    // z is the section start plus a share of the rest of the section. That share
                    // is (progress - startProgress) shifted left 12 and divided by the threshold
                    // span, capped at 4096. Example: thresholds 100 and 300 with progress 200 in
                    // section 1 give 2048, half the cap.
                    int z = sectionStart + startPosition + fixedMul(barRatios[current] - startPosition, Math.min(4096, (progress - startProgress << 12) / span));
                    opponentPos[1] = z;
                }
                break;
            case 5:
                {
                    // State 5 loses 5120 of speed per update, down to 0. It also drifts sideways
                    // by fixedSin(lean) times the step. Leaving the range -16384 to 16384 sideways
                    // stops it, though this call still moves it forward.
                    camDelta -= 5120;
                    if (camDelta <= 0) {
                        camDelta = 0;
                    }
                    int step = camDelta * 125 / 1000;
                    int[] pos = opponentPos;
                    int x = pos[0] + fixedMul(fixedSin(lean), step);
                    pos[0] = x;
                    if (x >= -16384) {
                        if (x > 16384) {
                            camDelta = 0;
                        }
                    } else {
                        camDelta = 0;
                    }
                    opponentPos[1] += step;
                    fuel = 6;
                    if (playerType == 0) {
                        if (playerPos[1] < opponentPos[1]) {
                            currentRound = position + 1;
                        } else {
                            currentRound = position;
                        }
                    } else if (playerPos[1] >= opponentPos[1]) {
                        setStage(1);
                    }
                    // Unlike state 2 there is no upper distance check: only dropping within 16384
                    // of cameraZ loses a place and ends the state.
                    if (opponentPos[1] < cameraZ + 16384) {
                        position--;
                        if (position < 0) {
                            position = 0;
                        }
                        setStage(1);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Handles the trigger code the car has just passed; value is the segment index of the
     * trigger. Codes 0 and 1 are checkpoints, 0 being the finish: the time goes into
     * positionHistory at split splitIndex and the distance into hintTimer for the HUD bar. Outside
     * demo mode a checkpoint adds 42 s to timeLeft. In demo mode the split is compared with the
     * reference splits, the ghost's in a ghost race and the track's otherwise, and marked for the
     * HUD with two bits per split: 1 faster, 2 slower, 3 equal. The finish ends the race through
     * race state 11 instead. Code 2 halves the speed, and code 4 starts a jump that ends at
     * segment value.
     */
    private void handleAction(int code, int value) {
        switch (code) {
            case 0:
            case 1: {
                positionHistory[splitIndex] = curPosition;
                hintTimer = playerPos[1];
                if (!demoMode) {
                    if (code != 0) {
                        timeLeft += 42000;
                        showDialog(getTextAt(209, raceTexts, 2), 2000, null, 16760350);
                    } else {
                        setRaceState(11);
                    }
                } else {
                    int[] reference;
                    if (allowRetry) {
                        reference = replyValues;
                    } else {
                        reference = trackSplits;
                    }
                    int splitTime = curPosition;
                    int referenceTime = reference[splitIndex];
                    if (splitIndex > 0) {
                        splitTime -= positionHistory[splitIndex - 1];
                        referenceTime -= reference[splitIndex - 1];
                    }
                    int splitDelta = splitTime - referenceTime;
                    int mark = 3;
                    if (splitDelta != 0) {
                        mark = splitDelta < 0 ? 1 : 2;
                    }
                    hintIndex |= mark << (splitIndex << 1);
                    // The message shows the running total against the reference, coloured green
                    // when ahead, red when behind and orange when level.
                    int totalDelta = curPosition - reference[splitIndex];
                    int color = 16735488;
                    if (totalDelta != 0) {
                        color = totalDelta < 0 ? 6618927 : 16717865;
                    }
                    if (code != 0) {
                        playSound(splitDelta <= 0 ? 3 : 2, 0);
                        showDialog(formatTime(totalDelta, textBuffer, true), 2000, null, color);
                    } else {
                        setRaceState(11);
                    }
                }
                splitIndex += 1;
                break;
            }
            case 2:
                if (demoMode) {
                    jumpState = 2;
                }
                velocity /= 2;
                break;
            case 4:
                if (demoMode) {
                    jumpState = 4;
                    boosted = false;
                    lapLimit = value;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Curve of the segment the car is on; 0 means a straight or a hill.
     */
    private int curveDirection() {
        return segmentCurve[currentSegmentType()];
    }

    /**
     * Must run before anything reads the per-row arrays, columnCount, the gate rectangles, the
     * marker rows or horizonY, since it resets and rebuilds all of them from the new camera
     * position.
     */
    protected final void advanceBy(int ticks) {
        int step = tickDistance;
        int triggerCount = triggerTypes.length;
        int trackLength = trackSegments.length;
        int index = this.segmentIndex;
        // Triggers are checked from 20480 past segmentOffset. This loop carries that start point
        // across segment boundaries so that index and offset name the segment it falls in.
        int offset = this.segmentOffset + 20480;
        byte type = trackSegments[index];
        int length = codeLengths[type];
        while (offset >= length) {
            index++;
            offset -= length;
            if (index < trackLength) {
                type = trackSegments[index];
                length = codeLengths[type];
            }
        }
        // fire the triggers passed during this step
        int remaining = offset + step;
        // Each segment overlapped by the range offset to offset + step fires the triggers
        // on its type whose position is inside the overlap, with both ends inclusive. Example:
        // offset 5000, step 3000 and length 6000 scan 5000 to 6000, then 0 to 2000 of the next
        // segment. This walk stops at the end of trackSegments rather than wrapping.
        while (index < trackLength && remaining > 0) {
            int end = Math.min(length, remaining);
            for (int trigger = 0; trigger < triggerCount; trigger++) {
                if (triggerSegments[trigger] == type) {
                    int triggerAt = triggerOffsets[trigger];
                    if (triggerAt >= offset && triggerAt <= end) {
                        handleAction(triggerTypes[trigger], index);
                    }
                }
            }
            remaining -= length;
            index++;
            offset = 0;
            if (index == trackLength) {
                break;
            }
            type = trackSegments[index];
            length = codeLengths[type];
        }
        // On a curved segment, targetHeading becomes heading plus the turn made so far, capped at
        // the full segment and negated for positive curves.
        this.segmentOffset += tickDistance;
        int currentLength = currentSegmentLength();
        if (segmentCurve[currentSegmentType()] != 0) {
            int curve = segmentCurve[currentSegmentType()];
            int radius = fixedMul(Math.abs(curve), 25735);
            int angle;
            if (this.segmentOffset >= currentLength) {
                angle = fixedDiv(fixedMul(currentLength, 25735), radius);
            } else {
                angle = fixedDiv(fixedMul(this.segmentOffset, 25735), radius);
            }
            if (curve > 0) {
                angle = -angle;
            }
            this.targetHeading = heading + angle;
        }
        // Crossing a segment end commits targetHeading to heading if the segment just left was
        // curved, and moves segmentIndex on, wrapping to 0. It repeats if one step crosses several
        // segments.
        for (; this.segmentOffset >= currentLength; currentLength = currentSegmentLength()) {
            this.segmentOffset -= currentLength;
            if (segmentCurve[currentSegmentType()] != 0) {
                heading = this.targetHeading;
            }
            for (int n = 0; n < 1; n++) {
                this.segmentIndex++;
                if (this.segmentIndex == trackSegments.length) {
                    this.segmentIndex = 0;
                }
            }
        }
        cameraZ += tickDistance;
        originX = playerPos[0];
        // shake is passed through fixedMul with -3276, which flips its sign each update, until
        // shake >> 12 is zero; then it is cleared.
        if (shake >> 12 != 0) {
            shake = fixedMul(shake, -3276);
        } else {
            shake = 0;
        }
        // splitValue is left unchanged while the current segment is the last one.
        int next = this.segmentIndex + 1;
        if (next < trackSegments.length) {
            splitValue = segmentSlopeType(trackSegments[next]);
        }
        // Reset every frame. A marker row of -1 means no marker boundary was met in this frame's
        // rows.
        objectCount = 0;
        gateRectCount = 0;
        markerAEndRow = -1;
        lastCamSegment = -1;
        count = -1;
        hitIndex = -1;
        // These form the local frame for the walk ahead. The axes are turned after each hill or
        // curve segment, and start marks the current segment's start point, 16384 ahead at first.
        int[] riseAxis = newVector(4096, 0, 0);
        int[] sideAxis = newVector(0, 4096, 0);
        int[] forwardAxis = newVector(0, 0, 4096);
        int[] start = allocVector();
        start[0] = 0;
        start[1] = 0;
        start[2] = 16384;
        int drawIndex = this.segmentIndex;
        int row = viewSize;
        int depth = 16384;
        int travelled = 0;
        int clamped = 0;
        int segmentsDrawn = 0;
        int segOffset = this.segmentOffset;
        byte eventSegment = trackSegments[drawIndex];
        byte firstType = trackSegments[drawIndex];
        int segmentRemaining = codeLengths[firstType] - this.segmentOffset;
        // Events are walked separately from geometry. eventBase is the distance from the camera's
        // place on the track to the start of eventSegment, so it begins at minus segmentOffset.
        int eventBase = -this.segmentOffset;
        int eventTrackIndex = this.segmentIndex;
        int event = segmentFirstElement[eventSegment];
        startMarkerPlaced = false;
        int players;
        // Mode 9 counts two players; only mode 9 also adds the second start marker below.
        if (vehicleMode != 9) {
            players = 1;
        } else {
            players = 2;
        }
        int playerDrawn = 0;
        byte drawType = eventSegment;
        playerCount = players;
        // project the track row by row, at most five segments ahead
        while (depth < 221184 && segmentsDrawn < 5 && row > 0) {
            // The end point of the segment's remaining part is built from three parts. Forward and
            // rise come from the hill through segmentForward and segmentRise. Side is abs(curve)
            // minus the square root of curve squared minus forward squared, negated for negative
            // curves. Each part is scaled onto its axis and added to start.
            int hill = Math.abs(segmentHill[drawType]);
            int hillRadius = fixedMul(25735, hill);
            int hillSquare = fixedMul(hill, hill);
            int curve = Math.abs(segmentCurve[drawType]);
            int curveRadius = fixedMul(25735, curve);
            int curveSquare = fixedMul(curve, curve);
            int[] end = newVector(0, 0, 0);
            int forward = segmentForward(drawType, segmentRemaining, hillRadius, curveRadius);
            int side = 0;
            int[] forwardPart = newVector(0, 0, 0);
            scaleVector(forwardAxis, forward, forwardPart);
            int rise = segmentRise(drawType, forward, hillSquare);
            int[] risePart = newVector(0, 0, 0);
            scaleVector(riseAxis, rise, risePart);
            if (segmentCurve[drawType] != 0) {
                side = Math.abs(segmentCurve[drawType]) - fixedSqrt(curveSquare - fixedMul(forward, forward));
                if (segmentCurve[drawType] < 0) {
                    side = -side;
                }
            }
            int[] sidePart = newVector(0, 0, 0);
            scaleVector(sideAxis, side, sidePart);
            addVector(forwardPart, risePart, end);
            addVector(end, sidePart, end);
            addVector(start, end, end);
            freeVector(forwardPart);
            freeVector(risePart);
            freeVector(sidePart);
            // rowDepth gives the depth a screen row maps to; a depth in front of the segment start
            // is raised to the start.
            depth = rowDepth(row, drawType, start, end, sideAxis);
            int rowOffset;
            if (depth >= start[2]) {
                rowOffset = segOffset;
            } else {
                depth = start[2];
                rowOffset = segOffset;
            }
            while (true) {
                int previousOffset = rowOffset;
                // Rows continue until the depth leaves this segment's z span, reaches the limit of
                // 221184, or rows run out.
                if (depth >= 221184 || depth < start[2] || depth >= end[2] || row <= 0) {
                    break;
                }
                int along = 0;
                int into = depth - start[2];
                int span = end[2] - start[2];
                if (span != 0) {
                    // along is this row's distance into the segment: the depth's share of the
                    // segment's z span times segmentRemaining. travelledNext adds the distance
                    // gained since the previous row, so events and the player are matched to rows
                    // by the range travelled to travelledNext.
                    along = fixedMul(fixedDiv(into, span), segmentRemaining);
                }
                short[] centers = this.rowCenterX;
                rowOffset = segOffset + along;
                int travelledNext = travelled + (rowOffset - previousOffset);
                int rowIndex = viewSize - row;
                int screenX;
                // On hills the point is rebuilt with its rise so that the road centre follows the
                // hill; on flat segments a straight step along forwardAxis is enough.
                if (segmentHill[drawType] != 0) {
                    int pointForward = segmentForward(drawType, along, hillRadius, curveRadius);
                    int pointRise = segmentRise(drawType, pointForward, hillSquare);
                    int[] point = allocVector();
                    scaleVector(forwardAxis, pointForward, point);
                    int[] lift = allocVector();
                    scaleVector(riseAxis, pointRise, lift);
                    addVector(point, lift, point);
                    addVector(point, start, point);
                    screenX = projectX(point[0], depth);
                    freeVector(point);
                    freeVector(lift);
                } else {
                    int[] point = allocVector();
                    scaleVector(forwardAxis, along, point);
                    addVector(point, start, point);
                    screenX = projectX(point[0], depth);
                    freeVector(point);
                }
                int eventZ = -1;
                centers[rowIndex] = (short) screenX;
                // Stripe index 0 to 3, from rowOffset modulo 40960 made non-negative first: 30720
                // and -10240 both give 3.
                rowStripe[viewSize - row] = (byte) (((rowOffset % 40960 + 40960) % 40960 << 2) / 40960);
                rowScale[viewSize - row] = (byte) (viewSize - projectY(cameraHeight - 16384, depth));
                if (event != -1) {
                    eventZ = eventBase + elementOffsets[event];
                }
                // Every event whose distance falls after travelled and up to travelledNext is
                // handled at this row. Events at or before travelled are passed over without
                // drawing.
                while (eventZ <= travelledNext) {
                    handled: {
                        if (eventZ > travelled) {
                            int kind = elementTypes[event];
                            // Kinds 15, 16 and 17 are skipped unless the event is activeEvent.
                            if (event != activeEvent) {
                                int hidden;
                                if (kind != 15 && kind != 16 && kind != 17) {
                                    hidden = 0;
                                } else {
                                    hidden = 1;
                                }
                                if (hidden != 0) {
                                    break handled;
                                }
                            }
                            int spriteX = this.rowCenterX[viewSize - row] - (viewSize >> 1) + projectX(originX + elementX[event], depth);
                            // Kinds 42 to 45 are never drawn. Kinds 44 and 42 open marker A and
                            // marker B at this row, and 45 and 43 close them.
                            if (kind != 44 && kind != 45 && kind != 42 && kind != 43) {
                                if (kind == 23) {
                                    // Kind 23 adds a one-rectangle gate while there are fewer than
                                    // 20 gates and 6 rectangles. The rectangle runs from this row
                                    // to where a point 81920 behind it projects. If that point is
                                    // behind the camera or outside 0 to viewSize, it runs to
                                    // viewSize instead.
                                    if (objectCount < 20 && gateRectCount < 6) {
                                        if (kind == 23) {
                                            objectX[objectCount] = (short) gateRectCount;
                                            objectTypes[objectCount] = (byte) kind;
                                            int[] back = scaleVector(forwardAxis, along - 81920, allocVector());
                                            int[] corner = addVector(start, back, back);
                                            int top;
                                            if (corner[2] < 0 || (top = projectY(corner[1], corner[2])) < 0 || top > viewSize) {
                                                top = viewSize;
                                            }
                                            // Six ints per rectangle: 0, 255, 0, the top y
                                            // viewTop() + row, 128, and the height top - row.
                                            int base = gateRectCount * 6;
                                            commands[base] = 0;
                                            commands[base + 1] = 255;
                                            commands[base + 2] = 0;
                                            commands[base + 3] = viewTop() + row;
                                            commands[base + 4] = 128;
                                            commands[base + 5] = top - row;
                                            gateRectCount++;
                                            freeVector(corner);
                                        }
                                        objectY[objectCount] = (short) gateRectCount;
                                        objectCount++;
                                    }
                                } else {
                                    // A negative kind stays hidden until the event is deeper than
                                    // 102400. It is then written back as positive in elementTypes,
                                    // so it stays visible from then on.
                                    if (kind < 0 && depth > 102400) {
                                        kind = -kind;
                                        elementTypes[event] = (byte) kind;
                                    }
                                    if (kind >= 0) {
                                        int spriteY;
                                        // With the camera above 16384, sprites are placed by
                                        // projecting the ground height; otherwise they sit on the
                                        // row itself.
                                        if (cameraHeight > 16384) {
                                            spriteY = projectY(16384 - cameraHeight, depth);
                                        } else {
                                            spriteY = row;
                                        }
                                        addSprite(spriteX, spriteY, kind, depth);
                                    }
                                }
                            } else {
                                if (kind == 44) {
                                    lastCamSegment = row;
                                    markerAEndRow = -1;
                                    leftLimitActive = true;
                                }
                                if (kind == 42) {
                                    hitIndex = row;
                                    count = -1;
                                    rightLimitActive = true;
                                }
                                if (kind == 45) {
                                    lastCamSegment = -1;
                                    markerAEndRow = row;
                                    leftLimitActive = false;
                                }
                                if (kind == 43) {
                                    hitIndex = -1;
                                    count = row;
                                    rightLimitActive = false;
                                }
                            }
                        }
                    }
                    // Past the segment's last event, eventBase moves on by that segment's length,
                    // wrapping to 0, and loads the next segment's first event. An event of -1 ends
                    // the matching for this row.
                    event++;
                    if (event > segmentLastElement[eventSegment]) {
                        eventBase += codeLengths[eventSegment];
                        eventTrackIndex++;
                        if (eventTrackIndex == trackSegments.length) {
                            eventTrackIndex = 0;
                        }
                        eventSegment = trackSegments[eventTrackIndex];
                        event = segmentFirstElement[eventSegment];
                    }
                    if (event != -1) {
                        eventZ = eventBase + elementOffsets[event];
                        continue;
                    }
                    eventZ = -1;
                }
                // Sprite 47 is added once per frame, at the row whose range passes distance 4096,
                // and is projected at a fixed depth of 20480.
                if (!startMarkerPlaced && 4096 >= travelled && 4096 < travelledNext) {
                    startMarkerPlaced = true;
                    addSprite(viewSize >> 1, projectY(airTime, 20480), 47, depth);
                    if (vehicleMode == 9) {
                        addSprite(viewSize >> 1, projectY(-airTime, 20480), 48, depth);
                    }
                }
                // Sprite 49 is added at most once, at the row whose range contains the player's
                // distance past cameraZ + 16384.
                if (playerDrawn == 0) {
                    short center = this.rowCenterX[viewSize - row];
                    playerDrawn = 0;
                    if (opponentActive) {
                        int playerZ = opponentPos[1] - cameraZ - 16384;
                        if (playerZ >= travelled && playerZ < travelledNext) {
                            int playerX = center - (viewSize >> 1) + projectX(opponentPos[0] + originX, depth);
                            int playerY;
                            if (cameraHeight > 16384) {
                                depth = opponentPos[1] - cameraZ;
                                playerY = projectY(0, depth);
                            } else {
                                playerY = row;
                            }
                            playerDrawn = 1;
                            addSprite(playerX, playerY, 49, depth);
                        }
                    }
                }
                // Rows advance two at a time. The first row whose depth reaches 221184 is redone
                // once at depth 221183, so the last row lies just inside the limit; clamped stops
                // this from repeating.
                row -= 2;
                depth = rowDepth(row, drawType, start, end, sideAxis);
                if (depth >= 221184 && clamped == 0) {
                    depth = 221183;
                    clamped = 1;
                    row += 2;
                    travelled = travelledNext;
                    continue;
                }
                travelled = travelledNext;
            }
            // After a hill, the forward and rise axes are pitched by the angle for
            // segmentRemaining; after a curve, the forward and side axes are yawed using the same
            // sign rule as targetHeading. A copy is the input because each axis is also the
            // output.
            if (segmentHill[drawType] != 0) {
                int hillValue = segmentHill[drawType];
                int radius = fixedMul(Math.abs(hillValue), 25735);
                int angle = fixedDiv(fixedMul(segmentRemaining, 25735), radius);
                if (hillValue < 0) {
                    angle = -angle;
                }
                int[] copy = copyVector(forwardAxis);
                pitchVector(copy, angle, forwardAxis);
                System.arraycopy(riseAxis, 0, copy, 0, 3);
                pitchVector(copy, angle, riseAxis);
                freeVector(copy);
            }
            if (segmentCurve[drawType] != 0) {
                int curveValue = segmentCurve[drawType];
                int radius = fixedMul(Math.abs(curveValue), 25735);
                int angle = fixedDiv(fixedMul(segmentRemaining, 25735), radius);
                if (curveValue > 0) {
                    angle = -angle;
                }
                int[] copy = copyVector(forwardAxis);
                yawVector(copy, angle, forwardAxis);
                System.arraycopy(sideAxis, 0, copy, 0, 3);
                yawVector(copy, angle, sideAxis);
                freeVector(copy);
            }
            // The next segment starts at this one's end point and at offset 0, and uses its full
            // length.
            System.arraycopy(end, 0, start, 0, 3);
            drawIndex++;
            if (drawIndex == trackSegments.length) {
                drawIndex = 0;
            }
            segOffset = 0;
            drawType = trackSegments[drawIndex];
            segmentsDrawn++;
            segmentRemaining = codeLengths[drawType];
            freeVector(end);
        }
        // columnCount counts the rows filled from the top of the view; drawColumns uses it when a
        // row argument is -1.
        columnCount = viewSize - row;
        freeVector(start);
        freeVector(riseAxis);
        freeVector(sideAxis);
        freeVector(forwardAxis);
        int target = this.targetHeading;
        int squared = fixedMul(target, target);
        // The horizon shift is an odd polynomial in targetHeading evaluated through fixedMul, so
        // turning the other way mirrors its sign. It is projected at depth 221184 and offset from
        // viewTop().
        int horizonShift = 54 * fixedMul(fixedMul(fixedMul(832, squared) + 1300, squared) + 4096, target);
        horizonRow = viewTop() + projectY(horizonShift, 221184);
        if (segmentHill[currentSegmentType()] != 0) {
            // On a hill segment, lateralDrift changes by curveDrift(tickDistance) times -7, divided
            // by 5.
            int drift = curveDrift(tickDistance) * -7;
            if (drift != 0) {
                lateralDrift += drift / 5;
            }
        }
    }

    /**
     * Fills one side of the road between two rows with rectangles whose inner edge follows the
     * road edge. That edge is rowCenterX plus half of eight tenths of the row's sprite width,
     * multiplied by direction. rightSide 0 fills from x 0 to the edge; 1 fills from the edge to
     * 128.
     */
    private void drawColumns(Graphics graphics, int startRow, int endRow, boolean clipToTop, int rightSide, int direction) {
        int top;
        // A startRow of -1 starts at the top of the projected rows, and with clipToTop it gives
        // zero height. An endRow of -1 runs to the bottom of the 128-line area.
        if (startRow != -1) {
            top = viewTop() + startRow;
        } else {
            top = viewTop() + viewSize - columnCount;
        }
        int height;
        if (clipToTop && startRow == -1) {
            height = 0;
        } else if (endRow == -1) {
            height = 128 - viewTop() + viewSize - columnCount;
        } else {
            height = viewTop() + endRow - top;
        }
        // Lines count upward from the bottom of the 128-line area, so y is 128 - line. Row indices
        // are rounded down to even because only even rows hold data.
        int line = 128 - top - 1;
        int lineRow = line - line % 2;
        int lowest = Math.max(0, 128 - (top + height));
        int scale = rowScale[lineRow] >> 1;
        int width = (tileSprites[scale].frameWidth() << 3) / 10;
        int probeRow = lowest - lowest % 2;
        int probe = lowest;
        // fill the area beside the road in vertical runs, halving the probe until the edge fits
        while (line >= lowest) {
            int edge = rowCenterX[lineRow] + (width >> 1) * direction;
            int probeScale = rowScale[probeRow] >> 1;
            int probeWidth = (tileSprites[probeScale].frameWidth() << 3) / 10;
            if ((rowCenterX[probeRow] + (probeWidth >> 1) * direction) * direction <= edge * direction) {
                graphics.fillRect(edge * rightSide, 128 - line, (rightSide << 7) + edge * (1 - (rightSide << 1)), line - probe + 1);
                line = probe - 1;
                lineRow = line - line % 2;
                width = probeWidth;
                probe = lowest;
                probeRow = lowest - lowest % 2;
                continue;
            }
            probe = (line + probe + 1) / 2;
            probeRow = probe - probe % 2;
        }
    }
/*
 * Draws every screen onto a fixed 128 by 128 pixel canvas, reading drawing state that other code
 * fills in. paint takes the lock and reads the top of the state stack through peekStack. It then
 * draws one of three things: a loading screen with a progress bar, an item screen through
 * paintItem, or the state 5 view. The state 5 view calls drawField for the sky, the ground strip,
 * the track rows and the object list. It then layers the timer, the segment bar, a gauge or round
 * counter, hints, a seconds box, a dialog, a dot panel and soft keys on top. A three-line text
 * overlay is drawn last in every state, so all arrays read here must be sized and filled before
 * the first paint.
 */

    


    /**
     * Up to three lines for the top-left overlay; entry i is drawn in row slot i, and a null entry
     * leaves its slot empty.
     */
    private boolean showBonus;
    /**
     * -1 hides the five-dot panel; otherwise it is the count of bright dots.
     */
    private int fieldBa;
	/**
	 * Horizontal scroll added to every row and object x.
	 */
	int offsetJ;

    /**
     * Fills the sky and ground, tiles the hills strip, draws the track rows from the baseline
     * up and then draws the object list in reverse order; callers may set a clip first, as
     * sub-screen 10 does.
     */
    protected final void drawField(Graphics graphics) {
                // The horizon sits 25 pixels above the top of the strip, whose bottom edge is at
                // horizonRow.
                int horizonY = this.horizonRow - this.hillsImage.getHeight() - 25;
                graphics.setColor(trackColors[3]);
                graphics.fillRect(0, horizonY, 128, 128 - horizonY + 1);
                graphics.setColor(trackColors[1]);
                graphics.fillRect(0, 0, 128, horizonY);
                Image strip = this.hillsImage;
		        // dataIndex carries 12 fraction bits; the shift gives whole pixels.
		        int stripX = dataIndex >> 12;
		        int stripY = this.horizonRow;
		        int width = strip.getWidth();
		        // 横向平铺背景条
		        for (; stripX > 0; stripX -= width);
		        for (; stripX < 128; stripX += width) {
		            // Anchor 36 is BOTTOM|LEFT, so each copy's bottom edge rests on horizonRow.
		            graphics.drawImage(strip, stripX, stripY, 36);
		        }
                graphics.setColor(trackColors[4]);
                // With every index at -1 and both flags false, no columns are drawn, and a single
                // fill covers from the row top (capped at horizonRow) to the screen edge.
                if (lastCamSegment == -1 && !leftLimitActive && markerAEndRow == -1 && hitIndex == -1 && !rightLimitActive && count == -1) {
                    int min = Math.min(this.horizonRow, viewTop() + viewSize - columnCount);
                    graphics.fillRect(0, min, 128, 128 - min);
                } else {
                    // Otherwise only the gap between horizonRow and the row top is filled, and
                    // drawColumns draws the rest; the fill is skipped when the rows start at or
                    // above horizonRow.
                    int fillHeight = viewTop() + viewSize - columnCount - this.horizonRow + 1;
                    if (fillHeight > 0) {
                        graphics.fillRect(0, this.horizonRow, 128, fillHeight);
                    }
                    // 首尾偏移之差的符号：-1、0 或 1
                    int slope = rowCenterX[0] - rowCenterX[columnCount - 1];
                    if (slope >= 0) {
						if (slope > 0) {
							slope = 1;
						}
                    } else {
						slope = -1;
                    }
                    // Called once for side 0 and once for side 1, each with its own start, end and
                    // flag fields, and both get the same slope.
                    drawColumns(graphics, lastCamSegment, markerAEndRow, leftLimitActive, 0, slope);
                    drawColumns(graphics, hitIndex, count, rightLimitActive, 1, slope);
                }
                // Rows stack upward one pixel per row index from two pixels above the baseline;
                // each drawn strip is two pixels tall, so stepping row by 2 leaves no gaps.
                int rowBase = viewTop() + viewSize - 2;
                int row = 0;
                while (row < columnCount) {
                    int rowY = rowBase - row;
                    int rowX = offsetJ + rowCenterX[row];
                    byte flag = rowStripe[row];
                    int tileIndex = rowScale[row] >> 1;
                    BitmapFont tile = tileSprites[tileIndex];
                    // Tiles are centred on rowX by subtracting half the tile width.
                    int tileWidth = tile.frameWidth();
                    while (true) {
                        // A value of 3 draws a one-pixel slice from offset 3, with a slice from
                        // offset 0 under it, instead of one two-pixel region.
                        if (flag == 3) {
                            tile.drawStrip(graphics, 0, flag, tileWidth, 1, 0, rowX - (tileWidth >> 1), rowY);
                            tile.drawStrip(graphics, 0, 0, tileWidth, 1, 0, rowX - (tileWidth >> 1), rowY + 1);
                        } else {
                            tile.drawStrip(graphics, 0, flag, tileWidth, 2, 0, rowX - (tileWidth >> 1), rowY);
                        }
                        // 第一行一直向下铺到屏幕底部
                        if (row == 0) {
                            // For row 0, continue repeats the draw two pixels lower until rowY
                            // reaches 128; only then does row advance.
                            rowY += 2;
                            if (rowY < 128) {
                                continue;
                            }
                        }
                        row += 2;
                        break;
                    }
                }
                // Walks the list from energy-1 down to 0, so entry 0 is drawn last and ends on
                // top.
                for (int index = objectCount - 1; index >= 0; index--) {
                    byte type = objectTypes[index];
                    if (type >= 0) {
                        // Type 23 is a batch of raw rectangles rather than a sprite.
                        if (type != 23) {
                            int x = offsetJ + objectX[index];
                            int y = viewTop() + objectY[index];
                            int mode = objectModes[index];
                            if (type != 47) {
                                if (type != 48) {
                                    if (type == 49) {
                                        opponentSprite.drawFrame(graphics, fuel, -1, x, y, mode);
                                        // The place badge appears only when showBonus is set and
                                        // cornerIndex is 2 or 5.
                                        if (showBonus && (cornerIndex == 2 || cornerIndex == 5)) {
                                            // The badge sits 4 pixels above the top of the
                                            // opponentSprite frame. Its box and text area come from
                                            // hudElements records 19 and 17, using the seven-short
                                            // layout found at 3 + record*7.
                                            int badgeY = y - 4 - opponentSprite.frameHeight(fuel, mode);
                                            short[] frameData = hudElements.getData();
                                            int boxX = x + frameData[136];
                                            int boxY = badgeY + frameData[137];
                                            short boxWidth = frameData[138];
                                            short boxHeight = frameData[139];
                                            // place = 2*direction - currentRound + 1, so direction
                                            // 2 and currentRound 1 give 4. Places 1 to 5 each get
                                            // their own fill colour, and any other value is black.
                                            int place = position + position - currentRound + 1;
                                            int color = 0;
                                            switch (place) {
                                                case 1:
                                                    color = 16711680;
                                                    break;
                                                case 2:
                                                    color = 16750848;
                                                    break;
                                                case 3:
                                                    color = 16776960;
                                                    break;
                                                case 4:
                                                    color = 65280;
                                                    break;
                                                case 5:
                                                    color = 3368703;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            graphics.setColor(color);
                                            graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                                            hudElements.drawFrame(graphics, 17, -1, x, badgeY);
                                            // A single character, so only places 0 to 9 render as
                                            // one numeral.
                                            char[] digit = {(char)(48 + place)};
                                            int textX = x + frameData[122];
                                            int textY = badgeY + frameData[123];
                                            short textWidth = frameData[124];
                                            short textHeight = frameData[125];
                                            // The digit is centred inside record 17's text area.
                                            int drawX = textX + (textWidth - mainFont.charsWidth(digit, 0, digit.length)) / 2;
                                            int drawY = textY + (textHeight - mainFont.getHeight()) / 2;
                                            mainFont.drawChars(graphics, digit, 0, 1, drawX, drawY, 20);
                                        }
                                    } else {
                                        // Types 36 and 37 first paint a 128-pixel band at the
                                        // sprite's height before the sprite itself. For 36 the
                                        // band extends right from x-1; for 37 it ends at x+1.
                                        if (type != 36) {
                                            if (type == 37) {
                                                graphics.setColor(5853518);
                                                int spriteHeight = elementSprites.frameHeight(type, mode);
                                                graphics.fillRect(x + 1 - 128, y - spriteHeight, 128, spriteHeight);
                                            }
                                        } else {
                                            graphics.setColor(5853518);
                                            int spriteHeight = elementSprites.frameHeight(type, mode);
                                            graphics.fillRect(x - 1, y - spriteHeight, 128, spriteHeight);
                                        }
                                        elementSprites.drawFrame(graphics, type, -1, x, y, mode);
                                    }
                                } else {
                                    // 椭圆阴影
                                    short[] frameData = playerSprite.getData();
                                    // Hero frame data holds seven shorts per frame starting at
                                    // index 3: offset 0 is x, 2 is width and 3 is height.
                                    int base = 3 + animState * 7;
                                    int shadowX = x + frameData[base];
                                    short shadowWidth = frameData[base + 2];
                                    short shadowHeight = frameData[base + 3];
                                    graphics.setColor(3355443);
                                    // The ellipse spans from half the frame height above y to 2
                                    // pixels below y.
                                    graphics.fillArc(shadowX, y - shadowHeight / 2, shadowWidth, shadowHeight / 2 + 2, 0, 360);
                                }
                            } else {
                                playerSprite.drawFrame(graphics, animState, -1, x, y);
                                if (checkpoint != -1) {
                                    effectsSprite.drawFrame(graphics, checkpoint, -1, x, y);
                                }
                            }
                        } else {
                            // 每个矩形占 6 项：标志、颜色、x、y、宽、高
                            int rect = objectX[index];
                            short end = objectY[index];
                            // Records in [start, end) are visited; each begins at rect*6 in
                            // commands, and a non-zero flag skips it.
                            for (; rect < end; rect++) {
                                int offset = rect * 6;
                                if (commands[offset] == 0) {
                                    graphics.setColor(commands[offset + 1]);
                                    graphics.fillRect(commands[offset + 2], commands[offset + 3], commands[offset + 4], commands[offset + 5]);
                                }
                            }
                        }
                    }
                }
    }

    /**
     * Draws one frame under the lock for the state at the top of the stack, then the text overlay,
     * which is drawn in every state.
     */
    public final void paint(Graphics graphics) {
		synchronized (lock) {
			// Values not handled below draw nothing but the overlay.
			int m = peekStack();

			switch (m) {
				case 1:
				case 2:
				case 6:
				case 7:
				case 8:
				case 11: {
					// State 1 is the only white screen, with a centred image and an orange bar;
					// the others are black with a grey bar and a caption.
					if (m == 1) {
						graphics.setColor(0xFFFFFF);
						graphics.fillRect(0, 0, 128, 128);
						graphics.drawImage(backgroundImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
					} else {
						graphics.setColor(0x000000);
						graphics.fillRect(0, 0, 128, 128);
					}

					// 绘制底部进度条
					int ratio = computeRatio();
					// -4096 is -1 on the 12-bit scale the fill uses, and it hides the bar
					// entirely.
					if (ratio != -4096) {
						// 进度条边框
						if (m == 1) {
							graphics.setColor(0xFF5D00);
						} else {
							graphics.setColor(0xFFFFFF);
						}
						// drawRect covers width+1 by height+1 pixels, so the frame spans 89 by 6
						// and leaves a one-pixel gap around the 85 by 2 fill.
						graphics.drawRect(19, 108, 88, 5);

						// 进度条填充，宽度按 12 位定点比例计算
						if (m != 1) {
							graphics.setColor(0x767676);
						} else {
							graphics.setColor(0xFF5D00);
						}
						// A ratio of 4096 fills all 85 pixels; 2048 fills 42.
						graphics.fillRect(21, 110, (85 * ratio) >> 12, 2);

						if (m != 1) {
							int textIndex;
							// State 6 shows string 14 and the other dark states show string 15,
							// centred just above the bar.
							if (m == 6) {
								textIndex = 14;
							} else {
								textIndex = 15;
							}
							char[] text = getTextAt(textIndex, stringTable, 0);
							graphics.setColor(0x000000);
							smallFont.drawChars(graphics, text, 0, text.length, 64, 107, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					break;
				}

				case 3:
				case 4:
				case 9:
				case 10:
					// These states draw the current item with screenId; sub-screen 14 of state 5
					// uses raceState instead.
					paintItem(graphics, currentItem, screenId);
					break;

				case 5: {
					int subState = this.raceState;

					switch (subState) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 11:
						case 12:
						case 13: {
							// Sub-screens 1 to 8 and 11 to 13 share the full HUD over the field;
							// which extras appear depends on raceState, demoMode and the optional
							// fields below.
							drawField(graphics);
							short[] frameData = hudElements.getData();

							// Each HUD box is read from hudElements frame data at 3 + record*7 as
							// x, y, width, height, shifted 4 pixels in; record 0 is the timer box.
							int timeX = frameData[3] + 4;
							int timeY = frameData[4] + 4;
							short timeWidth = frameData[5];
							short timeHeight = frameData[6];

							// 边框
							graphics.setColor(0xC3C3C3);
							graphics.drawRect(timeX, timeY, timeWidth - 1, timeHeight - 1);
							// 填充
							graphics.setColor(0x000000);
							graphics.fillRect(timeX + 1, timeY + 1, timeWidth - 2, timeHeight - 2);

							// Characters 1 to 7 of the result are drawn; character 0 is not.
							char[] time = formatTime(curPosition, textBuffer, false);

							// --- 绘制文字 ---
							BitmapFont font = this.mainFont;
							int digitStep = digitWidth;
							int firstGap = colonWidth;
							int secondGap = dotWidth;

							// 计算总宽度用于居中
							int totalWidth = digitStep * 5 + firstGap + secondGap + 6;
							int charX = timeX + (timeWidth - totalWidth) / 2;
							int charY = timeY + (timeHeight - font.getHeight()) / 2;

							// drawChars is right-anchored, so x advances before each character,
							// and the extra pixel after each keeps one pixel of spacing.
							for (int j = 1; j < 8; j++) {
								// 间隔逻辑
								if (j == 2) {
									charX += firstGap;
								} else if (j == 5) {
									charX += secondGap;
								} else {
									charX += digitStep;
								}

								font.drawChars(graphics, time, j, 1, charX, charY, Graphics.RIGHT | Graphics.TOP);
								charX++;
							}
							// Record 1 is the background slot of the four-segment bar.
							int barX = frameData[10] + 4;
							int barY = frameData[11] + 4;
							short barWidth = frameData[12];
							short barHeight = frameData[13];

							// 背景槽
							graphics.setColor(0xC3C3C3);
							graphics.fillRect(barX, barY, barWidth, barHeight);

							// 四段进度：之前的段按结果着色，当前段按比例填充
							for (int j = 0; j < 4; j++) {
								// Segments use records 2 to 5.
								int base = 3 + (2 + j) * 7;
								int segX = frameData[base] + 4;
								int segY = frameData[base + 1] + 4;
								short segWidth = frameData[base + 2];
								short segHeight = frameData[base + 3];

								// Segments before splitIndex are finished, the segment equal to it
								// is in progress, and later ones are black.
								if (j != splitIndex) {
									int color;
									if (j < splitIndex) {
										// 每段结果占 2 位
										int result = hintIndex >> (j << 1) & 3;
										if (demoMode) {
											if (result == 3) {
												color = 0xFF5D00;
											} else if (result != 1) {
												color = 0xFF1829;
											} else {
												color = 0x64FF2F;
											}
										} else {
											color = 0x64FF2F;
										}
									} else {
										color = 0x000000;
									}
									graphics.setColor(color);
									graphics.fillRect(segX, segY, segWidth, segHeight);
								} else {
									int total = barRatios[j];
									// The fill is segWidth scaled by (playerPos[1] - hintTimer)
									// over barRatios[j], with the shift dropping 12 fraction bits
									// to give whole pixels.
									int filled = fixedDiv(segWidth * (playerPos[1] - hintTimer), total) >> 12;

									// 绘制进度
									graphics.setColor(0x959595);
									graphics.fillRect(segX, segY, filled, segHeight);
									// 绘制剩余部分(黑色)
									graphics.setColor(0x000000);
									graphics.fillRect(segX + filled, segY, segWidth - filled, segHeight);
								}
							}

							// Record 6 is placed from the right edge, matching frame 6 drawn at x
							// 124.
							int boxX = 128 + frameData[45] - 4;
							int boxY = frameData[46] + 4;
							short boxWidth = frameData[47];
							short boxHeight = frameData[48];

							if (demoMode) {
								// cursorX is treated as 0 to 100. Up to 50, red rises while green
								// stays full; above 50, green falls while red stays full, so 75
								// gives green 127.
								int level = meter;
								int red, green;
								if (level > 50) {
									green = ((100 - level) * 255) / 50;
									red = 255;
									if (level >= 80) {
										// 高值时闪烁
										int abs = Math.abs(((passCount * 125) % 500) - 250);
										red = (abs * 255) / 250;
										green = (green * abs) / 250;
									}
								} else {
									green = 255;
									red = (level * 255) / 50;
								}
								graphics.setColor((red << 16) | (green << 8));
								graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
								hudElements.drawFrame(graphics, 6, -1, 124, 4);
							} else {
	hudElements.drawFrame(graphics, 6, -1, 124, 4);
	graphics.setColor(0);
	graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
	// 格式: "2/3"
	char[] roundText = {(char)(48 + currentRound), '/', (char)(48 + bonus + 1)};

	// currentRound and bonus+1 must be single digits to show as one character each.
	BitmapFont textFont = this.mainFont;
								// 居中绘制
								textFont.drawChars(graphics, roundText, 0, roundText.length, boxX + boxWidth / 2,
										boxY + (boxHeight - textFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
							}

							// Record 7's width positions the hint frames, centred horizontally at
							// y 32 unless the box above reaches lower.
							short hintWidth = frameData[54];
							int hintX = (128 - hintWidth) / 2;
							int hintY = 32;

							// 调整位置防止遮挡
							if (32 < boxY + boxHeight + 4) {
								hintY = boxY + boxHeight + 4;
							}

							if (this.raceState == 8) {
								if (animCountdown > 0) {
									int frameX = hintX;

									// The frame slides only while animTarget equals segmentIndex and
									// animPos is non-negative; otherwise it stays at hintX.
									if (animTarget == segmentIndex) {
										if (animPos >= 0) {
											// 按帧号奇偶决定向右或向左移出
											int targetX;
											// An odd hintFrame - 7 slides the frame off to the
											// right; an even value slides it past the left edge.
											if (((hintFrame - 7) % 2) != 0) {
												targetX = 128;
											} else {
												targetX = -hintWidth;
											}
											// 插值
											frameX = hintX + (fixedDiv((targetX - hintX) * animPos, animValue) >> 12);
										}
									}

									if (animVisible) {
										hudElements.drawFrame(graphics, hintFrame, -1, frameX, hintY);
									}
								}
							}

							// inverted shows frame phase at the same hint position.
							if (this.inverted) {
								hudElements.drawFrame(graphics, phase, -1, hintX, hintY);
							}

							// --- 顶部秒数显示 ---
							if (!demoMode) {
								int renderScreen = this.raceState;
								// Sub-screens 1 to 7 hide the box, so it shows only on 8, 11, 12
								// and 13.
								boolean hideTime = renderScreen == 1 || renderScreen == 3 || renderScreen == 5
										|| renderScreen == 6 || renderScreen == 7 || renderScreen == 4
										|| renderScreen == 2;
								if (!hideTime) {
									// timeLeft is divided by 1000 and shown as a whole
									// number.
									char[] seconds = Integer.toString(timeLeft / 1000).toCharArray();
									char[] placeholder = "00".toCharArray(); // 按两位数字确定框宽

									BitmapFont textFont = this.mainFont;
									// 计算文本框尺寸和位置
									int frameWidth = textFont.charsWidth(placeholder, 0, 2) + 2 + 4;
									int frameHeight = textFont.getHeight() + 4;

									// 背景填充 (黑色)
									graphics.setColor(0x000000);
									int frameX = (128 - frameWidth) / 2;
									graphics.fillRect(frameX, 4, frameWidth, frameHeight);

									int borderX = frameX;
									// 边框
									graphics.setColor(0xC3C3C3);
									graphics.drawRect(borderX, 4, frameWidth - 1, frameHeight - 1);

									textFont.drawChars(graphics, seconds, 0, seconds.length, borderX + frameWidth / 2, 6,
											Graphics.HCENTER | Graphics.TOP);
								}
							}

							// --- 弹窗对话框 ---
							if (this.dialogPages != null) {
								// Every entry is one line; all lines are shown at once, centred as
								// a block.
								char[][] pages = this.dialogPages;
								BitmapFont textFont = this.mainFont;
								int borderColor = this.animTimer; // 0 表示无彩色边框

								// 计算文本最大宽度
								int line = 0;
								int maxWidth = -1;
								while (line < pages.length) {
									int lineWidth = textFont.charsWidth(pages[line], 0, pages[line].length);
									if (lineWidth > maxWidth) {
										maxWidth = lineWidth;
									}
									line++;
								}

								// The box is 3 pixels wider than the widest line on each side and
								// exactly as tall as the lines.
								int textLeft = (128 - maxWidth) / 2;
								int dialogWidth = maxWidth + 6;
								int dialogHeight = pages.length * textFont.getHeight();

								int dialogLeft = textLeft - 3;

								// 1. 黑色主背景
								graphics.setColor(0x000000);
								int dialogTop = (128 - dialogHeight) / 2;
								graphics.fillRect(dialogLeft, dialogTop, dialogWidth, dialogHeight);

								// 2. 边框装饰
								int outerHeight, outerTop;
								// A non-zero colour adds a 2-pixel band around the box, growing it
								// by 2 on every side, and the outline drawn after it is black;
								// with 0, the outline is white.
								if (borderColor != 0) {
									outerHeight = dialogHeight + 4;
									outerTop = dialogTop - 2;
									dialogWidth += 4;
									dialogLeft -= 2;
									graphics.setColor(borderColor);

									// 上下边
									graphics.fillRect(dialogLeft, outerTop, dialogWidth, 2);
									graphics.fillRect(dialogLeft, outerTop + outerHeight - 2, dialogWidth, 2);

									// 左右边
									graphics.fillRect(dialogLeft, outerTop, 2, outerHeight);
									graphics.fillRect(dialogLeft + dialogWidth - 2, outerTop, 2, outerHeight);

									graphics.setColor(0x000000);
								} else {
									outerTop = dialogTop;
									outerHeight = dialogHeight;
									graphics.setColor(0xFFFFFF); // 默认白色边框
								}

								// 3. 外层描边
								int centerX = textLeft + maxWidth / 2; // 文本中心 x
								int centerY = dialogTop + dialogHeight / 2; // 文本中心 y
								// The outline sits one pixel outside the box on every side.
								graphics.drawRect(dialogLeft - 1, outerTop - 1, dialogWidth + 1, outerHeight + 1);

								// 4. 绘制文本行
								int length = pages.length;
								if (length > pages.length)
									length = pages.length;

								int lineHeight = textFont.getHeight();
								// Lines are stacked from the vertical centre, so the block is
								// centred.
								int startY = centerY - (length * lineHeight) / 2;

								for (int i = 0; i < length; i++) {
									textFont.drawChars(graphics, pages[i], 0, pages[i].length, centerX, startY, Graphics.HCENTER | Graphics.TOP);
									startY += lineHeight;
								}
							}

							// --- 五个进度点 ---
							if (infoLength != -1) {
								// 背景框 (黑色)
								graphics.setColor(0x000000);
								// Fixed panel at (32, 56); dots are 9 pixels wide and placed every
								// 12 pixels, from x 35 to x 92.
								graphics.fillRect(32, 56, 63, 15);

								// 边框 (白色)
								graphics.setColor(0xFFFFFF);
								graphics.drawRect(31, 55, 64, 16);

								for (int i = 0; i < 5; i++) {
									int dotX = 32 + i * 12;
									int color;
									// Dots with an index below infoLength are bright; for example,
									// 3 lights the first three.
									if (i < infoLength) {
										color = 0xFF2E29;
									} else {
										color = 0xAC0400;
									}
									graphics.setColor(color);
									graphics.fillArc(dotX + 3, 56 + 3, 9, 9, 0, 360);
								}
							}

							// The soft-key labels are cast to char[] here.
							drawSoftKeys(graphics, (char[]) softKeyLeft, (char[]) softKeyRight);
							break;
						}
						case 10:
							// 清空背景
							graphics.setColor(0x000000);
							graphics.fillRect(0, 0, 128, 128);
							// 只在剪裁区域内绘制场景
							graphics.setClip(backgroundX, clipY, clipWidth, clipHeight);
							drawField(graphics);
							// 恢复全屏剪裁
							graphics.setClip(0, 0, 128, 128);
							// 值为 1000 时整屏刷白
							if (flashTimer == 1000) {
								graphics.setColor(0xFFFFFF);
								graphics.fillRect(0, 0, 128, 128);
							}
							drawSoftKeys(graphics, (char[]) softKeyLeft, (char[]) softKeyRight);
							break;
						case 14:
							// Sub-screen 14 draws the item with raceState rather than screenId.
							paintItem(graphics, currentItem, raceState);
							drawSoftKeys(graphics, (char[]) softKeyLeft, (char[]) softKeyRight);
							break;
						default:
							break;
					}
					break;
				}

				default:
					break;
			}
			// 左上角文本覆盖层，每行带洋红色底
			if ((labels[0] != null || labels[2] != null) && overlayFont != null) {
				int y = 0;
				// The clip is reset so the overlay is never cut by a clip left by the state's
				// drawing.
				graphics.setClip(0, 0, 128, 128);
				// 单行高度
				int rowHeight = overlayFont.getHeight() + 1;
				for (int i = 0; i < 3; i++) {
					char[] text = labels[i];
					if (text != null) {
						// The background is only as wide as the text.
						int w = overlayFont.charsWidth(text, 0, text.length);
						graphics.setColor(0xFF00FF);
						graphics.fillRect(0, y, w, rowHeight);
						graphics.setColor(0x000000);
						overlayFont.drawChars(graphics, text, 0, text.length, 0, y, Graphics.TOP | Graphics.LEFT);
					}
					y += rowHeight;
				}
			}
		}
	}

	/**
	 * Ignores all fourteen flags and delegates to the fifteen-argument constructor with every flag
	 * false.
	 */
	public GameView(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7,
                    boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

	/**
	 * Ignores all twenty-two flags and delegates to the eighteen-argument constructor with every
	 * flag false.
	 */
	public GameView(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7,
                    boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14,
                    boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21,
                    boolean bl22) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
    }
}
