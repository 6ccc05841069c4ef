package com.taltevex.sanaltv;

import android.widget.ListView;
import android.widget.TextView;

import com.taltevex.sanaltv.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MainActivity under Robolectric against the stand-in backend, as the launcher
 * would, and prints what the main screen lists. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		MainActivity activity = TestServer.startApp();
		ListView channels = (ListView) activity.findViewById(R.id.KanalListesi);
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
