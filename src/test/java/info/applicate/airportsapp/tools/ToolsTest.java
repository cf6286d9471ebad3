/*
 * Exercises the pilot tools hosted by ToolsActivity, each reached by a page request: 40 runway
 * state groups, 41 wind, 42 fuel, 43 distance, 44 temperature correction, 45 approach path and 46
 * SNOWTAM. open stores the started activity in the tools field, which text, type and done act on,
 * so open comes first in each test that uses them. Values are typed into EditTexts, and some tools
 * are triggered by done, which sends the keyboard's done action. Results are compared as flattened
 * text, so expected strings use single spaces.
 */
package info.applicate.airportsapp.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.ToolsActivity;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * A SNOWTAM message with lettered fields, decoded in snowtamDecoder and passed again in
     * keepsToolAcrossRecreation.
     */
    private static final String SNOWTAM = "SNOWTAM 0124 A) ESSA B) 02170135 C) 01L F) 47/47/47 G) 05/05/05 "
            + "H) 40/40/40 SKH N) 47 BA MEDIUM T) RWY CLEARING IN PROGRESS";

    private Activity tools;

    /** The app started by a user who has learned the drawer, so it does not open by itself. */
    private static Activity start() {
        Activity main = App.start();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("navigation_drawer_learned", true).commit();
        return main;
    }

    private void open(int page, Object arg) {
        ((HandlePageRequestListener) start()).handlePageRequest(page, arg, false);
        // The activity started by the page request is kept for the helpers below.
        tools = App.follow();
    }

    private String text(int id) {
        return flat(tools.findViewById(id));
    }

    private static String flat(View view) {
        // Runs of whitespace, line breaks included, become one space, so text from several views
        // compares as one line.
        return App.texts(view).replaceAll("\\s+", " ").trim();
    }

    private void type(int id, String value) {
        ((EditText) tools.findViewById(id)).setText(value);
    }

    private void done(int id) {
        ((EditText) tools.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        App.idle();
    }

    @Test
    public void windComponents() {
        open(41, null);
        type(R.id.runway_heading, "090");
        // Wind from 360 on runway 090 blows straight across from the left, so all 20 kt is
        // crosswind.
        type(R.id.wind_direction, "360");
        type(R.id.wind_speed, "20");
        assertEquals("Headwind 0 kt Crosswind L 20 kt", text(R.id.results));
        // 30 kt, 30 degrees right: 30 cos 30 = 25.98 (rounded down), 30 sin 30 = 15
        type(R.id.wind_direction, "120");
        type(R.id.wind_speed, "30");
        assertEquals("Headwind 25 kt Crosswind R 15 kt", text(R.id.results));
        // Clearing the speed empties the results.
        type(R.id.wind_speed, "");
        assertEquals("", text(R.id.results));
    }

    @Test
    public void fuelUplift() {
        open(41, null);
        ((ToolsActivity) tools).handlePageRequest(42, null, false);
        App.idle();
        // SG 0.8, litres, kg: 5000 kg / 0.8 = 6250 L; 6000 L = 4800 kg, 200 kg short of 7000 kg (2.9 %)
        type(R.id.arrival_fuel, "2000");
        type(R.id.planned_departure_fuel, "7000");
        type(R.id.actual_uplift, "6000");
        assertEquals("6250 L / 5000 kg @ 0.8", text(R.id.planned_uplift));
        assertEquals("4800 kg -200 kg (-2.9% FOB)", text(R.id.result_1) + " " + text(R.id.result_2));
        // no uplift needed: 1000 kg over plan plus 500 L = 400 kg is 1400 kg over 6000 kg
        type(R.id.arrival_fuel, "7000");
        type(R.id.planned_departure_fuel, "6000");
        type(R.id.actual_uplift, "500");
        assertEquals("--- L / --- kg @ 0.8", text(R.id.planned_uplift));
        assertEquals("+1400 kg (+23.3% FOB)", text(R.id.result_2));

        tools.findViewById(R.id.planned_uplift).performClick();
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.specific_gravity)).setText("0.75");
        ((Spinner) dialog.findViewById(R.id.volume_unit_spinner)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.weight_unit_spinner)).setSelection(1);
        // Specific gravity 0.75, spinner index 2 for US gallons and index 1 for pounds, as the
        // result below shows.
        dialog.findViewById(R.id.btn_positive).performClick();
        App.idle();
        // 5000 lb / 0.75 / 8.3454 lb per US gal = 798.8; 800 US gal = 5007.2 lb
        type(R.id.arrival_fuel, "2000");
        type(R.id.planned_departure_fuel, "7000");
        type(R.id.actual_uplift, "800");
        assertEquals("799 US gal / 5000 lb @ 0.75", text(R.id.planned_uplift));
        assertEquals("5007 lb +7 lb (+0.1% FOB)", text(R.id.result_1) + " " + text(R.id.result_2));

        // litres in Settings: 5000 lb / 0.75 / 2.2046 lb per L = 3023.9; 800 L = 1322.8 lb
        ((ToolsActivity) tools).handlePageRequest(3, null, false);
        PreferenceActivity settings = (PreferenceActivity) App.follow();
        ((ListPreference) settings.findPreference("pref_key_fuel_volume")).setValue("0");
        // Value 0 of the fuel volume setting selects litres; pausing and resuming the tools
        // activity makes the new unit appear.
        settings.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tools);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tools);
        App.idle();
        // The actual uplift label now names litres as well.
        assertEquals("L 3024 L / 5000 lb @ 0.75 1323 lb", text(R.id.label_actual_uplift) + " "
                + text(R.id.planned_uplift) + " " + text(R.id.result_1));
    }

    private String distance(String from, String to) {
        type(R.id.departure, from);
        type(R.id.destination, to);
        done(R.id.destination);
        return text(R.id.results);
    }

    @Test
    public void greatCircleDistance() {
        open(43, null);
        // Vincenty on WGS-84 from 50.0333N 8.5706E to 48.3538N 11.7861E: 161.8 nm, 127.3 degrees
        assertEquals("162 nm 127° Frankfurt to Munich", distance("EDDF", "EDDM"));
        // IATA codes give the same result as ICAO codes.
        assertEquals("162 nm 127° Frankfurt to Munich", distance("FRA", "MUC"));
        // An unknown destination leaves the result empty and names the code in a toast.
        assertEquals("", distance("EDDF", "XXXX"));
        assertEquals("Destination airport not found: XXXX", ShadowToast.getTextOfLatestToast());
        // The header toggles to coordinate input, where an unreadable end position is reported in
        // a toast.
        tools.findViewById(R.id.tool_header_mode).performClick();
        distance("N50 02.0 E008 34.2", "nowhere");
        assertEquals("End position latitude or longitude not valid: nowhere", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void temperatureCorrection() {
        open(44, null);
        // No result is shown before any input.
        assertEquals("", text(R.id.results));
        // -20 C: H * 35 / (253 - 0.00099 H), rounded up to 10 ft
        type(R.id.temperature, "20");
        // Worked for 100 ft: 3500 / 252.9 = 13.8, rounded up to 20 ft; for 3000 ft: 105000 /
        // 250.03 = 419.95, rounded up to 420 ft.
        type(R.id.height, "3000");
        assertEquals("100 ft +20 ft 200 ft +30 ft 1000 ft +140 ft 1500 ft +210 ft 2000 ft +280 ft 3000 ft +420 ft",
                text(R.id.results));
    }

    private String approachRows() {
        ListView list = (ListView) tools.findViewById(R.id.results_container);
        ListAdapter adapter = list.getAdapter();
        String rows = "";
        // Rows start after the headers, and a null adapter gives an empty string.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, so rows on and off screen are read
            // alike.
            rows += flat(adapter.getView(i, null, list)) + " ";
        }
        return rows.trim();
    }

    @Test
    public void approachPath() {
        open(45, null);
        // 3 degrees = 318.4 ft per nm above threshold + 50 ft: 3000 ft at 2950 / 318.4 = 9.26 nm
        type(R.id.initial_approach, "3000");
        type(R.id.runway_elevation, "0");
        // Done on the DME offset field starts the calculation with the fields typed so far.
        done(R.id.dme_offset);
        assertEquals("Calculated Approach Path 9.3 nm 3000 ft 9.0 nm 2920 ft 8.0 nm 2600 ft 7.0 nm 2280 ft "
                + "6.0 nm 1960 ft 5.0 nm 1650 ft 4.0 nm 1330 ft 3.0 nm 1010 ft 2.0 nm 690 ft 1.0 nm 370 ft",
                approachRows());
        // -20 C: each altitude plus h * 34.9 / (253.1 - 0.00099 (h + 50)), h above the airport
        type(R.id.airport_temperature, "-20");
        // The corrected path gains a row at 8.1 nm, where it meets the 3000 ft initial approach
        // altitude.
        done(R.id.airport_temperature);
        assertEquals("Temperature Corrected Path 9.3 nm 3420 ft 9.0 nm 3320 ft 8.1 nm 3000 ft 8.0 nm 2960 ft "
                + "7.0 nm 2590 ft 6.0 nm 2230 ft 5.0 nm 1870 ft 4.0 nm 1500 ft 3.0 nm 1140 ft 2.0 nm 780 ft "
                + "1.0 nm 420 ft Apparent Descent Angle: 3.41°", approachRows());
        type(R.id.descent_angle, "0.5");
        done(R.id.descent_angle);
        // An angle of 0.5 degrees is refused with a toast giving the lower limit.
        assertEquals("Descent angle must be greater than 1.0°", ShadowToast.getTextOfLatestToast());
        // two fixes as distance/altitude, one of them not a number
        tools.findViewById(R.id.tool_header_mode).performClick();
        type(R.id.fix_1, "5/abc");
        type(R.id.fix_2, "3/1000");
        done(R.id.fix_2);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snowtamDecoder() {
        open(46, SNOWTAM);
        assertEquals("ESSA Observed: 17 Feb, 01:35 UTC Runway 01L Deposits: Dry snow + Ice (x3) "
                + "Mean depth: 5 mm (x3) Friction coefficient: 0.40 (x3) by Skiddometer (high pressure tire) "
                + "Braking Action (ICAO): GOOD (x3) Taxiway: Dry snow + Ice, braking action MEDIUM "
                + "Remarks: RWY CLEARING IN PROGRESS", text(R.id.result_string));
        // The home button finishes the tools activity.
        tools.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(tools.isFinishing());
    }

    @Test
    public void runwayStateGroups() {
        // wet, 1 mm, friction 0.50; cleared and dry, braking code 95 = good
        open(40, new ArrayList<>(Arrays.asList("R25L/290150", "R09/CLRD95")));
        assertEquals("Runway 25L Deposits: Wet (x3) Mean depth: 1 mm (x3) Friction coefficient: 0.50 (x3) "
                + "Braking Action (ICAO): GOOD (x3) Runway 09 Deposits: Clear & dry (x3) "
                + "Estimated braking action: GOOD (x3)", text(R.id.result_string));
    }

    @Test
    public void snowtamForm() {
        open(46, null);
        type(R.id.aerodrome_location, "ZZZZ");
        type(R.id.observation_date, "02170135");
        // Only the location and observation date are filled, and the decoded text holds just those
        // two.
        done(R.id.observation_date);
        assertEquals("ZZZZ Observed: 17 Feb, 01:35 UTC", text(R.id.result_string));
    }

    private static ActivityController<ToolsActivity> build(Activity main, int page, Object arg) {
        ((HandlePageRequestListener) main).handlePageRequest(page, arg, false);
        // The intent from the page request is built into a controller, so the activity can be
        // recreated.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ToolsActivity.class, intent).setup();
    }

    @Test
    public void keepsToolAcrossRecreation() {
        Activity main = start();
        ActivityController<ToolsActivity> wind = build(main, 41, null);
        ((EditText) wind.get().findViewById(R.id.runway_heading)).setText("090");
        // After recreate the same page is requested again, and the typed heading must survive.
        wind.recreate();
        wind.get().handlePageRequest(41, null, false);
        App.idle();
        assertEquals("090", ((TextView) wind.get().findViewById(R.id.runway_heading)).getText().toString());

        ActivityController<ToolsActivity> snowtam = build(main, 46, SNOWTAM);
        // A SNOWTAM tool recreated from its intent still finishes on home.
        snowtam.recreate();
        snowtam.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(snowtam.get().isFinishing());
    }
}
