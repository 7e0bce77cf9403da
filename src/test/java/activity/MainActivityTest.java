/*
 * Robolectric tests of the top screen, run with the ServerRule's HTTP server, which the download
 * reaches. They cover the first download, a later one that adds only newer stories, and a failed
 * one. They also cover the group lists and the favourite, unread and read lists, including the
 * reload on restart. The rest check the random row, the exit dialogs picked by the stored count
 * and flags, and a start from a push intent.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavia.wapp.R;

import db.UserDB;

import java.util.List;

import main.MyApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import util.Pref;
import util.ServerRule;
import util.TestUtil;
import util.Util;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Stopping server.server inside a test makes the download fail.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The network is down, so the start downloads nothing. */
    private static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Taps a row of the list and gives the activity that the tap started. */
    private static Intent tap(Activity activity, int position) {
        list(activity).performItemClick(null, position, position);
        // Gives null when the tap started nothing, as the random row does on an empty database.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String rowTitle(Activity activity, int position) {
        return TestUtil.rowText(list(activity), position, R.id.title);
    }

    private static String downloadMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The download dialogs are checked through their message view; null means no dialog was
        // shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartDownloadsAndListsCategoriesThenNotAgainWithinTheInterval() throws Exception {
        MainActivity activity = start();
        // The server's answer holds stories up to number 12, and the category list then has 4
        // groups with 仕事 (3) first.
        TestUtil.waitFor(() -> "新しい話を追加しました。".equals(downloadMessage()));
        assertEquals(12, UserDB.getMaxNumber());
        assertTrue(Pref.getLong("LastDownload", -1) > 0);

        tap(activity, 0);
        assertEquals(4, list(activity).getCount());
        assertEquals("仕事 (3)", rowTitle(activity, 0));

        // After the reset, a second start right after a download must open no download dialog.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterStartFetchesOnlyNewerStories() throws Exception {
        // Ten local stories and a LastDownload 100 before Util.getNowLong(); the start sends 10
        // and adds only 11 and 12, leaving story 10's title as it was.
        TestUtil.addStories(1, 10, "A", "k");
        Pref.setLong("LastDownload", Util.getNowLong() - 100);
        start();
        TestUtil.waitFor(() -> UserDB.getMaxNumber() == 12);
        assertEquals("title010", UserDB.getOne(10).getAsString("title"));
        assertEquals("自転車の鍵", UserDB.getOne(11).getAsString("title"));
        assertEquals(Util.getNowLong(), Pref.getLong("LastDownload", -1), 1);
    }

    @Test
    public void failedDownloadShowsTheAlert() throws Exception {
        // With the server stopped, onFail shows the alert and no story is added.
        server.server.stop();
        start();
        TestUtil.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && shadowOf(dialog).getMessage().toString().startsWith("混雑のため");
        });
        assertEquals(0, UserDB.getMaxNumber());
    }

    @Test
    public void categoryAndKeywordOpenTheirScreensWithTheirStories() throws Exception {
        // Categories A with 3 stories and B with 1; the keyword dog is in all 4 stories and cat in
        // 3.
        TestUtil.addStories(1, 3, "A", "cat,dog");
        TestUtil.addStories(4, 4, "B", "dog");
        MainActivity activity = start();

        tap(activity, 0);
        assertEquals("B (1)", rowTitle(activity, 1));
        Intent category = tap(activity, 1);
        ListView categoryList = list(Robolectric.buildActivity(CategoryActivity.class, category).setup().get());
        assertEquals(1, categoryList.getCount());
        assertEquals("title004", TestUtil.rowText(categoryList, 0, R.id.title));

        // Back returns to the top list, whose row 1 is the keyword entry.
        activity.onBackPressed();
        tap(activity, 1);
        assertEquals("dog (4)", rowTitle(activity, 1));
        Intent keyword = tap(activity, 1);
        assertEquals("dog", keyword.getStringExtra("keyword"));
        assertEquals(4, list(Robolectric.buildActivity(KeywordActivity.class, keyword).setup().get()).getCount());
    }

    @Test
    public void favouriteUnreadAndReadListsFollowTheMarks() throws Exception {
        // Story 2 is read and story 3 a favourite; taps on rows 2, 4 and 3 open favourites, read
        // and unread.
        TestUtil.addStories(1, 4, "A", "k");
        UserDB.setContentsRead(2);
        UserDB.setFavorite(3, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        tap(activity, 2);
        assertEquals(1, list(activity).getCount());
        assertEquals("title003", rowTitle(activity, 0));
        activity.onBackPressed();
        tap(activity, 4);
        assertEquals(1, list(activity).getCount());
        assertEquals("title002", rowTitle(activity, 0));
        activity.onBackPressed();
        tap(activity, 3);
        assertEquals(3, list(activity).getCount());
        Intent story = tap(activity, 0);
        assertEquals(4, ((ContentValues) story.getParcelableExtra("ContentValues")).getAsInteger("number").intValue());

        UserDB.setContentsRead(4);
        // Story 4 is read while the screen is stopped; the restart's onStart shows the unread list
        // again with 2 rows, story 3 first.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, list(activity).getCount());
        assertEquals("title003", rowTitle(activity, 0));
    }

    @Test
    public void randomOpensAStoryOrOnAnEmptyDbOnlyToasts() throws Exception {
        noNetwork();
        MainActivity activity = start();
        // On an empty database random shows a toast and starts nothing.
        assertNull(tap(activity, 5));
        assertEquals("話がありません。", ShadowToast.getTextOfLatestToast());

        TestUtil.addStories(1, 1, "A", "k");
        Intent story = tap(activity, 5);
        assertEquals(1, ((ContentValues) story.getParcelableExtra("ContentValues")).getAsInteger("number").intValue());
    }

    /** Sets the exit count before this exit, presses back at the top list, and names the dialog. */
    private static String exitDialog(MainActivity activity, int finishCount) {
        Pref.setInt("FinishCount", finishCount);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // AlertDialogs are named by their title, other dialogs by their message view.
        if (dialog instanceof AlertDialog) {
            return shadowOf((AlertDialog) dialog).getTitle().toString();
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void exitShowsTheDialogThatTheCountAndFlagsCallFor() throws Exception {
        noNetwork();
        MainActivity activity = start();

        // Count 0 gives the plain exit dialog and count 2 the +1 dialog.
        assertEquals("終了しますか？", exitDialog(activity, 0));
        assertEquals("+1で「面白い話」を応援", exitDialog(activity, 2));
        // The +1 button starts an activity for result; a RESULT_OK answer stores GOOGLE_PLUS and
        // logs a Tracker hit ending in Google+/+1/RESULT_OK, and count 5 then gets the plain exit
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.plus_one_button).performClick();
        Intent plusOne = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(plusOne, Activity.RESULT_OK, null);
        assertTrue(Pref.getBool(Pref.GOOGLE_PLUS, false));
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        assertTrue(hits.get(hits.size() - 1).msg.endsWith("Google+/+1/RESULT_OK"));
        assertEquals("終了しますか？", exitDialog(activity, 5));

        // Count 9 gives the matome dialog until IS_MATOME is set, then the review dialog; with
        // APP_REVIEW also set, count 14 gives the plain exit dialog.
        assertEquals("おすすめ！", exitDialog(activity, 9));
        Pref.setBool(Pref.IS_MATOME, true);
        assertEquals("使い心地はいかがですか？", exitDialog(activity, 9));
        Pref.setBool(Pref.APP_REVIEW, true);
        assertEquals("終了しますか？", exitDialog(activity, 14));
    }

    @Test
    public void launchByAPushOpensItsUrl() {
        // A logpush extra whose custom_field holds a url makes the start open that url with
        // ACTION_VIEW.
        Intent push = new Intent(MyApp.ctx, MainActivity.class)
                .putExtra("logpush", "{\"custom_field\":{\"url\":\"http://localhost/news\"}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost/news", started.getDataString());
    }
}
