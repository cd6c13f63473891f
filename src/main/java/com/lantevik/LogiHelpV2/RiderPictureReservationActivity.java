/*
 * Lets a rider book, change or cancel a photo studio slot. onCreate wires the views and adapters,
 * then starts a chain: loadStudios fills the shared studio list, fetchServiceType asks whether a
 * reservation exists, and updateView branches on that answer. With no reservation it loads
 * unavailable dates, the schedule and today's full hours directly; with one,
 * loadCurrentReservation reads it first and then starts the same three loaders. Each loader runs a
 * BackgroundTask whose background step writes fields (several static, so shared across instances)
 * and whose post step pushes them into CalendarAdapter2 and the two TimeSlotAdapters. Date and
 * hour picks arrive through adapter callbacks and are checked by submitReservation against the
 * loaded data before anything is sent.
 */
package com.lantevik.LogiHelpV2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.codec.AppLog;
import app.codec.ParamMap;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.ExpandableHeightGridView;
import com.lantevik.LogiHelpV2.widget.MessageDialog;
import com.lantevik.LogiHelpV2.widget.calendar.CalendarAdapter2;
import com.lantevik.LogiHelpV2.widget.calendar.TimeSlotAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 픽업 스튜디오 예약 Activity
 */
public class RiderPictureReservationActivity extends BaseDrawerActivity implements View.OnClickListener, CalendarAdapter2.OnDateClickListener, TimeSlotAdapter.OnTimeSelectListener {

	/**
	 * Dashed form used for server queries and for loadBookedTimes; selectedDate and server period
	 * dates are kept compact as yyyyMMdd, so code converts by stripping or inserting dashes.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy년 M월");
	private Calendar calendar = null;
	private TextView textCalendar = null;
	private CalendarAdapter2 calendarAdapter = null;
	private TimeSlotAdapter morningAdapter = null, afternoonAdapter = null;
	/**
	 * Static; set by loadSchedule from the schedule header and read by loadBookedTimes as the
	 * per-hour limit and by submitReservation as a multiplier for the per-day limit.
	 */
	private static	int maxCapacity;
	/**
	 * Per-day booking counts from loadSchedule; submitReservation compares the first 8 characters
	 * of each date with the compact selectedDate.
	 */
	private ArrayList<AppState.Tag> reservations = new ArrayList<>();
	/**
	 * Static list filled by loadStudios; picker results index it by position, while selectStudio
	 * and submitReservation search it by id.
	 */
	private static ArrayList<AppState.Station> studios = new ArrayList<>();
	private static ArrayList<String> reservedDates = new ArrayList<>();//예약 불가능한 날짜가 저장되어있음.
	/**
	 * Static backing lists handed to the time adapters in onCreate; buildTimeSlots refills them in
	 * place so the adapters see the new hours without being rebuilt.
	 */
	private static ArrayList<String> morningTimes = new ArrayList<>();
	private static ArrayList<String> afternoonTimes = new ArrayList<>();
	/**
	 * Hour strings that reached maxCapacity on the date last passed to loadBookedTimes;
	 * submitReservation rejects a selectedHour found here.
	 */
	private ArrayList<String> bookedTimes = new ArrayList<>();
	private ExpandableHeightGridView gridTimeMorning, gridTimeAfternoon;

	private Button btnTopMenu, btnLocation;
	private TextView tvTop;
	/**
	 * -1 means no studio chosen; submitReservation refuses to send while it holds -1.
	 */
	private int selectedStudioId = -1;
	private String studioName, studioAddress, periodStartDate, periodEndDate;
	private int startHour,endHour;
	private Button btnPrevMonth, btnNextMonth, btnTime;
	private LinearLayout llstudio;
	private GridView gridCalendar;
	private LinearLayout lldoingReservation, llcheckReservation,llrider_picture_reservation_complete,llreservation,llreservationCancel;
	private TextView tvReservationPeriodDate, tvReservationPeriodTime,tvreservation,tvReservationLocation,tvLocationInfo,tvStudioName,tvStudioAddress,tvRiderReservationDateTime,tvRider_picture_select_date,tvRider_picture_select_time;
	private int reservationId; //예약 ID (예약정보 조회 및 수정할때 필요함)
	private String pictureInfo;
	private String outputText; //예약볼때 쓰는 텍스트
	private boolean	fromLnb;
	/**
	 * Registered with HelpManager in onCreate and removed in onDestroy; its switch has only a
	 * default branch, so every message is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};
	// 스튜디오 예약설정 상태(0:예약 1:예약변경)
	private int serviceType;
	/**
	 * selectedDate is compact yyyyMMdd; selectedHour is an unpadded hour string such as "9" or
	 * "14", matching the strings buildTimeSlots produces.
	 */
	private String selectedDate, selectedHour, reservationDate;
	/**
	 * workingMode comes from the "bWorking" extra; 0 makes navigateNext open WorkingCheckActivity
	 * and forward the extras below.
	 */
	private int workingMode = 0, costumeStyle, callType;	// 근무모드
	private String workingName;
	private boolean	enableUpsoFee, enableCard, enableStick, enableAfterPay, enableTran, allowTranOrder;

