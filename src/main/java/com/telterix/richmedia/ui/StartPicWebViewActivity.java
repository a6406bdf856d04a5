/*
 * Shows the page named by the intent's "URL" extra in a WebView built in code and placed in the
 * layout container. The close button and the back key both finish with a zoom animation. When the
 * "PARAMS" extra is true and the URL's host equals one fixed host, buildUrl appends the device id,
 * under the name taken from the "EMEI" extra, and the stored session id. onCreate has to run
 * initViews before readIntent, because loading needs the WebView.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.HttpUtil;
import com.telterix.richmedia.util.AppPreferences;

public class StartPicWebViewActivity extends Activity implements View.OnClickListener {

	private Button closeButton;
	private String url = "";
	/**
	 * Taken from prefs only when non-empty; buildUrl turns a null value into an empty one.
	 */
	private String sessionId;
	private String deviceId;
	private String emei;
	/**
	 * Read from the "PARAMS" extra, default false.
	 */
	private boolean withParams;

	/*
	 * 闪屏页面
	 */
	private LinearLayout webContainer;
	WebView webView;
	ProgressBar progressBar;
	private AppPreferences prefs;
	private BaseApplication app;

	String buildUrl(String url) {
		StringBuilder result = new StringBuilder();
		// Example with deviceId D, sessionId S and no "EMEI" extra: a URL on that host ending in
		// "/p/" becomes one ending in "/p?EMEINAME=D&jessionID=S", and one ending in "/p?a=1"
		// gains "&EMEINAME=D&jessionID=S". Any other URL is returned unchanged apart from
		// trimming.
		if (withParams && "mpp.publisher.example".equals(HttpUtil.getHostFromUrl(url))) {
			if (TextUtils.isEmpty(sessionId)) {
				sessionId = "";
			}
			if (TextUtils.isEmpty(emei)) {
				emei = "EMEINAME";
			}
			if (!url.contains("?")) {
				result.append(url);
				if (url.endsWith("/"))
					result.deleteCharAt(url.length() - 1);
				result.append("?" + emei + "=" + deviceId);
				result.append("&jessionID=" + sessionId);
			} else {
				result.append(url);
				result.append("&" + emei + "=" + deviceId);
				result.append("&jessionID=" + sessionId);
			}

		} else {
			result.append(url);
		}
		return result.toString().trim();
	}

	private void initViews() {
		app = (BaseApplication) getApplication();
		prefs = new AppPreferences(this);
		if (prefs.getJessionId() != null && !prefs.getJessionId().isEmpty()) {
			sessionId = prefs.getJessionId();
		}
		deviceId = DeviceInfo.getDeviceId(BaseApplication.getInstance());
		webContainer = (LinearLayout) findViewById(R.id.magazine_webView_LL);
		// Created in code and added to the container with MATCH_PARENT in both directions, so it
		// fills the container.
		webView = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		webContainer.addView(webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_webView);
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}

	private void readIntent(Intent intent) {
		if (intent != null) {
			String url = intent.getStringExtra("URL");
			withParams = intent.getBooleanExtra("PARAMS", false);
			emei = intent.getStringExtra("EMEI");
			// An empty or missing URL leaves the WebView blank.
			if (!TextUtils.isEmpty(url)) {
				this.url = url;
				loadPage();
			}
		}
	}

	private void loadPage() {
		webView.getSettings().setAllowFileAccess(true);
		// LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(buildUrl(url));
		webView.setWebViewClient(new StartPicWebViewClient(this));
		webView.setWebChromeClient(new StartPicWebChromeClient(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		default:
			break;
		}

	}

	// 所有Activity均按此代码加入统计
	@Override
	protected void onPause() {
		super.onPause();
		long onPauseTime = System.currentTimeMillis();
		long totalRunTime = onPauseTime - app.getStartTime();
		app.setEndTime(totalRunTime + app.getEndTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		long onResumeTime = System.currentTimeMillis();
		app.setStartTime(onResumeTime);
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
		if (webView != null) {
			// The view is detached from its parent before destroy() is called.
			webContainer.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen the same way the close button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			return false;
		}
		return false;
	}

}
