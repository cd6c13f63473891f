package app.codec;

import app.net.packet.Packet;

/**
 * A received packet's header fields and payload, as PacketClient.receive hands them to ReceiveTask.
 */
public class IntCodec {
    public int type;
    public int subtype;
    public int id;
    public int value;
    public int response;
    public int slot;
    public int length;
    public byte[] payload;

    public static int swapEndian(int i) {
        return Packet.swapEndian(i);
    }
}
