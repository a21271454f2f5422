package game.bowling;

public final class Motion {


    boolean landed = false;
    boolean hit    = false;
    boolean fired  = false;
    double vx;
    double vy;

    boolean active;  // motion or not
    boolean paused;


    double speed;
    double friction;

    final void reset(double _jump, double _speed,
                     double _gravity, double _restitution ) {

        // Friction is always reset to 0.5, and the flags and velocities are cleared; active is
        // left unchanged.
        friction = 0.5;
        speed    = _speed;
        vx = 0.0;
        vy = 0.0;
        paused   = false;
        fired    = false;
        hit      = false;
        landed   = false;

    }


}
