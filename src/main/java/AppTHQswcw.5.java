import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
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
    private static byte[][] screenItemMasks;
    private static int[] menuSelection;
    private static final SeededRandom scheduler;
    private static int currentScreen;
    private static int pendingCommand;
    // Soft key slots holding command ids, -128 when empty
    private static int[] softKeys;
    private static int[] menuItems;
    private static int menuItemCount;
    private static int menuScroll;
    private static int idleTimeout;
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
    private static int[] previousScreen;
    private static volatile String pendingMessage;
    public static int stage;
    public static int highScore;
    public static int soundVolume;
    public static byte soundMode;
    public static byte vibraMode;
    public static final byte[] stageData;
    public static final byte[] unlockData;
    public static final byte[] statData;
    public static final int[] rewardTable;
    public static final byte[] typeTable;
    public static final int[] widthTable;
    public static final int[] heightTable;
    public static final int[] delayTable;
    public static int tickCount;
    public static boolean gameStarted;
    public static boolean gamePaused;
    public static final int[] levelScores;
    public static int selectedLevel;
    public static int selectedMode;
    public static int unlockedLevels;
    public static int musicTrack;
    public static byte controlScheme;
    public static int[] bestTimes;
    public static int timeLeft;
    public static final int[] starCounts;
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
    public static int coins;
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

    public static final String getLeftSoftKeyLabel() {
        int command;
        // The left label falls back from slot 0 to slot 5. A popup's command is placed in one of
        // these two slots.
        if ((command = softKeys[0]) == -128) {
            command = softKeys[5];
        }
        if (command == -128) {
            return null;
        }
        return getText(command);
    }

    public static final String getRightSoftKeyLabel() {
        int command;
        // The right label falls back from slot 1 to slot 3.
        if ((command = softKeys[1]) == -128) {
            command = softKeys[3];
        }
        if (command == -128) {
            return null;
        }
        return getText(command);
    }

    public static final boolean activateSoftKey(int slot) {
        int command;
        if ((command = softKeys[slot]) == -128) {
            return false;
        }
        executeCommand(command);
        return true;
    }

    public static final int getMenuItemCount() {
        return menuItemCount;
    }

    public static final int getMenuSelection() {
        return menuSelection[currentScreen];
    }

    /**
     * The value is not range-checked against menuItemCount.
     */
    public static final void setMenuSelection(int selection) {
        menuSelection[currentScreen] = selection;
        requestRepaint(false);
    }

    public static final String getMenuItemLabel(int index) {
        return getText(menuItems[index]);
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
        if (!repaintNeeded && alwaysPaint == 0 && !isForcedRepaint()) {
            return false;
        }
        return true;
    }

    public static final boolean isFullRepaint() {
        if (!fullRepaint && !isForcedRepaint()) {
            return false;
        }
        return true;
    }

    public static final void startScheduler() {
        scheduler.start();
    }

    public static final void stopScheduler() {
        scheduler.stop();
    }

    public static final void pauseScheduler() {
        scheduler.pause();
    }

    public static final void setPopup(ScrollingText popup) {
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
    private static final boolean trySoftKey(int slot) {
        if (softKeys[slot] != -128) {
            activateSoftKey(slot);
            onSoftKeyPressed();
            return true;
        }
        return false;
    }

    /**
     * Key 8 tries soft key slot 5 and key -8 tries slot 4. If that slot is empty, or for any other
     * key, the key code is negated and run as a command id.
     */
    public static final boolean handleKey(int key) {
        if (key == 8 && trySoftKey(5)) {
            return true;
        }
        if (key == -8 && trySoftKey(4)) {
            return true;
        }
        if (executeCommand(-key)) {
            return true;
        }
        return false;
    }

    public static final void setPendingCommand(int command) {
        AppTHQswcw.pendingCommand = command;
    }

    /**
     * -1 means nothing is pending. executeCommand clears the field, so a pending command runs at
     * most once.
     */
    public static final boolean runPendingCommand() {
        if (pendingCommand != -1) {
            return executeCommand(pendingCommand);
        }
        return false;
    }

    /**
     * Command table entry layout: bits 0-7 are a condition id, bits 8-15 an action id, and bits 16
     * and up a signed navigation target. An unknown command gets entry 0, which means no
     * condition, no action and stay, so the call returns false.
     */
    public static final boolean executeCommand(int command) {
        // The pending command is cleared before anything runs, so an action that queues a new
        // command is not wiped out.
        pendingCommand = -1;
        // The popup's own command takes precedence over the screen's command table.
        if (popup != null && popup.getCommand() == command) {
            popup.activate();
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
                onAction1();
                return;
            case 2:
                onAction2();
                return;
            case 3:
                onAction3();
                return;
            case 4:
                onAction4();
                return;
            case 5:
                onAction5();
                return;
            case 6:
                instance.onAction6();
                return;
            case 7:
                onAction7();
                return;
            case 8:
                onAction8();
                return;
            case 9:
                onAction9();
                return;
            case 10:
                onAction10();
                return;
            case 11:
                onAction11();
                return;
            case 12:
                instance.onAction12();
                return;
            case 13:
                onAction13();
                return;
            case 14:
                onAction14();
                return;
            case 15:
                instance.onAction15();
                return;
            case 16:
                onAction16();
                return;
            case 17:
                onAction17();
                return;
            case 18:
                onAction18();
                return;
            case 19:
                onAction19();
                return;
            case 20:
                instance.onAction20();
                return;
            case 21:
                instance.onAction21();
                return;
            case 22:
                onAction22();
                return;
            case 23:
                onAction23();
                return;
            case 24:
                onAction24();
                return;
            case 25:
                onAction25();
                return;
            case 26:
                onAction26();
                return;
            case 27:
                onAction27();
                return;
            case 28:
                onAction28();
                return;
            case 29:
                onAction29();
                return;
            case 30:
                onAction30();
                return;
            case 31:
                onAction31();
                return;
            case 32:
                onAction32();
                return;
            case 33:
                instance.onAction33();
                return;
            case 34:
                instance.onAction34();
                return;
            case 35:
                onAction35();
                return;
            case 36:
                onAction36();
                return;
            case 37:
                onAction37();
                return;
            case 38:
                onAction38();
                return;
            case 39:
                onAction39();
                return;
            case 40:
                onAction40();
                return;
            case 41:
                return;
            case 42:
                onAction42();
                return;
            case 43:
                instance.onAction43();
                return;
            case 44:
                instance.onAction44();
                return;
            case 45:
                onAction45();
                return;
            case 46:
                onAction46();
                return;
            case 47:
                onAction47();
                return;
            case 48:
                onAction48();
                return;
            case 49:
                onAction49();
                return;
            case 50:
                instance.onAction50();
                return;
            case 51:
                onAction51();
                return;
            case 52:
                onAction52();
                return;
            case 53:
                onAction53();
                return;
            case 54:
                onAction54();
                return;
            case 55:
                onAction55();
                return;
            case 56:
                onAction56();
                return;
            case 57:
                onAction57();
                return;
            case 58:
                onAction58();
                return;
            case 59:
                onAction59();
                return;
            case 60:
                onAction60();
                return;
            case 61:
                onAction61();
                break;
            default:
                break;
        }
    }

    private static final void triggerEffect(int effect) {
        // Effect id 255 means no effect.
        if (effect == 255) {
            return;
        }
        playSound(effect);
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
        closeApp();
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
                // Here the target is taken with an unsigned shift, while executeCommand uses a
                // signed one.
                navigate(branch >>> 16);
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
                result = isConditionMet1();
                break;
            case 2:
                result = isConditionMet2();
                break;
            case 3:
                result = isConditionMet3();
                break;
            case 4:
                result = instance.isConditionMet4();
                break;
            case 5:
                result = isConditionMet5();
                break;
            case 6:
                result = isConditionMet6();
                break;
            case 7:
                result = isConditionMet7();
                break;
            case 8:
                result = isConditionMet8();
                break;
            case 9:
                result = instance.isConditionMet9();
                break;
            case 10:
                result = isConditionMet10();
                break;
            case 11:
                result = isConditionMet11();
                break;
            case 12:
                result = isConditionMet12();
                break;
            case 13:
                result = isConditionMet13();
                break;
            case 14:
                result = isConditionMet14();
                break;
            case 15:
                result = isConditionMet15();
                break;
            case 16:
                result = isConditionMet16();
                break;
            case 17:
                result = isConditionMet17();
                break;
            case 18:
                result = isConditionMet18();
                break;
            case 19:
                result = isConditionMet19();
                break;
            case 20:
                result = isConditionMet20();
                break;
            case 21:
                result = isConditionMet21();
                break;
            case 22:
                result = instance.isConditionMet22();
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

    public static final void paint(Graphics graphics) {
        idleTime = getIdleTime();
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
                instance.paintScreen1();
                break;
            case 2:
                paintScreen2();
                break;
            case 3:
                paintScreen3();
                break;
            case 4:
                paintScreen4();
                break;
            case 5:
                instance.paintScreen5();
                break;
            case 6:
                instance.paintScreen6();
                break;
            case 7:
                paintScreen7();
                break;
            case 8:
                instance.paintScreen8();
                break;
            case 9:
                paintScreen9();
                break;
            case 10:
                instance.paintScreen10();
                break;
            case 11:
                instance.paintScreen11();
                break;
            case 12:
                instance.paintScreen12();
                break;
            case 13:
                instance.paintScreen13();
                break;
            case 14:
                paintScreen14();
                break;
            case 15:
                paintScreen15();
                break;
            case 16:
                paintScreen16();
                break;
            case 17:
                paintScreen17();
                break;
            case 18:
                instance.paintScreen18();
                break;
            case 19:
                instance.paintScreen19();
                break;
            case 20:
                instance.paintScreen20();
                break;
            case 21:
                instance.paintScreen21();
                break;
            case 22:
                paintScreen22();
                break;
            case 23:
                paintScreen23();
                break;
            case 24:
                paintScreen24();
                break;
            case 25:
                instance.paintScreen25();
                break;
            case 26:
                instance.paintScreen26();
                break;
            case 27:
                instance.paintScreen27();
                break;
            case 28:
                paintScreen28();
                break;
            case 29:
                paintScreen29();
                break;
            case 30:
                paintScreen30();
                break;
            case 31:
                paintScreen31();
                break;
            case 32:
                paintScreen32();
                break;
            case 33:
                paintScreen33();
                break;
            case 34:
                paintScreen34();
                break;
            case 35:
                paintScreen35();
                break;
            case 36:
                paintScreen36();
                break;
            case 37:
                paintScreen37();
                break;
            case 39:
                paintScreen39();
                break;
            case 40:
                paintScreen40();
                break;
            case 41:
                paintScreen41();
                break;
            case 42:
                paintScreen42();
                break;
            case 43:
                paintScreen43();
                break;
            case 44:
                paintScreen44();
                break;
            case 45:
                paintScreen45();
                break;
            case 46:
                paintScreen46();
                break;
            case 47:
                paintScreen47();
                break;
            case 48:
                paintScreen48();
                break;
            case 49:
                paintScreen49();
                break;
            case 50:
                paintScreen50();
                break;
            case 51:
                paintScreen51();
                break;
            case 52:
                paintScreen52();
                break;
            case 53:
                paintScreen53();
                break;
            case 54:
                paintScreen54();
                break;
            case 55:
                instance.paintScreen55();
                break;
            case 56:
                paintScreen56();
                break;
            case 57:
                paintScreen57();
                break;
            case 58:
                paintScreen58();
                break;
            case 60:
                paintScreen60();
                break;
            case 61:
                instance.paintScreen61();
                break;
            case 62:
                instance.paintScreen62();
                break;
            case 63:
                paintScreen63();
                break;
            case 64:
                paintScreen64();
                break;
            case 65:
                instance.paintScreen65();
                break;
            case 66:
                paintScreen66();
                break;
            case 67:
                instance.paintScreen67();
                break;
            case 68:
                paintScreen68();
                break;
            case 69:
                instance.paintScreen69();
                break;
            default:
                break;
        }
        endPaint();
        fullRepaint = false;
        screenPainted = true;
    }

    public static final void resumeScheduler() {
        scheduler.resume();
    }

    public static final void update() {
        // idleTime is sampled in paint, so the idle command fires only after a paint has measured
        // it. It then fires on every update for as long as the idle time stays over the limit.
        if (idleTime >= idleTimeout) {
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
            popup.update();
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
                    refreshCommands();
                }
                requestRepaint(true);
            }
        }
    }

    public static final void refreshCommands() {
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
            initTextScreen();
        } else if (screenType == 2) {
            listSize = getListSize();
            listIndex = getListIndex();
            // A stored list index past the end is pulled back to the last entry. With an empty
            // list it becomes -1.
            if (listIndex >= listSize) {
                listIndex = listSize - 1;
                setListIndex(listIndex);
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
            ScrollingText.dispose();
        }
        popup = null;
        listSize = 0;
        listIndex = 0;
        clearCommands();
        releaseScreenResources();
    }

    private static final int findCommandRow(int command) {
        // Table 4 rows are keyed by screen id in the low 16 bits and command id from bit 16 up.
        // The search is linear and the first match wins.
        int key = currentScreen | command << 16;
        int rowCount = getTableRowCount(4);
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
                    // The tail shift leaves a stale copy in the last array element. It is beyond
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
            if (found == 0) {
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
}
