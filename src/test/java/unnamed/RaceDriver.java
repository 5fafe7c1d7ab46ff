package unnamed;

import java.lang.reflect.Field;

/** Test helpers for races: boot to the main menu, type keys, read RallyGame's private race fields. */
final class RaceDriver {

  /** Starts the MIDlet with the given JAD and goes through the first-run screens to the main menu. */
  static RallyGame boot(String jad) throws Exception {
    RallyGame game = Menus.start(jad);
    Menus.toMainMenu();
    return game;
  }

  /** From the main menu: new career, the name "A", the first driver; stops on the track choice (26). */
  static void newCareer() throws Exception {
    Emulator.press(-5);
    Emulator.waitForScreen(22, 5000);
    type("2");
    Emulator.press(-6);
    Emulator.waitForScreen(24, 5000);
  }

  /** From the main menu of a first run: arcade, the first driver; stops on the track choice (26). */
  static RallyGame toTrackChoice() throws Exception {
    RallyGame game = boot("/offline.jad");
    Emulator.press(-2);
    Emulator.press(-5);
    Emulator.waitForScreen(24, 5000);
    Emulator.press(-5);
    Emulator.waitForScreen(26, 5000);
    return game;
  }

  /** Presses each character of keys ('#', '*', digits) in turn. */
  static void type(String keys) throws InterruptedException {
    for (int i = 0; i < keys.length(); i++) {
      Emulator.press(keys.charAt(i));
    }
  }

  static Object get(String name) throws Exception {
    Field field = RallyGame.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(Emulator.game);
  }

  static int num(String name) throws Exception {
    return ((Integer) get(name)).intValue();
  }

  /** Waits until the race (stack 5) is in the given state. */
  static void waitForState(final int state, long millis) throws Exception {
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() throws Exception {
        return Emulator.game.peekStack() == 5 && num("state") == state;
      }
    }, millis);
  }
}
