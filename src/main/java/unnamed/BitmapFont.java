package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Images, sprite packs, fonts, the menu-screen model and its builder, the leaderboard result and
 * the lobby client's network helpers.
 */
public final class BitmapFont {

  // Images and frame tables read from resources are kept here until clearCache.
  private static Hashtable imageCache = new Hashtable();

  private static Hashtable tableCache = new Hashtable();

  /** Returns null for a null path; a missing image throws a RuntimeException naming it. */
  public static Image loadImage(String path) {
    if (path == null) {
      return null;
    }
    Image image = (Image) imageCache.get(path);
    if (image == null) {
      try {
        image = Image.createImage(BitmapFont.class.getResourceAsStream(path));
      } catch (IOException e) {
        throw new RuntimeException(path + ": " + e);
      }
      imageCache.put(path, image);
    }
    return image;
  }

  public static void clearCache() {
    imageCache = new Hashtable();
    tableCache = new Hashtable();
  }

  /** Null when there is no such resource. */
  public static DataInputStream openStream(String path) {
    InputStream in = BitmapFont.class.getResourceAsStream(path);
    if (in == null) {
      return null;
    }
    return new DataInputStream(in);
  }

  // Fonts. A font spec is {Font, int[] colours, String spec, int[] ids}; the font registered as
  // ids[i] draws in colours[i].

  public static Vector fontRegistry;

  private static final int[] FONT_COLOURS = {0xffffff, 0xff5d00};

  private static final String[] FACE_NAMES = {"SYSTEM", "MONOSPACE", "PROPORTIONAL"};

  private static final int[] FACES = {Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};

  private static final String[] STYLE_NAMES = {"PLAIN", "BOLD", "ITALIC", "UNDERLINED"};

