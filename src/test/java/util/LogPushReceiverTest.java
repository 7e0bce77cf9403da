package util;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

    @Test
    public void pushWithCustomFieldLogsItsUrlNotItsMessage() {
        Intent intent = new Intent().putExtra("logpush",
                "{\"message\":\"hello\",\"custom_field\":{\"url\":\"http://localhost/story\"}}");
        new LogPushReceiver().onReceive(MyApp.ctx, intent);
        assertTrue(logged("プッシュ/受信/http://localhost/story"));
        assertTrue(!logged("/hello"));

        new LogPushReceiver().onReceive(MyApp.ctx, new Intent().putExtra("logpush", "{\"message\":\"hello\"}"));
        assertTrue(logged("プッシュ/受信/hello"));
    }
}
