package game.bowling;

public final class Viewport {

	/**
	 * The screen size defaults to 320x240 until it is assigned.
	 */
	int      screenWidth  = 320;
	int      screenHeight = 240;
	float x;
	float y;
	float    width; 
	float height; 
    int      frame;
	float dx;
	float dy;

	final void setBounds(float _x, float _y, 
			             float _w, float _h, int _frame) {
		x = _x;
		y = _y;
		width = _w;
		height = _h;
		// The frame is stored as a non-negative value; -2 becomes 2.
		frame  = Math.abs( _frame );
	}

}
