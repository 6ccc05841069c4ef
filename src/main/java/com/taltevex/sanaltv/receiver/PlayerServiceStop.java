package com.taltevex.sanaltv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltevex.sanaltv.playertype.PlayerService;
import com.taltevex.sanaltv.playertype.vPlayerService;

/**
 * Target of the player services' notification broadcast. It ends background playback by
 * stopping both player services.
 */
public class PlayerServiceStop extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, PlayerService.class));
        context.stopService(new Intent(context, vPlayerService.class));
    }
}
