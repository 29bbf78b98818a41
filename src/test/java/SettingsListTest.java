import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A settings list opens on the stored setting, and Back leaves the setting as it was. */
public class SettingsListTest {
    static final int LEFT = Emulator.LEFT, RIGHT = Emulator.RIGHT, FIRE = Emulator.FIRE, BACK = Emulator.RIGHT_SOFT;

    @Test
    public void aListOpensOnTheStoredSettingAndBackKeepsIt() {
        Emulator.toMainMenu();
        // main menu: Play, Help, Music; the Music list (Off, On): Off, Select
        Emulator.press(RIGHT, RIGHT, FIRE);
        Emulator.waitScreen(9, 3000);
        Emulator.press(RIGHT, Emulator.LEFT_SOFT);
        Emulator.waitScreen(7, 5000);
        // Options, left of Language: the Sound menu (On, Off) opens on Off
        Emulator.press(RIGHT, FIRE);
        Emulator.waitScreen(3, 3000);
        Emulator.press(LEFT, FIRE);
        Emulator.waitScreen(37, 3000);
        assertEquals(1, AppTHQswcw.getStatValue());
        Emulator.press(BACK);
        Emulator.waitScreen(3, 3000);
        Emulator.press(BACK);
        Emulator.waitScreen(7, 3000);
        // the Music list opens on Off; On and Back leave the sound off, and it opens on Off again
        Emulator.press(LEFT, FIRE);
        Emulator.waitScreen(9, 3000);
        assertEquals(0, AppTHQswcw.getStatValue());
        Emulator.press(RIGHT, BACK);
        Emulator.waitScreen(7, 3000);
        assertFalse(AppTHQswcw.isSoundEnabled());
        Emulator.press(FIRE);
        Emulator.waitScreen(9, 3000);
        assertEquals(0, AppTHQswcw.getStatValue());
    }
}
