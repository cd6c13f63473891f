package com.lantevik.LogiHelpV2.order;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.AppLog;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.widget.AutoResizeTextView;

/**
 * One order card in a slot. Accept, pre-accept and refuse are sent through HelpManager with this
 * fragment's slot number, and two timers run together: a ticker thread for the seconds text and a
 * CountDownTimer for the progress bar.
 */
public class OrderSlotFragment extends OrderFragment implements OnClickListener {

	public LinearLayout allocateContainer;

	public TextView watchCountText;
	public RelativeLayout watchNowLayout;
	public TextView watchNowText;
	public ImageView courseSymbolImage;
	public LinearLayout orderInfoLayout;

	public AutoResizeTextView startText;
	public LinearLayout destLayout;
	public AutoResizeTextView destText;
	public LinearLayout viaLayout;
	public LinearLayout courseLine1Layout;
	public LinearLayout courseVia1Layout;
	public LinearLayout courseVia2Layout;
	public LinearLayout courseVia3Layout;
	public LinearLayout courseLine2Layout;
	public AutoResizeTextView via1Text;
	public AutoResizeTextView via2Text;
	public AutoResizeTextView via3Text;

	public LinearLayout optionLayout;
	public LinearLayout corpLayout;
	public LinearLayout tranLayout;
	public LinearLayout stickLayout;
	public TextView payLaterText;
	public RelativeLayout payLaterLayout;
	public ImageView payLaterImage;
	public TextView riderDistanceText;
	public TextView riderDistanceUnitText;
	public TextView chargeText;
	public TextView orderDistanceText;
	public TextView orderDistanceUnitText;
	public LinearLayout testOrderLayout;
	public LinearLayout courseInfoLayout;

	public TextView secondText;
	public ProgressBar progressBar;
	public OrderPopupController listener;
	public boolean allocating;

	public LinearLayout allocateConfirmLayout;
	public LinearLayout allocateRefuseLayout;
	public LinearLayout courseStartLayout;

	public LinearLayout orderDistanceSymbolLayout;
	public RelativeLayout orderDistanceDataLayout;
	public LinearLayout riderDistanceSymbolLayout;
	public RelativeLayout riderDistanceDataLayout;

	public ImageView riderDistanceSymbolImage;

	private View rootView2;
	private Thread tickerThread;
	public volatile long startTime;
	private volatile long durationMillis;
	private int secondsLeft = 100;

	private AppState.OrderRecord currentOrder;
	private CountDownTimer countdownTimer;
	private int orderNo = 0;
	private volatile Boolean running = false;

	public void bindViews(View view) {
		LinearLayout mainTopLayout = (LinearLayout) view.findViewById(R.id.llSecondMainTop);
		LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.llSecondMain);
		this.progressBar = (ProgressBar) view.findViewById(R.id.progressbarSecondMove);
		LinearLayout orderSlotLayout = (LinearLayout) view.findViewById(R.id.llOrderSlot);
		this.orderInfoLayout = (LinearLayout) view.findViewById(R.id.llOrderInfoMain);
		this.secondText = (TextView) view.findViewById(R.id.txtSecond);
		this.courseSymbolImage = (ImageView) view.findViewById(R.id.imgCourseSymbol);
		this.courseInfoLayout = (LinearLayout) view.findViewById(R.id.ll_course_info);
		this.courseStartLayout = (LinearLayout) view.findViewById(R.id.ll_course_start);
		this.startText = (AutoResizeTextView) view.findViewById(R.id.txtStart);
		this.viaLayout = (LinearLayout) view.findViewById(R.id.llVia);
		this.courseLine1Layout = (LinearLayout) view.findViewById(R.id.ll_course_line_1);
		this.courseLine2Layout = (LinearLayout) view.findViewById(R.id.ll_course_line_2);
		this.courseVia1Layout = (LinearLayout) view.findViewById(R.id.ll_course_via_1);
		this.courseVia2Layout = (LinearLayout) view.findViewById(R.id.ll_course_via_2);
		this.courseVia3Layout = (LinearLayout) view.findViewById(R.id.ll_course_via_3);
		this.via1Text = (AutoResizeTextView) view.findViewById(R.id.txtVia_1);
		this.via2Text = (AutoResizeTextView) view.findViewById(R.id.txtVia_2);
		this.via3Text = (AutoResizeTextView) view.findViewById(R.id.txtVia_3);
		this.optionLayout = (LinearLayout) view.findViewById(R.id.llOption);
		this.corpLayout = (LinearLayout) view.findViewById(R.id.ll_corp);
		this.stickLayout = (LinearLayout) view.findViewById(R.id.ll_stick);
		this.tranLayout = (LinearLayout) view.findViewById(R.id.ll_tran);
		this.payLaterLayout = (RelativeLayout) view.findViewById(R.id.rl_payLater);
		this.payLaterImage = (ImageView) view.findViewById(R.id.imgPayLater);
		this.payLaterText = (TextView) view.findViewById(R.id.txtPayLater);
		this.destLayout = (LinearLayout) view.findViewById(R.id.ll_course_dest);
		this.destText = (AutoResizeTextView) view.findViewById(R.id.txtDest);
		this.allocateContainer = (LinearLayout) view.findViewById(R.id.llAllocateContainer);
		this.allocateConfirmLayout = (LinearLayout) view.findViewById(R.id.llAllocateConfirm);
		this.allocateRefuseLayout = (LinearLayout) view.findViewById(R.id.llAllocateRefuse);
		RelativeLayout riderDistanceLayout = (RelativeLayout) view.findViewById(R.id.rlRiderDistance);
		this.riderDistanceText = (TextView) view.findViewById(R.id.txtRiderDistance);
		this.riderDistanceUnitText = (TextView) view.findViewById(R.id.txtRiderDistanceUnit);
		RelativeLayout orderDistanceLayout = (RelativeLayout) view.findViewById(R.id.rlOrderDistance);
		this.orderDistanceText = (TextView) view.findViewById(R.id.txtOrderDistance);
		this.orderDistanceUnitText = (TextView) view.findViewById(R.id.txtOrderDistanceUnit);
		this.chargeText = (TextView) view.findViewById(R.id.txtCharge);
		RelativeLayout bottomMenuLayout = (RelativeLayout) view.findViewById(R.id.llBottomMenu);
		this.watchNowLayout = (RelativeLayout) view.findViewById(R.id.rl_watchNow);
		this.watchNowText = (TextView) view.findViewById(R.id.txtWatchNow);

