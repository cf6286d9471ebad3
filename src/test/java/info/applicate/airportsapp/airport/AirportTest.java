/*
 * Robolectric tests that drive the app's screens through page requests, searches and clicks, then
 * check what the resulting activities show or draw. Each test starts the app with App.start and
 * asks a screen for a page by code through HandlePageRequestListener. It then takes the screen
 * opened next from App.follow. The helpers page, search, click and draw wrap these steps. As the
 * assertions check, code 2 leads to the search screen, 0 to an airport's detail and 18 to its
 * runway diagram. Native graphics mode makes draw render real pixels, so the diagram can be
 * checked by colour.
 */
package info.applicate.airportsapp.airport;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.AirportDetailActivity;
import info.applicate.airportsapp.activities.AirportRunwayViewActivity;
import info.applicate.airportsapp.activities.RunwayDetailViewActivity;
import info.applicate.airportsapp.activities.UriHandlerActivity;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.fragments.RunwayListFragment;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Runway;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.views.RunwayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirportTest {

    /**
     * Passes false as the last argument and returns what App.follow gives next, which every caller
     * treats as the screen this request opened.
     */
    private static Activity page(Activity from, int code, Object request) {
        ((HandlePageRequestListener) from).handlePageRequest(code, request, false);
        return App.follow();
    }

    private static ListView search(Activity searchActivity, String text) {
        ((EditText) searchActivity.findViewById(R.id.search_text)).setText(text);
        App.idle();
        return (ListView) searchActivity.findViewById(android.R.id.list);
    }

    /** Lays the view out at this size, as a rotation or another screen would, and draws it. */
    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force this width and height whatever the layout would ask for. Drawing at
        // another size therefore makes the view recompute, as after a rotation.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void click(ListView list, int position) {
        // The row view is built by the adapter rather than taken from the list's children, so a
        // row can be clicked even when the list has not laid it out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void searchOpensAirport() {
        Activity main = App.start();
        Activity searchActivity = page(main, 2, null);
        ListView list = search(searchActivity, "fra");
        // Stays -1 if no row has the ICAO identifier EDDF; if several rows do, the last one wins.
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if ("EDDF".equals(row.getString(row.getColumnIndex("ICAOIdentifier")))) position = i;
        }
        assertTrue(App.screen(searchActivity).contains("Frankfurt am Main"));
        click(list, position);
        Activity detail = App.follow();
        assertTrue(detail instanceof AirportDetailActivity);
        String screen = App.screen(detail);
        assertTrue(screen, screen.contains("Frankfurt am Main"));
        assertTrue(screen, screen.contains("EDDF / FRA"));
        // Frankfurt's four runways are the same four that runwaysTabListsRunwaysAndOpensDetail
        // finds on the runways tab.
        assertTrue(screen, screen.contains("4 runways"));
        assertTrue(screen, screen.contains("Longest: "));
    }

    @Test
    public void searchWithoutMatchShowsEmptyList() {
        Activity searchActivity = page(App.start(), 2, null);
        assertEquals(0, search(searchActivity, "qqqq").getCount());
    }

    @Test
    public void emptySearchListsHistoryLastFirst() {
        Activity main = App.start();
        // Opening 1180 and then 2500 records both in the history. Finishing each detail screen
        // lets the next request start from main again.
        page(main, 0, App.airport(1180)).finish();
        page(main, 0, App.airport(2500)).finish();
        // An empty search lists the history, most recent first. 2500 (Charles de Gaulle) was
        // opened last, so it must appear before 1180 (Munich).
        String texts = App.texts(search(page(main, 2, null), ""));
        assertTrue(texts, texts.indexOf("Charles de Gaulle") >= 0
                && texts.indexOf("Charles de Gaulle") < texts.indexOf("Munich"));
        // An empty history turned into its string form and read back must again be an empty list.
        assertEquals(0, AirportUtilities.airportsHistoryFromString(AirportUtilities.airportsHistoryToString(new ArrayList<Airport>())).size());
    }

    @Test
    public void runwaysTabListsRunwaysAndOpensDetail() {
        Activity detail = page(App.start(), 0, App.airport(1160));
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(7);
        // After the pager moves to item 7, idling lets it create the RunwayListFragment before the
        // fragment manager is searched.
        App.idle();
        ListView list = null;
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof RunwayListFragment) list = ((RunwayListFragment) f).getListView();
        }
        String texts = App.texts(list);
        for (String runway : new String[]{"07C/25C", "07R/25L", "07L/25R", "18/36"}) {
            assertTrue(texts, texts.contains(runway));
        }
        // Adding a blank Runway raises the count from 4 to 5, which shows that the list reads
        // straight from this ArrayAdapter. It is removed again before the loop below calls
        // getIdentifier on every row.
        Runway added = new Runway();
        ((ArrayAdapter<Runway>) list.getAdapter()).add(added);
        assertEquals(5, list.getAdapter().getCount());
        ((ArrayAdapter<Runway>) list.getAdapter()).remove(added);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Runway) list.getItemAtPosition(i)).getIdentifier().equals("07C/25C")) click(list, i);
        }
        Activity runway = App.follow();
        assertTrue(runway instanceof RunwayDetailViewActivity);
        String screen = App.screen(runway);
        assertTrue(screen, screen.contains("07C/25C") && screen.contains("ILS Cat III"));
    }

    @Test
    public void diagramDrawsTheRequestedAirport() throws Exception {
        Activity main = App.start();
        // Frankfurt is opened first, so the diagram request below follows a different airport.
        page(main, 0, App.airport(1160));
        // Another airport was opened last: the strip's grass runway must be drawn, not Frankfurt's.
        Activity diagram = page(main, 18, App.airport(1220));
        assertTrue(diagram instanceof AirportRunwayViewActivity);
        View view = diagram.findViewById(R.id.runway_view);
        // Redrawn at the size the view already has, so the pixels match what the screen shows.
        Bitmap bitmap = draw(view, view.getWidth(), view.getHeight());
        int grass = diagram.getResources().getColor(R.color.RunwaySurfaceTypeGrass);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Only pixels exactly equal to the grass colour are counted. More than 100 of them means
        // the strip's grass runway was painted.
        int count = 0;
        for (int pixel : pixels) {
            if (pixel == grass) count++;
        }
        assertTrue(count > 100);

        // Drawn again at another size, it shows what a new diagram of that size shows.
        int width = view.getWidth() / 2, height = view.getHeight();
        Bitmap turned = draw(view, width, height);
        RunwayView again = (RunwayView) page(main, 18, App.airport(1220)).findViewById(R.id.runway_view);
        // sameAs compares pixel by pixel, so the resized view must match a fresh diagram of 1220
        // drawn at the same half width.
        assertTrue(turned.sameAs(draw(again, width, height)));

        // An airport without runway data in a view too narrow for the message is still drawn.
        again.setAirport(App.airport(1200));
        // Drawing on a daemon thread keeps a draw that never ends from hanging the run. The join
        // waits at most 20 seconds, and a thread still alive fails the assertion.
        Thread drawing = new Thread(() -> draw(again, 40, 40));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(20000);
        assertFalse(drawing.isAlive());
    }

    @Test
    public void linkOpensAirport() {
        App.start();
        // The link's query is an ICAO code, here EDDF, and must open that airport's detail.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("airportsapp://open?EDDF"));
        Robolectric.buildActivity(UriHandlerActivity.class, link).setup();
        Activity detail = App.follow();
        assertTrue(detail instanceof AirportDetailActivity);
        assertTrue(App.screen(detail).contains("Frankfurt am Main"));
        // A link without airports opens none.
        Robolectric.buildActivity(UriHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("airportsapp://open"))).setup();
        assertNull(App.follow());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void hiddenWeatherOverlayHoldsTheReport() {
        // The overlay setting is turned off before start, so the detail screen opens with the
        // overlay hidden.
        AirportsUserSettings.setOverlayVisible(RuntimeEnvironment.getApplication(), false);
        Activity main = App.start();
        // Tasks are counted, so that a download that starts itself again ends the test.
        AtomicInteger tasks = new AtomicInteger();
        // Every AsyncTask now goes through this executor. The first 49 run at once and later ones
        // are dropped, so a task that keeps restarting itself cannot loop forever.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (tasks.incrementAndGet() < 50) task.run();
        });
        Activity detail = page(main, 0, App.airport(1160));
        assertEquals(View.GONE, detail.findViewById(R.id.weather_overlay).getVisibility());
        // Although the overlay is GONE, its METAR text view must still hold the downloaded report.
        String metar = ((TextView) detail.findViewById(R.id.METAR_text)).getText().toString();
        assertTrue(metar, metar.contains("EDDF 121220Z"));
    }
}
