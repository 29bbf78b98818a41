import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {

    public static final int[] spriteFrames;
    public static int viewRange;

    public static final void drawSparkles(Graphics g, int style, int x, int y, int depth, int seed) {
        if(style != 0)
            return;
        // Reseeding gives the same four sparks on every call with the same seed.
        setRandomState(seed);
        for(int i = 0; i < 4; i++) {
            setColor(g, lerpColor(0x444444, 0x888888, nextRandom() & 0xff));
            // For example, depth 1024 and a remainder of 11 give 11+3 = 14 pixels.
            int size = (depth * (nextRandom() % 12) >> 10) + 3;
            int dx = nextRandom() % 24 - 6;
            // At depth 256 this is -18 times 127..254, shifted right by 8 below: an upward drift
            // of 9 to 18 pixels.
            int drift = (-18 * depth >> 8) * ((nextRandom() & 0x7f) + 127);
            fillSpark(g, x - (size >> 1) + (dx * (depth + 512) >> 10), y - (size >> 1) + (drift >> 8), size, size);
        }

    }

    public static final void drawFallingSnow(Graphics g, int x, int y, int seed, int idx, int depth) {
        // Effects more than 24 pixels outside the 144 by 180 area are removed instead of drawn.
        if(x < -24 || y < -24 || x > 168 || y > 204) {
            removeEffect(idx);
            return;
        }
        int depthMod = depth & 7;
        setRandomState(seed);
        // Subtracting seed puts effects with different seeds out of step with each other.
        int tick = currentTick * 70 - seed;
        // depth & 7 sets the fall length: 0 gives 12+48 = 60, and 7 gives 12+6 = 18.
        int cycleLen = 12 + 48 / (depthMod + 1);
        for(int i = 0; i < 5; i++) {
            int color = lerpColor(0xbbccbb, 0xcceecc, nextRandom() & 0xff);
            int yPos = (tick + (nextRandom() >> 1) >> 7) % cycleLen;
            // The angle is masked to 0..511, one full turn, and the sway amplitude is 6.
            int xPos = sinMul(tick + (nextRandom() & 0xfff) >> 2 & 0x1ff, 6);
            // The sway is scaled by the fall fraction in 8.8 fixed point, so flakes drift further
            // as they fall.
            int dx = (xPos - 5) * ((yPos << 8) / cycleLen) >> 8;
            setColor(g, color);
            // Size grows with the fall fraction from 3 to at most 8 pixels.
            int size = 3 + (12 * (yPos << 8) / cycleLen >> 9);
            fillSpark(g, x + dx - (size >> 1), y - yPos, size, size);
        }

    }

    public static final void drawTileShadow(int i, int j, int iconIndex, int iconMod) {
        drawTileAt(i, j, 1024, iconIndex, iconMod == 872393216);
    }

    public static final void drawTileAt(int x, int y, int scale, int iconIndex, boolean mode) {
        // scale must be at least 2, or iconDim is 0 and the modulo throws ArithmeticException.
        // drawTileShadow passes 1024, so the angle is iconIndex % 512.
        int iconDim = scale >> 1;
        int offset = 256 + ((iconIndex % iconDim) << 9) / iconDim;
        // x uses the angle half a turn (256) ahead of y, with amplitude 2.
        x += sinMul(offset, 2) + 0;
        y += sinMul(((iconIndex % iconDim) << 9) / iconDim, 2) + 12 + 0;
        // Every fifth tick the normal color flashes to 0xeeeeee.
        int shaNormal = currentTick % 5 == 0 ? 0xeeeeee : mode ? 0xffdd00 : 0x5555ff;
        int shaHighlight = mode ? 0xccaa00 : 0x22ffff;
        drawDotCloud(x, y, 12, 12, scale, iconIndex, shaNormal, shaHighlight, true, false);
    }

    public static final void drawDotCloud(int x, int y, int w, int h, int total, int idx, int shadowNormal, int shadowHighlight, boolean colorShadow, boolean centered) {
        Graphics g = screenGraphics;
        int _width = w;
        int _height = h;
        if(colorShadow) {
            // The dot area shrinks as idx nears total: total 1024, idx 512 and w 12 give 1+6 = 7.
            // total must not be 0 on this path.
            _width = 1 + (((total - idx) * w) / total);
            _height = 1 + (((total - idx) * h) / total);
            if(centered) {
                x += (w - _width) >> 1;
                y += (h - _width) >> 1;
            }
        }
        int iconInd = 0;
        if(getStateId() == 1)
            iconInd = 1;
        int i1 = (x + (-6 + 0));
        int j1 = (y + (-18 + 0));
        // A highlight of -1 means one fixed color, set once before the loop.
        if(shadowHighlight == -1) {
            g.setColor(shadowNormal);
        }
        // Forty one-pixel dots are drawn; unless getStateId() is 1 they all land on the box
        // center.
        for(int l2 = 39; l2 >= 0; l2--) {
            if(shadowHighlight != -1)
                g.setColor(iconInd != 0 && randomMod(2) == 0 ? shadowHighlight : shadowNormal);
            fillRectIfValid(g, i1 + (iconInd != 0 ? randomMod(_width) : w >> 1), j1 + (iconInd != 0 ? randomMod(_height) : h >> 1), 1, 1);
        }

    }

    public final boolean hasMoreMessages() {
        // queueHead is the message being shown, so this holds while another one follows it or the
        // session is active.
        return isSessionActive() || queueHead < queueTail;
    }

    public static final void pushMessage(int messageId, int icon) {
        // Pre-increment: after clearMessages sets queueTail to -1, the first message lands in slot
        // 0. clearMessages resets only slots 0-9.
        queueTail++;
        highScoreValues[queueTail] = messageId;
        highScoreTimes[queueTail] = icon;
    }

    public static final void clearMessages() {
        queueHead = 0;
        queueTail = -1;
        // i runs from 9 down to 0.
        for(int i = 10; --i >= 0; ) {
            highScoreValues[i] = -1;
            highScoreTimes[i] = -1;
        }

    }

    public static void loadWorldFromRecord() {
        // The queue is emptied before the wave is spawned.
        clearMessages();
        int length = getCumulativeLength(cursorRow4);
        spawnWave(length);
    }

    public static void loadMenuFromRecord() {
        clearMessages();
        int index = findIndex(currentTile);
        updateHazards(index);
    }

    public static boolean isQueueEmpty() {
        return queueHead <= queueTail;
    }

    public static void skipMessage() {
        queueHead++;
    }

    public static void finishTurn() {
        flushQueue();
    }

    public static void advanceTurn2() {
        // The queue advances while lives is below bonusTime; otherwise it is flushed.
        if(lives < bonusTime)
            advanceQueue();
        else
            flushQueue();
    }

    public static void pauseBriefly() {
        playEffect(500);
    }

    public static void startNextMessage() {
        incrementTick();
        drawMessageIcons();
        requestRepaint(true);
    }

    public final void startNextMessage2() {
        startNextMessage();
    }

    public static String currentMessageText() {
        int textId = highScoreValues[queueHead];
        return getString(textId);
    }

    public final String currentMessageText2() {
        return currentMessageText();
    }

    public static final void drawMessageIcons() {
        int icon = highScoreTimes[queueHead];
        // top byte selects the palette, low bits select the HUD icon and badge tier
        int iconSize = (icon & 0xff000000) >> 8;
        if(hasPendingInput()) {
            // Bits 0-1 choose the HUD icon (1 and 2 draw it, 0 and 3 draw none) and bits 2-3 give
            // the badge tier.
            int f = icon & 3;
            int f1 = (icon >> 2) & 3;
            clearScreen(1118481);
            Graphics g = screenGraphics;
            drawPacked(8388687L);
            // Codes 3 and 4 share palette entry 3, code 5 maps to 0 and code 6 to 1, so codes 0-6
            // only ever index entries 0-3.
            if(iconSize == 196608 || iconSize == 262144)
                iconSize = 196608;
            if(iconSize == 327680) {
                iconSize = 0;
            } else if(iconSize == 393216) {
                iconSize = 65536;
            }
            drawSegments(g, 0, 0, phase, clipHeight + 2, paletteColors[iconSize >> 16], shadeColors[iconSize >> 16]);
            switch(f) {
            case 1:
                drawHudIcon(10, 10);
                break;

            case 2:
                drawHudIcon(10, 10);
                break;

            default:
                break;
            }
            drawUnitBadge(f1);
            popClipRect();
        }
        // The splash is drawn whether or not input is pending; header and footer only when it is.
        showSplash();
        if(!hasPendingInput())
            return;
        drawHeaderAndFooter();
    }

    public static final void drawHudIcon(int x, int y) {
        int j = 0;
        // This keeps the icon at row 70 or below: clipHeight 50 and y 10 give 60, so j = 10 and it
        // draws at 70.
        if(clipHeight + y - 68 <= 0) {
            j = 2 + (68 - (clipHeight + y));
        }
        // x is scaled by 128/100, so 10 becomes 12.
        drawFrameAt(screenGraphics, 12, (x << 7) / 100, clipHeight + y + j, 0);
    }

    public static final void drawUnitBadge(int tier) {
        Graphics g = screenGraphics;
        int k = tier;
        int j = 0;
        setRandomState(burnTime);
        if(68 > clipHeight) {
            j = 2 + (68 - clipHeight);
        } else if(68 > clipHeight) {
            j = (68 - clipHeight) >> 1;
        }
        // Tiers 2 and 3 reuse the first badge frame and add the overlay from frame set 11.
        if(tier == 2 || tier == 3) {
            k = 0;
        }
        drawFrame(g, 10, 57, clipHeight + j);
        drawFrameAt(g, 10, 57, clipHeight + j, k + 1);
        if(tier == 2 || tier == 3)
            drawFrameAt(g, 11, 57, clipHeight + j, 0);
    }

    public static final boolean isAnyMenuOpen() {
        // Any animPhase other than -1 counts as open.
        return animating || autoAim || autoMode || finished || hasMoreInput || animPhase != -1;
    }

    public static final boolean isUnitSelectable(int i) {
        return isSelectionBlocked();
    }

    public static final void computeUnitMove(int i, int j, int k) {
        int flags = getFlagBits(false);
        prevSelection = currentFlags;
        currentFlags = flags;
        cursorX4 = j;
        cursorY3 = k;
        currentLevel2 = 0;
        bulletCount = 0;
        if(flags == 0)
            steerUnit(j, k);
        // Bit 1 gives a full forward step and wins over bit 4, which backs off at half a step.
        // Because >>1 floors, a dx of 5 backs off by 2 but a dx of -5 by 3.
        if((flags & 1) != 0) {
            currentLevel2 += dxTable[i];
            bulletCount += dyTable[i];
            // lastAction is stamped only when bit 1 was clear on the previous call.
            if((prevSelection & 1) == 0)
                lastAction = currentTick;
        } else
        if((flags & 4) != 0) {
            currentLevel2 -= dxTable[i] >> 1;
            bulletCount -= dyTable[i] >> 1;
        }
        // zoom and areaCount keep a copy, because the per-slot handlers reset currentLevel2 and
        // bulletCount.
        zoom = currentLevel2;
        areaCount = bulletCount;
    }

    public static final void updateUnits(boolean flag) {
        // pathFound and dialogIndex build up over all 32 slots in one pass. moveUnitSideways stops
        // tracing sight lines once any unit has set pathFound.
        pathFound = false;
        dialogIndex = 0;
        for(int i = 0; i < 32; i++) {
            byte k;
            if((k = ammoTable[i]) == -128)
                continue;
            // This is the angle from the slot's last stored position to the active unit, in
            // 512-per-turn units. The handlers turn toward it or away from it.
            cellFrameBase[i] = angleOf(cellX[activeUnit] - lastX[i], cellY[activeUnit] - cooldownTable[i]);
            if(k == 0) {
                if(isAnyMenuOpen())
                    setFlagB(activeUnit, 1, false, true);
                else
                    updateUnitTurn(i);
            } else
            if(k == 2) {
                moveUnitSideways(i, true, 1, flag);
            } else
            if(k == 3) {
                moveUnitTowardTarget(i, flag);
            } else
            if(k == 4) {
                moveUnitAlongPath(i, flag);
            } else
            if(k == 5) {
                moveUnitSideways(i, false, 5, flag);
            } else
            if(k == 6) {
                stopUnit(i);
            } else
            if(k == 1)
                refreshUnitTarget(i);
            byte b;
            // ammoTable is read again because the handler just called may have changed this slot.
            // Facing is not saved while flag 32 is set, so tryAttackUnit can later restore the
            // direction stored before that state began.
            if(ammoTable[i] != -128 && !hasFlag(i, 32) && (b = hashBytes[i]) != -2)
                facing[i] = unitDirection[b];
        }

    }

    public static final void updateUnitTurn(int slot) {
        // k starts at 1 so attackMissed stays false when no step is tried.
        int k = 1;
        int i = activeUnit;
        if(hasFlagB(i, 8)) {
            return;
        }
        int k1 = cellX[i];
        int i2 = cellY[i];
        if(hasFlagB(i, 32)) {
            waitUnit(i);
        } else {
            if(isUnitSelectable(i)) {
                setFlagB(i, 32, true, true);
            } else
            if(dragStartTime == -1) {
                computeUnitMove(i, k1, i2);
                if(currentLevel2 != 0 || bulletCount != 0) {
                    // A negative result records the blocked heading; -2 also sets attackMissed.
                    if((k = tryAttackTarget((byte)0, i, hasFlagB(i, 256))) < 0)
                        blockedDirection = unitDirection[activeUnit];
                    updateSlot(slot, i, cursorX4 + currentLevel2, cursorY3 + bulletCount);
                }
            }
            int l = cellX[i];
            int j1 = cellY[i];
            boolean flag = l != k1 || j1 != i2;
            setFlagB(i, 1, flag, true);
            attackMissed = k == -2;
            wanderUnit(i, flag);
            handleTileTap(l, j1);
        }
    }

    public static final void moveUnitTowardTarget(int slot, boolean flag) {
        byte byte0;
        if(hasFlagB(byte0 = hashBytes[slot], 8))
            return;
        if(tryAttackUnit(slot, byte0, 2))
            return;
        int k = cellX[byte0];
        int l = cellY[byte0];
        cursorX4 = k;
        cursorY3 = l;
        currentLevel2 = 0;
        bulletCount = 0;
        int i1 = tileOf(k);
        int j1 = tileOf(l);
        int k1 = cellX[activeUnit];
        int l1 = cellY[activeUnit];
        // Outside the camera circle and the hit box the slot is released. When flag is set, only
        // this visibility check runs.
        if(!isInCircle(cameraX, cameraY, k, l, viewRange) && !inHitBox(k, l)) {
            releaseSlot(slot);
            return;
        }
        if(flag)
            return;
        boolean flag1 = false;
        boolean and;
        if(and = isInCircle(k1, l1, k, l, 294912)) {
            int i2 = unitDirection[byte0];
            int j2 = cosMul(i2 - 64, 245760);
            int k2 = sinMul(i2 - 64, 245760);
            int l2 = cosMul(i2 + 64, 245760);
            int i3 = sinMul(i2 + 64, 245760);
            // The edges at facing minus and plus 64 form a 90-degree cone. The active unit must be
            // past the first edge and not past the second to be seen.
            if(!hasFlagB(activeUnit, 8) && isPastSegment(j2, k2, k, l, k1, l1, 4096) && !isPastSegment(l2, i3, k, l, k1, l1, 4096)) {
                traceLineOfSight(activeUnit, i1, j1);
                if(!blockedByUnit && !blockedByWall) {
                    pathFound = true;
                    setFlagB(dropTable2[currentPlayer], 16, true, false);
                    setFlag(slot, 1, true, false);
                    cursorRow2 = k;
                    cursorCol = l;
                    dialogIndex += 10;
                    flag1 = true;
                    if(!hasFlag(slot, 16))
                        setFlag(slot, 16, true, true);
                }
            }
        }
        if(flag1) {
            setFlag(slot, 1, true, false);
            if(!hasFlag(slot, 16))
                setFlag(slot, 16, true, true);
        } else {
            setFlag(slot, 1, false, false);
            if(hasFlag(slot, 16))
                setFlag(slot, 16, false, true);
            if(hasFlag(slot, 4)) {
                boolean flag4;
                if(flag4 = followWaypoint(slot, byte0, k, l))
                    return;
            }
        }
        // A unit that has spotted its target stands still. Otherwise it takes its full
        // dxTable/dyTable step, unless followWaypoint already handled the turn.
        currentLevel2 = !flag1 ? dxTable[byte0] : 0;
        bulletCount = !flag1 ? dyTable[byte0] : 0;
        if(currentLevel2 != 0 || bulletCount != 0) {
            clearBlockingMoves(byte0);
            updateSlot(slot, byte0, cursorX4 + currentLevel2, cursorY3 + bulletCount);
        }
        int j3 = cellX[byte0];
        int k3 = cellY[byte0];
        setFlagB(byte0, 1, j3 != k || k3 != l, true);
        // The new position is stored so the next pass measures cellFrameBase from it.
        lastX[slot] = j3;
        cooldownTable[slot] = k3;
    }

    public static final void clearBlockingMoves(int ind) {
        int i = cursorX4 + currentLevel2;
        int j1 = cursorY3 + bulletCount;
        // Only cells whose cellFlags is -1 are tested, against the destination point. The unit
        // itself is skipped, and so is the active unit while it moved for the current player. Any
        // hit cancels the whole step, not one axis.
        for(int k1 = 32; --k1 >= 0; ) {
            byte byte0;
            if(ind == k1 || cellFlags[k1] != -1 || (byte0 = cellTypeIndex[k1]) == currentPlayer && k1 == activeUnit && hasFlagB(activeUnit, 1))
                continue;
            if(isInCircle(i, j1, cellX[k1], cellY[k1], 12288)) {
                currentLevel2 = 0;
                bulletCount = 0;
            }
        }

    }

    public static final boolean tryAttackUnit(int slot, int i, int j1) {
        if(hasFlag(slot, 32)) {
            // Adding 64 turns an eighth of a turn. The unit holds that heading until more than 200
            // ticks have passed since dialogY, then takes back its saved facing and leaves the
            // state.
            int l = ((unitDirection[i] + 64) & 0x1ff);
            setUnitPosition(j1, i, l);
            if(currentTick - dialogY > 200) {
                setUnitPosition(j1, i, facing[slot]);
                setFlag(slot, 32, false, true);
            }
            // Returning true makes the caller skip its whole movement step for this tick.
            return true;
        } else {
            return false;
        }
    }

    public static final void moveUnitAlongPath(int slot, boolean flag) {
        byte unit;
        if(hasFlagB(unit = hashBytes[slot], 8))
            return;
        if(tryAttackUnit(slot, unit, 3))
            return;
        int k = cellX[unit];
        int l = cellY[unit];
        cursorX4 = k;
        cursorY3 = l;
        currentLevel2 = 0;
        bulletCount = 0;
        int i1 = tileOf(k);
        int j1 = tileOf(l);
        int k1 = cellX[activeUnit];
        int l1 = cellY[activeUnit];
        if(!isInCircle(cameraX, cameraY, k, l, viewRange)) {
            if(!inHitBox(k, l)) {
                releaseSlot(slot);
                return;
            }
        }
        if(flag)
            return;
        boolean canMove = false;
        // There is no view cone here, and only walls block the sight line, not units.
        boolean in = isInCircle(k1, l1, k, l, 0x48000);
        if(in && !hasFlagB(activeUnit, 8)) {
            traceLineOfSight(activeUnit, i1, j1);
            if(!blockedByWall) {
                pathFound = true;
                setFlagB(dropTable2[currentPlayer], 16, true, false);
                setFlag(slot, 1, true, false);
                cursorRow2 = k;
                cursorCol = l;
                dialogIndex += 10;
                canMove = true;
            }
        }
        if(canMove) {
            setFlag(slot, 1, true, false);
            if(!hasFlag(slot, 16))
                setFlag(slot, 16, true, true);
        } else {
            setFlag(slot, 1, false, false);
            if(hasFlag(slot, 16))
                setFlag(slot, 16, false, true);
            if(hasFlag(slot, 4)) {
                boolean flag2;
                if(flag2 = followWaypoint(slot, unit, k, l))
                    return;
            }
        }
        currentLevel2 = !canMove ? dxTable[unit] : 0;
        bulletCount = !canMove ? dyTable[unit] : 0;
        if(currentLevel2 != 0 || bulletCount != 0) {
            clearBlockingMoves(unit);
            updateSlot(slot, unit, cursorX4 + currentLevel2, cursorY3 + bulletCount);
        }
        int i2 = cellX[unit];
        int j2 = cellY[unit];
        setFlagB(unit, 1, i2 != k || j2 != l, true);
        lastX[slot] = i2;
        cooldownTable[slot] = j2;
    }

    public static final void moveUnitSideways(int slot, boolean flag, int m, boolean flag2) {
        byte unit;
        if(hasFlagB(unit = hashBytes[slot], 8))
            return;
        if(tryAttackUnit(slot, unit, 1))
            return;
        int l = cellX[unit];
        int i1 = cellY[unit];
        cursorX4 = l;
        cursorY3 = i1;
        currentLevel2 = 0;
        bulletCount = 0;
        int j1 = tileOf(l);
        int k1 = tileOf(i1);
        if(!isInCircle(cameraX, cameraY, l, i1, viewRange)) {
            if(!inHitBox(l, i1)) {
                releaseSlot(slot);
                return;
            }
        }
        if(flag2)
            return;
        int l1 = cellX[activeUnit];
        int i2 = cellY[activeUnit];
        boolean flag3;
        // On difficulty 2 the awareness radius doubles (0xf0000 against 0x78000). Outside it the
        // unit only turns toward cellFrameBase.
        if(!(flag3 = isInCircle(l1, i2, l, i1, difficulty2 == 2 ? 0xf0000 : 0x78000))) {
            setUnitPosition(1, unit, cellFrameBase[slot]);
            return;
        }
        boolean flag4 = false;
        boolean flag5;
        if(flag5 = isInCircle(l1, i2, l, i1, 245760) && !autoMode) {
            flag4 = true;
            if(!pathFound) {
                // This walks the current player's units through nextUnit until -1, skipping those
                // with flag 8. The first one with a clear line sets pathFound and records the
                // spotted position.
                for(int j2 = dropTable2[currentPlayer]; j2 != -1; j2 = nextUnit[j2]) {
                    if(hasFlagB(j2, 8))
                        continue;
                    setFlagB(j2, 16, false, false);
                    if(!pathFound) {
                        traceLineOfSight(j2, j1, k1);
                        boolean flag7 = false;
                        // A line blocked only by units still counts when the player unit has flag
                        // 1 or lacks flag 4.
                        flag7 = !blockedByWall && (!blockedByUnit || hasFlagB(j2, 1) || !hasFlagB(j2, 4));
                        if(flag7) {
                            pathFound = true;
                            setFlagB(j2, 16, true, false);
                            cursorRow2 = l;
                            cursorCol = i1;
                        }
                    }
                }

            }
            if(pathFound)
                dialogIndex += cellRange[slot] * m;
            else
                flag4 = false;
        }
        setFlag(slot, 1, flag4, false);
        setFlag(slot, 16, flag4, true);
        // Inside the innermost radius the unit faces half a turn (256) away from the active unit.
        if(flag5 && isInCircle(l1, i2, l, i1, 0x24000)) {
            setUnitPosition(1, unit, (cellFrameBase[slot] + 256) & 0x1ff);
        } else
        if(hasFlag(slot, 128)) {
            if(difficulty2 == 2)
                setFlag(slot, 128, false, false);
            else
                setUnitPosition(1, unit, currentTick % 50 < 25 ? angleOf(colorTable2[slot] - cellX[unit], actionCodes[slot] - cellY[unit]) : cellFrameBase[slot]);
        } else {
            boolean flag10 = false;
            flag10 = flag5 && !isInCircle(l1, i2, l, i1, 0x30000) && isInCircle(l1, i2, l, i1, difficulty2 == 2 ? 15 * 0x10000 : 0x54000);
            boolean flag12 = false;
            if(flag10) {
                traceLineOfSight(activeUnit, j1, k1);
                if(!blockedByWall && !blockedByUnit)
                    flag12 = true;
            }
            if(hasFlag(slot, 4)) {
                if(flag12) {
                    setFlag(slot, 4, false, false);
                } else {
                    boolean flag13;
                    if(flag13 = followWaypoint(slot, unit, l, i1))
                        return;
                    // A unit that moved on this pass retries tryMove only on ticks divisible by
                    // 200.
                    boolean flag14 = hasFlagB(unit, 1) && currentTick % 200 != 0;
                    if(!flag14 && !(flag14 = tryMove(slot, 2, false, false))) {
                        setUnitPosition(1, unit, cellFrameBase[slot]);
                        setFlag(slot, 4, false, false);
                    }
                }
            } else
            if(flag12) {
                boolean flag8 = false;
                if(flag8 = flag5 && isInCircle(l1, i2, l, i1, 98304)) {
                    if(currentTick - cellAnchor[unit] > 5)
                        setUnitPosition(1, unit, (currentTick % 50 << 9) / 50);
                } else
                if(flag10)
                    setUnitPosition(1, unit, cellFrameBase[slot]);
            } else {
                boolean flag9 = false;
                flag9 = tryMove(slot, 2, false, false);
                if(flag9) {
                    setFlag(slot, 4, true, false);
                } else {
                    setUnitPosition(1, unit, cellFrameBase[slot]);
                    setFlag(slot, 4, false, false);
                }
            }
        }
        steerUnit(l, i1);
        // The step is added when the unit is not alerted, or always when flag is true.
        currentLevel2 += !flag4 || flag ? dxTable[unit] : 0;
        bulletCount += !flag4 || flag ? dyTable[unit] : 0;
        if(currentLevel2 != 0 || bulletCount != 0) {
            avoidCollisions(unit);
            tryAttackTarget((byte)1, unit, false);
            updateSlot(slot, unit, cursorX4 + currentLevel2, cursorY3 + bulletCount);
        }
        int j20 = cellX[unit];
        int k20 = cellY[unit];
        setFlagB(unit, 1, j20 != l || k20 != i1, true);
        lastX[slot] = j20;
        cooldownTable[slot] = k20;
    }

    public static final void refreshUnitTarget(int i) {
        int x = lastX[i];
        int y = cooldownTable[i];
        // Only slots within frameDelay of the camera are placed again.
        if(isInCircle(cameraX, cameraY, x, y, frameDelay))
            tryPlaceSlot(i, x, y);
    }

    public static final void updateAllUnits() {
        int k = 32;
        // Slots run from 31 down and the loop stops as soon as a move opens a dialog; the
        // remaining slots wait for the next call.
        while(--k >= 0 && !dialogOpen) {
            byte entityID;
            if(cellFlags[k] == -128)
                continue;
            entityID = cellTypeIndex[k];
            byte entityType = hashBytes[entityID];
            byte entityState = cellKind[entityID];
            moveUnit(entityState, entityID, entityType, k);
        }

    }

}
