/*
 * Routes a channel to one of several players chosen by a player-type string. Each in-app activity
 * or service gets the same five extras: KanalNo, KanalAdi, ServerUrl, PlayerControl and UserAgent.
 * The openbrowser type hands the URL to any app that handles ACTION_VIEW; if that start throws, it
 * rewrites the fb and vnd.youtube schemes into web addresses for the in-app web player. The
 * mxplayer type first checks that an external player package is installed before handing off the
 * URL. The defaultplayer and defaultserviceplayer types pick the Vitamio or the native variant
 * from the isVitamio flag and the SDK level, and unknown types or unusable URLs end in an
 * incompatible-content toast.
 */
package com.taltevex.sanaltv.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.playertype.PlayerActivity;
import com.taltevex.sanaltv.playertype.PlayerService;
import com.taltevex.sanaltv.playertype.WebPlayerActivity;
import com.taltevex.sanaltv.playertype.vPlayerActivity;
import com.taltevex.sanaltv.playertype.vPlayerService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerLauncher {
	/**
	 * Static entry point with no state of its own. playerType must be non-null because it is
	 * compared with equals, and isVitamio is unboxed, so it must be non-null for the two default
	 * types.
	 */
	public static void launchPlayer(final Context context, String playerType, String playerControl, String channelNo, String channelName, String serverUrl, String userAgent, Boolean isVitamio) {
		// Read once for the two branches that fall back to Vitamio below API 14.
		int sdkVersion = Build.VERSION.SDK_INT;
		if (playerType.equals("openbrowser")) {
			Pattern urlPattern = Pattern.compile("(.*?)://(.*?)$");
			Matcher urlMatcher = urlPattern.matcher(serverUrl);

			if (urlMatcher.find()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(serverUrl));
					// Throws when no app can handle the intent, which sends control to the web
					// player fallback below.
					context.startActivity(intent);
				} catch (Exception e2) {
					// No app handles the URL: fall back to the web player for known schemes
					Pattern partsPattern = Pattern.compile("(.*?)://(.*?)[/|-](.*?)$");
					Matcher partsMatcher = partsPattern.matcher(serverUrl);

					if (partsMatcher.find()) {
						// http and https URLs open unchanged in the in-app web player.
						if (partsMatcher.groupCount() > 1 && (partsMatcher.group(1).toString().equals("http") || partsMatcher.group(1).toString().equals("https"))) {
							Intent i = new Intent(context, WebPlayerActivity.class);
							i.putExtra("KanalNo", channelNo);
							i.putExtra("KanalAdi", channelName);
							i.putExtra("ServerUrl", serverUrl);
							i.putExtra("PlayerControl", playerControl);
							i.putExtra("UserAgent", userAgent);
							context.startActivity(i);
						} else if (partsMatcher.groupCount() == 3 && partsMatcher.group(1).toString().equals("fb") && !partsMatcher.group(3).toString().equals("")) {
							Intent i = new Intent(context, WebPlayerActivity.class);
							i.putExtra("KanalNo", channelNo);
							i.putExtra("KanalAdi", channelName);
							i.putExtra("ServerUrl", "https://www.facebook.com/" + partsMatcher.group(3).toString());
							i.putExtra("PlayerControl", playerControl);
							i.putExtra("UserAgent", userAgent);
							context.startActivity(i);
						} else if (partsMatcher.groupCount() == 3 && partsMatcher.group(1).toString().equals("vnd.youtube") && !partsMatcher.group(3).toString().equals("")) {
							Intent i = new Intent(context, WebPlayerActivity.class);
							i.putExtra("KanalNo", channelNo);
							i.putExtra("KanalAdi", channelName);
							i.putExtra("ServerUrl", "https://www.youtube.com/watch?v=" + partsMatcher.group(3).toString());
							i.putExtra("PlayerControl", playerControl);
							i.putExtra("UserAgent", userAgent);
							context.startActivity(i);
						} else {
							Toast.makeText(context, context.getString(R.string.main_uyumsuzicerik), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, context.getString(R.string.main_uyumsuzicerik), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, context.getString(R.string.main_uyumsuzicerik), Toast.LENGTH_SHORT).show();
			}
		} else if (playerType.equals("webplayer")) {
			// WebPlayerActivity
			Intent i = new Intent(context, WebPlayerActivity.class);
			// webplayer opens the URL in the in-app web view whatever its scheme.
			i.putExtra("KanalNo", channelNo);
			i.putExtra("KanalAdi", channelName);
			i.putExtra("ServerUrl", serverUrl);
			i.putExtra("PlayerControl", playerControl);
			i.putExtra("UserAgent", userAgent);
			context.startActivity(i);
		} else if (playerType.equals("defaultplayer")) {
			// DefaultPlayer && VitamioPlayer
			if (isVitamio || sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// vPlayerActivity
				Intent i = new Intent(context, vPlayerActivity.class);
				// Vitamio is chosen when the caller asks for it or when the device is below API
				// 14.
				i.putExtra("KanalNo", channelNo);
				i.putExtra("KanalAdi", channelName);
				i.putExtra("ServerUrl", serverUrl);
				i.putExtra("PlayerControl", playerControl);
				i.putExtra("UserAgent", userAgent);
				context.startActivity(i);
			} else {
				// PlayerActivity
				Intent i = new Intent(context, PlayerActivity.class);
				i.putExtra("KanalNo", channelNo);
				i.putExtra("KanalAdi", channelName);
				i.putExtra("ServerUrl", serverUrl);
				i.putExtra("PlayerControl", playerControl);
				i.putExtra("UserAgent", userAgent);
				context.startActivity(i);
			}
		} else if (playerType.equals("mediaplayer")) {
			// Native MediaPlayer
			// PlayerActivity
			Intent i = new Intent(context, PlayerActivity.class);
			// mediaplayer and vitamioplayer force their player regardless of the isVitamio flag
			// and the SDK level.
			i.putExtra("KanalNo", channelNo);
			i.putExtra("KanalAdi", channelName);
			i.putExtra("ServerUrl", serverUrl);
			i.putExtra("PlayerControl", playerControl);
			i.putExtra("UserAgent", userAgent);
			context.startActivity(i);
		} else if (playerType.equals("vitamioplayer")) {
			// Vitamio MediaPlayer
			// vPlayerActivity
			Intent i = new Intent(context, vPlayerActivity.class);
			i.putExtra("KanalNo", channelNo);
			i.putExtra("KanalAdi", channelName);
			i.putExtra("ServerUrl", serverUrl);
			i.putExtra("PlayerControl", playerControl);
			i.putExtra("UserAgent", userAgent);
			context.startActivity(i);
		} else if (playerType.equals("mxplayer")) {
			// MXPlayer
			PackageManager pm = context.getPackageManager();
			try {
				// Throws NameNotFoundException when the external player package is absent, which
				// skips the view intent and shows the install prompt. The view intent is not aimed
				// at that package, so the system picks the handler.
				pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_META_DATA);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(serverUrl));
				context.startActivity(intent);
			} catch (PackageManager.NameNotFoundException e) {
				// The positive button opens the store page for the missing package; the negative
				// button only closes the dialog.
				new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.action_mxplayernotinstalled).setMessage(R.string.action_mxplayermessage).setPositiveButton(R.string.action_mxplayerinstall, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
					}
				}).setNegativeButton(R.string.action_mxplayernotnow, null).show();
			}
		} else if (playerType.equals("defaultserviceplayer")) {
			// Same Vitamio-or-native choice as defaultplayer, but it starts a service instead of
			// an activity, so playback has no video surface.
			if (isVitamio || sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// vPlayerService
				Intent i = new Intent(context, vPlayerService.class);
				i.putExtra("KanalNo", channelNo);
				i.putExtra("KanalAdi", channelName);
				i.putExtra("ServerUrl", serverUrl);
				i.putExtra("PlayerControl", playerControl);
				i.putExtra("UserAgent", userAgent);
				context.startService(i);
			} else {
				// PlayerService
				Intent i = new Intent(context, PlayerService.class);
				i.putExtra("KanalNo", channelNo);
				i.putExtra("KanalAdi", channelName);
				i.putExtra("ServerUrl", serverUrl);
				i.putExtra("PlayerControl", playerControl);
				i.putExtra("UserAgent", userAgent);
				context.startService(i);
			}
		} else if (playerType.equals("vitamioserviceplayer")) {
			// Vitamio MediaPlayer
			// vPlayerService
			Intent i = new Intent(context, vPlayerService.class);
			i.putExtra("KanalNo", channelNo);
			i.putExtra("KanalAdi", channelName);
			i.putExtra("ServerUrl", serverUrl);
			i.putExtra("PlayerControl", playerControl);
			i.putExtra("UserAgent", userAgent);
			context.startService(i);
		} else {
			// Any other type string, including an empty one, shows the incompatible-content toast.
			Toast.makeText(context, context.getString(R.string.main_uyumsuzicerik), Toast.LENGTH_SHORT).show();
		}
	}
}
