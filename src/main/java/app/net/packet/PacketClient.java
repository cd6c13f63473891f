/*
 * Runs a TCP client that frames packets with the Packet header, reassembles fragmented messages
 * per slot and keeps the link alive. open stores the address and starts three threads that share
 * the connected flag, the socket streams and the byte queue. The receive loop calls receive and
 * hands complete messages to onMessage. The send loop drains the queue filled by enqueue through
 * sendFragmented, and the keep-alive loop pings and calls connect when the link drops. connect and
 * closeIfOpen hold lock while they build or tear down the socket, and stopped ends all three
 * loops.
 */
package app.net.packet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.IntCodec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * TCP packet client.
 *
 * Handles framing, fragment reassembly per slot and keep-alive pings.
 * Subclasses implement {@link #onMessage} to react to fully reassembled packets.
 */
@SuppressLint("UseSparseArrays")
public abstract class PacketClient {

    /**
     * Volatile so all worker threads see connect and disconnect change it; connect sets it only
     * after both streams exist.
     */
    volatile boolean connected;
    Context context;
    public String host;
    public int port;
    /**
     * Last slot handed out by nextSequence, which cycles through 0..49.
     */
    int sequence = 0;
    boolean timeoutEnabled = false;
    /**
     * Read timeout in milliseconds, 1000*30*2 = 60000, applied only when timeoutEnabled.
     */
    int timeout = 1000 * 30 * 2;
    public Socket socket = null;
    private BufferedInputStream input = null;
    private BufferedOutputStream output = null;
    /**
     * KeepAliveTask pings and reconnects only while this is true.
     */
    boolean autoReconnect;

    // One buffer per slot (0..63). Incomplete packets are staged here
    // until all fragments arrive.
    ArrayList<Map<Integer, Pair<byte[], Integer>>> receiveBuffers;
    /**
     * Expected fragment count per slot, taken from the final fragment's value; 0 means the count
     * is not yet known.
     */
    int[] fragmentCounts;

    // Outbound packets queued by enqueue and drained by SendTask.
    // Each entry is (request id or 0, packet).
    ArrayList<Pair<Integer, Packet>> sendQueue;

    // Request id per slot for sent packets that wait for a reply.
    SparseArray<Integer> requestIds;
    SparseArray<Frame> receivedFrames;
    private ByteQueue buffer;

    /**
     * Serializes connect and closeIfOpen so a socket is never built and torn down at the same
     * time.
     */
    Object lock = new Object();
    /**
     * While paused, KeepAliveTask neither pings nor reconnects.
     */
    boolean paused;
    /**
     * Checked at the top of each worker loop and in receive; once it is set, the threads exit.
     */
    boolean stopped;

    /**
     * Each resource closes in its own try, so one failing close does not skip the rest, and
     * finally nulls each reference.
     */
    private void disconnect() {
        try {
            connected = false;
            buffer.clear();

            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    socket = null;
                }
            }

            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                finally {
                    output = null;
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                finally {
                    input = null;
                }
            }
            // Queued packets that were not yet sent are dropped along with the connection.
            synchronized (sendQueue) {
                sendQueue.clear();
            }
        }
        catch (Throwable e) {
            try {
                AppLog.logException(e);
            }
            catch (Throwable e2) {
                System.gc();
                throw e2;
            }
        }
        System.gc();
    }

    public PacketClient() {
        connected = false;
        context = null;
        sequence = 0;
        socket = null;
        timeoutEnabled = false;
        timeout = 1000 * 30 * 2;
        input = null;
        output = null;
        host = null;
        port = 0;
        autoReconnect = false;
        paused = false;
        stopped = false;

        receiveBuffers = new ArrayList<>();
        fragmentCounts = new int[64];
        sendQueue = new ArrayList<>();
        requestIds = new SparseArray<>();
        receivedFrames = new SparseArray<>();
        context = null;

        buffer = new ByteQueue(-1);
        lock = new Object();
    }

    /**
     * Socket.isConnected stays true after close, so the connected flag is what reflects a
     * teardown.
     */
    public boolean isConnected() {
        try {
            if (socket != null) {
                if (timeoutEnabled) {
                    if (socket.isConnected() &&  connected == true)
                        return true;
                    else return false;
                } else {
                    // Without a read timeout, TCP keep-alive is forced on before the check.
                    if (socket.isConnected() && socket.getKeepAlive() == false) socket.setKeepAlive(true);
                    if (socket.isConnected() && socket.getKeepAlive() == true &&  connected == true)
                        return true;
                    else return false;
                }
            } else {
                return false;
            }
        }
        catch(Exception e) {
            AppLog.logException(e);
        }
        return false;
    }

    /**
     * Returns 1 after writing and flushing and -1 when there is no socket; write errors propagate
     * as IOException.
     */
    int writeBytes(byte[] buffer, int len) throws IOException {
        if (socket == null) return -1;
        output.write(buffer, 0, len);
        output.flush();
        return 1;
    }

    // ReceiveTask reassembles fragments per slot, ordered by fragment value,
    // and calls onMessage once all fragments arrive.
    class ReceiveTask implements Runnable {
        public void run() {
            while (true) {
                try {
                    if (stopped) break;
                    if (!connected) {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch(InterruptedException e) { AppLog.logException(e); }
                        continue;
                    }

                    IntCodec codec = receive();

                    // receive returns null after a resync, at end of stream or on shutdown.
                    if (codec == null) continue;

                    if (codec.type == 0) continue;

                    int id = codec.slot;
                    Map<Integer, Pair<byte[], Integer>> frame = receiveBuffers.get(id);

                    // Type 8 check packets that carry a payload are logged and dropped;
                    // header-only ones never leave receive.
                    if (codec.type == 8) {
                        AppLog.info("RECV: PT_CHECK_CONN");
                        continue;
                    }

                    Pair<byte[], Integer> data = frame.get(codec.value);

                    // A repeated fragment number in the same slot is dropped.
                    if (data != null) {
                        continue;
                    }
                    frame.put(codec.value, new Pair<byte[], Integer>(codec.payload, codec.length));

                    // Only the final fragment has the response bit clear and a nonzero value, and
                    // that value is the fragment total.
                    if (codec.response == 0 && codec.value > 0)
                        fragmentCounts[id] = codec.value;

                    // Example: a 4000-byte payload arrives as fragments 1 and 2 of 1700 bytes with
                    // the bit set, then fragment 3 of 600 bytes with it clear. Fragment 3 sets the
                    // count to 3, and once the map holds three entries they are joined. An
                    // unfragmented packet has value 0 and the bit clear, so it is delivered at
                    // once.
                    if ((fragmentCounts[id] > 0 && fragmentCounts[id] == frame.size()) ||
                            (codec.response == 0 && codec.value == 0)) {
                        // all fragments present: join them in order
                        int dataLength = 0;
                        for (Map.Entry<Integer, Pair<byte[], Integer>> entry : frame.entrySet()) {
                            dataLength += entry.getValue().second;
                        }

                        byte[] data2 = new byte[dataLength];
                        int pos = 0;

                        // TreeMap orders entries by fragment number, so arrival order does not
                        // matter.
                        Map<Integer, Pair<byte[], Integer>> sorted = new TreeMap<>(frame);
                        Set<Integer> keys = sorted.keySet();
                        Iterator iterator = keys.iterator();

                        while (iterator.hasNext()) {
                            int k = (int) iterator.next();
                            Pair<byte[], Integer> data3 = sorted.get(k);
                            // Copies only the recorded length; zero-length fragments hold a
                            // one-byte array and copy nothing.
                            System.arraycopy(data3.first, 0, data2, pos, data3.second);
                            pos += data3.second;
                        }

                        // Clearing the slot lets nextSequence reuse it for a later message.
                        frame.clear();
                        fragmentCounts[id] = 0;
                        // Type, subtype and id come from the last fragment received; the id passes
                        // through IntCodec.swapEndian.
                        onMessage(codec.type, codec.subtype, IntCodec.swapEndian(codec.id), data2, dataLength, (byte) id);
                    }
                }
                catch(Exception e) {
                    // Any failure drops the connection, and the loop then waits for connected
                    // again.
                    closeIfOpen();
                    AppLog.logException(e);
                }
            }
        }
    }

    // KeepAliveTask sends a check packet about every two seconds and
    // reconnects when the link is lost.
    class KeepAliveTask implements Runnable {
        public void run() {
            // Starting 2000 ms in the past makes the first ping due at once.
            long lastKeepAlive = System.currentTimeMillis() - 2000;
            while (true) {
                try {
                    if (stopped) break;
                    // Network state is checked only when a context was set.
                    if (!autoReconnect || paused || (context != null && !GeoUtils.isNetworkAvailable(context))) {
                        // When reconnecting is wanted but there is no network, the link is closed
                        // and the subclass told once per second until the network returns.
                        if (autoReconnect && !paused) {
                            lastKeepAlive = System.currentTimeMillis() - 2000;
                            closeIfOpen();
                            onNetworkLost();
                            Thread.sleep(1000);
                            continue;
                        }
                        try {
                            Thread.sleep(1000);
                        }
                        catch(Throwable e) { AppLog.logException(e); }
                        continue;
                    }
                    // Math.abs turns a backward clock jump of 2000 ms or more into a due ping
                    // instead of a long stall.
                    long keepAliveDelta = Math.abs(System.currentTimeMillis() - lastKeepAlive);
                    if (keepAliveDelta < 2000) {
                        Thread.sleep(100);
                        continue;
                    }
                    lastKeepAlive = System.currentTimeMillis();

                    if (!isConnected()) {
                        onConnectionLost();
                        // Backdating lastKeepAlive makes a ping due right after the reconnect.
                        lastKeepAlive = System.currentTimeMillis() - 2000;
                        connect();
                        Thread.sleep(100);
                        continue;
                    }

                    byte[] buffer = new byte[1];
                    // The one-byte payload makes the ping 17 bytes long, so it is not the
                    // header-only form that receive skips; each ping also takes a slot number.
                    boolean ok = sendData(8, 0, buffer, 0, 0, nextSequence());

                    if (!ok) {
                        onConnectionLost();
                        lastKeepAlive = System.currentTimeMillis() - 2000;
                        connect();
                        Thread.sleep(100);
                        continue;
                    }
                    // With the 2000 ms gate above, pings go out about every two seconds.
                    Thread.sleep(1000);
                }
                catch(Exception e) {
                    // Write failures from sendData land here; the next pass sees isConnected false
                    // and reconnects.
                    lastKeepAlive = System.currentTimeMillis() - 2000;
                    closeIfOpen();
                    AppLog.logException(e);
                }
            }
        }
    }

    class SendTask implements Runnable {
        public void run() {
            while (true) {
                try {
                    if (stopped) break;
                    if (!connected) {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch(InterruptedException e) { AppLog.logException(e); }

                        continue;
                    }
                    Packet item = null;
                    int requestId = 0;
                    // The head is removed under the queue lock, so packets leave in the order they
                    // were enqueued.
                    synchronized (sendQueue) {
                        if (sendQueue.size() > 0) {
                            Pair<Integer, Packet> item2 = sendQueue.remove(0);
                            item = item2.second;
                            requestId = item2.first;
                        }
                    }
                    if (item != null) {
                        // The slot is assigned at send time; setSlot ORs it into flags, which an
                        // enqueued packet leaves at 0.
                        int slot = nextSequence();
                        item.setSlot(slot);
                        if (requestId > 0) {
                            // Only nonzero request ids are recorded against the slot.
                            requestIds.put(slot, requestId);
                        }
                        sendFragmented(item);
                    }
                    else {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch(InterruptedException e) { AppLog.logException(e); }

                    }
                }
                catch(Exception e) {
                    // A failed send drops the connection, and the packet already taken from the
                    // queue is not requeued.
                    AppLog.logException(e);
                    closeIfOpen();
                }
            }
        }
    }

    /**
     * Threads exit at their next check of stopped; closing the socket makes a blocked read throw,
     * so the receive loop reaches that check.
     */
    public void stop() {
        stopped = true;
        closeIfOpen();
    }

    /**
     * Returns false without queueing when not connected. The first size bytes of data are copied,
     * so data must hold at least that many; slot and flags are left for SendTask.
     */
    public boolean enqueue(int type, int subtype, byte[] data, int size, int packetId, int requestId) {
        if (!isConnected())
            return false;

        Packet packet = new Packet();
        packet.reset();
        packet.length = size + 16;
        packet.type = (byte) type;
        packet.subtype = (byte) subtype;
        packet.setId(packetId);
        packet.payload = new byte[size];
        System.arraycopy(data, 0, packet.payload, 0, size);

        synchronized (sendQueue) {
            Pair<Integer, Packet> item = new Pair<>(requestId, packet);
            sendQueue.add(item);
        }
        return true;
    }

    public IntCodec receive() throws IOException {
        ByteQueue.Reader reader = (ByteQueue.Reader) buffer.getReader();
        ByteQueue.Writer writer = (ByteQueue.Writer) buffer.getWriter();

        int r;
        byte[] dat;

        byte[] header = new byte[16];
        int headerLen = 16;
        Packet packet;

        // Read from the socket first only when no full header is buffered yet.
        boolean waitingForEnoughData = reader.available() < headerLen;

        // Repeats until a whole packet is buffered; stop, disconnect, end of stream or bad magic
        // return null.
        while (true) {
            if (stopped || !connected) return null;
            // Reads up to 1024 bytes, blocking until data arrives, the stream ends, or a set
            // timeout throws.
            if (waitingForEnoughData) {
                dat = new byte[1024];
                int readed = readBytes(dat, 0, dat.length);
                // -1 means end of stream or no socket.
                if (readed < 0) {
                    closeIfOpen();
                    return null;
                }
                if (readed > 0) {
                    writer.write(dat, 0, readed);
                }
            }

            if (reader.available() < headerLen) {
                waitingForEnoughData = true;
                continue;
            }

            // peek leaves the header in the queue; it is skipped below
            r = reader.peek(header, 0, headerLen);
            if (r != headerLen) {
                continue;
            }

            // Bytes 81 and 1 match the magic that Packet sets; on any other start every buffered
            // byte is dropped to resync.
            if (header[0] != 81 || header[1] != 1) {
                // discard all
                buffer.clear();
                return null;
            }

            packet = new Packet();
            // Parsing only the 16 header bytes gives a null payload; the body is read below.
            packet.parse(header, r);

            // A header-only check packet is consumed here and never returned.
            if (packet.type == 8 && packet.length == r) {
                reader.skip(r);
                waitingForEnoughData = reader.available() < headerLen;
                continue;
            }
            // Waits until the whole packet, header included, is buffered.
            if (packet.length > reader.available()) {
                waitingForEnoughData = true;
                continue;
            }
            break;
        }

        IntCodec codec = new IntCodec();
        // Example: a length field of 1716 leaves 1700 payload bytes.
        int length = packet.length - headerLen;
        codec.length = length;
        codec.type = packet.type;
        codec.subtype = packet.subtype;
        codec.id = packet.id;
        codec.value = packet.getValue();
        codec.response = packet.isResponse();
        codec.slot = packet.getSlot();

        reader.skip(r);

        // A length field under 16 cannot be framed, so the buffer is cleared and nothing is
        // returned.
        if (codec.length < 0) {
            buffer.clear();
            return null;
        } else if (codec.length > 0) {
            codec.payload = new byte[codec.length];
            reader.read(codec.payload);
        }
        else {
            // Empty payloads still get a one-byte array so later copies have a non-null source.
            codec.payload = new byte[1];
        }

        return codec;
    }

    // sendPacket wraps raw bytes into a packet and hands it to sendRaw.
    boolean sendPacket(int type, int subtype, byte[] data, int size, int packetId, int value, int slot, boolean response) throws IOException {
        // slot must be below 64 and value below 2^24, because setSlot, setFlags and setResponse
        // all OR into one flag word and response is bit 30.
        Packet packet = new Packet();
        packet.reset();
        packet.length = size + 16;
        packet.type = (byte) type;
        packet.subtype = (byte) subtype;
        packet.setSlot(slot);
        packet.setId(packetId);
        packet.setFlags(value);
        packet.setResponse(response);
        packet.payload = new byte[size];
        System.arraycopy(data, 0, packet.payload, 0, size);

        byte[] p = packet.serialize();
        // Returns whether writeBytes reported success; write errors throw instead.
        boolean result = sendRaw(p, packet.length);
        return result;
    }

    /**
     * Works like sendPacket but never sets the response bit, and size is all of data.
     */
    boolean sendData(int type, int subtype, byte[] data, int packetId, int value, int slot) throws IOException {
        int size = data.length;
        Packet packet = new Packet();
        packet.reset();
        packet.length = size + 16;
        packet.type = (byte) type;
        packet.subtype = (byte) subtype;
        packet.setSlot(slot);
        packet.setId(packetId);
        packet.setFlags(value);
        packet.payload = new byte[size];
        System.arraycopy(data, 0, packet.payload, 0, size);

        byte[] p = packet.serialize();
        boolean result = sendRaw(p, packet.length);
        return result;
    }

    boolean sendRaw(byte[] data, int size) throws IOException {
        boolean result = writeBytes(data, size) == 1;
        return result;
    }

    // sendFragmented splits payloads larger than 1700 bytes into multiple
    // packets with the same id. Each fragment carries an increasing flag.
    boolean sendFragmented(Packet packet) throws IOException {
        // Payload size is derived from the header length, so length must equal the payload length
        // plus 16.
        int size = packet.length - 16;
        if (size <= 1700) {
            // Payloads of up to 1700 bytes go out as one packet with value 0 and the response bit
            // clear, which the receiver treats as complete.
            if (!sendRaw(packet.serialize(), packet.length)) return false;
        }
        else {
            int sent = 0;
            int num = 1;
            while (sent < size) {
                int req = size - sent;
                if (req > 1700) req = 1700;
                sent += req;
                boolean response = true;
                // The last fragment clears the response bit, so the receiver reads its number as
                // the fragment total; 4000 bytes go as 1700, 1700 and 600 bytes numbered 1 to 3.
                if (sent >= size) response = false;
                byte[] data = new byte[req];
                // sent already includes this chunk, so sent - req is the chunk's start offset.
                System.arraycopy(packet.payload, sent - req, data, 0, req);
                if (!sendPacket(packet.type, packet.subtype, data, req, packet.id, num, packet.getSlot(), response)) {
                    return false;
                }
                num += 1;
            }
        }
        return true;
    }

    /**
     * Called on the receive thread with the joined payload and its slot.
     */
    abstract void onMessage(int type, int subtype, int id, byte[] data, int size, byte slot);
    /**
     * Called on the keep-alive thread once per second while the network is unavailable.
     */
    abstract void onNetworkLost();
    /**
     * Called on the keep-alive thread before each reconnect attempt.
     */
    abstract void onConnectionLost();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Does not connect; KeepAliveTask does that while autoReconnect is set. Each call starts three
     * more threads and appends 64 more slot maps.
     */
    public void open(String host, int port) {
        this.host = host;
        this.port = port;
        startThreads();
    }

    /**
     * Synchronized because the send and keep-alive threads both draw numbers; after 49 it wraps to
     * 0, so 50 of the 64 slots are used.
     */
    synchronized int nextSequence() {
        if (sequence == 49)
            sequence = 0;
        else
            sequence++;
        return sequence;
    }

    public void closeIfOpen() {
        synchronized (lock) {
            // Disconnects unless fully down already, so a half state, such as a socket without the
            // connected flag, is still torn down.
            if (!(!connected && socket == null)) {
                disconnect();
            }
        }
    }

    int readBytes(byte[] dat, int off, int length) throws IOException {
        if (socket == null) return -1;
        // Blocks until at least one byte arrives or the stream ends, which gives -1; a set read
        // timeout throws SocketTimeoutException instead.
        int readed = input.read(dat, off, length);
        return readed;
    }

    public boolean connect() {
        synchronized (lock) {
            try {
                // Any leftover socket or stream from an earlier connection is torn down first.
                if (connected || socket != null || output != null || input != null) disconnect();

                socket = new Socket();
                InetSocketAddress addr = new InetSocketAddress(host, port);
                try {
                    // Gives up after 3000 ms; on failure connected is false after disconnect, so
                    // false is returned.
                    socket.connect(addr, 3000);
                }
                catch(Exception ex) {
                    disconnect();
                    AppLog.logException(ex);
                    return connected;
                }

                // Disables Nagle's algorithm so small packets such as pings go out at once.
                socket.setTcpNoDelay(true);
                if (timeoutEnabled) {
                    // A non-positive timeout falls back to 60000 ms.
                    if (timeout <= 0) timeout = 1000 * 30 * 2;
                    socket.setSoTimeout(timeout);
                }
                socket.setKeepAlive(true);
                // Bytes and fragments from an earlier connection are discarded so they cannot mix
                // into new messages.
                buffer.clear();
                for (int i = 0; i < receiveBuffers.size(); i++) {
                    receiveBuffers.get(i).clear();
                    fragmentCounts[i] = 0;
                }

                output =  new BufferedOutputStream(socket.getOutputStream());
                input = new BufferedInputStream(socket.getInputStream());

                // Set last, after both streams exist, so worker threads never see connected with
                // null streams.
                connected = true;
                return connected;
            }
            catch(Throwable e) { AppLog.logException(e); disconnect(); }
            finally {

                System.gc();
            }

            return false;
        }
    }

    /**
     * Takes effect on the next connect; once a timeout is set, isConnected no longer forces TCP
     * keep-alive.
     */
    public void setTimeout(int timeout) {
        this.timeoutEnabled = true;
        this.timeout = timeout;
    }

    void startThreads() {
        // The maps must exist before ReceiveTask starts, since it indexes them by slot 0..63.
        for (int i = 0; i < 64; i++) {
            fragmentCounts[i] = 0;
            Map<Integer, Pair<byte[], Integer>> frames = new HashMap<>();
            receiveBuffers.add(frames);
        }
        new Thread(new ReceiveTask()).start();
        new Thread(new SendTask()).start();
        new Thread(new KeepAliveTask()).start();
    }
}
