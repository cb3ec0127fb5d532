/*
 * Handles the notification's close button: it stops and resets the shared player, then stops
 * MusicPlayService, which takes its foreground notification away.
 */
package com.obtalin.hindichristiansong.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtalin.hindichristiansong.Services.MusicPlayService;

public class StopServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        MusicPlayService.player.stop();
        MusicPlayService.player.reset();
        context.stopService(new Intent(context.getApplicationContext(), MusicPlayService.class));
    }
}
