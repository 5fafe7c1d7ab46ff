/*
 * Draws every screen onto a fixed 128 by 128 pixel canvas, reading drawing state that other code
 * fills in. paint takes the lock and reads the top of the state stack through peekStack. It then
 * draws one of three things: a loading screen with a progress bar, an item screen through
 * paintItem, or the state 5 view. The state 5 view calls drawField for the sky, the ground strip,
 * the track rows and the object list. It then layers the timer, the segment bar, a gauge or round
 * counter, hints, a seconds box, a dialog, a dot panel and soft keys on top. A three-line text
 * overlay is drawn last in every state, so all arrays read here must be sized and filled before
 * the first paint.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Coordinates are hard-coded for a 128 by 128 pixel area rather than read from the canvas size.
 */
public final class GameView extends GameCanvas implements Runnable {
	private volatile boolean running;
    volatile int state;
    /**
     * paint holds this monitor for the whole frame, so code that updates drawing state under it
     * cannot interleave with a frame.
     */
    private Object lock;           // 绘制同步锁
    /**
     * Added to getX() to give the vertical baseline of the track rows and objects in drawField.
     */
    static int baseLine2;
    
    /**
     * Scratch buffer handed to formatTime for the timer box; paint draws characters 1 to 7 of the
     * returned array.
     */
    protected char[] textBuffer;

    private Vector messages;

    /**
     * Up to three lines for the top-left overlay; entry i is drawn in row slot i, and a null entry
     * leaves its slot empty.
     */
    private char[][] labels;
    private boolean paused;
    private boolean showBonus;
    private boolean soundOn2;
    private int dataIndex;
    private int energy;
    private int hitIndex;
    private boolean paused2;
    private boolean dirty;
    private int menuIndex;
    private boolean leftLimitActive;
    private int count;
    private int pageIndex;
    /**
     * Drawn for objects of type 49, using frame fuel.
     */
    private Sprite carSprite;
    /**
     * Used only as colours: index 1 above the horizon, index 3 from the horizon down, index 4
     * under the track rows.
     */
    private int[] bonusValues;
    /**
     * Indexed by byteTableN[row] >> 1 to pick the sprite for a track row.
     */
    private Sprite[] tileSprites;
    /**
     * Per-row horizontal offsets added to offsetJ; the first entry minus the last gives the slope
     * sign passed to drawColumns.
     */
    private short[] carIds;
    /**
     * Per-row value passed to drawRegion as the source offset; the value 3 selects a split draw of
     * two one-pixel slices.
     */
    private byte[] tileFlags;
    private byte[] byteTableN;
    /**
     * Number of track rows; the fill under the rows starts this many pixels above the baseline.
     */
    private int columnCount;
    /**
     * Per-object x offset, or for type 23 the first command record index.
     */
    private short[] bulletTypes;
    /**
     * Per-object y offset, or for type 23 the end record index (exclusive).
     */
    private short[] bulletSpeeds;
    /**
     * Per-object type; negative entries are skipped.
     */
    private byte[] bulletFlags;
    private int lastCamSegment;
    private int fuel;
    private int endPos;
    /**
     * Dialog border colour; 0 means a plain white outline.
     */
    private int animTimer;
    private Sprite smallFont;
    private int itemCount2;
    /**
     * Horizontal advance per timer character; bonusLevel and dotWidth replace it before characters
     * 2 and 5.
     */
    private int bossHp;
    private char[][] dialogPages;
    private int bonusLevel;
    private int dotWidth;
    private Image backgroundImage;
    /**
     * When exactly 1000 on sub-screen 10, the whole screen is flashed white after the field.
     */
    private int countdown2;
    /**
     * With clipY, clipWidth and clipHeight, this forms the clip rectangle for sub-screen 10.
     */
    private int backgroundX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    /**
     * Subtracted from baseLevels[1] to get how far the current segment is filled.
     */
    private int hintTimer;
    /**
     * Packed results of finished segments, two bits per segment, with segment 0 in the lowest
     * bits.
     */
    private int hintIndex;
    /**
     * animPos out of animValue is the slide progress of the sub-screen 8 hint frame.
     */
    private int animValue;
    private int animPos;
    private int animTarget;
    private int animFrame3;
    private int animCountdown;
    private boolean animVisible;
    /**
     * -1 hides the five-dot panel; otherwise it is the count of bright dots.
     */
    private int infoLength;
    private int fieldBa;
    /**
     * Per-object draw mode passed to the sprite calls.
     */
    private int[] bestTimes2;
    /**
     * Flat list of six-int rectangle records: flag, colour, x, y, width, height; only records with
     * flag 0 are drawn.
     */
    private int[] commands;
    private char[][] stringTable;
    private Sprite hudElements;
    private Sprite actionMenu;
    private int difficultyTime;
    private int direction;
    private int bottomY;
	/**
	 * Both soft-key labels are cast to char[] in paint, so they must hold char arrays or null, or
	 * the cast throws.
	 */
	public Object softKeyLeft;
	public Object softKeyRight;
	public Sprite activePlayer;
	public Sprite currentItem;
	public int screenId2;
	public int frameCounter2;
	int animState;
	Sprite hero;
	Sprite arrowSprites;
	int[] baseLevels;
	int cursorX;
	int currentRound;
	int bonus;
	int cornerIndex;
	Image backgroundImage2;
	/**
	 * Per-segment full length used as the divisor for the in-progress segment's fill.
	 */
	int[] barRatios;
	Sprite iconSprites;
	/**
	 * Compared with animTarget; the hint frame slides only while the two are equal.
	 */
	int bufferPos;
	int screenId;
	/**
	 * When true, the HUD shows coloured segment results and the cursorX gauge; when false, it
	 * shows the round counter and the seconds box.
	 */
	boolean demoMode;
	int curPosition;
	/**
	 * -1 hides the arrow overlay on type 47 objects; any other value is the arrow frame.
	 */
	int checkpoint;
	/**
	 * Horizontal scroll added to every row and object x.
	 */
	int offsetJ;

