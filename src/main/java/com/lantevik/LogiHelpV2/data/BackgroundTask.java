/*
 * Calls onPreExecute on the caller's thread, then runs doInBackground with the input from execute
 * on a new thread, and afterwards posts to a Handler on the main looper so that onPostExecute gets
 * the result there.
 */
package com.lantevik.LogiHelpV2.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundTask<T1, T2> implements Runnable {
    T1 input;
    T2 result;

    protected abstract void onPreExecute();
    protected abstract T2 doInBackground(T1 input);
    protected abstract void onPostExecute(T2 result);

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onPostExecute(result);
        }
    };

    public final void execute(T1 input) {
        this.input = input;
        onPreExecute();
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        result = doInBackground(input);
        // The empty message only wakes the handler. The result travels through the shared result
        // field, which is written before the send.
        handler.sendEmptyMessage(0);
    }
}
