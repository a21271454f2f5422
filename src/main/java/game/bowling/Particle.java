package game.bowling;

public final class Particle {

	float x;
	float y;
	float vx;
	float vy;

	int fallFrame;
	float z;
	int timer;
        int hitState;
        int bounceState;
        int lives;
        int variant;

	/**
	 * A particle starts at rest, with fallFrame, timer and hitState at zero and five lives.
	 */
	final void reset(float _x, float _y, float _vx, float _vy) {
		x = _x;
		y = _y;
		vx = 0;
		vy = 0;
		fallFrame = 0;
		timer = 0;
                hitState = 0;
                lives = 5;
	}

}
