/*
 * Stand-in for the JarBull game framework's GameManager (the framework itself can't be had): only
 * what this game calls, doing the real work on the MIDP API.
 */
package com.jarbull.jbf;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the game's settings (read from /res/settings.txt) and its records (kept in a RecordStore),
 * draws text images and opens the framework's screens.
 */
public final class GameManager implements CommandListener {

    private static GameManager instance;

    /** Set by the MIDlet at its start; the screens opened here are shown on its display. */
    public MIDlet midlet;
    public final Hashtable settings;
    public final Records records = new Records("records");
    private final Hashtable textImages = new Hashtable();

    private GameManager() {
        String text = "";
        try {
            InputStream in = getClass().getResourceAsStream("/res/settings.txt");
            StringBuffer data = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                data.append((char) c);
            }
            in.close();
            text = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings = parse(text);
    }

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    /**
     * Reads "key=value" lines into a table of strings.
     */
    static Hashtable parse(String text) {
        Hashtable table = new Hashtable();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            int eq = line.indexOf('=');
            if (eq > 0) {
                table.put(line.substring(0, eq), line.substring(eq + 1));
            }
            start = end + 1;
        }
        return table;
    }

    /**
     * The text drawn on a transparent image in the colour the font's name ends with ("beyaz" white,
     * "sari" yellow), e.g. "10x10-sari".
     */
    public Image getTextImage(String text, String font) {
        String key = font + text;
        Image image = (Image) textImages.get(key);
        if (image == null) {
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            int w = Math.max(1, f.stringWidth(text));
            int h = f.getHeight();
            Image canvas = Image.createImage(w, h);
            Graphics g = canvas.getGraphics();
            g.setColor(0x000000);
            g.fillRect(0, 0, w, h);
            g.setColor(0xffffff);
            g.setFont(f);
            g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
            int[] rgb = new int[w * h];
            canvas.getRGB(rgb, 0, w, 0, 0, w, h);
            int colour = font.endsWith("sari") ? 0xffff00 : 0xffffff;
            for (int i = 0; i < rgb.length; i++) {
                // Black is the background: it becomes transparent, the letters take the colour.
                rgb[i] = (rgb[i] & 0xffffff) == 0 ? 0 : 0xff000000 | colour;
            }
            image = Image.createRGBImage(rgb, w, h, true);
            textImages.put(key, image);
        }
        return image;
    }

    /**
     * Shows the requested screen; "TOP" lists the top and last scores with an exit.
     */
    public void openScreen(ScreenRequest request) {
        if (request.screen.equals("TOP")) {
            Form top = new Form("Top Scores");
            top.append("Top Score: " + records.get("score:mytop") + "\n");
            top.append("Last Score: " + records.get("score:mylast") + "\n");
            top.addCommand(new Command("Exit", Command.EXIT, 1));
            top.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(top);
        }
    }

    public void commandAction(Command c, Displayable d) {
        midlet.notifyDestroyed();
    }
}
