/*
 * Forwards every broadcast it receives, unchanged, to the listener passed to its constructor. It
 * does no filtering and keeps no state besides that listener.
 */
package com.gartevan.wecare.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppLockRequestReceiver extends BroadcastReceiver {

    private AppLockRequestListener listener;

    public AppLockRequestReceiver(AppLockRequestListener l) {
        this.listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.Receive(intent);
    }


    public interface AppLockRequestListener {
        public void Receive(Intent intent);
    }
}
