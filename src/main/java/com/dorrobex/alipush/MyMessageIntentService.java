/*
 * Turns each of the four push SDK callbacks into a row bean and passes it to PlushManagerHolder,
 * which sends it to the matching listener or stores it; the Context argument goes unused.
 */
package com.dorrobex.alipush;

import android.content.Context;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.Map;

/**
 * The push service that XhPushDelegate sets: hands each push event to PlushManagerHolder.
 */
public class MyMessageIntentService extends AliyunMessageIntentService {

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        PlushManagerHolder.onMessage(new MessageBean(cPushMessage.getMessageId(), cPushMessage.getTitle(),
                cPushMessage.getContent()));
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // The extras map is kept as its JSON text, so an empty map is stored as {}.
        PlushManagerHolder.onNotification(new MessageAddBean(title, summary, new JSONObject(extraMap).toString()));
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // Here the extras already come as a string and pass through unchanged.
        PlushManagerHolder.onNotificationOpened(new MessageOpenBean(title, summary, extraMap));
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        PlushManagerHolder.onNotificationRemoved(new MessageRemoveBean(messageId));
    }
}
