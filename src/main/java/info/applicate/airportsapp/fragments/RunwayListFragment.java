/*
 * Shows a list of runways handed in through the arguments bundle and reports a tapped runway to
 * the hosting activity. onAttach casts the activity, so it must implement
 * OnRunwayItemClickListener. The list is read in onCreateView, and the adapter is built over it in
 * onViewCreated, which runs after onCreateView.
 */
package info.applicate.airportsapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.RunwayArrayAdapter;
import info.applicate.airportsapp.models.Runway;

import java.util.ArrayList;

/**
 * Lists an airport's runways; a tap goes to the host's OnRunwayItemClickListener.
 */
public class RunwayListFragment extends BaseListFragment {

    public interface OnRunwayItemClickListener {
        void onRunwayItemClicked(Runway runway);
    }

    private ArrayList<Runway> runways;
    private OnRunwayItemClickListener listener;

    public static RunwayListFragment newInstance(ArrayList<Runway> runways, String shortIdentifier) {
        RunwayListFragment fragment = new RunwayListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("argRunways", runways);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with a ClassCastException.
        listener = (OnRunwayItemClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Read from the arguments, which a recreated fragment keeps, so the list survives
        // recreation.
        runways = getArguments().getParcelableArrayList("argRunways");
        return inflater.inflate(R.layout.fragment_runway_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new RunwayArrayAdapter(getActivity(), R.layout.list_item_runway, runways));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter is built on this same list, so the tapped position indexes straight into it.
        listener.onRunwayItemClicked(runways.get(position));
    }
}
