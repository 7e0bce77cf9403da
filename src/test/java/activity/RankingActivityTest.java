/*
 * Drives RankingActivity against the server started by ServerRule. The activity shows a five-row
 * menu of ranking types. Tapping a row loads that ranking into the same ListView and changes the
 * action bar title, and back returns to the menu. The first test seeds favorites, ratings and
 * comments through server posts, then checks each ranking's order and preview text and which
 * intent a row starts, depending on whether the story is stored locally. Other tests cover recent
 * comments with hidden ones replaced, and the alert shown when the server is stopped.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvavia.wapp.R;

import db.UserDB;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.ServerRule;
import util.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Both fields are set anew by open before each test. The same list view holds the menu and
     * each ranking.
     */
    private RankingActivity activity;
    private ListView list;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
        list = activity.findViewById(android.R.id.list);
    }

    /** Taps a row of the ranking menu and waits for the list of that type. */
    private void choose(int row, final String title) throws Exception {
        // A null view passes the row as both position and id. The ranking comes from the server,
        // so the test waits until the action bar shows the expected title rather than checking at
        // once.
        list.performItemClick(null, row, row);
        TestUtil.waitFor(() -> title.equals(activity.getSupportActionBar().getTitle()));
    }

    private void assertRow(int position, String text, String preview) {
        assertEquals(text, TestUtil.rowText(list, position, R.id.title));
        assertEquals(preview, TestUtil.rowText(list, position, R.id.preview));
    }

    @Test
    public void eachTypeListsItsStoriesInOrderAndOpensThem() throws Exception {
        // Story 3 is favorited twice and story 1 once, so the favorite ranking has two rows, with
        // the twice-favorited story first at "2件のお気に入り".
        server.post("/wapp/set_favorite.php", "number", "1", "favorite", "1");
        server.post("/wapp/set_favorite.php", "number", "3", "favorite", "1");
        server.post("/wapp/set_favorite.php", "number", "3", "favorite", "1");
        // Story 5 gets two ratings averaging (5 + 4) / 2 = 4.5 and story 7 one rating of 5. So
        // story 5 ranks first by count but second by average.
        server.post("/wapp/set_rating.php", "number", "5", "uuid", "a", "score", "5");
        server.post("/wapp/set_rating.php", "number", "5", "uuid", "b", "score", "4");
        server.post("/wapp/set_rating.php", "number", "7", "uuid", "a", "score", "5");
        // Story 8 gets two comments and story 9 one, which sets the order of the comment-count
        // ranking.
        server.post("/wapp/set_comment.php", "number", "9", "uuid", "a", "name", "", "msg", "x");
        server.post("/wapp/set_comment.php", "number", "8", "uuid", "a", "name", "", "msg", "x");
        server.post("/wapp/set_comment.php", "number", "8", "uuid", "b", "name", "", "msg", "y");
        // Only stories 5 and 6 go into the local DB, and this decides below which ranking rows
        // open a stored story.
        TestUtil.addStories(5, 6, "家族", "k");

        choose(0, "お気に入りの多い話");
        assertEquals(2, list.getCount());
        assertRow(0, "1. オウムの留守番", "2件のお気に入り 動物");
        assertRow(1, "2. 猫と新聞", "1件のお気に入り 動物");
        activity.onBackPressed();
        choose(2, "評価の多い話");
        assertRow(0, "1. 祖母のメール", "2件の評価 家族");
        assertRow(1, "2. 会議の沈黙", "1件の評価 仕事");
        activity.onBackPressed();
        choose(3, "コメントの多い話");
        assertRow(0, "1. コピー機の機嫌", "2件のコメント 仕事");
        assertRow(1, "2. 名刺の山", "1件のコメント 仕事");
        activity.onBackPressed();
        choose(1, "評価の高い話");
        assertRow(0, "1. 会議の沈黙", "平均評価 5.0 仕事");
        assertRow(1, "2. 祖母のメール", "平均評価 4.5 家族");

        // Row 1 of the average ranking is story 5, which is stored locally. So the started intent
        // carries the stored values (title005 from addStories) and no "ranking" extra.
        list.performItemClick(null, 1, 1);
        Intent stored = shadowOf(activity).getNextStartedActivity();
        assertFalse(stored.hasExtra("ranking"));
        assertEquals("title005", ((ContentValues) stored.getParcelableExtra("ContentValues")).getAsString("title"));

        // Row 0 is story 7, which is not in the local DB. Its intent is flagged "ranking", and the
        // ContentsActivity it opens hides the rating bar and the previous and next buttons.
        list.performItemClick(null, 0, 0);
        Intent notStored = shadowOf(activity).getNextStartedActivity();
        assertTrue(notStored.hasExtra("ranking"));
        ContentsActivity contents = Robolectric.buildActivity(ContentsActivity.class, notStored).setup().get();
        ContentsActivityTest.loadPage(contents, "上司");
        assertEquals(View.GONE, contents.findViewById(R.id.ratingbar).getVisibility());
        assertEquals(View.GONE, contents.findViewById(R.id.prev).getVisibility());
        assertEquals(View.GONE, contents.findViewById(R.id.next).getVisibility());

        // One back press from a ranking returns to the five-row menu titled ランキング.
        activity.onBackPressed();
        assertEquals("ランキング", activity.getSupportActionBar().getTitle());
        assertEquals(5, list.getCount());
    }

    @Test
    public void recentCommentsNewestFirstWithHiddenOnesReplaced() throws Exception {
        // Comments go to stories 1, 2 and 3 in that order. The list shows them newest first, so
        // row 0 holds "third".
        server.post("/wapp/set_comment.php", "number", "1", "uuid", "u1", "name", "花子", "msg", "first");
        server.post("/wapp/set_comment.php", "number", "2", "uuid", "u2", "name", "", "msg", "second");
        server.post("/wapp/set_comment.php", "number", "3", "uuid", "u1", "name", "花子", "msg", "third");
        // Marking "2" as omitted makes the second comment's row show the hidden notice in place of
        // its text, while its preview still names the poster, with the empty name shown as 名無しさん.
        UserDB.addOmit("2");

        choose(4, "最近のコメント");
        assertEquals(3, list.getCount());
        assertEquals("third", TestUtil.rowText(list, 0, R.id.comment));
        assertEquals("このコメントは非表示に設定済みです。", TestUtil.rowText(list, 1, R.id.comment));
        assertTrue(TestUtil.rowText(list, 1, R.id.preview).startsWith("名無しさん："));
        // This test stores no stories locally, so the title of the oldest comment's story, shown
        // last, comes from the server's response.
        assertEquals("猫と新聞", TestUtil.rowText(list, 2, R.id.title));

        // Tapping the newest comment opens the story it belongs to, number 3.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, ((ContentValues) started.getParcelableExtra("ContentValues")).getAsInteger("number").intValue());
    }

    @Test
    public void serverDownShowsTheAlertAndKeepsTheMenu() throws Exception {
        // Stopping the server before tapping the first menu row makes the download fail. The test
        // waits for the alert text, then checks that the menu keeps its title and five rows.
        server.server.stop();
        list.performItemClick(null, 0, 0);
        final String msg = "混雑のためダウンロード出来ませんでした。しばらく時間を置いてからお試し下さい。";
        TestUtil.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && msg.equals(shadowOf(dialog).getMessage().toString());
        });
        assertEquals("ランキング", activity.getSupportActionBar().getTitle());
        assertEquals(5, list.getCount());
    }
}
