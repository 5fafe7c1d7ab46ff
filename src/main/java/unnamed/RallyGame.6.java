package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RallyGame
    extends GameCanvas implements Runnable {

  public static int NONE_INDEX = -1;

  private int phase;

  private boolean rightEdgeOpen;

  private int stage;

  private int[] objectPositions;

  private int counter;

  private int[] arcLengths;

  private int[] codeLengths;

  private short[] segmentData;

  private int rectCount;

  private int frameCounter;

  private int[] hillAmounts;

  private int[] spriteScales;

  private int horizonY;

  private int backgroundScroll;

  private int activeObject;

  private boolean leftEdgeOpen;

  private int leftEdgeEnd;

  private int leftEdgeStart;

  private int spriteCount;

  private int rightEdgeStart;

  private byte[] ringBuffer;

  private int segmentStartTilt;

  private int[] palette;

  private BitmapFont[] roadSprites;

  private short[] rowCenterX;

  private byte[] rowFrames;

  private byte[] rowScales;

  private int rowCount;

  private byte[] objectTypes;

  private int[] objectOffsets;

  private short[] segmentFirstObject;

  private short[] segmentLastObject;

  private byte[] byteData;

  private int[] eventOffsets;

  private byte[] eventValues;

  private short[] spriteX;

  private int currentIndex;

  private int rightEdgeEnd;

  private boolean playerPlaced;

  private int carCount;

  private short[] spriteY;

  private byte[] spriteTypes;

  private int[] rectData;

  int nextSprite;

  Image backgroundImage;

  BitmapFont cameraSprite;

  int cameraX;

  int cameraY;

  int trackPos;

  int trackSegment;

  /*--------------------------------------------------------------------*/

  /**
   * Advances along the track by the current speed, fires the events that
   * come into the look-ahead window, then projects the road ahead row by
   * row and collects the sprites, edge markers and rectangles to paint.
   */
  protected final void renderScroll(int moveMM) {
    int step = super.speed;
    final int eventCount = eventValues.length;
    final int ringSize = ringBuffer.length;

    // fire the events that fall inside the look-ahead window
    int lookIndex = trackPos;
    // The look-ahead starts 20480 units past the car so events fire before the car reaches them.
    int lookOffset = trackSegment + 20480;
    byte lookType = ringBuffer[lookIndex];
    int lookLength = codeLengths[lookType];
    // Steps whole segments off the look-ahead offset until it lands inside one; past the end of
    // the ring the last type and length are kept, so the loop still ends as the offset shrinks.
    while (lookOffset >= lookLength) {
        lookOffset -= lookLength;
        if (++lookIndex < ringSize) {
            lookType = ringBuffer[lookIndex];
            lookLength = codeLengths[lookType];
        }
    }
    // The window covers the part of the current segment already reached plus this frame's step, so
    // every event offset the car will pass this frame is tested once.
    int lookRemaining = lookOffset + step;
    while (lookIndex < ringSize && lookRemaining > 0) {
        int limit = Math.min(lookLength, lookRemaining);
        for (int event = 0; event < eventCount; event++) {
            if (byteData[event] == lookType) {
                int eventOffset = eventOffsets[event];
                // Both bounds are inclusive, so an event sitting exactly on the window edge fires;
                // only the first segment uses a nonzero lower bound, later ones start at 0.
                if (eventOffset >= lookOffset && eventOffset <= limit) {
                    onCheckpoint(eventValues[event], lookIndex);
                }
            }
        }
        lookOffset = 0;
        lookIndex++;
        lookRemaining -= lookLength;
        // The look-ahead stops at the end of the ring instead of wrapping, so events past the last
        // entry never fire from here.
        if (lookIndex == ringSize) {
            break;
        }
        lookType = ringBuffer[lookIndex];
        lookLength = codeLengths[lookType];
    }

    trackSegment += super.speed;
    int currentLength = getPositionValue();
    // Only curved segments change the tilt; straight segments keep the tilt left by the last
    // curve.
    if (arcLengths[getRingValue()] != 0) {
        int curve = arcLengths[getRingValue()];
        // The arc is the absolute curve scaled by 25735; turn is the distance travelled divided by
        // that arc, capped at the full segment length so the tilt stops growing once the segment
        // ends.
        int arc = GameCanvas.fixMul(Math.abs(curve), 25735);
        int turn;
        if (trackSegment < currentLength) {
            turn = GameCanvas.fixDiv(GameCanvas.fixMul(trackSegment, 25735), arc);
        } else {
            turn = GameCanvas.fixDiv(GameCanvas.fixMul(currentLength, 25735), arc);
        }
        // A positive curve turns the tilt negative, matching the sign used when the axes are yawed
        // further down.
        if (curve > 0) {
            turn = -turn;
        }
        super.tilt = segmentStartTilt + turn;
    }
    // Several segments may be crossed in one frame when speed exceeds a segment length, so the
    // loop repeats until the remainder fits.
    for (; trackSegment >= currentLength; currentLength = getPositionValue()) {
        trackSegment -= currentLength;
        if (arcLengths[getRingValue()] != 0) {
            // The tilt reached at the end of a curved segment becomes the base for the next
            // segment's turn.
            segmentStartTilt = super.tilt;
        }
        for (int pass = 0; pass < 1; pass++) {
            trackPos++;
            // trackPos wraps to 0 at the end of the ring, unlike the look-ahead loop which stops
            // there.
            if (trackPos == ringBuffer.length) {
                trackPos = 0;
            }
        }
    }

    ((GameCanvas) this).advanceCameraPose();
    int nextIndex = trackPos + 1;
    // nextSprite is left unchanged when the car is on the last ring entry.
    if (nextIndex < ringBuffer.length) {
        nextSprite = classifyLevel(ringBuffer[nextIndex]);
    }
    spriteCount = 0;
    rectCount = 0;
    // -1 marks an edge marker boundary that was not seen this frame; paintScore treats all six
    // fields at -1 with both flags false as a plain ground fill.
    leftEdgeEnd = -1;
    leftEdgeStart = -1;
    rightEdgeEnd = -1;
    rightEdgeStart = -1;

    int[] axisX = GameCanvas.newVector(4096, 0, 0);
    int[] axisY = GameCanvas.newVector(0, 4096, 0);
    int[] axisZ = GameCanvas.newVector(0, 0, 4096);
    int[] start = GameCanvas.allocVector();
    start[0] = 0;
    start[1] = 0;
    // The projection starts 16384 units ahead of the camera; depth is measured from the same
    // origin.
    start[2] = 16384;

    // walk up to five segments ahead, filling the screen rows from the bottom
    int segmentsDone = 0;
    int segIdx = trackPos;
    int row = GameCanvas.viewHeight;
    int distance = trackSegment;
    byte segType = ringBuffer[segIdx];
    byte firstType = ringBuffer[segIdx];
    int segRemaining = codeLengths[firstType] - trackSegment;
    int clampedOnce = 0;
    int objectBase = -trackSegment;
    int objectSegment = trackPos;
    int objectIndex = segmentFirstObject[segType];
    playerPlaced = false;
    int depth = 16384;
    int covered = 0;
    int cars;
    if (super.gameMode == 9) {
        cars = 2;
    } else {
        cars = 1;
    }
    byte objectSegType = segType;
    carCount = cars;
    int targetPlaced = 0;
    // Projection ends at depth 221184, after five segments, or when the top screen row is reached,
    // whichever comes first.
    while (depth < 221184 && segmentsDone < 5 && row > 0) {
        int hill = Math.abs(hillAmounts[segType]);
        int hillArc = GameCanvas.fixMul(25735, hill);
        int hillSquare = GameCanvas.fixMul(hill, hill);
        int curve = Math.abs(arcLengths[segType]);
        int curveArc = GameCanvas.fixMul(25735, curve);
        int curveSquare = GameCanvas.fixMul(curve, curve);
        int[] end = GameCanvas.newVector(0, 0, 0);
        int forward = forwardDistance(segType, segRemaining, hillArc, curveArc);
        int[] forwardVec = GameCanvas.newVector(0, 0, 0);
        GameCanvas.scaleVector(axisZ, forward, forwardVec);
        int side = sideDistance(segType, forward, hillSquare);
        int[] sideVec = GameCanvas.newVector(0, 0, 0);
        int lateral = 0;
        GameCanvas.scaleVector(axisX, side, sideVec);
        if (arcLengths[segType] != 0) {
            // Lateral offset is the sagitta of a circle with radius |curve|: radius minus
            // sqrt(radius squared minus forward squared); its sign follows the curve direction.
            lateral = Math.abs(arcLengths[segType]) - GameCanvas.fixSqrt(curveSquare - GameCanvas.fixMul(forward, forward));
            if (arcLengths[segType] < 0) {
                lateral = -lateral;
            }
        }
        int[] lateralVec = GameCanvas.newVector(0, 0, 0);
        GameCanvas.scaleVector(axisY, lateral, lateralVec);
        GameCanvas.addVectors(forwardVec, sideVec, end);
        GameCanvas.addVectors(end, lateralVec, end);
        GameCanvas.addVectors(start, end, end);
        GameCanvas.freeVector(forwardVec);
        GameCanvas.freeVector(sideVec);
        GameCanvas.freeVector(lateralVec);
        depth = rowDepth(row, segType, start, end, axisY);
        int segPos;
        // A row whose depth falls before the segment start is pulled to the start depth so it
        // still maps to the segment's first point.
        if (depth < start[2]) {
            segPos = distance;
            depth = start[2];
        } else {
            segPos = distance;
        }
        while (true) {
            int previousPos = segPos;
            // The row loop leaves the segment when depth passes its end, goes past the far limit,
            // or the screen top is reached; the outer loop then moves to the next segment.
            if (depth >= 221184 || depth < start[2] || depth >= end[2] || row <= 0) {
                break;
            }
            int depthInto = depth - start[2];
            int depthSpan = end[2] - start[2];
            int along = 0;
            if (depthSpan != 0) {
                // along is the fraction of the segment's depth span reached, times the segment's
                // remaining length; a zero span leaves it at 0 to avoid dividing by zero.
                along = GameCanvas.fixMul(GameCanvas.fixDiv(depthInto, depthSpan), segRemaining);
            }
            short[] offsets = this.rowCenterX;
            segPos = distance + along;
            int rowIndex = GameCanvas.viewHeight - row;
            int reached = covered + (segPos - previousPos);
            int screenX;
            // On hills the point is recomputed along the slope; on flat segments a straight step
            // along axisZ is enough.
            if (hillAmounts[segType] != 0) {
                int forwardHere = forwardDistance(segType, along, hillArc, curveArc);
                int sideHere = sideDistance(segType, forwardHere, hillSquare);
                int[] point = GameCanvas.allocVector();
                GameCanvas.scaleVector(axisZ, forwardHere, point);
                int[] sideHereVec = GameCanvas.allocVector();
                GameCanvas.scaleVector(axisX, sideHere, sideHereVec);
                GameCanvas.addVectors(point, sideHereVec, point);
                GameCanvas.addVectors(point, start, point);
                screenX = GameCanvas.projectX(point[0], depth);
                GameCanvas.freeVector(point);
                GameCanvas.freeVector(sideHereVec);
            } else {
                int[] point = GameCanvas.allocVector();
                GameCanvas.scaleVector(axisZ, along, point);
                GameCanvas.addVectors(point, start, point);
                screenX = GameCanvas.projectX(point[0], depth);
                GameCanvas.freeVector(point);
            }
            offsets[rowIndex] = (short) screenX;
            int objectPos = -1;
            // The frame is the position within a 40960-unit period split into four steps (0 to 3);
            // the double modulo keeps negative positions in range, for example -10240 gives 30720
            // and frame 3.
            rowFrames[GameCanvas.viewHeight - row] = (byte) (((segPos % 40960 + 40960) % 40960 << 2) / 40960);
            // The scale index is the screen height minus the projected road-surface height, so
            // rows nearer the viewer get larger values.
            rowScales[GameCanvas.viewHeight - row] = (byte) (GameCanvas.viewHeight - GameCanvas.project(GameCanvas.cameraHeight - 16384, depth));
            if (objectIndex != -1) {
                objectPos = objectBase + objectPositions[objectIndex];
            }
            // place the track objects passed by this row
            while (objectPos <= reached) {
                placeObject: {
                    if (objectPos > covered) {
                        int type = objectTypes[objectIndex];
                        if (objectIndex != activeObject) {
                            int hidden;
                            // Types 15, 16 and 17 are drawn only while they are the active object.
                            if (type != 15 && type != 16 && type != 17) {
                                hidden = 0;
                            } else {
                                hidden = 1;
                            }
                            if (hidden != 0) {
                                break placeObject;
                            }
                        }
                        int objectX = this.rowCenterX[GameCanvas.viewHeight - row] - (GameCanvas.viewHeight >> 1) + GameCanvas.projectX(GameCanvas.laneOffsetX + objectOffsets[objectIndex], depth);
                        // Types 42 to 45 are edge markers and produce no sprite; they only record
                        // the rows where the ground beside the road starts or ends.
                        if (type != 44 && type != 45 && type != 42 && type != 43) {
                            if (type == 23) {
                                // Type 23 is limited to 15 sprites and 6 rectangles; further ones
                                // in the same frame are dropped.
                                if (spriteCount < 15 && rectCount < 6) {
                                    if (type == 23) {
                                        spriteX[spriteCount] = (short) rectCount;
                                        spriteTypes[spriteCount] = (byte) type;
                                        // The rectangle's lower edge is the projection of a point
                                        // 81920 units back along the road, clamped to the screen
                                        // height when it lies behind the camera or off screen.
                                        int[] ahead = GameCanvas.scaleVector(axisZ, along - 81920, GameCanvas.allocVector());
                                        int[] aheadPoint = GameCanvas.addVectors(start, ahead, ahead);
                                        int bottom;
                                        if (aheadPoint[2] < 0 || (bottom = GameCanvas.project(aheadPoint[1], aheadPoint[2])) < 0 || bottom > GameCanvas.viewHeight) {
                                            bottom = GameCanvas.viewHeight;
                                        }
                                        // rectangle: flag, color, x, y, width, height
                                        int base = rectCount * 6;
                                        rectData[base] = 0;
                                        rectData[base + 1] = 255;
                                        rectData[base + 2] = 0;
                                        rectData[base + 3] = ((GameCanvas) this).viewTop() + row;
                                        rectData[base + 4] = super.screenWidth;
                                        rectData[base + 5] = bottom - row;
                                        rectCount++;
                                        GameCanvas.freeVector(aheadPoint);
                                    }
                                    // spriteX and spriteY hold the first and the end-exclusive
                                    // rectangle index for this sprite, which paintScore uses as a
                                    // range.
                                    spriteY[spriteCount] = (short) rectCount;
                                    spriteCount++;
                                }
                            } else {
                                // negative types appear only once they are close enough
                                if (type < 0 && depth > 102400) {
                                    type = -type;
                                    objectTypes[objectIndex] = (byte) type;
                                }
                                if (type >= 0) {
                                    int objectY;
                                    // When the camera is above road height the object's y is
                                    // projected from its depth; otherwise it sits on the current
                                    // row.
                                    if (GameCanvas.cameraHeight > 16384) {
                                        objectY = GameCanvas.project(16384 - GameCanvas.cameraHeight, depth);
                                    } else {
                                        objectY = row;
                                    }
                                    addSprite(objectX, objectY, type, depth);
                                }
                            }
                        } else {
                            if (type == 44) {
                                this.leftEdgeStart = row;
                                leftEdgeEnd = -1;
                                leftEdgeOpen = true;
                            }
                            if (type == 42) {
                                rightEdgeStart = row;
                                rightEdgeEnd = -1;
                                rightEdgeOpen = true;
                            }
                            if (type == 45) {
                                this.leftEdgeStart = -1;
                                leftEdgeEnd = row;
                                leftEdgeOpen = false;
                            }
                            if (type == 43) {
                                rightEdgeStart = -1;
                                rightEdgeEnd = row;
                                rightEdgeOpen = false;
                            }
                        }
                    }
                }
                objectIndex++;
                // After the last object of a segment the search moves on to the next ring entry,
                // adding its length to the base so positions stay relative to the car.
                if (objectIndex > segmentLastObject[objectSegType]) {
                    objectBase += codeLengths[objectSegType];
                    objectSegment++;
                    if (objectSegment == ringBuffer.length) {
                        objectSegment = 0;
                    }
                    objectSegType = ringBuffer[objectSegment];
                    objectIndex = segmentFirstObject[objectSegType];
                }
                // A segment with no objects leaves the index at -1; objectPos -1 then ends the
                // placement loop for this row.
                if (objectIndex != -1) {
                    objectPos = objectBase + objectPositions[objectIndex];
                    continue;
                }
                objectPos = -1;
            }
            // The player is placed in the row that covers position 4096, at most once per frame;
            // mode 9 adds a second car mirrored by the player offset.
            if (!playerPlaced && 4096 >= covered && 4096 < reached) {
                playerPlaced = true;
                addSprite(GameCanvas.viewHeight >> 1, GameCanvas.project(super.playerOffset, 20480), 47, depth);
                if (super.gameMode == 9) {
                    addSprite(GameCanvas.viewHeight >> 1, GameCanvas.project(-super.playerOffset, 20480), 48, depth);
                }
            }
            if (targetPlaced == 0) {
                short center = this.rowCenterX[GameCanvas.viewHeight - row];
                targetPlaced = 0;
                if (super.targetVisible) {
                    int targetPos = super.targetPosition[1] - GameCanvas.cameraZ - 16384;
                    if (targetPos >= covered && targetPos < reached) {
                        int targetX = center - (GameCanvas.viewHeight >> 1) + GameCanvas.projectX(super.targetPosition[0] + GameCanvas.laneOffsetX, depth);
                        int targetY;
                        if (GameCanvas.cameraHeight > 16384) {
                            // depth is overwritten here and used for the target's scale; the next
                            // rowDepth call resets it for the following row.
                            depth = super.targetPosition[1] - GameCanvas.cameraZ;
                            targetY = GameCanvas.project(0, depth);
                        } else {
                            targetY = row;
                        }
                        targetPlaced = 1;
                        addSprite(targetX, targetY, 49, depth);
                    }
                }
            }
            // Rows are processed two pixels at a time; rowFrames and rowScales are filled only at
            // even indices.
            row -= 2;
            depth = rowDepth(row, segType, start, end, axisY);
            // let the row that crosses the far limit be drawn once
            if (depth >= 221184 && clampedOnce == 0) {
                depth = 221183;
                covered = reached;
                clampedOnce = 1;
                row += 2;
                continue;
            }
            covered = reached;
        }
        // After a hill segment the forward and side axes are pitched by the segment's full angle
        // so the next segment continues from its slope.
        if (hillAmounts[segType] != 0) {
            int amount = hillAmounts[segType];
            int arc = GameCanvas.fixMul(Math.abs(amount), 25735);
            int angle = GameCanvas.fixDiv(GameCanvas.fixMul(segRemaining, 25735), arc);
            if (amount < 0) {
                angle = -angle;
            }
            int[] copy = GameCanvas.copyVector(axisZ);
            GameCanvas.pitchVector(copy, angle, axisZ);
            System.arraycopy(axisX, 0, copy, 0, 3);
            GameCanvas.pitchVector(copy, angle, axisX);
            GameCanvas.freeVector(copy);
        }
        // After a curve the forward and vertical axes are yawed the same way; a positive curve
        // yaws negative, matching the tilt sign above.
        if (arcLengths[segType] != 0) {
            int amount = arcLengths[segType];
            int arc = GameCanvas.fixMul(Math.abs(amount), 25735);
            int angle = GameCanvas.fixDiv(GameCanvas.fixMul(segRemaining, 25735), arc);
            if (amount > 0) {
                angle = -angle;
            }
            int[] copy = GameCanvas.copyVector(axisZ);
            GameCanvas.yawVector(copy, angle, axisZ);
            System.arraycopy(axisY, 0, copy, 0, 3);
            GameCanvas.yawVector(copy, angle, axisY);
            GameCanvas.freeVector(copy);
        }
        System.arraycopy(end, 0, start, 0, 3);
        segIdx++;
        if (segIdx == ringBuffer.length) {
            segIdx = 0;
        }
        distance = 0;
        segType = ringBuffer[segIdx];
        segRemaining = codeLengths[segType];
        segmentsDone++;
        GameCanvas.freeVector(end);
    }
    // rowCount is the number of screen rows filled from the bottom this frame.
    rowCount = GameCanvas.viewHeight - row;
    GameCanvas.freeVector(start);
    GameCanvas.freeVector(axisX);
    GameCanvas.freeVector(axisY);
    GameCanvas.freeVector(axisZ);

    // horizon height follows the tilt
    int tilt = super.tilt;
    int tiltSquare = GameCanvas.fixMul(tilt, tilt);
    // Horizon lift is a polynomial in the tilt: 54 × tilt × (1 + tilt²·(1300 + 832·tilt²)) in
    // fixed point.
    int lift = 54 * GameCanvas.fixMul(GameCanvas.fixMul(GameCanvas.fixMul(832, tiltSquare) + 1300, tiltSquare) + 4096, tilt);
    horizonY = ((GameCanvas) this).viewTop() + GameCanvas.project(lift, 221184);
    // The background only scrolls while the car is on a hill segment.
    if (hillAmounts[getRingValue()] != 0) {
        int shift = computeTilt(super.speed) * -7;
        if (shift != 0) {
            this.backgroundScroll += shift / 5;
        }
    }
  }

  /**
   * Searches the events within {@code range} after {@code offset} in segment
   * {@code segmentIndex} for one whose value is among {@code targets}.
   * Returns {@code {distance, value}} of the first match, or {@code null}.
   */
  private int[] findNextNote(int[] targets, int range, int segmentIndex, int offset) {
    int ringSize = ringBuffer.length;
    byte segmentType = ringBuffer[segmentIndex];
    int segmentLength = codeLengths[segmentType];
    // Uses a strict comparison, so an offset equal to the segment length stays in that segment.
    while (offset > segmentLength) {
        segmentIndex++;
        offset -= segmentLength;
        if (segmentIndex < ringSize) {
            segmentType = ringBuffer[segmentIndex];
            segmentLength = codeLengths[segmentType];
        }
    }
    int segmentStart = -offset;
    int limit = offset + range;
    int eventCount = eventValues.length;
    while (segmentIndex < ringSize && segmentStart < range) {
        for (int event = 0; event < eventCount; event++) {
            if (byteData[event] == segmentType) {
                int slot = 0;
                byte value = eventValues[event];
                while (true) {
                    if (slot < targets.length) {
                        if (targets[slot] != value) {
                            slot++;
                            continue;
                        }
                    } else {
                        // slot -1 means the event's value is not among the targets.
                        slot = -1;
                    }
                    if (slot != -1) {
                        int hitTime = segmentStart + eventOffsets[event];
                        // The match must lie strictly after the current offset and before offset
                        // plus range.
                        if (hitTime > 0 && hitTime < limit) {
                            return new int[]{hitTime, targets[slot]};
                        }
                    }
                    break;
                }
            }
        }
        segmentStart += segmentLength;
        if (++segmentIndex < ringSize) {
            segmentType = ringBuffer[segmentIndex];
            segmentLength = codeLengths[segmentType];
        }
    }
    return null;
  }

  /**
   * Fills the ground beside the road between {@code startRow} and
   * {@code endRow}; {@code side} is 0 for the left and 1 for the right
   * side, {@code direction} the sign of the road's lean.
   */
  private void drawMarker(Graphics graphics, int startRow, int endRow, boolean open, int side, int direction) {
    int top;
    if (startRow != -1) {
        top = ((GameCanvas) this).viewTop() + startRow;
    } else {
        // With no start row the fill begins at the farthest projected road row.
        top = ((GameCanvas) this).viewTop() + GameCanvas.viewHeight - rowCount;
    }
    int span;
    // An open marker whose start row was not seen this frame covers nothing.
    if (open && startRow == -1) {
        span = 0;
    } else if (endRow == -1) {
        span = super.screenHeight - ((GameCanvas) this).viewTop() + GameCanvas.viewHeight - rowCount;
    } else {
        span = ((GameCanvas) this).viewTop() + endRow - top;
    }
    int high = super.screenHeight - top - 1;
    int highRow = high - high % 2;
    int low = Math.max(0, super.screenHeight - (top + span));
    int probe = low;
    // Road sprite widths are taken at 80% of the frame width at each row's scale.
    int highScale = rowScales[highRow] >> 1;
    int highWidth = (roadSprites[highScale].frameWidth() << 3) / 10;
    int probeRow = low - low % 2;
    // bisect for the longest run of rows that one rectangle can cover
    while (high >= low) {
        int edge = rowCenterX[highRow] + (highWidth >> 1) * direction;
        int probeScale = rowScales[probeRow] >> 1;
        int probeWidth = (roadSprites[probeScale].frameWidth() << 3) / 10;
        // The probe row is accepted when its road edge is no further out than the edge at the top
        // of the run; then one rectangle covers both and the search restarts below the probe.
        if ((rowCenterX[probeRow] - (probeWidth >> 1) * direction) * direction <= edge * direction) {
            highWidth = probeWidth;
            graphics.fillRect(edge * side, super.screenHeight - high, super.screenWidth * side + edge * (1 - (side << 1)), high - probe + 1);
            high = probe - 1;
            highRow = high - high % 2;
            probeRow = low - low % 2;
            probe = low;
            continue;
        }
        // Otherwise the probe moves halfway toward the top of the run, halving the range left to
        // search.
        probe = (high + probe + 1) / 2;
        probeRow = probe - probe % 2;
    }
  }

  /** Paints sky, scrolling background, ground, road rows and sprites. */
  protected final void paintScore(Graphics graphics) {
    int width = super.screenWidth;
    int skyBottom = this.horizonY - this.backgroundImage.getHeight() - 25;
    graphics.setColor(palette[3]);
    graphics.fillRect(0, skyBottom, width, super.screenHeight - skyBottom + 1);
    graphics.setColor(palette[1]);
    graphics.fillRect(0, 0, width, skyBottom);

    Image image = this.backgroundImage;
    int tileX = backgroundScroll >> 12;
    int horizon = this.horizonY;
    int tileWidth = image.getWidth();
    // Moves the tile start to zero or left of it, so tiling from there covers the left edge.
    for (; tileX > 0; tileX -= tileWidth) {}
    for (; tileX < super.screenWidth; tileX += tileWidth) {
        graphics.drawImage(image, tileX, horizon, Graphics.BOTTOM | Graphics.LEFT);
    }

    graphics.setColor(palette[4]);
    // With no edge markers the ground fills from the higher of the horizon and the last road row
    // down to the screen bottom.
    if (this.leftEdgeStart == -1 && !leftEdgeOpen && leftEdgeEnd == -1 && rightEdgeStart == -1 && !rightEdgeOpen && rightEdgeEnd == -1) {
        int groundTop = Math.min(this.horizonY, ((GameCanvas) this).viewTop() + GameCanvas.viewHeight - rowCount);
        int groundHeight = super.screenHeight - groundTop;
        graphics.fillRect(0, groundTop, super.screenWidth, groundHeight);
    } else {
        int gap = ((GameCanvas) this).viewTop() + GameCanvas.viewHeight - rowCount - this.horizonY + 1;
        if (gap > 0) {
            graphics.fillRect(0, this.horizonY, super.screenWidth, gap);
        }
        // Lean direction is the sign of the center shift from the nearest to the farthest row: -1,
        // 0 or 1.
        int direction = rowCenterX[0] - rowCenterX[rowCount - 1];
        if (direction >= 0) {
            if (direction > 0) {
                direction = 1;
            }
        } else {
            direction = -1;
        }
        drawMarker(graphics, this.leftEdgeStart, leftEdgeEnd, leftEdgeOpen, 0, direction);
        drawMarker(graphics, rightEdgeStart, rightEdgeEnd, rightEdgeOpen, 1, direction);
    }

    int bottomY = ((GameCanvas) this).viewTop() + GameCanvas.viewHeight - 2;
    int rowIndex = 0;
    while (rowIndex < rowCount) {
        int rowX = super.centerX + rowCenterX[rowIndex];
        byte frame = rowFrames[rowIndex];
        int scale = rowScales[rowIndex] >> 1;
        BitmapFont sprite = roadSprites[scale];
        int y = bottomY - rowIndex;
        int spriteWidth = sprite.frameWidth();
        while (true) {
            // Frame 3 is drawn as one line of frame 3 followed by one line of frame 0, so the
            // period wraps cleanly.
            if (frame == 3) {
                sprite.drawStrip(graphics, 0, frame, spriteWidth, 1, 0, rowX - (spriteWidth >> 1), y);
                sprite.drawStrip(graphics, 0, 0, spriteWidth, 1, 0, rowX - (spriteWidth >> 1), y + 1);
            } else {
                sprite.drawStrip(graphics, 0, frame, spriteWidth, 2, 0, rowX - (spriteWidth >> 1), y);
            }
            // the nearest row is repeated down to the bottom of the screen
            if (rowIndex == 0) {
                y += 2;
                if (y < super.screenHeight) {
                    continue;
                }
            }
            rowIndex += 2;
            break;
        }
    }

    // Sprites are drawn from last added to first; the nearest objects were added first, so they
    // end up on top.
    for (int index = spriteCount - 1; index >= 0; index--) {
        byte type = spriteTypes[index];
        if (type >= 0) {
            if (type == 23) {
                int rect = spriteX[index];
                short lastRect = spriteY[index];
                for (; rect < lastRect; rect++) {
                    int base = rect * 6;
                    if (rectData[base] == 0) {
                        graphics.setColor(rectData[base + 1]);
                        graphics.fillRect(rectData[base + 2], rectData[base + 3], rectData[base + 4], rectData[base + 5]);
                    }
                }
            } else {
                int x = super.centerX + spriteX[index];
                int y = ((GameCanvas) this).viewTop() + spriteY[index];
                int scale = spriteScales[index];
                // Types 47 and 48 are the player car and its shadow, and 49 is the target; all
                // other types use cameraSprite.
                if (type != 47) {
                    if (type != 48) {
                        if (type != 49) {
                            if (type != 36) {
                                if (type == 37) {
                                    graphics.setColor(5853518);
                                    int height = cameraSprite.frameHeight(type, scale);
                                    graphics.fillRect(x + 1 - super.screenWidth, y - height, super.screenWidth, height);
                                }
                            } else {
                                graphics.setColor(5853518);
                                int height = cameraSprite.frameHeight(type, scale);
                                graphics.fillRect(x - 1, y - height, super.screenWidth, height);
                            }
                            cameraSprite.drawFrame(graphics, type, -1, x, y, scale);
                        } else {
                            ((GameCanvas) this).drawTarget(graphics, x, y, scale);
                        }
                    } else {
                        // shadow of the second car
                        short[] frameData = super.carSprite.getFrameData();
                        int offset = 3 + super.carFrame * 7;
                        int shadowX = x + frameData[offset];
                        short shadowWidth = frameData[offset + 2];
                        short shadowHeight = frameData[offset + 3];
                        graphics.setColor(3355443);
                        graphics.fillArc(shadowX, y - shadowHeight / 2, shadowWidth, shadowHeight / 2 + 2, 0, 360);
                    }
                } else {
                    super.carSprite.draw(graphics, super.carFrame, -1, x, y);
                    if (super.overlayFrame != -1) {
                        super.overlaySprite.draw(graphics, super.overlayFrame, -1, x, y);
                    }
                }
            }
        }
    }
  }

}
