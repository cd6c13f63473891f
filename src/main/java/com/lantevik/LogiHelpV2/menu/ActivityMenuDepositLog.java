/*
 * Shows a deposit and withdrawal history for a chosen date range, grouped under one date header
 * per calendar day. The range starts as the last seven days. It changes through a preset period
 * list (applyPeriod) or through a calendar dialog for either bound (pickDate, keyed by
 * pendingRequest). Every accepted change updates the button label and calls loadDeposits. That
 * method queries HelpManager on a BackgroundTask, turns each row into a DepositEntry, and on the
 * main thread swaps the results into the entries list that DepositAdapter reads directly. If
 * nothing is returned, it shows the empty placeholder instead.
 */
package com.lantevik.LogiHelpV2.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.ParamMap;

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

public class ActivityMenuDepositLog extends BaseMenuActivity implements View.OnClickListener {

    private TopFragment headerFragment = null;

    /**
     * Both formats use the same pattern. Formatting a Date and parsing it back drops the time of
     * day, so startDate and endDate always hold midnight and compareTo on them compares whole
     * calendar days. dateFormat builds the query strings and parses picked dates;
     * displayDateFormat only produces button labels.
     */
    private static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Current query range, first set in onCreate. Every path that moves one bound checks it
     * against the other, so start never ends up after end.
     */
    private Date startDate = null;
    private Date endDate = null;

    private Button startDateButton = null;
    private Button endDateButton = null;
    private Button dateListButton = null;

    private ListView listView;
    private TextView emptyText;
    private ImageView emptyImage;

    private ArrayList<DepositEntry> entries = new ArrayList<>();
    private DepositAdapter adapter;

    /**
     * 100 means the start-date button opened the calendar and 101 the end-date button. It is set
     * in onClick before pickDate so the dialog callback knows which bound to change.
     */
    private int pendingRequest;

    /**
     * Date of the previous row seen while building entries. It is reset in onPreExecute so each
     * load starts a fresh grouping.
     */
    private String lastDate = null;

