import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
    public static Graphics graphics;
    public static final int[] sineTable = new int[129];
    public static short[] textOffsets;
    private static String resourceName;
    public static int steeringMode;
    public static int nextState;
    public static int tileCount;
    public static final int maxEntities;
    public static int entityCount;
    public static byte[] missionTypes;
    public static int playerTeam;
    public static final byte[] eventEntity;
    public static final byte[] teamRank;
    public static final int[] eventAngle;
    public static final int[] linkedEntity;
    public static final int[] entityAngle;
    public static final int[] entitySpeed;
    public static final int[] entityTimer;
    public static int facingX;
    public static int facingY;
    public static int turnStartTime;
    public static int aimAngle;
    public static int coneLeftX;
    public static int coneLeftY;
    public static int coneRightX;
    public static int coneRightY;
    public static int lockedTarget;
    public static int dropX;
    public static int dropY;
    public static int dropSprite;
    public static int dropStartFrame;
    public static boolean dropActive;
    public static boolean dropDescending;
    public static int dropKind;
    public static boolean cargoReleased;
    public static int enemyHits;
    public static int playerHits;
    public static boolean hudVisible;
    public static boolean dropSkipIntro;
    public static int lastTurnDirection;
    public static boolean specialAvailable;
    public static boolean specialPromptShown;
    public static boolean specialTriggered;
    public static boolean specialActive;
    public static boolean specialUsed;
    public static int specialTarget;
    public static int specialX;
    public static int specialY;
    public static int specialStartFrame;
    public static boolean secondaryAvailable;
    public static boolean secondaryPromptShown;
    public static boolean secondaryTriggered;
    public static boolean secondaryUsed;
    public static int secondaryX;
    public static int secondaryY;
    public static boolean crashVisible;
    public static int crashX;
    public static int crashY;
    public static int crashState;
    public static int crashFrame;
    public static final byte[] hitPoints;
    public static char[] scoreChars;
    public static int scoreFlashFrame;
    public static int lastScoreGain;
    public static int[] bestScores;
    public static int starRating;
    public static int continueCount;
    public static byte multiplier;
    public static int healthPips;
    public static int alertLevel;
    public static int recordValue;
    public static String recordText;
    public static int savedScore;
    public static int swapCountdown;
    public static int shotX;
    public static int shotY;
    public static int shotFrame;
    public static boolean heavyShot;
    public static int heavyShotFrame;
    public static String ammoText;
    public static int lightAmmo;
    public static int heavyAmmo;
    public static int lossCount;
    public static int missionIndex;
    public static int missionCount;
    public static int objectiveCount;
    public static int resultTimer;
    public static boolean resultShown;
    public static int scoringMode;
    public static int zoneX;
    public static int zoneY;
    public static int pointX;
    public static int pointY;
    public static boolean bonusAvailable;

    // Angles use 512 steps per full turn.
    public static final void updateAim() {
        int entity = playerEntity;
        int keys;
        int direction;
        if ((direction = steerDirection(keys = readKeys(false))) != 0) {
            if (steeringMode == 1) {
                direction = -direction;
            }
            // Reversing direction snaps the aim to the current heading, so the lag starts again
            // from there.
            if (direction != lastTurnDirection) {
                aimAngle = entityAngle[playerEntity];
            }
            lastTurnDirection = direction;
            int keyTime;
            int holdStart;
            // A key event newer than the stored start begins a new hold, which resets the turn
            // acceleration.
            if ((keyTime = lastKeyEventTime()) > turnStartTime) {
                turnStartTime = holdStart = currentKeyTime();
            } else {
                holdStart = turnStartTime;
            }
            // turning speeds up the longer the key is held
            int step = sinScaled(90 * min(currentTime() - holdStart, 600) / 600, 25);
            // Angles use 512 steps per turn. The + binds tighter than &, so the whole sum is
            // masked, and adding 512 first keeps it non-negative before the wrap into 0..511.
            turnEntity(0, entity, 512 + entityAngle[entity] + direction * step & 0x1ff);
        }
        boolean narrow = hasStatus(entity, 1);
        int angle = entityAngle[playerEntity];
        if (aimAngle != angle) {
            // The aim lags behind the heading by at most 20 steps per call when narrow and 10 when
            // no target is locked. With a locked target the step is 0, so the aim stays where it
            // is until the heading comes back to it.
            int maxStep = narrow ? 20 : lockedTarget == -1 ? 10 : 0;
            if (abs(angle - aimAngle) <= maxStep) {
                aimAngle = angle;
            } else {
                // The catch-up step follows the last turn direction, not the shorter way round.
                aimAngle = 512 + aimAngle + (lastTurnDirection > 0 ? maxStep : -maxStep) & 0x1ff;
            }
        }
        // The half widths are 21 when narrow and 42 otherwise.
        int halfWidth = (narrow ? 42 : 85) >> 1;
        coneLeftX = cosScaled(aimAngle - halfWidth, 245760);
        coneLeftY = sinScaled(aimAngle - halfWidth, 245760);
        coneRightX = cosScaled(aimAngle + halfWidth, 245760);
        coneRightY = sinScaled(aimAngle + halfWidth, 245760);
    }

    public static int optionCount() {
        return 2;
    }

    public static String getMenuText(int index) {
        return getText(23 + index);
    }

    public static void showInfoDialog() {
        showDialog(2, getText(82), getText(75), true);
    }

    public static void openPauseMenu() {
        setPaused(false);
        openMenu(menuSelection, 7, true);
        addMenuItem(0, 1, getText(82), null, false);
        refreshMenu();
    }

    public static final void drawAimIndicator(int offsetX, int offsetY) {
        if (isHudHidden()) {
            return;
        }
        int entity = playerEntity;
        int worldX = entityX[entity];
        int worldY = entityY[entity];
        Graphics g = AppTHQswcw.graphics;
        int screenX = toScreen(worldX) - offsetX;
        int screenY = toScreen(worldY) - offsetY;
        int centerX = screenX;
        // The centre sits 6 pixels above the unit's position.
        int centerY = screenY - 6;
        boolean narrow = hasStatus(entity, 1);
        int angle = entityAngle[entity];
        int width = narrow ? 42 : 85;
        drawConeEdge(g, centerX, centerY, narrow, 36, angle - (width >> 1));
        drawConeEdge(g, centerX, centerY, narrow, 36, angle + (width >> 1));
        // The highlighted chevron changes every 4 frames, cycling through 0..2.
        int blink = (frameCounter >> 2) % 3;
        setPolarPoint(angle, 36, centerX, centerY);
        int dx = cosScaled(angle, 36);
        int dy = sinScaled(angle, 36);
        int n = 3;
        while (--n >= 0) {
            // The chevrons sit at 1/16, 3/16 and 5/16 of a radius beyond the ring.
            int step = (n << 1) + 1;
            // (angle + 144) << 4 >> 9 equals (angle + 144) / 32, choosing one sprite direction per
            // 32 angle steps. For example, angle 0 gives frame 4.
            drawSpriteFrame(g, blink == n ? 23 : 22, pointX + (step * dx >> 4), pointY + (step * dy >> 4), angle + 16 + 128 << 4 >> 9);
        }
        int value;
        int percent;
        int pips;
        // maxHealth must be non-zero. Flag 64 on the player team shows full health. A percent of
        // 72 or more gives 5 pips; otherwise 0-17 gives 1, 18-35 gives 2, 36-53 gives 3 and 54-71
        // gives 4.
        if ((percent = (value = hasFlag(playerTeam, 64) ? maxHealth : health) * 100 / maxHealth) >= 72) {
            pips = 5;
        } else {
            pips = percent / 18 + 1;
        }
        // The last pip disappears only at exactly zero health.
        if (pips == 1 && value == 0) {
            pips = 0;
        }
        // Each lost pip costs one multiplier step, while regained pips cost nothing.
        if (pips < healthPips) {
            healthPips = pips;
            decreaseMultiplier();
        } else if (pips > healthPips) {
            healthPips = pips;
        }
        int healthy;
        int color;
        int size;
        // Above 3 pips the dots are steady and small. Otherwise they blink every 2 frames at size
        // 3.
        if ((healthy = pips > 3 ? 1 : 0) != 0) {
            color = 65535;
            size = 2;
        } else {
            color = (frameCounter >> 1 & 1) == 0 ? 16733525 : 16768477;
            size = 3;
        }
        // An offset of 256 is half a turn, so the pips sit opposite the heading.
        drawPips(g, centerX, centerY, 36, angle, 256, color, pips, size * 1);
    }

    private static void drawConeEdge(Graphics g, int x, int y, boolean narrow, int radius, int angle) {
        setPolarPoint(angle, radius, x, y);
        drawSpriteFrame(g, (frameCounter / 5 & 1) == 0 ? 20 : 21, pointX, pointY, angle + 16 + 128 << 4 >> 9);
    }

    public static final void setPolarPoint(int angle, int radius, int x, int y) {
        int dx = cosScaled(angle, radius);
        int dy = sinScaled(angle, radius);
        pointX = x + dx;
        pointY = y + dy;
    }

    public static final void drawPips(Graphics g, int x, int y, int radius, int angle, int offset, int color, int count, int size) {
        int n = count;
        while (--n >= 0) {
            int pipAngle;
            // Pips are 15 steps apart and centred on angle + offset. For example, 5 pips span -30
            // to +30.
            int dx = cosScaled(pipAngle = 512 + angle + offset + n * 15 - ((count - 1) * 15 >> 1) & 0x1ff, radius);
            int dy = sinScaled(pipAngle, radius);
            int pipX = x + dx;
            int pipY = y + dy;
            // The shadow is drawn one pixel down and right first, and the coloured dot goes on top
            // of it.
            drawDot(g, pipX + 1, pipY + 1, -1437248171, size);
            drawDot(g, pipX, pipY, color, size);
        }
    }

    public static final void drawDot(Graphics g, int x, int y, int color, int size) {
        // Centres the square on (x, y); for example, size 3 starts one pixel up and to the left.
        int left = x - (size >> 1);
        int top = y - (size >> 1);
        setColor(g, color);
        fillRect(g, left, top, size, size);
    }

    public static final void resetSpecial() {
        specialAvailable = false;
        specialPromptShown = false;
        specialUsed = false;
        specialTarget = -1;
        specialTriggered = false;
        specialStartFrame = -1;
        specialActive = false;
    }

    public static final void triggerSpecial() {
        locateTarget(specialTarget);
        // When the target is not located, nothing is triggered and the prompt stays up.
        if (targetX != -1) {
            spawnEffect((byte) 10, specialX, specialY);
            specialTriggered = true;
            int tileX = toTile(specialX);
            int tileY = toTile(specialY);
            setTile(tileX, tileY, (byte) 46, true);
            markTile(tileX, tileY, 51);
            playTileEffect(27, specialX, specialY);
            specialPromptShown = false;
            refreshSoftkeys();
            setEntityState(58, specialTarget);
            specialActive = true;
        }
    }

    public static final void updateSpecial() {
        if (specialStartFrame != -1) {
            int elapsed;
            // Equality makes the blast happen on a single frame only.
            if ((elapsed = frameCounter - specialStartFrame) == 25) {
                locateTarget(specialTarget);
                int x = targetX;
                int y = targetY;
                destroyAt(x, y);
                recountTargets();
                spawnExplosion(x, y, 2);
                return;
            }
            if (elapsed >= 40) {
                setEntityState(specialTarget, 58);
            }
        }
    }

    public static final void drawSpecialHint(Graphics g, int x, int y) {
        if (stage > 2 && specialAvailable) {
            int n = 3;
            while (--n >= 0) {
                drawSprite(g, 28, x + 6, y + 6);
            }
        }
    }

    public static final void updateSpecialPrompt(boolean allowed) {
        boolean show;
        // Softkeys are refreshed only when visibility actually changes.
        if ((show = allowed && specialAvailable && specialTarget != -1 && stage > 2 && !specialUsed) != specialPromptShown) {
            specialPromptShown = show;
            refreshSoftkeys();
        }
    }

    public static final void updateSecondaryPrompt(boolean allowed) {
        boolean show;
        // The secondary prompt is hidden while a drop sprite is in use.
        if ((show = allowed && secondaryAvailable && stage > 1 && dropSprite == -1 && !secondaryUsed) != secondaryPromptShown) {
            secondaryPromptShown = show;
            refreshSoftkeys();
        }
    }

    public static final void triggerSecondary() {
        // A drop starts only if none is running, but the tile effects and 200 points apply every
        // time.
        if (!dropActive) {
            dropKind = 1;
            cargoReleased = false;
            startDrop(56, 58, true);
        }
        spawnEffect((byte) 10, secondaryX, secondaryY);
        int tileX = toTile(secondaryX);
        int tileY = toTile(secondaryY);
        setTile(tileX, tileY, (byte) 47, true);
        markTile(tileX, tileY, 52);
        playTileEffect(28, secondaryX, secondaryY);
        secondaryPromptShown = false;
        secondaryTriggered = true;
        addScore(20);
        refreshSoftkeys();
    }

    public static final void updateCrashSite() {
        if (frameCounter % 50 == 0) {
            int x = entityX[playerEntity];
            int y = entityY[playerEntity];
            // Spawning runs only every 50 frames, and only when the player is within 491520 of the
            // crash. The unit faces from the crash toward the player.
            if (isWithinRange(x, y, crashX, crashY, 491520)) {
                int angle = angleTo(x - crashX, y - crashY);
                byte unit;
                // A negative result means no unit was spawned.
                if ((unit = spawnUnit((byte) 1, (byte) 6, crashX, crashY, (byte) 2, angle)) >= 0) {
                    setFlag(unit, 8192, true, false);
                    setFlag(unit, 65536, true, false);
                }
            }
        }
    }

    public static final void resetCrash() {
        crashX = -1;
        crashY = -1;
        crashState = -1;
    }

    public static final void setCrash(int crashX, int crashY) {
        AppTHQswcw.crashX = crashX;
        AppTHQswcw.crashY = crashY;
        // State 3 gives zero horizontal wobble and no smoke, because the amplitude is 3 -
        // crashState.
        crashState = 3;
        crashFrame = frameCounter;
    }

    public static final void drawCrash(Graphics g, int offsetX, int offsetY) {
        if (crashX != -1 && crashVisible) {
            int elapsed = frameCounter - crashFrame;
            // For example, state 1 wobbles 2 pixels at an angle rate of 350 per frame.
            drawSprite(g, 57, toScreen(crashX) - offsetX + sinScaled(elapsed * (150 + 100 * (3 - crashState)), 3 - crashState), toScreen(crashY) - offsetY + sinScaled(elapsed * 20, 2));
            if (crashState != 3 && (elapsed & 3) == 0) {
                // This reseeds the shared generator every 4th frame, which also resets the
                // sequence for any other user of it.
                RandomSource.generator.setSeed(currentTime());
                int distance = RandomSource.nextValue() % 196608;
                spawnSmoke(crashX + cosScaled(70, distance), crashY + sinScaled(50, distance) + 49152);
            }
        }
    }

    public static final void updateDrop(int offsetX, int offsetY) {
        if (dropX != -1) {
            // Frame counts are 80 for descending and 50 for ascending.
            int duration = dropDescending ? 80 : 50;
            if (dropSkipIntro) {
                // Backdating the start by 100 frames puts elapsed past both durations at once, so
                // the callbacks at elapsed 2 and the cargo release at 84 never fire; the end
                // branch below then releases the cargo through its fallback.
                dropStartFrame = frameCounter - 100;
                dropSkipIntro = false;
            }
            int elapsed;
            if ((elapsed = frameCounter - dropStartFrame) == 2) {
                if (dropDescending) {
                    onDropDescend();
                } else {
                    onDropAscend();
                }
            }
            int screenX = toScreen(dropX) - offsetX;
            int screenY = toScreen(dropY) - offsetY + 33;
            int shift;
            if (dropDescending) {
                // Descending eases from the screen top (-screenY) down to 0, and ascending
                // reverses this.
                shift = elapsed >= duration ? 0 : easeOut(-screenY, 0, elapsed, duration);
            } else {
                int top = -screenY;
                shift = elapsed >= duration ? top : easeIn(0, top, elapsed, duration);
            }
            int baseX = screenX;
            int baseY = screenY + shift;
            // (-shift) << 1 makes the ascent drift left at twice the rate the descent drifts
            // right.
            int spriteX = baseX + 6 + (dropDescending ? shift : -shift << 1);
            int spriteY = baseY - 24 + shift * (dropDescending ? 1 : 2);
            drawSprite(graphics, dropSprite, spriteX, spriteY);
            if ((dropKind == 1 || dropKind == 3) && dropDescending) {
                if (elapsed < 90) {
                    // A higher team rank drops fewer units. When count is 0 or less the loop does
                    // not run, so the divisions below are never reached.
                    int count = 6 - teamRank[playerTeam];
                    // After frame 81 the units fall 6 pixels per frame. For example, elapsed 85
                    // gives 24.
                    int fall = elapsed > 81 ? (elapsed - 81) * 12 << 1 >> 2 : 0;
                    int n = count;
                    while (--n >= 0) {
                        drawSpriteFrame(graphics, fall > 0 ? 32 : 35, baseX + 12 - n * 12 / count + (dropDescending ? shift : 0),
                                fall + (baseY - 24 + shift) - 19 - n * 12 / count, 1 + n % 3);
                    }
                }
                // Released at 84, inside the 90-frame window where the units are drawn.
                if (elapsed == 84) {
                    releaseCargo();
                }
            }
            // Ends at 6/5 of the duration, which is 96 frames descending and 60 ascending. This
            // leaves time after the easing finishes.
            if (dropActive && elapsed >= duration * 6 / 5) {
                if (!cargoReleased && (dropKind == 1 || dropKind == 3)) {
                    releaseCargo();
                }
                dropActive = false;
                refreshSoftkeys();
                if (dropKind == 1 || dropKind == 3) {
                    if (dropDescending) {
                        // A finished descent turns into an ascent with the same sprite.
                        startDrop(dropSprite, dropKind == 3 ? 1 : 58, false);
                        return;
                    }
                    if (dropKind == 3) {
                        // Kind 3 reports completion only after the ascent.
                        onDropFinished(missionTypes[missionIndex], dropSprite, dropKind);
                    }
                    endDrop();
                    return;
                }
                if (dropKind == 2) {
                    // The crash site is placed where the sprite was last drawn, converted back to
                    // world units.
                    setCrash(toWorld(spriteX + offsetX), toWorld(spriteY + offsetY));
                    onDropFinished(missionTypes[missionIndex], dropSprite, dropKind);
                    endDrop();
                    return;
                }
                onDropFinished(missionTypes[missionIndex], dropSprite, dropKind);
                // For other kinds, a descending drop is reported but not ended.
                if (!dropDescending) {
                    endDrop();
                }
            }
        }
    }

    private static void releaseCargo() {
        int count;
        int n = count = 6 - teamRank[playerTeam];
        while (--n >= 0) {
            int x = entityX[playerEntity];
            int y = entityY[playerEntity];
            if (dropKind != 3) {
                // max(2, ...) avoids a division by zero when count is 1 or 2. For example, count 5
                // gives a step of 12288, so x offsets run 49152, 36864, ... 0 and y offsets run
                // 98304 down to 49152.
                x += 49152 - n * 49152 / max(2, count - 1);
                y += 98304 - n * 49152 / max(2, count - 1);
            }
            // The unit's angle is (n + 1) * 64, an eighth of a turn apart for each unit.
            addUnit((byte) playerTeam, 0, x, y, n + 1 << 6);
        }
        // Kind 3 units all land on the player position and use up the bonus.
        if (dropKind == 3) {
            bonusAvailable = false;
        }
        cargoReleased = true;
    }

    public static final void resetScore() {
        if (!isContinuing()) {
            // Setting -1 first defeats setScore's equality check, so scoreChars is always
            // reformatted.
            score = -1;
            setScore(0);
        } else {
            score = -1;
            setScore(savedScore);
        }
        scoreFlashFrame = -1;
    }

    public static final void addScore(int lastScoreGain) {
        int entity;
        // In scoring mode 2, gains made outside the zone radius are dropped. When playerEntity is
        // negative the range check is skipped and the gain counts.
        if (scoringMode == 2 && (entity = playerEntity) >= 0 && !isWithinRange(entityX[entity], entityY[entity], zoneX, zoneY, 294912)) {
            return;
        }
        // Stored score is ten times the gain and never goes below 0.
        setScore(max(0, score + lastScoreGain * 10));
        scoreFlashFrame = frameCounter;
        AppTHQswcw.lastScoreGain = lastScoreGain;
    }

    public static final void setScore(int score) {
        if (score != AppTHQswcw.score) {
            AppTHQswcw.score = score;
            formatScore(scoreChars, score);
        }
    }

    public static final void addRankBonus() {
        addScore(teamRank[playerTeam] * 25);
    }

    public static final void addBonus() {
        addScore(50);
    }

    public static final void recordBestScore(int level) {
        if (score > bestScores[level]) {
            bestScores[level] = score;
        }
    }

    public static final void onUnitHit(byte team, byte kind) {
        boolean flagged;
        // Hits on teams with flag 65536 score nothing once alertLevel exceeds 3.
        if ((flagged = hasFlag(team, 65536)) && alertLevel > 3) {
            return;
        }
        // A hit on the player's own team resets the multiplier and refills the pips instead of
        // scoring.
        if (team == playerTeam) {
            playerHits++;
            resetMultiplier();
            return;
        }
        enemyHits++;
        markKillTime(frameCounter);
        byte basePoints;
        // The bonus is base * multiplier / 4, and since the multiplier stays in 0..16 the result
        // is at most 5x the base. For example, base 10 with multiplier 8 gives 30, which addScore
        // turns into 300. The kind value is 1-based.
        int bonus = (basePoints = hitPoints[kind - 1]) * multiplier >> 2;
        int points;
        addScore(points = basePoints + bonus);
    }

    public static final void resetMultiplier() {
        if (multiplier != 0) {
            multiplier = 0;
        }
        // Refilling to 5 means the next pip count below 5 costs a multiplier step.
        healthPips = 5;
    }

    public static final void decreaseMultiplier() {
        if (multiplier > 0) {
            multiplier--;
        }
    }

    public static final void increaseMultiplier() {
        // Goes up by 4 and is capped at 16, so one increase takes four pip losses to undo.
        if (multiplier < 16) {
            multiplier += 4;
            if (multiplier > 16) {
                multiplier = 16;
            }
        }
    }

    public static final void drawLevelEntry(int row) {
        if (isLevelListVisible()) {
            int level;
            int stars = starsForLevel(level = levelIndex(currentLevel));
            drawMenuLine(row, 0, recordText, 0);
            drawStars(stars, row);
        }
    }

    public static final int starsForLevel(int level) {
        // An unset best of 0 earns no stars. Each limit must be strictly exceeded.
        int best = bestScores[level];
        int silverLimit = (readTableValue(8, 0 + level, 0) + 0) * 1;
        int goldLimit = (readTableValue(8, 0 + level, 1) + 0) * 1;
        int stars = 0;
        if (best > goldLimit) {
            stars = 3;
        } else if (best > silverLimit) {
            stars = 2;
        } else if (best > 1) {
            stars = 1;
        }
        return stars;
    }

    public static final void drawStars(int stars, int row) {
        int y = (layoutHeight(558354137103L) >> 1) - 4;
        // Each row moves the layout up 15 pixels. pushLayout must stay paired with popLayout.
        pushLayout(558354137103L, 0, (-row - 1) * 15 + 0);
        switch (stars) {
            case 1:
                drawSprite(graphics, 124, 60, y);
                break;
            case 2:
                drawSprite(graphics, 124, 55, y);
                drawSprite(graphics, 124, 65, y);
                break;
            case 3:
                drawSprite(graphics, 124, 48, y);
                drawSprite(graphics, 124, 60, y);
                drawSprite(graphics, 124, 72, y);
                break;
            default:
                break;
        }
        popLayout();
    }

    public static final void setRecord(int recordValue) {
        AppTHQswcw.recordValue = recordValue;
        // A record of 0 is shown as "-".
        recordText = formatText(26, AppTHQswcw.recordValue == 0 ? "-" : formatNumber(AppTHQswcw.recordValue), null, null, null, null);
    }

    public static final void drawScore() {
        if (scoreFlashFrame != -1) {
            int elapsed;
            // The flash lasts 6 frames after a gain and then clears to -1. Negative gains use the
            // other colour.
            if ((elapsed = frameCounter - scoreFlashFrame) <= 6) {
                int width = stringWidth(1, "000000");
                // The flash is 4/3 the width of six digits, centred on x 125.
                drawFlash(graphics, 125 - (width >> 1), 7, elapsed, 6, (width << 2) / 3, lastScoreGain > 0 ? 587202440 : 587154500);
            } else {
                scoreFlashFrame = -1;
            }
        }
        drawChars(1, graphics, scoreChars, 0, 6, 125, 7, 10);
    }

    public final void drawResults() {
        clearScreen(10, 10);
        if (isElapsed(resultTimer)) {
            drawRatingStars();
        }
        drawSoftkeys(1407739963506743L, 17170574875230213L, 17170317177192453L, 0, 0, true, true, 1);
    }

    private static void drawRatingStars() {
        switch (starRating) {
            case 0:
                return;
            case 1:
                drawSprite(graphics, 123, 57, 61);
                return;
            case 2:
                drawSprite(graphics, 123, 47, 61);
                drawSprite(graphics, 123, 67, 61);
                return;
            case 3:
                drawSprite(graphics, 123, 35, 61);
                drawSprite(graphics, 123, 57, 61);
                drawSprite(graphics, 123, 79, 61);
                break;
            default:
                break;
        }
    }

    public static void startShake() {
        shake(4, 20, 10);
    }

    public static void spawnAfterBlast(boolean skip, byte effect, int row, int column) {
        byte unit;
        if (!skip && (stage > 2 || effect == 45) && (unit = spawnUnitNear((byte) 5, (byte) 1, tileCenter(column), tileCenter(row), (byte) 1, 0)) != -1 && effect == 45) {
            setFlag(unit, 4096, true, false);
            setFlag(unit, 32768, true, false);
        }
    }

    public static final boolean updateSwap(int id, int moveX, int moveY, boolean immediate) {
        // A true result means the caller should wait. Flag 32768 keeps it waiting indefinitely.
        if (hasFlag(id, 32768)) {
            return true;
        }
        if (swapCountdown != -1) {
            swapCountdown--;
            // With the countdown of 2 set by captureUnit, the linked entity moves on the second
            // call.
            if (swapCountdown <= 0) {
                int linked = linkedEntity[playerEntity];
                swapCountdown = -1;
                setFlag(id, 64, false, false);
                applyMove(linked, moveX, moveY, immediate);
                followEntity(linked);
            }
            return true;
        }
        return false;
    }

    public static final void captureUnit(int event) {
        byte target = eventEntity[event];
        int angle = eventAngle[event];
        entityAngle[target] = angle;
        int player = playerEntity;
        int playerX = entityX[player];
        int playerY = entityY[player];
        int unitX = entityX[target];
        int unitY = entityY[target];
        // Flag 4096 blocks capture, and capture needs the player within 98304.
        if (!hasFlag(event, 4096) && isWithinRange(playerX, playerY, unitX, unitY, 98304)) {
            if (missionTypes[missionIndex] != 20) {
                playSound(102);
            }
            int marked = 0;
            if (hasFlag(event, 32768)) {
                marked = 1;
            }
            followEntity(target);
            byte team;
            int unit;
            if ((unit = addUnit(team = (byte) playerTeam, 0, unitX, unitY, angle)) != -1) {
                // From rank 3 upward, the new unit and the linked entity swap positions.
                if (teamRank[team] > 2) {
                    // the new unit takes the linked entity's place, which moves to the captured spot
                    int linked = linkedEntity[player];
                    entityX[unit] = entityX[linked];
                    entityY[unit] = entityY[linked];
                    entityX[linked] = unitX;
                    entityY[linked] = unitY;
                }
                setFlag(team, 64, true, false);
                if (marked != 0) {
                    setFlag(team, 32768, true, false);
                }
                addScore(50);
                swapCountdown = 2;
            }
        }
    }

    public static final void resetShot() {
        shotX = -1;
        shotY = -1;
        shotFrame = -1;
    }

    public static final void setAmmo(int count, boolean heavy) {
        if (heavy) {
            AppTHQswcw.heavyAmmo = count;
        } else {
            lightAmmo = count;
        }
        // The text shows heavy ammo while any is left, matching fireShot, which spends heavy ammo
        // first.
        ammoText = formatNumber(AppTHQswcw.heavyAmmo > 0 ? AppTHQswcw.heavyAmmo : lightAmmo);
    }

    public static final boolean canShoot() {
        // Only one shot can be in flight, since shotFrame must be -1.
        if (stage > 0 && shotFrame == -1 && isFireAllowed() && (lightAmmo > 0 || heavyAmmo > 0)) {
            return true;
        }
        return false;
    }

    public static final void updateShooter(int entity) {
        int elapsed;
        // At 14 frames the shooter flag is cleared. Before that, a shot can fire on frames 8-13 if
        // none is pending.
        if ((elapsed = frameCounter - entityTimer[entity]) >= 14) {
            updateFlag(entity, 32, false, true);
            return;
        }
        if (shotFrame == -1 && elapsed > 7) {
            fireShot();
        }
    }

    public static final void fireShot() {
        if (heavyAmmo > 0) {
            setAmmo(heavyAmmo - 1, true);
            heavyShot = true;
            heavyShotFrame = frameCounter;
        } else {
            setAmmo(lightAmmo - 1, false);
            heavyShot = false;
        }
        shotFrame = frameCounter;
        // The shot starts 20 facing units ahead of the player.
        shotX = entityX[playerEntity] + facingX * 20;
        shotY = entityY[playerEntity] + facingY * 20;
    }
}
