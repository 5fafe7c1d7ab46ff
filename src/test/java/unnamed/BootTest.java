package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The program starts in its host and reaches the main menu on a first run. */
public class BootTest {

  @Test
  public void firstRunReachesTheMainMenu() throws Exception {
    RallyGame game = Emulator.start("/offline.jad");
    Emulator.waitForScreen(0, 20000); // no language stored yet
    Emulator.press(-5);
    Emulator.waitForScreen(1, 20000); // sound prompt
    Emulator.press(-5);
    Emulator.waitForScreen(5, 20000); // the title splash, left with a key
    Emulator.press(-5);
    Emulator.waitForScreen(6, 20000);
    assertEquals(3, game.peekStack());
  }
}
