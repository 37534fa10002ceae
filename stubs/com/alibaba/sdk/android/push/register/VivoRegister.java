// Plain stand-in for the vivo push channel of Alibaba's mobile push SDK (a device vendor's
// service): records that the app registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VivoRegister {

    public static final List<String> registrations = new ArrayList<String>();

    public static void register(Context context) {
        registrations.add(context.getPackageName());
    }
}
