import javax.microedition.midlet.MIDlet;

/**
 * All game state is in static fields, so it is shared by every instance of this class.
 */
public class AppTHQswcw extends MIDlet implements Runnable {



    /**
     * ammoStock, entryTypes and coinStock are parallel arrays of 8 slots indexed alike. An
     * ammoStock value of -1 marks a free slot.
     */
    public static final int[] ammoStock;
    /**
     * 32 slots, -1 meaning free. releaseSlot2 scans exactly 32.
     */
    public static final int[] pendingSlots;
    public static int scriptStep;
    public static int scriptTimer;
    public static int pendingKey;

    /**
     * Frees the highest-indexed slot holding id; an id that is not present changes nothing.
     * Emptying the last of the 32 slots calls clearPending2, which clears isAttacking.
     */
    public static final void releaseSlot2(int id) {
        int found = -1;
        for (int slot = 32; --slot >= 0; )
            if (pendingSlots[slot] == id) {
                found = slot;
                break;
            }

        if (found == -1)
            return;
        pendingSlots[found] = -1;
        boolean allFree = true;
        for (int slot = 32; --slot >= 0; ) {
            if (pendingSlots[slot] == -1)
                continue;
            allFree = false;
            break;
        }

        if (allFree)
            clearPending2();
    }

    public static final void clearPending2() {
        isAttacking = false;
    }

    /**
     * Removing an identical id, type and coins entry first keeps repeated calls from stacking
     * duplicates. It also means a repeat on a full table replaces the entry instead of losing it.
     * A new entry with all 8 slots taken is dropped silently, and entryCount stays unchanged.
     */
    public static void addEntry(int id, int type, int coins) {
        removeEntry(id, type, coins);
        int index;
        if ((index = findFreeEntry()) != -1) {
            ammoStock[index] = id;
            entryTypes[index] = type;
            coinStock[index] = coins;
            entryCount++;
        }
    }

    // 根据范围查找匹配的实体槽位
    // @param x 目标列坐标
    // @param y 目标行坐标
    // @param range 搜索范围
    public static final void findEntry(int x, int y, int range) {
        // The scan runs from slot 7 down, so when several entries qualify the highest index wins.
        // With no match, fadeLevel becomes -1 and targetX and targetY keep their old values.
        for (int j = 8; --j >= 0; ) {
            int id = ammoStock[j];
            int type = entryTypes[j];
            int coins = coinStock[j];
            if (id != -1 && isNearby(x, y, type, coins, range)) {
                fadeLevel = id;
                targetX = type;
                targetY = coins;
                return;
            }
        }

        fadeLevel = -1;
    }

    /**
     * Passing 0x80000000 (Integer.MIN_VALUE) as the second or third argument matches any value in
     * that column, so removeEntry(id, 0x80000000, 0x80000000) removes by id alone. The second
     * argument is matched against entryTypes and the third against coinStock. Each call clears
     * only the highest-indexed match, and entryCount drops only when a match is found.
     */
    public static final void removeEntry(int id, int coins, int tile) {
        int index;
        for (index = 8; --index >= 0; ) {
            int storedId;
            if ((storedId = ammoStock[index]) != id || (coins != 0x80000000 && entryTypes[index] != coins) || (tile != 0x80000000 && coinStock[index] != tile))
                continue;
            ammoStock[index] = -1;
            entryCount--;
            break;
        }
    }

    /**
     * Only ammoStock is reset. entryTypes and coinStock keep stale values, which do no harm
     * because a slot counts as free exactly when its ammoStock is -1.
     */
    public static final void clearEntries() {
        int index;
        for (index = 8; --index >= 0; ) ammoStock[index] = -1;
        entryCount = 0;
    }

    /**
     * Returns the highest free index, from 7 down to 0, or -1 when all 8 are used.
     */
    private static final int findFreeEntry() {
        int index;
        for (index = 8; --index >= 0; ) if (ammoStock[index] == -1) return index;
        return -1;
    }

