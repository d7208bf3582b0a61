/*
 * Stands in for the Getui push SDK's com.igexin.sdk.PushManager. There is no push server: initialize
 * and registerPushIntentService are remembered, and a test plays the server with sendClientId /
 * sendTransmitMessage, which hand a client id or a pass-through payload to a new instance of the
 * registered GTIntentService (onReceiveClientId / onReceiveMessageData), as the push service would.
 * Receipts (sendFeedbackMessage) go nowhere.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> intentService;
    private String clientId;

    public static PushManager getInstance() {
        return instance;
    }

    public <T extends Service> void initialize(Context context, Class<T> userServiceName) {
        this.context = context.getApplicationContext();
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentService) {
        this.intentService = userIntentService;
    }

    public void sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
    }

    /** For tests, as the push server: assigns this phone's client id. */
    public void sendClientId(String clientId) {
        this.clientId = clientId;
        GTIntentService service = service();
        if (service != null) service.onReceiveClientId(context, clientId);
    }

    /** For tests, as the push server: delivers a pass-through message. */
    public void sendTransmitMessage(String taskId, String messageId, byte[] payload) {
        GTIntentService service = service();
        if (service != null) {
            service.onReceiveMessageData(context,
                    new GTTransmitMessage(context.getPackageName(), clientId, taskId, messageId, payload));
        }
    }

    /** The registered service, as the push service starts it; null before initialize and registration. */
    private GTIntentService service() {
        if (context == null || intentService == null) return null;
        try {
            // A bare object, not a service the system starts as in the SDK: onCreate never runs
            // and it has no base context.
            return intentService.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start " + intentService.getName(), e);
        }
    }
}
