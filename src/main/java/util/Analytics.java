/*
 * Sends Google Analytics event hits through the static tracker on MyApp, with category and action
 * names kept as constants. The two-argument event forwards to the three-argument one with an empty
 * label. CancelListener reports one fixed event whether a dialog button is pressed or the dialog
 * is cancelled.
 */
package util;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.analytics.HitBuilders;

import main.MyApp;

public class Analytics {
    public static final String ACT_BOOT = "起動時";
    public static final String ACT_DOWNLOAD = "ダウンロード時";
    public static final String ACT_JUMP = "ジャンプ";
    public static final String ACT_LINE = "LINE";
    public static final String ACT_MENU = "メニュー";
    public static final String ACT_NO = "いいえ";
    public static final String ACT_RECV = "受信";
    public static final String ACT_YES = "はい";
    public static final String CAT_APP_ICON = "アプリアイコン";
    public static final String CAT_COMMENT = "コメント";
    public static final String CAT_MATOME = "2chまとめへの遷移";
    public static final String CAT_OTHER = "他のアプリ";
    public static final String CAT_PLUS = "Google+";
    public static final String CAT_PUSH = "プッシュ";
    public static final String CAT_REVIEW = "レビュー";
    public static final String CAT_SHARE = "シェア";

    /**
     * Maps the Activity result constants RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER to names
     * for event labels; other codes become "unknown".
     */
    public static String getAction(int resultCode) {
        return resultCode == Activity.RESULT_OK ? "RESULT_OK" : resultCode == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : resultCode == Activity.RESULT_FIRST_USER ? "RESULT_FIRST_USER" : "unknown";
    }

    public static void event(String category, String action) {
        event(category, action, "");
    }

    public static void event(String category, String action, String label) {
        // MyApp.tracker must be set before any event is sent, and each call builds and sends
        // exactly one hit.
        MyApp.tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * One object serves as both click and cancel listener, so the same category, action and label
     * are recorded for every button and for a back or outside dismissal. The public fields can be
     * changed after construction to alter the next event.
     */
    public static class CancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        public String action;
        public String category;
        public String label;

        public CancelListener(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Analytics.event(this.category, this.action, this.label);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Analytics.event(this.category, this.action, this.label);
        }
    }
}
