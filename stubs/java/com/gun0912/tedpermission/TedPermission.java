// Stand-in for TedPermission (not served): TedPermission; k(Context) = with(Context), Builder with e() = check().
package com.gun0912.tedpermission;

import android.content.Context;

public class TedPermission {
	public static Builder k(Context context) {
		return new Builder(context);
	}

	public static class Builder extends PermissionBuilder {
		Builder(Context context) {
			super(context);
		}

		public void e() {
			check();
		}
	}
}
