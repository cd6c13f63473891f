/*
 * Stateless helpers that format distances and phone numbers, approximate the distance between
 * integer coordinate pairs, check connectivity, decode big-endian bytes, convert dp to pixels and
 * join strings.
 */
package app.codec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.Locale;

@SuppressLint("NewApi")
public class GeoUtils
{
	@SuppressLint("DefaultLocale")
	public static String formatMeters(int value)
	{
		// Examples: 850 gives 850m, 3000 gives 3km, 1234 gives 1.23km and 12345 gives 12.3km; the
		// decimal separator follows the default locale.
		String result;
		if(value < 1000)
			result = String.format("%dm", value);
		else if(value % 1000 == 0)
			result = String.format("%dkm", value / 1000);
		else if(value < 10000)
			result = String.format("%.2fkm", (double) value / 1000.0);
		else
			result = String.format("%.1fkm", (double) value / 1000.0);

		return result;
	}

	public static String formatDistanceBetween(int slon1, int slat1, int slon2, int slat2)
	{
		int value = distanceBetween(slon1, slat1, slon2, slat2);
		return formatMeters(value);
	}

	public static String formatPhoneNumber(String value)
	{
		// Hyphens are removed first so the platform formatter can regroup the digits itself; API
		// 21 and later use the default locale's country for the rules.
		String clean = value.replace("-", "");
		String result = "";

		if(Build.VERSION.SDK_INT >= 21)
			result = PhoneNumberUtils.formatNumber(clean, Locale.getDefault().getCountry());
		else
			result = PhoneNumberUtils.formatNumber(clean);

		return result;
	}

	public static int distanceBetween(int slon1, int slat1, int slon2, int slat2)
	{
		// A zero in any coordinate is treated as missing and short-circuits to 0.
		if(slon1 == 0 || slat1 == 0 || slon2 == 0 || slat2 == 0)
			return 0;

		// Flat approximation: longitude difference scaled by the cosine of the mean latitude
		double latLen = (slat2 - slat1) * 0.111306481340166;
		double lonLen = (slon2 - slon1) * Math.cos((slat2 + slat1) * 8.726638e-09) * 0.111306481340166;
		// The cast truncates toward zero, so 12.9 becomes 12.
		return (int)Math.sqrt((latLen * latLen) + (lonLen * lonLen));
	}

	public static boolean isNetworkAvailable(final Context context)
	{
		// A null active network means offline, but any exception is logged and falls through to
		// true, reporting the network as available.
		try
		{
			final ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if(activeNetwork == null)
			{
				AppLog.info("Active Network Info is Null : Disable Network");
				return false;
			}
			else
			{
				return (activeNetwork.isConnected() || activeNetwork.isAvailable());
			}
		}
		catch(Throwable e)
		{
			AppLog.logException(e);
		}

		return true;
	}

	// Big-endian bytes to int; more than 4 bytes yields 0
	public static int bytesToInt(byte[] value)
	{
		if(value.length > 4)
			return 0;

		int result = 0;
		int lastPos = value.length - 1;
		for(int c = 0; c < value.length; c++)
			result |= ((0xFF << 8 * (lastPos - c)) & (value[c] << 8  * (lastPos - c)));

		return result;
	}

	public static float dpToPx(Context context, float value)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	public static String join(String divider, String... values)
	{
		if(values == null || values.length <= 0)
			return "";

		StringBuilder result = new StringBuilder("");
		for(final String value : values)
		{
			if(TextUtils.isEmpty(value))
				continue;

			// A divider goes only between non-empty pieces and not where one already sits at the
			// seam, so join("/", "a/", "", "b") gives a/b.
			if(result.length() > 0 && !result.toString().endsWith(divider) && !value.startsWith(divider))
				result.append(divider);

			result.append(value);
		}

		return result.toString().trim();
	}
}
