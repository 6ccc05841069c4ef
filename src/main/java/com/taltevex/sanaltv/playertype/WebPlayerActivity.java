/*
 * Shows a channel's stream page in a full-screen WebView. Settings come from the "DB" shared
 * preferences, and the URL and channel number come from the launching intent. Load results go to
 * ProblemReporter as "ok" for a finished page or "fail" for a load error, and an error also closes
 * the activity. Pulling the refresh layout reloads the page, and onPause swaps in a blank page
 * that onResume steps back from. An interstitial ad is requested at start only when the
 * "WebPlayerAdsInterstitial" preference is true.
 */
package com.taltevex.sanaltv.playertype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.helper.AppUtils;
import com.taltevex.sanaltv.helper.ProblemReporter;

public class WebPlayerActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used both for window setup (full screen, screen kept on) and for the network checks before
     * loading and navigating.
     */
    AppUtils helper = new AppUtils();
    SharedPreferences prefs;
    WebView webView;
    String serverUrl;
    String adsHash, hash;
    Boolean adsInterstitialEnabled;
    long deviceNo;
    SwipeRefreshLayout swipeRefresh;
    String channelNo;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webplayer);
        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        // Only when the "OynaticiSabitle" preference is true is the player locked to landscape,
        // following the sensor; otherwise the default orientation applies.
        if (prefs.getBoolean("OynaticiSabitle", false)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        helper.setFullScreen(true, getWindow());
        helper.keepScreenOn(getWindow());
        // deviceNo and hash go unchanged into every ProblemReporter call below, with 0 and "" as
        // defaults when they are not stored.
        deviceNo = prefs.getLong("AygitNo", 0);
        hash = prefs.getString("Hash", "");

        adsHash = prefs.getString("AdsHash", getString(R.string.mobile_core));
        adsInterstitialEnabled = prefs.getBoolean("WebPlayerAdsInterstitial", false);
        Intent intent = getIntent();
        channelNo = intent.getStringExtra("KanalNo");
        serverUrl = intent.getStringExtra("ServerUrl");
        webView = (WebView) findViewById(R.id.webBrowser);
        // Scale 1 with overview mode and a wide viewport makes the page zoom out until its full
        // width fits the screen.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Caching is off and history, form data and cache are cleared, so each launch fetches the
        // page anew and back navigation has nothing from earlier sessions.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Back steps through the page's own history while there is one; returning false once it is
        // empty leaves the key to the activity, which closes.
        webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished load, refreshes included, stops the refresh spinner, and all but
                // the blank page of onPause are reported as "ok".
                if (!"about:blank".equals(url))
                    ProblemReporter.sendReport(WebPlayerActivity.this, deviceNo, hash, channelNo, "ok", "webplayer");
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ProblemReporter.sendReport(WebPlayerActivity.this, deviceNo, hash, channelNo, "fail", "webplayer");
                Toast.makeText(WebPlayerActivity.this, getString(R.string.webplayer_baglantihatasi), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation, so links open inside this WebView while
                // the network is up and do nothing while it is down.
                return !helper.isNetworkAvailable(WebPlayerActivity.this);
            }
        });

        // With no network at start, the activity closes without loading anything.
        if (helper.isNetworkAvailable(this)) {
            webView.loadUrl(serverUrl);
        } else {
            finish();
        }
        if (adsInterstitialEnabled)
            loadInterstitial(MobileCore.AD_UNIT_TRIGGER.ACTION_START);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * The listener is set before loadAdUnit is called. It shows the ad only for an interstitial
     * READY event whose triggers include ACTION_START, whatever trigger is passed in here.
     */
    public void loadInterstitial(MobileCore.AD_UNIT_TRIGGER trigger) {
        MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
            @Override
            public void onAdUnitEvent(MobileCore.AD_UNITS adUnitType, AdUnitEventListener.EVENT_TYPE eventType,
                    MobileCore.AD_UNIT_TRIGGER... trigger) {
                if (adUnitType == MobileCore.AD_UNITS.INTERSTITIAL
                        && eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY) {
                    for (MobileCore.AD_UNIT_TRIGGER tgr : trigger) {
                        if (tgr.equals(MobileCore.AD_UNIT_TRIGGER.ACTION_START))
                            MobileCore.showInterstitial(WebPlayerActivity.this, MobileCore.AD_UNIT_TRIGGER.ACTION_START, null);
                    }
                }
            }
        });
        MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL, trigger);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Replacing the page unloads the stream, so its media stops while the activity is hidden.
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a pause, the blank page steps back to the page that was showing.
        if ("about:blank".equals(webView.getUrl()))
            webView.goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }
}
