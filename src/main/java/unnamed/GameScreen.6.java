package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable {
    private volatile boolean running;
    public static int selectedIndex = -1;
    protected int blockX;  // Смещение для индексов текста.
    protected int blockY;  // Смещение для индексов текста.
    protected char[] buffer;  // Буфер символов (используется при форматировании текста).
    private int state;
    private char[][] lines;
    private Thread worker;
    private int loadProgress;
    private char[][] labels;
    private int count;
    private int lastAction;
    private int altCount2;
    private int difficulty;
    private int cursor;
    private int lastX;
    private char[][] headingText;
    private AnimationSequence leftMenu;
    private AnimationSequence backCommand;
    private Object bitmapA;
    private Object altCmdHolder;
    private Object altLeftCommand;
    private Object cmdAccept;
    private Object cancelCommand;
    private Object extraCommand;
    private Object alternateCommand;
    private char[] playerName;
    private int cacheStart;
    public int focusIndex;
    public char[] entryText;
    public char[] secondText;
    public AnimationSequence currentScreen;
    public char[] customLabel;
    public int delta;
    public boolean flagged;
    int flagPosition;
    int bonusCount;
    Image backgroundImage;
    int[][] lineWidths;
    char[][][] lineData;
    char[][] helpLines;
    Image carImage;
    boolean blinkOn2;
    char[][] footerLines;
    AnimationSequence menuState;
    boolean exiting;
    boolean arcadeMode;
    int limitA;
    int[] demoTable;
    boolean ghostMode;
    int[] altTable;
    int[][] altGrid;
    int altCount;
    String carModel;
    boolean awaitingInput;
    int attemptCount;
    int limitB;

    protected final AnimationSequence createMenu(int screenId) {
        switch (screenId) {
            case 0:
                beginRecord(0, 1, null, -2, -3, this.altLeftCommand, this.altCmdHolder, backCommand);
                addCharRecord(0, 0, labelAt(118, helpLines, 1), null, -1, backCommand);
                addCharRecord(0, 1, labelAt(119, helpLines, 1), null, -1, backCommand);
                addCharRecord(0, 2, labelAt(120, helpLines, 1), null, -1, backCommand);
                addCharRecord(0, 3, labelAt(121, helpLines, 1), null, -1, backCommand);
                addCharRecord(0, 4, labelAt(122, helpLines, 1), null, -1, backCommand);
                return buildResult();
            case 1: {
                beginRecord(1, 14, null, -2, -1, cmdAccept, cancelCommand, backCommand);
                char[][] countLabels = new char[1][];
                countLabels[0] = Integer.toString(this.count).toCharArray();
                int textIndex;
                if (!flagged) {
                    if (count <= 1) {
                        textIndex = 103;
                    } else {
                        textIndex = 105;
                    }
                } else if (count > 1) {
                    textIndex = 106;
                } else {
                    textIndex = 104;
                }
                addCharRecord(1, 0, labelAt(textIndex, helpLines, 1), countLabels, -1, leftMenu);
                AnimationSequence animation = buildResult();
                animation.setDelay(1000);
                return animation;
            }
            case 2:
            case 8:
            case 86:
            case 87:
            case 88:
                break;
            case 4: {
                beginRecord(4, 5, null, -3, -3, this.bitmapA, this.altCmdHolder, backCommand);
                if (!blinkOn2) {
                    addCharRecord(4, 0, new char[0], null, -1, backCommand);
                } else {
                    addCharRecord(4, 0, labelAt(102, helpLines, 1), null, -1, backCommand);
                }
                AnimationSequence animation = buildResult();
                animation.setDelay(600);
                animation.setTimeout(10000);
                return animation;
            }
            case 5: {
                beginRecord(5, 6, null, -3, -3, this.bitmapA, this.altCmdHolder, backCommand);
                if (!blinkOn2) {
                    addCharRecord(5, 0, new char[0], null, -1, backCommand);
                } else {
                    addCharRecord(5, 0, labelAt(102, helpLines, 1), null, -1, backCommand);
                }
                addCharRecord(5, 0, labelAt(234, helpLines, 1), null, -1, leftMenu);
                AnimationSequence animation = buildResult();
                animation.setDelay(600);
                animation.setTimeout(2000);
                return animation;
            }
            case 6: {
                this.backgroundImage = null;
                this.carImage = null;
                if (exiting) {
                    releaseResources(-1);
                }
                beginRecord(6, 15, labelAt(109, helpLines, 1), -2, 19, this.altLeftCommand, this.extraCommand, this.backCommand);
                if (this.playerName.length != 0) {
                    addCharRecord(6, 0, labelAt(174, helpLines, 1), null, -1, backCommand);
                }
                if (this.playerName.length != 0) {
                    addCharRecord(6, 2, labelAt(175, helpLines, 1), null, 21, backCommand);
                } else {
                    addCharRecord(6, 2, labelAt(175, helpLines, 1), null, -1, backCommand);
                }
                addCharRecord(6, 1, labelAt(176, helpLines, 1), null, -1, backCommand);
                if (this.hasText() && !awaitingInput) {
                    if (!carModel.equals("") && !carModel.equals("")) {
                        if (!carModel.equals("")) {
                            addCharRecord(6, 65, labelAt(150, helpLines, 1), null, 65, backCommand);
                        } else {
                            addCharRecord(6, 65, labelAt(143, helpLines, 1), null, 65, backCommand);
                        }
                    } else {
                        addCharRecord(6, 65, labelAt(125, helpLines, 1), null, 65, backCommand);
                    }
                }
                addCharRecord(6, 4, labelAt(116, helpLines, 1), null, 7, backCommand);
                if (this.hasCatalogUrl()) {
                    addCharRecord(6, 5, labelAt(117, helpLines, 1), null, 9, backCommand);
                }
                if (!this.hasText()) {
                    addCharRecord(6, 6, labelAt(178, helpLines, 1), null, 10, backCommand);
                }
                addCharRecord(6, 7, labelAt(9, headingText, 0), null, 15, backCommand);
                addCharRecord(6, 8, labelAt(115, helpLines, 1), null, 18, backCommand);
                addCharRecord(6, 9, labelAt(114, helpLines, 1), null, 19, backCommand);
                AnimationSequence animation = buildResult();
                this.attemptCount = 0;
                this.altCount = 0;
                return animation;
            }
            case 7: {
                beginRecord(7, 1, labelAt(116, helpLines, 1), -2, 6, this.altLeftCommand, this.altCmdHolder, this.backCommand);
                addCharRecord(7, 0, labelAt(112, helpLines, 1), null, -1, backCommand);
                char[] title = labelAt(28, headingText, 0);
                char[][] itemLabels = new char[1][];
                char[] firstItem;
                if (flagged) {
                    firstItem = labelAt(26, headingText, 0);
                } else {
                    firstItem = labelAt(27, headingText, 0);
                }
                itemLabels[0] = firstItem;
                addCharRecord(7, 1, title, itemLabels, -1, backCommand);
                addCharRecord(7, 2, labelAt(232, helpLines, 1), null, 49, backCommand);
                return buildResult();
            }
            case 9: {
                if (hasCatalogUrl()) {
                    beginRecord(9, 14, null, -1, 6, cmdAccept, cancelCommand, backCommand);
                    addCharRecord(9, 0, labelAt(107, helpLines, 1), null, -1, leftMenu);
                    return buildResult();
                }
                return null;
            }
            case 10: {
                beginRecord(10, 1, labelAt(178, helpLines, 1), -2, 6, this.bitmapA, this.altCmdHolder, this.backCommand);
                addCharRecord(10, 0, labelAt(178, helpLines, 1), null, 12, backCommand);
                addCharRecord(10, 1, labelAt(179, helpLines, 1), null, 11, backCommand);
                return buildResult();
            }
            case 11: {
                beginRecord(11, 1, labelAt(179, helpLines, 1), 14, 10, this.bitmapA, this.altCmdHolder, this.backCommand);
                for (int row = 0; row < 16; ++row) {
                    addCharRecord(11, 0, labelAt(blockX + row, headingText, 0), null, -1, backCommand);
                }
                return buildResult();
            }
            case 12: {
                return buildMenu(12, this.bitmapA, -2, this.altCmdHolder, 10);
            }
            case 13: {
                return buildMenu(13, this.bitmapA, -2, null, -3);
            }
            case 14: {
                Object bitmap = this.bitmapA;
                Object altCmd = this.altCmdHolder;
                int index = this.currentScreen.getSelection();
                beginRecord(14, 7, labelAt(blockX + index, headingText, 0), -2, 11, bitmap, altCmd, backCommand);
                int length = lineWidths[index].length;
                for (int row = 0; row < length; ++row) {
                    addCharRecord(14, row + 1, formatLine(row + 1, lineData[index][row], lineWidths[index][row], true), null, -1, leftMenu);
                }
                return buildResult();
            }
            case 15: {
                return buildMenuRecord(15, 6);
            }
            case 16:
            case 17: {
                return buildMenuRecord(screenId, 15);
            }
            case 18: {
                char[][] values = new char[3][];
                String appName = ((MIDlet) AppContext.midlet).getAppProperty("MIDlet-Name");
                if (appName == null) {
                    appName = "??";
                }
                values[0] = appName.toCharArray();
                String appVersion = ((MIDlet) AppContext.midlet).getAppProperty("MIDlet-Version");
                if (appVersion == null) {
                    appVersion = "?.?.?";
                }
                values[1] = appVersion.toCharArray();
                String appVendor = ((MIDlet) AppContext.midlet).getAppProperty("MIDlet-Vendor");
                if (appVendor == null) {
                    appVendor = "??";
                }
                values[2] = appVendor.toCharArray();
                return buildRecord(18, 9, 6, helpLines, 1, 113, values, labelAt(115, helpLines, 1));
            }
            case 19: {
                beginRecord(19, 14, null, -1, 6, cmdAccept, cancelCommand, backCommand);
                addCharRecord(19, 0, labelAt(111, helpLines, 1), null, -1, leftMenu);
                return buildResult();
            }
            case 20: {
                beginRecord(20, 1, labelAt(112, helpLines, 1), -2, 7, this.altLeftCommand, this.altCmdHolder, this.backCommand);
                addCharRecord(20, 0, labelAt(118, helpLines, 1), null, -1, backCommand);
                addCharRecord(20, 1, labelAt(119, helpLines, 1), null, -1, backCommand);
                addCharRecord(20, 2, labelAt(120, helpLines, 1), null, -1, backCommand);
                addCharRecord(20, 3, labelAt(121, helpLines, 1), null, -1, backCommand);
                addCharRecord(20, 4, labelAt(122, helpLines, 1), null, -1, backCommand);
                return buildResult();
            }
            case 21: {
                this.hasText();
                beginRecord(21, 14, null, -1, 6, cmdAccept, cancelCommand, backCommand);
                addCharRecord(21, 0, labelAt(177, helpLines, 1), null, -1, backCommand);
                return buildResult();
            }
            case 22: {
                char[] entry = this.entryText;
                if (!this.isFull()) {
                    entry = concatChars(entry, new char[]{});
                }
                int flag = this.entryText.length != 0 ? -1 : -3;
                Object leftCmd = (this.entryText.length == 0) ? null : this.bitmapA;
                Object rightCmd = this.entryText.length != 0 ? this.alternateCommand : this.altCmdHolder;
                beginRecord(22, 3, null, flag, -1, leftCmd, rightCmd, this.backCommand);
                addCharRecord(22, 0, labelAt(108, helpLines, 1), null, -1, backCommand);
                addCharRecord(22, 1, entry, null, -1, backCommand);
                return buildResult();
            }
            case 23: {
                beginRecord(23, 2, null, -2, -3, this.bitmapA, this.altCmdHolder, this.backCommand);
                addCharRecord(23, 0, labelAt(110, helpLines, 1), null, -1, leftMenu);
                return buildResult();
            }
            case 24: {
                beginRecord(24, 10, labelAt(182, helpLines, 1), -2, -1, this.altLeftCommand, this.altCmdHolder, backCommand);
                addCharRecord(24, 11, labelAt(76 + altCount, headingText, 0), null, -1, backCommand);
                addCharRecord(24, 12, labelAt(180, helpLines, 1), null, 25, backCommand);
                return buildResult();
            }
            case 25: {
                beginRecord(25, 2, labelAt(76 + altCount, headingText, 0), -2, -1, this.bitmapA, this.altCmdHolder, this.backCommand);
                addCharRecord(25, 1, labelAt(200 + altCount, helpLines, 1), null, -1, leftMenu);
                return buildResult();
            }
            case 26:
            case 27: {
                char[] title = labelAt(183, helpLines, 1);
                Object leftCmd = (arcadeMode && this.attemptCount > limitA) || (!arcadeMode && this.attemptCount > limitB) ? (Object) null : this.altLeftCommand;
                beginRecord(screenId, 10, title, -2, -1, leftCmd, this.altCmdHolder, backCommand);
                char[] itemText = labelAt(blockX + this.attemptCount, headingText, 0);
                char[] body;
                if ((arcadeMode && this.attemptCount > limitA) || (!arcadeMode && this.attemptCount > limitB)) {
                    char[] tail = labelAt(172, helpLines, 1);
                    body = concatChars(concatChars(itemText, new char[]{}), tail);
                } else {
                    char[] tail = labelAt(173, helpLines, 1);
                    body = concatChars(concatChars(itemText, new char[]{}), tail);
                }
                addCharRecord(screenId, 14, body, null, -1, backCommand);
                char[] tail = labelAt(180, helpLines, 1);
                int slot = screenId != 26 ? 29 : 28;
                addCharRecord(screenId, 15, tail, null, slot, backCommand);
                return buildResult();
            }
            case 28:
            case 29: {
                beginRecord(28, 2, labelAt(blockX + this.attemptCount, headingText, 0), -2, -1, this.bitmapA, this.altCmdHolder, this.backCommand);
                addCharRecord(28, 1, labelAt(blockY + this.attemptCount, helpLines, 1), null, -1, leftMenu);
                return buildResult();
            }
            case 30:
            case 31: {
                char[] heading = labelAt(235, helpLines, 1);
                int slot = screenId != 31 ? 26 : 27;
                beginRecord(30, 10, heading, -2, slot, this.altLeftCommand, this.altCmdHolder, backCommand);
                addCharRecord(30, 9, labelAt(181, helpLines, 1), null, -1, backCommand);
                int attempt = this.attemptCount;
                boolean hasRecord = this.altGrid[attempt][3] != 0;
                if (hasRecord) {
                    addCharRecord(30, 10, labelAt(227, helpLines, 1), null, -1, backCommand);
                }
                if (hasText() && !awaitingInput) {
                    addCharRecord(30, 11, labelAt(228, helpLines, 1), null, -1, backCommand);
                    addCharRecord(30, 12, labelAt(229, helpLines, 1), null, -1, backCommand);
                }
                return buildResult();
            }
            case 33: {
                beginRecord(33, 2, null, -2, -1, this.bitmapA, null, this.backCommand);
                return buildResult();
            }
            case 49: {
                beginRecord(2, 14, null, -1, -1, cmdAccept, cancelCommand, backCommand);
                addCharRecord(2, 0, labelAt(233, helpLines, 1), null, -1, leftMenu);
                return buildResult();
            }
            default: {
                if (hasText()) {
                    switch (screenId) {
                        case 50: {
                            return buildSpecialRecord();
                        }
                        case 51: {
                            beginRecord(51, 1, labelAt(168, helpLines, 1), -1, -3, this.altLeftCommand, this.altCmdHolder, backCommand);
                            addCharRecord(51, 0, (new StringBuffer()).append(new String(labelAt(159, helpLines, 1))).append(" ").append(new String(getText(true))).toString().toCharArray(), null, -1, backCommand);
                            addCharRecord(51, 1, labelAt(169, helpLines, 1), null, -1, backCommand);
                            return buildResult();
                        }
                        case 52: {
                            beginRecord(52, 1, labelAt(167, helpLines, 1), -1, -3, this.altLeftCommand, this.altCmdHolder, backCommand);
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (!carModel.equals("")) {
                                    addCharRecord(52, 0, labelAt(151, helpLines, 1), null, -1, backCommand);
                                } else {
                                    addCharRecord(52, 0, labelAt(148, helpLines, 1), null, -1, backCommand);
                                }
                            } else {
                                addCharRecord(52, 0, labelAt(127, helpLines, 1), null, -1, backCommand);
                            }
                            addCharRecord(52, 1, labelAt(169, helpLines, 1), null, -1, backCommand);
                            return buildResult();
                        }
                        case 53: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                char[] entry = this.entryText;
                                if (!this.isFull()) {
                                    entry = concatChars(entry, new char[]{});
                                }
                                char[] text = labelAt(160, helpLines, 1);
                                Object bitmap = this.entryText.length != 0 ? this.bitmapA : null;
                                Object altCmd = this.entryText.length != 0 ? this.alternateCommand : this.altCmdHolder;
                                beginRecord(53, 3, text, -1, -1, bitmap, altCmd, backCommand);
                                addCharRecord(53, 1, labelAt(161, helpLines, 1), null, -1, backCommand);
                                addCharRecord(53, 2, entry, null, -1, backCommand);
                                AnimationSequence animation = buildResult();
                                animation.setSelection(0);
                                return animation;
                            }
                            char[] entry = this.entryText;
                            if (!this.isFull()) {
                                entry = concatChars(entry, new char[]{});
                            }
                            char[] second = this.secondText;
                            char[] text = labelAt(160, helpLines, 1);
                            Object leftCmd = this.entryText.length != 0 ? this.altLeftCommand : null;
                            Object rightCmd = this.entryText.length != 0 ? this.alternateCommand : this.altCmdHolder;
                            beginRecord(53, 3, text, -1, -1, leftCmd, rightCmd, backCommand);
                            addCharRecord(53, 1, labelAt(161, helpLines, 1), null, -1, backCommand);
                            if (!(entry.length == 0)) {
                                addCharRecord(53, 2, entry, null, -1, backCommand);
                            } else {
                                addCharRecord(53, 2, new char[0], null, -1, backCommand);
                            }
                            addCharRecord(53, 3, labelAt(162, helpLines, 1), null, -1, backCommand);
                            if (second.length == 0) {
                                addCharRecord(53, 4, new char[0], null, -1, backCommand);
                            } else {
                                addCharRecord(53, 4, second, null, -1, backCommand);
                            }
                            return buildResult();
                        }
                        case 54: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                return null;
                            }
                            char[] secondLabel = concatChars(this.secondText, new char[]{});
                            char[] entry = this.entryText;
                            char[] text = labelAt(160, helpLines, 1);
                            Object leftCmd = this.secondText.length != 0 ? this.altLeftCommand : null;
                            Object rightCmd = this.secondText.length != 0 ? this.alternateCommand : this.altCmdHolder;
                            beginRecord(54, 4, text, -1, -1, leftCmd, rightCmd, backCommand);
                            addCharRecord(54, 1, labelAt(161, helpLines, 1), null, -1, backCommand);
                            if (!(entry.length == 0)) {
                                addCharRecord(54, 2, entry, null, -1, backCommand);
                            } else {
                                addCharRecord(54, 2, new char[0], null, -1, backCommand);
                            }
                            addCharRecord(54, 3, labelAt(162, helpLines, 1), null, -1, backCommand);
                            if (secondLabel.length == 0) {
                                addCharRecord(54, 4, new char[0], null, -1, backCommand);
                            } else {
                                addCharRecord(54, 4, secondLabel, null, -1, backCommand);
                            }
                            AnimationSequence animation = buildResult();
                            animation.setSelection(3);
                            return animation;
                        }
                        case 55: {
                            int nextId = 53;
                            char[] label = this.customLabel;
                            if (delta <= 0 && delta > -40) {
                                if (!carModel.equals("") && !carModel.equals("")) {
                                    if (carModel.equals("")) {
                                        label = labelAt(147, helpLines, 1);
                                    } else {
                                        label = labelAt(153, helpLines, 1);
                                    }
                                } else {
                                    label = labelAt(124, helpLines, 1);
                                }
                                nextId = -1;
                            }
                            beginRecord(55, 13, null, -2, -3, bitmapA, null, backCommand);
                            addCharRecord(55, 0, label, null, nextId, leftMenu);
                            return buildResult();
                        }
                        case 56: {
                            beginRecord(56, 13, null, -2, -3, this.bitmapA, null, this.backCommand);
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (!carModel.equals("")) {
                                    if (carModel.equals("")) {
                                        addCharRecord(56, 0, labelAt(154, helpLines, 1), null, -1, leftMenu);
                                    }
                                } else {
                                    addCharRecord(56, 0, labelAt(145, helpLines, 1), null, -1, leftMenu);
                                }
                            } else {
                                addCharRecord(56, 0, labelAt(123, helpLines, 1), null, -1, leftMenu);
                            }
                            return buildResult();
                        }
                        case 57: {
                            beginRecord(57, 13, null, -2, -3, this.bitmapA, this.altCmdHolder, this.backCommand);
                            addCharRecord(57, 0, this.customLabel, null, -1, leftMenu);
                            return buildResult();
                        }
                        case 58: {
                            if (!carModel.equals("")) {
                                if (!carModel.equals("") && !carModel.equals("")) {
                                    beginRecord(58, 1, labelAt(157, helpLines, 1), -2, 65, this.altLeftCommand, this.altCmdHolder, backCommand);
                                    addCharRecord(58, 0, labelAt(209, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 1, labelAt(210, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 2, labelAt(211, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 3, labelAt(212, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 4, labelAt(213, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 5, labelAt(214, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 6, labelAt(215, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 7, labelAt(216, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 8, labelAt(217, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 9, labelAt(218, helpLines, 1), null, -1, backCommand);
                                } else {
                                    beginRecord(58, 1, labelAt(157, helpLines, 1), -2, 65, this.altLeftCommand, this.altCmdHolder, backCommand);
                                    addCharRecord(58, 0, labelAt(133, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 1, labelAt(134, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 2, labelAt(135, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 3, labelAt(136, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 4, labelAt(137, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 5, labelAt(138, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 6, labelAt(139, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 7, labelAt(140, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 8, labelAt(141, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(58, 9, labelAt(142, helpLines, 1), null, -1, backCommand);
                                }
                            } else {
                                beginRecord(58, 1, labelAt(157, helpLines, 1), -2, 65, this.altLeftCommand, this.altCmdHolder, backCommand);
                                addCharRecord(58, 5, labelAt(220, helpLines, 1), null, -1, backCommand);
                                addCharRecord(58, 6, labelAt(221, helpLines, 1), null, -1, backCommand);
                                addCharRecord(58, 7, labelAt(222, helpLines, 1), null, -1, backCommand);
                                addCharRecord(58, 8, labelAt(223, helpLines, 1), null, -1, backCommand);
                                addCharRecord(58, 9, labelAt(224, helpLines, 1), null, -1, backCommand);
                            }
                            AnimationSequence animation = buildResult();
                            if (carModel.equals("")) {
                                animation.setSelection(5);
                            }
                            return animation;
                        }
                        case 59: {
                            int progress = this.loadProgress;
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (carModel.equals("")) {
                                    char[][] labels = new char[1][];
                                    switch (progress) {
                                        case 5:
                                            labels[0] = labelAt(220, helpLines, 1);
                                            break;
                                        case 6:
                                            labels[0] = labelAt(221, helpLines, 1);
                                            break;
                                        case 7:
                                            labels[0] = labelAt(222, helpLines, 1);
                                            break;
                                        case 8:
                                            labels[0] = labelAt(223, helpLines, 1);
                                            break;
                                        case 9:
                                            labels[0] = labelAt(224, helpLines, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    beginRecord(59, 13, null, -2, 58, this.bitmapA, null, this.backCommand);
                                    addCharRecord(59, 0, labelAt(219, helpLines, 1), labels, -1, leftMenu);
                                    return buildResult();
                                }
                                beginRecord(59, 13, null, -2, -3, this.bitmapA, null, this.backCommand);
                                addCharRecord(59, 0, labelAt(146, helpLines, 1), null, -1, leftMenu);
                                return buildResult();
                            }
                            char[][] labels = new char[1][];
                            switch (progress) {
                                case 0:
                                    labels[0] = labelAt(133, helpLines, 1);
                                    break;
                                case 1:
                                    labels[0] = labelAt(134, helpLines, 1);
                                    break;
                                case 2:
                                    labels[0] = labelAt(135, helpLines, 1);
                                    break;
                                case 3:
                                    labels[0] = labelAt(136, helpLines, 1);
                                    break;
                                case 4:
                                    labels[0] = labelAt(137, helpLines, 1);
                                    break;
                                case 5:
                                    labels[0] = labelAt(138, helpLines, 1);
                                    break;
                                case 6:
                                    labels[0] = labelAt(139, helpLines, 1);
                                    break;
                                case 7:
                                    labels[0] = labelAt(140, helpLines, 1);
                                    break;
                                case 8:
                                    labels[0] = labelAt(141, helpLines, 1);
                                    break;
                                case 9:
                                    labels[0] = labelAt(142, helpLines, 1);
                                    break;
                                default:
                                    break;
                            }
                            beginRecord(59, 13, null, -2, 58, this.bitmapA, null, this.backCommand);
                            addCharRecord(59, 0, labelAt(132, helpLines, 1), labels, -1, leftMenu);
                            return buildResult();
                        }
                        case 60: {
                            beginRecord(60, 13, null, -2, -3, this.bitmapA, null, this.backCommand);
                            addCharRecord(60, 0, labelAt(166, helpLines, 1), null, -1, leftMenu);
                            return buildResult();
                        }
                        case 61: {
                            beginRecord(61, 13, null, -2, -3, this.bitmapA, this.altCmdHolder, backCommand);
                            addCharRecord(61, 0, labelAt(165, helpLines, 1), null, -1, leftMenu);
                            return buildResult();
                        }
                        case 62: {
                            if (carModel.equals("")) {
                                beginRecord(62, 8, labelAt(225, helpLines, 1), -2, 65, this.bitmapA, null, this.backCommand);
                            } else {
                                beginRecord(62, 8, labelAt(-1, helpLines, 1), -2, 65, this.bitmapA, null, this.backCommand);
                            }
                            if (this.menuState.entryCount != 0) {
                                int count = this.menuState.entryCount;
                                for (int index = 0; index < count; ++index) {
                                    addCharRecord(62, index + 1, formatLine(index + 1, this.menuState.entryNames[index].toCharArray(), this.menuState.entryValues[index], false), null, -1, leftMenu);
                                }
                            } else {
                                addCharRecord(62, 0, labelAt(208, helpLines, 1), null, -1, leftMenu);
                            }
                            if (this.menuState.position != 0) {
                                char[][] labels = new char[][]{Integer.toString(this.menuState.position).toCharArray()};
                                this.footerLines = wrapText(leftMenu, labelAt(170, helpLines, 1), 208 - (backCommand.getMargin() << 1), labels);
                            } else {
                                this.footerLines = wrapText(leftMenu, labelAt(171, helpLines, 1), 208 - (backCommand.getMargin() << 1), null);
                            }
                            return buildResult();
                        }
                        case 63: {
                            beginRecord(63, 1, labelAt(179, helpLines, 1), -2, 65, this.bitmapA, this.altCmdHolder, backCommand);
                            int index = 0;
                            while (index < 16) {
                                addCharRecord(63, 0, labelAt(blockX + index, headingText, 0), null, -1, backCommand);
                                ++index;
                            }
                            return buildResult();
                        }
                        case 64: {
                            beginRecord(64, 8, labelAt(blockX + this.attemptCount, headingText, 0), -2, 65, this.bitmapA, null, this.backCommand);
                            if (this.menuState.entryCount != 0) {
                                int count = this.menuState.entryCount;
                                for (int index = 0; index < count; ++index) {
                                    addCharRecord(64, index + 1, formatLine(index + 1, this.menuState.entryNames[index].toCharArray(), this.menuState.entryValues[index], true), null, -1, leftMenu);
                                }
                            } else {
                                addCharRecord(64, 0, labelAt(208, helpLines, 1), null, -1, leftMenu);
                            }
                            if (this.menuState.position != 0) {
                                char[][] labels = new char[][]{Integer.toString(this.menuState.position).toCharArray()};
                                this.footerLines = wrapText(leftMenu, labelAt(170, helpLines, 1), 208 - (leftMenu.getMargin() << 1), labels);
                            } else {
                                this.footerLines = wrapText(leftMenu, labelAt(171, helpLines, 1), 208 - (leftMenu.getMargin() << 1), null);
                            }
                            return buildResult();
                        }
                        case 65: {
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (carModel.equals("")) {
                                    beginRecord(65, 1, labelAt(143, helpLines, 1), -2, 6, this.altLeftCommand, this.altCmdHolder, this.backCommand);
                                } else {
                                    beginRecord(65, 1, labelAt(150, helpLines, 1), -2, 6, this.altLeftCommand, this.altCmdHolder, this.backCommand);
                                }
                            } else {
                                beginRecord(65, 1, labelAt(125, helpLines, 1), -2, 6, this.altLeftCommand, this.altCmdHolder, this.backCommand);
                            }
                            if (!carModel.equals("")) {
                                if (!carModel.equals("") && !carModel.equals("")) {
                                    addCharRecord(65, 0, labelAt(164, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(65, 1, labelAt(179, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(65, 2, labelAt(157, helpLines, 1), null, -1, backCommand);
                                } else {
                                    addCharRecord(65, 0, labelAt(163, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(65, 1, labelAt(179, helpLines, 1), null, -1, backCommand);
                                    addCharRecord(65, 2, labelAt(157, helpLines, 1), null, -1, backCommand);
                                }
                            } else {
                                addCharRecord(65, 0, labelAt(225, helpLines, 1), null, -1, backCommand);
                                addCharRecord(65, 1, labelAt(179, helpLines, 1), null, -1, backCommand);
                                addCharRecord(65, 2, labelAt(157, helpLines, 1), null, -1, backCommand);
                            }
                            if (!carModel.equals("") && !carModel.equals("")) {
                                if (carModel.equals("")) {
                                    addCharRecord(65, 4, labelAt(206, helpLines, 1), null, -1, backCommand);
                                }
                            } else {
                                addCharRecord(65, 4, labelAt(128, helpLines, 1), null, -1, backCommand);
                                if (carModel.equals("")) {
                                    addCharRecord(65, 3, labelAt(126, helpLines, 1), null, -1, backCommand);
                                }
                            }
                            return buildResult();
                        }
                        case 66: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                return null;
                            }
                            beginRecord(66, 13, null, -2, -3, this.bitmapA, this.altCmdHolder, this.backCommand);
                            addCharRecord(66, 0, labelAt(130, helpLines, 1), null, -1, leftMenu);
                            return buildResult();
                        }
                        case 67: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                return null;
                            }
                            beginRecord(67, 13, null, -3, 65, this.bitmapA, this.altCmdHolder, this.backCommand);
                            addCharRecord(67, 0, labelAt(207, helpLines, 1), null, -1, leftMenu);
                            return buildResult();
                        }
                        case 68: {
                            if (!carModel.equals("") && !carModel.equals("") && !carModel.equals("")) {
                                return null;
                            }
                            beginRecord(68, 13, null, -3, 65, this.bitmapA, this.altCmdHolder, this.backCommand);
                            addCharRecord(68, 0, labelAt(131, helpLines, 1), null, -1, leftMenu);
                            return buildResult();
                        }
                        case 81:
                        case 82: {
                            if (this.menuState.entryCount <= 0) return createMenu(85);
                            int index = 0;
                            this.ghostMode = true;
                            String ghost = this.menuState.entryData[0];
                            // Each pair of chars forms one int: high 16 bits, then low 16 bits.
                            int[] decoded = new int[ghost.length() / 2];
                            while (index < decoded.length) {
                                decoded[index] = (ghost.charAt(index << 1) << 16) | ghost.charAt((index << 1) + 1);
                                ++index;
                            }
                            this.altTable = decoded;
                            char[][] labels = new char[][]{formatTime(this.altTable[3], this.buffer, false)};
                            beginRecord(screenId, 13, null, -1, -1, bitmapA, altCmdHolder, backCommand);
                            addCharRecord(screenId, 0, labelAt(230, helpLines, 1), labels, -1, leftMenu);
                            return buildResult();
                        }
                        case 83:
                        case 84: {
                            beginRecord(screenId, 14, null, -1, -1, cmdAccept, cancelCommand, backCommand);
                            addCharRecord(screenId, 0, labelAt(226, helpLines, 1), null, -1, leftMenu);
                            return buildResult();
                        }
                        case 85: {
                            this.ghostMode = false;
                            beginRecord(85, 13, null, -1, -1, bitmapA, null, backCommand);
                            addCharRecord(85, 0, labelAt(231, helpLines, 1), null, -1, leftMenu);
                            return buildResult();
                        }
                        default: { return null; }
                    }
                }
            }
        }
        return null;
    }
}
