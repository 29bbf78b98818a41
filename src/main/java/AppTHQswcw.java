import java.io.DataInputStream;
import java.util.Timer;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw
extends MIDlet
implements Runnable {
    public static int speed = 70;
    public static GameCanvas screen;
    public static Display display;
    public static AppTHQswcw instance;
    public static final Object lock = new Object();
    public static byte[] buffer;
    public static int bonusCount2;
    public static Graphics screenGraphics;
    public static int phase;
    public static int clipHeight;
    public static int counter;
    public static int offsetY2;
    private static int[] frameTable;
    private static int stackTop;
    private static final int[] eventQueue;
    private static int lastTick2;
    public static final Object[] objectPool;
    public static final SoundClip[] slots;
    public static final PlayerChannel[] cellHolders;
    private static boolean[] channelOn;
    private static boolean paused;
    private static boolean paused2;
    private static int[] channelState;
    private static int[] channelResume;
    private static boolean[] channelDirty;
    private static int[] channelSlot;
    public static final String[] stringTable;
    private static final int[] stringOffsets;
    private static String checkResult;
    public static final int[] colorTable;
    public static int[] loadStats;
    public static final byte[] fontData;
    public static DataInputStream dataStream;
    public static int filterMask;
    public static int frameCount;
    public static int frameIndex3;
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
    private static byte[] buffer2;
    private static int dataOffset;
    private static boolean saving;
    private static byte[] dataBuffer;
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
    private static int fadeAlpha;
    private static long heldKeys;
    private static long randomSeed;
    private static long elapsedMillis;
    private static byte[] spriteData;
    private static byte[] outputBuffer;
    private static byte[] mapCache;
    private static int cameraX2;
    private static int cameraY2;
    public static int baseCount;
    public static int rowCount;
    public static byte[][] chunkData;
    public static byte[][] animData;
    public static short[] chunkOffsets;
    public static int[] colors;
    private Timer timer;
    private FrameTask frameTask;
    private static int languageCount;
    private static String currentLanguage;
    private static int languageIndex;
    private static String availableLanguages;
    private static final ScrollingText[] layers;
    private static short[] shortBuffer;
    private static char charBuffer;
    private static int mapWidth2;
    public static int colCount;
    public static int cursorX3;
    public static int cursorY2;
    public static int flagSelected;
    public static int cursorRow4;
    public static int bonus2;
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
    private static byte[][] actorStates;
    private static int[] actorTimers;
    private static final SeededRandom actionPad;
    private static int currentScene;
    private static int lastKey;
    private static int[] lineBuffer;
    private static int[] queuedKeys;
    private static int fadeStep;
    private static int baseTime;
    private static int bestDistance;
    private static int fadeLimit;
    private static boolean dirty3;
    private static boolean paused3;
    private static boolean drawing;
    private static ScrollingText activeLayer;
    private static int fadeLevel2;
    private static int fadeTarget;
    private static boolean firedOnce;
    private static boolean pausedFlag;
    private static boolean leftFired;
    private static boolean downHeld;
    private static int lastSelected;
    private static int[] actorX;
    private static volatile String errorText;
    public static int cursorX4;
    public static int cursorY3;
    public static int currentLevel2;
    public static int bulletCount;
    public static int zoom;
    public static int areaCount;
    public static int cursorRow;
    public static int flagC;
    public static int targetX;
    public static int targetY;
    public static int fadeLevel;
    public static int comboCount;
    public static int flagH;
    public static int cursorX;
    public static final byte[] saveBuffer;
    public static int mapWidth;
    public static int mapHeight;
    public static Image bannerImage;
    public static Graphics backBuffer;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static boolean debugEnabled;
    public static boolean flagC2;
    public static boolean dirty4;
    public static int dirtyX0;
    public static int optionIndex;
    public static int pageIndex;
    public static int dirtyY1;
    public static boolean exitRequested;
    public static byte[] byteBuffer;
    public static byte[] cellData;
    public static final int[] angleTable;
    public static final int[] angleCosTable;
    public static int[] indexTable;
    public static int selectedRow;
    public static final int ROW_COUNT;
    public static final int COL_COUNT;
    public static final int TILE_SIZE;
    public static StringBuffer logBuffer;
    public static final StringBuffer textBuffer;
    public static int lastTick;
    public static int charWidth;
    public static boolean dirty5;
    public static boolean busy;
    public static byte emptyCell;
    public static byte levelCount;
    public static byte boxCount;
    public static byte slotCount;
    public static byte[] compressedBuffer;
    public static byte[] boxIndex;
    public static byte[] dataB;
    public static byte[] dataC;
    public static int[] colorBuffer;
    public static int currentPlayer;
    public static int activeUnit;
    public static int gridZ;
    public static final byte[] ammoTable;
    public static final byte[] cellKind;
    public static final byte[] hashBytes;
    public static final int[] colorTable2;
    public static final int[] actionCodes;
    public static final int[] lastX;
    public static final int[] cooldownTable;
    public static final byte[] cellRange;
    public static final int[] dropTable2;
    public static final int[] paletteD;
    public static final int[] cellTurnStamp;
    public static final int[] facing;
    public static final int[] cellFrameBase;
    public static final int[] cellFlags;
    public static final byte[] cellTypeIndex;
    public static final int[] cellStrength;
    public static final int[] cellNext;
    public static final int[] nextUnit;
    public static final int[] unitDirection;
    public static final int[] cellAnchor;
    public static final int[] dxTable;
    public static final int[] dyTable;
    public static final byte[] dataB2;
    public static final int[] colorTable3;
    public static final int[] cellDelay;
    public static final int[] attackTable;
    public static final int[] contrastTable;
    public static final int[] bitTable;
    public static final int[] cellLift;
    public static final int[] dropTable;
    public static final int[] anchorTable;
    public static final int[] alignTable;
    public static final int[] clipTable;
    public static final byte[] charWidths;
    public static final int[] itemSprite;
    public static final int[] noteTable;
    public static final int[] cellX;
    public static final int[] cellY;
    public static int offsetX;
    public static int offsetY;
    public static int actionCount;
    public static int arenaIndex;
    public static int bonusPoints;
    public static int[] hintCounts;
    public static int coinCount;
    public static int delayTicks;
    public static int blockedDirection;
    public static int scanStartX;
    public static int killCount;
    public static int ammoCount;
    public static int avoidY;
    public static int lastAttackTime;
    public static int powerLevel;
    public static boolean pathFound;
    public static int dialogIndex;
    public static boolean dialogOpen;
    public static boolean animating;
    public static int pendingActionId;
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
    public static int lives;
    public static int bonusTime;
    public static int remainingTime;
    public static int bonusCount;
    public static int frameIndex;
    public static int animFrame;
    public static int animDelay;
    public static boolean cheatsEnabled;
    public static boolean inMenu;
    public static boolean gameOver;
    public static boolean gameOver2;
    public static String playerName;
    public static int selectedSlot;
    public static boolean isFlipped;
    public static boolean isLocked;
    public static boolean isAttacking;
    public static byte cheatCommand;
    public static boolean doubleTick;
    public static byte[] effectSlots;
    public static int[] colorsA;
    public static int[] colorsB;
    public static int[] colorsC;
    public static int[] colorsD;
    public static int[] effectParam2;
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
    public static boolean isPaused2;
    public static boolean firePressed;
    public static int cursorRow2;
    public static int cursorCol;
    public static boolean confirmPending;
    public static int aimX;
    public static int camMinX;
    public static int bestMoves;
    public static int camMaxX;
    public static int aimY;
    public static int cameraX;
    public static int cameraY;
    public static int dragStartTime;
    public static int comboCount2;
    public static int bombs;
    public static int dragStartY;
    public static int cellCount;
    public static int combo;
    public static int cursorTileX;
    public static int cursorTileY;
    public static byte stateCode;
    public static int comboCount3;
    public static boolean flagSet;
    public static boolean hasWeapon;
    public static boolean hasMoreInput;
    public static boolean blockedByEnemy;
    public static boolean guardActive;
    public static int cursorRow3;
    public static int cursorCol2;
    public static int animStep;
    public static int animPhase;
    public static boolean canJump;
    public static boolean canFire;
    public static boolean canBuy;
    public static boolean bossFlag;
    public static int animStart;
    public static int animEnd;
    public static boolean canSell;
    public static int menuRow;
    public static int hudIconId;
    public static int hudHeight;
    public static int energy;
    public static final byte[] gravityTable;
    public static int currentChoice;
    public static char[] charBuffer2;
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
    public static int dialogY;
    public static String levelName;
    public static int lastTurnX;
    public static int lastTurnY;
    public static int flashCount;
    public static int frameIndex2;
    public static int currentTick;
    public static int frameTime;
    public static boolean hasOption;
    public static int currentLevel;
    public static int gridSize;
    public static int gameMode;
    public static boolean isBattleOver;
    public static int currentTile;
    public static int levelBonus;
    public static int focusIndex;
    public static boolean canUndo;
    public static boolean hasSave;
    public static boolean forceRedraw;
    public static boolean isFlippedFlag;
    public static boolean isLockedFlag;
    public static String statusText;
    public static int frameDelay;
    public static int frameLimit;
    public static int bestSlot;
    public static int difficulty2;
    public static int fpsTarget;
    public static int pageY;
    public static int enemyCount;
    public static int drawCount;
    public static int pageDelay;
    public static int armorLevel;
    public static int clearCount;
    public static boolean isAttackingFlag;
    public static int capacity;
    public static int dialogX;
    public static int dialogY2;
    public static boolean autoMode;
    public static int keyCount;
    public static int placeY;
    public static int goldAmount;
    public static int baseTick;
    public static int dragX;
    public static int dragY;
    public static int dragCount;
    public static boolean cancelled;
    public static int slotA;
    public static int slotB;
    public static int slotC;
    public static int hintStep;
    public static int menuOpen;
    public static int entryCount;
    public static final int[] achievementIds;
    public static final int[] entryTypes;
    public static final int[] coinStock;
    public static final int[] candidateIds;
    public static final int[] candidateX;
    public static final int[] candidateY;
    public static int lastSlot;
    public static final int[] extraIds;
    public static int charCursor;
    public static int historySize;
    public static final int[] historyStack;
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
    public static int animStep3;
    public static final int MAX_HP;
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
    public static boolean finished;
    public static int flagBits;
    public static int[] counters2;
    public static int bufferLength;
    public static int bufferParamA;
    public static int bufferParamB;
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
        // overruns the array.
        frameTable = new int[72];
        eventQueue = new int[16];
        objectPool = new Object[20];
        slots = new SoundClip[20];
        cellHolders = new PlayerChannel[1];
        channelOn = new boolean[] { false, true, false };
        channelState = new int[] { 0, 1, 0 };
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
        fontData = new byte[9720];
        dirty2 = false;
        frameData = new byte[125][];
        fontInfo = new byte[5][];
        fonts = new Font[5];
        activeIndex = -1;
        health = 0;
        fadeAlpha = -1;
        spriteData = new byte[32];
        outputBuffer = new byte[32];
        mapCache = new byte[32];
        char[] keyChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#' };
        // Each code is the character code of the key at the same index in keyChars, for example 49
        // for '1', 42 for '*' and 35 for '#'.
        int[] keyCodes = { 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 48, 35 };
        colors = new int[9720];
        layers = new ScrollingText[3];
        shortBuffer = new short[20];
        threads = new Thread[4];
        labels = new String[5];
        runState = 0;
        actorStates = new byte[70][9];
        actorTimers = new int[70];
        actionPad = new SeededRandom(null);
        currentScene = 0;
        lastKey = -1;
        lineBuffer = new int[6];
        queuedKeys = new int[16];
        bestDistance = Integer.MAX_VALUE;
        downHeld = false;
        lastSelected = -128;
        actorX = new int[70];
        saveBuffer = new byte[] { 0, 0, 10, 4, 4, 6, 8, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 4, 0, 12, 12, 6, 6, 6, 6, 0, 12, 10, 10, 6, 6, 6 };
        byteBuffer = new byte[2916];
        cellData = new byte[2916];
        angleTable = new int[25];
        angleCosTable = new int[25];
        ROW_COUNT = AppTHQswcw.toFixed2(128);
        COL_COUNT = AppTHQswcw.toFixed2(160);
        TILE_SIZE = AppTHQswcw.max((ROW_COUNT >> 1) + 98304, (COL_COUNT >> 1) + 98304);
        logBuffer = new StringBuffer(1000);
        textBuffer = new StringBuffer(1000);
        ammoTable = new byte[32];
        cellKind = new byte[32];
        hashBytes = new byte[32];
        colorTable2 = new int[32];
        actionCodes = new int[32];
        lastX = new int[32];
        cooldownTable = new int[32];
        cellRange = new byte[32];
        dropTable2 = new int[32];
        paletteD = new int[32];
        cellTurnStamp = new int[32];
        facing = new int[32];
        cellFrameBase = new int[32];
        cellFlags = new int[32];
        cellTypeIndex = new byte[32];
        cellStrength = new int[32];
        cellNext = new int[32];
        nextUnit = new int[32];
        unitDirection = new int[32];
        cellAnchor = new int[32];
        dxTable = new int[32];
        dyTable = new int[32];
        dataB2 = new byte[32];
        colorTable3 = new int[32];
        cellDelay = new int[32];
        attackTable = new int[32];
        contrastTable = new int[32];
        bitTable = new int[32];
        cellLift = new int[32];
        dropTable = new int[32];
        anchorTable = new int[32];
        alignTable = new int[32];
        clipTable = new int[32];
        charWidths = new byte[16];
        itemSprite = new int[16];
        noteTable = new int[48];
        cellX = new int[48];
        cellY = new int[48];
        history = new int[11];
        effectSlots = new byte[8];
        colorsA = new int[8];
        colorsB = new int[8];
        colorsC = new int[8];
        colorsD = new int[8];
        effectParam2 = new int[8];
        int[] altColors = { 9873105, 10922924, 7636903, 2236962 };
        paletteColors = new int[] { 4541493, 1332357, 8147235, 1118481 };
        shadeColors = new int[] { 1543500, 6077131, 11501392, 7829367 };
        highScoreValues = new int[10];
        highScoreTimes = new int[10];
        int[] levelNumbers = { 1, 2, 3, 4, 5 };
        // Group g starts at index g(g+1)/2 and holds g + 1 entries.
        groupFirstIndex = new int[] { 0, 1, 3, 6, 10 };
        // This is the inverse of groupFirstIndex: entry i is the group whose range contains i. For
        // example, index 7 gives group 3, which starts at 6, so 7 is offset 1 in that group. The
        // 15 entries cover indices 0 to 14 only.
        bitCountTable = new int[] { 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4 };
        gravityTable = new byte[] { 5, 25, 100, 10, -100 };
        charBuffer2 = new char[6];
        minValue = Integer.MIN_VALUE;
        slotA = -1;
        slotB = -1;
        slotC = -1;
        hintStep = -1;
        achievementIds = new int[8];
        entryTypes = new int[8];
        coinStock = new int[8];
        candidateIds = new int[32];
        candidateX = new int[32];
        candidateY = new int[32];
        extraIds = new int[10];
        historyStack = new int[8];
        cursorTick = 0;
        MAX_HP = AppTHQswcw.toFixed2(-6);
        fadeDuration = 200;
        modeChangePending = true;
        exitPending = true;
    }

    /**
     * The record names "la", "gd" and "swcwgf" must match those in readNamedInt and
     * readNamedOffset. An unknown name does nothing, and a null name throws NullPointerException.
     */
    public static void runNamedAction(String name) {
        if (name.equals("la")) {
            AppTHQswcw.clearLanguageIndex();
        } else if (name.equals("gd")) {
            AppTHQswcw.clearLevelState();
        } else if (name.equals("swcwgf")) {
            AppTHQswcw.resetState();
        }
    }

    /**
     * Dispatches on the same three names as runNamedAction. An unknown name returns 0 and leaves
     * data untouched.
     */
    public static int readNamedInt(String name, byte[] data, int offset) {
        if (name.equals("la")) {
            return AppTHQswcw.readLanguageIndex(data, offset);
        }
        if (name.equals("gd")) {
            return AppTHQswcw.readSequence(data, offset);
        }
        if (name.equals("swcwgf")) {
            return AppTHQswcw.readState(data, offset);
        }
        return 0;
    }

    /**
     * Dispatches on the same three names as readNamedInt, but to writeLanguageIndex, readFlagValue
     * and writeState. An unknown name returns 0.
     */
    public static int readNamedOffset(String name, byte[] data, int offset) {
        if (name.equals("la")) {
            return AppTHQswcw.writeLanguageIndex(data, offset);
        }
        if (name.equals("gd")) {
            return AppTHQswcw.readFlagValue(data, offset);
        }
        if (name.equals("swcwgf")) {
            return AppTHQswcw.writeState(data, offset);
        }
        return 0;
    }

    /**
     * Puts the session state back to its starting values. hintCounts gets a new array, so earlier
     * counts are dropped rather than cleared in place.
     */
    public final void applyInput() {
        AppTHQswcw.selectedSlot = -1;
        AppTHQswcw.dirty5 = true;
        AppTHQswcw.activeUnit = -1;
        AppTHQswcw.dataLoaded = false;
        AppTHQswcw.isFlipped = true;
        AppTHQswcw.fadeDuration = 200;
        AppTHQswcw.initLayout();
        AppTHQswcw.loadCheatFlag();
        AppTHQswcw.readGameLinkProperties();
        AppTHQswcw.resetAllSlots();
        AppTHQswcw.forceRedraw = false;
        AppTHQswcw.capacity = 100;
        AppTHQswcw.hasSave = false;
        AppTHQswcw.isBusy = false;
        AppTHQswcw.isLockedFlag = false;
        AppTHQswcw.hintCounts = new int[4];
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
        AppTHQswcw.bonusCount2 = getTimeTicks();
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
        // Example: inside pushClipRect(10, 20, ...), counter is 10 and offsetY2 is 20. A rect at
        // absolute (30, 50) is then pushed at local (20, 30), and counter becomes 30.
        final int localY = ((int)(rect >> 32) & 0xFFFF) - AppTHQswcw.offsetY2;
        final int localX = ((int)(rect >> 48) & 0xFFFF) - AppTHQswcw.counter;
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
        AppTHQswcw.counter -= shiftX;
        AppTHQswcw.offsetY2 -= shiftY;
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
    public static void paint(final Graphics screenGraphics) {
        AppTHQswcw.screenGraphics = screenGraphics;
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
        if (AppTHQswcw.bonusCount2 > 0) {
            // The panel stays up for 2500 ticks after toggleBuffer. requestRepaint keeps frames
            // coming until then, and resetting bonusCount2 to 0 turns the check off afterwards.
            if (AppTHQswcw.bonusCount2 >= getTimeTicks() - 2500) {
                AppTHQswcw.screenGraphics.setColor(15658734);
                AppTHQswcw.screenGraphics.fillRect(0, 0, 128, 160);
                AppTHQswcw.screenGraphics.setColor(1118481);
                // Anchor 17 is HCENTER | TOP, and (64, 80) is the centre of the 128x160 screen.
                AppTHQswcw.screenGraphics.drawString(new StringBuffer().append("TST ").append(AppTHQswcw.buffer != null).toString(), 64, 80, 17);
                requestRepaint(true);
            }
            else {
                AppTHQswcw.bonusCount2 = 0;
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
        // counter and offsetY2 hold the absolute origin of the current frame. drawPackedAt uses
        // them to convert absolute rects, and popClipRect subtracts the same amounts.
        AppTHQswcw.counter += shiftX;
        AppTHQswcw.offsetY2 += shiftY;
    }

    /**
     * The base entry is only the screen size, with no translation or shift. popClipRect reads it
     * back as the parent size when the outermost frame is popped.
     */
    private static final void resetStack() {
        AppTHQswcw.stackTop = 0;
        AppTHQswcw.counter = 0;
        AppTHQswcw.offsetY2 = 0;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = 128;
        AppTHQswcw.phase = 128;
        AppTHQswcw.frameTable[AppTHQswcw.stackTop++] = 160;
        AppTHQswcw.clipHeight = 160;
    }

    /**
     * The event is queued only while matchesState(1, target) holds; otherwise the key action is
     * dropped without effect.
     */
    public static final void handleKeyAction(final int target, final int value, final int extra) {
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
}
