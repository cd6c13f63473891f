/*
 * Reads and writes single values in the app's default SharedPreferences. Getters return defValue
 * when the key is absent. Each put commits synchronously on the calling thread; if commit reports
 * failure it sleeps 500 ms, commits the same editor once more and logs a debug message if that
 * also fails, so a failing put can block for half a second plus two disk writes.
 */
package app.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper
{
	public static int getIntPref(Context context, String key, int defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored value of another type under the same key makes this throw ClassCastException
		// rather than return defValue.
		return prefs.getInt(key, defValue);
	}

	public static long getLongPref(Context context, String key, long defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(key, defValue);
	}

	public static String getStringPref(Context context, String key, String defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, defValue);
	}

	public static boolean getBooleanPref(Context context, String key, boolean defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defValue);
	}

	public static void putIntPref(Context context, String key, int value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit returns false when the write to disk did not succeed, which triggers the single
		// delayed retry.
		if(!editor.commit())
		{
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				// An interrupt cuts the wait short; it is logged and the retry still runs at once.
				AppLog.logException(e);
			}

			if(!editor.commit())
				AppLog.debug("저장 실패");
		}
	}

	public static void putLongPref(Context context, String key, long value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		if(!editor.commit())
		{
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				AppLog.logException(e);
			}

			if(!editor.commit())
				AppLog.debug("저장 실패");
		}
	}

	public static void putStringPref(Context context, String key, String value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		if(!editor.commit())
		{
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				AppLog.logException(e);
			}

			if(!editor.commit())
				AppLog.debug("저장 실패");
		}
	}

	public static void putBooleanPref(Context context, String key, boolean value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		if(!editor.commit())
		{
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				AppLog.logException(e);
			}

			if(!editor.commit())
				AppLog.debug("저장 실패");
		}
	}
}
