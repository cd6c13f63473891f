/*
 * Builds the side navigation drawer menu. onCreateView inflates the layout, registers this
 * fragment as the listener for its rows and checkboxes, fills in the version, user name and
 * alarm-order label, and then shows or hides rows through updateMenuVisibility. A click is routed
 * through onClick, which hands an Intent to the base activity via launchActivity, starts an
 * activity directly, posts a numeric code through HelpManager.notifyHandlers, or opens a dialog
 * whose callback does the work. Three checkboxes mirror boolean preferences kept by PrefsHelper.
 * The alarm-order row cycles a four-state mode that is kept in alarmOrderMode and written into the
 * shared AppState.orderSettings.
 */
package com.lantevik.LogiHelpV2.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.codec.AppLog;
import app.codec.ParamMap;
import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.RiderPictureReservationActivity;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.menu.ActivityMapLocationSet;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.OrderSettings;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog.ResultCallback;

import java.util.ArrayList;

/**
 * One instance handles clicks for every menu row and checked changes for the three option
 * checkboxes, branching on the view id in onClick and onCheckedChanged.
 */
@SuppressLint("ResourceAsColor")
public class LnbFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout userNameLayout;
    private TextView userNameText;
    private TextView versionText;
    private LinearLayout feedbackLayout;

    private LinearLayout alarmSettingLayout;
    private LinearLayout orderSettingLayout;
    private LinearLayout textSizeLayout;
    private LinearLayout shuttleCardRegisterLayout;
    private TextView shuttleCardRegisterText;
    private CheckBox realTimeCheckBox;
    private CheckBox autoCheckBox;
    private CheckBox orderCheckBox;

    private LinearLayout orderLayout;

    private LinearLayout alarmOrderLayout;
    private TextView alarmOrderText;
    /**
     * Holds the alarm-order state in the range 0..3: 0 none, 1 sound only, 2 vibration only, 3
     * sound and vibration. updateAlarmOrderLabel sets it from AppState.orderSettings and
     * toggleAlarmOrderMode advances it, so both methods must keep the same mapping.
     */
    private int alarmOrderMode;

    private LinearLayout orderListLayout;
    private LinearLayout nearRiderLayout;
    private LinearLayout noticeLayout;
    private LinearLayout riderPictureLayout;
    private LinearLayout selectRiderLayout;
    private LinearLayout broadcastLayout;
    private LinearLayout drivingLayout;
    private LinearLayout setLocationLayout;
    private LinearLayout pickupCallLayout;
    private LinearLayout boardLayout;
    private LinearLayout dailyIncomeLayout;
    private LinearLayout monthlyIncomeLayout;
    private LinearLayout depositLayout;
    private LinearLayout preOrderLayout;
    
    private LinearLayout offWorkLayout;

    /**
     * Labels for the feedback list dialog; each position pairs with the icon at the same index in
     * feedbackIcons.
     */
    private static final String[] feedbackOptions = {
            "좋은 점을 알려주세요.",
            "나쁜 점을 알려주세요."
    };

    /**
     * Drawable ids added in onCreateView in the same order as feedbackOptions; the list stays
     * empty until the view has been created.
     */
    private ArrayList<Integer> feedbackIcons = new ArrayList<Integer>();

    @Override
    public FragmentInfo getFragmentInfo() {
        return null;
    }

    /**
     * Builds an Intent for the activity class named by className and passes it to the base
     * activity as a pending intent instead of starting it here. key and value become an extra only
     * when both are non-null.
     */
    private void launchActivity(String className, String key, String value) {
        try {
            // Does nothing when the current page title equals the requested class name, so
            // choosing the screen already shown does not queue it a second time.
            if(!getBaseActivity().getPageTitle().equals(className)) {
                Class<?> aClass = Class.forName(className);
                Intent intent = new Intent(getBaseActivity(), aClass);
                // CLEAR_TOP makes Android reuse an instance already in the task and drop the
                // activities above it, rather than stacking a duplicate.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (key != null && value != null) {
                    intent.putExtra(key, value);
                }
                getBaseActivity().setPendingIntent(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showFeedbackChoice() {
        // Receives the position chosen in the feedback list and opens the matching free-text
        // dialog.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object... result) {
                try {
                    // Anything other than exactly one result is ignored. A non-Integer value fails
                    // the cast and is logged by the catch below.
                    if(result == null || result.length != 1) {
                        return;
                    }
                    int selected = (Integer) result[0];
                    // Index 0 opens showBadFeedbackDialog and every other index opens
                    // showGoodFeedbackDialog.
                    if (selected == 0) {
                        showBadFeedbackDialog();
                    } else {
                        showGoodFeedbackDialog();
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        };
        // getString and getContext need the fragment to be attached to its activity, so no dialog
        // is shown after it has been detached.
        if (isAdded()) {
            DialogUtils.showFeedbackList(getContext(), getString(R.string.feedback), feedbackOptions, feedbackIcons, R.drawable.list_item_feedback_bg_selector, callback);
        }
    }

    private void showOffWorkDialog() {
        // Runs when the user confirms the off-work question. It persists OptionIsWorking as false,
        // posts code 505, hides the slots, sends all-zero order options and stops the notifier, in
        // that order. An exception partway through is logged and the remaining steps are skipped.
        ResultCallback response = new ResultCallback() {
            @Override
            public void onResult(Object... result) {
                try {
                    PrefsHelper.putBooleanPref(getActivity(), "OptionIsWorking", false);
                    HelpManager.getInstance().notifyHandlers(505, null);
                    HelpManager.getInstance().hideSlots();
                    HelpManager.getInstance().sendOrderOptions(0, 0, 0, 0, 0, 0, 0, 0);
                    HelpManager.getInstance().getNotifier().stop();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        };
        // Cancelling the dialog changes nothing.
        ResultCallback cancelListener = new ResultCallback() {
            @Override
            public void onResult(Object... result) {

            }
        };
        if (isAdded()) {
            DialogUtils.showSimpleDialog(getContext(), getString(R.string.dialog_title), getString(R.string.user_off_work_q), true, true, response, cancelListener);
        }
    }

    /**
     * Advances alarmOrderMode by one and wraps 3 back to 0, then writes the matching vibration and
     * sound flags and label. Example: a mode of 3 becomes 4, is reset to 0, and both flags are
     * turned off with the label "없음".
     */
    private void toggleAlarmOrderMode() {
        // Changes the shared settings object in place, so other readers of AppState.orderSettings
        // see the new flags at once.
        OrderSettings orderSettings = AppState.orderSettings;
        alarmOrderMode++;
        if (alarmOrderMode > 3) alarmOrderMode = 0;

        if (alarmOrderMode == 0) {
            orderSettings.setOrderVibration(false);
            orderSettings.setOrderSound(false);
            alarmOrderText.setText("없음");
        } else if (alarmOrderMode == 1) {
            orderSettings.setOrderVibration(false);
            orderSettings.setOrderSound(true);
            alarmOrderText.setText("소리");
        } else if (alarmOrderMode == 2) {
            orderSettings.setOrderVibration(true);
            orderSettings.setOrderSound(false);
            alarmOrderText.setText("진동");
        } else {
            orderSettings.setOrderVibration(true);
            orderSettings.setOrderSound(true);
            alarmOrderText.setText("소리+진동");
        }
    }

    /**
     * Derives alarmOrderMode and the label from the current vibration and sound flags, which is
     * the reverse of the mapping in toggleAlarmOrderMode. It must run before the first toggle so
     * the cycle starts from the stored state; for example, vibration only gives mode 2, and the
     * next toggle moves to mode 3.
     */
    public void updateAlarmOrderLabel() {
        OrderSettings orderSettings = AppState.orderSettings;
        if (orderSettings.orderVibration && orderSettings.orderSound) {
            alarmOrderMode = 3;
            alarmOrderText.setText("소리+진동");
        } else if (orderSettings.orderVibration && !orderSettings.orderSound) {
            alarmOrderMode = 2;
            alarmOrderText.setText("진동");
        } else if (!orderSettings.orderVibration && orderSettings.orderSound) {
            alarmOrderMode = 1;
            alarmOrderText.setText("소리");
        } else {
            alarmOrderMode = 0;
            alarmOrderText.setText("없음");
        }
    }

    /**
     * Re-reads the three checkbox states from preferences, with defaults of true, false and true.
     * When a box changes, onCheckedChanged sees a value equal to the stored preference and writes
     * nothing.
     */
    public void loadAlarmOptions() {
        realTimeCheckBox.setChecked(PrefsHelper.getBooleanPref(getActivity(), "OptionIsRealTimeAlarm", true));
        autoCheckBox.setChecked(PrefsHelper.getBooleanPref(getActivity(), "OptionIsAutoAlarm", false));
        orderCheckBox.setChecked(PrefsHelper.getBooleanPref(getActivity(), "OptionIsOrder", true));
    }

    /**
     * Shows or hides menu rows based on the region flag from getCapital, the work-report flag, the
     * allocation flag and the login state. It also swaps checkbox and card-register labels between
     * the two string sets.
     */
    public void updateMenuVisibility() {
        int capital = HelpManager.getInstance().getCapital();
        int allocFlag = HelpManager.getInstance().getAllocFlag();

        // A value of 1 hides the order, income, deposit, pre-order and setting rows and shows the
        // card-register row. Any other value reverses those changes.
        if (capital == 1) {
            // 수도권 기능
            riderPictureLayout.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.GONE);
            alarmOrderLayout.setVisibility(View.GONE);
            orderSettingLayout.setVisibility(View.GONE);
            alarmSettingLayout.setVisibility(View.GONE);
            drivingLayout.setVisibility(View.GONE);
            preOrderLayout.setVisibility(View.GONE);
            dailyIncomeLayout.setVisibility(View.GONE);
            monthlyIncomeLayout.setVisibility(View.GONE);
            depositLayout.setVisibility(View.GONE);
            // 수도권 알람 설정 및 사이클버스 노선카드 등록
            shuttleCardRegisterLayout.setVisibility(View.VISIBLE);
            realTimeCheckBox.setText(getString(R.string.shuttle_alarm_realtime_cyclebus));
            autoCheckBox.setText(getString(R.string.shuttle_auto_activation_cyclebus));
            shuttleCardRegisterText.setText(getString(R.string.lnb_daeri_shuttle_card_register_cyclebus));
        } else {
            riderPictureLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);
            alarmOrderLayout.setVisibility(View.VISIBLE);
            orderSettingLayout.setVisibility(View.VISIBLE);
            alarmSettingLayout.setVisibility(View.VISIBLE);
            drivingLayout.setVisibility(View.VISIBLE);
            preOrderLayout.setVisibility(View.VISIBLE);
            dailyIncomeLayout.setVisibility(View.VISIBLE);
            monthlyIncomeLayout.setVisibility(View.VISIBLE);
            depositLayout.setVisibility(View.VISIBLE);
            shuttleCardRegisterLayout.setVisibility(View.GONE);
            realTimeCheckBox.setText(getString(R.string.shuttle_alarm_realtime));
            autoCheckBox.setText(getString(R.string.shuttle_auto_activation));
            shuttleCardRegisterText.setText(getString(R.string.lnb_daeri_shuttle_card_register));
        }

        // The off-work row appears only when getCheckWorkReport returns exactly 1.
        if (HelpManager.getInstance().getCheckWorkReport() == 1) {
            offWorkLayout.setVisibility(View.VISIBLE);
        } else {
            offWorkLayout.setVisibility(View.GONE);
        }

        riderPictureLayout.setVisibility(View.GONE);

        // The pickup-call row appears only when the allocation flag is exactly 1.
        if (allocFlag == 1) {
            pickupCallLayout.setVisibility(View.VISIBLE);
        } else {
            pickupCallLayout.setVisibility(View.GONE);
        }

        // The order-list row needs both resetLogin() to be true and the OrderList preference,
        // which defaults to true. If either is false, the row is hidden.
        try {
            if (HelpManager.getInstance().resetLogin()) {
                if (PrefsHelper.getBooleanPref(getActivity(), "OrderList", true)) {
                    orderListLayout.setVisibility(View.VISIBLE);
                } else {
                    orderListLayout.setVisibility(View.GONE);
                }
            } else {
                orderListLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Fills the version text from the installed package's versionName and the user name from the
     * rider info.
     */
    public void showVersionInfo() {
        String vn = null;
        try {
            vn = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {}
        versionText.setText(vn);

        ParamMap userInfo = HelpManager.getInstance().getRiderInfo();
        // With no rider info loaded, the user name text is left as it was.
        if (userInfo != null) {
            userNameText.setText(userInfo.getString("LoginName"));
        }
    }

    /**
     * Opens the free-text option dialog in mode 0 and sends the entered text as feedback type 0. A
     * toast reports whether insertRiderFeedback returned true.
     */
    public void showGoodFeedbackDialog() {
        ResultCallback response = new ResultCallback() {
            @Override
            public void onResult(Object... result) {
                try {
                    // The dialog must return exactly one value, a String; any other shape is
                    // ignored or caught and logged.
                    if(result == null || result.length != 1) {
                        return;
                    }
                    String s = (String) result[0];
                    if (HelpManager.getInstance().insertRiderFeedback(0, s)) {
                        Toast.makeText(getActivity(), "의견 주셔서 감사합니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "전송이 실패했습니다.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        };
        if (isAdded()) {
            DialogUtils.showOptionDialog(getActivity(), getString(R.string.feedback), 0, response, null);
        }
    }

    /**
     * Same as showGoodFeedbackDialog, except that it uses dialog mode 1 and feedback type 1.
     */
    public void showBadFeedbackDialog() {
        ResultCallback response = new ResultCallback() {
            @Override
            public void onResult(Object... result) {
                try {
                    if(result == null || result.length != 1) {
                        return;
                    }
                    String s = (String) result[0];
                    if (HelpManager.getInstance().insertRiderFeedback(1, s)) {
                        Toast.makeText(getActivity(), "의견 주셔서 감사합니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "전송이 실패했습니다.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        };
        if (isAdded()) {
            DialogUtils.showOptionDialog(getActivity(), getString(R.string.feedback), 1, response, null);
        }
    }

    /**
     * Writes a preference only when the new checked state differs from the stored one. This keeps
     * programmatic setChecked calls that match the stored value from writing again or posting
     * codes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.checkRealTime) {
            boolean isRealTime = PrefsHelper.getBooleanPref(getActivity(), "OptionIsRealTimeAlarm", true);
            if (isRealTime != isChecked) {
                PrefsHelper.putBooleanPref(getActivity(), "OptionIsRealTimeAlarm", isChecked);
            }
        } else if (buttonView.getId() == R.id.checkAuto) {
            boolean isAuto = PrefsHelper.getBooleanPref(getActivity(), "OptionIsAutoAlarm", false);
            // Only a real change to the auto option posts code 601.
            if (isAuto != isChecked) {
                PrefsHelper.putBooleanPref(getActivity(), "OptionIsAutoAlarm", isChecked);
                HelpManager.getInstance().notifyHandlers(601, null);
            }
        } else if (buttonView.getId() == R.id.checkOrder) {
            boolean isOrder = PrefsHelper.getBooleanPref(getActivity(), "OptionIsOrder", true);
            // Turning the order option off posts 505 and hides the slots. Turning it on only shows
            // a toast when getCapital returns 1. In both cases setDontSendOrder receives the
            // inverse of the checked state.
            if (isOrder != isChecked) {
                PrefsHelper.putBooleanPref(getActivity(), "OptionIsOrder", isChecked);
                if (!isChecked) {
                    HelpManager.getInstance().notifyHandlers(505, null);
                    HelpManager.getInstance().hideSlots();
                } else {
                    if (HelpManager.getInstance().getCapital() == 1) {
                        Toast.makeText(getActivity(), "수도권은 아직 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
                HelpManager.getInstance().setDontSendOrder(!isChecked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is disabled while its branch runs and re-enabled at the end of this
        // method.
        v.setEnabled(false);
        // Every branch closes the drawer except the alarm-order row.
        boolean needToCloseDrawer = true;
        switch (v.getId()) {
        case R.id.llUserName: // 사용자 정보 표시
            // The user-info screen is queued only when rider info is loaded; otherwise the click
            // just closes the drawer.
            if (HelpManager.getInstance().getRiderInfo() != null) {
                launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuMyInfo", null, null);
            }
            break;
        case R.id.llFeedback: // 앱 피드백
            showFeedbackChoice();
            break;
        case R.id.llAlarmOrder:
            toggleAlarmOrderMode();
            // Keeps the drawer open so the label just changed by toggleAlarmOrderMode stays in
            // view.
            needToCloseDrawer = false;
            break;
        case R.id.llOrderlist:
            HelpManager.getInstance().notifyHandlers(106, null);
            break;
        case R.id.llCheckNearRider: // 내주변 배달원 찾기
            // These two entries start their activity directly with an extra flag instead of going
            // through launchActivity, so they skip its same-page check and the CLEAR_TOP flag.
            Intent intent = new Intent(getBaseActivity(), ActivityMapLocationSet.class);
            intent.putExtra("bLnbNearRider", true);
            startActivity(intent);
            break;
        case R.id.llNotice: // 공지사항
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuNotice", null, null);
            break;
        case R.id.llRiderPicture:
            Intent riderPictureIntent = new Intent(getBaseActivity(), RiderPictureReservationActivity.class);
            riderPictureIntent.putExtra("bFromLnb", true);
            startActivity(riderPictureIntent);
            break;
        case R.id.llSelectRider:
            // Entries that post a code through notifyHandlers leave the action to whichever
            // handler receives that code.
            HelpManager.getInstance().notifyHandlers(102, null);
            break;
        case R.id.llBroadcast:
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuBroadCast", null, null);
            break;
        case R.id.llDriving:
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuDriving", null, null);
            break;
        case R.id.llPickupCall:
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuPickup", null, null);
            break;
        case R.id.llSetLocation:
            HelpManager.getInstance().notifyHandlers(602, null);
            break;
        case R.id.llBoard: // 보드판
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuBBS", null, null);
            break;
        case R.id.llDailyIncome:
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuDailyIncome", null, null);
            break;
        case R.id.llMonthlyIncome:
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuMonthlyIncome", null, null);
            break;
        case R.id.llOffWork: // 업무 끝내기
            showOffWorkDialog();
            break;
        case R.id.llDeposit: // 입금 내역 보기
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuDepositLog", null, null);
            break;
        case R.id.llPreOrder: // 예약콜
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuPreOrder", null, null);
            break;
        case R.id.llAlarmSetting: // 알람 설정
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuOption", null, null);
            break;
        case R.id.llOrderSetting:
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuOrderSetting", null, null);
            break;
        case R.id.llShuttleCardRegister: // 수도권 노선카드 등록
            launchActivity("com.lantevik.LogiHelpV2.menu.ActivityMenuShuttleCardRegister", null, null);
            break;
        case R.id.llTextSize: // 글씨 크기
            HelpManager.getInstance().notifyHandlers(800, null);
            break;
        default:
            // An unmatched id falls through here and closes the drawer like most rows.
            needToCloseDrawer = true;
            break;
        }
        if (needToCloseDrawer) {
            getBaseActivity().closeDrawers();
        }
        v.setEnabled(true);
    }

    /**
     * Inflates the drawer layout, caches the views, sets the initial checkbox states, attaches the
     * listeners and applies the visibility rules.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the container's layout parameters are not applied to
        // the root view.
        View root = inflater.inflate(R.layout.fragment_lnb, null);

        userNameLayout = (LinearLayout) root.findViewById(R.id.llUserName);
        versionText = (TextView) root.findViewById(R.id.txtVersion);
        userNameText = (TextView) root.findViewById(R.id.txtUserName);
        feedbackLayout = (LinearLayout) root.findViewById(R.id.llFeedback);

        // 수도권 알람 설정 및 사이클버스 노선카드 등록
        shuttleCardRegisterLayout = root.findViewById(R.id.llShuttleCardRegister);
        shuttleCardRegisterText = root.findViewById(R.id.tvShuttleCardRegister);

        // This lookup result is not stored.
        root.findViewById(R.id.llShuttleDividerLine);

        orderLayout = (LinearLayout) root.findViewById(R.id.llOrder);

        LinearLayout realTimeLayout = (LinearLayout) root.findViewById(R.id.llRealTime);
        realTimeCheckBox = (CheckBox) root.findViewById(R.id.checkRealTime);
        // The checkboxes get their states before their listeners are attached further down, so
        // this initial load triggers no preference writes or codes.
        realTimeCheckBox.setChecked(PrefsHelper.getBooleanPref(getActivity(), "OptionIsRealTimeAlarm", true));

        LinearLayout autoLayout = (LinearLayout) root.findViewById(R.id.llAuto);
        autoCheckBox = (CheckBox) root.findViewById(R.id.checkAuto);
        autoCheckBox.setChecked(PrefsHelper.getBooleanPref(getActivity(), "OptionIsAutoAlarm", false));

        orderCheckBox = (CheckBox) root.findViewById(R.id.checkOrder);
        orderCheckBox.setChecked(PrefsHelper.getBooleanPref(getActivity(), "OptionIsOrder", true));

        alarmOrderLayout = (LinearLayout) root.findViewById(R.id.llAlarmOrder);
        alarmOrderText = (TextView) root.findViewById(R.id.txtAlarmOrder);

        ScrollView sv = (ScrollView) root.findViewById(R.id.scrLnb);

        orderListLayout = (LinearLayout) root.findViewById(R.id.llOrderlist);
        TextView orderlistText = (TextView) root.findViewById(R.id.txtOrderlist);

        nearRiderLayout = (LinearLayout) root.findViewById(R.id.llCheckNearRider);
        noticeLayout = (LinearLayout) root.findViewById(R.id.llNotice);
        riderPictureLayout = (LinearLayout) root.findViewById(R.id.llRiderPicture);

        selectRiderLayout = (LinearLayout) root.findViewById(R.id.llSelectRider);
        broadcastLayout = (LinearLayout) root.findViewById(R.id.llBroadcast);
        drivingLayout = (LinearLayout) root.findViewById(R.id.llDriving);
        setLocationLayout = (LinearLayout) root.findViewById(R.id.llSetLocation);
        pickupCallLayout = (LinearLayout) root.findViewById(R.id.llPickupCall);
        boardLayout = (LinearLayout) root.findViewById(R.id.llBoard);

        dailyIncomeLayout = (LinearLayout) root.findViewById(R.id.llDailyIncome);
        monthlyIncomeLayout = (LinearLayout) root.findViewById(R.id.llMonthlyIncome);
        depositLayout = (LinearLayout) root.findViewById(R.id.llDeposit);
        preOrderLayout = (LinearLayout) root.findViewById(R.id.llPreOrder);

        offWorkLayout = (LinearLayout) root.findViewById(R.id.llOffWork);

        alarmSettingLayout = (LinearLayout) root.findViewById(R.id.llAlarmSetting);
        orderSettingLayout = (LinearLayout) root.findViewById(R.id.llOrderSetting);
        textSizeLayout = (LinearLayout) root.findViewById(R.id.llTextSize);

        userNameLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        realTimeCheckBox.setOnCheckedChangeListener(this);
        autoCheckBox.setOnCheckedChangeListener(this);
        orderCheckBox.setOnCheckedChangeListener(this);
        alarmOrderLayout.setOnClickListener(this);
        orderListLayout.setOnClickListener(this);

        nearRiderLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        riderPictureLayout.setOnClickListener(this);
        selectRiderLayout.setOnClickListener(this);
        broadcastLayout.setOnClickListener(this);
        drivingLayout.setOnClickListener(this);
        setLocationLayout.setOnClickListener(this);
        pickupCallLayout.setOnClickListener(this);
        boardLayout.setOnClickListener(this);

        dailyIncomeLayout.setOnClickListener(this);
        monthlyIncomeLayout.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
        preOrderLayout.setOnClickListener(this);

        offWorkLayout.setOnClickListener(this);

        alarmSettingLayout.setOnClickListener(this);
        orderSettingLayout.setOnClickListener(this);
        textSizeLayout.setOnClickListener(this);

        // 수도권 알람 설정 및 사이클버스 노선카드 등록
        shuttleCardRegisterLayout.setOnClickListener(this);

        // Both methods need the text views found above, and updateAlarmOrderLabel also sets
        // alarmOrderMode before any toggle can happen.
        showVersionInfo();
        updateAlarmOrderLabel();

        // location setting is only shown for these phone numbers
        String phoneNumber = HelpManager.getInstance().getPhoneNumber();
        if (!phoneNumber.equals("01000000001") &&
                !phoneNumber.equals("01000000002") &&
                !phoneNumber.equals("01000000003") &&
                !phoneNumber.equals("01000000004")) {
            setLocationLayout.setVisibility(View.GONE);
        }

        // Icons are added in the same good-then-bad order as feedbackOptions.
        feedbackIcons.add(R.drawable.feedback_good_ico);
        feedbackIcons.add(R.drawable.feedback_bad_ico);

        // Runs last, so its visibility rules are applied after all the views above have been
        // found.
        updateMenuVisibility();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
