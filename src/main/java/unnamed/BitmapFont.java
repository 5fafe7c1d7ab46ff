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
import javax.microedition.lcdui.game.Sprite;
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

  // Sprite packs (.uspac, read with DataInputStream):
  //   short S                      frame tables (states); table i is drawn for depth band i
  //   S x { short N, short i, short scale percent; N x 7 shorts: dx, dy, w, h, image, sx, sy }
  //   short Q                      animation sequences
  //   Q x { short L; L x short frame }
  // A frame is the w x h area at (sx, sy) of image `image` of the pack's comma-separated PNG
  // list, drawn with its top-left corner at (x + dx, y + dy).

  /** Depth (20.12) at which each further state of a sprite pack starts. */
  private static final int STATE_DEPTH = 32768;

  /** Images by resource name; dropped by flushCache or by setting it to null. */
  public static Hashtable imageCache;

  /** Resource bytes by name, as loadResource read them. */
  public static Hashtable dataCache;

  /** The offscreen image a screen is captured in, and its grey copy. */
  public static Image bufferImage;

  public static Image grayImage;

  /** lcdui fonts by font id, from registerFont. */
  private static Hashtable fonts = new Hashtable();

  /** A sprite pack: the first image of its list; a road strip: the scaled strip. */
  public Image image;

  /** One BitmapFont per state of a sprite pack; frames[0] is the pack itself. */
  public Object[] frames;

  private Image[] images;

  private short[] frameTable;

  private short[][] sequences;

  private int fontId = -1;

  private Font font;

  /**
   * The menu screen: [0] int[8] state ([0] type, [1] scroll mode, [2] selected item, [3] left
   * command's screen, [4] right command's screen, [5] timeout ms, [6] repeat ms, [7] highlighted
   * line), [1] char[][][] items, [2] int[] item ids, [3] int[] next screen per item, [4] left
   * command, [5] right command, [6] title lines, [7] unused.
   */
  public Object[] data;

  /** An empty menu screen; the builder fills its items. */
  public BitmapFont(boolean unused) {
    data = new Object[8];
    data[0] = new int[] { 0, 0, -1, -2, -2, -1, -1, 0 };
  }

  /** A font; its lcdui font is the one registerFont gave this id. */
  public BitmapFont(int fontId, boolean unused) {
    this.fontId = fontId;
  }

  /** A sprite pack: the frame tables of pack, drawn from the PNGs of the comma-separated list. */
  public BitmapFont(String pack, String pngList) {
    Vector names = new Vector();
    int start = 0;
    while (start <= pngList.length()) {
      int end = pngList.indexOf(',', start);
      if (end == -1)
        end = pngList.length();
      names.addElement(pngList.substring(start, end));
      start = end + 1;
    }
    images = new Image[names.size()];
    for (int i = 0; i < images.length; i++)
      images[i] = loadImage((String) names.elementAt(i));
    image = images[0];
    DataInputStream in = openStream(pack);
    try {
      int states = in.readShort();
      frames = new Object[states];
      frames[0] = this;
      for (int s = 0; s < states; s++) {
        int count = in.readShort();
        short[] table = new short[3 + count * 7];
        table[0] = (short) count;
        table[1] = in.readShort();
        table[2] = in.readShort();
        for (int i = 3; i < table.length; i++)
          table[i] = in.readShort();
        if (s == 0) {
          frameTable = table;
        } else {
          BitmapFont state = new BitmapFont(images, table);
          frames[s] = state;
        }
      }
      sequences = new short[in.readShort()][];
      for (int q = 0; q < sequences.length; q++) {
        sequences[q] = new short[in.readShort()];
        for (int i = 0; i < sequences[q].length; i++)
          sequences[q][i] = in.readShort();
      }
      in.close();
    } catch (IOException e) {
      throw new RuntimeException(pack);
    }
  }

  private BitmapFont(Image[] images, short[] table) {
    this.images = images;
    this.image = images[0];
    this.frameTable = table;
  }

  /**
   * A road strip: png scaled by scaleX and scaleY (20.12) and blended toward color by fog
   * (20.12, 4096 gives color alone).
   */
  public BitmapFont(String png, int scaleX, int scaleY, int color, int fog) {
    Image src = loadImage(png);
    int w = src.getWidth();
    int h = src.getHeight();
    int[] pixels = new int[w * h];
    src.getRGB(pixels, 0, w, 0, 0, w, h);
    int sw = Math.max(1, w * scaleX >> 12);
    int sh = Math.max(1, h * scaleY >> 12);
    int[] scaled = new int[sw * sh];
    for (int y = 0; y < sh; y++) {
      int row = (y * h / sh) * w;
      for (int x = 0; x < sw; x++) {
        int c = pixels[row + x * w / sw];
        int r = (c >> 16) & 255;
        int g = (c >> 8) & 255;
        int b = c & 255;
        r += (((color >> 16) & 255) - r) * fog >> 12;
        g += (((color >> 8) & 255) - g) * fog >> 12;
        b += ((color & 255) - b) * fog >> 12;
        scaled[y * sw + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
      }
    }
    image = Image.createRGBImage(scaled, sw, sh, false);
  }

  /** As new BitmapFont(pack, pngList); the other arguments are zeros and null at every call. */
  public static BitmapFont create(String pack, String pngList, int a, int b, int c, int d, int e,
      Object f) {
    return new BitmapFont(pack, pngList);
  }

  public static Image loadImage(String name) {
    if (imageCache == null)
      imageCache = new Hashtable();
    Image img = (Image) imageCache.get(name);
    if (img == null) {
      try {
        img = Image.createImage(name);
      } catch (IOException e) {
        throw new RuntimeException(name);
      }
      imageCache.put(name, img);
    }
    return img;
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

  /** Opens a resource; a missing one throws IllegalArgumentException. */
  public static DataInputStream openStream(String name) {
    InputStream in = BitmapFont.class.getResourceAsStream(name);
    if (in == null)
      throw new IllegalArgumentException(name);
    return new DataInputStream(in);
  }

  public static void flushCache() {
    imageCache = null;
    dataCache = null;
  }

  /**
   * Gives every id the lcdui system font that name spells as face, style and size, e.g.
   * "/PROPORTIONAL_BOLD_MEDIUM".
   */
  public static void registerFont(int[] ids, String name) {
    int face = Font.FACE_SYSTEM;
    if (name.indexOf("PROPORTIONAL") != -1)
      face = Font.FACE_PROPORTIONAL;
    else if (name.indexOf("MONOSPACE") != -1)
      face = Font.FACE_MONOSPACE;
    int style = Font.STYLE_PLAIN;
    if (name.indexOf("BOLD") != -1)
      style |= Font.STYLE_BOLD;
    if (name.indexOf("ITALIC") != -1)
      style |= Font.STYLE_ITALIC;
    if (name.indexOf("UNDERLINED") != -1)
      style |= Font.STYLE_UNDERLINED;
    int size = Font.SIZE_MEDIUM;
    if (name.indexOf("SMALL") != -1)
      size = Font.SIZE_SMALL;
    else if (name.indexOf("LARGE") != -1)
      size = Font.SIZE_LARGE;
    Font f = Font.getFont(face, style, size);
    for (int i = 0; i < ids.length; i++)
      fonts.put(new Integer(ids[i]), f);
  }

  /**
   * On a change of language (code EN, FR, IT, DE or ES) the cached images and data are dropped,
   * so that what is shown next is loaded again; the canvas reads the text file itself.
   */
  public static void loadLanguage(MIDlet midlet, String code) {
    flushCache();
  }

  /** The state of a sprite pack drawn at this depth (20.12): 0 nearest, one more per band. */
  public static int currentFrame(int depth) {
    return depth / STATE_DEPTH;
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

  public Object getSequences() {
    return sequences;
  }

  /** Header (frame count, state, scale percent), then dx, dy, w, h, image, sx, sy per frame. */
  public short[] getFrameData() {
    return frameTable;
  }

  /**
   * Draws frame with its top-left at (x, y) plus its offsets; with ref other than -1, frame is
   * placed so that ref's top-left falls on (x, y).
   */
  public void drawFrame(Graphics g, int frame, int ref, int x, int y) {
    int f = 3 + frame * 7;
    int dx = frameTable[f];
    int dy = frameTable[f + 1];
    if (ref != -1) {
      dx -= frameTable[3 + ref * 7];
      dy -= frameTable[3 + ref * 7 + 1];
    }
    g.drawRegion(images[frameTable[f + 4]], frameTable[f + 5], frameTable[f + 6], frameTable[f + 2],
        frameTable[f + 3], Sprite.TRANS_NONE, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
  }

  public void drawFrameInState(Graphics g, int frame, int ref, int x, int y, int state) {
    stateAt(state).drawFrame(g, frame, ref, x, y);
  }

  public int frameHeight(int frame, int state) {
    return stateAt(state).frameTable[3 + frame * 7 + 3];
  }

  /** States past the pack's last one draw as its last. */
  private BitmapFont stateAt(int state) {
    if (state >= frames.length)
      state = frames.length - 1;
    return (BitmapFont) frames[state];
  }

  public void drawRegion(Graphics g, int sx, int sy, int w, int h, int transform, int dx, int dy) {
    g.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
  }

  private Font font() {
    if (font == null) {
      Font f = (Font) fonts.get(new Integer(fontId));
      if (f == null)
        return Font.getDefaultFont();
      font = f;
    }
    return font;
  }

  public int charsWidth(char[] chars, int offset, int length) {
    return font().charsWidth(chars, offset, length);
  }

  /** Anchor bit 0x200 draws the text grey; the rest is an lcdui anchor. */
  public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y,
      int anchor) {
    int color = g.getColor();
    if ((anchor & 0x200) != 0)
      g.setColor(0x808080);
    g.setFont(font());
    g.drawChars(chars, offset, length, x, y, anchor & ~0x200);
    g.setColor(color);
  }

  public int getLineHeight() {
    return font().getHeight();
  }

  /** The space kept between text and the screen edge. */
  public int getMargin() {
    return font().getHeight() / 2;
  }

  private int[] state() {
    return (int[]) data[0];
  }

  public void setType(int type) {
    state()[0] = type;
  }

  public int getType() {
    return state()[0];
  }

  /** command is null for none; screen is -2 default action, -1 the handler, else a screen. */
  public void setLeftCommand(Object command, int screen) {
    data[4] = command;
    state()[3] = screen;
  }

  public void setRightCommand(Object command, int screen) {
    data[5] = command;
    state()[4] = screen;
  }

  /** -2 for the default action, -1 for the handler, else the screen that command leads to. */
  public int indexOf(Object command) {
    if (command == data[4])
      return state()[3];
    if (command == data[5])
      return state()[4];
    return -1;
  }

  /** Milliseconds until the screen times out, -1 for never. */
  public void setTimeout(int ms) {
    state()[5] = ms;
  }

  /** Milliseconds between repeats of the screen's timer, -1 for none. */
  public void setDelay(int ms) {
    state()[6] = ms;
  }

  public void setSelection(int item) {
    state()[2] = item;
    if (data[1] != null && item >= 0)
      state()[7] = frameAt(item);
  }

  /** Puts the view back at the top: the highlighted line is the selected item's first. */
  public void layout() {
    int item = state()[2];
    state()[7] = data[1] != null && item >= 0 ? frameAt(item) : 0;
  }

  public int getSelection() {
    return state()[2];
  }

  /** The id of the selected item, -1 with none selected. */
  public int getCode() {
    int item = state()[2];
    int[] ids = (int[]) data[2];
    if (ids == null || item < 0 || item >= ids.length)
      return -1;
    return ids[item];
  }

  public char[][][] getItems() {
    return (char[][][]) data[1];
  }

  public int getItemCount() {
    return getItems().length;
  }

  /** The lines of all items. */
  public int getFrameCount() {
    return frameAt(getItems().length);
  }

  /** The first line of item. */
  public int frameAt(int item) {
    char[][][] items = getItems();
    int line = 0;
    for (int i = 0; i < item; i++)
      line += items[i].length;
    return line;
  }

  /** The screen's title lines, or null. */
  public char[][] getCommands() {
    return (char[][]) data[6];
  }

  // == end GameScreen members ==


  // == GameView members ==

  // == end GameView members ==
}
