/*
 * Stands in for Twitter Kit's com.twitter.sdk.android.core.Twitter. Nothing is set up: no Twitter
 * app or server is reached from here.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
    }
}
