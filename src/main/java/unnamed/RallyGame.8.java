package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RallyGame extends GameCanvas implements Runnable {
    public static int lastSelectedId = -1;
    private int baseValue;
    private int offsetValue;
    private short[] shortData;
    private int frameCount;
    private int[] intData;
    private int indexValue;
    private boolean active;
    private int listHeight;
    private int widthValue;
    private int heightValue;
    private char[][] textTable;
    private BitmapFont normalFont;
    private BitmapFont highlightFont;
    private Object optionsSecondaryGraphic;
    private Object optionsPrimaryGraphic;
    private Object detailPrimaryGraphic;
    private Object detailSecondaryGraphic;
    private char[] upArrowText;
    private char[] downArrowText;
    char[][] extraTexts;
    Image splashImage;
    boolean showSplashText;
    char[][] footerLines;
    int selection;
    boolean compareToPrimary;
    int primaryLimit;
    int progressValue;
    int secondaryLimit;
    int highlightedRow;
    int[] rowValues;

    public final void paintMenu(Graphics g, BitmapFont f, int c) {
        int seskocialo = normalFont.getHeight() + 3;
        int ofset = highlightFont.getHeight();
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
                    int oline = ofset + 3;
                    int h = visibleHeight / oline;
                    int count = f.getItemCount();
                    boolean showDown = false;
                    // This is the list height minus room for the up and down arrow rows, one
                    // highlight-font height each. It is used only when the items do not all fit.
                    int placeForMore = visibleHeight - (ofset << 1);
                    boolean showUp = false;
                    int startY;
                    // Items overflow when there are more of them than whole rows of height oline
                    // that fit in listHeight. With listHeight 100 and oline 13, h is 7, so an
                    // eighth item turns on scrolling.
                    if (count > h) {
                        int rows = placeForMore / oline;
                        // The last row needs no 3-pixel gap, so it is subtracted. With
                        // placeForMore 74 and oline 13 this gives rows 5 and a block of 62. The 12
                        // spare pixels are then split evenly above and below.
                        int finalStartY = rows * oline - 3;
                        startY = (placeForMore - finalStartY) / 2 + (top + ofset);
                        g.clipRect(0, startY - 1, screenWidth, finalStartY + 3);
                        if (f.getType() != 7 && f.getType() != 8
                                && f.getType() != 11 && f.getType() != 12) {
                            int selectedRow = ((int[]) f.data[0])[7];
                            showUp = true;
                            showDown = true;
                            // keep the selected item near the middle of the visible area
                            if (oline * selectedRow > placeForMore / 2) {
                                int maxShift = (count - rows) * (ofset + 3);
                                // The shift keeps the selected row at the centre. It also adds
                                // half the extra height of a multi-line selected item, so that
                                // item is centred as well.
                                int shift = (ofset + 3) * (selectedRow - rows / 2)
                                        + (f.getLines()[f.getSelected()].length - 1) * (ofset + 3) / 2;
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
                            int slot = scrollSlot << 3;
                            startY -= scrollData[slot] * scrollData[slot + 3];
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
                        int blockHeight = count * oline - 3;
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
                        int pLast;
                        // With no arrows the whole listHeight is usable. With arrows the last
                        // visible pixel stops above the down-arrow row.
                        if (!showUp && !showDown) {
                            pLast = top + visibleHeight;
                        } else {
                            pLast = top + ofset + placeForMore;
                        }
                        // Only rows that lie fully inside the visible band are drawn. The others
                        // still advance startY, so later rows keep their positions.
                        if (startY >= top && startY + ofset <= pLast) {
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
                                int sav;
                                // This index is wrapped into 0..itemCount-1 before it is used to
                                // read data[2]. The loop index is never negative here, so only the
                                // upper wrap can apply.
                                if (p >= 0) {
                                    if (p >= f.getItemCount()) {
                                        sav = p - f.getItemCount();
                                    } else {
                                        sav = p;
                                    }
                                } else {
                                    sav = p + f.getItemCount();
                                }
                                // Item id 14 in menus 26 and 27 is drawn with anchor 532 instead
                                // of 20 while progressValue is past the active limit.
                                // compareToPrimary chooses which limit that is.
                                if (((int[]) f.data[2])[sav] == 14
                                        && (compareToPrimary && progressValue > primaryLimit
                                                || !compareToPrimary && progressValue > secondaryLimit)) {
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
                                        font = highlightFont;
                                    } else {
                                        font = normalFont;
                                    }
                                    font.drawChars(g, itemLines[k], 0, itemLines[k].length, secondStartX,
                                            secondStartY + 1, 17);
                                    secondStartY += ofset;
                                }
                            } else {
                                int lineY;
                                if (f.getType() != 12) {
                                    int rowBottom = startY + oline;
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
                                    char separator = getText(40, textTable, 0)[0];
                                    int separatorIdx = -1;
                                    for (int j = 0; j < line.length; j++) {
                                        if (line[j] == separator) {
                                            separatorIdx = j;
                                            break;
                                        }
                                    }
                                    int startX = 0 + normalFont.getHeight() / 2;
                                    if (separatorIdx != -1) {
                                        int sprShiftY = 0;
                                        if (menuId == 42 || menuId == 43 || menuId == 36) {
                                            sprShiftY = 1;
                                        }
                                        if (f.getType() != 12) {
                                            startX += 4;
                                        }
                                        // label left of the separator, value right-aligned
                                        normalFont.drawChars(g, f.getLines()[p][l], 0, separatorIdx + sprShiftY, startX,
                                                lineY + 3, r);
                                        // The value part starts one character past the separator
                                        // and uses anchor 24 (TOP|RIGHT). Its right edge sits half
                                        // a font height from the screen edge.
                                        normalFont.drawChars(g, f.getLines()[p][l], separatorIdx + 1,
                                                f.getLines()[p][l].length - (separatorIdx + 1),
                                                screenWidth - normalFont.getHeight() / 2, lineY + 3, 24);
                                    } else {
                                        normalFont.drawChars(g, f.getLines()[p][l], 0, f.getLines()[p][l].length, startX,
                                                lineY + 3, r);
                                    }
                                    lineY += ofset;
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
                                        int bottom = lineTop + ofset + 1;
                                        g.drawLine(0, bottom, screenWidth, bottom);
                                    }
                                    lineTop += ofset;
                                }
                                // The mark is centred vertically on the whole item, which may span
                                // several lines.
                                int markY = startY + (itemLines.length * oline - 3) / 2 - highlightFont.getHeight() / 2;
                                int dm = f.getSelectedId();
                                // For these menu and id pairs, marks from text entries 31 and 32
                                // are drawn on both sides of the row. Every other current row gets
                                // only the entry-32 mark at the left edge.
                                if ((menuId == 24 && dm == 11) || (menuId == 26 && dm == 14) || (menuId == 27 && dm == 14)
                                        || (menuId == 7 && dm == 1) || (menuId == 69 && dm == 6)) {
                                    char[] txt = getText(31, textTable, 0);
                                    int len = highlightFont.charsWidth(txt, 0, txt.length);
                                    highlightFont.drawChars(g, txt, 0, 1, len, markY, 17);
                                    highlightFont.drawChars(g, getText(32, textTable, 0), 0, 1, screenWidth - len, markY, 17);
                                } else {
                                    char[] notSetTxt = getText(32, textTable, 0);
                                    highlightFont.drawChars(g, notSetTxt, 0, 1, 0, markY, 20);
                                }
                            }
                            startY += itemLines.length * oline;
                        } else {
                            startY += itemLines.length * oline;
                        }
                    }
                    // The clip is reset to the full screen so the arrows and footer can draw
                    // outside the list band.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor((0));
                    int rightTr = highlightFont.charsWidth(upArrowText, 0, upArrowText.length);
                    if (showUp) {
                        highlightFont.drawChars(g, upArrowText, 0, upArrowText.length, (screenWidth - rightTr) / 2, top, 20);
                    }
                    if (showDown) {
                        highlightFont.drawChars(g, downArrowText, 0, downArrowText.length, (screenWidth - rightTr) / 2,
                                top + visibleHeight - ofset, 20);
                    }
                }
                if (f.getType() == 8) {
                    int placeForMore;
                    if (f.getFooter() != null) {
                        placeForMore = ofset * f.getFooter().length;
                    } else {
                        placeForMore = ofset;
                    }
                    // Footer lines are stacked upward from just above the soft-key and footer
                    // rows. The last line has no trailing 3-pixel gap.
                    int linesHeight = footerLines.length * seskocialo - 3;
                    int sx = screenHeight - ofset - placeForMore - 3 - linesHeight;
                    for (int i = 0; i < footerLines.length; i++) {
                        normalFont.drawChars(g, footerLines[i], 0, footerLines[i].length, screenWidth / 2, sx, 17);
                        sx += seskocialo;
                    }
                }

                // A type-7 screen clears card once it is scrolled to the bottom, unless c is 13.
                if (f.getType() == 7 && c != 13 && atBottom()) {
                    card = null;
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
                int placeForMore = f.getLines()[0].length * seskocialo;
                int rightTr = highlightFont.charsWidth(upArrowText, 0, upArrowText.length);
                int startX = (screenWidth - rightTr) / 2;
                if (f.getType() == 9) {
                    sx = 0;
                }
                int bottom = screenHeight - ofset - ofset;
                if (f.getFooter() != null) {
                    bottom = screenHeight - ofset - ofset * f.getFooter().length;
                }
                int pomoc = bottom - ofset;

                // Text taller than the list area scrolls between scrollStart and scrollEnd with
                // arrows. Shorter text is centred and drawn whole.
                if (placeForMore > listHeight) {
                    drawTextBlock(g, normalFont, f.getLines()[0], 0, sx + ofset, screenWidth, scrollStart(), scrollEnd(),
                            true, false);
                    if (!atTop()) {
                        highlightFont.drawChars(g, upArrowText, 0, upArrowText.length, startX, sx, 20);
                    }
                    // Type 9 clears card when the down arrow is not shown, which means scrolling
                    // has reached the end.
                    if (!atBottom() && placeForMore > listHeight) {
                        highlightFont.drawChars(g, downArrowText, 0, downArrowText.length, startX, pomoc, 20);
                    } else if (f.getType() == 9) {
                        card = null;
                    }
                } else {
                    int blockY = sx + listHeight / 2 - placeForMore / 2;
                    drawTextBlock(g, normalFont, f.getLines()[0], 0, blockY, screenWidth, 0, f.getLines()[0].length, true,
                            false);
                    if (f.getType() == 9 || f.getType() == 2) {
                        card = null;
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
                if (showSplashText) {
                    // The splash text is placed one font height below the vertically centred
                    // splash image.
                    int sx = ((screenHeight + splashImage.getHeight()) >> 1) + highlightFont.getHeight();
                    drawTextBlock(g, highlightFont, f.getLines()[0], 0, sx, screenWidth, scrollStart(), scrollEnd(), true,
                            true);
                    return;
                }
                break;
            case 6: {
                g.setColor((0));
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(splashImage, screenWidth / 2 - splashImage.getWidth() / 2,
                        screenHeight / 2 - splashImage.getHeight() / 2, 0x14);
                if (showSplashText) {
                    int sx = (screenHeight + splashImage.getHeight()) >> 1;
                    drawTextBlock(g, highlightFont, f.getLines()[0], 0, sx, screenWidth, scrollStart(), scrollEnd(), true,
                            true);
                }
                // The type-6 corner text is anchored 1.5 font heights above the bottom. Its right
                // edge sits one font height from the screen edge.
                int sy = screenHeight - (normalFont.getHeight() * 3 >> 1);
                int sx = screenWidth - normalFont.getHeight()
                        - normalFont.charsWidth(f.getLines()[1][0], 0, f.getLines()[1][0].length);
                drawTextBlock(g, normalFont, f.getLines()[1], sx, sy, screenWidth, scrollStart(), scrollEnd(), false,
                        false);
                return;
            }
            default:
                break;
        }
    }

    public final BitmapFont createMenu(int code) {
        // getState chooses which builder makes the menu. A state not listed leaves okno null, and
        // the okno.getType() call further down then throws a NullPointerException.
        int ret = getState();
        // The type is read before the new menu is built. It is the outgoing menu's type, used to
        // decide whether scroll state is kept.
        int typ = currentMenu.getType();
        BitmapFont okno = null;
        if (ret == 1 || ret == 2 || ret == 3
                || ret == 11) {
            okno = createPrimaryMenu(code);
        } else if (ret == 4 || ret == 6) {
            okno = currentMenu;
            switch (code) {
                case 16:
                case 17:
                    okno = createSubMenu(code, 73);
                    break;
                case 69:
                    addItem(69, 1, getText(21, textTable, 0), -2, -1, optionsPrimaryGraphic, optionsSecondaryGraphic,
                            highlightFont);
                    addItem(69, 4, getText(16, textTable, 0), null, -1, highlightFont);
                    addItem(69, 5, getText(20, textTable, 0), null, 71, highlightFont);
                    // This entry shows text 27 when optionEnabled is false and text 26 when it is
                    // true.
                    addItem(69, 6, getText(28, textTable, 0), (optionEnabled == false
                            ? new char[][]{getText(27, textTable, 0)}
                            : new char[][]{getText(26, textTable, 0)}), -1, highlightFont);
                    addItem(69, 7, getText(9, textTable, 0), null, 73, highlightFont);
                    addItem(69, 8, getText(18, textTable, 0), null, 70, highlightFont);
                    okno = buildMenu();
                    break;
                case 70:
                    addItem(70, 14, null, -1, 69, detailPrimaryGraphic, detailSecondaryGraphic, highlightFont);
                    addItem(70, 0, getText(17, textTable, 0), null, -1, normalFont);
                    okno = buildMenu();
                    break;
                case 71:
                case 72:
                    // Codes 71 and 72 reuse menu 70's layout but show text 19 in place of text 17.
                    addItem(70, 14, null, -1, 69, detailPrimaryGraphic, detailSecondaryGraphic, highlightFont);
                    addItem(70, 0, getText(19, textTable, 0), null, -1, normalFont);
                    okno = buildMenu();
                    break;
                case 73:
                    okno = createSubMenu(code, 69);
                    break;
                default:
                    break;
            }
        } else if (ret == 9) {
            addItem(3, 2, getText(21, textTable, 0), -3, -3, null, null, highlightFont);
            addItem(3, 0, getText(102, extraTexts, 1), null, -1, normalFont);
            okno = buildMenu();
        } else if (ret == 5 || ret == 10) {
            okno = createSecondaryMenu(code);
        }
        switch (okno.getType()) {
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
                int uS;
                if (okno.getFooter() != null) {
                    uS = highlightFont.getHeight() * okno.getFooter().length + 1;
                } else {
                    uS = 0;
                }
                int pod = 0;
                int softHeight = highlightFont.getHeight() + 1;
                if (okno.getType() == 8 && footerLines != null) {
                    pod = footerLines.length * (normalFont.getHeight() + 3) - 3;
                }
                // listHeight is whatever screen height remains after the footer, the soft-key row,
                // the title and the type-8 footer lines. paintMenu lays the list out inside it.
                listHeight = screenHeight - uS - softHeight - headerHeight - pod;
                // Scroll state is reset only when the previous menu was not one of types 0, 1, 15,
                // 10, 3 or 4. Moving between those types keeps the scroll position.
                if (typ != 0 && typ != 1 && typ != 15 && typ != 10 && typ != 3 && typ != 4) {
                    resetScroll();
                }
                int newType = okno.getType();
                // Selectable types 0, 1, 10, 15, 3 and 4 need no scroll setup, because paintMenu
                // positions them from the selected row.
                if (newType != 0 && newType != 1 && newType != 10 && newType != 15 && newType != 3 && newType != 4) {
                    int step = highlightFont.getHeight() + 3;
                    int rows = listHeight / step;
                    int count = okno.getItemCount();
                    int k = listHeight;
                    // When items overflow, the scroll range loses two highlight-font heights for
                    // the arrows, matching placeForMore in paintMenu.
                    if (count > rows) {
                        k -= highlightFont.getHeight() << 1;
                    }
                    setupScroll(k, okno.getItemCount(), highlightFont.getHeight() + 3, 0, false);
                    return okno;
                }
                break;
            }
            case 2:
            case 6:
            case 9:
            case 13:
            case 14: {
                int headerHeight = 0;
                if (okno.getType() != 9) {
                    headerHeight = titleHeight();
                }
                int uS;
                if (okno.getFooter() != null) {
                    uS = highlightFont.getHeight() * okno.getFooter().length;
                } else {
                    uS = highlightFont.getHeight();
                }
                int softHeight = highlightFont.getHeight();
                listHeight = screenHeight - softHeight - uS - headerHeight;
                if (typ != 0 && typ != 1 && typ != 15 && typ != 10 && typ != 3 && typ != 4) {
                    resetScroll();
                }
                int textHeight = okno.getLines()[0].length * (normalFont.getHeight() + 3);
                int k = listHeight;
                // Text that overflows also reserves two arrow rows. The scroll step is one
                // normal-font line plus 3 pixels.
                if (textHeight > k) {
                    k -= highlightFont.getHeight() << 1;
                }
                setupScroll(k, okno.getItemCount(), normalFont.getHeight() + 3, 0, false);
                break;
            }
            default:
                break;
        }
        return okno;
    }
}
