package com.yd.pdwrj.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yd.pdwrj.activity.LoginActivity;
import com.yd.pdwrj.net.net.CacheUtils;

/**
 * Runs an action only for a logged-in user; otherwise the login screen opens instead and the
 * action is dropped.
 */
public class LoginGuard {

    public static void checkLogin(Context context, Runnable action) {
        if (CacheUtils.isLogin()) {
            action.run();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
