/*
 * Creates or migrates the SQLite schema behind UserDB and hands the opened database to it. setDB
 * must run once, after MyApp.ctx is set and before any UserDB call, because UserDB holds only the
 * handle passed here. A fresh install gets the full version 3 schema from onCreate, while older
 * files are brought forward step by step in onUpgrade.
 */
package db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import main.MyApp;

public class DBHelper extends SQLiteOpenHelper {

    public static String DBName = "user.db";

    /**
     * Raising this makes existing files go through onUpgrade, so each new step needs both an
     * onUpgrade branch and a matching change in onCreate.
     */
    private static int DB_VERSION = 3;

    private static final String add_favoriteDate = "ALTER TABLE contents ADD COLUMN favoriteDate TEXT;";

    private static final String rating_to_favoriteDate = "UPDATE contents SET favoriteDate = datetime('now','localtime') " +
            "WHERE rating=5 OR rating=4 OR rating=3";

    private static final String favoriteDate_idx = "CREATE INDEX contents_favoriteDate_idx ON contents(favoriteDate)";

    private static final String add_omit = "CREATE TABLE comment_omit (id TEXT, uuid TEXT)";

    private DBHelper() {
        super(MyApp.ctx, DBName, null, DB_VERSION);
    }

    public static void setDB() {
        DBHelper helper = new DBHelper();
        // Opening the database is what runs onCreate or onUpgrade, so all schema work happens
        // during this call.
        SQLiteDatabase db = helper.getReadableDatabase();
        UserDB.setDB(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "";
        sql +=     "CREATE TABLE contents ";
        sql +=     "(number INTEGER PRIMARY KEY,";
        sql +=     "title TEXT,";
        sql +=     "category TEXT,";
        sql +=     "keyword TEXT,";
        sql +=     "content TEXT,";
        sql +=     "readDate TEXT,";
        sql +=     "rating INTEGER, ";
        sql +=     "favoriteDate TEXT)";
        db.execSQL(sql);

        sql =      "CREATE INDEX contents_category_idx ON contents(category)";
        db.execSQL(sql);

        sql =      "CREATE INDEX contents_keyword_idx ON contents(keyword)";
        db.execSQL(sql);

        sql =      "CREATE INDEX contents_readDate_idx ON contents(readDate)";
        db.execSQL(sql);

        sql =      "CREATE INDEX contents_rating_idx ON contents(rating)";
        db.execSQL(sql);

        sql = "";
        sql +=     "CREATE TABLE keywords ";
        sql +=     "(keyword TEXT PRIMARY KEY,";
        sql +=     "cnt INTEGER)";
        db.execSQL(sql);

        db.execSQL(favoriteDate_idx);
        db.execSQL(add_omit);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version 1 file passes both checks, gaining favoriteDate first
        // and then comment_omit.
        if (oldVersion < 2){
            // favoriteDateのカラム作成＆既存の評価から埋める
            db.execSQL(add_favoriteDate);
            // Rows rated 3, 4 or 5 become favorites dated at upgrade time, so older ratings carry
            // over into the favorites list.
            db.execSQL(rating_to_favoriteDate);
            db.execSQL(favoriteDate_idx);
        }

        if(oldVersion < 3){
            db.execSQL(add_omit);
        }
    }
}
