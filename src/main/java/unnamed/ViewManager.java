package unnamed;

/**
 * Places the layers' view window: in state 1 (car camera) it is centred on the car and kept inside
 * the level, in state 0 (free camera) it stays where it is.
 */
public final class ViewManager {

    private static ViewManager instance;
    private int state;
    private int width;
    private int height;
    private int x;
    private int y;

    public static ViewManager getInstance() {
        if (instance == null) {
            instance = new ViewManager();
        }
        return instance;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return state;
    }

    /**
     * Sets the size of the view window.
     */
    public final void update(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void update(GameScreen screen) {
        if (state == 1) {
            // Centres the car and clamps: car at 100, sprite 20 wide, view 176 gives 22; a level
            // narrower than the view gives 0.
            x = Math.max(0, Math.min(screen.level.getWidth() - width, screen.car.x + screen.carSprite.getWidth() / 2 - width / 2));
            y = Math.max(0, Math.min(screen.level.getHeight() - height, screen.car.y + screen.carSprite.getHeight() / 2 - height / 2));
        }
        // Set on every call, so state 0 keeps the last window.
        screen.layers.setViewWindow(x, y, width, height);
    }
}
