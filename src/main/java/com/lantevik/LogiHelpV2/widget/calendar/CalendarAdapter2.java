/*
 * Builds and renders a month grid of day cells for picking a reservation date, and reports the
 * chosen day as a "yyyy-MM-dd" string to an OnDateClickListener. fillDays turns a Calendar into
 * DayItem entries, padded with trailing days of the previous month and leading days of the next.
 * It marks each entry as today, mine, booked or closed by matching its "yyyyMMdd" key against the
 * reservation data passed in through the setters. getView paints only in-month cells and attaches
 * this adapter as their touch listener. onTouch screens a touched day against booked, closed, past
 * and min/max limits before selecting it. The reservation setters take effect only when fillDays
 * next runs, so they must be followed by updateMonth for the cells to reflect them.
 */
package com.lantevik.LogiHelpV2.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.support.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Keeps one DayItem per grid cell in days, so the grid position, the view tag and the index used
 * by isPastDate, isBeforeMin and isAfterMax are all the same number.
 */
public class CalendarAdapter2 extends BaseAdapter implements View.OnTouchListener {
    /**
     * One static formatter, shared by all instances, produces the "yyyyMMdd" keys that fillDays
     * compares with reservedDate, reservedDates and the first eight characters of each
     * reservation's date.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Per-cell state; month is stored 1-based (January is 1), unlike Calendar.MONTH, so every
     * conversion back to a Calendar subtracts 1.
     */
    public class DayItem {
        private int year;
        private int month;
        private int day;

        private boolean inMonth;
        private boolean selected;
        private boolean today;
        /**
         * mine marks the day equal to reservedDate, booked marks a day whose reservation count
         * reached slotCount * slotSize, and closed marks a day listed in reservedDates.
         */
        private boolean mine;
        private boolean booked;
        private boolean closed;

        public int getDay() {
            return day;
        }
        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public boolean isInMonth() {
            return inMonth;
        }

        public boolean isMine() {
            return mine;
        }

        public boolean isBooked() {
            return booked;
        }

        public boolean isClosed() {
            return closed;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isToday() {
            return today;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setInMonth(boolean inMonth) {
            this.inMonth = inMonth;
        }
        public void setMonth(int month) {
            this.month = month;
        }

        public void setMine(boolean mine) {
            this.mine = mine;
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public void setBooked(boolean booked) {
            this.booked = booked;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setToday(boolean today) {
            this.today = today;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    public interface OnDateClickListener {
        void onDateClicked(String date);
    }

    private Context context;
    private ArrayList<DayItem> days = new ArrayList<DayItem>();
    private OnDateClickListener listener;
    /**
     * Set only by selectDay, in "yyyy-MM-dd" form, and reset to empty each time fillDays rebuilds
     * the grid.
     */
    private String selectedDate = "";
    private ArrayList<AppState.Tag> reservations = new ArrayList<>();
    private ArrayList<String> reservedDates = new ArrayList<>();
    private String reservedDate;
    private int slotCount;
    private int slotSize;
    /**
     * Both limits stay 0 until setMinDate or setMaxDate is called; with maxTime at 0 every day
     * counts as after the maximum, so setMaxDate must be called before any day can be selected.
     */
    private long minTime = 0;
    private long maxTime = 0;

    /**
     * Rebuilds the cell's date on a Calendar that keeps the current time of day (only milliseconds
     * are zeroed) and reports whether it falls later than maxTime.
     */
    private boolean isAfterMax(int i) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.YEAR, days.get(i).getYear());
        cal.set(Calendar.MONTH, days.get(i).getMonth() - 1);
        cal.set(Calendar.DAY_OF_MONTH, days.get(i).getDay());

        long millis = cal.getTimeInMillis();
        boolean after = maxTime < millis;
        return after;
    }

    /**
     * Same date rebuild as isAfterMax, reporting whether the cell lies before minTime; while
     * minTime is still 0, no real date is before it.
     */
    private boolean isBeforeMin(int i) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.YEAR, days.get(i).getYear());
        cal.set(Calendar.MONTH, days.get(i).getMonth() - 1);
        cal.set(Calendar.DAY_OF_MONTH, days.get(i).getDay());

        long millis = cal.getTimeInMillis();
        boolean before = minTime > millis;
        return before;
    }

    /**
     * Compares the cell's date, taken at the current time of day, against the moment one day ago,
     * so today's cells are not past while yesterday's and earlier ones are.
     */
    private boolean isPastDate(int i) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.YEAR, days.get(i).getYear());
        cal.set(Calendar.MONTH, days.get(i).getMonth() - 1);
        cal.set(Calendar.DAY_OF_MONTH, days.get(i).getDay());

