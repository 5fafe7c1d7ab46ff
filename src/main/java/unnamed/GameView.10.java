/*
 * Moves the player and the track forward one update at a time and prepares per-row data for
 * drawing a road seen in perspective. updatePlayer runs a small state machine on playerState
 * (cases 1, 2, 4 and 5). It measures the player against leaderPosition, cameraZ and the track
 * position that updateTrack keeps in segmentIndex and segmentOffset. updateTrack scrolls along a
 * looping list of segment types and fires position triggers. It then projects up to five segments
 * ahead into rowCenterX, rowStripe, rowScale, sprites, gate rectangles, marker rows and horizonY.
 * fillRoadside reads rowCenterX, rowScale and rowsDrawn, so it depends on updateTrack having
 * filled them for the current frame.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The running flag and keyStates are volatile, so a write from one thread is visible to another
 * thread that reads them.
 */
public final class GameView extends GameCanvas implements Runnable {
    private volatile boolean running;
    volatile int keyStates;
    /**
     * viewSize, cameraX, cameraHeight and cameraZ are static, so every instance shares one camera.
     * viewSize is both the number of projected rows and the width that sprites are centred on
     * through viewSize >> 1.
     */
    static int viewSize;
    static int cameraX;
    static int cameraHeight;
    static int cameraZ;
    private Vector messages;
    private boolean markerBActive;
    private int[] eventOffsets;
    private boolean playerClose;
    private boolean boostApplied;
    private char[][] textLines;
    private int[] segmentCurve;
    private boolean startMarkerPlaced;
    private int lateralDrift;
    private int[] segmentLengths;
    private short[] trackData;
    private long lastTime;
    private int gateCount;
    private long startTime;
    private int[] segmentHill;
    private int markerBStartRow;
    private boolean paused;
    private int frameCounter;
    private boolean finished;
    private int gateRectCount;
    private boolean markerAActive;
    private int markerBEndRow;
    private int climbStartProgress;
    private int tickCount;
    private int climbAcceleration;
    private int offsetX;
    private int energy;
    private byte[] trackSegments;
    private int heading;
    private SpriteImage[] sprites;
    /**
     * Per-row output of updateTrack, indexed by viewSize - row. Rows are written two apart, so
     * readers round a row down to an even index.
     */
    private short[] rowCenterX;
    private byte[] rowStripe;
    private byte[] rowScale;
    private int rowsDrawn;
    /**
     * Events are kept flat. segmentFirstEvent and segmentLastEvent give each segment type an
     * inclusive index range, with -1 meaning none. eventOffsets, eventTypes and eventX give each
     * event's distance into its segment, its kind and its sideways offset.
     */
    private byte[] eventTypes;
    private int[] eventX;
    private short[] segmentFirstEvent;
    private short[] segmentLastEvent;
    /**
     * Triggers are parallel arrays: the segment type, the offset within that segment, and the id
     * passed to fireTrigger.
     */
    private byte[] triggerSegment;
    private int[] triggerPosition;
    private byte[] triggerIds;
    /**
     * gateRectStart and gateRectEnd bound each gate's rectangles in gateRects, which holds six
     * ints per rectangle.
     */
    private short[] gateRectStart;
    private short[] gateRectEnd;
    private byte[] gateTypes;
    private int stateTimer;
    private int baseSpeed;
    private int acceleration;
    /**
     * A value of -1 means not yet captured. Case 4 of updatePlayer records the position and
     * progress here the first time it interpolates within section 0.
     */
    private int climbStartPosition;
    private int markerAStartRow;
    private int playerFrame;
    private int levelIndex;
    private int markerAEndRow;
    private int maxSpeed;
    private int brakeDistance;
    private int slowdownTimer;
    private int dragLevel;
    private int activeEvent;
    private int[] gateRects;
    private int playerCount;
    private int position;
    private int horizonY;
    int gameMode;
    int playerType;
    int throttle;
    int[] leaderPosition;
    int startMarkerOffset;
    int scrollSpeed;
    int displayedPosition;
    int totalTime;
    int racerCount;
    boolean playerVisible;
    int playerState;
    /**
     * Index 0 is the sideways coordinate, checked against ±16384. Index 1 is the distance along
     * the track, compared with cameraZ and leaderPosition[1].
     */
    int[] playerPosition;
    int[] previousPosition;
    int nextSegmentType;
    int[] sectionLengths;
    int segmentIndex;
    char[] inputText;
    int[] sectionThresholds;
    int climbProgress;
    int lean;
    int speed;
    int shake;
    int segmentOffset;
    int targetHeading;

