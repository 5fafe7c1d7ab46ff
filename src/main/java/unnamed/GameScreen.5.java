package unnamed;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Controller for menu and input screens. routeEvent reacts to a command on the screen given by id.
 * tick applies the per-frame key flags and the two timers of currentScreen.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
    private volatile boolean isRun;
    private Object lock;
    public static int sharedState = -1;
    private int lastAction;
    private int[] codeBuffer;
    private boolean dirty;
    private int gravity;
    private char[][] labels;
    private int labelCount;
    private char[][] altKeyRows;
    private long elapsed;
    private int count;
    private boolean fadeActive;
    private long startTime;
    private boolean fullyLoaded;
    private int animFrame;
    private int lastX;
    private byte[] bitStream;
    private int cacheEnd;
    private int columnCount;
    private AnimationSequence[] carRecords;
    private short[] sampleBuf;
    private int cooldown;
    private int carPositionNext;
    private int barCount;
    private Object bitmapA;
    private Object altCmdHolder;
    private Object altLeftCommand;
    private Object cmdAccept;
    private Object cancelCommand;
    private Object alternateCommand;
    private Object bitmapE;
    private int nextState;
    private char[] playerName;
    private int charIndex;
    private int endIndex;
    private int cacheStart;
    private int charGroup;
    public Object leftLabel;
    public Object rightLabel;
    public int charThreshold;
    public char[] entryText;
    public char[] secondText;
    public boolean alphaMode;
    public AnimationSequence currentScreen;
    public int screenId;
    int flagPosition;
    int bodyId;
    boolean pendingFlag;
    int[] carPosition;
    boolean blinkOn2;
    char[] digitChars;
    boolean arcadeMode;
    int limitA;
    int[] altTable;
    String carModel;
    boolean awaitingInput;
    DialogManager connector;
    int attemptCount;
    int limitB;

    /**
     * Commands are matched by identity against the stored command objects, so b must be that same
     * instance, not an equal one. Screens without a case here ignore the command, except the
     * online ones routed under default.
     */
    public final void routeEvent(AnimationSequence s, int i2, Object b)
    {
        switch (i2)
        {

            case 0:
            case 17:
                if (b == this.altCmdHolder) {
                    switchState(15);
                }
                break;
            case 1:


                if (b == this.cmdAccept) {
                    setVisible(true);
                } else if (b == this.cancelCommand) {
                    setVisible(false);
                }
                // The same startup routing runs from tick when the screen 1 countdown ends, so
                // keep both copies in step. A failed lock goes to 23. When hasText() holds, a null
                // or empty text first asks the connector, and any other text goes to 51. Without
                // hasText() it goes straight to 5.
                if(!tryLockInput(0xFFFFFFFF))
                {
                    switchState(23);
                }
                else
                {
                    if (hasText())
                    {
                    
                        if ((getText(false) == null) || (getText(false).length == 0))
                        {
                            scrollTo(51, 56);
                            this.connector.show(this);
                        }
                        else
                        {
                            switchState(51);
                        }
                        
                    }
                    else {
                        switchState(5);
                    }
                }
            break;
            case 8:
                switchState(7);
                break;
            case 9:
                if ((hasCatalogUrl()) && (b == this.cmdAccept))
                {
                    tryLockInput(0xFFFFFFFF);
                    checkInput(0xFFFFFFFF);
                    // The catalog address is read from the application descriptor property each
                    // time accept is pressed.
                    String str =
                            ((MIDlet) AppContext.midlet).getAppProperty("UNITYGAMECATALOGURL");
                    openUrl(str);
                }
                break;
            case 19:
                if (b == this.cmdAccept)  {
                    tryLockInput(0xFFFFFFFF);
                    // Progress is saved only when no input is awaited. destroyApp(true) then runs
                    // either way once accept is pressed.
                    if (!this.awaitingInput) {
                        saveProgress(0xFFFFFFFF);
                    }
                    AppContext.midlet.destroyApp(true);
                }
                break;
            case 21:
                if (b == this.cmdAccept) {
                    // Counters are reset and arcade mode is set before the name source is chosen.
                    // An existing text is reused only when no input is awaited; otherwise manual
                    // entry opens in alpha mode.
                    initCounters();
                    this.arcadeMode = true;
                    if ((hasText()) && (!this.awaitingInput)) {
                        this.playerName = getText(false);
                        switchState(24);
                    }
                    else
                    {
                        this.alphaMode = true;
                        switchState(22);
                    }
                } else if ((b == this.cancelCommand)) {
                    switchState(6);
                }
                break;
            case 22:
                if (b == this.bitmapA) {
                    // An empty name is not accepted and the screen stays on 22. Leaving clears the
                    // name to an empty array rather than null.
                    if (this.entryText.length > 0) {
                        this.playerName = this.entryText;
                        switchState(24);
                    }
                } else if (b == this.alternateCommand) {
                    deleteLastChar();
                } else if (b == this.altCmdHolder) {
                    this.playerName = new char[0];
                    switchState(6);
                }
                break;
            case 24:
                if (b == this.altLeftCommand) {
                    if (!this.arcadeMode) {
                        // Outside arcade mode attemptCount is set to limitB before entering 26.
                        // tick later compares it against limitB on that screen.
                        this.attemptCount = this.limitB;
                    }
                    switchState(26);
                } else if (b == this.altCmdHolder) {
                    if (this.arcadeMode) {
                        this.playerName = new char[0];
                    }
                    switchState(6);
                }
                
               else if (b == this.altCmdHolder) {
                    if (this.arcadeMode) {
                        this.playerName = new char[0];
                    }
                    switchState(6);
                }
                break;
            case 25:
                if (b == this.altCmdHolder) {
                    switchState(24);
                }
                break;

            case 26:
                if (b == this.altCmdHolder) {
                    switchState(24);
                } else if (s.getCode() == 15) {
               
                    // Only the item with code 15 moves on to 28. Other selections leave the screen
                    // as it is.
                    switchState(28);
                }
                break;
            case 27:
                if (b == this.altCmdHolder) {
                    switchState(6);
                } else if (s.getCode() == 15)
                {

                    // Only the item with code 15 moves on to 29.
                    switchState(29);
                }
                break;
            case 28:
                if (b == this.altCmdHolder) {
                    switchState(26);
                }
                break;
            case 29:
                if (b == this.altCmdHolder) {
                    switchState(27);
                }
                break;
            case 32:
                if (b == this.bitmapA) {
                    if (!this.arcadeMode) {
                        switchState(72);
                    } else {
                        switchState(33);
                    }
                }
                break;
            case 33:
                if (b == this.bitmapA) {
                    switchState(27);
                }
                break;

            case 49:
                if (b == this.cmdAccept) {
                    resetData();
                    checkInput(0);
                }
                // The move to 7 happens whatever command arrived. Only accept clears data first.
                switchState(7);
                break;
            default:
                // Online screens are only handled when the dialog connection is available
                if (hasText()) {
                switch (i2) {

                    case 50:
                        if (b == this.bitmapE) {
                            restartRequest();
                            switchState(this.barCount);
                        }
                        break;
                    case 51:
                        int code = s.getCode();
                        // Codes other than 0 and 1 leave both awaitingInput and the screen
                        // unchanged.
                        if (code == 0) {
                            this.awaitingInput = false;
                            switchState(5);

                        } else if (code == 1)
                        {
                            this.awaitingInput = true;
                            switchState(5);
                        }
                        break;
                    case 52:
                        if (b == this.altLeftCommand) {
                            code = s.getCode();
                            if (code == 0) {
                                switchState(53);
                            }
                            else {
                                this.awaitingInput = true;
                 
                                switchState(5);
                            }
                        }
                        break;
                    case 53:
                        if (b == this.altLeftCommand)
                        {
        
                            // These three carModel values go on to the second entry screen 54.
                            // Other models submit at once with a null second text. tick mirrors
                            // this rule between 53 and 54.
                            if ((this.carModel.equals("CNG")) || (this.carModel.equals("SPR")) || (this.carModel.equals("NXT")))
                            {
                                switchState(54);
                            }
                            else
                            {
                                scrollTo(53, 53);
                                this.connector.show(new String(this.entryText), null, this);
                            }
                        }
                        else if (b == this.alternateCommand)
                        {
                            deleteLastChar();
                        }
                        else if (b == this.altCmdHolder) {
                         
                            switchState(52);
                        }
                        break;
                    case 54:
                        if (b == this.altLeftCommand) {
                            scrollTo(54, 54);
                            this.connector.show(new String(this.entryText), new String(this.secondText), this);
                        } else if (b == this.alternateCommand) {
                       
                            deleteSecondChar();
                        } else if (b == this.altCmdHolder) {
                          
                            switchState(53);
                        }
                        break;
                    case 58:
                        if (b == this.altLeftCommand) {
                            // The selection is reversed into the value passed on. For example,
                            // getCode 3 sends 7 and getCode 0 sends 10.
                            code = 10 - s.getCode();
                         
                            scrollTo(58, 58);
                            this.connector.show(code, null, this);
                        } else {
                          
                            switchState(65);
                        }
                        break;
                    case 81:
                        
                    case 82:
                        if (b == this.bitmapA) {
                            replaceTop(6);
                        }
                        else {
                          
                            if(i2 == 82) {
                              
                                switchState(31);
                            }
                            else {
                                switchState(30); 
                            }
                        }
                        break;

                    case 83:
                   
                    case 84:
                        if (b == this.cmdAccept) {
                           
                            if(labelCount !=12) {
                             
                                // Screen 84 maps to 82 and 83 maps to 81 as the first scrollTo
                                // argument, with 85 as the second. With labelCount 12 the
                                // connector is skipped and playRallySound runs instead. Otherwise
                                // the request name carries attemptCount, so 3 gives "rally3".
                                code = i2 == 84 ? 82 : 81 ;
                                scrollTo(code, 85);
                              
                                this.connector.show("rally" + Integer.toString(this.attemptCount), 0, 1, this);
                            }
                            else {

                                code = i2 == 84 ? 82 : 81;
                                scrollTo(code, 85);
                        
                                playRallySound();
                            }
                        }
                        else if (b == this.cancelCommand) {
              
                          
                            replaceTop(6);
                        }
                        break;
                    // A default label placed before case 85 does not affect matching, so 85 still
                    // runs its own branch.
                    default:
                        break;
                    case 85:
                    if (b == this.bitmapA) {
                     
                        replaceTop(6);
                    }
                    break;
                }
                }
                break;
        }
    }
    
    /**
     * delta is added to both screen timers, so it must use the same unit as the periods in
     * segmentLengths[0][5] and [6]. The multi-tap commit compares against 1000, treating delta as
     * milliseconds.
     */
    public final void tick(int delta)
    {
 
        // Car physics advance on every screen kind except 1.
        if (this.currentScreen.getKind() != 1) {
            updateCarPhysics();
        }

        // Flag 16 is checked first. If 16 and 15 are both set, only the forward move happens, and
        // text entry gets no input this tick.
        if (!isFlagSet(16))
        {
            
            if (isFlagSet(15))
            {
                // Move the selection one item back, wrapping around for list screens
                if ((this.currentScreen.getKind() != 3) && (this.currentScreen.getKind() != 4)) {
                    AnimationSequence animSeq =
                            this.currentScreen;
                    char[][][] frames =
                            animSeq.getFrames();
                    // Layout of segmentLengths[0] as used here: [1] is the mode (2 clamps,
                    // anything else wraps), [2] is the selected item in frames, and [7] is the
                    // frame shown. [5] and [6] are the timer periods, where -1 disables each.
                    int[] options =
                            (int[]) animSeq.segmentLengths[0];
                    int cursor = options[2];
                    // In clamped mode [2] is left as it is, and [7] is set one below it, floored
                    // at 0.
                    if( options[1]==2)
                    {
                    	options[7]= Math.max(0,cursor-1);
                    }
                    else {
	                    int index;
	                    // Wrap example: with 5 frames and cursor 0, the selection becomes 4.
	                    if (cursor - 1 < 0) {
	                    	index = frames.length - 1;
	                    } else {
	                    	index = cursor - 1;
	                    }
	                    options[2] = index;
	                    options[7] = animSeq.frameAt(options[2]);
                    }
                }
                AnimationSequence currAnim = this.currentScreen;
                int currentScreen = this.screenId;
                // Stepping back from 54 with these car models returns to 53.
                if ((currentScreen == 54) &&
                        ((this.carModel.equals("CNG")) || (this.carModel.equals("SPR")) || (this.carModel.equals("NXT")))) {
                    switchState(53);
                }
                // Once hasMoreTime() is false on these screens, the left soft key becomes bitmapA.
                if (((currAnim.getKind() == 9) || ((currAnim.getKind() == 2) && ((currentScreen == 25) || (currentScreen == 28) || (currentScreen == 29))) || (currentScreen == 18) || (currentScreen == 12) || (currentScreen == 14)) && (!hasMoreTime()))
                {

                    this.leftLabel= this.bitmapA;
                }
                // On 26 and 27 the left key offers altLeftCommand on code 15. On code 14 it is
                // removed once attemptCount exceeds the mode's limit: limitB outside arcade mode,
                // limitA in arcade mode. Other codes keep the current label.
                if (((currentScreen == 27) || (currentScreen == 26)) && (!this.arcadeMode))
                {
                    if (currAnim.getCode() != 15) {
                        if ((currAnim.getCode() == 14) && (this.attemptCount > this.limitB)) {
                            this.leftLabel = null;
                        }
                    } else {
                      
                        this.leftLabel= this.altLeftCommand;
                    }
                } else if (((currentScreen == 27) || (currentScreen == 26)) && (this.arcadeMode))
                {
                    if (currAnim.getCode() != 15) {
                        if ((currAnim.getCode() == 14) && (this.attemptCount > this.limitA)) {
                            this.leftLabel = null;
                        }
                    } else {
                        this.leftLabel= this.altLeftCommand;
                    }
                }
                    else if (currentScreen == 7)
                    {
                    // On screen 7 the left key is hidden only for code 1. On screen 69 it is
                    // hidden only for code 6.
                    if (currAnim.getCode() != 1)
                    {
       
                        this.leftLabel=this.altLeftCommand;
                    }
                    else
                    {
                 
                        this.leftLabel=null;
                    }
                    
                }
                else if (currentScreen == 69)
                {
                    if (currAnim.getCode() == 6)
                    {
                    
                        this.leftLabel=null;
                    }
                    else
                    {
                     
                        this.leftLabel=this.altLeftCommand;
                    }
                }
                
            }
            else if (this.currentScreen.getKind() == 3)
            {
                // Multi-tap text entry
                if (!isFlagSet(17))
                {
                  
                    // Groups from 3 up are multi-tap keys, and group i is read from flag i - 1, so
                    // flag 2 drives group 3. A new group starts a character only while entryText
                    // is shorter than charThreshold. Pressing the same group again cycles the last
                    // character.
                    for (int i = 3; i < this.labels.length; i++) {
                        if (isFlagSet(0 + i - 1))
                        {
                            if (this.charGroup != i)
                            {
                                if (this.entryText.length < this.charThreshold)
                                {
                                    this.charGroup = i;
                                    this.charIndex = 0;
                                    this.fullyLoaded = true;
                                    char c;
                                    if (this.alphaMode) {
                                        c = this.labels[this.charGroup][this.charIndex];
                                    } else {
                                       
                                        c =  this.altKeyRows[this.charGroup][this.charIndex];
                                    }
                                    appendChar(c);
                                    redrawSelected();
                                }
                            }
                            else
                            {
                                // The cycle length comes from the labels row even when altKeyRows
                                // is read, so each altKeyRows row must be at least as long as its
                                // labels row. Example: in a row of 4 characters, index 3 wraps to
                                // 0.
                                this.charIndex = (this.charIndex + 1) % this.labels[this.charGroup].length;

                                char c = !this.alphaMode ?  this.altKeyRows[this.charGroup][this.charIndex] : this.labels[this.charGroup][this.charIndex];
                                this.entryText[(this.entryText.length - 1)]  = c;
                      
                                redrawSelected();
                            }
                            // Any multi-tap key press restarts the commit timer.
                            this.cacheStart = 0;
                            
                        }
                        
                    }
                    if (this.entryText.length < this.charThreshold)
                    {
                        // Flags 0, 1 and 11 select groups 1, 2 and 0. These groups never cycle:
                        // each press appends the first labels character at once, and charGroup
                        // goes back to -1. They always read labels, whatever alphaMode is.
                        if (isFlagSet(0)) {
                            this.charGroup = 1;
                        } else if (isFlagSet(1)) {
                            this.charGroup = 2;
                        } else if (isFlagSet(11))
                        {
                            this.charGroup = 0;
                        }
                        if ((this.charGroup < 3) && (this.charGroup != -1))
                        {
             
                            this.fullyLoaded = true;
                            this.cacheStart = 0;
                            this.charIndex = 0;
                            this.appendChar(this.labels[this.charGroup][0]);
                            this.redrawSelected();
                            this.charGroup = -1;
                        }
                    }
                    // Flag 10 switches between labels and altKeyRows for characters entered
                    // afterwards.
                    if (isFlagSet(10)) {
                        this.alphaMode = (!this.alphaMode);
                    }
                    // Example: at 50 per tick, 21 ticks without a key pass 1000 and commit the
                    // pending character.
                    this.cacheStart += delta;
                    // The pending character is committed after a second without key presses
                    if (this.cacheStart > 1000)
                    {
                        this.cacheStart = 0;
                        this.charGroup = -1;
                        this.charIndex = 0;
                        this.fullyLoaded = false;
                        this.redrawSelected();
                    }
                }
                else
                {
                    // With flag 17 set, the tick only deletes and no character is entered.
                    this.deleteLastChar();
                }
            }
            else if (this.currentScreen.getKind() == 4)
            {
                if (!isFlagSet(17))
                {
                    // Flag i enters digitChars[i]. Digits beyond endIndex are dropped, though the
                    // screen is still redrawn. Each append copies secondText into an array one
                    // element longer.
                    for (int i = 0; i < this.digitChars.length; i++)
                    {
                        if (isFlagSet(0 + i))
                        {
                            char c = this.digitChars[i];
                            if (this.secondText.length < this.endIndex)
                            {
                                char[] newArr = new char[this.secondText.length + 1];
                                System.arraycopy(this.secondText, 0, newArr, 0, this.secondText.length);
                                newArr[this.secondText.length] = c;
                                this.secondText = newArr;
                            }
                            this.redrawSelected();
          
                        }
                        
                    }
                }
                else
                {
                    this.deleteSecondChar();
                }
            }
        }
        else
        {
            // Move the selection one item forward, wrapping around for list screens
            if ((this.currentScreen.getKind() != 3) && (this.currentScreen.getKind() != 4)) {
                AnimationSequence animSeq = this.currentScreen;
                  char[][][] arr =
                        animSeq.getFrames();
                  int[] carArr =
                        (int[]) animSeq.segmentLengths[0];
                  int val = carArr[2];
                  if (carArr[1] != 2)
                  {
                    // Wrap example: with 5 frames and val 4, the selection becomes 0.
                    if (val + 1 < arr.length) {
                        val++;
                    } else {
                        val = 0;
                    }
                    carArr[2] = val;
                    carArr[7] = animSeq.frameAt(carArr[2]);
                  }
                  else
                  {
                    // In clamped mode [2] stays as it is, and [7] is one above it, capped at the
                    // last frame.
                    carArr[7] = Math.min(animSeq.getFrameCount() - 1, val + 1);
                  
                  }
            }
            AnimationSequence animSeq  = this.currentScreen;
            int currentScreen = this.screenId;
          
            // Stepping forward from 53 with these car models jumps to 54, mirroring the back move.
            if ((currentScreen == 53) && ((this.carModel.equals("CNG")) || (this.carModel.equals("SPR")) || (this.carModel.equals("NXT"))))
            {
                switchState(54);
            }
            if (((animSeq.getKind() == 9) || (currentScreen == 18) || (currentScreen == 12) || (currentScreen == 14) || (currentScreen == 28) || (currentScreen == 29) || (currentScreen == 25)) && (hasMoreTime()))
            {
                this.leftLabel=null;
            }
          
            if (((currentScreen == 27) || (currentScreen == 26)) && (!this.arcadeMode))
            {
                if (animSeq.getCode() != 15)
                {
                    if ((animSeq.getCode() == 14) && (this.attemptCount > this.limitB))
                    {
                        this.leftLabel=null;
                    }
                }
                else
                {
                    this.leftLabel=this.altLeftCommand;
                }
            }
            else if (((currentScreen == 27) || (currentScreen == 26)) && (this.arcadeMode))
            {
                if (animSeq.getCode() != 15)
                {
                    if ((animSeq.getCode() == 14) && (this.attemptCount > this.limitA))
                    {
                        this.leftLabel=null;
                    }
                }
                else
                {
                    this.leftLabel=this.altLeftCommand;
                }
            }
            else if (currentScreen == 7)
            {
                if (animSeq.getCode() == 1)
                {
                    this.leftLabel=null;
                }
                else
                {
                    this.leftLabel=this.altLeftCommand;
                }
            }
            else if (currentScreen == 69)
            {
              
                if (animSeq.getCode() == 6)
                {
                  
                    this.leftLabel=null;
                }
                else
                {
                    this.leftLabel= this.altLeftCommand;
                }
            }
        }
        
        // Only one of flags 14, 21 and 22 is acted on per tick, checked in that order.
        if (isFlagSet(14))
        {
            clearPending();
        }
        else if (isFlagSet(21))
        {
            Object command = this.leftLabel;
            if (command != null)
            {
                // An indexOf result of -2 clears pending input. -1 hands the command to
                // handleCommand. Any other value is the state to switch to. A null label does
                // nothing.
                int indexOfLabel =this.currentScreen.indexOf(command);
                if (indexOfLabel != -2)
                {
               
                    if (indexOfLabel == -1) {
                   
                        handleCommand(this.currentScreen, this.screenId, command);
                    } else {
                   
                        switchState(indexOfLabel);
                    }
                }
                else
                {
               
                    clearPending();
                }
            
            }
        }
        else if (isFlagSet(22))
        {
            Object command = this.rightLabel;
            if (command != null)
            {
                int indexOfLabel =this.currentScreen.indexOf(command);
                if (indexOfLabel != -2)
                {
               
                    if (indexOfLabel == -1) {
                
                        handleCommand(this.currentScreen, this.screenId, command);
                    } else {
                   
                        switchState(indexOfLabel);
                    }
                }
                else
                {
             
                    clearPending();
                }
            }
        }
         
            
        this.elapsed += (long) delta;
        this.startTime += (long) delta;
        int i7 = ((int[])this.currentScreen.segmentLengths[0])[5];
        // A -1 period disables this timer. elapsed is reset whenever the period is reached, even
        // when peekValue() matches no branch.
        if ((i7 != -1) && (this.elapsed >= i7))
        {
            int screen = this.screenId;
            int i6 = peekValue();
    	// peekValue() 3 handles screens 4, 5 and online screen 50. peekValue() 10 handles only
    	// online screen 50, and only when hasText() holds.
    	if (i6 == 3) { 
            switch (screen) {
           
                case 4:
        
                    // Screen 4 leaves for 6 by switching, or by replacing the top entry when
                    // hasAltText() holds.
                    if  (!hasAltText())
                    {
                       switchState(6);
                    }
                    else
                    {
                       replaceTop(6);
                    }
                    break;
                case 5:
                    setClipRect(0, 0);
                    switchState(4);
                    break;
                default:
            if (hasText())
            {
            
                switch(screen)
                {
                    case 50:
                     
                        // restartRequest runs before nextState is read. nextState picks the
                        // follow-up once the wait on 50 ends.
                        restartRequest();
               
                        switch(nextState)
                        {
                        	case 0:
                        	case 62:
                        	case 64:
                        		dispatchAction();
                        		break;
                        	case 4:
	                        	switchState(68);
                        		break;
                        	case 51:
                        		handleCode(0xFFFFFFFF);
                        		break;
                        	case 53:
                        	case 54:
                        		// switchState(56) runs while awaitingInput still has its previous
                        		// value.
                        		switchState(56);
                        		awaitingInput = true;
                        		break;
                        	case 58:
                        		switchState(60);
                        		break;
                        	case 81:
                        	case 82:
                        		switchState(85);
                        		break;
                        	default:
                        		break;
                        }
                        break;
                    default:
                        break;
                }
            }
                    break;
            }
	    } else if ((i6 == 10) && (hasText())) { 
                switch(screen)
                {
                    case 50:
                       
                        restartRequest();
               
                        switch(nextState)
                        {
                        	case 74:
                        	case 78:
                        	case 79:
                        		handleOk();
                        		break;
                        	default:
                        		break;
                        }
                        break;
                    default:
                        break;
            }
        }
			this.elapsed = 0L;
        }
		
        int i8 = ((int[])this.currentScreen.segmentLengths[0])[6];
        // The second timer drives blinking on screens 4 and 5 and the countdown on screen 1.
        // startTime is reset before the screen is handled.
        if ((i8 != -1) && (this.startTime >= i8)) {
       
                this.startTime = 0L;
                int screen = this.screenId;
       
                if (peekValue() == 3)
                {
                	
                        if (screen == 5)
                        {
                 
                                this.blinkOn2 = (!this.blinkOn2);
                                createMenu(screen);
                           
                        }
                        else if (screen == 4)
                        {
                       
                                this.blinkOn2 = (!this.blinkOn2);
                                createMenu(screen);
                            }
                        else if (screen == 1)
                        {
                        
                                    // count is decremented once per period. Starting from 3, the
                                    // screen is rebuilt twice, and the third period routes onward.
                                    if(--count >0)
                                    {
                                        createMenu(screen);
                                        return;
                                    }
                                    
                                    // Same routing as routeEvent case 1.
                                    if(!tryLockInput(0xFFFFFFFF))
                                    {
                                        switchState(23);
                                    }
                                    else
                                    {
                                        if (hasText())
                                        {
                                        
                                            if ((getText(false) == null) || (getText(false).length == 0))
                                            {
                                                scrollTo(51, 56);
                                                this.connector.show(this);
                                            }
                                            else
                                            {
                                           
                                                switchState(51);
                                            }
                                            
                                        }
                                        else {
                                            switchState(5);
                                        }
                                    }
                                
                        }
                }

         
        }
        
    }
}
