package info.applicate.airportsapp.fragments;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import info.applicate.airportsapp.data.otto.BusProvider;

/**
 * Base of the app's fragments, shown in a container or as a dialog; registered on the bus while
 * resumed.
 */
public class BaseFragment extends DialogFragment {

    /**
     * Set on a content view, a tap on its background closes the keyboard.
     */
    protected View.OnClickListener onContentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeKeyboard();
        }
    };

    public AppCompatActivity getSupportActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * The fragment is on the bus only from onResume to onPause, so events reach it only while it
     * is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    /**
     * Each register in onResume is matched by this unregister.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Needs an attached activity and an existing view. getView() is null before onCreateView and
     * after the view is destroyed.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
