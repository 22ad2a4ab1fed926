// Stand-in for the Bugly crash-report SDK: the real one uploads to its own servers, which this
// machine can't reach; here initialising does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
