/*
 * Checks the push event path end to end: push server calls go through MyMessageIntentService and
 * PlushManagerHolder to the addEventListener callbacks, whether the listener was added before the
 * event, after it, or while the push channel is off.
 */
package com.dorrobex.alipush;

import static com.dorrobex.alipush.PushModuleTest.KEYS;
import static com.dorrobex.alipush.PushModuleTest.call;
import static org.junit.Assert.assertEquals;

import com.dorrobex.example.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushEventsTest {

    private ExampleHost host;

    /**
     * A fresh app that has called isRegister, which the module's other calls need first.
     */
    @Before
    public void registered() throws Exception {
        host = PushModuleTest.start(KEYS);
        call(host, "aliPush.isRegister {}");
    }

    /**
     * An event callback ends with delete=false, as its listener stays open.
     */
    private static String event(String json) {
        return "aliPush.addEventListener ret=" + json + " err=null delete=false";
    }

    @Test
    public void eachEventReachesItsListener() throws Exception {
        for (String name : new String[] {"onMessage", "onNotification", "onNotificationOpened", "onNotificationRemoved"}) {
            call(host, "aliPush.addEventListener {\"name\":\"" + name + "\"}");
        }
        // The server's ids: this message gets 1, the notification below 2, and the next one 3.
        assertEquals(List.of(event("{\"messageId\":\"1\",\"title\":\"Hi\",\"content\":\"there\"}"), "pushServer.sendMessage -> 1"),
                host.run("pushServer.sendMessage {\"title\":\"Hi\",\"content\":\"there\"}"));
        // extraMap reaches the listener as JSON text inside a string, so its quotes are escaped.
        String notification = event("{\"title\":\"Sale\",\"summary\":\"now\",\"extraMap\":\"{\\\"page\\\":\\\"shop\\\"}\"}");
        assertEquals(List.of(notification, "pushServer.sendNotification -> 2"), host.run(
                "pushServer.sendNotification {\"title\":\"Sale\",\"summary\":\"now\",\"extraMap\":{\"page\":\"shop\"}}"));
        // Opening notification 2 repeats its arrival fields, so the same expected line serves.
        assertEquals(List.of(notification, "pushServer.openNotification -> true"),
                host.run("pushServer.openNotification {\"messageId\":\"2\"}"));
        // This notification gets id 3, which the remove below names.
        call(host, "pushServer.sendNotification {\"title\":\"Old\",\"summary\":\"gone\"}");
        assertEquals(List.of(event("{\"messageId\":\"3\"}"), "pushServer.removeNotification -> true"),
                host.run("pushServer.removeNotification {\"messageId\":\"3\"}"));
    }

    @Test
    public void eventsWithoutListenerAreStoredAndHandedOverOnceInOrder() throws Exception {
        // No listener yet, so all three events are stored; content is empty because the host's
        // optString gives an empty string for the missing key.
        call(host, "pushServer.sendMessage {\"title\":\"first\"}");
        call(host, "pushServer.sendMessage {\"title\":\"second\"}");
        call(host, "pushServer.sendNotification {\"title\":\"n\"}");
        assertEquals(List.of(event("{\"messageId\":\"1\",\"title\":\"first\",\"content\":\"\"}"),
                event("{\"messageId\":\"2\",\"title\":\"second\",\"content\":\"\"}")),
                host.run("aliPush.addEventListener {\"name\":\"onMessage\"}"));
        // handOver deleted what it sent, so a second add gets nothing.
        assertEquals(List.of(), host.run("aliPush.addEventListener {\"name\":\"onMessage\"}"));
        // The notification was in its own table and outlived the message hand-over; its empty
        // extras are stored as {}.
        assertEquals(List.of(event("{\"title\":\"n\",\"summary\":\"\",\"extraMap\":\"{}\"}")),
                host.run("aliPush.addEventListener {\"name\":\"onNotification\"}"));
    }

    @Test
    public void nothingArrivesWhileTheChannelIsOff() throws Exception {
        call(host, "aliPush.addEventListener {\"name\":\"onMessage\"}");
        call(host, "aliPush.turnOffPushChannel {}");
        // With the channel off the server returns null and the listener gets no event.
        assertEquals(List.of("pushServer.sendMessage -> null"), host.run("pushServer.sendMessage {\"title\":\"lost\"}"));
        call(host, "aliPush.turnOnPushChannel {}");
        // Two lines again: the event and the server's result.
        assertEquals(2, host.run("pushServer.sendMessage {\"title\":\"back\"}").size());
    }
}
