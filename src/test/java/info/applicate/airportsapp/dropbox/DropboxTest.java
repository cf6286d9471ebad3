/*
 * Robolectric tests of the app's Dropbox sync. They cover sign-in after the disclaimer, uploading
 * local notes and favourites, bringing remote data in, and syncing later changes both ways. They
 * also cover signing out, skipping sign-in, and uploads or document saves that fail. start gives
 * each test a fresh temporary folder, named by the dropbox.folder system property, which the tests
 * read and change as the remote side. It also seeds one favourite group and two notes. The app
 * sets up on its own thread, so await keeps running the looper until a file or text shows the step
 * finished. Page code 104 adds a note, 105 edits one, and 10 signs out or starts sign-in.
 */
package info.applicate.airportsapp.dropbox;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.MainActivity;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.DocumentsDbProvider;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.fragments.DocumentsListFragment;
import info.applicate.airportsapp.interfaces.AirportDocument;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * The current test's remote folder, set by start and read by remote(name).
     */
    private File remote;

    /** Starts the app on a fresh remote folder, with a group (EDDF, EDDM) and a note at EDDF and at EDDM. */
    private Activity start() throws Exception {
        Activity main = App.start();
        remote = Files.createTempDirectory("dropbox").toFile();
        // Set before any sign-in, so the sync the tests trigger writes to and reads from this
        // folder.
        System.setProperty("dropbox.folder", remote.getPath());
        FavoriteGroup group = new FavoriteGroup();
        group.name = "Alps";
        group.color = "#FFFF0000";
        group.identifier = UUID.randomUUID().toString();
        // The favourites are airport ids in a comma-separated string. Uploaded, they appear as
        // [1160,1180]; read back, getFavorites gives [1160, 1180].
        group.favorites = "1160, 1180";
        main.getContentResolver().insert(FavoriteDbProvider.CONTENT_URI_ALL, group.getContentValues());
        addNote(main, 1160, "Fuel", "Truck only");
        addNote(main, 1180, "Parking", "Apron 2");
        return main;
    }

    /** Adds a note through the note dialog (page 104). */
    private static void addNote(Activity main, int airportId, String title, String text) {
        ((HandlePageRequestListener) main).handlePageRequest(104, App.airport(airportId), false);
        App.idle();
        // The latest dialog is the note dialog that page 104 has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.note_text)).setText(text);
        dialog.findViewById(R.id.btn_positive).performClick();
        App.idle();
    }

    private static Activity acceptDisclaimer(Activity main) {
        // The disclaimer is a dialog fragment tagged "disclaimer". Accepting it leads to the
        // sign-in setup screen, which App.follow returns.
        Fragment disclaimer = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("disclaimer");
        ((AlertDialog) ((DialogFragment) disclaimer).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return App.follow();
    }

    /** Taps the login button; the browser round trip pauses and resumes the screen. */
    private static void signIn(Activity setup) {
        setup.findViewById(R.id.btn_login_w_dropbox).performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A pause and a resume act out leaving for the browser and coming back. The setup screen
        // must then be finishing.
        instrumentation.callActivityOnPause(setup);
        instrumentation.callActivityOnResume(setup);
        assertTrue(setup.isFinishing());
    }

    /** Runs the looper and the services while the app's setup thread works, until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds with 25 ms sleeps, about five seconds plus idle time, before the test
        // fails. The sleep gives the setup thread time to work between looper runs.
        for (int i = 0; i < 200; i++) {
            App.idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    private String remote(String name) throws Exception {
        return new String(Files.readAllBytes(new File(remote, name).toPath()), "UTF-8");
    }

    private static String notes(ContentResolver resolver) {
        // Sorted by AirportId so the text has a fixed order. Right after start it is "1160 Fuel:
        // Truck only\n1180 Parking: Apron 2\n".
        Cursor cursor = resolver.query(NotesDbProvider.CONTENT_URI_ALL, null, null, null, "AirportId ASC");
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            Note note = new Note(cursor);
            out.append(note.airportId).append(' ').append(note.title).append(": ").append(note.text).append('\n');
        }
        cursor.close();
        return out.toString();
    }

    @Test
    public void signInOnAnEmptyFolderUploadsTheLocalData() throws Exception {
        Activity main = start();
        signIn(acceptDisclaimer(main));
        // The favourites file is awaited as the sign that the upload has finished.
        await(() -> new File(remote, "-Favorites.data").exists());

        // Note files are named ICAO code, then the id padded to six digits, then .notes. The part
        // before NotePartDelimiter is the title line and the text line.
        assertEquals("Fuel\nTruck only\n", remote("EDDF.001160.notes").split(Note.NotePartDelimiter)[0]);
        assertEquals("Parking\nApron 2\n", remote("EDDM.001180.notes").split(Note.NotePartDelimiter)[0]);
        String favorites = remote("-Favorites.data");
        assertTrue(favorites, favorites.contains("\"Name\":\"Alps\"") && favorites.contains("[1160,1180]"));
        // The main screen shows "Local User" once signed in.
        assertTrue(App.screen(main).contains("Local User"));
    }

    @Test
    public void signInOnAFilledFolderBringsItsDataIn() throws Exception {
        Activity main = start();
        signIn(acceptDisclaimer(main));
        await(() -> new File(remote, "EDDM.001180.notes").exists());
        // Signed out, the data is cleared as on a new device, then the user signs in again.
        ((HandlePageRequestListener) main).handlePageRequest(10, null, false);
        App.idle();
        ContentResolver resolver = main.getContentResolver();
        resolver.delete(NotesDbProvider.CONTENT_URI_ALL, null, null);
        resolver.delete(FavoriteDbProvider.CONTENT_URI_ALL, null, null);

        ((HandlePageRequestListener) main).handlePageRequest(10, null, false);
        // Page 10 while signed out opens the setup screen, which App.follow returns for a second
        // sign-in.
        signIn(App.follow());
        await(() -> !notes(resolver).isEmpty());

        assertEquals("1160 Fuel: Truck only\n1180 Parking: Apron 2\n", notes(resolver));
        Cursor cursor = resolver.query(FavoriteDbProvider.CONTENT_URI_ALL, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        FavoriteGroup group = new FavoriteGroup(cursor);
        assertEquals("Alps", group.name);
        assertEquals("[1160, 1180]", group.getFavorites().toString());
    }

    @Test
    public void changesReachTheOtherSideOnTheNextSync() throws Exception {
        Activity main = start();
        signIn(acceptDisclaimer(main));
        await(() -> new File(remote, "EDDF.001160.notes").exists());
        File eddf = new File(remote, "EDDF.001160.notes");

        // Changed here: the edit dialog saves the note and uploads it.
        Cursor cursor = main.getContentResolver().query(NotesDbProvider.CONTENT_URI_ALL, null, "AirportId=1160", null, null);
        cursor.moveToFirst();
        ((HandlePageRequestListener) main).handlePageRequest(105, new Note(cursor), false);
        cursor.close();
        App.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_text)).setText("Self-service");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        App.idle();
        // The edit is uploaded on save, before any restart.
        assertTrue(remote("EDDF.001160.notes").startsWith("Fuel\nSelf-service\n"));

        // Changed on Dropbox: EDDF edited a minute later, EDDM deleted; the next start syncs.
        Files.write(eddf.toPath(), remote("EDDF.001160.notes").replace("Self-service", "Closed").getBytes("UTF-8"));
        // The remote copy is made a minute (60000 ms) newer, so the next sync takes it over the
        // local note.
        eddf.setLastModified(eddf.lastModified() + 60000);
        assertTrue(new File(remote, "EDDM.001180.notes").delete());
        // A new start runs the sync, which must apply both the edit and the deletion.
        main = App.start();

        assertEquals("1160 Fuel: Closed\n", notes(main.getContentResolver()));
        // The remote deletion also removes the note's file from the local Dropbox cache folder.
        assertFalse(new File(DataManager.getInstance().getDropboxCacheFolder(), "EDDM.001180.notes").exists());
    }

    @Test
    public void documentOpenedAsItsScreenIsLeftShowsNothing() throws Exception {
        Activity main = start();
        signIn(acceptDisclaimer(main));
        await(() -> new File(remote, "-Favorites.data").exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(1160), false);
        AppCompatActivity detail = (AppCompatActivity) App.follow();
        File chart = new File(main.getCacheDir(), "chart.pdf");
        // Only a PDF header is written; enough for the file to be saved as a document.
        Files.write(chart.toPath(), "%PDF-1.4".getBytes());
        DocumentsListFragment.savePickedFile(detail, App.airport(1160), new Intent().setData(Uri.fromFile(chart)));
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        App.idle();

        // The tap copies the document; the screen is gone before the copy's result comes.
        ListView docs = null;
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // Several DocumentsListFragments may exist, so only the one whose argAction is
            // ACTION_DOCUMENTS is used.
            if (fragment instanceof DocumentsListFragment && DocumentsListFragment.ACTION_DOCUMENTS.equals(
                    fragment.getArguments().getString("argAction"))) docs = ((DocumentsListFragment) fragment).getListView();
        }
        // The row at position 1 must be the saved file, titled by its name without the extension.
        assertEquals("chart", ((AirportDocument) docs.getItemAtPosition(1)).getTitle());
        docs.performItemClick(docs.getChildAt(1), 1, 0);
        // The screen is destroyed right after the tap, before the copy reports back.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
        App.idle();
        // No activity may be started for the finished copy once its screen is gone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void skippingSignInIsRecordedAndNotAskedAgain() {
        Activity setup = acceptDisclaimer(App.start());
        setup.findViewById(R.id.btn_skip_login).performClick();
        assertTrue(setup.isFinishing());
        // Skipping is stored as having asked for login.
        assertTrue(AirportsUserSettings.checkIfAskedForLogin(setup));

        assertTrue(App.start() instanceof MainActivity);
        // The next start goes straight to MainActivity and raises no request to show the login
        // screen.
        assertFalse(DataManager.getInstance().produceUserWantsLoginEvent().showScreen);
    }

    @Test
    public void signOutRevokesTheTokenAndStopsTheSync() throws Exception {
        Activity main = start();
        signIn(acceptDisclaimer(main));
        await(() -> new File(remote, "EDDF.001160.notes").exists());
        // The token is read before signing out, so the test can later check that it was revoked.
        String token = main.getSharedPreferences("info.applicate.Airports.dropbox", Context.MODE_PRIVATE).getString("accessToken", null);

        ((HandlePageRequestListener) main).handlePageRequest(10, null, false);
        App.idle();
        assertFalse(main.getSharedPreferences("info.applicate.Airports.dropbox", Context.MODE_PRIVATE).contains("accessToken"));
        try {
            // Listing the remote root with the old token must throw DbxException; if the call
            // succeeds, the test fails.
            new DbxClientV2(new DbxRequestConfig("test"), token).files().listFolderBuilder("").start();
            fail("token still valid");
        } catch (DbxException expected) {
        }
        assertFalse(App.screen(main).contains("Local User"));

        // A new note stays local and a remote change stays remote.
        addNote(main, 1150, "Gate", "B12");
        // Deleting EDDM's file remotely while signed out must not remove the local note.
        assertTrue(new File(remote, "EDDM.001180.notes").delete());
        main = App.start();
        assertFalse(new File(remote, "EDDK.001150.notes").exists());
        // Traced: the new note for 1150 stays local only, and the deleted remote file leaves the
        // 1180 note in place.
        assertEquals("1150 Gate: B12\n1160 Fuel: Truck only\n1180 Parking: Apron 2\n", notes(main.getContentResolver()));
    }

    @Test
    public void aNewNoteThatFailsToUploadStaysAndGoesUpOnTheNextSync() throws Exception {
        Activity main = start();
        signIn(acceptDisclaimer(main));
        await(() -> new File(remote, "EDDF.001160.notes").exists());
        // A folder of that name on Dropbox makes the upload of the new note fail.
        assertTrue(new File(remote, "EDDK.001150.notes").mkdir());
        addNote(main, 1150, "Gate", "B12");
        // The blocking folder is removed, so the next sync can upload the note.
        assertTrue(new File(remote, "EDDK.001150.notes").delete());

        main = App.start();
        // The note that failed to upload is still stored locally.
        assertTrue(notes(main.getContentResolver()).startsWith("1150 Gate: B12\n"));
        // On the next start the sync uploads the note that was held back.
        assertTrue(remote("EDDK.001150.notes").startsWith("Gate\nB12\n"));
    }

    @Test
    public void aFailedFirstListingEndsTheSetup() throws Exception {
        Activity main = start();
        // The Dropbox folder cannot be listed.
        System.setProperty("dropbox.folder", File.createTempFile("dropbox", null).getPath());
        signIn(acceptDisclaimer(main));
        await(() -> App.screen(main).contains("Local User"));
        // The short pause and one more idle let any late update land before the syncing label is
        // checked for absence.
        Thread.sleep(300);
        App.idle();
        assertFalse(App.screen(main).contains(main.getString(R.string.dropbox_syncing)));
    }

    /** Saves a document for EDDF from the cache as the import screen does. */
    private static void saveDocument(Activity main, String name) throws Exception {
        // The same cached file name is written here and passed to saveDocument below.
        Files.write(new File(main.getCacheDir(), "cachedAirportsDocFile.pdf").toPath(), "%PDF".getBytes());
        DataManager.getInstance().saveDocument(1160, "cachedAirportsDocFile.pdf",
                "EDDF.001160.attachments/" + FileUtils.encodeFileName(name) + ".0.pdf", name);
        App.idle();
    }

    @Test
    public void aDocumentThatCannotBeWrittenIsNotRecordedSignedOutOrIn() throws Exception {
        // Encoded for its file name, this title is longer than a file name may be.
        String name = "Схема руления и стоянок аэропорта Франкфурт-на-Майне";
        Activity main = start();
        File source = new File(main.getCacheDir(), "cachedAirportsDocFile.pdf");
        saveDocument(main, name);
        // A save that fails must leave the cached source file in place.
        assertTrue(source.exists());
        signIn(acceptDisclaimer(main));
        await(() -> new File(remote, "EDDF.001160.notes").exists());
        saveDocument(main, name);
        assertTrue(source.exists());

        Cursor cursor = main.getContentResolver().query(DocumentsDbProvider.CONTENT_URI_ALL, null, null, null, null);
        // No rows means neither the signed-out save nor the signed-in save was recorded.
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
