package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    private volatile boolean running;

    private int[] frameData;
    private Object lock;
    public static int selectedIndex = -1;
    private Animation backCommand;

    protected char[] buffer;

    private int state;
    private int blinkFrame;
    private Animation bossSprite;
    private Image backImage;
    public int frameCount2;
    private Animation leftMenu;
    private boolean dirty2;
    private boolean blinkOn;
    private char[][] labels;
    public Object leftLabel;
    public Object rightLabel;
    public Animation cursorTarget;
    private char[][] headingText;
    private int cacheStart;
    private Vector eventQueue;
    private int borderColor;
    private int dotWidth;
    private int imageWidth;
    private int imageHeight;
    private int countdown2;
    private int combo;
    public Animation currentScreen;
    public int screenId;

    private int charWidthMax;
    private int backWidth;
    private int frontX;
    private int colonWidth;
    private int brakeTimer;
    private int difficulty;
    private int hudState;
    private int lastAction;

    private boolean chasing;

    private int lastCrashTime;
    private int blinkTimer2;

    private int messageIndex;
    private Player player;
    private char[][] lines;

    private char[][] boxLines;
    private int iconFlags;
    private int bonusPoints2;

    private int bonusTimer;
    private int baseValue;

    int checkpoint;
    int carIndex;
    int currentIndex;
    int distance;
    int gameState;
    int[] carPositions;
    int[] lapTimes;
    boolean arcadeMode;
    int currentSlide;
    Stage stage;

    /**
     * Paints the current screen. What is drawn depends on the screen
     * returned by peekValue() and, on screen 5, on the game state.
     */
    public final void paint(Graphics graphics) {
        // The lock is held for the whole frame, so no other block synchronized on it can change
        // the fields between the reads below.
        synchronized (lock) {
            int screen = peekValue();

            switch (screen) {
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 11: {
                    if (screen == 1) {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, 208, 208);
                        // Anchor 3 is HCENTER | VCENTER, so the image is centred on the 208 x 208
                        // screen.
                        graphics.drawImage(backImage, 104, 208 / 2, 3);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 208, 208);
                    }
                    int i = progressRatio();
                    // progressRatio is a 12-bit fixed-point ratio where 4096 means full. -1 << 12
                    // (-4096) means no progress bar or caption this frame.
                    if (i != -1 << 12) {
                        if (screen == 6) {
                            drawHeader(graphics, scaledHeight());
                            // selectedIndex starts at -1, so with nothing selected this reads
                            // label 87.
                            char[] s = labelAt(88 + selectedIndex, headingText, 0);

                            char temp[][] = buildLabels(s, null, 0, leftMenu);
                            // This centres the label block as if it were 3 lines taller than it
                            // is.
                            int j = 208 / 2 - (temp.length + 2 + 1) * leftMenu.getLineHeight() / 2;
                            drawTextLines(graphics, leftMenu, temp, 0, j, 208, 0, temp.length, true, false);
                        }
                        if (screen != 1) {
                            graphics.setColor(0xffffff);
                        } else {
                            graphics.setColor(0xff5d00);
                        }
                        graphics.drawRect(25 + 6, 178, 144, 7);
                        if (screen == 1) {
                            graphics.setColor(0xff5d00);
                        } else {
                            graphics.setColor(0x767676);
                        }
                        // The fill spans 141 px at 4096; for example 2048 gives 70 px.
                        graphics.fillRect(27 + 6, 180, 141 * i >> 12, 4);
                        if (screen != 1) {
                            int active = 15;
                            if (screen == 6) {
                                active = 14;
                            }
                            // The caption sits on the bar's top edge: label 14 on screen 6, label
                            // 15 on the others.
                            char[] text = labelAt(active, headingText, 0);

                            graphics.setColor(0);
                            leftMenu.drawChars(
                                    graphics,
                                    text,
                                    0,
                                    text.length,
                                    208 / 2,
                                    178 - 1,
                                    33);
                        }
                    }
                    break;
                }
                case 3:
                case 4:
                case 9:
                case 10:
                    drawPanel(graphics, currentScreen, screenId);
                    break;
                case 5: {
                    int active = gameState;
                    switch (active) {
                        default:
                        break;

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

                            paint2(graphics);

                            short[] dat = bossSprite.getFrameData();
                            // The sprite is drawn at (4, 4), so every box taken from the frame
                            // data is shifted by 4 to match.
                            int x = dat[3] + 4;
                            int y = dat[4] + 4;
                            int w = dat[5];
                            int h = dat[6];
                            bossSprite.drawFrame(graphics, 0, -1, 4, 4);
                            char[] time = formatTime(distance, buffer, false);

                            Animation fnt = backCommand;
                            int totalWidth = (charWidthMax * 5 + colonWidth + dotWidth + 6);
                            int startX = x + (w - totalWidth) / 2;
                            int startY = y + (h - fnt.getLineHeight()) / 2;
                            int currentX = startX;
                            // Digits are drawn right-aligned, so each slot's width is added before
                            // its glyph. Slot 2 takes colonWidth and slot 5 takes dotWidth, giving
                            // 5 digit slots plus 2 separators, with 1 px of gap after each. Index
                            // 0 of the formatted time is never drawn.
                            for (int digit = 1; digit < 8; digit++) {
                                if (digit == 2) currentX += colonWidth;
                                else if (digit == 5) currentX += dotWidth;
                                else currentX += charWidthMax;
                                fnt.drawChars(graphics, time, digit, 1, currentX, startY, 24);
                                currentX++;
                            }


                            for (int i = 0; i < 4; i++) {
                                // This code reads frame k's box from the frame data at 3 + 7*k: x,
                                // y, width, height. Segments 0..3 use frames 2..5, the counter box
                                // at 45 is frame 6, and dat[54] is frame 7's width.
                                int offset = 3 + 7 * (2 + i);
                                x = dat[offset] + 4;
                                y = dat[offset + 1] + 4;
                                w = dat[offset + 2];
                                h = dat[offset + 3];
                                if (i == messageIndex) {
                                    int m = lapTimes[i];
                                    // Only the segment being driven shows partial progress: its
                                    // width scaled by (carPositions[1] - baseValue) / lapTimes[i].
                                    // The result is shifted down 12 bits to pixels, and the rest
                                    // of the box is cleared to black.
                                    int progress = divFixed(w * (carPositions[1] - baseValue), m) >> 12;

                                    graphics.setColor(0x959595);
                                    graphics.fillRect(x, y, progress, h);

                                    graphics.setColor(0);
                                    graphics.fillRect(x + progress, y, w - progress, h);
                                }
                                else if (i < messageIndex) {
                                    // iconFlags holds 2 bits per finished segment, with segment i
                                    // at bits 2i..2i+1. In arcade mode 3 is orange, 1 is green and
                                    // anything else is red. Otherwise finished segments are always
                                    // green.
                                    int temp = iconFlags >> (i << 1) & 3;
                                    int color;
                                    if (arcadeMode) {
                                        if (temp == 3) {
                                            color = 0xff5d00;
                                        } else if (temp != 1) {
                                            color = 0xff1829;
                                        } else {
                                            color = 0x64ff2f;
                                        }
                                    } else {
                                        color = 0x64ff2f;
                                    }
                                    graphics.setColor(color);
                                    graphics.fillRect(x, y, w, h);
                                } else {
                                    graphics.setColor(0);
                                    graphics.fillRect(x, y, w, h);
                                }
                            }

                            // Frame 6 is drawn anchored at 208 - 4, so its stored x is an offset
                            // from the right edge.
                            x = 208 + dat[45] - 4;
                            y = dat[46] + 4;
                            w = dat[47];
                            h = dat[48];
                            if (arcadeMode) {
                                int ib = checkpoint;
                                int rb;
                                int gb;
                                // checkpoint maps to a red-to-green gauge, with blue always 0. Up
                                // to 50, red ramps from 0 to 255 at full green. Above 50, green
                                // falls; for example 75 gives green 127. From 80 up the colour
                                // pulses.
                                if (ib > 50) {
                                    rb = 255;
                                    gb = ((100 - ib) * 255) / 50;
                                    if (ib >= 80) {
                                        // alpha repeats every 5 frames: 250, 150, 50, 50, 150. It
                                        // scales both channels, so at 50 the gauge is at a fifth
                                        // of its brightness.
                                        int alpha = Math.abs(((frameCount2 * 100) % 500 - 250));
                                        rb = (alpha * 255) / 250;
                                        gb = (gb * alpha) / 250;
                                    }
                                } else {
                                    rb = (ib * 255) / 50;
                                    gb = 255;
                                }
                                graphics.setColor((rb << 16) | (gb << 8));
                                graphics.fillRect(x, y, w, h);
                                bossSprite.drawFrame(graphics, 6, -1, 208 - 4, 4);
                            } else {
                                bossSprite.drawFrame(graphics, 6, -1, 208 - 4, 4);

                                
                                graphics.setColor(0);
                                graphics.fillRect(x, y, w, h);

                                
                                // 48 is '0', so each number shows as one character only while it
                                // is 0..9. The counter reads currentIndex over carIndex + 1.
                                char[] counter = {(char) (48 + currentIndex), '/', (char) (48 + carIndex + 1)};

                                fnt.drawChars(
                                    graphics,
                                    counter,
                                    0,
                                    counter.length,
                                    x + w / 2,
                                    y + (h - fnt.getLineHeight()) / 2,
                                    17);
                            }

                            int panelW = dat[54];
                            int panelX = (208 - panelW) / 2;
                            int panelY = 52;
                            // The panel sits at y 52, or 4 px below the counter box if that box
                            // reaches lower.
                            if (panelY < y + h + 4) {
                                panelY = y + h + 4;
                            }

                            if (gameState == 8 && blinkTimer2 > 0) {
                                int bossX = panelX;
                                if (lastCrashTime == currentSlide) {
                                    if (bonusTimer >= 0) {
                                        int bossDestX;
                                        // The parity of blinkFrame - 7 picks the exit side: fully
                                        // off the right edge (208) or fully off the left
                                        // (-panelW). bossX moves from panelX toward it by
                                        // bonusTimer / bonusPoints2. A negative bonusTimer leaves
                                        // the panel centred.
                                        if ((blinkFrame - 7) % 2 != 0) {
                                            bossDestX = 208;
                                        } else {
                                            bossDestX = -panelW;
                                        }
                                        bossX = panelX + (divFixed(
                                            (bossDestX - panelX) * bonusTimer,
                                            bonusPoints2) >>
                                            12);
                                    }
                                }
                                if (blinkOn) {
                                    bossSprite.drawFrame(
                                        graphics,
                                        blinkFrame,
                                        -1,
                                        bossX,
                                        panelY);
                                }
                            }
                            if (chasing) {
                                bossSprite.drawFrame(graphics, combo, -1, panelX, panelY);
                            }
                            if (!arcadeMode) {
                                int current = gameState;
                                // Among the states that reach here, the seconds readout appears
                                // only in 8, 11, 12 and 13. It is drawn in frame 20's box, with
                                // the value truncated to whole seconds.
                                if (current != 1 && current != 3 && current != 5 && current != 6 && current != 7 && current != 4 && current != 2) {
                                    char[] seconds = Integer.toString(brakeTimer / 1000).toCharArray();
                                    x = (208 - dat[145]) / 2;
                                    y = dat[144] + 4;
                                    bossSprite.drawFrame(graphics, 20, 20, x, y);
                                    y += (dat[146] - backCommand.getLineHeight() + 1) / 2;
                                    backCommand.drawChars(
                                        graphics,
                                        seconds,
                                        0,
                                        seconds.length,
                                        208 / 2,
                                        y,
                                        17);
                                }
                            }
                            if (boxLines != null) {
                                w = -1;
                                char temp[][] = boxLines;
                                fnt = backCommand;
                                int br = borderColor;
                                // The box is as wide as the longest line plus 3 px on each side,
                                // and is centred on the 208 px screen.
                                for (int l = 0; l < temp.length; l++) {
                                    int ww = fnt.charsWidth(
                                        temp[l],
                                        0,
                                        temp[l].length);
                                    if (ww > w) w = ww;
                                }

                                int left = (208 - w) / 2;
                                int finalX = left - 3;
                                int totalHeight = temp.length * fnt.getLineHeight();
                                int top = (208 - totalHeight) / 2;
                                int finalW = w + 6;

                                graphics.setColor(0);
                                graphics.fillRect(finalX, top, finalW, totalHeight);
                                int finalY;
                                int finalH;

                                // A nonzero borderColor adds a 2 px frame outside the box, with a
                                // black outline just inside it. A zero borderColor gives only a
                                // white 1 px outline.
                                if (br != 0) {
                                    finalX -= 2;
                                    finalW += 4;
                                    graphics.setColor(br);
                                    finalY = top - 2;
                                    graphics.fillRect(finalX, finalY, finalW, 2);
                                    finalH = totalHeight + 4;
                                    graphics.fillRect(finalX, finalY, 2, finalH);
                                    graphics.fillRect(
                                        finalX,
                                        finalY + finalH - 2,
                                        finalW,
                                        2);
                                    graphics.fillRect(
                                        finalX + finalW - 2,
                                        finalY,
                                        2,
                                        finalH);
                                    graphics.setColor(0);
                                } else {
                                    graphics.setColor(0xffffff);
                                    finalH = totalHeight;
                                    finalY = top;
                                }

                                graphics.drawRect(finalX - 1, finalY - 1, finalW + 1, finalH + 1);

                                int count = temp.length;
                                x = left + w / 2;
                                y = top + totalHeight / 2;
                                if (count > temp.length) count = temp.length;
                                int cellH = fnt.getLineHeight();
                                int textTop = y - count * cellH / 2;
                                for (int l = 0; l < count; l++) {
                                    fnt.drawChars(graphics, temp[l], 0, temp[l].length, x, textTop, 17);
                                    textTop += cellH;
                                }
                            }

                            if (hudState != -1) {
                                y = 104 - dat[132] / 2;
                                int step = dat[131];
                                // Five pips are centred on x 104 at frame 18's width. The first
                                // hudState pips use frame 19, the rest frame 18. -1 hides the row.
                                x = 104 - 5 * step / 2;
                                for (int i = 0; i < 5; i++) {
                                    if (i >= hudState) {
                                        bossSprite.drawFrame(
                                            graphics,
                                            18,
                                            -1,
                                            x + i * step,
                                            y);
                                    } else {
                                        bossSprite.drawFrame(
                                            graphics,
                                            19,
                                            -1,
                                            x + i * step,
                                            y);
                                    }
                                }
                            }

                            drawBottomLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
                            break;
                        }

                        case 10: {
                            bossSprite.drawFrame(graphics, 21, 21, 0, 0);
                            // When countdown2 is exactly 1000, paint2 is rendered once into the
                            // shared buffer image, shifted by (-backWidth, -frontX). The shifted
                            // region is read back as an imageWidth x imageHeight greyscale copy,
                            // and the screen shows plain white for that frame. Other frames reuse
                            // Animation.grayImage, which must already exist by then.
                            if (countdown2 == 1000) {
                                int a = -backWidth;
                                int b = -frontX;

                                Graphics g = Animation.bufferImage.getGraphics();
                                g.translate(a, b);
                                paint2(g);

                                int w = imageWidth;
                                int h = imageHeight;
                                int size = w * h;
                                int[] bg = new int[size];
                                Animation.bufferImage.getRGB(bg, 0, w, 0, 0, w, h);
                                // convert the captured frame to grayscale
                                for (int s = 0; s < bg.length; s++) {
                                    int r = (bg[s] >> 16) & 255;
                                    int gc = (bg[s] >> 8) & 255;
                                    int b2 = (bg[s] >> 0) & 255;
                                    // Weights 76, 150 and 29 sum to 255, so white stays 255 and
                                    // each channel only darkens. Each term is divided separately,
                                    // so mid greys may come out a step lower than a single
                                    // division would give.
                                    int gray = (r * 76) / 255 + (gc * 150) / 255 + (b2 * 29) / 255;
                                    bg[s] = (gray << 16) | (gray << 8) | gray;
                                }
                                // Alpha is not processed, so the copy is fully opaque.
                                Animation.grayImage = Image.createRGBImage(bg, w, h, false);
                            }
                            graphics.setClip(0, 0, 208, 208);
                            if (countdown2 != 1000) {
                                // The grey copy is drawn back at (backWidth, frontX), the same
                                // spot it was captured from.
                                graphics.drawImage(Animation.grayImage, backWidth, frontX, 20);
                                short ad[] = bossSprite.getFrameData();

                                int top = frontX - ad[165];
                                bossSprite.drawFrame(graphics, 24, 24, 0, top);
                                int upperEnd = top + ad[172];
                                int span = ad[174];
                                int bottomLimit = top + span;
                                int spaceBelow = 208 - (upperEnd + span);
                                bossSprite.drawFrame(graphics, 22, 22, 0, 0);
                                int minY = ad[160];
                                int shift = ad[181];
                                int step = ad[188];
                                int secOffsetU;
                                // The repeating frame 26 strips extend into the larger free area,
                                // above or below frame 24. If the space above (past frame 22's
                                // height) is bigger, everything moves up by frame 25's height.
                                if (upperEnd - minY > spaceBelow) {
                                    upperEnd -= shift;
                                    secOffsetU = bottomLimit;
                                    top = top - shift + 25;
                                    bottomLimit = top;
                                } else {
                                    secOffsetU = bottomLimit + shift;
                                }
                                int secOffsetD = top - step;

                                bossSprite.drawFrame(graphics, 25, 25, 0, bottomLimit);
                                for (int y = upperEnd - step; y > minY; y -= step) {
                                    bossSprite.drawFrame(graphics, 26, 26, 0, secOffsetD);
                                    secOffsetD -= step;
                                }
                                for (; secOffsetU < 208; secOffsetU += step) {
                                    bossSprite.drawFrame(graphics, 26, 26, 0, secOffsetU);
                                }
                            } else {
                                graphics.setColor(0xffffff);
                                graphics.fillRect(0, 0, 208, 208);
                            }
                            drawBottomLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
                            break;
                        }

                        case 14: 
                            drawPanel(graphics, currentScreen, active);
                            drawBottomLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            if (labels[0] != null || labels[2] != null && cursorTarget != null) {
                graphics.setClip(0, 0, 208, 208);
                int lineHgt = cursorTarget.getLineHeight() + 1;
                int y = 0;
                // Up to three overlay lines are drawn at the top-left on a magenta strip. Each row
                // keeps its height even when its label is null, so label 2 always sits on the
                // third row.
                for (int i = 0; i < 3; i++) {
                    if (labels[i] != null) {
                        int ww = cursorTarget.charsWidth(labels[i], 0, labels[i].length);
                        graphics.setColor(0xff00ff);
                        graphics.fillRect(0, y, ww, lineHgt);
                        graphics.setColor(0);
                        cursorTarget.drawChars(graphics, labels[i], 0, labels[i].length, 0, y, 20);
                    }
                    y += lineHgt;
                }

            }
            return;
        }
    }
}
