/*
 * Boots the MIDlet and checks it reaches screen 36 within twenty seconds.
 */
import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletStartsAndReachesTheLanguageChoice() {
        Emulator.start();
        Emulator.waitScreen(36, 20000);
    }
}
