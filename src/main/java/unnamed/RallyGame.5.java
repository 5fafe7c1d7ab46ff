package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen: command handling, drawing of the option panel, soft keys and line lists,
// hit testing of slots, ring-buffer scanning, slot ranking and turn completion.
public final class RallyGame extends GameCanvas implements Runnable {
  public static int NONE_INDEX = -1;
  private int phase;
  private int auxState;
  private int[] noteOffsets;
  private int auxCount;
  private int[] arcLengths;
  private int[] codeLengths;
  private short[] tileIndices;
  private boolean finished2;
  private int[] carTimes;
  private int cursor2;
  private int elapsed;
  private int alternateCount;
  private int focusIndex;
  private int cachedLevel;
  private int pendingCount;
  private int elapsed2;
  private int fuel;
  private int delay = 0;
  private byte[] ringBuffer;
  private int[] palette;
  private byte[] bytesCache;
  private int[] checkpointTimes;
  private short[] bonusTable;
  private short[] lastIndex;
  private int[] levelThresholds;
  private boolean levelUp;
  private short[] delayTable;
  private boolean ghostActive;
  private BitmapFont textFont;
  private Image icon;
  private Object okCommand;
  private Object backCommand2;
  private char[] inputText;
  int[] timeGaps;
  int[] ghostTimes;
  BitmapFont cameraSprite;
  boolean flipped;
  int cameraY;
  int distance2;
  int[] baseLevels;
  int state;
  boolean demoMode;
  int bonusCount;
  int limitA;
  int[] lastMoves;
  short[] gearShorts;
  int entryCount;
  int bonusTotal;
  int currentEntry;
  int[] bestTimes;
  int[][] grid;
  int[] laneTable;
  int activeSlot;
  int currentIndex;
  int levelCap;
  int baseDistance;
  int currentTime;
  int[] checkpointBonus;

  public final void updateCommands(BitmapFont font, int code) {
    // On the CNG, SPR and NXT screens, code 53 also queues 54.
    if ((code == 53)
        && ((super.screenId.equals("CNG")) || (super.screenId.equals("SPR")) || (super.screenId.equals("NXT")))) {
      queueCode(54);
    }

    if (((font.getKind() == 9) || (code == 18) || (code == 12)
        || (code == 14) || (code == 28) || (code == 29)
        || (code == 25)) && isTouchMode()) {
      super.leftSoftKey = null;
    }

    // Level selection limit: levelCap outside demo mode, limitA inside it. The left key is removed
    // past the limit.
    if (((code == 27) || (code == 26)) && !demoMode) {
      if (font.getId() == 15) {
        super.leftSoftKey = okCommand;
      } else if (font.getId() == 14) {
        if (currentIndex > levelCap) {
          super.leftSoftKey = null;
        }
      }
      return;
    }
    if (((code == 27) || (code == 26)) && demoMode) {
      if (font.getId() == 15) {
        super.leftSoftKey = okCommand;
      } else if (font.getId() == 14) {
        if (currentIndex > limitA) {
          super.leftSoftKey = null;
        }
      }
    } else if (code == 7) {
      if (font.getId() == 1) {
        super.leftSoftKey = null;
      } else {
        super.leftSoftKey = okCommand;
      }
    } else if (code == 69) {
      if (font.getId() == 6) {
        super.leftSoftKey = null;
      } else {
        super.leftSoftKey = okCommand;
      }
    }
  }

