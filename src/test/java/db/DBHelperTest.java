/*
 * Checks DBHelper's upgrade of a version 1 database. A file with the old contents and keywords
 * tables is built by hand under another name, and DBHelper.setDB then opens it. Stories rated 3 or
 * more must come out with a favorite date, and the omit list used by UserDB.addOmit must work
 * afterwards.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import main.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @After
    public void restoreName() {
        // DBHelper.DBName is static, so it is set back after each test to keep later tests on
        // user.db.
        DBHelper.DBName = "user.db";
    }

    @Test
    public void version1DatabaseGainsFavouritesFromRatingsAndCommentOmit() {
        DBHelper.DBName = "v1.db";
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(MyApp.ctx.getDatabasePath("v1.db"), null);
        v1.execSQL("CREATE TABLE contents (number INTEGER PRIMARY KEY, title TEXT, category TEXT, keyword TEXT,"
                + " content TEXT, readDate TEXT, rating INTEGER)");
        v1.execSQL("CREATE TABLE keywords (keyword TEXT PRIMARY KEY, cnt INTEGER)");
        // Stories 1 to 6 get ratings 0 to 5, one rating each.
        for (int rating = 0; rating <= 5; rating++) {
            v1.execSQL("INSERT INTO contents VALUES(?, 't', 'c', 'k', 'x', NULL, ?)", new Object[]{rating + 1, rating});
        }
        v1.setVersion(1);
        v1.close();

        DBHelper.setDB();

        for (int rating = 0; rating <= 5; rating++) {
            String favoriteDate = UserDB.getOne(rating + 1).getAsString("favoriteDate");
            // Ratings 3, 4 and 5 must gain a favorite date, which is why exactly three favorites
            // are expected below.
            if (rating >= 3) {
                assertNotNull(favoriteDate);
            } else {
                assertNull(favoriteDate);
            }
        }
        assertEquals(3, UserDB.getFavorites(0, 10).size());
        UserDB.addOmit("7");
        assertEquals("7", UserDB.getOmit().get("id").get(0));
    }
}
