/*
 * A growable ring buffer. The Reader and Writer views share buf, head and size, and every access
 * goes through the ByteQueue monitor, so one thread can append while another parses. Reads never
 * block: an empty queue gives 0, or -1 from the single-byte read. A write that would overflow
 * first copies the live bytes into a larger array starting at index 0.
 */
package app.net.packet;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A FIFO of bytes between the socket and the packet parser: the writer appends, the reader
 * consumes, and peek reads without consuming. It grows as needed (PacketClient asks for -1,
 * unbounded).
 */
class ByteQueue {
    private byte[] buf = new byte[4096];
    private int head;
    private int size;
    private final Reader reader = new Reader();
    private final Writer writer = new Writer();

    ByteQueue(int capacity) { }

    synchronized void clear() {
        head = 0;
        size = 0;
    }

    InputStream getReader() {
        return reader;
    }

    OutputStream getWriter() {
        return writer;
    }

    /**
     * Reads wrap modulo buf.length. With length 4096, head 4094 and size 5, the bytes come from
     * 4094, 4095, 0, 1 and 2, and the result is min(len, size).
     */
    private synchronized int copy(byte[] b, int off, int len, boolean consume) {
        int n = Math.min(len, size);
        for (int i = 0; i < n; i++) b[off + i] = buf[(head + i) % buf.length];
        if (consume) drop(n);
        return n;
    }

    /**
     * The caller must hold the monitor and pass n no greater than size. Both copy and skip keep to
     * this.
     */
    private void drop(int n) {
        head = (head + n) % buf.length;
        size -= n;
    }

    class Reader extends InputStream {
        @Override
        public int available() {
            synchronized (ByteQueue.this) {
                return size;
            }
        }

        @Override
        public int read() {
            byte[] b = new byte[1];
            // Masking with 0xFF gives 0..255, so a stored 0xFF byte is not mistaken for the -1
            // that means the queue is empty.
            return copy(b, 0, 1, true) == 1 ? b[0] & 0xFF : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            return copy(b, off, len, true);
        }

        /**
         * Leaves head and size unchanged, so the same bytes can be read again once enough of a
         * packet has arrived.
         */
        int peek(byte[] b, int off, int len) {
            return copy(b, off, len, false);
        }

        @Override
        public long skip(long n) {
            synchronized (ByteQueue.this) {
                // Bounded by size, so the int cast cannot overflow.
                int k = (int) Math.min(n, size);
                drop(k);
                return k;
            }
        }
    }

    class Writer extends OutputStream {
        @Override
        public void write(int b) {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (ByteQueue.this) {
                // Growth example: a full 4096 buffer plus a 10-byte write gives a new length of
                // 8192, the larger of double the length and size + len.
                if (size + len > buf.length) {
                    byte[] grown = new byte[Math.max(buf.length * 2, size + len)];
                    // Copies from the old head before buf is replaced, which is why head can then
                    // be reset to 0.
                    copy(grown, 0, size, false);
                    buf = grown;
                    head = 0;
                }
                // New bytes go just past the last live byte, wrapping around.
                for (int i = 0; i < len; i++) buf[(head + size + i) % buf.length] = b[off + i];
                size += len;
            }
        }
    }
}
