/*
 * startApp builds the play screen only on the first call, so a resume after pause keeps the same
 * screen and thread; the screen runs as the body of its own thread. destroyApp stops it by
 * clearing its running flag. The pause menu is an implicit list: choosing its first entry returns
 * to the play screen, and any other choice ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import com.jarbull.jbf.GameManager;

/**
 * The game's MIDlet: starts the play screen and its thread, and shows the pause menu.
 */
public final class ParkingGameMidlet extends MIDlet implements CommandListener {

    private GameScreen gameScreen;

    protected final void startApp() {
        if (gameScreen == null) {
            GameManager.getInstance().midlet = this;
            gameScreen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(gameScreen);
            new Thread(gameScreen).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        gameScreen.running = false;
    }

    /**
     * A menu to continue the game or exit it.
     */
    public final void openPauseMenu() {
        List menu = new List("Pause", List.IMPLICIT, new String[] {"Continue", "Exit"}, null);
        menu.setCommandListener(this);
        Display.getDisplay(this).setCurrent(menu);
    }

    public final void commandAction(Command c, Displayable d) {
        // The cast holds because this listener is set only on the pause menu; an implicit list
        // reports a selection as a command.
        if (((List) d).getSelectedIndex() == 0) {
            Display.getDisplay(this).setCurrent(gameScreen);
        } else {
            // destroyApp is called here by hand because notifyDestroyed does not call it when the
            // MIDlet ends itself.
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
