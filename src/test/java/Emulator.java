import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host, in this JVM, and drives it by keys. */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void start() {
        start("target/classes/META-INF/MANIFEST.MF");
    }

    /** Starts with another properties file (the JAD a phone may get beside the manifest). */
    static void start(String jad) {
        // Record stores in memory: each test JVM starts as a new user (no stored language).
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "128", "160",
                "AppTHQswcw", "--propertiesjad", jad });
    }

    /** Starts as a new user and picks English on the language screen: the main menu shows. */
    static void toMainMenu() {
        start();
        waitScreen(36, 20000);
        press(LEFT_SOFT);
        waitScreen(7, 10000);
    }

    /** From the main menu Play, the chapter, its first mission: its briefing (66) shows. */
    static void toFirstMission() {
        toMainMenu();
        press(FIRE);
        waitScreen(12, 3000);
        press(FIRE);
        waitScreen(13, 3000);
        press(FIRE);
        waitScreen(66, 15000);
    }

    /** Waits until the engine shows the screen, failing after the timeout. */
    static void waitScreen(int screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (AppTHQswcw.getStateId() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + AppTHQswcw.getStateId() + ", expected " + screen);
            }
            sleep(50);
        }
        sleep(300);
    }

    static void press(int... keys) {
        for (int key : keys) {
            AppTHQswcw.screen.keyPressed(key);
            sleep(100);
            AppTHQswcw.screen.keyReleased(key);
            sleep(250);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
