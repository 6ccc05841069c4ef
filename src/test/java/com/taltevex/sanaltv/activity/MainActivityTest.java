/*
 * Robolectric tests that open MainActivity against the backend started by TestServer. They check
 * what the activity fetches, caches in the "DB" preferences, filters, plays and shows. Each test
 * seeds preferences where needed and then calls open. open waits for the refresh spinner to stop,
 * so the fetch has finished or failed before any assertion.
 */
package com.taltevex.sanaltv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.MobileCore;
import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.TestServer;
import com.taltevex.sanaltv.playertype.PlayerService;
import com.taltevex.sanaltv.playertype.vPlayerActivity;
import com.taltevex.sanaltv.playertype.vPlayerService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A one-channel cache, so a count of 1 and this name show that the cached list is on screen
	 * rather than the server's 12 channels.
	 */
	static final String ONE_CHANNEL = "[{\"A\":\"50\",\"B\":\"Önbellek Kanalı\",\"C\":\"1\",\"D\":\"http://127.0.0.1:8089/yayin/ulusal1.m3u8\",\"E\":\"true\",\"F\":\"direct\",\"G\":\"\",\"H\":\"defaultplayer\",\"I\":\"\",\"J\":\"\",\"K\":\"\",\"L\":\"\",\"M\":\"\",\"N\":\"\",\"O\":\"\",\"R\":\"\"}]";
	Application app;
	SharedPreferences prefs;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Starting the server is idempotent, so every test may call it.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("DB", 0);
	}

	/**
	 * setup runs the activity from create through resume and makes it visible. The spinner check
	 * then runs the main looper until the fetch ends.
	 */
	MainActivity open() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !activity.swipeRefresh.isRefreshing();
			}
		});
		return activity;
	}

	/**
	 * A null recycled row makes the adapter inflate and fill a fresh row.
	 */
	View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	String name(int position) {
		return activity.channelAdapter.getChannel(position).getName();
	}

	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Only false changes anything: it clears the active network so isNetworkAvailable reports
	 * offline. true leaves the shadow's default network as it is.
	 */
	void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			shadowOf(manager).setActiveNetworkInfo(null);
		}
	}

	@Test
	public void listsAndCachesTheChannelsFetchedFromTheServer() throws Exception {
		open();
		assertEquals(12, activity.channelList.getAdapter().getCount());
		assertEquals("Ulusal Bir", name(0));
		// The fetched list is cached as JSON text under "Kanallar".
		assertEquals(12, new org.json.JSONArray(prefs.getString("Kanallar", "")).length());
		assertTrue(prefs.getLong("LastUpdate", 0) > 0);
		// Only categories that a channel uses are listed, and "0" always: "9" has no channel.
		assertEquals(5, activity.categoryList.getAdapter().getCount());
	}

	@Test
	public void keepsTheCachedListsWhenTheServerPassesFailsOrIsOffline() throws Exception {
		// Three runs over the same seeded cache: a list URL, a path the server doesn't have, and
		// the list URL again while offline. Each run must still show the cached channel.
		String[] servers = {TestServer.URL + "/liste", TestServer.URL + "/yok", TestServer.URL + "/liste"};
		for (int i = 0; i < servers.length; i++) {
			// The cache is not older than the data file, so the server answers "pass".
			prefs.edit().putString("Kanallar", ONE_CHANNEL).putString("Kategoriler", "[{\"A\":\"0\",\"B\":\"Tümü\",\"C\":\"\",\"D\":\"\",\"E\":\"\"}]")
					.putLong("LastUpdate", System.currentTimeMillis() / 1000).putString("MediaServerUrl", servers[i]).commit();
			if (i == 2) {
				setOnline(false);
			}
			open();
			// The URL is the assertion message, so a failure names the case.
			assertEquals(servers[i], 1, activity.channelList.getAdapter().getCount());
			assertEquals("Önbellek Kanalı", name(0));
		}
	}

	@Test
	public void anUnexpectedAnswerShowsAnErrorAndKeepsTheCache() throws Exception {
		// An HTML page rather than a list answer, which takes the unexpected-answer path.
		prefs.edit().putString("Kanallar", ONE_CHANNEL).putString("MediaServerUrl", TestServer.URL + "/sayfa/web.html").commit();
		open();
		assertEquals(app.getString(R.string.main_beklenmedikhataolustu), ShadowToast.getTextOfLatestToast());
		// The cache text must stay exactly as it was seeded.
		assertEquals(ONE_CHANNEL, prefs.getString("Kanallar", ""));
		assertEquals(1, activity.channelList.getAdapter().getCount());
	}

	@Test
	public void pullToRefreshClearsTheFiltersAndFetchesAgain() throws Exception {
		open();
		activity.searchBox.setText("spor");
		assertEquals(1, activity.channelList.getAdapter().getCount());
		// Zeroing LastUpdate makes the cache look stale, so the refresh really fetches. LastUpdate
		// turning positive again marks when the fetch is done.
		prefs.edit().putLong("LastUpdate", 0).commit();
		activity.onRefresh();
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getLong("LastUpdate", 0) > 0;
			}
		});
		// The refresh clears the search box, and with it the name filter, so all 12 channels
		// return.
		assertEquals("", activity.searchBox.getText().toString());
		assertEquals(12, activity.channelList.getAdapter().getCount());
	}

	@Test
	public void searchNarrowsByNameWhileTypingAndWidensOnDelete() throws Exception {
		open();
		activity.searchBox.setText("B");
		assertEquals(5, activity.channelList.getAdapter().getCount());
		activity.searchBox.append("IR");
		assertEquals(2, activity.channelList.getAdapter().getCount());
		// delete(1, 3) removes the two characters "IR" and leaves "B". Getting 5 rows back shows
		// the list is refiltered from the full set, since the adapter's filters can only narrow.
		activity.searchBox.getText().delete(1, 3);
		assertEquals(5, activity.channelList.getAdapter().getCount());
	}

	@Test
	public void aCategoryFiltersTheChannelsAndZeroShowsAll() throws Exception {
		open();
		// clickMenuItem drives the options-menu handler as a real tap would.
		shadowOf(activity).clickMenuItem(R.id.action_category);
		assertEquals(View.VISIBLE, activity.categoryList.getVisibility());
		ListView categories = activity.categoryList;
		// Picking position 2 of the category list hides the list and leaves that category's two
		// channels, in fetched order.
		categories.performItemClick(row(categories, 2), 2, 2);
		assertEquals(View.INVISIBLE, activity.categoryList.getVisibility());
		assertEquals(2, activity.channelList.getAdapter().getCount());
		assertEquals("Haber Türk", name(0));
		assertEquals("Web TV", name(1));
		// Position 0 is category "0", which shows all channels again.
		categories.performItemClick(row(categories, 0), 0, 0);
		assertEquals(12, activity.channelList.getAdapter().getCount());
	}

	@Test
	public void longPressTogglesAFavouriteThatSurvivesARestart() throws Exception {
		open();
		// The listener is called directly, with a fresh row for position 2, to open the favourite
		// dialog.
		activity.channelList.getOnItemLongClickListener().onItemLongClick(activity.channelList, row(activity.channelList, 2), 2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.main_favoriekle), dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(0);
		// Favourites are stored as a JSON array of strings.
		assertEquals("[\"3\"]", prefs.getString("FavoriListesi", ""));

		// A full teardown and a new activity prove that the favourite comes from the preferences
		// and not from memory.
		controller.pause().stop().destroy();
		open();
		shadowOf(activity).clickMenuItem(R.id.action_favorites);
		assertEquals(app.getString(R.string.action_favorites), activity.getTitle());
		assertEquals(1, activity.channelList.getAdapter().getCount());
		assertEquals("Spor Arena", name(0));
		// Removing it while the favourites are shown empties that view.
		activity.channelList.getOnItemLongClickListener().onItemLongClick(activity.channelList, row(activity.channelList, 0), 0, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.main_favorikaldir), dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(0);
		assertEquals("[]", prefs.getString("FavoriListesi", ""));
		// Because favourites mode is still on, the removed channel vanishes from the list at once.
		assertEquals(0, activity.channelList.getAdapter().getCount());
		// The same menu item switches the mode off, which restores the title and the full list.
		shadowOf(activity).clickMenuItem(R.id.action_favorites);
		assertEquals(app.getString(R.string.app_name), activity.getTitle());
		assertEquals(12, activity.channelList.getAdapter().getCount());
	}

	@Test
	public void aTappedChannelStopsTheServicesAndOpensItsPlayer() throws Exception {
		open();
		activity.channelList.performItemClick(row(activity.channelList, 0), 0, 0);
		// Both player services are stopped, in this order, before the player starts.
		// getNextStoppedService pops one entry per call.
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(vPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(vPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(TestServer.URL + "/yayin/ulusal1.m3u8", player.getStringExtra("ServerUrl"));
		assertEquals("1", player.getStringExtra("KanalNo"));

		setOnline(false);
		activity.channelList.performItemClick(row(activity.channelList, 0), 0, 0);
		assertEquals(app.getString(R.string.main_internetbaglantihatasi), ShadowToast.getTextOfLatestToast());
		// The started-activity queue was drained above, so null means nothing started while
		// offline.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backClosesOneLayerAtATimeThenLeavesOnASecondPress() throws Exception {
		open();
		shadowOf(activity).clickMenuItem(R.id.action_category);
		// Back undoes one layer per press: first the category list, then the search text, then
		// favourites mode. Only after that does it warn, and a second press kills the process.
		back();
		assertEquals(View.INVISIBLE, activity.categoryList.getVisibility());
		activity.searchBox.setText("spor");
		back();
		assertEquals("", activity.searchBox.getText().toString());
		shadowOf(activity).clickMenuItem(R.id.action_favorites);
		back();
		assertFalse(activity.favoritesMode);
		assertEquals(12, activity.channelList.getAdapter().getCount());
		back();
		assertEquals(app.getString(R.string.main_cikis_mesaj), ShadowToast.getTextOfLatestToast());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		back();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void adsShowTheBannerAndAlternateInterstitialsEveryAdsCountResumes() throws Exception {
		// These counters are static, so they are cleared before the preferences turn on the banner
		// and the interstitials with an AdsCount of 2.
		MobileCore.shown.clear();
		InterstitialAd.shown = 0;
		prefs.edit().putBoolean("AdMobBannerAds", true).putInt("AdsCount", 2).putBoolean("AdsInterstitial", true)
				.putBoolean("AdMobInterstitialAds", true).commit();
		open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals("[APP_START]", MobileCore.shown.toString());
		// Each pause-resume pair adds one resume. The first brings one AdMob interstitial. After
		// two more, MobileCore has shown MAIN_MENU once while AdMob is still at one, so the two
		// kinds take turns.
		controller.pause().resume();
		assertEquals(1, InterstitialAd.shown);
		controller.pause().resume();
		controller.pause().resume();
		assertEquals("[APP_START, MAIN_MENU]", MobileCore.shown.toString());
		assertEquals(1, InterstitialAd.shown);
	}

	@Test
	public void theSleepModeItemOpensTheSleepDialog() throws Exception {
		open();
		shadowOf(activity).clickMenuItem(R.id.action_sleepmode);
		// The dialog is recognised by its kapanmasuresi view.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.kapanmasuresi) != null);
	}
}
