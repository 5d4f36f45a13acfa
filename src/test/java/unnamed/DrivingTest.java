/*
 * Plays level 1 with sound on and checks, in order: the start hint, engine start with key 5,
 * driving up while steering right, and the camera switch with keys 3 and 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DrivingTest {

    @Test
    public void engineDrivingAndCameras() throws Exception {
        GameScreen screen = Phone.play(Phone.LEFT_SOFT);
        Car car = screen.car;

        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> screen.startHintSprite.isVisible());
        Phone.waitFor(() -> !screen.startHintSprite.isVisible());
        // DOWN pressed before the engine runs leaves the car on its start row.
        assertEquals(210, car.y);

        Phone.press('5');
        Phone.waitFor(() -> screen.engineOn);
        Phone.waitFor(() -> screen.remainingTime < screen.levelTime - 1);

        // Car counts only new presses, so one held press of RIGHT gives steering 1.
        Phone.holdUntil(Phone.RIGHT, () -> car.steering == 1);
        Phone.holdUntil(Phone.UP, () -> car.y < 180);
        // A heading between 0 and 90 means the car has turned clockwise from straight up.
        assertTrue(car.angle > 0 && car.angle < 90);
        assertTrue(car.x > 90);

        Phone.press('3');
        Phone.waitFor(() -> ViewManager.getInstance().getState() == 0);
        Phone.press('1');
        Phone.waitFor(() -> ViewManager.getInstance().getState() == 1);
    }
}
