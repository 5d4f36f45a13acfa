package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTest {

    private static GameScreen screen;

    /** The level score of a park dx pixels right of the target at the given heading, no time left. */
    private static int score(int dx, int angle) {
        screen.levelScore = 0;
        screen.remainingTime = 0;
        screen.carSprite.setPosition(screen.targetSprite.getX() + dx, screen.targetSprite.getY());
        screen.car.angle = angle;
        screen.scorePark();
        return screen.levelScore;
    }

    @Test
    public void parkScoringRules() throws Exception {
        screen = Phone.play(Phone.RIGHT_SOFT);
        // Stops the game thread so it neither moves nor scores the car while the test sets its
        // place; the sleep lets the loop end.
        screen.running = false;
        Thread.sleep(200);

        // Position: within 4 px gains 100, further away costs 5 a pixel past 4.
        assertEquals(200, score(4, 0));
        assertEquals(95, score(5, 0));
        // Angle: within 10 degrees either way, nose or tail in, gains 100; up to 70 either way costs the degrees.
        assertEquals(200, score(0, 10));
        assertEquals(200, score(0, 350));
        assertEquals(200, score(0, 185));
        assertEquals(89, score(0, 11));
        assertEquals(80, score(0, 340));
        // 90 degrees is past 70, so the angle adds nothing and only the 100 for position remains.
        assertEquals(100, score(0, 90));
        // A level score never goes below 0.
        assertEquals(0, score(20, 60));

        int total = screen.totalScore;
        screen.levelScore = 0;
        screen.remainingTime = 30;
        screen.carSprite.setPosition(screen.targetSprite.getX(), screen.targetSprite.getY());
        screen.car.angle = 0;
        screen.scorePark();
        // 200 for the park and 600 for the 30 seconds left.
        assertEquals(800, screen.levelScore);
        assertEquals(total + 800, screen.totalScore);

        // Off the target nothing is scored.
        assertEquals(0, score(100, 0));
        assertEquals(total + 800, screen.totalScore);
    }
}