  private static final int[] STYLES = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_UNDERLINED};

  private static final String[] SIZE_NAMES = {"SMALL", "MEDIUM", "LARGE"};

  private static final int[] SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

  private Font font;

  private int colour;

  /** spec is "/FACE_STYLE_SIZE", e.g. "/PROPORTIONAL_PLAIN_SMALL"; unknown parts stay at the default. */
  public static Object[] lookupFont(String spec) {
    String name = spec.substring(spec.lastIndexOf('/') + 1);
    int face = Font.FACE_SYSTEM;
    int style = Font.STYLE_PLAIN;
    int size = Font.SIZE_MEDIUM;
    int start = 0;
    while (start <= name.length()) {
      int end = name.indexOf('_', start);
      if (end == -1) {
        end = name.length();
      }
      String part = name.substring(start, end);
      for (int i = 0; i < FACE_NAMES.length; i++) {
        if (part.equals(FACE_NAMES[i])) {
          face = FACES[i];
        }
      }
      for (int i = 0; i < STYLE_NAMES.length; i++) {
        if (part.equals(STYLE_NAMES[i])) {
          style = STYLES[i];
        }
      }
      for (int i = 0; i < SIZE_NAMES.length; i++) {
        if (part.equals(SIZE_NAMES[i])) {
          size = SIZES[i];
        }
      }
      start = end + 1;
    }
    return new Object[] {Font.getFont(face, style, size), FONT_COLOURS, spec, null};
  }

  /** The font registered under fontId in fontRegistry. */
  public BitmapFont(int fontId, boolean unused) {
    for (int i = 0; i < fontRegistry.size(); i++) {
      Object[] spec = (Object[]) fontRegistry.elementAt(i);
      int[] ids = (int[]) spec[3];
      for (int j = 0; j < ids.length; j++) {
        if (ids[j] == fontId) {
          font = (Font) spec[0];
          colour = ((int[]) spec[1])[j];
        }
      }
    }
  }

  public int getHeight() {
    return font.getHeight();
  }

  public int charsWidth(char[] chars, int offset, int length) {
    return font.charsWidth(chars, offset, length);
  }

  /** Anchor bit 512 draws the text dimmed; the other bits are lcdui anchors. */
  public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
    int saved = g.getColor();
    g.setFont(font);
    g.setColor((anchor & 512) != 0 ? 0x808080 : colour);
    g.drawChars(chars, offset, length, x, y, anchor & ~512);
    g.setColor(saved);
  }

  /** The side margin used when text is wrapped: one space. */
  public int getMargin() {
    return font.charWidth(' ');
  }

  // Sprite packs: a frame table (see getData) and the images its frames are cut from.

  private short[] table;

  private Image[] images;

  /** The pack's copies scaled for depth, built on first use; frames[0] is the pack itself. */
  public Object[] frames;

  /** One .uspac pack; pngList names the images, separated by commas. */
  public BitmapFont(String uspac, String pngList) {
    table = (short[]) tableCache.get(uspac);
    if (table == null) {
      try {
        DataInputStream in = openStream(uspac);
        table = new short[in.readShort()];
        for (int i = 0; i < table.length; i++) {
          table[i] = in.readShort();
        }
        in.close();
      } catch (IOException e) {
        throw new RuntimeException(uspac + ": " + e);
      }
      tableCache.put(uspac, table);
    }
    Vector names = new Vector();
    int start = 0;
    while (start < pngList.length()) {
      int end = pngList.indexOf(',', start);
      if (end == -1) {
        end = pngList.length();
      }
      names.addElement(pngList.substring(start, end));
      start = end + 1;
    }
    images = new Image[names.size()];
    for (int i = 0; i < images.length; i++) {
      images[i] = loadImage((String) names.elementAt(i));
    }
    frames = new Object[16];
    frames[0] = this;
  }

  /** The same pack as new BitmapFont(uspac, pngList); the other arguments are not used. */
  public static BitmapFont loadSpriteSheet(String uspac, String pngList, int a, int b, int c, int d, Object e) {
    return new BitmapFont(uspac, pngList);
  }

  /** A copy of a pack with the frames and images scaled by scale (4096 = 1.0). */
  private BitmapFont(BitmapFont pack, int scale) {
    table = new short[pack.table.length];
    System.arraycopy(pack.table, 0, table, 0, 3);
    images = new Image[pack.images.length];
    int[] widths = new int[images.length];
    int[] heights = new int[images.length];
    for (int i = 0; i < images.length; i++) {
      widths[i] = Math.max(1, pack.images[i].getWidth() * scale >> 12);
      heights[i] = Math.max(1, pack.images[i].getHeight() * scale >> 12);
      images[i] = scaleImage(pack.images[i], widths[i], heights[i]);
    }
    for (int f = 3; f + 7 <= table.length; f += 7) {
      for (int k = 0; k < 7; k++) {
        table[f + k] = pack.table[f + k];
      }
      int image = table[f + 4];
      // Offsets and sizes are scaled; a frame never reaches past its scaled image.
      table[f] = (short) (table[f] * scale >> 12);
      table[f + 1] = (short) (table[f + 1] * scale >> 12);
      table[f + 5] = (short) Math.min(table[f + 5] * scale >> 12, widths[image] - 1);
      table[f + 6] = (short) Math.min(table[f + 6] * scale >> 12, heights[image] - 1);
      table[f + 2] = (short) Math.max(1, Math.min(table[f + 2] * scale >> 12, widths[image] - table[f + 5]));
      table[f + 3] = (short) Math.max(1, Math.min(table[f + 3] * scale >> 12, heights[image] - table[f + 6]));
    }
  }

  /** Nearest-neighbour resize keeping transparency. */
  private static Image scaleImage(Image source, int width, int height) {
    int sourceWidth = source.getWidth();
    int sourceHeight = source.getHeight();
    int[] pixels = new int[sourceWidth * sourceHeight];
    source.getRGB(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
    int[] scaled = new int[width * height];
    for (int y = 0; y < height; y++) {
      int row = y * sourceHeight / height * sourceWidth;
      for (int x = 0; x < width; x++) {
        scaled[y * width + x] = pixels[row + x * sourceWidth / width];
      }
    }
    return Image.createRGBImage(scaled, width, height, true);
  }

  /**
   * The frame table: frame count, widest frame, tallest frame, then seven values per frame f at
   * 3 + 7f: x offset, y offset, width, height, image index, source x, source y.
   */
  public short[] getData() {
    return table;
  }

  /** Draws frame first, or frames first..last, each at (x, y) plus its offset; last -1 = first only. */
  public void drawFrame(Graphics g, int first, int last, int x, int y) {
    if (last == -1) {
      last = first;
    }
    for (int f = 3 + first * 7; f <= 3 + last * 7; f += 7) {
      g.drawRegion(images[table[f + 4]], table[f + 5], table[f + 6], table[f + 2], table[f + 3], Sprite.TRANS_NONE,
          x + table[f], y + table[f + 1], Graphics.TOP | Graphics.LEFT);
    }
  }

  /** The same, with the copy of the pack scaled for depth. */
  public void drawFrame(Graphics g, int first, int last, int x, int y, int depth) {
    scaledFor(depth).drawFrame(g, first, last, x, y);
  }

  public int frameHeight(int frame, int depth) {
    return scaledFor(depth).table[3 + frame * 7 + 3];
  }

  private BitmapFont scaledFor(int depth) {
    int index = frameIndex(depth);
    if (frames[index] == null) {
      frames[index] = new BitmapFont(this, 4096 - (index << 8));
    }
    return (BitmapFont) frames[index];
  }

  /**
   * The copy of a pack that serves a depth: 0 (full size) up to depth 5.0 (20480), then one copy
   * per 1/16 step of the scale GameCanvas.depthScale(depth), down to 15 (1/16).
   */
  public static int frameIndex(int depth) {
    if (depth <= 20480) {
      return 0;
    }
    return Math.min(15, 4096 - GameCanvas.depthScale(depth) + 128 >> 8);
  }

  // Road strips: one image of four frames stacked vertically, pre-scaled.

  /** The image pre-scaled by scaleX and scaleY (4096 = 1.0). */
  public BitmapFont(String png, int scaleX, int scaleY) {
    Image image = loadImage(png);
    images = new Image[] {scaleImage(image, Math.max(1, image.getWidth() * scaleX >> 12),
        Math.max(4, image.getHeight() * scaleY >> 12))};
  }

  public int frameWidth() {
    return images[0].getWidth();
  }

  /** Draws w x h pixels of frame from (srcX, srcY) inside the frame, with its top left at (x, y). */
  public void drawStrip(Graphics g, int srcX, int frame, int w, int h, int srcY, int x, int y) {
    Image image = images[0];
    g.drawRegion(image, srcX, frame * (image.getHeight() / 4) + srcY, w, h, Sprite.TRANS_NONE, x, y,
        Graphics.TOP | Graphics.LEFT);
  }

  // Menu screens. data[0] is the state: screen id, type, selected item, left and right key modes,
  // timeout and period in ms (-1 = none), and the first line of the selected item. data[1] holds
  // the items' lines, data[2] their ids, data[3] their targets, data[4] and data[5] the left and
  // right key commands, data[6] the title lines.

  public Object[] data;

  /** Set by finishScreen: items, lines, line height, title lines, widest line, height of the lines. */
  public int[] bounds;

  /** The screen being built, and its items as {lines, int[] {id, target}, font} triples. */
  public static BitmapFont building;

  private static Vector buildItems;

  /** An empty screen of type 0. */
  public BitmapFont(boolean unused) {
    data = new Object[8];
    data[0] = new int[8];
    bounds = new int[6];
  }

  /** A mode of -3 means no key: its command is null and its mode -2. */
  public static void beginScreen(int id, int type, char[][] title, int leftMode, int rightMode, Object leftCommand,
      Object rightCommand) {
    building = new BitmapFont(false);
    buildItems = new Vector();
    int[] state = (int[]) building.data[0];
    state[0] = id;
    state[1] = type;
    state[3] = leftMode == -3 ? -2 : leftMode;
    state[4] = rightMode == -3 ? -2 : rightMode;
    state[5] = -1;
    state[6] = -1;
    building.data[4] = leftMode == -3 ? null : leftCommand;
    building.data[5] = rightMode == -3 ? null : rightCommand;
    building.data[6] = title;
  }

  public static void addItem(int itemId, char[][] lines, int target, BitmapFont font) {
    buildItems.addElement(lines);
    buildItems.addElement(new int[] {itemId, target});
    buildItems.addElement(font);
  }

  /** Returns the screen begun last, with its items and the first item selected. */
  public static BitmapFont finishScreen() {
    BitmapFont screen = building;
    int count = buildItems.size() / 3;
    char[][][] lines = new char[count][][];
    int[] ids = new int[count];
    int[] targets = new int[count];
    int[] bounds = screen.bounds;
    bounds[0] = count;
    for (int i = 0; i < count; i++) {
      lines[i] = (char[][]) buildItems.elementAt(3 * i);
      int[] item = (int[]) buildItems.elementAt(3 * i + 1);
      BitmapFont font = (BitmapFont) buildItems.elementAt(3 * i + 2);
      ids[i] = item[0];
      targets[i] = item[1];
      bounds[1] += lines[i].length;
      bounds[2] = Math.max(bounds[2], font.getHeight());
      for (int k = 0; k < lines[i].length; k++) {
        bounds[4] = Math.max(bounds[4], font.charsWidth(lines[i][k], 0, lines[i][k].length));
      }
    }
    if (screen.getFooter() != null) {
      bounds[3] = screen.getFooter().length;
    }
    if (bounds[1] > 0) {
      bounds[5] = bounds[1] * (bounds[2] + 3) - 3;
    }
    screen.data[1] = lines;
    screen.data[2] = ids;
    screen.data[3] = targets;
    screen.setSelection(0);
    building = null;
    buildItems = null;
    return screen;
  }

  public int getType() {
    return ((int[]) data[0])[1];
  }

  public char[][][] getLines() {
    return (char[][][]) data[1];
  }

  /** Items; the text types count the lines of their first item, which is what they scroll. */
  public int getItemCount() {
    char[][][] lines = getLines();
    switch (getType()) {
      case 2:
      case 5:
      case 6:
      case 9:
      case 13:
      case 14:
        return lines[0].length;
      default:
        return lines.length;
    }
  }

  public char[][] getFooter() {
    return (char[][]) data[6];
  }

  /** Id of the selected item. */
  public int getSelectedIndex() {
    return ((int[]) data[2])[getSelected()];
  }

  /** Row of the selected item. */
  public int getSelected() {
    return ((int[]) data[0])[2];
  }

  public void setSelection(int item) {
    int[] state = (int[]) data[0];
    char[][][] lines = getLines();
    int line = 0;
    for (int i = 0; i < item; i++) {
      line += lines[i].length;
    }
    state[2] = item;
    state[7] = line;
  }

  /** Target of the selected item: a screen id, or -1 for the key handler. */
  public int getTarget() {
    return ((int[]) data[3])[getSelected()];
  }

  public void setTimeout(int ms) {
    ((int[]) data[0])[5] = ms;
  }

  public int getTimeout() {
    return ((int[]) data[0])[5];
  }

  public void setMinDuration(int ms) {
    ((int[]) data[0])[6] = ms;
  }

  public int getMinDuration() {
    return ((int[]) data[0])[6];
  }

  public Object getLeftCommand() {
    return data[4];
  }

  public Object getRightCommand() {
    return data[5];
  }

  /** Mode of the soft key that holds command: -1 handleCommand, N go to screen N, -2 otherwise. */
  public int indexOf(Object command) {
    if (command == data[4]) {
      return ((int[]) data[0])[3];
    }
    if (command == data[5]) {
      return ((int[]) data[0])[4];
    }
    return -2;
  }

  // The lobby client. Every exchange is one HTTP POST to the JAD property LOBBY-URL. The body is
  // writeUTF(command) followed by the command's arguments in DataOutput form; the answer is
  // DataInput data, starting with an int result code except for M7RecommendGame. The device's
  // account is found by the X-Device-Id header, an id kept in the record store "lobby".

  /** Leaderboard rows read by read(DataInputStream). */
  public int entryCount;

  public String[] names;

  public int[] scores;

  /** Rank of this device's account on the board, 0 when it has no score there. */
  public int playerRank;

  /** Per-row data uploaded with the score (the encoded split times). */
  public String[] payloads;

  private static String deviceId;

  public BitmapFont() {
  }

  /** Reads a leaderboard page; returns the number of rows, or -1 when the data is cut short. */
  public int read(DataInputStream in) {
    try {
      int count = in.readInt();
      names = new String[count];
      scores = new int[count];
      payloads = new String[count];
      for (int i = 0; i < count; i++) {
        names[i] = in.readUTF();
        scores[i] = in.readInt();
        payloads[i] = in.readUTF();
      }
      playerRank = in.readInt();
      entryCount = count;
      return count;
    } catch (IOException e) {
      return -1;
    }
  }

  /** The id of this device, made once and kept in the record store "lobby". */
  private static synchronized String getDeviceId() throws Exception {
    if (deviceId == null) {
      RecordStore store = RecordStore.openRecordStore("lobby", true);
      try {
        if (store.getNumRecords() == 0) {
          byte[] id = Long.toString(new Random().nextLong(), 36).getBytes();
          store.addRecord(id, 0, id.length);
        }
        deviceId = new String(store.getRecord(1));
      } finally {
        store.closeRecordStore();
      }
    }
    return deviceId;
  }

  static HttpConnection openConnection() throws Exception {
    HttpConnection conn = (HttpConnection) Connector.open(MainMidlet.instance.getAppProperty("LOBBY-URL"));
    conn.setRequestMethod(HttpConnection.POST);
    conn.setRequestProperty("X-Device-Id", getDeviceId());
    return conn;
  }

  /** Opens the request body; version is the protocol version the body is written in. */
  static DataOutputStream openOutput(HttpConnection conn, int version) throws IOException {
    conn.setRequestProperty("Content-Type", "application/octet-stream");
    conn.setRequestProperty("X-Lobby-Version", Integer.toString(version));
    return conn.openDataOutputStream();
  }

  /** Sends the request and opens the answer; an HTTP status other than 200 is an IOException. */
  static DataInputStream openInput(HttpConnection conn) throws IOException {
    if (conn.getResponseCode() != HttpConnection.HTTP_OK)
      throw new IOException(conn.getResponseMessage());
    return conn.openDataInputStream();
  }

  /** Posts body and returns the whole answer after its int result code has been read into code[0]. */
  private static DataInputStream post(ByteArrayOutputStream body, int[] code) throws Exception {
    HttpConnection conn = openConnection();
    try {
      DataOutputStream out = openOutput(conn, 1);
      out.write(body.toByteArray());
      out.close();
      DataInputStream in = openInput(conn);
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int n;
      while ((n = in.read(buffer)) > 0)
        answer.write(buffer, 0, n);
      in.close();
      in = new DataInputStream(new ByteArrayInputStream(answer.toByteArray()));
      code[0] = in.readInt();
      return in;
    } finally {
      conn.close();
    }
  }

  private static DataOutputStream request(ByteArrayOutputStream body, String command) throws IOException {
    DataOutputStream out = new DataOutputStream(body);
    out.writeUTF(command);
    return out;
  }

  /** M7ReadValue: UTF key -> int code (>0 found, -40 no account on this device), UTF value. */
  static int readValue(String key, StringBuffer out) {
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      request(body, "M7ReadValue").writeUTF(key);
      int[] code = new int[1];
      DataInputStream in = post(body, code);
      out.append(in.readUTF());
      return code[0];
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * M7LoadBoard: UTF key, int start, int count -> int code (>=0 ok), then the page that read
   * parses: int n, n x (UTF name, int score, UTF payload), int playerRank.
   */
  static DataInputStream loadBoard(int start, int count, String key) {
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      DataOutputStream out = request(body, "M7LoadBoard");
      out.writeUTF(key);
      out.writeInt(start);
      out.writeInt(count);
      int[] code = new int[1];
      DataInputStream in = post(body, code);
      return code[0] >= 0 ? in : null;
    } catch (Exception e) {
      return null;
    }
  }

  /** M7RateGame: int rating, UTF nick ("" for none) -> int code (>0 ok), UTF message. */
  static int sendRating(int rating, String nick) {
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      DataOutputStream out = request(body, "M7RateGame");
      out.writeInt(rating);
      out.writeUTF(nick == null ? "" : nick);
      int[] code = new int[1];
      post(body, code);
      return code[0];
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * M7UploadScore: int score, UTF payload, UTF key -> int code (>=0 ok: the account's rank on
   * that board; -40 no account on this device), UTF message.
   */
  static int uploadScore(int score, String replay, String key, StringBuffer sb) {
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      DataOutputStream out = request(body, "M7UploadScore");
      out.writeInt(score);
      out.writeUTF(replay == null ? "" : replay);
      out.writeUTF(key == null ? "" : key);
      int[] code = new int[1];
      DataInputStream in = post(body, code);
      sb.append(in.readUTF());
      return code[0];
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * M7Login: UTF name, UTF password ("" for none) -> int code, UTF message. An unknown name is
   * registered with the password; a known one must match it. Either way the device's account
   * becomes that name (>0). A wrong password is -41.
   */
  static int submit(String name, String password, StringBuffer sb) {
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      DataOutputStream out = request(body, "M7Login");
      out.writeUTF(name);
      out.writeUTF(password == null ? "" : password);
      int[] code = new int[1];
      DataInputStream in = post(body, code);
      sb.append(in.readUTF());
      return code[0];
    } catch (Exception e) {
      return -1;
    }
  }

  /** Resource bytes by name, as loadResource read them. */
  public static Hashtable dataCache;

  /** The offscreen image a screen is captured in, and its grey copy. */
  public static Image bufferImage;

  public static Image grayImage;

  /** A sprite pack's animation sequences (frame numbers), read by create. */
  private short[][] sequences;

  /**
   * A sprite pack with its animation sequences: after the frame table a .uspac may hold s16 Q,
   * then Q x (s16 L, L x s16 frame). The other arguments are zeros and null at every call.
   */
  public static BitmapFont create(String uspac, String pngList, int a, int b, int c, int d, int e,
      Object f) {
    BitmapFont pack = new BitmapFont(uspac, pngList);
    DataInputStream in = openStream(uspac);
    try {
      for (int i = in.readShort(); i > 0; i--)
        in.readShort();
      try {
        pack.sequences = new short[in.readShort()][];
      } catch (EOFException end) {
        // a pack without sequences
        pack.sequences = new short[0][];
      }
      for (int q = 0; q < pack.sequences.length; q++) {
        pack.sequences[q] = new short[in.readShort()];
        for (int i = 0; i < pack.sequences[q].length; i++)
          pack.sequences[q][i] = in.readShort();
      }
      in.close();
    } catch (IOException ex) {
      throw new RuntimeException(uspac + ": " + ex);
    }
    return pack;
  }

  public Object getSequences() {
    return sequences;
  }

  /**
   * Steps sequence seq of seqs: the low 32 bits are the step after step (0 past the end), the
   * high 32 bits the frame at that step.
   */
  public static long nextFrame(Object seqs, int seq, int step) {
    short[] s = ((short[][]) seqs)[seq];
    if (step >= s.length)
      step = 0;
    return ((long) s[step] << 32) | (step & 0xFFFFFFFFL);
  }

  /**
   * A road strip for drawStrip: png (four one-row frames) scaled by scaleX and scaleY (20.12)
   * and blended toward color by fog (20.12, 4096 gives color alone).
   */
  public BitmapFont(String png, int scaleX, int scaleY, int color, int fog) {
    Image src = loadImage(png);
    int w = src.getWidth();
    int h = src.getHeight();
    int[] pixels = new int[w * h];
    src.getRGB(pixels, 0, w, 0, 0, w, h);
    int sw = Math.max(1, w * scaleX >> 12);
    int sh = Math.max(4, h * scaleY >> 12);
    int[] scaled = new int[sw * sh];
    for (int y = 0; y < sh; y++) {
      int row = (y * h / sh) * w;
      for (int x = 0; x < sw; x++) {
        int c = pixels[row + x * w / sw];
        int r = (c >> 16) & 255;
        int g = (c >> 8) & 255;
        int bl = c & 255;
        r += (((color >> 16) & 255) - r) * fog >> 12;
        g += (((color >> 8) & 255) - g) * fog >> 12;
        bl += ((color & 255) - bl) * fog >> 12;
        scaled[y * sw + x] = (c & 0xFF000000) | (r << 16) | (g << 8) | bl;
      }
    }
    images = new Image[] {Image.createRGBImage(scaled, sw, sh, true)};
  }

  /** The whole resource, or null when there is none. */
  public static byte[] loadResource(String name) {
    if (dataCache == null)
      dataCache = new Hashtable();
    byte[] bytes = (byte[]) dataCache.get(name);
    if (bytes == null) {
      InputStream in = BitmapFont.class.getResourceAsStream(name);
      if (in == null)
        return null;
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0)
          out.write(buf, 0, n);
        in.close();
        bytes = out.toByteArray();
      } catch (IOException e) {
        return null;
      }
      dataCache.put(name, bytes);
    }
    return bytes;
  }

  /** Registers the lcdui font that name spells (e.g. "/PROPORTIONAL_BOLD_MEDIUM") under ids. */
  public static void registerFont(int[] ids, String name) {
    if (fontRegistry == null)
      fontRegistry = new Vector();
    Object[] spec = lookupFont(name);
    spec[3] = ids;
    fontRegistry.addElement(spec);
  }

  /**
   * On a change of language (code EN, FR, IT, DE or ES) the cached images and data are dropped,
   * so that what is shown next is loaded again; the canvas reads the text file itself.
   */
  public static void loadLanguage(MIDlet midlet, String code) {
    clearCache();
    dataCache = null;
  }

  // More menu-screen accessors (the state layout is given above the field data).

  public void setType(int type) {
    ((int[]) data[0])[1] = type;
  }

  /** command is null for none; mode -2 fires the selected item, -1 the handler, N screen N. */
  public void setLeftCommand(Object command, int mode) {
    data[4] = command;
    ((int[]) data[0])[3] = mode;
  }

  public void setRightCommand(Object command, int mode) {
    data[5] = command;
    ((int[]) data[0])[4] = mode;
  }

  /** Puts the highlighted line back on the selected item's first line. */
  public void layout() {
    setSelection(getSelected());
  }

  /** The lines of all items. */
  public int getLineCount() {
    return firstLineOf(getLines().length);
  }

  /** The first line of item. */
  public int firstLineOf(int item) {
    char[][][] lines = getLines();
    int line = 0;
    for (int i = 0; i < item; i++)
      line += lines[i].length;
    return line;
  }

  /** Selects the first item when no item is selected. */
  public void prepare() {
    int[] state = (int[]) data[0];
    if (state[2] < 0) {
      state[2] = 0;
      state[7] = 0;
    }
  }
}
