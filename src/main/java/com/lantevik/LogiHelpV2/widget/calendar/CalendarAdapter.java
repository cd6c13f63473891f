/*
 * Supplies the day cells of a month grid. buildDays fills days with the previous month's trailing
 * days, each day of the given month, and the next month's leading days up to 35 or 42 cells.
 * getView colours each cell by its today and current-month flags and tags it with its position. A
 * touch-down on a cell stores its date as four-digit year, month and day in selectedDate, which
 * each rebuild resets to empty.
 */
package com.lantevik.LogiHelpV2.widget.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.support.AppState;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter implements View.OnTouchListener {

	private ArrayList<CalendarDay> days = new ArrayList<CalendarDay>();
	/**
	 * Stays empty until a cell is touched after the latest buildDays.
	 */
	private String selectedDate = "";
	private Context context;

	/**
	 * The month is stored 1-based, because buildDays adds 1 to Calendar.MONTH.
	 */
	public class CalendarDay {
		private int year;
		private int month;

		// 1..31
		private int day;
		private boolean today;
		private boolean currentMonth;

		public int getDay() {
			return day;
		}

		public int getMonth() {
			return month;
		}

		public int getYear() {
			return year;
		}

		public boolean isCurrentMonth() {
			return currentMonth;
		}

		public boolean isToday() {
			return today;
		}

		public void setDay(int x) {
			day = x;
		}

		public void setCurrentMonth(boolean b) {
			currentMonth = b;
		}

		public void setMonth(int x) {
			month = x;
		}

		public void setToday(boolean b) {
			today = b;
		}

		public void setYear(int x) {
			year = x;
		}
	}

	/**
	 * Moves the passed Calendar to day 1 of its month and leaves it there. If the 1st is a
	 * Wednesday (DAY_OF_WEEK 4), three cells come from a 31-day previous month (29, 30, 31), the
	 * month adds 31 cells for 34 in total, and n stays 35, so one day of the next month follows. A
	 * month starting on Sunday with 30 days gives 7 + 30 = 37 cells, which raises n to 42 and adds
	 * 5 trailing days.
	 */
	private void buildDays(Calendar cal) {
		
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		// With day 1 set, DAY_OF_WEEK describes the month's first day.
		cal.set(year, month, 1);
		days.clear();
		selectedDate = "";

		Calendar nowCal = Calendar.getInstance();

		int dow = cal.get(Calendar.DAY_OF_WEEK);
		int maxDays1 = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Stepping back gives the previous month's length and year, so January pulls December of
		// the prior year.
		cal.add(Calendar.MONTH, -1);
		int year0 = cal.get(Calendar.YEAR);
		int month0 = cal.get(Calendar.MONTH);
		int maxDays0 = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		cal.add(Calendar.MONTH, 1);

		// A Sunday start counts as 8, which puts a full row of the previous month first.
		if (dow == 1) dow += 7;

		for (int i = 0; i < dow - 1; i++) {
			// The last dow-1 days of the previous month, ascending; with maxDays0 30 and dow 3
			// this gives 29 and 30.
			int d = maxDays0 - (dow - 1) + i + 1;
			CalendarDay dd = new CalendarDay();
			dd.setYear(year0);
			dd.setMonth(month0 + 1);
			dd.setDay(d);
			dd.setCurrentMonth(false);
			// Compares 0-based months, since both come from Calendar.MONTH.
			dd.setToday(year0 == nowCal.get(Calendar.YEAR) && month0 == nowCal.get(Calendar.MONTH) && d == nowCal.get(Calendar.DAY_OF_MONTH));
			days.add(dd);
		}
		int year1 = cal.get(Calendar.YEAR);
		int month2 = cal.get(Calendar.MONTH);
		
		for (int i = 0; i < maxDays1; i++) {
			int day = i + 1;
			CalendarDay dd = new CalendarDay();
			dd.setYear(year1);
			dd.setMonth(month2 + 1);
			dd.setDay(day);
			dd.setCurrentMonth(true);
			dd.setToday(year1 == nowCal.get(Calendar.YEAR) && month2 == nowCal.get(Calendar.MONTH) && day == nowCal.get(Calendar.DAY_OF_MONTH));
			days.add(dd);
		}
		// Steps forward to read the next month's year and month, then back, leaving cal on its own
		// month.
		cal.add(Calendar.MONTH, 1);
		int year2 = cal.get(Calendar.YEAR);
		int month3 = cal.get(Calendar.MONTH);
		cal.add(Calendar.MONTH, -1);
		int n = 35;
		if (days.size() > 35) n = 42;
		// At most 7 + 31 = 38 cells exist before this step, so n - 38 is the smallest count and
		// never negative.
		int trnm = n - (dow + maxDays1 - 1);
		for (int i = 1; i < trnm+1; i++) {
			int day = i;
			CalendarDay dd = new CalendarDay();
			dd.setYear(year2);
			dd.setMonth(month3 + 1);
			dd.setDay(day);
			dd.setCurrentMonth(false);
			dd.setToday(year2 == nowCal.get(Calendar.YEAR) && month3 == nowCal.get(Calendar.MONTH) && day == nowCal.get(Calendar.DAY_OF_MONTH));
			days.add(dd);
		}

	}

	private void selectDay(int pos) {
		CalendarDay day = days.get(pos);
		selectedDate = String.format("%04d-%02d-%02d", day.getYear(), day.getMonth(), day.getDay());
	}

	public CalendarAdapter(Context context, Calendar calendar) {
		this.context = context;
		buildDays(calendar);
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public void setMonth(Calendar calendar) {
		buildDays(calendar);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int i) {
		return days.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			// Recycles the passed view when there is one and inflates only when it is null.
			if(view == null)
				view = LayoutInflater.from(context).inflate(R.layout.grid_calendar_item, parent, false);
			view.clearFocus();
			CalendarDay cday = (CalendarDay) getItem(position);
			TextView tv = (TextView) view.findViewById(R.id.textDate);
			tv.setText(Integer.toString(cday.getDay()));
			if (cday.isCurrentMonth()) {
				if (cday.isToday()) {
					tv.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.calendar_today));
					tv.setBackgroundResource(R.drawable.calendar_today_back);
				} else {
					tv.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.calendar_date_color));
					tv.setBackgroundResource(R.drawable.calendar_date_back);
				}
			} else {
				tv.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.order_distance_textcolor));
				// Resource 0 removes the background from cells outside the month.
				tv.setBackgroundResource(0);
			}
			// onTouch reads this position to find the day.
			tv.setTag(position);
			tv.setOnTouchListener(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}	
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		try{
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				v.requestFocus();
				selectDay((Integer) v.getTag());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
