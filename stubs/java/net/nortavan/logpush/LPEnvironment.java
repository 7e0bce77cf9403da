/*
 * Stand-in for the LogPush SDK's server environments (the SDK is not served here).
 */
package net.nortavan.logpush;

public enum LPEnvironment {
    Production
}
