/*
 * Shows server-side rankings in one ListView that switches between two levels. The top level is
 * five fixed type rows in listAdapter. Tapping one stores its title in typeTitle, which then
 * chooses both the request type and the text shown for each row, and calls getData for the four
 * story rankings or getRecentComment for recent comments. After a successful POST to the ranking
 * API, the list is swapped to adapter or commentAdapter together with a matching click listener,
 * and the action bar title becomes typeTitle. onBackPressed uses that title to tell which level is
 * shown, and tapped stories open ContentsActivity, preferring the row saved in UserDB.
 */
package activity;

import adapter.CommentArrayAdapter;
import adapter.MyArrayAdapter;
import adapter.SingleArrayAdapter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvavia.wapp.R;

import db.UserDB;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Def;
import util.MainThreadCallback;
import util.Util;

public class RankingActivity extends AppCompatActivity {

    /**
     * Top-level menu of ranking types, built again in every onStart.
     */
    private SingleArrayAdapter listAdapter;
    /**
     * Story rows of the chosen ranking, at most 100.
     */
    private MyArrayAdapter adapter;
    /**
     * Recent comment rows, held as the server's JSON objects.
     */
    private CommentArrayAdapter commentAdapter;
    private ListView listView;
    /**
     * Its title doubles as level state: "ランキング" means the type menu is showing.
     */
    private ActionBar actionBar;

