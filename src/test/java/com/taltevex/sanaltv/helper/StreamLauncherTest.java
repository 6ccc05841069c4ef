/*
 * Robolectric tests that start the app against TestServer and open channels, either by tapping
 * rows of the main list or by calling StreamLauncher.playLink directly. Each test then checks
 * which activity or service the resulting intent names and which ServerUrl extra it carries. tap
 * hands off to started, which waits until an activity, a service or a visible chooser dialog
 * appears and then consumes the next queued intent. choose clicks an item in that chooser. Failure
 * tests instead wait for a toast, or for the report line the test server receives.
 */
package com.taltevex.sanaltv.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.TestServer;
import com.taltevex.sanaltv.activity.LinksActivity;
import com.taltevex.sanaltv.activity.MainActivity;
import com.taltevex.sanaltv.playertype.PlayerActivity;
import com.taltevex.sanaltv.playertype.WebPlayerActivity;
import com.taltevex.sanaltv.playertype.vPlayerActivity;
import com.taltevex.sanaltv.playertype.vPlayerService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Opening the stand-in server's channels from the main list, one open type each. */
@RunWith(RobolectricTestRunner.class)
public class StreamLauncherTest {
	/**
	 * Base address of the test server; every expected stream or page URL below is built on it.
	 */
	static final String S = TestServer.URL;
	Application app;
	MainActivity activity;
	ListView channels;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// startApp returns the launched MainActivity, whose channel list must exist before tap can
		// read rows from it.
		activity = TestServer.startApp();
		channels = (ListView) activity.findViewById(R.id.KanalListesi);
	}

	/** Taps the channel with this number (its row is one less) and waits for what it opens. */
	Intent tap(int channelNo) throws Exception {
		// A null convertView makes the adapter build a fresh row. Position and id are both the
		// channel number minus one, so channel 12 is position 11.
		View row = channels.getAdapter().getView(channelNo - 1, null, channels);
		channels.performItemClick(row, channelNo - 1, channelNo - 1);
		return started();
	}

	/**
	 * Returns the next started activity, falling back to the next started service, and null when
	 * only a chooser dialog appeared. The getNext calls remove the intent from the queue, so a
	 * later call in the same test sees only newer starts.
	 */
	Intent started() throws Exception {
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedService() != null || chooser() != null;
			}
		});
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent != null ? intent : shadowOf(app).getNextStartedService();
	}

	/**
	 * ProgressDialog is a subclass of AlertDialog, so loading spinners and dialogs already
	 * dismissed are filtered out. Only a showing list dialog counts as a chooser.
	 */
	static AlertDialog chooser() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
	}

	/**
	 * A chooser must be showing before this is called; the returned intent is whatever activity
	 * the clicked item started.
	 */
	Intent choose(int item) throws Exception {
		shadowOf(chooser()).clickOnItem(item);
		return shadowOf(app).getNextStartedActivity();
	}

	static void assertOpens(Class<?> player, String url, Intent intent) {
		assertEquals(player.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("ServerUrl"));
	}

	/**
	 * Fixes the channel number at "3" and the name at "Spor Arena" and leaves the other fixed
	 * arguments constant. A test can then vary the URL, player type, open type, patterns and link
	 * index without needing a row in the list.
	 */
	void play(String serverUrl, String playerType, String openType, String patternText, String staticText, String linkIndex) throws Exception {
		new StreamLauncher().playLink(activity, channels, null, "3", "Spor Arena", serverUrl, playerType, "true", openType, patternText, staticText, linkIndex, "", "");
	}

	@Test
	public void aDirectChannelOpensInItsPlayerWithTheFiveExtras() throws Exception {
		// Channel 1 carries no user agent, so the UserAgent extra is present but empty.
		Intent intent = tap(1);
		assertOpens(vPlayerActivity.class, S + "/yayin/ulusal1.m3u8", intent);
		assertEquals("1", intent.getStringExtra("KanalNo"));
		assertEquals("Ulusal Bir", intent.getStringExtra("KanalAdi"));
		assertEquals("true", intent.getStringExtra("PlayerControl"));
		assertEquals("", intent.getStringExtra("UserAgent"));
	}

	@Test
	public void callbackPostsThePageAndOpensTheAnsweredDescriptor() throws Exception {
		Intent intent = tap(5);
		assertOpens(vPlayerActivity.class, S + "/yayin/muzik.m3u8", intent);
		assertEquals("Müzik Kutusu", intent.getStringExtra("KanalAdi"));
	}

	@Test
	public void jsonItemOpensTheFetchedDescriptor() throws Exception {
		assertOpens(vPlayerActivity.class, S + "/yayin/cocuk.m3u8", tap(6));
	}

	@Test
	public void graphM3u8OffersTheLinksInADialog() throws Exception {
		// With several links nothing starts at once, so started() returns null. The chooser lists
		// 2 items labelled "Link n", and item 1 opens haber2.
		assertNull(tap(2));
		assertEquals(2, chooser().getListView().getAdapter().getCount());
		assertEquals("Link 2", chooser().getListView().getAdapter().getItem(1));
		assertOpens(vPlayerActivity.class, S + "/yayin/haber2.m3u8", choose(1));
	}

	@Test
	public void moreThanTenLinksOpenLinksActivityWhoseTapOpensThatLink() throws Exception {
		// Channel 12 has twelve links, which is more than ten, so LinksActivity is built from the
		// same intent instead of a dialog. Position 4 holds "Link 5" and opens cok5, and the
		// channel's user agent is passed on to the player.
		Intent intent = tap(12);
		assertEquals(LinksActivity.class.getName(), intent.getComponent().getClassName());
		LinksActivity links = Robolectric.buildActivity(LinksActivity.class, intent).setup().get();
		ListView list = (ListView) links.findViewById(R.id.LinkListesi);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Link 5", list.getAdapter().getItem(4));
		assertEquals("Çok Kaynaklı", links.getTitle());
		list.performItemClick(null, 4, 4);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertOpens(vPlayerActivity.class, S + "/yayin/cok5.m3u8", player);
		assertEquals("SanalTV/1.0", player.getStringExtra("UserAgent"));
	}

	@Test
	public void aLinkIndexPicksWithoutAsking() throws Exception {
		// "last" takes the twelfth link. "3" is a zero-based index and takes the fourth, cok4.
		// "99" is out of range and falls back to the first. The "mediaplayer" player type sends
		// every case to PlayerActivity.
		String[][] cases = {{"last", "cok12"}, {"3", "cok4"}, {"99", "cok1"}};
		for (String[] linkIndex : cases) {
			play(S + "/sayfa/cok.html", "mediaplayer", "graphm3u8", "", "", linkIndex[0]);
			assertOpens(PlayerActivity.class, S + "/yayin/" + linkIndex[1] + ".m3u8", started());
		}
	}

	@Test
	public void patternAndStaticPatternTakeTheMatch() throws Exception {
		assertOpens(PlayerActivity.class, S + "/yayin/spor.m3u8", tap(3));
		assertOpens(vPlayerActivity.class, S + "/yayin/belgesel.m3u8", tap(4));
	}

	@Test
	public void movshareOpensTheSourceOfTheVideoPage() throws Exception {
		assertOpens(vPlayerActivity.class, S + "/yayin/film7.m3u8", tap(7));
	}

	@Test
	public void rusyaAndYoutubeOfferTheQualities() throws Exception {
		// Both channels first show a quality chooser, so tap returns null; item 1 is the second
		// quality offered, and choosing it opens the matching stream.
		assertNull(tap(8));
		assertEquals("HD", chooser().getListView().getAdapter().getItem(1));
		assertOpens(vPlayerActivity.class, S + "/yayin/dizi_hd.m3u8", choose(1));
		assertNull(tap(9));
		assertEquals("720", chooser().getListView().getAdapter().getItem(1));
		assertOpens(vPlayerActivity.class, S + "/yayin/klip_720.m3u8", choose(1));
	}

	@Test
	public void webAndServicePlayerChannelsOpenTheirPlayers() throws Exception {
		// The web channel passes its page address unchanged. Channel 11 starts a service, which
		// started() returns through its service fallback.
		assertOpens(WebPlayerActivity.class, S + "/sayfa/web.html", tap(10));
		assertOpens(vPlayerService.class, S + "/yayin/radyo.m3u8", tap(11));
	}

	@Test
	public void aPageWithNoMatchReportsAFailureAndSaysSo() throws Exception {
		// The device number and hash kept in the "DB" preferences reappear in the report as
		// aygitno=42 and hash=abc.
		app.getSharedPreferences("DB", 0).edit().putLong("AygitNo", 42).putString("Hash", "abc").commit();
		// The pattern finds no match in spor.html. The failure report carries kanalno=3 from
		// play's fixed channel number and problem=pattern from the open type.
		play(S + "/sayfa/spor.html", "mediaplayer", "pattern", "yok=(\\d+)", "", "");
		TestServer.waitForToast(R.string.main_linkbulunamadi);
		TestServer.waitForReport("kanalno=3 durum=fail problem=pattern aygitno=42 hash=abc");
	}

	@Test
	public void aFailedFetchOrABadDescriptorIsAServerError() throws Exception {
		play(S + "/yok.json", "mediaplayer", "jsonitem", "", "", "");
		TestServer.waitForToast(R.string.main_sunucubaglantihatasi);
		// Clears the first toast, so the second wait can only pass on a toast raised by the second
		// call.
		ShadowToast.reset();
		// This page downloads fine but is not a descriptor, and it yields the same server error as
		// a failed download.
		play(S + "/sayfa/web.html", "mediaplayer", "jsonitem", "", "", "");
		TestServer.waitForToast(R.string.main_sunucubaglantihatasi);
	}

	@Test
	public void anUnknownOpenTypeIsIncompatible() throws Exception {
		play(S + "/sayfa/web.html", "mediaplayer", "ftp", "", "", "");
		// Read without waiting, so the incompatible-content toast must already be shown when
		// playLink returns.
		assertEquals(app.getString(R.string.main_uyumsuzicerik), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsGoNowhereWithoutAReportServer() throws Exception {
		// With an empty report server address, sendReport never starts its worker thread, which is
		// why the thread is still NEW.
		app.getSharedPreferences("DB", 0).edit().putString("ReportServerUrl", "").commit();
		ProblemReporter.sendReport(activity, 1, "", "1", "ok", "test");
		assertEquals(Thread.State.NEW, ProblemReporter.worker.getState());
	}
}
