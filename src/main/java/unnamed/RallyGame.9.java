package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class RallyGame extends GameCanvas implements Runnable {
    public static int selectedSlot = -1;
    protected int levelNameOffset;
    protected int levelInfoOffset;
    protected char[] timeBuffer;
    private int timerValue;
    private int counterValue;
    private int selectedOption;
    private short[] tileIndices;
    private boolean dirty;
    private int storedOffset;
    private int storedSize;
    private int itemCount;
    private char[][] commonTexts;
    private Panel textStyle;
    private Panel menuStyle;
    private Object okCommand;
    private Object backCommand;
    private Object selectCommand;
    private Object yesCommand;
    private Object noCommand;
    private Object exitCommand;
    private Object clearCommand;
    private char[] savedData;
    int[][] highScores;
    char[][][] highScoreNames;
    char[][] menuTexts;
    Image splashImage;
    boolean hintVisible;
    char[][] footerLines;
    boolean needsRefresh;
    boolean useAltLimit;
    int altUnlockLimit;
    boolean resultAvailable;
    int[] resultValues;
    int[][] levelData;
    int helpIndex;
    int selectedLevel;
    int unlockLimit;

    /**
     * Builds the screen with the given id, or returns null if there is none.
     */
    protected final Panel buildScreen(int screenId) {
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
                    beginScreen(1, 14, null, -2, -1, yesCommand, noCommand, menuStyle);
                    char[][] args = new char[1][];
                    args[0] = Integer.toString(itemCount).toCharArray();
                    int textId;
                    if (!super.soundOn) {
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
                    Panel panel = finishScreen();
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
                    Panel panel = finishScreen();
                    panel.setMinDuration(600);
                    panel.setDuration(10000);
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
                    Panel panel = finishScreen();
                    panel.setMinDuration(600);
                    panel.setDuration(2000);
                    return panel;
                }
            case 6:
                {
                    splashImage = null;
                    if (needsRefresh) {
                        updateReadyFlag(-1);
                    }
                    beginScreen(6, 15, getText(109, menuTexts, 1), -2, 19, this.selectCommand, exitCommand, menuStyle);
                    // a saved game offers an extra entry and changes the target of item 2
                    if (savedData.length != 0) {
                        addItem(6, 0, getText(174, menuTexts, 1), null, -1, menuStyle);
                    }
                    if (savedData.length != 0) {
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
                    addItem(6, 7, getText(9, commonTexts, 0), null, 15, menuStyle);
                    addItem(6, 8, getText(115, menuTexts, 1), null, 18, menuStyle);
                    addItem(6, 9, getText(114, menuTexts, 1), null, 19, menuStyle);
                    Panel panel = finishScreen();
                    this.selectedLevel = 0;
                    helpIndex = 0;
                    return panel;
                }
            case 7:
                {
                    beginScreen(7, 1, getText(116, menuTexts, 1), -2, 6, this.selectCommand, this.backCommand, menuStyle);
                    addItem(7, 0, getText(112, menuTexts, 1), null, -1, menuStyle);
                    char[] label = getText(28, commonTexts, 0);
                    char[][] args = new char[1][];
                    char[] state;
                    if (super.soundOn) {
                        state = getText(26, commonTexts, 0);
                    } else {
                        state = getText(27, commonTexts, 0);
                    }
                    args[0] = state;
                    addItem(7, 1, label, args, -1, menuStyle);
                    addItem(7, 2, getText(232, menuTexts, 1), null, 49, menuStyle);
                    return finishScreen();
                }
            case 9:
                if (hasCatalogUrl()) {
                    beginScreen(9, 14, null, -1, 6, yesCommand, noCommand, menuStyle);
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
                    addItem(11, 0, getText(levelNameOffset + index, commonTexts, 0), null, -1, menuStyle);
                }
                return finishScreen();
            case 12:
                return buildListMenu(12, this.okCommand, -2, this.backCommand, 10);
            case 13:
                return buildListMenu(13, this.okCommand, -2, null, -3);
            case 14:
                {
                    Object okCmd = this.okCommand;
                    Object backCmd = this.backCommand;
                    int table = super.listControl.getSelectedIndex();
                    beginScreen(14, 7, getText(levelNameOffset + table, commonTexts, 0), -2, 11, okCmd, backCmd, menuStyle);
                    int length = highScores[table].length;
                    for (int index = 0; index < length; index++) {
                        addItem(14, index + 1, formatEntryLabel(index + 1, highScoreNames[table][index], highScores[table][index], true), null, -1, textStyle);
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
                    String name = ((MIDlet) MainMidlet.instance).getAppProperty("MIDlet-Name");
                    if (name == null) {
                        name = "??";
                    }
                    args[0] = name.toCharArray();
                    String version = ((MIDlet) MainMidlet.instance).getAppProperty("MIDlet-Version");
                    if (version == null) {
                        version = "?.?.?";
                    }
                    args[1] = version.toCharArray();
                    String vendor = ((MIDlet) MainMidlet.instance).getAppProperty("MIDlet-Vendor");
                    if (vendor == null) {
                        vendor = "??";
                    }
                    args[2] = vendor.toCharArray();
                    return buildMenuItems(18, 9, 6, menuTexts, 1, 113, args, getText(115, menuTexts, 1));
                }
            case 19:
                beginScreen(19, 14, null, -1, 6, yesCommand, noCommand, menuStyle);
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
                    beginScreen(21, 14, null, -1, 6, yesCommand, noCommand, menuStyle);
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
                addItem(24, 11, getText(76 + helpIndex, commonTexts, 0), null, -1, menuStyle);
                addItem(24, 12, getText(180, menuTexts, 1), null, 25, menuStyle);
                return finishScreen();
            case 25:
                beginScreen(25, 2, getText(76 + helpIndex, commonTexts, 0), -2, -1, this.okCommand, this.backCommand, menuStyle);
                addItem(25, 1, getText(200 + helpIndex, menuTexts, 1), null, -1, textStyle);
                return finishScreen();
            case 26:
            case 27:
                {
                    char[] title = getText(183, menuTexts, 1);
                    // a level beyond the current unlock limit cannot be selected
                    Object leftCommand;
                    if (useAltLimit && this.selectedLevel > altUnlockLimit || !useAltLimit && this.selectedLevel > unlockLimit) {
                        leftCommand = null;
                    } else {
                        leftCommand = this.selectCommand;
                    }
                    beginScreen(screenId, 10, title, -2, -1, leftCommand, this.backCommand, menuStyle);
                    char[] levelName = getText(levelNameOffset + this.selectedLevel, commonTexts, 0);
                    char[] label;
                    if (useAltLimit && this.selectedLevel > altUnlockLimit || !useAltLimit && this.selectedLevel > unlockLimit) {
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
                beginScreen(28, 2, getText(levelNameOffset + this.selectedLevel, commonTexts, 0), -2, -1, this.okCommand, this.backCommand, menuStyle);
                addItem(28, 1, getText(levelInfoOffset + this.selectedLevel, menuTexts, 1), null, -1, textStyle);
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
                    int level = this.selectedLevel;
                    int flag;
                    if (levelData[level][3] != 0) {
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
                beginScreen(2, 14, null, -1, -1, yesCommand, noCommand, menuStyle);
                addItem(2, 0, getText(233, menuTexts, 1), null, -1, textStyle);
                return finishScreen();
            default:
                if (isOnlineEnabled()) {
                    switch (screenId) {
                        case 50:
                            return buildMainMenu();
                        case 51:
                            beginScreen(51, 1, getText(168, menuTexts, 1), -1, -3, this.selectCommand, this.backCommand, menuStyle);
                            addItem(51, 0,
                                    new StringBuffer().append(new String(getText(159, menuTexts, 1))).append(" ")
                                    .append(new String(getIdText(true))).toString().toCharArray(), null, -1, menuStyle);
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
                                    Panel panel = finishScreen();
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
                                Panel panel = finishScreen();
                                panel.setSelection(3);
                                return panel;
                            }
                        case 55:
                            {
                                int target = 53;
                                char[] message = super.statusMessage;
                                if (super.statusCode <= 0 && super.statusCode > -40) {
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
                            addItem(57, 0, super.statusMessage, null, -1, textStyle);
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
                                Panel panel = finishScreen();
                                if (super.variantCode.equals("")) {
                                    panel.setSelection(5);
                                }
                                return panel;
                            }
                        case 59:
                            {
                                int option = this.selectedOption;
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
                                    addItem(63, 0, getText(levelNameOffset + index, commonTexts, 0), null, -1, menuStyle);
                                }
                                return finishScreen();
                            }
                        case 64:
                            beginScreen(64, 8, getText(levelNameOffset + this.selectedLevel, commonTexts, 0), -2, 65, this.okCommand, null, menuStyle);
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
                                resultAvailable = true;
                                String payload = super.scoreData.payloads[0];
                                // each int is packed into two chars, high half first
                                int[] values = new int[payload.length() / 2];
                                for (; index < values.length; index++) {
                                    values[index] = payload.charAt(index << 1) << 16 | payload.charAt((index << 1) + 1);
                                }
                                resultValues = values;
                                char[][] args = {formatTimeString(resultValues[3], timeBuffer, false)};
                                beginScreen(screenId, 13, null, -1, -1, this.okCommand, this.backCommand, menuStyle);
                                addItem(screenId, 0, getText(230, menuTexts, 1), args, -1, textStyle);
                                return finishScreen();
                            }
                            return buildScreen(85);
                        case 83:
                        case 84:
                            beginScreen(screenId, 14, null, -1, -1, yesCommand, noCommand, menuStyle);
                            addItem(screenId, 0, getText(226, menuTexts, 1), null, -1, textStyle);
                            return finishScreen();
                        case 85:
                            resultAvailable = false;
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
}
