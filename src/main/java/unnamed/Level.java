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
 * a line with more values adds them to the name's list ("wall x y w h", "traffic x y type angle",
 * "object x y type", "mark x y w h").
 */
public final class Level {

    public int number;
    public Hashtable params = new Hashtable();
    private final Hashtable lists = new Hashtable();

    public Level(int number) throws IOException {
        this.number = number;
        InputStream in = getClass().getResourceAsStream("/res/level" + number + ".txt");
        StringBuffer line = new StringBuffer();
        // The last line is added even without a trailing newline; line becomes null only after -1,
        // which ends the loop.
        for (int c = in.read(); line != null; c = in.read()) {
            if (c == '\n' || c == -1) {
                // trim also drops a '\r' before the newline.
                addLine(line.toString().trim());
                line = c == -1 ? null : new StringBuffer();
            } else {
                line.append((char) c);
            }
        }
        in.close();
    }

    private void addLine(String line) {
        // At most 4 values a line; a fifth throws ArrayIndexOutOfBoundsException.
        int[] values = new int[4];
        int count = 0;
        // A line with no space, a blank line included, is skipped. The name is everything before
        // the first space.
        int start = line.indexOf(' ') + 1;
        if (start == 0) {
            return;
        }
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            // Doubled spaces give empty fields, which are skipped, so "wall  1 2" still gives 2
            // values.
            if (end > start) {
                // A value that is not a whole number throws NumberFormatException and the level
                // fails to load.
                values[count++] = Integer.parseInt(line.substring(start, end));
            }
            start = end + 1;
        }
        String name = line.substring(0, line.indexOf(' '));
        // "width 240" puts 240 in params, replacing any earlier width; "wall 0 0 240 8" adds {0,
        // 0, 240, 8} to the wall list.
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
        // A name never given throws NullPointerException here.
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
        // Pixels left at 0 are fully transparent with alpha on, so the 8 pixel border shows what
        // lies beneath. A 240x320 level gets a 224x304 road.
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
     * The target, turned to the target angle.
     */
    public final Image[] getParkingImages() throws IOException {
        return new Image[] {GameScreen.rotateImage(Image.createImage("/res/park.png"), getTargetAngle())};
    }

    public final Sprite[] getWallSprites() throws IOException {
        return sprites("wall");
    }

    public final Sprite[] getTrafficSprites() throws IOException {
        return sprites("traffic");
    }

    public final Sprite[] getObjectSprites() throws IOException {
        return sprites("object");
    }

    /**
     * A sprite for each line of the list, placed at its first two values: a wall is filled to its
     * size, a traffic car or an object takes the art of its type, a traffic car turned to its angle.
     */
    private Sprite[] sprites(String name) throws IOException {
        Vector list = list(name);
        Sprite[] sprites = new Sprite[list.size()];
        for (int i = 0; i < sprites.length; i++) {
            int[] v = (int[]) list.elementAt(i);
            // Walls take their size from values 2 and 3; "object 10 20 3" loads /res/object3.png.
            // An object line's fourth value is unused.
            Image image = name.equals("wall") ? filledImage(v[2], v[3], 0x9a8a7a) : Image.createImage("/res/" + name + v[2] + ".png");
            sprites[i] = new Sprite(name.equals("traffic") ? GameScreen.rotateImage(image, v[3]) : image);
            sprites[i].setPosition(v[0], v[1]);
        }
        return sprites;
    }

    /**
     * The parking marks, each a layer filled with the mark tile.
     */
    public final TiledLayer[] getGroundLayers() throws IOException {
        Image tile = Image.createImage("/res/mark.png");
        Vector marks = list("mark");
        TiledLayer[] layers = new TiledLayer[marks.size()];
        for (int i = 0; i < layers.length; i++) {
            int[] v = (int[]) marks.elementAt(i);
            // Integer division drops a rest narrower than a tile: a mark 50 wide with 16 pixel
            // tiles gets 3 columns, 48 pixels.
            layers[i] = new TiledLayer(v[2] / tile.getWidth(), v[3] / tile.getHeight(), tile, tile.getWidth(), tile.getHeight());
            // Tile 1 is the first tile of the image; 0 would leave the cells empty.
            layers[i].fillCells(0, 0, layers[i].getColumns(), layers[i].getRows(), 1);
            layers[i].setPosition(v[0], v[1]);
        }
        return layers;
    }

    /**
     * The spark strip: 3 frames of 41x29.
     */
    public static Image getSparkImage() throws IOException {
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
