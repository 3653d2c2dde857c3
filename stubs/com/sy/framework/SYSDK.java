// Stand-in for the channel SDK's entry point (com.sy.framework), which no registry serves: the channel's
// sign-in and billing services are not rebuilt.
package com.sy.framework;

import android.app.Activity;
import android.util.Log;

import com.sy.framework.platform.SYSDKPlatform;

import java.util.Map;

public class SYSDK {
    private static final SYSDK instance = new SYSDK();

    public static SYSDK getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        Log.i("SYSDK", "setDebug:" + debug);
    }

    public void init(Activity activity, Map<String, String> appInfo) {
        SYSDKPlatform.getInstance().onInit(appInfo);
    }

    public void release() {
        SYSDKPlatform.getInstance().setListener(null);
    }
}
