/*
 * Lists the favorite groups from FavoriteDbProvider, ordered by the id list saved in
 * AirportsUserSettings. Loader 0 delivers the rows, which are sorted and handed to the adapter. A
 * drag or a delete writes the new id order back and asks DataManager to save favorites. A long
 * press stores the group in selectedGroup and opens a contextual action mode for edit or delete.
 * actionMode is non-null only while that mode is open, and taps, pause and delete close it first.
 */
package info.applicate.airportsapp.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mobeta.android.dslv.DragSortListView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.FavoriteGroupArrayAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.fragments.dialogs.FavoritesAddGroupDialogFragment;
import info.applicate.airportsapp.interfaces.OnFavoriteGroupItemClickListener;
import info.applicate.airportsapp.models.FavoriteGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The favorite groups in their saved order. A tap opens a group; long-press edits or deletes one;
 * a drag reorders them.
 */
public class FavoritesGroupsListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemLongClickListener, DragSortListView.DropListener {

    private FavoriteGroupArrayAdapter adapter;
    private FavoriteGroup selectedGroup;
    private ActionMode actionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_groups, container, false);
        ButterKnife.findById(view, R.id.btn_add_group).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DragSortListView listView = (DragSortListView) getListView();
        // The controller serves as both float view manager and touch listener, so it draws the
        // dragged row and starts drags from touches on the drag_handle view.
        CustomDragSortController controller = new CustomDragSortController(listView);

        controller.setBackgroundColor(Color.TRANSPARENT);
        controller.setDragHandleId(R.id.drag_handle);
        // ON_DRAG starts a drag once a touch on the handle moves.
        controller.setDragInitMode(CustomDragSortController.ON_DRAG);
        controller.setSortEnabled(true);

        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDropListener(this);
        listView.setOnItemLongClickListener(this);

        adapter = new FavoriteGroupArrayAdapter(getActivity(), R.layout.list_item_favorite_group_sort);
        setListAdapter(adapter);
        // The adapter is set before the loader starts, so onLoadFinished always has one to fill.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), FavoriteDbProvider.CONTENT_URI_ALL, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ArrayList<FavoriteGroup> groups = new ArrayList<FavoriteGroup>();

        // Each row becomes one FavoriteGroup; an empty cursor gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                groups.add(new FavoriteGroup(cursor));
            } while (cursor.moveToNext());
        }

        ArrayList<String> order = AirportsUserSettings.getFavoriteGroups(getActivity());
        // A missing saved order is treated as an empty one, so every group then compares equal and
        // keeps its cursor order.
        final ArrayList<String> groupOrder = order != null ? order : new ArrayList<String>();

        // Groups missing from the saved order come first, as in the export.
        Collections.sort(groups, new Comparator<FavoriteGroup>() {
            @Override
            public int compare(FavoriteGroup lhs, FavoriteGroup rhs) {
                // Compares positions in the saved order. With saved order 7, 3 and groups 3, 7 and
                // 9, the indexes are 1, 0 and -1, so the list becomes 9, 7, 3. Collections.sort is
                // stable, so several unsaved groups keep their cursor order.
                return groupOrder.indexOf(String.valueOf(lhs.id)) - groupOrder.indexOf(String.valueOf(rhs.id));
            }
        });

        adapter.setItems(groups);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // A tap ends any open action mode before opening the group. The parent fragment must
        // implement OnFavoriteGroupItemClickListener.
        if (actionMode != null) {
            actionMode.finish();
        }

        ((OnFavoriteGroupItemClickListener) getParentFragment()).onFavoriteGroupItemClick(adapter.getItem(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one action mode runs at a time, so selectedGroup keeps the group that the open mode
        // acts on.
        if (actionMode != null) return false;

        selectedGroup = adapter.getItem(position);
        actionMode = getSupportActivity().startSupportActionMode(actionModeCallback);
        return true;
    }

    @Override
    public void onClick(View view) {
        // The add dialog opens with no group, unlike the edit action, which passes selectedGroup.
        FavoritesAddGroupDialogFragment.newInstance().show(getFragmentManager(), "favorite_group");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the action mode so that it does not outlive the screen.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    protected void deleteItem() {
        super.deleteItem();

        // Deletes the row by _id, then saves the order without that id so the settings list does
        // not keep the removed group.
        getActivity().getContentResolver().delete(FavoriteDbProvider.CONTENT_URI_ALL, "_id=?",
                new String[] { String.valueOf(selectedGroup.id) });

        ArrayList<FavoriteGroup> items = new ArrayList<FavoriteGroup>();
        for (FavoriteGroup group : adapter.getItems()) {
            if (group.id != selectedGroup.id) items.add(group);
        }
        saveOrder(items);

        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void drop(int from, int to) {
        // Works on a copy and hands the adapter the new list.
        ArrayList<FavoriteGroup> items = new ArrayList<FavoriteGroup>(adapter.getItems());

        // Moves one item. With A, B, C, D, drop(0, 2) removes A, giving B, C, D, then inserts it
        // at 2, giving B, C, A, D.
        items.add(to, items.remove(from));
        adapter.setItems(items);
        saveOrder(items);
    }

    private void saveOrder(ArrayList<FavoriteGroup> groups) {
        // Writes the ids as strings in list order, the form the comparator in onLoadFinished looks
        // up.
        ArrayList<String> ids = new ArrayList<String>();

        for (FavoriteGroup group : groups) {
            ids.add(String.valueOf(group.id));
        }

        AirportsUserSettings.setFavoriteGroups(getActivity(), ids);
        DataManager.getInstance().saveFavorites();
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_mode_favorite_group, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the action mode that the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    FavoritesAddGroupDialogFragment.newInstance(selectedGroup).show(getFragmentManager(), "favorite_group");
                    // Edit closes the mode at once. Delete leaves it open until deleteItem
                    // finishes it, so selectedGroup stays set while the dialog asks.
                    mode.finish();
                    return true;
                case R.id.action_delete:
                    askForDelete(String.format(getString(R.string.alert_delete_sure),
                            String.format(getString(R.string.alert_delete_sure_group), selectedGroup.name)));
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field here lets the null checks elsewhere know that no mode is open,
            // however the mode ended.
            actionMode = null;
        }
    };
}
