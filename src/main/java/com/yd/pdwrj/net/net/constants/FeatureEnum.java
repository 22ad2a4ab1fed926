package com.yd.pdwrj.net.net.constants;

/**
 * Paid features an account can hold.
 */
public enum FeatureEnum {
    LOCATION
}
