/*
 * Shows one day's income: a summary of count, charge, deposit, penalty and a derived total, plus a
 * list of that day's orders, each of which opens its order screen when tapped. The chosen day is
 * held in selectedDate. The today, yesterday and day-before buttons, the prev/next arrows, a
 * calendar dialog and a result for request code 100 each set it, update the date label and the
 * button highlight, then call loadDailyIncome. That method clears the list and totals and fetches
 * the day's record on a background task. When the task finishes it swaps in the new rows,
 * refreshes the summary and saves a remaining amount that onCreate shows on the next visit. The
 * date label's text is also state, because moveDate parses the year, month and day back out of it.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.PrefsHelper;

import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// 수입금내역
public class ActivityMenuDailyIncome extends BaseMenuActivity implements View.OnClickListener {

    /**
     * Weekday form used for the date label; highlightButtonForDate compares label strings in
     * exactly this form, so both sides must be produced by this same formatter.
     */
    private static final SimpleDateFormat DATE_WITH_WEEKDAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd(E)", Locale.getDefault());
    /**
     * Formatting with this pattern and parsing the result again drops the time of day, so every
     * selectedDate set through it is midnight local time.
     */
    private static final SimpleDateFormat DATE_FORMAT              = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    // 공통 사이드메뉴
    private TopFragment sideMenuFragment = null;

    // 날짜버튼(오늘, 어제, 그제)
    private TextView todayButton;
    private TextView yesterdayButton;
    private TextView beforeYesterdayButton;

    // 입금액
    private TextView chargeView;

    // 선택쪽날자
    private Date selectedDate = null;

    /**
     * Label showing selectedDate in weekday form; moveDate reads its first ten characters back as
     * yyyy-MM-dd.
     */
    private TextView dateView;
    private ImageButton prevButton;
    private ImageButton nextButton;

    // 일수입료표현결과들
    private ListView listView;
    /**
     * Summary views filled by updateSummary from the five totals below.
     */
    private TextView dailyCountView;
    private TextView dailyChargeView;
    private TextView dailyDepositView;
    private TextView dailyPenaltyView;
    private TextView dailyChargeSumView;
    private LinearLayout penaltyLayout;

    /**
     * Totals written by doInBackground from the fetched record and zeroed by loadDailyIncome
     * before each fetch; dailyChargeSum is charge minus deposit plus penalty, e.g. 50,000 - 10,000
     * + 2,000 = 42,000.
     */
    private int dailyCount = 0;
    private int dailyCharge = 0;
    private int dailyDeposit = 0;
    private int dailyPenalty = 0;
    private int dailyChargeSum = 0;

    DailyIncomeAdapter adapter;

    /**
     * One order row of the day's record, filled from columns 0 to 4 and 6 to 8 of the record.
     */
    class DailyIncomeItem {
        int orderNo;
        String startPlace;
        String destination;
        int charge = 0;
        String time;

        // 경유1, 경유2, 경유3
        String viaPlace1;
        String viaPlace2;
        String viaPlace3;
    }

    /**
     * Rows the adapter shows; cleared at the start of loadDailyIncome and refilled only in
     * onPostExecute on the main thread.
     */
    ArrayList<DailyIncomeItem> items = new ArrayList<DailyIncomeItem>();

    /**
     * Builds one list row per item from the shared items list.
     */
    class DailyIncomeAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public DailyIncomeAdapter(Context ctx) {
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
           // Caps the visible rows at 200; with 250 loaded items only the first 200 are shown,
           // while all 250 stay in items.
           if( items.size() < 200) return items.size();
           else return 200;

        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is not reused, so no
            // state carries over from another row.
            view = inflater.inflate(R.layout.list_order_slot, viewGroup, false);
            // With no items, the bare inflated layout is returned without any data bound to it.
            if (items.size() > 0) {
                final DailyIncomeItem item = items.get(i);

                // Many of these views are only looked up and not set here, so they keep whatever
                // the layout defines.
                LinearLayout orderSlotLayout =  view.findViewById(R.id.llListOrderSlot);
                LinearLayout dateLayout =  view.findViewById(R.id.llDate);
                TextView dateText =  view.findViewById(R.id.txtDate);
                TextView tNoText =  view.findViewById(R.id.txtTNo);
                TextView etcText =  view.findViewById(R.id.txtEtc);
                TextView timeText =  view.findViewById(R.id.txtTime);
                TextView startText =  view.findViewById(R.id.txtStart);
                LinearLayout via1Layout =  view.findViewById(R.id.ll_via_1);
                TextView via1Text =  view.findViewById(R.id.txtVia_1);
                LinearLayout via2Layout =  view.findViewById(R.id.ll_via_2);
                TextView via2Text =  view.findViewById(R.id.txtVia_2);
                LinearLayout via3Layout =  view.findViewById(R.id.ll_via_3);
                TextView via3Text =  view.findViewById(R.id.txtVia_3);
                TextView destText =  view.findViewById(R.id.txtDest);
                Button detailButton =  view.findViewById(R.id.btnViewDetailOrder);
                RelativeLayout payLaterLayout =  view.findViewById(R.id.rl_payLater);
                ImageView payLaterImage =  view.findViewById(R.id.imgPayLater);
                TextView payLaterText =  view.findViewById(R.id.txtPayLater);
                TextView chargeText =  view.findViewById(R.id.txtCharge);
                LinearLayout optionLayout =  view.findViewById(R.id.llOption);
                LinearLayout corpLayout =  view.findViewById(R.id.ll_corp);
                LinearLayout stickLayout =  view.findViewById(R.id.ll_stick);
                LinearLayout tranLayout =  view.findViewById(R.id.ll_tran);
                RelativeLayout tempLayout =  view.findViewById(R.id.rlTemp);
                RelativeLayout etcLayout =  view.findViewById(R.id.rlEtc);
                LinearLayout detailLayout =  view.findViewById(R.id.lltoDetailOrder);

                // item is final so each row's listener opens the order number of its own row.
                orderSlotLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openOrderScreen(item.orderNo, false, false, true);
                    }
                });

                tNoText.setText(String.valueOf(item.orderNo));
                timeText.setText(item.time);
                startText.setText(item.startPlace);

                // A via row is shown only for a non-null, non-empty place; otherwise it is GONE so
                // no blank line is left in the slot.
                if (item.viaPlace1 != null && item.viaPlace1.length() > 0) {
                    via1Text.setText(item.viaPlace1);
                    via1Layout.setVisibility(View.VISIBLE);
                } else via1Layout.setVisibility(View.GONE);

                if (item.viaPlace2 != null && item.viaPlace2.length() > 0) {
                    via2Text.setText(item.viaPlace2);
                    via2Layout.setVisibility(View.VISIBLE);
                } else via2Layout.setVisibility(View.GONE);

                if (item.viaPlace3 != null && item.viaPlace3.length() > 0) {
                    via3Text.setText(item.viaPlace3);
                    via3Layout.setVisibility(View.VISIBLE);
                } else via3Layout.setVisibility(View.GONE);

                destText.setText(item.destination);
                // The detail link is hidden in every row; tapping the whole slot opens the order
                // instead.
                detailLayout.setVisibility(View.GONE);
                chargeText.setText(AppUtils.formatThousands(item.charge));

            }
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added to bodyLayout from the base activity.
        LinearLayout v = (LinearLayout) vi.inflate(R.layout.activity_menu_daily_income, null);

        bodyLayout.addView(v);
        setBodyBackgroundColor(ContextCompat.getColor(this, R.color.sign_line2));

        // 상단 메뉴화면
        this.sideMenuFragment = new TopFragment();
        // The top fragment is kept in a field because onResume configures it.
        showTopFragment(sideMenuFragment);

        // 오늘날자형식 설정->선택날자
        String todate = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        // Formatting the current time and parsing it back gives today's date at midnight; on a
        // parse failure the exception is only logged.
        try {
            selectedDate = DATE_FORMAT.parse(todate);
        } catch (ParseException e) {
            AppLog.logException(e);
        }

        // 날짜버튼얻기
        todayButton = findViewById(R.id.txtToday);
        yesterdayButton = findViewById(R.id.txtYesterday);
        beforeYesterdayButton = findViewById(R.id.txtBeforeYesterday);

        //  남은 입금액 Set
         String RemainDeposit = PrefsHelper.getStringPref(getApplicationContext(), "RemainDeposit", null);
         // Shows the remaining amount saved by the last successful load; before any save the
         // preference is null, which the TextView shows as empty.
         chargeView = findViewById(R.id.txtCharge);
         chargeView.setText(RemainDeposit);
         chargeView.setTextSize(26);
         chargeView.setTextColor(ContextCompat.getColor(this, R.color.white));
         chargeView.setTypeface(Typeface.DEFAULT_BOLD);

        // 날자표현관련 전시 라벨과 버튼
        dateView = findViewById(R.id.txtDate);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);
        dailyCountView = findViewById(R.id.txtDailyCount);
        dailyChargeView = findViewById(R.id.txtDailyCharge);
        dailyDepositView = findViewById(R.id.txtDailyDeposit);
        dailyPenaltyView = findViewById(R.id.txtDailyPenalty);
        dailyChargeSumView = findViewById(R.id.txtDailyChargeSum);
        listView = findViewById(R.id.lvItem);
        penaltyLayout = findViewById(R.id.llPenalty);

        // The first label is today, and no day button is highlighted at start because highlight is
        // not called here.
        dateView.setText(DATE_WITH_WEEKDAY_FORMAT.format(selectedDate));

        // 날자선택 버턴동작 설정
        todayButton.setOnClickListener(this);
        yesterdayButton.setOnClickListener(this);
        beforeYesterdayButton.setOnClickListener(this);

        // 날자표현라벨, 화살표버턴동작 설정
        dateView.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The adapter must exist before loadDailyIncome runs, since that method notifies it
        // straight away.
        adapter = new DailyIncomeAdapter(this);
        listView.setAdapter(adapter);

        // 선택날자의 일수입료를 불러온다.
        loadDailyIncome();
    }


    @Override
    protected void onResume() {
        // The fragment is set to back mode with the day-income title before the base resume runs.
        sideMenuFragment.setBackMode(true);
        sideMenuFragment.showTitle(false,getString(R.string.lnb_daeri_income_day));
        super.onResume();
    }

    private void onDataLoaded() {

    }

    // 날자선택버턴의 선택을 보여준다.
    private void highlightButtonForDate(String dateString) {
        // Clears all three buttons, then bolds the one whose day, in weekday form, equals
        // dateString; a date that is not one of those three days leaves all of them plain.
        resetDayButtons();
        Calendar cal = Calendar.getInstance();
        String todayDateString = DATE_WITH_WEEKDAY_FORMAT.format(new Date(cal.getTimeInMillis()));

        if (todayDateString.equals(dateString)) {
            highlightDayButton(0);
        }

        // Calendar.add handles month and year rollover, so on the 1st of a month yesterday becomes
        // the last day of the month before.
        cal.add(Calendar.DATE, -1);
        String yesterdayDateString = DATE_WITH_WEEKDAY_FORMAT.format(new Date(cal.getTimeInMillis()));
        if (yesterdayDateString.equals(dateString)) {
            highlightDayButton(1);
        }

        cal.add(Calendar.DATE, -1);
        String beforeYesterdayString = DATE_WITH_WEEKDAY_FORMAT.format(new Date(cal.getTimeInMillis()));
        if (beforeYesterdayString.equals(dateString)) {
            highlightDayButton(2);
        }
    }

    /**
     * day 0, 1 or 2 selects today, yesterday or the day before; the date is always rebuilt from
     * the current time, not from the date shown, and any other value leaves today selected.
     */
    private void loadDate(int day) {
        // 오늘날자형식 설정->선택날자
        String dateString = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        try {
            selectedDate = DATE_FORMAT.parse(dateString);
        } catch (ParseException e) {
            AppLog.logException(e);
        }

        dateString = DATE_WITH_WEEKDAY_FORMAT.format(selectedDate);
        if (day == 0) dateView.setText(dateString);
        else {
            // Fixed offsets read the yyyy-MM-dd prefix of the weekday string: 0-4 year, 5-7 month,
            // 8-10 day.
            int year = Integer.parseInt(dateString.substring(0, 4));
            int month = Integer.parseInt(dateString.substring(5, 7));
            int date = Integer.parseInt(dateString.substring(8, 10));

            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, date);   //월수자 작으면 1 크게 해야 한다.
            // cal.set keeps the current time of day, but the format-and-parse that follows drops
            // it again.
            if (day == 1) cal.add(Calendar.DATE, -1);
            else if (day == 2) cal.add(Calendar.DATE, -2);

            dateString = DATE_FORMAT.format(cal.getTime());

            try {
                selectedDate = DATE_FORMAT.parse(dateString);
            } catch (ParseException e) {
                AppLog.logException(e);
            }

            dateString = DATE_WITH_WEEKDAY_FORMAT.format(selectedDate);
            dateView.setText(dateString);
        }
        //  일수입료를 날자조건으로 다시 Load 다시한다.
        loadDailyIncome();
    }

    /**
     * Puts all three day buttons back to normal weight and the plain text color.
     */
    private void resetDayButtons() {
        todayButton.setTypeface(null, Typeface.NORMAL);
        todayButton.setTextColor(ContextCompat.getColor(this, R.color.order_distance_textcolor));
        yesterdayButton.setTypeface(null, Typeface.NORMAL);
        yesterdayButton.setTextColor(ContextCompat.getColor(this, R.color.order_distance_textcolor));
        beforeYesterdayButton.setTypeface(null, Typeface.NORMAL);
        beforeYesterdayButton.setTextColor(ContextCompat.getColor(this, R.color.order_distance_textcolor));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100, a date pick returned by another screen, is handled here.
        boolean b_result = resultCode == RESULT_OK;
        String dateString;
        Date date;

        switch (requestCode) {
            case 100: {
                if (!b_result) return;
                try {
                    // Expects a "Date" extra in yyyy-MM-dd form; a missing intent or extra, or a
                    // parse failure, is caught below and logged, and the previous date stays in
                    // place.
                    date = DATE_FORMAT.parse(data.getStringExtra("Date"));
                    selectedDate = date;
                    dateString = DATE_WITH_WEEKDAY_FORMAT.format(date);
                    dateView.setText(dateString);

                    // Highlights a day button if the returned date is today, yesterday or the day
                    // before.
                    highlightButtonForDate(dateString);

                    //일수입료를 날자조건으로 다시 Load 다시한다.
                    loadDailyIncome();

                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onClick(View view) {
        // For the day buttons, loadDate sets the label and starts the load first, then the
        // matching button is highlighted.
        switch (view.getId()) {
            case R.id.txtToday:
                loadDate(0);
                highlightDayButton(0);
                break;
            case R.id.txtYesterday:
                loadDate(1);
                highlightDayButton(1);
                break;
            case R.id.txtBeforeYesterday:
                loadDate(2);
                highlightDayButton(2);
                break;
             case R.id.txtDate:     // 날자선택버턴 -> 날자 선택 화면
                 showDatePicker();
                 break;
            case R.id.btnPrev:  // 왼쪽 화살표를 눌렀을때 -> 1하루씩 날자변경
                moveDate(false);
                break;
            case R.id.btnNext: // 오른쪽 화살표를 눌렀을때 -> 1하루씩 날자변경
                moveDate(true);
                break;
        }
    }

    /**
     * Resets every button first so at most one is bold; values other than 0, 1 and 2 leave all
     * three plain.
     */
    private void highlightDayButton(int day) {
        resetDayButtons();
        if (day == 0) {
            todayButton.setTypeface(null, Typeface.BOLD);
            todayButton.setTextColor(ContextCompat.getColor(this, R.color.slot_btn_normal));
        }
        else if (day == 1) {
            yesterdayButton.setTypeface(null, Typeface.BOLD);
            yesterdayButton.setTextColor(ContextCompat.getColor(this, R.color.slot_btn_normal));
        }
        else if (day == 2) {
            beforeYesterdayButton.setTypeface(null, Typeface.BOLD);
            beforeYesterdayButton.setTextColor(ContextCompat.getColor(this, R.color.slot_btn_normal));
        }
    }

    private void showDatePicker() {

           // The callback accepts exactly one result, a yyyy-MM-dd string; any other shape is
           // ignored, and parse errors are logged with the date left unchanged.
           DialogUtils.showCalendarDialog(ActivityMenuDailyIncome.this, new MessageDialog.ResultCallback() {
               @Override
               public void onResult(Object... result) {
                   try {
                       if (result != null && result.length == 1) {
                           String dateString = (String) result[0];
                           Date date = DATE_FORMAT.parse(dateString);
                           selectedDate = date;
                           dateString = DATE_WITH_WEEKDAY_FORMAT.format(selectedDate);
                           dateView.setText(dateString);

                           highlightButtonForDate(dateString);

                           loadDailyIncome();
                       }
                   } catch (Exception e) {
                       AppLog.logException(e);
                   }
               }
           });
    }

    // 선택날자 변경
    private void moveDate(boolean bForward) {
        // Steps from the date currently on the label, which every path keeps in step with
        // selectedDate.
        String dateString = dateView.getText().toString();
        int year = Integer.parseInt(dateString.substring(0, 4));
        int month = Integer.parseInt(dateString.substring(5, 7));
        int date = Integer.parseInt(dateString.substring(8, 10));

        Calendar cal = Calendar.getInstance();
        // Hours, minutes and seconds are zeroed; stepping back from the 1st of a month lands on
        // the last day of the month before.
        cal.set(year, month - 1, date, 0, 0, 0); //월수자 작으면 1 크게 해야 한다.
        cal.add(Calendar.DATE, bForward ? 1 : -1);

        dateString = DATE_FORMAT.format(cal.getTime());
        try {
            selectedDate = DATE_FORMAT.parse(dateString);
        } catch (ParseException e) {
            AppLog.logException(e);
        }

        dateString = DATE_WITH_WEEKDAY_FORMAT.format(selectedDate);
        dateView.setText(dateString);

        // Re-run after each step so moving into today, yesterday or the day before lights that
        // button, and moving out of them clears it.
        highlightButtonForDate(dateString);

        loadDailyIncome();
    }

    // 일수입료 받아오기
    private void loadDailyIncome() {

        // 이전 날자의 목록을 비운다.
        items.clear();
        // Old rows and totals are wiped and the list is refreshed before the fetch, so the
        // previous day is not shown while loading.
        dailyCount = dailyCharge = dailyDeposit = dailyPenalty = dailyChargeSum = 0;
        adapter.notifyDataSetChanged();

        // Progress dialog shown for the fetch and dismissed first thing in onPostExecute.
        DialogUtils.showDelayed(ActivityMenuDailyIncome.this, false, null);
        // The request date is formatted on the main thread before the task starts.
        final String dateText = DATE_FORMAT.format(selectedDate);

        new BackgroundTask<Void, Integer>() {

            // Rows are collected here off the main thread and copied into items only in
            // onPostExecute.
            final ArrayList<DailyIncomeItem> loaded = new ArrayList<DailyIncomeItem>();

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Integer doInBackground(Void params) {
                // Stays -1 when the manager is not ready, the record is null or an exception is
                // thrown.
                int payList = -1;
                try {
                    if (HelpManager.getInstance().isReady()) {
                        DataRecord packet = HelpManager.getInstance().selectDailyIncome(dateText);
                        if (packet != null) {
                            // Parent values 0 to 3 are the day's totals; value 4 is the amount
                            // returned as the task result and saved as the remaining amount.
                            dailyCount = packet.getParentInt(0);
                            dailyCharge = packet.getParentInt(1);
                            dailyDeposit = packet.getParentInt(2);
                            dailyPenalty = packet.getParentInt(3);
                            payList = packet.getParentInt(4);
                            dailyChargeSum = dailyCharge - dailyDeposit + dailyPenalty;

                            // Reads one row per pass; advance must run at the end of each pass for
                            // isEof to ever become true.
                            while (!packet.isEof()) {
                                DailyIncomeItem item = new DailyIncomeItem();

                                item.orderNo = packet.getInt(0);
                                item.startPlace = packet.getColumnString(1);
                                item.destination = packet.getColumnString(2);
                                item.charge = packet.getInt(3);
                                item.time = packet.getColumnString(4);

                                // 5번 열은 읽고 사용하지 않는다.
                                packet.getInt(5);
                                item.viaPlace1 = packet.getColumnString(6);
                                item.viaPlace2 = packet.getColumnString(7);
                                item.viaPlace3 = packet.getColumnString(8);

                                loaded.add(item);
                                packet.advance();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }

                return payList;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Ends the progress dialog whichever branch runs below.
                DialogUtils.dismissDialog();
                items.clear();
                items.addAll(loaded);

                // A day with no rows shows the data error toast. The saved remaining deposit is
                // then left as it was.
                if(items == null || items.size() <= 0) {
                    // Totals already set by the task are still shown, and updateSummary hides the
                    // penalty area because there are no rows.
                    updateSummary();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getApplication(), getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                } else {
                    // The saved value is shown only when the screen is next created; the amount on
                    // screen now is not updated.
                    PrefsHelper.putStringPref(getApplicationContext(), "RemainDeposit", AppUtils.addThousandsSeparators(String.valueOf(result)));
                    onDataLoaded();
                    // 상단 합산금액표시
                    updateSummary();
                    adapter.notifyDataSetChanged();
                }
            }

        }.execute(null);
    }

    /**
     * Writes the five totals with thousands formatting; the penalty area is visible only when the
     * day has at least one row.
     */
    private void updateSummary() {
        dailyCountView.setText(AppUtils.formatThousands(dailyCount ));
        dailyChargeView.setText(AppUtils.formatThousands(dailyCharge));
        dailyDepositView.setText(AppUtils.formatThousands(dailyDeposit));
        dailyPenaltyView.setText(AppUtils.formatThousands(dailyPenalty));
        dailyChargeSumView.setText(AppUtils.formatThousands(dailyChargeSum));

        if (items.size() == 0) {
            penaltyLayout.setVisibility(View.GONE);
        } else {
            penaltyLayout.setVisibility(View.VISIBLE);
        }
    }
}
