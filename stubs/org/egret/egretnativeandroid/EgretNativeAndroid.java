// Stand-in for the Egret engine runtime, which is not served. It runs no game: it logs the game URL,
// the messages sent to the game and the life cycle, and callNative() plays the game's side.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    /**
     * These settings are kept but read by nothing in this stub.
     */
    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * Always returns true with an empty FrameLayout.
     */
    public boolean initialize(String gameUrl) {
        Log.i(TAG, "load game: " + gameUrl);
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
        Log.i(TAG, "external interface set: " + name);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to game " + name + ": " + message);
    }

    /** The game's side: hands a message to the interface registered under that name. */
    public void callNative(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback != null) {
            callback.callback(message);
        }
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }
}
