/*
 * Covers the first and second start of the app, the disclaimer leading into Dropbox setup, and
 * whether values set on the settings screen are the ones AirportsUserSettings returns.
 */
package info.applicate.airportsapp.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.MainActivity;
import info.applicate.airportsapp.activities.SetUpDropBoxActivity;
import info.applicate.airportsapp.activities.SettingsActivity;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.db.DatabaseHelper;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartInstallsTheDatabaseAndShowsTheHomeTabsAndTheDisclaimer() {
        Activity main = App.start();
        assertTrue(main instanceof MainActivity);
        // A stored database number equal to DatabaseHelper.dbVersion shows that the database was
        // installed on the first start.
        assertEquals(DatabaseHelper.dbVersion, AirportsUserSettings.getDatabaseNumber(main));
        String screen = App.screen(main);
        // The first-run disclaimer text is looked for together with the three home tab titles.
        for (int text : new int[]{R.string.title_favorites_two, R.string.title_volmet_two, R.string.title_notes,
                R.string.alert_first_run_content}) {
            assertTrue(screen, screen.contains(main.getString(text)));
        }
        // The VOLMET tab reads the installed database.
        assertTrue(screen, screen.contains("Frankfurt VOLMET"));
    }

    @Test
    public void acceptingTheDisclaimerOpensTheDropboxSetupOnce() {
        Activity main = App.start();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the disclaimer should go straight to the Dropbox setup and store the
        // agreement.
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.follow() instanceof SetUpDropBoxActivity);
        assertTrue(AirportsUserSettings.agreesWithDisclaimer(main));

        // A second start must not show the disclaimer again.
        Activity again = App.start();
        assertTrue(again instanceof MainActivity);
        assertTrue(!App.screen(again).contains(main.getString(R.string.alert_first_run_content)));
    }

    @Test
    public void settingsChangedOnTheScreenAreWhatTheAppReads() {
        Activity main = App.start();
        ((HandlePageRequestListener) main).handlePageRequest(3, null, false);
        PreferenceActivity settings = (PreferenceActivity) App.follow();
        assertTrue(settings instanceof SettingsActivity);
        ((ListPreference) settings.findPreference(AirportsUserSettings.KEY_PREFS_UNITS_WIND)).setValue("2");
        ((ListPreference) settings.findPreference(AirportsUserSettings.KEY_PREFS_SOURCES_NOTAM)).setValue(AirportsUserSettings.PREF_NOTAM_URL_FAA);
        ((EditTextPreference) settings.findPreference(AirportsUserSettings.KEY_PREFS_NEAREST_RUNWAY)).setText("3000");
        // Wind unit value 2 reads back as kilometres per hour, and the runway length typed as text
        // reads back as the number 3000.
        assertEquals(AirportsUserSettings.PREF_WIND_KPH, AirportsUserSettings.getWindUnit(main));
        assertEquals(AirportsUserSettings.PREF_NOTAM_URL_FAA, AirportsUserSettings.getNOTAMSource(main));
        assertEquals(3000, AirportsUserSettings.getMinimumRunwayLength(main));
    }
}
