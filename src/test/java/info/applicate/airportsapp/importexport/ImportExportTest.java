/*
 * Round-trips user data through the app's export and import screens. Favourites, notes and a full
 * backup are exported through a share chooser, the stored rows are wiped, and the exported file is
 * handed back to ImportActivity with its MIME type. Stored data is compared as sorted, pipe-joined
 * row strings, so row order does not matter. Other tests drive the providers and
 * ImportFavoritesTask directly and check that a failing replacing bulk insert keeps the stored
 * rows. They also check that exporting with nothing selected starts no share, and that a received
 * picture and a zipped documents pack are filed under an airport.
 */
package info.applicate.airportsapp.importexport;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.LaunchActivity;
import info.applicate.airportsapp.activities.importexport.ImportActivity;
import info.applicate.airportsapp.activities.importexport.ImportDocumentsPackActivity;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.cache.AlternatesCache;
import info.applicate.airportsapp.dbproviders.DocumentsDbProvider;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Document;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.tasks.importfile.ImportFavoritesTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * The tests use pages 5, 6 and 7 for the favourites, notes and backup exports, and page 8 for
     * a screen expected to name the imported pack.
     */
    private static Activity open(Activity main, int page) {
        ((HandlePageRequestListener) main).handlePageRequest(page, null, false);
        return App.follow();
    }

    /** The file that the share chooser started last carries. */
    private static File exported() {
        // Takes the next started intent, expected to be a chooser whose wrapped intent carries the
        // file as EXTRA_STREAM under the app's FileProvider authority.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("info.applicate.airportsapp.fileprovider", uri.getAuthority());
        // The URI path starts with /cache/, which is cut off and resolved against the cache
        // directory, so /cache/out/f becomes out/f inside getCacheDir.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getPath().substring("/cache/".length()));
    }

    /** Hands the file to ImportActivity as another app would and opens the screen it routes to. */
    private static Activity receive(File file, String type) {
        // setup runs the whole lifecycle; ImportActivity is expected to pass the file on to
        // another activity, which App.follow returns.
        Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)).setup();
        return App.follow();
    }

    private static void addGroup(Activity main, String name, String color, String airports) {
        FavoriteGroup group = new FavoriteGroup();
        group.name = name;
        group.color = color;
        group.favorites = airports;
        main.getContentResolver().insert(FavoriteDbProvider.CONTENT_URI_ALL, group.getContentValues());
    }

    private static void addNotes(Activity main, int airportId, String... titlesAndTexts) {
        // Arguments come in title and text pairs: four strings give two notes, and an odd last
        // string is dropped by the integer division.
        ContentValues[] values = new ContentValues[titlesAndTexts.length / 2];
        for (int i = 0; i < values.length; i++) {
            Note note = new Note();
            note.airportId = airportId;
            note.title = titlesAndTexts[2 * i];
            note.text = titlesAndTexts[2 * i + 1];
            values[i] = note.getContentValues();
        }
        main.getContentResolver().bulkInsert(NotesDbProvider.CONTENT_URI_ALL, values);
    }

    private static String rows(Activity main, Uri uri, String... columns) {
        ArrayList<String> rows = new ArrayList<>();
        Cursor cursor = main.getContentResolver().query(uri, null, null, null, null);
        // Each row becomes its columns, each followed by a pipe, for example Alps|#FFFF0000|1160,
        // 1180|, and a null value prints as null. Sorting makes the result independent of query
        // order.
        while (cursor.moveToNext()) {
            String row = "";
            for (String column : columns) row += cursor.getString(cursor.getColumnIndex(column)) + "|";
            rows.add(row);
        }
        cursor.close();
        Collections.sort(rows);
        return rows.toString();
    }

    private static String groups(Activity main) {
        return rows(main, FavoriteDbProvider.CONTENT_URI_ALL, "Name", "Color", "Favorites");
    }

    private static String notes(Activity main) {
        return rows(main, NotesDbProvider.CONTENT_URI_ALL, "AirportId", "Title", "Text");
    }

    private static void clear(Activity main) {
        // An empty bulk insert on these URIs is expected to replace the stored rows with none; the
        // assertion confirms that both tables are empty.
        main.getContentResolver().bulkInsert(FavoriteDbProvider.CONTENT_URI_ALL, new ContentValues[0]);
        main.getContentResolver().bulkInsert(Uri.withAppendedPath(NotesDbProvider.CONTENT_URI_WIPE_INSERT, "wipe"), new ContentValues[0]);
        assertEquals("[][]", groups(main) + notes(main));
    }

    @Test
    public void favouritesComeBackWithTheirAirportsAndColours() {
        Activity main = App.start();
        addGroup(main, "Alps", "#FFFF0000", "1160, 1180");
        addGroup(main, "Coast", "#FF00FF00", "2500");
        String before = groups(main);
        // On this screen the btn_import button starts the export, whose file exported then picks
        // up.
        open(main, 5).findViewById(R.id.btn_import).performClick();
        File file = exported();
        // Wiping before the import means equal rows can only come from the file.
        clear(main);

        receive(file, "application/x-airportsapp-afex").findViewById(R.id.btn_import).performClick();
        App.idle();
        assertEquals(before, groups(main));
    }

    @Test
    public void replacingImportKeepsTheImportedAirports() {
        Activity main = App.start();
        FavoriteGroup stored = new FavoriteGroup(), imported = new FavoriteGroup();
        stored.name = imported.name = "Alps";
        stored.color = imported.color = "#FFFF0000";
        stored.favorites = "1160";
        imported.favorites = "1180, 2500";
        // Runs in replace mode with the imported list first and the stored one second. The
        // same-named group must end with only the imported airports, with no merge with 1160. The
        // stored group is never inserted; it is only passed to the task.
        new ImportFavoritesTask(main, true, null).execute(new ArrayList<>(Arrays.asList(imported)), new ArrayList<>(Arrays.asList(stored)));
        App.idle();
        assertEquals("[Alps|#FFFF0000|1180, 2500|]", groups(main));
    }

    @Test
    public void notesComeBackAtTheirAirports() {
        Activity main = App.start();
        addNotes(main, 1160, "Parking", "Stand V12", "Fuel", "Jet A1 only");
        addNotes(main, 1180, "De-icing", "Pad 3");
        String before = notes(main);
        open(main, 6).findViewById(R.id.btn_import).performClick();
        File file = exported();
        clear(main);

        Activity imported = receive(file, "application/x-airportsapp-anex");
        // Three notes from two airports were exported, and two rows must start checked.
        assertEquals(2, ((ListView) imported.findViewById(R.id.import_items_list)).getCheckedItemCount());
        imported.findViewById(R.id.btn_import).performClick();
        App.idle();
        assertEquals(before, notes(main));
    }

    @Test
    public void backupRestoresTheTickedSections() {
        Activity main = App.start();
        addGroup(main, "Alps", "#FFFF0000", "1160, 1180");
        addNotes(main, 1160, "Parking", "Stand V12", "Fuel", "Jet A1 only");
        addNotes(main, 1180, "De-icing", "Pad 3");
        // The alternates for 1160 and the visible VOLMET stations 1 and 3 also go into the backup.
        AlternatesCache.setCachedAlternates(main, "1160", "1160,empty,1210,empty,1200,empty");
        AirportsUserSettings.setVisibleVOLMETStations(main, new ArrayList<>(Arrays.asList("1", "3")));
        String before = groups(main) + notes(main);
        open(main, 7).findViewById(R.id.btn_backup).performClick();
        File file = exported();
        clear(main);
        AlternatesCache.removeAll(main);
        // Changed after the backup so that any effect of the restore on it can be seen.
        AirportsUserSettings.setVisibleVOLMETStations(main, new ArrayList<>(Arrays.asList("2")));

        Activity restore = receive(file, "application/x-airportsapp-abak");
        ((CheckBox) restore.findViewById(R.id.checkbox_import_volmet)).setChecked(false);
        restore.findViewById(R.id.btn_backup).performClick();
        App.idle();
        assertEquals(before, groups(main) + notes(main));
        assertEquals("1160,empty,1210,empty,1200,empty", AlternatesCache.getCachedAlternates(main, "1160"));
        assertEquals(Arrays.asList("2"), AirportsUserSettings.getVisibleVOLMETStations(main));
        // After a restore, LaunchActivity must be started.
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReplacingInsertThatFailsKeepsTheStoredRows() {
        Activity main = App.start();
        addGroup(main, "Alps", "#FFFF0000", "1160");
        addNotes(main, 1160, "Fuel", "Jet A1 only");
        main.getContentResolver().insert(DocumentsDbProvider.CONTENT_URI_ALL, new Document(1160, "a.pdf", "Chart", 0).getContentValues());
        String before = groups(main) + notes(main) + rows(main, DocumentsDbProvider.CONTENT_URI_ALL, "fileName");
        ContentValues broken = new ContentValues();
        // A column that no table has makes each insert throw SQLException.
        broken.put("NoSuchColumn", 1);
        // Each replacing URI must throw without losing what was stored before, so the final
        // comparison covers all three tables.
        for (Uri uri : new Uri[]{FavoriteDbProvider.CONTENT_URI_ALL, Uri.withAppendedPath(NotesDbProvider.CONTENT_URI_WIPE_INSERT, "wipe"),
                Uri.withAppendedPath(DocumentsDbProvider.CONTENT_URI_ALL, "insert/all")}) {
            try {
                main.getContentResolver().bulkInsert(uri, new ContentValues[]{broken});
                fail(uri.toString());
            } catch (SQLException expected) {
            }
        }
        assertEquals(before, groups(main) + notes(main) + rows(main, DocumentsDbProvider.CONTENT_URI_ALL, "fileName"));
    }

    @Test
    public void exportingNothingShowsTheNoItemsMessage() {
        Activity main = App.start();
        addGroup(main, "Alps", "#FFFF0000", "1160");
        Activity favorites = open(main, 5);
        shadowOf(favorites).clickMenuItem(R.id.action_select_none);
        favorites.findViewById(R.id.btn_import).performClick();
        assertEquals("No items selected.", ShadowToast.getTextOfLatestToast());

        Activity notes = open(main, 6);
        // The notes screen must have finished loading its empty list before export is pressed.
        assertEquals(View.GONE, notes.findViewById(R.id.list_loading_progress).getVisibility());
        // Reset so that the favourites toast cannot satisfy the next check.
        ShadowToast.reset();
        notes.findViewById(R.id.btn_import).performClick();
        assertEquals("No items selected.", ShadowToast.getTextOfLatestToast());
        // Neither empty export may start a share.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPictureAndADocumentPackEndUpAtTheirAirport() throws Exception {
        Activity main = App.start();
        File dir = Files.createTempDirectory("received").toFile();
        File picture = new File(dir, "chart.png");
        // Only the first four bytes of the PNG signature are written.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        // image/png routes the file to the document import screen, where it gets a title and an
        // airport picked through search.
        Activity document = receive(picture, "image/png");
        ((EditText) document.findViewById(R.id.edittext_file_name)).setText("Apron chart");
        document.findViewById(R.id.textview_select_airport).performClick();
        Activity search = App.follow();
        ((EditText) search.findViewById(R.id.search_text)).setText("EDDK");
        App.idle();
        ListView results = (ListView) search.findViewById(android.R.id.list);
        // The first search result is chosen without a row view.
        results.performItemClick(null, 0, 0);
        document.findViewById(R.id.btn_import).performClick();
        App.idle();
        assertTrue(document.isFinishing());

        // The later screen check expects the text before @@, with its trailing space, and the 3
        // after it to show as separate lines.
        File pack = new File(dir, "Alps @@ 3.adpk");
        String folder = "Alps/0f8fad5b-d9cb-469f-a165-70867728950e/";
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
        // Directory entries end in a slash and get no data; only Taxi.pdf has content, four bytes.
        for (String entry : new String[]{"Alps/", folder, folder + "EDDK/", folder + "EDDK/Taxi.pdf"}) {
            zip.putNextEntry(new ZipEntry(entry));
            if (!entry.endsWith("/")) zip.write("%PDF".getBytes());
            zip.closeEntry();
        }
        zip.close();
        // The screen is turned while the pack is still loading.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pack), "application/x-airportsapp-adpk")).setup();
        ActivityController<ImportDocumentsPackActivity> loading = Robolectric.buildActivity(ImportDocumentsPackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Tasks started under the no-op executor never run; with inline execution set before
        // recreate, the recreated pack screen must load the pack itself.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity packImport = loading.recreate().get();
        App.idle();
        assertTrue(App.screen(packImport).contains("Alps \n3\n1\n0.00 MB\n"));
        packImport.findViewById(R.id.btn_import).performClick();
        App.idle();

        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(1150), false);
        Activity detail = App.follow();
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        App.idle();
        String documents = App.screen(detail);
        // Airport 1150 is opened here; both items imported under EDDK must show on its documents
        // tab.
        assertTrue(documents, documents.contains("Apron chart") && documents.contains("Taxi"));
        assertTrue(App.screen(open(main, 8)).contains("Alps"));
    }
}
