package unnamed;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator without a window (once a test JVM) and presses its keys.
 */
final class Phone {

    /**
     * LEFT_SOFT and RIGHT_SOFT match the -6 and -7 that KeyMapper reads as soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Check {
        boolean ok() throws Exception;
    }

    static void start() {
        // The system class loader lets the tests read the same singletons the game uses.
        Headless.main(new String[] {"--usesystemclassloader", "unnamed.ParkingGameMidlet"});
    }

    /**
     * Starts the game, answers the sound question and leaves the loading screen for level 1.
     */
    static GameScreen play(int answer) throws Exception {
        start();
        waitFor(() -> current() instanceof IntroScreen);
        press(answer);
        waitFor(() -> {
            // Key presses are ignored until the loading screen has its callback, so 0 is pressed
            // again each poll.
            press('0');
            return current() instanceof GameScreen;
        });
        return (GameScreen) current();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void press(int key) {
        DisplayAccess display = display();
        // Released at once; getKeyStates still reports a key pressed since its last call.
        display.keyPressed(key);
        display.keyReleased(key);
    }

    /**
     * Holds a key until the check passes (10 s at most), then lets it go.
     */
    static void holdUntil(int key, Check check) throws Exception {
        display().keyPressed(key);
        try {
            waitFor(check);
        } finally {
            // Released even on a timeout, so no key stays held for later steps.
            display().keyReleased(key);
        }
    }

    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
