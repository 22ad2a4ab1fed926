package com.yd.pdwrj.bean;

/**
 * Push message: the friend userName asks for help (SOS). Filled by Gson.
 */
public class HelpMeMsg {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
