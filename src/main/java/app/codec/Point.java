/*
 * Holds a horizontal and vertical int pair set through the constructor; both fields stay public
 * and writable.
 */
package app.codec;

public class Point
{
	public int horizontal;
	public int vertical;

	public Point(int horizontal, int vertical)
	{
		this.horizontal = horizontal;
		this.vertical = vertical;
	}
}
