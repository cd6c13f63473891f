/*
 * Shows the signed-in rider's profile screen and handles replacing the profile photo. loadMyInfo
 * fetches one DataRecord from HelpManager on a background task and, back on the UI thread, writes
 * its columns into the views found in onCreate; a virtual-account row is hidden when its bank
 * column is empty. For photos, onActivityResult takes results for request codes 0 and 1, copies a
 * gallery pick into a private temp file, and hands that file to the system crop activity under
 * code 2. A crop result posts message 101 to messageHandler, which shrinks the image and sends it.
 * The handler is registered with HelpManager in onCreate and removed in onDestroy, so message
 * 50000 (received picture bytes) can reach it while the screen exists.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.codec.AppLog;
import app.codec.ParamMap;
import app.codec.PrefsHelper;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.order.OrderMapHelper;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivityMenuMyInfo extends BaseMenuActivity implements View.OnClickListener {

    private TopFragment navigationFragment = null;
    private ImageView pictureImage, pictureMaskImage;
    private TextView depositText, nameText, rNoText, ssnText, phoneText, driveLicenseText, enterText, idText, adviseText, priseText;
    private TextView companyNameText, companyPhoneText;
    private TextView insuranceText, insuranceDateText, insuranceNoText;
    private ImageView vr1Image, vr2Image, vr3Image;
    private TextView vr1Text, vr2Text, vr3Text;
    private LinearLayout vr1Layout, vr2Layout, vr3Layout;
    private View vr1Underline, vr2Underline;
    private TextView gradeText;
    private Button retakePhotoButton, personalInfoButton;

    /**
     * File Uri of the image being cropped and sent. It is shared between onActivityResult and
     * message 101, so it must still name the cropped file when that message runs.
     */
    private Uri m_photoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or crop returns here, so a cancelled crop never posts message 101.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 0 falls into the same crop path without copying, so it relies on m_photoUri
            // already naming the image file.
            case 0:
            case 1:
                if (requestCode == 1) {
                    m_photoUri = data.getData();
                    File file = resolveImagePath(m_photoUri);
                    if (file == null) {
                        return;
                    }
                    // The gallery file is replaced by a fresh copy in this app's files directory,
                    // so the crop writes into a file this app owns. If the copy fails, the flow
                    // stops and nothing is cropped.
                    m_photoUri = createTempImageUri();
                    if (!copyFile( file, new File(m_photoUri.getPath()) )) {       // 갤러리에서 선택하는 경우, 택한 이미지의 절대 경로가 리턴됨. 이를 temp 파일에 복사해서 처리한다.
                        return;
                    }
                }
		        Intent intent = new Intent("com.android.camera.action.CROP");
                // The crop activity reads and writes the file through a content Uri that grants
                // it access, and message 101 later decodes m_photoUri.getPath(), so m_photoUri
                // stays the file Uri.
                Uri cropUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(m_photoUri.getPath()));
		        intent.setDataAndType(cropUri, "image/*");
                // Input and output are the same Uri, so the crop overwrites the temp file in
                // place.
                intent.putExtra("output", cropUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 2 routes the crop result back to the case below.
                startActivityForResult(intent, 2);
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                // There is no break here, so after posting, control falls through to default and
                // still calls super.
                messageHandler.sendEmptyMessage(101);
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Created while the activity initialises its fields, so it is bound to the main thread's
     * looper, and both cases touch views or m_photoUri safely.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 101:         // 갤러리 사진을 저장한 후 서버로 전송
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile( m_photoUri.getPath() );
                    if (bitmap != null) {
                        // The image is forced to 200x200 whatever its aspect ratio, then
                        // JPEG-compressed. The byte array and its length go to the server.
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                        byte[] buffer = AppUtils.bitmapToBytes(scaled, Bitmap.CompressFormat.JPEG);
                        HelpManager.getInstance().sendPictureRecord(buffer, buffer.length);
                    }
                } catch(Exception ex) {
                    AppLog.logException(ex);
                }
                break;
            case 50000:       // 받은 사진 데이터 표시
                try {
                    byte[] buffer = msg.getData().getByteArray("strImage");
                    // This uses the view's current laid-out size. If the view has not been
                    // measured yet, width or height is 0, createScaledBitmap throws
                    // IllegalArgumentException, and the catch below only logs it.
                    int w = pictureImage.getWidth();
                    int h = pictureImage.getHeight();
                    Bitmap bitmap = AppUtils.bytesToBitmap(buffer);
                    if (bitmap == null)
                        break;
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    pictureImage.setImageBitmap(scaled);
                    // Once a real picture is shown, the mask overlay is switched to the
                    // non-placeholder mask.
                    pictureMaskImage.setImageBitmap(OrderMapHelper.loadDrawableBitmap(R.drawable.myinfo_profile_back_mask_non));
                } catch(Exception ex) {
                    AppLog.logException(ex);
                }
                break;
            }
        }
    };

    /**
     * Returns false if the source can't be opened or any read or write fails. The input stream is
     * closed in every case once it is open.
     */
    public static boolean copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                return writeStream(in, dst);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. Returns false on any IOException,
     * including one thrown while closing the output, so a true result means the whole stream was
     * written and flushed by close.
     */
    private static boolean writeStream( InputStream input, final File target ) {
        try {
            OutputStream output = new FileOutputStream(target);
            try {
                byte[] buf = new byte[4096];
                int len;
                while( ( len = input.read(buf) ) >= 0 ) {
                    output.write(buf, 0, len);
                }
                return true;
            } finally {
                output.close();
            }
        } catch (final IOException e) {
            return false;
        }
    }

    private Uri createTempImageUri() {
        // The name is "tmp_", the current time in milliseconds, and ".jpg", so two calls in
        // different milliseconds never collide.
        String tempFileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return Uri.fromFile( new File(getFilesDir(), tempFileName) );
    }

    private void onAccountLoaded() 
    {
    }

    /**
     * Compares the exact bank-name strings and returns null for any other name.
     * ImageView.setImageBitmap(null) then leaves the row without a logo. bankName must be
     * non-null; callers check this first.
     */
    private Bitmap getBankLogo(String bankName) {
        int resId = 0;
        if (bankName.equals("우리"))        resId = R.drawable.bank_woori;
        else if (bankName.equals("하나"))   resId = R.drawable.bank_hana;
        else if (bankName.equals("국민"))   resId = R.drawable.bank_kb;
        else if (bankName.equals("광주"))   resId = R.drawable.bank_kj;
        else if (bankName.equals("농협"))   resId = R.drawable.bank_nh;
        else if (bankName.equals("부산"))   resId = R.drawable.bank_busan;
        else if (bankName.equals("신한"))   resId = R.drawable.bank_sh;
        else if (bankName.equals("대구"))   resId = R.drawable.bank_dgb;
        else if (bankName.equals("기업"))   resId = R.drawable.bank_ibk;
        if (resId > 0) {
            return OrderMapHelper.loadDrawableBitmap(resId);
        }
        return null;
    }

    /**
     * A null Uri falls back to the whole external images table. Sorting newest-modified first
     * makes the first row the most recent image. Returns null when the query finds no rows or
     * no file path.
     */
    private File resolveImagePath(Uri uri)
    {
        String[] columns = { MediaStore.Images.Media.DATA };
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String imgPath = null;
        Cursor cursor = getContentResolver().query(uri, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        }
        // getColumnIndex returns -1 when the provider has no DATA column, and then the path stays
        // null.
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // With the newest-first sort, the first row is the newest match. With a single-item Uri,
        // it is that item.
        cursor.moveToFirst();
        if (columnIndex >= 0) {
            imgPath = cursor.getString(columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (imgPath == null) {
            return null;
        }
        return new File(imgPath);
    }

    private void loadMyInfo() 
    {
        // The wait dialog is dismissed first thing in onPostExecute, so every path after the fetch
        // clears it.
        DialogUtils.showDelayed(this, false, null);

        new BackgroundTask<Void, DataRecord>() {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected DataRecord doInBackground(Void arg0) {
                try {
                    // If HelpManager isn't ready, no request is made and null is returned, which
                    // takes the "could not read" toast path.
                    if (HelpManager.getInstance().isReady())
                        return HelpManager.getInstance().selectMyRiderInfo();
                } catch(Exception ex) {
                    AppLog.logException(ex);
                }
                return null;
            }
            @Override
            protected void onPostExecute(DataRecord result) {
                DialogUtils.dismissDialog();
                try {
                    if (result == null || result.getSize() <= 0) {
                        Toast.makeText(ActivityMenuMyInfo.this, getString(R.string.setting_not_read_myinfo), Toast.LENGTH_SHORT).show();
                        return;
                    }                        
                    // Column 0 is the remaining deposit. It is stored with thousands separators,
                    // but depositText is only filled from this preference in onCreate, so the
                    // screen shows the value saved by the previous load.
                    PrefsHelper.putStringPref(ActivityMenuMyInfo.this.getApplicationContext(),
                                "RemainDeposit", AppUtils.formatThousands(result.getInt(0)));
                    onAccountLoaded();
                    
                    nameText.setText    (result.getColumnString(1));
                    // Columns 2, 8 and 9 are integers shown with a suffix from resources. Other
                    // columns are shown as strings; column 11 is not displayed.
                    rNoText.setText     (String.valueOf(result.getInt(2)) + getString(R.string.setting_rno));
                    ssnText.setText     (result.getColumnString(3));
                    phoneText.setText   (AppUtils.formatPhoneNumber(result.getColumnString(4)));
                    driveLicenseText.setText(result.getColumnString(5));
                    enterText.setText   (result.getColumnString(6));
                    idText.setText      (result.getColumnString(7));
                    priseText.setText   (String.valueOf(result.getInt(8)) + getString(R.string.setting_prise));
                    adviseText.setText  (String.valueOf(result.getInt(9)) + getString(R.string.setting_advise));

                    companyNameText.setText (result.getColumnString(10));
                    companyPhoneText.setText(AppUtils.formatPhoneNumber(result.getColumnString(12)));

                    insuranceText.setText   (result.getColumnString(13));
                    insuranceDateText.setText(result.getColumnString(14));
                    insuranceNoText.setText (result.getColumnString(15));

                    // Virtual accounts come in pairs of (bank name, account text): columns 16/17,
                    // 18/19 and 20/21. An empty or null bank name hides the whole row.
                    String bankCode = result.getColumnString(16);
                    if (bankCode != null && bankCode.length() > 0) {
                        vr1Text.setText(result.getColumnString(17));
                        vr1Image.setImageBitmap( getBankLogo(bankCode) );
                    } else {
                        vr1Layout.setVisibility(View.GONE);
                        vr1Underline.setVisibility(View.GONE);
                    }
                    bankCode = result.getColumnString(18);
                    if (bankCode != null && bankCode.length() > 0) {
                        vr2Text.setText(result.getColumnString(19));
                        vr2Image.setImageBitmap( getBankLogo(bankCode) );
                    } else {
                        vr2Layout.setVisibility(View.GONE);
                        vr2Underline.setVisibility(View.GONE);
                    }
                    bankCode = result.getColumnString(20);
                    if (bankCode != null && bankCode.length() > 0) {
                        vr3Text.setText(result.getColumnString(21));
                        vr3Image.setImageBitmap( getBankLogo(bankCode) );
                    } else {
                        vr3Layout.setVisibility(View.GONE);
                        vr2Underline.setVisibility(View.GONE);
                    }

                    gradeText.setText(result.getColumnString(22));
                } catch(Exception ex) {
                    AppLog.logException(ex);
                }

                ParamMap pmap = HelpManager.getInstance().getRiderInfo();
                if (pmap == null)
                    return;
                // Runs only when the record was non-empty and rider login info exists. It uses the
                // login company and rider number saved in HelpManager.
                HelpManager.getInstance().sendAllocRange(0, pmap.getInt("LoginCompany"), pmap.getInt("LoginRNo"), 1);
            }
        }.execute((Void) null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == retakePhotoButton.getId()) {
            // requestPhotoRetake returns the server's message on success and null on failure. Each
            // case shows a toast.
            String msg = HelpManager.getInstance().requestPhotoRetake();
            if (msg != null) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "재촬영 요청이 오류로 인하여 접수되지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == personalInfoButton.getId()) {
            Intent intent = new Intent(this, ActivityPersonalInfoUse.class);
            startActivity(intent);
            // The slide animation must be set right after startActivity to apply to this
            // transition.
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        RelativeLayout mainView = (RelativeLayout)inflater.inflate(R.layout.activity_menu_my_info, null);
        // bodyLayout and the top-fragment slot come from BaseMenuActivity, so this screen's layout
        // is added into that shell.
        bodyLayout.addView(mainView);
        setBodyBackgroundColor(ContextCompat.getColor(this, R.color.sign_line2));

         // Navigation Fragment 추가
        navigationFragment = new TopFragment();
        showTopFragment(navigationFragment);

        pictureImage = (ImageView)findViewById(R.id.imagePicture);
        pictureMaskImage = (ImageView)findViewById(R.id.imagePictureMask);
        depositText = (TextView)findViewById(R.id.txtDeposit);
        // Shows the cached deposit at once, before loadMyInfo finishes. The value is null until a
        // load has succeeded.
        String remainDeposit = PrefsHelper.getStringPref(getApplicationContext(), "RemainDeposit", null);
        depositText.setText(remainDeposit);
        depositText.setTextSize(26);
        depositText.setTextColor(ContextCompat.getColor(this, R.color.white));
        depositText.setTypeface(Typeface.DEFAULT_BOLD);
        nameText = (TextView)findViewById(R.id.txtName);
        rNoText = (TextView)findViewById(R.id.txtRNo);
        ssnText = (TextView)findViewById(R.id.txtSSN);
        phoneText = (TextView)findViewById(R.id.txtPhone);
        driveLicenseText = (TextView)findViewById(R.id.txtDriveLicense);
        enterText = (TextView)findViewById(R.id.txtEnter);
        idText = (TextView)findViewById(R.id.txtID);
        adviseText = (TextView)findViewById(R.id.txtAdvise);
        priseText = (TextView)findViewById(R.id.txtPrise);

        companyNameText = (TextView)findViewById(R.id.txtCompanyName);
        companyPhoneText = (TextView)findViewById(R.id.txtCompanyPhone);

        insuranceText = (TextView)findViewById(R.id.txtInsurance);
        insuranceDateText = (TextView)findViewById(R.id.txtInsuranceDate);
        insuranceNoText = (TextView)findViewById((R.id.txtInsuranceNo));

        vr1Layout = (LinearLayout)findViewById(R.id.llVr1);
        vr1Underline = findViewById(R.id.viewVr1_underline);
        vr1Image = (ImageView)findViewById(R.id.imageVr1);
        vr1Text = (TextView)findViewById(R.id.txtVr1);

        vr2Layout = (LinearLayout)findViewById(R.id.llVr2);
        vr2Underline = findViewById(R.id.viewVr2_underline);
        vr2Image = (ImageView)findViewById(R.id.imageVr2);
        vr2Text = (TextView)findViewById(R.id.txtVr2);

        vr3Layout = (LinearLayout)findViewById(R.id.llVr3);
        vr3Image = (ImageView)findViewById(R.id.imageVr3);
        vr3Text = (TextView)findViewById(R.id.txtVr3);

        gradeText = (TextView)findViewById(R.id.txtGrade);

        retakePhotoButton = (Button)findViewById(R.id.btnRetakePhoto);
        personalInfoButton = (Button)findViewById(R.id.btnPersonalInfoUse);

        pictureImage.setOnClickListener(this);
        retakePhotoButton.setOnClickListener(this);
        personalInfoButton.setOnClickListener(this);

        // The handler is registered before loading, so picture data (message 50000) sent back
        // during or after the load reaches it. onDestroy removes it so the destroyed activity no
        // longer gets messages.
        HelpManager.getInstance().addHandler(messageHandler);
        loadMyInfo();
    }

    @Override
    protected void onDestroy() 
    {
        HelpManager.getInstance().removeHandler(messageHandler);
        super.onDestroy();
    }

    @Override
    protected void onResume() 
    {
        // This is reapplied on every resume. navigationFragment is always non-null here because
        // onCreate creates it before any resume.
        navigationFragment.setBackMode(true);
        navigationFragment.showTitle(false, getString(R.string.lnb_daeri_myinfo));
        super.onResume();
    }
}
