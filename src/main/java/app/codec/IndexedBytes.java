/*
 * Holds a byte array together with an int count as public mutable fields.
 */
package app.codec;

public class IndexedBytes
{
	public byte[] data;
	public int count;
}
