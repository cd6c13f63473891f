/*
 * Displays either a plain notice or a poll in one layout and reports the user's response through
 * HelpManager with code 20006. showNotice stores the notice id and chooses the section from nType,
 * filling the title, date, text and up to four labelled choices. One click listener serves the
 * plain section, its button and the poll button. It builds a Bundle with the slot, notice id,
 * answer index and free text, and opens ActivityMenuNotice only for the plain section. Two
 * listeners stop option 5 and the group's other choices from being checked together.
 */
package com.lantevik.LogiHelpV2.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.menu.ActivityMenuNotice;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

public class NoticeFragment extends OrderFragment {
	// View 들
	LinearLayout normalLayout;
	LinearLayout pollLayout;
	TextView normalTitle;
	TextView normalDate;
	TextView normalContent;
	Button normalButton;
	TextView pollTitle;
	TextView pollDate;
	TextView pollContent;
	RadioGroup pollGroup;
	RadioButton option1;
	RadioButton option2;
	RadioButton option3;
	RadioButton option4;
	RadioButton option5;
	EditText etcText;
	Button pollButton;

	LinearLayout etcLayout;


	// 옵션
	int noticeId;

	/**
	 * A tap on the plain notice or its 확인 sends answer 0 with empty text and then opens the notice list. A
	 * poll reply sends the chosen index.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			if (v.getId() == normalLayout.getId() || v.getId() == normalButton.getId()) {
				b.putInt("nSlot", getSlot());
				b.putInt("nNoticeID", noticeId);
				b.putInt("nPollAnswer", 0);
				b.putString("strEtc", "");
			} else if (v.getId() == pollButton.getId()) {
				// option5 is tested first, so once it is ticked it wins over whatever id the group
				// reports. Options 1 to 5 map to answers 0 to 4.
				int id = pollGroup.getCheckedRadioButtonId();
				int nPollAnswer = -1;
				if(option5.isChecked()) {
					nPollAnswer = 4;
				} else if (id == option1.getId()) {
					nPollAnswer = 0;
				} else if (id == option2.getId()) {
					nPollAnswer = 1;
				} else if (id == option3.getId()) {
					nPollAnswer = 2;
				} else if (id == option4.getId()) {
					nPollAnswer = 3;
				}
				// With no choice the answer stays -1, a dialog asks the user to pick one, and
				// nothing is sent.
				if(nPollAnswer == -1) {
					DialogUtils.showSimpleDialog(getContext(),getString(R.string.ok),
							getString(R.string.select_notice),
							true, false, null, null);
					return;
				}
				String strEtc = etcText.getText().toString();
				// Answer 4 is the free-text choice, so it needs non-empty text; other answers send
				// whatever is in the box, even an empty string.
				if(nPollAnswer == 4 && strEtc.isEmpty()) {
					DialogUtils.showSimpleDialog(getContext(),getString(R.string.ok),
							getString(R.string.write_your_opinion),
							true, false, null, null);
					return;
				}
				b.putInt("nSlot", getSlot());
				b.putInt("nNoticeID", noticeId);
				b.putInt("nPollAnswer", nPollAnswer);
				b.putString("strEtc", strEtc);
			}
			// The same code 20006 serves both sections; the plain path always sends answer 0 with
			// empty text.
			HelpManager.getInstance().notifyHandlers(20006, b);
			// Only the plain path opens the notice list, and only after the answer has been sent.
			if (v.getId() == normalLayout.getId() || v.getId() == normalButton.getId()) {
				Intent intent = new Intent(getActivity(), ActivityMenuNotice.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Any nType above 0 is treated as a poll, and 0 or below as a plain notice. This writes to the
	 * views directly, so onCreateView must have run first.
	 */
	public void showNotice(AppState.OrderNotice noticeData) {
		this.noticeId = noticeData.nID;

		if (noticeData.nType > 0) {
			// 설문
			normalLayout.setVisibility(View.GONE);
			pollLayout.setVisibility(View.VISIBLE);
			pollTitle.setText(noticeData.strTitle);
			pollDate.setText(noticeData.dtLog);
			pollContent.setText(noticeData.strText);
			// A leading space pads each label. A choice is hidden when its text is empty, so
			// strChoice1 to strChoice4 must be non-null because isEmpty is called on each.
			option1.setText(" " + noticeData.strChoice1);
			option2.setText(" " + noticeData.strChoice2);
			option3.setText(" " + noticeData.strChoice3);
			option4.setText(" " + noticeData.strChoice4);
			option1.setVisibility(noticeData.strChoice1.isEmpty() ? View.GONE : View.VISIBLE);
			option2.setVisibility(noticeData.strChoice2.isEmpty() ? View.GONE : View.VISIBLE);
			option3.setVisibility(noticeData.strChoice3.isEmpty() ? View.GONE : View.VISIBLE);
			option4.setVisibility(noticeData.strChoice4.isEmpty() ? View.GONE : View.VISIBLE);

			// bHasEtc only controls whether the free-text row is visible; option5's own visibility
			// is not changed here.
			if (noticeData.bHasEtc) {
				etcLayout.setVisibility(View.VISIBLE);
			} else {
				etcLayout.setVisibility(View.GONE);
			}

		} else {
			// 일반 공지
			normalLayout.setVisibility(View.VISIBLE);
			// In the plain branch the poll views keep whatever values they had before and are only
			// hidden.
			pollLayout.setVisibility(View.GONE);
			normalTitle.setText(noticeData.strTitle);
			normalDate.setText(noticeData.dtLog);
			normalContent.setText(noticeData.strText);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_notice, container, false);

		normalLayout = (LinearLayout) view.findViewById(R.id.llNoticeNormal);
		pollLayout = (LinearLayout) view.findViewById(R.id.llNoticePoll);
		normalTitle = (TextView) view.findViewById(R.id.txtNormalNoticeTitle);
		normalDate = (TextView) view.findViewById(R.id.txtNormalNoticeDate);
		normalContent = (TextView) view.findViewById(R.id.txtNormalNoticeContent);
		normalButton = (Button) view.findViewById(R.id.btnNormalNoticeContent);

		pollTitle = (TextView) view.findViewById(R.id.txtPollNoticeTitle);
		pollDate = (TextView) view.findViewById(R.id.txtPollNoticeDate);
		pollContent = (TextView) view.findViewById(R.id.txtPollNoticeContent);
		pollGroup = (RadioGroup) view.findViewById(R.id.rdoGroupPoll);
		option1 = (RadioButton) view.findViewById(R.id.rdoPoll1);
		option2 = (RadioButton) view.findViewById(R.id.rdoPoll2);
		option3 = (RadioButton) view.findViewById(R.id.rdoPoll3);
		option4 = (RadioButton) view.findViewById(R.id.rdoPoll4);
		option5 = (RadioButton) view.findViewById(R.id.rdoPoll5);
		etcText = (EditText) view.findViewById(R.id.edtPollEtc);
		etcLayout = (LinearLayout)view.findViewById(R.id.llPollEtc);

		pollButton = (Button) view.findViewById(R.id.btnPollNoticeContent);

		// One listener handles all three views and tells them apart by view id.
		normalLayout.setOnClickListener(clickListener);
		normalButton.setOnClickListener(clickListener);
		pollButton.setOnClickListener(clickListener);
		pollGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The group reports -1 when it is cleared, for example by option5's clearCheck,
				// and that case leaves option5 as it is.
				if (checkedId != -1 && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
					option5.setChecked(false);
				}
			}
		});
		option5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the group makes the change listener above run with -1, which does not
				// uncheck option5 again.
				pollGroup.clearCheck();
			}
		});

		return view;
	}

	@Override
	public void onViewReady() {

	}

	@Override
	public FragmentInfo getListener() {
		return null;
	}
}
