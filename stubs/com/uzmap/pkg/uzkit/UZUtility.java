// Stand-in for the APICloud engine's utilities: opens an asset, file:// or plain path.
package com.uzmap.pkg.uzkit;

import com.uzmap.pkg.uzapp.UZApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    private static final String ASSET = "file:///android_asset/";

    /** Returns null when nothing can be opened at the path. */
    public static InputStream guessInputStream(String path) {
        try {
            if (path.startsWith(ASSET)) {
                return UZApplication.instance().getAssets().open(path.substring(ASSET.length()));
            }
            File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
