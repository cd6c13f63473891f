/*
 * Static helpers shared across the app. They read device identity (phone number, device ID,
 * version), format dates, distances, phone numbers and thousands separators, parse fixed-position
 * date strings, check the top activity, and launch calls or the order screen. No state is kept
 * here; the shared inputs are AppState's application context and hex digit table, and HelpManager
 * receives the order-screen message. Methods that call Android services mostly catch and log
 * through AppLog and return an empty or sentinel value, while the parsing and formatting helpers
 * let malformed input throw.
 */
package com.lantevik.LogiHelpV2.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.ParamMap;
import com.lantevik.LogiHelpV2.support.AppState;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.UUID;

public class AppUtils {
	/**
	 * 핸드폰의 전화번호를 알아낸다.
	 * 
	 * @return 문자열로 된 전화번호를 돌려준다.
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneNumber(Context context) {
		// Stays empty when neither permission is granted; if getLine1Number returns null, null is
		// returned as is.
		String phoneNumber = "";
		try {
			// Either permission is enough to read the line number.
			if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_NUMBERS") == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = phoneMgr.getLine1Number();
				
				if (!TextUtils.isEmpty(phoneNumber)) {
					//-- 국가표시를 국내번호로 바꾸어준다.
					//-- +8210........
					//-- +82............
					String prefix = (String) phoneNumber.subSequence(0, 3);
					// A leading "+82" or "82" is replaced by "0", so "+821012345678" and
					// "821012345678" both become "01012345678".
					if (prefix.equals("+82")) {
						phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());
					} else {
						prefix = phoneNumber.substring(0, 2);
						if (prefix.equals("82")) {
							phoneNumber = "0" + phoneNumber.substring(2, phoneNumber.length());
						}
					}
				}
			}
		} catch (Throwable throwable) {
			// If a step throws, for example a number shorter than three characters, the error is
			// logged and whatever phoneNumber holds at that point is returned.
			AppLog.logException(throwable);
		}
		return phoneNumber;
	}
	
	/**
	 * 기사의 현재 위치를 GPS 관심지점 기준으로 표시할 문자열을 만든다.
	 */
	public static String buildGpsPoiLabel(ParamMap mapCfg) {
		try {
			// With no POI name the result is "". A POI X of 0 gives the bare name. Otherwise the
			// name is followed by the formatted rider-to-POI distance, plus the back name with
			// "방향" in parentheses when that name is non-empty.
			if (mapCfg.getString("RiderGpsPoiName").length() > 0) {
				if (mapCfg.getInt("RiderGpsPoiX") == 0) {
					return mapCfg.getString("RiderGpsPoiName");
				} else if (mapCfg.getString("RiderGpsPoiBackName").length() == 0) {
					return String.format("%s %s", mapCfg.getString("RiderGpsPoiName"),
							GeoUtils.formatDistanceBetween(
				        		mapCfg.getInt("RiderPosX"), mapCfg.getInt("RiderPosY"),
				        		mapCfg.getInt("RiderGpsPoiX"), mapCfg.getInt("RiderGpsPoiY")));
				} else {
					return String.format("%s %s(%s 방향)", mapCfg.getString("RiderGpsPoiName"),
							GeoUtils.formatDistanceBetween(
				        		mapCfg.getInt("RiderPosX"), mapCfg.getInt("RiderPosY"),
				        		mapCfg.getInt("RiderGpsPoiX"), mapCfg.getInt("RiderGpsPoiY")),
				        	mapCfg.getString("RiderGpsPoiBackName")
					);
				}
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return "";
	}

	public static String[] splitParentheses(String text)
	{
		// Without "(" or "." the result is {text, ""}.
		String[] result = {"", ""};
		result[0] = text;
		if (text.contains("("))
		{
			int nPlace = text.indexOf("(");
			result[0] = (String) text.subSequence(0, nPlace);
			// Drops the last character as the closing bracket, so "abc(def)" gives {"abc", "def"}.
			result[1] = (String) text.subSequence(nPlace + 1, text.length() - 1);
		}
		// This check runs after the bracket split and overrides it, so when both characters occur,
		// the split at the first "." wins: "a.b" gives {"a", "b"}.
		if (text.contains("."))
		{
			int nPlace = text.indexOf(".");
			result[0] = (String) text.subSequence(0, nPlace);
			result[1] = (String) text.subSequence(nPlace + 1, text.length());
		}
		return result;
	}

	public static long parseDateToMillis(String sFullDate) {
		Calendar calFrom = Calendar.getInstance();
		// Only milliseconds are cleared; hour, minute and second keep the current time of day, and
		// only the first eight characters (yyyyMMdd) are read.
		calFrom.set(Calendar.MILLISECOND, 0);
		calFrom.set(Calendar.YEAR, Integer.parseInt(sFullDate.substring(0, 4)));
		calFrom.set(Calendar.MONTH, Integer.parseInt(sFullDate.substring(4, 6)) - 1);
		calFrom.set(Calendar.DATE, Integer.parseInt(sFullDate.substring(6, 8)));
		return calFrom.getTimeInMillis();	
	}

	public static boolean isEmptyText(CharSequence s) {
		if (s == null || s.length() <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 최심위 조막(activity)의 class명이 활성화되였는가를 돌려준다.
	 */
	public static boolean isTopActivityClass(Context context, String classMame) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// An empty task list throws here and ends in false through the catch.
			RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
			if (foregroundTaskInfo.topActivity.getClassName().equals(classMame)) {
				return true;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return false;
	}

	/**
	 * 최심위 조막(activity)의 패키지명이 활성화되였는가를 돌려준다.
	 */
	public static boolean isTopActivityPackage(Context context, String packageName) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
			if (foregroundTaskInfo.topActivity.getPackageName().equals(packageName)) {
				return true;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return false;
	}

	public static void keepScreenOn(Activity activity) {
		try {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception ex) {
			// Failures are logged at info level and otherwise ignored.
			AppLog.info(ex.toString());
		}
	}

	/**
	 * 스레드를 잠시 쉬여준다.
	 * @param ms:1000 = 1초
	 */
	public static void sleepQuietly(long ms) {
		try {
			// An interruption is logged and the method returns early instead of propagating it.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			AppLog.logException(e);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	public static byte[] bitmapToBytes(Bitmap bmp, Bitmap.CompressFormat format) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// 100 is the highest quality setting of Bitmap.compress.
		bmp.compress(format, 100, output);
		return output.toByteArray();
	}

	public static Bitmap bytesToBitmap(byte[] bytes) {
		// Returns whatever BitmapFactory decodes from the whole array, starting at offset 0.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static String formatDate(Calendar calendar) {
		// Calendar months are zero-based, hence the +1; the output pattern is yyyy.MM.dd.
		return String.format("%04d.%02d.%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
	}

	public static String formatMonthDayTime(Calendar calendar) {
		return String.format("%02d-%02d %02d:%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	public static String[] formatDistanceParts(int distance, int kmStart) {
		String[] distanceParts = { "0", "m" };
		// Below 1000 gives whole metres; from 1000 up to kmStart gives one decimal of km; beyond
		// that gives truncated whole km. With kmStart 10000: 850 gives {"850","m"}, 2500 gives
		// {"2.5","km"}, 12345 gives {"12","km"}.
		if (distance < 1000) {
			distanceParts[0] = String.format("%d", distance);
			distanceParts[1] = "m";
		} else if (distance < kmStart) {
			distanceParts[0] = String.format("%.1f", distance / 1000f);
			distanceParts[1] = "km";
		} else {
			distanceParts[0] = String.format("%d", distance / 1000);
			distanceParts[1] = "km";
		}
		return distanceParts;
	}

	public static String formatPhoneNumber(String phoneNumber) {
		String original = phoneNumber;
		// Hyphens are stripped first so already formatted input is regrouped; inputs under 7
		// digits come back unchanged, hyphens included.
		phoneNumber = phoneNumber.replace("-", "");
		int len = phoneNumber.length();
		if (len < 7) {
			return original;
		} else {
			// The "050" prefix takes a 4-digit first group, then 4-3-4 when 11 digits long
			// ("05012345678" gives "0501-234-5678") or 4-4-rest otherwise.
			if (phoneNumber.substring(0, 3).equals("050")) {
				String t1 = phoneNumber.substring(0, 4);
				String t2 = phoneNumber.substring(4, 7);
				String t3 = phoneNumber.substring(7, len);
				if (len == 11) {
					t2 = phoneNumber.substring(4, 7);
					t3 = phoneNumber.substring(7, len);
				} else {
					t2 = phoneNumber.substring(4, 8);
					t3 = phoneNumber.substring(8, len);
				}
				return t1 + '-' + t2 + '-' + t3;
			} else if (phoneNumber.substring(0, 2).equals("01")) {
				String t1 = phoneNumber.substring(0, 3);
				String t2 = phoneNumber.substring(3, 6);
				String t3 = phoneNumber.substring(6, len);
				if (len == 10) {
					t2 = phoneNumber.substring(3, 6);
					t3 = phoneNumber.substring(6, len);
				} else {
					t2 = phoneNumber.substring(3, 7);
					t3 = phoneNumber.substring(7, len);
				}
				return t1 + '-' + t2 + '-' + t3;
			} else {
				// Other numbers of 10 or more digits keep the last eight as two groups of four
				// ("0212345678" gives "02-1234-5678"); shorter ones split after four digits
				// ("12345678" gives "1234-5678").
				if (len >= 10) {
					String t1 = phoneNumber.substring(0, len - 8);
					String t2 = phoneNumber.substring(len - 8, len - 4);
					String t3 = phoneNumber.substring(len - 4, len);
					return t1 + '-' + t2 + '-' + t3;
				} else {
					String t1 = phoneNumber.substring(0, 4);
					String t2 = phoneNumber.substring(4, len);
					return t1 + '-' + t2;
				}
			}
		}
	}

	public static String formatKilometers(int m) {
		String sDis = "";
		// Returns the number without a unit: whole metres below 1000 (999 gives "999"), otherwise
		// km with one decimal (1500 gives "1.5"); distanceUnit supplies the matching unit.
		if (m < 1000) {
			sDis = String.format("%d", m);
		} else if (m < 1000) {
			sDis = String.format("%.2f", m / 1000.0);
		} else if (m < 5000) {
			sDis = String.format("%.1f", m / 1000.0);
		} else {
			sDis = String.format("%.1f", m / 1000.0);
		}
		return sDis;
	}

	public static String formatMeters(int m) {
		String sDis = "";
		// Same thresholds as formatKilometers but with the unit appended, so 1234 gives "1.2km".
		if (m < 1000) {
			sDis = String.format("%dm", m);
		} else if (m < 1000) {
			sDis = String.format("%.2fkm", m / 1000.0);
		} else if (m < 5000) {
			sDis = String.format("%.1fkm", m / 1000.0);
		} else {
			sDis = String.format("%.1fkm", m / 1000.0);
		}
		return sDis;
	}

	public static int distanceText(int x1, int y1, int x2, int y2) {
		// Returns the same integer metre value as distanceMeters.
		return  AppUtils.distanceMeters(x1, y1, x2, y2);
	}
	
	//-- 1/1000000도 단위의 두 좌표사이의 근사거리(m)를 구한다.
	public static int distanceMeters(int x1, int y1, int x2, int y2) {
		// A zero in any coordinate is treated as unset and yields 0.
		if (x1 != 0 && y1 != 0 && x2 != 0 && y2 != 0) {
			double base = 8.726638E-9;
			double dis = 0.111306481340166;
			double dy = (y2 - y1) * dis;
			// The x difference is scaled by a cosine of the summed y values, so equal x
			// differences count for less as y grows. The result is the straight-line length,
			// truncated to int.
			double dx = (x2 - x1) * Math.cos(base * (y2 + y1)) * dis;
			return (int) Math.sqrt(dy * dy + dx * dx);
		} else {
			return 0;
		}
	}

	public static String distanceLabel(int x1, int y1, int x2, int y2) {
		return AppUtils.formatMeters(AppUtils.distanceMeters(x1, y1, x2, y2));
	}

	public static String distanceUnit(int m) {
		String sDis;
		// Uses the same 1000 threshold as formatKilometers, so the two together give value and
		// unit.
		if (m < 1000) {
			sDis = String.format("m");
		} else if (m < 1000) {
			sDis = String.format("km");
		} else if (m < 5000) {
			sDis = String.format("km");
		} else {
			sDis = String.format("km");
		}
		return sDis;
	}

	public static String formatThousands(int d) {
		return addThousandsSeparators(String.format("%d", d));
	}

	public static String addThousandsSeparators(String d) {
		// Existing commas are removed first, so re-running on formatted text is stable.
		d = d.replace(",", "");
		String text = "";
		int position = 1;
		int length = d.length();
		while (length > 0) {
			text = d.substring(length - 1, length) + text;
			// Walks from the last character, prepending a comma after every third one, except when
			// the only character left is a leading minus. "-1234" gives "-1,234"; "-123" stays
			// "-123".
			if (position % 3 == 0 && length > 1) {
				//--3자리마다 쉼표를 표시한다.
				if (length == 2 && d.substring(0, 1).equals("-")) {
				} else {
					text = "," + text;
				}
			}
			position++;
			length--;
		}
		return text;
	}

	/**
	 * 두개의 원소로부터 중간에 CRLF를 삽입하여 하나의 String으로 만들어준다.
	 */
	public static String joinLines(String one, String two) {
		// A CRLF is added only when both parts are non-empty; otherwise the non-empty one, or "",
		// is returned.
		if (one.isEmpty() == false && two.isEmpty() == false) {
			return one + "\r\n" + two;
		} else if (one.isEmpty() == false) {
			return one;
		} else {
			return two;
		}
	}

	public static int secondsBetween(Calendar startTime, Calendar endTime) {
		if (startTime != null && endTime != null) {
			// Integer division truncates toward zero, and the result is negative when endTime
			// precedes startTime; -1 also means a null argument.
			return (int) ((endTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000);
		}
		return -1;
	}

	/**
	 * 오늘의 자료일자를 tring으로 돌려준다.
	 */
	public static String todayReportDate() {
		Calendar calendar = Calendar.getInstance();
		//-- 7시이전에는 전날의 자료로 되게 한다.
		if (calendar.get(Calendar.HOUR_OF_DAY) < 7) {
			// At 06:59 this gives the previous day's date, and from 07:00 the current day's.
			calendar.add(Calendar.DATE, -1);
		}
		return formatDate(calendar);
	}

	public static void callPhone(final Context context, final String tel) {
		try {
			// From M onward the call starts from the application context, so
			// FLAG_ACTIVITY_NEW_TASK is required; without CALL_PHONE granted, nothing happens and
			// no message is shown.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				Intent ringPhone = new Intent(Intent.ACTION_CALL);
				ringPhone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ringPhone.setData(Uri.parse("tel:" + tel));
				//-- 전화걸기 권한이 있을 때만 건다.
				if (ContextCompat.checkSelfPermission(AppState.appContext, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					AppState.appContext.startActivity(ringPhone);
				}
			} else {
				Intent ringPhone = new Intent(Intent.ACTION_CALL);
				ringPhone.setData(Uri.parse("tel:" + tel));
				// Before M the caller's context starts the call, with no permission check.
				context.startActivity(ringPhone);
			}
		} catch (Exception e) {
			// Any exception shows a short toast on the given context and is logged.
			Toast.makeText(context, "전화걸기에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			AppLog.logException(e);
		}
	}

	/**
	 * 지정한 오더아이디로부터 오더화면을 띄운다.
	 */
	public static void openOrderScreen(int orderId, boolean openToday, boolean openPreOrder, boolean openRecommendations) {
		Bundle data = new Bundle();
		data.putInt("nTNo", orderId);
		data.putBoolean("bToday", openToday);
		data.putBoolean("bFromAllocate", openPreOrder);
		// This flag is always true, whatever the arguments.
		data.putBoolean("bFromPreOrderOrTodayWork", true);
		data.putBoolean("bRecommendations", openRecommendations);
		HelpManager manager = HelpManager.getInstance();
		// Handlers registered with HelpManager receive message code 20007 with this bundle and
		// read these keys by name.
		manager.notifyHandlers(20007, data);
	}

	public static Calendar parseDateTime(String text) {
		// Reads fixed positions, yyyy?MM?dd?HH?mm?ss, with any single separator character.
		// Milliseconds keep the current value because set() does not clear them, unlike
		// parseDateToMillis.
		int year = Integer.parseInt(text.subSequence(0, 4).toString());
		int month = Integer.parseInt(text.subSequence(5, 7).toString());
		int day = Integer.parseInt(text.subSequence(8, 10).toString());
		int hour = Integer.parseInt(text.subSequence(11, 13).toString());
		int minute = Integer.parseInt(text.subSequence(14, 16).toString());
		int second = Integer.parseInt(text.subSequence(17, 19).toString());

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar;
	}

	/**
	 * 장치의 고유식별자를 얻는다.
	 */
	@SuppressLint("HardwareIds")
	public static String getDeviceId(Context context) {
		try {
			//-- 1. Android ID를 얻는다.
			String androidId = "";
			androidId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			androidId = androidId.trim();
			// A non-empty, trimmed ANDROID_ID is returned directly; an empty one or an exception
			// falls back to getFallbackDeviceId.
			if (androidId != null && androidId.length() > 0) {
				return androidId;
			}
			return getFallbackDeviceId(context);
		} catch (Exception e) {
			AppLog.logException(e);
			return getFallbackDeviceId(context);
		}
	}

	public static int getVersionCode(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();  
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			AppLog.logException(e);
		}
		// Integer.MIN_VALUE marks failure, and getVersionName returns "" in the same case.
		return Integer.MIN_VALUE;
	}

	public static String getVersionName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();  
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);  
			return info.versionName;
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return "";
	}

	@SuppressLint("HardwareIds")
	public static String getFallbackDeviceId(Context context) {
		try {
			// Without READ_PHONE_STATE the result is "".
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				//-- 1. IMEI
				//-- 2. SIM Serial#
				//-- 3. Android ID
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String androidId = "";
				String imeId = "";
				// Each lookup has its own try, so a failing one leaves only its part empty and the
				// other parts still feed the ID.
				try {
					imeId += manager.getDeviceId();
				} catch (Throwable e) {
				}
				String simId = "";
				try {
					simId += manager.getSimSerialNumber();
				} catch (Throwable e) {
				}
				try {
					androidId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Throwable e) {
				}
				// generation of fixed length ID
				return new UUID(androidId.hashCode(), ((long) imeId.hashCode() << 32) | simId.hashCode()).toString();
			} else {
				return "";
			}
		} catch (Exception e) {
			AppLog.logException(e);
			return "";
		}
	}

	public static String toHex(byte[] buf, int size) {
		// Output is two characters per byte, with the high nibble first, taken from
		// AppState.hexDigits. A byte 0x3C gives v=60, so indexes 3 and 12 are used.
		byte[] text = new byte[size * 2];
		int i = 0, j = 0;
		for (byte b : buf) {
			// At most size bytes of buf are read.
			if (i++ >= size) {
				break;
			}
			int v = b & 0xFF;
			text[j++] = AppState.hexDigits[v >>> 4];
			text[j++] = AppState.hexDigits[v & 0x0f];
		}
		return new String(text);
	}

	/**
	 * 문자렬에서 숫자문자만을 선택하여 돌려준다.
	 */
	public static String extractDigits(String text) {
		// Null comes back as null.
		if (text == null) {
			return text;
		}
		StringBuffer result = new StringBuffer();
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			// Character.isDigit also accepts non-ASCII Unicode digits; "010-12 34" gives
			// "0101234".
			if (Character.isDigit(ch)) {
				result.append(ch);
			}
		}
		return result.toString();
	}
}
