/*
 * Shows a web page in a WebView created at runtime inside the layout container. onCreate inflates
 * the layout, initViews loads the session and device ids and builds the views, and only then does
 * readIntent read URL, PARAMS and EMEI and load the page, because buildUrl needs those values. The
 * WebView is detached and destroyed in onDestroy, and onResume/onPause add the time spent visible
 * on this screen to the application's running total.
 */
package com.telterix.richmedia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.HttpUtil;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity implements OnClickListener{

    /**
     * Stays empty unless readIntent finds a non-empty URL extra; with no URL nothing is loaded.
     */
    private String url = "";
    WebView webView;
    private boolean withParams;
    private String deviceId;
    /**
     * Name of the query parameter that carries deviceId, taken from the EMEI extra and defaulting
     * to "EMEINAME" when empty.
     */
    private String paramName;
    /**
     * Null unless a non-empty session id is stored; buildUrl then substitutes an empty string.
     */
    private String sessionId;
    private LinearLayout webContainer;
    ProgressBar progressBar;
    private AppPreferences session;
	private Button closeButton;
    private BaseApplication app;

    // Appends the device id and session id as query parameters when requested, on the app's own server only
    String buildUrl(String url) {
        StringBuilder wholeUrl = new StringBuilder();

        // Any other host, or withParams false, passes the URL through unchanged apart from
        // trimming.
        if (withParams && "mpp.publisher.example".equals(HttpUtil.getHostFromUrl(url))) {
            if (TextUtils.isEmpty(sessionId))
            	sessionId = "";
            if (TextUtils.isEmpty(paramName))
            	paramName = "EMEINAME";

            if (!url.contains("?")) {
            	wholeUrl.append(url);
                if (url.endsWith("/")) {
                	wholeUrl.deleteCharAt(url.length() - 1);
                }
                wholeUrl.append("?" + paramName + "=" + deviceId);
                
                wholeUrl.append("&jessionID=" + sessionId);
            }
            else {
            	wholeUrl.append(url);
            	wholeUrl.append("&" + paramName + "=" + deviceId);
            	wholeUrl.append("&jessionID=" + sessionId);
            }
        }
        else {
            wholeUrl.append(url);
        }

        return wholeUrl.toString().trim();
    }

    private void initViews() {
    	app = (BaseApplication) getApplication();
        session = new AppPreferences(this);
        if (session.getJessionId() != null && !session.getJessionId().isEmpty())
        	sessionId = session.getJessionId();
        // The device id is read through the application instance rather than this activity.
        deviceId = DeviceInfo.getDeviceId(BaseApplication.getInstance());
        
        webContainer = (LinearLayout) findViewById(R.id.magazine_webView_LL);
        // The WebView is built in code and added to the container, so onDestroy removes it from
        // that same container before destroying it.
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webContainer.addView(webView);
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar_webView);
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
    }

    /**
     * A null intent or an empty URL extra leaves the page blank.
     */
    private void readIntent(Intent intent) {
        if (intent == null)
        	return;

        String strUrl = intent.getStringExtra("URL");
        withParams = intent.getBooleanExtra("PARAMS", false);
        paramName = intent.getStringExtra("EMEI");

        if (!TextUtils.isEmpty(strUrl)) {
            url = strUrl;
            loadWebPage();
        }
    }

    private void loadWebPage() {
        webView.getSettings().setAllowFileAccess(true);
        // Caching is off, so every visit fetches the page again; JavaScript and file access are
        // enabled for the loaded content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(buildUrl(url));
        // The log shows url before parameters are added, so the device and session ids are not
        // written to it.
        Log.i(AppKeys.developerMsgKey, "magazine inner weburl" + url
        		+ "(WebViewActivity.initWebView)");
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new WebProgressClient(this));
    }

    @Override
	public void onClick(View v)
    {
	    // Only the close button is registered with this listener, so other ids do nothing.
	    switch (v.getId())
    	{
	        case R.id.btn_close:
	            finish(); 
	            // Called right after finish so the zoom animation applies to this exit.
	            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	            break;
    	}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
        readIntent(getIntent());
    }
    
    @Override
    protected void onDestroy() { 
        super.onDestroy();
        // The view is removed from its parent and cleared of children before destroy is called.
        if (webView != null) {
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the zoom exit animation and does not step back through web
		// history; the method returns false for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    finish(); 
		    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			break;

		default:
			break;
		}
		return false;
	}
    
    @Override
    protected void onPause() {
        super.onPause();

        // Adds the time since the last onResume to the accumulated total: resumed at 1000 ms and
        // paused at 4000 ms adds 3000.
        long now = System.currentTimeMillis();
        long elapsed = now - app.getStartTime();
        app.setEndTime(app.getEndTime() + elapsed);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the start of a visible interval for onPause to measure.
        app.setStartTime(System.currentTimeMillis());
    }
}
