/*
 * Checks that the paged lists of CategoryActivity and SearchActivity, once scrolled through to the
 * end, show every matching story exactly once and in descending order of number. Each test seeds
 * stories into the local DB through TestUtil.addStories and opens the activity under Robolectric.
 * It then hands the activity's ListView to scrollToEnd, which keeps selecting the last row and
 * draining the main looper so that further pages load. The titles of the non-ad rows are then
 * compared with the countdown that titles builds.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.ServerRule;
import util.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Scrolls the list to its end until no page is added, and gives the titles of its stories. */
    static List<String> scrollToEnd(ListView list) {
        // Starting at -1 forces at least one pass even when the list is empty. The loop ends on
        // the first pass where draining the looper added no rows.
        int count = -1;
        while (count != list.getCount()) {
            count = list.getCount();
            // Selecting the last row (for example row 19 of 20) brings the list to its end, which
            // is what lets another page be added before the looper is drained.
            list.setSelection(count - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ContentValues cv = (ContentValues) list.getItemAtPosition(i);
            // Rows whose values hold an "ad" key are skipped, so only story titles take part in
            // the comparison.
            if (!cv.containsKey("ad")) {
                titles.add(cv.getAsString("title"));
            }
        }
        return titles;
    }

    private static List<String> titles(int from, int to) {
        List<String> titles = new ArrayList<>();
        // Counts down, so titles(3, 1) gives title003, title002, title001. The %03d padding
        // matches the titles TestUtil.addStories writes.
        for (int i = from; i >= to; i--) {
            titles.add(String.format("title%03d", i));
        }
        return titles;
    }

    @Test
    public void categoryOfSixtyListsEveryStoryOnceInOrder() throws Exception {
        TestUtil.addStories(1, 60, "A", "k");
        ContentValues category = new ContentValues();
        category.put("category", "A");
        Intent intent = new Intent().putExtra("ContentValues", category);
        ListView list = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get().findViewById(android.R.id.list);
        assertEquals(titles(60, 1), scrollToEnd(list));
    }

    @Test
    public void searchOfFortyFiveHitsListsEveryStoryOnceInOrder() throws Exception {
        TestUtil.addStories(1, 45, "A", "k");
        // Stories 46 to 50 carry the keyword "x", so they must not appear among the hits for "k".
        TestUtil.addStories(46, 50, "B", "x");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.onQueryTextSubmit("k");
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(titles(45, 1), scrollToEnd(list));
    }
}
