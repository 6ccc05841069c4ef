package com.taltevex.sanaltv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.TestServer;
import com.taltevex.sanaltv.helper.SleepModeDialog;
import com.taltevex.sanaltv.playertype.PlayerService;
import com.taltevex.sanaltv.playertype.vPlayerService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KapatmaServisiTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowProcess.clearKilledProcesses();
	}

	ServiceController<KapatmaServisi> start(int minutes) {
		return Robolectric.buildService(KapatmaServisi.class, new Intent(app, KapatmaServisi.class).putExtra("Sure", minutes)).create().startCommand(0, 1);
	}

	String nextStopped() {
		return shadowOf(app).getNextStoppedService().getComponent().getClassName();
	}

	Dialog enter(String minutes) {
		SleepModeDialog.showSleepModeDialog(Robolectric.buildActivity(Activity.class).setup().get());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.kapanmasuresi)).setText(minutes);
		dialog.findViewById(R.id.ayarla).performClick();
		return dialog;
	}

	@Test
	public void pastZeroTheTimerStopsThePlayersItselfAndTheApp() throws Exception {
		start(0);
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		assertEquals(PlayerService.class.getName(), nextStopped());
		assertEquals(vPlayerService.class.getName(), nextStopped());
		assertEquals(KapatmaServisi.class.getName(), nextStopped());
	}

	@Test
	public void itCountsAMinuteATickUnderNotificationTwoWhoseTapCancelsIt() throws Exception {
		final ServiceController<KapatmaServisi> controller = start(2);
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return controller.get().remainingMinutes == 1;
			}
		});
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(2, shadowOf(controller.get()).getLastForegroundNotificationId());
		shadowOf(controller.get()).getLastForegroundNotification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KapatmaServisi.class.getName(), nextStopped());
		controller.destroy();
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
	}

	@Test
	public void aPositiveNumberOfMinutesStartsTheTimer() {
		Dialog dialog = enter("5");
		assertEquals(KapatmaServisi.class.getName(), nextStopped());
		Intent timer = shadowOf(app).getNextStartedService();
		assertEquals(5, timer.getIntExtra("Sure", 0));
		assertEquals("5 " + app.getString(R.string.uykumodu_tamamlandimesaj), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void badEntriesAndCancelStopTheTimer() {
		String[] entries = {"0", "-3", "", "beş"};
		for (String entry : entries) {
			enter(entry);
			assertEquals(KapatmaServisi.class.getName(), nextStopped());
			assertNull(shadowOf(app).getNextStartedService());
			assertEquals(app.getString(R.string.uykumodu_iptalmesaj), ShadowToast.getTextOfLatestToast());
		}
		SleepModeDialog.showSleepModeDialog(Robolectric.buildActivity(Activity.class).setup().get());
		ShadowDialog.getLatestDialog().findViewById(R.id.iptal).performClick();
		assertEquals(KapatmaServisi.class.getName(), nextStopped());
	}
}
