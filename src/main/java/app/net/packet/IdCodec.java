package app.net.packet;

/**
 * Puts the id taken from a user id's EUC-KR bytes into the byte order of the packet fields
 * (inferred: the same 4-byte swap as Packet.swapEndian).
 */
class IdCodec {
    static int encode(int id) {
        return Packet.swapEndian(id);
    }
}
