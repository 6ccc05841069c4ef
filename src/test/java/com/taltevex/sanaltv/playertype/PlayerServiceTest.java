/*
 * Robolectric tests of the two background players. PlayerService uses Android's MediaPlayer and
 * switches to a Vitamio player on error; vPlayerService uses Vitamio only. Each is created with
 * the shared launch intent and one startCommand. The tests check the foreground notification, ok
 * and fail reports, stopping through the notification or after failure, release on destroy, and
 * replacement of the player when a second channel arrives.
 */
package com.taltevex.sanaltv.playertype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.media.MediaPlayer;
import android.os.Looper;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.TestServer;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	static final String RADYO = TestServer.URL + "/yayin/radyo.m3u8";
	Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.startApp();
		app = RuntimeEnvironment.getApplication();
		// ShadowMediaPlayer needs media info for an address before it will prepare it: 1000 ms
		// duration and zero preparation delay, so the native player can prepare the radio stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RADYO), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static <T extends android.app.Service> ServiceController<T> start(Class<T> service, String no, String url) {
		// Start id 1 is used here; tests that send a second channel use start id 2 on the same
		// controller.
		return Robolectric.buildService(service, PlayerActivityTest.intent(service, no, url, "false")).create().startCommand(0, 1);
	}

	void assertStopped(Class<?> service) {
		// Consumes one stopped-service record per call, so two calls check two stops in order.
		assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void playsInTheForegroundUntilItsNotificationIsTapped() throws Exception {
		ServiceController<PlayerService> controller = start(PlayerService.class, "11", RADYO);
		PlayerService service = controller.get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The notification id is 1 and the text joins the channel name with the content text
		// resource.
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("Kanal 11 - " + app.getString(R.string.playerservice_ContentText), notification.extras.getString(Notification.EXTRA_TEXT));
		TestServer.waitForReport("kanalno=11 durum=ok problem=defaultserviceplayer");
		assertTrue(service.mediaPlayer.isPlaying());

		// Sending the content intent only queues work; idling the main looper lets both services
		// be stopped before the checks.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertStopped(PlayerService.class);
		assertStopped(vPlayerService.class);
		// Destroying the service must release the native player (END state) and leave the
		// foreground.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void anErrorFallsBackToVitamioWhichStopsTheServiceWhenItFailsToo() throws Exception {
		PlayerService service = start(PlayerService.class, "12", RADYO).get();
		// A native error hands playback to Vitamio, and that path reports as vitamioserviceplayer
		// with durum=ok.
		shadowOf(service.mediaPlayer).invokeErrorListener(1, 0);
		assertTrue(service.vitamioInUse);
		TestServer.waitForReport("kanalno=12 durum=ok problem=vitamioserviceplayer");
		assertTrue(service.vitamioPlayer.isPlaying());

		String missing = TestServer.URL + "/yok.m3u8";
		// A preparation delay of -1 means the shadow player never finishes preparing this address.
		// After the forced error, Vitamio also fails on it, which gives the toast, the fail
		// report, vitamioInUse back to false and a stopped service.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(missing), new ShadowMediaPlayer.MediaInfo(1000, -1));
		service = start(PlayerService.class, "13", missing).get();
		shadowOf(service.mediaPlayer).invokeErrorListener(1, 0);
		TestServer.waitForToast(R.string.player_error);
		TestServer.waitForReport("kanalno=13 durum=fail problem=vitamioserviceplayer");
		assertFalse(service.vitamioInUse);
		assertStopped(PlayerService.class);
	}

	@Test
	public void vPlayerServicePlaysWithVitamioAndStopsOnError() throws Exception {
		ServiceController<vPlayerService> controller = start(vPlayerService.class, "14", RADYO);
		assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
		TestServer.waitForReport("kanalno=14 durum=ok problem=vitamioserviceplayer");
		assertTrue(controller.get().player.isPlaying());
		controller.destroy();
		assertFalse(controller.get().player.isPlaying());
		assertTrue(shadowOf(controller.get()).isForegroundStopped());

		// No error is injected here; the Vitamio player's own failure on the missing address leads
		// to the toast, the fail report and the stop.
		start(vPlayerService.class, "15", TestServer.URL + "/yok.m3u8");
		TestServer.waitForToast(R.string.player_error);
		TestServer.waitForReport("kanalno=15 durum=fail problem=vitamioserviceplayer");
		assertStopped(vPlayerService.class);
	}

	@Test
	public void anAddressTheNativePlayerRefusesGoesToVitamio() throws Exception {
		String refused = TestServer.URL + "/yayin/spor.m3u8";
		// setDataSource throws IOException for this address. The create listener makes prepare on
		// a player with no data source throw too, yet the service still ends up playing through
		// Vitamio.
		ShadowMediaPlayer.addException(DataSource.toDataSource(refused), new IOException("refused"));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				// As on a device, preparing a player that has no data source throws.
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
		PlayerService service = start(PlayerService.class, "16", refused).get();
		TestServer.waitForReport("kanalno=16 durum=ok problem=vitamioserviceplayer");
		assertTrue(service.vitamioPlayer.isPlaying());
	}

	@Test
	public void anotherChannelStartedWhilePlayingReleasesTheOldPlayer() throws Exception {
		ServiceController<vPlayerService> vitamio = start(vPlayerService.class, "17", RADYO);
		TestServer.waitForReport("kanalno=17 durum=ok problem=vitamioserviceplayer");
		io.vov.vitamio.MediaPlayer playing = vitamio.get().player;
		// Sending a second channel to the same running service stops the old Vitamio player before
		// a new one plays. For PlayerService the old MediaPlayer reaches END.
		vitamio.withIntent(PlayerActivityTest.intent(vPlayerService.class, "18", RADYO, "false")).startCommand(0, 2);
		assertFalse(playing.isPlaying());
		TestServer.waitForReport("kanalno=18 durum=ok problem=vitamioserviceplayer");
		assertTrue(vitamio.get().player.isPlaying());

		ServiceController<PlayerService> controller = start(PlayerService.class, "19", RADYO);
		MediaPlayer first = controller.get().mediaPlayer;
		controller.withIntent(PlayerActivityTest.intent(PlayerService.class, "20", RADYO, "false")).startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}
}
