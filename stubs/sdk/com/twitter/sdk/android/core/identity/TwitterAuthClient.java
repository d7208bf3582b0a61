/*
 * Stands in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (sign-in with
 * Twitter). It signs nobody in: like a phone where authorisation cannot be had, authorize answers
 * failure with "Authorize failed.". Only a test's own call to setSession gives it a session, which it
 * then answers with success.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static TwitterSession session;

    /** For tests: the session the user would authorise (null: none, the default). */
    public static void setSession(TwitterSession testSession) {
        session = testSession;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (session != null) {
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
