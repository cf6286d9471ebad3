package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.db.DatabaseHelper;
import info.applicate.airportsapp.tasks.InstallDatabaseTask;
import info.applicate.airportsapp.tasks.UpdateDatabaseTask;

/**
 * The start: installs or updates the airport database, whose tasks come back here, then opens the
 * main screen.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int databaseNumber = AirportsUserSettings.getDatabaseNumber(this);
        if (databaseNumber == 0) {
            new InstallDatabaseTask(this).execute(this);
        } else if (databaseNumber < DatabaseHelper.dbVersion) {
            new UpdateDatabaseTask(this).execute(this);
        } else {
            DataManager.getInstance().initialize(getApplicationContext(),
                    getResources().getBoolean(R.bool.is_tablet), AirportsUserSettings.isOverlayVisible(this));
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
