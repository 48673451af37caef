package com.valvotia.android.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Where asynchronous requests run: a shared pool of daemon threads.
 */
final class Dispatchers {
    private Dispatchers() {}

    static final Executor EXECUTOR = newExecutor();

    private static ExecutorService newExecutor() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "valvotia-request");
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
