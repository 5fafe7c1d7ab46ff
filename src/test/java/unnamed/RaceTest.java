package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Single (arcade) races: driver and track choice, driving, finish, best time and unlock. */
public class RaceTest {

  @Test
  public void singleRaceOnTrack0FinishesUnlocksTheNextTrackAndTakesTheBestTime() throws Exception {
    RallyGame game = RaceDriver.toTrackChoice();
    Emulator.press(-5);
    RaceDriver.waitForState(8, 20000); // loading, countdown, go
    game.keyPressed(-1); // throttle
    Thread.sleep(1000);
    game.keyReleased(-1);
    assertTrue(RaceDriver.num("speed") > 0);
    RaceDriver.type("#1983"); // finish first
    Emulator.waitForScreen(42, 10000); // next track unlocked
    assertEquals(1, game.levelCap);
    int time = game.currentTime;
    Emulator.press(-5);
    Emulator.waitForScreen(44, 5000);
    Emulator.press(-5);
    Emulator.waitForScreen(48, 5000); // best-time name entry
    RaceDriver.type("2");
    Emulator.press(-6);
    Emulator.waitForScreen(24, 5000);
    assertEquals(time, game.trackTimes[0][0]);
    assertEquals("A", new String(game.trackNames[0][0]));
  }
}
