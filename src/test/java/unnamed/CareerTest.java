package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** A career race: new career, name, driver, track, race, points, standings, the next track. */
public class CareerTest {

  @Test
  public void aCareerRaceAwardsPointsSavesThemAndUnlocksTheNextTrack() throws Exception {
    RallyGame game = RaceDriver.boot("/offline.jad");
    RaceDriver.newCareer();
    Emulator.press(-5);
    Emulator.waitForScreen(26, 5000);
    Emulator.press(-5); // no best splits yet: straight into the race
    RaceDriver.waitForState(8, 20000);
    game.keyPressed(-1);
    Thread.sleep(500);
    game.keyReleased(-1);
    RaceDriver.type("#1983"); // finish first
    Emulator.waitForScreen(36, 10000);
    short[] points = game.driverPoints;
    assertEquals(10, points[game.activeSlot]);
    assertEquals(10, savedPoints()[game.activeSlot]);
    for (int i = 0; i < 6 && game.menuId != 27; i++) {
      Emulator.press(-5); // 36, 37/38, 39, 40 standings
      Thread.sleep(300);
    }
    Emulator.waitForScreen(27, 5000);
    assertEquals(1, game.currentIndex); // the next track, now unlocked
  }

  /** The championship points of the six drivers in record "a". */
  static short[] savedPoints() throws Exception {
    RecordStore store = RecordStore.openRecordStore("a", false);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    store.closeRecordStore();
    in.readUTF();
    for (int n = in.readInt(); n > 0; n--) {
      in.readUTF();
      in.readInt();
    }
    int w = in.readInt();
    for (int n = 16 * w; n > 0; n--) {
      in.readUTF();
      in.readInt();
    }
    in.skipBytes(16 * 4 * 4);
    in.readUTF();
    in.readInt();
    in.readUTF();
    in.readUTF();
    in.skipBytes(16 * 4 + 4 + 4);
    short[] points = new short[6];
    for (int i = 0; i < 6; i++) {
      points[i] = in.readShort();
    }
    return points;
  }
}
