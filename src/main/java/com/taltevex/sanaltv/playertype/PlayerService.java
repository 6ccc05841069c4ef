/*
 * Plays a channel's stream in a foreground service with no video surface. It tries the platform
 * MediaPlayer first and switches to a Vitamio player if that fails. Each start command releases
 * the players from the previous command, creates both players fresh and starts async preparation
 * on the native one. The two in-use flags record which player holds the stream, so onDestroy
 * releases the right ones. The native error listener hands the same URL to Vitamio, and the
 * Vitamio error listener reports failure and stops the service.
 */
package com.taltevex.sanaltv.playertype;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.helper.ProblemReporter;

import io.vov.vitamio.Vitamio;

import java.io.IOException;

public class PlayerService extends Service {

	MediaPlayer mediaPlayer;
	io.vov.vitamio.MediaPlayer vitamioPlayer;
	/**
	 * mediaPlayerInUse is true from player creation until a native error. vitamioInUse is true
	 * from the fallback until a Vitamio error.
	 */
	boolean mediaPlayerInUse = false;
	boolean vitamioInUse = false;
	/**
	 * Kept in a field because the native error listener calls it directly when the fallback source
	 * cannot be set.
	 */
	io.vov.vitamio.MediaPlayer.OnErrorListener vitamioError;

	String channelNo, channelName, serverUrl, hash;
	long deviceNo;
	NotificationManager notificationManager;
	SharedPreferences prefs;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips all setup and leaves any current playback alone.
		if (intent != null) {
			channelNo = intent.getStringExtra("KanalNo");
			channelName = intent.getStringExtra("KanalAdi");
			serverUrl = intent.getStringExtra("ServerUrl");

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// pending intent stops service
			PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent(".receiver.PlayerServiceStop"), PendingIntent.FLAG_UPDATE_CURRENT);

			// this is the object that controls the various text elements in
			// the status bar, put it all together
			Notification statusBarNotification = new NotificationCompat.Builder(this).setTicker(getString(R.string.playerservice_Ticker)).setContentTitle(getString(R.string.app_name)).setContentText(channelName + " - " + getString(R.string.playerservice_ContentText)).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pending).setWhen(System.currentTimeMillis()).setAutoCancel(true).build();

			// FLAG_NO_CLEAR keeps the notification from being swiped away. Tapping it sends the
			// stop broadcast set as its content intent.
			statusBarNotification.flags |= Notification.FLAG_NO_CLEAR;

			// Id 1 is reused on each start, so a new channel replaces the same notification.
			startForeground(1, statusBarNotification);

			prefs = getSharedPreferences("DB", MODE_PRIVATE);
			deviceNo = prefs.getLong("AygitNo", 0L);
			hash = prefs.getString("Hash", "");

			Vitamio.isInitialized(this);
			// A channel started while another plays replaces it, so the old players are let go
			// first, as in onDestroy.
			if (mediaPlayerInUse) {
				mediaPlayer.stop();
				mediaPlayer.release();
				vitamioPlayer.release();
			}
			if (vitamioInUse) {
				vitamioPlayer.stop();
				vitamioPlayer.release();
				vitamioInUse = false;
			}
			// Both players are built on every start, although Vitamio is used only after a native
			// error.
			mediaPlayer = new MediaPlayer();
			vitamioPlayer = new io.vov.vitamio.MediaPlayer(this);
			mediaPlayerInUse = true;

			// setDataSource errors are logged and then handled as a native player error below.
			boolean sourceSet = false;
			try {
				mediaPlayer.setDataSource(serverUrl);
				sourceSet = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// prepare url and play
			if (sourceSet) mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					// The ok report is sent before playback starts.
					ProblemReporter.sendReport(PlayerService.this, deviceNo, hash, channelNo, "ok", "defaultserviceplayer");
					mediaPlayer.start();
				}
			});
			vitamioPlayer.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(io.vov.vitamio.MediaPlayer player) {
					ProblemReporter.sendReport(PlayerService.this, deviceNo, hash, channelNo, "ok", "vitamioserviceplayer");
					vitamioPlayer.start();
				}
			});

			// Native player failed: retry the stream with Vitamio
			MediaPlayer.OnErrorListener nativeError = new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					// The flags switch right after the native player is released, so onDestroy and
					// the next start command touch only the Vitamio player.
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayerInUse = false;
					vitamioInUse = true;
					boolean fallbackSet = false;
					try {
						vitamioPlayer.setDataSource(serverUrl);
						fallbackSet = true;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// When Vitamio cannot take the source either, its error listener runs
					// directly, so this failure ends the same way as a Vitamio playback error.
					if (fallbackSet) vitamioPlayer.prepareAsync();
					else vitamioError.onError(vitamioPlayer, io.vov.vitamio.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return false;
				}
			};
			mediaPlayer.setOnErrorListener(nativeError);

			vitamioError = new io.vov.vitamio.MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(io.vov.vitamio.MediaPlayer player, int what, int extra) {
					vitamioPlayer.stop();
					vitamioPlayer.release();
					vitamioInUse = false;
					Toast.makeText(PlayerService.this, getString(R.string.player_error), Toast.LENGTH_LONG).show();
					ProblemReporter.sendReport(PlayerService.this, deviceNo, hash, channelNo, "fail", "vitamioserviceplayer");
					// Stopping here leads to onDestroy. Both flags are already false by then, so
					// nothing is released twice.
					PlayerService.this.stopService(new Intent(PlayerService.this, PlayerService.class));
					return false;
				}
			};
			vitamioPlayer.setOnErrorListener(vitamioError);
			// A native source that could not be set takes the same Vitamio fallback as a playback
			// error. This runs only after vitamioError is assigned, because that path may call it.
			if (!sourceSet) nativeError.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		// START_NOT_STICKY means the service is not recreated after its process is killed until
		// something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayerInUse) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// The native player plays, so the Vitamio fallback was never used.
			vitamioPlayer.release();
		}
		if (vitamioInUse) {
			vitamioPlayer.stop();
			vitamioPlayer.release();
		}
		// Passing true also removes the foreground notification.
		stopForeground(true);
	}
}
