/*
 * Shows a short toast when the app's own network broadcast arrives, choosing the message from the
 * integer "Connect-Type" extra; any other action is ignored.
 */
package com.gartevan.wecare.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gartevan.wecare.R;

/**
 * 网络变化广播接收
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public static final String ACTION_NETWORK = "com.gartevan.wecare.Network";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing extra reads as -2, which shows nothing; -1 picks the unavailable message, and
        // any other value, such as 0 or 1, picks the second string.
        int connectType = intent.getIntExtra("Connect-Type", -2);

        if (ACTION_NETWORK.equals(action)) {
            if (connectType != -2) {
                if (connectType == -1) {
                    Toast.makeText(context,
                            context.getString(R.string.network_unavailable),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context,
                            context.getString(R.string.network_ungelivable),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
