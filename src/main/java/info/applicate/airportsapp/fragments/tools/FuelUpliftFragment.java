/*
 * Computes a fuel uplift from an arrival fuel weight and a planned departure fuel weight, and
 * checks an actual uplift volume against it. calculateResult reads the three inputs, specific
 * gravity and unit choices from user settings, then hands five numbers to displayResults. Each
 * text change in the watched fields, each initView, and a return from the planned uplift dialog
 * trigger a recalculation. Arrival and planned departure fuel persist through settings across
 * stops; actual uplift survives only through the saved instance state.
 */
package info.applicate.airportsapp.fragments.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.fragments.BaseToolFragment;
import info.applicate.airportsapp.fragments.dialogs.PlannedUpliftDialogFragment;
import info.applicate.airportsapp.utils.Utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Registered as the TextWatcher of the three input fields; only onTextChanged does any work.
 */
public class FuelUpliftFragment extends BaseToolFragment implements TextWatcher {

    @InjectView(R.id.arrival_fuel)
    EditText mArrivalFuel;
    @InjectView(R.id.planned_departure_fuel)
    EditText mPlannedDepartureFuel;
    @InjectView(R.id.planned_uplift)
    EditText mPlannedUplift;
    @InjectView(R.id.actual_uplift)
    EditText mActualUplift;
    @InjectView(R.id.result_1)
    TextView mConvertedUplift;
    @InjectView(R.id.result_2)
    TextView mUpliftDisrepancy;
    @InjectView(R.id.label_arrival_fuel_unit)
    TextView mLabelArrivalFuel;
    @InjectView(R.id.label_planned_dep_fuel_unit)
    TextView mLabelPlannedDeparture;
    @InjectView(R.id.label_actual_uplift)
    TextView mLabelActualUplift;

    /**
     * Unit label strings and the gravity last read by calculateResult, cached so displayResults
     * can format without reading settings again.
     */
    private String fuelWeightUnit;
    private String fuelVolumeUnit;
    private double fuelSpecificGravity;

