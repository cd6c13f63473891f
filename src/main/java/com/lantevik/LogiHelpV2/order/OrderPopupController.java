/*
 * Controls which of four stacked popup panels is visible, and hides them instantly or with
 * animations. The public request methods post numbered messages to handler, and its switch runs
 * the work on the handler's thread: showing the order, message or work-info panel, refreshing the
 * order panel or timing it out, and hiding or fading. Only showNotice calls showSlot directly.
 * showSlot hides the first visible panel found by getCurrentVisibleView before showing the
 * requested one. panels must be assigned and init called before any message is handled, because
 * nearly every path goes through panels.
 */
package com.lantevik.LogiHelpV2.order;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;

public class OrderPopupController {
    // android basic
    private View currentView;
    /**
     * init fills this in slot order (0 message, 1 order, 2 notice, 3 work info); SlideListener
     * hides all four entries.
     */
    private View[] slotViews;
    public Handler handler;

    /**
     * Set by code 103 to five seconds after the order panel is shown, and cleared by reset.
     */
    private long startTime;
    private long lastShownTime;
    private boolean isShowing;
    /**
     * Set to true by code 104 and back to false by code 105 and reset.
     */
    private boolean isNotified;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * The circular reveal that is currently running, or null; its end listener acts only while it
     * is still the value held here.
     */
    private Animator revealAnimator;

    /**
     * A single record reused for every show and refresh of the order panel; getOrderData returns
     * this same instance.
     */
    private AppState.OrderRecord orderData = new AppState.OrderRecord();

