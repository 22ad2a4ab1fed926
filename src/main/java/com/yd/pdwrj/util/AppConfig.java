package com.yd.pdwrj.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.yd.pdwrj.base.MyApplication;

/**
 * Reads the app's own manifest: the <meta-data> entries, label and version. It uses the
 * application context, so it works once MyApplication.onCreate has run.
 */
public class AppConfig {

    /**
     * The value of the manifest <meta-data> named key as text, or "" when it is absent.
     * Numeric values come back in their String form.
     */
    public static String getString(String key) {
        try {
            PackageManager pm = MyApplication.appContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(MyApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    // The application label from the manifest
    public static String getAppName() {
        PackageManager pm = MyApplication.appContext.getPackageManager();
        return MyApplication.appContext.getApplicationInfo().loadLabel(pm).toString();
    }

    /**
     * The installed package's info, or null if the package manager does not know it.
     */
    public static PackageInfo getPackageInfo() {
        try {
            PackageManager pm = MyApplication.appContext.getPackageManager();
            return pm.getPackageInfo(MyApplication.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }
}
