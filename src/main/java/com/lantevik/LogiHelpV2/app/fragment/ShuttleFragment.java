/*
 * Shows a list of shuttles, keeping only those within the rider's view range. The adapter reads
 * the same shuttles list that setShuttles refills, so changes take effect through
 * notifyDataSetChanged. Tapping a row opens MapActivity with that shuttle.
 */
package com.lantevik.LogiHelpV2.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.MapActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.FragmentRegistry;
import com.lantevik.LogiHelpV2.widget.calendar.ShuttleListAdapter;

import java.util.ArrayList;

import app.codec.AppLog;
import app.codec.ParamMap;

public class ShuttleFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView emptyText;
	private ShuttleListAdapter adapter;
	/**
	 * Shared with the adapter, so it is refilled in place rather than replaced.
	 */
	ArrayList<ParamMap> shuttles = new ArrayList<ParamMap>();
	private static final FragmentInfo INFO = FragmentRegistry.shuttleTab;

	@Override
	public FragmentInfo getFragmentInfo() {
		return INFO;
	}

	/**
	 * Needs onCreateView to have run first; until then emptyText and adapter are null, and the
	 * exception is only logged.
	 */
	public void setShuttles(ArrayList<ParamMap> data) {
		try{
			shuttles.clear();
			if (data != null && data.size() > 0) {
				int NearRiderViewRange = HelpManager.getInstance().getRiderInfo().getInt("LoginViewRange");
				for (ParamMap param : data) {
					// With a range of 500, a distance of 500 is kept and 600 is skipped.
					if (param.getInt("ShuttleDistance") > NearRiderViewRange)
						continue;
					shuttles.add(param);
				}
			}
			// Null or empty input, or every item filtered out, leaves the list empty and shows the
			// empty text.
			if (shuttles.size() > 0)
				emptyText.setVisibility(View.GONE);
			else
				emptyText.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			AppLog.logException(e);
		}
	}
	
	public void styleEmptyText(){
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shuttle, container, false);
		emptyText = (TextView) v.findViewById(R.id.textNoShuttle);
		listView = (ListView) v.findViewById(R.id.listShuttle);
		adapter = new ShuttleListAdapter(getActivity(), R.layout.list_shuttle_item, shuttles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A capital value of 1 selects the cyclebus wording for the empty text.
		if(HelpManager.getInstance().getCapital()==1)
			emptyText.setText(getString(R.string.shuttle_no_data_cyclebus));
		else
			emptyText.setText(getString(R.string.shuttle_no_data));
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		try {
			// pos indexes the filtered list, which is the same list the adapter shows.
			ParamMap shuttle = shuttles.get(pos);
			Intent intent = new Intent(getActivity(),MapActivity.class);	
			intent.putExtra("CDATA",shuttle);
			startActivity(intent);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

}
