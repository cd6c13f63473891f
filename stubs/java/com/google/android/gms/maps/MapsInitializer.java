// Stand-in for the Google Maps SDK (not served): nothing to initialise; always reports success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	public static synchronized int initialize(Context context) {
		return 0;
	}
}
