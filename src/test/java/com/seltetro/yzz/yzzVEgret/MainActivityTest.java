package com.seltetro.yzz.yzzVEgret;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.seltetro.yzz.aiqu.R;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.egret.launcher.egretwebview.EgretWebView;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final List<String> PROGRESS = List.of("requestingRuntime", "loadingRuntime", "loadingGame", "gameStarted");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final List<Integer> funcIds = new ArrayList<>();
    private final List<Map<String, String>> maps = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.seltetro.yzz.aiqu");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Record the SDK's reports on their way to the listener that MainActivity registered.
        SYSDKListener registered = (SYSDKListener) sdk("listener").get(SYSDKPlatform.getInstance());
        sdk("listener").set(SYSDKPlatform.getInstance(), (SYSDKListener) (funcId, map) -> {
            funcIds.add(funcId);
            maps.add(map);
            registered.onCallBack(funcId, map);
        });
    }

    @Test
    public void start() {
        FrameLayout rootLayout = activity.findViewById(R.id.rootLayout);
        assertTrue(rootLayout.getChildAt(0) instanceof EgretWebView);
        assertSame(rootLayout.getChildAt(0), activity.webview);
        assertSame(activity.extraGo, shadowOf(activity.webview).getJavascriptInterface("extraGo"));
        assertEquals(PROGRESS, logs("NativeLauncher"));
        assertTrue(shadowOf(activity.webview).getLastLoadDataWithBaseURL().data.contains("game"));
        String init = logs("FUNS:").stream().filter(line -> line.startsWith("msg:初始化成功")).findFirst().get();
        for (String appInfo : new String[] {"name=元尊传", "shortName=yzz", "direction=0"}) {
            assertTrue(init, init.contains(appInfo));
        }
    }

    private static Field sdk(String name) throws NoSuchFieldException {
        Field field = SYSDKPlatform.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
