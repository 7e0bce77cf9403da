package util;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import db.UserDB;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers shared by the tests: stories into the DB, waiting for the main looper, row texts. */
public class TestUtil {

    /** Adds stories numbered from..to through UserDB.addContents, titled "title<number>". */
    public static void addStories(int from, int to, String category, String keywords) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = from; i <= to; i++) {
            array.put(new JSONObject().put("number", i).put("title", String.format("title%03d", i))
                    .put("category", category).put("keywords", keywords).put("content", "content" + i));
        }
        UserDB.addContents(array);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /** The text that row position of the list shows in the view with that id. */
    public static String rowText(ListView listView, int position, int id) {
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
