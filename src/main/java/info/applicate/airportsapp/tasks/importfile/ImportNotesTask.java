/*
 * Bulk-inserts imported notes through the notes content provider in the background, optionally
 * wiping existing notes first. doInBackground turns each note into ContentValues, resets the notes
 * order of affected airports when wiping, and picks the provider URI that selects the wipe
 * behaviour. onPostExecute then saves notes through DataManager and notifies the listener.
 */
package info.applicate.airportsapp.tasks.importfile;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.interfaces.BackUpListener;
import info.applicate.airportsapp.models.Note;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImportNotesTask extends AsyncTask<ArrayList<Note>, Void, Void> {

    private final WeakReference<Context> contextRef;
    private final WeakReference<BackUpListener> mBackUpListenerRef;

    /**
     * When true, the insert goes to the wipe-insert URI and each imported note's airport gets its
     * notes order reset.
     */
    private boolean wipeExisting = false;

    public ImportNotesTask(Context context, boolean wipe, BackUpListener listener) {
        this.contextRef = new WeakReference<Context>(context);
        this.mBackUpListenerRef = new WeakReference<>(listener);
        wipeExisting = wipe;
    }

    @Override
    protected Void doInBackground(ArrayList<Note>... params) {

        ArrayList<Note> finalNotes = params[0];

        ContentValues[] cvs = new ContentValues[finalNotes.size()];
        for (int i = 0; i < finalNotes.size(); i++) {
            cvs[i] = finalNotes.get(i).getContentValues();
        }

        if (wipeExisting) {
            // reset the custom notes order of each imported note's airport to an empty array
            for (Note note : finalNotes) {
                // An airport with several imported notes is reset once per note; the repeated
                // calls write the same empty list.
                if (contextRef.get() != null) AirportsUserSettings.setNotesOrder(contextRef.get(), new ArrayList<String>(), String.valueOf(note.airportId));
            }
        }

        // Wiping is selected by the URI alone, the wipe-insert URI with a "wipe" segment versus
        // the plain all-notes URI, so what gets deleted is decided by the provider.
        Uri uri = (wipeExisting)?Uri.withAppendedPath(NotesDbProvider.CONTENT_URI_WIPE_INSERT, "wipe"):NotesDbProvider.CONTENT_URI_ALL;

        // If the context is gone nothing is inserted, yet onPostExecute still saves and notifies.
        if (contextRef.get() != null && contextRef.get().getContentResolver() != null) contextRef.get().getContentResolver().bulkInsert(uri, cvs);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        DataManager.getInstance().saveNotes();
        if (this.mBackUpListenerRef.get()!=null) this.mBackUpListenerRef.get().onNotesBackUpFinished();
    }

}
