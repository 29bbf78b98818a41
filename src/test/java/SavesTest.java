import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * The stores "swcwswcwgf" (settings) and "swcwgd" (progress) through loadState/saveState and their
 * parsers, written by the options as a player changes them; the reset; no cheats without
 * Enable-Cheats.
 */
public class SavesTest {
    static final int LEFT = Emulator.LEFT, RIGHT = Emulator.RIGHT, FIRE = Emulator.FIRE, YES = Emulator.LEFT_SOFT;

    @Test
    public void settingsAndProgressAreSavedLoadedAndReset() throws Exception {
        Emulator.toMainMenu();
        // Options, Vibration: Off; Select saves the changed settings (24) and returns to the options
        Emulator.press(RIGHT, RIGHT, RIGHT, FIRE);
        Emulator.waitScreen(3, 3000);
        Emulator.press(RIGHT, RIGHT, FIRE);
        Emulator.waitScreen(34, 3000);
        Emulator.press(RIGHT, YES);
        Emulator.waitScreen(3, 10000);
        assertEquals(1, AppTHQswcw.vibrationSetting);
        // what the next start loads (loader flag 0x20)
        AppTHQswcw.vibrationSetting = 0;
        AppTHQswcw.loadState("swcwgf");
        assertEquals(1, AppTHQswcw.vibrationSetting);

        // progress: a cleared mission, its best score and the level reached come back
        AppTHQswcw.clearedStages = 1;
        AppTHQswcw.bestScores[0] = 1234;
        AppTHQswcw.currentLevel = 1;
        AppTHQswcw.saveState("gd");
        AppTHQswcw.clearedStages = 0;
        AppTHQswcw.bestScores[0] = 0;
        AppTHQswcw.currentLevel = 0;
        AppTHQswcw.loadState("gd");
        assertEquals(1, AppTHQswcw.clearedStages);
        assertEquals(1234, AppTHQswcw.bestScores[0]);
        assertEquals(1, AppTHQswcw.currentLevel);

        // Reset, Progress, Yes (22): both stores hold the reset state
        Emulator.press(LEFT, FIRE);
        Emulator.waitScreen(17, 3000);
        Emulator.press(FIRE);
        Emulator.waitScreen(47, 3000);
        Emulator.press(YES);
        Emulator.waitScreen(3, 10000);
        AppTHQswcw.clearedStages = 1;
        AppTHQswcw.vibrationSetting = 1;
        AppTHQswcw.loadState("gd");
        AppTHQswcw.loadState("swcwgf");
        assertEquals(0, AppTHQswcw.clearedStages);
        assertEquals(0, AppTHQswcw.bestScores[0]);
        assertEquals(0, AppTHQswcw.vibrationSetting);

        // a missing store falls back to the reset
        AppTHQswcw.clearedStages = 1;
        RecordStore.deleteRecordStore("swcwgd");
        AppTHQswcw.loadState("gd");
        assertEquals(0, AppTHQswcw.clearedStages);

        // without Enable-Cheats *8664# sets no story flags
        Emulator.press('*', '8', '6', '6', '4', '#');
        assertEquals(0, AppTHQswcw.stageScore);
    }
}
