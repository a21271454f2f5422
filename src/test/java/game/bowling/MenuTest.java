/*
 * Drives the booted MIDlet through the menu with emulated touches; the test names fix the run
 * order, so each test starts where the last left the shared canvas. A release off the play button
 * keeps the menu, play starts a game whose timer advances, and exit ends the MIDlet.
 */
package game.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
    }

    @Test
    public void a_releaseOffThePlayButtonStartsNoGame() throws Exception {
        // Presses on play, drags away and releases at (200, 400).
        Phone.drag(400, 760, 300, 500, 200, 400);
        Thread.sleep(300);
        assertEquals(2, Phone.canvas.state);
        assertEquals(0, Phone.canvas.buttonIndex);
    }

    @Test
    public void a_touchBeforeTheFirstFrameStillLeadsToTheMenu() throws Exception {
        // A fresh canvas pressed before its first paint still reaches state 2 on that paint.
        BowlingCanvas canvas = new BowlingCanvas(Phone.midlet);
        canvas.pointerPressed(240, 400);
        canvas.paint(Image.createImage(480, 800).getGraphics());
        assertEquals(2, canvas.state);
    }

    @Test
    public void b_playStartsAGame() throws Exception {
        Phone.display().pointerPressed(400, 760);
        Phone.waitFor(() -> Phone.canvas.buttonIndex == 1);
        Phone.display().pointerReleased(400, 760);
        Phone.waitFor(() -> Phone.canvas.state == 3);
        int timer = Phone.scene.timer;
        Phone.waitFor(() -> Phone.scene.timer > timer + 5);
    }

    @Test
    public void c_exitEndsTheMidlet() throws Exception {
        // b_ left a game running, so the canvas is put back in state 2 before the exit button is
        // tapped.
        Phone.canvas.state = 2;
        Phone.tap(440, 60);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
