import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
    public static int frameOffset = 70;
    public static int frameSpeed;
    public static int clipWidth;
    public static final int[] eventBuffer = new int[129];
    private static int targetY2;
    public static int eventCount;
    private static byte[] recordStore;
    private static int audioTrack;
    private static int trackCount;
    public static int playerId;
    private static int listCount2;
    public static final int[] cellDelay2;
    public static final byte[] bombRadii2;
    public static boolean buyEnabled;
    public static int rowIndex;
    public static boolean showRowLine;
    public static int selectionState;
    public static int placeX;
    public static int tickStart;
    public static int countdownStart;
    public static int countdownStep;
    private static int bestScoreB;
    private static int maxLevel;
    private static int nameCount;
    public static int fireStart;
    private static Image advertisementImage;
    public static int repeatCount2;
    public static byte[] cellDelay3;
    public static byte[] dataC2;
    private static int pendingFlags;

    public static final void showTitledMessage(String title, String text) {
        showScreenFlags(title, true, false);

        if (text == null) {
            return;
        }

        drawCenteredMessage(text);
    }

    public static final void showMessageBoth(String title, String text) {
        showLine(title, text != null);

        if (text == null) {
            return;
        }

        drawCenteredMessage(text);
    }

    public static final void showMessageAndCommit(String title, String text) {
        showScreenText(title, text != null);
        if (text != null) {
            drawCenteredMessage(text);
        }
        drawHeaderAndFooter();
    }

    public static final void drawCenteredMessage(String text) {
        pushClipOffset(4785177689456752L, 0, 0);
        drawTextBox(screenGraphics, 0, 0, clipWidth, clipHeight, text, 4, 1, 17);
        popClipRect();
    }

    public static final void showScreenText(String text, boolean flag) {
        drawStarfield(true, true, false);

        if (text != null) {
            drawTextOption(text, flag);
        }

        drawHeaderAndFooter();
    }

    public static final void showScreenFlags(String text, boolean flag, boolean flag2) {
        // Nothing here is drawn unless isPaused() is true.
        if (isPaused() && flag2) {
            drawStarfield(true, true, true);
        } else if (isPaused()) {
            drawStarfield(true, true, true);
        }

        if (isPaused() && text != null) {
            drawTextOption(text, flag);
        }

        if (isPaused()) {
            drawHeaderAndFooter();
        }
    }

    public static final void clearScreen(boolean flag) {
        fillScreen(1118481);
    }

    public static final void showLine(String text, boolean flag) {
        if (isPaused()) {
            drawStarfield(true, true, true);
        }

        drawTextOption(text, flag);

        if (isPaused()) {
            drawHeaderAndFooter();
        }
    }

    public static final void drawTextOption(String text, boolean flag) {
        if (text != null) {
            drawCenteredText(text, flag ? 14 : 145);
        }
    }

    public static final void drawGameScreen(boolean flag) {
        Graphics graphics = screenGraphics;

        if (isPaused()) {
            fillScreen(1118481);
        }

        // Tính toán camera
        int xcam = clampPosition(cameraX) - (barWidth >> 1);
        int ycam = clampPosition(cameraY) - (barHeight >> 1);

        drawFrameAt(barX, barY, barWidth, barHeight);
        drawTopHud(barWidth, barHeight, xcam, ycam);

        drawRowLine(xcam, ycam);
        drawSideBar(graphics, xcam, ycam);
        drawTopBar(xcam, ycam);
        drawSelectionMarker(graphics, xcam, ycam);
        drawSidePanel(xcam, ycam);
        drawEffects(graphics, xcam, ycam, 0);

        // This closes the clip opened by drawFrameAt above. Every drawFrameAt or pushClip here is
        // paired with exactly one popClipRect.
        popClipRect();

        drawTimerIndicator();
        drawStatusBar();
        drawTickBar();
        drawHealthBar();

        // activeUnit indexes cellX and cellY, so the check for a negative value guards those
        // reads.
        if (activeUnit >= 0 && currentTile != -1 && (difficulty2 == 1 || difficulty2 == 2)) {
            int showX = clampPosition(placeX) - xcam;
            int showY = clampPosition(placeY) - ycam;

            int gotoX = clampPosition(cellX[activeUnit]) - xcam;
            // The target point is raised 6 pixels above the unit's cell position.
            int gotoY = clampPosition(cellY[activeUnit]) - ycam - 6;

            drawFrameAt(barX, barY, barWidth, barHeight);
            drawOffscreenMarker(showX, showY, gotoX, gotoY);
            popClipRect();
        }

        if (flag && !dialogOpen) {
            drawFrameAt(barX, barY, barWidth, barHeight);
            drawCountdown();
            popClipRect();
        }

        // Rank text is rebuilt only when the rank changes
        if (isFlipped) {
            // selectedSlot also serves as the record of the rank last written into playerName.
            if (bonusTime != selectedSlot) {
                playerName = "Rank : " + bonusTime;
                selectedSlot = bonusTime;
            }
            drawAlignedText(1, playerName, 33);
        }

        if (gameOver) {
            pushClip(8388768L);

            int loc2 = mapFilterData(currentLevel);
            byte b = dataC[loc2];
            // The number in parentheses is currentLevel minus the dataC entry at the mission
            // index.
            drawAlignedText(1, "Mission: " + loc2 + "(" + (currentLevel - b) + ")  Level: " + currentLevel, 33);

            popClipRect();
        }
    }

    private static final void drawHealthBar() {
        Graphics graphics = screenGraphics;
        pushClip(9007216435200009L);
        drawFrame(graphics, 59, 0, 0);
        popClipRect();

        setColor(graphics, 0xFBFF);
        pushClip(12103445476147207L);
        // vẽ viền
        drawVLine(graphics, 0, 1, clipHeight - 2);
        drawVLine(graphics, clipWidth - 1, 1, clipHeight - 2);

        drawHLine(graphics, 1, 0, clipWidth - 2);
        drawHLine(graphics, 1, clipHeight - 1, clipWidth - 2);

        int mode;
        // The mode comes from fpsTarget with the tickStart/tickLength timer when no tile is
        // active, and otherwise from difficulty2 with the currentTile/clearCount timer. A mode of
        // -1 leaves only the border.
        if ((mode = (currentTile == -1) ? fpsTarget : difficulty2) != -1) {
            int maxRedWidth = clipWidth - 4;

            int t0 = currentTile == -1 ? tickStart : currentTile;
            int td = currentTile == -1 ? tickLength : clearCount;
            int d0;
            int allWidth;
            // Once elapsed ticks reach the duration, the bar is pinned at full width. This also
            // keeps the division below from running with td of zero when d0 is not negative. For
            // example, maxRedWidth 36, d0 5 and td 20 give a width of 9.
            if ((d0 = (currentTick - t0)) >= td) {
                allWidth = maxRedWidth;
            } else {
                allWidth = clamp(d0 * maxRedWidth / td, 0, maxRedWidth);
            }

            // mode 2 fills from the left, otherwise the bar drains
            int redWidth;
            if (mode == 2) {
                redWidth = allWidth;
            } else {
                redWidth = maxRedWidth - allWidth;
            }

            int color;
            if (mode == 2) {
                color = 4521728;
            } else {
                // HL is a quarter of the width and LH is five sixteenths. With maxRedWidth 36 they
                // are 9 and 11. Below HL the bar is red, between the two it blends from red toward
                // the full color, and at LH or above it is the full color.
                int HL = maxRedWidth << 2 >> 4;
                if (redWidth < HL) {
                    color = 0xFF0000;
                    // History entry 103 is pushed at most once per 100 ticks while the bar is low,
                    // and flashCount records when it was last pushed.
                    if (currentTick - flashCount > 100) {
                        pushHistory(103);
                        flashCount = currentTick;
                    }
                } else {
                    int LH = maxRedWidth * 5 >> 4;
                    // When LH equals HL this branch cannot be reached because redWidth is already
                    // at least HL, so the blend never divides by zero.
                    if (redWidth < LH) {
                        color = lerpColor(0xFF0000, 0xFBFF, (redWidth - HL) * 255 / (LH - HL));
                    } else {
                        color = 0xFBFF;
                    }
                }
            }
            setColor(graphics, color);
            fillRectIfValid(graphics, 2, 2, redWidth, clipHeight - 4);

            // The highlight strip is drawn only when the bar is more than two pixels wide.
            if (redWidth > 2) {
                setColor(graphics, 15593201);
                fillRectIfValid(graphics, 3, 3, redWidth - 1, 2);
            }

            setColor(graphics, 1915733);
            // The remainder uses a second color, so the two fills always span maxRedWidth
            // together.
            fillRectIfValid(graphics, 2 + redWidth, 2, maxRedWidth - redWidth, clipHeight - 4);
        }
        popClipRect();
    }

    private static final void drawTimerIndicator() {
        int YFRAME_MI_TIME = 8;
        if (bestSlot != -1) {
            int offsetX = 24;
            // The spinner runs only on frames 25, 26 and 29, and only for 8 ticks after bestSlot,
            // after which bestSlot is cleared to -1. On other frames bestSlot keeps its value.
            if (frameIndex2 == 25 ||
                    frameIndex2 == 26 ||
                    frameIndex2 == 29) {
                int time = currentTick - bestSlot;
                if (time <= 8) {
                    int x = frameIndex2 == 29 ? offsetX + 12 : 7;
                    drawSpinner(screenGraphics, x, YFRAME_MI_TIME,
                            time, YFRAME_MI_TIME, offsetX, 872415231);
                } else {
                    bestSlot = -1;
                }
            }
        }
    }

    public static final void showProgress(int type, int lastNum, int numItems) {
        showPanelB(lastNum, numItems);
        // The wipe is drawn only when the count exceeds the total.
        if (lastNum > numItems) {
            drawWipe(1407739963506743L, 17170574875230213L, 17170317177192453L,
                    0, 0, true, true, type);
        }
        requestRepaint(true);
    }

    public static final void setRange(int lastNum, int numItems) {
        showPanel(lastNum, numItems);
        if (lastNum > numItems) drawGauge();
    }

    public static final void showPanel(int lastNum, int numItems) {
        drawGameScreen(false);
        drawPanelA(lastNum, numItems, true);

        drawHeaderAndFooter();
    }

    public static final void showPanelB(int lastNum, int numItems) {
        drawGameScreen(false);
        drawPanelB(lastNum, numItems, true);

        drawHeaderAndFooter();
    }

    public static final void drawBannerPair(boolean hasBanner, boolean showGauge) {
        if (isPaused()) {
            int BANNER_HEIGHT;
            // The value returned by drawStarfield is used as the banner's x position.
            drawBanner(BANNER_HEIGHT = drawStarfield(
                    true,
                    hasBanner, true));
            if (showGauge) {
                drawGauge2();
            }
        }
        if (isPaused()) {
            drawHeaderAndFooter();
        }
    }

    private static void drawGauge2() {
        int TIRGHT_THICKHESS = 6;
        // The gauge appears only after 32 counted frames.
        if (frameCounter < 32) return;
        drawFrame(screenGraphics, 2, clipWidth - 27 - TIRGHT_THICKHESS, 26);
    }

    private static void drawBanner(int baseX) {
        int statMode;
        int target = (statMode = getStateId() == 7 ? 1 : 0) != 0 ? getStatValue2() : fireRate;
        int offset = 0 * (statMode != 0 ? fireCooldown : fireRate);
        if (statMode != 0 && fireCooldown != target) {
            offset = stepTowardSmooth(offset, 0 * target, getTimeTicks() - fireStart, fadeDuration);
            requestRepaint(true);
        }

        int xpos = baseX + offset;

        int t2 = (clipHeight >> 1) + 33;

        drawFrame(screenGraphics, 3, xpos, t2);

        drawCounter(offset, 0, hoverY2);
    }

    public static final void drawCountdown() {
        // With no step running, the start tick follows currentTick, so a new countdown times its
        // first step from the tick it is set.
        if (countdownStep == 0) {
            countdownStart = currentTick;
            return;
        }
        // The last step is held for 50 ticks and earlier steps for 20.
        int DIFF = countdownStep > 1 ? 20
                : 50;

        if (countdownStart + DIFF < currentTick) {
            countdownStep--;
            // Returning here when the final step ends keeps historyStack[countdownStep - 1] from
            // being read at index -1.
            if (countdownStep == 0) return;
            countdownStart = currentTick;
        }
        Graphics g = screenGraphics;

        int index;
        // index rises from 0 to 1024 across one step. With DIFF 20 and 15 ticks left it is 1024 -
        // (15 << 10) / 20 = 256.
        int accG = sinMul((index = 1024 - ((countdownStart + DIFF - currentTick) << 10) / DIFF) >> 2, 1024);

        int y = clipHeight - (getFontHeight(1) << 1);

        int w = clipWidth;

        int deltaFontHeight = ((fadeProgress(accG, 0, 150) * getFontHeight(1)) >> 10) + 1;

        setColor(g, 1118481);
        fillRectIfValid(g, 0, y - (deltaFontHeight >> 1), w, deltaFontHeight);

        int slide = 1024 - fadeProgress(accG, 0, 220);

        // Past the halfway mark the offset changes sign, so the text moves to the other side of
        // the center.
        if (index > 512) {
            slide = -slide;
        }

        // The x offset is slide/1024 of the screen width away from the center, so a slide of 1024
        // puts the text a full width away.
        drawText(1, getString(historyStack[countdownStep - 1])
                , (w * slide >> 10) + (clipWidth >> 1), y + 0
                , 3);
    }

    public static final void readGameLinkProperties() {
        String propName;

        // Only the exact value "TRUE" turns the link on. Any other value, or a missing property,
        // turns it off.
        if ((propName = instance.getAppProperty("GameLinkEnabled")) != null && "TRUE".equals(propName)) {
            gameLinkEnabled = true;

            String key = getCurrentLanguage();

            instance.getAppProperty("GameUrl-" + key);
            String linkName;
            // Without a localized link name, fallbackText keeps its previous value.
            if ((linkName = instance.getAppProperty("GameLinkName-" + key)) != null) {
                fallbackText = unescapeUnicode(linkName);
            }
            return;
        }
        gameLinkEnabled = false;
    }

    public static final int advertisementFlags(int flags) {
        // Bit 0x100 asks for an advertisement. The result is 0x1000000 when one is asked for but
        // none is loaded, 0x2000000 when one is loaded but not asked for, and 0 when the two
        // agree.
        if ((flags & 0x100) != 0) {
            if (!hasAdvertisement()) return 0x1000000;
        } else if (hasAdvertisement()) return 0x2000000;
        return 0;
    }

    public static boolean hasAdvertisement() {
        if (advertisementImage != null) return true;
        return false;
    }

    public static void loadAdvertisement() {
        advertisementImage = loadImage(passThrough("/advertisement.png"));
    }

    public static void clearAdvertisement() {
        advertisementImage = null;
    }

    public static void stopGame() {
        stopAll();
    }

    public static void resumeGame() {
        drawPause();
    }

    public static boolean isGameLinkEnabled() {
        return gameLinkEnabled;
    }

    public static void drawAdvertisement() {
        pushClip(8388768L);
        fillScreen(1118481);

        Image bannerImage = advertisementImage;
        // Anchor 3 is HCENTER | VCENTER, which centers the image on the screen. drawImage throws
        // on a null image, so this should only be called when hasAdvertisement() is true.
        screenGraphics.drawImage(bannerImage, clipWidth >> 1, clipHeight >> 1, 3);

        popClipRect();
        drawHeaderAndFooter();
    }

    public static void checkKeys() {
        int index = 0;
        if (checkFlags(index = 0x101 | getFilterMask())) {
            modeMask = 0;
            setPendingKey(68);
        }
    }

    public static void resumeSound() {
        drawPause();
    }

    public static void closeSettings() {
        fillScreen(1118481);
    }

    public static void openScores() {
        drawPause();
    }

    public static void openRecords() {
        drawPause();
    }

    public static void openHelp() {
        fillScreen(1118481);
    }

    public static void openOptions() {
        drawPause();
    }

    public static void openCredits() {
        drawPause();
    }

    public final void tickAndRepaint() {
        incrementTick();
        drawMenu();
    }

    public final void tickAndRepaintB() {
        incrementTick();
        drawMenu();
    }

    public static void showMainMenu() {
        drawDialog(0, null, null, true);
    }

    public static void showHelpScreen() {
        drawDialog(1, getString(72), null, true);
    }

    public static void showOptionsScreen() {
        drawDialog(1, getString(75), null, true);
    }

    public static void showConfirmScreen() {
        drawDialog(2, getString(80), getString(75), true);
    }

    public static void showAboutScreen() {
        drawDialog(1, getString(74), null, true);
    }

    /**
     * frameCounter stays frozen while suspended, so animations driven by it stop as well.
     */
    public static void incrementTick() {
        if (!isSuspended()) {
            frameCounter++;
        }
    }

    public final void showFirstMenu() {
        incrementTick();
        showTitledMessage(getString(18), getString(42));
    }

    public final void showMenuA() {
        incrementTick();
        clearScreen(false);
    }

    public final void showMenuB() {
        incrementTick();
        showText(getString(76)
                , false);
    }

    public final void clearMenuB() {
        incrementTick();
        clearScreen(false);
    }

    public final void showMenuC() {
        incrementTick();
        showText(getLabelText(bonus2), false);
    }

    public final void showMenuD() {
        incrementTick();
        showTitledMessage(getString(17)
                , getString(38));
    }

    public final void repaintFrame() {
        incrementTick();
        drawMenu();
    }

    public final void updateCurrent() {
        drawGameScreen(selectionState ==
                -1);
        drawCurrentPanel();
    }

    private final void drawCurrentPanel() {
        int ypos;
        if (showRowLine) {
            int inc;
            // The offset stays 0 for the first 100 ticks and then grows by one per tick against a
            // range of 500.
            ypos = ((inc = getElapsedTicks()) < 100) ? 0 : (inc - 100);
            drawPanelA(ypos, 500, false);
        }

        if (!isPaused2) {
            drawFrame2(0, 8, false);
        } else {
            drawPanelFlag(false, true);
        }

        // Blink the hint every six ticks
        if (canUndoMove() || isTargeting()) {
            // The hint is shown for 6 ticks and hidden for 6. hasWeapon takes priority over
            // canFire, then canUndoMove. When only isTargeting holds, nothing is drawn.
            if ((currentTick / 6 & 0x1) == 0) {
                if (hasWeapon) {
                    drawFrame2(18, 16, true);
                } else if (canFire) {
                    drawFrame2(19, 16, true);
                } else if (canUndoMove()) {
                    drawFrame2(17, 16, true);
                }
            }
        }
    }

    public static String showHelpText() {
        return getString(39);
    }

    public final String getTitleValue() {
        return getTitleText();
    }

    public static void showRecordsScreen() {
        showTitledMessage(getString(15)
                , getString(39));
    }

    public static void updateCountdown() {
        showProgress(4, getElapsedTicks(), 400);
        // resetAll runs when the counter reads 10 before its increment, which is the eleventh call
        // counting from zero.
        if (repeatCount == 10) resetAll();
        repeatCount++;
    }

    public static void runCurrentStep() {
        drawPause();
    }

    public static void pauseTickA() {
        drawPause();
    }

    public static void pauseTickB() {
        drawPause();
    }

    public static void pauseTickC() {
        drawPause();
    }

    public final void drawBackdropStep() {
        incrementTick();
        drawBackdrop();
        drawDialog2(0, 1,
                getPlayerName(playerId),
                null, true);
        drawStatusLine(true);
        if (canBuy()) {
            drawPrompt(2);
        } else {
            hideHint(2);
        }
        finishSetup();
    }

    public static final void drawBackdrop() {
        setColor(screenGraphics, 1118481);

        fillRectIfValid(screenGraphics, 0, 79, 128, 0);
        drawSegments(screenGraphics, 0, 78, 128, 69, 1118481, 2368321);
    }

    public final void showSaveScreen() {
        incrementTick();
        drawBackdrop();
        drawDialog2(0, 0, null, null, true);

        drawStatusLine(false);

        finishSetup();
    }

    private static void finishSetup() {
        // The sound icon and header are drawn only when isPaused() is true.
        if (!isPaused())
            return;
        int target2 = 2368321;
        drawSoundIcon(2368321);

        drawHeaderAndFooter();
    }

    private static void drawMarker(int slot, int baseY) {
        int cx = targetX;
        int cy = targetY;

        // pulse cycles from 0 to 3 with turnCount, and pulse01 maps it to 0, 85, 170 and 256.
        int pulse = (turnCount & 3);
        int pulse01 = (pulse << 8) / 3;

        int glow = lerpColor(16768307, 16777130, sinMul(pulse01, 255));

        int mainColor = glow;

        int shadow = 2236962;
        // Four copies shifted by one pixel in the shadow color, followed by one in the glow color,
        // give the brackets a one-pixel outline.
        drawCross(cx - 1, cy, shadow);
        drawCross(cx + 1, cy, shadow);
        drawCross(cx, cy - 1, shadow);
        drawCross(cx, cy + 1, shadow);
        drawCross(cx, cy, mainColor);

        drawText(1, getString(353 + slot), 64,
                baseY - 3 + 0 + 0 + 0
                , 33);
    }

    public static final void drawStatusLine(boolean showSelection) {
        // drawSlots and drawSparkles2 index dataC2 and cellDelay3, so the tables must exist before
        // any slot is drawn.
        initTables();
        int selected = resolveSlot(cursorRow4);
        int player = playerId;
        drawSegments(screenGraphics, 0, 0, 128, 80, 2236463, 1776681);
        int centerX;
        int x = centerX = clipWidth >> 1;
        int y = 32 + sinMul(frameCounter * 30, 2);
        // The player frame is skipped on frames that are multiples of 100, 110 or 111, which gives
        // an occasional one-frame flicker.
        if (frameCounter % 100 != 0 && frameCounter % 110 != 0 && frameCounter % 111 != 0) {
            drawPlayerFrame(screenGraphics, 14, x, y, player);
        }
        drawSlots(playerId, showSelection, selected, x, y, 5, player);
        if (showSelection) {
            // The selected slot is skipped by drawSlots and drawn last so it sits on top.
            // drawMarker then reads targetX and targetY, which drawSparkles2 has just set for this
            // slot, so these two calls must stay in this order.
            drawSparkles2(selected, 5, x, y, getGlyphExtra2(selected));
            drawMarker(selected, 79);
        }
        setColor(screenGraphics, 3493752);
        drawHLine(screenGraphics, 0, 78, clipWidth);
        setColor(screenGraphics, 11858160);
        drawHLine(screenGraphics, 0, 79, clipWidth);
        requestRepaint(false);
    }

    private static void drawSlots(int player, boolean skipSelected, int selected, int x, int y, int size, int ownerId) {
        int index = boxIndex[player];
        // Slots are visited from boxIndex[player] - 1 down to 0, and a count of 0 or less draws
        // nothing.
        while (--index >= 0) {
            int slot = getSlotAt(player, index);
            if (skipSelected && slot == selected) {
                continue;
            }
            drawSparkles2(slot, size, x, y, getGlyphExtra2(slot));
        }
    }

    /**
     * Draws four small corner brackets in the given color around (cx, cy).
     */
    public static final void drawCross(int cx, int cy, int color) {
        setColor(screenGraphics, color);

        // Top-left corner
        drawVLine(screenGraphics, cx - 5, cy - 5, cy - 2);
        drawHLine(screenGraphics, cx - 5, cy - 5, cx - 2);

        // Top-right corner
        drawVLine(screenGraphics, cx + 5 + 1, cy - 5, cy - 2);
        drawHLine(screenGraphics, cx + 3, cy - 5, cx + 5 + 1);

        // Bottom-left corner
        drawVLine(screenGraphics, cx - 5, cy + 2, cy + 5 + 1);
        drawHLine(screenGraphics, cx - 5, cy + 5 + 1, cx - 2);

        // Bottom-right corner
        drawVLine(screenGraphics, cx + 5 + 1, cy + 2, cy + 5 + 1);
        drawHLine(screenGraphics, cx + 3, cy + 5 + 1, cx + 5 + 1);
    }

    /**
     * Picks a slot color based on its state, or a pulsing color otherwise.
     */
    public static final int getGlyphExtra2(int i) {
        boolean visited = isSlotSelected2(i);
        boolean frontier = isSlotKindOne2(i);

        // A visited slot keeps its color even when it is also a frontier slot.
        int baseColor = visited ? 11184810 : (frontier ? 3364351 : 3407667);

        if (visited || frontier) return baseColor;

        // Other slots pulse through four steps, with puls at 170, 198, 226 and 255 for phases 0 to
        // 3. The slot index offsets the phase so neighboring slots differ.
        int phase = (i + frameCounter) & 3;
        int puls = 170 + (85 * phase) / 3;
        return lerpColor(1118481, baseColor, puls);
    }

    /**
     * Draws a marker that orbits the center; its radius and angle come from the slot tables.
     */
    private static final void drawSparkles2(int i, int size, int x, int y, int color) {
        int maxRadius = 15;
        int minRadius = 6;

        // Because maxRadius equals 15, this reduces to 6 + dataC2[i], so the radius runs from 6 to
        // 20. For slot 0, dataC2[0] is 4, giving radius 10 and an angle argument of cellDelay3[4]
        // * 10 = 70.
        int radius = minRadius + (maxRadius * dataC2[i]) / 15;
        // dataC2 holds each value from 0 to 14 once, so it is always a valid index into
        // cellDelay3. The slot i must itself be 0 to 14.
        int speed = cellDelay3[dataC2[i]] * 10;

        int headX = x + cosMul(speed, radius);
        int headY = y + sinMul(speed, radius);

        int tailSize = size + 2;

        // A dark square of size + 2 goes down first and the colored one of size - 1 sits inside
        // it, which gives a one-pixel outline. With size 5 the outer square is 6 wide at offset -2
        // and the inner one is 4 wide at offset -1.
        setColor(screenGraphics, 1118481);
        drawRing(screenGraphics, headX - (tailSize >> 1) + 1, headY - (tailSize >> 1) + 1, tailSize - 1);

        setColor(screenGraphics, color);
        drawRing(screenGraphics, headX - (tailSize >> 1) + 2, headY - (tailSize >> 1) + 2, size - 1);

        // Remember the head position for the marker
        targetX = headX;
        targetY = headY;
    }

    // Two overlapping filled rectangles give a square with clipped corners.
    private static void drawRing(Graphics g, int cx, int cy, int D) {
        fillRectIfValid(g, cx + 1, cy, D - 2, D);
        fillRectIfValid(g, cx, cy + 1, D, D - 2);
    }

    private static void initTables() {
        // The tables are built lazily on first use, and dataC2 holds each value from 0 to 14
        // exactly once.
        if (dataC2 == null) {
            dataC2 = new byte[]{4, 8, 5, 1, 6, 14, 11, 7, 9, 12, 0, 13, 3, 10, 2};
        }
        if (cellDelay3 == null) {
            cellDelay3 = new byte[]{0, 30, 20, 40, 7, 13, 35, 25, 45, 10, 16, 40, 1, 33, 19};
        }
    }

    public static void showStartMenu() {
        // 10 plus the elapsed ticks exceeds 10 once any tick has passed, and from then on
        // showProgress adds the wipe.
        showProgress(4, 10 + getElapsedTicks(), 10);
    }

    public static void showLoadMenu() {
        // For the first 10 ticks after aimX the value is pinned at 310 against a limit of 300.
        // Because this exceeds the limit, showProgress draws its wipe.
        showProgress(4, (currentTick - aimX > 10) ? getElapsedTicks() : 310, 300);
        if (repeatCount == 10) {
            boolean bool;
            // Results open only at a row end with levelBonus 9. Otherwise the next step opens.
            if ((bool = (isRowEnd(rowIndex))) && levelBonus == 9) openResults();
            else openNext();
        }
        repeatCount++;
    }

    public static void showQuitMenu() {
        drawDialog(2, getString(90)
                , getString(75), true);
    }

    public static void showPauseMenu() {
        drawPause();
    }

    public final void showDialogStep() {
        showScreenText(getLabelText(bonus2), true);
        if (isPaused()) {
            drawHeaderAndFooter();
        }
        drawWipe(4785177689456752L, 17170579170197509L, 17170042299285509L, 0, 0, true, false,
                -1);
    }

    public static void showSettingsMenu() {
        drawGameScreen(false);
        drawPanelA(repeatCount2, 7, true);
        drawDialog2(0, 1,
                getString(74), null
                , true);
        drawHeaderAndFooter();
    }

    public static void showNoticeMenu() {
        if (isPaused()) {
            drawGameScreen(false);
            clearScreen(false);
            drawHeaderAndFooter();
        }
    }

    public static void showNoticeB() {
        drawPause();
    }

    public static void showNoticeC() {
        drawGameScreen(false);
        drawPanelA(repeatCount2, 7, true);
        drawDialog2(0, 0, null, null, false);
        drawHeaderAndFooter();
    }

    public static void showNoticeD() {
        drawGameScreen(false);
        drawPanelA(repeatCount2, 7, true);
        drawDialog2(0, 1,
                getString(83), null
                , false);
        drawHeaderAndFooter();
    }

    public static void showNoticeE() {
        showMessageAndCommit(getString(19)
                , getString(41));
    }

    public static void showNoticeF() {
        showMessageAndCommit(getString(20)
                , getString(43));
    }

    public static void showNoticeG() {
        showMessageAndCommit(getString(16)
                , getString(40));
    }

    public static void showNoticeH() {
        incrementTick();
        fillScreen(1118481);
        drawOverlay(false);
        requestRepaint(true);
    }

    public static void resetTimes2() {
        showProgress(4, 10 + getElapsedTicks(), 10);
    }

    public final void resetScroll2() {
        incrementTick();
        drawMenu();
    }

    public static void showResultMenu() {
        drawResults(false);
    }

    public final void showOptionsMenu() {
        incrementTick();
        drawGameScreen(false);
        drawPanelB(1, 1, true);
        pushClip(339310805060L);
        drawOverlay(true);
        popClipRect();
        requestRepaint(true);
    }

    public static void showEndMenu() {
        drawPause();
    }

    public static void showFinalMenu() {
        drawBannerPair(true, true);
        drawDialog4(1, 0,
                getString(75), null, poisonTime, fireCooldown, poisonDamage, false);
        drawDialog(2, getString(83
        ), getString(75), true);
    }

    public static void showTitleMenu() {
        showMessageBoth(getString(113)
                , null);
    }

    public final void showNameMenu() {
        incrementTick();
        showText(getString(91), false);
    }

    public final void showNameMenuB() {
        incrementTick();
        clearScreen(false);
    }
}