    public OrderPopupController() {
        currentView = null;
        slotViews = new View[4];

        // The no-argument Handler uses the Looper of the thread that constructs the controller, so
        // that thread must have one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        hideImmediately();
                        break;
                    // Stamps the show time, hands the shared order record and the configured show
                    // time to the order panel, and brings slot 1 forward. startTime becomes the
                    // show time plus 5000 ms, so a show at 1,000,000 ms gives 1,005,000.
                    case 103: {
                        View view = getCurrentVisibleView();
                        if (view != null) {
                            view.clearAnimation();
                        }
                        long timestamp = System.currentTimeMillis();
                        lastShownTime = timestamp;
                        isShowing = true;
                        panels.getCallPanel().startTime = System.currentTimeMillis(); // last shown time(milli sec)
                        panels.getCallPanel().showOrder(getOrderData(), AppState.orderSettings.orderShowTime);
                        showSlot(1);
                        startTime = timestamp + 5000;       // end time(milli sec)
                        break;
                    }
                    case 107: {
                        hideCurrentAnimated();
                        break;
                    }
                    // Unlike 101, this also clears isNotified before hiding.
                    case 105:
                        isNotified = false;
                        hideImmediately();
                        break;
                    // The bundle's nServerNotice becomes the message panel's action type, and an
                    // orderNumber of -1 hides the panel's order-number row.
                    case 104: {
                        isNotified = true;
                        Bundle bundle = msg.getData();
                        panels.getMessagePanel().show2(
                                bundle.getString("strMsg"),
                                bundle.getInt("orderNumber"),
                                bundle.getInt("nServerNotice"),
                                bundle.getInt("nDurationSec"),
                                bundle.getString("strSubMsg")
                        );
                        showSlot(0);
                        break;
                    }
                    case 106: {
                        Bundle bundle = msg.getData();
                        fadeOutCurrent(bundle.getInt("nFadeOutDuration"));
                        break;
                    }
                    case 110:
                        panels.getCallPanel().updateOrder(getOrderData());
                        break;
                    case 111:
                        panels.getCallPanel().handleTimeout();
                        break;
                    case 108: {
                        Bundle bundle = msg.getData();
                        // When getCapital returns 1, the work info is not shown at all.
                        if(HelpManager.getInstance().getCapital() == 1) break;

                        panels.getServicePanel().setWorkInfo(
                                bundle.getString("strStartWorkingdate"),
                                bundle.getString("strCostume"),
                                bundle.getString("strCallType")
                        );
                        showSlot(3);
                        break;
                    }
                    case 109:
                        fadeOutService();
                        break;
                }
            }
        };

        // Both slide animations share one SlideListener, so the end of either one hides every slot
        // view.
        slideInAnimation = AnimationUtils.loadAnimation(
                AppState.appContext,
                R.anim.translate_left);

        slideOutAnimation = AnimationUtils.loadAnimation(
                AppState.appContext,
                R.anim.translate_right);

        SlideListener listener = new SlideListener();
        slideInAnimation.setAnimationListener(listener);
        slideOutAnimation.setAnimationListener(listener);
    }

    /**
     * Its end callback walks slotViews, so init must have filled all four entries before either
     * slide animation finishes.
     */
    public class SlideListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            for (int i = 0; i < slotViews.length; i++) {
                slotViews[i].setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Shrinks a clip circle from the view's width to zero. The centre is offset 30 px left of
     * getRight and 60 px above getBottom, because (int)(60 * 0.5) is 30 and (int)(120 * 0.5) is
     * 60.
     */
    @SuppressLint("NewApi")
    private void hideWithCircularReveal(final View view) {
        // get the center for the clipping circle
        int cx = view.getRight() - (int)(60 * 0.5);
        int cy = view.getBottom() - (int)(120 * 0.5);

        // get the initial radius for the clipping circle
        int initialRadius = view.getWidth();

        // create the animation (the final radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // showSlot nulls the field before cancelling, so a cancelled reveal's end callback
                // returns here without hiding the newly shown panel or sending 504.
                if (revealAnimator != animation) {
                    return;
                }
                revealAnimator = null;
                view.setVisibility(View.GONE);
                HelpManager.getInstance().notifyHandlers(504, null);
            }
        });

        // start the animation
        revealAnimator = anim;
        anim.start();
    }

    // view를 서서히 숨긴다.
    public void fadeOut(final View view, int duration) {
        // using alpha animation.
        Animation anim = new AlphaAnimation(1.0f, 0.f);
        // Alpha falls from 1 to 0 over duration milliseconds, speeding up toward the end.
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(duration);

        view.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {

                // While the order panel reports allocating, the faded view is not set to GONE, but
                // 504 is still sent.
                if(!panels.getCallPanel().allocating) {
                    view.setVisibility(View.GONE);
                }
                HelpManager.getInstance().notifyHandlers(504, null);
            }
        });
    }

    /**
     * Ends the same way as fadeOut but uses the translate_fadeout_right animation;
     * hideCurrentAnimated picks it below Lollipop.
     */
    public void fadeOutRight(final View view) {
        Animation animation = AnimationUtils.loadAnimation(AppState.appContext, R.anim.translate_fadeout_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!panels.getCallPanel().allocating) {
                    view.setVisibility(View.GONE);
                }
                HelpManager.getInstance().notifyHandlers(504, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }

    /**
     * Assigned from outside before init; init and most handler cases use it.
     */
    public OrderPanels panels;

    // 슬롯 0: 메시지, 1: 배차, 2: 공지, 3: 업무정보
    public void showSlot(int slot) {
        // Clearing the field before cancel makes the reveal's end listener ignore this
        // cancellation.
        if (revealAnimator != null) {
            Animator reveal = revealAnimator;
            revealAnimator = null;
            reveal.cancel();
        }
        View view = getCurrentVisibleView();
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }

        // Any slot outside 0 to 3 makes getPanel return null, and the next line then throws.
        view = getPanel(slot);
        currentView = view;
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the slot's timers and shown/notified state.
     */
    public void reset() {
        startTime = 0;
        lastShownTime = 0;
        isShowing = false;
        isNotified = false;
    }

    // 메시지 알림 상태를 해제하고 현재 슬롯을 숨기도록 요청한다.
    public void requestHide() {
        Message msg = handler.obtainMessage();
        msg.what = 105;
        handler.sendMessage(msg);
    }

    /**
     * Hides only when the message panel holds a positive order number.
     */
    public void hideIfActive() {
        MessageFragment frag = panels.getMessagePanel();
        boolean hasOrder = frag.hasOrder();

        if (hasOrder) {
            requestHide();
        }
    }

    public void fadeOutCurrent(int duration) {
        View view = this.getCurrentVisibleView();
        if (view != null) {
            fadeOut(view, duration);
        }
        // currentView is cleared at once, even though the view stays on screen until the fade
        // ends.
        this.currentView = null;
    }

    public void requestImmediateHide() {
        // 즉각 숨긴다.
        Message msg = handler.obtainMessage();
        msg.what = 101;
        handler.sendMessage(msg);
    }

    public void hideImmediately() {
        View view = getCurrentVisibleView();
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        this.currentView = null;
    }

    public void hideCurrentAnimated() {
        View view = getCurrentVisibleView();
        if (view != null) {
            // Lollipop and newer use the circular reveal, while older versions slide out to the
            // right; both paths send 504 when they finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                hideWithCircularReveal(view);
            else
                fadeOutRight(view);
        }
        this.currentView = null;
    }

    public void hideWorkInfo() {
        // Posts 109, which fades out the work-info panel over 1000 ms.
        Message msg = handler.obtainMessage();
        msg.what = 109;
        handler.sendMessage(msg);
    }

    public void fadeOutService() {
        // Only the work-info view is checked, whichever panel getCurrentVisibleView would report.
        View view = panels.getServiceView().getVisibility() == View.VISIBLE ? panels.getServiceView() : null;
        if (view != null) {
            fadeOut(view, 1000);
        }
        currentView = null;
    }

    //duration 동안 현재 윈도우를 페이드아웃해서 숨긴다.
    public void requestFadeOut(int duration) {
        // duration is in milliseconds and is passed straight through to fadeOut's AlphaAnimation.
        Message msg = handler.obtainMessage();
        msg.what = 106;

        Bundle data = new Bundle();
        data.putInt("nFadeOutDuration", duration);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    //MARK: -유틸성 함수.
    public OrderPanels getPanels() {
        return panels;
    }

    /**
     * Checks the panels in a fixed order (order, message, notice, work info); the first VISIBLE
     * one wins, and null comes back when none is visible.
     */
    public View getCurrentVisibleView() {
        View currentView = null;
        if (panels.getCallView().getVisibility() == View.VISIBLE) {
            currentView = panels.getCallView();
        } else if (panels.getMessageView().getVisibility() == View.VISIBLE) {
            currentView = panels.getMessageView();
        } else if (panels.getNoticeView().getVisibility() == View.VISIBLE) {
            currentView = panels.getNoticeView();
        } else if (panels.getServiceView().getVisibility() == View.VISIBLE) {
            currentView = panels.getServiceView();
        }
        return currentView;
    }

    public AppState.OrderRecord getOrderData() {
        return orderData;
    }

    /**
     * Slots 0 to 3 map to message, order, notice and work info; any other value returns null.
     */
    public View getPanel(int slot) {
        View view = null;
        switch (slot) {
            case 0:
                view = panels.getMessageView();
                break;
            case 1:
                view = panels.getCallView();
                break;
            case 2:
                view = panels.getNoticeView();
                break;
            case 3:
                view = panels.getServiceView();
                break;
        }
        return view;
    }

    // MARK: 입차 관련 메시지 처리
    // 배차 패널의 타임아웃 처리 요청.
    public void requestClose() {
        // Posts 111 so the order panel's timeout handling runs on the handler's thread.
        Message msg = handler.obtainMessage();
        msg.what = 111;
        handler.sendMessage(msg);
    }

    // MARK: -외부 인터페이스.
    public void init(int appType) {
        // Must run after panels is assigned and before any slot is shown. It also links the order
        // panel's listener and the message panel's controller back to this object.
        panels.setDisplayMode(appType);

        currentView = null;
        slotViews[0] = panels.getMessageView();
        slotViews[1] = panels.getCallView();
        slotViews[2] = panels.getNoticeView();
        slotViews[3] = panels.getServiceView();

        panels.getCallPanel().listener = this;
        panels.getMessagePanel().controller = this;
    }

    public void showOrderMessage(String strMsg, int nTNo, boolean checkIsCalling, int nServerNotice, int nDurationSec, String strSubMsg) {
        // If the order panel is showing, 101 is queued first, so the immediate hide runs before
        // the 104 posted below.
        if (panels.getCallView().getVisibility() == View.VISIBLE) {
            this.requestImmediateHide();
        }
        Message msg = handler.obtainMessage();
        msg.what = 104;
        Bundle data = new Bundle();

        data.putString("strMsg", strMsg);
        data.putInt("orderNumber", nTNo);
        data.putInt("nServerNotice", nServerNotice);
        data.putInt("nDurationSec", nDurationSec);
        data.putString("strSubMsg", strSubMsg);

        msg.setData(data);
        handler.sendMessage(msg);
    }

    // 새 공지를 notice 슬롯 상태에 뿌려준다.
    public void showNotice(AppState.OrderNotice noticeData) {
        // Runs synchronously rather than through the handler, so it must be called on the thread
        // that owns the views.
        panels.getNoticePanel().showNotice(noticeData);
        showSlot(2);
    }

    // 배차 화면 보여주기 요청.
    public void requestShowCallTimer() {
        Message msg = handler.obtainMessage();
        msg.what = 103;
        handler.sendMessage(msg);
    }

    // 업무정보 표시.
    public void showWorkStart(String startWorkingdate, String costume, String callType) {
        // Same ordering as showOrderMessage: the immediate hide is queued ahead of code 108.
        if (panels.getCallView().getVisibility() == View.VISIBLE) {
            requestImmediateHide();
        }
        Message msg = handler.obtainMessage();
        msg.what = 108;
        Bundle data = new Bundle();
        data.putString("strStartWorkingdate", startWorkingdate);
        data.putString("strCostume", costume);
        data.putString("strCallType", callType);

        msg.setData(data);
        handler.sendMessage(msg);
    }

    public void requestAnimatedHide() {
        // Posts 107, which chooses the circular reveal or the right slide by API level.
        Message msg = handler.obtainMessage();
        msg.what = 107;
        handler.sendMessage(msg);

    }

    // MARK: - 입차 리프레쉬
    public void requestRefresh() {
        // Posts 110, which pushes the shared order record to the order panel without changing the
        // visible slot.
        Message msg = handler.obtainMessage();
        msg.what = 110;
        handler.sendMessage(msg);
    }
}
