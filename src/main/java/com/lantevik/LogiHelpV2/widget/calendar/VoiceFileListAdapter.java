/*
 * Shows voice file rows in two modes: Play mode gives each row a play or stop button depending on
 * its VoiceIsPlay flag, and Delete mode turns whole rows into toggles whose positions collect in
 * selectedPositions. getView stores each row's position as a view tag and registers the adapter
 * itself as the click listener. onClick reads that tag back to update the selection or forward the
 * click to the ItemClickListener. Switching modes through setMode clears the selection and redraws
 * the list.
 */
package com.lantevik.LogiHelpV2.widget.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceFileListAdapter extends ArrayAdapter<ParamMap> implements View.OnClickListener {
    public enum VoiceFileMode {
        Play,
        Delete
    }

    private VoiceFileMode mode = VoiceFileMode.Play;
    /**
     * Holds positions, not items, of rows checked in Delete mode; getSelectedPositions hands out
     * this same list, so its entries match rows only while the data keeps its order, and setMode
     * empties it.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private ItemClickListener listener = null;

    public VoiceFileListAdapter(Context context, int resource, List<ParamMap> objects) {

        super(context, resource, objects);
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * A null mode or the current mode is ignored, so a repeated call with the same mode keeps the
     * selection.
     */
    public void setMode(VoiceFileMode mode) {
        if (mode == null)
            return;

        if (this.mode != mode) {
            selectedPositions.clear();
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        try {
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.list_voice_file_item, parent, false);
            }

            // lyRoot is the row's clickable, coloured container, either the inflated root itself
            // or a child of it.
            View lyRoot;
            if (v.getId() == R.id.lyRoot)
                lyRoot = v;
            else
                lyRoot = v.findViewById(R.id.lyRoot);

            TextView textName = (TextView) v.findViewById(R.id.textName);
            TextView textDate = (TextView) v.findViewById(R.id.textDate);
            Button btnPlay = (Button) v.findViewById(R.id.btnPlay);
            Button btnStop = (Button) v.findViewById(R.id.btnStop);
            ImageView imageDelete = (ImageView) v.findViewById(R.id.imageDelete);

            ParamMap item = getItem(position);

            textName.setText(item.getString("VoiceName"));
            textDate.setText("-" + item.getString("VoiceDate"));

            // In Play mode row clicks are cleared and both buttons carry the position tag; the
            // playing row shows stop and a highlight, the others show play and no background.
            if (mode == VoiceFileMode.Play) {
                lyRoot.setOnClickListener(null);
                imageDelete.setVisibility(View.GONE);

                boolean voiceIsPlay = item.getBoolean("VoiceIsPlay");

                btnPlay.setVisibility((voiceIsPlay) ? View.GONE : View.VISIBLE);
                btnStop.setVisibility((voiceIsPlay) ? View.VISIBLE : View.GONE);

                if (voiceIsPlay)
                    lyRoot.setBackgroundResource(R.color.list_voice_file_background_play);
                else
                    lyRoot.setBackgroundResource(0);

                btnPlay.setTag(position);
                btnStop.setTag(position);

                btnPlay.setOnClickListener(this);
                btnStop.setOnClickListener(this);

            } else if (mode == VoiceFileMode.Delete) {
                btnPlay.setOnClickListener(null);
                btnStop.setOnClickListener(null);

                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.GONE);
                imageDelete.setVisibility(View.VISIBLE);

                boolean isCheck = selectedPositions.contains(position);

                if (isCheck)
                    lyRoot.setBackgroundResource(R.color.list_voice_file_background_del);
                else
                    lyRoot.setBackgroundResource(0);

                imageDelete.setSelected(isCheck);

                lyRoot.setTag(position);
                lyRoot.setOnClickListener(this);
            }
            else {
                btnPlay.setOnClickListener(null);
                btnStop.setOnClickListener(null);
                lyRoot.setOnClickListener(null);

                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.GONE);
                imageDelete.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        try {
            int vID = v.getId();
            // The tag is the Integer position set in getView; only views hooked there reach this
            // method.
            Integer position = (Integer) v.getTag();

            if (mode == VoiceFileMode.Play) {
                if (vID == R.id.btnPlay || vID == R.id.btnStop)
                    if (listener != null)
                        listener.onItemClick(position, v);

            } else if (mode == VoiceFileMode.Delete) {
                // Because position is an Integer, remove drops that value rather than the element
                // at that index: with a selection of [3, 0], tapping row 0 leaves [3]. The new
                // state is then drawn directly on the tapped row without a full redraw.
                if (vID == R.id.lyRoot) {
                    if (selectedPositions.contains(position))
                        selectedPositions.remove(position);
                    else
                        selectedPositions.add(position);

                    boolean isCheck = selectedPositions.contains(position);

                    if (isCheck)
                        v.setBackgroundResource(R.color.list_voice_file_background_del);
                    else
                        v.setBackgroundResource(0);

                    View imageDelete = v.findViewById(R.id.imageDelete);
                    imageDelete.setSelected(isCheck);

                    if (listener != null)
                        listener.onItemClick(position, v);
                }
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
