/*
 * Builds and posts the app's status-bar notifications: a start or finish status, an ongoing
 * waiting status, a text notice, and two proximity alerts, the bell and the alarm. Each show
 * method uses NotificationCompat with a channel ID on O and later, where the channel decides sound
 * and vibration. Below O it uses Notification.Builder and sets sound and vibration on the
 * notification itself, and below Jelly Bean it posts nothing. Notification IDs split the slots:
 * 100 bell, 1001 alarm, 1002 start and finish, 1003 notice, 1004 waiting. The bell and alarm are
 * throttled by lastBellTime and lastAlarmTime, and a delayed handler message removes each one
 * after a minute and resets its time. The channel IDs the builders use are the ones
 * createNotificationChannels registers.
 */
package com.lantevik.LogiHelpV2.data;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.IntroPopupActivity;
import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;

@SuppressLint("NewApi")
public class NotificationHelper {

    private Context context;
    /**
     * Post times in milliseconds of the last bell and alarm. A value of 0 means no throttle, so
     * the next call posts at once.
     */
    private long     lastBellTime = 0L, lastAlarmTime = 0;
    private NotificationManager notificationManager = null;

    public NotificationHelper(Context context) {
        this.context = context;
        lastBellTime = lastAlarmTime = 0;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Registers the group "LogiHelp" and the channels message, silentmessage, status and notice,
     * which the show methods pass as channel IDs. Below O it returns at once, since channels exist
     * only from O on. Any failure is logged and the remaining channels are skipped.
     */
    public static void createNotificationChannels(Context context) {
        try {

            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) return;

            //그룹 채널 생성
            NotificationChannelGroup groupChannel;
            // The same string serves as the group's ID and its visible name.
            String GROUP_CHANNEL_ID = "LogiHelp";

            groupChannel = new NotificationChannelGroup(GROUP_CHANNEL_ID, GROUP_CHANNEL_ID);
            getNotificationManager(context).createNotificationChannelGroup(groupChannel);

            String CHANNEL_ID;
            String soundUri;

            CHANNEL_ID = "message";
            soundUri = "android.resource://" + context.getPackageName() + "/" + R.raw.ddiriring;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_message_title), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.notification_channel_message_description));
            channel.setGroup(GROUP_CHANNEL_ID);
            // On O and later the channel, not the notification, decides the sound, so the bell's O
            // path depends on this setting.
            channel.setSound(Uri.parse(soundUri), null);
            channel.setLightColor(ContextCompat.getColor(context, R.color.spv_line));
            channel.enableLights(true);
            channel.enableVibration(true);
            // Read as off and on durations in milliseconds: wait 50, vibrate 100, wait 100,
            // vibrate 200, wait 100, vibrate 300.
            channel.setVibrationPattern(new long[]{50, 100, 100, 200, 100, 300});
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            getNotificationManager(context).createNotificationChannel(channel);

            CHANNEL_ID = "silentmessage";
            channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_silentmessage_title), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.notification_channel_silentmessage_description));
            channel.setGroup(GROUP_CHANNEL_ID);
            // Passing null makes the channel silent. The alarm posts on this channel, so it
            // vibrates without sound.
            channel.setSound(null, null);
            channel.setLightColor(ContextCompat.getColor(context, R.color.spv_line));
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{50, 100, 100, 200, 100, 300});
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            getNotificationManager(context).createNotificationChannel(channel);

            CHANNEL_ID = "status";
            channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_status_title), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.notification_channel_status_description));
            channel.setGroup(GROUP_CHANNEL_ID);
            channel.setSound(null, null);
            channel.setLightColor(ContextCompat.getColor(context, R.color.spv_line));
            channel.enableLights(true);
            // The status channel is used by start, finish and waiting; it shows a light but
            // neither sounds nor vibrates.
            channel.enableVibration(false);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            getNotificationManager(context).createNotificationChannel(channel);

            // setSound is not called here, so the notice channel plays the platform's default
            // notification sound.
            CHANNEL_ID = "notice";
            channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_notice_title), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.notification_channel_notice_description));
            channel.setGroup(GROUP_CHANNEL_ID);
            channel.setLightColor(ContextCompat.getColor(context, R.color.spv_line));
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            getNotificationManager(context).createNotificationChannel(channel);

        } catch(Exception e) {
            AppLog.logException(e);
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes the bell (100) and alarm (1001) and zeroes both times, so the next call of either
     * posts without waiting for the one-minute throttle.
     */
    public void cancelNotifications() {
        try {
            notificationManager.cancel(100);
            notificationManager.cancel(1001);
            lastBellTime = lastAlarmTime = 0;
        } catch(Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * The waiting notification is ongoing and not auto-cancelled, so this call is the only way it
     * leaves the status bar.
     */
    public void cancelWaitingNotification() {
        try {
            notificationManager.cancel(1004);
        } catch(Exception e) {
            AppLog.logException(e);
        }
    }

    public void showAlarmNotification() {

        try {
            // Example: an alarm at t and another at t+30 s returns here. By t+60 s the handler
            // message from t has normally cancelled ID 1001 and set lastAlarmTime back to 0, so
            // the next call posts.
            if ( lastAlarmTime != 0 ) {
                if ( System.currentTimeMillis() - lastAlarmTime < 1000 * 60 * 1 ) {  //1분에 한번만 보여준다.
                    AppLog.trace("진동 알람 시간이 최소 경과 시간보다 작습니다. ");
                    return;
                }
            }

            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) return;

            // Drops the pending removal from the previous alarm, so that message cannot cancel the
            // new alarm before its full minute has passed.
            handler.removeMessages(1001);

            // The alarm radius preference, 0 when it is unset, goes through GeoUtils.formatMeters
            // into the text.
            int radius = PrefsHelper.getIntPref(context, "OptionAlarmViewRange", 0);
            String text = GeoUtils.formatMeters(radius) + " 이내로 셔틀이 접근 하였습니다.";

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("IsNotiCreate", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Bell and alarm build identical MainActivity intents with request code 0, so they
            // resolve to the same PendingIntent, and FLAG_UPDATE_CURRENT rewrites its extras on
            // each call. It stays apart from the IntroPopupActivity PendingIntent because the
            // target class differs.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

                // The silentmessage channel makes the alarm vibrate without sound.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "silentmessage");
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setContentText(text);
                builder.setColor(ContextCompat.getColor(context, R.color.spv_line));
                builder.setContentIntent(pendingIntent);
                builder.setWhen(System.currentTimeMillis());
                builder.setShowWhen(true);
                builder.setAutoCancel(true);
                getNotificationManager(context).notify(1001, builder.build());

            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {

                Notification.Builder builder = new Notification.Builder(context);
                // The cast needs the launcher icon to load as a BitmapDrawable. Otherwise the
                // ClassCastException is caught, nothing is posted and the throttle time stays
                // unchanged.
                builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setTicker(text);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText(text);
                builder.setContentIntent(pendingIntent);
                // Below O the alarm uses the default vibration only, which matches the silent
                // channel used from O on.
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
                builder.setAutoCancel(true);
                notificationManager.notify(1001, builder.build());
            }

            // The throttle time and the one-minute removal are set only after a successful post.
            // If an exception is thrown, the earlier state is kept.
            lastAlarmTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(1001, 1000 * 60 * 1);  //셔틀 계속 접근할때 1분에 한번 알람

        } catch(Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Returns the posted notification, or null below Jelly Bean or on any exception.
     */
    public Notification showStartNotification() {
        try {
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) return null;

            String text = context.getString(R.string.start_logihelp_service);
            // Start, finish and waiting share this target, these flags and request code 0.
            // They therefore share one PendingIntent whose extras come from the latest call.
            Intent intent = new Intent(context, IntroPopupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IsNotiCreate", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "status");
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setContentText(text);
                builder.setColor(ContextCompat.getColor(context, R.color.spv_line));
                builder.setContentIntent(pendingIntent);
                builder.setWhen(System.currentTimeMillis());
                builder.setShowWhen(true);
                builder.setAutoCancel(true);
                Notification notification = builder.build();
                // Start and finish share ID 1002, so whichever is posted last replaces the other.
                getNotificationManager(context).notify(1002, notification);
                return notification;
            }

            else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {

                Notification.Builder builder = new Notification.Builder(context);
                builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setTicker(text);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText(text);
                builder.setContentIntent(pendingIntent);
                // Below O the start notification vibrates and plays the default sound, unlike the
                // silent status channel used from O on.
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                builder.setAutoCancel(true);
                Notification notification = builder.build();
                notificationManager.notify(1002, notification);
                return notification;
            }
        } catch(Exception e) {
            AppLog.logException(e);
        }
        return null;
    }

    /**
     * Posts the same status notification as showStartNotification, with the finish text, on the
     * same ID 1002 and the same PendingIntent.
     */
    public Notification showFinishNotification() {
        try {
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) return null;

            String text = context.getString(R.string.finish_logihelp_service);
            Intent intent = new Intent(context, IntroPopupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IsNotiCreate", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "status");
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setContentText(text);
                builder.setColor(ContextCompat.getColor(context, R.color.spv_line));
                builder.setContentIntent(pendingIntent);
                builder.setWhen(System.currentTimeMillis());
                builder.setShowWhen(true);
                builder.setAutoCancel(true);

                Notification notification = builder.build();
                getNotificationManager(context).notify(1002, notification);
                return notification;
            }
            else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {

                Notification.Builder builder = new Notification.Builder(context);
                builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setTicker(text);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText(text);
                builder.setContentIntent(pendingIntent);
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                builder.setAutoCancel(true);
                Notification notification = builder.build();
                notificationManager.notify(1002, notification);
                return notification;
            }
        } catch(Exception e) {
            AppLog.logException(e);
        }
        return null;
    }

    /**
     * Works like showAlarmNotification, but with ID 100, the bell radius preference and the
     * message channel, so the alert rings as well as vibrates.
     */
    public void showBellNotification() {
        try {
            if ( lastBellTime != 0 ) {
                if ( System.currentTimeMillis() - lastBellTime < 1000 * 60 * 1 ) {  //1분에 한번만 보여준다.
                    AppLog.trace("벨 알람 시간이 최소 경과 시간보다 작습니다. ");
                    return;
                }
            }

            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) return;

            handler.removeMessages(100);

            // The bell reads its own radius preference, separate from the alarm's, and defaults to
            // 0.
            int radius = PrefsHelper.getIntPref(context, "OptionBellAlarmViewRange", 0);
            String text = GeoUtils.formatMeters(radius) + " 이내로 셔틀이 접근 하였습니다.";

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("IsNotiCreate", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Used only on the pre-O path. From O on, the message channel already carries the same
            // sound.
            String soundUri = "android.resource://" + context.getPackageName() + "/" + R.raw.ddiriring;

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "message");
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setContentText(text);
                builder.setColor(ContextCompat.getColor(context, R.color.spv_line));
                builder.setContentIntent(pendingIntent);
                builder.setWhen(System.currentTimeMillis());
                builder.setShowWhen(true);
                builder.setAutoCancel(true);
                getNotificationManager(context).notify(100, builder.build());

            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {

                Notification.Builder builder = new Notification.Builder(context);
                builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setTicker(text);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText(text);
                builder.setContentIntent(pendingIntent);
                // The same vibration pattern as the message channel, so both paths vibrate alike.
                builder.setVibrate(new long[] { 50, 100, 100, 200, 100, 300 });
                builder.setSound(Uri.parse(soundUri));
                builder.setAutoCancel(true);
                notificationManager.notify(100, builder.build());
            }

            lastBellTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(100, 1000 * 60 * 1);  //셔틀 계속 접근할때 1분에 한번 알람
        } catch(Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Does nothing for null or empty text. Unlike the other show methods it has no try/catch, so
     * an exception here reaches the caller.
     */
    public void showNoticeNotification(String noticeShuttle) {
        if ( noticeShuttle != null && 0 < noticeShuttle.length() ) {
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) return;

            String text = noticeShuttle;
            Intent intent = new Intent(context, IntroPopupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Marks the tap for showing the notice instead of IsNotiCreate. Request code 1003 keeps
            // this PendingIntent apart from the one start, finish and waiting share, so their
            // extras do not replace each other.
            intent.putExtra("IsShowNoticeShuttle", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1003, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notice");
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setContentText(text);
                builder.setColor(ContextCompat.getColor(context, R.color.spv_line));
                builder.setContentIntent(pendingIntent);
                builder.setWhen(System.currentTimeMillis());
                builder.setShowWhen(true);
                builder.setAutoCancel(true);
                // The notice always uses ID 1003, so a newer notice replaces the one still
                // showing.
                getNotificationManager(context).notify(1003, builder.build());

            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {

                Notification.Builder builder = new Notification.Builder(context);
                builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setTicker(text);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText(text);
                builder.setContentIntent(pendingIntent);
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                builder.setAutoCancel(true);
                notificationManager.notify(1003, builder.build());
            }
        }
    }

    /**
     * The text is fixed and is posted on ID 1004. Returns the notification, or null below Jelly
     * Bean or on any exception.
     */
    public Notification showWaitingNotification() {
        try {
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) return null;

            String text = "콜 대기중";
            Intent intent = new Intent(context, IntroPopupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IsNotiCreate", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "status");
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setContentText(text);
                builder.setColor(ContextCompat.getColor(context, R.color.spv_line));
                builder.setContentIntent(pendingIntent);
                builder.setWhen(System.currentTimeMillis());
                // An ongoing notification cannot be swiped away, and auto-cancel is off, so
                // tapping it does not remove it either.
                builder.setOngoing(true);
                builder.setShowWhen(true);
                builder.setAutoCancel(false);
                Notification notification = builder.build();
                getNotificationManager(context).notify(1004, notification);
                return notification;
            }
            else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                builder.setSmallIcon(R.drawable.statusbar_icon);
                builder.setTicker(text);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText(text);
                builder.setContentIntent(pendingIntent);
                // Below O only the default lights are used, with no sound or vibration, in keeping
                // with the status channel.
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                builder.setOngoing(true);       // x 버튼으로 취소 불가
                builder.setAutoCancel(false);
                Notification notification = builder.build();
                notificationManager.notify(1004, notification);
                return notification;
            }
        } catch(Exception e) {
            AppLog.logException(e);
        }
        return null;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs
     * NotificationHelper, so that thread must have a looper, or the constructor throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only the bell (100) and alarm (1001) removals are ever scheduled; messages with
                // any other what value are ignored.
                if ( msg.what == 100 || msg.what == 1001 ) {
                    getNotificationManager(context).cancel(msg.what);
                    // Zeroing the time lets the next bell or alarm post at once instead of waiting
                    // out the throttle.
                    if ( msg.what == 100 ) lastBellTime = 0;
                    else                   lastAlarmTime = 0;
                }
            } catch(Exception e) {
                AppLog.logException(e);
            }
        }
    };
}
