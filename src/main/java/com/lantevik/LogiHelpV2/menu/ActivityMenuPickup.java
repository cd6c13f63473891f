/*
 * Lets the user choose a place, either by a GPS lookup or through the ActivityMapLocationSet
 * picker, and then send a pickup or a support request for it through
 * HelpManager.selectByProcedure. The chosen place is held in poiUID, with its name in locationText
 * and its dong in dongText; onCreate starts a GPS lookup at once, and picker results arrive in
 * onActivityResult. Each HelpManager call runs in a BackgroundTask whose doInBackground acts only
 * when HelpManager reports ready, and whose onPostExecute closes the wait dialog and updates the
 * views. A request is refused with a toast while poiUID is 0.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.codec.AppLog;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

public class ActivityMenuPickup extends BaseMenuActivity {
    private TopFragment menuFragment = null;
    private TextView locationText;
    private TextView dongText;
    private Button gpsButton;
    private Button manualButton;
    private EditText etcEdit;
    private LinearLayout pickupLayout;
    private LinearLayout supportLayout;
    /**
     * Stays 0 until a GPS lookup or the picker supplies a place; requestPickupOrder treats 0 as no
     * location chosen.
     */
    private int poiUID;
    /**
     * isPickup, requestMethod and etcText are set in requestPickupOrder before its background task
     * starts, because doInBackground reads them from these fields.
     */
    private boolean isPickup = false;
    private String requestMethod = null;
    private String etcText = null;
    /**
     * -1 marks no position yet; loadPoiFromGps overwrites both from AppState.CurrentLocation and
     * rejects any value at or below 0.
     */
    private int latitude = -1, longitude = -1;

    // 생성자 함수
    public ActivityMenuPickup() {
        super();
    }

    // 좌표위치이름을 보여준다.
    private void setDongText(String strText) {
        dongText.setText(strText);
    }

    // 현재 좌표로부터 좌표이름을 가져온다.
    private void loadDongName(int nPoiUID) {
        // The wait dialog opened here is closed in onPostExecute. A null name from a failed or
        // skipped lookup is passed to setDongText unchanged.
        DialogUtils.showDelayed(this, false, null);
        new BackgroundTask<Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void arg) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        String strPoiName = HelpManager.getInstance().selectPoiName(poiUID);
                        if (strPoiName != null)
                            return strPoiName;
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String strPoiName) {
                DialogUtils.dismissDialog();
                setDongText(strPoiName);
            }
        }.execute((Void) null);
    }

    // 현재 위치를 가져온다.
    private void loadPoiFromGps(boolean bSetPoi) {
        latitude = com.lantevik.LogiHelpV2.support.AppState.CurrentLocation.getPosX();
        longitude = com.lantevik.LogiHelpV2.support.AppState.CurrentLocation.getPosY();
        // Either coordinate at or below 0 means there is no usable fix, so only a toast is shown,
        // no dialog opens, and poiUID keeps its previous value.
        if ((latitude <= 0) || (longitude <= 0)) {
            Toast.makeText(this, getString(R.string.not_exist_gps), Toast.LENGTH_SHORT).show();
            return;
        }

        DialogUtils.showDelayed(this, false, null);
        new BackgroundTask<Void, DataRecord>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected DataRecord doInBackground(Void arg) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        DataRecord record = HelpManager.getInstance().selectNearPoi(latitude, longitude);
                        if (record != null)
                            return record;
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(DataRecord record) {
                DialogUtils.dismissDialog();
                try {
                    // Columns of the returned record are 0 for the place id, 1 for its name and 2
                    // for its dong. An id of 0 or less leaves poiUID and both labels unchanged and
                    // shows not_exist_poi instead.
                    int nPoiID = record.getParentInt(0);
                    if (nPoiID > 0) {
                        String strPoiName = record.getParentString(1);
                        String strDong = record.getParentString(2);

                        locationText.setText(strPoiName);
                        dongText.setText(strDong);
                        poiUID = nPoiID;
                    } else {
                        Toast.makeText(ActivityMenuPickup.this, getString(R.string.not_exist_poi), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }.execute((Void) null);
    }

    // 좌표설정 창을 띄운다.
    private void openLocationPicker() {
        Intent intent = new Intent(ActivityMenuPickup.this, ActivityMapLocationSet.class);
        intent.putExtra("bPickup", true);
        // The picker is opened with bPickup set to true and request code 103; its reply is handled
        // in onActivityResult.
        startActivityForResult(intent, 103);
    }

    // 버튼 이벤트
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // One listener serves all four views and dispatches on the tapped view's id: GPS refresh,
        // map picker, pickup request or support request.
        @Override
        public void onClick(View v) {
            if (v.getId() == gpsButton.getId()) {
                loadPoiFromGps(true);
            } else if (v.getId() == manualButton.getId()) {
                openLocationPicker();
            } else if (v.getId() == pickupLayout.getId()) {
                requestPickupOrder(true);
            } else if (v.getId() == supportLayout.getId()) {
                requestPickupOrder(false);
            }
        }
    };

    // 픽업 및 업체연계를 서버측에 요청한다.
    private void requestPickupOrder(boolean bIsPickup) {
        isPickup = bIsPickup;
        // A poiUID of 0 means no place has been chosen yet, for example after the initial GPS
        // lookup found no fix, so nothing is sent.
        if (poiUID == 0) {
            Toast.makeText(this, getString(R.string.input_location_info), Toast.LENGTH_SHORT).show();
            return;
        }

        // The procedure name selects the request kind, and isPickup is also passed to
        // selectByProcedure; the free text from etcEdit may be empty.
        requestMethod = bIsPickup ? "d2md_insert_pickup_order" : "d2md_insert_support_order";
        etcText = etcEdit.getText().toString();

        DialogUtils.showDelayed(this, false, null);
        new BackgroundTask<Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void arg) {
                try {
                    if (HelpManager.getInstance().isReady()) {
                        // onPostExecute reads the result this way: null means failure, an empty
                        // string means success, and any other text is a message to show.
                        String lpszError = HelpManager.getInstance().selectByProcedure(requestMethod, isPickup, poiUID, etcText);
                        if (lpszError != null)
                            return lpszError;
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String lpszText) {
                DialogUtils.dismissDialog();
                // null (manager not ready or exception) produces a failure toast.
                if (lpszText == null) {
                    Toast.makeText(ActivityMenuPickup.this, getString(R.string.error_call_procedure), Toast.LENGTH_SHORT).show();
                } else {
                    // An empty string counts as success, and isPickup picks the message; for
                    // example, a pickup request returning "" shows success_request_pickup.
                    if (lpszText.isEmpty()) {
                        if (isPickup)
                            Toast.makeText(ActivityMenuPickup.this, getString(R.string.success_request_pickup), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(ActivityMenuPickup.this, getString(R.string.success_request_support), Toast.LENGTH_SHORT).show();
                    } else {
                        // Non-empty text from the procedure is shown to the user as it is.
                        Toast.makeText(ActivityMenuPickup.this, lpszText, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute((Void) null);
    }

    // 초기화를 진행한다.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the activity content view.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.activity_menu_pickup, null);
        bodyLayout.addView(layout);

        // Show the top fragment menu.
        menuFragment = new TopFragment();
        showTopFragment(menuFragment);

        // Initialize the controls.
        locationText = (TextView) findViewById(R.id.txtLocation);
        dongText = (TextView) findViewById(R.id.txtDong);
        gpsButton = (Button) findViewById(R.id.btnGPS);
        manualButton = (Button) findViewById(R.id.btnManual);
        etcEdit = (EditText) findViewById(R.id.edtEtc);
        pickupLayout = (LinearLayout) findViewById(R.id.llPickup);
        supportLayout = (LinearLayout) findViewById(R.id.llSupport);

        // Attach to the button's event.
        gpsButton.setOnClickListener(clickListener);
        manualButton.setOnClickListener(clickListener);
        pickupLayout.setOnClickListener(clickListener);
        supportLayout.setOnClickListener(clickListener);

        // 초기에 현재 위치로부터 자료를 가져온다.
        loadPoiFromGps(true);
    }

    // 액티비티로부터 되돌아왔을때의 작업
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Only a result code of 103 is applied; any other result leaves the current place as it
        // was.
        if (resultCode == 103) {
            // The picker returns the UID as nUID (0 when absent), the name as strPoiName and
            // optionally strDong; without a dong, loadDongName fetches it in the background.
            poiUID = i.getIntExtra("nUID", 0);
            String strPoiName = i.getStringExtra("strPoiName");
            String strDong = i.getStringExtra("strDong");
            locationText.setText(strPoiName);
            if (strDong == null)
                loadDongName(poiUID);
            else
                dongText.setText(strDong);
        }
        super.onActivityResult(requestCode, resultCode, i);
    }

    @Override
    protected void onResume() {
        // menuFragment is created in onCreate before onResume runs; the back mode and pickup title
        // are applied again on every resume.
        menuFragment.setBackMode(true);
        menuFragment.showTitle(false, getString(R.string.lnb_daeri_pickupcall));

        super.onResume();
    }
}
