package main;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import db.DBHelper;

/**
 * The application: holds the context, resources and analytics tracker that the static helpers
 * read, and opens the database before any screen starts.
 */
public class MyApp extends Application {
    public static Context ctx;
    public static Resources res;
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        res = getResources();
        tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        DBHelper.setDB();
    }
}
