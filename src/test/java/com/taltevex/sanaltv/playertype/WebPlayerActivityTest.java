/*
 * Robolectric tests of WebPlayerActivity, which loads a channel page in a WebView with JavaScript.
 * They fire the WebViewClient callbacks by hand to check reports, refresh state and closing on
 * error. Pull-to-refresh reloads, back keys walk the page history, pausing blanks the page, and
 * the activity closes with no active network. The controller is kept so a test can pause the
 * activity.
 */
package com.taltevex.sanaltv.playertype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ironsource.mobilcore.MobileCore;
import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPlayerActivityTest {
	static final String PAGE = TestServer.URL + "/sayfa/web.html";
	Application app;
	ActivityController<WebPlayerActivity> controller;
	WebPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.startApp();
		app = RuntimeEnvironment.getApplication();
	}

	WebPlayerActivity open() {
		controller = Robolectric.buildActivity(WebPlayerActivity.class, PlayerActivityTest.intent(WebPlayerActivity.class, "10", PAGE, "true")).setup();
		activity = controller.get();
		return activity;
	}

	@Test
	public void loadsThePageWithJavaScriptAndReportsOkWhenItFinishes() throws Exception {
		open();
		assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
		assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
		// Refreshing is set first so the next assertion proves onPageFinished clears it.
		activity.swipeRefresh.setRefreshing(true);
		shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, PAGE);
		assertTrue(!activity.swipeRefresh.isRefreshing());
		TestServer.waitForReport("kanalno=10 durum=ok problem=webplayer");
	}

	@Test
	public void aLoadErrorReportsFailAndCloses() throws Exception {
		open();
		// Error code -2 with any description makes the activity toast, finish and send a fail
		// report.
		shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "yok", PAGE);
		assertEquals(app.getString(R.string.webplayer_baglantihatasi), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		TestServer.waitForReport("kanalno=10 durum=fail problem=webplayer");
	}

	@Test
	public void refreshReloadsBackStepsOnePageAPressAndPauseBlanksThePage() {
		open();
		activity.onRefresh();
		assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
		// Pushed in this order, spor.html becomes the current entry, with haber.html and web.html
		// behind it.
		String[] pages = {PAGE, TestServer.URL + "/sayfa/haber.html", TestServer.URL + "/sayfa/spor.html"};
		for (String page : pages) {
			shadowOf(activity.webView).pushEntryToHistory(page);
		}
		// A real WebView is laid out and focused, and hands the keys that its page leaves to its View
		// dispatch, and so to the OnKeyListener; Robolectric's WebView provider does none of this.
		WebView.PrivateAccess view = activity.webView.new PrivateAccess();
		view.super_setFrame(0, 0, 480, 800);
		view.super_requestFocus(View.FOCUS_DOWN, null);
		// Each back press goes one entry back: first to haber.html, then to web.html. The key down
		// must be consumed, so dispatchKeyEvent returns true.
		for (int page = 1; page >= 0; page--) {
			assertTrue(view.super_dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			view.super_dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(pages[page], activity.webView.getUrl());
		}
		controller.pause();
		// Pausing loads about:blank, which stops the page's playback.
		assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void withoutANetworkItCloses() {
		// A null active network makes the activity finish during setup, before any page is used.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theSettingsPinLandscapeAndShowTheStartAd() {
		MobileCore.shown.clear();
		app.getSharedPreferences("DB", 0).edit().putBoolean("OynaticiSabitle", true).putBoolean("WebPlayerAdsInterstitial", true).commit();
		open();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals("[ACTION_START]", MobileCore.shown.toString());
	}
}
