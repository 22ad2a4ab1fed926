/*
 * Keeps the logged-in LoginVO, its token and the saved user name and password in one
 * SharedPreferences file. The LoginVO is also cached in memory. init must run before any other
 * method, since every method reads preferences. setLoginData and exitLogin write through to
 * preferences and reset the cache, while getLoginData reloads it lazily. isLogin and canUse derive
 * login and feature access from the stored token and the cached account.
 */
package com.yd.pdwrj.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.yd.pdwrj.net.net.common.vo.LoginVO;
import com.yd.pdwrj.net.net.common.vo.UserFeatureVO;
import com.yd.pdwrj.net.net.constants.FeatureEnum;

import java.util.Date;

/**
 * The logged-in account (LoginVO with its token) and the saved user name and password,
 * kept in SharedPreferences.
 */
public class CacheUtils {
    private static final String PREFS_NAME = "cache_utils";
    private static final String KEY_LOGIN_DATA = "login_data";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";

    /**
     * Both fields are guarded by the class lock, except where isLogin and canUse reach them
     * through synchronized getters.
     */
    private static SharedPreferences preferences;
    private static LoginVO loginData;

    public static synchronized void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Clearing the cache makes the next getLoginData read from the new preferences.
        loginData = null;
    }

    public static synchronized void setLoginData(LoginVO data) {
        loginData = data;
        // The token is stored under its own key, so isLogin never parses the JSON. A null token is
        // stored as "", which reads as logged out.
        preferences.edit()
                .putString(KEY_LOGIN_DATA, HttpUtils.GSON.toJson(data))
                .putString(KEY_TOKEN, data.getToken() == null ? "" : data.getToken())
                .apply();
    }

    // Never null: an empty LoginVO when logged out
    public static synchronized LoginVO getLoginData() {
        // Loaded once from JSON and cached. A missing or null-parsing entry gives an empty
        // LoginVO, so callers never get null.
        if (loginData == null) {
            String json = preferences.getString(KEY_LOGIN_DATA, null);
            LoginVO data = json == null ? null : HttpUtils.GSON.fromJson(json, LoginVO.class);
            loginData = data == null ? new LoginVO() : data;
        }
        return loginData;
    }

    public static synchronized String getToken() {
        return preferences.getString(KEY_TOKEN, "");
    }

    /**
     * Logged in means a non-empty stored token, regardless of the cached LoginVO.
     */
    public static boolean isLogin() {
        return !getToken().isEmpty();
    }

    public static synchronized void saveUserPassword(String userName, String password) {
        preferences.edit()
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    public static synchronized UserPassword getUserPassword() {
        return new UserPassword(preferences.getString(KEY_USER_NAME, ""), preferences.getString(KEY_PASSWORD, ""));
    }

    /**
     * Drops the account and the saved password, so the next start does not log in again.
     * The user name stays for the login form.
     */
    public static synchronized void exitLogin() {
        // Setting the cache to null, together with removing the JSON key, makes the next
        // getLoginData return an empty LoginVO.
        loginData = null;
        preferences.edit()
                .remove(KEY_LOGIN_DATA)
                .remove(KEY_TOKEN)
                .remove(KEY_PASSWORD)
                .apply();
    }

    // True when the account holds the feature and it has not expired
    public static boolean canUse(FeatureEnum feature) {
        // Logged out or no feature list means no feature is usable.
        if (!isLogin() || getLoginData().getUserFeatures() == null) {
            return false;
        }
        Date now = new Date();
        for (UserFeatureVO userFeature : getLoginData().getUserFeatures()) {
            if (userFeature != null && userFeature.getFeature() == feature
                    && (userFeature.getExpireTime() == null || userFeature.getExpireTime().after(now))) {
                return true;
            }
        }
        return false;
    }

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            // Null values become "", so callers can compare with "" or call isEmpty without null
            // checks.
            this.userName = userName == null ? "" : userName;
            this.password = password == null ? "" : password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
