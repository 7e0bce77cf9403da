/*
 * Tests UserDB's adding of stories and its random pick. keywordCounts renders the keyword table as
 * name-and-count pairs, so the counts can be compared as one string.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class UserDBTest {

    private static String keywordCounts() {
        StringBuilder sb = new StringBuilder();
        for (ContentValues cv : UserDB.getKeywords()) {
            sb.append(cv.getAsString("keyword")).append(cv.getAsInteger("cnt")).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void addContentsCountsKeywordsOfNewStoriesOnlyAndRollsBackABadBatch() throws Exception {
        TestUtil.addStories(1, 1, "A", "a,b");
        TestUtil.addStories(2, 2, "A", "a");
        // Re-adding stories 1 and 2 must not count their keywords again. a is counted from stories
        // 1 and 2 and b from story 1, giving "a2 b1 ".
        TestUtil.addStories(1, 2, "A", "a,b");
        assertEquals("a2 b1 ", keywordCounts());

        JSONArray bad = new JSONArray()
                .put(new JSONObject().put("number", 3).put("title", "t").put("category", "A").put("keywords", "c").put("content", "x"))
                .put(new JSONObject().put("number", 4).put("title", "t"));
        assertFalse(UserDB.addContents(bad));
        assertNull(UserDB.getOne(3));
        assertEquals("a2 b1 ", keywordCounts());
    }

    @Test
    public void randomTakesAnUnreadStoryThenAReadOneAndNothingWithoutStories() throws Exception {
        // With no stories the pick is an empty set of values rather than null.
        assertEquals(0, UserDB.getRandom().size());
        TestUtil.addStories(1, 2, "A", "k");
        UserDB.setContentsRead(1);
        // With story 1 read, the only unread story, 2, must be picked. Once both are read, a read
        // story is returned.
        assertEquals(2, UserDB.getRandom().getAsInteger("number").intValue());
        UserDB.setContentsRead(2);
        assertNotNull(UserDB.getRandom().getAsString("readDate"));
    }
}
