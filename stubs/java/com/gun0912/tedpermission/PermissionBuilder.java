// Stand-in for TedPermission (not served): PermissionBuilder, the listener, denied message and permissions of a check.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionBuilder {
	private final Context context;
	private PermissionListener listener;
	private String deniedMessage;
	private String[] permissions = new String[0];

	PermissionBuilder(Context context) {
		this.context = context;
	}

	public PermissionBuilder setPermissionListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public PermissionBuilder setDeniedMessage(String deniedMessage) {
		this.deniedMessage = deniedMessage;
		return this;
	}

	public PermissionBuilder setPermissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	// checkPermissions(): reports at once when all are granted, else asks through TedPermissionActivity.
	void checkPermissions() {
		// With no permissions set or a null listener, this stub goes on quietly, while
		// TedPermission throws IllegalArgumentException for either.
		List<String> missing = new ArrayList<>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != android.content.pm.PackageManager.PERMISSION_GRANTED) missing.add(p);
		}
		if (missing.isEmpty()) {
			if (listener != null) listener.onPermissionGranted();
			return;
		}
		TedPermissionActivity.listener = listener;
		Intent intent = new Intent(context, TedPermissionActivity.class)
				.putExtra("permissions", missing.toArray(new String[0]))
				.putExtra("deniedMessage", deniedMessage)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
}
