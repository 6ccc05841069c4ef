package com.taltevex.sanaltv;

import android.widget.ListView;
import android.widget.TextView;

import com.taltevex.sanaltv.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MainActivity under Robolectric against the stand-in backend, as the launcher
 * would, and prints what the main screen lists. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		TestServer.start();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView channels = (ListView) activity.findViewById(R.id.KanalListesi);
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return channels.getAdapter().getCount() > 0;
			}
		});
		System.out.println(activity.getTitle());
		for (int i = 0; i < channels.getAdapter().getCount(); i++) {
			android.view.View row = channels.getAdapter().getView(i, null, channels);
			System.out.println(text(row, R.id.KanalNo) + ". " + text(row, R.id.KanalAdi) + " [" + text(row, R.id.OpenType)
					+ ", " + text(row, R.id.PlayerType) + "] " + text(row, R.id.ServerUrl));
		}
	}

	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