    /**
     * Fills the sky and ground, tiles the background strip, draws the track rows from the baseline
     * up and then draws the object list in reverse order; callers may set a clip first, as
     * sub-screen 10 does.
     */
    protected final void drawField(Graphics graphics) {
                // The horizon sits 25 pixels above the top of the strip, whose bottom edge is at
                // bottomY.
                int horizonY = this.bottomY - this.backgroundImage2.getHeight() - 25;
                graphics.setColor(bonusValues[3]);
                graphics.fillRect(0, horizonY, 128, 128 - horizonY + 1);
                graphics.setColor(bonusValues[1]);
                graphics.fillRect(0, 0, 128, horizonY);
                Image strip = this.backgroundImage2;
		        // dataIndex carries 12 fraction bits; the shift gives whole pixels.
		        int stripX = dataIndex >> 12;
		        int stripY = this.bottomY;
		        int width = strip.getWidth();
		        // 横向平铺背景条
		        for (; stripX > 0; stripX -= width);
		        for (; stripX < 128; stripX += width) {
		            // Anchor 36 is BOTTOM|LEFT, so each copy's bottom edge rests on bottomY.
		            graphics.drawImage(strip, stripX, stripY, 36);
		        }
                graphics.setColor(bonusValues[4]);
                // With every index at -1 and both flags false, no columns are drawn, and a single
                // fill covers from the row top (capped at bottomY) to the screen edge.
                if (lastCamSegment == -1 && !leftLimitActive && endPos == -1 && hitIndex == -1 && !paused && count == -1) {
                    int min = Math.min(this.bottomY, getX() + baseLine2 - columnCount);
                    graphics.fillRect(0, min, 128, 128 - min);
                } else {
                    // Otherwise only the gap between bottomY and the row top is filled, and
                    // drawColumns draws the rest; the fill is skipped when the rows start at or
                    // above bottomY.
                    int fillHeight = getX() + baseLine2 - columnCount - this.bottomY + 1;
                    if (fillHeight > 0) {
                        graphics.fillRect(0, this.bottomY, 128, fillHeight);
                    }
                    // 首尾偏移之差的符号：-1、0 或 1
                    int slope = carIds[0] - carIds[columnCount - 1];
                    if (slope >= 0) {
						if (slope > 0) {
							slope = 1;
						}
                    } else {
						slope = -1;
                    }
                    // Called once for side 0 and once for side 1, each with its own start, end and
                    // flag fields, and both get the same slope.
                    drawColumns(graphics, lastCamSegment, endPos, leftLimitActive, 0, slope);
                    drawColumns(graphics, hitIndex, count, paused, 1, slope);
                }
                // Rows stack upward one pixel per row index from two pixels above the baseline;
                // each drawn strip is two pixels tall, so stepping row by 2 leaves no gaps.
                int rowBase = getX() + baseLine2 - 2;
                int row = 0;
                while (row < columnCount) {
                    int rowY = rowBase - row;
                    int rowX = offsetJ + carIds[row];
                    byte flag = tileFlags[row];
                    int tileIndex = byteTableN[row] >> 1;
                    Sprite tile = tileSprites[tileIndex];
                    // Tiles are centred on rowX by subtracting half the tile width.
                    int tileWidth = tile.image.getWidth();
                    while (true) {
                        // A value of 3 draws a one-pixel slice from offset 3, with a slice from
                        // offset 0 under it, instead of one two-pixel region.
                        if (flag == 3) {
                            tile.drawRegion(graphics, 0, flag, tileWidth, 1, 0, rowX - (tileWidth >> 1), rowY);
                            tile.drawRegion(graphics, 0, 0, tileWidth, 1, 0, rowX - (tileWidth >> 1), rowY + 1);
                        } else {
                            tile.drawRegion(graphics, 0, flag, tileWidth, 2, 0, rowX - (tileWidth >> 1), rowY);
                        }
                        // 第一行一直向下铺到屏幕底部
                        if (row == 0) {
                            // For row 0, continue repeats the draw two pixels lower until rowY
                            // reaches 128; only then does row advance.
                            rowY += 2;
                            if (rowY < 128) {
                                continue;
                            }
                        }
                        row += 2;
                        break;
                    }
                }
                // Walks the list from energy-1 down to 0, so entry 0 is drawn last and ends on
                // top.
                for (int index = energy - 1; index >= 0; index--) {
                    byte type = bulletFlags[index];
                    if (type >= 0) {
                        // Type 23 is a batch of raw rectangles rather than a sprite.
                        if (type != 23) {
                            int x = offsetJ + bulletTypes[index];
                            int y = getX() + bulletSpeeds[index];
                            int mode = bestTimes2[index];
                            if (type != 47) {
                                if (type != 48) {
                                    if (type == 49) {
                                        carSprite.drawFrameMode(graphics, fuel, -1, x, y, mode);
                                        // The place badge appears only when showBonus is set and
                                        // cornerIndex is 2 or 5.
                                        if (showBonus && (cornerIndex == 2 || cornerIndex == 5)) {
                                            // The badge sits 4 pixels above the top of the
                                            // carSprite frame. Its box and text area come from
                                            // hudElements records 19 and 17, using the seven-short
                                            // layout found at 3 + record*7.
                                            int badgeY = y - 4 - carSprite.getFrameHeight(fuel, mode);
                                            short[] frameData = hudElements.getFrameData();
                                            int boxX = x + frameData[136];
                                            int boxY = badgeY + frameData[137];
                                            short boxWidth = frameData[138];
                                            short boxHeight = frameData[139];
                                            // place = 2*direction - currentRound + 1, so direction
                                            // 2 and currentRound 1 give 4. Places 1 to 5 each get
                                            // their own fill colour, and any other value is black.
                                            int place = direction + direction - currentRound + 1;
                                            int color = 0;
                                            switch (place) {
                                                case 1:
                                                    color = 16711680;
                                                    break;
                                                case 2:
                                                    color = 16750848;
                                                    break;
                                                case 3:
                                                    color = 16776960;
                                                    break;
                                                case 4:
                                                    color = 65280;
                                                    break;
                                                case 5:
                                                    color = 3368703;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            graphics.setColor(color);
                                            graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                                            hudElements.drawFrame(graphics, 17, -1, x, badgeY);
                                            // A single character, so only places 0 to 9 render as
                                            // one numeral.
                                            char[] digit = {(char)(48 + place)};
                                            int textX = x + frameData[122];
                                            int textY = badgeY + frameData[123];
                                            short textWidth = frameData[124];
                                            short textHeight = frameData[125];
                                            // The digit is centred inside record 17's text area.
                                            int drawX = textX + (textWidth - smallFont.charsWidth(digit, 0, digit.length)) / 2;
                                            int drawY = textY + (textHeight - smallFont.getFontHeight()) / 2;
                                            smallFont.drawChars(graphics, digit, 0, 1, drawX, drawY, 20);
                                        }
                                    } else {
                                        // Types 36 and 37 first paint a 128-pixel band at the
                                        // sprite's height before the sprite itself. For 36 the
                                        // band extends right from x-1; for 37 it ends at x+1.
                                        if (type != 36) {
                                            if (type == 37) {
                                                graphics.setColor(5853518);
                                                int spriteHeight = iconSprites.getFrameHeight(type, mode);
                                                graphics.fillRect(x + 1 - 128, y - spriteHeight, 128, spriteHeight);
                                            }
                                        } else {
                                            graphics.setColor(5853518);
                                            int spriteHeight = iconSprites.getFrameHeight(type, mode);
                                            graphics.fillRect(x - 1, y - spriteHeight, 128, spriteHeight);
                                        }
                                        iconSprites.drawFrameMode(graphics, type, -1, x, y, mode);
                                    }
                                } else {
                                    // 椭圆阴影
                                    short[] frameData = hero.getFrameData();
                                    // Hero frame data holds seven shorts per frame starting at
                                    // index 3: offset 0 is x, 2 is width and 3 is height.
                                    int base = 3 + animState * 7;
                                    int shadowX = x + frameData[base];
                                    short shadowWidth = frameData[base + 2];
                                    short shadowHeight = frameData[base + 3];
                                    graphics.setColor(3355443);
                                    // The ellipse spans from half the frame height above y to 2
                                    // pixels below y.
                                    graphics.fillArc(shadowX, y - shadowHeight / 2, shadowWidth, shadowHeight / 2 + 2, 0, 360);
                                }
                            } else {
                                hero.drawFrame(graphics, animState, -1, x, y);
                                if (checkpoint != -1) {
                                    arrowSprites.drawFrame(graphics, checkpoint, -1, x, y);
                                }
                            }
                        } else {
                            // 每个矩形占 6 项：标志、颜色、x、y、宽、高
                            int rect = bulletTypes[index];
                            short end = bulletSpeeds[index];
                            // Records in [start, end) are visited; each begins at rect*6 in
                            // commands, and a non-zero flag skips it.
                            for (; rect < end; rect++) {
                                int offset = rect * 6;
                                if (commands[offset] == 0) {
                                    graphics.setColor(commands[offset + 1]);
                                    graphics.fillRect(commands[offset + 2], commands[offset + 3], commands[offset + 4], commands[offset + 5]);
                                }
                            }
                        }
                    }
                }
    }

    /**
     * Draws one frame under the lock for the state at the top of the stack, then the text overlay,
     * which is drawn in every state.
     */
    public final void paint(Graphics graphics) {
		synchronized (lock) {
			// Values not handled below draw nothing but the overlay.
			int m = peekStack();

			switch (m) {
				case 1:
				case 2:
				case 6:
				case 7:
				case 8:
				case 11: {
					// State 1 is the only white screen, with a centred image and an orange bar;
					// the others are black with a grey bar and a caption.
					if (m == 1) {
						graphics.setColor(0xFFFFFF);
						graphics.fillRect(0, 0, 128, 128);
						graphics.drawImage(backgroundImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
					} else {
						graphics.setColor(0x000000);
						graphics.fillRect(0, 0, 128, 128);
					}

					// 绘制底部进度条
					int ratio = computeRatio();
					// -4096 is -1 on the 12-bit scale the fill uses, and it hides the bar
					// entirely.
					if (ratio != -4096) {
						// 进度条边框
						if (m == 1) {
							graphics.setColor(0xFF5D00);
						} else {
							graphics.setColor(0xFFFFFF);
						}
						// drawRect covers width+1 by height+1 pixels, so the frame spans 89 by 6
						// and leaves a one-pixel gap around the 85 by 2 fill.
						graphics.drawRect(19, 108, 88, 5);

						// 进度条填充，宽度按 12 位定点比例计算
						if (m != 1) {
							graphics.setColor(0x767676);
						} else {
							graphics.setColor(0xFF5D00);
						}
						// A ratio of 4096 fills all 85 pixels; 2048 fills 42.
						graphics.fillRect(21, 110, (85 * ratio) >> 12, 2);

						if (m != 1) {
							int textIndex;
							// State 6 shows string 14 and the other dark states show string 15,
							// centred just above the bar.
							if (m == 6) {
								textIndex = 14;
							} else {
								textIndex = 15;
							}
							char[] text = getTextAt(textIndex, stringTable, 0);
							graphics.setColor(0x000000);
							actionMenu.drawChars(graphics, text, 0, text.length, 64, 107, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					break;
				}

				case 3:
				case 4:
				case 9:
				case 10:
					// These states draw the current item with screenId2; sub-screen 14 of state 5
					// uses screenId instead.
					paintItem(graphics, currentItem, screenId2);
					break;

				case 5: {
					int subState = this.screenId;

					switch (subState) {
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
							// Sub-screens 1 to 8 and 11 to 13 share the full HUD over the field;
							// which extras appear depends on screenId, demoMode and the optional
							// fields below.
							drawField(graphics);
							short[] frameData = hudElements.getFrameData();

							// Each HUD box is read from hudElements frame data at 3 + record*7 as
							// x, y, width, height, shifted 4 pixels in; record 0 is the timer box.
							int timeX = frameData[3] + 4;
							int timeY = frameData[4] + 4;
							short timeWidth = frameData[5];
							short timeHeight = frameData[6];

							// 边框
							graphics.setColor(0xC3C3C3);
							graphics.drawRect(timeX, timeY, timeWidth - 1, timeHeight - 1);
							// 填充
							graphics.setColor(0x000000);
							graphics.fillRect(timeX + 1, timeY + 1, timeWidth - 2, timeHeight - 2);

							// Characters 1 to 7 of the result are drawn; character 0 is not.
							char[] time = formatTime(curPosition, textBuffer, false);

							// --- 绘制文字 ---
							Sprite font = this.smallFont;
							int digitStep = bossHp;
							int firstGap = bonusLevel;
							int secondGap = dotWidth;

							// 计算总宽度用于居中
							int totalWidth = digitStep * 5 + firstGap + secondGap + 6;
							int charX = timeX + (timeWidth - totalWidth) / 2;
							int charY = timeY + (timeHeight - font.getFontHeight()) / 2;

							// drawChars is right-anchored, so x advances before each character,
							// and the extra pixel after each keeps one pixel of spacing.
							for (int j = 1; j < 8; j++) {
								// 间隔逻辑
								if (j == 2) {
									charX += firstGap;
								} else if (j == 5) {
									charX += secondGap;
								} else {
									charX += digitStep;
								}

								font.drawChars(graphics, time, j, 1, charX, charY, Graphics.RIGHT | Graphics.TOP);
								charX++;
							}
							// Record 1 is the background slot of the four-segment bar.
							int barX = frameData[10] + 4;
							int barY = frameData[11] + 4;
							short barWidth = frameData[12];
							short barHeight = frameData[13];

							// 背景槽
							graphics.setColor(0xC3C3C3);
							graphics.fillRect(barX, barY, barWidth, barHeight);

							// 四段进度：之前的段按结果着色，当前段按比例填充
							for (int j = 0; j < 4; j++) {
								// Segments use records 2 to 5.
								int base = 3 + (2 + j) * 7;
								int segX = frameData[base] + 4;
								int segY = frameData[base + 1] + 4;
								short segWidth = frameData[base + 2];
								short segHeight = frameData[base + 3];

								// Segments before itemCount2 are finished, the segment equal to it
								// is in progress, and later ones are black.
								if (j != itemCount2) {
									int color;
									if (j < itemCount2) {
										// 每段结果占 2 位
										int result = hintIndex >> (j << 1) & 3;
										if (demoMode) {
											if (result == 3) {
												color = 0xFF5D00;
											} else if (result != 1) {
												color = 0xFF1829;
											} else {
												color = 0x64FF2F;
											}
										} else {
											color = 0x64FF2F;
										}
									} else {
										color = 0x000000;
									}
									graphics.setColor(color);
									graphics.fillRect(segX, segY, segWidth, segHeight);
								} else {
									int total = barRatios[j];
									// The fill is segWidth scaled by (baseLevels[1] - hintTimer)
									// over barRatios[j], with the shift dropping 12 fraction bits
									// to give whole pixels.
									int filled = fixedDiv(segWidth * (baseLevels[1] - hintTimer), total) >> 12;

									// 绘制进度
									graphics.setColor(0x959595);
									graphics.fillRect(segX, segY, filled, segHeight);
									// 绘制剩余部分(黑色)
									graphics.setColor(0x000000);
									graphics.fillRect(segX + filled, segY, segWidth - filled, segHeight);
								}
							}

							// Record 6 is placed from the right edge, matching frame 6 drawn at x
							// 124.
							int boxX = 128 + frameData[45] - 4;
							int boxY = frameData[46] + 4;
							short boxWidth = frameData[47];
							short boxHeight = frameData[48];

							if (demoMode) {
								// cursorX is treated as 0 to 100. Up to 50, red rises while green
								// stays full; above 50, green falls while red stays full, so 75
								// gives green 127.
								int level = cursorX;
								int red, green;
								if (level > 50) {
									green = ((100 - level) * 255) / 50;
									red = 255;
									if (level >= 80) {
										// 高值时闪烁
										int abs = Math.abs(((frameCounter2 * 125) % 500) - 250);
										red = (abs * 255) / 250;
										green = (green * abs) / 250;
									}
								} else {
									green = 255;
									red = (level * 255) / 50;
								}
								graphics.setColor((red << 16) | (green << 8));
								graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
								hudElements.drawFrame(graphics, 6, -1, 124, 4);
							} else {
	hudElements.drawFrame(graphics, 6, -1, 124, 4);
	graphics.setColor(0);
	graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
	// 格式: "2/3"
	char[] roundText = {(char)(48 + currentRound), '/', (char)(48 + bonus + 1)};

	// currentRound and bonus+1 must be single digits to show as one character each.
	Sprite textFont = this.smallFont;
								// 居中绘制
								textFont.drawChars(graphics, roundText, 0, roundText.length, boxX + boxWidth / 2,
										boxY + (boxHeight - textFont.getFontHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
							}

							// Record 7's width positions the hint frames, centred horizontally at
							// y 32 unless the box above reaches lower.
							short hintWidth = frameData[54];
							int hintX = (128 - hintWidth) / 2;
							int hintY = 32;

							// 调整位置防止遮挡
							if (32 < boxY + boxHeight + 4) {
								hintY = boxY + boxHeight + 4;
							}

							if (this.screenId == 8) {
								if (animCountdown > 0) {
									int frameX = hintX;

									// The frame slides only while animTarget equals bufferPos and
									// animPos is non-negative; otherwise it stays at hintX.
									if (animTarget == bufferPos) {
										if (animPos >= 0) {
											// 按帧号奇偶决定向右或向左移出
											int targetX;
											// An odd animFrame3 - 7 slides the frame off to the
											// right; an even value slides it past the left edge.
											if (((animFrame3 - 7) % 2) != 0) {
												targetX = 128;
											} else {
												targetX = -hintWidth;
											}
											// 插值
											frameX = hintX + (fixedDiv((targetX - hintX) * animPos, animValue) >> 12);
										}
									}

									if (animVisible) {
										hudElements.drawFrame(graphics, animFrame3, -1, frameX, hintY);
									}
								}
							}

							// paused2 shows frame pageIndex at the same hint position.
							if (this.paused2) {
								hudElements.drawFrame(graphics, pageIndex, -1, hintX, hintY);
							}

							// --- 顶部秒数显示 ---
							if (!demoMode) {
								int renderScreen = this.screenId;
								// Sub-screens 1 to 7 hide the box, so it shows only on 8, 11, 12
								// and 13.
								boolean hideTime = renderScreen == 1 || renderScreen == 3 || renderScreen == 5
										|| renderScreen == 6 || renderScreen == 7 || renderScreen == 4
										|| renderScreen == 2;
								if (!hideTime) {
									// difficultyTime is divided by 1000 and shown as a whole
									// number.
									char[] seconds = Integer.toString(difficultyTime / 1000).toCharArray();
									char[] placeholder = "00".toCharArray(); // 按两位数字确定框宽

									Sprite textFont = this.smallFont;
									// 计算文本框尺寸和位置
									int frameWidth = textFont.charsWidth(placeholder, 0, 2) + 2 + 4;
									int frameHeight = textFont.getFontHeight() + 4;

									// 背景填充 (黑色)
									graphics.setColor(0x000000);
									int frameX = (128 - frameWidth) / 2;
									graphics.fillRect(frameX, 4, frameWidth, frameHeight);

									int borderX = frameX;
									// 边框
									graphics.setColor(0xC3C3C3);
									graphics.drawRect(borderX, 4, frameWidth - 1, frameHeight - 1);

									textFont.drawChars(graphics, seconds, 0, seconds.length, borderX + frameWidth / 2, 6,
											Graphics.HCENTER | Graphics.TOP);
								}
							}

							// --- 弹窗对话框 ---
							if (this.dialogPages != null) {
								// Every entry is one line; all lines are shown at once, centred as
								// a block.
								char[][] pages = this.dialogPages;
								Sprite textFont = this.smallFont;
								int borderColor = this.animTimer; // 0 表示无彩色边框

								// 计算文本最大宽度
								int line = 0;
								int maxWidth = -1;
								while (line < pages.length) {
									int lineWidth = textFont.charsWidth(pages[line], 0, pages[line].length);
									if (lineWidth > maxWidth) {
										maxWidth = lineWidth;
									}
									line++;
								}

								// The box is 3 pixels wider than the widest line on each side and
								// exactly as tall as the lines.
								int textLeft = (128 - maxWidth) / 2;
								int dialogWidth = maxWidth + 6;
								int dialogHeight = pages.length * textFont.getFontHeight();

								int dialogLeft = textLeft - 3;

								// 1. 黑色主背景
								graphics.setColor(0x000000);
								int dialogTop = (128 - dialogHeight) / 2;
								graphics.fillRect(dialogLeft, dialogTop, dialogWidth, dialogHeight);

								// 2. 边框装饰
								int outerHeight, outerTop;
								// A non-zero colour adds a 2-pixel band around the box, growing it
								// by 2 on every side, and the outline drawn after it is black;
								// with 0, the outline is white.
								if (borderColor != 0) {
									outerHeight = dialogHeight + 4;
									outerTop = dialogTop - 2;
									dialogWidth += 4;
									dialogLeft -= 2;
									graphics.setColor(borderColor);

									// 上下边
									graphics.fillRect(dialogLeft, outerTop, dialogWidth, 2);
									graphics.fillRect(dialogLeft, outerTop + outerHeight - 2, dialogWidth, 2);

									// 左右边
									graphics.fillRect(dialogLeft, outerTop, 2, outerHeight);
									graphics.fillRect(dialogLeft + dialogWidth - 2, outerTop, 2, outerHeight);

									graphics.setColor(0x000000);
								} else {
									outerTop = dialogTop;
									outerHeight = dialogHeight;
									graphics.setColor(0xFFFFFF); // 默认白色边框
								}

								// 3. 外层描边
								int centerX = textLeft + maxWidth / 2; // 文本中心 x
								int centerY = dialogTop + dialogHeight / 2; // 文本中心 y
								// The outline sits one pixel outside the box on every side.
								graphics.drawRect(dialogLeft - 1, outerTop - 1, dialogWidth + 1, outerHeight + 1);

								// 4. 绘制文本行
								int length = pages.length;
								if (length > pages.length)
									length = pages.length;

								int lineHeight = textFont.getFontHeight();
								// Lines are stacked from the vertical centre, so the block is
								// centred.
								int startY = centerY - (length * lineHeight) / 2;

								for (int i = 0; i < length; i++) {
									textFont.drawChars(graphics, pages[i], 0, pages[i].length, centerX, startY, Graphics.HCENTER | Graphics.TOP);
									startY += lineHeight;
								}
							}

							// --- 五个进度点 ---
							if (infoLength != -1) {
								// 背景框 (黑色)
								graphics.setColor(0x000000);
								// Fixed panel at (32, 56); dots are 9 pixels wide and placed every
								// 12 pixels, from x 35 to x 92.
								graphics.fillRect(32, 56, 63, 15);

								// 边框 (白色)
								graphics.setColor(0xFFFFFF);
								graphics.drawRect(31, 55, 64, 16);

								for (int i = 0; i < 5; i++) {
									int dotX = 32 + i * 12;
									int color;
									// Dots with an index below infoLength are bright; for example,
									// 3 lights the first three.
									if (i < infoLength) {
										color = 0xFF2E29;
									} else {
										color = 0xAC0400;
									}
									graphics.setColor(color);
									graphics.fillArc(dotX + 3, 56 + 3, 9, 9, 0, 360);
								}
							}

							// The soft-key labels are cast to char[] here.
							drawSoftKeys(graphics, (char[]) softKeyLeft, (char[]) softKeyRight);
							break;
						}
						case 10:
							// 清空背景
							graphics.setColor(0x000000);
							graphics.fillRect(0, 0, 128, 128);
							// 只在剪裁区域内绘制场景
							graphics.setClip(backgroundX, clipY, clipWidth, clipHeight);
							drawField(graphics);
							// 恢复全屏剪裁
							graphics.setClip(0, 0, 128, 128);
							// 值为 1000 时整屏刷白
							if (countdown2 == 1000) {
								graphics.setColor(0xFFFFFF);
								graphics.fillRect(0, 0, 128, 128);
							}
							drawSoftKeys(graphics, (char[]) softKeyLeft, (char[]) softKeyRight);
							break;
						case 14:
							// Sub-screen 14 draws the item with screenId rather than screenId2.
							paintItem(graphics, currentItem, screenId);
							drawSoftKeys(graphics, (char[]) softKeyLeft, (char[]) softKeyRight);
							break;
						default:
							break;
					}
					break;
				}

				default:
					break;
			}
			// 左上角文本覆盖层，每行带洋红色底
			if (labels[0] != null || (labels[2] != null && activePlayer != null)) {
				int y = 0;
				// The clip is reset so the overlay is never cut by a clip left by the state's
				// drawing.
				graphics.setClip(0, 0, 128, 128);
				// 单行高度
				int rowHeight = activePlayer.getFontHeight() + 1;
				for (int i = 0; i < 3; i++) {
					char[] text = labels[i];
					if (text != null) {
						// The background is only as wide as the text.
						int w = activePlayer.charsWidth(text, 0, text.length);
						graphics.setColor(0xFF00FF);
						graphics.fillRect(0, y, w, rowHeight);
						graphics.setColor(0x000000);
						activePlayer.drawChars(graphics, text, 0, text.length, 0, y, Graphics.TOP | Graphics.LEFT);
					}
					y += rowHeight;
				}
			}
		}
	}

	/**
	 * Ignores all fourteen flags and delegates to the fifteen-argument constructor with every flag
	 * false.
	 */
	public GameView(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7,
                    boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

	/**
	 * Ignores all twenty-two flags and delegates to the eighteen-argument constructor with every
	 * flag false.
	 */
	public GameView(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7,
                    boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14,
                    boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21,
                    boolean bl22) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
    }
}
