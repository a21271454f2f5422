/*
 * Runs the play of a bowling game on a shared canvas: it turns touches into button presses or
 * swipes, moves the ball, pins and sweeper bar each frame, and scores each roll. Ball, pins,
 * sweeper, swipe markers, scores, screen state and button highlight all live on the canvas and are
 * read and written here directly. A swipe calls throwBall; then each update rolls the ball until
 * it passes the lane top, slides knocked pins, and once they rest calls endRoll, which scores the
 * roll and starts the sweeper. moveSweeper clears or reracks the pins and finally clears released,
 * which allows the next swipe. Positions are screen fractions; speeds and reach distances are
 * pixels.
 */
package game.bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

    // Speeds are in pixels a frame; heights are fractions of the screen height.
    private static final float MIN_SWIPE = 30.0F;
    /**
     * A swipe's length divided by 12 is clamped into this range: a 120-pixel swipe throws at 10,
     * one of 60 at 6, one of 240 at 16.
     */
    private static final double MIN_SPEED = 6.0;
    private static final double MAX_SPEED = 16.0;
    /**
     * The bar moves SWEEP_STEP a frame between SWEEP_TOP and SWEEP_DECK, so each way takes about
     * (0.47 - 0.35) / 0.008 = 15 frames.
     */
    private static final float SWEEP_TOP = 0.35F;
    private static final float SWEEP_DECK = 0.47F;
    private static final float SWEEP_STEP = 0.008F;
    BowlingCanvas canvas;
    /**
     * True from an accepted swipe until the sweeper finishes; while true, a press starts no swipe
     * and update moves the scene.
     */
    boolean released;
    boolean strike;
    boolean spare;
    /**
     * Rolls scored so far in this game, which is also the next free index of knocked.
     */
    int rolls;
    /**
     * Extra rolls still owed in the tenth frame.
     */
    int bonus;
    /**
     * Pins knocked from the current rack, summed over its rolls and zeroed when the pins are
     * racked again.
     */
    int pinsDown;
    int ballFrame;
    /**
     * Counts update calls; a strike or spare mark sets it back to 0.
     */
    int timer;
    int tick;
    float fade;
    private float cursorX;
    private float cursorY;
    private int markerCount;
    /**
     * Shared counter: first the settle wait before a roll ends, then the bar's pause on the deck;
     * endRoll zeroes it between the two.
     */
    private int waitFrames;
    /**
     * Set by scoreRoll when the next roll needs ten fresh pins, so the sweeper goes on from
     * clearing into racking.
     */
    private boolean rerack;
    /**
     * Pins knocked by each roll in order; 21 is the most rolls a game can take, two in each of
     * nine frames and three in the tenth.
     */
    private int[] knocked = new int[21];
    private float[] homeX;
    private float[] homeY;

    public GameScene(final BowlingCanvas canvas) {
        this.canvas = canvas;
        // The canvas has just racked the pins, so their places are kept for every new rack.
        homeX = new float[canvas.pins.length];
        homeY = new float[canvas.pins.length];
        for (int i = 0; i < canvas.pins.length; i++) {
            homeX[i] = canvas.pins[i].x;
            homeY[i] = canvas.pins[i].y;
        }
    }

    /**
     * True when the point lies in the w by h box at x, y grown by margin on every side; the edges
     * count as inside.
     */
    static boolean hitTest(final float x, final float y, final float w, final float h, final float px, final float py,
            final float margin) {
        return px >= x - margin && px <= x + w + margin && py >= y - margin && py <= y + h + margin;
    }

    final void setCursor(final float x, final float y) {
        cursorX = x;
        cursorY = y;
    }

    /**
     * The tap image goes in the bottom-right corner and the exit image at the right edge, one
     * image height down; the select image marks the cursor only while a button is lit.
     */
    final void drawMenu(final Graphics graphics) {
        BowlingCanvas view = canvas;
        graphics.drawImage(view.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(view.tapImage, (int) view.screenWidth - view.tapImage.getWidth(),
                (int) view.screenHeight - view.tapImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(view.exitImage, (int) view.screenWidth - view.exitImage.getWidth(), view.exitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        if (view.buttonIndex != 0) {
            graphics.drawImage(view.selectImage, (int) cursorX, (int) cursorY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the swipe so far as a white line through its markers and, while the sweeper runs, the
     * bar as a grey box as wide as the lane.
     */
    final void drawOverlay(final Graphics graphics) {
        BowlingCanvas view = canvas;
        graphics.setColor(255, 255, 255);
        for (int i = 1; i < markerCount; i++) {
            graphics.drawLine((int) view.markers[i - 1].x, (int) view.markers[i - 1].y, (int) view.markers[i].x,
                    (int) view.markers[i].y);
        }
        if (view.sweeper.mode != 0) {
            graphics.setColor(96, 96, 96);
            graphics.fillRect(15, (int) (view.sweeper.y * view.screenHeight), view.floorImages[1].getWidth(),
                    (int) (view.sweeper.height * view.screenHeight));
        }
    }

    // The in-game button under the point: the highlights that paint draws, then pause and back.
    private int gameButton(final int x, final int y) {
        BowlingCanvas view = canvas;
        int selectWidth = view.selectImage.getWidth();
        // Buttons 1 to 4 are select-image boxes centred 30 pixels down; on a 480-wide screen the
        // first two are centred at x 50 and 125. The first box holding the point wins.
        if (onSelect(view.screenWidth / 8.0F - 10, 30, x, y)) {
            return 1;
        }
        if (onSelect((int) view.screenWidth / 4 + 5, 30, x, y)) {
            return 2;
        }
        if (onSelect(view.screenWidth - selectWidth - 60, 30, x, y)) {
            return 3;
        }
        if (onSelect(view.screenWidth - selectWidth / 2 + 5, 30, x, y)) {
            return 4;
        }
        // Pause sits at the bottom left and back at the bottom right, each raised 50 pixels, with
        // 5 pixels of slack.
        if (hitTest(0, view.screenHeight - view.pauseImage.getHeight() - 50, view.pauseImage.getWidth(),
                view.pauseImage.getHeight(), x, y, 5.0F)) {
            return 5;
        }
        if (hitTest(view.screenWidth - view.backImage.getWidth(), view.screenHeight - view.backImage.getHeight() - 50,
                view.backImage.getWidth(), view.backImage.getHeight(), x, y, 5.0F)) {
            return 6;
        }
        return 0;
    }

    private boolean onSelect(final float centreX, final float centreY, final int x, final int y) {
        Image select = canvas.selectImage;
        return hitTest(centreX - select.getWidth() / 2, centreY - select.getHeight() / 2, select.getWidth(),
                select.getHeight(), x, y, 5.0F);
    }

    /**
     * State 0 starts a touch, 1 moves it, any other value ends it. A press lights a button or,
     * with no ball rolling, starts a swipe; a release acts only on the button the touch began on,
     * or throws.
     */
    final void onTouch(final int buttonState, final int x, final int y) {
        BowlingCanvas view = canvas;
        if (buttonState == 0) {
            view.buttonIndex = gameButton(x, y);
            markerCount = 0;
            if (view.buttonIndex == 0 && !released) {
                addMarker(x, y);
            }
        } else if (buttonState == 1) {
            // A drag only extends a swipe that began off every button while no ball was rolling;
            // otherwise markerCount stays 0.
            if (markerCount > 0) {
                addMarker(x, y);
            }
        } else {
            if (view.buttonIndex != 0 && gameButton(x, y) == view.buttonIndex) {
                switch (view.buttonIndex) {
                    case 1:
                        view.state = 8;
                        break;
                    case 2:
                        view.state = 6;
                        break;
                    case 3:
                        view.soundOn = !view.soundOn;
                        view.stopMusic(0);
                        break;
                    case 4:
                        view.state = 12;
                        break;
                    case 5:
                        view.stopMusic(0);
                        view.state = 10;
                        break;
                    default:
                        view.stopMusic(0);
                        view.state = 2;
                        break;
                }
            } else if (view.buttonIndex == 0 && markerCount > 0) {
                // The throw uses the whole press-to-release vector; the middle markers only draw
                // the line.
                throwBall(x - view.markers[0].x, y - view.markers[0].y);
            }
            view.buttonIndex = 0;
            markerCount = 0;
        }
    }

    /**
     * The button sits at 95% of width and height, (456, 760) on 480 by 800; it lights as 8 in
     * state 8 and as 10 otherwise.
     */
    final void onTouchHelp(final int buttonState, final int x, final int y) {
        onScreenButton(buttonState, canvas.state == 8 ? 8 : 10,
                onSelect(0.95F * canvas.screenWidth, 0.95F * canvas.screenHeight, x, y), 3);
    }

    final void onTouchHighscore(final int buttonState, final int x, final int y) {
        onScreenButton(buttonState, 9, onSelect(0.95F * canvas.screenWidth, 0.95F * canvas.screenHeight, x, y), 3);
    }

    /**
     * The continue image is centred across at three quarters of the height, (240, 600) on 480 by
     * 800.
     */
    final void onTouchPause(final int buttonState, final int x, final int y) {
        Image image = canvas.continueImage;
        onScreenButton(buttonState, 16, hitTest(canvas.screenWidth / 2.0F - image.getWidth() / 2,
                0.75F * canvas.screenHeight - image.getHeight() / 2, image.getWidth(), image.getHeight(), x, y, 5.0F), 3);
    }

    final void onTouchScore(final int buttonState, final int x, final int y) {
        onScreenButton(buttonState, 12, onSelect(0.675F * canvas.screenWidth, 0.95F * canvas.screenHeight, x, y), 2);
    }

    // A press or drag highlights the screen's one button; a release on it goes to nextState.
    private void onScreenButton(final int buttonState, final int index, final boolean inside, final int nextState) {
        // Any value but 2 is a press or drag: sliding off the button clears the highlight and
        // sliding onto it lights it.
        if (buttonState != 2) {
            canvas.buttonIndex = inside ? index : 0;
            return;
        }
        // A release changes state only when the button was lit and the release point is on it.
        if (canvas.buttonIndex == index && inside) {
            canvas.state = nextState;
        }
        canvas.buttonIndex = 0;
    }

    /**
     * Reinitialises the next canvas marker; points past the marker array's length are dropped.
     */
    private void addMarker(final int x, final int y) {
        if (markerCount < canvas.markers.length) {
            canvas.markers[markerCount++].init(x, y, 0.0F, 0.0F, 0);
        }
    }

    // Only a swipe that goes up more than sideways throws; its slope aims the ball, its length sets the speed.
    private void throwBall(final float dx, final float dy) {
        // Screen y grows downward, so an upward swipe has negative dy; it must rise at least 30
        // pixels, steeper than 45 degrees. (100, 600) to (300, 580) has dy -20 and throws nothing.
        if (dy > -MIN_SWIPE || Math.abs(dx) >= -dy) {
            return;
        }
        Motion ball = canvas.ball;
        // The heading comes from ArcTan.atan of the sideways-to-upward ratio; its sin and cos give
        // a unit direction up the screen.
        double heading = ArcTan.atan(dx / -dy);
        // From (240, 720) to (370, 580): dx 130, dy -140, length about 191, speed about 15.9.
        ball.velocity = Math.min(MAX_SPEED, Math.max(MIN_SPEED, Math.sqrt(dx * dx + dy * dy) / 12.0));
        ball.vx = Math.sin(heading);
        ball.vy = -Math.cos(heading);
        released = true;
        strike = false;
        spare = false;
        waitFrames = 0;
    }

    /**
     * A thrown ball has positive velocity; rollBall makes it negative past the lane top, marking
     * the roll done. Then, with the sweeper idle, the roll ends only once every fallen pin has
     * stopped and 21 such frames have been counted.
     */
    final void update() {
        // Runs even with no ball thrown; movePins paces the fall animation by it.
        timer++;
        if (!released) {
            return;
        }
        BowlingCanvas view = canvas;
        Motion ball = view.ball;
        if (ball.velocity > 0.0) {
            rollBall();
        }
        movePins();
        if (view.sweeper.mode != 0) {
            moveSweeper();
        } else if (ball.velocity < 0.0 && pinsAtRest() && ++waitFrames > 20) {
            endRoll();
        }
    }

    private void rollBall() {
        BowlingCanvas view = canvas;
        Motion ball = view.ball;
        // The lane runs from 15 pixels to 15 plus the width of floor image 1.
        float left = 15.0F / view.screenWidth;
        float right = (15.0F + view.floorImages[1].getWidth()) / view.screenWidth;
        ball.x += ball.vx * ball.velocity / view.screenWidth;
        ball.y += ball.vy * ball.velocity / view.screenHeight;
        ballFrame = tick % view.ballImages.length;
        if (!ball.inGutter && (ball.x < left || ball.x > right)) {
            // Off the lane the ball drops into the middle of the gutter and rolls straight on.
            ball.inGutter = true;
            ball.x = ball.x < left ? left / 2 : (right + 1.0F) / 2;
            ball.vx = 0.0;
            ball.vy = -1.0;
        }
        // Past the lane top the negative velocity keeps update from calling rollBall again and
        // lets it end the roll.
        if (ball.y < laneTop()) {
            ball.velocity = -ball.velocity;
            return;
        }
        // A gutter ball hits nothing. Each standing pin within 20 pixels across and 14 down is
        // knocked and costs 5% of speed, never below 6: 10 goes to 9.5, then 9.025.
        for (int i = 0; !ball.inGutter && i < view.pins.length; i++) {
            if (view.pins[i].fallFrame == 0 && near(view.pins[i], ball.x * view.screenWidth, ball.y * view.screenHeight, 20, 14)) {
                knock(view.pins[i], (float) (ball.x * view.screenWidth), (float) (ball.y * view.screenHeight), ball.velocity);
                ball.velocity = Math.max(MIN_SPEED, ball.velocity * 0.95);
            }
        }
    }

    /**
     * The screen fraction one floor-image-1 height above the bottom edge; ball and pins above it
     * have left the deck.
     */
    private float laneTop() {
        return 1.0F - canvas.floorImages[1].getHeight() / canvas.screenHeight;
    }

    private boolean near(final Particle pin, final double x, final double y, final int reachX, final int reachY) {
        return Math.abs(pin.x * canvas.screenWidth - x) < reachX && Math.abs(pin.y * canvas.screenHeight - y) < reachY;
    }

    // The pin falls away from what hit it; the side it was hit from picks its fall row.
    private void knock(final Particle pin, final float fromX, final float fromY, final double speed) {
        float dx = pin.x * canvas.screenWidth - fromX;
        float dy = pin.y * canvas.screenHeight - fromY;
        // The 0.001 keeps the division finite when the hitter sits exactly on the pin.
        float length = (float) Math.sqrt(dx * dx + dy * dy) + 0.001F;
        pin.fallFrame = 1;
        pin.z = 0.0F;
        pin.bounceState = 1;
        pin.variant = dx > 4.0F ? 1 : (dx < -4.0F ? 2 : 0);
        // The pin takes 40% of the hitter's speed straight away from it: a ball at 10 directly
        // below sends it up at 4 pixels a frame.
        pin.vx = (float) (dx / length * speed * 0.4);
        pin.vy = (float) (dy / length * speed * 0.4);
    }

    /**
     * Pins knocked in this pass by a sliding pin may themselves move later in the same pass.
     */
    private void movePins() {
        BowlingCanvas view = canvas;
        for (int i = 0; i < view.pins.length; i++) {
            Particle pin = view.pins[i];
            // The fall animation steps once every third frame, from 1 up to 5, even after the pin
            // stops sliding.
            if (pin.fallFrame > 0 && pin.fallFrame < 5 && timer % 3 == 0) {
                pin.fallFrame++;
            }
            if (pin.fallFrame == 0 || pin.bounceState == 0) {
                continue;
            }
            pin.x += pin.vx / view.screenWidth;
            pin.y += pin.vy / view.screenHeight;
            // A pin sent straight at 4 drops under the 0.5 stop limit after 13 frames: 4 × 0.85^13
            // ≈ 0.48.
            pin.vx *= 0.85F;
            pin.vy *= 0.85F;
            if (pin.y < laneTop() || pin.x < 15.0F / view.screenWidth
                    || pin.x > (15.0F + view.floorImages[1].getWidth()) / view.screenWidth) {
                // Off the deck the pin drops into the pit, behind the floor.
                pin.z = -1.0F;
                pin.bounceState = 0;
            } else if (Math.abs(pin.vx) + Math.abs(pin.vy) < 0.5F) {
                pin.bounceState = 0;
            } else {
                for (int j = 0; j < view.pins.length; j++) {
                    // Pin on pin uses a smaller reach, 14 by 10 pixels, and passes on the sliding
                    // pin's current speed.
                    if (view.pins[j].fallFrame == 0 && near(view.pins[j], pin.x * view.screenWidth, pin.y * view.screenHeight, 14, 10)) {
                        knock(view.pins[j], pin.x * view.screenWidth, pin.y * view.screenHeight,
                                Math.sqrt(pin.vx * pin.vx + pin.vy * pin.vy));
                    }
                }
            }
        }
    }

    /**
     * True when no fallen pin is still sliding; standing pins do not count.
     */
    private boolean pinsAtRest() {
        for (int i = 0; i < canvas.pins.length; i++) {
            if (canvas.pins[i].fallFrame > 0 && canvas.pins[i].bounceState != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts fallen pins the sweeper has not yet marked with hitState 1, which are the ones
     * knocked this roll.
     */
    private void endRoll() {
        int count = 0;
        for (int i = 0; i < canvas.pins.length; i++) {
            if (canvas.pins[i].fallFrame > 0 && canvas.pins[i].hitState == 0) {
                count++;
            }
        }
        scoreRoll(count);
        waitFrames = 0;
        // scoreRoll sets state 11 when the game ends; then no sweeper starts and released stays
        // true.
        if (canvas.state != 11) {
            canvas.sweeper.init(0.5F, SWEEP_TOP, 0.0F, 0.008F, 1);
        }
    }

    // Modes 1 to 3 take the fallen pins away: the bar comes down, lies over the deck, goes up.
    // Modes 5 to 7 do the same to rack ten pins again.
    private void moveSweeper() {
        ArcTan bar = canvas.sweeper;
        if (bar.mode == 1 || bar.mode == 5) {
            bar.y += SWEEP_STEP;
            if (bar.y >= SWEEP_DECK) {
                bar.mode++;
            }
        } else if (bar.mode == 2 || bar.mode == 6) {
            // The bar rests 15 frames on the deck.
            if (++waitFrames < 15) {
                return;
            }
            waitFrames = 0;
            for (int i = 0; i < canvas.pins.length; i++) {
                // Racking puts every pin back at its home place; clearing marks fallen pins so the
                // next endRoll skips them.
                if (bar.mode == 6) {
                    canvas.pins[i].reset(homeX[i], homeY[i], 0.0F, 0.0F);
                } else if (canvas.pins[i].fallFrame > 0) {
                    canvas.pins[i].hitState = 1;
                }
            }
            bar.mode++;
        } else {
            bar.y -= SWEEP_STEP;
            if (bar.y > SWEEP_TOP) {
                return;
            }
            if (bar.mode == 3 && rerack) {
                bar.mode = 5;
                return;
            }
            // The bar parks at 3.0 in mode 0, the ball returns to its start at rest, and released
            // false lets the next swipe through.
            bar.init(0.5F, 3.0F, 0.0F, 0.008F, 0);
            canvas.ball.reset(0.5D, 0.85F, 0.0D, 0.0D);
            released = false;
        }
    }

    // Marks the roll in scores[2 x frame + roll], then writes each frame's total once its bonus rolls are known.
    private void scoreRoll(final int count) {
        BowlingCanvas view = canvas;
        int[] scores = view.scores;
        int frame = 0;
        int first = 0;
        // Steps one roll past each strike and two past other frames; frame index 9 is never
        // stepped past, so bonus rolls stay in it. With knocked 10, 7 and rolls 2: the strike
        // moves first to 1 and frame to 1, and 7 alone does not close frame 1.
        while (frame < 9 && first < rolls && (knocked[first] == 10 || first + 1 < rolls)) {
            first += knocked[first] == 10 ? 1 : 2;
            frame++;
        }
        // In that example slot = 2 + 2 - 1 = 3.
        int slot = 2 * frame + rolls - first;
        // Only the tenth frame has a roll after a strike or spare mark inside the same frame.
        boolean fresh = slot == 2 * frame || scores[slot - 1] >= 10;
        knocked[rolls++] = count;
        pinsDown += count;
        // 7 then 3 marks 7 and 11; ten down on a full rack marks 10.
        scores[slot] = pinsDown < 10 ? count : (fresh ? 10 : 11);
        strike = scores[slot] == 10;
        spare = scores[slot] == 11;
        if (strike || spare) {
            timer = 0;
            fade = 0.0F;
        }
        if (strike) {
            launchStars();
        }
        // Frames 1 to 9 rerack after their second roll, an odd slot; the tenth only when all ten
        // are down.
        rerack = pinsDown == 10 || (frame < 9 && slot % 2 == 1);
        if (rerack) {
            pinsDown = 0;
        }
        int total = 0;
        int roll = 0;
        // A strike or spare total needs the roll after its two, so after 10, 7 frame 1 has no
        // total; after 10, 7, 3 it is 20. Later totals keep their old values.
        for (int i = 0; i < 10 && roll + 1 < rolls; i++) {
            int two = knocked[roll] + knocked[roll + 1];
            if (two >= 10 && roll + 2 >= rolls) {
                break;
            }
            total += two >= 10 ? two + knocked[roll + 2] : two;
            scores[21 + i] = total;
            roll += knocked[roll] == 10 ? 1 : 2;
        }
        if (frame == 9) {
            // Frame 10 owes two more rolls after a strike and one after a spare.
            if (bonus > 0) {
                bonus--;
            } else if (scores[slot] >= 10) {
                // A strike at slot 18 owes 2 and a spare at slot 19 owes 1; a strike inside the
                // bonus only counts the debt down.
                bonus = 20 - slot;
            }
            // Ends at slot 19 after an open tenth frame, or once the bonus reaches 0; slot 18
            // alone never ends it.
            if (slot > 18 && bonus == 0) {
                view.state = 11;
                view.saveScore(new StringBuffer().append(scores[30]).toString());
                if (scores[30] > view.totalScore) {
                    view.totalScore = scores[30];
                }
            }
        }
    }

    // Stars fly in from both sides of the screen and meet in the middle.
    private void launchStars() {
        BowlingCanvas view = canvas;
        // Uses the first 40 canvas particles, moving 4 to 9 pixels a frame, each starting at a
        // random height in the middle half.
        for (int i = 0; i < 40; i++) {
            float y = view.screenHeight / 4 + view.random.nextInt((int) view.screenHeight / 2);
            float dx = (i % 2 == 0 ? 1 : -1) * (4 + view.random.nextInt(6));
            view.particles[i].setBounds(i % 2 == 0 ? 0.0F : view.screenWidth, y, view.screenWidth, view.screenHeight,
                    view.random.nextInt(view.starImages.length));
            view.particles[i].dx = dx;
            // With 480 by 800, y 300 and dx 6: dy = 100 × 6 / 240 = 2.5, reaching (240, 400) after
            // 40 frames.
            view.particles[i].dy = (view.screenHeight / 2 - y) * Math.abs(dx) / (view.screenWidth / 2);
        }
    }
}
