/*
 * Lists the strings of R.array.licenses, one row each, in a plain list.
 */
package info.applicate.airportsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.applicate.airportsapp.R;

/**
 * The libraries the app uses, each with its licence.
 */
public class LicensesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView. This fragment extends Fragment, so it does not
        // register on the bus as BaseFragment does.
        ListView list = (ListView) inflater.inflate(R.layout.fragment_licenses, container, false);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.licenses)));
        return list;
    }
}
