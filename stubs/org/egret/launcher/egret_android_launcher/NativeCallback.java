// Stand-in for the game runtime launcher's progress callback (org.egret.*), which no registry serves.
package org.egret.launcher.egret_android_launcher;

public interface NativeCallback {
    void onCallback(String type, int progress);
}
