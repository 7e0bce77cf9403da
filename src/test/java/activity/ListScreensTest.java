/*
 * Robolectric tests of the category and keyword screens and of the settings that change them, with
 * stories added through TestUtil.addStories. They start CategoryActivity with a ContentValues
 * holding only the category name and read rows by view id. They check row order, filtering by read
 * state and by whole keyword, the intent that opens a story, and the ad row.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.norvavia.wapp.R;

import db.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Only the category column is set; that is all these tests give CategoryActivity.
     */
    private static ContentValues category(String name) {
        ContentValues cv = new ContentValues();
        cv.put("category", name);
        return cv;
    }

    private static ListView openCategory(String name) {
        Intent intent = new Intent().putExtra("ContentValues", category(name));
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get().findViewById(android.R.id.list);
    }

    @Test
    public void settingChoiceShowsInItsRowAndOrdersTheCategoryList() throws Exception {
        TestUtil.addStories(1, 3, "A", "k");
        // Default order is newest first, so three stories put title003 on top.
        assertEquals("title003", TestUtil.rowText(openCategory("A"), 0, R.id.title));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = setting.findViewById(android.R.id.list);
        // Settings row 0 opens a choice dialog; choice 1 shows 古い順 in the row's preview and puts
        // title001 first.
        list.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("古い順", TestUtil.rowText(list, 0, R.id.preview));
        assertEquals("title001", TestUtil.rowText(openCategory("A"), 0, R.id.title));

        // With story 1 read, choice 1 in settings row 1 hides read stories, so with the
        // oldest-first order still in force title002 comes first.
        UserDB.setContentsRead(1);
        list.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("未読のみ表示", TestUtil.rowText(list, 1, R.id.preview));
        assertEquals("title002", TestUtil.rowText(openCategory("A"), 0, R.id.title));
    }

    @Test
    public void categoryListsItsStoriesAndOpensOne() throws Exception {
        TestUtil.addStories(1, 2, "A", "k1");
        TestUtil.addStories(3, 3, "B", "k2");
        ListView list = openCategory("A");

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("title002", TestUtil.rowText(list, 0, R.id.title));
        // The preview line of a story row shows its keywords.
        assertEquals("k1", TestUtil.rowText(list, 0, R.id.preview));

        list.performItemClick(null, 1, 1);
        Intent started = shadowOf((CategoryActivity) list.getContext()).getNextStartedActivity();
        assertEquals(ContentsActivity.class.getName(), started.getComponent().getClassName());
        // Position 1 of the newest-first list of stories 1 and 2 is story 1.
        assertEquals(1, ((ContentValues) started.getParcelableExtra("ContentValues")).getAsInteger("number").intValue());
    }

    @Test
    public void keywordListsOnlyStoriesWithThatWholeKeyword() throws Exception {
        // Keywords are comma separated: cat matches as a whole item at the start, middle or end,
        // while catfish does not, so 4 of the 5 stories are listed.
        TestUtil.addStories(1, 1, "A", "cat");
        TestUtil.addStories(2, 2, "A", "cat,dog");
        TestUtil.addStories(3, 3, "A", "dog,cat");
        TestUtil.addStories(4, 4, "A", "dog,cat,fish");
        TestUtil.addStories(5, 5, "A", "catfish");
        Intent intent = new Intent().putExtra("keyword", "cat");
        ListView list = Robolectric.buildActivity(KeywordActivity.class, intent).setup().get().findViewById(android.R.id.list);

        assertEquals(4, list.getAdapter().getCount());
        // Newest first: story 4 on top and story 1 last, with story 5 left out.
        assertEquals("title004", TestUtil.rowText(list, 0, R.id.title));
        assertEquals("title001", TestUtil.rowText(list, 3, R.id.title));
    }

    @Test
    public void adRowIsDrawnAgainFromItsLoadedAdWithoutARecycledRow() throws Exception {
        TestUtil.addStories(1, 5, "A", "k");
        ListView list = openCategory("A");
        // With 5 stories the ad row sits at position 5; reading it twice builds its view twice
        // with no recycled row, and both times it must show 広告.
        assertEquals("広告", TestUtil.rowText(list, 5, R.id.title));
        assertEquals("広告", TestUtil.rowText(list, 5, R.id.title));
    }
}