		this.riderDistanceSymbolLayout = (LinearLayout) view.findViewById(R.id.llRiderDistanceSymbol);
		this.riderDistanceSymbolImage = (ImageView) view.findViewById(R.id.imgRiderDistanceSymbol);
		this.riderDistanceDataLayout = (RelativeLayout) view.findViewById(R.id.rlRiderDistanceData);
		this.orderDistanceSymbolLayout = (LinearLayout) view.findViewById(R.id.llOrderDistanceSymbol);
		this.orderDistanceDataLayout = (RelativeLayout) view.findViewById(R.id.rlOrderDistanceData);

		this.watchCountText = (TextView) view.findViewById(R.id.txtWatchCount);
		this.testOrderLayout = (LinearLayout) view.findViewById(R.id.llTestOrder);

		this.allocateConfirmLayout.setOnClickListener(this);
		this.allocateRefuseLayout.setOnClickListener(this);
		this.orderInfoLayout.setOnClickListener(this);

		// Touches on the order info go to the swipe detector, which handles refusal by swiping.
		final GestureDetector gestureDetector = new GestureDetector(this.getActivity(), new SwipeGestureListener());
		this.orderInfoLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	public void onClick(View view) {
		int id = view.getId();
		// Confirm sends a final allocation and stops the ticker. Tapping the order info sends a
		// pre-allocation and leaves the timer running. Refuse also clears allocating and hides the
		// card.
		if (id != R.id.llAllocateConfirm) {
			if (id != R.id.llAllocateRefuse) {
				if (id != R.id.llOrderInfoMain) {
					return;
				}

				this.sendAllocate(true);
			} else {
				this.sendRefuse();
				this.running = false;
				this.allocating = false;
				this.listener.requestAnimatedHide();
			}
		} else {
			this.sendAllocate(false);
			this.running = false;
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView2 = inflater.inflate(R.layout.fragment_order_slot, container, false);
		this.bindViews(this.rootView2);
		OrderMapHelper.initialize();
		this.running = false;
		this.allocating = false;
		return this.rootView2;
	}

	@Override
	public void onDestroyView() {
		this.running = false;
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
		}
		if (this.tickerThread != null) {
			this.tickerThread.interrupt();
		}
		this.tickHandler.removeMessages(100);
		super.onDestroyView();
	}

	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	public void onViewReady() {
	}

