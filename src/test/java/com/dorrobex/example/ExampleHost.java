/*
 * start must come before run: it creates the one UZWebView that every module shares, fills
 * moduleClasses from module.json and calls the listed delegates. run then creates each module on
 * first use and keeps it, so state such as added listeners lasts across the lines of one host.
 * Callbacks from any thread append to printed, and each run returns only the lines added since it
 * began.
 */
package com.dorrobex.example;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.sdk.android.push.PushServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start: does the APICloud engine's part, under Robolectric, for the example and the tests.
 * The app starts with its manifest's Application; start() reads module.json and the app's
 * config.xml and calls each delegate's onApplicationCreate; run() runs one line of a calls file:
 * "module.method {json params}" calls jsmethod_method of that module (created once, on one
 * UZWebView), and "pushServer.method {json}" sends an event through the push server's stand-in
 * (sendMessage, sendNotification, openNotification, removeNotification). Each callback is printed
 * as "module.method ret=... err=... delete=...". Run: mvn test -Dtest=ExampleHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Module name to class name from module.json; run looks a module's class up here the first
     * time its name is called.
     */
    private final Map<String, String> moduleClasses = new HashMap<String, String>();
    private final Map<String, UZModule> modules = new HashMap<String, UZModule>();
    /**
     * Copy-on-write, since callbacks may add lines from other threads while run polls the size.
     */
    private final List<String> printed = new CopyOnWriteArrayList<String>();
    private UZWebView webView;

    @Test
    public void example() throws Exception {
        // The path is relative, so this test runs from the project root.
        start(new FileInputStream("example/config.xml"));
        for (NotificationChannel channel : ((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()) {
            System.out.println("started; notification channel " + channel.getId() + " " + channel.getName());
        }
        // The calls file defaults to example/calls.txt; blank lines and lines beginning with # are
        // skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                for (String callback : run(line)) {
                    System.out.println(callback);
                }
            }
        }
    }

    public ExampleHost start(InputStream configXml) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        webView = new UZWebView(app);
        AppInfo appInfo = new AppInfo(configXml);
        // module.json is read from the classpath root; each entry has a name and a class and may
        // name a delegate.
        JSONArray list = new JSONObject(new String(getClass().getResourceAsStream("/module.json").readAllBytes(),
                StandardCharsets.UTF_8)).getJSONArray("modules");
        for (int i = 0; i < list.length(); i++) {
            JSONObject module = list.getJSONObject(i);
            moduleClasses.put(module.getString("name"), module.getString("class"));
            // Delegates are made with their no-arg constructors and called in list order, before
            // any module call.
            if (module.has("delegate")) {
                ((ApplicationDelegate) Class.forName(module.getString("delegate")).getDeclaredConstructor().newInstance())
                        .onApplicationCreate(app, appInfo);
            }
        }
        // Returned for chaining, as in new ExampleHost().start(...).
        return this;
    }

    /**
     * Runs one line and returns what it printed. A module call waits for callbacks from other
     * threads until one ends the call (delete=true), or none came for two seconds.
     */
    public List<String> run(String line) throws Exception {
        // Where this line's output begins in printed.
        int from = printed.size();
        // Split at the first space only, so the JSON may hold spaces; a line with no params gets
        // {}.
        String[] call = line.trim().split(" ", 2);
        final String name = call[0];
        JSONObject params = new JSONObject(call.length > 1 ? call[1] : "{}");
        if (name.startsWith("pushServer.")) {
            // The push stand-in delivers on this thread, before it returns.
            printed.add(name + " -> " + pushServer(name.substring("pushServer.".length()), params));
            // The slice holds the events printed during the push and then the server's "->" line,
            // last because it is added after pushServer returns.
            return new ArrayList<String>(printed.subList(from, printed.size()));
        }
        // The module name is the text before the first dot; the rest after that dot names the
        // jsmethod_ method.
        String moduleName = name.substring(0, name.indexOf('.'));
        if (!modules.containsKey(moduleName)) {
            // An unknown module name has no class here, so the call throws.
            modules.put(moduleName, (UZModule) Class.forName(moduleClasses.get(moduleName))
                    .getConstructor(UZWebView.class).newInstance(webView));
        }
        UZModule module = modules.get(moduleName);
        // Each callback the module makes adds one line naming this call, with ret, err and delete
        // as given.
        module.getClass().getMethod("jsmethod_" + name.substring(name.indexOf('.') + 1), UZModuleContext.class)
                .invoke(module, new UZModuleContext(webView, params,
                        (ret, err, delete) -> printed.add(name + " ret=" + ret + " err=" + err + " delete=" + delete)));
        // The two-second window restarts with each new line, so a call that reports progress often
        // can take longer in total; polling every 50 ms, only the newest line is checked for
        // delete=true.
        long last = System.currentTimeMillis();
        for (int seen = from; System.currentTimeMillis() - last < 2000; Thread.sleep(50)) {
            if (printed.size() > seen) {
                seen = printed.size();
                last = System.currentTimeMillis();
                if (printed.get(seen - 1).endsWith("delete=true")) {
                    break;
                }
            }
        }
        return new ArrayList<String>(printed.subList(from, printed.size()));
    }

    /**
     * Maps a push line to the matching PushServer call; missing strings become empty through
     * optString, and a notification's channel defaults to 1.
     */
    private static Object pushServer(String method, JSONObject params) throws Exception {
        switch (method) {
            case "sendMessage":
                return PushServer.sendMessage(params.optString("title"), params.optString("content"));
            case "sendNotification":
                Map<String, String> extraMap = new HashMap<String, String>();
                // An absent or non-object extraMap leaves the map empty.
                JSONObject extras = params.optJSONObject("extraMap");
                for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    extraMap.put(key, extras.getString(key));
                }
                return PushServer.sendNotification(params.optString("channelId", "1"), params.optString("title"),
                        params.optString("summary"), extraMap);
            case "openNotification":
                return PushServer.openNotification(params.optString("messageId"));
            case "removeNotification":
                return PushServer.removeNotification(params.optString("messageId"));
            default:
                // An unknown push method throws out of run.
                throw new IllegalArgumentException("no push server call " + method);
        }
    }
}
