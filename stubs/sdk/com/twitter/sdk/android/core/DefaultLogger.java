/*
 * Stands in for Twitter Kit's com.twitter.sdk.android.core.DefaultLogger.
 */
package com.twitter.sdk.android.core;

public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
