/*
 * Shows a notice page for this app inside a WebView: onCreate builds a query URL and passes it to
 * loadWebPage, which configures the WebView and installs the two nested clients before loading.
 * PageViewClient keeps link navigation inside the same WebView, and JsChromeClient answers page
 * alerts and confirms without showing any dialog. The top menu button and the system back key both
 * close the screen with a left-to-right slide.
 */
package com.lantevik.LogiHelpV2.menu;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.lantevik.LogiHelpV2.R;

public class ActivityPersonalInfoUse extends BaseMenuActivity implements View.OnClickListener {
	
	private Button topMenuButton;
	private WebView webView;
	private WebSettings webSettings;
	
	public ActivityPersonalInfoUse() {
		new Handler();
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTopMenuBtn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_use);
		topMenuButton = (Button) findViewById(R.id.btnTopMenuBtn);
        webView = (WebView)this.findViewById(R.id.webView);
        
        topMenuButton.setOnClickListener(this);
		
		String companyName = "예시회사";
		// The query carries a fixed company name, the app_name string resource and a contact
		// address as the companyName, appName and email parameters.
		String url = "http://company.example/usernotice?" + "companyName=" + companyName + "&appName=" + getString(R.string.app_name) + "&email=help@company.example";
		loadWebPage(url);
	}
	
	/**
	 * A null or empty url shows a short error toast and leaves the WebView blank.
	 */
	private void loadWebPage(String url){
		if(url != null && url.length() > 0){
			webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes each open fetch the page from the network rather than a stored
            // copy, and a text zoom of 100 stops the system font size setting from rescaling the
            // page.
            webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
            webSettings.setTextZoom(100);
            // Devices from KitKat (API 19) up render the WebView on a hardware layer; older ones
            // fall back to a software layer.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.setWebChromeClient(new JsChromeClient());
            webView.setWebViewClient(new PageViewClient());
            
            webView.loadUrl(url);
		}else{
			Toast.makeText(getApplicationContext(), "Url 오류", Toast.LENGTH_SHORT).show();
		}
	}
	
	public class PageViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	public class JsChromeClient extends WebChromeClient
    {
	      @Override
	      public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
	      {
	    	  // Confirming the result at once resolves the page's alert or confirm call as if OK
	    	  // were pressed, and returning true tells the WebView that no native dialog is
	    	  // needed.
	    	  result.confirm();
	    	  return true;
	      }
	      
	      @Override
	      public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result)
	      {
	    	  result.confirm();
	    	  return true;
	      }
	      
	      @Override
	      public void onReceivedIcon(WebView view, Bitmap icon) {
	    	  super.onReceivedIcon(view, icon);
	      }
	      
	      @Override 
	      public void onReceivedTitle(WebView view, String title) {
	    	  super.onReceivedTitle(view, title);
	      }
      
	      @Override 
	      public void onProgressChanged(WebView view, int newProgress) {
	    	  super.onProgressChanged(view, newProgress);
	      }
    }

	@Override
    protected void onResume() {
		super.onResume();
		
	}
}
