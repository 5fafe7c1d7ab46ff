package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Language: chosen on the first run and in Options (7 -> 20), loaded, saved in "b", kept after a restart. */
public class LanguageTest {

  @Test
  public void languageIsLoadedSavedAndKeptAfterARestart() throws Exception {
    RallyGame game = Menus.start("/rally-offline.jad");
    Emulator.waitForScreen(0, 20000);
    Emulator.press(-2); // FR
    Emulator.press(-5);
    Emulator.waitForScreen(1, 20000);
    assertEquals(1, game.chosenLanguage);
    assertEquals(1, Menus.settings().readInt());
    Menus.toMainMenu();
    Menus.pick(4); // Options
    Emulator.waitForScreen(7, 5000);
    Emulator.press(-5);
    Emulator.waitForScreen(20, 5000);
    Emulator.press(-2);
    Emulator.press(-2); // IT
    char[][] before = game.menuTexts;
    Emulator.press(-5);
    Emulator.waitForScreen(7, 20000);
    assertEquals(2, game.chosenLanguage);
    assertNotSame(before, game.menuTexts); // reloaded on stack 7
    assertEquals(2, Menus.settings().readInt());
    game = Menus.restart();
    Emulator.waitForScreen(1, 20000); // not asked again
    assertEquals(2, game.chosenLanguage);
  }
}
