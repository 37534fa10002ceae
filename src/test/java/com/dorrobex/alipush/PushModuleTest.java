/*
 * Checks the aliPush module calls one at a time through ExampleHost. Each test starts the app from
 * a config whose aliPush feature holds its own params, runs calls and compares the printed
 * callback lines, with ok and refused building the two usual shapes. The Register classes and
 * PushServer keep static records of registrations and posted notifications, which the tests read
 * back, and start clears these along with the other static state before every test.
 */
package com.dorrobex.alipush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.push.PushServer;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.dorrobex.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushModuleTest {

    /**
     * Both app keys; with only AppKey_Android isRegister fails with 1012, and with neither key it
     * still succeeds.
     */
    static final String KEYS = "<param name='AppKey_Android' value='key'/><param name='AppSecret_Android' value='secret'/>";

    /** Starts the app as the example host does, with these aliPush feature params. */
    static ExampleHost start(String params) throws Exception {
        // Static state outlives each test's application: begin every test as a fresh app.
        for (String name : new String[] {"onMessageJsCallback", "onNotificationJsCallback",
                "onNotificationOpenedJsCallback", "onNotificationRemovedJsCallback"}) {
            // Null listeners make PlushManagerHolder store events again, as in a new app.
            setStatic(PlushManagerHolder.class, name, null);
        }
        setStatic(DatabaseHelper.class, "instance", null);
        // The registration lists collect across tests, so they are emptied for the exact counts
        // checked below.
        for (List<?> registrations : List.of(MiPushRegister.registrations, HuaWeiRegister.registrations,
                GcmRegister.registrations, OppoRegister.registrations, MeizuRegister.registrations,
                VivoRegister.registrations)) {
            registrations.clear();
        }
        // params go into the aliPush feature element unescaped, so they must already be valid XML.
        String config = "<widget><feature name='aliPush'>" + params + "</feature></widget>";
        return new ExampleHost().start(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * setAccessible opens private fields, and the null receiver works because only static fields
     * are set.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Joins a line's callbacks with newlines, so comparing with one expected string also checks
     * that just one callback came.
     */
    static String call(ExampleHost host, String line) throws Exception {
        return String.join("\n", host.run(line));
    }

    /**
     * A finished call: delete=true, status true and the response text.
     */
    private static String ok(String method, String response) {
        return "aliPush." + method + " ret={\"status\":true,\"response\":\"" + response + "\"} err=null delete=true";
    }

    /**
     * code goes in raw, so callers add quotes for a string code: "\"2001\"" yields "2001" while
     * "-1" yields the number -1, as the module sends each.
     */
    private static String refused(String method, String code, String message) {
        return "aliPush." + method + " ret={\"status\":false} err={\"errorCode\":" + code + ",\"errorMessage\":\""
                + message + "\"} delete=true";
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ExampleHost registered() throws Exception {
        ExampleHost host = start(KEYS);
        call(host, "aliPush.isRegister {}");
        return host;
    }

    @Test
    public void appStartMakesTheChannelFromParamsAndRegistersVendorsWithKeys() throws Exception {
        // Channel 9 with its texts and flags, plus keys for each Register; the two sender and app
        // id pairs both go to GcmRegister, recorded in this order.
        start(KEYS + "<param name='channelId' value='9'/><param name='channelName' value='News'/>"
                + "<param name='channelDes' value='Daily'/><param name='enableLights' value='yes'/>"
                + "<param name='enableVibration' value='true'/>"
                + "<param name='XmAppID' value='xi'/><param name='XmAppKey' value='xk'/>"
                + "<param name='sendId' value='gs'/><param name='applicationId' value='ga'/>"
                + "<param name='fcmSendId' value='fs'/><param name='fcmAppId' value='fa'/>"
                + "<param name='OppoAppKey' value='ok'/><param name='OppoAppSecret' value='os'/>"
                + "<param name='MeizuAppId' value='mi'/><param name='MeizuAppKey' value='mk'/>");
        NotificationChannel channel = notifications().getNotificationChannel("9");
        assertEquals("News", channel.getName());
        assertEquals("Daily", channel.getDescription());
        // enableLights "yes" is not taken as true, while enableVibration "true" is.
        assertFalse(channel.shouldShowLights());
        assertTrue(channel.shouldVibrate());
        assertEquals(List.of("xi:xk"), MiPushRegister.registrations);
        assertEquals(List.of("gs:ga", "fs:fa"), GcmRegister.registrations);
        assertEquals(List.of("ok:os"), OppoRegister.registrations);
        assertEquals(List.of("mi:mk"), MeizuRegister.registrations);
        // These two record one registration each with no params of their own.
        assertEquals(1, HuaWeiRegister.registrations.size());
        assertEquals(1, VivoRegister.registrations.size());
    }

    @Test
    public void appStartDefaultsAndKeylessInit() throws Exception {
        // XmAppID without XmAppKey: MiPushRegister records nothing, and with no channel params
        // channel 1 gets the default name.
        ExampleHost host = start("<param name='XmAppID' value='only-the-id'/>");
        assertEquals("LiaoChengLiao", notifications().getNotificationChannel("1").getName());
        assertEquals(Collections.emptyList(), MiPushRegister.registrations);
        assertEquals(1, HuaWeiRegister.registrations.size());
        assertEquals(1, VivoRegister.registrations.size());
        // Neither app key is set, yet isRegister reports success.
        assertEquals("aliPush.isRegister ret={\"status\":true} err=null delete=true", call(host, "aliPush.isRegister {}"));
    }

    @Test
    public void registerFailsWhenOnlyOneKeyIsGiven() throws Exception {
        ExampleHost host = start("<param name='AppKey_Android' value='key'/>");
        // A key without its secret: isRegister fails with the string code 1012.
        assertEquals("aliPush.isRegister ret={\"status\":false} err={\"errorCode\":\"1012\",\"errorMessage\":\"appSecret配置错误\"} delete=true",
                call(host, "aliPush.isRegister {}"));
    }

    @Test
    public void registerGivesTheDeviceId() throws Exception {
        ExampleHost host = start(KEYS);
        // Before isRegister there is no device id: status false, no err, and other calls are
        // refused with code "-2".
        assertEquals("aliPush.getDeviceId ret={\"status\":false} err=null delete=true", call(host, "aliPush.getDeviceId {}"));
        assertEquals(refused("addAlias", "\"-2\"", "初始化未完成"), call(host, "aliPush.addAlias {\"alias\":\"a\"}"));
        call(host, "aliPush.isRegister {}");
        // After registering, the device id is 32 lowercase hex digits, and onAppStart succeeds.
        assertTrue(call(host, "aliPush.getDeviceId {}").matches(".*\"DeviceId\":\"[0-9a-f]{32}\".*"));
        assertEquals("aliPush.onAppStart ret={\"status\":true} err=null delete=true", call(host, "aliPush.onAppStart {}"));
    }

    @Test
    public void tagsPerTarget() throws Exception {
        ExampleHost host = registered();
        // Spaces split the tag text into several tags, answered comma-joined; removing vip leaves
        // beta, which listTags with no params reads back from the same target 1 list.
        assertEquals(ok("addTag", "vip,beta"), call(host, "aliPush.addTag {\"tag\":\"vip beta\",\"target\":1}"));
        assertEquals(ok("removeTag", "beta"), call(host, "aliPush.removeTag {\"tag\":\"vip\",\"target\":1}"));
        assertEquals(ok("listTags", "beta"), call(host, "aliPush.listTags {}"));
        // With an alias instead of a target the tags go to a separate list, so the answer is only
        // fans.
        assertEquals(ok("addTag", "fans"), call(host, "aliPush.addTag {\"tag\":\"fans\",\"alias\":\"zhang\"}"));
        // Target 2 is refused with string code 3001 until an account is bound, then accepted.
        assertEquals(refused("addTag", "\"3001\"", "acount参数输入错误"), call(host, "aliPush.addTag {\"tag\":\"gold\",\"target\":2}"));
        call(host, "aliPush.bindAccount {\"account\":\"u1\"}");
        assertEquals(ok("addTag", "gold"), call(host, "aliPush.addTag {\"tag\":\"gold\",\"target\":2}"));
    }

    @Test
    public void tagChecks() throws Exception {
        ExampleHost host = registered();
        // With a tag but neither target nor alias, the call is refused with numeric -1.
        assertEquals(refused("addTag", "-1", "别名不能为空"), call(host, "aliPush.addTag {\"tag\":\"vip\"}"));
        assertEquals(refused("removeTag", "-1", "别名不能为空"), call(host, "aliPush.removeTag {\"tag\":\"vip\"}"));
        // A target but no tag: numeric -1 with another message, for either target.
        assertEquals(refused("addTag", "-1", "标签不能为空"), call(host, "aliPush.addTag {\"target\":1}"));
        assertEquals(refused("removeTag", "-1", "标签不能为空"), call(host, "aliPush.removeTag {\"target\":2}"));
        // An alias but no tag gives the string code 2001 instead.
        assertEquals(refused("addTag", "\"2001\"", "标签输入为空"), call(host, "aliPush.addTag {\"alias\":\"zhang\"}"));
    }

    @Test
    public void aliases() throws Exception {
        ExampleHost host = registered();
        // An empty alias is refused like a missing one.
        assertEquals(refused("addAlias", "-1", "别名不能为空"), call(host, "aliPush.addAlias {\"alias\":\"\"}"));
        call(host, "aliPush.addAlias {\"alias\":\"zhang\"}");
        // Aliases build up, and each answer lists all of them in add order.
        assertEquals(ok("addAlias", "zhang,li"), call(host, "aliPush.addAlias {\"alias\":\"li\"}"));
        assertEquals(ok("removeAlias", "li"), call(host, "aliPush.removeAlias {\"alias\":\"zhang\"}"));
        assertEquals(ok("listAliases", "li"), call(host, "aliPush.listAliases {}"));
        // removeAlias without an alias still succeeds, with an empty answer.
        assertEquals(ok("removeAlias", ""), call(host, "aliPush.removeAlias {}"));
    }

    @Test
    public void soundFilePathForms() throws Exception {
        ExampleHost host = registered();
        assertEquals(refused("setNotificationSoundFilePath", "-1", "声音文件不能为空"),
                call(host, "aliPush.setNotificationSoundFilePath {}"));
        call(host, "aliPush.setNotificationSoundFilePath {\"filePath\":\"widget://res/notify.wav\"}");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notify.wav");
        assertArrayEquals(RuntimeEnvironment.getApplication().getAssets().open("widget/res/notify.wav").readAllBytes(),
                Files.readAllBytes(cached.toPath()));
        assertEquals("/sdcard/ring.mp3", soundOfNextNotification(host, "file:///sdcard/ring.mp3"));
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir() + "/ring.mp3",
                soundOfNextNotification(host, "fs://ring.mp3"));
    }

    /**
     * Sets the sound, posts one notification on channel 1 and reads its sound path; the message id
     * sendNotification returns is used as the posted notification's id.
     */
    private static String soundOfNextNotification(ExampleHost host, String filePath) throws Exception {
        call(host, "aliPush.setNotificationSoundFilePath {\"filePath\":\"" + filePath + "\"}");
        String messageId = PushServer.sendNotification("1", "t", "s", Collections.emptyMap());
        return shadowOf(notifications()).getNotification(Integer.parseInt(messageId)).sound.getPath();
    }

    @Test
    public void accountAndPhoneNumber() throws Exception {
        ExampleHost host = registered();
        assertEquals(refused("bindAccount", "-1", "账号名称不能为空"), call(host, "aliPush.bindAccount {}"));
        assertEquals(ok("bindAccount", "u1"), call(host, "aliPush.bindAccount {\"account\":\"u1\"}"));
        // unbindAccount answers with the account it unbound.
        assertEquals(ok("unbindAccount", "u1"), call(host, "aliPush.unbindAccount {}"));
        assertEquals(refused("bindPhoneNumber", "-1", "电话号码不能为空"), call(host, "aliPush.bindPhoneNumber {}"));
        // The phone number calls answer with fixed texts, not the number.
        assertEquals(ok("bindPhoneNumber", "绑定电话号码成功"), call(host, "aliPush.bindPhoneNumber {\"phoneNumber\":\"138\"}"));
        assertEquals(ok("unbindPhoneNumber", "解绑电话号码成功"), call(host, "aliPush.unbindPhoneNumber {}"));
    }

    @Test
    public void doNotDisturb() throws Exception {
        ExampleHost host = registered();
        // startMinute is left out and taken as 0; the answer is zero padded HH:MM-HH:MM, so 22, 0,
        // 7 and 30 give 22:00-07:30.
        assertEquals(ok("setDoNotDisturb", "22:00-07:30"),
                call(host, "aliPush.setDoNotDisturb {\"startHour\":22,\"endHour\":7,\"endMinute\":30}"));
        // Only endMinute 60 is given and the call is refused with "-1" as a string, unlike the
        // numeric -1 of the empty-field checks.
        assertEquals(refused("setDoNotDisturb", "\"-1\"", "错误的参数"), call(host, "aliPush.setDoNotDisturb {\"endMinute\":60}"));
        assertEquals("aliPush.closeDoNotDisturbMode ret={\"status\":true} err=null delete=true",
                call(host, "aliPush.closeDoNotDisturbMode {}"));
    }

    @Test
    public void clearNotificationsCancelsThePostedOnes() throws Exception {
        ExampleHost host = registered();
        // Posted straight through PushServer so that one notification is active before clearing.
        PushServer.sendNotification("1", "a", "b", Collections.emptyMap());
        assertEquals(1, notifications().getActiveNotifications().length);
        assertEquals("aliPush.clearNotifications ret={\"status\":true} err=null delete=true",
                call(host, "aliPush.clearNotifications {}"));
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void pushChannelOnAndOff() throws Exception {
        ExampleHost host = registered();
        // Each channel call answers with the resulting state, on or off.
        assertEquals(ok("turnOffPushChannel", "off"), call(host, "aliPush.turnOffPushChannel {}"));
        assertEquals(ok("checkPushChannelStatus", "off"), call(host, "aliPush.checkPushChannelStatus {}"));
        assertEquals(ok("turnOnPushChannel", "on"), call(host, "aliPush.turnOnPushChannel {}"));
    }

    @Test
    public void customNotificationIdAndRemindType() throws Exception {
        ExampleHost host = registered();
        // The notificationId passed is not echoed: the answers number the calls 1 and 2, and
        // remindType 9 and -1 are both accepted.
        assertEquals("aliPush.setAdvCusNotif ret={\"status\":true,\"notificationId\":1} err=null delete=true",
                call(host, "aliPush.setAdvCusNotif {\"notificationId\":101,\"remindType\":9}"));
        assertEquals("aliPush.setAdvCusNotif ret={\"status\":true,\"notificationId\":2} err=null delete=true",
                call(host, "aliPush.setAdvCusNotif {\"remindType\":-1}"));
        // syncBadgeNum needs no params.
        assertEquals("aliPush.syncBadgeNum ret={\"status\":true} err=null delete=true", call(host, "aliPush.syncBadgeNum {}"));
    }
}
