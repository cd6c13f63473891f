/*
 * Passes a packet client's connection events and incoming messages to one Listener, either
 * directly on the thread that raises them or, by default, through a Handler on the constructing
 * thread's looper. Replies with subtype 18 take another path. They are matched to a pending
 * request through the slot in the message and kept in receivedFrames, where a polling caller
 * collects them with takeResponse and then drops the slot mapping with removeRequest. Other
 * messages are packed into a CipherConfig and passed to onData. onNetworkLost is reported as
 * onStart and onConnectionLost as onStop.
 */
package app.net.packet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.codec.CipherConfig;

public class DataChannel extends PacketClient {
    private Listener listener = null;

    /**
     * Default request code for sendRequest; every constructor replaces the initial 11 with its
     * argument.
     */
    private int requestCode = 11;

    /**
     * handler is created only when useHandler is true, and both are checked before anything is
     * posted to it.
     */
    private Handler handler = null;

    private boolean useHandler = false;

    /**
     * Falls back to the main looper when the calling thread has no looper, so a channel built on a
     * plain worker thread delivers its callbacks on the main thread.
     */
    private static Looper currentLooper() {
        Looper looper = Looper.myLooper();
        if (looper == null) looper = Looper.getMainLooper();
        return looper;
    }

    /**
     * Defaults to delivery through the handler.
     */
    public DataChannel(int requestCode) {
        this(requestCode, true);
    }

    /**
     * With useHandler true, listener callbacks are posted to a handler bound to the constructing
     * thread's looper; with false, they run on the thread that raises the event.
     */
    public DataChannel(int requestCode, boolean useHandler) {
        this.requestCode = requestCode;
        this.listener = null;
        if (useHandler) {
            this.handler = new MessageHandler();
            this.useHandler = true;
        } else {
            this.handler = null;
            this.useHandler = false;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onNetworkLost() {
        // Codes 10, 11 and 12 are decoded by MessageHandler; the listener is read when the message
        // is handled, not when it is posted.
        if (this.handler != null && this.useHandler) {
            this.handler.sendEmptyMessage(10);
            return;
        }
        if (this.listener != null)
            this.listener.onStart();
    }

    @Override
    void onConnectionLost() {
        if (this.handler != null && this.useHandler) {
            this.handler.sendEmptyMessage(11);
            return;
        }
        if (this.listener != null)
            this.listener.onStop();
    }

    @Override
    void onMessage(int type, int subtype, int id, byte[] data, int size, byte slot) {
        // Command 18 carries the answer to a pending request
        if (subtype == 18) {
            // Responses go to neither the listener nor the handler.
            storeResponse(id, data, size, slot);
            return;
        }
        CipherConfig cipherConfig = new CipherConfig();
        cipherConfig.requestCode = type;
        cipherConfig.command = subtype;
        cipherConfig.flags = id;
        cipherConfig.data = data;
        cipherConfig.length = size;
        cipherConfig.sequence = slot;
        if (this.handler != null && this.useHandler) {
            Message message = this.handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putParcelable("OnRecvData", cipherConfig);
            message.what = 12;
            message.setData(bundle);
            this.handler.sendMessage(message);
            return;
        }
        if (this.listener != null)
            this.listener.onData(cipherConfig);
    }

    void removeRequest(int requestId) {
        // Searches by value: it finds the first slot whose mapped request id equals the argument
        // and removes that slot, and an unknown id is ignored; the parameter is reused for the
        // index and then the key.
        requestId = this.requestIds.indexOfValue(requestId);
        if (requestId >= 0) {
            requestId = this.requestIds.keyAt(requestId);
            this.requestIds.remove(requestId);
        }
    }

    Frame takeResponse(int requestId) {
        // Each stored frame is handed out once; a second call for the same id returns null.
        Frame frame = this.receivedFrames.get(requestId);
        if (frame == null)
            return null;
        this.receivedFrames.remove(requestId);
        return frame;
    }

    void storeResponse(int flags, byte[] data, int length, int slot) {
        // slot arrives sign-extended from a byte, so masking maps byte 0x80 (int -128) back to
        // slot 128. A reply whose slot has no pending request id is discarded, and a later reply
        // for the same id overwrites an unread one.
        Integer requestId = this.requestIds.get(slot & 0xFF);
        if (requestId != null) {
            Frame frame = new Frame();
            frame.flags = flags;
            frame.length = length;
            frame.data = data;
            this.receivedFrames.put(requestId, frame);
        }
    }

    /**
     * Sends the record's backing array, limited to getSize() bytes, and returns enqueue's result.
     */
    public boolean sendRequestTo(int requestCode, int command, DataRecord record, int packetId, int requestId) {
        return enqueue(requestCode, command, record.getData(), record.getSize(), packetId, requestId);
    }

    public boolean sendRequest(int command, DataRecord record, int packetId, int requestId) {
        return enqueue(this.requestCode, command, record.getData(), record.getSize(), packetId, requestId);
    }

    private class MessageHandler extends Handler {
        public MessageHandler() {
            super(DataChannel.currentLooper());
        }

        /**
         * Codes 10 and 11 mirror onNetworkLost and onConnectionLost, code 12 falls out of the
         * switch to unpack the CipherConfig stored under OnRecvData, and any other code is
         * ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
                case 10:
                    if (DataChannel.this.listener != null)
                        DataChannel.this.listener.onStart();
                    return;
                case 11:
                    if (DataChannel.this.listener != null)
                        DataChannel.this.listener.onStop();
                    return;
                case 12:
                    break;
            }
            if (DataChannel.this.listener != null) {
                Bundle data = msg.getData();
                CipherConfig cipherConfig = data.getParcelable("OnRecvData");
                DataChannel.this.listener.onData(cipherConfig);
            }
        }
    }

    /**
     * Callbacks run on the handler's looper thread or on the event's thread, depending on how the
     * channel was built.
     */
    public static abstract class Listener {
        public abstract void onData(CipherConfig message);

        public abstract void onStart();

        public abstract void onStop();
    }
}
