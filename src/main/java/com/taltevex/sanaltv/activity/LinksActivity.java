/*
 * Turns the JSON array in the "LinkList" extra into numbered rows. On a tap it passes the link at
 * that row to PlayerLauncher.launchPlayer, together with the channel extras the activity was
 * started with and the "CodecKullan" setting.
 */
package com.taltevex.sanaltv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.helper.PlayerLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists a page's links as "Link 1".."Link N" when there are too many for a dialog. A tap opens
 * that link in the channel's player, as StreamLauncher does.
 */
public class LinksActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links);
		final Intent intent = getIntent();
		setTitle(intent.getStringExtra("KanalAdi"));
		final JSONArray links;
		try {
			// Text that isn't a JSON array closes the activity before any list is built.
			links = new JSONArray(intent.getStringExtra("LinkList"));
		} catch (JSONException e) {
			finish();
			return;
		}
		List<String> items = new ArrayList<String>();
		// Labels count from 1 while rows and array indexes count from 0, so row p shows "Link p+1"
		// and plays links[p]. An empty array gives an empty list.
		for (int i = 1; i <= links.length(); i++) {
			items.add("Link " + i);
		}
		ListView linkList = (ListView) findViewById(R.id.LinkListesi);
		linkList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		linkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The codec setting is read at tap time and defaults to true, so a change made
				// while the list is open still applies.
				PlayerLauncher.launchPlayer(LinksActivity.this, intent.getStringExtra("PlayerType"), intent.getStringExtra("PlayerControl"), intent.getStringExtra("KanalNo"), intent.getStringExtra("KanalAdi"), links.optString(position), intent.getStringExtra("UserAgent"), getSharedPreferences("DB", MODE_PRIVATE).getBoolean("CodecKullan", true));
			}
		});
	}
}