  public final void handleCode(String s) {
    if (s.equals("#3000")) {
      super.cheatText = null;
      this.isKeyAccepted(-1);
    } else if (s.equals("#1983")) {
      // These codes only take effect while state is 8.
      if (state == 8) {
        currentEntry = 1;
        super.finishPlace = 1;
        // Sets a time 1000 under the reference, and the checkpoint copy is lowered the same way so
        // both stay in step.
        currentTime = baseLevels[3] - 1000;
        int[] temp = new int[baseLevels.length];
        System.arraycopy(baseLevels, 0, temp, 0, temp.length);
        temp[3] -= 1000;
        checkpointBonus = temp;
        onCheckpoint(0, 0);
      }
    } else if (s.equals("#1989")) {
      if (state == 8) {
        currentEntry = 4;
        super.finishPlace = 4;
        currentTime = (359 * 1000);
        checkpointBonus = baseLevels;
        onCheckpoint(0, 0);
      }
    } else if (s.equals("#7469")) {
      // Toggles flipped.
      flipped = flipped ? false : true;
    } else if (s.equals("#2769")) {
      if ((state == 8) && (demoMode)) {
        bonusTotal += 5000;
      }
    } else if (s.equals("#6736")) {
      levelCap = 15;
      limitA = levelCap;
    } else if (s.equals("#2264")) {
      super.credits = 100;
    } else if (s.equals("#8463")) {
      currentTime = 359000;
    }
  }

  private void drawOptionsPanel(Graphics graphics, char[][] options, boolean flag) {
    int fontHeight = textFont.getHeight();
    if (flag) {
      int height = icon.getWidth() + (computeFontRowHeight() << 1);
      int y = computeIconAreaHeight();
      drawIcon(graphics, computeFontRowHeight());
      graphics.setColor(4407360);
      graphics.drawLine(0, y, super.screenWidth, y);
      graphics.drawLine(height, 0, height, y);
    }
    graphics.setColor(4407360);
    graphics.drawLine(0, super.screenHeight - fontHeight - 1, super.screenWidth, super.screenHeight - fontHeight - 1);

    graphics.drawLine(fontHeight, super.screenHeight - fontHeight, fontHeight, super.screenHeight);
    graphics.drawLine(super.screenWidth - fontHeight - 1, super.screenHeight - fontHeight - 1, super.screenWidth - fontHeight - 1,
        super.screenHeight);
    int height = super.screenHeight - fontHeight - fontHeight;

    if (options != null) {
      // The options are stacked upward from above the soft key row, one font height each, and
      // aligned to the widest option.
      height = super.screenHeight - fontHeight - fontHeight * options.length;
      int maxWidth = 0;
      for (int i = 0; i < options.length; ++i) {
        int width = textFont.stringWidth(options[i], 0, options[i].length);
        if (maxWidth <= width)
          maxWidth = width;
      }
      int yi = height;
      for (int i = 0; i < options.length; ++i) {
        textFont.drawChars(graphics, options[i], 0, options[i].length,
            super.screenWidth - maxWidth - 4, yi, (((1 << 2) | (1 << 4)))
                | (0));
        yi += fontHeight;
      }
    }

    graphics.setColor(4407360);

    graphics.drawLine(0, height - 1, super.screenWidth, height - 1);
    graphics.drawLine(super.screenWidth / 5, height - 1, super.screenWidth / 5, super.screenHeight
        - fontHeight - 1);

    drawSoftKeys(graphics, (char[]) (char[]) super.leftSoftKey,
        (char[]) (char[]) super.rightSoftKey);
  }

  public final void drawSoftKeys(Graphics graphics, char[] nameLeft,
      char[] nameRight) {
    int height = textFont.getHeight();
    int y = super.screenHeight - height;
    graphics.setColor(0x000000);
    if (nameLeft != null) {
      // backCommand2 is drawn without the black box behind it.
      if (nameLeft != backCommand2)
        graphics.fillRect(0, super.screenHeight - height, height, height);
      int width = textFont.stringWidth(nameLeft, 0, nameLeft.length);
      textFont.drawChars(graphics, nameLeft, 0, nameLeft.length, height
          / 2 - width / 2, y,
          (((1 << 2) | (1 << 4))) | (0));
    }
    if (nameRight != null) {
      if (nameRight != backCommand2)
        graphics.fillRect(super.screenWidth - height, super.screenHeight - height, height,
            height);
      int width = textFont.stringWidth(nameRight, 0, nameRight.length);
      textFont.drawChars(graphics, nameRight, 0, nameRight.length, super.screenWidth
          - height / 2 - width / 2, y,
          (((1 << 2) | (1 << 4))) | (0));
    }
  }

