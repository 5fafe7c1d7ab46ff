/*
 * Drives each job reachable from the main menu (help, about, high scores, more games and exit)
 * through the running game. Before every test Menus.freshMainMenu brings the game to screen 6; it
 * starts the MIDlet on its first call in the JVM and restarts it afterwards in the same emulator,
 * so record stores written by one test are still there for the next. Each test picks an item by
 * id, waits for the expected menu id, checks public fields of RallyGame or its current menu, and
 * backs out. Tests that end the MIDlet detect it by MIDletBridge no longer reporting
 * MainMidlet.instance as current.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Help, About, High scores, More games and Exit, each reached from the main menu (6). */
public class MenuJobsTest {

  RallyGame game;

  @Before
  public void toMainMenu() throws Exception {
    game = Menus.freshMainMenu("/rally-offline.jad");
  }

  @Test
  public void helpShowsBothPages() throws Exception {
    Menus.pick(7);
    Emulator.waitForScreen(15, 5000);
    Menus.pick(0); // how to play
    Emulator.waitForScreen(16, 5000);
    // Polled with a 2 s limit and no key press, because the default text is expected to fit on one
    // page and lose its page key by itself.
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return game.leftCommand == null; // read to the end: the page key goes
      }
    }, 2000);
    Emulator.press(-7);
    Emulator.waitForScreen(15, 5000);
    Menus.pick(1); // controls
    Emulator.waitForScreen(17, 5000);
    Emulator.press(-7);
    Emulator.waitForScreen(15, 5000);
    Emulator.press(-7);
    Emulator.waitForScreen(6, 5000);
  }

  @Test
  public void aHelpTextTallerThanTheScreenScrollsLineByLineToItsEnd() throws Exception {
    // The private tables are read through RaceDriver.get; the text with id 24 sits at 24 minus
    // textIndex[0] in the loaded table.
    char[][] table = (char[][]) RaceDriver.get("texts");
    int[] index = (int[]) RaceDriver.get("textIndex");
    String text = "";
    // Thirty copies of a 23-character sentence give 690 characters, far more than one screen
    // holds.
    for (int i = 0; i < 30; i++) {
      text += "Brake before the bend. ";
    }
    table[24 - index[0]] = text.toCharArray(); // how to play
    Menus.pick(7);
    Emulator.waitForScreen(15, 5000);
    Menus.pick(0);
    Emulator.waitForScreen(16, 5000);
    // Gives the page time to lay out before its left command is checked.
    Thread.sleep(500);
    assertTrue(game.leftCommand != null); // not read to the end yet
    // Each press scrolls one line; the loop stops as soon as the end is reached, and the cap of 40
    // keeps a text that never ends from hanging the test.
    for (int i = 0; i < 40 && game.leftCommand != null; i++) {
      Emulator.press(-2);
    }
    assertTrue(game.leftCommand == null);
  }

  @Test
  public void aboutShowsNameVersionAndVendorFromTheJad() throws Exception {
    Menus.pick(8);
    Emulator.waitForScreen(18, 5000);
    String text = "";
    // The lines of the first entry are joined with spaces, so a word broken across lines still
    // matches and the name, version and vendor from the JAD can be found anywhere in the text.
    char[][] lines = game.currentMenu.getLines()[0];
    for (int i = 0; i < lines.length; i++) {
      text += new String(lines[i]) + " ";
    }
    assertTrue(text, text.indexOf("Rally") != -1 && text.indexOf("1.0.0") != -1 && text.indexOf("unnamed") != -1);
    Emulator.press(-7);
    Emulator.waitForScreen(6, 5000);
  }

  @Test
  public void highScoresShowTheTopTenAndTheTrackTimes() throws Exception {
    // Written straight into the in-memory table, so the high-score screen shows it without playing
    // a race.
    game.nameTable[0] = "ANNA".toCharArray();
    game.nameScores[0] = 123456;
    Menus.pick(6);
    Emulator.waitForScreen(10, 5000);
    Menus.pick(0);
    Emulator.waitForScreen(12, 5000);
    // Ten rows are expected even though only the first entry was set.
    assertEquals(10, game.currentMenu.getLines().length);
    assertTrue(new String(game.currentMenu.getLines()[0][0]).indexOf("123456") != -1);
    Emulator.press(-7);
    Emulator.waitForScreen(10, 5000);
    Menus.pick(1);
    Emulator.waitForScreen(11, 5000);
    Emulator.press(-2);
    Emulator.press(-5); // track 1
    Emulator.waitForScreen(14, 5000);
    // The row count must match that track's stored times, and the first row must match
    // formatEntryLabel with rank 1 character for character.
    assertEquals(game.trackTimes[1].length, game.currentMenu.getLines().length);
    assertArrayEquals(game.formatEntryLabel(1, game.trackNames[1][0], game.trackTimes[1][0], true),
        game.currentMenu.getLines()[0][0]);
    Emulator.press(-7);
    Emulator.waitForScreen(11, 5000);
  }

  @Test
  public void moreGamesOpensTheCatalogAndEnds() throws Exception {
    Menus.pick(5);
    Emulator.waitForScreen(9, 5000);
    Emulator.press(-6);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return org.microemu.MIDletBridge.getCurrentMIDlet() != MainMidlet.instance;
      }
    }, 5000);
  }

  @Test
  public void exitAsksSavesAndEndsTheMidlet() throws Exception {
    Menus.pick(9);
    Emulator.waitForScreen(19, 5000);
    Emulator.press(-7); // no
    Emulator.waitForScreen(6, 5000);
    Menus.pick(9);
    Emulator.waitForScreen(19, 5000);
    Emulator.press(-6); // yes
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return org.microemu.MIDletBridge.getCurrentMIDlet() != MainMidlet.instance; // notifyDestroyed
      }
    }, 5000);
    // Asserting that the two booleans are not unequal checks that Exit saved the current sound
    // setting as the first field of record "b".
    assertFalse(Menus.record("b").readBoolean() != game.soundOn);
  }
}
