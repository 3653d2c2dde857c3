// Stand-in for the game runtime launcher (org.egret.*), which no registry serves. The runtime, its
// renderer and the game's server are not rebuilt: loading the runtime only reports its progress steps,
// and starting it loads a placeholder page into the web view.
package org.egret.launcher.egret_android_launcher;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class NativeLauncher {
    private static final String TAG = "NativeLauncher";
    private static final String GAME_PAGE = "<html><body>game</body></html>";
    public int closeLoadingViewAutomatically;
    public int clearGameCache;
    public int logLevel;
    private final NativeActivity activity;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private EgretWebView webView;

    NativeLauncher(NativeActivity activity) {
        this.activity = activity;
    }

    public void initViews(FrameLayout rootLayout) {
        webView = new EgretWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches every registered native function through this one interface.
        webView.addJavascriptInterface(new ExternalInterfaces(), "egretLauncher");
        rootLayout.addView(webView, 0);
    }

    public void loadRuntime(String token) {
        report("requestingRuntime", 100);
        report("loadingRuntime", 100);
        report("loadingGame", 100);
    }

    public void startRuntime(boolean showFPS) {
        webView.loadDataWithBaseURL(null, GAME_PAGE, "text/html", "utf-8", null);
        report("gameStarted", 100);
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        externalInterfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(final String name, final String message) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + name + "(" + JSONObject.quote(message) + ")");
            }
        });
    }

    private void report(String type, int progress) {
        Log.d(TAG, type);
        if (activity.progressCallback != null) {
            activity.progressCallback.onCallback(type, progress);
        }
    }

    private class ExternalInterfaces {
        @JavascriptInterface
        public void callExternalInterface(String name, String message) {
            INativePlayer.INativeInterface nativeInterface = externalInterfaces.get(name);
            if (nativeInterface != null) {
                nativeInterface.callback(message);
            }
        }
    }
}
