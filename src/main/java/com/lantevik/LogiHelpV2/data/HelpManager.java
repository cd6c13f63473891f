/*
 * Runs the session from one shared instance. initialize builds the helpers and opens the channel,
 * and a one-second timer then reconnects and logs in; the first login row becomes riderInfo, which
 * the getters read and pushes replace. Requests go through call, either blocking the caller's
 * thread or queued by async on a single worker thread, and list, map, str and num turn replies
 * into rows. Every push is split into rows, and onPush either consumes a row itself or forwards it
 * through notifyHandlers to each registered Handler and, while started, to the Notifier.
 */
package com.lantevik.LogiHelpV2.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;

import app.codec.AppLog;
import app.codec.CipherConfig;
import app.codec.ParamMap;
import app.codec.PrefsHelper;
import app.net.packet.DataChannel;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.IntroPopupActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.audio.gsm.LogiGSMCodec;
import com.lantevik.LogiHelpV2.order.OrderPanels;
import com.lantevik.LogiHelpV2.order.OrderPopupController;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.OrderSettings;
import com.lantevik.LogiHelpV2.voice.VoiceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The session with the server (stubs/server/CONTRACT.md): connection and login from the timers,
 * one request per call, server pushes turned into handler messages, and the message bus the
 * screens share. Build it through initialize on the UI thread: the channel and the location
 * tracker bind to that looper.
 */
public class HelpManager {
	/**
	 * Created when the class loads; requests return null until initialize has set the channel.
	 */
	private static final HelpManager instance = new HelpManager();

	public static HelpManager getInstance() {
		return instance;
	}

	/**
	 * Three controllers published by setOrderSlots and null before it runs. The 20000 and 20012
	 * requests index it by the Bundle's nSlot, so a missing array or a bad index ends in
	 * notifyHandlers' catch.
	 */
	public volatile OrderPopupController[] orderSlots;

	private final Object lock = new Object();
	/**
	 * Iteration works on a snapshot, so a handler added or removed while notifyHandlers is looping
	 * does not disturb that loop.
	 */
	private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<>();
	/**
	 * One thread: queued requests reach the channel one at a time, in the order they were
	 * submitted, and never on the caller's thread.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Notifier notifier = new Notifier();
	private Context context;
	private DataChannel channel;
	private LocationTracker gps;
	private VoiceManager voice;
	private AudioFocusHelper audio;
	private NfcHelper nfc;
	private NotificationHelper notes;
	private SoundPlayer sounds;
	private Timer timer;
	/**
	 * ready is true only after a login returned a row; loginSent stops the timer from sending
	 * login again on the same connection.
	 */
	private volatile boolean ready, loginSent, working, started, shuttleAlarm, allocating, tripEnabled;
	private volatile int workReportState;
	private volatile ParamMap riderInfo;
	private volatile ArrayList<ParamMap> shuttles;
	private volatile List<AppState.Message2> riderNotices = new ArrayList<>();

	/**
	 * The channel check makes repeated calls no-ops. AppState defaults are filled only where still
	 * null, so values set elsewhere first are kept. The channel is opened last, after its listener
	 * is set, so the first push already reaches onPush.
	 */
	public synchronized void initialize(Context ctx) {
		if (channel != null)
			return;
		context = ctx;
		if (AppState.appContext == null)
			AppState.appContext = ctx;
		if (AppState.orderSettings == null)
			AppState.orderSettings = new OrderSettings();
		if (AppState.preferences == null)
			AppState.preferences = new SoundPlayer2();
		AppState.CurrentLocation = gps = new LocationTracker(ctx);
		gps.startUpdates();
		voice = new VoiceManager(ctx);
		audio = new AudioFocusHelper(ctx, null);
		nfc = new NfcHelper(ctx);
		notes = new NotificationHelper(ctx);
		sounds = new SoundPlayer(ctx);
		channel = new DataChannel(11);
		channel.setListener(new DataChannel.Listener() {
			public void onData(CipherConfig c) {
				onPush(c);
			}

			public void onStart() {
			}

			public void onStop() {
			}
		});
		// Host and port come from preferences, falling back to the given defaults.
		channel.open(PrefsHelper.getStringPref(ctx, "ServerHost", "127.0.0.1"), PrefsHelper.getIntPref(ctx, "ServerPort", 7700));
	}

	// MARK: handlers and timers

	public void addHandler(Handler h) {
		// A handler added twice still gets one message per notification.
		handlers.addIfAbsent(h);
	}

	public void removeHandler(Handler h) {
		handlers.remove(h);
	}

	public void clearHandlers() {
		handlers.clear();
	}

