import java.util.Random;

/**
 * The game clock and the shared random generator. The clock counts milliseconds of running
 * time in clockMillis: start() sets it to 0, pause() holds it, resume() carries on from the held
 * value, and advance() brings it up to the present while the clock runs.
 */
final class SeededRandom {
    static final Random random = new Random();
    private static SeededRandom clock;

    int clockMillis;
    private long startMillis;
    private boolean running;

    SeededRandom(Object owner) {
        clock = this;
    }

    static int nextInt() {
        return random.nextInt();
    }

    static long currentTime() {
        return System.currentTimeMillis();
    }

    static void advance() {
        if (clock != null && clock.running) {
            clock.clockMillis = (int) (currentTime() - clock.startMillis);
        }
    }

    void start() {
        clockMillis = 0;
        startMillis = currentTime();
        running = true;
    }

    void stop() {
        advance();
        running = false;
    }

    void pause() {
        advance();
        running = false;
    }

    void resume() {
        if (!running) {
            startMillis = currentTime() - clockMillis;
            running = true;
        }
    }
}
