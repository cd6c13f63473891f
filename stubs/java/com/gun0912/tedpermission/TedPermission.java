// Stand-in for TedPermission (not served): TedPermission; with(Context) gives a Builder whose check() asks.
package com.gun0912.tedpermission;

import android.content.Context;

public class TedPermission {
	public static Builder with(Context context) {
		return new Builder(context);
	}

	public static class Builder extends PermissionBuilder {
		Builder(Context context) {
			super(context);
		}

		public void check() {
			checkPermissions();
		}
	}
}
