/*
 * Runs the menu side of the game view: loadText reads one group of lines from a per-language
 * resource, update runs once per tick, and advanceState carries out the selected entry of the
 * current menu item. update turns pressed-key flags into selection moves, multi-tap or direct text
 * entry, soft-key actions and two timer-driven screen changes. Screen flow is keyed by the current
 * screen id in screenId2 together with the stack top from peekStack, so one id can behave
 * differently under parents 3, 4, 9 and 10. Each MenuItem keeps an int table in tables[0] for
 * selection mode, selected entry, two timeouts and a line index, and a next-screen slot per entry
 * in tables[3]. Network work goes through navigator, with moveView called just before each
 * request.
 */
package unnamed;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

// This file is one section of the GameView class. It covers text loading, the per-tick update
// logic and the handling of menu commands. Members declared in other sections that this part uses:
//   private void setView(int, int)
//   protected final void moveView(int, int)
//   public final void handleScreenCommand(MenuItem, int, Object)
//   public final void handleCommand(MenuItem, int, Object)
//   protected final MenuItem buildScreen2(int)
//   public final void setMode(int)
//   public final void setLanguage(int)
//   public final synchronized void setScreen(int)
//   public final int peekStack()
//   public final int popStack()
//   public final void setTop(int)
//   public final void restartWorker()
//   public final void redraw()
//   protected final void startRally()
//   public final char[] getTruncatedText(boolean)
//   public final boolean hasText()
//   public final void setNextScreen()
//   public final boolean hasMessage()
//   public final boolean isCurrentPassed()
//   private void appendChar(char)
//   public final void stepAttack()
//   public final void playSound(int, int)
//   public final boolean checkFlag(int)
//   final boolean saveOptions(int)
// and further stepEnvelope, setReturnScreen, deleteChar, deleteCharAlt, resetState, getCount,
// openUrl, insertRecent, requestScreen and lastMenuScreen.
public final class GameView extends GameCanvas implements Runnable
{
    private volatile boolean running;
    private Object lock;
    private Vector messages;
    /**
     * Countdown for screen 1 under stack parent 3: each expiry of the second timer lowers it by
     * one, and the screen is rebuilt while it stays above zero.
     */
    private int currentPage;
    private long startTime;
    /**
     * Set by advanceState to the action chosen on screen 58 just before the item request is sent.
     */
    private int frameCounter;
    private boolean boosted;
    /**
     * Character rows per key group. Rows 0 to 2 give one character per press for flags 11, 0 and
     * 1; rows from 3 on cycle on repeated presses, and are used for cycling when autoFire is true.
     */
    private char[][] keyMapNumeric;
    private boolean soundOn2;
    /**
     * Alternate character rows for multi-tap groups, used when autoFire is false; charIndex wraps
     * by the keyMapNumeric row length, so each row here must be at least that long.
     */
    private char[][] dialogLines;
    private short[] indexes;
    /**
     * Milliseconds added up since the first timer of the current item last fired; compared with
     * tables[0][5] in update.
     */
    private long elapsedA;
    /**
     * Running millisecond total for the second timer, compared with tables[0][6] and set back to 0
     * whenever that limit is reached.
     */
    private long startTime2;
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
    private int[] bonusValues;
    private byte[] byteTableN;
    private int columnCount;
    private int[] bestTimes;
    private byte[] byteTableU;
    private Object backCommand;
    private Object backSoftKey;
    private Object altSoftKey;
    /**
     * Truncated text kept when play starts from screen 6 with action 2; later handed to
     * insertRecent on screens 43 and 44.
     */
    private char[] pendingText;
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
     * Upper bound on the length of inputTextAlt during type-4 entry.
     */
    private int maxLaps;
    /**
     * After screen 62 finishes paging, true leads to screen 6 and false to menu 65; set on leaving
     * screen 41 with text, cleared by menu 65 action 0.
     */
    private boolean isDead;
    /**
     * Chooses where screen 50 leads when its first timer expires under stack parent 3, and whether
     * setNextScreen runs under parent 10.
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
     * Command on the left soft key; null hides it and makes flag 21 do nothing.
     */
    public Object softKeyLeft;
    public Object softKeyRight;
    /**
     * Text typed on type-3 items; its length is capped by difficulty2 and it is submitted from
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
    /**
     * Item shown now; its tables[0] and tables[3] drive selection, timers and the next screen for
     * every step in this code.
     */
    public MenuItem currentItem;
    /**
     * Current screen id that all the screen switches in update and advanceState test.
     */
    public int screenId2;
    /**
     * Maximum length of inputText; a new multi-tap or direct character is only appended below it.
     */
    public int difficulty2;
    int courseIndex;
    int animState;
    MenuItem hero;
    MenuItem arrowSprites;
    int cameraTarget;
    int animFrame;
    int cursorX;
    int columnCount2;
    boolean blinkOn;
    /**
     * One character per flag index for type-4 entry: flag i appends auxText[i].
     */
    char[] auxText;
    int screenId;
    boolean aFlag;
    /**
     * Chooses delay (true) or bonusSeconds (false) as the upper bound of eventNumber on screens 26
     * and 27.
     */
    boolean demoMode;
    int focusId;
    /**
     * Upper bound of eventNumber in demo mode, and its start value when play begins from screen 6
     * action 0 or after screen 40.
     */
    int delay;
    int[] heroSpeeds;
    boolean allowRetry;
    /**
     * Gets the rallyTable row of the current event when screens 30 or 31 arm a retry with action
     * 10.
     */
    int[] altPositions;
    /**
     * Rows indexed by eventNumber; a non-zero column 3 allows the defence screens 30 and 31 in
     * demo mode even without text.
     */
    int[][] rallyTable;
    int rowIndex;
    /**
     * Index of the current event, used as a rallyTable row and in score names such as rally4.
     */
    int eventNumber;
    /**
     * Upper bound of eventNumber outside demo mode; on screen 24 it is copied into eventNumber
     * capped at 15.
     */
    int bonusSeconds;
    int curPosition;
    /**
     * The codes CNG, SPR and NXT switch on the paired input screens 53 and 54 and other
     * category-specific branches.
     */
    String categoryCode;
    /**
     * While true, text-based choices on screens 6, 26, 27, 30 and 31 take their offline path.
     */
    boolean awaitingReply;
    Navigator navigator;
    /**
     * -1 means no language chosen yet; loadText then uses index 0.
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
            DataInputStream dataInputStream = MenuItem.openResource(jutf8Path);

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
        if(this.checkFlag(16))
        {
            // Types 3 and 4 are text-entry items with no selection to move.
            if(this.currentItem.getType() != 3 &&
                this.currentItem.getType() != 4)
            {
                MenuItem item = this.currentItem;
                // tables[0] is an int table: index 1 holds the selection mode, index 2 the
                // selected entry and index 7 the displayed line.
                char[][][] frames_array = item.getEntries();
                int[] data_1 = (int[])(int[])item.tables[0];
                int index_1 = data_1[2];
                // Outside mode 2 the entry index wraps: with 3 entries, entry 2 advances to 3,
                // which wraps to 0, and the line index is taken again from the new entry.
                if(data_1[1] != 2)
                {
                    int next = index_1 + 1;
                    if(next >= frames_array.length)
                    {
                        next = 0;
                    }

                    data_1[2] = next;
                    data_1[7] = item.getLineIndex(data_1[2]);
                }
                else
                {
                    // In mode 2 only the line index moves, to one past the stored entry and never
                    // past the last line: with 5 lines and entry 4 it stays at 4.
                    data_1[7] = Math.min(item.getLineCount() - 1, index_1 + 1);
                }
            }

            MenuItem item_2 = this.currentItem;
            int new_screen_id_1 = this.screenId2;
            // Under categories CNG, SPR and NXT screens 53 and 54 form a pair, so stepping forward
            // on 53 switches to 54; flag 15 does the reverse.
            if(new_screen_id_1 == 53 &&
                (this.categoryCode.equals("CNG") || this.categoryCode.equals
                    ("SPR") || this.categoryCode.equals("NXT")))
            {
                this.setScreen(54);
            }

            // Once a paged screen (item type 9, or screens 12, 14, 18, 25, 28, 29) shows its last
            // part, the left soft key is removed.
            if((item_2.getType() == 9 || new_screen_id_1 == 18 || new_screen_id_1 == 12 ||
                new_screen_id_1 == 14 || new_screen_id_1 == 28 || new_screen_id_1 == 29 ||
                new_screen_id_1 == 25) && this.isCurrentPassed())
            {
                this.softKeyLeft = null;
            }

            // On screens 26 and 27 the left key goes away when the selected action is 14 and
            // eventNumber is past the limit: delay in demo mode, bonusSeconds otherwise.
            if((new_screen_id_1 == 27 || new_screen_id_1 == 26) && this.demoMode)
            {
                if(item_2.getSelectedAction() == 14 &&
                    this.eventNumber > this.delay)
                {
                    this.softKeyLeft = null;
                }
            }
            else if((new_screen_id_1 == 27 || new_screen_id_1 == 26) && !this.demoMode)
            {
                if(item_2.getSelectedAction() == 14 &&
                    this.eventNumber > this.bonusSeconds)
                {
                    this.softKeyLeft = null;
                }
            }
            else if(new_screen_id_1 != 7)
            {
                // Screen 69 is handled here, screen 7 falls to the last else below, and any other
                // screen keeps its left key unchanged.
                if(new_screen_id_1 == 69)
                {
                    if(item_2.getSelectedAction() != 6)
                    {
                        this.softKeyLeft = this.backSoftKey;
                    }
                    else
                    {
                        this.softKeyLeft = null;
                    }
                }
            }
            else if(item_2.getSelectedAction() != 1)
            {
                // Screen 7 keeps the back key unless the selected action is 1.
                this.softKeyLeft = this.backSoftKey;
            }
            else
            {
                this.softKeyLeft = null;
            }
        }
        else if(this.checkFlag(15))
        {
            if(this.currentItem.getType() != 3 &&
                this.currentItem.getType() != 4)
            {
                MenuItem item_1 = this.currentItem;
                char[][][] frames_array_2 = item_1.getEntries();
                int[] data = (int[])(int[])item_1.tables[0];
                int index = data[2];
                if(data[1] != 2)
                {
                    // Wraps backward: from entry 0 with 3 entries the selection goes to entry 2.
                    int previous = index - 1;
                    if(previous < 0)
                    {
                        previous = frames_array_2.length - 1;
                    }

                    data[2] = previous;
                    data[7] = item_1.getLineIndex(data[2]);
                }
                else
                {
                    // Mode 2 sets the line index to one below the stored entry, never below 0.
                    data[7] = Math.max(0, index - 1);
                }
            }

            MenuItem item_3 = this.currentItem;
            int new_screen_id_2 = this.screenId2;
            if(new_screen_id_2 == 54 &&
                (this.categoryCode.equals("CNG") || this.categoryCode.equals
                    ("SPR") || this.categoryCode.equals("NXT")))
            {
                this.setScreen(53);
            }

            // Stepping back on an unfinished paged screen puts backCommand on the left key; for
            // screens 25, 28 and 29 this only happens when the item type is 2.
            if((item_3.getType() == 9 ||
                item_3.getType() == 2 &&
                (new_screen_id_2 == 25 ||
                    new_screen_id_2 == 28 ||
                    new_screen_id_2 == 29) || new_screen_id_2 == 18 || new_screen_id_2 == 12 ||
                new_screen_id_2 == 14) && !this.isCurrentPassed())
            {
                this.softKeyLeft = this.backCommand;
            }

            // Same limits as in the forward branch, so stepping back never brings the key back on
            // these screens.
            if((new_screen_id_2 == 27 || new_screen_id_2 == 26) && this.demoMode)
            {
                if(item_3.getSelectedAction() == 14 &&
                    this.eventNumber > this.delay)
                {
                    this.softKeyLeft = null;
                }
            }
            else if((new_screen_id_2 == 27 || new_screen_id_2 == 26) && !this.demoMode)
            {
                if(item_3.getSelectedAction() == 14 &&
                    this.eventNumber > this.bonusSeconds)
                {
                    this.softKeyLeft = null;
                }
            }
            else if(new_screen_id_2 != 7)
            {
                if(new_screen_id_2 == 69)
                {
                    if(item_3.getSelectedAction() != 6)
                    {
                        this.softKeyLeft = this.backSoftKey;
                    }
                    else
                    {
                        this.softKeyLeft = null;
                    }
                }
            }
            else if(item_3.getSelectedAction() != 1)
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
            if(this.checkFlag(17))
            {
                this.deleteChar();
            }
            else
            {
                // Mehrfachdruck einer Zifferntaste wechselt durch die Zeichen der Taste
                for(int i = 3; i < this.keyMapNumeric.length; ++i)
                {
                    if(this.checkFlag(0 + i - 1))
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
                        else if(this.inputText.length < this.difficulty2)
                        {
                            // A different key starts a new character only while inputText is
                            // shorter than difficulty2; at the limit the press is dropped but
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
                if(this.inputText.length < this.difficulty2)
                {
                    if(this.checkFlag(0))
                    {
                        this.currentGroup = 1;
                    }
                    else if(this.checkFlag(1))
                    {
                        this.currentGroup = 2;
                    }
                    else if(this.checkFlag(11))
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
                if(this.checkFlag(10))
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
            if(this.checkFlag(17))
            {
                this.deleteCharAlt();
            }
            else
            {
                // Several flags in one tick add several characters, in ascending flag order.
                for(int i = 0; i < this.auxText.length; ++i)
                {
                    if(this.checkFlag(0 + i))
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
        if(this.checkFlag(14))
        {
            this.advanceState();
        }
        else if(this.checkFlag(21))
        {
            // A null left key makes flag 21 do nothing.
            Object soft_key_left = this.softKeyLeft;
            if(soft_key_left != null)
            {
                // getCommandTarget gives -2 to act like select, -1 to run handleCommand for the
                // current item and screen, and otherwise a screen id to switch to.
                int new_screen_id_3 = this.currentItem.getCommandTarget(soft_key_left);
                if(new_screen_id_3 != -2)
                {
                    if(new_screen_id_3 == -1)
                    {
                        this.handleCommand(this.currentItem, this.screenId2, soft_key_left);
                    }
                    else
                    {
                        this.setScreen(new_screen_id_3);
                    }
                }
                else
                {
                    this.advanceState();
                }
            }
        }
        else if(this.checkFlag(22))
        {
            Object soft_key_right = this.softKeyRight;
            if(soft_key_right != null)
            {
                int new_screen_id_4 = this.currentItem.getCommandTarget(soft_key_right);
                if(new_screen_id_4 != -2)
                {
                    if(new_screen_id_4 == -1)
                    {
                        this.handleCommand(this.currentItem, this.screenId2, soft_key_right);
                    }
                    else
                    {
                        this.setScreen(new_screen_id_4);
                    }
                }
                else
                {
                    this.advanceState();
                }
            }
        }

        // Both timers add up the tick deltas in milliseconds; their limits come from the current
        // item's tables[0], where -1 means no timeout.
        this.elapsedA += delta;
        this.startTime2 += delta;
        int timeout = ((int[])(int[])this.currentItem.tables[0])[5];
        // Fires once the first timer reaches index 5 of tables[0]; elapsedA is then set to 0
        // rather than lowered by the limit, so any overshoot is dropped.
        if(timeout != -1 &&
            this.elapsedA >= timeout)
        {
            int new_screen_id = this.screenId2;
            int new_screen_id_6 = this.peekStack();
            // Under stack parent 3, screen 4 moves on to 6 (replacing the stack top when a message
            // is pending) and screen 5 plays sound 0 and goes to 4.
            if(new_screen_id_6 == 3)
            {
                switch(new_screen_id)
                {
                    case 4:
                        if(!this.hasMessage())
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

                        // Screen 50 acts only when hasText is true: it restarts the worker and
                        // routes by returnScreen.
                        if(this.hasText())
                        {
                            switch(new_screen_id)
                            {
                                case 50:
                                    this.restartWorker();
                                    // 0, 62 and 64 use setReturnScreen; 4 goes to 68; 51 calls
                                    // setMode(-1); 53 and 54 go to 56 and mark a reply as awaited;
                                    // 58 goes to 60; 81 and 82 go to 85; any other value stays on
                                    // screen 50.
                                    switch(this.returnScreen)
                                    {
                                        case 0:
                                            this.setReturnScreen();
                                            break;
                                        case 4:
                                            this.setScreen(68);
                                            break;
                                        case 51:
                                            this.setMode(-1);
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
                                            this.setReturnScreen();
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
            else if(new_screen_id_6 == 10 &&
                this.hasText())
            {
                // Under stack parent 10, screen 50 restarts the worker and advances with
                // setNextScreen only for return screens 74, 78 and 79.
                switch(new_screen_id)
                {
                    case 50:
                        this.restartWorker();
                        switch(this.returnScreen)
                        {
                            case 74:
                            case 78:
                            case 79:
                                this.setNextScreen();
                        }
                }
            }

            this.elapsedA = 0;
        }

        // The second timer uses index 6 of tables[0]; startTime2 is reset before handling, so the
        // early returns below still leave it at 0.
        timeout = ((int[])(int[])this.currentItem.tables[0])[6];
        if(timeout != -1 &&
            this.startTime2 >= timeout)
        {
            this.startTime2 = 0;
            int new_screen_id_8 = this.screenId2;
            if(this.peekStack() == 3)
            {
                // Screens 4 and 5 toggle blinkOn and rebuild on each expiry, so they blink at the
                // item's interval.
                if(new_screen_id_8 == 5)
                {
                    this.blinkOn = !this.blinkOn;
                    this.buildScreen2(new_screen_id_8);
                    return;
                }

                if(new_screen_id_8 == 4)
                {
                    this.blinkOn = !this.blinkOn;
                    this.buildScreen2(new_screen_id_8);
                    return;
                }

                // Screen 1 counts currentPage down: from 3, the first two expiries rebuild the
                // screen at 2 and 1, and the third reaches 0 and leaves it.
                if(new_screen_id_8 == 1)
                {
                    --this.currentPage;
                    if(this.currentPage > 0)
                    {
                        this.buildScreen2(new_screen_id_8);
                        return;
                    }
                    // If saveOptions(-1) succeeds, screen 5 follows without text, screen 51 with
                    // non-empty truncated text, and a status request otherwise; if it fails,
                    // screen 23 follows.
                    if(this.saveOptions(-1))
                    {
                        if(!this.hasText())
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
                            this.moveView(51, 56);
                            this.navigator.requestStatus(this);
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
        // tables[3] holds one slot per entry: -1 means the screen id and stack parent decide in
        // code, -4 means stay, any other value is the screen to show.
        int nextSlot = ((int[])(int[])this.currentItem.tables[3])[this.currentItem.getSelectedIndex()];
        if(nextSlot == -1)
        {
            MenuItem currentItem = this.currentItem;
            int currentScreenId = this.screenId2;
            // The stack top tells which menu family the screen belongs to, so the same screen id
            // is handled differently under parents 3, 4, 9 and 10.
            int parentScreenId = this.peekStack();
            if(parentScreenId == 3)
            {
                int actionType = currentItem.getSelectedAction();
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
                        // Screen 1 runs its selection through handleScreenCommand as if altSoftKey
                        // had been pressed.
                        this.handleScreenCommand(currentItem, currentScreenId, this.altSoftKey);
                        break;
                    case 4:
                        if(this.hasMessage())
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
                                if(this.hasText() && !this.awaitingReply)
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
                        if(!this.hasText())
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
                            this.moveView(51, 56);
                            this.navigator.requestStatus(this);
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

                                if(this.hasText() && !this.awaitingReply)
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
                        // rallyTable row in altPositions; both replace the stack top with 6.
                        if(actionType == 9)
                        {
                            this.allowRetry = false;
                            this.setTop(6);
                            break;
                        }
                        else if(actionType == 10)
                        {
                            this.allowRetry = true;

                            this.altPositions = this.rallyTable[this.eventNumber];
                            this.setTop(6);
                            break;
                        }

                        // Actions 11 and 12 need text and no pending reply. Outside categories SPR
                        // and NXT they only open screen 84 (from 31) or 83 (from 30).
                        if(this.hasText() && !this.awaitingReply && (actionType == 11 ||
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
                                this.moveView(currentScreenId == 31 ? 82 : 81, 85);
                                this.startRally();
                                break;
                            }

                            this.moveView(currentScreenId == 31 ? 82 : 81, 85);
                            this.navigator.requestScores("rally" + Integer.toString(this.eventNumber), 0, 1, this);
                            break;

                        }
                        break;
                    default:
                        if(this.hasText())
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
                                            this.moveView(53, 53);
                                            this.navigator.submitLogin(new String(this.inputText), null, this);
                                            break;
                                        }
                                    }
                                    break;
                                case 54:
                                    // Submits both inputs, and only once the second one is
                                    // non-empty.
                                    if(this.inputTextAlt.length > 0)
                                    {
                                        this.moveView(54, 54);
                                        this.navigator.submitLogin(new String(this.inputText), new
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
                                    // The action is kept in frameCounter and the item number asked
                                    // for is 10 minus it: action 3 asks for item 7.
                                    this.frameCounter = actionType;
                                    this.moveView(58, 58);
                                    this.navigator.requestItem(10 - actionType, null, this);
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
                                    int id = currentItem.getSelectedIndex();
                                    this.eventNumber = id;

                                    this.moveView(64, 63);
                                    this.navigator.requestScores("rally" + Integer.toString(id), 0, 10, this);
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
                                        this.moveView(62, 65);
                                        this.navigator.requestScores("", 0, 10, this);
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
                                        this.moveView(4, 65);
                                        this.navigator.requestAccount(this);
                                        break;
                                    }
                                    else if((categoryCode.equals("SPR") ||
                                        categoryCode.equals("NXT")) && actionType == 3)
                                    {
                                        // The URL is the two application properties appended one
                                        // after the other, with no separator added.
                                        StringBuffer strUri = new StringBuffer();
                                        strUri.append(((MIDlet)AppHolder.midlet).getAppProperty
                                            ("PCS-Game-Lobby-URI"));
                                        strUri.append(((MIDlet)AppHolder.midlet).getAppProperty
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
                this.popStack();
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
                        if(this.hasText())
                        {
                            this.setTop(3);

                            this.isDead = true;
                            this.moveView(62, 6);
                            this.navigator.requestScores("", 0, 10, this);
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
                        if(hasText())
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
                            if(hasText())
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
                        if(this.hasText())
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
                                        // and NXT to setView(78, 36) and a screen request; outside
                                        // demo mode it goes to lastMenuScreen().
                                        if(this.demoMode)
                                        {
                                            if(!this.categoryCode.equals("SPR") &&
                                                !this.categoryCode.equals("NXT"))
                                            {
                                                this.setScreen(74);
                                            }
                                            else
                                            {
                                                this.setView(78, 36);
                                                this.requestScreen(this.getCount(), null, "", true);
                                            }
                                        }
                                        else
                                        {
                                            this.setScreen(this.lastMenuScreen());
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
                int actionType = currentItem.getSelectedAction();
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
                        // Action 4 saves options only when aFlag is set and then closes the
                        // screen; action 5 opens 71.
                        if(actionType == 4)
                        {
                            if(this.aFlag)
                            {
                                this.saveOptions(-1);
                            }
                            this.popStack();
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

}