    /**
     * Codes 58 to 63 name fixed points. 58 is the active unit's cell and 59 the map centre via
     * tileToPixel. 60 to 63 are the four extremes inset by half of ROW_COUNT and COL_COUNT: 60 low
     * x and low y, 61 high x, 62 high y, 63 both high. Codes up to 57, negatives included, go
     * through findTileIndex. Any code above 63 sets the target to (0, 0).
     */
    public static final void setTarget(int i) {
        int x = 0;
        int y = 0;
        if (i == 58) {
            x = cellX[activeUnit];
            y = cellY[activeUnit];
        } else if (i == 59) {
            x = tileToPixel(mapWidth >> 1);
            y = tileToPixel(mapHeight >> 1);
        } else if (i == 60) {
            x = ROW_COUNT >> 1;
            y = COL_COUNT >> 1;
        } else if (i == 61) {
            x = tileToPixel(mapWidth - 1) - (ROW_COUNT >> 1);
            y = COL_COUNT >> 1;
        } else if (i == 62) {
            x = ROW_COUNT >> 1;
            y = tileToPixel(mapHeight - 1) - (COL_COUNT >> 1);
        } else if (i == 63) {
            x = tileToPixel(mapWidth - 1) - (ROW_COUNT >> 1);
            y = tileToPixel(mapHeight - 1) - (COL_COUNT >> 1);
        } else if (i <= 57) {
            // The result is read back from targetX and targetY, so findTileIndex must leave it
            // there before the copy below.
            findTileIndex(i, false);
            x = targetX;
            y = targetY;
        }
        targetX = x;
        targetY = y;
    }

    /**
     * Combo and pending state are dropped on every key release, before the key-specific handling.
     */
    public static final void handleKeyUp(int i) {
        comboArmed = false;
        pendingKey = -1;
        clearPending2();
        switch (i) {
            case 4: // '\004'
            case 20: // '\024'
            case 30: // '\036'
            case 32: // ' '
            case 34: // '"'
            case 36: // '$'
            case 37: // '%'
                setCellWidth(1);
                break;

            case 21: // '\025'
                if (!hasFlag(8)) setClipX(2);
                break;
        }
    }

