import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
    public static byte[] resourceBytes;
    public static int keyTriggers;
    private static int[] spriteOffsets = new int[72];
    public static final Object[] resourceCache = new Object[20];
    private static int[] soundLoops = {0, 1, 0};
    private static int[] soundPriorities = {0, 1, 0};
    private static int[] soundIds = {-1, -1, -1};
    private static boolean initialized;
    private static boolean textsLoaded;
    private static byte[][] languageData;
    private static byte[] soundData;
    public static int vibrationSetting;
    public static int soundEnabledState;
    private static boolean pauseRequested;
    private static boolean resumeRequested;
    private static byte[][] languageTexts;
    private static boolean hudDirty;
    private static boolean mapDirty;
    private static boolean dialogVisible;
    private static boolean soundReady;
    private static boolean loadingDone;
    private static volatile String statusMessage;
    public static int foundX;
    public static int foundY;
    public static boolean keyRepeat;
    public static byte[] tileMap;
    public static byte[] objectMap;
    public static final int baseScale;
    public static StringBuffer formatBuffer;
    public static final StringBuffer numberBuffer;
    public static int lastAmbientTick;
    public static int ambientInterval;
    public static boolean soundIdle;
    public static byte savedSoundSetting;
    public static int playerEntity;
    public static int activeCount;
    public static final byte[] entityState;
    public static final byte[] entityType;
    public static final byte[] entityFirstSegment;
    public static final int[] entityX;
    public static final int[] entityY;
    public static final int[] entityStartX;
    public static final int[] entityStartY;
    public static final byte[] entityLength;
    public static final int[] entityLastSegment;
    public static final int[] entityFlags;
    public static final int[] entityFlagTime;
    public static final int[] entityParam;
    public static final int[] segmentState;
    public static final byte[] segmentOwner;
    public static final int[] segmentIndex;
    public static final int[] segmentNext;
    public static final int[] segmentPrev;
    public static final int[] segmentLinkA;
    public static final int[] segmentLinkB;
    public static final int[] segmentTimerA;
    public static final int[] segmentTimerB;
    public static final byte[] segmentKind;
    public static final int[] segmentFlags;
    public static final int[] segmentFlagTime;
    public static final int[] segmentCounter;
    public static final int[] segmentDelay;
    public static final int[] segmentTarget;
    public static final int[] segmentPhase;
    public static final int[] markerValue;
    public static final int[] positionId;
    public static final int[] positionX;
    public static final int[] positionY;
    public static boolean levelStarted;
    public static int selectedEntity;
    public static int livesLeft;
    public static int animationStage;
    public static int levelTimeLimit;
    public static int comboTimer;
    public static boolean introShown;
    public static String titleText;
    public static boolean confirmOpen;
    public static byte[] levelLayout;
    public static int menuLeft;
    public static int menuWidth;
    public static int menuHeight;
    public static boolean showGrid;
    public static int levelNumber;
    public static byte savedVibrationSetting;
    public static boolean effectsEnabled;
    public static final byte[] directionDeltas;
    public static String scoreText;
    public static int loadedScore;
    public static String timeText;
    public static int tick;
    public static boolean bonusUnlocked;
    public static int currentStage;
    public static int stageScore;
    public static int theme;
    public static int scale;
    public static int largeScale;
    public static boolean largeScreen;
    public static String versionText;
    private static Image backgroundImage;
    public static byte[] loadBuffer;

    public static final void drawTileObject(Graphics graphics, int tileX, int tileY, int x, int y) {
        byte object;
        if ((object = getObjectAt(tileX, tileY)) != 0) {
            if (object == 25) {
                if (animationStage > 0) {
                    drawSprite(graphics, 26, x + 6, y + 6);
                    return;
                }
            } else if (object == 26) {
                if (animationStage > 0) {
                    drawSprite(graphics, 27, x + 6, y + 6);
                    return;
                }
            } else {
                if (object == 27) {
                    drawSpecialObject(graphics, x, y);
                    return;
                }
                if (object == 28) {
                    // Drawn only after stage 1 of the animation, with effects on and no entity
                    // selected.
                    if (animationStage > 1 && effectsEnabled && selectedEntity == -1) {
                        int count = entityLength[playerEntity] < 6 ? 3 : 1;
                        while (--count >= 0) {
                            drawSprite(graphics, 29, x + 6, y + 6);
                        }
                        return;
                    }
                } else {
                    if (object == 46) {
                        drawSprite(graphics, 28, x + 6, y + 6);
                        return;
                    }
                    if (object == 47) {
                        drawSprite(graphics, 29, x + 6, y + 6);
                    }
                }
            }
        }
    }

    private static void drawTileEdges(Graphics graphics, int tileX, int tileY, int x, int y, int sprite) {
        if (isEdgeTile(getTile(tileX + 1, tileY)) || isEdgeTile(getTile(tileX + 1, tileY - 1))) {
            drawThemedSprite(graphics, 66, x + 12, y + 6, 0);
        }
        if (isEdgeTile(getTile(tileX - 1, tileY)) || isEdgeTile(getTile(tileX - 1, tileY - 1))) {
            drawThemedSprite(graphics, 66, x, y + 6, 0);
        }
        if (isEdgeTile(getTile(tileX - 1, tileY + 1))) {
            drawThemedSprite(graphics, 66, x, y + 18, 0);
        }
        if (isEdgeTile(getTile(tileX + 1, tileY + 1))) {
            drawThemedSprite(graphics, 66, x + 12, y + 18, 0);
        }
        drawThemedSprite(graphics, sprite, x + 6, y + 24, 0);
    }

    private static void drawLeftEdges(Graphics graphics, int tileX, int tileY, int x, int y) {
        if (isEdgeTile(getTile(tileX - 1, tileY)) || isEdgeTile(getTile(tileX - 1, tileY - 1))) {
            drawThemedSprite(graphics, 66, x, y, random(2));
        }
        if (isEdgeTile(getTile(tileX - 1, tileY + 1))) {
            drawThemedSprite(graphics, 66, x, y + 12, random(2));
        }
    }

    // Tiles outside the map read as type 25.
    public static final byte getTile(int tileX, int tileY) {
        if (tileX >= 0 && tileX < mapWidth && tileY >= 0 && tileY < mapHeight) {
            // Only the low seven bits are the tile type; the top bit of the stored byte is
            // dropped.
            return (byte) (tileMap[tileY * mapWidth + tileX] & 0x7f);
        }
        return 25;
    }

    /**
     * Scans from the last cell backwards, so the match with the highest index wins. foundX and
     * foundY stay -1 when none exists.
     */
    public static final void findObject(int id, boolean inTiles) {
        foundX = -1;
        foundY = -1;
        int index = mapWidth * mapHeight;
        while (--index >= 0) {
            if (objectMap[index] == id) {
                int row = index / mapWidth;
                int column = index - row * mapWidth;
                // inTiles selects tile coordinates. Otherwise the cell is converted to world
                // units.
                if (inTiles) {
                    foundX = column;
                    foundY = row;
                    return;
                }
                foundX = tileToWorld(column);
                foundY = tileToWorld(row);
                return;
            }
        }
    }

    public static final boolean isBlockedAtWorld(int x, int y, boolean allowTile24) {
        return isBlockedAtTile(worldToTile(x), worldToTile(y), allowTile24);
    }

    /**
     * Blocked when the tile and the one above it are both type 18, when the tile is solid (type 24
     * exempt only if allowTile24 is true), or when the object here is 2 or 3.
     */
    public static final boolean isBlockedAtTile(int tileX, int tileY, boolean allowTile24) {
        byte tile = getTile(tileX, tileY);
        byte object = getObjectAt(tileX, tileY);
        if (tile == 18 && getTile(tileX, tileY - 1) == 18 || !allowTile24 && isSolidTile(tile)
                || allowTile24 && tile != 24 && isSolidTile(tile) || object == 3
                || object == 2) {
            return true;
        }
        return false;
    }

    public static final boolean isBlockedAhead(int x, int y, int direction, int distance, boolean allowTile24) {
        return isBlockedAtWorld(offsetX(x, direction, distance), offsetY(y, direction, distance), allowTile24);
    }

    public static final void drawThemedSprite(Graphics graphics, int sprite, int x, int y, int transform) {
        // Each theme owns a block of 19 sprites. Example: theme 2, sprite 66 gives 104.
        drawSprite(graphics, sprite + theme * 19, x, y, transform);
    }

    // Map bounds in world units.
    public static final boolean isInsideMap(int x, int y) {
        // One tile spans 49152 world units here. Both bounds are inclusive, so x equal to mapWidth
        // * 49152 still counts as inside.
        if (x >= 0 && x <= mapWidth * 49152 && y >= 0 && y <= mapHeight * 49152) {
            return true;
        }
        return false;
    }

    public static void initScales() {
        if (largeScreen) {
            scale = baseScale << 1;
        } else {
            scale = baseScale;
        }
        // Integer division: scale 12 gives 14.
        largeScale = scale * 7 / 6;
        // The layout, fonts, graphics, menus, HUD and camera set up below read scale, so they must
        // come after it.
        computeLayout();
        loadFonts();
        loadGraphics(true);
        buildMenus();
        prepareHud();
        prepareCamera();
    }

    public static final String formatText(int textId, String first, String second, String third, String fourth, String fifth) {
        // The buffer is shared. toString hands back a separate String, so reusing the buffer later
        // does not alter earlier results.
        formatBuffer.setLength(0);
        formatBuffer.append(getText(textId));
        // A null argument leaves its placeholder, 0 to 4, untouched.
        if (first != null) {
            replacePlaceholder(formatBuffer, 0, first);
        }
        if (second != null) {
            replacePlaceholder(formatBuffer, 1, second);
        }
        if (third != null) {
            replacePlaceholder(formatBuffer, 2, third);
        }
        if (fourth != null) {
            replacePlaceholder(formatBuffer, 3, fourth);
        }
        if (fifth != null) {
            replacePlaceholder(formatBuffer, 4, fifth);
        }
        return formatBuffer.toString();
    }

    public static final String intToString(int value) {
        // Same shared-buffer rule as formatText: the returned String is independent of later
        // calls.
        numberBuffer.setLength(0);
        numberBuffer.append(value);
        return numberBuffer.toString();
    }

    /**
     * Only one direction is reported. Up wins over down, down over left, and left over right. The
     * values 1, 4, 8 and 2 are distinct bits.
     */
    public static int getPressedDirection(boolean held) {
        if (isUpPressed(held)) {
            return 1;
        }
        if (isDownPressed(held)) {
            return 4;
        }
        if (isLeftPressed(held)) {
            return 8;
        }
        if (isRightPressed(held)) {
            return 2;
        }
        return 0;
    }

    public static int readDirection(boolean held) {
        return getPressedDirection(held);
    }

    public static boolean isDownPressed(boolean held) {
        // Either the game action or the numeric keypad key counts as pressed. 56 is the code of
        // '8'.
        if (!isGameActionPressed(6) && !isKeyPressed(56)) {
            return false;
        }
        return true;
    }

    public static boolean isUpPressed(boolean held) {
        if (!isGameActionPressed(1) && !isKeyPressed(50)) {
            return false;
        }
        return true;
    }

    public static boolean isLeftPressed(boolean held) {
        if (!isGameActionPressed(2) && !isKeyPressed(52)) {
            return false;
        }
        return true;
    }

    public static boolean isRightPressed(boolean held) {
        if (!isGameActionPressed(5) && !isKeyPressed(54)) {
            return false;
        }
        return true;
    }

    public static boolean isFirePressed() {
        if (!isGameActionPressed(8) && !isKeyPressed(53)) {
            return false;
        }
        return true;
    }

    public static int getDirection() {
        return getPressedDirection(false);
    }

    public static boolean isFireKey(int keyCode) {
        // Fire is either the fire game action or keypad '5' (code 53).
        if (toGameAction(keyCode) != 8 && keyCode != 53) {
            return false;
        }
        return true;
    }

    public static int getOptionCount() {
        return 2;
    }

    public static String getMenuText(int index) {
        return getText(23 + index);
    }

    public static void restoreSoundState() {
        int platform;
        // Only platform ids 34 and 35 keep sound on/off in soundEnabledState. Elsewhere this does
        // nothing.
        if ((platform = getPlatformId()) == 34 || platform == 35) {
            setSoundEnabled(isSoundEnabledState());
        }
    }

    public static void storeSoundState() {
        int platform;
        if ((platform = getPlatformId()) == 34 || platform == 35) {
            soundEnabledState = isSoundEnabled() ? 1 : 0;
        }
    }

    public static final boolean isSoundEnabledState() {
        if (soundEnabledState == 1) {
            return true;
        }
        return false;
    }

    public static final void playMusic(int sound, int level, int length) {
        startSound(sound, level, length);
        soundIdle = false;
    }

    public static final void playEffect(int sound, int level) {
        soundIdle = false;
    }

    public static final void stopSounds() {
        stopPlayer();
        soundIdle = true;
    }

    public static final void stopSound(int channel) {
        stopChannel(channel);
        soundIdle = true;
    }

    public static final void playTitleMusic() {
        playMusic(1, 70, 1000);
    }

    public static final void playThemeMusic() {
        playMusic(2 + theme, 70, 1000);
    }

    public static final void playStartJingle() {
        playMusic(0, 70, 0);
    }

    public static final void playLevelCompleteJingle() {
        playMusic(6, 70, 0);
    }

    public static final void playGameOverJingle() {
        playMusic(5, 70, 0);
    }

    public static final void playBonusJingle() {
        playMusic(7, 70, 0);
    }

    // Cycles through three ambient sounds, each with its own pause.
    public static final void playAmbientSound() {
        // A lastAmbientTick of -1 plays at once. After that, the wait before the next sound
        // depends on the variant just chosen: 17, 25 or 30 ticks.
        if (lastAmbientTick == -1 || tick - lastAmbientTick > ambientInterval) {
            lastAmbientTick = tick;
            int variant;
            switch (variant = tick % 3) {
                case 0:
                    ambientInterval = 17;
                    break;
                case 1:
                    ambientInterval = 25;
                    break;
                case 2:
                    ambientInterval = 30;
                    break;
                default:
                    break;
            }
            // Variants 0..2 map to effects 8..10.
            playEffect(8 + variant, 40);
        }
    }

    public static final void playEatSound() {
        playEffect(12, 80);
    }

    public static final void playHitSound() {
        playEffect(18, 50);
    }

    public static final void playGrowSound() {
        playEffect(16, 80);
    }

    public static final void playMoveSound() {
        playEffect(11, 40);
    }

    public static final void playDeathSound() {
        playEffect(15, 100);
    }

    public static final void playPickupSound() {
        playEffect(19, 100);
    }

    public static boolean isLocked() {
        return false;
    }

    public static boolean settingsChanged() {
        // Sound state is refreshed first so the comparison uses the current value on the platforms
        // that store it.
        restoreSoundState();
        if (savedSoundSetting != getSoundSetting()) {
            return true;
        }
        if (savedVibrationSetting != vibrationSetting) {
            return true;
        }
        return false;
    }

    public static void enableSound() {
        setSoundEnabled(true);
        saveSoundSetting();
    }

    public static void disableSound() {
        setSoundEnabled(false);
        saveSoundSetting();
    }

    /**
     * Writes two bytes, sound first and then vibration. The saved copies are updated so
     * settingsChanged reports no change right after a save.
     */
    public static final int writeSettings(byte[] bs, int offset) {
        int next = writeByte(bs, offset, (byte) getSoundSetting());
        saveSoundSetting();
        int end = writeByte(bs, next, (byte) vibrationSetting);
        savedVibrationSetting = (byte) vibrationSetting;
        return end;
    }

    /**
     * Must read in the same order writeSettings wrote. Updating the saved copies makes the loaded
     * values the new baseline.
     */
    public static final int readSettings(byte[] bs, int offset) {
        byte setting = readByte(bs, offset);
        offset++;
        setSoundSetting(setting);
        saveSoundSetting();
        vibrationSetting = readByte(bs, offset);
        offset++;
        savedVibrationSetting = (byte) vibrationSetting;
        return offset;
    }

    public static final void saveSoundSetting() {
        savedSoundSetting = (byte) getSoundSetting();
    }

    public static final void resetSettings() {
        saveSoundSetting();
        vibrationSetting = 0;
        savedVibrationSetting = 0;
    }

    public static boolean hasMultipleLanguages() {
        if (getLanguageCount() > 1) {
            return true;
        }
        return false;
    }

    public static int getLanguageTotal() {
        return getLanguageCount();
    }

    public static String getLanguageName(int index) {
        return getLanguageNames()[index];
    }

    public static void stopSoundsAndRestart() {
        stopSounds();
        restartGame();
    }

    public static void stopAllSounds() {
        stopSounds();
    }

    public static void playTitle() {
        playTitleMusic();
    }

    public final void applyLanguage() {
        // Old texts are released before the selected language loads.
        unloadTexts();
        loadTexts(getSelectedLanguage());
    }

    public final boolean languageChanged() {
        if (getCurrentLanguage() != getSelectedLanguage()) {
            return true;
        }
        return false;
    }

    // Finds the entry of sizes that holds value; returns the offset inside it or its index.
    public static final int locateInSizes(int value, int count, byte[] sizes, boolean remainder) {
        for (int index = 0; index < count; index++) {
            byte size = sizes[index];
            if (value < size) {
                if (remainder) {
                    return value;
                }
                return index;
            }
            value -= size;
        }
        return -1;
    }

    public static final int distance(int x1, int x2, int y1, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return sqrt((long) (dx * dx + dy * dy));
    }

    // Angle of the vector in 512 steps per full turn.
    public static final int angle(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // Both branches keep the ratio within -1..1, because each denominator is at least the size
        // of its numerator. The zero vector is caught above, since dx + absY would be 0 only
        // there.
        int absY = dy < 0 ? -dy : dy;
        int result;
        if (dx >= 0) {
            result = 64 - arcTan(divideFixed(dx - absY, dx + absY));
        } else {
            result = 192 - arcTan(divideFixed(dx + absY, absY - dx));
        }
        // Negative dy mirrors the result, so angles for dy below zero lie in the upper half of the
        // 512-step turn.
        if (dy < 0) {
            result = 512 - result;
        }
        return result;
    }

    /**
     * The layout is 3 flag/stage bytes, stageScore, stageCount scores, a lives byte, bestScore and
     * totalScore. With 4-byte ints, 5 stages take 16 + 4 * 5 = 36 bytes. readProgress must read in
     * this exact order.
     */
    public static final int writeProgress(byte[] bs, int offset) {
        bs[offset++] = (byte) (introShown ? 1 : 0);
        bs[offset++] = (byte) (bonusUnlocked ? 1 : 0);
        // Stored as a single byte, and read back signed, so stage and lives values above 127 come
        // back negative.
        bs[offset++] = (byte) currentStage;
        int next = writeInt(bs, offset, stageScore);
        int stage = AppTHQswcw.stageCount;
        while (--stage >= 0) {
            next = writeInt(bs, next, stageScores[stage]);
        }
        bs[next++] = (byte) livesLeft;
        int end;
        return end = writeInt(bs, writeInt(bs, next, bestScore), totalScore);
    }

    public static final int readProgress(byte[] bs, int offset) {
        introShown = bs[offset++] == 1;
        bonusUnlocked = bs[offset++] == 1;
        currentStage = bs[offset++];
        stageScore = readInt(bs, offset);
        offset += 4;
        int stage = AppTHQswcw.stageCount;
        // Stage scores are read from the last stage down, matching the order writeProgress wrote
        // them.
        while (--stage >= 0) {
            stageScores[stage] = readInt(bs, offset);
            offset += 4;
        }
        livesLeft = bs[offset++];
        bestScore = readInt(bs, offset);
        offset += 4;
        int score = readInt(bs, offset);
        offset += 4;
        setTotalScore(score);
        // Kept apart from the running total so the score at load time can still be compared later.
        loadedScore = score;
        return offset;
    }

    public static final void resetProgress() {
        introShown = false;
        bonusUnlocked = false;
        currentStage = 0;
        stageScore = 0;
        int stage = AppTHQswcw.stageCount;
        while (--stage >= 0) {
            stageScores[stage] = 0;
        }
        livesLeft = 0;
        bestScore = 0;
        setTotalScore(0);
    }

    /**
     * One loop over 48 positions also clears the 32 segments and 16 markers, because those indices
     * are subsets of it.
     */
    public static final void resetWorld() {
        for (int entity = 31; entity >= 0; entity--) {
            clearEntity(entity);
        }
        for (int index = 47; index >= 0; index--) {
            resetPosition(index, true);
            if (index < 32) {
                clearSegment(index);
            }
            if (index < 16) {
                clearMarker(index);
            }
        }
        resetLevelState();
    }

    // A type of -128 marks a free slot.
    public static final void clearMarker(int marker) {
        charWidths[marker] = -128;
        markerValue[marker] = 0;
    }

    public static final void clearSegment(int segment) {
        segmentState[segment] = -128;
        segmentOwner[segment] = -1;
        segmentIndex[segment] = -1;
        segmentNext[segment] = -1;
        segmentPrev[segment] = -1;
        segmentLinkA[segment] = -1;
        segmentLinkB[segment] = -1;
        segmentTimerA[segment] = 0;
        segmentTimerB[segment] = 0;
        segmentKind[segment] = -1;
        segmentFlags[segment] = 0;
        segmentFlagTime[segment] = 0;
        segmentCounter[segment] = 0;
        segmentTarget[segment] = -1;
        segmentDelay[segment] = 0;
        segmentPhase[segment] = 0;
    }

    // Sets or clears a flag; optionally records the tick when it changed.
    public static final void setEntityFlag(int entity, int flag, boolean set, boolean stamp) {
        boolean wasSet = (entityFlags[entity] & flag) != 0;
        if (set) {
            entityFlags[entity] |= flag;
        } else {
            entityFlags[entity] &= ~flag;
        }
        if (stamp && wasSet != set) {
            entityFlagTime[entity] = tick;
        }
    }

    public static final boolean hasEntityFlag(int entity, int flag) {
        if ((entityFlags[entity] & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The tick is recorded only on a real change, the same rule as for entity flags.
     */
    public static final void setSegmentFlag(int segment, int flag, boolean set, boolean stamp) {
        boolean wasSet = (segmentFlags[segment] & flag) != 0;
        if (set) {
            segmentFlags[segment] |= flag;
        } else {
            segmentFlags[segment] &= ~flag;
        }
        if (stamp && wasSet != set) {
            segmentFlagTime[segment] = tick;
        }
    }

    public static final boolean hasSegmentFlag(int segment, int flag) {
        if ((segmentFlags[segment] & flag) != 0) {
            return true;
        }
        return false;
    }

    public static final void resetPosition(int index, boolean resetId) {
        if (resetId) {
            positionId[index] = index;
        }
        positionX[index] = 0;
        positionY[index] = 0;
    }

    public static final void clearEntity(int entity) {
        entityType[entity] = -1;
        entityFirstSegment[entity] = -1;
        entityState[entity] = -128;
        entityX[entity] = 0;
        entityY[entity] = 0;
        entityStartX[entity] = 0;
        entityStartY[entity] = 0;
        entityLength[entity] = -1;
        entityLastSegment[entity] = -1;
        entityFlags[entity] = 0;
        entityFlagTime[entity] = 0;
    }

    /**
     * Scans from slot 31 down, so the highest free slot is used first. Returns -1 when all 32 are
     * taken.
     */
    public static final int findFreeEntity() {
        for (int entity = 31; entity >= 0; entity--) {
            if (entityState[entity] == -128) {
                return entity;
            }
        }
        return -1;
    }

    // Types 0 and 5 use slots 0 to 6, all others slots 7 to 31.
    public static final int findFreeSegment(int type) {
        if (type != 0 && type != 5) {
            for (int segment = 31; segment >= 7; segment--) {
                if (segmentState[segment] == -128) {
                    return segment;
                }
            }
        } else {
            for (int segment = 6; segment >= 0; segment--) {
                if (segmentState[segment] == -128) {
                    return segment;
                }
            }
        }
        return -1;
    }

    public static final int findFreeMarker() {
        for (int marker = 15; marker >= 0; marker--) {
            if (charWidths[marker] == -128) {
                return marker;
            }
        }
        return -1;
    }

    public static final int createEntity(byte type, byte state, byte firstSegment, int x, int y, byte length, int param) {
        int slot;
        if ((slot = findFreeEntity()) == -1) {
            return -1;
        }
        // activeCount counts only entities whose type is neither 0 nor 5, the same split used by
        // findFreeSegment and scaleByLoad.
        if (type != 0 && type != 5) {
            activeCount++;
        }
        entityState[slot] = state;
        entityType[slot] = type;
        entityFirstSegment[slot] = firstSegment;
        entityX[slot] = x;
        entityY[slot] = y;
        entityStartX[slot] = x;
        entityStartY[slot] = y;
        entityLength[slot] = length;
        // The chain starts with its head as its tail. appendSegment relies on this to link later
        // segments.
        entityLastSegment[slot] = firstSegment;
        entityFlags[slot] = 0;
        entityFlagTime[slot] = 0;
        entityParam[slot] = param;
        return slot;
    }

    // Reduces the value the more entities are active.
    public static final byte scaleByLoad(byte type, byte value) {
        if (type != 0 && type != 5) {
            value = (byte) max(1, value * (32 - activeCount) >> 5);
        }
        return value;
    }

    public static final int allocateSegment(int type, int x, int y, int param) {
        int slot;
        if ((slot = findFreeSegment(type)) != -1) {
            positionX[slot] = x;
            positionY[slot] = y;
            // The state moves off -128 before initSegment runs, so the slot already counts as
            // taken.
            segmentState[slot] = -1;
            initSegment(type, slot, param);
        }
        return slot;
    }

    // Marker positions are stored after the 32 segment positions.
    public static final int addMarker(int x, int y, int value, byte type) {
        removeMarker(x, y, type);
        int slot;
        if ((slot = findFreeMarker()) != -1) {
            // Positions 0..31 belong to segments and 32..47 to markers. resetWorld walks all 48
            // for this reason.
            positionX[slot + 32] = x;
            positionY[slot + 32] = y;
            charWidths[slot] = type;
            markerValue[slot] = value;
        }
        return slot;
    }

    public static final void removeMarker(int x, int y, byte type) {
        int marker = 16;
        while (--marker >= 0) {
            if (charWidths[marker] == type && positionX[marker + 32] == x && positionY[marker + 32] == y) {
                clearMarker(marker);
                return;
            }
        }
    }

    /**
     * Walks steps links along segmentNext from the head. With a length of 1 or less, the head
     * itself is hit.
     */
    public static final void hitRandomSegment(int entity) {
        int segment = entityFirstSegment[entity];
        byte length;
        if ((length = entityLength[entity]) > 1) {
            int steps = 1 + random(length - 1);
            while (--steps >= 0) {
                segment = segmentNext[segment];
            }
        }
        hitSegment(segment, 0, 0, false);
    }

    /**
     * Only the first state-2 entity found from slot 31 downward is hit.
     */
    public static final void hitStateTwoEntity() {
        int entity = 32;
        while (--entity >= 0) {
            if (entityState[entity] == 2) {
                hitRandomSegment(entity);
                return;
            }
        }
    }

    /**
     * Gives consecutive indices from this segment to the end of the chain, starting at index.
     */
    public static final void renumberSegments(int segment, int index) {
        for (; segment != -1; segment = segmentNext[segment]) {
            segmentIndex[segment] = index++;
        }
    }

    // Allocates a segment and links it to the end of the owner's chain.
    public static final int appendSegment(byte owner, int type, int x, int y, int param) {
        byte segment;
        // Slot numbers are at most 31, so the byte cast keeps them intact, and -1 still signals
        // that no slot was free.
        if ((segment = (byte) allocateSegment(type, x, y, param)) != -1) {
            if (entityFirstSegment[owner] == -2) {
                entityFirstSegment[owner] = segment;
                entityLastSegment[owner] = segment;
            }
            segmentOwner[segment] = owner;
            // The new segment's index is the chain length before the increment, so indices run 0,
            // 1, 2... from the head.
            segmentIndex[segment] = entityLength[owner];
            entityLength[owner]++;
            if (segment != entityFirstSegment[owner]) {
                int last = entityLastSegment[owner];
                segmentPrev[segment] = last;
                if (last != -1) {
                    segmentNext[last] = segment;
                }
            }
            segmentNext[segment] = -1;
            entityLastSegment[owner] = segment;
        }
        return segment;
    }

    /**
     * Type 0 entities are kept. State 1 entities are wiped at once. Others lose segments from the
     * tail, and this loop ends only if removeSegment lowers entityLength.
     */
    public static final void clearNonPlayerEntities() {
        for (int entity = 31; entity >= 0; entity--) {
            if (entityState[entity] != -128 && entityType[entity] != 0) {
                if (entityState[entity] == 1) {
                    clearEntity(entity);
                } else {
                    while (entityLength[entity] > 0) {
                        removeSegment(entityLastSegment[entity]);
                    }
                }
            }
        }
        // Only type 0 entities survive, and they never add to the count, so it restarts at zero.
        activeCount = 0;
    }
}
