/*
 * Forces the app database to be reloaded off the UI thread, using the context passed to execute.
 * Back on the UI thread, it records DatabaseHelper.dbVersion as the current database number and
 * starts LaunchActivity with the constructor's context.
 */
package info.applicate.airportsapp.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import info.applicate.airportsapp.activities.LaunchActivity;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.db.DatabaseHelper;

public class UpdateDatabaseTask extends AsyncTask<Context, Void, Void> {

    Context context;

    public UpdateDatabaseTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        DatabaseHelper.forceDatabaseReload(params[0]);
        return null;

    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // The version is saved only after the reload has returned.
        AirportsUserSettings.setDatabaseNumber(context, DatabaseHelper.dbVersion);
        Intent intent = new Intent(context, LaunchActivity.class);
        context.startActivity(intent);
    }
}
