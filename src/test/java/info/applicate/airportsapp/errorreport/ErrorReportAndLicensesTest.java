/*
 * Drives the database error report flow on a phone layout and on a tablet layout, then checks the
 * licences screen. The send helper goes from the main screen through airport 1160 to the report
 * form and submits it. The tests judge each outcome by the latest toast and by the contents of
 * reports.txt in App.serverData. A file named refuse placed beside that file is expected to make
 * the send fail. A two-character message is expected to be stopped before anything is written.
 */
package info.applicate.airportsapp.errorreport;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportAndLicensesTest {
    /**
     * Read after each send; its length is also compared before and after a message that is too
     * short.
     */
    private final File reports = new File(App.serverData, "reports.txt");

    /** Opens Frankfurt, taps its report button and sends the message from the form. */
    private Activity send(String message) {
        Activity main = App.start();
        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(1160), false);
        // Page 0 for airport 1160 is expected to lead to the airport screen, whose report button
        // opens the form activity that is fetched next.
        App.follow().findViewById(R.id.report_database_error).performClick();
        Activity form = App.follow();
        ((EditText) form.findViewById(R.id.error_message_edittext)).setText(message);
        form.findViewById(R.id.send_error).performClick();
        // Lets the send finish before returning, so callers can check the toast and the file at
        // once.
        App.idle();
        return form;
    }

    @Test
    public void reportReachesTheServerWithItsFields() throws Exception {
        Activity form = send("Runway 18 is 4000 m long");
        assertEquals(form.getString(R.string.alert_report_db_error_success), ShadowToast.getTextOfLatestToast());
        String stored = new String(Files.readAllBytes(reports.toPath()));
        assertTrue(stored, stored.contains("EDDF") && stored.contains("1160") && stored.contains("Runway 18 is 4000 m long"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletSendsTheReportFromTheAirportMenuAndClosesItsDialog() throws Exception {
        // With the landscape tablet qualifiers the path changes: the report action is a menu item
        // on the airport screen, and the form is a dialog rather than an activity.
        Activity main = App.start();
        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(1160), false);
        Activity detail = App.follow();
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.report_database_error).isVisible());
        shadowOf(detail).clickMenuItem(R.id.report_database_error);
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.error_message_edittext)).setText("Tower frequency is 119.900");
        dialog.findViewById(R.id.send_error).performClick();
        App.idle();
        // The dialog must close itself after a successful send.
        assertFalse(dialog.isShowing());
        assertTrue(new String(Files.readAllBytes(reports.toPath())).contains("Tower frequency is 119.900"));
    }

    @Test
    public void refusedReportShowsTheFailure() throws Exception {
        File refuse = new File(App.serverData, "refuse");
        // A refuse file beside reports.txt is expected to make the send fail; it is removed in
        // finally so it cannot carry over into other tests, even when an assertion fails.
        refuse.createNewFile();
        try {
            Activity form = send("Tower frequency is wrong");
            assertEquals(form.getString(R.string.alert_report_db_error_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            refuse.delete();
        }
    }

    @Test
    public void tooShortMessageIsNotSent() throws Exception {
        // File.length gives 0 while no report exists, so the check also works in a fresh
        // directory.
        long before = reports.length();
        Activity form = send("ab");
        assertEquals(form.getString(R.string.alert_empty_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(before, reports.length());
    }

    @Test
    public void licencesScreenListsTheLibraries() {
        Activity main = App.start();
        ((HandlePageRequestListener) main).handlePageRequest(9, null, false);
        Activity licences = App.follow();
        ListView list = (ListView) licences.findViewById(R.id.licenses_list);
        String[] entries = licences.getResources().getStringArray(R.array.licenses);
        // The list must have one row for each entry of the licenses string array.
        assertEquals(entries.length, list.getAdapter().getCount());
        assertFalse(App.screen(licences).isEmpty());
        assertTrue(App.screen(licences), App.screen(licences).contains("Otto"));
    }
}
