/*
 * Models a 16-byte header (two magic bytes, length, type, subtype, id, flag word) plus an optional
 * payload. parse fills the fields from received bytes and serialize builds the same layout for
 * sending. The flag word packs a 6-bit slot in the top byte, a response bit at bit 30 and a
 * fragment value in the low 24 bits. getSlot, isResponse and getValue read these back after parse.
 */
package app.net.packet;

import app.codec.IntCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packet {
    public byte[] magic;
    public int length;
    public byte type;
    public byte subtype;
    public int id;
    public int flags;
    public byte[] payload;

    public Packet() {
        magic = new byte[] { (byte) 'Q', 1 };
        length = 0;
        type = 0;
        subtype = 0;
        id = 0;
        flags = 0;
        payload = null;

        reset();
    }

    public static byte[] reverse(byte[] data) {
        byte[] reversed = new byte[data.length];
        for (int i = 0; i < reversed.length; i++) {
            reversed[i] = data[data.length - (i + 1)];
        }
        return reversed;
    }

    /**
     * Reads four bytes big-endian; b[0] needs no mask because shifting it by 24 pushes its sign
     * extension out.
     */
    public static final int bytesToInt(byte[] b) {
        return (b[0] << 24) +
                ((b[1] & 0xFF) << 16) +
                ((b[2] & 0xFF) << 8) +
                (b[3] & 0xFF);
    }

    /**
     * Returns little-endian bytes: putInt writes big-endian and reverse flips them, while the
     * later order call does not change bytes already written.
     */
    public static byte[] intToBytes(final int i) {
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / 8);
        bb.putInt(i);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] res = reverse(bb.array());
        return res;
    }

    /**
     * Reverses byte order, so 0x01020304 becomes 0x04030201.
     */
    public static int swapEndian(int i) {
        byte[] res = intToBytes(i);
        return bytesToInt(res);
    }

    public int isResponse() {
        if ((flags & 0x40000000) == 0x40000000) return 1;
        return 0;
    }

    /**
     * Recovers the low 24 bits that serialize places after the top byte. Example: slot 5, response
     * set, value 3 gives flags 0x45000003, which is sent as 45 03 00 00 and parsed as 0x45030000;
     * swapped this is 0x00000345, and shifted it is 3.
     */
    public int getValue() {
        return (this.swapEndian(this.flags)) >> 8;
    }

    public int getSlot() {
        return (this.flags >> 24) & 0b111111;
    }

    public void reset() {
        length = 0;
        type = 0;
        subtype = 0;
        id = 0;
        flags = 0;
        payload = null;
    }

    public void setResponse(boolean response) {
        if (response) flags |= 0x40000000;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * ORs rather than replaces, so bits already set stay and slot, response and value must not
     * overlap.
     */
    public void setFlags(int flags) {
        this.flags |= flags;
    }

    public void setSlot(int slot) {
        flags |= (slot << 24);
    }

    public void parse(byte[] data, int length) {
        ByteBuffer bb = ByteBuffer.allocate(length);

        bb.put(data, 0, length);

        magic = new byte[2];
        ((Buffer) bb).flip();
        bb.get(magic, 0, magic.length); // disregard
        this.length = this.swapEndian(bb.getInt(2));
        type = bb.get(6);
        subtype = bb.get(7);
        id = bb.getInt(8);
        flags = bb.getInt(12);

        // Uses the length argument, not the header field; parsing exactly 16 header bytes leaves
        // payload null.
        if (length > 16) {
            this.payload = new byte[length - 16];
            ((Buffer) bb).position(16);
            bb.get(this.payload, 0, this.payload.length);
        }
        else this.payload = null;
    }

    public byte[] serialize() {
        ByteBuffer bb = ByteBuffer.allocate(16 + (payload == null ? 0 : payload.length));

        bb.put(this.magic);
        bb.putInt((IntCodec.swapEndian(this.length)));
        bb.put(type);
        bb.put(subtype);
        bb.putInt((IntCodec.swapEndian(id)));

        byte[] res = intToBytes(this.flags);

        bb.put(res[3]);
        bb.put(res[0]);
        bb.put(res[1]);
        bb.put(res[2]);

        if (this.payload != null) {
            bb.put(this.payload);
        }
        return bb.array();
    }
}
