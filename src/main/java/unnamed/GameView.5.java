/*
 * Builds and paints the menu, text and picture screens of a 128 by 128 pixel canvas. showMenu
 * picks or builds a Widget for the mode returned by getMode and the requested id. It then computes
 * viewHeight and, for some screen types, sets up a scroll record. drawMenu later paints that same
 * Widget from viewHeight, scrollState, highlightedRow and the two fonts' line heights, so the two
 * methods must group the screen types the same way and reserve the same two main-font arrow lines
 * when content overflows. The boolean constructors only pass false values down a delegation chain
 * and set a few sentinel fields on the way back, while addLine and initTable maintain a string
 * list and an integer table.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
    private Object lock;
    /**
     * Strings appended by addLine, kept in the order they were added.
     */
    private Vector messages;
    private char[][] titleLines;
    private boolean initialized;
    private long startTime;
    private char[][] bodyLines;
    private boolean repaintNeeded;
    private short[] mapData;
    private long lastFrameTime;
    private long frameDelay;
    private int pendingItem;
    private int frameCount;
    private short[] tileData;
    private int pendingMenu;
    private Widget mainFont;
    private Object settingsRightIcon;
    private Object settingsLeftIcon;
    private Object infoLeftIcon;
    private Object infoRightIcon;
    private char[] upArrow;
    private char[] downArrow;
    /**
     * Length of the longest string passed to addLine so far; it never shrinks.
     */
    private int maxLineLength;
    private int selectedSlot;
    /**
     * Pixel height of the content area, written by showMenu and read by drawMenu both to test for
     * overflow and to place the down arrow.
     */
    private int viewHeight;
    /**
     * Text table read through lookupText by number: 21 supplies menu titles, 40 the column
     * separator, and 31 and 32 the arrow glyphs drawn beside a selected row.
     */
    private char[][] stringTable;
    private Widget smallFont;
    private int tickCount;
    /**
     * Scroll records of eight shorts each; the record for scrollIndex starts at scrollIndex << 3,
     * and drawMenu offsets table rows by the product of its first and fourth entries.
     */
    public short[] scrollState;
    /**
     * drawMenu sets this to null once the end of a type 2, 7 or 9 screen has been displayed, so a
     * non-null value means that point has not been reached yet.
     */
    public Object continueMarker;
    public char[] editBuffer;
    /**
     * The Widget on screen before the next showMenu call; its type decides whether scrolling is
     * reset, and a mode 4 or 6 request with an unhandled id returns it unchanged.
     */
    public Widget currentMenu;
    public int currentMenuId;
    /**
     * Selects text 26 when true and text 27 when false as the value shown for item 6 of menu 69.
     */
    public boolean optionOn;
    /**
     * Chooses which record in scrollState drives the table-style screens (types 7, 8, 11 and 12).
     */
    public int scrollIndex;
    int stateValue;
    Image backgroundImage;
    /**
     * One-based row highlighted on types 7, 8 and 11; drawMenu compares it with row + 1, so a
     * value of 0 highlights nothing.
     */
    int highlightedRow;
    char[][] extraStrings;
    Image pictureImage;
    /**
     * When true, types 5 and 6 draw the first item's lines as a caption below pictureImage.
     */
    boolean showCaption;
    /**
     * Lines drawn just above the soft keys on type 8 screens; showMenu takes their height out of
     * viewHeight.
     */
    char[][] footerLines;
    /**
     * currentValue is compared with firstLimit when this flag is set and with secondLimit
     * otherwise; exceeding the active limit changes the anchor used for item 14 in menus 26 and
     * 27.
     */
    boolean useFirstLimit;
    int firstLimit;
    /**
     * Replaced by initTable with 16 rows of 4 ints.
     */
    int[][] rallyTable;
    int currentValue;
    int secondLimit;

    // Builds the menu for the given id and lays out its scroll area.
    public final Widget showMenu(int menuId) {
        // The previous type is read before any builder runs, so it describes the screen being
        // left; the layout switch below compares it to decide whether to reset scrolling.
        int mode = getMode();
        int previousType = currentMenu.getType();
        Widget menu = null;
        // Modes 1, 2, 3 and 11 use buildPrimaryMenu, modes 4 and 6 use the id switch, mode 9
        // builds one text page, and modes 5 and 10 use buildSecondaryMenu. Only these modes
        // produce a menu, and the type switch below requires a non-null one.
        if (mode != 1 && mode != 2 && mode != 3 && mode != 11) {
            if (mode != 4 && mode != 6) {
                if (mode == 9) {
                    // Mode 9 always builds menu 3, with a single smallFont item taken from
                    // extraStrings, whatever menuId was asked for.
                    openMenu(3, 2, lookupText(21, stringTable, 0), -3, -3, null, null, mainFont);
                    addItem(3, 0, lookupText(96, extraStrings, 1), null, -1, smallFont);
                    menu = finishMenu();
                } else if (mode == 5 || mode == 10) {
                    menu = buildSecondaryMenu(menuId);
                }
            } else {
                // Defaults to the current menu, so an id that matches no case below returns it
                // unchanged.
                menu = currentMenu;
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
                            openMenu(69, 1, lookupText(21, stringTable, 0), -2, -1, settingsLeftIcon, settingsRightIcon, mainFont);
                            addItem(69, 4, lookupText(16, stringTable, 0), null, -1, mainFont);
                            addItem(69, 5, lookupText(20, stringTable, 0), null, 71, mainFont);
                            char[] optionLabel = lookupText(28, stringTable, 0);
                            char[][] optionValues = new char[1][];
                            char[] valueText;
                            // Item 6 is the only item given a value list: a single text chosen by
                            // optionOn. drawMenu draws side arrows for it when it is selected in
                            // menu 69.
                            if (optionOn) {
                                valueText = lookupText(26, stringTable, 0);
                            } else {
                                valueText = lookupText(27, stringTable, 0);
                            }
                            optionValues[0] = valueText;
                            addItem(69, 6, optionLabel, optionValues, -1, mainFont);
                            addItem(69, 7, lookupText(9, stringTable, 0), null, 73, mainFont);
                            addItem(69, 8, lookupText(18, stringTable, 0), null, 70, mainFont);
                            menu = finishMenu();
                            break;
                        }
                    // Ids 70, 71 and 72 all build menu 70 as a one-item smallFont page. For 71 and
                    // 72 the text is 19 instead of 17.
                    case 70:
                        openMenu(70, 14, null, -1, 69, infoLeftIcon, infoRightIcon, mainFont);
                        addItem(70, 0, lookupText(17, stringTable, 0), null, -1, smallFont);
                        menu = finishMenu();
                        break;
                    case 71:
                    case 72:
                        openMenu(70, 14, null, -1, 69, infoLeftIcon, infoRightIcon, mainFont);
                        addItem(70, 0, lookupText(19, stringTable, 0), null, -1, smallFont);
                        menu = finishMenu();
                        break;
                    case 73:
                        menu = buildSubMenu(menuId, 69);
                        break;
                    default:
                        break;
                }
            }
        } else {
            menu = buildPrimaryMenu(menuId);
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
                    if (menu.getSoftKeys() != null) {
                        // Example: line height 10, two soft keys and a header of 12 give
                        // softKeysHeight 21, titleHeight 11, header 13 and viewHeight 128 - 21 -
                        // 11 - 13 = 83.
                        softKeysHeight = mainFont.lineHeight() * menu.getSoftKeys().length + 1;
                    } else {
                        softKeysHeight = 0;
                    }
                    int footerHeight = 0;
                    int titleHeight = mainFont.lineHeight() + 1;
                    if (menu.getType() == 8 && footerLines != null) {
                        // Footer lines are spaced by the small line height plus 2, with no gap
                        // after the last one; drawMenu positions the footer with the same formula.
                        footerHeight = footerLines.length * (smallFont.lineHeight() + 2) - 2;
                    }
                    this.viewHeight = 128 - softKeysHeight - titleHeight - header - footerHeight;
                    // Moving between types 0, 1, 3, 4, 10 and 15 keeps the scroll position;
                    // arriving from any other type resets it.
                    if (previousType != 0 && previousType != 1 && previousType != 15 && previousType != 10 && previousType != 3 && previousType != 4) {
                        resetScroll();
                    }
                    int type = menu.getType();
                    // Only types 7, 8, 11 and 12 get a scroll record here. The other list types
                    // are scrolled inside drawMenu by their selected row.
                    if (type != 0 && type != 1 && type != 10 && type != 15 && type != 3 && type != 4) {
                        int rowHeight = mainFont.lineHeight() + 2;
                        int visibleRows = this.viewHeight / rowHeight;
                        int itemCount = menu.getItemCount();
                        int height = this.viewHeight;
                        // Continuing the example, 12-pixel rows fit 83 / 12 = 6 times. Eight items
                        // overflow, so two main-font lines (20 pixels) are kept for the up and
                        // down arrows and 63 pixels are scrolled, which equals listHeight in
                        // drawMenu.
                        if (itemCount > visibleRows) {
                            height -= mainFont.lineHeight() << 1;
                        }
                        setupScroll(height, menu.getItemCount(), mainFont.lineHeight() + 2, 0, false);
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
                    // Type 9 has no header offset, matching drawMenu, which also sets its top to
                    // 0.
                    if (menu.getType() != 9) {
                        header = headerHeight();
                    }
                    int softKeysHeight;
                    // Without soft keys one main-font line is still reserved. Unlike the list
                    // case, no spacer pixel is added.
                    if (menu.getSoftKeys() != null) {
                        softKeysHeight = mainFont.lineHeight() * menu.getSoftKeys().length;
                    } else {
                        softKeysHeight = mainFont.lineHeight();
                    }
                    // One further main-font line is subtracted; when text overflows, drawMenu
                    // starts it one main line below the top to leave room for the up arrow.
                    this.viewHeight = 128 - mainFont.lineHeight() - softKeysHeight - header;
                    if (previousType != 0 && previousType != 1 && previousType != 15 && previousType != 10 && previousType != 3 && previousType != 4) {
                        resetScroll();
                    }
                    // Only the first item's lines count. For example, 12 lines at a small line
                    // height of 8 give 120 pixels, which overflows an 83-pixel view and leaves 63
                    // pixels for text between the arrows.
                    int textHeight = menu.getItems()[0].length * (smallFont.lineHeight() + 2);
                    int height = this.viewHeight;
                    if (textHeight > height) {
                        height -= mainFont.lineHeight() << 1;
                    }
                    setupScroll(height, menu.getItemCount(), smallFont.lineHeight() + 2, 0, false);
                    return menu;
                }
            default:
                break;
        }
        return menu;
    }

    /**
     * Paints a Widget prepared by showMenu and relies on the viewHeight and scroll record that
     * call left behind. lastKey matters only on type 7, where a value of 13 prevents
     * continueMarker from being cleared.
     */
    public final void drawMenu(Graphics graphics, Widget menu, int lastKey) {
        int smallHeight = smallFont.lineHeight();
        int mainHeight = this.mainFont.lineHeight();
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
                    if (menu.getItems() != null) {
                        int height = this.viewHeight;
                        // Rows start two pixels below the header; menu id 0 moves them 7 pixels
                        // higher.
                        int top = 0 + header + 2;
                        if (currentMenuId == 0) {
                            top -= 7;
                        }
                        int lineHeight = this.mainFont.lineHeight();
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
                                    int offset = (lineHeight + 2) * (selectedRow - fitRows / 2) + (menu.getItems()[menu.getSelectedIndex()].length - 1) * (lineHeight + 2) / 2;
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
                                int scrollBase = scrollIndex << 3;
                                y -= scrollState[scrollBase] * scrollState[scrollBase + 3];
                                if (!isScrolledToTop()) {
                                    showUp = 1;
                                }
                                if (!isScrolledToBottom()) {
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
                        char[][][] items = menu.getItems();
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
                                    if (menu.getSelectedIndex() != row) {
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
                                // while currentValue is above the active limit.
                                if (currentMenuId == 26 || currentMenuId == 27) {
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
                                            && (useFirstLimit && currentValue > firstLimit || !useFirstLimit && currentValue > secondLimit)) {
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
                                        Widget font;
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
                                    for (int line = 0; line < menu.getItems()[row].length; line++) {
                                        char[] text = menu.getItems()[row][line];
                                        // The separator is the first character of text 40 and is
                                        // looked up again for every line.
                                        char separator = lookupText(40, stringTable, 0)[0];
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
                                        int x = textX + smallFont.lineHeight() / 2;
                                        if (separatorPos != -1) {
                                            // label left of the separator, value right-aligned after it
                                            int extra = 0;
                                            // Example: an 8-character line with the separator at
                                            // position 5 draws characters 0 to 4 as the label (0
                                            // to 5, separator included, in menus 42, 43 and 36)
                                            // and characters 6 and 7 as the value at the right
                                            // edge.
                                            if (currentMenuId == 42 || currentMenuId == 43 || currentMenuId == 36) {
                                                extra = 1;
                                            }
                                            if (menu.getType() == 12) {}
                                            smallFont.drawChars(graphics, menu.getItems()[row][line], 0, separatorPos + extra, x, lineY + 2, anchor);
                                            smallFont.drawChars(graphics, menu.getItems()[row][line], separatorPos + 1,
                                                    menu.getItems()[row][line].length - (separatorPos + 1), 128 - smallFont.lineHeight() / 2, lineY + 2,
                                                    24);
                                        } else {
                                            smallFont.drawChars(graphics, menu.getItems()[row][line], 0, menu.getItems()[row][line].length, x,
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
                                    int arrowY = y + (lines.length * rowHeight - 2) / 2 - this.mainFont.lineHeight() / 2;
                                    int selectedId = menu.getSelectedId();
                                    // These menu and item pairs get glyphs on both sides: the
                                    // first character of text 31 at x equal to that text's width,
                                    // and the first character of text 32 at the mirrored x. Pair
                                    // 69/6 is the item showMenu builds with a value list. Every
                                    // other marked row gets only text 32's first character at the
                                    // left edge.
                                    if (currentMenuId == 24 && selectedId == 11 || currentMenuId == 26 && selectedId == 14 || currentMenuId == 27 && selectedId == 14
                                            || currentMenuId == 7 && selectedId == 1 || currentMenuId == 69 && selectedId == 6) {
                                        char[] leftArrow = lookupText(31, stringTable, 0);
                                        int arrowX = this.mainFont.charsWidth(leftArrow, 0, leftArrow.length);
                                        this.mainFont.drawChars(graphics, leftArrow, 0, 1, arrowX, arrowY, 17);
                                        this.mainFont.drawChars(graphics, lookupText(32, stringTable, 0), 0, 1, 128 - arrowX, arrowY, 17);
                                    } else {
                                        char[] pointer = lookupText(32, stringTable, 0);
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
                            int arrowX = (128 - arrowWidth) / 2;
                            this.mainFont.drawChars(graphics, downArrow, 0, upArrow.length, arrowX, top + height - lineHeight, 20);
                        }
                    }
                    if (menu.getType() == 8) {
                        int softKeysHeight;
                        if (menu.getSoftKeys() != null) {
                            softKeysHeight = mainHeight * menu.getSoftKeys().length;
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
                    // A type 7 list clears continueMarker once it is scrolled to the bottom,
                    // unless the last key was 13.
                    if (menu.getType() == 7 && lastKey != 13 && isScrolledToBottom()) {
                        continueMarker = null;
                    }
                    drawSoftKeys(graphics, menu.getSoftKeys(), true);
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
                    int textHeight = menu.getItems()[0].length * (smallHeight + 2);
                    int arrowX = (128 - this.mainFont.charsWidth(upArrow, 0, upArrow.length)) / 2;
                    if (menu.getType() == 9) {
                        top = 0;
                    }
                    // bottom leaves one main line plus the soft keys, or one more main line when
                    // there are none, and the down arrow sits one main line above it.
                    int bottom = 128 - mainHeight - mainHeight;
                    if (menu.getSoftKeys() != null) {
                        bottom = 128 - mainHeight - mainHeight * menu.getSoftKeys().length;
                    }
                    int downY = bottom - mainHeight;
                    // Overflowing text starts one main line below the top, under the up arrow, and
                    // shows only the range the scroll record reports.
                    if (textHeight > this.viewHeight) {
                        drawTextLines(graphics, smallFont, menu.getItems()[0], 0, top + mainHeight, 128, firstVisibleLine(), visibleLineCount(), true, false);
                        if (!isScrolledToTop()) {
                            this.mainFont.drawChars(graphics, upArrow, 0, upArrow.length, arrowX, top, 20);
                        }
                        if (!isScrolledToBottom() && textHeight > this.viewHeight) {
                            this.mainFont.drawChars(graphics, downArrow, 0, downArrow.length, arrowX, downY, 20);
                        } else if (menu.getType() == 9) {
                            // Type 9 clears continueMarker when its last line is reached, or
                            // directly when its text fits on screen.
                            continueMarker = null;
                        }
                    } else {
                        // Text that fits is centred in the view; e.g. top 12, viewHeight 83 and
                        // textHeight 40 give 12 + 41 - 20 = 33.
                        int textY = top + this.viewHeight / 2 - textHeight / 2;
                        drawTextLines(graphics, smallFont, menu.getItems()[0], 0, textY, 128, 0, menu.getItems()[0].length, true, false);
                        if (menu.getType() == 9 || menu.getType() == 2) {
                            continueMarker = null;
                        }
                    }
                    char[][] softKeys = menu.getSoftKeys();
                    boolean highlight;
                    // Type 9 passes false as the soft-key highlight flag; the other text types
                    // pass true.
                    if (menu.getType() == 9) {
                        highlight = false;
                    } else {
                        highlight = true;
                    }
                    drawSoftKeys(graphics, softKeys, highlight);
                    break;
                }
            case 5:
                if (backgroundImage == null) {
                    drawBackground(graphics);
                } else {
                    // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the image is centred on
                    // the screen.
                    graphics.drawImage(backgroundImage, 64, 64, 3);
                }
                if (showCaption) {
                    // The + is applied before >>, so this is (128 + height) / 2: with a 60-pixel
                    // picture and line height 10 the caption starts at 94 + 10 = 104. It uses
                    // pictureImage even when backgroundImage is drawn, so pictureImage must be set
                    // whenever showCaption is true.
                    int captionY = (128 + pictureImage.getHeight() >> 1) + this.mainFont.lineHeight();
                    drawTextLines(graphics, this.mainFont, menu.getItems()[0], 0, captionY, 128, firstVisibleLine(), visibleLineCount(), true, true);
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
                        drawTextLines(graphics, this.mainFont, menu.getItems()[0], 0, captionY, 128, firstVisibleLine(), visibleLineCount(), true, true);
                    }
                    // The second item is drawn right-aligned one small line height from the edge,
                    // 1.5 small lines above the bottom; line height 10 gives y 113.
                    int footerY = 128 - (smallFont.lineHeight() * 3 >> 1);
                    int footerX = 128 - smallFont.lineHeight() - smallFont.charsWidth(menu.getItems()[1][0], 0, menu.getItems()[1][0].length);
                    drawTextLines(graphics, smallFont, menu.getItems()[1], footerX, footerY, 128, firstVisibleLine(), visibleLineCount(), false, false);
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
}
