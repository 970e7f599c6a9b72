// Stand-in for the Egret engine runtime, which is not served: only what MainActivity uses.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
