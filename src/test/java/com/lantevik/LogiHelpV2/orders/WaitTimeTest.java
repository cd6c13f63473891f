package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDriving;

import host.RiderPhone;

import org.junit.Test;

/** Job 14: the wait at pickup is started, ended, started again and closed with manual minutes; the store keeps them. */
public class WaitTimeTest extends OrdersFlow {
	@Test
	public void startsEndsAndKeepsTheWait() {
		RiderPhone phone = atMain();
		detailFromDriving(phone, "7001");

		phone.tap(R.id.llWaitBtn);
		await(phone, "대기를 시작하시겠습니까?");
		phone.tap(R.id.btnOk);
		await(phone, "대기 중");
		phone.follow(2200, null);
		assertTrue(phone.screenText(), phone.screenText().matches("(?s).*\n[1-4]초\n대기 중\n.*"));

		phone.tap(R.id.imageWaitStartEnd);
		await(phone, "대기를 종료 하시겠습니까?");
		phone.tap(R.id.btnOk);
		await(phone, "대기 완료");

		// Started again, then the order is completed with 15 minutes chosen as the wait.
		phone.tap(R.id.llWaitBtn);
		await(phone, "이전 상태를 초기화 하고 다시 대기를 시작하시겠습니까?");
		phone.tap(R.id.btnOk);
		await(phone, "대기 중");
		phone.tap(R.id.llComplete);
		await(phone, "대기 시간 설정");
		phone.tap(R.id.radio3);
		phone.tap(R.id.btnOk);
		ActivityMenuDriving driving = (ActivityMenuDriving) phone.follow(8000, ActivityMenuDriving.class);

		// The completed order, opened again from 운행완료, shows the stored wait.
		detail(phone, tab(phone, driving, 1), "7001");
		await(phone, "대기 완료");
		assertTrue(phone.screenText(), phone.screenText().contains("15분 0초\n대기 완료"));
	}
}
