package game.bowling;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas is created only once the VservManager.startMainApp flag is set; until then
 * startApp runs the ad setup instead.
 */
public class HSB extends MIDlet  {

    public void pauseMainApp() {

	try {
	    // Pausing resets the button selection, turns state 3 into 10 and stops the first player. Any
	    // exception is swallowed, so a pause before the canvas exists has no effect.
	    game.buttonIndex = 0;
	    if (game.state == 3) game.state = 10;
	    if (game.state == 10) game.state = 10;
	    if (game.state == 11) game.state = 11;
	    game.players[0].stop();

	} catch (Exception ie) {}

    }

    public void destroyApp(boolean unconditional) {
    }

    private BowlingCanvas game;

	public boolean gamestart;
	static Hashtable configHashTable;

        // Declare a main midlet class object.
        static MIDlet vservMidlet;
        // Declare a status whether program starts or not.
        static boolean isStartInstanceRunning;

    public void constructorMainApp() {}

    protected void startMainApp() {

	try {

	    // The gamestart flag makes sure the canvas and its thread are created only on the first
	    // start; later resumes reuse the same canvas.
	    if(gamestart==false)
                {
                   game = new BowlingCanvas(this);
			    Display.getDisplay(this).setCurrent(game);
			    // The canvas is made current first, then it runs its own loop on a separate
			    // thread.
			    new Thread(game).start();
			    gamestart= true;


                } else {

		game.buttonIndex = 0;

		if (game.state == 10) game.state = 10;
		// Resuming maps state 3 to 10, the same as pausing does.
		if (game.state == 3) game.state = 10;
		if (game.state == 11) game.state = 11;


	    }


	} catch (Exception ie) {}

    }

    public void pauseApp() {

	// Before the flag is set, pausing does nothing.
	if (!VservManager.startMainApp) {
	    return;
	}

	pauseMainApp();
    }

    protected void startApp() {

        if (VservManager.startMainApp) {
	    startMainApp();
        } else if (!isStartInstanceRunning) {

            // This is set before the manager is built, so repeated startApp calls during the ad
            // flow do not create a second manager.
            isStartInstanceRunning = true;

        //Obtain a new Hashtable Object
        configHashTable = new Hashtable();

            configHashTable.put("zoneId", "YOUR_ZONE_ID");          //V server zone Id
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("showAt","both");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("staticAdTemplate","staticAd_start.txt");
            // Screen sizes are given as width x height and separated by '|'.
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("showAds", "true");

            //Use a VservManager's particular
            //Constructor to instantiate class with Midlet Object

            VservManager vservManager = new VservManager(this, configHashTable);
            vservManager.showAtStart();
        }
    }
}
