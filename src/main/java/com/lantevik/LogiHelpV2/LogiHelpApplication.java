/*
 * Creates the app's notification channels when the process starts, before any activity, service or
 * receiver is created.
 */
package com.lantevik.LogiHelpV2;

import android.app.Application;
import android.os.Build;

import app.codec.AppLog;

import com.lantevik.LogiHelpV2.data.NotificationHelper;

public class LogiHelpApplication extends Application {
	private synchronized void initChannels() {
		try {
			// Channels exist only from Android 8.0 (API 26), and any Throwable is logged so that
			// startup continues.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationHelper.createNotificationChannels(this);
			}
		}
		catch (Throwable tr) {
			AppLog.logException(tr);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initChannels();
	}
}
