package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns key codes into the game's action codes: number keys give 200 + the digit, the game actions
 * UP, DOWN, LEFT, RIGHT and FIRE give 221 to 225, the left and right soft keys -201 and -202.
 */
public final class KeyMapper {

    private static KeyMapper instance;
    private Canvas canvas;

    public static KeyMapper getInstance() {
        if (instance == null) {
            instance = new KeyMapper();
        }
        return instance;
    }

    /**
     * The canvas whose game actions are used for keys that are not numbers or soft keys.
     */
    public final void register(Canvas canvas) {
        this.canvas = canvas;
    }

    public final int map(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // KEY_NUM0 to KEY_NUM9 are consecutive, so key '5' gives 205.
            return 200 + keyCode - Canvas.KEY_NUM0;
        }
        // The soft keys are matched by value, as Canvas defines no code for them, and before
        // getGameAction.
        if (keyCode == -6) {
            return -201;
        }
        if (keyCode == -7) {
            return -202;
        }
        // register must have run first: with no canvas this throws NullPointerException. Keys with
        // no game action give 0.
        switch (canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                return 221;
            case Canvas.DOWN:
                return 222;
            case Canvas.LEFT:
                return 223;
            case Canvas.RIGHT:
                return 224;
            case Canvas.FIRE:
                return 225;
            default:
                return 0;
        }
    }
}
