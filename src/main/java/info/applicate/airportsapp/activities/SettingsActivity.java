package info.applicate.airportsapp.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import info.applicate.airportsapp.R;

/**
 * The user preferences that AirportsUserSettings reads, under their pref_key_* keys.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
