import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rules the menus rest on: the carousel's wrap, lists that choose, DOWN, the back chain. */
public class MenuRulesTest {
    static final int LEFT = Emulator.LEFT, RIGHT = Emulator.RIGHT, DOWN = Emulator.DOWN, FIRE = Emulator.FIRE;

    @Test
    public void carouselsWrapTopicsChooseThePageDownGoesBackAndTheChainIsCut() {
        Emulator.toMainMenu();
        // LEFT on the first item wraps round to the last
        Emulator.press(LEFT);
        assertEquals(AppTHQswcw.getQueuedCount() - 1, AppTHQswcw.getStatValue());
        // the topic chosen in the help list decides the page's text (string 122 + topic)
        Emulator.press(RIGHT, RIGHT, FIRE);
        Emulator.waitScreen(60, 3000);
        Emulator.press(RIGHT, FIRE);
        Emulator.waitScreen(62, 3000);
        assertEquals(AppTHQswcw.getString(123), ScrollingText.getText());
        // DOWN on a carousel goes back, except on the main menu
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(60, 3000);
        Emulator.press(DOWN);
        Emulator.waitScreen(7, 3000);
        Emulator.press(DOWN);
        assertEquals(7, AppTHQswcw.getStateId());
        // going forward to a screen on the back chain cuts the chain there: Options > Language >
        // Select comes back to Options, whose back is the main menu again
        Emulator.press(RIGHT, RIGHT, FIRE);
        Emulator.waitScreen(3, 3000);
        Emulator.press(RIGHT, LEFT, FIRE);
        Emulator.waitScreen(4, 3000);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitScreen(3, 3000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(7, 3000);
    }
}
