/*
 * Taps the on-screen buttons and follows the screen state through them, checking that every tap
 * ends with no highlight. Each test starts from state 3, set directly on the canvas after one game
 * has been started.
 */
package game.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
        Phone.play();
    }

    @Before
    public void inAGame() throws Exception {
        Phone.canvas.state = 3;
    }

    private static void tapTo(int x, int y, int state) throws Exception {
        Phone.tap(x, y);
        Phone.waitFor(() -> Phone.canvas.state == state);
        assertEquals(0, Phone.canvas.buttonIndex);
    }

    @Test
    public void eachButtonOpensItsScreenAndItsButtonGoesBack() throws Exception {
        // On 480 by 800 the top buttons are tapped at x 50, 125, 370 and 460, 30 pixels down; the
        // return button is at 95% of width and height, (456, 760).
        tapTo(50, 30, 8);
        tapTo(456, 760, 3);
        tapTo(125, 30, 6);
        tapTo(456, 760, 3);
        tapTo(460, 30, 12);
        // Pressing off the button and dragging onto it lights it as 10; the release returns to the
        // game without throwing.
        Phone.display().pointerPressed(200, 400);
        Phone.display().pointerDragged(456, 760);
        Phone.waitFor(() -> Phone.canvas.buttonIndex == 10);
        Phone.display().pointerReleased(456, 760);
        Phone.waitFor(() -> Phone.canvas.state == 3);
        assertFalse(Phone.scene.released);
        // Back, at the bottom right, goes to state 2; play then restores a game for the next test.
        tapTo(445, 715, 2);
        Phone.play();
    }

    @Test
    public void pauseShowsContinueWhichGoesBackToTheGame() throws Exception {
        // Pause is at the bottom left; in state 10 a swipe does nothing and continue at (240, 600)
        // returns to 3. hideNotify also pauses, and startApp leaves the game paused.
        tapTo(35, 715, 10);
        Phone.drag(240, 600, 240, 300);
        Thread.sleep(300);
        assertEquals(10, Phone.canvas.state);
        tapTo(240, 600, 3);
        Phone.canvas.hideNotify();
        assertEquals(10, Phone.canvas.state);
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(10, Phone.canvas.state);
        tapTo(240, 600, 3);
    }

    @Test
    public void soundOffStopsTheMusicAndSoundOnPlaysItAgain() throws Exception {
        Phone.waitFor(() -> Phone.canvas.players[0].getState() == Player.STARTED);
        // The sound button toggles the music; turning it back on starts a new players[0], and the
        // old one ends closed.
        Phone.tap(370, 30);
        Phone.waitFor(() -> !Phone.canvas.soundOn);
        Thread.sleep(100);
        Player stopped = Phone.canvas.players[0];
        assertNotEquals(Player.STARTED, stopped.getState());
        Phone.tap(370, 30);
        Phone.waitFor(() -> Phone.canvas.players[0].getState() == Player.STARTED);
        assertEquals(Player.CLOSED, stopped.getState());
    }
}
