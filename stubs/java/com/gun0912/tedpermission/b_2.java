// Stand-in for TedPermission (not served): PermissionListener; a() = onPermissionGranted, b() = onPermissionDenied.
package com.gun0912.tedpermission;

import java.util.List;

public interface b_2 {
	void a();

	void b(List<String> deniedPermissions);
}
