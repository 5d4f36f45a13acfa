package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;

/**
 * Counts the car's hits on walls (hitCount) and traffic cars (carHitCount) and puts the car back at
 * its last free place (carX, carY, carAngle) after a hit.
 */
public final class ScoreManager {

    private static ScoreManager instance;
    public int hitCount;
    public int carHitCount;
    public int carX;
    public int carY;
    public int carAngle;
    /** Set by a hit until the spark is over, so one hit is counted once. */
    public boolean hitCounted;

    public static ScoreManager getInstance() {
        if (instance == null) {
            instance = new ScoreManager();
        }
        return instance;
    }

    public final void reset() {
        hitCount = 0;
        carHitCount = 0;
        hitCounted = false;
    }

    /**
     * Checks the car at its new place against the walls and the traffic at pixel level; a hit
     * starts the spark, vibrates, and puts the car back and stops it.
     */
    public final void update(GameScreen screen, Car car) {
        // The sprite is moved first because the pixel checks use the sprite's place, not the car's
        // fields.
        screen.carSprite.setPosition(car.x, car.y);
        boolean wallHit = collides(screen.carSprite, screen.wallSprites);
        boolean carHit = collides(screen.carSprite, screen.trafficSprites);
        if (wallHit || carHit) {
            // hitCounted is only set here, so further contact while it stays set just puts the car
            // back uncounted; reset clears it.
            if (!hitCounted) {
                hitCounted = true;
                if (wallHit) {
                    hitCount++;
                } else {
                    carHitCount++;
                }
                screen.sparkVisible = true;
                if (screen.vibrationOn) {
                    Display.getDisplay(screen.midlet).vibrate(200);
                }
            }
            // carX, carY and carAngle are not changed here; the car returns to whatever was stored
            // last.
            car.x = carX;
            car.y = carY;
            car.angle = carAngle;
            car.speed = 0;
            screen.carSprite.setPosition(carX, carY);
        }
    }

    private static boolean collides(Sprite sprite, Sprite[] others) {
        for (int i = 0; i < others.length; i++) {
            // Pixel-level checks ignore transparent pixels, such as the corners of a turned
            // traffic image.
            if (sprite.collidesWith(others[i], true)) {
                return true;
            }
        }
        return false;
    }
}
