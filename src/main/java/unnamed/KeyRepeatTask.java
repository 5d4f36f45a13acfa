package unnamed;

import java.util.TimerTask;

/**
 * Run every 500 ms: the first run leaves the start hint up, the next hides it and ends the task.
 */
public final class KeyRepeatTask extends TimerTask {

    private final GameScreen screen;
    private int runs;

    public KeyRepeatTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // The first run only counts, so the hint stays up one more 500 ms period.
        if (++runs > 1) {
            screen.startHintSprite.setVisible(false);
            cancel();
        }
    }
}
