// Stand-in for Alibaba's mobile push SDK (no registry serves it): keeps each custom notification
// style under its id.
package com.alibaba.sdk.android.push.notification;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationBuilder {

    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();
    private final Map<Integer, BasicCustomPushNotification> styles = new HashMap<Integer, BasicCustomPushNotification>();

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    /** False for a missing style or a remind type other than 0 to 3. */
    public boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        if (notification == null || notification.remindType < 0 || notification.remindType > 3) {
            return false;
        }
        styles.put(id, notification);
        return true;
    }
}
