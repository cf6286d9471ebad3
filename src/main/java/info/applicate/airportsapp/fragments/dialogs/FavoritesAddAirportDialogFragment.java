/*
 * Lets the user file one airport into an existing favorite group. newInstance packs the airport's
 * id and short identifier into the arguments, onCreate reads them back and starts a cursor loader
 * over all favorite groups, and onCreateDialog inflates the list layout and builds the adapter.
 * Each finished load refills the adapter and switches between the list and an empty message.
 * Tapping a group adds the airport id to it, writes that group back through the content provider,
 * tells the DataManager to save favorites and closes the dialog.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.FavoriteGroupArrayAdapter;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.fragments.BaseListFragment;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.FavoriteGroup;

public class FavoritesAddAirportDialogFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.favorites_list_view)
    ListView mListView;
    @InjectView(R.id.favorites_alert_empty)
    TextView mAlertTextView;
    @InjectView(R.id.toolbar)
    Toolbar mToolBar;

    private FavoriteGroupArrayAdapter favoritesAdapter;
    /**
     * Kept as text because newInstance stores String.valueOf(airport.id); for example, id 42
     * arrives here as "42", which is what addFavorite receives.
     */
    String airportId;
    String airportIcao;

    /**
     * Show this dialog to pick a group to add this airport to
     *
     * @param airport that's added
     * @return the fragment
     */
    public static FavoritesAddAirportDialogFragment newInstance(Airport airport) {
        final FavoritesAddAirportDialogFragment f = new FavoritesAddAirportDialogFragment();
        final Bundle b = new Bundle();
        b.putString("airport_id", String.valueOf(airport.id));
        b.putString("airport_icao", airport.getShortIdentifierString());
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        airportId = getArguments().getString("airport_id");
        airportIcao = getArguments().getString("airport_icao");
        // Loader id 0 with no args. Its results land in onLoadFinished, which uses mListView,
        // mAlertTextView and favoritesAdapter, and all of these are only set once onCreateDialog
        // has run.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View v;
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        v = inflater.inflate(R.layout.fragment_favorites_add_airport_dialog, null, false);
        // Injection must come before the toolbar and list are touched below, since those fields
        // stay null until then.
        ButterKnife.inject(this, v);

        // The title string is formatted with the airport's short identifier.
        String title = String.format(getResources().getString(R.string.action_add_favorite_to_group_title), airportIcao);
        mToolBar.setTitle(title);

        //setup cancel button
        ButterKnife.findById(v, R.id.btn_negative).setOnClickListener(this);

        mListView.setOnItemClickListener(this);

        //list items
        favoritesAdapter = new FavoriteGroupArrayAdapter(inflater.getContext(), R.layout.list_item_favorite_group);

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(v);
        return builder;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(getActivity(), FavoriteDbProvider.CONTENT_URI_ALL, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        //assign the listview to the adapter
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(favoritesAdapter);
        }

        FavoriteGroup favGroup;
        // Cleared before refilling so every reload replaces the groups instead of appending them
        // to the previous set.
        favoritesAdapter.clear();

        // Any cursor row becomes one group; with no rows the list is hidden and the empty message
        // is shown instead, until a later load brings groups.
        if (cursor.moveToFirst()) {
            mListView.setVisibility(View.VISIBLE);
            mAlertTextView.setVisibility(View.GONE);
            do {
                favGroup = new FavoriteGroup(cursor);
                favoritesAdapter.add(favGroup);
            }
            while (cursor.moveToNext());
        } else {
            //no favorites found
            mListView.setVisibility(View.GONE);
            mAlertTextView.setVisibility(View.VISIBLE);
        }

        //let the view know
        favoritesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        //empty the list
        favoritesAdapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FavoriteGroup item = favoritesAdapter.getItem(position);
        //add and update
        if (!item.addFavorite(airportId)) {
            Toast.makeText(getActivity(),
                    String.format(getResources().getString(R.string.alert_favorites_airport_added_error), airportIcao, item.name), Toast.LENGTH_SHORT)
                    .show();
        } else {
            //save to the database
            Uri uri = Uri.withAppendedPath(FavoriteDbProvider.CONTENT_URI_ONE, String.valueOf(item.id));

            // Success needs at least one updated row. With zero rows, no toast is shown and
            // DataManager is not told to save.
            if (getActivity().getContentResolver().update(uri, item.getContentValues(), null, new String[0]) > 0) {
                //success
                Toast.makeText(getActivity(),
                        String.format(getResources().getString(R.string.alert_favorites_airport_added_succes), airportIcao, item.name), Toast.LENGTH_SHORT)
                        .show();
                //need to notify the datamanager that changes have occurred
                DataManager.getInstance().saveFavorites();
            }

        }
        // Runs on every path, so the dialog closes after an error toast, a saved update or an
        // update that changed no rows.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        //cancel button closes the dialog
        dismiss();
    }
}
