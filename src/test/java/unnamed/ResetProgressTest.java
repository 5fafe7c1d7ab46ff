/*
 * Checks that resetting progress from the Options screen (7) through its confirmation (49) zeroes
 * the career, unlock and best-split fields in the running game and in record "a". It seeds nonzero
 * values first, then reads the record back into a fresh RallyGame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reset progress (Options -> 49, yes): career, unlocks and best records cleared and saved in "a". */
public class ResetProgressTest {

  @Test
  public void resetProgressClearsTheCareerAndSaves() throws Exception {
    RallyGame game = Menus.start("/rally-offline.jad");
    Menus.toMainMenu();
    // Nonzero values, so each zero checked later shows that the reset acted.
    game.careerDriver = 4;
    game.levelCap = 5;
    game.careerLimit = 3;
    game.bestSplits[2][0] = 61000;
    Menus.pick(4);
    Emulator.waitForScreen(7, 5000);
    Menus.pick(2); // reset progress
    Emulator.waitForScreen(49, 5000);
    Emulator.press(-6); // yes
    Emulator.waitForScreen(7, 5000);
    assertEquals(0, game.careerDriver);
    assertEquals(0, game.levelCap);
    assertEquals(0, game.careerLimit);
    assertEquals(0, game.bestSplits[2][0]);
    RallyGame saved = new RallyGame();
    saved.trackNames = new char[16][][];
    saved.trackTimes = new int[16][];
    saved.readState(Menus.record("a"));
    assertEquals(0, saved.levelCap);
    assertEquals(0, saved.bestSplits[2][0]);
  }
}
