/*
 * Holds the process-wide context and a static list of live activities, which BaseActivity fills in
 * onCreate and empties in onDestroy. attachBaseContext installs MultiDex before onCreate sets
 * appContext and prepares shared preferences and the cache. initSdks is a separate public step
 * that sets up HTTP, crash reporting, analytics, push and maps.
 */
package com.yd.pdwrj.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.SharePreferenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    public static Context appContext;
    /**
     * Plain ArrayList with no locking; addActivity and removeActivity are called from activity
     * lifecycle methods, which run on the main thread.
     */
    private static List<Activity> activities = new ArrayList();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * A failing HttpUtils is printed and does not stop the other SDKs; JPush gets the application
     * context, with auth granted before init and auto-wakeup and link merging turned off after it.
     */
    public static void initSdks(Context context) {
        try {
            HttpUtils.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        initUmeng(context);
        JCollectionAuth.setAuth(context.getApplicationContext(), true);
        JPushInterface.init(context.getApplicationContext());
        JCollectionAuth.enableAutoWakeup(context.getApplicationContext(), false);
        JPushInterface.setLinkMergeEnable(context.getApplicationContext(), false);
        initBaiduMap(context);
    }

    /**
     * A failed first initialize is printed and tried once more; a second failure propagates to the
     * caller.
     */
    public static void initBaiduMap(Context context) {
        try {
            SDKInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
            SDKInitializer.initialize(context);
        }

        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    private static void initUmeng(Context context) {
        String umengChannel = AppConfig.getString("APP_MARKET");

        // Market 360 becomes channel c360; any other value, null included, passes through
        // unchanged.
        umengChannel = "360".equals(umengChannel) ? "c360" : umengChannel;
        UMConfigure.init(context, AppConfig.getString("UMENG_APPKEY"), umengChannel, 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
        this.disableFinalizerWatchdog();
    }

    // Stops the FinalizerWatchdogDaemon through reflection on OPPO devices
    public void disableFinalizerWatchdog() {
        // Upper-casing lets any letter case of OPPO match; every reflection failure is caught as
        // Throwable and printed.
        if ("OPPO".equals(Build.MANUFACTURER.toUpperCase())) {
            Class<?> clazz = null;

            try {
                clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                method.setAccessible(true);
                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                // stop is declared on the superclass, and INSTANCE is static, hence get(null).
                method.invoke(field.get(null));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        SharePreferenceUtils.initSharePreference(this);
        CacheUtils.init(this);
    }

}
