// Stand-in for the jiguang SDK's JCollectionAuth: accepts the data-collection consent and the
// auto-wakeup setting; nothing is collected.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    public static void setAuth(Context context, boolean granted) {
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
    }
}
