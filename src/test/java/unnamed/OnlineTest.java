/*
 * Runs the online jobs in a fixed order, t1 to t9, against a local lobby server process started
 * once for the whole class. Each test starts from the screen and server state the previous one
 * left behind, so they cannot run alone or in another order. Class setup registers the name "BD"
 * from another device id with a direct POST, then boots the game with the online JAD through the
 * language and sound screens. Static fields share the game, the server process and the time
 * uploaded in t6 with later tests. signal pauses and resumes the server, and t9 stops it for good
 * to exercise failed uploads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online jobs through the real RallyGame and RequestQueue against the stand-in lobby server on
 * 127.0.0.1:8643, in the order a player meets them on one device.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

  static Process server;

  static RallyGame game;

  static int uploadedTime;

  /** Starts the stand-in lobby server on 8643 and waits until it listens. */
  static Process startServer() throws Exception {
    // The server source file is launched directly by the java launcher from the working directory,
    // with stderr merged into stdout.
    Process p = new ProcessBuilder("java", "stubs/lobby/LobbyServer.java", "8643").directory(new File("."))
        .redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
    // Blocks until the first output line, the sign that the server listens.
    out.readLine();
    // The rest of the output is drained on a daemon thread, so the child never blocks on a full
    // pipe and the thread does not keep the JVM alive.
    Thread drain = new Thread() {
      public void run() {
        try {
          while (out.readLine() != null) {
          }
        } catch (Exception e) {
        }
      }
    };
    drain.setDaemon(true);
    drain.start();
    return p;
  }

  @BeforeClass
  public static void start() throws Exception {
    server = startServer();
    // another device has taken the name "BD" with a password
    HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8643/").openConnection();
    // The body is three length-prefixed UTF strings (command, name and password), and the headers
    // give a device id other than the game's.
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setRequestProperty("X-Device-Id", "other");
    conn.setRequestProperty("X-Lobby-Version", "1");
    DataOutputStream body = new DataOutputStream(conn.getOutputStream());
    body.writeUTF("M7Login");
    body.writeUTF("BD");
    body.writeUTF("7");
    body.close();
    // A 200 means "BD" is taken before the game ever starts, which t1 relies on.
    assertEquals(200, conn.getResponseCode());
    game = Emulator.start("/rally.jad");
    Emulator.waitForScreen(0, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(1, 20000);
    // No wait follows: t1 waits for the lobby's register screen, which the game reaches on its
    // own.
    Emulator.press(-5);
  }

  /** Sends a signal to the stand-in server (Process.pid is there at run time, from Java 9). */
  static void signal(String name) throws Exception {
    // The pid is fetched by reflection and the kill command's exit code must be 0, so a failed
    // signal fails the test at once.
    Object pid = Process.class.getMethod("pid").invoke(server);
    assertEquals(0, new ProcessBuilder("kill", name, pid.toString()).start().waitFor());
  }

  @AfterClass
  public static void stop() {
    server.destroy();
  }

  /** Moves the selection to the item with the given id and fires it. */
  static void select(int id) throws Exception {
    // Same loop as Menus.select, but on this class's game, and it fires the item as well.
    for (int i = 0; i < 12 && game.currentMenu.getSelectedIndex() != id; i++) {
      Emulator.press(-2);
    }
    assertEquals(id, game.currentMenu.getSelectedIndex());
    Emulator.press(-5);
  }

  static void openOnlineMenu() throws Exception {
    Emulator.waitForScreen(6, 20000);
    // Item 65 of the main menu opens the online menu, which also has id 65.
    select(65);
    Emulator.waitForScreen(65, 20000);
  }

  /** Waits for the race and finishes it first with the code #1983. */
  static void finishRace() throws Exception {
    // State 8 is the value the other race tests wait for; the extra second lets the race take keys
    // before the code is typed.
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return game.state == 8;
      }
    }, 20000);
    Thread.sleep(1000);
    for (int i = 0; i < 5; i++) {
      // The code's characters go straight to keyPressed and keyReleased, 150 ms apart, without the
      // 300 ms holds of Emulator.press.
      game.keyPressed("#1983".charAt(i));
      game.keyReleased("#1983".charAt(i));
      Thread.sleep(150);
    }
  }

  @Test
  public void t1_unknownDeviceIsAskedToRegisterAndATakenNameIsRejected() throws Exception {
    Emulator.waitForScreen(52, 20000); // the lobby answers "register first"
    Emulator.press(-5);
    Emulator.waitForScreen(53, 20000);
    // Two presses of '2' give B; the pauses keep each letter before the next key, so the field
    // reads "BD".
    Emulator.press('2');
    Emulator.press('2');
    Thread.sleep(1200);
    Emulator.press('3'); // "BD"
    Thread.sleep(1200);
    Emulator.press(-6);
    Emulator.waitForScreen(55, 20000);
    // The server refuses the taken name, and the game keeps its result code and message for screen
    // 55.
    assertEquals(-41, game.submitResult);
    assertEquals("wrong password for BD", new String(game.submitMessage));
    // The name field still holds "BD", so t2 only needs to add one letter.
    Emulator.press(-5); // back to the name, to try another
    Emulator.waitForScreen(53, 20000);
  }

  @Test
  public void t2_registersANameAndGoesOnline() throws Exception {
    // One press of '2' adds A, so "BDA" is submitted.
    Emulator.press('2'); // "BDA"
    Thread.sleep(1200);
    Emulator.press(-6);
    Emulator.waitForScreen(57, 20000);
    assertEquals("registered BDA", new String(game.submitMessage));
    assertEquals("BDA", new String(game.nicknameText));
    // A successful registration stores the nickname and takes the game online; the splash then
    // leads to the main menu.
    assertEquals(false, game.offline);
    Emulator.press(-5);
    Emulator.waitForScreen(5, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(6, 20000);
  }

  @Test
  public void t3_emptyGlobalLeaderboard() throws Exception {
    openOnlineMenu();
    // Item 0 is the global leaderboard; nothing has been uploaded yet, so both the entry count and
    // the player's rank are 0.
    select(0);
    Emulator.waitForScreen(62, 20000);
    assertEquals(0, game.scoreData.entryCount);
    assertEquals(0, game.scoreData.playerRank);
    Emulator.press(-5);
    Emulator.waitForScreen(65, 20000);
  }

  @Test
  public void t4_ratesTheGame() throws Exception {
    // Item 2 rates the game; screen 59 follows only on success.
    select(2);
    Emulator.waitForScreen(58, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(59, 20000); // 60 is the failure answer
    Emulator.press(-5);
    Emulator.waitForScreen(65, 20000);
  }

  @Test
  public void t5_cancelledWaitDialogDropsTheLateAnswer() throws Exception {
    // With the server stopped the request hangs and wait dialog 50 appears; cancelling returns to
    // 65, and finally resumes the server even if a wait times out.
    signal("-STOP"); // the lobby does not answer
    try {
      select(0);
      Emulator.waitForScreen(50, 20000);
      Emulator.press(-7);
      Emulator.waitForScreen(65, 20000);
    } finally {
      signal("-CONT");
    }
    // The late answer arrives during this pause and must not move the game off screen 65.
    Thread.sleep(1500);
    assertEquals(65, game.menuId);
  }

  @Test
  public void t6_uploadsTheTrackTimeAndTheCareerTotalAfterConfirming() throws Exception {
    // Back to the main menu, then a new career through the driver screen 24, the track screen 26
    // and pre-race screen 30, where item 9 starts the race.
    Emulator.press(-7);
    Emulator.waitForScreen(6, 20000);
    select(2); // new career
    Emulator.waitForScreen(24, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(26, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(30, 20000);
    select(9);
    finishRace();
    Emulator.waitForScreen(76, 30000);
    // The finish time offered on screen 76 is kept for t7 and t8 and compared with the server's
    // answer on screen 79.
    uploadedTime = game.currentTime;
    Emulator.press(-6);
    Emulator.waitForScreen(79, 20000);
    assertEquals("BDA: " + uploadedTime + ", rank 1 of 1", new String(game.statusText));
    Emulator.press(-5);
    Emulator.waitForScreen(74, 20000); // the career total next
    Emulator.press(-6);
    Emulator.waitForScreen(78, 20000);
    assertTrue(new String(game.statusText).endsWith(", rank 1 of 1"));
    // A value of -1 means no upload is left waiting in record "a".
    assertEquals(-1, game.pendingScore); // nothing left pending in record "a"
    Emulator.press(-5);
    Emulator.waitForScreen(36, 20000);
  }

  @Test
  public void t7_trackLeaderboardShowsTheUploadedTime() throws Exception {
    // Up to ten presses move through the results and standings until the track picker, 27,
    // appears.
    for (int i = 0; i < 10 && game.menuId != 27; i++) {
      Emulator.press(-5); // results and standings
    }
    Emulator.waitForScreen(27, 20000);
    Emulator.press(-7);
    openOnlineMenu();
    // Item 1 lists tracks on 63; firing on the first one shows leaderboard 64, with exactly one
    // entry holding t6's name and time.
    select(1);
    Emulator.waitForScreen(63, 20000);
    Emulator.press(-5); // track 0
    Emulator.waitForScreen(64, 20000);
    assertEquals(1, game.scoreData.entryCount);
    assertEquals("BDA", game.scoreData.names[0]);
    assertEquals(uploadedTime, game.scoreData.scores[0]);
    assertEquals(1, game.scoreData.playerRank);
    Emulator.press(-5);
    Emulator.waitForScreen(63, 20000);
    Emulator.press(-7);
    Emulator.waitForScreen(65, 20000);
    // This leaves the online menu for the main menu, which t8 waits for.
    Emulator.press(-7);
  }

  @Test
  public void t8_racesTheOnlineBestTimeAsAGhost() throws Exception {
    Emulator.waitForScreen(6, 20000);
    // Continuing the career opens the next track, so a left press goes back to track 0, which now
    // has an online best time.
    select(0); // continue the career
    Emulator.waitForScreen(27, 20000);
    Emulator.press(-3); // back to track 0
    Emulator.press(-5);
    Emulator.waitForScreen(31, 20000);
    // Item 11 leads through 84 to 82; the online best time fetched there must be t6's upload, held
    // in baseLevels[3].
    select(11);
    Emulator.waitForScreen(84, 20000);
    Emulator.press(-6);
    Emulator.waitForScreen(82, 20000);
    assertEquals(uploadedTime, game.baseLevels[3]);
    Emulator.press(-6);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return game.state == 8;
      }
    }, 20000);
    assertTrue(game.ghostRace);
    Emulator.press(-6); // pause, quit the race
    Emulator.waitForScreen(69, 20000);
    // Screen 69 is reached by pausing; item 8 asks to quit on 70, and -6 confirms, returning to
    // the main menu for t9.
    select(8);
    Emulator.waitForScreen(70, 20000);
    Emulator.press(-6);
  }

  @Test
  public void t9_failedUploadIsKeptInRecordAAndGoesFirstAndTheLobbyIsUnreachable() throws Exception {
    // Waiting for the process to end makes sure every later upload and lobby call fails.
    server.destroy();
    server.waitFor();
    Emulator.waitForScreen(6, 20000);
    select(0); // continue the career
    Emulator.waitForScreen(27, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(31, 20000);
    select(9);
    finishRace();
    Emulator.waitForScreen(76, 30000);
    int time = game.currentTime;
    Emulator.press(-6);
    Emulator.waitForScreen(77, 20000);
    // The failed upload is kept as a time together with the key of track 1.
    assertEquals(time, game.pendingScore);
    assertEquals("rally1", game.pendingKey);
    Emulator.press(-5);
    Emulator.waitForScreen(74, 20000);
    Emulator.press(-6); // the total waits behind the kept time, which fails again
    Emulator.waitForScreen(75, 20000);
    assertEquals(time, game.pendingScore);
    for (int i = 0; i < 10 && game.menuId != 27; i++) {
      Emulator.press(-5);
    }
    Emulator.waitForScreen(27, 20000);
    Emulator.press(-5); // the next race saves record "a" with the kept time in it
    Emulator.waitForScreen(31, 20000);
    select(9);
    finishRace();
    Emulator.waitForScreen(76, 30000);
    // The expected bytes are written with the same DataOutputStream framing (int, then two UTF
    // strings); reading the record as ISO-8859-1 maps each byte to one char, so indexOf finds the
    // sequence anywhere in the record.
    ByteArrayOutputStream kept = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(kept);
    out.writeInt(time);
    out.writeUTF(game.pendingReplay);
    out.writeUTF("rally1");
    RecordStore store = RecordStore.openRecordStore("a", false);
    String record = new String(store.getRecord(1), "ISO-8859-1");
    store.closeRecordStore();
    assertTrue(record.indexOf(new String(kept.toByteArray(), "ISO-8859-1")) != -1);
    // Both uploads are declined, and the game goes back through the standings to the main menu.
    Emulator.press(-7); // no upload now
    Emulator.waitForScreen(74, 20000);
    Emulator.press(-7);
    for (int i = 0; i < 10 && game.menuId != 27; i++) {
      Emulator.press(-5);
    }
    Emulator.waitForScreen(27, 20000);
    Emulator.press(-7);
    openOnlineMenu();
    select(0);
    // With the server gone, the global leaderboard request ends on screen 61 instead of 62.
    Emulator.waitForScreen(61, 20000);
  }
}
