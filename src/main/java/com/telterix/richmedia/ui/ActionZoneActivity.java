/*
 * Hosts a web page named by the launching intent in a WebView that is created in code and added to
 * a layout container. onCreate builds the views first, then handleIntent reads the URL, the
 * append-parameters flag, the parameter name and a title. loadPage then configures the WebView and
 * loads the address built by buildUrl. For one fixed host, buildUrl adds the device id and the
 * stored session id as query parameters. The back key finishes the activity with a slide
 * animation.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.HttpUtil;

public class ActionZoneActivity extends Activity implements View.OnClickListener {

    private String url = "";
    WebView webView; // We will add the content to this webView
    private BaseApplication baseApplication;
    private LinearLayout webViewContainer;
    private AppPreferences sessionManager;
    private String jsessionId;
    private String deviceId;
    private boolean appendParams;
    private String emeiParamName;
    private TextView titleView;

    ProgressBar progressBar;


    private void initViews() {
        baseApplication = (BaseApplication) getApplication();

        // The stored session id is taken only when it is non-empty, so otherwise jsessionId stays
        // null and buildUrl later turns that into an empty value.
        sessionManager = new AppPreferences(this);
        if (sessionManager.getJessionId() != null && !sessionManager.getJessionId().isEmpty()) {
            jsessionId = sessionManager.getJessionId();
        }


        deviceId = DeviceInfo.getDeviceId(BaseApplication.getInstance());
        titleView = (TextView) findViewById(R.id.actionzone_tv_title);
        webViewContainer = (LinearLayout) findViewById(R.id.actionzone_webView_LL);
        // The WebView is built here rather than in the layout, and it fills its container in both
        // directions.
        webView = new WebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webViewContainer.addView(webView);
        progressBar = (ProgressBar) findViewById(R.id.actionzone_progressBar_webView);
    }


    String buildUrl(String target_url) {
        StringBuilder sb = new StringBuilder();

        if (appendParams && "mpp.publisher.example".equals(HttpUtil.getHostFromUrl(target_url))) {

            if (TextUtils.isEmpty(jsessionId)) {
                jsessionId = "";
            }
            if (TextUtils.isEmpty(emeiParamName)) {
                emeiParamName = "EMEINAME";
            }

            if (!target_url.contains("?")) {
                // If there is no other parameter in the url, then you add the first one.
                sb.append(target_url);

                if (target_url.endsWith("/")) {
                    // The builder holds only target_url at this point, so this index removes
                    // exactly its trailing slash before the query starts.
                    sb.deleteCharAt(target_url.length() - 1);
                }

                sb.append("?" + emeiParamName + "=" + deviceId);
                sb.append("&jessionID=" + jsessionId);

            } else {
                // The url already has parameters, so the new ones are appended with '&'
                sb.append(target_url);
                sb.append("&" + emeiParamName + "=" + deviceId);
                sb.append("&jessionID=" + jsessionId);
            }
        } else sb.append(target_url);

        return sb.toString().trim();

    }

    private void handleIntent(Intent i) {
        if (i != null) {
            String path = i.getStringExtra("URL");
            // These extras must be read before loadPage runs, because buildUrl relies on
            // appendParams and emeiParamName.
            appendParams = i.getBooleanExtra("PARAMS", false);
            emeiParamName = i.getStringExtra("EMEI");
            final String name = i.getStringExtra("NAME");
            if (!TextUtils.isEmpty(name)) {
                titleView.setText(name);
            }
            // A missing or empty URL leaves the WebView blank, but the title is still applied.
            if (!TextUtils.isEmpty(path)) {
                url = path;
                loadPage();
            }


        }
    }

    private void loadPage() {


        // JavaScript and file access are enabled and caching is turned off, so each load fetches
        // fresh content.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//not use cache
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(buildUrl(url));

        webView.setWebViewClient(new ActionZoneWebClient(this));
        webView.setWebChromeClient(new ActionZoneChromeClient(this));
    }


    @Override
    public void onClick(View view) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionzone_view);
        initViews();
        Intent i = getIntent();
        handleIntent(i);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, and returning false leaves every key, including back,
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
