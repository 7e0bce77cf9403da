/*
 * Shows a list of past search words until a word is submitted, then switches the same ListView to
 * paged search results read from UserDB. The field searchWord decides the mode: when it is empty
 * the list shows wordAdapter, filled from the server with a type=get POST; otherwise it shows
 * adapter with the results. Submitting a query and tapping a history word both go through
 * submit(), which loads the first 20 rows; a submitted query is also posted back with type=set.
 * Scrolling to the bottom appends the next 20 rows, and returning from an opened result reloads
 * the rows and restores the scroll offset in onStart().
 */
package activity;

import adapter.MyArrayAdapter;
import adapter.SingleArrayAdapter;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvavia.wapp.R;

import db.UserDB;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

import util.Def;
import util.MainThreadCallback;
import util.Util;

public class SearchActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    private ListView listView;
    private MyArrayAdapter adapter;
    private MenuItem searchItem;

    private SearchView searchView = null;
    /**
     * Current query; null or empty means history mode. onStart, onBackPressed, onItemClick and
     * onScroll all branch on it, so it must be set before the results adapter is shown and cleared
     * when going back to history.
     */
    private String searchWord = null;

    /**
     * First visible row and its top offset in pixels, captured when a result is opened so that
     * onStart can put the list back at the same place.
     */
    private int prevPos = 0;
    private int prevY = 0;
    private SingleArrayAdapter wordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTextLarge);
        toolbar.setSubtitleTextAppearance(this, R.style.ToolbarTextSmall);
        toolbar.setNavigationIcon(R.drawable.action_back);

        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // 履歴タイトル取得
        wordAdapter = new SingleArrayAdapter(this);
        // 検索結果アダプタ
        adapter = new MyArrayAdapter(this);

        // 履歴を先に表示
        listView.setAdapter(wordAdapter);

        getSupportActionBar().setTitle("検索");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // In history mode the word list is emptied and fetched again each time the screen starts.
        // The rows arrive later from getWords' callback and are appended after the adapter is
        // already attached.
        if (TextUtils.isEmpty(searchWord)) {
            // 履歴
            wordAdapter.clear();
            if (wordAdapter.getCount() == 0) {
                getWords();
            }
            listView.setAdapter(wordAdapter);
        } else {
            // バックから復元
            int cnt;
            // cnt is the number of rows held before leaving, including the ad rows that
            // MyArrayAdapter inserts, because getCount counts every item.
            if (adapter == null) {
                cnt = 0;
            } else {
                cnt = adapter.getCount();
            }

            // Attached before the reload, because setAdapter would reset the restored position.
            listView.setAdapter(adapter);
            // Reloads from offset 0 as many rows as the adapter held before it was cleared, so
            // that prevPos and prevY recorded in onItemClick still fall inside the list.
            if (searchWord != null && cnt != 0) {
                adapter.clear();
                ArrayList<ContentValues> list = UserDB.getSearch(searchWord, 0, cnt);
                for (ContentValues cv : list) {
                    adapter.add(cv);
                }
                // Must run after the refill, because the saved position refers to rows that exist
                // only once the adapter is filled again.
                listView.setSelectionFromTop(prevPos, prevY);
            }
            if (searchView != null) {
                searchView.clearFocus();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        // The item and its SearchView are kept in fields because submit, onBackPressed and
        // onItemClick expand, collapse and clear them, and none of those calls checks that the
        // menu has been created.
        searchItem = menu.findItem(R.id.search);
        searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // Replaces the image on the SearchView's own search button with the app's drawable.
        ImageView searchViewBtn = searchView.findViewById(R.id.search_button);
        searchViewBtn.setImageResource(R.drawable.action_search);

        return true;
    }

    @Override
    public void onBackPressed() {
        // The first Back leaves results mode and returns to the history list; only a Back with no
        // search word closes the screen.
        if (TextUtils.isEmpty(searchWord)) {
            finish();
        } else {
            // 検索解除
            searchWord = null;
            // Passing false clears the text without submitting it, so onQueryTextSubmit does not
            // fire again.
            searchView.setQuery("", false);
            searchView.clearFocus();
            getSupportActionBar().setTitle("検索");
            MenuItemCompat.collapseActionView(searchItem);
            listView.setAdapter(wordAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The navigation icon set in onCreate reports as android.R.id.home and is handled like
            // the Back key.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_setting:
                // 設定
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false lets the SearchView handle typing itself; nothing is filtered while the
        // user types.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        String trim = Util.trim(query);
        // If the trimmed query is empty, nothing is searched and nothing is sent to the server.
        if (!TextUtils.isEmpty(trim)) {
            submit(trim);
            // キーワード送信
            sendWord(trim);
        }
        return false;
    }

    // 検索
    private void submit(String word) {
        // Setting searchWord switches every mode check to results. The adapter is cleared before
        // loading so that its ad counter starts from zero and the first page of 20 rows is read
        // from offset 0.
        searchWord = word;
        searchView.clearFocus();
        MenuItemCompat.collapseActionView(searchItem);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(word);
        ArrayList<ContentValues> list = UserDB.getSearch(word, 0, 20);
        adapter.clear();
        for (ContentValues cv : list) {
            adapter.add(cv);
        }
        listView.setAdapter(adapter);
    }

    // タップ
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(TextUtils.isEmpty(searchWord)) {
            // 履歴
            String word = wordAdapter.getItem(position).getAsString("title");
            // Puts the tapped word in the search field and expands it so the field matches the
            // word before submit collapses it again.
            searchView.setQuery(word, false);
            MenuItemCompat.expandActionView(searchItem);
            submit(word);

        } else {
            // 検索
            ContentValues cv = adapter.getItem(position);
            Intent intent = new Intent(this, ContentsActivity.class);
            intent.putExtra("ContentValues", cv);
            startActivity(intent);
            // The scroll position is recorded right after the result is opened, for onStart to
            // restore when the user comes back.
            prevPos = listView.getFirstVisiblePosition();
            prevY = listView.getChildAt(0).getTop();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 追加検索
        if(!TextUtils.isEmpty(searchWord)
                && totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
            ArrayList<ContentValues> list = UserDB.getSearch(searchWord, adapter.getNormalCount(), 20);
            for (ContentValues cv : list) {
                adapter.add(cv);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // 検索ワード取得
    private void getWords() {
        // Asks the server for stored search words with a form POST of type=get. The reply is
        // parsed as a JSON array of objects whose 'word' field becomes a history row under
        // 'title', appended to wordAdapter inside the callback.
        String url = Def.API_URL + "/search.php";
        FormBody post = new FormBody.Builder()
                .add("type", "get")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(post)
                .build();
        new OkHttpClient().newCall(request).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String word = jsonArray.getJSONObject(i).getString("word");
                        ContentValues cv = new ContentValues();
                        cv.put("title", word);
                        wordAdapter.add(cv);
                    }
                } catch (JSONException e) {
                    // A malformed reply is passed to onFail, which does nothing, so rows parsed
                    // before the error stay in the list.
                    onFail(new IOException("Failed"));
                }
            }

            @Override
            public void onFail(Exception error) {
            }
        });
    }

    // 検索ワード送信
    private void sendWord(String word) {
        // Posts the submitted word with type=set to the same endpoint. The reply and any failure
        // are ignored, so the search never waits on this request.
        String url = Def.API_URL + "/search.php";
        FormBody post = new FormBody.Builder()
                .add("type", "set")
                .add("word", word)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(post)
                .build();
        new OkHttpClient().newCall(request).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {
            }

            @Override
            public void onFail(Exception error) {
            }
        });
    }
}
