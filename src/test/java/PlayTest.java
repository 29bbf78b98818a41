/*
 * Enters the first mission once from the menu and takes the leader's start position before the
 * briefing is dismissed. It also counts the squad members standing behind the leader at that
 * moment. The tests then check the level data taken from /levels, the pure helpers scaleFrame and
 * distance, a walk into the west wall, and an image reload begun in the middle of loading. World
 * positions are fixed point, CELL units per tile, so 7 * CELL is tile column 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** A level chosen from the menu: loaded from /levels, its opening script, the squad walking. */
public class PlayTest {
    /**
     * World units per tile; positionX / CELL gives the tile column.
     */
    static final int CELL = 49152;
    static int leaderX, leaderY, behind;

    @BeforeClass
    public static void chooseTheFirstMissionFromTheMenu() {
        Emulator.toFirstMission();                      // loaded; its briefing over the map
        leaderX = AppTHQswcw.positionX[AppTHQswcw.activeUnit];
        leaderY = AppTHQswcw.positionY[AppTHQswcw.activeUnit];
        // Checks each of 32 unit slots: -128 marks an empty slot, and only units of the current
        // player's group with a greater Y than the leader count, 5 being expected.
        for (int u = 0; u < 32; u++) {
            if (AppTHQswcw.unitState[u] != -128 && AppTHQswcw.unitGroup[u] == AppTHQswcw.currentPlayer
                    && AppTHQswcw.positionY[u] > leaderY) {
                behind++;
            }
        }
        while (AppTHQswcw.getStateId() == 66) {
            Emulator.press(Emulator.FIRE);
        }
        // scene 0's opening: the camera pans to the squad, then a dialog step
        Emulator.waitScreen(2, 10000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScreen(1, 3000);
    }

    @Test
    public void theLevelsMapAndSquadComeFromLevels() {
        assertEquals(16, AppTHQswcw.mapWidth);
        assertEquals(24, AppTHQswcw.mapHeight);
        assertTrue(AppTHQswcw.isSolidTile(AppTHQswcw.getTile(0, 0)));
        assertEquals(1, AppTHQswcw.getCell(7, 19));
        // the squad: six units of group type 0, the leader on the start cell, the others behind
        assertEquals(0, AppTHQswcw.groupType[AppTHQswcw.currentPlayer]);
        assertEquals(6, AppTHQswcw.groupSize[AppTHQswcw.currentPlayer]);
        assertEquals(7 * CELL, leaderX);
        assertEquals(19 * CELL, leaderY);
        assertEquals(5, behind);
        // the dialog step was shown once: play goes on
        Emulator.sleep(1000);
        assertEquals(1, AppTHQswcw.getStateId());
    }

    @Test
    public void aFacingInTheLastSixteenthOfATurnIsDrawnWithTheFirstDirectionsFrames() {
        // With 8 frames over a 512-unit turn, these asserts fix 480..511 as frame 0 while 479
        // still falls in frame 7.
        assertEquals(0, AppTHQswcw.scaleFrame(8, 500));
        assertEquals(0, AppTHQswcw.scaleFrame(8, 512));
        assertEquals(7, AppTHQswcw.scaleFrame(8, 479));
    }

    @Test
    public void theDistanceBetweenWorldPositionsTilesApartHolds() {
        assertEquals(CELL, AppTHQswcw.distance(CELL, 0, 0, 0));
        // A 3-by-4-tile offset gives 5 tiles, so the distance is Euclidean; a summed distance
        // would give 7.
        assertEquals(5 * CELL, AppTHQswcw.distance(3 * CELL, 0, 0, 4 * CELL));
    }

    @Test
    public void walkingWestTheLeaderStopsAtTheWall() {
        int unit = AppTHQswcw.activeUnit;
        int cameraX = AppTHQswcw.cameraX;
        AppTHQswcw.screen.keyPressed(Emulator.LEFT);
        // Turns for up to 100 × 20 ms until the heading is within 12 of 256, half the 512 turn,
        // then walks forward with UP.
        for (int i = 0; i < 100 && Math.abs(AppTHQswcw.unitHeading[unit] - 256) > 12; i++) {
            Emulator.sleep(20);
        }
        AppTHQswcw.screen.keyReleased(Emulator.LEFT);
        AppTHQswcw.screen.keyPressed(Emulator.UP);
        for (int i = 0; i < 40; i++) {
            Emulator.sleep(100);
            // Checked every 100 ms over 4 s: tile 0 is solid, so the leader must never enter
            // column 0.
            assertTrue(AppTHQswcw.positionX[unit] >= CELL);
        }
        AppTHQswcw.screen.keyReleased(Emulator.UP);
        assertEquals(1, AppTHQswcw.positionX[unit] / CELL);
        assertTrue(AppTHQswcw.cameraX < cameraX);
    }

    @Test
    public void aReloadWhileTheLevelsImagesLoadDecodesEachAgainFromItsOwnBytes() throws Exception {
        Field field = AppTHQswcw.class.getDeclaredField("images");
        field.setAccessible(true);
        Image[] images = (Image[]) field.get(null);
        // Holding the game's lock keeps the frame loop from loading images while the array is
        // emptied and refilled.
        synchronized (AppTHQswcw.lock) {
            // The clone keeps the decoded images for comparison, and the fill makes
            // countPendingImages see every slot as pending.
            Image[] loaded = images.clone();
            Arrays.fill(images, null);
            AppTHQswcw.countPendingImages();
            // three images in, a reload request (or a new mask) counts them again
            AppTHQswcw.loadImageStep();
            AppTHQswcw.loadImageStep();
            AppTHQswcw.loadImageStep();
            AppTHQswcw.countPendingImages();
            // loadImageStep returns true once nothing is left to load.
            while (!AppTHQswcw.loadImageStep()) {}
            for (int i = 0; i < images.length; i++) {
                if (loaded[i] != null) {
                    assertTrue("image " + i, images[i] != null);
                    int w = loaded[i].getWidth(), h = loaded[i].getHeight();
                    // Width × 1000 + height compares both sizes in one assert, which holds for
                    // sizes under 1000.
                    assertEquals("image " + i, w * 1000 + h, images[i].getWidth() * 1000 + images[i].getHeight());
                    int[] was = new int[w * h], now = new int[w * h];
                    loaded[i].getRGB(was, 0, w, 0, 0, w, h);
                    images[i].getRGB(now, 0, w, 0, 0, w, h);
                    assertTrue("image " + i, Arrays.equals(was, now));
                }
            }
        }
    }
}
