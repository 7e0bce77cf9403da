/*
 * Stand-in for the view binder of the nend SDK (the SDK is not served here): which views of a row
 * show an ad's title and PR label.
 */
package net.nend.android;

import android.view.View;

public class NendAdNativeViewBinder {
    private final int titleId;
    private final int prId;
    private final NendAdNative.AdvertisingExplicitly explicitly;

    private NendAdNativeViewBinder(Builder builder) {
        titleId = builder.titleId;
        prId = builder.prId;
        explicitly = builder.explicitly;
    }

    public NendAdNativeViewHolder createViewHolder(View view) {
        return new NendAdNativeViewHolder(view, view.findViewById(titleId), view.findViewById(prId), explicitly);
    }

    public static class Builder {
        private int titleId;
        private int prId;
        private NendAdNative.AdvertisingExplicitly explicitly;

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder prId(int id, NendAdNative.AdvertisingExplicitly explicitly) {
            prId = id;
            this.explicitly = explicitly;
            return this;
        }

        public NendAdNativeViewBinder build() {
            return new NendAdNativeViewBinder(this);
        }
    }
}