    protected final void updatePlayer() {
        // Copied before any state moves the player, so previousPosition always holds the position
        // from the start of this call.
        System.arraycopy(playerPosition, 0, previousPosition, 0, 2);
        switch (playerState) {
            case 1:
                if (playerType == 0) {
                    // In state 1, while position is above zero, stateTimer counts down by
                    // scrollSpeed; once it reaches zero or below, the player switches to state 2.
                    if (position > 0) {
                        stateTimer -= scrollSpeed;
                        if (stateTimer <= 0) {
                            setPlayerState(2);
                        }
                    }
                    if (position < racerCount) {
                        // Energy changes by an eighth of throttle minus 102400. A throttle of
                        // 110592 adds 1024 and 94208 removes 1024. Energy is capped at 81920, and
                        // a negative value switches to state 3 and ends the update.
                        energy += (throttle - 102400) * 125 / 1000;
                        if (energy > 81920) {
                            energy = 81920;
                        }
                        if (energy < 0) {
                            setPlayerState(3);
                            return;
                        }
                    }
                }
                break;
            case 2:
                {
                    // Each update spent ahead of the leader takes 125 off slowdownTimer. When it
                    // runs out, maxSpeed loses 1% and the timer restarts at 500, so 202752 becomes
                    // 200724.
                    if (leaderPosition[1] < playerPosition[1]) {
                        slowdownTimer -= 125;
                    }
                    // One-time raise of maxSpeed while the player is less than 81920 beyond
                    // cameraZ; boostApplied stops it from repeating.
                    if (!boostApplied && cameraZ + 81920 > playerPosition[1]) {
                        maxSpeed = 202752;
                        boostApplied = true;
                    }
                    if (slowdownTimer <= 0) {
                        maxSpeed = maxSpeed * 99 / 100;
                        slowdownTimer = 500;
                    }
                    int playerZ = playerPosition[1];
                    // distance to the next segment, then slope and gradient of the current and next segment
                    int[] lookahead = new int[5];
                    int currentLength = currentSegmentLength();
                    // The player's lead over leaderPosition is compared with what is left of the
                    // segment at segmentIndex past segmentOffset. If the lead reaches past that
                    // segment, the following segment lengths are walked off, wrapping to 0, until
                    // the overshoot is zero or negative. In both cases lookahead[0] becomes the
                    // distance from the player to the end of the segment the player is in.
                    // Example: 10000 left, a lead of 15000 and a next segment of 20000 give an
                    // overshoot of 5000, then -15000, so lookahead[0] is 15000.
                    int relativeZ = playerZ - leaderPosition[1];
                    int remaining = currentLength - segmentOffset;
                    int index = this.segmentIndex;
                    if (relativeZ >= remaining) {
                        int overshoot;
                        byte type;
                        for (overshoot = relativeZ - remaining; overshoot > 0; overshoot -= segmentLengths[type]) {
                            index++;
                            if (index == trackSegments.length) {
                                index = 0;
                            }
                            type = trackSegments[index];
                        }
                        lookahead[0] = -overshoot;
                    } else {
                        lookahead[0] = remaining - relativeZ;
                    }
                    // lookahead[1] to lookahead[4] hold the slope type and gradient of the
                    // player's segment and then of the segment after it, again wrapping at the end
                    // of trackSegments.
                    byte type = trackSegments[index];
                    lookahead[1] = segmentSlopeType(type);
                    lookahead[2] = segmentGradient(type);
                    index++;
                    if (index == trackSegments.length) {
                        index = 0;
                    }
                    byte nextType = trackSegments[index];
                    lookahead[3] = segmentSlopeType(nextType);
                    lookahead[4] = segmentGradient(nextType);
                    int slope = lookahead[1];
                    int nextSlope = lookahead[3];
                    int distanceAhead = lookahead[0];
                    int decelerating = 0;
                    // When both segments have a slope type other than -1 and 15 and the segment
                    // end is within brakeDistance, the player moves by an eighth of baseSpeed plus
                    // a sixth of maxSpeed per gradient unit, and speed is left alone.
                    if (slope != -1 && slope != 15 && nextSlope != -1 && nextSlope != 15 && (nextSlope == -1 || nextSlope == 15 || distanceAhead <= brakeDistance)) {
                        if (slope != -1 && slope != 15) {
                            int step = maxSpeed / 6;
                            int delta = (baseSpeed + step * lookahead[2]) * 125;
                            playerPosition[1] += delta / 1000;
                        } else {
                            decelerating = 1;
                            int step = maxSpeed / 6;
                            int target = baseSpeed + step * lookahead[2];
                            speed = target + fixedMul(maxSpeed - target, fixedDiv(distanceAhead, brakeDistance));
                            playerPosition[1] += speed * 125 / 1000;
                        }
                    } else {
                        // Otherwise speed grows by an eighth of acceleration up to maxSpeed. The
                        // player then moves by an eighth of speed plus fixedMul(acceleration, 32).
                        speed += acceleration * 125 / 1000;
                        if (speed > maxSpeed) {
                            speed = maxSpeed;
                        }
                        playerPosition[1] += speed * 125 / 1000 + fixedMul(acceleration, 32);
                    }
                    // On a segment with a slope type, lean grows each update in a direction taken
                    // from the slope type's parity: slope 9 gives +1, so +307, and slope 8 gives
                    // -1, so -307. Its size is clamped to 857. Without a slope type, lean moves
                    // 307 back toward zero and never overshoots it.
                    if (slope != 15 && slope != -1) {
                        int direction = (slope - 7) % 2 * -2 + 1;
                        lean += direction * 307125 / 1000;
                        if (Math.abs(lean) > 857) {
                            lean = direction * 857;
                        }
                    } else if (lean <= 0) {
                        if (lean < 0) {
                            lean += 307;
                            if (lean > 0) {
                                lean = 0;
                            }
                        }
                    } else {
                        lean -= 307;
                        if (lean < 0) {
                            lean = 0;
                        }
                    }
                    // Player type 0 only updates displayedPosition, to position + 1 while ahead of
                    // the leader. Any other type drops back to state 1 once it is no longer ahead.
                    if (playerType == 0) {
                        if (leaderPosition[1] < playerPosition[1]) {
                            displayedPosition = position + 1;
                        } else {
                            displayedPosition = position;
                        }
                    } else if (leaderPosition[1] >= playerPosition[1]) {
                        setPlayerState(1);
                    }
                    // Falling within 16384 of cameraZ costs one place, never going below 0, and
                    // returns the player to state 1. Getting more than 331776 ahead also returns
                    // the player to state 1.
                    if (playerPosition[1] < cameraZ + 16384) {
                        position--;
                        if (position < 0) {
                            position = 0;
                        }
                        setPlayerState(1);
                    } else if (playerPosition[1] > cameraZ + 331776) {
                        setPlayerState(1);
                    }
                    // The frames for the brake-toward-target branch sit 7 after the lean frames.
                    int frame = leanFrame(lean);
                    if (decelerating != 0) {
                        frame += 7;
                    }
                    playerFrame = frame;
                    // playerClose is set below cameraZ + 165888, cleared from cameraZ + 221184,
                    // and left unchanged in between.
                    int z = playerPosition[1];
                    if (z >= cameraZ + 165888) {
                        if (z >= cameraZ + 221184) {
                            playerClose = false;
                            return;
                        }
                        break;
                    }
                    playerClose = true;
                    return;
                }
            case 4:
                // Case 4 does nothing in gameMode 1. Otherwise it finds the first of three
                // sections whose threshold is at least climbProgress, or section 3 once past all
                // of them. It sums the earlier sectionLengths into sectionStart, so both arrays
                // need at least four entries.
                if (gameMode != 1) {
                    int[] thresholds = this.sectionThresholds;
                    int section = 0;
                    int sectionStart = 0;
                    int progress = this.climbProgress;
                    int current;
                    while (true) {
                        if (section >= 3) {
                            current = 3;
                            break;
                        }
                        if (progress <= thresholds[section]) {
                            current = section;
                            break;
                        }
                        sectionStart += sectionLengths[section];
                        section++;
                    }
                    // Below 204800, speed grows by an eighth of climbAcceleration weighted by 4096
                    // - 204 * dragLevel; dragLevel 5 gives 3076.
                    if (speed < 204800) {
                        int factor = 4096 - 204 * dragLevel;
                        speed = fixedMul(climbAcceleration, factor) * 125 / 1000 + speed;
                    }
                    // While still below 204800 the position is simply integrated. From the call
                    // where speed reaches 204800, the position is placed by progress instead.
                    if (speed < 204800) {
                        playerPosition[1] += speed * 125 / 1000;
                        return;
                    }
                    int startProgress;
                    int startPosition;
                    // In section 0, interpolation starts from where the player stood the first
                    // time this point was reached. Later sections start at the previous threshold
                    // and offset 0.
                    if (current <= 0) {
                        if (this.climbStartPosition == -1) {
                            this.climbStartPosition = playerPosition[1];
                            this.climbStartProgress = progress;
                        }
                        startProgress = this.climbStartProgress;
                        startPosition = this.climbStartPosition;
                    } else {
                        startProgress = thresholds[current - 1];
                        startPosition = 0;
                    }
                    int span = thresholds[current] - startProgress;
                    // z is the section start plus a share of the rest of the section. That share
                    // is (progress - startProgress) shifted left 12 and divided by the threshold
                    // span, capped at 4096. Example: thresholds 100 and 300 with progress 200 in
                    // section 1 give 2048, half the cap.
                    int z = sectionStart + startPosition + fixedMul(sectionLengths[current] - startPosition, Math.min(4096, (progress - startProgress << 12) / span));
                    playerPosition[1] = z;
                }
                break;
            case 5:
                {
                    // State 5 loses 5120 of speed per update, down to 0. It also drifts sideways
                    // by fixedSin(lean) times the step. Leaving the range -16384 to 16384 sideways
                    // stops it, though this call still moves it forward.
                    speed -= 5120;
                    if (speed <= 0) {
                        speed = 0;
                    }
                    int step = speed * 125 / 1000;
                    int[] pos = playerPosition;
                    int x = pos[0] + fixedMul(fixedSin(lean), step);
                    pos[0] = x;
                    if (x >= -16384) {
                        if (x > 16384) {
                            speed = 0;
                        }
                    } else {
                        speed = 0;
                    }
                    playerPosition[1] += step;
                    playerFrame = 6;
                    if (playerType == 0) {
                        if (leaderPosition[1] < playerPosition[1]) {
                            displayedPosition = position + 1;
                        } else {
                            displayedPosition = position;
                        }
                    } else if (leaderPosition[1] >= playerPosition[1]) {
                        setPlayerState(1);
                    }
                    // Unlike state 2 there is no upper distance check: only dropping within 16384
                    // of cameraZ loses a place and ends the state.
                    if (playerPosition[1] < cameraZ + 16384) {
                        position--;
                        if (position < 0) {
                            position = 0;
                        }
                        setPlayerState(1);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Must run before anything reads the per-row arrays, rowsDrawn, the gate rectangles, the
     * marker rows or horizonY, since it resets and rebuilds all of them from the new camera
     * position.
     */
    protected final void updateTrack(int ticks) {
        int step = scrollSpeed;
        int triggerCount = triggerIds.length;
        int trackLength = trackSegments.length;
        int index = this.segmentIndex;
        // Triggers are checked from 20480 past segmentOffset. This loop carries that start point
        // across segment boundaries so that index and offset name the segment it falls in.
        int offset = this.segmentOffset + 20480;
        byte type = trackSegments[index];
        int length = segmentLengths[type];
        while (offset >= length) {
            index++;
            offset -= length;
            if (index < trackLength) {
                type = trackSegments[index];
                length = segmentLengths[type];
            }
        }
        // fire the triggers passed during this step
        int remaining = offset + step;
        // Each segment overlapped by the range offset to offset + scrollSpeed fires the triggers
        // on its type whose position is inside the overlap, with both ends inclusive. Example:
        // offset 5000, step 3000 and length 6000 scan 5000 to 6000, then 0 to 2000 of the next
        // segment. This walk stops at the end of trackSegments rather than wrapping.
        while (index < trackLength && remaining > 0) {
            int end = Math.min(length, remaining);
            for (int trigger = 0; trigger < triggerCount; trigger++) {
                if (triggerSegment[trigger] == type) {
                    int triggerAt = triggerPosition[trigger];
                    if (triggerAt >= offset && triggerAt <= end) {
                        fireTrigger(triggerIds[trigger], index);
                    }
                }
            }
            remaining -= length;
            index++;
            offset = 0;
            if (index == trackLength) {
                break;
            }
            type = trackSegments[index];
            length = segmentLengths[type];
        }
        // On a curved segment, targetHeading becomes heading plus the turn made so far, capped at
        // the full segment and negated for positive curves.
        this.segmentOffset += scrollSpeed;
        int currentLength = currentSegmentLength();
        if (segmentCurve[currentSegmentType()] != 0) {
            int curve = segmentCurve[currentSegmentType()];
            int radius = fixedMul(Math.abs(curve), 25735);
            int angle;
            if (this.segmentOffset >= currentLength) {
                angle = fixedDiv(fixedMul(currentLength, 25735), radius);
            } else {
                angle = fixedDiv(fixedMul(this.segmentOffset, 25735), radius);
            }
            if (curve > 0) {
                angle = -angle;
            }
            this.targetHeading = heading + angle;
        }
        // Crossing a segment end commits targetHeading to heading if the segment just left was
        // curved, and moves segmentIndex on, wrapping to 0. It repeats if one step crosses several
        // segments.
        for (; this.segmentOffset >= currentLength; currentLength = currentSegmentLength()) {
            this.segmentOffset -= currentLength;
            if (segmentCurve[currentSegmentType()] != 0) {
                heading = this.targetHeading;
            }
            for (int n = 0; n < 1; n++) {
                this.segmentIndex++;
                if (this.segmentIndex == trackSegments.length) {
                    this.segmentIndex = 0;
                }
            }
        }
        cameraZ += scrollSpeed;
        cameraX = leaderPosition[0];
        // shake is passed through fixedMul with -3276, which flips its sign each update, until
        // shake >> 12 is zero; then it is cleared.
        if (shake >> 12 != 0) {
            shake = fixedMul(shake, -3276);
        } else {
            shake = 0;
        }
        // nextSegmentType is left unchanged while the current segment is the last one.
        int next = this.segmentIndex + 1;
        if (next < trackSegments.length) {
            nextSegmentType = segmentSlopeType(trackSegments[next]);
        }
        // Reset every frame. A marker row of -1 means no marker boundary was met in this frame's
        // rows.
        gateCount = 0;
        gateRectCount = 0;
        markerAEndRow = -1;
        markerAStartRow = -1;
        markerBEndRow = -1;
        markerBStartRow = -1;
        // These form the local frame for the walk ahead. The axes are turned after each hill or
        // curve segment, and start marks the current segment's start point, 16384 ahead at first.
        int[] riseAxis = newVector(4096, 0, 0);
        int[] sideAxis = newVector(0, 4096, 0);
        int[] forwardAxis = newVector(0, 0, 4096);
        int[] start = allocVector();
        start[0] = 0;
        start[1] = 0;
        start[2] = 16384;
        int drawIndex = this.segmentIndex;
        int row = viewSize;
        int depth = 16384;
        int travelled = 0;
        int clamped = 0;
        int segmentsDrawn = 0;
        int segOffset = this.segmentOffset;
        byte eventSegment = trackSegments[drawIndex];
        byte firstType = trackSegments[drawIndex];
        int segmentRemaining = segmentLengths[firstType] - this.segmentOffset;
        // Events are walked separately from geometry. eventBase is the distance from the camera's
        // place on the track to the start of eventSegment, so it begins at minus segmentOffset.
        int eventBase = -this.segmentOffset;
        int eventTrackIndex = this.segmentIndex;
        int event = segmentFirstEvent[eventSegment];
        startMarkerPlaced = false;
        int players;
        // Mode 9 counts two players; only mode 9 also adds the second start marker below.
        if (gameMode != 9) {
            players = 1;
        } else {
            players = 2;
        }
        int playerDrawn = 0;
        byte drawType = eventSegment;
        playerCount = players;
        // project the track row by row, at most five segments ahead
        while (depth < 221184 && segmentsDrawn < 5 && row > 0) {
            // The end point of the segment's remaining part is built from three parts. Forward and
            // rise come from the hill through segmentForward and segmentRise. Side is abs(curve)
            // minus the square root of curve squared minus forward squared, negated for negative
            // curves. Each part is scaled onto its axis and added to start.
            int hill = Math.abs(segmentHill[drawType]);
            int hillRadius = fixedMul(25735, hill);
            int hillSquare = fixedMul(hill, hill);
            int curve = Math.abs(segmentCurve[drawType]);
            int curveRadius = fixedMul(25735, curve);
            int curveSquare = fixedMul(curve, curve);
            int[] end = newVector(0, 0, 0);
            int forward = segmentForward(drawType, segmentRemaining, hillRadius, curveRadius);
            int side = 0;
            int[] forwardPart = newVector(0, 0, 0);
            scaleVector(forwardAxis, forward, forwardPart);
            int rise = segmentRise(drawType, forward, hillSquare);
            int[] risePart = newVector(0, 0, 0);
            scaleVector(riseAxis, rise, risePart);
            if (segmentCurve[drawType] != 0) {
                side = Math.abs(segmentCurve[drawType]) - fixedSqrt(curveSquare - fixedMul(forward, forward));
                if (segmentCurve[drawType] < 0) {
                    side = -side;
                }
            }
            int[] sidePart = newVector(0, 0, 0);
            scaleVector(sideAxis, side, sidePart);
            addVector(forwardPart, risePart, end);
            addVector(end, sidePart, end);
            addVector(start, end, end);
            freeVector(forwardPart);
            freeVector(risePart);
            freeVector(sidePart);
            // rowDepth gives the depth a screen row maps to; a depth in front of the segment start
            // is raised to the start.
            depth = rowDepth(row, drawType, start, end, sideAxis);
            int rowOffset;
            if (depth >= start[2]) {
                rowOffset = segOffset;
            } else {
                depth = start[2];
                rowOffset = segOffset;
            }
            while (true) {
                int previousOffset = rowOffset;
                // Rows continue until the depth leaves this segment's z span, reaches the limit of
                // 221184, or rows run out.
                if (depth >= 221184 || depth < start[2] || depth >= end[2] || row <= 0) {
                    break;
                }
                int along = 0;
                int into = depth - start[2];
                int span = end[2] - start[2];
                if (span != 0) {
                    // along is this row's distance into the segment: the depth's share of the
                    // segment's z span times segmentRemaining. travelledNext adds the distance
                    // gained since the previous row, so events and the player are matched to rows
                    // by the range travelled to travelledNext.
                    along = fixedMul(fixedDiv(into, span), segmentRemaining);
                }
                short[] centers = this.rowCenterX;
                rowOffset = segOffset + along;
                int travelledNext = travelled + (rowOffset - previousOffset);
                int rowIndex = viewSize - row;
                int screenX;
                // On hills the point is rebuilt with its rise so that the road centre follows the
                // hill; on flat segments a straight step along forwardAxis is enough.
                if (segmentHill[drawType] != 0) {
                    int pointForward = segmentForward(drawType, along, hillRadius, curveRadius);
                    int pointRise = segmentRise(drawType, pointForward, hillSquare);
                    int[] point = allocVector();
                    scaleVector(forwardAxis, pointForward, point);
                    int[] lift = allocVector();
                    scaleVector(riseAxis, pointRise, lift);
                    addVector(point, lift, point);
                    addVector(point, start, point);
                    screenX = projectX(point[0], depth);
                    freeVector(point);
                    freeVector(lift);
                } else {
                    int[] point = allocVector();
                    scaleVector(forwardAxis, along, point);
                    addVector(point, start, point);
                    screenX = projectX(point[0], depth);
                    freeVector(point);
                }
                int eventZ = -1;
                centers[rowIndex] = (short) screenX;
                // Stripe index 0 to 3, from rowOffset modulo 40960 made non-negative first: 30720
                // and -10240 both give 3.
                rowStripe[viewSize - row] = (byte) (((rowOffset % 40960 + 40960) % 40960 << 2) / 40960);
                rowScale[viewSize - row] = (byte) (viewSize - projectY(cameraHeight - 16384, depth));
                if (event != -1) {
                    eventZ = eventBase + eventOffsets[event];
                }
                // Every event whose distance falls after travelled and up to travelledNext is
                // handled at this row. Events at or before travelled are passed over without
                // drawing.
                while (eventZ <= travelledNext) {
                    handled: {
                        if (eventZ > travelled) {
                            int kind = eventTypes[event];
                            // Kinds 15, 16 and 17 are skipped unless the event is activeEvent.
                            if (event != activeEvent) {
                                int hidden;
                                if (kind != 15 && kind != 16 && kind != 17) {
                                    hidden = 0;
                                } else {
                                    hidden = 1;
                                }
                                if (hidden != 0) {
                                    break handled;
                                }
                            }
                            int spriteX = this.rowCenterX[viewSize - row] - (viewSize >> 1) + projectX(cameraX + eventX[event], depth);
                            // Kinds 42 to 45 are never drawn. Kinds 44 and 42 open marker A and
                            // marker B at this row, and 45 and 43 close them.
                            if (kind != 44 && kind != 45 && kind != 42 && kind != 43) {
                                if (kind == 23) {
                                    // Kind 23 adds a one-rectangle gate while there are fewer than
                                    // 20 gates and 6 rectangles. The rectangle runs from this row
                                    // to where a point 81920 behind it projects. If that point is
                                    // behind the camera or outside 0 to viewSize, it runs to
                                    // viewSize instead.
                                    if (gateCount < 20 && gateRectCount < 6) {
                                        if (kind == 23) {
                                            gateRectStart[gateCount] = (short) gateRectCount;
                                            gateTypes[gateCount] = (byte) kind;
                                            int[] back = scaleVector(forwardAxis, along - 81920, allocVector());
                                            int[] corner = addVector(start, back, back);
                                            int top;
                                            if (corner[2] < 0 || (top = projectY(corner[1], corner[2])) < 0 || top > viewSize) {
                                                top = viewSize;
                                            }
                                            // Six ints per rectangle: 0, 255, 0, the top y
                                            // viewTop() + row, 128, and the height top - row.
                                            int base = gateRectCount * 6;
                                            gateRects[base] = 0;
                                            gateRects[base + 1] = 255;
                                            gateRects[base + 2] = 0;
                                            gateRects[base + 3] = viewTop() + row;
                                            gateRects[base + 4] = 128;
                                            gateRects[base + 5] = top - row;
                                            gateRectCount++;
                                            freeVector(corner);
                                        }
                                        gateRectEnd[gateCount] = (short) gateRectCount;
                                        gateCount++;
                                    }
                                } else {
                                    // A negative kind stays hidden until the event is deeper than
                                    // 102400. It is then written back as positive in eventTypes,
                                    // so it stays visible from then on.
                                    if (kind < 0 && depth > 102400) {
                                        kind = -kind;
                                        eventTypes[event] = (byte) kind;
                                    }
                                    if (kind >= 0) {
                                        int spriteY;
                                        // With the camera above 16384, sprites are placed by
                                        // projecting the ground height; otherwise they sit on the
                                        // row itself.
                                        if (cameraHeight > 16384) {
                                            spriteY = projectY(16384 - cameraHeight, depth);
                                        } else {
                                            spriteY = row;
                                        }
                                        addSprite(spriteX, spriteY, kind, depth);
                                    }
                                }
                            } else {
                                if (kind == 44) {
                                    markerAStartRow = row;
                                    markerAEndRow = -1;
                                    markerAActive = true;
                                }
                                if (kind == 42) {
                                    markerBStartRow = row;
                                    markerBEndRow = -1;
                                    markerBActive = true;
                                }
                                if (kind == 45) {
                                    markerAStartRow = -1;
                                    markerAEndRow = row;
                                    markerAActive = false;
                                }
                                if (kind == 43) {
                                    markerBStartRow = -1;
                                    markerBEndRow = row;
                                    markerBActive = false;
                                }
                            }
                        }
                    }
                    // Past the segment's last event, eventBase moves on by that segment's length,
                    // wrapping to 0, and loads the next segment's first event. An event of -1 ends
                    // the matching for this row.
                    event++;
                    if (event > segmentLastEvent[eventSegment]) {
                        eventBase += segmentLengths[eventSegment];
                        eventTrackIndex++;
                        if (eventTrackIndex == trackSegments.length) {
                            eventTrackIndex = 0;
                        }
                        eventSegment = trackSegments[eventTrackIndex];
                        event = segmentFirstEvent[eventSegment];
                    }
                    if (event != -1) {
                        eventZ = eventBase + eventOffsets[event];
                        continue;
                    }
                    eventZ = -1;
                }
                // Sprite 47 is added once per frame, at the row whose range passes distance 4096,
                // and is projected at a fixed depth of 20480.
                if (!startMarkerPlaced && 4096 >= travelled && 4096 < travelledNext) {
                    startMarkerPlaced = true;
                    addSprite(viewSize >> 1, projectY(startMarkerOffset, 20480), 47, depth);
                    if (gameMode == 9) {
                        addSprite(viewSize >> 1, projectY(-startMarkerOffset, 20480), 48, depth);
                    }
                }
                // Sprite 49 is added at most once, at the row whose range contains the player's
                // distance past cameraZ + 16384.
                if (playerDrawn == 0) {
                    short center = this.rowCenterX[viewSize - row];
                    playerDrawn = 0;
                    if (playerVisible) {
                        int playerZ = playerPosition[1] - cameraZ - 16384;
                        if (playerZ >= travelled && playerZ < travelledNext) {
                            int playerX = center - (viewSize >> 1) + projectX(playerPosition[0] + cameraX, depth);
                            int playerY;
                            if (cameraHeight > 16384) {
                                depth = playerPosition[1] - cameraZ;
                                playerY = projectY(0, depth);
                            } else {
                                playerY = row;
                            }
                            playerDrawn = 1;
                            addSprite(playerX, playerY, 49, depth);
                        }
                    }
                }
                // Rows advance two at a time. The first row whose depth reaches 221184 is redone
                // once at depth 221183, so the last row lies just inside the limit; clamped stops
                // this from repeating.
                row -= 2;
                depth = rowDepth(row, drawType, start, end, sideAxis);
                if (depth >= 221184 && clamped == 0) {
                    depth = 221183;
                    clamped = 1;
                    row += 2;
                    travelled = travelledNext;
                    continue;
                }
                travelled = travelledNext;
            }
            // After a hill, the forward and rise axes are pitched by the angle for
            // segmentRemaining; after a curve, the forward and side axes are yawed using the same
            // sign rule as targetHeading. A copy is the input because each axis is also the
            // output.
            if (segmentHill[drawType] != 0) {
                int hillValue = segmentHill[drawType];
                int radius = fixedMul(Math.abs(hillValue), 25735);
                int angle = fixedDiv(fixedMul(segmentRemaining, 25735), radius);
                if (hillValue < 0) {
                    angle = -angle;
                }
                int[] copy = copyVector(forwardAxis);
                pitchVector(copy, angle, forwardAxis);
                System.arraycopy(riseAxis, 0, copy, 0, 3);
                pitchVector(copy, angle, riseAxis);
                freeVector(copy);
            }
            if (segmentCurve[drawType] != 0) {
                int curveValue = segmentCurve[drawType];
                int radius = fixedMul(Math.abs(curveValue), 25735);
                int angle = fixedDiv(fixedMul(segmentRemaining, 25735), radius);
                if (curveValue > 0) {
                    angle = -angle;
                }
                int[] copy = copyVector(forwardAxis);
                yawVector(copy, angle, forwardAxis);
                System.arraycopy(sideAxis, 0, copy, 0, 3);
                yawVector(copy, angle, sideAxis);
                freeVector(copy);
            }
            // The next segment starts at this one's end point and at offset 0, and uses its full
            // length.
            System.arraycopy(end, 0, start, 0, 3);
            drawIndex++;
            if (drawIndex == trackSegments.length) {
                drawIndex = 0;
            }
            segOffset = 0;
            drawType = trackSegments[drawIndex];
            segmentsDrawn++;
            segmentRemaining = segmentLengths[drawType];
            freeVector(end);
        }
        // rowsDrawn counts the rows filled from the top of the view; fillRoadside uses it when a
        // row argument is -1.
        rowsDrawn = viewSize - row;
        freeVector(start);
        freeVector(riseAxis);
        freeVector(sideAxis);
        freeVector(forwardAxis);
        int target = this.targetHeading;
        int squared = fixedMul(target, target);
        // The horizon shift is an odd polynomial in targetHeading evaluated through fixedMul, so
        // turning the other way mirrors its sign. It is projected at depth 221184 and offset from
        // viewTop().
        int horizonShift = 54 * fixedMul(fixedMul(fixedMul(832, squared) + 1300, squared) + 4096, target);
        horizonY = viewTop() + projectY(horizonShift, 221184);
        if (segmentHill[currentSegmentType()] != 0) {
            // On a hill segment, lateralDrift changes by driftFor(scrollSpeed) times -7, divided
            // by 5.
            int drift = driftFor(scrollSpeed) * -7;
            if (drift != 0) {
                lateralDrift += drift / 5;
            }
        }
    }

    /**
     * Fills one side of the road between two rows with rectangles whose inner edge follows the
     * road edge. That edge is rowCenterX plus half of eight tenths of the row's sprite width,
     * multiplied by direction. rightSide 0 fills from x 0 to the edge; 1 fills from the edge to
     * 128.
     */
    private void fillRoadside(Graphics graphics, int startRow, int endRow, boolean clipToTop, int rightSide, int direction) {
        int top;
        // A startRow of -1 starts at the top of the projected rows, and with clipToTop it gives
        // zero height. An endRow of -1 runs to the bottom of the 128-line area.
        if (startRow != -1) {
            top = viewTop() + startRow;
        } else {
            top = viewTop() + viewSize - rowsDrawn;
        }
        int height;
        if (clipToTop && startRow == -1) {
            height = 0;
        } else if (endRow == -1) {
            height = 128 - viewTop() + viewSize - rowsDrawn;
        } else {
            height = viewTop() + endRow - top;
        }
        // Lines count upward from the bottom of the 128-line area, so y is 128 - line. Row indices
        // are rounded down to even because only even rows hold data.
        int line = 128 - top - 1;
        int lineRow = line - line % 2;
        int lowest = Math.max(0, 128 - (top + height));
        int scale = rowScale[lineRow] >> 1;
        int width = (sprites[scale].image.getWidth() << 3) / 10;
        int probeRow = lowest - lowest % 2;
        int probe = lowest;
        // fill the area beside the road in vertical runs, halving the probe until the edge fits
        while (line >= lowest) {
            int edge = rowCenterX[lineRow] + (width >> 1) * direction;
            int probeScale = rowScale[probeRow] >> 1;
            int probeWidth = (sprites[probeScale].image.getWidth() << 3) / 10;
            if ((rowCenterX[probeRow] - (probeWidth >> 1) * direction) * direction <= edge * direction) {
                graphics.fillRect(edge * rightSide, 128 - line, (rightSide << 7) + edge * (1 - (rightSide << 1)), line - probe + 1);
                line = probe - 1;
                lineRow = line - line % 2;
                width = probeWidth;
                probe = lowest;
                probeRow = lowest - lowest % 2;
                continue;
            }
            probe = (line + probe + 1) / 2;
            probeRow = probe - probe % 2;
        }
    }
}