    /**
     * Per-level state is reset first. Each listed level id returns from its case, and any other id
     * falls through to the default setup at the end.
     */
    public static final void setupLevel(int i, boolean flag) {
        setCapacity(100);
        currentIndex = 0;
        chainFlag = false;
        isItemSelected = false;
        gameLost = false;
        colorIndex = 1;
        // Undo 137 is skipped once flag 5 is set, which updateHazards does when the current tile
        // holds an action key.
        if (isActionKey(i) && !hasFlag(5))
            pushUndo(137);
        switch (i) {
            case 0: // '\0'
                slotA = getTileAt(15, 15);
                selectTile(20);
                selectTile(21);
                selectTile(23);
                selectTile(1);
                setTouchMode(1, 20, -1, -1, -1);
                startTouchHold(5000);
                moveUnit(63, 58);
                return;

            case 1: // '\001'
                moveUnit(63, 58);
                selectTile(1);
                selectTile(15);
                selectTile(16);
                selectTile(17);
                return;

            case 2: // '\002'
                enableCharge();
                getTileAtWith(35, 15, (byte) 4);
                enableHover();
                selectTile(17);
                selectTile(19);
                selectTile(20);
                selectTile(21);
                moveUnit(59, 35);
                setTouchMode(1, 35, -1, -1, -1);
                return;

            case 3: // '\003'
                getTileAtWith(35, 15, (byte) 4);
                getTileAt(36, 15);
                setTouchMode(1, 35, -1, -1, -1);
                startTouchHold(50);
                setTargetStep(155);
                return;

            case 4: // '\004'
                getTileAtWith(36, 15, (byte) 4);
                selectTile(36);
                selectTile(30);
                setTouchMode(4, 36, -1, -1, -1);
                startTouchHold(300);
                moveUnit(60, 58);
                return;

            case 5: // '\005'
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(150);
                moveUnit(61, 15);
                return;

            case 6: // '\006'
                slotA = getTileAt(35, 15);
                slotB = getTileAt(36, 15);
                slotC = getTileAt(37, 15);
                selectTile(35);
                selectTile(36);
                selectTile(37);
                setDragStart(16);
                setTouchMode(1, 17, -1, -1, -1);
                startTouchHold(150);
                moveUnit(61, 17);
                if (hasFlag(1)) enableCharge();
                return;

            // Level 20 only enables charge, so it gets no touch mode, hold or moveUnit, not even
            // the defaults below.
            case 20: // '\024'
                enableCharge();
                return;

            case 21: // '\025'
                getTileAt(15, 56);
                slotA = getTileAtWith(35, 15, (byte) 4);
                slotB = getTileAtWith(36, 15, (byte) 4);
                slotC = getTileAtWith(37, 15, (byte) 4);
                hintStep = getTileAtWith(38, 15, (byte) 4);
                selectTile(35);
                selectTile(36);
                selectTile(37);
                selectTile(38);
                enableCharge();
                // Raises the capacity of 100 set at the top of the method.
                setCapacity(150);
                setTouchMode(1, 15, -1, -1, -1);
                // moveUnit(62, 28) happens only while flag 6 is clear and the max level is 2 or
                // more.
                if (hasFlag(6) || getMaxLevel() < 2) moveUnit(62, 58);
                else moveUnit(62, 28);
                return;

            case 22: // '\026'
                selectTile(15);
                selectTile(16);
                selectTile(39);
                enableHover();
                getTileAtWith(20, 15, (byte) 4);
                setTouchMode(1, 17, -1, -1, -1);
                startTouchHold(250);
                moveUnit(60, 17);
                return;

            case 23: // '\027'
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(200);
                moveUnit(1, 16);
                return;

            case 24: // '\030'
                getTileAtWith(15, 15, (byte) 4);
                getTileAtWith(16, 15, (byte) 4);
                getTileAtWith(17, 15, (byte) 4);
                getTileAtWith(18, 15, (byte) 4);
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(100);
                moveUnit(1, 15);
                return;

            case 25: // '\031'
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(150);
                enableCharge();
                moveUnit(60, 15);
                // Flag 11 makes undo 138 a one-time push, reached only when the max level is
                // exactly 4.
                if (getMaxLevel() == 4 && !hasFlag(11)) {
                    setFlag(11, true);
                    pushUndo(138);
                }
                return;

            case 26: // '\032'
                getTileAt(36, 61);
                getTileAtWith(16, 15, (byte) 4);
                selectTile(16);
                enableCharge();
                setTouchMode(1, 17, -1, -1, -1);
                startTouchHold(150);
                moveUnit(61, 17);
                return;

            case 27: // '\033'
                slotA = getTileAt(15, 15);
                slotB = getTileAt(16, 15);
                slotC = getTileAt(17, 15);
                hintStep = getTileAt(18, 15);
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(150);
                moveUnit(63, 58);
                return;

            case 30: // '\036'
                selectTile(36);
                enableCharge();
                moveUnit(62, 58);
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(30);
                return;

            case 31: // '\037'
                enableCharge();
                bossFlag = true;
                setTouchMode(1, 28, -1, -1, -1);
                startTouchHold(150);
                moveUnit(62, 58);
                // currentIndex at -1 leaves trackSwipe idle until an item is selected.
                currentIndex = -1;
                return;

            case 32: // ' '
                getTileAtWith(15, 15, (byte) 4);
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(100);
                moveUnit(62, 58);
                return;

            case 33: // '!'
                getTileAtWith(15, 15, (byte) 4);
                moveUnit(60, 17);
                selectTile(37);
                return;

            case 34: // '"'
                moveUnit(63, 58);
                selectTile(36);
                return;

            case 35: // '#'
                selectTile(30);
                setTouchMode(4, -1, -1, -1, -1);
                startTouchHold(150);
                getTileAtWith(35, 15, (byte) 4);
                getTileAt(36, 61);
                if (hasFlag(4)) {
                    setDragStart(37);
                    enableSelect();
                }
                moveUnit(62, 58);
                return;

            case 36: // '$'
                enableCharge();
                getTileAt(35, 15);
                getTileAt(36, 15);
                moveUnit(62, 58);
                return;

            case 37: // '%'
                slotA = getTileAt(35, 15);
                slotB = getTileAt(36, 15);
                slotC = getTileAt(37, 15);
                setTouchMode(1, 35, -1, -1, -1);
                startTouchHold(150);
                currentIndex = 35;
                moveUnit(62, 58);
                return;

        }

        // Default setup for level ids without a case: 7 to 19, 28, 29, above 37 and negatives.
        setTouchMode(3, -1, -1, -1, -1);
        startTouchHold(50000);
        moveUnit(63, 58);
    }


