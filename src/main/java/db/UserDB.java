/*
 * Reads and writes the contents, keywords and comment_omit tables through one shared static
 * database handle that DBHelper.setDB must supply first. List queries build SQL, pass string
 * parameters to getListData, and turn each row into a ContentValues via bindCursor, which picks
 * int or string by column name. Category, keyword and search listings add an optional unread
 * filter and an ordering, both taken from stored preferences by getReadSQL and getSortSQL.
 * addContents loads a JSON batch inside one transaction, skipping known numbers and keeping
 * per-keyword counts.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.norvavia.wapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import main.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Pref;
import util.Util;

public class UserDB {
    /**
     * Null until setDB runs; every method dereferences it, so any call before setup throws
     * NullPointerException.
     */
    private static SQLiteDatabase db = null;

    public static void setDB(SQLiteDatabase database) {
        db = database;
    }

    /**
     * Collects every row of the query in cursor order; an empty result gives an empty list, never
     * null. All parameters bind as strings, including the LIMIT and OFFSET values.
     */
    private static ArrayList<ContentValues> getListData(String sql, String[] param) {
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();

        Cursor cursor = db.rawQuery(sql, param);
        if (cursor.moveToFirst()) {
            do {
                list.add(bindCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public static ArrayList<ContentValues> getCategorys() {
        // The count alias cnt is read back as an int, because bindCursor treats that column name
        // as numeric.
        String sql = "SELECT category,count(category) AS cnt FROM contents GROUP BY category ORDER BY category";
        return getListData(sql, null);
    }

    public static ArrayList<ContentValues> getFavorites(int offset, int limit){
        String sql = "SELECT * FROM contents WHERE favoriteDate IS NOT NULL ORDER BY favoriteDate DESC LIMIT ? OFFSET ?";
        // LIMIT comes before OFFSET in the SQL, so limit binds first; offset 20 with limit 10
        // returns the 21st to 30th favorites, newest first.
        String[] param = {Integer.toString(limit), Integer.toString(offset)};
        return getListData(sql, param);
    }

    public static ArrayList<ContentValues> getCategoryContents(String category, int offset, int limit) {
        /* 既読・未読設定のSQL文 */
        String readSql = getReadSQL();
        // The prefix is added only when a filter exists, so with no filter the query reads WHERE
        // category=? followed directly by ORDER BY.
        if (!TextUtils.isEmpty(readSql)) {
            readSql = "AND " + readSql;
        }
        // The ordering is spliced in as text rather than bound, since it is a column and
        // direction, not a value.
        String sql = "SELECT * FROM contents WHERE category=? " + readSql + " ORDER BY " + getSortSQL() + " LIMIT ? OFFSET ?";
        String[] param = {category, Integer.toString(limit), Integer.toString(offset)};
        return getListData(sql, param);
    }

    public static ArrayList<ContentValues> getUnReads(int offset, int limit) {
        String sql = "SELECT * FROM contents WHERE readDate IS NULL ORDER BY " + getSortSQL() + " LIMIT ? OFFSET ?";
        String[] param = {Integer.toString(limit), Integer.toString(offset)};
        return getListData(sql, param);
    }

    public static ArrayList<ContentValues> getReads(int offset, int limit) {
        // Read items always sort by readDate, newest first, ignoring the sort preference.
        String sql = "SELECT * FROM contents WHERE readDate IS NOT NULL ORDER BY readDate DESC LIMIT ? OFFSET ?";
        String[] param = {Integer.toString(limit), Integer.toString(offset)};
        return getListData(sql, param);
    }

    public static ArrayList<ContentValues> getKeywords() {
        String sql = "SELECT * FROM keywords ORDER BY keyword ASC";
        return getListData(sql, null);
    }

    public static ArrayList<ContentValues> getKeywordContents(String keyword, int offset, int limit) {
        /* 既読・未読設定のSQL文 */
        String readSql = getReadSQL();
        if (!TextUtils.isEmpty(readSql)) {
            readSql = "AND " + readSql;
        }
        // カンマ区切りのkeyword列から一致するキーワードを検索
        String sql = "SELECT * FROM contents WHERE";
        // The four patterns cover a keyword that is the whole list, the first, the last or a
        // middle entry, so searching cat matches cat, cat,dog, dog,cat and dog,cat,fish but not
        // catfish.
        sql += " (keyword = ? OR keyword LIKE ? OR keyword LIKE ? OR keyword LIKE ?)";
        sql += " " + readSql + " ORDER BY " + getSortSQL() + " LIMIT ? OFFSET ?";
        String[] param = {keyword, keyword + ",%", "%," + keyword, "%," + keyword + ",%", Integer.toString(limit), Integer.toString(offset)};
        return getListData(sql, param);
    }

    public static ContentValues getOne(int number) {
        String sql = "SELECT * FROM contents WHERE number=? LIMIT 1";
        String[] param = {Integer.toString(number)};

        ArrayList<ContentValues> list = getListData(sql, param);
        // Returns null when no row has that number.
        return (list.size() > 0)? list.get(0): null;
    }

    public static ContentValues getRandom() {
        // Starts empty so that, when the table has no rows at all, the caller gets an empty
        // ContentValues rather than null.
        ContentValues cv = new ContentValues();

        Cursor cursor = db.rawQuery("SELECT * FROM contents WHERE readDate IS NULL ORDER BY RANDOM() LIMIT 1", null);
        if (cursor.moveToFirst()) {
            cv = bindCursor(cursor);
        }

        // 未読がない場合は既読から取得
        if (cv.size() == 0) {
            // The first cursor is closed before the variable is reused, so only the second cursor
            // is left for the final close.
            cursor.close();
            cursor = db.rawQuery("SELECT * FROM contents WHERE readDate IS NOT NULL ORDER BY RANDOM() LIMIT 1", null);
            if (cursor.moveToFirst()) {
                cv = bindCursor(cursor);
            }
        }

        cursor.close();

        return cv;
    }

    public static ArrayList<ContentValues> getSearch(String text, int offset, int limit) {
        ArrayList<String> params = new ArrayList<String>();
        ArrayList<String> querys = new ArrayList<String>();
        String[] orgWords = Util.split(text);

        for (String word : orgWords) {
            // Empty pieces from splitting are skipped, so they add neither a condition nor
            // parameters.
            if (word.length() == 0) {
                continue;
            }
            // Each word matches if either its original form or its Util.convKana form appears in
            // title, keyword or content; six parameters are added per word, in the same order as
            // the placeholders.
            String kana = Util.convKana(word);
            querys.add("((title LIKE ? OR title LIKE ?) OR (keyword LIKE ? OR keyword LIKE ?) OR (content LIKE ? OR content LIKE ?))");
            String[] words = {"%" + word + "%", "%" + kana + "%", "%" + word + "%", "%" + kana + "%", "%" + word + "%", "%" + kana + "%"};
            params.addAll(Arrays.asList(words));
        }

        // Text without any word, such as only spaces, finds nothing.
        if (querys.isEmpty()) {
            return new ArrayList<ContentValues>();
        }

        // Words are joined with AND, so every word must match somewhere; for two words the WHERE
        // clause takes twelve LIKE parameters, followed by limit and offset.
        String query = Util.implode(querys, " AND ");
        params.add(Integer.toString(limit));
        params.add(Integer.toString(offset));

        /* 既読・未読設定のSQL文 */
        String readSql = getReadSQL();
        if (!TextUtils.isEmpty(readSql)) {
            readSql = "AND " + readSql;
        }

        String sql = "SELECT * FROM contents WHERE " + query + " " + readSql + " ORDER BY " + getSortSQL() + " LIMIT ? OFFSET ?";
        return getListData(sql, params.toArray(new String[0]));
    }

    public static int getMaxNumber() {
        String sql = "SELECT MAX(number) FROM contents";
        int max = 0;

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // Callers receive 0 when the cursor yields no row.
            max = cursor.getInt(0);
        }
        cursor.close();

        return max;
    }

    public static boolean addContents(JSONArray jsonArray) {
        Util.Log("start contents insert");

        // Statements are compiled once and rebound for every JSON item, keeping the whole batch
        // inside one transaction.
        SQLiteStatement stmt1 = db.compileStatement("SELECT rowid FROM contents WHERE number=?");
        // New rows start with no readDate, rating 0 and no favoriteDate.
        SQLiteStatement stmt2 = db.compileStatement("INSERT INTO contents VALUES(?,?,?,?,?,NULL,0,NULL)");
        SQLiteStatement stmt3 = db.compileStatement("SELECT cnt FROM keywords WHERE keyword=?");
        SQLiteStatement stmt4 = db.compileStatement("INSERT INTO keywords VALUES(?,1)");
        SQLiteStatement stmt5 = db.compileStatement("UPDATE keywords SET cnt=cnt+1 WHERE keyword=?");

        db.beginTransaction();

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject json;
            try {
                json = jsonArray.getJSONObject(i);
                stmt1.bindLong(1, json.getLong("number"));

                try {
                    // The returned rowid is unused; simpleQueryForLong throwing
                    // SQLiteDoneException when no row exists is what signals a new number, so
                    // existing numbers are left untouched.
                    stmt1.simpleQueryForLong();

                } catch (SQLiteDoneException e) {
                    try {
                        stmt2.bindLong(1, json.getLong("number"));
                        stmt2.bindString(2, json.getString("title"));
                        stmt2.bindString(3, json.getString("category"));
                        String keyword = json.getString("keywords");
                        stmt2.bindString(4, keyword);
                        stmt2.bindString(5, json.getString("content"));
                        stmt2.executeInsert();

                        // Each comma-separated keyword is counted once per newly inserted item:
                        // with a,b where a already has cnt 2, a becomes 3 and b is inserted with
                        // 1. Re-sent items skip this step, so their counts are not inflated.
                        String[] keywords = keyword.split(",");
                        for (String word : keywords) {
                            try {
                                stmt3.bindString(1, word);
                                // No row for the word raises SQLiteDoneException, sending control
                                // to the insert below; otherwise the count is incremented.
                                stmt3.simpleQueryForLong();

                                stmt5.bindString(1, word);
                                stmt5.executeInsert();

                            } catch (SQLiteDoneException e1) {
                                stmt4.bindString(1, word);
                                stmt4.executeInsert();
                            }
                        }
                    } catch (SQLiteException e1) {
                        // Ending without setTransactionSuccessful rolls back every row this batch
                        // inserted, including earlier items, and false is returned.
                        db.endTransaction();
                        return false;
                    }
                }
            } catch (JSONException e) {
                // A missing or malformed field in any item likewise rolls back the whole batch.
                db.endTransaction();
                return false;
            }
        }

        // Reached only when all items succeeded; the transaction then commits.
        db.setTransactionSuccessful();
        db.endTransaction();

        Util.Log("end contents insert");
        return true;
    }

    public static ContentValues getAroundUnRead(int number, boolean isNext) {
        String sql;
        ContentValues cv = null;
        if (isNext) {
            sql = "SELECT * FROM contents WHERE readDate IS NULL AND ? < number ORDER BY number LIMIT 1";
        } else {
            // Descending order makes LIMIT 1 pick the nearest lower unread number; the method
            // returns null when there is none.
            sql = "SELECT * FROM contents WHERE readDate IS NULL AND number < ? ORDER BY number DESC LIMIT 1";
        }
        String[] param = {Integer.toString(number)};

        Cursor cursor = db.rawQuery(sql, param);
        if (cursor.moveToFirst()) {
            cv = bindCursor(cursor);
        }
        cursor.close();

        return cv;
    }

    public static void setContentsRead(int number) {
        // readDate is stored with datetime('now') in UTC, whereas favoriteDate uses local time.
        SQLiteStatement stmt = db.compileStatement("UPDATE contents SET readDate=datetime('now') WHERE number=?");
        stmt.bindLong(1, number);
        stmt.execute();
    }

    public static void setRating(int number, int rating) {
        // Setting rating alone does not change favoriteDate; favorites are set separately through
        // setFavorite.
        SQLiteStatement stmt = db.compileStatement("UPDATE contents SET rating=? WHERE number=?");
        stmt.bindLong(1, rating);
        stmt.bindLong(2, number);
        stmt.execute();
    }

    public static void setFavorite(int number, boolean isSet){
        String sql;
        if(isSet){
            // Setting a favorite again refreshes its date, which moves the item to the top of
            // getFavorites.
            sql = "UPDATE contents SET favoriteDate = datetime('now','localtime') WHERE number=?";
        } else {
            sql = "UPDATE contents SET favoriteDate = NULL WHERE number=?";
        }
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindLong(1, number);
        stmt.execute();
    }

    public static void addOmit(String id){
        String sql = "SELECT id FROM comment_omit WHERE id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        // The row count decides the insert, so calling twice with the same id adds only one row.
        int count = cursor.getCount();
        cursor.close();
        if(count == 0){
            db.execSQL("INSERT INTO comment_omit VALUES(?,'')",new String[]{id});
        }
    }
    public static void addOmitUser(String uuid){
        String sql = "SELECT uuid FROM comment_omit WHERE uuid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{uuid});
        int count = cursor.getCount();
        cursor.close();
        // Same duplicate check as addOmit, keyed on uuid instead of id.
        if(count == 0){
            db.execSQL("INSERT INTO comment_omit VALUES('', ?)",new String[]{uuid});
        }
    }

    public static void deleteOmit(String id){
        // Removes all rows matching the id, so any duplicates go too.
        db.execSQL("DELETE FROM comment_omit WHERE id=?", new String[]{id});
    }
    public static void deleteOmitUser(String uuid){
        db.execSQL("DELETE FROM comment_omit WHERE uuid=?", new String[]{uuid});
    }

    public static HashMap<String, ArrayList<String>> getOmit(){
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<String> uuidList = new ArrayList<String>();
        String sql = "SELECT * FROM comment_omit";
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.moveToFirst()){
            do {
                // Columns are read by position, id first and uuid second, matching the order used
                // when comment_omit is created.
                String id = cursor.getString(0);
                String uuid = cursor.getString(1);
                // Each row lands in at most one list, and the id list takes precedence when id is
                // filled.
                if(!id.equals("")){
                    idList.add(id);
                } else if(!uuid.equals("")){
                    uuidList.add(uuid);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The map always has both keys, each holding a possibly empty list.
        map.put("id", idList);
        map.put("uuid", uuidList);
        return map;
    }

    // Cursor列名から型を判断してデータを挿入
    private static ContentValues bindCursor(Cursor cursor) {
        ContentValues cv = new ContentValues();
        int cnt = cursor.getColumnCount();
        for (int i = 0; i < cnt; i++) {
            String name = cursor.getColumnName(i);
            // Only rowid, cnt, number and rating are read as ints; dates, text and any other alias
            // come back as strings.
            if (isIntColumn(name)) {
                cv.put(name, cursor.getInt(i));
            } else {
                cv.put(name, cursor.getString(i));
            }
        }
        return cv;
    }

    // DB処理用のヘルパ関数
    private static boolean isIntColumn(String key) {
        String[] intKeys = {"rowid", "cnt", "number", "rating"};
        return (Arrays.asList(intKeys).contains(key));
    }

    private static String getReadSQL() {
        // 表示設定を取得
        String now = Pref.getString("SettingRead", MyApp.res.getString(R.string.setting_read1));

        // With no saved preference, the default is the setting_read1 string. Only the
        // setting_read2 value limits results to unread rows; every other value returns an empty
        // string, and callers then add no AND clause.
        if (now.equals(MyApp.res.getString(R.string.setting_read2))) {
            return "readDate IS NULL";
        } else {
            return "";
        }
    }

    private static String getSortSQL() {
        // 並び順設定を取得
        String now = Pref.getString("SettingSort", MyApp.res.getString(R.string.setting_sort1));

        // Each sort preference value maps to a fixed ORDER BY term: setting_sort1 or no saved
        // value gives newest number first, setting_sort2 gives oldest first, and setting_sort3
        // gives title order.
        if (now.equals(MyApp.res.getString(R.string.setting_sort1))) {
            return "number DESC";
        } else if (now.equals(MyApp.res.getString(R.string.setting_sort2))) {
            return "number ASC";
        } else if (now.equals(MyApp.res.getString(R.string.setting_sort3))) {
            return "title ASC";
        } else {
            return "";
        }
    }
}
