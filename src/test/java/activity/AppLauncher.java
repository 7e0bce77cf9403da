package activity;

import android.widget.ListView;

import com.norvavia.wapp.R;

import db.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.TestUtil;

/**
 * Starts the app's top screen in Robolectric against the server setting (by default the server
 * stand-in on this machine) and prints what the top screen and its category list show. Not part
 * of the test suite: run it with mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        print(activity, list);
        TestUtil.waitFor(() -> UserDB.getMaxNumber() > 0);
        list.performItemClick(null, 0, 0);
        print(activity, list);
    }

    private static void print(MainActivity activity, ListView list) {
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(TestUtil.rowText(list, i, R.id.title));
        }
    }
}
