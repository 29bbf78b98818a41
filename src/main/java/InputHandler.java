/**
 * Keeps the time of the last key press, in the game clock's ticks (AppTHQswcw.getTimeTicks()).
 * GameCanvas registers every press here before the main class handles the key. idleTicks gives
 * the time without key input, for a timeout that counts from the last press (a screen's idle
 * timeout, command 66).
 */
final class InputHandler {
    private static volatile int lastPressTime;

    private InputHandler() {
    }

    static void registerKeyPress() {
        lastPressTime = AppTHQswcw.getTimeTicks();
    }

    /**
     * Ticks without input since the later of since and the last key press. With since the tick a
     * screen was entered at, this is how long the screen has stood idle.
     */
    static int idleTicks(int since) {
        int last = lastPressTime;
        if (last < since) {
            last = since;
        }
        return AppTHQswcw.getTimeTicks() - last;
    }
}
