/*
 * Drives one level through the host's pause and the in-game menu. The tests run in name order
 * because each leaves the level where the next begins: a pauses and resumes, b switches the sound
 * and returns to play, c restarts, and d quits to the main menu and ends the MIDlet.
 * playTheFirstMission gets into play once for all of them and records the music slot that
 * waitMusic polls through SoundTest. choose and toPlay are the shared steps for reaching a screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In a level: the host's pause and the in-game menu (its items, the quit), then the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    static final int RIGHT = Emulator.RIGHT, LEFT = Emulator.LEFT, FIRE = Emulator.FIRE;
    static final int LEFT_SOFT = Emulator.LEFT_SOFT, RIGHT_SOFT = Emulator.RIGHT_SOFT;
    static int theme;

    @BeforeClass
    public static void playTheFirstMission() {
        Emulator.toFirstMission();
        // Screen 66, the briefing, is pressed through with FIRE until it gives way to the level's
        // opening dialog.
        while (AppTHQswcw.getStateId() == 66) {
            Emulator.press(FIRE);
        }
        toPlay();
        // The level's music slot, which every waitMusic call checks, is 2 plus the map's tile
        // theme.
        theme = 2 + AppTHQswcw.tileTheme;
    }

    /** Through the level's opening dialog step into play. */
    static void toPlay() {
        Emulator.waitScreen(2, 10000);
        Emulator.press(FIRE);
        Emulator.waitScreen(1, 3000);
    }

    /** Scrolls the carousel to the item of that command and runs it. */
    static void choose(int command, int screen) {
        // Scrolling is capped at 8 presses so that a command missing from the carousel cannot loop
        // forever; FIRE then runs whatever item is current, and waitScreen fails if the wrong
        // screen opens.
        for (int i = 0; i < 8 && !AppTHQswcw.getSlotLabel(AppTHQswcw.getCurrentSlotValue())
                .equals(AppTHQswcw.getSymbol(command)); i++) {
            Emulator.press(RIGHT);
        }
        Emulator.press(FIRE);
        Emulator.waitScreen(screen, 3000);
    }

    static void waitMusic(int state) {
        // Polls for up to 60 × 50 ms = 3 s, then asserts, so a timeout reports the state last
        // seen.
        for (int i = 0; i < 60 && SoundTest.music(theme) != state; i++) {
            Emulator.sleep(50);
        }
        assertEquals(state, SoundTest.music(theme));
    }

    @Test
    public void aPausedOrHiddenLevelHoldsItsStateAndClockUntilTheLeftSoftKey() {
        waitMusic(Player.STARTED);
        int unit = AppTHQswcw.activeUnit, x = AppTHQswcw.positionX[unit], y = AppTHQswcw.positionY[unit];
        // The clock and tick are read after pauseApp, so any advance during the sleep below shows
        // as a failed assert.
        AppTHQswcw.instance.pauseApp();
        int clock = AppTHQswcw.getTimeTicks(), tick = AppTHQswcw.currentTick;
        assertTrue(AppTHQswcw.isPaused());
        assertTrue(SoundTest.music(theme) != Player.STARTED);
        Emulator.sleep(1000);
        // startApp alone does not resume, and neither RIGHT_SOFT nor FIRE on the overlay does;
        // only LEFT_SOFT does.
        AppTHQswcw.instance.startApp();                 // shown again: the overlay waits
        Emulator.press(RIGHT_SOFT, FIRE);
        assertTrue(AppTHQswcw.isPaused());
        assertEquals(clock, AppTHQswcw.getTimeTicks());
        assertEquals(tick, AppTHQswcw.currentTick);
        Emulator.press(LEFT_SOFT);                      // Resume
        assertFalse(AppTHQswcw.isPaused());
        assertEquals(1, AppTHQswcw.getStateId());
        // A full second was slept while paused, yet the clock moved less than 1000, so paused time
        // is not counted.
        assertTrue(AppTHQswcw.getTimeTicks() - clock < 1000);
        assertEquals(x, AppTHQswcw.positionX[unit]);
        assertEquals(y, AppTHQswcw.positionY[unit]);
        waitMusic(Player.STARTED);
        // A hide and show of the canvas pauses the level just as pauseApp does.
        AppTHQswcw.screen.hideNotify();
        AppTHQswcw.screen.showNotify();
        assertTrue(AppTHQswcw.isPaused());
        Emulator.press(LEFT_SOFT);
        assertFalse(AppTHQswcw.isPaused());
    }

    @Test
    public void bTheMenusMusicListSwitchesTheSound() {
        Emulator.press(RIGHT_SOFT);
        Emulator.waitScreen(32, 3000);
        // Command 30 opens list 45; its Select returns to menu 32.
        choose(30, 45);
        Emulator.press(LEFT, LEFT_SOFT);                // On -> Off, Select
        Emulator.waitScreen(32, 3000);
        assertFalse(AppTHQswcw.isSoundEnabled());
        waitMusic(Player.CLOSED);
        choose(30, 45);
        Emulator.press(RIGHT, LEFT_SOFT);               // On, Select
        Emulator.waitScreen(32, 3000);
        waitMusic(Player.STARTED);
        Emulator.press(RIGHT_SOFT);                     // Back
        Emulator.waitScreen(1, 3000);
    }

    @Test
    public void cRestartAfterAConfirmationPutsTheSquadBackOnItsStartCell() {
        int unit = AppTHQswcw.activeUnit, y = AppTHQswcw.positionY[unit];
        // Holding UP for a second moves the leader to a smaller Y; the restart must put that Y
        // back.
        AppTHQswcw.screen.keyPressed(Emulator.UP);
        Emulator.sleep(1000);
        AppTHQswcw.screen.keyReleased(Emulator.UP);
        assertTrue(AppTHQswcw.positionY[AppTHQswcw.activeUnit] < y);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitScreen(32, 3000);
        choose(43, 10);
        Emulator.press(LEFT_SOFT);                      // Yes
        toPlay();
        assertEquals(y, AppTHQswcw.positionY[AppTHQswcw.activeUnit]);
        waitMusic(Player.STARTED);
    }

    @Test
    public void dQuitAfterAConfirmationLeadsToTheMainMenuWhoseExitEndsTheMidlet() {
        Emulator.press(RIGHT_SOFT);
        Emulator.waitScreen(32, 3000);
        // After No on confirmation 27, the carousel still rests on the quit item, so a single FIRE
        // reopens it.
        choose(44, 27);
        Emulator.press(RIGHT_SOFT);                     // No
        Emulator.waitScreen(32, 3000);
        Emulator.press(FIRE);
        Emulator.waitScreen(27, 3000);
        Emulator.press(LEFT_SOFT);                      // Yes
        Emulator.waitScreen(7, 3000);
        waitMusic(Player.CLOSED);
        // From the main menu, command 52 opens exit confirmation 31, and Yes leads to state 0.
        choose(52, 31);
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen(0, 10000);
        // destroyApp ended the frame timer and the idle watcher
        try {
            // After destroyApp, startTimer refuses with IllegalStateException; a normal return
            // means the timer was started again.
            AppTHQswcw.instance.startTimer();
            fail("the timer still runs");
        } catch (IllegalStateException e) {
        }
        // The watcher thread may take a moment to leave, so this waits up to 20 × 100 ms.
        for (int i = 0; i < 20 && watching(); i++) {
            Emulator.sleep(100);
        }
        assertFalse(watching());
    }

    static boolean watching() {
        // Scans every live thread's stack for any frame named runPauseLoop, in whatever class it
        // is.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("runPauseLoop")) {
                    return true;
                }
            }
        }
        return false;
    }
}
