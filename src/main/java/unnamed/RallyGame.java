package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class RallyGame extends GameCanvas implements Runnable {
    public static int lastSelection = -1;
    protected int posX;
    protected int posY;
    protected char[] labelText;
    private int frameCount;
    private boolean redrawNeeded;
    private int[] bufferValues;
    private int cursorIndex;
    private int[] lapTimes;
    private int rankingChoice;
    private int[] columnWidths;
    private int[] trackPoints;
    private boolean returnAfterUpload;
    private short[] segmentData;
    private int elapsedTicks;
    private int stepCounter;
    private int[] speedTable;
    private int gear;
    private int[] rowHeights;
    private boolean finished;
    private int[] headingTable;
    private int heading;
    private int idleTime;
    private int jumpHeight;
    private int keyState;
    private boolean keyLocked;
    private int lapCount;
    private boolean musicOn;
    private int menuIndex;
    private int roadCurve;
    private int roadOffset;
    private int playerX;
    private int playerY;
    private int speed;
    private int timer;
    private int steering;
    private int viewAngle = 0;
    private int cameraY;
    private byte[] mapData;
    private int mapWidth;
    private int[] spriteOffsets;
    private MenuScreen[] screens;
    private short[] pathPoints;
    private byte[] tileTypes;
    private byte[] tileFlags;
    private int tileCount;
    private byte[] objectTypes;
    private int[] objectPositions;
    private short[] objectX;
    private short[] objectY;
    private byte[] objectStates;
    private int[] opponentPositions;
    private byte[] opponentTypes;
    private short[] opponentSpeeds;
    private int opponentCount;
    private int objectCount;
    private int checkpointCount;
    private int checkpointIndex;
    private int raceTime;
    private int bestTime;
    private int activeObject;
    private int animFrame;
    private int[] animFrames;
    private boolean animating;
    private boolean newBestTime;
    private int blinkTimer;
    private int[] colors;
    private short[] palette;
    private boolean paletteLoaded;
    private char[][] menuLabels;
    private int menuCount;
    private MenuScreen mainScreen;
    private char[][] helpLines;
    private int helpPage;
    private MenuScreen helpScreen;
    private int fontHeight;
    private MenuScreen resultScreen;
    private int lineHeight;
    private char[][] resultLines;
    private int screenWidth;
    private int screenHeight;
    private Image backgroundImage;
    private int backgroundY;
    private Image carImage;
    private int carFrame;
    private Object cmdOk;
    private int countdown;
    private Object cmdBack;
    private int countdownTimer;
    private Object cmdNo;
    private int lapTimer;
    private Object cmdYes;
    private int totalTime;
    private Object cmdSelect;
    private int penaltyTime;
    private Object cmdMenu;
    private int bonusTime;
    private Object cmdExit;
    private int damage;
    private Object cmdClear;
    private int collisions;
    private Object cmdRetry;
    private int racePosition;
    private char[] timeText;
    private int timeTextLength;
    private char[] speedText;
    private boolean showSpeed;
    private char[] playName;
    private int nameLength;
    private int randomSeed;
    private Random random;
    private short[] shadowData;
    private byte[] soundData;
    private int[] markerPositions;
    private int pendingScreen;
    private boolean waiting;
    private int backScreenId;
    private int[] tempValues;
    private int menuScroll;
    private int menuSelection;
    int[] laneX;
    int[] laneY;
    int[] highScoreValues;
    char[][] highScoreNames;
    int[][] artistTable;
    char[][][] songNames;
    char[][] trackNames;
    Image titleImage;
    boolean soundOn;
    char[][] messageLines;
    int roundCount;
    Image spriteImage;
    int[] trackLengths;
    MenuScreen currentScreen;
    boolean vibrationOn;
    int areaWidth;
    int areaHeight;
    boolean pauseRequested;
    int depth;
    int[] depthTable;
    int gameMode;
    boolean gamePaused;
    boolean canUndo;
    int finalRound;
    int maxUsedRound;
    int[] selectionBoard;
    short[] powerupBag;
    int groupsMatchedTmp;
    int bonusPoints;
    int penaltyPoints;
    boolean songCmplEdit;
    int[] groupSelectGroup;
    int[] slotSeeds;
    int[][] groupBoard;
    int[] slotTiles;
    int action;
    int songListSelected;
    int groupsMatched;
    int resultScroll;
    int resultDelay;
    int stateTime;
    int[] replayData;
    boolean replayAvailable;

    public final void readState(DataInputStream in) {
        try {
            // Restore persisted state: player name, record tables, boards and scalars.
            playName = in.readUTF().toCharArray();
            int count = in.readInt();
            highScoreNames = new char[count][];
            highScoreValues = new int[count];
            for (int i = 0; i < count; i++) {
                highScoreNames[i] = in.readUTF().toCharArray();
                highScoreValues[i] = in.readInt();
            }
            int songCount = in.readInt();
            // The song table always has exactly 16 rows, each rebuilt at the one stored width, so
            // songNames and artistTable must already hold 16-slot outer arrays.
            for (int i = 0; i < 16; i++) {
                songNames[i] = new char[songCount][];
                artistTable[i] = new int[songCount];
                for (int j = 0; j < songCount; j++) {
                    songNames[i][j] = in.readUTF().toCharArray();
                    artistTable[i][j] = in.readInt();
                }
            }
            // resetGrid runs before the board rows are filled, since each row below is written
            // into groupBoard[i] in place rather than replaced.
            resetGrid();
            for (int i = 0; i < 16; i++) {
                int[] row = groupBoard[i];
                for (int j = 0; j < 4; j++) {
                    row[j] = in.readInt();
                }
            }
            usedHintsTmp = in.readUTF().toCharArray();
            // These three values are read in the same order writeState writes listItemSize,
            // itemSize and indexProp; Java evaluates the arguments left to right, so that order
            // holds.
            readyFlagDisplay(in.readInt(), in.readUTF(), in.readUTF());
            int[] selection = new int[16];
            for (int i = 0; i < 16; i++) {
                selection[i] = in.readInt();
            }
            selectionBoard = selection;
            finalRound = in.readInt();
            maxUsedRound = in.readInt();
            // Fixed lengths, 16 selections, 6 powerups and 16 tile/seed pairs, are not stored in
            // the stream; changing any of them breaks compatibility with data saved earlier.
            short[] powerups = new short[6];
            for (int i = 0; i < 6; i++) {
                powerups[i] = in.readShort();
            }
            powerupBag = powerups;
            int[] tiles = new int[16];
            int[] seeds = new int[16];
            // Tiles and seeds are interleaved pair by pair, matching the single loop in
            // writeState.
            for (int i = 0; i < 16; i++) {
                tiles[i] = in.readInt();
                seeds[i] = in.readInt();
            }
            slotTiles = tiles;
            slotSeeds = seeds;
            groupsMatchedTmp = in.readInt();
            powerupCount = in.readInt();
            groupsMatched = in.readInt();
            repeating = in.readInt();
            // The static lastSelection comes last, so it is restored only when every earlier field
            // parsed without error.
            lastSelection = in.readInt();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Every field and loop here mirrors readState one for one; adding, removing or reordering a
     * write without the matching read shifts every later value in the stream.
     */
    public final void writeState(DataOutputStream out) {
        try {
            // Serialize persisted state in the same order readState reads it.
            out.writeUTF(new String(playName));
            // A null score table is written as a count of zero followed by no entries, which
            // readState restores as empty arrays rather than null.
            out.writeInt(highScoreValues != null ? highScoreValues.length : 0);
            for (int i = 0; i < (highScoreValues != null ? highScoreValues.length : 0); i++) {
                out.writeUTF(new String(highScoreNames[i]));
                out.writeInt(highScoreValues[i]);
            }
            // The song-table width is taken from row 0 only, while each row below is written at
            // its own length. readState reads that single count back for all 16 rows, so all rows
            // must share the length of row 0 or the stream falls out of step.
            out.writeInt(artistTable[0] != null ? artistTable[0].length : 0);
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < (artistTable[i] != null ? artistTable[i].length : 0); j++) {
                    out.writeUTF(new String(songNames[i][j]));
                    out.writeInt(artistTable[i][j]);
                }
            }
            for (int i = 0; i < 16; i++) {
                int[] row = groupBoard[i];
                for (int j = 0; j < 4; j++) {
                    out.writeInt(row[j]);
                }
            }
            out.writeUTF(new String(readyFlag(false)));
            out.writeInt(listItemSize);
            out.writeUTF(itemSize);
            out.writeUTF(indexProp);
            int[] selection = this.selectionBoard;
            for (int i = 0; i < 16; i++) {
                out.writeInt(selection[i]);
            }
            out.writeInt(finalRound);
            out.writeInt(maxUsedRound);
            short[] powerups = this.powerupBag;
            for (int i = 0; i < 6; i++) {
                out.writeShort(powerups[i]);
            }
            int[] tiles = this.slotTiles;
            int[] seeds = this.slotSeeds;
            for (int i = 0; i < 16; i++) {
                out.writeInt(tiles[i]);
                out.writeInt(seeds[i]);
            }
            // The slot written here is read back into groupsMatchedTmp, but its value comes from
            // getPrimaryTotal rather than from that field.
            out.writeInt(getPrimaryTotal());
            out.writeInt(powerupCount);
            out.writeInt(groupsMatched);
            out.writeInt(repeating);
            out.writeInt(lastSelection);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Commands are dispatched on the screen-stack top. Stack 3 is passed on whole to handleAction,
     * and stack 4 handles in-race dialogs. On stack 10 the result and online screens are handled.
     */
    public final void handleCommand(MenuScreen screen, int id, Object cmd) {
        int top = peekStack();
        if (top == 3) {
            handleAction(screen, id, cmd);
            return;
        }
        if (top == 4) {
            switch (id) {
                case 69:
                    if (cmd == cmdBack) {
                        if (gamePaused) {
                            // Pausing changed the ready flag, so every path out of the pause
                            // dialog restores it with -1 before popping.
                            updateReadyFlag(-1);
                        }
                        popStack();
                        return;
                    }
                    return;
                case 70:
                    if (cmd == cmdYes) {
                        stopRace();
                        if (gamePaused) {
                            updateReadyFlag(-1);
                        }
                        releaseResources();
                        popStack();
                        // Quitting a race pops the race layer and then turns the layer below into
                        // stack 2.
                        replaceTop(2);
                        return;
                    }
                    break;
                case 71:
                case 72:
                    // Screens 71 and 72 share code. A refusal on 72 abandons the race and jumps to
                    // screen 27, while a refusal on 71 breaks out and reopens the pause menu,
                    // screen 69.
                    if (cmd != cmdYes) {
                        if (id != 71) {
                            stopRace();
                            releaseResources();
                            popStack();
                            replaceTop(2);
                            showScreen(27);
                            return;
                        }
                        break;
                    }
                    if (gamePaused) {
                        updateReadyFlag(-1);
                    }
                    enterState(1);
                    popStack();
                    return;
                default:
                    return;
            }
            // Reached only by a break from the switch above, which means the confirmation was
            // declined and the pause menu is shown again.
            showScreen(69);
            return;
        }
        if (top == 10) {
            switch (id) {
                case 40:
                    if (cmd == cmdBack) {
                        showScreen(39);
                        return;
                    }
                    break;
                case 48:
                    if (cmd == cmdOk) {
                        // An empty name is ignored on OK. The break then leaves the dialog open
                        // and stores no entry.
                        if (enteredName.length > 0) {
                            insertRowEntry(songListSelected, enteredName, stateTime, true);
                            replaceTop(3);
                            showScreen(24);
                            return;
                        }
                        break;
                    }
                    // Any command other than Clear or Back does nothing here. Back breaks out with
                    // no effect in this method.
                    if (cmd != cmdClear) {
                        if (cmd != cmdBack) {
                            return;
                        }
                        break;
                    }
                    clearEnteredName();
                    return;
                default:
                    if (isOnlineEnabled()) {
                        switch (id) {
                            case 50:
                                if (cmd == cmdRetry) {
                                    cancelRequest();
                                    showScreen(backScreenId);
                                    return;
                                }
                                break;
                            case 74:
                                if (cmd == cmdYes) {
                                    enterMenu(74, 36);
                                    submitScore(getPrimaryTotal(), null, "", true);
                                    return;
                                }
                                showScreen(36);
                                return;
                            case 76:
                                if (cmd == cmdYes) {
                                    enterMenu(79, 80);
                                    // Track scores are uploaded under the key "rally" followed by
                                    // the track index, together with the encoded replay. The same
                                    // key is used when fetching scores below.
                                    submitScore(stateTime, encodeReplay(replayData),
                                            new StringBuffer().append("rally").append(Integer.toString(songListSelected)).toString(),
                                            false);
                                    return;
                                }
                                if (canUndo) {
                                    // Only the lobby states "SPR" and "NXT" allow a direct upload
                                    // of the total. In any other state the upload confirmation,
                                    // screen 74, is shown first.
                                    if (!state.equals("SPR") && !state.equals("NXT")) {
                                        showScreen(74);
                                        return;
                                    }
                                    enterMenu(78, 36);
                                    submitScore(getPrimaryTotal(), null, "", true);
                                    return;
                                }
                                showScreen(advanceRound());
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
     * Key and selection events are dispatched on the stack top, much like handleCommand. Request
     * screens are kept moving by calling pollRequest on each event until isRequestComplete reports
     * done.
     */
    public final void handleKeyEvent(MenuScreen screen, int key) {
        int top = peekStack();
        if (top == 3) {
            int choice = screen.getSelectedIndex();
            switch (key) {
                case 0:
                    setMenuChoice(choice);
                    updateReadyFlag(-1);
                    replaceTop(8);
                    return;
                case 1:
                    handleAction(screen, key, cmdYes);
                    return;
                case 4:
                    if (isReady()) {
                        replaceTop(6);
                        return;
                    }
                    showScreen(6);
                    return;
                case 5:
                    if (!isReady()) {
                        // If nothing is ready yet, prepare(0, 0) is tried once. If it still is not
                        // ready, screen 6 is shown instead of replacing the stack top.
                        prepare(0, 0);
                    }
                    if (isReady()) {
                        replaceTop(6);
                        return;
                    }
                    showScreen(6);
                    return;
                case 6:
                    canUndo = true;
                    // Choice 0 resumes at the saved round, choice 1 starts in the mode that clears
                    // canUndo, and choice 2 resets the slots first. Any other choice does nothing.
                    if (choice != 0) {
                        if (choice == 2) {
                            resetSlots();
                            if (isOnlineEnabled() && !offline) {
                                playName = readyFlag(false);
                                showScreen(24);
                                return;
                            }
                            registering = true;
                            showScreen(22);
                            return;
                        }
                        if (choice == 1) {
                            canUndo = false;
                            showScreen(24);
                            return;
                        }
                        return;
                    }
                    action = finalRound;
                    songListSelected = maxUsedRound;
                    showScreen(27);
                    return;
                case 7:
                    if (choice == 0) {
                        showScreen(20);
                        return;
                    }
                    return;
                case 11:
                    showScreen(14);
                    return;
                case 12:
                case 14:
                case 16:
                case 17:
                case 18:
                case 25:
                case 28:
                case 29:
                    if (!isRequestComplete()) {
                        pollRequest();
                        if (isRequestComplete()) {
                            pendingRequest = null;
                            return;
                        }
                    }
                    return;
                case 13:
                    if (isRequestComplete()) {
                        showScreen(6);
                        return;
                    }
                    break;
                case 20:
                    setMenuChoice(choice);
                    replaceTop(7);
                    updateReadyFlag(-1);
                    return;
                case 23:
                    if (isOnlineEnabled()) {
                        if (readyFlag(false) != null && readyFlag(false).length != 0) {
                            showScreen(51);
                            return;
                        }
                        openMenu(51, 56);
                        lobbyClient.sendRegistration(this);
                        return;
                    }
                    showScreen(5);
                    return;
                case 24:
                    if (!canUndo) {
                        // The round index is capped at 15 because the boards and song tables have
                        // exactly 16 rows.
                        int clampedRound = groupsMatched;
                        if (clampedRound >= 16) {
                            clampedRound = 15;
                        }
                        songListSelected = clampedRound;
                    } else {
                        songListSelected = 0;
                    }
                    showScreen(26);
                    return;
                case 26:
                case 27:
                    // A track can be chosen only when its index has been unlocked: up to
                    // maxUsedRound while canUndo is set, otherwise up to groupsMatched.
                    if (canUndo && songListSelected <= maxUsedRound || !canUndo && songListSelected <= groupsMatched) {
                        songCmplEdit = false;
                        activeObject = 0;
                        if (canUndo) {
                            boolean available = isOnlineEnabled() && !offline
                                    || groupBoard[songListSelected][3] != 0;
                            if (!available) {
                                replaceTop(6);
                                return;
                            }
                            if (key != 26) {
                                showScreen(31);
                                return;
                            }
                            showScreen(30);
                            return;
                        }
                        replaceTop(6);
                        return;
                    }
                    return;
                case 30:
                case 31:
                    if (choice == 9) {
                        songCmplEdit = false;
                        replaceTop(6);
                        return;
                    }
                    if (choice != 10) {
                        // Choices 11 and 12 are online actions and are ignored when offline.
                        // Choice 12 sends a request, while choice 11 fetches the single top score
                        // for the track.
                        if (isOnlineEnabled() && !offline && (choice == 11 || choice == 12)) {
                            activeObject = choice;
                            if (!state.equals("SPR") && !state.equals("NXT")) {
                                showScreen(key != 31 ? 83 : 84);
                                return;
                            }
                            if (activeObject != 12) {
                                openMenu(key == 31 ? 82 : 81, 85);
                                lobbyClient.fetchScores(new StringBuffer().append("rally")
                                        .append(Integer.toString(songListSelected)).toString(), 0, 1, this);
                                return;
                            }
                            openMenu(key == 31 ? 82 : 81, 85);
                            sendRequest();
                            return;
                        }
                        return;
                    }
                    songCmplEdit = true;
                    groupSelectGroup = groupBoard[songListSelected];
                    replaceTop(6);
                    return;
                default:
                    if (isOnlineEnabled()) {
                        switch (key) {
                            case 51:
                                if (choice == 0) {
                                    offline = false;
                                    showScreen(5);
                                    return;
                                }
                                if (choice == 1) {
                                    offline = true;
                                    showScreen(5);
                                    return;
                                }
                                return;
                            case 52:
                                if (choice != 0) {
                                    showScreen(5);
                                    offline = true;
                                    return;
                                }
                                registering = true;
                                showScreen(53);
                                return;
                            case 53:
                                if (enteredName.length > 0) {
                                    if (!state.equals("CNG") && !state.equals("SPR") && !state.equals("NXT")) {
                                        openMenu(53, 53);
                                        lobbyClient.sendLogin(new String(enteredName), null, this);
                                        return;
                                    }
                                    showScreen(54);
                                    return;
                                }
                                return;
                            case 54:
                                if (enteredPassword.length > 0) {
                                    openMenu(54, 54);
                                    lobbyClient.sendLogin(new String(enteredName), new String(enteredPassword), this);
                                    return;
                                }
                                return;
                            case 55:
                            case 56:
                                showScreen(5);
                                return;
                            case 57:
                                if (isRequestComplete()) {
                                    showScreen(5);
                                    return;
                                }
                                pollRequest();
                                return;
                            case 58:
                                rankingChoice = choice;
                                openMenu(58, 58);
                                // The ranking request passes 10 - choice, so choice 0 asks for 10
                                // and choice 3 for 7.
                                lobbyClient.fetchRanking(10 - choice, null, this);
                                return;
                            case 59:
                            case 60:
                            case 61:
                            case 66:
                            case 67:
                            case 68:
                                showScreen(65);
                                return;
                            case 62:
                                if (isRequestComplete()) {
                                    if (returnAfterUpload) {
                                        showScreen(6);
                                        return;
                                    }
                                    showScreen(65);
                                    return;
                                }
                                pollRequest();
                                return;
                            case 63:
                                songListSelected = screen.getSelectedValue();
                                openMenu(64, 63);
                                lobbyClient.fetchScores(new StringBuffer().append("rally")
                                        .append(Integer.toString(screen.getSelectedValue())).toString(), 0, 10, this);
                                return;
                            case 64:
                                if (isRequestComplete()) {
                                    showScreen(63);
                                    return;
                                }
                                pollRequest();
                                return;
                            case 65:
                                if (choice == 2) {
                                    showScreen(58);
                                    return;
                                }
                                if (choice != 0) {
                                    if (choice != 1) {
                                        if (!state.equals("SPR") && !state.equals("CNG")
                                                && !state.equals("NXT") || choice != 4) {
                                            if (!state.equals("SPR") && !state.equals("NXT") || choice != 3) {
                                                return;
                                            }
                                            StringBuffer url = new StringBuffer();
                                            // The lobby link is built by joining two application
                                            // properties with no separator, so the first one must
                                            // already end where the second begins.
                                            url.append(((MIDlet) MainMidlet.instance).getAppProperty("PCS-Game-Lobby-URI"));
                                            url.append(((MIDlet) MainMidlet.instance).getAppProperty("PCS-Game-Main"));
                                            GameCanvas.openUrl(url.toString());
                                            return;
                                        }
                                        openMenu(4, 65);
                                        lobbyClient.fetchAccount(this);
                                        return;
                                    }
                                    showScreen(63);
                                    return;
                                }
                                returnAfterUpload = false;
                                openMenu(62, 65);
                                lobbyClient.fetchScores("", 0, 10, this);
                                return;
                            case 75:
                            case 78:
                                if (isRequestComplete()) {
                                    replaceTop(3);
                                    return;
                                }
                                pollRequest();
                                return;
                            default:
                                return;
                        }
                    }
                    return;
            }
            // Only reached while the request of screen 13 is still running.
            pollRequest();
            return;
        }
        if (top != 4) {
            if (top == 9) {
                popStack();
                return;
            }
            if (top == 10) {
                switch (key) {
                    case 35:
                        showScreen(36);
                        return;
                    case 36:
                        if (!isRequestComplete()) {
                            pollRequest();
                            return;
                        }
                        // When the race is not finished, the result screen depends on whether the
                        // time was a new best: 38 if so, 37 if not.
                        if (!finished) {
                            if (newBestTime) {
                                showScreen(38);
                                return;
                            }
                            showScreen(37);
                            return;
                        }
                        showScreen(39);
                        return;
                    case 37:
                    case 38:
                        showScreen(39);
                        return;
                    case 39:
                        if (isRequestComplete()) {
                            showScreen(40);
                            return;
                        }
                        pollRequest();
                        return;
                    case 40:
                        if (!isRequestComplete()) {
                            pollRequest();
                            return;
                        }
                        resultScroll = 0;
                        if (finished) {
                            showScreen(41);
                            return;
                        }
                        replaceTop(3);
                        songListSelected = maxUsedRound;
                        showScreen(27);
                        return;
                    case 41:
                        finished = false;
                        if (isOnlineEnabled()) {
                            replaceTop(3);
                            returnAfterUpload = true;
                            openMenu(62, 6);
                            lobbyClient.fetchScores("", 0, 10, this);
                            return;
                        }
                        replaceTop(3);
                        showScreen(13);
                        return;
                    case 42:
                        if (isRequestComplete()) {
                            showScreen(44);
                            return;
                        }
                        pollRequest();
                        return;
                    case 43:
                        if (!isOnlineEnabled()) {
                            // Offline, insertRowEntry returns -1 when the time does not make the
                            // table. The name-entry screen, 48, is shown only when the time
                            // qualifies.
                            if (insertRowEntry(songListSelected, playName, stateTime, false) != -1) {
                                showScreen(48);
                                return;
                            }
                            replaceTop(3);
                            showScreen(24);
                            return;
                        }
                        replaceTop(3);
                        showScreen(24);
                        return;
                    case 44:
                        if (!isRequestComplete()) {
                            pollRequest();
                            return;
                        }
                        if (!isOnlineEnabled()) {
                            if (insertRowEntry(songListSelected, playName, stateTime, false) == -1) {
                                replaceTop(3);
                                showScreen(24);
                                return;
                            }
                            showScreen(48);
                            return;
                        }
                        replaceTop(3);
                        showScreen(24);
                        return;
                    default:
                        if (isOnlineEnabled()) {
                            switch (key) {
                                case 75:
                                case 78:
                                    if (isRequestComplete()) {
                                        showScreen(36);
                                        return;
                                    }
                                    pollRequest();
                                    return;
                                case 77:
                                case 79:
                                    if (!isRequestComplete()) {
                                        pollRequest();
                                        return;
                                    }
                                    if (canUndo) {
                                        if (!state.equals("SPR") && !state.equals("NXT")) {
                                            showScreen(74);
                                            return;
                                        }
                                        enterMenu(78, 36);
                                        submitScore(getPrimaryTotal(), null, "", true);
                                        return;
                                    }
                                    showScreen(advanceRound());
                                    return;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        } else {
            int choice = screen.getSelectedIndex();
            switch (key) {
                case 12:
                case 16:
                case 17:
                case 18:
                    if (!isRequestComplete()) {
                        pollRequest();
                        // The pending request is dropped as soon as it completes. Only its
                        // completion is needed at this point.
                        if (isRequestComplete()) {
                            pendingRequest = null;
                            return;
                        }
                    }
                    break;
                case 69:
                    // In the pause menu, choice 4 resumes the race and restores the ready flag if
                    // the game was paused. Choice 5 opens the confirmation on screen 71.
                    if (choice == 4) {
                        if (gamePaused) {
                            updateReadyFlag(-1);
                        }
                        popStack();
                        return;
                    }
                    if (choice == 5) {
                        showScreen(71);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
