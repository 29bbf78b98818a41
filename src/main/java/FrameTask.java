import java.util.TimerTask;

/**
 * The frame task the main class schedules every timerDelay (70) ms while the game runs (startTimer).
 * Each run is one turn: the clock, the turn count and the sound channels move on (advanceTurn),
 * then the screen is asked to repaint, and the paint updates and draws the frame (renderFrame).
 * stopTimer and pauseTimer cancel it; a cancelled task cannot be scheduled again, so startTimer
 * makes a new one.
 */
final class FrameTask extends TimerTask {
    public final void run() {
        AppTHQswcw.advanceTurn();
        AppTHQswcw.screen.repaint();
    }
}
