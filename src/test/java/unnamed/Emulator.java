package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

/** Starts the real MIDlet in MicroEmulator in this JVM (headless) and presses keys on its canvas. */
final class Emulator {

  interface Condition {
    boolean holds() throws Exception;
  }

  static RallyGame game;

  /** Starts RallyMidlet with the application properties of the given test JAD. */
  static RallyGame start(String jad) throws Exception {
    String path = Emulator.class.getResource(jad).getPath();
    // In the emulator the threads a MIDlet starts carry its context (its class loader instruments
    // them); loaded by the system class loader here, they inherit it instead.
    Field contexts = org.microemu.MIDletBridge.class.getDeclaredField("threadMIDletContexts");
    contexts.setAccessible(true);
    contexts.set(null, new InheritableThreadLocal());
    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", path,
        "unnamed.RallyMidlet"});
    waitFor(new Condition() {
      public boolean holds() {
        return MainMidlet.instance != null && Display.getDisplay(MainMidlet.instance).getCurrent() != null;
      }
    }, 10000);
    game = (RallyGame) Display.getDisplay(MainMidlet.instance).getCurrent();
    return game;
  }

  /** Presses and releases a key, each held for more than one frame. */
  static void press(int keyCode) throws InterruptedException {
    game.keyPressed(keyCode);
    Thread.sleep(300);
    game.keyReleased(keyCode);
    Thread.sleep(300);
  }

  static void waitFor(Condition condition, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(50);
    }
  }

  /** Waits until the menus show the given screen id. */
  static void waitForScreen(final int id, long millis) throws Exception {
    try {
      waitFor(new Condition() {
      public boolean holds() {
        return game.menuId == id && (game.peekStack() == 3 || game.peekStack() == 10 || game.peekStack() == 4);
      }
    }, millis);
    } catch (AssertionError e) {
      throw new AssertionError("screen " + id + " not shown: screen " + game.menuId + ", stack "
          + game.peekStack());
    }
  }
}
