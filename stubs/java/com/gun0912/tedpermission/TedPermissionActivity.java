// Stand-in for TedPermission (not served): the transparent activity that asks for the missing permissions and reports to the listener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class TedPermissionActivity extends Activity {
	static PermissionListener listener;
	private String[] permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissions = getIntent().getStringArrayExtra("permissions");
		requestPermissions(permissions, 10);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
		String message = getIntent().getStringExtra("deniedMessage");
		if (denied().isEmpty() || message == null) {
			finishWithResult();
			return;
		}
		// Denied with a message: explain, and offer the app's settings page before reporting.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("닫기", (d, w) -> finishWithResult())
				.setPositiveButton("설정", (d, w) -> startActivityForResult(
						new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())), 11))
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finishWithResult();
	}

	private List<String> denied() {
		List<String> denied = new ArrayList<>();
		for (String p : permissions) {
			if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
		}
		return denied;
	}

	private void finishWithResult() {
		List<String> denied = denied();
		PermissionListener l = listener;
		listener = null;
		finish();
		overridePendingTransition(0, 0);
		if (l == null) return;
		if (denied.isEmpty()) l.onPermissionGranted();
		else l.onPermissionDenied(denied);
	}
}
