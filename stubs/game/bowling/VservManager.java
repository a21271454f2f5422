/*
 * Stand-in for the Vserv ad SDK's manager, an ad service that is not rebuilt here: it shows no
 * ad. It holds only what HSB and BowlingCanvas call. The start ad hands straight on to the
 * MIDlet's main start, and the end ad ends the MIDlet.
 */
package game.bowling;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    static boolean startMainApp;
    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        ((HSB) midlet).startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
