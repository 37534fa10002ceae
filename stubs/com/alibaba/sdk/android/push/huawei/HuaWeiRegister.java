// Plain stand-in for the Huawei push channel of Alibaba's mobile push SDK (a device vendor's
// service): records that the app registered.
package com.alibaba.sdk.android.push.huawei;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HuaWeiRegister {

    public static final List<String> registrations = new ArrayList<String>();

    public static void register(Context context) {
        registrations.add(context.getPackageName());
    }
}