    /**
     * Each wave pushes a fixed run of message ids in one colour. An id with no case pushes
     * nothing.
     */
    public static final void spawnWave(int waveId) {
        switch (waveId) {
            case 0: // '\0'
            {
                int color = packColor(386048, 1, 1);
                pushMessage(283, color);
                pushMessage(284, color);
                pushMessage(285, color);
                pushMessage(286, color);
                pushMessage(287, color);
                return;
            }

            case 1: // '\001'
            {
                int color = packColor(339456, 0, 3);
                pushMessage(288, color);
                pushMessage(289, color);
                return;
            }

            case 2: // '\002'
            {
                int color = packColor(214016, 0, 2);
                pushMessage(290, color);
                pushMessage(291, color);
                pushMessage(292, color);
                return;
            }

            case 3: // '\003'
            {
                int color = packColor(13568, 0, 3);
                // Flag 9 makes messages 293 to 295 a one-time intro shared with wave 13. Whichever
                // of the two waves runs first shows them, and the other skips them.
                if (!hasFlag(9)) {
                    setFlag(9, true);
                    pushMessage(293, color);
                    pushMessage(294, color);
                    pushMessage(295, color);
                }
                pushMessage(296, color);
                pushMessage(297, color);
                pushMessage(298, color);
                pushMessage(299, color);
                return;
            }

            case 4: // '\004'
            {
                int color = packColor(339456, 2, 2);
                pushMessage(300, color);
                pushMessage(301, color);
                pushMessage(302, color);
                pushMessage(303, color);
                pushMessage(304, color);
                pushMessage(305, color);
                pushMessage(306, color);
                return;
            }

            case 5: // '\005'
            {
                int color = packColor(400128, 0, 3);
                pushMessage(307, color);
                pushMessage(308, color);
                return;
            }

            case 6: // '\006'
            {
                int color = packColor(421888, 2, 3);
                pushMessage(309, color);
                pushMessage(310, color);
                pushMessage(311, color);
                return;
            }

            case 7: // '\007'
            {
                int color = packColor(279552, 0, 2);
                pushMessage(312, color);
                pushMessage(313, color);
                pushMessage(314, color);
                pushMessage(315, color);
                pushMessage(316, color);
                pushMessage(317, color);
                pushMessage(318, color);
                pushMessage(319, color);
                return;
            }

            case 8: // '\b'
            {
                int color = packColor(72448, 0, 3);
                pushMessage(320, color);
                pushMessage(321, color);
                pushMessage(322, color);
                pushMessage(323, color);
                return;
            }

            case 9: // '\t'
            {
                int color = packColor(279552, 0, 2);
                pushMessage(324, color);
                pushMessage(325, color);
                pushMessage(326, color);
                pushMessage(327, color);
                return;
            }

            case 10: // '\n'
            {
                int color = packColor(189440, 0, 3);
                pushMessage(328, color);
                pushMessage(329, color);
                pushMessage(330, color);
                pushMessage(331, color);
                return;
            }

            case 11: // '\013'
            {
                int color = packColor(155136, 0, 3);
                pushMessage(332, color);
                pushMessage(333, color);
                pushMessage(334, color);
                pushMessage(335, color);
                pushMessage(336, color);
                pushMessage(337, color);
                return;
            }

            case 12: // '\f'
            {
                int color = packColor(214016, 0, 2);
                pushMessage(338, color);
                pushMessage(339, color);
                pushMessage(340, color);
                return;
            }

            case 13: // '\r'
            {
                int color = packColor(189696, 2, 3);
                if (!hasFlag(9)) {
                    setFlag(9, true);
                    pushMessage(293, color);
                    pushMessage(294, color);
                    pushMessage(295, color);
                }
                pushMessage(341, color);
                pushMessage(342, color);
                pushMessage(343, color);
                pushMessage(344, color);
                return;
            }

            case 14: // '\016'
            {
                int color = packColor(214016, 2, 2);
                pushMessage(345, color);
                pushMessage(346, color);
                pushMessage(347, color);
                pushMessage(348, color);
                break;
            }
        }

    }

