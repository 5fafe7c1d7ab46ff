package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All drawing assumes a fixed 208 by 208 pixel screen.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
    private volatile boolean running;
    public static int selectedIndex = -1;
    static int cameraY;
    static int trackOffset;
    static int cameraX;
    protected int blockY;
    private int phase;
    private boolean dirty2;
    private Animation cursorSprite;
    private Animation bottomSprite;
    private boolean active;
    private char[][] labels;
    private int[] itemFlags;
    private int count;
    private short[] frameIndexes;
    private long startTime;
    private int[] cellBase;
    private boolean altCounting;
    private int[] bonusTable;
    private int[] frameData;
    private int pageIndex;
    private boolean bottomPressed;
    private int difficulty;
    private int speed;
    private int angle;
    private int bottom;
    private byte[] bitStream;
    private int gravity;
    private int[] checkpoints;
    private Animation[] carRecords;
    private short[] sampleBuf;
    private byte[] kinds;
    private byte[] byteBuffer;
    private int columnCount;
    private int jumpHeight;
    private int flashTimer;
    private int endTime;
    private int hitFlag;
    private int enemyCount;
    private int lastX;
    private Animation bossSprite;
    private Animation backCommand;
    private Image backImage2;
    private Object beepHighImage;
    private byte[] hudBytes;
    private int[] colorTable;
    private byte[] keyValues;
    private short[] barPositions;
    private short[] barIndexes;
    private byte[] barTypes;
    private int barCount2;
    private int[] barData;
    private int frameSize;
    private int bottomMarkId;
    private int idleTicks;
    private int cacheStart;
    public Object leftLabel;
    public Object rightLabel;
    public int frameCount2;
    int bodyId;
    int frameB;
    Animation bodySprite;
    Animation anims;
    Animation shadowSprite;
    int[] carPositions;
    int cursorX;
    int currentIndex;
    Image bgImage;
    Image bgImage2;
    Animation tileSprite;
    short[] demoData;
    int altCount;
    int currentKey;
    int ammo;
    int speedBoost;
    OverlayState connector;
    int baseY2;
    int bottomBadgeId;

    /**
     * Layers are drawn back to front: sky and ground, background rows, side fills, track rows, bar
     * entries, then the effect. Each layer covers the ones before it.
     */
    protected final void paint2(Graphics graphics)
    {
        // Above horizon is filled with checkpoints[1], and from horizon to the bottom with
        // checkpoints[3].
        final int horizon = this.endTime - this.bgImage.getHeight() - 40;
        graphics.setColor(this.checkpoints[3]);
        graphics.fillRect(0, horizon, 208, 208 - horizon + 1);
        graphics.setColor(this.checkpoints[1]);
        graphics.fillRect(0, 0, 208, horizon);
        // gravity and jumpHeight carry a 12-bit fraction, so shifting by 12 gives whole pixels:
        // 12288 becomes 3.
        this.tileImageRow(graphics, this.bgImage, this.gravity >> 12, this.endTime, 36);
        if (this.bgImage2 != null) {
            this.tileImageRow(graphics, this.bgImage2, this.jumpHeight >> 12, this.endTime, 36);
        }
        graphics.setColor(this.checkpoints[4]);
        // With every side marker unset, the ground is one rectangle. Otherwise drawProgressBar
        // fills each side.
        if (this.bottomMarkId == -1 && !this.dirty2 && this.enemyCount == -1 && this.angle == -1 && !this.bottomPressed && this.lastX == -1) {
            final int top = Math.min(this.endTime, this.viewLeft() + GameScreen.trackOffset - this.columnCount);
            graphics.fillRect(0, top, 208, 208 - top);
        }
        else {
            final int gap = this.viewLeft() + GameScreen.trackOffset - this.columnCount - this.endTime + 1;
            if (gap > 0) {
                graphics.fillRect(0, this.endTime, 208, gap);
            }
            // Only the sign of the centre shift from row 0 to the last row is kept. columnCount
            // must be at least 1.
            int direction = this.sampleBuf[0] - this.sampleBuf[this.columnCount - 1];
            if (direction >= 0) {
                if (direction > 0) {
                    direction = 1;
                }
            }
            else {
                direction = -1;
            }
            this.drawProgressBar(graphics, this.bottomMarkId, this.enemyCount, this.dirty2, 0, direction);
            this.drawProgressBar(graphics, this.angle, this.lastX, this.bottomPressed, 1, direction);
        }
        int row = 0;
        final int baseRowY = this.viewLeft() + GameScreen.trackOffset - 2;
        while (row < this.columnCount) {
            final int centerX = this.baseY2 + this.sampleBuf[row];
            final byte kind = this.kinds[row];
            int rowY = baseRowY - row;
            // byteBuffer values 2n and 2n + 1 share car record n.
            final Animation animation = this.carRecords[this.byteBuffer[row] >> 1];
            final int width = animation.image.getWidth();
            while (true) {
                // kind is the source row in the image. Kind 3 draws image row 3 and then row 0 one
                // pixel below; other kinds draw a 2-pixel strip from that row.
                if (kind == 3) {
                    animation.drawRegion(graphics, 0, kind, width, 1, 0, centerX - (width >> 1), rowY);
                    animation.drawRegion(graphics, 0, 0, width, 1, 0, centerX - (width >> 1), rowY + 1);
                }
                else {
                    animation.drawRegion(graphics, 0, kind, width, 2, 0, centerX - (width >> 1), rowY);
                }
                // the first row is repeated down to the bottom edge of the screen
                if (row == 0) {
                    rowY += 2;
                    if (rowY < 208) {
                        continue;
                    }
                }
                row += 2;
                break;
            }
        }
        // Negative types are skipped. Walking from the last entry means lower indexes are drawn on
        // top.
        for (int k = this.barCount2 - 1; k >= 0; --k) {
            final byte type = this.barTypes[k];
            if (type >= 0) {
                if (type == 23) {
                    // Entries barPositions[k] up to barIndexes[k] - 1 select rectangles of six
                    // ints in barData: flag, colour, x, y, width, height. Rectangle 2 starts at
                    // barData[12], and only flag 0 is drawn.
                    for (int rect = this.barPositions[k], end = this.barIndexes[k]; rect < end; ++rect) {
                        final int base = rect * 6;
                        if (this.barData[base] == 0) {
                            graphics.setColor(this.barData[base + 1]);
                            graphics.fillRect(this.barData[base + 2], this.barData[base + 3], this.barData[base + 4], this.barData[base + 5]);
                        }
                    }
                }
                else {
                    // For other types the two arrays hold offsets from baseY2 and viewLeft().
                    final int x = this.baseY2 + this.barPositions[k];
                    final int y = this.viewLeft() + this.barIndexes[k];
                    final int flags = this.itemFlags[k];
                    switch (type) {
                        case 48:
                            this.shadowSprite.drawFrame(graphics, this.frameB, -1, x, y);
                            break;
                        case 47:
                            // The badge is drawn after the body, so it covers it; the ammo frame
                            // lies underneath.
                            if (this.ammo != -1) {
                                this.anims.drawFrame(graphics, this.ammo, -1, x, y);
                            }
                            this.bodySprite.drawFrame(graphics, this.bodyId, -1, x, y);
                            if (this.bottomBadgeId != -1) {
                                this.anims.drawFrame(graphics, this.bottomBadgeId, -1, x, y);
                            }
                            break;
                        case 49:
                            this.bottomSprite.drawFrameInState(graphics, this.bottom, -1, x, y, flags);
                            this.cursorSprite.drawFrameInState(graphics, this.speed, -1, x, y, flags);
                            if (this.active && (this.speedBoost == 2 || this.speedBoost == 5)) {
                                final int frameTop = y - 4 - this.cursorSprite.frameHeight(this.speed, flags);
                                // Indexes 199 to 202 give the box, and 122 to 125 the label area,
                                // as x, y, width and height relative to x and frameTop.
                                final short[] bounds = this.bossSprite.getFrameBounds();
                                final int boxX = x + bounds[199];
                                final int boxY = frameTop + bounds[200];
                                final short boxWidth = bounds[201];
                                final short boxHeight = bounds[202];
                                // With frameSize 3 and currentIndex 4 the rank is 3. Only ranks 1
                                // to 5 pick a colour; any other rank fills with 0, which is black.
                                final int rank = this.frameSize + this.frameSize - this.currentIndex + 1;
                                int color = 0;
                                switch (rank) {
                                    case 1: {
                                        color = 16711680;
                                        break;
                                    }
                                    case 2: {
                                        color = 16750848;
                                        break;
                                    }
                                    case 3: {
                                        color = 16776960;
                                        break;
                                    }
                                    case 4: {
                                        color = 65280;
                                        break;
                                    }
                                    case 5: {
                                        color = 3368703;
                                        break;
                                    }
                                }
                                graphics.setColor(color);
                                graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                                this.bossSprite.drawFrame(graphics, 17, -1, x, frameTop);
                                // '0' + rank is a single digit character for ranks 0 to 9.
                                final char[] digit = { (char)(48 + rank) };
                                final int labelX = x + bounds[122];
                                final int labelY = frameTop + bounds[123];
                                final short labelWidth = bounds[124];
                                final short labelHeight = bounds[125];
                                final int textX = labelX + (labelWidth - this.backCommand.charsWidth(digit, 0, digit.length)) / 2;
                                final int textY = labelY + (labelHeight - this.backCommand.lineHeight()) / 2;
                                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                                this.backCommand.drawChars(graphics, digit, 0, 1, textX, textY, 20);
                            }
                            break;
                        default:
                            // Types 37 and 36 first fill a 208-wide band of the frame's height,
                            // ending at x or starting at x - 1. The frame is then drawn over it.
                            if (type == 37) {
                                graphics.setColor(5853518);
                                final int height = this.tileSprite.frameHeight(type, flags);
                                graphics.fillRect(x + 1 - 208, y - height, 208, height);
                            }
                            else if (type == 36) {
                                graphics.setColor(5853518);
                                final int height = this.tileSprite.frameHeight(type, flags);
                                graphics.fillRect(x - 1, y - height, 208, height);
                            }
                            this.tileSprite.drawFrameInState(graphics, type, -1, x, y, flags);
                            break;
                    }
                }
            }
        }
        // switching effects fades the old one out or the new one in over 5000 ms
        if (this.hitFlag != this.currentKey) {
            // A new nonzero effect while none shows starts a fade in. Switching between two
            // nonzero effects happens at once. Going to zero fades the shown effect out. A fade
            // already running is not restarted.
            if (this.currentKey != 0) {
                if (this.hitFlag == 0) {
                    if (this.flashTimer < 0) {
                        this.flashTimer = 5000;
                    }
                }
                else {
                    this.hitFlag = this.currentKey;
                }
            }
            else if (this.flashTimer < 0) {
                this.flashTimer = 5000;
            }
        }
        int effect;
        if (this.hitFlag != 0) {
            effect = this.hitFlag;
        }
        else {
            effect = this.currentKey;
        }
        if (effect != 0) {
            int particleCount;
            if (this.flashTimer >= 0) {
                // The timer is lowered here and again after drawing, so an active fade loses 200
                // per paint and a full 5000 lasts about 25 paints.
                this.flashTimer -= 100;
                if (this.flashTimer < 0) {
                    // When the timer runs out, the shown effect becomes the requested one, which
                    // is 0 after a fade out.
                    this.hitFlag = this.currentKey;
                }
                // The count follows the remaining time: 2500 left gives 15 of 30 particles. While
                // fading in, hitFlag is still 0, so the count is inverted and grows toward 30.
                particleCount = this.flashTimer * 30 / 5000;
                if (this.hitFlag == 0) {
                    particleCount = 30 - particleCount;
                }
            }
            else {
                particleCount = 30;
            }
            // fixed seed keeps the particle layout stable between frames
            final Random random = new Random(1L);
            int depthLayers;
            if (effect == 4) {
                depthLayers = 3;
            }
            else {
                depthLayers = 6;
            }
            // These values carry a 12-bit fraction, with 4096 as 1. With 3 layers the depth range
            // is 12288 and the span 24576; with 6 layers they are 24576 and 49152.
            final int depthRange = depthLayers << 12;
            final int spanX = depthRange << 1;
            final int leftX = GameScreen.cameraX - spanX / 2;
            final int topY = GameScreen.cameraY - 16384;
            int speedDivisor;
            if (effect == 1) {
                speedDivisor = 1;
            }
            else {
                speedDivisor = 3;
            }
            // One fall cycle lasts speedDivisor * 1000 idleTicks. For effect 1 the span is 20480,
            // and idleTicks 500 gives an offset of 10240. Other effects move 6826 per 1000 ticks.
            final int fallSpan = 20480 / speedDivisor;
            final int fallOffset = fallSpan * (this.idleTicks % (speedDivisor * 1000)) / 1000;
            final int fallStep = 100 * fallSpan;
            final int originX = GameScreen.cameraX + 49152;
            final int driftZ = this.carPositions[1] / 4;
            // fallStep / 2000 equals fallSpan / 20, so a streak is 1024 long for effect 1.
            final int streakLength = fallStep / 2000;
            final int slant = this.cursorX / 20;
            int phaseOffset = 0;
            // Particles are drawn shifted by viewLeft(). The translate after the switch must undo
            // exactly this shift before anything else draws.
            graphics.translate(0, this.viewLeft());
            if (effect == 4) {
                // This equals frameCount2 % 2, so flat and tall pieces swap every frame; frame 7
                // gives 1.
                phaseOffset = this.frameCount2 * 100 / 100 % 2;
            }
            switch (effect) {
                case 1: {
                    int drawn = 0;
                    graphics.setColor(10995407);
                    while (drawn < particleCount) {
                        ++drawn;
                        // Every particle takes its random values in the same order each frame, so
                        // adding or removing a nextInt call moves every later particle. Masking
                        // with Integer.MAX_VALUE clears the sign bit, so the remainder is never
                        // negative.
                        final int px = (random.nextInt() & Integer.MAX_VALUE) % spanX + originX;
                        final int py = (random.nextInt() & Integer.MAX_VALUE) % 20480 + fallOffset;
                        // For non-negative driftZ, depth stays within 4096 to 4096 + depthRange -
                        // 1. driftZ rotates particles through the layers as carPositions[1]
                        // changes.
                        final int pz = 4096 + depthRange - 1 - ((random.nextInt() & Integer.MAX_VALUE) % depthRange + driftZ) % depthRange;
                        // Mirroring the remainder keeps worldX within leftX to leftX + spanX - 1.
                        // worldY below likewise stays in a 20480 band starting at topY.
                        final int worldX = leftX + spanX - 1 - px % spanX;
                        final int screenX = computeLeftBar(worldX, pz);
                        final int worldY = topY + 20480 - 1 - py % 20480;
                        final int screenY = computeRightBar(worldY, pz);
                        // The tail is projected one streakLength lower and slant deeper, so
                        // cursorX tilts the streaks.
                        final int tailZ = pz + slant;
                        graphics.drawLine(computeLeftBar(worldX, tailZ), computeRightBar(worldY + streakLength, tailZ), screenX, screenY);
                    }
                    break;
                }
                case 2: {
                    graphics.setColor(16777215);
                    for (int drawn = 0; drawn < particleCount; ++drawn) {
                        final int px = (random.nextInt() & Integer.MAX_VALUE) % spanX + originX;
                        final int py = (random.nextInt() & Integer.MAX_VALUE) % 20480 + fallOffset;
                        final int pz = 4096 + depthRange - 1 - ((random.nextInt() & Integer.MAX_VALUE) % depthRange + driftZ) % depthRange;
                        final int screenX = computeLeftBar(leftX + spanX - 1 - px % spanX, pz);
                        final int screenY = computeRightBar(topY + 20480 - 1 - py % 20480, pz);
                        // Flakes shrink with depth. pz 4096 gives size 4, and the deepest pz gives
                        // 4 - 3 = 1.
                        final int size = 4 - ((pz - 4096) / depthLayers << 2 >> 12);
                        graphics.fillRect(screenX, screenY, size, size);
                    }
                    break;
                }
                case 4: {
                    final int[] colors = { 16777215, 16711680, 255 };
                    for (int drawn = 0; drawn < particleCount; ++drawn) {
                        final int px = (random.nextInt() & Integer.MAX_VALUE) % spanX + originX;
                        final int py = (random.nextInt() & Integer.MAX_VALUE) % 20480 + fallOffset;
                        final int pz = 4096 + depthRange - 1 - ((random.nextInt() & Integer.MAX_VALUE) % depthRange + driftZ) % depthRange;
                        final int screenX = computeLeftBar(leftX + spanX - 1 - px % spanX, pz);
                        final int screenY = computeRightBar(topY + 20480 - 1 - py % 20480, pz);
                        graphics.setColor(colors[(random.nextInt() & Integer.MAX_VALUE) % 3]);
                        // Pieces shrink from 10 by 5 at the nearest depth to 1 by 1 at the
                        // deepest.
                        final int pieceWidth = 10 - ((pz - 4096) / depthLayers * 10 >> 12);
                        int pieceHeight = 5 - ((pz - 4096) / depthLayers * 5 >> 12);
                        if ((drawn + phaseOffset) % 2 == 0) {
                            pieceHeight = 1;
                        }
                        graphics.fillRect(screenX, screenY - pieceHeight / 2, pieceWidth, pieceHeight);
                    }
                    break;
                }
            }
            graphics.translate(0, -this.viewLeft());
            if (this.flashTimer > 0) {
                this.flashTimer -= 100;
                if (this.flashTimer <= 0) {
                    this.hitFlag = this.currentKey;
                }
            }
        }
    }

    private void drawProgressBar(final Graphics graphics, final int startRow, final int endRow, final boolean open, final int side, final int direction) {
        int top;
        if (startRow == -1) {
            top = this.viewLeft() + GameScreen.trackOffset - this.columnCount;
        }
        else {
            top = this.viewLeft() + startRow;
        }
        int height;
        // An open bar with no start row gets height 0. That puts minRow above row, so nothing is
        // filled.
        if (open && startRow == -1) {
            height = 0;
        }
        else if (endRow == -1) {
            height = 208 - this.viewLeft() + GameScreen.trackOffset - this.columnCount;
        }
        else {
            height = this.viewLeft() + endRow - top;
        }
        int row = 208 - top - 1;
        // Track samples exist for even rows only, so indexes are rounded down to an even row.
        int rowIndex = row - row % 2;
        final int minRow = Math.max(0, 208 - (top + height));
        // The edge sits at 80% of the track image width, so a 50 pixel image gives 40. Half of
        // that is placed on the outer side of the centre.
        int edgeWidth = (this.carRecords[this.byteBuffer[rowIndex] >> 1].image.getWidth() << 3) / 10;
        int probeIndex = minRow - minRow % 2;
        int probeRow = minRow;
        // fills between the track edge and the screen side, halving the probed span until the edge fits
        while (row >= minRow) {
            final int edgeX = this.sampleBuf[rowIndex] + (edgeWidth >> 1) * direction;
            final int probeWidth = (this.carRecords[this.byteBuffer[probeIndex] >> 1].image.getWidth() << 3) / 10;
            if ((this.sampleBuf[probeIndex] - (probeWidth >> 1) * direction) * direction <= edgeX * direction) {
                // Side 0 fills from x 0 with width edgeX. Side 1 fills from edgeX to the right
                // edge: with edgeX 60 that is x 60, width 148.
                graphics.fillRect(edgeX * side, 208 - row, 208 * side + edgeX * (1 - (side << 1)), row - probeRow + 1);
                row = probeRow - 1;
                rowIndex = row - row % 2;
                edgeWidth = probeWidth;
                probeRow = minRow;
                probeIndex = minRow - minRow % 2;
                continue;
            }
            probeRow = (row + probeRow + 1) / 2;
            probeIndex = probeRow - probeRow % 2;
        }
    }

    /**
     * All lines start at 208 - maxWidth - 4, so the block is right-aligned by its widest line.
     * With no lines, the divider still sits one line height above the bottom bar.
     */
    private void drawTextPanel(final Graphics graphics, final char[][] lines, final boolean withHeader) {
        final int lineHeight = this.backCommand.lineHeight();
        if (withHeader) {
            final int dividerX = this.backImage2.getWidth() + (this.scaledHeight() << 1);
            final int bandHeight = this.computeBandHeight();
            this.drawHeader(graphics, this.scaledHeight());
            graphics.setColor(4407360);
            graphics.drawLine(0, bandHeight, 208, bandHeight);
            graphics.drawLine(dividerX, 0, dividerX, bandHeight);
        }
        graphics.setColor(4407360);
        final int barTop = 208 - lineHeight;
        final int lineY = barTop - 1;
        graphics.drawLine(0, lineY, 208, lineY);
        graphics.drawLine(lineHeight, barTop, lineHeight, 208);
        graphics.drawLine(lineY, lineY, lineY, 208);
        int textTop = barTop - lineHeight;
        if (lines != null) {
            int maxWidth = 0;
            textTop = barTop - lineHeight * lines.length;
            for (int i = 0; i < lines.length; ++i) {
                final int width = this.backCommand.charsWidth(lines[i], 0, lines[i].length);
                if (maxWidth <= width) {
                    maxWidth = width;
                }
            }
            int i = 0;
            int y = textTop;
            while (i < lines.length) {
                this.backCommand.drawChars(graphics, lines[i], 0, lines[i].length, 208 - maxWidth - 4, y, 20);
                ++i;
                y += lineHeight;
            }
        }
        graphics.setColor(4407360);
        graphics.drawLine(0, textTop - 1, 208, textTop - 1);
        graphics.drawLine(41, textTop - 1, 41, lineY);
        // leftLabel and rightLabel must hold char[] or null, or this cast throws.
        this.drawBottomLabels(graphics, (char[]) this.leftLabel, (char[]) this.rightLabel);
    }

    /**
     * Each label is centred in a square lineHeight wide in its bottom corner. A label that is the
     * same object as beepHighImage is drawn without clearing its square.
     */
    public final void drawBottomLabels(final Graphics graphics, final char[] left, final char[] right) {
        final int lineHeight = this.backCommand.lineHeight();
        final int top = 208 - lineHeight;
        graphics.setColor(0);
        if (left != null) {
            if (left != this.beepHighImage) {
                graphics.fillRect(0, top, lineHeight, lineHeight);
            }
            final int width = this.backCommand.charsWidth(left, 0, left.length);
            this.backCommand.drawChars(graphics, left, 0, left.length, lineHeight / 2 - width / 2, top, 20);
        }
        if (right != null) {
            if (right != this.beepHighImage) {
                graphics.fillRect(top, top, lineHeight, lineHeight);
            }
            final int width = this.backCommand.charsWidth(right, 0, right.length);
            this.backCommand.drawChars(graphics, right, 0, right.length, 208 - lineHeight / 2 - width / 2, top, 20);
        }
    }

    /**
     * Draws at most maxLines lines starting at index first, advancing lineHeight + 3 each. It
     * returns the y below the last line. unused is never read.
     */
    protected static int drawTextLines(final Graphics graphics, final Animation font, final char[][] lines, int x, int y, final int unused, int first, final int maxLines, final boolean centered, final boolean clearBackground) {
        int drawnLines = 0;
        final int length = lines.length;
        while (first < length && drawnLines < maxLines) {
            // x is added to the centring offset: a width of 100 gives x + 54.
            final int lineX = centered ? (x + (208 - font.charsWidth(lines[first], 0, lines[first].length) >> 1)) : x;
            graphics.setColor(0);
            if (lines[first].length > 0 && clearBackground) {
                // Two line heights are cleared when another line follows, which covers the 3-pixel
                // gap. Empty lines clear nothing but still advance y.
                final int rows = (first < length - 1 && drawnLines < maxLines - 1) ? 2 : 1;
                graphics.fillRect(0, y, 208, font.lineHeight() * rows);
            }
            ++drawnLines;
            font.drawChars(graphics, lines[first], 0, lines[first].length, lineX, y, 20);
            y += font.lineHeight() + 3;
            ++first;
        }
        return y;
    }

    /**
     * An empty text returns one empty line, so the result always holds at least one line.
     */
    public static char[][] wrapText(final Animation font, final char[] text, final int maxWidth, final char[][] args) {
        char[] chars = text;
        // "$n" is replaced by args[n]
        if (args != null && args.length > 0) {
            int copiedUpTo = 0;
            final int length = text.length;
            final StringBuffer sb = new StringBuffer();
            boolean afterDollar = false;
            for (int i = 0; i < length; ++i) {
                final char c = text[i];
                if (c != '$') {
                    if (afterDollar && c >= '0' && c <= '9' && c - '0' < args.length) {
                        // The count stops one short of i, so the '$' itself is dropped: "a$0b"
                        // with args {"X"} gives "aXb". A '$' not followed by a digit below
                        // args.length stays in the text.
                        final int plainCount = i - 1 - copiedUpTo;
                        if (text.length != 0) {
                            sb.append(text, copiedUpTo, plainCount);
                        }
                        final char[] arg = args[c - '0'];
                        if (arg.length != 0) {
                            sb.append(arg, 0, arg.length);
                        }
                        copiedUpTo = i + 1;
                        afterDollar = false;
                    }
                }
                else {
                    afterDollar = true;
                }
            }
            final int rest = length - copiedUpTo;
            if (text.length != 0) {
                sb.append(text, copiedUpTo, rest);
            }
            chars = new char[sb.length()];
            if (sb.length() != 0) {
                sb.getChars(0, sb.length(), chars, 0);
            }
        }
        final int length = chars.length;
        final Vector lines = new Vector(10);
        if (chars.length != 0) {
            int breakLength = 0;
            int breakIndex = 0;
            int lineStart = 0;
            StringBuffer sb = new StringBuffer();
            for (int k = 0; k < length; ++k) {
                final char c = chars[k];
                boolean lineDone = false;
                // Newlines, U+0082 and soft hyphens U+00AD are never copied into a line. The last
                // two only mark places where a word may be split.
                if (c != '\n' && c != '\u0082' && c != '\u0082' && c != '\u00ad') {
                    sb.append(c);
                }
                // Width is tested only at spaces, newlines and the last character, on everything
                // gathered since the line start.
                if (c == ' ' || k == length - 1 || c == '\n') {
                    int wordLength = sb.length();
                    if (c == ' ') {
                        // A trailing space is left out of the measured width.
                        wordLength--;
                    }
                    final char[] current = new char[wordLength];
                    if (wordLength != 0) {
                        sb.getChars(0, wordLength, current, 0);
                    }
                    if (font.charsWidth(current, 0, wordLength) > maxWidth) {
                        if (breakIndex == 0) {
                            // no earlier space on this line: break at a soft hyphen or cut the word
                            int tail = 0;
                            boolean split = false;
                            for (int back = 0; back < k - lineStart - breakIndex; ++back) {
                                if (chars[k - back] != '\u0082' && chars[k - back] != '\u0082' && chars[k - back] != '\u00ad') {
                                    ++tail;
                                }
                                else if (chars[k - back] == '\u00ad') {
                                    final char[] hyphen = { '-' };
                                    // A soft hyphen split is taken only if the text before it plus
                                    // a '-' fits.
                                    if (maxWidth - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(current, 0, sb.length() - tail)) {
                                        sb.delete(sb.length() - tail, sb.length());
                                        split = true;
                                        k -= back;
                                        sb.append('-');
                                        break;
                                    }
                                }
                                else if (font.charsWidth(current, 0, sb.length() - tail) <= maxWidth) {
                                    split = true;
                                    sb.delete(sb.length() - tail, sb.length());
                                    k -= back;
                                    break;
                                }
                            }
                            if (!split) {
                                for (int cut = breakIndex; cut < sb.length() - breakLength - 1; ++cut) {
                                    if (font.charsWidth(current, 0, cut) > maxWidth) {
                                        sb.delete(cut - 1, k - lineStart + 1);
                                        k = lineStart + (cut - 1) - 1;
                                    }
                                }
                            }
                        }
                        else {
                            // Rewinding k to the last space makes the scan resume right after it
                            // on the next line.
                            k = breakIndex;
                            sb.delete(breakLength, sb.length());
                        }
                        lineDone = true;
                    }
                    else if (k != length - 1 && c != '\n') {
                        // breakLength excludes the space. A breakIndex of 0 stands for no break
                        // point on this line.
                        breakLength = sb.length() - 1;
                        breakIndex = k;
                    }
                    else {
                        lineDone = true;
                    }
                }
                if (lineDone) {
                    final int lineLength = sb.length();
                    final char[] line = new char[lineLength];
                    if (lineLength != 0) {
                        sb.getChars(0, lineLength, line, 0);
                    }
                    sb = new StringBuffer();
                    lines.addElement(line);
                    lineStart = k + 1;
                    breakLength = 0;
                    breakIndex = 0;
                }
            }
        }
        else {
            lines.addElement(chars);
        }
        final char[][] result = new char[lines.size()][];
        for (int i = 0; i < lines.size(); ++i) {
            result[i] = (char[]) lines.elementAt(i);
        }
        return result;
    }

    /**
     * bitStream lists cell ids, and cellBase gives each cell's length. The result is {position,
     * key} for the first entry whose cell matches, whose key is in keys and whose position lies
     * strictly between 0 and offset + range. It is null if none does.
     */
    private int[] searchPattern(final int[] keys, final int range, int cellIndex, int offset) {
        final int length = this.bitStream.length;
        byte cell = this.bitStream[cellIndex];
        int cellSize = this.cellBase[cell];
        // Past the end of bitStream, the last cell's size keeps being subtracted. cellBase values
        // must be positive or this loop does not end.
        while (offset > cellSize) {
            offset -= cellSize;
            if (++cellIndex < length) {
                cell = this.bitStream[cellIndex];
                cellSize = this.cellBase[cell];
            }
        }
        final int entryCount = this.keyValues.length;
        int position = -offset;
        final int limit = offset + range;
        while (cellIndex < length && position < range) {
            // Within one cell, entries are tried in table order, not by distance.
            for (int k = 0; k < entryCount; ++k) {
                if (this.hudBytes[k] == cell) {
                    final byte key = this.keyValues[k];
                    int match = -1;
                    for (int m = 0; m < keys.length; ++m) {
                        if (keys[m] == key) {
                            match = m;
                            break;
                        }
                    }
                    if (match != -1) {
                        final int found = position + this.colorTable[k];
                        if (found > 0 && found < limit) {
                            return new int[] { found, keys[match] };
                        }
                    }
                }
            }
            position += cellSize;
            if (++cellIndex < length) {
                cell = this.bitStream[cellIndex];
                cellSize = this.cellBase[cell];
            }
        }
        return null;
    }

    /**
     * Returns indexes 0 to 5 ordered by value, highest first. Only strictly smaller values swap,
     * so ties keep the lower index first. The source arrays need at least 6 entries.
     */
    private short[] sortedOrder(final boolean current) {
        final short[] order = new short[6];
        final int[] values = new int[6];
        if (current) {
            for (short n = 0; n < 6; ++n) {
                if (!this.altCounting) {
                    values[n] = this.demoData[n];
                }
                else {
                    values[n] = this.frameIndexes[n];
                }
            }
        }
        else {
            System.arraycopy(this.bonusTable, 0, values, 0, 6);
        }
        for (short n = 0; n < 6; ++n) {
            order[n] = n;
        }
        // bubble sort, descending by value
        for (short pass = 0; pass < values.length; ++pass) {
            for (short j = 0; j < values.length - 1; ++j) {
                if (values[j] < values[j + 1]) {
                    final int value = values[j + 1];
                    values[j + 1] = values[j];
                    values[j] = value;
                    final short index = order[j + 1];
                    order[j + 1] = order[j];
                    order[j] = index;
                }
            }
        }
        // pageIndex becomes altCount's place in the order, counted from the end when current is
        // false. If altCount is outside 0 to 5, pageIndex keeps its old value.
        for (int i = 0; i < order.length; ++i) {
            if (order[i] == this.altCount) {
                if (!current) {
                    this.pageIndex = order.length - (i + 1);
                }
                else {
                    this.pageIndex = i;
                }
                break;
            }
        }
        return order;
    }
}