    // タイプは、お気に入り・高い評価・評価数・コメント数・最近のコメント
    private String typeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTextLarge);
        toolbar.setNavigationIcon(R.drawable.action_back);

        listView = findViewById(android.R.id.list);
        listAdapter = new SingleArrayAdapter(this);
        adapter = new MyArrayAdapter(this);
        commentAdapter = new CommentArrayAdapter(this);
        // The screen starts on the type menu with initListener, and both are replaced together
        // whenever the level changes.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(initListener);

        actionBar = getSupportActionBar();
        actionBar.setTitle("ランキング");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared first so that returning to this activity does not add the five rows twice. The
        // title prefixes are matched with startsWith in initListener, getData and its callback, so
        // editing a title must keep those prefixes in step.
        listAdapter.clear();
        ContentValues favoriteRow = new ContentValues();
        favoriteRow.put("title", "お気に入りの多い話");
        listAdapter.add(favoriteRow);
        ContentValues ratingAveRow = new ContentValues();
        ratingAveRow.put("title", "評価の高い話");
        listAdapter.add(ratingAveRow);
        ContentValues ratingCntRow = new ContentValues();
        ratingCntRow.put("title", "評価の多い話");
        listAdapter.add(ratingCntRow);
        ContentValues commentCntRow = new ContentValues();
        commentCntRow.put("title", "コメントの多い話");
        listAdapter.add(commentCntRow);
        ContentValues recentCommentRow = new ContentValues();
        recentCommentRow.put("title", "最近のコメント");
        listAdapter.add(recentCommentRow);
    }

    // 通常ランキング取得
    private ProgressDialog guruDialog;
    /**
     * Posts the chosen ranking type, then fills adapter with up to 100 rows and switches the list
     * to it. The progress dialog is kept in a field so the callback can dismiss it on either
     * outcome.
     */
    private void getData() {
        guruDialog =
                Util.guruDialog(this, null, typeTitle + "を取得しています。");
        // Cleared before the request, while the type menu is still shown, so rows from an earlier
        // ranking never mix in.
        adapter.clear();
        // Only the four story ranking titles reach here. A title that matches none of the prefixes
        // would send an empty type.
        String type = "";
        if (typeTitle.startsWith("お気に入り"))
        {
            type = "favorite";
        }
        else if (typeTitle.startsWith("評価の高い"))
        {
            type = "ratingAve";
        }
        else if (typeTitle.startsWith("評価の多い"))
        {
            type = "ratingCnt";
        }
        else if (typeTitle.startsWith("コメントの多い"))
        {
            type = "commentCnt";
        }
        String url = Def.SERVER_URL + "/api/get_ranking.php";
        FormBody post = new FormBody.Builder().add("type", type).build();
        Request request = new Request.Builder().url(url).post(post).build();
        new OkHttpClient().newCall(request).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    int count = jsonArray.length();
                    // Caps the list at 100 rows: a 150-entry reply yields rows 1 to 100, and a
                    // 30-entry reply yields all 30.
                    int max = 100;
                    for (int i = 0; i < count && i < max; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("number", obj.getLong("number"));
                        cv.put("title", obj.getString("title"));
                        cv.put("category", obj.getString("category"));
                        cv.put("content", obj.getString("content"));
                        // The rank comes from the array index, so the server's order is the
                        // ranking order: index 0 becomes "1. " plus the title.
                        cv.put("text", (i + 1) + ". " + obj.getString("title"));
                        String msg = "";
                        if (typeTitle.startsWith("お気に入り"))
                        {
                            msg = obj.getLong("favorite") + "件のお気に入り ";
                        }
                        else if (typeTitle.startsWith("評価の高い"))
                        {
                            // Rounds to one decimal place, for example 3.46 becomes "3.5".
                            String avg = new DecimalFormat("0.0").format(obj.getDouble("avg"));
                            msg = "平均評価 " + avg + " ";
                        }
                        else if (typeTitle.startsWith("評価の多い"))
                        {
                            msg = obj.getLong("cnt") + "件の評価 ";
                        }
                        else if (typeTitle.startsWith("コメントの多い"))
                        {
                            msg = obj.getLong("cnt") + "件のコメント ";
                        }
                        // The preview is the type-specific count or average followed by the
                        // category. For example, a favorite count of 12 gives "12件のお気に入り " plus
                        // the category.
                        cv.put("preview", msg + obj.getString("category"));

                        adapter.add(cv);
                    }
                    // The list and listener switch only after every row has parsed, so on failure
                    // the type menu stays on screen.
                    guruDialog.dismiss();

                    actionBar.setTitle(typeTitle);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(normalClickListener);
                }
                catch (JSONException e)
                {
                    // A malformed reply takes the same path as a network failure. Rows added
                    // before the bad entry stay in adapter until the next getData clears it.
                    onFail(new IOException("Failed"));
                }
            }

            @Override
            public void onFail(Exception error)
            {
                // Leaves the title, adapter and listener as they were, so the user stays on the
                // type menu and can retry.
                guruDialog.dismiss();
                String msg =
                        "混雑のためダウンロード出来ませんでした。" +
                                "しばらく時間を置いてからお試し下さい。";
                Util.alertDialog(RankingActivity.this, null, msg, "OK", null);
            }
        });
    }

    // 最近のコメント取得
    private void getRecentComment() {
        // Works like getData but for the recent comment list, and also marks comments the user has
        // hidden.
        commentAdapter.clear();
        guruDialog =
                Util.guruDialog(this, null,
                        typeTitle + "を取得しています。");
        String url = Def.SERVER_URL + "/api/get_ranking.php";
        FormBody post = new FormBody.Builder()
                .add("type", "recentComment")
                .build();
        Request request = new Request.Builder().url(url).post(post).build();

        new OkHttpClient().newCall(request).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    // コメントを非表示にしているユーザーIDリスト等を取得
                    HashMap<String, ArrayList<String>> result = UserDB.getOmit();
                    ArrayList<String> idList = result.get("id");
                    ArrayList<String> uuidList = result.get("uuid");
                    // コメント毎に各リストと比較して非表示フラグを立てる
                    JSONArray jsonArray = new JSONArray(responseBody);
                    int count = jsonArray.length();
                    int max = 100;
                    for (int i = 0; i < count && i < max; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String id = obj.getString("id");
                        String uuid = obj.getString("uuid");

                        boolean isOmitID = idList.contains(id);
                        boolean isOmitUser = uuidList.contains(uuid);
                        // A hidden user wins over a hidden single comment, so if both match the
                        // user message is set. The "msg" key is added to the JSON object itself,
                        // which is what commentAdapter receives.
                        if (isOmitUser)
                        {
                            obj.put("msg", "このユーザーのコメントは非表示に設定済みです。");
                        }
                        else if (isOmitID)
                        {
                            obj.put("msg", "このコメントは非表示に設定済みです。");
                        }

                        commentAdapter.add(obj);
                    }
                    guruDialog.dismiss();

                    actionBar.setTitle(typeTitle);
                    // Shown only when every entry has parsed; otherwise onFail runs and the type
                    // menu stays.
                    listView.setAdapter(commentAdapter);
                    listView.setOnItemClickListener(commentClickListener);
                }
                catch (JSONException e)
                {
                    onFail(new IOException("Failed"));
                }
            }

            @Override
            public void onFail(Exception error)
            {
                guruDialog.dismiss();
                String msg =
                        "混雑のためダウンロード出来ませんでした。" +
                                "しばらく時間を置いてからお試し下さい。";
                Util.alertDialog(RankingActivity.this, null, msg, "OK", null);
            }
        });
    }

    // 戻るボタンタップ
    @Override
    public void onBackPressed() {
        // The level is read from the title. On the type menu, back closes the activity; on a
        // result list, it restores the menu, adapter and listener without fetching anything again.
        if (actionBar.getTitle().equals("ランキング"))
        {
            finish();
        }
        else
        {
            actionBar.setTitle("ランキング");
            typeTitle = "";
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(initListener);
        }
    }

    /* イベントリスナー */
    private AdapterView.OnItemClickListener initListener = new AdapterView.OnItemClickListener() {
        // On a top-level tap the row's title becomes typeTitle. The "最近のコメント" prefix sends it to
        // the comment fetch, and every other row goes to getData.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContentValues cv = listAdapter.getItem(position);
            typeTitle = cv.getAsString("title");

            if (typeTitle.startsWith("最近のコメント"))
            {
                getRecentComment();
            }
            else
            {
                getData();
            }
        }
    };

    // 上位100件分　通常リスナー
    private AdapterView.OnItemClickListener normalClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContentValues next = adapter.getItem(position);
            // The number is stored as a long but read back as an Integer for the local lookup.
            ContentValues stored = UserDB.getOne(next.getAsInteger("number"));

            Intent intent = new Intent(RankingActivity.this, ContentsActivity.class);
            // A story not in UserDB is opened from the server fields with the "ranking" flag set.
            // A stored story is opened from its saved row, without the flag.
            if (stored == null)
            {
                intent.putExtra("ranking", true);
                intent.putExtra("ContentValues", next);
            }
            else
            {
                intent.putExtra("ContentValues", stored);
            }
            startActivity(intent);
        }
    };
    // 最近のコメント100件分イベントリスナー
    private AdapterView.OnItemClickListener commentClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JSONObject json = commentAdapter.getItem(position);
            try {
                // Comment rows carry the story fields directly, so the same local-first choice is
                // made from the JSON.
                int number = json.getInt("number");
                ContentValues stored = UserDB.getOne(number);
                if (stored == null)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("number", json.getLong("number"));
                    cv.put("title", json.getString("title"));
                    cv.put("category", json.getString("category"));
                    cv.put("content", json.getString("content"));
                    Intent intent = new Intent(RankingActivity.this, ContentsActivity.class);
                    intent.putExtra("ContentValues", cv);
                    intent.putExtra("ranking", true);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(RankingActivity.this, ContentsActivity.class);
                    intent.putExtra("ContentValues", stored);
                    startActivity(intent);
                }
            }
            catch (JSONException e)
            {
                // A missing or malformed field only logs the stack trace, and no screen opens.
                e.printStackTrace();
            }

        }
    };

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
        switch (item.getItemId()) {
            // Unlike the back button, the toolbar's back icon closes the activity even from a
            // result list.
            case android.R.id.home: // ←戻る
                finish();
                break;
            case R.id.menu_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                // Returning from settings runs onStart, which rebuilds the type menu rows but
                // leaves the shown level and adapter as they are.
                break;
        }
        return true;
    }
}
