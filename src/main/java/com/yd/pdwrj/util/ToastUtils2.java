package com.yd.pdwrj.util;

import com.yd.pdwrj.base.MyApplication;

/**
 * A toast without a Context at hand: it uses the application context. Call it on the main
 * thread.
 */
public class ToastUtils2 {

    public static void show(String text) {
        ToastUtils.show(MyApplication.appContext, text);
    }
}
