/*
 * Shows notices in three pager tabs, filtered by a shared start and end date, and reloads the
 * visible tab whenever the tab or the date range changes. The dates come from a one-week default,
 * a list of preset ranges, or a calendar dialog for either end, and each path checks the range
 * before storing it. Every change ends in updateSelectedTab, which restyles the tab buttons and
 * asks the selected NoticeFragment to load notices for the current range. The three fragments sit
 * in tabFragments, which onCreate fills before the pager adapter hands them out.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.codec.AppLog;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityMenuNotice extends BaseMenuActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Both formats use the same day-only pattern, so button labels and query strings match, and
	 * parsing a formatted value yields midnight of that day.
	 */
	final private static SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	final private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * Labels for the preset list dialog; the position of each label is the index applyDatePreset
	 * switches on, so the order must match its cases 0 to 7.
	 */
	final private static String[] datePresets = { "오늘", "어제", "어제~오늘", "최근3일", "최근 1주일", "최근 2주일",
			"최근 1개월", "최근 2개월"};


	/**
	 * Created in onCreate and set up again on every onResume.
	 */
	private TopFragment shuttleNoticeFragment = null;

	private Date startDate = null;
	private Date endDate = null;

	private Button startDateButton = null;
	private Button endDateButton = null;
	private Button dateListButton = null;

	private Button allTabButton = null;
	private Button helpTabButton = null;
	private Button riderTabButton = null;
	/**
	 * Created in onCreate; updateSelectedTab reads it, so the tab buttons and pager must exist
	 * before any reload.
	 */
	private NoticePagerAdapter	pagerAdapter;

	/**
	 * Pager position of the visible tab (0, 1 or 2), which picks the fragment and load method in
	 * updateSelectedTab.
	 */
	private int selectedTab = 0;
	private ViewPager pager;

	/**
	 * Index matches pager position; getItem returns these entries directly, so they must be set
	 * before the pager asks for pages.
	 */
	private NoticeFragment tabFragments[] = new NoticeFragment[3];

	/**
	 * Looks for a fragment under the tag FragmentPagerAdapter gives its pages, so a fragment the
	 * manager restored after recreation is reused instead of duplicated; if none is found, or it
	 * is another type, a new NoticeFragment is returned.
	 */
	private NoticeFragment findTabFragment(int position) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":" + position);
		if (fragment instanceof NoticeFragment) {
			return (NoticeFragment) fragment;
		}
		return new NoticeFragment();
	}

	/**
	 * Set by onClick to 100 for the start button or 101 for the end button before the calendar
	 * opens; the dialog callback uses it to decide which end to change.
	 */
	private int pickerTarget;

	/**
	 * Clears all three buttons to the normal style, then highlights the selected one and starts
	 * its load with both dates formatted as yyyy-MM-dd.
	 */
	private void updateSelectedTab() {

		resetTabStyles();

		getSupportFragmentManager();
		Fragment selectedFragment = pagerAdapter.getItem(selectedTab);

		if(selectedTab == 0) {	//전체탭 선택
			allTabButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            allTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.slot_btn_normal));

			// A null array entry fails instanceof, so no load is attempted before the fragments
			// are assigned.
			if(selectedFragment instanceof NoticeFragment) {
				tabFragments[selectedTab].loadAllNotices(isoDateFormat.format(startDate),
						isoDateFormat.format(endDate));
			}
		} else if(selectedTab == 1) {  //도움말탭
			helpTabButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            helpTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.slot_btn_normal));

			if(selectedFragment instanceof NoticeFragment) {
				tabFragments[selectedTab].loadLogiHelpNotices(isoDateFormat.format(startDate),
						isoDateFormat.format(endDate));;
			}
		} else if(selectedTab == 2) {	//러너탭
			riderTabButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            riderTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.slot_btn_normal));

			if(selectedFragment instanceof NoticeFragment) {
				tabFragments[selectedTab].loadDriverNotices(isoDateFormat.format(startDate),
						isoDateFormat.format(endDate));;
			}
		}

	}

	/**
	 * Turns a preset index into a range that ends today (or yesterday for index 1). For index 3
	 * the start is today minus three days, so the inclusive range spans four days.
	 */
	private void applyDatePreset(int index) {

		String start = null;
		String end = null;

		try
		{
			switch(index)
			{
				case 0:
					// Start and end are both today.
					start = isoDateFormat.format(new Date(System.currentTimeMillis()));
					end = isoDateFormat.format(new Date(System.currentTimeMillis()));
					break;

				case 1:
				{
					final Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, -1);
					start = isoDateFormat.format(calendar.getTime());
					end = isoDateFormat.format(calendar.getTime());
				}
				break;

				case 2:
				{
					final Calendar calendar = Calendar.getInstance();
					end = isoDateFormat.format(calendar.getTime());
					calendar.add(Calendar.DATE, -1);
					start = isoDateFormat.format(calendar.getTime());
				}
				break;

				case 3:
				{
					final Calendar calendar = Calendar.getInstance();
					end = isoDateFormat.format(calendar.getTime());
					calendar.add(Calendar.DATE, -3);
					start = isoDateFormat.format(calendar.getTime());
				}
				break;

				case 4:
				{
					final Calendar calendar = Calendar.getInstance();
					end = isoDateFormat.format(calendar.getTime());
					calendar.add(Calendar.DATE, -7);
					start = isoDateFormat.format(calendar.getTime());
				}
				break;

				case 5:
				{
					final Calendar calendar = Calendar.getInstance();
					end = isoDateFormat.format(calendar.getTime());
					calendar.add(Calendar.DATE, -14);
					start = isoDateFormat.format(calendar.getTime());
				}
				break;

				case 6:
				{
					final Calendar calendar = Calendar.getInstance();
					end = isoDateFormat.format(calendar.getTime());
					// Calendar clamps the day when the earlier month is shorter, so the 31st
					// stepped back into a 30-day month lands on the 30th.
					calendar.add(Calendar.MONTH, -1);
					start = isoDateFormat.format(calendar.getTime());
				}
				break;

				case 7:
				{
					final Calendar calendar = Calendar.getInstance();
					end = isoDateFormat.format(calendar.getTime());
					calendar.add(Calendar.MONTH, -2);
					start = isoDateFormat.format(calendar.getTime());
				}
				break;

			}

			// An index outside 0 to 7 leaves both strings null, so nothing changes and no reload
			// happens.
			if(start == null || end == null) {
				return;
			}

			// Parsing the formatted strings drops the time of day, so the stored dates compare
			// equal to later calendar picks of the same day.
			startDate = isoDateFormat.parse(start);
			endDate = isoDateFormat.parse(end);

			startDateButton.setText(displayFormat.format(startDate));
			endDateButton.setText(displayFormat.format(endDate));

			// Reloads only the visible tab; the other tabs load when they are selected.
			updateSelectedTab();
		}
		catch (Exception e)
		{
			AppLog.logException(e);
		}


	}

	/**
	 * Moving the pager raises onPageSelected when the page changes, and that callback reloads the
	 * tab.
	 */
	private void selectPage(int index) {
		pager.setCurrentItem(index);
	}

    /**
     * Opens the calendar dialog; the callback expects one yyyy-MM-dd string and applies it to the
     * end chosen by pickerTarget.
     */
    private void showDatePicker() {
        DialogUtils.showCalendarDialog(this, new MessageDialog.ResultCallback() {
            @Override
            public void onResult(Object... result) {
                try {
                    switch (pickerTarget) {
                        case 100:
                            if (result == null || result.length != 1)
                                return;

                            String dateStr = (String) result[0];
                            Date selectCalendarDate = isoDateFormat.parse(dateStr);
                            // A start later than the end is refused with a toast, leaving the
                            // range unchanged.
                            if (selectCalendarDate.compareTo(endDate) > 0) {
                                DialogUtils.showCenteredToast(getApplicationContext(), "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
                                return;
                            }

                            // Picking the start already in use does not reload.
                            if (selectCalendarDate.compareTo(startDate) == 0) {
                                AppLog.info("이미 검색 한 기간입니다.");
                                return;
                            }

                            startDate = selectCalendarDate;
                            startDateButton.setText(displayFormat.format(startDate));
                            updateSelectedTab();

                            break;

                        case 101:
                            if (result == null || result.length != 1)
                                return;

                            String calendarResult = (String) result[0];
                            Date selectEndDate = isoDateFormat.parse(calendarResult);

                            // An end earlier than the start is refused, so start never follows
                            // end.
                            if (selectEndDate.compareTo(startDate) < 0) {
                                DialogUtils.showCenteredToast(getApplicationContext(), "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
                                return;
                            }

                            if (selectEndDate.compareTo(endDate) == 0) {
                                AppLog.info("이미 검색 한 기간입니다.");
                                return;
                            }

                            endDate = selectEndDate;

                            endDateButton.setText(displayFormat.format(endDate));
                            updateSelectedTab();
                            break;
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }

        });
    }

	/**
	 * Normal colours for all three buttons; updateSelectedTab then highlights one.
	 */
	private void resetTabStyles() {
		allTabButton.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info));
		allTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));

		helpTabButton.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info));
		helpTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));

		riderTabButton.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info));
		riderTabButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Record the position first, since updateSelectedTab reads selectedTab to choose the
		// fragment and load method.
		selectedTab = position;
		updateSelectedTab();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}


	/**
	 * Serves the three fragments in tabFragments by position.
	 */
	private class NoticePagerAdapter extends FragmentPagerAdapter {

		public NoticePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Pages are kept alive; nothing is destroyed.
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			return tabFragments[position];
		}

	}

	/**
	 * Handles a date returned in the "Date" extra under the same request codes as pickerTarget
	 * (100 start, 101 end), with the same checks as the dialog callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 100:
			// 시작날짜를 선택함
			try {
				if (resultCode != RESULT_OK) {
					return;
				}

				// Dates are parsed at day precision, so comparing them with startDate and endDate
				// works by calendar day.
				Date selectCalendarDate = isoDateFormat.parse(data.getStringExtra("Date"));
				if (selectCalendarDate.compareTo(endDate) > 0) {
					DialogUtils.showCenteredToast(this, "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
					return;
				}

				if (selectCalendarDate.compareTo(startDate) == 0) {
					AppLog.info("이미 검색 한 기간입니다.");
					return;
				}

				startDate = selectCalendarDate;
				startDateButton.setText(displayFormat.format(startDate));
				updateSelectedTab();
			} catch (Exception e) {
				AppLog.logException(e);
			}
			break;
		case 101:
			// 종료날짜를 선택함
			try {
				if (resultCode != RESULT_OK) {
					return;
				}

				Date selectEndDate = isoDateFormat.parse(data.getStringExtra("Date"));

				if (selectEndDate.compareTo(startDate) < 0) {
					DialogUtils.showCenteredToast(this, "시작날짜보다 종료날짜가 빠르게 설정되어 있습니다");
					return;
				}

				if (selectEndDate.compareTo(endDate) == 0) {
					AppLog.info("이미 검색 한 기간입니다.");
					return;
				}

				endDate = selectEndDate;
				endDateButton.setText(displayFormat.format(endDate));
				updateSelectedTab();
			} catch (Exception e) {
				AppLog.logException(e);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnFromDate || v.getId() == R.id.btnToDate) {
			// The value chosen here decides which date the calendar dialog changes.
			pickerTarget = (v.getId() == R.id.btnFromDate ? 100 : 101);
			showDatePicker();
		} else if(v.getId() == R.id.btnDateList) {
			MessageDialog.ResultCallback callback = new MessageDialog.ResultCallback() {

				@Override
				public void onResult(Object... result) {
					if(result == null || result.length != 1) {
						return;
					}

					// The dialog returns the position of the tapped label in datePresets.
					int selectedIndex = ((Integer)result[0]).intValue();
					applyDatePreset(selectedIndex);

				}

			};
			DialogUtils.showStringList(this, "기간선택", datePresets, null, callback);

		} else if(v.getId() == R.id.btnNoticeAll) {
			// Set before moving the pager so the state is right even if the page does not change
			// and onPageSelected is not raised.
			selectedTab = 0;
			selectPage(0);
		} else if(v.getId() == R.id.btnNoticeHelp) {
			selectedTab = 1;
			selectPage(1);
		} else if(v.getId() == R.id.btnNoticeRider) {
			selectedTab = 2;
			selectPage(2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppUtils.keepScreenOn(this);

		LinearLayout bodyView;
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The notice layout is added to the body container the base activity supplies, so the
		// lookups below find views inside it.
		bodyView = (LinearLayout) li.inflate(R.layout.activity_notice, null);

		bodyLayout.addView(bodyView);

		setBodyBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));
		shuttleNoticeFragment = new TopFragment();
		showTopFragment(shuttleNoticeFragment);

		// Default range: the last seven days up to today, the same as preset index 4.
		String toDateStr = isoDateFormat.format(new Date(System.currentTimeMillis()));

		Calendar beforeTime = Calendar.getInstance();
		beforeTime.add(Calendar.DATE, -7);
		String fromDateStr = isoDateFormat.format(beforeTime.getTime()); //최근1주일 기준으로 표시

		// Format then parse keeps only the day, matching the dates the presets and calendar store.
		try {
			startDate = isoDateFormat.parse(fromDateStr);
			endDate = isoDateFormat.parse(toDateStr);
		} catch (ParseException e) {
			AppLog.logException(e);
		}

		allTabButton = (Button) findViewById(R.id.btnNoticeAll);
		helpTabButton = (Button) findViewById(R.id.btnNoticeHelp);
		riderTabButton = (Button) findViewById(R.id.btnNoticeRider);
		startDateButton = (Button) findViewById(R.id.btnFromDate);
		endDateButton = (Button) findViewById(R.id.btnToDate);
		dateListButton = (Button) findViewById(R.id.btnDateList);

		startDateButton.setText(displayFormat.format(startDate));
		endDateButton.setText(displayFormat.format(endDate));

		startDateButton.setOnClickListener(this);
		endDateButton.setOnClickListener(this);
		dateListButton.setOnClickListener(this);

		allTabButton.setOnClickListener(this);
		helpTabButton.setOnClickListener(this);
		riderTabButton.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.pagerNotice);
		pagerAdapter = new NoticePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(this);

		// Converts half a density-independent pixel to whole pixels; the int cast truncates, so a
		// density of 3.0 gives 1.5 and then 1 pixel, and a density of 1.0 gives 0.
		int pagerPageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics());

		pager.setPageMargin(pagerPageMargin);
		pager.setPageMarginDrawable(R.color.sign_line2);


		// Filled after the adapter is set; getItem returns these entries directly, so they must be
		// assigned before the pager asks for its pages.
		tabFragments[0] = findTabFragment(0);
		tabFragments[1] = findTabFragment(1);
		tabFragments[2] = findTabFragment(2);

		// The first tab is selected at start; onResume then triggers the first load.
		selectedTab = 0;
	}

	@Override
	protected void onResume() {
		shuttleNoticeFragment.setBackMode(true);
		shuttleNoticeFragment.showTitle(false, getString(R.string.lnb_shuttle_notice));

		// Loads the visible tab on every resume, including the first, so returning to the screen
		// refreshes it.
		updateSelectedTab();
		super.onResume();
	}


}
