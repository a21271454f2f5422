/*
 * Throws real swipes through the emulator and checks the scene and canvas once each roll has
 * ended. Each test waits for any earlier roll to finish, then starts a new game from the menu.
 */
package game.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RollTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
        Phone.play();
    }

    @Before
    public void newGame() throws Exception {
        Phone.waitFor(() -> !Phone.scene.released);
        Phone.canvas.state = 2;
        Phone.play();
    }

    /**
     * Counts pins whose fall has started, including those the sweeper has only marked.
     */
    private static int pinsDown() {
        int down = 0;
        for (int i = 0; i < Phone.canvas.pins.length; i++) {
            down += Phone.canvas.pins[i].fallFrame > 0 ? 1 : 0;
        }
        return down;
    }

    @Test
    public void aSwipeUpTheMiddleKnocksPinsAndTheSecondRollOnlyWhatStands() throws Exception {
        // A straight 120-pixel swipe up the middle throws at speed 10; after the sweeper, the ball
        // is back at (0.5, 0.85) at rest.
        Phone.drag(240, 700, 240, 660, 240, 620, 240, 580);
        Phone.waitFor(() -> Phone.scene.released);
        Phone.waitFor(() -> pinsDown() > 5);
        Phone.waitFor(() -> !Phone.scene.released);
        Motion ball = Phone.canvas.ball;
        assertEquals(0.5, ball.x, 1e-6);
        assertEquals(0.85, ball.y, 1e-6);
        assertEquals(0.0, ball.velocity, 0.0);
        int first = Phone.canvas.scores[0];
        // An open first roll of 6 to 9 leaves the knocked pins down for the second roll.
        assertTrue(first > 5 && first < 10);
        assertEquals(first, pinsDown());
        Phone.drag(240, 700, 240, 660, 240, 620, 240, 580);
        Phone.waitFor(() -> Phone.scene.released);
        Phone.waitFor(() -> !Phone.scene.released);
        // The second mark is fewer than the pins left, or 11 for a spare; the rack is then reset,
        // so no pin is down.
        assertTrue(Phone.canvas.scores[1] < 10 - first || Phone.canvas.scores[1] == 11);
        assertEquals(0, pinsDown());
    }

    @Test
    public void aSwipeToTheSideEndsInTheGutter() throws Exception {
        // dx 130 against dy -140 is steep enough to throw but leaves the lane sideways.
        Phone.drag(240, 720, 300, 660, 360, 600, 370, 580);
        Phone.waitFor(() -> Phone.canvas.ball.inGutter);
        Phone.waitFor(() -> !Phone.scene.released);
        assertEquals(0, Phone.canvas.scores[0]);
        assertEquals(0, pinsDown());
    }

    @Test
    public void pinRow14TurnsTheHImages() {
        int[] turned = new int[1];
        int[] h = new int[1];
        Phone.canvas.pinFrames[14][0].getRGB(turned, 0, 1, 0, 0, 1, 1);
        Phone.canvas.pinFrames[13][0].getRGB(h, 0, 1, 0, 0, 1, 1);
        assertEquals(h[0], turned[0]);
    }

    @Test
    public void aTapOrASidewaysDragThrowsNothing() throws Exception {
        // A tap has no upward length, and the drag rises 20 pixels against 200 across, so neither
        // throws.
        Phone.tap(240, 600);
        Phone.drag(100, 600, 200, 590, 300, 580);
        Thread.sleep(300);
        assertFalse(Phone.scene.released);
        assertEquals(0.0, Phone.canvas.ball.velocity, 0.0);
    }
}
