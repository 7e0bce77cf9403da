/*
 * Stand-in for the LogPush SDK's starter (the SDK is not served here): registers with no server;
 * when the activity was launched by a push (its intent extra "logpush", the push's JSON), the
 * push's custom_field goes to the CustomFieldHandler.
 */
package net.nortavan.logpush;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPushManager {
    public static LogPush initialize(LogPushParams params) {
        String push = params.activity.getIntent().getStringExtra("logpush");
        if (push != null && params.customFieldHandler != null) {
            try {
                JSONObject obj = new JSONObject(push);
                if (!obj.isNull("custom_field")) {
                    params.customFieldHandler.handleCustomField(obj.getJSONObject("custom_field"));
                }
            } catch (JSONException e) {
                Log.w("LogPush", "malformed push", e);
            }
        }
        return new LogPush(params);
    }
}
