/*
 * Imports favorite groups in the background, either adding them alongside the stored groups or
 * merging them by name, then bulk-inserts the result through the favorites content provider. The
 * caller must pass two lists: params[0] holds the groups to import and params[1] the groups
 * already stored. After the insert, onPostExecute on the UI thread saves favorites through
 * DataManager and notifies the listener.
 */
package info.applicate.airportsapp.tasks.importfile;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.interfaces.BackUpListener;
import info.applicate.airportsapp.models.FavoriteGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImportFavoritesTask extends AsyncTask<ArrayList<FavoriteGroup>, Void, Void> {

    protected final WeakReference<Context> contextRef;
    protected final WeakReference<BackUpListener> mBackUpListenerRef;
    /**
     * When true, stored groups are cleared and rebuilt from the merged list; when false, imported
     * groups are simply inserted alongside the existing ones.
     */
    private boolean replaceExisting = false;

    public ImportFavoritesTask(Context context, boolean replace, final BackUpListener listener) {
        contextRef = new WeakReference<Context>(context);
        replaceExisting = replace;
        this.mBackUpListenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Void doInBackground(ArrayList<FavoriteGroup>... params) {
        ArrayList<FavoriteGroup> finalGroups = new ArrayList<FavoriteGroup>();
        ArrayList<FavoriteGroup> groupsToInsert = params[0];
        ArrayList<FavoriteGroup> existingGroups = params[1];

        // Append mode puts the imported groups first, followed by every existing group, with no
        // de-duplication, so a name present in both lists appears twice.
        if (! replaceExisting) {
            finalGroups.addAll(groupsToInsert);
            finalGroups.addAll(existingGroups);
        } else {

            // update existing groups

            for (FavoriteGroup insertGroup : groupsToInsert) {
                // find matching existing group
                for (FavoriteGroup existingGroup : existingGroups) {
                    // Example: importing a group named "Europe" when one exists keeps the existing
                    // object with its colour, order and date but takes the imported favorites,
                    // while an unmatched imported group is added as is. Existing groups with no
                    // imported match are not added to finalGroups.
                    if (existingGroup.name.equals(insertGroup.name)) {
                        // don't update modificationDate!
                        existingGroup.setFavorites(insertGroup.getFavorites());
                        insertGroup = existingGroup;
                        break;
                    }
                }
                finalGroups.add(insertGroup);
            }
        }

        // Only replace mode clears the stored groups, so unmatched existing groups are lost in
        // that mode.
        if(contextRef.get() != null && replaceExisting) {
            AirportsUserSettings.clearFavoriteGroups(contextRef.get());
        }

        ContentValues[] cvs = new ContentValues[finalGroups.size()];
        for (int i = 0; i < finalGroups.size(); i++) {
            cvs[i] = finalGroups.get(i).getContentValues();
        }

        if (contextRef.get() != null) {
            contextRef.get().getContentResolver().bulkInsert(FavoriteDbProvider.CONTENT_URI_ALL, cvs);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        DataManager.getInstance().saveFavorites();
        if (mBackUpListenerRef.get()!=null) mBackUpListenerRef.get().onFavoritesBackUpFinished();
    }
}
