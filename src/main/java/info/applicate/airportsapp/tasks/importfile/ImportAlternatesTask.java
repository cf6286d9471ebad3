/*
 * Replaces every cached alternate with an imported set on a background thread, then persists and
 * reports completion. doInBackground empties the cache and writes each SparseArray entry under its
 * int key turned into a string. onPostExecute then runs on the UI thread, calls DataManager's
 * saveAlternates and notifies the listener. Context and listener are held weakly, so a finished
 * screen is not kept alive by the task.
 */
package info.applicate.airportsapp.tasks.importfile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import info.applicate.airportsapp.cache.AlternatesCache;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.interfaces.BackUpListener;

import java.lang.ref.WeakReference;

public class ImportAlternatesTask extends AsyncTask<SparseArray<String>, Void, Void> {

    protected final WeakReference<Context> contextRef;
    protected final WeakReference<BackUpListener> mBackUpListenerRef;


    public ImportAlternatesTask(Context context, BackUpListener listener) {
        contextRef = new WeakReference<>(context);
        mBackUpListenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Void doInBackground(SparseArray<String>... params) {
        SparseArray<String> data = params[0];

        // Clearing comes before the loop, so an empty array leaves the cache empty.
        AlternatesCache.removeAll(contextRef.get());

        for (int i = 0; i < data.size(); i++) {
            int key = data.keyAt(i);
            // The context is re-checked for each entry because it can be collected mid-loop;
            // entries after that point are simply not written.
            if (contextRef.get() != null) {
                AlternatesCache.setCachedAlternates(contextRef.get(), String.valueOf(key), data.get(key));
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        DataManager.getInstance().saveAlternates();
        if (mBackUpListenerRef != null && this.mBackUpListenerRef.get() != null) this.mBackUpListenerRef.get().onAlternatesBackUpFinished();
    }
}
