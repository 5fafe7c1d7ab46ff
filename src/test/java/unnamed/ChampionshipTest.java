package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The last career track ends the championship: points by place, bonuses, the overall table. */
public class ChampionshipTest {

  @Test
  public void aLastPlaceOnTheLastTrackEndsTheChampionship() throws Exception {
    RallyGame game = RaceDriver.boot("/offline.jad");
    RaceDriver.newCareer();
    RaceDriver.type("#6736"); // unlock all tracks
    Emulator.press(-5);
    Emulator.waitForScreen(26, 5000);
    for (int i = 0; i < 16 && game.currentIndex != 15; i++) {
      Emulator.press(-3); // left wraps round from track 0 to 15
    }
    Emulator.press(-5);
    RaceDriver.waitForState(8, 20000);
    RaceDriver.type("#2769"); // +5000 bonus
    assertEquals(5000, game.bonusTotal);
    RaceDriver.type("#1989"); // finish at 359 s: every rival is faster
    Emulator.waitForScreen(36, 10000);
    assertEquals(6, game.finishPlace);
    assertEquals(3, ((short[]) RaceDriver.get("tileIndices"))[game.activeSlot]); // 10, 8, 6, 5, 4, 3 points by place
    for (int i = 0; i < 8 && game.menuId != 13; i++) {
      Emulator.press(-5); // 36, 39, 40 standings, 41 the end
      Thread.sleep(300);
    }
    Emulator.waitForScreen(13, 5000); // the overall high-score table
    assertEquals(0, ((char[]) RaceDriver.get("inputText")).length); // the career is over
    assertEquals(1000, game.nameScores[9]); // a career total of 100 (0.1 s tenths under 360 s) stays off it
  }
}
