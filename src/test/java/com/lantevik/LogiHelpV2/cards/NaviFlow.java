package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.maps.AuthService;
import app.maps.SdkConfig;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDriving;
import com.lantevik.LogiHelpV2.menu.TodayWorkFragment;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;

import host.RiderPhone;

/** Route guidance: the order in progress opened from the drawer (운행 내역), the T map sign-in on this server. */
public abstract class NaviFlow extends CardsFlow {
	@Override
	protected String seed() {
		return "server/cards-navi-seed.sql";
	}

	/** The rider's order 7401 on the detail screen; the T map sign-in (the asset's restUrl) points at this server. */
	protected RiderPhone atOrder() {
		RiderPhone phone = rider("01024240001", "dev-navi");
		SdkConfig.initConfig(phone.app);
		AuthService.setBaseUrl("http://127.0.0.1:" + server.httpPort());
		Activity driving = menu(phone, R.id.llDriving, ActivityMenuDriving.class);
		phone.tap(R.id.btnDrivingComplete);
		phone.tap(R.id.btnDrivingNow);
		ListView list = null;
		for (Fragment f : ((ActivityMenuDriving) driving).getSupportFragmentManager().getFragments())
			if (f instanceof TodayWorkFragment && list == null) list = f.getView().findViewById(R.id.lvOrderList);
		ListView orders = list;
		waitFor(phone, () -> orders.getChildCount() > 0);
		View row = orders.getChildAt(0);
		assertTrue(((TextView) row.findViewById(R.id.txtTNo)).getText().toString().equals("7401"));
		row.findViewById(R.id.btnViewDetailOrder).performClick();
		assertTrue(phone.follow(8000, ActivityDetailOrder.class) instanceof ActivityDetailOrder);
		waitFor(phone, () -> phone.screenText().contains("삼성동 도착빌딩"));
		phone.follow(1000, null);
		return phone;
	}
}
