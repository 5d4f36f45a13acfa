package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.jarbull.jbf.GameManager;

/**
 * Full-screen canvas of text lines shown while a level loads, with a "LEVEL n" heading when n > 0,
 * lines that blink while the animation runs and a progress bar; once a callback is set, any key
 * goes back to it.
 */
public final class MessageScreen extends Canvas {

    /** Only an animated screen blinks its marked lines. */
    public boolean animated;
    private final ParkingGameMidlet midlet;
    private final int levelIndex;
    private final Vector lines = new Vector();
    private final Vector blinking = new Vector();
    private Timer timer;
    private boolean blinkHidden;
    private int progress;
    private GameScreen callback;

    public MessageScreen(ParkingGameMidlet midlet, int levelIndex) {
        this.midlet = midlet;
        this.levelIndex = levelIndex;
        setFullScreenMode(true);
    }

    public final void addLine(String text, String colour) {
        lines.addElement(GameManager.getInstance().getTextImage(text, "10x10-" + colour));
    }

    /**
     * Adds a line; blink 1 marks a line that blinks while the animation runs.
     */
    public final void addLine(String text, int blink, String colour) {
        addLine(text, colour);
        if (blink == 1) {
            // The blinking vector holds the same image object as lines, which is how paint finds
            // the lines to hide.
            blinking.addElement(lines.lastElement());
        }
    }

    /**
     * 1 starts the blinking, 0 stops it and leaves the lines shown.
     */
    public final synchronized void setAnimation(int on) {
        // An earlier timer is cancelled first so calls do not stack timers. blinkHidden is reset
        // so stopping leaves every line shown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        blinkHidden = false;
        // animated must be set before this call; setting it later starts no timer.
        if (on == 1 && animated) {
            timer = new Timer();
            // The timer thread flips blinkHidden every 400 ms after a first 400 ms wait, so marked
            // lines show half the time.
            timer.schedule(new TimerTask() {
                public void run() {
                    blinkHidden = !blinkHidden;
                    repaint();
                }
            }, 400, 400);
        }
        repaint();
    }

    public final void show() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * The bar is full at 1.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
        repaint();
    }

    public final void setCallback(GameScreen callback) {
        this.callback = callback;
    }

    protected final void keyPressed(int keyCode) {
        // Keys are ignored until setCallback; after it any key shows the game screen.
        if (callback != null) {
            Display.getDisplay(midlet).setCurrent(callback);
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        int y = 8;
        if (levelIndex > 0) {
            Image heading = GameManager.getInstance().getTextImage("LEVEL " + levelIndex, "10x10-sari");
            g.drawImage(heading, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
            // The heading is followed by a gap as tall as itself.
            y += heading.getHeight() * 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            Image line = (Image) lines.elementAt(i);
            if (!(blinkHidden && blinking.contains(line))) {
                g.drawImage(line, 4, y, Graphics.LEFT | Graphics.TOP);
            }
            y += line.getHeight();
        }
        g.setColor(0xffff00);
        g.drawRect(4, getHeight() - 12, getWidth() - 9, 7);
        // progress scales the width directly: 0 draws no fill and 1 fills the frame.
        g.fillRect(4, getHeight() - 12, (getWidth() - 9) * progress, 7);
    }
}
