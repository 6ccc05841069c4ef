/*
 * Counts down a number of minutes in a foreground service. When the count ends, it stops both
 * player services, stops itself and kills the app process. The minutes come from the "Sure" int
 * extra, a Timer decrements them, and tapping the notification broadcasts
 * ".receiver.KapatmaServisiStop". onDestroy cancels the timer so a stopped countdown does not fire
 * later.
 */
package com.taltevex.sanaltv.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.taltevex.sanaltv.R;
import com.taltevex.sanaltv.playertype.PlayerService;
import com.taltevex.sanaltv.playertype.vPlayerService;

import java.util.Timer;
import java.util.TimerTask;

public class KapatmaServisi extends Service {
    NotificationManager notificationManager;
    Timer timer;
    /**
     * Changed only on the Timer's thread, once per tick.
     */
    int remainingMinutes;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startid) {
        if (intent != null) {
            remainingMinutes = intent.getIntExtra("Sure", 0);
            notificationManager = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                    ".receiver.KapatmaServisiStop"), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this)
                    .setTicker(getString(R.string.uykumodu_Ticker)).setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.uykumodu_ContentText))
                    .setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).build();
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // Id 2 keeps this notification apart from vPlayerService's id 1.
            startForeground(2, notification);
            timer = new Timer();
            // The first tick runs at once, then one every 60 s. For Sure=2, the ticks at 0 s, 60 s
            // and 120 s give 1, 0 and -1, so shutdown comes after two minutes. A missing extra
            // gives 0, which reaches -1 on the first tick and shuts down at once.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    remainingMinutes = remainingMinutes - 1;
                    if (remainingMinutes < 0) {
                        timer.cancel();
                        Intent uykuModu = new Intent(KapatmaServisi.this, PlayerService.class);
                        stopService(uykuModu);
                        Intent uykuModu2 = new Intent(KapatmaServisi.this, vPlayerService.class);
                        stopService(uykuModu2);
                        Intent uykuModu3 = new Intent(KapatmaServisi.this, KapatmaServisi.class);
                        stopService(uykuModu3);
                        // Killing the process ends everything still running in the app, right
                        // after the stop requests.
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                }
            }, 0, 60000);
        }
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        // timer stays null when the service was only started with a null intent.
        if (timer != null)
            timer.cancel();
        stopForeground(true);
    }
}
