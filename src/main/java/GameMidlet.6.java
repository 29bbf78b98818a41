import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
    public static int initialDelay = 70;
    public static int keyReleased;
    public static int chapterId;
    public static int stageId;
    public static int screenMode;
    public static int zoomLevel;
    public static int foundEntry;
    public static boolean unlockAll;
    public static int[] unlockMasks;
    public static int selectedOption;
    public static int zoomTarget;
    public static int moveDeadline;
    public static int screenState;
    public static int collectedCount;
    public static boolean flagT;
    public static int menuCursor;
    public static int hintCount;
    public static int shakeTime;
    public static int effectX;
    public static int effectY;
    public static int effectTime;
    public static int effectType;
    public static boolean isEditing;
    public static int jumpX;
    public static int jumpY;
    public static boolean markerVisible;
    public static boolean isBlocked;
    public static boolean bossStage;
    public static int fireX;
    public static int fireY;
    public static boolean strikeArmed;
    public static int strikeX;
    public static int strikeY;
    public static int strikeCountdown;
    public static int[] stageScreens;
    public static int medal;
    public static int goldScore;
    public static int silverScore;
    public static int bronzeScore;
    public static int previousScore;
    public static int shotTargetX;
    public static int shotTargetY;
    public static int shotStartTick;
    public static boolean shotLarge;
    public static int shieldLevel;
    public static int weaponLevel;
    public static int pickupTick;
    public static int pickupType;
    public static int clearedStages;
    public static boolean resultsReady;
    public static int finishedLevel;
    public static int finishedStage;
    public static boolean continueStage;
    public static boolean levelAdvanced;
    public static boolean allCleared;
    public static String unlockedText;
    public static int moveSpeed;
    public static int runSpeed;
    public static int targetStep;
    public static int objectiveFlags;
    public static int objectiveTarget;
    public static int objectiveMarker;
    public static int timerStart;
    public static int timerEnd;
    public static int routeProgress;
    public static int routeTick;
    public static int routeDuration;
    public static final int[] pathNodes;
    public static final int[] pathX;
    public static final int[] pathY;
    public static int historyTick;
    public static final int[] historyIds;
    public static int optionFlags;
    public static final int shadowOffset;
    public static int pendingX;
    public static int pendingY;
    public static boolean restartRequested;

    public static final void selectUnitsInRange(int col, int row, int limit)
    {
        int range;
        // Radii are fixed point with 16384 per unit, giving 9, 15 and 21 units.
        if (limit == 0) range = 0x24000;
        else if (limit == 1) range = 0x3c000;
        else range = 0x54000;

        // The strike is tested at twice the radius. When its countdown runs out it fires three
        // effects, is disarmed through strikeX = -1, and the unit scan below uses the doubled
        // radius.
        if (strikeX != -1 && strikeArmed && limit != 1
            && isInCircle(col, row, strikeX, strikeY, range << 1)) {
            strikeCountdown--;
            if (strikeCountdown <= 0) {
                spawnEffectAt(strikeX - 6 * 16384, strikeY - 3 * 16384, false);
                spawnEffectAt(strikeX + 6 * 16384, strikeY + 3 * 16384, false);
                spawnEffectAt(strikeX, strikeY, false);
                strikeX = -1;
                range <<= 1;
            }
        }

        // Limit 1 skips both the strike and the unit scan.
        if (limit != 1) {
            int unit = 32;
            // Visits all 32 unit slots, from 31 down to 0.
            while (--unit >= 0) {
                byte owner = cellTypeIndex[unit];
                if (cellFlags[unit] == -1
                    && owner != currentPlayer
                    && cellKind[owner] != 5
                    && !hasFlagB(unit, 8)
                    && isInCircle(col, row,
                                  cellX[unit], cellY[unit], range)) {
                    // A kind-3 owner needs two hits. The first only sets flag 16384; a later hit,
                    // or any hit at limit 2, orders the move.
                    if (cellKind[owner] == 3) {
                        if (hasFlag(owner, 16384) || limit == 2) {
                            orderMove(unit, col, row, true);
                        } else {
                            setFlag(owner, 16384, true, false);
                        }
                    } else {
                        orderMove(unit, col, row, true);
                    }
                }
            }
        }
    }

    public static final void drawStatusBar()
    {
        if (screenState > 0) {
            Graphics graphics = screenGraphics;
            // Frame 25 is used once any weapon level is held.
            int frame = weaponLevel > 0 ? 24 + 1 : 24;
            drawFrame(graphics, frame, 7, 8);
            drawText(1, levelName, 16, 7, 6);
        }
    }

    public static final void drawShot(Graphics graphics, int cameraOffsetX, int cameraOffsetY) {
        if (shotStartTick == -1) {
            return;
        }
        int unit;
        if ((unit = activeUnit) == -128) {
            return;
        }
        int startX = cellX[unit] + (dxTable[unit] << 2);
        int startY = cellY[unit] + (dyTable[unit] << 2) + shadowOffset;
        int elapsed;
        // the shot flies for 8 ticks along an arc, then hits
        if ((elapsed = currentTick - shotStartTick) < 8) {
            // elapsed << 8 >> 3 equals elapsed * 32, so the angle argument runs 0, 32, … 224
            // across the 8 ticks.
            int lift = -sinMul(elapsed << 8 >> 3, 49152);
            int x = lerp(startX, shotTargetX, elapsed, 8);
            int y = lift + lerp(startY, shotTargetY, elapsed, 8);
            int screenX = fromFixed(x) - cameraOffsetX;
            // Drawn 6 pixels above the path, as a 3x3 square centred on the point.
            int screenY = fromFixed(y) - cameraOffsetY - 6;
            setColor(graphics, 1118481);
            fillRect(graphics, screenX - 1, screenY - 1, 3, 3);
            return;
        }
        spawnEffectAt(shotTargetX, shotTargetY, shotLarge);
        shakeScreen();
        // A large shot passes limit 1, so selectUnitsInRange neither ticks the strike nor moves
        // units for it.
        selectUnitsInRange(shotTargetX, shotTargetY, shotLarge ? 1 : 0);
        endShot();
    }

    public static final void collectPickup(int x, int y) {
        int tileX = toTile(x);
        int tileY = toTile(y);
        byte type;
        // Because && binds tighter than ||, only the shield and weapon cases need a nonzero type
        // and screenState > 0. Type 29 is taken whenever difficulty2 != 2, and type 42 only when
        // screenState > 3.
        if ((type = getTileType(tileX, tileY)) != 0 && screenState > 0 && (type == 25 && shieldLevel < 3 || type == 26 && weaponLevel < 3)
                || type == 29 && difficulty2 != 2 || screenState > 3 && type == 42) {
            if (type == 25) {
                spawnParticles((byte) 8, tileCenter(tileX), tileCenter(tileY));
                // A shield pickup always fills the shield to 3. The weapon pickup below raises the
                // level one step, capped at 3.
                setPower(3, false);
                // The tile is replaced so the same pickup cannot be collected twice.
                setTile(tileX, tileY, (byte) 49, true);
                pushHistory(100);
            } else if (type == 26) {
                spawnParticles((byte) 8, tileCenter(tileX), tileCenter(tileY));
                setPower(minOf(weaponLevel + 1, 3), true);
                setTile(tileX, tileY, (byte) 50, true);
                pushHistory(101);
            } else if (type == 29) {
                spawnParticles((byte) 8, tileCenter(tileX), tileCenter(tileY));
                baseTick = currentTick;
                setTile(tileX, tileY, (byte) 53, false);
                showPopup(tileCenter(tileX), tileCenter(tileY), (byte) 1);
            } else if (type == 42) {
                spawnParticles((byte) 9, tileCenter(tileX), tileCenter(tileY));
                addScore(100);
                setCollectedCount(collectedCount + 1);
                setTile(tileX, tileY, (byte) 55, false);
                showPopup(tileCenter(tileX), tileCenter(tileY), (byte) 3);
                onKeyCollected();
            }
            onPickup();
            pickupTick = currentTick;
            pickupType = type;
        }
    }

    public final void updateFrame2()
    {
        tickGame();
        // With doubleTick set, two logic steps run per frame.
        if (doubleTick) tickGame();
    }

    private static void tickGame()
    {
        boolean flag = isPaused2;
        isPaused2 = autoMode || autoAim || hasMoreInput;
        // Advancing baseTick here offsets the objective clock (currentTick - baseTick in
        // updateHold) while auto, auto-aim or extra input is active.
        if (isPaused2 && baseTick >= 0) baseTick++;
        if (isPaused2 != flag) refreshScene();
        if (dialogOpen) return;
        if (!flagT && targetStep != -1) {
            confirmPending = false;
            setPendingKey(74);
        } else {
            if (getElapsedTicks() > 4 * 50) currentTick++;
            frameTime++;
            if (bgIndex != -1) flushPendingTap();
            if (currentTick == moveDeadline) resetMoveTimer();
            // Captured before the updates, so auto-aim and scrolling use the unit that was active
            // at the start of the frame.
            int unit = activeUnit;
            if (autoAim || autoMode) {
                boolean wasAutoMode = autoMode;
                updateAuto();
                if (autoAim)
                    updateSlot
                        (currentPlayer, unit,
                         cellX[unit] + cosMul(currentTick, 2),
                         cellY[unit] + sinMul(currentTick, 2));
                if (!autoAim || animState == 3) {
                    updateUnits(wasAutoMode);
                    updateAllUnits();
                }
            } else {
                if (!flagT) {
                    updateHold();
                    trackSwipe(compressedBuffer[currentLevel], currentTick);
                }
                // Input handling can open a dialog, and the rest of the frame must not run beneath
                // it.
                if (dialogOpen) return;
                updateInput();
                updateUnits(false);
                updateAllUnits();
                // Checked again because unit updates can open a dialog too.
                if (dialogOpen) return;
                scrollToUnit(unit);
                if (isAttacking) {
                    moveSpeed = 2 * TILE_SIZE;
                    updateSelection();
                } else moveSpeed = TILE_SIZE;
                // Integer division truncates. For example, a moveSpeed of 12 gives a runSpeed of
                // 14.
                runSpeed = moveSpeed * 7 / 6;
                if (strikeX != -1 && strikeArmed) updateStrike();
                updateProjectiles();
                updateEffects();
                updateEnemies();
                if (entryCount > 0 && activeUnit != -1) {
                    findEntry(cellX[activeUnit], cellY[activeUnit], 9 * 16384);
                    menuOpen = foundEntry;
                    // Entries 27 and 28 (gate and depot) only set proximity flags and never reach
                    // onAction.
                    boolean atGate = menuOpen == 27;
                    setNearGate(atGate);
                    boolean atDepot = menuOpen == 28;
                    setNearDepot(atDepot && cellRange[currentPlayer] < 6);
                    if (canFire) {
                        fireX = targetX;
                        fireY = targetY;
                    } else if (canJump) {
                        jumpX = targetX;
                        jumpY = targetY;
                    }
                    // onAction is skipped while flagT is set and when no entry is within the
                    // 9-unit radius.
                    if (!flagT && menuOpen != -1 && !atGate && !atDepot)
                        onAction(compressedBuffer[currentLevel], menuOpen);
                }
            }
        }
    }

    public static boolean hasSelectionState()
    {
        return gridZ != 0;
    }

    public static boolean isRunning()
    {
        return isPaused2;
    }

    public static void resetFlags()
    {
        if (isPaused2) {
            isLocked = false;
            firePressed = true;
        }
    }

    public static boolean isTargeting()
    {
        return canJump || canFire;
    }

    public final boolean canUndoMove()
    {
        if (isTargeting())
            return false;
        return lastSlot > -1;
    }

    public static void cancelAction()
    {
        if (dialogOpen || animating) return;
        if (canJump) {
            // Unlike cancelAllActions, a unit with flag 32 keeps its pending jump or fire. No undo
            // step is popped in that case either.
            if (!hasFlagB(activeUnit, 32)) cancelJump();
        } else if (canFire) {
            if (!hasFlagB(activeUnit, 32)) cancelFire();
        } else if (lastSlot > -1) {
            // lastSlot of -1 means the undo stack is empty. Pop the newest step and reapply it as
            // the target step.
            int i = achievementIds[lastSlot];
            setTargetStep(i);
            lastSlot--;
        }
    }

    public static void cancelAllActions()
    {
        if (dialogOpen || animating) return;
        if (canJump) cancelJump();
        else if (canFire) cancelFire();
        else if (lastSlot > -1) {
            int i = achievementIds[lastSlot];
            setTargetStep(i);
            lastSlot--;
        }
    }

    public static void loadSlot()
    {
        int i = getCumulativeLength(stageId);
        // dataC maps the stage index found for stageId to its first level.
        currentLevel = dataC[i];
    }

    public final void resetState2()
    {
        clearFlags();
        resetCamera();
    }

    public static void resetSelection()
    {
        pendingX = -1;
        pendingY = -1;
        resetSelection3();
        clearKeys();
    }

    public static void clearSelectionState()
    {
        resetSelection3();
        clearKeys();
    }

    public static void clearFlags()
    {
        clearEffects();
        burnTime = 0;
    }

    public static void resetCounter()
    {
        repeatCount = 0;
    }

    public static void lockInput()
    {
        isLocked = true;
    }

    public static void resetAndSleep()
    {
        resetSelection3();
        sleepFor(1000);
    }

    public static boolean isAvailable()
    {
        return true;
    }

    public static boolean isMidStageLevel()
    {
        return isMidStage();
    }

    public static boolean isLevelComplete()
    {
        return levelComplete;
    }

    public static void clearContinueStage()
    {
        continueStage = false;
    }

    public final void requestRestart()
    {
        resetSelection3();
        clearKeys();
        restartRequested = true;
    }

    public final void showStageScreen()
    {
        resetSelection3();
        clearKeys();
        int i = getCumulativeLength(stageId);
        showScreen(stageScreens[i]);
    }

    public static void resetProgress()
    {
        levelStarted = false;
        levelComplete = false;
        currentLevel = 0;
        clearedStages = 0;
        bestScore = 0;
        optionFlags = 0;
        stageId = 0;
        chapterId = 0;
    }

    public static void restartStage()
    {
        // Jumps back to the first level of the current level's stage.
        currentLevel = dataC[getStageOfLevel(currentLevel)];
        int stage;
        stageId = getStageId(stage = getStageOfLevel(currentLevel));
        chapterId = getStageChapter(stage);
    }

    public static void setExitPending()
    {
        exitPending = true;
    }

    public static void buildUnlockedText()
    {
        String title = getText(32);
        textBuffer.setLength(0);
        textBuffer.append(title);
        textBuffer.append('|');
        int shownChapters = 0;
        for (int stage = 0; stage < slotCount; stage++) {
            // gridZ holds the stages newly unlocked by the last completeLevel call.
            if ((gridZ & 1 << stage) != 0) {
                int chapter = getStageChapter(stage);
                // Several stages can share a chapter. shownChapters makes each chapter name appear
                // once, and chapters must stay below 32.
                if ((shownChapters & 1 << chapter) == 0) {
                    textBuffer.append(getText(349 + chapter));
                    textBuffer.append('|');
                    shownChapters |= 1 << chapter;
                }
            }
        }
        unlockedText = textBuffer.toString();
    }

    public static void completeLevel()
    {
        resultsReady = true;
        finishedLevel = currentLevel;
        int stage;
        finishedStage = stage = getStageOfLevel(finishedLevel);
        levelComplete = true;
        gridZ = 0;
        if (isLastLevelOfStage(finishedLevel)) {
            onStageCleared(stage);
            // Unlocked stages are kept as one bit per stage before and after the clear, so
            // slotCount must not exceed 32.
            int unlockedBefore = 0;
            int count = slotCount;
            while (--count >= 0) {
                if (!isStageLocked(count)) {
                    unlockedBefore |= 1 << count;
                }
            }
            // This is tested before the finished stage's bit is added, so allCleared reflects
            // progress before this clear. isGameJustFinished relies on that.
            if (clearedStages < 32767 && clearedStages >= 0) {
                allCleared = false;
            } else {
                allCleared = true;
            }
            int clearedStage = getStageOfLevel(finishedLevel);
            clearedStages |= 1 << clearedStage;
            int unlockedAfter = 0;
            int remaining = slotCount;
            while (--remaining >= 0) {
                if (!isStageLocked(remaining)) {
                    unlockedAfter |= 1 << remaining;
                }
            }
            // stages that became playable with this clear
            gridZ = ~unlockedBefore & unlockedAfter;
            // Take the first unlocked stage not yet cleared. With none left, the stage just
            // cleared is replayed from its first level.
            int nextStage = -1;
            for (int candidate = 0; candidate < slotCount; candidate++) {
                if (!isStageLocked(candidate) && !isStageCleared(candidate)) {
                    nextStage = candidate;
                    break;
                }
            }
            if (nextStage == -1) {
                nextStage = clearedStage;
            }
            // dataC is indexed by stage and holds that stage's first level, which isMidStage and
            // restartStage also assume.
            currentLevel = dataC[nextStage];
        } else {
            // Inside a stage, levels advance in order and wrap to 0 after levelCount - 1.
            currentLevel = (currentLevel + 1) % levelCount;
            previousScore = levelScore;
        }
        stageId = getLevelStageId(currentLevel);
        continueStage = isMidStage();
        if (unlockAll) {
            continueStage = true;
        }
        levelAdvanced = true;
        chapterId = getLevelChapter(currentLevel);
        // Medals change only when a stage ends, and the thresholds are strict. A score equal to
        // goldScore earns silver.
        if (isLastLevelOfStage(finishedLevel)) {
            if (levelScore > goldScore) {
                medal = 3;
                return;
            }
            if (levelScore > silverScore) {
                medal = 2;
                return;
            }
            if (levelScore > bronzeScore) {
                medal = 1;
                return;
            }
            medal = 0;
        }
    }

    public static void refreshStage()
    {
        stageId = getLevelStageId(currentLevel);
        chapterId = getLevelChapter(currentLevel);
        levelAdvanced = false;
    }

    public static boolean shouldContinueStage()
    {
        return continueStage;
    }

    public static boolean isLevelAdvanced()
    {
        return levelAdvanced;
    }

    public static boolean isGameJustFinished()
    {
        // True only on finishing the last level of stage 9 while clearedStages was still below
        // 32767 before that clear.
        if (isLastLevelOfStage(finishedLevel) && finishedStage == 9 && !allCleared) {
            return true;
        }
        return false;
    }

    public static boolean hasResults()
    {
        return resultsReady;
    }

    public static boolean isCurrentStageLocked()
    {
        int stage;
        return isStageLocked(stage = getCumulativeLength(stageId));
    }

    public static final boolean isStageLocked(int stage)
    {
        int mask;
        // high flag set: every listed stage must be cleared, else any one of them
        int requireAll = ((mask = unlockMasks[stage]) & 0x10000000) != 0 ? 1 : 0;
        // With the flag stripped, the rest is a stage bitmask. For example, 0x10000006 needs
        // stages 1 and 2 both cleared, 0x6 needs either one, and a zero mask never locks.
        int required = mask & 0xefffffff;
        if (requireAll != 0) {
            if ((clearedStages & required) != required) {
                return true;
            }
            return false;
        }
        if (required != 0 && (clearedStages & required) == 0) {
            return true;
        }
        return false;
    }

    public static final boolean isStageCleared(int stage)
    {
        if ((clearedStages & 1 << stage) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isMidStage()
    {
        int count = slotCount;
        while (--count >= 0) {
            // Returns false only when currentLevel is the first level of some stage.
            if (dataC[count] == currentLevel) {
                return false;
            }
        }
        return true;
    }

    public static final void markHoldStart()
    {
        historyTick = currentTick;
        historyCount = 0;
    }

    public static final void updateHold()
    {
        int diff
            = baseTick == -1 ? 0 : currentTick - baseTick;
        int dragLimit = AppTHQswcw.dragX;
        boolean reached = false;
        boolean flag = false;
        if (cancelled) {
            reached = true;
            flag = true;
        } else if (baseTick != -1) {
            int elapsed = currentTick - cameraY;
            // cameraY serves here as a timestamp, refreshed once more than 20 ticks have passed.
            if (elapsed > 20) cameraY = currentTick;
            int unit = activeUnit;
            if (difficulty2 == 1) {
                // Mode 1 completes when the active unit comes within 98304 (6 units) of the
                // marker.
                if (isInCircle(cellX[unit], cellY[unit], slotA,
                               slotB, 98304)) {
                    reached = true;
                    flag = true;
                }
            } else if (difficulty2 == 2) {
                // In mode 2, lasting until the limit counts as reached, with flag false.
                if (diff >= dragLimit) {
                    reached = true;
                    flag = false;
                }
                // Straying beyond 18 units from the marker holds the clock by advancing baseTick.
                // The pageDelay message is repeated at most once per 100 ticks.
                if (!isInCircle
                        (cellX[unit], cellY[unit], slotA,
                         slotB, 294912)) {
                    baseTick++;
                    if (currentTick - armorLevel > 100) {
                        pushHistory(pageDelay);
                        armorLevel = currentTick;
                    }
                }
            } else if (difficulty2 == 3 && bombs <= 0) {
                reached = true;
                flag = true;
            }
        }
        if (reached) restoreState(diff, dragLimit, flag);
        else if (difficulty2 != 2 && difficulty2 != 0
                 && diff >= dragLimit) {
            handleCommand(0);
            return;
        }
        if (difficulty2 == 0) startGame2();
    }

    public static final void setSelectedOption(int option)
    {
        AppTHQswcw.selectedOption = option;
    }

    public static final void pauseGame()
    {
        setPaused(true);
    }

    public static final void setSelectedItem(int item)
    {
        AppTHQswcw.selectedItem = item;
    }

    public static final void updateBestScore(int score)
    {
        if (AppTHQswcw.bestScore < score) {
            AppTHQswcw.bestScore = score;
        }
    }

    public static final int getBestScore()
    {
        return bestScore;
    }

    public static final boolean isOptionSet(int option)
    {
        if ((optionFlags & 1 << option) != 0) {
            return true;
        }
        return false;
    }

    public static final void setOption(int option, boolean enabled)
    {
        if (enabled) {
            optionFlags |= 1 << option;
            return;
        }
        optionFlags &= ~(1 << option);
    }

    public static final void showHint()
    {
        hintVisible = true;
    }

    public static final void showMarker()
    {
        markerVisible = true;
    }

    public static final void armStrike()
    {
        strikeArmed = true;
    }

    // packs three values: high from bit 8, mid from bit 2, low in the lowest bits
    public static final int packCell(int high, int low, int mid)
    {
        // low must fit in 2 bits and mid in 6 bits, or they spill into the next field. For
        // example, packCell(1, 2, 3) = 2 | 12 | 256 = 270.
        return low | mid << 2 | high << 8;
    }

    public static final int allocateAtTileDefault(int tile, int owner)
    {
        return allocateAtTile(tile, owner, (byte) 0);
    }

    public static final int allocateAtTile(int tile, int owner, byte kind)
    {
        findTileIndex(tile, false);
        return allocateBlock(targetX, targetY, owner, kind);
    }

    public static final void setCharWidth(int index, byte width)
    {
        // Accepts indexes 0 through 16 inclusive and silently ignores the rest.
        if (index >= 0 && index <= 16) {
            charWidths[index] = width;
            return;
        }
    }

    public static final void setObjectiveTarget(int target)
    {
        AppTHQswcw.objectiveTarget = target;
    }

    public static final void pushUndo(int step)
    {
        // The undo stack holds at most 11 steps (slots 0 to 10). When it is full the step is
        // dropped, but the refresh and history entry still happen.
        if (lastSlot < 10) {
            lastSlot++;
            achievementIds[lastSlot] = step;
        }
        refreshScene();
        pushHistory(97);
    }

    public static final void pushHistory(int id)
    {
        // shift older entries back, dropping anything beyond slot 7
        for (int index = historyCount - 1; index >= 0; index--) {
            if (index < 7) {
                historyIds[index + 1] = historyIds[index];
            }
        }
        // historyCount counts every push and can exceed 8, while only the newest 8 ids are kept.
        historyCount++;
        historyIds[0] = id;
    }

    public static final void beginMove(int x, int y)
    {
        animState = 0;
        beginMoveTo(x, y, true);
    }

    public static final void hideHint()
    {
        hintVisible = false;
    }

    public static final void hideMarker()
    {
        markerVisible = false;
    }

    public static final void spawnEffectAtTile(int tileX, int tileY)
    {
        spawnEffectAt(tileCenter(tileX), tileCenter(tileY), false);
    }

    public static final void setTargetStep(int step)
    {
        AppTHQswcw.targetStep = step;
        applyTargetStep();
    }

    public static final void startRouteNormal(int from, int to)
    {
        startRoute(from, to, 6);
    }

    public static final void startRoute(int from, int to, int speed)
    {
        autoMode = true;
        setTarget(from);
        // Point 58 gets the offset, shifted left by 2, added on top of its position. The same
        // applies at the route end.
        if (from == 58) {
            targetX += offsetX << 2;
            targetY += offsetY << 2;
        }
        int startX = targetX;
        int startY = targetY;
        setTarget(to);
        if (to == 58) {
            targetX += offsetX << 2;
            targetY += offsetY << 2;
        }
        int endX = targetX;
        int endY = targetY;
        AppTHQswcw.routeStart = from;
        AppTHQswcw.routeEnd = to;
        // Integer arithmetic, for example speed 6 and distance 100: 6 * 100 * 24 / 100 / 12 = 12
        // ticks. Very short routes can get 0.
        int duration = speed * distance(fromFixed(endX), fromFixed(startX), fromFixed(endY), fromFixed(startY)) * 24 / 100 / 12;
        startRouteAnim(currentTick, duration, startX, startY, endX, endY);
        refreshScene();
    }

    public static final void resetCell(int cell)
    {
        setCell(cell, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public static final void setBonusTimer(int timer)
    {
        AppTHQswcw.bonusTimer = timer;
    }

    public static final void selectTile(int tileIndex)
    {
        findTileIndex(tileIndex, false);
        removeEntry(tileIndex, targetX, targetY);
    }

    public static final void setTouchMode(int index, int type, int x, int y,
                                          int hp)
    {
        clearSelection();
        // The mode-2 path is cleared when leaving that mode, before the new mode is stored.
        if (AppTHQswcw.difficulty2 == 2) clearPath();
        AppTHQswcw.difficulty2 = index;
        AppTHQswcw.pageY = type;
        AppTHQswcw.enemyCount = x;
        AppTHQswcw.drawCount = y;
        AppTHQswcw.pageDelay = hp;
    }

    public static final void setCancelled(boolean value)
    {
        cancelled = value;
    }

    public static final void startObjective(int seconds)
    {
        prepareObjective();
        baseTick = currentTick;
        // Ticks run at 100 per 6 seconds. For example, 30 seconds gives 500 ticks.
        dragX = seconds * 100 / 6;
        cancelled = false;
        if (difficulty2 == 1) {
            // The previous marker block is released before a new one is allocated.
            if (objectiveMarker != -1) {
                clearBlock(objectiveMarker);
            }
            setTarget(pageY);
            objectiveMarker = allocateBlock(targetX, targetY - 1, -1, (byte) 2);
            slotA = targetX;
            slotB = targetY;
        } else if (difficulty2 == 2) {
            if (pageY != -1) {
                setupPath(pageY, enemyCount);
            }
            setTarget(drawCount);
            objectiveMarker = allocateBlock(targetX, targetY - 1, -1, (byte) 2);
            slotA = targetX;
            slotB = targetY;
            armorLevel = currentTick;
        } else if (difficulty2 == 4 && pageY != -1) {
            if (objectiveMarker != -1) {
                clearBlock(objectiveMarker);
            }
            setTarget(pageY);
            objectiveMarker = allocateBlock(targetX, targetY - 1, -1, (byte) 2);
            slotA = targetX;
            slotB = targetY;
        }
        pushHistory(99);
    }

    public static final void setupPath(int first, int last)
    {
        // The node range is inclusive, so 5 to 8 gives 4 nodes. Slots at or past count, and nodes
        // whose tile is not found, are set to -1. Anything past 32 nodes is ignored.
        int count = last - first + 1;
        int slot = 32;
        while (--slot >= 0) {
            if (slot < count) {
                int node;
                findTileIndex(node = first + slot, true);
                if (targetX != -1) {
                    pathNodes[slot] = node;
                    pathX[slot] = targetX;
                    pathY[slot] = targetY;
                    continue;
                }
            }
            pathNodes[slot] = -1;
        }
        // isAttacking doubles moveSpeed in tickGame.
        isAttacking = true;
    }
}
