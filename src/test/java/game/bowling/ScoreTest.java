/*
 * Checks scoring by faking rolls instead of swiping: chosen pins are marked fallen and released is
 * set with a negative ball velocity, so update skips rolling and only waits for the pins to settle
 * and the sweeper to finish. Whole games are checked against the marks in scores 0 to 20 and the
 * frame totals in scores 21 to 30.
 */
package game.bowling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each roll knocks chosen pins and lets GameScene.update() end it, as the frame loop does. */
public class ScoreTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
    }

    private static void newGame() throws Exception {
        Phone.canvas.state = 2;
        Phone.play();
        // The frame loop draws but does not update in state 10: the test calls update() itself.
        Phone.canvas.state = 10;
        Thread.sleep(100);
    }

    private static void roll(int count) {
        BowlingCanvas canvas = Phone.canvas;
        // Knocks the first count standing pins in array order; a count of 0 knocks nothing.
        for (int i = 0; i < canvas.pins.length && count > 0; i++) {
            if (canvas.pins[i].fallFrame == 0) {
                canvas.pins[i].fallFrame = 1;
                count--;
            }
        }
        Phone.scene.released = true;
        canvas.ball.velocity = -1.0;
        // A game's last roll sets state 11 and starts no sweeper, so released stays true; the
        // state check stops the loop there.
        while (Phone.scene.released && canvas.state != 11) {
            Phone.scene.update();
        }
    }

    /** Plays a whole game: only its last roll ends it. */
    private static int[] game(int... counts) throws Exception {
        newGame();
        for (int count : counts) {
            assertNotEquals(11, Phone.canvas.state);
            roll(count);
        }
        assertEquals(11, Phone.canvas.state);
        assertEquals(counts.length, Phone.scene.rolls);
        return Phone.canvas.scores;
    }

    @Test
    public void marksAndTotalsOfOpenFramesSparesAndStrikes() throws Exception {
        newGame();
        roll(10);
        assertTrue(Phone.scene.strike);
        // Particle 0 starts at the left edge moving right, so its dx is positive once stars
        // launch.
        assertTrue(Phone.canvas.particles[0].dx != 0.0F);
        roll(7);
        // Frame 1's strike still waits for its second bonus roll, so its total slot keeps -1.
        assertEquals(-1, Phone.canvas.scores[21]);
        roll(3);
        assertTrue(Phone.scene.spare);
        assertEquals(20, Phone.canvas.scores[21]);
        assertEquals(-1, Phone.canvas.scores[22]);
        int[] scores = game(10, 7, 3, 9, 0, 10, 0, 10, 8, 1, 10, 10, 10, 9, 1, 10);
        // The tenth frame 9, 1, 10 marks 9, 11 and 10 in slots 18 to 20.
        assertArrayEquals(new int[] {10, -1, 7, 11, 9, 0, 10, -1, 0, 11, 8, 1, 10, -1, 10, -1, 10, -1, 9, 11, 10},
                Arrays.copyOfRange(scores, 0, 21));
        assertArrayEquals(new int[] {20, 39, 48, 68, 86, 95, 125, 154, 174, 194}, Arrays.copyOfRange(scores, 21, 31));
    }

    @Test
    public void aPerfectGameIs300AndNinesAre90AndTheBestIsKept() throws Exception {
        assertEquals(300, game(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10)[30]);
        assertEquals(300, Phone.canvas.totalScore);
        assertEquals(90, game(9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0)[30]);
        assertEquals(300, Phone.canvas.totalScore);
        // A newly built canvas reports the best score too.
        assertEquals(300, new BowlingCanvas(Phone.midlet).totalScore);
    }

    @Test
    public void theScoreScreenButtonLeadsToTheMenu() throws Exception {
        // Eighteen gutter balls and a 5, 5 spare earn a third roll in the tenth frame, which ends
        // the game.
        game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 1);
        // Pressing the score button at (324, 760), 67.5% of 480, and releasing elsewhere must
        // leave state 11.
        Phone.drag(324, 760, 100, 300);
        Thread.sleep(300);
        assertEquals(11, Phone.canvas.state);
        Phone.tap(324, 760);
        Phone.waitFor(() -> Phone.canvas.state == 2);
    }
}
