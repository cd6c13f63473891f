/*
 * Lists stations as radio-style rows in the studio_list_item layout, marking every station whose
 * id equals the selected id given at construction. getCount and getView both read the list passed
 * to the constructor, so rows follow that list's size and order.
 */
package com.lantevik.LogiHelpV2.widget.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.support.AppState.Station;

import java.util.ArrayList;

public class StudioListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<Station> studios;
	/**
	 * Id of the checked station; nothing in this class changes it after construction.
	 */
	private int selectedId;
    
    public StudioListAdapter(Context context, ArrayList<Station> studios, int selectedId)
	{
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		this.studios = studios;
		this.selectedId = selectedId;
	}

	@Override
	public int getCount() {
		return studios.size();
	}

	/**
	 * Items are not exposed through getItem or getItemId; getView reads stations straight from the
	 * list instead.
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
        
		if(convertView == null)
			convertView = inflater.inflate(R.layout.studio_list_item, parent, false);
		
		TextView txtStudioName = (TextView)convertView.findViewById(R.id.txtStudioName);
		ArrayList<Station> studios = this.studios;
		Station studio = studios.get(position);
		
		// Selection is matched by station id, not by position, and both radio images are set
		// explicitly because the row may be recycled from a selected one.
		if(studio.id == this.selectedId)	// selected
			txtStudioName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_radio_bt_s, 0, 0, 0);		
		else
			txtStudioName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_radio_bt_n, 0, 0, 0);  // default image		
		
		txtStudioName.setText(studio.name);
	
		return convertView;
	}
}
