// Stand-in for the game runtime launcher's web view (org.egret.*), which no registry serves: a plain WebView.
package org.egret.launcher.egretwebview;

import android.content.Context;
import android.webkit.WebView;

public class EgretWebView extends WebView {
    public EgretWebView(Context context) {
        super(context);
    }
}