    /**
     * First, when bonusTime is below the max level, one message announces that level; only levels
     * 1 to 4 have one. Kind 9 adds a run of messages at a row end unless isLocked. Last, a tile
     * byte that is an action key sets flag 5, which stops setupLevel from pushing undo 137.
     * currentTile must index into compressedBuffer.
     */
    public static final void updateHazards(int kind) {
        int level = getMaxLevel();
        if (bonusTime < level) {
            int color = packColor(214016, 0, 1);
            switch (level) {
                case 1:
                    pushMessage(368, color);
                    break;

                case 2:
                    pushMessage(369, color);
                    break;

                case 3:
                    pushMessage(370, color);
                    break;

                case 4:
                    pushMessage(371, color);
                    break;
            }
        }
        switch (kind) {
            case 9:
                if (isRowEnd(currentTile) && !isLocked) {
                    int color = packColor(214016, 0, 1);
                    pushMessage(372, color);
                    pushMessage(373, color);
                    pushMessage(374, color);
                    pushMessage(375, color);
                    pushMessage(376, color);
                }
                break;
        }

        if (isActionKey(compressedBuffer[currentTile])) setFlag(5, true);
    }

    /**
     * The same three values are tested as level ids in setupLevel and as tile bytes in
     * updateHazards.
     */
    public static final boolean isActionKey(int key) {
        return key == 21 || key == 22 || key == 30;
    }

    /**
     * Only event 31 is tracked. With currentIndex at -1, tracking starts at j if an item is
     * selected. Once started, it stops when j exceeds the start by more than 30, for example start
     * 100, reset at 131.
     */
    public static final void trackSwipe(int i, int j) {
        if (i == 31) {
            if (currentIndex != -1) {
                if (j - currentIndex > 30) currentIndex = -1;
            } else if (isItemSelected) currentIndex = j;
        }
    }

