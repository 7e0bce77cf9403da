/*
 * Lists the stories of one category from the local UserDB in pages and opens a story's contents
 * screen when it is tapped. onCreate reads the category from the launching intent and builds the
 * toolbar, list and adapter. onStart reloads from offset 0 and restores the saved scroll spot, and
 * onScroll appends further pages. savePosition records the first visible row and its pixel offset
 * whenever the activity is left for another screen, and the next onStart uses those two fields to
 * return the user to the same place.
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

public class CategoryActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView listView;
    private MyArrayAdapter adapter;
    private ContentValues cv;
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

        // The launching intent must carry a ContentValues under "ContentValues" with a "category"
        // key, because getData reads that key on every load.
        cv = getIntent().getExtras().getParcelable("ContentValues");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("カテゴリー");
        actionBar.setSubtitle(cv.getAsString("category"));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads as many rows as were shown before, so the restored position still exists. A
        // first start gives a limit of 25, and after paging to 75 rows the reload on return
        // fetches rows 0 to 74. The clear must come before getData, which only appends.
        int limit = adapter.getCount() == 0 ? 25 : adapter.getCount();
        adapter.clear();
        getData(0, limit);

        // On the first start both fields are 0, so the list opens at the top.
        listView.setSelectionFromTop(prevPos, prevY);
    }

    // カテゴリーを取得
    private void getData(int offset, int limit) {
        ArrayList<ContentValues> result =
                UserDB.getCategoryContents(cv.getAsString("category"), offset, limit);
        // The loop variable shadows the category field cv, so inside the loop cv is one result
        // row.
        for (ContentValues cv : result) {
            cv.put("preview", cv.getAsString("keyword"));
            adapter.add(cv);
        }
    }

    // リストの位置を保存
    private void savePosition() {
        // Child 0 is the topmost visible row view. With no children the last saved position is
        // left unchanged. A row that is partly scrolled off gives a negative top.
        View v = listView.getChildAt(0);
        if (v != null) {
            prevPos = listView.getFirstVisiblePosition();
            prevY = v.getTop();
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
        // This runs after startActivity but before this activity stops, so the next onStart sees
        // the position from the moment of the tap.
        savePosition();
    }

    // スクロール毎に追加ロードを実行
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires whenever the last row is visible, including repeat callbacks for the same scroll,
        // so each call asks the database for 25 more rows starting after the stories already
        // loaded (ad rows not counted). The non-empty check keeps it from loading during the clear
        // in onStart.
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
        // Always returns true, including for ids that neither case handles.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: // ←戻る
                finish();
                break;
            case R.id.menu_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                // Saved so that returning from the settings screen restores the scroll spot.
                savePosition();
                break;
        }
        return true;
    }
}
