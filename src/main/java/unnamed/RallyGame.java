package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Game screen and per-frame driver: updateGame runs queued loading actions, then advances
 * whichever screen is on top of the stack.
 */
public final class RallyGame extends GameCanvas implements Runnable {
    public static int tipIndex = -1;
    protected int levelNameOffset;
    protected int cursorCol;
    protected char[] charTable;
    private int frameCount;
    private boolean redrawNeeded;
    private int[] bufferValues;
    private int cursorIndex;
    private int[] lapTimes;
    private int ratingChoice;
    private int[] columnWidths;
    private int[] trackPoints;
    private boolean returnAfterUpload;
    private short[] segmentData;
    private int elapsedTicks;
    private int stepCounter;
    private int[] speedTable;
    private int gear;
    private int[] rowHeights;
    private boolean careerComplete;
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
    private int playerSpeed;
    private int timer;
    private int steering;
    private int viewAngle = 0;
    private int cameraY;
    private byte[] mapData;
    private int mapWidth;
    private int[] spriteOffsets;
    private BitmapFont[] screens;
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
    private boolean levelUp;
    private int blinkTimer;
    private int[] colors;
    private short[] placePoints;
    private boolean paletteLoaded;
    private char[][] menuLabels;
    private int menuCount;
    private BitmapFont mainScreen;
    private char[][] texts;
    private int helpPage;
    private BitmapFont helpScreen;
    private int fontHeight;
    private BitmapFont resultScreen;
    private int lineHeight;
    private char[][] resultLines;
    private int colonWidth;
    private int dotWidth;
    private Image backgroundImage;
    private int backgroundY;
    private Image carImage;
    private int carImageFrame;
    private Object okCommand;
    private int countdown;
    private Object backCommand;
    private int countdownTimer;
    private Object selectCommand;
    private int lapTimer;
    private Object cmdYes;
    private int totalTime;
    private Object noCommand;
    private int penaltyTime;
    private Object exitCommand;
    private int bonusTime;
    private Object pauseCommand;
    private int damage;
    private Object clearCommand;
    private int collisions;
    private Object cancelCommand;
    private int racePosition;
    private char[] timeText;
    private int timeTextLength;
    private char[] speedText;
    private boolean showSpeed;
    private char[] inputText;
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
    int[] nameScores;
    char[][] nameTable;
    int[][] trackTimes;
    char[][][] trackNames;
    char[][] menuTexts;
    Image splashImage;
    boolean hintVisible;
    char[][] messageLines;
    int roundCount;
    Image spriteImage;
    int[] trackLengths;
    BitmapFont cameraSprite;
    boolean vibrationOn;
    int areaWidth;
    int areaHeight;
    boolean autoAdvance;
    int currentSegment;
    int[] indices;
    int state;
    boolean settingsUnsaved;
    boolean careerMode;
    int careerDriver;
    int careerLimit;
    int[] lastMoves;
    short[] driverPoints;
    int careerScore;
    int bonusPoints;
    int penaltyPoints;
    boolean ghostRace;
    int[] baseLevels;
    int[] bestTimes;
    int[][] bestSplits;
    int[] bestBonus;
    int activeSlot;
    int currentIndex;
    int levelCap;
    int resultScroll;
    int resultDelay;
    int currentTime;
    int[] checkpointTimes;
    boolean pauseRequested;

