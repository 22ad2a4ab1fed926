package com.yd.pdwrj.jpush;

import android.content.Context;

/**
 * Push on/off for the account: a logout stops push delivery and the next login (init) resumes
 * it. JPushManager reads the flag before handling a message.
 */
public class JPushInitializer {
    /** False from start-up; true between a logout and the next login. */
    private static volatile boolean pushStopped = false;

    /**
     * Called after every successful login; repeated calls just keep push on.
     */
    public static void init(Context context) {
        pushStopped = false;
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        pushStopped = !loggedIn;
    }

    static boolean isPushStopped() {
        return pushStopped;
    }
}
