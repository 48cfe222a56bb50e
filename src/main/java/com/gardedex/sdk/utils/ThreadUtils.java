package com.gardedex.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background pool for database work and show requests. It has a single thread, so work
 * runs in the order it was posted: rows inserted after a fetch are there for a later show.
 */
public class ThreadUtils {
    private static final ExecutorService sWorkThreadPool = Executors.newSingleThreadExecutor();

    public static void postOnWorkThreadPool(Runnable runnable) {
        sWorkThreadPool.execute(runnable);
    }
}
