package com.taltevex.sanaltv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.taltevex.sanaltv.activity.MainActivity;
import com.taltevex.sanaltv.helper.HttpRequester;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sunucu.BackendServer;

/** Starts the stand-in backend once, opens the app on it and waits for async work. */
public class TestServer {
	public static final String URL = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT;
	static BackendServer server;

	public static synchronized void start() throws Exception {
		if (server == null) {
			try {
				server = new BackendServer(BackendServer.DEFAULT_PORT, new File("stubs"));
				server.start();
			} catch (BindException alreadyRunning) {
				// started by another test sandbox's class loader in this JVM
			}
		}
	}

	/**
	 * Starts the backend and opens the app as its launcher does: MainActivity stores its shipped
	 * server settings and lists the channels that it fetched.
	 */
	public static MainActivity startApp() throws Exception {
		start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView channels = (ListView) activity.findViewById(R.id.KanalListesi);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return channels.getAdapter().getCount() > 0;
			}
		});
		return activity;
	}

	/** The reports the stand-in server has received so far, one a line. */
	public static String reports() {
		return new HttpRequester().request(URL + "/raporlar", null, null, null);
	}

	public static void waitForReport(final String report) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reports().contains(report);
			}
		});
	}

	public static void waitForToast(final int message) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(message).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}
}
