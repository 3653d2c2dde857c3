/*
 * Launches MainActivity under Robolectric from the package's launch intent and checks how it wires
 * the web view, the launcher's progress steps, the page-to-native bridge, lifecycle forwarding and
 * the SDK's reports. Before each test, launch swaps SYSDKPlatform's private listener for a wrapper
 * that records each funcId and map and then passes the call on, so MainActivity still reacts. SDK
 * results and page replies are posted to the main looper, so most tests trigger a call and idle
 * the looper before checking anything. They then read the outcome from ShadowLog tags, from the
 * web view's shadow, or from SYSDKPlatform fields through reflection.
 */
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
    /**
     * The exact order of steps that one runtime load plus start logs under the NativeLauncher tag.
     * Tests compare against it with equals, so a missing, extra or repeated step fails them.
     */
    private static final List<String> PROGRESS = List.of("requestingRuntime", "loadingRuntime", "loadingGame", "gameStarted");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * funcIds and maps are parallel: entry i of each belongs to the same report. Only the wrapper
     * installed in launch fills them.
     */
    private final List<Integer> funcIds = new ArrayList<>();
    private final List<Map<String, String>> maps = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.seltetro.yzz.aiqu");
        // Checks that the manifest's launcher entry really is MainActivity, so the tests start the
        // app the way the home screen would.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives create, start and resume, so the SDK init and the runtime load both happen
        // before the wrapper below is installed.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Record the SDK's reports on their way to the listener that MainActivity registered.
        SYSDKListener registered = (SYSDKListener) sdk("listener").get(SYSDKPlatform.getInstance());
        // callBack reads listener only when its posted runnable runs, so any result still queued
        // at this point also passes through the wrapper.
        sdk("listener").set(SYSDKPlatform.getInstance(), (SYSDKListener) (funcId, map) -> {
            funcIds.add(funcId);
            maps.add(map);
            // Forwarding keeps MainActivity's own handling in place; the wrapper only observes.
            registered.onCallBack(funcId, map);
        });
    }

    @Test
    public void start() {
        FrameLayout rootLayout = activity.findViewById(R.id.rootLayout);
        // initViews adds the web view at index 0 of rootLayout, ahead of any other child.
        assertTrue(rootLayout.getChildAt(0) instanceof EgretWebView);
        assertSame(rootLayout.getChildAt(0), activity.webview);
        assertSame(activity.extraGo, shadowOf(activity.webview).getJavascriptInterface("extraGo"));
        assertEquals(PROGRESS, logs("NativeLauncher"));
        // The page that startRuntime loads contains the word game.
        assertTrue(shadowOf(activity.webview).getLastLoadDataWithBaseURL().data.contains("game"));
        // get() throws if no init line was logged, which fails the test without a clear message.
        String init = logs("FUNS:").stream().filter(line -> line.startsWith("msg:初始化成功")).findFirst().get();
        // The init log line contains the app-info map's key=value text, so each pair below must
        // reach the SDK unchanged.
        for (String appInfo : new String[] {"name=元尊传", "shortName=yzz", "direction=0"}) {
            assertTrue(init, init.contains(appInfo));
        }
    }

    @Test
    public void retryLoadsTheRuntimeAgainAfterOneSecond() {
        // Clearing the log means only the steps of the retry are counted.
        ShadowLog.clear();
        activity.progressCallback.onCallback("retryRequestingRuntime", 0);
        // At 999 ms nothing has run yet. One more millisecond reaches 1000 and the whole sequence
        // runs, which pins the delay to exactly one second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(List.of(), logs("NativeLauncher"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(PROGRESS, logs("NativeLauncher"));
    }

    @Test
    public void pageCallsNative() throws Exception {
        Object bridge = shadowOf(activity.webview).getJavascriptInterface("egretLauncher");
        // The bridge's class is private, so setAccessible is needed before invoke even though the
        // method itself is public.
        Method call = bridge.getClass().getMethod("callExternalInterface", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "callNative", "hello native");
        // The reply to the page is posted with webView.post, so it only loads after the looper
        // idles.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("hello native"), logs("Egret Launcher"));
        // The message is quoted with JSONObject.quote inside the callJS call.
        assertEquals("javascript:callJS(\"message from native\")", shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void lifecycleIsHandedOnToThePlugin() {
        ShadowLog.clear();
        controller.pause().stop();
        shadowOf(getMainLooper()).idle();
        // Stopping must tell the page to close its sound, with state "0".
        assertEquals("{\"state\":\"0\",\"type\":\"closeSound\"}", pageResult());
        controller.restart().start().resume().newIntent(new Intent()).saveInstanceState(new Bundle())
                .windowFocusChanged(true).configurationChange(new Configuration());
        // ActivityController has no step for activity results or back presses, so these are called
        // directly.
        activity.onActivityResult(1, 2, null);
        activity.onBackPressed();
        controller.destroy();
        // Events are joined and checked with contains, so their order is not tested.
        // "onActivityResult:1,2" follows the plugin's "requestCode,resultCode" log format.
        String log = String.join("|", logs("SPluginWrapper"));
        for (String event : new String[] {"onPause", "onStop", "onRestart", "onResume", "onNewIntent", "onSaveInstanceState",
                "onWindowFocusChanged:true", "onConfigurationChanged", "onActivityResult:1,2", "onBackPressed", "onDestroy"}) {
            assertTrue(event, log.contains(event));
        }
    }

    @Test
    public void signInHandsTheAccountToThePage() throws Exception {
        JSONObject first = login();
        // doLogin keeps one userId but makes a new token on every call, so the uid must match and
        // the token must differ.
        JSONObject second = login();
        assertEquals("0", second.getString("state"));
        assertEquals("loginResult", second.getString("type"));
        // Index 1 is the second login, because the init report was already delivered during setup
        // and never recorded.
        assertEquals(maps.get(1).get("userId"), second.getString("uid"));
        assertEquals(maps.get(1).get("token"), second.getString("token"));
        assertEquals(maps.get(1).get("platformId"), second.getString("pf"));
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertNotEquals(first.getString("token"), second.getString("token"));
        report(4, null);
        // A failed sign-in with a null map still logs, and shows result:null.
        assertTrue(logs("FUNS:").contains("msg:登录失败\t result:null"));
    }

    @Test
    public void roleReportAndLevelUpReachTheSdk() throws Exception {
        extraGo().setRoleInfo("v0", "v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8");
        String[] keys = {"roleId", "roleName", "zoneId", "zoneName", "partyName", "roleLevel", "roleVipLevel", "balance", "isNewRole"};
        // The nine values must land under these keys in parameter order: v0 as roleId, through v8
        // as isNewRole.
        Map<?, ?> roleInfo = (Map<?, ?>) sdk("roleInfo").get(SYSDKPlatform.getInstance());
        assertEquals(keys.length, roleInfo.size());
        for (int i = 0; i < keys.length; i++) {
            assertEquals("v" + i, roleInfo.get(keys[i]));
        }
        extraGo().onRoleLevelUpgrade(13);
        // The int 13 is boxed, so it equals the Integer read back from the field.
        assertEquals(13, sdk("roleLevel").get(SYSDKPlatform.getInstance()));
    }

    @Test
    public void paymentIsUnpaidUnlessBillingPays() throws Exception {
        pay();
        // paid starts false, so doPay answers with 8 and never 7.
        assertEquals(List.of(8), funcIds);
        String[] keys = {"productId", "productName", "productDesc", "productPrice", "productType", "coinName", "coinRate", "extendInfo",
                "roleId", "roleName", "zoneId", "zoneName", "partyName", "roleLevel", "roleVipLevel", "balance"};
        // There are 16 named keys from the 16 arguments, plus productCount, which is always "1",
        // giving 17 entries.
        assertEquals(17, maps.get(0).size());
        assertEquals("1", maps.get(0).get("productCount"));
        for (int i = 0; i < keys.length; i++) {
            assertEquals("v" + i, maps.get(0).get(keys[i]));
        }
        assertTrue(logs("FUNS:").stream().anyMatch(line -> line.startsWith("msg:支付失败")));
        sdk("paid").set(SYSDKPlatform.getInstance(), true);
        try {
            pay();
        } finally {
            // SYSDKPlatform is a single shared instance, so paid is reset even when the pay call
            // fails; otherwise it would leak into later tests.
            sdk("paid").set(SYSDKPlatform.getInstance(), false);
        }
        assertEquals(List.of(8, 7), funcIds);
        assertTrue(logs("FUNS:").stream().anyMatch(line -> line.startsWith("msg:支付成功")));
    }

    @Test
    public void exitAsksBeforeTheProcessEnds() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A press with repeat count 1 is a held key, and it must not open the exit dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1));
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = exitDialog(AlertDialog.BUTTON_NEGATIVE);
        // The negative button only closes the dialog; the process stays alive.
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // HOME opens the same exit dialog as BACK.
        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        exitDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Confirming exit releases the SDK, and release clears the listener.
        assertNull(sdk("listener").get(SYSDKPlatform.getInstance()));
    }

    @Test
    public void platformExitKillsTheProcess() throws Exception {
        // Report 9 kills the process on its own, with no dialog.
        report(9, null);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void signOutReloadsAFreshPage() throws Exception {
        // Report 5 clears history and the disk cache, then reloads the page exactly once.
        report(5, null);
        assertTrue(shadowOf(activity.webview).wasClearHistoryCalled());
        assertTrue(shadowOf(activity.webview).didClearCacheIncludeDiskFiles());
        assertEquals(1, shadowOf(activity.webview).getReloadInvocations());
    }

    @Test
    public void otherReportsAreLogged() throws Exception {
        // Map.of with one entry prints as {code=2}, and that text appears in the log line.
        report(2, Map.of("code", "2"));
        report(6, Map.of("code", "6"));
        report(13, Map.of("code", "13"));
        report(14, null);
        List<String> log = logs("FUNS:");
        assertTrue(log.contains("msg:初始化失败\t result:{code=2}"));
        assertTrue(log.contains("msg:帐号切换失败\t result:{code=6}"));
        assertTrue(log.contains("msg:防成谜查询成功\t result:{code=13}"));
        assertTrue(log.contains("msg:防成谜查询失败\t result:null"));
    }

    private MainActivity.FunsContact extraGo() {
        // Fetches the object registered as the page's extraGo interface, so each call goes through
        // the same object the page would use.
        return (MainActivity.FunsContact) shadowOf(activity.webview).getJavascriptInterface("extraGo");
    }

    private JSONObject login() throws Exception {
        // doLogin posts its result, so the page only receives it after the looper idles.
        extraGo().game_login();
        shadowOf(getMainLooper()).idle();
        return new JSONObject(pageResult());
    }

    /** The string that the last script run in the web view handed to the page's callResults. */
    private String pageResult() {
        // Expects a URL of the form javascript:callResults ("..."), where the argument is a JSON
        // string literal.
        String url = shadowOf(activity.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:callResults (") && url.endsWith(")"));
        try {
            // nextValue decodes the literal. For example, ("{\"state\":\"0\"}") gives
            // {"state":"0"}. A value that is not a string fails the cast, which the catch turns
            // into an AssertionError.
            return (String) new JSONTokener(url.substring("javascript:callResults (".length(), url.length() - 1)).nextValue();
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    private void pay() {
        // Sixteen values v0 to v15 fill pay's parameters in order, which the key check in the
        // payment test relies on.
        extraGo().pay("v0", "v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8", "v9", "v10", "v11", "v12", "v13", "v14", "v15");
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog exitDialog(int button) {
        // The first idle lets the dialog appear; the idle after the click lets the click's posted
        // work run.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    /** Delivers a report from the SDK's own side to the listener that MainActivity registered. */
    private void report(int funcId, Map<String, String> map) throws Exception {
        ((SYSDKListener) sdk("listener").get(SYSDKPlatform.getInstance())).onCallBack(funcId, map);
    }

    /**
     * getDeclaredField finds only fields declared on SYSDKPlatform itself, including private ones.
     * Renaming one of them breaks every test that reads or writes it.
     */
    private static Field sdk(String name) throws NoSuchFieldException {
        Field field = SYSDKPlatform.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Returns messages in the order they were logged. They build up from the start of the test
     * unless ShadowLog.clear runs first.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
