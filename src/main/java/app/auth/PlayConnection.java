/*
 * Receives Google Play services connection callbacks; connecting and suspension do nothing, and
 * only a failed connection is passed on, as its error code plus a fixed message, to the error
 * handler when one is set.
 */
package app.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.security.SecureRandom;

public class PlayConnection implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private ConnectionErrorHandler errorHandler;

	public PlayConnection(String testId) {
		new SecureRandom();
		TextUtils.isEmpty(testId);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (errorHandler != null)
			errorHandler.onError(result.getErrorCode(), "Google Play services connection failed");
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Receives connection failures from onConnectionFailed.
	 */
	public interface ConnectionErrorHandler {
		void onError(int errorCode, String message);
	}
}
