package com.lantevik.LogiHelpV2.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;

public class WorkInfoFragment extends OrderFragment {
    	private TextView startDateText, costumeText, callTypeText;
    
    /**
     * The text views exist only after onCreateView. Calling this earlier throws a
     * NullPointerException.
     */
    public void setWorkInfo(String workingDate, String costume, String callType){
        startDateText.setText(workingDate);
        costumeText.setText(costume);
        callTypeText.setText(callType);
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_work_info,viewGroup,false);
	startDateText = (TextView)rootView.findViewById(R.id.tvStartWorkingdate);
	costumeText = (TextView)rootView.findViewById(R.id.tvCostume);
	callTypeText = (TextView)rootView.findViewById(R.id.tvCallType);
        return rootView;
    }
    @Override
    public void onViewReady() {

    }

    @Override
    public FragmentInfo getListener() {
        return null;
    }
}
