/*
 * Stand-in for the native ad client of the nend SDK (the SDK is not served here): loadAd delivers
 * a placeholder ad at once.
 */
package net.nend.android;

import android.content.Context;

public class NendAdNativeClient {

    public NendAdNativeClient(Context context, int spotId, String apiKey) {
    }

    public void loadAd(Callback callback) {
        callback.onSuccess(new NendAdNative());
    }

    public interface Callback {
        void onSuccess(NendAdNative nendAdNative);

        void onFailure(NendError nendError);
    }

    public enum NendError {
        FAILED_AD_REQUEST
    }
}
