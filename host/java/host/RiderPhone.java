package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of a rider's phone under Robolectric: a phone number and a device id, a location
 * fix, the permissions a user grants at the prompts; it launches the launcher activity and starts
 * each activity the app asks for.
 */
public class RiderPhone {
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Activity> started = new ArrayList<>();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	/** An activity started for a result: its caller and request code, until the result is handed back. */
	private final Map<Activity, Object[]> forResult = new HashMap<>();

	public RiderPhone(String phoneNumber, String deviceId) {
		// Frames come as the clock advances, so endless view animations run as they would on a phone.
		ShadowChoreographer.setPaused(true);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phoneNumber);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.497929);
		fix.setLongitude(127.027595);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		// An NFC reader, switched on.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
	}

	/** Launches the launcher activity and follows the app for up to millis. */
	public Activity launch(Class<? extends Activity> launcher, long millis) {
		start(Robolectric.buildActivity(launcher));
		return follow(millis, null);
	}

	/**
	 * Lets the app run (its main looper and its worker threads) and starts each activity it asks
	 * for, until an activity of the given class is on top or millis pass. Returns the top activity.
	 */
	public Activity follow(long millis, Class<? extends Activity> until) {
		long now = System.currentTimeMillis(), end = now + millis;
		while (now < end) {
			// The app's clock keeps pace with the real one, which its worker threads run on.
			long last = now;
			now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(now - last, 1)));
			slideDrawers(top() == null ? null : top().getWindow().getDecorView());
			Intent next = shadowOf(app).getNextStartedActivity();
			// Each start is also queued with its request code (-1 when no result is asked for).
			ShadowActivity.IntentForResult asked = next == null || top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
			if (next != null && next.getComponent() != null) {
				Activity caller = top();
				start(Robolectric.buildActivity(activityClass(next), next));
				if (asked != null && asked.intent == next && asked.requestCode >= 0 && top() != caller) forResult.put(top(), new Object[] {caller, asked.requestCode});
				continue;
			}
			if (returnResults()) continue;
			if (until != null && until.isInstance(top())) break;
			sleep(50);
		}
		idle();
		return top();
	}

	/** As Android does, an activity that finishes in onCreate is not started or resumed. */
	private void start(ActivityController<? extends Activity> controller) {
		started.add(controller.create().get());
		controllers.put(controller.get(), controller);
		if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
	}

	/** Hands the result of each finished activity that was started for one to its caller's onActivityResult. */
	private boolean returnResults() {
		for (Map.Entry<Activity, Object[]> e : forResult.entrySet()) {
			if (!e.getKey().isFinishing()) continue;
			forResult.remove(e.getKey());
			ShadowActivity done = shadowOf(e.getKey());
			shadowOf((Activity) e.getValue()[0]).callOnActivityResult((Integer) e.getValue()[1], done.getResultCode(), done.getResultIntent());
			return true;
		}
		return false;
	}

	/**
	 * Holds a card with this ID to the phone: as the NFC service does, the tag goes through the
	 * foreground dispatch of the activity in front, if it turned one on. False when no dispatch took it.
	 */
	public boolean tapCard(byte[] id) {
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
		PendingIntent dispatch = shadowOf(nfc).getIntent();
		if (shadowOf(nfc).getEnabledActivity() != top() || dispatch == null) return false;
		Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
				ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
				ClassParameter.from(long.class, 0L));
		Intent found = new Intent(shadowOf(dispatch).getSavedIntent());
		found.fillIn(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id).putExtra(NfcAdapter.EXTRA_TAG, tag), 0);
		// The dispatch intent is SINGLE_TOP for the activity in front, which gets it in onNewIntent.
		if (!top().getClass().getName().equals(found.getComponent().getClassName())) return false;
		controllers.get(top()).pause().newIntent(found).resume();
		idle();
		return true;
	}

	/** A frame for the drawers: a DrawerLayout slides open or shut as it is drawn (computeScroll). */
	private static void slideDrawers(View v) {
		if (v instanceof DrawerLayout) v.computeScroll();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) slideDrawers(((ViewGroup) v).getChildAt(i));
	}

	public Activity top() {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!started.get(i).isFinishing()) return started.get(i);
		}
		return started.isEmpty() ? null : started.get(started.size() - 1);
	}

	/** The dialog on screen, if any. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps a view of the dialog on screen, else of the top activity. */
	public void tap(int id) {
		Dialog d = dialog();
		View v = d != null ? d.findViewById(id) : null;
		if (v == null) v = top().findViewById(id);
		v.performClick();
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts the screen shows: the top activity, then the dialog over it, if any. */
	public String screenText() {
		StringBuilder out = new StringBuilder();
		collect(top().getWindow().getDecorView(), out);
		Dialog d = dialog();
		if (d != null) {
			out.append("-- dialog --\n");
			collect(d.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	/** Saves what the top activity shows as a PNG. */
	public void screenshot(File png) throws Exception {
		View root = top().getWindow().getDecorView().getRootView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() == View.INVISIBLE && v.getParent() instanceof DrawerLayout) out.append("-- drawer (closed) --\n");
		else if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
