/*
 * Stand-in for the LogPush SDK's start parameters (the SDK is not served here).
 */
package net.nortavan.logpush;

import android.app.Activity;

public class LogPushParams {
    final Activity activity;
    final CustomFieldHandler customFieldHandler;

    private LogPushParams(Builder builder) {
        activity = builder.activity;
        customFieldHandler = builder.customFieldHandler;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private CustomFieldHandler customFieldHandler;

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder applicationId(String applicationId) {
            return this;
        }

        public Builder secretKey(String secretKey) {
            return this;
        }

        public Builder senderId(String senderId) {
            return this;
        }

        public Builder environment(LPEnvironment environment) {
            return this;
        }

        public Builder customFieldHandler(CustomFieldHandler handler) {
            customFieldHandler = handler;
            return this;
        }

        public LogPushParams build() {
            return new LogPushParams(this);
        }
    }
}
