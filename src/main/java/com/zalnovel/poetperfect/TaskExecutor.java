/*
 * Starts an AsyncTask. On API 11 and later it runs on the shared thread pool, so several tasks can
 * run in parallel; older versions use plain execute.
 */
package com.zalnovel.poetperfect;

import android.os.AsyncTask;
import android.os.Build;

public class TaskExecutor {

    public static <P,
            T extends AsyncTask<P, ?, ?>> void execute(T task) {
        executeWithParams(task, null);
    }

    public static <P,
            T extends AsyncTask<P, ?, ?>> void executeWithParams(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
