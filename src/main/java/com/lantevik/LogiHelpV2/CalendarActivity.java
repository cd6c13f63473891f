/*
 * Shows a month grid that the user can page through, and returns the picked date to the caller.
 * The arrow buttons move the Calendar created in onCreate, which is also handed to
 * CalendarAdapter, and then the title and adapter are refreshed from it. The select and cancel
 * areas end the activity with a result.
 */
package com.lantevik.LogiHelpV2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.widget.calendar.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarActivity extends Activity implements View.OnClickListener {
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy년 M월");

    private Calendar calendar = null;
    private TextView titleView = null;

    private CalendarAdapter calendarAdapter = null;
    private LinearLayout selectLayout, cancelLayout;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPrevMonth) {
            // Calendar.add carries across years, so going back from January lands on December of
            // the previous year.
            calendar.add(Calendar.MONTH, -1);
            titleView.setText(monthFormat.format(calendar.getTime()));
            // The title and the grid are both redrawn from the same Calendar, so they stay on one
            // month.
            calendarAdapter.setMonth(calendar);
        } else if (v.getId() == R.id.btnNextMonth) {
            calendar.add(Calendar.MONTH, 1);
            titleView.setText(monthFormat.format(calendar.getTime()));
            calendarAdapter.setMonth(calendar);
        } else if (v.getId() == R.id.llSelect) {
            String selectDate = calendarAdapter.getSelectedDate();

            // A null or empty selection is returned as RESULT_CANCELED, not as RESULT_OK with an
            // empty extra.
            if (selectDate != null && selectDate.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("Date", selectDate);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (v.getId() == R.id.llCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, since Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calendar);

        calendar = Calendar.getInstance();
        Button prev = (Button) findViewById(R.id.btnPrevMonth);
        prev.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.textCalendar);
        titleView.setText(monthFormat.format(calendar.getTime()));
        Button next = (Button) findViewById(R.id.btnNextMonth);
        next.setOnClickListener(this);

        GridView gridView = (GridView) findViewById(R.id.gridCalendar);
        // The adapter is built with the same Calendar that the arrow buttons change.
        calendarAdapter = new CalendarAdapter(this, calendar);
        gridView.setAdapter(calendarAdapter);

        selectLayout = (LinearLayout) findViewById(R.id.llSelect);
        cancelLayout = (LinearLayout) findViewById(R.id.llCancel);

        selectLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }
}
