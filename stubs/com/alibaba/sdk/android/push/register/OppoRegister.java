// Plain stand-in for the Oppo push channel of Alibaba's mobile push SDK (a device vendor's
// service): records each registration's keys.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OppoRegister {

    public static final List<String> registrations = new ArrayList<String>();

    public static void register(Context context, String appKey, String appSecret) {
        registrations.add(appKey + ":" + appSecret);
    }
}
