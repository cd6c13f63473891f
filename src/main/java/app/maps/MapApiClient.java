package app.maps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * T map client: authenticates the app key and hands route guidance to the installed T map app.
 */
public class MapApiClient {
	private Context context;
	private AuthListener listener;
	private volatile boolean authenticated = false;

	public interface AuthListener {
		void onFailed(String message);

		void onSucceeded();
	}

	public MapApiClient(Context context) {
		this.context = context;
	}

	public void setAuthListener(AuthListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener is called on the request's worker thread.
	 */
	public void authenticate(String apiKey) {
		SdkConfig.appKey = apiKey;
		SdkConfig.initConfig(context);
		AuthService.authenticate(new AuthService.AuthCallback() {
			@Override
			public void onResult(String message) {
				authenticated = "OK".equals(message);
				if (listener == null) return;
				if (authenticated) listener.onSucceeded();
				else listener.onFailed(message);
			}
		});
	}

	/**
	 * Returns false until authenticated. lon and lat are WGS84 degrees.
	 */
	public boolean startRouteGuide(String name, float lon, float lat) {
		if (!authenticated) return false;
		Uri uri = Uri.parse("tmap://route").buildUpon()
				.appendQueryParameter("goalname", name)
				.appendQueryParameter("goalx", Float.toString(lon))
				.appendQueryParameter("goaly", Float.toString(lat)).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public List<String> getInstallUrls() {
		List<String> urls = new ArrayList<String>();
		urls.add("market://details?id=com.skt.tmap.ku");
		return urls;
	}
}
