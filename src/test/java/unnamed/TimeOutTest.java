package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A single race that runs out of time ends on the out-of-time screen. */
public class TimeOutTest {

  @Test
  public void theClockRunningOutEndsTheRaceOnTheOutOfTimeScreen() throws Exception {
    RallyGame game = RaceDriver.toTrackChoice();
    Emulator.press(-5);
    RaceDriver.waitForState(8, 20000);
    RaceDriver.type("#8463"); // clock to 359 s: the 360 s cap comes a second later
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return Emulator.game.peekStack() == 5 && Emulator.game.menuId == 46; // out of time, still in the race
      }
    }, 10000);
    assertTrue(game.currentTime >= 360000); // the clock runs on while the car brakes to a stop
    assertEquals(0, game.levelCap);
    Emulator.press(-7);
    Emulator.waitForScreen(6, 10000);
  }
}
