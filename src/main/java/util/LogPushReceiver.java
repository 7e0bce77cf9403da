/*
 * Lets the parent receiver handle each push that carries a logpush extra, then records its receipt
 * as an analytics event labelled with the payload's URL or message.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.nortavan.logpush.GCMReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPushReceiver extends GCMReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras.containsKey("logpush")) {
            super.onReceive(context, intent);
            try {
                JSONObject obj = new JSONObject(extras.getString("logpush"));
                // custom_field takes precedence: when it is present, message is ignored, and
                // nothing is logged if it lacks url. Malformed JSON is printed and dropped.
                if (!obj.isNull("custom_field")) {
                    JSONObject custom = obj.getJSONObject("custom_field");
                    if (!custom.isNull("url")) {
                        String url = custom.getString("url");
                        Analytics.event("プッシュ", "受信", url);
                    }
                } else if (!obj.isNull("message")) {
                    String message = obj.getString("message");
                    Analytics.event("プッシュ", "受信", message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
