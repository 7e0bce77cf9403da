/*
 * Wraps AdMob ads for an activity. main builds two medium-rectangle banners, each placed inside
 * its own dialog: one is shown while new content downloads, and the other asks whether to quit.
 * contents loads two banners from the layout and, on every fifth counted call, an interstitial
 * that contents_back shows before closing. pause, resume and destroy forward lifecycle calls to
 * the dialog banners, and all state lives in the instance fields.
 */
package util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norvavia.wapp.R;

/**
 * Builds and reloads the ad views and dialogs for one activity; main must run before
 * showDownloadDialog, finishDownloadDialog or main_back, which use the dialogs unguarded.
 */
public class AdUtil {
    private AdView bannerDL = null;
    private AdView bannerFinish = null;
    private InterstitialAd interstitial = null;
    private AlertDialog downloadDialog = null;
    private AlertDialog finishDialog = null;

    public void main(Activity activity) {
        this.bannerDL = new AdView(activity);
        this.bannerDL.setAdSize(AdSize.MEDIUM_RECTANGLE);
        this.bannerDL.setAdUnitId(activity.getString(R.string.ad_banner_download));
        this.bannerDL.loadAd(getAdRequest());
        // The download dialog cannot be dismissed by back or outside touch, so OK or
        // errorDownloadDialog is the only way out; OK fetches a fresh banner for its next showing.
        this.downloadDialog = new AlertDialog.Builder(activity).setCancelable(false).setView(this.bannerDL).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdUtil.this.bannerDL.loadAd(AdUtil.getAdRequest());
            }
        }).create();
        this.bannerFinish = new AdView(activity);
        this.bannerFinish.setAdSize(AdSize.MEDIUM_RECTANGLE);
        this.bannerFinish.setAdUnitId(activity.getString(R.string.ad_finish_banner));
        this.bannerFinish.loadAd(getAdRequest());
        // Unlike the download dialog, this one stays cancelable, so back or an outside touch
        // dismisses it and the cancel listener reloads its banner. The quit button ends the
        // activity instead.
        this.finishDialog = new AlertDialog.Builder(activity).setView(this.bannerFinish).setMessage("終了しますか？").setPositiveButton("終了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AdUtil.this.bannerFinish.loadAd(AdUtil.getAdRequest());
            }
        }).create();
    }

    public void showDownloadDialog() {
        // The message is set again on each showing because finishDownloadDialog replaces it on the
        // same dialog object.
        this.downloadDialog.setMessage("新しい話を追加しています...");
        this.downloadDialog.show();
    }

    /**
     * This only swaps the text of an already open dialog and neither shows nor dismisses it, so
     * the user still closes it with OK.
     */
    public void finishDownloadDialog() {
        this.downloadDialog.setMessage("新しい話を追加しました。");
    }

    public void errorDownloadDialog() {
        // The null check lets this run even if main was never called.
        if (this.downloadDialog != null) {
            this.downloadDialog.dismiss();
        }
    }

    public void main_back() {
        this.finishDialog.show();
    }

    /**
     * Loads the layout's adViewBig and adViewMid banners, then bumps the stored visit count. A
     * missing key reads as 1, so the stored count runs 1, 2, 3 and so on, and the interstitial is
     * prepared when the value read is 5, 10, 15 and so on.
     */
    public void contents(final Activity activity) {
        AdView bannerBig = activity.findViewById(R.id.adViewBig);
        bannerBig.loadAd(getAdRequest());
        AdView bannerMid = activity.findViewById(R.id.adViewMid);
        bannerMid.loadAd(getAdRequest());
        int backCount = Pref.getInt(Pref.BACK_COUNT, 1);
        // Prepare an interstitial on every fifth visit
        if (backCount != 0 && backCount % 5 == 0) {
            // The field keeps this interstitial for later calls on the same instance, even on
            // visits that are not a multiple of five.
            this.interstitial = new InterstitialAd(activity);
            this.interstitial.setAdUnitId(activity.getString(R.string.ad_interstitial_back));
            this.interstitial.loadAd(getAdRequest());
            this.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    activity.finish();
                }
            });
        }
        Pref.setInt(Pref.BACK_COUNT, backCount + 1);
    }

    public void contents_back(Activity activity) {
        // Finishes at once when no interstitial was prepared or it has not finished loading.
        // Otherwise the activity finishes from onAdClosed after the ad is dismissed.
        if (this.interstitial == null || !this.interstitial.isLoaded()) {
            activity.finish();
        } else {
            this.interstitial.show();
        }
    }

    /**
     * Only the two dialog banners are paused here, and the null checks let this run before main.
     */
    public void pause() {
        if (this.bannerDL != null) {
            this.bannerDL.pause();
        }
        if (this.bannerFinish != null) {
            this.bannerFinish.pause();
        }
    }

    public void resume() {
        if (this.bannerDL != null) {
            this.bannerDL.resume();
        }
        if (this.bannerFinish != null) {
            this.bannerFinish.resume();
        }
    }

    public void destroy() {
        if (this.bannerDL != null) {
            this.bannerDL.destroy();
        }
        if (this.bannerFinish != null) {
            this.bannerFinish.destroy();
        }
    }

    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
