/*
 * Installs the app database off the UI thread by building a DatabaseHelper from the context passed
 * to execute and opening it for reading. Back on the UI thread, it stores DatabaseHelper.dbVersion
 * as the installed database number and starts LaunchActivity with the constructor's context.
 */
package info.applicate.airportsapp.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import info.applicate.airportsapp.activities.LaunchActivity;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.db.DatabaseHelper;

public class InstallDatabaseTask extends AsyncTask<Context, Void, Void> {

	Context context;

	public InstallDatabaseTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Context... params) {
		DatabaseHelper databaseHelper = new DatabaseHelper(params[0]);
		// Called only for its effect; the returned database is discarded.
		databaseHelper.getReadableDatabase();

		return null;

	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
        AirportsUserSettings.setDatabaseNumber(context, DatabaseHelper.dbVersion);
        Intent intent = new Intent(context, LaunchActivity.class);
        context.startActivity(intent);
	}
}
