/*
 * Exercises ContentsActivity's exchanges with the server for one stored story: sending and
 * updating a rating, posting and hiding comments, and the favorite menu item. Before each test,
 * story 1 is added to the local DB, opened with its stored values, and its page is loaded through
 * ContentsActivityTest.loadPage. Actions are fired on the real listeners, dialogs and WebView
 * client. Results are checked by waiting on toasts, on the comment WebView's last loaded HTML, or
 * on the server's answers read back through ServerRule.post.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvavia.wapp.R;

import db.UserDB;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.ServerRule;
import util.TestUtil;
import util.Util;

@RunWith(RobolectricTestRunner.class)
public class StoryServerTest {
    @Rule
    public ServerRule server = new ServerRule();
    private ContentsActivity activity;

    @Before
    public void openStory() throws Exception {
        TestUtil.addStories(1, 1, "A", "k");
        // UserDB.getOne gives the stored row as the ContentValues extra the activity reads.
        // "content1" is the content addStories wrote for story 1.
        Intent intent = new Intent().putExtra("ContentValues", UserDB.getOne(1));
        activity = Robolectric.buildActivity(ContentsActivity.class, intent).setup().get();
        ContentsActivityTest.loadPage(activity, "content1");
    }

    private static void waitForToast(final String text) throws Exception {
        // The toast shows only after the server answers, so the test polls for its text instead of
        // checking once.
        TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ratingIsSentThenUpdatedAndSummarisesEveryUsersScores() throws Exception {
        RatingBar bar = activity.findViewById(R.id.ratingbar);
        // The first rating of 4 is reported as sent and the second as an update to 2. The local
        // row keeps the latest score.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        waitForToast("星4で評価を送信しました。");
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2, true);
        waitForToast("評価を星2に更新しました。");
        assertEquals(2, UserDB.getOne(1).getAsInteger("rating").intValue());

        // Another user's 5 plus this user's 2 gives an average of (2 + 5) / 2 = 3.5 over 2
        // ratings, which appears after the page is reloaded.
        server.post("/wapp/set_rating.php", "number", "1", "uuid", "other", "score", "5");
        ContentsActivityTest.loadPage(activity, "content1");
        final TextView summary = activity.findViewById(R.id.ratingView);
        TestUtil.waitFor(() -> summary.getText().toString().equals("評価平均 3.5 評価数 2件"));
    }

    private void writeComment(String name, String comment) {
        // Opens the comment dialog, fills in the name and the text, and presses OK. Draining the
        // looper starts the send, but the method does not wait for the server's answer.
        activity.findViewById(R.id.btn_comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.comment_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.comment)).setText(comment);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseOnLink(String link, int item, final String shown, final String gone) throws Exception {
        final WebView comments = activity.findViewById(R.id.commentView);
        // Feeds the comment view a tapped link made of the app URL, "?1&" and this device's UUID,
        // then picks an item in the dialog it opens. The test waits until the reloaded page shows
        // one text and lacks the other.
        shadowOf(comments).getWebViewClient().shouldOverrideUrlLoading(comments, link + "?1&" + Util.getUUID());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        TestUtil.waitFor(() -> {
            String page = shadowOf(comments).getLastLoadDataWithBaseURL().data;
            return page.contains(shown) && !page.contains(gone);
        });
    }

    @Test
    public void postedCommentShowsAndCanBeHiddenByCommentOrUserAndShownAgain() throws Exception {
        // An empty name is posted as 名無しさん, and the newline in the text becomes <br> in the page.
        writeComment("", "面白い\nです");
        waitForToast("コメントを送信しました。");
        final WebView comments = activity.findViewById(R.id.commentView);
        TestUtil.waitFor(() -> shadowOf(comments).getLastLoadDataWithBaseURL() != null
                && shadowOf(comments).getLastLoadDataWithBaseURL().data.contains("面白い<br>です"));
        assertTrue(shadowOf(comments).getLastLoadDataWithBaseURL().data.contains("名無しさん"));

        // A text of only a full-width space is refused before sending: the toast says no comment
        // was entered, and the server still holds a single comment.
        writeComment("太郎", "　");
        assertEquals("コメントが入力されていません。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new JSONArray(server.post("/wapp/get_comments.php", "number", "1")).length());

        String hiddenComment = "このコメントは非表示に設定済みです。";
        String hiddenUser = "このユーザーのコメントは非表示に設定済みです。";
        // Item 0 of the comment alert hides that comment and item 1 hides all of that user's
        // comments. The comment_id and comment_user links then show each one again.
        chooseOnLink("app://comment_alert", 0, hiddenComment, "面白い");
        chooseOnLink("app://comment_id", 0, "面白い", hiddenComment);
        chooseOnLink("app://comment_alert", 1, hiddenUser, "面白い");
        chooseOnLink("app://comment_user", 0, "面白い", hiddenUser);
    }

    @Test
    public void favouriteMenuReachesTheServersFavouriteRanking() throws Exception {
        // The favorite menu item must reach the server, whose favorite ranking then lists story 1
        // with one favorite.
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        TestUtil.waitFor(() -> server.post("/api/get_ranking.php", "type", "favorite")
                .matches("\\[\\{\"number\":1,.*\"favorite\":1\\}\\]"));
    }
}
