/*
 * Shows a form for reporting wrong data about one airport, either inside a dialog with its own
 * toolbar or as a page titled through the activity's action bar. On send, a message of at least
 * three characters is packed into a map with the airport's key, its ICAO identifier, a timestamp
 * and a type. That map is handed to the SendAirportReport service, and the form then closes by
 * dismissing itself on tablets or going back on phones.
 */
package info.applicate.airportsapp.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.services.SendAirportReport;

import java.util.HashMap;

public class AirportReportDatabaseErrorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bound only in dialog mode; otherwise the title goes to the support action bar.
     */
    @InjectView(R.id.toolbar) @Optional Toolbar mToolbar;

    private Airport airport;

    public AirportReportDatabaseErrorFragment () {
        // required empty constructor
    }

    public static AirportReportDatabaseErrorFragment newInstance(Airport airport) {
        AirportReportDatabaseErrorFragment fragment = new AirportReportDatabaseErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argAirport", airport);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();

        // When the arguments lack the airport, it stays null and buildTitle falls back to a fixed
        // title.
        if (extras != null && extras.containsKey("argAirport")) {
            this.airport = extras.getParcelable("argAirport");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_airport_report_db_error, container, false);

        if (this.getDialog() != null) {
            // Hides the dialog's own title before the toolbar is bound and given the title.
            this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            ButterKnife.inject(this, rootView);
            mToolbar.setTitle(buildTitle());
        } else {
            this.getSupportActivity().getSupportActionBar().setTitle(buildTitle());
        }

        ButterKnife.findById(rootView, R.id.send_error).setOnClickListener(this);

        return rootView;
    }

    /**
     * Formats the title resource with the airport's short identifier, or returns "Error" when
     * there is no airport.
     */
    private String buildTitle() {
        if (airport != null) {
            return String.format(getString(R.string.title_report_db_error), airport.getShortIdentifierString());
        }

        return "Error";
    }

    private void sendReport() {
        View rootView = getView();
        EditText edit = (EditText) ButterKnife.findById(rootView, R.id.error_message_edittext);
        String message = edit.getText().toString();

        // At least three characters are required: "ab" is rejected with a toast, while "abc" is
        // sent.
        if (message != null && message.length() > 2) {
            HashMap<String, String> extras = new HashMap<String, String>();
            // Seconds since the epoch, truncated: 12,345 ms gives 12.
            long createdOn = (System.currentTimeMillis() / 1000);

            extras.put("type", "airport");
            extras.put("creationDate", String.valueOf(createdOn));
            extras.put("airportPrimaryKey", String.valueOf(airport.id));
            extras.put("airportICAOIdentifier", airport.icaoIdentifier);
            extras.put("report", message);

            if (this.getActivity() != null) {
                this.getActivity().startService(SendAirportReport.newIntent(this.getActivity(), extras));
            }

            // On tablets the fragment dismisses itself; otherwise, when still attached, it leaves
            // the page through the activity's back handling.
            if(DataManager.getInstance().isTablet) {
                dismiss();
            } else if(getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            Toast.makeText(
                    getActivity(),
                    getString(R.string.alert_empty_fields),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_error:
                this.sendReport();
                break;
        }
    }
}
