// Stand-in for the JPush SDK's JPushInterface: no push connection is made; init and settings are
// only recorded. Messages reach the app as broadcasts of ACTION_MESSAGE_RECEIVED carrying the
// message text in EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static Context appContext;
    private static boolean linkMergeEnabled = true;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setLinkMergeEnable(Context context, boolean enable) {
        linkMergeEnabled = enable;
    }
}
