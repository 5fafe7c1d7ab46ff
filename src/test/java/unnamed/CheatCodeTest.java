package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Cheat codes typed as # and digits in menus and in a career race (handleCode). */
public class CheatCodeTest {

  @Test
  public void codesToggleVibrationForgetTheNicknameAndEndACareerRace() throws Exception {
    RallyGame game = RaceDriver.boot("/offline.jad");
    boolean vibration = game.vibrationOn;
    RaceDriver.type("#7469");
    assertEquals(!vibration, game.vibrationOn);
    game.nicknameText = "NICK".toCharArray(); // as if a nickname had been stored online
    RaceDriver.type("#3000");
    assertEquals(0, game.nicknameText.length); // the nickname is forgotten (and saved)
    RaceDriver.newCareer();
    Emulator.press(-5);
    Emulator.waitForScreen(26, 5000);
    Emulator.press(-5);
    RaceDriver.waitForState(8, 20000);
    RaceDriver.type("#2264"); // the car is wrecked: the race ends now
    Emulator.waitFor(new Emulator.Condition() {
      public boolean holds() {
        return Emulator.game.peekStack() == 5 && Emulator.game.menuId == 45;
      }
    }, 10000);
    assertTrue(RaceDriver.num("state") == 14);
  }
}