        long millis = cal.getTimeInMillis();

        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, -1);
        long millis_today = today.getTimeInMillis();
        boolean isPast = false;
        if(millis_today > millis){
            isPast = true;
        }
        return isPast;
    }

    /**
     * Rebuilds days for the month of the given calendar, moving that caller-owned Calendar to the
     * 1st of its month. Leading cells number DAY_OF_WEEK of the 1st minus 1: a month starting on
     * Wednesday (4) gets 3 previous-month cells, which are 28, 29 and 30 when the previous month
     * has 30 days (stMonthStart = 30 - 2).
     */
    private void fillDays(Calendar calendar) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        days.clear();
        selectedDate = "";

        Calendar today = Calendar.getInstance();

        int firstWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int monthTotal = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Steps back a month only to read its length, then forward again so the in-month loop
        // below reads the right year and month.
        calendar.add(Calendar.MONTH, -1);
        int stMonthTotal = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.MONTH, 1);

        // a month starting on Sunday is preceded by a full week of the previous month
        if (firstWeek == Calendar.SUNDAY)
            firstWeek += 7;
        int prevCount = firstWeek - 1;
        int stMonthStart = stMonthTotal - (prevCount - 1);

        // The previous month's year is read after stepping back, so a January grid gets December
        // of the prior year.
        calendar.add(Calendar.MONTH, -1);
        int prevYear = calendar.get(Calendar.YEAR);
        int prevMonth = calendar.get(Calendar.MONTH);
        calendar.add(Calendar.MONTH, 1);

        for(int i = 0; i < prevCount; i++) {
            int dayNumber = stMonthStart + i;

            DayItem dayItem = new DayItem();
            dayItem.setYear(prevYear);
            dayItem.setMonth(prevMonth + 1);
            dayItem.setDay(dayNumber);
            dayItem.setInMonth(false);
            boolean isToday =
                    prevYear == today.get(Calendar.YEAR) &&
                            prevMonth == today.get(Calendar.MONTH) &&
                            dayNumber == today.get(Calendar.DAY_OF_MONTH);
            dayItem.setToday(isToday);

            days.add(dayItem);
        }

        for(int i = 1; i <= monthTotal; i++) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);

            DayItem dayItem = new DayItem();
            dayItem.setYear(year);
            dayItem.setMonth(month + 1);
            dayItem.setDay(i);
            dayItem.setInMonth(true);

            boolean isToday =
                    year == today.get(Calendar.YEAR) &&
                            month == today.get(Calendar.MONTH) &&
                            i == today.get(Calendar.DAY_OF_MONTH);
            dayItem.setToday(isToday);

            days.add(dayItem);
        }

        // Reads the following month the same way, so a December grid gets January of the next
        // year.
        calendar.add(Calendar.MONTH, 1);
        int yearMonthNextToday = calendar.get(Calendar.YEAR);
        int monthNextToday = calendar.get(Calendar.MONTH);
        calendar.add(Calendar.MONTH, -1);
        int total;
        // Pads to 5 or 6 full weeks. A 31-day month starting Wednesday has 3 + 31 = 34 cells, so
        // total is 35 and nextMonthTotal = 35 - (31 + 4 - 1) = 1; starting Saturday gives 6 + 31 =
        // 37, so total is 42 and 5 next-month cells follow.
        if (days.size() > 35) {
            total = 42;
        } else {
            total = 35;
        }

        int nextMonthTotal = total - ( monthTotal + firstWeek - 1 );

        for(int i = 1; i < nextMonthTotal + 1; i++) {
            DayItem dayItem = new DayItem();

            dayItem.setYear(yearMonthNextToday);
            dayItem.setMonth(monthNextToday + 1);
            dayItem.setDay(i);
            dayItem.setInMonth(false);
            boolean isToday =
                    yearMonthNextToday == today.get(Calendar.YEAR) &&
                            monthNextToday == today.get(Calendar.MONTH) &&
                            i == today.get(Calendar.DAY_OF_MONTH);
            dayItem.setToday(isToday);

            days.add(dayItem);
        }

        // Flags every cell, including those outside the month, by its "yyyyMMdd" key. A
        // reservation marks the day booked only when its count equals slotCount * slotSize
        // exactly: with 5 slots of size 2 a count of 10 books the day, while 9 leaves it open.
        for (int i = 0; i < days.size(); i++) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MILLISECOND, 0);

            cal.set(Calendar.YEAR, days.get(i).getYear());
            cal.set(Calendar.MONTH, days.get(i).getMonth() - 1);
            cal.set(Calendar.DAY_OF_MONTH, days.get(i).getDay());

            if(cal == null)
                continue;

            String date = dateFormat.format(cal.getTime());
            if (reservedDate != null && reservedDate.equals(date))
                days.get(i).setMine(true);
            for (int j = 0; j < reservations.size(); j++) {
                // substring(0, 8) requires each reservation date to be at least eight characters
                // long and to start with its yyyyMMdd part.
                String d = reservations.get(j).date.substring(0, 8);

                if (d.equals(date) && reservations.get(j).count == slotCount * slotSize) {
                    days.get(i).setBooked(true);
                }
            }
            for (int j = 0; j < reservedDates.size(); j++) {
                if (reservedDates.get(j).equals(date)) {
                    days.get(i).setClosed(true);
                }
            }
        }
    }

    /**
     * Marks the cell selected and records it as zero-padded "yyyy-MM-dd", so month 3, day 7
     * becomes "-03-07" after the four-digit year.
     */
    private void selectDay(int pos) {
        DayItem dayItem = days.get(pos);
        dayItem.setSelected(true);
        selectedDate = String.format("%04d-%02d-%02d", dayItem.getYear(), dayItem.getMonth(), dayItem.getDay());
    }

    /**
     * Calls the listener unconditionally, so setOnDateClickListener must have been called before
     * any day is selected or rendered as mine.
     */
    private void onDaySelected(int pos) {
        selectDay(pos);
        listener.onDateClicked(selectedDate);
    }

    /**
     * Clears the previous selection flag, then paints the touched view with the mine, today or
     * plain background (mine wins over today) before reporting the date; only this view is
     * repainted, as no notifyDataSetChanged is issued here.
     */
    private void onDayClicked(View v, int pos) {
        clearSelection();

        v.requestFocus();
        v.setBackgroundResource(R.drawable.calendar_date_back);

        DayItem dayItem = days.get(pos);
        if (dayItem.isMine()) {
            v.setBackgroundResource(R.drawable.calendar_myreservation_back);
        }
        else if (dayItem.isToday()) {
            v.setBackgroundResource(R.drawable.calendar_today_back);
        }
        else {
            v.setBackgroundResource(R.drawable.calendar_date_back);
        }

        onDaySelected(pos);
    }

    private void clearSelection() {
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).isSelected())
                days.get(i).setSelected(false);
        }
    }

    /**
     * Public way to switch months: rebuilds the cells, which also clears selectedDate, and asks
     * the grid to redraw.
     */
    public void updateMonth(Calendar calendar) {
        fillDays(calendar);
        notifyDataSetChanged();
    }

    public int getCount() {
        return days.size();
    }

    public Object getItem(int position) {
        return days.get(position);
    }

    /**
     * Every item reports the same id, 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * In-month cells show the day number, with past days in the muted color. Mine overrides with
     * white text on the reservation background, and today uses its own color and background.
     * Booked or closed then recolor the text muted because they are applied last. Binding a mine
     * cell also selects it and fires the listener, on every bind of that cell. Cells outside the
     * month are blanked and get no touch listener. Any error is printed and the view is returned
     * as is.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if(convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_calendar_item, parent, false);

            convertView.clearFocus();

            DayItem dayItem = days.get(position);
            TextView textDate = (TextView)convertView.findViewById(R.id.textDate);
            if (dayItem.isInMonth()) {
                textDate.setText(Integer.toString(dayItem.getDay()));
                if (isPastDate(position)) {
                    textDate.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.order_distance_textcolor));
                } else {
                    textDate.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.calendar_date_color));
                }

                if (dayItem.isMine()) {
                    textDate.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.white));
                    textDate.setBackgroundResource(R.drawable.calendar_myreservation_back);
                    onDaySelected(position);
                }
                else if (dayItem.isToday()) {
                    textDate.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.calendar_today));
                    textDate.setBackgroundResource(R.drawable.calendar_today_back);
                }
                else {
                    textDate.setBackgroundResource(R.drawable.calendar_date_back);
                }

                if (dayItem.isBooked()) {
                    textDate.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.order_distance_textcolor));
                }
                if (dayItem.isClosed()) {
                    textDate.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.order_distance_textcolor));
                }

                textDate.setTag(position);
                textDate.setOnTouchListener(this);
            }
            else {
                textDate.setText("");
                textDate.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Fills the grid immediately from the given calendar, before any reservation setter can run,
     * so data set afterwards shows only after updateMonth.
     */
    public CalendarAdapter2(Context context, Calendar calendar) {
        super();
        this.context = context;
        fillDays(calendar);
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    /**
     * Adds one day in milliseconds, so a day stays selectable up to one day past the parsed
     * instant.
     */
    public void setMaxDate(String date) {
        maxTime = AppUtils.parseDateToMillis(date);
        maxTime += 24 * 60 * 60 * 1000L;
    }

    public void setMinDate(String date) {
        minTime = AppUtils.parseDateToMillis(date);
        minTime -= 24 * 60 * 60;
    }

    public void setSlotSize(int slotSize) {
        this.slotSize = slotSize;
    }

    public void setReservedDate(String date) {
        reservedDate = date;
    }

    public void setReservedDates(ArrayList<String> dates) {
        reservedDates = dates;
    }

    /**
     * Acts on ACTION_DOWN only and always returns false, so the touch is not consumed. Checks run
     * in order: out-of-month cells are ignored silently; booked, closed, past, before-min and
     * after-max days each show a short toast and stop there; only a day clearing all of them
     * reaches onDayClicked. The position comes from the tag set in getView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int pos = (Integer)v.getTag();

                    DayItem item = days.get(pos);
                    if (!item.isInMonth())
                        break;

                    if (item.isBooked()) {
                        Toast.makeText(context, "해당 날짜는 예약이 꽉 차 있습니다. 다른 날짜를 선택하세요!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (item.isClosed()) {
                        Toast.makeText(context, "해당 날짜는 스튜디오 촬영이 불가능 합니다. 다른 날짜를 선택하세요!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (isPastDate(pos)) {
                        Toast.makeText(context, "과거 날짜에는 예약을 할수 없습니다!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (isBeforeMin(pos)) {
                        Toast.makeText(context, "예약 가능 날짜가 아닙니다!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (isAfterMax(pos)) {
                        Toast.makeText(context, "예약 가능 날짜가 아닙니다!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    onDayClicked(v, pos);
                    break;

                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Like the other data setters, stores the list as given without refreshing; it is read on the
     * next fillDays.
     */
    public void setReservations(ArrayList<AppState.Tag> reservations) {
        this.reservations = reservations;
    }
}
