/*
 * Starts the game once in a headless MicroEmulator with a 480 by 800 screen and keeps the MIDlet,
 * its canvas and the canvas's scene in static fields for tests to read and change. Touches go
 * through the emulator's display access, so they reach the canvas as screen touches; waitFor polls
 * for results rather than assuming they are immediate.
 */
package game.bowling;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots HSB in MicroEmulator's Headless host as the phone does, and touches its screen. */
final class Phone {

    static HSB midlet;
    static BowlingCanvas canvas;
    static GameScene scene;

    static void boot() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // boot returns only once the canvas is shown and in state 2, the menu, then reads its
        // private scene field.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "480", "800", "game.bowling.HSB"});
        midlet = (HSB) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof BowlingCanvas);
        canvas = (BowlingCanvas) Display.getDisplay(midlet).getCurrent();
        waitFor(() -> canvas.state == 2);
        Field field = BowlingCanvas.class.getDeclaredField("scene");
        field.setAccessible(true);
        scene = (GameScene) field.get(canvas);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Press and release at one point with no drag, so the game sees no swipe.
     */
    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    /** Presses at the first point, drags through the others and releases at the last. */
    static void drag(int... points) throws InterruptedException {
        display().pointerPressed(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            Thread.sleep(20);
            display().pointerDragged(points[i], points[i + 1]);
        }
        display().pointerReleased(points[points.length - 2], points[points.length - 1]);
    }

    /** From the menu, the play button starts a game. */
    static void play() throws Exception {
        tap(400, 760);
        waitFor(() -> canvas.state == 3);
    }

    /**
     * Checks every 10 ms for up to 20 seconds and fails with "timed out" if the condition still
     * does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
