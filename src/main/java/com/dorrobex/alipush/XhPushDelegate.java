/*
 * Sets up push messaging when the host app is created, reading every setting from feature values
 * stored under the "aliPush" module name. A notification channel is built first on Android 8.0 and
 * later, then the cloud push service is initialized and pointed at MyMessageIntentService. In the
 * main process only, vendor channels are registered. Xiaomi, GCM, FCM, OPPO and Meizu each
 * register only when both of their configured values are non-empty, while Huawei and vivo always
 * register there. Exceptions from push setup are caught and printed, but channel creation is not
 * wrapped. The activity lifecycle callbacks do nothing.
 */
package com.dorrobex.alipush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.common.util.AppInfoUtil;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class XhPushDelegate extends ApplicationDelegate {

    /**
     * Module name passed to every getFeatureValue lookup, so all settings must be configured under
     * this key.
     */
    private static String modulename = "aliPush";

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        // Runs outside the try block, so an exception while building the channel propagates and
        // push initialization is skipped.
        createNotificationChannel(context, appInfo);
        try {
            initCloudChannel(context, appInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }

    @Override
    public boolean supportMulti() {
        // Returning true reports that this delegate supports multiple use.
        return true;
    }

    /**
     * 初始化推送服务
     */
    private void initCloudChannel(Context context, AppInfo appInfo) {
        String AppKey = appInfo.getFeatureValue(modulename,"AppKey_Android");
        String AppSecret = appInfo.getFeatureValue(modulename,"AppSecret_Android");
        // The default init runs only when both values are empty; if just one is set, for example
        // AppKey present and AppSecret empty, the three-argument init still runs with the empty
        // value.
        if(TextUtils.isEmpty(AppKey) && TextUtils.isEmpty(AppSecret)){
            // 未配置AppKey和AppSecret时使用默认初始化
            PushServiceFactory.init(context);
        }
        else {
            // 使用配置的AppKey和AppSecret初始化
            PushServiceFactory.init(context, AppKey, AppSecret);
        }
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Incoming push messages and notification events are handed to this service class.
        pushService.setPushIntentService(MyMessageIntentService.class);

        // 厂商通道只在主进程中注册
        if(AppInfoUtil.isMainProcess(context)) {
            /**
             * 注册小米消息推送
             */
            String XmAppID = appInfo.getFeatureValue(modulename,"XmAppID");
            // The Xiaomi check below needs both values, whereas the Huawei registration that
            // follows reads no configuration and always runs in the main process.
            String XmAppKey = appInfo.getFeatureValue(modulename,"XmAppKey");
            if(!TextUtils.isEmpty(XmAppID) && !TextUtils.isEmpty(XmAppKey)) {
                MiPushRegister.register(context, XmAppID, XmAppKey, false);
            }

            /**
             * 注册华为推送
             */
            HuaWeiRegister.register(UZApplication.instance());

            /**
             * 注册FCM/GCM 推送
             */
            String sendId = appInfo.getFeatureValue(modulename,"sendId");
            String applicationId = appInfo.getFeatureValue(modulename,"applicationId");
            // The GCM pair and the FCM pair are checked independently, so when both pairs are
            // configured GcmRegister.register is called twice.
            if(!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(applicationId)) {
                GcmRegister.register(context, sendId, applicationId);
            }

            String fcmSendId = appInfo.getFeatureValue(modulename,"fcmSendId");
            String fcmAppId = appInfo.getFeatureValue(modulename,"fcmAppId");
            if(!TextUtils.isEmpty(fcmSendId) && !TextUtils.isEmpty(fcmAppId)) {
                GcmRegister.register(context, fcmSendId, fcmAppId);
            }

            /**
             * OPPO通道注册
             */
            String OppoAppKey = appInfo.getFeatureValue(modulename,"OppoAppKey");
            String OppoAppSecret = appInfo.getFeatureValue(modulename,"OppoAppSecret");
            // OPPO registration is skipped unless both key and secret are configured.
            if(!TextUtils.isEmpty(OppoAppKey) && !TextUtils.isEmpty(OppoAppSecret)) {
                OppoRegister.register(context, OppoAppKey, OppoAppSecret);
            }

            /**
             * 魅族通道注册
             */
            String MeizuAppId = appInfo.getFeatureValue(modulename,"MeizuAppId");
            String MeizuAppKey = appInfo.getFeatureValue(modulename,"MeizuAppKey");
            // Meizu registers with the application object rather than the passed context; vivo,
            // registered next, needs no configured values.
            if(!TextUtils.isEmpty(MeizuAppId) && !TextUtils.isEmpty(MeizuAppKey)) {
                MeizuRegister.register(UZApplication.instance(), MeizuAppId, MeizuAppKey);
            }

            /**
             * vivo通道注册
             */
            VivoRegister.register(UZApplication.instance());
        }
    }

    /**
     * 创建通知通道, 兼容android 8.0
     * @param context
     */
    private void createNotificationChannel(Context context, AppInfo appInfo) {
        // Notification channels exist only from API 26; on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = appInfo.getFeatureValue(modulename,"channelId");
            String channelName = appInfo.getFeatureValue(modulename,"channelName");
            String channelDes = appInfo.getFeatureValue(modulename,"channelDes");
            String enableLights = appInfo.getFeatureValue(modulename,"enableLights");
            String enableVibration = appInfo.getFeatureValue(modulename,"enableVibration");

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Defaults fill in missing settings, so with nothing configured the channel has id "1"
            // and the app's name as its title.
            if(TextUtils.isEmpty(channelId)) channelId = "1";
            if(TextUtils.isEmpty(channelName)) channelName = UZCoreUtil.getAppName();
            // Every channel built here uses high importance, which is not configurable.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            if(!TextUtils.isEmpty(channelDes))
                mChannel.setDescription(channelDes);
            // The lights setting is applied only when it is configured, and any value other than
            // exactly "true" turns lights off; for example "yes" disables them. The red light
            // color is set in both cases.
            if(!TextUtils.isEmpty(enableLights)){
                if("true".equals(enableLights))
                    mChannel.enableLights(true);
                else mChannel.enableLights(false);
                mChannel.setLightColor(Color.RED);
            }
            // Vibration follows the same rule: an empty value leaves the channel default
            // unchanged, and any value other than "true" disables vibration.
            if(!TextUtils.isEmpty(enableVibration)){
                if("true".equals(enableVibration))
                mChannel.enableVibration(true);
                else mChannel.enableVibration(false);
            }
            //关于音频：需要将音频文件放在/res/raw中
            //若没有该音频文件，则不设置通道提示音
            int soundId = UZResourcesIDFinder.getResRawID("alicloud_notification_sound");
            if(soundId != 0){
                mChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            // The channel is registered on every application create, using whatever settings were
            // read above.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
}
