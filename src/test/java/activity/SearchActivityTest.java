package activity;

import static org.junit.Assert.assertEquals;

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

import util.ServerRule;
import util.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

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
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        TestUtil.waitFor(() -> list.getCount() == 2);
        assertEquals("犬", TestUtil.rowText(list, 0, R.id.title));
        assertEquals("猫", TestUtil.rowText(list, 1, R.id.title));

        activity.onQueryTextSubmit(" ねこ　いぬ ");
        assertEquals(1, list.getCount());
        assertEquals("イヌの話", TestUtil.rowText(list, 0, R.id.title));
        TestUtil.waitFor(() -> server.post("/search.php", "type", "get").startsWith("[{\"word\":\"ねこ　いぬ\"}"));

        activity.onBackPressed();
        list.performItemClick(null, 1, 1);
        assertEquals("猫", activity.getSupportActionBar().getTitle());
        assertEquals(1, list.getCount());
        assertEquals("ネコの話", TestUtil.rowText(list, 0, R.id.title));
    }
}
