/*
 * Lists the stored favorite groups with checkboxes, all checked after each load, and shares the
 * checked ones as a compressed export file. A single cursor loader reads every group;
 * onLoadFinished turns the rows into FavoriteGroup objects, orders them by the saved group order
 * and hands them to the adapter behind the list. Pressing the button runs exportFavorites, which
 * maps checked list positions back to adapter items, so the adapter's order must match the list's.
 * The export JSON is compressed, written to the cache directory, exposed through a FileProvider
 * URI and passed to a share chooser together with a plain-text list of the group names.
 */
package info.applicate.airportsapp.activities.importexport;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.FavoriteGroupArrayAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.utils.BackUpUtils;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportFavoritesActivity extends ExportBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Backs the list; export reads its items by the list's checked positions, so its order must
     * stay the same as what is displayed.
     */
    private FavoriteGroupArrayAdapter favoritesAdapter;


    /**
     * Shown while the loader runs and hidden once any result arrives, including an empty one.
     */
    private ProgressBar progressBar;


    public ExportFavoritesActivity() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The import list layout is reused; its btn_import button is relabelled as the export
        // action below.
        setContentView(R.layout.activity_import_list);

        setupActionBar();

        TextView infoTextView = ButterKnife.findById(this, R.id.import_info_text);
        Button exportButton= ButterKnife.findById(this, R.id.btn_import);
        listView = ButterKnife.findById(this, R.id.import_items_list);
        progressBar = ButterKnife.findById(this, R.id.list_loading_progress);

        exportButton.setOnClickListener(this);

        exportButton.setText(getString(R.string.action_export));
        infoTextView.setText( String.format(getString(R.string.label_select_multiple_export),
                                            getString(R.string.label_select_multiple_groups)));

        // Starts empty; it is filled and attached to the list only in onLoadFinished, so an export
        // before the first load finds no items.
        favoritesAdapter = new FavoriteGroupArrayAdapter(this, R.layout.list_item_import_favorite_group, new ArrayList<FavoriteGroup>());

        //Prepare the loader.  Either re-connect with an existing one or start a new one.
        getSupportLoaderManager().initLoader(0, null, this);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every favorite group with no projection, filter or sort; the display order is
        // applied afterwards from the user settings.
        return new CursorLoader(this, FavoriteDbProvider.CONTENT_URI_ALL, null, null, null, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Each reload rebuilds the list from scratch, so the adapter is emptied before the new
        // rows are read.
        favoritesAdapter.clear();

        ArrayList<FavoriteGroup> favoriteGroups = new ArrayList<>();

        progressBar.setVisibility(View.GONE);

        // An empty cursor leaves the list empty; moveToFirst guards the do-while so it never reads
        // a missing row.
        if (data.moveToFirst()) {

            do {

                FavoriteGroup favoriteGroup = new FavoriteGroup(data);
                favoriteGroups.add(favoriteGroup);

            } while (data.moveToNext());
        }


        // The order is null after an import or a Dropbox download cleared it.
        ArrayList<String> savedOrder = AirportsUserSettings.getFavoriteGroups(this);
        final ArrayList<String> groupOrder = savedOrder != null ? savedOrder : new ArrayList<String>();

        // Ids missing from the saved order get index -1 and so sort ahead of all listed ones;
        // Collections.sort is stable, so those keep their cursor order. Example: order [5, 2] and
        // groups 7, 2, 5 give -1, 1, 0 and sort to 7, 5, 2. With an empty order every group keeps
        // its cursor position.
        Collections.sort(favoriteGroups, new Comparator<FavoriteGroup>() {
            @Override
            public int compare(FavoriteGroup lhs, FavoriteGroup rhs) {
                return groupOrder.indexOf(String.valueOf(lhs.id)) - groupOrder.indexOf(String.valueOf(rhs.id));
            }
        });

        favoritesAdapter.setItems(favoriteGroups);

        listView.setAdapter(favoritesAdapter);
        favoritesAdapter.notifyDataSetChanged();

        // Multiple choice and a full selection are set after the adapter is attached, so every
        // group starts checked and any earlier selection is replaced on each reload.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        checkAllListItems(true);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empties the list when the loader's data is no longer available.
        favoritesAdapter.clear();
    }


    /**
     * Sets up the action bar without a title and with an up navigation button
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Creates JSON from checkbox-checked list-items and opens a share chooser to send the data
     */
    private void exportFavorites() {

        // Checked state is keyed by list position, so position i maps to adapter item i; positions
        // absent from the array read as false.
        int count = listView.getCount();
        SparseBooleanArray checked = listView.getCheckedItemPositions();

        ArrayList<FavoriteGroup> items = new ArrayList<>();

        for (int i = 0; i < count; i++) {

            // A null array, as when no choice mode is set, selects nothing and leads to the
            // no-selection toast.
            if (checked != null && checked.get(i)) {
                items.add(favoritesAdapter.getItem(i));
            }
        }

        //jump out if no item was selected
        if (items.size() == 0) {

            Toast.makeText(this, getString(R.string.alert_no_items_selected), Toast.LENGTH_SHORT).show();

            return;
        }

        try {

            // The top-level object holds the groups' JSON under "@Data" and format version 1 under
            // "@FileVersion".
            JSONObject exportJSON = new JSONObject();
            exportJSON.put("@Data", BackUpUtils.favoritesToJSON(items));
            exportJSON.put("@FileVersion", 1);

            // Each export reuses this fixed cache path, overwriting the previous file.
            File file = new File(getCacheDir(), "favorites/favorites.afex");

            // The JSON text is compressed before writing, so the file on disk is not plain JSON.
            byte[] compressedBytes = IOUtils.compress(exportJSON.toString());

            // The "favorites" folder is created first so the write does not target a missing
            // directory.
            FileUtils.createParentDirectories(file);

            // A failed write ends the export with an error toast before any URI or chooser is
            // built.
            if (!FileUtils.writeStringToFile(compressedBytes, file)) {

                Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show();

                return;
            }

            // The authority must match the app's declared FileProvider and the file must lie in a
            // directory that provider exposes, otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, "info.applicate.airportsapp.fileprovider", file);

            String defaultMailRecipients = AirportsUserSettings.getDefaultRecipients(this);

            String[] recipients = null;

            // An empty setting leaves recipients null, so no To address is set; otherwise the
            // value is split on comma-space, e.g. "a, b" gives two entries while "a,b" stays one.
            if (defaultMailRecipients.length() > 0) {
                recipients = defaultMailRecipients.split(", ");
            }

            //open a share chooser
            Intent chooserIntent = ShareCompat.IntentBuilder.from(this)
                                                            .setType("application/x-airportsapp-afex")
                                                            .setSubject(getString(R.string.title_mail_export_favorites))
                                         	                .setStream(uri) //the exported file
                                         	                .setChooserTitle("Share")
                                                            .setText(buildShareMessage(items))
                                         	                .setEmailTo(recipients)
                                                            .createChooserIntent();
            //open in a new document and grant read access to the attached file
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(chooserIntent);

        } catch (JSONException e) {
            // JSON errors are only printed; the user gets no message and no chooser opens.
            e.printStackTrace();
        }

    }



    /**
     * Selects or deselects all items of the list
     *
     * @param select Select or deselect an item
     */
    @Override
    protected void checkAllListItems(boolean select) {

        // Deselecting clears all choices first, then each adapter position is set explicitly, so
        // only rows within the adapter's count are touched.
        super.checkAllListItems(select);

        if (!select) {
            listView.clearChoices();
        }

        for (int i = 0; i < favoritesAdapter.getCount(); i++) {
            listView.setItemChecked(i, select);
        }
    }


    /**
     * Builds the email-share-message
     *
     * @param groups Selected favorite-groups
     * @return Message
     */
    private String buildShareMessage(ArrayList<FavoriteGroup> groups) {

        // Each group adds one "- name" line after this header, and the shared footer from
        // BackUpUtils closes the text.
        String message = "The sender of this message would like to share the following favorite groups with you:\n\n";

        for (FavoriteGroup group : groups) {
            message += String.format("- %s\n", group.name);
        }

        message += BackUpUtils.getMailFooter();

        return message;
    }


    @Override
    public void onClick(View v) {

        // Only the export button, which keeps the btn_import id, is handled; clicks from other
        // views are ignored.
        switch (v.getId()) {
            case R.id.btn_import:
                exportFavorites();
                break;
        }
    }
}
