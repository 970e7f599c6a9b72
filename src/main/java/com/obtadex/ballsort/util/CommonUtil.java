/*
 * Holds the Handler that parsed game messages are sent to, and reports the default locale's
 * language code.
 */
package com.obtadex.ballsort.util;

import android.os.Handler;

import java.util.Locale;

public class CommonUtil {
    //接收egret消息的handler，由MainActivity设置
    public static Handler handler;

    //获取系统默认语言
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
