/*
 * Hosts the rider's main screen: three rows of order panels (top, center, bottom), a header
 * fragment, a near-rider panel, a voice widget and an allocate-complete order list. onCreate
 * initializes HelpManager, registers this activity's handler with it and binds LogiHelpService.
 * After that, HelpManager and the activity itself drive the screen by sending numbered messages,
 * which the handler turns into dialogs, page switches and fragment updates. Network work runs in
 * BackgroundTask instances whose onPostExecute updates the UI, and two Timers started in onResume
 * alternate the header between rider notices and location text. pageMode, the pollLock-guarded
 * refreshTimer and the one-shot flags orderDetailOpened and personalOrderFromNotice are shared
 * across these paths, and releaseResources in onDestroy stops them.
 */
package com.lantevik.LogiHelpV2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.auth.PlayConnection;
import app.codec.AppLog;
import app.codec.CipherConfig;
import app.codec.ParamMap;
import app.codec.PrefsHelper;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.app.fragment.BaseFragment;
import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;
import com.lantevik.LogiHelpV2.app.fragment.LnbFragment;
import com.lantevik.LogiHelpV2.app.fragment.ShuttleFragment;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.data.LocationTracker;
import com.lantevik.LogiHelpV2.data.VersionChecker;
import com.lantevik.LogiHelpV2.menu.ActivityMenuNotice;
import com.lantevik.LogiHelpV2.menu.ActivityMenuShuttleCardRegister;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;
import com.lantevik.LogiHelpV2.order.MessageFragment;
import com.lantevik.LogiHelpV2.order.NearRiderFragment;
import com.lantevik.LogiHelpV2.order.NoticeFragment;
import com.lantevik.LogiHelpV2.order.OrderFragment;
import com.lantevik.LogiHelpV2.order.OrderListFragment;
import com.lantevik.LogiHelpV2.order.OrderPanels;
import com.lantevik.LogiHelpV2.order.OrderSlotFragment;
import com.lantevik.LogiHelpV2.order.WorkInfoFragment;
import com.lantevik.LogiHelpV2.service.LogiHelpService;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.FragmentRegistry;
import com.lantevik.LogiHelpV2.support.OrderSettings;
import com.lantevik.LogiHelpV2.support.StationKeys;
import com.lantevik.LogiHelpV2.support.StationRole;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;
import com.lantevik.LogiHelpV2.widget.VoicePanel;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseDrawerActivity {
    /**
     * Whole main area; it stays visible in both page modes, and handleAllocateState returns to
     * page 0 whenever it finds this layout GONE.
     */
    private LinearLayout mainLayout;
    private LinearLayout serviceLayout;
    /**
     * Host of allocateFragment; it is shown only in page mode 1, where it takes the place of
     * serviceLayout.
     */
    private LinearLayout allocateLayout;

    /**
     * Hosts for the four order fragment kinds of the top row; the center and bottom groups below
     * repeat the same four kinds, and initFragments puts index 0, 1 and 2 of each fragment array
     * into the top, center and bottom hosts.
     */
    private LinearLayout topNormalTextLayout;
    private LinearLayout topOrderLayout;
    private LinearLayout topNoticeLayout;
    private LinearLayout topWorkInfoLayout;

    private LinearLayout centerNormalTextLayout;
    private LinearLayout centerOrderLayout;
    private LinearLayout centerNoticeLayout;
    private LinearLayout centerWorkInfoLayout;

    private LinearLayout bottomNormalTextLayout;
    private LinearLayout bottomOrderLayout;
    private LinearLayout bottomNoticeLayout;
    private LinearLayout bottomWorkInfoLayout;

    private LinearLayout shuttleLayout;
    private RelativeLayout voiceWidgetLayout;
    /**
     * Null when the device has no NFC hardware; onResume enables foreground dispatch only when it
     * is non-null.
     */
    private NfcAdapter nfcAdapter;

    /**
     * 0 is the main service page and 1 the allocate-complete order list; only setPageMode(0) and
     * showAllocateCompleteView write it, while the back key, the carousel, refreshShuttleList and
     * showShuttleIfAllowed read it.
     */
    private int pageMode = 0;
    /**
     * Filled by onAttachFragment and keyed by each BaseFragment's FragmentInfo; the handler and
     * timer tasks look fragments up here and touch them only while they are resumed or visible.
     * Putting a fragment under an existing key replaces the earlier entry.
     */
    private HashMap<FragmentInfo, BaseFragment> fragmentsByTag = new HashMap<FragmentInfo, BaseFragment>();
    /**
     * Same kind of registry for OrderFragment instances, keyed by getListener(); the order list
     * fragment is looked up here under FragmentRegistry.orderlistTab.
     */
    private HashMap<FragmentInfo, OrderFragment> orderFragmentsByTag = new HashMap<FragmentInfo, OrderFragment>();
    private VoicePanel voiceWidget = null;
    /**
     * Cleared when the rider ignores an update dialog, so optional updates (action 1) and the
     * store version check stop for the rest of this activity's life; a required update (action 2)
     * does not check it.
     */
    private boolean checkUpdateEnabled = true;
    /**
     * Set while an update dialog is on screen so onResume does not stack a second one; either
     * button clears it again.
     */
    private boolean updateDialogShown = false;

    /**
     * Header fragment, package-visible because ShuttleUpdateRunnable reaches it through the
     * activity. onResume replaces it with a new instance each time, and runnables posted to the
     * handler read the field when they run, so they use whichever instance is current then.
     */
    TopFragment shuttleFragment = null;
    private LnbFragment infoFragment = null;
    private NearRiderFragment waitingFragment = null;

    private OrderListFragment allocateFragment = null;
    /**
     * One fragment per row for each panel kind; index 0 is top, 1 center, 2 bottom, and
     * buildOrderSlots groups the same index of all four arrays into one OrderPanels.
     */
    private OrderFragment[] normalTextFragments = new OrderFragment[3];
    private OrderFragment[] orderStateFragments = new OrderFragment[3];
    private OrderFragment[] noticeFragments = new OrderFragment[3];
    private OrderFragment[] workInfoFragments = new OrderFragment[3];

    /**
     * Personal order details written by the background task in handleAllocateState and read
     * afterwards by showPersonalOrderDialog on the main thread.
     */
    private String startName = null;
    private String destName = null;
    private int personalTNo = 0;
    private String orderSummary;
    /**
     * Today's orders, rebuilt by loadTodayOrders; currentOrder is only the record being filled
     * inside that loop.
     */
    private ArrayList<AppState.OrderRecord> orders = null;
    private AppState.OrderRecord currentOrder = null;

    /**
     * Last shuttle flag received with message 200.
     */
    private boolean shuttleFlag = false;
    /**
     * True when the last shuttle list delivered to a visible ShuttleFragment had at least one
     * entry; updateNearOrderPosition shows the near station only while this is true.
     */
    private boolean hasShuttleOrders = false;
    /**
     * Phase flag of LocationPollTask, flipped on each tick: true selects the rider-position text,
     * false the near-station text. It is written on Timer threads and read in runnables posted to
     * the main handler.
     */
    private boolean locationTaskRunning = false;
    /**
     * Guard in openOrderDetail so that only one detail screen opens until onResume or a list tap
     * (message 20007) clears it.
     */
    private boolean orderDetailOpened = false;
    /**
     * Taken from the launching intent's notiPersonalOrder extra; while true, handleAllocateState
     * skips the personal order dialog once and then clears it.
     */
    private boolean personalOrderFromNotice = false;
    /**
     * Counts carousel steps; the notice shown is carouselIndex modulo the current notice count.
     */
    private int carouselIndex = 0;
    private String monthKey = null;
    /**
     * The -1 defaults stay when the monthly query is skipped or returns nothing, and are then
     * stored formatted as they are.
     */
    private int remainDeposit = -1;
    private int averageDeposit = -1;
    /**
     * refreshTimer runs LocationPollTask every 5 seconds and shuttleTimer runs CarouselTask every
     * 3 seconds; onResume creates both and releaseResources cancels both.
     */
    private Timer refreshTimer;
    private Timer shuttleTimer;
    /**
     * Guards refreshTimer and pollReleased, because CarouselTask cancels and recreates
     * refreshTimer on its timer thread while onResume and releaseResources replace or cancel it on
     * the main thread.
     */
    private final Object pollLock = new Object();
    /**
     * Set in releaseResources so that CarouselTask does not start a new location poll once the
     * activity is being torn down.
     */
    private boolean pollReleased = false;

    /**
     * Last order list received with message 105, kept even when the list fragment is not showing.
     */
    private ArrayList<ParamMap> orderList;

    /**
     * Built with the no-argument Handler constructor, so it runs on the main looper of the thread
     * that creates the activity. initLogiService registers it with HelpManager, which sends it the
     * numbered messages below, and several methods here post to it to get back onto the main
     * thread. Every case runs inside one try, so a failure in any case is logged and that message
     * is dropped.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            try {
                switch (message.what) {
                    // Codes 20 and 30 only show short NFC boarding toasts.
                    case 20: {
                        Toast.makeText(getApplicationContext(), "NFC\ub85c \ud0d1\uc2b9\ud5c8\uc6a9\ub41c \uae30\uc0ac\uac00 \uc544\ub2d9\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 30: {
                        Toast.makeText(getApplicationContext(), "단말기 NFC 셔틀탑승 옵션을 확인하세요.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Shuttle list update: the list and hasShuttleOrders change only when the
                    // ShuttleFragment is resumed or visible, so a list arriving while it is hidden
                    // is dropped and the previous flag stays.
                    case 200: {
                        Bundle data = message.getData();
                        if (data == null)
                            break;
                        shuttleFlag = data.getBoolean("BOOLEAN", false);
                        if (shuttleFlag) {
                            TopFragment topFragment = (TopFragment) fragmentsByTag.get(FragmentRegistry.topContentsTab);
                            if (topFragment != null && (topFragment.isResumed() || topFragment.isVisible())) {
                            }
                        }
                        ShuttleFragment shuttle = (ShuttleFragment) fragmentsByTag.get(FragmentRegistry.shuttleTab);
                        if (shuttle != null && (shuttle.isResumed() || shuttle.isVisible())) {
                            ArrayList<ParamMap> shuttles = data.getParcelableArrayList("CDATA");
                            shuttle.setShuttles(shuttles);
                            hasShuttleOrders = false;
                            if (shuttles != null && shuttles.size() > 0)
                                hasShuttleOrders = true;

                        }
                        break;
                    }
                    // The message code itself is passed on, so the voice widget can tell 300 from
                    // 301.
                    case 300:
                    case 301: {
                        Bundle data = message.getData();
                        if (data == null)
                            break;

                        ParamMap event = data.getParcelable("CDATA");
                        voiceWidget.onVoiceEvent(message.what, event);
                        break;
                    }
                    // Service stop: the rider sees a centered toast and this screen closes.
                    case 400: {

                        DialogUtils.showCenteredToast(getApplicationContext(), getString(R.string.finish_logihelp_service));
                        MainActivity.this.finish();
                        break;
                    }
                    case 800: {
                        showTextSizeDialog();
                        break;
                    }
                    case 902: {
                        showAnnouncement();
                        break;
                    }
                    // With the order-list view setting on, returns to the main page first, then
                    // fades out the near-rider panel.
                    case 10004: {
                        if (AppState.orderSettings.orderlistOrderView) {
                            setPageMode(0);
                        }
                        hideVoiceWidget();
                        break;
                    }

                    // Updates one order's state in the list, but only while the list fragment is
                    // resumed or visible.
                    case 20014: {
                        Bundle data = message.getData();
                        int tNo = data.getInt("nTNo");
                        boolean preAllocated = data.getBoolean("bPreAllocate");
                        final OrderListFragment fragment = (OrderListFragment) orderFragmentsByTag.get(FragmentRegistry.orderlistTab);
                        if (fragment != null
                                && (fragment.isResumed() || fragment.isVisible()))
                            fragment.updateOrderState(tNo, preAllocated);
                        break;
                    }
                    case 20011: {
                        Bundle data = message.getData();
                        showNoticeFromBundle(data);
                        break;
                    }
                    // The three extras are passed in this order to scheduleRouteDelivery, which
                    // hands them on to showWorkStart.
                    case 65002: {
                        Bundle data = message.getData();
                        String startWorkingDate = data.getString("strStartWorkingdate");
                        String costume = data.getString("strCostume");
                        String callType = data.getString("strCallType");
                        scheduleRouteDelivery(startWorkingDate, costume, callType);
                        break;
                    }
                    // Builds the SelectUserID values, in the order received, for the rider picker;
                    // a missing CDATA list makes the loop throw, and the outer catch logs it.
                    case 101: {
                        Bundle data = message.getData();
                        if (data == null)
                            break;
                        ArrayList<ParamMap> users = data.getParcelableArrayList("CDATA");
                        ArrayList<String> userIds = new ArrayList<>();
                        for (ParamMap user : users)
                            userIds.add(user.getString("SelectUserID"));
                        showUserSelectDialog(userIds);
                        break;
                    }
                    case 102: {
                        requestAllocation();
                        break;
                    }
                    case 20007: {
                        Bundle data = message.getData();
                        int TNo = data.getInt("nTNo");
                        boolean isToday = data.getBoolean("bToday");
                        boolean isAllocate = data.getBoolean("bFromAllocate");
                        boolean isPersonalOrder = data.getBoolean("bFromPreOrderOrTodayWork");
                        if (isPersonalOrder)
                            personalOrderFromNotice = false;
                        boolean isPreOrder = data.getBoolean("bRecommendations");
                        // A rider's tap on a list row always opens the order, even while this
                        // screen has not resumed since the last detail (only allocations wait).
                        orderDetailOpened = false;
                        openOrderDetail(TNo, isToday, isAllocate, isPreOrder);
                        break;
                    }
                    // Keeps the list in orderList even when the list fragment is hidden, but
                    // pushes it only to a resumed or visible fragment.
                    case 105: {
                        Bundle data = message.getData();
                        if (data == null)
                            break;

                        orderList = data.getParcelableArrayList("CDATA");
                        OrderListFragment fragment = (OrderListFragment) orderFragmentsByTag.get(FragmentRegistry.orderlistTab);
                        if (fragment != null
                                && (fragment.isResumed() || fragment.isVisible()))
                            fragment.updateOrders(orderList);
                        break;
                    }
                    // The allocation counts decide which of the three branches of
                    // handleAllocateState runs.
                    case 10005: {
                        Bundle data = message.getData();
                        int nAlloc11Count = data.getInt("nAlloc11Count");
                        int nAllocCount = data.getInt("nAllocCount");
                        int nCompleteCount = data.getInt("nCompleteCount");
                        int nTNo = data.getInt("nTNo");
                        handleAllocateState(nAlloc11Count, nAllocCount, nCompleteCount, nTNo);
                        break;
                    }
                    // 503 restores the header title for page mode 1; 502 reloads today's orders.
                    case 503: {
                        refreshShuttleList();
                        break;
                    }
                    case 502: {
                        loadTodayOrders();
                        break;
                    }

                    case 601: {
                        reloadViewRange();
                        break;
                    }
                    case 602: {
                        showLbsSendTypeDialog();
                        break;
                    }

                    case 106: {
                        showAllocateCompleteView();
                        break;
                    }

                    // Sent by scheduleShuttleRefresh two seconds after it is called.
                    case 100: {
                        showShuttleIfAllowed();
                        break;
                    }

                    // Also sent by handleAllocateState when no orders remain, so the near-rider
                    // panel can return after the two-second delay.
                    case 504: {
                        scheduleShuttleRefresh();
                        break;
                    }
                    case 505: {
                        hideVoiceWidget();
                        break;
                    }
                    // Work report state 0 here and 1 for message 507; both then refresh the list's
                    // empty view if the list is showing.
                    case 506: {
                        HelpManager.getInstance().setWorkReportState(0);
                        OrderListFragment fragment = (OrderListFragment) orderFragmentsByTag.get(FragmentRegistry.orderlistTab);
                        if (fragment != null
                                && (fragment.isResumed() || fragment.isVisible()))
                            fragment.refreshEmptyState();
                        break;
                    }
                    case 507: {
                        HelpManager.getInstance().setWorkReportState(1);
                        OrderListFragment fragment = (OrderListFragment) orderFragmentsByTag.get(FragmentRegistry.orderlistTab);
                        if (fragment != null
                                && (fragment.isResumed() || fragment.isVisible()))
                            fragment.refreshEmptyState();
                        break;
                    }
                    case 600: {
                        showAlarmRangeDialog();
                        break;
                    }
                }

            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    };

    /**
     * The new thread only posts to the handler, so all view work runs on the main thread. The
     * runnable checks locationTaskRunning again when it runs and returns if the poll has meanwhile
     * flipped to the near-station phase.
     */
    private void refreshRiderPosition() {
        Thread bgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (locationTaskRunning == false)
                            return;
                        try {
                            ParamMap riderInfo = HelpManager.getInstance().getRiderInfo();
                            if (riderInfo != null) {
                                String riderPosName = riderInfo.getString("RiderPosName");
                                // A missing or empty RiderPosName, or no rider info at all, shows
                                // the location error text; a name equal to the current text is not
                                // set again.
                                if (riderPosName != null && riderPosName.length() > 0) {
                                    String prePos = shuttleFragment.getLocationText();
                                    if (!riderPosName.equals(prePos))
                                        shuttleFragment.setLocation(riderPosName);
                                } else
                                    shuttleFragment.setLocation(getString(R.string.shuttle_title_location_error));
                            } else
                                shuttleFragment.setLocation(getString(R.string.shuttle_title_location_error));

                            shuttleFragment.getMyLocationView().setSelected(true);
                            shuttleFragment.setSubjectMode(locationTaskRunning);
                        } catch (Exception e) {
                            AppLog.logException(e);
                        }
                    }
                });
            }
        });
        bgThread.start();

    }

    /**
     * Mode 0 shows the service panels, the header title and the voice widget, then schedules the
     * near-rider check; mode 1 shows the allocate-complete list, turns the header into a back bar
     * and hides the near-rider panel at once. Mode 1 leaves pageMode unchanged
     * (showAllocateCompleteView sets it), and any other value does nothing.
     */
    private void setPageMode(int mode) {
        if (mode == 0) {
            pageMode = 0;
            mainLayout.setVisibility(View.VISIBLE);
            serviceLayout.setVisibility(View.VISIBLE);
            allocateLayout.setVisibility(View.GONE);
            shuttleLayout.setVisibility(View.VISIBLE);
            shuttleFragment.setBackMode(false);
            shuttleFragment.showTitle(true, null);
            shuttleFragment.showViewRange();
            voiceWidgetLayout.setVisibility(View.VISIBLE);
            scheduleShuttleRefresh();
        } else if (mode == 1) {
            mainLayout.setVisibility(View.VISIBLE);
            serviceLayout.setVisibility(View.GONE);
            allocateLayout.setVisibility(View.VISIBLE);
            shuttleLayout.setVisibility(View.GONE);
            shuttleFragment.setBackMode(true);
            shuttleFragment.showTitle(false, getString(R.string.lnb_daeri_orderlist));
            shuttleFragment.showViewRange();
            voiceWidgetLayout.setVisibility(View.GONE);
            hideShuttleLayout();
        }
    }

    /**
     * Both alarm ranges are capped at the server's LoginViewRange. For example, with
     * LoginViewRange 2000 and nothing stored, the bell range opens at min(2000, 1000) = 1000 and
     * the call alarm range at min(2000, 3000) = 2000. Without rider info no dialog appears.
     */
    private void showAlarmRangeDialog() {
        ParamMap riderInfo = HelpManager.getInstance().getRiderInfo();
        if(riderInfo == null)
            return;
        final int curMaxViewRange = riderInfo.getInt("LoginViewRange");
        boolean useRealtimeAlarm = PrefsHelper.getBooleanPref(getApplicationContext(), "OptionIsRealTimeAlarm", true);
        final int bellAlarmViewRange = Math.min(curMaxViewRange,
                PrefsHelper.getIntPref(getApplicationContext(), "OptionBellAlarmViewRange",
                        1000));
        final int alarmViewRange = Math.min(curMaxViewRange,
                PrefsHelper.getIntPref(getApplicationContext(), "OptionAlarmViewRange",
                        3000));

        DialogUtils.showNumberPicker(this,
                curMaxViewRange, bellAlarmViewRange, alarmViewRange, useRealtimeAlarm,
                new MessageDialog.ResultCallback() {
                    @Override
                    public void onResult(Object... args) {
                        // The picker must return exactly three ints, in the order max range, bell
                        // range, alarm range; any other count discards the result.
                        if (args.length != 3) return;
                        final int newViewRange = (int) args[0];
                        final int newBellAlarmViewRange = (int) args[1];
                        final int newAlarmViewRange = (int) args[2];
                        // Bell/콜알람 값 변경 처리
                        if (newBellAlarmViewRange != PrefsHelper.getIntPref(getApplicationContext(), "OptionBellAlarmViewRange", 0)
                                || newAlarmViewRange != PrefsHelper.getIntPref(getApplicationContext(), "OptionAlarmViewRange", 0)) {

                            PrefsHelper.putIntPref(getApplicationContext(), "OptionBellAlarmViewRange", newBellAlarmViewRange);
                            PrefsHelper.putIntPref(getApplicationContext(), "OptionAlarmViewRange", newAlarmViewRange);
                            reloadViewRange();
                        }
                        // 최대 조회 범위 서버 전송 여부 결정
                        if (curMaxViewRange != newViewRange) {
                            saveViewRange(newViewRange);
                        }
                    }
                }
        );
    }

    /**
     * Confirm opens the shuttle card registration screen with CLEAR_TOP; there is no cancel
     * callback.
     */
    private void showShuttleCardDialog(String message) {
        MessageDialog.ResultCallback confirm = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                Intent intent = new Intent(MainActivity.this, ActivityMenuShuttleCardRegister.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        DialogUtils.showDialogWithLayout(this, this.getString(R.string.dialog_title),
                message, true, 20, -1, false, false, confirm, null);
    }

    /**
     * The notice's nSlot picks which of the three order slots shows it.
     */
    private void showNoticeFromBundle(Bundle data) {

        AppState.OrderNotice notice = (AppState.OrderNotice) data.getSerializable("Notice");
        HelpManager.getInstance().getSlot(notice.nSlot).showNotice(notice);
    }

    /**
     * Must run after initFragments, because it reads the fragment arrays; slot i receives the four
     * fragments of row i.
     */
    private void buildOrderSlots() {
        OrderPanels[] panels = new OrderPanels[3];
        for (int i = 0; i < 3; i++)
            panels[i] = new OrderPanels(normalTextFragments[i], orderStateFragments[i], noticeFragments[i], workInfoFragments[i]);
        HelpManager.getInstance().setOrderSlots(panels[0], panels[1], panels[2]);
    }

    /**
     * Resets all three slots that buildOrderSlots registered.
     */
    private void cancelOrderTimers() {
        for (int i = 0; i < 3; i++) {
            HelpManager.getInstance().orderSlots[i].reset();
        }
    }

    /**
     * On confirm, a non-empty link is shown as the text of a second OK dialog.
     */
    private void showLinkDialog(String message, final String link) {
        MessageDialog.ResultCallback confirm = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                if (link != null && link.length() > 0)
                    showOkDialog(link);
            }
        };
        DialogUtils.showDialogWithMessage(this, this.getString(R.string.dialog_title),
                message, false, false, confirm, null);
    }

    private void showOkDialog(String message) {
        MessageDialog.ResultCallback ok = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
            }
        };
        DialogUtils.showDialogWithMessage(this, this.getString(R.string.dialog_title),
                message, false, false, ok, null);
    }

    /**
     * Branches in priority order: personal orders (nAlloc11Count), then ordinary allocations
     * (nAllocCount), else nothing pending. Example: nAlloc11Count 0 and nAllocCount 2 with trips
     * disabled show the have-order message for nTNo in slot 0 and open its detail.
     */
    private void handleAllocateState(final int nAlloc11Count, final int nAllocCount, int nCompleteCount, final int nTNo) {
        try {
            // The personal order is fetched in the background behind a progress dialog.
            // onPostExecute shows it unless the screen came from the personal-order notification,
            // and clears that flag either way, so only one event is skipped.
            if (nAlloc11Count > 0) {
                DialogUtils.showDelayed(this, false, null);
                new BackgroundTask<Void, Void>() {
                    @Override
                    protected Void doInBackground(Void data) {
                        try {
                            if (HelpManager.getInstance().isReady()) {
                                DataRecord result = HelpManager.getInstance().selectPersonalOrder();
                                if (result != null) {
                                    startName = result.getColumnString(0);
                                    destName = result.getColumnString(1);
                                    personalTNo = result.getInt(2);
                                    // The summary joins start and destination with CRLF around an
                                    // arrow, followed by the personal-order label.
                                    orderSummary = startName + "\r\n" + "->" + "\r\n" + destName + "\r\n" + getString(R.string.personal_order);
                                }

                            }
                        } catch (Exception e) {
                            AppLog.logException(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    protected void onPostExecute(Void data) {
                        DialogUtils.dismissDialog();
                        if (!personalOrderFromNotice) {
                            HelpManager.getInstance().hideSlots();
                            showPersonalOrderDialog();
                        }
                        personalOrderFromNotice = false;

                    }
                }.execute(null);
            } else if (nAllocCount > 0) {
                personalOrderFromNotice = false;
                if (HelpManager.getInstance().getTripEnabled() == false) {

                    HelpManager.getInstance().getSlot(0).showOrderMessage( getString( R.string.have_order_message ), nTNo, true, -1, -1, null );
                    openOrderDetail(nTNo, true, true, false);
                }
            } else { // 없는 경우는 닫는다
                personalOrderFromNotice = false;
                if (mainLayout.getVisibility() == View.GONE)
                    setPageMode(0);
                HelpManager.getInstance().cancelOrderSlots();
                HelpManager.getInstance().notifyHandlers(504, null);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * After one second, shows the work-start panel in slot 1 when slot 0 shows panel 0 or 2,
     * otherwise in slot 0; the chosen slot is skipped if its panel 1 is already visible. After
     * four seconds, panel 3 is hidden in every slot that shows it.
     */
    private void scheduleRouteDelivery(final String startPlaceName, final String destPlaceName,
                                       final String callName) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HelpManager.getInstance().orderSlots[0].getPanel(0).getVisibility() == View.VISIBLE
                        || HelpManager.getInstance().orderSlots[0].getPanel(2).getVisibility() == View.VISIBLE) {
                    if (HelpManager.getInstance().orderSlots[1].getPanel(1).getVisibility() != View.VISIBLE
                        )
                        HelpManager.getInstance().getSlot(1).showWorkStart(startPlaceName, destPlaceName, callName);

                } else {
                    if (HelpManager.getInstance().orderSlots[0].getPanel(1).getVisibility() != View.VISIBLE
                        )
                        HelpManager.getInstance().getSlot(0).showWorkStart(startPlaceName, destPlaceName, callName);
                }
            }
        }, 1000);

        // A one-shot Timer: the task cancels the timer on its first run so the timer thread ends,
        // then moves the panel work onto the main thread through the handler.
        final Timer t = new Timer();
        TimerTask showViewRangeTask = new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 3; i++) {
                            if (HelpManager.getInstance().orderSlots[i].getPanel(3).getVisibility() == View.VISIBLE) {
                                HelpManager.getInstance().getSlot(i).hideWorkInfo();
                            }
                        }
                    }
                });
            }
        };

        t.schedule(showViewRangeTask, 4000);
    }

    /**
     * Only the first call opens a detail screen; later calls return until onResume or message
     * 20007 clears orderDetailOpened.
     */
    private void openOrderDetail(final int tNo, final boolean isToday, final boolean isAllocate, final boolean isPreOrder) {
        if (orderDetailOpened)
            return;
        Intent intent = new Intent(this, ActivityDetailOrder.class);
        intent.putExtra("nTNo", tNo);
        intent.putExtra("bToday", isToday);
        intent.putExtra("bFromAllocate", isAllocate);
        intent.putExtra("bRecommendations", isPreOrder);

        startActivity(intent);
        orderDetailOpened = true;
    }

    /**
     * updateMode 1 is optional, and its second button only ignores; 2 is required, and its second
     * button closes the screen. onResume offers mode 1 only while checkUpdateEnabled is set.
     */
    private void showUpdateDialog(String updateMessage, final int updateMode) {
        try {
            if (updateDialogShown == false) {
                MessageDialog.ResultCallback update = new MessageDialog.ResultCallback() {
                    @Override
                    public void onResult(Object... args) {
                        updateDialogShown = false;

                        try {
                            // The store app's market URI is tried first; if starting it throws,
                            // the store's web page is opened instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(webIntent);
                                e.toString();
                            } catch (Exception ee) {
                                AppLog.logException(ee);
                            }

                        }
                    }
                };
                MessageDialog.ResultCallback ignore = new MessageDialog.ResultCallback() {
                    @Override
                    public void onResult(Object... args) {
                        updateDialogShown = false;
                        // Ignoring also stops the store version check for the rest of this
                        // activity's life.
                        checkUpdateEnabled = false;
                        if (updateMode == 2) {
                            finish();
                        }
                    }
                };
                DialogUtils.showDialogWithButtons(this,
                        getString(R.string.update), updateMessage,
                        true, true, update, ignore,
                        getResources().getString(R.string.update),
                        updateMode == 1 ? getResources().getString(R.string.update_ignore) : getResources().getString(R.string.update_finish));

                updateDialogShown = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * commitAllowingStateLoss lets the replace go through even when a handler message arrives
     * after the activity's state was saved, where commit would throw; then the page switches to
     * mode 1 and records it.
     */
    private void showAllocateCompleteView() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.llMainAllocateComplete, allocateFragment);
        fragmentTransaction.commitAllowingStateLoss();
        setPageMode(1);
        pageMode = 1;
    }

    /**
     * Order matters: the notifier stops and handlers are cleared first so no new messages arrive;
     * pollReleased is set under pollLock so CarouselTask cannot restart the location poll; then
     * the timers stop, the service leaves the foreground and is unbound.
     */
    private void releaseResources() {

        if (HelpManager.getInstance().getNotifier() != null)
            HelpManager.getInstance().getNotifier().stop();
        HelpManager.getInstance().clearHandlers();
        Service svc = logiService;
        synchronized (pollLock) {
            pollReleased = true;
            if (refreshTimer != null)
                refreshTimer.cancel();
        }
        if(shuttleTimer != null)
            shuttleTimer.cancel();
        HelpManager.getInstance().stopTimers();
        if (svc != null)
            svc.stopForeground(true);
        unbindLogiService();
    }

    /**
     * Enables trips before showing the dialog, which holds off loadTodayOrders and the ordinary
     * allocation branch. Both buttons show the order in slot 0 and clear the trip flag one second
     * later; only the confirm button also opens the detail.
     */
    private void showPersonalOrderDialog() {
        MessageDialog.ResultCallback personalOrder = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                openOrderDetail(personalTNo, true, true, false);
                HelpManager.getInstance().getSlot(0).showOrderMessage( getString( R.string.have_order_message ), personalTNo, true, -1, -1, null );
                resetPersonalOrderFlag();
            }
        };

        MessageDialog.ResultCallback cancelOrder = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                HelpManager.getInstance().getSlot(0).showOrderMessage( getString( R.string.have_order_message ), personalTNo, true, -1, -1, null );
                resetPersonalOrderFlag();
            }
        };
        HelpManager.getInstance().setTripEnabled(true);
        DialogUtils.showPersonalOrderInfo(this, getString(R.string.personal_order_title), startName, destName, personalOrder, cancelOrder);
        try {
            OrderSettings settings = AppState.orderSettings;
            if (settings != null) {
                // Sound and a one-second vibration follow the stored order settings; any failure
                // here is logged and does not affect the dialog already shown.
                if (settings.orderSound)
                    AppState.preferences.playSound(settings.allocOrderSoundId);

                Vibrator vibrator = (Vibrator) AppState.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (settings.orderVibration) {
                    vibrator.vibrate(1000);
                }
            }
        } catch (Exception e) {
            String err = "ShowPersonalOrderDlg  exception  e=" + e;
            AppLog.logException(e);
        }
    }

    /**
     * The near-rider panel appears only when no slot shows panel 0 or 1, the main page is active,
     * the OptionIsWorking preference is on (default true) and the panel is currently GONE.
     */
    private void showShuttleIfAllowed() {
        if (!hasOrdersInStateOne() && !hasOrdersInStateZero() && pageMode == 0 && PrefsHelper.getBooleanPref(getApplicationContext(), "OptionIsWorking", true) && getNearRiderPanel().getVisibility() == View.GONE) {
            getNearRiderPanel().setVisibility(View.VISIBLE);
            NearRiderFragment nearFragment = (NearRiderFragment) fragmentsByTag.get(FragmentRegistry.nearRiderTab);
            if (nearFragment != null && (nearFragment.isResumed() || nearFragment.isVisible())) {
                nearFragment.delayCameraAnimation();
            }
        }
    }


    /**
     * The list is replaced on the main thread and filled in the background; afterwards the first
     * order's TNo is shown in slot 0, unless the list is empty or trips are enabled.
     */
    private void loadTodayOrders() {
        orders = new ArrayList<>();
        new BackgroundTask<Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void data) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        ArrayList<ParamMap> queryResult = HelpManager.getInstance().selectOrderList(true);
                        if (queryResult != null) {
                            orders.clear();
                            for (ParamMap param : queryResult) {
                                currentOrder = new AppState.OrderRecord();
                                currentOrder.nTNo = param.getInt("TNo");
                                currentOrder.strStart = param.getString("Start");
                                currentOrder.strDest = param.getString("Dest");
                                currentOrder.strVia1 = param.getString("Via1");
                                currentOrder.strVia2 = param.getString("Via2");
                                currentOrder.strVia3 = param.getString("Via3");
                                currentOrder.nDistance = param.getInt("Distance");
                                currentOrder.nCharge = param.getInt("Charge");
                                // Integer flags count as true only when greater than zero.
                                currentOrder.bCorp = (param.getInt("Corp") > 0);
                                currentOrder.bCarStick = (param.getInt("CarStick") > 0);
                                currentOrder.bTran = (param.getInt("Tran") > 0);
                                currentOrder.nPayType = param.getInt("PayType");
                                currentOrder.nAfterPayType = param.getInt("AfterPayType");
                                orders.add(currentOrder);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                if (orders != null
                        && orders.size() > 0
                        && HelpManager.getInstance().getTripEnabled() == false) {
                    HelpManager.getInstance().getSlot(0).showOrderMessage( getString( R.string.have_order_message ), orders.get(0).nTNo, true, -1, -1, null );
                }
            }
        }.execute(null);
    }

    /**
     * The three slots are reset only when getCapital returns 1.
     */
    private void resetPendingOrders() {
        try {
            int bSupervisor = HelpManager.getInstance().getCapital();
            HelpManager.getInstance().getAllocFlag();
            if (bSupervisor == 1) {
                cancelOrderTimers();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Used at start-up when getCapital is 1: a non-empty popup notice opens the shuttle card
     * dialog, otherwise the announcement is loaded.
     */
    private void checkPendingMessage() {
        DialogUtils.showDelayed(this, false, null);

        new BackgroundTask<Void, String>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Void data) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        return HelpManager.getInstance().checkPopupNotice();
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String message) {
                DialogUtils.dismissDialog();

                if (message != null && message.length() > 0) {
                    showShuttleCardDialog(message);
                } else {
                    showAnnouncement();
                }
            }
        }.execute(null);
    }

    /**
     * result1 is the message and result2 an optional link; nothing is shown when the query fails
     * or result1 is empty.
     */
    private void showAnnouncement() {
        DialogUtils.showDelayed(this, false, null);
        new BackgroundTask<Void, ParamMap>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected ParamMap doInBackground(Void data) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        return HelpManager.getInstance().selectAnnouncement();
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ParamMap value) {
                DialogUtils.dismissDialog();

                if (value == null)
                    return;
                String result1 = value.getString("result1");
                if (result1 != null && result1.length() > 0) {
                    String result2 = value.getString("result2");
                    showLinkDialog(result1, result2);
                }
            }
        }.execute(null);
    }


    /**
     * Runs for message 503, which onResume sends after building a new header fragment, so in page
     * mode 1 the back bar and order-list title come back on the new instance.
     */
    private void refreshShuttleList() {
        if (pageMode != 0) {
            shuttleFragment.setBackMode(true);
            shuttleFragment.showTitle(false, getString(R.string.lnb_daeri_orderlist));
        }
    }

    /**
     * Clears the trip flag one second after the personal order dialog closes.
     */
    private void resetPersonalOrderFlag() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HelpManager.getInstance().setTripEnabled(false);
            }
        }, 1000);
    }


    /**
     * Set as soon as bindService is called and again on connect; cleared on disconnect.
     */
    private boolean serviceBound;

    /**
     * Binds only when serviceBound is false; BIND_AUTO_CREATE creates the service if it is not
     * running.
     */
    private void bindLogiService() {
        if (!serviceBound) {
            Intent intent = new Intent(this, LogiHelpService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    private void unbindLogiService() {
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    {
        new SecureRandom();
    }

    private LogiHelpService logiService = null;
    /**
     * logiService is kept only when the binder is the service's LocalBinder; releaseResources uses
     * it to take the service out of the foreground.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            if (service instanceof LogiHelpService.LocalBinder) {
                LogiHelpService.LocalBinder binder = (LogiHelpService.LocalBinder) service;
                logiService = binder.getService();
            }
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            logiService = null;
            serviceBound = false;
        }
    };


    /**
     * A new Handler on the calling thread waits two seconds, then message 100 runs
     * showShuttleIfAllowed on the main handler.
     */
    private void scheduleShuttleRefresh() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message m = handler.obtainMessage();
                m.what = 100;
                handler.sendMessage(m);
            }
        }, 2000);
    }

    /**
     * Fades the near-rider panel out over 500 ms; fadeView's end callback then sets it GONE.
     */
    private void hideVoiceWidget() {
        if (getNearRiderPanel().getVisibility() == View.VISIBLE) {
            fadeView(getNearRiderPanel(), 1, 0, 500, false);
        }
    }


    /**
     * True when any of the three slots shows panel 0; hasOrdersInStateOne does the same for panel
     * 1.
     */
    private Boolean hasOrdersInStateZero() {
        for (int i = 0; i < 3; i++) {
            if (HelpManager.getInstance().orderSlots[i].getPanel(0).
                    getVisibility() == View.VISIBLE)
                return true;
        }
        return false;
    }

    private Boolean hasOrdersInStateOne() {
        for (int i = 0; i < 3; i++) {
            if (HelpManager.getInstance().orderSlots[i].getPanel(1).
                    getVisibility() == View.VISIBLE)
                return true;
        }
        return false;
    }

    /**
     * The month key turns dashes into dots and keeps the first seven characters of today's report
     * date. The average is the integer mean of per-row amounts, column 2 minus columns 3 and 4
     * plus column 5; for example, rows worth 100, 200 and 250 give 550 / 3 = 183.
     */
    private void loadMonthlyStats() {
        monthKey = AppUtils.todayReportDate();
        monthKey = monthKey.replace("-", ".");
        monthKey = monthKey.substring(0, 7);
        new BackgroundTask<Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void data) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        DataRecord item = HelpManager.getInstance().selectMonthlyIncome(monthKey);
                        if (item != null) {
                            // The remaining deposit is parent cell 0, read before the row loop.
                            remainDeposit = item.getParentInt(0);
                            averageDeposit = 0;
                            int days = 0;
                            while (item.isEof() != true) {
                                days++;
                                int rowDeposit = item.getInt(2) - item.getInt(3) - item.getInt(4) + item.getInt(5);
                                averageDeposit += rowDeposit;
                                item.advance();
                            }
                            // With no rows the average stays 0 instead of dividing by zero.
                            if (days > 0)
                                averageDeposit = averageDeposit / days;
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                // Runs on the main thread after doInBackground has finished, so both fields hold
                // their final values here.
                PrefsHelper.putStringPref(getApplicationContext(), "RemainDeposit", AppUtils.formatThousands(remainDeposit));
                PrefsHelper.putStringPref(getApplicationContext(), "AverageLastSixMonth", AppUtils.formatThousands(averageDeposit));
            }
        }.execute(null);
    }

    private void hideShuttleLayout() {
        getNearRiderPanel().setVisibility(View.GONE);
    }

    /**
     * HelpManager is initialized and given this activity's handler before the service is bound.
     * When getCapital is not 1 and a notifier exists, the notifier starts and the service is
     * started with the waiting action, as a foreground service from Android O on. When
     * isReadyForRoute is true, the notice screen opens on top.
     */
    private void initLogiService(Intent intent) {
        serviceBound = false;
        HelpManager.getInstance().initialize(getApplicationContext());
        HelpManager.getInstance().addHandler(handler);
        bindLogiService();
        if (HelpManager.getInstance().getCapital() != 1 && HelpManager.getInstance().getNotifier() != null) {
            HelpManager.getInstance().getNotifier().start();
            Intent svcIntent = new Intent(getApplicationContext(), LogiHelpService.class);
            svcIntent.setAction("com.lantevik.LogiHelpV2.ACTION_CALL_WATING");
            svcIntent.setPackage("com.lantevik.LogiHelpV2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(svcIntent);
            } else {
                startService(svcIntent);
            }

        }
        HelpManager.getInstance().scanInstalledApps(this);
        if (HelpManager.getInstance().isReadyForRoute()) {
            Intent intentToNotice = new Intent(this, ActivityMenuNotice.class);
            intentToNotice.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentToNotice);
        }
    }


    /**
     * Compares the store's version code with the installed one off the main thread; a higher store
     * code offers a store link, launched with FLAG_ACTIVITY_NEW_TASK.
     */
    private synchronized void checkStoreVersion() {

        new BackgroundTask<Void, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void data) {
                boolean hasNewVer = false;
                String redirectObject = "";
                int storeVersionCode = VersionChecker.fetchVersionCode(getPackageName());
                int appVersionCode = AppUtils.getVersionCode(MainActivity.this);
                redirectObject = "storeVersionCode=" + storeVersionCode +
                        ", appVersionCode=" + appVersionCode;

                if (storeVersionCode > appVersionCode) {
                    hasNewVer = true;
                }
                return hasNewVer;
            }

            @Override
            protected void onPostExecute(Boolean hasNewVersion) {
                try {
                    if (hasNewVersion) {
                        MessageDialog.ResultCallback update = new MessageDialog.ResultCallback() {
                            @Override
                            public void onResult(Object... args) {
                                try {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    AppLog.logException(e);
                                }
                            }
                        };
                        DialogUtils.showDialogWithButtons(MainActivity.this,
                                getString(R.string.update),
                                getString(R.string.new_version_exist_go_to_playstore),
                                false, true, update, null,
                                getString(R.string.update),
                                getResources().getString(R.string.update_ignore));
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }.execute(null);
    }

    /**
     * The new range goes in as the task parameter; the send runs under HelpManager's lock and only
     * when HelpManager is ready.
     */
    private void saveViewRange(final int newViewRange) {
        DialogUtils.showDelayed(MainActivity.this, false, null);
        new BackgroundTask<Integer, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Integer param) {
                try {
                    int newViewRange = param.intValue();
                    synchronized (HelpManager.getInstance().getLock()) {
                        if (HelpManager.getInstance().isReady()) {
                            HelpManager.getInstance().sendLoginViewRange(newViewRange);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                DialogUtils.dismissDialog();
            }
        }.execute(newViewRange);
    }

    /**
     * Calls updateGcmOption under HelpManager's lock behind a progress dialog, which onPostExecute
     * dismisses.
     */
    private void reloadViewRange() {
        DialogUtils.showDelayed(MainActivity.this, false, null);
        new BackgroundTask<Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void unused) {
                try {
                    synchronized (HelpManager.getInstance().getLock()) {
                        if (HelpManager.getInstance().isReady()) {
                            HelpManager.getInstance().updateGcmOption();
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                DialogUtils.dismissDialog();
            }
        }.execute(null);

    }

    /**
     * Runs for message 102 and sends sendUserSelect(true) in the background.
     */
    private void requestAllocation() {
        DialogUtils.showDelayed(MainActivity.this, false, null);
        new BackgroundTask<Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void data) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        HelpManager.getInstance().sendUserSelect(true);
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                DialogUtils.dismissDialog();
            }
        }.execute(null);
    }

    /**
     * The dialog opens on the stored OptionLBSSendType (default 0); a different choice is saved
     * and applied to the GPS manager when one exists.
     */
    private void showLbsSendTypeDialog() {
        MessageDialog.ResultCallback update = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                try {
                    if (args.length > 0) {
                        int newSendtype = (int) args[0];
                        int oldSendType = PrefsHelper.getIntPref(getApplicationContext(), "OptionLBSSendType", 0);
                        if (oldSendType != newSendtype) {
                            PrefsHelper.putIntPref(getApplicationContext(), "OptionLBSSendType", newSendtype);
                            LocationTracker gpsManager = HelpManager.getInstance().getGpsManager();
                            if (gpsManager != null)
                                gpsManager.setSendType(newSendtype);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        };
        DialogUtils.showChoiceDialog(this, PrefsHelper.getIntPref(getApplicationContext(), "OptionLBSSendType", 0), update);
    }

    /**
     * Counterpart of refreshRiderPosition for the false phase: it returns if the poll has flipped
     * to true, and shows the near station name only when the name is non-empty, shuttle orders
     * exist and it differs from the current text.
     */
    private void updateNearOrderPosition() {
        Thread bgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (locationTaskRunning == true)
                            return;
                        try {
                            ParamMap riderInfo = HelpManager.getInstance().getRiderInfo();
                            if (riderInfo != null) {
                                String nearPos = riderInfo.getString(StationKeys.getNameKey(StationRole.Near));
                                if (hasShuttleOrders && nearPos != null && nearPos.length() > 0) {
                                    String prePos = shuttleFragment.getLocationText();
                                    if (!nearPos.equals(prePos)) {
                                        shuttleFragment.setLocation(nearPos);
                                        shuttleFragment.getMyLocationView().setSelected(true);
                                        shuttleFragment.setSubjectMode(locationTaskRunning);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppLog.logException(e);
                        }
                    }
                });
            }
        });
        bgThread.start();
    }

    /**
     * ShuttleUpdateTask posts the notice back to the main handler, so the header is touched only
     * on the main thread.
     */
    private void startNoticeTicker(String title, String contents) {
        Thread bgThread = new Thread(new ShuttleUpdateTask(this, title, contents));
        bgThread.start();
    }



    /**
     * Restores the plain header title on the main thread; CarouselTask calls it from its timer
     * thread.
     */
    private void showShuttleTitle() {
        Thread bgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            shuttleFragment.showTitle(true, null);
                        } catch (Exception e) {
                            AppLog.logException(e);
                        }
                    }
                });
            }
        });
        bgThread.start();
    }


    /**
     * commit schedules the transaction to run later, while setRootView gives the fragment its host
     * view right away.
     */
    public void attachFragmentToView(View hostView,
                                     OrderFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(hostView.getId(), fragment);
        fragmentTransaction.commit();
        fragment.setRootView(hostView);

    }


    /**
     * Each 5-second tick flips locationTaskRunning and, if the header fragment is resumed or
     * visible, refreshes the matching text: true shows the rider position, false the near station,
     * so the two texts alternate every 5 seconds.
     */
    private class LocationPollTask extends TimerTask {
        @Override
        public void run() {
            if (locationTaskRunning) {
                locationTaskRunning = false;
                TopFragment topFragment = (TopFragment) fragmentsByTag.get(FragmentRegistry.topContentsTab);
                if (topFragment != null
                        && (topFragment.isResumed() || topFragment.isVisible())) {

                    updateNearOrderPosition();
                }
            } else {
                locationTaskRunning = true;
                TopFragment topFragment = (TopFragment) fragmentsByTag.get(FragmentRegistry.topContentsTab);
                if (topFragment != null
                        && (topFragment.isResumed() || topFragment.isVisible())) {
                    refreshRiderPosition();
                }
            }
        }
    }

    /**
     * Runs every 3 seconds. With rider notices, it shows the next one (only on page 0), advances
     * the index and stops the location poll. With none, it starts the location poll at once,
     * unless one is running or resources were released, and resets the index and title. Example:
     * with 3 notices and carouselIndex 4, notice 4 % 3 = 1 is shown.
     */
    private class CarouselTask extends TimerTask {
        @Override
        public void run() {
            try {
                TopFragment topFragment = (TopFragment) fragmentsByTag.get(FragmentRegistry.topContentsTab);
                if (topFragment != null
                        && (topFragment.isResumed() || topFragment.isVisible())) {
                    if (HelpManager.getInstance().getRiderNotices().size() > 0) {
                        String title = HelpManager.getInstance().getRiderNotices().get(carouselIndex % HelpManager.getInstance().getRiderNotices().size()).title;
                        String contents = HelpManager.getInstance().getRiderNotices().get(carouselIndex % HelpManager.getInstance().getRiderNotices().size()).body;
                        if (pageMode == 0) {
                            startNoticeTicker(title,contents);

                        }
                        carouselIndex += 1;
                        synchronized (pollLock) {
                            if (refreshTimer != null) {
                                refreshTimer.cancel();
                                refreshTimer = null;
                            }
                        }
                    } else {
                        synchronized (pollLock) {
                            if (refreshTimer == null && !pollReleased) {
                                carouselIndex = 0;
                                showShuttleTitle();
                                locationTaskRunning = false;
                                refreshTimer = new Timer();
                                refreshTimer.schedule(new LocationPollTask(), 0, 5000);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }

    /**
     * Choosing a rider stores IsSelectUser and SelectUserId, schedules IntroPopupActivity through
     * AlarmManager 100 ms later and ends the process, so the app comes back up with the chosen
     * user.
     */
    public void showUserSelectDialog(final ArrayList<String> data) {
        DialogUtils.showRiderSelect(MainActivity.this, data, new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                if (args != null && args.length == 1) {
                    final int selIndex = ((Integer) args[0]).intValue();
                    try {
                        CipherConfig cipherConfig = new CipherConfig();
                        cipherConfig.requestCode = 3;
                        cipherConfig.command = 10;
                        cipherConfig.flags = 0;
                        cipherConfig.length = 32;
                        cipherConfig.data = new byte[32];
                        cipherConfig.sequence = 51;

                        PrefsHelper.putBooleanPref(getApplicationContext(), "IsSelectUser", true);
                        PrefsHelper.putStringPref(getApplicationContext(), "SelectUserId", data.get(selIndex));

                        Intent mStartActivity = new Intent(getApplicationContext(), IntroPopupActivity.class);
                        int mPendingIntentId = 123456;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId,
                                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(getApplicationContext().ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                }
            }
        });
    }


    /**
     * Must run before initFragments, which attaches fragments to these layouts.
     */
    void bindLayouts() {
        mainLayout = (LinearLayout) findViewById(R.id.llMain);
        serviceLayout = (LinearLayout) findViewById(R.id.llMainService);
        allocateLayout = (LinearLayout) findViewById(R.id.llMainAllocateComplete);

        LinearLayout topOrderPanel = (LinearLayout) findViewById(R.id.flTop);
        LinearLayout centerOrderPanel = (LinearLayout) findViewById(R.id.flCenter);
        LinearLayout bottomOrderPanel = (LinearLayout) findViewById(R.id.flBottom);
        topNormalTextLayout = (LinearLayout) findViewById(R.id.llTopNormalText);
        topOrderLayout = (LinearLayout) findViewById(R.id.llTopOrder);
        topNoticeLayout = (LinearLayout) findViewById(R.id.llTopNotice);
        topWorkInfoLayout = (LinearLayout) findViewById(R.id.llTopWorkInfo);
        centerNormalTextLayout = (LinearLayout) findViewById(R.id.llCenterNormalText);
        centerOrderLayout = (LinearLayout) findViewById(R.id.llCenterOrder);
        centerNoticeLayout = (LinearLayout) findViewById(R.id.llCenterNotice);
        centerWorkInfoLayout = (LinearLayout) findViewById(R.id.llCenterWorkInfo);
        bottomNormalTextLayout = (LinearLayout) findViewById(R.id.llBottomNormalText);
        bottomOrderLayout = (LinearLayout) findViewById(R.id.llBottomOrder);
        bottomNoticeLayout = (LinearLayout) findViewById(R.id.llBottomNotice);
        bottomWorkInfoLayout = (LinearLayout) findViewById(R.id.llBottomWorkInfo);
        shuttleLayout = (LinearLayout) findViewById(R.id.llShuttle);
    }

    /**
     * Attaches the order list to the allocate area, then a message, order-slot, notice and
     * work-info fragment to each of the top, center and bottom rows.
     */
    void initFragments() {
        allocateFragment = new OrderListFragment();
        attachFragmentToView(allocateLayout, allocateFragment);
        normalTextFragments[0] = new MessageFragment();
        attachFragmentToView(topNormalTextLayout, normalTextFragments[0]);
        normalTextFragments[1] = new MessageFragment();
        attachFragmentToView(centerNormalTextLayout, normalTextFragments[1]);
        normalTextFragments[2] = new MessageFragment();
        attachFragmentToView(bottomNormalTextLayout, normalTextFragments[2]);
        orderStateFragments[0] = new OrderSlotFragment();
        attachFragmentToView(topOrderLayout, orderStateFragments[0]);
        orderStateFragments[1] = new OrderSlotFragment();
        attachFragmentToView(centerOrderLayout, orderStateFragments[1]);
        orderStateFragments[2] = new OrderSlotFragment();
        attachFragmentToView(bottomOrderLayout, orderStateFragments[2]);
        noticeFragments[0] = new NoticeFragment();
        attachFragmentToView(topNoticeLayout, noticeFragments[0]);
        noticeFragments[1] = new NoticeFragment();
        attachFragmentToView(centerNoticeLayout, noticeFragments[1]);
        noticeFragments[2] = new NoticeFragment();
        attachFragmentToView(bottomNoticeLayout, noticeFragments[2]);
        workInfoFragments[0] = new WorkInfoFragment();
        attachFragmentToView(topWorkInfoLayout, workInfoFragments[0]);
        workInfoFragments[1] = new WorkInfoFragment();
        attachFragmentToView(centerWorkInfoLayout, workInfoFragments[1]);
        workInfoFragments[2] = new WorkInfoFragment();
        attachFragmentToView(bottomWorkInfoLayout, workInfoFragments[2]);
    }

    /**
     * Animates alpha from _from to _to with acceleration; at the end, showAfter true runs
     * showShuttleIfAllowed and false hides the near-rider panel. showAfter must not be null, since
     * the callback unboxes it.
     */
    public void fadeView(View target, float _from, float _to, long duration, final Boolean showAfter) {
        Animation anim = new AlphaAnimation(_from, _to);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(duration);
        target.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (showAfter) {
                    showShuttleIfAllowed();
                } else {
                    hideShuttleLayout();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers each attaching fragment in fragmentsByTag, orderFragmentsByTag or both, depending
     * on which types it is.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            fragmentsByTag.put(baseFragment.getFragmentInfo(), baseFragment);
        }
        if (fragment instanceof OrderFragment) {
            OrderFragment orderFragment = (OrderFragment) fragment;
            orderFragmentsByTag.put(orderFragment.getListener(), orderFragment);
        }
        super.onAttachFragment(fragment);
    }

    /**
     * An open drawer is closed first; then page 1 returns to page 0; only on page 0 does the rider
     * get a confirm dialog that finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isAnyDrawerOpen()) {
            super.onBackPressed();
            return;
        }
        if (pageMode != 0) {
            setPageMode(0);
        } else {
            MessageDialog.ResultCallback confirm = new MessageDialog.ResultCallback() {
                @Override
                public void onResult(Object... args) {
                    finish();
                }
            };


            DialogUtils.showSimpleDialog(MainActivity.this, getString(R.string.dialog_title),
                    getString(R.string.finish), true, true, confirm, null);

        }
    }

    /**
     * A login failure or the IsBoard extra ends the activity before any service or view setup.
     * Otherwise setup runs in this order: service init, voice widget, layouts, fragments, slot
     * groups, then the monthly stats load and either the pending message check (getCapital 1) or
     * the announcement.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.keepScreenOn(this);
        checkUpdateEnabled = true;
        updateDialogShown = false;
        Intent intent = getIntent();
        personalOrderFromNotice = intent.getBooleanExtra("notiPersonalOrder", false);
        if (intent != null) {
            boolean isLoginFail = intent.getBooleanExtra("IsLoginFail", false);
            if (isLoginFail) {
                finish();
                return;
            }
            boolean isBoard = intent.getBooleanExtra("IsBoard", false);
            if (isBoard) {
                try {
                    // The extra is removed from the stored intent, so getIntent no longer carries
                    // it.
                    intent.removeExtra("IsBoard");
                    setIntent(intent);
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                DialogUtils.showCenteredToast(getApplicationContext(), getString(R.string.finish_logihelp_service));
                finish();
                return;
            }
        }
        new PlayConnection(getString(R.string.google_key));
        initLogiService(intent);
        voiceWidgetLayout = (RelativeLayout) findViewById(R.id.lyVoiceWidget);
        voiceWidget = new VoicePanel(this, findViewById(R.id.lyVoiceWidget));
        bindLayouts();
        initFragments();
        buildOrderSlots();
        PrefsHelper.putBooleanPref(getApplicationContext(), "IsFirstApp", true);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        loadMonthlyStats();
        if (HelpManager.getInstance().getCapital() == 1)
            checkPendingMessage();
        else
            showAnnouncement();
    }

    /**
     * Stops the notifier, timers, handlers and service binding before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Volume keys are consumed and step the voice widget's volume by one up or down; other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                voiceWidget.adjustVolume(1);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                voiceWidget.adjustVolume(-1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The intent goes first to HelpManager's NFC helper, since the foreground dispatch set in
     * onResume delivers card taps here. Then the same exit checks as in onCreate apply, and
     * IsShowNoticeShuttle opens the notice screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        HelpManager.getInstance().getNfcHelper().handleIntent(intent);
        try {
            boolean isLoginFail = intent.getBooleanExtra("IsLoginFail", false);
            if (isLoginFail) {
                finish();
                return;
            }
            boolean isBoard = intent.getBooleanExtra("IsBoard", false);
            if (isBoard) {
                try {
                    intent.removeExtra("IsBoard");
                    setIntent(intent);
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                DialogUtils.showCenteredToast(getApplicationContext(), getString(R.string.finish_logihelp_service));
                finish();
                return;
            }
            boolean isShow = intent.getBooleanExtra("IsShowNoticeShuttle", false);
            if (isShow) {
                Intent intentToNotice = new Intent(this, ActivityMenuNotice.class);
                intentToNotice.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentToNotice);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        super.onNewIntent(intent);
    }

    /**
     * Builds new header, left menu and near-rider fragments on every resume, and restarts the
     * location poll (1 s delay, then every 5 s) and the carousel (at once, then every 3 s).
     */
    @Override
    protected void onResume() {
        shuttleFragment = new TopFragment();
        infoFragment = new LnbFragment();
        waitingFragment = new NearRiderFragment();
        showTopPanel(shuttleFragment);
        showLeftMenu(infoFragment);
        showNearRider(waitingFragment);

        // Under pollLock because CarouselTask may be cancelling or recreating this timer on its
        // own thread; locationTaskRunning starts false, so the first tick flips to the
        // rider-position phase.
        synchronized (pollLock) {
            locationTaskRunning = false;
            if (refreshTimer != null)
                refreshTimer.cancel();
            refreshTimer = new Timer();
            refreshTimer.schedule(new LocationPollTask(), 1000, 5000);
        }

        if(shuttleTimer != null)
            shuttleTimer.cancel();
        shuttleTimer = new Timer();
        shuttleTimer.schedule(new CarouselTask(), 0, 3000);

        ShuttleFragment shuttle = (ShuttleFragment) fragmentsByTag.get(FragmentRegistry.shuttleTab);
        if (shuttle != null && (shuttle.isResumed() || shuttle.isVisible())) {
            shuttle.styleEmptyText();
        }

        int nAppUpdateAction = 0;
        try {
            orderDetailOpened = false;
            HelpManager.getInstance().startTimers();
            resetPendingOrders();
            voiceWidget.reloadVoiceFiles();
            ParamMap riderInfo = HelpManager.getInstance().getRiderInfo();
            if (riderInfo != null)
                nAppUpdateAction = riderInfo.getInt("LoginAppUpdateAction");
            String check = "onResume  appUpdageAction=" + nAppUpdateAction + ",  isCheckAppUpdage=" + checkUpdateEnabled;
            // Action 2 always shows the required update; action 1 shows it only while
            // checkUpdateEnabled is set; otherwise the store version check runs if still enabled.
            if ((nAppUpdateAction == 1 && checkUpdateEnabled) ||
                    nAppUpdateAction == 2) {
                showUpdateDialog(riderInfo.getString("LoginAppUdateMsg"), nAppUpdateAction);
            } else {
                if (checkUpdateEnabled)
                    checkStoreVersion();
            }
            loadTodayOrders();
        } catch (Exception e) {
            AppLog.logException(e);
        }

        // 503 lets refreshShuttleList restore the page 1 header on the new fragment, and the
        // delayed check may then show the near-rider panel.
        HelpManager.getInstance().notifyHandlers(503, null);
        scheduleShuttleRefresh();
        super.onResume();
        // While this screen is in front, a shuttle card held to the phone comes to onNewIntent.
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE), null, null);
        // GPS 활성화 체크
        LocationTracker gpsTracker = HelpManager.getInstance().getGpsManager();
        // With location off, the content panel is hidden and the rider either opens location
        // settings or closes the app; otherwise the panel is shown.
        if (gpsTracker != null && !gpsTracker.isLocationEnabled()) {
            // GPS가 비활성화 상태일 때 메시지 표시 및 설정으로 이동하도록 안내
            hideContentPanel();
            MessageDialog.ResultCallback confirm = new MessageDialog.ResultCallback() {
                @Override
                public void onResult(Object... args) {
                    try {
                        // GPS 설정 화면으로 이동
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                }
            };

            MessageDialog.ResultCallback cancel = new MessageDialog.ResultCallback() {
                @Override
                public void onResult(Object... args) {
                    finish(); // 앱 종료
                }
            };

            DialogUtils.showSimpleDialog(MainActivity.this, getString(R.string.dialog_title),
                    getString(R.string.gps_turn_on), true, true, confirm, cancel);
        } else {
            showContentPanel();
        }

    }

    /**
     * Shown for message 800; confirm opens the system display settings and cancel does nothing.
     */
    public void showTextSizeDialog() {
        MessageDialog.ResultCallback confirm = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                startActivity(intent);
            }
        };
        MessageDialog.ResultCallback cancel = new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... args) {
                // 아무것도 안함
            }
        };

        DialogUtils.showSimpleDialog(MainActivity.this, getString(R.string.dialog_title),
                getString(R.string.text_size_change), true, true, confirm, cancel);
    }

    @Override
    protected String provideTitle() {
        return "com.lantevik.LogiHelpV2.MainActivity";
    }
}
