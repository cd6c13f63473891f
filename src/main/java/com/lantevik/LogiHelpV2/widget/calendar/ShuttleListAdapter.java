/*
 * Binds each shuttle record, a ParamMap keyed by strings such as "ShuttleType" and
 * "ShuttleDistance", into a recycled list_shuttle_item row. getView colours the row by shuttle
 * type, fills the number, distance, boarding and seat texts, and builds an age label for the last
 * position. It then picks the caption, the simulation notice and the expired overlay, and hands
 * the whole map to ShuttleView. showOnlyChild is the helper that switches which child of the
 * bottom padding group is shown. Every bind also reads the rider's view range from HelpManager's
 * shared rider info to decide whether the row counts as expired.
 */
package com.lantevik.LogiHelpV2.widget.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.StationKeys;
import com.lantevik.LogiHelpV2.support.StationRole;
import com.lantevik.LogiHelpV2.support.AppState.CarType;
import com.lantevik.LogiHelpV2.widget.ShuttleView;

import java.util.List;

public class ShuttleListAdapter extends ArrayAdapter<ParamMap>
{
    public ShuttleListAdapter(Context context, int resource, List<ParamMap> objects)
    {
        super(context, resource, objects);
    }

    /**
     * Makes the child at index child visible and hides every other child, so a group can act as a
     * switch between alternatives; an index outside the child range hides all of them. A failure
     * is logged rather than thrown.
     */
    private void showOnlyChild(ViewGroup panel, int child)
    {
        try
        {
            for (int i = 0; i < panel.getChildCount(); i++)
            {
                View v = panel.getChildAt(i);
                if (child == i)
                    v.setVisibility(View.VISIBLE);
                else
                    v.setVisibility(View.GONE);
            }
        } catch (Exception ignore)
        {
            AppLog.logException(ignore);
        }
    }

