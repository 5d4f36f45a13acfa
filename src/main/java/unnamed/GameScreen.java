/*
 * Runs a parking game on a full-screen canvas, one level after another, until the last level is
 * done. The game loop in run() loads each level behind a MessageScreen, then each frame draws the
 * layered world, the steering panel and the HUD, moves the car, updates scoring and, once
 * levelFinished is set, shows a results summary and loads the next level. keyPressed changes the
 * view state, starts the engine and, when parkReady is true, stops it to score the park through
 * scorePark. loadLevel builds the images, sprites, layers, Car and the three timers that run()
 * reads, so it must finish before a frame is drawn. After level 15 the scores go into GameManager
 * records, references are dropped and a top-score screen is requested.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import com.jarbull.jbf.BaseCanvas;
import com.jarbull.jbf.GameManager;
import com.jarbull.jbf.ScreenRequest;

public final class GameScreen extends BaseCanvas implements Runnable {

    public boolean running;
    /**
     * Milliseconds the game loop sleeps after each frame.
     */
    private int frameDelay;
    /**
     * engineTimer, blinkTimer and keyTimer are created in loadLevel and cancelled and nulled when
     * a level ends. A cancelled java.util.Timer accepts no new tasks, so each level needs new
     * ones.
     */
    Timer engineTimer;
    Sprite carSprite;
    Sprite targetSprite;
    Sprite[] wallSprites;
    Sprite[] trafficSprites;
    private Sprite[] objectSprites;
    private TiledLayer[] groundLayers;
    Sprite sparkSprite;
    private Sprite steeringWheel;
    TiledLayer roadLayer;
    private TiledLayer grassLayer;
    private Image carImage;
    Image steeringImage;
    /**
     * hitCount and carHitCount are copied from ScoreManager every frame, and scorePark reads these
     * copies.
     */
    private int hitCount;
    private int carHitCount;
    private String timeText;
    private String carCollisionText;
    private String environmentCollisionText;
    Car car;
    /**
     * Seconds allowed for the level: 10 plus the level's "levelTime" parameter.
     */
    double levelTime;
    /**
     * Time in milliseconds at which the engine was last started. The countdown in run() measures
     * from it.
     */
    private double engineStartTime;
    Level level;
    /**
     * Level number to load. A value of 0 becomes 1 on the first load, and a value past 15 ends the
     * game.
     */
    int levelIndex;
    boolean levelFinished;
    /**
     * LayerManager paints lower indices on top of higher ones, so the order in which loadLevel
     * appends sets the drawing order.
     */
    LayerManager layers = new LayerManager();
    int totalScore;
    int levelScore;
    double remainingTime;
    ParkingGameMidlet midlet;
    Image[] parkingImages;
    private Image sparkImage;
    private MessageScreen messageScreen;
    private boolean scoreDirty;
    boolean sparkVisible;
    boolean engineOn;
    /**
     * Sum of the position and angle bonuses and penalties for the current level. loadLevel resets
     * it.
     */
    private int parkAccuracy;
    private Image steeringBackImage;
    private Sprite steeringWheelBack;
    private Image cameraOffImage;
    private Image hitLogoImage;
    private Image timeLogoImage;
    private Image menuImage;
    private Image[] digitImages;
    /**
     * "ON" or "OFF". It picks the text shown on the HUD and its font style.
     */
    private String engineState;
    boolean vibrationOn;
    private boolean sfxOn;
    boolean parkReady;
    Sprite startHintSprite;
    private Image stopEngineHintImage;
    Timer blinkTimer;
    Timer keyTimer;

    /**
     * Registers with KeyMapper, switches to full screen and reads the vibration and sound
     * settings, then starts or stops music to match.
     */
    public GameScreen(ParkingGameMidlet midlet) {
        KeyMapper.getInstance().register(this);
        setFullScreenMode(true);
        vibrationOn = true;
        this.midlet = midlet;

        frameDelay = 40;
        levelIndex = 0;
        levelFinished = false;
        running = true;
        parkReady = false;
        // Replaces the default set just above with the stored "M2-vibration" setting.
        vibrationOn = GameManager.getInstance().settings.get("M2-vibration").equals("ON");
        sfxOn = GameManager.getInstance().settings.get("M2-sfx").equals("ON");

        if (sfxOn)
            AudioManager.getInstance().playMusic();
        else
            AudioManager.getInstance().stopMusic();
    }

    /**
     * Game loop. It keeps going while running and active, and it returns after the final level.
     */
    public final void run() {
        // With sound on, the intro screen blocks until it exits. A result of 1 keeps the music
        // playing, and any other result stops it.
        if (sfxOn) {
            IntroScreen intro = new IntroScreen(midlet);
            intro.start();
            intro.waitForExit();
            if (intro.getResult() == 1) {
                AudioManager.getInstance().playMusic();
            } else {
                AudioManager.getInstance().stopMusic();
            }

        }

        // One Graphics object is reused for every frame. Nothing drawn on it shows until
        // flushGraphics.
        Graphics g = getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        while (running && active) {
            // level is null only before the first load. Later levels are loaded in the
            // levelFinished branch below.
            if (level == null) {
                //loading screen
                try {
                    messageScreen = new MessageScreen(midlet, levelIndex);
                    messageScreen.animated = true;
                    messageScreen.addLine("             Start-Stop Engine", "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("    Car Camera", "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("      Free Camera", "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("Start engine to begin parking", "beyaz");
                    messageScreen.addLine("When parked stop engine", "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("LOADING", 1, "sari");
                    messageScreen.setAnimation(1);
                    messageScreen.show();

                    // A starting index of 0 means level 1 is loaded.
                    if (levelIndex == 0) {
                        levelIndex++;
                    }
                    System.gc();
                    level = new Level(levelIndex);
                    // Builds every image, sprite, layer and timer that the frame drawing below
                    // relies on.
                    loadLevel(false);

                    updateCarImage();
                    messageScreen.setProgress(1);
                    messageScreen.addLine("LEVEL LOADED PRESS ANY KEY", "sari");
                    messageScreen.repaint();
                    // Hands control back to this screen once the player presses a key on the
                    // message screen.
                    messageScreen.setCallback(this);
                    messageScreen.setAnimation(0);

                    messageScreen = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                levelFinished = false;
            }

            int lx = 0;
            int ly = 0;
            // The result is not used. The call clears the latched key states for this frame.
            getKeyStates();
            ViewManager.getInstance().update(this);

            // Centres the level when it is smaller than the screen. Example: a 240-wide screen and
            // a 200-wide level give lx = 20.
            lx = level.getWidth() >= getWidth() ? 0 : (getWidth() - level.getWidth()) / 2;
            // The height available excludes the steering panel. Example: a screen 320 high, a
            // panel 60 high and a level 200 high give ly = (320 - 60 - 200) / 2 = 30.
            ly = level.getHeight() >= getHeight() - steeringBackImage.getHeight() ? 0 : (getHeight() - steeringBackImage.getHeight() - level.getHeight()) / 2;
            layers.paint(g, lx, ly);




            // Fills the bottom strip with two colour bands. The second band starts one pixel
            // higher and is one pixel taller, so no row is left bare when the height is odd.
            g.setColor(0xbfab4e);
            g.fillRect(0, getHeight() - steeringImage.getHeight(), getWidth(), steeringImage.getHeight() / 2);
            g.setColor(0x5b5e7a);
            g.fillRect(0, getHeight() - steeringImage.getHeight() / 2 - 1, getWidth(), steeringImage.getHeight() / 2 + 1);

            steeringWheelBack.paint(g);
            steeringWheel.paint(g);

            //draw effects
            if (!sparkVisible) {
                // While no spark is shown, the ScoreManager hit flag is cleared and the car's
                // current position and angle are recorded in it.
                ScoreManager.getInstance().hitCounted = false;
                ScoreManager.getInstance().carX = car.x;
                ScoreManager.getInstance().carY = car.y;
                ScoreManager.getInstance().carAngle = car.angle;
            } else {
                // Places the spark sprite relative to the car sprite's centre.
                sparkSprite.setPosition(car.getX() + carSprite.getWidth() / 2 - 18, car.getY() + carSprite.getHeight() / 2 - 15);
                sparkSprite.setVisible(true);
                // Plays frames 0 to 2 and then back down to 0.
                int sq[] = {0, 1, 2, 2, 1, 0};
                sparkSprite.setFrameSequence(sq);
                // A BlinkTask at a 50 ms period is scheduled on every frame in which sparkVisible
                // is still true.
                blinkTimer.schedule(new BlinkTask(this), 0, 50);
            }

            // The car image is rotated again only while the car moves, because rotateImage
            // allocates two full pixel arrays on each call.
            car.update();
            if (car.getSpeed() != 0) {
                updateCarImage();
            }
            carSprite.setPosition(car.x, car.y);

            // The wheel image is rebuilt only when the Car reports a steering change.
            if (car.steeringChanged) {
                updateSteering();
            }

            //draw hud
            g.drawImage(timeLogoImage, getWidth() / 4 - 30, getHeight() - 40, 0);
            g.drawImage(hitLogoImage, getWidth() / 4 - 35, getHeight() - 17, 0);
            g.drawImage(menuImage, getWidth() - menuImage.getWidth(), getHeight() - menuImage.getHeight(), 0);
            // The level and engine labels sit at three quarters of the screen width, and the time
            // and hit counters at one quarter.
            g.drawImage(GameManager.getInstance().getTextImage("Level:", "10x10-beyaz"), getWidth() / 4 * 3 - 5, getHeight() - 40, 0);
            g.drawImage(GameManager.getInstance().getTextImage("Engine:", "10x10-beyaz"), getWidth() / 4 * 3 - 14, getHeight() - 21, 0);

            // An "ON" state uses the "10x10-beyaz" style, and any other state uses "10x10-sari".
            if (engineState.equals("ON")) {
                g.drawImage(GameManager.getInstance().getTextImage(engineState, "10x10-beyaz"), getWidth() / 4 * 3 + 22, getHeight() - 21, 0);
            } else {
                g.drawImage(GameManager.getInstance().getTextImage(engineState, "10x10-sari"), getWidth() / 4 * 3 + 22, getHeight() - 21, 0);
            }

            // digitX is a running x offset, so each digit image is drawn to the right of the one
            // before, whatever its width.
            int digitX = 0;

            String[] levelDigits = splitDigits(level.number);
            for (int i = 0; i < levelDigits.length; i++) {
                // Each one-character digit string is parsed back into an index from 0 to 9 in
                // digitImages. Example: level 12 draws the images for 1 and then 2.
                g.drawImage(digitImages[Integer.parseInt(levelDigits[i])], getWidth() / 4 * 3 + 27 + digitX, getHeight() - 40, 0);
                digitX += digitImages[Integer.parseInt(levelDigits[i])].getWidth();
            }

            digitX = 0;

            hitCount = ScoreManager.getInstance().hitCount;
            carHitCount = ScoreManager.getInstance().carHitCount;
            // The hit counter shows the total of environment hits and car hits.
            String[] hitDigits = splitDigits(hitCount + carHitCount);
            for (int i = 0; i < hitDigits.length; i++) {
                g.drawImage(digitImages[Integer.parseInt(hitDigits[i])], getWidth() / 4 - 9 + digitX, getHeight() - 16, 0);
                digitX += digitImages[Integer.parseInt(hitDigits[i])].getWidth();
            }

            digitX = 0;

            // With the engine off, the full levelTime is shown. With it on, the elapsed seconds
            // are subtracted. Example: levelTime 40 and a start 12,500 ms ago give 27.5, shown as
            // 27.
            if (!engineOn) {
                remainingTime = levelTime;
                engineState = "OFF";
            } else {
                engineState = "ON";
                remainingTime = levelTime - (System.currentTimeMillis() - engineStartTime) / 1000;
            }

            // Clamping to zero keeps splitDigits from producing a "-" entry, which
            // Integer.parseInt would reject.
            if (remainingTime < 0) {
                remainingTime = 0;
            }

            int time = (int) remainingTime;
            String[] timeDigits = splitDigits(time);
            for (int i = 0; i < timeDigits.length; i++) {
                g.drawImage(digitImages[Integer.parseInt(timeDigits[i])], getWidth() / 4 - 10 + digitX, getHeight() - 40, 0);
                digitX += digitImages[Integer.parseInt(timeDigits[i])].getWidth();
            }

            // Pixel-level collision between the car and the target spot shows the stop-engine
            // hint.
            if (carSprite.collidesWith(targetSprite, true)) {
                g.drawImage(stopEngineHintImage, getWidth() / 2 - 60, (getHeight() - steeringImage.getHeight()) / 2, 0);
            }
            flushGraphics();


            // The car moves and is scored while the engine is on, or while the view state is 0.
            if (engineOn || ViewManager.getInstance().getState() == 0) {
                car.move();
                if (car.getSpeed() != 0) {
                    ScoreManager.getInstance().update(this, car);
                }
            }

            // The level end is reached after keyPressed stops the engine while parkReady is true.
            if (levelFinished) {

                parkReady = false;
                engineTimer.cancel();
                blinkTimer.cancel();
                keyTimer.cancel();
                engineTimer = null;
                keyTimer = null;
                blinkTimer = null;

                levelIndex++;
                // Finishing level 15 ends the game.
                if (levelIndex > 15) {

                    // Saves the last score. If the stored top score is lower, it is replaced. If
                    // reading or parsing it throws, the current total becomes the top score.
                    GameManager.getInstance().records.put("score:mylast", Integer.toString(totalScore));
                    try {
                        int topScore = Integer.parseInt(GameManager.getInstance().records.get("score:mytop"));
                        if (topScore < totalScore) {
                            GameManager.getInstance().records.put("score:mytop", Integer.toString(totalScore));
                        }
                    } catch (Exception e) {
                        GameManager.getInstance().records.put("score:mytop", Integer.toString(totalScore));
                    }
                    midlet.openPauseMenu();

                    //set references to null
                    roadLayer = null;
                    // Drops every reference so the images and layers can be collected before the
                    // top-score screen opens.
                    steeringImage = null;
                    sparkImage = null;
                    sparkSprite = null;
                    startHintSprite = null;

                    carSprite = null;
                    targetSprite = null;
                    wallSprites = null;
                    trafficSprites = null;
                    objectSprites = null;
                    groundLayers = null;
                    steeringWheel = null;
                    grassLayer = null;
                    carImage = null;
                    timeText = null;
                    carCollisionText = null;
                    environmentCollisionText = null;
                    car = null;
                    level = null;
                    layers = null;
                    midlet = null;
                    parkingImages = null;
                    messageScreen = null;
                    steeringBackImage = null;
                    steeringWheelBack = null;
                    cameraOffImage = null;
                    hitLogoImage = null;
                    timeLogoImage = null;
                    menuImage = null;
                    digitImages = null;
                    engineState = null;

                    // Clears the per-game score state, stops the music and opens the "TOP:T0"
                    // screen. It then removes the saved progress keys, and the return ends this
                    // thread.
                    ScoreManager.getInstance().reset();
                    AudioManager.getInstance().stopMusic();
                    System.gc();
                    GameManager.getInstance().openScreen(new ScreenRequest(this, "TOP:T0"));
                    GameManager.getInstance().records.remove("lastLevel");
                    GameManager.getInstance().records.remove("lastScore");
                    return;
                }
                //loading screen
                try {
                    // The summary uses the texts and scores that scorePark filled in.
                    messageScreen = new MessageScreen(midlet, levelIndex);
                    messageScreen.addLine("Time Bonus: ", "sari");
                    messageScreen.addLine(timeText, "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("Car Collisions: ", "sari");
                    messageScreen.addLine(carCollisionText, "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("Other Collisions: ", "sari");
                    messageScreen.addLine(environmentCollisionText, "beyaz");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("Park Accuracy: ", "sari");
                    // A negative accuracy is shown with a separate "- " sign in front of its
                    // absolute value.
                    if (parkAccuracy < 0) {
                        messageScreen.addLine("- " + Math.abs(parkAccuracy), "beyaz");
                    } else {
                        messageScreen.addLine("+ " + parkAccuracy, "beyaz");
                    }
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("Level Score: " + levelScore, "sari");
                    messageScreen.addLine("Total Score: " + totalScore, "sari");
                    messageScreen.addLine(" ", "beyaz");
                    messageScreen.addLine("LOADING LEVEL PLEASE WAIT", 1, "sari");
                    messageScreen.setAnimation(1);
                    messageScreen.show();
                    // The count is taken first and layer 0 is removed each time, because each
                    // removal shrinks the manager and shifts the indices down.
                    int count = layers.getSize();
                    for (int i = 0; i < count; i++) {
                        layers.remove(layers.getLayerAt(0));
                    }
                    System.gc();

                    // The new level's layers are appended to the same, now empty, LayerManager.
                    level = new Level(levelIndex);
                    loadLevel(false);
                    scoreDirty = false;
                    updateCarImage();
                    messageScreen.setProgress(1);
                    messageScreen.addLine("LEVEL LOADED PRESS A KEY", "sari");
                    messageScreen.repaint();
                    messageScreen.setCallback(this);
                    messageScreen.setAnimation(0);
                    messageScreen = null;

                    levelFinished = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A fixed 40 ms sleep, on top of the frame's work time. An interrupt only cuts one
            // sleep short.
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Maps a steering value from -3 to 3 to a wheel rotation in 30-degree steps, with left turns
     * taken as 360 minus the angle. Example: -2 gives 300. Any other value leaves the wheel image
     * as it is. Each rotation starts from the unrotated steeringImage, so errors don't build up.
     */
    public final void updateSteering() {
        if (car.steering == 0) {
            steeringWheel.setImage(steeringImage, steeringImage.getWidth(), steeringImage.getHeight());
        } else if (car.steering == 1) {
            steeringWheel.setImage(rotateImage(steeringImage, 30), steeringImage.getWidth(), steeringImage.getHeight());
        } else if (car.steering == 2) {
            steeringWheel.setImage(rotateImage(steeringImage, 60), steeringImage.getWidth(), steeringImage.getHeight());
        } else if (car.steering == -1) {
            steeringWheel.setImage(rotateImage(steeringImage, 330), steeringImage.getWidth(), steeringImage.getHeight());
        } else if (car.steering == -2) {
            steeringWheel.setImage(rotateImage(steeringImage, 300), steeringImage.getWidth(), steeringImage.getHeight());
        } else if (car.steering == -3) {
            steeringWheel.setImage(rotateImage(steeringImage, 270), steeringImage.getWidth(), steeringImage.getHeight());
        } else if (car.steering == 3) {
            steeringWheel.setImage(rotateImage(steeringImage, 90), steeringImage.getWidth(), steeringImage.getHeight());
        }

    }

    // Rotates an image by the given angle in degrees, sampling with 8.8 fixed-point steps.
    public static Image rotateImage(Image src, float angle) {

        int w = src.getWidth();
        int h = src.getHeight();

        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row, so pixel (x, y) is at x + y * w.
        src.getRGB(pixels, 0, w, 0, 0, w, h);

        int[] dst = new int[w * h];

        double dRadians = angle * Math.PI / 180.0;
        float cosine = (float) Math.cos(dRadians);
        float sine = (float) Math.sin(dRadians);

        // Cosine and sine scaled by 256. Example at 30 degrees: sdx = 221 and sdy = 128.
        int sdx = (int) (cosine * 0x100);
        int sdy = (int) (sine * 0x100);

        // sx and sy are the destination offsets from the centre. sx moves up by one per row, and
        // sy stays at minus half the width.
        int sx = -(h >> 1);
        int sy = -(w >> 1);

        for (int y = 0; y < h; y++, sx++) {
            int dp = (y * w);
            // Source coordinates of the row's first pixel in 8.8 form, shifted back to the image
            // centre. At angle 0, sdx = 256 and sdy = 0, which gives sdu = 0 and sdv = y * 256, so
            // u = x and v = y: an unchanged copy.
            int sdu = (sx * sdy) + (sy * sdx) + ((w >> 1) << 0x8);
            int sdv = (sx * sdx) - (sy * sdy) + ((h >> 1) << 0x8);

            for (int x = 0; x < w; x++) {
                // Dropping the 8 fraction bits picks the nearest-lower source pixel.
                int u = sdu >> 0x8;
                int v = sdv >> 0x8;
                // Coordinates outside the source are clamped to the edge, so corners repeat edge
                // pixels instead of indexing outside the array.
                if (u < 0) {
                    u = 0;
                }
                if (v < 0) {
                    v = 0;
                }
                if (u > w - 1) {
                    u = w - 1;
                }
                if (v > h - 1) {
                    v = h - 1;
                }

                int sp = u + (v * w);
                dst[dp++] = pixels[sp];
                sdu += sdx;
                sdv -= sdy;
            }
        }
        // The result keeps the source size, so the corners of a rotated image are cut off. Alpha
        // is kept.
        return Image.createRGBImage(dst, w, h, true);
    }

    /**
     * Splits the decimal form into one-character strings, most significant first. Example: 305
     * gives "3", "0", "5". A negative count would produce a "-" entry.
     */
    private static String[] splitDigits(int count) {
        String number = Integer.toString(count);
        String[] digits = new String[number.length()];

        for (int i = 0; i < number.length(); i++) {

            digits[i] = number.substring(i, i + 1);
        }
        return digits;
    }

    /**
     * Re-rotates the unrotated carImage by the car's current angle. The frame size equals the
     * image size, so the sprite has a single frame.
     */
    public final void updateCarImage() {
        carSprite.setImage(rotateImage(carImage, car.angle), carImage.getWidth(), carImage.getHeight());
    }

    /**
     * Key codes are turned into action numbers by KeyMapper.
     */
    public final void keyPressed(int key) {
        int action = KeyMapper.getInstance().map(key);

        if (!engineOn) {
            // With the engine off, any of these actions shows the start hint and schedules a
            // KeyRepeatTask on keyTimer at a 500 ms period.
            if (action == 221
                    || action == 202
                    || action == 223
                    || action == 204
                    || action == 224
                    || action == 206
                    || action == 222
                    || action == 208) {
                startHintSprite.setPosition((getWidth() / 2 - 60), (getHeight() - steeringImage.getHeight()) / 2);
                startHintSprite.setVisible(true);
                keyTimer.schedule(new KeyRepeatTask(this), 0, 500);
            }
        }

        if (action == -202 || action == 209) {
            midlet.openPauseMenu();
        }

        // Action 201 sets view state 1, restores the wheel image and then applies the current
        // steering rotation.
        if (action == 201) {
            ViewManager.getInstance().setState(1);
            steeringWheel.setImage(steeringImage, steeringImage.getWidth(), steeringImage.getHeight());
            updateSteering();

        }
        // Action 203 sets view state 0 and shows the camera image in place of the wheel.
        if (action == 203) {
            ViewManager.getInstance().setState(0);
            steeringWheel.setImage(cameraOffImage, cameraOffImage.getWidth(), cameraOffImage.getHeight());
        }

        // The engine can be started or stopped only in view state 1.
        if (ViewManager.getInstance().getState() == 1) {
            if (action == 225
                    || (action == 205)) {
                if (!engineOn) {
                    engineOn = true;
                    // The countdown in run() starts from this moment.
                    engineStartTime = System.currentTimeMillis();
                    if (vibrationOn) {
                        Display.getDisplay(midlet).vibrate(80);
                    }
                    AudioManager.getInstance().playSound(1);
                } else {
                    // Stopping the engine counts only when parkReady is true. Otherwise the key
                    // does nothing. Scoring here and setting levelFinished hand the level change
                    // to the next pass of the game loop.
                    if (parkReady) {
                        engineOn = false;
                        scorePark();
                        levelFinished = true;
                    }
                }
            }
        }
    }

    /**
     * Scores the park only when the car sprite overlaps the target. Position, angle and remaining
     * time can add points, while hits and position or angle deviation subtract them.
     */
    public final void scorePark() {

        int tx = targetSprite.getX() + targetSprite.getWidth() / 2;
        int ty = targetSprite.getY() + targetSprite.getHeight() / 2;
        int cx = carSprite.getX() + carSprite.getWidth() / 2;
        int cy = carSprite.getY() + carSprite.getHeight() / 2;
        // The distance used is the sum of the x and y gaps between the two sprite centres.
        int diff = Math.abs(tx - cx) + Math.abs(ty - cy);

        if (carSprite.collidesWith(targetSprite, true)) {
            //position score
            if (diff < 5) {
                levelScore = levelScore + 100;
                parkAccuracy += 100;
            } else {
                levelScore -= Math.abs((diff - 4) * 5);
                parkAccuracy -= Math.abs((diff - 4) * 5);
            }
            //hit score

            if (hitCount == 0) {
                environmentCollisionText = "No Hits";
            } else {
                environmentCollisionText = hitCount + " x 15 = - " + hitCount * 15;
                levelScore -= (hitCount * 15);
            }
            if (carHitCount == 0) {
                carCollisionText = "No Hits";
            } else {
                carCollisionText = carHitCount + " x 20 = - " + carHitCount * 20;
                levelScore -= (carHitCount * 20);
            }
            //time score
            timeText = (int) remainingTime + " x 20 = + " + (int) remainingTime * 20;
            // Each whole remaining second is worth 20 points.
            if (remainingTime != 0) {
                levelScore += (((int) remainingTime) * 20);
            }


            //angle score: near alignment +100, moderate deviation subtracts the difference
            int angleDif1 = Math.abs(level.getTargetAngle() - car.angle);
            // Compares the target with the car turned round by 180 degrees, so parking facing
            // either way counts. Example: target 90 and car 275 give (275 + 180 + 360) % 360 = 95,
            // a difference of 5, and so +100.
            int angleDif2 = Math.abs(level.getTargetAngle() - ((((car.angle + 180) + 360) % 360)));
            // A difference past 180 is the same deviation measured the other way round, so the
            // wrap past 360 is counted here.
            angleDif1 = Math.min(angleDif1, 360 - angleDif1);
            angleDif2 = Math.min(angleDif2, 360 - angleDif2);

            // Within 10 degrees either way gains 100.
            if (angleDif1 < 11 || angleDif2 < 11) {
                levelScore += 100;
                parkAccuracy += 100;
            } else {
                // A deviation under 71 degrees subtracts the degrees themselves; larger angles
                // cost nothing.
                if (angleDif1 < 71 || angleDif2 < 71) {
                    if (angleDif1 < 71) {
                        levelScore -= (angleDif1);
                        parkAccuracy -= (angleDif1);
                    } else {
                        levelScore -= (angleDif2);
                        parkAccuracy -= (angleDif2);
                    }
                }
            }
            // A negative level score is raised to 0 before it is added, so the total score never
            // falls.
            if (levelScore <= 0) {
                levelScore = 0;
            }

            totalScore += levelScore;
        } else {
            // A park outside the target scores nothing. levelScore keeps the 0 set by loadLevel,
            // and every summary line reads "WronG Park".
            timeText = "WronG Park";
            carCollisionText = "WronG Park";
            environmentCollisionText = "WronG Park";
        }
        scoreDirty = true;
    }

    /**
     * With endLevel false, all images, sprites and layers are built from the current Level. In
     * both cases the car, timers and per-level counters are reset.
     */
    public final void loadLevel(boolean endLevel) throws IOException {
        if (!endLevel) {
            stopEngineHintImage = GameManager.getInstance().getTextImage("When parked stop engine.", "10x10-beyaz");

            hitLogoImage = Image.createImage("/res/hitLogo.png");
            timeLogoImage = Image.createImage("/res/timeLogo.png");
            menuImage = Image.createImage("/res/menu.png");

            digitImages = new Image[10];
            for (int i = 0; i < 10; i++) {
                digitImages[i] = GameManager.getInstance().getTextImage(Integer.toString(i), "10x10-beyaz");
            }

            // The car image file is chosen by the Integer parameter "myCarType". The steering
            // images use the level's steering type.
            carImage = Image.createImage("/res/myCar" + ((Integer) level.params.get("myCarType")).intValue() + ".png");
            steeringImage = Image.createImage("/res/myDireksiyon" + level.getSteeringType() + ".png");
            steeringBackImage = Image.createImage("/res/myDireksiyonArkasi" + level.getSteeringType() + ".png");
            cameraOffImage = Image.createImage("/res/kamera.png");

            sparkImage = Level.getSparkImage();
            // The spark image is cut into frames 41 by 29 pixels in size.
            sparkSprite = new Sprite(sparkImage, 41, 29);
            sparkSprite.setVisible(false);
            startHintSprite = new Sprite(GameManager.getInstance().getTextImage("Press fire to start engine.", "10x10-beyaz"));
            startHintSprite.setVisible(false);
            sparkVisible = false;

            ViewManager.getInstance().setState(1);
            // The viewport size is the smaller of the level and the screen area above the steering
            // panel.
            ViewManager.getInstance().update(Math.min(getWidth(), level.getWidth()), Math.min(level.getHeight(), getHeight() - steeringImage.getHeight()));

            parkingImages = level.getParkingImages();

            // The road is a single cell the size of the whole level.
            roadLayer = new TiledLayer(1, 1, level.getGroundImage(), level.getWidth(), level.getHeight());
            roadLayer.setCell(0, 0, 1);

            Image grass = level.getGrassImage();

            // The grass image holds two tiles side by side, so a tile is half its width. Four
            // extra columns and rows are added as a margin. Example: a 480-wide level and a
            // 64-wide grass image give 480 / 32 + 4 = 19 columns.
            int grassCols = (level.getWidth() / (grass.getWidth() / 2)) + 4;
            int grassRows = (level.getHeight() / (grass.getHeight())) + 4;

            grassLayer = new TiledLayer(grassCols, grassRows, grass, (grass.getWidth() / 2), grass.getHeight());
            // Every row is filled with tile 1, and then every even row is overwritten with tile 2,
            // so the two tiles alternate row by row.
            grassLayer.fillCells(0, 0, grassCols, grassRows, 1);
            for (int i = 0; i < grassRows; i += 2) {
                grassLayer.fillCells(0, i, grassCols, 1, 2);
            }

            wallSprites = level.getWallSprites();
            trafficSprites = level.getTrafficSprites();
            objectSprites = level.getObjectSprites();
            groundLayers = level.getGroundLayers();

            targetSprite = new Sprite(parkingImages[0]);
            // The target spot uses the first parking image, placed at the "perfParkX" and
            // "perfParkY" parameters.
            targetSprite.setPosition(((Integer) level.params.get("perfParkX")).intValue(), ((Integer) level.params.get("perfParkY")).intValue());
            carSprite = new Sprite(carImage);

            steeringWheel = new Sprite(steeringImage);
            steeringWheelBack = new Sprite(steeringBackImage);

            // The wheel and its back are centred horizontally and rest on the bottom edge of the
            // screen.
            steeringWheelBack.setPosition(getWidth() / 2 - steeringBackImage.getWidth() / 2, getHeight() - steeringBackImage.getHeight());
            steeringWheel.setPosition(getWidth() / 2 - steeringImage.getWidth() / 2, getHeight() - steeringImage.getHeight());

            // Appended from top to bottom: hints, spark, car, target, walls, traffic, ground
            // layers, objects, road and grass.
            layers.append(startHintSprite);
            layers.append(sparkSprite);
            layers.append(carSprite);
            layers.append(targetSprite);

            for (int i = 0; i < wallSprites.length; i++) {
                layers.append(wallSprites[i]);
            }
            for (int i = 0; i < trafficSprites.length; i++) {
                layers.append(trafficSprites[i]);
            }
            for (int i = 0; i < groundLayers.length; i++) {
                layers.append(groundLayers[i]);
            }

            for (int i = 0; i < objectSprites.length; i++) {
                layers.append(objectSprites[i]);
            }
            layers.append(roadLayer);
            layers.append(grassLayer);
        }

        // The car starts from the level's "carStartX", "carStartY" and "carStartDir" parameters.
        car = new Car(this, ((Integer) level.params.get("carStartX")).intValue(), ((Integer) level.params.get("carStartY")).intValue(), ((Integer) level.params.get("carStartDir")).intValue(), level);

        engineOn = false;
        engineState = "OFF";
        // New timers are made here because the ones from the previous level were cancelled.
        engineTimer = new Timer();
        blinkTimer = new Timer();
        keyTimer = new Timer();
        parkAccuracy = 0;
        levelScore = 0;
        timeText = "RemaininG time ";
        carCollisionText = "Collisions with cars ";
        environmentCollisionText = "Collisions with enviroment ";
        ScoreManager.getInstance().hitCount = 0;
        ScoreManager.getInstance().carHitCount = 0;
        // Example: a "levelTime" parameter of 30 gives 40 seconds.
        levelTime = 10 + ((Integer) level.params.get("levelTime")).intValue();

        carSprite.setPosition(car.x, car.y);
        levelFinished = false;
        // EngineTask runs at once and then every 125 ms for as long as the level lasts.
        engineTimer.schedule(new EngineTask(this), 0, 125);
    }
}
