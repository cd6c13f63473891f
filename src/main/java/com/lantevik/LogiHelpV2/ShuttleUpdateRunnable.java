/*
 * Runs on the main handler and shows one notice title and body in the activity's current header
 * fragment, logging any failure.
 */
package com.lantevik.LogiHelpV2;

import app.codec.AppLog;

class ShuttleUpdateRunnable implements  Runnable {

    final ShuttleUpdateTask task;
    ShuttleUpdateRunnable(ShuttleUpdateTask owner) {
        task = owner;
    }
    public void run() {
        try
        {
            task.activity.shuttleFragment.showOrderNotice( task.title, task.contents);
        }
        catch( Exception e )
        {
            AppLog.logException( e );
        }
    }
}
