package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * One level, read from /res/level&lt;n&gt;.txt: a line "name value" puts the value in {@link #params};
 * a line with more values adds them to the name's list ("wall x y w h", "traffic type x y angle",
 * "object type x y", "mark x y w h").
 */
public final class Level {

    public int number;
    public Hashtable params = new Hashtable();
    private final Hashtable lists = new Hashtable();

    public Level(int number) throws IOException {
        this.number = number;
        InputStream in = getClass().getResourceAsStream("/res/level" + number + ".txt");
        StringBuffer line = new StringBuffer();
        for (int c = in.read(); line != null; c = in.read()) {
            if (c == '\n' || c == -1) {
                addLine(line.toString().trim());
                line = c == -1 ? null : new StringBuffer();
            } else {
                line.append((char) c);
            }
        }
        in.close();
    }

    private void addLine(String line) {
        int[] values = new int[4];
        int count = 0;
        int start = line.indexOf(' ') + 1;
        if (start == 0) {
            return;
        }
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            if (end > start) {
                values[count++] = Integer.parseInt(line.substring(start, end));
            }
            start = end + 1;
        }
        String name = line.substring(0, line.indexOf(' '));
        if (count == 1) {
            params.put(name, new Integer(values[0]));
        } else {
            list(name).addElement(values);
        }
    }

    private Vector list(String name) {
        Vector list = (Vector) lists.get(name);
        if (list == null) {
            list = new Vector();
            lists.put(name, list);
        }
        return list;
    }

    private int param(String name) {
        return ((Integer) params.get(name)).intValue();
    }

    public final int getWidth() {
        return param("width");
    }

    public final int getHeight() {
        return param("height");
    }

    public final int getSteeringType() {
        return param("steeringType");
    }

    /**
     * The heading, in degrees, that the car should park at.
     */
    public final int getTargetAngle() {
        return param("targetAngle");
    }

    /**
     * The road, as large as the level, with a clear verge along its edges where the grass shows.
     */
    public final Image getGroundImage() {
        int w = getWidth();
        int h = getHeight();
        int[] rgb = new int[w * h];
        for (int y = 8; y < h - 8; y++) {
            for (int x = 8; x < w - 8; x++) {
                rgb[y * w + x] = 0xff5a5a5a;
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * Two grass tiles side by side.
     */
    public final Image getGrassImage() throws IOException {
        return Image.createImage("/res/grass.png");
    }

    /**
     * The target, turned to the target angle, then the tile of the parking marks.
     */
    public final Image[] getParkingImages() throws IOException {
        return new Image[] {GameScreen.rotateImage(Image.createImage("/res/park.png"), getTargetAngle()), Image.createImage("/res/mark.png")};
    }

    public final Sprite[] getWallSprites() {
        Vector walls = list("wall");
        Sprite[] sprites = new Sprite[walls.size()];
        for (int i = 0; i < sprites.length; i++) {
            int[] v = (int[]) walls.elementAt(i);
            sprites[i] = new Sprite(filledImage(v[2], v[3], 0x9a8a7a));
            sprites[i].setPosition(v[0], v[1]);
        }
        return sprites;
    }

    public final Sprite[] getTrafficSprites() throws IOException {
        Vector cars = list("traffic");
        Sprite[] sprites = new Sprite[cars.size()];
        for (int i = 0; i < sprites.length; i++) {
            int[] v = (int[]) cars.elementAt(i);
            sprites[i] = new Sprite(GameScreen.rotateImage(Image.createImage("/res/traffic" + v[0] + ".png"), v[3]));
            sprites[i].setPosition(v[1], v[2]);
        }
        return sprites;
    }

    public final Sprite[] getObjectSprites() throws IOException {
        Vector objects = list("object");
        Sprite[] sprites = new Sprite[objects.size()];
        for (int i = 0; i < sprites.length; i++) {
            int[] v = (int[]) objects.elementAt(i);
            sprites[i] = new Sprite(Image.createImage("/res/object" + v[0] + ".png"));
            sprites[i].setPosition(v[1], v[2]);
        }
        return sprites;
    }

    /**
     * The parking marks, each a layer filled with the mark tile.
     */
    public final TiledLayer[] getGroundLayers() throws IOException {
        Image tile = getParkingImages()[1];
        Vector marks = list("mark");
        TiledLayer[] layers = new TiledLayer[marks.size()];
        for (int i = 0; i < layers.length; i++) {
            int[] v = (int[]) marks.elementAt(i);
            layers[i] = new TiledLayer(v[2] / tile.getWidth(), v[3] / tile.getHeight(), tile, tile.getWidth(), tile.getHeight());
            layers[i].fillCells(0, 0, layers[i].getColumns(), layers[i].getRows(), 1);
            layers[i].setPosition(v[0], v[1]);
        }
        return layers;
    }

    /**
     * The spark strip: 3 frames of 41x29.
     */
    public static Image getCameraImage() throws IOException {
        return Image.createImage("/res/spark.png");
    }

    private static Image filledImage(int w, int h, int colour) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        return image;
    }
}