	/**
	 * 서비스 타입(예약 여부)을 받아옴.
	 */
	private void fetchServiceType() {
		// The background step returns 0 when the manager is not ready or the call throws, so a
		// failure is treated as "no reservation" and the booking layout is shown.
		DialogUtils.showDelayed(this, false, null);
		(new BackgroundTask<Void, Integer>() {
			@Override
			protected void onPreExecute() { }

			@Override
			protected Integer doInBackground(Void params) {
				int		iService = 0;
				try {
					if(HelpManager.getInstance().isReady())
						iService = HelpManager.getInstance().isPictureReserved();
				}
				catch (Exception e) {
					AppLog.logException(e);
				}
				return iService;
			}

			@Override
			protected void onPostExecute(Integer data) {
				// Stored before updateView because updateView, loadSchedule and submitReservation
				// all branch on it.
				serviceType = data;
				updateView();
			}
		}).execute(null);
	}

	/**
	 * 스튜디오 목록을 받아옴.
	 */
	private void loadStudios() {
		// First step of the load chain; its post step calls fetchServiceType whatever happened, so
		// the screen still loads with an empty studio list.
		DialogUtils.showDelayed(AppState.appContext, false, null);
		(new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() { }

			@Override
			protected Void doInBackground(Void params) {
				try {
					if(HelpManager.getInstance().isReady()) {
						ArrayList<ParamMap>	xInfo = HelpManager.getInstance().selectPhotoStudios();
						if(xInfo != null) {
							// Cleared only when a non-null list arrives, so a failed fetch keeps
							// whatever the static list already held.
							studios.clear();
							for(ParamMap p : xInfo) {
								AppState.Station item = new AppState.Station();
								item.id = p.getInt("nPhotoStudio");
								item.name = p.getString("sName");
								p.getString("sTel");
								item.address = p.getString("sLocation");
								item.posX = p.getInt("nPosX");
								item.posY = p.getInt("nPosY");
								item.startTime = p.getInt("nStartTime");
								item.endTime = p.getInt("nEndTime");
								studios.add(item);
							}
						}
					}
				}
				catch(Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				fetchServiceType();
			}
		}).execute(null);
	}

