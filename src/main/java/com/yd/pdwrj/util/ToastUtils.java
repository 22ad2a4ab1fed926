package com.yd.pdwrj.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.yd.pdwrj.base.MyApplication;

/**
 * Short toasts; null or empty text shows nothing.
 */
public class ToastUtils {

    /** A toast without a Context at hand: it uses the application context. Call it on the main thread. */
    public static void show(String text) {
        show(MyApplication.appContext, text);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }
}
