/*
 * Fetches a board page address from the server in the background and shows that page in an
 * embedded WebView. onCreate starts requestExecuteInfo, whose onPostExecute stores the returned
 * address in executeInfo and passes it to loadPage. loadPage configures the WebView, attaches the
 * script bridge and both clients, then starts loading. Page script can later call the bridge to
 * open a link in another app. That call is honoured only while the WebView's current page has the
 * same host and port as executeInfo.
 */
package com.lantevik.LogiHelpV2.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

public class ActivityMenuBBS extends BaseMenuActivity 
		implements View.OnClickListener {
	
	// [ 멤버 변수 ]
	private Button topMenuButton = null;
	
	private WebView webView = null;
	private WebSettings webSettings = null;
	
	/**
	 * Created on the UI thread when the activity is constructed. Bridge calls arrive on a WebView
	 * worker thread, so posting to this handler moves WebView access and startActivity onto the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stays null until the background query succeeds, so isBbsPage returns false and bridge calls
	 * are ignored until then.
	 */
	private String executeInfo = null;
	
	// [ 메소드 ]
	private void requestExecuteInfo() {
		
		// The dialog is dismissed in onPostExecute on every path, including the failure toasts.
		DialogUtils.showDelayed(this, false, null);
		new BackgroundTask<Void, ParamMap>() {
			
			@Override
			protected ParamMap doInBackground(Void param) {
				try {
					// Returns null when the manager is not ready or the query throws;
					// onPostExecute then shows a toast.
					if (HelpManager.getInstance().isReady()) 
						return HelpManager.getInstance().selectBbsUrl();
				}
				catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}
			
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected void onPostExecute(ParamMap result) {
				DialogUtils.dismissDialog();
				if (result != null) {
					String otpNum = result.getString("sOTP");
					// Kept in the field as well as passed to loadPage, because isBbsPage compares
					// later page addresses against it.
					executeInfo = result.getString("sExecuteInfo");
					
					if (executeInfo != null && executeInfo.length() > 0) {
						loadPage(executeInfo);
					}
					else {
						Toast.makeText(getApplicationContext(), 
						"페이지를 로드하지 못했습니다.", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(getApplicationContext(), 
					"페이지를 로드하지 못했습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute(null);
	}

	private void loadPage(String url) {
		if (url == null || url.length() <= 0) {
			Toast.makeText(getApplicationContext(), 
			"Url 오류", Toast.LENGTH_SHORT).show();
		}
		else {
			// Settings are applied on every call before loadUrl, so the first page already runs
			// with JavaScript, DOM storage and zoom enabled.
			webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 글자 크기 조정
			webSettings.setTextZoom(100);
	        // 넓이 공백에 맞추어 창 크기 조정
	  		webSettings.setLoadWithOverviewMode(true);
	  		webSettings.setUseWideViewPort(true);
	  		// 핀치 줌 인터페이스(zoom control) 사용
	  		webSettings.setBuiltInZoomControls(true);
	  		webSettings.setSupportZoom(true);
			webSettings.setDisplayZoomControls(false);
	        
	        // DOM 스토리지 사용
	        webSettings.setDomStorageEnabled(true);
	        
	        // KITKAT and newer render the WebView on a hardware layer, and older releases use a
	        // software layer.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
	        	webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			else 
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        
	        // Page script reaches the bridge through the name "android", as
	        // window.android.browseropen(url).
	        webView.addJavascriptInterface(new JsBridge(), "android");
	        webView.setWebChromeClient(new BbsChromeClient());
	        webView.setWebViewClient(new BbsPageClient());
	        webView.loadUrl(url);
		}
	}
	
	private boolean isBbsPage(String pageUrl) {
		if (pageUrl == null || executeInfo == null)
			return false;
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(executeInfo);
		String pageHost = page.getHost();
		return pageHost != null 
			&& pageHost.equalsIgnoreCase(base.getHost()) 
			&& page.getPort() == base.getPort();
	}
	
	private void openExternalUrl(String url) {
		Uri uriUrl = Uri.parse(url);  
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uriUrl);  
		startActivity(launchBrowser);
	}
	
	// [ 이벤트 처리 ]
	@Override
	public void onBackPressed() {
		String currentUrl = "getUrl" + webView.getUrl();
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTopMenuBtn)
			onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_menu_bbs);
		
		topMenuButton = (Button)findViewById(R.id.btnTopMenuBtn);
		webView = (WebView)findViewById(R.id.webView);
		
		topMenuButton.setOnClickListener(this);

		executeInfo = null;
		requestExecuteInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	// [ 내부 선언 ]
	// class JsBridge
	private class JsBridge {
		
		@JavascriptInterface
		public void browseropen(final String url) {
			// The host check runs when the posted task executes, so it sees the WebView's address
			// at that moment rather than when script made the call.
			handler.post( new Runnable() {
				@Override
				public void run() {
					if (isBbsPage(webView.getUrl()))
						openExternalUrl(url);
				}
			});
		}
	}
	
	public class BbsChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}
		// JavaScript의 window.alert 사용 개체
		@Override
		public boolean onJsAlert(WebView view, 
		String url, String message, JsResult result) {
			// Alerts are answered at once with no dialog shown.
			result.confirm();
			return true;
	    }
		
		// JavaScript의 window.confirm 사용 개체
		@Override
		public boolean onJsConfirm(WebView view, 
		String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

	}

	public class BbsPageClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each navigated address is loaded in this same WebView instead of being handed to
			// another app.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		};
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
	}

}