  protected final int drawLines(Graphics graphics, BitmapFont font,
      char[][] lines, int x, int y, int containerWidth, int from, int count,
      boolean flag, boolean drawBackground) {
    int k = 0;
    int lastIndex = lines.length;
    for (int i = from; (i < lastIndex) && (k < count); ++i, ++k) {
      int xi;
      if (flag) {
        xi = x
            + ((containerWidth - font.stringWidth(lines[i], 0, lines[i].length)) >> 1);
      } else {
        xi = x;
      }
      graphics.setColor(0);
      if ((lines[i].length > 0) && drawBackground) {
        int additionalLinesMult = 1;
        // The background covers two rows when another line follows, so the 3-pixel gap between
        // lines is filled too.
        if ((i < (lastIndex - 1)) && (k < (count - 1))) {
          additionalLinesMult = 1 << 1;
        }
        graphics.fillRect(0, y, super.screenWidth, font.getHeight()
            * additionalLinesMult);
      }
      font.drawChars(graphics, lines[i], 0, lines[i].length, xi, y, (((1 << 2) | (1 << 4))) | (0));
      y += font.getHeight() + 3;
    }
    // Returns the y just below the last line drawn, for the caller to continue from.
    return y;
  }

  protected final int findHitSlot() {
    int resultSlotIndex = -1;
    int currentRingBufferIndex = getRingValue();
    int[] carPosition = new int[2];
    int[] carPositionCast3D = GameCanvas.copyVector(super.carSize);
    int[] touchPoint = GameCanvas.copyVector(super.carPos);
    int[] nextTouchPoint = GameCanvas.copyVector(super.nextCarPos);
    final int carWidth = super.carSize[0];
    final int carHeight = super.carSize[1];
    touchPoint[0] -= carWidth / 2;
    nextTouchPoint[0] -= carWidth / 2;

    // Scans only the block range recorded for the current ring entry; -1 in bonusTable marks an
    // entry with no blocks, and the loop stops at the first hit.
    for (int j = bonusTable[currentRingBufferIndex]; (j != -1)
        && (resultSlotIndex == -1) && (j <= lastIndex[currentRingBufferIndex]); ++j) {
      final byte code = bytesCache[j];
      final boolean needCheckNew2 = j == focusIndex;
      final boolean okBlock = (code == 15) || (code == 16)
          || (code == 17);
      final boolean importantBlock = ((code >= 0)
          && (code != 18) && (code != 23)
          && !(code == 44) && !(code == 45)
          && !(code == 42) && !(code == 43) && !okBlock);
      // The focused block is always tested, even if its code would otherwise be skipped.
      if ((needCheckNew2) || importantBlock) {
        carPosition[0] = checkpointTimes[j];
        carPosition[1] = GameCanvas.trackOffset + 20480 - baseDistance + noteOffsets[j];
        int slotWidth;
        if (code != 23) {
          BitmapFont sprite = this.cameraSprite;
          int frame = BitmapFont.frameIndex(0);
          // Width is read from the sprite metrics table, seven values per code with an offset of
          // three, so code 2 reads index 3 + 14 + 2 = 19.
          slotWidth = ((BitmapFont) sprite.frames[frame]).getMetrics()[3 + code * 7 + 2];
          carPosition[1] -= carHeight;
          carPositionCast3D[1] = carHeight;
        } else {
          slotWidth = super.screenWidth;
          carPosition[1] -= 81920;
          carPositionCast3D[1] = 81920;
        }
        carPositionCast3D[0] = GameCanvas.mulScaled(slotWidth, 20480);
        // Shifts the slot box so checkpointTimes[j] is its horizontal centre, matching the car
        // points shifted by half the car width above.
        carPosition[0] -= carPositionCast3D[0] / 2;

        final int hitTime = GameCanvas.intersectTime(touchPoint, nextTouchPoint, super.carSize,
            carPosition, carPosition, carPositionCast3D);
        // A hit counts only when the crossing time falls within this step, 4096 being one whole
        // step in this scaling.
        if ((hitTime != -1) && (hitTime <= 4096)) {
          final int slotLeft = carPosition[0];
          final int slotTop = carPosition[1];

          final int playerLeft = nextTouchPoint[0];
          final int playerTop = nextTouchPoint[1];
          // Set when the car ends fully above the slot top while overlapping it horizontally.
          ghostActive = (playerTop + carHeight <= slotTop)
              && (playerLeft < slotLeft + carPositionCast3D[0])
              && (playerLeft + carWidth > slotLeft);

          delay = 0;
          final int slotCenter = slotLeft + carPositionCast3D[0] / 2;
          final int playerCenter = playerLeft + carWidth / 2;
          // delay becomes 1 or -1 to say which side the car should be nudged toward; it stays 0
          // when the slot starts exactly at zero.
          if (slotLeft < 0) {
            if (slotCenter < playerLeft) {
              delay = 1;
            }
          } else if ((slotLeft > 0) && (slotCenter > playerCenter)) {
            delay = -1;
          }
          resultSlotIndex = j;
        }
      }
    }
    return resultSlotIndex;
  }

