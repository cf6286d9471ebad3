/*
 * Checks the airport weather and NOTAM tabs and the multi-airport report against the data sources
 * named in the tests, mostly for Frankfurt (1160). A source is chosen by writing the default
 * shared preferences before the airport is opened. open leaves the pager on its weather page, 3,
 * with the NOTAM page, 4, beside it, and page reads a tab's view through the pager adapter.
 * assertContains reports any missing text together with everything that was shown. Error cases
 * cover an unknown station, an offline device, an unreachable NOTAM server and a NOTAM whose
 * creation time cannot be read.
 */
package info.applicate.airportsapp.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.ReportAdapter;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.AirportReport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.models.WeatherReport;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.NOTAM.PilotWebNOTAMConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void weatherTabFromAviationWeather() {
        weatherTab("AviationWeather.gov");
    }

    @Test
    public void weatherTabFromTextDataServer() {
        weatherTab("ADDS Text Data Server");
    }

    @Test
    public void notamTabFromSia() {
        notamTab("SIA France");
    }

    @Test
    public void notamTabFromFaa() {
        notamTab("U.S. FAA");
    }

    @Test
    public void offlineShowsCachedReport() {
        Activity main = App.start();
        // The first visit, while online, fills the cache that the offline visit then reads.
        open(main, 1160);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a disconnected Wi-Fi connection before the airport is
        // opened again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ViewPager pager = open(main, 1160);
        assertContains(App.texts(page(pager, 3)), "EDDF 121220Z 24010KT", "TAF EDDF 121100Z");
        assertContains(App.texts(page(pager, 4)), "EDDF-A2345/25");
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void reportForTwoAirports() {
        Activity main = App.start();
        ((HandlePageRequestListener) main).handlePageRequest(21, new ArrayList<>(Arrays.asList(App.airport(1160), App.airport(2500))), false);
        Activity report = App.follow();
        assertContains(App.screen(report), "EDDF 121220Z", "LFPG 121200Z", "EDDF-A2345/25", "LFPG-A3456/25");

        // A row used again for a single airport with no report yet keeps nothing of Frankfurt's.
        ExpandableListView list = (ExpandableListView) report.findViewById(R.id.report_list);
        ReportAdapter adapter = (ReportAdapter) list.getExpandableListAdapter();
        // A group row is built once and then passed back as convertView, so the reuse path of the
        // adapter is exercised.
        View row = adapter.getGroupView(0, true, null, list);
        AirportReport only = new AirportReport();
        only.airportId = only.airportShortId = "EDFH";
        adapter.setItems(new ArrayList<>(Arrays.asList(only)));
        // An empty text means nothing from Frankfurt's report is left in the reused row.
        assertEquals("", App.texts(adapter.getGroupView(0, true, row, list)));
        // Nor its runway-state button once a report without a METAR comes.
        only.weatherReport = new WeatherReport();
        assertEquals(View.GONE, adapter.getGroupView(0, true, row, list).findViewById(R.id.weather_runway_state).getVisibility());
    }

    @Test
    public void unknownStationShowsNotFound() {
        // Airport 1200 has station EDFH, which the sources do not know, so both tabs show their
        // not-found texts.
        ViewPager pager = open(App.start(), 1200);
        assertContains(App.texts(page(pager, 3)), "METAR not found", "TAF not found");
        assertContains(App.texts(page(pager, 4)), "Unknown aerodrome: EDFH");
    }

    @Test
    public void notamServerDownShowsError() {
        Activity main = App.start();
        String server = System.getProperty("airports.server");
        // The NOTAM requests are pointed at port 1 on the local host so they fail; the old value
        // is put back in finally for later tests.
        System.setProperty("airports.server", "http://127.0.0.1:1");
        try {
            for (String source : new String[]{"SIA France", "U.S. FAA"}) {
                setting("pref_key_sources_NOTAM", source);
                // open is repeated for each source so the NOTAM tab loads with the new setting.
                assertContains(App.texts(page(open(main, 1160), 4)), "An error occurred.");
            }
        } finally {
            System.setProperty("airports.server", server);
        }
    }

    @Test
    public void faaNotamInEffectWithoutReadableCreationTimeIsKept() throws Exception {
        Activity main = App.start();
        File page = File.createTempFile("pilotweb", ".html");
        // A minimal PilotWeb result page holding one EDDF NOTAM whose CREATED field reads unknown.
        Files.write(page.toPath(), ("<div id=\"resultsHomeLeft\">\n<div id=\"checkBoxLeft\"><input type=\"checkbox\" name=\"notamSelect\" value=\"1\" id=\"EDDF\"></div>\n"
                + "<div id=\"notamRight\"><span> <PRE>A2347/25 NOTAMN\nQ) EDGG/QMRLC/IV/NBO/A/000/999/5002N00834E005\nA) EDDF B) WIE C) 4012312359\n"
                + "E) TWY N CLSD\nCREATED: unknown SOURCE: EDDF</PRE></span></div>\n</div>\n").getBytes());
        PilotWebNOTAMConnection connection = new PilotWebNOTAMConnection(new WeakReference<Context>(main));
        // getFullUrl and getReport get the same empty airport list and index 0; the page is read
        // through a file URL connection instead of the network.
        connection.getFullUrl(new ArrayList<Airport>(), 0);
        HashMap<String, NOTAMReport> reports = connection.getReport(page.toURI().toURL().openConnection(), new ArrayList<Airport>(), 0,
                new HashMap<String, NOTAMReport>(), null);
        // The NOTAM is kept under EDDF with its E) text intact.
        assertEquals("TWY N CLSD", reports.get("EDDF").reports.get(0).get("E"));
    }

    private static void weatherTab(String source) {
        Activity main = App.start();
        setting("pref_key_sources_weather", source);
        View view = page(open(main, 1160), 3);
        assertContains(App.texts(view), "EDDF 121220Z 24010KT", "TAF EDDF 121100Z 1212/1318", "Weather source: " + source);
        view.findViewById(R.id.weather_runway_state).performClick();
        // The runway-state button starts the tools screen on page 40 with the METAR's runway
        // group, the same page ToolsTest uses to decode runway state groups.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(40, next.getIntExtra("argToolPage", 0));
        assertEquals(Arrays.asList("R25L/290150"), next.getStringArrayListExtra("argStateGroup"));
    }

    private static void notamTab(String source) {
        Activity main = App.start();
        setting("pref_key_sources_NOTAM", source);
        View view = page(open(main, 1160), 4);
        // Two NOTAMs are expected, along with the label naming the chosen source.
        assertContains(App.texts(view), "2 NOTAMs", "EDDF-A2346/25", "EDDF-A2345/25", "NOTAM source: " + source);
        // newest first
        assertEquals("EDDF-A2346/25", ((TextView) view.findViewById(R.id.notam_report_identifier)).getText().toString());
        view.findViewById(R.id.notam_report_text).performClick();
        // Tapping the text opens a web view whose loaded HTML holds the NOTAM, with the spaces in
        // its text written as &nbsp;.
        WebView webView = (WebView) App.follow().findViewById(R.id.notam_webview);
        assertContains(shadowOf(webView).getLastLoadDataWithBaseURL().data, "EDDF-A2346/25", "NIGHT&nbsp;FLIGHT&nbsp;RESTRICTIONS",
                "Period: " + AirportUtilities.notamDateFormatter().format(new Date()).substring(0, 8)); // the day: the minute may turn
    }

    private static void setting(String key, String value) {
        // commit writes at once, so the tab opened next already sees the new source.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Opens the airport from the main screen and shows its weather tab (the NOTAM tab next to it is made too). */
    private static ViewPager open(Activity main, int airportId) {
        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(airportId), false);
        ViewPager pager = (ViewPager) App.follow().findViewById(R.id.pager);
        // Index 3 is the weather page.
        pager.setCurrentItem(3);
        App.idle();
        return pager;
    }

    private static View page(ViewPager pager, int position) {
        // instantiateItem hands back the fragment the adapter holds for that position, and that
        // fragment's view is returned.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            // The failure message shows the missing part and the whole text.
            assertTrue(part + " not in:\n" + text, text.contains(part));
        }
    }
}
