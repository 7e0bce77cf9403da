/*
 * Stand-in for the view holder of the nend SDK (the SDK is not served here): a row and the views
 * that show an ad.
 */
package net.nend.android;

import android.view.View;
import android.widget.TextView;

public class NendAdNativeViewHolder {
    final View itemView;
    final TextView titleView;
    final TextView prView;
    final NendAdNative.AdvertisingExplicitly explicitly;

    NendAdNativeViewHolder(View itemView, TextView titleView, TextView prView, NendAdNative.AdvertisingExplicitly explicitly) {
        this.itemView = itemView;
        this.titleView = titleView;
        this.prView = prView;
        this.explicitly = explicitly;
    }
}
