/*
 * Shows the driver's monthly income screen: a six-month bar graph of balances plus one detail pane
 * that switches among an income summary, a penalty list and an other-withdrawal list. Loading
 * waits until the graph layout has a height; then a polling thread posts message 100 to the
 * main-thread handler. The handler rebuilds the month labels and fetches all month rows in the
 * background. Once loaded, the rows fill monthSummaries, keyed "yyyyMM", which the graph, the
 * summary table and the two list loaders all read. Clicking a month or a mode button routes
 * through one listener that sets selectedMonth and reloads whichever pane mode is active.
 */
package com.lantevik.LogiHelpV2.menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.PrefsHelper;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ActivityMenuMonthlyIncome extends BaseMenuActivity {
	TopFragment			fragment = null;
	
	private TextView dateText, remainDepositText, averageText;
	/**
	 * Index 0 is the current month and index 5 is five months earlier; setupMonthLabels stores
	 * each slot's "yyyyMM" tag on monthTitleTexts.
	 */
	private TextView[] monthValueTexts = new TextView[6], monthTitleTexts = new TextView[6];
	private LinearLayout[] monthLayouts = new LinearLayout[6];
	private ProgressBar[] monthProgressBars = new ProgressBar[6];
	private LinearLayout graphLayout;
	
	private TableLayout incomeTable;
	private ListView penaltyList, etcList;
	private TextView countText, chargeText, depositText, penaltyText, sumText;
	private Button detailButton, penaltyButton, otherWithDrawButton;
	
	private PenaltyAdapter penaltyAdapter;
	private EtcAdapter etcAdapter;
	
	/**
	 * maxValue is the largest month balance, used to scale the bars. mode is 0 for the income
	 * summary, 1 for penalties and 2 for other withdrawals.
	 */
	private int maxValue = 0, graphHeight = 0, mode = 0;
	/**
	 * selectedMonth is shaped "yyyy.MM" for display. selectedKey is the dotless "yyyyMM" form,
	 * which the background list queries read when they run.
	 */
	private String selectedMonth = null, selectedKey = null;
	
	/**
	 * Both stay -1 until a load reads a record; remainDeposit still -1 after a load triggers the
	 * data-error toast.
	 */
	private int remainDeposit = -1, averageDeposit = -1;
	
	/**
	 * Keyed by each row's first column; lookups use "yyyyMM", so rows only match when that column
	 * has the same form.
	 */
	private Map<String, MonthSummary> monthSummaries = new HashMap<String, MonthSummary>();
	private ArrayList<PenaltyItem> penaltyItems = new ArrayList<PenaltyItem>();
	private ArrayList<EtcItem> etcItems = new ArrayList<EtcItem>();
	
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd(E)", Locale.getDefault());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout body = (LinearLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_menu_monthly_income, null);
		bodyLayout.addView(body);

		fragment = new TopFragment();
		showTopFragment(fragment);
		
		// 상단 요약 영역
		dateText = (TextView)findViewById(R.id.txtDate);
		remainDepositText = (TextView)findViewById(R.id.txtCharge);
		
		// These are the strings written by the previous load's onPostExecute, so they can lag one
		// visit behind; on the very first run the stored value is null.
		String remainPrice = PrefsHelper.getStringPref(getApplicationContext(), "RemainDeposit", null);
		remainDepositText.setText(remainPrice);
		remainDepositText.setTextSize(26.0f);
        remainDepositText.setTextColor(ContextCompat.getColor(this, R.color.white));
		remainDepositText.setTypeface(Typeface.DEFAULT_BOLD);
		
		averageText = (TextView)findViewById(R.id.txtAverage);
		
		String averagePrice = PrefsHelper.getStringPref(getApplicationContext(), "AverageLastSixMonth", null);
		averageText.setText(averagePrice);
		averageText.setTextSize(26.0f);
        averageText.setTextColor(ContextCompat.getColor(this, R.color.white));
        averageText.setTypeface(Typeface.DEFAULT_BOLD);
		
		// 월별 그래프 영역
		monthValueTexts[5] = (TextView)findViewById(R.id.txtMonth6);
		monthValueTexts[4] = (TextView)findViewById(R.id.txtMonth5);
		monthValueTexts[3] = (TextView)findViewById(R.id.txtMonth4);
		monthValueTexts[2] = (TextView)findViewById(R.id.txtMonth3);
		monthValueTexts[1] = (TextView)findViewById(R.id.txtMonth2);
		monthValueTexts[0] = (TextView)findViewById(R.id.txtMonth1);
		
		monthLayouts[5] = (LinearLayout)findViewById(R.id.llMonth6);
		monthLayouts[4] = (LinearLayout)findViewById(R.id.llMonth5);
		monthLayouts[3] = (LinearLayout)findViewById(R.id.llMonth4);
		monthLayouts[2] = (LinearLayout)findViewById(R.id.llMonth3);
		monthLayouts[1] = (LinearLayout)findViewById(R.id.llMonth2);
		monthLayouts[0] = (LinearLayout)findViewById(R.id.llMonth1);
		
		monthProgressBars[5] = (ProgressBar)findViewById(R.id.progMonth6);
		monthProgressBars[4] = (ProgressBar)findViewById(R.id.progMonth5);
		monthProgressBars[3] = (ProgressBar)findViewById(R.id.progMonth4);
		monthProgressBars[2] = (ProgressBar)findViewById(R.id.progMonth3);
		monthProgressBars[1] = (ProgressBar)findViewById(R.id.progMonth2);
		monthProgressBars[0] = (ProgressBar)findViewById(R.id.progMonth1);
		
		monthTitleTexts[5] = (TextView)findViewById(R.id.txtMonthTitle6);
		monthTitleTexts[4] = (TextView)findViewById(R.id.txtMonthTitle5);
		monthTitleTexts[3] = (TextView)findViewById(R.id.txtMonthTitle4);
		monthTitleTexts[2] = (TextView)findViewById(R.id.txtMonthTitle3);
		monthTitleTexts[1] = (TextView)findViewById(R.id.txtMonthTitle2);
		monthTitleTexts[0] = (TextView)findViewById(R.id.txtMonthTitle1);
		
		graphLayout = (LinearLayout)findViewById(R.id.llGraph);
		
		// 월수입내역 / 월벌점내역 / 월기타입출금 영역
		incomeTable = (TableLayout)findViewById(R.id.tlMonthIncome);
		penaltyList = (ListView)findViewById(R.id.lvMonthPenalty);
		etcList = (ListView)findViewById(R.id.lvMonthEtc);
		
		countText = (TextView)findViewById(R.id.txtMonthIncomeCount);
		chargeText = (TextView)findViewById(R.id.txtMonthIncomeCharge);
		depositText = (TextView)findViewById(R.id.txtMonthIncomeDeposit);
		penaltyText = (TextView)findViewById(R.id.txtMonthIncomePenalty);
		sumText = (TextView)findViewById(R.id.txtMonthIncomeSum);
		
		detailButton = (Button)findViewById(R.id.btnMonthlyDetail);
		penaltyButton = (Button)findViewById(R.id.btnMonthlyPenalty);
		otherWithDrawButton = (Button)findViewById(R.id.btnMonthlyOtherWithDraw);
		
        penaltyAdapter = new PenaltyAdapter(this);
		etcAdapter = new EtcAdapter(this);
		
        penaltyList.setAdapter(penaltyAdapter);
        etcList.setAdapter(etcAdapter);
		
		// A date shaped yyyy-MM-dd becomes yyyy.MM.dd after the replace, and the first seven
		// characters keep yyyy.MM.
		selectedMonth = AppUtils.todayReportDate();
		selectedMonth = selectedMonth.replace("-", ".");
		selectedMonth = selectedMonth.substring(0, 7);
		
		// set date
		dateText.setText(selectedMonth);
		
		bindClickListeners();
		
		setupMonthLabels();
		// Data is not loaded here directly; the load starts from the handler once the graph layout
		// has been measured.
		waitForGraphHeight();
	}
	
	/**
	 * Maps a click on a month bar or its value to a slot index 0 to 5; the three buttons instead
	 * reload their pane for selectedMonth. A month click re-highlights the slot, updates
	 * selectedMonth and redraws the pane of the current mode.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int month = -1;
			int id = v.getId();
			
			if (id == monthLayouts[0].getId() || id == monthValueTexts[0].getId()) {
				month = 0;
			}
			else if (id == monthLayouts[1].getId() || id == monthValueTexts[1].getId()) {
				month = 1;
			}
			else if (id == monthLayouts[2].getId() || id == monthValueTexts[2].getId()) {
				month = 2;
			}
			else if (id == monthLayouts[3].getId() || id == monthValueTexts[3].getId()) {
				month = 3;
			}
			else if (id == monthLayouts[4].getId() || id == monthValueTexts[4].getId()) {
				month = 4;
			}
			else if (id == monthLayouts[5].getId() || id == monthValueTexts[5].getId()) {
				month = 5;
			}
			else if (id == detailButton.getId()) {
				showMonthSummary(selectedMonth);
			}
			else if (id == penaltyButton.getId()) {
				loadPenaltyList(selectedMonth);
			}
			else if (id == otherWithDrawButton.getId()) {
				loadEtcList(selectedMonth);
			}
			
			if (month > -1) {
				resetMonthColors();
				selectMonth(month);
				
				// A tag such as "yyyyMM" is split into "yyyy.MM"; characters 5 to 7 of that give
				// the two-digit month for the button label.
				String monthTag = monthTitleTexts[month].getTag().toString();
				String yearMonth = monthTag.substring(0, 4) + "." + monthTag.substring(4, 6);
				
				detailButton.setText(yearMonth.substring(5, 7) + "월수입내역");
				
				selectedMonth = yearMonth;
				
				// The pane type stays the same when the month changes; only its data is reloaded.
				if (mode == 0) {
					showMonthSummary(yearMonth);
				}
				else if (mode == 1) {
					loadPenaltyList(yearMonth);
				}
				else if (mode == 2) {
					loadEtcList(yearMonth);
				}
			}
		}
	};
	
	private void resetButtonColors() {
		detailButton.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor));
		detailButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));
		
		penaltyButton.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor));
		penaltyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));
		
		otherWithDrawButton.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor));
		otherWithDrawButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));
	}
	
	private void resetMonthColors() {
		for (int i=0; i<6; i++) {
			monthTitleTexts[i].setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor));
			
			monthValueTexts[i].setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor));
			// A transparent colour clears the selected-month background.
			monthValueTexts[i].setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	private void selectMonth(int monthIndex) {
		monthTitleTexts[monthIndex].setTextColor(ContextCompat.getColor(this, R.color.slot_btn_normal));
		
		monthValueTexts[monthIndex].setTextColor(ContextCompat.getColor(this, R.color.white));
		monthValueTexts[monthIndex].setBackgroundResource(R.drawable.monthly__sum_back);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int padding_left = (int)GeoUtils.dpToPx(this, 10);
			int padding_right = (int)GeoUtils.dpToPx(this, 4);
			monthValueTexts[monthIndex].setPadding(padding_left, 0, padding_right, 0);
		}
	}
	
	private void bindClickListeners() {
		monthLayouts[0].setOnClickListener(clickListener);
		monthLayouts[1].setOnClickListener(clickListener);
		monthLayouts[2].setOnClickListener(clickListener);
		monthLayouts[3].setOnClickListener(clickListener);
		monthLayouts[4].setOnClickListener(clickListener);
		monthLayouts[5].setOnClickListener(clickListener);
		monthValueTexts[0].setOnClickListener(clickListener);
		monthValueTexts[1].setOnClickListener(clickListener);
		monthValueTexts[2].setOnClickListener(clickListener);
		monthValueTexts[3].setOnClickListener(clickListener);
		monthValueTexts[4].setOnClickListener(clickListener);
		monthValueTexts[5].setOnClickListener(clickListener);
		
		detailButton.setOnClickListener(clickListener);
		penaltyButton.setOnClickListener(clickListener);
		otherWithDrawButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Polls the graph layout's height every 100 ms on a plain thread until it is positive, then
	 * sends message 100. It stores the height in graphHeight on the way out.
	 */
	private void waitForGraphHeight() {
		new Thread() {
			@Override
			public void run() {
				while (true) {
					graphHeight = graphLayout.getHeight();
					if (graphHeight > 0) {
						// The message is delivered to the handler on the main thread, so the view
						// work in refreshAll runs there and not on this polling thread.
						handler.sendEmptyMessage(100);
						break;
					}
					
					try {
						Thread.sleep(100);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Returns the yyyy.MM prefix of dateText, turning any dashes into dots first.
	 */
	private String currentMonthKey() {
		String dateStr = dateText.getText().toString().replace("-", ".");
		return dateStr.substring(0, 7);
	}
	
	/**
	 * Scales a balance to a percentage of the largest one: with maxValue 500000 and balance 250000
	 * this gives 250000*100/500000 = 50. The multiply is done in int, so it is exact only while
	 * the value times 100 stays within the int range.
	 */
	private int toPercent(int value) {
		return maxValue == 0 ? value * 100 : value * 100 / maxValue;
	}
	
	/**
	 * Fetches every month row for the month in dateText on a background thread. It sums the
	 * balances for the average and keeps the largest balance, then on the main thread saves both
	 * totals to preferences and redraws the graph and the summary.
	 */
	private void loadRemainDeposit() {
		final String month = dateText.getText().toString();
		
		// Resets the maximum so it is rebuilt from this load's rows only.
		maxValue = 0;
		
		DialogUtils.showDelayed(this, false, null);
		
		new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() {
			}
			
			Map<String, MonthSummary> loaded = null;
			
			@Override
			protected Void doInBackground(Void arg0) {
				try {
					if (HelpManager.getInstance().isReady()) {
						DataRecord record = HelpManager.getInstance().selectMonthlyIncome(month);
						if (record != null) {
							// The remaining deposit comes from the record's parent part, separate
							// from the per-month rows iterated below.
							remainDeposit = record.getParentInt(0);
							
							loaded = new HashMap<String, MonthSummary>();
							averageDeposit = 0;
							
							int count = 0;
							while (!record.isEof()) {
								MonthSummary summary = new MonthSummary();
								summary.monthKey = record.getColumnString(0);
								summary.count = record.getInt(1);
								summary.charge = record.getInt(2);
								summary.deposit = record.getInt(3);
								summary.etcAmount = record.getInt(4);
								summary.penaltyAmount = record.getInt(5);
								summary.itemCount = record.getInt(6);
								// Example: charge 1000, deposit 200, etc 100, penalty 50 gives
								// 1000-200-100+50 = 750.
								summary.balance = summary.charge - summary.deposit - summary.etcAmount + summary.penaltyAmount;
								
								loaded.put(summary.monthKey, summary);
								
								// Because the maximum starts at 0, an all-negative set of balances
								// leaves maxValue at 0 and toPercent falls back to value*100.
								maxValue = Math.max(maxValue, summary.balance);
								count++;
								averageDeposit += summary.balance;
								
								record.advance();
							}
							
							// With no rows, averageDeposit stays at the 0 set above instead of
							// being divided by zero; otherwise integer division truncates, for
							// example 300 and 500 average to 400.
							if (count > 0) {
								averageDeposit = averageDeposit / count;
							}
						}
					}
				}
				catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismissDialog();
				
                // Written on every completion, even when nothing was read; then the previous field
                // values, or -1 on a first failure, are stored.
                PrefsHelper.putStringPref(getApplicationContext(), "RemainDeposit", AppUtils.formatThousands(remainDeposit));
				PrefsHelper.putStringPref(getApplicationContext(), "AverageLastSixMonth", AppUtils.formatThousands(averageDeposit));

				// When the query yields no record, the previous month map is kept, so the graph
				// redraws from the old data.
				if (loaded != null) monthSummaries = loaded;
				onDataLoaded();
				showGraph();
				showMonthSummary(currentMonthKey());
				selectMonth(0);
				
				// remainDeposit stays -1 when the manager was not ready, the record was null, or
				// an exception came before the first read.
				if(remainDeposit == -1) Toast.makeText(getApplication(), getString(R.string.data_error), Toast.LENGTH_SHORT).show();
			}
		}.execute((Void)null);
	}
	
	private void clearMonthValues() {
		for (int i=0; i<6; i++) {
			monthValueTexts[i].setText("0");
			monthProgressBars[i].setProgress(0);
		}
	}
	
	/**
	 * Fills the six month titles and "yyyyMM" tags, starting at the month in dateText and stepping
	 * back one month per slot.
	 */
	private void setupMonthLabels() {
		String base = dateText.getText().toString();
        int year = Integer.parseInt(base.subSequence(0, 4).toString());
        int month = Integer.parseInt(base.subSequence(5,7).toString()); 
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		// Pinning the day to 1 keeps each step back in the intended month; today's day number,
		// such as 31, would roll a shorter month forward under Calendar's lenient fields.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		for (int i=0; i<6; i++) {
			String title = String.format("%d월", (cal.get(Calendar.MONTH) + 1));
			
			String tag = String.format("%04d%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1));
			
			monthTitleTexts[i].setText(title);
			monthTitleTexts[i].setTag(tag);
			
			cal.add(Calendar.MONTH, -1);
		}
	}
	
	/**
	 * Labels must be set first, because showGraph, run after the load completes, looks up
	 * summaries by the title tags.
	 */
	private void refreshAll() {
		setupMonthLabels();
		loadRemainDeposit();
	}
	
	private void onDataLoaded() {
		
	}
	
	/**
	 * Shows exactly one of the three panes and highlights its button after resetting all three
	 * buttons to the plain colours.
	 */
	private void setMode(int mode) {
		this.mode = mode;
		
		resetButtonColors();
		
		if (mode == 0) {
			incomeTable.setVisibility(View.VISIBLE);
			penaltyList.setVisibility(View.GONE);
			etcList.setVisibility(View.GONE);
			
			detailButton.setTextColor(ContextCompat.getColor(this, R.color.white));
			detailButton.setBackgroundColor(ContextCompat.getColor(this, R.color.slot_btn_normal));
		}
		else if (mode == 1) {
			incomeTable.setVisibility(View.GONE);
			penaltyList.setVisibility(View.VISIBLE);
			etcList.setVisibility(View.GONE);
			
			penaltyButton.setTextColor(ContextCompat.getColor(this, R.color.white));
			penaltyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.slot_btn_normal));
		}
		else if (mode == 2) {
			incomeTable.setVisibility(View.GONE);
			penaltyList.setVisibility(View.GONE);
			etcList.setVisibility(View.VISIBLE);
			
			otherWithDrawButton.setTextColor(ContextCompat.getColor(this, R.color.white));
			otherWithDrawButton.setBackgroundColor(ContextCompat.getColor(this, R.color.slot_btn_normal));
		}
	}
	
	/**
	 * Switches to the summary pane and fills the table for a "yyyy.MM" key. It strips the dot to
	 * look up the map, and every field shows "0" when that month has no row.
	 */
	private void showMonthSummary(String monthKey) {
		setMode(0);
		
		detailButton.setText(monthKey.substring(5, 7) + "월수입내역");
		
		monthKey = monthKey.replace(".", "");
		
		MonthSummary summary = monthSummaries.get(monthKey);
		if (summary != null) {
			countText.setText(AppUtils.formatThousands(summary.count));
			chargeText.setText(AppUtils.formatThousands(summary.charge));
			depositText.setText(AppUtils.formatThousands(summary.deposit));
			// The penalty cell shows the penalty amount net of the etc amount, for example 50 -
			// 100 = -50.
			penaltyText.setText(AppUtils.formatThousands(summary.penaltyAmount - summary.etcAmount));
			sumText.setText(AppUtils.formatThousands(summary.balance));
		}
		else {
			countText.setText("0");
			chargeText.setText("0");
			depositText.setText("0");
			penaltyText.setText("0");
			sumText.setText("0");
		}
	}
	
	/**
	 * Zeros all six bars first so each animation starts from 0, then fills only slots whose tag
	 * has a loaded row.
	 */
	private void showGraph() {
		clearMonthValues();
		
		for (int i=0; i<6; i++) {
			String key = (String)monthTitleTexts[i].getTag();
			MonthSummary summary = monthSummaries.get(key);
			if (summary != null) {
				monthValueTexts[i].setText(AppUtils.formatThousands(summary.balance));
				final int idx = i;
				long duration = 2000; // 2 sec
				// Each bar starts 200 ms after the previous one, so slot 5 begins 1000 ms after
				// slot 0 and each animation runs for two seconds.
				animateBar(idx, toPercent(summary.balance), duration, idx*200);
			}
		}
	}
	
	/**
	 * Switches to the other-withdrawal pane and loads that month's rows in the background. A month
	 * without a summary row just empties the list without querying.
	 */
	private void loadEtcList(String monthKey) {
		setMode(2);
		
		monthKey = monthKey.replace(".", "");
		// The background query reads this field when it runs, not the parameter, so a newer call
		// that changes it first changes what an earlier task fetches.
		selectedKey = monthKey;
		
		MonthSummary summary = monthSummaries.get(monthKey);
		if (summary == null) {
			etcItems.clear();
        	etcAdapter.notifyDataSetChanged();
        	return;
		}
		
		if (summary.itemCount == 0) {
			penaltyAdapter.notifyDataSetChanged();
		}
		
		DialogUtils.showDelayed(this, false, null);
        new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() {
			}
			
			ArrayList<EtcItem> loaded = null;
			
			@Override
			protected Void doInBackground(Void arg0) {
				try {
					if (HelpManager.getInstance().isReady()) {
						DataRecord record = HelpManager.getInstance().selectMonthlyIncomeOther(selectedKey);
						if (record != null) {
							loaded = new ArrayList<EtcItem>();

							while (!record.isEof()) {
								EtcItem item = new EtcItem();
								item.date = record.getCalendar(0);
								item.depositAmount = record.getInt(1);
								item.etcNote = record.getColumnString(2);
								
								loaded.add(item);
								
								record.advance();
							}
						}
					}
				}
				catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismissDialog();
				
				// The list is only replaced when a record was read; otherwise the previous month's
				// items stay on screen.
				if (loaded != null) {
					etcItems.clear();
					etcItems.addAll(loaded);
				}
				etcAdapter.notifyDataSetChanged();
			}
		}.execute((Void)null);
	}
	
	/**
	 * Same flow as loadEtcList for the penalty pane: setMode(1), then skip the query when the
	 * month has no summary row, and replace penaltyItems only when a record was read.
	 */
	private void loadPenaltyList(String monthKey) {
		setMode(1);
		
		monthKey = monthKey.replace(".", "");
		selectedKey = monthKey;
		
		MonthSummary summary = monthSummaries.get(monthKey);
		if (summary == null) {
			penaltyItems.clear();
        	penaltyAdapter.notifyDataSetChanged();
        	return;
		}
		
		if (summary.etcAmount == 0 && summary.penaltyAmount == 0) {
			penaltyAdapter.notifyDataSetChanged();
		}
		
		DialogUtils.showDelayed(this, false, null);
        new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() {
			}
			
			ArrayList<PenaltyItem> loaded = null;
			
			@Override
			protected Void doInBackground(Void arg0) {
				try {
					if (HelpManager.getInstance().isReady()) {
						DataRecord record = HelpManager.getInstance().selectMonthlyPenalty(selectedKey);
						if (record != null) {
							loaded = new ArrayList<PenaltyItem>();

							while (!record.isEof()) {
								PenaltyItem item = new PenaltyItem();
								item.date = record.getCalendar(0);
								item.chargeAmount = record.getInt(1);
								
								loaded.add(item);
								
								record.advance();
							}
						}
					}
				}
				catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismissDialog();
				
				if (loaded != null) {
					penaltyItems.clear();
					penaltyItems.addAll(loaded);
				}
				penaltyAdapter.notifyDataSetChanged();
			}
		}.execute((Void)null);
	}
	
	/**
	 * Renders penaltyItems directly; the count follows the shared list, so it must only change on
	 * the main thread before notifyDataSetChanged.
	 */
	private class PenaltyAdapter extends BaseAdapter {
        LayoutInflater inflater;
        
        public PenaltyAdapter(Context c) {
            inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount()             { return penaltyItems.size(); }
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return 0; }
        
        /**
         * Rows are display only and cannot be clicked or selected.
         */
        public boolean isEnabled(int  position) {
            return false; 
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_monthly_income_penalty, parent, false);
            }
            
            PenaltyItem item = penaltyItems.get(position);
            
            TextView dateText = (TextView)view.findViewById(R.id.txtPenaltyDate);
            TextView chargeText = (TextView)view.findViewById(R.id.txtPenaltyCharge);
            
            dateText.setText(AppUtils.formatMonthDayTime(item.date));
        	chargeText.setText(AppUtils.formatThousands(item.chargeAmount));
        	
        	// Positive charges use one colour; zero and negative amounts use the button colour.
        	if (item.chargeAmount > 0)
        		chargeText.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.sign_order_pay));
        	else
        		chargeText.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.slot_btn_normal));
            
            return view;
        }
    }
	
	/**
	 * Renders etcItems with date, amount and note per row, reusing recycled views; like the
	 * penalty adapter, its rows are disabled.
	 */
	private class EtcAdapter extends BaseAdapter {
        LayoutInflater inflater;
        
        public EtcAdapter(Context c) {
            inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount()             { return etcItems.size(); }
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return 0; }
        
        public boolean isEnabled(int  position) {
            return false; 
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_monthly_income_etc, parent, false);
            }
            
            EtcItem item = etcItems.get(position);
            
            TextView dateText = (TextView)view.findViewById(R.id.txtWithDrawDate);
            TextView depositText = (TextView)view.findViewById(R.id.txtWithDrawDeposit);
            TextView etcText = (TextView)view.findViewById(R.id.txtWithDrawEtc);
            
            dateText.setText(AppUtils.formatMonthDayTime(item.date));
            depositText.setText(AppUtils.formatThousands(item.depositAmount));
        	etcText.setText(item.etcNote);
        	
        	depositText.setTextColor(Color.parseColor("#0000ff"));
            
            return view;
        }
    }
	
	/**
	 * One penalty row: its time and signed amount.
	 */
	class PenaltyItem {
		Calendar date;
		int chargeAmount;
	}
	
	/**
	 * One other-withdrawal row: its time, amount and free-text note.
	 */
	class EtcItem {
		Calendar date;
		int depositAmount;
		String etcNote;
	}
	
	/**
	 * One month row from the income query; balance is derived in loadRemainDeposit as charge -
	 * deposit - etcAmount + penaltyAmount.
	 */
	class MonthSummary {
		String monthKey;
		int count, charge, deposit, etcAmount, penaltyAmount, itemCount, balance;
	}
	
	/**
	 * Created during construction on the main thread, so it handles the polling thread's message
	 * on the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				refreshAll();
				// This runs before the background load finishes, so it shows the old map or zeros
				// until onPostExecute shows the summary again.
				showMonthSummary(currentMonthKey());
			}
		}
	};
	
	/**
	 * Posts a progress animation for one bar after delay milliseconds, from its current progress
	 * to percent with a decelerating curve.
	 */
	void animateBar(final int index, final int percent, final long duration, long delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				ObjectAnimator pb = ObjectAnimator.ofInt(monthProgressBars[index], "progress", percent);
				pb.setDuration(duration);
				pb.setInterpolator(new DecelerateInterpolator());
				pb.start();
			}
		}, delay);
	}
	
	@Override
	protected void onResume() {
		// The top fragment is set to back-button mode with the monthly income title before the
		// base resume runs.
		fragment.setBackMode(true);
		fragment.showTitle(false, getString(R.string.lnb_daeri_income_month));
		super.onResume();
	}
}
