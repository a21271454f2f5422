/*
 * Runs a touch-driven bowling game on a MIDP canvas. The constructor opens the record store, loads
 * the stored high score, the images, the background MIDI player and the digit font. After that,
 * paint keeps itself going by calling repaint at its end. An int state picks what paint draws and
 * which GameScene handler gets pointer events: 1 is the title, 2 the menu, 3 play, and 6, 8, 10,
 * 11 and 12 draw image overlays over the frozen lane. GameScene reads and writes the package
 * fields directly, and paint calls its update once per frame only in state 3. Pin, ball and marker
 * positions are stored as screen fractions and scaled by screenWidth and screenHeight when drawn.
 */
package game.bowling;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class BowlingCanvas extends Canvas implements Runnable {

    /**
     * Kept so the exit button can hand it to the end handler through the static vservMidlet field.
     */
    private MIDlet midlet;
    /**
     * Holds a single background MIDI player at index 0. It stays null if creation failed, and each
     * use sits in a try block that swallows the resulting exception.
     */
    protected Player[] players;
    /**
     * Stays null when opening the store fails; loadHighScore then hits an exception at once and
     * returns the highScore field unchanged.
     */
    private RecordStore rs = null;
    Random random = new Random();
    boolean soundOn = true;
    /**
     * 1 title, 2 menu, 3 play; paint and the pointer handlers also handle 6, 8, 10, 11 and 12,
     * drawing the high score, help, continue, score and about images over the lane respectively.
     */
    int state;
    /**
     * Zero makes the next frame after the title sleep 1500 ms instead of 20 ms; it is set to 1
     * after that long frame.
     */
    private int splashTimer;
    /**
     * Holds the stored high score read at construction and is what paint shows in state 6.
     */
    int totalScore;
    /**
     * Selects which highlight paint draws with selectImage; 0 draws none. handleButton sets 1 or 2
     * on the menu, and the scene sets the other values.
     */
    int buttonIndex;
    /**
     * Thirty-five slots where -1 means empty and is skipped by paint. Slots 0-9 and 10-19 are the
     * two upper score rows, 20 sits at the right edge, 21-30 form the lower row, and slot 30 is
     * also the total shown in state 11.
     */
    int[] scores;
    int[] frameMarks;
    /**
     * These defaults are replaced with the real canvas size in the constructor before anything is
     * drawn.
     */
    float screenWidth = 480.0F;
    float screenHeight = 800.0F;
    private GameScene scene;
    private Image titleImage;
    Image pinImage;
    Image pinShadowImage;
    Image scoreboardImage;
    Image scoreboardBottomImage;
    Image splashImage;
    Image selectImage;
    Image strikeImage;
    Image spareImage;
    Image gutterImage;
    Image aboutImage;
    Image helpImage;
    Image scoreImage;
    Image highscoreImage;
    Image pinboardImage;
    Image soundOffImage;
    Image continueImage;
    Image[] floorImages;
    Image[] digitImages;
    Image[] ballImages;
    Image[] starImages;
    /**
     * Sixteen rows of five fall frames each; paint picks a row with variant % 16 and a column with
     * (fallFrame - 1) % 5.
     */
    Image[][] pinFrames;
    Image exitImage;
    Image pauseImage;
    Image backImage;
    Motion ball;
    Particle[] pins;
    ArcTan[] markers;
    private ArcTan leftMarker;
    private ArcTan rightMarker;
    ArcTan sweeper;
    /**
     * Star particles drawn from starImages; all 250 start parked at -10, -10 so paint skips them
     * until something gives them a position and velocity.
     */
    Viewport[] particles;
    private int highScore;
    Image tapImage;
    /**
     * Built on each confirmed exit release; isEndInstanceRunning keeps a second release from
     * building it again.
     */
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    static boolean isEndInstanceRunning;

    public BowlingCanvas(final MIDlet midlet) {
        this.midlet = midlet;
        // Full-screen mode is set first so the size read just below is taken after the switch.
        setFullScreenMode(true);

        try {
            // The true argument creates the store when it does not exist yet.
            rs = RecordStore.openRecordStore("DomeSkullBowling", true);
        } catch (Exception ex) {
        }
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Needs rs opened above, because loadHighScore reads the records through it.
        totalScore = loadHighScore();
        // Starts on the title screen; paint moves on to the menu after the first title frame.
        state = 1;
        loadImages();

        try {
            players = new Player[1];
            // If the resource is missing or the player cannot be built, players[0] stays null and
            // the later music calls fail silently.
            players[0] = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");

        } catch (Exception ex) {
        }

        // Called last; drawScore needs the digitImages array it builds.
        loadFont();
    }

    
    /**
     * Any failure, such as players[0] being null because the MIDI player could not be created, is
     * swallowed. The state change comes before the player is stopped, so it is never skipped.
     */
    protected final void hideNotify() {
        try {
            buttonIndex = 0;
            // Leaving the screen during play moves to state 10, where paint shows the continue
            // image and stops calling game.update.
            if (state == 3) {
                state = 10;
            }
            if (state == 10) {
                state = 10;
            }
            if (state == 11) {
                state = 11;
            }
            players[0].stop();
        } catch (Exception ex) {
        }
    }

    /**
     * Loads every image and creates every game object. Each missing image becomes null through
     * loadImage instead of throwing.
     */
    private void loadImages() {

        highscoreImage = loadImage("/highscore.png");
        tapImage = loadImage("/tap.png");
        titleImage = loadImage("/gameneeti.jpg");
        splashImage = loadImage("/splash.jpg");
        selectImage = loadImage("/select.png");
        strikeImage = loadImage("/strike.png");
        spareImage = loadImage("/spare.png");
        gutterImage = loadImage("/gutter.png");
        // Seven star frames, star0 to star6; a particle's frame field must stay within 0..6 to
        // index this array.
        starImages = new Image[7];
        for (int i = 0; i < starImages.length; i++) {
            starImages[i] = loadImage("/star" + i + ".png");
        }
        scoreboardImage = loadImage("/scoreboard.png");
        scoreboardBottomImage = loadImage("/scoreboard1.png");
        // Three slots, of which only indexes 0 and 1 are filled here; paint draws those two as the
        // floor layers.
        floorImages = new Image[3];
        floorImages[0] = loadImage("/floor0.jpg");
        floorImages[1] = loadImage("/floor1.png");
        soundOffImage = loadImage("/soundoff.png");
        aboutImage = loadImage("/about.png");
        helpImage = loadImage("/help.png");
        scoreImage = loadImage("/score.png");
        continueImage = loadImage("/continu.png");
        pinboardImage = loadImage("/pinboardcolor.png");
        // Seventeen ball frames; paint clamps game.ballFrame to 16 before indexing.
        ballImages = new Image[17];
        for (int i = 0; i < ballImages.length; i++) {
            ballImages[i] = loadImage("/ball/" + i + ".png");
        }
        pinImage = loadImage("/pin/0.png");
        pinShadowImage = loadImage("/pin/shadow.png");
        exitImage = loadImage("/exit.png");
        backImage = loadImage("/back.png");
        pauseImage = loadImage("/pause.png");
        loadImage("/continue.png");
        // Ten pins laid out by resetPositions in rows of 4, 3, 2 and 1.
        pins = new Particle[10];
        for (int i = 0; i < pins.length; i++) {
            pins[i] = new Particle();
        }
        ball = new Motion();

        markers = new ArcTan[80];
        for (int i = 0; i < markers.length; i++) {
            markers[i] = new ArcTan();
        }
        particles = new Viewport[250];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Viewport();
        }
        leftMarker = new ArcTan();
        rightMarker = new ArcTan();
        sweeper = new ArcTan();

        pinFrames = new Image[16][5];
        scores = new int[35];
        frameMarks = new int[15];

        for (int i = 0; i < frameMarks.length; i++) {
            frameMarks[i] = 0;
        }
        // Pin fall frames come in pairs per row index. An even row above zero is the odd row's
        // image set turned 180 degrees, so row 14 turns the "h" images. If
        // the source image is missing, rotateImage throws, the exception is swallowed, and the
        // slot stays null.
        for (int i = 0; i < pinFrames.length; i++) {
            for (int j = 0; j < pinFrames[i].length; j++) {
                if (i == 0) {
                    pinFrames[i][j] = loadImage("/pin/a" + j + ".png");
                }
                if (i == 1) {
                    pinFrames[i][j] = loadImage("/pin/b" + j + ".png");
                }
                if (i == 2) {
                    Image image2 = loadImage("/pin/b" + j + ".png");
                    try {
                        pinFrames[i][j] = rotateImage(image2, 180);
                    } catch (Exception ex) {
                    }
                }
                if (i == 3) {
                    pinFrames[i][j] = loadImage("/pin/c" + j + ".png");
                }
                if (i == 4) {
                    try {
                        Image image3 = loadImage("/pin/c" + j + ".png");
                        pinFrames[i][j] = rotateImage(image3, 180);
                    } catch (Exception ex) {
                    }
                }
                if (i == 5) {
                    pinFrames[i][j] = loadImage("/pin/d" + j + ".png");
                }
                if (i == 6) {
                    try {
                        Image image4 = loadImage("/pin/d" + j + ".png");
                        pinFrames[i][j] = rotateImage(image4, 180);
                    } catch (Exception ex) {
                    }
                }
                if (i == 7) {
                    pinFrames[i][j] = loadImage("/pin/e" + j + ".png");
                }
                if (i == 8) {
                    try {
                        Image image5 = loadImage("/pin/e" + j + ".png");
                        pinFrames[i][j] = rotateImage(image5, 180);
                    } catch (Exception ex) {
                    }
                }
                if (i == 9) {
                    pinFrames[i][j] = loadImage("/pin/f" + j + ".png");
                }
                if (i == 10) {
                    try {
                        Image image6 = loadImage("/pin/f" + j + ".png");
                        pinFrames[i][j] = rotateImage(image6, 180);
                    } catch (Exception ex) {
                    }
                }
                if (i == 11) {
                    pinFrames[i][j] = loadImage("/pin/g" + j + ".png");
                }
                if (i == 12) {
                    try {
                        Image image7 = loadImage("/pin/g" + j + ".png");
                        pinFrames[i][j] = rotateImage(image7, 180);
                    } catch (Exception ex) {
                    }
                }
                if (i == 13) {
                    pinFrames[i][j] = loadImage("/pin/h" + j + ".png");
                }
                if (i == 14) {
                    Image image8 = loadImage("/pin/h" + j + ".png");
                    try {
                        pinFrames[i][j] = rotateImage(image8, 180);
                    } catch (Exception ex) {
                    }
                }
                if (i == 15) {
                    pinFrames[i][j] = loadImage("/pin/i" + j + ".png");
                }
            }
        }
        // Parking every particle at -10, -10 makes paint's x > -1 test fail, so no star is drawn
        // or moved until it is repositioned.
        for (int i = 0; i < particles.length; i++) {
            particles[i].setBounds(-10.0F, -10.0F, 0.0F, 0.0F, 0);
        }
        // Has to come last, because it writes scores, frameMarks, pins, ball and the three
        // markers, all created above.
        resetPositions();
    }


    /**
     * Any failure, such as a missing resource, gives null instead of an exception. Callers that
     * later draw or measure a null image then fail there.
     */
    private static Image loadImage(final String filename) {
        try {
            return Image.createImage(filename);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Empties the score table (-1), clears frameMarks and puts every pin, the ball and the markers
     * back at their starting screen fractions.
     */
    final void resetPositions() {
        for (int i = 0; i < scores.length; i++) {
            scores[i] = -1;
        }
        for (int i = 0; i < frameMarks.length; i++) {
            frameMarks[i] = 0;
        }
        // Pins 0-3 sit at y 0.44 with x 0.41, 0.474, 0.538, 0.602; pins 4-6 at y 0.452 with x
        // 0.44, 0.504, 0.568; pins 7-8 at y 0.462 with x 0.472, 0.542; pin 9 at y 0.48, x 0.505.
        // On a 480-wide screen pin 0 is drawn at x 196.
        for (int pinIndex = 0; pinIndex < pins.length; pinIndex++) {
            if (pinIndex < 4) {
                pins[pinIndex].reset(0.41F + (0.064F * pinIndex), 0.44F, 0.0F, 0.0F);

            } else if (pinIndex < 7) {
                pins[pinIndex].reset(0.44F + (0.064F * (pinIndex - 4)), 0.452F, 0.0F, 0.0F);

            } else if (pinIndex < 9) {
                pins[pinIndex].reset(0.472F + (0.07F * (pinIndex - 7)), 0.462F, 0.0F, 0.0F);

            } else {
                pins[pinIndex].reset(0.505F + (0.07F * (pinIndex - 9)), 0.48F, 0.0F, 0.0F);

            }
        }
        // The ball starts centred at 85 percent of the screen height, below the pins, since larger
        // y fractions are drawn lower.
        ball.reset(0.5D, 0.85F, 0.0D, 0.0D);

        leftMarker.init(0.05000001F, 0.35F, 0.0F, 0.0F, 0);
        rightMarker.init(0.95F, 0.35F, 0.0F, 0.0F, 0);
        // The sweeper starts at y fraction 3.0, far past the bottom edge, which lies at fraction
        // 1.
        sweeper.init(0.5F, 3.0F, 0.0F, 0.008F, 0);

    }

    /**
     * Drags are passed on with event code 1, as presses use 0 and releases 2, but only in play and
     * in state 12; every other state ignores them.
     */
    protected final void pointerDragged(int x, int y) {
        switch (state) {
            case 3: {
                scene.onTouch(1, x, y);
                break;
            }
            case 12: {
                scene.onTouchHelp(1, x, y);
                break;
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        switch (this.state) {
            // Any touch on the title screen builds the scene and skips to the menu. paint also makes
            // this switch on its next frame.
            case 1: {
                scene = new GameScene(this);
                state = 2;
                break;
            }
            // On the menu, a release confirms the button chosen by the earlier press, and only if
            // it still lies inside that button.
            case 2: {
                handleButton(2, x, y);

                break;
            }
            case 3: {
                scene.onTouch(2, x, y);
                return;
            }
            case 6: {
                scene.onTouchHighscore(2, x, y);
                break;
            }
            case 8:
            case 12: {
                scene.onTouchHelp(2, x, y);
                break;
            }
            case 10: {
                scene.onTouchPause(2, x, y);
                break;
            }
            case 11: {
                scene.onTouchScore(2, x, y);
                break;
            }
        }
    }

    /**
     * Presses mirror pointerReleased but pass event code 0, and state 1 likewise builds the scene
     * and jumps to the menu.
     */
    public final void pointerPressed(int x, int y) {
        switch (state) {
            case 1: {
                scene = new GameScene(this);
                state = 2;
                break;
            }
            case 2: {
                handleButton(0, x, y);
                break;
            }
            case 3: {
                scene.onTouch(0, x, y);
                break;
            }
            case 6: {
                scene.onTouchHighscore(0, x, y);
                break;
            }
            default: {
                break;
            }

            case 8:
            case 12: {
                scene.onTouchHelp(0, x, y);
                break;
            }

            case 10: {
                scene.onTouchPause(0, x, y);
                break;
            }

            case 11: {
                scene.onTouchScore(0, x, y);
                break;
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        getGameAction(keyCode);
    }

    protected final void keyPressed(int keyCode) {
        getGameAction(keyCode);
    }

    /**
     * Draws score as digit images centred at x, y, each next digit one slice width further right.
     * With top_or_bottom set, 10, 0 and 11 each draw one special slice (10, 11 and 12) instead of
     * digits. For example, 145 with 20-pixel slices places '1', '4' and '5' at x, x+20 and x+40. A
     * minus sign gives a negative index and is skipped by the range check.
     */
    final void drawScore(final Graphics graphics, final int score, final int x, final int y, final boolean top_or_bottom) {
        String scoreString = new StringBuffer().append(score).toString();
        float digitwidth = digitImages[0].getWidth();
        if (top_or_bottom) {
            if (score == 10) {
                graphics.drawImage(digitImages[10], x, y, Graphics.HCENTER | Graphics.VCENTER);

            } else if (score == 0) {
                graphics.drawImage(digitImages[11], x, y, Graphics.HCENTER | Graphics.VCENTER);

            } else if (score == 11) {
                graphics.drawImage(digitImages[12], x, y, Graphics.HCENTER | Graphics.VCENTER);

            } else {
                for (int j = 0; j < scoreString.length(); j++) {
                    int digit = scoreString.charAt(j) - '0';
                    if (digit >= 0 && digit < digitImages.length) {
                        graphics.drawImage(digitImages[digit], (int) (x + j * digitwidth), y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                return;
            }
        } else {
            for (int j = 0; j < scoreString.length(); j++) {
                int digit = scoreString.charAt(j) - '0';
                if (digit >= 0 && digit < digitImages.length) {
                    graphics.drawImage(digitImages[digit], (int) (x + j * digitwidth), y, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Cuts font.png into 13 equal-width vertical strips; strip i starts at i*W/13 in integer math.
     * With W 260 each strip is 20 wide, and strip 3 starts at 60. A missing font.png leaves
     * fontImage null, and getWidth then throws here without a catch, so construction fails.
     */
    private void loadFont() {
        digitImages = new Image[13];
        Image fontImage = loadImage("/font.png");
        for (int i = 0; i < digitImages.length; i++) {
            digitImages[i] = Image.createImage(fontImage, i * fontImage.getWidth() / digitImages.length, 0, fontImage.getWidth() / digitImages.length, fontImage.getHeight(), Sprite.TRANS_NONE);
        }
    }

    public final void paint(final Graphics graphics) {
        // The whole canvas is cleared to black each frame before the state's layers are drawn.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        switch (state) {
            case 1: {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(titleImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 2: {
                scene.drawMenu(graphics);
                break;
            }
            // Play and every overlay state share one back-to-front pass over the lane. The overlay
            // image for the current state is added near the end.
            case 3:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12: {
                GameScene game = scene;
                BowlingCanvas view = game.canvas;
                // Clamps the frame to 16, the last of the 17 ball images, so the index stays in
                // range.
                if (game.ballFrame > view.ballImages.length - 1) {
                    game.ballFrame = view.ballImages.length - 1;
                }
                // Pins that have fallen and have z below zero are drawn before the floor, so the
                // floor images cover them. For example, variant 17 with fallFrame 6 picks row 1,
                // column 0.
                for (int i = 0; i < view.pins.length; i++) {
                    if (view.pins[i].fallFrame > 0 && view.pins[i].z < 0.0F && view.state == 3) {
                        graphics.drawImage(view.pinFrames[view.pins[i].variant % view.pinFrames.length][(view.pins[i].fallFrame - 1) % 5],
                                (int) (view.pins[i].x * view.screenWidth), (int) (view.pins[i].y * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                // A ball with negative velocity is also drawn under the floor, which hides it.
                if (view.ball.velocity < 0.0) {
                    graphics.drawImage(view.ballImages[game.ballFrame], (int) (view.ball.x * view.screenWidth),
                            (int) (view.ball.y * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                }
                // The floor is anchored so that its bottom edge meets the bottom of the screen.
                graphics.drawImage(view.floorImages[0], 0, (int) view.screenHeight - view.floorImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                // A ball in the gutter is drawn between the two floor layers, so floorImages[1]
                // covers it.
                if (view.ball.inGutter) {
                    graphics.drawImage(view.ballImages[game.ballFrame], (int) (view.ball.x * view.screenWidth),
                            (int) (view.ball.y * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                }
                graphics.drawImage(view.floorImages[1], 15, (int) view.screenHeight - view.floorImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
                // tick moves on only on frames where game.timer is a multiple of 3.
                if (game.timer % 3 == 0) {
                    game.tick++;
                }
                // First pin pass. A fallen pin resting at z <= 0 with hitState and bounceState
                // both 0 steps its variant every frame, cycling through pinFrames rows. A standing
                // pin gets a shadow one pinImage height lower. The shadow is drawn only while
                // sweeper mode is neither 2 nor 6 and particle 0 is off-screen: x below -5 or
                // beyond width + 20.
                for (int i = 0; i < view.pins.length; i++) {
                    if (view.pins[i].fallFrame > 0) {
                        if (view.pins[i].hitState == 0 && view.pins[i].z <= 0.0F && view.pins[i].bounceState == 0) {
                            view.pins[i].variant++;
                        }
                    } else if (view.sweeper.mode != 2 && view.sweeper.mode != 6
                            && (view.particles[0].x < -5.0F || view.particles[0].x > view.screenWidth + 20.0F)) {
                        graphics.drawImage(view.pinShadowImage, (int) (view.pins[i].x * view.screenWidth),
                                (int) (view.pins[i].y * view.screenHeight) + view.pinImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                // Second pin pass, drawn above the shadows. Fallen pins at z <= 0 with hitState 0
                // use their fall frame and appear only in play; standing pins use pinImage in
                // every shared state.
                for (int i = 0; i < view.pins.length; i++) {
                    if (view.pins[i].fallFrame > 0) {
                        if (view.pins[i].hitState == 0 && view.pins[i].z <= 0.0F && view.state == 3) {
                            graphics.drawImage(view.pinFrames[view.pins[i].variant % view.pinFrames.length][(view.pins[i].fallFrame - 1) % 5],
                                    (int) (view.pins[i].x * view.screenWidth), (int) (view.pins[i].y * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else {
                        // A star exactly at mid-width is moved to -10 before the pins are drawn.
                        if (view.particles[0].x == view.screenWidth / 2.0F) {
                            view.particles[0].x = -10.0F;
                        }
                        graphics.drawImage(view.pinImage, (int) (view.pins[i].x * view.screenWidth),
                                (int) (view.pins[i].y * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                graphics.drawImage(view.scoreboardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The lower scoreboard strip is anchored to the bottom edge, like the floor.
                graphics.drawImage(view.scoreboardBottomImage, 0, (int) view.screenHeight - view.scoreboardBottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                // marks each knocked-down pin on the scoreboard's pin diagram
                for (int i = 0; i < view.pins.length; i++) {
                    if (view.pins[i].fallFrame == 0) {
                        // Fixed fractions place the marks in four rows at y 0.022, 0.038, 0.0515
                        // and 0.068, matching the 4-3-2-1 pin layout. On 480 by 800, pin 0 lands
                        // at 209, 17.
                        switch (i) {
                            case 0:
                                graphics.drawImage(view.pinboardImage, (int) (0.437F * view.screenWidth), (int) (0.022F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 1:
                                graphics.drawImage(view.pinboardImage, (int) (0.4815F * view.screenWidth), (int) (0.022F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 2:
                                graphics.drawImage(view.pinboardImage, (int) (0.521F * view.screenWidth), (int) (0.022F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 3:
                                graphics.drawImage(view.pinboardImage, (int) (0.565F * view.screenWidth), (int) (0.022F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 4:
                                graphics.drawImage(view.pinboardImage, (int) (0.4595F * view.screenWidth), (int) (0.038F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 5:
                                graphics.drawImage(view.pinboardImage, (int) (view.screenWidth / 2.0F - 1.0F), (int) (0.038F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 6:
                                graphics.drawImage(view.pinboardImage, (int) (0.5475F * view.screenWidth), (int) (0.038F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 7:
                                graphics.drawImage(view.pinboardImage, (int) (0.48F * view.screenWidth), (int) (0.0515F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 8:
                                graphics.drawImage(view.pinboardImage, (int) (0.525F * view.screenWidth), (int) (0.0515F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 9:
                                graphics.drawImage(view.pinboardImage, (int) (view.screenWidth / 2.0F) - 1, (int) (0.068F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // A ball rolling forward or at rest, and not in the gutter, is drawn above the
                // pins. A ball at rest always shows frame 0.
                if (view.ball.velocity >= 0.0 && !view.ball.inGutter) {
                    if (view.ball.velocity != 0.0) {
                        if (game.ballFrame >= view.ballImages.length - 1) {
                            game.ballFrame = view.ballImages.length - 1;
                        }
                        graphics.drawImage(view.ballImages[game.ballFrame], (int) (view.ball.x * view.screenWidth),
                                (int) (view.ball.y * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(view.ballImages[0], (int) (view.ball.x * view.screenWidth),
                                (int) (view.ball.y * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                // Lays out the score rows. Slots 0-9 start at x 10 and 10-19 at half width, 24
                // pixels apart and 30 above the bottom. Slots 21-30 sit 45 apart, 10 above the
                // bottom, shifted left by digits * slice width / 13. For example, 120 with
                // 26-pixel slices shifts left by 3 * 26 / 13 = 6.
                for (int i = 0; i < 10; i++) {
                    if (view.scores[i] >= 0) {
                        view.drawScore(graphics, view.scores[i], 10 + i * 24, (int) view.screenHeight - 30, true);
                    }
                    if (view.scores[i + 10] >= 0) {
                        view.drawScore(graphics, view.scores[i + 10], (int) view.screenWidth / 2 + i * 24,
                                (int) view.screenHeight - 30, true);
                    }
                    if (view.scores[i + 21] >= 0) {
                        int offset = new StringBuffer().append(view.scores[i + 21]).toString().length()
                                * view.digitImages[0].getWidth() / 13;
                        view.drawScore(graphics, view.scores[i + 21], 18 + i * 45 - offset, (int) view.screenHeight - 10, false);
                    }
                }
                // Slot 20 is drawn 12 pixels from the right edge, on the same line as the two
                // upper rows.
                if (view.scores[20] >= 0) {
                    view.drawScore(graphics, view.scores[20], (int) (view.screenWidth - 12.0F), (int) (view.screenHeight - 30.0F), true);
                }
                // Strike takes precedence over spare. Either banner shows only while game.timer is
                // below 30, and fade grows by 0.05 per frame until it is no longer below 1.
                if (game.strike && game.timer < 30) {
                    if (game.fade < 1.0F) {
                        game.fade += 0.05F;
                    }
                    graphics.drawImage(view.strikeImage, (int) (view.screenWidth / 2.0F), (int) (view.screenHeight / 2.0F), Graphics.HCENTER | Graphics.VCENTER);
                } else if (game.spare && game.timer < 30) {
                    if (game.fade < 1.0F) {
                        game.fade += 0.05F;
                    }
                    graphics.drawImage(view.spareImage, (int) (view.screenWidth / 2.0F), (int) (view.screenHeight / 2.0F), Graphics.HCENTER | Graphics.VCENTER);
                }
                // The gutter banner is checked on its own, so it can be drawn over a strike or
                // spare banner.
                if (view.ball.inGutter) {
                    if (game.fade < 1.0F) {
                        game.fade += 0.05F;
                    }
                    graphics.drawImage(view.gutterImage, (int) (view.screenWidth / 2.0F), (int) (view.screenHeight / 2.0F), Graphics.HCENTER | Graphics.VCENTER);
                }
                // While paused, paint itself advances game.timer each frame and tick on every
                // tenth timer value; update is not called in this state.
                if (view.state == 10) {
                    if (game.timer % 10 == 0) {
                        game.tick++;
                    }
                    graphics.drawImage(view.continueImage, (int) (view.screenWidth / 2.0F), (int) (0.75F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                    game.timer++;
                } else {
                    // Outside the pause state the back button is always drawn 50 pixels above the
                    // bottom-right corner. The pause button goes at bottom-left, except in state
                    // 12.
                    if (view.state != 12) {
                        graphics.drawImage(view.pauseImage, view.pauseImage.getWidth() / 2,
                                (int) (view.screenHeight - view.pauseImage.getHeight() / 2) - 50, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    graphics.drawImage(view.backImage, (int) (view.screenWidth - view.backImage.getWidth() / 2),
                            (int) (view.screenHeight - view.backImage.getHeight() / 2) - 50, Graphics.HCENTER | Graphics.VCENTER);
                }
                // Each overlay state stops the music on every frame it is shown. startMusic
                // restarts it only once state 3 returns.
                if (view.state == 12) {
                    view.stopMusic(0);
                    graphics.drawImage(view.aboutImage, 0, (int) (view.screenHeight - view.aboutImage.getHeight()), Graphics.TOP | Graphics.LEFT);
                    view.stopMusic(0);
                }
                if (view.state == 8) {
                    graphics.drawImage(view.helpImage, 0, (int) (view.screenHeight - view.helpImage.getHeight()), Graphics.TOP | Graphics.LEFT);
                    view.stopMusic(0);
                }
                if (view.state == 11) {
                    view.stopMusic(0);
                    graphics.drawImage(view.scoreImage, 120, (int) (view.screenHeight - view.scoreImage.getHeight()), Graphics.TOP | Graphics.LEFT);
                    // The score overlay shows slot 30, and the high score overlay below shows
                    // totalScore. Both are drawn 50 pixels right of centre and 58 above the
                    // bottom.
                    view.drawScore(graphics, view.scores[30], (int) (view.screenWidth / 2.0F) + 50, (int) view.screenHeight - 58, false);
                }
                if (view.state == 6) {
                    view.stopMusic(0);
                    graphics.drawImage(view.highscoreImage, 120, (int) (view.screenHeight - view.highscoreImage.getHeight()), Graphics.TOP | Graphics.LEFT);
                    view.drawScore(graphics, view.totalScore, (int) (view.screenWidth / 2.0F) + 50, (int) view.screenHeight - 58, false);
                }
                // The sound-off icon uses the same spot as the buttonIndex 3 highlight.
                if (!view.soundOn) {
                    graphics.drawImage(view.soundOffImage, (int) (view.screenWidth - view.selectImage.getWidth()) - 60, 30, Graphics.HCENTER | Graphics.VCENTER);
                }
                // Highlight positions by buttonIndex. Values 8, 9 and 10 share the lower-right
                // spot, and any value without a case draws nothing.
                switch (view.buttonIndex) {
                    case 1:
                        graphics.drawImage(view.selectImage, (int) (view.screenWidth / 8.0F) - 10, 30, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 2:
                        graphics.drawImage(view.selectImage, (int) view.screenWidth / 4 + 5, 30, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 3:
                        graphics.drawImage(view.selectImage, (int) (view.screenWidth - view.selectImage.getWidth()) - 60, 30, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 4:
                        graphics.drawImage(view.selectImage, (int) view.screenWidth - view.selectImage.getWidth() / 2 + 5, 30, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 7:
                        graphics.drawImage(view.selectImage, (int) (0.925F * view.screenWidth), (int) (0.335F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 8:
                        graphics.drawImage(view.selectImage, (int) (0.95F * view.screenWidth), (int) (0.95F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 9:
                        graphics.drawImage(view.selectImage, (int) (0.95F * view.screenWidth), (int) (0.95F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 10:
                        graphics.drawImage(view.selectImage, (int) (0.95F * view.screenWidth), (int) (0.95F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 11:
                        graphics.drawImage(view.selectImage, (int) (0.875F * view.screenWidth), (int) (0.825F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 12:
                        graphics.drawImage(view.selectImage, (int) (0.675F * view.screenWidth), (int) (0.95F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 13:
                        graphics.drawImage(view.selectImage, (int) (0.325F * view.screenWidth), (int) (0.95F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 16:
                        graphics.drawImage(view.selectImage, (int) (view.screenWidth / 2.0F), (int) (0.75F * view.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    default:
                        break;
                }
                for (int i = 0; i < view.particles.length; i++) {
                    Viewport particle = view.particles[i];
                    // The particle's frame must be within 0..6 or this lookup throws.
                    Image image = view.starImages[view.particles[i].frame];
                    // A particle counts as live only inside -1 .. width+50 and -1 .. height+50,
                    // using the width and height stored on the particle itself.
                    if (particle.x > -1.0F && particle.x < particle.width + 50 && particle.y > -1.0F && particle.y < particle.height + 50) {
                        // a star that has passed the middle of the screen is parked off-screen
                        if (particle.x > particle.width / 2 && particle.dx > 0.0F) {
                            particle.dy = -10.0F;
                            particle.dx = -10.0F;
                            particle.y = -10.0F;
                            particle.x = -10.0F;
                        }
                        if (particle.x < particle.width / 2 && particle.dx < 0.0F) {
                            particle.dy = -10.0F;
                            particle.dx = -10.0F;
                            particle.y = -10.0F;
                            particle.x = -10.0F;
                        }
                        // The move comes after the parking check, so a parked star goes from -10
                        // to -20 and fails the x > -1 test on the next frame.
                        particle.x += particle.dx;
                        particle.y += particle.dy;
                        if (particle.dx != 0.0F) {
                            graphics.drawImage(image, (int) particle.x, (int) particle.y, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
                // Drawn after every other layer, so the scene's overlay sits on top.
                game.drawOverlay(graphics);
                // Only live play restarts the music and advances the game, so every overlay state
                // freezes the simulation.
                if (view.state == 3) {
                    view.startMusic(0);
                    game.update();
                }
                break;
            }
        }
        // Paces the loop. The title frame sleeps 50 ms, the first frame after it 1500 ms, and
        // every later frame 20 ms.
        try {
            if (state == 1) {
                Thread.sleep(50L);
                // The scene is created here, on the first painted frame, unless a touch on the
                // title screen has already created it and left state 1.
                scene = new GameScene(this);
                state = 2;
                splashTimer = 0;
            } else if (splashTimer == 0) {
                Thread.sleep(1500L);
                splashTimer = 1;
            } else {
                Thread.sleep(20L);
            }
        } catch (InterruptedException e) {
        }
        // Requesting the next frame from inside paint is what keeps the animation running; nothing
        // else schedules frames.
        repaint();
    }

    /**
     * Only starts the loop with one repaint request; every later frame comes from paint's own
     * repaint.
     */
    public final void run() {
        try {
            Thread.sleep(0L);
            repaint();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Menu button logic for a press (0) or a release (2). A press clears the highlight, then
     * hit-tests the tap button at the bottom-right corner (1) and the exit area near the top-right
     * (2). The later test wins if both match, and the cursor moves only when the index changes.
     * Returns false only when a second exit release is ignored; the pointer handlers discard the
     * result.
     */
    private boolean handleButton(final int buttonState, final int x, final int y) {
        int oldButtonIndex = buttonIndex;
        if (buttonState == 0) {
            buttonIndex = 0;
            // For example, a 100 by 60 tap image on 480 by 800 gives a box starting at 380, 740,
            // and the cursor is placed at 430, 740.
            if (GameScene.hitTest(screenWidth - tapImage.getWidth(), screenHeight - tapImage.getHeight(), tapImage.getWidth(), tapImage.getHeight(), x, y, 5.0F)) {
                buttonIndex = 1;
                if (oldButtonIndex != buttonIndex) {
                    scene.setCursor(screenWidth - tapImage.getWidth() / 2, screenHeight - tapImage.getHeight());
                }

            }

            if (GameScene.hitTest(screenWidth - exitImage.getWidth(), exitImage.getHeight(), selectImage.getWidth(), selectImage.getHeight(), x, y, 5.0F)) {
                buttonIndex = 2;
                if (oldButtonIndex != buttonIndex) {
                    scene.setCursor(screenWidth - exitImage.getWidth(), exitImage.getHeight());
                }
            }
        }
        if (buttonState == 2) {
            // A release acts only on the button the press selected, and only if the release point
            // passes the same hit test again.
            switch (buttonIndex) {
                case 1: {
                    if (GameScene.hitTest(screenWidth - tapImage.getWidth(), screenHeight - tapImage.getHeight(), tapImage.getWidth(), tapImage.getHeight(), x, y, 5.0F)) {
                        // Starting a game resets the lane and scores, clears the scene's roll
                        // counters and strike and spare flags, and enters play.
                        resetPositions();
                        scene.released = false;
                        scene.strike = false;
                        scene.rolls = 0;
                        scene.bonus = 0;
                        scene.pinsDown = 0;
                        scene.spare = false;
                        state = 3;
                    }
                    break;
                }
                case 2: {
                    if (GameScene.hitTest(screenWidth - exitImage.getWidth(), exitImage.getHeight(), selectImage.getWidth(), selectImage.getHeight(), x, y, 5.0F)) {
                        vservMidlet = midlet;
                        if (isEndInstanceRunning) {
                            return false;
                        }
                        isEndInstanceRunning = true;

                        // Filled with string key/value pairs, then passed with the MIDlet to the
                        // end handler's constructor before showAtEnd is called.
                        configHashTable = new Hashtable();

                        configHashTable.put("staticAdOnlyOnFailure", "false");
                        configHashTable.put("viewMandatory", "true");
                        configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        configHashTable.put("showAt", "both");
                        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        configHashTable.put("staticAdPosition", "0");
                        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        configHashTable.put("showAds", "true");

                        new VservManager(vservMidlet, configHashTable).showAtEnd();
                    }
                    break;
                }
            }
            // Any release clears the highlight, whether or not it landed on the button.
            buttonIndex = 0;
        }

        return true;
    }

    public final void startMusic(int voices) {
        try {
            // Music runs only with sound on and only during play.
            if (soundOn && state == 3) {
                // A player that is not in the STARTED state (400) is closed and rebuilt from the
                // resource before it is started. This also covers a player that was closed or never
                // realized. paint calls this every frame in state 3, so the check runs each frame.
                if (players[0].getState() != Player.STARTED) {
                    players[0].close();
                    players[0] = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                }
                players[0].start();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Any exception is swallowed, including a null players[0]; paint calls this on every overlay
     * frame.
     */
    public final void stopMusic(int voices) {
        try {
            players[0].stop();
        } catch (Exception ex) {

        }
    }

    /**
     * Reads record IDs 1 up to the record count, growing the buffer to fit the largest record, and
     * parses each record as decimal text, so the last readable record wins. For example, one
     * record "145" has size 3 and gives 145. An exception, from a bad parse, a missing ID or a
     * null rs, ends the loop. The method then returns whatever highScore already held, which is
     * the previous call's value or 0 on the first call.
     */
    private int loadHighScore() {
        byte[] bytes;
        try {
            bytes = new byte[5];
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                if (rs.getRecordSize(i) > bytes.length) {
                    bytes = new byte[rs.getRecordSize(i)];
                }
                int size = rs.getRecord(i, bytes, 0);
                highScore = Integer.parseInt(new String(bytes, 0, size));
            }
        } catch (Exception ex) {
        }
        return highScore;
    }

    public final void saveScore(final String s) {
        // A string that is not a plain integer throws NumberFormatException, which is not caught
        // here.
        int cScore = Integer.parseInt(s);
        // Only a score above the stored one is written. The store is closed, deleted and opened
        // again empty first, so at most one record exists when it is read back.
        if (cScore > loadHighScore()) {
            // listRecordStores returns null when the MIDlet owns no stores; in that case the store
            // is not rebuilt before writing.
            if (RecordStore.listRecordStores() != null) {
                try {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore("DomeSkullBowling");
                    rs = RecordStore.openRecordStore("DomeSkullBowling", true);
                } catch (Exception ex) {
                }
            }
            // The score is written as its decimal text, the form loadHighScore parses. For
            // example, with 145 stored, "150" replaces it and "120" writes nothing.
            String score = new StringBuffer().append(cScore).toString();
            byte[] scoreBytes = score.getBytes();
            try {
                rs.addRecord(scoreBytes, 0, scoreBytes.length);
            } catch (Exception ex) {
            }
        }
    }

    // Reverses the pixel order, which turns the image by 180 degrees.
    private static Image rotateImage(Image img, int nrRotationDeg) {
        // Works on one row at a time, using a buffer only one row wide to read the pixels.
        int w = img.getWidth();
        int h = img.getHeight();
        int total = w * h;

        int[] oldRgb = new int[w];
        int[] newRgb = new int[total];

        for (int y = 0; y < h; y++) {
            img.getRGB(oldRgb, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                // Pixel (x, y) goes to index total-(y*w+x)-1, which is (w-1-x, h-1-y). For
                // example, with w 4 and h 3, pixel (1, 0) lands at index 10, which is column 2 of
                // row 2.
                newRgb[total - (y * w + x) - 1] = oldRgb[x];
            }
        }
        // Passing true keeps each pixel's alpha, so transparent pin edges stay transparent.
        return Image.createRGBImage(newRgb, w, h, true);
    }
}
