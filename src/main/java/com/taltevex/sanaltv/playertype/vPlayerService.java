/*
 * Plays a channel stream in the background with a Vitamio MediaPlayer, inside a foreground
 * service. Each start intent names the channel and URL. The service posts an ongoing notification
 * whose tap broadcasts ".receiver.PlayerServiceStop", replaces any player that is still live, and
 * prepares the new one asynchronously. The "playing" flag marks whether the player field holds an
 * unreleased instance: it is set on creation, cleared on error, and checked on restart and in
 * onDestroy. Playback start is reported to ProblemReporter as "ok", and an error as "fail", which
 * also stops the service.
 */
package com.taltevex.sanaltv.playertype;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.helper.ProblemReporter;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;

public class vPlayerService extends Service {
    String serverUrl, channelName, channelNo;
    MediaPlayer player;
    /**
     * Guards each stop and release so a player already released by the error path is not touched
     * again.
     */
    boolean playing = false;
    long deviceNo;
    String hash;
    NotificationManager notificationManager;
    SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A null intent sets nothing up, and START_NOT_STICKY keeps the system from restarting the
     * service after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startid) {
        if (intent != null) {
            channelNo = intent.getStringExtra("KanalNo");
            channelName = intent.getStringExtra("KanalAdi");
            serverUrl = intent.getStringExtra("ServerUrl");

            notificationManager = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);
            // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this request code and
            // updates its extras.
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                    ".receiver.PlayerServiceStop"), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this)
                    .setTicker(getString(R.string.playerservice_Ticker)).setContentTitle(getString(R.string.app_name))
                    .setContentText(channelName + " - " + getString(R.string.playerservice_ContentText))
                    .setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).build();
            // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // Id 1 differs from the 2 used by KapatmaServisi, so both notifications can show at
            // once.
            startForeground(1, notification);
            prefs = getSharedPreferences("DB", MODE_PRIVATE);
            deviceNo = prefs.getLong("AygitNo", 0);
            hash = prefs.getString("Hash", "");
            Vitamio.isInitialized(this);
            // A channel started while another plays replaces it, so the old player is stopped and
            // released first, as in onDestroy.
            if (playing) {
                player.stop();
                player.release();
            }
            player = new MediaPlayer(this);
            playing = true;
            boolean sourceSet = false;
            try {
                // A failed data source is logged and then handled as a player error below.
                player.setDataSource(serverUrl);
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
            if (sourceSet) player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                // Playback starts only here, after asynchronous preparation, and the "ok" report
                // is sent first.
                public void onPrepared(MediaPlayer mp) {
                    ProblemReporter.sendReport(vPlayerService.this, deviceNo, hash, channelNo, "ok", "vitamioserviceplayer");
                    player.start();
                }
            });
            MediaPlayer.OnErrorListener playerError = new MediaPlayer.OnErrorListener() {

                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Trace: the player is stopped and released and playing turns false, then
                    // stopService runs onDestroy, which skips a second release because the flag is
                    // already false.
                    player.stop();
                    player.release();
                    playing = false;
                    Toast.makeText(vPlayerService.this, getString(R.string.player_error),
                            Toast.LENGTH_LONG).show();
                    ProblemReporter.sendReport(vPlayerService.this, deviceNo, hash, channelNo, "fail", "vitamioserviceplayer");
                    stopService(new Intent(vPlayerService.this, vPlayerService.class));
                    return false;
                }
            };
            player.setOnErrorListener(playerError);
            // When setDataSource threw, the listener is called directly with MEDIA_ERROR_UNKNOWN,
            // so the failure takes the same path: toast, "fail" report and service stop.
            if (!sourceSet) playerError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        if (playing) {
            player.stop();
            player.release();
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }
}
