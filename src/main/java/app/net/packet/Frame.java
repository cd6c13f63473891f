/*
 * Holds a length, flags and bytes, and tests whether the flags' low or second byte is nonzero.
 */
package app.net.packet;

public class Frame {
    public int length = 0;
    public int flags = 0;
    public byte[] data = null;
    public Frame() { }
    public boolean isLowFlagSet() {
        return (flags & (0xFF)) > 0;
    }
    public boolean isHighFlagSet() {
        return (((flags >> 8) & (0xFF))) > 0;
    }
};
