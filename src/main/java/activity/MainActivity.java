/*
 * Runs the top screen with one ListView and three adapters. topAdapter holds the fixed TOP rows,
 * groupAdapter holds category or keyword rows with counts, and adapter holds story rows read from
 * UserDB in pages. A tap on a top row either starts another activity or calls show, which sets
 * mode and swaps the adapter; back with a mode set reattaches topAdapter. onCreate may call
 * download, whose callback runs on the main thread and re-shows the current mode, and onStart
 * re-shows it too. Exit picks at most one dialog from a stored finish count.
 */
package activity;

import adapter.MyArrayAdapter;
import adapter.SingleArrayAdapter;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvavia.wapp.R;

import db.UserDB;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

import util.AdUtil;
import util.Analytics;
import util.Def;
import util.MainThreadCallback;
import util.Pref;
import util.Util;

/**
 * The top screen: one ListView whose adapter is swapped by mode, the top list or one of the
 * lists that its rows open; the field mode records which list is shown. It downloads new stories
 * on start, and asks before the app exits.
 */
public class MainActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Row order matters: onItemClick maps a tapped position straight to TOP[position], and show
     * and getData compare mode with these same literals, so renaming an entry means renaming it
     * there too.
     */
    private static final String[] TOP = {"カテゴリー", "キーワード", "お気に入り", "未読", "既読", "ランダム", "ランキング", "検索"};
    // 終了時ダイアログの表示間隔(終了回数)
    private static final int MATOME_INTERVAL = 10;
    /**
     * Checked only when the matome dialog is not due; MainActivityTest expects a stored count of 9
     * before the exit to give the matome dialog and 2 to give the +1 dialog.
     */
    private static final int REVIEW_INTERVAL = 5;
    private static final int PLUS_ONE_INTERVAL = 3;

    private ListView listView;
    /**
     * Filled once in onCreate and never cleared, so onBackPressed can reattach it without
     * rebuilding its rows.
     */
    private SingleArrayAdapter topAdapter;
    // カテゴリー・キーワード
    private SingleArrayAdapter groupAdapter;
    // お気に入り・未読・既読
    private MyArrayAdapter adapter;
    private ActionBar actionBar;
    /**
     * Shows the download progress, finish and error dialogs, and gets the pause, resume and
     * destroy lifecycle calls.
     */
    private AdUtil adUtil;
    // The top list's row whose list is shown; null while the top list is shown
    private String mode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTextLarge);

        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        topAdapter = new SingleArrayAdapter(this);
        for (String title : TOP) {
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            topAdapter.add(cv);
        }
        groupAdapter = new SingleArrayAdapter(this);
        adapter = new MyArrayAdapter(this);
        // The screen starts on topAdapter with mode null; groupAdapter and adapter stay empty
        // until show fills one of them.
        listView.setAdapter(topAdapter);
        listView.setOnScrollListener(this);

        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.app_name);

        adUtil = new AdUtil();
        adUtil.main(this);
        Util.initLogPush(this);

        // Downloads only with a network and either an empty database (max number 0) or
        // Util.isDownload allowing it; MainActivityTest expects a second start right after a
        // download to open no dialog.
        if (Util.isNetWork() && (UserDB.getMaxNumber() == 0 || Util.isDownload())) {
            download();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again, so the read and favourite marks are current
        if (mode != null) {
            // On a first start mode is null, and the top list needs no reload.
            show(mode);
        }
    }

    // 一覧を表示
    private void show(String title) {
        // mode is set before the branch because getData reads it to choose its query.
        mode = title;
        actionBar.setTitle(title);
        if (title.equals("カテゴリー") || title.equals("キーワード")) {
            String key = title.equals("カテゴリー") ? "category" : "keyword";
            ArrayList<ContentValues> list = title.equals("カテゴリー") ? UserDB.getCategorys() : UserDB.getKeywords();
            // Cleared first so that showing the same group list again does not duplicate its rows.
            groupAdapter.clear();
            for (ContentValues cv : list) {
                // Each row's text is the name plus its count, e.g. category 仕事 with cnt 3 gives
                // "仕事 (3)", which MainActivityTest reads from row 0.
                cv.put("text", cv.getAsString(key) + " (" + cv.getAsInteger("cnt") + ")");
                groupAdapter.add(cv);
            }
            listView.setAdapter(groupAdapter);
        } else {
            // As many stories as were shown before, so a list read again keeps its length
            int limit = Math.max(25, adapter.getNormalCount());
            // Cleared only after the count is read; clearing first would drop getNormalCount to 0
            // and the limit to 25.
            adapter.clear();
            // With 60 stories loaded by scrolling, the re-show asks for 60 from offset 0; with 10
            // loaded it still asks for 25.
            getData(0, limit);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Appends one page for the current mode; every mode except favourites and unread reads the
     * read list, so this must run only while mode is one of the three story lists, as show and
     * onScroll make sure.
     */
    private void getData(int offset, int limit) {
        ArrayList<ContentValues> list;
        if (mode.equals("お気に入り")) {
            list = UserDB.getFavorites(offset, limit);
        } else if (mode.equals("未読")) {
            list = UserDB.getUnReads(offset, limit);
        } else {
            list = UserDB.getReads(offset, limit);
        }
        for (ContentValues cv : list) {
            adapter.add(cv);
        }
    }

    // 新しい話をダウンロード
    private void download() {
        // The dialog opens before the request; the callback closes it through finishDownloadDialog
        // or errorDownloadDialog.
        adUtil.showDownloadDialog();
        // Sends the highest story number held, 0 on an empty database; MainActivityTest expects
        // only stories above it to be added.
        FormBody post = new FormBody.Builder().add("number", "" + UserDB.getMaxNumber()).build();
        Request request = new Request.Builder().url(Def.SERVER_URL + "/wapp/get_contents.php").post(post).build();
        // MainThreadCallback posts the result to the main thread, so onSuccess and onFail may
        // touch views and the adapters.
        new OkHttpClient().newCall(request).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    // A false result from addContents and a body that is not a JSON array both go
                    // to onFail, so neither writes LastDownload.
                    if (!UserDB.addContents(new JSONArray(responseBody))) {
                        onFail(new IOException("Failed"));
                        return;
                    }
                } catch (JSONException e) {
                    onFail(new IOException("Failed"));
                    return;
                }
                // LastDownload is written only after the stories were saved.
                Pref.setLong("LastDownload", Util.getNowLong());
                adUtil.finishDownloadDialog();
                // An open list is shown again so new stories appear; the top list needs nothing.
                if (mode != null) {
                    show(mode);
                }
            }

            @Override
            public void onFail(Exception error) {
                // The progress dialog is closed as failed before the alert is shown.
                adUtil.errorDownloadDialog();
                String msg = "混雑のためダウンロード出来ませんでした。しばらく時間を置いてからお試し下さい。";
                Util.alertDialog(MainActivity.this, null, msg, "OK", null);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // With mode null, position indexes TOP directly.
        if (mode == null) {
            String title = TOP[position];
            if (title.equals("ランダム")) {
                // An empty ContentValues from getRandom means no story exists: only a toast is
                // shown and no activity starts.
                ContentValues cv = UserDB.getRandom();
                if (cv.size() == 0) {
                    Toast.makeText(this, "話がありません。", Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(this, ContentsActivity.class).putExtra("ContentValues", cv);
            } else if (title.equals("ランキング")) {
                intent = new Intent(this, RankingActivity.class);
            } else if (title.equals("検索")) {
                intent = new Intent(this, SearchActivity.class);
            } else {
                // Cleared before show so that getNormalCount is 0 and a newly opened story list
                // starts at 25 rows instead of inheriting the length of the list seen before.
                adapter.clear();
                show(title);
                return;
            }
        } else if (mode.equals("カテゴリー")) {
            // The whole group row, with its added text and cnt, goes to CategoryActivity;
            // KeywordActivity gets only the keyword string.
            intent = new Intent(this, CategoryActivity.class).putExtra("ContentValues", groupAdapter.getItem(position));
        } else if (mode.equals("キーワード")) {
            intent = new Intent(this, KeywordActivity.class).putExtra("keyword", groupAdapter.getItem(position).getAsString("keyword"));
        } else {
            // Any other mode is a story list, and the tapped story's row goes to ContentsActivity.
            intent = new Intent(this, ContentsActivity.class).putExtra("ContentValues", adapter.getItem(position));
        }
        startActivity(intent);
    }

    // スクロール毎に追加ロードを実行
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads 25 more when the last row is visible, but only while the story adapter is attached
        // and not empty; the empty check stops an empty list, where 0 == 0 + 0, from querying on
        // every scroll call.
        if (listView.getAdapter() == adapter && adapter.getCount() != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
            getData(adapter.getNormalCount(), 25);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onBackPressed() {
        // Inside a list, back only returns to the top list; the list's adapter keeps its rows
        // until the next show.
        if (mode != null) {
            mode = null;
            actionBar.setTitle(R.string.app_name);
            listView.setAdapter(topAdapter);
            return;
        }
        // 終了
        Util.setFinishCount();
        if (Util.isFinishMatome(MATOME_INTERVAL)) {
            Util.showFinishMatomeDialog(this);
        } else if (Util.isFinishReview(REVIEW_INTERVAL)) {
            Util.showFinishReviewDialog(this);
        } else if (Util.isFinishPlusOne(PLUS_ONE_INTERVAL)) {
            Util.showGooglePlusDialog(this);
        } else {
            adUtil.main_back();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the +1 request is handled: its result goes to Analytics whatever it is, and
        // GOOGLE_PLUS is stored only on RESULT_OK.
        if (requestCode == Def.REQ_CODE_GOOGLE_PLUS) {
            Analytics.event(Analytics.CAT_PLUS, "+1", Analytics.getAction(resultCode));
            if (resultCode == RESULT_OK) {
                Pref.setBool(Pref.GOOGLE_PLUS, true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adUtil.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adUtil.resume();
    }

    @Override
    protected void onDestroy() {
        adUtil.destroy();
        super.onDestroy();
    }

    /* オプションメニュー */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.listview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        }
        // Returns true for every item, the settings item and any other.
        return true;
    }
}
