/*
 * Broadcast receiver that passes every broadcast it gets to AppUtils.onNetworkChanged and ignores
 * the intent's contents.
 */
package com.zalnovel.poetperfect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        AppUtils.onNetworkChanged();

    }
}
