/*
 * Stands in for the Getui push SDK's com.igexin.sdk.PushService (the push connection service the app
 * subclasses). It holds no connection: messages come only through PushManager's test calls.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
