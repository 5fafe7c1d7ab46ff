/*
 * GameView is a GameCanvas run as a Runnable that holds the game's shared state and a set of
 * helpers working on it. Availability checks walk two flag tables up a parent chain. Small
 * int-array vector helpers feed the row-to-depth ray test and the moving-box sweep test. wrapText
 * builds dialog pages for setDialogText. Options and progress are serialized into record stores
 * "b" and "a" through saveRecord, and both saves are refused until dataLoaded is true. sortedOrder
 * ranks six entries and records where rowIndex lands.
 */
package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class GameView extends GameCanvas implements Runnable {

    private volatile boolean running;
    volatile int state;
    /**
     * Starts at -1 and is written as the last int of the progress record.
     */
    private static int lastSavedSlot = -1;
    /**
     * Divisor in intersectRow's row-to-ray mapping, so it must be non-zero whenever that runs.
     */
    static int viewRows;
    static int cameraHeight;
    private Vector entries;
    private int counter;
    private int[] scratch;
    private char[][] lines;
    /**
     * Per-segment radius for intersectRow: zero means a straight segment, and the sign chooses
     * which of the two circle crossings is used.
     */
    private int[] curveRadii;
    private boolean initialized;
    /**
     * Indexed by the codes read from byteFrame and gives the span length of each code, which
     * findSymbol uses to step through positions.
     */
    private int[] codeLengths;
    private short[] indexes;
    private int[] order;
    private boolean levelUnlocked;
    /**
     * Its first six values are the ranking keys when sortedOrder is called with false.
     */
    private int[] defaultValues;
    private boolean dirty;
    /**
     * Rank of rowIndex, written by sortedOrder.
     */
    private int itemCount3;
    private int frame;
    private boolean locked;
    /**
     * Sequence of codes that findSymbol walks, each covering codeLengths[code] positions.
     */
    private byte[] byteFrame;
    /**
     * Parallel to blockData and elementPositions: for table entry i, the code it belongs to, the
     * symbol it carries, and its offset inside that code's span.
     */
    private byte[] byteTableU;
    private int[] elementPositions;
    private byte[] blockData;
    private int animTimer;
    private BitmapFont smallFont;
    private char[][] dialogPages;
    /**
     * Written first in the progress record, so it must be non-null when saveProgress runs.
     */
    private char[] pendingText;
    private int lineHeight;
    private int finishTimer;
    /**
     * Gate for saveOptions and saveProgress: while false, both return false and write nothing.
     */
    public boolean dataLoaded;
    public boolean soundOn;
    BitmapFont arrowSprites;
    int cursorX;
    int bonusIndex;
    int currentStep;
    int bonus;
    boolean inverted;
    /**
     * Parallel to keyNames; each pair is saved as a name string and an int value.
     */
    int[] keyValues;
    char[][] keyNames;
    /**
     * Sixteen rows saved together with the matching strings of dialogScripts.
     */
    int[][] difficultyScores;
    char[][][] dialogScripts;
    char[] auxText;
    /**
     * Set to true whenever saveOptions does not store the options.
     */
    boolean aFlag;
    int focusId;
    int delay;
    int[] heroSpeeds;
    short[] heroFlags;
    int[] altTimes;
    /**
     * Sixteen rows of which exactly four ints each are saved.
     */
    int[][] rallyTable;
    int[] primaryValues;
    int rowIndex;
    int bonusSeconds;
    int languageIndex;
    String creditsText;
    int axisX;
    String helpTitle;
    /**
     * Bit 1 marks an entry as set, bit 4 blocks it, and bit 2 is added to override entries that
     * isAvailable finds available.
     */
    int[] overrideFlags;
    int[] itemFlags;

    // Bit 0x8000000 selects the override table; an entry that is not set itself inherits from its parent.
    public final boolean isAvailable(int i) {
        boolean override = (i & 0x8000000) != 0;
        // Clears only the selector bit, so for example 0x8000005 gives index 5 looked up in
        // overrideFlags.
        int index = i & 0xf7ffffff;
        int[] flags;
        if (!override) {
            flags = this.itemFlags;
        } else {
            flags = overrideFlags;
        }
        // An override entry counts as available as soon as its plain counterpart is. The recursive
        // call drops the selector bit, so it reads itemFlags, and this early return leaves bit 2
        // unmarked.
        if (override && isAvailable(index)) {
            return true;
        }
        // Needs bit 1 set and bit 4 clear.
        boolean available = (flags[index] & 1) != 0 && (flags[index] & 4) == 0;
        if (!available) {
            // Climbs to the parent, where -1 stops the climb. The recursion keeps the selector bit
            // so the parent is read from the same table.
            index = parentOf(index);
            if (index != -1) {
                available = isAvailable(index | i & 0x8000000);
            }
        }
        // index may now be the parent rather than the entry asked for, so the mark can land on the
        // ancestor that resolved the lookup.
        if (override && available) {
            overrideFlags[index] |= 2;
        }
        return available;
    }

    /**
     * Wraps the text to width 120 with smallFont, which must already be set, and stores both
     * timers.
     */
    private void setDialogText(final char[] array, final int finishTimer, final char[][] array2, final int animTimer) {
        this.dialogPages = wrapText(this.smallFont, array, 120, null);
        this.finishTimer = finishTimer;
        this.animTimer = animTimer;
    }

    /**
     * Returns a new array with array followed by array2; neither input changes.
     */
    protected final char[] concat(final char[] array, final char[] array2) {
        final char[] array3 = new char[array.length + array2.length];
        System.arraycopy(array, 0, array3, 0, array.length);
        System.arraycopy(array2, 0, array3, array.length, array2.length);
        return array3;
    }

    /**
     * Sums componentwise into out and returns it. out may be a or b, because each component is
     * read before it is written.
     */
    public static int[] add2(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
        return out;
    }

    /**
     * Same aliasing rule as add2; intersectRow relies on it by passing an input as out.
     */
    public static int[] sub2(int[] a, int[] b, int[] out) {
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
        return out;
    }

    public static int[] sub3(int[] a, int[] b, int[] out) {
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
        out[2] = a[2] - b[2];
        return out;
    }

    public static int[] add3(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
        out[2] = a[2] + b[2];
        return out;
    }

    /**
     * Each component goes through mul with factor; out may be v.
     */
    public static int[] scale3(int[] v, int factor, int[] out) {
        out[0] = mul(v[0], factor);
        out[1] = mul(v[1], factor);
        out[2] = mul(v[2], factor);
        return out;
    }

    public static int[] scale2(int[] v, int factor, int[] out) {
        out[0] = mul(v[0], factor);
        out[1] = mul(v[1], factor);
        return out;
    }

    // Rotation around the x axis.
    public static int[] rotateX(int[] v, int angle, int[] out) {
        int sinA = sin(angle);
        int cosA = cos(angle);
        // The new y is held in a local because out may be v and v[1] is still needed for out[2].
        // out[0] is never written, so unless out is v its x must already hold the right value.
        int y = mul(v[1], cosA) - mul(v[2], sinA);
        out[2] = mul(v[1], sinA) + mul(v[2], cosA);
        out[1] = y;
        return out;
    }

    // Rotation around the y axis.
    public static int[] rotateY(int[] v, int angle, int[] out) {
        int sinA = sin(angle);
        int cosA = cos(angle);
        // Like rotateX, the temporary protects the aliased case. out[1] is never written here.
        int z = mul(v[2], cosA) - mul(v[0], sinA);
        out[0] = mul(v[2], sinA) + mul(v[0], cosA);
        out[2] = z;
        return out;
    }

    public static int[] copy3(int[] v) {
        // The copy comes from obtainVector, the same source intersectRow takes vectors from and
        // returns them with releaseVector.
        int[] copy = obtainVector();
        copy[0] = v[0];
        copy[1] = v[1];
        copy[2] = v[2];
        return copy;
    }

    /**
     * Size changes are ignored; nothing here recomputes layout.
     */
    public final void sizeChanged(int w, int h) {}

    /**
     * All three values go into the progress record. The two strings are written with writeUTF, so
     * a null in either one makes saveProgress fail and return false.
     */
    protected final void setInfo(int axisX, String creditsText, String helpTitle) {
        this.axisX = axisX;
        this.creditsText = creditsText;
        this.helpTitle = helpTitle;
    }

    // Depth at which the view ray of a screen row meets the segment; -1 when it does not.
    private int intersectRow(int row, int segment, int[] from, int[] to, int[] normal) {
        if (curveRadii[segment] != 0) {
            // Curved segment: a circle in the y-z plane centred at from moved radius along normal,
            // intersected with the view ray of this row.
            int[] centerVector = obtainVector();
            int radius = curveRadii[segment];
            int[] offset = scale3(normal, radius, obtainVector());
            int[] center = add3(from, offset, centerVector);
            int[] near = vectorOf(0, cameraHeight, 0);
            // The ray runs from the camera at height cameraHeight to a point 16384 ahead. (row <<
            // 15) / viewRows goes from 0 to 32768, so row 0 aims up by 16384. With viewRows 160
            // and row 80 the term is 16384 and the ray is level.
            int[] far = vectorOf(0, cameraHeight + 16384 - (row << 15) / viewRows, 16384);
            // Both ray points are moved into the circle's frame in place, so p1 and p2 are the
            // same arrays as near and far.
            int[] p1 = sub3(near, center, near);
            int[] p2 = sub3(far, center, far);
            int dz = p2[2] - p1[2];
            int dy = p2[1] - p1[1];
            int dist = sqrt(mul(dz, dz) + mul(dy, dy));
            // cross and disc follow the standard line-circle intersection: the line meets the
            // circle when r² times the squared segment length is at least the squared cross
            // product.
            int cross = mul(p1[2], p2[1]) - mul(p2[2], p1[1]);
            int distSq = mul(dist, dist);
            int disc = mul(mul(radius, radius), distSq) - mul(cross, cross);
            int result;
            if (disc >= 0) {
                if (disc != 0) {
                    // Sign of dy, with zero treated as positive.
                    int sign = 4096;
                    if (dy < 0) {
                        sign = -4096;
                    }
                    int a1 = mul(cross, dy);
                    int a2 = mul(sign, dz);
                    int root = sqrt(disc);
                    int z1 = center[2] + div(a1 + mul(a2, root), distSq);
                    result = center[2] + div(a1 - mul(a2, root), distSq);
                    // A positive radius keeps the larger z of the two crossings; zero or negative
                    // keeps the smaller.
                    if (radius > 0 ? z1 > result : z1 <= result) {
                        result = z1;
                    }
                } else {
                    // Zero discriminant means the ray grazes the circle, so there is a single
                    // crossing.
                    result = div(mul(cross, dy), distSq) + center[2];
                }
            } else {
                result = -1;
            }
            // Releasing center, offset, p1 and p2 returns all four obtained vectors, since p1 and
            // p2 alias near and far and center aliases centerVector.
            releaseVector(center);
            releaseVector(offset);
            releaseVector(p1);
            releaseVector(p2);
            return result;
        }
        // A level segment needs no intersection; rowDistance supplies the depth for the row.
        if (from[1] == to[1]) {
            return rowDistance(row, 0);
        }
        // cameraHeight cancels out, leaving the ray's y direction relative to the camera: 16384
        // for row 0, down to -16384 at the last row.
        int rayY = cameraHeight + 16384 - (row << 15) / viewRows - cameraHeight;
        int base = mul(-16384, cameraHeight);
        int dy = to[1] - from[1];
        int dz = from[2] - to[2];
        int c = mul(dy, from[2]) + mul(dz, from[1]);
        int d = mul(rayY, dz) - mul(dy, -16384);
        // d is zero when the ray is parallel to the segment's line, and that gives -1.
        if (d != 0) {
            return div(mul(dz, base) - mul(-16384, c), d);
        }
        return -1;
    }

    // Fraction of the move (4096 = whole move) at which two moving boxes first touch; -1 if they do not.
    public static final int sweepTime(int[] targetA, int[] posA, int[] sizeA, int[] targetB, int[] posB, int[] sizeB) {
        int[] moveA = new int[2];
        sub2(targetA, posA, moveA);
        int[] moveB = new int[2];
        sub2(targetB, posB, moveB);
        int[] relative = new int[2];
        // B's motion relative to A, so A can be treated as standing still.
        sub2(moveB, moveA, relative);
        int[] entry = vector2Of(0, 0);
        int[] exit = vector2Of(4096, 4096);
        // Boxes that already overlap return -1, not 0.
        if (!rectsOverlap(posA[0], posA[1], sizeA[0], sizeA[1], posB[0], posB[1], sizeB[0], sizeB[1])) {
            for (int i = 0; i < 2; i++) {
                int minA = posA[i];
                int maxA = minA + sizeA[i];
                int minB = posB[i];
                int maxB = minB + sizeB[i];
                int v = relative[i];
                if (v != 0) {
                    // On this axis, if B lies wholly before A it can only meet A while moving
                    // forward; if B overlaps A on this axis the entry time stays 0.
                    if (minB < maxA) {
                        if (maxB <= minA) {
                            if (v > 0) {
                                entry[i] = div(minA - maxB, v);
                            } else {
                                entry[i] = Integer.MAX_VALUE;
                            }
                        }
                    } else if (v < 0) {
                        entry[i] = div(maxA - minB, v);
                    } else {
                        entry[i] = Integer.MAX_VALUE;
                    }
                    if (maxB > minA && v < 0) {
                        exit[i] = div(minA - maxB, v);
                    } else if (minB < maxA && v > 0) {
                        exit[i] = div(maxA - minB, v);
                    }
                } else {
                    // With no relative motion on this axis, the boxes either always overlap there
                    // or never meet.
                    boolean overlapping = minB < maxA && maxB > minA;
                    if (!overlapping) {
                        entry[i] = Integer.MAX_VALUE;
                    }
                }
            }
            // The latest axis entry is the first moment of contact. It counts only if it comes
            // before the earliest exit and within the move. In the example above that is half the
            // move, if the other axis already overlaps.
            int max = Math.max(entry[0], entry[1]);
            if (max <= Math.min(exit[0], exit[1]) && max <= 4096) {
                return max;
            }
        }
        return -1;
    }

    private int[] findSymbol(final int[] symbols, final int span, int start, int offset) {
        final int length = this.byteFrame.length;
        byte code = this.byteFrame[start];
        int codeLength = this.codeLengths[code];
        // Skips whole codes until offset falls inside the code at start. Past the end of
        // byteFrame, the last code's length keeps being subtracted.
        while (offset > codeLength) {
            offset -= codeLength;
            if (++start < length) {
                code = this.byteFrame[start];
                codeLength = this.codeLengths[code];
            }
        }
        // position is where the current code begins relative to the requested offset, so it starts
        // at zero or below.
        int position = -offset;
        final int length2 = this.blockData.length;
        final int end = offset + span;
        while (start < length && position < span) {
            // Every table entry belonging to the current code is checked in table order, and the
            // first one whose symbol is in symbols and whose position lies inside (0, end) is
            // returned as {position, symbol}. The loop returns null if nothing qualifies.
            for (int i = 0; i < length2; ++i) {
                if (this.byteTableU[i] == code) {
                    final byte symbol = this.blockData[i];
                    int found = -1;
                    for (int j = 0; j < symbols.length; ++j) {
                        if (symbols[j] == symbol) {
                            found = j;
                            break;
                        }
                    }
                    if (found != -1) {
                        final int n11 = position + this.elementPositions[i];
                        if (n11 > 0 && n11 < end) {
                            return new int[] { n11, symbols[found] };
                        }
                    }
                }
            }
            position += codeLength;
            if (++start < length) {
                code = this.byteFrame[start];
                codeLength = this.codeLengths[code];
            }
        }
        return null;
    }

    // Replaces "$0".."$9" with the given arguments, then breaks the text into lines no wider than maxWidth.
    public static char[][] wrapText(final BitmapFont font, char[] array, final int maxWidth, final char[][] array2) {
        // Substitution runs only when arguments are given. For example, "Hello $0!" with {"Bob"}
        // copies "Hello " (count 6 drops the '$'), then "Bob", then the rest from start 8, giving
        // "Hello Bob!". Digits with no matching argument stay as typed.
        if (array2 != null && array2.length > 0) {
            int length = array.length;
            StringBuffer sb = new StringBuffer();
            boolean afterDollar = false;
            int start = 0;
            for (int i = 0; i < length; i++) {
                char c = array[i];
                if (c != '$') {
                    if (afterDollar && c >= '0' && c <= '9' && c - 48 < array2.length) {
                        int count = i - 1 - start;
                        if (array.length != 0) {
                            sb.append(array, start, count);
                        }
                        final char[] array3 = array2[c - 48];
                        if (array3.length != 0) {
                            sb.append(array3, 0, array3.length);
                        }
                        afterDollar = false;
                        start = i + 1;
                    }
                } else {
                    afterDollar = true;
                }
            }
            int rest = length - start;
            if (array.length != 0) {
                sb.append(array, start, rest);
            }
            array = new char[sb.length()];
            if (sb.length() != 0) {
                sb.getChars(0, sb.length(), array, 0);
            }
        }
        final int n4 = array.length;
        final Vector vector = new Vector(10);
        if (array.length != 0) {
            int lastSpace = 0;
            int lineStart = 0;
            StringBuffer sb = new StringBuffer();
            int lastSpaceLength = 0;
            for (int k = 0; k < n4; k++) {
                boolean lineDone = false;
                char c = array[k];
                if (c != '\n' && c != '\u0082' && c != '\u0082' && c != '\u00ad') {
                    sb.append(c);
                }
                // A line is measured at each space, at a newline and at the last character, with a
                // trailing space left out of the width.
                if (c == ' ' || k == n4 - 1 || c == '\n') {
                    int length = sb.length();
                    if (c == ' ') {
                        --length;
                    }
                    final char[] array4 = new char[length];
                    if (length != 0) {
                        sb.getChars(0, length, array4, 0);
                    }
                    if (font.charsWidth(array4, 0, length) > maxWidth) {
                        if (lastSpace == 0) {
                            int n9 = 0;
                            boolean broken = false;
                            for (int l = 0; l < k - lineStart - lastSpace; ++l) {
                                if (array[k - l] != '\u0082' && array[k - l] != '\u0082' && array[k - l] != '\u00ad') {
                                    ++n9;
                                } else if (array[k - l] == '\u00ad') {
                                    final char[] array5 = { '-' };
                                    if (maxWidth - font.charsWidth(array5, 0, array5.length) >= font.charsWidth(array4, 0, sb.length() - n9)) {
                                        sb.delete(sb.length() - n9, sb.length());
                                        broken = true;
                                        sb.append('-');
                                        k -= l;
                                        break;
                                    }
                                } else if (font.charsWidth(array4, 0, sb.length() - n9) <= maxWidth) {
                                    k -= l;
                                    sb.delete(sb.length() - n9, sb.length());
                                    broken = true;
                                    break;
                                }
                            }
                            if (!broken) {
                                for (int length3 = lastSpace; length3 < sb.length() - lastSpaceLength - 1; ++length3) {
                                    if (font.charsWidth(array4, 0, length3) > maxWidth) {
                                        sb.delete(length3 - 1, k - lineStart + 1);
                                        k = lineStart + (length3 - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            // Falls back to the last space that fitted; the line ends there and
                            // scanning resumes right after that space.
                            sb.delete(lastSpaceLength, sb.length());
                            k = lastSpace;
                        }
                        lineDone = true;
                    } else if (k != n4 - 1 && c != '\n') {
                        // The line still fits, so this space is remembered as the next fallback
                        // break.
                        lastSpaceLength = sb.length() - 1;
                        lastSpace = k;
                    } else {
                        lineDone = true;
                    }
                }
                if (lineDone) {
                    final int length4 = sb.length();
                    final char[] array6 = new char[length4];
                    if (length4 != 0) {
                        sb.getChars(0, length4, array6, 0);
                    }
                    lastSpaceLength = 0;
                    // After a break, lineStart and the fallback space reset so the next line is
                    // measured from k + 1.
                    lineStart = k + 1;
                    sb = new StringBuffer();
                    vector.addElement(array6);
                    lastSpace = 0;
                }
            }
        } else {
            // Empty text still yields one empty line.
            vector.addElement(array);
        }
        final char[][] array7 = new char[vector.size()][];
        for (int n10 = 0; n10 < vector.size(); ++n10) {
            array7[n10] = (char[]) vector.elementAt(n10);
        }
        return array7;
    }

    /**
     * Returns record 1 of the named store, or null if the store does not exist (it is not created
     * here) or any step fails. The store is closed in every case.
     */
    public static byte[] loadRecord(final String s) {
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            try {
                return open.getRecord(1);
            }
            finally {
                open.closeRecordStore();
            }
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static boolean saveRecord(final byte[] array, final String s) {
        try {
            try {
                // The old store is deleted first, so the new one is normally empty and addRecord
                // creates record 1, which loadRecord reads back. setRecord is used only when the
                // delete failed and the store still holds records.
                RecordStore.deleteRecordStore(s);
            }
            catch (Exception ex) {}
            final RecordStore open = RecordStore.openRecordStore(s, true);
            try {
                if (open.getNumRecords() == 0) {
                    open.addRecord(array, 0, array.length);
                }
                else {
                    open.setRecord(1, array, 0, array.length);
                }
            }
            finally {
                open.closeRecordStore();
            }
            return true;
        }
        catch (Exception ex2) {
            return false;
        }
    }

    final boolean saveOptions(final int length) {
        boolean flagValue;
        // Values above 4 or data not yet loaded refuse the save. The record holds soundOn then
        // languageIndex in store "b".
        if (length > 4 || !dataLoaded) {
            flagValue = false;
        }
        else {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream stream = new DataOutputStream(bytes);
            boolean a = false;
            try {
                try {
                    stream.writeBoolean(soundOn);
                    stream.writeInt(languageIndex);
                    stream.flush();
                    a = saveRecord(bytes.toByteArray(), "b");
                }
                finally {
                    stream.close();
                }
            }
            catch (Exception ex) {}
            flagValue = a;
        }
        aFlag = !flagValue;
        return flagValue;
    }

    /**
     * Writes the whole progress into store "a" in a fixed field order that any reader must follow
     * exactly. Any exception, such as a null string, is swallowed, and false is returned.
     */
    public final boolean saveProgress(final int length) {
        if (length > 4 || !dataLoaded) {
            return false;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream stream = new DataOutputStream(bytes);
        boolean saved = false;
        try {
            try {
                stream.writeUTF(new String(pendingText));
                int length2 = 0;
                // A null keyValues is saved as an empty list. Otherwise keyNames needs at least as
                // many entries.
                if (this.keyValues != null) {
                    length2 = this.keyValues.length;
                }
                stream.writeInt(length2);
                for (int i = 0; i < ((this.keyValues != null) ? keyValues.length : 0); ++i) {
                    stream.writeUTF(new String(this.keyNames[i]));
                    stream.writeInt(keyValues[i]);
                }
                // Only row 0's length is stored as a count. All sixteen rows are then written back
                // to back with no counts of their own, each score preceded by the matching
                // dialogScripts string.
                int firstCount = 0;
                if (this.difficultyScores[0] != null) {
                    firstCount = difficultyScores[0].length;
                }
                stream.writeInt(firstCount);
                for (int j = 0; j < 16; ++j) {
                    for (int k = 0; k < ((difficultyScores[j] != null) ? difficultyScores[j].length : 0); ++k) {
                        stream.writeUTF(new String(dialogScripts[j][k]));
                        stream.writeInt(difficultyScores[j][k]);
                    }
                }
                for (int j = 0; j < 16; ++j) {
                    final int[] row = rallyTable[j];
                    for (int k = 0; k < 4; ++k) {
                        stream.writeInt(row[k]);
                    }
                }
                stream.writeUTF(new String(this.getTruncatedText(false)));
                stream.writeInt(axisX);
                stream.writeUTF(creditsText);
                stream.writeUTF(helpTitle);
                final int[] heroSpeeds = this.heroSpeeds;
                for (int l = 0; l < 16; ++l) {
                    stream.writeInt(heroSpeeds[l]);
                }
                stream.writeInt(focusId);
                stream.writeInt(delay);
                final short[] heroFlags = this.heroFlags;
                for (int n4 = 0; n4 < 6; ++n4) {
                    stream.writeShort(heroFlags[n4]);
                }
                final int[] primaryValues = this.primaryValues;
                final int[] altTimes = this.altTimes;
                for (int n5 = 0; n5 < 16; ++n5) {
                    stream.writeInt(primaryValues[n5]);
                    stream.writeInt(altTimes[n5]);
                }
                // The trailing ints are getCount, bonusIndex, bonusSeconds, currentStep and
                // lastSavedSlot, in that order.
                stream.writeInt(this.getCount());
                stream.writeInt(bonusIndex);
                stream.writeInt(bonusSeconds);
                stream.writeInt(currentStep);
                stream.writeInt(lastSavedSlot);
                stream.flush();
                saved = saveRecord(bytes.toByteArray(), "a");
            }
            finally {
                stream.close();
            }
        }
        catch (Exception ex) {}
        return saved;
    }

    private short[] sortedOrder(final boolean b) {
        final short[] array = new short[6];
        final int[] array2 = new int[6];
        // Keys come from indexes when levelUnlocked is set and from heroFlags otherwise; with
        // false they are the first six defaultValues.
        if (b) {
            for (short n = 0; n < 6; ++n) {
                if (levelUnlocked) {
                    array2[n] = indexes[n];
                }
                else {
                    array2[n] = heroFlags[n];
                }
            }
        }
        else {
            System.arraycopy(defaultValues, 0, array2, 0, 6);
        }
        for (short n2 = 0; n2 < array.length; ++n2) {
            array[n2] = n2;
        }
        // bubble sort, descending, carrying the original positions along
        for (short n3 = 0; n3 < array2.length; ++n3) {
            for (short n4 = 0; n4 < array2.length - 1; ++n4) {
                // Swaps happen only on a strict less-than, so equal keys keep their original
                // order.
                if (array2[n4] < array2[n4 + 1]) {
                    final int n5 = array2[n4 + 1];
                    array2[n4 + 1] = array2[n4];
                    array2[n4] = n5;
                    final short n6 = array[n4 + 1];
                    array[n4 + 1] = array[n4];
                    array[n4] = n6;
                }
            }
        }
        // Stores rowIndex's rank counted from the top for true and from the bottom for false, so
        // top rank 0 becomes 5. If rowIndex is not 0 to 5, itemCount3 is left unchanged.
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == rowIndex) {
                if (b) {
                    itemCount3 = i;
                }
                else {
                    itemCount3 = array.length - (i + 1);
                }
                return array;
            }
        }
        return array;
    }
}