	public void handleTimeout() {
		try {
			// Does nothing when no order is shown or the stored number no longer matches the
			// current order's nTNo. Any failure is logged, not rethrown.
			if (this.currentOrder == null || this.orderNo != this.currentOrder.nTNo)
				return;

			this.allocating = false;
			this.listener.requestFadeOut(300);

		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	public void setAllocateVisible(boolean visible) {
		if (visible) {
			this.allocateContainer.setVisibility(View.VISIBLE);
		} else {
			this.allocateContainer.setVisibility(View.GONE);
		}

	}

	private class SwipeGestureListener extends SimpleOnGestureListener {
		protected void refuseOrder() {
			sendRefuse();
			running = false;
			allocating = false;
			listener.requestAnimatedHide();
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings that move more than 250 px vertically are not treated as horizontal swipes.
			if (Math.abs(e1.getY() - e2.getY()) > 250.0F) {
				return false;
			} else {
				float orderCancelOpenDistance = e1.getX() - e2.getX();
				boolean speedEnough = Math.abs(velocityX) > 200.0F;

				// A leftward fling of more than 120 px at over 200 px/s is consumed with no
				// action.
				if (orderCancelOpenDistance > 120 && speedEnough) {
					return true;
				}
				// 오른쪽으로 미는 동작
				else if (orderCancelOpenDistance < -120 && speedEnough) {
					refuseOrder();
					return true;
				}
				return false;
			}
		}
	}

	/**
	 * 배차 후 영역 표시
	 */
	public void showAllocation(long millis) {
		this.setAllocateVisible(true);

		// The countdown restarts only for exactly 5000 ms. Any other value just shows the allocate
		// buttons. The seconds text still counts against durationMillis from showOrder.
		if (millis == 5000) {
			startTime = System.currentTimeMillis();
			this.startTimer(5000);
		}

	}

	/**
	 * 타이머 시작
	 */
	void startTimer(long millis) {
		// Restarts the progress count at 100, which each CountDownTimer tick decrements.
		secondsLeft = 100;

		startProgressCountdown(millis);

		// A new ticker is started only when none is alive. A live one keeps running and uses the
		// new timing fields.
		running = true;
		if (tickerThread != null) {
			if (!tickerThread.isAlive()) {
				tickerThread = new Thread(new TickerRunnable());
				tickerThread.start();
			}
		} else {
			tickerThread = new Thread(new TickerRunnable());
			tickerThread.start();
		}
	}

	void sendAllocate(boolean preAllocate) {
		Bundle bundle = new Bundle();
		bundle.putInt("nSlot", this.getSlot());
		bundle.putBoolean("bPreAllocate", preAllocate);
		// Message id 20000 carries the slot and whether this is only a pre-allocation.
		HelpManager.getInstance().notifyHandlers(20000, bundle);
	}

	/**
	 * Order Refuse
	 */
	void sendRefuse() {
		Bundle bundle = new Bundle();
		bundle.putInt("nSlot", this.getSlot());
		// Message id 20012 carries only the slot.
		HelpManager.getInstance().notifyHandlers(20012, bundle);
	}

	public FragmentInfo getListener() {
		return null;
	}

	/**
	 * Runs off the main thread and reads startTime and durationMillis on every pass, so a restart
	 * that changes them is picked up by a ticker that is already alive.
	 */
	class TickerRunnable implements Runnable {
		public void run() {
			while (running) {
				long elapsed = System.currentTimeMillis() - startTime;
				if (elapsed <= durationMillis) {
					Message message = tickHandler.obtainMessage();
					message.what = 100;
					// Remaining seconds rounded up. For example, with a 5000 ms duration and 1200
					// ms elapsed, (3800 / 1000) + 1 = 4. When elapsed equals the duration it shows
					// 1, not 0.
					long seconds = (durationMillis - elapsed) / 1000L + 1L;
					Bundle bundle = new Bundle();
					bundle.putString("strSecond", String.valueOf(seconds));
					message.setData(bundle);
					tickHandler.sendMessage(message);

					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				// On expiry the card shows 0 and fades out only if it still shows the same order;
				// otherwise the loop simply ends.
				if (orderNo == currentOrder.nTNo) {
					allocating = false;
					Message message = tickHandler.obtainMessage();
					message.what = 100;
					Bundle bundle = new Bundle();
					bundle.putString("strSecond", String.valueOf(0));
					message.setData(bundle);
					tickHandler.sendMessage(message);
					listener.requestFadeOut(1000);
				}
				break;
			}

		}
	}

	/**
	 * Created on the thread that builds the fragment. The ticker posts text here because it cannot
	 * touch views from its own thread.
	 */
	Handler tickHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				String strSecond = msg.getData().getString("strSecond");
				secondText.setText(strSecond);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 오더정보를 표시하고 타이머를 동작
	 */
	public void showOrder(AppState.OrderRecord order, long millis) {
		// The order number is stored here, and handleTimeout, updateOrder and the ticker compare
		// against it.
		this.allocating = true;
		this.currentOrder = order;
		this.orderNo = order.nTNo;
		OrderMapHelper.bindOrderItem(this, order);
		this.setAllocateVisible(false);
		this.durationMillis = millis;
		this.startTimer(millis);
	}

	/**
	 * 오더카드 업데이트
	 */
	public void updateOrder(AppState.OrderRecord order) {
		try {
			// Rebinds only while the shown order still matches. The incoming order's own number is
			// not compared.
			if (this.currentOrder != null && this.orderNo == this.currentOrder.nTNo) {
				OrderMapHelper.bindOrderItem(this, order);
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	void startProgressCountdown(long timeInMills) {
		// Cancels the previous timer so that only one timer decrements secondsLeft and drives the
		// bar.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		this.progressBar.setVisibility(View.VISIBLE);

		// The interval is a hundredth of the duration, so about 100 ticks fit in it. For example,
		// 5000 ms gives a tick every 50 ms.
		countdownTimer = new CountDownTimer(timeInMills, timeInMills / 100) {
			// Takes off one last step and hides the bar once time is up.
			public void onFinish() {
				secondsLeft--;
				progressBar.setProgress(secondsLeft);
				progressBar.setVisibility(View.GONE);
			}

			public void onTick(long millisUntilFinished) {
				secondsLeft--;
				progressBar.setProgress(secondsLeft);
			}
		};
		countdownTimer.start();
	}
}
