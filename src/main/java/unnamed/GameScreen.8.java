package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that draws menu, text and logo screens on a 208 by 208 pixel area; 104 is the centre
 * on both axes.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private Object lock;
    public static int selectedIndex = -1;
    protected int blockY;
    private int viewHeight;
    private char[][] menuCaption;
    private boolean dirty;
    private int[] history;
    private char[][] labels;
    private long elapsed;
    private int count;
    private long startTime;
    private int cooldown;
    private char[][] textTable;
    private Animation regularFont;
    private Animation highlightFont;
    private char[] scrollUpMark;
    private char[] scrollDownMark;
    private int cacheStart;
    public short[] cursorData;
    public Object leftLabel;
    public int screenId;
    public int cursorIndex;
    Image backgroundImage;
    int highlightedRow;
    Image logoImage;
    boolean showCaption;
    char[][] footerLines;
    boolean firstLimitMode;
    int firstLimit;
    int currentValue;
    int secondLimit;

    /**
     * Draws the given screen according to its type. Types 1, 3, 4, 7, 8, 10, 11, 12 and 15 are
     * lists, types 2, 9, 13 and 14 are text pages, and 5 and 6 are image screens. Other types draw
     * nothing.
     */
    public final void drawMenu(Graphics graphics, Animation screen, int action) {
        int regularHeight = this.regularFont.getLineHeight();
        int highlightHeight = highlightFont.getLineHeight();
        switch (screen.getType()) {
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
                    int top = getTopMargin();
                    if (screen.getItems() != null) {
                        int height = this.viewHeight;
                        int lineHeight = highlightFont.getLineHeight();
                        int rowStep = lineHeight + 3;
                        int visibleRows = height / rowStep;
                        int itemCount = screen.getItemCount();
                        int showDown = 0;
                        // The +3 and -3 cancel, so the list area starts at the top margin.
                        int areaTop = 0 + top + 3 - 3;
                        // Two line heights are held back from the view height so the up and down
                        // scroll marks have their own lines above and below the rows.
                        int scrollArea = height - (lineHeight << 1);
                        int showUp = 0;
                        int y;
                        if (itemCount > visibleRows) {
                            int rowsInArea = scrollArea / rowStep;
                            int areaHeight = rowsInArea * rowStep - 3;
                            // Rows fill only whole row steps, so the leftover space is split
                            // evenly above and below the clipped area, which starts one line
                            // height below areaTop.
                            y = (scrollArea - areaHeight) / 2 + (areaTop + lineHeight);
                            graphics.clipRect(0, y - 1, 208, areaHeight + 3);
                            if (screen.getType() != 7 && screen.getType() != 8 && screen.getType() != 11 && screen.getType() != 12) {
                                int selected = ((int[]) screen.params[0])[7];
                                showDown = 1;
                                showUp = 1;
                                // scroll so that the selected row stays near the middle
                                if (rowStep * selected > scrollArea / 2) {
                                    // Worked example: lineHeight 12 (rowStep 15), rowsInArea 8,
                                    // selected 10, current item of 2 lines gives 15*(10-4) +
                                    // 1*15/2 = 97. With 12 items the cap is (12-8)*15 = 60, so the
                                    // list scrolls 60 px and its last row ends at the bottom of
                                    // the area.
                                    int offset = (lineHeight + 3) * (selected - rowsInArea / 2)
                                            + (screen.getItems()[screen.getSelectedIndex()].length - 1) * (lineHeight + 3) / 2;
                                    int maxOffset = (itemCount - rowsInArea) * (lineHeight + 3);
                                    if (offset < maxOffset) {
                                        y -= offset;
                                    } else {
                                        y -= maxOffset;
                                    }
                                }
                            } else {
                                // cursorData holds 8 shorts per cursor, so the block for
                                // cursorIndex starts at cursorIndex * 8. Elements 0 and 3
                                // multiplied give the pixel scroll for these list types.
                                int base = cursorIndex << 3;
                                y -= cursorData[base] * cursorData[base + 3];
                                if (!isAtTop()) {
                                    showUp = 1;
                                }
                                if (!isAtBottom()) {
                                    showDown = 1;
                                }
                            }
                        } else {
                            // The last row has no 3 px gap after it, so it is left out of the
                            // height used for clipping and centring.
                            int listHeight = itemCount * rowStep - 3;
                            // Types 3 and 4 pin the list to the top. All other types centre it in
                            // the view height.
                            if (screen.getType() != 3) {
                                if (screen.getType() != 4) {
                                    y = areaTop + (height - listHeight) / 2;
                                } else {
                                    y = areaTop;
                                }
                            } else {
                                y = areaTop;
                            }
                            graphics.clipRect(0, y - 1, 208, listHeight + 3);
                        }
                        char[][][] items = screen.getItems();
                        for (int row = 0; row < items.length; row++) {
                            char[][] lines = items[row];
                            int bottom;
                            if (showUp == 0 && showDown == 0) {
                                bottom = areaTop + height;
                            } else {
                                // While a scroll mark is shown, rows must end above the down mark
                                // line, which is at areaTop + height - lineHeight.
                                bottom = areaTop + lineHeight + scrollArea;
                            }
                            // Only rows that fit fully inside the area are drawn. Rows outside it
                            // still advance y, so the rows below keep their positions.
                            if (y >= areaTop && y + lineHeight <= bottom) {
                                int highlighted = 0;
                                if (screen.getType() == 1 || screen.getType() == 10 || screen.getType() == 15) {
                                    if (screen.getSelectedIndex() == row) {
                                        highlighted = 1;
                                    } else {
                                        highlighted = 0;
                                    }
                                }
                                // These checks run in order and each later match overrides the
                                // earlier ones. Types 7, 8 and 11 treat highlightedRow as 1-based,
                                // so 0 highlights nothing.
                                if (screen.getType() == 7 || screen.getType() == 8 || screen.getType() == 11) {
                                    if (row == highlightedRow - 1) {
                                        highlighted = 1;
                                    } else {
                                        highlighted = 0;
                                    }
                                }
                                // Type 4 always highlights row 3 and type 3 always highlights row
                                // 1, whatever the selection is.
                                if (screen.getType() != 3) {
                                    if (screen.getType() == 4) {
                                        if (row == 3) {
                                            highlighted = 1;
                                        } else {
                                            highlighted = 0;
                                        }
                                    }
                                } else if (row == 1) {
                                    highlighted = 1;
                                } else {
                                    highlighted = 0;
                                }
                                int color;
                                if (highlighted != 0) {
                                    color = 0;
                                } else {
                                    color = 16777215;
                                }
                                int anchor = 20;
                                graphics.setColor(color);
                                if (screenId == 26 || screenId == 27) {
                                    int index;
                                    // Wraps the row into 0..itemCount-1 by adding or removing
                                    // itemCount once. A row more than one item count out of range
                                    // is not brought into range.
                                    if (row >= 0) {
                                        if (row >= screen.getItemCount()) {
                                            index = row - screen.getItemCount();
                                        } else {
                                            index = row;
                                        }
                                    } else {
                                        index = row + screen.getItemCount();
                                    }
                                    if (((int[]) screen.params[2])[index] == 14
                                            && (firstLimitMode && currentValue > firstLimit || !firstLimitMode && currentValue > secondLimit)) {
                                        anchor = 532;
                                    }
                                }
                                if (screen.getType() != 7 && screen.getType() != 8 && screen.getType() != 11 && screen.getType() != 12) {
                                    int line = 0;
                                    int lineY = y;
                                    while (line < lines.length) {
                                        Animation font;
                                        if (highlighted == 0) {
                                            font = this.regularFont;
                                        } else {
                                            font = highlightFont;
                                        }
                                        font.drawChars(graphics, lines[line], 0, lines[line].length, 104, lineY + 1, 17);
                                        line++;
                                        lineY += lineHeight;
                                    }
                                } else {
                                    if (screen.getType() != 12) {
                                        int rowBottom = y + rowStep;
                                        int even;
                                        // Alternate rows use a darker or lighter pair of greys,
                                        // with a separate shade for the left column up to x 145
                                        // and for the rest of the row.
                                        if (row % 2 == 0) {
                                            even = 1;
                                        } else {
                                            even = 0;
                                        }
                                        int leftColor;
                                        if (even == 0) {
                                            leftColor = 3355443;
                                        } else {
                                            leftColor = 0;
                                        }
                                        graphics.setColor(leftColor);
                                        graphics.fillRect(0, y, 145, rowBottom - y);
                                        int rightColor;
                                        if (even == 0) {
                                            rightColor = 6710886;
                                        } else {
                                            rightColor = 3355443;
                                        }
                                        graphics.setColor(rightColor);
                                        graphics.fillRect(145, y, 208, rowBottom - y);
                                    }
                                    int indent;
                                    if (screen.getType() == 12) {
                                        indent = highlightHeight / 6;
                                    } else {
                                        indent = highlightHeight;
                                    }
                                    int line = 0;
                                    int lineY = y;
                                    while (line < screen.getItems()[row].length) {
                                        int pos = 0;
                                        char[] text = screen.getItems()[row][line];
                                        // The split uses only the first occurrence of the first
                                        // char of string 40. A line without it is drawn whole,
                                        // from the left.
                                        char separator = getString(40, textTable, 0)[0];
                                        int separatorIndex;
                                        while (true) {
                                            if (pos >= text.length) {
                                                separatorIndex = -1;
                                                break;
                                            }
                                            if (text[pos] == separator) {
                                                separatorIndex = pos;
                                                break;
                                            }
                                            pos++;
                                        }
                                        int textX = indent + this.regularFont.getLineHeight() / 2;
                                        if (separatorIndex != -1) {
                                            // label on the left, value right-aligned
                                            int extra = 0;
                                            // On these screens the label keeps the separator char.
                                            // Elsewhere it is cut just before it.
                                            if (screenId == 42 || screenId == 43 || screenId == 36) {
                                                extra = 1;
                                            }
                                            if (screen.getType() == 12) {}
                                            this.regularFont.drawChars(graphics, screen.getItems()[row][line], 0, separatorIndex + extra, textX, lineY + 3, anchor);
                                            // The value part starts after the separator and is
                                            // right-aligned (anchor TOP|RIGHT), half a line height
                                            // in from the right edge.
                                            this.regularFont.drawChars(graphics, screen.getItems()[row][line], separatorIndex + 1,
                                                    screen.getItems()[row][line].length - (separatorIndex + 1), 208 - this.regularFont.getLineHeight() / 2,
                                                    lineY + 3, 24);
                                        } else {
                                            this.regularFont.drawChars(graphics, screen.getItems()[row][line], 0, screen.getItems()[row][line].length, textX,
                                                    lineY + 3, anchor);
                                        }
                                        line++;
                                        lineY += lineHeight;
                                    }
                                }
                                // A highlighted row gets a white line just above its first text
                                // line and just below its last one.
                                if (highlighted != 0) {
                                    graphics.setColor(16777215);
                                    int lineY = y;
                                    int line = 0;
                                    while (line < lines.length) {
                                        if (line == 0) {
                                            graphics.drawLine(0, lineY - 1, 208, lineY - 1);
                                        }
                                        if (line == lines.length - 1) {
                                            int underlineY = lineY + lineHeight + 1;
                                            graphics.drawLine(0, underlineY, 208, underlineY);
                                        }
                                        line++;
                                        lineY += lineHeight;
                                    }
                                    // Centres the mark on the item's height, which spans its lines
                                    // minus the trailing 3 px gap.
                                    int markY = y + (lines.length * rowStep - 3) / 2 - highlightFont.getLineHeight() / 2;
                                    int itemId = screen.getCurrentId();
                                    // For these screen and item pairs, the first chars of strings
                                    // 31 and 32 are drawn on both sides of the row. Otherwise only
                                    // the first char of string 32 is drawn, at the left edge.
                                    if (screenId == 24 && itemId == 11 || screenId == 26 && itemId == 14 || screenId == 27 && itemId == 14
                                            || screenId == 7 && itemId == 1 || screenId == 69 && itemId == 6) {
                                        char[] mark = getString(31, textTable, 0);
                                        int markWidth = highlightFont.charsWidth(mark, 0, mark.length);
                                        highlightFont.drawChars(graphics, mark, 0, 1, markWidth, markY, 17);
                                        highlightFont.drawChars(graphics, getString(32, textTable, 0), 0, 1, 208 - markWidth, markY, 17);
                                    } else {
                                        char[] mark = getString(32, textTable, 0);
                                        highlightFont.drawChars(graphics, mark, 0, 1, 0, markY, 20);
                                    }
                                }
                                y += lines.length * rowStep;
                            } else {
                                y += lines.length * rowStep;
                            }
                        }
                        // Resets the clip set for the rows so the scroll marks and commands
                        // outside the list area are visible.
                        graphics.setClip(0, 0, 208, 208);
                        graphics.setColor(0);
                        int arrowWidth = highlightFont.charsWidth(scrollUpMark, 0, scrollUpMark.length);
                        if (showUp != 0) {
                            int arrowX = (208 - arrowWidth) / 2;
                            highlightFont.drawChars(graphics, scrollUpMark, 0, scrollUpMark.length, arrowX, areaTop, 20);
                        }
                        if (showDown != 0) {
                            int arrowX = (208 - arrowWidth) / 2;
                            highlightFont.drawChars(graphics, scrollDownMark, 0, scrollUpMark.length, arrowX, areaTop + height - lineHeight, 20);
                        }
                    }
                    if (screen.getType() == 8) {
                        int commandsHeight;
                        if (screen.getCommands() != null) {
                            commandsHeight = highlightHeight * screen.getCommands().length;
                        } else {
                            commandsHeight = highlightHeight;
                        }
                        // Places the footer just above the commands. Example: highlightHeight 12,
                        // 2 commands, regularHeight 10, 2 footer lines gives 208-12-24-3-23 = 146.
                        int footerY = 208 - highlightHeight - commandsHeight - 3 - (footerLines.length * (regularHeight + 3) - 3);
                        for (int line = 0; line < footerLines.length; line++) {
                            this.regularFont.drawChars(graphics, footerLines[line], 0, footerLines[line].length, 104, footerY, 17);
                            footerY += regularHeight + 3;
                        }
                    }
                    // On type 7, reaching the bottom clears leftLabel unless the action is 13.
                    if (screen.getType() == 7 && action != 13 && isAtBottom()) {
                        leftLabel = null;
                    }
                    drawCommands(graphics, screen.getCommands(), true);
                    return;
                }
            case 2:
            case 9:
            case 13:
            case 14:
                {
                    drawBackground(graphics);
                    int top = getTopMargin();
                    // Every text line counts with a 3 px gap, including the last, when deciding
                    // whether the text must scroll.
                    int textHeight = screen.getItems()[0].length * (regularHeight + 3);
                    int arrowX = (208 - highlightFont.charsWidth(scrollUpMark, 0, scrollUpMark.length)) / 2;
                    // Type 9 ignores the top margin and starts at the screen top.
                    if (screen.getType() == 9) {
                        top = 0;
                    }
                    // Without commands, space for one command line is still reserved above the
                    // bottom line.
                    int commandsTop = 208 - highlightHeight - highlightHeight;
                    if (screen.getCommands() != null) {
                        commandsTop = 208 - highlightHeight - highlightHeight * screen.getCommands().length;
                    }
                    int downArrowY = commandsTop - highlightHeight;
                    // Only text taller than the view scrolls between the start and end rows.
                    // Shorter text is centred and drawn whole.
                    if (textHeight > this.viewHeight) {
                        drawTextBlock(graphics, this.regularFont, screen.getItems()[0], 0, top + highlightHeight, 208, getScrollStart(), getScrollEnd(), true, false);
                        if (!isAtTop()) {
                            highlightFont.drawChars(graphics, scrollUpMark, 0, scrollUpMark.length, arrowX, top, 20);
                        }
                        if (!isAtBottom() && textHeight > this.viewHeight) {
                            highlightFont.drawChars(graphics, scrollDownMark, 0, scrollDownMark.length, arrowX, downArrowY, 20);
                        } else if (screen.getType() == 9) {
                            leftLabel = null;
                        }
                    } else {
                        int textY = top + this.viewHeight / 2 - textHeight / 2;
                        drawTextBlock(graphics, this.regularFont, screen.getItems()[0], 0, textY, 208, 0, screen.getItems()[0].length, true, false);
                        if (screen.getType() == 9 || screen.getType() == 2) {
                            leftLabel = null;
                        }
                    }
                    char[][] commands = screen.getCommands();
                    boolean showBack;
                    // Type 9 passes false to drawCommands for its commands. All other text types
                    // pass true.
                    if (screen.getType() == 9) {
                        showBack = false;
                    } else {
                        showBack = true;
                    }
                    drawCommands(graphics, commands, showBack);
                    return;
                }
            case 5:
                if (backgroundImage == null) {
                    drawBackground(graphics);
                } else {
                    // Anchor 3 (HCENTER|VCENTER) centres the image on the screen.
                    graphics.drawImage(backgroundImage, 104, 104, 3);
                }
                if (showCaption) {
                    // The shift applies to the whole sum, so the caption sits one line below the
                    // logo's bottom edge. For a 60 px logo that is 134 plus one line height.
                    int captionY = (208 + logoImage.getHeight() >> 1) + highlightFont.getLineHeight();
                    drawTextBlock(graphics, highlightFont, screen.getItems()[0], 0, captionY, 208, getScrollStart(), getScrollEnd(), true, true);
                }
                break;
            case 6:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 208, 208);
                    graphics.drawImage(logoImage, 104 - logoImage.getWidth() / 2, 104 - logoImage.getHeight() / 2, 20);
                    if (showCaption) {
                        int captionY = (208 + logoImage.getHeight() >> 1) + highlightFont.getLineHeight();
                        drawTextBlock(graphics, highlightFont, screen.getItems()[0], 0, captionY, 208, getScrollStart(), getScrollEnd(), true, true);
                    }
                    // The hint sits one and a half line heights above the screen bottom. It is
                    // right-aligned one line height in from the right edge, measured by its first
                    // line only.
                    int hintY = 208 - (this.regularFont.getLineHeight() * 3 >> 1);
                    int hintX = 208 - this.regularFont.getLineHeight() - this.regularFont.charsWidth(screen.getItems()[1][0], 0, screen.getItems()[1][0].length);
                    drawTextBlock(graphics, this.regularFont, screen.getItems()[1], hintX, hintY, 208, getScrollStart(), getScrollEnd(), false, false);
                    return;
                }
            default:
                break;
        }
    }
}
