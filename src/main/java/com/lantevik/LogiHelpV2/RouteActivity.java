/*
 * Shows the route of one shuttle, whose data arrives as the "CDATA" intent extra. onCreate binds
 * the views and calls loadRoute. loadRoute fills in the header texts, then a BackgroundTask
 * fetches the route's stations from HelpManager and finds the row where the user boards and
 * leaves. onPostExecute builds a RouteView sized to the station count, scrolls toward that row and
 * starts a one-second Timer. Each tick, RouteRefreshTask fetches the shuttle again, merges any
 * change into the shared shuttle map and posts a redraw through a Handler. onDestroy stops the
 * timer.
 */
package com.lantevik.LogiHelpV2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.StationKeys;
import com.lantevik.LogiHelpV2.support.StationRole;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;
import com.lantevik.LogiHelpV2.widget.RouteView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RouteActivity extends Activity implements OnClickListener {
	/**
	 * Set once in loadRoute. Later it is merged in place by RouteRefreshTask on the Timer thread
	 * and read by onClick and RouteView.
	 */
	private ParamMap shuttle = null;
	private TextView numberText;
	private TextView routeText;
	private TextView driverNameText;
	private TextView driverPhoneText;
	private LinearLayout routeContainer;
	private RouteView routeView;
	private ScrollView routeScroll;
	/**
	 * A non-null refreshTimer is the only sign that refreshing is running; startRefresh and
	 * stopRefresh both test it.
	 */
	private Timer refreshTimer = null;
	private RouteRefreshTask refreshTask = null;
	/**
	 * Set in onDestroy so that a background result arriving after destruction does not start a
	 * timer that nothing would stop.
	 */
	private boolean destroyed = false;

	private void loadRoute() {
		try {
			// 前画面で選択した便の情報を取得する。
			shuttle = getIntent().getParcelableExtra("CDATA");
			// Without shuttle data nothing can be shown. The user gets a dialog whose OK closes
			// the screen, and the message text depends on whether getCapital() returns 1.
			if (shuttle == null) {
				// 便の情報が取得できない場合はエラーダイアログを表示して終了する。
				MessageDialog.ResultCallback positiveCallback = new MessageDialog.ResultCallback() {
					@Override
					public void onResult(Object... results) {
						finish();
					}
					
				};
				String errorMessage;
				if (HelpManager.getInstance().getCapital() == 1) {
					errorMessage = getString(R.string.not_get_shuttle_info_cyclebus);
				} else {
					errorMessage = getString(R.string.not_get_shuttle_info);
				}
				DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title), 
						errorMessage, 
						false, false, 
						positiveCallback, null);
				return;
			}
			// 便番号を表示する。
			numberText.setText(shuttle.getString("ShuttleNumber"));
			routeText.setText(shuttle.getString("ShuttleRouteName"));
			
			// 運転手情報を表示する。
			driverNameText.setText(shuttle.getString("ShuttleDriverName"));
			driverPhoneText.setText(GeoUtils.formatPhoneNumber(
					shuttle.getString("ShuttleDriverPhone")));
			
			// ローディングダイアログを表示する。
			DialogUtils.showDelayed(this, false, null);
			
			// 経路情報を取得する非同期処理を開始する。
			BackgroundTask<ParamMap, Bundle> bgTask = new BackgroundTask<ParamMap, Bundle>(){

				@Override
				protected void onPreExecute() {
					// 処理は特にない。
				}

				@Override
				protected Bundle doInBackground(ParamMap params) {
					try {
						// Returns null when the manager is not ready or no shuttle was passed;
						// onPostExecute then shows the error dialog.
						if (HelpManager.getInstance().isReady()) {
							if (params != null) {
								ArrayList<ParamMap> list = HelpManager.getInstance().selectRouteStations(params);
								int selIndex = 0;
								// Example: stations [A, B, C, D] with start B and destination C
								// match at i = 2, because prev is B and item is C, so selIndex is
								// 2. With no match, selIndex stays 0. The scan starts effectively
								// at i = 1, since row 0 has no previous row.
								for (int i = 0; i < list.size(); i++) {
									ParamMap item = list.get(i);
									ParamMap prevItem = i > 0 ? list.get(i - 1) : null;
									// 直前の項目が乗車駅、
									// 当該項目が降車駅の同じ項目をindexに設定する。
									if (item != null && prevItem != null && 
											params.getString(StationKeys.getNameKey(StationRole.Start))
												.equals(prevItem.getString("StationName")) && 
											params.getString(StationKeys.getNameKey(StationRole.Dest))
												.equals(item.getString("StationName"))
										) {
										selIndex = i;
										break;
									}
								}
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("CDATA", list);
								bundle.putInt("INT", selIndex);
								return bundle;
							}
						}
					} catch (Exception ex) {
						AppLog.logException(ex);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Bundle result) {
					// ダイアログを閉じる。
					DialogUtils.dismissDialog();
					// 取得できなかった場合はエラーダイアログを表示する。
					if (result == null && !isFinishing()) {
						// エラーダイアログのOKボタンの処理
						MessageDialog.ResultCallback positiveCallback = new MessageDialog.ResultCallback() {
							@Override
							public void onResult(Object... results) {
								// OKを押したら画面を終了する。
								finish();
							}
							
						};
						DialogUtils.showSimpleDialog(RouteActivity.this, getString(R.string.dialog_title), 
								getString(R.string.not_get_route_info), 
								false, false, 
								positiveCallback, null);
					}

					try {
						ArrayList<ParamMap> list = result.getParcelableArrayList("CDATA");
						routeContainer.removeAllViews();
						// 経路表示の描画を開始する。
						routeView = new RouteView(RouteActivity.this);
						// 描画領域のサイズを駅数の分に設定する。
						routeContainer.addView(routeView, new ViewGroup.LayoutParams(
								// 画面幅いっぱい
								ViewGroup.LayoutParams.MATCH_PARENT, 
								// 駅数の分
								(int)routeView.getRowHeight() * list.size()
							));
						
						routeView.setStations(list, shuttle);

						// 選択された駅が見えるようにスクロールする。
						final int offset = Math.max(0, (int)routeView.getRowHeight() * (result.getInt("INT") - 2));
						if (offset > 0) {
							// Posted with a delay so the scroll runs after the newly added
							// RouteView has been queued for layout.
							routeScroll.postDelayed(new Runnable() {
								@Override
								public void run() {
									routeScroll.smoothScrollBy(0, offset);
								}
							}, 100);
						}
						
						// 便情報の更新処理を開始する。
						if (!destroyed) {
							startRefresh();
						}
					} catch (Exception ex) {
						AppLog.logException(ex);
					}
				}
				
			};
			// 非同期処理を実行する。
			bgTask.execute(shuttle);
		} catch (Exception ex) {
			AppLog.logException(ex);
		}
	}
	
	/**
	 * 便情報の更新処理を開始する。
	 */
	private void startRefresh() {
		// A second call while running does nothing. The first tick comes after 1 s and then every
		// 1 s.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTask = new RouteRefreshTask();
			refreshTimer.schedule(refreshTask, 1000L, 
					1000L);
		}
	}
	
	/**
	 * 便情報の更新処理を停止する。
	 */
	private void stopRefresh() {
		if (refreshTimer != null) {
			// Cancelling the task first also removes any redraw still queued on the Handler. The
			// field is cleared so startRefresh could begin again.
			refreshTask.cancel();
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	public void onClick(View sender) {
		switch(sender.getId()) {
		case R.id.btnDriverCall:
			// 運転手に電話する
			if (shuttle == null) {
				return;
			}
			// Without a phone number, a toast is shown instead of dialing.
			String driverPhone = shuttle.getString("ShuttleDriverPhone");
			if (driverPhone != null && driverPhone.length() > 0) {
				AppUtils.callPhone(this, driverPhone);
			} else {
				DialogUtils.showCenteredToast(RouteActivity.this, "소장 전화번호 정보가 없습니다.");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.keepScreenOn(this);
		setContentView(R.layout.activity_route);
		try {
			// 便番号を表示するテキストビュー
			numberText = (TextView)findViewById(R.id.textNumber);
			// 系統を表示するテキストビュー
			routeText = (TextView)findViewById(R.id.textRoute);
			// 運転手名を表示するテキストビュー
			driverNameText = (TextView)findViewById(R.id.textDriverName);
			// 運転手の電話番号を表示するテキストビュー
			driverPhoneText = (TextView)findViewById(R.id.textDriverPhone);
			// 運転手に電話するボタン
			findViewById(R.id.btnDriverCall).setOnClickListener(this);
			// スクロールビュー
			routeScroll = (ScrollView)findViewById(R.id.scrollViewRoute);
			// 経路表示を含むコンテナ
			routeContainer = (LinearLayout)findViewById(R.id.lyRouteRoot);
			// 経路の取得・描画処理を開始する。
			loadRoute();
		} catch (Exception ex) {
			AppLog.logException(ex);
		}
	}
	
	@Override
	protected void onDestroy() {
		// 便情報の更新処理を停止する。
		destroyed = true;
		stopRefresh();
		super.onDestroy();
	}

	/**
	 * 便情報を更新し、必要な場合は画面の表示を更新する。
	 *
	 */
	private class RouteRefreshTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer's thread, not the UI thread.
			if (shuttle == null) {
				return;
			}
			// 最新の便情報を取得する。
			ParamMap refreshItem = HelpManager.getInstance().findShuttle(
					shuttle.getInt("SuttleCompany"), 
					shuttle.getInt("SuttleRNo"));
			if (refreshItem == null) {
				return;
			}
			// 次に該当する場合は何もしない。
			if (// 進度が同じ、かつ
					refreshItem.getInt("ShuttlePosProgressRate") == shuttle.getInt("ShuttlePosProgressRate") && 
					// 乗車駅が同じ
					refreshItem.getString(StationKeys.getNameKey(StationRole.Start))
						.equals(shuttle.getString(StationKeys.getNameKey(StationRole.Start))) && 
					// 降車駅が同じ
					refreshItem.getString(StationKeys.getNameKey(StationRole.Dest))
						.equals(shuttle.getString(StationKeys.getNameKey(StationRole.Dest)))
				) {
				return;
			}
			// 変更がある場合は更新する。
			shuttle.merge(refreshItem);
			handler.post(updateRunnable);
		}
		
		// 便情報の更新に伴って表示を更新する処理は、Handler経由で実行する。
		private Handler handler = new Handler();
		private Runnable updateRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					if (routeView != null) {
						// 経路表示の便情報を更新する。
						routeView.setShuttle(shuttle);
					}
				} catch (Exception ex) {
					AppLog.logException(ex);
				}
			}
			
		};

		@Override
		// タスクの取消時は、Handlerのエントリを外しておく。
		public boolean cancel() {
			// Drops any queued redraw so routeView is not touched after refreshing stops.
			handler.removeCallbacks(updateRunnable);
			return super.cancel();
		}
	}
}
