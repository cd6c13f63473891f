/*
 * Drives a voice broadcast screen where the user picks one of six targets, reserves the microphone
 * on the server, and then records until the reservation expires. onClick records the chosen target
 * code. requestMic then runs the server exchange on a background thread under HelpManager's lock.
 * On success it fills voiceParams with the reservation data and starts a VoiceRecorder. The single
 * handler is registered with HelpManager and given to the recorder, and it updates the countdown,
 * member count and pitch bar and restores the idle layout when told to stop. targetType,
 * targetCode, memberCount, expiredTime and voiceParams are written by the background task and read
 * on the UI thread.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.codec.GeoUtils;
import app.codec.AppLog;
import app.codec.ParamMap;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.voice.VoiceRecorder;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.VoicePanel;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityMenuBroadCast extends BaseMenuActivity
	implements View.OnClickListener {

	// [ 멤버 변수 ]
	private TopFragment contentFragment = null;
	/**
	 * Indexed by indexOfTarget, so the order filled in onCreate must match that mapping.
	 */
	private View targetViews[] = new View[6];
	
	private Button noTargetButton = null;
	private FrameLayout broadCastContent = null;
	private TextView remainTimeText = null;
	private ProgressBar pitchProgress = null;
	private TextView memberCountText = null;
	private VoicePanel voiceWidget = null;
	
	private int targetType = 0;
	private int targetCode = 0;
	private int memberCount = 0;
	private long expiredTime = 0;
	
	private VoiceRecorder voiceSender = null;
	private ParamMap voiceParams = null;
	private ArrayList<ParamMap> joinMembers = new ArrayList<ParamMap>();
	
	/**
	 * Codes 300, 301 and 303 fall through to forward the bundle's "CDATA" map to voiceWidget,
	 * while 302 and 304 only refresh the screen and return. Any other code is dropped.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 300:
					case 301:
						break;
					case 302: {
						setBroadcastingUi(true);
						// Clamped at zero so the countdown never goes negative. Example: 12,500 ms
						// left shows "12초" because the division truncates.
						long remainMillis = 
						Math.max(expiredTime-System.currentTimeMillis(), 0);
						remainTimeText.setText(String.format("%d초", 
						remainMillis / 1000)); 
						if (memberCount > 0) {
							memberCountText.setText(String.format(
							"%d 명이 참여 하였습니다.", memberCount));
						}
						else
							memberCountText.setText("");
						}	return;
					case 304: {
						long remainMillis = 
						Math.max(expiredTime-System.currentTimeMillis(), 0);
						remainTimeText.setText(String.format("%d초", 
						remainMillis / 1000)); 
						// The bar's maximum is set in onCreate to 0xffff / 0x14 = 3276.
						pitchProgress.setProgress(msg.arg1);
						}	return;
					case 303:
						// Resets the recorder and the layout, then breaks instead of returning so
						// the event still reaches voiceWidget below.
						stopSender();
						pitchProgress.setProgress(0);
						// 초기 설정으로 되돌린다
						setBroadcastingUi(false);
						break;
					default:
						return;
				}
				// 음성 이벤트는 위젯으로 전달
				Bundle bData = msg.getData();
				if (bData == null)
					return;
				ParamMap event = bData.getParcelable("CDATA");
				voiceWidget.onVoiceEvent(msg.what, event);
			}
			catch (Exception e) {
				AppLog.logException(e);
			}
		}
	};
	
	/**
	 * Builds the map only once. If getRiderInfo returns null, voiceParams stays null and
	 * requestMic later reports error_call_procedure.
	 */
	private void buildVoiceParams() {
		ParamMap riderInfo = HelpManager.getInstance().getRiderInfo();
		
		if (riderInfo != null) {
			if (voiceParams == null) {
				voiceParams = new ParamMap();
				// 기본 정보 설정
				voiceParams.putInt("VoiceCompany", 
				riderInfo.getInt("LoginCompany"));
				voiceParams.putInt("VoiceRNo", 
				riderInfo.getInt("LoginRNo"));
				voiceParams.putInt("VoiceShareCode1", 
				riderInfo.getInt("LoginShareCode1"));
				voiceParams.putInt("VoiceAllianceID", 
				riderInfo.getInt("LoginAllianceID"));
				// Fixed recorder settings, together with the two puts below.
				voiceParams.putInt("VoiceMaxSampleTimes", 
				4);
				voiceParams.putInt("VoiceChannel", 
				1);
				voiceParams.putInt("VoiceSampleRate", 
				11025);
			}
		}
	}

	private void requestMic() {
		
		DialogUtils.showDelayed(this, false, null);
		new BackgroundTask<Void, ParamMap>() {
			
			@Override
			protected ParamMap doInBackground(Void param) {
				ParamMap result = new ParamMap();
				try {
					// The whole exchange holds HelpManager's lock, so it cannot interleave with
					// releaseMicAsync's ping or other holders of the same lock.
					synchronized (HelpManager.getInstance().getLock()) {
						if (HelpManager.getInstance().isReady()) {
							
							if (voiceParams == null)
								buildVoiceParams();
							
							if (voiceParams == null) {
								result.putString("STRING", 
								getString(R.string.error_call_procedure));
								return result;
							}
							
							// Only targets 60 and 40 run a preliminary query, which supplies
							// targetCode and memberCount. A non-empty STRING from that query
							// aborts with that text. Every other target reserves with code 0.
							if (targetType == 60 || targetType == 40) {
								if (targetType == 60) {
									ParamMap paramData = 
									HelpManager.getInstance().selectMicNearMember();
									if (paramData == null) {
										result.putString("STRING", 
										getString(R.string.error_call_procedure));
										return result;
									}
									
									String procMsg = 
									paramData.getString("STRING");
									
									memberCount = paramData.getInt("MicMemberCount");
									if (procMsg != null && procMsg.length() > 0) {
										result.putString("STRING", procMsg);
										return result;
									}
									result.putString("STRING", "");

									targetCode = paramData.getInt("MicTargetCode");
								}
								else {
									ParamMap paramData = 
									HelpManager.getInstance().selectMicTargetCode();
									
									if (paramData == null) {
										result.putString("STRING", 
										getString(R.string.error_call_procedure));
										return result;
									}
									
									String procMsg = 
									paramData.getString("STRING");
									
									memberCount = paramData.getInt("MicMemberCount");
									
									if (procMsg != null && procMsg.length() > 0) {
										result.putString("STRING", procMsg);
										return result;
									}
									result.putString("STRING", "");
									
									targetCode = paramData.getInt("MicTargetCode");
								}
							}
							else {
								targetCode = 0;
								memberCount = 0;
							}
							
							// The first row holds the server target, target code, result, message,
							// expiry in seconds and key id, in column order.
							DataRecord recordData = 
							HelpManager.getInstance().requestReservation(targetType, targetCode);
							
							int svrTarget = recordData.getInt(0);
							int svrTargetCode = recordData.getInt(1);
							int sProcessResult = recordData.getInt(2);
							String sProcessMsg = recordData.getColumnString(3);
							int expireTime = recordData.getInt(4);
							int keyID = recordData.getInt(5);
							
							result.putInt("INT", sProcessResult);
							result.putString("STRING", sProcessMsg);
							
							// Result: 0 에러, -1 KEY 홀드, 1 이상 발송 성공
							if (sProcessResult >= 1) {
								// 마이크 발송 성공 - 참여자 추출
								if (svrTarget == 40) {
									// Cleared before refilling so members from an earlier
									// reservation do not remain. Each following row gives company,
									// number and name.
									joinMembers.clear();
									recordData.advance();
									while(!recordData.isEof()) {
										ParamMap info = new ParamMap();
										info.putInt("VoiceJoinCompany", recordData.getInt(0));
										info.putInt("VoiceJoinMNo", recordData.getInt(1));
										info.putString("VoiceJoinName", recordData.getColumnString(2));
										joinMembers.add(info);
										recordData.advance();
									}
								}
								// Expiry seconds become an absolute time in milliseconds. For
								// example, 30 gives now + 30,000, which the handler's countdown
								// then reads.
								expiredTime = System.currentTimeMillis() + expireTime * 1000;
								voiceParams.putInt("VoiceTargetType", svrTarget);
								voiceParams.putInt("VoiceTargetCode", svrTargetCode);
								voiceParams.putInt("VoiceKeyID", keyID);
								voiceParams.putLong("VoiceExpiredTime", expiredTime);
								// Called from the background thread. startSender is synchronized
								// on the activity.
								startSender();
							}
							else if (sProcessResult == -1) {
								// 키 홀드 기사 추출
								recordData.advance();
								// For result -1, the next row identifies who holds the key.
								int keyCompany = recordData.getInt(0);
								int keyMNo = recordData.getInt(1);
								String keyMessage = String.format(Locale.getDefault(), 
								"%d, %d가 KEY를 가지고 있습니다.", keyCompany, keyMNo);
								if (sProcessMsg != null && sProcessMsg.length() > 0)
									result.putString("STRING", 
									sProcessMsg + "\n" + keyMessage);
								else
									result.putString("STRING", keyMessage);
							}
						}
					}
				}
				catch (Throwable e) {
					AppLog.logException(e);
				}
				// Always non-null. INT is set only once the reservation call has returned, so
				// onPostExecute then reads whatever getInt gives for a missing key.
				return result;
			}
			
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected void onPostExecute(ParamMap result) {
				DialogUtils.dismissDialog();
				if (result != null) {
					int sProcessResult = result.getInt("INT");
					String sProcessMsg = result.getString("STRING");
					if (sProcessMsg != null && sProcessMsg.length() > 0) {
						Toast toast = 
						Toast.makeText(ActivityMenuBroadCast.this, 
						sProcessMsg, Toast.LENGTH_SHORT);
						// Placed at the top, 215 dp down, rather than at the default bottom
						// position.
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 
						0, (int)GeoUtils.dpToPx(ActivityMenuBroadCast.this, 215));
						toast.show();
					}
				}
			}
			
		}.execute(null);
	}
	
	/**
	 * Runs the ping on its own thread, so the UI thread never blocks waiting for HelpManager's
	 * lock.
	 */
	private void releaseMicAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (HelpManager.getInstance().getLock()) {
					if (HelpManager.getInstance().isReady()) {
						HelpManager.getInstance().requestPing();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Maps each target code to its slot in targetViews. Slot 4 is the near-rider view and slot 5
	 * is the near-PC view, matching onCreate. Unknown codes give -1.
	 */
	private int indexOfTarget(int type) {
		switch (type) {
			case 0:
				return 0;
			case 10:
				return 1;
			case 20:
				return 2;
			case 30:
				return 3;
			case 60:
				return 4;
			case 40:
				return 5;
			default:
				return -1;
		}
	}
	
	private void selectTarget(int targetType) {
		// Reselecting the current target does nothing. If the old code has no slot, the method
		// returns before targetType changes.
		if (this.targetType == targetType)
			return;
		
		int oldIndex = indexOfTarget(this.targetType);
		
		if (oldIndex < 0)
			return;
		
		targetViews[oldIndex].setSelected(false);
		
		this.targetType = targetType;
		
		int newIndex = indexOfTarget(targetType);
		
		if (newIndex < 0)
			return;
		
		targetViews[newIndex].setSelected(true);
	
	}
	
	/**
	 * Child 0 is the idle panel and child 1 the broadcasting panel. noTargetButton is shown only
	 * while broadcasting.
	 */
	private void setBroadcastingUi(boolean active) {
		noTargetButton.setVisibility(active? View.VISIBLE: View.GONE);
		broadCastContent.getChildAt(0).setVisibility(active? View.GONE: View.VISIBLE);
		broadCastContent.getChildAt(1).setVisibility(active? View.VISIBLE: View.GONE);
	}
	
	/**
	 * A non-null voiceSender marks an active sender, so repeated calls do nothing. If the new
	 * recorder is not recording right after construction, the server is pinged and the reference
	 * dropped.
	 */
	private synchronized void startSender() {
		try {
			if (voiceSender == null && voiceParams != null) {
				voiceSender = new VoiceRecorder(voiceParams);
				if (voiceSender.isRecording()) {
					voiceSender.setHandler(handler);
					voiceSender.start();
				}
				else {
					releaseMicAsync();
					voiceSender = null;
				}
			}
		}
		catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	/**
	 * While recording, this only asks the recorder to stop and keeps voiceSender. The reference is
	 * cleared on a later call, such as the one from message 303, once isRecording is false.
	 */
	private synchronized void stopSender() {
		try {
			if (voiceSender != null) {
				if (voiceSender.isRecording())
					voiceSender.stopRecording();
				else {
					voiceSender.setHandler(null);
					releaseMicAsync();
					voiceSender = null;
				}
			}
		}
		catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	// [ 이벤트 처리 ]
	@Override
	public void onBackPressed() {
		// Leaving is blocked with a dialog while recording, so the user must stop the broadcast
		// first.
		if (voiceSender != null) {
			if (voiceSender.isRecording()) {
				DialogUtils.showSimpleDialog(this, 
				getString(R.string.dialog_title), 
				getString(R.string.off_broadcasting), 
				true, false, null, null);
				return;
			}
		}
		super.onBackPressed();
	}
		
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lyTargetAll)
			selectTarget(0);
		else if (v.getId() == R.id.lyTargetAlliance)
			selectTarget(10);
		else if (v.getId() == R.id.lyTargetShareCode1)
			selectTarget(20);
		else if (v.getId() == R.id.lyTargetCompany)
			selectTarget(30);
		else if (v.getId() == R.id.lyTargetNearRider)
			selectTarget(60);
		else if (v.getId() == R.id.lyTargetNearPC)
			selectTarget(40);
		else if (v.getId() == R.id.btnGetMic)
			requestMic();
		else if (v.getId() == R.id.btnReleaseMic) {
			// Only asks the recorder to stop. Layout reset and cleanup happen later through
			// stopSender.
			if (voiceSender != null && voiceSender.isRecording())
				voiceSender.stopRecording();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.keepScreenOn(this);

		LayoutInflater inflater = (LayoutInflater)getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout viewGroup = (LinearLayout)inflater.inflate(
		R.layout.activity_broadcast, null);
		
		// bodyLayout belongs to the base menu activity, so the inflated layout goes into its body
		// area.
		bodyLayout.addView(viewGroup);
		
		contentFragment = new TopFragment();
        showTopFragment(contentFragment);
		
		targetViews[0] = findViewById(R.id.lyTargetAll);
		targetViews[0].setOnClickListener(this);
		// Slot 0 starts selected to match the initial targetType of 0.
		targetViews[0].setSelected(true);
		
		targetViews[1] = findViewById(R.id.lyTargetAlliance);
		targetViews[1].setOnClickListener(this);
		targetViews[1].setSelected(false);
		
		targetViews[2] = findViewById(R.id.lyTargetShareCode1);
		targetViews[2].setOnClickListener(this);
		targetViews[2].setSelected(false);
		
		targetViews[3] = findViewById(R.id.lyTargetCompany);
		targetViews[3].setOnClickListener(this);
		targetViews[3].setSelected(false);
		
		targetViews[4] = findViewById(R.id.lyTargetNearRider);
		targetViews[4].setOnClickListener(this);
		targetViews[4].setSelected(false);
		
		targetViews[5] = findViewById(R.id.lyTargetNearPC);
		targetViews[5].setOnClickListener(this);
		targetViews[5].setSelected(false);
		
		noTargetButton = (Button)findViewById(R.id.btnNoTarget);
		noTargetButton.setOnClickListener(this);
		noTargetButton.setVisibility(View.GONE);
		
		broadCastContent = (FrameLayout)findViewById(R.id.lyBroadCastContent);
		// Starts in the idle layout, as setBroadcastingUi(false) would leave it.
		broadCastContent.getChildAt(0).setVisibility(View.VISIBLE);
		broadCastContent.getChildAt(1).setVisibility(View.GONE);
		
		Button button = (Button)findViewById(R.id.btnGetMic);
		button.setOnClickListener(this);
		
		remainTimeText = (TextView)findViewById(R.id.textRemainTime);
		memberCountText = (TextView)findViewById(R.id.textMemberCount);
		
		pitchProgress = (ProgressBar)findViewById(R.id.progressSoundPitch);
		// The maximum works out to 3276.
		pitchProgress.setMax(0xffff / 0x14);
		pitchProgress.setProgress(0);
		button = (Button)findViewById(R.id.btnReleaseMic);
		button.setOnClickListener(this);
		
		voiceWidget = new VoicePanel(this, findViewById(R.id.lyVoiceWidget));
		voiceWidget.reloadVoiceFiles();
		
		targetType = 0;
		targetCode = 0;
		
		// Built here early. requestMic tries again if rider info was not yet available.
		buildVoiceParams();
		
		// Removed again in onDestroy after stopSender, so no messages reach a destroyed screen's
		// views through the manager.
		HelpManager.getInstance().addHandler(handler);
	}

	@Override
	protected void onDestroy() {
		stopSender();
		
		HelpManager.getInstance().removeHandler(handler);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust voiceWidget and are consumed, so the system volume handling does not
		// run for them.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				voiceWidget.adjustVolume(
				AudioManager.ADJUST_RAISE);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				voiceWidget.adjustVolume(
				AudioManager.ADJUST_LOWER);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		
		// Reapplied on every resume, so the top bar shows back mode with its title hidden.
		contentFragment.setBackMode(true);
        contentFragment.showTitle(false, getString(R.string.lnb_shuttle_broadcast));
        
		super.onResume();
	}
	
}
