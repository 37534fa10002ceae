// Stand-in for the APICloud engine's call context: the params of one JS call, and its callback,
// which hands each result to the caller that made the call.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {

    /** The JS side's callback(ret, err); delete false keeps it open for more calls. */
    public interface Callback {
        void on(JSONObject ret, JSONObject err, boolean delete);
    }

    private final UZWebView webView;
    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(UZWebView webView, JSONObject params, Callback callback) {
        this.webView = webView;
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name, "");
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public String makeRealPath(String path) {
        return UZModule.realPath(webView.getContext(), path);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.on(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.on(ret, err, delete);
    }
}