    /**
     * The index the user picks is passed to applyPeriod, whose case numbers must stay in step with
     * the order of this array.
     */
    private static final String[] periodOptions= {
            "오늘", "어제", "어제~오늘", "최근3일", "최근 1주일", "최근 2주일", "최근 1개월", "최근 2개월"
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFromDate || v.getId() == R.id.btnToDate) {
            pendingRequest = (v.getId() == R.id.btnFromDate) ? 100 : 101;
            pickDate();
        }
        else if (v.getId() == R.id.btnDateList) {
            MessageDialog.ResultCallback resultCallback = new MessageDialog.ResultCallback() {
                @Override
                public void onResult(Object... objects) {
                    // The list dialog is expected to return exactly one Integer, the picked row
                    // index; any other shape is ignored.
                    if (objects == null || objects.length != 1) return;
                    int which = (Integer) objects[0];
                    applyPeriod(which);
                }
            };

            DialogUtils.showStringList(this, "기간선택", periodOptions, null, resultCallback);
        }
    }

    /**
     * Builds start and end strings for preset index which, relative to the current time. It parses
     * them back into Dates, updates both buttons and reloads. Each case takes one Calendar reading
     * for both ends, so they come from the same moment.
     */
    private void applyPeriod(final int which) {
        String strStartDate = null;
        String strEndDate = null;

        try {
            switch (which) {
                case 0: {
                    // 오늘
                    Date date = new Date(System.currentTimeMillis());
                    strStartDate = dateFormat.format(date);
                    strEndDate = dateFormat.format(date);
                    break;
                }
                case 1: {
                    // 어제
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -1);
                    strStartDate = dateFormat.format(calendar.getTime());
                    strEndDate = dateFormat.format(calendar.getTime());
                    break;
                }
                case 2: {
                    // 어제~오늘
                    Calendar calendar = Calendar.getInstance();
                    strEndDate = dateFormat.format(calendar.getTime());
                    calendar.add(Calendar.DATE, -1);
                    strStartDate = dateFormat.format(calendar.getTime());
                    break;
                }
                case 3: {
                    // 최근 3일
                    Calendar calendar = Calendar.getInstance();
                    strEndDate = dateFormat.format(calendar.getTime());
                    // The end is today and the start is three days earlier, so the range spans
                    // four calendar dates. The 7 and 14 day cases below work the same way.
                    calendar.add(Calendar.DATE, -3);
                    strStartDate = dateFormat.format(calendar.getTime());
                    break;
                }
                case 4: {
                    Calendar calendar = Calendar.getInstance();
                    strEndDate = dateFormat.format(calendar.getTime());
                    calendar.add(Calendar.DATE, -7);
                    strStartDate = dateFormat.format(calendar.getTime());
                    // 최근 1주일
                    break;
                }
                case 5: {
                    Calendar calendar = Calendar.getInstance();
                    strEndDate = dateFormat.format(calendar.getTime());
                    calendar.add(Calendar.DATE, -14);
                    strStartDate = dateFormat.format(calendar.getTime());
                    // 최근 2주일
                    break;
                }
                case 6: {
                    Calendar calendar = Calendar.getInstance();
                    strEndDate = dateFormat.format(calendar.getTime());
                    // Calendar.add with MONTH clamps the day to the end of a shorter month. For
                    // example, stepping back from a 31st into a 30-day month lands on the 30th.
                    calendar.add(Calendar.MONTH, -1);
                    strStartDate = dateFormat.format(calendar.getTime());
                    // 최근 1개월
                    break;
                }
                case 7: {
                    Calendar calendar = Calendar.getInstance();
                    strEndDate = dateFormat.format(calendar.getTime());
                    calendar.add(Calendar.MONTH, -2);
                    strStartDate = dateFormat.format(calendar.getTime());
                    // 최근 2개월
                    break;
                }
            }

            // An index outside 0 to 7 leaves both strings null, so nothing changes and no query
            // runs.
            if (strStartDate != null && strEndDate != null) {
                startDate = dateFormat.parse(strStartDate);
                endDate = dateFormat.parse(strEndDate);

                startDateButton.setText(displayDateFormat.format(startDate));
                endDateButton.setText(displayDateFormat.format(endDate));
                loadDeposits();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Opens the calendar dialog and applies the picked yyyy-MM-dd string to whichever bound
     * pendingRequest names. Parse errors are only logged, and the range stays as it was.
     */
    private void pickDate() {
        DialogUtils.showCalendarDialog(this, new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... objects) {
                try {
                    switch (pendingRequest) {
                        case 100: {
                            if (objects == null || objects.length != 1)
                                return;

                            String strDate = (String) objects[0];
                            Date date = dateFormat.parse(strDate);
                            // A start after the current end is rejected with a toast, leaving the
                            // range and list unchanged.
                            if (date.compareTo(endDate) > 0) {
                                DialogUtils.showCenteredToast(getApplicationContext(), "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
                                return;
                            }

                            // Picking the same start again only logs and skips the reload.
                            if (date.compareTo(startDate) == 0) {
                                AppLog.info("이미 검색 한 기간입니다.");
                                return;
                            }

                            startDate = date;
                            startDateButton.setText(displayDateFormat.format(startDate));
                            loadDeposits();
                            break;
                        }
                        case 101: {
                            if (objects == null || objects.length != 1)
                                return;

                            String strDate = (String) objects[0];
                            Date date = dateFormat.parse(strDate);
                            // Mirror of the start case: an end before the current start is
                            // rejected, and an unchanged end skips the reload.
                            if (date.compareTo(startDate) < 0) {
                                DialogUtils.showCenteredToast(getApplicationContext(), "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
                                return;
                            }
                            if (date.compareTo(endDate) == 0) {
                                AppLog.info("이미 검색 한 기간입니다.");
                                return;
                            }

                            endDate = date;
                            endDateButton.setText(displayDateFormat.format(endDate));
                            loadDeposits();
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        });
    }

    /**
     * Shows a progress dialog, captures the current range as strings on the calling thread and
     * runs the query off the main thread. The callbacks below share state with the activity:
     * lastDate is written in onPreExecute and doInBackground, while entries and the views are
     * touched in onPostExecute.
     */
    private void loadDeposits() {
        DialogUtils.showDelayed(this, false, null);
        final String strStartDate = dateFormat.format(startDate);
        final String strEndDate = dateFormat.format(endDate);

        BackgroundTask<Void, Void> task = new BackgroundTask<Void, Void>() {
            // Filled here, handed to the adapter's list on the main thread.
            ArrayList<DepositEntry> loaded;

            @Override
            protected void onPreExecute() {
                lastDate = null;
            }

            @Override
            protected Void doInBackground(Void aVoid) {
                try {
                    // If the manager is not ready, the query returns null or anything throws,
                    // loaded stays null and the previous list is kept.
                    if (HelpManager.getInstance().isReady()) {
                        ArrayList<ParamMap> result = HelpManager.getInstance().selectDepositLog(strStartDate, strEndDate);

                        if (result != null) {
                            loaded = new ArrayList<>();
                            for (ParamMap paramMap : result) {
                                DepositEntry depositEntry = new DepositEntry();

                                // 날짜 헤더는 날짜가 바뀌는 첫 항목에만 표시
                                if (lastDate != null) {
                                    if (!lastDate.equals(paramMap.getString("Date"))) {
                                        depositEntry.date = paramMap.getString("Date");
                                        lastDate = depositEntry.date;
                                    }
                                } else {
                                    depositEntry.date = paramMap.getString("Date");
                                    lastDate = depositEntry.date;
                                }

                                depositEntry.time = paramMap.getString("Time");
                                // Deposit is a signed amount; the adapter treats a leading minus
                                // sign as a withdrawal.
                                depositEntry.balance = paramMap.getInt("Balance");
                                depositEntry.deposit = paramMap.getInt("Deposit");
                                depositEntry.memo = paramMap.getString("Etc");
                                loaded.add(depositEntry);

                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DialogUtils.dismissDialog();
                // Only a successful query replaces the list. With loaded null, the view choice
                // below is made from the old contents.
                if (loaded != null) {
                    entries.clear();
                    entries.addAll(loaded);
                }
                if (entries != null) {
                    // A non-empty list shows the ListView and refreshes the adapter. An empty one
                    // hides it behind the placeholder text and image.
                    if (entries.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }
        };

        task.execute(null);
    }

    /**
     * Handles the same request codes 100 and 101 as pickDate, with the same checks. Here the date
     * comes from the result Intent's "Date" extra in yyyy-MM-dd form and is applied only on
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 100: {
                    if (resultCode != Activity.RESULT_OK)
                        return;

                    String strDate = data.getStringExtra("Date");
                    Date date = dateFormat.parse(strDate);
                    if (date.compareTo(endDate) > 0) {
                        DialogUtils.showCenteredToast(this, "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
                        return;
                    }

                    if (date.compareTo(startDate) == 0) {
                        AppLog.info("이미 검색 한 기간입니다.");
                        return;
                    }

                    startDate = date;
                    startDateButton.setText(displayDateFormat.format(startDate));
                    loadDeposits();
                    break;
                }

                case 101: {
                    if (resultCode != Activity.RESULT_OK)
                        return;

                    String strDate = data.getStringExtra("Date");
                    Date date = dateFormat.parse(strDate);
                    if (date.compareTo(startDate) < 0) {
                        DialogUtils.showCenteredToast(this, "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
                        return;
                    }
                    if (date.compareTo(endDate) == 0) {
                        AppLog.info("이미 검색 한 기간입니다.");
                        return;
                    }

                    endDate = date;
                    endDateButton.setText(displayDateFormat.format(endDate));
                    loadDeposits();
                    break;
                }
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.activity_menu_deposit_log, null);
        bodyLayout.addView(mainLayout);
        setBodyBackgroundColor(ContextCompat.getColor(this, R.color.sign_line2));

        headerFragment = new TopFragment();
        showTopFragment(headerFragment);

        // Default range is seven days back through today, both cut to midnight by the parse below.
        String strEndDate = dateFormat.format(new Date(System.currentTimeMillis()));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        String strStartDate = dateFormat.format(calendar.getTime());

        try {
            startDate = dateFormat.parse(strStartDate);
            endDate = dateFormat.parse(strEndDate);
        } catch (ParseException e) {
            AppLog.logException(e);
        }

        // All views are looked up and the adapter attached before loadDeposits, because
        // onPostExecute touches them.
        startDateButton = (Button)findViewById(R.id.btnFromDate);
        startDateButton.setText(displayDateFormat.format(startDate));
        startDateButton.setOnClickListener(this);

        endDateButton = (Button)findViewById(R.id.btnToDate);
        endDateButton.setText(displayDateFormat.format(endDate));
        endDateButton.setOnClickListener(this);

        dateListButton = (Button)findViewById(R.id.btnDateList);
        dateListButton.setOnClickListener(this);

        listView = (ListView)findViewById(R.id.listViewDepositLog);

        emptyText = (TextView)findViewById(R.id.txtNoOrder);
        emptyImage = (ImageView)findViewById(R.id.ivNoOrder);

        // The adapter reads the activity's entries list directly, so changing that list and
        // calling notifyDataSetChanged is enough to refresh the rows.
        adapter = new DepositAdapter(this);
        listView.setAdapter(adapter);

        loadDeposits();
    }

    @Override
    protected void onResume() {
        headerFragment.setBackMode(true);
        headerFragment.showTitle(false, getString(R.string.lnb_daeri_bank_statement));

        super.onResume();
    }

    class DepositAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public DepositAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returning false makes every row non-clickable and non-selectable; the list is display
         * only.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        /**
         * Rows are read from entries by position in getView, so these return placeholders.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused and only inflated when none is supplied.
            if (view == null)
                view = inflater.inflate(R.layout.item_deposit_log, parent, false);

            LinearLayout llDate = (LinearLayout) view.findViewById(R.id.llDate);
            TextView txtDate = (TextView)view.findViewById(R.id.txtDate);
            ImageView ivDeposit = (ImageView) view.findViewById(R.id.ivDeposit);
            TextView txtDeposit = (TextView)view.findViewById(R.id.txtDeposit);
            TextView txtDepositUnit = (TextView)view.findViewById(R.id.txtDepositUnit);
            TextView txtBalance = (TextView)view.findViewById(R.id.txtBalance);
            TextView txtTime = (TextView)view.findViewById(R.id.txtTime);
            TextView txtEtc = (TextView)view.findViewById(R.id.txtEtc);

            DepositEntry entry = entries.get(position);

            // Visibility is set in both branches because a recycled row may still show the header
            // from its previous entry.
            if (entry.date != null) {
                llDate.setVisibility(View.VISIBLE);
                txtDate.setText(entry.date);
            } else llDate.setVisibility(View.GONE);

            txtDeposit.setText(AppUtils.formatThousands(entry.deposit));
            // The first character of the number decides the style. For example, -5000 gives "-"
            // and uses the withdrawal icon and color, while 0 or 5000 use the deposit look.
            String sub = String.valueOf(entry.deposit).substring(0, 1);
            if (sub.equals("-")) {
                ivDeposit.setBackgroundResource(R.drawable.list_withdraw_ico);
                txtDeposit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.sign_order_pay));
                txtDepositUnit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.sign_order_pay));
            }
            else {
                ivDeposit.setBackgroundResource(R.drawable.list_deposit_ico);
                txtDeposit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.slot_btn_normal));
                txtDepositUnit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.slot_btn_normal));
            }
            txtBalance.setText(AppUtils.formatThousands(entry.balance));
            txtTime.setText(entry.time);
            txtEtc.setText(entry.memo);

            return view;
        }
    }

    /**
     * One list row. date is null for every row after the first of its day, deposit is signed, and
     * time and memo are shown as they arrive.
     */
    class DepositEntry {
        String date;
        int deposit;
        int balance;
        String time;
        String memo;
    }

}
