package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuPreOrder;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;

import host.RiderPhone;

import org.junit.Test;

/** Rule: the server refuses a wait on an order that is not the rider's (an open reservation seen from 예약 오더). */
public class WaitOnAnotherOrderTest extends OrdersFlow {
	@Test
	public void refusesTheWait() {
		RiderPhone phone = atMain();
		ActivityMenuPreOrder screen = drawer(phone, R.id.llPreOrder, ActivityMenuPreOrder.class);
		ActivityDetailOrder detail = detail(phone, (ListView) screen.findViewById(R.id.listViewPreOrder), "7003");

		phone.tap(R.id.llWaitBtn);
		await(phone, "대기를 시작하시겠습니까?");
		phone.tap(R.id.btnOk);
		await(phone, "다른 기사에게 배정된 오더입니다.");
		assertEquals(View.GONE, detail.findViewById(R.id.llWait).getVisibility());
		assertFalse(phone.screenText().contains("대기 중"));
	}
}
