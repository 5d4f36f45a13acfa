/*
 * A full-screen canvas asks whether to use sound and records the answer. result starts at -1;
 * keyPressed maps the key through KeyMapper and, for -201 or -202 only, sets result to 1 or 0 and
 * wakes the waiters. waitForExit and keyPressed lock the same canvas, so the notify cannot slip
 * between the test and the wait. An answer given before anyone waits is still seen, because the
 * loop checks result first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.jarbull.jbf.GameManager;

/**
 * The full-screen "Sound?" question: yes on the left soft key, no on the right. The game thread
 * waits in {@link #waitForExit()} until it is answered.
 */
public final class IntroScreen extends Canvas {

    private final ParkingGameMidlet midlet;
    /**
     * -1 means no answer yet; the loop in waitForExit ends only once this is 0 or 1.
     */
    private int result = -1;

    public IntroScreen(ParkingGameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public final void start() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final synchronized void waitForExit() {
        while (result < 0) {
            try {
                // An interrupt is ignored, and the loop checks the answer again.
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 1 when sound was chosen, 0 when not.
     */
    public final int getResult() {
        return result;
    }

    protected final synchronized void keyPressed(int keyCode) {
        int action = KeyMapper.getInstance().map(keyCode);
        if (action == -201 || action == -202) {
            // For example, the left soft key (-6) maps to -201 and gives 1, and the right one (-7)
            // gives 0; every other key is ignored.
            result = action == -201 ? 1 : 0;
            notifyAll();
        }
    }

    protected final void paint(Graphics g) {
        GameManager gm = GameManager.getInstance();
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(gm.getTextImage("Sound?", "10x10-sari"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(gm.getTextImage("Yes", "10x10-beyaz"), 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(gm.getTextImage("No", "10x10-beyaz"), getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
