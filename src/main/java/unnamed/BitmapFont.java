package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Images, sprite packs, fonts, the menu-screen model and its builder, the leaderboard result and
 * the lobby client's network helpers.
 */
public final class BitmapFont {

  // == RallyGame members ==

  // == end RallyGame members ==


  // == network ==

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
  static DataInputStream loadLevel(int start, int count, String key) {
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
  static int sendQuery(int rating, String nick) {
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
  static int fetchScores(int score, String replay, String key, StringBuffer sb) {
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

  // == end network ==


  // == GameScreen members ==

  // == end GameScreen members ==


  // == GameView members ==

  // Resources. Images are cached by path until clearCache; a missing resource gives null.

  private static Hashtable imageCache = new Hashtable();

  /** Registered font infos (see loadFontInfo); slot 3 of each holds the int[] font ids it serves. */
  public static Vector fonts;

  public static Image loadImage(String path) {
    Image image = (Image) imageCache.get(path);
    if (image == null) {
      try {
        image = Image.createImage(path);
      } catch (IOException e) {
        return null;
      }
      imageCache.put(path, image);
    }
    return image;
  }

  public static void clearCache() {
    imageCache.clear();
  }

  public static DataInputStream openStream(String path) {
    InputStream in = path == null ? null : BitmapFont.class.getResourceAsStream(path);
    return in == null ? null : new DataInputStream(in);
  }

  /** The whole resource, or null when it is missing or cannot be read. */
  public static byte[] loadBytes(String path) {
    DataInputStream in = openStream(path);
    if (in == null) {
      return null;
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } catch (IOException e) {
      return null;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * The game's language code ("EN", "FR", "IT", "DE" or "ES"), set when the player picks one. The
   * fonts are the lcdui system fonts, which carry every language's letters, so a change of
   * language needs no other font.
   */
  public static String language;

  public static void loadLanguage(MIDlet midlet, String code) {
    language = code;
  }

  // Fonts. A font info names a system font as /FACE_STYLE_SIZE, e.g. /PROPORTIONAL_PLAIN_SMALL.

  /** Returns {name, javax.microedition.lcdui.Font, null, null}; the caller puts the ids in slot 3. */
  public static Object[] loadFontInfo(String name) {
    String spec = name.startsWith("/") ? name.substring(1) : name;
    int face = Font.FACE_SYSTEM;
    int style = Font.STYLE_PLAIN;
    int size = Font.SIZE_MEDIUM;
    int start = 0;
    while (start <= spec.length()) {
      int end = spec.indexOf('_', start);
      if (end < 0) {
        end = spec.length();
      }
      String part = spec.substring(start, end);
      if (part.equals("PROPORTIONAL")) {
        face = Font.FACE_PROPORTIONAL;
      } else if (part.equals("MONOSPACE")) {
        face = Font.FACE_MONOSPACE;
      } else if (part.equals("BOLD")) {
        style |= Font.STYLE_BOLD;
      } else if (part.equals("ITALIC")) {
        style |= Font.STYLE_ITALIC;
      } else if (part.equals("UNDERLINED")) {
        style |= Font.STYLE_UNDERLINED;
      } else if (part.equals("SMALL")) {
        size = Font.SIZE_SMALL;
      } else if (part.equals("LARGE")) {
        size = Font.SIZE_LARGE;
      }
      start = end + 1;
    }
    return new Object[] {name, Font.getFont(face, style, size), null, null};
  }

  private Font font;

  /** Colour the font draws in, or -1 to draw in the colour the caller has set. */
  private int fontColor = -1;

  /**
   * The font with this id from the registered font infos. Font 73 (titles, soft keys and HUD
   * text) is always drawn over black boxes and draws in white; font 72 (list rows) draws in the
   * colour the caller sets. The flag is false at every call.
   */
  public BitmapFont(int fontId, boolean flag) {
    for (int i = 0; font == null && i < fonts.size(); i++) {
      Object[] info = (Object[]) fonts.elementAt(i);
      int[] ids = (int[]) info[3];
      for (int j = 0; j < ids.length; j++) {
        if (ids[j] == fontId) {
          font = (Font) info[1];
        }
      }
    }
    if (font == null) {
      throw new IllegalArgumentException("font " + fontId);
    }
    if (fontId == 73) {
      fontColor = 0xFFFFFF;
    }
  }

  public int charsWidth(char[] chars, int offset, int length) {
    return font.charsWidth(chars, offset, length);
  }

  public int lineHeight() {
    return font.getHeight();
  }

  /** Space kept between text and the edge of its box: one space wide. */
  public int getMargin() {
    return font.charWidth(' ');
  }

  /** Anchor bit 0x200 draws the text greyed out (a locked entry). */
  public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
    int color = g.getColor();
    if ((anchor & 0x200) != 0) {
      g.setColor(0x808080);
    } else if (fontColor != -1) {
      g.setColor(fontColor);
    }
    g.setFont(font);
    g.drawChars(chars, offset, length, x, y, anchor & ~0x200);
    g.setColor(color);
  }

  // Sprite packs. A .uspac file is a big-endian short count n followed by n shorts, the pack's
  // data: [0] number of images, [1] number of frames F, [2] number of animations A; then per frame
  // 7 shorts: x and y offset of the frame from the point it is drawn at, width, height, index in
  // the image list, x and y of the frame in that image; then per animation 2 shorts: the data
  // index of its frame list and its frame count; the frame list holds 2 shorts per step, the frame
  // number first.

  private short[] data;

  private Image[] images;

  /** Sprite sets: the pack at each of the scales frameIndex picks between. */
  public Object[] parts;

  /** Road tile: the scaled strip image. */
  public Image image;

  /** Number of scales in a sprite set: 1, 7/8, ... 1/8 of the pack's size. */
  private static final int SCALES = 8;

  /** Depth (20.12) at which a sprite set is drawn at the pack's own size. */
  private static final int FULL_SIZE_DEPTH = 20480;

  private BitmapFont(short[] data, Image[] images) {
    this.data = data;
    this.images = images;
  }

  /**
   * Reads the pack and its comma-separated image list. The four ints and the object are load
   * options no caller sets (0 and null at every call); they are not used.
   */
  public static BitmapFont loadPack(String pack, String imageList, int option1, int option2, int option3, int option4, Object option5) {
    DataInputStream in = openStream(pack);
    if (in == null) {
      return null;
    }
    short[] data;
    try {
      data = new short[in.readShort()];
      for (int i = 0; i < data.length; i++) {
        data[i] = in.readShort();
      }
    } catch (IOException e) {
      return null;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
    Vector paths = new Vector();
    int start = 0;
    while (start <= imageList.length()) {
      int end = imageList.indexOf(',', start);
      if (end < 0) {
        end = imageList.length();
      }
      paths.addElement(imageList.substring(start, end));
      start = end + 1;
    }
    Image[] images = new Image[paths.size()];
    for (int i = 0; i < images.length; i++) {
      images[i] = loadImage((String) paths.elementAt(i));
    }
    return new BitmapFont(data, images);
  }

  /** A sprite set: the pack loaded once and scaled down to each of the SCALES sizes. */
  public BitmapFont(String pack, String imageList) {
    BitmapFont full = loadPack(pack, imageList, 0, 0, 0, 0, null);
    data = full.data;
    images = full.images;
    parts = new Object[SCALES];
    parts[0] = full;
    for (int k = 1; k < SCALES; k++) {
      parts[k] = full.scaled((SCALES - k << 12) / SCALES);
    }
  }

  /** The pack with every frame and image scaled by factor (20.12). */
  private BitmapFont scaled(int factor) {
    short[] copy = new short[data.length];
    System.arraycopy(data, 0, copy, 0, data.length);
    for (int f = 0; f < data[1]; f++) {
      int r = 3 + f * 7;
      for (int i = 0; i < 7; i++) {
        if (i != 4) {
          copy[r + i] = (short) (data[r + i] * factor >> 12);
        }
      }
    }
    Image[] scaledImages = new Image[images.length];
    for (int i = 0; i < images.length; i++) {
      if (images[i] != null) {
        scaledImages[i] = scaleImage(images[i], factor, factor);
      }
    }
    return new BitmapFont(copy, scaledImages);
  }

  /** Nearest-pixel copy of source scaled by scaleX and scaleY (20.12), at least 1 x 1. */
  private static Image scaleImage(Image source, int scaleX, int scaleY) {
    int width = source.getWidth();
    int height = source.getHeight();
    int newWidth = Math.max(1, width * scaleX >> 12);
    int newHeight = Math.max(1, height * scaleY >> 12);
    int[] pixels = new int[width * height];
    source.getRGB(pixels, 0, width, 0, 0, width, height);
    int[] out = new int[newWidth * newHeight];
    for (int y = 0; y < newHeight; y++) {
      int row = y * height / newHeight * width;
      for (int x = 0; x < newWidth; x++) {
        out[y * newWidth + x] = pixels[row + x * width / newWidth];
      }
    }
    return Image.createRGBImage(out, newWidth, newHeight, true);
  }

  /** The part of a sprite set to draw at depth (20.12); 0, the full size, for depths up to 20480. */
  public static int frameIndex(int depth) {
    if (depth <= FULL_SIZE_DEPTH) {
      return 0;
    }
    int k = SCALES - (SCALES * FULL_SIZE_DEPTH + depth / 2) / depth;
    return Math.min(SCALES - 1, Math.max(0, k));
  }

  public short[] getData() {
    return data;
  }

  /** Draws frame at x, y; a second frame, frame2, is drawn over it unless it is -1. */
  public void drawFrame(Graphics g, int frame, int frame2, int x, int y) {
    int r = 3 + frame * 7;
    g.drawRegion(images[data[r + 4]], data[r + 5], data[r + 6], data[r + 2], data[r + 3], 0, x + data[r], y + data[r + 1],
        Graphics.TOP | Graphics.LEFT);
    if (frame2 != -1) {
      drawFrame(g, frame2, -1, x, y);
    }
  }

  /** Draws frame of a sprite set at the size for depth. */
  public void drawFrame(Graphics g, int frame, int frame2, int x, int y, int depth) {
    ((BitmapFont) parts[frameIndex(depth)]).drawFrame(g, frame, frame2, x, y);
  }

  public int getFrameHeight(int frame, int depth) {
    return ((BitmapFont) parts[frameIndex(depth)]).data[3 + frame * 7 + 3];
  }

  // Road tiles.

  /** The image at path scaled by scaleX and scaleY (20.12, 4096 = the image's own size). */
  public BitmapFont(String path, int scaleX, int scaleY) {
    image = scaleImage(loadImage(path), scaleX, scaleY);
  }

  public void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int transform, int x, int y) {
    g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
  }

  // Menu screens. slots: [0] int[8] state: [0] kind, [1] selection mode (2: only the line moves),
  // [2] selected entry, [3] left and [4] right command target, [5] timeout and [6] second timeout
  // in ms (-1 for none), [7] line of the selected entry; [1] char[][][] entries, each its wrapped
  // lines; [2] int[] entry ids; [3] int[] next screen per entry; [4] left and [5] right command;
  // [6] char[][] title lines; [7] unused.

  public Object[] slots;

  /** An empty screen; the flag is false at every call. */
  public BitmapFont(boolean flag) {
    slots = new Object[8];
    slots[0] = new int[] {0, 1, -1, -1, -1, -1, -1, 0};
  }

  private int[] state() {
    return (int[]) slots[0];
  }

  public int getType() {
    return state()[0];
  }

  /** Kinds 2 and 9 are one paged text, where up and down move the line rather than the entry. */
  public void setKind(int kind) {
    state()[0] = kind;
    state()[1] = kind == 2 || kind == 9 ? 2 : 1;
  }

  public char[][][] getItems() {
    return (char[][][]) slots[1];
  }

  public int getItemCount() {
    return getItems().length;
  }

  /** Lines of all entries together. */
  public int getLineCount() {
    return getLineIndex(getItemCount());
  }

  /** The first line of entry: the lines of the entries before it. */
  public int getLineIndex(int entry) {
    char[][][] items = getItems();
    int line = 0;
    for (int i = 0; i < entry; i++) {
      line += items[i].length;
    }
    return line;
  }

  public int getSelectedIndex() {
    return state()[2];
  }

  /** The id of the selected entry. */
  public int getSelectedAction() {
    return ((int[]) slots[2])[getSelectedIndex()];
  }

  public void setSelection(int entry) {
    state()[2] = entry;
    if (entry >= 0 && slots[1] != null) {
      state()[7] = getLineIndex(entry);
    }
  }

  public int scrollPos() {
    return getSelectedIndex();
  }

  public void setScrollPos(int entry) {
    setSelection(entry);
  }

  /** Selects the first entry when none is selected. */
  public void prepare() {
    if (state()[2] < 0) {
      state()[2] = 0;
      state()[7] = 0;
    }
  }

  public void setTimeout(int ms) {
    state()[5] = ms;
  }

  public void setMinDuration(int ms) {
    state()[6] = ms;
  }

  /** target: -2 acts as select, -1 hands the command to the screen's handler, else a screen id. */
  public void setLeftCommand(Object command, int target) {
    slots[4] = command;
    state()[3] = target;
  }

  public void setRightCommand(Object command, int target) {
    slots[5] = command;
    state()[4] = target;
  }

  /** The target set with the command, or -1 (the handler) for any other command. */
  public int getCommandTarget(Object command) {
    if (command == slots[4]) {
      return state()[3];
    }
    if (command == slots[5]) {
      return state()[4];
    }
    return -1;
  }

  public char[][] getSoftKeys() {
    return (char[][]) slots[6];
  }

  // == end GameView members ==
}
