/*
 * Stand-in for the push receiver of the LogPush SDK (the SDK is not served here): it shows no
 * notification; the app's own receiver does its work after calling it.
 */
package net.nortavan.logpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
