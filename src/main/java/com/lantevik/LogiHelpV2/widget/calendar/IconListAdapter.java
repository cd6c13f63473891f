/*
 * Array adapter for strings that inflates list_item for each row, then sets the row's text, an
 * optional background resource and an icon taken from icons at the same position. The second
 * constructor adds the background id, and -1 means no background. textViewResourceId is passed
 * only to the superclass; getView inflates list_item itself.
 */
package com.lantevik.LogiHelpV2.widget.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;

import java.util.ArrayList;

public class IconListAdapter extends ArrayAdapter<String> {
    /**
     * Parallel to the strings; when non-null it needs an entry for every position, or get throws.
     */
    ArrayList<Integer> icons = new ArrayList<>();
    int    layout_id    = -1;

    public IconListAdapter(Context context, int textViewResourceId, String[] objects, ArrayList<Integer> icons) {
        super(context, textViewResourceId, objects);
        this.icons = icons;
    }

    public IconListAdapter(Context context, int textViewResourceId, String[] objects, ArrayList<Integer> icons, int layout_id) {
        super(context, textViewResourceId, objects);
        this.icons     = icons;
        this.layout_id = layout_id;
    }
	   
    // 리스트 한줄에 해당되는 뷰를 얻는 메서드, ListView가 처음 보여질때, 그리고 사용자가 스크롤할때 호출됨
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        } else {
            view = convertView;
        }

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.llItem);
        final TextView text = (TextView) view.findViewById(R.id.tvItem);
        final ImageView icon = (ImageView) view.findViewById(R.id.ivItem);

        // 현재 위치(position)에 해당되는 아이템을 얻어온다.
        String item = getItem(position);

        text.setText(item);

        // Without a layout_id, a recycled row keeps whatever background it already had.
        if (layout_id != -1) {
            layout.setBackgroundResource(layout_id);
        }
        if (icons != null){
            icon.setBackgroundResource(icons.get(position));
        }

        return view;
    }
}
