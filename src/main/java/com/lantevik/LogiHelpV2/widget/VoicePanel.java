/*
 * Drives a panel of voice controls: a file-list button, a stream button, a slide-in stream control
 * strip with play, stop and close, and a volume button that swaps to a vertical seek bar. The
 * constructor binds the views and reads the keyed record and pending count from the VoiceManager.
 * After that, onVoiceEvent, reloadVoiceFiles and onClick update voiceStream, voiceFiles and
 * pendingCount, then redraw through updateControls or showStreamControl. Most redraws end in
 * setLayoutMode, which moves the volume block's bottom margin clear of the visible controls.
 * Volume changes go through the shared AudioFocusHelper, and the seek bar is kept at the same
 * level.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.AudioFocusHelper;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.voice.VoiceManager;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.ParamMap;

import java.util.ArrayList;

public class VoicePanel implements View.OnClickListener, VerticalSeekBar.OnProgressChangeListener {
	private Context context = null;
	/**
	 * The record treated as the current stream; null means there is no stream, and the redraws
	 * then hide the stream button and the strip.
	 */
	private ParamMap voiceStream = null;
	/**
	 * Pending records offered by the file-list button; reloadVoiceFiles refills it in place, and
	 * the same list object is handed to the item picker.
	 */
	private ArrayList<ParamMap> voiceFiles = null;
	private Button fileListButton = null;
	private Button streamButton = null;
	private View streamControlLayout = null;
	private TextView streamNameText = null;
	private TextView saveText = null;
	private Button stopButton = null;
	private Button playButton = null;
	private Button closeButton = null;
	private VoiceManager manager = null;
	/**
	 * Shown to the user only as saveText, which is visible when this is above zero; after the
	 * constructor it is refreshed only by non-stream events in onVoiceEvent.
	 */
	private int pendingCount = 0;
	/**
	 * Starts at 0, so a first setLayoutMode(0) returns early and the bottom margin from the layout
	 * stays as it is.
	 */
	private int layoutMode = 0;
	private FrameLayout volumeLayout = null;
	private Button volumeButton = null;
	private VerticalSeekBar volumeSeekBar = null;
	private AudioFocusHelper volumeController = null;

	/**
	 * Binds every view, hides both buttons and the strip, and shows the stream button in mode 1
	 * only if the manager already holds a keyed record. An exception partway through is logged,
	 * and the fields after the failing step stay null.
	 */
	public VoicePanel(Context context, View parent) {
		try {
			this.context = context;
			volumeController = HelpManager.getInstance().getSharedService();
			voiceStream = null;
			voiceFiles = new ArrayList<ParamMap>();
			fileListButton = (Button) parent.findViewById(R.id.btnVoiceFileList);
			fileListButton.setVisibility(View.GONE);
			fileListButton.setOnClickListener(this);
			streamButton = (Button) parent.findViewById(R.id.btnVoiceStream);
			streamButton.setVisibility(View.GONE);
			streamButton.setOnClickListener(this);
			streamControlLayout = parent.findViewById(R.id.lyVoiceStreamControl);
			streamControlLayout.setVisibility(View.GONE);
			streamNameText = (TextView) streamControlLayout.findViewById(R.id.textVoiceStreamName);
			saveText = (TextView) streamControlLayout.findViewById(R.id.textOtherVoiceStreamSave);
			stopButton = (Button) streamControlLayout.findViewById(R.id.btnVoiceStreamStop);
			stopButton.setOnClickListener(this);
			playButton = (Button) streamControlLayout.findViewById(R.id.btnVoiceStreamPlay);
			playButton.setOnClickListener(this);
			closeButton = (Button) streamControlLayout.findViewById(R.id.btnVoiceStreamClose);
			closeButton.setOnClickListener(this);
			volumeLayout = (FrameLayout) parent.findViewById(R.id.lyVolume);
			volumeButton = (Button) volumeLayout.findViewById(R.id.btnVolume);
			volumeButton.setOnClickListener(this);
			volumeSeekBar = (VerticalSeekBar) volumeLayout.findViewById(R.id.seekBarVolume);
			// The bar's range is 0 to the maximum volume, so a progress value is a volume level as
			// it stands.
			volumeSeekBar.setMax(volumeController.getMaxVolume());
			volumeSeekBar.setProgress(volumeController.getCurrentVolume());
			volumeSeekBar.setOnSeekBarChangeListener(this);
			// This is the collapsed state (child 0 shown, child 1 hidden), the same state that
			// hideVolumeRunnable restores.
			volumeLayout.getChildAt(0).setVisibility(View.VISIBLE);
			volumeLayout.getChildAt(1).setVisibility(View.GONE);
			manager = HelpManager.getInstance().getDataSync();
			voiceStream =  manager.getKeyedRecord();
			pendingCount = manager.countPending();
		  	if (voiceStream != null) {
		  		streamButton.setVisibility(View.VISIBLE);
		  		setLayoutMode(1);
		  	}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * Converts a per-mode dp margin to pixels and applies it as the volume block's bottom margin:
	 * 10dp for mode 0, 63dp for mode 1 and 43dp for any other value. The cast truncates, so 63dp
	 * at density 1.5 gives 94.5, which becomes 94px. An unchanged mode returns before any
	 * relayout.
	 */
	private void setLayoutMode(int mode) {
		try {
			if (layoutMode == mode) return;
			layoutMode = mode;
			float pxDp;
			int margin;
			if (mode == 0) { //no buttons shown
				pxDp = GeoUtils.dpToPx(context, 10.0f);
				margin = (int)pxDp;
			} else if (mode == 1) { //file list or stream button shown
				pxDp = GeoUtils.dpToPx(context, 63.0f);
				margin = (int)pxDp;
			} else { //stream control shown
				pxDp = GeoUtils.dpToPx(context, 43.0f);
				margin = (int)pxDp;
			}
			// Assumes volumeLayout sits in a RelativeLayout; a different parent throws
			// ClassCastException, which the catch logs.
			RelativeLayout.LayoutParams volParams = (RelativeLayout.LayoutParams)volumeLayout.getLayoutParams();
	    	volParams.bottomMargin = margin;
	    	volumeLayout.setLayoutParams(volParams);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	private Runnable hideVolumeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				volumeLayout.getChildAt(0).setVisibility(View.VISIBLE);
				volumeLayout.getChildAt(1).setVisibility(View.GONE);
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	};
	
	/**
	 * Removing the pending hide first makes each call restart the 2-second countdown, so repeated
	 * changes keep the bar open until 2s after the last one.
	 */
	private void showVolumePanel() {
		volumeLayout.removeCallbacks(hideVolumeRunnable);
		volumeLayout.getChildAt(0).setVisibility(View.GONE);
		volumeLayout.getChildAt(1).setVisibility(View.VISIBLE);
		volumeLayout.postDelayed(hideVolumeRunnable, 2000L);
	}

	/**
	 * Applies the new level only if it stays within 0 to max. For example, current 15, max 15 and
	 * amount +1 gives 16, so the volume is unchanged, but the bar is still shown.
	 */
	public synchronized void adjustVolume(int amount) {
		int newvol = volumeController.getCurrentVolume() + amount;
		if (newvol >= 0 && newvol <= volumeController.getMaxVolume()) {
			volumeController.setVolume(newvol);
			volumeSeekBar.setProgress(newvol);
		}
		showVolumePanel();
	}
	
	/**
	 * The event must be non-null, because getBoolean is called before any check. Events without
	 * VoiceHasKeyID are ignored unless a stream is set.
	 */
	public void onVoiceEvent(int index, ParamMap event) {
		boolean voiceStreamEvent = event.getBoolean("VoiceHasKeyID");
		if (voiceStreamEvent) {
			// Index 300 takes the event as the stream; an open strip is refreshed in place,
			// otherwise updateControls redraws the buttons.
			if (index == 300) {
				voiceStream = event;
				if (event != null && streamControlLayout.getVisibility() == View.VISIBLE) {
					if (voiceStream != null && streamControlLayout.getVisibility() == View.VISIBLE) {
						showStreamControl();
					}
				} else {
					updateControls();
				}
			} else if (index == 301) {
				voiceStream = null;
				reloadVoiceFiles();
				if (voiceStreamEvent) {
					updateControls();
				}
			}
		} else if (voiceStream != null) {
			pendingCount = manager.countPending();
			if (streamControlLayout.getVisibility() == View.VISIBLE) {
				showStreamControl();
			}
		}
	}

	/**
	 * Slides an open strip out, shows the stream button when voiceStream is non-null and the file
	 * button when voiceFiles is non-empty, and then picks mode 0 if neither button is visible,
	 * else mode 1.
	 */
	public synchronized void updateControls() {
		try {
			if (streamControlLayout.getVisibility() == View.VISIBLE) {
				AnimationHelper.slideOut(context, streamControlLayout);
			}
			if (voiceStream != null && streamButton.getVisibility() != View.VISIBLE) {
				if (streamButton.getVisibility() != View.VISIBLE) {
					streamButton.setVisibility(View.VISIBLE);
				}
			} else if (voiceStream == null && streamButton.getVisibility() == View.VISIBLE) {
				streamButton.setVisibility(View.GONE);
			}
			if (voiceFiles.size() > 0 && fileListButton.getVisibility() != View.VISIBLE) {
				fileListButton.setVisibility(View.VISIBLE);
			} else if (voiceFiles.size() <= 0 && fileListButton.getVisibility() == View.VISIBLE) {
				fileListButton.setVisibility(View.GONE);
			}
			if (fileListButton.getVisibility() != View.VISIBLE && streamButton.getVisibility() != View.VISIBLE) {
				setLayoutMode(0);
			} else {
				setLayoutMode(1);
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * Copies the manager's pending records into voiceFiles, treating null as empty. While the
	 * strip is open for a stream, the file button stays hidden even when files exist. The mode is
	 * 2 when no button shows and the strip is open, 0 when nothing shows, and 1 otherwise.
	 */
	public synchronized void reloadVoiceFiles() {
		ArrayList<ParamMap> items = manager.getPendingRecords();
		// Clearing before addAll replaces the contents instead of appending, and the list keeps
		// its identity for the picker.
		voiceFiles.clear();
		if (items != null && items.size() > 0) {
			voiceFiles.addAll(items);
		}
		if (voiceFiles.size() > 0) {
			if (voiceStream != null && streamControlLayout.getVisibility() == View.VISIBLE) {
				if (fileListButton.getVisibility() == View.VISIBLE) {
					fileListButton.setVisibility(View.GONE);
				}
			} else if (fileListButton.getVisibility() != View.VISIBLE) {
				fileListButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (fileListButton.getVisibility() != View.GONE) {
				fileListButton.setVisibility(View.GONE);
			}
		}
		if (fileListButton.getVisibility() != View.VISIBLE && streamButton.getVisibility() != View.VISIBLE) {
			if (voiceStream != null && streamControlLayout.getVisibility() == View.VISIBLE) {
				setLayoutMode(2);
			} else {
				setLayoutMode(0);
			}
		} else {
			setLayoutMode(1);
		}
	}

	/**
	 * With no stream it only hides the strip and keeps the current layout mode. Otherwise it fades
	 * both buttons out, fills the name, shows saveText when pendingCount is above zero, shows
	 * exactly one of stop or play, and slides in only if the strip is not already visible.
	 */
	public synchronized void showStreamControl() {
		try {
			if (voiceStream == null) {
				streamControlLayout.setVisibility(View.GONE);
				return;
			}
			if (fileListButton.getVisibility() == View.VISIBLE) {
				AnimationHelper.fadeOut(context, fileListButton);
			}
			if (streamButton.getVisibility() == View.VISIBLE) {
				AnimationHelper.fadeOut(context, streamButton);
			}
			streamNameText.setText(voiceStream.getString("VoiceName"));
			saveText.setVisibility(pendingCount > 0 ? View.VISIBLE : View.GONE);
			boolean isPlaying = manager.isPlaying(voiceStream);
			stopButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
			playButton.setVisibility(!isPlaying ? View.VISIBLE : View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			if (streamControlLayout.getVisibility() != View.VISIBLE) {
				AnimationHelper.slideIn(context, streamControlLayout);
			}
			setLayoutMode(2);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnVoiceFileList) {
			// Reloading after the picker returns lets the file button disappear once no pending
			// records remain.
			MessageDialog.ResultCallback resultProc = new MessageDialog.ResultCallback() {
				@Override
				public void onResult(Object... params) {
					reloadVoiceFiles();
				}
			};
			DialogUtils.showItemPicker(context, voiceFiles, resultProc);
		} else if (v.getId() == R.id.btnVoiceStream) {
			showStreamControl();
		} else if (v.getId() == R.id.btnVoiceStreamPlay) {
			// The buttons swap only when the manager reports success; on false they stay as they
			// are.
			if (manager.resumePlayback(voiceStream)) {
		        stopButton.setVisibility(View.VISIBLE);
		        playButton.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.btnVoiceStreamStop) {
		    if (manager.pausePlayback(voiceStream)) {
		        stopButton.setVisibility(View.GONE);
		        playButton.setVisibility(View.VISIBLE);
		    }
		} else if (v.getId() == R.id.btnVoiceStreamClose) {
			updateControls();
		} else if (v.getId() == R.id.btnVolume) {
			// Re-reads the level so the bar opens at the controller's current value.
			volumeSeekBar.setProgress(volumeController.getCurrentVolume());
			showVolumePanel();
		}
	}

	@Override
	public void onProgressChanged(VerticalSeekBar seekbar, int value, boolean isTouch) {
		// Only changes flagged isTouch set the volume and restart the hide countdown; others are
		// ignored here.
		if (isTouch) {
            volumeController.setVolume(value);
            showVolumePanel();
		}
	}

	@Override
	public void onStartTrackingTouch(VerticalSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(VerticalSeekBar seekBar) {
	}
}