    /**
     * Rows are recycled, so the branches below set both states of each visibility, colour and
     * image they touch; a branch that set only one state would leave the previous shuttle's look
     * on the reused row. Any exception is logged, and the view is returned as far as it got bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        try
        {
            if (v == null)
            {
                LayoutInflater vi = LayoutInflater.from(getContext());
                // Inflating without a parent means layout parameters declared on the layout's root
                // element are not applied.
                v = vi.inflate(R.layout.list_shuttle_item, null);
            }

            ParamMap shuttle = getItem(position);
            // 1: main line, 2: maneuver, 3: support
            int type = shuttle.getInt("ShuttleType");

            View lyLeft = v.findViewById(R.id.lyLeft);
            View lyShuttleTop = v.findViewById(R.id.lyShuttleTop);
            TextView textNumber = (TextView) v.findViewById(R.id.textNumber);
            ImageView imageType = (ImageView) v.findViewById(R.id.imageType);
            View viewBorder = v.findViewById(R.id.viewBorder);
            TextView textType = (TextView) v.findViewById(R.id.textType);
            TextView textDistance = (TextView) v.findViewById(R.id.textDistance);
            TextView textBoardingCount = (TextView) v.findViewById(R.id.textBoardingCount);
            View lyCountSeats = v.findViewById(R.id.lyCountSeats);
            TextView textPassengerSeats = (TextView) v.findViewById(R.id.textPassengerSeats);

            // The type picks the colour set for the left strip, number badge, car icon, border and
            // seat counter; only types 1, 2 and 3 change these resources.
            if (type == 1)
            {
                lyLeft.setBackgroundResource(R.color.lsi_route_type);
                textNumber.setBackgroundResource(R.drawable.main_line_back);
                imageType.setImageResource(R.drawable.main_line_car_icon);
                viewBorder.setBackgroundResource(R.color.lsi_route_border);
                lyCountSeats.setBackgroundResource(R.color.lsi_route_border);
            } else if (type == 2)
            {
                lyLeft.setBackgroundResource(R.color.lsi_maneuver_type);
                textNumber.setBackgroundResource(R.drawable.main_active_back);
                imageType.setImageResource(R.drawable.main_active_car_icon);
                viewBorder.setBackgroundResource(R.color.lsi_maneuver_border);
                lyCountSeats.setBackgroundResource(R.color.lsi_maneuver_border);
            } else if (type == 3)
            {
                lyLeft.setBackgroundResource(R.color.lsi_support_type);
                textNumber.setBackgroundResource(R.drawable.main_support_back);
                imageType.setImageResource(R.drawable.main_support_car_icon);
                viewBorder.setBackgroundResource(R.color.lsi_support_border);
                lyCountSeats.setBackgroundResource(R.color.lsi_support_border);
            }

            textType.setText(CarType.typeName(type));
            textNumber.setText(shuttle.getString("ShuttleNumber"));
            textDistance.setText(GeoUtils.formatMeters(shuttle.getInt("ShuttleDistance")));
            textBoardingCount.setText(Integer.toString(shuttle.getInt("ShuttleBoardingCount")));
            textPassengerSeats.setText(Integer.toString(shuttle.getInt("ShuttlePassengerSeats")));

            String shuttleCaption = shuttle.getString("ShuttleCaption");

            ImageView imageRouteCaption = (ImageView) v.findViewById(R.id.imageRouteCaption);
            TextView textRouteCaption = (TextView) v.findViewById(R.id.textRouteCaption);
            TextView textUpdateTime = (TextView) v.findViewById(R.id.textUpdateTime);

            ImageView imageFull = (ImageView) v.findViewById(R.id.imageFull);
            ImageView imageLine = (ImageView) v.findViewById(R.id.imageLine);


            long updateTime = System.currentTimeMillis();

            StringBuffer sb = new StringBuffer();

            // The age adds the absolute gap between now and ShuttleUpdateTime to ShuttleElaspedSec
            // converted to milliseconds; for a position updated 30 s ago with ShuttleElaspedSec
            // 45, diff is 75000 ms. The same diff later decides the expired state.
            long diff = Math.abs(updateTime - shuttle.getLong("ShuttleUpdateTime")) + shuttle.getInt("ShuttleElaspedSec") * 1000;

            if (diff >= 0)
            {
                // Whole seconds are split into minutes and remainder: 75000 ms gives sec 75, then
                // min 1 and sec 15, so the label reads "1분 15초 전 위치"; below one minute only the
                // seconds form is used.
                int sec = (int) (diff / 1000);
                int min = sec / 60;
                sec = sec - (min * 60);

                if (min == 0)
                    sb.append(String.format("%d초 전", sec));
                else
                    sb.append(String.format("%d분 %d초 전", min, sec));

                sb.append(" 위치");

                textUpdateTime.setText(sb.toString());
                textUpdateTime.setVisibility(View.VISIBLE);
            } else
            {
                textUpdateTime.setVisibility(View.GONE);
            }

            // Main-line shuttles (type 1) show the route name with an up-line or down-line
            // direction image; other types show ShuttleCaption, or empty text, with an info icon
            // and the direction image hidden. A full shuttle swaps the leading icon for the full
            // icon in both cases.
            if (type == 1)
            {
                if (shuttle.getBoolean("ShuttleIsFull"))
                    imageRouteCaption.setImageResource(R.drawable.main_full_icon_02);
                else
                    imageRouteCaption.setImageResource(R.drawable.main_arrow_icon);

                textRouteCaption.setText(shuttle.getString("ShuttleRouteName"));

                imageLine.setVisibility(View.VISIBLE);
                imageLine.setImageResource(shuttle.getBoolean("ShuttleIsUpLine") ? R.drawable.main_up_direction_icon : R.drawable.main_down_direction_icon);
            } else
            {
                if (shuttle.getBoolean("ShuttleIsFull"))
                    imageRouteCaption.setImageResource(R.drawable.main_full_icon_02);
                else
                    imageRouteCaption.setImageResource(R.drawable.main_info_black_icon);

                if (shuttleCaption != null && shuttleCaption.length() > 0)
                    textRouteCaption.setText(shuttleCaption);
                else
                    textRouteCaption.setText("");

                imageLine.setVisibility(View.GONE);
            }

            // The full state applies the highlighted top background, shows the full badge and sets
            // white caption text; the other state restores all three, which recycled rows need.
            if (shuttle.getBoolean("ShuttleIsFull"))
            {
                lyShuttleTop.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shuttle_full_top_bg));
                imageFull.setVisibility(View.VISIBLE);
                textRouteCaption.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else
            {
                lyShuttleTop.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                imageFull.setVisibility(View.GONE);
                textRouteCaption.setTextColor(ContextCompat.getColor(getContext(), R.color.lsi_caption_text));
            }

            ShuttleView shuttleView = (ShuttleView) v.findViewById(R.id.shuttleView);

            ViewGroup shuttleViewPaddingBottom = (ViewGroup) v.findViewById(R.id.shuttleViewPaddingBottom);

            TextView textCaption = (TextView) v.findViewById(R.id.textCaption);

            // The bottom caption bar appears only for a main-line shuttle with a non-empty
            // ShuttleCaption; then the top padding is hidden and the bottom padding group shows
            // child 0. Otherwise the bar is hidden, the top padding shown and child 1 used. In
            // both branches a simulated shuttle shows child 2 instead, whose text includes
            // ShuttleSimulationDate.
            if (type == 1 && shuttleCaption != null && shuttleCaption.length() > 0)
            {

                View lyShuttleBottom = v.findViewById(R.id.lyShuttleBottom);
                lyShuttleBottom.setVisibility(View.VISIBLE);

                textCaption.setText(shuttleCaption);

                View shuttleViewPaddingTop = v.findViewById(R.id.shuttleViewPaddingTop);
                shuttleViewPaddingTop.setVisibility(View.GONE);

                if (shuttle.getBoolean("ShuttleIsSimulation"))
                {
                    showOnlyChild(shuttleViewPaddingBottom, 2);

                    // textSimulation is looked up inside the padding group, in the child that
                    // index 2 has just made visible.
                    TextView textSimulation = (TextView) shuttleViewPaddingBottom.findViewById(R.id.textSimulation);

                    textSimulation.setText(GeoUtils.join(" ", "※현재", shuttle.getString("ShuttleSimulationDate"), "데이터 시뮬레이션중..."));
                } else
                {
                    showOnlyChild(shuttleViewPaddingBottom, 0);
                }

            } else
            {
                View lyShuttleBottom = v.findViewById(R.id.lyShuttleBottom);
                lyShuttleBottom.setVisibility(View.GONE);

                View shuttleViewPaddingTop = v.findViewById(R.id.shuttleViewPaddingTop);
                shuttleViewPaddingTop.setVisibility(View.VISIBLE);

                if (shuttle.getBoolean("ShuttleIsSimulation"))
                {
                    showOnlyChild(shuttleViewPaddingBottom, 2);

                    TextView textSimulation = (TextView) shuttleViewPaddingBottom.findViewById(R.id.textSimulation);
                    textSimulation.setText(GeoUtils.join(" ", "※현재", shuttle.getString("ShuttleSimulationDate"), "데이터 시뮬레이션중..."));

                } else
                {
                    showOnlyChild(shuttleViewPaddingBottom, 1);
                }
            }

            // ShuttleView receives the whole map and reads its own keys from it.
            shuttleView.setShuttle(shuttle);

            int shuttleType = shuttle.getInt("ShuttleType");

            // 왕복 출발지
            String fromName = "";
            if (shuttleType == 1)
                fromName = shuttle.getString(StationKeys.getNameKey(StationRole.Start));

            if (shuttleType == 1)
                fromName = shuttle.getString(StationKeys.getNameKey(StationRole.Dest));
            else
                fromName = shuttle.getString(StationKeys.getNameKey(StationRole.Near));

            HelpManager helpManager = HelpManager.getInstance();
            ParamMap riderInfo = helpManager.getRiderInfo();

            // LoginViewRange is compared directly with ShuttleDistance, so both must be in the
            // same unit.
            int RiderViewRange = riderInfo.getInt("LoginViewRange");

            int dis = shuttle.getInt("ShuttleDistance");

            // A row counts as current only when the shuttle lies within the rider's view range and
            // its position is under one minute old; otherwise the expired overlay is shown, and
            // the caption takes the time-out colour only once the age reaches one minute. Example:
            // distance 800, range 1000, diff 75000 ms gives expired with the time-out colour;
            // distance 1200, diff 20000 ms gives expired with the normal colour.
            if ((dis <= RiderViewRange) && diff < 1000 * 60)
            {
                textCaption.setTextColor(ContextCompat.getColor(getContext(), R.color.lsi_caption_text));
                v.findViewById(R.id.viewExpired).setVisibility(View.GONE);
            } else
            {
                if (diff >= 1000 * 60)
                    textCaption.setTextColor(ContextCompat.getColor(getContext(), R.color.lsi_caption_time_out_text));
                else
                    textCaption.setTextColor(ContextCompat.getColor(getContext(), R.color.lsi_caption_text));

                v.findViewById(R.id.viewExpired).setVisibility(View.VISIBLE);
            }

        } catch (Exception e)
        {
            AppLog.logException(e);
        }
        return v;
    }
}
