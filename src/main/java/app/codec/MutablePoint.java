/*
 * Holds a horizontal and vertical int pair with no constructor; both default to zero.
 */
package app.codec;

public class MutablePoint
{
	public int horizontal;
	public int vertical;
}
