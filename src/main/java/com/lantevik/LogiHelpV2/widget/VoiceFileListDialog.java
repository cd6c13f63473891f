package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.voice.PlaybackListener;
import com.lantevik.LogiHelpV2.voice.VoicePlayer;
import com.lantevik.LogiHelpV2.widget.calendar.ItemClickListener;
import com.lantevik.LogiHelpV2.widget.calendar.VoiceFileListAdapter;
import com.lantevik.LogiHelpV2.widget.calendar.VoiceFileListAdapter.VoiceFileMode;

import java.util.ArrayList;

/**
 * The saved voice messages. In play mode each row plays or stops its cached file, one at a time.
 * The delete button switches to delete mode, where rows are picked, and a second press deletes
 * the picked ones. The callback runs when the dialog closes in any way.
 */
public class VoiceFileListDialog implements ItemClickListener, PlaybackListener, View.OnClickListener {
	private MessageDialog dialog = null;
	private ArrayList<ParamMap> items = null;
	private VoiceFileListAdapter adapter = null;
	private VoiceFileMode mode = VoiceFileMode.Play;
	private VoicePlayer player = null;

	public VoiceFileListDialog(Context context, ArrayList<ParamMap> items, final MessageDialog.ResultCallback callback) {
		// A copy, so deleting rows does not touch the caller's list.
		this.items = new ArrayList<ParamMap>(items);
		adapter = new VoiceFileListAdapter(context, R.layout.list_voice_file_item, this.items);
		adapter.setListener(this);
		ListView list = new ListView(context);
		list.setAdapter(adapter);

		dialog = new MessageDialog(context);
		dialog.setTitle("음성 메시지");
		dialog.setContentView(list);
		dialog.setCancelAction(true, null);
		dialog.setOkText("닫기");
		dialog.getOptButton().setText("삭제");
		dialog.showOptButton(true);
		dialog.showCancelButton(false);
		dialog.getOkButton().setOnClickListener(this);
		dialog.getOptButton().setOnClickListener(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				stopPlayer();
				if (callback != null) callback.onResult();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	private void stopPlayer() {
		if (player != null) {
			player.stopPlayback();
			player = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == dialog.getOkButton()) {
			dialog.dismiss();
		} else if (mode == VoiceFileMode.Play) {
			stopPlayer();
			mode = VoiceFileMode.Delete;
			adapter.setMode(mode);
		} else {
			// Positions are taken before any row goes, then the rows are removed by value.
			ArrayList<ParamMap> picked = new ArrayList<ParamMap>();
			for (int position : adapter.getSelectedPositions()) {
				picked.add(items.get(position));
			}
			for (ParamMap item : picked) {
				HelpManager.getInstance().getDataSync().deleteRecord(item);
			}
			items.removeAll(picked);
			mode = VoiceFileMode.Play;
			adapter.setMode(mode);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(int position, View view) {
		if (mode != VoiceFileMode.Play) return;
		stopPlayer();
		if (view.getId() == R.id.btnPlay) {
			// The player marks the row VoiceIsPlay until it ends.
			player = new VoicePlayer(dialog.context, items.get(position));
			player.setListener(this);
			player.start();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayFinished(ParamMap voiceInfo, boolean success) {
		adapter.notifyDataSetChanged();
	}
}
