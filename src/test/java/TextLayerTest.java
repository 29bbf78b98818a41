import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A help page's text layer: "More" pages on, down and up step a line, the last page ends it. */
public class TextLayerTest {
    @Test
    public void aLongHelpTextPagesWithMoreAndScrollsWithUpAndDown() {
        Emulator.toMainMenu();
        Emulator.press(Emulator.RIGHT, Emulator.FIRE);
        Emulator.waitScreen(60, 3000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScreen(62, 3000);
        assertEquals("More", AppTHQswcw.getLeftLabel());
        assertFalse(ScrollingText.isScrolledOff());
        Emulator.sleep(800);
        Emulator.press(Emulator.DOWN);
        assertTrue(ScrollingText.isScrolledOff());
        Emulator.sleep(800);
        Emulator.press(Emulator.UP);
        assertFalse(ScrollingText.isScrolledOff());
        int pages = 1;
        while (AppTHQswcw.getLeftLabel() != null && pages < 10) {
            Emulator.press(Emulator.LEFT_SOFT);
            pages++;
        }
        assertTrue(pages > 1 && pages < 10);
        assertTrue(ScrollingText.isScrolledOff());
        assertFalse(ScrollingText.isScrolling());
        assertNull(AppTHQswcw.getLeftLabel());

        // A link name's unicode escapes: the text after one at index 0 is kept, and one above 7FFF
        // is read.
        assertEquals("\u00c9quipe", AppTHQswcw.unescapeUnicode("\\u00c9quipe"));
        assertEquals("\ud55c\uad6d", AppTHQswcw.unescapeUnicode("\\ud55c\\uad6d"));

        // A revealing (mode 2) text with no line to show is at its end: ticks step no line on.
        ScrollingText reveal = new ScrollingText(2);
        reveal.init(1407739963506743L, 1, 1, 15);
        reveal.setText(" | ");
        for (int i = 0; i < 200; i++)
            reveal.tick();
        assertEquals(-128, reveal.getCommand());
    }
}
