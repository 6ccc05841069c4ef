/*
 * Robolectric tests of PlayerActivity, the VideoView-based player, built from an intent carrying
 * the five channel extras. They fire the prepared and error listeners by hand, drive the activity
 * as a gesture listener to step brightness and volume, and check the status bar, full-screen flags
 * and the landscape and ad settings. The intent helper here is shared by the other player test
 * classes.
 */
package com.taltevex.sanaltv.playertype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ironsource.mobilcore.MobileCore;
import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	Application app;
	PlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.startApp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the launch intent for any player class; the channel name is derived as "Kanal " plus
	 * the number, and the user agent is always empty.
	 */
	static Intent intent(Class<?> player, String no, String url, String control) {
		return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("KanalNo", no).putExtra("KanalAdi", "Kanal " + no)
				.putExtra("ServerUrl", url).putExtra("PlayerControl", control).putExtra("UserAgent", "");
	}

	static MotionEvent at(float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
	}

	/** A vertical swipe of the given steps from (x, 200), each step 20 px (up is negative). */
	static void swipe(android.view.GestureDetector.OnGestureListener player, float x, int steps) {
		MotionEvent down = at(x, 200);
		player.onDown(down);
		for (int i = 1; i <= Math.abs(steps); i++) {
			player.onScroll(down, at(x, 200 + Integer.signum(steps) * 20 * i), 0, 0);
		}
	}

	PlayerActivity open(String no, String url) {
		activity = Robolectric.buildActivity(PlayerActivity.class, intent(PlayerActivity.class, no, url, "true")).setup().get();
		return activity;
	}

	@Test
	public void playsTheStreamAndReportsOkWhenPrepared() throws Exception {
		open("21", TestServer.URL + "/yayin/ulusal1.m3u8");
		assertEquals(TestServer.URL + "/yayin/ulusal1.m3u8", shadowOf(activity.videoView).getVideoURIString());
		// The shadow VideoView never prepares on its own, so the test calls the registered
		// listener; the progress bar must then be GONE and an ok report sent.
		shadowOf(activity.videoView).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		TestServer.waitForReport("kanalno=21 durum=ok problem=defaultplayer");
	}

	@Test
	public void anErrorToastsAndReportsFail() throws Exception {
		open("22", TestServer.URL + "/yok.m3u8");
		shadowOf(activity.videoView).getOnErrorListener().onError(null, 1, 0);
		assertEquals(app.getString(R.string.player_error), ShadowToast.getTextOfLatestToast());
		TestServer.waitForReport("kanalno=22 durum=fail problem=defaultplayer");
	}

	@Test
	public void leftSwipesStepTheBrightnessWithinTenToAHundred() {
		open("1", TestServer.URL + "/yayin/ulusal1.m3u8");
		// x 10 is on the left edge, which controls brightness in tenths. Three steps down give
		// 0.7, twelve more stop at the 0.1 floor, and twelve up stop at 1.0.
		swipe(activity, 10, 3);
		assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		swipe(activity, 10, 12);
		assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		swipe(activity, 10, -12);
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void rightSwipesStepTheVolumeWithinItsRange() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// x 300 is on the right edge, which controls volume. From 2, one step up gives 3 and the
		// status text "<volume label>: 3". Five steps down stop at 0, and max + 2 steps up stop at
		// max.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		open("1", TestServer.URL + "/yayin/ulusal1.m3u8");
		swipe(activity, 300, -1);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(app.getString(R.string.player_volume) + ": 3", activity.statusBar.getText().toString());
		swipe(activity, 300, 5);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		swipe(activity, 300, -(max + 2));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theStatusBarShowsWhileTouchedAndADoubleTapHidesTheSystemBars() {
		open("1", TestServer.URL + "/yayin/ulusal1.m3u8");
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, activity.statusBar.getVisibility());
		// The status bar becomes INVISIBLE rather than GONE when the touch ends.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.INVISIBLE, activity.statusBar.getVisibility());
		// Clearing the flags first means the assertion proves the double tap itself set
		// FULLSCREEN.
		activity.videoView.setSystemUiVisibility(0);
		activity.onDoubleTap(null);
		assertTrue((activity.videoView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void theSettingsPinLandscapeAndShowTheStartAd() {
		// The recorded ad list is cleared so that only this launch's entry is compared.
		// OynaticiSabitle pins sensor landscape, and PlayerAdsInterstitial shows the ACTION_START
		// ad.
		MobileCore.shown.clear();
		app.getSharedPreferences("DB", 0).edit().putBoolean("OynaticiSabitle", true).putBoolean("PlayerAdsInterstitial", true).commit();
		open("1", TestServer.URL + "/yayin/ulusal1.m3u8");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals("[ACTION_START]", MobileCore.shown.toString());
	}
}