	/**
	 * Each handler gets its own Message with the same Bundle. sendMessage only queues the message,
	 * so the handlers run later on their own loopers, while the switch below runs now on the
	 * caller's thread. data may be null, as for 65001 from onPush; only the listed codes read it.
	 */
	public void notifyHandlers(int what, Bundle data) {
		for (Handler h : handlers) {
			Message m = h.obtainMessage(what);
			m.setData(data);
			h.sendMessage(m);
		}
		try {
			// The screens' requests that only this class answers.
			switch (what) {
				// The slot's order number is read before the worker runs, inside acceptOrder.
				case 20000: acceptOrder(orderSlots[data.getInt("nSlot")], data.getBoolean("bPreAllocate")); break;
				// slotOrder reads the order number now, on the caller's thread, so a slot that
				// changes later does not change which order is refused.
				case 20012: async("refuseOrder", "tNo", slotOrder(data)); break;
				// A missing nTNo is sent as -1.
				case 20003: async("ackMessage", "tNo", data.getInt("nTNo", -1)); break;
				case 20006: async("answerNotice", "noticeId", data.getInt("nNoticeID"), "pollAnswer", data.getInt("nPollAnswer"), "etc", data.getString("strEtc")); break;
				case 20013: async("allocateOrder", "tNo", data.getInt("nTNo"), "bPreAllocate", data.getBoolean("bPreAllocate")); break;
				case 20005: async("completeOrder", "tNo", data.getInt("nTNo")); break;
				case 901:
					// Boarding by card is the NFC shuttle option; card registration reads cards too.
					if (AppState.orderSettings != null && AppState.orderSettings.nfcShuttle)
						async("boardShuttle", "cardNumber", data.getString("cardNumber"));
					break;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	public void postEvent(int what, Bundle data) {
		notifyHandlers(what, data);
	}

	/**
	 * loginSent is cleared even when the timer already runs, so the next tick logs in again unless
	 * ready is already true. Timer(true) uses a daemon thread, and ticks start at once and repeat
	 * every 1000 ms.
	 */
	public synchronized void startTimers() {
		loginSent = false;
		if (timer != null)
			return;
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 0, 1000);
	}

	// Also silences the voices still playing: nothing keeps running once the app is closed.
	public synchronized void stopTimers() {
		if (timer != null)
			timer.cancel();
		// Clearing the field lets a later startTimers create a fresh Timer, since a cancelled one
		// cannot be rescheduled.
		timer = null;
		if (voice != null)
			voice.stopAll();
	}

	// Connects when the link is down and logs in once per startTimers (again after a lost link).
	private void tick() {
		// Read once, so a concurrent change cannot switch channels halfway through the tick.
		DataChannel ch = channel;
		if (ch == null)
			return;
		// A lost link clears both flags so that a fresh login follows the reconnect. When connect
		// fails, the tick ends and the next one retries a second later.
		if (!ch.isConnected()) {
			ready = false;
			loginSent = false;
			if (!ch.connect())
				return;
		}
		// login reports whether any reply came back. A reply with no row therefore stops further
		// attempts while ready stays false, until the link drops or startTimers runs again.
		if (!ready && !loginSent)
			loginSent = login();
	}

	private boolean login() {
		Context c = context;
		// The selected user id is used only when IsSelectUser is set; otherwise an empty id is
		// sent.
		String user = PrefsHelper.getBooleanPref(c, "IsSelectUser", false) ? PrefsHelper.getStringPref(c, "SelectUserId", "") : "";
		try {
			// A failure to set the default id is logged, and the login still goes ahead.
			DataRecord.setDefaultId(user);
		} catch (Exception e) {
			AppLog.logException(e);
		}
		// Blocks the timer thread until the reply arrives.
		DataRecord r = call("login", "phone", getPhoneNumber(), "device", getDeviceToken(), "userId", user, "version", AppUtils.getVersionCode(c));
		ParamMap m = map(r);
		if (m != null) {
			riderInfo = m;
			working = true;
			ready = true;
		}
		return r != null;
	}

	public Object getLock() {
		return lock;
	}

	public boolean isReady() {
		return ready;
	}

	// MARK: requests

	// Sends a request with name/value pairs (Integer, Boolean as 0/1, String, byte[]); null when it failed.
	private DataRecord call(String proc, Object... args) {
		DataChannel ch = channel;
		if (ch == null)
			return null;
		try {
			DataRecord r = new DataRecord(proc);
			for (int i = 0; i < args.length; i += 2) {
				String n = (String) args[i];
				Object v = args[i + 1];
				if (v == null || v instanceof String) {
					// appendNamedString takes the value first and the name second.
					r.appendNamedString(v == null ? "" : (String) v, n);
				} else if (v instanceof byte[]) {
					// A byte array is written as its name, a BYTES marker, the bytes, and an end
					// of record.
					r.appendString(n);
					r.appendString("BYTES");
					r.appendBytes((byte[]) v, ((byte[]) v).length);
					r.appendRecordEnd();
				} else {
					r.appendNamedInt(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : (Integer) v, n);
				}
			}
			// null covers a missing channel, a failed fetch and any exception below.
			return r.fetchResult(ch) ? r : null;
		} catch (Exception e) {
			AppLog.logException(e);
			return null;
		}
	}

	// A granted pre-accept shows the slot's confirm and refuse buttons with a new countdown.
	private void acceptOrder(final OrderPopupController s, final boolean pre) {
		// tNo is read here, before queuing, so the request names the order the slot showed at call
		// time.
		final int tNo = s.getOrderData().nTNo;
		worker.execute(new Runnable() {
			public void run() {
				// str is null when no row came back, so only a reply whose STRING is empty counts
				// as granted. The UI change is posted to the slot's own handler, because this runs
				// on the worker thread.
				if ("".equals(str(call("acceptOrder", "tNo", tNo, "bPreAllocate", pre))) && pre)
					s.handler.post(new Runnable() {
						public void run() {
							s.panels.getCallPanel().showAllocation(5000);
						}
					});
			}
		});
	}

	/**
	 * The reply is discarded; failures show only in call's log.
	 */
	private void async(final String proc, final Object... args) {
		worker.execute(new Runnable() {
			public void run() {
				call(proc, args);
			}
		});
	}

	/**
	 * Every column is kept as a string under its column name.
	 */
	private static ParamMap row(DataRecord r) throws DataRecord.RecordException {
		ParamMap m = new ParamMap();
		for (int i = 0; i < r.getColumnCount(); i++)
			m.putString(r.getColumnName(i), r.getColumnString(i));
		return m;
	}

	/**
	 * Reads from the current row to the end. A null record gives null, while a record with no rows
	 * gives an empty list. An exception partway returns the rows read so far.
	 */
	private static ArrayList<ParamMap> list(DataRecord r) {
		if (r == null)
			return null;
		ArrayList<ParamMap> l = new ArrayList<>();
		try {
			while (!r.isEof()) {
				l.add(row(r));
				if (!r.advance())
					break;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return l;
	}

	/**
	 * Only the first row is used; both no reply and no rows give null.
	 */
	private static ParamMap map(DataRecord r) {
		ArrayList<ParamMap> l = list(r);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	private static String str(DataRecord r) {
		ParamMap m = map(r);
		return m == null ? null : m.getString("STRING");
	}

	/**
	 * -1 stands for no reply or no row.
	 */
	private static int num(DataRecord r) {
		ParamMap m = map(r);
		return m == null ? -1 : m.getInt("INT");
	}

	public void sendUserSelect(boolean select) {
		async("sendUserSelect", "bSelect", select);
	}

	public ParamMap selectNotice() {
		return map(call("selectNotice"));
	}

	public ParamMap selectHelpInfo() {
		return map(call("selectHelpInfo"));
	}

	public ParamMap selectPhotoNotice(int smsAuthId, String authNumber) {
		return map(call("selectPhotoNotice", "smsAuthId", smsAuthId, "authNumber", authNumber));
	}

	public void sendOrderOptions(int working, int dress, int callType, int business, int card, int transfer, int stick, int afterPay) {
		// A non-zero working value stores true; zero leaves the stored preference as it was.
		if (working != 0 && context != null)
			PrefsHelper.putBooleanPref(context, "OptionIsWorking", true);
		async("sendOrderOptions", "working", working, "dress", dress, "callType", callType, "business", business,
				"card", card, "transfer", transfer, "stick", stick, "afterPay", afterPay);
	}

	public ParamMap selectBbsUrl() {
		return map(call("selectBbsUrl"));
	}

	public ParamMap selectAnnouncement() {
		return map(call("selectAnnouncement"));
	}

	public DataRecord selectDailyIncome(String date) {
		return call("selectDailyIncome", "date", date);
	}

	public DataRecord selectPersonalOrder() {
		return call("selectPersonalOrder");
	}

	public ArrayList<ParamMap> selectOrderList(boolean dispatch) {
		return list(call("selectOrderList", "bDispatch", dispatch));
	}

	public ArrayList<ParamMap> selectPreOrders(String from, String to) {
		return list(call("selectPreOrders", "from", from, "to", to));
	}

	public String checkPopupNotice() {
		return str(call("checkPopupNotice"));
	}

	public DataRecord selectMonthlyIncome(String month) {
		return call("selectMonthlyIncome", "month", month);
	}

	public DataRecord selectMonthlyIncomeOther(String month) {
		return call("selectMonthlyIncomeOther", "month", month);
	}

	public DataRecord selectMonthlyPenalty(String month) {
		return call("selectMonthlyPenalty", "month", month);
	}

	public ArrayList<ParamMap> selectDepositLog(String from, String to) {
		return list(call("selectDepositLog", "from", from, "to", to));
	}

	public ArrayList<ParamMap> selectGcmNotices(String from, String to) {
		return list(call("selectGcmNotices", "from", from, "to", to));
	}

	public ArrayList<ParamMap> selectRiderNotices(String from, String to) {
		return list(call("selectRiderNotices", "from", from, "to", to));
	}

	public DataRecord selectMyRiderInfo() {
		return call("selectMyRiderInfo");
	}

	public void sendAllocRange(int type, int company, int rNo, int flag) {
		async("sendAllocRange", "nType", type, "nCompany", company, "nRNo", rNo, "nFlag", flag);
	}

	public void sendPictureRecord(byte[] jpeg, int len) {
		// Only the first len bytes are copied now, so the caller may reuse its buffer while the
		// worker sends later.
		async("sendPictureRecord", "image", Arrays.copyOf(jpeg, len));
	}

	public String requestPhotoRetake() {
		return str(call("requestPhotoRetake"));
	}

	public void useRiderCard(int used) {
		async("useRiderCard", "used", used);
	}

	public void sendLoginViewRange(int range) {
		async("sendLoginViewRange", "range", range);
	}

	public void updateGcmOption() {
		Context c = context;
		if (c == null)
			return;
		// Preferences are read on the caller's thread when this is called, not when the request is
		// sent.
		async("updateGcmOption", "realTime", PrefsHelper.getBooleanPref(c, "OptionIsRealTimeAlarm", true),
				"auto", PrefsHelper.getBooleanPref(c, "OptionIsAutoAlarm", false),
				"bellRange", PrefsHelper.getIntPref(c, "OptionBellAlarmViewRange", 0),
				"alarmRange", PrefsHelper.getIntPref(c, "OptionAlarmViewRange", 0));
	}

	public void setDontSendOrder(boolean dontSend) {
		async("setDontSendOrder", "dontSend", dontSend);
	}

	public void setMaxAllocDistance(int distance) {
		ParamMap m = riderInfo;
		// The local copy changes at once, so getMaxAllocDistance returns the new value before the
		// server has answered.
		if (m != null)
			m.putInt("MaxAllocDistance", distance);
		async("setMaxAllocDistance", "distance", distance);
	}

	public boolean insertRiderFeedback(int type, String text) {
		// true means some reply came back, whatever it contained.
		return call("insertRiderFeedback", "type", type, "text", text) != null;
	}

	public ParamMap selectMicNearMember() {
		return map(call("selectMicNearMember"));
	}

	public ParamMap selectMicTargetCode() {
		return map(call("selectMicTargetCode"));
	}

	public DataRecord requestReservation(int targetType, int targetCode) {
		return call("requestReservation", "targetType", targetType, "targetCode", targetCode);
	}

	public void requestPing() {
		async("requestPing");
	}

	/**
	 * This order fixes the order of the name/value pairs sent; each value is read from info as an
	 * int.
	 */
	private static final String[] voiceKeys = { "VoiceCompany", "VoiceRNo", "VoiceShareCode1", "VoiceAllianceID",
			"VoiceMaxSampleTimes", "VoiceChannel", "VoiceSampleRate", "VoiceTargetType", "VoiceTargetCode", "VoiceKeyID" };

	// 16-bit PCM in, one 33-byte GSM frame per 160 samples out.
	public void sendVoiceData(ParamMap info, byte[] pcm, int n) {
		// n is a byte count, and 160 samples take 320 bytes. For example, n = 3200 gives 10
		// frames, so 330 bytes. n = 500 gives 1 frame of 33 bytes, and the leftover bytes are not
		// encoded.
		byte[] g = new byte[n / 320 * 33];
		int len = LogiGSMCodec.Encode(g, n, pcm);
		if (len <= 0)
			return;
		// 10 keys take 20 slots, and 4 more hold the expiry pair and the voice pair.
		Object[] a = new Object[voiceKeys.length * 2 + 4];
		for (int i = 0; i < voiceKeys.length; i++) {
			a[2 * i] = voiceKeys[i];
			a[2 * i + 1] = info.getInt(voiceKeys[i]);
		}
		// In seconds: the stored milliseconds do not fit an INT.
		a[a.length - 4] = "VoiceExpiredTime";
		// For example, 5,000,000,000 ms is beyond the int maximum of 2,147,483,647, but 5,000,000
		// s fits.
		a[a.length - 3] = (int) (info.getLong("VoiceExpiredTime") / 1000);
		a[a.length - 2] = "voice";
		a[a.length - 1] = Arrays.copyOf(g, len);
		async("sendVoiceData", a);
	}

	public String selectPoiName(int poiUid) {
		return str(call("selectPoiName", "poiUid", poiUid));
	}

	// The pickup screen passes CurrentLocation's getPosX() and getPosY().
	public DataRecord selectNearPoi(int posX, int posY) {
		return call("selectNearPoi", "posX", posX, "posY", posY);
	}

	public String selectByProcedure(String proc, boolean isPickup, int poiUid, String etc) {
		// The procedure name comes from the caller, so one method serves several requests with the
		// same arguments.
		return str(call(proc, "isPickup", isPickup, "poiUID", poiUid, "etc", etc));
	}

	public ArrayList<ParamMap> selectOrderVia(int tNo, boolean today) {
		return list(call("selectOrderVia", "tNo", tNo, "bToday", today));
	}

	public int selectRiderTNo() {
		return num(call("selectRiderTNo"));
	}

	public DataRecord selectOrderDetail(int tNo, boolean today, boolean fromAllocate, String versionName) {
		return call("selectOrderDetail", "tNo", tNo, "bToday", today, "bFromAllocate", fromAllocate, "versionName", versionName);
	}

	public DataRecord updateWaitTimeStart(int tNo) {
		return call("updateWaitTimeStart", "tNo", tNo);
	}

	public DataRecord updateWaitTimeEnd(int tNo) {
		return call("updateWaitTimeEnd", "tNo", tNo);
	}

	public DataRecord updateWaitTimeEndManual(int tNo, int minutes) {
		return call("updateWaitTimeEndManual", "tNo", tNo, "minutes", minutes);
	}

	public void requestSignImage(int tNo) {
		async("requestSignImage", "tNo", tNo);
	}

	public void uploadSignImage(int tNo, byte[] jpeg, int len) {
		async("uploadSignImage", "tNo", tNo, "image", Arrays.copyOf(jpeg, len));
	}

	public String selectMemoForOrder(int tNo) {
		return str(call("selectMemoForOrder", "tNo", tNo));
	}

	public boolean updateRiderMemo(int tNo, String memo) {
		return call("updateRiderMemo", "tNo", tNo, "memo", memo) != null;
	}

	public ArrayList<ParamMap> selectRouteStations(ParamMap shuttle) {
		return list(call("selectRouteStations", "SuttleCompany", shuttle.getInt("SuttleCompany"), "SuttleRNo", shuttle.getInt("SuttleRNo")));
	}

	public ParamMap findShuttle(int company, int rNo) {
		// Searches the list stored by the last code 200 push; before any such push it returns
		// null.
		ArrayList<ParamMap> l = shuttles;
		if (l != null)
			for (ParamMap s : l)
				if (s.getInt("SuttleCompany") == company && s.getInt("SuttleRNo") == rNo)
					return s;
		return null;
	}

	public int isPictureReserved() {
		return num(call("isPictureReserved"));
	}

	public ArrayList<ParamMap> selectPhotoStudios() {
		return list(call("selectPhotoStudios"));
	}

	public DataRecord selectPhotoAll(String date) {
		return call("selectPhotoAll", "date", date);
	}

	public DataRecord selectPhotoAllByRider(String date, int studioId) {
		return call("selectPhotoAllByRider", "date", date, "studioId", studioId);
	}

	public ParamMap selectPhotoInfo() {
		return map(call("selectPhotoInfo"));
	}

	public ArrayList<String> selectUnavailableDates(int studioId) {
		// null means the request failed; no rows gives an empty list.
		ArrayList<ParamMap> l = list(call("selectUnavailableDates", "studioId", studioId));
		if (l == null)
			return null;
		ArrayList<String> dates = new ArrayList<>();
		for (ParamMap p : l)
			dates.add(p.getString("Date"));
		return dates;
	}

	public ArrayList<ParamMap> selectPictureDates(String date, int studioId) {
		return list(call("selectPictureDates", "date", date, "studioId", studioId));
	}

	public String pictureReserve(int studioId, String date) {
		return str(call("pictureReserve", "studioId", studioId, "date", date));
	}

	public String updatePictureReserve(int reservationId, int studioId, String date) {
		return str(call("updatePictureReserve", "reservationId", reservationId, "studioId", studioId, "date", date));
	}

	public String cancelPictureReserve(int reservationId) {
		return str(call("cancelPictureReserve", "reservationId", reservationId));
	}

	public String checkRfidCard(String card) {
		return str(call("checkRfidCard", "card", card));
	}

	public String checkRfidCardOtherRider(String card, int smsAuthId) {
		return str(call("checkRfidCardOtherRider", "card", card, "smsAuthId", smsAuthId));
	}

	public String insertRfidCard(String card, String nick) {
		return str(call("insertRfidCard", "card", card, "nick", nick));
	}

	public String insertRfidCardOtherRider(String card, String nick, int smsAuthId) {
		return str(call("insertRfidCardOtherRider", "card", card, "nick", nick, "smsAuthId", smsAuthId));
	}

	public boolean deleteRfidCard(int company, int rNo) {
		return call("deleteRfidCard", "nCompany", company, "nRNo", rNo) != null;
	}

	public ParamMap getAccountCache() {
		return map(call("getAccountCache"));
	}

	public ParamMap sendSmsForOtherRider(String phone) {
		return map(call("sendSmsForOtherRider", "phone", phone));
	}

	public String updateSmsForOtherRider(String phone, String code, int smsAuthId) {
		return str(call("updateSmsForOtherRider", "phone", phone, "code", code, "smsAuthId", smsAuthId));
	}

	public void requestNearPoi(int lon, int lat, int sendType) {
		async("requestNearPoi", "lon", lon, "lat", lat, "sendType", sendType);
	}

	public void sendOrderSetting(int lon, int lat, int sendType) {
		async("sendOrderSetting", "lon", lon, "lat", lat, "sendType", sendType);
	}

	public void sendRangeSetting(int posX, int posY) {
		async("sendRangeSetting", "posX", posX, "posY", posY);
	}

	public void requestCancelOrders() {
		async("requestCancelOrders");
	}

	public void sendRouteRequest(boolean fromMap, int routeType, int fromX, int fromY, int toX, int toY, ArrayList<AppState.ViaPoint> via) {
		int[] v = new int[6];
		// At most three via points are sent. With two, for example, via3X and via3Y stay 0, and a
		// fourth point is dropped.
		for (int i = 0; via != null && i < via.size() && i < 3; i++) {
			v[2 * i] = via.get(i).PosX;
			v[2 * i + 1] = via.get(i).PosY;
		}
		async("sendRouteRequest", "bFromMap", fromMap, "routeType", routeType, "fromX", fromX, "fromY", fromY, "toX", toX, "toY", toY,
				"via1X", v[0], "via1Y", v[1], "via2X", v[2], "via2Y", v[3], "via3X", v[4], "via3Y", v[5]);
	}

	// MARK: pushes

	// Each data row of a push is one message; the column suffix gives the Bundle type.
	private void onPush(CipherConfig c) {
		try {
			DataRecord r = new DataRecord();
			r.loadRecord(c.data, c.length, true, false);
			while (!r.isEof()) {
				Bundle b = new Bundle();
				ParamMap m = new ParamMap();
				for (int i = 0; i < r.getColumnCount(); i++) {
					String[] k = r.getColumnName(i).split(":");
					// A name without a colon gets an empty type and is treated as a String.
					String n = k[0], t = k.length > 1 ? k[1] : "";
					if (t.equals("bytes")) {
						b.putByteArray(n, r.getValueBytes(i));
					} else if (t.equals("list") || t.equals("map")) {
						byte[] v = r.getValueBytes(i);
						DataRecord d = new DataRecord();
						d.loadRecord(v, v.length, true, false);
						ArrayList<ParamMap> l = list(d);
						if (t.equals("list"))
							b.putParcelableArrayList(n, l);
						else
							b.putParcelable(n, l.isEmpty() ? null : l.get(0));
					} else {
						// The value goes into the ParamMap as a string, and ParamMap's getters
						// then convert it for the Bundle, so both views hold the same value.
						m.putString(n, r.getColumnString(i));
						if (t.equals("int"))
							b.putInt(n, m.getInt(n));
						else if (t.equals("long"))
							b.putLong(n, m.getLong(n));
						else if (t.equals("bool"))
							b.putBoolean(n, m.getBoolean(n));
						else
							b.putString(n, m.getString(n));
					}
				}
				// Each row is handled fully before the record advances.
				onPush(c.flags, b, m);
				if (!r.advance())
					break;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * The listed cases are consumed here and reach no Handler; every other code is forwarded
	 * through notifyHandlers.
	 */
	private void onPush(int code, Bundle b, ParamMap m) throws Exception {
		switch (code) {
			case 70001: {
				OrderPopupController s = slot(m.getInt("nTNo"));
				if (s == null)
					break;
				// Read before fill, so it tells whether this push updates an order already on
				// screen or brings a new one.
				boolean shown = s.getPanel(1).getVisibility() == View.VISIBLE;
				fill(s.getOrderData(), m);
				if (shown) {
					s.requestRefresh();
				} else {
					s.requestShowCallTimer();
					OrderSettings o = AppState.orderSettings;
					if (o.orderSound)
						AppState.preferences.playSound(o.orderSoundId);
					// vibrate takes milliseconds, so this vibrates for one second.
					if (o.orderVibration)
						((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
				}
				break;
			}
			case 70002: {
				// With Integer.MIN_VALUE, the first pass matches only a shown order carrying that
				// number; otherwise the first slot with its call panel hidden is used.
				OrderPopupController s = slot(Integer.MIN_VALUE);
				if (s != null)
					s.showOrderMessage(m.getString("strMsg"), m.getInt("orderNumber"), true, m.getInt("nServerNotice"),
							m.getInt("nDurationSec"), m.getString("strSubMsg"));
				break;
			}
			case 900:
				// A card or boarding refusal sounds like the card errors NfcHelper raises itself.
				sendNotice(m.getString("STRING"), R.raw.shuttle_error, m.getInt("INT"), (ParamMap) b.getParcelable("CDATA"));
				break;
			case 70003:
				voice.updateMicState(m);
				break;
			case 70004:
				voice.onVoiceData(m, b.getByteArray("voice"));
				break;
			case 70005: {
				// A new map is built and then assigned in one volatile write, so readers pick up
				// either the old map or the merged one.
				ParamMap n = new ParamMap();
				if (riderInfo != null)
					n.merge(riderInfo);
				n.merge(m);
				riderInfo = n;
				break;
			}
			case 70006: {
				ArrayList<AppState.Message2> l = new ArrayList<>();
				for (ParamMap p : b.<ParamMap>getParcelableArrayList("Notices")) {
					AppState.Message2 x = new AppState.Message2();
					x.title = p.getString("title");
					x.body = p.getString("contents");
					l.add(x);
				}
				// The list is replaced whole; getRiderNotices callers keep whatever list they
				// already read.
				riderNotices = l;
				break;
			}
			default:
				// 20011 reaches handlers as a filled AppState.OrderNotice rather than a ParamMap,
				// and 200 also keeps its list for findShuttle.
				if (code == 20011)
					b.putSerializable("Notice", fill(new AppState.OrderNotice(), (ParamMap) b.getParcelable("Notice")));
				else if (code == 200)
					shuttles = b.getParcelableArrayList("CDATA");
				notifyHandlers(code, b);
				// Already at work: the work check screen moves on without sending.
				if (code == 65000 && b.getInt("bWorking") != 0)
					notifyHandlers(65001, null);
				// The Notifier runs after the handlers have been sent their messages, on the same
				// thread.
				if (notifier.on)
					notifier.alert(code, b);
		}
	}

	// Copies a row into the public int, boolean and String fields of the same names.
	private static <T> T fill(T o, ParamMap m) throws IllegalAccessException {
		// getFields lists public fields, inherited ones included. For example, a public int nTNo
		// receives m.getInt("nTNo"). Fields of other types keep their values.
		for (Field f : o.getClass().getFields()) {
			Class<?> t = f.getType();
			if (t == int.class)
				f.setInt(o, m.getInt(f.getName()));
			else if (t == boolean.class)
				f.setBoolean(o, m.getBoolean(f.getName()));
			else if (t == String.class)
				f.set(o, m.getString(f.getName()));
		}
		return o;
	}

	// The slot whose call panel shows this order, else the first slot with no call showing.
	private OrderPopupController slot(int tNo) {
		// Two passes: first a shown order with this number, then the first slot with its call
		// panel hidden. Returns null when the slots are unset or all three are showing.
		OrderPopupController[] s = orderSlots;
		if (s == null)
			return null;
		for (OrderPopupController c : s)
			if (c.getPanel(1).getVisibility() == View.VISIBLE && c.getOrderData().nTNo == tNo)
				return c;
		for (OrderPopupController c : s)
			if (c.getPanel(1).getVisibility() != View.VISIBLE)
				return c;
		return null;
	}

	private int slotOrder(Bundle data) {
		return orderSlots[data.getInt("nSlot")].getOrderData().nTNo;
	}

	/** While started, turns pushes into NotificationHelper's notifications, and a personal order out of sight into a popup. */
	public class Notifier {
		/**
		 * volatile because start and stop may run on a different thread from the pushes that read
		 * it.
		 */
		private volatile boolean on;

		public void start() {
			on = true;
		}

		public void stop() {
			on = false;
		}

		private void alert(int code, Bundle b) {
			if (code == 65000) {
				notes.showStartNotification();
			} else if (code == 400) {
				notes.showFinishNotification();
			} else if (code == 20011) {
				notes.showNoticeNotification(((AppState.OrderNotice) b.getSerializable("Notice")).strTitle);
			} else if (code == 10005 && b.getInt("nAlloc11Count") > 0
					&& !Arrays.asList(new ForegroundChecker(context).getForegroundPackages()).contains(context.getPackageName())) {
				showPersonalOrder();
			} else if (code == 200 && PrefsHelper.getBooleanPref(context, "OptionIsRealTimeAlarm", true)) {
				// Keeps the smallest ShuttleDistance. For example, distances 800 and 300 with a
				// bell range of 500 give 300, which is within 500, so only the bell notification
				// shows. An empty list leaves MAX_VALUE, and nothing shows.
				int d = Integer.MAX_VALUE;
				for (ParamMap s : b.<ParamMap>getParcelableArrayList("CDATA"))
					d = Math.min(d, s.getInt("ShuttleDistance"));
				// Unset ranges are 0, as NotificationHelper reads them: no alarm before the rider sets them.
				if (d <= PrefsHelper.getIntPref(context, "OptionBellAlarmViewRange", 0))
					notes.showBellNotification();
				else if (d <= PrefsHelper.getIntPref(context, "OptionAlarmViewRange", 0))
					notes.showAlarmNotification();
			}
		}

		// Out of sight, a personal order comes up as IntroPopupActivity's popup over whatever is in front.
		private void showPersonalOrder() {
			// The fetch runs on the worker, so the push thread does not wait for the reply.
			worker.execute(new Runnable() {
				public void run() {
					try {
						DataRecord r = call("selectPersonalOrder");
						if (r == null || r.isEof())
							return;
						Intent i = new Intent(context, IntroPopupActivity.class);
						// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
						// context that is not an activity.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("notiPersonalOrder", true);
						// The first row's first and second columns become startPO and destPO.
						i.putExtra("startPO", r.getColumnString(0));
						i.putExtra("destPO", r.getColumnString(1));
						context.startActivity(i);
					} catch (Exception e) {
						AppLog.logException(e);
					}
				}
			});
		}
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public void sendNotice(String text, int sound, int info, ParamMap data) {
		// sounds is null before initialize, and then no sound plays but handlers still get the
		// notice.
		if (sounds != null)
			sounds.playSound(sound);
		Bundle b = new Bundle();
		b.putInt("INT", info);
		b.putString("STRING", text);
		b.putParcelable("CDATA", data);
		notifyHandlers(900, b);
	}

	// MARK: order slots

	public void setOrderSlots(OrderPanels top, OrderPanels center, OrderPanels bottom) {
		// Builds a complete new array before the volatile write, so readers see either the old
		// slots or all three set up. Each controller gets its panels before init.
		OrderPanels[] p = { top, center, bottom };
		OrderPopupController[] s = new OrderPopupController[3];
		for (int i = 0; i < 3; i++) {
			s[i] = new OrderPopupController();
			s[i].panels = p[i];
			s[i].init(i);
		}
		orderSlots = s;
	}

	public OrderPopupController getSlot(int index) {
		return orderSlots[index];
	}

	public void hideSlots() {
		OrderPopupController[] s = orderSlots;
		if (s != null)
			for (OrderPopupController c : s)
				c.requestImmediateHide();
	}

	public void cancelOrderSlots() {
		OrderPopupController[] s = orderSlots;
		if (s != null)
			for (OrderPopupController c : s)
				c.requestClose();
	}

	// MARK: session state

	public ParamMap getRiderInfo() {
		return riderInfo;
	}

	private int info(String key) {
		ParamMap m = riderInfo;
		// 0 before any login row has arrived.
		return m == null ? 0 : m.getInt(key);
	}

	public int getCapital() {
		return info("Capital");
	}

	public int getAllocFlag() {
		return info("AllocFlag");
	}

	public int getCheckWorkReport() {
		return info("CheckWorkReport");
	}

	public boolean resetLogin() {
		ParamMap m = riderInfo;
		// false before login, and otherwise the OrderList value in riderInfo.
		return m != null && m.getBoolean("OrderList");
	}

	public int getMinAllocRange() {
		return info("MinAllocRange");
	}

	public int getMaxAllocRange() {
		return info("MaxAllocRange");
	}

	public int getMaxAllocDistance() {
		return info("MaxAllocDistance");
	}

	public String getPhoneNumber() {
		Context c = context;
		if (c == null)
			return "";
		String p = AppUtils.getPhoneNumber(c);
		// Falls back to the number saved under edPhone when the device gives none.
		return p == null || p.isEmpty() ? PrefsHelper.getStringPref(c, "edPhone", "") : p;
	}

	public String getDeviceToken() {
		return context == null ? "" : AppUtils.getDeviceId(context);
	}

	public void setWorking(boolean working) {
		this.working = working;
	}

	public boolean getWorking() {
		return working;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public void setShuttleAlarm(boolean shuttleAlarm) {
		this.shuttleAlarm = shuttleAlarm;
	}

	public void setAllocating(boolean allocating) {
		this.allocating = allocating;
	}

	// True once after a launch from the shuttle notice notification.
	public boolean isReadyForRoute() {
		// Reading clears the flag, so later calls return false until setAllocating(true) runs
		// again.
		boolean r = allocating;
		allocating = false;
		return r;
	}

	public void setTripEnabled(boolean enabled) {
		tripEnabled = enabled;
	}

	public boolean getTripEnabled() {
		return tripEnabled;
	}

	public void setWorkReportState(int state) {
		workReportState = state;
	}

	public int getWorkReportState() {
		return workReportState;
	}

	public List<AppState.Message2> getRiderNotices() {
		return riderNotices;
	}

	// Nothing in the app reads a scan of the installed apps.
	public void scanInstalledApps(Context context) {
	}

	public LocationTracker getGpsManager() {
		return gps;
	}

	public VoiceManager getDataSync() {
		return voice;
	}

	public AudioFocusHelper getSharedService() {
		return audio;
	}

	public NfcHelper getNfcHelper() {
		return nfc;
	}
}
