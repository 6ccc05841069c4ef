/*
 * Three stateless helpers: one toggles a window's full-screen flag, one keeps its screen on, and
 * one asks ConnectivityManager whether an active network is connected.
 */
package com.taltevex.sanaltv.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window and network helpers shared by the activities and the link launchers.
 */
public class AppUtils {

	/**
	 * Adding a flag that is already set, or clearing one that isn't, changes nothing, so these
	 * calls may repeat.
	 */
	public void setFullScreen(boolean on, Window window) {
		if (on) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void keepScreenOn(Window window) {
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, and so does a network that is
		// still connecting.
		return network != null && network.isConnected();
	}
}
