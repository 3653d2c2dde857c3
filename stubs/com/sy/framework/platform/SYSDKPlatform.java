// Stand-in for the channel SDK's platform (com.sy.framework.platform), which no registry serves: the
// channel's sign-in and billing services are not rebuilt. Sign-in answers with a guest account, billing
// always answers unpaid, and every result reaches the listener on the main thread.
package com.sy.framework.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sy.framework.SYSDKListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SYSDKPlatform {
    private static final String TAG = "SYSDKPlatform";
    private static final SYSDKPlatform instance = new SYSDKPlatform();
    private SYSDKListener listener;
    private String userId;
    private Map<String, String> roleInfo;
    private int roleLevel;
    // No billing service stands behind this stand-in, so no payment is ever paid.
    private boolean paid;

    public static SYSDKPlatform getInstance() {
        return instance;
    }

    public void setListener(SYSDKListener listener) {
        this.listener = listener;
    }

    public void onInit(Map<String, String> appInfo) {
        callBack(1, new HashMap<>(appInfo));
    }

    public void doLogin() {
        if (userId == null) {
            userId = "guest-" + UUID.randomUUID();
        }
        Map<String, String> result = new HashMap<>();
        result.put("userId", userId);
        result.put("token", UUID.randomUUID().toString());
        result.put("platformId", "guest");
        callBack(3, result);
    }

    public void setRoleInfo(Map<String, String> roleInfo) {
        this.roleInfo = roleInfo;
        Log.i(TAG, "setRoleInfo:" + roleInfo);
    }

    public void onRoleLevelUpgrade(int roleLevel) {
        this.roleLevel = roleLevel;
        Log.i(TAG, "onRoleLevelUpgrade:" + roleLevel);
    }

    public void doPay(Map<String, String> payInfo) {
        callBack(paid ? 7 : 8, new HashMap<>(payInfo));
    }

    public void doExit() {
        callBack(10, null);
    }

    private void callBack(final int funcId, final Map<String, String> map) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCallBack(funcId, map);
                }
            }
        });
    }
}