    public FuelUpliftFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolName = getResources().getString(R.string.tool_fuel_uplift);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tools_fuel_uplift, container, false);
        mainView = rootView;

        super.getHeaderView();

        // Must run before the listener and setText calls below, since the fields are null until
        // the views are bound.
        ButterKnife.inject(this, rootView);

        // The planned uplift field is left unwatched, because displayResults writes it; a listener
        // there would recalculate on every display.
        mArrivalFuel.addTextChangedListener(this);
        mPlannedDepartureFuel.addTextChangedListener(this);
        mActualUplift.addTextChangedListener(this);

        mPlannedUplift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlannedUpliftDialog();
            }
        });

        // A stored value of 0 means nothing was saved (onStop writes 0 otherwise), so both fields
        // are filled only when both values are nonzero.
        int arrivalFuel = AirportsUserSettings.getArrivalFuel(getActivity());
        int plannedDepFuel = AirportsUserSettings.getPlannedDepFuel(getActivity());
        if (arrivalFuel != 0 && plannedDepFuel != 0) {
            mArrivalFuel.setText(String.valueOf(arrivalFuel));
            mPlannedDepartureFuel.setText(String.valueOf(plannedDepFuel));
        }

        // Only actual uplift is restored from the bundle; the other two inputs come from settings
        // above.
        if (savedInstanceState != null) {
            mActualUplift.setText(savedInstanceState.getString("actual_uplift"));
        }

        // Loads the unit labels and recomputes with any text restored above.
        initView();

        return rootView;
    }

    @Override
    public void clearFields() {
        super.clearFields();
        mArrivalFuel.setText("");
        mPlannedDepartureFuel.setText("");
        mActualUplift.setText("");
        mArrivalFuel.requestFocus();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreateView reads back.
        outState.putString("actual_uplift", mActualUplift.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        super.initView();

        // Units are reread on every initView, so a change made in settings or in the dialog shows
        // after resume or after the dialog returns.
        fuelWeightUnit = Utils.fuelWeightUnitString(AirportsUserSettings.getFuelWeight(getActivity()));
        fuelVolumeUnit = Utils.fuelVolumeUnitStringForUnit(AirportsUserSettings.getFuelVolume(getActivity()));

        mLabelArrivalFuel.setText(fuelWeightUnit);
        mLabelPlannedDeparture.setText(fuelWeightUnit);
        mLabelActualUplift.setText(fuelVolumeUnit);

        calculateResult();
    }

    @Override
    public void onStop() {
        super.onStop();
        // save the values for later
        if (mArrivalFuel.getText().toString().length() > 0
                && mPlannedDepartureFuel.getText().toString().length() > 0
                && mActualUplift.getText().toString().length() < 1) {
            AirportsUserSettings.setArrivalFuel(getActivity(), Integer.valueOf(mArrivalFuel.getText().toString()));
            AirportsUserSettings.setPlannedDepFuel(getActivity(), Integer.valueOf(mPlannedDepartureFuel.getText().toString()));
        } else {
            AirportsUserSettings.setArrivalFuel(getActivity(), 0);
            AirportsUserSettings.setPlannedDepFuel(getActivity(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the code that showPlannedUpliftDialog sets on the dialog, so its
        // result reloads the units and the result.
        if (requestCode == 0) {
            initView();
        }
    }

    @Override
    public void calculateResult() {
        String fob = mArrivalFuel.getText().toString();
        String plannedDepartureTVal = mPlannedDepartureFuel.getText().toString();
        String actualUplift = mActualUplift.getText().toString();

        boolean fobSet = fob.length() > 0;
        boolean plannedDepartureSet = plannedDepartureTVal.length() > 0;
        boolean actualUpliftSet = actualUplift.length() > 0;
        // Empty fields count as 0; non-empty text must parse as a double.
        double arrivalFuel = (fobSet) ? Double.valueOf(fob) : 0;
        double plannedDepartureFuel = (plannedDepartureSet) ? Double.valueOf(plannedDepartureTVal) : 0;

        fuelSpecificGravity = AirportsUserSettings.getFuelSpecificGravitiy(getActivity());

        // Rows are indexed by the volume unit setting (0 to 2) and columns by the weight unit
        // setting (0 to 1). Each entry is the weight of one volume unit at specific gravity 1.0,
        // so the stored indices must stay within these ranges.
        Double[][] fuelConversionTable = {
                /* volume 0 - liters;      1 - imp. gallons;   2 - US gallons; */
                /* weight 0 - kg           1 - pounds */
                { 1.0,                  2.20462262184878 },
                { 4.54609,                  10.0224128549605 },
                { 3.7854118,            8.34540448729329 }
        };


        // Double.MAX_VALUE marks a result that cannot be computed; displayResults shows it as
        // "---".
        double requiredUplift = Double.MAX_VALUE;
        double plannedUplift = Double.MAX_VALUE;
        double actualUpliftWeight = Double.MAX_VALUE;
        double upliftDisrepancy = Double.MAX_VALUE;
        double percentDisrepancy = Double.MAX_VALUE;

        int fuelVolumeUnitIndex = AirportsUserSettings.getFuelVolume(getActivity());
        int fuelWeightUnitIndex = AirportsUserSettings.getFuelWeight(getActivity());
        double conversionFactor = fuelConversionTable[fuelVolumeUnitIndex][fuelWeightUnitIndex];

        // Example with litres and kg (factor 1.0) at gravity 0.8: arrival 2000 and planned 5000
        // give required 3000 and planned uplift ceil(3000 / 0.8 / 1.0) = 3750. When planned does
        // not exceed arrival, both values stay at the sentinel.
        if (fobSet && plannedDepartureSet && plannedDepartureFuel > arrivalFuel) {
            requiredUplift = plannedDepartureFuel - arrivalFuel;
            plannedUplift = Math.ceil((requiredUplift / fuelSpecificGravity) / conversionFactor);
        }

        // Continuing the example, an actual uplift of 3700 gives 3700 × 0.8 × 1.0 = 2960 as a
        // weight. The discrepancy is 2960 − 3000 = −40, and −40 / 5000 × 100 = −0.8 percent of
        // planned departure fuel. This part runs even when planned is not above arrival.
        if (fobSet && plannedDepartureSet && actualUpliftSet)   {
            actualUpliftWeight = Double.valueOf(actualUplift);
            actualUpliftWeight *= fuelSpecificGravity;
            actualUpliftWeight *= conversionFactor;
            actualUpliftWeight = Math.round(actualUpliftWeight);
            upliftDisrepancy = actualUpliftWeight - (plannedDepartureFuel - arrivalFuel);
            percentDisrepancy = upliftDisrepancy / plannedDepartureFuel * 100;
        }

        displayResults(new double[]{requiredUplift, plannedUplift, actualUpliftWeight, upliftDisrepancy, percentDisrepancy});
    }

    private void showPlannedUpliftDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        PlannedUpliftDialogFragment plannedUpliftDialogFragment = new PlannedUpliftDialogFragment();
        // Request code 0 routes the dialog's result to onActivityResult here.
        plannedUpliftDialogFragment.setTargetFragment(this, 0);
        plannedUpliftDialogFragment.show(fragmentManager, "dialog");
    }

    private void displayResults(double[] results) {
        double requiredUplift = results[0];
        double plannedUplift = results[1];
        // The int cast drops any fraction. Gravity is formatted with Locale.ENGLISH, so it always
        // uses a dot, giving for example "3750 <volume> / 3000 <weight> @ 0.8".
        String plannedUpliftStr = (plannedUplift != Double.MAX_VALUE) ? String.format("%d", (int) plannedUplift) : "---";
        String requiredUpliftStr = (requiredUplift != Double.MAX_VALUE) ? String.format("%d", (int) requiredUplift) : "---";
        mPlannedUplift.setText(String.format("%s %s / %s %s @ %s", plannedUpliftStr, fuelVolumeUnit, requiredUpliftStr, fuelWeightUnit,
                NumberFormat.getInstance(Locale.ENGLISH).format(fuelSpecificGravity)));

        double actualUpliftWeight = results[2];
        String actualUpliftWeightStr = (actualUpliftWeight != Double.MAX_VALUE) ? String.format("%d", (int) actualUpliftWeight) : "---";
        mConvertedUplift.setText(String.format("%s %s", actualUpliftWeightStr, fuelWeightUnit));

        double upliftDisrepancy = results[3];
        double percentDisrepancy = results[4];
        // %+d and %+.1f always print a sign, so −40 and −0.8 appear as "-40" and "-0.8", and a
        // surplus appears as "+40".
        String upliftDisrepancyStr = (upliftDisrepancy != Double.MAX_VALUE) ? String.format("%+d", (int) upliftDisrepancy) : "---";
        String percentDisrepancyStr = (percentDisrepancy != Double.MAX_VALUE) ? String.format("%+.1f", percentDisrepancy) : "---";
        mUpliftDisrepancy.setText(String.format("%s %s (%s%% FOB)", upliftDisrepancyStr, fuelWeightUnit, percentDisrepancyStr));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recalculates on every keystroke in the watched fields, so the results track the inputs
        // live.
        calculateResult();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
