/*
 * Turns a game message into an Android Message: cmd goes into the bundle as msg, and an optional
 * integer time is copied when present.
 */
package com.obtadex.ballsort.util;

import android.os.Bundle;
import android.os.Message;

import com.obtadex.ballsort.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalInterfaceUtil {
    //解析egret消息 {"cmd":"..."}，交给CommonUtil.handler处理
    public static void parse(JSONObject json, MainActivity context) throws JSONException {
        Bundle data = new Bundle();
        data.putString("msg", json.getString("cmd"));
        if (json.has("time")) {
            data.putInt("time", json.getInt("time"));
        }
        Message msg = Message.obtain();
        msg.setData(data);
        // CommonUtil.handler must already be set, since it is used here without a check.
        CommonUtil.handler.sendMessage(msg);
    }
}
