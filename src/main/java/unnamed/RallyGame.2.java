package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class RallyGame extends GameCanvas implements Runnable {

    public static int NONE_INDEX = -1;

    protected int baseIndex;
    protected char[] charTable;
    private int phase;
    private boolean finished;
    private int columnCount;
    private int[] noteOffsets;
    private int cursor;
    private int[] arcLengths;
    private int[] codeLengths;
    private short[] tileIndices;
    private int beatOffset;
    private int[] angleTable;
    private int borderColor;
    private int[] driverTimes;
    private int[] carTimes;
    private int cursor2;
    private int elapsed;
    private boolean finishFlag;
    private boolean dirty;
    private int lastEvent;
    private int lapNumber;
    private int pendingCount;
    private int distance;
    private int lastSpeed;
    private byte[] ringBuffer;
    private int pitchBase;
    private int[] palette;
    private BitmapFont[] itemArray;
    private short[] noteYs;
    private byte[] bytesOut;
    private byte[] noteSprites;
    private byte[] bytesCache;
    private int[] checkpointTimes;
    private short[] bonusTable;
    private short[] lastIndex;
    private byte[] byteData;
    private int[] eventOffsets;
    private byte[] eventValues;
    private short[] driverPositions;
    private int attempts;
    private int boost;
    private int damage;
    private int idleTicks;
    private int bestLapTime;
    private char[][] driverNames;
    private BitmapFont spriteSheet;
    private int cursorIndex;
    private int checkpoint;
    private char[][] hudLines;
    private int endDelay;
    private int bannerIndex;
    private Object cmdRetry;
    private int clipY;
    private Object cmdBack;
    private int clipWidth;
    private Object okCommand;
    private int clipHeight;
    private Object backCommand;
    private int backCommandId;
    private Object arrowLeft;
    private int helpCommandId;
    private Object backCommand2;
    private Object altKey;
    private int lapIndex;
    private Object cmdGo;
    private int flashTimer;
    private char[] inputText;
    private int livesLeft;
    private int pendingAction;
    private Random random;
    private short[] driverSpeeds;
    private byte[] driverStates;
    private int[] drawRects;
    private boolean chasing;
    private int backScreenId;
    int[] trackCurves;
    int[] trackHills;
    char[][] menuTexts;
    Image splashImage;
    Image backgroundImage;
    int[] spriteOffsets;
    BitmapFont hudFont;
    int tickCount;
    int distance2;
    int[] indices;
    int state;
    boolean demoMode;
    int bonusTotal;
    boolean entryDone;
    int[] baseLevels;
    int currentIndex;
    int levelCap;
    int baseDistance;
    int currentTime;
    int[] checkpointBonus;
    boolean pauseRequested;

    /**
     * Dispatches a command from a widget by the current screen id; most cases only react to one
     * specific command object and ignore others.
     */
    public final void handleAction(BitmapFont widget, int state, Object source) {
        int code = 0;
        switch (state) {
            case 24: {
                if (source != okCommand) {
                    if (source != cmdBack) {
                        // This repeats the test just ruled out above, so this inner branch never
                        // runs; cmdBack is handled in the else branch.
                        if (source == cmdBack) {
                            if (demoMode) {
                                inputText = new char[code];
                            }
                            showScreen(6);
                        }
                    } else {
                        if (demoMode) {
                            inputText = new char[code];
                        }
                        showScreen(6);
                    }
                } else {
                    if (!demoMode) {
                        currentIndex = levelCap;
                    }
                    showScreen(26);
                }
                break;
            }
            case 19: {
                if (source != backCommand) break;
                // The result is ignored here; settings are saved only when not in offline mode
                // before the app exits.
                updateReadyFlag(-1);
                if (!offline) {
                    this.saveSettings(-1);
                }
                MainMidlet.instance.destroyApp(true);
                break;
            }
            case 32: {
                if (source != cmdRetry) break;
                if (demoMode) {
                    showScreen(33);
                    break;
                }
                showScreen(72);
                break;
            }
            case 1: {
                if (source != backCommand) {
                    if (source == arrowLeft) {
                        this.setConfirmed(false);
                    }
                } else {
                    this.setConfirmed(true);
                }
                // Leaves for the online menu, the offline screen 5, or screen 23, depending on the
                // ready flag and online availability.
                if (this.updateReadyFlag(-1)) {
                    if (this.isOnlineAvailable()) {
                        // A stored non-empty name goes straight to screen 51; otherwise a
                        // connection is opened first.
                        if (this.getSavedName(false) != null && this.getSavedName(false).length != code) {
                            this.showScreen(51);
                            break;
                        }
                        this.openMenu(51, 56);
                        this.onlineClient.connect(this);
                        break;
                    }
                    this.showScreen(5);
                    break;
                }
                this.showScreen(23);
                break;
            }
            case 21: {
                if (source == backCommand) {
                    this.resetSlots();
                    demoMode = true;
                    if (this.isOnlineAvailable() && !offline) {
                        inputText = this.getSavedName(false);
                        ((GameCanvas)this).showScreen(24);
                    } else {
                        enteringName = true;
                        this.showScreen(22);
                    }
                } else if (source == arrowLeft) {
                    this.showScreen(6);
                }
                break;
            }
            case 26: {
                if (source == cmdBack) {
                    ((GameCanvas)this).showScreen(24);
                    break;
                }
                if (widget.getSelectedIndex() != 15) break;
                ((GameCanvas)this).showScreen(28);
                break;
            }
            case 22: {
                if (source == cmdRetry) {
                    if (userName.length > 0) {
                        inputText = userName;
                        ((GameCanvas)this).showScreen(24);
                    }
                } else if (source == altKey) {
                    this.editName();
                } else if (source == cmdBack) {
                    inputText = new char[code];
                    ((GameCanvas)this).showScreen(6);
                }
                break;
            }
            case 29: {
                if (source == cmdBack) {
                    ((GameCanvas)this).showScreen(27);
                    break;
                }
                break;
            }
            case 27: {
                if (source == cmdBack) {
                    ((GameCanvas)this).showScreen(6);
                    break;
                }
                if (widget.getSelectedIndex() != 15) break;
                ((GameCanvas)this).showScreen(29);
                break;
            }
            case 28: {
                if (source != cmdBack) break;
                ((GameCanvas)this).showScreen(26);
                break;
            }
            case 33: {
                if (source != cmdRetry) break;
                ((GameCanvas)this).showScreen(27);
                break;
            }
            case 8: {
                ((GameCanvas)this).showScreen(7);
                break;
            }
            case 25: {
                if (source != cmdBack) break;
                ((GameCanvas)this).showScreen(24);
                break;
            }
            case 49: {
                if (source == backCommand) {
                    this.resetProgress();
                    this.saveRecord(0);
                }
                ((GameCanvas)this).showScreen(7);
                break;
            }
            case 9: {
                if (!this.hasCatalogUrl() || source != backCommand) break;
                this.updateReadyFlag(-1);
                this.saveRecord(-1);
                openUrl(((MIDlet)MainMidlet.instance).getAppProperty("UNITYGAMECATALOGURL"));
                break;
            }
            case 17: 
            case 0: {
                if (source != cmdBack) break;
                ((GameCanvas)this).showScreen(15);
                break;
            }
            default: {
                if (this.isOnlineAvailable()) {
                    switch (state) {
                        case 82: 
                        case 81: {
                            if (source == cmdRetry) {
                                this.replaceTop(6);
                                break;
                            }
                            // Screen 82 maps to 31 and 81 to 30.
                            int screen = state != 82 ? 30 : 31;
                            ((GameCanvas)this).showScreen(screen);
                            break;
                        }
                        case 52: {
                            if (source != okCommand) break;
                            if (widget.getSelectedIndex() != 0) {
                                offline = true;
                                ((GameCanvas)this).showScreen(5);
                                break;
                            }
                            ((GameCanvas)this).showScreen(53);
                            break;
                        }
                        case 58: {
                            if (source != okCommand) {
                                ((GameCanvas)this).showScreen(65);
                                break;
                            }
                            // Selection index counts down from page 10, so the first entry
                            // requests page 10.
                            int page = 10 - widget.getSelectedIndex();
                            this.openMenu(58, 58);
                            this.onlineClient.requestPage(page, null, this);
                            break;
                        }
                        case 53: {
                            if (source == okCommand) {
                                // These carrier codes need the password screen 54 before logging
                                // in; others log in with the name only.
                                if (carrier.equals("CNG") || carrier.equals("SPR") || carrier.equals("NXT")) {
                                    ((GameCanvas)this).showScreen(54);
                                } else {
                                    this.openMenu(53, 53);
                                    this.onlineClient.login(new String(userName), null, this);
                                }
                                break;
                            }
                            if (source == altKey) {
                                this.editName();
                                break;
                            }
                            if (source != cmdBack) break;
                            ((GameCanvas)this).showScreen(52);
                            break;
                        }
                        case 85: {
                            if (source != cmdRetry) break;
                            this.replaceTop(6);
                            break;
                        }
                        case 54: {
                            if (source == okCommand) {
                                this.openMenu(54, 54);
                                this.onlineClient.login(new String(userName), new String(password), this);
                                break;
                            }
                            if (source == altKey) {
                                this.editPassword();
                                break;
                            }
                            if (source != cmdBack) break;
                            ((GameCanvas)this).showScreen(53);
                            break;
                        }
                        case 50: {
                            if (source != cmdGo) break;
                            this.closeMessage();
                            showScreen(backScreenId);
                            break;
                        }
                        case 84: 
                        case 83: {
                            if (source != backCommand) {
                                if (source != arrowLeft) break;
                                this.replaceTop(6);
                                break;
                            }
                            // bestLapTime 12 uses local scores; any other value fetches online
                            // scores for the track keyed by currentIndex.
                            if (bestLapTime != 12) {
                                code = state != 84 ? 81 : 82;
                                this.openMenu(code, 85);
                                this.onlineClient.fetchScores(new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(), 0, 1, this);
                                break;
                            }
                            code = state != 84 ? 81 : 82;
                            this.openMenu(code, 85);
                            this.showLocalScores();
                            break;
                        }
                        case 51: {
                            int selected = widget.getSelectedIndex();
                            if (selected == 0) {
                                offline = false;
                                ((GameCanvas)this).showScreen(5);
                                break;
                            }
                            if (selected != 1) break;
                            offline = true;
                            ((GameCanvas)this).showScreen(5);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called with the screen being left and the one being entered; which cleanup runs depends on
     * both.
     */
    private void onStateChange(int src, int dest) {
        switch (dest) {
            case 7: 
            case 8: {
                this.recordHistory(0);
                this.recordHistory(4);
                break;
            }
            case 9: {
                showScreen(3);
                break;
            }
            case 2: 
            case 11: {
                // Game-data arrays are released only when leaving a race screen (4, 5 or 6); other
                // routes to 2 or 11 keep them.
                if (src == 4 || src == 5 || src == 6) {
                    this.driverNames = null;
                    this.ringBuffer = null;
                    this.codeLengths = null;
                    this.arcLengths = null;
                    this.angleTable = null;
                    this.drawRects = null;
                    this.driverStates = null;
                    this.bonusTable = null;
                    this.lastIndex = null;
                    this.trackCurves = null;
                    this.spriteOffsets = null;
                    this.indices = null;
                    this.trackHills = null;
                    this.itemArray = null;
                    this.noteOffsets = null;
                    this.bytesCache = null;
                    this.checkpointTimes = null;
                    this.byteData = null;
                    this.eventOffsets = null;
                    this.eventValues = null;
                    this.driverPositions = null;
                    this.driverSpeeds = null;
                    this.hudFont = null;
                    this.driverTimes = null;
                    this.noteYs = null;
                    this.bytesOut = null;
                    this.noteSprites = null;
                    this.backgroundImage = null;
                    this.palette = null;
                    this.carSprites = null;
                    this.levelTiles = null;
                    this.levelObjects = null;
                    this.carFrames = null;
                    this.roadData = null;
                    this.levelSize = 0;
                    this.levelLoaded = false;
                    this.spriteSheet = null;
                    this.freeResources();
                }
                this.leftCommand = null;
                this.rightCommand = null;
                this.recordHistory(4);
                break;
            }
            // Falls through into the 5/10 case on purpose so reaching screen 6 also runs the
            // branch for dest == 6 below.
            case 6: {
                splashImage = null;
            }
            case 5: 
            case 10: {
                if (dest != 5) {
                    if (dest == 6) {
                        // Coming from 4 resumes a paused race, so resources and the view are
                        // rebuilt only for a fresh entry.
                        if (src != 4) {
                            this.freeResources();
                            this.resetView();
                            // NONE_INDEX cycles 0..5, so the increment from its initial -1 first
                            // yields 0.
                            NONE_INDEX = ++NONE_INDEX % 6;
                            if (!demoMode) {
                                // Outside demo mode the values that map to 90 and 91 are skipped;
                                // the two checks run in order so a skip landing on 91 is skipped
                                // again.
                                if (88 + NONE_INDEX == 90) {
                                    ++NONE_INDEX;
                                }
                                if (88 + NONE_INDEX == 91) {
                                    ++NONE_INDEX;
                                }
                            }
                            // The value mapping to 93 is only allowed once currentIndex reaches 8;
                            // before that it wraps back to 0.
                            if (currentIndex < 8 && 88 + NONE_INDEX == 93) {
                                NONE_INDEX = 0;
                            }
                            if (src == 3) {
                                this.menuTexts = null;
                                this.freeResources();
                            }
                            BitmapFont.clearCache();
                            this.recordHistory(8);
                            this.recordHistory(6);
                            this.recordHistory(9);
                            // History slot 7 is recorded outside demo mode, or in demo mode only
                            // after entryDone.
                            if (!demoMode || entryDone) {
                                this.recordHistory(7);
                            }
                            this.recordHistory(13);
                            this.recordHistory(10);
                            this.recordHistory(12);
                            this.recordHistory(11);
                            this.recordHistory(5);
                        }
                        this.setMode(0, true);
                        this.leftCommand = null;
                        this.rightCommand = null;
                    } else if (dest == 10) {
                        if (!demoMode) {
                            if (this.isOnlineAvailable() && !offline) {
                                if (carrier.equals("SPR") || carrier.equals("NXT")) {
                                    this.enterMenu(79, this.advanceRound());
                                    this.submitScore(currentTime, joinIntsToString(checkpointBonus), new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(), false);
                                } else {
                                    ((GameCanvas)this).showScreen(76);
                                }
                            } else {
                                ((GameCanvas)this).showScreen(this.advanceRound());
                            }
                        } else if (this.isOnlineAvailable() && !offline) {
                            if (carrier.equals("SPR") || carrier.equals("NXT")) {
                                this.enterMenu(79, 80);
                                this.submitScore(currentTime, joinIntsToString(checkpointBonus), new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(), false);
                            } else {
                                ((GameCanvas)this).showScreen(76);
                            }
                        } else {
                            ((GameCanvas)this).showScreen(36);
                        }
                    }
                } else if (src == 6) {
                    this.enterState(1);
                    if (pauseRequested) {
                        pauseRequested = false;
                        this.pushStack(4);
                    }
                } else if (src == 4) {
                    this.setMode(0, true);
                }
                break;
            }
            case 4: {
                if (src != 5 && src != 6) break;
                if (src == 5) {
                    ((GameCanvas)this).stopRace();
                }
                ((GameCanvas)this).showScreen(69);
                break;
            }
            case 1: {
                this.recordHistory(14);
                this.recordHistory(18);
                this.recordHistory(1);
                this.recordHistory(2);
                this.recordHistory(19);
                this.recordHistory(16);
                this.recordHistory(0);
                this.recordHistory(15);
                this.recordHistory(17);
                this.recordHistory(3);
                this.recordHistory(4);
                break;
            }
            case 3: {
                if (src == 2) {
                    ((GameCanvas)this).showScreen(6);
                    break;
                }
                // Profile index -1 means no saved profile, so screen 0 is shown instead of 1.
                if (src == 1) {
                    if (super.profileIndex != -1) {
                        ((GameCanvas)this).showScreen(1);
                        break;
                    }
                    ((GameCanvas)this).showScreen(0);
                    break;
                }
                if (src != 7) {
                    if (src != 8) {
                        if (src != 9) break;
                        ((GameCanvas)this).showScreen(pendingAction);
                        break;
                    }
                    ((GameCanvas)this).showScreen(1);
                    break;
                }
                ((GameCanvas)this).showScreen(7);
            }
        }
    }

    /**
     * The old state is kept so case 8 can tell a countdown end (from 7) from a return after a
     * bonus (from 9 or 10).
     */
    protected final void enterState(int newState) {
        int previous = this.state;
        this.state = newState;
        switch (this.state) {
            case 1: {
                ((GameCanvas)this).resetRace();
                this.distance2 = 0;
                // Distances are fixed-point with 12 fractional bits; the race starts 20 units
                // behind the line, i.e. -81920.
                int startOffset = -(20 << 12);
                this.baseDistance = startOffset;
                this.elapsed = 0 << 12;
                this.finished = false;
                this.dirty = false;
                // Masking the sign bit keeps the value non-negative so the modulo gives 0, 1 or 2.
                this.lapNumber = (this.random.nextInt() & Integer.MAX_VALUE) % 3;
                this.pitchBase = 0;
                ((GameCanvas)this).resetCamera();
                if (!demoMode || entryDone) {
                    this.initGhost(0);
                }
                GameCanvas.viewDistance = 40 << 12;
                this.renderScroll(125);
                this.phase = 0;
                this.hudLines = null;
                this.lastEvent = -1;
                this.idleTicks = 0;
                this.chasing = false;
                this.attempts = 0;
                this.lapIndex = -2;
                this.flashTimer = 0;
                this.currentTime = 0;
                // The time budget starts at 42000 ms, and each non-final checkpoint adds the same
                // again.
                this.cursorIndex = 42 * 1000;
                this.checkpoint = 0;
                this.bonusTotal = 0;
                this.backCommandId = 0;
                this.helpCommandId = 0;
                this.leftCommand = backCommand2;
                this.rightCommand = null;
                this.livesLeft = -1;
                this.pendingCount = 500;
                break;
            }
            // States 2..7 form the start countdown; livesLeft becomes 0..5, and the sound is
            // skipped at 0 or while screen 4 is on top.
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: {
                this.livesLeft = newState - 2;
                if (this.livesLeft != 0 && this.peekStack() != 4) {
                    ((GameCanvas)this).playSound(8, newState);
                }
                this.pendingCount += 500;
                break;
            }
            case 8: {
                if (previous == 7) {
                    this.livesLeft = 0;
                    this.pendingCount += 500;
                    ((GameCanvas)this).playSound(7, newState);
                    ((GameCanvas)this).vibrate(2);
                    break;
                }
                // Entering 8 from any state other than 7, 9 or 10 returns at once; state 8 is
                // still set above.
                if (previous != 9 && previous != 10) {
                    return;
                }
                break;
            }
            // State 9 is only a pass-through that immediately becomes state 8.
            case 9: {
                this.enterState(8);
                break;
            }
            case 10: {
                ((GameCanvas)this).playSound(5, 0);
                this.endDelay = 1000;
                short[] frameData = spriteSheet.getData();
                this.bannerIndex = frameData[164];
                this.clipWidth = frameData[166];
                this.clipHeight = frameData[167];
                // Centres the banner vertically over the car: top plus scaled 20480 offset, minus
                // half the car's frame height (entry 3 of its 7-value record) and half the clip
                // height.
                this.clipY = ((GameCanvas)this).getViewTop() + GameCanvas.fixedMul(super.zoom, 20480) - super.carSprites.getData()[3 + super.carIndex * 7 + 3] / 2 - this.clipHeight / 2;
                break;
            }
            case 11: {
                if (demoMode) {
                    // In demo mode the finishing position comes from assignSlots, which is
                    // zero-based, hence the plus one.
                    super.racePosition = this.assignSlots() + 1;
                }
                if (super.racePosition == 1) {
                    ((GameCanvas)this).playSound(4, 0);
                    // A win shows its message for 7 s; any other place for 3 s.
                    this.showMessage(((GameCanvas)this).getText(238, this.driverNames, 2), 7000, null, 0);
                } else {
                    this.showMessage(((GameCanvas)this).getText(236, this.driverNames, 2), 3000, null, 0);
                }
                super.selectedItem = -1;
                break;
            }
            case 12: {
                ((GameCanvas)this).playSound(1, 0);
                this.showMessage(((GameCanvas)this).getText(240, this.driverNames, 2), 1000, null, 0);
                break;
            }
            case 13: {
                ((GameCanvas)this).playSound(1, 0);
                this.showMessage(((GameCanvas)this).getText(239, this.driverNames, 2), 1000, null, 0);
                break;
            }
            case 14: {
                if (demoMode) {
                    ((GameCanvas)this).showResult(45);
                    break;
                }
                if (currentIndex < 15) {
                    ((GameCanvas)this).showResult(46);
                    break;
                }
                ((GameCanvas)this).showResult(47);
            }
        }
    }

    protected final void onCheckpoint(int type, int value) {
        switch (type) {
            case 0: 
            case 1: {
                // checkpointBonus is indexed by checkpoint before the increment below, so it must
                // hold at least as many slots as checkpoints in the race.
                this.checkpointBonus[this.checkpoint] = this.currentTime;
                this.backCommandId = super.timers[1];
                if (!demoMode) {
                    // Type 0 is the final checkpoint and ends the race through state 11; any other
                    // type extends the time limit by 42 seconds.
                    if (type != 0) {
                        this.cursorIndex += 42 * 1000;
                        this.showMessage(((GameCanvas)this).getText(237, this.driverNames, 2), 2000, null, 16760350);
                    } else {
                        this.enterState(11);
                    }
                } else {
                    // Segment time is this checkpoint's time minus the previous checkpoint's
                    // stored time; at checkpoint 0 there is no earlier entry, so the whole current
                    // time counts.
                    int segmentTime = this.currentTime - (this.checkpoint > 0 ? this.checkpointBonus[this.checkpoint - 1] : 0);
                    // The target is the gap between consecutive reference times, taken from
                    // baseLevels once entryDone is set and from indices otherwise, so it compares
                    // like with like against segmentTime.
                    int targetSegment = this.entryDone ? this.baseLevels[this.checkpoint] - (this.checkpoint > 0 ? this.baseLevels[this.checkpoint - 1] : 0) : this.indices[this.checkpoint] - (this.checkpoint > 0 ? this.indices[this.checkpoint - 1] : 0);
                    int segmentDelta = segmentTime - targetSegment;
                    // Example: segmentTime 12000 against targetSegment 12500 gives delta -500, so
                    // mark 1; a delta of 0 gives 3, never 0, so every reached checkpoint leaves a
                    // nonzero mark.
                    int mark = segmentDelta != 0 ? (segmentDelta < 0 ? 1 : 2) : 3;
                    // two bits per checkpoint: 1 faster, 2 slower, 3 equal
                    this.helpCommandId |= mark << (this.checkpoint << 1);
                    // Unlike segmentDelta, this compares the running total with the cumulative
                    // reference time, so the message shows the overall lead or deficit.
                    int totalDelta = this.entryDone ? this.currentTime - this.baseLevels[this.checkpoint] : this.currentTime - this.indices[this.checkpoint];
                    // Colour is chosen by sign of the total delta: a negative (ahead) value, a
                    // positive (behind) value and an exact tie each get their own RGB.
                    int color = totalDelta != 0 ? (totalDelta < 0 ? 6618927 : 16717865) : 16735488;
                    if (type != 0) {
                        int sound = segmentDelta <= 0 ? 3 : 2;
                        ((GameCanvas)this).playSound(sound, 0);
                        this.showMessage(this.formatTimeString(totalDelta, this.charTable, true), 2000, null, color);
                    } else {
                        this.enterState(11);
                    }
                }
                // Incremented after both branches so the next call reads this checkpoint's time as
                // checkpointBonus[checkpoint - 1].
                ++this.checkpoint;
                break;
            }
            // Keeping lastSpeed before halving lets case 3 grade the bonus on the speed at the
            // moment of the event, not the reduced speed.
            case 2: {
                if (demoMode) {
                    this.lastEvent = 2;
                    this.lastSpeed = super.speed;
                }
                super.speed /= 2;
                super.tilt = 24576;
                break;
            }
            case 3: 
            case 5: {
                if (demoMode) {
                    int bonus = 0;
                    this.lastEvent = -1;
                    // Surface types 6 and 7 never earn a bonus, but the message still shows 0 and
                    // counters below still reset.
                    if (super.surfaceType != 7 && super.surfaceType != 6) {
                        // Type 3 grades on the speed saved by case 2; type 5 grades on the current
                        // speed. Thresholds are checked from highest down, so only the best tier
                        // applies.
                        if (type != 5) {
                            if (this.lastSpeed >= 204800) {
                                bonus = 2000;
                            } else if (this.lastSpeed >= 184320) {
                                bonus = 1500;
                            } else if (this.lastSpeed >= 163840) {
                                bonus = 1000;
                            } else if (this.lastSpeed >= 102400) {
                                bonus = 500;
                            }
                        } else if (super.speed >= 204800) {
                            bonus = 2000;
                        } else if (super.speed >= 184320) {
                            bonus = 1500;
                        } else if (super.speed >= 163840) {
                            bonus = 1000;
                        } else if (super.speed >= 102400) {
                            bonus = 500;
                        }
                    }
                    this.bonusTotal += bonus;
                    this.showMessage(Integer.toString(bonus).toCharArray(), 1000, null, 0);
                    // A bonus of 1500 or more enters state 10; 500 or 1000 enters state 9, which
                    // in turn enters state 8; a bonus of 0 changes no state.
                    if (bonus >= 1500) {
                        this.enterState(10);
                    } else if (bonus >= 500) {
                        this.enterState(9);
                    }
                }
                this.chasing = false;
                this.idleTicks = 0;
                break;
            }
            case 4: {
                if (demoMode) {
                    this.lastEvent = 4;
                    this.finishFlag = false;
                    this.boost = value;
                }
                break;
            }
        }
    }
}
