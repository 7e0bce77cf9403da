/*
 * Robolectric tests of the story screen. Each one stores stories in UserDB, starts
 * ContentsActivity with one story's row as the ContentValues extra, waits until the WebView
 * receives the page, then plays the browser by reporting the page as started and finished. They
 * check the built HTML, the read and favourite marks in UserDB, the prev and next buttons, and the
 * text that the LINE link shares.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.norvavia.wapp.R;

import db.UserDB;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import util.Def;
import util.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class ContentsActivityTest {

    /** Waits for the story's page, then does the browser's part: the page has finished. */
    static ShadowWebView loadPage(ContentsActivity activity, final String content) throws Exception {
        WebView webView = activity.findViewById(R.id.webView);
        final ShadowWebView shadow = shadowOf(webView);
        // Waits instead of reading at once, and matches on content so that after next is tapped
        // the previous story's page does not satisfy the wait.
        TestUtil.waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null
                && shadow.getLastLoadDataWithBaseURL().data.contains(content));
        // Robolectric renders no page, so the client's started and finished callbacks are called
        // by hand; the marks and buttons checked afterwards depend on them.
        shadow.getWebViewClient().onPageStarted(webView, "file:///android_asset/", null);
        shadow.getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        return shadow;
    }

    @Test
    public void storyPageMarksItReadAndLinksUnreadNeighboursAndFavourite() throws Exception {
        // Stories 1 to 3 in category A; opening story 2 leaves an unread story on each side, so
        // both prev and next are expected visible.
        TestUtil.addStories(1, 3, "A", "k");
        Intent intent = new Intent().putExtra("ContentValues", UserDB.getOne(2));
        ContentsActivity activity = Robolectric.buildActivity(ContentsActivity.class, intent).setup().get();

        ShadowWebView page = loadPage(activity, "content2");
        String data = page.getLastLoadDataWithBaseURL().data;
        assertTrue(data.startsWith("<!DOCTYPE html>"));
        assertTrue(data.endsWith("<a href=\"line://msg/text/\">LINEで送る</a></p></body></html>"));
        // No field of the stored row may print as the text null in the page.
        assertFalse(data.contains("null"));
        assertNotNull(UserDB.getOne(2).getAsString("readDate"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prev).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());

        // The favourite menu item toggles: the first tap sets favoriteDate, the second clears it.
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        assertNotNull(UserDB.getOne(2).getAsString("favoriteDate"));
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        assertNull(UserDB.getOne(2).getAsString("favoriteDate"));

        // Next moves to story 3, the last one, so next hides while prev stays.
        activity.findViewById(R.id.next).performClick();
        loadPage(activity, "content3");
        assertEquals("title003", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prev).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void lineShareKeepsEveryLineOfTheStory() throws Exception {
        // The content mixes <br> and <br />, and both must turn into line breaks in the shared
        // text.
        UserDB.addContents(new JSONArray().put(new JSONObject().put("number", 1).put("title", "t")
                .put("category", "A").put("keywords", "k").put("content", "a<br>b<br />c")));
        Intent intent = new Intent().putExtra("ContentValues", UserDB.getOne(1));
        ContentsActivity activity = Robolectric.buildActivity(ContentsActivity.class, intent).setup().get();

        ShadowWebView page = loadPage(activity, "a<br>b");
        page.getWebViewClient().shouldOverrideUrlLoading(activity.findViewById(R.id.webView), "line://msg/text/");
        String shared = shadowOf(activity).getNextStartedActivity().getDataString();
        assertEquals("t\n\na\nb\nc\n\n" + Def.STORE_URL, URLDecoder.decode(shared.substring("line://msg/text/".length()), "UTF-8"));
    }
}
