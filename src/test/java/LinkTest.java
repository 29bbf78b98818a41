import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * With the link properties and Enable-Cheats in the JAD: the main menu's item 49 carries
 * GameLinkName-pl and its yes asks the host to open GameUrl-pl (Polish is chosen on the first
 * start); the codes typed between * and #; a won level (cheat *7363#) stays won in "swcwgd"; the
 * codes that open a mission in play.
 */
public class LinkTest {
    @Test
    public void theLinkOpensItsUrlTheCodesWorkAndAWonMissionIsSaved() throws Exception {
        final List<String> requests = new ArrayList<String>();
        Message.addListener((level, title, text, e) -> requests.add(text));
        Emulator.start("src/test/resources/link.jad");
        Emulator.waitScreen(36, 20000);
        // Polish, chosen on the first start: the link reads its properties in that language
        Emulator.press(Emulator.DOWN, Emulator.LEFT_SOFT);
        Emulator.waitScreen(7, 10000);
        // Play, Help, Music, Options, About, the link, Exit
        assertEquals(7, AppTHQswcw.getQueuedCount());
        Method label = AppTHQswcw.class.getDeclaredMethod("getItemText", int.class);
        label.setAccessible(true);
        assertEquals("Gry Top", label.invoke(null, 5));
        Emulator.press(Emulator.LEFT, Emulator.LEFT, Emulator.FIRE);
        Emulator.waitScreen(49, 3000);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitScreen(7, 3000);
        Emulator.sleep(500);
        assertEquals("[MIDlet requests that the device handle the following URL: http://games.example.com/pl]",
                requests.toString());

        // *878# switches the test overlay (its buffer and a 2.5 s panel) on, once more off
        Emulator.press('*', '8', '7', '8', '#');
        assertNotNull(AppTHQswcw.buffer);
        Emulator.press('*', '8', '7', '8', '#');
        assertNull(AppTHQswcw.buffer);
        // the cheat *8664# sets story flags 0-4, 7 and 8 and marks every stage cleared (all bits
        // but 28); cleared again here, so that the won mission's own bit shows below
        Emulator.press('*', '8', '6', '6', '4', '#');
        assertEquals(0x19f, AppTHQswcw.stageScore);
        assertEquals(0xefffffff, AppTHQswcw.clearedStages);
        AppTHQswcw.clearedStages = 0;

        // Play the first mission (the digits moved the carousel); *7363# wins its level, FIRE passes
        // the result screens
        while (AppTHQswcw.getCurrentSlotValue() != 0) {
            Emulator.press(Emulator.LEFT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitScreen(12, 3000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScreen(13, 3000);
        Emulator.press(Emulator.FIRE);
        long end = System.currentTimeMillis() + 60000;
        while (AppTHQswcw.clearedStages == 0 && System.currentTimeMillis() < end) {
            int screen = AppTHQswcw.getStateId();
            if (screen == 1) {
                Emulator.press('*', '7', '3', '6', '3', '#');
            } else if (screen == 66 || screen == 2) {
                Emulator.press(Emulator.FIRE);
            }
            Emulator.sleep(300);
        }
        ResultsTest.fireUntil(13);
        Emulator.waitScreen(13, 10000);
        assertEquals(1, AppTHQswcw.clearedStages);
        // what the next start loads (loader flag 0x4): the mission stays cleared
        AppTHQswcw.clearedStages = 0;
        AppTHQswcw.loadState("gd");
        assertEquals(1, AppTHQswcw.clearedStages);

        // in play, *77715# opens Mission 15 and *3462# the last level of Mission 10, the game's end
        Emulator.press(Emulator.FIRE);
        ResultsTest.toPlay();
        Emulator.press('*', '7', '7', '7', '1', '5', '#');
        Emulator.waitScreen(66, 15000);
        assertEquals("Misja 15|Ich ostatnie pociągi odjeżdżają z bocznicy.", ResultsTest.text());
        ResultsTest.toPlay();
        assertEquals(15, AppTHQswcw.currentLevel);
        assertEquals(14 * 17, AppTHQswcw.mapWidth * AppTHQswcw.mapHeight);
        Emulator.press('*', '3', '4', '6', '2', '#');
        ResultsTest.toPlay();
        assertEquals(10, AppTHQswcw.currentLevel);
        assertEquals(16 * 18, AppTHQswcw.mapWidth * AppTHQswcw.mapHeight);
    }
}
