/*
 * Watches phone call state and stops both stream services, PlayerService and vPlayerService, when
 * the phone starts ringing. Each broadcast it receives unregisters the previous listener and
 * registers a new one bound to that broadcast's context.
 */
package com.taltevex.sanaltv.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.taltevex.sanaltv.playertype.PlayerService;
import com.taltevex.sanaltv.playertype.vPlayerService;

public class GelenArama extends BroadcastReceiver {
    int notificationId;
    // The listener of the last broadcast. It is removed before the next one is registered, so
    // listeners do not pile up.
    static PhoneCallListener callListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception during listener setup is caught and dropped, with no report.
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (callListener != null) telephony.listen(callListener, PhoneStateListener.LISTEN_NONE);
            callListener = new PhoneCallListener(context);

            telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {

        }
    }

    private class PhoneCallListener extends PhoneStateListener {
        Context context;

        public PhoneCallListener(Context contex) {
            context = contex;
        }

        /**
         * Only RINGING acts; off-hook and idle states fall through to default and do nothing.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notManager.cancel(notificationId);
                    Intent stopServiceIntent = new Intent(context, PlayerService.class);
                    // Stopping a service that is not running has no effect, so both players are
                    // stopped without checking which one plays.
                    context.stopService(stopServiceIntent);
                    Intent stopServiceIntent2 = new Intent(context, vPlayerService.class);
                    context.stopService(stopServiceIntent2);
                    break;
                default:
                    break;
            }
        }
    }
}
