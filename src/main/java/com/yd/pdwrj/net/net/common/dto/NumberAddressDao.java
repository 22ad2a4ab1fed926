package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.base.MyApplication;
import com.yd.pdwrj.bean.NumberAddressBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Local lookup of a phone number's home area in the number-segment table shipped as
 * assets/number_segments.csv (columns prefix7,province,city,areaCode,type; one header line).
 * No network is used, so it may run on the main thread.
 */
public class NumberAddressDao {
    private static final String TABLE = "number_segments.csv";

    /**
     * Matches the first 7 digits of phoneNumber. Never null: an unknown number, or one shorter
     * than 7 digits, gives a bean whose fields are all "". packageName is not needed for the
     * asset table and is ignored.
     */
    public static NumberAddressBean getLocation(String phoneNumber, String packageName) {
        String number = phoneNumber == null ? "" : phoneNumber.trim();
        if (number.length() >= 7) {
            String prefix = number.substring(0, 7);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(MyApplication.appContext.getAssets().open(TABLE), "UTF-8"))) {
                // The first line is the header.
                String line = reader.readLine();
                while ((line = reader.readLine()) != null) {
                    String[] columns = line.split(",", -1);
                    if (columns.length >= 5 && columns[0].trim().equals(prefix)) {
                        return new NumberAddressBean(columns[1].trim(), columns[2].trim(), columns[3].trim(), columns[4].trim());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new NumberAddressBean("", "", "", "");
    }
}
