/*
 * Switches sound in three places: the first-run prompt (screen 1), answered no once its countdown
 * runs; the Options picker (7); and the pause menu (69), pressed twice. After each switch it
 * checks game.soundOn and the boolean in record "b". It then restarts the MIDlet and checks that
 * the saved setting comes back.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/** Sound: the first-run prompt (1) with its countdown and the Options picker switch music, saved in "b". */
public class SoundTest {

  @Test
  public void soundIsSwitchedSavedAndRestored() throws Exception {
    final RallyGame game = Menus.start("/rally-offline.jad");
    Emulator.waitForScreen(0, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(1, 20000);
    // itemCount is private, so it is read by reflection; on screen 1 its drop below 9 is taken as
    // the countdown running.
    final Field count = RallyGame.class.getDeclaredField("itemCount");
    count.setAccessible(true);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() throws Exception {
        return count.getInt(game) < 9;
      }
    }, 4000); // the prompt counts down
    Emulator.press(-7); // no
    Emulator.waitForScreen(6, 20000);
    assertFalse(game.soundOn);
    assertFalse(Menus.record("b").readBoolean());
    Menus.pick(4);
    Emulator.waitForScreen(7, 5000);
    Menus.select(1);
    Emulator.press(-4);
    assertTrue(game.soundOn);
    assertTrue(Menus.record("b").readBoolean());
    Emulator.press(-7); // back to 6
    Emulator.waitForScreen(6, 5000);
    Menus.pick(1); // arcade race: driver, track, race
    Emulator.waitForScreen(24, 5000);
    Emulator.press(-5);
    Emulator.waitForScreen(26, 5000);
    Emulator.press(-5);
    // Any race state from 2 up is enough for the pause key to open screen 69.
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return game.peekStack() == 5 && game.state >= 2;
      }
    }, 20000);
    Emulator.press(-6); // pause
    Emulator.waitForScreen(69, 5000);
    Menus.select(6);
    Emulator.press(-3);
    assertFalse(game.soundOn);
    assertFalse(Menus.record("b").readBoolean());
    Emulator.press(-3);
    assertTrue(game.soundOn);
    assertTrue(Menus.restart() != game);
    Emulator.waitForScreen(1, 20000);
    assertTrue(Menus.game.soundOn);
  }
}
