import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 1 up to its first dialog step (screen 2: the world stands still there) for the rules of
 * the blast, the scores, the enemies' patrol and view cone; then play goes on for a throw by key;
 * then the shipped missions that offer the drop, the demolition and the crash site (5 and 7).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
    static final int CELL = 49152;
    static int leader, leaderX, leaderY, survivor;

    @BeforeClass
    public static void playTheFirstMissionToItsFirstDialogStep() {
        Emulator.toFirstMission();
        while (AppTHQswcw.getStateId() == 66) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitScreen(2, 10000);
        leader = AppTHQswcw.activeUnit;
        leaderX = AppTHQswcw.positionX[leader];
        leaderY = AppTHQswcw.positionY[leader];
    }

    /** The first enemy group of the kind in the state (1 dormant, 2 on guard, ...). */
    static int group(int kind, int state) {
        for (int g = 0; g < 32; g++) {
            if (AppTHQswcw.groupState[g] == state && AppTHQswcw.groupType[g] == kind) {
                return g;
            }
        }
        throw new AssertionError("no group of kind " + kind + " in state " + state);
    }

    static boolean flung(int unit) {
        return AppTHQswcw.hasUnitFlag(unit, 8);
    }

    @Test
    public void a_theBlastFlingsTheEnemiesInRangeAndEachKillScoresMore() {
        int g = group(1, 1);
        int x = leaderX, y = leaderY - 9 * CELL;
        AppTHQswcw.tryPlaceSlot(g, x, y);               // a dormant group wakes where it is placed
        // five enemies 1, 2, 2.9, 3.1 and 4 cells east of the blast (radius 3 cells), a squad
        // member on it
        int[] tenths = {10, 20, 29, 31, 40};
        int unit = AppTHQswcw.groupHead[g];
        int[] units = new int[5];
        for (int i = 0; i < 5; i++, unit = AppTHQswcw.unitNext[unit]) {
            units[i] = unit;
            AppTHQswcw.setCell(unit, x + tenths[i] * CELL / 10, y);
        }
        int member = AppTHQswcw.groupTail[AppTHQswcw.currentPlayer];
        AppTHQswcw.setCell(member, x, y);
        assertEquals(0, AppTHQswcw.score);
        AppTHQswcw.selectUnitsInRange(x, y, 0);
        assertTrue(flung(units[0]) && flung(units[1]) && flung(units[2]));
        assertFalse(flung(units[3]) || flung(units[4]) || flung(member));
        survivor = units[3];
        // kind 1 scores 5; a kill within 50 ticks of the last raises the multiplier by 4, which
        // adds a quarter of the base per step: 5 + 10 + 15, stored times 10
        assertEquals(300, AppTHQswcw.score);
        assertEquals(8, AppTHQswcw.multiplier);
        // a flung man flies 10 ticks, lands on his landing point, and is gone on the next tick
        synchronized (AppTHQswcw.lock) {
            AppTHQswcw.currentTick = AppTHQswcw.unitFlagTime[units[0]] + 10;
            AppTHQswcw.updateAllUnits();
            assertEquals(AppTHQswcw.alignTable[units[0]], AppTHQswcw.positionX[units[0]]);
            assertEquals(0, AppTHQswcw.unitLift[units[0]]);
            AppTHQswcw.currentTick++;
            AppTHQswcw.updateAllUnits();
        }
        assertEquals(-128, AppTHQswcw.unitState[units[0]]);
    }

    @Test
    public void b_aHitOnTheSquadResetsTheMultiplierAndPickupsArmAndScore() {
        int member = AppTHQswcw.groupTail[AppTHQswcw.currentPlayer];
        AppTHQswcw.orderMove(member, leaderX, leaderY - 5 * CELL, false);
        assertEquals(0, AppTHQswcw.multiplier);
        assertTrue(flung(member));
        assertEquals(300, AppTHQswcw.score);
        // the rank above 0 (throwing) arms pickups 25 (light grenades up to 3) and 26 (one heavy);
        // above 3 keys (42) are taken and score 100
        int rank = AppTHQswcw.levelDifficulty;
        AppTHQswcw.levelDifficulty = 4;
        AppTHQswcw.setAmmo(1, false);
        int[] pickups = {25, 26, 42};
        for (int i = 0; i < 3; i++) {
            AppTHQswcw.setCell(2 + i, 2, (byte) pickups[i], false);
            AppTHQswcw.collectPickup((2 + i) * CELL + CELL / 2, 2 * CELL + CELL / 2);
        }
        AppTHQswcw.levelDifficulty = rank;
        assertEquals(3, AppTHQswcw.lightAmmo);
        assertEquals(1, AppTHQswcw.heavyAmmo);
        assertEquals(1, AppTHQswcw.collectedCount);
        assertEquals(1300, AppTHQswcw.score);
        AppTHQswcw.setAmmo(0, true);
    }

    @Test
    public void bc_aLookoutWalksTheBeatBetweenItsArrowsAndNoWall() {
        // mission 1's lookout (object 32 on 7,2) faces the nearer of its arrows, on 6,1 (south-
        // east) and 8,3 (north-west), and paces between them: it checks no wall itself
        int g = group(2, 1), range = AppTHQswcw.viewRange;
        assertTrue(AppTHQswcw.hasFlag(g, 4));
        AppTHQswcw.viewRange = 30 * CELL;              // awake however far from the camera
        AppTHQswcw.tryPlaceSlot(g, AppTHQswcw.groupX[g], AppTHQswcw.groupY[g]);
        int unit = AppTHQswcw.groupHead[g], ends = 0;
        for (int i = 0; i < 200; i++) {
            AppTHQswcw.moveUnitTowardTarget(g, false);
            int x = AppTHQswcw.toCell(AppTHQswcw.positionX[unit]), y = AppTHQswcw.toCell(AppTHQswcw.positionY[unit]);
            assertTrue(x >= 6 && x <= 8 && y >= 1 && y <= 3);
            ends |= x == 6 ? 1 : x == 8 ? 2 : 0;
        }
        assertEquals(3, ends);
        AppTHQswcw.releaseSlot(g);
        AppTHQswcw.viewRange = range;
    }

    @Test
    public void c_aLookoutSeesTheLeaderOnlyInItsViewCone() {
        // a lookout (kind 2) three cells east of the leader, facing west (angle 256) at him, then
        // east, away
        int g = group(2, 1);
        AppTHQswcw.tryPlaceSlot(g, leaderX + 3 * CELL, leaderY);
        assertEquals(3, AppTHQswcw.groupState[g]);
        int unit = AppTHQswcw.groupHead[g];
        AppTHQswcw.unitHeading[unit] = 256;
        AppTHQswcw.moveUnitTowardTarget(g, false);
        assertTrue(AppTHQswcw.hasFlag(g, 1));
        AppTHQswcw.unitHeading[unit] = 0;
        AppTHQswcw.moveUnitTowardTarget(g, false);
        assertFalse(AppTHQswcw.hasFlag(g, 1));
        AppTHQswcw.setCell(unit, leaderX, leaderY - 12 * CELL);
    }

    @Test
    public void d_anEnemyInTheLeadersViewShootsAfterItsDelayOverAClearLineAndAHitCostsAMember() {
        int angle = AppTHQswcw.unitHeading[leader];
        // 4.5 cells ahead the wall block (cells 7-8, 15-16) stands between: no shot however long
        AppTHQswcw.setCell(survivor, leaderX + AppTHQswcw.cosMul(angle, 9 * CELL / 2), leaderY + AppTHQswcw.sinMul(angle, 9 * CELL / 2));
        AppTHQswcw.updateInput();                       // the leader's view cone, as in play
        AppTHQswcw.updateEnemyFire();
        AppTHQswcw.currentTick += AppTHQswcw.fireDelays[0];
        AppTHQswcw.updateEnemyFire();
        assertEquals(-1, AppTHQswcw.projectileShooter);
        AppTHQswcw.setCell(survivor, leaderX + AppTHQswcw.cosMul(angle, 2 * CELL), leaderY + AppTHQswcw.sinMul(angle, 2 * CELL));
        int health = AppTHQswcw.health, hits = AppTHQswcw.playerHits;
        AppTHQswcw.updateEnemyFire();                   // seen: only the shot timer starts
        assertEquals(-1, AppTHQswcw.projectileShooter);
        AppTHQswcw.currentTick += AppTHQswcw.fireDelays[0];
        AppTHQswcw.updateEnemyFire();
        assertEquals(survivor, AppTHQswcw.projectileShooter);
        AppTHQswcw.currentTick += 3;                    // a tick per cell of flight
        AppTHQswcw.updateProjectiles();
        assertEquals(hits + 1, AppTHQswcw.playerHits);
        assertEquals(health - 1, AppTHQswcw.health);
        AppTHQswcw.setCell(survivor, leaderX + 6 * CELL, leaderY - 9 * CELL);
    }

    @Test
    public void e_aThrowByTheFireKeyAtAGroupRemovesItAndScores() {
        // a dormant group woken two cells ahead of the leader, in his view
        int g = group(1, 1);
        int angle = AppTHQswcw.unitHeading[leader];
        AppTHQswcw.tryPlaceSlot(g, leaderX + AppTHQswcw.cosMul(angle, 2 * CELL), leaderY + AppTHQswcw.sinMul(angle, 2 * CELL));
        int placed = 0;
        for (int u = AppTHQswcw.groupHead[g]; u != -1; u = AppTHQswcw.unitNext[u], placed++) {
            AppTHQswcw.setCell(u, leaderX + AppTHQswcw.cosMul(angle, 2 * CELL) + (placed % 3 - 1) * CELL / 3,
                    leaderY + AppTHQswcw.sinMul(angle, 2 * CELL) + (placed / 3) * CELL / 3);
        }
        int score = AppTHQswcw.score;
        AppTHQswcw.levelDifficulty = 1;                 // played at rank 1, which scene 0 grants
        java.util.Arrays.fill(AppTHQswcw.fireDelays, 1 << 20);   // their shots are test d's
        Emulator.press(Emulator.FIRE);                  // the dialog step
        Emulator.waitScreen(1, 3000);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(2500);
        assertEquals(2, AppTHQswcw.lightAmmo);
        assertTrue(AppTHQswcw.groupState[g] == -128 || AppTHQswcw.groupSize[g] == 0);
        assertTrue(AppTHQswcw.score > score);
    }

    @Test
    public void f_aCaptiveNextToTheLeaderJoinsTheSquadAndScores() {
        // object 30 brings a captive (a type-5 group) from rank 3 on; near the camera it wakes
        // and joins the squad when the leader is within two cells
        AppTHQswcw.levelDifficulty = 3;
        int at = AppTHQswcw.activeUnit;
        int squad = AppTHQswcw.groupSize[AppTHQswcw.currentPlayer], score = AppTHQswcw.score;
        AppTHQswcw.spawnSpecialObject(false, (byte) 30, AppTHQswcw.toCell(AppTHQswcw.positionY[at]), AppTHQswcw.toCell(AppTHQswcw.positionX[at]) + 1);
        Emulator.sleep(1000);
        assertEquals(squad + 1, AppTHQswcw.groupSize[AppTHQswcw.currentPlayer]);
        assertEquals(score + 500, AppTHQswcw.score);
        for (int u = 0; u < 32; u++) {                  // no unit is left of the captive's group
            assertTrue(AppTHQswcw.unitState[u] == -128 || AppTHQswcw.groupState[AppTHQswcw.unitGroup[u]] != -128);
        }
    }

    @Test
    public void fb_theCaptiveTakenShieldsTheSquadFromOneHitAndTheNextTakesTheLeadersFollower() {
        // f's captive armed updateSwap (captureUnit: countdown 2, team flag 64); hits on the squad
        int team = AppTHQswcw.currentPlayer, squad = AppTHQswcw.groupSize[team];
        int member = AppTHQswcw.groupTail[team], follower = AppTHQswcw.unitNext[AppTHQswcw.activeUnit];
        AppTHQswcw.orderMove(member, leaderX, leaderY - 5 * CELL, false);
        assertFalse(flung(member));
        assertEquals(squad, AppTHQswcw.groupSize[team]);
        AppTHQswcw.orderMove(member, leaderX, leaderY - 5 * CELL, false);
        assertFalse(flung(member));
        assertEquals(-128, AppTHQswcw.unitState[follower]);   // flung and gone from the squad
        assertEquals(squad - 1, AppTHQswcw.groupSize[team]);
        AppTHQswcw.orderMove(member, leaderX, leaderY - 5 * CELL, false);
        assertTrue(flung(member));                      // the shield is spent
    }

    @Test
    public void g_missionFivesDepotOffersTheDropOnTheLeftSoftKeyAndItBringsTheSquadUpToSix() {
        // mission 5 (scene 6) at rank 3 with story flag 1 (mission 3's): its script grants the
        // drop, and the map's depot (object 28) is a hotspot from rank 2 on
        toMission(4, 3, 1 << 1);
        AppTHQswcw.removeUnit(AppTHQswcw.groupTail[AppTHQswcw.currentPlayer]);   // a member lost
        assertFalse("Drop".equals(AppTHQswcw.getLeftLabel()));
        standOn(28);
        assertEquals("Drop", AppTHQswcw.getLeftLabel());
        int score = AppTHQswcw.score;
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(score + 200, AppTHQswcw.score);
        assertFalse("Drop".equals(AppTHQswcw.getLeftLabel()));
        for (int i = 0; i < 100 && !AppTHQswcw.cargoReleased; i++) {
            Emulator.sleep(100);
        }
        assertEquals(6, AppTHQswcw.groupSize[AppTHQswcw.currentPlayer]);
    }

    @Test
    public void h_missionFivesThreeCratesArmTheDemolitionAtItsGateAndTheBlastFallsOnThePost() {
        for (int crate = 35; crate <= 37; crate++) {    // the third arms it (setBonusTimer, enableSelect)
            standOn(crate);
            ResultsTest.toPlay();
        }
        int post = 0;                                   // walled in on point 16, west of x 4
        while (AppTHQswcw.groupType[post] != 1 || AppTHQswcw.groupHead[post] < 0 || AppTHQswcw.positionX[AppTHQswcw.groupHead[post]] > 4 * CELL) {
            post++;
        }
        int gate = standOn(27);
        assertEquals("Demolish", AppTHQswcw.getLeftLabel());
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(51, AppTHQswcw.getCell(gate % 64, gate / 64));   // 46, then the open gate
        for (int i = 0; i < 100 && !AppTHQswcw.specialUsed; i++) {
            Emulator.sleep(100);                        // the pans to 16 and back hold the script
        }
        assertTrue(AppTHQswcw.specialUsed);
        assertTrue(AppTHQswcw.groupState[post] == -128 || AppTHQswcw.groupSize[post] == 0);
        assertFalse("Demolish".equals(AppTHQswcw.getLeftLabel()));
    }

    @Test
    public void i_inMissionSevenAHelicopterCrashesOnPointFourteenAndItsSiteSendsOutSoldiers() {
        // mission 7 (scene 22) at rank 4, with story flags 0, 1 and 2 (missions 5, 3 and 6)
        toMission(6, 4, 0x7);
        standOn(15);                                    // the tracks send the squad to 20
        ResultsTest.toPlay();
        ResultsTest.reach(20);                          // its step turns the camera to 14
        ResultsTest.toPlay();
        for (int i = 0; i < 150 && AppTHQswcw.crashX == -1; i++) {
            Emulator.sleep(100);
        }
        AppTHQswcw.findTileIndex(14, true);
        assertEquals(AppTHQswcw.targetX, AppTHQswcw.crashX / CELL, 1);
        assertEquals(AppTHQswcw.targetY, AppTHQswcw.crashY / CELL, 1);
        int soldiers = 0;
        for (int i = 0; i < 80 && soldiers == 0; i++, Emulator.sleep(100)) {
            for (int g = 0; g < 32; g++) {
                if (AppTHQswcw.groupState[g] != -128 && AppTHQswcw.hasFlag(g, 65536)) {
                    soldiers++;
                }
            }
        }
        assertTrue(soldiers > 0);
        boolean out = false;                            // one walks out of the ring (x 10-14, y 15-19)
        for (int i = 0; i < 100 && !out; i++, Emulator.sleep(100)) {
            for (int u = 0; u < 32; u++) {
                int x = AppTHQswcw.positionX[u] / CELL, y = AppTHQswcw.positionY[u] / CELL;
                out |= AppTHQswcw.unitState[u] != -128 && AppTHQswcw.hasFlag(AppTHQswcw.unitGroup[u], 65536)
                        && (x < 10 || x > 14 || y < 15 || y > 19);
            }
        }
        assertTrue(out);
        // the squad's last man falls in a frame whose tick is a multiple of 50, beside the wreck
        synchronized (AppTHQswcw.lock) {
            for (int u = AppTHQswcw.groupHead[AppTHQswcw.currentPlayer]; u != -1; u = AppTHQswcw.unitNext[u]) {
                AppTHQswcw.orderMove(u, AppTHQswcw.crashX, AppTHQswcw.crashY, true);
            }
            AppTHQswcw.currentTick = (AppTHQswcw.currentTick + 60) / 50 * 50 - 1;
            AppTHQswcw.updateState();                   // the frame: flung men are gone after 10 ticks
        }
        Emulator.waitScreen(51, 3000);
        assertEquals(1, AppTHQswcw.failReason);
    }

    /** Puts the leader on the cell of the map's object; returns the cell as y * 64 + x. */
    static int standOn(int object) {
        AppTHQswcw.findTileIndex(object, true);
        int x = AppTHQswcw.targetX, y = AppTHQswcw.targetY;
        AppTHQswcw.setCell(AppTHQswcw.activeUnit, x * CELL + CELL / 2, y * CELL + CELL / 2);
        Emulator.sleep(300);
        return y * 64 + x;
    }

    /**
     * Quits the level by the in-game menu and plays the mission from the list, with the progress
     * a player has when it opens: the missions before it cleared, the rank and the story flags.
     */
    static void toMission(int mission, int rank, int flags) {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(32, 3000);
        PauseTest.choose(44, 27);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitScreen(7, 3000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScreen(12, 3000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScreen(13, 3000);
        AppTHQswcw.clearedStages = (1 << mission) - 1;
        AppTHQswcw.livesLeft = rank;
        AppTHQswcw.stageScore = flags;
        AppTHQswcw.stageInChapter = mission;
        Emulator.press(Emulator.FIRE);
        ResultsTest.toPlay();
    }
}
