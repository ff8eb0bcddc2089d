package com.zentetro.netsafe.core.util;

import android.os.Looper;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * Background and main-thread work. getInstance() and getDeferredManager() are the same jdeferred
 * manager: when(Runnable) runs in the background and its callbacks come back on the main thread.
 */
public final class AsyncRunner {

    private static AndroidDeferredManager manager;

    private AsyncRunner() {
    }

    public static synchronized AndroidDeferredManager getInstance() {
        if (manager == null) {
            manager = new AndroidDeferredManager();
        }
        return manager;
    }

    public static AndroidDeferredManager getDeferredManager() {
        return getInstance();
    }

    /** Posts the runnable to the main thread. */
    public static void execute(Runnable runnable) {
        MainHandler.get().post(runnable);
    }

    /** Runs at once when already on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            execute(runnable);
        }
    }

    /** Thread.sleep without the checked exception; an interrupt is kept on the thread. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
