// Stand-in for the JPush SDK's JPushInterface: no push connection is made; init and settings do
// nothing. Messages reach the app as broadcasts of ACTION_MESSAGE_RECEIVED carrying the
// message text in EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void init(Context context) {
    }

    public static void setLinkMergeEnable(Context context, boolean enable) {
    }
}
