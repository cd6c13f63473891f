/*
 * Interface fields are implicitly public static final. Each entry is therefore a single
 * FragmentInfo, created when the interface is initialized, that pairs a string tag with the
 * fragment class for one tab.
 */
package com.lantevik.LogiHelpV2.support;

import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;
import com.lantevik.LogiHelpV2.app.fragment.ShuttleFragment;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.order.NearRiderFragment;
import com.lantevik.LogiHelpV2.order.OrderListFragment;
import com.lantevik.LogiHelpV2.order.OrderMainFragment;

public interface FragmentRegistry {
	FragmentInfo shuttleTab = new FragmentInfo("Shuttle", ShuttleFragment.class);
	FragmentInfo orderlistTab = new FragmentInfo("Orderlist", OrderListFragment.class);
	FragmentInfo orderTab = new FragmentInfo("Order", OrderMainFragment.class);
	FragmentInfo topContentsTab = new FragmentInfo("TopContents", TopFragment.class);
	FragmentInfo nearRiderTab = new FragmentInfo("NearRider", NearRiderFragment.class);
}
