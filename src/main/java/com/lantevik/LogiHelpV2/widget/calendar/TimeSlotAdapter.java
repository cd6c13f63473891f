/*
 * Renders a list of time strings as selectable cells, greying out any that appear in reservedTimes
 * and highlighting the one equal to selectedTime. A touch on a free slot notifies the
 * OnTimeSelectListener, stores the slot as selected and redraws so the highlight moves. A touch on
 * a reserved slot only shows a toast. times must be non-null and the listener set before the first
 * touch.
 */
package com.lantevik.LogiHelpV2.widget.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.support.AppState;

import java.util.ArrayList;

public class TimeSlotAdapter extends BaseAdapter implements View.OnTouchListener {
    public interface OnTimeSelectListener {
        void onTimeSelected(String time);
    }

    private Context context;
    private ArrayList<String> times;
    private OnTimeSelectListener listener;
    private String selectedTime;
    private ArrayList<String> reservedTimes = new ArrayList<>();

    public int getCount() {
        return times.size();
    }

    public Object getItem(int pos) {
        return times.get(pos);
    }

    public long getItemId(int pos) {
        return 0;
    }

    /**
     * Passes the raw time string, not the displayed label with its suffix.
     */
    private void notifyTimeSelected(int pos) {
        listener.onTimeSelected(times.get(pos));
    }

    /**
     * The listener is told first; then selectedTime is updated and notifyDataSetChanged repaints
     * every cell against the new value.
     */
    private void onTimeClicked(View v, int pos) {
        notifyTimeSelected(pos);
        selectedTime = times.get(pos);
        notifyDataSetChanged();
    }

    /**
     * Each bind labels the cell with the time plus a fixed suffix and stores the position as the
     * tag onTouch reads. It then picks one of four looks: a reserved slot that is also selected
     * keeps the selected background but the muted text color; a free selected slot gets white
     * text; other slots use the reserved or normal background. Errors are printed and the view is
     * returned as is.
     */
    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        try {
            if(v == null)
                v = LayoutInflater.from(context).inflate(R.layout.grid_time_item, parent, false);

            TextView textTime = (TextView) v.findViewById(R.id.textTime);

            String str = times.get(pos);
            textTime.setText(str + "시");
            textTime.setTag(pos);
            textTime.setOnTouchListener(this);

            boolean disabled = false;
            for (String t : reservedTimes) {
                if (str.equals(t))
                    disabled = true;
            }

            if (disabled) {
                if (selectedTime != null && str.equals(selectedTime)) {
                    textTime.setBackgroundResource(R.drawable.photo_reservation_time_back_s);
                    textTime.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.sign_line2));
                }
                else {
                    textTime.setBackgroundResource(R.drawable.photo_reservation_time_back_in);
                    textTime.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.sign_line2));
                }
            }
            else {
                if (selectedTime != null && str.equals(selectedTime)) {
                    textTime.setBackgroundResource(R.drawable.photo_reservation_time_back_s);
                    textTime.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.white));
                }
                else {
                    textTime.setBackgroundResource(R.drawable.photo_reservation_time_back_n);
                    textTime.setTextColor(ContextCompat.getColor(AppState.appContext, R.color.sign_line1));
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return v;
    }

    public TimeSlotAdapter(Context context, ArrayList<String> times, String selectedTime) {
        super();
        this.context = context;
        this.times = times;
        this.selectedTime = selectedTime;
    }

    public void setSelectedTime(String time) {
        selectedTime = time;
        notifyDataSetChanged();
    }

    /**
     * Unlike setSelectedTime, does not call notifyDataSetChanged, so cells change only on the next
     * redraw; entries are matched by equals against each time string.
     */
    public void setReservedTimes(ArrayList<String> times) {
        reservedTimes = times;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener l) {
        listener = l;
    }

    /**
     * Reacts to ACTION_DOWN only and returns false so the event is not consumed; it repeats the
     * reserved check from getView, so a muted slot cannot be selected.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int pos = (Integer)v.getTag();

                    boolean disabled = false;
                    for (String t : reservedTimes) {
                        if (times.get(pos).equals(t))
                            disabled = true;
                    }
                    if (disabled) {
                        Toast.makeText(context, "해당 시간은 예약이 꽉 차 있습니다. 다른 시간를 선택하세요!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    onTimeClicked(v, pos);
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
}
