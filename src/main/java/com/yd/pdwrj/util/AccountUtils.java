package com.yd.pdwrj.util;

import android.content.Context;

import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.constants.FeatureEnum;

/**
 * Checks on user names, passwords and the logged-in account.
 */
public class AccountUtils {

    // A mainland mobile number: 11 digits starting with 13-19
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * True when text holds anything other than ASCII letters and digits.
     */
    public static boolean containsInvalidChars(String text) {
        return text != null && !text.matches("[A-Za-z0-9]*");
    }

    /**
     * Like isPhoneNumber, but shows a toast itself when the number is rejected.
     */
    public static boolean isValidPhone(Context context, String phone) {
        if (isPhoneNumber(phone)) {
            return true;
        }
        ToastUtils.show(context, "请输入正确的手机号码");
        return false;
    }

    // The cached account can use the location feature (paid and not expired)
    public static boolean isVip() {
        return CacheUtils.canUse(FeatureEnum.LOCATION);
    }
}
