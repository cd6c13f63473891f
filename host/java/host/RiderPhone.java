package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.net.packet.PacketClient;

import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.data.LocationTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of a rider's phone under Robolectric: a phone number and a device id, a location
 * fix, the permissions a user grants at the prompts; it launches the launcher activity and starts
 * each activity the app asks for, slides its drawers as frames pass, and, as the system does, restarts
 * the app that ended its process with a relaunch alarm set.
 */
public class RiderPhone {
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Activity> started = new ArrayList<>();
	/** The intents the app sends to other apps (settings, store, browser), which this phone does not run. */
	public final List<Intent> outside = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	/** Activities started for a result: the activity, its caller and the request code. */
	private final List<Object[]> forResult = new ArrayList<>();
	/** Activities paused, and of those the ones stopped, because another screen covers them. */
	private final Set<Activity> paused = new HashSet<>(), stopped = new HashSet<>();
	/** Whether another app (one of the outside intents) is in front of this one. */
	private boolean away;

	public RiderPhone(String phoneNumber, String deviceId) {
		// The app's process starts anew on this phone: no session of an earlier one.
		freshSession();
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
			long idle = Math.max(now - last, 1);
			asProcess(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idle)));
			slideDrawers(top() == null ? null : top().getWindow().getDecorView());
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) next = dueAlarm();
			if (next != null && next.getComponent() != null) {
				Object[] request = caller(next);
				int before = started.size();
				start(next);
				if (request != null && started.size() > before) forResult.add(new Object[] {started.get(started.size() - 1), request[0], request[1]});
				continue;
			}
			if (next != null) {
				// Another app comes to the front and covers this one until the rider comes back (comeBack).
				outside.add(next);
				ActivityController<? extends Activity> covered = front();
				away = covered != null;
				if (away) {
					cover(covered);
					stop(covered);
				}
			}
			returnResults();
			// As Android does soon after an activity finishes, it is destroyed, and the one under it comes back.
			for (ActivityController<? extends Activity> c : new ArrayList<>(controllers))
				if (c.get().isFinishing()) end(c);
			if (!away) uncover(front());
			if (until != null && until.isInstance(top())) break;
			sleep(50);
		}
		idle();
		return top();
	}

	/**
	 * Starts the activity an intent names. As Android does with FLAG_ACTIVITY_CLEAR_TOP, the
	 * activities above a running instance of it end; with FLAG_ACTIVITY_SINGLE_TOP that instance
	 * gets the intent (onNewIntent) instead of a new one being made.
	 */
	private void start(Intent intent) {
		Class<? extends Activity> cls = activityClass(intent);
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		int at = -1, top = -1;
		for (int i = 0; i < controllers.size(); i++) {
			Activity a = controllers.get(i).get();
			if (a.isFinishing()) continue;
			top = i;
			if (a.getClass() == cls) at = i;
		}
		away = false;
		if (at >= 0 && (clearTop || singleTop && at == top)) {
			for (int i = controllers.size() - 1; i > at; i--) end(controllers.get(i));
			if (singleTop) {
				newIntent(controllers.get(at), intent);
				return;
			}
			end(controllers.get(at));
		}
		start(Robolectric.buildActivity(cls, intent));
	}

	/** The activity that started this intent for a result, and the request code; null if none did. */
	private Object[] caller(Intent intent) {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
			if (r != null && r.intent == intent) {
				shadowOf(a).getNextStartedActivityForResult();
				return new Object[] {a, r.requestCode};
			}
		}
		return null;
	}

	/** As Android does, an activity started for a result that has finished gives it to its caller (onActivityResult). */
	private void returnResults() {
		for (int i = forResult.size() - 1; i >= 0; i--) {
			Object[] r = forResult.get(i);
			Activity done = (Activity) r[0], to = (Activity) r[1];
			if (!done.isFinishing()) continue;
			forResult.remove(i);
			if (!to.isFinishing())
				asProcess(() -> shadowOf(to).callOnActivityResult((Integer) r[2], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent()));
		}
	}

	/** An activity ends: finished and destroyed. */
	private void end(ActivityController<? extends Activity> c) {
		Activity a = c.get();
		if (a.isDestroyed()) return;
		a.finish();
		try {
			cover(c);
			stop(c);
		} catch (RuntimeException notRunning) {
		}
		c.destroy();
		paused.remove(a);
		stopped.remove(a);
	}

	/**
	 * As Android does, the activity in front is paused while a new one starts over it, and stopped
	 * once that one is resumed; an activity that finishes in onCreate is not started or resumed, and
	 * the one under it is resumed again.
	 */
	private void start(ActivityController<? extends Activity> controller) {
		ActivityController<? extends Activity> below = front();
		cover(below);
		controllers.add(controller);
		started.add(controller.create().get());
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
			if (below != null) stop(below);
		}
	}

	/** The activity in front: the last one started that is not finishing; null if none. */
	private ActivityController<? extends Activity> front() {
		for (int i = controllers.size() - 1; i >= 0; i--)
			if (!controllers.get(i).get().isFinishing()) return controllers.get(i);
		return null;
	}

	/** Pauses an activity that is resumed. */
	private void cover(ActivityController<? extends Activity> c) {
		if (c != null && paused.add(c.get())) c.pause();
	}

	/** Stops an activity that is paused. */
	private void stop(ActivityController<? extends Activity> c) {
		if (paused.contains(c.get()) && stopped.add(c.get())) c.stop();
	}

	/** As Android does for the activity that comes back to the front: restarted if it was stopped, and resumed. */
	private void uncover(ActivityController<? extends Activity> c) {
		if (c == null || !paused.remove(c.get())) return;
		if (stopped.remove(c.get())) c.restart();
		c.resume();
	}

	/** As Android does, the activity is paused while it gets the intent (onNewIntent), then resumed. */
	private void newIntent(ActivityController<? extends Activity> c, Intent intent) {
		cover(c);
		c.newIntent(intent);
		uncover(c);
	}

	/** The rider comes back from another app (the back key there): the app's screen in front is restarted and resumed. */
	public void comeBack() {
		away = false;
		asProcess(() -> uncover(front()));
		idle();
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
		newIntent(controllerOf(top()), found);
		idle();
		return true;
	}

	/** A frame for the drawers: a DrawerLayout slides open or shut as it is drawn (computeScroll). */
	private static void slideDrawers(View v) {
		if (v instanceof DrawerLayout) v.computeScroll();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) slideDrawers(((ViewGroup) v).getChildAt(i));
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : controllers) if (c.get() == a) return c;
		return null;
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
		View view = v;
		asProcess(view::performClick);
		idle();
	}

	public void idle() {
		asProcess(() -> shadowOf(Looper.getMainLooper()).idle());
	}

	/**
	 * Runs the app's code on this thread with System.exit standing for the end of the app's
	 * process: the exit ends no test run (it throws a SecurityException into the app's code), and
	 * the host ends the process itself (endProcess).
	 */
	private void asProcess(Runnable appCode) {
		ExitTrap trap = new ExitTrap();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(trap);
		try {
			appCode.run();
		} catch (SecurityException e) {
			if (!trap.exited) throw e;
		} finally {
			System.setSecurityManager(before);
		}
		if (trap.exited) endProcess();
	}

	private static class ExitTrap extends SecurityManager {
		volatile boolean exited;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			exited = true;
			throw new SecurityException("System.exit(" + status + "): the host ends the app's process");
		}
	}

	/**
	 * What the end of the app's process leaves behind: none of its activities, none of the app's
	 * messages still waiting on the main thread, and a fresh session.
	 */
	private void endProcess() {
		for (int i = controllers.size() - 1; i >= 0; i--) end(controllers.get(i));
		controllers.clear();
		started.clear();
		List<Object[]> waiting = new ArrayList<>();
		synchronized (Looper.getMainLooper().getQueue()) {
			for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
				waiting.add(new Object[] {m.getTarget(), m.getCallback()});
		}
		for (Object[] w : waiting) {
			Handler target = (Handler) w[0];
			if (w[1] != null && ofApp(w[1])) target.removeCallbacks((Runnable) w[1]);
			else if (target != null && ofApp(target)) target.removeCallbacksAndMessages(null);
		}
		freshSession();
	}

	private static boolean ofApp(Object o) {
		String name = o.getClass().getName();
		return name.startsWith("com.lantevik.") || name.startsWith("app.");
	}

	/** The session (HelpManager) as a new process has it, the old one's connection and location updates closed. */
	private static void freshSession() {
		HelpManager session = HelpManager.getInstance();
		session.stopTimers();
		try {
			HelpManager fresh = new HelpManager();
			for (Field f : HelpManager.class.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				f.setAccessible(true);
				Object v = f.get(session);
				if (v instanceof PacketClient) {
					((PacketClient) v).stop();
					((PacketClient) v).closeIfOpen();
				} else if (v instanceof LocationTracker) {
					((LocationTracker) v).stopUpdates();
				}
				if (!Modifier.isFinal(f.getModifiers())) f.set(session, f.get(fresh));
				else if (v instanceof Collection) ((Collection<?>) v).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity of an alarm that is due, which the system starts as the alarm fires (the alarm is then gone). */
	private Intent dueAlarm() {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			if (a.operation == null || !shadowOf(a.operation).isActivityIntent()
					|| a.getTriggerAtMs() > System.currentTimeMillis()) continue;
			alarms.cancel(a.operation);
			return shadowOf(a.operation).getSavedIntent();
		}
		return null;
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
