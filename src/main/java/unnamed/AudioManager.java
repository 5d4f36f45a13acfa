/*
 * Plays background music and sound effects from wave resources through MMAPI players, with all
 * failures caught and printed so callers never see an exception. One lazily created instance keeps
 * a single music player, which is built and realized on the first playMusic and reused afterwards;
 * stopMusic only stops it. Each sound effect gets a fresh player that is started and not kept.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the looped music and the sound effects (1 = engine start) from the wave files under /res.
 * A device that cannot play them only prints why.
 */
public final class AudioManager {

    private static AudioManager instance;
    /**
     * Null until the first playMusic creates it; StartTest reads it to see whether music is
     * running.
     */
    Player music;

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public final void playMusic() {
        try {
            if (music == null) {
                music = createPlayer("/res/music.wav");
                // The loop count is set only once, because this player is reused by every later
                // playMusic.
                music.setLoopCount(-1);
            }
            // A player halted by stopMusic resumes from where it stopped rather than from the
            // start.
            music.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopMusic() {
        try {
            if (music != null) {
                music.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playSound(int sound) {
        try {
            // For example, playSound(1) opens "/res/sound1.wav"; no reference is kept, so the
            // effect cannot be stopped.
            createPlayer("/res/sound" + sound + ".wav").start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Player createPlayer(String name) throws Exception {
        Player player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/x-wav");
        // Realized before it is returned, so callers get a player whose media is already loaded.
        player.realize();
        return player;
    }
}
