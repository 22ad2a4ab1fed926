/*
 * Runs network tasks on one shared cached thread pool. The pool reuses idle threads and creates
 * new ones without limit, so tasks run concurrently and their events may arrive in any order.
 */
package com.yd.pdwrj.net.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background threads for blocking network calls.
 */
public class AppExecutors {
    private static final ExecutorService NETWORK_IO = Executors.newCachedThreadPool();

    public static void runNetworkIO(Runnable runnable) {
        NETWORK_IO.execute(runnable);
    }
}
