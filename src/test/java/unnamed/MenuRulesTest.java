/*
 * Checks the mechanics the menu jobs rely on: long text paged to its end, multi-tap name entry
 * with clear and an empty-name refusal, wrapping pickers and locked tracks, record "a" read back
 * at boot, and recovery from a failed save. Every test starts at the main menu through
 * Menus.freshMainMenu. Some tests write into the game's fields or record stores and then restart
 * the MIDlet in the same emulator, so its boot code reads the data back. The save-failure test
 * swaps the emulator's record store manager for one that refuses every open, and puts the working
 * one back before the game goes on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/** The menu mechanics and record rules the jobs rest on. */
public class MenuRulesTest {

  RallyGame game;

  @Before
  public void toMainMenu() throws Exception {
    game = Menus.freshMainMenu("/rally-offline.jad");
  }

  @Test
  public void textLongerThanAPageIsPagedToItsEnd() throws Exception {
    // texts is private, so it is reached by reflection and entry 24 is replaced in place before
    // the help screen loads it.
    Field texts = RallyGame.class.getDeclaredField("texts");
    texts.setAccessible(true);
    char[][] table = (char[][]) texts.get(game);
    String text = "";
    // Thirty lines ending in newlines force the text onto more than one page.
    for (int i = 0; i < 30; i++) {
      text += "Line " + i + "\n";
    }
    table[24] = text.toCharArray();
    Menus.pick(7);
    Emulator.waitForScreen(15, 5000);
    Menus.pick(0);
    Emulator.waitForScreen(16, 5000);
    int pages = 0;
    // pages grows only while the left command is still there, so it counts the presses made; if
    // paging never ended, ten presses would leave pages at 11 and the assertion would fail.
    while (game.leftCommand != null && pages++ < 10) {
      Emulator.press(-6); // next page
    }
    assertTrue("pages " + pages, pages > 1 && pages < 10);
    Emulator.press(-7);
    Emulator.waitForScreen(15, 5000);
  }

  @Test
  public void nameEntryTypesByMultiTapClearsAndRefusesAnEmptyName() throws Exception {
    Menus.pick(2); // new career
    Emulator.waitForScreen(22, 5000);
    // Two quick presses of the same key step to its second letter, B; the 1200 ms pause lets that
    // letter be kept, so the next key starts a new letter.
    Emulator.press('2');
    Emulator.press('2');
    assertEquals("B", new String(game.userName));
    Thread.sleep(1200); // the letter is kept
    Emulator.press('3');
    assertEquals("BD", new String(game.userName));
    // Each Clear removes one letter, so two presses empty the two-letter name.
    Emulator.press(-7); // Clear
    Emulator.press(-7);
    assertEquals("", new String(game.userName));
    // OK on an empty name must leave screen 22 in place for the whole 1000 ms wait.
    Emulator.press(-6); // no OK on an empty name
    Emulator.waitForScreen(22, 1000);
    Emulator.press('4');
    Emulator.press(-6);
    Emulator.waitForScreen(24, 5000);
    assertEquals("G", new String(game.userName));
  }

  @Test
  public void pickersWrapAndALockedTrackCannotBeChosen() throws Exception {
    Menus.pick(1); // arcade
    Emulator.waitForScreen(24, 5000);
    // Moving left from the first driver wraps round to slot 5.
    Emulator.press(-3);
    assertEquals(5, game.activeSlot);
    Emulator.press(-5);
    Emulator.waitForScreen(26, 5000);
    assertEquals(0, game.currentIndex);
    // Track 1 is shown but locked, so the left command is gone and firing leaves stack 3 on screen
    // 26 instead of starting a race.
    Emulator.press(-4);
    assertEquals(1, game.currentIndex);
    assertNull(game.leftCommand); // beyond the unlock limit
    Emulator.press(-5);
    Emulator.waitForScreen(26, 1000);
    assertEquals(3, game.peekStack());
    Emulator.press(-3);
    assertNotNull(game.leftCommand);
  }

  @Test
  public void recordAIsReadBackAtBoot() throws Exception {
    // The record is built with the game's own insert and writeState methods, so its bytes have
    // exactly the layout the boot reader expects.
    game.insertHighScore("ANNA".toCharArray(), 123456);
    game.insertTrackTime(3, "BEN".toCharArray(), 50000, true);
    game.levelCap = 7;
    game.bestSplits[3][1] = 1234;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    game.writeState(new DataOutputStream(bytes));
    RecordStore store = RecordStore.openRecordStore("a", true);
    store.addRecord(bytes.toByteArray(), 0, bytes.size());
    store.closeRecordStore();
    // The main menu is reached before asserting, so the boot load of record "a" has run.
    game = Menus.restart();
    Menus.toMainMenu();
    assertArrayEquals("ANNA".toCharArray(), game.nameTable[0]);
    assertEquals(123456, game.nameScores[0]);
    assertArrayEquals("BEN".toCharArray(), game.trackNames[3][0]);
    assertEquals(7, game.levelCap);
    assertEquals(1234, game.bestSplits[3][1]);
  }

  @Test
  public void aSaveFailureShowsScreen23AndTheGameGoesOn() throws Exception {
    Common emulator = (Common) MIDletBridge.getMicroEmulator();
    RecordStoreManager working = emulator.getRecordStoreManager();
    // Every open now fails, so both the boot read of "b" and the later save fail.
    emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
      public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
        throw new RecordStoreNotFoundException("full");
      }
    });
    try {
      game = Menus.restart();
      // Screen 0 is shown again, because without a readable "b" the game behaves as on a first
      // run.
      Emulator.waitFor(new Emulator.Condition() {
        public boolean holds() {
          return game.peekStack() == 3 && game.menuId == 0;
        }
      }, 20000); // "b" cannot be read either
      Emulator.press(-5);
      Emulator.waitForScreen(1, 20000);
      Emulator.press(-5);
      // Answering the sound prompt triggers the save, which fails and shows screen 23.
      Emulator.waitForScreen(23, 5000);
    } finally {
      // Restored in finally, so later tests get a working store even if this part fails.
      emulator.setRecordStoreManager(working);
    }
    Emulator.press(-5);
    Emulator.waitForScreen(6, 20000);
    // A record "b" can only exist if the game saved again after screen 23, once the store worked.
    assertNotNull(Menus.record("b")); // saved once the store works again
  }
}
