/*
 * Gives a DialogFragment the list calls of ListFragment. A subclass's onCreateView inflates a
 * layout holding android.R.id.list and android.R.id.empty. onViewCreated then finds the list,
 * attaches the empty view and routes item clicks to the onListItemClick hook. setListAdapter keeps
 * the adapter so that a recreated view gets it again. Deletion goes through askForDelete, whose
 * confirm button calls the deleteItem hook.
 */
package info.applicate.airportsapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import info.applicate.airportsapp.R;

/**
 * The list API of ListFragment on a DialogFragment: the layout's android.R.id.list with its
 * android.R.id.empty view, item clicks going to onListItemClick.
 */
public class BaseListFragment extends BaseFragment {

    protected ProgressBar mLoadingIndicator;
    protected ViewGroup mContainer;
    private ListView mList;
    private ListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the container for subclasses before passing the call on to the inherited
        // onCreateView.
        mContainer = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated layout must hold a ListView with id android.R.id.list, or this cast fails.
        // A layout without an empty view leaves the list with none.
        mList = (ListView) view.findViewById(android.R.id.list);
        mList.setEmptyView(view.findViewById(android.R.id.empty));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((ListView) parent, v, position, id);
            }
        });
        // A recreated view gets the adapter back, as in ListFragment.
        if (mAdapter != null) mList.setAdapter(mAdapter);
    }

    public ListView getListView() {
        return mList;
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        // Call only after onViewCreated has set mList. The adapter is kept in mAdapter too, for
        // the check in onViewCreated.
        mAdapter = adapter;
        mList.setAdapter(adapter);
    }

    /**
     * Empty hook for subclasses; it receives the position and id of the tapped row.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * mLoadingIndicator is not assigned in this class, so a subclass must set it before this runs.
     */
    public void hideLoadingIndicator() {
        mLoadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Asks with the given message; yes calls deleteItem.
     */
    protected void askForDelete(String message) {
        // Cancel has a null listener, so it only closes the dialog. deleteItem is an empty hook
        // here, so the subclass has to keep track of which item the question was about.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.alert_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    protected void deleteItem() {
    }

    /**
     * Passes the list to DragSortController and adds nothing, giving subclasses a controller type
     * through this class.
     */
    public static class CustomDragSortController extends DragSortController {

        public CustomDragSortController(DragSortListView dslv) {
            super(dslv);
        }
    }
}
