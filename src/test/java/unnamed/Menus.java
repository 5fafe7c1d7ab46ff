package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

/** Steps a player takes through the menus of the running game, for the menu job tests. */
final class Menus {

  static RallyGame game;

  static RallyGame start(String jad) throws Exception {
    return game = Emulator.start(jad);
  }

  /** The game at its main menu: started on the first call in this JVM, restarted after that. */
  static RallyGame freshMainMenu(String jad) throws Exception {
    RallyGame started = game == null ? start(jad) : restart();
    toMainMenu();
    return started;
  }

  /** First run: default language, sound on, lobby unreachable, offline. */
  static void toMainMenu() throws Exception {
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return game.peekStack() == 3 && (game.menuId == 0 || game.menuId == 1);
      }
    }, 20000);
    if (game.menuId == 0) {
      Emulator.press(-5);
      Emulator.waitForScreen(1, 20000);
    }
    Emulator.press(-5);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return game.peekStack() == 3 && (game.menuId == 56 || game.menuId == 6);
      }
    }, 20000);
    if (game.menuId == 56) {
      Emulator.press(-5);
    }
    Emulator.waitForScreen(6, 20000);
  }

  /** Moves the selection of the current menu down to the item with this id. */
  static void select(int itemId) throws Exception {
    for (int i = 0; i < 12 && game.currentMenu.getSelectedIndex() != itemId; i++) {
      Emulator.press(-2);
    }
    assertEquals(itemId, game.currentMenu.getSelectedIndex());
  }

  /** Selects the item with this id and fires it. */
  static void pick(int itemId) throws Exception {
    select(itemId);
    Emulator.press(-5);
  }

  /** Ends the MIDlet and starts it again in the same emulator, which keeps its record stores. */
  static RallyGame restart() throws Exception {
    final MainMidlet old = MainMidlet.instance;
    old.destroyApp(true);
    Thread.sleep(500);
    ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return MainMidlet.instance != old
            && Display.getDisplay(MainMidlet.instance).getCurrent() instanceof RallyGame;
      }
    }, 10000);
    return game = Emulator.game = (RallyGame) Display.getDisplay(MainMidlet.instance).getCurrent();
  }

  static DataInputStream settings() throws Exception {
    DataInputStream in = record("b");
    in.readBoolean();
    return in;
  }

  static DataInputStream record(String name) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, false);
    try {
      return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    } finally {
      store.closeRecordStore();
    }
  }
}
