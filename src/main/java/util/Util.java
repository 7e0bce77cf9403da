/*
 * Static helpers shared by the app's screens, grouped around a few jobs: counting app exits to
 * decide when to show a recommend, review or +1 dialog on exit, text utilities for Japanese input,
 * unit conversion, network and download-interval checks, dialog builders, a persisted install UUID
 * and push-notification setup. The exit prompts work as pairs: setFinishCount bumps a stored
 * counter, an isFinish* check tests it against an interval and a stored flag, and the matching
 * show* method opens a dialog whose buttons finish the activity. Most helpers read MyApp.ctx, so
 * it must be set before they are called.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.norvavia.wapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import main.MyApp;

import net.nortavan.logpush.CustomFieldHandler;
import net.nortavan.logpush.LPEnvironment;
import net.nortavan.logpush.LogPush;
import net.nortavan.logpush.LogPushManager;
import net.nortavan.logpush.LogPushParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * Package id checked for installation in isFinishMatome and used to build the market link in
     * showFinishMatomeDialog.
     */
    static final String MatomePackage = "com.oldsea.matome2";

    /**
     * The stored "FinishCount" counter is the value every isFinish* check tests with a modulo.
     */
    public static void setFinishCount() {
        int finishCnt = Pref.getInt("FinishCount", 0);
        finishCnt++;
        Pref.setInt("FinishCount", finishCnt);
    }

    /**
     * Returns false as soon as the package is found installed. Otherwise the count must be a
     * multiple of interval, and a count of 0 also qualifies.
     */
    public static boolean isFinishMatome(int interval) {
        boolean result = false;

        // まとめアプリを表示するか
        PackageManager pm = MyApp.ctx.getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : list) {
            if (ai.packageName.equals(MatomePackage)) {
                // 既にインストール済み
                Util.Log("まとめアプリをインストール済み");
                return result;
            }
        }

        // Once the user has tapped through to the store, the interval doubles, so an interval of 5
        // fires at counts 10, 20 and so on instead of 5, 10.
        if(Pref.getBool(Pref.IS_MATOME, false)) {
            interval = interval * 2;
        }

        int finishCnt = Pref.getInt("FinishCount", 0);
        if(finishCnt % interval == 0) {
            result = true;
        }
        return result;
    }

    public static void showFinishMatomeDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setIcon(R.drawable.matome)
                .setTitle("おすすめ！")
                .setMessage("まとめサイトを効率良く楽しむならこのアプリ！最新の「笑える話」をどのアプリよりも早く楽しめます！")
                .setPositiveButton("見てみる", new DialogInterface.OnClickListener() {
                    // Setting IS_MATOME here is what makes later isFinishMatome calls use the
                    // doubled interval.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Pref.setBool(Pref.IS_MATOME, true);
                        Analytics.event("2chまとめへの遷移","はい");
                        // マーケットに飛ぶ
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + MatomePackage));
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton("後で", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.event("2chまとめへの遷移","いいえ");
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * True only while APP_REVIEW is unset and the count is a multiple of interval. The flag is set
     * only by the positive button in showFinishReviewDialog, so "後で" keeps the prompt coming back.
     */
    public static boolean isFinishReview(int interval) {
        boolean result = false;
        if(Pref.getBool(Pref.APP_REVIEW, false) == false){
            int finishCnt = Pref.getInt("FinishCount",0);
            if(finishCnt % interval == 0) {
                result = true;
            }
        }
        return result;
    }

    public static void showFinishReviewDialog(final Activity activity) { // アプリ評価ダイアログ
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("使い心地はいかがですか？")
                .setMessage("気に入って頂けましたらアプリを評価して頂けませんか？\nレビューを投稿して頂くと更新頻度がより向上します。")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Setting the flag before leaving for the store stops isFinishReview from
                        // ever returning true again.
                        Pref.setBool(Pref.APP_REVIEW, true);
                        Analytics.event("レビュー","はい");

                        // マーケットに飛ぶ
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton("後で", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.event("レビュー","後で");
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Same rule as isFinishReview, keyed on the GOOGLE_PLUS flag. Nothing in this class sets that
     * flag.
     */
    public static boolean isFinishPlusOne(int interval) {
        boolean result = false;
        if(Pref.getBool(Pref.GOOGLE_PLUS, false) == false){
            int finishCnt = Pref.getInt("FinishCount",0);
            if(finishCnt % interval == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The returned button is kept so the caller can work with it after the dialog is shown.
     * Def.REQ_CODE_GOOGLE_PLUS is the request code the +1 flow reports back with.
     */
    public static PlusOneButton showGooglePlusDialog(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.plus_one,
                activity.findViewById(R.id.dialog));
        PlusOneButton plusOneButton = layout.findViewById(R.id.plus_one_button);

        // Set the Url
        plusOneButton.initialize("https://market.android.com/details?id="+activity.getPackageName(),
                Def.REQ_CODE_GOOGLE_PLUS);

        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("+1で「面白い話」を応援")
                .setMessage("「面白い話」を気に入って頂けたら+1で応援お願いします。")
                .setView( layout )
                .setNegativeButton("終了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.event("Google+", "終了");
                        activity.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Analytics.event("Google+", "キャンセル");
                    }
                })
                .show();
        return plusOneButton;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo. If the package lookup fails, the
     * exception is swallowed and the result is false.
     */
    public static boolean isDebug() {
        boolean result = false;
        try {
            // アプリケーション情報の取得
            ApplicationInfo appInfo = MyApp.ctx.getPackageManager().getApplicationInfo(
                    MyApp.ctx.getPackageName(), 0);

            // デバッグモードか否か取得
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    // ログ出力
    public static void Log(String msg) {
        // isDebug queries the package manager on every call, so logging does no work in
        // non-debuggable builds.
        if (isDebug()) {
            Throwable t = new Throwable();
            // Index 0 is this method, so index 1 is the caller, whose class name becomes part of
            // the log tag.
            StackTraceElement element = t.getStackTrace()[1];
            String className = element.getClassName();

            Log.d("WAPP:" + className, msg);
        }
    }

    // 文字列を分割
    public static String[] split(String txt) {
        // The U+3000 character is turned into an ASCII space first, so both kinds of space
        // separate words.
        String result = txt.replaceAll("\u3000", " ");
        // Consecutive spaces give empty entries, so "a  b" yields ["a", "", "b"].
        return result.trim().split(" ");
    }

    /**
     * Works like String.trim but also strips U+3000 at either end. If nothing is removed, the same
     * instance is returned.
     */
    public static String trim(String s) {
        int len = s.length();
        int st = 0;
        char[] val = s.toCharArray();
        while ((st < len) && (val[st] <= ' ' || val[st] == '\u3000')) {
            st++;
        }
        while ((st < len) && (val[len - 1] <= ' ' || val[len - 1] == '\u3000')) {
            len--;
        }
        return (st > 0) || (len < s.length()) ? s.substring(st, len) : s;
    }

    // 複数文字連結
    public static String implode(List<String> list, String separator) {
        // An empty list gives "". The separator is placed only between items, never before the
        // first one.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    // ひらがな → カタカナ
    public static String convKana(final String text) {
        final char[] charArr = text.toCharArray();
        for (int i = 0; i < text.length(); i++) {
            int code = charArr[i];
            // Hiragana
            if (0x3040 <= code && code <= 0x309F) {
                code = code + 0x60;
            }
            charArr[i] = (char) code;
        }
        return new String(charArr);
    }

    // Assetフォルダを読み込む
    public static String getAssetsFile(String pathName) {
        // Returns null if the asset cannot be opened or read, because every exception is caught.
        String s = null;
        try {
            AssetManager as = MyApp.ctx.getResources().getAssets();
            InputStream in = as.open(pathName);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(in));
            String line;
            StringBuilder strs = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // readLine removes the line terminators, so the lines are joined with no
                // separator.
                strs.append(line);
            }
            br.close();
            in.close();
            s = strs.toString();
        } catch (Exception e) {
        }
        return s;
    }

    // dipをpxに変換する
    public static int dipToPx(float dip) {
        float density  = MyApp.ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dip * density + 0.5f);
    }
    public static int spToPx(float sp) {
        // Uses scaledDensity, which includes the user's font-size setting, with the same rounding
        // as dipToPx.
        float scale = MyApp.ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) ( sp * scale + 0.5f);
    }

    // ネットに接続しているか
    public static boolean isNetWork() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case reports
        // false.
        if(ni != null) {
            return cm.getActiveNetworkInfo().isConnected();
        }
        return false;
    }

    // 現在時間を取得
    public static long getNowLong() {
        Date date = new Date();
        // Uses the default time zone. The result is a minute-resolution number such as ...1405 for
        // 14:05, stored as LastDownload and read back as a date in isDownload.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmm");
        String dateStr = dateFmt.format(date);
        return Long.parseLong(dateStr);
    }

    // ダウンロードしていいか判定
    public static boolean isDownload() {
        // -1 means no download time has been stored yet, and in that case the method returns
        // false.
        long lastDate = Pref.getLong("LastDownload",-1L);
        if(lastDate != -1) {
            long nowDate = Util.getNowLong();
            // Both yyyyMMddHHmm numbers are read back as dates, so the difference is the count of
            // elapsed minutes that is compared against Def.DL_INTERVAL.
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmm");
            long diff = (dateFmt.parse(Long.toString(nowDate), new ParsePosition(0)).getTime()
                    - dateFmt.parse(Long.toString(lastDate), new ParsePosition(0)).getTime()) / DateUtils.MINUTE_IN_MILLIS;
            Util.Log(nowDate+"-"+lastDate+"->"+diff);
            if(Def.DL_INTERVAL <= diff) {
                return true;
            }
        }
        return false;
    }

    // ダイアログ表示
    public static ProgressDialog guruDialog(Activity activity,String title,String msg) {
        // Not cancelable, so the caller must dismiss the returned dialog. A null or empty title or
        // message is simply not set.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        if(title != null && !title.equals("")) {
            dialog.setTitle(title);
        }
        if(msg != null && !msg.equals("")) {
            dialog.setMessage(msg);
        }
        dialog.show();
        return dialog;
    }
    public static AlertDialog.Builder alertDialog(Activity activity, String title, String msg, String btnTitle,
                                                  DialogInterface.OnClickListener listener) {
        // The dialog is already shown when the builder is returned. The single positive button's
        // listener is the only way the code reacts to it being closed.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false);
        dialog.setPositiveButton(btnTitle,listener);
        if(title != null && !title.equals("")) {
            dialog.setTitle(title);
        }
        if(msg != null && !msg.equals("")) {
            dialog.setMessage(msg);
        }
        dialog.show();
        return dialog;

    }

    public static String getUUID() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApp.ctx);
        String uuid;
        // The id is generated on the first call and saved with a synchronous commit, so later
        // calls return the same value.
        if(pref.contains(Pref.UUID)) {
            uuid = pref.getString(Pref.UUID, "");
        } else {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString(Pref.UUID, uuid).commit();
        }
        return uuid;
    }

    public static LogPush initLogPush(final Activity activity) {
        // プッシュのカスタムキー
        final CustomFieldHandler customFieldHandler = new CustomFieldHandler() {
            @Override
            public void handleCustomField(@NonNull JSONObject customField) {
                // Only pushes whose custom field carries a non-null "url" open anything. The URL
                // is opened with an ACTION_VIEW intent started from the given activity.
                if(! customField.isNull("url")) {
                    try {
                        // URLを取得
                        String url = customField.getString("url");

                        // URLを開く
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);

                        Analytics.event("プッシュ", "ジャンプ", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // LogPushを初期化
        LogPushParams params = LogPushParams.builder()
                .activity(activity)
                .applicationId("YOUR_LOGPUSH_APPLICATION_ID")
                .secretKey("YOUR_LOGPUSH_SECRET_KEY")
                .senderId("YOUR_GCM_SENDER_ID")
                .environment(LPEnvironment.Production)
                .customFieldHandler(customFieldHandler)
                .build();
        return LogPushManager.initialize(params);
    }

    // トーストを表示する
    public static class MyToast extends Toast {

        /**
         * Holds the last MyToast that was shown, so showing a new one cancels the previous one
         * instead of queuing behind it.
         */
        private static Toast self = null;

        public MyToast(Context context) {
            super(context);
        }

        /**
         * shortText and longText make plain Toast objects, so they skip the show override below
         * and can stack.
         */
        public static void shortText(String msg) {
            Toast.makeText(MyApp.ctx, msg, Toast.LENGTH_SHORT).show();
        }
        public static void longText(String msg) {
            Toast.makeText(MyApp.ctx, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void show() {
            // The previous toast is cancelled before this one becomes self, so at most one MyToast
            // is on screen at a time.
            if (self != null)
                self.cancel();
            self = this;
            super.show();
        }
    }
}
