/*
 * Tests SearchActivity: the search history it fetches from the server and lists, the matching of a
 * query against stored stories, and the list's scroll position after returning from a result. The
 * history test also checks that a submitted query is sent back to the server, by polling
 * ServerRule.post until the word shows up first in the returned history.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.ListView;

import com.norvavia.wapp.R;

import db.UserDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import util.ServerRule;
import util.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Builds one story object in the shape UserDB.addContents takes, always in category A.
     */
    private static JSONObject story(int number, String title, String keywords, String content) throws Exception {
        return new JSONObject().put("number", number).put("title", title).put("category", "A")
                .put("keywords", keywords).put("content", content);
    }

    @Test
    public void historyComesFromServerAndQueriesMatchEveryWordInKatakanaToo() throws Exception {
        UserDB.addContents(new JSONArray().put(story(1, "ネコの話", "猫", "ネコが寝る"))
                .put(story(2, "イヌの話", "犬", "イヌとネコ")).put(story(3, "鳥の話", "鳥", "空")));
        server.post("/search.php", "type", "set", "word", "猫");
        server.post("/search.php", "type", "set", "word", "犬");
        server.post("/search.php", "type", "set", "word", "\u3000");
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        // The history arrives from the server, so the test waits for its three rows.
        TestUtil.waitFor(() -> list.getCount() == 3);
        // The history is listed newest first, so 犬 sits at row 1 and 猫 at row 2. Tapping row 0
        // leaves the list empty until back brings the history back.
        assertEquals("犬", TestUtil.rowText(list, 1, R.id.title));
        assertEquals("猫", TestUtil.rowText(list, 2, R.id.title));
        list.performItemClick(null, 0, 0);
        assertEquals(0, list.getCount());
        activity.onBackPressed();
        TestUtil.waitFor(() -> list.getCount() == 3);

        // The query has outer spaces and a full-width space between two hiragana words. Every word
        // must match, katakana text included, so only story 2, whose content holds both イヌ and ネコ,
        // is a hit.
        activity.onQueryTextSubmit(" ねこ　いぬ ");
        assertEquals(1, list.getCount());
        assertEquals("イヌの話", TestUtil.rowText(list, 0, R.id.title));
        // The server history must hold the query trimmed at both ends, with its inner full-width
        // space kept, as its first entry.
        TestUtil.waitFor(() -> server.post("/search.php", "type", "get").startsWith("[{\"word\":\"ねこ　いぬ\"}"));

        activity.onBackPressed();
        // Tapping history row 2 runs that word as a query: 猫 becomes the title, and only story 1,
        // keyword 猫, matches.
        list.performItemClick(null, 2, 2);
        assertEquals("猫", activity.getSupportActionBar().getTitle());
        assertEquals(1, list.getCount());
        assertEquals("ネコの話", TestUtil.rowText(list, 0, R.id.title));
    }

    @Test
    public void returningFromAResultKeepsTheScrollPosition() throws Exception {
        // Thirty matching stories give enough rows that position 10 needs a real scroll.
        TestUtil.addStories(1, 30, "A", "k");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        controller.get().onQueryTextSubmit("k");
        ListView list = controller.get().findViewById(android.R.id.list);
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 10, 10);
        // Pausing, stopping, restarting and resuming plays out leaving for the result and coming
        // back. The first visible row must still be 10 afterwards.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getFirstVisiblePosition());
    }
}
