package game.bowling;

public class ArcTan {

    float x;
    float y;
    float width;
    float height;
	int mode;
    float scale;

    final void init(float _x, float _y, float _w, float _h,  int _mode)
	{
            x = _x;
            y = _y;
            width = _w;
            height = _h;
            mode = _mode;
            scale=1;
	}

	//Functions
    /**
     * Rational approximation of the arctangent, accurate
     * for small arguments.
     *
     * @param x the number to take the arctangent of.
     * @return the arc tangent of <tt>x</tt>.
     */
		private static double atanApprox(double x) {
	    // This is an odd rational function of x. The numerator and denominator share the constant
	    // 896.78..., so the slope at zero is 1.
	    double x2 = x * x;
	    return
	    ( ( ( ( ( (
	    16.15364129822302
	    * x2
	    + 268.42548195503974)
	    * x2
	    + 1153.029351540485)
	    * x2
	    + 1780.406316433197)
	    * x2
	    + 896.7859740366387)
	    / ( ( ( ( ( (x2 + 58.95697050844462)
	    * x2
	    + 536.2653740312153)
	    * x2
	    + 1666.7838148816338)
	    * x2
	    + 2079.33497444541)
	    * x2
	    + 896.7859740366387)))
	    * x);
	}

    /**
     * Reduction steps for the added accuracy
     * to the arctan function.
     * */
    private static double atanReduced(double x) {
	    // The limits are tan(pi/8) and tan(3pi/8). Each branch maps its argument below tan(pi/8).
	    // For example, x = 1 gives pi/4 + atanApprox(0) = pi/4.
	    if(x<0.414213562373095)
	        return atanApprox(x);
	    else if (x > 2.414213562373095)
	        return 1.570796326794897 - atanApprox(1/x);
	    else return (Math.PI/4) + atanApprox((x-1)/(x+1));
	}

	/**
     * Arctangent of any value; negative arguments are
     * handled by symmetry.
     * @param x the number to take the arctangent of.
     * @return the arc tangent of <tt>x</tt>.
     */
	public static double atan(double x) {
		return x > 0 ? atanReduced(x) : -atanReduced(-x);
	}

}
