package unnamed;

import java.util.TimerTask;

/**
 * Run every 125 ms: sets the screen's parkReady once the engine runs and the car has moved.
 */
public final class EngineTask extends TimerTask {

    private final GameScreen screen;

    public EngineTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // parkReady is never cleared here; it stays set after the car stops.
        if (screen.engineOn && screen.car.getSpeed() != 0) {
            screen.parkReady = true;
        }
    }
}
