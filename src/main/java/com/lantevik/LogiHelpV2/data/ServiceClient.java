/*
 * Holds a MapApiClient built from a context; connect registers an auth listener that records the
 * outcome in connected, then authenticates with the stored apiKey.
 */
package com.lantevik.LogiHelpV2.data;

import android.content.Context;

import app.maps.MapApiClient;

public class ServiceClient {
	private MapApiClient client;
	private boolean connected;
	private String apiKey = "YOUR_API_KEY";

	public ServiceClient(Context context) {
		client = new MapApiClient(context);
	}

	public MapApiClient getClient() {
		return client;
	}

	public void connect() {
		client.setAuthListener(new MapApiClient.AuthListener() {
			@Override
			public void onFailed(String message) {
				connected = false;
			}

			@Override
			public void onSucceeded() {
				connected = true;
			}
		});
		client.authenticate(apiKey);
	}
}
