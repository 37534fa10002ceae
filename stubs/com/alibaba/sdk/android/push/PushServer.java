// Stand-in for the push server's side (used by the example and the tests, not by project code):
// sends a message or a notification to this device, and plays the user opening or removing a
// posted notification. Nothing reaches the app before registration, without a push service set,
// or while the push channel is off; each send then returns null.
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

public class PushServer {

    private static AliyunMessageIntentService receiver(CloudPushService push) throws Exception {
        return push.receiving() ? push.intentService.getDeclaredConstructor().newInstance() : null;
    }

    public static String sendMessage(String title, String content) throws Exception {
        CloudPushService push = PushServiceFactory.getCloudPushService();
        AliyunMessageIntentService receiver = receiver(push);
        if (receiver == null) {
            return null;
        }
        String messageId = String.valueOf(++push.lastMessageId);
        receiver.onMessage(push.context, new CPushMessage(messageId, title, content));
        return messageId;
    }

    /** Posts the notification on the given channel; its message id is its notification id. */
    public static String sendNotification(String channelId, String title, String summary, Map<String, String> extraMap)
            throws Exception {
        CloudPushService push = PushServiceFactory.getCloudPushService();
        AliyunMessageIntentService receiver = receiver(push);
        if (receiver == null) {
            return null;
        }
        String messageId = String.valueOf(++push.lastMessageId);
        Notification.Builder builder = new Notification.Builder(push.context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(summary);
        if (push.soundFilePath != null) {
            builder.setSound(Uri.fromFile(new File(push.soundFilePath)));
        }
        manager(push).notify(Integer.parseInt(messageId), builder.build());
        push.posted.put(messageId, new String[] {title, summary, new JSONObject(extraMap).toString()});
        receiver.onNotification(push.context, title, summary, extraMap);
        return messageId;
    }

    /** The user taps a posted notification; false when it is not posted or nothing may reach the app. */
    public static boolean openNotification(String messageId) throws Exception {
        return endNotification(messageId, true);
    }

    /** The user swipes a posted notification away. */
    public static boolean removeNotification(String messageId) throws Exception {
        return endNotification(messageId, false);
    }

    private static boolean endNotification(String messageId, boolean opened) throws Exception {
        CloudPushService push = PushServiceFactory.getCloudPushService();
        AliyunMessageIntentService receiver = receiver(push);
        String[] notification = push.posted.get(messageId);
        if (receiver == null || notification == null) {
            return false;
        }
        push.posted.remove(messageId);
        manager(push).cancel(Integer.parseInt(messageId));
        if (opened) {
            receiver.onNotificationOpened(push.context, notification[0], notification[1], notification[2]);
        } else {
            receiver.onNotificationRemoved(push.context, messageId);
        }
        return true;
    }

    private static NotificationManager manager(CloudPushService push) {
        return (NotificationManager) push.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
