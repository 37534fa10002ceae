// Stand-in for the APICloud engine's core utilities.
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZCoreUtil {

    public static String getAppName() {
        UZApplication app = UZApplication.instance();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }
}
