package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.game.Sprite;

/**
 * Run every 50 ms: steps the spark through its frame sequence; at the end of the sequence hides the
 * spark, clears the screen's sparkVisible and ends the task. A task left from an earlier hit's spark
 * only ends, so it cannot cut a later spark short.
 */
public final class BlinkTask extends TimerTask {

    private final GameScreen screen;
    private final int hit;
    private int runs;

    public BlinkTask(GameScreen screen) {
        this.screen = screen;
        // The hit total when this spark began; any later hit changes it and ends this task.
        hit = hits();
    }

    private static int hits() {
        return ScoreManager.getInstance().hitCount + ScoreManager.getInstance().carHitCount;
    }

    public final void run() {
        Sprite spark = screen.sparkSprite;
        if (hit != hits()) {
            cancel();
        } else if (++runs < spark.getFrameSequenceLength()) {
            spark.nextFrame();
        } else {
            spark.setVisible(false);
            screen.sparkVisible = false;
            cancel();
        }
    }
}
