/*
 * Holds one moving body's position, velocity and state flags; reset returns it to a given point at
 * rest, with friction 0.5 and every flag except active cleared.
 */
package game.bowling;

public final class Motion {


    boolean landed = false;
    boolean hit    = false;
    boolean fired  = false;
    double x;
    double y;
    double vx;
    double vy;

    boolean active;  // motion or not
    boolean paused;
    boolean inGutter;


    double velocity;
    double friction;

    /**
     * The active flag keeps its value across a reset.
     */
    final void reset(double _x, double _y,
                     double _gravity, double _restitution ) {

        friction = 0.5;
        x = _x;
        y = _y;
        velocity = 0.0;
        inGutter = false;
        vx = 0.0;
        vy = 0.0;
        paused   = false;
        fired    = false;
        hit      = false;
        landed   = false;

    }


}
