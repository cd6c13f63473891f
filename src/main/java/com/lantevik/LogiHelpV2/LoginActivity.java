/*
 * Runs the app's start screen as a chain of steps, each one started by a permission result, a
 * dialog button or an activity result. The steps go in this order: runtime permissions, then
 * background location above API 29, then the agreement check, then the location-services check,
 * and finally startLoginFlow. startLoginFlow registers messageHandler with the HelpManager
 * singleton and arms a 5-second timeoutRunnable. Replies then arrive as Messages whose what code
 * leads to an error dialog, a user list, an update prompt or working data. navigateNextScreen
 * leaves for WorkingCheckActivity or MainActivity once HelpManager reports ready. The static
 * currentActivity and HelpManager's handler registration are shared state, and onDestroy undoes
 * both.
 */
package com.lantevik.LogiHelpV2;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.CipherConfig;
import app.codec.ParamMap;
import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.data.LocationTracker;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity implements View.OnClickListener
{

    /**
     * Hidden in onCreate and shown only by an error reply or a user list, so timeoutRunnable reads
     * its visibility as "an answer already arrived".
     */
    private LinearLayout riderChangeLayout;
    /**
     * Shown only for the USIM error text, so the user can type a number that onClick then stores.
     */
    private LinearLayout phoneNumberLayout;
    private EditText phoneEditText;
    private Button loginButton;
    /**
     * Set only when a 65000 message carries a non-null bundle; until then navigateNextScreen
     * cannot choose WorkingCheckActivity.
     */
    private boolean workingDataReceived = false;
    /**
     * Bundle from the 65000 message, read again by navigateNextScreen for the WorkingCheckActivity
     * extras; it is only read there after workingDataReceived is true.
     */
    private Bundle workingData;
    /**
     * Copied from bWorking, defaulting to 0. Zero sends the user to WorkingCheckActivity; any
     * other value sends the 65002 summary and goes to MainActivity.
     */
    private int isWorking = 0;
    private String startWorkingTime;    // 출근 시간
    private String costumeText;            // 복장
    private String callTypeText;        // 콜 타입
    /**
     * Taken from the launch intent's notiPersonalOrder extra and forwarded unchanged to whichever
     * screen navigateNextScreen opens.
     */
    private boolean personalOrderNotification = false;
    /**
     * True while the turn-on-location dialog is up. Both of its buttons clear it before leaving,
     * and onActivityResult rechecks location for request 100 only when it is false.
     */
    private boolean gpsDialogShown = false;
    /**
     * Set once the agreement dialog is accepted, so a later pass through checkAgreementAndStart
     * skips the dialog. onCreate resets it.
     */
    private boolean agreementAccepted = false;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this instance, so a
     * newer LoginActivity is not cleared when an older one is destroyed.
     */
    public static Activity currentActivity;

    /**
     * Posted 5000 ms after startLoginFlow and removed when a user list, an update prompt, the
     * working-check screen or a new login attempt replaces the wait. When it fires with no answer
     * shown, it tries navigateNextScreen once more. Only if that fails and location is on does it
     * show the not-responding dialog, whose OK closes the activity; with location off it shows
     * nothing.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (riderChangeLayout.getVisibility() != View.VISIBLE) {
                    if (!navigateNextScreen()) {
                        LocationTracker gps = HelpManager.getInstance().getGpsManager();
                        if (gps != null && gps.isLocationEnabled()) {
                            MessageDialog.ResultCallback okCallback = new MessageDialog.ResultCallback() {
                                @Override
                                public void onResult(Object... result) {
                                    DialogUtils.dismissDialog();
                                    LoginActivity.this.finish();
                                }
                            };

                            DialogUtils.showSimpleDialog(LoginActivity.this, getString(R.string.dialog_title), getString(
                                    R.string.not_response_server), false, false, okCallback, null);
                        }
                    }
                }
            } catch (Exception ex) {
                AppLog.logException(ex);
            }
        }
    };

    /**
     * Created during field initialisation on the main thread, so it handles HelpManager's messages
     * there. timeoutRunnable is posted to this same handler, which is why removeCallbacks on it
     * cancels the timeout.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 100 carries the login error text under "STRING". It is ignored once HelpManager
            // is ready, so a late error cannot cover a login that already succeeded.
            if (msg.what == 100) {
                if (!HelpManager.getInstance().isReady()) {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    String resultMessage = data.getString("STRING");
                    if (resultMessage != null && resultMessage.length() > 0) {
                        // A location-off error reopens the rider-change row and shows the server
                        // text as it is.
                        if (resultMessage.contains("LOGIN_ERROR_GPS_OFF")) {
                            DialogUtils.dismissDialog();
                            riderChangeLayout.setVisibility(View.VISIBLE);
                            showErrorDialog(resultMessage);
                        } else if (resultMessage.contains("인증된 기기가 아니거나 인증이 변경되었습니다. 인증 후에 로그인 바랍니다.")) {
                            LoginActivity.this.openPersonalAgreeScreen();
                        } else {
                            // For the USIM text the phone-number row is also shown before the
                            // usual error handling below.
                            if(resultMessage.contains("USIM을 확인하세요")) {
                                phoneNumberLayout.setVisibility(View.VISIBLE);
                            }
                            DialogUtils.dismissDialog();
                            riderChangeLayout.setVisibility(View.VISIBLE);
                            showErrorDialog(resultMessage);
                        }
                    }
                }
            } else if (msg.what == 104) {
                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                String resultMessage = data.getString("STRING");
                if (resultMessage != null && resultMessage.length() > 0) {
                    DialogUtils.dismissDialog();
                    riderChangeLayout.setVisibility(View.VISIBLE);
                    showErrorDialog(resultMessage);
                }
            } else if (msg.what == 101) {
                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                ArrayList<ParamMap> users = data.getParcelableArrayList("CDATA");
                ArrayList<String> userNameList = new ArrayList<String>();
                for (ParamMap user : users) {
                    userNameList.add(user.getString("SelectUserID"));
                }
                // The list is an answer: neither the wait spinner nor the "not responding" dialog
                // may cover it, and the rider-change row shows with it, so the list can be opened again.
                messageHandler.removeCallbacks(timeoutRunnable);
                DialogUtils.dismissDialog();
                riderChangeLayout.setVisibility(View.VISIBLE);
                showUserSelectDialog(userNameList);
            } else if (msg.what == 103) {
                // Code 103 cancels the timeout and asks for a Google Play services update.
                showGooglePlayUpdateDialog();
            } else if (msg.what == 65000) {
                workingData = msg.getData();
                if (workingData == null) {
                    return;
                }
                workingDataReceived = true;

                isWorking = workingData.getInt("bWorking", 0);
                startWorkingTime = workingData.getString("dtStartWorking");
                String getOffWorkingTime = workingData.getString("dtGetOffWorking");

                // Only a user who is already at work gets the summary of the first login time,
                // dress and call type.
                if (isWorking != 0) {
                    int nCostumeStyle = workingData.getInt("nCostumeStyle", 0);
                    // Dress code: 0 is suit, 1 is semi-suit, and every other value, for example 5,
                    // falls to no-suit.
                    if(nCostumeStyle == 0)
                        costumeText = getString(R.string.working_check_dress_suit);
                    else if(nCostumeStyle == 1)
                        costumeText = getString(R.string.working_check_dress_semisuit);
                    else
                        costumeText = getString(R.string.working_check_dress_no_suit);

                    // Call type: 0 is all calls, 1 is own company, and any other value is support.
                    int nCallType = workingData.getInt("nCallType", 0);
                    if(nCallType == 0) {
                        callTypeText = getString(R.string.working_check_call_all);
                    } else if(nCallType == 1) {
                        callTypeText = getString(R.string.working_check_call_my_company);
                    } else {
                        callTypeText = getString(R.string.working_check_call_support);
                    }

                    String Message =  "오늘 최초 로그인 시간 : " + startWorkingTime +
                            "\r\n오늘 복장은 : " + costumeText +
                            "\r\n오늘 콜 선택은 : " + callTypeText;


                    // A one-shot Timer fires once after 1500 ms and cancels itself so its thread
                    // ends. It then sends the three texts to HelpManager's handlers as 65002. The
                    // task runs on the Timer thread, not the main thread.
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            Bundle bundle = new Bundle();
                            bundle.putString("strStartWorkingdate", startWorkingTime);
                            bundle.putString("strCostume", costumeText);
                            bundle.putString("strCallType", callTypeText);
                            HelpManager.getInstance().notifyHandlers(65002, bundle);
                        }
                    };
                    timer.schedule(task, 1500);
                }
                // The flag is stored inverted: a missing bDontSendOrder reads as false, so
                // OptionIsOrder becomes true.
                boolean isOrder = workingData.getBoolean("bDontSendOrder",false);
                PrefsHelper.putBooleanPref(getApplicationContext(), "OptionIsOrder", !isOrder );

                navigateNextScreen();
            }

        }
    };

    /**
     * Returns false when HelpManager is not ready or when building the intent throws; otherwise it
     * returns true, even when getWorking() is false and no screen is started. The screen is
     * WorkingCheckActivity only when the work report check is on, working data has arrived and
     * isWorking is 0. Every other ready case goes to MainActivity.
     */
    private boolean navigateNextScreen() {
        if (HelpManager.getInstance().isReady()) {
            try {
                Intent i = null;
                if (HelpManager.getInstance().getCheckWorkReport() != 0) {
                    if (workingDataReceived) {
                        if (isWorking == 0) {
                            // The check screen replaces the wait, so the server timeout must not
                            // fire behind it.
                            messageHandler.removeCallbacks(timeoutRunnable);
                            i = new Intent(LoginActivity.this, WorkingCheckActivity.class);
                            i.putExtra("strName", workingData.getString("strName"));
                            i.putExtra("nCostumeStyle", workingData.getInt("nCostumeStyle", 0));
                            i.putExtra("nCallType", workingData.getInt("nCallType", 0));
                            i.putExtra("bEnableUpsoFee", workingData.getBoolean("bEnableUpsoFee", false));
                            i.putExtra("bEnableCard", workingData.getBoolean("bEnableCard", false));
                            i.putExtra("bEnableTran", workingData.getBoolean("bEnableTran", false));
                            i.putExtra("bEnableStick", workingData.getBoolean("bEnableStick", false));
                            i.putExtra("bEnableAfterPay", workingData.getBoolean("bEnableAfterPay", false));
                            i.putExtra("bAllowTranOrder", workingData.getBoolean("bAllowTranOrder", false));
                            i.putExtra("nWorkReportCharge", workingData.getInt("nWorkReportCharge", 0));
                        } else {
                            i = new Intent(LoginActivity.this, MainActivity.class);
                        }
                    } else {
                        i = new Intent(LoginActivity.this, MainActivity.class);

                    }
                } else {
                    // With the work report check off, the order options are sent here before
                    // MainActivity opens; (1, 0, 0, 0, 0, 0, 0, 0) is passed every time.
                    HelpManager.getInstance().sendOrderOptions(1, 0, 0, 0, 0, 0, 0, 0);
                    i = new Intent(LoginActivity.this, MainActivity.class);
                }

                // The next screen is started only when HelpManager reports working.
                if (HelpManager.getInstance().getWorking()) {
                    finish();
                    // CLEAR_TOP with SINGLE_TOP reuses a running target that is already in the
                    // task instead of stacking a second copy.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("notiPersonalOrder", personalOrderNotification);
                    LoginActivity.this.startActivity(i);
                    // Certification screens reachable through static fields are closed, so back
                    // navigation cannot return to them after login.
                    Activity actCerti = CertiReqActivity.currentInstance;
                    if (actCerti != null) {
                        actCerti.finish();
                    }
                    Activity actCertiCheck = CertiCheckActivity.activity;
                    if (actCertiCheck != null) {
                        actCertiCheck.finish();
                    }

                    // The fade transition applies to the finish and startActivity just done, so it
                    // must follow them.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    DialogUtils.dismissDialog();
                }
                return true;
            } catch (Exception ex) {
                AppLog.logException(ex);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A grant moves the chain on to the background location step; a denial closes the activity.
     */
    private com.gun0912.tedpermission.PermissionListener permissionListener = new com.gun0912.tedpermission.PermissionListener() {
        @Override
        public void onPermissionGranted() {
            requestBackgroundLocationPermission();
        }

        @Override
        public void onPermissionDenied(List<String> list) {
            permissionRejected = false;
            finish();
        }
    };

    private boolean permissionRejected;

    /**
     * Picks the permission set by API level. Above 29 (for example 30) it asks for phone numbers,
     * calls, audio and storage. At exactly 29 it adds fine and background location, with a longer
     * denial message about background use. Below 29 it adds fine and coarse location. Each branch
     * calls check() through the Builder type.
     */
    private void requestPermissions() {
        try {
            if (Build.VERSION.SDK_INT > 29) {
                com.gun0912.tedpermission.PermissionBuilder permission = com.gun0912.tedpermission.TedPermission.with(this);
                permission.setPermissionListener(permissionListener);
                permission.setDeniedMessage("로지헬프를 사용하시려면 권한설정을 허용해주셔야 합니다.\n[설정] > [권한] 에서 권한을 허용할 수 있습니다.");
                permission.setPermissions(
                        Manifest.permission.READ_PHONE_NUMBERS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ((com.gun0912.tedpermission.TedPermission.Builder) permission).check();
            } else if (Build.VERSION.SDK_INT == 29) {
                com.gun0912.tedpermission.PermissionBuilder permission = com.gun0912.tedpermission.TedPermission.with(this);
                permission.setPermissionListener(permissionListener);
                permission.setDeniedMessage("로지헬프를 사용하시려면 권한설정을 허용해주셔야 합니다.\n\n앱이 백그라운드 상태에서도, 최적화된 오더를 서비스하기 위해 앱이 닫혀 있을 때나 사용되지 않을 때도 위치 데이터를 수집합니다.\n정확한 오더를 제공받기 위해서는 항상 내 위치를 사용하도록 허용해주세요.\n\n[설정] > [권한] 에서 권한을 허용할 수 있습니다.");
                permission.setPermissions(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                ((com.gun0912.tedpermission.TedPermission.Builder) permission).check();
            } else {
                com.gun0912.tedpermission.PermissionBuilder permission = com.gun0912.tedpermission.TedPermission.with(this);
                permission.setPermissionListener(permissionListener);
                permission.setDeniedMessage("로지헬프를 사용하시려면 권한설정을 허용해주셔야 합니다.\n[설정] > [권한] 에서 권한을 허용할 수 있습니다.");
                permission.setPermissions(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                ((com.gun0912.tedpermission.TedPermission.Builder) permission).check();
            }
        } catch (RuntimeException e) {
            e.toString();
        }
    }

    // Above API 29, sends the user to the app settings when background location is not granted
    private void requestBackgroundLocationPermission() {
        // At API 29 and below, or when background location is already granted, it goes straight on
        // to continueStartup. Otherwise the "설정" button opens this app's settings page with
        // request 4000, and onActivityResult calls this method again. This repeats until the
        // permission is granted or the user presses "닫기", which finishes.
        try {
            if (Build.VERSION.SDK_INT > 29) {
                if (!hasPermission(LoginActivity.this, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    MessageDialog.ResultCallback agreeCallback = new MessageDialog.ResultCallback() {
                        @Override
                        public void onResult(Object... result) {
                            // 백그라운드 위치 권한의 경우, 앱 설정에서 직접 설정해야 함
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The "package:" URI picks this app's own details page.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 4000);
                        }
                    };

                    MessageDialog.ResultCallback dontAgreeCallback = new MessageDialog.ResultCallback() {
                        @Override
                        public void onResult(Object... result) {
                            // 권한 거부 시 앱 종료
                            finish();
                        }
                    };

                    DialogUtils.showDialogWithButtons(LoginActivity.this, "내 위치 사용",
                            "로지헬프는 앱이 종료되었거나 사용 중이 아닐 때도 위치 데이터를 수집하여, " +
                                    "백그라운드 상태에서도 자동 및 개별 배차기능, 실시간 셔틀 접근 알림 등의 기능을 사용 설정합니다.\n" +
                                    "정확한 정보를 제공받기 위해서는 항상 내 위치를 사용하도록 허용해주세요.\n\n" +
                                    "[설정] > [권한] > [위치] 에서 권한을 허용할 수 있습니다.",
                            false, true, agreeCallback, dontAgreeCallback, "설정", "닫기");
                } else {
                    continueStartup();
                }
            } else {
                continueStartup();
            }
        } catch (RuntimeException e) {
            e.toString();
        }
    }
    /**
     * Stops here when the older app is installed; showOldVersionDialog then closes the activity.
     * Otherwise the agreement dialog appears unless the IsFirstApp pref (default false) or
     * agreementAccepted is true.
     */
    private void checkAgreementAndStart() {
        if (isOldAppInstalled()) {
            return;
        }
        boolean isFirstApp = PrefsHelper.getBooleanPref(getApplicationContext(), "IsFirstApp", false);
        if (!isFirstApp && !agreementAccepted) {
            showAgreementDialog();
        } else {
            checkGpsAndStart();
        }
    }

    /**
     * The OK callback does nothing, so the dialog only closes; the rider-change row stays usable
     * afterwards.
     */
    private void showErrorDialog(String resultMessage) {
        MessageDialog.ResultCallback okCallback = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... result) {
            }
        };

        DialogUtils.showSimpleDialog(LoginActivity.this, getString(R.string.dialog_title), resultMessage, false, false,
                okCallback, null);
    }

    /**
     * The step every path out of the background-location check goes through.
     */
    private void continueStartup() {
        checkAgreementAndStart();
    }

    /**
     * This activity is not finished here, so it stays below PersonalAgreeActivity.
     */
    private void openPersonalAgreeScreen() {
        Intent intent = new Intent(LoginActivity.this, PersonalAgreeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LoginActivity.this.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }
    /**
     * Shows the wait spinner, clears HelpManager's started and working flags and stops its timers
     * before initialize. The handler is added before startTimers. onClick removes the handler
     * before calling this method again.
     */
    private void startLoginFlow() {
        DialogUtils.showDelayed(this, false, null);
        HelpManager.getInstance().setStarted(false);
        HelpManager.getInstance().setWorking(false);
        HelpManager.getInstance().stopTimers();
        HelpManager.getInstance().initialize(getApplicationContext());
        HelpManager.getInstance().addHandler(messageHandler);
        HelpManager.getInstance().startTimers();

        Intent i = getIntent();
        if (i != null) {
            // Launch extras are passed on: IsNotiCreate becomes the shuttle alarm flag and
            // IsShowNoticeShuttle the allocating flag.
            HelpManager.getInstance().setShuttleAlarm(i.getBooleanExtra("IsNotiCreate", false));
            HelpManager.getInstance().setAllocating(i.getBooleanExtra("IsShowNoticeShuttle", false));
        }
        LocationTracker gps = HelpManager.getInstance().getGpsManager();

        // 5초 안에 응답이 없으면 서버 무응답 처리
        messageHandler.postDelayed(timeoutRunnable, 5000);
    }

    private boolean hasPermission(Context context, String permission) {
        boolean granted = false;
        try {
            // Before API 23, permissions are granted at install, so this is always true. Any
            // Throwable counts as not granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            // Only PERMISSION_GRANTED counts; a denial leaves granted false.
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        } catch (Throwable e) {
        }
        return granted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before navigateNextScreen, so an early return still has a content
        // view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent i = getIntent();
        boolean isNetworkChange = i.getBooleanExtra("IsNetworkChange", false);
        personalOrderNotification = i.getBooleanExtra("notiPersonalOrder", false);
        // If HelpManager is already ready, the activity moves on and returns without setting up
        // the UI. The IsNetworkChange extra forces the full setup to run anyway.
        if (navigateNextScreen()) {
            if (!isNetworkChange) {
                return;
            }
        }

        ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
        riderChangeLayout = (LinearLayout) findViewById(R.id.llRiderChange);
        riderChangeLayout.setVisibility(View.GONE);
        phoneNumberLayout = (LinearLayout) findViewById(R.id.llPhoneNumber);
        phoneEditText = (EditText) findViewById(R.id.edPhone);
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        Button riderChangeButton = (Button) findViewById(R.id.btnRiderChange);
        riderChangeButton.setOnClickListener(this);

        // Both flags start false on each creation, so the agreement and location dialogs can
        // appear again.
        gpsDialogShown = false;
        agreementAccepted = false;
        currentActivity = this;

        // The application context is published for code that has no activity to hand.
        AppState.appContext = getApplicationContext();

        // Starts the chain; nothing below runs until the permission listener answers.
        requestPermissions();
    }
	/**
	 * Agree runs the location check and then records acceptance; close finishes the activity.
	 */
	private void showAgreementDialog() {
		final MessageDialog.ResultCallback agreeCallback = new MessageDialog.ResultCallback() {
    		@Override
    		public void onResult (Object... arg1) {
    			checkGpsAndStart();
    			agreementAccepted = true;
    		}
    	};
    	
    	final MessageDialog.ResultCallback closeCallback = new MessageDialog.ResultCallback() {
    		@Override
    		public void onResult (Object... arg1) {
    			finish();
    		}
    	};
    	DialogUtils.showAgreeDialog(LoginActivity.this, getString(R.string.agree_title), agreeCallback, closeCallback);
	}

	/**
	 * A launch intent for the older package means it is installed with a launcher entry, and login
	 * stops behind the old-version dialog.
	 */
	private boolean isOldAppInstalled() {
		if (isPackageInstalled("com.lantevik.LogiHelp")) {
			showOldVersionDialog();
			return true;
		}
		return false;
	}

	private boolean isPackageInstalled(String packageName) {
	    return getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

    /**
     * A null LocationTracker counts as enabled and goes straight to startLoginFlow. When location
     * is off, the settings button opens the system location page with request 100. On return,
     * onActivityResult calls this method again and shows the dialog anew if location is still off.
     */
    private void checkGpsAndStart() {
    	LocationTracker gps = HelpManager.getInstance().getGpsManager();
    	if (gps != null && !gps.isLocationEnabled()) {
        	MessageDialog.ResultCallback settingsCallback = new MessageDialog.ResultCallback() {
        		@Override
        		public void onResult (Object... arg1) {
        			try {
        				gpsDialogShown = false;
        				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    					startActivityForResult(intent, 100);	
        			} catch (Exception ex) {
        				AppLog.logException(ex);
        			}
        		}
        	};

        	MessageDialog.ResultCallback closeCallback = new MessageDialog.ResultCallback() {
        		@Override
        		public void onResult (Object... arg1) {
        			gpsDialogShown = false;
        			finish();
        		}
        	};

        	DialogUtils.showSimpleDialog(LoginActivity.this, getString(R.string.dialog_title), 
        			getString(R.string.gps_turn_on), true, true, settingsCallback, closeCallback);
        	gpsDialogShown = true;
    	} else {
    		startLoginFlow();
    	}
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// Request 100 comes back from the location settings page and request 4000 from the app
    	// details page; each re-runs its own check.
    	if (requestCode == 100) {
    		if (!gpsDialogShown) {
    			checkGpsAndStart();
    		}
    	} else if (requestCode == 4000) {
			requestBackgroundLocationPermission();
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed () {
		MessageDialog.ResultCallback okCallback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... result) {
				HelpManager.getInstance().stopTimers();
				finish();
			}
		};

		DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title), getString(R.string.finish), true, true,
				okCallback, null);
    }
    
	@Override
	public void onClick(View v) {
		// The rider-change button asks the server for the user list, which comes back as message
		// 101.
		if (v.getId() == R.id.btnRiderChange) {
			HelpManager.getInstance().sendUserSelect(true);
		} else if (v.getId() == R.id.btnLogin) {
            // A non-empty phone number is stored under "edPhone". The timeout is cancelled and the
            // handler unregistered before startLoginFlow registers it again and arms a new
            // 5-second timeout.
            if(phoneEditText.getText().toString().length() > 0)
            {
                PrefsHelper.putStringPref(getApplicationContext(), "edPhone", phoneEditText.getText().toString());
                messageHandler.removeCallbacks(timeoutRunnable);
                HelpManager.getInstance().removeHandler(messageHandler);
                startLoginFlow();
            } else {
                DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title), "전화번호를 입력해 주세요."
                        , true, false, null, null);
            }
        }
	}

	/**
	 * The update button opens the store page for Google Play services through the market: scheme.
	 * If no activity handles it, the exception is logged and the dialog's close button can still
	 * finish.
	 */
	private void showGooglePlayUpdateDialog() {
		messageHandler.removeCallbacks(timeoutRunnable);
		MessageDialog.ResultCallback updateCallback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult (Object... arg1) {
				try {
					Uri uri = Uri.parse("market://details?id=com.google.android.gms");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception ex) {
					AppLog.logException(ex);
				}
			}
		};

		MessageDialog.ResultCallback closeCallback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult (Object... arg1) {
				finish();
			}
		};

		DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title),
				getString(R.string.required_google_play_service_update), true, true, updateCallback, closeCallback);
	}

	/**
	 * The OK button finishes the activity, so login never starts while the older app is installed.
	 */
	private void showOldVersionDialog() {
		MessageDialog.ResultCallback okCallback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... result) {
				finish();
			}
		};
		
		DialogUtils.showSimpleDialog(this, getString(R.string.oldversion_title), getString(R.string.old_version_logihelp), false, 
				false, okCallback, null);
	}
	
	private void showUserSelectDialog(final ArrayList<String> userLoginId) {
		DialogUtils.showRiderSelect(this, userLoginId, new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... result) {
				// The dialog answers with exactly one Integer, the chosen position in userLoginId.
				if (result != null && result.length == 1) {
					int index = (Integer) result[0];
					try {
						CipherConfig config = new CipherConfig();
						config.requestCode = 3;
						config.command = 10;
						config.flags = 0;
						config.length = 32;
						config.data = new byte[32];
						config.sequence = 51;

						// The choice is written to prefs before the process ends, so it survives
						// the restart.
						PrefsHelper.putBooleanPref(getApplicationContext(), "IsSelectUser", true);
						PrefsHelper.putStringPref(getApplicationContext(), "SelectUserId", userLoginId.get(index));

						// 선택한 사용자로 앱을 다시 시작
						Intent mStartActivity = new Intent(getApplicationContext(), LoginActivity.class);
						// FLAG_CANCEL_CURRENT replaces any pending relaunch with request code
						// 123456. FLAG_IMMUTABLE is required from API 31.
						PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 123456,
								mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
						// An RTC alarm 100 ms ahead starts LoginActivity again, and System.exit(0)
						// then ends this process, so the relaunch starts in a new process.
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		     
						System.exit(0);
		            } catch (Exception ex) {
		            	AppLog.logException(ex);
		            }
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels the timeout and unregisters the handler, so neither can touch this destroyed
		// activity.
		messageHandler.removeCallbacks(timeoutRunnable);
		HelpManager.getInstance().removeHandler(messageHandler);
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent (Intent newIntent) {
		super.onNewIntent(newIntent);
	}

	@Override
	protected void onResume() {
		// Resume does nothing extra; the login chain runs only from onCreate, dialog buttons and
		// activity results.
		super.onResume();
	}
}
