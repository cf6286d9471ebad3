/*
 * Lists document packs built from the document provider's rows with docType 1, grouping rows by a
 * lowercase UUID found in each URL-decoded file path. A CursorLoader runs the query, and
 * onLoadFinished folds the rows into DocumentPack objects with per-pack file counts, fills the
 * adapter and writes a plural count into a list header. A row's popup menu records the chosen
 * pack, and deleteItem, an override of the base class, removes every document with that pack's
 * UUID. The fragment runs either as a dialog with its own toolbar or embedded, picking its layout
 * accordingly. onCreateView must run first, because it creates the header view and adapter that
 * later callbacks use.
 */
package info.applicate.airportsapp.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.DocumentPacksAdapter;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.DocumentsDbProvider;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.interfaces.PopupAdapterDelegate;
import info.applicate.airportsapp.models.DocumentPack;
import info.applicate.airportsapp.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentsPackListFragment extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, PopupMenu.OnMenuItemClickListener, PopupAdapterDelegate {

    /**
     * Filled by the generated view injector in onCreateView. mToolBar is optional and is read only
     * when the fragment is a dialog.
     */
    @InjectView(android.R.id.list) ListView  mListView;
    @InjectView(R.id.toolbar) @Optional Toolbar mToolBar;
    @InjectView(R.id.textview_empty) TextView mTextViewEmpty;
    @InjectView(R.id.empty_icon) ImageView mIconEmpty;

    /**
     * Set in onAttach by casting the host activity, so a host that does not implement the
     * interface fails with ClassCastException.
     */
    HandlePageRequestListener pageRequestListener;

    /**
     * selectedPack and selectedPosition are written by showPopUp and read by deleteItem; they stay
     * unset until a popup has been opened.
     */
    private DocumentPack selectedPack;
    private DocumentPacksAdapter adapter;
    private View headerView;
    private int selectedPosition;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (headerView != null) {
            // The header is added as non-selectable with no data, and before onLoadFinished sets
            // the adapter; older ListView versions reject headers added after the adapter.
            getListView().addHeaderView(headerView, null, false);
        }
        // Loader id 0 is restarted rather than initialised, so each activity creation discards any
        // earlier result and queries again.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A dialog gets the pack layout with a toolbar, and an embedded fragment reuses the notes
        // layout.
        int layout = getDialog()!=null?R.layout.fragment_doc_packs
                :R.layout.fragment_notes;

        View view = inflater.inflate(layout,
                container, false);
        ButterKnife.inject(this, view);

        // Inflated against mListView only for layout params and not attached; onActivityCreated
        // adds it as a header.
        headerView = inflater.inflate(R.layout.list_header_title_italic,
                mListView, false);

        // Only in a dialog are the window title dropped and the toolbar given the title, so the
        // dialog layout must contain the toolbar.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            mToolBar.setTitle(getResources().getString(
                    R.string.title_document_packs));
        }

        mTextViewEmpty.setText(getString(R.string.alert_no_document_packs));
        mIconEmpty.setImageResource(R.drawable.ic_empty_docs);

        // The shared layout must contain an add_note view; it is hidden because this list offers
        // no way to add.
        ButterKnife.findById(view, R.id.add_note).setVisibility(View.GONE);

        // Kept by the base class and hidden again by hideLoadingIndicator when the load finishes.
        mLoadingIndicator = ButterKnife.findById(view, R.id.list_loading_progress);
        // Starts empty and is attached to the list only on the first onLoadFinished.
        adapter = new DocumentPacksAdapter(getActivity(), new ArrayList<DocumentPack>());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The delegate is set only while resumed, so row popup callbacks reach this fragment only
        // while it is in the foreground.
        adapter.setDelegate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.setDelegate(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageRequestListener = (HandlePageRequestListener) activity;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Only an attached fragment has a loader manager and a list to reload; a new or dismissed
        // one loads its fresh rows in onActivityCreated once shown.
        if (isAdded()) getLoaderManager().restartLoader(0, null, this);
        return super.show(transaction, tag);
    }

    @Override
    public void showPopUp(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.popup_mode_delete, popup.getMenu());
        popup.show();
        // The popup anchor is a child of the row, so its parent is the row view that the list can
        // locate.
        View popUpCell = (View) view.getParent();

        // List positions count header rows, so the header count is subtracted; with one header,
        // list position 1 maps to adapter index 0.
        selectedPosition = getListView().getPositionForView(popUpCell)-mListView.getHeaderViewsCount();
        selectedPack = adapter.getItem(selectedPosition);
    }

    @Override
    protected void deleteItem() {
        DataManager.getInstance().deleteDocumentsByUuid(selectedPack.uuid);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:

                // The generic delete prompt is formatted with the document pack wording before
                // asking for confirmation.
                String message = String.format(getString(R.string.alert_delete_sure), getString(R.string.alert_delete_sure_doc_pack));
                askForDelete(message);

                return true;
        }
        // Any other menu item is reported as unhandled.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The empty view is hidden while the query runs, so the "no packs" message does not show
        // during loading.
        getListView().getEmptyView().setVisibility(View.GONE);

        // Selects rows whose docType is 1, bound as the string "1", sorted by file name ignoring
        // case.
        return new CursorLoader(getActivity(),
                DocumentsDbProvider.CONTENT_URI_ALL, null, "docType = ?",
                new String[]{String.valueOf(1)}, "fileName COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Attached only once, on the first result, after the header was added in
        // onActivityCreated.
        if (this.getListAdapter() == null) {
            this.setListAdapter(adapter);
        }
        ArrayList<DocumentPack> packs = new ArrayList<>();

        if (data != null && data.moveToFirst()) {

            // Matches only lowercase hex in the 8-4-4-4-12 form, so a path with an uppercase UUID
            // is skipped.
            final String UUID_REGEX = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
            Pattern uuidRegex = Pattern.compile(UUID_REGEX);
            do {
                try {
                    String filePath = data.getString(data.getColumnIndex("filePath"));
                    // Decoded before matching so escapes such as %20 become plain characters in
                    // the name taken below.
                    filePath = URLDecoder.decode(filePath, "UTF-8");
                    Matcher matcher = uuidRegex.matcher(filePath);
                    // Rows whose path holds no UUID are ignored.
                    if (matcher.find()) {
                        String uuid = matcher.group(0);
                        boolean found = false;

                        // A linear scan of the packs collected so far; each further file with a
                        // known UUID raises that pack's fileCount.
                        for (DocumentPack documentPack : packs) {
                            if (documentPack.uuid.equals(uuid)) {
                                found = true;
                                documentPack.fileCount++;
                            }
                        }
                        if (!found) {
                            // For a path "dir/Manual.pdf.<uuid>..." the cut gives
                            // "dir/Manual.pdf", then the pack gets "Manual" (between the last
                            // slash and last dot) and "pdf" (after the last dot). A UUID not
                            // preceded by a dot, or a name without a dot, throws here and the row
                            // is skipped.
                            filePath = filePath.substring(0, filePath.indexOf("."+uuid));
                            packs.add(new DocumentPack(filePath.substring(
                                    filePath.lastIndexOf("/") + 1,
                                    filePath.lastIndexOf(".")),
                                    filePath.substring(filePath.lastIndexOf(".")+1),
                                    uuid));
                        }
                    }
                } catch (Exception e) {
                    // Any failure, from decoding or from the substring math, is logged and affects
                    // only this row.
                    Utils.log(e.toString());
                }
            } while (data.moveToNext());
            ((TextView)headerView.findViewById(R.id.title_name)).setText(
                    getResources().getQuantityString(R.plurals.doc_packs,
                            packs.size(), packs.size()));
        } else {
            // With no rows, the adapter is cleared and then given the empty list below.
            adapter.clear();
        }
        adapter.setItems(packs);
        // Runs for both outcomes, so the indicator never stays visible after a load.
        hideLoadingIndicator();
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
