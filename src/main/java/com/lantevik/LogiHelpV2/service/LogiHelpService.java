package com.lantevik.LogiHelpV2.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lantevik.LogiHelpV2.data.NotificationHelper;

/**
 * Bound by MainActivity while it runs. Started with ACTION_CALL_WATING, it goes to the foreground
 * with the "call waiting" notice (1004), so the session keeps running in the background.
 */
public class LogiHelpService extends Service {
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public LogiHelpService getService() {
			return LogiHelpService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("com.lantevik.LogiHelpV2.ACTION_CALL_WATING".equals(intent.getAction())) {
			startForeground(1004, new NotificationHelper(this).showWaitingNotification());
		}
		return START_NOT_STICKY;
	}
}
