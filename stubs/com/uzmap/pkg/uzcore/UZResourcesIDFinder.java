// Stand-in for the APICloud engine's resource id lookup: 0 when the app has no such resource.
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZResourcesIDFinder {

    public static int getResRawID(String name) {
        UZApplication app = UZApplication.instance();
        return app.getResources().getIdentifier(name, "raw", app.getPackageName());
    }
}
