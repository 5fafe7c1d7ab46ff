package unnamed;

/**
 * The base of the game's canvas: the lifecycle that MainMidlet drives, the callbacks that
 * RequestQueue answers on, and the statics the canvas reaches as GameCanvas.x.
 */
public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {

  /** Cleared by MainMidlet.destroyApp before stopGame; the game loop ends when it is false. */
  public volatile boolean running;

  /** Result code and message of a rejected login (RequestQueue.requestSubmit). */
  public int submitResult;

  public char[] submitMessage;

  // Instance state RallyGame reaches as super.x.

  protected int screenWidth;

  protected int screenHeight;

  protected int centerX;

  protected Object leftCommand;

  protected Object rightCommand;

  protected int chosenLanguage;

  /** The carrier from OPERATORCOMMUNITY. */
  protected String variantCode;

  protected boolean serviceLocked;

  /** The last leaderboard loaded. */
  protected BitmapFont scoreData;

  protected char[] userName;

  protected char[] userPassword;

  protected GameCanvas() {
    super(false);
  }

  /** Starts the game thread on the first call, resumes it afterwards. */
  public abstract void startGame();

  public abstract void pauseGame();

  public abstract void stopGame();

  public abstract void releaseResources();

  // RequestQueue callbacks

  public abstract void setNickname(String nickname);

  public abstract void onNicknameLoaded(String nickname);

  public abstract void onNicknameError(int code);

  public abstract void setState(int screenId);

  public abstract void onBoardLoaded(BitmapFont table);

  public abstract void onBoardError();

  public abstract void onScoreUploaded(String message);

  public abstract void onUploadError();

  public abstract void onSubmitDone(String message);

  // Fixed point is 20.12: 4096 is 1.0 and one turn is 25734.

  public static int fixedMul(int a, int b) {
    return (int) ((long) a * b >> 12);
  }

  /** A zero divisor throws ArithmeticException. */
  public static int fixedDiv(int a, int b) {
    return (int) (((long) a << 24) / b >> 12);
  }

  /** Newton iteration from (v + 1.0) / 2; larger values get more rounds. */
  public static int fixedSqrt(int v) {
    int iterations = 8;
    if (v > 409600) {
      iterations = 12;
    }
    if (v > 4096000) {
      iterations = 16;
    }
    int root = v + 4096 >> 1;
    for (int n = 0; n < iterations; n++) {
      root = root + (int) (((long) v << 24) / root >> 12) >> 1;
    }
    return root;
  }

  /** Reduces an angle to 0..25734, rounding the quotient down so negative angles wrap upward. */
  private static int angleMod(int angle) {
    return angle - fixedMul(fixedDiv(angle, 25734) >> 12 << 12, 25734);
  }

  public static int fixedSin(int angle) {
    int sign = 1;
    angle = angleMod(angle);
    // Fold into the first quarter (6433, 12867 and 19300 are the quarter marks).
    if (angle > 6433 && angle <= 12867) {
      angle = 12867 - angle;
    } else if (angle > 12867 && angle <= 19300) {
      angle -= 12867;
      sign = -1;
    } else if (angle > 19300) {
      sign = -1;
      angle = 25734 - angle;
    }
    int angleSq = fixedMul(angle, angle);
    return sign * fixedMul(fixedMul(fixedMul(31, angleSq) - 680, angleSq) + 4096, angle);
  }

  private static int fixedCos(int angle) {
    int sign = 1;
    angle = angleMod(angle);
    if (angle > 6433 && angle <= 12867) {
      sign = -1;
      angle = 12867 - angle;
    } else if (angle > 6433 && angle <= 19300) {
      angle -= 12867;
      sign = -1;
    } else if (angle > 19300) {
      angle = 25734 - angle;
    }
    int angleSq = fixedMul(angle, angle);
    return (fixedMul(fixedMul(145, angleSq) - 2034, angleSq) + 4096) * sign;
  }

  /** 16.16 square roots of 0..256, filled at boot. */
  public static long[] sqrtTable;

  /** The vector pool: poolTop indexes the top free vector, -1 when the pool is empty. */
  public static int[][] vectorPool;

  public static int poolTop;

  /** Takes a vector from the pool; its three components are cleared. */
  public static int[] allocVector() {
    int[] v = vectorPool[poolTop--];
    v[0] = v[1] = v[2] = 0;
    return v;
  }

  public static void freeVector(int[] v) {
    vectorPool[++poolTop] = v;
  }

  public static int[] newVector(int x, int y, int z) {
    int[] v = allocVector();
    v[0] = x;
    v[1] = y;
    v[2] = z;
    return v;
  }

  /** A new two-component copy (not pooled). */
  public static int[] copyVec2(int[] u) {
    return new int[] {u[0], u[1]};
  }

  public static int[] copyVector(int[] u) {
    return newVector(u[0], u[1], u[2]);
  }

  /** The vector helpers work per component, so out may be one of the inputs. */
  public static int[] scaleVector(int[] v, int k, int[] out) {
    out[0] = fixedMul(v[0], k);
    out[1] = fixedMul(v[1], k);
    out[2] = fixedMul(v[2], k);
    return out;
  }

  public static int[] addVectors(int[] a, int[] b, int[] out) {
    out[0] = a[0] + b[0];
    out[1] = a[1] + b[1];
    out[2] = a[2] + b[2];
    return out;
  }

  /** out = a - b. */
  public static int[] subVectors(int[] a, int[] b, int[] out) {
    out[0] = a[0] - b[0];
    out[1] = a[1] - b[1];
    out[2] = a[2] - b[2];
    return out;
  }

  /** Rotation about the x axis; out[0] is not written. */
  public static int[] pitchVector(int[] v, int angle, int[] out) {
    int sin = fixedSin(angle);
    int cos = fixedCos(angle);
    int y = fixedMul(v[1], cos) - fixedMul(v[2], sin);
    out[2] = fixedMul(v[1], sin) + fixedMul(v[2], cos);
    out[1] = y;
    return out;
  }

  /** Rotation about the y axis; out[1] is not written. */
  public static int[] yawVector(int[] v, int angle, int[] out) {
    int sin = fixedSin(angle);
    int cos = fixedCos(angle);
    int z = fixedMul(v[2], cos) - fixedMul(v[0], sin);
    out[0] = fixedMul(v[2], sin) + fixedMul(v[0], cos);
    out[2] = z;
    return out;
  }

  /** 2D: out = a - b. */
  public static int[] subVec(int[] a, int[] b, int[] out) {
    out[0] = a[0] - b[0];
    out[1] = a[1] - b[1];
    return out;
  }

  public static int[] scaleVec(int[] v, int k, int[] out) {
    out[0] = fixedMul(v[0], k);
    out[1] = fixedMul(v[1], k);
    return out;
  }

  public static int[] addVec(int[] a, int[] b, int[] out) {
    out[0] = a[0] + b[0];
    out[1] = a[1] + b[1];
    return out;
  }

  /** Strict: boxes that only share an edge do not overlap. */
  public static boolean intersectsBox(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
    return x2 < x1 + w1 && x2 + w2 > x1 && y2 < y1 + h1 && y2 + h2 > y1;
  }

  /**
   * Box A moves from posA to targetA and box B from posB to targetB. The result is the fraction of
   * the move (4096 = all of it) at which they first touch, or -1 when they do not, or already
   * overlap at the start.
   */
  public static int intersectTime(int[] targetA, int[] posA, int[] sizeA, int[] targetB, int[] posB, int[] sizeB) {
    int[] moveA = subVec(targetA, posA, new int[2]);
    int[] moveB = subVec(targetB, posB, new int[2]);
    // B's motion relative to A, so that A stands still.
    int[] relative = subVec(moveB, moveA, new int[2]);
    int[] entry = new int[2];
    int[] exit = {4096, 4096};
    if (intersectsBox(posA[0], posA[1], sizeA[0], sizeA[1], posB[0], posB[1], sizeB[0], sizeB[1])) {
      return -1;
    }
    for (int i = 0; i < 2; i++) {
      int minA = posA[i];
      int maxA = minA + sizeA[i];
      int minB = posB[i];
      int maxB = minB + sizeB[i];
      int v = relative[i];
      if (v != 0) {
        if (minB < maxA) {
          if (maxB <= minA) {
            entry[i] = v > 0 ? fixedDiv(minA - maxB, v) : Integer.MAX_VALUE;
          }
        } else if (v < 0) {
          entry[i] = fixedDiv(maxA - minB, v);
        } else {
          entry[i] = Integer.MAX_VALUE;
        }
        if (maxB > minA && v < 0) {
          exit[i] = fixedDiv(minA - maxB, v);
        } else if (minB < maxA && v > 0) {
          exit[i] = fixedDiv(maxA - minB, v);
        }
      } else if (!(minB < maxA && maxB > minA)) {
        entry[i] = Integer.MAX_VALUE;
      }
    }
    int first = Math.max(entry[0], entry[1]);
    if (first <= Math.min(exit[0], exit[1]) && first <= 4096) {
      return first;
    }
    return -1;
  }

  /** Rows of the road view; the projection maps onto 0..viewHeight. */
  public static int viewHeight;

  /** Lateral camera position, subtracted by projectX. */
  public static int laneOffsetX;

  /** Camera height used by the projection, 16384 (4.0) when driving. */
  public static int cameraHeight;

  /** The camera's z offset from the car, -20480 (-5.0). */
  public static int cameraZ;

  /** Screen row of height y at depth z; a depth of 0 gives row 0. */
  public static int project(int y, int z) {
    if (z == 0) {
      return 0;
    }
    return viewHeight - ((fixedDiv(y - cameraHeight, z) + 4096) * viewHeight / 2 >> 12);
  }

  /** Screen column of x at depth z; a depth of 0 gives the centre. */
  public static int projectX(int x, int z) {
    if (z == 0) {
      return viewHeight / 2;
    }
    return (fixedDiv(x - laneOffsetX, z) + 4096) * viewHeight / 2 >> 12;
  }

  /**
   * Depth of the ground seen at screen row `row`, the inverse of project for a point on the
   * ground. The row viewHeight / 2 divides by zero.
   */
  public static int groundDepth(int row, int unused) {
    return fixedDiv(-cameraHeight, ((viewHeight - row) << 13) / viewHeight - 4096);
  }

  /** Scale of the art at a depth: the art is drawn for depth 5.0 (20480). */
  public static int depthScale(int depth) {
    return fixedDiv(20480, depth);
  }

  /** World width covered by `pixels` screen columns at `depth`. */
  public static int widthAtDepth(int pixels, int depth) {
    int half = viewHeight >> 1;
    return fixedMul(((half + pixels) << 13) / viewHeight - 4096, depth)
        - fixedMul((half << 13) / viewHeight - 4096, depth);
  }

  /**
   * "$0".."$9" are replaced by args[n]; then the text is broken into lines no wider than maxWidth,
   * at spaces and newlines, at a soft hyphen (U+00AD, shown as '-'), or inside a word that is
   * longer than a line. An empty text gives one empty line.
   */
  public static char[][] wrapText(BitmapFont font, char[] text, int maxWidth, char[][] args) {
    char[] chars = text;
    if (args != null && args.length > 0) {
      StringBuffer sb = new StringBuffer();
      int copied = 0;
      boolean afterDollar = false;
      for (int i = 0; i < text.length; i++) {
        char c = text[i];
        if (c == '$') {
          afterDollar = true;
        } else if (afterDollar && c >= '0' && c <= '9' && c - '0' < args.length) {
          sb.append(text, copied, i - 1 - copied);
          sb.append(args[c - '0']);
          copied = i + 1;
          afterDollar = false;
        } else {
          afterDollar = false;
        }
      }
      sb.append(text, copied, text.length - copied);
      chars = sb.toString().toCharArray();
    }
    java.util.Vector lines = new java.util.Vector(10);
    StringBuffer line = new StringBuffer();
    // lastSpace is the length of line before its last space, -1 when the line has none yet;
    // resume is the index in chars just after that space.
    int lastSpace = -1;
    int resume = 0;
    int lastHyphen = -1;
    int hyphenResume = 0;
    for (int k = 0; k < chars.length; k++) {
      char c = chars[k];
      if (c == '\n') {
        lines.addElement(line.toString().toCharArray());
        line.setLength(0);
        lastSpace = -1;
        lastHyphen = -1;
        continue;
      }
      if (c == '\u00ad') {
        lastHyphen = line.length();
        hyphenResume = k + 1;
        continue;
      }
      if (c == ' ') {
        lastSpace = line.length();
        resume = k + 1;
      }
      line.append(c);
      if (c != ' ' && font.charsWidth(line.toString().toCharArray(), 0, line.length()) > maxWidth) {
        if (lastSpace > 0) {
          line.setLength(lastSpace);
          k = resume - 1;
        } else if (lastHyphen > 0) {
          line.setLength(lastHyphen);
          line.append('-');
          k = hyphenResume - 1;
        } else if (line.length() > 1) {
          line.setLength(line.length() - 1);
          k--;
        }
        lines.addElement(line.toString().toCharArray());
        line.setLength(0);
        lastSpace = -1;
        lastHyphen = -1;
      }
    }
    if (line.length() > 0 || lines.size() == 0) {
      lines.addElement(line.toString().toCharArray());
    }
    char[][] result = new char[lines.size()][];
    lines.copyInto(result);
    return result;
  }

  /** Opens the URL on the phone, then ends the MIDlet. */
  public static void openUrl(String url) {
    try {
      MainMidlet.instance.platformRequest(url);
      MainMidlet.instance.destroyApp(true);
    } catch (Exception e) {
    }
  }
}
