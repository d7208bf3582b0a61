/*
 * Receives Getui push callbacks and turns each pass-through payload into a local notification.
 * onReceiveMessageData acknowledges the message, parses the payload as JSON into the route, type,
 * title and content fields, and posts a notification whose tap opens TransferActivity with the
 * route and type as extras. The parsed fields and the static notifyId are state kept between
 * callbacks, so a payload missing a key reuses the value left by an earlier message.
 * onReceiveClientId stores the client id in BaseApplication, and onReceiveCommandResult dispatches
 * command receipts by action code to small handlers that read their fields.
 */
package com.dalbemex.component.common.util.getui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalbemex.component.common.BaseApplication;
import com.dalbemex.component.common.R;
import com.dalbemex.component.common.TransferActivity;
import com.dalbemex.component.common.util.NotifyUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class ZbtIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";

    /**
     * These are filled from the payload keys webview, webviewType, title and content; they start
     * as null and 0 and keep their old values when a key is absent.
     */
    private String mRoute, mTitle, mContent;
    private int mNoticeType;

    public ZbtIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The results of these getter calls are not used; only the task id, message id and payload
        // matter below.
        msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        msg.getPkgName();
        msg.getClientId();

        // 发送透传消息回执
        PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        // A null payload is only logged: no notification is posted and no message is built.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);

            // A JSON error stops parsing at the failing key, but the notification is still built
            // from whatever fields are set. For example, a payload that is not JSON at all leaves
            // all four fields as the previous message left them.
            try {
                JSONObject jo = new JSONObject(data);
                if (jo.has("webview"))
                    mRoute = jo.getString("webview");
                if (jo.has("webviewType"))
                    mNoticeType = jo.getInt("webviewType");
                if (jo.has("title"))
                    mTitle = jo.getString("title");
                if (jo.has("content"))
                    mContent = jo.getString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Tapping the notification starts TransferActivity with route and type extras taken
            // from the parsed fields.
            Intent msgIntent = new Intent(context, TransferActivity.class);
            msgIntent.putExtra("route", mRoute);
            msgIntent.putExtra("type", mNoticeType);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel setup through NotifyUtil runs before the builder is made and the
            // notification is posted.
            NotifyUtil.createChannel(manager);
            NotificationCompat.Builder builder = NotifyUtil.create(context, R.drawable.ic_logo_small, mTitle, mContent);
            // With request code 0 and FLAG_CANCEL_CURRENT, each new PendingIntent for this
            // activity replaces the previous one. FLAG_IMMUTABLE keeps the extras fixed, and apps
            // targeting Android 12 and later must set either it or FLAG_MUTABLE.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            builder.setAutoCancel(true);//设置点击后是否自动消失
            // DEFAULT_ALL asks for the default sound, vibration and lights, and VISIBILITY_PUBLIC
            // shows the full content on the lock screen.
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // The id is incremented so that each notification gets its own slot instead of
            // replacing the last one.
            NotifyUtil.notify(notifyId++, builder.build(), manager);

            // The raw payload text goes out with what code 0, while onReceiveClientId uses code 1
            // for the client id.
            sendMessage(data, 0);

        }

        Log.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The client id is stored on BaseApplication's companion before it is handed to
        // sendMessage with what code 1.
        BaseApplication.Companion.setCid(clientid);
        sendMessage(clientid, 1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        // Each matched code is cast to its own message subclass, so the cast relies on the SDK
        // pairing that action with that type. Any other code is ignored.
        int action = cmdMessage.getAction();

        // 10009 设置标签, 10010 绑定别名, 10011 解绑别名, 10006 第三方回执
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            bindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    /**
     * The receipt handlers read the serial number and result code but keep nothing, so a receipt
     * has no effect beyond these reads.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        setTagCmdMsg.getSn();
        setTagCmdMsg.getCode();
    }

    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        bindAliasCmdMessage.getSn();
        bindAliasCmdMessage.getCode();
    }

    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        unBindAliasCmdMessage.getSn();
        unBindAliasCmdMessage.getCode();
    }

    /**
     * The feedback handler likewise reads the task, action, result, timestamp and client fields
     * without storing them.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        feedbackCmdMsg.getAppid();
        feedbackCmdMsg.getTaskId();
        feedbackCmdMsg.getActionId();
        feedbackCmdMsg.getResult();
        feedbackCmdMsg.getTimeStamp();
        feedbackCmdMsg.getClientId();
    }

    /**
     * This holds the next notification id. It is read and incremented only in
     * onReceiveMessageData, and is shared by every instance of the service.
     */
    static int notifyId = 0;

    /**
     * 发送消息
     **/
    private void sendMessage(String data, int what) {
        // Message.obtain takes an instance from the global pool instead of allocating one. Here
        // what is 0 for payload data or 1 for a client id, and obj carries the text.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
    }
}
