/*
 * Runs a phone SMS verification screen. An auth id arrives in the starting intent or from
 * requestSmsAuth(), and a 60-second countdown runs. The code comes from the input field, the
 * keyboard's Done action or digits pulled out of an incoming SMS. Each path ends in
 * updateDeviceAuth(), which sends the id and code off the main thread and restarts HelpManager's
 * timers on success. A notice banner is shown on every resume and starts fading three seconds
 * later. Static fields share the current activity, the banner and the notice timer across
 * instances, and onDestroy clears them only when they belong to the instance being destroyed.
 */
package com.lantevik.LogiHelpV2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

public class CertiCheckActivity extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    /**
     * Points at the live instance between onCreate and onDestroy, and is left unchanged if a newer
     * instance has already replaced it.
     */
    public static Activity activity;

    private Button topMenuButton, updateAuthButton, sendSmsButton;
    private TextView countDownText;
    private EditText authNumberInput;
    private CountDownTimer countDownTimer;
    /**
     * Because this is static, a timer started by one instance is cancelled when the next instance
     * starts its own.
     */
    private static CountDownTimer noticeTimer;
    private static LinearLayout noticeLayout;
    /**
     * Id of the pending SMS request. It is 0 when the intent carried none, and requestSmsAuth()
     * replaces it on success.
     */
    private int smsAuthId = 0;
    private String authNumber = "";
    /**
     * Non-null exactly while the receiver is registered, which keeps register and unregister
     * paired.
     */
    private SmsReceiver smsReceiver = null;

    /**
     * Fades the banner from full to zero opacity over one second, then sets it GONE at the end,
     * since without fillAfter the view would show again once the animation stops.
     */
    private static void fadeOutNotice() {
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(1000);
        noticeLayout.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                noticeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void registerSmsReceiver() {
        // The null check keeps a second call from registering another receiver.
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsReceiver, intentFilter);
        }
    }

    private void requestSmsAuth() {
        // The progress dialog stays up until onPostExecute dismisses it, whatever the outcome.
        DialogUtils.showDelayed(this, false, null);
        new BackgroundTask<Void, ParamMap>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ParamMap doInBackground(Void arg0) {
                return HelpManager.getInstance().selectHelpInfo();
            }

            @Override
            protected void onPostExecute(ParamMap result) {
                DialogUtils.dismissDialog();
                // Result convention: null means no reply, a non-empty STRING holds a server error,
                // and otherwise INT carries the new auth id.
                if (result != null) {
                    String string = result.getString("STRING");
                    if (string != null && string.length() > 0) {
                        // replace takes the phone/token text literally and strips it from the
                        // server message before display.
                        String errorStr = string.replace(
                                HelpManager.getInstance().getPhoneNumber()
                                        + "/"
                                        + HelpManager.getInstance()
                                        .getDeviceToken(), "");
                        DialogUtils.showCenteredToast(CertiCheckActivity.this, String.format("휴대폰 인증 요청 실패\n(%s)", errorStr));
                    } else {
                        smsAuthId = result.getInt("INT");
                        // A fresh id restarts the 60-second countdown from full.
                        startCountDown();
                    }
                } else {
                    DialogUtils.showCenteredToast(CertiCheckActivity.this, "휴대폰 인증 요청에 대한 응답이 없습니다.");
                }
            }
        }.execute(null);
    }

    private void updateDeviceAuth() {
        DialogUtils.showDelayed(this, false, null);
        new BackgroundTask<Void, ParamMap>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ParamMap doInBackground(Void arg0) {
                // The fields are read on the background thread when the task runs, so the values
                // sent are the ones current at that moment.
                return HelpManager.getInstance().selectPhotoNotice(smsAuthId, authNumber);
            }

            @Override
            protected void onPostExecute(ParamMap result) {
                DialogUtils.dismissDialog();
                if (result != null) {
                    String string = result.getString("STRING");
                    if (string != null && string.length() > 0) {
                        String errorStr = string.replace(
                                HelpManager.getInstance().getPhoneNumber()
                                        + "/"
                                        + HelpManager.getInstance()
                                        .getDeviceToken(), "");
                        Toast.makeText(CertiCheckActivity.this, String.format("휴대폰 인증 업데이트 실패\n(%s)", errorStr),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Success restarts HelpManager's timers, and failure leaves them as they
                        // were.
                        HelpManager.getInstance().stopTimers();
                        HelpManager.getInstance().startTimers();
                    }
                } else {
                    DialogUtils.showCenteredToast(CertiCheckActivity.this, "휴대폰 인증 업데이트에 대한 응답이 없습니다.");
                }
            }
        }.execute(null);
    }

    private static void startNoticeTimer(long mil) {
        // Cancelling the earlier timer means only the most recent call ends in a fade.
        if (noticeTimer != null) {
            noticeTimer.cancel();
        }

        // Ticks are ignored and only onFinish matters, so the fade starts once mil milliseconds
        // have passed, for example 3000 when called from onResume.
        noticeTimer = new CountDownTimer(mil, 1000) {
            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                fadeOutNotice();
            }
        };
        noticeTimer.start();
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpdateDeviceAuth) {
            authNumber = authNumberInput.getText().toString();
            // An empty field is ignored, so no request goes out without a code.
            if (authNumber != null && authNumber.length() > 0) {
                updateDeviceAuth();
            }
        } else if (v.getId() == R.id.btnSendSMSAuthAgain) {
            requestSmsAuth();
        } else if (v.getId() == R.id.btnTopMenuBtn) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certi_check);
        topMenuButton = (Button) findViewById(R.id.btnTopMenuBtn);
        noticeLayout = (LinearLayout) findViewById(R.id.llCertiNumberNoti);
        authNumberInput = (EditText) findViewById(R.id.editAuthNumber);
        countDownText = (TextView) findViewById(R.id.tvCountDownAuth);
        updateAuthButton = (Button) findViewById(R.id.btnUpdateDeviceAuth);
        sendSmsButton = (Button) findViewById(R.id.btnSendSMSAuthAgain);
        topMenuButton.setOnClickListener(this);
        updateAuthButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        authNumberInput.setOnEditorActionListener(this);

        // Defaults to 0 when the caller passes no smsAuthID extra.
        smsAuthId = getIntent().getIntExtra("smsAuthID", 0);
        registerSmsReceiver();
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // The timers are cancelled so their callbacks cannot touch this activity's views after it
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (noticeTimer != null) {
            noticeTimer.cancel();
        }

        unregisterSmsReceiver();
        // Another instance may already have replaced these statics, so clearing only this
        // instance's own references leaves the newer instance's references intact.
        if (activity == this) {
            activity = null;
        }
        if (noticeLayout != null && noticeLayout.getContext() == this) {
            noticeLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed by returning true, and other actions fall through to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            authNumber = v.getText().toString();
            if (authNumber != null && authNumber.length() > 0) {
                updateDeviceAuth();
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        // Each resume shows the banner again, schedules its fade after 3000 ms and restarts the
        // countdown at 60 seconds.
        noticeLayout.setVisibility(View.VISIBLE);
        startNoticeTimer(3000);
        startCountDown();
        super.onResume();
    }

    void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // The timer runs 60000 ms in total with a tick every 1000 ms. Integer division truncates,
        // so 59,400 ms left displays as 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                countDownText.setText("0초");
                // When time runs out, the entered code is cleared so an expired code is not left
                // in the field to submit.
                authNumberInput.setText(null);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(millisUntilFinished / 1000 + "초");
            }

        };
        countDownTimer.start();
    }

    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("android.provider.Telephony.SMS_RECEIVED".equals(intent
                        .getAction())) {
                    Bundle myBundle = intent.getExtras();
                    // pdus holds one raw PDU per message part. A missing extras bundle or pdus
                    // entry throws, and the catch below logs it.
                    Object[] pdus = (Object[]) myBundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        messages[i] = SmsMessage
                                .createFromPdu((byte[]) pdus[i]);
                        String sms_body = messages[i].getMessageBody()
                                .toString();
                        if (sms_body != null && sms_body.length() > 0) {
                            // Digits are extracted from the first part whose body is non-empty.
                            // The local name shadows the field, which is why the writes below are
                            // qualified.
                            String authNumber = AppUtils
                                    .extractDigits(sms_body);
                            if (authNumber != null && authNumber.length() > 0) {
                                CertiCheckActivity.this.authNumber = authNumber;
                                authNumberInput.setText(authNumber);
                                // Moves the cursor to the end of the filled-in code.
                                authNumberInput
                                        .setSelection(authNumberInput.getText()
                                                .length());
                                if (CertiCheckActivity.this.authNumber != null
                                        && CertiCheckActivity.this.authNumber
                                        .length() > 0) {
                                    updateDeviceAuth();
                                }
                                // Returning after the first part that yields digits means later
                                // parts never trigger a second submit.
                                return;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AppLog.logException(ex);
            }
        }
    }
}
