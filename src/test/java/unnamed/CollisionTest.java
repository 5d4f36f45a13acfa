package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.jarbull.jbf.GameManager;

public class CollisionTest {

    private static void park(GameScreen screen) throws Exception {
        int x = ((Integer) screen.level.params.get("perfParkX")).intValue();
        int y = ((Integer) screen.level.params.get("perfParkY")).intValue();
        // Set again until the car has stopped, as a frame still in flight may move it on.
        Phone.waitFor(() -> {
            screen.car.x = x;
            screen.car.y = y;
            screen.car.angle = screen.level.getTargetAngle();
            return screen.car.getSpeed() == 0 && screen.carSprite.getX() == x && screen.carSprite.getY() == y;
        });
        // FIRE with the car on the target ends the level.
        Phone.press(Phone.FIRE);
    }

    @Test
    public void hitsParkAndGameEnd() throws Exception {
        GameScreen screen = Phone.play(Phone.RIGHT_SOFT);
        ScoreManager score = ScoreManager.getInstance();
        Phone.press(Phone.FIRE);
        // FIRE starts the engine.
        Phone.waitFor(() -> screen.engineOn);

        // Straight up from the start runs into the wall along the top of level 1.
        Phone.holdUntil(Phone.UP, () -> score.hitCount == 1);
        assertTrue(screen.sparkVisible);
        Phone.waitFor(() -> !screen.sparkVisible);
        assertEquals(1, score.hitCount);
        assertEquals(0, score.carHitCount);
        // The car is put back at its last free place rather than left in the wall.
        assertTrue(screen.car.y >= 13);

        // Below the parked car on the right.
        screen.car.x = 118;
        screen.car.y = 110;
        Phone.holdUntil(Phone.UP, () -> score.carHitCount == 1);
        assertEquals(1, score.hitCount);
        assertTrue(screen.car.y > 54);

        park(screen);
        Phone.waitFor(() -> Phone.current() instanceof MessageScreen);
        // Position and angle +100 each, the time bonus, less 15 for the wall and 20 for the car.
        assertTrue(screen.totalScore > 165 && (screen.totalScore - 165) % 20 == 0);
        Phone.waitFor(() -> screen.level.number == 2 && screen.car != null);

        // With levelIndex at 15 this park is expected to end the game on a Form and save the
        // score.
        screen.levelIndex = 15;
        // Presses are ignored until the loading screen has its callback, so 0 is pressed until the
        // game shows.
        Phone.waitFor(() -> {
            Phone.press('0');
            return Phone.current() == screen;
        });
        Phone.press(Phone.FIRE);
        // Backing up sets parkReady, which needs the engine on and the car moving.
        Phone.holdUntil(Phone.DOWN, () -> screen.parkReady);
        int total = screen.totalScore;
        park(screen);
        Phone.waitFor(() -> Phone.current() instanceof Form);
        assertTrue(screen.totalScore > total);
        assertEquals(Integer.toString(screen.totalScore), GameManager.getInstance().records.get("score:mylast"));
        assertEquals(Integer.toString(screen.totalScore), GameManager.getInstance().records.get("score:mytop"));
    }
}