    public final void readState(DataInputStream in) {
        try {
            // Restore persisted state: player name, record tables, boards and scalars.
            inputText = in.readUTF().toCharArray();
            int count = in.readInt();
            nameTable = new char[count][];
            nameScores = new int[count];
            for (int i = 0; i < count; i++) {
                nameTable[i] = in.readUTF().toCharArray();
                nameScores[i] = in.readInt();
            }
            int rankCount = in.readInt();
            // The track-time table always has exactly 16 rows, each rebuilt at the one stored width, so
            // trackNames and trackTimes must already hold 16-slot outer arrays.
            for (int i = 0; i < 16; i++) {
                trackNames[i] = new char[rankCount][];
                trackTimes[i] = new int[rankCount];
                for (int j = 0; j < rankCount; j++) {
                    trackNames[i][j] = in.readUTF().toCharArray();
                    trackTimes[i][j] = in.readInt();
                }
            }
            // resetBestSplits runs before the split rows are filled, since each row below is written
            // into bestSplits[i] in place rather than replaced.
            resetBestSplits();
            for (int i = 0; i < 16; i++) {
                int[] row = bestSplits[i];
                for (int j = 0; j < 4; j++) {
                    row[j] = in.readInt();
                }
            }
            nicknameText = in.readUTF().toCharArray();
            // These three values are read in the same order writeState writes pendingScore,
            // pendingReplay and pendingKey; Java evaluates the arguments left to right, so that order
            // holds.
            setPendingUpload(in.readInt(), in.readUTF(), in.readUTF());
            int[] places = new int[16];
            for (int i = 0; i < 16; i++) {
                places[i] = in.readInt();
            }
            lastMoves = places;
            careerDriver = in.readInt();
            careerLimit = in.readInt();
            // Fixed lengths, 16 places, 6 points and 16 bonus/time pairs, are not stored in
            // the stream; changing any of them breaks compatibility with data saved earlier.
            short[] points = new short[6];
            for (int i = 0; i < 6; i++) {
                points[i] = in.readShort();
            }
            driverPoints = points;
            int[] bonuses = new int[16];
            int[] times = new int[16];
            // Bonuses and times are interleaved pair by pair, matching the single loop in
            // writeState.
            for (int i = 0; i < 16; i++) {
                bonuses[i] = in.readInt();
                times[i] = in.readInt();
            }
            bestBonus = bonuses;
            bestTimes = times;
            careerScore = in.readInt();
            powerupCount = in.readInt();
            levelCap = in.readInt();
            repeating = in.readInt();
            // The static tipIndex comes last, so it is restored only when every earlier field
            // parsed without error.
            tipIndex = in.readInt();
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
            out.writeUTF(new String(inputText));
            // A null score table is written as a count of zero followed by no entries, which
            // readState restores as empty arrays rather than null.
            out.writeInt(nameScores != null ? nameScores.length : 0);
            for (int i = 0; i < (nameScores != null ? nameScores.length : 0); i++) {
                out.writeUTF(new String(nameTable[i]));
                out.writeInt(nameScores[i]);
            }
            // The track-time table width is taken from row 0 only, while each row below is written at
            // its own length. readState reads that single count back for all 16 rows, so all rows
            // must share the length of row 0 or the stream falls out of step.
            out.writeInt(trackTimes[0] != null ? trackTimes[0].length : 0);
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < (trackTimes[i] != null ? trackTimes[i].length : 0); j++) {
                    out.writeUTF(new String(trackNames[i][j]));
                    out.writeInt(trackTimes[i][j]);
                }
            }
            for (int i = 0; i < 16; i++) {
                int[] row = bestSplits[i];
                for (int j = 0; j < 4; j++) {
                    out.writeInt(row[j]);
                }
            }
            out.writeUTF(new String(getNickname(false)));
            out.writeInt(pendingScore);
            out.writeUTF(pendingReplay);
            out.writeUTF(pendingKey);
            int[] places = this.lastMoves;
            for (int i = 0; i < 16; i++) {
                out.writeInt(places[i]);
            }
            out.writeInt(careerDriver);
            out.writeInt(careerLimit);
            short[] points = this.driverPoints;
            for (int i = 0; i < 6; i++) {
                out.writeShort(points[i]);
            }
            int[] bonuses = this.bestBonus;
            int[] times = this.bestTimes;
            for (int i = 0; i < 16; i++) {
                out.writeInt(bonuses[i]);
                out.writeInt(times[i]);
            }
            // The slot written here is read back into careerScore, but its value comes from
            // getCareerScore rather than from that field.
            out.writeInt(getCareerScore());
            out.writeInt(powerupCount);
            out.writeInt(levelCap);
            out.writeInt(repeating);
            out.writeInt(tipIndex);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Commands are dispatched on the screen-stack top. Stack 3 is passed on whole to handleAction,
     * and stack 4 handles in-race dialogs. On stack 10 the result and online screens are handled.
     */
    public final void handleCommand(BitmapFont screen, int id, Object cmd) {
        int top = peekStack();
        if (top == 3) {
            handleAction(screen, id, cmd);
            return;
        }
        if (top == 4) {
            switch (id) {
                case 69:
                    if (cmd == backCommand) {
                        if (settingsUnsaved) {
                            // If the settings could not be saved, every path out of the pause
                            // dialog tries again before popping.
                            saveSettings(-1);
                        }
                        popStack();
                        return;
                    }
                    return;
                case 70:
                    if (cmd == cmdYes) {
                        clearMenu();
                        if (settingsUnsaved) {
                            saveSettings(-1);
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
                            clearMenu();
                            if (settingsUnsaved) {
                                saveSettings(-1);
                            }
                            releaseResources();
                            popStack();
                            replaceTop(2);
                            showScreen(27);
                            return;
                        }
                        break;
                    }
                    if (settingsUnsaved) {
                        saveSettings(-1);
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
                    if (cmd == backCommand) {
                        showScreen(39);
                        return;
                    }
                    break;
                case 48:
                    if (cmd == okCommand) {
                        // An empty name is ignored on OK. The break then leaves the dialog open
                        // and stores no entry.
                        if (userName.length > 0) {
                            insertTrackTime(currentIndex, userName, currentTime, true);
                            replaceTop(3);
                            showScreen(24);
                            return;
                        }
                        break;
                    }
                    // Any command other than Clear or Back does nothing here. Back breaks out with
                    // no effect in this method.
                    if (cmd != clearCommand) {
                        if (cmd != backCommand) {
                            return;
                        }
                        break;
                    }
                    deleteLetter();
                    return;
                default:
                    if (isOnlineEnabled()) {
                        switch (id) {
                            case 50:
                                if (cmd == cancelCommand) {
                                    restartLobby();
                                    showScreen(backScreenId);
                                    return;
                                }
                                break;
                            case 74:
                                if (cmd == cmdYes) {
                                    enterWaitDialog(74, 36);
                                    submitScore(getCareerScore(), null, "", true);
                                    return;
                                }
                                showScreen(36);
                                return;
                            case 76:
                                if (cmd == cmdYes) {
                                    enterWaitDialog(79, 80);
                                    // Track scores are uploaded under the key "rally" followed by
                                    // the track index, together with the encoded replay. The same
                                    // key is used when fetching scores below.
                                    submitScore(currentTime, joinIntsToString(checkpointTimes),
                                            new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(),
                                            false);
                                    return;
                                }
                                if (careerMode) {
                                    // Only the lobby states "SPR" and "NXT" allow a direct upload
                                    // of the total. In any other state the upload confirmation,
                                    // screen 74, is shown first.
                                    if (!variantCode.equals("SPR") && !variantCode.equals("NXT")) {
                                        showScreen(74);
                                        return;
                                    }
                                    enterWaitDialog(78, 36);
                                    submitScore(getCareerScore(), null, "", true);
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
     * Key and selection events are dispatched on the stack top, much like handleCommand. Text
     * screens are paged by calling pageDown on each event until isReadToEnd reports
     * done.
     */
    public final void handleKeyEvent(BitmapFont screen, int id) {
        int top = peekStack();
        if (top == 3) {
            int choice = screen.getSelectedIndex();
            switch (id) {
                case 0:
                    setLanguage(choice);
                    saveSettings(-1);
                    replaceTop(8);
                    return;
                case 1:
                    handleAction(screen, id, cmdYes);
                    return;
                case 4:
                    if (isDemo()) {
                        replaceTop(6);
                        return;
                    }
                    showScreen(6);
                    return;
                case 5:
                    if (!isDemo()) {
                        // Outside the demo playSound(0, 0) plays first, and screen 6 is shown
                        // instead of replacing the stack top.
                        playSound(0, 0);
                    }
                    if (isDemo()) {
                        replaceTop(6);
                        return;
                    }
                    showScreen(6);
                    return;
                case 6:
                    careerMode = true;
                    // Choice 0 resumes at the saved round, choice 1 starts in the mode that clears
                    // careerMode, and choice 2 resets the career first. Any other choice does nothing.
                    if (choice != 0) {
                        if (choice == 2) {
                            resetCareer();
                            if (isOnlineEnabled() && !offline) {
                                inputText = getNickname(false);
                                showScreen(24);
                                return;
                            }
                            registering = true;
                            showScreen(22);
                            return;
                        }
                        if (choice == 1) {
                            careerMode = false;
                            showScreen(24);
                            return;
                        }
                        return;
                    }
                    activeSlot = careerDriver;
                    currentIndex = careerLimit;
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
                    if (!isReadToEnd()) {
                        pageDown();
                        if (isReadToEnd()) {
                            leftCommand = null;
                            return;
                        }
                    }
                    return;
                case 13:
                    if (isReadToEnd()) {
                        showScreen(6);
                        return;
                    }
                    break;
                case 20:
                    setLanguage(choice);
                    replaceTop(7);
                    saveSettings(-1);
                    return;
                case 23:
                    if (isOnlineEnabled()) {
                        if (getNickname(false) != null && getNickname(false).length != 0) {
                            showScreen(51);
                            return;
                        }
                        openWaitDialog(51, 56);
                        lobbyClient.requestNickname(this);
                        return;
                    }
                    showScreen(5);
                    return;
                case 24:
                    if (!careerMode) {
                        // The round index is capped at 15 because the boards and song tables have
                        // exactly 16 rows.
                        int clampedRound = levelCap;
                        if (clampedRound >= 16) {
                            clampedRound = 15;
                        }
                        currentIndex = clampedRound;
                    } else {
                        currentIndex = 0;
                    }
                    showScreen(26);
                    return;
                case 26:
                case 27:
                    // A track can be chosen only when its index has been unlocked: up to
                    // careerLimit while careerMode is set, otherwise up to levelCap.
                    if (careerMode && currentIndex <= careerLimit || !careerMode && currentIndex <= levelCap) {
                        ghostRace = false;
                        activeObject = 0;
                        if (careerMode) {
                            boolean available = isOnlineEnabled() && !offline
                                    || bestSplits[currentIndex][3] != 0;
                            if (!available) {
                                replaceTop(6);
                                return;
                            }
                            if (id != 26) {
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
                        ghostRace = false;
                        replaceTop(6);
                        return;
                    }
                    if (choice != 10) {
                        // Choices 11 and 12 are online actions and are ignored when offline.
                        // Choice 12 sends a request, while choice 11 fetches the single top score
                        // for the track.
                        if (isOnlineEnabled() && !offline && (choice == 11 || choice == 12)) {
                            activeObject = choice;
                            if (!variantCode.equals("SPR") && !variantCode.equals("NXT")) {
                                showScreen(id != 31 ? 83 : 84);
                                return;
                            }
                            if (activeObject != 12) {
                                openWaitDialog(id == 31 ? 82 : 81, 85);
                                lobbyClient.requestBoard(new StringBuffer().append("rally")
                                        .append(Integer.toString(currentIndex)).toString(), 0, 1, this);
                                return;
                            }
                            openWaitDialog(id == 31 ? 82 : 81, 85);
                            requestGhost();
                            return;
                        }
                        return;
                    }
                    ghostRace = true;
                    baseLevels = bestSplits[currentIndex];
                    replaceTop(6);
                    return;
                default:
                    if (isOnlineEnabled()) {
                        switch (id) {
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
                                if (userName.length > 0) {
                                    if (!variantCode.equals("CNG") && !variantCode.equals("SPR") && !variantCode.equals("NXT")) {
                                        openWaitDialog(53, 53);
                                        lobbyClient.requestSubmit(new String(userName), null, this);
                                        return;
                                    }
                                    showScreen(54);
                                    return;
                                }
                                return;
                            case 54:
                                if (userPassword.length > 0) {
                                    openWaitDialog(54, 54);
                                    lobbyClient.requestSubmit(new String(userName), new String(userPassword), this);
                                    return;
                                }
                                return;
                            case 55:
                            case 56:
                                showScreen(5);
                                return;
                            case 57:
                                if (isReadToEnd()) {
                                    showScreen(5);
                                    return;
                                }
                                pageDown();
                                return;
                            case 58:
                                ratingChoice = choice;
                                openWaitDialog(58, 58);
                                // requestRating passes 10 - choice, so choice 0 asks for 10
                                // and choice 3 for 7.
                                lobbyClient.requestRating(10 - choice, null, this);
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
                                if (isReadToEnd()) {
                                    if (returnAfterUpload) {
                                        showScreen(6);
                                        return;
                                    }
                                    showScreen(65);
                                    return;
                                }
                                pageDown();
                                return;
                            case 63:
                                currentIndex = screen.getSelected();
                                openWaitDialog(64, 63);
                                lobbyClient.requestBoard(new StringBuffer().append("rally")
                                        .append(Integer.toString(screen.getSelected())).toString(), 0, 10, this);
                                return;
                            case 64:
                                if (isReadToEnd()) {
                                    showScreen(63);
                                    return;
                                }
                                pageDown();
                                return;
                            case 65:
                                if (choice == 2) {
                                    showScreen(58);
                                    return;
                                }
                                if (choice != 0) {
                                    if (choice != 1) {
                                        if (!variantCode.equals("SPR") && !variantCode.equals("CNG")
                                                && !variantCode.equals("NXT") || choice != 4) {
                                            if (!variantCode.equals("SPR") && !variantCode.equals("NXT") || choice != 3) {
                                                return;
                                            }
                                            StringBuffer url = new StringBuffer();
                                            // The lobby link is built by joining two application
                                            // properties with no separator, so the first one must
                                            // already end where the second begins.
                                            url.append(MainMidlet.instance.getAppProperty("PCS-Game-Lobby-URI"));
                                            url.append(MainMidlet.instance.getAppProperty("PCS-Game-Main"));
                                            GameCanvas.openUrl(url.toString());
                                            return;
                                        }
                                        openWaitDialog(4, 65);
                                        lobbyClient.requestRecommend(this);
                                        return;
                                    }
                                    showScreen(63);
                                    return;
                                }
                                returnAfterUpload = false;
                                openWaitDialog(62, 65);
                                lobbyClient.requestBoard("", 0, 10, this);
                                return;
                            case 75:
                            case 78:
                                if (isReadToEnd()) {
                                    replaceTop(3);
                                    return;
                                }
                                pageDown();
                                return;
                            default:
                                return;
                        }
                    }
                    return;
            }
            // Only reached while the request of screen 13 is still running.
            pageDown();
            return;
        }
        if (top != 4) {
            if (top == 9) {
                popStack();
                return;
            }
            if (top == 10) {
                switch (id) {
                    case 35:
                        showScreen(36);
                        return;
                    case 36:
                        if (!isReadToEnd()) {
                            pageDown();
                            return;
                        }
                        // When the race is not finished, the result screen depends on whether the
                        // time was a new best: 38 if so, 37 if not.
                        if (!careerComplete) {
                            if (levelUp) {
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
                        if (isReadToEnd()) {
                            showScreen(40);
                            return;
                        }
                        pageDown();
                        return;
                    case 40:
                        if (!isReadToEnd()) {
                            pageDown();
                            return;
                        }
                        resultScroll = 0;
                        if (careerComplete) {
                            showScreen(41);
                            return;
                        }
                        replaceTop(3);
                        currentIndex = careerLimit;
                        showScreen(27);
                        return;
                    case 41:
                        careerComplete = false;
                        if (isOnlineEnabled()) {
                            replaceTop(3);
                            returnAfterUpload = true;
                            openWaitDialog(62, 6);
                            lobbyClient.requestBoard("", 0, 10, this);
                            return;
                        }
                        replaceTop(3);
                        showScreen(13);
                        return;
                    case 42:
                        if (isReadToEnd()) {
                            showScreen(44);
                            return;
                        }
                        pageDown();
                        return;
                    case 43:
                        if (!isOnlineEnabled()) {
                            // Offline, insertTrackTime returns -1 when the time does not make the
                            // table. The name-entry screen, 48, is shown only when the time
                            // qualifies.
                            if (insertTrackTime(currentIndex, inputText, currentTime, false) != -1) {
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
                        if (!isReadToEnd()) {
                            pageDown();
                            return;
                        }
                        if (!isOnlineEnabled()) {
                            if (insertTrackTime(currentIndex, inputText, currentTime, false) == -1) {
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
                            switch (id) {
                                case 75:
                                case 78:
                                    if (isReadToEnd()) {
                                        showScreen(36);
                                        return;
                                    }
                                    pageDown();
                                    return;
                                case 77:
                                case 79:
                                    if (!isReadToEnd()) {
                                        pageDown();
                                        return;
                                    }
                                    if (careerMode) {
                                        if (!variantCode.equals("SPR") && !variantCode.equals("NXT")) {
                                            showScreen(74);
                                            return;
                                        }
                                        enterWaitDialog(78, 36);
                                        submitScore(getCareerScore(), null, "", true);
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
            switch (id) {
                case 12:
                case 16:
                case 17:
                case 18:
                    if (!isReadToEnd()) {
                        pageDown();
                        // The pending request is dropped as soon as it completes. Only its
                        // completion is needed at this point.
                        if (isReadToEnd()) {
                            leftCommand = null;
                            return;
                        }
                    }
                    break;
                case 69:
                    // In the pause menu, choice 4 resumes the race and saves the settings again if
                    // they could not be saved. Choice 5 opens the confirmation on screen 71.
                    if (choice == 4) {
                        if (settingsUnsaved) {
                            saveSettings(-1);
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
    private int[] spriteDepths;
    private int[] carTimes;
    private int playerPlace;
    private int elapsed;
    private boolean finishFlag;
    private boolean dirty;
    private int lastEvent;
    private int lapNumber;
    private int pendingCount;
    private int lastSpeed;
    private byte[] ringBuffer;
    private int pitchBase;
    private int[] palette;
    private BitmapFont[] itemArray;
    private short[] rowCenterX;
    private byte[] bytesOut;
    private byte[] rowScales;
    private byte[] noteTypes;
    private int[] noteX;
    private short[] firstNote;
    private short[] lastNote;
    private byte[] byteData;
    private int[] eventOffsets;
    private byte[] eventValues;
    private short[] spriteYs;
    private int attempts;
    private int boost;
    private int idleTicks;
    private char[][] driverNames;
    private BitmapFont hudSprite;
    private int checkpoint;
    private char[][] hudLines;
    private int endDelay;
    private int bannerIndex;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int backCommandId;
    private int helpCommandId;
    private int lapIndex;
    private int flashTimer;
    private int countdownLights;
    private int pendingAction;
    private short[] spriteXs;
    private byte[] spriteTypes;
    private int[] rectData;
    private boolean chasing;
    int[] trackCurves;
    int[] trackHills;
    int cameraX;
    int bonusTotal;
    int segmentOffset;

    /**
     * Dispatches a command from a widget by the current screen id; most cases only react to one
     * specific command object and ignore others.
     */
    public final void handleAction(BitmapFont widget, int id, Object source) {
        int code = 0;
        switch (id) {
            case 24: {
                if (source != selectCommand) {
                    if (source != backCommand) {
                        // This repeats the test just ruled out above, so this inner branch never
                        // runs; backCommand is handled in the else branch.
                        if (source == backCommand) {
                            if (careerMode) {
                                inputText = new char[code];
                            }
                            showScreen(6);
                        }
                    } else {
                        if (careerMode) {
                            inputText = new char[code];
                        }
                        showScreen(6);
                    }
                } else {
                    if (!careerMode) {
                        currentIndex = levelCap;
                    }
                    showScreen(26);
                }
                break;
            }
            case 19: {
                if (source != cmdYes) break;
                // The result is ignored here; settings are saved only when not in offline mode
                // before the app exits.
                saveSettings(-1);
                if (!offline) {
                    this.saveProgressRecord(-1);
                }
                MainMidlet.instance.destroyApp(true);
                break;
            }
            case 32: {
                if (source != okCommand) break;
                if (careerMode) {
                    showScreen(33);
                    break;
                }
                showScreen(72);
                break;
            }
            case 1: {
                if (source != cmdYes) {
                    if (source == noCommand) {
                        this.setSoundOn(false);
                    }
                } else {
                    this.setSoundOn(true);
                }
                // Leaves for the online menu, the offline screen 5, or screen 23, depending on the
                // settings save and online availability.
                if (this.saveSettings(-1)) {
                    if (this.isOnlineEnabled()) {
                        // A stored non-empty name goes straight to screen 51; otherwise a
                        // connection is opened first.
                        if (this.getNickname(false) != null && this.getNickname(false).length != code) {
                            this.showScreen(51);
                            break;
                        }
                        this.openWaitDialog(51, 56);
                        this.lobbyClient.requestNickname(this);
                        break;
                    }
                    this.showScreen(5);
                    break;
                }
                this.showScreen(23);
                break;
            }
            case 21: {
                if (source == cmdYes) {
                    this.resetCareer();
                    careerMode = true;
                    if (this.isOnlineEnabled() && !offline) {
                        inputText = this.getNickname(false);
                        showScreen(24);
                    } else {
                        registering = true;
                        this.showScreen(22);
                    }
                } else if (source == noCommand) {
                    this.showScreen(6);
                }
                break;
            }
            case 26: {
                if (source == backCommand) {
                    showScreen(24);
                    break;
                }
                if (widget.getSelectedIndex() != 15) break;
                showScreen(28);
                break;
            }
            case 22: {
                if (source == okCommand) {
                    if (userName.length > 0) {
                        inputText = userName;
                        showScreen(24);
                    }
                } else if (source == clearCommand) {
                    this.deleteLetter();
                } else if (source == backCommand) {
                    inputText = new char[code];
                    showScreen(6);
                }
                break;
            }
            case 29: {
                if (source == backCommand) {
                    showScreen(27);
                    break;
                }
                break;
            }
            case 27: {
                if (source == backCommand) {
                    showScreen(6);
                    break;
                }
                if (widget.getSelectedIndex() != 15) break;
                showScreen(29);
                break;
            }
            case 28: {
                if (source != backCommand) break;
                showScreen(26);
                break;
            }
            case 33: {
                if (source != okCommand) break;
                showScreen(27);
                break;
            }
            case 8: {
                showScreen(7);
                break;
            }
            case 25: {
                if (source != backCommand) break;
                showScreen(24);
                break;
            }
            case 49: {
                if (source == cmdYes) {
                    this.resetProgress();
                    this.saveProgress(0);
                }
                showScreen(7);
                break;
            }
            case 9: {
                if (!this.hasCatalogUrl() || source != cmdYes) break;
                this.saveSettings(-1);
                this.saveProgress(-1);
                openUrl(MainMidlet.instance.getAppProperty("UNITYGAMECATALOGURL"));
                break;
            }
            case 17: 
            case 0: {
                if (source != backCommand) break;
                showScreen(15);
                break;
            }
            default: {
                if (this.isOnlineEnabled()) {
                    switch (id) {
                        case 82: 
                        case 81: {
                            if (source == okCommand) {
                                this.replaceTop(6);
                                break;
                            }
                            // Screen 82 maps to 31 and 81 to 30.
                            int screen = id != 82 ? 30 : 31;
                            showScreen(screen);
                            break;
                        }
                        case 52: {
                            if (source != selectCommand) break;
                            if (widget.getSelectedIndex() != 0) {
                                offline = true;
                                showScreen(5);
                                break;
                            }
                            showScreen(53);
                            break;
                        }
                        case 58: {
                            if (source != selectCommand) {
                                showScreen(65);
                                break;
                            }
                            // The list counts down from 10: the first entry rates the game 10.
                            int rating = 10 - widget.getSelectedIndex();
                            this.openWaitDialog(58, 58);
                            this.lobbyClient.requestRating(rating, null, this);
                            break;
                        }
                        case 53: {
                            if (source == selectCommand) {
                                // These carrier codes need the password screen 54 before logging
                                // in; others log in with the name only.
                                if (variantCode.equals("CNG") || variantCode.equals("SPR") || variantCode.equals("NXT")) {
                                    showScreen(54);
                                } else {
                                    this.openWaitDialog(53, 53);
                                    this.lobbyClient.requestSubmit(new String(userName), null, this);
                                }
                                break;
                            }
                            if (source == clearCommand) {
                                this.deleteLetter();
                                break;
                            }
                            if (source != backCommand) break;
                            showScreen(52);
                            break;
                        }
                        case 85: {
                            if (source != okCommand) break;
                            this.replaceTop(6);
                            break;
                        }
                        case 54: {
                            if (source == selectCommand) {
                                this.openWaitDialog(54, 54);
                                this.lobbyClient.requestSubmit(new String(userName), new String(userPassword), this);
                                break;
                            }
                            if (source == clearCommand) {
                                this.deleteDigit();
                                break;
                            }
                            if (source != backCommand) break;
                            showScreen(53);
                            break;
                        }
                        case 50: {
                            if (source != cancelCommand) break;
                            this.restartLobby();
                            showScreen(backScreenId);
                            break;
                        }
                        case 84: 
                        case 83: {
                            if (source != cmdYes) {
                                if (source != noCommand) break;
                                this.replaceTop(6);
                                break;
                            }
                            // activeObject 12 uses local scores; any other value fetches online
                            // scores for the track keyed by currentIndex.
                            if (activeObject != 12) {
                                code = id != 84 ? 81 : 82;
                                this.openWaitDialog(code, 85);
                                this.lobbyClient.requestBoard(new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(), 0, 1, this);
                                break;
                            }
                            code = id != 84 ? 81 : 82;
                            this.openWaitDialog(code, 85);
                            this.requestGhost();
                            break;
                        }
                        case 51: {
                            int selected = widget.getSelectedIndex();
                            if (selected == 0) {
                                offline = false;
                                showScreen(5);
                                break;
                            }
                            if (selected != 1) break;
                            offline = true;
                            showScreen(5);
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
                this.queueAction(0);
                this.queueAction(4);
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
                    this.rectData = null;
                    this.spriteTypes = null;
                    this.firstNote = null;
                    this.lastNote = null;
                    this.trackCurves = null;
                    this.spriteOffsets = null;
                    this.indices = null;
                    this.trackHills = null;
                    this.itemArray = null;
                    this.noteOffsets = null;
                    this.noteTypes = null;
                    this.noteX = null;
                    this.byteData = null;
                    this.eventOffsets = null;
                    this.eventValues = null;
                    this.spriteYs = null;
                    this.spriteXs = null;
                    this.cameraSprite = null;
                    this.spriteDepths = null;
                    this.rowCenterX = null;
                    this.bytesOut = null;
                    this.rowScales = null;
                    this.backgroundImage = null;
                    this.palette = null;
                    this.carSprite = null;
                    this.shadowSprite = null;
                    this.boxB = null;
                    this.boxVel = null;
                    this.rivalSkills = null;
                    this.rivalCount = 0;
                    this.rivalOnTrack = false;
                    this.hudSprite = null;
                    this.freeResources();
                }
                this.leftCommand = null;
                this.rightCommand = null;
                this.queueAction(4);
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
                            this.releaseResources();
                            // tipIndex cycles 0..5, so the increment from its initial -1 first
                            // yields 0.
                            tipIndex = ++tipIndex % 6;
                            if (!careerMode) {
                                // Outside career mode the values that map to 90 and 91 are skipped;
                                // the two checks run in order so a skip landing on 91 is skipped
                                // again.
                                if (88 + tipIndex == 90) {
                                    ++tipIndex;
                                }
                                if (88 + tipIndex == 91) {
                                    ++tipIndex;
                                }
                            }
                            // The value mapping to 93 is only allowed once currentIndex reaches 8;
                            // before that it wraps back to 0.
                            if (currentIndex < 8 && 88 + tipIndex == 93) {
                                tipIndex = 0;
                            }
                            if (src == 3) {
                                this.menuTexts = null;
                                this.freeResources();
                            }
                            BitmapFont.clearCache();
                            this.queueAction(8);
                            this.queueAction(6);
                            this.queueAction(9);
                            // History slot 7 is recorded outside career mode, or in career mode only
                            // while ghostRace is set.
                            if (!careerMode || ghostRace) {
                                this.queueAction(7);
                            }
                            this.queueAction(13);
                            this.queueAction(10);
                            this.queueAction(12);
                            this.queueAction(11);
                            this.queueAction(5);
                        }
                        this.stopSound(0, true);
                        this.leftCommand = null;
                        this.rightCommand = null;
                    } else if (dest == 10) {
                        if (!careerMode) {
                            if (this.isOnlineEnabled() && !offline) {
                                if (variantCode.equals("SPR") || variantCode.equals("NXT")) {
                                    this.enterWaitDialog(79, this.advanceRound());
                                    this.submitScore(currentTime, joinIntsToString(checkpointTimes), new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(), false);
                                } else {
                                    showScreen(76);
                                }
                            } else {
                                showScreen(this.advanceRound());
                            }
                        } else if (this.isOnlineEnabled() && !offline) {
                            if (variantCode.equals("SPR") || variantCode.equals("NXT")) {
                                this.enterWaitDialog(79, 80);
                                this.submitScore(currentTime, joinIntsToString(checkpointTimes), new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(), false);
                            } else {
                                showScreen(76);
                            }
                        } else {
                            showScreen(36);
                        }
                    }
                } else if (src == 6) {
                    this.enterState(1);
                    if (pauseRequested) {
                        pauseRequested = false;
                        this.pushStack(4);
                    }
                } else if (src == 4) {
                    this.stopSound(0, true);
                }
                break;
            }
            case 4: {
                if (src != 5 && src != 6) break;
                if (src == 5) {
                    clearMenu();
                }
                showScreen(69);
                break;
            }
            case 1: {
                this.queueAction(14);
                this.queueAction(18);
                this.queueAction(1);
                this.queueAction(2);
                this.queueAction(19);
                this.queueAction(16);
                this.queueAction(0);
                this.queueAction(15);
                this.queueAction(17);
                this.queueAction(3);
                this.queueAction(4);
                break;
            }
            case 3: {
                if (src == 2) {
                    showScreen(6);
                    break;
                }
                // Language -1 means none chosen yet, so screen 0 (the choice) is shown instead of 1.
                if (src == 1) {
                    if (chosenLanguage != -1) {
                        showScreen(1);
                        break;
                    }
                    showScreen(0);
                    break;
                }
                if (src != 7) {
                    if (src != 8) {
                        if (src != 9) break;
                        showScreen(pendingAction);
                        break;
                    }
                    showScreen(1);
                    break;
                }
                showScreen(7);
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
                resetRace();
                this.currentSegment = 0;
                // Distances are fixed-point with 12 fractional bits; the race starts 20 units
                // behind the line, i.e. -81920.
                int startOffset = -(20 << 12);
                this.segmentOffset = startOffset;
                this.elapsed = 0 << 12;
                this.finished = false;
                this.dirty = false;
                // Masking the sign bit keeps the value non-negative so the modulo gives 0, 1 or 2.
                this.lapNumber = (this.random.nextInt() & Integer.MAX_VALUE) % 3;
                this.pitchBase = 0;
                resetCar();
                if (!careerMode || ghostRace) {
                    this.startRivals(0);
                }
                GameCanvas.cameraHeight = 40 << 12;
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
                this.leftCommand = pauseCommand;
                this.rightCommand = null;
                this.countdownLights = -1;
                this.pendingCount = 500;
                break;
            }
            // States 2..7 form the start countdown; countdownLights becomes 0..5, and the sound is
            // skipped at 0 or while screen 4 is on top.
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: {
                this.countdownLights = newState - 2;
                if (this.countdownLights != 0 && this.peekStack() != 4) {
                    playSound(8, newState);
                }
                this.pendingCount += 500;
                break;
            }
            case 8: {
                if (previous == 7) {
                    this.countdownLights = 0;
                    this.pendingCount += 500;
                    playSound(7, newState);
                    setCarMode(2);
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
                playSound(5, 0);
                this.endDelay = 1000;
                short[] frameData = hudSprite.getData();
                this.bannerIndex = frameData[164];
                this.clipWidth = frameData[166];
                this.clipHeight = frameData[167];
                // Centres the banner vertically over the car: top plus scaled 20480 offset, minus
                // half the car's frame height (entry 3 of its 7-value record) and half the clip
                // height.
                this.clipY = viewTop() + GameCanvas.fixedMul(playerOffset, 20480) - carSprite.getData()[3 + carFrame * 7 + 3] / 2 - this.clipHeight / 2;
                break;
            }
            case 11: {
                if (careerMode) {
                    // In career mode the finishing position comes from assignSlots, which is
                    // zero-based, hence the plus one.
                    finishPlace = this.assignSlots() + 1;
                }
                if (finishPlace == 1) {
                    playSound(4, 0);
                    // A win shows its message for 7 s; any other place for 3 s.
                    this.showMessage(getText(238, this.driverNames, 2), 7000, null, 0);
                } else {
                    this.showMessage(getText(236, this.driverNames, 2), 3000, null, 0);
                }
                selectedItem = -1;
                break;
            }
            case 12: {
                playSound(1, 0);
                this.showMessage(getText(240, this.driverNames, 2), 1000, null, 0);
                break;
            }
            case 13: {
                playSound(1, 0);
                this.showMessage(getText(239, this.driverNames, 2), 1000, null, 0);
                break;
            }
            case 14: {
                if (careerMode) {
                    showScreen(45);
                    break;
                }
                if (currentIndex < 15) {
                    showScreen(46);
                    break;
                }
                showScreen(47);
            }
        }
    }

    protected final void onTrackEvent(int type, int segment) {
        switch (type) {
            case 0: 
            case 1: {
                // checkpointTimes is indexed by checkpoint before the increment below, so it must
                // hold at least as many slots as checkpoints in the race.
                this.checkpointTimes[this.checkpoint] = this.currentTime;
                this.backCommandId = posA[1];
                if (!careerMode) {
                    // Type 0 is the final checkpoint and ends the race through state 11; any other
                    // type extends the time limit by 42 seconds.
                    if (type != 0) {
                        this.cursorIndex += 42 * 1000;
                        this.showMessage(getText(237, this.driverNames, 2), 2000, null, 16760350);
                    } else {
                        this.enterState(11);
                    }
                } else {
                    // Segment time is this checkpoint's time minus the previous checkpoint's
                    // stored time; at checkpoint 0 there is no earlier entry, so the whole current
                    // time counts.
                    int segmentTime = this.currentTime - (this.checkpoint > 0 ? this.checkpointTimes[this.checkpoint - 1] : 0);
                    // The target is the gap between consecutive reference times, taken from
                    // baseLevels once ghostRace is set and from indices otherwise, so it compares
                    // like with like against segmentTime.
                    int targetSegment = this.ghostRace ? this.baseLevels[this.checkpoint] - (this.checkpoint > 0 ? this.baseLevels[this.checkpoint - 1] : 0) : this.indices[this.checkpoint] - (this.checkpoint > 0 ? this.indices[this.checkpoint - 1] : 0);
                    int segmentDelta = segmentTime - targetSegment;
                    // Example: segmentTime 12000 against targetSegment 12500 gives delta -500, so
                    // mark 1; a delta of 0 gives 3, never 0, so every reached checkpoint leaves a
                    // nonzero mark.
                    int mark = segmentDelta != 0 ? (segmentDelta < 0 ? 1 : 2) : 3;
                    // two bits per checkpoint: 1 faster, 2 slower, 3 equal
                    this.helpCommandId |= mark << (this.checkpoint << 1);
                    // Unlike segmentDelta, this compares the running total with the cumulative
                    // reference time, so the message shows the overall lead or deficit.
                    int totalDelta = this.ghostRace ? this.currentTime - this.baseLevels[this.checkpoint] : this.currentTime - this.indices[this.checkpoint];
                    // Colour is chosen by sign of the total delta: a negative (ahead) value, a
                    // positive (behind) value and an exact tie each get their own RGB.
                    int color = totalDelta != 0 ? (totalDelta < 0 ? 6618927 : 16717865) : 16735488;
                    if (type != 0) {
                        int sound = segmentDelta <= 0 ? 3 : 2;
                        playSound(sound, 0);
                        this.showMessage(this.formatTimeString(totalDelta, this.charTable, true), 2000, null, color);
                    } else {
                        this.enterState(11);
                    }
                }
                // Incremented after both branches so the next call reads this checkpoint's time as
                // checkpointTimes[checkpoint - 1].
                ++this.checkpoint;
                break;
            }
            // Keeping lastSpeed before halving lets case 3 grade the bonus on the speed at the
            // moment of the event, not the reduced speed.
            case 2: {
                if (careerMode) {
                    this.lastEvent = 2;
                    this.lastSpeed = speed;
                }
                speed /= 2;
                shake = 24576;
                break;
            }
            case 3: 
            case 5: {
                if (careerMode) {
                    int bonus = 0;
                    this.lastEvent = -1;
                    // Surface types 6 and 7 never earn a bonus, but the message still shows 0 and
                    // counters below still reset.
                    if (mode != 7 && mode != 6) {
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
                        } else if (speed >= 204800) {
                            bonus = 2000;
                        } else if (speed >= 184320) {
                            bonus = 1500;
                        } else if (speed >= 163840) {
                            bonus = 1000;
                        } else if (speed >= 102400) {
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
                if (careerMode) {
                    this.lastEvent = 4;
                    this.finishFlag = false;
                    this.boost = segment;
                }
                break;
            }
        }
    }

   private boolean ready;
   private int[] trackValues;
   private int counter;
   private short[] shortTable;
   private int tick;
   private int stepIndex;
   private int stepCount;
   private boolean jumpStarted;
   private int scrollOffset;
   private int elapsed2;
   private int fuel;
   private int itemCount;
   private int baseDistance;
   private int lastMarker;
   private int splitIndex;
   private int queuedTotal;
   private BitmapFont textStyle;
   private BitmapFont menuStyle;
   // Language block 1 again, for the pause screen: set with menuTexts, not cleared when a race starts.
   private char[][] pauseTexts;
   private int columnGap;
   private Image background;
   private Image icon;
   private int bestRank;
   private int positionDelta;
   private int signFrame;
   private char[] upArrowText;
   private char[] downArrowText;
   private boolean flashOn;
   private int[] actionQueue;
   private int queueHead;
   private int queuedCount;
   int[] trackSplits;
   int[] ghostTimes;
   int nextCurveSign;
   int[] barLevels;
   int qualifyingPlace;
   int lastScore;

   /**
    * Called once per frame with delta, the elapsed milliseconds; timers below count down by delta.
    */
   public final void updateGame(int delta) {
      // Only while loading actions are queued; when the queue is empty, queuedTotal is reset to 0
      // instead.
      if (this.queuedCount > 0) {
         long startTime = System.currentTimeMillis();

         // run queued loading steps for at most 100 ms per frame
         do {
            // queueHead is the head of a circular queue over actionQueue, and queuedCount is
            // the number of actions still pending.
            int action = this.actionQueue[this.queueHead];
            switch(action) {
            case 0:
               this.texts = this.loadTable(0);
               break;
            case 1: {
               // Reads the application property from the MIDlet; the result is null when the
               // property is not set.
               this.demoProperty = MainMidlet.instance.getAppProperty("UNITYDEMOMODE");
               // square roots of 0..256 in 16.16 fixed point
               GameCanvas.sqrtTable = new long[]{0L, 65536L, 92682L, 113512L, 131072L, 146543L, 160530L, 173392L, 185364L,
                       196608L, 207243L, 217358L, 227023L, 236293L, 245213L, 253820L, 262144L, 270212L,
                       278046L, 285665L, 293086L, 300324L, 307391L, 314300L, 321060L, 327680L, 334169L,
                       340535L, 346784L, 352922L, 358955L, 364889L, 370728L, 376476L, 382137L, 387716L,
                       393216L, 398640L, 403991L, 409272L, 414486L, 419635L, 424722L, 429748L, 434717L,
                       439629L, 444487L, 449292L, 454047L, 458752L, 463410L, 468021L, 472587L, 477109L,
                       481589L, 486028L, 490427L, 494786L, 499107L, 503392L, 507640L, 511853L, 516031L,
                       520176L, 524288L, 528368L, 532417L, 536435L, 540424L, 544383L, 548314L, 552216L,
                       556091L, 559940L, 563762L, 567558L, 571330L, 575076L, 578798L, 582497L, 586172L,
                       589824L, 593454L, 597061L, 600647L, 604212L, 607756L, 611279L, 614782L, 618265L,
                       621729L, 625174L, 628599L, 632006L, 635395L, 638766L, 642119L, 645455L, 648773L,
                       652075L, 655360L, 658629L, 661881L, 665118L, 668339L, 671544L, 674734L, 677910L,
                       681070L, 684216L, 687347L, 690465L, 693568L, 696657L, 699733L, 702795L, 705844L,
                       708880L, 711903L, 714913L, 717911L, 720896L, 723869L, 726829L, 729778L, 732715L,
                       735640L, 738553L, 741455L, 744346L, 747225L, 750094L, 752951L, 755798L, 758634L,
                       761460L, 764275L, 767079L, 769874L, 772658L, 775432L, 778197L, 780952L, 783697L,
                       786432L, 789158L, 791875L, 794582L, 797280L, 799969L, 802649L, 805320L, 807982L,
                       810636L, 813280L, 815917L, 818544L, 821164L, 823775L, 826378L, 828972L, 831559L,
                       834137L, 836708L, 839270L, 841825L, 844372L, 846912L, 849444L, 851968L, 854485L,
                       856994L, 859497L, 861991L, 864479L, 866960L, 869433L, 871900L, 874359L, 876812L,
                       879258L, 881697L, 884129L, 886555L, 888974L, 891386L, 893792L, 896191L, 898584L,
                       900971L, 903351L, 905726L, 908093L, 910455L, 912811L, 915160L, 917504L, 919842L,
                       922173L, 924499L, 926819L, 929133L, 931442L, 933744L, 936041L, 938333L, 940619L,
                       942899L, 945174L, 947443L, 949707L, 951965L, 954219L, 956466L, 958709L, 960946L,
                       963179L, 965406L, 967627L, 969844L, 972056L, 974263L, 976464L, 978661L, 980853L,
                       983040L, 985222L, 987399L, 989572L, 991740L, 993903L, 996061L, 998215L, 1000364L,
                       1002508L, 1004648L, 1006783L, 1008914L, 1011040L, 1013162L, 1015279L, 1017392L,
                       1019501L, 1021605L, 1023705L, 1025801L, 1027892L, 1029979L, 1032062L, 1034141L,
                       1036215L, 1038286L, 1040352L, 1042414L, 1044472L, 1046526L, 1048576L};
               // Everything from here to the end of this case is one-time setup for fonts, scores
               // and input.
               this.random = new Random();
               this.currentMenu = new BitmapFont(false);
               this.focusIndex = -1;
               this.shortBuffer = new short[40];
               this.inputText = new char[0];
               this.setSoundOn(false);
               // Each code string is registered separately, so their order is the order in which
               // addCode sees them.
               this.addCode("#3000");
               this.addCode("#8463");
               this.addCode("#1983");
               this.addCode("#1989");
               this.addCode("#7469");
               this.addCode("#2769");
               this.addCode("#6736");
               this.addCode("#2264");
               // Starts with a placeholder entry that has index -1 and empty texts.
               this.setPendingUpload(-1, "", "");
               this.parkedScore = -1;
               this.setLanguage(-1);
               this.resetBuffers();
               this.maxNameLength = 8;
               this.textStyle = new BitmapFont(72, false);
               this.menuStyle = new BitmapFont(73, false);
               char[] text = new char[1];
               // 48..57 are the character codes of '0'..'9'.
               int digit = 48;

               // widest digit decides the column width
               while(digit <= 57) {
                  text[0] = (char)digit;
                  int w = this.menuStyle.charsWidth(text, 0, 1);
                  if (w > this.columnGap) {
                     this.columnGap = w;
                  }

                  ++digit;
               }

               text[0] = ':';
               // Colon and dot widths are measured separately because they may differ from the
               // digit width in columnGap.
               this.colonWidth = this.menuStyle.charsWidth(text, 0, 1);
               text[0] = '.';
               this.dotWidth = this.menuStyle.charsWidth(text, 0, 1);
               this.nameTable = new char[10][];
               this.nameScores = new int[10];
               // The default table is written only when no high scores are stored yet, so saved scores
               // are never overwritten here.
               if (this.countHighScores() == 0) {
                  this.insertHighScore("ACE".toCharArray(), 100000);
                  this.insertHighScore("VIPER".toCharArray(), 90000);
                  this.insertHighScore("MAX DV".toCharArray(), 80000);
                  this.insertHighScore("DASH".toCharArray(), 70000);
                  this.insertHighScore("FLINT".toCharArray(), 60000);
                  this.insertHighScore("GUS".toCharArray(), 40000);
                  this.insertHighScore("KIT M".toCharArray(), 20000);
                  this.insertHighScore("KIT R".toCharArray(), 10000);
                  this.insertHighScore("ORSON".toCharArray(), 5000);
                  this.insertHighScore("ZAK".toCharArray(), 1000);
               }

               // With the option set, each of the 16 tracks gets a single row; otherwise each gets
               // 10 named rows.
               if (this.isOnlineEnabled()) {
                  this.trackNames = new char[16][][];
                  this.trackTimes = new int[16][];

                  for(int i = 0; i < 16; ++i) {
                     this.trackNames[i] = new char[1][];
                     this.trackTimes[i] = new int[1];
                     this.insertTrackTime(i, "LOEB".toCharArray(), 360000, true);
                  }
               } else {
                  this.trackNames = new char[16][][];
                  this.trackTimes = new int[16][];

                  for(int i = 0; i < 16; ++i) {
                     this.trackNames[i] = new char[10][];
                     this.trackTimes[i] = new int[10];
                     String[] names = new String[]{
                     "Ace",
                     "Viper",
                     "Max DV",
                     "Dash",
                     "Flint",
                     "Gus",
                     "Kit M",
                     "Kit R",
                     "Orson",
                     "Zak"};
                     // One base score per track, with 16 entries indexed by i; the array length
                     // must stay equal to the track count.
                     int[] scores = new int[]{106600, 102950, 101050, 115600, 113000, 109000, 125700, 117700, 117000, 130000, 139960, 132240, 135210, 137060, 136270, 145800};

                     for(int j = 0; j < 10; ++j) {
                        // Each later name scores 2% more than the one before it. For example,
                        // track 0 with j=3 gives 106600*106/100 = 112996.
                        this.insertTrackTime(i, names[j].toCharArray(), scores[i] * (100 + (j << 1)) / 100, true);
                     }
                  }
               }

               this.resetBestSplits();
               break;
            }
            case 2:
            case 4:
               if (action == 2) {
                  this.splashImage = BitmapFont.loadImage("/licensor.png");
                  // Keeps the licence image up for 10 units of itemCount.
                  this.itemCount = 10;
               } else {
                  this.pauseTexts = this.loadTable(1);
                  this.menuTexts = this.pauseTexts;
                  if (this.icon == null) {
                     this.icon = BitmapFont.loadImage("/title.png");
                  }

                  // Clears the cache only after the title image is loaded.
                  BitmapFont.clearCache();
               }
               break;
            case 3: {
               // The number of slots is half the length of the path/type pair list, which gives
               // 12.
               int sampleCount = new String[]{"/menu.mid", "audio/midi", "/lose.mid", "audio/midi",
                       "/split_down.mid", "audio/midi", "/split_up.mid", "audio/midi", "/win_edit.mid",
                       "audio/midi", "/reward.mid", "audio/midi", "", "audio/amr", "/beep_high.mid",
                       "audio/midi", "/beep_low.mid", "audio/midi", "", "audio/amr", "", "audio/amr", "",
                       "audio/amr"}.length / 2;
               this.sampleData = new byte[sampleCount][];
               this.sampleTypes = new String[sampleCount];
               this.sampleFlags = new int[sampleCount];

               for(int sampleIndex = 0; sampleIndex < sampleCount; ++sampleIndex) {
                  // Every sample slot starts with flag 1, even when it has no file.
                  this.sampleFlags[sampleIndex] = 1;
               }

               this.sampleSlot = -1;
               this.samplePriority = -1;
               this.sampleLock = new Object();
               String[] sampleList = new String[24];
               sampleList[0] = "/menu.mid";
               sampleList[1] = "audio/midi";
               sampleList[2] = "/lose.mid";
               sampleList[3] = "audio/midi";
               sampleList[4] = "/split_down.mid";
               sampleList[5] = "audio/midi";
               sampleList[6] = "/split_up.mid";
               sampleList[7] = "audio/midi";
               sampleList[8] = "/win_edit.mid";
               sampleList[9] = "audio/midi";
               sampleList[10] = "/reward.mid";
               sampleList[11] = "audio/midi";
               sampleList[12] = "";
               sampleList[13] = "";
               sampleList[14] = "/beep_high.mid";
               sampleList[15] = "audio/midi";
               sampleList[16] = "/beep_low.mid";
               sampleList[17] = "audio/midi";
               sampleList[18] = "";
               sampleList[19] = "";
               sampleList[20] = "";
               sampleList[21] = "";
               sampleList[22] = "";
               sampleList[23] = "";
               String[] samples = sampleList;

               // pairs of resource path and content type; empty paths are skipped
               for(int i = 0; i < samples.length; i += 2) {
                  // The comparison uses reference identity with the literal "" and matches the
                  // empty entries above; a slot that is already loaded is not loaded again.
                  if (samples[i] != "" && this.sampleData[i / 2] == null) {
                     this.addSample(samples[i], samples[i + 1], i / 2);
                  }
               }
               break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 19:
               switch(action) {
               case 5:
                  this.driverNames = this.loadTable(2);
                  break;
               case 6:
                  this.loadCarSprites();
                  break;
               case 7:
                  this.loadRivalSprites();
                  break;
               case 8:
                  this.resetRace();
                  // columnCount is reset here because case 9 adds each segment length onto it.
                  this.columnCount = 0;
                  // The sprite lists hold up to 15 sprites a frame.
                  this.spriteXs = new short[15];
                  this.spriteYs = new short[15];
                  this.spriteTypes = new byte[15];
                  this.spriteDepths = new int[15];
                  this.rectData = new int[6];
                  this.distance = -1;
                  this.elapsed2 = -1;
                  this.lastMarker = -1;
                  this.fuel = -1;
                  GameCanvas.vectorPool = new int[10][];

                  for(int slot = 0; slot < GameCanvas.vectorPool.length; ++slot) {
                     GameCanvas.vectorPool[slot] = new int[3];
                  }

                  // poolTop starts at the last slot: all ten vectors are free.
                  GameCanvas.poolTop = GameCanvas.vectorPool.length - 1;
                  break;
               case 9: {
                  // currentIndex picks the track file, from /track0.bin onward.
                  int activeTrack = this.currentIndex;

                  try {
                     DataInputStream in = BitmapFont.openStream("/track" + activeTrack + ".bin");

                     try {
                        // File layout, in order: segment list, sequence, shapes, notes, events,
                        // palette, base levels, sprite id, flag, 4 bonuses, splits, bonuses.
                        // Changing the read order breaks parsing.
                        int segmentCount = in.readUnsignedByte();
                        this.ringBuffer = new byte[segmentCount];

                        for(int i = 0; i < segmentCount; ++i) {
                           this.ringBuffer[i] = in.readByte();
                        }

                        // One extra slot per segment table; -1 marks a segment with no note yet.
                        this.firstNote = new short[segmentCount + 1];
                        this.lastNote = new short[segmentCount + 1];

                        for(int i = 0; i < segmentCount + 1; ++i) {
                           this.firstNote[i] = -1;
                           this.lastNote[i] = -1;
                        }

                        int skillCount = in.readUnsignedByte();
                        byte[] skills = new byte[skillCount];

                        for(int i = 0; i < skillCount; ++i) {
                           skills[i] = in.readByte();
                        }

                        // The skills are always read, so the stream stays aligned, but it is
                        // applied only outside career mode.
                        if (!this.careerMode) {
                           this.loadRivalSkills(skillCount, skills);
                        }

                        int shapeCount = in.readUnsignedByte();
                        this.codeLengths = new int[shapeCount];
                        this.arcLengths = new int[shapeCount];
                        this.angleTable = new int[shapeCount];

                        // each shape is straight, an arc or a turn; its length follows from that
                        for(int i = 0; i < shapeCount; ++i) {
                           // The first byte of each shape record is skipped.
                           in.readUnsignedByte();
                           short degrees = in.readShort();
                           short radius = in.readShort();
                           int startAngleUnits = in.readUnsignedByte();
                           if (radius == 0 && degrees == 0) {
                              // A straight shape: length = units << 13. For example, 3 units gives
                              // 24576.
                              this.codeLengths[i] = startAngleUnits << 13;
                           } else if (radius != 0) {
                              // An arc: the radius goes into 20.12 form and is stored in
                              // arcLengths, then multiplied by the fixed-point constant, divided
                              // by 64 and scaled by the unit count.
                              int arcLength = GameCanvas.fixedMul(Math.abs(this.arcLengths[i] = radius << 12), 25735) / 64 * startAngleUnits;
                              this.codeLengths[i] = arcLength;
                           } else {
                              // A turn with zero radius: same as above, but the angle goes into
                              // angleTable and the divisor is 16.
                              int arcLength = GameCanvas.fixedMul(Math.abs(this.angleTable[i] = degrees << 12), 25735) / 16 * startAngleUnits;
                              this.codeLengths[i] = arcLength;
                           }
                        }

                        short noteCount = in.readShort();
                        this.noteOffsets = new int[noteCount];
                        this.noteTypes = new byte[noteCount];
                        this.noteX = new int[noteCount];

                        for(int i = 0; i < noteCount; ++i) {
                           int cachedType = in.readUnsignedByte();
                           byte noteOffset = in.readByte();
                           int segmentIndex = in.readUnsignedByte();
                           // Progress is a byte shifted by 12, so 255 gives 1044480.
                           int progress = in.readUnsignedByte() << 12;
                           int segmentLength = this.codeLengths[segmentIndex];
                           // Position = progress / (length/2) * length, which is about twice the
                           // progress; a length under 2 makes the divisor zero.
                           int position = GameCanvas.fixedMul(GameCanvas.fixedDiv(progress, segmentLength / 2), segmentLength);
                           // lapNumber is decremented only when the type is 15..17, and the note
                           // that finds it at 0 becomes lastEvent.
                           if ((cachedType == 15 || cachedType == 16 || cachedType == 17) && this.lapNumber-- == 0) {
                              this.lastEvent = i;
                              int accumulatedLength = 0;

                              // Adds up the lengths of the segments before the first occurrence of
                              // this segment in ringBuffer; the loop has no end bound if the
                              // segment is absent.
                              for(int s = 0; this.ringBuffer[s] != segmentIndex; ++s) {
                                 accumulatedLength += this.codeLengths[this.ringBuffer[s]];
                              }

                              this.cameraX = accumulatedLength + position;
                           }

                           int clamped;
                           // Keeps the stored offset within the segment's length.
                           if (position > segmentLength) {
                              clamped = segmentLength;
                           } else {
                              clamped = position;
                           }

                           // Note offset (a signed byte) << 14, divided by 50. For example, 25
                           // gives 8192.
                           int time = (noteOffset << 14) / 50;
                           // firstNote keeps the first note index for each segment and lastNote
                           // keeps the last one.
                           if (this.firstNote[segmentIndex] == -1) {
                              this.firstNote[segmentIndex] = (short)i;
                           }

                           this.lastNote[segmentIndex] = (short)i;
                           this.noteOffsets[i] = clamped;
                           this.noteTypes[i] = (byte)cachedType;
                           this.noteX[i] = time;
                        }

                        short eventCount = in.readShort();
                        this.byteData = new byte[eventCount];
                        this.eventOffsets = new int[eventCount];
                        this.eventValues = new byte[eventCount];

                        for(int i = 0; i < eventCount; ++i) {
                           int eventType = in.readUnsignedByte();
                           int segmentIndex = in.readUnsignedByte();
                           int progress = in.readUnsignedByte() << 12;
                           int segmentLength = this.codeLengths[segmentIndex];
                           int position = GameCanvas.fixedMul(GameCanvas.fixedDiv(progress, segmentLength / 2), segmentLength);
                           this.byteData[i] = (byte)segmentIndex;
                           this.eventOffsets[i] = position;
                           this.eventValues[i] = (byte)eventType;
                        }

                        // columnCount becomes the total track length across all listed segments.
                        for(int i = 0; i < segmentCount; ++i) {
                           this.columnCount += this.codeLengths[this.ringBuffer[i]];
                        }

                        this.barLevels = new int[4];
                        int[] splitTypes = new int[]{1};
                        int covered = 0;

                        // The first three bar levels are successive distances to type-1 notes; the
                        // last gets whatever length remains.
                        for(int i = 0; i < this.barLevels.length - 1; ++i) {
                           int split = this.findNextEvent(splitTypes, this.columnCount, 0, covered)[0];
                           covered += split;
                           this.barLevels[i] = split;
                        }

                        this.barLevels[this.barLevels.length - 1] = this.columnCount - covered;
                        this.palette = new int[in.readUnsignedByte()];

                        for(int i = 0; i < this.palette.length; ++i) {
                           this.palette[i] = in.readInt();
                        }

                        this.trackValues = new int[in.readUnsignedByte()];

                        for(int i = 0; i < this.trackValues.length; ++i) {
                           this.trackValues[i] = in.readInt();
                        }

                        this.qualifyingPlace = in.readUnsignedByte();
                        this.autoAdvance = in.readBoolean();
                        this.indices = new int[4];

                        for(int i = 0; i < 4; ++i) {
                           this.indices[i] = in.readInt();
                        }

                        this.trackSplits = new int[in.readUnsignedByte()];

                        for(int i = 0; i < this.trackSplits.length; ++i) {
                           this.trackSplits[i] = in.readInt();
                        }

                        this.ghostTimes = new int[in.readUnsignedByte()];

                        for(int i = 0; i < this.ghostTimes.length; ++i) {
                           this.ghostTimes[i] = in.readInt();
                        }
                     } finally {
                        in.close();
                     }
                  } catch (Exception ex) {
                     // a missing or broken track file leaves the track data as it is
                  }
                  break;
               }
               case 10:
                  // From here on, action holds the track index and no longer the queued action.
                  action = this.currentIndex;
                  // Elements are loaded once; a loaded cameraSprite is kept.
                  if (this.cameraSprite == null) {
                     String spriteList = null;
                     String elementsFile = null;
                     switch(action) {
                     case 0:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png";elementsFile = "/MountainTrackElements.uspac";break;
                     case 1:
                        spriteList = "/FirTreeSnow_s.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png";elementsFile = "/SnowTrackElements.uspac";break;
                     case 2:
                        spriteList = "/FirTreeSnow_s.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png";elementsFile = "/NorwayTrackElements.uspac";break;
                     case 3:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeNoLeaves.png,/Spectators2.png,/cactus.png,/Shrub.png";elementsFile = "/MexicoTrackElements.uspac";break;
                     case 4:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png,/Boulder.png";elementsFile = "/PortugalTrackElements.uspac";break;
                     case 5:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Spectators2.png,/DeciduousTree.png,/Shrub.png";elementsFile = "/ArgentinaTrackElements.uspac";break;
                     case 6:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/ItalyTrackElements.uspac";break;
                     case 7:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/GreeceTrackElements.uspac";break;
                     case 8:
                        spriteList = "/FirTree.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png,/Shrub.png";elementsFile = "/FinlandTrackElements.uspac";break;
                     case 9:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/GermanyTrackElements.uspac";break;
                     case 10:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/NewZealandTrackElements.uspac";break;
                     case 11:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/SpainTrackElements.uspac";break;
                     case 12:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/CrashedCar.png,/FencePost.png,/TreeStump.png,/Shrub.png,/Spectators2.png,/DeciduousTree.png";elementsFile = "/FranceTrackElements.uspac";break;
                     case 13:
                        spriteList = "/FirTree.png,/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/Boulder.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/LogStack.png,/TreeStump.png,/Shrub.png,/CrashedCar.png";elementsFile = "/JapanTrackElements.uspac";break;
                     case 14:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FencePost.png,/LogStack.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png,/FallenLog.png,/CrashedCar.png";elementsFile = "/IrelandTrackElements.uspac";break;
                     case 15:
                        spriteList = "/CrashNetting_Green.png,/CrashNetting_Red.png,/CrashNetting_Yellow.png,/Spectators.png,/FinishMarker.png,/SplitMarker.png,/HayBale.png,/FallenLog.png,/CrashedCar.png,/FencePost.png,/LogStack.png,/TreeStump.png,/TreeNoLeaves.png,/Shrub.png";elementsFile = "/WalesTrackElements.uspac";break;
                     }

                     // If the track index is outside 0..15, both names are still null here.
                     this.cameraSprite = new BitmapFont(elementsFile, spriteList);
                  }
                  break;
               case 11:
                  action = this.currentIndex;
                  String bgFilename = null;
                  switch(action) {
                  case 0:
                     bgFilename = "/MonteCarloHills.png";break;
                  case 1:
                     bgFilename = "/SwedenHills.png";break;
                  case 2:
                     bgFilename = "/NorwayHills.png";break;
                  case 3:
                     bgFilename = "/MexicoHills.png";break;
                  case 4:
                     bgFilename = "/PortugalHills.png";break;
                  case 5:
                     bgFilename = "/ArgentinaHills.png";break;
                  case 6:
                     bgFilename = "/ItalyHills.png";break;
                  case 7:
                     bgFilename = "/GreeceHills.png";break;
                  case 8:
                     bgFilename = "/FinlandHills.png";break;
                  case 9:
                     bgFilename = "/GermanHills.png";break;
                  case 10:
                     bgFilename = "/NewZealandHills.png";break;
                  case 11:
                     bgFilename = "/SpainHills.png";break;
                  case 12:
                     bgFilename = "/FranceHills.png";break;
                  case 13:
                     bgFilename = "/JapanHills.png";break;
                  case 14:
                     bgFilename = "/IrelandHills.png";break;
                  case 15:
                     bgFilename = "/WalesHills.png";break;
                  }

                  // If the track index is outside 0..15, bgFilename stays null.
                  this.backgroundImage = BitmapFont.loadImage(bgFilename);
                  break;
               case 12: {
                  action = this.currentIndex;
                  String imagePath = null;
                  // Number of road rows, forced to be even so that colCount >> 1 tiles cover them.
                  int colCount = GameCanvas.viewHeight - GameCanvas.project(0, 221184) + 1;
                  if (colCount % 2 == 1) {
                     --colCount;
                  }

                  switch(action) {
                  case 0:
                     imagePath = "/AsphaltTrack.png";break;
                  case 1:
                     imagePath = "/snowandice.png";break;
                  case 2:
                     imagePath = "/snowandice.png";break;
                  case 3:
                     imagePath = "/AsphaltTrack.png";break;
                  case 4:
                     imagePath = "/AsphaltTrack.png";break;
                  case 5:
                     imagePath = "/AsphaltTrack.png";break;
                  case 6:
                     imagePath = "/AsphaltTrack.png";break;
                  case 7:
                     imagePath = "/AsphaltTrack.png";break;
                  case 8:
                     imagePath = "/AsphaltTrack.png";break;
                  case 9:
                     imagePath = "/AsphaltTrack.png";break;
                  case 10:
                     imagePath = "/AsphaltTrack.png";break;
                  case 11:
                     imagePath = "/AsphaltTrack.png";break;
                  case 12:
                     imagePath = "/AsphaltTrack.png";break;
                  case 13:
                     imagePath = "/AsphaltTrack.png";break;
                  case 14:
                     imagePath = "/AsphaltTrack.png";break;
                  case 15:
                     imagePath = "/AsphaltTrack.png";break;
                  }

                  // one scaled road tile for every two rows
                  this.itemArray = new BitmapFont[colCount >> 1];

                  for(int y = 0; y < colCount; ++y) {
                     int tileX = y >> 1;
                     // The tile scale is derived from the remaining distance, with a minimum of 0.
                     int scaledTile = GameCanvas.depthScale(GameCanvas.groundDepth(GameCanvas.viewHeight - y, 0));
                     // Each pair of rows shares the tile created for its first row.
                     if (this.itemArray[tileX] == null) {
                        this.itemArray[tileX] = new BitmapFont(imagePath, scaledTile, 4096);
                     }
                  }

                  this.rowCenterX = new short[GameCanvas.viewHeight];
                  this.bytesOut = new byte[GameCanvas.viewHeight];
                  this.rowScales = new byte[GameCanvas.viewHeight];
                  break;
               }
               case 13:
                  this.hudSprite = BitmapFont.loadSpriteSheet("/HudElements.uspac", "/hud_elements.png,/newspaper.png", 0, 0, 0, 0, null);
                  break;
               case 19:
                  this.resetCareer();
                  this.resetRoundState();
                  this.levelNameOffset = 60;
                  this.cursorCol = 184;
                  this.carTimes = new int[6];
               }
               break;
            case 15:
               this.loadProgress();
               break;
            case 16:
               this.loadSettings();
               break;
            case 17:
               this.okCommand = this.getText(29, this.texts, 0);
               this.backCommand = this.getText(33, this.texts, 0);
               this.selectCommand = this.getText(29, this.texts, 0);
               this.cmdYes = this.getText(29, this.texts, 0);
               this.noCommand = this.getText(30, this.texts, 0);
               this.exitCommand = this.getText(30, this.texts, 0);
               this.pauseCommand = this.getText(34, this.texts, 0);
               this.clearCommand = this.getText(31, this.texts, 0);
               this.getText(38, this.texts, 0);
               this.cancelCommand = this.getText(30, this.texts, 0);
               this.upArrowText = this.getText(36, this.texts, 0);
               this.downArrowText = this.getText(37, this.texts, 0);
               break;
            case 18: {
               int[] fontIds = new int[]{72, 73};
               // The registry is created on first use and then shared.
               if (BitmapFont.fontRegistry == null) {
                  BitmapFont.fontRegistry = new Vector();
               }

               Object[] fontSpecs = BitmapFont.lookupFont("/PROPORTIONAL_PLAIN_SMALL");
               // Slot 3 of the font spec takes the ids of the two fonts created from it.
               fontSpecs[3] = fontIds;
               BitmapFont.fontRegistry.addElement(fontSpecs);
               this.smallFont = new BitmapFont(72, false);
               break;
            }
            default:
               if (action == 14) {
                  this.initLobby();
               }
            }

            // Advances the circular head; once the queue is empty it is dropped and the loop ends
            // early.
            this.queueHead = (this.queueHead + 1) % this.actionQueue.length;
            --this.queuedCount;
            if (this.queuedCount <= 0) {
               this.queuedCount = 0;
               this.actionQueue = null;
               break;
            }
         } while(System.currentTimeMillis() - startTime < 100L);
      } else {
         this.queuedTotal = 0;
      }

      // The top of the screen stack chooses what runs this frame.
      switch(this.peekStack()) {
      case 0:
         this.background = BitmapFont.loadImage("/iplay.png");
         this.replaceTop(1);
         break;
      case 1:
      case 2:
      case 7:
         // -4096 is the value that marks a finished transition.
         if (this.computeProgressRatio() == -4096) {
            this.background = null;
            this.replaceTop(3);
         }
         break;
      case 3:
      case 9: {
         this.updateMenu(delta);
         int menu = this.menuId;
         switch(menu) {
         case 7:
            if (this.currentMenu.getSelectedIndex() == 1) {
               if (this.isPressed(17) || this.isPressed(18)) {
                  // Toggles input and rebuilds the menu while keeping the scroll position, so the
                  // list does not jump.
                  this.setSoundOn(!this.soundOn);
                  this.saveSettings(4);
                  if (this.soundOn) {
                     this.playSound(0, 0);
                  }

                  int scroll = this.currentMenu.getSelected();
                  this.showScreen(7);
                  this.currentMenu.setSelection(scroll);
               }

               // Consumes the press so it is not handled again.
               this.leftCommand = null;
               return;
            }
            break;
         case 24: {
            boolean changed = false;
            int driver = this.activeSlot;
            int row = this.currentMenu.getSelectedIndex();
            if (this.isPressed(17) && row == 11) {
               --driver;
               if (driver < 0) {
                  // Slots wrap around within 0..5.
                  driver = 5;
               }

               this.activeSlot = driver;
               if (this.careerMode) {
                  // In career mode careerDriver follows the slot.
                  this.careerDriver = driver;
               }

               changed = true;
            } else if (this.isPressed(18) && row == 11) {
               ++driver;
               if (driver == 6) {
                  driver = 0;
               }

               this.activeSlot = driver;
               if (this.careerMode) {
                  this.careerDriver = driver;
               }

               changed = true;
            }

            if (changed) {
               this.showScreen(24);
               return;
            }
            break;
         }
         case 26:
         case 27: {
            int rally = this.currentIndex;
            int row = this.currentMenu.getSelectedIndex();
            if (this.isPressed(17) && row == 14) {
               --rally;
               if (rally < 0) {
                  // The track index wraps around within 0..15.
                  rally = 15;
               }

               this.currentIndex = rally;
               this.showScreen(menu);
               return;
            } else if (this.isPressed(18) && row == 14) {
               ++rally;
               if (rally >= 16) {
                  rally = 0;
               }

               this.currentIndex = rally;
               this.showScreen(menu);
               return;
            }
            break;
         }
         }
         break;
      }
      case 4:
         this.updateMenu(delta);
         switch(this.menuId) {
         case 69:
            if (this.currentMenu.getSelectedIndex() == 6 && (this.isPressed(17) || this.isPressed(18))) {
               this.setSoundOn(!this.soundOn);
               this.saveSettings(4);
               if (this.soundOn) {
                  this.playSound(0, 0);
               }

               int scroll = this.currentMenu.getSelected();
               this.showScreen(69);
               this.currentMenu.setSelection(scroll);
               this.leftCommand = null;
               return;
            }
            break;
         }
         break;
      case 5: {
         int raceState = this.state;
         switch(raceState) {
         case 1:
            if (this.isPressed(21)) {
               this.pauseRace();
            }

            // The countdown lowers cameraHeight by 4608 each frame until it reaches the 16384 floor.
            GameCanvas.cameraHeight -= 4608;
            if (GameCanvas.cameraHeight <= 16384) {
               GameCanvas.cameraHeight = 16384;
               this.enterState(2);
            }

            this.updateCar();
            this.renderScroll(delta);
            return;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            if (this.isPressed(21)) {
               this.pauseRace();
            }

            // States 2..7 each move on to the next state when pendingCount runs out.
            this.pendingCount -= delta;
            if (this.pendingCount <= 0) {
               this.enterState(raceState + 1);
            }

            this.updateCar();
            if (!this.careerMode || this.ghostRace) {
               this.updateRival();
            }

            this.renderScroll(delta);
            break;
         case 8: {
            if (this.isPressed(21)) {
               this.pauseRace();
            }

            this.currentTime += delta;
            this.cursorIndex -= delta;
            // Outside career mode the run ends when cursorIndex runs out; in any mode it ends at the
            // 360000 time cap.
            if (!this.careerMode && this.cursorIndex <= 0) {
               this.cursorIndex = 0;
               this.enterState(12);
            } else if (this.currentTime >= 360000) {
               this.currentTime = 360000;
               this.enterState(12);
               this.selectedItem = -1;
            }

            this.pendingCount -= delta;
            if (this.countdownLights != -1 && this.pendingCount <= 0) {
               this.countdownLights = -1;
            }

            this.updateCar();
            if (!this.careerMode || this.ghostRace) {
               this.updateRival();
            }

            if (!this.careerMode && this.rivalOnTrack && this.rivalState != 5) {
               // The overlap test runs only while the rival is on track and not spun off (rival state
               // 5).
               int hit = intersectTime(this.posA, this.velA, this.boxA, this.boxB, this.boxVel, this.boxA);
               if (hit != -1 && hit <= 4096) {
                  int[] playerMove = new int[2];
                  subVec(this.posA, this.velA, playerMove);
                  int[] rivalMove = new int[2];
                  subVec(this.boxB, this.boxVel, rivalMove);
                  int[] playerAt = new int[2];
                  int[] rivalAt = new int[2];
                  int colBoxWidth = this.boxA[0];
                  int colBoxHeight = this.boxA[1];

                  // step both cars back until their boxes no longer overlap
                  while(true) {
                     // Both positions are recomputed for each hit value, counting down until the
                     // boxes separate or hit reaches 0.
                     scaleVec(playerMove, hit, playerAt);
                     addVec(this.velA, playerAt, playerAt);
                     scaleVec(rivalMove, hit, rivalAt);
                     addVec(this.boxVel, rivalAt, rivalAt);
                     if (!intersectsBox(playerAt[0], playerAt[1], colBoxWidth, colBoxHeight, rivalAt[0], rivalAt[1], colBoxWidth, colBoxHeight) || hit <= 0) {
                        break;
                     }

                     --hit;
                  }

                  System.arraycopy(playerAt, 0, this.posA, 0, 2);
                  System.arraycopy(rivalAt, 0, this.boxB, 0, 2);
                  this.lateral = this.posA[1] - this.velA[1];
                  int diffX = this.posA[0] - this.boxB[0];
                  // The cars overlap along X, so it is a rear contact: speed is exchanged with a
                  // minimum magnitude of 34133.
                  if (diffX < colBoxWidth && diffX > -colBoxWidth) {
                     int impulse = this.speed - this.targetSpeed;
                     if (impulse < 0 && impulse > -34133) {
                        impulse = -34133;
                     } else if (impulse > 0 && impulse < 34133) {
                        impulse = 34133;
                     }

                     this.speed -= impulse;
                     this.targetSpeed += impulse;
                     // An exchange larger than the minimum also matches the speeds, pushes the
                     // steer sideways and sets gear 5.
                     if (impulse < -34133 || impulse > 34133) {
                        this.targetSpeed = this.speed;
                        this.steer = diffX <= 0 ? 2457 : -2457;
                        this.setRivalState(5);
                     }
                  } else {
                     // Side contact: steer and slip get minimum magnitudes and opposite signs,
                     // depending on which side the car is on.
                     this.steer = Math.abs(this.steer);
                     this.slip = Math.abs(this.slip);
                     if (this.slip > 428) {
                        this.setRivalState(5);
                     }

                     if (this.steer < 1228) {
                        this.steer = 1228;
                     }

                     if (this.slip < 307) {
                        this.slip = 307;
                     }

                     if (this.posA[0] >= this.boxB[0]) {
                        this.steer = -this.steer;
                     } else {
                        this.slip = -this.slip;
                     }
                  }

                  // Push falls as hit approaches 4096. For example, hit=0 gives 512000.
                  int push = 125 * (4096 - hit);
                  int shift = fixedMul(this.speed, push) / 1000;
                  this.lateral = shift + this.lateral;
                  this.posA[1] += shift;
                  int otherShift = fixedMul(this.targetSpeed, push) / 1000;
                  this.boxB[1] += otherShift;
               }
            }

            this.resolveHits();
            this.renderScroll(delta);
            if (this.careerMode && this.carDamage == 100) {
               this.selectedItem = -1;
               this.enterState(13);
            }

            this.phase -= delta;
            if (this.phase <= 0) {
               this.hudLines = null;
            }

            this.positionDelta = this.getSegmentLength() - this.segmentOffset;
            // When a new split is passed and a bonus is pending, the split flash starts for 1000
            // ms.
            if (this.currentSegment > this.lapIndex + 1 && this.nextCurveSign > 0) {
               this.signFrame = this.nextCurveSign;
               this.bestRank = this.positionDelta;
               this.lapIndex = this.currentSegment;
               this.flashTimer = 1000;
               this.flashOn = true;
            }

            // The flash toggles every frame while its timer runs.
            if ((this.lapIndex != this.currentSegment || this.positionDelta < 0) && this.flashTimer > 0) {
               this.flashTimer -= delta;
               this.flashOn = !this.flashOn;
            }

            int[] nextEvent = this.findNextEvent(new int[]{2, 4, 5}, 221184, this.currentSegment, this.segmentOffset + 20480);
            // A later warning note replaces the current one; outside career mode only type 5 counts.
            if (nextEvent != null && nextEvent[0] > this.idleTicks && (this.careerMode || nextEvent[1] == 5)) {
               this.idleTicks = nextEvent[0];
               this.chasing = true;
               this.beatOffset = this.careerMode ? 15 : 16;
               this.attempts = 200;
            }

            if (nextEvent == null) {
               // With no note, the camera marker position acts as the warning, within 442368.
               int camDelta = this.cameraX - this.velA[1];
               int offset = this.cameraX - this.posA[1];
               if (offset <= 442368) {
                  if (camDelta >= 0 && offset < 0) {
                     this.chasing = false;
                     this.idleTicks = 0;
                  } else if (camDelta > 442368) {
                     this.chasing = true;
                     this.idleTicks = offset;
                     this.beatOffset = 16;
                  }

                  nextEvent = new int[]{offset};
               }
            }

            // blink faster as the marker comes closer
            if (this.idleTicks > 0) {
               if (nextEvent != null) {
                  this.attempts -= delta;
                  if (this.attempts < 0) {
                     this.chasing = !this.chasing;
                     // Blink interval = 25 + 175*remaining/initial, so it runs from 200 ms down to
                     // 25 ms.
                     this.attempts = 25 + nextEvent[0] * 175 / this.idleTicks;
                  }
               } else {
                  this.chasing = true;
                  this.idleTicks = 0;
               }
            }

            if (this.careerMode && this.gear == 4) {
               // The first frame in mode 9 only marks the jump as started.
               if (!this.jumpStarted && this.mode == 9) {
                  this.jumpStarted = true;
                  return;
               }

               if (this.jumpStarted && this.playerOffset <= 0 || !this.jumpStarted && this.currentSegment > this.baseDistance) {
                  int bonus = 0;
                  this.gear = -1;
                  int landAngle = this.angle;
                  if (this.mode != 7 && this.mode != 6) {
                     // Landing bonus by angle: 2048+ gives 500, 4096+ gives 1000, 6144+ gives
                     // 1500, 8192+ gives 2000; modes 6 and 7 give 0.
                     if (landAngle >= 8192) {
                        bonus = 2000;
                     } else if (landAngle >= 6144) {
                        bonus = 1500;
                     } else if (landAngle >= 4096) {
                        bonus = 1000;
                     } else if (landAngle >= 2048) {
                        bonus = 500;
                     }
                  }

                  this.bonusTotal += bonus;
                  this.showMessage(Integer.toString(bonus).toCharArray(), 1000, (char[][])null, 0);
                  this.chasing = false;
                  this.idleTicks = 0;
                  // Bonuses of 1500 or more go to state 10 and bonuses of 500 or more go to state
                  // 9.
                  if (bonus >= 1500) {
                     this.enterState(10);
                     return;
                  }

                  if (bonus >= 500) {
                     this.enterState(9);
                     return;
                  }
               }
            }
            break;
         }
         case 10:
            if (this.isPressed(21)) {
               this.pauseRace();
            }

            this.endDelay -= delta;
            if (this.endDelay <= 0) {
               this.enterState(8);
               return;
            }
            break;
         case 11:
            if (this.isPressed(21)) {
               this.pauseRace();
            }

            this.updateCar();
            if (!this.careerMode || this.ghostRace) {
               this.updateRival();
            }

            this.renderScroll(delta);
            this.phase -= delta;
            if (this.phase <= 0 || this.isPressed(14)) {
               this.finishTurn();
               return;
            }
            break;
         case 12:
            if (this.isPressed(21)) {
               this.pauseRace();
            }

            this.updateCar();
            if (!this.careerMode || this.ghostRace) {
               this.updateRival();
            }

            this.renderScroll(delta);
            // The clock keeps running while the car is still moving.
            if (this.speed != 0) {
               this.brake = true;
               if (!this.careerMode) {
                  this.currentTime += delta;
                  return;
               }
               break;
            }

            this.phase -= delta;
            if (this.phase <= 0) {
               this.brake = false;
               if (!this.careerMode) {
                  this.enterState(14);
                  return;
               }

               for(int i = 0; i < 4; ++i) {
                  // Career rival times are 90000, 180000, 270000 and 360000.
                  this.checkpointTimes[i] = 90000 * (i + 1);
               }

               this.finishPlace = this.assignSlots() + 1;
               this.finishTurn();
               return;
            }
            break;
         case 13:
            if (this.isPressed(21)) {
               this.pauseRace();
            }

            this.updateCar();
            this.renderScroll(delta);
            if (this.speed == 0) {
               this.phase -= delta;
               if (this.phase <= 0) {
                  this.enterState(14);
                  return;
               }
               break;
            }

            this.currentTime += delta;
            return;
         case 14:
            if (this.isPressed(21)) {
               this.enterState(1);
            }

            if (this.isPressed(22)) {
               this.saveAll();
               this.replaceTop(2);
            }

            this.scrollResult();
            return;
         }
         break;
      }
      case 6:
         if (this.computeProgressRatio() == -4096) {
            this.replaceTop(5);
         }
         break;
      case 8:
         if (this.computeProgressRatio() == -4096) {
            this.replaceTop(3);
         }
         break;
      case 10:
         this.updateMenu(delta);
         return;
      case 11:
         if (this.computeProgressRatio() == -4096) {
            this.replaceTop(10);
         }
      }

   }


	private short[] bonusTable;
	private int finalCareerScore;
	private int finalBonus;
	private int spriteCount;
	private int drawEventCount;
	private int distance = 0;
	private int nextIndex;
	private int nextTile;
	private int nextVer;
	private int nextHor;
	private int contentHeight;
	private int[] levelThresholds;
	private boolean autoRestart;
	private int channelStep;
	private int[] screenStack;
	private boolean stoppedShort;
	private int stackTop;
	private int pausedState;
	private int[] sectorTimes;
	private int requestScreen;
	int baseDistance2;

	public final void handleMenuTimeout(int id) {
		// get the command we are currently displaying.
		int currentDisplayId = peekStack();

		if (currentDisplayId == 3) {
			switch (id) {
				case 4:
					if (isDemo()) {
						replaceTop(6);
					} else {
						showScreen(6);
					}
					break;
				case 5:
					if (!isDemo()) {
						playSound(0, 0);
					}
					if (!isDemo()) {
						showScreen(6);
					} else {
						replaceTop(6);
					}
					break;
				default:
					if (!isOnlineEnabled()) {
						return;
					}
					switch (id) {
						case 50:
							restartLobby();
							switch (requestScreen) {
								case 54:
									showScreen(56);
									offline = true;
									break;
								case 53:
									showScreen(56);
									offline = true;
									break;
								case 62:
									showDownloadFailed();
									break;
								case 0:
									showDownloadFailed();
									break;
								case 64:
									showDownloadFailed();
									break;
								case 58:
									showScreen(60);
									break;
								case 51:
									onNicknameError(-1);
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
			if (currentDisplayId == 10 && isOnlineEnabled()) {
				switch (id) {
					case 50:
						restartLobby();
						switch (requestScreen) {
							case 79:
								showUploadFailed();
								break;
							case 78:
								showUploadFailed();
								break;
							case 74:
								showUploadFailed();
								break;
							default:
						}
						break;
					default:
				}
			}
		}
	}

	protected final boolean isCareerMode() {
		return careerMode;
	}

	protected final boolean isGhostActive() {
		return ready;
	}

	protected final boolean isFinished() {
		return finished;
	}

	protected final boolean isGhostRace() {
		return ghostRace;
	}

	public final boolean isStoppedShort() {
		return stoppedShort;
	}

	protected final int getCurrentIndex() {
		return currentIndex;
	}

	protected final int getBackScreenId() {
		return backScreenId;
	}

	protected final int getRequestScreen() {
		return requestScreen;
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

	protected final int getCurrentSegment() {
		return currentSegment;
	}

	protected final int getCurrentArcLength() {
		return arcLengths[ringBuffer[currentSegment]];
	}

	private int titleHeight() {
		return icon.getHeight() + (iconMargin() << 1);
	}

	private void addSprite(int x, int y, int type, int depth) {
		// When autoRestart is off, channelStep slots are kept in reserve out of the fifteen.
		// Entries whose type is -1 are never stored, and entries arriving after the limit are
		// dropped silently.
		int maxIndex = autoRestart ? 15 : (15 - channelStep);
		if (spriteCount < maxIndex && type != -1) {
			spriteXs[spriteCount] = (short) x;
			spriteYs[spriteCount] = (short) y;
			spriteDepths[spriteCount] = depth;
			spriteTypes[spriteCount] = (byte) type;
			spriteCount += 1;
		}
	}

	protected final int bendDrift(int travelled) {
		int k = 0;
		int progress = getSegmentLength() - segmentOffset;
		int type = ringBuffer[currentSegment];

		// close to the segment end the next segment is used
		if (progress < 20480)
			type = ringBuffer[currentSegment + 1 == ringBuffer.length ? 0 : currentSegment + 1];

		// A zero angle means a straight segment. It is skipped so fixedDiv is never called with a
		// zero divisor, and the drift stays 0.
		if (angleTable[type] != 0) {
			k = GameCanvas.fixedDiv(travelled, angleTable[type]);
		}

		return k * 7;

	}

	private int forwardDistance(int index, int magnitude, int couplingX, int couplingY) {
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

	private int sideDistance(int index, int magnitude, int baseline) {
		if (angleTable[index] != 0) {
			int delta = Math.abs(angleTable[index]) - GameCanvas.fixedSqrt(baseline - GameCanvas.fixedMul(magnitude, magnitude));
			// The offset takes the sign of the table angle, so left and right curves mirror each
			// other.
			return angleTable[index] >= 0 ? delta : -delta;
		}
		return 0;
	}

	public final int drawIcon(Graphics g, int margin) {
		if (icon == null) {
			return 0;
		}
		int h = icon.getHeight();
		// The margin argument is used for both x and y.
		g.drawImage(icon, margin, margin, Graphics.TOP | Graphics.LEFT);
		return h + 3;
	}

	protected final int onRoad() {
		int limit = GameCanvas.fixedMul(boxA[0], 2048);
		// The first position, with half its size as margin (fixedMul by 2048 assuming 12-bit fixed
		// point), is checked against ±16384. It returns 0 only when the whole extent lies outside
		// that range.
		if (posA[0] + limit < -16384 || posA[0] - limit > 16384) {
			return 0;
		}
		return 1;
	}

	private static boolean hasCatalogUrl() {
		return MainMidlet.instance.getAppProperty("UNITYGAMECATALOGURL") != null;
	}

	public final int getFrameDelay() {
		return menuId != 1 ? 125 : 500;
	}

	private int computeProgressRatio() {
		if (queuedTotal != 0) {
			// Fraction of the queued actions already run in 1/4096 units; queuedTotal 10
			// with queuedCount 5 gives (5 << 12) / 10 = 2048. Subtraction binds tighter than the
			// shift. With nothing queued it returns -4096.
			return (queuedTotal - queuedCount << 12) / queuedTotal;
		}
		return -4096;
	}

	public final int countHighScores() {
		int count;
		// nameTable is treated as filled from the front. Counting stops at the first null and at
		// ten entries.
		for (count = 0; count < 10 && nameTable[count] != null; ++count) {
			;
		}
		return count;
	}

	public final boolean saveProgress(int slot) {
		if (isOnlineEnabled() && offline) {
			return true;
		}
		return saveProgressRecord(slot);
	}

	final boolean saveSettings(int slot) {
		boolean b = saveSettingsRecord(slot);
		if (!b) {
			settingsUnsaved = true;
		} else {
			settingsUnsaved = false;
		}
		return b;
	}

	public final int insertHighScore(char[] name, int score) {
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

	public final int insertTrackTime(int category, char[] name, int score, boolean store) {
		int[] times = trackTimes[category];
		char[][] names = trackNames[category];

		int result = -1;
		int i;
		for (i = 0; i < times.length; ++i) {
			// Times are ascending, so a lower score ranks higher, and a zero time marks an empty
			// slot. Without store only the prospective 1-based rank is computed and
			// nothing changes.
			if (score < times[i] || times[i] == 0) {
				if (store) {
					System.arraycopy(names, i, names, i + 1, times.length - i - 1);
					System.arraycopy(times, i, times, i + 1, times.length - i - 1);
					names[i] = name;
					times[i] = score;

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
	public final char[][] wrapText(char[] text, char[][] args, int category, BitmapFont font) {
		char[][] ret = null;

		int width = super.screenWidth;
		switch (category) {
		case 2:
		case 12:
		case 9:
		case 13:
			width -= 8;
			ret = GameCanvas.wrapText(font, text, width, args);
			break;
		case 11:
		case 7:
			width -= 8 + font.getMargin();
			ret = GameCanvas.wrapText(font, text, width, args);
			break;
		default:
			width -= 8 + (font.getMargin() << 1);
			ret = GameCanvas.wrapText(font, text, width, args);
			break;
		}

		return ret;
	}

	/**
	 * Writes a signed millisecond time into the buffer as sign, m:ss and two fraction digits.
	 */
	public static char[] formatTimeString(int time, char[] buffer, boolean forceSign) {
		char sign;
		if (time >= 0) {
			if (forceSign) {
				sign = '+';
			} else {
				sign = ' ';
			}
		} else {
			// Negating Integer.MIN_VALUE leaves it negative, so the digit arithmetic only holds
			// for values above that.
			time = -time;
			sign = '-';
		}
		buffer[0] = sign;

		// Input is in milliseconds, so the first division drops the last millisecond digit.
		// buffer[7] then holds hundredths, buffer[6] tenths, buffer[3..4] seconds and buffer[1] a
		// single minute digit. For example 83456 gives " 1:23.45". Minutes above 9 keep only their
		// last digit, and the buffer must hold at least 8 chars.
		time /= 10;
		buffer[7] = (char) ('0' + (time % 10));
		time /= 10;
		int tenths = time % 10;
		time /= 10;
		int secs = time % 60;
		buffer[5] = '.';
		buffer[3] = (char) ('0' + (secs / 10));
		buffer[4] = (char) ('0' + (secs % 10));

		time /= 60;
		buffer[2] = ':';
		buffer[6] = (char) ('0' + tenths);
		buffer[1] = (char) ('0' + (time % 10));

		return buffer;
	}

	protected final String joinIntsToString(int[] times) {
		if (times == null || times.length == 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < times.length; ++i) {
			// At most ten ints are encoded, each as two chars holding the high and then the low 16
			// bits.
			if (i >= 10) {
				break;
			}

			int a = times[i];
			buffer.append((char) (a >> 16));
			buffer.append((char) a);
		}

		return buffer.toString();
	}

	/**
	 * Restore the settings (sound on, language) from the input stream. The counterpart to writeSettings.
	 * 
	 * @param input the stream to read state from
	 */
	public final void readSettings(DataInputStream input) {
		try {
			setSoundOn(input.readBoolean());

			setLanguage(input.readInt());
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Save the settings (sound on, language) to the output stream. The counterpart to readSettings.
	 * 
	 * @param output the stream to write to
	 */
	public final void writeSettings(DataOutputStream output) {

		try {
			output.writeBoolean(soundOn);
			output.writeInt(super.chosenLanguage);
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Open the wait dialog 50 with the given request screen id and back screen id.
	 * 
	 * @param requestScreen the id of the screen to show when the request answers
	 * @param backScreen the back screen id
	 */
	protected final void openWaitDialog(int requestScreen, int backScreen) {
		this.requestScreen = requestScreen;
		this.backScreenId = backScreen;
		showScreen(50);
	}

	private void enterWaitDialog(int requestScreen, int backScreen) {
		this.requestScreen = requestScreen;
		this.backScreenId = backScreen;
		showScreen(50);
	}

	/**
	 * reload the current display again.
	 */
	public final void reloadCurrentState() {
		showScreen(menuId);
	}

	protected final void resetRoundState() {
		levelCap = 0;
		roundCounter = 0;
	}

	protected final int getSegmentLength() {
		int type = getSegmentType();
		return codeLengths[type];
	}

	protected final int getSegmentType() {
		return ringBuffer[currentSegment];
	}

	/**
	 * Returns the screen at the top of the display stack, without modifying its contents.
	 * @return the screen at the top of the stack.
	 */
	public final int peekStack() {
		// stackTop indexes the top of screenStack. Only the no-argument
		// constructor allocates it, with ten slots, so pushes past depth 9 overflow the array.
		return screenStack[stackTop];
	}

	/**
	 * Removes the top screen from the display stack and calls {@link #onStateChange} with the id of the
	 * screen just popped and the id of the new top screen.
	 * @return the new top screen of the stack.
	 */
	public final int popStack() {
		super.leftCommand = pauseCommand;
		super.rightCommand = null;// clear the soft labels

		//notify the screen cycle
		onStateChange(screenStack[stackTop], screenStack[--stackTop]);

		refreshCommands();

		final int nextScreen = screenStack[stackTop];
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
		int prevState = screenStack[stackTop];

		stackTop++;
		screenStack[stackTop] = state;

		//notify the screen cycle
		onStateChange(prevState, state);


	}

	/**
	 * Replace the screen at the top of the display stack with the given id and call {@link #onStateChange} method.
	 * 
	 * @param state the new screen id.
	 */
	public final void replaceTop(int state) {

		int prevState = screenStack[stackTop];

		screenStack[stackTop] = state;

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
	 * Wraps the text into the HUD lines and stores the given values.
	 */
	private void showMessage(char[] text, int duration, char[][] menuTexts, int color) {
		hudLines = GameCanvas.wrapText(menuStyle, text, screenWidth - 8, null);
		phase = duration;
		borderColor = color;
	}

	private void drawBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, super.screenWidth, super.screenHeight);
	}

	public RallyGame(boolean newGame, boolean quick, boolean accepted) {
		this(false, false, false, false);

		settingsUnsaved = false;
		driverPoints = new short[6];
		levelThresholds = new int[] { 5000, 12500, 20000, 30000, 40000, 50000, 60000, 70000, 80000 };
		placePoints = new short[] { 10, 8, 6, 5, 4, 3 };
		charTable = new char[8];
		checkpointTimes = new int[4];
		flashOn = false;
	}

	public RallyGame() {
		this(false, false, false, false, false);
		screenStack = new int[10];
		stackTop = 0;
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

	private int totalBonus() {
		if (!careerComplete) {
			int total = 0;
			for (int i = 0; i < 16; i++) {
				total += bestBonus[i];
			}
			return total;
		}
		return finalBonus;
	}

	public final int getCareerScore() {
		return !careerComplete ? careerScore : finalCareerScore;
	}

	private int advanceRound() {
		// Rounds advance while levelCap is at most currentIndex, so currentIndex + 1 rounds can be
		// played. The returned 42 or 43 is the screen id for continuing or ending.
		if (levelCap <= currentIndex) {
			if (autoAdvance) {
				roundCounter++;
			}
			levelCap++;
			saveProgress(1);
			return 42;
		} else {
			return 43;
		}
	}

	/**
	 * Build the wait dialog display screen.
	 */
	protected final BitmapFont buildWaitDialog() {
		// A non-zero back screen id changes the header's selection argument and adds the cancelCommand
		// command.
		int rightMode = -3;
		Object cancelCmd = null;
		if (backScreenId != 0) {
			rightMode = -1;
			cancelCmd = cancelCommand;
		}
		beginScreen(50, 13, null, -3, rightMode, null, cancelCmd, menuStyle);
		addItem(50, 0, getText(13, texts, 0), null, -1, textStyle);

		BitmapFont m = finishScreen();
		// The wait dialog times out after 60000 ms.
		m.setTimeout(60000);

		return m;
	}

	private BitmapFont buildTextScreen(int action, int helpTextIndex, int rightMode, char[][] table, int block,
			int textId, char[][] args, char[] title) {
		Object cmd = null;
		if (action == 16 || action == 17 || action == 18) {
			cmd = backCommand;
		}
		beginScreen(action, 9, title, -2, rightMode, okCommand, cmd, menuStyle);
		addItem(action, 0, getText(textId, table, block), args, -1, textStyle);

		return finishScreen();
	}

	private BitmapFont buildHighScoreList(int action, Object topCmd, int idx, Object bottomCmd, int rightMode) {
		beginScreen(action, 7, getText(178, menuTexts, 1), -2, rightMode, topCmd, bottomCmd, menuStyle);
		int count = countHighScores();
		for (int i = 0; i < count; i++) {
			addItem(action, i + 1, formatEntryLabel(i + 1, nameTable[i], nameScores[i], false), null, -1, textStyle);
		}
		return finishScreen();
	}

	protected final char[] formatEntryLabel(int rank, char[] name, int score, boolean isTime) {
		StringBuffer sb = new StringBuffer();
		sb.append(rank);
		sb.append(getText(41, texts, 0));
		sb.append(" ");

		// Rank + truncated player name
		if (name.length > 8) {
			StringBuffer nsb = new StringBuffer();
			nsb.append(name, 0, 8);
			nsb.append(getText(25, texts, 0));
			name = nsb.toString().toCharArray();
		}
		sb.append(name);
		sb.append(getText(40, texts, 0));

		// General score or time format
		if (isTime) {
			sb.append(formatTimeString(score, charTable, false));
		} else {
			sb.append(score);
		}


		return sb.toString().toCharArray();
	}

	protected final BitmapFont buildCommandMenu(int id, int rightMode) {
		switch (id) {
			case 15:
			case 73: {
				beginScreen(id, 1, getText(9, texts, 0), -2, rightMode, selectCommand, backCommand, menuStyle);
				addItem(id, 0, getText(23, texts, 0), null, 16, textStyle);
				addItem(id, 1, getText(22, texts, 0), null, 17, textStyle);
				return finishScreen();
			}
			case 16:
				return buildTextScreen(id, 9, rightMode, texts, 0, 24, null, getText(23, texts, 0));
			case 17: {
				char[][] extra = new char[2][];
				extra[0] = (char[]) pauseCommand;
				return buildTextScreen(id, 9, rightMode, texts, 0, 39, extra, getText(22, texts, 0));
			}
			default:
				return null;
		}
	}

	public final void saveAll() {
		saveProgress(-1);
		saveSettings(-1);
	}

	public final int iconMargin() {
		// The margin is 40% of the icon height, so titleHeight adds 80% of it. This
		// needs icon to be non-null, unlike drawIcon.
		return (icon.getHeight() << 2) / 10;
	}

	protected final void resetCareer() {
		activeSlot = 0;
		careerDriver = 0;
		careerScore = 0;
		score = 0;
		inputText = new char[0];

		// Best times start at 360000 ms and last moves at -1, so any real lap replaces them and no
		// move reads as recorded.
		for (int i = 0; i < 6; ++i) {
			driverPoints[i] = 0;
		}

		bestTimes = new int[16];
		lastMoves = new int[16];
		careerLimit = 0;
		bestBonus = new int[16];
		for (int i = 0; i < 16; ++i) {
			lastMoves[i] = -1;
			bestTimes[i] = 360000;
			bestBonus[i] = 0;
		}

	}

	public final void queueAction(int action) {
		// An empty queue starts a fresh ten-slot queue and resets the counter that
		// computeProgressRatio divides by.
		if (queuedCount == 0) {
			actionQueue = new int[10];
			queueHead = 0;
			queuedTotal = 0;
		}

		// grow the ring buffer, unrolling it to start at index 0
		int capacity = actionQueue.length;
		// When the queue is full it is copied out in logical order: first the tail from
		// queueHead, then the wrapped head. Then queueHead is reset, because the old wrap
		// point means nothing in the larger array.
		if (queuedCount == capacity) {
			capacity += 10;
			int[] grown = new int[capacity];
			int firstPart = actionQueue.length - queueHead;

			System.arraycopy(actionQueue, queueHead, grown, 0, firstPart);
			System.arraycopy(actionQueue, 0, grown, firstPart, queueHead);
			actionQueue = grown;
			queueHead = 0;
		}

		// After any growth the queue starts at index 0, so the modulo only wraps the write slot
		// when it has not grown. With start 8, count 5 and capacity 10 the write goes to slot 3.
		int pos = (queueHead + queuedCount) % capacity;
		actionQueue[pos] = action;
		++queuedCount;
		++queuedTotal;
	}

	public final void handleMenuPeriod(int id) {
		int action = peekStack();
		if (action != 3) {
			return;
		}

		if (id == 5 || id == 4) {
			hintVisible = !hintVisible;
			buildScreen(id);
		} else if (id == 1) {
			itemCount--;
			if (itemCount <= 0) {
				if (saveSettings(-1)) {
					if (isOnlineEnabled()) {
						// With no stored records online, the menu is opened with back screen 56
						// and the lobbyClient is started to fetch them. Otherwise the existing
						// records are shown.
						if (getNickname(false) == null || getNickname(false).length == 0) {
							openWaitDialog(51, 56);

							lobbyClient.requestNickname(this);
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
				buildScreen(id);
			}
		}
	}

	public final void handlePause() {
		int current = peekStack();
		if (current != 6) {
			if (current == 5) {
				pauseRace();
				return;
			}
			// Pause is pushed only from these game states. The current state is saved in
			// pausedState so it can be restored later.
			if (current == 3 && (menuId == 5 || menuId == 4 || menuId == 1)) {
				pausedState = menuId;
				pushStack(9);
				return;
			}
		} else {
			// The pause request is only flagged on screen 6 and acted on elsewhere.
			pauseRequested = true;
		}
	}

	protected final void pauseRace() {
		int state = this.state;
		if (state == 9 || state == 10 || state == 8 || state == 0 || state == 11 || state == 1 || state == 7
				|| state == 6 || state == 3 || state == 2 || state == 5 || state == 4 || state == 13) {
			pushStack(4);
		}
	}

	protected final int curveGrade(int index) {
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

	private int curveSign(int index) {
		if (angleTable[index] != 0 || arcLengths[index] != 0) {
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
		if (current == 3 && menuId != 22 && menuId != 54 && menuId != 53
				|| current == 10 && menuId != 48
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

	public final void onSelectionUp(BitmapFont menu, int id) {
		if (id == 54 && (variantCode.equals("CNG") || variantCode.equals("SPR")
				|| variantCode.equals("NXT"))) {
			showScreen(53);
		}

		if ((menu.getType() == 9 || (menu.getType() == 2 && (id == 25 || id == 28 || id == 29))
				|| id == 18 || id == 12 || id == 14) && !isReadToEnd()) {
			super.leftCommand = okCommand;
		}

		// In challenge mode the limit is checked against careerLimit, otherwise against levelCap. A
		// locked entry at index 14 loses its left command.
		if ((id == 27 || id == 26) && careerMode) {
			if (menu.getSelectedIndex() == 15) {
				leftCommand = selectCommand;
			} else if (menu.getSelectedIndex() == 14 && currentIndex > careerLimit) {
				super.leftCommand = null;
			}
		} else if (id == 27 || id == 26) {
			if (menu.getSelectedIndex() == 15) {
				leftCommand = selectCommand;
			} else if (menu.getSelectedIndex() == 14 && currentIndex > levelCap) {
				super.leftCommand = null;
			}
		} else if (id == 7) {
			if (menu.getSelectedIndex() == 1) {
				super.leftCommand = null;
			} else {
				leftCommand = selectCommand;
			}
		} else if (id == 69) {
			if (menu.getSelectedIndex() == 6) {
				super.leftCommand = null;
			} else {
				leftCommand = selectCommand;
			}
		}
	}

  private int auxState;
  private int auxCount;
  private int focusIndex;
  private int nudgeSide = 0;
  int currentEntry;

  public final void onSelectionDown(BitmapFont menu, int id) {
    // On the CNG, SPR and NXT screens, id 53 also queues 54.
    if ((id == 53)
        && ((variantCode.equals("CNG")) || (variantCode.equals("SPR")) || (variantCode.equals("NXT")))) {
      showScreen(54);
    }

    if (((menu.getType() == 9) || (id == 18) || (id == 12)
        || (id == 14) || (id == 28) || (id == 29)
        || (id == 25)) && isReadToEnd()) {
      leftCommand = null;
    }

    // Level selection limit: levelCap outside career mode, careerLimit inside it. The left key is removed
    // past the limit.
    if (((id == 27) || (id == 26)) && !careerMode) {
      if (menu.getSelectedIndex() == 15) {
        leftCommand = selectCommand;
      } else if (menu.getSelectedIndex() == 14) {
        if (currentIndex > levelCap) {
          leftCommand = null;
        }
      }
      return;
    }
    if (((id == 27) || (id == 26)) && careerMode) {
      if (menu.getSelectedIndex() == 15) {
        leftCommand = selectCommand;
      } else if (menu.getSelectedIndex() == 14) {
        if (currentIndex > careerLimit) {
          leftCommand = null;
        }
      }
    } else if (id == 7) {
      if (menu.getSelectedIndex() == 1) {
        leftCommand = null;
      } else {
        leftCommand = selectCommand;
      }
    } else if (id == 69) {
      if (menu.getSelectedIndex() == 6) {
        leftCommand = null;
      } else {
        leftCommand = selectCommand;
      }
    }
  }

  public final void handleCode(String s) {
    if (s.equals("#3000")) {
      nicknameText = null;
      this.saveProgress(-1);
    } else if (s.equals("#1983")) {
      // These codes only take effect while state is 8.
      if (state == 8) {
        currentEntry = 1;
        finishPlace = 1;
        // Sets a time 1000 under the reference, and the checkpoint copy is lowered the same way so
        // both stay in step.
        currentTime = indices[3] - 1000;
        int[] times = new int[indices.length];
        System.arraycopy(indices, 0, times, 0, times.length);
        times[3] -= 1000;
        checkpointTimes = times;
        onTrackEvent(0, 0);
      }
    } else if (s.equals("#1989")) {
      if (state == 8) {
        currentEntry = 4;
        finishPlace = 4;
        currentTime = (359 * 1000);
        checkpointTimes = indices;
        onTrackEvent(0, 0);
      }
    } else if (s.equals("#7469")) {
      // Toggles vibrationOn.
      vibrationOn = vibrationOn ? false : true;
    } else if (s.equals("#2769")) {
      if ((state == 8) && (careerMode)) {
        bonusTotal += 5000;
      }
    } else if (s.equals("#6736")) {
      levelCap = 15;
      careerLimit = levelCap;
    } else if (s.equals("#2264")) {
      carDamage = 100;
    } else if (s.equals("#8463")) {
      currentTime = 359000;
    }
  }

  private void drawFooter(Graphics graphics, char[][] options, boolean withHeader) {
    int fontHeight = menuStyle.getHeight();
    if (withHeader) {
      int height = icon.getWidth() + (iconMargin() << 1);
      int y = titleHeight();
      drawIcon(graphics, iconMargin());
      graphics.setColor(4407360);
      graphics.drawLine(0, y, super.screenWidth, y);
      graphics.drawLine(height, 0, height, y);
    }
    graphics.setColor(4407360);
    graphics.drawLine(0, super.screenHeight - fontHeight - 1, super.screenWidth, super.screenHeight - fontHeight - 1);

    graphics.drawLine(fontHeight, super.screenHeight - fontHeight, fontHeight, super.screenHeight);
    graphics.drawLine(super.screenWidth - fontHeight - 1, super.screenHeight - fontHeight - 1, super.screenWidth - fontHeight - 1,
        super.screenHeight);
    int height = super.screenHeight - fontHeight - fontHeight;

    if (options != null) {
      // The options are stacked upward from above the soft key row, one font height each, and
      // aligned to the widest option.
      height = super.screenHeight - fontHeight - fontHeight * options.length;
      int maxWidth = 0;
      for (int i = 0; i < options.length; ++i) {
        int width = menuStyle.charsWidth(options[i], 0, options[i].length);
        if (maxWidth <= width)
          maxWidth = width;
      }
      int yi = height;
      for (int i = 0; i < options.length; ++i) {
        menuStyle.drawChars(graphics, options[i], 0, options[i].length,
            super.screenWidth - maxWidth - 4, yi, (((1 << 2) | (1 << 4)))
                | (0));
        yi += fontHeight;
      }
    }

    graphics.setColor(4407360);

    graphics.drawLine(0, height - 1, super.screenWidth, height - 1);
    graphics.drawLine(super.screenWidth / 5, height - 1, super.screenWidth / 5, super.screenHeight
        - fontHeight - 1);

    drawSoftKeys(graphics, (char[]) leftCommand,
        (char[]) rightCommand);
  }

  public final void drawSoftKeys(Graphics graphics, char[] nameLeft,
      char[] nameRight) {
    int height = menuStyle.getHeight();
    int y = super.screenHeight - height;
    graphics.setColor(0x000000);
    if (nameLeft != null) {
      // pauseCommand is drawn without the black box behind it.
      if (nameLeft != pauseCommand)
        graphics.fillRect(0, super.screenHeight - height, height, height);
      int width = menuStyle.charsWidth(nameLeft, 0, nameLeft.length);
      menuStyle.drawChars(graphics, nameLeft, 0, nameLeft.length, height
          / 2 - width / 2, y,
          (((1 << 2) | (1 << 4))) | (0));
    }
    if (nameRight != null) {
      if (nameRight != pauseCommand)
        graphics.fillRect(super.screenWidth - height, super.screenHeight - height, height,
            height);
      int width = menuStyle.charsWidth(nameRight, 0, nameRight.length);
      menuStyle.drawChars(graphics, nameRight, 0, nameRight.length, screenWidth
          - height / 2 - width / 2, y,
          (((1 << 2) | (1 << 4))) | (0));
    }
  }

  protected final int drawTextBlock(Graphics graphics, BitmapFont font,
      char[][] lines, int x, int y, int containerWidth, int from, int count,
      boolean centered, boolean drawBackground) {
    int k = 0;
    int lastIndex = lines.length;
    for (int i = from; (i < lastIndex) && (k < count); ++i, ++k) {
      int xi;
      if (centered) {
        xi = x
            + ((containerWidth - font.charsWidth(lines[i], 0, lines[i].length)) >> 1);
      } else {
        xi = x;
      }
      graphics.setColor(0);
      if ((lines[i].length > 0) && drawBackground) {
        int additionalLinesMult = 1;
        // The background covers two rows when another line follows, so the 3-pixel gap between
        // lines is filled too.
        if ((i < (lastIndex - 1)) && (k < (count - 1))) {
          additionalLinesMult = 1 << 1;
        }
        graphics.fillRect(0, y, super.screenWidth, font.getHeight()
            * additionalLinesMult);
      }
      font.drawChars(graphics, lines[i], 0, lines[i].length, xi, y, (((1 << 2) | (1 << 4))) | (0));
      y += font.getHeight() + 3;
    }
    // Returns the y just below the last line drawn, for the caller to continue from.
    return y;
  }

  protected final int findHitSlot() {
    int resultSlotIndex = -1;
    int currentRingBufferIndex = getSegmentType();
    int[] slotPos = new int[2];
    int[] slotSize = GameCanvas.copyVec2(boxA);
    int[] carStart = GameCanvas.copyVec2(posA);
    int[] carEnd = GameCanvas.copyVec2(velA);
    final int carWidth = boxA[0];
    final int carHeight = boxA[1];
    carStart[0] -= carWidth / 2;
    carEnd[0] -= carWidth / 2;

    // Scans only the block range recorded for the current ring entry; -1 in firstNote marks an
    // entry with no blocks, and the loop stops at the first hit.
    for (int j = firstNote[currentRingBufferIndex]; (j != -1)
        && (resultSlotIndex == -1) && (j <= lastNote[currentRingBufferIndex]); ++j) {
      final byte code = noteTypes[j];
      final boolean focused = j == focusIndex;
      final boolean okBlock = (code == 15) || (code == 16)
          || (code == 17);
      final boolean importantBlock = ((code >= 0)
          && (code != 18) && (code != 23)
          && !(code == 44) && !(code == 45)
          && !(code == 42) && !(code == 43) && !okBlock);
      // The focused block is always tested, even if its code would otherwise be skipped.
      if ((focused) || importantBlock) {
        slotPos[0] = noteX[j];
        slotPos[1] = GameCanvas.cameraZ + 20480 - segmentOffset + noteOffsets[j];
        int slotWidth;
        if (code != 23) {
          BitmapFont sprite = this.cameraSprite;
          int frame = BitmapFont.frameIndex(0);
          // Width is read from the sprite metrics table, seven values per code with an offset of
          // three, so code 2 reads index 3 + 14 + 2 = 19.
          slotWidth = ((BitmapFont) sprite.frames[frame]).getData()[3 + code * 7 + 2];
          slotPos[1] -= carHeight;
          slotSize[1] = carHeight;
        } else {
          slotWidth = super.screenWidth;
          slotPos[1] -= 81920;
          slotSize[1] = 81920;
        }
        slotSize[0] = GameCanvas.widthAtDepth(slotWidth, 20480);
        // Shifts the slot box so noteX[j] is its horizontal centre, matching the car
        // points shifted by half the car width above.
        slotPos[0] -= slotSize[0] / 2;

        final int hitTime = GameCanvas.intersectTime(carStart, carEnd, boxA,
            slotPos, slotPos, slotSize);
        // A hit counts only when the crossing time falls within this step, 4096 being one whole
        // step in this scaling.
        if ((hitTime != -1) && (hitTime <= 4096)) {
          final int slotLeft = slotPos[0];
          final int slotTop = slotPos[1];

          final int playerLeft = carEnd[0];
          final int playerTop = carEnd[1];
          // Set when the car ends fully above the slot top while overlapping it horizontally.
          stoppedShort = (playerTop + carHeight <= slotTop)
              && (playerLeft < slotLeft + slotSize[0])
              && (playerLeft + carWidth > slotLeft);

          nudgeSide = 0;
          final int slotCenter = slotLeft + slotSize[0] / 2;
          final int playerCenter = playerLeft + carWidth / 2;
          // nudgeSide becomes 1 or -1 to say which side the car should be nudged toward; it stays 0
          // when the slot starts exactly at zero.
          if (slotLeft < 0) {
            if (slotCenter < playerLeft) {
              nudgeSide = 1;
            }
          } else if ((slotLeft > 0) && (slotCenter > playerCenter)) {
            nudgeSide = -1;
          }
          resultSlotIndex = j;
        }
      }
    }
    return resultSlotIndex;
  }

  protected final int[] scanRingWindow(int y) {
    int[] result = new int[5];
    int nearDistance = getSegmentLength();
    y -= posA[1];
    int startDistance = nearDistance - segmentOffset;
    int i = currentSegment;
    int distance;
    if (y >= startDistance) {
      // Walks the ring forward from currentSegment, subtracting each entry's code length until the
      // target offset is used up, wrapping at the end of the buffer. result[0] then holds how far
      // the target sits into that entry (zero or positive).
      for (distance = y - startDistance; distance > 0; distance -= codeLengths[ringBuffer[i]])
        if (++i == ringBuffer.length)
          i = 0;
      result[0] = -distance;
    } else {
      // Target lies before the start distance, so no scan is done and result[0] is the positive
      // gap to the start.
      result[0] = startDistance - y;
    }
    // i is advanced after the read, and the wrap check below must run before the second read, or a
    // scan that stopped on the last entry would index past the array.
    byte code = ringBuffer[i++];
    result[1] = curveSign(code);
    result[2] = curveGrade(code);
    if (i == ringBuffer.length)
      i = 0;
    code = ringBuffer[i];
    result[3] = curveSign(code);
    result[4] = curveGrade(code);

    return result;
  }

  private int assignSlots() {
    int s = 0;
    int out[] = new int[5];

    // Builds the five slot numbers other than activeSlot, in order, so ghostTimes entries index
    // into the non-player slots.
    for (int i = 0; i < 6; i++) {
      if (i != activeSlot) {
        out[s] = i;
        ++s;
      }
    }

    currentEntry = -1;
    int t = indices[3];
    int i;
    // Times for the other cars start at indices[3] and grow by each gap; currentEntry is the
    // first position whose time beats the player's, or 5 if none does.
    for (i = 0; i < 5; ++i) {
      if ((t > currentTime) && (currentEntry == -1))
        currentEntry = i;

      carTimes[out[ghostTimes[i]]] = t;

      if (i < 4)
        t += trackSplits[i];
    }

    if (currentEntry == -1) {
      currentEntry = i;
    }

    return currentEntry;
  }

  private void finishTurn() {
    carTimes[activeSlot] = currentTime;
    int[] row = bestSplits[currentIndex];

    // Keeps the stored checkpoint row only when the slot was empty (0) or the new time is better.
    if ((row[3] == 0) || (row[3] > currentTime))
      System.arraycopy(checkpointTimes, 0, bestSplits[currentIndex], 0, 4);

    if (careerMode) {
      insertTrackTime(currentIndex, inputText, currentTime, true);
      rankSlots(true);
      int last = finishPlace - 1;
      int s;

      int[] out = new int[5];
      s = 0;
      for (int i = 0; i < 6; i++) {
        if (i != activeSlot) {
          out[s] = i;
          ++s;
        }
      }
      // lastMoves holds the place awarded earlier for this index, -1 if none. A later better place
      // first removes the old place's placePoints points, then adds the new ones; a worse or equal
      // place changes nothing.
      int prev = lastMoves[currentIndex];
      if (prev != -1) {
        if (prev > last) {
          int i;
          // Places walk 0 to 5; the player's place goes to activeSlot and the others take the
          // remaining places in ghostTimes order.
          for (s = 0, i = 0; i < 6; i++) {
            if (i != prev) {
              driverPoints[out[ghostTimes[s]]] -= placePoints[i];
              ++s;
            } else {
              driverPoints[activeSlot] -= placePoints[i];
            }
          }

          for (s = 0, i = 0; i < 6; i++) {
            if (i != last) {
              driverPoints[out[ghostTimes[s]]] += placePoints[i];
              ++s;
            } else {
              driverPoints[activeSlot] += placePoints[i];
            }
          }

          lastMoves[currentIndex] = last;
        }
      } else {
        int i;
        for (s = 0, i = 0; i < 6; i++) {
          if (i != last) {
            driverPoints[out[ghostTimes[s]]] += placePoints[i];
            ++s;
          } else {
            driverPoints[activeSlot] += placePoints[i];
          }
        }

        lastMoves[currentIndex] = last;
      }

      levelUp = false;
      if (bestBonus[currentIndex] < bonusTotal)
        bestBonus[currentIndex] = bonusTotal;

      {
        // At most one rank step per finished turn, even if the sum passes several thresholds.
        if ((selectedMode < levelThresholds.length)
            && (totalBonus() >= levelThresholds[selectedMode])) {
          ++selectedMode;
          levelUp = true;
        }
      }

      if (currentTime < bestTimes[currentIndex]) {
        // Adds the improvement in tenths, e.g. best 62340 and new 61000 add 6234 - 6100 = 134.
        careerScore += (bestTimes[currentIndex] / 10 - currentTime / 10);
        bestTimes[currentIndex] = currentTime;
      }

      finalBonus = totalBonus();
      this.careerComplete = true;

      // Only when currentIndex reaches 15 does the run count as finished; finishing the highest
      // unlocked index unlocks the next one.
      if (currentIndex < 15) {
        this.careerComplete = false;
        if (currentIndex == careerLimit)
          ++careerLimit;
      }

      if (careerComplete) {
        finalCareerScore = careerScore;
        // Freezes the final scores before resetCareer clears them, so rankSlots can still rank the
        // finished run.
        tileIndices = new short[6];
        System.arraycopy(driverPoints, 0, tileIndices, 0,
            tileIndices.length);

        if (!isOnlineEnabled()) {
          insertHighScore(inputText, finalCareerScore);
        }

        // activeSlot and careerDriver must survive the reset, so they are saved and restored around
        // it.
        final int active = activeSlot;
        final int driver = careerDriver;
        resetCareer();
        activeSlot = active;
        careerDriver = driver;
      }
      saveProgress(1);
    }
    // Career turns and places within qualifyingPlace go to screen 11; other places enter state 14.
    if ((!careerMode && finishPlace <= qualifyingPlace) || (careerMode))
      replaceTop(11);
    else {
      playSound(1, 0);
      enterState(14);
    }
  }

  private short[] rankSlots(boolean byPoints) {
    short[] order = new short[6];
    int[] scores = new int[6];

    if (byPoints) {
      for (short i = 0; i < 6; i++) {
        if (!this.careerComplete)
          scores[i] = driverPoints[i];
        else
          scores[i] = tileIndices[i];
      }
    } else {
      System.arraycopy(carTimes, 0, scores, 0, 6);
    }

    for (short i = 0; i < 6; i++)
      order[i] = i;

    // Bubble sort in descending order, moving the slot numbers along with their values; equal
    // values keep their order.
    for (short i = 0; i < scores.length; ++i) {
      for (int j = 0; j < scores.length - 1; ++j) {
        final int next = j + 1;
        if (scores[j] < scores[next]) {
          final int value = scores[next];
          scores[next] = scores[j];
          scores[j] = value;
          final short slot = order[next];
          order[next] = order[j];
          order[j] = slot;
        }
      }
    }

    // playerPlace is the player's position: counted from the top for points, from the bottom for
    // car times, where smaller is better.
    for (int i = 0; i < order.length; ++i) {
      if (order[i] == activeSlot) {
        if (!byPoints)
          this.playerPlace = order.length - (i + 1);
        else
          this.playerPlace = i;
        break;
      }
    }
    return order;
  }

  private int rowDepth(int screenY, int blockIndex, int[] cornerA,
      int[] cornerB, int[] carVector) {
    // A nonzero arc length means a curved block. The ray for screenY is intersected with a circle
    // of that radius, and of the two roots the one nearer on the side given by the arc's sign is
    // kept. The result is -1 when the discriminant is negative.
    if (arcLengths[blockIndex] != 0) {
      final int[] rot = allocVector();
      final int arcLength = arcLengths[blockIndex];
      final int[] vb = scaleVector(carVector, arcLength, allocVector());
      final int[] center = addVectors(cornerA, vb, rot);

      final int[] arcOrigin = newVector(0, GameCanvas.cameraHeight, 0);
      final int[] vertical = newVector(0, GameCanvas.cameraHeight + 16384
          - (screenY << 15) / GameCanvas.viewHeight, 16384);

      final int[] rArcOrigin = subVectors(arcOrigin, center, arcOrigin);
      final int[] rVertical = subVectors(vertical, center, vertical);

      final int hdx = rVertical[2] - rArcOrigin[2];
      final int hdy = rVertical[1] - rArcOrigin[1];

      final int length = fixedSqrt(fixedMul(hdx, hdx) + fixedMul(hdy, hdy));
      final int th = fixedMul(rArcOrigin[2], rVertical[1])
          - fixedMul(rVertical[2], rArcOrigin[1]);
      final int lengthSquared = fixedMul(length, length);

      final int discriminant = fixedMul(fixedMul(arcLength, arcLength), lengthSquared) - fixedMul(th, th);
      int resTime;
      // A zero discriminant is a tangent, with a single root.
      if (discriminant >= 0) {
        if (discriminant != 0) {
          int ssd = 4096;
          if (hdy < 0)
            ssd = -4096;

          final int thdy = fixedMul(th, hdy);
          final int ssdhdx = fixedMul(ssd, hdx);
          final int discRoot = fixedSqrt(discriminant);

          final int otherRoot = center[2] + fixedDiv(thdy + fixedMul(ssdhdx, discRoot), lengthSquared);
          resTime = center[2] + fixedDiv(thdy - fixedMul(ssdhdx, discRoot), lengthSquared);
          if (arcLength > 0 ? otherRoot > resTime : otherRoot <= resTime)
            resTime = otherRoot;
        } else {
          resTime = fixedDiv(fixedMul(th, hdy), lengthSquared) + center[2];
        }
      } else {
        resTime = -1;
      }

      freeVector(center);
      freeVector(vb);

      freeVector(rArcOrigin);
      freeVector(rVertical);
      return resTime;
    } else {
      // A flat block gives no slope to intersect, so the position comes straight from screenY; a
      // sloped one uses a line and ray intersection, and -1 if they are parallel.
      if (cornerA[1] != cornerB[1]) {
        final int arcOriginY = GameCanvas.cameraHeight + 16384 - (screenY << 15) / GameCanvas.viewHeight
            - GameCanvas.cameraHeight;

        final int a = fixedMul(-16384, GameCanvas.cameraHeight);
        final int b = cornerB[1] - cornerA[1];
        final int c = cornerA[2] - cornerB[2];

        final int d = fixedMul(b, cornerA[2]) + fixedMul(c, cornerA[1]);
        final int e = fixedMul(arcOriginY, c) - fixedMul(b, -16384);

        return e != 0 ? fixedDiv(fixedMul(c, a) - fixedMul(-16384, d), e)
            : -1;
      } else {
        return groundDepth(screenY, 0);
      }
    }
  }



  private boolean rightEdgeOpen;

  private int stage;






  private int rectCount;

  private int frameCounter;



  private int horizonY;

  private int backgroundScroll;


  private boolean leftEdgeOpen;

  private int leftEdgeEnd;

  private int leftEdgeStart;


  private int rightEdgeStart;


  private int segmentStartTilt;






  private int rowCount;










  private int rightEdgeEnd;

  private boolean playerPlaced;

  private int carCount;












  /**
   * Advances along the track by the current speed, fires the events that
   * come into the look-ahead window, then projects the road ahead row by
   * row and collects the sprites, edge markers and rectangles to paint.
   */
  protected final void renderScroll(int delta) {
    int step = lateral;
    final int eventCount = eventValues.length;
    final int ringSize = ringBuffer.length;

    // fire the events that fall inside the look-ahead window
    int lookIndex = currentSegment;
    // The look-ahead starts 20480 units past the car so events fire before the car reaches them.
    int lookOffset = segmentOffset + 20480;
    byte lookType = ringBuffer[lookIndex];
    int lookLength = codeLengths[lookType];
    // Steps whole segments off the look-ahead offset until it lands inside one; past the end of
    // the ring the last type and length are kept, so the loop still ends as the offset shrinks.
    while (lookOffset >= lookLength) {
        lookOffset -= lookLength;
        if (++lookIndex < ringSize) {
            lookType = ringBuffer[lookIndex];
            lookLength = codeLengths[lookType];
        }
    }
    // The window covers the part of the current segment already reached plus this frame's step, so
    // every event offset the car will pass this frame is tested once.
    int lookRemaining = lookOffset + step;
    while (lookIndex < ringSize && lookRemaining > 0) {
        int limit = Math.min(lookLength, lookRemaining);
        for (int event = 0; event < eventCount; event++) {
            if (byteData[event] == lookType) {
                int eventOffset = eventOffsets[event];
                // Both bounds are inclusive, so an event sitting exactly on the window edge fires;
                // only the first segment uses a nonzero lower bound, later ones start at 0.
                if (eventOffset >= lookOffset && eventOffset <= limit) {
                    onTrackEvent(eventValues[event], lookIndex);
                }
            }
        }
        lookOffset = 0;
        lookIndex++;
        lookRemaining -= lookLength;
        // The look-ahead stops at the end of the ring instead of wrapping, so events past the last
        // entry never fire from here.
        if (lookIndex == ringSize) {
            break;
        }
        lookType = ringBuffer[lookIndex];
        lookLength = codeLengths[lookType];
    }

    segmentOffset += lateral;
    int currentLength = getSegmentLength();
    // Only curved segments change the tilt; straight segments keep the tilt left by the last
    // curve.
    if (arcLengths[getSegmentType()] != 0) {
        int curve = arcLengths[getSegmentType()];
        // The arc is the absolute curve scaled by 25735; turn is the distance travelled divided by
        // that arc, capped at the full segment length so the tilt stops growing once the segment
        // ends.
        int arc = GameCanvas.fixedMul(Math.abs(curve), 25735);
        int turn;
        if (segmentOffset < currentLength) {
            turn = GameCanvas.fixedDiv(GameCanvas.fixedMul(segmentOffset, 25735), arc);
        } else {
            turn = GameCanvas.fixedDiv(GameCanvas.fixedMul(currentLength, 25735), arc);
        }
        // A positive curve turns the tilt negative, matching the sign used when the axes are yawed
        // further down.
        if (curve > 0) {
            turn = -turn;
        }
        this.tilt = segmentStartTilt + turn;
    }
    // Several segments may be crossed in one frame when speed exceeds a segment length, so the
    // loop repeats until the remainder fits.
    for (; segmentOffset >= currentLength; currentLength = getSegmentLength()) {
        segmentOffset -= currentLength;
        if (arcLengths[getSegmentType()] != 0) {
            // The tilt reached at the end of a curved segment becomes the base for the next
            // segment's turn.
            segmentStartTilt = this.tilt;
        }
        for (int pass = 0; pass < 1; pass++) {
            currentSegment++;
            // currentSegment wraps to 0 at the end of the ring, unlike the look-ahead loop which stops
            // there.
            if (currentSegment == ringBuffer.length) {
                currentSegment = 0;
            }
        }
    }

    advanceCameraPose();
    int nextIndex = currentSegment + 1;
    // nextCurveSign is left unchanged when the car is on the last ring entry.
    if (nextIndex < ringBuffer.length) {
        nextCurveSign = curveSign(ringBuffer[nextIndex]);
    }
    spriteCount = 0;
    rectCount = 0;
    // -1 marks an edge marker boundary that was not seen this frame; paintScene treats all six
    // fields at -1 with both flags false as a plain ground fill.
    leftEdgeEnd = -1;
    leftEdgeStart = -1;
    rightEdgeEnd = -1;
    rightEdgeStart = -1;

    int[] axisX = GameCanvas.newVector(4096, 0, 0);
    int[] axisY = GameCanvas.newVector(0, 4096, 0);
    int[] axisZ = GameCanvas.newVector(0, 0, 4096);
    int[] start = GameCanvas.allocVector();
    start[0] = 0;
    start[1] = 0;
    // The projection starts 16384 units ahead of the camera; depth is measured from the same
    // origin.
    start[2] = 16384;

    // walk up to five segments ahead, filling the screen rows from the bottom
    int segmentsDone = 0;
    int segIdx = currentSegment;
    int row = GameCanvas.viewHeight;
    int distance = segmentOffset;
    byte segType = ringBuffer[segIdx];
    byte firstType = ringBuffer[segIdx];
    int segRemaining = codeLengths[firstType] - segmentOffset;
    int clampedOnce = 0;
    int objectBase = -segmentOffset;
    int objectSegment = currentSegment;
    int objectIndex = firstNote[segType];
    playerPlaced = false;
    int depth = 16384;
    int covered = 0;
    int cars;
    if (mode == 9) {
        cars = 2;
    } else {
        cars = 1;
    }
    byte objectSegType = segType;
    carCount = cars;
    int targetPlaced = 0;
    // Projection ends at depth 221184, after five segments, or when the top screen row is reached,
    // whichever comes first.
    while (depth < 221184 && segmentsDone < 5 && row > 0) {
        int hill = Math.abs(angleTable[segType]);
        int hillArc = GameCanvas.fixedMul(25735, hill);
        int hillSquare = GameCanvas.fixedMul(hill, hill);
        int curve = Math.abs(arcLengths[segType]);
        int curveArc = GameCanvas.fixedMul(25735, curve);
        int curveSquare = GameCanvas.fixedMul(curve, curve);
        int[] end = GameCanvas.newVector(0, 0, 0);
        int forward = forwardDistance(segType, segRemaining, hillArc, curveArc);
        int[] forwardVec = GameCanvas.newVector(0, 0, 0);
        GameCanvas.scaleVector(axisZ, forward, forwardVec);
        int side = sideDistance(segType, forward, hillSquare);
        int[] sideVec = GameCanvas.newVector(0, 0, 0);
        int lateral = 0;
        GameCanvas.scaleVector(axisX, side, sideVec);
        if (arcLengths[segType] != 0) {
            // Lateral offset is the sagitta of a circle with radius |curve|: radius minus
            // sqrt(radius squared minus forward squared); its sign follows the curve direction.
            lateral = Math.abs(arcLengths[segType]) - GameCanvas.fixedSqrt(curveSquare - GameCanvas.fixedMul(forward, forward));
            if (arcLengths[segType] < 0) {
                lateral = -lateral;
            }
        }
        int[] lateralVec = GameCanvas.newVector(0, 0, 0);
        GameCanvas.scaleVector(axisY, lateral, lateralVec);
        GameCanvas.addVectors(forwardVec, sideVec, end);
        GameCanvas.addVectors(end, lateralVec, end);
        GameCanvas.addVectors(start, end, end);
        GameCanvas.freeVector(forwardVec);
        GameCanvas.freeVector(sideVec);
        GameCanvas.freeVector(lateralVec);
        depth = rowDepth(row, segType, start, end, axisY);
        int segPos;
        // A row whose depth falls before the segment start is pulled to the start depth so it
        // still maps to the segment's first point.
        if (depth < start[2]) {
            segPos = distance;
            depth = start[2];
        } else {
            segPos = distance;
        }
        while (true) {
            int previousPos = segPos;
            // The row loop leaves the segment when depth passes its end, goes past the far limit,
            // or the screen top is reached; the outer loop then moves to the next segment.
            if (depth >= 221184 || depth < start[2] || depth >= end[2] || row <= 0) {
                break;
            }
            int depthInto = depth - start[2];
            int depthSpan = end[2] - start[2];
            int along = 0;
            if (depthSpan != 0) {
                // along is the fraction of the segment's depth span reached, times the segment's
                // remaining length; a zero span leaves it at 0 to avoid dividing by zero.
                along = GameCanvas.fixedMul(GameCanvas.fixedDiv(depthInto, depthSpan), segRemaining);
            }
            short[] offsets = this.rowCenterX;
            segPos = distance + along;
            int rowIndex = GameCanvas.viewHeight - row;
            int reached = covered + (segPos - previousPos);
            int screenX;
            // On hills the point is recomputed along the slope; on flat segments a straight step
            // along axisZ is enough.
            if (angleTable[segType] != 0) {
                int forwardHere = forwardDistance(segType, along, hillArc, curveArc);
                int sideHere = sideDistance(segType, forwardHere, hillSquare);
                int[] point = GameCanvas.allocVector();
                GameCanvas.scaleVector(axisZ, forwardHere, point);
                int[] sideHereVec = GameCanvas.allocVector();
                GameCanvas.scaleVector(axisX, sideHere, sideHereVec);
                GameCanvas.addVectors(point, sideHereVec, point);
                GameCanvas.addVectors(point, start, point);
                screenX = GameCanvas.projectX(point[0], depth);
                GameCanvas.freeVector(point);
                GameCanvas.freeVector(sideHereVec);
            } else {
                int[] point = GameCanvas.allocVector();
                GameCanvas.scaleVector(axisZ, along, point);
                GameCanvas.addVectors(point, start, point);
                screenX = GameCanvas.projectX(point[0], depth);
                GameCanvas.freeVector(point);
            }
            offsets[rowIndex] = (short) screenX;
            int objectPos = -1;
            // The frame is the position within a 40960-unit period split into four steps (0 to 3);
            // the double modulo keeps negative positions in range, for example -10240 gives 30720
            // and frame 3.
            bytesOut[GameCanvas.viewHeight - row] = (byte) (((segPos % 40960 + 40960) % 40960 << 2) / 40960);
            // The scale index is the screen height minus the projected road-surface height, so
            // rows nearer the viewer get larger values.
            rowScales[GameCanvas.viewHeight - row] = (byte) (GameCanvas.viewHeight - GameCanvas.project(GameCanvas.cameraHeight - 16384, depth));
            if (objectIndex != -1) {
                objectPos = objectBase + noteOffsets[objectIndex];
            }
            // place the track objects passed by this row
            while (objectPos <= reached) {
                placeObject: {
                    if (objectPos > covered) {
                        int type = noteTypes[objectIndex];
                        if (objectIndex != activeObject) {
                            int hidden;
                            // Types 15, 16 and 17 are drawn only while they are the active object.
                            if (type != 15 && type != 16 && type != 17) {
                                hidden = 0;
                            } else {
                                hidden = 1;
                            }
                            if (hidden != 0) {
                                break placeObject;
                            }
                        }
                        int objectX = this.rowCenterX[GameCanvas.viewHeight - row] - (GameCanvas.viewHeight >> 1) + GameCanvas.projectX(GameCanvas.laneOffsetX + noteX[objectIndex], depth);
                        // Types 42 to 45 are edge markers and produce no sprite; they only record
                        // the rows where the ground beside the road starts or ends.
                        if (type != 44 && type != 45 && type != 42 && type != 43) {
                            if (type == 23) {
                                // Type 23 is limited to 15 sprites and 6 rectangles; further ones
                                // in the same frame are dropped.
                                if (spriteCount < 15 && rectCount < 6) {
                                    if (type == 23) {
                                        spriteXs[spriteCount] = (short) rectCount;
                                        spriteTypes[spriteCount] = (byte) type;
                                        // The rectangle's lower edge is the projection of a point
                                        // 81920 units back along the road, clamped to the screen
                                        // height when it lies behind the camera or off screen.
                                        int[] ahead = GameCanvas.scaleVector(axisZ, along - 81920, GameCanvas.allocVector());
                                        int[] aheadPoint = GameCanvas.addVectors(start, ahead, ahead);
                                        int bottom;
                                        if (aheadPoint[2] < 0 || (bottom = GameCanvas.project(aheadPoint[1], aheadPoint[2])) < 0 || bottom > GameCanvas.viewHeight) {
                                            bottom = GameCanvas.viewHeight;
                                        }
                                        // rectangle: flag, color, x, y, width, height
                                        int base = rectCount * 6;
                                        rectData[base] = 0;
                                        rectData[base + 1] = 255;
                                        rectData[base + 2] = 0;
                                        rectData[base + 3] = viewTop() + row;
                                        rectData[base + 4] = super.screenWidth;
                                        rectData[base + 5] = bottom - row;
                                        rectCount++;
                                        GameCanvas.freeVector(aheadPoint);
                                    }
                                    // spriteXs and spriteYs hold the first and the end-exclusive
                                    // rectangle index for this sprite, which paintScene uses as a
                                    // range.
                                    spriteYs[spriteCount] = (short) rectCount;
                                    spriteCount++;
                                }
                            } else {
                                // negative types appear only once they are close enough
                                if (type < 0 && depth > 102400) {
                                    type = -type;
                                    noteTypes[objectIndex] = (byte) type;
                                }
                                if (type >= 0) {
                                    int objectY;
                                    // When the camera is above road height the object's y is
                                    // projected from its depth; otherwise it sits on the current
                                    // row.
                                    if (GameCanvas.cameraHeight > 16384) {
                                        objectY = GameCanvas.project(16384 - GameCanvas.cameraHeight, depth);
                                    } else {
                                        objectY = row;
                                    }
                                    addSprite(objectX, objectY, type, depth);
                                }
                            }
                        } else {
                            if (type == 44) {
                                this.leftEdgeStart = row;
                                leftEdgeEnd = -1;
                                leftEdgeOpen = true;
                            }
                            if (type == 42) {
                                rightEdgeStart = row;
                                rightEdgeEnd = -1;
                                rightEdgeOpen = true;
                            }
                            if (type == 45) {
                                this.leftEdgeStart = -1;
                                leftEdgeEnd = row;
                                leftEdgeOpen = false;
                            }
                            if (type == 43) {
                                rightEdgeStart = -1;
                                rightEdgeEnd = row;
                                rightEdgeOpen = false;
                            }
                        }
                    }
                }
                objectIndex++;
                // After the last object of a segment the search moves on to the next ring entry,
                // adding its length to the base so positions stay relative to the car.
                if (objectIndex > lastNote[objectSegType]) {
                    objectBase += codeLengths[objectSegType];
                    objectSegment++;
                    if (objectSegment == ringBuffer.length) {
                        objectSegment = 0;
                    }
                    objectSegType = ringBuffer[objectSegment];
                    objectIndex = firstNote[objectSegType];
                }
                // A segment with no objects leaves the index at -1; objectPos -1 then ends the
                // placement loop for this row.
                if (objectIndex != -1) {
                    objectPos = objectBase + noteOffsets[objectIndex];
                    continue;
                }
                objectPos = -1;
            }
            // The player is placed in the row that covers position 4096, at most once per frame;
            // mode 9 adds a second car mirrored by the player offset.
            if (!playerPlaced && 4096 >= covered && 4096 < reached) {
                playerPlaced = true;
                addSprite(GameCanvas.viewHeight >> 1, GameCanvas.project(playerOffset, 20480), 47, depth);
                if (mode == 9) {
                    addSprite(GameCanvas.viewHeight >> 1, GameCanvas.project(-playerOffset, 20480), 48, depth);
                }
            }
            if (targetPlaced == 0) {
                short center = this.rowCenterX[GameCanvas.viewHeight - row];
                targetPlaced = 0;
                if (rivalOnTrack) {
                    int targetPos = boxB[1] - GameCanvas.cameraZ - 16384;
                    if (targetPos >= covered && targetPos < reached) {
                        int targetX = center - (GameCanvas.viewHeight >> 1) + GameCanvas.projectX(boxB[0] + GameCanvas.laneOffsetX, depth);
                        int targetY;
                        if (GameCanvas.cameraHeight > 16384) {
                            // depth is overwritten here and used for the target's scale; the next
                            // rowDepth call resets it for the following row.
                            depth = boxB[1] - GameCanvas.cameraZ;
                            targetY = GameCanvas.project(0, depth);
                        } else {
                            targetY = row;
                        }
                        targetPlaced = 1;
                        addSprite(targetX, targetY, 49, depth);
                    }
                }
            }
            // Rows are processed two pixels at a time; bytesOut and rowScales are filled only at
            // even indices.
            row -= 2;
            depth = rowDepth(row, segType, start, end, axisY);
            // let the row that crosses the far limit be drawn once
            if (depth >= 221184 && clampedOnce == 0) {
                depth = 221183;
                covered = reached;
                clampedOnce = 1;
                row += 2;
                continue;
            }
            covered = reached;
        }
        // After a hill segment the forward and side axes are pitched by the segment's full angle
        // so the next segment continues from its slope.
        if (angleTable[segType] != 0) {
            int amount = angleTable[segType];
            int arc = GameCanvas.fixedMul(Math.abs(amount), 25735);
            int angle = GameCanvas.fixedDiv(GameCanvas.fixedMul(segRemaining, 25735), arc);
            if (amount < 0) {
                angle = -angle;
            }
            int[] copy = GameCanvas.copyVector(axisZ);
            GameCanvas.pitchVector(copy, angle, axisZ);
            System.arraycopy(axisX, 0, copy, 0, 3);
            GameCanvas.pitchVector(copy, angle, axisX);
            GameCanvas.freeVector(copy);
        }
        // After a curve the forward and vertical axes are yawed the same way; a positive curve
        // yaws negative, matching the tilt sign above.
        if (arcLengths[segType] != 0) {
            int amount = arcLengths[segType];
            int arc = GameCanvas.fixedMul(Math.abs(amount), 25735);
            int angle = GameCanvas.fixedDiv(GameCanvas.fixedMul(segRemaining, 25735), arc);
            if (amount > 0) {
                angle = -angle;
            }
            int[] copy = GameCanvas.copyVector(axisZ);
            GameCanvas.yawVector(copy, angle, axisZ);
            System.arraycopy(axisY, 0, copy, 0, 3);
            GameCanvas.yawVector(copy, angle, axisY);
            GameCanvas.freeVector(copy);
        }
        System.arraycopy(end, 0, start, 0, 3);
        segIdx++;
        if (segIdx == ringBuffer.length) {
            segIdx = 0;
        }
        distance = 0;
        segType = ringBuffer[segIdx];
        segRemaining = codeLengths[segType];
        segmentsDone++;
        GameCanvas.freeVector(end);
    }
    // rowCount is the number of screen rows filled from the bottom this frame.
    rowCount = GameCanvas.viewHeight - row;
    GameCanvas.freeVector(start);
    GameCanvas.freeVector(axisX);
    GameCanvas.freeVector(axisY);
    GameCanvas.freeVector(axisZ);

    // horizon height follows the tilt
    int tilt = this.tilt;
    int tiltSquare = GameCanvas.fixedMul(tilt, tilt);
    // Horizon lift is a polynomial in the tilt: 54 × tilt × (1 + tilt²·(1300 + 832·tilt²)) in
    // fixed point.
    int lift = 54 * GameCanvas.fixedMul(GameCanvas.fixedMul(GameCanvas.fixedMul(832, tiltSquare) + 1300, tiltSquare) + 4096, tilt);
    horizonY = viewTop() + GameCanvas.project(lift, 221184);
    // The background only scrolls while the car is on a hill segment.
    if (angleTable[getSegmentType()] != 0) {
        int shift = bendDrift(lateral) * -7;
        if (shift != 0) {
            this.backgroundScroll += shift / 5;
        }
    }
  }

  /**
   * Searches the events within {@code range} after {@code offset} in segment
   * {@code segmentIndex} for one whose value is among {@code targets}.
   * Returns {@code {distance, value}} of the first match, or {@code null}.
   */
  private int[] findNextEvent(int[] targets, int range, int segmentIndex, int offset) {
    int ringSize = ringBuffer.length;
    byte segmentType = ringBuffer[segmentIndex];
    int segmentLength = codeLengths[segmentType];
    // Uses a strict comparison, so an offset equal to the segment length stays in that segment.
    while (offset > segmentLength) {
        segmentIndex++;
        offset -= segmentLength;
        if (segmentIndex < ringSize) {
            segmentType = ringBuffer[segmentIndex];
            segmentLength = codeLengths[segmentType];
        }
    }
    int segmentStart = -offset;
    int limit = range;
    int eventCount = eventValues.length;
    while (segmentIndex < ringSize && segmentStart < range) {
        for (int event = 0; event < eventCount; event++) {
            if (byteData[event] == segmentType) {
                int slot = 0;
                byte value = eventValues[event];
                while (true) {
                    if (slot < targets.length) {
                        if (targets[slot] != value) {
                            slot++;
                            continue;
                        }
                    } else {
                        // slot -1 means the event's value is not among the targets.
                        slot = -1;
                    }
                    if (slot != -1) {
                        int eventDistance = segmentStart + eventOffsets[event];
                        // The match must lie strictly after the current offset and before offset
                        // plus range.
                        if (eventDistance > 0 && eventDistance < limit) {
                            return new int[]{eventDistance, targets[slot]};
                        }
                    }
                    break;
                }
            }
        }
        segmentStart += segmentLength;
        if (++segmentIndex < ringSize) {
            segmentType = ringBuffer[segmentIndex];
            segmentLength = codeLengths[segmentType];
        }
    }
    return null;
  }

  /**
   * Fills the ground beside the road between {@code startRow} and
   * {@code endRow}; {@code side} is 0 for the left and 1 for the right
   * side, {@code direction} the sign of the road's lean.
   */
  private void drawMarker(Graphics graphics, int startRow, int endRow, boolean open, int side, int direction) {
    int top;
    if (startRow != -1) {
        top = viewTop() + startRow;
    } else {
        // With no start row the fill begins at the farthest projected road row.
        top = viewTop() + GameCanvas.viewHeight - rowCount;
    }
    int span;
    // An open marker whose start row was not seen this frame covers nothing.
    if (open && startRow == -1) {
        span = 0;
    } else if (endRow == -1) {
        span = screenHeight - viewTop() + GameCanvas.viewHeight - rowCount;
    } else {
        span = viewTop() + endRow - top;
    }
    int high = super.screenHeight - top - 1;
    int highRow = high - high % 2;
    int low = Math.max(0, super.screenHeight - (top + span));
    int probe = low;
    // Road sprite widths are taken at 80% of the frame width at each row's scale.
    int highScale = rowScales[highRow] >> 1;
    int highWidth = (itemArray[highScale].frameWidth() << 3) / 10;
    int probeRow = low - low % 2;
    // bisect for the longest run of rows that one rectangle can cover
    while (high >= low) {
        int edge = rowCenterX[highRow] + (highWidth >> 1) * direction;
        int probeScale = rowScales[probeRow] >> 1;
        int probeWidth = (itemArray[probeScale].frameWidth() << 3) / 10;
        // The probe row is accepted when its road edge is no further out than the edge at the top
        // of the run; then one rectangle covers both and the search restarts below the probe.
        if ((rowCenterX[probeRow] + (probeWidth >> 1) * direction) * direction <= edge * direction) {
            highWidth = probeWidth;
            graphics.fillRect(edge * side, super.screenHeight - high, super.screenWidth * side + edge * (1 - (side << 1)), high - probe + 1);
            high = probe - 1;
            highRow = high - high % 2;
            probeRow = low - low % 2;
            probe = low;
            continue;
        }
        // Otherwise the probe moves halfway toward the top of the run, halving the range left to
        // search.
        probe = (high + probe + 1) / 2;
        probeRow = probe - probe % 2;
    }
  }

  /** Paints sky, scrolling background, ground, road rows and sprites. */
  protected final void paintScene(Graphics graphics) {
    int width = super.screenWidth;
    int skyBottom = this.horizonY - this.backgroundImage.getHeight() - 25;
    graphics.setColor(palette[3]);
    graphics.fillRect(0, skyBottom, width, super.screenHeight - skyBottom + 1);
    graphics.setColor(palette[1]);
    graphics.fillRect(0, 0, width, skyBottom);

    Image image = this.backgroundImage;
    int tileX = backgroundScroll >> 12;
    int horizon = this.horizonY;
    int tileWidth = image.getWidth();
    // Moves the tile start to zero or left of it, so tiling from there covers the left edge.
    for (; tileX > 0; tileX -= tileWidth) {}
    for (; tileX < super.screenWidth; tileX += tileWidth) {
        graphics.drawImage(image, tileX, horizon, Graphics.BOTTOM | Graphics.LEFT);
    }

    graphics.setColor(palette[4]);
    // With no edge markers the ground fills from the higher of the horizon and the last road row
    // down to the screen bottom.
    if (this.leftEdgeStart == -1 && !leftEdgeOpen && leftEdgeEnd == -1 && rightEdgeStart == -1 && !rightEdgeOpen && rightEdgeEnd == -1) {
        int groundTop = Math.min(this.horizonY, viewTop() + GameCanvas.viewHeight - rowCount);
        int groundHeight = super.screenHeight - groundTop;
        graphics.fillRect(0, groundTop, super.screenWidth, groundHeight);
    } else {
        int gap = viewTop() + GameCanvas.viewHeight - rowCount - this.horizonY + 1;
        if (gap > 0) {
            graphics.fillRect(0, this.horizonY, super.screenWidth, gap);
        }
        // Lean direction is the sign of the center shift from the nearest to the farthest row: -1,
        // 0 or 1.
        int direction = rowCenterX[0] - rowCenterX[rowCount - 1];
        if (direction >= 0) {
            if (direction > 0) {
                direction = 1;
            }
        } else {
            direction = -1;
        }
        drawMarker(graphics, this.leftEdgeStart, leftEdgeEnd, leftEdgeOpen, 0, direction);
        drawMarker(graphics, rightEdgeStart, rightEdgeEnd, rightEdgeOpen, 1, direction);
    }

    int bottomY = viewTop() + GameCanvas.viewHeight - 2;
    int rowIndex = 0;
    while (rowIndex < rowCount) {
        int rowX = super.centerX + rowCenterX[rowIndex];
        byte frame = bytesOut[rowIndex];
        int scale = rowScales[rowIndex] >> 1;
        BitmapFont sprite = itemArray[scale];
        int y = bottomY - rowIndex;
        int spriteWidth = sprite.frameWidth();
        while (true) {
            // Frame 3 is drawn as one line of frame 3 followed by one line of frame 0, so the
            // period wraps cleanly.
            if (frame == 3) {
                sprite.drawStrip(graphics, 0, frame, spriteWidth, 1, 0, rowX - (spriteWidth >> 1), y);
                sprite.drawStrip(graphics, 0, 0, spriteWidth, 1, 0, rowX - (spriteWidth >> 1), y + 1);
            } else {
                sprite.drawStrip(graphics, 0, frame, spriteWidth, 2, 0, rowX - (spriteWidth >> 1), y);
            }
            // the nearest row is repeated down to the bottom of the screen
            if (rowIndex == 0) {
                y += 2;
                if (y < super.screenHeight) {
                    continue;
                }
            }
            rowIndex += 2;
            break;
        }
    }

    // Sprites are drawn from last added to first; the nearest objects were added first, so they
    // end up on top.
    for (int index = spriteCount - 1; index >= 0; index--) {
        byte type = spriteTypes[index];
        if (type >= 0) {
            if (type == 23) {
                int rect = spriteXs[index];
                short lastRect = spriteYs[index];
                for (; rect < lastRect; rect++) {
                    int base = rect * 6;
                    if (rectData[base] == 0) {
                        graphics.setColor(rectData[base + 1]);
                        graphics.fillRect(rectData[base + 2], rectData[base + 3], rectData[base + 4], rectData[base + 5]);
                    }
                }
            } else {
                int x = super.centerX + spriteXs[index];
                int y = viewTop() + spriteYs[index];
                int scale = spriteDepths[index];
                // Types 47 and 48 are the player car and its shadow, and 49 is the rival; all
                // other types use cameraSprite.
                if (type != 47) {
                    if (type != 48) {
                        if (type != 49) {
                            if (type != 36) {
                                if (type == 37) {
                                    graphics.setColor(5853518);
                                    int height = cameraSprite.frameHeight(type, scale);
                                    graphics.fillRect(x + 1 - super.screenWidth, y - height, super.screenWidth, height);
                                }
                            } else {
                                graphics.setColor(5853518);
                                int height = cameraSprite.frameHeight(type, scale);
                                graphics.fillRect(x - 1, y - height, super.screenWidth, height);
                            }
                            cameraSprite.drawFrame(graphics, type, -1, x, y, scale);
                        } else {
                            drawRival(graphics, x, y, scale);
                        }
                    } else {
                        // shadow of the second car
                        short[] frameData = carSprite.getData();
                        int offset = 3 + carFrame * 7;
                        int shadowX = x + frameData[offset];
                        short shadowWidth = frameData[offset + 2];
                        short shadowHeight = frameData[offset + 3];
                        graphics.setColor(3355443);
                        graphics.fillArc(shadowX, y - shadowHeight / 2, shadowWidth, shadowHeight / 2 + 2, 0, 360);
                    }
                } else {
                    carSprite.drawFrame(graphics, carFrame, -1, x, y);
                    if (overlayFrame != -1) {
                        overlaySprite.drawFrame(graphics, overlayFrame, -1, x, y);
                    }
                }
            }
        }
    }
  }


    private int overlayFrame;
    private int itemIndex;
    private int[] scoreTable;
    int waitCounter;

    /**
     * Paints the current screen; the top of the state stack picks the view, and in state 5
     * state picks which race view is drawn.
     */
    public final void drawScreen(Graphics g) {
        int state = this.peekStack();
        switch (state) {
        case 1:
        case 2:
        case 6:
        case 7:
        case 8:
        case 11: {
            if (state == 1) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(background, screenWidth / 2, screenHeight / 2, 3);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            // progress in 1/4096 steps; -4096 means no progress bar
            int x = computeProgressRatio();
            // A ratio of exactly -4096 stops drawing here, so the bar and its caption are left out
            // and only the cleared background remains.
            if (x == 0xfffff000) {
                break;
            }
            if (state == 6) {
                drawIcon(g, iconMargin());
                char tipLines[][] = wrapText(getText(88 + tipIndex, texts, 0), null, 0, textStyle);
                int totalTextHeight = (tipLines.length + 3) * textStyle.getHeight();
                int y = screenHeight / 2 - totalTextHeight / 2;
                drawTextBlock(g, textStyle, tipLines, 0, y, screenWidth, 0, tipLines.length, true, false);
            }
            int barHeight = 4;
            // The bar is 4% of the screen height less one, but never under 5 pixels; e.g. a
            // 100-pixel-high screen gives 3, which is raised to 5.
            barHeight = (barHeight * screenHeight) / 100 - 1;
            if (barHeight < 5) {
                barHeight = 5;
            }
            // The bar's bottom edge sits at 89% of the height; it spans from 15% of the width over
            // 70% of it, less one pixel.
            int y = (screenHeight * 89) / 100 - barHeight;
            int barX = (screenWidth * 15) / 100;
            int barWidth = (screenWidth * 70) / 100 - 1;
            if (state == 1) {
                g.setColor(0xff5d00);
            } else {
                g.setColor(0xffffff);
            }
            g.drawRect(barX, y, barWidth, barHeight);
            if (state != 1) {
                g.setColor(0x767676);
            } else {
                g.setColor(0xff5d00);
            }
            // the fill sits inside the frame, one pixel away from it
            g.fillRect(barX + 2,
            y + 2, ((barWidth - 3) * x) >> 12, barHeight - 3);
            if (state != 1) {
                int textId = state != 6 ? 15 : 14;
                char msg[] = getText(textId, texts, 0);
                g.setColor(0);
                // The caption is drawn just above the bar's frame; state 6 shows text 14 and the
                // other non-splash states show text 15.
                textStyle.drawChars(g, msg, 0, msg.length, screenWidth / 2, y - 1, 33);
            }
            break;
        }

        case 3:
        case 4:
        case 9:
        case 10:
            drawMenu(g, currentMenu, menuId);
            break;

        case 5:
            switch (this.state) {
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
                paintScene(g);
                short floorCoords[] = hudSprite.getData();
                int x = floorCoords[3] + 4;
                int y = floorCoords[4] + 4;
                int w = floorCoords[5];
                int h = floorCoords[6];
                hudSprite.drawFrame(g, 0, -1, 4, 4);
                char timeChars[] = formatTimeString(currentTime, charTable, false);
                BitmapFont digitFont = menuStyle;
                int digitW = columnGap;
                int firstSepW = colonWidth;
                int secondSepW = dotWidth;
                // The width allows for five digits, the two separators and one spacing pixel after
                // each of the six gaps between the seven drawn characters.
                int timeTotalWidth = digitW * 5 + firstSepW + secondSepW + 6;
                x += (w - timeTotalWidth) / 2;
                y += (h - digitFont.getHeight()) / 2;
                // Index 0 of the formatted time is skipped; index 2 gets the first separator's
                // advance, index 5 the second's, and all others a digit's.
                for (int i = 1; i < 8; i++) {
                    int advance;
                    if (i == 2) {
                        advance = firstSepW;
                    } else
                    if (i == 5) {
                        advance = secondSepW;
                    } else {
                        advance = digitW;
                    }
                    x += advance;
                    digitFont.drawChars(g, timeChars, i, 1, x, y, 24);
                    x++;
                }

                for (int i = 0; i < 4; i++) {
                    // Each section box takes a seven-entry record in the layout; section 0 starts
                    // at entry 17, section 1 at 24, and so on.
                    int idx = 3 + (i + 2) * 7;
                    int tx = floorCoords[idx] + 4;
                    int ty = floorCoords[idx + 1] + 4;
                    int tw = floorCoords[idx + 2];
                    int th = floorCoords[idx + 3];
                    if (i == checkpoint) {
                        int duration = barLevels[i];
                        // The current section fills in proportion to elapsed time over its
                        // duration, using fixed-point division; at half the duration, half the box
                        // width is grey.
                        int elapsed = tw * (posA[1] - backCommandId);
                        int fillW = GameCanvas.fixedDiv(elapsed, duration) >> 12;
                        g.setColor(0x959595);
                        g.fillRect(tx, ty, fillW, th);
                        g.setColor(0);
                        g.fillRect(tx + fillW, ty, tw - fillW, th);
                        continue;
                    }
                    int fillColor = 0;
                    if (i < checkpoint) {
                        // two result bits per finished section
                        int result = (helpCommandId >> (i << 1)) & 3;
                        if (careerMode) {
                            if (result == 3) {
                                fillColor = 0xff5d00;
                            } else if (result == 1) {
                                fillColor = 0x64ff2f;
                            } else {
                                fillColor = 0xff1829;
                            }
                        } else {
                            // Outside challenge mode, every finished section shows the same green,
                            // whatever its stored result.
                            fillColor = 0x64ff2f;
                        }
                    }
                    g.setColor(fillColor);
                    g.fillRect(tx, ty, tw, th);
                }

                x = (screenWidth + floorCoords[45]) - 4;
                y = floorCoords[46] + 4;
                w = floorCoords[47];
                h = floorCoords[48];
                if (careerMode) {
                    int timer = carDamage;
                    int blinkPeriod = 500;
                    int halfBlink = blinkPeriod / 2;
                    int green = 255;
                    int red = 255;
                    if (timer > 50) {
                        // Up to 50% the colour moves from green to yellow as red rises; above 50%
                        // green falls towards red, e.g. 75% gives green 127.
                        green = ((100 - timer) * 255) / 50;
                        if (timer >= 80) {
                            // From 80% up, the gauge blinks with a 500 ms period: the triangle
                            // wave ft goes 250 down to 0 and back, scaling both red and green.
                            int phase = tickCount * getFrameDelay() % blinkPeriod;
                            int ft = Math.abs(phase - halfBlink);
                            red = (ft * 255) / halfBlink;
                            green = (green * ft) / halfBlink;
                        }
                    } else {
                        red = (timer * 255) / 50;
                    }
                    g.setColor((green << 8) | (red << 16));
                    g.fillRect(x, y, w, h);
                    hudSprite.drawFrame(g, 6, -1, screenWidth - 4, 4);
                } else {
                    hudSprite.drawFrame(g, 6, -1, screenWidth - 4, 4);
                    g.setColor(0);
                    g.fillRect(x, y, w, h);
                    // Lap digits are single ASCII characters from 48, so the laps counter shows
                    // correctly only up to 9.
                    char lapChars[] = { (char)(48 + finishPlace), '/', (char)(48 + rivalCount + 1) };
                    BitmapFont lapFont = menuStyle;
                    lapFont.drawChars(g, lapChars, 0, lapChars.length, x + w / 2, y + (h - lapFont.getHeight()) / 2, 17);
                }
                short spriteW = floorCoords[54];
                int spriteX = (screenWidth - spriteW) / 2;
                int spriteY = screenHeight / 4;
                if (spriteY < y + h + 4) {
                    // The sign row is placed a quarter of the way down the screen, but never above
                    // a 4-pixel gap under the box at the top right.
                    spriteY = y + h + 4;
                }
                if (this.state == 8 && flashTimer > 0) {
                    int signX = spriteX;
                    if (lapIndex == currentSegment && positionDelta >= 0) {
                        // Odd and even sign frames leave in opposite directions: one slides off
                        // the left edge, the other off the right edge.
                        int interpolated = (signFrame - 7) % 2 == 0 ? -spriteW : screenWidth;
                        int delta = interpolated - spriteX;
                        // The slide offset is delta times the elapsed slide time over the slide
                        // duration, in fixed point, so the sign starts centred and ends fully off
                        // screen.
                        signX = spriteX + (GameCanvas.fixedDiv(delta * positionDelta, bestRank) >> 12);
                    }
                    if (flashOn) {
                        hudSprite.drawFrame(g, signFrame, -1, signX, spriteY);
                    }
                }
                if (chasing) {
                    hudSprite.drawFrame(g, beatOffset, -1, spriteX, spriteY);
                }
                if (!careerMode) {
                    switch (this.state) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 4:
                    case 2:
                        break;

                    default:
                        // Distance is shown in whole thousands, truncated; e.g. 2999 shows as 2.
                        char distChars[] = Integer.toString(cursorIndex / 1000).toCharArray();
                        spriteW = floorCoords[145];
                        spriteX = (screenWidth - spriteW) / 2;
                        spriteY = floorCoords[144] + 4;
                        hudSprite.drawFrame(g, 20, 20, spriteX, spriteY);
                        spriteX = screenWidth / 2;
                        spriteY += (floorCoords[146] - menuStyle.getHeight() + 1) / 2;
                        menuStyle.drawChars(g, distChars, 0, distChars.length, spriteX, spriteY, 17);
                        break;
                    }
                }
                if (hudLines != null) {
                    int maxW = -1;
                    char lines[][] = hudLines;
                    BitmapFont messageFont = menuStyle;
                    int border = borderColor;
                    for (int i = 0; i < lines.length; i++) {
                        int lineWidth = messageFont.charsWidth(lines[i], 0, lines[i].length);
                        if (lineWidth > maxW) {
                            maxW = lineWidth;
                        }
                    }

                    int totalH = lines.length * messageFont.getHeight();
                    int tw = maxW + 6;
                    int th = totalH;
                    // The text block is centred on maxW, and the black panel is widened by 3
                    // pixels on each side through tw = maxW + 6.
                    int tx = (screenWidth - maxW) / 2;
                    int ty = (screenHeight - th) / 2;
                    g.setColor(0);
                    g.fillRect(tx - 3, ty, tw, th);
                    int frameX = tx - 3;
                    int frameY = ty;
                    int frameW = tw;
                    int frameH = th;
                    // A non-zero border colour adds a 2-pixel coloured frame around the panel and
                    // a black 1-pixel outline outside it; a zero colour gives only a white
                    // outline.
                    if (border != 0) {
                        g.setColor(border);
                        g.fillRect((tx - 3) - 2, ty - 2, tw + 2 + 2, 2);
                        g.fillRect((tx - 3) - 2, ty - 2, 2, th + 2 + 2);
                        g.fillRect((tx - 3) - 2, (ty - 2) + (th + 2 + 2) - 2, tw + 2 + 2, 2);
                        g.fillRect(((tx - 3) - 2) + (tw + 2 + 2) - 2, ty - 2, 2, th + 2 + 2);
                        g.setColor(0);
                        frameX -= 2;
                        frameY -= 2;
                        frameW += 4;
                        frameH += 4;
                    } else {
                        g.setColor(0xffffff);
                    }
                    g.drawRect(frameX - 1, frameY - 1, frameW + 1, frameH + 1);
                    char text[][] = lines;
                    int lineCount = text.length;
                    tx += maxW / 2;
                    ty += th / 2;
                    // The line count comes from the array itself, so this clamp never changes it.
                    if (lineCount > text.length) {
                        lineCount = text.length;
                    }
                    messageFont = menuStyle;
                    int lineH = messageFont.getHeight();
                    // The lines are centred vertically around the panel's middle, each drawn with
                    // its top at ty and centred horizontally at tx.
                    ty -= lineCount * lineH / 2;
                    for (int i = 0; i < lineCount; i++) {
                        messageFont.drawChars(g, text[i], 0, text[i].length, tx, ty, 17);
                        ty += lineH;
                    }

                }
                // A countdownLights of -1 hides the row; otherwise five frames are centred, with the
                // first countdownLights shown as frame 19 and the rest as frame 18.
                if (countdownLights != -1) {
                    int flagH = floorCoords[132] / 2;
                    int flagW = floorCoords[131];
                    spriteX = (screenWidth / 2) - ((flagW * 5) / 2);
                    spriteY = (screenHeight / 2) - flagH;
                    for (int i = 0; i < 5; i++) {
                        if (i < countdownLights) {
                            hudSprite.drawFrame(g, 19, -1, spriteX + i * flagW, spriteY);
                        } else {
                            hudSprite.drawFrame(g, 18, -1, spriteX + i * flagW, spriteY);
                        }
                    }

                }
                drawSoftKeys(g, (char[]) leftCommand, (char[]) rightCommand);
                break;
            }

            case 10: {
                hudSprite.drawFrame(g, 21, 21, 0, 0);
                // The score is clipped to the reveal rectangle, then the clip is reset to the
                // whole screen so that later drawing is not cut off.
                g.setClip(bannerIndex, clipY, clipWidth, clipHeight);
                paintScene(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                // A reveal progress of 1000 means fully revealed: the screen is painted white
                // instead of drawing the pieces.
                if (endDelay != 1000) {
                    short otherCameraCoords[] = hudSprite.getData();
                    int baseY = clipY - otherCameraCoords[165];
                    hudSprite.drawFrame(g, 24, 24, 0, baseY);
                    int targetUpY = baseY + otherCameraCoords[172];
                    int deltaY = otherCameraCoords[174];
                    int topY = baseY + deltaY;
                    int topTargetY = targetUpY + deltaY;
                    hudSprite.drawFrame(g, 22, 22, 0, 0);
                    int bodyBase = otherCameraCoords[160];
                    int downSpace = screenHeight - topTargetY;
                    int tileH = otherCameraCoords[181];
                    int tileW = otherCameraCoords[188];
                    int startTarget;
                    int startY;
                    // The tile stack grows upward if the gap above the target fits within the
                    // space below; otherwise both anchors move up by one tile height.
                    if (targetUpY - bodyBase <= downSpace) {
                        startY = topY;
                        startTarget = topY + tileH;
                    } else {
                        baseY -= tileH;
                        targetUpY -= tileH;
                        startTarget = topY;
                        startY = baseY;
                    }
                    hudSprite.drawFrame(g, 25, 25, 0, startY);
                    int curY = baseY - tileW;
                    int targetY = targetUpY - tileW;
                    // Tiles are repeated upward until the target passes bodyBase, then downward
                    // from startTarget until the screen bottom is covered.
                    while (targetY > bodyBase) {
                        hudSprite.drawFrame(g, 26, 26, 0, curY);
                        curY -= tileW;
                        targetY -= tileW;
                    }
                    while (startTarget < screenHeight) {
                        hudSprite.drawFrame(g, 26, 26, 0, startTarget);
                        startTarget += tileW;
                    }
                } else {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                drawSoftKeys(g, (char[]) leftCommand, (char[]) rightCommand);
                break;
            }

            case 14:
                drawMenu(g, currentMenu, this.state);
                drawSoftKeys(g, (char[]) leftCommand, (char[]) rightCommand);
                break;
            }
            break;

        }
    }


    private int baseValue;
    private int offsetValue;
    private short[] shortData;
    private int[] intData;
    private int indexValue;
    private boolean active;
    private int listHeight;
    private int widthValue;
    private int heightValue;
    char[][] footerLines;
    int selection;
    int highlightedRow;
    int[] rowValues;

    public final void drawMenu(Graphics g, BitmapFont f, int c) {
        int textStep = textStyle.getHeight() + 3;
        int lineHeight = menuStyle.getHeight();
        switch (f.getType()) {
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15: {
                drawBackground(g);
                int top = titleHeight() + 3;
                if (f.getLines() != null) {
                    int visibleHeight = listHeight;
                    int rowStep = lineHeight + 3;
                    int h = visibleHeight / rowStep;
                    int count = f.getItemCount();
                    boolean showDown = false;
                    // This is the list height minus room for the up and down arrow rows, one
                    // highlight-font height each. It is used only when the items do not all fit.
                    int placeForMore = visibleHeight - (lineHeight << 1);
                    boolean showUp = false;
                    int startY;
                    // Items overflow when there are more of them than whole rows of height rowStep
                    // that fit in listHeight. With listHeight 100 and rowStep 13, h is 7, so an
                    // eighth item turns on scrolling.
                    if (count > h) {
                        int rows = placeForMore / rowStep;
                        // The last row needs no 3-pixel gap, so it is subtracted. With
                        // placeForMore 74 and rowStep 13 this gives rows 5 and a block of 62. The 12
                        // spare pixels are then split evenly above and below.
                        int finalStartY = rows * rowStep - 3;
                        startY = (placeForMore - finalStartY) / 2 + (top + lineHeight);
                        g.clipRect(0, startY - 1, screenWidth, finalStartY + 3);
                        if (f.getType() != 7 && f.getType() != 8
                                && f.getType() != 11 && f.getType() != 12) {
                            int selectedRow = ((int[]) f.data[0])[7];
                            showUp = true;
                            showDown = true;
                            // keep the selected item near the middle of the visible area
                            if (rowStep * selectedRow > placeForMore / 2) {
                                int maxShift = (count - rows) * (lineHeight + 3);
                                // The shift keeps the selected row at the centre. It also adds
                                // half the extra height of a multi-line selected item, so that
                                // item is centred as well.
                                int shift = (lineHeight + 3) * (selectedRow - rows / 2)
                                        + (f.getLines()[f.getSelected()].length - 1) * (lineHeight + 3) / 2;
                                // The shift is capped at maxShift so the last item rests at the
                                // bottom and no empty space shows below it.
                                if (shift >= maxShift) {
                                    startY -= maxShift;
                                } else {
                                    startY -= shift;
                                }
                            }
                        } else {
                            // Each scroll slot holds 8 ints. Index 0 of a slot times index 3 gives
                            // the pixel offset for these non-selectable list types.
                            int slot = focusIndex << 3;
                            startY -= shortBuffer[slot] * shortBuffer[slot + 3];
                            if (!atTop()) {
                                showUp = true;
                            }
                            if (!atBottom()) {
                                showDown = true;
                            }
                        }
                    } else {
                        // When everything fits, the block is centred in listHeight. Types 3 and 4
                        // are the exception: they are pinned to the top.
                        int blockHeight = count * rowStep - 3;
                        if (f.getType() != 3) {
                            if (f.getType() != 4) {
                                startY = top + (visibleHeight - blockHeight) / 2;
                            } else {
                                startY = top;
                            }
                        } else {
                            startY = top;
                        }
                        g.clipRect(0, startY - 1, screenWidth, blockHeight + 3);
                    }
                    char[][][] items = f.getLines();
                    for (int p = 0; p < items.length; p++) {
                        char[][] itemLines = items[p];
                        int bottomY;
                        // With no arrows the whole listHeight is usable. With arrows the last
                        // visible pixel stops above the down-arrow row.
                        if (!showUp && !showDown) {
                            bottomY = top + visibleHeight;
                        } else {
                            bottomY = top + lineHeight + placeForMore;
                        }
                        // Only rows that lie fully inside the visible band are drawn. The others
                        // still advance startY, so later rows keep their positions.
                        if (startY >= top && startY + lineHeight <= bottomY) {
                            boolean current = false;
                            // Each type family marks the current row differently. Selectable lists
                            // use the selection. Types 7, 8 and 11 use highlightedRow, which is
                            // 1-based. Types 3 and 4 always highlight a fixed row.
                            if (f.getType() == 1 || f.getType() == 10 || f.getType() == 15) {
                                current = (f.getSelected() == p);
                            }
                            if (f.getType() == 7 || f.getType() == 8 || f.getType() == 11) {
                                current = (p == highlightedRow - 1);
                            }
                            if (f.getType() == 3) {
                                current = (p == 1);
                            } else if (f.getType() == 4) {
                                current = (p == 3);
                            }
                            // Text colour is black on the highlighted row and white on the others;
                            // the highlight fonts draw the current row.
                            g.setColor((current ? 0 : 0x00ffffff));
                            int r = 20;

                            if (menuId == 26 || menuId == 27) {
                                int itemIndex;
                                // This index is wrapped into 0..itemCount-1 before it is used to
                                // read data[2]. The loop index is never negative here, so only the
                                // upper wrap can apply.
                                if (p >= 0) {
                                    if (p >= f.getItemCount()) {
                                        itemIndex = p - f.getItemCount();
                                    } else {
                                        itemIndex = p;
                                    }
                                } else {
                                    itemIndex = p + f.getItemCount();
                                }
                                // Item id 14 in menus 26 and 27 is drawn with anchor 532 instead
                                // of 20 while currentIndex is past the active limit.
                                // careerMode chooses which limit that is.
                                if (((int[]) f.data[2])[itemIndex] == 14
                                        && (careerMode && currentIndex > careerLimit
                                                || !careerMode && currentIndex > levelCap)) {
                                    r = 532;
                                }
                            }
                            if (f.getType() != 7 && f.getType() != 8
                                    && f.getType() != 11 && f.getType() != 12) {
                                int secondStartX = screenWidth >> 1;
                                int secondStartY = startY;
                                for (int k = 0; k < itemLines.length; k++) {
                                    BitmapFont font;
                                    if (current) {
                                        font = menuStyle;
                                    } else {
                                        font = textStyle;
                                    }
                                    font.drawChars(g, itemLines[k], 0, itemLines[k].length, secondStartX,
                                            secondStartY + 1, 17);
                                    secondStartY += lineHeight;
                                }
                            } else {
                                int lineY;
                                if (f.getType() != 12) {
                                    int rowBottom = startY + rowStep;
                                    // Rows of the table-like types get two background bands split
                                    // at 70% of the width less 10. The shades alternate by row
                                    // parity to give a striped look.
                                    int split = screenWidth * 7 / 10 - 10;
                                    boolean even = p % 2 == 0;
                                    g.setColor((even ? 0 : 0x00333333));
                                    g.fillRect(0, startY, split, rowBottom - startY);
                                    g.setColor((even ? 0x00333333 : 0x00666666));
                                    g.fillRect(split, startY, screenWidth, rowBottom - startY);
                                    lineY = startY - 2;
                                } else {
                                    lineY = startY;
                                }
                                for (int l = 0; l < f.getLines()[p].length; l++) {
                                    char[] line = f.getLines()[p][l];
                                    // The separator character comes from text entry 40. A line
                                    // without it is drawn whole with one left-aligned call, while
                                    // a line with it is split into a label and a value.
                                    char separator = getText(40, texts, 0)[0];
                                    int separatorIdx = -1;
                                    for (int j = 0; j < line.length; j++) {
                                        if (line[j] == separator) {
                                            separatorIdx = j;
                                            break;
                                        }
                                    }
                                    int startX = 0 + textStyle.getHeight() / 2;
                                    if (separatorIdx != -1) {
                                        int sprShiftY = 0;
                                        if (menuId == 42 || menuId == 43 || menuId == 36) {
                                            sprShiftY = 1;
                                        }
                                        if (f.getType() != 12) {
                                            startX += 4;
                                        }
                                        // label left of the separator, value right-aligned
                                        textStyle.drawChars(g, f.getLines()[p][l], 0, separatorIdx + sprShiftY, startX,
                                                lineY + 3, r);
                                        // The value part starts one character past the separator
                                        // and uses anchor 24 (TOP|RIGHT). Its right edge sits half
                                        // a font height from the screen edge.
                                        textStyle.drawChars(g, f.getLines()[p][l], separatorIdx + 1,
                                                f.getLines()[p][l].length - (separatorIdx + 1),
                                                screenWidth - textStyle.getHeight() / 2, lineY + 3, 24);
                                    } else {
                                        textStyle.drawChars(g, f.getLines()[p][l], 0, f.getLines()[p][l].length, startX,
                                                lineY + 3, r);
                                    }
                                    lineY += lineHeight;
                                }
                            }
                            if (current) {
                                g.setColor((0x00ffffff));
                                int lineTop = startY;
                                for (int k = 0; k < itemLines.length; k++) {
                                    if (k == 0) {
                                        g.drawLine(0, lineTop - 1, screenWidth, lineTop - 1);
                                    }
                                    if (k == itemLines.length - 1) {
                                        int bottom = lineTop + lineHeight + 1;
                                        g.drawLine(0, bottom, screenWidth, bottom);
                                    }
                                    lineTop += lineHeight;
                                }
                                // The mark is centred vertically on the whole item, which may span
                                // several lines.
                                int markY = startY + (itemLines.length * rowStep - 3) / 2 - menuStyle.getHeight() / 2;
                                int selectedId = f.getSelectedIndex();
                                // For these menu and id pairs, marks from text entries 31 and 32
                                // are drawn on both sides of the row. Every other current row gets
                                // only the entry-32 mark at the left edge.
                                if ((menuId == 24 && selectedId == 11) || (menuId == 26 && selectedId == 14) || (menuId == 27 && selectedId == 14)
                                        || (menuId == 7 && selectedId == 1) || (menuId == 69 && selectedId == 6)) {
                                    char[] txt = getText(31, texts, 0);
                                    int len = menuStyle.charsWidth(txt, 0, txt.length);
                                    menuStyle.drawChars(g, txt, 0, 1, len, markY, 17);
                                    menuStyle.drawChars(g, getText(32, texts, 0), 0, 1, screenWidth - len, markY, 17);
                                } else {
                                    char[] notSetTxt = getText(32, texts, 0);
                                    menuStyle.drawChars(g, notSetTxt, 0, 1, 0, markY, 20);
                                }
                            }
                            startY += itemLines.length * rowStep;
                        } else {
                            startY += itemLines.length * rowStep;
                        }
                    }
                    // The clip is reset to the full screen so the arrows and footer can draw
                    // outside the list band.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor((0));
                    int arrowWidth = menuStyle.charsWidth(upArrowText, 0, upArrowText.length);
                    if (showUp) {
                        menuStyle.drawChars(g, upArrowText, 0, upArrowText.length, (screenWidth - arrowWidth) / 2, top, 20);
                    }
                    if (showDown) {
                        menuStyle.drawChars(g, downArrowText, 0, downArrowText.length, (screenWidth - arrowWidth) / 2,
                                top + visibleHeight - lineHeight, 20);
                    }
                }
                if (f.getType() == 8) {
                    int placeForMore;
                    if (f.getFooter() != null) {
                        placeForMore = lineHeight * f.getFooter().length;
                    } else {
                        placeForMore = lineHeight;
                    }
                    // Footer lines are stacked upward from just above the soft-key and footer
                    // rows. The last line has no trailing 3-pixel gap.
                    int linesHeight = footerLines.length * textStep - 3;
                    int sx = screenHeight - lineHeight - placeForMore - 3 - linesHeight;
                    for (int i = 0; i < footerLines.length; i++) {
                        textStyle.drawChars(g, footerLines[i], 0, footerLines[i].length, screenWidth / 2, sx, 17);
                        sx += textStep;
                    }
                }

                // A type-7 screen clears card once it is scrolled to the bottom, unless c is 13.
                if (f.getType() == 7 && c != 13 && atBottom()) {
                    leftCommand = null;
                }
                drawFooter(g, f.getFooter(), true);
                return;
            }
            case 2:
            case 9:
            case 13:
            case 14: {
                drawBackground(g);
                int sx = titleHeight();
                int placeForMore = f.getLines()[0].length * textStep;
                int arrowWidth = menuStyle.charsWidth(upArrowText, 0, upArrowText.length);
                int startX = (screenWidth - arrowWidth) / 2;
                if (f.getType() == 9) {
                    sx = 0;
                }
                int bottom = screenHeight - lineHeight - lineHeight;
                if (f.getFooter() != null) {
                    bottom = screenHeight - lineHeight - lineHeight * f.getFooter().length;
                }
                int downArrowY = bottom - lineHeight;

                // Text taller than the list area shows pageLines lines from scrollStart with
                // arrows. Shorter text is centred and drawn whole.
                if (placeForMore > listHeight) {
                    drawTextBlock(g, textStyle, f.getLines()[0], 0, sx + lineHeight, screenWidth, scrollStart(), pageLines(),
                            true, false);
                    if (!atTop()) {
                        menuStyle.drawChars(g, upArrowText, 0, upArrowText.length, startX, sx, 20);
                    }
                    // Type 9 clears card when the down arrow is not shown, which means scrolling
                    // has reached the end.
                    if (!atBottom() && placeForMore > listHeight) {
                        menuStyle.drawChars(g, downArrowText, 0, downArrowText.length, startX, downArrowY, 20);
                    } else if (f.getType() == 9) {
                        leftCommand = null;
                    }
                } else {
                    int blockY = sx + listHeight / 2 - placeForMore / 2;
                    drawTextBlock(g, textStyle, f.getLines()[0], 0, blockY, screenWidth, 0, f.getLines()[0].length, true,
                            false);
                    if (f.getType() == 9 || f.getType() == 2) {
                        leftCommand = null;
                    }
                }
                char[][] footer = f.getFooter();
                boolean withBackground;
                if (f.getType() == 9) {
                    withBackground = false;
                } else {
                    withBackground = true;
                }
                drawFooter(g, footer, withBackground);
                break;
            }
            case 5:
                drawBackground(g);
                if (hintVisible) {
                    // The splash text is placed one font height below the vertically centred
                    // splash image.
                    int sx = ((screenHeight + splashImage.getHeight()) >> 1) + menuStyle.getHeight();
                    drawTextBlock(g, menuStyle, f.getLines()[0], 0, sx, screenWidth, scrollStart(), pageLines(), true,
                            true);
                    return;
                }
                break;
            case 6: {
                g.setColor((0));
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(splashImage, screenWidth / 2 - splashImage.getWidth() / 2,
                        screenHeight / 2 - splashImage.getHeight() / 2, 0x14);
                if (hintVisible) {
                    int sx = (screenHeight + splashImage.getHeight()) >> 1;
                    drawTextBlock(g, menuStyle, f.getLines()[0], 0, sx, screenWidth, scrollStart(), pageLines(), true,
                            true);
                }
                // The type-6 corner text is anchored 1.5 font heights above the bottom. Its right
                // edge sits one font height from the screen edge.
                int sy = screenHeight - (textStyle.getHeight() * 3 >> 1);
                int sx = screenWidth - textStyle.getHeight()
                        - textStyle.charsWidth(f.getLines()[1][0], 0, f.getLines()[1][0].length);
                drawTextBlock(g, textStyle, f.getLines()[1], sx, sy, screenWidth, scrollStart(), pageLines(), false,
                        false);
                return;
            }
            default:
                break;
        }
    }

    public final BitmapFont createMenu(int code) {
        // peekStack chooses which builder makes the menu. A state not listed leaves menu null, and
        // the menu.getType() call further down then throws a NullPointerException.
        int topState = peekStack();
        // The type is read before the new menu is built. It is the outgoing menu's type, used to
        // decide whether scroll state is kept.
        int oldType = currentMenu.getType();
        BitmapFont menu = null;
        if (topState == 1 || topState == 2 || topState == 3
                || topState == 11) {
            menu = createPrimaryMenu(code);
        } else if (topState == 4 || topState == 6) {
            menu = currentMenu;
            switch (code) {
                case 16:
                case 17:
                    menu = buildCommandMenu(code, 73);
                    break;
                case 69:
                    beginScreen(69, 1, getText(21, texts, 0), -2, -1, selectCommand, backCommand,
                            menuStyle);
                    addItem(69, 4, getText(16, texts, 0), null, -1, menuStyle);
                    addItem(69, 5, getText(20, texts, 0), null, 71, menuStyle);
                    // This entry shows text 27 when soundOn is false and text 26 when it is
                    // true.
                    addItem(69, 6, getText(28, texts, 0), (soundOn == false
                            ? new char[][]{getText(27, texts, 0)}
                            : new char[][]{getText(26, texts, 0)}), -1, menuStyle);
                    addItem(69, 7, getText(9, texts, 0), null, 73, menuStyle);
                    addItem(69, 8, getText(18, texts, 0), null, 70, menuStyle);
                    menu = finishScreen();
                    break;
                case 70:
                    beginScreen(70, 14, null, -1, 69, cmdYes, noCommand, menuStyle);
                    addItem(70, 0, getText(17, texts, 0), null, -1, textStyle);
                    menu = finishScreen();
                    break;
                case 71:
                case 72:
                    // Codes 71 and 72 reuse menu 70's layout but show text 19 in place of text 17.
                    beginScreen(70, 14, null, -1, 69, cmdYes, noCommand, menuStyle);
                    addItem(70, 0, getText(19, texts, 0), null, -1, textStyle);
                    menu = finishScreen();
                    break;
                case 73:
                    menu = buildCommandMenu(code, 69);
                    break;
                default:
                    break;
            }
        } else if (topState == 9) {
            beginScreen(3, 2, getText(21, texts, 0), -3, -3, null, null, menuStyle);
            addItem(3, 0, getText(102, pauseTexts, 1), null, -1, textStyle);
            menu = finishScreen();
        } else if (topState == 5 || topState == 10) {
            menu = createSecondaryMenu(code);
        }
        switch (menu.getType()) {
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15: {
                int headerHeight = titleHeight();
                // One extra pixel is added below a non-empty title. With no title there is no
                // offset at all.
                if (headerHeight != 0) {
                    headerHeight++;
                }
                int footerHeight;
                if (menu.getFooter() != null) {
                    footerHeight = menuStyle.getHeight() * menu.getFooter().length + 1;
                } else {
                    footerHeight = 0;
                }
                int linesHeight = 0;
                int softHeight = menuStyle.getHeight() + 1;
                if (menu.getType() == 8 && footerLines != null) {
                    linesHeight = footerLines.length * (textStyle.getHeight() + 3) - 3;
                }
                // listHeight is whatever screen height remains after the footer, the soft-key row,
                // the title and the type-8 footer lines. drawMenu lays the list out inside it.
                listHeight = screenHeight - footerHeight - softHeight - headerHeight - linesHeight;
                // Scroll state is reset only when the previous menu was not one of types 0, 1, 15,
                // 10, 3 or 4. Moving between those types keeps the scroll position.
                if (oldType != 0 && oldType != 1 && oldType != 15 && oldType != 10 && oldType != 3 && oldType != 4) {
                    resetScroll();
                }
                int newType = menu.getType();
                // Selectable types 0, 1, 10, 15, 3 and 4 need no scroll setup, because drawMenu
                // positions them from the selected row.
                if (newType != 0 && newType != 1 && newType != 10 && newType != 15 && newType != 3 && newType != 4) {
                    int step = menuStyle.getHeight() + 3;
                    int rows = listHeight / step;
                    int count = menu.getItemCount();
                    int scrollHeight = listHeight;
                    // When items overflow, the scroll range loses two highlight-font heights for
                    // the arrows, matching placeForMore in drawMenu.
                    if (count > rows) {
                        scrollHeight -= menuStyle.getHeight() << 1;
                    }
                    setupScroll(scrollHeight, menu.getItemCount(), menuStyle.getHeight() + 3, 0, false);
                    return menu;
                }
                break;
            }
            case 2:
            case 6:
            case 9:
            case 13:
            case 14: {
                int headerHeight = 0;
                if (menu.getType() != 9) {
                    headerHeight = titleHeight();
                }
                int footerHeight;
                if (menu.getFooter() != null) {
                    footerHeight = menuStyle.getHeight() * menu.getFooter().length;
                } else {
                    footerHeight = menuStyle.getHeight();
                }
                int softHeight = menuStyle.getHeight();
                listHeight = screenHeight - softHeight - footerHeight - headerHeight;
                if (oldType != 0 && oldType != 1 && oldType != 15 && oldType != 10 && oldType != 3 && oldType != 4) {
                    resetScroll();
                }
                int textHeight = menu.getLines()[0].length * (textStyle.getHeight() + 3);
                int scrollHeight = listHeight;
                // Text that overflows also reserves two arrow rows. The scroll step is one
                // normal-font line plus 3 pixels.
                if (textHeight > scrollHeight) {
                    scrollHeight -= menuStyle.getHeight() << 1;
                }
                setupScroll(scrollHeight, menu.getItemCount(), textStyle.getHeight() + 3, 0, false);
                break;
            }
            default:
                break;
        }
        return menu;
    }

    private int timerValue;
    private int counterValue;
    private int storedOffset;
    private int storedSize;

    /**
     * Builds the screen with the given id, or returns null if there is none.
     */
    protected final BitmapFont createPrimaryMenu(int screenId) {
        switch (screenId) {
            case 0:
                beginScreen(0, 1, null, -2, -3, this.selectCommand, this.backCommand, menuStyle);
                addItem(0, 0, getText(118, menuTexts, 1), null, -1, menuStyle);
                addItem(0, 1, getText(119, menuTexts, 1), null, -1, menuStyle);
                addItem(0, 2, getText(120, menuTexts, 1), null, -1, menuStyle);
                addItem(0, 3, getText(121, menuTexts, 1), null, -1, menuStyle);
                addItem(0, 4, getText(122, menuTexts, 1), null, -1, menuStyle);
                return finishScreen();
            case 1:
                {
                    beginScreen(1, 14, null, -2, -1, cmdYes, noCommand, menuStyle);
                    char[][] args = new char[1][];
                    args[0] = Integer.toString(itemCount).toCharArray();
                    int textId;
                    if (!this.soundOn) {
                        if (itemCount > 1) {
                            textId = 105;
                        } else {
                            textId = 103;
                        }
                    } else if (itemCount > 1) {
                        textId = 106;
                    } else {
                        textId = 104;
                    }
                    addItem(1, 0, getText(textId, menuTexts, 1), args, -1, textStyle);
                    BitmapFont panel = finishScreen();
                    panel.setMinDuration(1000);
                    return panel;
                }
            case 2:
            case 8:
            case 86:
            case 87:
                break;
            case 4:
                {
                    beginScreen(4, 5, null, -3, -3, this.okCommand, this.backCommand, menuStyle);
                    if (!hintVisible) {
                        addItem(4, 0, new char[0], null, -1, menuStyle);
                    } else {
                        addItem(4, 0, getText(102, menuTexts, 1), null, -1, menuStyle);
                    }
                    BitmapFont panel = finishScreen();
                    panel.setMinDuration(600);
                    panel.setTimeout(10000);
                    return panel;
                }
            case 5:
                {
                    beginScreen(5, 6, null, -3, -3, this.okCommand, this.backCommand, menuStyle);
                    if (hintVisible) {
                        addItem(5, 0, getText(102, menuTexts, 1), null, -1, menuStyle);
                    } else {
                        addItem(5, 0, new char[0], null, -1, menuStyle);
                    }
                    addItem(5, 0, getText(234, menuTexts, 1), null, -1, textStyle);
                    BitmapFont panel = finishScreen();
                    panel.setMinDuration(600);
                    panel.setTimeout(2000);
                    return panel;
                }
            case 6:
                {
                    splashImage = null;
                    if (settingsUnsaved) {
                        saveSettings(-1);
                    }
                    beginScreen(6, 15, getText(109, menuTexts, 1), -2, 19, this.selectCommand, exitCommand, menuStyle);
                    // a saved game offers an extra entry and changes the target of item 2
                    if (inputText.length != 0) {
                        addItem(6, 0, getText(174, menuTexts, 1), null, -1, menuStyle);
                    }
                    if (inputText.length != 0) {
                        addItem(6, 2, getText(175, menuTexts, 1), null, 21, menuStyle);
                    } else {
                        addItem(6, 2, getText(175, menuTexts, 1), null, -1, menuStyle);
                    }
                    addItem(6, 1, getText(176, menuTexts, 1), null, -1, menuStyle);
                    if (isOnlineEnabled() && !super.serviceLocked) {
                        if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                            if (super.variantCode.equals("")) {
                                addItem(6, 65, getText(143, menuTexts, 1), null, 65, menuStyle);
                            } else {
                                addItem(6, 65, getText(150, menuTexts, 1), null, 65, menuStyle);
                            }
                        } else {
                            addItem(6, 65, getText(125, menuTexts, 1), null, 65, menuStyle);
                        }
                    }
                    addItem(6, 4, getText(116, menuTexts, 1), null, 7, menuStyle);
                    if (hasCatalogUrl()) {
                        addItem(6, 5, getText(117, menuTexts, 1), null, 9, menuStyle);
                    }
                    if (!isOnlineEnabled()) {
                        addItem(6, 6, getText(178, menuTexts, 1), null, 10, menuStyle);
                    }
                    addItem(6, 7, getText(9, texts, 0), null, 15, menuStyle);
                    addItem(6, 8, getText(115, menuTexts, 1), null, 18, menuStyle);
                    addItem(6, 9, getText(114, menuTexts, 1), null, 19, menuStyle);
                    BitmapFont panel = finishScreen();
                    this.currentIndex = 0;
                    activeSlot = 0;
                    return panel;
                }
            case 7:
                {
                    beginScreen(7, 1, getText(116, menuTexts, 1), -2, 6, this.selectCommand, this.backCommand, menuStyle);
                    addItem(7, 0, getText(112, menuTexts, 1), null, -1, menuStyle);
                    char[] label = getText(28, texts, 0);
                    char[][] args = new char[1][];
                    char[] state;
                    if (this.soundOn) {
                        state = getText(26, texts, 0);
                    } else {
                        state = getText(27, texts, 0);
                    }
                    args[0] = state;
                    addItem(7, 1, label, args, -1, menuStyle);
                    addItem(7, 2, getText(232, menuTexts, 1), null, 49, menuStyle);
                    return finishScreen();
                }
            case 9:
                if (hasCatalogUrl()) {
                    beginScreen(9, 14, null, -1, 6, cmdYes, noCommand, menuStyle);
                    addItem(9, 0, getText(107, menuTexts, 1), null, -1, textStyle);
                    return finishScreen();
                }
                break;
            case 10:
                beginScreen(10, 1, getText(178, menuTexts, 1), -2, 6, this.okCommand, this.backCommand, menuStyle);
                addItem(10, 0, getText(178, menuTexts, 1), null, 12, menuStyle);
                addItem(10, 1, getText(179, menuTexts, 1), null, 11, menuStyle);
                return finishScreen();
            case 11:
                beginScreen(11, 1, getText(179, menuTexts, 1), 14, 10, this.okCommand, this.backCommand, menuStyle);
                for (int index = 0; index < 16; index++) {
                    addItem(11, 0, getText(levelNameOffset + index, texts, 0), null, -1, menuStyle);
                }
                return finishScreen();
            case 12:
                return buildHighScoreList(12, this.okCommand, -2, this.backCommand, 10);
            case 13:
                return buildHighScoreList(13, this.okCommand, -2, null, -3);
            case 14:
                {
                    Object okCmd = this.okCommand;
                    Object backCmd = this.backCommand;
                    int table = currentMenu.getSelected();
                    beginScreen(14, 7, getText(levelNameOffset + table, texts, 0), -2, 11, okCmd, backCmd, menuStyle);
                    int length = trackTimes[table].length;
                    for (int index = 0; index < length; index++) {
                        addItem(14, index + 1, formatEntryLabel(index + 1, trackNames[table][index], trackTimes[table][index], true), null, -1, textStyle);
                    }
                    return finishScreen();
                }
            case 15:
                return buildCommandMenu(screenId, 6);
            case 16:
            case 17:
                return buildCommandMenu(screenId, 15);
            case 18:
                {
                    char[][] args = new char[3][];
                    String name = MainMidlet.instance.getAppProperty("MIDlet-Name");
                    if (name == null) {
                        name = "??";
                    }
                    args[0] = name.toCharArray();
                    String version = MainMidlet.instance.getAppProperty("MIDlet-Version");
                    if (version == null) {
                        version = "?.?.?";
                    }
                    args[1] = version.toCharArray();
                    String vendor = MainMidlet.instance.getAppProperty("MIDlet-Vendor");
                    if (vendor == null) {
                        vendor = "??";
                    }
                    args[2] = vendor.toCharArray();
                    return buildTextScreen(18, 9, 6, menuTexts, 1, 113, args, getText(115, menuTexts, 1));
                }
            case 19:
                beginScreen(19, 14, null, -1, 6, cmdYes, noCommand, menuStyle);
                addItem(19, 0, getText(111, menuTexts, 1), null, -1, textStyle);
                return finishScreen();
            case 20:
                beginScreen(20, 1, getText(112, menuTexts, 1), -2, 7, this.selectCommand, this.backCommand, menuStyle);
                addItem(20, 0, getText(118, menuTexts, 1), null, -1, menuStyle);
                addItem(20, 1, getText(119, menuTexts, 1), null, -1, menuStyle);
                addItem(20, 2, getText(120, menuTexts, 1), null, -1, menuStyle);
                addItem(20, 3, getText(121, menuTexts, 1), null, -1, menuStyle);
                addItem(20, 4, getText(122, menuTexts, 1), null, -1, menuStyle);
                return finishScreen();
            case 21:
                {
                    isOnlineEnabled();
                    beginScreen(21, 14, null, -1, 6, cmdYes, noCommand, menuStyle);
                    addItem(21, 0, getText(177, menuTexts, 1), null, -1, menuStyle);
                    return finishScreen();
                }
            case 22:
                {
                    char[] name = super.userName;
                    if (!isNameComplete()) {
                        name = concatChars(name, new char[]{});
                    }
                    int target;
                    if (super.userName.length != 0) {
                        target = -1;
                    } else {
                        target = -3;
                    }
                    Object leftCommand;
                    if (super.userName.length == 0) {
                        leftCommand = null;
                    } else {
                        leftCommand = this.okCommand;
                    }
                    Object rightCommand;
                    if (super.userName.length != 0) {
                        rightCommand = this.clearCommand;
                    } else {
                        rightCommand = this.backCommand;
                    }
                    beginScreen(22, 3, null, target, -1, leftCommand, rightCommand, menuStyle);
                    addItem(22, 0, getText(108, menuTexts, 1), null, -1, menuStyle);
                    addItem(22, 1, name, null, -1, menuStyle);
                    return finishScreen();
                }
            case 23:
                beginScreen(23, 2, null, -2, -3, this.okCommand, this.backCommand, menuStyle);
                addItem(23, 0, getText(110, menuTexts, 1), null, -1, textStyle);
                return finishScreen();
            case 24:
                beginScreen(24, 10, getText(182, menuTexts, 1), -2, -1, this.selectCommand, this.backCommand, menuStyle);
                addItem(24, 11, getText(76 + activeSlot, texts, 0), null, -1, menuStyle);
                addItem(24, 12, getText(180, menuTexts, 1), null, 25, menuStyle);
                return finishScreen();
            case 25:
                beginScreen(25, 2, getText(76 + activeSlot, texts, 0), -2, -1, this.okCommand, this.backCommand, menuStyle);
                addItem(25, 1, getText(200 + activeSlot, menuTexts, 1), null, -1, textStyle);
                return finishScreen();
            case 26:
            case 27:
                {
                    char[] title = getText(183, menuTexts, 1);
                    // a level beyond the current unlock limit cannot be selected
                    Object leftCommand;
                    if (careerMode && this.currentIndex > careerLimit || !careerMode && this.currentIndex > levelCap) {
                        leftCommand = null;
                    } else {
                        leftCommand = this.selectCommand;
                    }
                    beginScreen(screenId, 10, title, -2, -1, leftCommand, this.backCommand, menuStyle);
                    char[] levelName = getText(levelNameOffset + this.currentIndex, texts, 0);
                    char[] label;
                    if (careerMode && this.currentIndex > careerLimit || !careerMode && this.currentIndex > levelCap) {
                        char[] status = getText(172, menuTexts, 1);
                        label = concatChars(concatChars(levelName, new char[]{}), status);
                    } else {
                        char[] status = getText(173, menuTexts, 1);
                        label = concatChars(concatChars(levelName, new char[]{}), status);
                    }
                    addItem(screenId, 14, label, null, -1, menuStyle);
                    char[] infoText = getText(180, menuTexts, 1);
                    int target;
                    if (screenId == 26) {
                        target = 28;
                    } else {
                        target = 29;
                    }
                    addItem(screenId, 15, infoText, null, target, menuStyle);
                    return finishScreen();
                }
            case 28:
            case 29:
                beginScreen(28, 2, getText(levelNameOffset + this.currentIndex, texts, 0), -2, -1, this.okCommand, this.backCommand, menuStyle);
                addItem(28, 1, getText(cursorCol + this.currentIndex, menuTexts, 1), null, -1, textStyle);
                return finishScreen();
            case 30:
            case 31:
                {
                    char[] title = getText(235, menuTexts, 1);
                    int target;
                    if (screenId == 31) {
                        target = 27;
                    } else {
                        target = 26;
                    }
                    beginScreen(30, 10, title, -2, target, this.selectCommand, this.backCommand, menuStyle);
                    addItem(30, 9, getText(181, menuTexts, 1), null, -1, menuStyle);
                    int level = this.currentIndex;
                    int flag;
                    if (bestSplits[level][3] != 0) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    if (flag != 0) {
                        addItem(30, 10, getText(227, menuTexts, 1), null, -1, menuStyle);
                    }
                    if (isOnlineEnabled() && !super.serviceLocked) {
                        addItem(30, 11, getText(228, menuTexts, 1), null, -1, menuStyle);
                        addItem(30, 12, getText(229, menuTexts, 1), null, -1, menuStyle);
                    }
                    return finishScreen();
                }
            case 33:
                beginScreen(33, 2, null, -2, -1, this.okCommand, null, menuStyle);
                return finishScreen();
            case 49:
                beginScreen(2, 14, null, -1, -1, cmdYes, noCommand, menuStyle);
                addItem(2, 0, getText(233, menuTexts, 1), null, -1, textStyle);
                return finishScreen();
            default:
                if (isOnlineEnabled()) {
                    switch (screenId) {
                        case 50:
                            return buildWaitDialog();
                        case 51:
                            beginScreen(51, 1, getText(168, menuTexts, 1), -1, -3, this.selectCommand, this.backCommand, menuStyle);
                            addItem(51, 0,
                                    new StringBuffer().append(new String(getText(159, menuTexts, 1))).append(" ")
                                    .append(new String(getNickname(true))).toString().toCharArray(), null, -1, menuStyle);
                            addItem(51, 1, getText(169, menuTexts, 1), null, -1, menuStyle);
                            return finishScreen();
                        case 52:
                            beginScreen(52, 1, getText(167, menuTexts, 1), -1, -3, this.selectCommand, this.backCommand, menuStyle);
                            if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                                if (super.variantCode.equals("")) {
                                    addItem(52, 0, getText(148, menuTexts, 1), null, -1, menuStyle);
                                } else {
                                    addItem(52, 0, getText(151, menuTexts, 1), null, -1, menuStyle);
                                }
                            } else {
                                addItem(52, 0, getText(127, menuTexts, 1), null, -1, menuStyle);
                            }
                            addItem(52, 1, getText(169, menuTexts, 1), null, -1, menuStyle);
                            return finishScreen();
                        case 53:
                            {
                                if (!super.variantCode.equals("") && !super.variantCode.equals("") && !super.variantCode.equals("")) {
                                    char[] name = super.userName;
                                    if (!isNameComplete()) {
                                        name = concatChars(name, new char[]{});
                                    }
                                    char[] title = getText(160, menuTexts, 1);
                                    Object leftCommand;
                                    if (super.userName.length == 0) {
                                        leftCommand = null;
                                    } else {
                                        leftCommand = this.okCommand;
                                    }
                                    Object rightCommand;
                                    if (super.userName.length != 0) {
                                        rightCommand = this.clearCommand;
                                    } else {
                                        rightCommand = this.backCommand;
                                    }
                                    beginScreen(53, 3, title, -1, -1, leftCommand, rightCommand, menuStyle);
                                    addItem(53, 1, getText(161, menuTexts, 1), null, -1, menuStyle);
                                    addItem(53, 2, name, null, -1, menuStyle);
                                    BitmapFont panel = finishScreen();
                                    panel.setSelection(0);
                                    return panel;
                                }
                                char[] name = super.userName;
                                if (!isNameComplete()) {
                                    name = concatChars(name, new char[]{});
                                }
                                char[] password = super.userPassword;
                                char[] title = getText(160, menuTexts, 1);
                                Object leftCommand;
                                if (super.userName.length != 0) {
                                    leftCommand = this.selectCommand;
                                } else {
                                    leftCommand = null;
                                }
                                Object rightCommand;
                                if (super.userName.length != 0) {
                                    rightCommand = this.clearCommand;
                                } else {
                                    rightCommand = this.backCommand;
                                }
                                beginScreen(53, 3, title, -1, -1, leftCommand, rightCommand, menuStyle);
                                addItem(53, 1, getText(161, menuTexts, 1), null, -1, menuStyle);
                                if (name.length == 0) {
                                    addItem(53, 2, new char[0], null, -1, menuStyle);
                                } else {
                                    addItem(53, 2, name, null, -1, menuStyle);
                                }
                                addItem(53, 3, getText(162, menuTexts, 1), null, -1, menuStyle);
                                if (password.length == 0) {
                                    addItem(53, 4, new char[0], null, -1, menuStyle);
                                } else {
                                    addItem(53, 4, password, null, -1, menuStyle);
                                }
                                return finishScreen();
                            }
                        case 54:
                            {
                                if (!super.variantCode.equals("") && !super.variantCode.equals("") && !super.variantCode.equals("")) {
                                    break;
                                }
                                char[] password = concatChars(super.userPassword, new char[]{});
                                char[] name = super.userName;
                                char[] title = getText(160, menuTexts, 1);
                                Object leftCommand;
                                if (super.userPassword.length == 0) {
                                    leftCommand = null;
                                } else {
                                    leftCommand = this.selectCommand;
                                }
                                Object rightCommand;
                                if (super.userPassword.length == 0) {
                                    rightCommand = this.backCommand;
                                } else {
                                    rightCommand = this.clearCommand;
                                }
                                beginScreen(54, 4, title, -1, -1, leftCommand, rightCommand, menuStyle);
                                addItem(54, 1, getText(161, menuTexts, 1), null, -1, menuStyle);
                                if (name.length == 0) {
                                    addItem(54, 2, new char[0], null, -1, menuStyle);
                                } else {
                                    addItem(54, 2, name, null, -1, menuStyle);
                                }
                                addItem(54, 3, getText(162, menuTexts, 1), null, -1, menuStyle);
                                if (password.length == 0) {
                                    addItem(54, 4, new char[0], null, -1, menuStyle);
                                } else {
                                    addItem(54, 4, password, null, -1, menuStyle);
                                }
                                BitmapFont panel = finishScreen();
                                panel.setSelection(3);
                                return panel;
                            }
                        case 55:
                            {
                                int target = 53;
                                char[] message = submitMessage;
                                if (submitResult <= 0 && submitResult > -40) {
                                    target = -1;
                                    if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                                        if (!super.variantCode.equals("")) {
                                            message = getText(153, menuTexts, 1);
                                        } else {
                                            message = getText(147, menuTexts, 1);
                                        }
                                    } else {
                                        message = getText(124, menuTexts, 1);
                                    }
                                }
                                beginScreen(55, 13, null, -2, -3, this.okCommand, null, menuStyle);
                                addItem(55, 0, message, null, target, textStyle);
                                return finishScreen();
                            }
                        case 56:
                            beginScreen(56, 13, null, -2, -3, this.okCommand, null, menuStyle);
                            if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                                if (!super.variantCode.equals("")) {
                                    if (super.variantCode.equals("")) {
                                        addItem(56, 0, getText(154, menuTexts, 1), null, -1, textStyle);
                                    }
                                } else {
                                    addItem(56, 0, getText(145, menuTexts, 1), null, -1, textStyle);
                                }
                            } else {
                                addItem(56, 0, getText(123, menuTexts, 1), null, -1, textStyle);
                            }
                            return finishScreen();
                        case 57:
                            beginScreen(57, 13, null, -2, -3, this.okCommand, this.backCommand, menuStyle);
                            addItem(57, 0, submitMessage, null, -1, textStyle);
                            return finishScreen();
                        case 58:
                            {
                                if (!super.variantCode.equals("")) {
                                    if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                                        beginScreen(58, 1, getText(157, menuTexts, 1), -2, 65, this.selectCommand, this.backCommand, menuStyle);
                                        addItem(58, 0, getText(209, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 1, getText(210, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 2, getText(211, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 3, getText(212, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 4, getText(213, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 5, getText(214, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 6, getText(215, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 7, getText(216, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 8, getText(217, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 9, getText(218, menuTexts, 1), null, -1, menuStyle);
                                    } else {
                                        beginScreen(58, 1, getText(157, menuTexts, 1), -2, 65, this.selectCommand, this.backCommand, menuStyle);
                                        addItem(58, 0, getText(133, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 1, getText(134, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 2, getText(135, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 3, getText(136, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 4, getText(137, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 5, getText(138, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 6, getText(139, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 7, getText(140, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 8, getText(141, menuTexts, 1), null, -1, menuStyle);
                                        addItem(58, 9, getText(142, menuTexts, 1), null, -1, menuStyle);
                                    }
                                } else {
                                    beginScreen(58, 1, getText(157, menuTexts, 1), -2, 65, this.selectCommand, this.backCommand, menuStyle);
                                    addItem(58, 5, getText(220, menuTexts, 1), null, -1, menuStyle);
                                    addItem(58, 6, getText(221, menuTexts, 1), null, -1, menuStyle);
                                    addItem(58, 7, getText(222, menuTexts, 1), null, -1, menuStyle);
                                    addItem(58, 8, getText(223, menuTexts, 1), null, -1, menuStyle);
                                    addItem(58, 9, getText(224, menuTexts, 1), null, -1, menuStyle);
                                }
                                BitmapFont panel = finishScreen();
                                if (super.variantCode.equals("")) {
                                    panel.setSelection(5);
                                    panel.setSelection(panel.getSelected() % panel.getItemCount());
                                }
                                return panel;
                            }
                        case 59:
                            {
                                int option = this.ratingChoice;
                                if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                                    if (super.variantCode.equals("")) {
                                        char[][] args = new char[1][];
                                        switch (option) {
                                            case 5:
                                                args[0] = getText(220, menuTexts, 1);
                                                break;
                                            case 6:
                                                args[0] = getText(221, menuTexts, 1);
                                                break;
                                            case 7:
                                                args[0] = getText(222, menuTexts, 1);
                                                break;
                                            case 8:
                                                args[0] = getText(223, menuTexts, 1);
                                                break;
                                            case 9:
                                                args[0] = getText(224, menuTexts, 1);
                                                break;
                                            default:
                                                break;
                                        }
                                        beginScreen(59, 13, null, -2, 58, this.okCommand, null, menuStyle);
                                        addItem(59, 0, getText(219, menuTexts, 1), args, -1, textStyle);
                                        return finishScreen();
                                    }
                                    beginScreen(59, 13, null, -2, -3, this.okCommand, null, menuStyle);
                                    addItem(59, 0, getText(146, menuTexts, 1), null, -1, textStyle);
                                    return finishScreen();
                                }
                                char[][] args = new char[1][];
                                switch (option) {
                                    case 0:
                                        args[0] = getText(133, menuTexts, 1);
                                        break;
                                    case 1:
                                        args[0] = getText(134, menuTexts, 1);
                                        break;
                                    case 2:
                                        args[0] = getText(135, menuTexts, 1);
                                        break;
                                    case 3:
                                        args[0] = getText(136, menuTexts, 1);
                                        break;
                                    case 4:
                                        args[0] = getText(137, menuTexts, 1);
                                        break;
                                    case 5:
                                        args[0] = getText(138, menuTexts, 1);
                                        break;
                                    case 6:
                                        args[0] = getText(139, menuTexts, 1);
                                        break;
                                    case 7:
                                        args[0] = getText(140, menuTexts, 1);
                                        break;
                                    case 8:
                                        args[0] = getText(141, menuTexts, 1);
                                        break;
                                    case 9:
                                        args[0] = getText(142, menuTexts, 1);
                                        break;
                                    default:
                                        break;
                                }
                                beginScreen(59, 13, null, -2, 58, this.okCommand, null, menuStyle);
                                addItem(59, 0, getText(132, menuTexts, 1), args, -1, textStyle);
                                return finishScreen();
                            }
                        case 60:
                            beginScreen(60, 13, null, -2, -3, this.okCommand, null, menuStyle);
                            addItem(60, 0, getText(166, menuTexts, 1), null, -1, textStyle);
                            return finishScreen();
                        case 61:
                            beginScreen(61, 13, null, -2, -3, this.okCommand, this.backCommand, menuStyle);
                            addItem(61, 0, getText(165, menuTexts, 1), null, -1, textStyle);
                            return finishScreen();
                        case 62:
                            if (super.variantCode.equals("")) {
                                beginScreen(62, 8, getText(225, menuTexts, 1), -2, 65, this.okCommand, null, menuStyle);
                            } else {
                                beginScreen(62, 8, getText(-1, menuTexts, 1), -2, 65, this.okCommand, null, menuStyle);
                            }
                            if (super.scoreData.entryCount != 0) {
                                int entryCount = super.scoreData.entryCount;
                                for (int index = 0; index < entryCount; index++) {
                                    addItem(62, index + 1,
                                            formatEntryLabel(index + 1, super.scoreData.names[index].toCharArray(), super.scoreData.scores[index], false), null, -1,
                                            textStyle);
                                }
                            } else {
                                addItem(62, 0, getText(208, menuTexts, 1), null, -1, textStyle);
                            }
                            if (super.scoreData.playerRank != 0) {
                                char[][] args = {Integer.toString(super.scoreData.playerRank).toCharArray()};
                                footerLines = GameCanvas.wrapText(textStyle, getText(170, menuTexts, 1), super.screenWidth - (menuStyle.getMargin() << 1), args);
                            } else {
                                footerLines = GameCanvas.wrapText(textStyle, getText(171, menuTexts, 1), super.screenWidth - (menuStyle.getMargin() << 1), null);
                            }
                            return finishScreen();
                        case 63:
                            {
                                int index = 0;
                                beginScreen(63, 1, getText(179, menuTexts, 1), -2, 65, this.okCommand, this.backCommand, menuStyle);
                                for (; index < 16; index++) {
                                    addItem(63, 0, getText(levelNameOffset + index, texts, 0), null, -1, menuStyle);
                                }
                                return finishScreen();
                            }
                        case 64:
                            beginScreen(64, 8, getText(levelNameOffset + this.currentIndex, texts, 0), -2, 65, this.okCommand, null, menuStyle);
                            if (super.scoreData.entryCount != 0) {
                                int entryCount = super.scoreData.entryCount;
                                for (int index = 0; index < entryCount; index++) {
                                    addItem(64, index + 1,
                                            formatEntryLabel(index + 1, super.scoreData.names[index].toCharArray(), super.scoreData.scores[index], true), null, -1,
                                            textStyle);
                                }
                            } else {
                                addItem(64, 0, getText(208, menuTexts, 1), null, -1, textStyle);
                            }
                            if (super.scoreData.playerRank != 0) {
                                char[][] args = {Integer.toString(super.scoreData.playerRank).toCharArray()};
                                footerLines = GameCanvas.wrapText(textStyle, getText(170, menuTexts, 1), super.screenWidth - (textStyle.getMargin() << 1), args);
                            } else {
                                footerLines = GameCanvas.wrapText(textStyle, getText(171, menuTexts, 1), super.screenWidth - (textStyle.getMargin() << 1), null);
                            }
                            return finishScreen();
                        case 65:
                            if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                                if (!super.variantCode.equals("")) {
                                    beginScreen(65, 1, getText(150, menuTexts, 1), -2, 6, this.selectCommand, this.backCommand, menuStyle);
                                } else {
                                    beginScreen(65, 1, getText(143, menuTexts, 1), -2, 6, this.selectCommand, this.backCommand, menuStyle);
                                }
                            } else {
                                beginScreen(65, 1, getText(125, menuTexts, 1), -2, 6, this.selectCommand, this.backCommand, menuStyle);
                            }
                            if (!super.variantCode.equals("")) {
                                if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                                    addItem(65, 0, getText(164, menuTexts, 1), null, -1, menuStyle);
                                    addItem(65, 1, getText(179, menuTexts, 1), null, -1, menuStyle);
                                    addItem(65, 2, getText(157, menuTexts, 1), null, -1, menuStyle);
                                } else {
                                    addItem(65, 0, getText(163, menuTexts, 1), null, -1, menuStyle);
                                    addItem(65, 1, getText(179, menuTexts, 1), null, -1, menuStyle);
                                    addItem(65, 2, getText(157, menuTexts, 1), null, -1, menuStyle);
                                }
                            } else {
                                addItem(65, 0, getText(225, menuTexts, 1), null, -1, menuStyle);
                                addItem(65, 1, getText(179, menuTexts, 1), null, -1, menuStyle);
                                addItem(65, 2, getText(157, menuTexts, 1), null, -1, menuStyle);
                            }
                            if (!super.variantCode.equals("") && !super.variantCode.equals("")) {
                                if (super.variantCode.equals("")) {
                                    addItem(65, 4, getText(206, menuTexts, 1), null, -1, menuStyle);
                                }
                            } else {
                                addItem(65, 4, getText(128, menuTexts, 1), null, -1, menuStyle);
                                if (super.variantCode.equals("")) {
                                    addItem(65, 3, getText(126, menuTexts, 1), null, -1, menuStyle);
                                }
                            }
                            return finishScreen();
                        case 66:
                            if (!super.variantCode.equals("") && !super.variantCode.equals("") && !super.variantCode.equals("")) {
                                break;
                            }
                            beginScreen(66, 13, null, -2, -3, this.okCommand, this.backCommand, menuStyle);
                            addItem(66, 0, getText(130, menuTexts, 1), null, -1, textStyle);
                            return finishScreen();
                        case 67:
                            if (!super.variantCode.equals("") && !super.variantCode.equals("") && !super.variantCode.equals("")) {
                                break;
                            }
                            beginScreen(67, 13, null, -3, 65, this.okCommand, this.backCommand, menuStyle);
                            addItem(67, 0, getText(207, menuTexts, 1), null, -1, textStyle);
                            return finishScreen();
                        case 68:
                            if (!super.variantCode.equals("") && !super.variantCode.equals("") && !super.variantCode.equals("")) {
                                break;
                            }
                            beginScreen(68, 13, null, -3, 65, this.okCommand, this.backCommand, menuStyle);
                            addItem(68, 0, getText(131, menuTexts, 1), null, -1, textStyle);
                            return finishScreen();
                        case 81:
                        case 82:
                            if (super.scoreData.entryCount > 0) {
                                int index = 0;
                                ghostRace = true;
                                String payload = super.scoreData.payloads[0];
                                // each int is packed into two chars, high half first
                                int[] values = new int[payload.length() / 2];
                                for (; index < values.length; index++) {
                                    values[index] = payload.charAt(index << 1) << 16 | payload.charAt((index << 1) + 1);
                                }
                                baseLevels = values;
                                char[][] args = {formatTimeString(baseLevels[3], charTable, false)};
                                beginScreen(screenId, 13, null, -1, -1, this.okCommand, this.backCommand, menuStyle);
                                addItem(screenId, 0, getText(230, menuTexts, 1), args, -1, textStyle);
                                return finishScreen();
                            }
                            return createPrimaryMenu(85);
                        case 83:
                        case 84:
                            beginScreen(screenId, 14, null, -1, -1, cmdYes, noCommand, menuStyle);
                            addItem(screenId, 0, getText(226, menuTexts, 1), null, -1, textStyle);
                            return finishScreen();
                        case 85:
                            ghostRace = false;
                            beginScreen(85, 13, null, -1, -1, this.okCommand, null, menuStyle);
                            addItem(85, 0, getText(231, menuTexts, 1), null, -1, textStyle);
                            return finishScreen();
                        default:
                            break;
                    }
                }
                break;
        }
        return null;
    }




    private int numLevels;





    private int rank;







    private byte[] byteBuffer;














    int[] values;

    int score;

    boolean showDifficulty;











    /**
     * Builds the dialog or ranking screen for the given id. Every branch that returns must go
     * through finishScreen, because the result is read for layoutWidth and layoutHeight below. An
     * id that matches no case, or an unknown id in extended mode, leaves screen null and throws
     * there.
     */
    protected final BitmapFont createSecondaryMenu(int i) {
        BitmapFont screen = null;
        switch (i) {
            case 35:
                beginScreen(i, 13, null, -2, -1, okCommand, null, menuStyle);
                addItem(i, 0, getText(42, texts, 0), null, -1, textStyle);
                screen = finishScreen();
                break;
            case 36:
            case 42:
            case 43:
                {
                    beginScreen(i, 12, getText(43, texts, 0), -2, -1, okCommand, null, menuStyle);
                    addItem(i, 0, getText(levelNameOffset + currentIndex, texts, 0), null, -1, textStyle);
                    char[][] cs = {formatTimeString(carTimes[activeSlot], charTable, false)};
                    addItem(i, 1, getText(46, texts, 0), cs, -1, textStyle);
                    char[][] placeArgs = {Integer.toString(finishPlace).toCharArray()};
                    addItem(i, 2, getText(47, texts, 0), placeArgs, -1, textStyle);
                    if (i == 36) {
                        // finishPlace is 1-based here, so placePoints[finishPlace - 1] is the goal for the
                        // current finishPlace. finishPlace must be at least 1 when id 36 is built.
                        char[][] pointsArgs = {Integer.toString(placePoints[finishPlace - 1]).toCharArray()};
                        addItem(i, 3, getText(52, texts, 0), pointsArgs, -1, textStyle);
                        char[][] bonusArgs = {Integer.toString(careerScore).toCharArray()};
                        addItem(i, 4, getText(51, texts, 0), bonusArgs, -1, textStyle);
                    }
                    screen = finishScreen();
                    break;
                }
            case 37:
                beginScreen(i, 13, null, -2, -1, okCommand, null, menuStyle);
                // Modes beyond the targets table have no target, so a fixed text is shown instead
                // of the remaining amount.
                if (selectedMode <= levelThresholds.length - 1) {
                    char[][] cs = {Integer.toString(levelThresholds[selectedMode] - totalBonus()).toCharArray()};
                    addItem(i, 0, getText(50, texts, 0), cs, -1, textStyle);
                } else {
                    addItem(i, 0, getText(100, texts, 0), null, -1, textStyle);
                }
                screen = finishScreen();
                break;
            case 38:
                {
                    beginScreen(i, 13, null, -2, -1, okCommand, null, menuStyle);
                    char[][] cs = new char[2][];
                    // selectedMode is 1-based and is split into three difficulty names per tier.
                    // For example, mode 5 gives mode 4, which is name index 53 + 1 with tier " 2".
                    int mode = selectedMode - 1;
                    // difficulty name followed by its tier number
                    cs[0] = getText(53 + mode % 3, texts, 0);
                    cs[1] = new StringBuffer().append(" ").append(mode / 3 + 1).toString().toCharArray();
                    addItem(i, 0, getText(48, texts, 0), cs, -1, textStyle);
                    screen = finishScreen();
                    break;
                }
            case 39:
                {
                    beginScreen(i, 11, getText(44, texts, 0), -2, -1, okCommand, null, menuStyle);
                    // The order is read from the end, so row 0 shows order[5] and the last row
                    // shows order[0]. This assumes the array holds at least six entries.
                    short[] order = rankSlots(false);
                    for (int row = 0; row < 6; row++) {
                        addItem(i, row, formatEntryLabel(row + 1, getText(76 + order[5 - row], texts, 0), carTimes[order[5 - row]], true), null,
                                -1, textStyle);
                    }
                    screen = finishScreen();
                    // The ranking screens record the rank as 1-based for display. rank 0 becomes
                    // highlightedRow 1.
                    highlightedRow = rank + 1;
                    break;
                }
            case 40:
                {
                    int row = 0;
                    beginScreen(i, 11, getText(45, texts, 0), -2, -1, okCommand, null, menuStyle);
                    // Here the order is read forward, unlike screen 39. Rows and places are
                    // 1-based, and a row whose score equals the previous row's keeps that row's
                    // place. For example, driverPoints 900, 900, 700 give places 1, 1, 3.
                    short[] order = rankSlots(true);
                    int place = 0;
                    for (; row < 6; row++) {
                        int position = row + 1;
                        // equal driverPoints share the same place
                        if (careerComplete) {
                            if (row > 0) {
                                if (tileIndices[order[row]] != tileIndices[order[row - 1]]) {
                                    place = position;
                                }
                            } else {
                                place = position;
                            }
                        } else if (row > 0) {
                            if (driverPoints[order[row]] != driverPoints[order[row - 1]]) {
                                place = position;
                            }
                        } else {
                            place = position;
                        }
                        char[] cs = getText(76 + order[row], texts, 0);
                        short s;
                        if (!careerComplete) {
                            s = driverPoints[order[row]];
                        } else {
                            s = tileIndices[order[row]];
                        }
                        addItem(i, row, formatEntryLabel(place, cs, s, false), null, -1, textStyle);
                    }
                    screen = finishScreen();
                    highlightedRow = rank + 1;
                    break;
                }
            case 41:
                {
                    beginScreen(i, 13, null, -2, -1, okCommand, null, menuStyle);
                    char[][] cs = new char[2][];
                    short s;
                    if (!careerComplete) {
                        s = driverPoints[careerDriver];
                    } else {
                        s = tileIndices[careerDriver];
                    }
                    cs[0] = Integer.toString(s).toCharArray();
                    cs[1] = Integer.toString(rank + 1).toCharArray();
                    if (rank != 0) {
                        addItem(i, 1, getText(57, texts, 0), cs, -1, textStyle);
                    } else {
                        addItem(i, 1, getText(56, texts, 0), cs, -1, textStyle);
                    }
                    screen = finishScreen();
                    break;
                }
            case 44:
                beginScreen(i, 13, null, -2, -1, okCommand, null, menuStyle);
                // Stage numbers 0 to 15 match the 16 rows of bestSplits. From 16 upward there is
                // no next stage, and a separate text is shown.
                if (levelCap < 16) {
                    char[][] cs = new char[4][];
                    int mode = roundCounter - 1;
                    cs[0] = getText(levelNameOffset + levelCap, texts, 0);
                    if (showDifficulty) {
                        cs[1] = getText(97, texts, 0);
                        cs[2] = getText(53 + mode % 3, texts, 0);
                        cs[3] = new StringBuffer().append(" ").append(mode / 3 + 1).toString().toCharArray();
                    } else {
                        // The four argument slots are always filled, so the text template sees
                        // empty strings rather than null when the difficulty is hidden.
                        cs[1] = "".toCharArray();
                        cs[2] = "".toCharArray();
                        cs[3] = "".toCharArray();
                    }
                    addItem(i, 0, getText(49, texts, 0), cs, -1, textStyle);
                } else {
                    addItem(i, 0, getText(59, texts, 0), null, -1, textStyle);
                }
                screen = finishScreen();
                break;
            case 45:
                beginScreen(i, 14, null, -2, -1, cmdYes, noCommand, menuStyle);
                addItem(i, 1, getText(19, texts, 0), null, -1, textStyle);
                screen = finishScreen();
                break;
            case 46:
                {
                    char[][] cs = new char[4][];
                    cs[0] = Integer.toString(score).toCharArray();
                    // Only cs[0] is set. The remaining three slots stay null.
                    beginScreen(i, 14, null, -2, -1, cmdYes, noCommand, menuStyle);
                    addItem(i, 1, getText(98, texts, 0), cs, -1, textStyle);
                    screen = finishScreen();
                    break;
                }
            case 47:
                beginScreen(i, 14, null, -2, -1, cmdYes, noCommand, menuStyle);
                addItem(i, 1, getText(99, texts, 0), null, -1, textStyle);
                screen = finishScreen();
                break;
            case 48:
                {
                    char[] text = userName;
                    // blinking cursor after the typed text
                    if (!isNameComplete()) {
                        // The underscore is appended to a separate copy held in text, and
                        // userName is left unchanged. The emptiness checks below therefore ignore
                        // the cursor.
                        text = concatChars(text, new char[]{'_'});
                    }
                    int leftMode;
                    // With no input, both soft keys are removed and leftMode -3 is used, so an
                    // empty entry cannot be confirmed. Clear appears only once there is text to
                    // clear.
                    if (userName.length == 0) {
                        leftMode = -3;
                    } else {
                        leftMode = -1;
                    }
                    Object leftKey;
                    if (userName.length == 0) {
                        leftKey = null;
                    } else {
                        leftKey = okCommand;
                    }
                    Object rightKey;
                    if (userName.length != 0) {
                        rightKey = this.clearCommand;
                    } else {
                        rightKey = null;
                    }
                    beginScreen(i, 3, null, leftMode, -1, leftKey, rightKey, menuStyle);
                    addItem(i, 0, getText(58, texts, 0), null, -1, menuStyle);
                    addItem(i, 1, text, null, -1, menuStyle);
                    screen = finishScreen();
                    break;
                }
            default:
                if (isOnlineEnabled()) {
                    switch (i) {
                        case 50:
                            screen = buildWaitDialog();
                            break;
                        case 74:
                            beginScreen(74, 14, null, -1, -1, cmdYes, noCommand, menuStyle);
                            // The platform code chooses the wording of the prompt. The same split
                            // appears in case 76.
                            if (variantCode.equals("CNG")) {
                                addItem(74, 0, getText(86, texts, 0), null, -1, textStyle);
                            } else {
                                addItem(74, 0, getText(87, texts, 0), null, -1, textStyle);
                            }
                            screen = finishScreen();
                            break;
                        case 75:
                            beginScreen(75, 13, null, -2, -3, okCommand, null, menuStyle);
                            addItem(75, 0, getText(11, texts, 0), null, -1, textStyle);
                            screen = finishScreen();
                            break;
                        case 76:
                            beginScreen(76, 14, null, -1, -1, cmdYes, noCommand, menuStyle);
                            if (variantCode.equals("CNG")) {
                                // Screen 76 adds its text under id 74, and case 79 does the same
                                // under id 78 when statusText is null. Whatever keys text by
                                // screen id will see these entries under the other id.
                                addItem(74, 0, getText(83, texts, 0), null, -1, textStyle);
                            } else {
                                addItem(74, 0, getText(85, texts, 0), null, -1, textStyle);
                            }
                            screen = finishScreen();
                            break;
                        case 77:
                            beginScreen(77, 13, null, -2, -3, okCommand, null, menuStyle);
                            addItem(77, 0, getText(82, texts, 0), null, -1, textStyle);
                            screen = finishScreen();
                            break;
                        case 78:
                            beginScreen(78, 13, null, -2, -3, okCommand, null, menuStyle);
                            // A status text set by the caller replaces the default message.
                            if (statusText == null) {
                                addItem(78, 0, getText(12, texts, 1), null, -1, textStyle);
                            } else {
                                addItem(78, 0, statusText, null, -1, textStyle);
                            }
                            screen = finishScreen();
                            break;
                        case 79:
                            beginScreen(79, 13, null, -2, -3, okCommand, null, menuStyle);
                            if (statusText == null) {
                                addItem(78, 0, getText(84, texts, 0), null, -1, textStyle);
                            } else {
                                addItem(79, 0, statusText, null, -1, textStyle);
                            }
                            screen = finishScreen();
                            break;
                        case 80:
                            {
                                // When activation is needed, platforms other than SPR and NXT get
                                // the confirmation dialog 74. SPR and NXT instead show screen 78
                                // and start the request directly. In that path screen is the wait
                                // dialog 50 that openWaitDialog made current; finishScreen is not called.
                                if (careerMode) {
                                    if (!variantCode.equals("SPR") && !variantCode.equals("NXT")) {
                                        screen = createSecondaryMenu(74);
                                        setScreen(74);
                                        break;
                                    }
                                    openWaitDialog(78, 36);
                                    submitScore(getCareerScore(), null, "", true);
                                    screen = currentMenu;
                                    break;
                                }
                                // Without pending activation, the next screen is chosen
                                // dynamically and both built and made current.
                                int next = advanceRound();
                                screen = createSecondaryMenu(next);
                                setScreen(next);
                                break;
                            }
                        default:
                            break;
                    }
                }
                break;
        }
        // Id 8 is exempt from the layout update, so it is the only id for which a null screen can
        // be returned without an exception.
        if (i != 8) {
            layoutWidth = screen.bounds[4];
            layoutHeight = screen.bounds[5];
        }
        return screen;
    }

    protected final int[] getValues() {
        return values;
    }

    public final int[] getBestTimes() {
        return bestTimes;
    }

    protected final Random getRandom() {
        return random;
    }

    protected final BitmapFont getMenuStyle() {
        return menuStyle;
    }

    public final BitmapFont getHudSprite() {
        return hudSprite;
    }

    public final byte[] getByteBuffer() {
        return byteBuffer;
    }

    /**
     * Replaces the table with 16 stages of 4 zeroed values. The previous array is dropped, not
     * cleared in place.
     */
    public final void resetBestSplits() {
        bestSplits = new int[16][4];
    }


    int menuId;
    BitmapFont currentMenu;
    short[] shortBuffer;
    int maxNameLength;
    int parkedScore;
    boolean soundOn;
    String demoProperty;
    boolean offline = true;
    RequestQueue lobbyClient;
    char[] statusText;
    char[] nicknameText;
    int pendingScore;
    String pendingReplay;
    String pendingKey;
    int powerupCount;
    int repeating;
    boolean registering;
    int layoutWidth;
    int layoutHeight;
    BitmapFont smallFont;
    byte[][] sampleData;
    String[] sampleTypes;
    int[] sampleFlags;
    int sampleSlot;
    int samplePriority;
    Object sampleLock;
    private Player player;
    private int[] textIndex;
    private Thread thread;
    private volatile int pauseState;
    private final Object screenLock = new Object();
    private final Object keyLock = new Object();
    private int[] keyStates = new int[23];
    private int[] frameKeys = new int[23];
    private Vector cheatCodes = new Vector();
    private int cheatLength;
    private StringBuffer cheatBuffer;
    private String pendingCode;
    private int menuTimer;
    private int menuPeriodTimer;
    private int tapGroup = -1;
    private int tapIndex;
    private int tapTimer;
    private boolean tapPending;
    private boolean upperCase = true;
    private boolean uploadRetry;
    private String parkedReplay;
    private String parkedKey;
    private boolean ghostRequest;
    private static final char[][] TAP_UPPER = {"_".toCharArray(), "0".toCharArray(), "1".toCharArray(),
            "ABC2".toCharArray(), "DEF3".toCharArray(), "GHI4".toCharArray(), "JKL5".toCharArray(),
            "MNO6".toCharArray(), "PQRS7".toCharArray(), "TUV8".toCharArray(), "WXYZ9".toCharArray()};
    private static final char[][] TAP_LOWER = {"_".toCharArray(), "0".toCharArray(), "1".toCharArray(),
            "abc2".toCharArray(), "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
            "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(), "wxyz9".toCharArray()};

    /**
     * The first call starts the game thread; later calls resume it after pauseGame.
     */
    public final synchronized void startGame() {
        if (thread == null) {
            setFullScreenMode(true);
            screenWidth = getWidth();
            screenHeight = getHeight();
            centerX = screenWidth / 2;
            running = true;
            pauseState = 0;
            thread = new Thread(this);
            thread.start();
            return;
        }
        if (pauseState == 1) {
            pauseState = 3;
        } else if (pauseState != 3) {
            pauseState = 0;
            notifyAll();
        }
    }

    /**
     * Asks the loop to run handlePause and wait until startGame or showNotify resumes it.
     */
    public final synchronized void pauseGame() {
        stopSound(sampleSlot, true);
        if (thread != null && pauseState != 2) {
            pauseState = 1;
        }
    }

    public final void stopGame() {
        synchronized (this) {
            pauseState = 0;
            notifyAll();
        }
        if (sampleLock != null) {
            synchronized (sampleLock) {
                if (player != null) {
                    player.close();
                    player = null;
                }
                sampleSlot = -1;
                samplePriority = -1;
            }
        }
        RequestQueue queue = lobbyClient;
        if (queue != null) {
            queue.stopped = true;
            synchronized (queue) {
                queue.notify();
            }
        }
    }

    /**
     * Pops one scroll slot, never below slot 0.
     */
    public final void releaseResources() {
        focusIndex = Math.max(focusIndex - 1, 0);
    }

    protected final void showNotify() {
        startGame();
    }

    protected final void hideNotify() {
        pauseGame();
    }

    public final void run() {
        long frameStart = System.currentTimeMillis();
        int delta = 0;
        while (running) {
            String code = pendingCode;
            if (code != null) {
                pendingCode = null;
                handleCode(code);
            }
            // A press is 1, a release ORs in 2, and keys still down get bit 4; 3 and 7 end here.
            synchronized (keyLock) {
                System.arraycopy(keyStates, 0, frameKeys, 0, keyStates.length);
                for (int i = 0; i < keyStates.length; i++) {
                    if (keyStates[i] == 3 || keyStates[i] == 7) {
                        keyStates[i] = 0;
                    } else if (keyStates[i] != 0) {
                        keyStates[i] |= 4;
                    }
                }
            }
            synchronized (screenLock) {
                updateGame(delta);
            }
            repaint();
            serviceRepaints();
            tickCount++;
            // pause: 1 requested, 2 waiting for startGame, 3 resumed before the pause was handled
            if (pauseState == 1 || pauseState == 3) {
                synchronized (screenLock) {
                    handlePause();
                }
                synchronized (this) {
                    if (pauseState == 1) {
                        pauseState = 2;
                        while (pauseState == 2 && running) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    } else if (pauseState == 3) {
                        pauseState = 0;
                    }
                }
            }
            // each frame lasts getFrameDelay() ms; an overrun is not caught up
            long now = System.currentTimeMillis();
            int wait = (int) (getFrameDelay() - (now - frameStart));
            try {
                Thread.sleep(Math.max(1, wait));
            } catch (InterruptedException e) {
            }
            now = System.currentTimeMillis();
            delta = (int) (now - frameStart);
            frameStart = now;
        }
        MainMidlet.instance.notifyDestroyed();
    }

    public final void paint(Graphics g) {
        synchronized (screenLock) {
            drawScreen(g);
        }
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == '#') {
            cheatBuffer = new StringBuffer();
        }
        if (cheatBuffer != null) {
            // '#' starts a code; digits are kept up to the longest code, anything else drops it
            if (cheatBuffer.length() < cheatLength && keyCode >= '0' && keyCode <= '9' || keyCode == '*'
                    || keyCode == '#') {
                cheatBuffer.append((char) keyCode);
                if (cheatCodes.indexOf(cheatBuffer.toString()) != -1) {
                    pendingCode = cheatBuffer.toString();
                    cheatBuffer = null;
                }
            } else {
                cheatBuffer = null;
            }
        }
        setKeyState(keyCode, 1);
    }

    public final void keyReleased(int keyCode) {
        setKeyState(keyCode, 2);
    }

    private void setKeyState(int keyCode, int value) {
        int code = -1;
        if (keyCode >= '0' && keyCode <= '9') {
            code = keyCode - '0';
        } else {
            switch (keyCode) {
                case 42:
                    code = 10;
                    break;
                case 35:
                    code = 11;
                    break;
                case -5:
                    code = 14;
                    break;
                case -1:
                    code = 15;
                    break;
                case -2:
                    code = 16;
                    break;
                case -3:
                    code = 17;
                    break;
                case -4:
                    code = 18;
                    break;
                case -8:
                    code = 19;
                    break;
                case -11:
                    code = 20;
                    break;
                case -6:
                    code = 21;
                    break;
                case -7:
                    code = 22;
                    break;
                default:
                    break;
            }
        }
        if (code != -1) {
            synchronized (keyLock) {
                if (value == 1) {
                    keyStates[code] = 1;
                } else {
                    keyStates[code] |= value;
                }
            }
        }
    }

    /**
     * True once per press, in the frame the key went down; game keys fall back to their digit.
     */
    public final boolean isPressed(int code) {
        if ((frameKeys[code] & 1) != 0 && (frameKeys[code] & 4) == 0) {
            return true;
        }
        int mapped = mapGameKey(code);
        return mapped != -1 && isPressed(mapped);
    }

    private void addCode(String code) {
        cheatCodes.addElement(code);
        cheatLength = Math.max(cheatLength, code.length());
    }

    /**
     * Makes screen id current: both menu timers restart and the soft keys come from the new menu.
     */
    public final void showScreen(int id) {
        synchronized (screenLock) {
            menuId = id;
            menuTimer = 0;
            menuPeriodTimer = 0;
            buildScreen(id);
        }
    }

    /**
     * Rebuilds screen id and installs it without restarting its timers.
     */
    private void buildScreen(int id) {
        currentMenu = createMenu(id);
        leftCommand = currentMenu.getLeftCommand();
        rightCommand = currentMenu.getRightCommand();
    }

    private void setScreen(int id) {
        menuId = id;
    }

    private void refreshCommands() {
        leftCommand = currentMenu.getLeftCommand();
        rightCommand = currentMenu.getRightCommand();
    }

    /**
     * Empties the current menu.
     */
    private void clearMenu() {
        menuId = 0;
        currentMenu = new BitmapFont(false);
        leftCommand = null;
        rightCommand = null;
    }

    protected final void beginScreen(int id, int type, char[] title, int leftMode, int rightMode, Object leftCmd,
            Object rightCmd, BitmapFont font) {
        BitmapFont.beginScreen(id, type, title == null ? null : layoutWithMargin(title, null, font), leftMode,
                rightMode, leftCmd, rightCmd);
    }

    protected final void addItem(int id, int itemId, char[] text, char[][] args, int target, BitmapFont font) {
        BitmapFont.addItem(itemId, wrapText(text, args, BitmapFont.building.getType(), font), target, font);
    }

    protected final BitmapFont finishScreen() {
        return BitmapFont.finishScreen();
    }

    /**
     * The per-frame menu tick: selection, text entry, FIRE and soft keys, then the two menu timers.
     */
    private void updateMenu(int delta) {
        BitmapFont menu = currentMenu;
        int id = menuId;
        int type = menu.getType();
        if (type != 1) {
            scrollSlot();
        }
        if (isPressed(16)) {
            if (type != 3 && type != 4) {
                moveSelection(menu, 1);
            }
            onSelectionDown(menu, id);
        } else if (isPressed(15)) {
            if (type != 3 && type != 4) {
                moveSelection(menu, -1);
            }
            onSelectionUp(menu, id);
        } else if (type == 3) {
            enterLetter(delta);
        } else if (type == 4) {
            enterDigit();
        }
        if (isPressed(14)) {
            fireSelection(menu, id);
        } else if (isPressed(21)) {
            pressSoftKey(menu, id, leftCommand);
        } else if (isPressed(22)) {
            pressSoftKey(menu, id, rightCommand);
        }
        if (currentMenu != menu) {
            return;
        }
        menuTimer += delta;
        menuPeriodTimer += delta;
        if (menu.getTimeout() != -1 && menuTimer >= menu.getTimeout()) {
            menuTimer = 0;
            handleMenuTimeout(id);
        }
        if (currentMenu == menu && menu.getMinDuration() != -1 && menuPeriodTimer >= menu.getMinDuration()) {
            menuPeriodTimer = 0;
            handleMenuPeriod(id);
        }
    }

    /**
     * Moves the selection by step, wrapping around the items.
     */
    private void moveSelection(BitmapFont menu, int step) {
        char[][][] items = menu.getLines();
        if (items == null || items.length == 0) {
            return;
        }
        menu.setSelection((menu.getSelected() + step + items.length) % items.length);
    }

    /**
     * FIRE: the selected item goes to its target screen, or to handleKeyEvent when it has none.
     */
    private void fireSelection(BitmapFont menu, int id) {
        char[][][] items = menu.getLines();
        if (items == null || items.length == 0) {
            return;
        }
        int target = menu.getTarget();
        if (target >= 0) {
            showScreen(target);
        } else if (target == -1) {
            handleKeyEvent(menu, id);
        }
    }

    /**
     * Soft keys: mode -2 fires the selection, -1 goes to handleCommand, N >= 0 shows screen N.
     */
    private void pressSoftKey(BitmapFont menu, int id, Object command) {
        if (command == null) {
            return;
        }
        int mode = menu.indexOf(command);
        if (mode == -2) {
            fireSelection(menu, id);
        } else if (mode == -1) {
            handleCommand(menu, id, command);
        } else if (mode >= 0) {
            showScreen(mode);
        }
    }

    /**
     * Multi-tap letters into userName: 2-9 cycle their letters, 0, 1 and # add one character, * switches
     * case, LEFT deletes; a pending letter is kept after a second without a key.
     */
    private void enterLetter(int delta) {
        if (isPressed(17)) {
            deleteLetter();
            return;
        }
        for (int group = 3; group < TAP_UPPER.length; group++) {
            if (isPressed(group - 1)) {
                char[][] letters = upperCase ? TAP_UPPER : TAP_LOWER;
                if (tapGroup != group || !tapPending) {
                    if (userName.length < maxNameLength) {
                        tapGroup = group;
                        tapIndex = 0;
                        tapPending = true;
                        userName = concatChars(userName, new char[]{letters[group][0]});
                        buildScreen(menuId);
                    }
                } else {
                    tapIndex = (tapIndex + 1) % letters[group].length;
                    userName[userName.length - 1] = letters[group][tapIndex];
                    buildScreen(menuId);
                }
                tapTimer = 0;
            }
        }
        int single = -1;
        if (isPressed(0)) {
            single = 1;
        } else if (isPressed(1)) {
            single = 2;
        } else if (isPressed(11)) {
            single = 0;
        }
        if (single != -1 && userName.length < maxNameLength) {
            userName = concatChars(userName, new char[]{TAP_UPPER[single][0]});
            tapGroup = -1;
            tapPending = false;
            buildScreen(menuId);
        }
        if (isPressed(10)) {
            upperCase = !upperCase;
        }
        tapTimer += delta;
        if (tapPending && tapTimer > 1000) {
            tapPending = false;
            tapGroup = -1;
            tapIndex = 0;
            buildScreen(menuId);
        }
    }

    /**
     * Digits 0-9 into userPassword (at most 10); LEFT deletes.
     */
    private void enterDigit() {
        if (isPressed(17)) {
            deleteDigit();
            return;
        }
        for (int digit = 0; digit <= 9; digit++) {
            if (isPressed(digit) && userPassword.length < 10) {
                userPassword = concatChars(userPassword, new char[]{(char) ('0' + digit)});
                buildScreen(menuId);
            }
        }
    }

    private void deleteLetter() {
        if (userName.length != 0) {
            char[] name = new char[userName.length - 1];
            System.arraycopy(userName, 0, name, 0, name.length);
            userName = name;
            tapGroup = -1;
            tapIndex = 0;
            tapPending = false;
            buildScreen(menuId);
        }
    }

    private void deleteDigit() {
        if (userPassword.length != 0) {
            char[] password = new char[userPassword.length - 1];
            System.arraycopy(userPassword, 0, password, 0, password.length);
            userPassword = password;
            buildScreen(menuId);
        }
    }

    /**
     * True when no more characters fit or a letter is still being chosen.
     */
    private boolean isNameComplete() {
        return tapPending || userName.length >= maxNameLength;
    }

    // Scroll slots: 8 shorts each in shortBuffer at focusIndex << 3: [0] first line, [1] page,
    // [2] last start, [3] line height, [4] line count, [5] previous first line.

    private void setupScroll(int height, int count, int lineHeight, int first, boolean paged) {
        focusIndex = Math.min(focusIndex + 1, 4);
        int slot = focusIndex << 3;
        if (lineHeight != 0) {
            shortBuffer[slot + 1] = (short) (height / lineHeight);
            shortBuffer[slot + 2] = (short) (count - shortBuffer[slot + 1]);
        } else {
            shortBuffer[slot + 1] = 0;
            shortBuffer[slot + 2] = 0;
        }
        shortBuffer[slot + 3] = (short) lineHeight;
        shortBuffer[slot + 4] = (short) count;
        shortBuffer[slot] = (short) first;
        shortBuffer[slot + 5] = 0;
        shortBuffer[slot + 6] = 0;
        shortBuffer[slot + 7] = (short) (paged ? 1 : 0);
    }

    private void resetScroll() {
        focusIndex = -1;
    }

    /**
     * UP and DOWN move the current slot one line; a paged slot also moves a page on FIRE.
     */
    private void scrollSlot() {
        if (focusIndex == -1) {
            return;
        }
        int slot = focusIndex << 3;
        short first = shortBuffer[slot];
        shortBuffer[slot + 5] = first;
        if (isPressed(16)) {
            shortBuffer[slot] = (short) Math.max(0, Math.min(first + 1, shortBuffer[slot + 2]));
        } else if (isPressed(15)) {
            shortBuffer[slot] = (short) Math.max(first - 1, 0);
        } else if (shortBuffer[slot + 7] == 1 && isPressed(14)) {
            pageDown();
        }
    }

    /**
     * Moves the current slot one page down, stopping at the last page.
     */
    private void pageDown() {
        int slot = focusIndex << 3;
        short first = shortBuffer[slot];
        if (first < shortBuffer[slot + 4] - shortBuffer[slot + 1]) {
            shortBuffer[slot] = (short) Math.min(first + shortBuffer[slot + 1], shortBuffer[slot + 4] - 1);
        }
        shortBuffer[slot + 5] = first;
    }

    /**
     * True when the text of the current slot has been read to its end.
     */
    private boolean isReadToEnd() {
        if (focusIndex != -1) {
            int slot = focusIndex << 3;
            if (shortBuffer[slot] < shortBuffer[slot + 4] - shortBuffer[slot + 1]) {
                return false;
            }
        }
        return true;
    }

    private boolean atTop() {
        return focusIndex == -1 || shortBuffer[focusIndex << 3] == 0;
    }

    private boolean atBottom() {
        return isReadToEnd();
    }

    private int scrollStart() {
        return shortBuffer[focusIndex << 3];
    }

    private int pageLines() {
        return shortBuffer[(focusIndex << 3) + 1];
    }

    /**
     * Line id of a language block: the table holds lines [first, end) of block.
     */
    public final char[] getText(int id, char[][] table, int block) {
        return table[id - textIndex[block << 1]];
    }

    /**
     * Reads block of the language file: s16 N, N pairs of s32 (first line, end line), then the
     * strings to the end of the file.
     */
    private char[][] loadTable(int block) {
        int language = chosenLanguage == -1 ? 0 : chosenLanguage;
        String path = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(language * 9, language * 9 + 9);
        char[][] lines = null;
        DataInputStream in = null;
        try {
            in = BitmapFont.openStream(path);
            int[] index = new int[in.readShort() << 1];
            for (int i = 0; i < index.length; i++) {
                index[i] = in.readInt();
            }
            textIndex = index;
            int first = index[block << 1];
            lines = new char[index[(block << 1) + 1] - first][];
            for (int line = 0; line < index[(block << 1) + 1]; line++) {
                String text = in.readUTF();
                if (line >= first) {
                    lines[line - first] = text.toCharArray();
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return lines;
    }

    private void setLanguage(int language) {
        chosenLanguage = language;
    }

    /**
     * Sound on or off; switching it off stops the playing sample.
     */
    private void setSoundOn(boolean on) {
        soundOn = on;
        if (!on) {
            stopSound(sampleSlot, true);
        }
    }

    private void addSample(String path, String type, int slot) {
        DataInputStream in = null;
        try {
            in = BitmapFont.openStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            sampleData[slot] = bytes.toByteArray();
            sampleTypes[slot] = type;
        } catch (Exception e) {
            sampleData[slot] = null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays sample while sound is on; a playing sample is only replaced by one of higher priority.
     */
    private void playSound(int sample, int priority) {
        if (sampleLock == null) {
            return;
        }
        synchronized (sampleLock) {
            if (!soundOn || sample < 0 || sampleData[sample] == null) {
                return;
            }
            boolean start = true;
            if (player != null) {
                if (player.getState() == Player.STARTED && priority <= samplePriority) {
                    start = false;
                } else if (sampleSlot != sample) {
                    player.close();
                    player = null;
                }
            }
            if (player == null) {
                try {
                    player = Manager.createPlayer(new ByteArrayInputStream(sampleData[sample]), sampleTypes[sample]);
                    player.realize();
                    player.prefetch();
                } catch (Exception e) {
                    player = null;
                    start = false;
                    sampleSlot = -1;
                    samplePriority = -1;
                }
            }
            if (start) {
                try {
                    player.setLoopCount(sampleFlags[sample]);
                    player.start();
                    sampleSlot = sample;
                    samplePriority = priority;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stops sample if it is the one playing and rewinds it.
     */
    private void stopSound(int sample, boolean rewind) {
        if (sampleLock == null) {
            return;
        }
        synchronized (sampleLock) {
            if (sample >= 0 && sample == sampleSlot && player != null) {
                try {
                    player.stop();
                    if (rewind) {
                        player.setMediaTime(0L);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void vibrate(int tenths) {
        if (vibrationOn) {
            Display.getDisplay(MainMidlet.instance).vibrate(tenths * 100);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        return new RuntimeException(t.toString());
    }

    private static boolean saveRecord(String name, byte[] data) {
        RecordStore store;
        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            return false;
        }
        try {
            try {
                if (store.getNumRecords() != 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static byte[] loadRecord(String name) {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            return null;
        }
        try {
            try {
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loading step 15: record "a" (progress, tables, nickname, pending upload).
     */
    private void loadProgress() {
        byte[] data = loadRecord("a");
        if (data != null) {
            try {
                readState(new DataInputStream(new ByteArrayInputStream(data)));
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Loading step 16: record "b" (sound and language).
     */
    private void loadSettings() {
        byte[] data = loadRecord("b");
        if (data != null) {
            try {
                readSettings(new DataInputStream(new ByteArrayInputStream(data)));
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Saves record "a"; false when it could not be written.
     */
    private boolean saveProgressRecord(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeState(new DataOutputStream(bytes));
            return saveRecord("a", bytes.toByteArray());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Saves record "b"; false when it could not be written.
     */
    private boolean saveSettingsRecord(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeSettings(new DataOutputStream(bytes));
            return saveRecord("b", bytes.toByteArray());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Loading step 14: the lobby client and the carrier property.
     */
    private void initLobby() {
        lobbyClient = new RequestQueue();
        variantCode = MainMidlet.instance.getAppProperty("OPERATORCOMMUNITY");
        offline = true;
    }

    private boolean isOnlineEnabled() {
        return variantCode != null && demoProperty == null;
    }

    private boolean isDemo() {
        return demoProperty != null;
    }

    /**
     * The stored nickname; shortened to 9 characters and "..." when trimmed and longer than 12.
     */
    private char[] getNickname(boolean trimmed) {
        if (nicknameText == null) {
            nicknameText = new char[0];
        }
        char[] name = nicknameText;
        if (trimmed && name.length > 12) {
            name = new char[12];
            System.arraycopy(nicknameText, 0, name, 0, 12);
            System.arraycopy("...".toCharArray(), 0, name, 9, 3);
        }
        return name;
    }

    /**
     * The upload kept in record "a" until it succeeds; score -1 means none.
     */
    private void setPendingUpload(int score, String replay, String key) {
        pendingScore = score;
        pendingReplay = replay;
        pendingKey = key;
    }

    /**
     * Uploads a score; an upload still pending from before goes first and this one waits.
     */
    private void submitScore(int score, String replay, String key, boolean retry) {
        uploadRetry = retry;
        if (pendingScore != -1) {
            parkedScore = score;
            parkedReplay = replay;
            parkedKey = key;
            lobbyClient.requestScore(pendingScore, pendingReplay, pendingKey, this);
            return;
        }
        setPendingUpload(score, replay == null ? "" : replay, key);
        lobbyClient.requestScore(score, replay, key, this);
    }

    /**
     * Stops the lobby client and starts a new one, so a late answer is dropped.
     */
    private void restartLobby() {
        RequestQueue queue = lobbyClient;
        queue.stopped = true;
        synchronized (queue) {
            queue.notify();
        }
        lobbyClient = new RequestQueue();
    }

    /**
     * A failed or timed out download: the ghost screens go back to their own screen, others to 61.
     */
    private void showDownloadFailed() {
        int next = requestScreen;
        if (next == 81 || next == 82) {
            next = backScreenId;
        } else {
            next = 61;
        }
        showScreen(next);
    }

    /**
     * A failed or timed out upload.
     */
    private void showUploadFailed() {
        if (uploadRetry) {
            showScreen(75);
        } else {
            showScreen(77);
        }
    }

    /**
     * The ghost download that first asks for the player's own position.
     */
    private void requestGhost() {
        ghostRequest = true;
        lobbyClient.requestBoard(new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(), 0, 1, this);
    }

    public final void setNickname(String nickname) {
        if (nickname != null && !new String(getNickname(false)).equals(nickname)) {
            nicknameText = nickname.toCharArray();
            saveProgress(-1);
        }
    }

    public final void onNicknameLoaded(String nickname) {
        nicknameText = nickname.toCharArray();
        saveProgress(-1);
        showScreen(51);
    }

    /**
     * -40: not registered yet, so the registration screen; anything else leaves the game offline.
     */
    public final void onNicknameError(int code) {
        if (code == -40) {
            showScreen(52);
        } else {
            showScreen(56);
            offline = true;
        }
    }

    public final void setState(int screenId) {
        showScreen(screenId);
    }

    public final void onBoardLoaded(BitmapFont table) {
        if (ghostRequest) {
            ghostRequest = false;
            lobbyClient.requestBoard(new StringBuffer().append("rally").append(Integer.toString(currentIndex)).toString(), table.playerRank - 2, 1, this);
            return;
        }
        scoreData = table;
        showScreen(requestScreen);
    }

    public final void onBoardError() {
        showDownloadFailed();
    }

    public final void onScoreUploaded(String message) {
        if (parkedScore != -1) {
            setPendingUpload(parkedScore, parkedReplay == null ? "" : parkedReplay, parkedKey);
            parkedScore = -1;
            lobbyClient.requestScore(pendingScore, pendingReplay, pendingKey, this);
            return;
        }
        setPendingUpload(-1, "", "");
        saveProgress(-1);
        statusText = message != null ? message.toCharArray() : null;
        if (uploadRetry) {
            showScreen(78);
        } else {
            showScreen(79);
        }
    }

    public final void onUploadError() {
        showUploadFailed();
    }

    public final void onSubmitDone(String message) {
        nicknameText = userName;
        saveProgress(-1);
        submitMessage = message.toCharArray();
        showScreen(57);
        offline = false;
    }

    /**
     * Empty text-entry buffers, capital letters first.
     */
    private void resetBuffers() {
        userName = new char[0];
        userPassword = new char[0];
        upperCase = true;
        tapGroup = -1;
        tapPending = false;
    }

    /**
     * Reset progress: a new career, tables back to their defaults.
     */
    private void resetProgress() {
        resetCareer();
        resetRoundState();
        resetBestSplits();
    }

    /**
     * Drops cached images before and after a race.
     */
    private void freeResources() {
        BitmapFont.clearCache();
        System.gc();
    }

    // Player car (posA/velA/boxA: position, position at the start of the frame, box; x is across
    // the road, y is the distance along the track) and the rival or ghost (boxB/boxVel).
    int speed;
    int lateral;
    int slip;
    int mode;
    int playerOffset;
    int angle;
    boolean brake;
    int selectedItem;
    int carDamage;
    int finishPlace;
    int[] posA;
    int[] velA;
    int[] boxA;
    int targetSpeed;
    int steer;
    int rivalState;
    boolean rivalOnTrack;
    int[] boxB;
    int[] boxVel;
    int tilt;
    int shake;
    int tickCount;
    BitmapFont carSprite;
    BitmapFont overlaySprite;
    int carFrame;
    BitmapFont shadowSprite;
    int[] rivalSkills;
    int rivalCount;
    int selectedMode;
    int roundCounter;
    private int viewOffset;
    private int carAccel;
    private int carBrake;
    private int carGrip;
    private int speedBand;
    private boolean throttleOn;
    private int climb;
    private int settleTime;
    private int jumpSegment;
    private int effect;
    private int effectStep;
    private int effectTime;
    private BitmapFont rivalSprite;
    private int rivalCar;
    private int rivalFrame;
    private int rivalIndex;
    private int rivalTimer;
    private int rivalEnergy;
    private int rivalAccel;
    private int rivalMaxSpeed;
    private int rivalBaseSpeed;
    private int rivalBrakeDistance;
    private int rivalSlowdown;
    private boolean rivalBoosted;
    private int ghostStartPos;
    private int ghostStartTime;

    /**
     * The square road view at the bottom of the screen, the camera 4.0 above the road and 5.0
     * behind the car. Loading step 12 sizes the road rows by viewHeight, so it must run before.
     */
    protected final void resetRace() {
        GameCanvas.viewHeight = Math.min(screenWidth, screenHeight);
        GameCanvas.laneOffsetX = 0;
        GameCanvas.cameraHeight = 16384;
        GameCanvas.cameraZ = -20480;
        centerX = (screenWidth - GameCanvas.viewHeight) >> 1;
        viewOffset = screenHeight - GameCanvas.viewHeight;
        tilt = 0;
        segmentStartTilt = 0;
    }

    /**
     * Top row of the road view on screen; a shake moves it by its whole part.
     */
    protected final int viewTop() {
        return viewOffset + (shake >> 12);
    }

    /**
     * The camera follows the car: it moves along by this frame's distance and across to the
     * car's lateral position. A shake flips sign and fades each frame.
     */
    protected final void advanceCameraPose() {
        GameCanvas.cameraZ += lateral;
        GameCanvas.laneOffsetX = posA[0];
        if (shake >> 12 != 0) {
            shake = GameCanvas.fixedMul(shake, -3276);
        } else {
            shake = 0;
        }
    }

    /**
     * Loading step 6: the player's car pack, its effects and its handling. Each driver's car has
     * its own acceleration, brake and grip steps; upgrades (career rank or arcade rounds) spread
     * over the three.
     */
    private void loadCarSprites() {
        String pack = null;
        String images = null;
        int accelSteps = 0;
        int brakeSteps = 0;
        int gripSteps = 0;
        switch (activeSlot) {
            case 0:
                pack = "/Citroen.uspac";
                images = "/common.png,/Citroen.png";
                accelSteps = 9;
                brakeSteps = 7;
                gripSteps = 8;
                break;
            case 1:
                pack = "/Ford.uspac";
                images = "/common.png,/Ford.png";
                accelSteps = 9;
                brakeSteps = 8;
                gripSteps = 7;
                break;
            case 2:
                pack = "/Subaru.uspac";
                images = "/common.png,/Subaru.png";
                accelSteps = 8;
                brakeSteps = 7;
                gripSteps = 9;
                break;
            case 3:
                pack = "/Munchi.uspac";
                images = "/common.png,/Munchi.png";
                accelSteps = 8;
                brakeSteps = 9;
                gripSteps = 7;
                break;
            case 4:
                pack = "/Stobart.uspac";
                images = "/common.png,/Stobart.png";
                accelSteps = 7;
                brakeSteps = 9;
                gripSteps = 8;
                break;
            case 5:
                pack = "/Skoda.uspac";
                images = "/common.png,/Skoda.png";
                accelSteps = 7;
                brakeSteps = 8;
                gripSteps = 9;
                break;
        }
        int upgrade = careerMode ? selectedMode : roundCounter;
        // Upgrade 4 gives grip +2, brake +1, acceleration +1; 9 gives +3 each.
        if (upgrade > 0 && upgrade <= 9) {
            gripSteps += (upgrade + 2) / 3;
            brakeSteps += (upgrade + 1) / 3;
            accelSteps += upgrade / 3;
        }
        carSprite = BitmapFont.loadSpriteSheet(pack, images, 0, 0, 0, 0, null);
        overlaySprite = BitmapFont.loadSpriteSheet("/Effects.uspac", "/Effects.png,/Subaru.png,/HayBaleEffect.png", 0, 0, 0, 0, null);
        // 9 acceleration steps give 36864, 7 brake steps -114688, 8 grip steps 27306.
        carAccel = 40960 * accelSteps / 10;
        carBrake = -163840 * brakeSteps / 10;
        carGrip = 34133 * gripSteps / 10;
        // The box is the car's width at the car's depth (5.0), and half as long.
        boxA = new int[2];
        boxA[0] = GameCanvas.widthAtDepth(carSprite.getData()[5], 20480);
        boxA[1] = boxA[0] / 2;
    }

    /**
     * Loading step 7: the ghost's pack when best splits are raced, otherwise a rival car other
     * than the player's and the last rival's; the shadow drawn under it.
     */
    private void loadRivalSprites() {
        String pack = null;
        String images = null;
        if (ghostRace) {
            pack = "/Ghost.uspac";
            images = "/Ghost.png";
        } else {
            int car;
            do {
                car = (random.nextInt() & Integer.MAX_VALUE) % 6;
            } while (car == activeSlot || car == rivalCar);
            rivalCar = car;
            switch (car) {
                case 0:
                    pack = "/Citroen.uspac";
                    images = "/common.png,/Citroen.png";
                    break;
                case 1:
                    pack = "/Ford.uspac";
                    images = "/common.png,/Ford.png";
                    break;
                case 2:
                    pack = "/Subaru.uspac";
                    images = "/common.png,/Subaru.png";
                    break;
                case 3:
                    pack = "/Munchi.uspac";
                    images = "/common.png,/Munchi.png";
                    break;
                case 4:
                    pack = "/Stobart.uspac";
                    images = "/common.png,/Stobart.png";
                    break;
                case 5:
                    pack = "/Skoda.uspac";
                    images = "/common.png,/Skoda.png";
                    break;
            }
        }
        rivalSprite = new BitmapFont(pack, images);
        shadowSprite = new BitmapFont("/Shadow.uspac", "/Shadow.png");
    }

    /**
     * Track file: the rivals of this track, one skill percentage each (the last one is met
     * first).
     */
    protected final void loadRivalSkills(int count, byte[] skills) {
        rivalCount = count;
        rivalSkills = new int[count];
        for (int i = 0; i < count; i++) {
            rivalSkills[i] = skills[i];
        }
    }

    /**
     * Car mode 1: the car stands on the start line, straight, undamaged, with the throttle
     * latched on.
     */
    protected final void resetCar() {
        int previous = mode;
        mode = 1;
        if (previous == 0) {
            posA = new int[2];
            velA = new int[2];
        }
        // The car starts 5.0 ahead of the camera, wherever the race puts the camera on the first
        // segment.
        GameCanvas.cameraZ = segmentOffset;
        posA[0] = 0;
        posA[1] = segmentOffset + 20480;
        playerOffset = 0;
        slip = 0;
        lateral = 0;
        speed = 0;
        speedBand = 0;
        throttleOn = true;
        effect = -1;
        overlayFrame = -1;
        selectedItem = 0;
        carFrame = 0;
        carDamage = 0;
        shake = 0;
        climb = 0;
        jumpSegment = -1;
        brake = false;
    }

    /**
     * Car modes: 2 driving, 3/4 sliding left/right, 5 hit (slow hits undo this frame's move, fast
     * ones bounce), 6/7 bouncing after a crash, 8 put back on the road, 9 in the air. Hits add
     * damage by speed band.
     */
    private void setCarMode(int newMode) {
        effect = -1;
        overlayFrame = -1;
        int previous = mode;
        mode = newMode;
        switch (newMode) {
            case 3:
            case 4:
                carFrame = 14 + (newMode - 3);
                return;
            case 5:
                if (previous == 7) {
                    if (speed < 68266) {
                        lateral = 0;
                        speed = 0;
                        posA[1] = velA[1];
                        posA[0] = velA[0];
                        carDamage += speedBand * 10 / 6;
                    } else {
                        speed = 68266;
                    }
                    setCarMode(7);
                    return;
                }
                if (previous == 6) {
                    return;
                }
                if (speed <= 68266) {
                    if (previous != 5) {
                        carDamage += speedBand * 10 / 6;
                    }
                    lateral = 0;
                    posA[1] = velA[1];
                    // A car that ends short of the object keeps its sideways move.
                    if (!stoppedShort) {
                        posA[0] = velA[0];
                    }
                    if (speed > 34133) {
                        speed = 34133;
                    }
                    return;
                }
                settleTime = 0;
                carDamage += speedBand * 15 / 6;
                setCarMode(6);
                return;
            case 6:
                // About half the speed goes into the bounce: 68266 gives 34125.
                climb = 25 * (speed / 50);
                return;
        }
    }

    /**
     * True while the key is down this frame (a press and release within one frame counts); game
     * keys fall back to their digit.
     */
    private boolean isHeld(int code) {
        int state = frameKeys[code];
        if (state != 7 && ((state & 4) != 0 || (state & 1) != 0)) {
            return true;
        }
        int mapped = mapGameKey(code);
        return mapped != -1 && isHeld(mapped);
    }

    /**
     * Steering frame: 0 straight, 1..3 left and 4..6 right by how hard (up to 428, 642, more).
     */
    private static int steerFrame(int value) {
        if (value == 0) {
            return 0;
        }
        int frame = 4;
        if (value < 0) {
            frame = 1;
            value = -value;
        }
        if (value <= 428) {
            return frame;
        }
        if (value <= 642) {
            return frame + 1;
        }
        return frame + 2;
    }

    /**
     * Top speed: 50.0 on the road, 8.33 off it, less up to a twentieth on the outside of a bend.
     */
    private int topSpeed() {
        int top = onRoad() != 0 ? 204800 : 34133;
        int drift = bendDrift(lateral);
        int offset = 0;
        if (drift > 0) {
            offset = 16384 - posA[0];
        } else if (drift < 0) {
            offset = 16384 + posA[0];
        }
        return top - GameCanvas.fixedDiv(GameCanvas.fixedMul(offset, GameCanvas.fixedDiv(GameCanvas.fixedMul(20480, top), 100 << 12)), 2 << 14);
    }

    /**
     * Player car, once per 125 ms frame: speed from throttle (latched) and brake, steering
     * (UP 15, DOWN 16, LEFT 17, RIGHT 18), the bend pushing the car outwards, slides, crests that
     * throw the car in the air, crash bounces. lateral is the distance covered this frame.
     */
    protected final void updateCar() {
        System.arraycopy(posA, 0, velA, 0, 2);
        int current = mode;
        switch (current) {
            case 2:
            case 5: {
                int top = topSpeed();
                int force = 0;
                boolean braking = false;
                if (!brake && selectedItem == 0 && !isHeld(16)) {
                    if (isHeld(15) || throttleOn) {
                        throttleOn = true;
                        force = GameCanvas.fixedMul(carAccel, 4096 - 204 * speedBand);
                    }
                } else {
                    braking = true;
                    force = carBrake;
                }
                // The last step lands on the top speed; above it the car slows by at least the
                // brake's step.
                int step = force * 125 / 1000;
                if (speed + step >= top) {
                    step = top - speed;
                    int minStep = carBrake * 125 / 1000;
                    if (step < minStep) {
                        step = minStep;
                    }
                }
                speed += step;
                if (speed < 0) {
                    speed = 0;
                }
                lateral = speed * 125 / 1000;
                if (speed > 0) {
                    int turn = (isHeld(17) ? -1 : 0) + (isHeld(18) ? 1 : 0);
                    if (selectedItem == 0 && turn != 0) {
                        slip += 307 * turn;
                        if (slip > 857) {
                            slip = 857;
                        } else if (slip < -857) {
                            slip = -857;
                        }
                    } else if (slip > 0) {
                        slip -= 307;
                        if (slip < 0) {
                            slip = 0;
                        }
                    } else if (slip < 0) {
                        slip += 307;
                        if (slip > 0) {
                            slip = 0;
                        }
                    }
                    posA[0] += GameCanvas.fixedMul(lateral, GameCanvas.fixedSin(slip));
                }
                carFrame = steerFrame(slip);
                if (braking) {
                    carFrame += 7;
                }
                if (selectedItem == 0) {
                    // Steering hard into the push of a bend, faster than the bend allows, starts
                    // a slide.
                    int drift = bendDrift(lateral);
                    posA[0] -= drift;
                    if (onRoad() != 0) {
                        int grip = curveGrade(getSegmentType());
                        if (drift > 0 && speedBand > grip && slip > 771) {
                            setCarMode(4);
                        } else if (drift < 0 && speedBand > grip && slip < -771) {
                            setCarMode(3);
                        }
                    }
                }
                // A crest of radius -40.0 or sharper throws the car up, once per segment, when
                // the launch reaches 14336.
                if (currentSegment > jumpSegment && getCurrentArcLength() <= -(40 << 12)) {
                    int launch = GameCanvas.fixedMul(28 * ((getCurrentArcLength() + 450560) / 70), speed / 50);
                    if (launch >= 14336) {
                        climb = launch;
                        jumpSegment = currentSegment;
                        // angle is the height of the top of the jump: v*t - 25*t*t at t = v/50.
                        int rise = GameCanvas.fixedDiv(climb, 204800);
                        angle = GameCanvas.fixedMul(climb, rise) + GameCanvas.fixedMul(2048, GameCanvas.fixedMul(-204800, GameCanvas.fixedMul(rise, rise)));
                        setCarMode(9);
                    }
                }
                break;
            }
            case 3:
            case 4: {
                int top = topSpeed();
                int force = 0;
                if (!isHeld(16)) {
                    if (isHeld(15)) {
                        throttleOn = true;
                        force = carAccel - GameCanvas.fixedMul(carAccel, 204 * speedBand);
                        speed += force * 125 / 1000;
                        if (speed > top) {
                            speed = top;
                        }
                    }
                } else {
                    force = carBrake;
                    speed += force * 125 / 1000;
                    if (speed < 0) {
                        speed = 0;
                        force = 0;
                    }
                }
                lateral = speed * 125 / 1000 + GameCanvas.fixedMul(force, 32);
                if (isHeld(17)) {
                    slip -= 307;
                    if (slip < -857) {
                        slip = -857;
                    }
                } else if (isHeld(18)) {
                    slip += 307;
                    if (slip > 857) {
                        slip = 857;
                    }
                }
                // Over the grip limit of this bend the car slides outwards instead of steering.
                int drift = bendDrift(lateral);
                int gearStep = top / 6;
                int excess = speed - (carGrip + gearStep * curveGrade(getSegmentType()));
                if (excess <= 0) {
                    posA[0] += GameCanvas.fixedMul(lateral, GameCanvas.fixedSin(slip));
                } else {
                    posA[0] -= GameCanvas.fixedDiv(GameCanvas.fixedMul(drift, excess), gearStep);
                }
                // dust: effect 0 (left) or 1 (right), four frames, one every 66 ms
                effectTime += 125;
                if (effectTime > 66) {
                    effectTime -= 66;
                    if (effect != current - 3) {
                        effect = current - 3;
                        effectStep = -1;
                    }
                    effectStep = (effectStep + 1) % 4;
                    overlayFrame = effect * 4 + effectStep;
                }
                if (gearStep * curveGrade(getSegmentType()) > speed || drift == 0 || (current == 3 && drift > 0)
                        || (current == 4 && drift < 0) || (current == 3 && slip >= -771) || (current == 4 && slip <= 771)
                        || onRoad() == 0) {
                    setCarMode(2);
                }
                break;
            }
            case 6:
            case 7:
                climb -= 25600;
                playerOffset += climb * 125 / 1000;
                carFrame = 6;
                if (playerOffset < 2867) {
                    speed = Math.max(0, speed - 32768);
                }
                if (playerOffset <= 0 && climb < 0) {
                    playerOffset = 0;
                    climb = GameCanvas.fixedMul(climb, -2048);
                    if (settleTime == 0) {
                        shake = climb;
                    }
                    // Small bounces settle; a stopped car is put back after 1 s.
                    if (climb < 14336) {
                        settleTime += 125;
                        playerOffset = 0;
                        climb = 0;
                        if (speed <= 0) {
                            speed = 0;
                            if (settleTime >= 1000) {
                                setCarMode(8);
                            }
                        }
                    }
                }
                if (speed >= 0) {
                    lateral = speed * 125 / 1000;
                    posA[0] -= bendDrift(lateral);
                }
                break;
            case 8:
                carFrame = 0;
                posA[0] = 0;
                slip = 0;
                throttleOn = true;
                lateral = 0;
                setCarMode(2);
                break;
            case 9: {
                climb -= 25600;
                playerOffset += climb * 125 / 1000;
                // Near the ground the car steers, and off the road it slows down.
                if (playerOffset <= 2867) {
                    if (onRoad() == 0 && speed > topSpeed()) {
                        speed -= 20480;
                        if (speed < 0) {
                            speed = 0;
                        }
                    }
                    if (isHeld(17)) {
                        slip -= 307;
                        if (slip < -857) {
                            slip = -857;
                        }
                    } else if (isHeld(18)) {
                        slip += 307;
                        if (slip > 857) {
                            slip = 857;
                        }
                    }
                    carFrame = steerFrame(slip);
                }
                posA[0] += GameCanvas.fixedMul(speed * 125 / 1000, GameCanvas.fixedSin(slip));
                // Landing bounces like a crash; a small rebound drives on.
                if (playerOffset <= 0 && climb < 0) {
                    playerOffset = 0;
                    climb = GameCanvas.fixedMul(climb, -2048);
                    shake = climb;
                    if (climb < 14336) {
                        climb = 0;
                        setCarMode(2);
                    }
                }
                lateral = speed * 125 / 1000;
                break;
            }
        }
        // the effect of a hit plays once
        if (effect >= 2) {
            effectStep++;
            if (effectStep == 4) {
                effect = -1;
                overlayFrame = -1;
            } else {
                overlayFrame = effect * 4 + effectStep;
            }
        }
        if (carDamage > 100) {
            carDamage = 100;
        }
        if (posA[0] > 49152) {
            posA[0] = 49152;
        } else if (posA[0] < -49152) {
            posA[0] = -49152;
        }
        // one speed band per 34133 (8.33)
        if (current != 1) {
            speedBand = (GameCanvas.fixedDiv(speed - 60, 34133) >> 12) + 1;
        }
        posA[1] += lateral;
    }

    /**
     * Track objects and road edges: a breakable object (22, 27) hit above 10.0 halves the speed
     * and is knocked away; a side hit on 36/37, or a second one on the side already steered to,
     * glances off; any other hit stops the car (mode 5). Where the edge markers run, the car
     * stays on the road.
     */
    protected final void resolveHits() {
        int previous = mode;
        int hit = findHitSlot();
        if (hit != -1) {
            byte type = noteTypes[hit];
            if (speed > 40960 && (type == 22 || type == 27)) {
                speed /= 2;
                shake = 16384;
                noteTypes[hit] = (byte) -type;
                effect = noteX[hit] <= posA[0] ? 3 : 2;
                effectStep = 0;
                overlayFrame = effect * 4;
            } else if (previous != 6) {
                if (nudgeSide != 0 && (type == 37 || type == 36 || slip == 857 * nudgeSide)) {
                    shake = 12288;
                    slip = 857 * nudgeSide;
                    speed /= 2;
                } else {
                    setCarMode(5);
                }
            }
        } else if (previous == 5) {
            setCarMode(2);
        } else if (previous == 6) {
            setCarMode(7);
        }
        int half = boxA[0] / 2;
        if (leftEdgeOpen && posA[0] - half < -16384) {
            posA[0] = -16384 + half;
        } else if (rightEdgeOpen && posA[0] + half > 16384) {
            posA[0] = 16384 - half;
        }
    }

    /**
     * Race start: the rivals of the track come one at a time from the last (rivalCount) to the
     * first; with none, the ghost of the best splits drives when those exist, else nobody.
     */
    protected final void startRivals(int initialState) {
        rivalState = initialState;
        boxB = new int[2];
        boxVel = new int[2];
        rivalOnTrack = false;
        if (rivalCount <= 0) {
            if (ghostRace) {
                rivalOnTrack = true;
                targetSpeed = 0;
                steer = 0;
                rivalFrame = 0;
                ghostStartPos = -1;
                setRivalState(4);
            }
            return;
        }
        rivalIndex = rivalCount;
        finishPlace = rivalCount + 1;
        setRivalState(1);
    }

    /**
     * Rival states: 1 waiting off screen, 2 driving (placed 54.0 ahead of the car, or coming from
     * behind after 3), 3 the rival last passed comes back, 4 ghost, 5 spun off.
     */
    protected final void setRivalState(int newState) {
        int previous = rivalState;
        rivalState = newState;
        switch (newState) {
            case 1:
                rivalOnTrack = false;
                rivalTimer = 81920;
                rivalEnergy = 81920;
                return;
            case 2: {
                rivalOnTrack = true;
                rivalSlowdown = 0;
                steer = 0;
                rivalBoosted = false;
                if (previous != 3) {
                    boxB[1] = posA[1] + 221184;
                    targetSpeed = speed;
                } else {
                    boxB[1] = GameCanvas.cameraZ + 16384;
                    targetSpeed = 102400;
                }
                // across the road on the side away from the car, 2.0 clear of it
                int x = posA[0];
                int minX;
                int maxX;
                if (x < 0) {
                    minX = x + boxA[0] + 8192;
                    if (minX < -16384) {
                        minX = -16384;
                    }
                    maxX = 16384 - boxA[0] / 2;
                } else {
                    maxX = x - boxA[0] - 8192;
                    minX = -16384 + boxA[0] / 2;
                    if (maxX > 16384) {
                        maxX = 16384;
                    }
                }
                boxB[0] = (random.nextInt() & Integer.MAX_VALUE) % (maxX - minX) + minX;
                boxVel[0] = boxB[0];
                boxVel[1] = boxB[1];
                // skill 50: acceleration 20480, brakes from 4.0 before a bend, 16896 per bend
                // step
                int skill = rivalSkills[rivalIndex - 1];
                rivalAccel = 40960 * skill / 100;
                rivalMaxSpeed = 202752;
                rivalBrakeDistance = 221184 - 409600 * skill / 100;
                rivalBaseSpeed = rivalMaxSpeed / 6 * skill / 100;
                return;
            }
            case 3:
                rivalIndex++;
                if (rivalIndex > rivalCount) {
                    rivalIndex = rivalCount;
                }
                setRivalState(2);
                return;
        }
    }

    /**
     * Rival or ghost, once per frame. A waiting rival appears after 20.0 of driving, or from
     * behind when the car is slow; a driving one keeps its speed in bends, brakes before them,
     * eases off while ahead, and is passed once it drops behind the camera (finishPlace counts the
     * places). The ghost follows the best splits.
     */
    protected final void updateRival() {
        System.arraycopy(boxB, 0, boxVel, 0, 2);
        switch (rivalState) {
            case 1:
                if (rivalIndex > 0) {
                    rivalTimer -= lateral;
                    if (rivalTimer <= 0) {
                        setRivalState(2);
                    }
                }
                if (rivalIndex < rivalCount) {
                    // slower than 25.0 drains it; below 0 the rival passed last comes back
                    rivalEnergy += (speed - 102400) * 125 / 1000;
                    if (rivalEnergy > 81920) {
                        rivalEnergy = 81920;
                    }
                    if (rivalEnergy < 0) {
                        setRivalState(3);
                        return;
                    }
                }
                break;
            case 2: {
                if (posA[1] < boxB[1]) {
                    rivalSlowdown -= 125;
                }
                if (!rivalBoosted && GameCanvas.cameraZ + 81920 > boxB[1]) {
                    rivalMaxSpeed = 202752;
                    rivalBoosted = true;
                }
                if (rivalSlowdown <= 0) {
                    rivalMaxSpeed = rivalMaxSpeed * 99 / 100;
                    rivalSlowdown = 500;
                }
                // distance to the end of the rival's segment, sign and severity of it and of the
                // next one
                int[] ahead = scanRingWindow(boxB[1]);
                int bend = ahead[1];
                int nextBend = ahead[3];
                int bendStep = rivalMaxSpeed / 6;
                boolean braking = false;
                if (bend >= 7 && bend <= 14) {
                    targetSpeed = rivalBaseSpeed + bendStep * ahead[2];
                    boxB[1] += targetSpeed * 125 / 1000;
                } else if (nextBend >= 7 && nextBend <= 14 && ahead[0] <= rivalBrakeDistance) {
                    braking = true;
                    int bendSpeed = rivalBaseSpeed + bendStep * ahead[4];
                    targetSpeed = bendSpeed + GameCanvas.fixedMul(rivalMaxSpeed - bendSpeed, GameCanvas.fixedDiv(ahead[0], rivalBrakeDistance));
                    boxB[1] += targetSpeed * 125 / 1000;
                } else {
                    targetSpeed += rivalAccel * 125 / 1000;
                    if (targetSpeed > rivalMaxSpeed) {
                        targetSpeed = rivalMaxSpeed;
                    }
                    boxB[1] += targetSpeed * 125 / 1000 + GameCanvas.fixedMul(rivalAccel, 32);
                }
                // leans into bends: odd signs (right) one way, even signs the other
                if (bend >= 7 && bend <= 14) {
                    int side = (bend - 7) % 2 * -2 + 1;
                    steer += side * 307;
                    if (Math.abs(steer) > 857) {
                        steer = side * 857;
                    }
                } else if (steer > 0) {
                    steer -= 307;
                    if (steer < 0) {
                        steer = 0;
                    }
                } else if (steer < 0) {
                    steer += 307;
                    if (steer > 0) {
                        steer = 0;
                    }
                }
                rivalFrame = steerFrame(steer);
                if (braking) {
                    rivalFrame += 7;
                }
                finishPlace = posA[1] < boxB[1] ? rivalIndex + 1 : rivalIndex;
                if (boxB[1] < GameCanvas.cameraZ + 16384) {
                    rivalIndex--;
                    if (rivalIndex < 0) {
                        rivalIndex = 0;
                    }
                    setRivalState(1);
                } else if (boxB[1] > GameCanvas.cameraZ + 331776) {
                    setRivalState(1);
                }
                break;
            }
            case 4:
                if (mode != 1) {
                    // section reached by the ghost's time (baseLevels: best splits, barLevels:
                    // section lengths)
                    int section = 0;
                    int sectionStart = 0;
                    while (section < 3 && currentTime > baseLevels[section]) {
                        sectionStart += barLevels[section];
                        section++;
                    }
                    if (targetSpeed < 204800) {
                        int band = (GameCanvas.fixedDiv(targetSpeed - 60, 34133) >> 12) + 1;
                        targetSpeed += GameCanvas.fixedMul(carAccel, 4096 - 204 * band) * 125 / 1000;
                    }
                    if (targetSpeed < 204800) {
                        boxB[1] += targetSpeed * 125 / 1000;
                        return;
                    }
                    // at full speed the ghost is where its splits put it at this time
                    int fromTime;
                    int fromPos;
                    if (section <= 0) {
                        if (ghostStartPos == -1) {
                            ghostStartPos = boxB[1];
                            ghostStartTime = currentTime;
                        }
                        fromTime = ghostStartTime;
                        fromPos = ghostStartPos;
                    } else {
                        fromTime = baseLevels[section - 1];
                        fromPos = 0;
                    }
                    int span = Math.max(1, baseLevels[section] - fromTime);
                    boxB[1] = sectionStart + fromPos + GameCanvas.fixedMul(barLevels[section] - fromPos, Math.min(4096, (currentTime - fromTime << 12) / span));
                }
                break;
            case 5: {
                // spun off: slows down and slides across, stops at the road's edge
                targetSpeed -= 5120;
                if (targetSpeed <= 0) {
                    targetSpeed = 0;
                }
                int step = targetSpeed * 125 / 1000;
                boxB[0] += GameCanvas.fixedMul(GameCanvas.fixedSin(steer), step);
                if (boxB[0] < -16384 || boxB[0] > 16384) {
                    targetSpeed = 0;
                }
                boxB[1] += step;
                rivalFrame = 6;
                finishPlace = posA[1] < boxB[1] ? rivalIndex + 1 : rivalIndex;
                if (boxB[1] < GameCanvas.cameraZ + 16384) {
                    rivalIndex--;
                    if (rivalIndex < 0) {
                        rivalIndex = 0;
                    }
                    setRivalState(1);
                }
                break;
            }
        }
    }

    /**
     * The rival or ghost (sprite type 49): its shadow, then the car, both at the depth's scale.
     */
    protected final void drawRival(Graphics g, int x, int y, int depth) {
        shadowSprite.drawFrame(g, rivalFrame, -1, x, y, depth);
        rivalSprite.drawFrame(g, rivalFrame, -1, x, y, depth);
    }

    /**
     * Race state 14 (result shown over the race): DOWN/UP move the text of the active scroll
     * slot by one line (RIGHT/LEFT when the slot is reversed), FIRE by a page when the slot is
     * paged.
     */
    protected final void scrollResult() {
        if (focusIndex != -1) {
            int base = focusIndex << 3;
            boolean reversed = shortBuffer[base + 6] == 1;
            short value = shortBuffer[base];
            short max = shortBuffer[base + 2];
            short previous = shortBuffer[base + 5];
            short limit = shortBuffer[base + 4];
            short step = shortBuffer[base + 1];
            boolean paged = shortBuffer[base + 7] == 1;
            if (isPressed(reversed ? 18 : 16)) {
                previous = value;
                if (value < max) {
                    value = (short) Math.min(value + 1, max);
                }
            } else if (isPressed(reversed ? 17 : 15)) {
                previous = value;
                value = (short) Math.max(value - 1, 0);
            } else if (paged && isPressed(14)) {
                previous = value;
                if (value < limit - step) {
                    value = (short) Math.min(value + step, limit - 1);
                }
            }
            shortBuffer[base + 5] = previous;
            shortBuffer[base] = value;
        }
    }
}
