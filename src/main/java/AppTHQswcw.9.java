import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable
{
    private static boolean isPaused;
    public static int prevSelectedX;
    public static boolean flagS;
    public static byte[] fogBytes;

    private static final void moveUnit(final byte kind, final int team, final int leader, final int unit) {
        final int x = cellX[unit];
        final int y = cellY[unit];
        cursorX4 = x;
        cursorY3 = y;
        currentLevel2 = 0;
        bulletCount = 0;
        cursorRow = 0;
        flagC = 0;
        if (kind == 0) {
            final int x2 = cellX[leader];
            final int y2 = cellY[leader];
            // For kind 0, a unit too far from the leader and outside the hit box jumps onto the
            // leader's position instead of walking.
            if (!isInCircle(x, y, x2, y2, 737280) && !inHitBox(x, y)) {
                cellX[unit] = x2;
                cellY[unit] = y2;
                return;
            }
        }
        // Flag 8 comes from orderMove. The unit flies from (dropTable, anchorTable) toward
        // (alignTable, clipTable), and its slot is removed once 3 ticks have passed.
        if (hasFlagB(unit, 8)) {
            final int elapsed = currentTick - cellDelay[unit];
            if (elapsed >= 3) {
                removeSlot(unit);
                return;
            }
            final boolean hasFlagB2 = hasFlagB(unit, 64);
            // elapsed is 0..2 here, so the angle (elapsed*256)/10 is 0, 25 or 51 of a 512 circle.
            // The lift amplitude is 49152 when orderMove set flag 64, otherwise 12288.
            final int sinMul = sinMul((elapsed << 8) / 10, hasFlagB2 ? 49152 : 12288);
            final int stepTowardFast = stepTowardFast(dropTable[unit], alignTable[unit], elapsed, 10);
            final int stepTowardFast2 = stepTowardFast(anchorTable[unit], clipTable[unit], elapsed, 10);
            cellLift[unit] = sinMul;
            updateSlot(team, unit, stepTowardFast, stepTowardFast2);
            return;
        }
        else {
            if (unit == leader) {
                return;
            }
            if (hasFlag(team, 32)) {
                // Team flag 32 makes each follower turn an eighth per tick instead of moving.
                setUnitPosition(kind, unit, unitDirection[unit] + 64 & 0x1FF);
                return;
            }
            updateUnitPath(team, leader, unit);
            avoidCollisions(unit);
            if (tryAttackTarget(kind, unit, kind == 0) < 0) {
                // A negative result means the step was blocked. attackTable then forces 2 ticks of
                // straight walking (0 for kind 1) in updateUnitPath.
                attackTable[unit] = ((kind == 1) ? 0 : 2);
            }
            if (hasFlagB(leader, 1)) {
                steerUnit(x, y);
            }
            updateSlot(team, unit, cursorX4 + currentLevel2, cursorY3 + bulletCount);
            // Flag 1 marks a unit that moved this tick. On the leader, this flag triggers
            // steerUnit here and formation targeting in updateUnitPath.
            setFlagB(unit, 1, currentLevel2 != 0 || bulletCount != 0, true);
            if (cursorRow == 0 && flagC == 0) {
                // A unit standing still re-faces only every 20 ticks, staggered by unit*2, and
                // never during a wander countdown.
                if (contrastTable[unit] != 0 || (currentTick + (unit << 1)) % 20 != 0) {
                    return;
                }
                final int[] unitDirection = AppTHQswcw.unitDirection;
                final int n2 = unit;
                int n3;
                if (team == currentPlayer && lastAttackTime != -1) {
                    n3 = blockedDirection;
                }
                else {
                    n3 = AppTHQswcw.unitDirection[leader];
                }
                unitDirection[n2] = n3;
            }
            else {
                int angleOf;
                if (team == currentPlayer && (levelFlags(false) & 0x4) != 0x0) {
                    angleOf = AppTHQswcw.unitDirection[activeUnit];
                }
                else {
                    angleOf = angleOf(cursorRow, flagC);
                }
                AppTHQswcw.unitDirection[unit] = angleOf;
            }
            // Records the tick of the last facing change.
            cellAnchor[unit] = currentTick;
        }
    }
    
    private static final void updateUnitPath(final int n, final int n2, final int n3) {
        final byte b = cellKind[n];
        final int cursorX4 = AppTHQswcw.cursorX4;
        final int cursorY3 = AppTHQswcw.cursorY3;
        if (attackTable[n3] > 0) {
            final int n4 = unitDirection[n3];
            int n5;
            if (b == 1) {
                n5 = 6144;
            }
            else {
                n5 = 2457;
            }
            currentLevel2 = cosMul(n4, n5);
            bulletCount = sinMul(n4, n5);
            attackTable[n3]--;
            return;
        }
        final boolean hasFlagB;
        if ((hasFlagB = hasFlagB(n2, 1))) {
            contrastTable[n3] = 0;
        }
        else {
            final int abs;
            if ((abs = abs(contrastTable[n3])) != 0) {
                // A countdown of ±32 from wanderUnit turns the unit an eighth of a turn (64 of
                // 512) at counts 32 and 30, then back once at 2, so the net change is one eighth.
                // Odd counts and the middle of the countdown only wait, and the method returns
                // with no path step while the count runs.
                if ((abs & 0x1) == 0x0 && (abs <= 3 || abs >= 29)) {
                    final int[] unitDirection = AppTHQswcw.unitDirection;
                    final int n6 = n3;
                    unitDirection[n6] += 64 * ((abs <= 16) ? -1 : 1) * ((contrastTable[n3] > 0) ? -1 : 1) + 512;
                    final int[] unitDirection2 = AppTHQswcw.unitDirection;
                    final int n7 = n3;
                    unitDirection2[n7] &= 511;
                }
                contrastTable[n3] = ((contrastTable[n3] > 0) ? (contrastTable[n3] - 1) : (contrastTable[n3] + 1));
                return;
            }
        }
        int x;
        int y;
        if (hasFlagB) {
            final boolean b2 = n == currentPlayer && (hasFlagB(activeUnit, 128) || currentTick - bitTable[n3] < 10);
            computeFormationPos(n2, n3, n == currentPlayer, b2, false);
            x = targetX;
            y = targetY;
        }
        else {
            x = cellX[n2];
            y = cellY[n2];
        }
        // While following a moving leader the unit aims for its formation slot and stops only on
        // reaching it. Otherwise it rests anywhere within 122880 of the leader.
        final int n8 = hasFlagB ? 1 : 122880;
        if (isInCircle(x, y, cursorX4, cursorY3, n8)) {
            currentLevel2 = 0;
            bulletCount = 0;
        }
        else {
            int max2;
            if (n == currentPlayer) {
                // For the current player's team the pull toward the target ramps with ticks since
                // lastAction and starts later for higher cellStrength. min(3, ...) gives 0..3, so
                // 20*k/3 gives 0, 6, 13 or 20 percent of the gap per tick. Other teams always
                // close 20 percent.
                max2 = max(0, 20 * min(3, max(0, currentTick - lastAction - cellStrength[n3] / 3)) / 3);
            }
            else {
                max2 = 20;
            }
            final int n9 = 100 - max2;
            int n10 = (x * max2 + cursorX4 * n9) / 100;
            int n11 = (y * max2 + cursorY3 * n9) / 100;
            n10 -= cursorX4;
            n11 -= cursorY3;
            // The speed cap is 4/3 of the base step: 13106 for kind 0 and 5461 otherwise.
            final int n12 = (((b == 0) ? 9830 : 4096) << 2) / 3;
            final int absX = abs(n10);
            final int absY = abs(n11);
            // Approximate length of the step, clamped to the unit's maximum speed.
            final int length;
            // The estimate (|dx|+|dy|+max)/2 is exact on an axis and long off-axis, so clamped
            // steps come out a little short. For example, dx 3000 and dy 4000 give 5500 against a
            // true 5000.
            if ((length = absX + absY + max(absX, absY) >> 1) > n12) {
                n10 = n10 * n12 / length;
                n11 = n11 * n12 / length;
            }
            currentLevel2 = n10;
            bulletCount = n11;
        }
        cursorRow = currentLevel2;
        flagC = bulletCount;
    }
    
    public static final void avoidCollisions(final int n) {
        final int n2 = cursorX4 + currentLevel2;
        final int n3 = cursorY3 + bulletCount;
        int i = 32;
        while (--i >= 0) {
            // Only slots whose cellFlags is -1 push. The current player's active unit is skipped
            // while it moves (flag 1), so followers do not shove it.
            if (n != i && cellFlags[i] == -1) {
                final byte b = cellTypeIndex[i];
                if (b != currentPlayer || i != activeUnit || !hasFlagB(activeUnit, 1)) {
                    final int x = cellX[i];
                    final int y = cellY[i];
                    if (isInCircle(n2, n3, x, y, 12288)) {
                        final int fixed = toFixed(signum(n2 - x));
                        final int fixed2 = toFixed(signum(n3 - y));
                        // The sideways term flips sign with index order. Each unit of a close pair
                        // sees the other from the opposite side, so both get the same sideways
                        // shift on top of being pushed apart.
                        final int n4 = (i < n) ? (-fixed2) : fixed2;
                        final int n5 = (i < n) ? fixed : (-fixed);
                        currentLevel2 += fixed + n4;
                        bulletCount += fixed2 + n5;
                    }
                }
            }
        }
    }
    
    /**
     * If the next step is blocked, this turns the velocity to the nearest free heading at 4096
     * (kind 1) or 9830. It returns 1 when the step is clear or when no facing change was needed.
     * It returns -2 for a corner squeeze, -3 when the facing was changed and -4 when tile 24 lies
     * ahead.
     */
    public static final int tryAttackTarget(final byte b, final int n, final boolean b2) {
        final int cursorX4 = AppTHQswcw.cursorX4;
        final int cursorY3 = AppTHQswcw.cursorY3;
        if (isBlockedAt(cursorX4 + currentLevel2, cursorY3 + bulletCount, b2)) {
            final int n2 = (b == 1) ? 4096 : 9830;
            final int n3 = unitDirection[n];
            final int n4 = n3;
            final int n5 = n3;
            int n6 = isAngleBlocked(cursorX4, cursorY3, n4, n2, b2) ? 1 : 0;
            int n7 = isAngleBlocked(cursorX4, cursorY3, n5, n2, b2) ? 1 : 0;
            int n8 = n4;
            int n9 = n5;
            // Turn both ways until one of the directions is free.
            int i = 512;
            // The sweep turns both ways by 1/512 per pass, at most a full circle. If both sides
            // come free on the same pass, the +1 side wins.
            while (--i >= 0 && n6 != 0 && n7 != 0) {
                n6 = (isAngleBlocked(cursorX4, cursorY3, n8 = (n8 + 512 + 1 & 0x1FF), n2, b2) ? 1 : 0);
                n7 = (isAngleBlocked(cursorX4, cursorY3, n9 = (n9 + 512 - 1 & 0x1FF), n2, b2) ? 1 : 0);
            }
            // These are read before the velocity is replaced below, so they describe the tile the
            // blocked step aimed into.
            final int tileOf = tileOf(cursorX4 + currentLevel2);
            final int tileOf2 = tileOf(cursorY3 + bulletCount);
            final byte tile = getTile(tileOf, tileOf2);
            final byte cell = getCell(tileOf, tileOf2);
            final int n10 = (n6 == 0) ? n8 : n9;
            currentLevel2 = cosMul(n10, n2);
            bulletCount = sinMul(n10, n2);
            if (b != 0) {
                setUnitPosition(b, n, n10);
                return -3;
            }
            if (n == activeUnit) {
                if (tile == 24) {
                    currentLevel2 = 0;
                    bulletCount = 0;
                    return -4;
                }
                final int tileOf3 = tileOf(cellX[activeUnit]);
                final int tileOf4 = tileOf(cellY[activeUnit]);
                // For the active unit, each quadrant (128 of 512) is checked for both orthogonal
                // neighbour tiles being blocked, which would let it cut a corner. Exact multiples
                // of 128 skip this check.
                if (n3 > 256 && n3 < 384) {
                    if (isBlockedAt(tileCenter(tileOf3 - 1), tileCenter(tileOf4), true) && isBlockedAt(tileCenter(tileOf3), tileCenter(tileOf4 - 1), true)) {
                        currentLevel2 = 0;
                        bulletCount = 0;
                        return -2;
                    }
                }
                else if (n3 > 128 && n3 < 256) {
                    if (isBlockedAt(tileCenter(tileOf3 - 1), tileCenter(tileOf4), true) && isBlockedAt(tileCenter(tileOf3), tileCenter(tileOf4 + 1), true)) {
                        currentLevel2 = 0;
                        bulletCount = 0;
                        return -2;
                    }
                }
                else if (n3 > 384 && n3 < 512) {
                    if (isBlockedAt(tileCenter(tileOf3 + 1), tileCenter(tileOf4), true) && isBlockedAt(tileCenter(tileOf3), tileCenter(tileOf4 - 1), true)) {
                        currentLevel2 = 0;
                        bulletCount = 0;
                        return -2;
                    }
                }
                else if (n3 > 0 && n3 < 128 && isBlockedAt(tileCenter(tileOf3 + 1), tileCenter(tileOf4), true) && isBlockedAt(tileCenter(tileOf3), tileCenter(tileOf4 + 1), true)) {
                    currentLevel2 = 0;
                    bulletCount = 0;
                    return -2;
                }
            }
            else if (hasFlagI(tile) || cell == 3) {
                setUnitPosition(b, n, n10);
                return -3;
            }
        }
        // This is also reached after a turn that left the facing alone: the active unit when it is
        // not squeezed, or kind 0 with no wall-type tile ahead. The turned velocity still stands.
        return 1;
    }
    
    public static final void updateSelection() {
        final int n;
        // Runs once every capacity ticks, on the tick after each multiple. capacity must not be 0.
        if ((n = currentTick - baseTick) % capacity != 1) {
            return;
        }
        findNearestTarget();
        final int targetX = AppTHQswcw.targetX;
        final int targetY = AppTHQswcw.targetY;
        if (targetX == -1) {
            return;
        }
        final int tileCenter = tileCenter(targetX);
        final int tileCenter2 = tileCenter(targetY);
        if (tileCenter == -1) {
            return;
        }
        final byte slot;
        // The facing points from the target toward the camera.
        if ((slot = findSlot((byte)1, (byte)6, tileCenter, tileCenter2, (byte)2, angleOf(cameraX - tileCenter, cameraY - tileCenter2))) >= 0) {
            setFlag(slot, 8192, true, false);
        }
        prevSelectedX = targetX;
        prevSelectedY = targetY;
    }
    
    public static final void steerUnit(final int n, final int n2) {
        final int offsetInTile;
        // 49152 is one tile here (64*768, see computeScrollBounds). A unit in the outer quarter of
        // its tile is nudged 4096 away from a blocked neighbour tile.
        if ((offsetInTile = offsetInTile(n)) < 12288 && isBlockedAt(n - 49152, n2, false)) {
            currentLevel2 += 4096;
        }
        else if (offsetInTile > 36864 && isBlockedAt(n + 49152, n2, false)) {
            currentLevel2 -= 4096;
        }
    }
    
    public static final void wanderUnit(final int n, final boolean flag) {
        // Wandering runs only every 50 ticks and only after more than 2000 time units without a
        // press. Seeding with the tick makes the same tick pick the same unit.
        if (flag || currentTick % 50 != 0 || getTimeTicks() - getPressTime() <= 2000) {
            return;
        }
        SeededRandom.random.setSeed(currentTick);
        int n2 = randomMod(cellRange[cellTypeIndex[n]]);
        int index = n;
        while (n2 > 0) {
            index = cellNext[index];
            --n2;
        }
        if (contrastTable[index] == 0) {
            contrastTable[index] = (((randomMod(200) & 0x1) == 0x0) ? 32 : (-32));
        }
    }
    
    public static final void traceLineOfSight(final int n, final int n2, final int n3) {
        blockedByUnit = false;
        blockedByWall = false;
        final int tileOf = tileOf(cellX[n]);
        final int tileOf2 = tileOf(cellY[n]);
        final int n4 = tileOf - n2;
        final int n5 = tileOf2 - n3;
        final int signum = signum(n4);
        final int signum2 = signum(n5);
        final int abs = abs(n4);
        final int abs2 = abs(n5);
        // The trace steps along the longer axis from next to the unit down to the target tile (i =
        // 0), and integer division truncates the minor axis. With both distances 0 nothing is
        // checked and nothing is divided. Tile 24 only sets blockedByUnit, while a wall-type tile
        // ends the trace.
        if (abs2 > abs) {
            int i = abs2;
            while (--i >= 0) {
                final int n6 = n2 + signum2 * i * n4 / n5;
                final int n7 = n3 + signum2 * i;
                final byte tile;
                if ((tile = getTile(n6, n7)) == 24) {
                    blockedByUnit = true;
                }
                else {
                    if (hasFlagH(tile) || getCell(n6, n7) == 3) {
                        blockedByWall = true;
                        return;
                    }
                    continue;
                }
            }
        }
        else {
            int j = abs;
            while (--j >= 0) {
                final int n8 = n2 + signum * j;
                final int n9 = n3 + signum * j * n5 / n4;
                final byte tile2;
                if ((tile2 = getTile(n8, n9)) == 24) {
                    blockedByUnit = true;
                }
                else {
                    if (hasFlagH(tile2) || getCell(n8, n9) == 3) {
                        blockedByWall = true;
                        return;
                    }
                    continue;
                }
            }
        }
    }
    
    private static final boolean updateUnitTurn(final int n, final int n2, final int n3, final int n4) {
        final byte b;
        if (isEdgeType(b = classAt(n3, n4))) {
            // Edge classes map to facings in eighths, (b-6)*64: class 6 faces 0 and class 7 faces
            // 64.
            final int n5 = b - 6 << 9 >> 3;
            if (unitDirection[n2] != n5) {
                // The unit first slides to the tile centre, and it turns or triggers only once
                // within 6144 of it.
                if (moveTowardsTarget(n2, n3, n4)) {
                    return true;
                }
                setUnitPosition(cellKind[cellTypeIndex[n2]], n2, n5);
            }
        }
        else if (b == 5) {
            // Team flag 8 makes a class-5 tile fire once. The flag is cleared on a class that is
            // neither an edge nor 5.
            if (!hasFlag(n, 8)) {
                if (moveTowardsTarget(n2, n3, n4)) {
                    return true;
                }
                final byte b2 = cellTypeIndex[n2];
                final byte b3 = cellKind[b2];
                final boolean b4 = b3 == 2;
                tryMove(b2, b4 ? 0 : 1, b4, true);
                setFlag(n, 8, true, false);
            }
        }
        else {
            setFlag(n, 8, false, false);
        }
        return false;
    }
    
    public static final boolean moveTowardsTarget(final int n, final int n2, final int n3) {
        final int tileOf;
        final int tileCenter;
        final int tileCenter2;
        // Each call closes 20 percent of the gap, so 10000 from the centre becomes 8000.
        if (!isInCircle(tileCenter = tileCenter(tileOf = tileOf(n2)), tileCenter2 = tileCenter(tileOf(n3)), n2, n3, 6144)) {
            cellX[n] = (n2 * 80 + tileCenter * 20) / 100;
            cellY[n] = (n3 * 80 + tileCenter2 * 20) / 100;
            return true;
        }
        return false;
    }
    
    public static final void computeFormationPos(final int dir, final int n, final boolean b, final boolean b2, final boolean b3) {
        final int n2 = cellStrength[n];
        final int sizeIndex = b2 ? n2 : bitCountTable[n2];
        final int n3 = n2 - (b2 ? n2 : groupFirstIndex[sizeIndex]);
        int n4 = n;
        // Walks n2 - groupFirstIndex[row-1] links of nextUnit to the unit the slot is measured
        // from, or one link in single file. Without b2, the row from bitCountTable must be at
        // least 1.
        for (int i = b2 ? 1 : (n2 - groupFirstIndex[sizeIndex - 1]); i > 0; --i) {
            n4 = nextUnit[n4];
        }
        int n5 = cellX[n4];
        int n6 = cellY[n4];
        final int n7 = b ? 2 : 4;
        final int n8 = dxTable[dir] << n7;
        final int n9 = dyTable[dir] << n7;
        if (b3) {
            n5 -= (b ? (n8 >> 1) : (n8 >> 3));
            n6 -= (b ? (n9 >> 1) : (n9 >> 3));
        }
        // The sideways offset runs along (-dy, dx), perpendicular to the heading, scaled by the
        // position in the row. Outside single file it is shifted half a spacing. The spacing shift
        // is 2 for the current player and 4 otherwise, so other teams spread four times wider.
        final int n10 = n5 + (-n9 * n3 - (b2 ? 0 : ((-n9) >> 1)));
        final int n11 = n6 + (n8 * n3 - (b2 ? 0 : (n8 >> 1)));
        targetX = n10;
        targetY = n11;
    }
    
    public static final void orderMove(final int n, final int n2, final int n3, final boolean b) {
        final byte b2 = cellTypeIndex[n];
        int n4;
        if (!b) {
            // When the hit unit is its group's leader, it swaps places with the next unit and that
            // unit is flung instead.
            n4 = swapLeaderWithSlot(b2, n);
        }
        else {
            n4 = n;
        }
        if (b2 == currentPlayer && (flagS || tryCommand(b2, n2, n3, b))) {
            return;
        }
        final byte b3;
        // Kind 2 teams with flag 16 but not flag 32 are not flung.
        if ((b3 = cellKind[b2]) == 2 && hasFlag(b2, 16) && !hasFlag(b2, 32)) {
            return;
        }
        setFlagB(n4, 8, true, true);
        if (n4 == activeUnit) {
            animating = true;
        }
        final int n5 = cellX[n4];
        final int n6 = cellY[n4];
        final int angleOf = angleOf(n5 - n2, n6 - n3);
        // Throw distance is 49152 plus randomMod(6144) when b is set, otherwise 36864. It points
        // from (n2, n3) through the unit.
        final int n7 = b ? (49152 + randomMod(6144)) : 36864;
        dropTable[n4] = n5;
        anchorTable[n4] = n6;
        alignTable[n4] = n5 + cosMul(angleOf, n7);
        clipTable[n4] = n6 + sinMul(angleOf, n7);
        setFlagB(n4, 64, b, false);
        if (b2 == currentPlayer) {
            refreshCursor();
        }
        notifyMove(b2, b3);
        spawnProjectile(n5, n6, angleOf, !b);
    }
    
    public static final int swapLeaderWithSlot(final int n, final int n2) {
        int n3 = n2;
        if (hashBytes[n] == n2 && cellRange[n] > 1) {
            n3 = cellNext[n2];
            final int n4 = cellX[n2];
            final int n5 = cellY[n2];
            cellX[n2] = cellX[n3];
            cellY[n2] = cellY[n3];
            cellX[n3] = n4;
            cellY[n3] = n5;
        }
        return n3;
    }
    
    // Picks the nearest free candidate, avoiding the previous pick; falls back to the farthest covered one.
    public static final void findNearestTarget() {
        // -128 marks no active unit.
        if (activeUnit == -128) {
            targetX = -1;
            targetY = -1;
            return;
        }
        final int tileOf = tileOf(cellX[activeUnit]);
        final int tileOf2 = tileOf(cellY[activeUnit]);
        int x = -1;
        int y = -1;
        int x2 = -1;
        int y2 = -1;
        int nearest = Integer.MAX_VALUE;
        int farthest = -1;
        int i = 32;
        while (--i >= 0) {
            if (candidateIds[i] == -1) {
                continue;
            }
            final int n = candidateX[i];
            final int n2 = candidateY[i];
            final int distance = tileDistance(n, tileOf, n2, tileOf2);
            if (!inHitBox(tileCenter(n), tileCenter(n2))) {
                if (distance >= nearest) {
                    continue;
                }
                final boolean b;
                // The previous pick is only a placeholder and never sets nearest, so any later
                // free candidate replaces it.
                if (b = (n == prevSelectedX && n2 == prevSelectedY)) {
                    if (nearest == Integer.MAX_VALUE) {
                        x = n;
                        y = n2;
                        continue;
                    }
                    continue;
                }
                else {
                    nearest = distance;
                    x = n;
                    y = n2;
                }
            }
            else {
                if (distance > farthest) {
                    farthest = distance;
                    x2 = n;
                    y2 = n2;
                }
            }
        }
        if (x != -1) {
            targetX = x;
            targetY = y;
        }
        else if (x2 != -1) {
            targetX = x2;
            targetY = y2;
        }
        else {
            targetX = -1;
            targetY = -1;
        }
    }

    public static String getMessage()
    {
        return getString(bestSlot);
    }

    public static void showLoadingScreen()
    {
        // Once confirmPending is set, the delay is fixed at 500.
        int delay = confirmPending ? 500 : getElapsedTicks();
        showMessage(delay, 400);
    }

    // Consumes the selected slot and passes it on with the current level's entry.
    public static void resumeSavedGame()
    {
        int slot = bestSlot;
        // bestSlot is cleared before processKey, so the handler already sees no selection.
        bestSlot = -1;
        processKey(compressedBuffer[currentLevel], slot);
        confirmPending = true;
        aimX = currentTick;
        clearHeldBits();
        clearHeld();
    }

    public static boolean hasSelection()
    {
        return bestSlot != -1;
    }

    // Computes the camera clamp bounds from the map size.
    public static final void computeScrollBounds()
    {
        camMinX = toFixed2(barX + 1) >> 1;
        bestMoves = toFixed2(barY + 1) >> 1;
        // One tile spans 64*768 = 49152 units. On a map narrower than the view, max collapses onto
        // min and the camera is pinned. bestMoves and aimY are the vertical min and max.
        camMaxX = mapWidth * 64 * 768 - camMinX;
        if (camMinX > camMaxX) camMaxX = camMinX;
        aimY = mapHeight * 64 * 768 - bestMoves;
        if (bestMoves > aimY) aimY = bestMoves;
    }

    public static final void centerCameraOnUnit()
    {
        int cx = cellX[activeUnit];
        int cy = cellY[activeUnit];
        setCameraPosition(cx + (offsetX << 2), cy + (offsetY << 2), true);
        cursorTileX = 0;
        cursorTileY = 0;
    }

    public static final void centerCamera()
    {
        boolean noDrag = dragStartTime == -1;
        // The camera follows the active unit only while no selection, pan, loss or pending action
        // holds it.
        if ( activeUnit >= 0 && bestSlot == -1 && noDrag && !gameLost && pendingActionId == -1 )
        {
            int cx = cellX[activeUnit];
            int cy = cellY[activeUnit];
            setCameraPosition(cx, cy, true);
        }
        else
        {
            // Re-applies the current position so it is re-clamped and the visible span refreshed.
            setCameraPosition(cameraX, cameraY, true);
        }
    }

    public static final void scrollToUnit(int index)
    {
        if (isAnyMenuOpen())
            setCameraPosition(cameraX + cursorTileX, cameraY + cursorTileY, false);
        else
            setCameraPosition(cellX[index] + (offsetX << 2) + cursorTileX,
                              cellY[index] + (offsetY << 2) + cursorTileY, false);
        // Called after the move so a running pan overrides it. The cursor nudge is used once and
        // then reset.
        updateDragging();
        cursorTileX = 0;
        cursorTileY = 0;
    }


    // Advances the scripted camera pan and handles the queued event when it lands.
    public static final void updateDragging()
    {
        if (dragStartTime == -1) return;
        int elapsed = currentTick - dragStartTime;
        // Fire skips straight to the destination.
        if (firePressed || elapsed > comboCount2)
        {
            setCameraPosition(cellCount, combo, true);
            boolean running = false;
            if (autoMode)
            {
                refreshScene();
                if (hasMoreInput)
                {
                    animPhase = currentTick;
                    hasMoreInput = false;
                }
                else
                {
                    if (animPhase != -1) animPhase = -1;
                    running = handleEvent(compressedBuffer[currentLevel], dialogX, dialogY2);
                }
            }
            if (firePressed) markDirty(true);
            // When handleEvent returns true, dragStartTime stays set, so the next tick lands again
            // and calls it again until it returns false. hasMoreInput only records animPhase and
            // ends the pan.
            if (!running)
            {
                dragStartTime = -1;
                autoMode = false;
            }
            firePressed = false;
        }
        else
        {
            setCameraPosition(stepTowardSmooth(bombs, cellCount, elapsed, comboCount2), stepTowardSmooth(dragStartY, combo, elapsed, comboCount2), true);
        }
    }

    public static final void setDragState(int startTick, int duration, int startX, int startY, int destX, int destY)
    {
        dragStartTime = startTick;
        // A pan always lasts at least 5 ticks.
        comboCount2 = max(5, duration);
        bombs = startX;
        dragStartY = startY;
        cellCount = destX;
        combo = destY;
    }

    // Moves the camera to a world position, clamped to the scroll bounds.
    public static final void setCameraPosition(int x, int y, boolean keepInViewport)
    {
        // keepInViewport forces a recompute even for an unchanged position. hitLeft..hitRight is a
        // barValue-wide span centred on the clamped camera.
        if (keepInViewport || x != cameraX)
        {
            int cx = clamp(x, camMinX, camMaxX);
            hitLeft = cx - (barValue >> 1);
            hitRight = hitLeft + barValue;
            cameraX = cx;
            markDirty(false);
        }
        if (keepInViewport || y != cameraY)
        {
            int cy = clamp(y, bestMoves, aimY);
            barColor = cy - (barMax >> 1);
            hitBottom = barColor + barMax;
            cameraY = cy;
            markDirty(false);
        }
    }
}
