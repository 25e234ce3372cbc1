package com.gq.np.yzfy.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gq.np.yzfy.android.utils.HttpRequestThread;

/** Test helper: lets every running HttpRequestThread finish, then runs what it posted to the main thread. */
public final class Requests {

    public static void finish() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HttpRequestThread) {
                // Each join is capped at a minute. The idle below still runs if a thread has not
                // ended.
                thread.join(60000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
