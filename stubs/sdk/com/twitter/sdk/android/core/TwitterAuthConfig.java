/*
 * Stands in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig (the app's consumer key).
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
