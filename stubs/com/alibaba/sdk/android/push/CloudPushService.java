// Stand-in for Alibaba's mobile push SDK (no registry serves it): this device's push service,
// keeping what the push server would hold for the device in memory. Failure codes follow the
// aliPush module's error table.
package com.alibaba.sdk.android.push;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {

    final Context context;
    private final boolean keyed;
    private final String appKey;
    private final String appSecret;
    private String deviceId = "";
    private final Set<String> deviceTags = new LinkedHashSet<String>();
    private final Set<String> aliases = new LinkedHashSet<String>();
    private final Map<String, Set<String>> accountTags = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> aliasTags = new HashMap<String, Set<String>>();
    private String account;
    private String phoneNumber;
    private int[] doNotDisturb;
    private boolean channelOn = true;
    /** App opens, which the push server counts. */
    private int appStarts;
    String soundFilePath;
    Class<? extends AliyunMessageIntentService> intentService;
    int lastMessageId;
    /** Posted notifications by message id: title, summary, extraMap. */
    final Map<String, String[]> posted = new LinkedHashMap<String, String[]>();

    /** context is null until PushServiceFactory.init; keyed when the app gave its keys. */
    public CloudPushService(Context context, boolean keyed, String appKey, String appSecret) {
        this.context = context;
        this.keyed = keyed;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * This stub answers register at once, on the caller's thread, with no network request, while
     * the SDK contacts the push server and calls back once that finishes.
     */
    public void register(Context context, CommonCallback callback) {
        if (this.context == null) {
            callback.onFailed("-2", "初始化未完成");
            return;
        } else if (keyed && TextUtils.isEmpty(appKey)) {
            callback.onFailed("1011", "appKey配置错误");
            return;
        } else if (keyed && TextUtils.isEmpty(appSecret)) {
            callback.onFailed("1012", "appSecret配置错误");
            return;
        }
        if (deviceId.isEmpty()) {
            // The device id is a random UUID with its dashes removed, kept only in this object, so
            // each init, which builds a new service, leads to a new id; the SDK gets the device id
            // by registering with the push server instead.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Whether events may reach this device. */
    boolean receiving() {
        return !deviceId.isEmpty() && channelOn && intentService != null;
    }

    private boolean ready(CommonCallback callback) {
        if (deviceId.isEmpty()) {
            callback.onFailed("-2", "初始化未完成");
        }
        return !deviceId.isEmpty();
    }

    public void onAppStart() {
        // Here an app start only raises a local counter and nothing is reported, unlike the SDK,
        // which sends the app-open event to the push server.
        appStarts++;
    }

    /** The tag set of a target: 1 this device, 2 its bound account, 3 the given alias. */
    private Set<String> tagsOf(int target, String alias, CommonCallback callback) {
        if (!ready(callback)) {
            return null;
        } else if (target == 1) {
            return deviceTags;
        } else if (target == 2 && account != null) {
            if (!accountTags.containsKey(account)) {
                accountTags.put(account, new LinkedHashSet<String>());
            }
            return accountTags.get(account);
        } else if (target == 3 && !TextUtils.isEmpty(alias)) {
            if (!aliasTags.containsKey(alias)) {
                aliasTags.put(alias, new LinkedHashSet<String>());
            }
            return aliasTags.get(alias);
        } else if (target == 2) {
            callback.onFailed("3001", "acount参数输入错误");
        } else if (target == 3) {
            callback.onFailed("4001", "别名输入为空");
        } else {
            callback.onFailed("-1", "错误的参数");
        }
        return null;
    }

    private void changeTags(boolean bind, int target, String[] tags, String alias, CommonCallback callback) {
        Set<String> set = tagsOf(target, alias, callback);
        if (set == null) {
            return;
        }
        if (Arrays.asList(tags).contains("")) {
            callback.onFailed("2001", "标签输入为空");
            return;
        }
        if (bind) {
            set.addAll(Arrays.asList(tags));
        } else {
            set.removeAll(Arrays.asList(tags));
        }
        callback.onSuccess(TextUtils.join(",", set));
    }

    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        changeTags(true, target, tags, alias, callback);
    }

    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        changeTags(false, target, tags, alias, callback);
    }

    public void listTags(int target, CommonCallback callback) {
        if (ready(callback)) {
            if (target == 1) {
                callback.onSuccess(TextUtils.join(",", deviceTags));
            } else {
                callback.onFailed("-1", "错误的参数");
            }
        }
    }

    public void addAlias(String alias, CommonCallback callback) {
        if (ready(callback)) {
            if (TextUtils.isEmpty(alias)) {
                callback.onFailed("4001", "别名输入为空");
            } else {
                aliases.add(alias);
                callback.onSuccess(TextUtils.join(",", aliases));
            }
        }
    }

    /** An empty alias removes them all. */
    public void removeAlias(String alias, CommonCallback callback) {
        if (ready(callback)) {
            if (TextUtils.isEmpty(alias)) {
                aliases.clear();
            } else {
                aliases.remove(alias);
            }
            callback.onSuccess(TextUtils.join(",", aliases));
        }
    }

    public void listAliases(CommonCallback callback) {
        if (ready(callback)) {
            callback.onSuccess(TextUtils.join(",", aliases));
        }
    }

    public void setNotificationSoundFilePath(String path) {
        soundFilePath = path;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (ready(callback)) {
            if (TextUtils.isEmpty(account)) {
                callback.onFailed("3001", "acount参数输入错误");
            } else {
                this.account = account;
                callback.onSuccess(account);
            }
        }
    }

    public void unbindAccount(CommonCallback callback) {
        if (ready(callback)) {
            String unbound = account;
            account = null;
            callback.onSuccess(unbound == null ? "" : unbound);
        }
    }

    public void bindPhoneNumber(String phoneNumber, CommonCallback callback) {
        if (ready(callback)) {
            if (TextUtils.isEmpty(phoneNumber)) {
                callback.onFailed("-1", "错误的参数");
            } else {
                this.phoneNumber = phoneNumber;
                callback.onSuccess(phoneNumber);
            }
        }
    }

    public void unbindPhoneNumber(CommonCallback callback) {
        if (ready(callback)) {
            String unbound = phoneNumber;
            phoneNumber = null;
            callback.onSuccess(unbound == null ? "" : unbound);
        }
    }

    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
        if (!ready(callback)) {
            return;
        }
        int[] period = {startHour, startMinute, endHour, endMinute};
        for (int i = 0; i < period.length; i++) {
            if (period[i] < 0 || period[i] > (i % 2 == 0 ? 23 : 59)) {
                callback.onFailed("-1", "错误的参数");
                return;
            }
        }
        doNotDisturb = period;
        callback.onSuccess(String.format("%02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute));
    }

    public void closeDoNotDisturbMode() {
        doNotDisturb = null;
    }

    /** Cancels every notification this service posted. */
    public void clearNotifications() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String messageId : posted.keySet()) {
            manager.cancel(Integer.parseInt(messageId));
        }
        posted.clear();
    }

    private void setChannel(Boolean on, CommonCallback callback) {
        if (ready(callback)) {
            if (on != null) {
                channelOn = on;
            }
            callback.onSuccess(channelOn ? "on" : "off");
        }
    }

    public void turnOnPushChannel(CommonCallback callback) {
        setChannel(true, callback);
    }

    public void turnOffPushChannel(CommonCallback callback) {
        setChannel(false, callback);
    }

    public void checkPushChannelStatus(CommonCallback callback) {
        setChannel(null, callback);
    }

    public void setPushIntentService(Class<? extends AliyunMessageIntentService> intentService) {
        this.intentService = intentService;
    }
}
