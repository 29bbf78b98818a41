import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {


    public final void showMainMenu() {
        incrementTick();
        findTileIndex(getString(0x5c), false);
    }
    public final void resetOverlay() {
        incrementTick();
        setOverlayVisible(false);
    }
    public static void drawSplash() {
        incrementTick();
        drawFrame(0x111111);
        drawSegments(screenGraphics, 0, 108, 128, 53, 0x111111, 0x242341);
        drawPanel(true);
        showSplash();
        drawHeaderAndFooter();
    }

    // Runs the action that belongs to one pending flag bit
    public final void handleFlag(int flag2) {
        switch (flag2) {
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

    public static boolean consumeFlag(int flag2) {
        boolean bl;
        // Clears the bit before its action runs and counts the consume in loadStats[1], which must
        // be allocated by then.
        if (bl = (AppTHQswcw.pendingFlags & flag2) != 0) {
            AppTHQswcw.pendingFlags &= ~flag2;
            AppTHQswcw.loadStats[1]++;
        }
        return bl;        
    }

    // Handles the lowest pending flag bit; returns true once no flags are left
    public final boolean processPendingFlags() {
        // Bit 0 is tried first, so 0x1 beats 0x2 when both are pending.
        for (int i2 = 0; i2 < 32; ++i2) {
            int n2;
            if (!AppTHQswcw.consumeFlag(n2 = 1 << i2)) {
                continue;
            }
            handleFlag(n2);
            // Only one flag's action runs per call, so the caller keeps calling until this returns
            // true; lower bits always run before higher ones.
            break;
        }
        if (AppTHQswcw.pendingFlags == 0) {
            return true;
        }
        return false;
    }

    public static int schedulePendingBits(int n) {
        int n2 = 0;
        int n3;
        // The mask keeps the top byte of modeMask out, so the 0x1000000 and 0x2000000 bits can
        // come only from advertisementFlags.
        if ((n3 = AppTHQswcw.modeMask & 0xffffff) != 0) {
            AppTHQswcw.pendingFlags |= n3;
            // The count covers every bit in the mask, including bits that were already pending.
            n2 += AppTHQswcw.bitCount(n3);
        }
        int n4;
        if ((n4 = AppTHQswcw.advertisementFlags(n)) != 0) {
            AppTHQswcw.pendingFlags |= n4;
            n2 += AppTHQswcw.bitCount(n4);
        }
        return n2;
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

    public static final void setScreenState(int n, int n2, boolean bl) {
        // The pause and animation run only when the caller asks for them and dirty5 is false.
        bl = bl && !AppTHQswcw.dirty5;
        if (AppTHQswcw.modeChangePending) {
            if (bl) {
                AppTHQswcw.pauseTransition(1000);
            }
            // Cleared even when the call then returns early below, so the pause happens once per
            // change.
            AppTHQswcw.modeChangePending = false;
        }
        // Returns before modeMask changes, so the old mode stays until 1000 ticks have passed.
        if (bl && AppTHQswcw.getElapsedTicks() < 1000) {
            return;
        }
        if (AppTHQswcw.exitPending) {
            if (bl) {
                AppTHQswcw.startAnimation();
            }
            AppTHQswcw.exitPending = false;
        }
        AppTHQswcw.modeMask = n2;
        // On a hit the mode is reset to 0 and both pending flags are armed, so the next call
        // pauses and then starts the animation before it applies its mode.
        if (AppTHQswcw.checkFlags(n)) {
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
        int n = AppTHQswcw.getEndOf(AppTHQswcw.currentLevel);
        short s = 0;
        // Starts from 0x80d and adds 16 shifted by the level's end and 4096 shifted by its index;
        // for an end of 1 and an index of 0 the result is 0x80d | 0x20 | 0x1000 = 0x182d.
        return s | 0x80d | 16 << n | 4096 << AppTHQswcw.findIndex(AppTHQswcw.currentLevel);
    }
}
