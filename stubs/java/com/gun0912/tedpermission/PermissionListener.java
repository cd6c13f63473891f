// Stand-in for TedPermission (not served): PermissionListener, told whether the permissions were granted.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
	void onPermissionGranted();

	void onPermissionDenied(List<String> deniedPermissions);
}
