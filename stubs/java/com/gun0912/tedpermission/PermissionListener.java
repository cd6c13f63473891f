// Stand-in for TedPermission (not served): PermissionListener; a() = onPermissionGranted, b() = onPermissionDenied.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
	void a();

	void b(List<String> deniedPermissions);
}
