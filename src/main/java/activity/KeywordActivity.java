/*
 * Pages through the local UserDB stories that match the keyword passed in the launching intent and
 * opens the tapped story in the contents screen. onCreate reads the keyword string and sets up the
 * toolbar, list and adapter. Each onStart rebuilds the list from offset 0 and scrolls back to the
 * position held in prevPos and prevY. onScroll appends more pages while the end of the list is
 * visible. The position is saved just before the activity leaves for another screen.
 */
package activity;

import adapter.MyArrayAdapter;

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

import com.norvavia.wapp.R;

import db.UserDB;

import java.util.ArrayList;

public class KeywordActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView listView;
    private MyArrayAdapter adapter;
    private String keyword;
    private int prevPos = 0;
    private int prevY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTextMedium);
        toolbar.setSubtitleTextAppearance(this, R.style.ToolbarTextSmall);
        toolbar.setNavigationIcon(R.drawable.action_back);

        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        adapter = new MyArrayAdapter(this);
        listView.setAdapter(adapter);

        // The keyword stays fixed for the activity's life, and the subtitle and every load use it.
        keyword = getIntent().getExtras().getString("keyword");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("キーワード");
        actionBar.setSubtitle(keyword);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The limit equals the row count already shown, or 25 on a first start. For example, 50
        // loaded rows reload as rows 0 to 49, so the saved first visible position is still in
        // range after the clear.
        int limit = adapter.getCount() == 0 ? 25 : adapter.getCount();
        adapter.clear();
        getData(0, limit);

        // prevPos and prevY start at 0, so a first start shows the top of the list.
        listView.setSelectionFromTop(prevPos, prevY);
    }

    // データを取得
    private void getData(int offset, int limit) {
        ArrayList<ContentValues> result = UserDB.getKeywordContents(keyword, offset, limit);
        for (ContentValues cv : result) {
            // Each row gets a "preview" value copied from its own "keyword" column before it is
            // appended.
            cv.put("preview", cv.getAsString("keyword"));
            adapter.add(cv);
        }
    }

    // リストの位置を保存
    private void savePosition() {
        // With no child views nothing is saved. Otherwise the first visible index and that row's
        // top edge in pixels are kept, and the top is negative when the row is partly hidden.
        View v = listView.getChildAt(0);
        if (v != null) {
            prevPos = listView.getFirstVisiblePosition();
            prevY = listView.getChildAt(0).getTop();
        }
    }

    /*　イベントリスナー */
    // リストをクリックした時の挙動(コンテンツ画面へ遷移)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentValues next = adapter.getItem(position);
        Intent intent = new Intent(this, ContentsActivity.class);
        intent.putExtra("ContentValues", next);
        startActivity(intent);
        // Captured after launching the contents screen, and still before this activity's next
        // onStart restores it.
        savePosition();
    }

    // スクロール毎に追加ロードを実行
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True whenever the last row is on screen, and it can fire again while it stays there.
        // Each time, up to 25 rows after the stories already loaded (ad rows not counted) are
        // appended; an empty adapter never triggers this.
        if (adapter != null && adapter.getCount() != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
            getData(adapter.getNormalCount(), 25);
        }
    }

    // スクロール停止時の挙動
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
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
        switch (item.getItemId()) {
            case android.R.id.home: // ←戻る
                finish();
                break;
            case R.id.menu_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                // Keeps the scroll spot for the return from settings.
                savePosition();
                break;
        }
        return true;
    }
}
