// Stand-in for Alibaba's mobile push SDK (no registry serves it): push init, with or without the
// app's keys; each init starts a fresh push service for the app.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService service = new CloudPushService(null, false, null, null);

    public static void init(Context context) {
        service = new CloudPushService(context.getApplicationContext(), false, null, null);
    }

    public static void init(Context context, String appKey, String appSecret) {
        service = new CloudPushService(context.getApplicationContext(), true, appKey, appSecret);
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
