// Stand-in for Alibaba's mobile push SDK (no registry serves it): a custom notification style.
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {

    boolean serverOptionFirst;
    boolean buildWhenAppInForeground;
    int remindType;

    public void setServerOptionFirst(boolean serverOptionFirst) {
        this.serverOptionFirst = serverOptionFirst;
    }

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        this.buildWhenAppInForeground = buildWhenAppInForeground;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }
}
