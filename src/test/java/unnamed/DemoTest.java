package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Kiosk demo (UNITYDEMOMODE in the JAD): the splash leads into a race; no online screens. */
public class DemoTest {

  @Test
  public void theSplashLeadsIntoARaceWithoutTheOnlineScreens() throws Exception {
    RallyGame game = Emulator.start("/demo.jad");
    Emulator.waitForScreen(0, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(1, 20000);
    Emulator.press(-5);
    Emulator.waitForScreen(5, 5000); // the splash, not the lobby screen 56
    RaceDriver.waitForState(8, 20000); // its time-out starts a race
    assertEquals(0, game.currentIndex);
  }
}
