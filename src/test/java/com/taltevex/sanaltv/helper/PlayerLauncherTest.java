/*
 * Checks which activity, service, dialog or toast PlayerLauncher.launchPlayer produces for each
 * player type. Each launch is read back from the shadow application's queues.
 */
package com.taltevex.sanaltv.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.playertype.PlayerActivity;
import com.taltevex.sanaltv.playertype.PlayerService;
import com.taltevex.sanaltv.playertype.WebPlayerActivity;
import com.taltevex.sanaltv.playertype.vPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerLauncherTest {
	static final String URL = "http://127.0.0.1:8089/yayin/ulusal1.m3u8";
	Application app;
	Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A plain Activity is enough as the context to launch from.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	void launch(String playerType, String url, boolean vitamio) {
		// Only the player type, URL and codec flag vary. The rest are fixed channel values with an
		// empty user agent.
		PlayerLauncher.launchPlayer(activity, playerType, "true", "1", "Ulusal Bir", url, "", vitamio);
	}

	String next(boolean service) {
		// Each getNext call pops the oldest launch, so it reads the one just made.
		Intent intent = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}

	@Test
	public void thePlatformPlayersAreUsedWithoutTheCodecSetting() {
		// With the codec flag false the platform players are chosen, and vitamioserviceplayer
		// still maps to vPlayerService.
		launch("defaultplayer", URL, false);
		assertEquals(PlayerActivity.class.getName(), next(false));
		launch("defaultserviceplayer", URL, false);
		assertEquals(PlayerService.class.getName(), next(true));
		launch("vitamioserviceplayer", URL, false);
		assertEquals(vPlayerService.class.getName(), next(true));
	}

	@Test
	public void openBrowserViewsTheUrlOrFallsBackToTheWebPlayer() {
		// Robolectric resolves any intent by default, so the ACTION_VIEW intent carrying the URL
		// is started as it is.
		launch("openbrowser", URL, true);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(URL, view.getDataString());

		shadowOf(app).checkActivities(true);
		String[][] cases = {{URL, URL}, {"fb://page/12345", "https://www.facebook.com/12345"},
				{"vnd.youtube://watch/abc", "https://www.youtube.com/watch?v=abc"}};
		for (String[] fallback : cases) {
			launch("openbrowser", fallback[0], true);
			Intent web = shadowOf(app).getNextStartedActivity();
			assertEquals(WebPlayerActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(fallback[1], web.getStringExtra("ServerUrl"));
		}
		// An rtmp link has no web fallback, so it is reported as incompatible.
		launch("openbrowser", "rtmp://sunucu", true);
		assertEquals(app.getString(R.string.main_uyumsuzicerik), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mxPlayerOffersItsInstallUnlessInstalled() {
		launch("mxplayer", URL, true);
		// Without the package, a dialog offers the install. Once the package is registered, the
		// URL is sent as intent data.
		assertEquals(app.getString(R.string.action_mxplayernotinstalled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		PackageInfo mx = new PackageInfo();
		mx.packageName = "com.mxtech.videoplayer.ad";
		shadowOf(app.getPackageManager()).installPackage(mx);
		launch("mxplayer", URL, true);
		assertEquals(URL, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void anUnknownPlayerTypeIsIncompatible() {
		// A type the launcher doesn't know gives the same incompatible toast.
		launch("flashplayer", URL, true);
		assertEquals(app.getString(R.string.main_uyumsuzicerik), ShadowToast.getTextOfLatestToast());
	}
}
