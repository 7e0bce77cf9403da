/*
 * Settings screen that lists three preferences (sort order, read, comment) as title and preview
 * rows, each preview being the string stored in Pref or its default. Tapping a row opens a
 * single-choice dialog built from the matching string array. Picking an option stores that string
 * under the row's key and rebuilds the list so the preview shows the new value. The row order
 * built in setData must match the position checks in onItemClick.
 */
package activity;

import adapter.MyArrayAdapter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvavia.wapp.R;

import java.util.Arrays;

import main.MyApp;

import util.Pref;

/**
 * 設定画面
 */
public class SettingActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * MyArrayAdapter inserts an ad row after every fifth added row, so with only three setting
     * rows no ad is ever added here.
     */
    private MyArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTextLarge);
        toolbar.setNavigationIcon(R.drawable.action_back);

        getSupportActionBar().setTitle("設定");

        ListView listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new MyArrayAdapter(this);
        listView.setAdapter(adapter);

        setData();
    }

    /**
     * Builds the rows in a fixed order: sort at 0, read at 1, comment at 2, which onItemClick
     * relies on. Settings are stored as the option strings themselves, so the preview simply shows
     * the saved string.
     */
    private void setData() {
        // ソート順
        String sortTitle = MyApp.res.getString(R.string.setting_sort);
        String sortSetting = Pref.getString("SettingSort", MyApp.res.getString(R.string.setting_sort1));
        ContentValues cv1 = new ContentValues();
        cv1.put("title", sortTitle);
        cv1.put("preview", sortSetting);
        adapter.add(cv1);

        // 既読
        String readTitle = MyApp.res.getString(R.string.setting_read);
        String readSetting = Pref.getString("SettingRead", MyApp.res.getString(R.string.setting_read1));
        ContentValues cv2 = new ContentValues();
        cv2.put("title", readTitle);
        cv2.put("preview", readSetting);
        adapter.add(cv2);

        // コメント
        String commentTitle = MyApp.res.getString(R.string.setting_comment);
        String commentSetting = Pref.getString("SettingComment", MyApp.res.getString(R.string.setting_comment1));
        ContentValues cv3 = new ContentValues();
        cv3.put("title", commentTitle);
        cv3.put("preview", commentSetting);
        adapter.add(cv3);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        String key;
        int defID;
        int titleID;
        int arrayResID;

        // Maps the position to the preference key, default string, dialog title and option array;
        // any position other than 0 or 1 is treated as the comment row.
        if (position == 0) {
            key = "SettingSort";
            defID = R.string.setting_sort1;
            titleID = R.string.setting_sort;
            arrayResID = R.array.setting_sort;
        }
        else if (position == 1) {
            key = "SettingRead";
            defID = R.string.setting_read1;
            titleID = R.string.setting_read;
            arrayResID = R.array.setting_read;
        } else {
            key = "SettingComment";
            defID = R.string.setting_comment1;
            titleID = R.string.setting_comment;
            arrayResID = R.array.setting_comment;
        }

        String nowValue = Pref.getString(key, MyApp.res.getString(defID));
        final String[] titles = MyApp.res.getStringArray(arrayResID);
        // The checked option is found by matching the stored string against the option array. If
        // the stored string is not in the array, indexOf gives -1 and the dialog opens with
        // nothing checked.
        int nowID = Arrays.asList(titles).indexOf(nowValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleID)
                // ラジオボタン
                .setSingleChoiceItems(arrayResID, nowID, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // A choice is saved at once, without waiting for OK. The list is then
                        // cleared and refilled so the preview updates, which also resets the
                        // adapter's ad counter, and the dialog is closed.
                        String value = titles[item];
                        Pref.setString(key, value);
                        adapter.clear();
                        setData();
                        adapter.notifyDataSetChanged();

                        dialog.cancel();
                    }
                })
                // OK
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true; only home has an action, which
        // closes the screen.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
