/*
 * Checks that a received push is logged as an analytics event. Tracker writes each hit under the
 * tag "Tracker" as category/action/label, so logged matches the end of each such log line. push
 * sends the broadcast and drains the main looper so that the receiver has run before the check.
 */
package util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import main.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogPushReceiverTest {

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.endsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /** Delivers a push the way the push service does: a RECEIVE broadcast to the app. */
    private static void push(String logpush) {
        // The app's package and category let the broadcast reach its receiver. The logpush extra
        // carries the push as JSON.
        MyApp.ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage("com.norvavia.wapp").addCategory("com.norvavia.wapp")
                .putExtra("logpush", logpush));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushWithCustomFieldLogsItsUrlNotItsMessage() {
        // When the push has a custom_field url, the label is that url and the message is not
        // logged. Without one, the message becomes the label.
        push("{\"message\":\"hello\",\"custom_field\":{\"url\":\"http://localhost/story\"}}");
        assertTrue(logged("プッシュ/受信/http://localhost/story"));
        assertTrue(!logged("/hello"));

        push("{\"message\":\"hello\"}");
        assertTrue(logged("プッシュ/受信/hello"));
    }
}
