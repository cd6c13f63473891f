/*
 * Lists orders fetched from HelpManager.selectPreOrders for a date range held in startDate and
 * endDate. The range changes in three ways: the calendar dialog (pickDate, with pickTarget
 * choosing the start or end date), a preset period from the list dialog (applyPeriod), or an
 * activity result using the same codes 100 and 101. Each accepted change updates the button text
 * and calls loadOrders. loadOrders fetches in the background and copies the rows into the orders
 * list, which OrderAdapter reads directly. onCreate must set the range and look up the views
 * before its first loadOrders, because the post-execute step uses those views.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.AppState.OrderRecord;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog.ResultCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityMenuPreOrder extends BaseMenuActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Both formats share one pattern. This one is used only for the button labels, and
	 * API_DATE_FORMAT parses and formats query values, so parsing and display stay consistent.
	 */
	private static final SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
	private static final SimpleDateFormat API_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());

	/**
	 * Each entry's index is what the list dialog returns to applyPeriod, so this order must match
	 * its switch cases 0 to 7.
	 */
	private static final String[] PERIOD_OPTIONS = new String[] {"오늘", "어제", "어제~오늘", "최근3일", "최근 1주일", "최근 2주일", "최근 1개월", "최근 2개월"};


	private TopFragment fragment = null;
	private Date startDate = null, endDate = null;
	private Button startButton = null, endButton = null, listButton = null;
	private ListView orderList;
	private OrderAdapter adapter;
	private TextView emptyText;
	private ImageView emptyImage;
	/**
	 * Set to 100 for the start date or 101 for the end date in onClick just before pickDate, then
	 * read inside the calendar callback to decide which bound to change.
	 */
	private int pickTarget;
	/**
	 * Shared by the adapter and onPostExecute. Its contents are replaced in place rather than the
	 * list being reassigned, so the adapter keeps reading the same instance.
	 */
	private ArrayList<OrderRecord> orders = new ArrayList<AppState.OrderRecord>();

	/**
	 * Builds start and end text for a preset, then parses it back so both dates fall at midnight.
	 * That matches calendar-picked dates, so the equality checks elsewhere compare whole days.
	 * Example: preset 3 chosen on the 10th gives start on the 7th and end on the 10th. An index
	 * outside 0 to 7 leaves both texts null, and nothing changes.
	 */
	private void applyPeriod(int index) {
		String startText = null;
		String endText = null;
		SimpleDateFormat fmt;
		Calendar cal;
		try {
			switch (index) {
			case 0: { // 오늘
				fmt = API_DATE_FORMAT;
				startText = fmt.format(new Date(System.currentTimeMillis()));
				endText = fmt.format(new Date(System.currentTimeMillis()));
			}
				break;

			case 1: { // 어제
				cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, -1);
				fmt = API_DATE_FORMAT;
				startText = fmt.format(cal.getTime());
				endText = fmt.format(cal.getTime());
			}
				break;
			case 2: { // 어제~오늘
				cal = Calendar.getInstance();
				fmt = API_DATE_FORMAT;
				// The end text is formatted before cal is moved back, because add() mutates cal in
				// place and reversing these steps would make both texts yesterday.
				endText = fmt.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, -1);
				startText = fmt.format(cal.getTime());
			}
				break;
			case 3: {// 최근3일
				cal = Calendar.getInstance();
				fmt = API_DATE_FORMAT;
				endText = fmt.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, -3);
				startText = fmt.format(cal.getTime());
			}
				break;
			case 4:// 최근 1주일
			{
				cal = Calendar.getInstance();
				fmt = API_DATE_FORMAT;
				endText = fmt.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, -7);
				startText = fmt.format(cal.getTime());
			}
				// 선택 한 날부터 7일전까지
				break;
			case 5: // 최근 2주일
				cal = Calendar.getInstance();
				fmt = API_DATE_FORMAT;
				endText = fmt.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, -14);
				startText = fmt.format(cal.getTime());
				// 선택 한 날부터 14일전까지
				break;
			case 6: // 최근 1개월
				cal = Calendar.getInstance();
				fmt = API_DATE_FORMAT;
				endText = fmt.format(cal.getTime());
				// Calendar.add on MONTH clamps the day to the target month's length, so on March
				// 31 in a non-leap year the start becomes February 28.
				cal.add(Calendar.MONTH, -1);
				startText = fmt.format(cal.getTime());
				// 선택 한 날부터 1개월전 까지
				break;
			case 7: // 최근 2개월
				cal = Calendar.getInstance();
				fmt = API_DATE_FORMAT;
				endText = fmt.format(cal.getTime());
				cal.add(Calendar.MONTH, -2);
				startText = fmt.format(cal.getTime());
				// 선택 한 날부터 2개월전까지
				break;
			}
			// Only a matched preset reaches this point with both texts set. A new range reloads
			// the list at once.
			if (startText != null && endText != null) {
				fmt = API_DATE_FORMAT;
				this.startDate = fmt.parse(startText);
				this.endDate = fmt.parse(endText);
				startButton.setText(DISPLAY_DATE_FORMAT.format(startDate));
				endButton.setText(DISPLAY_DATE_FORMAT.format(endDate));
				loadOrders();
			}
		} catch (Exception ex) {

			// A parse or view failure is only logged, and the caller gets no error.
			AppLog.logException(ex);
		}
	}

	/**
	 * Opens the calendar dialog, which returns one date string parsed with API_DATE_FORMAT. A new
	 * start later than the end, or a new end earlier than the start, is rejected with a toast. A
	 * date equal to the current bound is logged and skipped, so no reload happens. Start equal to
	 * end is accepted.
	 */
	private void pickDate() {

		DialogUtils.showCalendarDialog(this, new ResultCallback() {

			@Override
			public void onResult(Object... params) {
				try {
					switch (pickTarget) {
					case 100: // from
						// Any result other than exactly one value is ignored without changing the
						// range.
						if (params == null || params.length != 1) {
							return;
						}
						String dateStr = (String) params[0];
						SimpleDateFormat fmt = API_DATE_FORMAT;
						Date newDate = fmt.parse(dateStr);

						// Both sides are midnight values, so picking the same day as the end
						// compares equal and passes this check.
						if (newDate.compareTo(endDate) > 0) {

							DialogUtils.showCenteredToast(getApplicationContext(), "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
							return;
						}

						if (newDate.compareTo(startDate) == 0) {
							// 이전에 달력에서 설정한값과 같으면
							AppLog.info("이미 검색 한 기간입니다.");
							return;
						}

						startDate = newDate;
						startButton.setText(DISPLAY_DATE_FORMAT.format(startDate));
						loadOrders();
						break;
					case 101: // to
						if (params == null || params.length != 1) {
							return;
						}
						dateStr = (String) params[0];
						fmt = API_DATE_FORMAT;
						newDate = fmt.parse(dateStr);

						// Mirrors the start-date check: the end may equal the start but not
						// precede it.
						if (newDate.compareTo(startDate) < 0) {

							DialogUtils.showCenteredToast(getApplicationContext(), "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
							return;
						}

						if (newDate.compareTo(endDate) == 0) {
							AppLog.info("이미 검색 한 기간입니다.");
							return;
						}
						endDate = newDate;
						endButton.setText(DISPLAY_DATE_FORMAT.format(endDate));
						loadOrders();
						break;
					}
				} catch (Exception ex) {

					AppLog.logException(ex);
				}
			}
		});
	}

	/**
	 * Shows a waiting dialog, fetches rows on a background thread and converts them to OrderRecord
	 * objects. The result is then applied on the UI thread in onPostExecute. The two date strings
	 * are formatted here, before the task starts, so the background code never touches the shared
	 * formatters.
	 */
	private void loadOrders() {
		DialogUtils.showDelayed(this, false, null);
		final String fromText = API_DATE_FORMAT.format(startDate);
		final String toText = API_DATE_FORMAT.format(endDate);
		BackgroundTask<Void, Void> task = new BackgroundTask<Void, Void>() {

			private ArrayList<OrderRecord> loaded = null;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void param) {
				try {
					// If HelpManager is not ready, or the query returns null, loaded stays null
					// and the current list is kept.
					if (HelpManager.getInstance().isReady()) {
						ArrayList<ParamMap> infoArray = HelpManager.getInstance().selectPreOrders(
								fromText,
								toText);
						if (infoArray != null) {
							loaded = new ArrayList<OrderRecord>();
							String lastDate = null;
							for (ParamMap info : infoArray) {

								OrderRecord currentOrder = new OrderRecord();

								currentOrder.nTNo = info.getInt("TNo");

								currentOrder.strStart = info.getString("Start");
								currentOrder.strDest = info.getString("Dest");

								currentOrder.strVia1 = info.getString("Via1");
								currentOrder.strVia2 = info.getString("Via2");
								currentOrder.strVia3 = info.getString("Via3");

								currentOrder.nDistance = info.getInt("Distance");

								currentOrder.nCharge = info.getInt("Charge");

								// Flag columns arrive as ints, and any positive value counts as
								// true.
								currentOrder.bCorp = info.getInt("Corp") > 0;

                                currentOrder.bCarStick = info.getInt("CarStick") > 0;

								currentOrder.bTran = info.getInt("Tran") > 0;

								currentOrder.nPayType = info.getInt("PayType");

                                currentOrder.nAfterPayType = info.getInt("AfterPayType");
								
								// 같은 날짜의 첫 주문에만 날짜를 표시
								if(lastDate != null){
									
									if(!lastDate.equals(info.getString("Date"))){
										
										currentOrder.date = info.getString("Date");
										lastDate = currentOrder.date;
									}
								}else{
									
									currentOrder.date = info.getString("Date");
									lastDate = currentOrder.date;
								}
								
								currentOrder.time = info.getString("Time");

								currentOrder.strEtc = info.getString("Etc");

								currentOrder.dateStart = info.getString("StartDate");
								currentOrder.timeStart = info.getString("StartTime");

								currentOrder.dateFinish = info.getString("FinishDate");
								currentOrder.timeFinish = info.getString("FinishTime");

								loaded.add(currentOrder);
							}
						}
					}
				} catch (Exception ex) {
					AppLog.logException(ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The dialog is dismissed before the list checks, so it closes even when loading
				// failed.
				DialogUtils.dismissDialog();
				if (orders == null)
					return;
				// A null result keeps the previous rows, so a failed reload still shows the
				// earlier list if it had any.
				if (loaded != null) {
					orders.clear();
					orders.addAll(loaded);
				}
				if (orders.size() > 0) {
					emptyText.setVisibility(View.GONE);
					emptyImage.setVisibility(View.GONE);
					orderList.setVisibility(View.VISIBLE);
					// Only the non-empty branch notifies the adapter. In the empty branch the list
					// is hidden instead.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					emptyText.setVisibility(View.VISIBLE);
					emptyImage.setVisibility(View.VISIBLE);
					orderList.setVisibility(View.GONE);
				}
			}
		};
		task.execute((Void) null);
	}

	/**
	 * Reads the enclosing activity's orders list directly rather than holding its own copy.
	 */
	class OrderAdapter extends BaseAdapter {

		LayoutInflater inflater;

		OrderAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public OrderRecord getItem(int position) {
			return orders.get(position);
		}

		@Override
		public int getCount() {
			// Caps the rows shown at 200. With 350 orders, only the first 200 appear, although
			// onItemClick indexes the full list.
			return Math.min(orders.size(), 200);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh view is inflated on every call and convertView is never reused. Any
			// visibility not set below keeps the layout's default. For example, llDate is only
			// made visible here, never hidden.
			View view = inflater.inflate(R.layout.list_order_slot, parent, false);

			// The guard skips binding when the list is empty, and the bare inflated view is
			// returned.
			if (orders.size() > 0) {
				final OrderRecord order = orders.get(position);
				LinearLayout orderSlot = (LinearLayout) view.findViewById(R.id.llListOrderSlot);

				LinearLayout llDate = (LinearLayout) view.findViewById(R.id.llDate); // date
				TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
				TextView txtTNo = (TextView) view.findViewById(R.id.txtTNo);
				TextView txtEtc = (TextView) view.findViewById(R.id.txtEtc);
				TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
				TextView txtStart = (TextView) view.findViewById(R.id.txtStart); // 출발시간 출발지

				LinearLayout llVia1 = (LinearLayout) view.findViewById(R.id.ll_via_1); // via
																								// 1
				TextView txtVia1 = (TextView) view.findViewById(R.id.txtVia_1);

				LinearLayout llVia2 = (LinearLayout) view.findViewById(R.id.ll_via_2); // via
																								// 2
				TextView txtVia2 = (TextView) view.findViewById(R.id.txtVia_2);

				LinearLayout llVia3 = (LinearLayout) view.findViewById(R.id.ll_via_3); // via
																								// 3
				TextView txtVia3 = (TextView) view.findViewById(R.id.txtVia_3);

				TextView txtDest = (TextView) view.findViewById(R.id.txtDest); // 도착시간
																				// 목적지

				Button btnDetailOrder = (Button) view.findViewById(R.id.btnViewDetailOrder); // 상세보기
																								// 버튼
				Button btnSendRecommendation = (Button) view.findViewById(R.id.btnSendRecommendation);
				RelativeLayout rlPayLater = (RelativeLayout) view.findViewById(R.id.rl_payLater);
				ImageView imgPayLater = (ImageView) view.findViewById(R.id.imgPayLater);
				TextView txtPayLater = (TextView) view.findViewById(R.id.txtPayLater);

				TextView txtCharge = (TextView) view.findViewById(R.id.txtCharge); // 요금

				// option
				LinearLayout llOption = (LinearLayout) view.findViewById(R.id.llOption);
				LinearLayout llCorp = (LinearLayout) view.findViewById(R.id.ll_corp);
				LinearLayout llStick = (LinearLayout) view.findViewById(R.id.ll_stick);
				LinearLayout llTran = (LinearLayout) view.findViewById(R.id.ll_tran);
				int nOption = 0;

				RelativeLayout rlTemp = (RelativeLayout) view.findViewById(R.id.rlTemp);
				RelativeLayout rlEtc = (RelativeLayout) view.findViewById(R.id.rlEtc);

				// Tapping the slot and tapping the detail button open the same order screen for
				// this order's TNo.
				orderSlot.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.openOrderScreen(order.nTNo, false, false, true);
						
					}
				});

				if (order.date != null) { // 날짜
					llDate.setVisibility(View.VISIBLE);

					txtDate.setText(order.date);
				}

				txtTNo.setText(String.valueOf(order.nTNo));

				// A non-empty note shows the note box and hides the rlTemp placeholder. An empty
				// note does the reverse.
				if (order.strEtc.length() > 0) {// 기타사항
					rlTemp.setVisibility(View.GONE);
					rlEtc.setVisibility(View.VISIBLE);

					txtEtc.setText(order.strEtc);
				} else {
					rlTemp.setVisibility(View.VISIBLE);
					rlEtc.setVisibility(View.GONE);
				}

				txtTime.setVisibility(View.GONE);
				// 출발시간, 출발지
				String start = order.timeStart + "  " + order.strStart;
				txtStart.setText(start);

				// Each of the three via rows is shown only when its text is non-empty.
				if (order.strVia1.length() > 0) {
					txtVia1.setText(order.strVia1);
					llVia1.setVisibility(View.VISIBLE);
				} else {
					llVia1.setVisibility(View.GONE);
				}

				if (order.strVia2.length() > 0) {
					txtVia2.setText(order.strVia2);
					llVia2.setVisibility(View.VISIBLE);
				} else {
					llVia2.setVisibility(View.GONE);
				}

				if (order.strVia3.length() > 0) {
					txtVia3.setText(order.strVia3);
					llVia3.setVisibility(View.VISIBLE);
				} else {
					llVia3.setVisibility(View.GONE);
				}

				// 종료시간, 목적지
				String finish = order.timeFinish + "  " + order.strDest;
				txtDest.setText(finish);

				btnDetailOrder.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.openOrderScreen(order.nTNo, false, false, true);
					}
				});

				btnSendRecommendation.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showMemoDialog(order.nTNo);
					}
				});

				txtCharge.setText(AppUtils.formatThousands(order.nCharge));

				// Any positive pay type shows the pay-later badge. An after-pay type of 2 selects
				// one label, and every other value selects the other.
				if (order.nPayType > 0) {

					rlPayLater.setVisibility(View.VISIBLE);
					
					if (order.nAfterPayType == 2) {
						txtPayLater.setText(AppState.appContext.getString(R.string.order_option_paytype_right));
					} else {
						txtPayLater.setText(AppState.appContext.getString(R.string.order_option_paytype_after));
					}
				} else {
					rlPayLater.setVisibility(View.GONE);
				}

				// 옵션 부분
				if (order.bCorp) {
					llCorp.setVisibility(View.VISIBLE);
					nOption = 1;
				} else {
					llCorp.setVisibility(View.GONE);
				}

				if (order.bCarStick) {
					llStick.setVisibility(View.VISIBLE);
					nOption = 1;
				} else {
					llStick.setVisibility(View.GONE);
				}

				if (order.bTran) {
					llTran.setVisibility(View.VISIBLE);
					nOption = 1;
				} else {
					llTran.setVisibility(View.GONE);
				}

				if (nOption == 1) {
					llOption.setVisibility(View.VISIBLE);
				} else {
					llOption.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}

	/**
	 * Opens a confirm dialog for the given order. The first callback receives exactly one string
	 * and sends it with updateRiderMemo in the callback itself, showing a toast only when the call
	 * returns false. The second callback does nothing.
	 */
	public void showMemoDialog(final int orderNo) {
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onResult(Object... params) {
				if (params != null && params.length == 1) {

					String content = (String) params[0];
					boolean bRet = HelpManager.getInstance().updateRiderMemo(orderNo, content);

					if (!bRet) {
						Toast.makeText(getApplicationContext(), getString(R.string.rider_memo_send_fail), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		DialogUtils.showConfirmDialog(this, getString(R.string.rider_memo_title), orderNo, callback, new ResultCallback() {

			@Override
			public void onResult(Object... params) {

			}
		});

	}

	/**
	 * Applies a date chosen in another activity for request codes 100 (start) and 101 (end), read
	 * from the "Date" extra, using the same checks as pickDate. The early returns skip the super
	 * call, but other request codes and completed cases still reach it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 100:
			try {
				// A cancelled or failed result leaves the range unchanged, and data is never read
				// in that case.
				if (resultCode != RESULT_OK) {
					return;
				}
				String newStart = data.getStringExtra("Date");
				SimpleDateFormat fmt = API_DATE_FORMAT;
				Date newDate = fmt.parse(newStart);

				if (newDate.compareTo(endDate) > 0) {
					DialogUtils.showCenteredToast(this, "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
					return;
				}

				if (newDate.compareTo(startDate) == 0) {
					AppLog.info("이미 검색 한 기간입니다.");
					return;
				}

				startDate = newDate;
				startButton.setText(DISPLAY_DATE_FORMAT.format(newDate));
				loadOrders();
			} catch (Exception ex) {
				AppLog.logException(ex);
			}

			break;
		// The end-date case checks resultCode outside its try block, unlike the start-date case.
		// It returns before data is used in the same way.
		case 101: // 종료 날짜 선택
			if (resultCode != RESULT_OK) {
				return;
			}
			try {
				String newEnd = data.getStringExtra("Date");
				SimpleDateFormat fmt = API_DATE_FORMAT;
				Date newDate = fmt.parse(newEnd);

				if (newDate.compareTo(startDate) < 0) {
					DialogUtils.showCenteredToast(this, "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
					return;
				}

				if (newDate.compareTo(endDate) == 0) {
					AppLog.info("이미 검색 한 기간입니다.");
					return;
				}
				endDate = newDate;
				endButton.setText(DISPLAY_DATE_FORMAT.format(newDate));
				loadOrders();
			} catch (Exception ex) {
				AppLog.logException(ex);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The start and end buttons record which bound to change, then open the calendar. The list
	 * button opens the preset dialog, whose single Integer result is passed to applyPeriod.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnFromDate || v.getId() == R.id.btnToDate) {
			pickTarget = v.getId() == R.id.btnFromDate ? 100 : 101;
			pickDate();
			return;
		}

		if (v.getId() == R.id.btnDateList) {

			ResultCallback callback = new ResultCallback() {

				@Override
				public void onResult(Object... params) {
					if (params != null && params.length == 1) {

						int nIndex = (Integer) params[0];

						applyPeriod(nIndex);

					}
				}
			};

			DialogUtils.showStringList(this, "기간선택", PERIOD_OPTIONS, null, callback);
		}
	}

	/**
	 * The body layout is added to bodyLayout before any findViewById call, so the views below can
	 * be found. The initial range is seven days ago to today, both at midnight after the format
	 * and parse round trip. The adapter is attached before loadOrders so the first result can be
	 * shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout body = (LinearLayout) inflater.inflate(R.layout.activity_menu_pre_order, null);
		bodyLayout.addView(body);
		setBodyBackgroundColor(ContextCompat.getColor(this, R.color.sign_line2));

		fragment = new TopFragment();
		showTopFragment(fragment);

		String endDateStr = API_DATE_FORMAT.format(new Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -7); // 최근 1주일. 초기값
		String startDateStr = API_DATE_FORMAT.format(cal.getTime());

		try {
			// If parsing fails, the dates stay null and the setText calls below would receive
			// null.
			startDate = API_DATE_FORMAT.parse(startDateStr);
			endDate = API_DATE_FORMAT.parse(endDateStr);

		} catch (ParseException ex) {
			AppLog.logException(ex);
		}

		startButton = (Button) findViewById(R.id.btnFromDate);
		startButton.setText(DISPLAY_DATE_FORMAT.format(startDate));
		startButton.setOnClickListener(this);

		endButton = (Button) findViewById(R.id.btnToDate);
		endButton.setText(DISPLAY_DATE_FORMAT.format(endDate));
		endButton.setOnClickListener(this);

		listButton = (Button) findViewById(R.id.btnDateList);
		listButton.setOnClickListener(this); // 기간선택 버튼

		orderList = (ListView) findViewById(R.id.listViewPreOrder);
		emptyText = (TextView) findViewById(R.id.txtNoOrder);
		emptyImage = (ImageView) findViewById(R.id.ivNoOrder);

		adapter = new OrderAdapter(this);
		orderList.setAdapter(adapter);
		orderList.setOnItemClickListener(this);

		loadOrders();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes orders directly, matching the adapter's row order.
		AppUtils.openOrderScreen(orders.get(position).nTNo, false, false, true);
	}

	/**
	 * The top fragment is created in onCreate, so it exists here. It is set to back mode, and its
	 * title is reapplied every time the activity resumes.
	 */
	@Override
	protected void onResume() {
		fragment.setBackMode(true);
		fragment.showTitle(false, getString(R.string.lnb_pre_driving_list));
		super.onResume();
	}

}
