/*
 * Stops the KapatmaServisi countdown on any broadcast delivered to it; KapatmaServisi's
 * notification tap sends ".receiver.KapatmaServisiStop".
 */
package com.taltevex.sanaltv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltevex.sanaltv.service.KapatmaServisi;

public class KapatmaServisiStop extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent kapatmaServisi = new Intent(context, KapatmaServisi.class);
        context.stopService(kapatmaServisi);
    }
}
