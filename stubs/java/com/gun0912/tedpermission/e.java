// Stand-in for TedPermission (not served): TedPermission; k(Context) = with(Context), b_2 = Builder with e() = check().
package com.gun0912.tedpermission;

import android.content.Context;

public class e {
	public static b_2 k(Context context) {
		return new b_2(context);
	}

	public static class b_2 extends a_2 {
		b_2(Context context) {
			super(context);
		}

		public void e() {
			check();
		}
	}
}
