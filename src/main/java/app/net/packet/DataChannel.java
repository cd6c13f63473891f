package app.net.packet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.codec.CipherConfig;

public class DataChannel extends PacketClient {
    private Listener listener = null;

    private int requestCode = 11;

    private Handler handler = null;

    private boolean useHandler = false;

    /**
     * Falls back to the main looper when the calling thread has none, so a worker thread without a
     * looper can still build a handler-backed channel.
     */
    private static Looper currentLooper() {
        Looper looper = Looper.myLooper();
        if (looper == null) looper = Looper.getMainLooper();
        return looper;
    }

    public DataChannel(int paramInt) {
        this(paramInt, true);
    }

    /**
     * With paramBoolean true, listener callbacks are posted to a handler bound to the constructing
     * thread's looper; with false, they run on the thread that raises the event.
     */
    public DataChannel(int paramInt, boolean paramBoolean) {
        this.requestCode = paramInt;
        this.listener = null;
        if (paramBoolean) {
            this.handler = new MessageHandler();
            this.useHandler = true;
        } else {
            this.handler = null;
            this.useHandler = false;
        }
    }

    public void setListener(Listener paramListener) {
        this.listener = paramListener;
    }

    @Override
    void onNetworkLost() {
        // Codes 10, 11 and 12 must match the cases in MessageHandler.handleMessage.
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
    void onMessage(int paramInt1, int paramInt2, int paramInt3, byte[] paramArrayOfbyte, int paramInt4, byte paramByte) {
        // Command 18 carries the answer to a pending request
        if (paramInt2 == 18) {
            // Responses never reach the listener; they are kept for takeResponse to poll.
            storeResponse(paramInt3, paramArrayOfbyte, paramInt4, paramByte);
            return;
        }
        CipherConfig cipherConfig = new CipherConfig();
        cipherConfig.requestCode = paramInt1;
        cipherConfig.command = paramInt2;
        cipherConfig.flags = paramInt3;
        cipherConfig.data = paramArrayOfbyte;
        cipherConfig.length = paramInt4;
        cipherConfig.sequence = paramByte;
        if (this.handler != null && this.useHandler) {
            Message message = this.handler.obtainMessage();
            Bundle bundle = new Bundle();
            // The key "OnRecvData" must match the one read back in handleMessage.
            bundle.putParcelable("OnRecvData", cipherConfig);
            message.what = 12;
            message.setData(bundle);
            this.handler.sendMessage(message);
            return;
        }
        if (this.listener != null)
            this.listener.onData(cipherConfig);
    }

    void removeRequest(int paramInt) {
        // Finds the entry whose value is this request id and removes it by its key, so only the
        // first matching entry goes.
        paramInt = this.ackTimeouts.indexOfValue(paramInt);
        if (paramInt >= 0) {
            paramInt = this.ackTimeouts.keyAt(paramInt);
            this.ackTimeouts.remove(paramInt);
        }
    }

    /**
     * Hands the frame over once: it is removed as it is returned, and null means nothing has
     * arrived yet.
     */
    Frame takeResponse(int paramInt) {
        Frame frame = this.receivedFrames.get(paramInt);
        if (frame == null)
            return null;
        this.receivedFrames.remove(paramInt);
        return frame;
    }

    void storeResponse(int paramInt1, byte[] paramArrayOfbyte, int paramInt2, int paramInt3) {
        // The sequence byte is masked so negative bytes map to 0..255, e.g. -1 looks up key 255. A
        // response with no pending entry is dropped.
        Integer requestId = this.ackTimeouts.get(paramInt3 & 0xFF);
        if (requestId != null) {
            Frame frame = new Frame();
            frame.flags = paramInt1;
            frame.length = paramInt2;
            frame.data = paramArrayOfbyte;
            this.receivedFrames.put(requestId, frame);
        }
    }

    public boolean sendRequestTo(int paramInt1, int paramInt2, DataRecord paramDataRecord, int paramInt3, int paramInt4) {
        return enqueue(paramInt1, paramInt2, paramDataRecord.getData(), paramDataRecord.getSize(), paramInt3, paramInt4);
    }

    public boolean sendRequest(int paramInt1, DataRecord paramDataRecord, int paramInt2, int paramInt3) {
        // Targets the request code fixed at construction, 11 by default.
        return enqueue(this.requestCode, paramInt1, paramDataRecord.getData(), paramDataRecord.getSize(), paramInt2, paramInt3);
    }

    private class MessageHandler extends Handler {
        public MessageHandler() {
            super(DataChannel.currentLooper());
        }

        @Override
        public void handleMessage(Message param1Message) {
            // Unknown codes are ignored; only 12 falls through to data delivery.
            switch (param1Message.what) {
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
                Bundle data = param1Message.getData();
                CipherConfig cipherConfig = (CipherConfig) data.getParcelable("OnRecvData");
                DataChannel.this.listener.onData(cipherConfig);
            }
        }
    }

    public static abstract class Listener {
        public abstract void onData(CipherConfig param1CipherConfig);

        public abstract void onStart();

        public abstract void onStop();
    }
}
