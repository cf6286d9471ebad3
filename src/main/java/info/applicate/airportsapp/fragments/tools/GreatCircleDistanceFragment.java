/*
 * Computes the great-circle distance and initial true track between two points and shows them with
 * a short route description. In normal mode the two inputs are airport identifiers looked up
 * through the airport content provider; in the alternate mode they are coordinate strings parsed
 * by AirportUtilities. onCreateView inflates and binds the layout, registers this fragment as the
 * text watcher on both inputs and makes the destination's editor action run calculateResult and
 * hide the keyboard. Typing only toggles the header button; the calculation runs on that editor
 * action or from clearFields. It relies on state from BaseToolFragment such as mainView and
 * isAlternateModeEnabled.
 */
package info.applicate.airportsapp.fragments.tools;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.db.tables.AirportTable;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.fragments.BaseToolFragment;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.utils.AirportUtilities;

public class GreatCircleDistanceFragment extends BaseToolFragment implements TextWatcher {
    /**
     * Container for the three result labels, hidden whenever an input is empty or invalid and
     * shown only after a successful calculation.
     */
    @InjectView(R.id.results)
    LinearLayout mResultView;

    /**
     * Read as an airport code or a coordinate string, depending on isAlternateModeEnabled.
     */
    @InjectView(R.id.departure)
    EditText mDepartureEditText;

    @InjectView(R.id.destination)
    EditText mDestinationEditText;

    @InjectView(R.id.label_departure)
    TextView mDepartureTextView;

    @InjectView(R.id.label_destination)
    TextView mDestinationTextView;

    @InjectView(R.id.great_circle_distance)
    TextView mGreatCircleDistanceTextView;

    @InjectView(R.id.initial_true_track)
    TextView mInitialTrueTrackTextView;

