package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** In-race pause: left soft key or the MIDlet paused; resume, restart, help, quit. */
public class PauseTest {

  @Test
  public void thePauseMenuResumesRestartsAndQuitsTheRace() throws Exception {
    RallyGame game = RaceDriver.toTrackChoice();
    Emulator.press(-5);
    RaceDriver.waitForState(8, 20000);
    Emulator.press(-6); // left soft key
    Emulator.waitForScreen(69, 5000);
    int time = game.currentTime;
    Thread.sleep(500);
    assertEquals(time, game.currentTime); // the clock stands while paused
    Emulator.press(-5); // resume
    RaceDriver.waitForState(8, 5000);
    game.hideNotify(); // the MIDlet is paused
    Emulator.waitForScreen(69, 5000);
    game.showNotify();
    Emulator.press(-2);
    Emulator.press(-2);
    Emulator.press(-2); // help
    Emulator.press(-5);
    Emulator.waitForScreen(73, 5000);
    Emulator.press(-7);
    Emulator.waitForScreen(69, 5000);
    Emulator.press(-2); // restart
    Emulator.press(-5);
    Emulator.waitForScreen(71, 5000);
    Emulator.press(-6);
    RaceDriver.waitForState(1, 5000);
    Emulator.press(-6);
    Emulator.waitForScreen(69, 5000);
    Emulator.press(-1); // up from resume wraps to quit
    Emulator.press(-5);
    Emulator.waitForScreen(70, 5000);
    Emulator.press(-6);
    Emulator.waitForScreen(6, 10000);
    assertEquals(3, game.peekStack());
  }
}
