import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A level's end: its script's objectives (setupLevel, handleAction, processKey, handleEvent) as
 * updateHold ends them, the won and the lost level, the result screens, retry, and the next
 * mission opened in the list. The leader is put on a point instead of walked there (PlayTest
 * walks), and a clock is run out by moving its start back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultsTest {
    static final int FIRE = Emulator.FIRE;

    @BeforeClass
    public static void chooseTheFirstMission() {
        Emulator.toMainMenu();
        Emulator.press(FIRE, FIRE);
        Emulator.waitScreen(13, 3000);
        assertTrue(AppTHQswcw.isStageLocked(1));
        Emulator.press(FIRE);
        toPlay();
    }

    /** Dismisses briefings and dialog steps until play runs with an objective clock going. */
    static void toPlay() {
        for (int i = 0; i < 300; i++) {
            int screen = AppTHQswcw.getStateId();
            if (screen == 2 || screen == 66) {
                Emulator.press(FIRE);
            } else if (screen == 1 && AppTHQswcw.levelStartTick != -1 && !AppTHQswcw.autoMode && AppTHQswcw.targetStep == -1) {
                return;
            } else {
                Emulator.sleep(100);
            }
        }
        throw new AssertionError("no objective, screen " + AppTHQswcw.getStateId());
    }

    /**
     * Presses FIRE through the result screens (52, 56, 69) and the rank or ending pages (67) until
     * the screen shows. While another screen passes by itself (the save 16, the loading 28), it
     * waits; after a press, it waits till that page has gone, so that no press is left for the next.
     */
    static void fireUntil(int screen) {
        long end = System.currentTimeMillis() + 30000;
        for (;;) {
            int shown;
            String page;
            synchronized (AppTHQswcw.lock) {                // the screen and its page of one frame
                shown = AppTHQswcw.getStateId();
                page = AppTHQswcw.instance.describeState();
            }
            if (shown == screen) {
                return;
            }
            assertFalse("the mission list, expected " + screen, shown == 13);
            assertTrue("screen " + shown + ", expected " + screen, System.currentTimeMillis() < end);
            if (page != null && (shown == 52 || shown == 56 || shown == 67 || shown == 69)) {
                Emulator.press(FIRE);
                while (AppTHQswcw.getStateId() == shown && page.equals(AppTHQswcw.instance.describeState())) {
                    assertTrue("no page after " + page, System.currentTimeMillis() < end);
                    Emulator.sleep(50);
                }
            } else {
                Emulator.sleep(50);
            }
        }
    }

    /** The leader stands on the running objective's point. */
    static void reach(int point) {
        standOnThePoint(point);
        ended();
    }

    static void standOnThePoint(int point) {
        assertEquals(1, AppTHQswcw.objectiveType);
        assertEquals(point, AppTHQswcw.orderParam);
        AppTHQswcw.positionX[AppTHQswcw.activeUnit] = AppTHQswcw.placeX;
        AppTHQswcw.positionY[AppTHQswcw.activeUnit] = AppTHQswcw.placeY;
    }

    static void runOutTheClock() {
        AppTHQswcw.levelStartTick = AppTHQswcw.currentTick - AppTHQswcw.timeLimitTicks;
        ended();
    }

    /** Waits until updateHold has ended the objective (its clock stops, cancelOrder). */
    static void ended() {
        for (int i = 0; i < 60 && AppTHQswcw.levelStartTick != -1; i++) {
            Emulator.sleep(50);
        }
        assertEquals(-1, AppTHQswcw.levelStartTick);
    }

    @Test
    public void a0_withNoObjectiveRunningTheTimerBarGivesNoWarning() {
        reach(20);                                      // done: a dialog step, no clock till the next
        int warned = AppTHQswcw.flashCount;             // when "time is running out" was last pushed
        AppTHQswcw.currentTick += 1000;
        Emulator.sleep(1000);
        assertEquals(-1, AppTHQswcw.levelStartTick);
        assertEquals(warned, AppTHQswcw.flashCount);
        toPlay();
    }

    @Test
    public void a_aMarkerObjectiveTimesOutAndTheLevelIsLostThenRetried() {
        // marker only (4): it stands while its time lasts, wherever the squad is
        AppTHQswcw.setTouchMode(4, -1, -1, -1, -1);
        AppTHQswcw.startTouchHold(100);
        Emulator.sleep(500);
        assertEquals(1, AppTHQswcw.getStateId());
        assertEquals(4, AppTHQswcw.objectiveType);
        runOutTheClock();
        Emulator.waitScreen(51, 3000);
        assertEquals(0, AppTHQswcw.failReason);
        assertTrue(AppTHQswcw.instance.describeState().endsWith("The time ran out."));
        Emulator.press(FIRE);
        Emulator.waitScreen(42, 3000);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitScreen(66, 15000);
        toPlay();
        // the level afresh: its first objective, reach point 20
        assertEquals(1, AppTHQswcw.objectiveType);
        assertEquals(20, AppTHQswcw.orderParam);
        assertFalse(AppTHQswcw.levelEnded);
    }

    @Test
    public void b_theFirstLevelsScriptIsWonAndOpensTheSecondMission() {
        reach(20);
        toPlay();
        reach(15);
        toPlay();
        // hold the zone at point 15 (2) while enemies come from points 16 and 17
        assertEquals(2, AppTHQswcw.objectiveType);
        assertTrue(AppTHQswcw.isAttacking);
        runOutTheClock();
        toPlay();
        assertFalse(AppTHQswcw.isAttacking);
        // the helicopter landed on point 22: reaching it ends the script (setTouchMode(0)), and an
        // arrow pressed in the frame after (no command of the play screen) leaves that end to run
        standOnThePoint(22);
        long end = System.currentTimeMillis() + 5000;
        for (boolean pressed = false; !pressed; Emulator.sleep(1)) {
            assertTrue(System.currentTimeMillis() < end);
            synchronized (AppTHQswcw.lock) {
                if (pressed = AppTHQswcw.levelEnded) {
                    assertEquals(1, AppTHQswcw.getStateId());
                    AppTHQswcw.screen.keyPressed(Emulator.UP);
                    AppTHQswcw.screen.keyReleased(Emulator.UP);
                }
            }
        }
        Emulator.waitScreen(52, 5000);
        assertEquals("Mission complete", text());
        assertEquals(1, AppTHQswcw.getMaxLevel());
        Emulator.press(FIRE);
        Emulator.waitScreen(56, 3000);
        Emulator.press(FIRE);
        Emulator.waitScreen(69, 3000);
        assertEquals(0, AppTHQswcw.medal);
        Emulator.press(FIRE);
        // the new rank is announced (action 42 after the save)
        Emulator.waitScreen(67, 10000);
        assertTrue(text().startsWith("Rank 1|"));
        Emulator.press(FIRE);
        Emulator.waitScreen(13, 10000);
        // mission 2 is open and selected
        assertFalse(AppTHQswcw.isStageLocked(1));
        assertEquals(1, AppTHQswcw.stageInChapter);
        assertEquals(1, AppTHQswcw.currentLevel);
        // its best shows from the list's entry, before any scroll
        assertEquals("Best: -", AppTHQswcw.recordText);
    }

    @Test
    public void c_clearingTheMapWinsTheSecondLevelWithAMedalAndStars() {
        Emulator.press(FIRE);
        toPlay();
        assertEquals(1, AppTHQswcw.levelDifficulty);     // played at the rank the save holds
        // setupLevel's default: clear the enemy groups (3)
        assertEquals(3, AppTHQswcw.objectiveType);
        assertEquals(3, AppTHQswcw.targetCount);
        AppTHQswcw.addScore(60);
        clearTheMap();
        Emulator.press(FIRE);
        Emulator.waitScreen(56, 3000);
        assertEquals("New best score|600", text());
        Emulator.press(FIRE);
        Emulator.waitScreen(69, 3000);
        // above silver (500), not above gold (1200): the medal and the mission's stars are 2
        assertEquals(2, AppTHQswcw.medal);
        assertEquals("Silver medal|Score: 600|Best: 600", text());
        assertEquals(2, AppTHQswcw.starsForLevel(1));
    }

    /** Each enemy group goes as removeUnit ends it (a dormant one holds no units): the level is won. */
    static void clearTheMap() {
        for (int group = 0; group < 32; group++) {
            if (AppTHQswcw.groupState[group] != -128 && group != AppTHQswcw.currentPlayer) {
                while (AppTHQswcw.groupHead[group] >= 0 && AppTHQswcw.groupState[group] != -128) {
                    AppTHQswcw.removeUnit(AppTHQswcw.groupHead[group]);
                }
                if (AppTHQswcw.groupState[group] != -128) {
                    AppTHQswcw.clearEntity(group);
                    AppTHQswcw.recountTargets();
                }
            }
        }
        assertEquals(0, AppTHQswcw.targetCount);
        Emulator.waitScreen(52, 3000);
    }

    @Test
    public void e_missionTenOpensLastGoesOnToItsSecondLevelAndEndsTheGame() {
        fireUntil(13);
        Emulator.waitScreen(13, 3000);
        assertTrue(AppTHQswcw.isStageLocked(9));
        AppTHQswcw.clearedStages = 0x7dff;              // every mission but the tenth
        assertFalse(AppTHQswcw.isStageLocked(9));
        while (AppTHQswcw.stageInChapter != 9) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(FIRE);
        Emulator.waitScreen(66, 15000);
        assertEquals("Mission 10|All their roads are cut. Now we take the stronghold.", text());
        toPlay();
        assertEquals(9, AppTHQswcw.currentLevel);
        Emulator.sleep(2000);                           // no key: no sentry sights the squad where it starts
        assertEquals(-1, AppTHQswcw.lastShotTick);
        assertEquals(6, AppTHQswcw.health);
        clearTheMap();
        assertEquals("Level complete", text());
        // the stage's next level follows, not the list
        fireUntil(66);
        toPlay();
        assertEquals(10, AppTHQswcw.currentLevel);
        clearTheMap();
        assertEquals("All missions complete", text());
        assertTrue(AppTHQswcw.isGameJustFinished());
        assertEquals(0x7fff, AppTHQswcw.clearedStages);
        fireUntil(67);
        assertEquals("Victory|The stronghold is ours. The river is free.", text());
    }

    @Test
    public void d_aStageOpensWhenAnyOrAllOfItsStagesAreCleared() {
        int[] masks = AppTHQswcw.unlockMasks;
        int mask = masks[1];
        int cleared = AppTHQswcw.clearedStages;
        AppTHQswcw.clearedStages = 1;
        masks[1] = 0x3;
        assertFalse(AppTHQswcw.isStageLocked(1));
        masks[1] = 0x10000003;
        assertTrue(AppTHQswcw.isStageLocked(1));
        masks[1] = mask;
        AppTHQswcw.clearedStages = cleared;
    }

    static String text() {
        return AppTHQswcw.instance.describeState().replace("{h}", "");
    }
}
