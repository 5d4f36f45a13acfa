package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The player's car: its place, its heading in degrees (0 up, turning clockwise) and the steering
 * step (-3 full left to 3 full right), driven by the keys held on the screen.
 */
public final class Car {

    /** Pixels a frame while up or down is held. */
    private static final int SPEED = 3;

    private final GameScreen screen;
    private final Level level;
    public int x;
    public int y;
    public int angle;
    public int steering;
    public boolean steeringChanged;
    int speed;
    private int turnKeys;
    private double restX;
    private double restY;

    public Car(GameScreen screen, int x, int y, int dir, Level level) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.angle = dir;
        this.level = level;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getSpeed() {
        return speed;
    }

    /**
     * Reads the keys: up drives forward and down back while held; each new press of left or right
     * moves the steering one step.
     */
    public final void update() {
        int keys = screen.getKeyStates();
        speed = (keys & GameCanvas.UP_PRESSED) != 0 ? SPEED : (keys & GameCanvas.DOWN_PRESSED) != 0 ? -SPEED : 0;
        int turn = keys & (GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED);
        // Only keys down now and not at the last update count, so holding left moves the steering
        // one step, not one a frame.
        int pressed = turn & ~turnKeys;
        turnKeys = turn;
        int old = steering;
        if ((pressed & GameCanvas.LEFT_PRESSED) != 0 && steering > -3) {
            steering--;
        }
        if ((pressed & GameCanvas.RIGHT_PRESSED) != 0 && steering < 3) {
            steering++;
        }
        // False at the limits: a left press at -3 changes nothing.
        steeringChanged = steering != old;
    }

    /**
     * While moving, turns by the steering (the other way when backing) and moves along the angle;
     * the car stays inside the level.
     */
    public final void move() {
        if (speed == 0) {
            return;
        }
        // +360 keeps the sum positive before the %: angle 0, steering -3 at speed 3 gives 357. At
        // speed -3 the turn is reversed, so steering 3 gives -3.
        angle = (angle + 360 + steering * speed / SPEED) % 360;
        double radians = angle * Math.PI / 180;
        // Parts of a pixel are kept for the next frame, so every heading moves at its own slope.
        restX += speed * Math.sin(radians);
        // y grows downwards, so heading 0 (cos 1) lowers y and the car goes up.
        restY -= speed * Math.cos(radians);
        // The cast cuts toward zero, so 2.6 moves 2 pixels and keeps 0.6, and a negative rest also
        // stays within one pixel.
        int dx = (int) restX;
        int dy = (int) restY;
        restX -= dx;
        restY -= dy;
        // The sprite's far edge stays inside: x runs from 0 to the level width less the sprite
        // width.
        x = Math.max(0, Math.min(level.getWidth() - screen.carSprite.getWidth(), x + dx));
        y = Math.max(0, Math.min(level.getHeight() - screen.carSprite.getHeight(), y + dy));
    }
}
