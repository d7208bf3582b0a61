/*
 * Stands in for the Pgyer SDK's com.pgyersdk.feedback.PgyFeedbackShakeManager (shake the phone to send
 * feedback to Pgyer). No feedback service is reached from here, so registering shows nothing.
 */
package com.pgyersdk.feedback;

import android.content.Context;

public class PgyFeedbackShakeManager {

    public static void register(Context context) {
    }

    public static void unregister() {
    }
}
