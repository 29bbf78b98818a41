import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AppTHQswcw
extends MIDlet
implements Runnable {
    public static int speed = 70;
    public static GameCanvas screen;
    public static Display display;
    public static AppTHQswcw instance;
    public static final Object lock = new Object();
    public static byte[] buffer;
    public static int debugOverlayTime;
    public static Graphics screenGraphics;
    public static int phase;
    public static int clipHeight;
    public static int clipOriginX;
    public static int clipOriginY;
    private static int[] frameTable;
    private static int stackTop;
    private static final int[] eventQueue;
    private static int queuedEventCount;
    public static final Object[] objectPool;
    public static final SoundClip[] slots;
    public static final PlayerChannel[] cellHolders;
    private static boolean[] channelOn;
    private static boolean paused;
    private static boolean audioPaused;
    private static int[] channelState;
    private static int[] channelResume;
    private static boolean[] channelDirty;
    private static int[] channelSlot;
    public static final String[] stringTable;
    private static final int[] stringOffsets;
    public static final int[] colorTable;
    public static int[] loadStats;
    public static final byte[] dataBuffer;
    public static DataInputStream dataStream;
    public static int filterMask;
    public static int frameCount;
    public static int streamPosition;
    public static int[] counters;
    private static boolean dirty;
    private static boolean imagesLoaded;
    private static boolean musicEnabled;
    private static boolean keyLocked;
    private static long lastTime;
    private static boolean dirty2;
    private static boolean forceReload;
    private static byte[][] frameData;
    private static byte[][] frameHeaders;
    private static byte[][] paletteData;
    private static Image[] images;
    private static byte[] imageNeeded;
    private static int imageTotal;
    private static boolean blockUnread;
    private static int cursorX2;
    private static int cursorY;
    private static boolean hasPrevFrame;
    private static byte[][] glyphValues;
    private static short[][] glyphRanges;
    private static byte[][] glyphExtras;
    private static short[][] glyphExtraRanges;
    private static byte[][] fontInfo;
    private static byte[][] animData2;
    private static short[][] animMeta;
    private static Font[] fonts;
    public static String appName;
    public static int activeIndex;
    public static int health;
    private static long heldKeys;
    private static long randomSeed;
    private static long elapsedMillis;
    private static byte[] pressedKeys;
    private static byte[] outputBuffer;
    private static byte[] releasedKeys;
    private static int cameraX2;
    private static int cameraY2;
    public static int baseCount;
    public static int rowCount;
    public static byte[][] chunkData;
    public static byte[][] animData;
    public static short[] chunkOffsets;
    public static int[] rgbBuffer;
    private Timer timer;
    private FrameTask frameTask;
    private static int languageCount;
    private static String currentLanguage;
    private static int languageIndex;
    private static String availableLanguages;
    private static final ScrollingText[] layers;
    private static short[] shortBuffer;
    private static char charBuffer;
    private static int widestLineWidth;
    public static int colCount;
    public static int soundChoice;
    public static int selectedChapter;
    public static int flagSelected;
    public static int stageInChapter;
    public static int helpTopic;
    private static Thread[] threads;
    public static final String[] labels;
    private static Image[] icons;
    private static int bannerX;
    private static int bannerY;
    private static long lastFrameTime;
    public static int turnCount;
    public static volatile int runState;
    private static boolean loading;
    private static boolean finished2;
    public static volatile boolean loaded;
    private static byte[][] screenItemMasks;
    private static int[] menuSelection;
    private static final SeededRandom gameClock;
    private static int[] softKeys;
    private static int[] menuItems;
    private static int baseTime;
    private static int bestDistance;
    private static int[] previousScreen;
    private static volatile String errorText;
    public static int moveStartX;
    public static int moveStartY;
    public static int moveStepX;
    public static int moveStepY;
    public static int zoom;
    public static int pathStepX;
    public static int pathStepY;
    public static int targetX;
    public static int targetY;
    public static int fadeLevel;
    public static int spriteFrameCount;
    public static int spriteDirections;
    public static int spriteFrameDelay;
    public static final byte[] saveBuffer;
    public static int mapWidth;
    public static int mapHeight;
    public static Image bannerImage;
    public static Graphics backBuffer;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static boolean tileCacheStale;
    public static boolean fullRedrawPending;
    public static boolean regionRedrawPending;
    public static int dirtyLeft;
    public static int dirtyTop;
    public static int dirtyRight;
    public static int dirtyBottom;
    public static boolean exitRequested;
    public static byte[] tileLayer;
    public static byte[] objectLayer;
    public static final int[] tileOrder;
    public static final int[] neighbourTiles;
    public static int[] indexTable;
    public static int selectedRow;
    public static final int VIEW_WIDTH;
    public static final int VIEW_HEIGHT;
    public static final int WAKE_RADIUS;
    public static StringBuffer formatBuffer;
    public static final StringBuffer textBuffer;
    public static int lastTick;
    public static int charWidth;
    public static boolean dirty5;
    public static boolean busy;
    public static byte emptyCell;
    public static byte levelCount;
    public static byte chapterCount;
    public static byte stageCount;
    public static byte[] levelScenes;
    public static byte[] stagesPerChapter;
    public static byte[] levelsPerStage;
    public static byte[] stageFirstLevel;
    public static int[] colorBuffer;
    public static int currentPlayer;
    public static int activeUnit;
    public static int newlyUnlockedStages;
    public static final byte[] groupState;
    public static final byte[] groupType;
    public static final byte[] groupHead;
    public static final int[] groupStartX;
    public static final int[] groupStartY;
    public static final int[] groupX;
    public static final int[] groupY;
    public static final byte[] groupSize;
    public static final int[] groupTail;
    public static final int[] groupFlags;
    public static final int[] groupFlagTime;
    public static final int[] facing;
    public static final int[] cellFrameBase;
    public static final int[] unitState;
    public static final byte[] unitGroup;
    public static final int[] formationSlot;
    public static final int[] unitNext;
    public static final int[] unitPrev;
    public static final int[] unitHeading;
    public static final int[] headingTime;
    public static final int[] velocityX;
    public static final int[] velocityY;
    public static final byte[] unitTile;
    public static final int[] unitFlags;
    public static final int[] unitFlagTime;
    public static final int[] straightWalkTicks;
    public static final int[] wanderCountdown;
    public static final int[] unitHideTime;
    public static final int[] unitLift;
    public static final int[] dropTable;
    public static final int[] anchorTable;
    public static final int[] alignTable;
    public static final int[] clipTable;
    public static final byte[] markerTypes;
    public static final int[] itemSprite;
    public static final int[] drawOrder;
    public static final int[] positionX;
    public static final int[] positionY;
    public static int offsetX;
    public static int offsetY;
    public static int actionCount;
    public static int arenaIndex;
    public static int bonusPoints;
    public static int coinCount;
    public static int blockedDirection;
    public static int scanStartX;
    public static int killCount;
    public static int ammoCount;
    public static int avoidY;
    public static int lastAttackTime;
    public static int powerLevel;
    public static boolean playerSpotted;
    public static int alertScore;
    public static boolean dialogOpen;
    public static boolean animating;
    public static int savedDirY;
    public static int lastAction2;
    public static int savedTile;
    public static boolean autoAim;
    public static boolean flipFlag;
    public static int animState;
    public static boolean soundOn;
    public static int brightnessLevel;
    public static int prevSelectedY;
    public static int historyCount;
    public static int difficulty;
    public static final int[] history;
    public static int remainingTime;
    public static int bonusCount;
    public static int frameIndex;
    public static int animFrame;
    public static int animDelay;
    public static boolean cheatsEnabled;
    public static boolean inMenu;
    public static String playerName;
    public static int selectedSlot;
    public static boolean isLocked;
    public static boolean isAttacking;
    public static byte cheatCommand;
    public static boolean doubleTick;
    public static byte[] effectSlots;
    public static int[] effectStartTime;
    public static int[] effectPosX;
    public static int[] effectPosY;
    public static int[] effectParam;
    public static int[] effectSeed;
    public static int bestTime;
    public static final int[] paletteColors;
    public static final int[] shadeColors;
    public static int queueHead;
    public static int queueTail;
    public static final int[] highScoreValues;
    public static final int[] highScoreTimes;
    public static int currentFlags;
    public static int prevSelection;
    public static int lastAction;
    public static final int[] groupFirstIndex;
    public static final int[] bitCountTable;
    public static boolean blockedByUnit;
    public static boolean blockedByWall;
    public static boolean attackMissed;
    public static boolean cutsceneActive;
    public static boolean firePressed;
    public static int spotterX;
    public static int spotterY;
    public static boolean confirmPending;
    public static int aimX;
    public static int camMinX;
    public static int bestMoves;
    public static int camMaxX;
    public static int aimY;
    public static int cameraX;
    public static int cameraY;
    public static int dragStartTime;
    public static int dragDuration;
    public static int bombs;
    public static int dragStartY;
    public static int dragEndX;
    public static int combo;
    public static int cursorTileX;
    public static int cursorTileY;
    public static byte stateCode;
    public static int comboCount3;
    public static boolean flagSet;
    public static boolean hasWeapon;
    public static int cursorRow3;
    public static int cursorCol2;
    public static int animStep;
    public static int animStart;
    public static int animEnd;
    public static boolean canSell;
    public static int menuRow;
    public static int hudIconId;
    public static int hudHeight;
    public static int energy;
    public static final byte[] killPoints;
    public static int currentChoice;
    public static char[] scoreChars;
    public static int hoverX;
    public static int hoverY;
    public static int[] bufferData;
    public static int historyIndex;
    public static int ammoCount2;
    public static int animStep2;
    public static int animSpeed;
    public static byte selectionCode;
    public static int fuelLevel;
    public static int idleTicks;
    public static int minValue;
    public static String hintText;
    public static int hintX;
    public static int hintY;
    public static int dialogWidth;
    public static int cursorMoveX;
    public static int cursorMoveY;
    public static boolean isDialogVisible;
    public static String levelName;
    public static int lastTurnX;
    public static int lastTurnY;
    public static int flashCount;
    public static int currentTick;
    public static int frameTime;
    public static boolean hasOption;
    public static int currentLevel;
    public static int gridSize;
    public static int gameMode;
    public static boolean isBattleOver;
    public static int levelBonus;
    public static int focusIndex;
    public static boolean canUndo;
    public static boolean hasSave;
    public static boolean forceRedraw;
    public static boolean isFlippedFlag;
    public static boolean isLockedFlag;
    public static int frameDelay;
    public static int frameLimit;
    public static int bestSlot;
    public static int objectiveType;
    public static int enemyCount;
    public static int drawCount;
    public static int pageDelay;
    public static int armorLevel;
    public static int clearCount;
    public static boolean isAttackingFlag;
    public static int capacity;
    public static boolean autoMode;
    public static int keyCount;
    public static int placeY;
    public static int goldAmount;
    public static int dragY;
    public static int dragCount;
    public static boolean cancelled;
    public static int firstMarker;
    public static int secondMarker;
    public static int thirdMarker;
    public static int fourthMarker;
    public static int menuOpen;
    public static int entryCount;
    /**
     * entryIds, entryTypes and coinStock are parallel arrays of 8 slots indexed alike. An
     * entryIds value of -1 marks a free slot.
     */
    public static final int[] entryIds;
    public static final int[] entryTypes;
    public static final int[] coinStock;
    /**
     * 32 slots, -1 meaning free. freeSpawnPoint scans exactly 32.
     */
    public static final int[] spawnPoints;
    public static final int[] spawnX;
    public static final int[] spawnY;
    public static int lastSlot;
    public static final int[] extraIds;
    public static int charCursor;
    public static int historySize;
    public static final int[] historyIds;
    public static int cursorTick;
    public static int bonus;
    public static int gameMode2;
    public static int currentIndex;
    public static boolean chainFlag;
    public static boolean isItemSelected;
    public static boolean gameLost;
    public static int colorIndex;
    public static boolean comboArmed;
    public static int colorShift;
    public static int lastRefreshTick;
    public static final int shotHeight;
    public static int barWidth;
    public static int barHeight;
    public static int barX;
    public static int barY;
    public static int barValue;
    public static int barMax;
    public static int barColor;
    public static int hitBottom;
    public static int hitLeft;
    public static int hitRight;
    public static int musicVolume;
    public static int effectCount;
    public static int checkIndex;
    public static int listStart;
    public static int bgIndex;
    public static int listCount;
    public static int flagBits;
    public static int[] counters2;
    public static int bufferLength;
    public static int gradientStartColor;
    public static int gradientEndColor;
    private static int fireCooldown;
    private static int reloadTimer;
    private static int hudOffsetX;
    private static int ammoInClip;
    private static int clipSize;
    private static int fireRate;
    private static int hitRadius;
    private static int savedIndex;
    public static int poisonTime;
    public static int poisonDamage;
    public static int burnTime;
    public static int repeatCount;
    public static int saveVersion;
    public static int modeMask;
    public static int fadeDuration;
    public static int lastTick3;
    public static int cursorX5;
    public static int cursorY4;
    public static boolean isAnimating;
    public static int fadeAlpha2;
    public static int cameraX3;
    public static boolean isBusy;
    public static int cameraY3;
    public static String messageText;
    public static boolean gameLinkEnabled;
    private static Image overlayImage;
    public static int languageCount2;
    public static byte[] packedData;
    public static byte[] unpackedData;
    public static int languageIndex2;
    private static int mapWidth3;
    public static int bannerX2;
    public static boolean modeChangePending;
    public static boolean exitPending;
    public static boolean dataLoaded;

    static {
        // The frame stack starts with a two-int base entry of 128 and 160 and grows by six ints
        // per push, so 72 ints hold the base plus at most 11 nested frames. A twelfth nested push
        // overruns the table.
        frameTable = new int[72];
        eventQueue = new int[16];
        objectPool = new Object[20];
        slots = new SoundClip[20];
        cellHolders = new PlayerChannel[1];
        channelOn = new boolean[] { true, true, false };
        channelState = new int[] { 1, 1, 0 };
        channelResume = new int[] { 0, 1, 0 };
        channelDirty = new boolean[3];
        channelSlot = new int[] { -1, -1, -1 };
        stringTable = new String[377];
        stringOffsets = new int[377];
        colorTable = new int[129];
        // Damped rotation in 24-bit fixed point; the table keeps the sine component.
        long sine = 0L;
        long cosine = 16777216L;
        long decay = 1263L;
        long angleStep = 205882L;
        // The rotation runs 128 steps of 205882 / 2^24, about 0.01227 radians each, about 1.571
        // radians in all, a quarter turn. The decay of 1263 / 2^24 per step shrinks the amplitude
        // by roughly 1% over the run.
        for (int ri = 0; ri < 128; ++ri) {
            // The sine update must use the cosine from before this step, because cosine has
            // already changed by then.
            long prevCosine = cosine;
            cosine -= (decay * cosine >> 24) + (angleStep * sine >> 24);
            sine += (angleStep * prevCosine >> 24) - (decay * sine >> 24);
            // The value is stored with 16 fractional bits. On the first step sine becomes 205882,
            // which is stored as 205882 >> 8 = 804. Index 0 is never written and stays 0.
            colorTable[ri + 1] = (int) (sine >> 8);
        }
        loadStats = new int[2];
        // Resources and records are read into the same buffer.
        dataBuffer = new byte[9720];
        dirty2 = false;
        frameData = new byte[125][];
        fontInfo = new byte[5][];
        fonts = new Font[5];
        activeIndex = -1;
        health = 0;
        sequence = -1;
        pressedKeys = new byte[32];
        outputBuffer = new byte[32];
        releasedKeys = new byte[32];
        char[] keyChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#' };
        // Each code is the character code of the key at the same index in keyChars, for example 49
        // for '1', 42 for '*' and 35 for '#'.
        int[] keyCodes = { 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 48, 35 };
        rgbBuffer = new int[9720];
        layers = new ScrollingText[3];
        shortBuffer = new short[20];
        threads = new Thread[4];
        labels = new String[5];
        runState = 0;
        screenItemMasks = new byte[70][9];
        menuSelection = new int[70];
        gameClock = new SeededRandom(null);
        currentScreen = 0;
        pendingCommand = -1;
        softKeys = new int[6];
        menuItems = new int[16];
        bestDistance = Integer.MAX_VALUE;
        switchingScreen = false;
        popupCommand = -128;
        previousScreen = new int[70];
        saveBuffer = new byte[] { 0, 0, 10, 4, 4, 6, 8, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 4, 0, 12, 12, 6, 6, 6, 6, 0, 12, 10, 10, 6, 6, 6 };
        tileLayer = new byte[2916];
        objectLayer = new byte[2916];
        tileOrder = new int[25];
        neighbourTiles = new int[25];
        VIEW_WIDTH = AppTHQswcw.toFixed(128);
        VIEW_HEIGHT = AppTHQswcw.toFixed(160);
        WAKE_RADIUS = AppTHQswcw.max((VIEW_WIDTH >> 1) + 98304, (VIEW_HEIGHT >> 1) + 98304);
        formatBuffer = new StringBuffer(1000);
        textBuffer = new StringBuffer(1000);
        groupState = new byte[32];
        groupType = new byte[32];
        groupHead = new byte[32];
        groupStartX = new int[32];
        groupStartY = new int[32];
        groupX = new int[32];
        groupY = new int[32];
        groupSize = new byte[32];
        groupTail = new int[32];
        groupFlags = new int[32];
        groupFlagTime = new int[32];
        facing = new int[32];
        cellFrameBase = new int[32];
        unitState = new int[32];
        unitGroup = new byte[32];
        formationSlot = new int[32];
        unitNext = new int[32];
        unitPrev = new int[32];
        unitHeading = new int[32];
        headingTime = new int[32];
        velocityX = new int[32];
        velocityY = new int[32];
        unitTile = new byte[32];
        unitFlags = new int[32];
        unitFlagTime = new int[32];
        straightWalkTicks = new int[32];
        wanderCountdown = new int[32];
        unitHideTime = new int[32];
        unitLift = new int[32];
        dropTable = new int[32];
        anchorTable = new int[32];
        alignTable = new int[32];
        clipTable = new int[32];
        markerTypes = new byte[16];
        itemSprite = new int[16];
        drawOrder = new int[48];
        positionX = new int[48];
        positionY = new int[48];
        history = new int[11];
        effectSlots = new byte[8];
        effectStartTime = new int[8];
        effectPosX = new int[8];
        effectPosY = new int[8];
        effectParam = new int[8];
        effectSeed = new int[8];
        int[] altColors = { 9873105, 10922924, 7636903, 2236962 };
        paletteColors = new int[] { 4541493, 1332357, 8147235, 1118481 };
        shadeColors = new int[] { 1543500, 6077131, 11501392, 7829367 };
        highScoreValues = new int[10];
        highScoreTimes = new int[10];
        // Group g starts at index g(g+1)/2 and holds g + 1 entries.
        groupFirstIndex = new int[] { 0, 1, 3, 6, 10 };
        // This is the inverse of groupFirstIndex: entry i is the group whose range contains i. For
        // example, index 7 gives group 3, which starts at 6, so 7 is offset 1 in that group. The
        // 15 entries cover indices 0 to 14 only.
        bitCountTable = new int[] { 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4 };
        // points per kill by group type 1-5 (a captive costs 100)
        killPoints = new byte[] { 5, 25, 100, 10, -100 };
        scoreChars = new char[6];
        minValue = Integer.MIN_VALUE;
        firstMarker = -1;
        secondMarker = -1;
        thirdMarker = -1;
        fourthMarker = -1;
        entryIds = new int[8];
        entryTypes = new int[8];
        coinStock = new int[8];
        spawnPoints = new int[32];
        spawnX = new int[32];
        spawnY = new int[32];
        extraIds = new int[10];
        historyIds = new int[8];
        cursorTick = 0;
        // the throw starts 6 pixels above the thrower
        shotHeight = AppTHQswcw.toFixed(-6);
        fadeDuration = 200;
        modeChangePending = true;
        exitPending = true;
    }

    /**
     * The record names "la", "gd" and "swcwgf" must match those in readState and
     * writeState. An unknown name does nothing, and a null name throws NullPointerException.
     */
    public static void resetState(String name) {
        if (name.equals(STORE_NAME_LANGUAGE)) {
            AppTHQswcw.clearLanguageIndex();
        } else if (name.equals("gd")) {
            AppTHQswcw.clearLevelState();
        } else if (name.equals("swcwgf")) {
            AppTHQswcw.resetState();
        }
    }

    /**
     * Dispatches on the same three names as resetState. An unknown name returns 0 and leaves
     * data untouched.
     */
    public static int readState(String name, byte[] data, int offset) {
        if (name.equals(STORE_NAME_LANGUAGE)) {
            return AppTHQswcw.readLanguageIndex(data, offset);
        }
        if (name.equals("gd")) {
            return AppTHQswcw.readProgress(data, offset);
        }
        if (name.equals("swcwgf")) {
            return AppTHQswcw.readSettings(data, offset);
        }
        return 0;
    }

    /**
     * Dispatches on the same three names as readState, but to writeLanguageIndex, writeProgress
     * and writeSettings. An unknown name returns 0.
     */
    public static int writeState(String name, byte[] data, int offset) {
        if (name.equals(STORE_NAME_LANGUAGE)) {
            return AppTHQswcw.writeLanguageIndex(data, offset);
        }
        if (name.equals("gd")) {
            return AppTHQswcw.writeProgress(data, offset);
        }
        if (name.equals("swcwgf")) {
            return AppTHQswcw.writeSettings(data, offset);
        }
        return 0;
    }

    /**
     * Puts the session state back to its starting values. fireDelays (the enemies' shot delay per
     * group kind, set by initLevel) is allocated anew, so earlier ones are dropped, not cleared.
     */
    public final void applyInput() {
        AppTHQswcw.selectedSlot = -1;
        AppTHQswcw.dirty5 = true;
        AppTHQswcw.activeUnit = -1;
        AppTHQswcw.dataLoaded = false;
        AppTHQswcw.fogEnabled = true;
        AppTHQswcw.fadeDuration = 200;
        AppTHQswcw.layoutBoard();
        AppTHQswcw.readCheatSetting();
        AppTHQswcw.readGameLinkProperties();
        AppTHQswcw.resetWorld();
        AppTHQswcw.forceRedraw = false;
        AppTHQswcw.capacity = 100;
        AppTHQswcw.hasSave = false;
        AppTHQswcw.isBusy = false;
        AppTHQswcw.isLockedFlag = false;
        AppTHQswcw.fireDelays = new int[4];
    }

    public final MIDlet getMidlet() {
        return this;
    }

    /**
     * Under MIDP, notifyDestroyed does not call destroyApp, so the cleanup call has to come first.
     * initialize must have set instance beforehand.
     */
    public static final void quitApp() {
        AppTHQswcw.instance.destroyApp(true);
        AppTHQswcw.instance.notifyDestroyed();
    }

    /**
     * Must run before quitApp or any use of display or screen, because all three depend on the
     * static fields set here.
     */
    public static final void initialize(final AppTHQswcw instance) {
        AppTHQswcw.instance = instance;
        AppTHQswcw.display = Display.getDisplay(instance.getMidlet());
        AppTHQswcw.screen = new GameCanvas();
    }

    /**
     * Each call flips the 2048-byte buffer between allocated and released.
     */
    public static final void toggleBuffer() {
        if (AppTHQswcw.buffer == null) {
            AppTHQswcw.buffer = new byte[2048];
        }
        else {
            AppTHQswcw.buffer = null;
        }
        // Stamping the time makes drawDebugOverlay show the panel for the next 2500 ticks.
        AppTHQswcw.debugOverlayTime = getTimeTicks();
        requestRepaint(true);
    }

    /**
     * Returns the top frame's translation relative to its parent, plus its clip size. With no
     * pushed frame it returns the full 128x160 screen.
     */
    public static final long getCurrentRect() {
        final int top;
        // After resetStack, stackTop is 2 with no frame pushed and at least 8 with one. Any value
        // below 6 therefore means no frame on the stack, including before the first reset.
        if ((top = AppTHQswcw.stackTop) < 6) {
            return packRect(0, 0, 128, 160);
        }
        return packRect(AppTHQswcw.frameTable[top - 6], AppTHQswcw.frameTable[top - 5], AppTHQswcw.frameTable[top - 2], AppTHQswcw.frameTable[top - 1]);
    }

    public static final void drawPacked(final long rect) {
        drawPackedAt(rect, 0, 0);
    }

    /**
     * The packed rect is in absolute screen coordinates. Subtracting the accumulated shift makes
     * it relative to the current frame. dx and dy move only the translation, not the recorded
     * shift, so nested packed rects still resolve against the unscrolled origin.
     */
    public static final void drawPackedAt(final long rect, final int dx, final int dy) {
        final int height = (int)rect & 0xFFFF;
        final int width = (int)(rect >> 16) & 0xFFFF;
        // Example: inside pushClipRect(10, 20, ...), clipOriginX is 10 and clipOriginY is 20. A rect at
        // absolute (30, 50) is then pushed at local (20, 30), and clipOriginX becomes 30.
        final int localY = ((int)(rect >> 32) & 0xFFFF) - AppTHQswcw.clipOriginY;
        final int localX = ((int)(rect >> 48) & 0xFFFF) - AppTHQswcw.clipOriginX;
        pushTransform(localX + dx, localY + dy, width, height, localX, localY);
    }

    public static final void pushClipRect(final int x, final int y, final int width, final int height) {
        pushTransform(x, y, width, height, x, y);
    }

    /**
     * Each pop must match an earlier push in the same paint. Popping with only the base entry left
     * drives stackTop negative and throws ArrayIndexOutOfBoundsException.
     */
    public static final void popClipRect() {
        // This skips the popped frame's own width and height, which are not needed to undo it.
        AppTHQswcw.stackTop -= 2;
        final int shiftY = AppTHQswcw.frameTable[--AppTHQswcw.stackTop];
        final int shiftX = AppTHQswcw.frameTable[--AppTHQswcw.stackTop];
        final int translateY = AppTHQswcw.frameTable[--AppTHQswcw.stackTop];
        final int translateX = AppTHQswcw.frameTable[--AppTHQswcw.stackTop];
        final int height;
        // After the pop, the last two ints on the stack are the parent frame's width and height,
        // or the base 128x160.
        AppTHQswcw.clipHeight = (height = AppTHQswcw.frameTable[AppTHQswcw.stackTop - 1]);
        final int width;
        AppTHQswcw.phase = (width = AppTHQswcw.frameTable[AppTHQswcw.stackTop - 2]);
        AppTHQswcw.screenGraphics.translate(-translateX, -translateY);
        // setClipRect is used because clipRect only intersects and could never widen the clip back
        // to the parent's size.
        setClipRect(AppTHQswcw.screenGraphics, 0, 0, width, height);
        AppTHQswcw.clipOriginX -= shiftX;
        AppTHQswcw.clipOriginY -= shiftY;
    }

    public static final void drawFrame(final int color) {
        setColor(AppTHQswcw.screenGraphics, color);
        fillRectIfValid(AppTHQswcw.screenGraphics, 0, 0, AppTHQswcw.phase, AppTHQswcw.clipHeight);
    }

    /**
     * The anchor bits are the MIDP Graphics constants. RIGHT takes precedence over HCENTER, and
     * BOTTOM over VCENTER over BASELINE. Positions are relative to the current frame; for example,
     * HCENTER in a 128-wide frame gives x = 64. A null text draws nothing and returns 0.
     */
    public static final int drawAlignedText(final int font, final String text, final int anchor) {
        if (text == null) {
            return 0;
        }
        int x = 0;
        int y = 0;
        if ((anchor & 0x8) != 0x0) {
            x = 0 + AppTHQswcw.phase;
        }
        else if ((anchor & 0x1) != 0x0) {
            x = 0 + (AppTHQswcw.phase >> 1);
        }
        if ((anchor & 0x20) != 0x0) {
            y = 0 + AppTHQswcw.clipHeight;
        }
        else if ((anchor & 0x2) != 0x0) {
            y = 0 + (AppTHQswcw.clipHeight >> 1);
        }
        else if ((anchor & 0x40) != 0x0) {
            y = 0 + getBaseline(font);
        }
        return drawText(font, text, x, y, anchor);
    }

    // Packs four 16-bit fields: x in the top bits, then y, width and height.
    public static final long packRect(final int x, final int y, final int width, final int height) {
        // Fields are read back unsigned in 0..65535. y, width and height must not be negative, and
        // width must be below 32768. width << 16 is an int shift, so a larger or negative value
        // would sign-extend into the y and x bits.
        return ((long)x << 48 | (long)y << 32 | width << 16 | height);
    }

    /**
     * Every unpack returns the low 16 bits unsigned, so a negative value packed into a field comes
     * back as value + 65536.
     */
    public static final int unpackX(final long rect) {
        return (int)(rect >> 48) & 0xFFFF;
    }

    public static final int unpackY(final long rect) {
        return (int)(rect >> 32) & 0xFFFF;
    }

    public static final int unpackWidth(final long rect) {
        return (int)(rect >> 16) & 0xFFFF;
    }

    public static final int unpackHeight(final long rect) {
        return (int)rect & 0xFFFF;
    }

    /**
     * Each paint starts from an empty frame stack, so a frame left pushed by the previous paint
     * does not carry over.
     */
    public static void beginPaint(final Graphics screenGraphics) {
        AppTHQswcw.screenGraphics = screenGraphics;
        // The HUD, aim and star painters draw through graphics.
        graphics = screenGraphics;
        resetStack();
        if (isPaused()) {
            setColor(AppTHQswcw.screenGraphics, 1118481);
            fillRectIfValid(AppTHQswcw.screenGraphics, 0, 0, 128, 160);
        }
    }

    /**
     * This must be the last drawing call in a paint, because it clears screenGraphics and any
     * later drawing through it would throw NullPointerException.
     */
    public static void drawDebugOverlay() {
        if (AppTHQswcw.debugOverlayTime > 0) {
            // The panel stays up for 2500 ticks after toggleBuffer. requestRepaint keeps frames
            // coming until then, and resetting debugOverlayTime to 0 turns the check off afterwards.
            if (AppTHQswcw.debugOverlayTime >= getTimeTicks() - 2500) {
                AppTHQswcw.screenGraphics.setColor(15658734);
                AppTHQswcw.screenGraphics.fillRect(0, 0, 128, 160);
                AppTHQswcw.screenGraphics.setColor(1118481);
                // Anchor 17 is HCENTER | TOP, and (64, 80) is the centre of the 128x160 screen.
                AppTHQswcw.screenGraphics.drawString(new StringBuffer().append("TST ").append(AppTHQswcw.buffer != null).toString(), 64, 80, 17);
                requestRepaint(true);
            }
            else {
                AppTHQswcw.debugOverlayTime = 0;
            }
        }
        AppTHQswcw.screenGraphics = null;
    }

    // Each stack entry holds six ints: translation, accumulated shift, clip width and clip height.
    private static final void pushTransform(final int translateX, final int translateY, final int width, final int height, final int shiftX, final int shiftY) {
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = translateX;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = translateY;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = shiftX;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = shiftY;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = width;
        AppTHQswcw.phase = width;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = height;
        AppTHQswcw.clipHeight = height;
        AppTHQswcw.screenGraphics.translate(translateX, translateY);
        // clipRect intersects with the current clip, so a nested frame can never draw outside its
        // parents.
        clipRect(AppTHQswcw.screenGraphics, 0, 0, width, height);
        // clipOriginX and clipOriginY hold the absolute origin of the current frame. drawPackedAt uses
        // them to convert absolute rects, and popClipRect subtracts the same amounts.
        AppTHQswcw.clipOriginX += shiftX;
        AppTHQswcw.clipOriginY += shiftY;
    }

    /**
     * The base entry is only the screen size, with no translation or shift. popClipRect reads it
     * back as the parent size when the outermost frame is popped.
     */
    private static final void resetStack() {
        AppTHQswcw.stackTop = 0;
        AppTHQswcw.clipOriginX = 0;
        AppTHQswcw.clipOriginY = 0;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = 128;
        AppTHQswcw.phase = 128;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = 160;
        AppTHQswcw.clipHeight = 160;
    }

    /**
     * The event is queued only while matchesState(1, target) holds; otherwise the key action is
     * dropped without effect.
     */
    public static final void startSound(final int target, final int value, final int extra) {
        if (matchesState(1, target)) {
            pushEventFields(2, target, value, extra);
        }
    }

    public static final void playEffect(final int effectId) {
        pushEventFields(5, 63, 0, effectId);
    }

    public static final void resetAll() {
        releaseChannelZero();
        stopAll();
    }

    public static final void stopAll() {
        pushEventFields(7, 63, 0, 0);
    }

    public static int bombCount;
    public static int index2;
    public static int progress2;
    public static int progress3;
    public static int index4;
    public static int bonus3;
    public static int index5;
    public static int progress4;
    public static int countdownTimer;
    public static int areaCount2;
    public static int totalA;

    public static final int getSoundSetting() {
        return channelState[1];
    }

    public static final void setWorldPhase(int channelMode) {
        setChannelMode(channelMode, 1);
    }

    public static final boolean isSlotKindOne(int slotId) {
        if (slots[slotId].kind == 1)
            return true;
        return false;
    }

    public static final boolean isSlotKindTwo(int slotId) {
        if (slots[slotId].kind == 2)
            return true;
        return false;
    }

    public static final boolean isSlotKindZero(int slotId) {
        if (slots[slotId].kind == 0)
            return true;
        return false;
    }

    public static final void setChannelOneOn(boolean on) {
        setChannelOn(on, 1);
    }

    public static final boolean isSoundEnabled() {
        if (isChannelOneOn() || isChannelTwoOn() || isChannelZeroOn())
            return true;
        return false;
    }

    public static final boolean isChannelOneOn() {
        return isChannelOn(1);
    }

    public static final boolean isChannelTwoOn() {
        return isChannelOn(2);
    }

    public static final boolean isChannelZeroOn() {
        return isChannelOn(0);
    }

    /**
     * Sound on or off as the options switch it: music and effects channels go together, and
     * isSoundEnabled (any channel on) reads it back.
     */
    public static final void setSoundEnabled(boolean on) {
        setChannelOneOn(on);
        setChannelOn(on, 0);
    }

    /**
     * Applies a stored sound setting, the music channel's mode as getSoundSetting gives it (0 off,
     * otherwise the volume category), to the music and the effects channel.
     */
    public static final void setSoundSetting(int mode) {
        setWorldPhase(mode);
        setChannelMode(mode, 0);
    }

    // The channel's mode scales the volume of its slots (PlayerChannel.applyVolume).
    public static final int getCategoryVolume(int kind) {
        return channelState[kind];
    }

    // True during the one update after the channel's mode changed.
    public static final boolean isVolumeChanged(int kind) {
        return channelDirty[kind];
    }

    /**
     * Queues an effect slot (kind 0) to play at the given volume without a fade, as startSound
     * queues a music slot. Other slots are ignored.
     */
    public static final void startEffect(int id, int volume) {
        if (matchesState(0, id))
            pushEventFields(1, id, volume, 0);
    }

    // Queues a stop for one slot on the channel of its kind.
    public static final void stopChannel(int id) {
        if (slots[id] != null)
            pushEventFields(4 + slots[id].kind, id, 0, 0);
    }

    private static final void pushEvent(int event) {
        // The queue holds 16 events, and further ones are dropped without notice.
        if (queuedEventCount < 16) {
            eventQueue[queuedEventCount++] = event;
        }
    }

    private static final void pushEventFields(int type, int slotId, int volume, int arg) {
        pushEvent(packEvent(type, slotId, volume, arg));
    }

    // Packs the four fields into bits 28-31, 22-27, 15-21 and 0-14 of one event.
    private static final int packEvent(
        int type,
        int priority,
        int slot,
        int arg
    ) {
        // Type must stay below 8: the decoders use >> on the sign bit, so type 8 or more reads
        // back negative. Priority 63 is the wildcard for every slot id. A slot value above 127
        // spills into the priority bits.
        return type << 28
            | priority << 22
            | slot << 15
            | arg << 0;
    }

    private static final void clearEvents(int count, int type, int slotId) {
        for (int i = 0; i < count; i++)
            if (
                (type == -1
                    || ((eventQueue[i] & 0xF0000000) >> 28) == type)
                    && (slotId == -1
                        || ((eventQueue[i] & 0xFC00000) >> 22) == slotId)
            )
                eventQueue[i] = 0;
    }

    // Clears queued events that a later event in the queue cancels.
    private static final void resolveEvents() {
        // Walks from newest to oldest, and each event clears only entries older than itself, so a
        // play queued after a stop survives. Type 2 cancels older type 2 events for the same slot.
        // Type 5 cancels all older type 2 events and older type 5 events for its slot. Type 7
        // cancels everything older.
        for (int i = queuedEventCount - 1; i >= 0; i--) {
            int slotId;
            // 63 in the priority field means every slot, and clearEvents takes -1 for that.
            if ((slotId = (eventQueue[i] & 0xFC00000) >> 22) == 63)
                slotId = -1;
            switch ((eventQueue[i] & 0xF0000000) >> 28) {
                case 2 :
                    clearEvents(i, 2, slotId);
                    break;
                // Channels 0 and 2 follow the same rules: a play (1, 3) cancels older plays of its
                // type for the same slot, a stop (4, 6) all older plays of its channel and older
                // stops of its type for its slot.
                case 1 :
                case 3 :
                    clearEvents(i, (eventQueue[i] & 0xF0000000) >> 28, slotId);
                    break;
                case 4 :
                case 6 :
                    clearEvents(i, ((eventQueue[i] & 0xF0000000) >> 28) - 3, -1);
                    clearEvents(i, (eventQueue[i] & 0xF0000000) >> 28, slotId);
                    break;
                case 5 :
                    clearEvents(i, 2, -1);
                    clearEvents(i, 5, slotId);
                    break;
                case 7 :
                    clearEvents(i, -1, -1);
                    break;
            }
        }
    }

    private static final void processEvents() {
        // Plays (types 1-3), stops (4-6) and the release of all (7) are acted on here. A play that
        // fails stays nonzero and is retried on the next update.
        int count = queuedEventCount;
        for (int i = 0; i < count; i++)
            switch ((eventQueue[i] & 0xF0000000) >> 28) {
                case 1 :
                case 3 :
                case 2 :
                    if (tryPlayEvent(eventQueue[i]))
                        eventQueue[i] = 0;
                    break;
                case 4 :
                case 6 :
                case 5 :
                    stopEvent(eventQueue[i]);
                    eventQueue[i] = 0;
                    break;
                case 7 :
                    releaseChannelZero();
                    eventQueue[i] = 0;
                    break;
            }
    }

    public static final void updateChannels() {
        if (queuedEventCount != 0) {
            resolveEvents();
            processEvents();
            int count = queuedEventCount;
            queuedEventCount = 0;
            // compact the queue, dropping handled events
            for (int i = 0; i < count; i++) {
                if (eventQueue[i] == 0) {
                    for (int j = i + 1; j < count; j++)
                        eventQueue[j - 1] = eventQueue[j];
                    eventQueue[count - 1] = 0;
                    count--;
                    i--;
                } else
                    queuedEventCount++;
            }
        }
        // A pending looped slot is stopped and started again directly with its argument, without
        // going through the queue.
        for (int i = 0; i < 1; i++) {
            PlayerChannel cell;
            if (
                (cell = cellHolders[0]) != null
                    && cell.slot != null
                    && cell.isPending()
                    && cell.slot.looped
            ) {
                int kind = cell.slot.kind;
                int slotId = cell.slot.id;
                int volume = cell.targetVolume;
                stopEvent(packEvent(4 + kind, slotId, 0, 0));
                tryPlayEvent(
                    packEvent(1 + kind, slotId, volume, 0)
                );
            }
            if (cell != null)
                cell.update();
        }
        // Dirty marks last for one update only.
        for (int i = 0; i < 3; i++)
            channelDirty[i] = false;
    }

    private static final boolean isChannelOn(int channel) {
        return channelOn[channel];
    }

    private static final void releaseChannelZero() {
        for (int i = 0; i < 1; i++)
            if (cellHolders[0] != null
                && cellHolders[0].tick(true))
                cellHolders[0].stop(0);
        channelSlot[1] = -1;
    }

    /**
     * Returns true when the event may leave the queue and false to keep it for the next update.
     * Types 1, 2 and 3 play a slot of kind 0, 1 or 2, so channel equals the slot kind. The
     * priority field holds the slot id, and the slot field is the value given to setLevel and as
     * the second argument to tryStart.
     */
    private static final boolean tryPlayEvent(int event) {
        // decode packed event
        int priority = (event & 0xFC00000) >> 22;
        int slot     = (event & 0x3F8000) >> 15;
        int arg      = (event & 0x07FFF) >> 0;
        int kind     = (event & 0xF0000000) >> 28;
        int channel  = kind - 1;

        // no such slot: report the event as handled so it is dropped
        if (slots[priority] == null)
            return true;

        if (kind == 1) {
            if (audioPaused)
                return true;
        } else {
            // the slot already runs on channel 1 or 2: only update its level
            if (
                priority == channelSlot[1]
                    || priority == channelSlot[2]
            ) {
                if (audioPaused)
                    return false;
                PlayerChannel cell;
                if ((cell = findChannelForSlot(priority)) != null) {
                    cell.fadeTo(arg, slot);
                    return true;
                }
                return false;
            }

            // the slot is already running: update its level and claim the channel
            for (int i = 0; i < 1; i++) {
                if (
                    cellHolders[0] != null
                        && cellHolders[0].tick(true)
                        && cellHolders[0].slot.id == priority
                ) {
                    findChannelForSlot(priority).fadeTo(arg, slot);
                    channelSlot[channel] = priority;
                    return true;
                }
            }
        }

        if (!audioPaused && isChannelActive(channel)) {
            // a slot of higher priority holds the channel: drop this event
            if (
                channel != 0
                    && channelSlot[channel] != -1
                    // a clip that ended by itself (a jingle) no longer holds the channel
                    && findChannelForSlot(channelSlot[channel]) != null
                    && findChannelForSlot(channelSlot[channel]).getPriority() > slots[priority].priority
            )
                return true;

            // look for an idle cell, preferring one that already holds this slot
            PlayerChannel sameSlot = null;
            // There is only one cell, so this loop and the other cellHolders loops run once.
            for (int i = 0; i < 1; i++) {
                PlayerChannel cell;
                if ((cell = cellHolders[0]) != null
                    && !cell.tick(true)) {
                    // An idle cell already bound to this slot is started at once. Any other idle
                    // cell is kept for rebinding below.
                    if (cell.slot == slots[priority]) {
                        if (cell.play(arg, slot)) {
                            if (channel != 0)
                                channelSlot[channel] = priority;
                            return true;
                        } else {
                            return false;
                        }
                    }
                    sameSlot = cell;
                }
            }

            // no idle cell: try to take one from a playing slot
            PlayerChannel cell;
            if (sameSlot != null)
                cell = sameSlot;
            else
                cell = findFreeChannel(priority);

            if (cell != null) {
                cell.setClip(slots[priority]);

                if (cell.play(arg, slot)) {
                    if (channel != 0)
                        channelSlot[channel] = priority;
                    return true;
                } else {
                    return false;
                }
            } else
                return false;
        } else {
            // channel unavailable: keep looped slots queued, drop the others
            if (!slots[priority].looped)
                return true;
            return false;
        }
    }

    private static final void stopEvent(int event) {
        int slot = (event & 0xFC00000) >> 22;
        int kind = (event & 0xF0000000) >> 28;
        kind -= 4;
        for (int i = 0; i < 1; i++) {
            if (
                cellHolders[0] != null
                    && cellHolders[0].tick(true)
                    && cellHolders[0].slot.kind == kind
                    && (slot == 63 || cellHolders[0].slot.id == slot)
            )
                cellHolders[0].stop(event & 0x07FFF);
        }
        if (kind != 0)
            channelSlot[kind] = -1;
    }

    private static boolean matchesState(
        int kind,
        int channel
    ) {
        if (slots[channel] == null)
            return false;
        if (
            kind == 1 && isSlotKindOne(channel)
                || kind == 2 && isSlotKindTwo(channel)
                || kind == 0 && isSlotKindZero(channel)
        )
            return true;
        return false;
    }

    // Picks the playing cell with the lowest priority that the given slot may take over.
    private static final PlayerChannel findFreeChannel(int slotId) {
        SoundClip e = slots[slotId];
        int priority = e.priority;
        int type     = e.kind;
        int idx = -1;
        int lowest = Integer.MAX_VALUE;
        // A kind 0 cell yields to equal or higher priority. A kind 1 or 2 cell yields to a kind 0
        // slot only when strictly lower, and to a kind 1 or 2 slot when equal or lower.
        for (int i = 0; i < 1; i++) {
            if (cellHolders[i] != null && cellHolders[i].tick(true)) {
                int cellPriority = cellHolders[i].getPriority();
                int slotKind;
                if ((slotKind = cellHolders[i].slot.kind) == 0 && cellPriority <= priority && cellPriority <= lowest
                    || slotKind != 0 && type == 0 && cellPriority < priority && cellPriority < lowest
                    || slotKind != 0 && type != 0 && cellPriority <= priority && cellPriority < lowest) {
                    idx = i;
                    lowest = cellPriority;
                }
            }
        }
        if (idx != -1) {
            boolean looped = cellHolders[idx].slot.looped;
            int id = cellHolders[idx].slot.id;
            int kind = cellHolders[idx].slot.kind;
            int argument = cellHolders[idx].targetVolume;
            stopEvent(packEvent(4 + kind, id, 0, 0));
            // A displaced looped slot of another kind is queued to play again with its argument.
            if (looped && kind != type) {
                // queue the displaced slot again unless an event already covers it
                boolean requeue = true;
                for (int i = 0; i < queuedEventCount; i++) {
                    int eventType = (eventQueue[i] & 0xF0000000) >> 28;
                    int eventSlot = (eventQueue[i] & 0xFC00000) >> 22;
                    // Requeueing is skipped when a queued release-all, a stop for that kind, or a
                    // play for that slot already covers it.
                    if (eventType == 7 || eventType == 4 + kind && (eventSlot == 63 || eventSlot == id) || eventType == 1 + kind && eventSlot == id) {
                        requeue = false;
                        break;
                    }
                }
                if (requeue)
                    pushEventFields(1 + kind, id, argument, 0);
            }
            return cellHolders[idx];
        }
        return null;
    }

    /**
     * Mode 0 switches the channel off. Leaving 0 stores the mode in channelResume so that
     * setChannelOn restores it. Any other change just marks the channel dirty.
     */
    private static final void setChannelMode(int channelMode, int channel) {
        if (channelState[channel] == channelMode)
            return;
        int currentChannelMode = channelState[channel];
        if (channelMode == 0 && currentChannelMode != 0) {
            setChannelOn(false, channel);
            channelState[channel] = channelMode;
            return;
        }
        if (channelMode != 0 && currentChannelMode == 0) {
            channelResume[channel] = channelMode;
            setChannelOn(true, channel);
            return;
        }
        channelDirty[channel] = true;
        channelState[channel] = channelMode;
    }

    public static final void loadAudioSlots() {
        if (!paused) {
            Object audioStream = null;
            try {
                InputStream resource =
                    ((Object) instance).getClass().getResourceAsStream(
                        passThrough("/audio")
                    );
                DataInputStream is = new DataInputStream(resource);

                // Layout: 3 header bytes and a count byte, then a presence byte per slot. A
                // present slot adds six field bytes and, when dataOwner is -1, a 4-byte length followed by
                // the data. ptr tracks the absolute position that readSlotData later skips to.
                int ptr = 3;
                is.skipBytes(ptr);
                int numSlots = is.readUnsignedByte();
                ptr++;

                for (int i = 0; i < numSlots; i++) {
                    ptr++;
                    if (is.readBoolean()) {
                        boolean looped = is.readBoolean();
                        int kind = is.readUnsignedByte();
                        int priority = is.readUnsignedByte();
                        int parentId = is.readUnsignedByte();
                        boolean extraFlag = is.readBoolean();
                        byte dataOwner = is.readByte();
                        ptr += 6;
                        // -1 marks a slot that carries its own data block
                        int rootId = dataOwner;
                        if (dataOwner == -1)
                            rootId = i;
                        // offset points at the 4-byte length in front of the data.
                        int offset = ptr;
                        if (rootId != i)
                            offset = slots[rootId].offset;
                        slots[i] = createSlot(
                            i,
                            kind,
                            priority,
                            parentId,
                            looped,
                            extraFlag,
                            rootId,
                            offset
                        );
                        if (dataOwner == -1) {
                            int sz = is.readInt();
                            is.skipBytes(sz);
                            ptr += 4 + sz;
                        }
                    }
                }
                is.close();
                for (int i = 0; i < 1; i++)
                    cellHolders[i] = createChannel();
            } catch (Exception localException) {}
            // paused is set even when reading fails, so the file is read at most once.
            paused = true;
        }
    }

    public static void initAudio() {
        loadAudioSlots();
    }

    /**
     * Slots that fail the filter lose their object and are detached from the cell. The result
     * counts the slots that pass.
     */
    public static final int countActiveSlots() {
        int loadedCount = 0;
        for (int i = 0; i < 20; i++) {
            boolean loaded;
            if (loaded = isSlotLoaded(i))
                loadedCount++;
            if (!loaded) {
                objectPool[i] = null;
                for (int j = 0; j < 1; j++)
                    if (
                        cellHolders[j] != null
                            && cellHolders[j].slot != null
                            && cellHolders[j].slot.id == i
                    ) {
                        cellHolders[j].clear();
                        cellHolders[j].slot = null;
                    }
            }
        }
        return loadedCount;
    }

    public static final void openAudioStream() {
        if (dataStream == null) {
            dataStream = (
                new DataInputStream(
                    ((Object) instance).getClass().getResourceAsStream(passThrough("/audio"))
                )
            );
            streamPosition = 0;
            frameCount = 0;
        }
    }

    /**
     * The stream only moves forward, skipping offset minus streamPosition, so slots must be read in
     * rising offset order. Example: offset 10 and length 100 leave streamPosition at 114.
     */
    private static final byte[] readSlotData(SoundClip slotInfo) {
        try {
            dataStream.skipBytes(slotInfo.offset - streamPosition);
            int len = dataStream.readInt();
            byte[] data = new byte[len];
            readFullyInto(dataStream, data, 0, len);
            streamPosition = slotInfo.offset + 4 + len;
            return data;
        } catch (Exception ioException) {}
        return null;
    }

    public static final Object getSlotObject(int id) {
        return readSlotData(slots[id]);
    }

    private static final boolean hasDependentSlot(int parentId) {
        for (int i = parentId + 1; i < 20; i++)
            if (isDependentSlot(parentId, i))
                return true;
        return false;
    }

    private static boolean isDependentSlot(int parentId, int slotId) {
        if (
            objectPool[slotId] == null
                && slots[slotId] != null
                && slots[slotId].parentId == parentId
        )
            return true;
        return false;
    }

    private static void setSlotObject(int id, Object data) {
        objectPool[id] = data;
        // The slot records carry no format: the stored data tells whether it is MIDI, WAV or MP3.
        slots[id].format = SoundClip.formatOf(data);
    }

    /**
     * Handles one slot per call so that loading can be spread over frames. Returns true once all
     * 20 slots are visited, after closing the stream.
     */
    public static final boolean loadNextSlot() {
        if (frameCount < 20) {
            boolean loaded = isSlotLoaded(frameCount);
            boolean store = objectPool[frameCount] == null && loaded;
            boolean hasDependents = hasDependentSlot(frameCount);
            if (store || hasDependents) {
                Object data;
                // The file is read only when this slot still needs storing or has no object yet;
                // otherwise its stored object is handed on to the dependents.
                if (!store && (!hasDependents || objectPool[frameCount] != null))
                    data = objectPool[frameCount];
                else
                    data = getSlotObject(frameCount);
                if (store)
                    setSlotObject(frameCount, data);
                // Later slots with this parentId get the same object, so shared data is read once.
                if (hasDependents)
                    for (
                        int i = frameCount + 1; i < 20; i++
                    )
                        if (isDependentSlot(frameCount, i))
                            setSlotObject(i, data);
            }
            if (loaded)
                loadStats[1]++;
            frameCount++;
        }
        if (frameCount == 20) {
            closeAudioStream();
            return true;
        }
        return false;
    }

    public static final void pauseAudio() {
        audioPaused = true;
        for (int i = 0; i < 1; i++)
            if (cellHolders[0] != null)
                cellHolders[0].setPaused(
                    true
                );
    }

    public static final void resumeAudio() {
        audioPaused = false;
        for (int i = 0; i < 1; i++)
            if (cellHolders[0] != null)
                cellHolders[0].resume();
    }

    // Stops what plays on channel 1 or 2 and queues its slot again if it is looped.
    public static final void restartChannel(int channel) {
        if (channel != 1 && channel != 2)
            return;
        int slotId;
        if ((slotId = channelSlot[channel]) == -1)
            return;
        SoundClip info;
        if ((info = slots[slotId]) == null)
            return;
        PlayerChannel cell;
        if ((cell = findChannelForSlot(slotId)) == null)
            return;
        int volume = cell.targetVolume;
        // The stop is queued before the replay because resolveEvents only cancels older entries,
        // so the replay is kept.
        pushEventFields(4 + channel, 63, 0, 0);
        if (info.looped)
            pushEventFields(
                1 + channel,
                slotId,
                volume,
                0
            );
    }

    /**
     * A slot is wanted when its packed value shares a bit with filterMask.
     */
    private static boolean isSlotLoaded(int slotId) {
        if (
            slots[slotId] != null
                && (
                    readTable(7, slotId, 0)
                        & filterMask
                ) != 0
        )
            return true;
        return false;
    }

    public static void closeAudioStream() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (Exception ioexception) {}
            dataStream = null;
        }
    }

    private static final PlayerChannel findChannelForSlot(int id) {
        for (int i = 0; i < 1; i++) {
            PlayerChannel cell;
            if ((cell = cellHolders[0]) != null
                && cell.slot != null
                && cell.slot.id == id
                && cell.tick(true))
                return cell;
        }
        return null;
    }

    private static final void setChannelOn(boolean isOn, int channel) {
        if (isOn == isChannelOn(channel))
            return;
        channelOn[channel] = isOn;
        // Turning on restores the mode saved when the channel went off, or 1 if none was saved.
        if (isOn) {
            if (channelResume[channel] != 0)
                channelState[channel] =
                    channelResume[channel];
            else
                channelState[channel] = 1;
            if (channel != 0) {
                for (int i = 0; i < 1; i++) {
                    if (cellHolders[0] != null
                        && cellHolders[0].slot != null
                        && cellHolders[0].slot.kind == channel
                    ) {
                        cellHolders[0].resume();
                        channelDirty[channel] = true;
                    }
                }
            }
        } else {
            channelResume[channel] =
                channelState[channel];
            channelState[channel] = 0;
            // Channel 0 is stopped through the queue with a type 4 wildcard event rather than on
            // the cell directly.
            if (channel == 0)
                pushEventFields(4, 63, 0, 0);
            else {
                for (int i = 0; i < 1; i++)
                    if (cellHolders[0] != null
                        && cellHolders[0].slot != null
                        && cellHolders[0].slot.kind == channel
                    ) {
                        cellHolders[0].setPaused(false);
                        channelDirty[channel] = false;
                    }
            }
        }
    }

    /**
     * A channel plays only when it is switched on and its mode is nonzero.
     */
    private static final boolean isChannelActive(int channel) {
        if (channelOn[channel] && channelState[channel] != 0)
            return true;
        return false;
    }

    public static boolean isAnyChannelBusy() {
        for (int i = 0; i < 1; i++)
            if (cellHolders[0] != null
                && cellHolders[0].tick(true))
                return true;
        return false;
    }





    public static PlayerChannel createChannel() {
        return new MediaChannel();
    }

    public static SoundClip createSlot(
        int id,
        int kind,
        int priority,
        int parentId,
        boolean looped,
        boolean extraFlag,
        int rootId,
        int offset) {
        return new SoundClip(id, kind, priority, parentId, looped, extraFlag, rootId, offset);
    }

    public static final long getKeyMask(int limitId) {
        switch (limitId) {
            case 6 :
                return 8388768L;
            case 10 :
                return 8388623L;
            case 12 :
                return 8388687L;
            case 17 :
                return 558354137103L;
            case 26 :
                return 1407739963506743L;
            case 33 :
                return 1407997657677839L;
            case 36 :
                return 4785177689456752L;
            case 39 :
                return 184691982351L;
            // Unknown ids give -1, which has every bit set.
            default :
                return -1L;
        }
    }
    public static final String getString(int id) {
        if (id < 0)
            return null;
        return stringTable[id];
    }
    public static final String getSymbol(int index) {
        if (index >= 63)
            return getLocalizedText(1 + (index - 63));
        return stringTable[44 + index];
    }
    public static final void loadStringOffsets() {
        try {
            DataInputStream is =
                new DataInputStream(
                    ((Object) instance).getClass().getResourceAsStream(
                        passThrough("/swcw" + getCurrentLanguage())
                    )
                );
            is.readUnsignedByte();
            is.readUnsignedByte();
            is.readUnsignedByte();
            int stringCount = is.readUnsignedShort();
            // Layout: 3 header bytes and a 2-byte count, then per string a 2-byte id, a 2-byte
            // length and the bytes. The stored offset is that of the length field, so the first
            // one is 7 and 0 means the id is absent.
            int ptr = 5;
            for (int i = 0; i < stringCount; i++) {
                int id = is.readUnsignedShort();
                ptr += 2;
                stringOffsets[id] = ptr;
                int len = is.readUnsignedShort();
                is.skipBytes(len);
                ptr += 2 + len;
            }
            is.close();
        } catch (Exception ioexception) {}
    }
    /**
     * Strings outside the filter are dropped. The count covers wanted strings that are not yet
     * loaded and have an offset.
     */
    public static final int countLoadedStrings() {
        int pendingCount = 0;
        for (int i = 0; i < 377; i++) {
            if (
                (
                    readTable(5, i, 0)
                        & filterMask
                ) != 0
            ) {
                if (stringTable[i] == null && stringOffsets[i] != 0)
                    pendingCount++;
            } else
                stringTable[i] = null;
        }
        return pendingCount;
    }
    public static final void openStringStream() {
        if (dataStream == null) {
            dataStream = (
                new DataInputStream(
                    ((Object) instance).getClass().getResourceAsStream(
                        passThrough("/swcw" + getCurrentLanguage())
                    )
                )
            );
            streamPosition = 0;
            frameCount = -1;
            skipToNextLoad();
        }
    }
    public static final boolean readNextString() {
        boolean loaded = false;
        // Reads at most one string per call and skips over strings that are already loaded.
        while (frameCount < 377 && !loaded) {
            try {
                dataStream.skipBytes(
                    stringOffsets[frameCount] - streamPosition
                );
                int len = dataStream.readUnsignedShort();
                if (stringTable[frameCount] == null) {
                    stringTable[frameCount] = dataStream.readUTF();
                    loadStats[1]++;
                    loaded = true;
                } else
                    dataStream.skipBytes(len);
                // For this position to match the stream after readUTF, the stored length must
                // include readUTF's own 2-byte prefix.
                streamPosition = stringOffsets[frameCount] + 2 + len;
                skipToNextLoad();
            } catch (Exception ioexception) {
                skipToNextLoad();
            }
        }
        if (frameCount == 377) {
            try {
                dataStream.close();
            } catch (Exception exception) {}
            dataStream = null;
            return true;
        }
        return false;
    }
    /**
     * Alternate calls either clear the last report and repaint, or run the checks. A run loads
     * every string with filterMask -1, checks them, then reloads with the saved mask so the table
     * ends filtered as before.
     */
    public static final void runStringCheck() {
        if (message != null) {
            message = null;
            requestRepaint(true);
            return;
        }
        int mask = AppTHQswcw.filterMask;
        AppTHQswcw.filterMask = -1;
        countLoadedStrings();
        openStringStream();
        while (!readNextString())
            ;
        StringBuffer sb = new StringBuffer();
        StringBuffer tempBuffermap = new StringBuffer();
        try {
            DataInputStream dis =
                new DataInputStream(
                    ((Object) instance).getClass().getResourceAsStream(
                        passThrough("/$check")
                    )
                );
            short sid;
            // Records start with a short id, and -1 ends the list; next comes an entry count. Each
            // entry has a case byte, a limit and a font id, plus one more byte when case is
            // nonzero.
            for (sid = dis.readShort(); sid != -1; sid = dis.readShort()) {
                byte numEntries = dis.readByte();
                tempBuffermap.setLength(0);
                for (int i = 0; i < numEntries; i++) {
                    byte caseMode = dis.readByte();
                    int limit = dis.readUnsignedByte();
                    byte fontId = dis.readByte();
                    if (caseMode != 0)
                        dis.readByte();
                    String text = getString(sid);
                    int result;
                    if (
                        text != null
                            && (result = validateLayout(
                                text,
                                fontId,
                                fontId,
                                limit,
                                caseMode != 0,
                                caseMode == 2
                            )) != 0
                    ) {
                        if (tempBuffermap.length() != 0)
                            tempBuffermap.append(",");
                        tempBuffermap.append(i);
                        tempBuffermap.append(":");
                        tempBuffermap.append(result);
                    }
                }
                // The report reads like "12=0:3,2:1; 40=1:2": a string id, then pairs of entry
                // index and nonzero result.
                if (tempBuffermap.length() != 0) {
                    if (sb.length() != 0)
                        sb.append("; ");
                    sb.append(sid);
                    sb.append("=");
                    sb.append((Object) tempBuffermap);
                }
            }
            dis.close();
            System.gc();
            try {
                Thread.sleep(50L);
            } catch (Exception exception1) {}
        } catch (Exception exception) {}
        AppTHQswcw.filterMask = mask;
        countLoadedStrings();
        openStringStream();
        while (!readNextString())
            ;
        message = sb.toString();
    }

    public static int timerDelay = 70;
    public static int gameState;
    public static int keyStates;
    public static int keyPressedStates;
    public static int keyReleasedStates;
    public static final int[] valueTable = new int[129];
    private static byte[] mapData;
    private static short[][] shortTables;
    private static byte[][] imageData;
    private static byte[] tileData;
    public static int baseTableCount;
    public static int gameTableCount;
    private static short[] shortValues;
    private static char lastChar;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int scrollSpeed;
    public static int elapsedTime;
    public static volatile boolean running;
    private static ScrollingText activeBlock;
    public static int score;
    public static boolean soundEnabled;
    public static int selectedItem;
    public static int menuPosition;
    public static boolean vibrationEnabled;
    public static byte[] saveData;
    public static byte[] levelData;
    public static byte[] progressData;
    /**
     * All record store names get this prefix.
     */
    static final String STORE_PREFIX = "swcw";

    // Images are decoded into the int[9720] pixel buffer the static initialiser allocates.
    static {
    }

    public static final void loadState(String storeName) {
        final String name = STORE_PREFIX + storeName;
        RecordStore rs = null;
        try {
            if ((rs = RecordStore.openRecordStore(name, false)) != null) {
                if (rs.getNumRecords() == 0) {
                    resetState(storeName);
                } else {
                    // Only record 1 is used. It is read into the shared dataBuffer, which
                    // readState then parses.
                    rs.getRecord(1, dataBuffer, 0);
                    readState(storeName, dataBuffer, 0);
                }
                rs.closeRecordStore();
            } else {
                resetState(storeName);
            }
        } catch (Exception e) {
            // Any failure to open or read falls back to default state; an opened store is closed.
            resetState(storeName);
            try {
                rs.closeRecordStore();
            } catch (Exception x) {}
        }
    }

    public static final void saveState(String storeName) {
        final String name = STORE_PREFIX + storeName;
        RecordStore rs = null;
        try {
            // The state is serialised before the store is opened. An empty store gets a new
            // record, otherwise record 1 is overwritten.
            int size = writeState(storeName, dataBuffer, 0);
            if ((rs = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                rs.addRecord(dataBuffer, 0, size);
            } else {
                rs.setRecord(1, dataBuffer, 0, size);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // A failed write (a full store) is not reported: the store keeps what it held, and
            // the opened store is closed.
            try {
                rs.closeRecordStore();
            } catch (Exception x) {}
        }
    }

    public static final byte readByte(final byte[] bytes, int pos) {
        return bytes[pos];
    }


    public static final char readChar(final byte[] bytes, final int pos) {
        return (char) (((bytes[pos] << 8) | (bytes[pos + 1] & 0xFF)));
    }


    public static final int readInt(final byte[] bytes, final int pos) {
        // The first byte needs no mask: shifting by 24 discards its sign-extension bits. The value
        // is big-endian.
        return (bytes[pos] << 24) | (((bytes[pos + 1] & 0xFF) << 16)) | ((bytes[pos + 2] & 0xFF) << 8) | (bytes[pos + 3] & 0xFF);
    }


    public static final short readSignedShort(final byte[] bytes, final int pos) {
        return (short) ((bytes[pos] << 8) | (bytes[pos + 1] & 0xFF));
    }

    public static final int readUnsignedShort(final byte[] bytes, final int pos) {
        return ((bytes[pos] & 0xFF) << 8) | (bytes[pos + 1] & 0xFF);
    }


    public static final int writeByte(final byte[] bytes, int pos, final int value) {
        bytes[pos++] = (byte) value;
        return pos;
    }


    public static final int writeInt(final byte[] bytes, int pos, final int value) {
        bytes[pos++] = (byte) (value >> 24);
        bytes[pos++] = (byte) (value >> 16);
        bytes[pos++] = (byte) (value >> 8);
        bytes[pos++] = (byte) (value);
        return pos;
    }

    // Tables are stored column by column; each column has its own byte width,
    // the first byte of a value is signed, the rest unsigned.
    public static final int readTable(final int packIdx, final int row, final int column) {
        final byte[] pack = chunkData[packIdx];
        final int rowCount = (chunkOffsets[packIdx] & 0xFFFF);
        final byte byteWidth = animData[packIdx][column];
        // Columns are stored one after another, so column k starts after rowCount times the widths
        // of all earlier columns. With 10 rows and widths {1,2,4}, column 2 row 3 starts at 10*1 +
        // 10*2 + 3*4 = 42.
        int pos = sumChunkLengths(packIdx, rowCount, column) + row * byteWidth;
        int value = 0;
        // Only the first byte keeps its sign, which sign-extends the whole value. Width 2 with
        // bytes 0xFF 0x38 gives -200; width 1 with byte 0x80 gives -128.
        for (int byteIndex = 0; byteIndex < byteWidth; ++byteIndex)
            value = (value << 8) | (byteIndex > 0 ? pack[pos + byteIndex] & 0xFF : pack[pos + byteIndex]);
        return value;
    }

    public static final int getChunkOffset(final int packIdx) {
        return chunkOffsets[packIdx] & 0xFFFF;
    }

    public static final void loadDatabase() {
        readResourceBytes(passThrough("/dbmeta"));
        // After a 3-byte header come the base and game table counts. Each table then has a column
        // count, one width byte per column, and a 2-byte row count.
        int pos = 3;
        baseTableCount = dataBuffer[pos++] & 0xFF;
        gameTableCount = dataBuffer[pos++] & 0xFF;
        final int count = baseTableCount + gameTableCount;
        animData = new byte[count][];
        chunkOffsets = new short[count];
        for (int t = 0; t < count; t++) {
            final int columns = dataBuffer[pos++] & 0xFF;
            final byte[] widths = new byte[columns];
            for (int k = 0; k < columns; k++) {
                widths[k] = dataBuffer[pos++];
            }
            animData[t] = widths;
            chunkOffsets[t] = (short) (((dataBuffer[pos++] & 0xFF) << 8) | (dataBuffer[pos++] & 0xFF));
        }
        chunkData = new byte[count][];
        loadTables(0);
    }

    // part 0 loads the base tables from "/db", any other value the game tables from "/dbgame"
    public static final void loadTables(final int part) {
        final int count = part == 0 ? baseTableCount : gameTableCount;
        final int first = part == 0 ? 0 : baseTableCount;
        final String path = part == 0 ? "/db" : "/dbgame";
        boolean loaded = false;
        // Each resource starts with a 4-byte header, followed by tables stored as a 2-byte
        // unsigned length and then the data.
        int pos = 4;
        for (int t = 0; t < count; t++) {
            // Each table is loaded only if it is still null, so calling this again keeps tables
            // already present. The resource is read into dataBuffer at most once per call.
            if (chunkData[first + t] == null) {
                if (!loaded) {
                    readResourceBytes(passThrough(path));
                    loaded = true;
                    // Once the resource is read, skip the 2-byte length plus the data of every
                    // earlier table to reach table t.
                    for (int k = 0; k < t; k++) {
                        pos += readUnsignedShort(dataBuffer, pos) + 2;
                    }
                }
                final int len = readUnsignedShort(dataBuffer, pos);
                final byte[] data = new byte[len];
                System.arraycopy(dataBuffer, pos + 2, data, 0, len);
                chunkData[first + t] = data;
            }
            // After loading, pos must pass every table, including present ones, so later tables
            // are found at the right place.
            if (loaded) {
                pos += readUnsignedShort(dataBuffer, pos) + 2;
            }
        }
    }

    private static final int sumChunkLengths(final int packIdx, final int rowCount, final int column) {
        int sum = 0;
        for (int k = 0; k < column; k++) {
            sum += rowCount * animData[packIdx][k];
        }
        return sum;
    }

    public static final int toFixed(final int value) {
        // Example: toFixed(12) is 49152. Magnitudes of 524288 or more overflow an int.
        return value << 12;
    }

    public static final int divideFixed(final int a, final int b) {
        // Shifting in a long keeps a from overflowing before the divide. b = 0 throws
        // ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    // cubic curve in 20.12 fixed point
    public static final int cubicCurve(final int x) {
        // The input has 12 fraction bits, but the result is a plain integer 80X - 16X³, where X =
        // x/4096. x = 4096 gives 64. Unary minus binds before the final shift.
        return -((65519 * (x * (x * x >> 12) >> 12) >> 12) - (327664 * x >> 12)) >> 12;
    }

    public static final boolean isInCircle(final int x, final int y, final int cx, final int cy, final int radius) {
        // Longs keep the squared distances from overflowing int. A point exactly on the radius
        // counts as inside.
        final long dx = x - cx;
        final long dy = y - cy;
        final long r = radius;
        if (dx * dx + dy * dy <= r * r) {
            return true;
        }
        return false;
    }

    public static final Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static final void drawImage(final Graphics g, final Image image, final int x, final int y,
                                       final int anchor, final int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public static final void drawFrame(final Graphics g, final int x, final int y, final int frameW, final int frameH,
                                       final Image image, final int frame, final int transform) {
        final int sheetW = max(frameW, image.getWidth());
        final int height = image.getHeight();
        // max keeps cols at least 1 when the sheet is narrower than a frame. Sheet 64 wide with
        // 16-wide frames gives 4 columns, so frame 5 is at (16, frameH).
        final int cols = sheetW / frameW;
        // The modulo wraps frames past the last row back to the top of the sheet.
        g.drawRegion(image, frame % cols * frameW, frame / cols * frameH % height, frameW, frameH, transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    public static final Image createImage(final byte[] pixels, final int width, final int height,
                                          final byte[] palette, final byte[] alpha, final int transform) {
        final boolean rotated = decodePixels(rgbBuffer, pixels, width, height, palette, alpha, transform);
        // rgbBuffer must hold at least width * height ints.
        return Image.createRGBImage(rgbBuffer, rotated ? height : width, rotated ? width : height, true);
    }

    // alpha holds the number of palette alpha entries in its first 4 bytes, the entries start at offset 8
    private static final boolean decodePixels(final int[] out, final byte[] pixels, final int width, final int height,
                                              final byte[] palette, final byte[] alpha, final int transform) {
        int alphaCount = 0;
        if (alpha != null) {
            alphaCount = (alpha[0] & 0xFF) << 24 | (alpha[1] & 0xFF) << 16 | (alpha[2] & 0xFF) << 8
                    | alpha[3] & 0xFF;
        }
        // Transforms whose low two bits are 1 or 3 swap width and height. The caller must size the
        // image the same way.
        final boolean rotated = (transform & 3) == 1 || (transform & 3) == 3;
        final int outW = rotated ? height : width;
        final int outH = rotated ? width : height;
        final byte[] src = transformPixels(pixels, width, height, outW, outH, transform);
        for (int y = 0; y < outH; y++) {
            for (int x = 0; x < outW; x++) {
                final int row = y * outW;
                final int index = src[row + x] & 0xFF;
                // The palette holds 3 bytes per index in R, G, B order.
                final int rgb = index * 3;
                // Entries below alphaCount take their alpha from the table. Past it, index 0 is
                // fully transparent and every other index is opaque.
                final int a = index < alphaCount ? (alpha[index + 8] & 0xFF) << 24 : index == 0 ? 0 : 0xFF000000;
                out[row + x] = a | (palette[rgb] & 0xFF) << 16 | (palette[rgb + 1] & 0xFF) << 8
                        | palette[rgb + 2] & 0xFF;
            }
        }
        return rotated;
    }

    public static final void fillTriangle(final Graphics g, final int x1, final int y1, final int x2, final int y2,
                                          final int x3, final int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }


    public static void paintFrame(final Graphics g, final int width, final int height) {
        // While paused, nothing is updated, but the frame is still drawn.
        if (!isPaused()) {
            tick();
            updateState();
            refreshScene();
        }
        // The clip is reset to the full screen before drawing.
        setClipRect(g, 0, 0, width, height);
        drawScreen(g);
        clearPressed();
    }

    /**
     * Brings the clock up to the present before the update, so the update and the painters of
     * this frame read the time it is drawn at, also when the paint does not come from the timer.
     */
    public static void tick() {
        SeededRandom.advance();
    }

    public static boolean handleSoftKey(final int keyCode) {
        // While paused, every key is consumed; only -6 acts.
        if (isPaused()) {
            if (keyCode == -6) {
                resumeGame();
            }
            return true;
        }
        if (keyCode == -6) {
            // Each soft key tries its primary action first and falls back to a second one.
            if (triggerAction(0)) {
                return true;
            }
            return triggerAction(5);
        }
        if (keyCode == -7) {
            if (triggerAction(1)) {
                return true;
            }
            return triggerAction(3);
        }
        if (keyCode == 0) {
            return triggerAction(3);
        }
        return false;
    }

    private static void loadLanguageOptions() {
        String opts;
        if ((opts = instance.getAppProperty("Multi-Language-Options")) == null) {
            availableLanguages = "en,pl,cs,tr,ru";
        } else {
            final StringBuffer sb = new StringBuffer();
            // Codes from the application property are kept in their listed order, and codes
            // outside the supported list are dropped.
            int codeCount = countItems(opts = opts.trim());
            for (int i = 0; i < codeCount; ++i) {
                final String part;
                if (indexOfItem("en,pl,cs,tr,ru", part = splitPart(opts, i, ',')) != -1) {
                    if (sb.length() != 0)
                        sb.append(",");
                    sb.append(part);
                }
            }
            availableLanguages = sb.toString();
        }
    }

    private static int indexOfItem(final String list, final String item) {
        for (int count = countItems(list), i = 0; i < count; ++i)
            if ((splitPart(list, i, ',')).equals(item))
                return i;
        return -1;
    }

    private static int countItems(final String list) {
        int count = 0;
        int commaPos = -1;
        do {
            // Counts items as commas plus one, but a comma at position 0 adds nothing. So ",en"
            // counts 1, and "" also counts 1.
            if ((commaPos = list.indexOf(",", commaPos + 1)) == 0)
                continue;
            ++count;
        } while (commaPos != -1);
        return count;
    }

    public final void createTimer() {
        timer = new Timer();
    }

    public final void startTimer() {
        frameTask = new FrameTask();
        // A cancelled TimerTask cannot be scheduled again, so each start creates a new FrameTask.
        // createTimer must have run first.
        timer.schedule(frameTask, timerDelay, timerDelay);
    }

    public final void stopTimer() {
        if (frameTask != null) {
            // Only the task is cancelled. The Timer stays usable for the next startTimer.
            frameTask.cancel();
            frameTask = null;
        }
    }

    public final void pauseTimer() {
        if (frameTask != null) {
            frameTask.cancel();
            frameTask = null;
        }
    }

    public final void reloadLanguage() {
        applyLanguage(languageIndex);
    }

    public final void applyLanguage(int lang) {
        // The first call only chooses and stores the language. Later calls also reload fonts and
        // string offsets and drop cached strings, so they are read again in the new language.
        final boolean first = currentLanguage == null;
        setLanguageIndex(lang);
        saveState(STORE_NAME_LANGUAGE);
        if (!first) {
            loadFonts();
            loadStringOffsets();
            // This bound must match the size of stringTable.
            for (int i = 0; i < 377; i++) {
                stringTable[i] = null;
            }
            System.gc();
            // The next loading cycle counts the strings again, so they load in the new language.
            requestReload();
        }
    }

    public static String getLocalizedText(final int index) {
        int lang;
        if (currentLanguage == null) {
            lang = 0;
        } else {
            lang = indexOfItem("en,pl,cs,tr,ru", currentLanguage);
        }

        // Each label holds one text per language, comma separated, in the fixed order
        // en,pl,cs,tr,ru. The position therefore comes from that list, not from
        // availableLanguages.
        return splitPart(labels[index], lang, ',');
    }


    private static String getLanguageName(int position) {
        // The available index is mapped to its position in the full code list, and that position
        // picks the display name.
        return splitPart("English,Polski,Čeština,Türkçe,\u0420\u0443\u0441\u0441\u043A\u0438\u0439", indexOfItem("en,pl,cs,tr,ru", splitPart(availableLanguages, position, ',')), ',');

    }


    public final void nextLanguage() {
        int dir;

        if ((dir = dirY(getInputState())) != 0) {
            // setLanguageIndex wraps, so stepping past either end cycles round.
            setLanguageIndex(languageIndex + dir);
            clearHeldBits();
            clearHeld();

            requestRepaint(true);
        }
    }

    static final String STORE_NAME_LANGUAGE = "la";


    public static void drawLanguageMenu() {
        final Graphics g = screenGraphics;
        setClipRect(g, 0, 0, 128, 160);
        setColor(g, 0xffffff);
        fillRectIfValid(g, 0, 0, 128, 160);
        final Font f;
        final int lineHeight;
        // The bottom line, font height plus 2, is reserved for the soft key labels.
        final int menuH = 160 - (lineHeight = (f = createDefaultFont()).getHeight() + 2);
        // Rows shrink to fit when the languages do not all fit at full height. The divisor is kept
        // at least 1.
        final int rowHeight = min(lineHeight, menuH / (languageCount == 0 ? 1 : languageCount));
        g.setFont(f);
        // The list is centred in the menu area. With lineHeight 14, menuH 146 and 5 rows, y starts at 73 -
        // 35 = 38.
        int y = (menuH >> 1) - ((languageCount * rowHeight) >> 1);
        for (int i = 0; i < languageCount; i++) {
            final String name;
            name = getLanguageName(i);
            if (languageIndex == i) {
                setColor(g, 0x444444);
                fillRectIfValid(g, 0, y, 128, rowHeight);
                setColor(g, 0xffffff);
            } else {
                setColor(g, 0x444444);
            }
            g.drawString(name, 64, y + 1, Graphics.TOP | Graphics.HCENTER);
            y += rowHeight;
        }
        if (!isPaused()) {
            setColor(g, 0x444444);
            final String selectLabel = getLocalizedText(1);
            final String exitLabel = getLocalizedText(2);
            g.drawString(selectLabel, 0 + 2, 160 - 0 - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(exitLabel, 128 - 0 - 2, 160 - 0 - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static boolean initLanguages() {
        return loadLanguageState();
    }

    private static boolean loadLanguageState() {
        loadLanguageOptions();
        languageCount = countItems(availableLanguages);
        languageIndex = -1;
        // With a single language no choice is offered and the record store is not read.
        if (languageCount == 1) {
            setLanguageIndex(0);
            return false;
        } else {
            loadState(STORE_NAME_LANGUAGE);
            // A stored index within range is used without prompting. Anything else falls back to
            // language 0 and returns true, so the caller shows the menu.
            if (languageIndex >= 0 && languageIndex < languageCount) {
                setLanguageIndex(languageIndex);
                return false;
            } else {
                clearLanguageIndex();
                if (languageIndex == -1) {
                    setLanguageIndex(0);
                }
                return true;
            }
        }
    }

    public static void setLanguageIndex(int lang) {
        if (lang < 0) {
            // Wraps by one step at either end: -1 becomes the last language and languageCount
            // becomes 0.
            lang = languageCount - 1;
        }
        if (lang >= languageCount) {
            lang = 0;
        }
        languageIndex = lang;
        currentLanguage = splitPart(availableLanguages, languageIndex, ',');

    }

    public static void clearLanguageIndex() {
        languageIndex = -1;
    }

    public static int readLanguageIndex(final byte[] buffer, int offset) {
        // The byte is read signed, so a stored -1 comes back as -1. Range is checked by
        // loadLanguageState.
        languageIndex = buffer[offset++];
        return offset;
    }

    public static int writeLanguageIndex(final byte[] buffer, int offset) {
        buffer[offset++] = (byte) languageIndex;
        return offset;
    }

    public static final void setClipRect(final Graphics g, final int x, final int y,
                                         final int w, final int h) {
        g.setClip(x, y, w, h);
    }


    public static final void clipRect(final Graphics g, final int x, final int y,
                                      final int w, final int h) {
        g.clipRect(x, y, w, h);
    }

    // Cohen-Sutherland line clipping algorithm
    public static final void drawClippedLine(final Graphics g, int xx1, int yy1, int xx2, int yy2) {
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();
        final int r1 = computeOutcode(xx1, yy1, cx, cy, cw, ch);
        final int r2 = computeOutcode(xx2, yy2, cx, cy, cw, ch);
        // Both end points lie beyond the same edge, so no part of the line can be visible.
        if ((r1 & r2) != 0)
            return;
        if (r1 != 0 || r2 != 0) {
            final int x2 = cx + cw - 1;
            final int y2 = cy + ch - 1;
            int x1 = xx1, y1 = yy1;
            int xa = xx2, ya = yy2;
            if (r1 != 0) {
                if ((r1 & 1) != 0) {
                    y1 = cy;
                    // Bit 1 is set for this point and not for the other (shared bits were rejected
                    // above), so yy2 != yy1 and the division is defined.
                    x1 = xx1 + (cy - yy1) * (xx2 - xx1) / (yy2 - yy1);
                } else
                if ((r1 & 4) != 0) {
                    y1 = y2;
                    x1 = xx1 + (y2 - yy1) * (xx2 - xx1) / (yy2 - yy1);
                }
                // The empty else closes the inner if, so the following else pairs with the (r1 &
                // 8) test. A horizontal edge is replaced by the vertical one only if that point
                // alone is outside, or its x still falls outside.
                if ((r1 & 8) != 0)
                    if (r1 == 8 || x1 < cx || x1 > x2) {
                        x1 = cx;
                        y1 = yy1 + (cx - xx1) * (yy2 - yy1) / (xx2 - xx1);
                    } else;
                else if ((r1 & 2) != 0)
                    if (r1 == 2 || x1 < cx || x1 > x2) {
                        x1 = x2;
                        y1 = yy1 + (x2 - xx1) * (yy2 - yy1) / (xx2 - xx1);
                    } else;
            }
            if (r2 != 0) {
                if ((r2 & 1) != 0) {
                    ya = cy;
                    xa = xx2 + (cy - yy2) * (xx1 - xx2) / (yy1 - yy2);
                } else
                if ((r2 & 4) != 0) {
                    ya = y2;
                    xa = xx2 + (y2 - yy2) * (xx1 - xx2) / (yy1 - yy2);
                }
                if ((r2 & 8) != 0)
                    if (r2 == 8 || xa < cx || xa > x2) {
                        xa = cx;
                        ya = yy2 + (cx - xx2) * (yy1 - yy2) / (xx1 - xx2);
                    } else;
                else if ((r2 & 2) != 0)
                    if (r2 == 2 || xa < cx || xa > x2) {
                        xa = x2;
                        ya = yy2 + (x2 - xx2) * (yy1 - yy2) / (xx1 - xx2);
                    } else;
            }
            // Points can be outside on different sides without sharing a bit while the segment
            // misses the rectangle. Such lines are dropped here.
            if (x1 < cx || x1 > x2 || xa < cx || xa > x2 || y1 < cy || y1 > y2 || ya < cy || ya > y2) // clipped segment still outside the clip area
                return;
            xx1 = x1;
            yy1 = y1;
            xx2 = xa;
            yy2 = ya;
        }
        g.drawLine(xx1, yy1, xx2, yy2);
    }

    // Outcode bits: 1 above, 2 right of, 4 below, 8 left of the clip rectangle
    public static int computeOutcode(final int x, final int y, final int cx, final int cy, final int cw, final int ch) {
        int r = 0;
        if (cx > x) {
            r = 8;
        }
        // Right and bottom edges are exclusive, which is why the last inside pixel is cx + cw - 1.
        if (x >= (cx + cw)) {
            r |= 2;
        }
        if (cy > y) {
            r |= 1;
        }
        if (y >= (cy + ch)) {
            r |= 4;
        }
        return r;
    }

    public static final void setColor(final Graphics g, final int color) {
        g.setColor(color);
    }


    public static final void fillRectIfValid(final Graphics g, final int x, final int y, final int w, final int h) {
        if (w <= 0 || h <= 0)
            return;
        g.fillRect(x, y, w, h);
    }


    public static int computeAngle(int width, int b, final int angle) {
        // The segment count is at least 5, a quarter of the larger side, and forced odd: a 40x20
        // box gives 11. Partial angles scale it by |angle|/360 in 8-bit steps, to at least 2: 90
        // degrees gives 11*64 >> 8 = 2.
        b = max(5, max(width, b) >> 2 | 1);
        if (angle != 360) {
            b = max(2, (b * ((abs(angle) << 8) / 360)) >> 8);
        }
        return b;
    }

    private static void drawArc(final Graphics g, final int x, final int y, int width, final int height, final boolean outline) {
        final int num = computeAngle(width, height, 360);
        final int cx = x + (width >> 1);
        final int cy = y + (height >> 1);
        int angle = 0;
        // The step keeps 12 fraction bits so rounding does not build up. num steps plus the
        // closing segment make num + 1 pieces.
        final int step = (angle = 2097152 / (num + 1));
        int oldX = x + width;
        int oldY = y + (height >> 1);
        for (int i = 0; i < num; i++) {
            final int nx = cx + cosMul(angle >> 12, width >> 1);
            final int ny = cy + sinMul(angle >> 12, height >> 1);
            if (outline) {
                g.drawLine(oldX, oldY, nx, ny);
            } else {
                fillTriangle(g, cx, cy, oldX, oldY, nx, ny);
            }
            oldX = nx;
            oldY = ny;
            angle += step;
        }
        if (outline) {
            // The closing segment returns to the start point, the middle of the right side of the
            // box.
            g.drawLine(oldX, oldY, x + width, y + (height >> 1));
        } else {
            fillTriangle(g, cx, cy, oldX, oldY, x + width, y + (height >> 1));
        }
    }

    public static final void drawArcOutline(final Graphics g, final int x, final int y, final int width, final int height) {
        drawArc(g, x, y, width, height, true);
    }

    public static final void fillArc(final Graphics g, final int x, final int y, final int width, final int height) {
        drawArc(g, x, y, width, height, false);
    }


    public static final void drawHLine(final Graphics g, final int x1, final int y, final int x2) {
        g.drawLine(x1, y, x2, y);
    }


    public static final void drawVLine(final Graphics g, final int x, final int y1, final int y2) {
        g.drawLine(x, y1, x, y2);
    }

    public static final void fillGradient(final int c1, final int c2, final int[] gradient) {
        final int last = gradient.length - 1;
        // Entry 0 is exactly c1 and the last entry exactly c2.
        for (int i = 0; i <= last; ++i)
            gradient[i] = blendColor(c1, last - i, c2, i);
    }

    public static final int blendColor(final int c1, final int firstWeight, final int c2, final int secondWeight) {
        // Fraction secondWeight/(firstWeight+secondWeight) in 1/256 steps; the sum must not be 0.
        return lerpColor(c1, c2, (secondWeight << 8) / (firstWeight + secondWeight));
    }

    public static final int lerpColor(final int c1, final int c2, final int amount) {
        // Red and blue are blended together in one int under 0xff00ff, green separately. Alpha is
        // dropped. amount runs 0 to 256: c1 = 0, c2 = 0xFF00FF, amount = 128 gives 0x7F007F.
        return ((((c1 & 0xff00ff) + ((((c2 & 0xff00ff) - (c1 & 0xff00ff)) * amount) >> 8)) & 0xff00ff) | (((c1 & 0xff00) + ((((c2 & 0xff00) - (c1 & 0xff00)) * amount) >> 8)) & 0xff00));
    }

    public static final int scaleColor(final int color, final int amount) {
        // amount runs 0 to 256, and alpha is dropped. 0x808080 with amount = 128 gives 0x404040.
        return (((color & 0x00FF00FF) * amount) & 0xFF00FF00 | ((color & 0x0000FF00) * amount) & 0x00FF0000) >>> 8;
    }


    public static final ScrollingText getCurrentSlot() {
        final int entry = readTable(0, getStateId(), 2);
        // Column 2 of table 0 packs a type in byte 0, the layer index in byte 1 and a text id in
        // byte 2. Only type 1 has a slot.
        if ((entry & 0xff) != 1)
            return null;
        return layers[(entry >> 8) & 0xff];
    }

    public static final void updateSlot() {
        // Callers must ensure the current state has a slot, since slot is used without a null check.
        final ScrollingText slot = getCurrentSlot();
        setInputTarget(slot);
        final int textId = (readTable(0, getStateId(), 2) >> 16) & 0xff;
        // Text id 0 shows describeState; any other id shows string 110 + textId.
        slot.setText(textId == 0 ? instance.describeState() : getString(110 + textId));
    }

    public static final void setSlot(final ScrollingText block, final int pos, final long c, final int f, final int x, final int y) {
        block.init(c, f, x, y);
        layers[pos] = block;
    }

    public static String[] getLanguageNames() {
        final String[] languageNames = new String[languageCount];
        for (int i = 0; i < languageCount; ++i)
            languageNames[i] = getLanguageName(i);
        return languageNames;
    }

    public static int getLanguageCount() {
        return languageCount;
    }

    public static int getLanguageIndex() {
        return languageIndex;
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }

    public static int stepCount;
    public static int selectionIndex;








    public static int menuIndex;
    public static int menuTop;
    public static int menuCount;

    // Images
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static int bufferWidth;
    public static int bufferHeight;
    public static boolean bufferReady;
    public static boolean softKeysVisible;
    public static int keyPressed;
    public static int textX;
    public static int textY;
    public static int posX;
    public static int posY;
    public static int posZ;
    public static int level;
    public static int bestScore;
    public static boolean vibraOn;
    public static boolean levelDone;
    public static boolean showHelp;
    public static byte language;
    public static int[] objX;
    public static int[] objY;
    public static int[] objType;
    public static int[] objState;
    public static boolean saved;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Text rendering">
    public static final void drawWrapped(Graphics g, int x, int y, int font, int width, String text, int tHyphen, int tDarkBg, int flags) {
        drawWrapped(g, x, y, font, width, text, tHyphen, tDarkBg, flags, true);
    }

    /**
     * font is the line width passed to findLineBreak and used for horizontal alignment in
     * drawTextLine. width is the height limit for breakLines and the area for vertical placement.
     * Lines come from shortBuffer, at most 20, ended by -1.
     */
    public static final void drawWrapped(Graphics g, int x, int y, int font, int width, String text, int tHyphen, int tDarkBg, int flags, boolean checkHyphens) {
        boolean hyphens = false;
        // Check if text requires hyphenation markers
        if (checkHyphens) {
            hyphens = AppTHQswcw.hasSoftHyphen(text);
        }
        int rows = AppTHQswcw.breakLines(font, width, text, tHyphen, tDarkBg);
        int offset = 0;
        int curTag = -1;
        for (int i = 0; i < 20; i++) {
            short len;
            if ((len = AppTHQswcw.shortBuffer[i]) < 0) {
                return;
            }
            int l = getFontHeight(curTag = AppTHQswcw.resolveTagState(curTag, text, offset, tHyphen, tDarkBg));
            // Flag bits follow the Graphics anchors. 2 (VCENTER) centres the block, e.g. y 0,
            // width 100, rows 40 and line height 10 give 0 + 50 - 20 + 5 = 35. 32 (BOTTOM) places
            // it from width and ignores y.
            if (i == 0) {
                if ((flags & 2) != 0) {
                    y = y + (width >> 1) - (rows >> 1) + (l >> 1);
                } else if ((flags & 32) != 0) {
                    y = width - rows + l;
                }
            }
            AppTHQswcw.drawTextLine(g, curTag, text, offset, len, -1, x, y, flags, hyphens, font);
            y += l;
            offset += len;
        }
    }

    /**
     * Fills shortBuffer with each line's character count and returns the summed line height. It
     * stops at 20 lines, at the end of the text or once the height reaches limit, and sets later
     * entries to -1. Returning limit + 1 when all 20 slots are used tells callers the text did not
     * fit.
     */
    public static final int breakLines(int font, int limit, String txt, int offset, int pos) {
        int w = 0;
        int i = 0;
        int j = 0;
        int len2 = -1;
        int len = txt.length();
        while (i < 20 && j < len && w < limit) {
            int h = getFontHeight(len2 = AppTHQswcw.resolveTagState(len2, txt, j, offset, pos));
            AppTHQswcw.shortBuffer[i] = (short) AppTHQswcw.findLineBreak(len2, font, txt, j);
            w += h;
            j += AppTHQswcw.shortBuffer[i];
            i++;
        }
        if (i >= 20) {
            return limit + 1;
        }
        while (i < 20) {
            AppTHQswcw.shortBuffer[i++] = -1;
        }
        return w;
    }

    /**
     * Returns how many characters from offset fit on one line of the given width, or 0 for an
     * empty string or an offset past the end. Tags in braces take no width. widestLineWidth only grows
     * here, keeping the widest width measured.
     */
    public static final int findLineBreak(int fntScale, int width, String str, int offset) {
        int len;
        if ((len = str.length()) >= 1 && offset < len) {
            boolean forcedBreak = false;
            int ind = offset, hyphen = -1;
            // Looks back from two characters before offset for the alignment tag in force. With
            // offset below 2 nothing is scanned and the state is cleared.
            AppTHQswcw.updateTagState(str, offset - 2);
            int curLen = (charBuffer == 'i') ? 12 : 0; // Lines inside an {i} block start indented
            char ch;
            for (int prevChar = 0; !forcedBreak && (curLen < width) && (ind < len);) {
                ch = str.charAt(ind);
                if (ch == '{') {
                    ind++;
                    while (ch != '}' && ind < len) {
                        if ((ch = str.charAt(ind)) == 't') // Tabulator!
                        {
                            // Tab stops fall every 12, so 30 becomes 36 and 36 becomes 48. Any 't'
                            // inside the braces counts.
                            curLen = ((curLen / 12) + 1) * 12;
                        }
                        ind++;
                    }
                    continue;
                }
                // A character's trailing gap is added only once another character follows, so the
                // last character on a line carries none.
                int prevLen = curLen + prevChar;
                prevChar = getCharTrail(fntScale, ch);
                curLen = prevLen + getCharAdvance(fntScale, ch);
                if (ch != ' ' && ch != '\t') {
                    // A '-' inside a word is a break point after itself. One that follows a space
                    // or a tag is not.
                    if (ind > 0 && ch == '-' && curLen < width) {
                        char ch2 = str.charAt(ind - 1);
                        if (ch2 != ' ' && ch2 != '}') {
                            hyphen = ind;
                            if (curLen > widestLineWidth) {
                                widestLineWidth = curLen;
                            }
                        }
                        ind++;
                    } else if ((ch == 173 || ch == 8203) && curLen < width) {
                        hyphen = ind;
                        if (curLen > widestLineWidth) {
                            widestLineWidth = curLen;
                        }
                        ind++;
                        // Soft hyphens and zero-width spaces mark a break point but take no width,
                        // so their advance and the previous trail are taken back.
                        curLen -= prevChar + getCharAdvance(fntScale, ch);
                    } else if (ch == '|') {
                        // '|' forces a break and stays counted in this line.
                        forcedBreak = true;
                        ind++;
                    } else {
                        // A character that would overflow is not taken, so the loop ends with ind
                        // on it.
                        if (0 < curLen && curLen < width) {
                            ind++;
                        }
                    }
                } else {
                    if (ind < len - 1) {
                        char ch2;
                        // A space before a digit is a break point only after a non-digit, which
                        // keeps digit groups together. A space before ':', '?' or '!' is never
                        // one.
                        if ((ch2 = str.charAt(ind + 1)) >= '0' && ch2 <= '9') {
                            if (ind > 0 && ((ch = str.charAt(ind - 1)) < '0' || ch > '9')) {
                                hyphen = ind;
                                if (curLen > widestLineWidth) {
                                    widestLineWidth = curLen;
                                }
                            }
                        } else if (ch2 != ':' && ch2 != '?' && ch2 != '!') {
                            hyphen = ind;
                            if (curLen > widestLineWidth) {
                                widestLineWidth = curLen;
                            }
                        }
                    } else {
                        hyphen = ind;
                        if (curLen > widestLineWidth) {
                            widestLineWidth = curLen;
                        }
                    }
                    ind++;
                }
            }
            if (!forcedBreak && ind < len) {
                if ((ch = str.charAt(ind)) == ' ' || ch == '\t') {
                    while ((ch == ' ' || ch == '\t') && ++ind < len) {
                        ch = str.charAt(ind);
                    }
                } else {
                    // Otherwise the line backs up to just after the last break point. Without one,
                    // the word is cut where it overflowed.
                    if (hyphen > -1) {
                        ind = hyphen + 1;
                    } // Word wrap at hyphen or between spaces
                }
            }

            if (curLen < width && curLen > widestLineWidth) {
                widestLineWidth = curLen;
            }
            return ind - offset;
        }
        return 0;
    }

    public static final void drawLines(Graphics g, int x, int y, String str, int offset, short[] lengths, int indStart, int indOffset, int lines, int hyphen, int fnt, int bgtag, boolean hyphens) {
        int ind = offset;
        int l, h;
        int curLen = -1;
        for (int i = 0; i < lines; i++) {
            l = lengths[indOffset + i];
            // The alignment tag is taken from the end of this line before its font is resolved and
            // it is drawn.
            AppTHQswcw.updateTagState(str, ind + l - 2);
            curLen = AppTHQswcw.resolveTagState(curLen, str, ind, hyphen, fnt);
            h = getFontHeight(curLen);
            drawTextLine(g, curLen, str, ind, l, indStart, x, y, bgtag, hyphens, unpackWidth(getCurrentRect()));
            y += h;
            ind += l;
        }
    }

    /**
     * Picks the font for the line at offset: hyphen when its paragraph starts with "{h}", else
     * fnt. A negative curTag means there is no earlier line, so the text is scanned back to the
     * nearest '|'. Once curTag is set, only a line right after '|' is checked again, and others
     * keep curTag.
     */
    public static final int resolveTagState(int curTag, String str, int offset, int hyphen, int fnt) {
        int len = str.length();
        if (curTag < 0) {
            if (len - offset > 2) {
                char ch1 = str.charAt(offset + 1);
                char ch2 = str.charAt(offset + 2);
                for (int j = offset; j >= 0; j--) {
                    char ch = str.charAt(j);
                    if (ch == '{' && ch1 == 'h' && ch2 == '}' && (j == 0 || str.charAt(j - 1) == '|')) {
                        return hyphen;   // Only when the "{h}" is at the beginning of a line
                    }
                    if (ch == '|') {
                        return fnt;
                    }
                    ch2 = ch1;
                    ch1 = ch;
                }
            }
            return fnt;
        } else {
            if (offset > 0 && str.charAt(offset - 1) != '|') // Any tag takes effect after the "|"
            {
                return curTag;
            }
            if (len - offset > 2 && str.charAt(offset) == '{' && str.charAt(offset + 1) == 'h' && str.charAt(offset + 2) == '}') {
                return hyphen;
            }
            return fnt;
        }
    }

    /**
     * Returns the index of the first "{ch}" at or after offset that ends before index lines, or
     * -1. E.g. "ab{r}cd" with offset 0 and lines 7 gives 2.
     */
    public static final int indexOfTag(String str, char ch, int offset, int lines) {
        int i = str.indexOf('{', offset);
        while (i >= offset && i < lines - 2) {
            if (str.charAt(i + 1) == ch && str.charAt(i + 2) == '}') {
                return i;
            }
            i = str.indexOf('{', i + 3);
        }
        return -1;
    }

    public static final boolean hasSoftHyphen(String str) {
        if (str.indexOf(173) < 0 && str.indexOf(8203) < 0) // Soft hyphen or zero-width space
        {
            return false;
        }
        return true;
    }

    /**
     * w is the width used for centre and right alignment. A non-negative indStart draws only that
     * many characters, while l2 keeps the full length for centring.
     */
    private static final void drawTextLine(Graphics g, int curTag, String str, int offset, int l, int indStart, int x, int y, int bgtag, boolean hyphens, int w) {
        int ln;
        int l2 = l;
        char ch;
        if (indStart >= 0) {
            l = indStart;
        }
        while (l > 0 && ((ch = str.charAt(offset + l - 1)) == ' ' || ch == '\t' || ch == '|')) // Remove spaces from end
        {
            l--;
        }
        if (hyphens) // Remove those used for hyphenation
        {
            StringBuffer hstr = new StringBuffer();
            char ch2;
            for (int j = 0; j < l; j++) {
                if ((ch2 = str.charAt(offset + j)) == 173 || ch2 == 8203) {
                    // At the line end a soft hyphen shows as '-' and a zero-width space as a
                    // space. Elsewhere both are dropped. The rebuilt string restarts at offset 0.
                    if (j == l - 1) {
                        if (ch2 == 173) {
                            hstr.append('-');
                        } else {
                            hstr.append(' ');
                        }
                    }
                } else {
                    hstr.append(ch2);
                }
            }
            str = hstr.toString();
            offset = 0;
            l = l2 = str.length();
        }
        // Text from {r} on is split off, and end includes the tag itself.
        int end = offset + l;
        int i = indexOfTag(str, 'r', offset, end);
        if (i >= offset) {
            end = i + 3;
        }
        // bgtag bits are Graphics anchors: 1 HCENTER, 4 LEFT, 8 RIGHT. A {c} block forces
        // centring, while {l} and {i} force left alignment.
        if (charBuffer != 0) {
            if (charBuffer == 'c') {
                bgtag = (bgtag | 1) & (~12);
            } else {
                bgtag = (bgtag | 4) & (~9);
                if (charBuffer == 'i') {
                    ln = str.indexOf("{i}", offset);
                    // The line holding the {i} tag is not indented unless the tag directly follows
                    // another one. This matches findLineBreak, which measures the block's later
                    // lines from 12.
                    boolean tagStartsHere = (offset < ln && ln < offset + l) ? str.charAt(ln - 1) != '}' : false;
                    if (!tagStartsHere) {
                        x += 12; // Indent lines of an {i} block
                    }
                }
            }
        }
        if ((bgtag & 1) != 0) // justify center align
        {
            // Centring moves x by half the free width, e.g. w 128 and text 60 give x + 34. The
            // anchor then becomes LEFT because the line is drawn in pieces.
            x += (w - measureSubstring(curTag, str, offset, l2)) >> 1;
            bgtag = bgtag & (~1) | 4;
        } else if ((bgtag & 8) != 0) // right align
        {
            x += w;
        }
        ln = offset;

        i = str.indexOf('{', ln);
        while (i >= 0 && i < end) {
            // drawObject returns the width drawn, which moves x for the next piece.
            x += drawObject(curTag, g, str, ln, i - ln, x, y, bgtag);
            // Skip to after the closing '}'
            if ((ln = str.indexOf('}', ln)) < 0 || ln >= end) {
                ln = end;
                break;
            }
            if ((str.charAt(ln - 1)) == 't') {
                x = ((x / 12) + 1) * 12;
            }
            i = str.indexOf('{', ++ln);
        }

        drawObject(curTag, g, str, ln, end - ln, x, y, bgtag);

        if (end < offset + l) { // Draw the part after {r} right-aligned
            // The right part is drawn with anchor 24 (RIGHT | TOP) at x 0, so it ends at w. The
            // block tag is cleared for the call so it cannot override that anchor, then restored.
            char tag = charBuffer;
            charBuffer = 0;
            drawTextLine(g, curTag, str, end, l + offset - end, indStart, 0, y, 24, hyphens, w);
            charBuffer = tag;
        }
    }

    /**
     * Sets charBuffer to the nearest {l}, {c} or {i} tag at or before offset within the paragraph.
     * It becomes 0 when a '|' or the start of the text comes first, or when offset is negative.
     */
    private static final void updateTagState(String str, int offset) {
        char ch;
        for (int i = offset; i >= 0; i--) {
            if ((ch = str.charAt(i)) == '|') {
                charBuffer = 0;
                return;
            }
            if (ch == '}' && i > 1 && str.charAt(i - 2) == '{') {
                char ch2 = str.charAt(i - 1);
                if (ch2 == 'l' || ch2 == 'c' || ch2 == 'i') {
                    charBuffer = ch2;
                    return;
                }
            }
        }
        charBuffer = 0;
    }
    //</editor-fold>

    public static ScrollingText newBlock() {
        return new ScrollingText(0);
    }

    public static void initData() {
        setSlot(newBlock(), 0, 4785177689456752L, 1, 1, 15);
        setSlot(newBlock(), 1, 1407739963506743L, 1, 1, 15);
        setSlot(newBlock(), 2, 1407739963506743L, 4, 4, 15);
    }

    //<editor-fold defaultstate="collapsed" desc="Dynamic menu assignment">
    public final String describeState() {
        switch (getStateId()) {
            case 69:
                return getStatusLine();
            case 2:
                return getMessage();
            case 62:
                return getTitleText();
            case 26:
                return getAppNameAndVersion();
            case 51:
                return getHelpLabel();
            case 53:
                return getLastMessage();
            case 52:
                return getStatusLabel();
            case 56:
                return getScoreLabel();
            case 54:
                return getExitLabel();
            case 66:
                return currentMessageText();
            case 67:
                return currentMessageText2();
            case 65:
                return showHelpText();
            case 41:
                return getRankLabel();
            case 42:
                return getLevelLabel();
        }
        return null;
    }

    //</editor-fold>
    public static final int getStatValue() {
        switch (getStateId()) {
            case 4:
                return colCount;
            case 9:
                return soundChoice;
            case 12:
                return selectedChapter;
            case 13:
                return stageInChapter;
            case 34:
                return flagSelected;
            case 35:
                return flagSelected;
            case 45:
                return soundChoice;
            case 60:
                return helpTopic;
            case 63:
                return helpTopic;
        }
        return getCurrentSlotValue();
    }

    public static final void setStatValue(int s) {
        // The old value is read before the write, so refreshScene runs only on a real change.
        int oldValue = getStatValue();
        switch (getStateId()) {
            case 4:
                colCount = s;
                break;
            case 9:
                soundChoice = s;
                break;
            case 12:
                selectedChapter = s;
                break;
            case 13:
                stageInChapter = s;
                break;
            case 34:
                flagSelected = s;
                break;
            case 35:
                flagSelected = s;
                break;
            case 45:
                soundChoice = s;
                break;
            case 60:
                helpTopic = s;
                break;
            case 63:
                helpTopic = s;
                break;
            default:
                setCurrentSlotValue(s);
                break;
        }
        if (s != oldValue) {
            refreshScene();
        }
    }

    public static final int getStatAlt() {
        switch (getStateId()) {
            case 4:
                return getLanguageTotal();
            case 9:
                return getOptionCount();
            case 12:
                return getLevelMode();
            case 13:
                return getCurrentCount();
            case 34:
                return optionCount();
            case 35:
                return optionCount();
            case 45:
                return getOptionCount();
            case 60:
                return getFrameCount();
            case 63:
                return getFrameCount();
        }
        return getQueuedCount();
    }

    public static final String getStatText(int y) {
        switch (getStateId()) {
            case 4:
                return getLanguageName(y);
            case 9:
                return getMenuText(y);
            case 12:
                return getNameText(y);
            case 13:
                return getPageLabel(y);
            case 34:
                return getMenuText(y);
            case 35:
                return getMenuText(y);
            case 45:
                return getMenuText(y);
            case 60:
                return getLabelText(y);
            case 63:
                return getLabelText(y);
        }
        return getSlotLabel(y);
    }

    //<editor-fold defaultstate="collapsed" desc="Thread code">
    // <editor-fold defaultstate="collapsed" desc="runTask() - Runs chosen thread job">
    public final void runTask(int slot) {
        // The job follows the thread slot: 1 watches for idle gaps, 2 loads, 3 calls openUrl, and
        // 0 does nothing.
        switch (slot) {
            case 0:
                return;
            case 1:
                runPauseLoop();
                return;
            case 2:
                startLoading();
                return;
            case 3:
                openUrl();
                return;
        }
    }
    // </editor-fold>

    public final void run() {
        int slot;
        synchronized (threads) {
            if ((slot = findThreadIndex()) == -1) {
                return;
            }
        }
        // Exceptions from a job are swallowed so the slot is still released below.
        try {
            runTask(slot);
        } catch (Exception e) {
        }
        // The slot is cleared only if it still holds this thread, so a replacement started for the
        // same slot meanwhile is not erased.
        synchronized (threads) {
            if (!isThreadStale(slot)) {
                clearThread(slot);
            }
        }
    }

    /**
     * Has this thread been replaced?
     */
    public static final boolean isThreadStale(int slot) {
        boolean stale;
        synchronized (threads) {
            // Each worker finds its job by looking itself up in threads. A thread that is in no
            // slot does nothing.
            stale = threads[slot] != Thread.currentThread();
        }
        return stale;
    }

    public static final void clearThread(int slot) {
        synchronized (threads) {
            threads[slot] = null;
        }
    }

    public static final void startThread(int slot) {
        startThreadWithPriority(slot, 1);
    }

    /**
     * The thread is stored in its slot before start(), so run() can always find its own index.
     * Priority 1 equals Thread.MIN_PRIORITY.
     */
    public static final void startThreadWithPriority(int slot, int pri) {
        Thread thread;
        (thread = new Thread(instance)).setPriority(pri);
        synchronized (threads) {
            threads[slot] = thread;
        }
        thread.start();
    }

    /**
     * Retrieves the correct index of your thread in the "threads" table
     */
    private static final int findThreadIndex() {
        Thread me = Thread.currentThread();
        for (int i = 0; i < 4; i++) {
            if (threads[i] == me) {
                return i;
            }
        }
        return -1;
    }

    public static void sleepMillis(int delay) {
        // Busy-waits with yield, in SeededRandom.currentTime() units. Comparing the difference
        // rather than the times keeps the check correct across int wraparound.
        int time = (int) SeededRandom.currentTime();
        do {
            Thread.yield();
        } while (time + delay - (int) SeededRandom.currentTime() > 0);
    }
    // </editor-fold>

    public void destroyApp(boolean tmp) {
        shutdown();
    }

    public void startApp() {
        startGame();
    }

    public final void startLoading() {
        try {
            sleepMillis(500);
        } catch (Exception e) {
        }
        // This runs on slot 2. The idle watcher on slot 1 starts before any loading.
        startThread(1);
        loadFonts();
        loadResources();
        initData();
        loadData();
        createTileBuffer();
        // Keep the splash screens up until their time has run out
        int remain = 9000;
        remain -= getElapsedTicks();
        while (remain >= 100) {
            try {
                sleepMillis(remain);
            } catch (Exception e) {
            }
            remain = 9000 - getElapsedTicks();
        }
        // The key event and the loaded flag are set together under lock, so no other locked code
        // sees one without the other.
        synchronized (lock) {
            executeCommand(76);
            loaded = true;
        }
    }

    /**
     * Prepares what the loading screens read next: the sound slots of "/audio" and the string
     * offsets of the current language. A later language change reloads the offsets
     * (applyLanguage).
     */
    public static final void loadData() {
        initAudio();
        loadStringOffsets();
    }

    public static void startSecondaryLoader() {
        startThread(2);
    }

    public static final void initStrings() {
        // Each label lists one text per language, comma-separated, in the same order. Label 4 has
        // text only in the first position.
        labels[3] = "Resume,Wzn\u00f3w,Pokra\u010d.,Devam Et,\u0414\u0430\u043b\u0435\u0435";
        labels[0] = "Paused,Pauza,Pauza,Durdur,\u041f\u0430\u0443\u0437\u0430";
        labels[2] = "Exit,Wyj\u015bcie,Konec,Terket,\u0412\u044b\u0445\u043e\u0434";
        labels[1] = "Select,Zaznacz,Vybrat,Se\u00e7,\u0412\u044b\u0431\u043e\u0440";
        labels[4] = "The game is not playable in this mode. Please rotate your display.,,,,";
    }

    //<editor-fold defaultstate="collapsed" desc="Loading routines">
    public static void updateSplash() {
        drawSplashImages();
    }

    public static void clearSplashImages() {
        icons = null;
    }

    public static final void loadSplashImages() {
        icons = new Image[3];
        for (int i = 0; i < 3; i++) {
            icons[i] = loadImage(passThrough("/splash" + (i + 1) + ".png"));
        }
        initTables();
    }

    private static final void drawSplashImages() {
        int time = getElapsedTicks();
        int newFrame = bannerX;

        // Each splash stays 3000 ticks, and frame 2 is the last.
        if (time - bannerY > 3000 && newFrame < 2) {
            newFrame++;
        }

        // Redraws only when the frame changes or a full repaint is due.
        if (!isFullRepaint() && newFrame == bannerX) {
            return;
        }
        drawSplashBackground(newFrame);
        // Anchor 3 (HCENTER | VCENTER) centres the image on the 128 by 160 screen.
        screenGraphics.drawImage(icons[newFrame], 64, 80, 3);

        if (AppTHQswcw.bannerX != newFrame) {
            AppTHQswcw.bannerX = newFrame;
            bannerY = time;
            if (AppTHQswcw.bannerX > 0) {
                // The image just left is dropped so it can be collected. The last one stays until
                // clearSplashImages.
                icons[AppTHQswcw.bannerX - 1] = null;
            }
        }
    }

    // Fill the background, light grey behind the last splash
    private static final void drawSplashBackground(int frame) {
        // 16777215 is 0xFFFFFF and 15658734 is 0xEEEEEE. Only frame 2 gets the grey.
        int col = (frame == 1 || frame != 2) ? 16777215 : 15658734;
        setClipRect(screenGraphics, 0, 0, 128, 160);

        setColor(screenGraphics, col);
        fillRectIfValid(screenGraphics, 0, 0, 128, 160);
    }
    //</editor-fold>

    public void pauseApp() {
        synchronized (lock) {
            suspendGame();
        }
    }

    private static boolean canAutoResume() {
        return true;
    }

    /**
     * Runs until this thread is replaced, checking for long gaps between calls.
     */
    public static void runPauseLoop() {
        // Polls every 200 ms until another thread takes slot 1.
        while (!isThreadStale(1)) {
            checkIdleTimeout();
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }
    }

    public static void checkIdleTimeout() {
        long now = System.currentTimeMillis();
        // A gap of over 3000 ms between polls pauses the game. A lastFrameTime of 0 means there is
        // no earlier poll, so the first call only records the time.
        if (lastFrameTime != 0 && now - lastFrameTime > 3000 && canAutoResume()) {
            suspendGameSync();
            lastFrameTime = 0;
        }
        lastFrameTime = now;
    }

    public static final void advanceTurn() {
        synchronized (lock) {
            turnCount++;
            SeededRandom.advance();
            updateChannels();
        }
    }

    public static final void resumeIfSuspended() {
        synchronized (lock) {
            if (finished2) {
                resumeGame();
            }
        }
    }

    public static final void pauseGame() {
        synchronized (lock) {
            suspendGame();
        }
    }

    public static final void resumeGame() {
        // The argument is unused, and this only leaves the paused state.
        setRunState(false);
    }

    //<editor-fold defaultstate="collapsed" desc="Rendering routines">
    public static final void renderFrame(Graphics g, int width, int height) {
        synchronized (lock) {
            paintFrame(g, width, height);
            // The pause panel is drawn only while paused and not finished2.
            if (isPaused() && !finished2) {
                drawHud(g);
            }
            drawHelp(g, width, height);
            drawText(g, width, height);
        }
    }

    private static final void drawHud(Graphics g) {
        // The panel is 53 high, so it starts at 107 on the 160-high screen.
        int y = max(44, 53);
        g.setFont(createDefaultFont());
        setColor(g, 1118481);
        fillRectIfValid(g, 0, 160 - y, 128, y);
        setColor(g, 13421772);
        drawClippedLine(g, 1, 160 - y + 2, 126, 160 - y + 2);
        // Anchor 17 is TOP | HCENTER, and 36 is BOTTOM | LEFT.
        g.drawString(getLocalizedText(0), 64, 160 - y + 6, 17);
        g.drawString(getLocalizedText(3), 2, 158, 36);
    }

    //</editor-fold>
    public static final boolean isPaused() {
        return runState == 2;
    }

    /**
     * Held keys are cleared in any state. Only a paused game (runState 2) goes back to running,
     * restarting timer and audio and repainting.
     */
    public static final void setRunState(boolean active) {
        clearHeld();
        clearHeldBits();
        if (runState == 2) {
            runState = 1;
            resumeScheduler();
            instance.startTimer();
            resumeAudio();
            requestRepaint(true);
            screen.onStateChanged();
        }
    }

    public static final void suspendGame() {
        // Ignored while loading, and only a running game (runState 1) is paused.
        if (loading) {
            return;
        }
        if (runState == 1) {
            runState = 2;
            clearHeld();
            clearHeldBits();
            pauseAudio();
            requestRepaint(true);
            pauseScheduler();
            instance.stopTimer();
            screen.onStateChanged();
        }
    }

    public static final void suspendGameSync() {
        synchronized (lock) {
            suspendGame();
        }
    }

    public final void shutdown() {
        synchronized (lock) {
            // Input and timer are stopped in any case, but resetAll runs only after loading.
            stopScheduler();
            pauseTimer();
            // The Timer's thread and the idle watcher (slot 1) end with the MIDlet.
            timer.cancel();
            clearThread(1);
            // Nothing more to release before loading has finished
            if (!loaded) {
                return;
            }
            resetAll();
        }
    }

    public final void startGame() {
        synchronized (lock) {
            // MIDP calls startApp again after each pauseApp, so setup runs only while runState is
            // 0. runState is set to 2 first so that setRunState performs the switch to running
            // with its timer and audio start.
            if (runState == 0) {
                runState = 2;
                initialize(this);
                initStrings();
                // The language must be known before the loader reads the fonts and strings.
                initLanguages();
                createTimer();
                loadDatabase();
                // The clock counts from 0 here; setRunState resumes it after each pause.
                startScheduler();
                // The engine starts on the boot screen 59, whose actions lead on to the splash and
                // the loader; command 76 from the loader then picks the first real screen.
                initScreens();
                setRunState(true);
                display.setCurrent(screen);
                loadSplashImages();
            }
        }
    }

    public static final int getTimeTicks() {
        return gameClock.clockMillis;
    }

    // Ticks since the start time, capped at the end time
    public static final int getElapsedTicks() {
        // The result is capped at bestDistance - baseTime. With baseTime 1000, bestDistance 5000
        // and 7000 ticks, it gives 4000.
        return min(getTimeTicks() - baseTime, bestDistance - baseTime);
    }

    public static final int getStateId() {
        return currentScreen;
    }

    /**
     * Navigation targets at or above this value are branch entries, but navigate and runBranch
     * compare against the literal 70, so change all three together.
     */
    public static int branchBase = 70;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int frameCounter;
    private static int keyHoldTime;
    private static int lastKeyCode;
    private static int scrollOffset;
    private static int scrollTarget;
    private static int textLineCount;
    private static int textPage;
    private static long startTime;
    private static String languageCode;
    private static int loadProgress;
    private static int loadStep;
    private static int loadTotal;
    // One bit per command that may be shown on each screen (9 bytes = 72 commands)
    private static int currentScreen;
    private static int pendingCommand;
    // Soft key slots holding command ids, -128 when empty
    private static int menuItemCount;
    private static int idleTime;
    private static boolean repaintNeeded;
    private static boolean fullRepaintRequested;
    private static boolean fullRepaint;
    private static ScrollingText popup;
    private static int listSize;
    private static int listIndex;
    private static boolean exitActionDone;
    private static boolean enterEffectDone;
    private static boolean screenPainted;
    private static boolean switchingScreen;
    private static int popupCommand;
    // Screen to return to when going back from each screen
    public static int livesLeft;
    public static int highScore;
    public static int soundVolume;
    public static byte soundMode;
    public static byte vibraMode;
    public static int tickCount;
    public static boolean gameStarted;
    public static boolean gamePaused;
    public static int selectedLevel;
    public static int selectedMode;
    public static int unlockedLevels;
    public static int musicTrack;
    public static byte controlScheme;
    public static int[] bestTimes;
    public static int timeLeft;
    public static int playerX;
    public static int playerY;
    public static int playerSpeed;
    public static boolean playerJumping;
    public static boolean playerFalling;
    public static boolean levelComplete;
    public static boolean levelFailed;
    public static boolean bossActive;
    public static boolean tutorialShown;
    public static int maxHealth;
    public static int ammo;
    public static int keys;
    public static boolean demoMode;
    public static int enemiesKilled;
    public static int itemsCollected;
    public static int itemsTotal;
    public static int secretsFound;
    public static int secretsTotal;
    public static int shotsFired;
    public static int shotsHit;
    public static int deaths;
    public static int restarts;
    public static int hudX;
    public static int hudY;
    public static int hudWidth;
    public static int messageX;
    public static int messageY;
    public static int dialogHeight;
    public static int dialogLines;
    public static int fontHeight;
    public static int lineSpacing;
    public static int titleY;
    public static int menuItemHeight;
    public static int menuVisibleItems;
    public static int arrowUpY;
    public static int arrowDownY;
    public static int softKeyY;
    public static int softKeyHeight;
    public static int backgroundColor;
    private static int animTimer;
    private static int blinkTimer;
    private static int transitionStep;
    private static int transitionDir;
    public static int textColor;
    public static int highlightColor;
    public static int shadowColor;
    public static int borderColor;
    public static int titleColor;

    public static final String getLeftLabel() {
        int command;
        // The left label falls back from slot 0 to slot 5. A popup's command is placed in one of
        // these two slots.
        if ((command = softKeys[0]) == -128) {
            command = softKeys[5];
        }
        if (command == -128) {
            return null;
        }
        return getSymbol(command);
    }

    public static final String getRightLabel() {
        int command;
        // The right label falls back from slot 1 to slot 3.
        if ((command = softKeys[1]) == -128) {
            command = softKeys[3];
        }
        if (command == -128) {
            return null;
        }
        return getSymbol(command);
    }

    public static final boolean activateSoftKey(int slot) {
        int command;
        if ((command = softKeys[slot]) == -128) {
            return false;
        }
        executeCommand(command);
        return true;
    }

    public static final int getQueuedCount() {
        return menuItemCount;
    }

    public static final int getCurrentSlotValue() {
        return menuSelection[currentScreen];
    }

    /**
     * The value is not range-checked against menuItemCount.
     */
    public static final void setCurrentSlotValue(int selection) {
        menuSelection[currentScreen] = selection;
        requestRepaint(false);
    }

    public static final String getSlotLabel(int index) {
        return getSymbol(menuItems[index]);
    }

    public static final void requestRepaint(boolean full) {
        repaintNeeded = true;
        // A full-repaint request is sticky. A later partial request cannot downgrade it before the
        // next paint.
        fullRepaintRequested = fullRepaintRequested || full;
    }

    private static final boolean needsPaint() {
        // A nonzero low byte in column 1 marks a screen that repaints every frame, whether or not
        // a repaint was requested.
        int alwaysPaint = (readTable(0, currentScreen, 1) & 0xff) != 0 ? 1 : 0;
        if (!repaintNeeded && alwaysPaint == 0 && !isPaused()) {
            return false;
        }
        return true;
    }

    /**
     * While the system pause holds (runState 2) nothing requests repaints, yet the paused overlay
     * is drawn over the screen every frame: each of those paints is a full one.
     */

    public static final boolean isFullRepaint() {
        if (!fullRepaint && !isPaused()) {
            return false;
        }
        return true;
    }

    public static final void startScheduler() {
        gameClock.start();
    }

    public static final void stopScheduler() {
        gameClock.stop();
    }

    public static final void pauseScheduler() {
        gameClock.pause();
    }

    public static final void setInputTarget(ScrollingText popup) {
        AppTHQswcw.popup = popup;
    }

    /**
     * The previousScreen chain is kept as a parent link per screen, where 0 means no parent.
     * Moving forward to a screen already in the chain clears every link from the old screen down
     * to that screen, so Back cannot return into the skipped screens. The target's own link is
     * kept.
     */
    private static final void changeScreen(int screen, boolean goingBack) {
        int oldScreen = AppTHQswcw.currentScreen;
        if (!goingBack) {
            if (previousScreen[screen] != 0) {
                // Returning to a screen already on the back chain: unwind the chain up to it
                int prev;
                for (int screenId = oldScreen; screenId != screen && screenId != 0; screenId = prev) {
                    prev = previousScreen[screenId];
                    previousScreen[screenId] = 0;
                }
            } else {
                // A first visit records where it came from, so -4 (back) can return there.
                previousScreen[screen] = oldScreen;
            }
        } else {
            // Going back drops the link of the screen being left.
            previousScreen[oldScreen] = 0;
        }
        // While this flag is set, refreshCommands does nothing, because leaveScreen clears the
        // commands and enterScreen rebuilds them.
        switchingScreen = true;
        leaveScreen();
        AppTHQswcw.currentScreen = screen;
        enterScreen();
        switchingScreen = false;
        // A full repaint is requested only when the screen actually changed.
        requestRepaint(oldScreen != screen);
    }

    /**
     * onSoftKeyPressed runs after the command, whether or not the command did anything.
     */
    private static final boolean triggerAction(int slot) {
        if (softKeys[slot] != -128) {
            activateSoftKey(slot);
            onSoftKeyPressed();
            return true;
        }
        return false;
    }

    // A soft key consumes its press: held keys and actions do not carry over into the new screen.
    private static final void onSoftKeyPressed() {
        clearHeldBits();
        clearHeld();
    }

    /**
     * Key 8 tries soft key slot 5 and key -8 tries slot 4. If that slot is empty, or for any other
     * key, the key code is negated and run as a command id.
     */
    public static final boolean handleKey(int key) {
        // The soft keys try their slots first (and while paused every key ends there).
        if (handleSoftKey(key)) {
            return true;
        }
        if (key == 8 && triggerAction(5)) {
            return true;
        }
        if (key == -8 && triggerAction(4)) {
            return true;
        }
        if (executeCommand(-key)) {
            return true;
        }
        return false;
    }

    /**
     * A game action whose raw key code no command took runs as the arrow command it stands for
     * (UP 1, DOWN 2, LEFT 3, RIGHT 4), so keypads with other key codes navigate the menus too.
     */
    public static final boolean handleKeyCode(int action) {
        switch (action) {
            case 1:
                return executeCommand(1);
            case 6:
                return executeCommand(2);
            case 2:
                return executeCommand(3);
            case 5:
                return executeCommand(4);
            default:
                return false;
        }
    }

    public static final void setPendingKey(int command) {
        AppTHQswcw.pendingCommand = command;
    }

    /**
     * -1 means nothing is pending. The field is cleared here, so a pending command runs at most
     * once, and a key's own command in between does not drop it.
     */
    public static final boolean runPendingCommand() {
        if (pendingCommand != -1) {
            int command = pendingCommand;
            // The pending command is cleared before anything runs, so an action that queues a new
            // command is not wiped out.
            pendingCommand = -1;
            return executeCommand(command);
        }
        return false;
    }

    /**
     * Command table entry layout: bits 0-7 are a condition id, bits 8-15 an action id, and bits 16
     * and up a signed navigation target. An unknown command gets entry 0, which means no
     * condition, no action and stay, so the call returns false.
     */
    public static final boolean executeCommand(int command) {
        // The popup's own command takes precedence over the screen's command table.
        if (popup != null && popup.getCommand() == command) {
            popup.advance();
            refreshPopupCommand();
            return true;
        }
        int screen = AppTHQswcw.currentScreen;
        int entry;
        if (!checkCondition((entry = getCommandEntry(command)) & 0xff)) {
            return false;
        }
        runAction(entry >> 8 & 0xff);
        // If the action already switched screens, the table's navigation target is skipped so the
        // command does not navigate twice.
        if (screen == AppTHQswcw.currentScreen) {
            return navigate(entry >> 16);
        }
        return false;
    }

    private static final void runAction(int action) {
        switch (action) {
            case 1:
                startSecondaryLoader();
                return;
            case 2:
                clearSplashImages();
                return;
            case 3:
                checkKeys();
                return;
            case 4:
                enterMenuMode();
                return;
            case 5:
                enterGameMode();
                return;
            case 6:
                instance.handleInput();
                return;
            case 7:
                enterPauseMode();
                return;
            case 8:
                enterOptionsMode();
                return;
            case 9:
                enterScoreMode();
                return;
            case 10:
                enterIntroMode();
                return;
            case 11:
                enterLoadingMode();
                return;
            case 12:
                instance.resetScroll();
                return;
            case 13:
                enterHelpMode();
                return;
            case 14:
                enterSettingsMode();
                return;
            case 15:
                instance.nextLanguage();
                return;
            case 16:
                enterTitleMode();
                return;
            case 17:
                enterResultMode();
                return;
            case 18:
                enterDefaultMode();
                return;
            case 19:
                captureState();
                return;
            case 20:
                instance.reloadLanguage();
                return;
            case 21:
                instance.applyLanguage();
                return;
            case 22:
                commitSelection();
                return;
            case 23:
                enableInput();
                return;
            case 24:
                disableInput();
                return;
            case 25:
                enableSound();
                return;
            case 26:
                disableSound();
                return;
            case 27:
                storeSoundState();
                return;
            case 28:
                resetState();
                return;
            case 29:
                playTitle();
                return;
            case 30:
                playThemeMusic();
                return;
            case 31:
                stopSoundsAndRestart();
                return;
            case 32:
                playStartJingle();
                return;
            case 33:
                instance.applyInput();
                return;
            case 34:
                instance.updatePlay();
                return;
            case 35:
                playLevelCompleteJingle();
                return;
            case 36:
                playGameOverJingle();
                return;
            case 37:
                playBonusJingle();
                return;
            case 38:
                skipMessage();
                return;
            case 39:
                advanceOrFlushQueue();
                return;
            case 40:
                loadWorldFromRecord();
                return;
            case 41:
                // The more-games link: thread job 3 asks the host to open the URL (openUrl).
                startThread(3);
                return;
            case 42:
                loadMenuFromRecord();
                return;
            case 43:
                instance.resetView();
                return;
            case 44:
                instance.requestRestart();
                return;
            case 45:
                finishTurn();
                return;
            case 46:
                resumeSavedGame();
                return;
            case 47:
                completeLevel();
                return;
            case 48:
                restartStage();
                return;
            case 49:
                refreshStage();
                return;
            case 50:
                instance.showStageScreen();
                return;
            case 51:
                loadSlot();
                return;
            case 52:
                buildUnlockedText();
                return;
            case 53:
                clearContinueStage();
                return;
            case 54:
                setExitPending();
                return;
            case 55:
                resetCounter();
                return;
            case 56:
                cancelAction();
                return;
            case 57:
                cancelAllActions();
                return;
            case 58:
                stopGame();
                return;
            case 59:
                lockInput();
                return;
            case 60:
                resetFlags();
                return;
            case 61:
                resetAndSleep();
                break;
            case 62:
                showStoredSettings();
                return;
            case 63:
                applyListSettings();
                return;
            default:
                break;
        }
    }

    private static final void triggerEffect(int effect) {
        // Effect id 255 means no effect.
        if (effect == 255) {
            return;
        }
        playEffect(effect);
    }

    private static final void executeSelectedItem() {
        int selection = menuSelection[currentScreen];
        executeCommand(menuItems[selection]);
    }

    // Targets: 0 = stay, -1 = root, -2 = selected menu item, -3 = handled, -4 = back,
    // 70 and above = conditional branch, else a screen id
    private static final boolean navigate(int target) {
        if (target == 0) {
            return false;
        }
        if (target == -3) {
            return true;
        }
        if (target == -2) {
            executeSelectedItem();
        } else if (target == -1) {
            returnToRoot();
        } else if (target == -4) {
            // An empty back link is 0, so going back from a root screen lands on screen 0.
            changeScreen(previousScreen[currentScreen], true);
        } else if (target >= 70) {
            runBranch(target);
        } else {
            changeScreen(target, false);
        }
        return true;
    }

    /**
     * This sets screen 0 directly instead of calling changeScreen, so no leave or enter actions
     * run here.
     */
    private static final void returnToRoot() {
        currentScreen = 0;
        clearCommands();
        quitApp();
    }

    /**
     * Table 2 maps a branch target (target - 70) to a starting row in table 3. Rows are tried in
     * order and the first whose condition holds supplies the action and the next target.
     */
    private static final void runBranch(int target) {
        int row = readTable(2, target - 70, 0);
        while (true) {
            int branch;
            if (checkCondition((branch = readTable(3, row, 0)) & 0xff)) {
                runAction(branch >> 8 & 0xff);
                // The target is taken with a signed shift, as in executeCommand, so -1 to -4 stay
                // negative.
                navigate(branch >> 16);
                return;
            }
            row++;
        }
    }

    // Bit 7 of the condition id negates the result
    private static final boolean checkCondition(int condition) {
        boolean result = true;
        switch (condition & 0x7f) {
            case 1:
                result = initLanguages();
                break;
            case 2:
                result = hasMultipleLanguages();
                break;
            case 3:
                result = settingsChanged();
                break;
            case 4:
                result = instance.hasMoreMessages();
                break;
            case 5:
                result = isGameLinkEnabled();
                break;
            case 6:
                result = isQueueEmpty();
                break;
            case 7:
                result = hasSelection();
                break;
            case 8:
                result = isLocked();
                break;
            case 9:
                result = instance.languageChanged();
                break;
            case 10:
                result = isAvailable();
                break;
            case 11:
                result = isDropOffered();
                break;
            case 12:
                result = isDemolitionOffered();
                break;
            case 13:
                result = hasSelectionState();
                break;
            case 14:
                result = isRunning();
                break;
            case 15:
                result = isMidStageLevel();
                break;
            case 16:
                result = isLevelComplete();
                break;
            case 17:
                result = shouldContinueStage();
                break;
            case 18:
                result = isLevelAdvanced();
                break;
            case 19:
                result = isGameJustFinished();
                break;
            case 20:
                result = hasResults();
                break;
            case 21:
                result = isCurrentStageLocked();
                break;
            case 22:
                result = instance.canUndoMove();
                break;
            default:
                break;
        }
        if (condition > 127) {
            if (!result) {
                return true;
            }
            return false;
        }
        return result;
    }

    public static final void drawScreen(Graphics graphics) {
        idleTime = getTimeTicks();
        if (!needsPaint()) {
            return;
        }
        // Flags are cleared before drawing, so repaint requests made by the screen painters take
        // effect on the next frame. A full request is consumed into fullRepaint for this paint
        // only.
        repaintNeeded = false;
        fullRepaint = fullRepaintRequested;
        fullRepaintRequested = false;
        beginPaint(graphics);
        // Screen ids without a case, such as 38 and 59, get only the shared begin and end
        // painting.
        switch (currentScreen) {
            case 1:
                instance.updateCurrent();
                break;
            case 2:
                showStartMenu();
                break;
            case 3:
                showOptionsScreen();
                break;
            case 4:
                showLanguageList();
                break;
            case 5:
                instance.tickAndRepaint();
                break;
            case 6:
                instance.tickAndRepaintB();
                break;
            case 7:
                showMainMenu();
                break;
            case 8:
                instance.repaintFrame();
                break;
            case 9:
                showMusicList();
                break;
            case 10:
                instance.showRestartConfirm();
                break;
            case 11:
                instance.showMenuA();
                break;
            case 12:
                instance.showSaveScreen();
                break;
            case 13:
                instance.drawBackdropStep();
                break;
            case 14:
                resumeSound();
                break;
            case 15:
                showTitleMenu();
                break;
            case 16:
                openScores();
                break;
            case 17:
                showResetMenu();
                break;
            case 18:
                instance.clearMenuB();
                break;
            case 19:
                instance.showNameMenu();
                break;
            case 20:
                instance.showNameMenuB();
                break;
            case 21:
                instance.showMenuC();
                break;
            case 22:
                openRecords();
                break;
            case 23:
                openOptions();
                break;
            case 24:
                openCredits();
                break;
            case 25:
                instance.resetScroll2();
                break;
            case 26:
                instance.showAboutPage();
                break;
            case 27:
                instance.showQuitToMenuConfirm();
                break;
            case 28:
                runCurrentStep();
                break;
            case 29:
                showSaveToMenuSpinner();
                break;
            case 30:
                pauseTickB();
                break;
            case 31:
                showExitConfirm();
                break;
            case 32:
                showGameMenu();
                break;
            case 33:
                showExitSpinner();
                break;
            case 34:
                showVibrationList();
                break;
            case 35:
                showGameVibrationList();
                break;
            case 36:
                drawLanguageMenu();
                break;
            case 37:
                showSoundMenu();
                break;
            case 39:
                showPauseMenu();
                break;
            case 40:
                showNoticeB();
                break;
            case 41:
                showResultMenu();
                break;
            case 42:
                showLoadingScreen();
                break;
            case 43:
                showEndMenu();
                break;
            case 44:
                drawPause();
                break;
            case 45:
                showSettingsMenu();
                break;
            case 46:
                closeSettings();
                break;
            case 47:
                showResetProgressConfirm();
                break;
            case 48:
                showResetSettingsConfirm();
                break;
            case 49:
                showGameLinkConfirm();
                break;
            case 50:
                openHelp();
                break;
            case 51:
                updateCountdown();
                break;
            case 52:
                showLoadMenu();
                break;
            case 53:
                showNoticeH();
                break;
            case 54:
                showNoticeMenu();
                break;
            case 55:
                instance.resetOverlay();
                break;
            case 56:
                drawSplash();
                break;
            case 57:
                break;
            case 58:
                updateSplash();
                break;
            case 60:
                showHelpScreen();
                break;
            case 61:
                instance.showTextScreen();
                break;
            case 62:
                instance.showDialogStep();
                break;
            case 63:
                showHelpScreen();
                break;
            case 64:
                drawAdvertisement();
                break;
            case 65:
                instance.showOptionsMenu();
                break;
            case 66:
                showMessageOverGame();
                break;
            case 67:
                instance.showMessageScreen();
                break;
            case 68:
                break;
            case 69:
                instance.drawResults();
                break;
            default:
                break;
        }
        drawDebugOverlay();
        fullRepaint = false;
        screenPainted = true;
    }

    public static final void resumeScheduler() {
        gameClock.resume();
    }

    public static final void updateState() {
        // A command posted by the last frame's actions (68 loading done, 74 dialog step) runs now.
        runPendingCommand();
        // idleTime is sampled in paint, so the idle command fires only after a paint has measured
        // it. It then fires on every update for as long as the idle time stays over the limit.
        if (idleTime >= bestDistance) {
            executeCommand(66);
        }
        int screenActions;
        // Screen table column 0 packs four action ids. Bits 0-7 run every update, bits 8-15 on
        // leave, bits 16-23 on enter, and bits 24-31 once after the first paint.
        runAction((screenActions = readTable(0, currentScreen, 0)) & 0xff);
        // The once-only action and effect wait for the first completed paint, so they start with
        // the screen already visible.
        if (screenPainted) {
            if (!exitActionDone) {
                exitActionDone = true;
                runAction(screenActions >>> 24);
            }
            if (!enterEffectDone) {
                enterEffectDone = true;
                // Column 1 bits 8-15 hold the enter effect id. 255 means none.
                triggerEffect(readTable(0, currentScreen, 1) >> 8 & 0xff);
            }
        }
        if (popup != null) {
            popup.tick();
            refreshPopupCommand();
        }
    }

    private static void refreshPopupCommand() {
        if (popup != null) {
            int command = popup.getCommand();
            if (popupCommand != command) {
                // The popup's command always occupies slot 0 or 5. Both slots are emptied before
                // the popup's command is placed again.
                removeCommand(softKeys[0]);
                removeCommand(softKeys[5]);
                if (command != -128) {
                    popupCommand = command;
                    addCommand(command);
                } else {
                    popupCommand = -128;
                    refreshScene();
                }
                requestRepaint(true);
            }
        }
    }

    public static final void refreshScene() {
        if (!switchingScreen) {
            if (!commandsChanged()) {
                return;
            }
            clearCommands();
            buildCommands();
            requestRepaint(true);
        }
    }

    /**
     * Flags are reset before the enter action so the once-only work of the new screen runs after
     * its first paint.
     */
    private static final void enterScreen() {
        exitActionDone = false;
        screenPainted = false;
        enterEffectDone = false;
        runAction(readTable(0, currentScreen, 0) >> 16 & 0xff);
        int screenType;
        // Column 2 low byte is the screen type: 1 is a text screen and 2 is a list.
        if ((screenType = readTable(0, currentScreen, 2) & 0xff) == 1) {
            updateSlot();
        } else if (screenType == 2) {
            listSize = getStatAlt();
            listIndex = getStatValue();
            // A stored list index past the end is pulled back to the last entry. With an empty
            // list it becomes -1.
            if (listIndex >= listSize) {
                listIndex = listSize - 1;
                setStatValue(listIndex);
            }
        }
        buildCommands();
        onScreenEntered();
    }

    /**
     * The once-only action still runs if the screen is left before its first paint. The flag keeps
     * it from running twice.
     */
    private static final void leaveScreen() {
        int screenActions = readTable(0, currentScreen, 0);
        if (!exitActionDone) {
            runAction(screenActions >>> 24);
            exitActionDone = true;
        }
        runAction(screenActions >> 8 & 0xff);
        if (popup != null) {
            // The popup is disposed through a static call, and the field is cleared even when it
            // was already null.
            ScrollingText.clearText();
        }
        popup = null;
        listSize = 0;
        listIndex = 0;
        clearCommands();
        releaseScreenResources();
    }

    /**
     * The carousel's scroll animation belongs to the screen left, so the next screen starts at
     * rest; what the left screen dropped is then collected.
     */
    private static final void releaseScreenResources() {
        hudOffsetX = 0;
        reloadTimer = 0;
        fireRate = -1;
        System.gc();
    }

    private static final int findCommandRow(int command) {
        // Table 4 rows are keyed by screen id in the low 16 bits and command id from bit 16 up.
        // The search is linear and the first match wins.
        int key = currentScreen | command << 16;
        int rowCount = getChunkOffset(4);
        for (int row = 0; row < rowCount; row++) {
            if (readTable(4, row, 0) == key) {
                return row;
            }
        }
        return -1;
    }

    private static final int getCommandEntry(int command) {
        int row;
        if ((row = findCommandRow(command)) == -1) {
            return 0;
        }
        return readTable(4, row, 1);
    }

    /**
     * Each screen's mask is a 9-byte bitmap of allowed commands, and screens left all zero offer
     * none. The masks must be filled before the first changeScreen builds commands. Screen 59 is
     * the start screen.
     */
    public static void initScreens() {
        clearCommands();
        byte[] screen1Mask;
        (screen1Mask = screenItemMasks[1])[2] = 65;
        screen1Mask[3] = 3;
        byte[] screen2Mask;
        (screen2Mask = screenItemMasks[2])[0] = 1;
        screen2Mask[2] = 1;
        byte[] screen3Mask;
        (screen3Mask = screenItemMasks[3])[1] = 9;
        screen3Mask[4] = -40;
        screen3Mask[5] = 64;
        byte[] screen4Mask;
        (screen4Mask = screenItemMasks[4])[1] = 9;
        byte[] screen7Mask;
        (screen7Mask = screenItemMasks[7])[1] = 65;
        screen7Mask[3] = -40;
        screen7Mask[4] = 1;
        screen7Mask[6] = 18;
        byte[] screen9Mask;
        (screen9Mask = screenItemMasks[9])[1] = 9;
        byte[] screen10Mask;
        (screen10Mask = screenItemMasks[10])[0] = 24;
        byte[] screen12Mask;
        (screen12Mask = screenItemMasks[12])[0] = 64;
        screen12Mask[1] = 1;
        byte[] screen13Mask;
        (screen13Mask = screenItemMasks[13])[0] = -128;
        screen13Mask[1] = 1;
        byte[] screen15Mask;
        (screen15Mask = screenItemMasks[15])[1] = 8;
        byte[] screen17Mask;
        (screen17Mask = screenItemMasks[17])[1] = 9;
        screen17Mask[5] = -128;
        screen17Mask[6] = 1;
        byte[] screen19Mask;
        (screen19Mask = screenItemMasks[19])[1] = 8;
        byte[] screen21Mask;
        (screen21Mask = screenItemMasks[21])[1] = 8;
        byte[] screen26Mask;
        (screen26Mask = screenItemMasks[26])[1] = 8;
        byte[] screen27Mask;
        (screen27Mask = screenItemMasks[27])[0] = 24;
        byte[] screen31Mask;
        (screen31Mask = screenItemMasks[31])[0] = 24;
        byte[] screen32Mask;
        (screen32Mask = screenItemMasks[32])[1] = 25;
        screen32Mask[3] = 96;
        screen32Mask[4] = -64;
        screen32Mask[5] = 28;
        byte[] screen34Mask;
        (screen34Mask = screenItemMasks[34])[1] = 9;
        byte[] screen35Mask;
        (screen35Mask = screenItemMasks[35])[1] = 9;
        byte[] screen36Mask;
        (screen36Mask = screenItemMasks[36])[7] = -128;
        screen36Mask[8] = 1;
        byte[] screen37Mask;
        (screen37Mask = screenItemMasks[37])[1] = 9;
        screen37Mask[4] = 6;
        byte[] screen41Mask;
        (screen41Mask = screenItemMasks[41])[1] = 9;
        byte[] screen42Mask;
        (screen42Mask = screenItemMasks[42])[0] = 24;
        byte[] screen45Mask;
        (screen45Mask = screenItemMasks[45])[1] = 9;
        byte[] screen47Mask;
        (screen47Mask = screenItemMasks[47])[0] = 24;
        byte[] screen48Mask;
        (screen48Mask = screenItemMasks[48])[0] = 24;
        byte[] screen49Mask;
        (screen49Mask = screenItemMasks[49])[0] = 24;
        byte[] screen51Mask;
        (screen51Mask = screenItemMasks[51])[0] = 1;
        byte[] screen52Mask;
        (screen52Mask = screenItemMasks[52])[0] = 1;
        byte[] screen53Mask;
        (screen53Mask = screenItemMasks[53])[0] = 1;
        byte[] screen54Mask;
        (screen54Mask = screenItemMasks[54])[0] = 64;
        screen54Mask[2] = 4;
        byte[] screen56Mask;
        (screen56Mask = screenItemMasks[56])[0] = 1;
        byte[] screen60Mask;
        (screen60Mask = screenItemMasks[60])[1] = 9;
        byte[] screen62Mask;
        (screen62Mask = screenItemMasks[62])[1] = 8;
        byte[] screen63Mask;
        (screen63Mask = screenItemMasks[63])[1] = 9;
        byte[] screen65Mask;
        (screen65Mask = screenItemMasks[65])[1] = 8;
        byte[] screen66Mask;
        (screen66Mask = screenItemMasks[66])[0] = 1;
        screen66Mask[2] = 1;
        byte[] screen67Mask;
        (screen67Mask = screenItemMasks[67])[0] = 1;
        screen67Mask[2] = 1;
        byte[] screen69Mask;
        (screen69Mask = screenItemMasks[69])[0] = 1;
        changeScreen(59, false);
    }

    // First pass adds the menu items, second pass the soft key commands
    private static final void buildCommands() {
        int menuPass = 1;
        while (true) {
            byte[] mask = screenItemMasks[currentScreen];
            for (int byteIndex = 0; byteIndex < 9; byteIndex++) {
                byte bits = mask[byteIndex];
                // Command id = byteIndex * 8 + bit. For example, mask byte 4 = -40 (0xD8) sets
                // bits 3, 4, 6 and 7, which gives commands 35, 36, 38 and 39.
                int command = byteIndex << 3;
                for (int bit = 0; bit < 8; bit++) {
                    if ((bits & 1 << bit) != 0) {
                        // Column 0 of table 1 is the slot. A value of 2 means menu item, and any
                        // other value is the index into softKeys.
                        int isMenuItem = readTable(1, command, 0) == 2 ? 1 : 0;
                        if ((menuPass != 0 && isMenuItem != 0 || menuPass == 0 && isMenuItem == 0) && checkCondition(getCommandEntry(command) & 0xff)) {
                            addCommand(command);
                        }
                    }
                    command++;
                }
            }
            if (menuPass == 0) {
                // Resetting popupCommand makes refreshPopupCommand see a change and put the
                // popup's command back into the freshly built soft keys.
                popupCommand = -128;
                refreshPopupCommand();
                return;
            }
            int selection;
            // The clamp applies only to a positive selection past the end. With no menu items it
            // becomes -1.
            if ((selection = menuSelection[currentScreen]) > 0 && selection > menuItemCount - 1) {
                menuSelection[currentScreen] = menuItemCount - 1;
            }
            menuPass = 0;
        }
    }

    public static final void addCommand(int command) {
        int slot;
        if ((slot = readTable(1, command, 0)) == 2) {
            // menuItems is filled without a bounds check, so the number of menu commands per
            // screen must fit its length.
            menuItems[menuItemCount++] = command;
            return;
        }
        softKeys[slot] = command;
    }

    public static final void removeCommand(int command) {
        // -128 marks an empty soft key slot, so there is nothing to remove.
        if (command == -128) {
            return;
        }
        int slot;
        if ((slot = readTable(1, command, 0)) == 2) {
            for (int index = 0; index < menuItemCount; index++) {
                if (menuItems[index] == command) {
                    // The tail shift leaves a stale copy in the last element. It is beyond
                    // menuItemCount and is never read as an item.
                    System.arraycopy(menuItems, index + 1, menuItems, index, menuItems.length - (index + 1));
                    menuItemCount--;
                    return;
                }
            }
            return;
        }
        softKeys[slot] = -128;
    }

    /**
     * This scans the same 72 mask bits as buildCommands and re-evaluates each condition. It
     * returns true at the first command whose current presence disagrees with it.
     */
    private static final boolean commandsChanged() {
        byte[] mask = screenItemMasks[currentScreen];
        for (int byteIndex = 0; byteIndex < 9; byteIndex++) {
            byte bits = mask[byteIndex];
            int command = byteIndex << 3;
            for (int bit = 0; bit < 8; bit++) {
                if ((bits & 1 << bit) != 0) {
                    if (checkCondition(getCommandEntry(command) & 0xff)) {
                        if (!commandMatches(command)) {
                            return true;
                        }
                    } else if (commandMatches(command)) {
                        return true;
                    }
                }
                command++;
            }
        }
        return false;
    }

    private static final boolean commandMatches(int command) {
        int slot;
        if ((slot = readTable(1, command, 0)) == 2) {
            int found = 0;
            for (int index = 0; index < menuItemCount; index++) {
                if (menuItems[index] == command) {
                    found = 1;
                    break;
                }
            }
            if (found != 0) {
                return true;
            }
            return false;
        }
        // For soft key commands this is true only when the command already holds its own slot.
        if (softKeys[slot] == command) {
            return true;
        }
        return false;
    }

	public static int tickDelay = 70;
	public static int screenWidth;
	public static int screenHeight;
	private static int[] optionValues = {0, 1, 0};
	public static int halfWidth;
	public static int halfHeight;
	private static boolean resumed;
	public static int keyState;
	private GameCanvas canvas;
	public static volatile int threadState;
	public static int scrollX;
	public static int scrollY;
	public static int lookX;
	public static int lookY;
	public static int messageId;
	public static int messageTimer;
	public static int[] unlockMasks;
	public static int playerTargetX;
	public static int playerTargetY;
	public static int failReason;
	public static int clearedObjects;
	public static int playerEnergy;
	public static boolean levelEnded;
	public static boolean levelPaused;
	public static int markerX;
	public static int markerY;
	public static int markerType;
	public static int markerTime;
	public static boolean markerActive;
	public static boolean markerFlag;
	public static int tutorialStep;
	public static boolean tutorialDone;
	public static int levelDifficulty;
	public static int levelScore;
	public static int scrollState;
	public static int goalCount;
	// Enemy groups of the object layer are created on a fresh level start (spawnObjects); no
	// code turns this off.
	public static boolean spawnEnemies = true;
	public static byte difficultyOverride;
	public static int levelTime;
	public static boolean goalReached;
	public static boolean exitOpened;
	public static boolean bonusFound;
	public static int menuOffset;
	public static int commandParam;
	public static int dialogLine;
	public static int dialogTimer;
	public static int dialogSpeed;
	public static int lastCommand;
	public static int totalScore;
	public static int pickedItem;
	public static char[] textChars;
	public static int textOffset;
	public static int textLength;
	public static int[] bestScores;
	public static int bonusTimer;
	public static int bonusY;
	public static int bonusX;
	public static int bonusActive;
	public static int targetUnit;
	public static int cursorUnit;
	public static int cursorGroup;
	public static int cursorState;
	public static int hoverUnit;
	public static int hoverGroup;
	public static int menuState;
	public static int levelType;
	public static boolean skipIntro;
	public static boolean retryLevel;
	public static int squadTarget;
	public static int lastOrderMode;
	public static int orderParam;
	public static int spawnTimer;
	public static boolean markerSeen;
	public static int routeStart;
	public static int routeEnd;
	public static int lastOrderTarget;
	public static int lastOrderSecondary;
	public static int routeIndex;
	public static int routeLength;
	public static int routeStep;
	public static int highlightTile;
	public static boolean rescueMode;
	public static int endTimer;
	public static boolean levelsLoaded;

	static {
		// No rank override until a cheat sets one.
		difficultyOverride = -1;
	}

	// Unlinks a unit from its group's list; ends the level when the player's group is gone.
	public static final void removeUnit(int unit) {
		byte group = unitGroup[unit];
		byte type = groupType[group];
		boolean flagged = hasFlag(group, 65536);
		int prev = unitPrev[unit];
		int next = unitNext[unit];
		int wasHead = groupHead[group] == unit ? 1 : 0;
		int wasTail = groupTail[group] == unit ? 1 : 0;
		int formation = formationSlot[unit];
		if (prev != -1) {
			unitNext[prev] = next;
		}
		if (next != -1) {
			unitPrev[next] = prev;
		}
		groupSize[group]--;
		clearSegment(unit);
		resetPosition(unit, false);
		// The size was already decremented, so zero means this was the group's last unit.
		if (groupSize[group] == 0) {
			uncountGroup(group);
			clearEntity(group);
			// Losing the whole player group ends the level with fail reason 1. The player indices
			// are set to -128, not -1.
			if (group == currentPlayer) {
				currentPlayer = -128;
				activeUnit = -128;
				failLevel(1);
				return;
			}
			// Type 5 groups never trigger onGroupDestroyed. A type 1 group carrying flag 65536
			// also adds to killCount.
			if (type != 5) {
				recountTargets();
				if (type == 1 && flagged) {
					killCount++;
					return;
				}
			}
		} else {
			// The head passes to the next unit and the tail to the previous one, so the list stays
			// consistent for later removals.
			if (wasHead != 0) {
				groupHead[group] = (byte) next;
			}
			if (group == currentPlayer && secondaryX != -1) {
				int tileX = toCell(secondaryX);
				int tileY = toCell(secondaryY);
				setDirtyRegion(tileX, tileX, tileY, tileY);
			}
			if (wasTail != 0) {
				groupTail[group] = prev;
			}
			// The follower takes over the removed unit's formation slot.
			if (next != -1) {
				reformGroup(next, formation);
			}
		}
	}

	public static final void uncountGroup(int group) {
		// Types 0 and 5 never count toward activeGroupCount.
		if (groupType[group] != 0 && groupType[group] != 5) {
			activeCount--;
		}
	}

	public static final void endObjective(int target, int param, boolean clear) {
		if (clear) {
			cancelOrder();
		}
		if (objectiveMarker >= 0) {
			clearMarker(objectiveMarker);
		}
		// Leaving order mode 2 clears flag 4096 on all 32 groups.
		if (objectiveType == 2) {
			int group = 32;
			while (--group >= 0) {
				setFlag(group, 4096, false, false);
			}
		}
		// The previous mode and targets are kept before the target is cleared.
		lastOrderMode = objectiveType;
		lastOrderTarget = levelStartTick;
		lastOrderSecondary = timeLimitTicks;
		levelStartTick = -1;
		handleAction(levelScenes[currentLevel], objectiveType, orderParam);
	}

	/**
	 * A cleared level saves progress and moves to state 73. A failed level records its reason and
	 * moves to state 72.
	 */
	public static final void finishLevel() {
		levelEnded = true;
		stopAllSounds();
		endTimer = 0;
		resetControls();
		saveProgress();
		setPendingKey(73);
	}

	public static final void failLevel(int reason) {
		resetControls();
		levelEnded = true;
		stopAllSounds();
		endTimer = 0;
		AppTHQswcw.failReason = reason;
		setPendingKey(72);
	}

	public static final void tryPlaceSlot(int group, int x, int y) {
		byte size = groupSize[group];
		// The size is cleared before repopulating. If repopulating fails, the old size comes back
		// and the group falls back to state 1.
		groupSize[group] = 0;
		byte type = groupType[group];
		groupState[group] = -3;
		boolean placed;
		if (placed = populateGroup(type, size, x, y, (byte) group)) {
			// On success the state becomes type + 1. For example, type 3 gives state 4.
			groupState[group] = (byte) (2 + type - 1);
			return;
		}
		groupSize[group] = size;
		groupState[group] = 1;
	}

	public static final void releaseSlot(int group) {
		byte type;
		// Type 1 and type 4 groups are removed one unit at a time only under this condition: order
		// mode 2 is active, there is a target, and the group has flag 8192. That path runs
		// removeUnit's full destruction logic. Every other group is freed in bulk and marked state
		// 1, without relinking and without firing any destroy events.
		if ((type = groupType[group]) != 1 && type != 4 || objectiveType != 2 || levelStartTick == -1 || !hasFlag(group, 8192)) {
			groupState[group] = 1;
			int unit = groupHead[group];
			int count = groupSize[group];
			while (--count >= 0) {
				int next = unitNext[unit];
				clearSegment(unit);
				resetPosition(unit, false);
				unit = next;
			}
			groupHead[group] = -2;
			groupTail[group] = -2;
		} else {
			// Each removeUnit call lowers groupSize and moves the tail back, so this loop always
			// ends.
			while (groupSize[group] > 0) {
				removeUnit(groupTail[group]);
			}
		}
	}

	public static void initLevel() {
		elapsedTime = 0;
		// levelDifficulty has to be set before spawnObjects, because its thresholds decide which
		// items are spawned.
		levelDifficulty = livesLeft;
		clearedObjects = 0;
		lastCommand = -1;
		setGameMode(0);
		loadTileset(levelScenes[currentLevel]);
		rescueMode = gameMode == 1;
		resetLevelTime();
		// The map must be loaded before camera, tile and object setup, since all of them read
		// mapWidth, mapHeight and the layers.
		loadLevelMap(currentLevel);
		resetCamera(true);
		initPathfinding();
		clearMessages();
		initCursor();
		clearPaths();
		routeIndex = -1;
		routeStart = -1;
		routeEnd = -1;
		clearEffects();
		if (difficultyOverride != -1) {
			setDifficulty(difficultyOverride);
			levelDifficulty = difficultyOverride;
		}
		prepareTiles();
		spawnObjects(false);
		drainRate = 0;
		// This reads activeUnit as spawnObjects just set it, so it has to stay after that call.
		playerEnergy = unitHeading[activeUnit];
		levelEnded = false;
		levelPaused = false;
		pickedItem = -1;
		resetMenu();
		cursorUnit = -1;
		setOption(0, true);
		setOption(3, false);
		hoverUnit = -1;
		hoverGroup = -1;
		squadTarget = -1;
		cancelOrder();
		if (gameMode != 1) {
			clearMarker();
			markerSeen = false;
		}
		resetStats();
		secondaryAvailable = false;
		secondaryPromptShown = false;
		secondaryTriggered = false;
		secondaryUsed = false;
		crashVisible = false;
		messageId = -1;
		messageTimer = 0;
		hoverX = -1;
		hoverY = -1;
		targetUnit = -1;
		resetScore();
		resetControls();
		levelType = getEndOf(currentLevel);
		chargeMax = 512;
		charge = chargeMax;
		resetZoom();
		goalReached = false;
		exitOpened = false;
		bonusFound = false;
		startLevelMusic(levelScenes[currentLevel], retryLevel);
		retryLevel = false;
		skipIntro = false;
		if (difficultyOverride != -1) {
			setDifficulty(difficultyOverride);
		}
		highlightTile = -1;
		levelScore = 0;
		levelBonus = 0;
		setScrollState(0);
		pendingCommand = -1;
		rapidFireUntil = -1;
		fireLevel = 5;
		fireDelays[0] = 4;
		fireDelays[1] = 64;
		fireDelays[2] = 104;
		fireDelays[3] = 32;
		spawnTimer = 0;
		bonusTimer = 0;
		// Medals are given on a stage's last level: its thresholds are the stage's table-8 row.
		if (isRowEnd(currentLevel)) {
			int bonusIndex = findIndex(currentLevel);
			bronzeScore = 1;
			silverScore = (readTable(8, 0 + bonusIndex, 0) + 0) * 1;
			goldScore = (readTable(8, 0 + bonusIndex, 1) + 0) * 1;
		}
		initHud();
		killCount = 0;
	}

	public static final void cancelOrder() {
		if (objectiveMarker >= 0) {
			clearMarker(objectiveMarker);
		}
		objectiveMarker = -1;
		levelStartTick = -1;
		lastOrderMode = -1;
	}

	public static final void prepareTiles() {
		// Layers are row-major: a cell sits at y * mapWidth + x.
		int y = mapHeight;
		while (--y >= 0) {
			int x = mapWidth;
			while (--x >= 0) {
				byte tile;
				switch (tile = getTile(x, y)) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 9:
					case 10:
					case 16:
					case 17:
					case 26:
					case 27:
						tileLayer[y * mapWidth + x] = 0;
						continue;
					// Tile 8 survives only on levels of type 1.
					case 8:
						if (getEndOf(currentLevel) != 1) {
							tileLayer[y * mapWidth + x] = 0;
						}
						continue;
					case 28:
						tileLayer[y * mapWidth + x] = 19;
						continue;
					default:
						continue;
				}
			}
		}
		// An empty cell on ground 4 becomes tile 1, and tile 20 becomes 19.
		int y1 = mapHeight;
		while (--y1 >= 0) {
			int x = mapWidth;
			while (--x >= 0) {
				byte tile;
				if ((tile = getTile(x, y1)) == 0 && getCell(x, y1) == 4) {
					tileLayer[y1 * mapWidth + x] = 1;
					continue;
				}
				if (tile == 20) {
					tileLayer[y1 * mapWidth + x] = 19;
				}
			}
		}
		int y2 = mapHeight;
		while (--y2 >= 0) {
			int x = mapWidth;
			while (--x >= 0) {
				byte tile;
				// Tile 19 on ground 4 turns into 1 only when all four neighbours are 19, 1 or 25.
				// A converted cell still counts as 1, so scan order does not change the result.
				if ((tile = getTile(x, y2)) == 19 && getCell(x, y2) == 4) {
					byte above = getTile(x, y2 - 1);
					byte below = getTile(x, y2 + 1);
					byte left = getTile(x - 1, y2);
					byte right = getTile(x + 1, y2);
					if (above != 19 && above != 1 && above != 25 || below != 19 && below != 1 && below != 25
							|| left != 19 && left != 1 && left != 25 || right != 19 && right != 1 && right != 25) {
						continue;
					}
					tileLayer[y2 * mapWidth + x] = 1;
				}
			}
		}
		// This pass uses the same rule as the second pass.
		int y3 = mapHeight;
		while (--y3 >= 0) {
			int x = mapWidth;
			while (--x >= 0) {
				byte tile;
				if ((tile = getTile(x, y3)) == 0 && getCell(x, y3) == 4) {
					tileLayer[y3 * mapWidth + x] = 1;
					continue;
				}
				if (tile == 20) {
					tileLayer[y3 * mapWidth + x] = 19;
				}
			}
		}
	}

	public static final void spawnObjects(boolean reload) {
		if (!reload) {
			goalCount = 0;
			int index = mapWidth * mapHeight;
			while (--index >= 0) {
				byte objectKind;
				if ((objectKind = objectLayer[index]) == 42) {
					goalCount++;
				}
				int row = index / mapWidth;
				int col;
				int centerX = cellCenter(col = index % mapWidth);
				int centerY = cellCenter(row);
				if (objectKind == 1) {
					int targetX = Integer.MIN_VALUE;
					int targetY = Integer.MIN_VALUE;
					// The search stops at the first neighbouring cell with ground 44, and the
					// player faces that cell. If there is none, the player faces the map centre.
					for (int nearX = col - 1; nearX <= col + 1 && targetX == Integer.MIN_VALUE; nearX++) {
						for (int nearY = row - 1; nearY <= row + 1 && targetX == Integer.MIN_VALUE; nearY++) {
							if (getCell(nearX, nearY) == 44) {
								targetX = cellCenter(nearX);
								targetY = cellCenter(nearY);
							}
						}
					}
					if (targetX == Integer.MIN_VALUE) {
						targetX = mapWidth * 49152 >> 1;
						targetY = mapHeight * 49152 >> 1;
					}
					int heading = angleOf(targetX - centerX, targetY - centerY);
					byte group;
					if ((group = spawnGroup((byte) 0, (byte) (gameMode == 0 ? 6 : 1), 49152 * col, 49152 * row, (byte) 0, heading)) != -1) {
						byte head = groupHead[group];
						currentPlayer = group;
						activeUnit = head;
						playerTargetX = velocityX[head];
						playerTargetY = velocityY[head];
						if (gameMode == 1) {
							tutorialStep = 3;
							tutorialDone = false;
							showMarker(56, 1, true);
							// In game mode 1, the player starts one cell right and two cells down
							// from the marker cell.
							positionX[activeUnit] += 49152;
							positionY[activeUnit] += 98304;
						}
					}
				}
			}
		}
		// Second pass. On reload it only restores objects; enemies are created only on a fresh
		// spawn with spawnEnemies set.
		activeCount = 0;
		int index = mapWidth * mapHeight;
		while (--index >= 0) {
			byte objectKind = objectLayer[index];
			int row = index / mapWidth;
			int col;
			int centerX = cellCenter(col = index % mapWidth);
			int centerY = cellCenter(row);
			if (reload && (objectKind == 51 || objectKind == 27)) {
				setCell(col, row, (byte) 27, false);
			}
			// clearedObjects holds one bit per object kind 25..30, at bit (kind - 25). For
			// example, kind 27 is bit value 4.
			if (clearedObjects != 0 && objectKind >= 25 && objectKind <= 30 && (clearedObjects & 1 << objectKind - 25) != 0) {
				setCell(col, row, (byte) 0, false);
			}
			byte current;
			if ((current = objectLayer[index]) >= 31 && current <= 34 || current == 43) {
				// Object 43 spawns like kind 31, but its group also gets flag 128. Kinds 31..34
				// give group types 1..4.
				byte kind = current == 43 ? (byte) 31 : current;
				byte group;
				if (!reload && spawnEnemies && (group = createGroup((byte) (kind - 31 + 1), kind == 31 ? (byte) 6 : (byte) 1, 49152 * col, 49152 * row,
						(byte) 1, 0)) != -1) {
					if (current == 43) {
						setFlag(group, 128, true, false);
					}
					// A kind 32 group faces the nearest odd arrow on its diagonals, as a junction
					// turns type 2 (followWaypoint); the other kinds the nearest arrow on their
					// row, column or diagonals. One found, the group walks the arrows (flag 4).
					boolean guard = kind == 32;
					chooseTarget(group, guard ? 0 : 1, guard, false);
				}
				continue;
			}
			if (current == 27) {
				// Thresholds on levelDifficulty decide which objects appear: 27 needs more than 2,
				// 28 needs more than 1, and 42 needs more than 3.
				if (levelDifficulty > 2) {
					addEntry(current, cellCenter(col), cellCenter(row));
				}
				continue;
			}
			if (current == 28) {
				if (levelDifficulty > 1) {
					addEntry(current, cellCenter(col), cellCenter(row));
				}
				continue;
			}
			if (current == 14) {
				spawnTrap(centerX, centerY);
				continue;
			}
			if (current != 30 && current != 45) {
				if (current == 29) {
					allocateBlock(centerX, centerY, -1, (byte) 1);
					continue;
				}
				if (current == 42 && levelDifficulty > 3) {
					allocateBlock(centerX, centerY, -1, (byte) 3);
				}
				continue;
			}
			spawnSpecialObject(reload, current, row, col);
		}
	}

	public static final byte spawnGroup(byte type, byte sizeClass, int x, int y, byte state, int heading) {
		byte count = getUnitCount(type, sizeClass);
		byte group;
		// The group is reserved with state -3 and no units. It is released again if even the
		// leader cannot be placed, and only receives the requested state once it is populated.
		if ((group = (byte) allocateGroup(type, (byte) -3, (byte) -2, x, y, (byte) 0, heading)) != -1) {
			boolean populated;
			if (!(populated = populateGroup(type, count, x, y, group))) {
				uncountGroup(group);
				clearEntity(group);
				return -1;
			}
			groupState[group] = state;
		}
		return group;
	}

	public static final byte createGroup(byte type, byte sizeClass, int x, int y, byte state, int heading) {
		// This only reserves the group with its unit count. No units are placed here.
		return (byte) allocateGroup(type, state, (byte) -2, x, y, getUnitCount(type, sizeClass), heading);
	}

	// Places the leader at (x, y) and spreads the other units around it.
	public static final boolean populateGroup(byte type, int count, int x, int y, byte group) {
		byte leader;
		if ((leader = (byte) allocateUnit(group, type, x, y, facing[group])) == -1) {
			return false;
		}
		// There are count - 1 followers. A follower whose allocation fails is skipped, and the
		// group is still reported as placed.
		int index = count - 1;
		while (--index >= 0) {
			byte unit;
			if ((unit = (byte) allocateUnit(group, type, x, y, 384)) != -1) {
				int posX;
				int posY;
				if (type == 0) {
					computeFormationPos(leader, unit, type == 0, false, true);
					posX = targetX;
					posY = targetY;
				} else {
					// Non-type-0 followers are spread evenly on a ring of radius 3072 around (x,
					// y). For example, with count 4, index 2 gives angle 256. If a ring point is
					// not walkable, the follower falls back onto the leader's spot.
					int ringX = x + cosMul((index << 9) / count, 3072);
					int ringY = y + sinMul((index << 9) / count, 3072);
					if (isWalkable(ringX, ringY)) {
						posX = ringX;
						posY = ringY;
					} else {
						posX = x;
						posY = y;
					}
				}
				positionX[unit] = posX;
				positionY[unit] = posY;
			}
		}
		return true;
	}

	public static final void loadLevelIndex() {
		if (!levelsLoaded) {
			levelsLoaded = true;
			// Index layout: chapter, stage and level counts as single bytes, then the level
			// numbers, chapter levels, stage chapters and stage levels, then one 4-byte score per
			// stage. The counts are signed bytes, so each table holds at most 127 entries.
			readResourceSection(passThrough("/levels"), 0, false);
			int pos = 0;
			byte[] data = AppTHQswcw.dataBuffer;
			pos++;
			chapterCount = data[0];
			byte[] data1 = AppTHQswcw.dataBuffer;
			pos++;
			stageCount = data1[1];
			byte[] data2 = AppTHQswcw.dataBuffer;
			pos++;
			levelCount = data2[2];
			levelScenes = new byte[levelCount];
			for (int i = 0; i < levelCount; i++) {
				levelScenes[i] = AppTHQswcw.dataBuffer[pos++];
			}
			stagesPerChapter = new byte[chapterCount];
			for (int i = 0; i < chapterCount; i++) {
				stagesPerChapter[i] = AppTHQswcw.dataBuffer[pos++];
			}
			levelsPerStage = new byte[stageCount];
			for (int i = 0; i < stageCount; i++) {
				levelsPerStage[i] = AppTHQswcw.dataBuffer[pos++];
			}
			stageFirstLevel = new byte[stageCount];
			for (int i = 0; i < stageCount; i++) {
				stageFirstLevel[i] = AppTHQswcw.dataBuffer[pos++];
			}
			unlockMasks = new int[stageCount];
			for (int i = 0; i < stageCount; i++) {
				unlockMasks[i] = readInt(AppTHQswcw.dataBuffer, pos);
				pos += 4;
			}
			bestScores = new int[stageCount];
		}
	}

	public static final void loadLevelMap(int level) {
		// Record 0 is the index, so a level is stored at record level + 1. Its layout is width and
		// height as bytes, then width*height tile bytes, then the same number of object bytes.
		readResourceSection(passThrough("/levels"), level + 1, false);
		int pos = 0;
		mapWidth = dataBuffer[0];
		mapHeight = dataBuffer[1];
		int size = mapHeight * mapWidth;
		// tileLayer and objectLayer must each hold at least width*height bytes.
		System.arraycopy(dataBuffer, 2, tileLayer, 0, size);
		System.arraycopy(dataBuffer, 2 + size, objectLayer, 0, size);
	}

	// Orders units by descending y.
	public static final void sortDrawOrder() {
		int pass = 0;
		int sorted;
		// Adjacent pairs across all 48 drawOrder entries are swapped until a full pass makes no
		// swaps.
		do {
			sorted = 1;
			int index = 48;
			while (--index > 0) {
				int current = drawOrder[index];
				int previous = drawOrder[index - 1];
				if (positionY[current] > positionY[previous]) {
					drawOrder[index] = previous;
					drawOrder[index - 1] = current;
					sorted = 0;
				}
			}
		} while (sorted == 0);
	}

	/**
	 * Negative coordinates are shifted one cell down before dividing, because Java integer
	 * division truncates toward zero. For example, -1 and -49151 both give cell -1, while 49151
	 * gives cell 0.
	 */
	public static final int toCell(int coord) {
		if (coord < 0) {
			return (coord - 49152) / 49152;
		}
		return coord / 49152;
	}

	/**
	 * For a negative coordinate, the remainder is negative and is moved into the cell's range by
	 * adding the cell size. For example, -1 gives 49151.
	 */
	public static final int cellOffset(int coord) {
		if (coord < 0) {
			return 49152 + coord % 49152;
		}
		return coord % 49152;
	}

	/**
	 * A cell is 49152 units wide, so its centre is 24576 units in. For example, cell 2 gives
	 * 122880.
	 */
	public static final int cellCenter(int cell) {
		return cell * 49152 + 24576;
	}

	public static final int tileToPixel(int cell) {
		return cell * 49152;
	}

	public static final byte getTileAtWorld(int x, int y) {
		return getTile(toCell(x), toCell(y));
	}

	public static final byte getGroundAt(int x, int y) {
		return getCell(toCell(x), toCell(y));
	}

	public static final void setScrollState(int state) {
		AppTHQswcw.scrollState = state;
	}

	public static final void clearHistory() {
		historyCount = 0;
		historyIndex = -1;
	}

	// Ring buffer of the last 11 values.
	public static final void recordHistory(int value) {
		// After clearHistory the index is -1, so the first value lands in slot 0. historyCount
		// keeps growing past 11, so it counts pushes, not stored entries.
		historyIndex = (historyIndex + 1) % 11;
		history[historyIndex] = value;
		historyCount++;
	}

	public static final void showMarker(int type, int unit, boolean flag) {
		markerActive = true;
		AppTHQswcw.markerType = type;
		setTarget(unit);
		markerX = targetX;
		markerY = targetY;
		markerTime = currentTick;
		AppTHQswcw.markerFlag = flag;
		updateMarker();
	}

	public static final void clearMarker() {
		markerX = -1;
		markerY = -1;
		markerType = -1;
		markerTime = -1;
		markerActive = false;
	}

	public static final void updateSlot(int group, int unit, int x, int y) {
		positionX[unit] = x;
		positionY[unit] = y;
		byte tile = getTileAtWorld(x, y);
		unitTile[unit] = tile;
		// onBlockingChanged fires only when the blocked state actually flips.
		boolean wasBlocked = hasUnitFlag(unit, 2);
		boolean blocked = isBlockingTile(tile);
		setUnitFlag(unit, 2, blocked, false);
		if (wasBlocked != blocked) {
			updateVelocity(groupType[group], unit, unitHeading[unit]);
		}
		int offsetX = cellOffset(x);
		int offsetY = cellOffset(y);
		boolean nowBlocked;
		// A blocked unit never counts as next to tile 24.
		boolean nearHazard = !(nowBlocked = hasUnitFlag(unit, 2)) && isNextToTile(24, x, y);
		setUnitFlag(unit, 4, nearHazard, false);
		if (group == currentPlayer) {
			boolean concealed = hasAdjacentBlock(x, y, offsetX, offsetY);
			setUnitFlag(unit, 128, concealed, false);
			if (concealed) {
				unitHideTime[unit] = currentTick;
			}
			int flagUnit;
			int flagBit;
			boolean enable;
			if (unit == activeUnit) {
				// The player gets flag 256 when it is next to tile 24 or tile 24 lies ahead in the
				// look direction. The flag is left unchanged while state 1 is set, or while the
				// unit moved within the last 8 frames and at least 100 ms have passed since the
				// last move.
				if (nearHazard || getTileAtWorld(x + AppTHQswcw.lookX, y + lookY) == 24) {
					if (hasUnitFlag(unit, 1) || currentTick - unitFlagTime[unit] <= 8 && getTimeTicks() - getPressTime() >= 100) {
						return;
					}
					flagUnit = unit;
					flagBit = 256;
					enable = true;
				} else {
					if (nowBlocked) {
						return;
					}
					flagUnit = unit;
					flagBit = 256;
					enable = false;
				}
			} else {
				int leaderFlag = unit != activeUnit && hasUnitFlag(activeUnit, 4) ? 1 : 0;
				flagUnit = unit;
				flagBit = 4;
				// For other player units, state 4 follows the player unit's state 4 rather than
				// their own surroundings, unless they are blocked.
				if (leaderFlag != 0 && !nowBlocked) {
					enable = true;
				} else {
					enable = false;
				}
			}
			setUnitFlag(flagUnit, flagBit, enable, false);
		}
	}

	private static boolean isNextToTile(int tile, int x, int y) {
		// Only the four orthogonal neighbours one cell away are checked, not the diagonals.
		if (getTileAtWorld(x - 49152, y) != tile && getTileAtWorld(x + 49152, y) != tile && getTileAtWorld(x, y - 49152) != tile
				&& getTileAtWorld(x, y + 49152) != tile) {
			return false;
		}
		return true;
	}

	// The level-start and level-end helpers initLevel, finishLevel and failLevel call.

	public static final void setGameMode(int mode) {
		gameMode = mode;
	}

	// Tiles, their themed sprites and the theme music follow the level's type.
	public static final void loadTileset(byte scene) {
		tileTheme = getEndOf(currentLevel);
	}

	// The rank the level is played at (getMaxLevel); a cheat override sets it.
	public static final void setDifficulty(byte rank) {
		livesLeft = rank;
	}

	// The level clock starts again from tick 0 with no objective running.
	public static final void resetLevelTime() {
		currentTick = 0;
		frameTime = 0;
		levelStartTick = -1;
	}

	// Fits the view to the loaded map and puts the camera on the map centre until the squad is
	// placed (resetZoom).
	public static final void resetCamera(boolean redraw) {
		layoutBoard();
		computeScrollBounds();
		setCameraPosition(mapWidth * 49152 >> 1, mapHeight * 49152 >> 1, true);
		markDirty(redraw);
	}

	// No spawn path: all 32 path nodes are free and the hold objective's spawner is off.
	public static final void initPathfinding() {
		int slot = 32;
		while (--slot >= 0) {
			spawnPoints[slot] = -1;
		}
		stopSpawner();
	}

	// Drops the last level's hotspots and any camera route still running.
	public static final void clearPaths() {
		clearEntries();
		dragStartTime = -1;
		autoMode = false;
	}

	// The aim indicator counts a full squad of 6 and starts with no target locked.
	public static final void initCursor() {
		maxHealth = 6;
		lockedTarget = -1;
		lastTurnDirection = 0;
	}

	// No dialog, dialog step, hotspot, waiting message or notice (markHoldStart) is open when a
	// level starts, and no leader's fall (animating, orderMove) from a lost level holds the squad.
	public static final void resetMenu() {
		dialogOpen = false;
		targetStep = -1;
		menuOpen = -1;
		lastSlot = -1;
		animating = false;
		markHoldStart();
	}

	// The level's combat counts: hits both ways, the enemies' shot timer and rapid fire; no throw,
	// bullet, drop, crash site or demolition left from the last level, the multiplier at 0, and
	// the squad starts with 3 light grenades (the most pickup 25 fills to), thrown along the
	// placed leader's heading (offsetX/offsetY, which updateVelocity sets for the active unit).
	public static final void resetStats() {
		updateVelocity(0, activeUnit, unitHeading[activeUnit]);
		enemyHits = 0;
		playerHits = 0;
		lastShotTick = -1;
		resetRapidFire();
		resetShot();
		projectileShooter = -1;
		endDrop();
		resetCrash();
		resetSpecial();
		resetMultiplier();
		lastKillTime = -1;
		setAmmo(3, false);
		setAmmo(0, true);
	}

	// The view at zoom 512 (1:1): board layout and scroll bounds again, and the camera on the
	// placed leader.
	public static final void resetZoom() {
		layoutBoard();
		computeScrollBounds();
		if (activeUnit >= 0) {
			centerCameraOnUnit();
		}
	}

	// A retried level keeps the ambient cycle where it was. The theme itself is not started here:
	// initLevel runs inside the loader, which waits while a channel plays (updateCycle), so the
	// loading screen's leave action 30 (playThemeMusic) starts it once the level is loaded.
	public static final void startLevelMusic(byte scene, boolean retry) {
		if (!retry) {
			lastAmbientTick = -1;
		}
	}

	// The HUD starts from the placed squad: the aim on the leader's heading, the pips on the
	// squad count.
	public static final void initHud() {
		if (activeUnit >= 0) {
			aimAngle = unitHeading[activeUnit];
			refreshCursor();
		}
	}

	// Input held over from the level (or into the result screen) is dropped.
	public static final void resetControls() {
		clearPressed();
		resetTimes();
	}

	// The won level's progress goes to the "gd" store.
	public static final void saveProgress() {
		saveState("gd");
	}

	// A trap (object 14): a lasting type-3 effect bound to its cell, whose bit 7 marks it until
	// removeEffect clears it.
	public static final void spawnTrap(int x, int y) {
		int index = toCell(y) * mapWidth + toCell(x);
		if (allocateEffectSlot((byte) 3, x, y, index, currentTick * 70) != -1) {
			tileLayer[index] |= 0x80;
		}
	}

	public static final boolean isWalkable(int x, int y) {
		return !isBlockedAt(x, y, false);
	}

	// Tile 24 (water) can be waded: a unit on it is slowed (unit flag 2).
	public static final boolean isBlockingTile(byte tile) {
		return tile == 24;
	}

	// Shows the marker as a board item: sprite markerType at the marker point.
	public static final void updateMarker() {
		if (markerActive) {
			allocateBlock(markerX, markerY, markerType, (byte) 2);
		}
	}

	// The index, the game tables of /dbgame (table 8: the medal thresholds) and a clean world.
	public static final void loadLevelData() {
		loadLevelIndex();
		loadTables(1);
	}

    public static int tickLength = 70;
    public static byte lastLevel;
    public static byte[] levelMessages;
    public static byte[] levelOrder;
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
    public static boolean difficultyScaling;
    public static boolean ceaseFire;
    public static int levelStartTick;
    public static int timeLimitTicks;
    public static int bonusScore;
    public static int timeBonus;
    public static boolean messageActive;

    /** True if a neighbouring cell (one cell = 49152) on the side the local offset leans to is solid. */
    private static boolean hasAdjacentBlock(int x, int y, int localX, int localY) {
        // 36864 and 12288 are 3/4 and 1/4 of a cell, so an offset between them checks both
        // neighbours on that axis.
        if (localX < 36864 && isBlockedAt(x - 49152, y, false) || localX > 12288 && isBlockedAt(x + 49152, y, false)
                || localY < 36864 && isBlockedAt(x, y - 49152, false) || localY > 12288 && isBlockedAt(x, y + 49152, false)) {
            return true;
        }
        return false;
    }

    /** Store a unit's heading and the tick it was set, then recompute its velocity. */
    public static final void setUnitHeading(int kind, int unit, int angle) {
        unitHeading[unit] = angle;
        headingTime[unit] = currentTick;
        updateVelocity(kind, unit, angle);
    }

    /** Velocity from heading; the speed depends on the unit kind and flag 2. */
    public static final void updateVelocity(int kind, int unit, int angle) {
        int speed = hasUnitFlag(unit, 2) ? 4915
                : kind == 0 ? 9830 : kind == 2 ? 7021 : kind == 1 ? 4096 : kind == 4 ? 4915 : 6144;
        int vx = cosMul(angle, speed);
        int vy = sinMul(angle, speed);
        velocityX[unit] = vx;
        velocityY[unit] = vy;
        if (unit == activeUnit) {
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
        int player = activeUnit;
        int playerX = positionX[player];
        int playerY = positionY[player];
        int tileX = toCell(playerX);
        int tileY = toCell(playerY);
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
            for (int unit = groupHead[group]; unit != -1; unit = unitNext[unit]) {
                int x = positionX[unit];
                int y = positionY[unit];
                if (!hasUnitFlag(unit, 8) && isInCircle(playerX, playerY, x, y, 245760)
                        && isPastEdge(viewLeftX, viewLeftY, playerX, playerY, x, y, 4096)
                        && !isPastEdge(viewRightX, viewRightY, playerX, playerY, x, y, 4096)) {
                    traceLineOfSight(unit, tileX, tileY);
                    if (!blockedByWall) {
                        // A kind-2 group with flag 16 and without flag 32 is only marked as having
                        // seen the player; the scan moves on to later groups for an actual
                        // shooter.
                        if (groupType[group] == 2 && hasFlag(group, 16) && !hasFlag(group, 32)) {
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
            } else if (groupType[shooterGroup] != 3) {
                // The shooter's group kind must be at least 1, because it indexes fireDelays from
                // kind 1.
                int delay = fireDelays[groupType[unitGroup[shooter]] - 1];
                if (difficultyScaling) {
                    // With scaling, a base delay of 4 becomes 16 if the shooter has flag 4, else 8
                    // if the player has it.
                    if (hasUnitFlag(shooter, 4)) {
                        delay <<= 2;
                    } else if (hasUnitFlag(player, 4)) {
                        delay <<= 1;
                    }
                }
                if (currentTick - lastShotTick >= delay) {
                    shootAt(shooter, positionX[player], positionY[player], false);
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
            for (int unit = groupTail[currentPlayer]; unit != -1; unit = unitPrev[unit]) {
                if (hasUnitFlag(unit, 16)) {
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

    public static final int offsetX(int base, int angle, int length) {
        return base + cosMul(angle, length);
    }

    public static final int offsetY(int base, int angle, int length) {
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
        int slope = divideFixed(adjY, adjX);
        if (dirX == 0) {
            if (dirY < 0) {
                return adjX > 0;
            }
            return adjX < 0;
        }
        int dirSlope = divideFixed(dirY, dirX);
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
        difficultyOverride = -1;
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
                    pushHistory(4);
                    break;
                case 9830:
                    difficultyOverride = 4;
                    break;
                case 9831:
                    if (state == 1) {
                        releaseAll();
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
                        clearedStages = -268435457;
                        currentLevel = 9 == stageCount - 1 ? levelCount - 1 : stageFirstLevel[10] - 1;
                        finishedLevel = currentLevel - 1;
                        setPendingKey(70);
                    }
                    break;
                case 14118:
                    doubleTick = !doubleTick;
                    break;
                case 16998:
                    playEffect(2000);
                    messageActive = true;
                    handleEvent(levelScenes[currentLevel], 58, 17);
                    break;
                case 18022:
                    invincible = true;
                    break;
                case 18230:
                    if (state == 1) {
                        setOption(3, false);
                        setOption(1, true);
                    }
                    break;
                case 25463:
                    if (state == 1) {
                        confirmPending = false;
                        setPendingKey(74);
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
                            removeUnit(groupTail[currentPlayer]);
                        }
                    }
                    break;
                case 29300:
                    difficultyOverride = -1;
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
                        releaseSlot(currentPlayer);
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
                        setPendingKey(70);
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
                        clearedStages = -268435457;
                        setFlag(4, true);
                        setFlag(2, true);
                        setFlag(7, true);
                        setFlag(1, true);
                        setFlag(8, true);
                        setFlag(0, true);
                        setFlag(3, true);
                    }
                    break;
                case 34662:
                    difficultyOverride = 0;
                    break;
                default:
                    handled = false;
                    break;
            }
            // level-select codes: the low byte holds the level number as two decimal digits
            if (!demoMode && code >= 489217 && code <= 489237 && state == 1) {
                int digits;
                byte index = (byte) (((digits = code & 0xff) >> 4) * 10 + (digits & 0xf) - 1);
                currentLevel = stageFirstLevel[index];
                setPendingKey(70);
                handled = true;
            }
            // Only ever set, never cleared here, so one recognised code marks the whole session.
            cheatUsed |= handled;
        }
    }

    public static final int spawnEffectAt(int fx, int fz, boolean startHigh) {
        cursorTileX = offsetX / (startHigh ? 1 : 4);
        cursorTileY = offsetY / (startHigh ? 1 : 4);
        return allocateEffectSlot((byte) 0, fx, fz, startHigh ? (1 << 30) : 0, getTimeTicks());
    }
    /** Emit six scattered effects clustered around (fx,fz), then sort them descending by effectPosY. */
    public static final void scatterEffects(int fx, int fz) {
        int handles[] = new int[6];
        SeededRandom.random.setSeed(getTimeTicks());
        for (int i = 0; i < 6; i++) {
            int angle = SeededRandom.nextInt();
            handles[i] = spawnEffectAt(fx + cosMul(angle, 98304),
                                        fz + sinMul(angle, 65536), false);
            if (handles[i] != -1) effectParam[handles[i]] -= i;
        }
        // sort descending by effectPosY, swapping effectPosX/effectPosY to keep pairing
        for (int i = 0; i < 6; i++) {
            int a = handles[i];
            if (a != -1) for (int j = i + 1; j < 6; j++) {
                int b = handles[j];
                if (b != -1 && effectPosY[a] < effectPosY[b]) {
                    int t;
                    t = effectPosX[a]; effectPosX[a] = effectPosX[b]; effectPosX[b] = t; t = effectPosY[a]; effectPosY[a] = effectPosY[b]; effectPosY[b] = t;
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
        if ((handle = allocateEffectSlot((byte) 11, fx, fz, cx * mapWidth + cz,
                                          currentTick * 70)) != -1) {
            tileLayer[cx * mapWidth + cz] |= 0x80;
        }
    }
    public static final void spawnExplosion(int fx, int fz) {
        allocateEffectSlot((byte) 6, fx, fz, 0, getTimeTicks());
    }
    public static final void spawnEffect(byte type, int fx, int fz) {
        allocateEffectSlot(type, fx, fz, 0, getTimeTicks());
    }
    /** Random family: mutators for the game's own pseudo-random state. */
    public static final void setRandomState(int seed) { bestTime = seed; }
    public static final int nextRandom() {
        bestTime += 845421;
        bestTime ^= 0xdeece66d;
        return bestTime * -554899859 + 11 & 0x7fffffff;
    }
    public static final void advanceRandom(int steps) { while (--steps >= 0) nextRandom(); }
    /** Allocate a free effect slot; stores type, pos, params, and start time. */
    public static final int allocateEffectSlot(byte type, int fx, int fz, int p1, int p2) {
        // Effects are created only in state 1 and at most 8 live at once; -1 means none was made,
        // and callers must check it before indexing.
        if (getStateId() != 1) return -1;
        int slot = -1;
        for (int i = 0; i < 8; i++) if (effectSlots[i] == -1) { slot = i; break; }
        if (slot == -1) return slot;
        effectSlots[slot] = type;
        effectPosX[slot] = fx;
        effectPosY[slot] = fz;
        // Bit 30 of p1 makes drawEffect pick the shockwave; scatterEffects subtracts from a p1 of
        // 0, so the result shifted by 30 is 0 or -1, never 1.
        effectParam[slot] = p1;
        effectSeed[slot] = p2;
        // The start time is in milliseconds (70 per tick) and is compared against currentTick * 70
        // in drawEffects.
        effectStartTime[slot] = currentTick * 70;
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
            case 3: case 11: tileLayer[effectParam[slot]] &= 0x7f; break;  // clear bit 7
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
            int progress = (now - effectStartTime[i] << 10) / effectDuration(i);
            if (progress < 1024) drawEffect(g, pass, cameraX, cameraZ, i, progress);
            else removeEffect(i);
        }
    }
    /** Per-type effect rendering. */
    public static final void drawEffect(Graphics g, int pass, int cameraX, int cameraZ, int slot, int progress) {
        int sx = fromFixed(effectPosX[slot]) - cameraX;   // screen-X
        int sy = fromFixed(effectPosY[slot]) - cameraZ;   // screen-Y
        switch (effectSlots[slot]) {
            case 0:
                if ((effectParam[slot] >> 30) == 1) drawShockwave(g, pass, sx, sy, progress, slot, effectSeed[slot]);
                else {
                    setColor(g, 15658734);
                    // Grows to 48 by progress 300, then shrinks to 0 at 1024; progress 150 and 662
                    // both give 24.
                    int radius = progress < 300 ? 48 * progress / 300 : 48 - (48 * (progress - 300) / 724);
                    fillArc(g, sx - (radius >> 1), sy - (radius >> 1), radius, radius);
                }
                break;
            case 1:
                drawSpark(g, pass, sx, sy, progress, slot, effectParam[slot] >> 1, (effectParam[slot] & 1) == 1, effectSeed[slot]);
                break;
            case 2:
                drawSmokeCloud(g, pass, sx, sy, progress, effectSeed[slot]);
                break;
            case 3: case 4: case 5: return;
            case 6:
                drawSparkles(g, pass, sx, sy, progress, slot + effectSeed[slot]);
                break;
            case 7: break;
            case 8: drawTileShadow(sx, sy, progress, 866844671); break;
            case 9: case 10: drawTileShadow(sx, sy, progress, 872393216); break;
            case 11:
                drawFallingSnow(g, sx, sy, effectSeed[slot], slot, effectParam[slot]);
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
            int ox = effectPosX[slot], oz = effectPosY[slot];
            for (int unit = 32; --unit >= 0; ) {
                byte team = unitGroup[unit];
                if (unitState[unit] == -1 && team != currentPlayer && groupType[team] != 5 &&
                    !hasUnitFlag(unit, 8) && !hasFlag(team, 0x20) &&
                    isInCircle(ox, oz, positionX[unit], positionY[unit], radius)) {
                    spawnSmoke(positionX[unit], positionY[unit]);
                    setFlag(team, 0x20, true, true);
                    setFlag(team, 1, false, false);
                    // The group takes the heading of its list-head unit.
                    facing[team] = unitHeading[groupHead[team]];
                    setFlag(team, 16, false, false);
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
            int ringWidth = (sinMul(progress >> 3, 1024) * 60) >> 10;
            int ringHeight = ((ringWidth << 1) / 3);
            // The segment count is odd and at least 5.
            int segs = max(5, max(ringWidth, ringHeight) / 7 | 1);
            int ringCenterX = cx, ringCenterY = cy;
            angle = (step = 2097152 / (segs + 1));
            int px = ringCenterX + (ringWidth >> 1), py = ringCenterY;
            for (int i = 0; i < segs; i++) {
                int nx = ringCenterX + cosMul(angle >> 12, ringWidth >> 1);
                int ny = ringCenterY + sinMul(angle >> 12, ringHeight >> 1);
                // The first segment is always straight; others are split into a jittered crack
                // once in every four, and which ones rotates with the tick.
                if (i == 0 || ((currentTick + i) & 3) != 0) {
                    drawClippedLine(g, px, py, nx, ny);
                } else {       // jittered crack line
                    int fx = px << 8, fy = py << 8;
                    // Fixed point with 8 fractional bits, in four equal sub-steps; each point is
                    // offset by 0 or 1 pixel.
                    int dx = (nx - px << 8) >> 2, dy = (ny - py << 8) >> 2;
                    int prevX = px, prevY = py;
                    for (int k = 0; k < 4; k++) {
                        fx += dx; fy += dy;
                        int jitterX = (fx >> 8) + (SeededRandom.nextInt() & 1);
                        int jitterY = (fy >> 8) + (SeededRandom.nextInt() & 1);
                        drawClippedLine(g, prevX, prevY, jitterX, jitterY);
                        prevX = jitterX; prevY = jitterY;
                    }
                    drawClippedLine(g, prevX, prevY, nx, ny);
                }
                px = nx; py = ny;
                angle += step;
            }
            // Closes the ring back to the starting point.
            drawClippedLine(g, px, py, ringCenterX + (ringWidth >> 1), ringCenterY);
        }
        // expanding filled circles
        if (progress > 600) return;
        int ellipseX, ellipseY;
        // Rises from 0 to 1024 over progress 0..150, then falls back to 0 at 600.
        int swell = progress > 150 ? (1024 - fadeProgress(progress, 150, 600)) : fadeProgress(progress, 0, 150);
        int pulse = (sinMul(swell >> 3, 1024) * 12) >> 10;
        int outerRadiusX = ((pulse * 400) >> 8);
        int outerRadiusY = ((outerRadiusX << 1) / 3);
        // Goes from 2048 down to 0, so the inner ellipse starts at twice the outer size and
        // shrinks to nothing by 600.
        int innerScale = (1024 - fadeProgress(progress, 0, 600)) << 1;
        ellipseX = (outerRadiusX * innerScale) >> 10;
        ellipseY = (outerRadiusY * innerScale) >> 10;
        setColor(g, 64511);
        fillArc(g, cx - outerRadiusX, cy - outerRadiusY, outerRadiusX << 1, outerRadiusY << 1);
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


    /** Puts the chosen level up: the world is emptied and the level becomes the current one. */
    public static final void prepareLevel(int level) {
        currentLevel = level;
        resetWorld();
    }

    /** The level load of the loading screens (loader flag 0x40): the current level afresh. */
    public static final void resetLevel() {
        prepareLevel(currentLevel);
        startLevel(false);
    }

    /** Loads and sets up the current level, then runs its scene's opening script. */
    public static final void startLevel(boolean retry) {
        retryLevel = retry;
        initLevel();
        setupLevel(levelScenes[currentLevel], retry);
    }

    /** The player's squad is filled up to 6 at the leader's spot; the formation spreads them. */
    public static final void restoreStats() {
        int missing = 6 - groupSize[currentPlayer];
        while (--missing >= 0) {
            if (allocateUnit((byte) currentPlayer, 0, positionX[activeUnit], positionY[activeUnit], unitHeading[activeUnit]) == -1) {
                break;
            }
        }
        refreshCursor();
    }

    /** Light grenades full (3). */
    public static final void restoreItems() {
        setAmmo(3, false);
    }

    /** Heavy grenades full (3). */
    public static final void restoreWeapons() {
        setAmmo(3, true);
    }

    /** Fog off and the whole board drawn again. */
    public static final void revealMap() {
        fogEnabled = false;
        markDirty(true);
    }

    /** The item of kind 1 (timer, object 29) or 3 (key, object 42) is collected where the leader stands. */
    public static final void grantItem(int kind) {
        int x = positionX[activeUnit];
        int y = positionY[activeUnit];
        setCell(toCell(x), toCell(y), (byte) (kind == 1 ? 29 : 42), false);
        collectPickup(x, y);
    }

    public static int viewRange;

    public static final void drawSparkles(Graphics g, int pass, int x, int y, int progress, int seed) {
        if(pass != 0)
            return;
        // Reseeding gives the same four sparks on every call with the same seed.
        setRandomState(seed);
        for(int i = 0; i < 4; i++) {
            setColor(g, lerpColor(0x444444, 0x888888, nextRandom() & 0xff));
            // For example, progress 1024 and a remainder of 11 give 11+3 = 14 pixels.
            int size = (progress * (nextRandom() % 12) >> 10) + 3;
            int dx = nextRandom() % 24 - 6;
            // At progress 256 this is -18 times 127..254, shifted right by 8 below: an upward drift
            // of 9 to 18 pixels.
            int drift = (-18 * progress >> 8) * ((nextRandom() & 0x7f) + 127);
            fillArc(g, x - (size >> 1) + (dx * (progress + 512) >> 10), y - (size >> 1) + (drift >> 8), size, size);
        }

    }

    public static final void drawFallingSnow(Graphics g, int x, int y, int seed, int idx, int mapIndex) {
        // Effects more than 24 pixels outside the 144 by 180 area are removed instead of drawn.
        if(x < -24 || y < -24 || x > 168 || y > 204) {
            removeEffect(idx);
            return;
        }
        int fallClass = mapIndex & 7;
        setRandomState(seed);
        // Subtracting seed puts effects with different seeds out of step with each other.
        int tick = currentTick * 70 - seed;
        // mapIndex & 7 sets the fall length: 0 gives 12+48 = 60, and 7 gives 12+6 = 18.
        int cycleLen = 12 + 48 / (fallClass + 1);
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
            fillArc(g, x + dx - (size >> 1), y - yPos, size, size);
        }

    }

    public static final void drawTileShadow(int x, int y, int progress, int colorCode) {
        drawTileAt(x, y, 1024, progress, colorCode == 872393216);
    }

    public static final void drawTileAt(int x, int y, int scale, int progress, boolean gold) {
        // scale must be at least 2, or iconDim is 0 and the modulo throws ArithmeticException.
        // drawTileShadow passes 1024, so the angle is progress % 512.
        int iconDim = scale >> 1;
        int offset = 256 + ((progress % iconDim) << 9) / iconDim;
        // x uses the angle half a turn (256) ahead of y, with amplitude 2.
        x += sinMul(offset, 2) + 0;
        y += sinMul(((progress % iconDim) << 9) / iconDim, 2) + 12 + 0;
        // Every fifth tick the normal color flashes to 0xeeeeee.
        int shaNormal = currentTick % 5 == 0 ? 0xeeeeee : gold ? 0xffdd00 : 0x5555ff;
        int shaHighlight = gold ? 0xccaa00 : 0x22ffff;
        drawDotCloud(x, y, 12, 12, scale, progress, shaNormal, shaHighlight, true, false);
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
                y += (h - _height) >> 1;
            }
        }
        int scattered = 0;
        if(getStateId() == 1)
            scattered = 1;
        int left = (x + (-6 + 0));
        int top = (y + (-18 + 0));
        // A highlight of -1 means one fixed color, set once before the loop.
        if(shadowHighlight == -1) {
            g.setColor(shadowNormal);
        }
        // Forty one-pixel dots are drawn; unless getStateId() is 1 they all land on the box
        // center.
        for(int dot = 39; dot >= 0; dot--) {
            if(shadowHighlight != -1)
                g.setColor(scattered != 0 && randomMod(2) == 0 ? shadowHighlight : shadowNormal);
            fillRectIfValid(g, left + (scattered != 0 ? randomMod(_width) : w >> 1), top + (scattered != 0 ? randomMod(_height) : h >> 1), 1, 1);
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
        int length = getCumulativeLength(stageInChapter);
        spawnWave(length);
    }

    public static void loadMenuFromRecord() {
        clearMessages();
        int index = findIndex(finishedLevel);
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

    public static void advanceOrFlushQueue() {
        // The queue advances while the level's rank is below the saved one (a new rank is being
        // announced, updateHazards); otherwise it is flushed.
        if(levelDifficulty < livesLeft)
            advanceQueue();
        else
            flushQueue();
    }

    // Drops the messages still waiting, so the queue reads as gone through (isQueueEmpty false).
    public static void flushQueue() {
        queueHead = queueTail + 1;
    }

    // Steps on to the next queued message and has the screen drawn again for it.
    public static void advanceQueue() {
        skipMessage();
        requestRepaint(true);
    }

    public static void pauseBriefly() {
        playEffect(500);
    }

    public static void drawMessageScreen() {
        incrementTick();
        drawMessageIcons();
        requestRepaint(true);
    }

    public final void showMessageScreen() {
        drawMessageScreen();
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
        int paletteCode = (icon & 0xff000000) >> 8;
        if(isFullRepaint()) {
            // Bits 0-1 choose the HUD icon (1 and 2 draw it, 0 and 3 draw none) and bits 2-3 give
            // the badge tier.
            int hudIcon = icon & 3;
            int badgeTier = (icon >> 2) & 3;
            drawFrame(1118481);
            Graphics g = screenGraphics;
            drawPacked(8388687L);
            // Codes 3 and 4 share palette entry 3, code 5 maps to 0 and code 6 to 1, so codes 0-6
            // only ever index entries 0-3.
            if(paletteCode == 196608 || paletteCode == 262144)
                paletteCode = 196608;
            if(paletteCode == 327680) {
                paletteCode = 0;
            } else if(paletteCode == 393216) {
                paletteCode = 65536;
            }
            drawSegments(g, 0, 0, phase, clipHeight + 2, paletteColors[paletteCode >> 16], shadeColors[paletteCode >> 16]);
            switch(hudIcon) {
            case 1:
                drawHudIcon(10, 10);
                break;

            case 2:
                drawHudIcon(10, 10);
                break;

            default:
                break;
            }
            drawUnitBadge(badgeTier);
            popClipRect();
        }
        // The splash is drawn on every call; the backdrop, header and footer only on a full repaint.
        showSplash();
        if(!isFullRepaint())
            return;
        drawHeaderAndFooter();
    }

    public static final void drawHudIcon(int x, int y) {
        int shiftDown = 0;
        // This keeps the icon at row 70 or below: clipHeight 50 and y 10 give 60, so shiftDown = 10 and it
        // draws at 70.
        if(clipHeight + y - 68 <= 0) {
            shiftDown = 2 + (68 - (clipHeight + y));
        }
        // x is scaled by 128/100, so 10 becomes 12.
        drawFrameAt(screenGraphics, 12, (x << 7) / 100, clipHeight + y + shiftDown, 0);
    }

    public static final void drawUnitBadge(int tier) {
        Graphics g = screenGraphics;
        int badgeFrame = tier;
        int shiftDown = 0;
        setRandomState(burnTime);
        if(68 > clipHeight) {
            shiftDown = 2 + (68 - clipHeight);
        } else if(68 > clipHeight) {
            shiftDown = (68 - clipHeight) >> 1;
        }
        // Tiers 2 and 3 reuse the first badge frame and add the overlay from frame set 11.
        if(tier == 2 || tier == 3) {
            badgeFrame = 0;
        }
        drawSprite(g, 10, 57, clipHeight + shiftDown);
        drawFrameAt(g, 10, 57, clipHeight + shiftDown, badgeFrame + 1);
        if(tier == 2 || tier == 3)
            drawFrameAt(g, 11, 57, clipHeight + shiftDown, 0);
    }

    public static final boolean isAnyMenuOpen() {
        // Any specialStartFrame other than -1 counts as open.
        return animating || autoAim || autoMode || levelEnded || specialTriggered || specialStartFrame != -1;
    }

    public static final boolean isUnitSelectable(int unit) {
        return isSelectionBlocked();
    }

    // FIRE (or keypad 5) starts a throw, but only while a shot can be fired.
    public static final boolean isSelectionBlocked() {
        return isFirePressed() && canShoot();
    }

    public static final void computeUnitMove(int unit, int x, int y) {
        int flags = getPressedDirection(false);
        prevSelection = currentFlags;
        currentFlags = flags;
        moveStartX = x;
        moveStartY = y;
        moveStepX = 0;
        moveStepY = 0;
        if(flags == 0)
            steerUnit(x, y);
        // Bit 1 gives a full forward step and wins over bit 4, which backs off at half a step.
        // Because >>1 floors, a dx of 5 backs off by 2 but a dx of -5 by 3.
        if((flags & 1) != 0) {
            moveStepX += velocityX[unit];
            moveStepY += velocityY[unit];
            // lastAction is stamped only when bit 1 was clear on the previous call.
            if((prevSelection & 1) == 0)
                lastAction = currentTick;
        } else
        if((flags & 4) != 0) {
            moveStepX -= velocityX[unit] >> 1;
            moveStepY -= velocityY[unit] >> 1;
        }
        // lookX and lookY keep a copy, because the per-slot handlers reset moveStepX and
        // moveStepY.
        lookX = moveStepX;
        lookY = moveStepY;
    }

    public static final void updateUnits(boolean rangeCheckOnly) {
        // playerSpotted and alertScore build up over all 32 slots in one pass. moveUnitSideways stops
        // tracing sight lines once any unit has set playerSpotted.
        playerSpotted = false;
        alertScore = 0;
        for(int group = 0; group < 32; group++) {
            byte behaviour;
            if((behaviour = groupState[group]) == -128)
                continue;
            // This is the angle from the slot's last stored position to the active unit, in
            // 512-per-turn units. The handlers turn toward it or away from it.
            cellFrameBase[group] = angleOf(positionX[activeUnit] - groupX[group], positionY[activeUnit] - groupY[group]);
            if(behaviour == 0) {
                if(isAnyMenuOpen())
                    setUnitFlag(activeUnit, 1, false, true);
                else
                    updateUnitTurn(group);
            } else
            if(behaviour == 2) {
                moveUnitSideways(group, true, 1, rangeCheckOnly);
            } else
            if(behaviour == 3) {
                moveUnitTowardTarget(group, rangeCheckOnly);
            } else
            if(behaviour == 4) {
                moveUnitAlongPath(group, rangeCheckOnly);
            } else
            if(behaviour == 5) {
                moveUnitSideways(group, false, 5, rangeCheckOnly);
            } else
            if(behaviour == 6) {
                captureUnit(group);
            } else
            if(behaviour == 1)
                refreshUnitTarget(group);
            byte leader;
            // groupState is read again because the handler just called may have changed this slot.
            // Facing is not saved while flag 32 is set, so tryAttackUnit can later restore the
            // direction stored before that state began.
            if(groupState[group] != -128 && !hasFlag(group, 32) && (leader = groupHead[group]) != -2)
                facing[group] = unitHeading[leader];
        }

    }

    public static final void updateUnitTurn(int slot) {
        // stepResult starts at 1 so attackMissed stays false when no step is tried.
        int stepResult = 1;
        int unit = activeUnit;
        if(hasUnitFlag(unit, 8)) {
            return;
        }
        int beforeX = positionX[unit];
        int beforeY = positionY[unit];
        if(hasUnitFlag(unit, 32)) {
            updateShooter(unit);
        } else {
            if(isUnitSelectable(unit)) {
                setUnitFlag(unit, 32, true, true);
            } else
            if(dragStartTime == -1) {
                computeUnitMove(unit, beforeX, beforeY);
                if(moveStepX != 0 || moveStepY != 0) {
                    // A negative result records the blocked heading; -2 also sets attackMissed.
                    if((stepResult = steerAroundBlock((byte)0, unit, hasUnitFlag(unit, 256))) < 0)
                        blockedDirection = unitHeading[activeUnit];
                    updateSlot(slot, unit, moveStartX + moveStepX, moveStartY + moveStepY);
                }
            }
            int afterX = positionX[unit];
            int afterY = positionY[unit];
            boolean moved = afterX != beforeX || afterY != beforeY;
            setUnitFlag(unit, 1, moved, true);
            attackMissed = stepResult == -2;
            wanderUnit(unit, moved);
            collectPickup(afterX, afterY);
        }
    }

    public static final void moveUnitTowardTarget(int slot, boolean rangeCheckOnly) {
        byte unit;
        if(hasUnitFlag(unit = groupHead[slot], 8))
            return;
        if(tryAttackUnit(slot, unit, 2))
            return;
        int x = positionX[unit];
        int y = positionY[unit];
        moveStartX = x;
        moveStartY = y;
        moveStepX = 0;
        moveStepY = 0;
        int tileX = toCell(x);
        int tileY = toCell(y);
        int activeX = positionX[activeUnit];
        int activeY = positionY[activeUnit];
        // Outside the camera circle and the hit box the slot is released. When rangeCheckOnly is set, only
        // this visibility check runs.
        if(!isInCircle(cameraX, cameraY, x, y, viewRange) && !inHitBox(x, y)) {
            releaseSlot(slot);
            return;
        }
        if(rangeCheckOnly)
            return;
        boolean spotted = false;
        boolean inRange;
        if(inRange = isInCircle(activeX, activeY, x, y, 294912)) {
            int heading = unitHeading[unit];
            int leftEdgeX = cosMul(heading - 64, 245760);
            int leftEdgeY = sinMul(heading - 64, 245760);
            int rightEdgeX = cosMul(heading + 64, 245760);
            int rightEdgeY = sinMul(heading + 64, 245760);
            // The edges at facing minus and plus 64 form a 90-degree cone. The active unit must be
            // past the first edge and not past the second to be seen.
            if(!hasUnitFlag(activeUnit, 8) && isPastEdge(leftEdgeX, leftEdgeY, x, y, activeX, activeY, 4096) && !isPastEdge(rightEdgeX, rightEdgeY, x, y, activeX, activeY, 4096)) {
                traceLineOfSight(activeUnit, tileX, tileY);
                if(!blockedByUnit && !blockedByWall) {
                    playerSpotted = true;
                    setUnitFlag(groupTail[currentPlayer], 16, true, false);
                    setFlag(slot, 1, true, false);
                    spotterX = x;
                    spotterY = y;
                    alertScore += 10;
                    spotted = true;
                    if(!hasFlag(slot, 16))
                        setFlag(slot, 16, true, true);
                }
            }
        }
        if(spotted) {
            setFlag(slot, 1, true, false);
            if(!hasFlag(slot, 16))
                setFlag(slot, 16, true, true);
        } else {
            setFlag(slot, 1, false, false);
            if(hasFlag(slot, 16))
                setFlag(slot, 16, false, true);
            if(hasFlag(slot, 4)) {
                boolean handled;
                if(handled = followWaypoint(slot, unit, x, y))
                    return;
            }
        }
        // A unit that has spotted its target stands still. Otherwise it takes its full
        // velocityX/velocityY step, unless followWaypoint already handled the turn.
        moveStepX = !spotted ? velocityX[unit] : 0;
        moveStepY = !spotted ? velocityY[unit] : 0;
        if(moveStepX != 0 || moveStepY != 0) {
            clearBlockingMoves(unit);
            updateSlot(slot, unit, moveStartX + moveStepX, moveStartY + moveStepY);
        }
        int newX = positionX[unit];
        int newY = positionY[unit];
        setUnitFlag(unit, 1, newX != x || newY != y, true);
        // The new position is stored so the next pass measures cellFrameBase from it.
        groupX[slot] = newX;
        groupY[slot] = newY;
    }

    public static final void clearBlockingMoves(int unit) {
        int destX = moveStartX + moveStepX;
        int destY = moveStartY + moveStepY;
        // Only cells whose unitState is -1 are tested, against the destination point. The unit
        // itself is skipped, and so is the active unit while it moved for the current player. Any
        // hit cancels the whole step, not one axis.
        for(int other = 32; --other >= 0; ) {
            byte team;
            if(unit == other || unitState[other] != -1 || (team = unitGroup[other]) == currentPlayer && other == activeUnit && hasUnitFlag(activeUnit, 1))
                continue;
            if(isInCircle(destX, destY, positionX[other], positionY[other], 12288)) {
                moveStepX = 0;
                moveStepY = 0;
            }
        }

    }

    public static final boolean tryAttackUnit(int slot, int unit, int kind) {
        if(hasFlag(slot, 32)) {
            // Adding 64 turns an eighth of a turn. The unit holds that heading until more than 200
            // ticks have passed since the flag was set, then takes back its saved facing and leaves the
            // state.
            int heading = ((unitHeading[unit] + 64) & 0x1ff);
            setUnitHeading(kind, unit, heading);
            if(currentTick - groupFlagTime[slot] > 200) {
                setUnitHeading(kind, unit, facing[slot]);
                setFlag(slot, 32, false, true);
            }
            // Returning true makes the caller skip its whole movement step for this tick.
            return true;
        } else {
            return false;
        }
    }

    public static final void moveUnitAlongPath(int slot, boolean rangeCheckOnly) {
        byte unit;
        if(hasUnitFlag(unit = groupHead[slot], 8))
            return;
        if(tryAttackUnit(slot, unit, 3))
            return;
        int x = positionX[unit];
        int y = positionY[unit];
        moveStartX = x;
        moveStartY = y;
        moveStepX = 0;
        moveStepY = 0;
        int tileX = toCell(x);
        int tileY = toCell(y);
        int activeX = positionX[activeUnit];
        int activeY = positionY[activeUnit];
        if(!isInCircle(cameraX, cameraY, x, y, viewRange)) {
            if(!inHitBox(x, y)) {
                releaseSlot(slot);
                return;
            }
        }
        if(rangeCheckOnly)
            return;
        boolean spotted = false;
        // There is no view cone here, and only walls block the sight line, not units.
        boolean inRange = isInCircle(activeX, activeY, x, y, 0x48000);
        if(inRange && !hasUnitFlag(activeUnit, 8)) {
            traceLineOfSight(activeUnit, tileX, tileY);
            if(!blockedByWall) {
                playerSpotted = true;
                setUnitFlag(groupTail[currentPlayer], 16, true, false);
                setFlag(slot, 1, true, false);
                spotterX = x;
                spotterY = y;
                alertScore += 10;
                spotted = true;
            }
        }
        if(spotted) {
            setFlag(slot, 1, true, false);
            if(!hasFlag(slot, 16))
                setFlag(slot, 16, true, true);
        } else {
            setFlag(slot, 1, false, false);
            if(hasFlag(slot, 16))
                setFlag(slot, 16, false, true);
            if(hasFlag(slot, 4)) {
                boolean handled;
                if(handled = followWaypoint(slot, unit, x, y))
                    return;
            }
        }
        moveStepX = !spotted ? velocityX[unit] : 0;
        moveStepY = !spotted ? velocityY[unit] : 0;
        if(moveStepX != 0 || moveStepY != 0) {
            clearBlockingMoves(unit);
            updateSlot(slot, unit, moveStartX + moveStepX, moveStartY + moveStepY);
        }
        int newX = positionX[unit];
        int newY = positionY[unit];
        setUnitFlag(unit, 1, newX != x || newY != y, true);
        groupX[slot] = newX;
        groupY[slot] = newY;
    }

    public static final void moveUnitSideways(int slot, boolean keepsWalking, int alertWeight, boolean rangeCheckOnly) {
        byte unit;
        if(hasUnitFlag(unit = groupHead[slot], 8))
            return;
        if(tryAttackUnit(slot, unit, 1))
            return;
        int x = positionX[unit];
        int y = positionY[unit];
        moveStartX = x;
        moveStartY = y;
        moveStepX = 0;
        moveStepY = 0;
        int tileX = toCell(x);
        int tileY = toCell(y);
        if(!isInCircle(cameraX, cameraY, x, y, viewRange)) {
            if(!inHitBox(x, y)) {
                releaseSlot(slot);
                return;
            }
        }
        if(rangeCheckOnly)
            return;
        int activeX = positionX[activeUnit];
        int activeY = positionY[activeUnit];
        boolean nearby;
        // On difficulty 2 the awareness radius doubles (0xf0000 against 0x78000). Outside it the
        // unit only turns toward cellFrameBase.
        if(!(nearby = isInCircle(activeX, activeY, x, y, objectiveType == 2 ? 0xf0000 : 0x78000))) {
            setUnitHeading(1, unit, cellFrameBase[slot]);
            return;
        }
        boolean alerted = false;
        boolean close;
        if(close = isInCircle(activeX, activeY, x, y, 245760) && !autoMode) {
            alerted = true;
            if(!playerSpotted) {
                // This walks the current player's units through unitPrev until -1, skipping those
                // with flag 8. The first one with a clear line sets playerSpotted and records the
                // spotted position.
                for(int member = groupTail[currentPlayer]; member != -1; member = unitPrev[member]) {
                    if(hasUnitFlag(member, 8))
                        continue;
                    setUnitFlag(member, 16, false, false);
                    if(!playerSpotted) {
                        traceLineOfSight(member, tileX, tileY);
                        boolean seen = false;
                        // A line blocked only by units still counts when the player unit has flag
                        // 1 or lacks flag 4.
                        seen = !blockedByWall && (!blockedByUnit || hasUnitFlag(member, 1) || !hasUnitFlag(member, 4));
                        if(seen) {
                            playerSpotted = true;
                            setUnitFlag(member, 16, true, false);
                            spotterX = x;
                            spotterY = y;
                        }
                    }
                }

            }
            if(playerSpotted)
                alertScore += groupSize[slot] * alertWeight;
            else
                alerted = false;
        }
        setFlag(slot, 1, alerted, false);
        setFlag(slot, 16, alerted, true);
        // Inside the innermost radius the unit faces half a turn (256) away from the active unit.
        if(close && isInCircle(activeX, activeY, x, y, 0x24000)) {
            setUnitHeading(1, unit, (cellFrameBase[slot] + 256) & 0x1ff);
        } else
        if(hasFlag(slot, 128)) {
            if(objectiveType == 2)
                setFlag(slot, 128, false, false);
            else
                setUnitHeading(1, unit, currentTick % 50 < 25 ? angleOf(groupStartX[slot] - positionX[unit], groupStartY[slot] - positionY[unit]) : cellFrameBase[slot]);
        } else {
            boolean inSightBand = false;
            inSightBand = close && !isInCircle(activeX, activeY, x, y, 0x30000) && isInCircle(activeX, activeY, x, y, objectiveType == 2 ? 15 * 0x10000 : 0x54000);
            boolean clearShot = false;
            if(inSightBand) {
                traceLineOfSight(activeUnit, tileX, tileY);
                if(!blockedByWall && !blockedByUnit)
                    clearShot = true;
            }
            if(hasFlag(slot, 4)) {
                if(clearShot) {
                    setFlag(slot, 4, false, false);
                } else {
                    boolean handled;
                    if(handled = followWaypoint(slot, unit, x, y))
                        return;
                    // A unit that moved on this pass retries tryMove only on ticks divisible by
                    // 200.
                    boolean moving = hasUnitFlag(unit, 1) && currentTick % 200 != 0;
                    if(!moving && !(moving = tryMove(slot, 2, false, false))) {
                        setUnitHeading(1, unit, cellFrameBase[slot]);
                        setFlag(slot, 4, false, false);
                    }
                }
            } else
            if(clearShot) {
                boolean veryClose = false;
                if(veryClose = close && isInCircle(activeX, activeY, x, y, 98304)) {
                    if(currentTick - headingTime[unit] > 5)
                        setUnitHeading(1, unit, (currentTick % 50 << 9) / 50);
                } else
                if(inSightBand)
                    setUnitHeading(1, unit, cellFrameBase[slot]);
            } else {
                boolean foundWay = false;
                foundWay = tryMove(slot, 2, false, false);
                if(foundWay) {
                    setFlag(slot, 4, true, false);
                } else {
                    setUnitHeading(1, unit, cellFrameBase[slot]);
                    setFlag(slot, 4, false, false);
                }
            }
        }
        steerUnit(x, y);
        // The step is added when the unit is not alerted, or always when keepsWalking is true.
        moveStepX += !alerted || keepsWalking ? velocityX[unit] : 0;
        moveStepY += !alerted || keepsWalking ? velocityY[unit] : 0;
        if(moveStepX != 0 || moveStepY != 0) {
            avoidCollisions(unit);
            steerAroundBlock((byte)1, unit, false);
            updateSlot(slot, unit, moveStartX + moveStepX, moveStartY + moveStepY);
        }
        int newX = positionX[unit];
        int newY = positionY[unit];
        setUnitFlag(unit, 1, newX != x || newY != y, true);
        groupX[slot] = newX;
        groupY[slot] = newY;
    }

    public static final void refreshUnitTarget(int group) {
        int x = groupX[group];
        int y = groupY[group];
        // Only slots within frameDelay of the camera are placed again.
        if(isInCircle(cameraX, cameraY, x, y, frameDelay))
            tryPlaceSlot(group, x, y);
    }

    public static final void updateAllUnits() {
        int unit = 32;
        // Slots run from 31 down and the loop stops as soon as a move opens a dialog; the
        // remaining slots wait for the next call.
        while(--unit >= 0 && !dialogOpen) {
            byte team;
            if(unitState[unit] == -128)
                continue;
            team = unitGroup[unit];
            byte leader = groupHead[team];
            byte kind = groupType[team];
            stepUnit(kind, team, leader, unit);
        }

    }

    private static boolean isPaused;
    public static int prevSelectedX;
    public static byte[] fogBytes;

    private static final void stepUnit(final byte kind, final int team, final int leader, final int unit) {
        final int x = positionX[unit];
        final int y = positionY[unit];
        moveStartX = x;
        moveStartY = y;
        moveStepX = 0;
        moveStepY = 0;
        pathStepX = 0;
        pathStepY = 0;
        if (kind == 0) {
            final int leaderX = positionX[leader];
            final int leaderY = positionY[leader];
            // For kind 0, a unit too far from the leader and outside the hit box jumps onto the
            // leader's position instead of walking.
            if (!isInCircle(x, y, leaderX, leaderY, 737280) && !inHitBox(x, y)) {
                positionX[unit] = leaderX;
                positionY[unit] = leaderY;
                return;
            }
        }
        // Flag 8 comes from orderMove. The unit flies from (dropTable, anchorTable) toward
        // (alignTable, clipTable), lands there on tick 10, and its slot is removed after that.
        if (hasUnitFlag(unit, 8)) {
            final int elapsed = currentTick - unitFlagTime[unit];
            if (elapsed > 10) {
                removeUnit(unit);
                return;
            }
            final boolean highArc = hasUnitFlag(unit, 64);
            // elapsed is 0..10 here, so the angle (elapsed*256)/10 runs 0 to 256 of a 512 circle:
            // the unit rises and comes down again on its landing point.
            // The lift amplitude is 49152 when orderMove set flag 64, otherwise 12288.
            final int lift = sinMul((elapsed << 8) / 10, highArc ? 49152 : 12288);
            final int stepX = stepTowardFast(dropTable[unit], alignTable[unit], elapsed, 10);
            final int stepY = stepTowardFast(anchorTable[unit], clipTable[unit], elapsed, 10);
            unitLift[unit] = lift;
            updateSlot(team, unit, stepX, stepY);
            return;
        }
        else {
            if (unit == leader) {
                return;
            }
            if (hasFlag(team, 32)) {
                // Team flag 32 makes each follower turn an eighth per tick instead of moving.
                setUnitHeading(kind, unit, unitHeading[unit] + 64 & 0x1FF);
                return;
            }
            updateUnitPath(team, leader, unit);
            avoidCollisions(unit);
            if (steerAroundBlock(kind, unit, kind == 0) < 0) {
                // A negative result means the step was blocked. straightWalkTicks then forces 2 ticks of
                // straight walking (0 for kind 1) in updateUnitPath.
                straightWalkTicks[unit] = ((kind == 1) ? 0 : 2);
            }
            if (hasUnitFlag(leader, 1)) {
                steerUnit(x, y);
            }
            updateSlot(team, unit, moveStartX + moveStepX, moveStartY + moveStepY);
            // Flag 1 marks a unit that moved this tick. On the leader, this flag triggers
            // steerUnit here and formation targeting in updateUnitPath.
            setUnitFlag(unit, 1, moveStepX != 0 || moveStepY != 0, true);
            if (pathStepX == 0 && pathStepY == 0) {
                // A unit standing still re-faces only every 20 ticks, staggered by unit*2, and
                // never during a wander countdown.
                if (wanderCountdown[unit] != 0 || (currentTick + (unit << 1)) % 20 != 0) {
                    return;
                }
                final int[] unitHeading = AppTHQswcw.unitHeading;
                final int facingUnit = unit;
                int restHeading;
                if (team == currentPlayer && lastAttackTime != -1) {
                    restHeading = blockedDirection;
                }
                else {
                    restHeading = AppTHQswcw.unitHeading[leader];
                }
                unitHeading[facingUnit] = restHeading;
            }
            else {
                int moveHeading;
                if (team == currentPlayer && (getPressedDirection(false) & 0x4) != 0x0) {
                    moveHeading = AppTHQswcw.unitHeading[activeUnit];
                }
                else {
                    moveHeading = angleOf(pathStepX, pathStepY);
                }
                AppTHQswcw.unitHeading[unit] = moveHeading;
            }
            // Records the tick of the last facing change.
            headingTime[unit] = currentTick;
        }
    }
    
    private static final void updateUnitPath(final int team, final int leader, final int unit) {
        final byte kind = groupType[team];
        final int moveStartX = AppTHQswcw.moveStartX;
        final int moveStartY = AppTHQswcw.moveStartY;
        if (straightWalkTicks[unit] > 0) {
            final int heading = unitHeading[unit];
            int pace;
            if (kind == 1) {
                pace = 6144;
            }
            else {
                pace = 2457;
            }
            moveStepX = cosMul(heading, pace);
            moveStepY = sinMul(heading, pace);
            straightWalkTicks[unit]--;
            return;
        }
        final boolean leaderMoving;
        if ((leaderMoving = hasUnitFlag(leader, 1))) {
            wanderCountdown[unit] = 0;
        }
        else {
            final int countdown;
            if ((countdown = abs(wanderCountdown[unit])) != 0) {
                // A countdown of ±32 from wanderUnit turns the unit an eighth of a turn (64 of
                // 512) at counts 32 and 30, then back once at 2, so the net change is one eighth.
                // Odd counts and the middle of the countdown only wait, and the method returns
                // with no path step while the count runs.
                if ((countdown & 0x1) == 0x0 && (countdown <= 3 || countdown >= 29)) {
                    final int[] unitHeading = AppTHQswcw.unitHeading;
                    final int turnedUnit = unit;
                    unitHeading[turnedUnit] += 64 * ((countdown <= 16) ? -1 : 1) * ((wanderCountdown[unit] > 0) ? -1 : 1) + 512;
                    final int[] unitDirection2 = AppTHQswcw.unitHeading;
                    final int wrappedUnit = unit;
                    unitDirection2[wrappedUnit] &= 511;
                }
                wanderCountdown[unit] = ((wanderCountdown[unit] > 0) ? (wanderCountdown[unit] - 1) : (wanderCountdown[unit] + 1));
                return;
            }
        }
        int x;
        int y;
        if (leaderMoving) {
            final boolean singleFile = team == currentPlayer && (hasUnitFlag(activeUnit, 128) || currentTick - unitHideTime[unit] < 10);
            computeFormationPos(leader, unit, team == currentPlayer, singleFile, false);
            x = targetX;
            y = targetY;
        }
        else {
            x = positionX[leader];
            y = positionY[leader];
        }
        // While following a moving leader the unit aims for its formation slot and stops only on
        // reaching it. Otherwise it rests anywhere within 122880 of the leader.
        final int stopRadius = leaderMoving ? 1 : 122880;
        if (isInCircle(x, y, moveStartX, moveStartY, stopRadius)) {
            moveStepX = 0;
            moveStepY = 0;
        }
        else {
            int pull;
            if (team == currentPlayer) {
                // For the current player's team the pull toward the target ramps with ticks since
                // lastAction and starts later for higher formationSlot. min(3, ...) gives 0..3, so
                // 20*k/3 gives 0, 6, 13 or 20 percent of the gap per tick. Other teams always
                // close 20 percent.
                pull = max(0, 20 * min(3, max(0, currentTick - lastAction - formationSlot[unit] / 3)) / 3);
            }
            else {
                pull = 20;
            }
            final int rest = 100 - pull;
            int stepX = (x * pull + moveStartX * rest) / 100;
            int stepY = (y * pull + moveStartY * rest) / 100;
            stepX -= moveStartX;
            stepY -= moveStartY;
            // The speed cap is 4/3 of the base step: 13106 for kind 0 and 5461 otherwise.
            final int maxSpeed = (((kind == 0) ? 9830 : 4096) << 2) / 3;
            final int absX = abs(stepX);
            final int absY = abs(stepY);
            // Approximate length of the step, clamped to the unit's maximum speed.
            final int length;
            // The estimate (|dx|+|dy|+max)/2 is exact on an axis and long off-axis, so clamped
            // steps come out a little short. For example, dx 3000 and dy 4000 give 5500 against a
            // true 5000.
            if ((length = absX + absY + max(absX, absY) >> 1) > maxSpeed) {
                stepX = stepX * maxSpeed / length;
                stepY = stepY * maxSpeed / length;
            }
            moveStepX = stepX;
            moveStepY = stepY;
        }
        pathStepX = moveStepX;
        pathStepY = moveStepY;
    }
    
    public static final void avoidCollisions(final int unit) {
        final int destX = moveStartX + moveStepX;
        final int destY = moveStartY + moveStepY;
        int other = 32;
        while (--other >= 0) {
            // Only slots whose unitState is -1 push. The current player's active unit is skipped
            // while it moves (flag 1), so followers do not shove it.
            if (unit != other && unitState[other] == -1) {
                final byte team = unitGroup[other];
                if (team != currentPlayer || other != activeUnit || !hasUnitFlag(activeUnit, 1)) {
                    final int x = positionX[other];
                    final int y = positionY[other];
                    if (isInCircle(destX, destY, x, y, 12288)) {
                        final int pushX = toFixed(signum(destX - x));
                        final int pushY = toFixed(signum(destY - y));
                        // The sideways term flips sign with index order. Each unit of a close pair
                        // sees the other from the opposite side, so both get the same sideways
                        // shift on top of being pushed apart.
                        final int sideX = (other < unit) ? (-pushY) : pushY;
                        final int sideY = (other < unit) ? pushX : (-pushX);
                        moveStepX += pushX + sideX;
                        moveStepY += pushY + sideY;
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
    public static final int steerAroundBlock(final byte kind, final int unit, final boolean allowTile24) {
        final int moveStartX = AppTHQswcw.moveStartX;
        final int moveStartY = AppTHQswcw.moveStartY;
        if (isBlockedAt(moveStartX + moveStepX, moveStartY + moveStepY, allowTile24)) {
            final int pace = (kind == 1) ? 4096 : 9830;
            final int heading = unitHeading[unit];
            final int plusStart = heading;
            final int minusStart = heading;
            int plusBlocked = isAngleBlocked(moveStartX, moveStartY, plusStart, pace, allowTile24) ? 1 : 0;
            int minusBlocked = isAngleBlocked(moveStartX, moveStartY, minusStart, pace, allowTile24) ? 1 : 0;
            int plusHeading = plusStart;
            int minusHeading = minusStart;
            // Turn both ways until one of the directions is free.
            int i = 512;
            // The sweep turns both ways by 1/512 per pass, at most a full circle. If both sides
            // come free on the same pass, the +1 side wins.
            while (--i >= 0 && plusBlocked != 0 && minusBlocked != 0) {
                plusBlocked = (isAngleBlocked(moveStartX, moveStartY, plusHeading = (plusHeading + 512 + 1 & 0x1FF), pace, allowTile24) ? 1 : 0);
                minusBlocked = (isAngleBlocked(moveStartX, moveStartY, minusHeading = (minusHeading + 512 - 1 & 0x1FF), pace, allowTile24) ? 1 : 0);
            }
            // These are read before the velocity is replaced below, so they describe the tile the
            // blocked step aimed into.
            final int aheadTileX = toCell(moveStartX + moveStepX);
            final int aheadTileY = toCell(moveStartY + moveStepY);
            final byte tile = getTile(aheadTileX, aheadTileY);
            final byte cell = getCell(aheadTileX, aheadTileY);
            final int newHeading = (plusBlocked == 0) ? plusHeading : minusHeading;
            moveStepX = cosMul(newHeading, pace);
            moveStepY = sinMul(newHeading, pace);
            if (kind != 0) {
                setUnitHeading(kind, unit, newHeading);
                return -3;
            }
            if (unit == activeUnit) {
                if (tile == 24) {
                    moveStepX = 0;
                    moveStepY = 0;
                    return -4;
                }
                final int tileX = toCell(positionX[activeUnit]);
                final int tileY = toCell(positionY[activeUnit]);
                // For the active unit, each quadrant (128 of 512) is checked for both orthogonal
                // neighbour tiles being blocked, which would let it cut a corner. Exact multiples
                // of 128 skip this check.
                if (heading > 256 && heading < 384) {
                    if (isBlockedAt(cellCenter(tileX - 1), cellCenter(tileY), true) && isBlockedAt(cellCenter(tileX), cellCenter(tileY - 1), true)) {
                        moveStepX = 0;
                        moveStepY = 0;
                        return -2;
                    }
                }
                else if (heading > 128 && heading < 256) {
                    if (isBlockedAt(cellCenter(tileX - 1), cellCenter(tileY), true) && isBlockedAt(cellCenter(tileX), cellCenter(tileY + 1), true)) {
                        moveStepX = 0;
                        moveStepY = 0;
                        return -2;
                    }
                }
                else if (heading > 384 && heading < 512) {
                    if (isBlockedAt(cellCenter(tileX + 1), cellCenter(tileY), true) && isBlockedAt(cellCenter(tileX), cellCenter(tileY - 1), true)) {
                        moveStepX = 0;
                        moveStepY = 0;
                        return -2;
                    }
                }
                else if (heading > 0 && heading < 128 && isBlockedAt(cellCenter(tileX + 1), cellCenter(tileY), true) && isBlockedAt(cellCenter(tileX), cellCenter(tileY + 1), true)) {
                    moveStepX = 0;
                    moveStepY = 0;
                    return -2;
                }
            }
            else if (hasFlagI(tile) || cell == 3) {
                setUnitHeading(kind, unit, newHeading);
                return -3;
            }
        }
        // This is also reached after a turn that left the facing alone: the active unit when it is
        // not squeezed, or kind 0 with no wall-type tile ahead. The turned velocity still stands.
        return 1;
    }
    
    public static final void updateSelection() {
        final int elapsed;
        // Runs once every capacity ticks, on the tick after each multiple. capacity must not be 0.
        if ((elapsed = currentTick - levelStartTick) % capacity != 1) {
            return;
        }
        findNearestTarget();
        final int targetX = AppTHQswcw.targetX;
        final int targetY = AppTHQswcw.targetY;
        if (targetX == -1) {
            return;
        }
        final int centerX = cellCenter(targetX);
        final int centerY = cellCenter(targetY);
        if (centerX == -1) {
            return;
        }
        final byte slot;
        // The facing points from the target toward the camera.
        if ((slot = spawnGroup((byte)1, (byte)6, centerX, centerY, (byte)2, angleOf(cameraX - centerX, cameraY - centerY))) >= 0) {
            setFlag(slot, 8192, true, false);
        }
        prevSelectedX = targetX;
        prevSelectedY = targetY;
    }
    
    public static final void steerUnit(final int x, final int y) {
        final int offsetInTile;
        // 49152 is one tile here (64*768, see computeScrollBounds). A unit in the outer quarter of
        // its tile is nudged 4096 away from a blocked neighbour tile.
        if ((offsetInTile = cellOffset(x)) < 12288 && isBlockedAt(x - 49152, y, false)) {
            moveStepX += 4096;
        }
        else if (offsetInTile > 36864 && isBlockedAt(x + 49152, y, false)) {
            moveStepX -= 4096;
        }
    }
    
    public static final void wanderUnit(final int unit, final boolean moved) {
        // Wandering runs only every 50 ticks and only after more than 2000 time units without a
        // press. Seeding with the tick makes the same tick pick the same unit.
        if (moved || currentTick % 50 != 0 || getTimeTicks() - getPressTime() <= 2000) {
            return;
        }
        SeededRandom.random.setSeed(currentTick);
        int skip = randomMod(groupSize[unitGroup[unit]]);
        int index = unit;
        while (skip > 0) {
            index = unitNext[index];
            --skip;
        }
        if (wanderCountdown[index] == 0) {
            wanderCountdown[index] = (((randomMod(200) & 0x1) == 0x0) ? 32 : (-32));
        }
    }
    
    public static final void traceLineOfSight(final int unit, final int toTileX, final int toTileY) {
        blockedByUnit = false;
        blockedByWall = false;
        final int fromTileX = toCell(positionX[unit]);
        final int fromTileY = toCell(positionY[unit]);
        final int dx = fromTileX - toTileX;
        final int dy = fromTileY - toTileY;
        final int stepX = signum(dx);
        final int stepY = signum(dy);
        final int distX = abs(dx);
        final int distY = abs(dy);
        // The trace steps along the longer axis from next to the unit down to the target tile (i =
        // 0), and integer division truncates the minor axis. With both distances 0 nothing is
        // checked and nothing is divided. Tile 24 only sets blockedByUnit, while a wall-type tile
        // ends the trace.
        if (distY > distX) {
            int i = distY;
            while (--i >= 0) {
                final int crossX = toTileX + stepY * i * dx / dy;
                final int alongY = toTileY + stepY * i;
                final byte tile;
                if ((tile = getTile(crossX, alongY)) == 24) {
                    blockedByUnit = true;
                }
                else {
                    if (blocksSight(tile) || getCell(crossX, alongY) == 3) {
                        blockedByWall = true;
                        return;
                    }
                    continue;
                }
            }
        }
        else {
            int j = distX;
            while (--j >= 0) {
                final int alongX = toTileX + stepX * j;
                final int crossY = toTileY + stepX * j * dy / dx;
                final byte stepTile;
                if ((stepTile = getTile(alongX, crossY)) == 24) {
                    blockedByUnit = true;
                }
                else {
                    if (blocksSight(stepTile) || getCell(alongX, crossY) == 3) {
                        blockedByWall = true;
                        return;
                    }
                    continue;
                }
            }
        }
    }
    
    private static final boolean followWaypoint(final int group, final int unit, final int x, final int y) {
        final byte ground;
        if (isEdgeType(ground = getGroundAt(x, y))) {
            // Edge classes map to facings in eighths, (ground-6)*64: class 6 faces 0 and class 7 faces
            // 64.
            final int edgeHeading = ground - 6 << 9 >> 3;
            if (unitHeading[unit] != edgeHeading) {
                // The unit first slides to the tile centre, and it turns or triggers only once
                // within 6144 of it.
                if (moveTowardsTarget(unit, x, y)) {
                    return true;
                }
                setUnitHeading(groupType[unitGroup[unit]], unit, edgeHeading);
            }
        }
        else if (ground == 5) {
            // Team flag 8 makes a class-5 tile fire once. The flag is cleared on a class that is
            // neither an edge nor 5.
            if (!hasFlag(group, 8)) {
                if (moveTowardsTarget(unit, x, y)) {
                    return true;
                }
                final byte team = unitGroup[unit];
                final byte kind = groupType[team];
                final boolean b4 = kind == 2;
                tryMove(team, b4 ? 0 : 1, b4, true);
                setFlag(group, 8, true, false);
            }
        }
        else {
            setFlag(group, 8, false, false);
        }
        return false;
    }
    
    public static final boolean moveTowardsTarget(final int unit, final int x, final int y) {
        final int tileX;
        final int centerX;
        final int centerY;
        // Each call closes 20 percent of the gap, so 10000 from the centre becomes 8000.
        if (!isInCircle(centerX = cellCenter(tileX = toCell(x)), centerY = cellCenter(toCell(y)), x, y, 6144)) {
            positionX[unit] = (x * 80 + centerX * 20) / 100;
            positionY[unit] = (y * 80 + centerY * 20) / 100;
            return true;
        }
        return false;
    }
    
    public static final void computeFormationPos(final int leader, final int unit, final boolean tight, final boolean singleFile, final boolean stepBack) {
        final int rank = formationSlot[unit];
        final int sizeIndex = singleFile ? rank : bitCountTable[rank];
        final int column = rank - (singleFile ? rank : groupFirstIndex[sizeIndex]);
        int anchor = unit;
        // Walks rank - groupFirstIndex[row-1] links of unitPrev to the unit the slot is measured
        // from, or one link in single file. Without singleFile, the row from bitCountTable must be at
        // least 1.
        for (int i = singleFile ? 1 : (rank - groupFirstIndex[sizeIndex - 1]); i > 0; --i) {
            anchor = unitPrev[anchor];
        }
        int anchorX = positionX[anchor];
        int anchorY = positionY[anchor];
        final int spacingShift = tight ? 2 : 4;
        final int stepX = velocityX[leader] << spacingShift;
        final int stepY = velocityY[leader] << spacingShift;
        if (stepBack) {
            anchorX -= (tight ? (stepX >> 1) : (stepX >> 3));
            anchorY -= (tight ? (stepY >> 1) : (stepY >> 3));
        }
        // The sideways offset runs along (-dy, dx), perpendicular to the heading, scaled by the
        // position in the row. Outside single file it is shifted half a spacing. The spacing shift
        // is 2 for the current player and 4 otherwise, so other teams spread four times wider.
        final int slotX = anchorX + (-stepY * column - (singleFile ? 0 : ((-stepY) >> 1)));
        final int slotY = anchorY + (stepX * column - (singleFile ? 0 : (stepX >> 1)));
        targetX = slotX;
        targetY = slotY;
    }
    
    public static final void orderMove(final int unit, final int fromX, final int fromY, final boolean heavy) {
        final byte team = unitGroup[unit];
        int flung;
        if (!heavy) {
            // When the hit unit is its group's leader, it swaps places with the next unit and that
            // unit is flung instead.
            flung = swapLeaderWithSlot(team, unit);
        }
        else {
            flung = unit;
        }
        if (team == currentPlayer && (invincible || updateSwap(team, fromX, fromY, heavy))) {
            return;
        }
        final byte kind;
        // Kind 2 teams with flag 16 but not flag 32 are not flung.
        if ((kind = groupType[team]) == 2 && hasFlag(team, 16) && !hasFlag(team, 32)) {
            return;
        }
        setUnitFlag(flung, 8, true, true);
        if (flung == activeUnit) {
            animating = true;
        }
        final int launchX = positionX[flung];
        final int launchY = positionY[flung];
        final int angle = angleOf(launchX - fromX, launchY - fromY);
        // Throw distance is 49152 plus randomMod(6144) when heavy is set, otherwise 36864. It points
        // from (fromX, fromY) through the unit.
        final int throwDistance = heavy ? (49152 + randomMod(6144)) : 36864;
        dropTable[flung] = launchX;
        anchorTable[flung] = launchY;
        alignTable[flung] = launchX + cosMul(angle, throwDistance);
        clipTable[flung] = launchY + sinMul(angle, throwDistance);
        setUnitFlag(flung, 64, heavy, false);
        if (team == currentPlayer) {
            refreshCursor();
        }
        onUnitHit(team, kind);
        spawnProjectile(launchX, launchY, angle, !heavy);
    }
    
    // The health the aim indicator shows is the player's squad count out of a full squad of 6
    // (maxHealth); a flung unit no longer counts.
    public static final void refreshCursor() {
        int count = 0;
        for (int u = groupTail[currentPlayer]; u != -1; u = unitPrev[u]) {
            if (!hasUnitFlag(u, 8)) {
                count++;
            }
        }
        health = count;
    }

    public static final int swapLeaderWithSlot(final int group, final int unit) {
        int swapped = unit;
        if (groupHead[group] == unit && groupSize[group] > 1) {
            swapped = unitNext[unit];
            final int oldX = positionX[unit];
            final int oldY = positionY[unit];
            positionX[unit] = positionX[swapped];
            positionY[unit] = positionY[swapped];
            positionX[swapped] = oldX;
            positionY[swapped] = oldY;
        }
        return swapped;
    }
    
    // Picks the nearest free candidate, avoiding the previous pick; falls back to the farthest covered one.
    public static final void findNearestTarget() {
        // -128 marks no active unit.
        if (activeUnit == -128) {
            targetX = -1;
            targetY = -1;
            return;
        }
        final int tileX = toCell(positionX[activeUnit]);
        final int tileY = toCell(positionY[activeUnit]);
        int x = -1;
        int y = -1;
        int farX = -1;
        int farY = -1;
        int nearest = Integer.MAX_VALUE;
        int farthest = -1;
        int i = 32;
        while (--i >= 0) {
            if (spawnPoints[i] == -1) {
                continue;
            }
            final int candX = spawnX[i];
            final int candY = spawnY[i];
            final int distance = distance(candX, tileX, candY, tileY);
            if (!inHitBox(cellCenter(candX), cellCenter(candY))) {
                if (distance >= nearest) {
                    continue;
                }
                final boolean previous;
                // The previous pick is only a placeholder and never sets nearest, so any later
                // free candidate replaces it.
                if (previous = (candX == prevSelectedX && candY == prevSelectedY)) {
                    if (nearest == Integer.MAX_VALUE) {
                        x = candX;
                        y = candY;
                        continue;
                    }
                    continue;
                }
                else {
                    nearest = distance;
                    x = candX;
                    y = candY;
                }
            }
            else {
                if (distance > farthest) {
                    farthest = distance;
                    farX = candX;
                    farY = candY;
                }
            }
        }
        if (x != -1) {
            targetX = x;
            targetY = y;
        }
        else if (farX != -1) {
            targetX = farX;
            targetY = farY;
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
        setRange(delay, 400);
    }

    // Consumes the selected slot and passes it on with the current level's entry.
    public static void resumeSavedGame()
    {
        int slot = bestSlot;
        // bestSlot is cleared before processKey, so the handler already sees no selection.
        bestSlot = -1;
        // The step is shown: the play tick stops asking for it (command 74) unless the script
        // sets the next one.
        targetStep = -1;
        processKey(levelScenes[currentLevel], slot);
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
        // Half the view, from the fixed-point view size layoutBoard sets.
        camMinX = barValue >> 1;
        bestMoves = barMax >> 1;
        // One tile spans 64*768 = 49152 units. On a map narrower than the view, max collapses onto
        // min and the camera is pinned. bestMoves and aimY are the vertical min and max.
        camMaxX = mapWidth * 64 * 768 - camMinX;
        if (camMinX > camMaxX) camMaxX = camMinX;
        aimY = mapHeight * 64 * 768 - bestMoves;
        if (bestMoves > aimY) aimY = bestMoves;
        // Dormant groups wake within frameDelay of the camera, a radius that reaches past the
        // view's corners by a tile, and fall dormant again only beyond viewRange, two tiles
        // further out, so a group near the edge does not switch every tick. tickGame sets both
        // each frame of play; these hold for the opening pan before it.
        frameDelay = (camMinX + bestMoves + max(camMinX, bestMoves) >> 1) + 49152;
        viewRange = frameDelay + 98304;
    }

    public static final void centerCameraOnUnit()
    {
        int cx = positionX[activeUnit];
        int cy = positionY[activeUnit];
        setCameraPosition(cx + (offsetX << 2), cy + (offsetY << 2), true);
        cursorTileX = 0;
        cursorTileY = 0;
    }

    public static final void centerCamera()
    {
        boolean noDrag = dragStartTime == -1;
        // The camera follows the active unit only while no selection, pan, loss or pending action
        // holds it.
        if ( activeUnit >= 0 && bestSlot == -1 && noDrag && !gameLost && targetStep == -1 )
        {
            int cx = positionX[activeUnit];
            int cy = positionY[activeUnit];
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
            setCameraPosition(positionX[index] + (offsetX << 2) + cursorTileX,
                              positionY[index] + (offsetY << 2) + cursorTileY, false);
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
        if (firePressed || elapsed > dragDuration)
        {
            setCameraPosition(dragEndX, combo, true);
            boolean running = false;
            if (autoMode)
            {
                refreshScene();
                if (specialTriggered)
                {
                    specialStartFrame = currentTick;
                    specialTriggered = false;
                }
                else
                {
                    if (specialStartFrame != -1) specialStartFrame = -1;
                    running = handleEvent(levelScenes[currentLevel], routeStart, routeEnd);
                }
            }
            if (firePressed) markDirty(true);
            // When handleEvent returns true, dragStartTime stays set, so the next tick lands again
            // and calls it again until it returns false. specialTriggered only records
            // specialStartFrame and ends the pan.
            if (!running)
            {
                dragStartTime = -1;
                autoMode = false;
            }
            firePressed = false;
        }
        else
        {
            setCameraPosition(stepTowardSmooth(bombs, dragEndX, elapsed, dragDuration), stepTowardSmooth(dragStartY, combo, elapsed, dragDuration), true);
        }
    }

    public static final void setDragState(int startTick, int duration, int startX, int startY, int destX, int destY)
    {
        dragStartTime = startTick;
        // A pan always lasts at least 5 ticks.
        dragDuration = max(5, duration);
        bombs = startX;
        dragStartY = startY;
        dragEndX = destX;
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

    public static int scriptStep;
    public static int scriptTimer;
    public static int pendingKey;

    /**
     * Frees the highest-indexed slot holding id; an id that is not present changes nothing.
     * Emptying the last of the 32 slots calls stopSpawner, which clears isAttacking.
     */
    public static final void freeSpawnPoint(int id) {
        int found = -1;
        for (int slot = 32; --slot >= 0; )
            if (spawnPoints[slot] == id) {
                found = slot;
                break;
            }

        if (found == -1)
            return;
        spawnPoints[found] = -1;
        boolean allFree = true;
        for (int slot = 32; --slot >= 0; ) {
            if (spawnPoints[slot] == -1)
                continue;
            allFree = false;
            break;
        }

        if (allFree)
            stopSpawner();
    }

    public static final void stopSpawner() {
        isAttacking = false;
    }

    /**
     * Removing an identical id, x and y entry first keeps repeated calls from stacking
     * duplicates. It also means a repeat on a full table replaces the entry instead of losing it.
     * A new entry with all 8 slots taken is dropped silently, and entryCount stays unchanged.
     */
    public static void addEntry(int id, int x, int y) {
        removeEntry(id, x, y);
        int index;
        if ((index = findFreeEntry()) != -1) {
            entryIds[index] = id;
            entryTypes[index] = x;
            coinStock[index] = y;
            entryCount++;
        }
    }

    /**
     * Registers named point p as a hotspot at its map position; onAction handles it when the
     * leader comes near. clearTiles(p) removes it again.
     */
    public static final void selectTile(int p) {
        findTileIndex(p, false);
        addEntry(p, targetX, targetY);
    }

    // 根据范围查找匹配的实体槽位
    // @param x 目标列坐标
    // @param y 目标行坐标
    // @param range 搜索范围
    public static final void findEntry(int x, int y, int range) {
        // The scan runs from slot 7 down, so when several entries qualify the highest index wins.
        // With no match, fadeLevel becomes -1 and targetX and targetY keep their old values.
        for (int j = 8; --j >= 0; ) {
            int id = entryIds[j];
            int entryX = entryTypes[j];
            int entryY = coinStock[j];
            if (id != -1 && isInCircle(x, y, entryX, entryY, range)) {
                foundEntry = id;
                targetX = entryX;
                targetY = entryY;
                return;
            }
        }

        foundEntry = -1;
    }

    /**
     * Passing 0x80000000 (Integer.MIN_VALUE) as the second or third argument matches any value in
     * that column, so removeEntry(id, 0x80000000, 0x80000000) removes by id alone. The second
     * argument is matched against entryTypes and the third against coinStock. Each call clears
     * only the highest-indexed match, and entryCount drops only when a match is found.
     */
    public static final void removeEntry(int id, int x, int y) {
        int index;
        for (index = 8; --index >= 0; ) {
            int storedId;
            if ((storedId = entryIds[index]) != id || (x != 0x80000000 && entryTypes[index] != x) || (y != 0x80000000 && coinStock[index] != y))
                continue;
            entryIds[index] = -1;
            entryCount--;
            break;
        }
    }

    /**
     * Only entryIds is reset. entryTypes and coinStock keep stale values, which do no harm
     * because a slot counts as free exactly when its entryIds is -1.
     */
    public static final void clearEntries() {
        int index;
        for (index = 8; --index >= 0; ) entryIds[index] = -1;
        entryCount = 0;
    }

    /**
     * Returns the highest free index, from 7 down to 0, or -1 when all 8 are used.
     */
    private static final int findFreeEntry() {
        int index;
        for (index = 8; --index >= 0; ) if (entryIds[index] == -1) return index;
        return -1;
    }

    /**
     * Codes 58 to 63 name fixed points. 58 is the active unit's cell and 59 the map centre via
     * tileToPixel. 60 to 63 are the four extremes inset by half of VIEW_WIDTH and VIEW_HEIGHT: 60 low
     * x and low y, 61 high x, 62 high y, 63 both high. Codes up to 57, negatives included, go
     * through findTileIndex. Any code above 63 sets the target to (0, 0).
     */
    public static final void setTarget(int code) {
        int x = 0;
        int y = 0;
        if (code == 58) {
            x = positionX[activeUnit];
            y = positionY[activeUnit];
        } else if (code == 59) {
            x = tileToPixel(mapWidth >> 1);
            y = tileToPixel(mapHeight >> 1);
        } else if (code == 60) {
            x = VIEW_WIDTH >> 1;
            y = VIEW_HEIGHT >> 1;
        } else if (code == 61) {
            x = tileToPixel(mapWidth - 1) - (VIEW_WIDTH >> 1);
            y = VIEW_HEIGHT >> 1;
        } else if (code == 62) {
            x = VIEW_WIDTH >> 1;
            y = tileToPixel(mapHeight - 1) - (VIEW_HEIGHT >> 1);
        } else if (code == 63) {
            x = tileToPixel(mapWidth - 1) - (VIEW_WIDTH >> 1);
            y = tileToPixel(mapHeight - 1) - (VIEW_HEIGHT >> 1);
        } else if (code <= 57) {
            // The result is read back from targetX and targetY, so findTileIndex must leave it
            // there before the copy below.
            findTileIndex(code, false);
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
        stopSpawner();
        switch (i) {
            case 4: // '\004'
            case 20: // '\024'
            case 30: // '\036'
            case 32: // ' '
            case 34: // '"'
            case 36: // '$'
            case 37: // '%'
                setGameMode(1);
                break;

            case 21: // '\025'
                if (!hasFlag(8)) setGameMode(2);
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
                firstMarker = getTileAt(15, 15);
                selectTile(20);
                selectTile(21);
                selectTile(23);
                selectTile(1);
                setTouchMode(1, 20, -1, -1, -1);
                startTouchHold(5000);
                panCamera(63, 58);
                return;

            case 1: // '\001'
                panCamera(63, 58);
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
                panCamera(59, 35);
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
                panCamera(60, 58);
                return;

            case 5: // '\005'
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(150);
                panCamera(61, 15);
                return;

            case 6: // '\006'
                firstMarker = getTileAt(35, 15);
                secondMarker = getTileAt(36, 15);
                thirdMarker = getTileAt(37, 15);
                selectTile(35);
                selectTile(36);
                selectTile(37);
                setBonusTimer(16);
                setTouchMode(1, 17, -1, -1, -1);
                startTouchHold(150);
                panCamera(61, 17);
                if (hasFlag(1)) enableCharge();
                return;

            // Level 20 only enables charge, so it gets no touch mode, hold or panCamera, not even
            // the defaults below.
            case 20: // '\024'
                enableCharge();
                return;

            case 21: // '\025'
                getTileAt(15, 56);
                firstMarker = getTileAtWith(35, 15, (byte) 4);
                secondMarker = getTileAtWith(36, 15, (byte) 4);
                thirdMarker = getTileAtWith(37, 15, (byte) 4);
                fourthMarker = getTileAtWith(38, 15, (byte) 4);
                selectTile(35);
                selectTile(36);
                selectTile(37);
                selectTile(38);
                enableCharge();
                // Raises the capacity of 100 set at the top of the method.
                setCapacity(150);
                setTouchMode(1, 15, -1, -1, -1);
                // panCamera(62, 28) happens only while flag 6 is clear and the max level is 2 or
                // more.
                if (hasFlag(6) || getMaxLevel() < 2) panCamera(62, 58);
                else panCamera(62, 28);
                return;

            case 22: // '\026'
                selectTile(15);
                selectTile(16);
                selectTile(39);
                enableHover();
                getTileAtWith(20, 15, (byte) 4);
                setTouchMode(1, 17, -1, -1, -1);
                startTouchHold(250);
                panCamera(60, 17);
                return;

            case 23: // '\027'
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(200);
                panCamera(1, 16);
                return;

            case 24: // '\030'
                getTileAtWith(15, 15, (byte) 4);
                getTileAtWith(16, 15, (byte) 4);
                getTileAtWith(17, 15, (byte) 4);
                getTileAtWith(18, 15, (byte) 4);
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(100);
                panCamera(1, 15);
                return;

            case 25: // '\031'
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(150);
                enableCharge();
                panCamera(60, 15);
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
                panCamera(61, 17);
                return;

            case 27: // '\033'
                firstMarker = getTileAt(15, 15);
                secondMarker = getTileAt(16, 15);
                thirdMarker = getTileAt(17, 15);
                fourthMarker = getTileAt(18, 15);
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(150);
                panCamera(63, 58);
                return;

            case 30: // '\036'
                selectTile(36);
                enableCharge();
                panCamera(62, 58);
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(30);
                return;

            case 31: // '\037'
                enableCharge();
                secondaryUsed = true;
                setTouchMode(1, 28, -1, -1, -1);
                startTouchHold(150);
                panCamera(62, 58);
                // currentIndex at -1 leaves trackSwipe idle until an item is selected.
                currentIndex = -1;
                return;

            case 32: // ' '
                getTileAtWith(15, 15, (byte) 4);
                setTouchMode(1, 15, -1, -1, -1);
                startTouchHold(100);
                panCamera(62, 58);
                return;

            case 33: // '!'
                getTileAtWith(15, 15, (byte) 4);
                panCamera(60, 17);
                selectTile(37);
                return;

            case 34: // '"'
                panCamera(63, 58);
                selectTile(36);
                return;

            case 35: // '#'
                selectTile(30);
                setTouchMode(4, -1, -1, -1, -1);
                startTouchHold(150);
                getTileAtWith(35, 15, (byte) 4);
                getTileAt(36, 61);
                if (hasFlag(4)) {
                    setBonusTimer(37);
                    enableSelect();
                }
                panCamera(62, 58);
                return;

            case 36: // '$'
                enableCharge();
                getTileAt(35, 15);
                getTileAt(36, 15);
                panCamera(62, 58);
                return;

            case 37: // '%'
                firstMarker = getTileAt(35, 15);
                secondMarker = getTileAt(36, 15);
                thirdMarker = getTileAt(37, 15);
                setTouchMode(1, 35, -1, -1, -1);
                startTouchHold(150);
                currentIndex = 35;
                panCamera(62, 58);
                return;

        }

        // Default setup for level ids without a case: 7 to 19, 28, 29, above 37 and negatives.
        setTouchMode(3, -1, -1, -1, -1);
        startTouchHold(50000);
        panCamera(63, 58);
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

            case 10: // '\012'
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
     * First, when levelDifficulty (the rank the level was played at) is below the max level, one
     * message announces that level; only levels 1 to 4 have one. Kind 9 adds a run of messages at
     * a row end unless allCleared. Last, a tile byte that is an action key sets flag 5, which stops
     * setupLevel from pushing undo 137.
     * finishedLevel (the level just won, completeLevel) must index into levelScenes.
     */
    public static final void updateHazards(int kind) {
        int level = getMaxLevel();
        if (levelDifficulty < level) {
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
                if (isRowEnd(finishedLevel) && !allCleared) {
                    int color = packColor(214016, 0, 1);
                    pushMessage(372, color);
                    pushMessage(373, color);
                    pushMessage(374, color);
                    pushMessage(375, color);
                    pushMessage(376, color);
                }
                break;
        }

        if (isActionKey(levelScenes[finishedLevel])) setFlag(5, true);
    }

    /**
     * The same three values are tested as level ids in setupLevel and as tile bytes in
     * updateHazards.
     */
    public static final boolean isActionKey(int key) {
        return key == 21 || key == 22 || key == 30;
    }

    /**
     * Story flags 0 to 12 live as bits of stageScore, which the saved progress keeps
     * (writeProgress), so a flag set in one level holds in later ones.
     */
    public static final boolean hasFlag(int flag) {
        return (stageScore & 1 << flag) != 0;
    }

    public static final void setFlag(int flag, boolean on) {
        if (on) stageScore |= 1 << flag;
        else stageScore &= ~(1 << flag);
    }

    /**
     * The rank, 0 to 4, kept with the progress (livesLeft). A level is played at the rank it
     * started with (levelDifficulty, initLevel), which gates the throw (above 0), the
     * reinforcement drop (above 1) and the demolition (above 2).
     */
    public static final int getMaxLevel() {
        return livesLeft;
    }

    // A rank is never lowered, so replaying an earlier level keeps the one already earned.
    public static final void raiseMaxLevel(int rank) {
        if (livesLeft < rank) livesLeft = rank;
    }

    // The enemy spawn period of a hold objective, in ticks (updateSelection).
    public static final void setCapacity(int ticks) {
        capacity = ticks;
    }

    // A script's success signal: it holds the next camera pan's event as triggerSpecial does
    // (specialTriggered, updateDragging), and the win waits 20 ticks after that pan (tryFinishLevel).
    public static final void setHasPending(boolean pending) {
        specialTriggered = pending;
    }

    // Completes the running objective at once, as a success (updateHold).
    public static final void releaseAll() {
        setCancelled(true);
    }

    /**
     * Flies sprite 56 (the helicopter) or 57 (the one that crashes) down onto named point p. 57
     * makes the crash site (drop kind 2); 56 only lands, and handleKey hears of it when it is
     * down.
     */
    public static final void startMove(int sprite, int p) {
        dropKind = sprite == 57 ? 2 : 0;
        startDrop(sprite, p, true);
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
                // Setting flag 6 here makes setupLevel for level 21 choose panCamera(62, 58)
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

	// Calls commitFrame at most once every 20 ticks.
	private static void throttleRefresh()
	{
		// A stored -1 forces a refresh on the next call whatever currentTick is.
		if (lastRefreshTick == -1 || currentTick - lastRefreshTick >= 20)
		{
			startShake();
			// Stamped only after a refresh, so the 20-tick gap counts from the last commit, not
			// from the last call.
			lastRefreshTick = currentTick;
		}
	}

	public static final void findSlot(int i, byte b, byte b0, int j, int k, int l)
	{
		// spawnAround reads targetX and targetY right after the lookup with true. The lookup with
		// false comes next, so releaseMatching uses whatever targetX and targetY hold after that
		// second lookup.
		findTileIndex(i, true);
		spawnAround(k, targetX, targetY);
		findTileIndex(i, false);
		removeMarker(targetX, targetY, b);
		removeMarker(targetX, targetY, b0);
		startRoute(i, j, l);
	}

	public static final void paintMarker(int from, int to, int step, int speed)
	{
		// spawnAround reads targetX and targetY as left by this lookup.
		findTileIndex(from, true);
		spawnAround(step, targetX, targetY);
		startRoute(from, to, speed);
	}

	// Marks the square around (rx, ry); with a nonzero step each cell is marked at random.
	public static final void spawnAround(int step, int rx, int ry)
	{
		SeededRandom.random.setSeed(System.currentTimeMillis());
		throttleRefresh();
		// Covers (2 * step + 1) squared cells, for example step 1 gives a 3 by 3 block of 9. Step
		// 0 marks only (rx, ry), and a negative step marks nothing. Coordinates are passed to
		// markTile without any bounds check here.
		for(int xx = rx - step; xx <= rx + step; xx++)
			for(int yy = ry - step; yy <= ry + step; yy++)
				if(step == 0 || randomMod(2) == 0)
					spawnEffectAtTile(xx, yy);
	}

	public static final void processKey(int i, int j)
	{
		// This check runs before the switch, so while gameLost is set, code 267 always moves
		// colorIndex back to 58. The 267 branches under cases 2, 6 and 22 run only while gameLost
		// is false.
		if(gameLost && j == 267)
		{
			panCamera(colorIndex, 58);
			return;
		}
		switch(i)
		{
		default:
			break;

		case 32: // ' '
			if(j == 236)
			{
				panCamera(58, 15);
				return;
			}
			if(j == 237)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 238)
			{
				startTouchHold(100);
				setTargetStep(239);
				return;
			}
			if(j == 239)
			{
				setTargetStep(240);
				return;
			}
			if(j == 240)
			{
				pushHistory(141);
				setCapacity(30);
				prepareQueue(35, 37);
				panCamera(58, 16);
				return;
			}
			if(j == 241)
			{
				panCamera(16, 58);
				return;
			}
			break;

		case 34: // '"'
			if(j == 249)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 251)
			{
				panCamera(38, 58);
				return;
			}
			if(j == 250)
			{
				panCamera(58, 38);
				return;
			}
			break;

		case 35: // '#'
			if(j == 252)
			{
				setTouchMode(1, 35, -1, -1, -1);
				startTouchHold(0x96);
				panCamera(58, 35);
				return;
			}
			if(j == 253)
			{
				panCamera(35, 58);
				return;
			}
			if(j == 254)
			{
				setTouchMode(1, 38, -1, -1, -1);
				startTouchHold(0x96);
				panCamera(58, 38);
				return;
			}
			if(j == 255)
			{
				// Moves 38 to 15 only with flag 4 set and neither chainFlag nor specialActive.
				// Otherwise 38 goes back to 58.
				if(hasFlag(4) && !chainFlag && !specialActive)
					panCamera(38, 15);
				else
					panCamera(38, 58);
				return;
			}
			if(j == 256)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 257)
			{
				setTargetStep(258);
				return;
			}
			if(j == 258)
			{
				setTargetStep(259);
				return;
			}
			if(j == 259)
			{
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 37: // '%'
			if(j == 262)
			{
				panCamera(58, 35);
				return;
			}
			if(j == 263)
			{
				panCamera(35, 58);
				return;
			}
			if(j == 265)
			{
				// The pre-increment happens before both calls, so panCamera and setTouchMode see
				// the same new currentIndex.
				panCamera(58, ++currentIndex);
				setTouchMode(1, currentIndex, -1, -1, -1);
				startTouchHold(0x96);
				return;
			}
			if(j == 266)
			{
				beginSelection(38);
				return;
			}
			if(j == 264)
			{
				panCamera(currentIndex, 58);
				return;
			}
			break;

		case 0: // '\0'
			if(j == 129)
			{
				return;
			}
			if(j == 145)
			{
				panCamera(58, 15);
				return;
			}
			if(j == 146)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 130)
			{
				startTouchHold(100);
				return;
			}
			if(j == 147)
			{
				startTouchHold(30);
				return;
			}
			if(j == 127)
			{
				setTouchMode(1, 22, -1, -1, -1);
				panCamera(58, 22);
				return;
			}
			if(j == 128)
			{
				setTouchMode(1, 22, -1, -1, -1);
				startTouchHold(45);
				return;
			}
			if(j == 148)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(60);
				return;
			}
			break;

		case 1: // '\001'
			if(j == 148)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(60);
				return;
			}
			break;

		case 5: // '\005'
			if(j == 168)
			{
				panCamera(15, 16);
				return;
			}
			if(j == 169)
			{
				panCamera(16, 58);
				return;
			}
			break;

		case 2: // '\002'
			// These checks have no return, but step matches at most one of them, so at most one
			// branch runs.
			if(j == 149)
			{
				panCamera(35, 14);
			}
			if(j == 150)
			{
				panCamera(14, 17);
			}
			if(j == 151)
			{
				panCamera(17, 18);
			}
			if(j == 152)
			{
				// Goes on to 28 only while flag 6 is unset and the max level is at least 2.
				// Branches on code 139 later move 28 back to 58.
				if(hasFlag(6) || getMaxLevel() < 2)
				{
					panCamera(18, 58);
				} else
				{
					panCamera(18, 28);
				}
			}
			if(j == 153)
			{
				setTouchMode(2, 36, 38, 35, 106);
				startTouchHold(40);
			}
			if(j == 154)
				panCamera(58, 16);
			if(j == 267)
			{
				setTouchMode(1, 16, -1, -1, -1);
				panCamera(16, 58);
			}
			if(j == 139)
			{
				panCamera(28, 58);
			}
			break;

		case 3: // '\003'
			if(j == 155)
			{
				panCamera(58, 38);
				setTouchMode(1, 35, -1, -1, -1);
				startTouchHold(50);
			}
			if(j == 156)
				panCamera(38, 35);
			if(j == 157)
				panCamera(35, 58);
			if(j == 158)
			{
				panCamera(58, 36);
				setTouchMode(1, 36, -1, -1, -1);
				startTouchHold(50);
			}
			if(j == 159)
			{
				panCamera(36, 58);
			}
			if(j == 160)
			{
				setTargetStep(161);
				setTouchMode(1, 27, -1, -1, -1);
				startTouchHold(50);
			}
			if(j == 161)
				setTargetStep(162);
			if(j == 162)
			{
				setBonusTimer(38);
				enableSelect();
				requestRepaint(true);

				specialUsed = true;
				panCamera(58, 27);
			}
			if(j == 163)
				panCamera(27, 58);
			if(j == 164)
			{
				specialUsed = false;
			}
			break;

		case 4: // '\004'
			if(j == 166)
				beginSelection(37);
			break;

		case 6: // '\006'
			if(j == 175)
			{
				setBonusTimer(16);
				enableSelect();
				panCamera(58, 27);
				return;
			}
			if(j == 176)
			{
				panCamera(27, 58);
				return;
			}
			if(j == 170)
			{
				panCamera(17, 16);
				return;
			}
			if(j == 171)
			{
				panCamera(16, 37);
				return;
			}
			if(j == 172)
			{
				panCamera(37, 27);
				return;
			}
			if(j == 172)
			{
				panCamera(35, 27);
				return;
			}
			if(j == 173)
			{
				if(hasFlag(1) && !hasFlag(6) && getMaxLevel() >= 2)
				{
					panCamera(27, 28);
				} else
				{
					panCamera(27, 58);
				}
				return;
			}
			if(j == 178)
			{
				setTouchMode(1, 18, -1, -1, -1);
				startTouchHold(100);
				panCamera(58, 18);
				return;
			}
			if(j == 267)
			{
				panCamera(18, 58);
				return;
			}
			if(j == 139)
			{
				panCamera(28, 58);
				return;
			}
			break;

		case 20: // '\024'
			if(j == 179)
			{
				setTouchMode(1, 15, -1, -1, -1);
				startTouchHold(100);
				if(!hasFlag(6) && getMaxLevel() >= 2)
				{
					panCamera(58, 28);
				}
			}
			if(j == 0xb6)
			{
				setTargetStep(0xb7);
			}
			if(j == 0xb7)
			{
				beginSelection(37);
				return;
			}
			if(j == 0xb4)
			{
				panCamera(45, 58);
				return;
			}
			if(j == 0xb8)
			{
				setTargetStep(0xb9);
				return;
			}
			if(j == 0xb9)
			{
				setTargetStep(186);
				return;
			}
			if(j == 186)
			{
				setTargetStep(187);
				return;
			}
			if(j == 187)
			{
				setTargetStep(0xbc);
				return;
			}
			if(j == 0xbc)
			{
				raiseMaxLevel(2);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			if(j == 139)
			{
				panCamera(28, 58);
				return;
			}
			break;

		case 21: // '\025'
			if(j == 189)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 190)
			{
				setTouchMode(4, -1, -1, -1, -1);
				startTouchHold(75);
				panCamera(58, 38);
				return;
			}
			if(j == 191)
			{
				setTargetStep(192);
				return;
			}
			if(j == 192)
			{
				panCamera(38, 58);
				prepareQueue(35, 38);
				chainFlag = true;
				pushHistory(195);
				return;
			}
			if(j == 194)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(250);
				return;
			}
			if(j == 139)
			{
				panCamera(28, 58);
				return;
			}
			break;

		case 22: // '\026'
			if(j == 196)
			{
				panCamera(17, 58);
				return;
			}
			if(j == 197 || j == 198)
			{
				setTouchMode(1, 20, -1, -1, -1);
				startTouchHold(250);
				panCamera(58, 20);
				return;
			}
			if(j == 199)
			{
				panCamera(20, 58);
				return;
			}
			if(j == 202)
			{
				panCamera(58, 19);
				return;
			}
			if(j == 203)
			{
				panCamera(19, 58);
				return;
			}
			if(j == 267)
			{
				setTouchMode(1, 21, -1, -1, -1);
				panCamera(16, 58);
				return;
			}
			if(j == 201)
			{
				setTouchMode(1, 17, -1, -1, -1);
				startTouchHold(250);
				// The look at point 14, where handleEvent crashes the helicopter: nothing else
				// in this scene pans there.
				panCamera(58, 14);
				return;
			}
			break;

		case 23: // '\027'
			if(j == 204)
			{
				panCamera(16, 15);
				return;
			}
			if(j == 205)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 207)
			{
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 24: // '\030'
			if(j == 208)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 211)
			{
				// Unlike code 265, currentIndex is not changed here. Code 209 moves the same
				// currentIndex + 1 back to 58.
				panCamera(58, currentIndex + 1);
				return;
			}
			if(j == 212)
			{
				beginSelection(19);
				return;
			}
			if(j == 209)
			{
				panCamera(currentIndex + 1, 58);
				return;
			}
			break;

		case 25: // '\031'
			if(j == 0xd5)
			{
				if(hasFlag(6) || getMaxLevel() < 2)
				{
					panCamera(15, 58);
				} else
				{
					panCamera(15, 28);
				}
				return;
			}
			if(j == 139)
			{
				panCamera(28, 58);
				return;
			}
			break;

		case 26: // '\032'
			if(j == 0xd6)
			{
				panCamera(17, 15);
				return;
			}
			if(j == 0xd7)
			{
				panCamera(15, 16);
				return;
			}
			if(j == 0xd8)
			{
				panCamera(16, 58);
				return;
			}
			if(j == 0xd9 || j == 219)
			{
				panCamera(58, 18);
				return;
			}
			if(j == 218 || j == 220)
			{
				panCamera(18, 58);
				return;
			}
			// fall through

		case 27: // '\033'
			if(j == 221)
			{
				panCamera(58, 15);
				return;
			}
			if(j == 222)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 224)
			{
				panCamera(19, 58);
				return;
			}
			break;

		case 30: // '\036'
			if(j == 0xe1)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 0xe3)
			{
				panCamera(28, 58);
				return;
			}
			if(j == 0xe4)
			{
				beginSelection(16);
				return;
			}
			break;

		case 31: // '\037'
			if(j == 0xe5)
			{
				panCamera(58, 28);
				return;
			}
			if(j == 0xe6)
			{
				panCamera(28, 58);
				return;
			}
			if(j == 0xe7)
			{
				secondaryUsed = false;
				// Setting flag 6 closes the same "!hasFlag(6) && getMaxLevel() >= 2" gate that
				// other branches use to move 58 to 28. So pushHistory(139) runs at most once per
				// flag-6 lifetime.
				if(!hasFlag(6) && getMaxLevel() >= 2)
				{
					pushHistory(139);
					setFlag(6, true);
				}
				setTargetStep(232);
				return;
			}
			if(j == 232)
			{
				setCapacity(50);
				setTouchMode(2, 35, 37, 16, 109);
				startTouchHold(40);
				return;
			}
			if(j == 234)
			{
				setTouchMode(2, 36, 36, 16, 109);
				startTouchHold(20);
				stopSpawner();
				return;
			}
			if(j == 233)
			{
				setCapacity(50);
				setTouchMode(2, 38, 40, 16, 109);
				startTouchHold(40);
				return;
			}
			if(j == 235)
			{
				beginSelection(15);
				return;
			}
			break;

		case 33: // '!'
			if(j == 0xf2)
			{
				setTouchMode(1, 15, -1, -1, -1);
				startTouchHold(100);
				panCamera(17, 15);
				return;
			}
			if(j == 0xf3)
			{
				panCamera(15, 58);
				return;
			}
			if(j == 0xf5)
			{
				beginSelection(16);
				return;
			}
			break;

		case 36: // '$'
			if(j == 0x104)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(50);
				if(!hasFlag(6) && getMaxLevel() >= 2)
				{
					panCamera(58, 28);
				}
				return;
			}
			if(j == 0x105)
			{
				beginSelection(37);
				return;
			}
			if(j == 139)
			{
				panCamera(28, 58);
				return;
			}
			break;
		}
	}

	public static final void beginSelection(int point)
	{
		// Pending state is cleared before colorIndex and gameLost are set. colorIndex must be
		// stored before the panCamera and setTouchMode calls that read it.
		clearSelect();
		clearCharge();
		stopSpawner();
		colorIndex = point;
		// While gameLost is set, code 267 in processKey and a touch of type colorIndex in
		// handleAction both go to the selection exit.
		gameLost = true;
		panCamera(58, colorIndex);
		setTouchMode(1, colorIndex, -1, -1, -1);
		startTouchHold(150);
	}

	public static final void handleAction(int state, int touchIndex, int touchType)
	{
		// Recorded on every call, before any state test.
		pushHistory(0x62);
		// A pending selection from beginSelection takes priority. A touch of index 1 on type
		// colorIndex is handled here and never reaches the per-state switch.
		if(gameLost && touchIndex == 1 && touchType == colorIndex)
		{
			if(state == 24)
			{
				setFlag(1, true);
				// Flags 0, 1 and 2 are set on separate paths (state 6 type 18, state 24, state
				// 0x25). Whichever path sets the last of the three raises the max level to 4.
				if(hasFlag(0) && hasFlag(2))
				{
					raiseMaxLevel(4);
				}
			}
			if(state == 0x21)
				raiseMaxLevel(3);
			if(state == 0x16)
				setFlag(8, true);
			if(state == 0x15)
				setFlag(7, true);
			if(state == 0x25)
			{
				setFlag(2, true);
				if(hasFlag(0) && hasFlag(1))
				{
					raiseMaxLevel(4);
				}
			}
			if(state == 4)
				setFlag(4, true);
			// State 0x14 continues to step 0xb8. Every other state leaves the selection by
			// clearing the touch mode.
			if(state == 0x14)
			{
				setTargetStep(0xb8);
			} else
			{
				setTouchMode(0, -1, -1, -1, -1);
			}
			return;
		}
		switch(state)
		{
		default:
			break;

		case 0: // '\0'
			if(touchIndex == 1 && touchType == 20)
			{
				setTargetStep(145);
				return;
			}
			if(touchIndex == 1 && touchType == 15)
			{
				setQueueEntry(firstMarker, (byte)4);
				setCapacity(0x96);
				setTouchMode(2, 16, 17, 15, 105);
				setTargetStep(147);
				return;
			}
			if(touchIndex == 2)
			{
				setTargetStep(127);
				return;
			}
			if(touchIndex == 1 && touchType == 22)
			{
				raiseMaxLevel(1);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 1: // '\001'
			if(touchIndex == 3)
			{
				setFlag(10, true);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 2: // '\002'
			if(touchIndex == 1 && touchType == 35)
			{
				setTargetStep(0x99);
				return;
			}
			if(touchIndex == 1 && touchType == 16)
			{
				raiseMaxLevel(2);
				setFlag(3, true);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			} else
			{
				// Any touch other than index 1 on type 35 or 16 lands here, so this case never
				// falls out of the switch.
				setTargetStep(0x9a);
				return;
			}

		case 3: // '\003'
			if(touchIndex == 1)
			{
				if(touchType == 35)
				{
					setTargetStep(0x9e);
				}
				if(touchType == 36)
				{
					setTargetStep(0xa0);
				}
				if(touchType == 27)
				{
					setTouchMode(4, -1, -1, -1, -1);
					startTouchHold(50);
					setTargetStep(0xa4);
					return;
				}
			} else
			{
				// In state 3, any touch index other than 1 starts a selection of 39 instead of
				// stepping.
				beginSelection(39);
				return;
			}
			break;

		case 5: // '\005'
			setTouchMode(0, -1, -1, -1, -1);
			return;

		case 6: // '\006'
			if(touchType == 17)
			{
				setTargetStep(0xb2);
				return;
			}
			if(touchType == 18)
			{
				if(hasFlag(2) && hasFlag(1))
				{
					raiseMaxLevel(4);
				}
				setFlag(0, true);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 20: // '\024'
			if(touchIndex == 1 && touchType == 15)
			{
				setCapacity(50);
				// Flag 3, set by state 2 on type 16, narrows the range to 35..37 and adds a hold
				// of 30. Without it the range is 35..38 with no hold.
				if(hasFlag(3))
				{
					setTouchMode(2, 35, 37, 15, 107);
					startTouchHold(30);
					panCamera(58, 45);
				} else
				{
					setTouchMode(2, 35, 38, 15, 107);
					panCamera(58, 45);
				}
			}
			if(touchIndex == 1 && touchType == 45)
			{
				setTargetStep(0xb6);
			}
			if(touchIndex == 2)
			{
				setTargetStep(0xb5);
				setTouchMode(1, 45, -1, -1, -1);
				startTouchHold(30);
				return;
			}
			break;

		case 21: // '\025'
			if(touchIndex == 1 && touchType == 15)
			{
				setTargetStep(0xbe);
			}
			if(touchIndex == 4)
			{
				setTargetStep(0xc2);
			}
			if(touchIndex == 3)
			{
				beginSelection(16);
				return;
			}
			break;

		case 22: // '\026'
			if(touchIndex == 1 && touchType == 20)
			{
				setTargetStep(0xc9);
			}
			if(touchIndex == 1 && touchType == 17)
			{
				setTouchMode(1, 19, -1, -1, -1);
				startTouchHold(100);
				getTileAt(17, 15);
				setTargetStep(0xca);
			}
			if(touchIndex == 1 && touchType == 19)
			{
				beginSelection(21);
				getTileAt(19, 15);
				return;
			}
			break;

		case 23: // '\027'
			if(touchType == 16)
			{
				setTargetStep(0xcf);
			}
			if(touchType == 15)
			{
				setTouchMode(1, 16, -1, -1, -1);
				startTouchHold(100);
				setTargetStep(0xce);
				return;
			}
			break;

		case 24: // '\030'
			if(touchIndex == 1)
			{
				currentIndex = touchType;
				int rangeStart = 35;
				int rangeEnd = 41;
				// Maps the touched type to a range: 15 to 35..35, 16 to 36..36, 17 to 37..38, 18
				// to 39..40. Any other type keeps the default 35..41.
				switch(currentIndex)
				{
				case 15: // '\017'
					rangeStart = 35;
					rangeEnd = 35;
					break;

				case 16: // '\020'
					rangeStart = 36;
					rangeEnd = 36;
					break;

				case 17: // '\021'
					rangeStart = 37;
					rangeEnd = 38;
					break;

				case 18: // '\022'
					rangeStart = 39;
					rangeEnd = 40;
					break;
				}
				setTouchMode(2, rangeStart, rangeEnd, touchType, 108);
				startTouchHold(15);
				if(!hasFlag(2))
				{
					setCapacity(50);
				}
				setTargetStep(0xd2);
			}
			if(touchIndex == 2)
			{
				// Index 2 advances the target one type at a time through 18. After 18 it finishes
				// with step 0xd4.
				if(currentIndex < 18)
				{
					setTouchMode(1, currentIndex + 1, -1, -1, -1);
					startTouchHold(100);
					setTargetStep(0xd3);
				} else
				{
					setTargetStep(0xd4);
				}
				return;
			}
			break;

		case 25: // '\031'
			setTouchMode(0, -1, -1, -1, -1);
			return;

		case 26: // '\032'
			if(touchType == 17)
			{
				setTouchMode(1, 18, -1, -1, -1);
				startTouchHold(150);
				setTargetStep(0xdb);
			}
			if(touchType == 18)
			{
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 27: // '\033'
			// Types 15, 16 and 17 queue firstMarker, secondMarker and thirdMarker in turn and hand on to type + 1.
			// Type 18 also moves 58 to 19 and selects 40 and 41. Type 19 ends the sequence.
			if(touchType < 18)
			{
				if(touchType == 15)
				{
					setQueueEntry(firstMarker, (byte)4);
				}
				if(touchType == 16)
				{
					setQueueEntry(secondMarker, (byte)4);
				}
				if(touchType == 17)
				{
					setQueueEntry(thirdMarker, (byte)4);
				}
				setTouchMode(1, touchType + 1, -1, -1, -1);
				startTouchHold(75);
				setTargetStep(0xdf);
			} else
			if(touchType == 18)
			{
				setTouchMode(1, touchType + 1, -1, -1, -1);
				startTouchHold(75);
				panCamera(58, 19);
				selectTile(40);
				selectTile(41);
			} else
			if(touchType == 19)
			{
				setTouchMode(0, -1, -1, -1, -1);
			}
			// Runs after the queue entry and target step above, so type 15 also prepares the queue
			// for 35..39.
			if(touchType == 15)
			{
				prepareQueue(35, 39);
				return;
			}
			break;

		case 30: // '\036'
			if(touchIndex == 1)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(70);
				setTargetStep(0xe2);
			}
			if(touchIndex == 3)
			{
				setTargetStep(0xe4);
				return;
			}
			break;

		case 31: // '\037'
			if(touchIndex == 1)
			{
				// Both branches go to step 0xe7. A groupSize value of 6 or more for currentPlayer
				// only adds chainFlag.
				if(groupSize[currentPlayer] < 6)
				{
					setTargetStep(0xe7);
				} else
				{
					chainFlag = true;
					setTargetStep(0xe7);
				}
			}
			if(touchIndex == 2)
			{
				if(touchType == 35)
				{
					// Once the drop was called (secondaryTriggered), this applies directly the same
					// setup that code 234 in processKey applies (36, 36, 16, 109, hold 20,
					// stopSpawner), skipping step 0xea.
					if(secondaryTriggered)
					{
						setTouchMode(2, 36, 36, 16, 109);
						startTouchHold(20);
						stopSpawner();
						return;
					} else
					{
						setTargetStep(0xea);
						return;
					}
				}
				if(touchType == 36)
				{
					setTargetStep(0xe9);
					return;
				} else
				{
					setTargetStep(0xeb);
					return;
				}
			}
			break;

		case 32: // ' '
			if(touchType == 15)
			{
				setTouchMode(1, 16, -1, -1, -1);
				setTargetStep(0xee);
			}
			if(touchType == 16)
			{
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 33: // '!'
			if(touchIndex == 1 && touchType == 15)
			{
				setCapacity(75);
				setTouchMode(2, 35, 36, 15, 110);
				startTouchHold(30);
				setTargetStep(0xf4);
			}
			if(touchIndex == 2)
			{
				setTargetStep(0xf5);
				return;
			}
			break;

		case 34: // '"'
			if(touchIndex == 1)
			{
				if(touchType == 35)
				{
					setTouchMode(2, 15, 19, 35, 107);
					startTouchHold(30);
					panCamera(58, 15);
					return;
				} else
				{
					setTouchMode(0, -1, -1, -1, -1);
					return;
				}
			} else
			{
				// In state 34, any touch index other than 1 always goes to step 0xfa.
				setTouchMode(1, 38, -1, -1, -1);
				startTouchHold(150);
				setTargetStep(0xfa);
				return;
			}

		case 35: // '#'
			if(touchType == 35)
			{
				setTargetStep(0xfe);
			} else
			{
				setTargetStep(0x101);
			}
			break;

		case 36: // '$'
			if(touchIndex == 3)
			{
				setTargetStep(0x105);
				return;
			}
			break;

		case 37: // '%'
			if(touchType < 37)
			{
				if(touchType == 35)
				{
					setQueueEntry(firstMarker, (byte)4);
				}
				if(touchType == 36)
				{
					setQueueEntry(secondMarker, (byte)4);
				}
				if(touchType == 37)
				{
					setQueueEntry(thirdMarker, (byte)4);
				}
				setTargetStep(0x109);
				return;
			} else
			{
				setTargetStep(0x10a);
				return;
			}
		}
	}

    public static byte[][] dataBlocks;
    private static boolean frameDrawn;
    public static int coinSlots;
    public static boolean inputLocked;
    public static boolean menuVisible;
    public static int offsetStep;
    public static int scrollPos;

    public static final void handleKey(int scene, int objectId, int verb) {
        // Object 56 while gameLost always goes to step 267, whatever the scene.
        if (gameLost && objectId == 56) {
            AppTHQswcw.setTargetStep(267);
            return;
        }
        // Most scenes react only to verb 3. Scene 31 reacts only to verb 1 while chainFlag is
        // clear, and scenes 2 and 6 react only to object 56.
        switch (scene) {
            case 0: {
                // In scene 0, every verb except 3 moves instead.
                if (verb != 3) {
                    AppTHQswcw.panCamera(22, 58);
                    return;
                }
                AppTHQswcw.setTargetStep(129);
                return;
            }
            case 34: {
                if (verb != 3) return;
                AppTHQswcw.setTouchMode(1, 35, -1, -1, -1);
                AppTHQswcw.startTouchHold(150);
                AppTHQswcw.setTargetStep(247);
                return;
            }
            case 37: {
                AppTHQswcw.setTargetStep(262);
                return;
            }
            case 36: {
                AppTHQswcw.setTargetStep(260);
                return;
            }
            case 31: {
                if (verb != 1 || chainFlag) return;
                AppTHQswcw.setTargetStep(232);
                return;
            }
            case 32: {
                AppTHQswcw.setTargetStep(236);
                return;
            }
            case 30: {
                if (verb != 3) return;
                AppTHQswcw.panCamera(58, 15);
                return;
            }
            case 20: {
                if (verb != 3) return;
                AppTHQswcw.setTargetStep(179);
                return;
            }
            case 4: {
                if (verb != 3) return;
                AppTHQswcw.setTargetStep(165);
                return;
            }
            case 2:
            case 6: {
                if (objectId != 56) return;
                AppTHQswcw.setTargetStep(267);
            }
        }
    }

    public static final void onAction(int scene, int objectId) {
        // When nonzero, the picked object is cleared after the switch. Cases that clear tiles
        // themselves or must keep the object set this to 0.
        int removeObject = 1;
        switch (scene) {
            case 0: {
                if (objectId == 20) {
                    AppTHQswcw.pushUndo(133);
                }
                if (objectId == 21) {
                    AppTHQswcw.pushUndo(132);
                }
                if (objectId == 23) {
                    AppTHQswcw.pushUndo(135);
                }
                if (objectId != 1) break;
                AppTHQswcw.pushUndo(131);
                // The second entry is added only when getMaxLevel() is at least 1.
                if (AppTHQswcw.getMaxLevel() < 1) break;
                AppTHQswcw.pushUndo(134);
                break;
            }
            case 1: {
                if (objectId == 1) {
                    AppTHQswcw.pushUndo(134);
                }
                if (objectId != 15 && objectId != 16 && objectId != 17) break;
                // Objects 15, 16 and 17 are cleared together here, so the single clear at the end
                // is skipped.
                removeObject = 0;
                AppTHQswcw.clearTiles(15);
                AppTHQswcw.clearTiles(16);
                AppTHQswcw.clearTiles(17);
                AppTHQswcw.pushUndo(136);
                break;
            }
            case 4: {
                if (objectId == 36) {
                    AppTHQswcw.setHasPending(true);
                    AppTHQswcw.setTargetStep(166);
                }
                if (objectId != 30) break;
                if (AppTHQswcw.hasFlag(12)) break;
                AppTHQswcw.pushUndo(144);
                AppTHQswcw.setFlag(12, true);
                break;
            }
            case 6: {
                if (objectId == 35 || objectId == 36 || objectId == 37) {
                    // This counts picks of 35 to 37. The third pick sets chainFlag and goes to
                    // step 175; earlier picks go to step 174.
                    ++AppTHQswcw.currentIndex;
                    if (objectId == 35) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.firstMarker, (byte)4);
                    }
                    if (objectId == 36) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.secondMarker, (byte)4);
                    }
                    if (objectId == 37) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.thirdMarker, (byte)4);
                    }
                    if (AppTHQswcw.currentIndex == 3) {
                        chainFlag = true;
                        AppTHQswcw.setTargetStep(175);
                    } else {
                        AppTHQswcw.setTargetStep(174);
                    }
                }
                if (objectId != 27) break;
                if (chainFlag) {
                    AppTHQswcw.panCamera(58, 16);
                    break;
                }
                AppTHQswcw.setTargetStep(177);
                break;
            }
            case 22: {
                // Picking 15 also removes 16. Any object other than 15 and 39 also removes 15, in
                // addition to the picked object itself.
                if (objectId == 15) {
                    AppTHQswcw.setTargetStep(197);
                    AppTHQswcw.clearTiles(16);
                    break;
                }
                if (objectId == 39) {
                    AppTHQswcw.pushUndo(140);
                    break;
                }
                AppTHQswcw.setTargetStep(198);
                AppTHQswcw.clearTiles(15);
                break;
            }
            case 21: {
                // Picks count only while chainFlag is set. Each pick zeroes its queue entry, and
                // further picks are asked for until currentIndex reaches 4. Without chainFlag, the
                // object is kept.
                if (objectId >= 35 && objectId <= 38 && chainFlag) {
                    ++AppTHQswcw.currentIndex;
                    AppTHQswcw.freeSpawnPoint(objectId);
                    if (objectId == 35) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.firstMarker, (byte)0);
                    }
                    if (objectId == 36) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.secondMarker, (byte)0);
                    }
                    if (objectId == 37) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.thirdMarker, (byte)0);
                    }
                    if (objectId == 38) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.fourthMarker, (byte)0);
                    }
                    if (AppTHQswcw.currentIndex < 4) {
                        AppTHQswcw.setTargetStep(193);
                        break;
                    }
                    AppTHQswcw.setHasPending(true);
                    break;
                }
                if (chainFlag) break;
                removeObject = 0;
                break;
            }
            case 35: {
                if (objectId != 30) break;
                if (!AppTHQswcw.hasFlag(12)) {
                    AppTHQswcw.pushUndo(144);
                    AppTHQswcw.setFlag(12, true);
                }
                AppTHQswcw.setTargetStep(252);
                break;
            }
            case 27: {
                if (objectId != 40 && objectId != 41) break;
                AppTHQswcw.playEffect(2000);

                // Both 40 and 41 are cleared here, so the clear at the end is skipped.
                comboArmed = true;
                AppTHQswcw.panCamera(58, 17);
                AppTHQswcw.clearTiles(40);
                AppTHQswcw.clearTiles(41);
                removeObject = 0;
                break;
            }
            case 26: {
                if (objectId != 16) break;
                AppTHQswcw.setTouchMode(1, 18, -1, -1, -1);
                AppTHQswcw.startTouchHold(150);
                AppTHQswcw.setTargetStep(217);
                chainFlag = true;
                break;
            }
            case 34: {
                if (objectId != 36) break;
                AppTHQswcw.setTargetStep(248);
                break;
            }
            case 30: {
                if (objectId == 35) {
                    AppTHQswcw.setHasPending(true);
                }
                if (objectId != 36) break;
                AppTHQswcw.panCamera(58, 28);
                break;
            }
            case 33: {
                if (objectId != 37) break;
                AppTHQswcw.pushUndo(142);
            }
        }
        if (removeObject != 0) {
            AppTHQswcw.clearTiles(objectId);
        }
    }

    // Fixed-point values carry 12 fractional bits.
    public static final int fromFixed(int value) {
        // The arithmetic shift rounds toward negative infinity, so fromFixed(-1) is -1, not 0.
        return value >> 12;
    }

    // Centres the board on the 128x160 screen when it is smaller than the screen.
    public static final void layoutBoard() {
        int size;
        if ((size = AppTHQswcw.mapWidth * 12) < 128) {
            // barWidth gets the left margin and barHeight the board width, at 12 pixels per cell.
            // For example, mapWidth 8 gives 96 pixels and a margin of 16. Boards of 11 or more
            // cells fill the full 128.
            barWidth = 0 + ((128 - size) >> 1);
            barHeight = size;
        } else {
            barWidth = 0;
            barHeight = 128;
        }
        if ((size = AppTHQswcw.mapHeight * 12) < 160) {
            // The same applies to height against 160: barX is the top margin and barY the height.
            // For example, mapHeight 10 gives 120 pixels and a margin of 20.
            barX = 0 + ((160 - size) >> 1);
            barY = size;
        } else {
            barX = 0;
            barY = 160;
        }
        // These are fixed-point copies of the board's pixel width and height.
        barValue = AppTHQswcw.toFixed(barHeight);
        barMax = AppTHQswcw.toFixed(barY);
    }

    public static final void markTile(int index, int start, int count) {
        AppTHQswcw.checkIndex = index;
        AppTHQswcw.listStart = start;
        bgIndex = currentTick;
        AppTHQswcw.listCount = count;
    }

    // Applies the stored tap two ticks after it was recorded.
    public static final void flushPendingTap() {
        // This fires only on exactly the second tick after the tap was recorded. If it is not
        // called on that tick, the tap is never applied.
        if (currentTick - bgIndex == 2) {
            AppTHQswcw.setCell(AppTHQswcw.checkIndex, AppTHQswcw.listStart, (byte)AppTHQswcw.listCount, true);
            bgIndex = -1;
        }
    }

    public static final void renderBoard(int viewX, int viewY) {
        Graphics graphics = AppTHQswcw.screenGraphics;
        AppTHQswcw.sortDrawOrder();
        int slot = 48;
        // Slots are drawn from 47 down to 0. Entries below 32 are board cells; the rest are items,
        // indexed by value minus 32.
        while (--slot >= 0) {
            int cell;
            if ((cell = drawOrder[slot]) < 32) {
                // -128 in unitState marks an empty cell. While flagSet is true, the active unit is
                // left out.
                if (unitState[cell] == -128 || flagSet && cell == activeUnit) {
                    continue;
                }
                byte type = unitGroup[cell];
                byte kind = groupType[type];
                boolean showTargetBeam = AppTHQswcw.hasFlag(type, 2);
                boolean showSourceBeam = AppTHQswcw.hasFlag(type, 1);
                int posX = positionX[cell];
                int posY = positionY[cell];
                int tileX = AppTHQswcw.toCell(posX);
                int tileY = AppTHQswcw.toCell(posY);
                int screenX = AppTHQswcw.fromFixed(posX) - viewX;
                int screenY = AppTHQswcw.fromFixed(posY) - viewY;
                boolean raised = AppTHQswcw.hasUnitFlag(cell, 2);
                boolean hidden = AppTHQswcw.hasUnitFlag(cell, 8);
                // Raised cells sit 4 pixels higher, and kind 3 sits another 11 higher. This lift
                // applies to the shadow, the sprite and the marker alike.
                int lift = raised ? -4 : 0;
                if (kind == 3) {
                    lift -= 11;
                }
                int age = currentTick - unitFlagTime[cell];
                if (kind != 3) {
                    AppTHQswcw.drawSprite(graphics, 31, screenX, screenY + lift);
                }
                // The results come back through fadeLevel, spriteFrameCount, spriteDirections and spriteFrameDelay. They
                // must be read before chooseCellSprite runs again.
                AppTHQswcw.chooseCellSprite(type, cell, age, raised, hidden, !autoAim && !autoMode && AppTHQswcw.hasUnitFlag(cell, 1) && !AppTHQswcw.hasFlag(type, 32));
                int sprite = fadeLevel;
                int frameCount = spriteFrameCount;
                int directions = spriteDirections;
                int frameDelay = spriteFrameDelay;
                // A sprite of -1 skips all sprite drawing, but the pulses, block and marker below
                // still run.
                if (sprite != -1) {
                    // Even cells run one tick ahead, so units on sprite 33 in even and odd cells
                    // show different frames.
                    if (sprite == 33 && (cell & 1) == 0) {
                        ++age;
                    }
                    // For kind 1 and 4 types with type flag 1, the facing comes from the type's
                    // cellFrameBase rather than the unit's own direction.
                    int direction = AppTHQswcw.hasFlag(type, 1) && (kind == 1 || kind == 4) ? cellFrameBase[type] : unitHeading[cell];
                    int framesPerDirection = frameCount / directions;
                    // Example: sprite 33 has 32 frames over 8 directions, so 4 per direction. With
                    // age 10, delay 2 and direction 128, the frame is 10/2%4 = 1 plus
                    // 4*scaleFrame(8,128) = 4*2, giving 9.
                    int frame = age / frameDelay % framesPerDirection + framesPerDirection * AppTHQswcw.scaleFrame(directions, direction);
                    int spriteY = screenY + lift - AppTHQswcw.fromFixed(unitLift[cell]);
                    AppTHQswcw.drawFrameAt(graphics, sprite, screenX, spriteY, frame);
                    if (kind == 2) {
                        if (!AppTHQswcw.hasFlag(type, 32) && AppTHQswcw.hasFlag(type, 16)) {
                            // The spark count grows with the time since groupFlagTime. That time
                            // is clamped to 0..10, doubled and divided by 10, giving 0, 1 or 2;
                            // for example, 5 ticks give 1, and 10 or more give 2.
                            int sparks = (AppTHQswcw.clamp(currentTick - groupFlagTime[type], 0, 10) << 1) / 10;
                            while (--sparks >= 0) {
                                AppTHQswcw.drawFrameAt(graphics, 44, screenX, spriteY, currentTick & 1);
                            }
                        }
                    } else if (kind == 3) {
                        int aimX;
                        int aimY;
                        int aimFrame;
                        if (activeUnit != -128 && !AppTHQswcw.hasFlag(type, 32)) {
                            aimX = positionX[activeUnit];
                            aimY = positionY[activeUnit];
                            aimFrame = AppTHQswcw.scaleFrame(8, cellFrameBase[type]);
                        } else {
                            // With no aim target, 49152 is 12 in 12-bit fixed point, so the line
                            // points 12 pixels to the right at the same height.
                            aimX = posX + 49152;
                            aimY = posY;
                            aimFrame = AppTHQswcw.scaleFrame(8, 0);
                        }
                        int aimScreenX = AppTHQswcw.fromFixed(aimX) - viewX;
                        int aimScreenY = AppTHQswcw.fromFixed(aimY) - viewY;
                        // The barrel end moves down 2 pixels per animation frame.
                        int barrelY = spriteY - 4 + (frame << 1);
                        AppTHQswcw.saveOuterClip(graphics);
                        // The 24x24 clip around the barrel limits the aim lines to a short stub
                        // near the unit. saveOuterClip and restoreOuterClip must stay paired
                        // around it.
                        AppTHQswcw.setClipRect(graphics, screenX - 12, barrelY - 12, 24, 24);
                        AppTHQswcw.setColor(graphics, 9078657);
                        AppTHQswcw.drawClippedLine(graphics, screenX - 1, barrelY, aimScreenX, aimScreenY);
                        AppTHQswcw.drawClippedLine(graphics, screenX, barrelY, aimScreenX, aimScreenY);
                        AppTHQswcw.setColor(graphics, 1118481);
                        AppTHQswcw.drawClippedLine(graphics, screenX + 1, barrelY, aimScreenX, aimScreenY);
                        AppTHQswcw.restoreOuterClip(graphics);
                        AppTHQswcw.drawFrameAt(graphics, 47, screenX, spriteY + frame * 3, aimFrame);
                        // Overlay sprite 48 is only drawn for aim frames 0 to 4.
                        if (aimFrame >= 0 && aimFrame < 5) {
                            AppTHQswcw.drawFrameAt(graphics, 48, screenX, spriteY + frame * 3, aimFrame);
                        }
                    }
                    if (AppTHQswcw.hasFlag(type, 32)) {
                        // Lightning bolt made of jittered line segments.
                        AppTHQswcw.setRandomState(posX * posY + currentTick);
                        int spreadX = 5 - (AppTHQswcw.nextRandom() % 5 >> 4);
                        int spreadY = 16 - ((AppTHQswcw.nextRandom() & 0xf) >> 2);
                        int segments = 8;
                        int angle = 160;
                        int prevX = screenX + AppTHQswcw.nextRandom() % 3;
                        int prevY = spriteY + (spreadY >> 2) + AppTHQswcw.nextRandom() % 3 - (spreadY >> 2);
                        while (--segments >= 0) {
                            int boltX = screenX + AppTHQswcw.cosMul(angle, AppTHQswcw.cosMul(AppTHQswcw.sinMul((currentTick << 5) + (cell << 6), 512), spreadX >> 1));
                            int boltY = spriteY + AppTHQswcw.sinMul(angle, spreadY >> 1) - (spreadY >> 1);
                            int nextX = boltX + AppTHQswcw.nextRandom() % 3;
                            int nextY = boltY + AppTHQswcw.nextRandom() % 3;
                            AppTHQswcw.setColor(graphics, 64511);
                            AppTHQswcw.drawClippedLine(graphics, prevX, prevY, nextX, nextY);
                            AppTHQswcw.setColor(graphics, 15658734);
                            AppTHQswcw.drawClippedLine(graphics, prevX - 1, prevY, nextX - 1, nextY);
                            prevX = nextX;
                            prevY = nextY;
                            // Eight segments spaced 32 apart sweep the angle from 160 to 384.
                            angle += 32;
                        }
                        int sparks = 4;
                        AppTHQswcw.setColor(graphics, AppTHQswcw.lerpColor(15658734, 64511, AppTHQswcw.nextRandom() & 0xff));
                        while (--sparks >= 0) {
                            int seed = AppTHQswcw.nextRandom();
                            int sparkX = AppTHQswcw.cosMul(seed, spreadX >> 1);
                            int sparkY = AppTHQswcw.sinMul(seed, spreadY >> 1);
                            AppTHQswcw.drawClippedLine(graphics, screenX + sparkX, spriteY - 5 + sparkY, screenX + (sparkX - 1 + AppTHQswcw.nextRandom() % 3), spriteY - 5 + (sparkY - 1 + AppTHQswcw.nextRandom() % 3));
                        }
                    }
                }
                if (!hidden && !AppTHQswcw.isAnyMenuOpen()) {
                    // The seed depends only on currentTick, so every cell drawn in one tick starts
                    // its beams from the same seed.
                    SeededRandom.random.setSeed(currentTick);
                    if (showTargetBeam) {
                        AppTHQswcw.drawCellPulse(graphics, viewX, viewY, screenX, screenY, cell, true, false);
                    }
                    if (showSourceBeam) {
                        AppTHQswcw.drawCellPulse(graphics, viewX, viewY, screenX, screenY, cell, false, true);
                    }
                }
                AppTHQswcw.drawWallsAround(graphics, tileX, tileY, AppTHQswcw.fromFixed(AppTHQswcw.tileToPixel(tileX)) - viewX, AppTHQswcw.fromFixed(AppTHQswcw.tileToPixel(tileY)) - viewY, screenX, screenY, 16, raised, type == currentPlayer);
                if (cell == activeUnit) {
                    // The active unit's marker sits 17 pixels above the sprite's anchor and uses
                    // burnTime as its frame.
                    AppTHQswcw.drawFrameAt(graphics, 30, screenX, screenY + lift - AppTHQswcw.fromFixed(unitLift[cell]) - 17, burnTime);
                }
                continue;
            }
            int item = cell - 32;
            byte itemType;
            // -128 marks an empty item slot.
            if ((itemType = markerTypes[item]) != -128) {
                int posX = positionX[cell];
                int posY = positionY[cell];
                int screenX = AppTHQswcw.fromFixed(posX) - viewX;
                int screenY = AppTHQswcw.fromFixed(posY) - viewY;
                int sprite;
                if ((sprite = itemSprite[item]) != -1) {
                    if (sprite == 15) {
                        AppTHQswcw.drawSprite(graphics, sprite, screenX, screenY);
                        // Type 4 items on sprite 15 blink overlay 16, on for 4 ticks and off for
                        // 4.
                        if (markerTypes[item] == 4 && (currentTick & 7) < 4) {
                            AppTHQswcw.drawFrameAt(graphics, 16, screenX, screenY, 0);
                        }
                        continue;
                    }
                    if (sprite != 61 && sprite != 62) {
                        if (sprite == 56) {
                            AppTHQswcw.drawFrameAt(graphics, sprite, screenX, screenY, 0);
                            continue;
                        }
                        // Animated items advance one frame every two ticks.
                        AppTHQswcw.drawFrameAt(graphics, sprite, screenX, screenY, currentTick >> 1);
                        continue;
                    }
                    // Sprites 61 and 62 get their shadow shifted 3 pixels left or right
                    // respectively.
                    AppTHQswcw.drawSprite(graphics, 31, screenX + (sprite == 61 ? -3 : 3), screenY);
                    AppTHQswcw.drawFrameAt(graphics, sprite, screenX, screenY, currentTick >> 1);
                    continue;
                }
                // Items with no sprite and of type 1 to 3 are drawn as a pulsing outline. Type 1
                // is left out when objectiveType is 2.
                if (itemType >= 1 && itemType <= 3 && (itemType != 1 || objectiveType != 2)) {
                    int pulse = currentTick % 12;
                    AppTHQswcw.setColor(graphics, itemType == 2 && objectiveType == 2 ? 65280 : (itemType == 3 ? 16767543 : 65535));
                    int maxSize = itemType == 2 ? 24 : 12;
                    // pulse runs 0..11, so the angle runs 0 to 117, since (11<<7)/12 = 117. Height
                    // is 7/8 of width; for example, width 24 gives height 21.
                    int width = AppTHQswcw.sinMul((pulse << 7) / 12, maxSize);
                    int height = width * 7 >> 3;
                    AppTHQswcw.drawArcOutline(graphics, screenX - (width >> 1), screenY - (height >> 1), width, height);
                }
            }
        }
    }

    public static final int scaleFrame(int directions, int direction) {
        // Adding 32 rounds to the nearest step when directions is 8. Example: (128+32)*8 >> 9 = 2,
        // and direction 96 gives (128*8) >> 9 = 2 as well. The sum wraps at a full turn, so 480 to
        // 512 round to step 0.
        return (direction + 32 & 511) * directions >> 9;
    }

    public static final void drawCellPulse(Graphics graphics, int viewX, int viewY, int screenX, int screenY, int cell, boolean toTarget, boolean fromSource) {
        // -128 marks no current player. No beams are drawn while a menu is open.
        if (currentPlayer == -128 || AppTHQswcw.isAnyMenuOpen()) {
            return;
        }
        byte range = groupSize[currentPlayer];
        // A target beam is drawn only while the cell's strength is below the current player's
        // range.
        if (toTarget && formationSlot[cell] >= range) {
            return;
        }
        int lift = groupType[unitGroup[cell]] == 3 ? -14 : -6;
        int target = activeUnit;
        // The beam's end cell is found by following the unitNext chain from activeUnit for
        // randomMod(range) steps. The chain must stay linked for that many steps.
        int steps = AppTHQswcw.randomMod(range);
        while (--steps >= 0) {
            target = unitNext[target];
        }
        int targetX = positionX[target];
        int targetY = positionY[target];
        int endX = AppTHQswcw.fromFixed(targetX) - viewX;
        int endY = AppTHQswcw.fromFixed(targetY) - viewY + lift;
        int startY = screenY + lift;
        int step = 1 + (currentTick + cell * 3) % 5;
        AppTHQswcw.saveOuterClip(graphics);
        if (toTarget) {
            // step cycles 1 to 5 with the tick and is staggered by cell*3. This 5x5 clip window
            // therefore slides from one fifth of the way out from the target (step 1) to the cell
            // itself (step 5), then jumps back. Only the part of the beam inside the window is
            // drawn.
            AppTHQswcw.setClipRect(graphics, endX + step * (screenX - endX) / 5 - 2, endY + step * (startY - endY) / 5 - 2, 5, 5);
            AppTHQswcw.setColor(graphics, 39423);
            AppTHQswcw.drawClippedLine(graphics, screenX - 1, startY, endX - 1, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY - 1, endX, endY - 1);
            AppTHQswcw.drawClippedLine(graphics, screenX + 2, startY, endX + 2, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY + 2, endX, endY + 2);
            AppTHQswcw.setColor(graphics, 52479);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY, endX, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX + 1, startY, endX + 1, endY);
            AppTHQswcw.setColor(graphics, 16777215);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY + 1, endX, endY + 1);
        } else if (fromSource) {
            // This window moves the other way, from 2/7 to 6/7 of the way from the cell toward the
            // target, so it never sits on either end.
            AppTHQswcw.setClipRect(graphics, screenX + (step + 1) * (endX - screenX) / 7 - 2, startY + (step + 1) * (endY - startY) / 7 - 2, 5, 5);
            AppTHQswcw.setColor(graphics, 16729156);
            AppTHQswcw.drawClippedLine(graphics, screenX - 1, startY, endX - 1, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY - 1, endX, endY - 1);
            AppTHQswcw.drawClippedLine(graphics, screenX + 2, startY, endX + 2, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY + 2, endX, endY + 2);
            AppTHQswcw.setColor(graphics, 16746632);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY, endX, endY);
            AppTHQswcw.setColor(graphics, 16772846);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY + 1, endX, endY + 1);
        }
        AppTHQswcw.restoreOuterClip(graphics);
        AppTHQswcw.requestRepaint(false);
        return;
    }

    public static final boolean inHitBox(int x, int y) {
        // Bounds are inclusive on all four sides.
        if (x >= hitLeft && x <= hitRight && y >= barColor && y <= hitBottom) {
            return true;
        }
        return false;
    }

    public static final void chooseCellSprite(int type, int cell, int age, boolean raised, boolean hidden, boolean active) {
        int sprite = -1;
        int frames = -1;
        int directions = -1;
        // frameDelay divides age in renderBoard, so it must stay positive.
        int frameDelay = 2;
        byte kind;
        if ((kind = groupType[type]) == 0) {
            // For a type with flag 64, the cell after activeUnit in the unitNext chain gets its
            // own sprite.
            if (AppTHQswcw.hasFlag(type, 64) && cell == unitNext[activeUnit]) {
                if (active) {
                    sprite = 54;
                    frames = 32;
                } else {
                    sprite = 52;
                    frames = 8;
                }
                directions = 8;
            } else {
                boolean moving = AppTHQswcw.hasUnitFlag(cell, 4);
                // Branch order sets priority, so hidden beats every other kind 0 state.
                if (hidden) {
                    sprite = 32;
                    frames = 8;
                } else if (AppTHQswcw.hasUnitFlag(cell, 32)) {
                    sprite = 36;
                    frames = 56;
                } else if (cell == activeUnit && moving && !raised && active && (AppTHQswcw.getPressedDirection(false) | 0) == 0 && AppTHQswcw.getStateId() == 1) {
                    // The first two ticks still show sprite 32.
                    if (age >= 2) {
                        sprite = 35;
                        frames = 8;
                    } else {
                        sprite = 32;
                        frames = 8;
                    }
                } else if (raised && active) {
                    sprite = 34;
                    frames = 48;
                } else if (moving && !active) {
                    sprite = 35;
                    frames = 8;
                } else if (active || cell == activeUnit && attackMissed) {
                    sprite = 33;
                    frames = 32;
                } else {
                    sprite = 32;
                    frames = 8;
                }
                directions = 8;
            }
        } else if (kind == 1) {
            if (hidden || !active) {
                sprite = 37;
                frames = 4;
            } else {
                sprite = 38;
                frames = 16;
            }
            directions = 4;
        } else if (kind == 2) {
            int elapsed = currentTick - groupFlagTime[type];
            boolean charging = AppTHQswcw.hasFlag(type, 16);
            if (AppTHQswcw.hasFlag(type, 32)) {
                sprite = 39;
                frames = 8;
            } else if (charging) {
                if (elapsed < 4) {
                    sprite = 41;
                    frames = 16;
                } else {
                    sprite = 43;
                    frames = 64;
                    frameDelay = 1;
                }
            } else if (elapsed < 4) {
                sprite = 42;
                frames = 16;
            } else {
                sprite = 40;
                frames = 32;
                frameDelay = 2;
            }
            directions = 8;
        } else if (kind == 3) {
            if (active) {
                sprite = 45;
                frames = 3;
            } else {
                sprite = 46;
                frames = 1;
            }
            frameDelay = 2;
            // There is only one direction, so the facing is ignored.
            directions = 1;
        } else if (kind == 4) {
            if (AppTHQswcw.hasFlag(type, 16)) {
                sprite = 51;
                frames = 16;
                frameDelay = 1;
            } else if (active) {
                sprite = 50;
                // 13 frames over 4 directions gives 3 frames per direction under integer division.
                frames = 13;
                frameDelay = 2;
            } else {
                sprite = 49;
                frames = 4;
                frameDelay = 2;
            }
            directions = 4;
        } else if (kind == 5) {
            sprite = 52;
            frames = 8;
            directions = 8;
        }
        AppTHQswcw.fadeLevel = sprite;
        AppTHQswcw.spriteFrameCount = frames;
        AppTHQswcw.spriteDirections = directions;
        AppTHQswcw.spriteFrameDelay = frameDelay;
    }

    // Draws two parallax layers that scroll with scrollPos.
    public static void drawBackdrop(int offset, int columns, int columnWidth) {
        int nearOffset = offset << 2;
        int nearSpan = columns * columnWidth << 2;
        int scroll = AppTHQswcw.scrollPos;
        // This layer moves at half of scrollPos and wraps every nearSpan+160 pixels, shifted left
        // by 16+nearSpan. For example, columns 2 and width 10 give nearSpan 80 and a 240-pixel
        // period.
        AppTHQswcw.drawScrolling(3, 4, 32, nearOffset + (scroll >> 1) % (nearSpan + 128 + 32) - 16 - nearSpan, 79 + AppTHQswcw.sinMul(currentTick / 5 + 123123, 3));
        int farOffset = nearOffset << 1;
        int farSpan = nearSpan << 1;
        // This layer moves at twice scrollPos with a fixed 3123 phase and wraps every farSpan+224
        // pixels, shifted left by 48+farSpan.
        AppTHQswcw.drawScrolling(5, 5, 48, farOffset + ((scroll << 1) + 3123) % (farSpan + 128 + 96) - 48 - farSpan, 79 + AppTHQswcw.sinMul(currentTick / 30 + 666, 22));
        AppTHQswcw.requestRepaint(true);
    }

    // A layer is only drawn once it has scrolled fully off screen at least once.
    public static final void drawScrolling(int layer, int sprite, int width, int x, int y) {
        boolean visible;
        // -width >> 1 parses as (-width) >> 1. For width 32, the layer unlocks at x <= -16 or x >=
        // 144, and only once scrollPos reaches 32.
        if (!(visible = AppTHQswcw.hasFlagBit(layer)) && scrollPos >= 32 && (x <= -width >> 1 || x >= 128 + (width >> 1))) {
            // The bit stays set, so the layer keeps drawing until clearFlagBits.
            AppTHQswcw.setFlagBit(layer);
            visible = true;
        }
        if (!visible) {
            return;
        }
        AppTHQswcw.drawSprite(screenGraphics, sprite, x, y);
    }

    public static final void clearFlagBits() {
        flagBits = 0;
    }

    public static final void setFlagBit(int bit) {
        // Java uses only the low 5 bits of the shift count, so bit 32 is the same as bit 0.
        flagBits |= 1 << bit;
    }

    public static final boolean hasFlagBit(int bit) {
        if ((flagBits & 1 << bit) != 0) {
            return true;
        }
        return false;
    }

    public static final int stepTowardSmooth(int start, int target, int current, int max) {
        int progress = AppTHQswcw.min(current, max);
        int delta;
        int distance = AppTHQswcw.abs(delta = target - start);
        // progress is capped at max, and max must be nonzero. The angle sweeps 384 to 640 as
        // progress goes from 0 to max, and the sum is halved.
        return start + (AppTHQswcw.signum(delta) * (AppTHQswcw.sinMul(384 + (progress << 8) / max, distance) + distance) >> 1);
    }

    public static final int easeIn(int start, int target, int current, int max) {
        int progress = AppTHQswcw.min(current, max);
        int delta;
        int distance = AppTHQswcw.abs(delta = target - start);
        // This has the same shape, with the angle sweeping 384 to 512 and no halving.
        return start + AppTHQswcw.signum(delta) * (AppTHQswcw.sinMul(384 + (progress << 7) / max, distance) + distance);
    }

    public static final int stepTowardFast(int start, int target, int current, int max) {
        int progress = AppTHQswcw.min(current, max);
        int delta = target - start;
        // The angle here sweeps 0 to 128. The sign of target minus start sets the direction.
        return start + AppTHQswcw.sinMul((progress << 7) / max, AppTHQswcw.abs(delta)) * AppTHQswcw.signum(delta);
    }

   public static int baseValue = 70;
   public static int modeValue;
   private static final int[] flagTable = new int[16];
   private static int[] markers = {-1, -1, -1};
   private static final int[] dataTable = new int[377];
   public static final int[] lookupTable = new int[129];
   public static int index;
   public static int state;
   public static int subState;
   public static int mode;
   public static short[] shortTable;
   private static ScrollingText currentBlock;
   public static boolean enabled;
   public static int statusMode;
   public static boolean sessionFlag;
   public static int startX;
   public static int startY;
   public static int endX;
   public static int endY;
   public static int speedX;
   public static int speedY;
   private static int lastRow;
   private static int lastCol;
   private static int savedClipWidth;
   private static int savedClipHeight;
   private static int outerClipX;
   private static int outerClipY;
   private static int outerClipWidth;
   private static int outerClipHeight;
   public static int hoverY2;
   public static String fallbackText;

   public static final void ensureBuffer(int length, int startColor, int endColor) {
      // The gradient is rebuilt only when the length or either colour differs from the cached
      // values.
      if (bufferData == null || length != bufferLength || gradientStartColor != startColor || gradientEndColor != endColor) {
         bufferData = new int[length];
         bufferLength = length;
         gradientStartColor = startColor;
         gradientEndColor = endColor;
         fillGradient(startColor, endColor, bufferData);
      }
   }

   public static final void drawSegments(Graphics g, int x, int y, int width, int height, int topColor, int bottomColor) {
      // height must be at least 3, or bands is zero and the division below throws. A height of 53
      // gives 17 bands of 3 pixels and leaves the last 2 rows unfilled.
      int bands = height / 3;
      ensureBuffer(bands, topColor, bottomColor);
      int bandHeight = height / bands;

      for(int band = 0; band < bands; ++band) {
         setColor(g, bufferData[band]);
         fillRectIfValid(g, x, y + band * bandHeight, width, bandHeight);
      }
   }

   // Draws a triangle of lines that shrink by two pixels per step, along the side given by 'side'.
   public static void drawFallingSnow(Graphics g, int x, int y, int width, int height, int color, int side) {
      setColor(g, color);
      // Sides 1 and 4 draw horizontal lines starting at width - 1 long. Other sides draw vertical
      // lines starting at height - 1 long.
      int length = side != 1 && side != 4 ? height - 1 : width - 1;
      int step = 0;

      // A starting length of 4 gives lines of 4, 2 and 0, that is length / 2 + 1 lines.
      while(length >= 0) {
         // Sides 2 and 4 start at the near edge, while the others start at height - 1 and move
         // inward. The offset comes from height even for horizontal lines.
         int offset = side != 4 && side != 2 ? height - step - 1 : step;
         if (side != 1 && side != 4) {
            drawClippedLine(g, x + offset, y + step, x + offset, y + step + length);
         } else {
            drawClippedLine(g, x + step, y + offset, x + step + length, y + offset);
         }

         length -= 2;
         ++step;
      }
   }

   /**
    * There is a single saved slot, and a second save overwrites it. Nesting one level deeper uses
    * saveOuterClip, which has its own slot.
    */
   public static final void saveClip(Graphics g) {
      lastRow = g.getClipX();
      lastCol = g.getClipY();
      savedClipWidth = g.getClipWidth();
      savedClipHeight = g.getClipHeight();
   }

   public static final void restoreClip(Graphics g) {
      setClipRect(g, lastRow, lastCol, savedClipWidth, savedClipHeight);
   }

   public static final void saveOuterClip(Graphics g) {
      outerClipX = g.getClipX();
      outerClipY = g.getClipY();
      outerClipWidth = g.getClipWidth();
      outerClipHeight = g.getClipHeight();
   }

   public static final void restoreOuterClip(Graphics g) {
      setClipRect(g, outerClipX, outerClipY, outerClipWidth, outerClipHeight);
   }

   // Draws an edge marker pointing at a target outside the 128x160 screen.
   public static final void drawOffscreenMarker(int targetX, int targetY, int originX, int originY) {
      // The side edges are tried first, and a marker drawn there returns. Otherwise the top or
      // bottom edge is tried.
      if (targetX > 128) {
         int dx = targetX - originX;
         if (dx != 0) {
            int dy = originY - targetY;
            int edgeY;
            // This finds where the origin-to-target line crosses x = 128. Origin (64, 80) and
            // target (192, 16) give dx 128, dy 64 and edgeY 80 - 64 * 64 / 128 = 48.
            if ((edgeY = originY - dy * (128 - originX) / dx) >= 0 && edgeY < 160) {
               // Marker positions are clamped 3 pixels in from each edge.
               drawSprite(screenGraphics, 58, 125, clamp(edgeY, 3, 157));
               return;
            }
         }
      } else if (targetX < 0) {
         int dx = originX - targetX;
         if (dx != 0) {
            int dy = originY - targetY;
            int edgeY;
            if ((edgeY = originY - dy * originX / dx) >= 0 && edgeY < 160) {
               drawFrameAt(screenGraphics, 58, 3, clamp(edgeY, 3, 157), 2);
               return;
            }
         }
      }

      if (targetY < 0) {
         int dy = targetY - originY;
         if (dy != 0) {
            int edgeX = originX - (targetX - originX) * originY / dy;
            drawFrameAt(screenGraphics, 58, clamp(edgeX, 3, 125), 3, 3);
         }
      } else if (targetY > 160) {
         int dy = originY - targetY;
         if (dy != 0) {
            int edgeX = originX - (targetX - originX) * originY / dy;
            drawFrameAt(screenGraphics, 58, clamp(edgeX, 3, 125), 157, 1);
         }
      }
   }

   public static final void drawSpinner(Graphics g, int x, int y, int progress, int total, int size, int color) {
      int radius = 3 * size / 5;
      // total must not be zero.
      int scaled = sinMul((progress << 8) / total, radius);
      int ring = 4;

      while(--ring >= 0) {
         // Each of the four rings is 12 pixels narrower than the next. Small scaled values make
         // the widths zero or negative.
         int outerWidth = scaled - ring * 12;
         // An outerWidth of 64 gives one rect of 48 by 48 and one of 64 by 36, which together form
         // a cross.
         int innerWidth = outerWidth * 3 >> 2;
         int outerHeight = innerWidth * 3 >> 2;
         int innerHeight = outerWidth * 3 >> 2;
         setColor(g, color);
         fillRectIfValid(g, x - (outerWidth >> 1), y - (outerHeight >> 1), outerWidth, outerHeight);
         fillRectIfValid(g, x - (innerWidth >> 1), y - (innerHeight >> 1), innerWidth, innerHeight);
      }
   }

   public static boolean isSessionActive() {
      ScrollingText slot = getCurrentSlot();
      return slot == null ? false : ScrollingText.isScrolling();
   }

   public static final boolean drawMenuPanel(long panelRect, long firstRect, long secondRect, int offsetX, int offsetY, boolean active, boolean centerText, int maxLines) {
      ScrollingText slot;
      // With no current slot, nothing is drawn and false is returned.
      if ((slot = getCurrentSlot()) == null) {
         return false;
      } else {
         slot.centered = active;
         int x = unpackX(panelRect);
         int y = unpackY(panelRect);
         int width = unpackWidth(panelRect);
         int height = unpackHeight(panelRect);
         // % binds tighter than >>, so this is half of the height left over after whole lines. A
         // height of 40 with 12-pixel lines gives 2.
         int shift = height % getFontHeight(1) >> 1;
         int textHeight;
         if (centerText && (textHeight = breakLines(width, height, ScrollingText.getText(), maxLines, maxLines)) < height) {
            shift = height - textHeight >> 1;
         }

         int drawX = x;
         int drawY = y + shift + 0;
         int moved;
         // Only drawY can differ here, so the bounds are swapped only when the content is shifted
         // down.
         if ((moved = x == drawX && y == drawY && width == width && height == height ? 0 : 1) != 0) {
            slot.textArea = packRect(drawX, drawY, width, height);
         }

         // The slot draws at the shifted bounds. Its stored bounds are restored right after, so
         // the shift never persists.
         slot.draw(screenGraphics);
         if (moved != 0) {
            slot.textArea = packRect(x, y, width, height);
         }

         if (ScrollingText.isScrolling()) {
            drawPackedAt(firstRect, offsetX, offsetY);
            if (slot.mode != 2) {
               // Four copies offset one pixel in each direction, then a copy two pixels smaller at
               // (1, 1) in the second colour on top, give the shape an outline. Mode 2 skips the
               // outline.
               drawFallingSnow(screenGraphics, -1, 0, phase, clipHeight, 1118481, 4);
               drawFallingSnow(screenGraphics, 1, 0, phase, clipHeight, 1118481, 4);
               drawFallingSnow(screenGraphics, 0, -1, phase, clipHeight, 1118481, 4);
               drawFallingSnow(screenGraphics, 0, 1, phase, clipHeight, 1118481, 4);
               drawFallingSnow(screenGraphics, 1, 1, phase - 2, clipHeight - 2, 15658734, 4);
            }

            // Each drawPackedAt here is matched by a popClipRect, and the two must stay paired.
            popClipRect();
         }

         if (ScrollingText.isScrolledOff()) {
            drawPackedAt(secondRect, offsetX, offsetY + 0);
            if (slot.mode != 2) {
               drawFallingSnow(screenGraphics, -1, 0, phase, clipHeight, 1118481, 1);
               drawFallingSnow(screenGraphics, 1, 0, phase, clipHeight, 1118481, 1);
               drawFallingSnow(screenGraphics, 0, -1, phase, clipHeight, 1118481, 1);
               drawFallingSnow(screenGraphics, 0, 1, phase, clipHeight, 1118481, 1);
               drawFallingSnow(screenGraphics, 1, 1, phase - 2, clipHeight - 2, 15658734, 1);
            }

            popClipRect();
         }

         return true;
      }
   }

   public static String getStatusLine() {
      // Mode 4 uses message 21 with four numbers, and other modes use message 22 with two.
      return medal == 4 ? buildMessage(21, getString(33 + medal), intToString(score), intToString(bestScores[finishedStage]), intToString(animFrame), intToString(animDelay)) : buildMessage(22, getString(33 + medal), intToString(score), intToString(bestScores[finishedStage]), null, null);
   }

   public static String getTitleText() {
      return getString(122 + helpTopic);
   }

   public static String getAppNameAndVersion() {
      String name;
      // getAppProperty returns null for a missing attribute, and the built-in name and version are
      // used then. Message 116 takes the version first.
      if ((name = instance.getAppProperty("MIDlet-Name")) == null) {
         name = "Star Wars - The Clone Wars";
      }

      String version;
      if ((version = instance.getAppProperty("MIDlet-Version")) == null) {
         version = "1.0.50";
      }

      return buildMessage(116, version, name, null, null, null);
   }

   public static String getStatusLabel() {
      // Message 12 is used inside a row. At a row end it is 14 when the stage is 9 and not
      // locked, and 13 otherwise.
      return getString(isRowEnd(finishedLevel) ? (finishedStage == 9 && !allCleared ? 14 : 13) : 12);
   }

   public static String getLastMessage() {
      return unlockedText;
   }

   // The question after a lost level (screen 42): the mission's name and whether to try again.
   public static String getLevelLabel() {
      return buildMessage(28, getString(353 + findIndex(currentLevel)), null, null, null, null);
   }

   public static String getHelpLabel() {
      return buildMessage(9, getString(failReason == 0 ? 30 : 31), null, null, null, null);
   }

   public static String getScoreLabel() {
      int messageId = 10;
      if (isRowEnd(finishedLevel)) {
         int slot = findIndex(finishedLevel);
         // Message 11 is used only when the score is the best stored for that row's slot.
         if (score == bestScores[slot]) {
            messageId = 11;
         }
      }

      return buildMessage(messageId, intToString(score), null, null, null, null);
   }

   public static String getExitLabel() {
      return getString(29);
   }

   public static String getRankLabel() {
      return getString(268 + getCumulativeLength(stageInChapter));
   }

   public static void saveSelection() {
      savedIndex = getStatValue();
      refreshScene();
   }

   public static void commitSelection() {
      // Caps the saved index at getStatAlt before writing it back.
      setStatValue(min(savedIndex, getStatAlt()));
   }

   public static void captureState() {
      poisonTime = getStatValue();
      poisonDamage = getStatAlt();
   }

   public static void enableInput() {
      isAnimating = true;
   }

   public static void disableInput() {
      isAnimating = false;
   }

   public final void handleInput() {
      int stateId = getStateId();
      if (stateId == 7) {
         // A value of -1 marks the values as not yet captured, so they are read only once in state
         // 7.
         if (hitRadius == -1) {
            hitRadius = getStatValue();
            hoverY2 = getStatAlt();
         }

         incrementTick();
      } else if (stateId == 32) {
         ++repeatCount;
      } else {
         incrementTick();
      }

      int direction;
      int vertical;
      // Vertical input takes precedence over horizontal input in the same frame, and it clears
      // held keys.
      if ((vertical = dirY(direction = getPressedDirection(false))) != 0) {
         clearHeld();
         clearHeldBits();
         // A positive vertical direction posts key 69 only outside states 7 and 32 and when not
         // busy. In those cases nothing is posted, because the else branch accepts only negative
         // values.
         if (stateId != 7 && stateId != 32 && !isBusy && vertical > 0) {
            setPendingKey(69);
         } else if (vertical < 0) {
            setPendingKey(8);
         }

      } else {
         int horizontal = dirX(direction);
         int now = getTimeTicks();
         if (horizontal != 0) {
            this.scrollBy(horizontal, now);
            if (stateId == 13) {
               int rank = getCumulativeLength(stageInChapter);
               setRecord(bestScores[rank]);
            }
         }

         if (hudOffsetX != 0) {
            int elapsed;
            // Once the fade time has passed, the move is finalised and the offsets are cleared.
            // Before that, reloadTimer follows an angle running from 0 to 128 across the fade.
            if ((elapsed = now - fireRate) >= fadeDuration) {
               advanceSelection();
            } else {
               reloadTimer = sinMul((elapsed << 7) / fadeDuration, hudOffsetX);
            }

            requestRepaint(true);
         }

      }
   }

   public final void scrollBy(int delta, int now) {
      // getStatAlt serves as the item count. With zero items nothing scrolls, which also keeps
      // advanceSelection from taking a modulo by zero.
      if (getStatAlt() != 0) {
         ammoInClip = delta;
         clipSize = delta;
         advanceSelection();
         int spacing = measureSpacing();
         // The fade lasts at least 200 ticks, otherwise two ticks per pixel of spacing. Spacing 60
         // gives 200, and spacing 150 gives 300.
         fadeDuration = max(200, 200 * spacing / 100);
         hudOffsetX = -spacing * ammoInClip;
         fireRate = now;
         clearHeldBits();
         clearHeld();
         requestRepaint(true);
      }
   }

   public final void resetScroll() {
      fireRate = -1;
      advanceSelection();
      clearHeldBits();
      clearHeld();
      if (getStateId() == 32) {
         repeatCount = 7;
      }
      // The mission list shows the selected mission's best from its entry, not only after a scroll.
      if (getStateId() == 13) {
         setRecord(bestScores[getCumulativeLength(stageInChapter)]);
      }

      isBusy = false;
   }

   private static void advanceSelection() {
      int count = getStatAlt();
      // Keeps the index from before the move, so drawOption can draw from it until the fade ends.
      fireCooldown = getStatValue();
      // Adding count before the modulo wraps a backward step: count 5, index 0 and step -1 give 4.
      // count must be above zero, and the step no lower than -count.
      setStatValue((count + getStatValue() + ammoInClip) % count);
      ammoInClip = 0;
      reloadTimer = 0;
      hudOffsetX = 0;
   }

   private static final int measureSpacing() {
      String previousText = getItemText(fireCooldown);
      String currentText = getItemText(getStatValue());
      int previousColor = getTextColor(false);
      int currentColor = getTextColor(false);
      // Half of each width plus the 14-pixel gap is the centre-to-centre distance that drawDialog
      // uses between neighbouring items.
      return (measureText(previousColor, previousText) >> 1) + (measureText(currentColor, currentText) >> 1) + 14;
   }

   public static final void drawDialogAt(int offsetX, int row, String title, String subtitle, boolean flag) {
      int current = getStatValue();
      // Until fadeDuration has passed since the scroll began, the row is drawn starting from the
      // previous index, fireCooldown.
      drawDialog(row, offsetX, title, subtitle, getTimeTicks() - fireRate > fadeDuration ? current : fireCooldown, current, getStatAlt(), flag);
   }

   // Items run left to right from 'first'; once one passes the right edge, the items before 'first' are drawn leftwards until off screen.
   public static final void drawDialog(int row, int offsetX, String title, String subtitle, int first, int selected, int count, boolean flag) {
      if (title != null) {
         drawCaption(offsetX, row - 1, title);
      }

      if (subtitle != null) {
         drawCaption(offsetX, row - 2, subtitle);
      }

      // Rows count upward in 15-pixel bands: row 0 is clipped to y 130 to 144, and row 1 to 115 to
      // 129.
      pushClipRect(0, 130 - row * 15, 128, 15);
      int advance = 0;
      int firstWidth = 0;
      int textY;
      // While animating, textY follows elapsed ticks capped at 200. Repaints are requested until
      // textY rests at clipHeight / 2.
      if ((textY = isAnimating ? (clipHeight * 3 >> 1) - sinMul((min(200, getElapsedTicks()) << 7) / 200, clipHeight) : clipHeight >> 1) != clipHeight >> 1) {
         requestRepaint(true);
      }

      int highlighted = 0;
      int step = 0;

      // The only exit is in the inner backward loop, which pops the clip pushed above. count must
      // be above zero, and each item advances at least 14 pixels, so both loops end once text runs
      // past either edge.
      while(true) {
         int item = (first + step) % count;
         String text = getItemText(item);
         int color;
         // The list repeats when it wraps, so only the first visible copy of the selected item is
         // highlighted. The highlight is also withheld while hudOffsetX is nonzero and clipSize is
         // -1. getTextColor returns 4 only for a highlight, and this test relies on that.
         if ((color = getTextColor((clipSize != -1 || hudOffsetX == 0) && highlighted == 0 && item == selected)) == 4) {
            highlighted = 1;
         }

         int width = measureText(color, text);
         if (item == first) {
            firstWidth = width;
         }

         int textX;
         // The first item is centred on phase / 2 and shifted by reloadTimer. Each later item
         // follows at the previous width plus a 14-pixel gap.
         if ((textX = (phase >> 1) + advance - (firstWidth >> 1) + reloadTimer) > phase) {
            int back = 0;
            int backStep = 1;

            while(true) {
               // Adding count * 100 keeps the dividend non-negative for up to count * 100 steps
               // back. With count 3 and first 0, one step back gives 299 % 3 = 2.
               int backItem = (count * 100 + first - backStep) % count;
               String backText = getItemText(backItem);
               int backColor;
               if ((backColor = getTextColor(highlighted == 0 && backItem == selected)) == 4) {
                  highlighted = 1;
               }

               int backWidth = measureText(backColor, backText);
               back += backWidth + 14;
               int backX;
               if ((backX = (phase >> 1) - back - (firstWidth >> 1) + reloadTimer) + backWidth < 0) {
                  popClipRect();
                  return;
               }

               drawText(backColor, backText, backX + offsetX, textY + 0, 6);
               ++backStep;
            }
         }

         drawText(color, text, textX + offsetX, textY + 0, 6);
         advance += width + 14;
         ++step;
      }
   }

   private static void drawCaption(int offsetX, int row, String text) {
      drawPackedAt(558354137103L, offsetX, -row * 15);
      int color = getTextColor(true);
      int width = measureText(color, text);
      drawText(color, text, (phase >> 1) - (width >> 1), (clipHeight >> 1) + 0 + 0, 6);
      popClipRect();
   }

   private static String getItemText(int item) {
      String text;
      // Items whose text equals string 93 show fallbackText instead.
      return (text = getStatText(item)).equals(getString(93)) ? fallbackText : text;
   }

   private static final int getTextColor(boolean highlighted) {
      return highlighted ? 4 : 1;
   }

   public static int getLevelMode() {
      return chapterCount;
   }

   public static String getNameText(int offset) {
      return getString(349 + offset);
   }

   public static int getCurrentCount() {
      return stagesPerChapter[selectedChapter];
   }

   public static String getPageLabel(int offset) {
      return buildMessage(352, intToString(getCumulativeLength(offset) + 1), null, null, null, null);
   }

   public static final int getCumulativeLength(int offset) {
      return sumPrefix(offset);
   }

   /**
    * Turns an offset within box selectedChapter into a running index. Box sizes {3, 4, 2}, selectedChapter 2 and
    * offset 1 give 8.
    */
   public static final int sumPrefix(int offset) {
      int sum = offset;

      for(int box = selectedChapter - 1; box >= 0; --box) {
         sum += stagesPerChapter[box];
      }

      return sum;
   }

   public static final int sumWithOffset(int boxes, int offset) {
      int sum = offset;

      for(int box = boxes - 1; box >= 0; --box) {
         sum += stagesPerChapter[box];
      }

      return sum;
   }

   public static final int getStartOf(int tile) {
      return getStartPosition(findIndex(tile));
   }

   public static final int getEndOf(int tile) {
      return getEndPosition(findIndex(tile));
   }

   public static final int findIndex(int tile) {
      return findSlotInBlock(tile, stageCount, levelsPerStage, false);
   }

   public static final int getStartPosition(int slot) {
      return findSlotInBlock(slot, chapterCount, stagesPerChapter, true);
   }

   public static final int getEndPosition(int slot) {
      return findSlotInBlock(slot, chapterCount, stagesPerChapter, false);
   }

   public static final boolean isRowEnd(int tile) {
      // A tile ends its row when it is the last tile, or when the next tile falls in the next
      // slot.
      return tile == levelCount - 1 || findIndex(tile) == findIndex(tile + 1) - 1;
   }

   public static int getFrameCount() {
      return 5;
   }

   public static String getLabelText(int offset) {
      return getString(117 + offset);
   }

   public static final int drawStarfield(boolean drawGround, boolean drawStars, boolean slideIn) {
      // With slideIn the shift eases from -128 to 0, and a repaint is requested while it is
      // nonzero.
      int shift = slideIn ? stepTowardSmooth(-128, 0, frameCounter, 32) : -128;
      drawFrame(1118481);
      if (drawGround) {
         drawSegments(screenGraphics, 0, 109, 128, 53, 1118481, 2368321);
      }

      if (drawStars) {
         // Fixed seed so the stars sit in the same place every frame.
         SeededRandom.random.setSeed(5443L);
         int star = 15;

         while(--star >= 0) {
            // The three random draws per star must stay in this number and order, or the stars
            // jump between frames. Reseeding also resets SeededRandom.random for every other user
            // of it.
            int depth = randomMod(100);
            // Stars with a higher depth shift less with the slide. The & 127 wraps x into the
            // range 0 to 127.
            int x = 128 + randomMod(128) + shift * (100 - depth) / 100 & 127;
            int y = randomMod(160);
            // Only stars 14, 9 and 4 can be drawn large, and only when their depth is below 70.
            if (depth < 70 && star % 5 == 4) {
               setColor(screenGraphics, 3819971);
               fillRectIfValid(screenGraphics, x - 2, y, 5, 1);
               fillRectIfValid(screenGraphics, x, y - 2, 1, 5);
               setColor(screenGraphics, 3819971);
               fillRectIfValid(screenGraphics, x - 1, y - 1, 3, 3);
               setColor(screenGraphics, 7829503);
               fillRectIfValid(screenGraphics, x - 1, y - 1, 3, 3);
               setColor(screenGraphics, 15658734);
               fillRectIfValid(screenGraphics, x, y, 1, 1);
            } else {
               setColor(screenGraphics, 3819971);
               fillRectIfValid(screenGraphics, x - 1, y, 3, 1);
               fillRectIfValid(screenGraphics, x, y - 1, 1, 3);
               setColor(screenGraphics, 11184810);
               fillRectIfValid(screenGraphics, x, y, 1, 1);
            }
         }
      }

      if (shift != 0) {
         requestRepaint(true);
      }

      return shift;
   }

   public static final void drawCenteredText(String text, int height) {
      drawWrapped(screenGraphics, 8, 0, 112, height - 0, text, 4, 4, 3);
   }

   public static final void showMessage(int frame) {
      if (frame != -1) {
         drawPacked(622778646543L);
         drawFrame(frame);
         popClipRect();
      }
   }

   public static final void drawHeaderAndFooter() {
      drawLabels(true, true);
   }

   public static final void drawLabels(boolean showLeft, boolean showRight) {
      String leftLabel = getLeftLabel();
      String rightLabel = getRightLabel();
      drawPackedAt(1407997661544463L, 0, 0);
      if (showLeft) {
         drawAlignedText(1, leftLabel, 6);
      }

      if (showRight) {
         drawAlignedText(1, rightLabel, 10);
      }

      popClipRect();
   }

   public static final void drawFrame2(int frame, int width, boolean leftSide) {
      drawPacked(1407997661544463L);
      // The left side centres the icon width / 2 from the left edge, and the right side the same
      // distance back from phase.
      int x = leftSide ? width >> 1 : phase - (width >> 1);
      drawSprite(screenGraphics, frame, x, clipHeight >> 1);
      popClipRect();
   }

   public static final void drawLoadingSpinner(boolean highlighted) {
      Graphics g = screenGraphics;
      int radius = 15;
      int large;
      // The large form needs clipHeight / 3 above 15, that is, clipHeight of at least 48.
      if ((large = 15 < clipHeight / 3 ? 1 : 0) == 0) {
         radius = 10;
      }

      int centerX = phase >> 1;
      int centerY = clipHeight >> 1;
      int dots = large != 0 ? 8 : 7;
      // A full turn is 512 units. The pattern moves one dot position every two ticks, which is 64
      // units with 8 dots.
      int rotation = ((frameCounter >> 1) % dots << 9) / dots;

      for(int dot = dots - 1; dot >= 0; --dot) {
         int left = centerX + cosMul(rotation + (dot << 9) / dots, radius) - 2;
         int top = centerY + sinMul(rotation + (dot << 9) / dots, radius) - 2;
         // Brightness rises with the dot index, so dot 0 is the darkest.
         int color = scaleColor(highlighted ? 13555199 : 7833056, 255 * dot / dots);
         setColor(g, color);
         fillRectIfValid(g, left + 1, top, 2, 4);
         fillRectIfValid(g, left, top + 1, 4, 2);
         int right = left + 4 - 1;
         int bottom = top + 4 - 1;
         // Corner pixels of each dot in a scaled shade of its color.
         setColor(g, scaleColor(color, 127));
         fillRectIfValid(g, left + 1, top, 1, 1);
         fillRectIfValid(g, left, top + 1, 1, 1);
         fillRectIfValid(g, right - 1, top, 1, 1);
         fillRectIfValid(g, right, top + 1, 1, 1);
         fillRectIfValid(g, left, bottom - 1, 1, 1);
         fillRectIfValid(g, left + 1, bottom, 1, 1);
         fillRectIfValid(g, right, bottom - 1, 1, 1);
         fillRectIfValid(g, right - 1, bottom, 1, 1);
      }

      if (large != 0 && getImage(1, 0) != null) {
         drawFrameAt(g, 1, centerX, centerY, 0);
      }

   }

   public static final void drawPanelB(int elapsed, int duration, boolean closing) {
      drawWipe(elapsed, duration, closing, 0, 0, 160, 79);
   }

   public static final void drawPanelA(int elapsed, int duration, boolean closing) {
      drawWipe(elapsed, duration, closing, 0, 0, 160, 57);
   }

   public static final void drawWipe(int elapsed, int duration, boolean closing, int top, int topEnd, int bottom, int bottomEnd) {
      int progress;
      // Closing grows the covered area with elapsed time, and opening shrinks it. duration must be
      // above zero whenever progress is.
      if ((progress = closing ? min(elapsed, duration) : duration - min(elapsed, duration)) > 0) {
         requestRepaint(true);
         // drawTopBar passes 0 for top and topEnd, so only the bottom band has height. With bottom
         // 160, bottomEnd 79, duration 10 and progress 5, it covers 5 * 81 / 10 = 40 rows.
         int topHeight = progress * (topEnd - top) / duration;
         int bottomHeight = progress * (bottom - bottomEnd) / duration;
         setColor(screenGraphics, 1118481);
         fillRectIfValid(screenGraphics, 0, top, 128, topHeight);
         fillRectIfValid(screenGraphics, 0, bottom - bottomHeight, 128, bottomHeight);
      }
   }

   public static final void showSplash() {
      drawMenuPanel(1407739963506743L, 17170574875230213L, 17170317177192453L, 0, 0, false, false, -1);
   }

   public static final void drawHint(int row) {
      if (isIdleLong()) {
         drawTextWidth(row, 0, getString(25), 0);
      }
   }

   public static final int drawTextWidth(int row, int line, String text, int offsetX) {
      drawPackedAt(558354137103L, offsetX, -row * 15 - line * getFontHeight(1) + 0);
      int width = drawAlignedText(1, text, 3);
      popClipRect();
      return width;
   }

   public static final boolean isIdleLong() {
      // This needs more than 240 elapsed ticks and more than 1.2 times fadeDuration since
      // fireRate.
      return getElapsedTicks() > 240 && getTimeTicks() - fireRate > fadeDuration * 6 / 5;
   }

   public static final void drawMenu() {
      incrementTick();
      showScreenFlags(null, false, false);
      drawLoadingSpinner(false);
      requestRepaint(true);
   }

   public static final void drawResult(boolean plain) {
      showLine(null, false);
      if (plain) {
         drawLoadingSpinner(false);
      } else {
         drawPacked(339310805060L);
         drawLoadingSpinner(true);
         popClipRect();
      }

      requestRepaint(true);
   }

   public static final void drawPause() {
      incrementTick();
      drawFrame(1118481);
      drawLoadingSpinner(false);
      requestRepaint(true);
   }

   public static final void drawDialog(int row, String title, String subtitle, boolean hasBanner) {
      drawBannerPair(hasBanner, true);
      drawDialogAt(0, row, title, subtitle, false);
   }

   public static final void showText(String text, boolean flag) {
      showScreenFlags(text, getCurrentSlot() != null, flag);
      drawMenuPanel(4785177689456752L, 17170579170197509L, 17170042299285509L, 0, 0, true, false, -1);
   }

    public static int frameOffset = 70;
    public static int frameSpeed;
    public static final int[] eventBuffer = new int[129];
    private static int targetY2;
    public static int eventCount;
    private static byte[] recordStore;
    private static int audioTrack;
    private static int trackCount;
    private static int listCount2;
    public static boolean buyEnabled;
    public static int rowIndex;
    public static boolean showRowLine;
    public static int placeX;
    public static int countdownStart;
    public static int countdownStep;
    private static int bestScoreB;
    private static int maxLevel;
    private static int nameCount;
    private static Image advertisementImage;
    public static byte[] orbitAngles;
    public static byte[] stageOrbits;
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
        drawPackedAt(4785177689456752L, 0, 0);
        drawWrapped(screenGraphics, 0, 0, phase, clipHeight, text, 4, 1, 17);
        popClipRect();
    }

    public static final void showScreenText(String text, boolean singleLine) {
        drawStarfield(true, true, false);

        if (text != null) {
            drawTextOption(text, singleLine);
        }

        drawHeaderAndFooter();
    }

    public static final void showScreenFlags(String text, boolean singleLine, boolean flag2) {
        // Nothing here is drawn unless isFullRepaint() is true.
        if (isFullRepaint() && flag2) {
            drawStarfield(true, true, true);
        } else if (isFullRepaint()) {
            drawStarfield(true, true, true);
        }

        if (isFullRepaint() && text != null) {
            drawTextOption(text, singleLine);
        }

        if (isFullRepaint()) {
            drawHeaderAndFooter();
        }
    }

    public static final void clearScreen(boolean flag) {
        drawFrame(1118481);
    }

    public static final void showLine(String text, boolean singleLine) {
        if (isFullRepaint()) {
            drawStarfield(true, true, true);
        }

        drawTextOption(text, singleLine);

        if (isFullRepaint()) {
            drawHeaderAndFooter();
        }
    }

    public static final void drawTextOption(String text, boolean singleLine) {
        if (text != null) {
            drawCenteredText(text, singleLine ? 14 : 145);
        }
    }

    public static final void drawGameScreen(boolean showCountdown) {
        Graphics graphics = screenGraphics;

        if (isFullRepaint()) {
            drawFrame(1118481);
        }

        // Tính toán camera
        int xcam = fromFixed(cameraX) - (barHeight >> 1);
        int ycam = fromFixed(cameraY) - (barY >> 1);

        pushClipRect(barWidth, barX, barHeight, barY);
        drawView(barHeight, barY, xcam, ycam);

        drawAimIndicator(xcam, ycam);
        drawCrash(graphics, xcam, ycam);
        renderBoard(xcam, ycam);
        drawShot(graphics, xcam, ycam);
        updateDrop(xcam, ycam);
        drawEffects(graphics, xcam, ycam, 0);

        // This closes the clip opened by drawFrameAt above. Every drawFrameAt or pushClipRect here is
        // paired with exactly one popClipRect.
        popClipRect();

        drawTimerIndicator();
        drawStatusBar();
        drawScore();
        drawHealthBar();

        // activeUnit indexes positionX and positionY, so the check for a negative value guards those
        // reads.
        if (activeUnit >= 0 && levelStartTick != -1 && (objectiveType == 1 || objectiveType == 2)) {
            int showX = fromFixed(placeX) - xcam;
            int showY = fromFixed(placeY) - ycam;

            int gotoX = fromFixed(positionX[activeUnit]) - xcam;
            // The target point is raised 6 pixels above the unit's cell position.
            int gotoY = fromFixed(positionY[activeUnit]) - ycam - 6;

            pushClipRect(barWidth, barX, barHeight, barY);
            drawOffscreenMarker(showX, showY, gotoX, gotoY);
            popClipRect();
        }

        if (showCountdown && !dialogOpen) {
            pushClipRect(barWidth, barX, barHeight, barY);
            drawCountdown();
            popClipRect();
        }

        // Rank text is rebuilt only when the rank changes
        if (showCollision) {
            // selectedSlot also serves as the record of the rank last written into playerName.
            if (levelDifficulty != selectedSlot) {
                playerName = "Rank : " + levelDifficulty;
                selectedSlot = levelDifficulty;
            }
            drawAlignedText(1, playerName, 33);
        }

        if (showDebugInfo) {
            drawPacked(8388768L);

            int mission = findIndex(currentLevel);
            byte baseLevel = stageFirstLevel[mission];
            // The number in parentheses is currentLevel minus the stageFirstLevel entry at the mission
            // index.
            drawAlignedText(1, "Mission: " + mission + "(" + (currentLevel - baseLevel) + ")  Level: " + currentLevel, 33);

            popClipRect();
        }
    }

    private static final void drawHealthBar() {
        Graphics graphics = screenGraphics;
        drawPacked(9007216435200009L);
        drawSprite(graphics, 59, 0, 0);
        popClipRect();

        setColor(graphics, 0xFBFF);
        drawPacked(12103445476147207L);
        // vẽ viền
        drawVLine(graphics, 0, 1, clipHeight - 2);
        drawVLine(graphics, phase - 1, 1, clipHeight - 2);

        drawHLine(graphics, 1, 0, phase - 2);
        drawHLine(graphics, 1, clipHeight - 1, phase - 2);

        int mode;
        // With no objective running, the mode and timer are the last finished objective's
        // (lastOrderMode, lastOrderTarget, lastOrderSecondary); otherwise the running one's
        // (objectiveType, levelStartTick, timeLimitTicks). A mode of -1 leaves only the border.
        if ((mode = (levelStartTick == -1) ? lastOrderMode : objectiveType) != -1) {
            int maxRedWidth = phase - 4;

            int startTick = levelStartTick == -1 ? lastOrderTarget : levelStartTick;
            int duration = levelStartTick == -1 ? lastOrderSecondary : timeLimitTicks;
            int elapsed;
            int allWidth;
            // Once elapsed ticks reach the duration, the bar is pinned at full width. This also
            // keeps the division below from running with duration of zero when elapsed is not
            // negative. For example, maxRedWidth 36, elapsed 5 and duration 20 give a width of 9.
            if ((elapsed = (currentTick - startTick)) >= duration) {
                allWidth = maxRedWidth;
            } else {
                allWidth = clamp(elapsed * maxRedWidth / duration, 0, maxRedWidth);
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
                // lowLimit is a quarter of the width and highLimit is five sixteenths. With maxRedWidth
                // 36 they are 9 and 11. Below lowLimit the bar is red, between the two it blends from red
                // toward the full color, and at highLimit or above it is the full color.
                int lowLimit = maxRedWidth << 2 >> 4;
                if (redWidth < lowLimit) {
                    color = 0xFF0000;
                    // History entry 103 is pushed at most once per 100 ticks while the bar is low,
                    // and flashCount records when it was last pushed.
                    if (currentTick - flashCount > 100) {
                        pushHistory(103);
                        flashCount = currentTick;
                    }
                } else {
                    int highLimit = maxRedWidth * 5 >> 4;
                    // When highLimit equals lowLimit this branch cannot be reached because redWidth is
                    // already at least lowLimit, so the blend never divides by zero.
                    if (redWidth < highLimit) {
                        color = lerpColor(0xFF0000, 0xFBFF, (redWidth - lowLimit) * 255 / (highLimit - lowLimit));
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
        if (pickupTick != -1) {
            int offsetX = 24;
            // The spinner runs only for pickups 25, 26 and 29, and only for 8 ticks after
            // pickupTick, which is then cleared to -1. Other pickups leave pickupTick as it is.
            if (pickupType == 25 ||
                    pickupType == 26 ||
                    pickupType == 29) {
                int time = currentTick - pickupTick;
                if (time <= 8) {
                    int x = pickupType == 29 ? offsetX + 12 : 7;
                    drawSpinner(screenGraphics, x, YFRAME_MI_TIME,
                            time, YFRAME_MI_TIME, offsetX, 872415231);
                } else {
                    pickupTick = -1;
                }
            }
        }
    }

    public static final void showProgress(int type, int lastNum, int numItems) {
        showPanelB(lastNum, numItems);
        // The wipe is drawn only when the count exceeds the total.
        if (lastNum > numItems) {
            drawMenuPanel(1407739963506743L, 17170574875230213L, 17170317177192453L,
                    0, 0, true, true, type);
        }
        requestRepaint(true);
    }

    public static final void setRange(int lastNum, int numItems) {
        showPanel(lastNum, numItems);
        if (lastNum > numItems) showSplash();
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
        if (isFullRepaint()) {
            int bannerLeft;
            // The value returned by drawStarfield is used as the banner's x position.
            drawBanner(bannerLeft = drawStarfield(
                    true,
                    hasBanner, true));
            if (showGauge) {
                drawGauge2();
            }
        }
        if (isFullRepaint()) {
            drawHeaderAndFooter();
        }
    }

    private static void drawGauge2() {
        int rightThickness = 6;
        // The gauge appears only after 32 counted frames.
        if (frameCounter < 32) return;
        drawSprite(screenGraphics, 2, phase - 27 - rightThickness, 26);
    }

    private static void drawBanner(int baseX) {
        int statMode;
        int target = (statMode = getStateId() == 7 ? 1 : 0) != 0 ? getStatValue() : fireRate;
        int offset = 0 * (statMode != 0 ? fireCooldown : fireRate);
        if (statMode != 0 && fireCooldown != target) {
            offset = stepTowardSmooth(offset, 0 * target, getTimeTicks() - fireRate, fadeDuration);
            requestRepaint(true);
        }

        int xpos = baseX + offset;

        int spriteTop = (clipHeight >> 1) + 33;

        drawSprite(screenGraphics, 3, xpos, spriteTop);

        drawBackdrop(offset, 0, hoverY2);
    }

    public static final void drawCountdown() {
        // With no step running, the start tick follows currentTick, so a new countdown times its
        // first step from the tick it is set.
        if (countdownStep == 0) {
            countdownStart = currentTick;
            return;
        }
        // The last step is held for 50 ticks and earlier steps for 20.
        int stepTicks = countdownStep > 1 ? 20
                : 50;

        if (countdownStart + stepTicks < currentTick) {
            countdownStep--;
            // Returning here when the final step ends keeps historyIds[countdownStep - 1] from
            // being read at index -1.
            if (countdownStep == 0) return;
            countdownStart = currentTick;
        }
        Graphics g = screenGraphics;

        int stepProgress;
        // stepProgress rises from 0 to 1024 across one step. With stepTicks 20 and 15 ticks left it is
        // 1024 - (15 << 10) / 20 = 256.
        int accG = sinMul((stepProgress = 1024 - ((countdownStart + stepTicks - currentTick) << 10) / stepTicks) >> 2, 1024);

        int y = clipHeight - (getFontHeight(1) << 1);

        int width = phase;

        int deltaFontHeight = ((fadeProgress(accG, 0, 150) * getFontHeight(1)) >> 10) + 1;

        setColor(g, 1118481);
        fillRectIfValid(g, 0, y - (deltaFontHeight >> 1), width, deltaFontHeight);

        int slide = 1024 - fadeProgress(accG, 0, 220);

        // Past the halfway mark the offset changes sign, so the text moves to the other side of
        // the center.
        if (stepProgress > 512) {
            slide = -slide;
        }

        // The x offset is slide/1024 of the screen width away from the center, so a slide of 1024
        // puts the text a full width away.
        drawText(1, getString(historyIds[countdownStep - 1])
                , (width * slide >> 10) + (phase >> 1), y + 0
                , 3);
    }

    public static final void readGameLinkProperties() {
        String propName;

        // Only the exact value "TRUE" turns the link on. Any other value, or a missing property,
        // turns it off.
        if ((propName = instance.getAppProperty("GameLinkEnabled")) != null && "TRUE".equals(propName)) {
            gameLinkEnabled = true;

            String key = getCurrentLanguage();

            errorText = instance.getAppProperty("GameUrl-" + key);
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

    public static boolean isGameLinkEnabled() {
        return gameLinkEnabled;
    }

    public static void drawAdvertisement() {
        drawPacked(8388768L);
        drawFrame(1118481);

        Image bannerImage = advertisementImage;
        // Anchor 3 is HCENTER | VCENTER, which centers the image on the screen. drawImage throws
        // on a null image, so this should only be called when hasAdvertisement() is true.
        screenGraphics.drawImage(bannerImage, phase >> 1, clipHeight >> 1, 3);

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
        drawFrame(1118481);
    }

    public static void openScores() {
        drawPause();
    }

    public static void openRecords() {
        drawPause();
    }

    public static void openHelp() {
        drawFrame(1118481);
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

    public static void showLanguageList() {
        drawDialog(2, getString(80), getString(75), true);
    }

    public static void showMusicList() {
        drawDialog(1, getString(74), null, true);
    }

    /**
     * frameCounter stays frozen while suspended, so animations driven by it stop as well.
     */
    public static void incrementTick() {
        if (!isPaused()) {
            frameCounter++;
        }
    }

    public final void showQuitToMenuConfirm() {
        incrementTick();
        showTitledMessage(getString(18), getString(42));
    }

    public final void showMenuA() {
        incrementTick();
        clearScreen(false);
    }

    public final void showAboutPage() {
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
        showText(getLabelText(helpTopic), false);
    }

    public final void showRestartConfirm() {
        incrementTick();
        showTitledMessage(getString(17)
                , getString(38));
    }

    public final void repaintFrame() {
        incrementTick();
        drawMenu();
    }

    public final void updateCurrent() {
        drawGameScreen(bestSlot ==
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

        if (!cutsceneActive) {
            drawFrame2(0, 8, false);
        } else {
            drawLabels(false, true);
        }

        // Blink the hint every six ticks
        if (canUndoMove() || isTargeting()) {
            // The hint is shown for 6 ticks and hidden for 6. specialPromptShown takes priority
            // over secondaryPromptShown, then canUndoMove; isTargeting is either prompt.
            if ((currentTick / 6 & 0x1) == 0) {
                if (specialPromptShown) {
                    drawFrame2(18, 16, true);
                } else if (secondaryPromptShown) {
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

    public static void showExitConfirm() {
        showTitledMessage(getString(15)
                , getString(39));
    }

    public static void updateCountdown() {
        showProgress(4, getElapsedTicks(), 400);
        // resetAll runs when the count reads 10 before its increment, which is the eleventh call
        // counting from zero.
        if (repeatCount == 10) resetAll();
        repeatCount++;
    }

    public static void runCurrentStep() {
        drawPause();
    }

    public static void showSaveToMenuSpinner() {
        drawPause();
    }

    public static void pauseTickB() {
        drawPause();
    }

    public static void showExitSpinner() {
        drawPause();
    }

    public final void drawBackdropStep() {
        incrementTick();
        drawBackdrop();
        drawDialogAt(0, 1,
                getNameText(selectedChapter),
                null, true);
        drawStatusLine(true);
        if (!isCurrentStageLocked()) {
            drawLevelEntry(2);
        } else {
            drawHint(2);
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
        drawDialogAt(0, 0, null, null, true);

        drawStatusLine(false);

        finishSetup();
    }

    private static void finishSetup() {
        // The sound icon and header are drawn only when isFullRepaint() is true.
        if (!isFullRepaint())
            return;
        int frameColor = 2368321;
        showMessage(2368321);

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
        // drawSlots and drawStageMarker index stageOrbits and orbitAngles, so the tables must exist before
        // any slot is drawn.
        initTables();
        int selected = getCumulativeLength(stageInChapter);
        int player = selectedChapter;
        drawSegments(screenGraphics, 0, 0, 128, 80, 2236463, 1776681);
        int centerX;
        int x = centerX = phase >> 1;
        int y = 32 + sinMul(frameCounter * 30, 2);
        // The player frame is skipped on frames that are multiples of 100, 110 or 111, which gives
        // an occasional one-frame flicker.
        if (frameCounter % 100 != 0 && frameCounter % 110 != 0 && frameCounter % 111 != 0) {
            drawFrameAt(screenGraphics, 14, x, y, player);
        }
        drawSlots(selectedChapter, showSelection, selected, x, y, 5, player);
        if (showSelection) {
            // The selected slot is skipped by drawSlots and drawn last so it sits on top.
            // drawMarker then reads targetX and targetY, which drawStageMarker has just set for this
            // slot, so these two calls must stay in this order.
            drawStageMarker(selected, 5, x, y, getStageColor(selected));
            drawMarker(selected, 79);
        }
        setColor(screenGraphics, 3493752);
        drawHLine(screenGraphics, 0, 78, phase);
        setColor(screenGraphics, 11858160);
        drawHLine(screenGraphics, 0, 79, phase);
        requestRepaint(false);
    }

    private static void drawSlots(int player, boolean skipSelected, int selected, int x, int y, int size, int ownerId) {
        int index = stagesPerChapter[player];
        // Slots are visited from stagesPerChapter[player] - 1 down to 0, and a count of 0 or less draws
        // nothing.
        while (--index >= 0) {
            int slot = sumWithOffset(player, index);
            if (skipSelected && slot == selected) {
                continue;
            }
            drawStageMarker(slot, size, x, y, getStageColor(slot));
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
    public static final int getStageColor(int slot) {
        boolean visited = isStageCleared(slot);
        boolean frontier = isStageLocked(slot);

        // A visited slot keeps its color even when it is also a frontier slot.
        int baseColor = visited ? 11184810 : (frontier ? 3364351 : 3407667);

        if (visited || frontier) return baseColor;

        // Other slots pulse through four steps, with pulse at 170, 198, 226 and 255 for phases 0 to
        // 3. The slot index offsets the phase so neighboring slots differ.
        int phase = (slot + frameCounter) & 3;
        int pulse = 170 + (85 * phase) / 3;
        return lerpColor(1118481, baseColor, pulse);
    }

    /**
     * Draws a marker that orbits the center; its radius and angle come from the slot tables.
     */
    private static final void drawStageMarker(int slot, int size, int x, int y, int color) {
        int maxRadius = 15;
        int minRadius = 6;

        // Because maxRadius equals 15, this reduces to 6 + stageOrbits[slot], so the radius runs from 6 to
        // 20. For slot 0, stageOrbits[0] is 4, giving radius 10 and an angle argument of orbitAngles[4]
        // * 10 = 70.
        int radius = minRadius + (maxRadius * stageOrbits[slot]) / 15;
        // stageOrbits holds each value from 0 to 14 once, so it is always a valid index into
        // orbitAngles. The slot must itself be 0 to 14.
        int angle = orbitAngles[stageOrbits[slot]] * 10;

        int headX = x + cosMul(angle, radius);
        int headY = y + sinMul(angle, radius);

        int outerSize = size + 2;

        // A dark square of size + 2 goes down first and the colored one of size - 1 sits inside
        // it, which gives a one-pixel outline. With size 5 the outer square is 6 wide at offset -2
        // and the inner one is 4 wide at offset -1.
        setColor(screenGraphics, 1118481);
        drawRing(screenGraphics, headX - (outerSize >> 1) + 1, headY - (outerSize >> 1) + 1, outerSize - 1);

        setColor(screenGraphics, color);
        drawRing(screenGraphics, headX - (outerSize >> 1) + 2, headY - (outerSize >> 1) + 2, size - 1);

        // Remember the head position for the marker
        targetX = headX;
        targetY = headY;
    }

    // Two overlapping filled rectangles give a square with clipped corners.
    private static void drawRing(Graphics g, int x, int y, int size) {
        fillRectIfValid(g, x + 1, y, size - 2, size);
        fillRectIfValid(g, x, y + 1, size, size - 2);
    }

    private static void initTables() {
        // The tables are built lazily on first use, and stageOrbits holds each value from 0 to 14
        // exactly once.
        if (stageOrbits == null) {
            stageOrbits = new byte[]{4, 8, 5, 1, 6, 14, 11, 7, 9, 12, 0, 13, 3, 10, 2};
        }
        if (orbitAngles == null) {
            orbitAngles = new byte[]{0, 30, 20, 40, 7, 13, 35, 25, 45, 10, 16, 40, 1, 33, 19};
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
            boolean rowEnd;
            // Results open only at a row end with levelBonus 9. Otherwise the next step opens.
            if ((rowEnd = (isRowEnd(finishedLevel))) && finishedStage == 9) playBonusJingle();
            else playLevelCompleteJingle();
        }
        repeatCount++;
    }

    public static void showSoundMenu() {
        drawDialog(2, getString(90)
                , getString(75), true);
    }

    public static void showPauseMenu() {
        drawPause();
    }

    public final void showDialogStep() {
        showScreenText(getLabelText(helpTopic), true);
        if (isFullRepaint()) {
            drawHeaderAndFooter();
        }
        drawMenuPanel(4785177689456752L, 17170579170197509L, 17170042299285509L, 0, 0, true, false,
                -1);
    }

    public static void showSettingsMenu() {
        drawGameScreen(false);
        drawPanelA(repeatCount, 7, true);
        drawDialogAt(0, 1,
                getString(74), null
                , true);
        drawHeaderAndFooter();
    }

    public static void showNoticeMenu() {
        if (isFullRepaint()) {
            drawGameScreen(false);
            clearScreen(false);
            drawHeaderAndFooter();
        }
    }

    public static void showNoticeB() {
        drawPause();
    }

    public static void showGameMenu() {
        drawGameScreen(false);
        drawPanelA(repeatCount, 7, true);
        drawDialogAt(0, 0, null, null, false);
        drawHeaderAndFooter();
    }

    public static void showGameVibrationList() {
        drawGameScreen(false);
        drawPanelA(repeatCount, 7, true);
        drawDialogAt(0, 1,
                getString(83), null
                , false);
        drawHeaderAndFooter();
    }

    public static void showResetProgressConfirm() {
        showMessageAndCommit(getString(19)
                , getString(41));
    }

    public static void showResetSettingsConfirm() {
        showMessageAndCommit(getString(20)
                , getString(43));
    }

    public static void showGameLinkConfirm() {
        showMessageAndCommit(getString(16)
                , getString(40));
    }

    public static void showNoticeH() {
        incrementTick();
        drawFrame(1118481);
        drawLoadingSpinner(false);
        requestRepaint(true);
    }

    public static void showMessageOverGame() {
        showProgress(4, 10 + getElapsedTicks(), 10);
    }

    public final void resetScroll2() {
        incrementTick();
        drawMenu();
    }

    public static void showResultMenu() {
        drawResult(false);
    }

    public final void showOptionsMenu() {
        incrementTick();
        drawGameScreen(false);
        drawPanelB(1, 1, true);
        drawPacked(339310805060L);
        drawLoadingSpinner(true);
        popClipRect();
        requestRepaint(true);
    }

    public static void showEndMenu() {
        drawPause();
    }

    public static void showVibrationList() {
        drawBannerPair(true, true);
        drawDialog(1, 0,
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

    public final void showTextScreen() {
        incrementTick();
        showText(getString(0x5c), false);
    }
    public final void resetOverlay() {
        incrementTick();
        clearScreen(false);
    }
    public static void drawSplash() {
        incrementTick();
        drawFrame(0x111111);
        drawSegments(screenGraphics, 0, 108, 128, 53, 0x111111, 0x242341);
        drawStatusLine(true);
        showSplash();
        drawHeaderAndFooter();
    }

    // Runs the action that belongs to one pending flag bit
    public final void handleFlag(int flag) {
        switch (flag) {
            case 0x1 :
                AppTHQswcw.loadLevelData();
                break;
            case 0x2 :
                AppTHQswcw.saveState("gd");
                break;
            case 0x4 :
                AppTHQswcw.loadState("gd");
                break;
            case 0x8 :
                AppTHQswcw.saveState("swcwgf");
                break;
            case 0x10 :
                AppTHQswcw.resetState();
                break;
            case 0x20 :
                AppTHQswcw.loadState("swcwgf");
                break;
            case 0x40 :
                AppTHQswcw.resetLevel();
                break;
            case 0x80 :
                // Resets and clears first so that both saved stores receive the reset state.
                AppTHQswcw.resetState();
                AppTHQswcw.clearLevelState();
                AppTHQswcw.saveState("swcwgf");
                AppTHQswcw.saveState("gd");
                break;
            case 0x100:
                applyLanguage(AppTHQswcw.colCount);
                AppTHQswcw.readGameLinkProperties();
                break;
            default:
                break;
            case 0x1000000:
                AppTHQswcw.loadAdvertisement();
                break;
            case 0x2000000:
                AppTHQswcw.clearAdvertisement();
                break;
        }
    }

    public static boolean consumeFlag(int flag) {
        boolean pending;
        // Clears the bit before its action runs and counts the consume in loadStats[1], which must
        // be allocated by then.
        if (pending = (AppTHQswcw.pendingFlags & flag) != 0) {
            AppTHQswcw.pendingFlags &= ~flag;
            AppTHQswcw.loadStats[1]++;
        }
        return pending;        
    }

    // Handles the lowest pending flag bit; returns true once no flags are left
    public final boolean processPendingFlags() {
        // Bit 0 is tried first, so 0x1 beats 0x2 when both are pending.
        for (int bit = 0; bit < 32; ++bit) {
            int flag;
            if (!AppTHQswcw.consumeFlag(flag = 1 << bit)) {
                continue;
            }
            handleFlag(flag);
            // Only one flag's action runs per call, so the caller keeps calling until this returns
            // true; lower bits always run before higher ones.
            break;
        }
        if (AppTHQswcw.pendingFlags == 0) {
            return true;
        }
        return false;
    }

    public static int schedulePendingBits(int loadMask) {
        int count = 0;
        int modeBits;
        // The mask keeps the top byte of modeMask out, so the 0x1000000 and 0x2000000 bits can
        // come only from advertisementFlags.
        if ((modeBits = AppTHQswcw.modeMask & 0xffffff) != 0) {
            AppTHQswcw.pendingFlags |= modeBits;
            // The count covers every bit in the mask, including bits that were already pending.
            count += AppTHQswcw.bitCount(modeBits);
        }
        int adBits;
        if ((adBits = AppTHQswcw.advertisementFlags(loadMask)) != 0) {
            AppTHQswcw.pendingFlags |= adBits;
            count += AppTHQswcw.bitCount(adBits);
        }
        return count;
    }

    public static void enterMenuMode() {
        // Bit 0 is always set on top of the filter mask here.
        AppTHQswcw.setScreenState(AppTHQswcw.getFilterMask() | 1, 0x25, false);
    }

    public static void enterGameMode() {
        AppTHQswcw.setScreenState(AppTHQswcw.getFilterMask(), 128, true);
    }

    public static void enterPauseMode() {
        AppTHQswcw.setScreenState(3073, 0, true);
    }

    public static void enterOptionsMode() {
        AppTHQswcw.setScreenState(AppTHQswcw.getFilterMask(), 32, true);
    }

    public static void enterScoreMode() {
        AppTHQswcw.setScreenState(AppTHQswcw.computeStateMask(), 64, true);
    }

    public static void enterIntroMode() {
        AppTHQswcw.setScreenState(2049, 0, false);
    }

    public static void enterLoadingMode() {
        AppTHQswcw.setScreenState(2051, 512, true);
    }

    public static void enterHelpMode() {
        AppTHQswcw.setScreenState(AppTHQswcw.getFilterMask(), 8, true);
    }

    public static void enterSettingsMode() {
        AppTHQswcw.setScreenState(AppTHQswcw.getFilterMask(), 2, true);
    }

    public static void enterTitleMode() {
        AppTHQswcw.setScreenState(128, 0, true);
    }

    public static final void setScreenState(int loadMask, int actionFlags, boolean stopSounds) {
        // The pause and animation run only when the caller asks for them and dirty5 is false.
        stopSounds = stopSounds && !AppTHQswcw.dirty5;
        if (AppTHQswcw.modeChangePending) {
            if (stopSounds) {
                AppTHQswcw.playEffect(1000);
            }
            // Cleared even when the call then returns early below, so the pause happens once per
            // change.
            AppTHQswcw.modeChangePending = false;
        }
        // Returns before modeMask changes, so the old mode stays until 1000 ticks have passed.
        if (stopSounds && AppTHQswcw.getElapsedTicks() < 1000) {
            return;
        }
        if (AppTHQswcw.exitPending) {
            if (stopSounds) {
                AppTHQswcw.stopAll();
            }
            AppTHQswcw.exitPending = false;
        }
        AppTHQswcw.modeMask = actionFlags;
        // On a hit the mode is reset to 0 and both pending flags are armed, so the next call
        // pauses and then starts the animation before it applies its mode.
        if (AppTHQswcw.checkFlags(loadMask)) {
            AppTHQswcw.modeMask = 0;
            AppTHQswcw.modeChangePending = true;
            AppTHQswcw.exitPending = true;
            AppTHQswcw.clearHeldBits();
            AppTHQswcw.clearHeld();
            AppTHQswcw.setPendingKey(68);
        }
    }

    public static void enterResultMode() {
        AppTHQswcw.setScreenState(AppTHQswcw.getFilterMask(), 256, true);
    }

    public static void enterDefaultMode() {
        AppTHQswcw.setScreenState(AppTHQswcw.getFilterMask(), 0, true);
    }

    public static final int computeStateMask() {
        int levelEnd = AppTHQswcw.getEndOf(AppTHQswcw.currentLevel);
        short s = 0;
        // Starts from 0x80d and adds 16 shifted by the level's end and 4096 shifted by its index;
        // for an end of 1 and an index of 0 the result is 0x80d | 0x20 | 0x1000 = 0x182d.
        return s | 0x80d | 16 << levelEnd | 4096 << AppTHQswcw.findIndex(AppTHQswcw.currentLevel);
    }

    /**
     * A null message draws nothing, and an empty one fills only the top half. Otherwise the whole
     * area is filled and the text is drawn wrapped to the width, one font height per line, with no
     * clipping to the height.
     */
    public static final void drawText(Graphics g, int width, int height) {
        if (AppTHQswcw.message != null) {
            if (AppTHQswcw.message.length() > 0) {
                setColor(g, 16711680);
                fillRectIfValid(g, 0, 0, width, height);
                setColor(g, 15658734);
                int length = AppTHQswcw.message.length();
                Font font = g.getFont();
                int lineLength = 0;
                int line;
                int lineStart = line = 0;
                int lineHeight = font.getHeight();
                while (lineStart < length) {
                    lineLength = measureWrapLength(font, width, AppTHQswcw.message, lineStart);
                    g.drawSubstring(AppTHQswcw.message, lineStart, lineLength, 0, line++ * lineHeight, 0);
                    lineStart += lineLength;
                }
            }
            else {
                setColor(g, 65280);
                fillRectIfValid(g, 0, 0, width, height >> 1);
            }
        }
    }

    /**
     * Returns how many chars from lineStart fit on one line: whole words with their trailing space, while
     * the text before the next space is narrower than maxWidth. With no space, or a first word that is
     * too wide, the rest of the string is returned. So the result is at least 1 for lineStart below the
     * length, and the draw loop always advances.
     */
    private static int measureWrapLength(final Font font, final int maxWidth, final String text, final int lineStart) {
        int length = text.length();
        int fitLength = length - lineStart;
        int nextSpace;
        if ((nextSpace = text.indexOf(32, lineStart)) < 0) {
            return fitLength;
        }
        while (font.substringWidth(text, lineStart, nextSpace - lineStart) < maxWidth && nextSpace < length) {
            fitLength = nextSpace - lineStart + 1;
            if ((nextSpace = text.indexOf(32, nextSpace + 1)) < 0) {
                nextSpace = length;
                if (font.substringWidth(text, lineStart, nextSpace - lineStart) < maxWidth) {
                    return length - lineStart;
                }
            }
        }
        return fitLength;
    }

    /**
     * Stops at 377, the size of stringOffsets, when no later index matches the mask and has an
     * offset.
     */
    private static void skipToNextLoad() {
        ++AppTHQswcw.frameCount;
        while (AppTHQswcw.frameCount < 377 && ((readTable(5, AppTHQswcw.frameCount, 0) & AppTHQswcw.filterMask) == 0 || AppTHQswcw.stringOffsets[AppTHQswcw.frameCount] == 0)) {
            ++AppTHQswcw.frameCount;
        }
    }

    /**
     * Result codes: 0 fits, 2 glyph missing in a type-1 font, 3 bad break, 4 too wide, 5 too tall,
     * 6 too many lines. getKeyMask packs the limit compared with heights and line counts in bits
     * 0-15, and the width limit in bits 16-31.
     */
    private static final int validateLayout(final String text, final int headingFont, final int bodyFont, final int layoutId, final boolean wrapped, final boolean scrollable) {
        final long limits = getKeyMask(layoutId);
        final int maxHeight = (int)limits & 0xFFFF;
        final int maxWidth = (int)(limits >> 16) & 0xFFFF;
        if (getFontType(headingFont) == 1 && hasMissingGlyph(text, headingFont)) {
            return 2;
        }
        if (getFontType(bodyFont) == 1 && hasMissingGlyph(text, bodyFont)) {
            return 2;
        }
        if (wrapped) {
            if (!scrollable) {
                final int textHeight;
                if ((textHeight = breakLines(maxWidth, maxHeight, text, headingFont, bodyFont)) > maxHeight) {
                    return 5;
                }
            }
            final int lineResult;
            if ((lineResult = validateLines(text, maxWidth, headingFont, bodyFont, scrollable)) != 0) {
                return lineResult;
            }
            // Text holding a {h} tag is measured with headingFont, other text with bodyFont.
            final int fontHeight = getFontHeight((text.indexOf("{h}") >= 0) ? headingFont : bodyFont);
            if (fontHeight > maxHeight && maxHeight > 0) {
                return 5;
            }
        }
        else {
            if (measureText(bodyFont, text) > maxWidth && maxWidth > 0) {
                return 4;
            }
            if (getFontHeight(bodyFont) > maxHeight && maxHeight > 0) {
                return 5;
            }
        }
        return 0;
    }

    /**
     * Every break but the last must follow a space, hyphen, soft hyphen, zero-width space or '|',
     * else 3. More than 156 lines with scrollable set, or 20 without, gives 6.
     */
    private static final int validateLines(final String text, final int maxWidth, final int headingFont, final int bodyFont, final boolean scrollable) {
        final int length = text.length();
        int i = 0;
        int lineFont = -1;
        int lineLength;
        int lineCount = 0;
        // Tag state carries from one line into the next, starting at -1.
        while (i < length && (lineLength = findLineBreak(lineFont = resolveTagState(lineFont, text, i, headingFont, bodyFont), maxWidth, text, i)) != 0) {
            ++lineCount;
            if ((i += lineLength) >= length) {
                break;
            }
            final char breakChar;
            if ((breakChar = text.charAt(i - 1)) != ' ' && breakChar != '-' && breakChar != '\u00ad' && breakChar != '\u200b' && breakChar != '|') {
                return 3;
            }
        }
        if ((scrollable && lineCount > 156) || (!scrollable && lineCount > 20)) {
            return 6;
        }
        return 0;
    }

    /**
     * Replaces each backslash-u escape with the char of its four hex digits and copies the text
     * between escapes. Each escape needs all four digits, or substring throws. Null gives an empty
     * string.
     */
    public static final String unescapeUnicode(final String text) {
        final StringBuffer sb = new StringBuffer();
        if (text != null) {
            int escapeStart = text.indexOf("\\u");
            int previousEscape = -2;
            for (int length = text.length(); escapeStart < length && escapeStart >= 0; escapeStart = text.indexOf("\\u", escapeStart + 1)) {
                if (escapeStart > 0) {
                    sb.append(text.substring((previousEscape >= 0) ? (previousEscape + 6) : 0, escapeStart));
                }
                sb.append(parseHexChar(text.substring(escapeStart + 2, escapeStart + 6)));
                previousEscape = escapeStart;
            }
            if (previousEscape >= 0) {
                sb.append(text.substring(previousEscape + 6));
            }
            else if (previousEscape == -2) {
                sb.append(text);
            }
        }
        return sb.toString();
    }

    public static final String parseHexChar(final String hexDigits) {
        // Parsing as an int accepts all four hex digits, up to FFFF.
        final int code = Integer.parseInt(hexDigits.trim(), 16);
        return String.valueOf((char)code);
    }

    public static final int signum(final int value) {
        return (value == 0) ? 0 : ((value < 0) ? -1 : 1);
    }

    public static final int abs(final int value) {
        // Integer.MIN_VALUE stays negative because its negation overflows.
        return (value < 0) ? (-value) : value;
    }

    public static final int max(final int first, final int second) {
        return (first > second) ? first : second;
    }

    public static final int min(final int first, final int second) {
        return (first < second) ? first : second;
    }

    public static final int clamp(final int value, final int low, final int high) {
        if (value < low) {
            return low;
        }
        if (value > high) {
            return high;
        }
        return value;
    }

    // Integer square root, consuming two bits of the input per step.
    public static final int isqrt(long value) {
        long root = 0L;
        long remainder = 0L;
        for (int i = 0; i < 32; ++i) {
            root <<= 1;
            remainder = (remainder << 2) + (value >>> 62);
            value <<= 2;
            if ((root << 1) + 1L <= remainder) {
                remainder -= (root << 1) + 1L;
                ++root;
            }
        }
        // The root is exact for value below 2^62; isqrt(10) is 3.
        return (int)root;
    }

    public static final int cosMul(final int angle, final int amplitude) {
        // 128 steps is a quarter turn.
        return sinMul(angle + 128, amplitude);
    }

    // Angle has 512 steps per turn; the table holds a quarter wave in 16.16 fixed point.
    public static final int sinMul(int angle, final int amplitude) {
        angle &= 0x1FF;
        long sine = 0L;
        // The second quadrant reads the table backwards, and the last two negate the first two.
        // Angles 128 and 384 reach index 128, hence 129 entries.
        switch (angle >> 7) {
            case 0: {
                sine = AppTHQswcw.colorTable[angle];
                break;
            }
            case 1: {
                sine = AppTHQswcw.colorTable[256 - angle];
                break;
            }
            case 2: {
                sine = -AppTHQswcw.colorTable[angle - 256];
                break;
            }
            case 3: {
                sine = -AppTHQswcw.colorTable[512 - angle];
                break;
            }
        }
        return (int)(sine * amplitude >> 16);
    }

    public static final int randomMod(final int range) {
        return abs(SeededRandom.nextInt()) % range;
    }

    /**
     * Writes value right-aligned in decimal over the whole buffer with leading zeros, dropping digits
     * that do not fit. Returns the count of significant digits, at least 1. Length 5 and value = 42
     * give "00042" and 2.
     */
    public static final int intToChars(final char[] digits, int value) {
        int digitCount = 0;
        for (int i = digits.length - 1; i >= 0; --i) {
            if (value > 0) {
                ++digitCount;
            }
            digits[i] = (char)(48 + value % 10);
            value /= 10;
        }
        return max(1, digitCount);
    }

    /**
     * Replaces every "{number}" with replacement, where the braces hold number in at most two digits. 77 is
     * '}' minus '0', and an empty "{}" counts as 0. Scanning resumes after the inserted text, so
     * replacement is never rescanned.
     */
    public static final void replacePlaceholder(final StringBuffer sb, final int number, final String replacement) {
        int i = 0;
        while (i < sb.length()) {
            if (sb.charAt(i) == '{') {
                int parsed = 0;
                int j = i + 1;
                while (j < i + 4 && j < sb.length()) {
                    int digit;
                    if ((digit = sb.charAt(j) - 48) >= 0 && digit < 10) {
                        parsed = parsed * 10 + digit;
                        ++j;
                    }
                    else {
                        if (digit == 77 && parsed == number) {
                            sb.delete(i, ++j);
                            sb.insert(i, replacement);
                            i += replacement.length() - 1;
                            break;
                        }
                        break;
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Returns the given field of text split at separator, or null past the fields reached. splitPart("ab,cd,ef", 1,
     * ',') is "cd".
     */
    public static final String splitPart(final String text, int field, final char separator) {
        final int length = text.length();
        int i = 0;
        while (i < length) {
            int end;
            if ((end = text.indexOf(separator, i)) == -1) {
                end = length;
            }
            if (field == 0) {
                return text.substring(i, end);
            }
            i = end;
            --field;
            ++i;
        }
        return null;
    }

    public static final int bitCount(int bits) {
        int count = 0;
        while (bits != 0) {
            // ~(-bits) equals bits-1, so each pass clears the lowest set bit. Negative inputs also end;
            // 0b1011 gives 3.
            bits &= ~(-bits);
            ++count;
        }
        return count;
    }

    /**
     * 0x2 adds 1 and 0x8 subtracts 1, so both set give 0.
     */
    public static final int dirX(final int directions) {
        return (((directions & 0x2) == 0x0) ? 0 : 1) + (((directions & 0x8) == 0x0) ? 0 : -1);
    }

    public static final int dirY(final int directions) {
        // 0x4 adds 1 and 0x1 subtracts 1, so both set give 0.
        return (((directions & 0x4) == 0x0) ? 0 : 1) + (((directions & 0x1) == 0x0) ? 0 : -1);
    }

    public static final boolean checkFlags(final int loadMask) {
        return updateCycle(loadMask, null, true, true);
    }

    public static final int getFilterMask() {
        return AppTHQswcw.filterMask;
    }

    public static final void requestReload() {
        AppTHQswcw.forceReload = true;
    }

    public static final int readResourceBytes(final String path) {
        int read = 0;
        try {
            final DataInputStream dataInputStream;
            // One read may fill less than the resource. Gives -1 for an empty resource and 0 when
            // opening or reading throws.
            read = (dataInputStream = new DataInputStream(AppTHQswcw.instance.getClass().getResourceAsStream(path))).read(AppTHQswcw.dataBuffer);
            dataInputStream.close();
        }
        catch (Exception ex) {}
        return read;
    }

    /**
     * Layout: optional 3-byte header, then sections each led by an unsigned short length, ended by
     * length 0. The given section goes to dataBuffer at offset 0 and its length is returned; 0 if the list
     * ends first.
     */
    public static final int readResourceSection(final String path, final int section, final boolean hasHeader) {
        int sectionLength = 0;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(AppTHQswcw.instance.getClass().getResourceAsStream(path));
            if (hasHeader) {
                dataInputStream.skipBytes(3);
            }
            for (int length = sectionLength = dataInputStream.readUnsignedShort(), sectionIndex = 0; length > 0; length = sectionLength = dataInputStream.readUnsignedShort(), ++sectionIndex) {
                if (sectionIndex == section) {
                    dataInputStream.readFully(AppTHQswcw.dataBuffer, 0, length);
                    break;
                }
                dataInputStream.skipBytes(length);
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
        return sectionLength;
    }

    public static final int readFullyInto(final DataInputStream dataInputStream, final byte[] target, final int off, final int len) throws Exception {
        dataInputStream.readFully(target, off, len);
        return len;
    }

    private static final boolean arraysDiffer(final int[] first, final int[] second) {
        if (first != null && second != null) {
            if (first.length == second.length) {
                for (int i = first.length - 1; i >= 0; --i) {
                    if (first[i] != second[i]) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        else {
            if (first == null && second == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * Loading state machine, called once per frame. It returns true only when every stage is done
     * and at least 1000 ms have passed since the cycle started. loadStats[0] holds the total work
     * and loadStats[1] the images decoded, so together they give progress.
     */
    private static final boolean updateCycle(final int loadMask, final int[] counters, final boolean batchSteps, final boolean collectGarbage) {
        if (isAnyChannelBusy()) {
            AppTHQswcw.loadStats[0] = 1;
            AppTHQswcw.loadStats[1] = 0;
            return false;
        }
        final long nowMillis = SeededRandom.currentTime();
        // The first call of a cycle only records the start time and schedules pending bits.
        // keyLocked is true when nothing was scheduled, so that stage counts as done.
        if (!AppTHQswcw.cycleStarted) {
            AppTHQswcw.lastTime = nowMillis;
            final int pending;
            AppTHQswcw.keyLocked = ((pending = schedulePendingBits(loadMask)) == 0);
            if (!AppTHQswcw.keyLocked) {
                AppTHQswcw.loadStats[0] = pending;
                AppTHQswcw.loadStats[1] = 0;
            }
            AppTHQswcw.cycleStarted = true;
            return false;
        }
        // A new mask, changed counters or a reload request restarts the counts. forceReload is
        // cleared here so one request causes one recount.
        if (AppTHQswcw.forceReload || loadMask != AppTHQswcw.filterMask || arraysDiffer(counters, AppTHQswcw.counters)) {
            AppTHQswcw.forceReload = false;
            AppTHQswcw.filterMask = loadMask;
            if (counters != null) {
                if (AppTHQswcw.counters == null || AppTHQswcw.counters.length != counters.length) {
                    AppTHQswcw.counters = new int[counters.length];
                }
                // The values are copied, so later edits to the caller's counters show up as a
                // difference on the next call.
                System.arraycopy(counters, 0, AppTHQswcw.counters, 0, counters.length);
            }
            else {
                AppTHQswcw.counters = null;
            }
            if (AppTHQswcw.keyLocked) {
                AppTHQswcw.loadStats[0] = 0;
                AppTHQswcw.loadStats[1] = 0;
            }
            int totalWork = 0;
            final int pendingImages = countPendingImages();
            AppTHQswcw.imagesLoaded = (pendingImages == 0);
            totalWork += pendingImages;
            final int neededSlots = countActiveSlots();
            AppTHQswcw.musicEnabled = (neededSlots == 0);
            totalWork += neededSlots;
            final int pendingStrings = countLoadedStrings();
            AppTHQswcw.dirty = (pendingStrings == 0);
            totalWork += pendingStrings;
            AppTHQswcw.loadStats[0] += totalWork;
            if (collectGarbage) {
                System.gc();
            }
            return false;
        }
        if (AppTHQswcw.dirty && AppTHQswcw.imagesLoaded && AppTHQswcw.musicEnabled && AppTHQswcw.keyLocked) {
            if (nowMillis - AppTHQswcw.lastTime < 1000L) {
                return false;
            }
            AppTHQswcw.cycleStarted = false;
            return true;
        }
        else {
            final int speed = AppTHQswcw.speed;
            // Steps run until all stages are done, or speed milliseconds have passed since this
            // call began. With batchSteps false, exactly one step runs.
            while (runLoadStep() && batchSteps && SeededRandom.currentTime() - nowMillis < speed) {}
            return false;
        }
    }

    /**
     * Stages run in a fixed order: images, audio slots, strings, pending flags. Each call does one
     * step of the first unfinished stage and returns false only when all are done.
     */
    private static boolean runLoadStep() {
        if (!AppTHQswcw.imagesLoaded) {
            AppTHQswcw.imagesLoaded = loadImageStep();
            return true;
        }
        if (!AppTHQswcw.musicEnabled) {
            openAudioStream();
            AppTHQswcw.musicEnabled = loadNextSlot();
            return true;
        }
        if (!AppTHQswcw.dirty) {
            openStringStream();
            AppTHQswcw.dirty = readNextString();
            return true;
        }
        if (!AppTHQswcw.keyLocked) {
            AppTHQswcw.keyLocked = instance.processPendingFlags();
            return true;
        }
        return false;
    }

    public static String passThrough(final String path) {
        return path;
    }

    public static final void drawSprite(final Graphics graphics, final int frame, final int x, final int y) {
        drawFrameAt(graphics, frame, x, y, 0);
    }

    public static final void drawFrameAt(final Graphics graphics, final int frame, final int x, final int y, final int time) {
        drawTile(graphics, frame, AppTHQswcw.frameData[frame], x, y, time);
    }

    private static final boolean hasFrame(final int frame) {
        return AppTHQswcw.frameData[frame] != null;
    }

    public static final int getLayerCount(final int frame) {
        return AppTHQswcw.frameData[frame][8] & 0xFF;
    }

    public static final int getFrameX(final int frame) {
        return AppTHQswcw.frameData[frame][6] & 0xFF;
    }

    public static final int getFrameY(final int frame) {
        return AppTHQswcw.frameData[frame][7] & 0xFF;
    }

    /**
     * Width and height are signed bytes, unlike X and Y.
     */
    public static final int getFrameWidth(final int frame) {
        return AppTHQswcw.frameData[frame][4];
    }

    public static final int getFrameHeight(final int frame) {
        return AppTHQswcw.frameData[frame][5];
    }

    public static final Image getImage(final int frame, final int layer) {
        return AppTHQswcw.images[readFrameOffset(frame, layer)];
    }

    public static final void loadResources() {
        try {
            // Reads "/outfits" after a 3-byte header: an image count with 3 bytes per image, then
            // frame records, then palettes of 3 bytes per entry. An exception stops the load and
            // keeps whatever was read so far.
            final DataInputStream stream;
            (stream = new DataInputStream(AppTHQswcw.instance.getClass().getResourceAsStream(passThrough("/outfits")))).skipBytes(3);
            AppTHQswcw.imageTotal = stream.readUnsignedShort();
            AppTHQswcw.frameHeaders = new byte[AppTHQswcw.imageTotal][];
            AppTHQswcw.imageNeeded = new byte[AppTHQswcw.imageTotal];
            AppTHQswcw.images = new Image[AppTHQswcw.imageTotal];
            for (int i = 0; i < AppTHQswcw.imageTotal; ++i) {
                final byte[] imageHeader = new byte[5];
                // Bytes 2-4 come from the file; bytes 0-1 are filled from the frame records below.
                readFullyInto(stream, imageHeader, 2, 3);
                AppTHQswcw.frameHeaders[i] = imageHeader;
            }
            final int recordCount = stream.readUnsignedShort();
            stream.readByte();
            for (int k = 0; k < recordCount; ++k) {
                final byte[] recordHeader = new byte[8];
                readFullyInto(stream, recordHeader, 0, 8);
                final byte[] entries = new byte[(stream.readByte() & 0xFF) << 2];
                readFullyInto(stream, entries, 0, entries.length);
                final int imageCount;
                final byte[] imageIndices = new byte[(imageCount = stream.readUnsignedShort()) << 1];
                readFullyInto(stream, imageIndices, 0, imageIndices.length);
                // Record layout: bytes 0-7 header, byte 8 entry count c, 4*c entry bytes from 9, a
                // big-endian image count at 9+4c, then that many big-endian image indices. For c =
                // 2 the image count sits at 17 and the first index at 19.
                final byte[] record = new byte[9 + entries.length + 2 + imageIndices.length];
                AppTHQswcw.frameData[k] = record;
                System.arraycopy(recordHeader, 0, record, 0, 8);
                record[8] = (byte)(entries.length >> 2);
                System.arraycopy(entries, 0, record, 9, entries.length);
                record[9 + entries.length] = (byte)(imageCount >> 8);
                record[9 + entries.length + 1] = (byte)imageCount;
                System.arraycopy(imageIndices, 0, record, 9 + entries.length + 2, imageIndices.length);
                // Each image used by the frame takes header bytes 0-1 from it; when several frames
                // share an image, the last one read wins.
                final int layerCount = readFrameLayerCount(k);
                for (int layer = 0; layer < layerCount; ++layer) {
                    final int imageIndex = readFrameOffset(k, layer);
                    AppTHQswcw.frameHeaders[imageIndex][0] = recordHeader[0];
                    AppTHQswcw.frameHeaders[imageIndex][1] = recordHeader[1];
                }
            }
            final int paletteCount;
            AppTHQswcw.paletteData = new byte[paletteCount = stream.readUnsignedShort()][];
            for (int j = 0; j < paletteCount; ++j) {
                final byte[] palette = new byte[stream.readUnsignedShort() * 3];
                readFullyInto(stream, palette, 0, palette.length);
                AppTHQswcw.paletteData[j] = palette;
            }
            stream.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Marks in imageNeeded every image used by a needed frame (0-124), frees images no longer marked,
     * and counts marked ones not yet loaded. It also rewinds the image walk to index 0, closing
     * a stream left open by a walk (images, audio or strings) that a reload cut short.
     */
    public static final int countPendingImages() {
        int pendingCount = 0;
        for (int i = 0; i < AppTHQswcw.imageTotal; ++i) {
            AppTHQswcw.imageNeeded[i] = 0;
        }
        for (int j = 0; j < 125; ++j) {
            if (needsFrame(j)) {
                for (int layerCount = readFrameLayerCount(j), k = 0; k < layerCount; ++k) {
                    AppTHQswcw.imageNeeded[readFrameOffset(j, k)] = 1;
                }
            }
        }
        for (int image = 0; image < AppTHQswcw.imageTotal; ++image) {
            if (AppTHQswcw.imageNeeded[image] == 0) {
                AppTHQswcw.images[image] = null;
            }
            else if (AppTHQswcw.images[image] == null) {
                ++pendingCount;
            }
        }
        closeAudioStream();
        AppTHQswcw.frameCount = 0;
        AppTHQswcw.blockUnread = true;
        return pendingCount;
    }

    public static final boolean loadImageStep() {
        boolean imageLoaded = false;
        while (AppTHQswcw.frameCount < AppTHQswcw.imageTotal && !imageLoaded) {
            imageLoaded = loadNextImage();
        }
        if (AppTHQswcw.frameCount == AppTHQswcw.imageTotal) {
            try {
                AppTHQswcw.dataStream.close();
            }
            catch (Exception ex) {}
            AppTHQswcw.dataStream = null;
            return true;
        }
        return false;
    }

    /**
     * Input is width wide by height high, and the output is outWidth by outHeight: height by width
     * for odd quarter turns, width by height otherwise. Bits 0-1 give quarter turns, applied before
     * the 0x8 row flip and the 0x4 column mirror. With no bits set, the input pixels themselves
     * are returned.
     */
    public static byte[] transformPixels(final byte[] pixels, final int width, final int height, final int outWidth, final int outHeight, final int transform) {
        if (transform == 0) {
            return pixels;
        }
        final byte[] result = new byte[width * height];
        switch (transform & 0x3) {
            case 0: {
                System.arraycopy(pixels, 0, result, 0, width * height);
                break;
            }
            case 1: {
                for (int i = 0; i < height; ++i) {
                    for (int j = 0; j < width; ++j) {
                        // Source (x=j, y=i) goes to (i, outHeight-1-j), so the top-right pixel ends at
                        // the top-left.
                        result[(outHeight - j - 1) * outWidth + i] = pixels[i * width + j];
                    }
                }
                break;
            }
            case 2: {
                for (int k = 0; k < height; ++k) {
                    for (int l = 0; l < width; ++l) {
                        result[(height - k - 1) * width + (width - l - 1)] = pixels[k * width + l];
                    }
                }
                break;
            }
            case 3: {
                for (int sourceY = 0; sourceY < height; ++sourceY) {
                    for (int sourceX = 0; sourceX < width; ++sourceX) {
                        // Source (x=sourceX, y=sourceY) goes to (outWidth-1-sourceY, sourceX), so the top-left pixel ends at
                        // the top-right.
                        result[sourceX * outWidth + (outWidth - sourceY - 1)] = pixels[sourceY * width + sourceX];
                    }
                }
                break;
            }
        }
        if ((transform & 0x8) != 0x0) {
            final int swapRows = outHeight >> 1;
            for (int column = 0; column < outWidth; ++column) {
                for (int row = 0; row < swapRows; ++row) {
                    final int upper = row * outWidth + column;
                    final int lower = (outHeight - row - 1) * outWidth + column;
                    final byte upperPixel = result[upper];
                    result[upper] = result[lower];
                    result[lower] = upperPixel;
                }
            }
        }
        if ((transform & 0x4) != 0x0) {
            final int swapColumns = outWidth >> 1;
            for (int y = 0; y < outHeight; ++y) {
                for (int x = 0; x < swapColumns; ++x) {
                    final int left = y * outWidth + x;
                    final int right = y * outWidth + outWidth - x - 1;
                    final byte leftPixel = result[left];
                    result[left] = result[right];
                    result[right] = leftPixel;
                }
            }
        }
        return result;
    }

    /**
     * Walks "/images" one index per call. Consecutive indices with the same key share one pixel
     * block, stored once as width, height and then width*height bytes. blockUnread stays true while the
     * current group's block is still unread.
     */
    private static boolean loadNextImage() {
        boolean imageLoaded = false;
        try {
            if (AppTHQswcw.dataStream == null) {
                (AppTHQswcw.dataStream = new DataInputStream(AppTHQswcw.instance.getClass().getResourceAsStream(passThrough("/images")))).skipBytes(5);
            }
            final int frameKey = readFrameKey(AppTHQswcw.frameCount);
            // On a key change, an unread block of the previous group must be skipped, or the next
            // read would start inside it.
            if (AppTHQswcw.frameCount != 0 && frameKey != readFrameKey(AppTHQswcw.frameCount - 1)) {
                AppTHQswcw.hasPrevFrame = false;
                if (AppTHQswcw.blockUnread) {
                    final int blockSize = readFrameSize();
                    final DataInputStream dataStream = AppTHQswcw.dataStream;
                    dataStream.skipBytes(blockSize);
                }
                AppTHQswcw.blockUnread = true;
            }
            final boolean shared = isSharedFrame(frameKey, AppTHQswcw.frameCount);
            if (AppTHQswcw.imageNeeded[AppTHQswcw.frameCount] == 1 && AppTHQswcw.images[AppTHQswcw.frameCount] == null) {
                AppTHQswcw.blockUnread = false;
                AppTHQswcw.images[AppTHQswcw.frameCount] = loadImage(shared);
                imageLoaded = true;
            }
        }
        catch (Exception ex) {}
        // The index advances even after an exception, so a failing image is skipped, not retried.
        ++AppTHQswcw.frameCount;
        return imageLoaded;
    }

    private static boolean containsInLastKey(final int frame) {
        if (AppTHQswcw.counters != null) {
            for (int i = AppTHQswcw.counters.length - 1; i >= 0; --i) {
                if (AppTHQswcw.counters[i] == frame) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean needsFrame(final int frame) {
        return hasFrame(frame) && ((readTable(6, frame, 0) & AppTHQswcw.filterMask) != 0x0 || containsInLastKey(frame));
    }

    private static boolean isSharedFrame(final int key, final int image) {
        if (AppTHQswcw.hasPrevFrame && image > 0 && key == readFrameKey(image - 1)) {
            if (AppTHQswcw.images[image - 1] != null) {
                return true;
            }
            return isSharedFrame(key, image - 1);
        }
        return false;
    }

    private static int readFrameKey(final int image) {
        final byte[] header = AppTHQswcw.frameHeaders[image];
        return (header[3] & 0xFF) << 8 | (header[4] & 0xFF);
    }

    /**
     * This is the image count stored after the 4-byte entries, not byte 8.
     */
    private static int readFrameLayerCount(final int frame) {
        final byte[] record = AppTHQswcw.frameData[frame];
        final int countOffset = 9 + (getLayerCount(frame) << 2);
        return (record[countOffset] & 0xFF) << 8 | (record[countOffset + 1] & 0xFF);
    }

    private static int readFrameOffset(final int frame, final int layer) {
        final byte[] record = AppTHQswcw.frameData[frame];
        final int countOffset = 9 + (getLayerCount(frame) << 2);
        // The layer index wraps modulo the image count; a frame with zero images throws
        // ArithmeticException.
        final int entryOffset = countOffset + 2 + (layer % ((record[countOffset] & 0xFF) << 8 | (record[countOffset + 1] & 0xFF)) << 1);
        return (record[entryOffset] & 0xFF) << 8 | (record[entryOffset + 1] & 0xFF);
    }

    /**
     * Also leaves width and height in padW and padH.
     */
    private static int readFrameSize() throws Exception {
        return (AppTHQswcw.padW = AppTHQswcw.dataStream.readUnsignedShort()) * (AppTHQswcw.padH = AppTHQswcw.dataStream.readUnsignedShort());
    }

    private static Image loadImage(final boolean shared) throws Exception {
        Image fromRaster = null;
        fromRaster = decodeImage(shared);
        ++AppTHQswcw.loadStats[1];
        return fromRaster;
    }

    private static final Image decodeImage(final boolean shared) throws Exception {
        final byte[] header = AppTHQswcw.frameHeaders[AppTHQswcw.frameCount];
        final int paletteIndex = (header[0] & 0xFF) << 8 | (header[1] & 0xFF);
        final int transform = header[2] & 0xFF;
        if (!shared) {
            AppTHQswcw.padW = AppTHQswcw.dataStream.readUnsignedShort();
            AppTHQswcw.padH = AppTHQswcw.dataStream.readUnsignedShort();
            AppTHQswcw.hasPrevFrame = true;
            // Pixels land in the shared dataBuffer and later images of the same key reuse
            // them. Anything that refills dataBuffer between those loads changes their pixels.
            readFullyInto(AppTHQswcw.dataStream, AppTHQswcw.dataBuffer, 0, AppTHQswcw.padW * AppTHQswcw.padH);
        }
        final byte[] palette = AppTHQswcw.paletteData[paletteIndex];
        Image image = null;
        image = createImage(AppTHQswcw.dataBuffer, AppTHQswcw.padW, AppTHQswcw.padH, palette, null, transform);
        return image;
    }

    public static int dummy;
    private static String message;

    private static int padW;
    private static int padH;
    private static boolean cycleStarted;
    private static long markTime;

	public static int displayWidth;
	public static int displayHeight;
	public static int displayMode;
	private static byte[] scratchBytes;
	private static byte[] spareBytes;



	/** per-style advance overrides */
	private static byte[][] advanceValues;
	private static short[][] advanceRanges;

	private static int sequence;
	private static long heldActions;
	private static long pressedActions;
	private static long releasedActions;

	private static int pressTime;
	private static int releaseTime;

	public static int itemCount;
	public static int threadCount;
	private static byte[][] rawChunks;

	private static final void drawTile(Graphics gc, int frame, byte[] data, int x, int y, int time) {
		x += getFrameWidth(frame);
		y += getFrameHeight(frame);
		int width = getFrameX(frame);
		int height = getFrameY(frame);
		byte anchor = data[2];
		int layerCount = getLayerCount(frame);
		byte delayByte;
		int delay;
		// With the high bit set, the delay is in tens of ticks: 0x85 gives 5 * 10 = 50. Otherwise
		// it is the raw 0..127.
		if (((delayByte = data[3]) & 0x80) != 0) {
			delay = (delayByte & 0x7f) * 10;
		} else {
			delay = delayByte & 0x7f;
		}
		int imageIndex = time;
		byte transform = 0;
		if (layerCount > 0) {
			// Layer entries are 4 bytes each from byte 9: image, transform, dx, dy. The entry is
			// picked by time / delay modulo the layer count. With no layers, time itself is the
			// image index.
			int offset = 9 + (time / delay % layerCount << 2);
			transform = data[1 + offset];
			x += data[2 + offset];
			y += data[3 + offset];
			imageIndex = data[0 + offset] & 0xff;
		}
		int tiled = 1;
		Image image = null;
		// Tiling is considered only when the data has no bytes beyond the layer entries plus 5. It
		// is also skipped when the image already fits the region in either orientation.
		if (data.length <= 9 + (layerCount << 2) + 2 + 3) {
			int imageWidth = (image = getImage(frame, 0)).getWidth();
			int imageHeight = image.getHeight();
			if (width == 0 || height == 0 || imageWidth <= width && imageHeight <= height || imageHeight <= width && imageWidth <= height) {
				tiled = 0;
			}
		} else {
			tiled = 0;
		}
		// drawTiledRegion takes a top-left corner, so the anchor is applied here by hand.
		if (tiled != 0) {
			if ((anchor & Graphics.RIGHT) > 0) {
				x -= width;
			} else if ((anchor & Graphics.HCENTER) > 0) {
				x -= width >> 1;
			}
			if ((anchor & Graphics.BOTTOM) > 0) {
				y -= height;
			} else if ((anchor & Graphics.VCENTER) > 0) {
				y -= height >> 1;
			}
			drawFrame(gc, x, y, width, height, image, imageIndex, transform);
			return;
		}
		Image frameImage = getImage(frame, imageIndex);
		if (transform == 0) {
			gc.drawImage(frameImage, x, y, anchor);
			return;
		}
		drawImage(gc, frameImage, x, y, anchor, transform);
	}

	public static final Font createDefaultFont() {
		return Font.getFont(0, 0, 0);
	}

	public static final int drawText(int font, String text, int x, int y, int anchor) {
		return drawStringAt(font, screenGraphics, text, x, y, anchor);
	}

	public static final int drawObject(int font, Graphics gc, Object stringOrChars, int beginIndex, int length, int x, int y, int anchor) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return drawPlainText(font, gc, stringOrChars, beginIndex, length, x, y, anchor);
		}
		if (type == 1) {
			return drawStyledText(font, gc, stringOrChars, beginIndex, length, x, y, anchor);
		}
		return 0;
	}

	public static final int drawStringAt(int font, Graphics gc, String text, int x, int y, int anchor) {
		return drawObject(font, gc, text, 0, text.length(), x, y, anchor);
	}

	public static final int getCharAdvance(int font, char text) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return getGlyphWidth(font, text);
		}
		if (type == 1) {
			return getAdvance(font, text);
		}
		return 0;
	}

	public static final int getCharTrail(int font, char text) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return 0;
		}
		if (type == 1) {
			return getTrailingSpace(font, text);
		}
		return 0;
	}

	public static final int measureText(int font, Object text) {
		if (text instanceof String) {
			return measureSubstring(font, text, 0, ((String) text).length());
		}
		return measureSubstring(font, text, 0, ((char[]) text).length);
	}

	public static final int measureSubstring(int font, Object stringOrChars, int beginIndex, int length) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			if (length == 0) {
				return 0;
			}
			boolean isString = stringOrChars instanceof String;
			int end = beginIndex + length;
			char current = isString ? ((String) stringOrChars).charAt(beginIndex) : ((char[]) stringOrChars)[beginIndex];
			/* skip leading {...} markup blocks */
			int inMarkup = current == '{' ? 1 : 0;
			while (beginIndex < end && inMarkup != 0) {
				beginIndex++;
				current = isString ? ((String) stringOrChars).charAt(beginIndex) : ((char[]) stringOrChars)[beginIndex];
				if ((inMarkup = current != '}' ? 1 : 0) == 0 && ++beginIndex < end) {
					current = isString ? ((String) stringOrChars).charAt(beginIndex) : ((char[]) stringOrChars)[beginIndex];
					inMarkup = current == '{' ? 1 : 0;
				}
			}
			int count = end - beginIndex;
			char last = isString ? ((String) stringOrChars).charAt(beginIndex + count - 1) : ((char[]) stringOrChars)[beginIndex + count - 1];
			if (last == ' ') {
				count--;
			}
			byte spacing = fontInfo[font][5];
			int width;
			if (stringOrChars instanceof String) {
				width = fonts[font].substringWidth((String) stringOrChars, beginIndex, count);
			} else {
				width = fonts[font].charsWidth((char[]) stringOrChars, beginIndex, count);
			}
			return width + spacing * (count - 1);
		}
		if (type == 1) {
			return measureRange(font, stringOrChars, beginIndex, length);
		}
		return 0;
	}

	public static final int getBaseline(int font) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return fonts[font].getBaselinePosition() + fontInfo[font][6];
		}
		if (type == 1) {
			return getLeading(font);
		}
		return 0;
	}

	public static final int getFontHeight(int font) {
		byte type;
		if ((type = fontInfo[font][0]) == 0) {
			return fonts[font].getHeight();
		}
		if (type == 1) {
			return getLineHeight(font);
		}
		return 0;
	}

	public static final boolean hasMissingGlyph(String text, int font) {
		int length = text.length();
		for (int index = 0; index < length; index++) {
			char current;
			if ((current = text.charAt(index)) != '{' && current != '}' && current != '|' && current != '\u00ad'
					&& current != '\u200b' && getGlyphValue(font, current) == -2) {
				return true;
			}
		}
		return false;
	}

	public static final int getFontType(int font) {
		return fontInfo[font][0];
	}

	private static final int loadGlyphTable(int font, byte[][] values, short[][] ranges, int offset) {
		short size = readSignedShort(dataBuffer, offset);
		offset += 2;

		if (size > 0) {
			// 24 shorts hold up to 8 ranges as (first, last, start in values), followed by the 3
			// summary slots. A size of 0 leaves both arrays null.
			short[] table = new short[27];
			ranges[font] = table;
			values[font] = new byte[size];
			int position = 0;
			byte rangeCount = dataBuffer[offset++];
			for (int range = 0; range < rangeCount; range++) {
				short first = readSignedShort(dataBuffer, offset);
				offset += 2;
				short last = readSignedShort(dataBuffer, offset);
				offset += 2;

				// Values for all ranges are stored back to back. For 'A'-'C' then 'a'-'b', 'b' is
				// found at 3 + ('b' - 'a') = 4.
				int count = last - first + 1;
				System.arraycopy(dataBuffer, offset, values[font], position, count);
				offset += count;

				table[3 * range + 0] = first;
				table[3 * range + 1] = last;
				table[3 * range + 2] = (short) position;

				position += count;
			}
			/* slot 24 holds the range count, 25 and 26 the lowest and highest covered char */
			table[24] = (short) rangeCount;
			table[25] = table[0];
			// Slots 25 and 26 only bound all ranges if the ranges are stored in ascending order.
			table[26] = table[3 * (rangeCount - 1) + 1];
		}
		return offset;
	}

	public static final void loadFonts() {
		readResourceBytes(passThrough("/fnt"));
		// The charset count is byte 3, and the tables start at byte 4.
		int offset = 3;
		offset++;

		byte charsetCount;
		glyphRanges = new short[charsetCount = dataBuffer[3]][];
		glyphValues = new byte[charsetCount][];
		glyphExtraRanges = new short[charsetCount][];
		glyphExtras = new byte[charsetCount][];

		/* load global glyph tables:
		 * 
		 * base map: char → byte index → value
		 * extra map: char → byte index → value */
		for (int charset = 0; charset < charsetCount; charset++) {
			offset += 2;
			int next = loadGlyphTable(charset, glyphValues, glyphRanges, offset);
			offset = loadGlyphTable(charset, glyphExtras, glyphExtraRanges, next);

			/* load per-language overrides:
			 * 
			 * for matching language index: copy overrides directly from the font data
			 * for other languages: skip overrides (each entry = 4 bytes) */
			int languageCount = getLanguageCount();
			for (int language = 0; language < languageCount; language++) {
				byte overrideCount = readByte(dataBuffer, offset);
				offset++;
				for (int entry = 0; entry < overrideCount; entry++) {
					if (language == getLanguageIndex()) {
						char character = readChar(dataBuffer, offset);
						offset += 2;
						byte value = readByte(dataBuffer, offset);
						offset++;
						byte extra = readByte(dataBuffer, offset);
						offset++;

						int range = findRangeIndex(glyphRanges[charset], character);
						glyphValues[charset][glyphRanges[charset][range * 3 + 2] + character - glyphRanges[charset][range * 3 + 0]] = value;

						int extraRange = findRangeIndex(glyphExtraRanges[charset], character);
						glyphExtras[charset][glyphExtraRanges[charset][extraRange * 3 + 2] + character - glyphExtraRanges[charset][extraRange * 3 + 0]] = extra;
					} else {
						offset += 4;
					}
				}
			}
		}

		/* read number of font entries */
		byte fontCount;
		advanceRanges = new short[fontCount = dataBuffer[offset++]][];
		advanceValues = new byte[fontCount][];

		/* for each font entry:
		 * - read and copy entry properties
		 * - if it uses a charset with advance overrides: load the advance table */
		for (int font = 0; font < fontCount; font++) {
			offset += 2;

			short size = readSignedShort(dataBuffer, offset);
			offset += 2;

			fontInfo[font] = new byte[size];
			System.arraycopy(dataBuffer, offset, fontInfo[font], 0, size);
			offset += size;

			// Only bitmap fonts with flag 12 set get an advance table. Other fonts keep a null
			// entry, which getAdvance never reads because it checks flag 12 first.
			if (fontInfo[font][0] == 1 && fontInfo[font][12] == 1) {
				offset = loadGlyphTable(font, advanceValues, advanceRanges, offset);
			}
		}

		/* uses a default font with the provided properties */
		for (int font = 0; font < 5; font++) {
			if (fontInfo[font][0] == 0) {
				byte properties = fontInfo[font][1];
				// One byte packs all three MIDP font fields: face bits 0x60, style bits 0x07 and
				// size bits 0x18.
				fonts[font] = Font.getFont(properties & 0x60 /* FACE */, properties & 7 /* STYLE */, properties & 0x18 /* SIZE */);
			}
		}
	}

	private static final int drawPlainText(int font, Graphics gc, Object text, int beginIndex, int length, int x, int y, int anchor) {
		if (length == 0) {
			return 0;
		}
		byte[] info = fontInfo[font];
		setColor(gc, (info[2] & 0xff) << 16 | (info[3] & 0xff) << 8 | info[4] & 0xff);
		Font currentFont = fonts[font];
		gc.setFont(currentFont);
		// MIDP rejects VCENTER for text anchors, so it is turned into TOP with a half-height
		// shift.
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = (anchor ^ Graphics.VCENTER) | Graphics.TOP;
			y -= getFontHeight(font) >> 1;
		}
		int baseY = y + info[6];
		boolean isString = text instanceof String;
		byte spacing;
		if ((spacing = info[5]) != 0) {
			int startX = x;
			for (; length > 0; length--) {
				char current = isString ? ((String) text).charAt(beginIndex) : ((char[]) text)[beginIndex];
				gc.drawChar(current, x, baseY, anchor);
				x += currentFont.charWidth(current) + spacing;
				beginIndex++;
			}
			// The spacing is added after every char, so the last one is taken off. Three 6-pixel
			// chars with spacing 2 give 6+2+6+2+6 = 22.
			return x - startX - spacing;
		}
		if (isString) {
			String string = (String) text;
			gc.drawSubstring(string, beginIndex, length, x, baseY, anchor);
			return currentFont.substringWidth(string, beginIndex, length);
		}
		char[] chars = (char[]) text;
		gc.drawChars(chars, beginIndex, length, x, baseY, anchor);
		return currentFont.charsWidth(chars, beginIndex, length);
	}

	private static final int getGlyphWidth(int font, char text) {
		return fonts[font].charWidth(text);
	}

	private static final int readFirstWidth(byte[] data) {
		// This is a little-endian unsigned 16-bit value: bytes 0x34, 0x12 give 0x1234.
		return 0xff & data[10] | 0xff00 & data[11] << 8;
	}

	private static final int readSecondWidth(byte[] data) {
		return 0xff & data[7] | 0xff00 & data[8] << 8;
	}

	private static final int drawStyledText(int font, Graphics gc, Object text, int beginIndex, int length, int x, int y, int anchor) {
		if (length == 0) {
			return 0;
		}
		byte[] info = fontInfo[font];
		boolean isString = text instanceof String;
		int top = y + info[3];
		int glyphFrame = readSecondWidth(info);
		int extraFrame = readFirstWidth(info);
		int hasExtras = info[9] != 0 ? 1 : 0;
		int lineHeight = getLineHeight(font);
		int glyphWidth = getFrameX(glyphFrame);
		byte extraOffset = info[6];
		if ((anchor & Graphics.RIGHT) > 0) {
			x -= measureRange(font, text, beginIndex, length);
		} else if ((anchor & Graphics.HCENTER) > 0) {
			x -= measureRange(font, text, beginIndex, length) >> 1;
		}
		if ((anchor & Graphics.BOTTOM) > 0) {
			top -= lineHeight;
		} else if ((anchor & Graphics.VCENTER) > 0) {
			top -= lineHeight >> 1;
		} else if ((anchor & 64) > 0) {
			top -= lineHeight - info[4];
		}
		int startX = x;
		int trail = 0;
		for (int index = beginIndex; index < beginIndex + length; index++) {
			// A char's trailing space is added only when the next char is placed. The final char's
			// trail therefore counts only if that char has no glyph.
			int charX = x + trail;
			char current = isString ? ((String) text).charAt(index) : ((char[]) text)[index];
			int glyph = getGlyphValue(font, current);
			trail = getTrailingSpace(font, current);
			// Glyph value -2 marks a mapped char without art and is drawn as a red box. -1 means
			// the char lies outside every range and draws nothing.
			if (glyph == -2 /* TOFU_CHAR */) {
				setColor(gc, 0x00ff0000);
				fillRectIfValid(gc, charX, top, glyphWidth, lineHeight);
			} else if (glyph != -1 /* NULL_CHAR */) {
				drawFrameAt(gc, glyphFrame, charX, top, glyph);
				int extra;
				if (hasExtras != 0 && (extra = getGlyphExtra(font, current)) != -1) {
					drawFrameAt(gc, extraFrame, charX, top + extraOffset, extra);
				}
			}
			x = charX + getAdvance(font, current);
			if (glyph == -1 && index == beginIndex + length - 1) {
				x += trail;
			}
		}
		if (length == 0) {
			return 0;
		}
		return x - startX;
	}

	private static int findRangeIndex(short[] ranges, char text) {
		for (int range = 0; range < ranges[24 /* range count */]; range++) {
			int base = range * 3;
			if (text >= ranges[base + 0 /* range start */] && text <= ranges[base + 1 /* range end */]) {
				return range;
			}
		}
		return -1;
	}

	private static final int getGlyphValue(int font, char text) {
		byte charset = fontInfo[font][13 /* charset */];
		short[] ranges;
		int range;
		if ((range = findRangeIndex(ranges = glyphRanges[charset], text)) >= 0) {
			return glyphValues[charset][ranges[range * 3 + 2] + text - ranges[range * 3 + 0]];
		}
		return -1;
	}

	private static final int getGlyphExtra(int font, char text) {
		byte charset = fontInfo[font][13 /* charset */];
		short[] ranges;
		int range;
		if ((range = findRangeIndex(ranges = glyphExtraRanges[charset], text)) >= 0) {
			return glyphExtras[charset][ranges[range * 3 + 2] + text - ranges[range * 3 + 0]];
		}
		return -1;
	}

	private static final int getAdvance(int font, char text) {
		byte[] info = fontInfo[font];
		short[] ranges = glyphRanges[info[13 /* charset */]];
		short[] advances = advanceRanges[font];
		if (text >= ranges[25] && text <= ranges[26]) {
			int range;
			if (info[12] != 0 && (range = findRangeIndex(advances, text)) >= 0) {
				// Advance plus trailing space equals the table value. With frame width 8, info[1]
				// 10 and a table value of 9, the advance is 7 and the trail is 2.
				return advanceValues[font][advances[range * 3 + 2] + text - advances[range * 3 + 0]] - info[1] + getFrameX(readSecondWidth(info));
			}
			return getFrameX(readSecondWidth(info));
		}
		return 0;
	}

	private static final int getTrailingSpace(int font, char text) {
		byte[] info = fontInfo[font];
		short[] ranges = glyphRanges[info[13 /* charset */]];
		if (text >= ranges[25] && text <= ranges[26]) {
			return info[1] - getFrameX(readSecondWidth(info));
		}
		// Chars outside the charset bounds have zero advance. Their whole width comes from
		// info[2], or from the glyph frame width when info[2] is negative.
		if (info[2] < 0) {
			return getFrameX(readSecondWidth(info));
		}
		return info[2];
	}

	private static final int measureRange(int font, Object text, int beginIndex, int length) {
		if (length == 0) {
			return 0;
		}
		int width = 0;
		String string = null;
		char[] chars = null;
		if (text instanceof String) {
			string = (String) text;
		} else {
			chars = (char[]) text;
		}
		int lastVisible = -1;
		// The scan runs backwards, so the trailing space is added only for chars before the last
		// visible one. This matches drawStyledText. '|' adds no width, and a {...} block is
		// stepped over as a whole.
		for (int index = length - 1; index >= 0; index--) {
			char current;
			if ((current = string != null ? string.charAt(beginIndex + index) : chars[beginIndex + index]) != '|') {
				if (current == '}') {
					/* skip back over a {...} markup block */
					do {
						index--;
					} while ((string != null ? string.charAt(beginIndex + index) : chars[beginIndex + index]) != '{' && index >= 0);
					continue;
				}
				if (current != '\u00ad' && current != '\u200b') {
					if (lastVisible == -1) {
						lastVisible = index;
					}
				} else {
					index--;
				}
				width += getAdvance(font, current);
				if (index < lastVisible) {
					width += getTrailingSpace(font, current);
				}
			}
		}
		return width;
	}

	private static final int getLineHeight(int font) {
		byte[] info;
		return getFrameY(readSecondWidth(info = fontInfo[font])) + info[3] + info[4];
	}

	private static final int getLeading(int font) {
		byte[] info;
		return getFrameY(readSecondWidth(info = fontInfo[font])) + info[3] + fontInfo[font][5];
	}

	public static final void buildCharSet() {
		activeIndex++;
		health = 0;
		// The active font runs -1, 0 ... 4 and then wraps back to -1, which clears appName and
		// hides the help overlay.
		if (activeIndex >= 5) {
			activeIndex = -1;
			appName = null;
			requestRepaint(true);
			return;
		}
		if (fontInfo[activeIndex][0] == 1 && getImage(readSecondWidth(fontInfo[activeIndex]), 0) != null
				&& getImage(readFirstWidth(fontInfo[activeIndex]), 0) != null) {
			short[] ranges = glyphRanges[fontInfo[activeIndex][13 /* charset */]];
			StringBuffer buffer = new StringBuffer();
			for (int range = 0; range < ranges[24 /* range count */]; range++) {
				for (int character = ranges[range * 3 + 0]; character <= ranges[range * 3 + 1]; character++) {
					int glyph;
					if ((glyph = getGlyphValue(activeIndex, (char) character)) != -1 && glyph != -2) {
						buffer.append((char) character);
					}
				}
			}
			appName = buffer.toString();
			return;
		}
		// Fonts that are not bitmap fonts, or whose frame images are not loaded, are skipped by
		// recursing. This happens at most five times before the index wraps.
		buildCharSet();
	}

	public static final void drawHelp(Graphics gc, int width, int height) {
		if (appName != null) {
			setColor(gc, 6710886);
			fillRectIfValid(gc, 0, 0, width, height);
			int textHeight = (getFontHeight(activeIndex) + 0) * 20;
			// Each health step scrolls the text up by 160 >> 1 = 80 pixels. The text area is 20
			// line heights tall.
			drawWrapped(gc, 0, -health * 160 >> 1, width, textHeight, appName, activeIndex, activeIndex, 6);
		}
	}

	public static final int getInputState() {
		return getDirection();
	}

	public static final boolean isKeyPressed(int key) {
		if (key >= -127 && key <= 127) {
			// Codes -127..127 map through & 0xff onto 256 bits: -1 becomes 255, which is byte 31,
			// bit 7.
			if ((outputBuffer[(key & 0xff) >> 3] & 1 << (key & 7)) != 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	public static final boolean isGameActionPressed(int key) {
		// Here key is a game action number used as a bit index into the held-action mask.
		if ((heldActions & 1L << key) > 0L) {
			return true;
		}
		return false;
	}

	public static final void clearHeld() {
		heldActions = 0L;
	}

	public static final void clearHeldBits() {
		int i = 32;
		while (--i >= 0) {
			outputBuffer[i] = 0;
		}
	}

	public static final int getPressTime() {
		return pressTime;
	}

	public static final int getReleaseTime() {
		return releaseTime;
	}

	public static final void resetTimes() {
		pressTime = 0;
		releaseTime = 0;
	}

	public static final int getKeyDelta(int time, int interval) {
		int now = getTimeTicks();
		int pressed = getPressTime();
		int released = getReleaseTime();
		// The press time is negated when it is the caller's time and the key was either released
		// since or pressed less than interval ticks ago.
		if (time == pressed && (pressed < released || now - pressed < interval)) {
			return -pressed;
		}
		return pressed;
	}

	/**
	 * Returns the tick count once ms ticks have passed since the tick count since, else -1; the
	 * caller keeps the result as its next start.
	 */
	public static final int timeIfElapsed(int since, int ms) {
		int now = getTimeTicks();
		if (now - since >= ms) {
			return now;
		}
		return -1;
	}

	public static final void clearPressed() {
		heldActions &= ~releasedActions;
		releasedActions = 0L;
		pressedActions = 0L;
		int i = 32;
		while (--i >= 0) {
			outputBuffer[i] &= ~releasedKeys[i];
			releasedKeys[i] = 0;
			pressedKeys[i] = 0;
		}
	}

	public static final void onKeyPressed(int keyCode) {
		synchronized (lock) {
			if (keyCode == 0) {
				return;
			}

			pressTime = getTimeTicks();

			if (keyCode >= -127 && keyCode <= 127) {
				int index = (keyCode & 0xff) >> 3;
				int bit = keyCode & 7;
				pressedKeys[index] |= 1 << bit;
				outputBuffer[index] |= 1 << bit;
				/* clear released state */
				releasedKeys[index] &= ~(1 << bit);
			}
			// Keys consumed here still set their key bit, but not an action bit.
			if (handleKey(keyCode)) {
				return;
			}
			int action;
			// Action 8 (FIRE) is given only to the fire keys: the FIRE key and keypad 5.
			if ((action = toGameAction(keyCode)) == 8) {
				action = 0;
			}
			if (isFireKey(keyCode)) {
				action = 8;
			}
			if (action != 0) {
				pressedActions |= 1L << action;
				heldActions |= 1L << action;
				releasedActions &= ~(1L << action);
			}
			handleKeyChar(keyCode);
			if (runPendingCommand()) {
				return;
			}
			if (action != 0 && handleKeyCode(action)) {
				return;
			}
			executeCommand(67);
			return;
		}
	}

	public static final void onKeyReleased(int keyCode) {
		synchronized (lock) {
			if (keyCode == 0) {
				return;
			}

			releaseTime = getTimeTicks();

			int i = 32;
			while (--i >= 0) {
				// Any release marks every key and every action as released. The next clearPressed
				// therefore clears all held state, not just this key.
				releasedKeys[i] = -1;
			}

			releasedActions |= 0xffffffffffffffffL;
			return;
		}
	}

	public static final int toGameAction(int keyCode) {
		if (keyCode == 0) {
			return 8;
		}
		// Codes -6 and -7 never map to a game action.
		if (keyCode == -6) {
			return 0;
		}
		if (keyCode == -7) {
			return 0;
		}
		return ((Canvas) screen).getGameAction(keyCode);
	}

	/* debug key sequences: '*' resets, digits build a code, '#' runs it */
	private static final void handleKeyChar(int keyCode) {
		if (keyCode == '*') {
			sequence = 0;
			return;
		}

		if (keyCode == '#') {
			applyCheatCode(sequence);

			if (sequence == 2168) {
				toggleBuffer();
			} else if (sequence == 1927 && getCurrentLanguage() != null) {
				runStringCheck();
			} else if (sequence == 872) {
				buildCharSet();
			} else if (sequence == 13954) {
				health++;
			} else if (sequence == 13960) {
				health--;
			}

			// After '#' the value is -1, and -1 << 4 = -16 stays negative, so no positive code can
			// match until '*' resets the sequence to 0.
			sequence = -1;
			return;
		}
		if (keyCode >= '0' && keyCode <= '9') {
			// Each digit is packed as one hex nibble, so keys 1 then 2 give 0x12 = 18. Past eight
			// digits the oldest nibble is shifted out.
			sequence <<= 4;
			sequence |= keyCode - '0';
		}
	}

    public static int tileScrollX;
    public static int tileScrollY;
    public static int[] particles;
    public static int particleCount;
    public static byte currentMode;
    public static boolean menuActive;
    public static boolean keyHeld;
    public static boolean redrawHud;
    public static byte[] levelFlags;
    public static boolean hintVisible;
    public static int tileTheme;
    public static boolean saveExists;

    private static final void onScreenEntered() {
        gameClock.advance();
        baseTime = getTimeTicks();
        if (checkCondition(getCommandEntry(66) & 255)) {
            int limitOffset;
            // The unsigned shift takes the high 16 bits as an offset from now. For example,
            // baseTime 1000 with offset 300 gives 1300. A zero offset means the limit is never
            // reached.
            if ((limitOffset = readTable(0, currentScreen, 1) >>> 16) > 0) {
                bestDistance = baseTime + limitOffset;
            } else {
                bestDistance = Integer.MAX_VALUE;
            }
        }
    }

    private static final void clearCommands() {
        menuItemCount = 0;
        for (int i = 0; i < softKeys.length; i++) {
            softKeys[i] = -128;
        }
    }

    public static void openUrl() {
        try {
            // Any failure of the platform request is ignored and the call returns silently.
            instance.platformRequest(errorText);
        } catch (Exception e) {
        }
    }

    public static final void chooseTarget(int group, int targetType, boolean useOddEdges, boolean random) {
        int heading;
        // Only the facing changes here; tryMove below also moves the unit.
        if ((heading = findTarget(targetType, useOddEdges, random, groupX[group], groupY[group])) != -1) {
            facing[group] = heading;
            setFlag(group, 4, true, false);
        }
    }

    public static final boolean tryMove(int group, int targetType, boolean useOddEdges, boolean random) {
        int heading;
        if ((heading = findTarget(targetType, useOddEdges, random, positionX[groupHead[group]], positionY[groupHead[group]])) != -1) {
            setUnitHeading(groupType[group], groupHead[group], heading);
            setFlag(group, 4, true, false);
            return true;
        }
        return false;
    }

    private static int findTarget(int targetType, boolean useOddEdges, boolean random, int cx, int cy) {
        searchArea(toCell(cx), toCell(cy), 5, targetType, useOddEdges, random);
        // -1 in either coordinate means no tile matched, and the result is also -1.
        if (targetX == -1 || targetY == -1) {
            return -1;
        }
        return angleOf(cellCenter(targetX) - cx, cellCenter(targetY) - cy);
    }

    private static final void searchArea(int centerX, int centerY, int radius, int targetType, boolean useOddEdges, boolean random) {
        if (random) {
            SeededRandom.random.setSeed(abs((int) System.currentTimeMillis()));
        }
        // This local shadows the static field of the same name and only ranks candidates in this
        // search.
        int bestDistance = Integer.MAX_VALUE;
        targetX = -1;
        targetY = -1;
        // The scan covers the (2r + 1)² square, 11 x 11 for radius 5, from high to low
        // coordinates. Type 0 keeps only the diagonals, type 1 adds the row and column through the
        // centre, and any other type uses the whole square.
        for (int x = centerX + radius; x >= centerX - radius; x--) {
            for (int y = centerY + radius; y >= centerY - radius; y--) {
                if (targetType == 0) {
                    if (abs(x - centerX) != abs(y - centerY)) {
                        continue;
                    }
                } else if (targetType == 1
                        && abs(x - centerX) != abs(y - centerY)
                        && x != centerX
                        && y != centerY) {
                    continue;
                }
                byte tile = getCell(x, y);
                if (useOddEdges && isOddEdgeType(tile) || !useOddEdges && isEdgeType(tile)) {
                    if (random) {
                        // In random mode the first match is taken, and each later match replaces
                        // it with a 1 in 5 chance. Reseeding from the clock makes the pick differ
                        // between calls.
                        if (targetX == -1 || randomMod(5) == 0) {
                            targetX = x;
                            targetY = y;
                        }
                    } else {
                        int distance;
                        // The strict comparison keeps the first of equally near tiles in scan
                        // order.
                        if ((distance = distance(x, centerX, y, centerY)) < bestDistance) {
                            bestDistance = distance;
                            targetX = x;
                            targetY = y;
                        }
                    }
                }
            }
        }
    }

    public static final byte getCell(int x, int y) {
        // Off-map reads return 0, which is not an edge type, so searches near the border skip it.
        return (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) ? (byte) 0 : objectLayer[(y * mapWidth) + x];
    }

    public static final void setCell(int x, int y, byte tile, boolean redraw) {
        // There is no bounds check here, unlike getCell, so x and y must lie inside the map.
        objectLayer[(y * mapWidth) + x] = tile;
        if (redraw) {
            setDirtyRegion(x, x, y, y);
        }
    }

    public static final boolean hasGroundUnder(int type) {
        // Tile types index bits of a 32-bit mask. Java uses only the low five bits of a shift
        // count, so types outside 0..31, including negative bytes, alias other types.
        if ((1 << type & 0xfcfbe7fc) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean overlapsSideways(int type) {
        if ((1 << type & 0x1c1b011c) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean overlapsVertically(int type) {
        if ((1 << type & 0xfdfbe784) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean overlapsDiagonally(int type) {
        int bit = 1 << type;
        // Both mask B and mask C must contain the type, which is the test used for diagonal
        // neighbours.
        if ((0x1c1b011c & bit) != 0 && (0xfdfbe784 & bit) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean coversFromFront(int type) {
        if ((1 << type & 0xf5f8e000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isSolidTile(int type) {
        if ((1 << type & 0xe3008000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean coversFromBehind(int type) {
        if ((1 << type & 0x14080000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isEdgeTile(int type) {
        if ((1 << type & 0xe06000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean blocksSight(int type) {
        if ((1 << type & 0xe2e08000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagI(int type) {
        if ((1 << type & 0xe46000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isEdgeType(int type) {
        // Edge types are 6..13 inclusive, and the odd subset below is 7, 9, 11 and 13.
        if (type < 6 || type > 13) {
            return false;
        }
        return true;
    }

    public static final boolean isOddEdgeType(int type) {
        if ((type & 1) == 1 && isEdgeType(type)) {
            return true;
        }
        return false;
    }

    public static final void createTileBuffer() {
        // 144 x 180 holds 12 x 15 tiles of 12 px. It is cleared to 0x111111 so unseen cells are
        // not left showing the image's initial content.
        bannerImage = Image.createImage(144, 180);
        backBuffer = bannerImage.getGraphics();
        setColor(backBuffer, 1118481);
        fillRectIfValid(backBuffer, 0, 0, 144, 180);
    }

    public static final void markDirty(boolean fullRedraw) {
        tileCacheStale = true;
        // A requested full redraw accumulates and cancels any pending rectangle redraw, since the
        // full pass covers it. Setting tileCacheStale makes the next drawView refresh the cache.
        fullRedrawPending = fullRedrawPending || fullRedraw;
        regionRedrawPending = regionRedrawPending && !fullRedrawPending;
        exitRequested = false;
    }

    /**
     * The rectangle is columns left..right and rows top..bottom, inclusive. A second call before the next
     * redraw replaces the first rectangle instead of merging with it.
     */
    public static final void setDirtyRegion(int left, int right, int top, int bottom) {
        tileCacheStale = true;
        regionRedrawPending = true;
        dirtyLeft = left;
        dirtyRight = right;
        dirtyTop = top;
        dirtyBottom = bottom;
    }

    public static final void drawView(int width, int height, int x, int y) {
        Graphics g = screenGraphics;
        if (tileCacheStale) {
            updateTiles(x, y);
        }
        // The view can start anywhere in the wrapping buffer, so up to four copies are blitted to
        // cover the seam. For example, x = 150 gives dx = 6 and x2 = 138, and a second copy starts
        // at 138 when the view is wider than that. Anchor 20 is TOP | LEFT.
        int dx = x % 144;
        int dy = y % 180;
        int x2 = 144 - dx;
        int y2 = 180 - dy;
        g.drawImage(bannerImage, -dx, -dy, 20);
        if (y2 < height) {
            g.drawImage(bannerImage, -dx, y2, 20);
        }
        if (x2 < width) {
            g.drawImage(bannerImage, x2, -dy, 20);
            if (y2 < height) {
                g.drawImage(bannerImage, x2, y2, 20);
            }
        }
    }

    // The back buffer is a wrap-around cache of 12 x 15 tiles of 12 pixels each;
    // only the rows and columns that scrolled into view are redrawn.
    private static final void updateTiles(int x, int y) {
        if (bannerImage == null) {
            createTileBuffer();
        }
        tileCacheStale = false;
        int firstCol = x / 12;
        int firstRow = y / 12;
        int maxCol = mapWidth - 1;
        int viewLastCol = firstCol + 12 - 1;
        int lastCol = maxCol < viewLastCol ? maxCol : viewLastCol;
        int maxRow = mapHeight - 1;
        int viewLastRow = firstRow + 15 - 1;
        int lastRow = maxRow < viewLastRow ? maxRow : viewLastRow;
        if (regionRedrawPending) {
            regionRedrawPending = false;
            for (int row = firstRow; row <= lastRow; row++) {
                // Cells wrap inside the 144 x 180 buffer. For example, column 13 lands at 13 * 12
                // % 144 = 12 and row 16 at 192 % 180 = 12.
                int py = row * 12 % 180;
                for (int col = lastCol; col >= firstCol; col--) {
                    int px = col * 12 % 144;
                    // Only cells that are both in view and inside the dirty rectangle are redrawn.
                    // Dirty cells off-screen are not queued; they are drawn when they scroll in.
                    if (col >= dirtyLeft && col <= dirtyRight && row >= dirtyTop && row <= dirtyBottom) {
                        drawTileCell(backBuffer, col, row, px, py);
                    }
                }
            }
        }
        if (fullRedrawPending) {
            fullRedrawPending = false;
            for (int row = firstRow; row <= lastRow; row++) {
                int py = row * 12 % 180;
                for (int col = lastCol; col >= firstCol; col--) {
                    int px = col * 12 % 144;
                    drawTileCell(backBuffer, col, row, px, py);
                }
            }
            exitRequested = false;
        } else {
            // Without a full redraw, only the rows and columns that were outside the previous view
            // are drawn. The rows cover every column, so corner cells are drawn twice, which is
            // harmless.
            for (int row = firstRow; row < tileScrollY; row++) {
                drawTileRow(firstCol, lastCol, row, row * 12 % 180);
            }
            for (int row = tileScrollY + 15; row <= lastRow; row++) {
                drawTileRow(firstCol, lastCol, row, row * 12 % 180);
            }
            for (int col = tileScrollX - 1; col >= firstCol; col--) {
                drawTileColumn(firstRow, lastRow, col, col * 12 % 144);
            }
            for (int col = lastCol; col >= tileScrollX + 12; col--) {
                drawTileColumn(firstRow, lastRow, col, col * 12 % 144);
            }
        }
        // These must be updated after drawing, because the next call measures its scroll against
        // them. Skipping this would redraw stale strips or miss new ones.
        tileScrollX = firstCol;
        tileScrollY = firstRow;
    }

    public static final void drawTileRow(int firstCol, int lastCol, int row, int py) {
        for (int col = lastCol; col >= firstCol; col--) {
            int px = col * 12 % 144;
            drawTileCell(backBuffer, col, row, px, py);
        }
    }

    public static final void drawTileColumn(int firstRow, int lastRow, int col, int px) {
        for (int row = firstRow; row <= lastRow; row++) {
            int py = row * 12 % 180;
            drawTileCell(backBuffer, col, row, px, py);
        }
    }

    public static final void drawTileCell(Graphics g, int col, int row, int px, int py) {
        saveClip(g);
        // Neighbour tiles drawn by this cell reach past its 12 x 12 square. The clip keeps them
        // from overwriting adjacent cached cells, and the saved clip is restored afterwards.
        setClipRect(g, px, py, 12, 12);
        drawTileWithNeighbours(g, col, row, px, py, true);
        restoreClip(g);
    }

    private static void drawTileWithNeighbours(Graphics g, int col, int row, int px, int py, boolean withParticles) {
        boolean overlap = false;
        int k = 25;
        // Look at the 5 x 5 neighbourhood for tiles that reach into this cell.
        while (--k >= 0) {
            // k runs over a 5 x 5 block with dx = k % 5 - 2 and dy = k / 5 - 2, so k = 12 is this
            // cell. Diagonal neighbours must pass both masks B and C, horizontal ones mask B, and
            // vertical ones mask C.
            int dy = k / 5 - 2;
            int nx = col + (k % 5 - 2);
            int ny = row + dy;
            byte terrain = getTile(nx, ny);
            neighbourTiles[k] = terrain;
            boolean visible = false;
            if (nx == col && ny == row) {
                visible = true;
            } else if (nx != col && ny != row) {
                if (overlapsDiagonally(terrain)) {
                    visible = true;
                    overlap = true;
                }
            } else if (nx != col) {
                if (overlapsSideways(terrain)) {
                    visible = true;
                    overlap = true;
                }
            } else if (ny != row && overlapsVertically(terrain)) {
                visible = true;
                overlap = true;
            }
            tileOrder[k] = visible ? k : -1;
        }
        byte terrain = getTile(col, row);
        if (!exitRequested && hasGroundUnder(terrain)) {
            drawSprite(g, 65, px, py, getCell(col, row) == 4 ? 4 : 0);
        }
        // If no neighbour overlaps, only this tile and its particles are drawn. Otherwise every
        // visible tile is drawn in depth order, and particles are skipped.
        if (overlap) {
            sortByDepth(25);
            drawSortedTiles(g, col, row, px, py, 5, 5, 25, true);
        } else {
            drawTile(g, col, row, px, py, terrain, false);
            if (withParticles) {
                drawParticles(g, col, row, px, py);
            }
        }
        drawCellDecorations(g, col, row, px, py);
    }

    public static final void drawWallsAround(Graphics g, int col, int row, int px, int py, int sx, int sy, int width,
            boolean hideType24, boolean hideRowTypes) {
        saveClip(g);
        setClipRect(g, sx - (width >> 1), sy - 18, width, 25);
        boolean any = false;
        int k = 15;
        while (--k >= 0) {
            // This block is 3 wide and 5 tall, with dx = k % 3 - 1 and dy = k / 3 - 2.
            // drawSortedTiles is passed rows 5 and cols 3 so it decodes the same offsets.
            int dy = k / 3 - 2;
            int nx = col + (k % 3 - 1);
            int ny = row + dy;
            byte terrain = getTile(nx, ny);
            neighbourTiles[k] = terrain;
            // Tiles above the row use mask F, and tiles on or below it use mask D. hideType24
            // drops type 24 everywhere, while hideRowTypes drops types 24 and 15 only on the same
            // row.
            boolean covers = hideType24 && terrain == 24 || hideRowTypes && (terrain == 24 || terrain == 15) && dy == 0 ? false
                    : ny < row && coversFromBehind(terrain) || ny >= row && coversFromFront(terrain);
            tileOrder[k] = covers ? k : -1;
            any |= covers;
        }
        if (any) {
            sortByDepth(15);
            drawSortedTiles(g, col, row, px, py, 5, 3, 15, true);
        }
        byte below;
        // A tall tile three rows down (type 29 or more) is drawn 36 px lower, three cells of 12
        // px.
        if ((below = getTile(col, row + 3)) >= 29) {
            drawTile(g, col, row + 3, px, py + 36, below, false);
        }
        restoreClip(g);
    }

    public static final void drawSortedTiles(Graphics g, int col, int row, int px, int py, int rows, int cols, int count,
            boolean z) {
        int k = -1;
        while (++k < count) {
            int cell;
            if ((cell = tileOrder[k]) != -1) {
                int dy = cell / cols - (rows >> 1);
                int dx = cell % cols - (cols >> 1);
                drawTile(g, col + dx, row + dy, px + dx * 12, py + dy * 12, neighbourTiles[cell], z);
            }
        }
    }

    // Bubble sort of the draw order by the depth of each tile type; empty slots go first.
    public static final void sortByDepth(int count) {
        boolean sorted;
        do {
            sorted = true;
            int k = count;
            while (--k > 0) {
                int current = tileOrder[k];
                int previous = tileOrder[k - 1];
                if ((current == -1 ? (byte) -1 : saveBuffer[neighbourTiles[current]])
                        < (previous == -1 ? (byte) -1 : saveBuffer[neighbourTiles[previous]])) {
                    tileOrder[k] = previous;
                    tileOrder[k - 1] = current;
                    sorted = false;
                }
            }
        } while (!sorted);
    }

    private static void drawParticles(Graphics g, int col, int row, int px, int py) {
        if (exitRequested) {
            return;
        }
        if (getTile(col, row) == 18) {
            return;
        }
        int cx = col * 12 + 6;
        int cy = row * 12 + 6;
        // At most the first 30 particles are tested.
        int k = min(particleCount, 30);
        while (--k >= 0) {
            // Each particle packs x in the high and y in the low 16 bits.
            short x = (short) (particles[k] >>> 16);
            short y = (short) particles[k];
            if (abs(x - cx) < 6 && abs(y - cy) < 6) {
                drawFrameAt(g, -1, px + (x - cx), py + (y - cy), 0);
            }
        }
    }

    private static void drawTile(Graphics g, int col, int row, int px, int py, int type, boolean z) {
        // During exit, only tiles with depth 5 or more are drawn.
        if (exitRequested && saveBuffer[type] < 5) {
            return;
        }
        // The random generator is reseeded from the cell before any randomMod call, so a cell
        // redrawn later in the wrap-around cache gets the same specks and frames and does not
        // flicker between redraws.
        SeededRandom.random.setSeed(col + row + getTile(mapWidth - col, mapHeight - row));
        int theme = tileTheme;
        switch (type) {
            case 0:
                // A cell value of 4 forces frame 4; otherwise a position hash picks frame 0..3.
                drawSprite(g, 65, px, py, getCell(col, row) == 4 ? 4 : abs(cosMul(col * 100, 5) + sinMul(row * 100, 5)) & 3);
                break;
            case 1:
                drawSprite(g, 65, px, py, 4);
                break;
            case 8:
                if (theme == 1) {
                    drawFrameAt(g, 120, px, py, 0);
                }
                break;
            case 11:
                drawSprite(g, 63, px, py, 0);
                break;
            case 12:
                drawSprite(g, 63, px, py, 1);
                break;
            case 13:
            case 14:
                if (theme != 1 && theme != 2) {
                    // Types 13 and 14 map to sprites 72 and 73. Themes 1 and 2 draw a cutaway
                    // instead of the full object.
                    drawSprite(g, 72 + type - 13, px + 6, py + 24, 0);
                    drawObjectBase(g, col, row, px, py);
                    break;
                }
                drawCutaway(g, col, row, px, py, 72 + type - 13);
                break;
            case 15:
                drawSprite(g, 64, px + 6, py + 12, type - 11);
                if (theme == 1 && (col >= tileScrollX || col < tileScrollX + 12 || row >= tileScrollY || row < tileScrollY + 15)
                        && (tileLayer[row * mapWidth + col] & 0xff & 0x80) == 0) {
                    markVisibleCell(cellCenter(col), cellCenter(row) - toFixed(26), row, col);
                }
                break;
            case 18: {
                boolean up1 = getTile(col, row - 1) == 18;
                boolean up2 = getTile(col, row - 2) == 18;
                boolean up3 = getTile(col, row - 3) == 18;
                boolean left = getTile(col - 1, row) == 18;
                boolean right = getTile(col + 1, row) == 18;
                boolean down = getTile(col, row + 1) == 18;
                boolean upLeft = getTile(col - 1, row - 1) == 18;
                boolean upRight = getTile(col + 1, row - 1) == 18;
                boolean downLeft = getTile(col - 1, row + 1) == 18;
                boolean downRight = getTile(col + 1, row + 1) == 18;
                // Frames come from which of the eight neighbours, and up to three cells above,
                // share type 18. The row and column guards keep the checks off the map edges.
                if (up1 && !up2 && row > 1) {
                    drawSprite(g, 77, px, py - 12, col & 1);
                    if (getTile(col - 1, row - 2) == 18) {
                        drawSprite(g, 78, px, py, 0);
                    } else if (getTile(col + 1, row - 2) == 18) {
                        drawSprite(g, 78, px + 12, py, 0);
                    }
                } else if (row > 2 && (!up1 || !up2 || !up3)) {
                    if (up1 && up2 && !up3) {
                        drawSprite(g, 77, px, py - 24, col & 1);
                    } else if (!up1) {
                        drawSprite(g, 77, px, py, col & 1);
                        if (upLeft) {
                            drawSprite(g, 78, px, py + 12, 0);
                        } else if (upRight) {
                            drawSprite(g, 78, px + 12, py + 12, 0);
                        }
                    }
                } else {
                    drawSprite(g, 75, px, py, 0);
                    if (theme != 2 || down && left && right) {
                        drawSprite(g, 76, px + 6, py + 6, randomMod(2));
                    }
                }
                if (getCell(col, row) == 4) {
                    drawSprite(g, 76, px + 6, py + 6, 2);
                }
                if (up1) {
                    if ((down || row == mapHeight - 1) && col > 0 && !left) {
                        drawSprite(g, 79, px + 6, py + 6, row % 3);
                    }
                    if (down && col < mapWidth - 1 && !right) {
                        drawSprite(g, 79, px + 6, py + 6, 3 + (2 + row) % 3);
                    }
                }
                if (up2 && down && row > 2) {
                    if (getTile(col - 1, row - 2) != 18 && left) {
                        drawSprite(g, 78, px, py, 0);
                    }
                    if (getTile(col + 1, row - 2) != 18 && right) {
                        drawSprite(g, 78, px + 12, py, 0);
                    }
                }
                if (up1 && down && row > 2) {
                    if (!upLeft && left) {
                        drawSprite(g, 78, px, py + 12, 0);
                    } else if (!upRight && right) {
                        drawSprite(g, 78, px + 12, py + 12, 0);
                    }
                }
                if (!down && row < mapHeight - 1) {
                    if (left && right) {
                        drawSprite(g, 79, px + 6, py + 6, 6 + col % 3);
                    }
                    if (!left) {
                        drawSprite(g, 80, px + 6, py + 6, 0);
                    }
                    if (!right) {
                        drawSprite(g, 80, px + 6, py + 6, 1);
                    }
                }
                if (up1 && left && !upLeft) {
                    drawSprite(g, 81, px + 6, py + 6, 0);
                } else if (up1 && right && !upRight) {
                    drawSprite(g, 81, px + 6, py + 6, 1);
                }
                if (row < mapHeight - 1) {
                    if (left && down && !downLeft) {
                        drawSprite(g, 81, px + 6, py + 6, 2);
                    } else if (right && down && !downRight) {
                        drawSprite(g, 81, px + 6, py + 6, 3);
                    }
                }
                break;
            }
            case 19:
            case 20:
                drawSprite(g, 67, px + randomMod(6) + 6, py + randomMod(6) + 6, 0);
                break;
            case 21:
            case 22:
            case 23:
                if (theme != 1 && theme != 2) {
                    drawSprite(g, 69 + type - 21, px + 6, py + 24, 0);
                    drawObjectBase(g, col, row, px, py);
                    break;
                }
                drawCutaway(g, col, row, px, py, 69 + type - 21);
                break;
            case 24:
                drawSprite(g, 74, px + 6, py + 12, 0);
                if (getCell(col, row) == 57) {
                    setColor(g, 4473924);
                    // This draws 21 specks, with positions fixed by the per-cell seed.
                    for (int k = 20; k >= 0; k--) {
                        fillRectIfValid(g, px + randomMod(12), py + randomMod(12), 2 + randomMod(3), 2 + randomMod(3));
                    }
                }
                break;
            case 25:
                drawSprite(g, 65, px, py, randomMod(4));
                break;
            case 26:
                drawSprite(g, -1, px + randomMod(12), py + randomMod(12), randomMod(4));
                break;
            case 29:
            case 30:
            case 31: {
                drawFrameAt(g, 60, px + 6, py + 12, type - 29);
                byte below;
                // Stacked tall tiles are drawn downward by recursion, one per 12 px. The depth is
                // bounded by the map height.
                if ((below = getTile(col, row + 1)) >= 29) {
                    drawTile(g, col, row + 1, px, py + 12, below, false);
                }
                break;
            }
            default:
                break;
        }
        drawCellDecorations(g, col, row, px, py);
    }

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
    public static boolean keyRepeat;
    public static final int baseScale;
    public static int lastAmbientTick;
    public static int ambientInterval;
    public static boolean soundIdle;
    public static byte savedSoundSetting;
    public static int activeCount;
    public static boolean levelStarted;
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
    public static String scoreText;
    public static int loadedScore;
    public static String timeText;
    public static boolean bonusUnlocked;
    public static int stageScore;
    public static int scale;
    public static int largeScale;
    public static boolean largeScreen;
    public static String versionText;
    private static Image backgroundImage;
    public static byte[] loadBuffer;

    static {
        baseScale = 12;
    }

    public static final void drawCellDecorations(Graphics graphics, int tileX, int tileY, int x, int y) {
        byte objectKind;
        if ((objectKind = getCell(tileX, tileY)) != 0) {
            if (objectKind == 25) {
                if (levelDifficulty > 0) {
                    drawSprite(graphics, 26, x + 6, y + 6);
                    return;
                }
            } else if (objectKind == 26) {
                if (levelDifficulty > 0) {
                    drawSprite(graphics, 27, x + 6, y + 6);
                    return;
                }
            } else {
                if (objectKind == 27) {
                    drawSpecialHint(graphics, x, y);
                    return;
                }
                if (objectKind == 28) {
                    // Drawn from rank 2 on while the drop is offered and no drop is flying.
                    if (levelDifficulty > 1 && secondaryAvailable && dropSprite == -1) {
                        int count = groupSize[currentPlayer] < 6 ? 3 : 1;
                        while (--count >= 0) {
                            drawSprite(graphics, 29, x + 6, y + 6);
                        }
                        return;
                    }
                } else {
                    if (objectKind == 46) {
                        drawSprite(graphics, 28, x + 6, y + 6);
                        return;
                    }
                    if (objectKind == 47) {
                        drawSprite(graphics, 29, x + 6, y + 6);
                    }
                }
            }
        }
    }

    private static void drawCutaway(Graphics graphics, int tileX, int tileY, int x, int y, int sprite) {
        if (isEdgeTile(getTile(tileX + 1, tileY)) || isEdgeTile(getTile(tileX + 1, tileY - 1))) {
            drawSprite(graphics, 66, x + 12, y + 6, 0);
        }
        if (isEdgeTile(getTile(tileX - 1, tileY)) || isEdgeTile(getTile(tileX - 1, tileY - 1))) {
            drawSprite(graphics, 66, x, y + 6, 0);
        }
        if (isEdgeTile(getTile(tileX - 1, tileY + 1))) {
            drawSprite(graphics, 66, x, y + 18, 0);
        }
        if (isEdgeTile(getTile(tileX + 1, tileY + 1))) {
            drawSprite(graphics, 66, x + 12, y + 18, 0);
        }
        drawSprite(graphics, sprite, x + 6, y + 24, 0);
    }

    private static void drawObjectBase(Graphics graphics, int tileX, int tileY, int x, int y) {
        if (isEdgeTile(getTile(tileX - 1, tileY)) || isEdgeTile(getTile(tileX - 1, tileY - 1))) {
            drawSprite(graphics, 66, x, y, randomMod(2));
        }
        if (isEdgeTile(getTile(tileX - 1, tileY + 1))) {
            drawSprite(graphics, 66, x, y + 12, randomMod(2));
        }
    }

    // Tiles outside the map read as type 25.
    public static final byte getTile(int tileX, int tileY) {
        if (tileX >= 0 && tileX < mapWidth && tileY >= 0 && tileY < mapHeight) {
            // Only the low seven bits are the tile type; the top bit of the stored byte is
            // dropped.
            return (byte) (tileLayer[tileY * mapWidth + tileX] & 0x7f);
        }
        return 25;
    }

    /**
     * Scans from the last cell backwards, so the match with the highest index wins. foundX and
     * foundY stay -1 when none exists.
     */
    public static final void findTileIndex(int id, boolean inTiles) {
        targetX = -1;
        targetY = -1;
        int index = mapWidth * mapHeight;
        while (--index >= 0) {
            if (objectLayer[index] == id) {
                int row = index / mapWidth;
                int column = index - row * mapWidth;
                // inTiles selects tile coordinates. Otherwise the cell is converted to world
                // units.
                if (inTiles) {
                    targetX = column;
                    targetY = row;
                    return;
                }
                targetX = tileToPixel(column);
                targetY = tileToPixel(row);
                return;
            }
        }
    }

    public static final boolean isBlockedAt(int x, int y, boolean allowTile24) {
        return isBlockedAtTile(toCell(x), toCell(y), allowTile24);
    }

    /**
     * Blocked when the tile and the one above it are both type 18, when the tile is solid (type 24
     * exempt only if allowTile24 is true), or when the object here is 2 or 3.
     */
    public static final boolean isBlockedAtTile(int tileX, int tileY, boolean allowTile24) {
        byte tile = getTile(tileX, tileY);
        byte objectKind = getCell(tileX, tileY);
        if (tile == 18 && getTile(tileX, tileY - 1) == 18 || !allowTile24 && isSolidTile(tile)
                || allowTile24 && tile != 24 && isSolidTile(tile) || objectKind == 3
                || objectKind == 2) {
            return true;
        }
        return false;
    }

    public static final boolean isAngleBlocked(int x, int y, int direction, int distance, boolean allowTile24) {
        return isBlockedAt(offsetX(x, direction, distance), offsetY(y, direction, distance), allowTile24);
    }

    public static final void drawSprite(Graphics graphics, int sprite, int x, int y, int transform) {
        // Each theme owns a block of 19 sprites. Example: theme 2, sprite 66 gives 104.
        drawFrameAt(graphics, sprite + tileTheme * 19, x, y, transform);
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
        buildCommands();
        initHud();
        computeScrollBounds();
    }

    public static final String buildMessage(int textId, String first, String second, String third, String fourth, String fifth) {
        // The buffer is shared. toString hands back a separate String, so reusing the buffer later
        // does not alter earlier results.
        formatBuffer.setLength(0);
        formatBuffer.append(getString(textId));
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
        textBuffer.setLength(0);
        textBuffer.append(value);
        return textBuffer.toString();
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
        startEffect(sound, level);
        soundIdle = false;
    }

    public static final void stopSounds() {
        stopAll();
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
        playMusic(2 + tileTheme, 70, 1000);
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
        if (lastAmbientTick == -1 || currentTick - lastAmbientTick > ambientInterval) {
            lastAmbientTick = currentTick;
            int variant;
            switch (variant = currentTick % 3) {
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
     * The commands that open the settings lists run this first, so each list opens on the stored
     * setting: Music (Off, On) and the options' Sound menu (On, Off) on the sound switch,
     * Vibration on its setting, Language on the language in use.
     */
    public static void showStoredSettings() {
        soundChoice = isSoundEnabled() ? 1 : 0;
        menuSelection[37] = 1 - soundChoice;
        flagSelected = vibrationSetting;
        colCount = languageIndex;
    }

    // Select on a Music or Vibration list applies both lists' cursors; Back leaves the settings.
    public static void applyListSettings() {
        setSoundEnabled(soundChoice != 0);
        vibrationSetting = flagSelected;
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

    public static final void resetState() {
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

    // getLanguageName(int) builds one name; this reads it back from the whole list.
    public static String getLanguageLabel(int index) {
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
        if (!getCurrentLanguage().equals(getSelectedLanguage())) {
            return true;
        }
        return false;
    }

    // Finds the entry of sizes that holds value; returns the offset inside it or its index.
    public static final int findSlotInBlock(int value, int count, byte[] sizes, boolean remainder) {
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
        return isqrt((long) dx * dx + (long) dy * dy);
    }

    // Angle of the vector in 512 steps per full turn.
    public static final int angleOf(int dx, int dy) {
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
        bs[offset++] = (byte) currentLevel;
        int next = writeInt(bs, offset, stageScore);
        int stage = AppTHQswcw.stageCount;
        while (--stage >= 0) {
            next = writeInt(bs, next, bestScores[stage]);
        }
        bs[next++] = (byte) AppTHQswcw.livesLeft;
        int end;
        end = writeInt(bs, writeInt(bs, next, bestScore), score);
        // Then the stages cleared so far, which unlock the later ones.
        return writeInt(bs, end, clearedStages);
    }

    public static final int readProgress(byte[] bs, int offset) {
        introShown = bs[offset++] == 1;
        bonusUnlocked = bs[offset++] == 1;
        currentLevel = bs[offset++];
        stageScore = readInt(bs, offset);
        offset += 4;
        int stage = AppTHQswcw.stageCount;
        // Stage scores are read from the last stage down, matching the order writeProgress wrote
        // them.
        while (--stage >= 0) {
            bestScores[stage] = readInt(bs, offset);
            offset += 4;
        }
        AppTHQswcw.livesLeft = bs[offset++];
        bestScore = readInt(bs, offset);
        offset += 4;
        int score = readInt(bs, offset);
        offset += 4;
        setScore(score);
        // Kept apart from the running total so the score at load time can still be compared later.
        savedScore = score;
        clearedStages = readInt(bs, offset);
        offset += 4;
        return offset;
    }

    // The "gd" store's reset (resetState("gd"), the options' reset): this progress and the
    // stage progress.
    public static final void clearLevelState() {
        resetProgress();
        resetStageProgress();
    }

    public static final void resetProgress() {
        introShown = false;
        bonusUnlocked = false;
        currentLevel = 0;
        stageScore = 0;
        int stage = AppTHQswcw.stageCount;
        while (--stage >= 0) {
            bestScores[stage] = 0;
        }
        AppTHQswcw.livesLeft = 0;
        bestScore = 0;
        setScore(0);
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
        markerTypes[marker] = -128;
        itemSprite[marker] = 0;
    }

    public static final void clearSegment(int segment) {
        unitState[segment] = -128;
        unitGroup[segment] = -1;
        formationSlot[segment] = -1;
        unitNext[segment] = -1;
        unitPrev[segment] = -1;
        unitHeading[segment] = -1;
        headingTime[segment] = -1;
        velocityX[segment] = 0;
        velocityY[segment] = 0;
        unitTile[segment] = -1;
        unitFlags[segment] = 0;
        unitFlagTime[segment] = 0;
        straightWalkTicks[segment] = 0;
        unitHideTime[segment] = -1;
        wanderCountdown[segment] = 0;
        unitLift[segment] = 0;
    }

    // Sets or clears a flag; optionally records the tick when it changed.
    public static final void setFlag(int entity, int flag, boolean set, boolean stamp) {
        boolean wasSet = (groupFlags[entity] & flag) != 0;
        if (set) {
            groupFlags[entity] |= flag;
        } else {
            groupFlags[entity] &= ~flag;
        }
        if (stamp && wasSet != set) {
            groupFlagTime[entity] = currentTick;
        }
    }

    public static final boolean hasFlag(int entity, int flag) {
        if ((groupFlags[entity] & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The tick is recorded only on a real change, the same rule as for entity flags.
     */
    public static final void setUnitFlag(int segment, int flag, boolean set, boolean stamp) {
        boolean wasSet = (unitFlags[segment] & flag) != 0;
        if (set) {
            unitFlags[segment] |= flag;
        } else {
            unitFlags[segment] &= ~flag;
        }
        if (stamp && wasSet != set) {
            unitFlagTime[segment] = currentTick;
        }
    }

    public static final boolean hasUnitFlag(int segment, int flag) {
        if ((unitFlags[segment] & flag) != 0) {
            return true;
        }
        return false;
    }

    public static final void resetPosition(int index, boolean resetId) {
        if (resetId) {
            drawOrder[index] = index;
        }
        positionX[index] = 0;
        positionY[index] = 0;
    }

    public static final void clearEntity(int entity) {
        groupType[entity] = -1;
        groupHead[entity] = -1;
        groupState[entity] = -128;
        groupStartX[entity] = 0;
        groupStartY[entity] = 0;
        groupX[entity] = 0;
        groupY[entity] = 0;
        groupSize[entity] = -1;
        groupTail[entity] = -1;
        groupFlags[entity] = 0;
        groupFlagTime[entity] = 0;
    }

    /**
     * Scans from slot 31 down, so the highest free slot is used first. Returns -1 when all 32 are
     * taken.
     */
    public static final int findFreeEntity() {
        for (int entity = 31; entity >= 0; entity--) {
            if (groupState[entity] == -128) {
                return entity;
            }
        }
        return -1;
    }

    // Types 0 and 5 use slots 0 to 6, all others slots 7 to 31.
    public static final int findFreeSegment(int type) {
        if (type != 0 && type != 5) {
            for (int segment = 31; segment >= 7; segment--) {
                if (unitState[segment] == -128) {
                    return segment;
                }
            }
        } else {
            for (int segment = 6; segment >= 0; segment--) {
                if (unitState[segment] == -128) {
                    return segment;
                }
            }
        }
        return -1;
    }

    public static final int findFreeMarker() {
        for (int marker = 15; marker >= 0; marker--) {
            if (markerTypes[marker] == -128) {
                return marker;
            }
        }
        return -1;
    }

    public static final int allocateGroup(byte type, byte state, byte firstSegment, int x, int y, byte length, int param) {
        int slot;
        if ((slot = findFreeEntity()) == -1) {
            return -1;
        }
        // activeCount counts only entities whose type is neither 0 nor 5, the same split used by
        // findFreeSegment and scaleByLoad.
        if (type != 0 && type != 5) {
            activeCount++;
        }
        groupState[slot] = state;
        groupType[slot] = type;
        groupHead[slot] = firstSegment;
        groupStartX[slot] = x;
        groupStartY[slot] = y;
        groupX[slot] = x;
        groupY[slot] = y;
        groupSize[slot] = length;
        // The chain starts with its head as its tail. appendSegment relies on this to link later
        // segments.
        groupTail[slot] = firstSegment;
        groupFlags[slot] = 0;
        groupFlagTime[slot] = 0;
        facing[slot] = param;
        return slot;
    }

    // Reduces the value the more entities are active.
    public static final byte getUnitCount(byte type, byte value) {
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
            unitState[slot] = -1;
            initSegment(type, slot, param);
        }
        return slot;
    }

    // Marker positions are stored after the 32 segment positions.
    public static final int allocateBlock(int x, int y, int value, byte type) {
        removeMarker(x, y, type);
        int slot;
        if ((slot = findFreeMarker()) != -1) {
            // Positions 0..31 belong to segments and 32..47 to markers. resetWorld walks all 48
            // for this reason.
            positionX[slot + 32] = x;
            positionY[slot + 32] = y;
            markerTypes[slot] = type;
            itemSprite[slot] = value;
        }
        return slot;
    }

    public static final void removeMarker(int x, int y, byte type) {
        int marker = 16;
        while (--marker >= 0) {
            if (markerTypes[marker] == type && positionX[marker + 32] == x && positionY[marker + 32] == y) {
                clearMarker(marker);
                return;
            }
        }
    }

    /**
     * Walks steps links along unitNext from the head. With a length of 1 or less, the head
     * itself is hit.
     */
    public static final void hitRandomSegment(int entity) {
        int segment = groupHead[entity];
        byte length;
        if ((length = groupSize[entity]) > 1) {
            int steps = 1 + randomMod(length - 1);
            while (--steps >= 0) {
                segment = unitNext[segment];
            }
        }
        orderMove(segment, 0, 0, false);
    }

    /**
     * Only the first state-2 entity found from slot 31 downward is hit.
     */
    public static final void hitStateTwoEntity() {
        int entity = 32;
        while (--entity >= 0) {
            if (groupState[entity] == 2) {
                hitRandomSegment(entity);
                return;
            }
        }
    }

    /**
     * Gives consecutive indices from this segment to the end of the chain, starting at index.
     */
    public static final void reformGroup(int segment, int index) {
        for (; segment != -1; segment = unitNext[segment]) {
            formationSlot[segment] = index++;
        }
    }

    // Allocates a segment and links it to the end of the owner's chain.
    public static final int allocateUnit(byte owner, int type, int x, int y, int param) {
        byte segment;
        // Slot numbers are at most 31, so the byte cast keeps them intact, and -1 still signals
        // that no slot was free.
        if ((segment = (byte) allocateSegment(type, x, y, param)) != -1) {
            if (groupHead[owner] == -2) {
                groupHead[owner] = segment;
                groupTail[owner] = segment;
            }
            unitGroup[segment] = owner;
            // The new segment's index is the chain length before the increment, so indices run 0,
            // 1, 2... from the head.
            formationSlot[segment] = groupSize[owner];
            groupSize[owner]++;
            if (segment != groupHead[owner]) {
                int last = groupTail[owner];
                unitPrev[segment] = last;
                if (last != -1) {
                    unitNext[last] = segment;
                }
            }
            unitNext[segment] = -1;
            groupTail[owner] = segment;
        }
        return segment;
    }

    /**
     * Type 0 entities are kept. State 1 entities are wiped at once. Others lose segments from the
     * tail, and this loop ends only if removeSegment lowers groupSize.
     */
    public static final void clearNonPlayerEntities() {
        for (int entity = 31; entity >= 0; entity--) {
            if (groupState[entity] != -128 && groupType[entity] != 0) {
                if (groupState[entity] == 1) {
                    clearEntity(entity);
                } else {
                    while (groupSize[entity] > 0) {
                        removeUnit(groupTail[entity]);
                    }
                }
            }
        }
        // Only type 0 entities survive, and they never add to the count, so it restarts at zero.
        activeCount = 0;
    }

    // A new unit: no flags, none changed yet, not hidden, facing param (512 per turn) with the
    // speed of its kind (type).
    public static final void initSegment(int type, int segment, int param) {
        unitFlags[segment] = 0;
        unitFlagTime[segment] = currentTick;
        unitHideTime[segment] = -1;
        setUnitHeading(type, segment, param);
    }

    // Once the pools are empty: no player group or unit, no enemy group counted, no effects.
    public static final void resetLevelState() {
        activeCount = 0;
        currentPlayer = -128;
        activeUnit = -128;
        clearEffects();
    }

    // The current level from its start again.
    public static void restartGame() {
        prepareLevel(currentLevel);
        startLevel(true);
    }

    // Atan of ratio/4096 (ratio in -4096..4096) in 512-per-turn steps, -64..64: pi/4 x minus a
    // cubic correction (max error about 0.1 step).
    public static final int arcTan(int ratio) {
        int abs = ratio < 0 ? -ratio : ratio;
        long bend = (long) ratio * (abs - 4096) / 4096;
        long correction = bend * (81674 + 22131L * abs / 4096) / 4096;
        return (int) ((64L * ratio - correction) / 4096);
    }

    // The device family the build runs on, from the optional "Platform-Id" property (0 when
    // absent or not a number).
    public static int getPlatformId() {
        String id = instance.getAppProperty("Platform-Id");
        if (id != null) {
            try {
                return Integer.parseInt(id.trim());
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    // The language the options' language list has chosen (colCount), as its code.
    public static String getSelectedLanguage() {
        return splitPart(availableLanguages, colCount, ',');
    }

    // Cached strings are dropped so they are read again from the next language's file.
    public static void unloadTexts() {
        for (int i = 0; i < 377; i++) {
            stringTable[i] = null;
        }
        System.gc();
    }

    // The fonts and string offsets of language lang.
    public static void loadTexts(String lang) {
        currentLanguage = lang;
        loadFonts();
        loadStringOffsets();
    }

    // initScales' set-up at a new scale: board layout, graphics reloaded, menus, HUD, camera.
    public static final void computeLayout() {
        layoutBoard();
    }

    public static final void loadGraphics(boolean reload) {
        loadResources();
        if (reload) {
            requestReload();
        }
    }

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
    public static int scoreFlashFrame;
    public static int lastScoreGain;
    public static int starRating;
    public static int continueCount;
    public static byte multiplier;
    public static int healthPips;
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
    public static int missionCount;
    public static int objectiveCount;
    public static int resultTimer;
    public static boolean resultShown;
    public static int pointX;
    public static int pointY;
    public static boolean bonusAvailable;
    public static int lastKillTime;

    // The state before any level.
    static {
        // unused here: the pools' size
        maxEntities = 32;
        lockedTarget = -1;
        dropX = -1;
        dropSprite = -1;
        crashX = -1;
        specialTarget = -1;
        specialStartFrame = -1;
        shotFrame = -1;
        scoreFlashFrame = -1;
        swapCountdown = -1;
        lastKillTime = -1;
    }

    // Angles use 512 steps per full turn.
    public static final void updateAim() {
        int entity = activeUnit;
        int keys;
        int direction;
        if ((direction = dirX(keys = getPressedDirection(false))) != 0) {
            if (steeringMode == 1) {
                direction = -direction;
            }
            // Reversing direction snaps the aim to the current heading, so the lag starts again
            // from there.
            if (direction != lastTurnDirection) {
                aimAngle = unitHeading[activeUnit];
            }
            lastTurnDirection = direction;
            int keyTime;
            int holdStart;
            // A key event newer than the stored start begins a new hold, which resets the turn
            // acceleration.
            if ((keyTime = getPressTime()) > turnStartTime) {
                turnStartTime = holdStart = getPressTime();
            } else {
                holdStart = turnStartTime;
            }
            // turning speeds up the longer the key is held
            int step = sinMul(90 * min(getTimeTicks() - holdStart, 600) / 600, 25);
            // Angles use 512 steps per turn. The + binds tighter than &, so the whole sum is
            // masked, and adding 512 first keeps it non-negative before the wrap into 0..511.
            setUnitHeading(0, entity, 512 + unitHeading[entity] + direction * step & 0x1ff);
        }
        boolean narrow = hasUnitFlag(entity, 1);
        int angle = unitHeading[activeUnit];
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
        viewLeftX = cosMul(aimAngle - halfWidth, 245760);
        viewLeftY = sinMul(aimAngle - halfWidth, 245760);
        viewRightX = cosMul(aimAngle + halfWidth, 245760);
        viewRightY = sinMul(aimAngle + halfWidth, 245760);
    }

    public static int optionCount() {
        return 2;
    }

    public static String getMenuText(int index) {
        return getString(23 + index);
    }

    public static void showResetMenu() {
        drawDialog(2, getString(82), getString(75), true);
    }

    public static void openPauseMenu() {
        setPaused(false);
        openMenu(menuSelection, 7, true);
        addMenuItem(0, 1, getString(82), null, false);
        refreshMenu();
    }

    public static final void drawAimIndicator(int offsetX, int offsetY) {
        if (isAnyMenuOpen()) {
            return;
        }
        int entity = activeUnit;
        int worldX = positionX[entity];
        int worldY = positionY[entity];
        Graphics g = AppTHQswcw.graphics;
        int screenX = fromFixed(worldX) - offsetX;
        int screenY = fromFixed(worldY) - offsetY;
        int centerX = screenX;
        // The centre sits 6 pixels above the unit's position.
        int centerY = screenY - 6;
        boolean narrow = hasUnitFlag(entity, 1);
        int angle = unitHeading[entity];
        int width = narrow ? 42 : 85;
        drawConeEdge(g, centerX, centerY, narrow, 36, angle - (width >> 1));
        drawConeEdge(g, centerX, centerY, narrow, 36, angle + (width >> 1));
        // The highlighted chevron changes every 4 frames, cycling through 0..2.
        int blink = (currentTick >> 2) % 3;
        setPolarPoint(angle, 36, centerX, centerY);
        int dx = cosMul(angle, 36);
        int dy = sinMul(angle, 36);
        int chevron = 3;
        while (--chevron >= 0) {
            // The chevrons sit at 1/16, 3/16 and 5/16 of a radius beyond the ring.
            int step = (chevron << 1) + 1;
            // (angle + 144) << 4 >> 9 equals (angle + 144) / 32, choosing one sprite direction per
            // 32 angle steps. For example, angle 0 gives frame 4.
            drawFrameAt(g, blink == chevron ? 23 : 22, pointX + (step * dx >> 4), pointY + (step * dy >> 4), angle + 16 + 128 << 4 >> 9);
        }
        int value;
        int percent;
        int pips;
        // maxHealth must be non-zero. Flag 64 on the player team shows full health. A percent of
        // 72 or more gives 5 pips; otherwise 0-17 gives 1, 18-35 gives 2, 36-53 gives 3 and 54-71
        // gives 4.
        if ((percent = (value = hasFlag(currentPlayer, 64) ? maxHealth : health) * 100 / maxHealth) >= 72) {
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
            color = (currentTick >> 1 & 1) == 0 ? 16733525 : 16768477;
            size = 3;
        }
        // An offset of 256 is half a turn, so the pips sit opposite the heading.
        drawPips(g, centerX, centerY, 36, angle, 256, color, pips, size * 1);
    }

    private static void drawConeEdge(Graphics g, int x, int y, boolean narrow, int radius, int angle) {
        setPolarPoint(angle, radius, x, y);
        drawFrameAt(g, (currentTick / 5 & 1) == 0 ? 20 : 21, pointX, pointY, angle + 16 + 128 << 4 >> 9);
    }

    public static final void setPolarPoint(int angle, int radius, int x, int y) {
        int dx = cosMul(angle, radius);
        int dy = sinMul(angle, radius);
        pointX = x + dx;
        pointY = y + dy;
    }

    public static final void drawPips(Graphics g, int x, int y, int radius, int angle, int offset, int color, int count, int size) {
        int pip = count;
        while (--pip >= 0) {
            int pipAngle;
            // Pips are 15 steps apart and centred on angle + offset. For example, 5 pips span -30
            // to +30.
            int dx = cosMul(pipAngle = 512 + angle + offset + pip * 15 - ((count - 1) * 15 >> 1) & 0x1ff, radius);
            int dy = sinMul(pipAngle, radius);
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
        fillRectIfValid(g, left, top, size, size);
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
        setTarget(specialTarget);
        // When the target is not located, nothing is triggered and the prompt stays up.
        if (targetX != -1) {
            spawnEffect((byte) 10, specialX, specialY);
            specialTriggered = true;
            int tileX = toCell(specialX);
            int tileY = toCell(specialY);
            setCell(tileX, tileY, (byte) 46, true);
            markTile(tileX, tileY, 51);
            removeEntry(27, specialX, specialY);
            specialPromptShown = false;
            refreshScene();
            panCamera(58, specialTarget);
            specialActive = true;
        }
    }

    public static final void updateSpecial() {
        if (specialStartFrame != -1) {
            int elapsed;
            // Equality makes the blast happen on a single frame only.
            if ((elapsed = currentTick - specialStartFrame) == 25) {
                setTarget(specialTarget);
                int x = targetX;
                int y = targetY;
                destroyAt(x, y);
                recountTargets();
                spawnExplosion(x, y, 2);
                return;
            }
            if (elapsed >= 40) {
                panCamera(specialTarget, 58);
            }
        }
    }

    public static final void drawSpecialHint(Graphics g, int x, int y) {
        if (levelDifficulty > 2 && specialAvailable) {
            int count = 3;
            while (--count >= 0) {
                drawSprite(g, 28, x + 6, y + 6);
            }
        }
    }

    public static final void updateSpecialPrompt(boolean allowed) {
        boolean show;
        // Softkeys are refreshed only when visibility actually changes.
        if ((show = allowed && specialAvailable && specialTarget != -1 && levelDifficulty > 2 && !specialUsed) != specialPromptShown) {
            specialPromptShown = show;
            refreshScene();
        }
    }

    public static final void updateSecondaryPrompt(boolean allowed) {
        boolean show;
        // The secondary prompt is hidden while a drop sprite is in use.
        if ((show = allowed && secondaryAvailable && levelDifficulty > 1 && dropSprite == -1 && !secondaryUsed) != secondaryPromptShown) {
            secondaryPromptShown = show;
            refreshScene();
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
        int tileX = toCell(secondaryX);
        int tileY = toCell(secondaryY);
        setCell(tileX, tileY, (byte) 47, true);
        markTile(tileX, tileY, 52);
        removeEntry(28, secondaryX, secondaryY);
        secondaryPromptShown = false;
        secondaryTriggered = true;
        addScore(20);
        refreshScene();
    }

    public static final void updateCrashSite() {
        if (currentTick % 50 == 0) {
            int x = positionX[activeUnit];
            int y = positionY[activeUnit];
            // Spawning runs only every 50 frames, and only when the player is within 491520 of the
            // crash. The unit faces from the crash toward the player.
            if (isInCircle(x, y, crashX, crashY, 491520)) {
                int angle = angleOf(x - crashX, y - crashY);
                byte unit;
                // A negative result means no unit was spawned.
                if ((unit = spawnGroup((byte) 1, (byte) 6, crashX, crashY, (byte) 2, angle)) >= 0) {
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
        crashFrame = currentTick;
    }

    public static final void drawCrash(Graphics g, int offsetX, int offsetY) {
        if (crashX != -1 && crashVisible) {
            int elapsed = currentTick - crashFrame;
            // For example, state 1 wobbles 2 pixels at an angle rate of 350 per frame.
            drawSprite(g, 57, fromFixed(crashX) - offsetX + sinMul(elapsed * (150 + 100 * (3 - crashState)), 3 - crashState), fromFixed(crashY) - offsetY + sinMul(elapsed * 20, 2));
            if (crashState != 3 && (elapsed & 3) == 0) {
                // This reseeds the shared generator every 4th frame, which also resets the
                // sequence for any other user of it.
                RandomSource.generator.setSeed(getTimeTicks());
                int distance = RandomSource.nextValue() % 196608;
                spawnSmoke(crashX + cosMul(70, distance), crashY + sinMul(50, distance) + 49152);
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
                dropStartFrame = currentTick - 100;
                dropSkipIntro = false;
            }
            int elapsed;
            if ((elapsed = currentTick - dropStartFrame) == 2) {
                if (dropDescending) {
                    refreshScene();
                } else {
                    refreshCursor();
                }
            }
            int screenX = fromFixed(dropX) - offsetX;
            int screenY = fromFixed(dropY) - offsetY + 33;
            int shift;
            if (dropDescending) {
                // Descending eases from the screen top (-screenY) down to 0, and ascending
                // reverses this.
                shift = elapsed >= duration ? 0 : stepTowardFast(-screenY, 0, elapsed, duration);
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
                    int count = 6 - groupSize[currentPlayer];
                    // After frame 81 the units fall 6 pixels per frame. For example, elapsed 85
                    // gives 24.
                    int fall = elapsed > 81 ? (elapsed - 81) * 12 << 1 >> 2 : 0;
                    int unit = count;
                    while (--unit >= 0) {
                        drawFrameAt(graphics, fall > 0 ? 32 : 35, baseX + 12 - unit * 12 / count + (dropDescending ? shift : 0),
                                fall + (baseY - 24 + shift) - 19 - unit * 12 / count, 1 + unit % 3);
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
                refreshScene();
                if (dropKind == 1 || dropKind == 3) {
                    if (dropDescending) {
                        // A finished descent turns into an ascent with the same sprite.
                        startDrop(dropSprite, dropKind == 3 ? 1 : 58, false);
                        return;
                    }
                    if (dropKind == 3) {
                        // Kind 3 reports completion only after the ascent.
                        handleKey(levelScenes[currentLevel], dropSprite, dropKind);
                    }
                    endDrop();
                    return;
                }
                if (dropKind == 2) {
                    // The crash site is placed where the sprite was last drawn, converted back to
                    // world units.
                    setCrash(toFixed(spriteX + offsetX), toFixed(spriteY + offsetY));
                    handleKey(levelScenes[currentLevel], dropSprite, dropKind);
                    endDrop();
                    return;
                }
                handleKey(levelScenes[currentLevel], dropSprite, dropKind);
                // For other kinds, a descending drop is reported but not ended.
                if (!dropDescending) {
                    endDrop();
                }
            }
        }
    }

    private static void releaseCargo() {
        int count;
        int unit = count = 6 - groupSize[currentPlayer];
        while (--unit >= 0) {
            int x = positionX[activeUnit];
            int y = positionY[activeUnit];
            if (dropKind != 3) {
                // max(2, ...) avoids a division by zero when count is 1 or 2. For example, count 5
                // gives a step of 12288, so x offsets run 49152, 36864, ... 0 and y offsets run
                // 98304 down to 49152.
                x += 49152 - unit * 49152 / max(2, count - 1);
                y += 98304 - unit * 49152 / max(2, count - 1);
            }
            // The unit's angle is (unit + 1) * 64, an eighth of a turn apart for each unit.
            allocateUnit((byte) currentPlayer, 0, x, y, unit + 1 << 6);
        }
        // Kind 3 units all land on the player position and use up the bonus.
        if (dropKind == 3) {
            bonusAvailable = false;
        }
        cargoReleased = true;
    }

    public static final void resetScore() {
        if (!shouldContinueStage()) {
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
        // In scoring mode 2, gains made outside the zone radius are dropped. When the active unit is
        // negative the range check is skipped and the gain counts.
        if (objectiveType == 2 && (entity = activeUnit) >= 0 && !isInCircle(positionX[entity], positionY[entity], placeX, placeY, 294912)) {
            return;
        }
        // Stored score is ten times the gain and never goes below 0.
        setScore(max(0, score + lastScoreGain * 10));
        scoreFlashFrame = currentTick;
        AppTHQswcw.lastScoreGain = lastScoreGain;
    }

    public static final void setScore(int score) {
        if (score != AppTHQswcw.score) {
            AppTHQswcw.score = score;
            intToChars(scoreChars, score);
        }
    }

    public static final void addRankBonus() {
        addScore(groupSize[currentPlayer] * 25);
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
        // Hits on teams with flag 65536 (the crash site's) score nothing once more than 3 of them
        // were destroyed (killCount, removeUnit).
        if ((flagged = hasFlag(team, 65536)) && killCount > 3) {
            return;
        }
        // A hit on the player's own team resets the multiplier and refills the pips instead of
        // scoring.
        if (team == currentPlayer) {
            playerHits++;
            resetMultiplier();
            return;
        }
        enemyHits++;
        markKillTime(currentTick);
        byte basePoints;
        // The bonus is base * multiplier / 4, and since the multiplier stays in 0..16 the result
        // is at most 5x the base. For example, base 10 with multiplier 8 gives 30, which addScore
        // turns into 300. The kind value is 1-based.
        int bonus = (basePoints = killPoints[kind - 1]) * multiplier >> 2;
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
            int stars = starsForLevel(level = getCumulativeLength(stageInChapter));
            drawTextWidth(row, 0, recordText, 0);
            drawStars(stars, row);
        }
    }

    public static final int starsForLevel(int level) {
        // An unset best of 0 earns no stars. Each limit must be strictly exceeded.
        int best = bestScores[level];
        int silverLimit = (readTable(8, 0 + level, 0) + 0) * 1;
        int goldLimit = (readTable(8, 0 + level, 1) + 0) * 1;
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
        int y = (unpackHeight(558354137103L) >> 1) - 4;
        // Each row moves the layout up 15 pixels. pushLayout must stay paired with popLayout.
        drawPackedAt(558354137103L, 0, (-row - 1) * 15 + 0);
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
        popClipRect();
    }

    public static final void setRecord(int recordValue) {
        AppTHQswcw.recordValue = recordValue;
        // A record of 0 is shown as "-".
        recordText = buildMessage(26, AppTHQswcw.recordValue == 0 ? "-" : intToString(AppTHQswcw.recordValue), null, null, null, null);
    }

    public static final void drawScore() {
        if (scoreFlashFrame != -1) {
            int elapsed;
            // The flash lasts 6 frames after a gain and then clears to -1. Negative gains use the
            // other colour.
            if ((elapsed = currentTick - scoreFlashFrame) <= 6) {
                int width = measureText(1, "000000");
                // The flash is 4/3 the width of six digits, centred on x 125.
                drawFlash(graphics, 125 - (width >> 1), 7, elapsed, 6, (width << 2) / 3, lastScoreGain > 0 ? 587202440 : 587154500);
            } else {
                scoreFlashFrame = -1;
            }
        }
        drawObject(1, graphics, scoreChars, 0, 6, 125, 7, 10);
    }

    public final void drawResults() {
        clearScreen(false);
        if (isElapsed(resultTimer)) {
            drawRatingStars();
        }
        drawMenuPanel(1407739963506743L, 17170574875230213L, 17170317177192453L, 0, 0, true, true, 1);
    }

    private static void drawRatingStars() {
        switch (medal) {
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

    public static void spawnSpecialObject(boolean skip, byte effect, int row, int column) {
        byte unit;
        if (!skip && (levelDifficulty > 2 || effect == 45) && (unit = createGroup((byte) 5, (byte) 1, cellCenter(column), cellCenter(row), (byte) 1, 0)) != -1 && effect == 45) {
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
                int linked = unitNext[activeUnit];
                swapCountdown = -1;
                setFlag(id, 64, false, false);
                orderMove(linked, moveX, moveY, immediate);
                removeUnit(linked);
            }
            return true;
        }
        return false;
    }

    public static final void captureUnit(int event) {
        byte target = groupHead[event];
        int angle = facing[event];
        unitHeading[target] = angle;
        int player = activeUnit;
        int playerX = positionX[player];
        int playerY = positionY[player];
        int x = positionX[target];
        int y = positionY[target];
        // Flag 4096 blocks capture, and capture needs the player within 98304.
        if (!hasFlag(event, 4096) && isInCircle(playerX, playerY, x, y, 98304)) {
            if (levelScenes[currentLevel] != 20) {
                playEffect(102);
            }
            int marked = 0;
            if (hasFlag(event, 32768)) {
                marked = 1;
            }
            removeUnit(target);
            byte team;
            int unit;
            if ((unit = allocateUnit(team = (byte) currentPlayer, 0, x, y, angle)) != -1) {
                // From rank 3 upward, the new unit and the linked entity swap positions.
                if (groupSize[team] > 2) {
                    // the new unit takes the linked entity's place, which moves to the captured spot
                    int linked = unitNext[player];
                    positionX[unit] = positionX[linked];
                    positionY[unit] = positionY[linked];
                    positionX[linked] = x;
                    positionY[linked] = y;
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
        ammoText = intToString(AppTHQswcw.heavyAmmo > 0 ? AppTHQswcw.heavyAmmo : lightAmmo);
    }

    public static final boolean canShoot() {
        // Only one shot can be in flight, since shotFrame must be -1.
        if (levelDifficulty > 0 && shotFrame == -1 && isFireAllowed() && (lightAmmo > 0 || heavyAmmo > 0)) {
            return true;
        }
        return false;
    }

    public static final void updateShooter(int entity) {
        int elapsed;
        // At 14 frames the shooter flag is cleared. Before that, a shot can fire on frames 8-13 if
        // none is pending.
        if ((elapsed = currentTick - unitFlagTime[entity]) >= 14) {
            setUnitFlag(entity, 32, false, true);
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
            heavyShotFrame = currentTick;
        } else {
            setAmmo(lightAmmo - 1, false);
            heavyShot = false;
        }
        shotFrame = currentTick;
        // The shot starts 20 facing units ahead of the player.
        shotX = positionX[activeUnit] + offsetX * 20;
        shotY = positionY[activeUnit] + offsetY * 20;
    }

    // Shows the given screen, from its first entry when fromTop is set.
    public static final void openMenu(int[] selections, int screen, boolean fromTop) {
        if (fromTop) {
            selections[screen] = 0;
        }
        changeScreen(screen, false);
    }

    // Puts a command at a position of the current menu; its label comes from the string table
    // like every other menu item.
    public static final void addMenuItem(int index, int command, String label, String detail, boolean selected) {
        menuItems[index] = command;
        if (index >= menuItemCount) {
            menuItemCount = index + 1;
        }
        if (selected) {
            menuSelection[currentScreen] = index;
        }
    }

    public static final void refreshMenu() {
        requestRepaint(true);
    }

    // Flies sprite 56 or 57 down onto (descending) or up from named point p; updateDrop draws it.
    public static final void startDrop(int sprite, int p, boolean descending) {
        setTarget(p);
        dropX = targetX;
        dropY = targetY;
        dropSprite = sprite;
        dropDescending = descending;
        dropStartFrame = currentTick;
        dropActive = true;
        refreshScene();
    }

    public static final void endDrop() {
        dropX = -1;
        dropY = -1;
        dropSprite = -1;
        dropActive = false;
        refreshScene();
    }

    // The level list is screen 13.
    public static final boolean isLevelListVisible() {
        return getStateId() == 13;
    }

    // True once the current screen has been up for delay milliseconds.
    public static final boolean isElapsed(int delay) {
        return getElapsedTicks() >= delay;
    }

    // No throw while the player is choosing a strike or jump target.
    public static final boolean isFireAllowed() {
        return !isTargeting();
    }

    // The score flash: a bar centred on (x, y) that shrinks from size to nothing over duration.
    public static final void drawFlash(Graphics g, int x, int y, int elapsed, int duration, int size, int color) {
        int width = size * (duration - elapsed) / duration;
        int height = getFontHeight(1);
        setColor(g, color);
        fillRectIfValid(g, x - (width >> 1), y - (height >> 1), width, height);
    }

    // Kills less than 50 ticks apart raise the multiplier.
    public static final void markKillTime(int time) {
        if (lastKillTime != -1 && time - lastKillTime <= 50) {
            increaseMultiplier();
        }
        lastKillTime = time;
    }

    // The demolition blast at (x, y) flings everyone in the widest radius.
    public static final void destroyAt(int x, int y) {
        selectUnitsInRange(x, y, 2);
    }

    // A big explosion: the shockwave, size bursts in a ring a tile out, and a shake.
    public static final void spawnExplosion(int x, int y, int size) {
        spawnEffectAt(x, y, true);
        int blast = size;
        while (--blast >= 0) {
            int angle = (blast << 9) / size;
            spawnExplosion(x + cosMul(angle, 49152), y + sinMul(angle, 49152));
        }
        shake(size << 1, 20, 10);
    }

    public static int initialDelay = 70;
    public static int keyReleased;
    public static int screenMode;
    public static int zoomLevel;
    public static int foundEntry;
    public static boolean unlockAll;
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
    public static boolean markerVisible;
    public static boolean isBlocked;
    public static boolean bossStage;
    public static int[] stageScreens;
    public static int medal;
    public static int goldScore;
    public static int silverScore;
    public static int bronzeScore;
    public static int previousScore;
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
    public static int targetStep;
    public static int objectiveFlags;
    public static int objectiveTarget;
    public static int objectiveMarker;
    public static int timerStart;
    public static int timerEnd;
    public static int routeProgress;
    public static int routeTick;
    public static int routeDuration;
    public static int optionFlags;
    public static int pendingX;
    public static int pendingY;
    public static boolean restartRequested;
    public static int targetCount;
    public static int shakeStrength;
    public static int shakeLength;
    public static int shakeFade;
    public static int projectileShooter;
    public static int projectileX;
    public static int projectileY;
    public static int projectileTick;
    public static boolean projectileHeavy;

    static {
        // no objective, dialog step, crash site, pending tap, move or bullet before a level sets one
        levelStartTick = -1;
        objectiveMarker = -1;
        targetStep = -1;
        crashX = -1;
        bgIndex = -1;
        moveDeadline = -1;
        projectileShooter = -1;
    }

    public static final void selectUnitsInRange(int col, int row, int limit)
    {
        int range;
        // Radii are fixed point with 16384 per unit, giving 9, 15 and 21 units.
        if (limit == 0) range = 0x24000;
        else if (limit == 1) range = 0x3c000;
        else range = 0x54000;

        // The crash site is tested at twice the radius. Its third hit (crashState from 3,
        // setCrash) fires three effects, clears it through crashX = -1, and the unit scan below
        // uses the doubled radius.
        if (crashX != -1 && crashVisible && limit != 1
            && isInCircle(col, row, crashX, crashY, range << 1)) {
            crashState--;
            if (crashState <= 0) {
                spawnEffectAt(crashX - 6 * 16384, crashY - 3 * 16384, false);
                spawnEffectAt(crashX + 6 * 16384, crashY + 3 * 16384, false);
                spawnEffectAt(crashX, crashY, false);
                crashX = -1;
                range <<= 1;
            }
        }

        // Limit 1 skips both the crash site and the unit scan.
        if (limit != 1) {
            int unit = 32;
            // Visits all 32 unit slots, from 31 down to 0.
            while (--unit >= 0) {
                byte owner = unitGroup[unit];
                if (unitState[unit] == -1
                    && owner != currentPlayer
                    && groupType[owner] != 5
                    && !hasUnitFlag(unit, 8)
                    && isInCircle(col, row,
                                  positionX[unit], positionY[unit], range)) {
                    // A kind-3 owner needs two hits. The first only sets flag 16384; a later hit,
                    // or any hit at limit 2, orders the move.
                    if (groupType[owner] == 3) {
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
        if (levelDifficulty > 0) {
            Graphics graphics = screenGraphics;
            // Frame 25 is used while heavy grenades are held (fireShot spends them first).
            int frame = heavyAmmo > 0 ? 24 + 1 : 24;
            drawSprite(graphics, frame, 7, 8);
            drawText(1, ammoText, 16, 7, 6);
        }
    }

    public static final void drawShot(Graphics graphics, int cameraOffsetX, int cameraOffsetY) {
        if (shotFrame == -1) {
            return;
        }
        int unit;
        if ((unit = activeUnit) == -128) {
            return;
        }
        int startX = positionX[unit] + (velocityX[unit] << 2);
        int startY = positionY[unit] + (velocityY[unit] << 2) + shotHeight;
        int elapsed;
        // the shot flies for 8 ticks along an arc, then hits
        if ((elapsed = currentTick - shotFrame) < 8) {
            // elapsed << 8 >> 3 equals elapsed * 32, so the angle argument runs 0, 32, … 224
            // across the 8 ticks.
            int lift = -sinMul(elapsed << 8 >> 3, 49152);
            int x = lerp(startX, shotX, elapsed, 8);
            int y = lift + lerp(startY, shotY, elapsed, 8);
            int screenX = fromFixed(x) - cameraOffsetX;
            // Drawn 6 pixels above the path, as a 3x3 square centred on the point.
            int screenY = fromFixed(y) - cameraOffsetY - 6;
            setColor(graphics, 1118481);
            fillRectIfValid(graphics, screenX - 1, screenY - 1, 3, 3);
            return;
        }
        spawnEffectAt(shotX, shotY, heavyShot);
        shakeScreen();
        // A large shot passes limit 1, so selectUnitsInRange neither hits the crash site nor moves
        // units for it.
        selectUnitsInRange(shotX, shotY, heavyShot ? 1 : 0);
        resetShot();
    }

    public static final void collectPickup(int x, int y) {
        int tileX = toCell(x);
        int tileY = toCell(y);
        byte type;
        // Because && binds tighter than ||, only the shield and weapon cases need a nonzero type
        // and screenState > 0. Type 29 is taken whenever objectiveType != 2, and type 42 only when
        // screenState > 3.
        if ((type = getCell(tileX, tileY)) != 0 && levelDifficulty > 0 && (type == 25 && lightAmmo < 3 || type == 26 && heavyAmmo < 3)
                || type == 29 && objectiveType != 2 || levelDifficulty > 3 && type == 42) {
            if (type == 25) {
                spawnEffect((byte) 8, cellCenter(tileX), cellCenter(tileY));
                // Pickup 25 always fills the light grenades to 3. Pickup 26 below adds one heavy
                // grenade, capped at 3.
                setAmmo(3, false);
                // The tile is replaced so the same pickup cannot be collected twice.
                setCell(tileX, tileY, (byte) 49, true);
                pushHistory(100);
            } else if (type == 26) {
                spawnEffect((byte) 8, cellCenter(tileX), cellCenter(tileY));
                setAmmo(min(heavyAmmo + 1, 3), true);
                setCell(tileX, tileY, (byte) 50, true);
                pushHistory(101);
            } else if (type == 29) {
                spawnEffect((byte) 8, cellCenter(tileX), cellCenter(tileY));
                levelStartTick = currentTick;
                setCell(tileX, tileY, (byte) 53, false);
                removeMarker(cellCenter(tileX), cellCenter(tileY), (byte) 1);
            } else if (type == 42) {
                spawnEffect((byte) 9, cellCenter(tileX), cellCenter(tileY));
                addScore(100);
                setCollectedCount(collectedCount + 1);
                setCell(tileX, tileY, (byte) 55, false);
                removeMarker(cellCenter(tileX), cellCenter(tileY), (byte) 3);
                playBonusJingle();
            }
            playPickupSound();
            pickupTick = currentTick;
            pickupType = type;
        }
    }

    public final void updatePlay()
    {
        tickGame();
        // With doubleTick set, two logic steps run per frame.
        if (doubleTick) tickGame();
    }

    private static void tickGame()
    {
        boolean wasPaused = cutsceneActive;
        cutsceneActive = autoMode || autoAim || specialTriggered;
        // Advancing levelStartTick here offsets the objective clock (currentTick - levelStartTick
        // in updateHold) while auto, auto-aim or a triggered demolition is active.
        if (cutsceneActive && levelStartTick >= 0) levelStartTick++;
        if (cutsceneActive != wasPaused) refreshScene();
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
                updateDragging();
                if (autoAim)
                    updateSlot
                        (currentPlayer, unit,
                         positionX[unit] + cosMul(currentTick, 2),
                         positionY[unit] + sinMul(currentTick, 2));
                if (!autoAim || animState == 3) {
                    updateUnits(wasAutoMode);
                    updateAllUnits();
                }
            } else {
                if (!flagT) {
                    updateHold();
                    trackSwipe(levelScenes[currentLevel], currentTick);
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
                    frameDelay = 2 * WAKE_RADIUS;
                    updateSelection();
                } else frameDelay = WAKE_RADIUS;
                // Integer division truncates. For example, a frameDelay of 12 gives a viewRange of
                // 14.
                viewRange = frameDelay * 7 / 6;
                if (crashX != -1 && crashVisible && activeUnit >= 0) updateCrashSite();
                updateProjectiles();
                updateEffects();
                updateEnemies();
                if (entryCount > 0 && activeUnit >= 0) {
                    findEntry(positionX[activeUnit], positionY[activeUnit], 9 * 16384);
                    menuOpen = foundEntry;
                    // Entries 27 and 28 (gate and depot) only set proximity flags and never reach
                    // onAction.
                    boolean atGate = menuOpen == 27;
                    updateSpecialPrompt(atGate);
                    boolean atDepot = menuOpen == 28;
                    updateSecondaryPrompt(atDepot && groupSize[currentPlayer] < 6);
                    if (secondaryPromptShown) {
                        secondaryX = targetX;
                        secondaryY = targetY;
                    } else if (specialPromptShown) {
                        specialX = targetX;
                        specialY = targetY;
                    }
                    // onAction is skipped while flagT is set and when no entry is within the
                    // 9-unit radius.
                    if (!flagT && menuOpen != -1 && !atGate && !atDepot)
                        onAction(levelScenes[currentLevel], menuOpen);
                }
            }
        }
    }

    public static boolean hasSelectionState()
    {
        return newlyUnlockedStages != 0;
    }

    public static boolean isRunning()
    {
        return cutsceneActive;
    }

    public static void resetFlags()
    {
        if (cutsceneActive) {
            isLocked = false;
            firePressed = true;
        }
    }

    public static boolean isTargeting()
    {
        return specialPromptShown || secondaryPromptShown;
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
        if (specialPromptShown) {
            // Unlike cancelAllActions, a unit with flag 32 keeps the demolition or drop on offer.
            // No undo step is popped in that case either.
            if (!hasUnitFlag(activeUnit, 32)) triggerSpecial();
        } else if (secondaryPromptShown) {
            if (!hasUnitFlag(activeUnit, 32)) triggerSecondary();
        } else if (lastSlot > -1) {
            // lastSlot of -1 means the undo stack is empty. Pop the newest step and reapply it as
            // the target step.
            int step = undoSteps[lastSlot];
            setTargetStep(step);
            lastSlot--;
        }
    }

    public static void cancelAllActions()
    {
        if (dialogOpen || animating) return;
        if (specialPromptShown) triggerSpecial();
        else if (secondaryPromptShown) triggerSecondary();
        else if (lastSlot > -1) {
            int step = undoSteps[lastSlot];
            setTargetStep(step);
            lastSlot--;
        }
    }

    public static void loadSlot()
    {
        int stage = getCumulativeLength(stageInChapter);
        // stageFirstLevel maps the stage index to its first level.
        currentLevel = stageFirstLevel[stage];
    }

    public final void resetView()
    {
        clearFlags();
        centerCameraOnUnit();
    }

    public static void resetSelection()
    {
        pendingX = -1;
        pendingY = -1;
        saveSelection();
        clearKeys();
    }

    public static void clearSelectionState()
    {
        saveSelection();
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
        saveSelection();
        sleepMillis(1000);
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
        saveSelection();
        clearKeys();
        restartRequested = true;
    }

    public final void showStageScreen()
    {
        saveSelection();
        clearKeys();
        int stage = getCumulativeLength(stageInChapter);
        changeScreen(stageScreens[stage], false);
    }

    public static void resetStageProgress()
    {
        levelStarted = false;
        levelComplete = false;
        currentLevel = 0;
        clearedStages = 0;
        bestScore = 0;
        optionFlags = 0;
        stageInChapter = 0;
        selectedChapter = 0;
    }

    public static void restartStage()
    {
        // Jumps back to the first level of the current level's stage.
        currentLevel = stageFirstLevel[findIndex(currentLevel)];
        int stage;
        stageInChapter = getStartPosition(stage = findIndex(currentLevel));
        selectedChapter = getEndPosition(stage);
    }

    public static void setExitPending()
    {
        exitPending = true;
    }

    public static void buildUnlockedText()
    {
        String title = getString(32);
        textBuffer.setLength(0);
        textBuffer.append(title);
        textBuffer.append('|');
        int shownChapters = 0;
        for (int stage = 0; stage < stageCount; stage++) {
            // newlyUnlockedStages holds the stages newly unlocked by the last completeLevel call.
            if ((newlyUnlockedStages & 1 << stage) != 0) {
                int chapter = getEndPosition(stage);
                // Several stages can share a chapter. shownChapters makes each chapter name appear
                // once, and chapters must stay below 32.
                if ((shownChapters & 1 << chapter) == 0) {
                    textBuffer.append(getString(349 + chapter));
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
        finishedStage = stage = findIndex(finishedLevel);
        levelComplete = true;
        newlyUnlockedStages = 0;
        if (isRowEnd(finishedLevel)) {
            recordBestScore(stage);
            // Unlocked stages are kept as one bit per stage before and after the clear, so
            // stageCount must not exceed 32.
            int unlockedBefore = 0;
            int count = stageCount;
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
            int clearedStage = findIndex(finishedLevel);
            clearedStages |= 1 << clearedStage;
            int unlockedAfter = 0;
            int remaining = stageCount;
            while (--remaining >= 0) {
                if (!isStageLocked(remaining)) {
                    unlockedAfter |= 1 << remaining;
                }
            }
            // stages that became playable with this clear
            newlyUnlockedStages = ~unlockedBefore & unlockedAfter;
            // Take the first unlocked stage not yet cleared. With none left, the stage just
            // cleared is replayed from its first level.
            int nextStage = -1;
            for (int candidate = 0; candidate < stageCount; candidate++) {
                if (!isStageLocked(candidate) && !isStageCleared(candidate)) {
                    nextStage = candidate;
                    break;
                }
            }
            if (nextStage == -1) {
                nextStage = clearedStage;
            }
            // stageFirstLevel is indexed by stage and holds that stage's first level, which isMidStage and
            // restartStage also assume.
            currentLevel = stageFirstLevel[nextStage];
        } else {
            // Inside a stage, levels advance in order and wrap to 0 after levelCount - 1.
            currentLevel = (currentLevel + 1) % levelCount;
            savedScore = score;
        }
        stageInChapter = getStartOf(currentLevel);
        continueStage = isMidStage();
        if (unlockAll) {
            continueStage = true;
        }
        levelAdvanced = true;
        selectedChapter = getEndOf(currentLevel);
        // Medals change only when a stage ends, and the thresholds are strict. A score equal to
        // goldScore earns silver.
        if (isRowEnd(finishedLevel)) {
            if (score > goldScore) {
                medal = 3;
                return;
            }
            if (score > silverScore) {
                medal = 2;
                return;
            }
            if (score > bronzeScore) {
                medal = 1;
                return;
            }
            medal = 0;
        }
    }

    public static void refreshStage()
    {
        stageInChapter = getStartOf(currentLevel);
        selectedChapter = getEndOf(currentLevel);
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
        if (isRowEnd(finishedLevel) && finishedStage == 9 && !allCleared) {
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
        return isStageLocked(stage = getCumulativeLength(stageInChapter));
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
        int count = stageCount;
        while (--count >= 0) {
            // Returns false only when currentLevel is the first level of some stage.
            if (stageFirstLevel[count] == currentLevel) {
                return false;
            }
        }
        return true;
    }

    public static final void markHoldStart()
    {
        countdownStart = currentTick;
        countdownStep = 0;
    }

    public static final void updateHold()
    {
        int diff
            = levelStartTick == -1 ? 0 : currentTick - levelStartTick;
        int dragLimit = AppTHQswcw.timeLimitTicks;
        boolean reached = false;
        boolean ok = false;
        if (cancelled) {
            reached = true;
            ok = true;
        } else if (levelStartTick != -1) {
            int elapsed = currentTick - cameraY;
            // cameraY serves here as a timestamp, refreshed once more than 20 ticks have passed.
            if (elapsed > 20) cameraY = currentTick;
            int unit = activeUnit;
            if (objectiveType == 1) {
                // Mode 1 completes when the active unit comes within 98304 (6 units) of the
                // marker.
                if (isInCircle(positionX[unit], positionY[unit], placeX,
                               placeY, 98304)) {
                    reached = true;
                    ok = true;
                }
            } else if (objectiveType == 2) {
                // In mode 2, lasting until the limit counts as reached, with ok false.
                if (diff >= dragLimit) {
                    reached = true;
                    ok = false;
                }
                // Straying beyond 18 units from the marker holds the clock by advancing
                // levelStartTick. The pageDelay message is repeated at most once per 100 ticks.
                if (!isInCircle
                        (positionX[unit], positionY[unit], placeX,
                         placeY, 294912)) {
                    levelStartTick++;
                    if (currentTick - armorLevel > 100) {
                        pushHistory(pageDelay);
                        armorLevel = currentTick;
                    }
                }
            } else if (objectiveType == 3 && targetCount <= 0) {
                reached = true;
                ok = true;
            }
        }
        if (reached) completeObjective(diff, dragLimit, ok);
        else if (objectiveType != 2 && objectiveType != 0
                 && diff >= dragLimit) {
            handleCommand(0);
            return;
        }
        if (objectiveType == 0) tryFinishLevel();
    }

    public static final void setSelectedOption(int option)
    {
        AppTHQswcw.selectedOption = option;
    }

    public static final void pauseInGame()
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

    public static final void enableSelect()
    {
        specialAvailable = true;
    }

    public static final void enableCharge()
    {
        secondaryAvailable = true;
    }

    public static final void enableHover()
    {
        crashVisible = true;
    }

    // packs three values: high from bit 8, mid from bit 2, low in the lowest bits
    public static final int packColor(int high, int low, int mid)
    {
        // low must fit in 2 bits and mid in 6 bits, or they spill into the next field. For
        // example, packCell(1, 2, 3) = 2 | 12 | 256 = 270.
        return low | mid << 2 | high << 8;
    }

    public static final int getTileAt(int tile, int owner)
    {
        return getTileAtWith(tile, owner, (byte) 0);
    }

    public static final int getTileAtWith(int tile, int owner, byte kind)
    {
        findTileIndex(tile, false);
        return allocateBlock(targetX, targetY, owner, kind);
    }

    public static final void setQueueEntry(int index, byte type)
    {
        // Accepts indexes 0 through 16 inclusive and silently ignores the rest.
        if (index >= 0 && index <= 16) {
            markerTypes[index] = type;
            return;
        }
    }

    // The messages a level's script leaves at its hotspots (pushUndo), newest at lastSlot (-1:
    // none, resetMenu); entryIds holds the hotspots' ids.
    public static final int[] undoSteps = new int[11];

    public static final void pushUndo(int step)
    {
        // The undo stack holds at most 11 steps (slots 0 to 10). When it is full the step is
        // dropped, but the refresh and history entry still happen.
        if (lastSlot < 10) {
            lastSlot++;
            undoSteps[lastSlot] = step;
        }
        refreshScene();
        pushHistory(97);
    }

    public static final void pushHistory(int id)
    {
        // shift older entries back, dropping anything beyond slot 7
        for (int index = countdownStep - 1; index >= 0; index--) {
            if (index < 7) {
                historyIds[index + 1] = historyIds[index];
            }
        }
        // historyCount counts every push and can exceed 8, while only the newest 8 ids are kept.
        countdownStep++;
        historyIds[0] = id;
    }

    public static final void beginMove(int x, int y)
    {
        animState = 0;
        beginMoveTo(x, y, true);
    }

    public static final void clearSelect()
    {
        specialAvailable = false;
    }

    public static final void clearCharge()
    {
        secondaryAvailable = false;
    }

    public static final void spawnEffectAtTile(int tileX, int tileY)
    {
        spawnEffectAt(cellCenter(tileX), cellCenter(tileY), false);
    }

    public static final void setTargetStep(int step)
    {
        AppTHQswcw.targetStep = step;
        applyTargetStep();
    }

    public static final void panCamera(int from, int to)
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
        setDragState(currentTick, duration, startX, startY, endX, endY);
        refreshScene();
    }

    public static final void resetCell(int cell)
    {
        setCell(cell, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public static final void setBonusTimer(int timer)
    {
        AppTHQswcw.specialTarget = timer;
    }

    public static final void clearTiles(int tileIndex)
    {
        findTileIndex(tileIndex, false);
        removeEntry(tileIndex, targetX, targetY);
    }

    public static final void setTouchMode(int index, int type, int x, int y,
                                          int hp)
    {
        cancelOrder();
        // The mode-2 path is cleared when leaving that mode, before the new mode is stored.
        if (AppTHQswcw.objectiveType == 2) clearPath();
        AppTHQswcw.objectiveType = index;
        AppTHQswcw.orderParam = type;
        AppTHQswcw.enemyCount = x;
        AppTHQswcw.drawCount = y;
        AppTHQswcw.pageDelay = hp;
    }

    public static final void setCancelled(boolean value)
    {
        cancelled = value;
    }

    public static final void startTouchHold(int seconds)
    {
        recountTargets();
        levelStartTick = currentTick;
        // Ticks run at 100 per 6 seconds. For example, 30 seconds gives 500 ticks.
        timeLimitTicks = seconds * 100 / 6;
        cancelled = false;
        if (objectiveType == 1) {
            // The previous marker block is released before a new one is allocated.
            if (objectiveMarker != -1) {
                clearMarker(objectiveMarker);
            }
            setTarget(orderParam);
            objectiveMarker = allocateBlock(targetX, targetY - 1, -1, (byte) 2);
            placeX = targetX;
            placeY = targetY;
        } else if (objectiveType == 2) {
            if (orderParam != -1) {
                prepareQueue(orderParam, enemyCount);
            }
            setTarget(drawCount);
            objectiveMarker = allocateBlock(targetX, targetY - 1, -1, (byte) 2);
            placeX = targetX;
            placeY = targetY;
            armorLevel = currentTick;
        } else if (objectiveType == 4 && orderParam != -1) {
            if (objectiveMarker != -1) {
                clearMarker(objectiveMarker);
            }
            setTarget(orderParam);
            objectiveMarker = allocateBlock(targetX, targetY - 1, -1, (byte) 2);
            placeX = targetX;
            placeY = targetY;
        }
        pushHistory(99);
    }

    public static final void prepareQueue(int first, int last)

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
                    spawnPoints[slot] = node;
                    spawnX[slot] = targetX;
                    spawnY[slot] = targetY;
                    continue;
                }
            }
            spawnPoints[slot] = -1;
        }
        // isAttacking doubles frameDelay in tickGame.
        isAttacking = true;
    }

    // Members of the play tick that its callers need: the view shake, enemy fire,
    // the objectives and the level's end, the pause, and the drop and demolition prompts.

    public static final int lerp(int from, int to, int step, int steps) {
        return from + (to - from) * step / steps;
    }

    // Shakes the view by strength pixels for duration ticks, easing out over the last fade ticks
    // (updateEffects).
    public static final void shake(int strength, int duration, int fade) {
        shakeTime = currentTick;
        shakeStrength = strength;
        shakeLength = duration;
        shakeFade = fade;
    }

    // A landing throw shakes the view, a heavy one harder.
    public static final void shakeScreen() {
        shake(heavyShot ? 4 : 2, 10, 5);
    }

    // Per tick of play: the view shake, nudging the camera through cursorTileX/cursorTileY (which
    // scrollToUnit adds once and clears), and the demolition's timeline once it is triggered.
    public static final void updateEffects() {
        int elapsed = currentTick - shakeTime;
        if (elapsed < shakeLength) {
            int left = shakeLength - elapsed;
            int strength = left < shakeFade ? shakeStrength * left / shakeFade : shakeStrength;
            cursorTileX = toFixed((elapsed & 1) == 0 ? strength : -strength);
            cursorTileY = toFixed((elapsed & 2) == 0 ? strength : -strength);
        }
        if (specialActive) {
            updateSpecial();
            // its clock runs from the landing of the pan to the target to the landing of the pan
            // back (updateDragging): the blast comes 25 ticks in and the camera goes back at 40;
            // then it is spent
            if (specialStartFrame != -1 && currentTick - specialStartFrame >= 40) {
                specialActive = false;
                specialUsed = true;
            }
        }
    }

    // A unit fires at (x, y): a spark leaves the muzzle and the bullet lands a tick per tile
    // later (updateProjectiles). One bullet flies at a time; a new shot lands the old one first.
    public static final void shootAt(int unit, int x, int y, boolean heavy) {
        if (projectileShooter != -1) {
            landProjectile();
        }
        int fromX = positionX[unit];
        int fromY = positionY[unit];
        spawnProjectile(fromX, fromY, angleOf(x - fromX, y - fromY), heavy);
        projectileShooter = unit;
        projectileX = x;
        projectileY = y;
        projectileHeavy = heavy;
        projectileTick = currentTick + max(abs(x - fromX), abs(y - fromY)) / 49152;
    }

    public static final void updateProjectiles() {
        if (projectileShooter != -1 && currentTick >= projectileTick) {
            landProjectile();
        }
    }

    // The bullet hits the first unit of another group within half a tile of where it lands, and
    // orderMove flings it away from the shooter (a shield point covers a hit on the squad).
    private static void landProjectile() {
        int shooter = projectileShooter;
        projectileShooter = -1;
        byte group = unitGroup[shooter];
        int unit = 32;
        while (--unit >= 0) {
            byte owner = unitGroup[unit];
            if (unitState[unit] == -1 && owner != group && groupType[owner] != 5 && !hasUnitFlag(unit, 8)
                    && isInCircle(projectileX, projectileY, positionX[unit], positionY[unit], 24576)) {
                orderMove(unit, positionX[shooter], positionY[shooter], projectileHeavy);
                return;
            }
        }
    }

    // The enemies' part of a tick: enemies in the leader's cone with a clear line to him shoot.
    public static final void updateEnemies() {
        if (activeUnit < 0) {
            return;
        }
        updateEnemyFire();
    }

    // The player's part of a tick: the leader turns and aims.
    public static final void updateInput() {
        if (activeUnit >= 0) {
            updateAim();
        }
    }

    // Objective 3's count: the enemy groups left on the map, dormant ones included (the squad
    // and captives do not count).
    public static final void recountTargets() {
        int count = 0;
        int group = 32;
        while (--group >= 0) {
            byte type;
            if (groupState[group] != -128 && (type = groupType[group]) != 0 && type != 5) {
                count++;
            }
        }
        targetCount = count;
    }

    // The hold objective's spawn points are dropped and the spawner stops.
    public static final void clearPath() {
        int slot = 32;
        while (--slot >= 0) {
            spawnPoints[slot] = -1;
        }
        isAttacking = false;
    }

    // The running objective is done (updateHold): it is cleared and the level's script hears of
    // it with the objective type and point.
    public static final void completeObjective(int elapsed, int limit, boolean ok) {
        int type = objectiveType;
        int point = orderParam;
        cancelled = false;
        cancelOrder();
        if (type == 2) {
            clearPath();
        }
        objectiveType = 0;
        handleAction(levelScenes[currentLevel], type, point);
    }

    // A timed objective ran out (types 1, 3 and 4): it stops and the level is lost.
    public static final void handleCommand(int reason) {
        cancelOrder();
        objectiveType = 0;
        failLevel(reason);
    }

    // With no objective running, the level is won once its script has nothing more to show (no
    // dialog step waiting, no camera pan): the scripts end a level with setTouchMode(0, ...), and
    // the default script when its objective is done. After a pan that a script's success held
    // (specialStartFrame, set in updateDragging) the win waits 20 ticks; the mark is used up.
    public static final void tryFinishLevel() {
        if (!levelEnded && targetStep == -1 && !autoMode && (specialStartFrame == -1 || currentTick - specialStartFrame > 20)) {
            specialStartFrame = -1;
            finishLevel();
        }
    }

    // The dialog shows the step setTargetStep asked for (getMessage reads bestSlot).
    public static final void applyTargetStep() {
        bestSlot = targetStep;
    }

    // A scripted look at (x, y): the camera pans there while the squad holds still (autoAim);
    // play goes on when the pan's time is up (resetMoveTimer).
    public static final void beginMoveTo(int x, int y, boolean hold) {
        setDragState(currentTick, 30, cameraX, cameraY, x, y);
        autoAim = hold;
        moveDeadline = currentTick + 30;
        refreshScene();
    }

    public static final void resetMoveTimer() {
        moveDeadline = -1;
        autoAim = false;
        animState = 3;
        refreshScene();
    }

    // The in-game pause (the in-game menu): the sounds hold while it is on.
    public static final void setPaused(boolean paused) {
        if (paused != gamePaused) {
            gamePaused = paused;
            if (paused) {
                pauseAudio();
            } else {
                resumeAudio();
            }
        }
    }

    // Keys pressed before a screen change do not act on the new screen.
    public static final void clearKeys() {
        clearHeldBits();
        clearHeld();
    }

    // Conditions 11 and 12: the play screen's ability commands show while their prompt does.
    public static boolean isDropOffered() {
        return secondaryPromptShown;
    }

    public static boolean isDemolitionOffered() {
        return specialPromptShown;
    }

    // The keys (object 42) picked up in this level.
    public static final void setCollectedCount(int count) {
        collectedCount = count;
    }

    // Places position slot cell (a unit 0-31 or an item 32-47) at (x, y).
    public static final void setCell(int cell, int x, int y) {
        positionX[cell] = x;
        positionY[cell] = y;
    }
}