  protected final int[] scanRingWindow(int y) {
    int[] result = new int[5];
    int nearDistance = getPositionValue();
    y -= super.carPos[1];
    int startDistance = nearDistance - baseDistance;
    int i = distance2;
    int distance;
    if (y >= startDistance) {
      // Walks the ring forward from distance2, subtracting each entry's code length until the
      // target offset is used up, wrapping at the end of the buffer. result[0] then holds how far
      // the target sits into that entry (zero or positive).
      for (distance = y - startDistance; distance > 0; distance -= codeLengths[ringBuffer[i]])
        if (++i == ringBuffer.length)
          i = 0;
      result[0] = -distance;
    } else {
      // Target lies before the start distance, so no scan is done and result[0] is the positive
      // gap to the start.
      result[0] = startDistance - y;
    }
    // i is advanced after the read, and the wrap check below must run before the second read, or a
    // scan that stopped on the last entry would index past the array.
    byte code = ringBuffer[i++];
    result[1] = classifyLevel(code);
    result[2] = classifyTilt(code);
    if (i == ringBuffer.length)
      i = 0;
    code = ringBuffer[i];
    result[3] = classifyLevel(code);
    result[4] = classifyTilt(code);

    return result;
  }

  private int assignSlots() {
    int s = 0;
    int out[] = new int[5];

    // Builds the five slot numbers other than activeSlot, in order, so ghostTimes entries index
    // into the non-player slots.
    for (int i = 0; i < 6; i++) {
      if (i != activeSlot) {
        out[s] = i;
        ++s;
      }
    }

    currentEntry = -1;
    int t = baseLevels[3];
    int i;
    // Times for the other cars start at baseLevels[3] and grow by each gap; currentEntry is the
    // first position whose time beats the player's, or 5 if none does.
    for (i = 0; i < 5; ++i) {
      if ((t > currentTime) && (currentEntry == -1))
        currentEntry = i;

      carTimes[out[ghostTimes[i]]] = t;

      if (i < 4)
        t += timeGaps[i];
    }

    if (currentEntry == -1) {
      currentEntry = i;
    }

    return currentEntry;
  }

