/*
 * Runs the start of the game. It checks that music plays during the sound question and stops after
 * the answer no, and that level 1 loads with the car at 90, 210. It then opens the pause menu with
 * key 9 and leaves it with Continue. Finally it opens the menu from the right soft key, chooses
 * Exit, and expects the game's running flag to be cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.Test;

public class StartTest {

    /** MicroEmulator's player keeps no state of its own: its sound line tells. */
    private static boolean playing(Player player) throws Exception {
        // The emulator's player keeps its sound line in a private field named "clip", reached here
        // by reflection.
        Field clip = player.getClass().getDeclaredField("clip");
        clip.setAccessible(true);
        return ((Clip) clip.get(player)).isRunning();
    }

    @Test
    public void soundQuestionLevelOneAndPauseMenu() throws Exception {
        Phone.start();
        Phone.waitFor(() -> Phone.current() instanceof IntroScreen);
        assertTrue(playing(AudioManager.getInstance().music));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.current() instanceof MessageScreen);
        assertFalse(playing(AudioManager.getInstance().music));
        Phone.waitFor(() -> {
            // Key 0 is pressed again on every check, because the loading screen ignores keys until
            // its callback is set.
            Phone.press('0');
            return Phone.current() instanceof GameScreen;
        });
        GameScreen screen = (GameScreen) Phone.current();
        assertEquals(1, screen.level.number);
        assertEquals(90, screen.carSprite.getX());
        assertEquals(210, screen.carSprite.getY());

        Phone.press('9');
        Phone.waitFor(() -> Phone.current() instanceof List);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() == screen);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.current() instanceof List);
        ((List) Phone.current()).setSelectedIndex(1, true);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !screen.running);
    }
}