    /**
     * The parameter named System hides java.lang.System inside this method, so any use of that
     * class here needs its full name. Within a case the ifs are independent unless chained with
     * else, so several can fire for one event, in the order written.
     */
    public static final boolean handleEvent(int pX, int pY, int System) {
        // A lost game takes the event matching colorIndex before any per-case handling. setupLevel
        // clears gameLost and resets colorIndex to 1.
        if (gameLost && System == colorIndex) {
            startMove(56, colorIndex);
            return false;
        }
        switch (pX) {
            case 0: // '\0'
                if (pY == 63 && System == 58) setTargetStep(129);
                if (pY == 58 && System == 15) setTargetStep(146);
                if (pY == 15 && System == 58) {
                    setTouchMode(1, 15, -1, -1, -1);
                    setTargetStep(130);
                }
                if (pY == 22 && System == 58) setTargetStep(128);
                if (pY == 58 && System == 22) startMove(56, 22);
                break;

            case 1: // '\001'
                if (!hasFlag(10)) setTargetStep(148);
                else {
                    setTouchMode(3, -1, -1, -1, -1);
                    startTouchHold(60);
                }
                break;

            case 2: // '\002'
                if (pY == 59 && System == 35) setTargetStep(149);
                if (pY == 35 && System == 14) setTargetStep(150);
                if (pY == 14 && System == 17) setTargetStep(151);
                if (pY == 17 && System == 18) setTargetStep(152);
                if ((pY == 18 || pY == 28) && System == 58) startTouchHold(75);
                if (System == 16) startMove(56, 16);
                if (System == 58 && pY == 16) startTouchHold(150);
                // Setting flag 6 here makes setupLevel for level 21 choose moveUnit(62, 58)
                // whatever the max level.
                if (System == 28) {
                    setTargetStep(139);
                    setFlag(6, true);
                }
                break;

            case 3: // '\003'
                if (System == 38) setTargetStep(156);
                if (System == 35 && pY == 38) setTargetStep(157);
                if (System == 36) setTargetStep(159);
                if (System == 27) setTargetStep(163);
                if (System == 58 && pY == 38) setHasPending(true);
                break;

            case 4: // '\004'
                if (System == 58 && pY == 37) {
                    prepareQueue(38, 39);
                    setTargetStep(167);
                }
                break;

            case 5: // '\005'
                if (System == 15) setTargetStep(168);
                if (System == 16) setTargetStep(169);
                if (System == 58) startTouchHold(75);
                break;

            case 6: // '\006'
                if (System == 17) setTargetStep(170);
                else if (System == 16) setTargetStep(171);
                else if (System == 37 && pY == 16) setTargetStep(172);
                else if (System == 27) {
                    if (pY == 37) setTargetStep(173);
                    else setTargetStep(176);
                } else if (System != 58 && System == 18) startMove(56, 18);
                if (System == 58 && pY == 18) startTouchHold(100);
                if (System == 28) {
                    setTargetStep(139);
                    setFlag(6, true);
                }
                break;

            case 20: // '\024'
                if (System == 45) setTargetStep(180);
                // pY is compared with colorIndex, which setupLevel resets to 1. The short hold
                // runs for other pY values except 62.
                if (System == 58 && pY == colorIndex) getTileAt(39, 62);
                else if (System == 58 && pY != 62) startTouchHold(30);
                if (System == 28) {
                    setTargetStep(139);
                    setFlag(6, true);
                }
                break;

            case 21: // '\025'
                if ((pY == 62 || pY == 28) && System == 58) startTouchHold(150);
                if (System == 15) setTargetStep(189);
                if (System == 38) setTargetStep(191);
                if (System == 28) {
                    setTargetStep(139);
                    setFlag(6, true);
                }
                break;

            case 22: // '\026'
                if (System == 17) setTargetStep(196);
                if (System == 14) startMove(57, 14);
                if (System == 20) setTargetStep(199);
                if (System == 19 && pY == 58) setTargetStep(203);
                break;

            case 23: // '\027'
                if (System == 16) setTargetStep(204);
                if (System == 15) setTargetStep(205);
                break;

            case 24: // '\030'
                if (System == 15) setTargetStep(208);
                else if (System >= 16 && System <= 18) setTargetStep(209);
                break;

            case 25: // '\031'
                if (System == 15) setTargetStep(213);
                if (System == 28) {
                    setTargetStep(139);
                    setFlag(6, true);
                }
                break;

            case 26: // '\032'
                if (System == 17) setTargetStep(214);
                if (System == 15) setTargetStep(215);
                if (System == 16) setTargetStep(216);
                if (System == 18) {
                    if (chainFlag) setTargetStep(218);
                    else setTargetStep(220);
                }
                break;

            case 27: // '\033'
                // While comboArmed is set, each matched combo step returns true at once, so no
                // later check runs. This is the only path on which handleEvent returns true.
                // handleKeyUp clears comboArmed.
                if (comboArmed) {
                    if (pY == 58 && System == 17) {
                        // colorShift restarts only at this first combo step. An event sequence
                        // that skips it continues the earlier count.
                        colorShift = 0;
                        findSlot(17, (byte) 0, (byte) 4, 16, 0, 6);
                        return true;
                    }
                    if (pY == 17 && System == 16) {
                        findSlot(16, (byte) 0, (byte) 4, 15, 0, 6);
                        return true;
                    }
                    if (pY == 16 && System == 15) {
                        findSlot(15, (byte) 0, (byte) 4, 18, 0, 6);
                        return true;
                    }
                    if (pY == 15 && System == 18) {
                        // Worked example of 20 - (colorShift << 1), with events arriving as 18,
                        // 24, 23, 22 and then 24, 23, 22 repeated. The markers get 20, 20, 20, 18,
                        // then 16, 16, 14, then 12, 12. The next 22 finds colorShift at 5 and ends
                        // the combo, so the value never drops below 12.
                        findSlot(18, (byte) 0, (byte) 4, 24, 0, 20 - (colorShift << 1));
                        return true;
                    }
                    if (System == 24) {
                        paintMarker(24, 23, 0, 20 - (colorShift << 1));
                        return true;
                    }
                    if (System == 23) {
                        paintMarker(23, 22, 0, 20 - (colorShift << 1));
                        colorShift++;
                        return true;
                    }
                    if (System == 22) {
                        // The test is >= 4 rather than == 4 because colorShift rises by two per
                        // loop, once at 23 and once here. This branch therefore sees only 1, 3 and
                        // 5.
                        if (colorShift >= 4) {
                            paintMarker(22, 58, 2, 6);
                            releaseAll();
                        } else {
                            paintMarker(22, 24, 0, 20 - (colorShift << 1));
                            colorShift++;
                        }
                        return true;
                    }
                    if (pY == 22 && System == 58) setTouchMode(0, -1, -1, -1, -1);
                } else {
                    if (System == 58 && pY == 63) setTargetStep(221);
                    if (System == 15) setTargetStep(222);
                    if (System == 19 && pY == 58) setTargetStep(224);
                }
                break;

            case 30: // '\036'
                if (System == 15) setTargetStep(225);
                if (System == 28) {
                    setTargetStep(227);
                    // Unlike the other cases that handle 28, this pushes undo 139 and sets flag 6
                    // only once, and only when the max level is at least 2. Below that the flag
                    // stays clear.
                    if (!hasFlag(6) && getMaxLevel() >= 2) {
                        pushUndo(139);
                        setFlag(6, true);
                    }
                }
                break;

            case 31: // '\037'
                if (pY == 62) setTargetStep(229);
                if (System == 28) setTargetStep(230);
                break;

            case 32: // ' '
                if (System == 15 && pY == 58) setTargetStep(237);
                if (System == 16) setTargetStep(241);
                break;

            case 33: // '!'
                if (System == 17) setTargetStep(242);
                if (System == 15) setTargetStep(243);
                break;

            case 34: // '"'
                if (System == 15) setTargetStep(249);
                if (System == 38) setTargetStep(251);
                break;

            case 35: // '#'
                if (System == 35 && pY == 58) setTargetStep(253);
                if (System == 38) setTargetStep(255);
                if (System == 15) setTargetStep(256);
                break;

            case 36: // '$'
                if (System == 28) {
                    setTargetStep(139);
                    setFlag(6, true);
                }
                break;

            case 37: // '%'
                if (System == 35) setTargetStep(263);
                else if (System == 36 || System == 37) setTargetStep(264);
                break;
        }
        return false;
    }
}
