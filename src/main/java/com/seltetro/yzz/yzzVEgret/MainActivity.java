/*
 * Hosts an Egret game inside a native launcher activity and connects it to the SYSDK platform for
 * login, payment, role reporting and exit. onCreate builds the views, registers FunsContact on the
 * game webview, starts loading the runtime with a progress callback, and listens for numbered SDK
 * results. Page script calls FunsContact methods, which forward to SYSDKPlatform. Results travel
 * back through javaCallJs, which invokes callResults in the page. Each lifecycle callback first
 * runs the superclass method, then forwards the same event to SPluginWrapper.
 */
package com.seltetro.yzz.yzzVEgret;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.seltetro.yzz.aiqu.R;
import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NativeActivity {
    /**
     * Passed to loadRuntime both on the first load and on every retry, so both calls always use
     * the same token.
     */
    private final String token = "YOUR_EGRET_RUNTIME_TOKEN";
    private final boolean showFPS = false;
    private FrameLayout rootLayout = null;
    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread building the activity; the runtime retries are posted here.
     */
    private  Handler handler = new Handler();
    public EgretWebView webview;
    /**
     * The object exposed to page script as "extraGo"; it must exist before initView registers it.
     */
    public FunsContact extraGo ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootLayout);
        launcher.initViews(rootLayout);
        setExternalInterfaces();
        SYSDK.getInstance().setDebug(false);
        Map<String, String> appInfo = new HashMap<String, String>();
        appInfo.put("name", "元尊传");
        appInfo.put("shortName", "yzz");
        appInfo.put("direction", "0");
        SYSDK.getInstance().init(this, appInfo);
        extraGo = new FunsContact();
        // The cast throws ClassCastException if child 0 is not an EgretWebView. It must run before
        // initView, which would otherwise dereference a null webview.
        webview = (EgretWebView) rootLayout.getChildAt(0);
        initView();
        initData();
        launcher.closeLoadingViewAutomatically = 1;
        launcher.clearGameCache = 0;
        launcher.logLevel = 0;
        // Assigned before the loadRuntime call below; only two stages act here, and the rest are
        // no-ops.
        progressCallback = new NativeCallback() {
            @Override
            public void onCallback(String type, int progress) {
                switch (type) {
                    case  "requestingRuntime":
                        break;
                    case  "loadingRuntime":
                        break;
                    case  "retryRequestingRuntime":
                        // On a retry request, loadRuntime runs again after 1000 ms, and each
                        // further retry request schedules another attempt.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.launcher.loadRuntime(MainActivity.this.token);
                            }
                        }, 1000);
                        break;
                    case  "loadRuntimeFailed":
                        break;
                    case  "loadingGame":
                        // When the game starts loading, the runtime is started with false as its
                        // only argument.
                        MainActivity.this.launcher.startRuntime(false);
                        break;
                    case  "gameStarted":
                        break;
                    default:
                        break;
                }
            }
        };
         launcher.loadRuntime(this.token);
        // funcId selects a message and any action. A code with no case, such as 11 or 12, leaves
        // msg null and is only logged.
        SYSDKPlatform.getInstance().setListener(new SYSDKListener() {
            public void onCallBack(int funcId, Map<String, String> map) {
                String msg = null;
                Log.i("FUNS:", funcId + ":" + (map != null ? map.toString() : null));
                switch (funcId) {
                    case 1:
                        msg = "初始化成功";
                        break;
                    case 2:
                        msg = "初始化失败";
                        break;
                    case 3:
                        msg = "登录成功";
                        // For a successful login, sends the page a payload like
                        // {"state":"0","type":"loginResult","uid":…,"token":…,"pf":…}. A missing
                        // map entry yields null, and org.json put with a null value leaves that
                        // key out.
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("state", "0");
                            jsonObj.put("type", "loginResult");
                            jsonObj.put("uid",map.get("userId"));
                            jsonObj.put("token",map.get("token"));
                            jsonObj.put("pf",map.get("platformId"));
                            MainActivity.this.javaCallJs(jsonObj);
                        }catch (JSONException e){e.printStackTrace();}
                        break;
                    case 4:
                        msg = "登录失败";
                        break;
                    case 5:
                        msg = "账号注销成功";
                        // On logout, clears history and cache and then reloads, so the page starts
                        // again from its first load.
                        if (webview!=null){
                            webview.clearHistory();
                            webview.clearCache(true);
                            webview.reload();
                        }
                        break;
                    case 6:
                        msg = "帐号切换失败";
                        break;
                    case 7:
                        msg = "支付成功";
                        showMSGDialog(msg);
                        break;
                    case 8:
                        msg = "支付失败";
                        break;
                    case 9:
                        msg = "第三方平台退出";
                        showMSGDialog(msg);
                        // Ends the process right after logging; the SDK is not released on this
                        // path.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    case 10:
                        msg = "游戏退出";
                        showMSGDialog(msg);
                        // Unlike code 9, code 10 asks the user first. The process ends only if
                        // they confirm.
                        dialog_Exit(MainActivity.this);
                        break;
                    case 13:
                        msg = "防成谜查询成功";
                        showMSGDialog(msg);
                        break;
                    case 14:
                        msg = "防成谜查询失败";
                        break;
                }
                Log.i("FUNS:", "msg:" + msg + "\t result:" + ((map != null) ? map.toString() : null));
            }
        });
    }
    private void initView() {
        webview.addJavascriptInterface(extraGo, "extraGo");
    }

    private void initData() {

    }

    /**
     * Confirming calls release on the SDK and then kills the process; cancelling only closes the
     * dialog.
     */
    public void dialog_Exit(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定要退出游戏吗?");
        builder.setTitle("提示");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SYSDK.getInstance().release();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * data is turned into text with String.valueOf, so a JSONObject arrives as its JSON text.
     */
    private void javaCallJs(final Object data){
        // Posting to the webview runs loadUrl on its UI thread. Callers include SDK callbacks and
        // onStop, which may not be on that thread. For example, {"state":"0","type":"openSound"}
        // becomes callResults ("{\"state\":\"0\",\"type\":\"openSound\"}"), so the page receives a
        // string to parse.
        webview.post(new Runnable() {
            @Override
            public void run() {
                // pass the payload as a properly escaped JS string literal
                webview.loadUrl("javascript:callResults (" + JSONObject.quote(String.valueOf(data)) + ")");
            }
        });
    }
    private void setExternalInterfaces() {
        //to receive external interface call from js
        launcher.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            // Handles "callNative" from the page by logging the message and replying through the
            // launcher's "callJS" interface with a fixed string.
            public void callback(String message) {
                Log.d("Egret Launcher", message);
                // call the js function
                launcher.callExternalInterface("callJS","message from native");
            }
        });
    }
    //执行音乐
    private void openSound(){
        // Sends the page {"state":"0","type":"openSound"} through javaCallJs; it is the
        // counterpart of the payload built in onStop.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("state", "0");
            jsonObj.put("type", "openSound");
            javaCallJs(jsonObj);
        }catch (JSONException e){e.printStackTrace();}
    }

    @Override
    protected void onPause() {
        super.onPause();
        SPluginWrapper.onPause();
        Log.i("FUNS:", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SPluginWrapper.onResume();
        Log.i("FUNS:", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SPluginWrapper.onStop();
        Log.i("FUNS:", "onStop");
        // Each time the activity stops, tells the page {"state":"0","type":"closeSound"}.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("state", "0");
            jsonObj.put("type", "closeSound");
            javaCallJs(jsonObj);
        }catch (JSONException e){e.printStackTrace();}
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SPluginWrapper.onRestart();
        Log.i("FUNS:", "onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPluginWrapper.onDestroy();
        Log.i("FUNS:", "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SPluginWrapper.onNewIntent(intent);
        Log.i("FUNS:", "onNewIntent");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SPluginWrapper.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SPluginWrapper.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Only the first press of back or home is handled; auto-repeat events, with a repeat count
        // above 0, do not call doExit again.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && (e.getRepeatCount() == 0)) {
            SYSDKPlatform.getInstance().doExit();
        }
        // Returns false for every key, so the event is always reported as not handled.
        return false;
    }
    /**
     * Only logs the message; no dialog is shown.
     */
    private void showMSGDialog(String msg) {
        Log.i("FUNS:", "showMSGDialog Msg:" + msg);
    }

    /**
     * Its methods are called from page script, which under WebView runs them on a background
     * thread rather than the UI thread. Each method copies its arguments into a string map or
     * value and hands it to SYSDKPlatform.
     */
    class FunsContact {
        @JavascriptInterface
        public void game_login() {
            SYSDKPlatform.getInstance().doLogin();
            Log.i("FUNS:","game_login:");
        }

        @JavascriptInterface
        public void setRoleInfo(String roleId, String roleName, String zoneId, String zoneName, String partyName,
                                String roleLevel, String roleVipLevel, String balance, String isNewRole) {
            // Arguments are stored unchanged, so a null from script becomes a null value under its
            // key.
            Map<String, String> roleInfo = new HashMap();
            roleInfo.put("roleId", roleId);
            roleInfo.put("roleName", roleName);
            roleInfo.put("zoneId", zoneId);
            roleInfo.put("zoneName", zoneName);
            roleInfo.put("partyName", partyName);
            roleInfo.put("roleLevel", roleLevel);
            roleInfo.put("roleVipLevel", roleVipLevel);
            roleInfo.put("balance", balance);
            roleInfo.put("isNewRole", isNewRole);
            SYSDKPlatform.getInstance().setRoleInfo(roleInfo);
            Log.i("FUNS:","setRoleInfo:"+roleInfo.toString());
        }

        @JavascriptInterface
        public void pay(String productId, String productName, String productDesc, String productPrice, String productType,
                        String coinName, String coinRate, String extendInfo, String roleId, String roleName,
                        String zoneId, String zoneName, String partyName, String roleLevel, String roleVipLevel, String balance) {
            Map<String, String> payInfo = new HashMap();
            payInfo.put("productId", productId);
            payInfo.put("productName", productName);
            payInfo.put("productDesc", productDesc);
            payInfo.put("productPrice", productPrice);
            // The count is always "1", whatever the page sends. The other fields map one-to-one to
            // arguments of the same name.
            payInfo.put("productCount", "1");
            payInfo.put("productType", productType);
            payInfo.put("coinName", coinName);
            payInfo.put("coinRate", coinRate);
            payInfo.put("extendInfo", extendInfo);
            payInfo.put("roleId", roleId);
            payInfo.put("roleName", roleName);
            payInfo.put("zoneId", zoneId);
            payInfo.put("zoneName", zoneName);
            payInfo.put("partyName", partyName);
            payInfo.put("roleLevel", roleLevel);
            payInfo.put("roleVipLevel", roleVipLevel);
            payInfo.put("balance", balance);
            Log.i("FUNS:", "pay:" + payInfo.toString());
            SYSDKPlatform.getInstance().doPay(payInfo);
        }

        /**
         * A script number is converted to this int parameter before being forwarded to the SDK.
         */
        @JavascriptInterface
        public void onRoleLevelUpgrade(int roleLevel) {
            SYSDKPlatform.getInstance().onRoleLevelUpgrade(roleLevel);
            Log.i("FUNS:","onRoleLevelUpgrade:"+roleLevel);
        }
    }
}
