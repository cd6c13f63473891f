/*
 * Reports the foreground app's packages, picking the method by platform level: before Lollipop it
 * names the top task's activity package, and from Lollipop on it returns the package list of the
 * first running process that passes importance and process-state checks.
 */
package com.lantevik.LogiHelpV2.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.codec.AppLog;

import java.lang.reflect.Field;

public class ForegroundChecker {
	private final Context context;

	public ForegroundChecker(final Context context) {
		this.context = context;
	}

	private ActivityManager getActivityManager() {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Returns the pkgList of the first process, in the order the ActivityManager lists them, with
	 * foreground importance or better, REASON_UNKNOWN and a processState of 2. No match, or any
	 * exception, such as a missing field, yields an empty array.
	 */
	private String[] getForegroundProcessPackages() {
		try {
			// processState is not public API, so it is read by reflection
			final Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
			for (final ActivityManager.RunningAppProcessInfo info : getActivityManager().getRunningAppProcesses()) {
				if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
						info.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN &&
						processStateField.getInt(info) == 2)
					return info.pkgList;
			}
		}
		catch(Exception e) {
			AppLog.logException(e);
		}
		return new String[] {};
	}

	/**
	 * Assumes at least one running task; get(0) on an empty list throws, and nothing here catches
	 * it.
	 */
	private String[] getTopActivityPackages() {
		return new String[] {
			getActivityManager().getRunningTasks(1).get(0).topActivity.getPackageName()
		};
	}
	
	public String[] getForegroundPackages() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return getTopActivityPackages();
		return getForegroundProcessPackages();
	}
}
