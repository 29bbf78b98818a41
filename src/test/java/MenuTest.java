import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The menus as a player uses them: from the start to the main menu, each item and back, exit. */
public class MenuTest {
    static final int RIGHT = Emulator.RIGHT, FIRE = Emulator.FIRE, BACK = Emulator.RIGHT_SOFT;

    @Test
    public void theMainMenuItemsOpenTheirScreensBackReturnsAndExitQuits() {
        Emulator.toMainMenu();
        // Play, Help, Music, Options, About, Exit: "More games" is hidden without GameLinkEnabled
        assertEquals(6, AppTHQswcw.getQueuedCount());
        int[] opens = { 60, 9, 3, 26 };
        for (int i = 0; i < opens.length; i++) {
            Emulator.press(RIGHT, FIRE);
            Emulator.waitScreen(opens[i], 3000);
            if (opens[i] == 60) {
                Emulator.press(FIRE);
                Emulator.waitScreen(62, 3000);
                Emulator.press(BACK);
                Emulator.waitScreen(60, 3000);
            }
            Emulator.press(BACK);
            Emulator.waitScreen(7, 3000);
        }
        Emulator.press(RIGHT, FIRE);
        Emulator.waitScreen(31, 3000);
        Emulator.press(BACK);
        Emulator.waitScreen(7, 3000);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitScreen(31, 3000);
        // yes: through the advertisement (when one is shipped) the MIDlet quits
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitScreen(0, 15000);
    }
}