  private void finishTurn() {
    carTimes[activeSlot] = currentTime;
    int[] row = grid[currentIndex];

    // Keeps the stored checkpoint row only when the slot was empty (0) or the new time is better.
    if ((row[3] == 0) || (row[3] > currentTime))
      System.arraycopy(checkpointBonus, 0, grid[currentIndex], 0, 4);

    if (demoMode) {
      insertRowEntry(currentIndex, inputText, currentTime, true);
      rankSlots(true);
      int last = super.finishPlace - 1;
      int s;

      int[] out = new int[5];
      s = 0;
      for (int i = 0; i < 6; i++) {
        if (i != activeSlot) {
          out[s] = i;
          ++s;
        }
      }
      // lastMoves holds the place awarded earlier for this index, -1 if none. A later better place
      // first removes the old place's delayTable points, then adds the new ones; a worse or equal
      // place changes nothing.
      int prev = lastMoves[currentIndex];
      if (prev != -1) {
        if (prev > last) {
          int i;
          // Places walk 0 to 5; the player's place goes to activeSlot and the others take the
          // remaining places in ghostTimes order.
          for (s = 0, i = 0; i < 6; i++) {
            if (i != prev) {
              gearShorts[out[ghostTimes[s]]] -= delayTable[i];
              ++s;
            } else {
              gearShorts[activeSlot] -= delayTable[i];
            }
          }

          for (s = 0, i = 0; i < 6; i++) {
            if (i != last) {
              gearShorts[out[ghostTimes[s]]] += delayTable[i];
              ++s;
            } else {
              gearShorts[activeSlot] += delayTable[i];
            }
          }

          lastMoves[currentIndex] = last;
        }
      } else {
        int i;
        for (s = 0, i = 0; i < 6; i++) {
          if (i != last) {
            gearShorts[out[ghostTimes[s]]] += delayTable[i];
            ++s;
          } else {
            gearShorts[activeSlot] += delayTable[i];
          }
        }

        lastMoves[currentIndex] = last;
      }

      levelUp = false;
      if (laneTable[currentIndex] < bonusTotal)
        laneTable[currentIndex] = bonusTotal;

      {
        // At most one rank step per finished turn, even if the sum passes several thresholds.
        if ((super.rankIndex < levelThresholds.length)
            && (sumSlotValues() >= levelThresholds[super.rankIndex])) {
          ++super.rankIndex;
          levelUp = true;
        }
      }

      if (currentTime < bestTimes[currentIndex]) {
        // Adds the improvement in tenths, e.g. best 62340 and new 61000 add 6234 - 6100 = 134.
        entryCount += (bestTimes[currentIndex] / 10 - currentTime / 10);
        bestTimes[currentIndex] = currentTime;
      }

      cachedLevel = sumSlotValues();
      this.finished2 = true;

      // Only when currentIndex reaches 15 does the run count as finished; finishing the highest
      // unlocked index unlocks the next one.
      if (currentIndex < 15) {
        this.finished2 = false;
        if (currentIndex == limitA)
          ++limitA;
      }

      if (finished2) {
        alternateCount = entryCount;
        // Freezes the final scores before resetSlots clears them, so rankSlots can still rank the
        // finished run.
        tileIndices = new short[6];
        System.arraycopy(gearShorts, 0, tileIndices, 0,
            tileIndices.length);

        if (!((GameCanvas) this).isHighScoreDisabled()) {
          insertPageName(inputText, alternateCount);
        }

        // activeSlot and bonusCount must survive the reset, so they are saved and restored around
        // it.
        final int active = activeSlot;
        final int cnt = bonusCount;
        resetSlots();
        activeSlot = active;
        bonusCount = cnt;
      }
      ((GameCanvas) this).saveState(1);
    }
    // Demo turns and places within cameraY go to screen 11; other places enter state 14.
    if ((!demoMode && super.finishPlace <= cameraY) || (demoMode))
      replaceTop(11);
    else {
      ((GameCanvas) this).setTransition(1, 0);
      enterState(14);
    }
  }

  private short[] rankSlots(boolean speedRanks) {
    short[] out = new short[6];
    int[] tmp = new int[6];

    if (speedRanks) {
      for (short i = 0; i < 6; i++) {
        if (!this.finished2)
          tmp[i] = gearShorts[i];
        else
          tmp[i] = tileIndices[i];
      }
    } else {
      System.arraycopy(carTimes, 0, tmp, 0, 6);
    }

    for (short i = 0; i < 6; i++)
      out[i] = i;

    // Bubble sort in descending order, moving the slot numbers along with their values; equal
    // values keep their order.
    for (short i = 0; i < tmp.length; ++i) {
      for (int j2 = 0; j2 < tmp.length - 1; ++j2) {
        final int j = j2 + 1;
        if (tmp[j2] < tmp[j]) {
          final int ttmp = tmp[j];
          tmp[j] = tmp[j2];
          tmp[j2] = ttmp;
          final short ttmp2 = out[j];
          out[j] = out[j2];
          out[j2] = ttmp2;
        }
      }
    }

    // cursor2 is the player's position: counted from the top for speed ranks, from the bottom for
    // car times, where smaller is better.
    for (int i = 0; i < out.length; ++i) {
      if (out[i] == activeSlot) {
        if (!speedRanks)
          this.cursor2 = out.length - (i + 1);
        else
          this.cursor2 = i;
        break;
      }
    }
    return out;
  }

