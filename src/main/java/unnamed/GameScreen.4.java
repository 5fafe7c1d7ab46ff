package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * This canvas runs the menu flow, sound playback and saving of records and settings. It works
 * through a stack of mode values read with peekValue.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private volatile boolean running;
    private Object lock;
    /**
     * -1 is the starting value. This value is stored at the end of the records save.
     */
    public static int selectionIndex = -1;
    protected int blockX;
    private int nextScreen;
    private Player player;
    private int loadProgress;
    private AnimationSequence overlayScreen;
    private boolean inputLocked;
    private boolean redrawPending;
    private char[][] textLines;
    private int labelCount;
    private boolean hintShown;
    private long lastTime;
    private boolean textDirty;
    private Vector eventQueue;
    private boolean altCounting;
    private int[] textIndex;
    private boolean keyRepeat;
    private int menuIndex;
    private int pageIndex;
    private int scrollOffset;
    private int selectedRow;
    private AnimationSequence[] screens;
    private int itemCount;
    private int[] recordTable;
    private int resumeState;
    private boolean flashOn;
    private Object bitmapA;
    private Object altCmdHolder;
    private Object cmdAccept;
    private Object alternateCommand;
    private Object bitmapE;
    private char[] playerName;
    private int cursorPos;
    public boolean storageAvailable;
    public Object leftLabel;
    public char[] entryText;
    public char[] secondText;
    public boolean alphaMode;
    public AnimationSequence currentScreen;
    public int screenId;
    public byte[][] soundData;
    public String[] soundTypes;
    public int[] soundLoops;
    public Object soundLock;
    public boolean soundOn;
    public int currentTrack;
    public int trackPriority;
    int frameCount;
    boolean menuVisible;
    int progress;
    int stageProgress;
    int[] scoreValues;
    char[][] scoreNames;
    int displayedPage;
    int[][] rallyScores;
    char[][][] rallyNames;
    int accountId;
    String accountName;
    String accountToken;
    int elapsed;
    boolean exiting;
    boolean arcadeMode;
    int countA;
    int limitA;
    int[] bestTimes;
    short[] codeDigits;
    boolean ghostMode;
    int[] altTable;
    int[] altEnds;
    int[][] altGrid;
    int[] altRow;
    int altCount;
    int language;
    String carModel;
    boolean awaitingInput;
    LobbyConnector connector;
    int attemptCount;
    int limitB;
    int distance;
    int[] averages;

    public final char[][] loadText(int block) {
        int languageIndex;
        if (this.language == -1) {
            languageIndex = 0;
        } else {
            languageIndex = this.language;
        }
        // every path in this table is 9 characters long
        String path = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(languageIndex * 9, languageIndex * 9 + 9);
        DataInputStream stream;
        try {
            stream = AnimationSequence.openResource(path);
        } catch (Exception e) {
            // Callers get null when the resource cannot be opened, and they also get a partly
            // filled array when the file ends early.
            return null;
        }
        char[][] lines = null;
        try {
            // The file starts with a short N and then 2N ints, one pair per block. Block b uses
            // entries 2b and 2b+1 as its first line and its end line, and the end line is not
            // included. For example, with a pair of 40 and 52, block 3 takes lines 40 to 51, which
            // is 12 lines.
            this.textIndex = new int[stream.readShort() << 1];
            for (int i = 0; i < this.textIndex.length; i++) {
                this.textIndex[i] = stream.readInt();
            }
            // Block b must be below N, or the index throws and null is returned.
            int first = this.textIndex[block << 1];
            int end = this.textIndex[(block << 1) + 1];
            lines = new char[end - first][];
            int count = 0;
            int line = 0;
            // The loop ends when readUTF throws at the end of the stream. The catch below then
            // keeps the lines copied so far, so any slot past a short file stays null.
            while (true) {
                String text = stream.readUTF();
                if (text == null) {
                    break;
                }
                // Strings have variable length, so lines before the block are still read and then
                // dropped; there is no way to seek to them.
                if (line >= first && line < end) {
                    lines[count] = text.toCharArray();
                    count++;
                }
                line++;
            }
        } catch (Exception e) {
            // reading stops at the end of the file
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return lines;
    }

    /**
     * The fields are written in a fixed order, and a reader must consume them in the same order.
     * The record is written only after the last field, so an exception anywhere (a null name
     * array, for example) returns false and nothing is stored.
     */
    public final boolean saveRecords(int slot) {
        // The slot value is only checked against 4. Callers pass -1, so the outcome depends on
        // storageAvailable.
        if (slot <= 4 && this.storageAvailable) {
            boolean saved = false;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeUTF(new String(this.playerName));
                int count;
                if (this.scoreValues != null) {
                    count = this.scoreValues.length;
                } else {
                    count = 0;
                }
                out.writeInt(count);
                for (int i = 0; i < (this.scoreValues != null ? this.scoreValues.length : 0); i++) {
                    out.writeUTF(new String(this.scoreNames[i]));
                    out.writeInt(this.scoreValues[i]);
                }
                int rallyCount;
                if (this.rallyScores[0] != null) {
                    rallyCount = this.rallyScores[0].length;
                } else {
                    rallyCount = 0;
                }
                // One count, taken from rally 0, stands for all 16 rally tables written below,
                // even though each table writes its own entries.
                out.writeInt(rallyCount);
                // There are always 16 rallies, so rallyScores and rallyNames need at least 16
                // rows. A null row writes no entries.
                for (int rally = 0; rally < 16; rally++) {
                    for (int i = 0; i < (this.rallyScores[rally] != null ? this.rallyScores[rally].length : 0); i++) {
                        out.writeUTF(new String(this.rallyNames[rally][i]));
                        out.writeInt(this.rallyScores[rally][i]);
                    }
                }
                // Each of the 16 altGrid rows writes exactly 4 ints, which is 64 ints, or 256
                // bytes.
                for (int rally = 0; rally < 16; rally++) {
                    int[] row = this.altGrid[rally];
                    for (int i = 0; i < 4; i++) {
                        out.writeInt(row[i]);
                    }
                }
                out.writeUTF(new String(this.getText(false)));
                out.writeInt(this.accountId);
                out.writeUTF(this.accountName);
                out.writeUTF(this.accountToken);
                int[] bestTimes = this.bestTimes;
                // bestTimes must hold at least 16 values, and codeDigits below at least 6.
                for (int i = 0; i < 16; i++) {
                    out.writeInt(bestTimes[i]);
                }
                out.writeInt(this.countA);
                out.writeInt(this.limitA);
                short[] codeDigits = this.codeDigits;
                for (int i = 0; i < 6; i++) {
                    out.writeShort(codeDigits[i]);
                }
                int[] altRow = this.altRow;
                int[] altEnds = this.altEnds;
                // altRow and altEnds are interleaved per rally: row 0, end 0, row 1, end 1, and so
                // on.
                for (int i = 0; i < 16; i++) {
                    out.writeInt(altRow[i]);
                    out.writeInt(altEnds[i]);
                }
                out.writeInt(this.getCount());
                out.writeInt(this.progress);
                out.writeInt(this.limitB);
                out.writeInt(this.stageProgress);
                // The static selectionIndex is written last, as part of this record.
                out.writeInt(selectionIndex);
                out.flush();
                // The result is true only when writeRecord reports that record "a" was stored.
                saved = this.writeRecord(bytes.toByteArray(), "a");
            } catch (Exception e) {
                // a failed write leaves the records unsaved
            } finally {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            return saved;
        }
        return false;
    }

    /**
     * The settings record "b" holds only the sound flag followed by the language, in that order.
     */
    final boolean saveSettings(int slot) {
        boolean saved = false;
        if (slot <= 4 && this.storageAvailable) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeBoolean(this.soundOn);
                out.writeInt(this.language);
                out.flush();
                saved = this.writeRecord(bytes.toByteArray(), "b");
            } catch (Exception e) {
                // a failed write leaves the settings unsaved
            } finally {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        // remember to retry while the settings are not stored
        this.exiting = !saved;
        return saved;
    }

    /**
     * Nothing happens while soundLock is null. The track is read again under the inner lock, so a
     * track that was replaced in the meantime is not stopped.
     */
    public final void stopPlayer() {
        if (this.soundLock != null) {
            synchronized (this.soundLock) {
                if (this.currentTrack != -1) {
                    int track = this.currentTrack;
                    synchronized (this.soundLock) {
                        if (track >= 0 && track == this.currentTrack) {
                            try {
                                this.player.stop();
                                // Rewinding after the stop makes the next start play from the
                                // beginning.
                                this.seekTrace(track, 0L);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The result is -1 for a negative track, a track that is no longer current, or a failed seek.
     * Otherwise it is the media time the player reports.
     */
    private long seekTrace(int track, long time) {
        long result;
        synchronized (this.soundLock) {
            if (track >= 0) {
                if (track != this.currentTrack) {
                    result = -1;
                } else {
                    try {
                        result = this.player.setMediaTime(0L);
                    } catch (Exception e) {
                        result = -1;
                    }
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * soundLock must be non-null, because synchronizing on null throws. Nothing happens while
     * sound is off or the track is negative.
     */
    public final void playTrack(int track, int priority) {
        synchronized (this.soundLock) {
            if (this.soundOn && track >= 0) {
                boolean start = true;
                if (this.player != null) {
                    // a running track is only replaced by one of higher priority
                    if (this.player.getState() == Player.STARTED && priority <= this.trackPriority) {
                        start = false;
                    } else if (this.currentTrack != track) {
                        this.player.close();
                        this.player = null;
                    }
                }
                if (this.player == null) {
                    try {
                        // soundData and soundTypes must both have an entry at this track index.
                        this.player = Manager.createPlayer(new ByteArrayInputStream(this.soundData[track]), this.soundTypes[track]);
                        this.player.realize();
                        this.player.prefetch();
                    } catch (Exception e) {
                        this.player = null;
                        start = false;
                        this.currentTrack = -1;
                        this.trackPriority = -1;
                    }
                }
                if (start) {
                    try {
                        // The loop count follows the MMAPI convention, where -1 loops
                        // indefinitely.
                        this.player.setLoopCount(this.soundLoops[track]);
                        this.player.start();
                        // The track and its priority are recorded only after start succeeds. A
                        // failed start leaves the previous values in place.
                        this.currentTrack = track;
                        this.trackPriority = priority;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public final void dispatchEvent(AnimationSequence screen, int event, Object source) {
        int mode = this.peekValue();
        if (mode == 3) {
            this.handleEvent(screen, event, source);
            return;
        }
        if (mode == 4) {
            switch (event) {
                case 69:
                    if (source == this.altCmdHolder) {
                        // The settings are saved again here if the last settings save failed,
                        // before this screen is left.
                        if (this.exiting) {
                            this.saveSettings(-1);
                        }
                        this.popValue();
                    }
                    return;
                case 70:
                    if (source == this.cmdAccept) {
                        this.resetState();
                        if (this.exiting) {
                            this.saveSettings(-1);
                        }
                        this.decrementFrame();
                        this.popValue();
                        this.replaceTop(2);
                        return;
                    }
                    break;
                case 71:
                case 72:
                    if (source == this.cmdAccept) {
                        if (this.exiting) {
                            this.saveSettings(-1);
                        }
                        this.changeState(1);
                        this.popValue();
                        return;
                    }
                    if (event != 71) {
                        this.resetState();
                        this.decrementFrame();
                        this.popValue();
                        this.replaceTop(2);
                        this.switchState(27);
                        return;
                    }
                    break;
                default:
                    return;
            }
            // This line is reached only by event 70 or 71 whose source is not cmdAccept. Event 72
            // from another source returns above.
            this.switchState(69);
            return;
        }
        if (mode == 10) {
            switch (event) {
                case 40:
                    if (source == this.altCmdHolder) {
                        this.switchState(39);
                        return;
                    }
                    break;
                case 48:
                    if (source == this.bitmapA) {
                        // An empty entry is not inserted. The event then falls through and nothing
                        // happens.
                        if (this.entryText.length > 0) {
                            this.insertIntoRow(this.attemptCount, this.entryText, this.distance, true);
                            this.replaceTop(3);
                            this.switchState(24);
                            return;
                        }
                        break;
                    }
                    if (source == this.alternateCommand) {
                        this.deleteLastChar();
                        return;
                    }
                    if (source == this.altCmdHolder) {
                        return;
                    }
                    break;
                default:
                    if (this.hasText()) {
                        switch (event) {
                            case 50:
                                if (source == this.bitmapE) {
                                    this.restartRequest();
                                    this.switchState(this.resumeState);
                                    return;
                                }
                                break;
                            case 74:
                                if (source != this.cmdAccept) {
                                    this.switchState(36);
                                    return;
                                }
                                this.setCamera(74, 36);
                                this.selectItem(this.getCount(), null, "", true);
                                return;
                            case 76:
                                if (source != this.cmdAccept) {
                                    if (this.arcadeMode) {
                                        // carModel must be non-null here. Only "SPR" and "NXT" go
                                        // through setCamera and selectItem, and any other value
                                        // switches to state 74.
                                        if (!this.carModel.equals("SPR") && !this.carModel.equals("NXT")) {
                                            this.switchState(74);
                                            return;
                                        }
                                        this.setCamera(78, 36);
                                        this.selectItem(this.getCount(), null, "", true);
                                        return;
                                    }
                                    this.switchState(this.advanceCounter());
                                    return;
                                }
                                this.setCamera(79, 80);
                                // The leaderboard key is "rally" followed by the attempt number.
                                // For example, attemptCount 3 gives "rally3".
                                this.selectItem(this.distance, this.intsToString(this.averages),
                                        new StringBuffer().append("rally").append(Integer.toString(this.attemptCount)).toString(),
                                        false);
                                return;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    private void processScreen() {
        // Entry 3 of the screen headers maps each selected index to a next screen. -1 means this
        // method decides by screenId, -4 means stay on the current screen, and any other value is
        // passed straight to switchState.
        int next = ((int[]) this.currentScreen.headers[3])[this.currentScreen.selectedIndex()];
        if (next == -1) {
            AnimationSequence screen = this.currentScreen;
            int screenId = this.screenId;
            int mode = this.peekValue();
            if (mode == 3) {
                int choice = screen.selectedId();
                switch (screenId) {
                    case 0:
                        this.setLanguage(choice);
                        // -1 passes the slot check, so the chosen language is stored at once
                        // whenever storage is available.
                        this.saveSettings(-1);
                        this.replaceTop(8);
                        return;
                    case 1:
                        this.handleEvent(screen, screenId, this.cmdAccept);
                        return;
                    case 4:
                        if (this.hasAltText()) {
                            this.replaceTop(6);
                            return;
                        }
                        this.switchState(6);
                        return;
                    case 5:
                        this.playTrack(0, 0);
                        this.switchState(4);
                        return;
                    case 6:
                        this.arcadeMode = true;
                        if (choice == 0) {
                            this.altCount = this.countA;
                            this.attemptCount = this.limitA;
                            this.switchState(27);
                            return;
                        }
                        if (choice == 2) {
                            this.initCounters();
                            // When hasText holds and no input is awaited, the stored text becomes
                            // playerName and name entry at state 22 is skipped.
                            if (this.hasText() && !this.awaitingInput) {
                                this.playerName = this.getText(false);
                                this.switchState(24);
                                return;
                            }
                            this.alphaMode = true;
                            this.switchState(22);
                            return;
                        }
                        if (choice == 1) {
                            this.arcadeMode = false;
                            this.switchState(24);
                        }
                        return;
                    case 7:
                        if (choice == 0) {
                            this.switchState(20);
                        }
                        return;
                    case 11:
                        this.switchState(14);
                        return;
                    case 12:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 25:
                    case 28:
                    case 29:
                        if (!this.hasMoreTime()) {
                            this.stepSlot();
                            if (this.hasMoreTime()) {
                                this.leftLabel = null;
                            }
                        }
                        return;
                    case 13:
                        if (this.hasMoreTime()) {
                            this.switchState(6);
                            return;
                        }
                        this.stepSlot();
                        return;
                    case 20:
                        this.setLanguage(choice);
                        this.replaceTop(7);
                        this.saveSettings(-1);
                        return;
                    case 23:
                        if (this.hasText()) {
                            if (this.getText(false) != null && this.getText(false).length != 0) {
                                this.switchState(51);
                                return;
                            }
                            this.scrollTo(51, 56);
                            this.connector.requestProfile(this);
                            return;
                        }
                        this.switchState(5);
                        return;
                    case 24:
                        if (!this.arcadeMode) {
                            // Rally rows are indexed 0 to 15, so limitB is clamped to 15. For
                            // example, a limitB of 20 starts at rally 15. This keeps
                            // altGrid[attemptCount] in range below.
                            int limit = this.limitB;
                            if (limit >= 16) {
                                limit = 15;
                            }
                            this.attemptCount = limit;
                        } else {
                            this.attemptCount = 0;
                        }
                        this.switchState(26);
                        return;
                    case 26:
                    case 27:
                        // The attempt must not pass the limit of the current mode: limitA in
                        // arcade mode and limitB otherwise. Past it, the selection does nothing.
                        if (this.arcadeMode && this.attemptCount <= this.limitA || !this.arcadeMode && this.attemptCount <= this.limitB) {
                            this.ghostMode = false;
                            this.labelCount = 0;
                            if (!this.arcadeMode) {
                                this.replaceTop(6);
                                return;
                            }
                            boolean canChoose = false;
                            if (this.hasText() && !this.awaitingInput) {
                                canChoose = true;
                            } else if (this.altGrid[this.attemptCount][3] != 0) {
                                canChoose = true;
                            }
                            if (!canChoose) {
                                this.replaceTop(6);
                                return;
                            }
                            if (screenId != 26) {
                                this.switchState(31);
                                return;
                            }
                            this.switchState(30);
                        }
                        return;
                    case 30:
                    case 31:
                        if (choice == 9) {
                            this.ghostMode = false;
                            this.replaceTop(6);
                            return;
                        }
                        if (choice == 10) {
                            this.ghostMode = true;
                            // This stores a reference to the row itself, so later writes to
                            // altGrid[attemptCount] show through altTable.
                            this.altTable = this.altGrid[this.attemptCount];
                            this.replaceTop(6);
                            return;
                        }
                        if (this.hasText() && !this.awaitingInput && (choice == 11 || choice == 12)) {
                            // labelCount keeps choice 11 or 12. A value of 12 skips the
                            // leaderboard request and plays the rally sound instead.
                            this.labelCount = choice;
                            if (!this.carModel.equals("SPR") && !this.carModel.equals("NXT")) {
                                this.switchState(screenId == 31 ? 84 : 83);
                                return;
                            }
                            if (this.labelCount != 12) {
                                // Screen 31 leads to 82 and screen 30 leads to 81. The same
                                // pairing picks 84 or 83 above.
                                this.scrollTo(screenId == 31 ? 82 : 81, 85);
                                this.connector.requestLeaderboard(new StringBuffer().append("rally").append(Integer.toString(this.attemptCount))
                                        .toString(), 0, 1, this);
                                return;
                            }
                            this.scrollTo(screenId == 31 ? 82 : 81, 85);
                            this.playRallySound();
                        }
                        return;
                    default:
                        if (this.hasText()) {
                            switch (screenId) {
                                case 51:
                                    if (choice == 0) {
                                        this.awaitingInput = false;
                                        this.switchState(5);
                                    } else if (choice == 1) {
                                        this.awaitingInput = true;
                                        this.switchState(5);
                                    }
                                    return;
                                case 52:
                                    if (choice == 0) {
                                        this.alphaMode = true;
                                        this.switchState(53);
                                        return;
                                    }
                                    this.switchState(5);
                                    this.awaitingInput = true;
                                    return;
                                case 53:
                                    if (this.entryText.length > 0) {
                                        if (!this.carModel.equals("CNG") && !this.carModel.equals("SPR") && !this.carModel.equals("NXT")) {
                                            this.scrollTo(53, 53);
                                            this.connector.submitCredentials(new String(this.entryText), null, this);
                                            return;
                                        }
                                        this.switchState(54);
                                    }
                                    return;
                                case 54:
                                    if (this.secondText.length > 0) {
                                        this.scrollTo(54, 54);
                                        this.connector.submitCredentials(new String(this.entryText), new String(this.secondText), this);
                                    }
                                    return;
                                case 55:
                                case 56:
                                    this.switchState(5);
                                    return;
                                case 57:
                                    if (this.hasMoreTime()) {
                                        this.switchState(5);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                case 58:
                                    this.loadProgress = choice;
                                    this.scrollTo(58, 58);
                                    // The ranking argument counts down from 10. For example,
                                    // choice 0 asks for 10 and choice 3 asks for 7.
                                    this.connector.requestRanking(10 - choice, null, this);
                                    return;
                                case 59:
                                case 60:
                                case 61:
                                case 66:
                                case 67:
                                case 68:
                                    this.switchState(65);
                                    return;
                                case 62:
                                    if (this.hasMoreTime()) {
                                        if (!this.hintShown) {
                                            this.switchState(65);
                                            return;
                                        }
                                        this.switchState(6);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                case 63:
                                    // attemptCount follows the selected index, so the key below
                                    // matches the rally. For example, index 5 gives "rally5".
                                    this.attemptCount = screen.selectedIndex();
                                    this.scrollTo(64, 63);
                                    this.connector.requestLeaderboard(new StringBuffer().append("rally").append(Integer.toString(screen.selectedIndex()))
                                            .toString(), 0, 10, this);
                                    return;
                                case 64:
                                    if (this.hasMoreTime()) {
                                        this.switchState(63);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                case 65:
                                    if (choice == 2) {
                                        this.switchState(58);
                                        return;
                                    }
                                    if (choice == 0) {
                                        this.hintShown = false;
                                        this.scrollTo(62, 65);
                                        this.connector.requestLeaderboard("", 0, 10, this);
                                        return;
                                    }
                                    if (choice == 1) {
                                        this.switchState(63);
                                        return;
                                    }
                                    if ((this.carModel.equals("SPR") || this.carModel.equals("CNG") || this.carModel.equals("NXT")) && choice == 4) {
                                        this.scrollTo(4, 65);
                                        this.connector.requestAccount(this);
                                        return;
                                    }
                                    if ((this.carModel.equals("SPR") || this.carModel.equals("NXT")) && choice == 3) {
                                        StringBuffer buffer = new StringBuffer();
                                        // The lobby address and the main name are joined with no
                                        // separator. getAppProperty returns null for a missing
                                        // property, and StringBuffer then appends the text "null".
                                        buffer.append(((MIDlet) AppContext.midlet).getAppProperty("PCS-Game-Lobby-URI"));
                                        buffer.append(((MIDlet) AppContext.midlet).getAppProperty("PCS-Game-Main"));
                                        this.openUrl(buffer.toString());
                                    }
                                    return;
                                case 75:
                                case 78:
                                    if (this.hasMoreTime()) {
                                        this.replaceTop(3);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                }
            } else if (mode == 4) {
                int choice = screen.selectedId();
                switch (screenId) {
                    case 12:
                    case 16:
                    case 17:
                    case 18:
                        if (!this.hasMoreTime()) {
                            this.stepSlot();
                            // leftLabel is cleared only when stepSlot has made more time available
                            // again.
                            if (this.hasMoreTime()) {
                                this.leftLabel = null;
                                return;
                            }
                        }
                        break;
                    case 69:
                        // Choice 4 retries a failed settings save before the screen is popped, the
                        // same way event 69 does in dispatchEvent.
                        if (choice == 4) {
                            if (this.exiting) {
                                this.saveSettings(-1);
                            }
                            this.popValue();
                            return;
                        }
                        if (choice == 5) {
                            this.switchState(71);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } else if (mode == 9) {
                // In mode 9 any selection just pops the current value.
                this.popValue();
            } else if (mode == 10) {
                switch (screenId) {
                    case 35:
                        this.switchState(36);
                        return;
                    case 36:
                        if (this.hasMoreTime()) {
                            if (this.altCounting) {
                                this.switchState(39);
                                return;
                            }
                            if (!this.flashOn) {
                                this.switchState(37);
                                return;
                            }
                            this.switchState(38);
                            return;
                        }
                        this.stepSlot();
                        return;
                    case 37:
                    case 38:
                        this.switchState(39);
                        return;
                    case 39:
                        if (this.hasMoreTime()) {
                            this.switchState(40);
                            return;
                        }
                        this.stepSlot();
                        return;
                    case 40:
                        if (this.hasMoreTime()) {
                            // The displayed page is reset before either next screen is shown.
                            this.displayedPage = 0;
                            if (this.altCounting) {
                                this.switchState(41);
                                return;
                            }
                            this.replaceTop(3);
                            this.attemptCount = this.limitA;
                            this.switchState(27);
                            return;
                        }
                        this.stepSlot();
                        return;
                    case 41:
                        // The flag is cleared before either branch, so the alternate count runs
                        // only once per pass.
                        this.altCounting = false;
                        if (this.hasText()) {
                            this.replaceTop(3);
                            this.hintShown = true;
                            this.scrollTo(62, 6);
                            this.connector.requestLeaderboard("", 0, 10, this);
                            return;
                        }
                        this.replaceTop(3);
                        this.switchState(13);
                        return;
                    case 42:
                        if (!this.hasMoreTime()) {
                            this.stepSlot();
                            return;
                        }
                        this.switchState(44);
                        return;
                    case 43:
                        if (!this.hasText()) {
                            // A result of -1 means no entry was placed and the flow goes back to
                            // 24. Any other result leads to name entry at 48.
                            if (this.insertIntoRow(this.attemptCount, this.playerName, this.distance, false) != -1) {
                                this.switchState(48);
                                return;
                            }
                            this.replaceTop(3);
                            this.switchState(24);
                            return;
                        }
                        this.replaceTop(3);
                        this.switchState(24);
                        return;
                    case 44:
                        if (!this.hasMoreTime()) {
                            this.stepSlot();
                            return;
                        }
                        if (!this.hasText()) {
                            // The order of checks matches case 43, but time must remain first.
                            // Otherwise stepSlot runs instead.
                            if (this.insertIntoRow(this.attemptCount, this.playerName, this.distance, false) == -1) {
                                this.replaceTop(3);
                                this.switchState(24);
                                return;
                            }
                            this.switchState(48);
                            return;
                        }
                        this.replaceTop(3);
                        this.switchState(24);
                        return;
                    default:
                        if (this.hasText()) {
                            switch (screenId) {
                                case 75:
                                case 78:
                                    if (this.hasMoreTime()) {
                                        this.switchState(36);
                                        return;
                                    }
                                    this.stepSlot();
                                    return;
                                case 77:
                                case 79:
                                    if (!this.hasMoreTime()) {
                                        this.stepSlot();
                                        return;
                                    }
                                    if (this.arcadeMode) {
                                        if (!this.carModel.equals("SPR") && !this.carModel.equals("NXT")) {
                                            this.switchState(74);
                                            return;
                                        }
                                        this.setCamera(78, 36);
                                        this.selectItem(this.getCount(), null, "", true);
                                        return;
                                    }
                                    this.switchState(this.advanceCounter());
                                    return;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        } else if (next != -4) {
            this.switchState(next);
        }
    }
}
