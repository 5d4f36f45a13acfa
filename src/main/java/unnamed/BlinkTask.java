package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.game.Sprite;

/**
 * Run every 50 ms: steps the spark through its frame sequence; at the end of the sequence hides the
 * spark, clears the screen's sparkVisible and ends the task.
 */
public final class BlinkTask extends TimerTask {

    private final GameScreen screen;
    private int runs;

    public BlinkTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        Sprite spark = screen.sparkSprite;
        if (++runs < spark.getFrameSequenceLength()) {
            spark.nextFrame();
        } else {
            spark.setVisible(false);
            screen.sparkVisible = false;
            cancel();
        }
    }
}