  private int computeCollisionTime(int screenY, int blockIndex, int[] cornerA,
      int[] cornerB, int[] carVector) {
    // A nonzero arc length means a curved block. The ray for screenY is intersected with a circle
    // of that radius, and of the two roots the one nearer on the side given by the arc's sign is
    // kept. The result is -1 when the discriminant is negative.
    if (arcLengths[blockIndex] != 0) {
      final int[] rot = allocVector();
      final int arcLength = arcLengths[blockIndex];
      final int[] vb = scaleVector(carVector, arcLength, allocVector());
      final int[] center = transformVector(cornerA, vb, rot);

      final int[] arcOrigin = newVector(0, GameCanvas.cameraHeight, 0);
      final int[] vertical = newVector(0, GameCanvas.cameraHeight + 16384
          - (screenY << 15) / GameCanvas.viewHeight, 16384);

      final int[] rArcOrigin = applyTransform(arcOrigin, center, arcOrigin);
      final int[] rVertical = applyTransform(vertical, center, vertical);

      final int hdx = rVertical[2] - rArcOrigin[2];
      final int hdy = rVertical[1] - rArcOrigin[1];

      final int length = fixedSqrt(fixedMul(hdx, hdx) + fixedMul(hdy, hdy));
      final int th = fixedMul(rArcOrigin[2], rVertical[1])
          - fixedMul(rVertical[2], rArcOrigin[1]);
      final int lengthSquared = fixedMul(length, length);

      final int discriminant = fixedMul(fixedMul(arcLength, arcLength), lengthSquared) - fixedMul(th, th);
      int resTime;
      // A zero discriminant is a tangent, with a single root.
      if (discriminant >= 0) {
        if (discriminant != 0) {
          int ssd = 4096;
          if (hdy < 0)
            ssd = -4096;

          final int thdy = fixedMul(th, hdy);
          final int ssdhdx = fixedMul(ssd, hdx);
          final int discRoot = fixedSqrt(discriminant);

          final int resTime1 = center[2] + fixedDiv(thdy + fixedMul(ssdhdx, discRoot), lengthSquared);
          resTime = center[2] + fixedDiv(thdy - fixedMul(ssdhdx, discRoot), lengthSquared);
          if (arcLength > 0 ? resTime1 > resTime : resTime1 <= resTime)
            resTime = resTime1;
        } else {
          resTime = fixedDiv(fixedMul(th, hdy), lengthSquared) + center[2];
        }
      } else {
        resTime = -1;
      }

      releaseVector(center);
      releaseVector(vb);

      releaseVector(rArcOrigin);
      releaseVector(rVertical);
      return resTime;
    } else {
      // A flat block gives no slope to intersect, so the position comes straight from screenY; a
      // sloped one uses a line and ray intersection, and -1 if they are parallel.
      if (cornerA[1] != cornerB[1]) {
        final int arcOriginY = GameCanvas.cameraHeight + 16384 - (screenY << 15) / GameCanvas.viewHeight
            - GameCanvas.cameraHeight;

        final int a = fixedMul(-16384, GameCanvas.cameraHeight);
        final int b = cornerB[1] - cornerA[1];
        final int c = cornerA[2] - cornerB[2];

        final int d = fixedMul(b, cornerA[2]) + fixedMul(c, cornerA[1]);
        final int e = fixedMul(arcOriginY, c) - fixedMul(b, -16384);

        return e != 0 ? fixedDiv(fixedMul(c, a) - fixedMul(-16384, d), e)
            : -1;
      } else {
        return fixedValue(screenY, 0);
      }
    }
  }
}
