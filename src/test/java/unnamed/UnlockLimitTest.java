package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tracks beyond the unlock limit cannot be chosen until unlocked. */
public class UnlockLimitTest {

  @Test
  public void aTrackBeyondTheUnlockLimitCannotBeChosen() throws Exception {
    RallyGame game = RaceDriver.toTrackChoice();
    Emulator.press(-4);
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return Emulator.game.currentIndex == 1;
      }
    }, 5000);
    Emulator.press(-5);
    Thread.sleep(500);
    assertEquals(3, game.peekStack());
    assertEquals(26, game.menuId);
    RaceDriver.type("#6736"); // unlock all tracks
    for (int i = 0; i < 16 && game.currentIndex != 15; i++) {
      Emulator.press(-3); // left wraps round from track 0 to 15
    }
    Emulator.press(-5);
    RaceDriver.waitForState(8, 20000);
  }
}
