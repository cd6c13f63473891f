/*
 * Holder screen for the order tab: it inflates the fragment_order_main layout with no setup of its
 * own and reports FragmentRegistry.orderTab as its screen info.
 */
package com.lantevik.LogiHelpV2.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.BaseFragment;
import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;
import com.lantevik.LogiHelpV2.support.FragmentRegistry;

public class OrderMainFragment extends BaseFragment {
    private static final FragmentInfo screenType = FragmentRegistry.orderTab;

	@Override
	public FragmentInfo getFragmentInfo() {
	    return screenType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_order_main, container, false);

		return view;
	}
}
