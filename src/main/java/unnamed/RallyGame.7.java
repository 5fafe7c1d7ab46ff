package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RallyGame extends GameCanvas implements Runnable {
    public static int tipIndex = -1;
    protected char[] timeBuffer;
    private int stepCount;
    private int keyState;
    private int overlayFrame;
    private int messageBorderColor;
    private int itemIndex;
    private int scrollOffset;
    private int areaWidth;
    private int areaHeight;
    private BitmapFont hudSprite;
    private char[][] texts;
    private int distance;
    private BitmapFont textFont;
    private int currentSection;
    private BitmapFont hudFont;
    private int digitWidth;
    private char[][] messageLines;
    private int firstSeparatorWidth;
    private int secondSeparatorWidth;
    private Image splashImage;
    private int revealProgress;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int sectionStartTime;
    private int sectionResults;
    private int signSlideDuration;
    private int signSlideTime;
    private int signSlideIndex;
    private int signFrame;
    private int signCount;
    private boolean signVisible;
    private int starCount;
    private int[] scoreTable;
    private boolean showOverlay;
    int[] sectionTimes;
    int signIndex;
    int gameState;
    boolean challengeMode;
    int waitCounter;
    int raceTime;

    /**
     * Paints the current screen; the top of the state stack picks the view, and in state 5
     * gameState picks which race view is drawn.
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
                g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, 3);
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
                drawIcon(g, computeFontRowHeight());
                char motto[][] = wrapText(getText(88 + tipIndex, texts, 0), null, 0, textFont);
                int totalTextHeight = (motto.length + 3) * textFont.getHeight();
                int y = screenHeight / 2 - totalTextHeight / 2;
                drawLines(g, textFont, motto, 0, y, screenWidth, 0, motto.length, true, false);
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
            int x2 = (screenWidth * 15) / 100;
            int barWidth = (screenWidth * 70) / 100 - 1;
            if (state == 1) {
                g.setColor(0xff5d00);
            } else {
                g.setColor(0xffffff);
            }
            g.drawRect(x2, y, barWidth, barHeight);
            if (state != 1) {
                g.setColor(0x767676);
            } else {
                g.setColor(0xff5d00);
            }
            // the fill sits inside the frame, one pixel away from it
            g.fillRect(x2 + 2,
            y + 2, ((barWidth - 3) * x) >> 12, barHeight - 3);
            if (state != 1) {
                int textId = state != 6 ? 15 : 14;
                char msg[] = getText(textId, texts, 0);
                g.setColor(0);
                // The caption is drawn just above the bar's frame; state 6 shows text 14 and the
                // other non-splash states show text 15.
                textFont.drawChars(g, msg, 0, msg.length, screenWidth / 2, y - 1, 33);
            }
            break;
        }

        case 3:
        case 4:
        case 9:
        case 10:
            drawMenu(g, menuId, menuMode);
            break;

        case 5:
            switch (gameState) {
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
                paintScore(g);
                short floorCoords[] = hudSprite.getLayout();
                int x = floorCoords[3] + 4;
                int y = floorCoords[4] + 4;
                int w = floorCoords[5];
                int h = floorCoords[6];
                hudSprite.drawFrame(g, 0, -1, 4, 4);
                char timeChars[] = formatTimeString(raceTime, timeBuffer, false);
                BitmapFont digitFont = hudFont;
                int digitW = digitWidth;
                int firstSepW = firstSeparatorWidth;
                int secondSepW = secondSeparatorWidth;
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
                    if (i == currentSection) {
                        int duration = sectionTimes[i];
                        // The current section fills in proportion to elapsed time over its
                        // duration, using fixed-point division; at half the duration, half the box
                        // width is grey.
                        int elapsed = tw * (timers[1] - sectionStartTime);
                        int fillW = GameCanvas.fixedDiv(elapsed, duration) >> 12;
                        g.setColor(0x959595);
                        g.fillRect(tx, ty, fillW, th);
                        g.setColor(0);
                        g.fillRect(tx + fillW, ty, tw - fillW, th);
                        continue;
                    }
                    int fillColor = 0;
                    if (i < currentSection) {
                        // two result bits per finished section
                        int result = (sectionResults >> (i << 1)) & 3;
                        if (challengeMode) {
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
                if (challengeMode) {
                    int timer = super.gaugePercent;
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
                            int phase = super.tickCount * getFrameDuration() % blinkPeriod;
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
                    char lapChars[] = { (char)(48 + currentLap), '/', (char)(48 + lastLap + 1) };
                    BitmapFont lapFont = hudFont;
                    lapFont.drawChars(g, lapChars, 0, lapChars.length, x + w / 2, y + (h - lapFont.getHeight()) / 2, 17);
                }
                short freqW = floorCoords[54];
                int freqX = (screenWidth - freqW) / 2;
                int freqY = screenHeight / 4;
                if (freqY < y + h + 4) {
                    // The sign row is placed a quarter of the way down the screen, but never above
                    // a 4-pixel gap under the box at the top right.
                    freqY = y + h + 4;
                }
                if (gameState == 8 && signCount > 0) {
                    int signX = freqX;
                    if (signSlideIndex == signIndex && signSlideTime >= 0) {
                        // Odd and even sign frames leave in opposite directions: one slides off
                        // the left edge, the other off the right edge.
                        int interpolated = (signFrame - 7) % 2 == 0 ? -freqW : screenWidth;
                        int delta = interpolated - freqX;
                        // The slide offset is delta times the elapsed slide time over the slide
                        // duration, in fixed point, so the sign starts centred and ends fully off
                        // screen.
                        signX = freqX + (GameCanvas.fixedDiv(delta * signSlideTime, signSlideDuration) >> 12);
                    }
                    if (signVisible) {
                        hudSprite.drawFrame(g, signFrame, -1, signX, freqY);
                    }
                }
                if (showOverlay) {
                    hudSprite.drawFrame(g, overlayFrame, -1, freqX, freqY);
                }
                if (!challengeMode) {
                    switch (gameState) {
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
                        char distChars[] = Integer.toString(distance / 1000).toCharArray();
                        freqW = floorCoords[145];
                        freqX = (screenWidth - freqW) / 2;
                        freqY = floorCoords[144] + 4;
                        hudSprite.drawFrame(g, 20, 20, freqX, freqY);
                        freqX = screenWidth / 2;
                        freqY += (floorCoords[146] - hudFont.getHeight() + 1) / 2;
                        hudFont.drawChars(g, distChars, 0, distChars.length, freqX, freqY, 17);
                        break;
                    }
                }
                if (messageLines != null) {
                    int maxW = -1;
                    char lines[][] = messageLines;
                    BitmapFont messageFont = hudFont;
                    int border = messageBorderColor;
                    for (int i = 0; i < lines.length; i++) {
                        int w3 = messageFont.charsWidth(lines[i], 0, lines[i].length);
                        if (w3 > maxW) {
                            maxW = w3;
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
                    messageFont = hudFont;
                    int lineH = messageFont.getHeight();
                    // The lines are centred vertically around the panel's middle, each drawn with
                    // its top at ty and centred horizontally at tx.
                    ty -= lineCount * lineH / 2;
                    for (int i = 0; i < lineCount; i++) {
                        messageFont.drawChars(g, text[i], 0, text[i].length, tx, ty, 17);
                        ty += lineH;
                    }

                }
                // A star count of -1 hides the row; otherwise five frames are centred, with the
                // first starCount shown as frame 19 and the rest as frame 18.
                if (starCount != -1) {
                    int flagH = floorCoords[132] / 2;
                    int flagW = floorCoords[131];
                    freqX = (screenWidth / 2) - ((flagW * 5) / 2);
                    freqY = (screenHeight / 2) - flagH;
                    for (int i = 0; i < 5; i++) {
                        if (i < starCount) {
                            hudSprite.drawFrame(g, 19, -1, freqX + i * flagW, freqY);
                        } else {
                            hudSprite.drawFrame(g, 18, -1, freqX + i * flagW, freqY);
                        }
                    }

                }
                drawSoftKeys(g, (char[]) leftSoftKey, (char[]) rightSoftKey);
                break;
            }

            case 10: {
                hudSprite.drawFrame(g, 21, 21, 0, 0);
                // The score is clipped to the reveal rectangle, then the clip is reset to the
                // whole screen so that later drawing is not cut off.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                paintScore(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                // A reveal progress of 1000 means fully revealed: the screen is painted white
                // instead of drawing the pieces.
                if (revealProgress != 1000) {
                    short otherCameraCoords[] = hudSprite.getLayout();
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
                drawSoftKeys(g, (char[]) leftSoftKey, (char[]) rightSoftKey);
                break;
            }

            case 14:
                drawMenu(g, menuId, gameState);
                drawSoftKeys(g, (char[]) leftSoftKey, (char[]) rightSoftKey);
                break;
            }
            break;

        }
    }

}
