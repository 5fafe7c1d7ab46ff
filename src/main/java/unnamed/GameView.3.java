/*
 * Routes menu and dialog commands, reacts to game-state changes, and builds the dialog screens for
 * results, rankings, unlock notices, name entry and online prompts. handleCommand reads
 * getGameState(): state 3 goes to handleMainMenuCommand, state 4 to the in-race menu, and state 10
 * to the results flow; commands in other states are ignored. onStateChanged loads or drops
 * resources and picks the first screen of the state being entered. createScreen assembles a screen
 * with initScreen, addLine and buildScreen, then copies its soft-key commands into public fields.
 * All three share flags such as championshipMode, playOffline, selectedTrack, raceTime and
 * inputText. Online work always starts with startRequest or startUpload, followed by a call that
 * passes this as the callback.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameView extends GameCanvas implements Runnable {
    /**
     * Volatile, so a write from one thread is seen by the thread running this Runnable.
     */
    private volatile boolean running;
    volatile int pendingAction;
    private Object paintLock;
    /**
     * Text index of the first track name; adding selectedTrack or unlockedTrack to it gives that
     * track's name text.
     */
    protected int trackNameBase;
    /**
     * Separator passed to formatTime when driver times are shown on result screens.
     */
    protected char[] timeSeparator;
    private Vector eventQueue;
    private int[] keyStates;
    private long lastFrameTime;
    private int[] trackTiles;
    private char[][] helpTexts;
    /**
     * Screen shown again when the wait screen 50 is cancelled.
     */
    private int returnScreen;
    private int[] segmentY;
    private boolean isPaused;
    private int[] segmentX;
    /**
     * Championship points indexed by driver; used with getRanking(true) when
     * showChampionshipTotals is set.
     */
    private short[] championshipPoints;
    private long startTime;
    private int[] segmentZ;
    private int[] palette;
    private boolean showChampionshipTotals;
    /**
     * Race times indexed by driver; playerTimeSlot selects the player's entry.
     */
    private int[] driverTimes;
    private int raceIndex;
    private int scrollOffset;
    private int frameCounter;
    private int countdown;
    private byte[] trackBytes;
    private int[] carStates;
    private MenuScreen[] raceMenus;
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
    private MenuScreen dialogStyle;
    private Object okCommand;
    private Object backCommand;
    private Object selectCommand;
    private Object yesCommand;
    private Object noCommand;
    private Object clearCommand;
    private Object cancelCommand;
    /**
     * Name used for the championship; it is replaced by an empty array whenever the player backs
     * out to screen 6.
     */
    private char[] entryName;
    /**
     * Screen restored when the main menu state is re-entered from state 9.
     */
    private int previousScreen;
    private int[] checkpointPositions;
    private int[] segmentLengths;
    /**
     * Points needed for each unlock stage; unlockStage indexes it, and an index past the end means
     * every stage is unlocked.
     */
    private int[] unlockPoints;
    private int deviceType;
    /**
     * Points awarded per finishing place, indexed by finishPosition - 1.
     */
    private short[] positionPoints;
    private char[][] raceTexts;
    private char[][] texts;
    private MenuScreen hudMenu;
    private MenuScreen lineStyle;
    /**
     * Mirror commands[4] and commands[5] of the last built screen; they are cleared on entering
     * states 2, 6 and 11.
     */
    public Object leftSoftCommand;
    public Object rightSoftCommand;
    /**
     * Text typed on the name entry screens; on success it is handed on by reference, not copied.
     */
    public char[] inputText;
    public char[] passwordText;
    public boolean editingName;
    public char[] serverMessage;
    int[] opponentPositions;
    int[] opponentTimes;
    int lapCount;
    MenuScreen raceOverlay;
    MenuScreen statusOverlay;
    int viewWidth;
    int viewHeight;
    int horizonY;
    int finishPosition;
    int unlockStage;
    int newStage;
    int collisionCount;
    boolean raceFinished;
    int[] splitTimes;
    int[] ghostX;
    int[] ghostY;
    Image backgroundImage;
    /**
     * Race number, counted from 1, of the standings last built on screens 39 and 40.
     */
    int shownRaceNumber;
    char[][] trackTexts;
    Image logoImage;
    boolean needsRepaint;
    Image trackImage;
    int[] opponentDistances;
    MenuScreen resultsMenu;
    boolean stageUnlocked;
    int[] opponentLaps;
    int menuSelection;
    boolean settingsChanged;
    boolean championshipMode;
    int playerDriver;
    /**
     * Points of the current race, indexed by driver; ranked by getRanking(true) when championship
     * totals are not shown.
     */
    short[] racePoints;
    int totalPoints;
    boolean finalRound;
    int playerTimeSlot;
    int selectedTrack;
    int unlockedTrack;
    int raceTime;
    int[] lapTimes;
    /**
     * Compared with "CNG", "SPR" and "NXT" to choose between asking first and uploading at once,
     * and whether a password is needed.
     */
    String platformCode;
    boolean playOffline;
    OnlineService onlineService;
    /**
     * -1 means no language has been chosen yet, so the main menu opens on screen 0 instead of 1.
     */
    int languageIndex;
    /**
     * Consumed once: the hint is shown on the first restart of the race after it is set.
     */
    boolean pendingHint;
    int rewardCount;

    /**
     * Handles commands while the game is in the main menu state; i is the id of the screen that
     * sent the command and o is the command object, compared by identity. Most branches end by
     * calling showScreen, and a break means the command is ignored.
     */
    public final void handleMainMenuCommand(MenuScreen menu, int i, Object o) {
        switch (i) {
            // Screens 0 and 17 only react to back, which returns to screen 15.
            case 0:
            case 17:
                if (o == backCommand) {
                    showScreen(15);
                    return;
                }
                break;
            // Sound prompt: yes turns sound on and no turns it off; any other command leaves the
            // setting alone. The settings are then saved, and screen 23 is shown if saving fails.
            case 1:
                if (o != yesCommand) {
                    if (o == noCommand) {
                        setSoundEnabled(false);
                    }
                } else {
                    setSoundEnabled(true);
                }
                if (saveSettings(-1)) {
                    if (isOnlineEnabled()) {
                        // A stored, non-empty player name skips the account check. Otherwise the
                        // wait screen is started with 51 as the target, and the service reports
                        // back through this object.
                        if (loadPlayerName(false) != null && loadPlayerName(false).length != 0) {
                            showScreen(51);
                            return;
                        }
                        startRequest(51, 56);
                        onlineService.checkAccount(this);
                        return;
                    }
                    showScreen(5);
                    return;
                }
                showScreen(23);
                return;
            case 8:
                showScreen(7);
                return;
            case 9:
                // The settings and progress are saved before the catalog link from the app
                // property is opened, so nothing is lost if the platform leaves the application.
                if (isCatalogAvailable() && o == yesCommand) {
                    saveSettings(-1);
                    saveProgress(-1);
                    openUrl(((MIDlet) GameMidlet.instance).getAppProperty("UNITYGAMECATALOGURL"));
                    return;
                }
                break;
            case 19:
                // Quitting saves settings, and saves the online state only in online play, before
                // destroyApp(true) ends the MIDlet.
                if (o == yesCommand) {
                    saveSettings(-1);
                    if (!playOffline) {
                        saveOnlineState(-1);
                    }
                    GameMidlet.instance.destroyApp(true);
                    return;
                }
                break;
            case 21:
                // Starting a championship resets it first. In online play the stored player name
                // is reused and name entry screen 22 is skipped; otherwise name editing is
                // switched on.
                if (o == yesCommand) {
                    resetChampionship();
                    championshipMode = true;
                    if (isOnlineEnabled() && !playOffline) {
                        entryName = loadPlayerName(false);
                        showScreen(24);
                        return;
                    }
                    editingName = true;
                    showScreen(22);
                    return;
                }
                if (o == noCommand) {
                    showScreen(6);
                    return;
                }
                break;
            case 22:
                // Name entry: ok with empty text does nothing; otherwise entryName shares the
                // inputText array and track selection follows.
                if (o != okCommand) {
                    if (o == clearCommand) {
                        deleteInputChar();
                        return;
                    }
                    if (o == backCommand) {
                        entryName = new char[0];
                        showScreen(6);
                        return;
                    }
                    break;
                }
                if (inputText.length > 0) {
                    entryName = inputText;
                    showScreen(24);
                    return;
                }
                break;
            case 24:
                // Track selection: select outside a championship starts from the last unlocked
                // track, while back clears the championship name and returns to screen 6.
                if (o != selectCommand) {
                    if (o != backCommand) {
                        if (o == backCommand) {
                            if (championshipMode) {
                                entryName = new char[0];
                            }
                            showScreen(6);
                        }
                        break;
                    }
                    if (championshipMode) {
                        entryName = new char[0];
                    }
                    showScreen(6);
                    return;
                }
                if (!championshipMode) {
                    // In a championship selectedTrack is left as is, so the track sequence set for
                    // the championship is kept.
                    selectedTrack = unlockedTrack;
                }
                showScreen(26);
                return;
            // These screens take no commands here.
            case 25:
            case 28:
            case 29:
                break;
            case 26:
                if (o == backCommand) {
                    showScreen(24);
                    return;
                }
                break;
            case 27:
                if (o == backCommand) {
                    showScreen(6);
                    return;
                }
                break;
            case 32:
                // After screen 32, a championship continues to screen 33 and a single race to
                // screen 72.
                if (o == okCommand) {
                    if (championshipMode) {
                        showScreen(33);
                        return;
                    }
                    showScreen(72);
                    return;
                }
                break;
            case 33:
                if (o == okCommand) {
                    showScreen(27);
                    return;
                }
                break;
            case 49:
                // Only yes wipes and saves progress, with slot 0, but either answer returns to
                // screen 7.
                if (o == yesCommand) {
                    resetProgress();
                    saveProgress(0);
                }
                showScreen(7);
                return;
            default:
                // Online-only screens are answered only while online is enabled; otherwise their
                // commands are ignored.
                if (isOnlineEnabled()) {
                    switch (i) {
                        case 50:
                            if (o == cancelCommand) {
                                // The pending request is cancelled before the screen that started
                                // it is shown again.
                                cancelRequest();
                                showScreen(returnScreen);
                                return;
                            }
                            break;
                        case 51:
                            {
                                // Choice by list row: row 0 plays online and row 1 offline, and
                                // both go on to screen 5; other rows are ignored.
                                int selected = menu.getSelectedIndex();
                                if (selected == 0) {
                                    playOffline = false;
                                    showScreen(5);
                                    return;
                                }
                                if (selected == 1) {
                                    playOffline = true;
                                    showScreen(5);
                                    return;
                                }
                                break;
                            }
                        case 52:
                            if (o == selectCommand) {
                                // Row 0 goes to name entry for sign-in; any other row switches to
                                // offline play.
                                if (menu.getSelectedIndex() == 0) {
                                    showScreen(53);
                                    return;
                                }
                                playOffline = true;
                                showScreen(5);
                                return;
                            }
                            break;
                        case 53:
                            if (o == selectCommand) {
                                // these platforms also ask for a password
                                if (!platformCode.equals("CNG") && !platformCode.equals("SPR") && !platformCode.equals("NXT")) {
                                    startRequest(53, 53);
                                    // A sign-in with a name only passes null as the password.
                                    onlineService.signIn(new String(inputText), null, this);
                                    return;
                                }
                                showScreen(54);
                                return;
                            }
                            if (o == clearCommand) {
                                deleteInputChar();
                                return;
                            }
                            if (o == backCommand) {
                                showScreen(52);
                                return;
                            }
                            break;
                        case 54:
                            {
                                if (o == selectCommand) {
                                    startRequest(54, 54);
                                    // Sign-in with both the typed name and the typed password,
                                    // each turned into a new String.
                                    onlineService.signIn(new String(inputText), new String(passwordText), this);
                                    return;
                                }
                                if (o != clearCommand) {
                                    if (o == backCommand) {
                                        showScreen(53);
                                        return;
                                    }
                                    break;
                                }
                                deletePasswordChar();
                                return;
                            }
                        case 58:
                            {
                                if (o != selectCommand) {
                                    showScreen(65);
                                    return;
                                }
                                // The list runs from the highest rating down: row 0 gives 10 and
                                // row 9 gives 1. Any command other than select skips rating and
                                // goes to screen 65.
                                int rating = 10 - menu.getSelectedIndex();
                                startRequest(58, 58);
                                onlineService.submitRating(rating, null, this);
                                return;
                            }
                        case 81:
                        case 82:
                            // Score board prompts: ok moves the game to state 6, and any other
                            // command returns 81 to screen 30 and 82 to screen 31.
                            if (o != okCommand) {
                                int next;
                                if (i != 82) {
                                    next = 30;
                                } else {
                                    next = 31;
                                }
                                showScreen(next);
                                return;
                            }
                            setGameState(6);
                            return;
                        case 83:
                        case 84:
                            if (o == yesCommand) {
                                // Yes opens score screen 81 or 82 behind the wait screen. Device
                                // type 12 shows local scores, and every other device requests the
                                // online board whose key is "rally" plus the track number; for
                                // example, track 3 gives "rally3".
                                if (deviceType != 12) {
                                    int next;
                                    if (i != 84) {
                                        next = 81;
                                    } else {
                                        next = 82;
                                    }
                                    startRequest(next, 85);
                                    onlineService.requestScores(new StringBuffer().append("rally").append(Integer.toString(selectedTrack)).toString(),
                                            0, 1, this);
                                    return;
                                }
                                int next;
                                if (i != 84) {
                                    next = 81;
                                } else {
                                    next = 82;
                                }
                                startRequest(next, 85);
                                showLocalScores();
                                return;
                            }
                            if (o == noCommand) {
                                // No skips the scores and moves straight to state 6.
                                setGameState(6);
                                return;
                            }
                            break;
                        case 85:
                            if (o == okCommand) {
                                setGameState(6);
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
    public final void handleCommand(MenuScreen menu, int i, Object o) {
        int state = getGameState();
        if (state == 3) {
            handleMainMenuCommand(menu, i, o);
            return;
        }
        if (state == 4) {
            switch (i) {
                // Pause menu back: settings are saved only if they changed, then the menu closes.
                // Any other command returns here, so it never falls through to the showScreen
                // below.
                case 69:
                    if (o == backCommand) {
                        if (settingsChanged) {
                            saveSettings(-1);
                        }
                        closeMenu();
                        return;
                    }
                    return;
                case 70:
                    // Quit confirmed: the race is released, settings are saved if changed, sounds
                    // are stopped and the menu is closed before going back to state 2.
                    if (o == yesCommand) {
                        releaseRace();
                        if (settingsChanged) {
                            saveSettings(-1);
                        }
                        stopSounds();
                        closeMenu();
                        setGameState(2);
                        return;
                    }
                    break;
                case 71:
                case 72:
                    {
                        // Restart prompts: yes saves changed settings and restarts the race. A
                        // refusal on 72 leaves the race for screen 27, while on 71 it breaks to
                        // the pause menu.
                        if (o != yesCommand) {
                            if (i != 71) {
                                releaseRace();
                                stopSounds();
                                closeMenu();
                                setGameState(2);
                                showScreen(27);
                                return;
                            }
                            break;
                        }
                        if (settingsChanged) {
                            saveSettings(-1);
                        }
                        restartRace(1);
                        closeMenu();
                        return;
                    }
                default:
                    return;
            }
            // Reached only through a break, when 70 or 71 was refused: the pause menu screen 69 is
            // shown again.
            showScreen(69);
            return;
        }
        if (state == 10) {
            switch (i) {
                case 40:
                    // From screen 40, back shows the other ranking screen, 39.
                    if (o == backCommand) {
                        showScreen(39);
                        return;
                    }
                    break;
                case 48:
                    // High score entry: ok with a non-empty name stores raceTime for selectedTrack
                    // and returns to track selection in the main menu. Empty ok and back are
                    // ignored, so the player cannot leave without a name.
                    if (o == okCommand) {
                        if (inputText.length > 0) {
                            addHighScore(selectedTrack, inputText, raceTime, true);
                            setGameState(3);
                            showScreen(24);
                            return;
                        }
                        break;
                    }
                    if (o == clearCommand) {
                        deleteInputChar();
                        return;
                    }
                    if (o == backCommand) {
                        return;
                    }
                    break;
                default:
                    if (isOnlineEnabled()) {
                        switch (i) {
                            case 50:
                                if (o == cancelCommand) {
                                    cancelRequest();
                                    showScreen(returnScreen);
                                    return;
                                }
                                break;
                            case 74:
                                // Championship upload prompt: no goes straight to screen 36; yes
                                // uploads the total score with no lap data or board key, showing
                                // 36 when done.
                                if (o != yesCommand) {
                                    showScreen(36);
                                    return;
                                }
                                startUpload(74, 36);
                                uploadScore(getTotalScore(), null, "", true);
                                return;
                            case 76:
                                // Race upload prompt: yes sends raceTime with the encoded lap
                                // times to the board of the track, "rally" plus its number, and
                                // screen 80 follows the upload.
                                if (o == yesCommand) {
                                    startUpload(79, 80);
                                    uploadScore(raceTime, encodeLapTimes(lapTimes),
                                            new StringBuffer().append("rally").append(Integer.toString(selectedTrack)).toString(),
                                            false);
                                    return;
                                }
                                // Refusing the race upload in a championship still offers the
                                // total score: SPR and NXT upload it at once, other platforms ask
                                // on screen 74 first.
                                if (championshipMode) {
                                    if (!platformCode.equals("SPR") && !platformCode.equals("NXT")) {
                                        showScreen(74);
                                        return;
                                    }
                                    startUpload(78, 36);
                                    uploadScore(getTotalScore(), null, "", true);
                                    return;
                                }
                                showScreen(getResultScreen());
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
     * Runs on each game-state change; it switches on i1, the state entered, and checks i, the
     * state it comes from. Each state loads or drops its resources here and chooses the screen
     * shown first.
     */
    private void onStateChanged(int i, int i1) {
        switch (i1) {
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
                if (i == 4 || i == 5 || i == 6) {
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
                    raceMenus = null;
                    trackTiles = null;
                    roadTypes = null;
                    roadCurves = null;
                    sceneryTypes = null;
                    sceneryPositions = null;
                    sceneryFlags = null;
                    sceneryX = null;
                    sceneryY = null;
                    resultsMenu = null;
                    checkpointPositions = null;
                    opponentSpeeds = null;
                    opponentLanes = null;
                    opponentFlags = null;
                    trackImage = null;
                    carStates = null;
                    raceOverlay = null;
                    ghostX = null;
                    ghostY = null;
                    statusOverlay = null;
                    splitTimes = null;
                    collisionCount = 0;
                    raceFinished = false;
                    hudMenu = null;
                    releaseRace();
                }
                // Soft commands are cleared in every case, so no key stays bound to a screen that
                // has gone.
                leftSoftCommand = null;
                rightSoftCommand = null;
                loadResource(4);
                return;
            case 3:
                // The main menu opens on a screen chosen by where the game came from: 6 after
                // state 2, the language or title screen after start-up, 7 after state 7, 1 after
                // state 8, and the saved previousScreen after state 9.
                if (i != 2) {
                    if (i != 1) {
                        if (i != 7) {
                            if (i == 8) {
                                showScreen(1);
                                return;
                            }
                            if (i == 9) {
                                showScreen(previousScreen);
                                return;
                            }
                            break;
                        }
                        showScreen(7);
                        return;
                    }
                    if (languageIndex != -1) {
                        showScreen(1);
                        return;
                    }
                    showScreen(0);
                    return;
                }
                showScreen(6);
                return;
            case 4:
                // Entering the pause state from state 5 first pauses the game; from state 6 it
                // only shows the menu, and from any other state nothing is shown.
                if (i != 5 && i != 6) {
                    break;
                }
                if (i == 5) {
                    pauseGame();
                }
                showScreen(69);
                return;
            case 6:
                // Entering state 6 drops the menu images, then falls through to the code shared
                // with states 5 and 10, where i1 picks the branch.
                backgroundImage = null;
                logoImage = null;
            case 5:
            case 10:
                if (i1 != 5) {
                    if (i1 == 6) {
                        // Race resources are reloaded except when resuming from the pause state 4.
                        // Coming from the main menu also drops the track texts, and resource 7 is
                        // loaded only for single races or the final round of a championship.
                        if (i != 4) {
                            releaseRace();
                            stopSounds();
                            if (i == 3) {
                                trackTexts = null;
                                releaseRace();
                            }
                            MenuScreen.clearCache();
                            loadResource(8);
                            loadResource(6);
                            loadResource(9);
                            if (!championshipMode || finalRound) {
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
                        startCountdown(0);
                        leftSoftCommand = null;
                        rightSoftCommand = null;
                        return;
                    }
                    if (i1 == 10) {
                        // Results in a championship with online play: SPR and NXT upload the race
                        // at once, other platforms ask on screen 76, and offline play goes
                        // straight to standings screen 36.
                        if (championshipMode) {
                            if (isOnlineEnabled() && !playOffline) {
                                if (!platformCode.equals("SPR") && !platformCode.equals("NXT")) {
                                    showScreen(76);
                                    return;
                                }
                                startUpload(79, 80);
                                uploadScore(raceTime, encodeLapTimes(lapTimes),
                                        new StringBuffer().append("rally").append(Integer.toString(selectedTrack)).toString(),
                                        false);
                                return;
                            }
                            showScreen(36);
                            return;
                        }
                        // Single race results follow the same pattern, with the result screen from
                        // getResultScreen in place of 36.
                        if (isOnlineEnabled() && !playOffline) {
                            if (!platformCode.equals("SPR") && !platformCode.equals("NXT")) {
                                showScreen(76);
                                return;
                            }
                            startUpload(79, getResultScreen());
                            uploadScore(raceTime, encodeLapTimes(lapTimes),
                                    new StringBuffer().append("rally").append(Integer.toString(selectedTrack)).toString(), false);
                            return;
                        }
                        showScreen(getResultScreen());
                    }
                } else if (i == 6) {
                    // Entering state 5 from 6 restarts the race and shows a pending hint once;
                    // coming from pause it restarts the countdown.
                    restartRace(1);
                    if (pendingHint) {
                        pendingHint = false;
                        showHint(4);
                        return;
                    }
                } else if (i == 4) {
                    startCountdown(0);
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
                showScreen(3);
                return;
            default:
                break;
        }
    }

    /**
     * Builds screen i; initScreen starts a screen with its id, type, title, two numeric settings,
     * left and right commands and style, addLine adds each numbered row with optional fill-in
     * texts, and buildScreen finishes it. Some online ids start another step instead, and ids with
     * no case leave the screen null.
     */
    protected final MenuScreen createScreen(int i) {
        MenuScreen screen = null;
        switch (i) {
            case 35:
                // A one-line notice with only an ok command.
                initScreen(i, 13, null, -2, -1, okCommand, null, dialogStyle);
                addLine(i, 0, getText(42, texts, 0), null, -1, lineStyle);
                screen = buildScreen();
                break;
            case 36:
            case 42:
            case 43:
                {
                    // Race result: track name, the player's formatted time and finishing place.
                    // Screen 36 also shows the points for that place; finishPosition counts from
                    // 1, so first place reads positionPoints[0].
                    initScreen(i, 12, getText(43, texts, 0), -2, -1, okCommand, null, dialogStyle);
                    addLine(i, 0, getText(trackNameBase + selectedTrack, texts, 0), null, -1, lineStyle);
                    char[][] cs = {formatTime(driverTimes[playerTimeSlot], timeSeparator, false)};
                    addLine(i, 1, getText(46, texts, 0), cs, -1, lineStyle);
                    char[][] cs1 = {Integer.toString(finishPosition).toCharArray()};
                    addLine(i, 2, getText(47, texts, 0), cs1, -1, lineStyle);
                    if (i == 36) {
                        char[][] cs2 = {Integer.toString(positionPoints[finishPosition - 1]).toCharArray()};
                        addLine(i, 3, getText(52, texts, 0), cs2, -1, lineStyle);
                        char[][] cs3 = {Integer.toString(totalPoints).toCharArray()};
                        addLine(i, 4, getText(51, texts, 0), cs3, -1, lineStyle);
                    }
                    screen = buildScreen();
                    break;
                }
            case 37:
                initScreen(i, 13, null, -2, -1, okCommand, null, dialogStyle);
                // Points still missing for the next unlock stage; for example, a threshold of 50
                // with 38 points shows 12. Once unlockStage is past the last threshold, text 94 is
                // shown instead.
                if (unlockStage <= unlockPoints.length - 1) {
                    char[][] cs = {Integer.toString(unlockPoints[unlockStage] - getCurrentPoints()).toCharArray()};
                    addLine(i, 0, getText(50, texts, 0), cs, -1, lineStyle);
                } else {
                    addLine(i, 0, getText(94, texts, 0), null, -1, lineStyle);
                }
                screen = buildScreen();
                break;
            case 38:
                {
                    initScreen(i, 13, null, -2, -1, okCommand, null, dialogStyle);
                    char[][] cs = new char[2][];
                    // Stage labels cycle through three texts and raise the number every three
                    // stages; unlockStage 5 gives stage 4, text 54 and " 2".
                    int stage = unlockStage - 1;
                    cs[0] = getText(53 + stage % 3, texts, 0);
                    cs[1] = new StringBuffer().append(" ").append(stage / 3 + 1).toString().toString().toCharArray();
                    addLine(i, 0, getText(48, texts, 0), cs, -1, lineStyle);
                    screen = buildScreen();
                    break;
                }
            case 39:
                {
                    int row = 0;
                    initScreen(i, 11, getText(44, texts, 0), -2, -1, okCommand, null, dialogStyle);
                    // getRanking(false) is read from its end, so row 0 shows ranking[5]; exactly
                    // six rows are built, and each uses the driver's name text at 76 + driver
                    // index and that driver's time.
                    short[] ranking = getRanking(false);
                    for (; row < 6; row++) {
                        addLine(i, row, formatRankingRow(row + 1, getText(76 + ranking[5 - row], texts, 0), driverTimes[ranking[5 - row]], true), null, -1, lineStyle);
                    }
                    screen = buildScreen();
                    shownRaceNumber = raceIndex + 1;
                    break;
                }
            case 40:
                {
                    int row = 0;
                    initScreen(i, 11, getText(45, texts, 0), -2, -1, okCommand, null, dialogStyle);
                    int place = 0;
                    short[] ranking = getRanking(true);
                    // Rows follow the ranking in order; with points 20, 15, 15 and 10 the places
                    // shown are 1, 2, 2 and 4.
                    for (; row < 6; row++) {
                        int rank = row + 1;
                        // tied scores share the place of the first of them
                        if (showChampionshipTotals) {
                            if (row > 0) {
                                if (championshipPoints[ranking[row]] != championshipPoints[ranking[row - 1]]) {
                                    place = rank;
                                }
                            } else {
                                place = rank;
                            }
                        } else if (row > 0) {
                            if (racePoints[ranking[row]] != racePoints[ranking[row - 1]]) {
                                place = rank;
                            }
                        } else {
                            place = rank;
                        }
                        char[] name = getText(76 + ranking[row], texts, 0);
                        short s;
                        // The value shown matches the totals used for the place calculation above.
                        if (!showChampionshipTotals) {
                            s = racePoints[ranking[row]];
                        } else {
                            s = championshipPoints[ranking[row]];
                        }
                        addLine(i, row, formatRankingRow(place, name, s, false), null, -1, lineStyle);
                    }
                    screen = buildScreen();
                    // Records which race these standings belong to, as on screen 39.
                    shownRaceNumber = raceIndex + 1;
                    break;
                }
            case 41:
                {
                    initScreen(i, 13, null, -2, -1, okCommand, null, dialogStyle);
                    char[][] cs = new char[2][];
                    short s;
                    // Player summary: points and race number fill the line, with text 56 after the
                    // first race and 57 after later ones.
                    if (!showChampionshipTotals) {
                        s = racePoints[playerDriver];
                    } else {
                        s = championshipPoints[playerDriver];
                    }
                    cs[0] = Integer.toString(s).toCharArray();
                    cs[1] = Integer.toString(raceIndex + 1).toCharArray();
                    if (raceIndex == 0) {
                        addLine(i, 1, getText(56, texts, 0), cs, -1, lineStyle);
                    } else {
                        addLine(i, 1, getText(57, texts, 0), cs, -1, lineStyle);
                    }
                    screen = buildScreen();
                    break;
                }
            case 44:
                initScreen(i, 13, null, -2, -1, okCommand, null, dialogStyle);
                // Track unlock notice while unlockedTrack is below 16; past that, text 59 is
                // shown. Without a new stage the three stage fill-ins are empty, so all four slots
                // are still filled.
                if (unlockedTrack < 16) {
                    char[][] cs = new char[4][];
                    int stage = newStage - 1;
                    cs[0] = getText(trackNameBase + unlockedTrack, texts, 0);
                    if (stageUnlocked) {
                        cs[1] = getText(91, texts, 0);
                        // Same stage label scheme as screen 38, but based on newStage.
                        cs[2] = getText(53 + stage % 3, texts, 0);
                        cs[3] = new StringBuffer().append(" ").append(stage / 3 + 1).toString().toString().toCharArray();
                    } else {
                        cs[1] = "".toCharArray();
                        cs[2] = "".toCharArray();
                        cs[3] = "".toCharArray();
                    }
                    addLine(i, 0, getText(49, texts, 0), cs, -1, lineStyle);
                } else {
                    addLine(i, 0, getText(59, texts, 0), null, -1, lineStyle);
                }
                screen = buildScreen();
                break;
            case 45:
                // Yes or no prompt with a fixed text.
                initScreen(i, 14, null, -2, -1, yesCommand, noCommand, dialogStyle);
                addLine(i, 1, getText(19, texts, 0), null, -1, lineStyle);
                screen = buildScreen();
                break;
            case 46:
                {
                    char[][] cs = new char[4][];
                    // Only the first of the four fill-ins, the reward count, is set; the others
                    // stay null.
                    cs[0] = Integer.toString(rewardCount).toCharArray();
                    char[][] cs1 = cs;
                    initScreen(i, 14, null, -2, -1, yesCommand, noCommand, dialogStyle);
                    addLine(i, 1, getText(92, texts, 0), cs1, -1, lineStyle);
                    screen = buildScreen();
                    break;
                }
            case 47:
                initScreen(i, 14, null, -2, -1, yesCommand, noCommand, dialogStyle);
                addLine(i, 1, getText(93, texts, 0), null, -1, lineStyle);
                screen = buildScreen();
                break;
            case 48:
                {
                    char[] shown = this.inputText;
                    // The underscore is added only to the text shown and never to inputText
                    // itself.
                    if (!isCursorHidden()) {
                        shown = concat(shown, new char[]{'_'});
                    }
                    int i1;
                    // With no text yet the screen has no ok or clear command and -3 in place of
                    // -1, so only typing can continue.
                    if (this.inputText.length != 0) {
                        i1 = -1;
                    } else {
                        i1 = -3;
                    }
                    Object o;
                    if (this.inputText.length == 0) {
                        o = null;
                    } else {
                        o = okCommand;
                    }
                    Object o1;
                    if (this.inputText.length == 0) {
                        o1 = null;
                    } else {
                        o1 = clearCommand;
                    }
                    initScreen(i, 3, null, i1, -1, o, o1, dialogStyle);
                    addLine(i, 0, getText(58, texts, 0), null, -1, dialogStyle);
                    addLine(i, 1, shown, null, -1, dialogStyle);
                    screen = buildScreen();
                    break;
                }
            default:
                // Online screens are built only while online is enabled.
                if (isOnlineEnabled()) {
                    switch (i) {
                        case 50:
                            screen = createWaitScreen();
                            break;
                        case 74:
                            initScreen(74, 14, null, -1, -1, yesCommand, noCommand, dialogStyle);
                            // The upload question uses text 86 on CNG and text 87 everywhere else.
                            if (!platformCode.equals("CNG")) {
                                addLine(74, 0, getText(87, texts, 0), null, -1, lineStyle);
                            } else {
                                addLine(74, 0, getText(86, texts, 0), null, -1, lineStyle);
                            }
                            screen = buildScreen();
                            break;
                        case 75:
                            initScreen(75, 13, null, -2, -3, okCommand, null, dialogStyle);
                            addLine(75, 0, getText(11, texts, 0), null, -1, lineStyle);
                            screen = buildScreen();
                            break;
                        case 76:
                            initScreen(76, 14, null, -1, -1, yesCommand, noCommand, dialogStyle);
                            if (!platformCode.equals("CNG")) {
                                addLine(74, 0, getText(85, texts, 0), null, -1, lineStyle);
                            } else {
                                addLine(74, 0, getText(83, texts, 0), null, -1, lineStyle);
                            }
                            screen = buildScreen();
                            break;
                        case 77:
                            initScreen(77, 13, null, -2, -3, okCommand, null, dialogStyle);
                            addLine(77, 0, getText(82, texts, 0), null, -1, lineStyle);
                            screen = buildScreen();
                            break;
                        case 78:
                            initScreen(78, 13, null, -2, -3, okCommand, null, dialogStyle);
                            // Shows the server's message if one arrived, otherwise text 12 from
                            // table 1.
                            if (serverMessage == null) {
                                addLine(78, 0, getText(12, texts, 1), null, -1, lineStyle);
                            } else {
                                addLine(78, 0, serverMessage, null, -1, lineStyle);
                            }
                            screen = buildScreen();
                            break;
                        case 79:
                            initScreen(79, 13, null, -2, -3, okCommand, null, dialogStyle);
                            if (serverMessage == null) {
                                addLine(78, 0, getText(84, texts, 0), null, -1, lineStyle);
                            } else {
                                addLine(79, 0, serverMessage, null, -1, lineStyle);
                            }
                            screen = buildScreen();
                            break;
                        case 80:
                            {
                                // After a race upload a championship goes on to its total score,
                                // sent at once on SPR and NXT and after asking on screen 74
                                // elsewhere; a single race builds and shows its result screen.
                                if (championshipMode) {
                                    if (!platformCode.equals("SPR") && !platformCode.equals("NXT")) {
                                        screen = createScreen(74);
                                        showScreen(74);
                                        break;
                                    }
                                    startUpload(78, 36);
                                    uploadScore(getTotalScore(), null, "", true);
                                    break;
                                }
                                int next = getResultScreen();
                                screen = createScreen(next);
                                showScreen(next);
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
        if (i != 8) {
            leftSoftCommand = screen.commands[4];
            rightSoftCommand = screen.commands[5];
        }
        return screen;
    }
}
