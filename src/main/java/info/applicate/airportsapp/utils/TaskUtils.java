/*
 * Runs an AsyncTask on the shared thread pool from Honeycomb on, so tasks can run in parallel, and
 * falls back to plain execute on older versions.
 */
package info.applicate.airportsapp.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class TaskUtils {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            asyncTask.execute(params);
    }
}