	/**
	 * 예약 가능한 월의 일정 정보를 받아옴.
	 * @param month 월정보
	 */
	private void loadSchedule(final Calendar month) {
		// Queries from today's date; serviceType 0 uses the overall schedule, otherwise the one
		// for selectedStudioId.
		DialogUtils.showDelayed(this, false, null);
		(new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected Void doInBackground(Void param) {
				try {
					if(HelpManager.getInstance().isReady()) {
						String		text = dateFormat.format(new Date(System.currentTimeMillis()));
						DataRecord	xRecord = null;
						if(serviceType == 0)
							xRecord = HelpManager.getInstance().selectPhotoAll(text);
						else if(selectedStudioId != -1)
							xRecord = HelpManager.getInstance().selectPhotoAllByRider(text, selectedStudioId);
						else
							Toast.makeText(getApplicationContext(), "스튜디오가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
						// Header values come from the parent part of the record and per-day rows
						// from the column part; reservations is replaced only when a record
						// arrives.
						if(xRecord != null) {
							periodStartDate = xRecord.getParentString(0);	// 예약가능기간 (시작)
							periodEndDate = xRecord.getParentString(1);		// 예약가능기간 (마감)
							startHour = xRecord.getParentInt(2);			// 예약가능시작시간
							endHour = xRecord.getParentInt(3);				// 예약가능종료시간
							maxCapacity= xRecord.getParentInt(4);			// 최대동시예약수
							reservations.clear();
							// Reads rows until isEof, each giving a date and the number of
							// bookings on it.
							for(;;) {
								if(xRecord.isEof())
									break;
								AppState.Tag the = new AppState.Tag();
								the.date = xRecord.getColumnString(0);
								the.count = xRecord.getInt(1);
								reservations.add(the);
								xRecord.advance();
							}
						}
					}
				}
				catch(Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				// Range, counts and capacity go to the adapter before updateMonth so the redraw
				// uses them; the month drawn is the one passed in, not necessarily the calendar
				// field.
				calendarAdapter.setMinDate(periodStartDate);
				calendarAdapter.setMaxDate(periodEndDate);
				calendarAdapter.setReservations(reservations);
				calendarAdapter.setSlotCount(maxCapacity);
				calendarAdapter.updateMonth(month);
				updateDateTimeLabels();
			}
		}).execute(null);
	}

	/**
	 * From the side menu this just goes back; otherwise it opens the next screen with clearing
	 * flags and finishes this one so it is not returned to.
	 */
	private void navigateNext() {
		if(fromLnb) {
			super.onBackPressed();
		}
		else {
			Intent intent;
			if(workingMode == 0) {
				intent = new Intent(this, WorkingCheckActivity.class);
				intent.putExtra("strName", workingName);
				intent.putExtra("nCostumeStyle", costumeStyle);
				intent.putExtra("nCallType", callType);
				intent.putExtra("bEnableUpsoFee", enableUpsoFee);
				intent.putExtra("bEnableCard", enableCard);
				intent.putExtra("bEnableTran", enableTran);
				intent.putExtra("bEnableStick", enableStick);
				intent.putExtra("bEnableAfterPay", enableAfterPay);
				intent.putExtra("bAllowTranOrder", allowTranOrder);
			}
			else {
				intent = new Intent(this, MainActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * 현재 예약중인 예약정보를 받아옴.
	 */
	private void loadCurrentReservation() {
        // Used only when a reservation exists; it sets the studio, date and hour first and then
        // starts the same loaders updateView uses for a new booking.
        DialogUtils.showDelayed(this, false, null);
        (new BackgroundTask<Void, ParamMap>() {
            @Override
            protected void onPreExecute() { }

            @Override
            protected ParamMap doInBackground(Void param1) {
                ParamMap	xInfo = null;
                try {
                    if(HelpManager.getInstance().isReady()) {
						xInfo = HelpManager.getInstance().selectPhotoInfo();
                    }
                }
                catch(Exception e) {
                    AppLog.logException(e);
                }
                return xInfo;
            }

            @SuppressLint("DefaultLocale")
			@Override
            protected void onPostExecute(ParamMap param){
                String		text = dateFormat.format(new Date(System.currentTimeMillis()));
                // Without a reply the dialog is dismissed and nothing else loads, since the
                // loaders below depend on the fields read here.
                if(param == null) {
                    DialogUtils.dismissDialog();
                    Toast.makeText(getApplicationContext(), "정보를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                reservationId = param.getInt("nId");
                selectedStudioId = param.getInt("nPhotoStudioId");
				outputText = param.getString("sOutput");	// 예약시 Output값
                pictureInfo = param.getString("sPicture");
				// Called here so studioName is set before tvReservationLocation is filled below.
				selectStudio(selectedStudioId);
                if(param.getBoolean("bReservation")) {
					reservationDate = param.getString("sDate");
					// Parsed by position: characters 0 to 7 are the compact date and 9 to 10 the
					// hour; parseInt turns "09" into 9, so selectedHour becomes "9" like the slot
					// strings.
					selectedDate = reservationDate.substring(0, 8);
					String strTime = reservationDate.substring(9, 11);
					int nTime = Integer.parseInt(strTime);	// 예약한 시간
					selectedHour = String.valueOf(nTime);
					btnTime.setText(selectedHour);	// 예약된 시간을 설정함.
					tvReservationLocation.setText(studioName);
					tvRiderReservationDateTime.setText(outputText);
					calendarAdapter.setReservedDate(selectedDate);	// 예약된 날자는 스트립을 둘러줌.
                }
                // Called again because selectStudio reaches buildTimeSlots, which hands
                // selectedHour to both time adapters; the first call ran before the hour was
                // known, so only this one marks it.
                selectStudio(selectedStudioId);
                // With no reservation the calendar and the booked hours start on today.
                String day = selectedDate != null ? selectedDate : text.replace("-", "");
                // Only year and month are set from day, so the calendar keeps today's day-of-month
                // and the chosen month is shown.
                calendar = Calendar.getInstance();
                calendar.set(Calendar.MILLISECOND, 0);
                String monthString = day.substring(0,4);
                calendar.set(Calendar.YEAR, Integer.parseInt(monthString));
                monthString = day.substring(4,6);
                calendar.set(Calendar.MONTH, Integer.parseInt(monthString)-1);
                textCalendar.setText(monthFormat.format(calendar.getTime()));
                // The three loaders run independently; each updates the adapters when its own
                // result arrives.
                loadReservedDays(selectedStudioId);	// 스트립할 예약불가능한 날자를 읽어옴.
                loadSchedule(calendar);
                // Re-inserts dashes into the compact day, e.g. yyyyMMdd becomes yyyy-MM-dd, the
                // form loadBookedTimes passes to the server.
                loadBookedTimes(day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6));	// 예약된 날의 꽉찬 시간을 읽어옴.
            }
        }).execute(null);
    }

	/**
	 *  픽업 스튜디오 예약 서비스를 함
	 */
	private void submitReservation() {
		// Checks run in order studio, date, hour, full day, full hour, closed day; the first
		// failure shows a message and sends nothing.
		if(selectedStudioId == -1 || studios.isEmpty()) {
			Toast.makeText(getApplicationContext(), "스튜디오를 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		if(selectedDate == null) {
			Toast.makeText(getApplicationContext(), "날짜를 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		if(selectedHour == null) {
			Toast.makeText(getApplicationContext(), "시간을 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		// 원래 예약가능 슬롯 = 스튜디오가 영업하는 시간 X 최대동시예약수 임. ==> 이거 넘는 날짜는 예약이 안되게 막음.
		int nIdx = 0;
		// Finds the position of the selected id in studios so its opening hours can be used.
		for(AppState.Station z : studios) {
			if(selectedStudioId == z.id)
				break;
			nIdx++;
		}
		// An id not in the list falls back to the first studio, as selectStudio does.
		if(studios.size() <= nIdx)
			nIdx = 0;
		// A day is full when its count equals opening hours times capacity, e.g. a studio open 13
		// to 18 gives 5 hours, and with maxCapacity 3 the limit is 15.
		int nT = studios.get(nIdx).endTime - studios.get(nIdx).startTime;
		for(int i=0;i<reservations.size();i++) {
			String strTmp = reservations.get(i).date.substring(0, 8);
			if(strTmp.equals(selectedDate)) {
				if(reservations.get(i).count == nT*maxCapacity) {
					Toast.makeText(getApplicationContext(), "해당 날짜는 예약이 꽉 차 있습니다. 다른 날짜를 선택하세요!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		//시간이 막혀있지 않은지 체크하고 bookedTimes(예약불가능한)에 선택된 시간이 있으면 예약이 꽉차있는 시간임.
		for(String value : bookedTimes) {
			if(selectedHour.equals(value)) {
				Toast.makeText(getApplicationContext(), "해당 시간은 예약이 꽉 차 있습니다. 다른 시간를 선택하세요!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		//날짜에 스튜디오 운영이 멈춰있는지 여부 검색.
		for(int i=0;i<reservedDates.size();i++) {
			if(reservedDates.get(i).equals(selectedDate)) {
				Toast.makeText(getApplicationContext(), "해당 날짜는 스튜디오 촬영이 불가능 합니다. 다른 날짜를 선택하세요!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Builds the slot sent to the server as compact date, space, unpadded hour and ":00:00",
		// e.g. "<yyyyMMdd> 14:00:00".
		StringBuilder	sb = new StringBuilder(selectedDate);
		sb.append(" ");
		sb.append(selectedHour);
		sb.append(":00:00");
		final String slot = sb.toString();
		(new BackgroundTask<Void, String>() {
			@Override
			protected void onPreExecute() { }

			@Override
			protected String doInBackground(Void param) {
				// serviceType 1 changes the existing reservation by reservationId; otherwise a new
				// one is created.
				if(serviceType == 1)
					return HelpManager.getInstance().updatePictureReserve(reservationId, selectedStudioId, slot);
				return HelpManager.getInstance().pictureReserve(selectedStudioId, slot);
			}

			@Override
			protected void onPostExecute(String strT) {
				// Both modes answer alike. A null reply is reported as an unknown error, and the
				// screen is still left.
				if(strT == null) {
					Toast.makeText(getApplicationContext(), "알수없는 오류로 예약을 할수 없습니다.", Toast.LENGTH_SHORT).show();
					navigateNext();
					return;
				}
				// An empty reply means success: a fixed message replaces it and the screen is
				// left; a non-empty reply is shown as the server's message and the rider stays.
				if(strT.length() <= 0) {
					strT = "정상적으로 촬영이 예약되었습니다.";
					navigateNext();
				}
				Toast.makeText(getApplicationContext(), strT, Toast.LENGTH_SHORT).show();
			}
		}).execute(null);
	}

	/**
	 * 예약 불가능한 날짜들을 받아옴.
	 * @param sId 스튜디오 id
	 */
	private void loadReservedDays(final int sId) {
		// Clears and refills the static list only on a non-null reply, then redraws using the
		// calendar field's current month.
		DialogUtils.showDelayed(AppState.appContext, false, null);
		(new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() { }

			@Override
			protected Void doInBackground(Void params) {
				try {
					if(HelpManager.getInstance().isReady()) {
						ArrayList<String>	sResult = HelpManager.getInstance().selectUnavailableDates(sId);
						if(sResult != null) {
							reservedDates.clear();
							for(String z : sResult)
								reservedDates.add(z);
						}
					}
				}
				catch(Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				calendarAdapter.setReservedDates(reservedDates);
				calendarAdapter.updateMonth(calendar);
			}
		}).execute(null);
	}

	/**
	 * 픽업스튜디오 예약 취소 서비스를 호출함.
	 */
	private void cancelReservation() {
		// The cancel request runs only after the rider confirms the dialog.
		MessageDialog.ResultCallback xCallback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... params) {
				(new BackgroundTask<Void, String>() {
					@Override
					protected void onPreExecute() { }

					@Override
					protected String doInBackground(Void param) {
						return HelpManager.getInstance().cancelPictureReserve(reservationId);
					}

					@Override
					protected void onPostExecute(String sResult) {
						if(sResult == null) {
							Toast.makeText(getApplicationContext(), "알수없는 오류로 예약을 취소할수 없습니다.", Toast.LENGTH_SHORT).show();
							navigateNext();
							return;
						}
						// This exact server text keeps the rider on the screen; any other non-null
						// reply leaves it, and the reply is shown either way.
						if(!sResult.equals("예약이 취소 상태입니다. 다시 예약을 해주세요")) {
							navigateNext();
						}
						Toast.makeText(getApplicationContext(), sResult, Toast.LENGTH_SHORT).show();
					}
				}).execute(null);
			}
		};
		DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title), getString(R.string.rider_picture_msg_cancel_reservation), true, true, xCallback, null);
	}

	private void updateView() {
		// Booking mode starts the three loaders with selectedStudioId as is, which may still be -1
		// when nothing is chosen yet.
		if(serviceType == 0) {//예약을 해야하는 경우에 Layout Visibility구성
			lldoingReservation.setVisibility(View.VISIBLE);
			llcheckReservation.setVisibility(View.GONE);
			llreservationCancel.setVisibility(View.GONE);
			// 스튜디오가 선정되지 못했을 경우에는 스튜디오가 0번째꺼의 영업시간을 시스템에서 설정해줌.
			if(!studios.isEmpty())
				setTimeRange(studios.get(0).endTime, studios.get(0).startTime);
			// With no studio chosen the labels show the "select" prompts instead of a name and
			// address.
			if(selectedStudioId == -1) {
				tvStudioName.setText(Html.fromHtml(getString(R.string.rider_picture_location_select)));
				tvStudioName.setTypeface(null, Typeface.NORMAL);
				tvStudioAddress.setText(Html.fromHtml(getString(R.string.rider_picture_location_address_select)));
			}
			loadReservedDays(selectedStudioId);
			// Booking mode draws the current month and today's full hours; existing mode defers
			// both to loadCurrentReservation.
			loadSchedule(Calendar.getInstance());
			loadBookedTimes(dateFormat.format(new Date(System.currentTimeMillis())));
		}
		else{//예약이 확정된 경우
			// 예약확정, 예약변경-예약취소 버튼, 예약변경(스튜디오, 시간변경가능) 버튼을 보여줌.
			lldoingReservation.setVisibility(View.GONE);
			llcheckReservation.setVisibility(View.VISIBLE);
			tvTop.setText(getString(R.string.riderpicture_check_reservation));
			llreservationCancel.setVisibility(View.VISIBLE);
			tvreservation.setText("변경");
			loadCurrentReservation();
		}
	}

	/**
	 * 시간범위 설정함.
	 * @param nEndTime     종료시간
	 * @param nStartTime      시작시간
	 */
	private void setTimeRange(int nEndTime, int nStartTime) {
		// Arguments arrive end first; the slot size is the number of opening hours, e.g. 10 to 16
		// gives 6.
		calendarAdapter.setSlotSize(nEndTime - nStartTime);// 몇시간씩 예약하는가? 4시간, 6시간...
		buildTimeSlots(nStartTime, nEndTime);
	}

	/**
	 * 영업가능한 기간과 시간을 라벨로 보여줌.
	 */
	private void updateDateTimeLabels() {
		// A null start date means no schedule has been loaded yet, so nothing is shown.
		if(periodStartDate == null) {
			Toast.makeText(getApplicationContext(), "정보를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		// Period dates are compact yyyyMMdd; parseInt drops leading zeros, so "03" is shown as 3.
		String strMonthStart = periodStartDate.substring(4, 6);
		String strDayStart = periodStartDate.substring(6, 8);
		String strMonthEnd = periodEndDate.substring(4, 6);
		String strDayEnd = periodEndDate.substring(6, 8);
		int start = Integer.parseInt(strMonthStart);
		int sd = Integer.parseInt(strDayStart);
		int end = Integer.parseInt(strMonthEnd);
		int ed = Integer.parseInt(strDayEnd);
		String t1 = String.format("%s년 %s월 %s일 ~ %s월 %s일", periodStartDate.substring(0, 4), String.valueOf(start), String.valueOf(sd), String.valueOf(end), String.valueOf(ed));
		tvReservationPeriodDate.setText(t1);
		// Both hours are shown as afternoon by subtracting 12, e.g. 13 and 18 become 1 and 6.
		t1 = String.format("오후 %d시 ~ 오후 %d시", startHour-12, endHour-12);
		tvReservationPeriodTime.setText(t1);
	}

	/**
	 * 스튜디오 선정
	 * @param idx 스튜디오 id('선택'은 -1)
	 */
	private void  selectStudio(int idx) {
		// -1 or an empty list leaves every label and time slot untouched.
		if (idx == -1 || studios.isEmpty())
			return;
		int nIdx = 0;
		for(AppState.Station z : studios) {
			if(idx == z.id)
				break;
			nIdx++;
		}
		// An id not found in the list falls back to the first studio's name, address and hours.
		if (studios.size() <= nIdx) {
			studioName = studios.get(0).name;
			studioAddress = studios.get(0).address;
			setTimeRange(studios.get(0).endTime, studios.get(0).startTime);
		} else {
			studioName = studios.get(nIdx).name;
			studioAddress = studios.get(nIdx).address;
			setTimeRange(studios.get(nIdx).endTime, studios.get(nIdx).startTime);
		}
		btnLocation.setText(studioName);
		tvStudioName.setText(studioName);
		tvStudioName.setTypeface(null, Typeface.BOLD);
		tvStudioAddress.setText(studioAddress);
	}

	/**
	 * 서비스시간이 오전,오후로 나뉘어져서 각각 보여주기때문에 그에 적용시킬 List를 시간대로 만들어줌.
	 * @param start		시작시간
	 * @param end		마감시간
	 */
	private void buildTimeSlots(int start, int end) {
		morningTimes.clear();
		afternoonTimes.clear();
		// Covers the half-open range start to end-1 split at noon, e.g. 10 to 14 gives morning 10,
		// 11 and afternoon 12, 13.
		for(int h = start; h < end; h++) {
			if(h < 12) {
				morningTimes.add(String.valueOf(h));
			}
			else {
				afternoonTimes.add(String.valueOf(h));
			}
		}
		// Re-applies the current selection to both adapters after the lists change; onTimeSelected
		// later clears whichever grid does not hold the hour.
		morningAdapter.setSelectedTime(selectedHour);
		afternoonAdapter.setSelectedTime(selectedHour);
	}

	/**
	 * 예약불가능한 시간을 얻어옴.
	 * @param	strDate	날짜(년월일)
	 */
	public void loadBookedTimes(String strDate) {
		DialogUtils.showDelayed(AppState.appContext, false, null);
		(new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected Void doInBackground(Void param) {
				try {
					if(HelpManager.getInstance().isReady()) {
						// Reads selectedStudioId when the task runs, so the query follows the
						// latest studio choice.
						ArrayList<ParamMap>	xResult = HelpManager.getInstance().selectPictureDates(strDate, selectedStudioId);
						if(xResult != null) {
							AppState.Point	tt;
							bookedTimes.clear();
							for(ParamMap z : xResult) {
								tt = new AppState.Point();
								tt.time = z.getInt("nTime");
								tt.count = z.getInt("nCount");
								// An hour counts as full once its booking count reaches
								// maxCapacity.
								if(tt.count >= maxCapacity)
									bookedTimes.add(String.valueOf(tt.time));
							}
						}
					}
				}
				catch(Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				// Every load path through updateView ends here or at the null branch of
				// loadCurrentReservation, so this closes the progress dialog the loaders opened.
				DialogUtils.dismissDialog();
                morningAdapter.setReservedTimes(bookedTimes);
                morningAdapter.notifyDataSetChanged();
                afternoonAdapter.setReservedTimes(bookedTimes);
                afternoonAdapter.notifyDataSetChanged();
			}
		}).execute(null);
	}

	@Override
	public void onDateClicked(final String date) {
		// The adapter delivers a dashed date; it is stored compact for comparisons and passed on
		// dashed for the query.
		selectedDate = date.replace("-", "");
		loadBookedTimes(date);
	}

	@Override
	public void onTimeSelected(String time) {
		selectedHour = time;
		// Hours below 12 belong to the morning grid, so the afternoon selection is cleared, and
		// the other way round.
		if (Integer.parseInt(time) < 12){
			afternoonAdapter.setSelectedTime(null);
		}else
		{
			morningAdapter.setSelectedTime(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 105 is the request code used when the llStudio click opens the studio list.
		if(requestCode == 105) {//스튜디오 선정 화면에서 선정된경우
			if(resultCode != RESULT_OK)
				return;
			// The extra is a position in studios, not a studio id.
			int	index = data.getIntExtra("index", -1);
			if(index == -1)
				return;
			if(studios != null && studios.size() > 0) {
				studioName = studios.get(index).name;
				selectedStudioId = studios.get(index).id;
			}
			if(selectedStudioId != -1) {
                // A date picked for the previous studio is dropped, and today's full hours are
                // reloaded for the new one.
                selectedDate = null;
                selectStudio(selectedStudioId);
                loadReservedDays(selectedStudioId);// 예약 가능한 스튜디오에 그에 적용시키는 불가능한날자를 스트립해줌.
                loadSchedule(calendar);//서비스 가능날자를 스트립해줌.
                loadBookedTimes(dateFormat.format(new Date(System.currentTimeMillis())));//그날자에 예약이 꽉찬 시간을 시계에 체크해줌.
                tvStudioName.setText(studioName);
				tvStudioName.setTypeface(null, Typeface.BOLD);
				tvStudioAddress.setText(studioAddress);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Outside the side menu, leaving asks for confirmation and then finishes the activity.
		if(!fromLnb) {
			MessageDialog.ResultCallback	xCallback = new MessageDialog.ResultCallback() {
				@Override
				public void onResult(Object... data) {
					finish();
				}
			};
			DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title), getString(R.string.finish), true, true, xCallback, null);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Month arrows only move the adapter's displayed month; they do not fetch a new schedule.
		if(view.getId() == R.id.btnPrevMonth) {
			// 왼쪽 달력이동 아이콘을 클릭하면 달을 -- 하고 텍스트를 새로 설정해줌.
			calendar.add(Calendar.MONTH, -1);
			textCalendar.setText(monthFormat.format(calendar.getTime()));
			calendarAdapter.updateMonth(calendar);
		}
		else if(view.getId() == R.id.btnNextMonth) {
			calendar.add(Calendar.MONTH, 1);
			textCalendar.setText(monthFormat.format(calendar.getTime()));
			calendarAdapter.updateMonth(calendar);
		}
		else if(view.getId() == R.id.llreservation) {
			submitReservation();
		}
		else if(view.getId() == R.id.llreservationCancel) {
			cancelReservation();
		}
		else if(view.getId() == R.id.btnTopMenuBtn) {
			onBackPressed();
		}
		else if (view.getId() == R.id.llStudio) {
            Intent intent = new Intent(RiderPictureReservationActivity.this, RiderPictureStudioListActivity.class);
            startActivityForResult(intent, 105);
        }
		else if (view.getId() == R.id.btnLocation) {
			if (studios.size() > 0) {
				MessageDialog.ResultCallback callback = new MessageDialog.ResultCallback() {
					@Override
					public void onResult(Object... data) {
						if (data != null && data.length == 1) {
							int index = (Integer) data[0];
							if (studios != null && studios.size() > 0) {
								studioName = studios.get(index).name;
								selectedStudioId = studios.get(index).id;
							}
							if (selectedStudioId != -1) {
								selectedDate = null;
								selectStudio(selectedStudioId);
								loadReservedDays(selectedStudioId);// 예약 가능한 스튜디오에 그에 적용시키는 불가능한날자를 스트립해줌.
								loadSchedule(calendar);//서비스 가능날자를 스트립해줌.
								loadBookedTimes(dateFormat.format(new Date(System.currentTimeMillis())));//그날자에 예약이 꽉찬 시간을 시계에 체크해줌.
								btnLocation.setText(studioName);
							}
						}
					}
				};
				DialogUtils.showItemList(this, "스튜디오 선택", studios, selectedStudioId, callback);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riderpicture_reservation);
		lldoingReservation = (LinearLayout)findViewById(R.id.lldoingReservation);
		tvReservationPeriodDate = (TextView)findViewById(R.id.tvReservationPeriodDate);
		tvReservationPeriodTime = (TextView)findViewById(R.id.tvReservationPeriodTime);
		llcheckReservation = (LinearLayout)findViewById(R.id.llcheckReservation);
		tvReservationLocation = (TextView)findViewById(R.id.tvReservationLocation);
		tvRiderReservationDateTime = (TextView)findViewById(R.id.tvRiderReservationDateTime);
		tvLocationInfo = (TextView)findViewById(R.id.tvLocationInfo);
		tvRider_picture_select_date = (TextView)findViewById(R.id.tvRider_picture_select_date);
		tvRider_picture_select_time = (TextView)findViewById(R.id.tvRider_picture_select_time);
		tvLocationInfo.setText(Html.fromHtml(getString(R.string.rider_picture_location_info)));
		tvRider_picture_select_date.setText(Html.fromHtml(getString(R.string.rider_picture_select_date)));
		tvRider_picture_select_time.setText(Html.fromHtml(getString(R.string.rider_picture_select_time)));
		btnLocation = (Button)findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(this);
		btnPrevMonth = (Button)findViewById(R.id.btnPrevMonth);
		btnNextMonth = (Button)findViewById(R.id.btnNextMonth);
		textCalendar = (TextView)findViewById(R.id.textCalendar);
		gridCalendar = (GridView)findViewById(R.id.gridCalendar);
		btnTime = (Button)findViewById(R.id.btnTime);
		btnTime.setOnClickListener(this);
		btnTopMenu = (Button)findViewById(R.id.btnTopMenuBtn);
		tvTop = (TextView)findViewById(R.id.tvTop);
		llrider_picture_reservation_complete = (LinearLayout)findViewById(R.id.llrider_picture_reservation_complete);
		llreservation = (LinearLayout)findViewById(R.id.llreservation);
		tvreservation = (TextView)findViewById(R.id.tvreservation);
		llreservationCancel = (LinearLayout)findViewById(R.id.llreservationCancel);
		// Set to now before the adapter is built, so the first month shown is the current one
		// until loadCurrentReservation moves it.
		calendar = Calendar.getInstance();
		textCalendar.setText(monthFormat.format(calendar.getTime()));
		calendarAdapter = new CalendarAdapter2(this, calendar);
		gridCalendar.setAdapter(calendarAdapter);
		calendarAdapter.setOnDateClickListener(this);
		gridTimeMorning = (ExpandableHeightGridView) findViewById(R.id.gridTimeMorning);
		gridTimeMorning.setExpanded(true);
		// The adapters hold the static hour lists that buildTimeSlots refills later.
		morningAdapter = new TimeSlotAdapter(this, morningTimes, null);
		gridTimeMorning.setAdapter(morningAdapter);
		morningAdapter.setOnTimeSelectListener(this);
		gridTimeAfternoon = (ExpandableHeightGridView) findViewById(R.id.gridTimeAfternoon);
		gridTimeAfternoon.setExpanded(true);
		afternoonAdapter = new TimeSlotAdapter(this, afternoonTimes, null);
		gridTimeAfternoon.setAdapter(afternoonAdapter);
		afternoonAdapter.setOnTimeSelectListener(this);
		llstudio = (LinearLayout) findViewById(R.id.llStudio);
		tvStudioName = (TextView) findViewById(R.id.tvStudioName);
		tvStudioAddress = (TextView) findViewById(R.id.tvStudioAddress);
		tvStudioName.setText(Html.fromHtml(getString(R.string.rider_picture_location_select)));
		tvStudioName.setTypeface(null, Typeface.NORMAL);
		tvStudioAddress.setText(Html.fromHtml(getString(R.string.rider_picture_location_address_select)));
		llstudio.setOnClickListener(this);

		Intent it = getIntent();
		workingMode = it.getIntExtra("bWorking", 0);
		workingName = it.getStringExtra("strName");
		costumeStyle = it.getIntExtra("nCostumeStyle", 0);
		callType = it.getIntExtra("nCallType", 0);
		enableUpsoFee = it.getBooleanExtra("bEnableUpsoFee", false);
		enableCard = it.getBooleanExtra("bEnableCard", false);
		enableStick = it.getBooleanExtra("bEnableStick", false);
		enableAfterPay = it.getBooleanExtra("bEnableAfterPay", false);
		enableTran = it.getBooleanExtra("bEnableTran", false);
		allowTranOrder = it.getBooleanExtra("bAllowTranOrder", false);
		fromLnb = it.getBooleanExtra("bFromLnb", false);
		// The top menu button is shown only when the screen was opened from the side menu.
		if(fromLnb)
			btnTopMenu.setVisibility(View.VISIBLE);
		else
			btnTopMenu.setVisibility(View.GONE);
		btnTopMenu.setOnClickListener(this);
		btnPrevMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		llreservation.setOnClickListener(this);
		llreservationCancel.setOnClickListener(this);

		HelpManager.getInstance().addHandler(handler);

		// Starts the load chain; views and adapters must exist first because every post step
		// writes to them.
		loadStudios();
	}

	@Override
	protected void onDestroy() {
		HelpManager.getInstance().removeHandler(handler);
		super.onDestroy();
	}

	@Override
	protected String provideTitle() {
		return "com.lantevik.LogiHelpV2.RiderPictureRegiActivity";
	}

}
