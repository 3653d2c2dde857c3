// Stand-in for the game runtime's native player interface (org.egret.*), which no registry serves.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
