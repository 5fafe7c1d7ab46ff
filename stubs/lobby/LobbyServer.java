/*
 * STAND-IN, not part of the game: a small local replacement for the game's online lobby server,
 * which is not rebuilt here. It speaks the protocol of BitmapFont's network section (the lobby
 * client that RequestQueue uses), keeps everything it is sent in memory and answers from that.
 *
 * Run (JDK 17):  java stubs/lobby/LobbyServer.java [port] [recommended game ...]
 * It listens on 127.0.0.1 only, port 8642 by default (the JAD's LOBBY-URL). Names given after the
 * port are the list that M7RecommendGame answers (empty by default).
 *
 * Every request is an HTTP POST with the headers X-Device-Id (the device's id) and X-Lobby-Version: 1.
 * Body: writeUTF(command), then the arguments; answer: DataOutput data.
 *   M7ReadValue    UTF key                          -> int code, UTF value   ("nickname": 1 + the device's
 *                                                      account name, -40 when the device has no account)
 *   M7Login        UTF name, UTF password ("")     -> int code, UTF message (unknown name: registered, 1;
 *                                                      known name: password must match, 1, else -41;
 *                                                      empty name -42); the device's account becomes name
 *   M7RateGame     int rating (1..10), UTF nick     -> int code, UTF message (1 ok, -1 out of range)
 *   M7UploadScore  int score, UTF payload, UTF key  -> int code, UTF message (the account's rank on the
 *                                                      board, -40 no account, -1 unknown board)
 *   M7LoadBoard    UTF key, int start, int count    -> int code (0 ok, -1 unknown board), then int n,
 *                                                      n x (UTF name, int score, UTF payload), int playerRank
 *   M7RecommendGame                                 -> int 1, int n, n x UTF (the recommended games)
 * Boards: "" (career total, highest first) and "rally0".."rally15" (track time, lowest first); one
 * entry per account, its best score and the payload uploaded with it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LobbyServer {

  static final class Entry {
    final String name;
    final int score;
    final String payload;

    Entry(String name, int score, String payload) {
      this.name = name;
      this.score = score;
      this.payload = payload;
    }
  }

  /** account name -> password ("" for none) */
  final Map<String, String> accounts = new HashMap<>();

  /** device id -> account name */
  final Map<String, String> devices = new HashMap<>();

  /** device id -> rating given */
  final Map<String, Integer> ratings = new HashMap<>();

  /** board key -> account name -> best entry (in upload order) */
  final Map<String, Map<String, Entry>> boards = new HashMap<>();

  final List<String> recommended;

  LobbyServer(List<String> recommended) {
    this.recommended = recommended;
    boards.put("", new LinkedHashMap<>());
    for (int i = 0; i < 16; i++)
      boards.put("rally" + i, new LinkedHashMap<>());
  }

  static boolean better(String key, int a, int b) {
    return key.isEmpty() ? a > b : a < b;
  }

  List<Entry> sorted(String key) {
    List<Entry> list = new ArrayList<>(boards.get(key).values());
    list.sort((x, y) -> x.score == y.score ? 0 : better(key, x.score, y.score) ? -1 : 1);
    return list;
  }

  int rankOf(String key, String name) {
    List<Entry> list = sorted(key);
    for (int i = 0; i < list.size(); i++)
      if (list.get(i).name.equals(name))
        return i + 1;
    return 0;
  }

  synchronized void answer(String device, DataInputStream in, DataOutputStream out) throws IOException {
    String command = in.readUTF();
    String account = devices.get(device);
    switch (command) {
      case "M7ReadValue": {
        String key = in.readUTF();
        if (!key.equals("nickname")) {
          out.writeInt(0);
          out.writeUTF("unknown key " + key);
        } else if (account == null) {
          out.writeInt(-40);
          out.writeUTF("register first");
        } else {
          out.writeInt(1);
          out.writeUTF(account);
        }
        break;
      }
      case "M7Login": {
        String name = in.readUTF();
        String password = in.readUTF();
        String known = accounts.get(name);
        if (name.isEmpty()) {
          out.writeInt(-42);
          out.writeUTF("name is empty");
        } else if (known == null) {
          accounts.put(name, password);
          devices.put(device, name);
          out.writeInt(1);
          out.writeUTF("registered " + name);
        } else if (known.equals(password)) {
          devices.put(device, name);
          out.writeInt(1);
          out.writeUTF("welcome back " + name);
        } else {
          out.writeInt(-41);
          out.writeUTF("wrong password for " + name);
        }
        break;
      }
      case "M7RateGame": {
        int rating = in.readInt();
        in.readUTF();
        if (rating < 1 || rating > 10) {
          out.writeInt(-1);
          out.writeUTF("rating out of range");
        } else {
          ratings.put(device, rating);
          int sum = 0;
          for (int r : ratings.values())
            sum += r;
          out.writeInt(1);
          out.writeUTF("thanks, " + ratings.size() + " ratings, total " + sum);
        }
        break;
      }
      case "M7UploadScore": {
        int score = in.readInt();
        String payload = in.readUTF();
        String key = in.readUTF();
        Map<String, Entry> board = boards.get(key);
        if (account == null) {
          out.writeInt(-40);
          out.writeUTF("register first");
        } else if (board == null) {
          out.writeInt(-1);
          out.writeUTF("unknown board " + key);
        } else {
          Entry old = board.get(account);
          if (old == null || better(key, score, old.score))
            board.put(account, new Entry(account, score, payload));
          int rank = rankOf(key, account);
          out.writeInt(rank);
          out.writeUTF(account + ": " + board.get(account).score + ", rank " + rank + " of " + board.size());
        }
        break;
      }
      case "M7LoadBoard": {
        String key = in.readUTF();
        int start = in.readInt();
        int count = in.readInt();
        if (!boards.containsKey(key)) {
          out.writeInt(-1);
          break;
        }
        List<Entry> list = sorted(key);
        int end = Math.min(list.size(), start + count);
        start = Math.min(Math.max(start, 0), end);
        out.writeInt(0);
        out.writeInt(end - start);
        for (int i = start; i < end; i++) {
          Entry e = list.get(i);
          out.writeUTF(e.name);
          out.writeInt(e.score);
          out.writeUTF(e.payload);
        }
        out.writeInt(account == null ? 0 : rankOf(key, account));
        break;
      }
      case "M7RecommendGame":
        out.writeInt(1);
        out.writeInt(recommended.size());
        for (String game : recommended)
          out.writeUTF(game);
        break;
      default:
        throw new IOException("unknown command " + command);
    }
    System.out.println(device + " " + command);
  }

  void handle(HttpExchange exchange) throws IOException {
    try {
      String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
      byte[] body = exchange.getRequestBody().readAllBytes();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      if (!"POST".equals(exchange.getRequestMethod()) || device == null
          || !"1".equals(exchange.getRequestHeaders().getFirst("X-Lobby-Version"))) {
        exchange.sendResponseHeaders(400, -1);
        return;
      }
      try {
        answer(device, new DataInputStream(new ByteArrayInputStream(body)), new DataOutputStream(answer));
      } catch (IOException e) {
        System.out.println(device + " bad request: " + e);
        exchange.sendResponseHeaders(400, -1);
        return;
      }
      exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
      exchange.sendResponseHeaders(200, answer.size());
      try (OutputStream out = exchange.getResponseBody()) {
        answer.writeTo(out);
      }
    } finally {
      exchange.close();
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
    List<String> recommended = args.length > 1 ? Arrays.asList(args).subList(1, args.length) : new ArrayList<>();
    LobbyServer lobby = new LobbyServer(recommended);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", lobby::handle);
    server.start();
    System.out.println("lobby stand-in listening on http://127.0.0.1:" + port + "/");
  }
}
