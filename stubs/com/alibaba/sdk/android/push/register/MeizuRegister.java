// Plain stand-in for the Meizu push channel of Alibaba's mobile push SDK (a device vendor's
// service): records each registration's keys.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MeizuRegister {

    public static final List<String> registrations = new ArrayList<String>();

    public static void register(Context context, String appId, String appKey) {
        registrations.add(appId + ":" + appKey);
    }
}
