package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.WorkingCheckActivity;
import com.lantevik.LogiHelpV2.menu.ActivityMenuNotice;

import host.RiderPhone;

import org.junit.Test;

/**
 * Job 19: a poll in a slot (20011) answered (20006) and kept by the store, then a plain notice read with its 확인; the
 * office's messages in a slot (70002): the first (turn orders on, about order 8301) acknowledged (20003) brings the next,
 * whose action opens the check-in.
 */
public class SlotNoticeTest extends OfferFlow {
	@Test
	public void pollIsAnsweredAndMessagesAcknowledged() throws Exception {
		RiderPhone phone = atMain("01023000001", "dev-23-1");
		assertTrue(waitFor(phone, 25000, shown(2, 2)));
		String poll = phone.screenText();
		assertTrue(poll, poll.contains("헬멧 설문") && poll.contains("헬멧을 늘 쓰십니까?") && poll.contains("가끔 쓴다"));
		assertFalse(panel(2, 2).findViewById(R.id.rdoPoll4).isShown());
		panel(2, 2).findViewById(R.id.rdoPoll2).performClick();
		((EditText) panel(2, 2).findViewById(R.id.edtPollEtc)).setText("여름에는 가끔");
		panel(2, 2).findViewById(R.id.btnPollNoticeContent).performClick();
		assertTrue(waitFor(phone, 5000, stored("SELECT answer FROM slot_notice_answer WHERE company = 23 AND rno = 1", 1)));
		assertEquals("여름에는 가끔", query("SELECT etc FROM slot_notice_answer WHERE company = 23 AND rno = 1"));
		// The plain notice follows; its 확인 reads it (answer 0), as a tap on the notice does, and opens the notice list.
		TextView title = (TextView) panel(2, 2).findViewById(R.id.txtNormalNoticeTitle);
		assertTrue(waitFor(phone, 5000, () -> panel(2, 2).findViewById(R.id.llNoticeNormal).isShown() && title.getText().toString().equals("주차 안내")));
		panel(2, 2).findViewById(R.id.btnNormalNoticeContent).performClick();
		assertTrue(waitFor(phone, 5000, stored("SELECT COUNT(*) FROM slot_notice_answer a JOIN slot_notice n ON n.id = a.notice_id"
				+ " WHERE n.title = '주차 안내' AND a.rno = 1 AND a.answer = 0", 1L)));
		assertTrue(phone.follow(5000, ActivityMenuNotice.class) instanceof ActivityMenuNotice);
		phone.top().onBackPressed();
		assertTrue(phone.follow(5000, MainActivity.class) instanceof MainActivity);

		TextView message = (TextView) panel(0, 0).findViewById(R.id.txtNormalText);
		assertTrue(waitFor(phone, 15000, () -> shown(0, 0).getAsBoolean() && message.getText().toString().equals("콜 수신을 다시 켜 주세요.")));
		assertEquals("8301", ((TextView) panel(0, 0).findViewById(R.id.txtOrderNumber)).getText().toString());
		panel(0, 0).findViewById(R.id.btnNormalText).performClick();
		assertTrue(waitFor(phone, 5000, () -> message.getText().toString().equals("출근 확인을 해 주세요.")));
		assertEquals(8301, query("SELECT tno FROM slot_message WHERE company = 23 AND acked_at IS NOT NULL"));
		panel(0, 0).findViewById(R.id.btnNormalText).performClick();
		assertTrue(phone.follow(5000, WorkingCheckActivity.class) instanceof WorkingCheckActivity);
	}

	/** The rider picks a choice of the poll, then changes to the written answer (기타): the written answer is kept. */
	@Test
	public void pollAnswerChangedToTheWrittenOne() throws Exception {
		RiderPhone phone = atMain("01023000001", "dev-23-1");
		assertTrue(waitFor(phone, 25000, shown(2, 2)));
		panel(2, 2).findViewById(R.id.rdoPoll2).performClick();
		panel(2, 2).findViewById(R.id.rdoPoll5).performClick();
		((EditText) panel(2, 2).findViewById(R.id.edtPollEtc)).setText("비 올 때만");
		panel(2, 2).findViewById(R.id.btnPollNoticeContent).performClick();
		assertTrue(waitFor(phone, 5000, stored("SELECT answer FROM slot_notice_answer WHERE company = 23 AND rno = 1", 4)));
		assertEquals("비 올 때만", query("SELECT etc FROM slot_notice_answer WHERE company = 23 AND rno = 1"));
	}
}
