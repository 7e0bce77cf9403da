/*
 * Stand-in for the LogPush SDK's client (the SDK is not served here): the parameters it was
 * started with.
 */
package net.nortavan.logpush;

public class LogPush {
    final LogPushParams params;

    LogPush(LogPushParams params) {
        this.params = params;
    }
}
