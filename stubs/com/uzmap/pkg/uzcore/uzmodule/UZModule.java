// Stand-in for the APICloud engine's module base: a module lives on one UZWebView.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }

    public String makeRealPath(String path) {
        return realPath(context(), path);
    }

    /** widget://x is the app's asset widget/x, fs://x the files dir, cache://x the cache dir. */
    static String realPath(Context context, String path) {
        if (path.startsWith("widget://")) {
            return "file:///android_asset/widget/" + path.substring("widget://".length());
        } else if (path.startsWith("fs://")) {
            return context.getFilesDir() + "/" + path.substring("fs://".length());
        } else if (path.startsWith("cache://")) {
            return context.getCacheDir() + "/" + path.substring("cache://".length());
        }
        return path;
    }
}
