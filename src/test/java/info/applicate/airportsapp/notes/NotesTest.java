/*
 * Drives the notes and documents features of the airport screen through Robolectric, using
 * Frankfurt (airport 1160) throughout. Each test starts the app, opens a tab through the private
 * helpers and acts as a user would: it taps buttons, fills dialogs, fires row popup menus and
 * hands files back from the chooser. It then checks list titles, the notes content provider or the
 * files on disk. The helpers call App.idle after each action so loaders and dialogs settle before
 * the next step reads the screen. Row numbers given to the helpers count from zero at the first
 * row after the list headers.
 */
package info.applicate.airportsapp.notes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.fragments.BaseListFragment;
import info.applicate.airportsapp.fragments.DocumentsListFragment;
import info.applicate.airportsapp.fragments.DocumentsPackListFragment;
import info.applicate.airportsapp.fragments.NotesListFragment;
import info.applicate.airportsapp.interfaces.AirportDocument;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** Opens Frankfurt from the main screen and taps its notes (1) or documents (2) tab. */
    private static DocumentsListFragment open(Activity main, int tab) {
        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(1160), false);
        // The page request starts the airport detail screen, and App.follow is relied on to give
        // that activity so its tab strip can be clicked.
        AppCompatActivity detail = (AppCompatActivity) App.follow();
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        App.idle();
        String action = tab == 1 ? DocumentsListFragment.ACTION_NOTES : DocumentsListFragment.ACTION_DOCUMENTS;
        // Both tabs can hold a DocumentsListFragment, so the wanted one is told apart by its
        // argAction argument rather than by its type.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DocumentsListFragment && action.equals(fragment.getArguments().getString("argAction"))) {
                return (DocumentsListFragment) fragment;
            }
        }
        // Fails the test when no attached fragment carries the matching action.
        throw new AssertionError("no tab " + tab);
    }

    private static List<String> titles(BaseListFragment fragment) {
        ListView list = fragment.getListView();
        List<String> titles = new ArrayList<>();
        // Starts at the header count because getItemAtPosition counts header rows too; an empty
        // list gives an empty result, which the tests compare with Collections.emptyList.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            titles.add(((AirportDocument) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** Fills the note dialog shown last and taps its positive button. */
    private static Dialog fill(String title, String text) {
        // Takes the most recent dialog, so it must be called right after the add button or the
        // edit menu item has opened one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.note_text)).setText(text);
        dialog.findViewById(R.id.btn_positive).performClick();
        // The dialog is returned so a caller can check whether the positive button closed it; with
        // an empty title it stays showing.
        App.idle();
        return dialog;
    }

    private static void add(DocumentsListFragment notes, String title) {
        notes.getView().findViewById(R.id.add_note).performClick();
        App.idle();
        // The text is derived from the title, so "Fuel" gives "Text of Fuel", which the home notes
        // test later looks for on the detail screen.
        fill(title, "Text of " + title);
    }

    /** Taps the overflow button of a row and picks an item of its menu; a delete is confirmed. */
    private static void menu(BaseListFragment fragment, int row, int button, int item) {
        ListView list = fragment.getListView();
        // getChildAt indexes rows on screen, so header count plus row picks the wanted note while
        // the list is scrolled to its top.
        list.getChildAt(list.getHeaderViewsCount() + row).findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item instead of clicking a shown
        // menu entry.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        App.idle();
        // Delete opens a confirmation AlertDialog, which is accepted here so the row is really
        // removed.
        if (item == R.id.action_delete) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            App.idle();
        }
    }

    @Test
    public void noteIsAddedEditedAndDeletedAndAnEmptyTitleIsRefused() {
        Activity main = App.start();
        DocumentsListFragment notes = open(main, 1);
        notes.getView().findViewById(R.id.add_note).performClick();
        App.idle();
        // An empty title is refused: the dialog stays open, a toast names the empty fields and
        // nothing is listed.
        Dialog dialog = fill("", "Self-service at the north apron");
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.alert_empty_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), titles(notes));

        // The refused dialog is still the latest one, so this second fill completes the same add.
        fill("Fuel", "Self-service at the north apron");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Fuel"), titles(notes));

        // Edit reopens the note dialog, pre-filled with the note's title.
        menu(notes, 0, R.id.btn_popup_note, R.id.action_edit);
        assertEquals("Fuel", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_title)).getText().toString());
        fill("Fuel", "Truck only");
        // Position 1 assumes one header row ahead of the first note; the edited text replaces the
        // old one in place.
        assertEquals("Truck only", ((AirportDocument) notes.getListView().getItemAtPosition(1)).getText());

        menu(notes, 0, R.id.btn_popup_note, R.id.action_delete);
        assertEquals(Collections.emptyList(), titles(notes));
        // Counting rows in the provider checks that the note left the database and not just the
        // list.
        assertEquals(0, main.getContentResolver().query(NotesDbProvider.CONTENT_URI_ALL, null, null, null, null).getCount());
    }

    @Test
    public void homeNotesTabListsTheAirportAndOpensItsNotes() {
        Activity main = App.start();
        // A note is added to Frankfurt first so the home notes page has an airport to list.
        add(open(main, 1), "Fuel");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 of the main pager is the home notes page, whose NotesListFragment is looked up
        // next.
        App.idle();
        NotesListFragment home = null;
        // If more than one NotesListFragment is attached, the last one found is used.
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotesListFragment) home = (NotesListFragment) fragment;
        }
        ListView list = (ListView) home.getView().findViewById(android.R.id.list);
        assertTrue(App.texts(list).contains("EDDF / FRA"));

        // Clicking the first row should open the airport on its notes page, index 1 of the detail
        // pager, with the note's text visible.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity detail = App.follow();
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(App.screen(detail).contains("Text of Fuel"));
    }

    @Test
    public void notesKeepTheirDraggedOrder() {
        Activity main = App.start();
        DocumentsListFragment notes = open(main, 1);
        add(notes, "A");
        add(notes, "B");
        add(notes, "C");
        // A sync removes A; its id stays in the saved order.
        main.getContentResolver().delete(NotesDbProvider.CONTENT_URI_ALL, "Title=?", new String[]{"A"});
        // After the provider delete only B and C remain, in that order.
        App.idle();
        ((DragSortListView) notes.getListView()).moveItem(1, 0);

        // moveItem(1, 0) moves C from index 1 ahead of B, giving C, B; reopening the tab on the
        // next line shows the order was saved and not only drawn.
        assertEquals(Arrays.asList("C", "B"), titles(notes));
        assertEquals(Arrays.asList("C", "B"), titles(open(main, 1)));
    }

    /** Taps add on the documents tab and hands the file back from the chooser. */
    private static void pick(DocumentsListFragment docs, File file) {
        docs.getView().findViewById(R.id.add_note).performClick();
        ShadowActivity detail = shadowOf(docs.getActivity());
        // The add button on the documents tab starts a chooser for a result; that request is taken
        // and answered with the file's Uri and RESULT_OK.
        Intent chooser = detail.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        detail.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        App.idle();
    }

    private static File chart() {
        // A fixed file in the public downloads folder, shared by pickChart and the test that
        // checks the file stays in place.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Taxi chart.pdf");
    }

    /** Picks the chart from the downloads folder for Frankfurt's documents; returns the documents tab. */
    private static DocumentsListFragment pickChart() throws Exception {
        Activity main = App.start();
        // Storage permissions are granted before the tab opens, since the picked file lies in
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DocumentsListFragment docs = open(main, 2);
        // mkdirs creates the downloads folder in case the test file system lacks it.
        chart().getParentFile().mkdirs();
        // The file holds only a short PDF header line.
        Files.write(chart().toPath(), "%PDF-1.4".getBytes());
        pick(docs, chart());
        return docs;
    }

    @Test
    public void pickedFileIsStoredAndStaysWhereItWas() throws Exception {
        // The title is the file name without its extension, and the source file still exists after
        // the pick.
        assertEquals(Arrays.asList("Taxi chart"), titles(pickChart()));
        assertTrue(chart().exists());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletStoresAFilePickedForTheDocuments() throws Exception {
        // Runs on a large landscape tablet configuration, where the documents tab still lists the
        // picked chart.
        DocumentsListFragment docs = pickChart();
        assertEquals(Arrays.asList("Taxi chart"), titles(docs));
        // The overlay beside the airport lists a note while it exists, and the chart.
        Note note = new Note();
        note.airportId = 1160;
        note.title = "Fuel";
        note.text = "Truck only";
        // The note is inserted straight through the content provider for airport 1160, so the
        // overlay has to follow provider changes.
        docs.getActivity().getContentResolver().insert(NotesDbProvider.CONTENT_URI_ALL, note.getContentValues());
        App.idle();
        View overlay = docs.getActivity().findViewById(R.id.notes_overlay);
        assertTrue(App.texts(overlay), App.texts(overlay).contains("Truck only") && App.texts(overlay).contains("Taxi chart"));
        // A null selection deletes every note; the chart is a document, not a note, so it stays in
        // the overlay.
        docs.getActivity().getContentResolver().delete(NotesDbProvider.CONTENT_URI_ALL, null, null);
        App.idle();
        assertFalse(App.texts(overlay), App.texts(overlay).contains("Truck only"));
        assertTrue(App.texts(overlay), App.texts(overlay).contains("Taxi chart"));
    }

    @Test
    public void pictureFromTheChooserIsStoredOpenedAndDeleted() throws Exception {
        Activity main = App.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DocumentsListFragment docs = open(main, 2);
        // A 4 by 4 PNG written to the cache directory serves as the picked picture.
        File picture = new File(main.getCacheDir(), "apron.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(docs, picture);
        // The copy is expected under the app's files directory, in a folder named from the ICAO
        // code and the airport id zero-padded to six digits (1160 becomes 001160), with .0 added
        // before the extension.
        File stored = new File(main.getFilesDir(), "docs/EDDF.001160.attachments/apron.0.png");
        assertTrue(stored.exists());
        assertEquals(Arrays.asList("apron"), titles(docs));

        ListView list = docs.getListView();
        // Child 1 and position 1 are the first document after one header row; tapping it opens the
        // dialog fragment tagged photo.
        list.performItemClick(list.getChildAt(1), 1, 0);
        App.idle();
        Fragment photo = docs.getActivity().getSupportFragmentManager().findFragmentByTag("photo");
        assertTrue(((DialogFragment) photo).getDialog().isShowing());
        ((DialogFragment) photo).dismiss();
        App.idle();

        menu(docs, 0, R.id.btn_popup_note, R.id.action_delete);
        // Deleting the row also removes the stored copy.
        assertFalse(stored.exists());
        assertEquals(Collections.emptyList(), titles(docs));

        // Encoded for its file name, this title is longer than a file name may be.
        File longName = new File(main.getCacheDir(), "Схема руления и стоянок аэропорта Франкфурт-на-Майне.png");
        // The same PNG bytes under the long name leave the name as the only difference from the
        // picture that was stored before.
        Files.copy(picture.toPath(), longName.toPath());
        pick(docs, longName);
        // The failure is reported on screen and nothing is added to the list.
        assertTrue(App.screen(docs.getActivity()).contains(main.getString(R.string.alert_photo_error)));
        assertEquals(Collections.emptyList(), titles(docs));
    }

    @Test
    public void storedPackIsListedAndDeleted() throws Exception {
        Activity main = App.start();
        String uuid = "0f8fad5b-d9cb-469f-a165-70867728950e";
        // Builds a pack zip in the cache directory with nested folders Pack, the UUID and EDDF,
        // and one Taxi.pdf inside EDDF.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(main.getCacheDir(), "cachedAirportsDocFile.zip")))) {
            for (String entry : new String[]{"Pack/", "Pack/" + uuid + "/", "Pack/" + uuid + "/EDDF/", "Pack/" + uuid + "/EDDF/Taxi.pdf"}) {
                zip.putNextEntry(new ZipEntry(entry));
                // Directory entries end with a slash and get no data; the PDF entry gets three
                // bytes.
                if (!entry.endsWith("/")) zip.write(new byte[]{1, 2, 3});
                zip.closeEntry();
            }
        }
        DataManager.getInstance().saveDocumentPack("cachedAirportsDocFile.zip", "Alps @@ 3.adpk");
        App.idle();
        // The expected name joins the file name, the pack name Alps, revision 3 and the UUID
        // folder, inside Frankfurt's attachments folder.
        File stored = new File(main.getFilesDir(), "docs/EDDF.001160.attachments/Taxi.1.Alps.3." + uuid + ".pdf");
        assertTrue(stored.exists());

        ((HandlePageRequestListener) main).handlePageRequest(8, null, false);
        AppCompatActivity packs = (AppCompatActivity) App.follow();
        // One pack at revision 3 holding one file is expected.
        assertTrue(App.screen(packs).contains("Revision 3 - 1 files"));
        // The same list shown as a dialog loads once it is attached.
        DocumentsPackListFragment dialog = new DocumentsPackListFragment();
        dialog.show(packs.getSupportFragmentManager().beginTransaction(), "packs");
        App.idle();
        // The dialog's own window is read because the dialog is not part of the activity's screen.
        assertTrue(App.texts(dialog.getDialog().getWindow().getDecorView()).contains("Revision 3 - 1 files"));
        dialog.dismiss();
        App.idle();

        // The pack list in fragment_placeholder uses btn_popup_overflow for its row menu; deleting
        // the pack removes its stored file and its row.
        menu((BaseListFragment) packs.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder),
                0, R.id.btn_popup_overflow, R.id.action_delete);
        assertFalse(stored.exists());
        assertFalse(App.screen(packs).contains("Revision"));
    }
}