    /**
     * Holds the route description: the two city names in airport mode, or both positions in
     * degrees, minutes and seconds in the alternate mode.
     */
    @InjectView(R.id.footer)
    TextView mFooterTextView;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        toolName = getResources().getString(R.string.tool_great_circle_distance_short);
        // initView and calculateResult branch on isAlternateModeEnabled to choose between airport
        // codes and coordinates.
        hasMode = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle){
        mainView = layoutInflater.inflate(R.layout.fragment_tools_circle_distance, viewGroup, false);
        getHeaderView();
        // Binding must come before the listener calls below, because the view fields stay null
        // until this point.
        ButterKnife.inject(this, mainView);

        // Both inputs share this watcher. Of its three callbacks only onTextChanged does any work.
        mDestinationEditText.addTextChangedListener(this);
        mDepartureEditText.addTextChangedListener(this);

        // Only the destination's keyboard action triggers the calculation. Returning true consumes
        // the action.
        mDestinationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                calculateResult();
                closeKeyboard();
                return true;
            }
        });

        initView();
        return mainView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // getDialog is non-null only when the fragment is shown as a dialog, so the title is set
        // only in that case.
        Dialog dialog = getDialog();
        if(dialog != null)
            dialog.setTitle(getResources().getString(R.string.tool_great_circle_distance_short));
    }

    @Override
    public void initView(){
        super.initView();
        // In airport mode both inputs are switched to capital letters, so identifiers are typed in
        // upper case before being matched against the identifier columns.
        if(!isAlternateModeEnabled){
            mDepartureTextView.setText("Departure Airport");
            mDestinationTextView.setText("Destination Airport");
            mDepartureEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            mDestinationEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else {
            mDepartureTextView.setText("Start Position");
            mDestinationTextView.setText("End Position");
        }
    }

    @Override
    public void calculateResult(){
        super.calculateResult();
        // If either field is empty the results are hidden silently, with no error toast.
        if(mDepartureEditText.getText().length() < 1 || mDestinationEditText.getText().length() < 1){
            mResultView.setVisibility(View.GONE);
            return;
        }

        // Problems are collected into one message so that both inputs can be reported at once. The
        // zero coordinates are used only if no error was found.
        String errorMessage = "";
        double departureLatitude = 0;
        double departureLongitude = 0;
        double destinationLatitude = 0;
        double destinationLongitude = 0;
        String footerString = "";
        String departureLocation = mDepartureEditText.getText().toString();
        String destinationLocation = mDestinationEditText.getText().toString();

        if(!isAlternateModeEnabled) {
            Airport departureAirport = null;
            // An input of exactly four characters is matched against the ICAO column, and any
            // other length against the IATA column. For example "EGLL" goes to ICAO and "LHR" to
            // IATA. Only the first matching row is used.
            if(departureLocation.length() == 4) {
                Cursor cursor = getActivity().getContentResolver().query(AirportDbProvider.CONTENT_URI, AirportTable.SIMPLE_QUERY_GEO, "ICAOIdentifier=?", new String[]{departureLocation}, null);
                if(cursor.moveToFirst()) {
                    departureAirport = new Airport(cursor, "simple_query_geo");
                }
                cursor.close();
            } else {
                Cursor cursor = getActivity().getContentResolver().query(AirportDbProvider.CONTENT_URI, AirportTable.SIMPLE_QUERY_GEO, "IATAIdentifier=?", new String[]{departureLocation}, null);
                if(cursor.moveToFirst()) {
                    departureAirport = new Airport(cursor, "simple_query_geo");
                }
                cursor.close();
            }

            Airport destinationAirport = null;
            if(destinationLocation.length() == 4) {
                Cursor cursor = getActivity().getContentResolver().query(AirportDbProvider.CONTENT_URI, AirportTable.SIMPLE_QUERY_GEO, "ICAOIdentifier=?", new String[]{destinationLocation}, null);
                if(cursor.moveToFirst()) {
                    destinationAirport = new Airport(cursor, "simple_query_geo");
                }
                cursor.close();
            } else {
                Cursor cursor = getActivity().getContentResolver().query(AirportDbProvider.CONTENT_URI, AirportTable.SIMPLE_QUERY_GEO, "IATAIdentifier=?", new String[]{destinationLocation}, null);
                if(cursor.moveToFirst()) {
                    destinationAirport = new Airport(cursor, "simple_query_geo");
                }
                cursor.close();
            }

            // The departure message ends with a newline so the destination message starts on its
            // own line. trim later removes any trailing newline.
            if(departureAirport == null)
                errorMessage += String.format("Departure airport not found: %s\n", departureLocation);
            if(destinationAirport == null)
                errorMessage += String.format("Destination airport not found: %s",destinationLocation);
            // Comparing ICAO identifiers also catches the same airport entered once by its ICAO
            // code and once by its IATA code.
            if(departureAirport != null && destinationAirport != null && departureAirport.icaoIdentifier.equals(destinationAirport.icaoIdentifier))
                errorMessage += "Departure and destination are the same";

            if(departureAirport != null && destinationAirport != null) {
                departureLatitude = departureAirport.latitude;
                departureLongitude = departureAirport.longitude;
                destinationLatitude = destinationAirport.latitude;
                destinationLongitude = destinationAirport.longitude;
                footerString = String.format("%s to %s", departureAirport.city, destinationAirport.city);
            }
        } else {
            // A null result means the string could not be parsed. Otherwise index 0 holds the
            // latitude and index 1 the longitude.
            double[] departureCoordinates = AirportUtilities.latitudeAndLongitudeFromString(departureLocation);
            double[] destinationCoordinates = AirportUtilities.latitudeAndLongitudeFromString(destinationLocation);
            if(departureCoordinates == null)
                errorMessage += String.format("Start position latitude or longitude not valid: %s\n", departureLocation);
            if(destinationCoordinates == null)
                errorMessage += String.format("End position latitude or longitude not valid: %s\n", destinationLocation);

            // Arrays.equals compares the doubles exactly, so two positions that differ only
            // slightly pass this check.
            if(departureCoordinates != null && destinationCoordinates != null && Arrays.equals(departureCoordinates, destinationCoordinates))
                errorMessage += "Start and end positions are the same";

            if(departureCoordinates != null && destinationCoordinates != null) {
                departureLatitude = departureCoordinates[0];
                departureLongitude = departureCoordinates[1];
                destinationLatitude = destinationCoordinates[0];
                destinationLongitude = destinationCoordinates[1];

                // Each split is read below as index 0 for the hemisphere letter, 1 for degrees, 2
                // for minutes and 3 for seconds. The boolean selects latitude (true) or longitude
                // (false).
                Object[] depStartLatSplit = AirportUtilities.positionComponentsFromLatOrLong(departureLatitude, true);
                Object[] depStartLongSplit = AirportUtilities.positionComponentsFromLatOrLong(departureLongitude, false);
                Object[] depEndLatSplit = AirportUtilities.positionComponentsFromLatOrLong(destinationLatitude, true);
                Object[] depEndLongSplit = AirportUtilities.positionComponentsFromLatOrLong(destinationLongitude, false);

                // Latitude degrees take two digits and longitude degrees three, and seconds are
                // rounded to whole numbers, giving for example 51°28'39"N 000°27'41"W. Each
                // component goes through toString and is parsed again, so whatever numeric type
                // the split holds is accepted.
                footerString = String.format("%02d°%02d'%02.0f\"%c %03d°%02d'%02.0f\"%c to\n%02d°%02d'%02.0f\"%c %03d°%02d'%02.0f\"%c",
                        Integer.valueOf(depStartLatSplit[1].toString()), Integer.valueOf(depStartLatSplit[2].toString()), Double.valueOf(depStartLatSplit[3].toString()), Character.valueOf(depStartLatSplit[0].toString().charAt(0)),
                        Integer.valueOf(depStartLongSplit[1].toString()), Integer.valueOf(depStartLongSplit[2].toString()), Double.valueOf(depStartLongSplit[3].toString()), Character.valueOf(depStartLongSplit[0].toString().charAt(0)),
                        Integer.valueOf(depEndLatSplit[1].toString()), Integer.valueOf(depEndLatSplit[2].toString()), Double.valueOf(depEndLatSplit[3].toString()), Character.valueOf(depEndLatSplit[0].toString().charAt(0)),
                        Integer.valueOf(depEndLongSplit[1].toString()), Integer.valueOf(depEndLongSplit[2].toString()), Double.valueOf(depEndLongSplit[3].toString()), Character.valueOf(depEndLongSplit[0].toString().charAt(0))
                );
            }
        }

        if(errorMessage.length() > 0){
            Toast.makeText(getActivity(), errorMessage.trim(), Toast.LENGTH_LONG).show();
            mResultView.setVisibility(View.GONE);
        } else {
            // results[0] is shown as nautical miles and results[1] as degrees. %3.0f rounds to a
            // whole number padded to width three, so 42.6 becomes " 43 nm".
            double[] results = AirportUtilities.distanceAndBearingFromLatitude(departureLatitude, departureLongitude, destinationLatitude, destinationLongitude);
            mGreatCircleDistanceTextView.setText(String.format("%3.0f nm", results[0]));
            mInitialTrueTrackTextView.setText(String.format("%3.0f°", results[1]));
            mFooterTextView.setText(footerString);
            mResultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearFields(){
        super.clearFields();
        mDepartureEditText.setText("");
        mDestinationEditText.setText("");
        calculateResult();
        mDepartureEditText.requestFocus();
    }

    @Override
    public void closeKeyboard(){
        // The keyboard is hidden through both inputs' window tokens and focus is cleared from
        // both, so no field keeps the cursor after a calculation.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDepartureEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mDestinationEditText.getWindowToken(), 0);
        mDepartureEditText.clearFocus();
        mDestinationEditText.clearFocus();
    }

    /**
     * No-op; the method must exist to satisfy TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are checked on every change, whichever one fired, so the header button state
        // is true while either field holds text.
        switchHeaderButton(mDepartureEditText.getText().length() != 0 || mDestinationEditText.getText().length() != 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
