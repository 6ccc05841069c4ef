/*
 * Robolectric tests of vPlayerActivity, the Vitamio player with a side channel list built from the
 * nine cached channels. Tapping a row, the control button or next and previous selects a channel.
 * Next and previous first preview it in the footer for three seconds unless cancelled, and playing
 * one stores its URL as the video view's tag. The tests also cover category and favourite filters,
 * volume and mute, screen modes after preparation, menu actions, swipes by screen third, flings,
 * remote keys and alternating interstitials. The waitUntilPrepared helper polls the prepared flag
 * and progress bar, so tests clear prepared before replaying.
 */
package com.taltevex.sanaltv.playertype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.MobileCore;
import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.TestServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class vPlayerActivityTest {
	static final String ULUSAL = TestServer.URL + "/yayin/ulusal1.m3u8";
	Application app;
	AudioManager audio;
	vPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.startApp();
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	vPlayerActivity open(String no, String url) {
		activity = Robolectric.buildActivity(vPlayerActivity.class, PlayerActivityTest.intent(vPlayerActivity.class, no, url, "false")).setup().get();
		return activity;
	}

	void waitUntilPrepared() throws Exception {
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the flag alone may be set before the progress bar is
				// hidden.
				return activity.prepared && activity.pb.getVisibility() == View.GONE;
			}
		});
	}

	int controlIcon() {
		// The control button's state is read from the resource id its drawable was created from.
		return shadowOf(activity.control_button.getDrawable()).getCreatedFromResId();
	}

	void chooseInDialog(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	static MotionEvent at(float x, float y) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
	}

	@Test
	public void listsTheCachedChannelsAndPlaysTheStartedOne() throws Exception {
		open("2", TestServer.URL + "/yayin/haber1.m3u8");
		// The whole cached list has 9 channels. Channel "2" sits at list position 1, so the
		// selection index is the channel number minus one, and the screen starts in mode 0 in
		// portrait.
		assertEquals(9, activity.channelAdapter.getCount());
		assertEquals(1, activity.mediaplayer_secim);
		assertEquals("Tüm Kanallar", activity.category_button.getText().toString());
		waitUntilPrepared();
		assertEquals(R.drawable.control_pause_48dp, controlIcon());
		assertTrue(activity.vv.isPlaying());
		assertEquals(0, activity.screenMode);
		TestServer.waitForReport("kanalno=2 durum=ok problem=vitamioplayer");
	}

	@Test
	public void anErrorToastsAndReportsFail() throws Exception {
		open("31", TestServer.URL + "/yok.m3u8");
		TestServer.waitForToast(R.string.player_error);
		TestServer.waitForReport("kanalno=31 durum=fail problem=vitamioplayer");
	}

	@Test
	public void theControlButtonPausesThenReplaysTheSelectedChannel() throws Exception {
		open("1", ULUSAL);
		waitUntilPrepared();
		activity.KontrolButon(null);
		assertFalse(activity.vv.isPlaying());
		assertEquals(R.drawable.control_play_48dp, controlIcon());
		// Clearing prepared makes the second press replay rather than resume, so the selected URL
		// is set again as the tag.
		activity.prepared = false;
		activity.KontrolButon(null);
		assertEquals(ULUSAL, activity.vv.getTag());
		waitUntilPrepared();
		assertTrue(activity.vv.isPlaying());
	}

	@Test
	public void nextAndPreviousWrapAndPreviewForThreeSecondsUnlessCancelled() throws Exception {
		open("1", ULUSAL);
		// Previous from position 0 wraps to the last position 8 and only previews it. Cancelling
		// means nothing plays even after 4 s. Next from 8 wraps back to 0, and after 3 s the
		// footer hides and ULUSAL plays.
		activity.OncekiButon(null);
		assertEquals(View.VISIBLE, activity.footer_view.getVisibility());
		assertEquals("8 - Çok Kaynaklı", activity.KanalAdi.getText().toString());
		activity.KanalVazgec(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(activity.vv.getTag());
		activity.SonrakiButon(null);
		assertEquals("0 - Ulusal Bir", activity.KanalAdi.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, activity.footer_view.getVisibility());
		assertEquals(ULUSAL, activity.vv.getTag());
	}

	@Test
	public void theCategoryAndFavouriteButtonsFilterTheSideList() throws Exception {
		// Favourites are stored as a JSON array of channel numbers.
		app.getSharedPreferences("DB", 0).edit().putString("FavoriListesi", "[\"7\"]").commit();
		open("1", ULUSAL);
		activity.KategoriButon(null);
		// The category dialog offers 5 entries; item 4 is "Belgesel" with 3 channels. The playing
		// channel is not among them, so the selection becomes -1 and previous goes to the filtered
		// list's last position 2.
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		chooseInDialog(4);
		assertEquals("Belgesel", activity.category_button.getText().toString());
		assertEquals(3, activity.channelAdapter.getCount());
		assertEquals(-1, activity.mediaplayer_secim);
		activity.OncekiButon(null);
		assertEquals("2 - Dizi Rusya", activity.KanalAdi.getText().toString());
		// The favourite button toggles: first it shows the single favourite, where next wraps to
		// position 0, and pressed again it restores all 9 channels.
		activity.FavoriButon(null);
		assertEquals(app.getString(R.string.player_favorilerim), activity.category_button.getText().toString());
		assertEquals(1, activity.channelAdapter.getCount());
		activity.SonrakiButon(null);
		assertEquals("0 - Film Arşivi", activity.KanalAdi.getText().toString());
		activity.FavoriButon(null);
		assertEquals(9, activity.channelAdapter.getCount());
	}

	@Test
	public void aListTapHidesThePanelsAndPlaysThatChannel() throws Exception {
		open("2", TestServer.URL + "/yayin/haber1.m3u8");
		// The panel is shown first so the assertion proves the row tap hid it; row 0 is Ulusal
		// Bir.
		activity.left_view.setVisibility(View.VISIBLE);
		View row = activity.channelAdapter.getView(0, null, activity.channelList);
		activity.channelList.performItemClick(row, 0, 0);
		assertEquals(View.INVISIBLE, activity.left_view.getVisibility());
		assertEquals(ULUSAL, activity.vv.getTag());
	}

	@Test
	public void volumeButtonsStayInRangeAndMuteRestores() {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starting at max, raising stays at max and lowering gives max - 1. Mute drops to 0, and a
		// second mute restores max - 1.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		open("1", ULUSAL);
		activity.SesYukseltButon(null);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.SesAzaltButon(null);
		activity.MuteButon(null);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.MuteButon(null);
		assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theScreenModeCyclesOnceItIsPreparedAndStartsAtThreeInLandscape() throws Exception {
		// The missing stream never prepares, so the mode stays 0. A prepared stream cycles 1, 2, 3
		// and back to 0, and a landscape launch starts at 3.
		open("1", TestServer.URL + "/yok.m3u8");
		activity.menuEkranModu(null);
		assertEquals(0, activity.screenMode);
		open("1", ULUSAL);
		waitUntilPrepared();
		int[] cycle = {1, 2, 3, 0};
		for (int mode : cycle) {
			activity.menuEkranModu(null);
			assertEquals(mode, activity.screenMode);
		}
		RuntimeEnvironment.setQualifiers("+land");
		open("1", ULUSAL);
		waitUntilPrepared();
		assertEquals(3, activity.screenMode);
	}

	@Test
	public void theMenuSetsTheQualityOpensSleepModeAndExitsOnASecondPress() throws Exception {
		open("1", ULUSAL);
		waitUntilPrepared();
		activity.menuKalite(null);
		// Quality item 0 shows the high-quality message. The sleep dialog holds the R.id.ayarla
		// view. Only the second exit press kills the process.
		chooseInDialog(0);
		assertEquals(app.getString(R.string.yayinkalite_yuksek_mesaj), ShadowToast.getTextOfLatestToast());
		activity.menuUykuModu(null);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ayarla) != null);
		activity.menuCikis(null);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		activity.menuCikis(null);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void swipesSetBrightnessChangeChannelAndSetVolumeByThird() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		open("1", ULUSAL);
		// x 20, 160 and 300 hit the left, middle and right thirds, and each moves 30 px up. Left
		// sets brightness to 1.0, middle moves from position 0 to 1, and right raises the volume
		// from 3 to 4.
		MotionEvent[] starts = {at(20, 200), at(160, 200), at(300, 200)};
		for (MotionEvent down : starts) {
			activity.onDown(down);
			activity.onScroll(down, at(down.getRawX(), 170), 0, 0);
		}
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("1 - Haber Türk", activity.KanalAdi.getText().toString());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onDown(starts[0]);
		// Moving 30 px down on the left lowers brightness by one tenth, to 0.9.
		activity.onScroll(starts[0], at(20, 230), 0, 0);
		assertEquals(0.9f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void flingsToggleThePanelsAndADoubleTapShowsOrHidesThemAll() {
		open("1", ULUSAL);
		// A rightward fling with positive velocity shows the left panel and a leftward one hides
		// it. A second leftward fling shows the right and bottom panels. Double taps then hide and
		// show the panels together.
		activity.onFling(at(10, 200), at(200, 200), 500, 0);
		assertEquals(View.VISIBLE, activity.left_view.getVisibility());
		activity.onFling(at(200, 200), at(10, 200), -500, 0);
		assertEquals(View.INVISIBLE, activity.left_view.getVisibility());
		activity.onFling(at(200, 200), at(10, 200), -500, 0);
		assertEquals(View.VISIBLE, activity.right_view.getVisibility());
		assertEquals(View.VISIBLE, activity.bottom_view.getVisibility());
		activity.onDoubleTap(null);
		assertEquals(View.INVISIBLE, activity.right_view.getVisibility());
		activity.onDoubleTap(null);
		assertEquals(View.VISIBLE, activity.left_view.getVisibility());
		assertEquals(View.VISIBLE, activity.right_view.getVisibility());
	}

	@Test
	public void remoteKeysChangeChannelAndVolumeAndBackCancelsThePreview() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		open("1", ULUSAL);
		// DPAD_UP previews the next channel, and BACK cancels that preview with a toast.
		// DPAD_RIGHT raises the volume by one.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals("1 - Haber Türk", activity.KanalAdi.getText().toString());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, activity.footer_view.getVisibility());
		assertEquals(app.getString(R.string.player_iptaledildi), ShadowToast.getTextOfLatestToast());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void interstitialsAlternateEveryAdsCountPlays() throws Exception {
		MobileCore.shown.clear();
		InterstitialAd.shown = 0;
		// With AdsCount 1 and both interstitial kinds enabled, the first preparation shows the
		// MobileCore break ad. After a pause and replay, the next preparation shows one AdMob
		// interstitial.
		app.getSharedPreferences("DB", 0).edit().putInt("AdsCount", 1).putBoolean("AdsInterstitial", true).putBoolean("AdMobInterstitialAds", true).commit();
		open("1", ULUSAL);
		waitUntilPrepared();
		assertEquals("[ACTION_BREAK]", MobileCore.shown.toString());
		activity.prepared = false;
		activity.KontrolButon(null);
		activity.KontrolButon(null);
		waitUntilPrepared();
		assertEquals(1, InterstitialAd.shown);
	}
}
