/*
 * Stand-in for the LogPush SDK's handler of a push's custom_field (the SDK is not served here).
 */
package net.nortavan.logpush;

import org.json.JSONObject;

public interface CustomFieldHandler {
    void handleCustomField(JSONObject customField);
}
