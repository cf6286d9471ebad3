/*
 * Lists either the notes or the documents of one airport, and lets the user add, open, edit,
 * delete and (for notes) reorder them. newInstance stores the airport and the mode, and onCreate
 * reads them back. onCreateView configures the views, and onActivityCreated attaches the header
 * and starts loader 0, whose cursor onLoadFinished turns into adapter items, with notes ordered by
 * a saved id list. A row's popup records selectedPosition and selectedItem, which the menu actions
 * and deleteItem then use. Documents open either directly from the files folder or through
 * OpenFileTask, which copies them into the cache before openFile hands them to a viewer.
 */
package info.applicate.airportsapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.squareup.otto.Subscribe;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.DocumentArrayAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.data.otto.events.GeneralErrorEvent;
import info.applicate.airportsapp.dbproviders.DocumentsDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.interfaces.AirportDocument;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.interfaces.PopupAdapterDelegate;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Document;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.services.DocumentService;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.PhotoUtils;
import info.applicate.airportsapp.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Documents or Notes popup fragment
 */
public class DocumentsListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener,
        PopupMenu.OnMenuItemClickListener, DragSortListView.DropListener, PopupAdapterDelegate {

    /**
     * Only ACTION_NOTES is compared in onCreate, so any other action string puts the fragment in
     * documents mode.
     */
    public static final String ACTION_DOCUMENTS = "actionDocuments";
    public static final String ACTION_NOTES = "actionNotes";

    /**
     * Host activity, cast in onAttach; it receives page request 104 with the airport when adding a
     * note and 105 with the selected item when editing.
     */
    HandlePageRequestListener listener;

    @InjectView(android.R.id.list)
    DragSortListView mListView;

    @InjectView(R.id.toolbar)
    @Optional
    Toolbar mToolBar;

    @InjectView(R.id.textview_empty)
    TextView mTextViewEmpty;

    @InjectView(R.id.empty_icon)
    ImageView mIconEmpty;

    @InjectView(R.id.img_of_button)
    ImageView mImageViewAdd;

    /**
     * Decides the provider, the texts and icons, the popup menu, dragging and click handling;
     * false until onCreate finds arguments.
     */
    private boolean notesMode = false;

    private DocumentArrayAdapter documentAdapter;
    private View headerView;
    private Airport airport;
    /**
     * Set by showPopUp; the position is an adapter index with the header already subtracted, and
     * both are read later by onMenuItemClick and deleteItem.
     */
    private AirportDocument selectedItem;
    private int selectedPosition;

    /**
     * Holds the openDocument flag until OpenFileTask.onPostExecute runs, because the copy finishes
     * after openDocument has returned.
     */
    private boolean skipImagePreview = true;

    /**
     * The keys used here must match the ones onCreate reads.
     */
    public static DocumentsListFragment newInstance(Airport airport, String action) {
        DocumentsListFragment fragment = new DocumentsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("argAirport", airport);
        args.putString("argAction", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is inflated in onCreateView and added as not selectable, so it takes no
        // clicks, but it still shifts list positions by one; showPopUp and onItemClick subtract
        // getHeaderViewsCount for this reason.
        if (headerView != null) {
            getListView().addHeaderView(headerView, null, false);
        }
        // restartLoader replaces any earlier load for id 0, so each activity creation queries the
        // airport's rows afresh.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("argAirport")) {
            airport = getArguments().getParcelable("argAirport");
            notesMode = getArguments().getString("argAction").equals(ACTION_NOTES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        ButterKnife.inject(this, view);

        // Inflated against mListView only to get list layout parameters; it is not attached until
        // onActivityCreated.
        headerView = inflater.inflate(R.layout.list_header_title_italic, mListView, false);

        // getDialog is non-null only when the fragment is shown as a dialog; then the window title
        // is removed and the toolbar carries the title instead.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            mToolBar.setTitle(getResources().getString(R.string.title_notes));
        }

        mTextViewEmpty.setText(getString(notesMode ? R.string.alert_no_notes_airport : R.string.alert_no_documents_airport));
        mIconEmpty.setImageResource(notesMode ? R.drawable.ic_empty_notes : R.drawable.ic_empty_docs);
        mImageViewAdd.setImageResource(notesMode ? R.drawable.ic_add_note : R.drawable.ic_add_document);

        // One add button serves both modes; onClick chooses between a new note and picking a file.
        ButterKnife.findById(view, R.id.add_note).setOnClickListener(this);

        mListView.setDropListener(this);

        // The float view manager draws the row being dragged; a transparent background lets the
        // list show through it.
        SimpleFloatViewManager floatViewManager = new SimpleFloatViewManager(mListView);
        floatViewManager.setBackgroundColor(Color.TRANSPARENT);
        mListView.setFloatViewManager(floatViewManager);

        // mLoadingIndicator is inherited; onLoadFinished hides it once the first rows arrive.
        mLoadingIndicator = (ProgressBar) ButterKnife.findById(view, R.id.list_loading_progress);
        // The adapter starts empty and is not set on the list until the first load finishes.
        documentAdapter = new DocumentArrayAdapter(getActivity(), new ArrayList<AirportDocument>());

        // Only notes can be reordered, which is why drop can cast every item to Note.
        if (!notesMode) mListView.setDragEnabled(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!notesMode) mListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter has this fragment as its popup delegate only between onResume and onPause.
        documentAdapter.setDelegate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        documentAdapter.setDelegate(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // HandlePageRequestListener.
        listener = (HandlePageRequestListener) activity;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Only an attached fragment has a loader manager and a list to reload; a new or dismissed
        // one loads its fresh rows in onActivityCreated once shown.
        if (isAdded()) getLoaderManager().restartLoader(0, null, this);
        return super.show(transaction, tag);
    }

    @Override
    protected void deleteItem() {
        // A note is removed from the saved order and then deleted from the notes provider by _id,
        // before DataManager saves notes for the airport. A document is instead dropped from the
        // adapter at selectedPosition straight away and then deleted through DataManager by id.
        if (selectedItem instanceof Note) {
            ArrayList<String> notesOrder = AirportsUserSettings.getNotesOrder(getActivity(), airport.id);
            notesOrder.remove(String.valueOf(selectedItem.getId()));
            AirportsUserSettings.setNotesOrder(getActivity(), notesOrder, airport.id);
            getActivity().getContentResolver().delete(NotesDbProvider.CONTENT_URI_ALL, "_id=?", new String[]{String.valueOf(selectedItem.getId())});
            Snackbar.with(getActivity())
                    .text(String.format(getString(R.string.alert_delete_succes), selectedItem.getTitle()))
                    .type(SnackbarType.MULTI_LINE)
                    .show(getActivity());

            DataManager.getInstance().saveNote(airport.id);
        } else {
            documentAdapter.deleteItem(selectedPosition);
            Snackbar.with(getActivity())
                    .text(String.format(getString(R.string.alert_delete_succes), selectedItem.getTitle()))
                    .type(SnackbarType.MULTI_LINE)
                    .show(getActivity());
            DataManager.getInstance().deleteDocument(selectedItem.getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_note:
                if (notesMode)
                    listener.handlePageRequest(104, airport, false);
                else pickOrCapturePhoto();
                break;
        }
    }

    @Override
    public void showPopUp(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(notesMode ? R.menu.popup_mode_note : R.menu.popup_mode_document, popup.getMenu());
        popup.show();

        View anchorView = (View) view.getParent();
        // The clicked view sits inside the row, so its parent gives the list position. For
        // example, with one header the third row has list position 3 and adapter index 2.
        selectedPosition = getListView().getPositionForView(anchorView) - mListView.getHeaderViewsCount();
        selectedItem = documentAdapter.getItem(selectedPosition);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                listener.handlePageRequest(105, selectedItem, false);
                return true;

            case R.id.action_delete:
                // The confirmation text is built by inserting the note or document wording into
                // one shared template.
                askForDelete(String.format(getString(R.string.alert_delete_sure), getString(notesMode ? R.string.alert_delete_sure_note : R.string.alert_delete_sure_doc)));
                return true;

            // Consumed without any action.
            case R.id.btn_popup_note:
                return true;

            case R.id.action_open:
                // Opening from the menu passes true, so an image goes to an external viewer; a
                // plain row click passes false and may show the in-app preview.
                openDocument((Document) selectedItem, true);
                return true;

            default:
                return false;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Hides the empty message while the query runs.
        getListView().getEmptyView().setVisibility(View.GONE);
        // The airport id is appended as the last path segment. For example, id 42 yields the
        // by-airport URI followed by /42.
        Uri uri = Uri.withAppendedPath(notesMode ? NotesDbProvider.CONTENT_URI_ONE_BY_AIRPORT
                : DocumentsDbProvider.CONTENT_URI_ONE_BY_AIRPORT,
                String.valueOf(airport.id));

        // Documents are sorted case-insensitively by fileName; notes come unsorted and are ordered
        // later by the saved id list.
        return new CursorLoader(getActivity(), uri, null, null, null, notesMode ? null : "fileName COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The adapter is set only on the first finished load, so until then the list has no
        // adapter.
        if (getListAdapter() == null) {
            setListAdapter(documentAdapter);
        }

        ArrayList<AirportDocument> items = new ArrayList<>();

        // A row that throws while being built into a Note or Document is skipped, and the rest are
        // still listed.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    items.add(notesMode ? new Note(cursor) : new Document(cursor));
                } catch (Exception e) {

                }
            } while (cursor.moveToNext());

            TextView textViewName = ((TextView) headerView.findViewById(R.id.title_name));
            // The header count is updated only when the cursor has rows. For example, three notes
            // select the plural form with 3 as the argument. On an empty cursor the adapter is
            // cleared and the header text is left as it was.
            textViewName.setText(getResources().getQuantityString(notesMode ? R.plurals.notes : R.plurals.documents, items.size(), items.size()));

        } else documentAdapter.clear();

        if (items.size() > 0 && notesMode) {
            // When the airport has no saved order yet, one is seeded from the order in which the
            // rows were loaded.
            if (AirportsUserSettings.getNotesOrder(getActivity(), airport.id) == null) {
                ArrayList<String> notesOrderArray = new ArrayList<>();
                for (AirportDocument document : items)
                    notesOrderArray.add(String.valueOf(document.getId()));
                AirportsUserSettings.setNotesOrder(getActivity(), notesOrderArray, airport.id);
            }

            final ArrayList<String> notesOrder = AirportsUserSettings.getNotesOrder(getActivity(), airport.id);
            // Sorting uses each id's index in the saved order, and an id missing from it gets -1
            // and sorts first. With order [7, 3] and ids 3, 7, 9 the indexes are 1, 0, -1, so the
            // result is 9, 7, 3.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByNotesOrder((AirportDocument) lhs, (AirportDocument) rhs);
                }

                public int compareByNotesOrder(AirportDocument documentFirst, AirportDocument documentSecond) {

                    return notesOrder.indexOf(String.valueOf(documentFirst.getId())) - notesOrder.indexOf(String.valueOf(documentSecond.getId()));
                }
            });
        }

        documentAdapter.setItems(items);

        hideLoadingIndicator();

        // Set in both modes, but onItemClick acts only in documents mode.
        mListView.setOnItemClickListener(this);
    }

    /**
     * The cursor's contents are copied into items, so no reference to it needs clearing here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * from and to are adapter indexes. The item is moved, then the whole order is rebuilt from the
     * adapter list and saved. For example, ids [5, 8, 2] with drop(0, 2) become [8, 2, 5].
     */
    @Override
    public void drop(int from, int to) {
        Note item = (Note) documentAdapter.mDocs.get(from);
        documentAdapter.mDocs.remove(from);
        documentAdapter.mDocs.add(to, item);
        documentAdapter.notifyDataSetChanged();

        ArrayList<String> notesOrder = new ArrayList<>();
        for (AirportDocument doc : documentAdapter.mDocs)
            notesOrder.add(String.valueOf(doc.getId()));

        AirportsUserSettings.setNotesOrder(getActivity(), notesOrder, airport.id);
        DataManager.getInstance().saveNote(airport.id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header so the list position becomes the adapter index.
        if (!notesMode)
            openDocument((Document) documentAdapter.getItem(position - mListView.getHeaderViewsCount()), false);
    }

    private void pickOrCapturePhoto() {
        int write = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // READ_EXTERNAL_STORAGE exists only from Jelly Bean on, so earlier versions count it as
        // granted.
        int read = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                : PackageManager.PERMISSION_GRANTED;

        if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
            // Stays null when no temp file can be made, and the camera intent then carries no
            // output extra.
            Uri outputFileUri = null;
            // Determine Uri of camera image to  save.
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // The gallery side accepts any content type, so any file can be attached, not only
            // images.
            galleryIntent.setType("*/*");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                final File file = PhotoUtils.getTempFile(getActivity());

                if (file != null) {
                    outputFileUri = Uri.fromFile(file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The uri, null or not, is given to DataManager together with the airport;
            // savePickedFile later falls back to DataManager's camera file uri.
            DataManager.getInstance().initPhotoIntent(outputFileUri, airport);

            Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.title_choose_photo));
            // The camera is offered as an extra choice beside the GET_CONTENT handlers.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            // On tablets the activity starts the request and so receives result 98 itself;
            // otherwise this fragment's onActivityResult gets it.
            if (DataManager.getInstance().isTablet)
                getActivity().startActivityForResult(chooserIntent, 98);
            else
                startActivityForResult(chooserIntent, 98);

        } else {
            // Asks for storage and camera with request code 10; before Jelly Bean nothing is
            // requested and the tap does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                }, 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, write access, is checked; pickOrCapturePhoto then re-checks both
        // storage permissions.
        if (requestCode == 10
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickOrCapturePhoto();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code, or a cancelled chooser, goes to the superclass.
        if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
            savePickedFile(getActivity(), airport, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the picture or file of the chooser's result (request 98) for the airport; on tablets
     * the activity receives that result and calls this.
     */
    public static void savePickedFile(Activity activity, Airport airport, Intent data) {
        // Set by pickOrCapturePhoto through DataManager.initPhotoIntent.
        Uri cameraFileUri = DataManager.getInstance().getCameraFileUri();
        boolean error = false;

        // The first branch takes a camera result that came back with no intent, and the second
        // takes a picked file's uri. The third takes an intent without data when a camera uri
        // exists, and only when none of these applies is an error shown. All three hand the uri to
        // DocumentService with the airport's attachment folder name, built from its id and ICAO
        // identifier.
        if (data == null && cameraFileUri != null) {
            DocumentService.startActionSaveFileFromIntent(activity, FileUtils.getAttachmentFolderName(airport.id, airport.icaoIdentifier), cameraFileUri);
        } else if (data != null && data.getData() != null) {
            DocumentService.startActionSaveFileFromIntent(activity, FileUtils.getAttachmentFolderName(airport.id, airport.icaoIdentifier), data.getData());
        } else if (cameraFileUri != null) {
            DocumentService.startActionSaveFileFromIntent(activity, FileUtils.getAttachmentFolderName(airport.id, airport.icaoIdentifier), cameraFileUri);
        } else {
            error = true;
        }

        // A success message is shown as soon as the save is handed off.
        Snackbar.with(activity)
                .text(error ? R.string.alert_photo_error : R.string.alert_saving_document)
                .type(SnackbarType.MULTI_LINE)
                .show(activity);
    }

    @Subscribe
    public void onGeneralErrorEvent(GeneralErrorEvent e) {
        // Shows the event's error text as a multi-line snackbar.
        Snackbar.with(getActivity())
                .text(e.error)
                .type(SnackbarType.MULTI_LINE)
                .show(getActivity());
    }

    /**
     * Copies a file from the dropbox cache into the app cache so it can be opened
     */
    public class OpenFileTask extends AsyncTask<String, Void, String> {

        /**
         * A weak reference keeps the running task from holding the context. If it has been
         * collected, get() returns null, the exception is caught and the task reports failure.
         */
        protected final WeakReference<Context> contextRef;

        public OpenFileTask(Context context) {
            super();
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The document's relative path, reused as the relative path under cacheDir/docs.
            String filePath = params[0];

            InputStream inputStream = null;
            OutputStream output = null;

            boolean success = false;

            try {
                File dropboxFile = new File(DataManager.getInstance().getDropboxCacheFolder(), filePath);
                File imageFile = new File(contextRef.get().getCacheDir(), "docs/" + filePath);

                // An existing cached copy is reused as it is, and only a missing one is copied
                // from the Dropbox cache, 256 bytes at a time.
                if (!imageFile.exists()) {
                    FileUtils.createParentDirectories(imageFile);
                    inputStream = new FileInputStream(dropboxFile);
                    output = new FileOutputStream(imageFile);

                    int bytesRead;
                    byte data[] = new byte[256];

                    while ((bytesRead = inputStream.read(data)) != -1) {
                        output.write(data, 0, bytesRead);
                    }
                }

                // Also reached when the copy already existed, so a cache hit counts as success.
                success = true;
            } catch (Exception e) {
                Utils.log(e.toString());
            } finally {
                // Each stream is closed on its own, so a failure closing one still lets the other
                // close.
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                if (output != null)
                    try {
                        output.close();
                    } catch (Exception e) {
                    }
            }

            // Returns the path relative to the cache folder, prefixed with docs/, or null after
            // any failure.
            return success ? "docs/" + filePath : null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            // After the screen was left or rotated during the copy there is no activity, and
            // openFile shows nothing.
            if (filePath == null || getActivity() == null) openFile(null);
            else if (!skipImagePreview && FileUtils.isImage(filePath)) {
                // The preview gets the relative docs/ path.
                ImageDetailDialogFragment.newInstance(filePath)
                        .show(getActivity().getSupportFragmentManager(), "photo");
            } else openFile(new File(getActivity().getCacheDir(), filePath));
        }
    }

    /**
     * Open a document file using the system apps
     */
    private void openDocument(Document document, boolean skipImagePreview) {
        // Without a user, the file is read directly from the app's files folder under docs/.
        // Otherwise OpenFileTask copies it from the Dropbox cache into the cache folder first.
        if (!DataManager.getInstance().userAvailable()) {
            if (!skipImagePreview && FileUtils.isImage(document.filePath)) {
                ImageDetailDialogFragment.newInstance("docs/" + document.filePath)
                        .show(getActivity().getSupportFragmentManager(), "photo");
            } else openFile(new File(getActivity().getFilesDir(), "docs/" + document.filePath));
        } else {
            // Saved so onPostExecute can apply the same choice after the copy.
            this.skipImagePreview = skipImagePreview;
            OpenFileTask openFileTask = new OpenFileTask(getActivity());
            openFileTask.execute(document.filePath);
        }
    }

    /**
     * Shows a chooser to view the file, or an error if it does not exist
     */
    private void openFile(File file) {
        // After the fragment is detached, nothing is shown.
        if (getActivity() != null) {
            if (file != null && file.exists()) {
                String mime = FileUtils.getMimeType(getActivity(), file);
                // Unknown types fall back to a generic binary type so a viewer can still be
                // offered.
                if (mime == null) mime = "application/octet-stream";

                // The authority string must match the FileProvider the app declares, or no content
                // uri can be made.
                Uri uri = FileProvider.getUriForFile(getActivity(), "info.applicate.airportsapp.fileprovider", file);
                // The chooser intent is retargeted to ACTION_VIEW with the content uri and type.
                // The read-permission flag lets the receiving app open the provider uri.
                Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                        .setType(mime)
                        .setStream(uri)
                        .setChooserTitle(getString(R.string.title_open_with))
                        .createChooserIntent()
                        .setAction(Intent.ACTION_VIEW)
                        .setType(mime)
                        .setDataAndType(uri, mime)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                getActivity().startActivity(intent);
            } else {
                // Covers a failed copy as well as a file missing from the files folder.
                Snackbar.with(getActivity())
                        .text(getString(R.string.alert_file_not_found))
                        .show(getActivity());
            }
        }
    }
}
