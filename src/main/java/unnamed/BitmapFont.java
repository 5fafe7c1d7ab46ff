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

  // Built on the RallyGame section's images, packs, fonts and menu screens.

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

  // Menu screens as GameScreen's builder fills them (state layout as in the RallyGame section).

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
  public int getFrameCount() {
    return frameAt(getLines().length);
  }

  /** The first line of item. */
  public int frameAt(int item) {
    char[][][] lines = getLines();
    int line = 0;
    for (int i = 0; i < item; i++)
      line += lines[i].length;
    return line;
  }

  // == end GameScreen members ==


  // == GameView members ==

  // == end GameView members ==
}
