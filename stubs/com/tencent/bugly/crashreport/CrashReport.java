// Stand-in for the Bugly crash-report SDK: the real one uploads to its own servers, which this
// machine can't reach; here it only records that it was initialised.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }
}
