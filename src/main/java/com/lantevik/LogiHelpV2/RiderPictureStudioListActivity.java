/*
 * Lists photo studios fetched through HelpManager and lets the user pick one or open a studio's
 * position on the map. onCreate attaches the back button and StudioAdapter to the list view, then
 * calls loadStudios. loadStudios maps the returned records into Station objects in a background
 * task and, when it finishes, replaces the shared static studioList. StudioAdapter draws rows
 * straight from studioList, and tapping a row finishes the screen with RESULT_OK and that row's
 * position under the key index.
 */
package com.lantevik.LogiHelpV2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.AppState.Station;
import com.lantevik.LogiHelpV2.menu.ActivityMapLocationSet;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

import java.util.ArrayList;

/**
 * 라이더 사진 촬영이 가능한 스튜디오 목록을 서버에서 받아 보여주는 화면.
 * 목록에서 스튜디오를 선택하면 선택한 위치를 결과로 돌려주고, 지도 버튼으로 스튜디오 위치를 확인할 수 있다.
 */
public class RiderPictureStudioListActivity extends BaseDrawerActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Static, so the list outlives this activity instance: a reopened screen shows the previous
     * studios until a new load replaces them, and a load that yields nothing leaves them in place.
     */
    private static ArrayList<Station> studioList = new ArrayList<Station>();

    private Button backButton;
    private ListView studioListView;
    private StudioAdapter adapter;

    /**
     * Shows a delayed progress dialog; doInBackground builds a new list into loaded, then
     * onPostExecute dismisses the dialog and swaps it in. loaded stays null when HelpManager is
     * not ready, the query returns null, or an exception occurs before the list is created, and
     * studioList is then kept as is.
     */
    private void loadStudios() {
        DialogUtils.showDelayed(AppState.appContext, false, null);
        new BackgroundTask<Void, Void>()
        {
            private ArrayList<Station> loaded;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void aVoid) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        ArrayList<ParamMap> list = HelpManager.getInstance().selectPhotoStudios();
                        if (list != null) {
                            // Created before the loop, so an exception partway through leaves only
                            // the studios added before the failure.
                            loaded = new ArrayList<Station>();
                            for (ParamMap item : list) {
                                Station s = new Station();
                                // Each record's fields are copied into a new Station; posX and
                                // posY are later passed to the map screen.
                                s.id = item.getInt("nPhotoStudio");
                                s.name = item.getString("sName");
                                item.getString("sTel");
                                s.address = item.getString("sLocation");
                                s.posX = item.getInt("nPosX");
                                s.posY = item.getInt("nPosY");
                                s.startTime = item.getInt("nStartTime");
                                s.endTime = item.getInt("nEndTime");
                                loaded.add(s);
                            }
                        }
                    }
                } catch( Exception e ) {
                    // The exception is caught here, so doInBackground still returns null normally.
                    AppLog.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DialogUtils.dismissDialog();
                if (loaded != null) {
                    // Clearing and refilling keeps the same list object the adapter reads;
                    // notifyDataSetChanged below redraws the rows even when nothing was loaded.
                    studioList.clear();
                    studioList.addAll(loaded);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute(null);
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == backButton.getId() ) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riderpicture_studio_list);

        backButton = (Button)findViewById(R.id.btnTopMenuBtn);
        studioListView = (ListView)findViewById(R.id.lvStudioList);

        backButton.setOnClickListener(this);
        adapter = new StudioAdapter(this);
        studioListView.setAdapter(adapter);
        studioListView.setOnItemClickListener(this);

        // Loading starts only after the adapter is attached, so onPostExecute always has an
        // adapter to notify.
        loadStudios();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result carries only the row position; rows map one to one onto studioList starting
        // at index 0, so it is also the Station's index in studioList.
        Intent intent = new Intent();
        intent.putExtra("index", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String provideTitle() {
        return "com.lantevik.LogiHelpV2.RiderPictureRegiActivity";
    }

    class StudioAdapter extends BaseAdapter
    {
        LayoutInflater inflater;

        StudioAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Shows at most 200 rows; with 250 studios loaded, getCount returns 200 and the last
            // 50 are never displayed.
            return Math.min(studioList.size(), 200);
        }

        @Override
        public Station getItem(int position) {
            return studioList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.list_studio_item, parent, false);

            if( studioList.size() > 0 ) {
                final Station studio = studioList.get(position);
                TextView studioName = (TextView)view.findViewById(R.id.tvStudioName);
                TextView location = (TextView)view.findViewById(R.id.tvStudioLocation);
                ImageButton viewOnMap = (ImageButton)view.findViewById(R.id.btnViewMap);

                studioName.setText(studio.name);
                location.setText(studio.address);

                // The listener captures this row's Station, so the map screen opens with that
                // studio's position, name and address, with bStudio set to true.
                viewOnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RiderPictureStudioListActivity.this, ActivityMapLocationSet.class);
                        intent.putExtra("bStudio", true);
                        intent.putExtra("nPosX", studio.posX);
                        intent.putExtra("nPosY", studio.posY);
                        intent.putExtra("sStudioName", studio.name);
                        intent.putExtra("sStudioLoc", studio.address);
                        startActivity(intent);
                    }
                });
            }

            return view;
        }
    }
}
