import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The first start's language choice, its record "swcwla", the next start, the options' list. */
public class LanguageTest {
    @Test
    public void theChoiceIsStoredKeptOnTheNextStartAndChangedInTheOptions() throws Exception {
        Emulator.start();
        Emulator.waitScreen(36, 20000);
        Emulator.press(Emulator.DOWN, Emulator.LEFT_SOFT);
        Emulator.waitScreen(7, 10000);
        assertEquals("pl", AppTHQswcw.getCurrentLanguage());
        assertEquals("Wybierz", AppTHQswcw.getLeftLabel());
        // What the next start asks (condition 1 of branch 70): the record holds Polish, no question.
        assertFalse(AppTHQswcw.initLanguages());
        assertEquals("pl", AppTHQswcw.getCurrentLanguage());

        Emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        Emulator.waitScreen(3, 3000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScreen(4, 3000);
        assertEquals(1, AppTHQswcw.getStatValue());
        Emulator.press(Emulator.RIGHT, Emulator.LEFT_SOFT);
        Emulator.waitScreen(23, 3000);
        Emulator.waitScreen(3, 10000);
        assertEquals("Select", AppTHQswcw.getLeftLabel());
        assertFalse(AppTHQswcw.initLanguages());
        assertEquals("en", AppTHQswcw.getCurrentLanguage());

        // An index outside the offered languages counts as no choice: the question comes again.
        RecordStore rs = RecordStore.openRecordStore("swcwla", false);
        rs.setRecord(1, new byte[] { 5 }, 0, 1);
        rs.closeRecordStore();
        assertTrue(AppTHQswcw.initLanguages());

        // The last field of a list is found when it is one character long.
        assertEquals("x", AppTHQswcw.splitPart("en,x", 1, ','));

        // A language whose string file is missing ("cs" is not shipped): loading its strings ends
        // instead of spinning on the read error.
        Thread load = new Thread(() -> {
            AppTHQswcw.loadTexts("cs");
            AppTHQswcw.unloadTexts();
            AppTHQswcw.openStringStream();
            while (!AppTHQswcw.readNextString())
                ;
        });
        load.setDaemon(true);
        load.start();
        load.join(5000);
        assertFalse(load.isAlive());
    }
}
