import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
    public static int tickLength = 70;
    public static int mapStride;
    public static byte lastLevel;
    public static byte[] levelMessages;
    public static byte[] levelOrder;
    public static final byte[] listHead;
    public static final int[] memberHead;
    public static final int[] groupValues;
    public static final int[] listNext;
    public static final int[] memberNext;
    public static final int[] unitHeading;
    public static final int[] headingTime;
    public static final int[] velocityX;
    public static final int[] velocityY;
    public static final int[] unitTimer;
    public static final byte[] unitState;
    public static int fireLevel;
    public static int[] fireDelays;
    public static int rapidFireUntil;
    public static int viewLeftX;
    public static int viewLeftY;
    public static int viewRightX;
    public static int viewRightY;
    public static int lastShotTick;
    public static int charge;
    public static int drainRate;
    public static int chargeMax;
    public static boolean cheatUsed;
    public static boolean showDebugInfo;
    public static boolean showCollision;
    public static boolean fogEnabled;
    public static boolean invincible;
    public static boolean infiniteAmmo;
    public static byte cheatMode;
    public static boolean freezeEnemies;
    public static boolean difficultyScaling;
    public static boolean ceaseFire;
    public static boolean alarmRaised;
    public static int unlockedMask;
    public static int previousLevel;
    public static int levelStartTick;
    public static int timeLimitTicks;
    public static int bonusScore;
    public static int timeBonus;
    public static boolean messageActive;

    /** True if a neighbouring cell (one cell = 49152) on the side the local offset leans to is solid. */
    private static boolean hasAdjacentBlock(int x, int y, int localX, int localY) {
        // 36864 and 12288 are 3/4 and 1/4 of a cell, so an offset between them checks both
        // neighbours on that axis.
        if (localX < 36864 && isSolidAt(x - 49152, y, false) || localX > 12288 && isSolidAt(x + 49152, y, false)
                || localY < 36864 && isSolidAt(x, y - 49152, false) || localY > 12288 && isSolidAt(x, y + 49152, false)) {
            return true;
        }
        return false;
    }

    /** Store a unit's heading and the tick it was set, then recompute its velocity. */
    public static final void setHeading(int kind, int unit, int angle) {
        unitHeading[unit] = angle;
        headingTime[unit] = currentTick;
        updateVelocity(kind, unit, angle);
    }

    /** Velocity from heading; the speed depends on the unit kind and flag 2. */
    public static final void updateVelocity(int kind, int unit, int angle) {
        int speed = hasFlagB(unit, 2) ? 4915
                : kind == 0 ? 9830 : kind == 2 ? 7021 : kind == 1 ? 4096 : kind == 4 ? 4915 : 6144;
        int vx = cosMul(angle, speed);
        int vy = sinMul(angle, speed);
        velocityX[unit] = vx;
        velocityY[unit] = vy;
        if (unit == playerUnit) {
            // Also true for kind 4 and flag-2 units, since they share this speed; the player's
            // offset is then taken from the full 9830 speed instead of its slowed velocity.
            if (speed == 4915) {
                offsetX = cosMul(angle, 9830);
                offsetY = sinMul(angle, 9830);
                return;
            }
            offsetX = vx;
            offsetY = vy;
        }
    }

    /** Find the first unit that can see the player and let it shoot once its group's delay has passed. */
    public static final void updateEnemyFire() {
        int player = playerUnit;
        int playerX = cellX[player];
        int playerY = cellY[player];
        int tileX = toTile(playerX);
        int tileY = toTile(playerY);
        int shooter = -1;
        int shooterGroup = -1;
        int group = 32;
        while (--group >= 0) {
            // Flag 2 is cleared on all 32 groups before the shooter check, even after a shooter is
            // found, so at the end only the shooter's group or a kind-2 spotter group holds it.
            setFlag(group, 2, false, false);
            if (shooter != -1) {
                continue;
            }
            byte state = groupState[group];
            if (state != 2 && state != 3 && state != 4 && state != 5) {
                continue;
            }
            for (int unit = listHead[group]; unit != -1; unit = listNext[unit]) {
                int unitX = cellX[unit];
                int unitY = cellY[unit];
                if (!hasFlagB(unit, 8) && isInCircle(playerX, playerY, unitX, unitY, 245760)
                        && isPastEdge(viewLeftX, viewLeftY, playerX, playerY, unitX, unitY, 4096)
                        && !isPastEdge(viewRightX, viewRightY, playerX, playerY, unitX, unitY, 4096)) {
                    noticeTarget(unit, tileX, tileY);
                    if (!ceaseFire) {
                        // A kind-2 group with flag 16 and without flag 32 is only marked as having
                        // seen the player; the scan moves on to later groups for an actual
                        // shooter.
                        if (cellKind[group] == 2 && hasFlag(group, 16) && !hasFlag(group, 32)) {
                            setFlag(group, 2, true, false);
                            break;
                        }
                        shooter = unit;
                        shooterGroup = group;
                        break;
                    }
                }
            }
        }
        if (shooter != -1) {
            // -1 means nobody saw the player on the previous call; the first sighting only starts
            // the timer, so there is no instant shot.
            if (lastShotTick == -1) {
                lastShotTick = currentTick;
            } else if (cellKind[shooterGroup] != 3) {
                // The shooter's group kind must be at least 1, because it indexes fireDelays from
                // kind 1.
                int delay = fireDelays[cellKind[cellTypeIndex[shooter]] - 1];
                if (difficultyScaling) {
                    // With scaling, a base delay of 4 becomes 16 if the shooter has flag 4, else 8
                    // if the player has it.
                    if (hasFlagB(shooter, 4)) {
                        delay <<= 2;
                    } else if (hasFlagB(player, 4)) {
                        delay <<= 1;
                    }
                }
                if (currentTick - lastShotTick >= delay) {
                    shootAt(shooter, cellX[player], cellY[player], false);
                    lastShotTick = currentTick;
                }
            }
            setFlag(shooterGroup, 2, true, false);
            return;
        }
        lastShotTick = -1;
    }

    /** Charge up (or drain) the player's shot; when it runs empty the first unit with flag 16 fires at the target. */
    public static final void updateAutoFire() {
        if (drainRate == 0) {
            charge = clamp(charge + 4, 0, chargeMax);
        } else {
            // With drainRate 3 and fireLevel 5, the charge drops by 7 per call.
            charge = clamp(charge - (drainRate * fireLevel >> 1), 0, chargeMax);
        }
        if (charge == 0) {
            for (int unit = memberHead[currentPlayer]; unit != -1; unit = memberNext[unit]) {
                if (hasFlagB(unit, 16)) {
                    shootAt(unit, targetX, targetY, false);
                    // A one-member group is not recharged, so its charge stays 0 and it fires on
                    // every call.
                    if (groupSize[currentPlayer] > 1) {
                        charge = chargeMax;
                    }
                    return;
                }
            }
        }
    }

    /** Extend the rapid-fire period by 300 ticks; the first activation also halves the base delay. */
    public static final void startRapidFire() {
        // -1 marks rapid fire as off; halving only on the first activation keeps repeated pickups
        // from shrinking the delay further. From the reset values, fireLevel goes to 4 and delay 4
        // goes to 2.
        if (rapidFireUntil == -1) {
            rapidFireUntil = currentTick + 300;
            fireLevel--;
            fireDelays[0] >>= 1;
            return;
        }
        rapidFireUntil = currentTick + 300;
    }

    public static final void resetRapidFire() {
        rapidFireUntil = -1;
        // These must match the values startRapidFire assumes it is halving from.
        fireLevel = 5;
        fireDelays[0] = 4;
    }

    public static final int addCos(int base, int angle, int length) {
        return base + cosMul(angle, length);
    }

    public static final int addSin(int base, int angle, int length) {
        return base + sinMul(angle, length);
    }

    /** Side test of the offset (from -> to), widened by margin, against the direction (dirX, dirY). */
    public static final boolean isPastEdge(int dirX, int dirY, int fromX, int fromY, int toX, int toY, int margin) {
        int dx = toX - fromX;
        int dy = toY - fromY;
        int adjY = dirX < 0 ? dy + margin : dy - margin;
        int adjX = dirY < 0 ? dx - margin : dx + margin;
        // A vertical offset is decided by sign alone, so slopeOf is never called with adjX 0.
        if (adjX == 0) {
            if (dirX > 0) {
                return adjY > 0;
            }
            if (dirX < 0) {
                return adjY < 0;
            }
            return false;
        }
        int slope = slopeOf(adjY, adjX);
        if (dirX == 0) {
            if (dirY < 0) {
                return adjX > 0;
            }
            return adjX < 0;
        }
        int dirSlope = slopeOf(dirY, dirX);
        // When the offset and the direction point the same way in x, "past" means a steeper slope;
        // otherwise the comparison flips.
        if (adjX > 0 && dirX > 0 || adjX < 0 && dirX < 0) {
            return slope > dirSlope;
        }
        return slope < dirSlope;
    }

    public static final void readCheatSetting() {
        String value;
        // Only the exact upper-case TRUE, after trimming, enables cheats; a missing property
        // leaves them off.
        cheatsEnabled = (value = instance.getAppProperty("Enable-Cheats")) != null
                && "TRUE".equals(value.trim());
        cheatMode = -1;
    }

    /** Apply a cheat code if cheats are enabled; remembers whether any code was recognised. */
    public static void applyCheatCode(int code) {
        if (cheatsEnabled) {
            boolean handled = true;
            int state = getStateId();
            switch (code) {
                case 8802:
                    restoreStats();
                    restoreItems();
                    restoreWeapons();
                    setMessage(4);
                    break;
                case 9830:
                    cheatMode = 4;
                    break;
                case 9831:
                    if (state == 1) {
                        completeObjective();
                    }
                    break;
                case 13155:
                    invincible = false;
                    infiniteAmmo = false;
                    break;
                case 13158:
                    invincible = true;
                    infiniteAmmo = true;
                    break;
                case 13410:
                    if (!demoMode && state == 1) {
                        // All bits set except bit 28.
                        unlockedMask = -268435457;
                        currentLevel = 9 == levelCount - 1 ? lastLevel - 1 : levelOrder[10] - 1;
                        previousLevel = currentLevel - 1;
                        setStateId(70);
                    }
                    break;
                case 14118:
                    freezeEnemies = !freezeEnemies;
                    break;
                case 16998:
                    startMessageTimer(2000);
                    messageActive = true;
                    showLevelMessage(levelMessages[currentLevel], 58, 17);
                    break;
                case 18022:
                    invincible = true;
                    break;
                case 18230:
                    if (state == 1) {
                        setAbility(3, false);
                        setAbility(1, true);
                    }
                    break;
                case 25463:
                    if (state == 1) {
                        alarmRaised = false;
                        setStateId(74);
                    }
                    break;
                case 26166:
                    fogEnabled = false;
                    break;
                case 26232:
                    invincible = false;
                    break;
                case 26679:
                    if (state == 1) {
                        grantItem(1);
                    }
                    break;
                case 29219:
                    if (state == 1) {
                        // The loop ends when only one member is left, or at once if invincible is
                        // set.
                        while (!invincible && groupSize[currentPlayer] > 1) {
                            killUnit(memberHead[currentPlayer]);
                        }
                    }
                    break;
                case 29300:
                    cheatMode = -1;
                    break;
                case 29494:
                    fogEnabled = true;
                    break;
                case 29495:
                    if (state == 1) {
                        prepareLevel(currentLevel);
                        startLevel(true);
                    }
                    break;
                case 29538:
                    if (state == 1) {
                        clearGroup(currentPlayer);
                    }
                    break;
                case 29539:
                    if (state == 1) {
                        finishLevel();
                    }
                    break;
                case 29542:
                    revealMap();
                    break;
                case 29560:
                    if (state == 1) {
                        setStateId(70);
                    }
                    break;
                case 30342:
                    showDebugInfo = !showDebugInfo;
                    break;
                case 30502:
                    showCollision = !showCollision;
                    break;
                case 30761:
                    // Jumps the clock straight to the end of the level's time limit.
                    currentTick = levelStartTick + timeLimitTicks;
                    break;
                case 34404:
                    if (!demoMode) {
                        unlockedMask = -268435457;
                        setUnlocked(4, true);
                        setUnlocked(2, true);
                        setUnlocked(7, true);
                        setUnlocked(1, true);
                        setUnlocked(8, true);
                        setUnlocked(0, true);
                        setUnlocked(3, true);
                    }
                    break;
                case 34662:
                    cheatMode = 0;
                    break;
                default:
                    handled = false;
                    break;
            }
            // level-select codes: the low byte holds the level number as two decimal digits
            if (!demoMode && code >= 489217 && code <= 489237 && state == 1) {
                int digits;
                byte index = (byte) (((digits = code & 0xff) >> 4) * 10 + (digits & 0xf) - 1);
                currentLevel = levelOrder[index];
                setStateId(70);
                handled = true;
            }
            // Only ever set, never cleared here, so one recognised code marks the whole session.
            cheatUsed |= handled;
        }
    }

    public static final int spawnEffectAt(int fx, int fz, boolean startHigh) {
        bombs = offsetX / (startHigh ? 1 : 4);
        cellCount = offsetY / (startHigh ? 1 : 4);
        return allocateEffectSlot((byte) 0, fx, fz, startHigh ? (1 << 30) : 0, getTimeTicks());
    }
    /** Emit six scattered effects clustered around (fx,fz), then sort them descending by colorsC. */
    public static final void scatterEffects(int fx, int fz) {
        int handles[] = new int[6];
        SeededRandom.random.setSeed(getTimeTicks());
        for (int i = 0; i < 6; i++) {
            int angle = SeededRandom.next();
            handles[i] = spawnEffectAt(fx + cosMul(angle, 98304),
                                        fz + sinMul(angle, 65536), false);
            if (handles[i] != -1) colorsD[handles[i]] -= i;
        }
        // sort descending by colorsC, swapping colorsB/colorsC to keep pairing
        for (int i = 0; i < 6; i++) {
            int a = handles[i];
            if (a != -1) for (int j = i + 1; j < 6; j++) {
                int b = handles[j];
                if (b != -1 && colorsC[a] < colorsC[b]) {
                    int t;
                    t = colorsB[a]; colorsB[a] = colorsB[b]; colorsB[b] = t; t = colorsC[a]; colorsC[a] = colorsC[b]; colorsC[b] = t;
                }
            }
        }
    }
    /** Emit a projectile spark with direction dir and optional big bit. */
    public static final void spawnProjectile(int fx, int fz, int dir, boolean big) {
        // p1 packs the direction above bit 0 and the big flag in bit 0; drawEffect unpacks it with
        // >>1 and &1. frameTime becomes drawSpark's spawn frame.
        allocateEffectSlot((byte) 1, fx, fz, (dir << 1) | (big ? 1 : 0), frameTime);
    }
    public static final void spawnSmoke(int fx, int fz) {
        allocateEffectSlot((byte) 2, fx, fz, 0, getTimeTicks());
    }
    /** Emit a type-11 effect for a map cell and set bit 7 of that cell while the effect lives. */
    public static final void markVisibleCell(int fx, int fz, int cx, int cz) {
        int handle;
        // p1 is the map index, so removeEffect can clear the same bit 7 later; type 11 never times
        // out, so the bit stays set until the slot is removed some other way.
        if ((handle = allocateEffectSlot((byte) 11, fx, fz, cx * mapStride + cz,
                                          currentTick * 70)) != -1) {
            byteBuffer[cx * mapStride + cz] |= 0x80;
        }
    }
    public static final void spawnExplosion(int fx, int fz) {
        allocateEffectSlot((byte) 6, fx, fz, 0, getTimeTicks());
    }
    public static final void spawnEffect(byte type, int fx, int fz) {
        allocateEffectSlot(type, fx, fz, 0, getTimeTicks());
    }
    /** Random family: mutators for the game's own pseudo-random state. */
    public static final void setRandomState(int v) { bestTime = v; }  // seed
    public static final int nextRandom() {
        bestTime += 845421;
        bestTime ^= 0xdeece66d;
        return bestTime * -554899859 + 11 & 0x7fffffff;
    }
    public static final void advanceRandom(int n) { bestTime += n; }
    /** Allocate a free effect slot; stores type, pos, params, and start time. */
    public static final int allocateEffectSlot(byte type, int fx, int fz, int p1, int p2) {
        // Effects are created only in state 1 and at most 8 live at once; -1 means none was made,
        // and callers must check it before indexing.
        if (getStateId() != 1) return -1;
        int slot = -1;
        for (int i = 0; i < 8; i++) if (effectSlots[i] == -1) { slot = i; break; }
        if (slot == -1) return slot;
        effectSlots[slot] = type;
        colorsB[slot] = fx;
        colorsC[slot] = fz;
        // Bit 30 of p1 makes drawEffect pick the shockwave; scatterEffects subtracts from a p1 of
        // 0, so the result shifted by 30 is 0 or -1, never 1.
        colorsD[slot] = p1;
        effectParam2[slot] = p2;
        // The start time is in milliseconds (70 per tick) and is compared against currentTick * 70
        // in drawEffects.
        colorsA[slot] = currentTick * 70;
        return slot;
    }
    /** Reset all 8 effect slots to free (-1). */
    public static final void clearEffects() { for (int i = 0; i < 8; i++) effectSlots[i] = -1; }
    /** How long (ms) each effect type stays alive; -1 = never expires. */
    public static final int effectDuration(int slot) {
        switch (effectSlots[slot]) {
            case 0: return 400;
            case 1: return 300;
            case 2: return 2000;
            case 3: return -1;
            case 4: return -1;
            case 5: return -1;
            case 6: return 2000;
            case 7: return 1000;
            case 8: return 700;
            case 9: return 700;
            case 10: return 700;
            case 11: return -1;
            default: return 1000;
        }
    }
    /** Free a slot and clean up any map-flag tied to the effect type. */
    public static final void removeEffect(int slot) {
        switch (effectSlots[slot]) {
            // p1 is a map index only for types 3 and 11.
            case 3: case 11: byteBuffer[colorsD[slot]] &= 0x7f; break;  // clear bit 7
            default: break;
        }
        effectSlots[slot] = -1;
    }
    /** Draw all active effects; (cameraX, cameraZ) is the camera position. */
    public static final void drawEffects(Graphics g, int cameraX, int cameraZ, int pass) {
        int now = currentTick * 70;
        for (int i = 0; i < 8; i++) if (effectSlots[i] != -1) {
            // A duration of -1 makes the divisor negative, so progress stays below 1024 and the
            // effect is never removed here; a 400 ms effect 200 ms in gives 512.
            int progress = (now - colorsA[i] << 10) / effectDuration(i);
            if (progress < 1024) drawEffect(g, pass, cameraX, cameraZ, i, progress);
            else removeEffect(i);
        }
    }
    /** Per-type effect rendering. */
    public static final void drawEffect(Graphics g, int pass, int cameraX, int cameraZ, int slot, int progress) {
        int sx = fromFixed(colorsB[slot]) - cameraX;   // screen-X
        int sy = fromFixed(colorsC[slot]) - cameraZ;   // screen-Y
        switch (effectSlots[slot]) {
            case 0:
                if ((colorsD[slot] >> 30) == 1) drawShockwave(g, pass, sx, sy, progress, slot, effectParam2[slot]);
                else {
                    setColor(g, 15658734);
                    // Grows to 48 by progress 300, then shrinks to 0 at 1024; progress 150 and 662
                    // both give 24.
                    int radius = progress < 300 ? 48 * progress / 300 : 48 - (48 * (progress - 300) / 724);
                    fillArc(g, sx - (radius >> 1), sy - (radius >> 1), radius, radius);
                }
                break;
            case 1:
                drawSpark(g, pass, sx, sy, progress, slot, colorsD[slot] >> 1, (colorsD[slot] & 1) == 1, effectParam2[slot]);
                break;
            case 2:
                drawSmokeCloud(g, pass, sx, sy, progress, effectParam2[slot]);
                break;
            case 3: case 4: case 5: return;
            case 6:
                drawSparkles(g, pass, sx, sy, progress, slot + effectParam2[slot]);
                break;
            case 7: break;
            case 8: drawTileShadow(sx, sy, progress, 866844671); break;
            case 9: case 10: drawTileShadow(sx, sy, progress, 872393216); break;
            case 11:
                drawFallingSnow(g, sx, sy, effectParam2[slot], slot, colorsD[slot]);
                break;
            default: break;
        }
    }
    /** Rising fade from 0 to 1024 over [lo,hi]. Used for ramping on/off. */
    public static final int fadeProgress(int value, int lo, int hi) {
        // These two checks also cover hi == lo, so no division by zero occurs.
        if (value <= lo) return 0;
        if (value >= hi) return 1024;
        // Value 100 on [0, 200] gives 512.
        return ((value - lo) << 10) / (hi - lo);
    }
    public static final void drawShockwave(Graphics g, int pass, int cx, int cy, int progress, int slot, int rngSeed) {
        if (pass != 0) return;
        // every other tick, flag the groups whose units lie inside the growing radius
        if ((currentTick & 1) == 0) {
            int radius = (245760 * progress) >> 10;
            int ox = colorsB[slot], oz = colorsC[slot];
            for (int u = 32; --u >= 0; ) {
                byte t = cellTypeIndex[u];
                if (cellFlags[u] == -1 && t != currentPlayer && cellKind[t] != 5 &&
                    !hasFlagB(u, 8) && !hasFlag(t, 0x20) &&
                    isInCircle(ox, oz, cellX[u], cellY[u], radius)) {
                    spawnSmoke(cellX[u], cellY[u]);
                    setFlag(t, 0x20, true, true);
                    setFlag(t, 1, false, false);
                    // The group takes the heading of its list-head unit.
                    facing[t] = unitHeading[listHead[t]];
                    setFlag(t, 16, false, false);
                }
            }
        }
        // jagged shockwave ring
        setRandomState(rngSeed);
        if (progress < 1024) {
            setColor(g, 15658734);
            int angle;
            int step;
            SeededRandom.random.setSeed(currentTick);
            int r1 = (sinMul(progress >> 3, 1024) * 60) >> 10;
            int r2 = ((r1 << 1) / 3);
            // The segment count is odd and at least 5.
            int segs = max(5, max(r1, r2) / 7 | 1);
            int cx2 = cx, cy2 = cy;
            angle = (step = 2097152 / (segs + 1));
            int px = cx2 + (r1 >> 1), py = cy2;
            for (int i = 0; i < segs; i++) {
                int nx = cx2 + cosMul(angle >> 12, r1 >> 1);
                int ny = cy2 + sinMul(angle >> 12, r2 >> 1);
                // The first segment is always straight; others are split into a jittered crack
                // once in every four, and which ones rotates with the tick.
                if (i == 0 || ((currentTick + i) & 3) != 0) {
                    drawClippedLine(g, px, py, nx, ny);
                } else {       // jittered crack line
                    int fx = px << 8, fy = py << 8;
                    // Fixed point with 8 fractional bits, in four equal sub-steps; each point is
                    // offset by 0 or 1 pixel.
                    int dx2 = (nx - px << 8) >> 2, dy = (ny - py << 8) >> 2;
                    int l1x = px, l1y = py;
                    for (int k = 0; k < 4; k++) {
                        fx += dx2; fy += dy;
                        int l2x = (fx >> 8) + (SeededRandom.next() & 1);
                        int l2y = (fy >> 8) + (SeededRandom.next() & 1);
                        drawClippedLine(g, l1x, l1y, l2x, l2y);
                        l1x = l2x; l1y = l2y;
                    }
                    drawClippedLine(g, l1x, l1y, nx, ny);
                }
                px = nx; py = ny;
                angle += step;
            }
            // Closes the ring back to the starting point.
            drawClippedLine(g, px, py, cx2 + (r1 >> 1), cy2);
        }
        // expanding filled circles
        if (progress > 600) return;
        int ellipseX, ellipseY;
        // Rises from 0 to 1024 over progress 0..150, then falls back to 0 at 600.
        int r3 = progress > 150 ? (1024 - fadeProgress(progress, 150, 600)) : fadeProgress(progress, 0, 150);
        int r4 = (sinMul(r3 >> 3, 1024) * 12) >> 10;
        int r5 = ((r4 * 400) >> 8);
        int r6 = ((r5 << 1) / 3);
        // Goes from 2048 down to 0, so the inner ellipse starts at twice the outer size and
        // shrinks to nothing by 600.
        int r7 = (1024 - fadeProgress(progress, 0, 600)) << 1;
        ellipseX = (r5 * r7) >> 10;
        ellipseY = (r6 * r7) >> 10;
        setColor(g, 64511);
        fillArc(g, cx - r5, cy - r6, r5 << 1, r6 << 1);
        setColor(g, 15658734);
        fillArc(g, cx - ellipseX, cy - ellipseY, ellipseX << 1, ellipseY << 1);
    }
    public static final void drawSpark(Graphics g, int pass, int cx, int cy, int progress, int slot, int angle, boolean big, int spawnFrame) {
        if (pass != 0) return;
        int remaining = frameTime - spawnFrame;
        // Reseeding with fixed values each frame keeps the spark's pattern stable between frames.
        setRandomState(spawnFrame + slot);
        int dx = cosMul(angle, (12 * progress) >> 9);
        int dy = sinMul(angle, (12 * progress) >> 9);
        // Drawn only during the 8 frames after spawning (0..7); the frame index runs 0..3.
        if (remaining <= 7) {
            drawFrameAt(g, 121, cx + (dx << 1), cy + (dy << 1), remaining >> 1);
            if (big && remaining < 4)
                drawFrameAt(g, 122, cx + dx, cy + dy, remaining);
        }
    }
    public static final void drawSmokeCloud(Graphics g, int pass, int cx, int cy, int progress, int rngSeed) {
        if (pass != 0) return;
        // Reseeding with the stored p2 on every draw keeps the puff layout the same from frame to
        // frame, so only progress moves it.
        setRandomState(rngSeed);
        int ramp = fadeProgress(progress, 0, 200);
        for (int i = 0; i < 4; i++) {
            if (ramp < 1024) {
                setColor(g, lerpColor(15658734, 64511, nextRandom() & 0xff));
                int angle = nextRandom();
                // The streaks appear only during the first 200 of progress, while ramp is below
                // 1024.
                int r = (nextRandom() % 12 + 12) * ramp >> 10;
                drawClippedLine(g, cx + cosMul(angle, r), cy + sinMul(angle, r),
                                cx + cosMul(angle, r + min(2, 4 - (ramp >> 8))),
                                cy + sinMul(angle, r + min(2, 4 - (ramp >> 8))));
            } else advanceRandom(3);
            setColor(g, lerpColor(4473924, 8947848, nextRandom() & 0xff));
            // The size is 3 plus up to 11*progress/1024; nextRandom is masked non-negative, so %
            // 12 gives 0..11.
            int puff = (progress * (nextRandom() % 12) >> 10) + 3;
            // The horizontal drift of -6..17 leans right, and the vertical term rises by up to
            // about 18*progress/256 pixels.
            fillArc(g, cx - (puff >> 1) + (((nextRandom() % 24 - 6) * (progress + 512)) >> 10),
                    cy - (puff >> 1) + ((-18 * progress >> 8) * ((nextRandom() & 0x7f) + 127) >> 8),
                    puff, puff);
        }
    }

}
