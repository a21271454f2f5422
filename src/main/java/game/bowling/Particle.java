package game.bowling;

public final class Particle {

	float x;
	float y;
	float vx;
	float vy;

	int frame;
	int timer;
        int state;
        int lives;
        int index;

	/**
	 * A particle starts at rest, with frame, timer and state at zero and five lives.
	 */
	final void reset(float _x, float _y, float _vx, float _vy) {
		x = _x;
		y = _y;
		vx = 0;
		vy = 0;
		frame = 0;
		timer = 0;
                state = 0;
                lives = 5;
	}

}
