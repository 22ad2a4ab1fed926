package com.yd.pdwrj.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's custom-message broadcast and hands the message text to
 * JPushManager.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        JPushManager.getInstance().handleMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
    }
}
