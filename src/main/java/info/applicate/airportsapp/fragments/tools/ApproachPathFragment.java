/*
 * Builds a table of distance and altitude points for a final approach path from form fields in a
 * list header, and shows it in the results list. An editor action on any field runs
 * calculateResult, which calls computePath. computePath reads the inputs and takes the slope
 * either from a descent angle and DME offset or, in alternate mode, from two "distance/altitude"
 * fixes. It can correct altitudes for temperature, then sorts the points, drops duplicates and
 * passes them to the adapter. The numeric fields keep the last computed values for the title,
 * description and colour helpers. onCreateView must run before onActivityCreated, which attaches
 * the header and creates the adapter that computePath fills.
 */
package info.applicate.airportsapp.fragments.tools;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.ApproachToolArrayAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.fragments.BaseToolFragment;
import info.applicate.airportsapp.models.helper.ApproachPathItem;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ApproachPathFragment extends BaseToolFragment implements TextWatcher {

	private View headerView;
	private EditText initialApproachField;
	private EditText runwayElevationField;
	private EditText airportTemperatureField;
	private EditText descentAngleField;
	private EditText dmeOffsetAfterTHRField;
	private EditText fix1Field;
	private EditText fix2Field;
	/**
	 * Written by computePath; the adapter also receives it, and at creation it is still 0.
	 */
	private double initialApproachAltitude;
	private double airportTemperature;
	private double descentAngle;
	private double dmeOffsetAfterTHR;
	/**
	 * Double.MIN_VALUE means "not computed"; getResultDescription omits the apparent angle until a
	 * temperature-corrected run sets this.
	 */
	private double apparentDescentAngle = Double.MIN_VALUE;
	/**
	 * Set on each computePath run from whether the temperature field is non-empty; it selects the
	 * corrected path, the result colour and the title.
	 */
	private boolean isTemperatureSoecified = false;

	private ApproachToolArrayAdapter resultsAdapter;
	
	private String altitudeUnit;
	
	private TextView fix1Label;
	
	private TextView fix2Label;

	private TextView altitudeUnit1;

	private TextView altitudeUnit2;
	
	private ViewGroup modeOneContainer;
	
	private ViewGroup modeTwoContainer;
	
	/**
	 * Looked up in mainView by ButterKnife.inject in onCreateView.
	 */
	@InjectView(R.id.results_container) ListView resultsContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Base-class fields, set before any view is created.
		hasMode = true;
		toolName = this.getResources().getString(R.string.tool_approach_path);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_tools_approach_path, container, false);

		super.getHeaderView();
		
		// Inflated with no parent so onActivityCreated can add it as the list header; every input
		// view below is looked up in it, not in mainView.
		headerView = inflater.inflate(R.layout.view_tool_approach_header, null);

		ButterKnife.inject(this, mainView);
		
		modeOneContainer = ButterKnife.findById(headerView, R.id.mode_one_specific);
		
		modeTwoContainer = ButterKnife.findById(headerView, R.id.mode_two_specific);
		
		fix1Label = ButterKnife.findById(headerView, R.id.label_fix_1);
		
		fix2Label = ButterKnife.findById(headerView, R.id.label_fix_2);
		
		altitudeUnit1 = ButterKnife.findById(headerView, R.id.label_altitude_unit_1);
		
		altitudeUnit2 = ButterKnife.findById(headerView, R.id.label_altitude_unit_2);
		
		initialApproachField = ButterKnife.findById(headerView, R.id.initial_approach);
		
		runwayElevationField = ButterKnife.findById(headerView, R.id.runway_elevation);
		
		airportTemperatureField = ButterKnife.findById(headerView, R.id.airport_temperature);
		
		descentAngleField = ButterKnife.findById(headerView, R.id.descent_angle);
		
		dmeOffsetAfterTHRField = ButterKnife.findById(headerView, R.id.dme_offset);
		
		fix1Field = ButterKnife.findById(headerView, R.id.fix_1);
		fix2Field = ButterKnife.findById(headerView, R.id.fix_2);
		
		// The setting is a numeric unit code kept as a string; it is parsed here and compared with
		// String.valueOf(PREF_FEET) wherever a feet-or-metres choice is made.
		altitudeUnit = AirportsUserSettings.getAltitude(getActivity());
		String unitString = Utils.unitStringForUnit(Integer.valueOf(altitudeUnit));
		
		// The fix labels read "nm/<unit>", matching the distance/altitude text that computePath
		// splits on "/".
		fix1Label.setText(String.format("nm/%s", unitString));
		fix2Label.setText(String.format("nm/%s", unitString));
		altitudeUnit1.setText(unitString);
		altitudeUnit2.setText(unitString);

		// Every field shares this fragment as its watcher, so any edit re-runs onTextChanged to
		// update the reset button.
		initialApproachField.addTextChangedListener(this);
		runwayElevationField.addTextChangedListener(this);
		airportTemperatureField.addTextChangedListener(this);
		descentAngleField.addTextChangedListener(this);
		dmeOffsetAfterTHRField.addTextChangedListener(this);
		fix1Field.addTextChangedListener(this);
		fix2Field.addTextChangedListener(this);
		
		// The listener is a field initialised when the fragment is constructed, so it is already
		// set here; the action calculates and then hides the keyboard.
		initialApproachField.setOnEditorActionListener(editorActionListener);
        initialApproachField.setOnEditorActionListener(editorActionListener);
        runwayElevationField.setOnEditorActionListener(editorActionListener);
        airportTemperatureField.setOnEditorActionListener(editorActionListener);
        descentAngleField.setOnEditorActionListener(editorActionListener);
        dmeOffsetAfterTHRField.setOnEditorActionListener(editorActionListener);
        fix1Field.setOnEditorActionListener(editorActionListener);
        fix2Field.setOnEditorActionListener(editorActionListener);
		
		// These setText calls fire onTextChanged; the defaults "3.0" and "0" count as untouched,
		// so the reset button stays off.
		initView();

		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (headerView != null) {
			// The header goes on before the adapter is attached below.
			resultsContainer.addHeaderView(headerView);
		}
		
		// Starts empty; computePath later replaces the data through setData.
		resultsAdapter = new ApproachToolArrayAdapter(getActivity(), new ArrayList<ApproachPathItem>(), altitudeUnit, initialApproachAltitude, this.getResultColor());
		resultsContainer.setAdapter(resultsAdapter);
	}

	@Override
	public void calculateResult() {
		super.calculateResult();
		
		computePath();
	}

	@Override
	public void initView() {
		super.initView();
		
		// Alternate mode shows only the mode-two container, and computePath then reads the fix
		// fields instead of angle and offset.
		if (isAlternateModeEnabled) {
			modeOneContainer.setVisibility(View.GONE);
			modeTwoContainer.setVisibility(View.VISIBLE);
		} else {
			modeOneContainer.setVisibility(View.VISIBLE);
			modeTwoContainer.setVisibility(View.GONE);
		}
		
		// These defaults must equal the values onTextChanged treats as unchanged and the ones
		// clearFields restores.
		descentAngleField.setText("3.0");
		dmeOffsetAfterTHRField.setText("0");
		fix1Field.setText("");
		fix2Field.setText("");
	}

	private void computePath() {
		// Detaching first means every early return below leaves an empty list instead of stale
		// results.
		resultsContainer.setAdapter(null);
		
		if (initialApproachField.getText() == null || initialApproachField.getText().length() <= 0
				|| runwayElevationField.getText() == null || runwayElevationField.getText().length() <= 0) {
			return;
		}
		
		// String.split drops trailing empty parts, so "5/1600" gives two parts but "5/" gives one
		// and fails the length check below.
		String[] fix1Array = fix1Field.getText().toString().split("/");
		String[] fix2Array = fix2Field.getText().toString().split("/");

		// Incomplete input returns silently: alternate mode needs two well-formed fixes, and the
		// other mode needs both angle and offset.
		if ((isAlternateModeEnabled && 
				(fix1Field.getText().length() == 0 || fix2Field.getText().length() == 0 || fix1Array.length != 2 || fix2Array.length != 2))
				|| (!isAlternateModeEnabled && (descentAngleField.getText().length() == 0 || dmeOffsetAfterTHRField.getText().length() == 0))) {
			return;
		}

		initialApproachAltitude = getInputValue(0);

		// Threshold crossing height is 50 ft, or 15.24 m in metres; for example, elevation 500 ft
		// gives 550.
		double thresholdCrossingAltitude = getInputValue(1) + (this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 50 : 15.24);
		
		double altitudeDifference = 0;
		
		double pathSlope = 0;
		
		if (isAlternateModeEnabled) {
			String[] fix1 = fix1Field.getText().toString().split("/");
			String[] fix2 = fix2Field.getText().toString().split("/");
			
			if (fix1.length != 2 || fix2.length != 2) {
				Toast.makeText(this.getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
			}
			
			// A part that is not a number, such as "5/abc", shows the same message and no result.
			double distance1, altitude1, distance2, altitude2;
			try {
				distance1 = Double.valueOf(fix1[0]);
				altitude1 = Double.valueOf(fix1[1]);
				
				distance2 = Double.valueOf(fix2[0]);
				altitude2 = Double.valueOf(fix2[1]);
			} catch (NumberFormatException e) {
				Toast.makeText(this.getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Fix altitudes are turned into nautical miles so the slope is nm of height per nm of
			// distance; for example, 1600 ft gives 0.2633 nm.
			altitude1 = altitude1 / (this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 6076.1155 : 1852);
			altitude2 = altitude2 / (this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 6076.1155 : 1852);
			
			// Fixes 5/1600 and 10/3200 in feet give a slope of (0.5266 - 0.2633) / 5 = 0.05266.
			double slope = (altitude2 - altitude1) / (distance2 - distance1);
			
			// Height of the fitted line at DME 0, in nm; about 0 for the example fixes.
			double dmeThreshold = altitude1 - distance1 * slope;
			
			// DME distance where the line reaches the threshold crossing height; for example, 550
			// ft is 0.0905 nm, and 0.0905 / 0.05266 gives about 1.72 nm.
			dmeOffsetAfterTHR = (thresholdCrossingAltitude / (this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 6076.1155 : 1852) - dmeThreshold) / slope;
			
			pathSlope = slope;
			
			// atan(0.05266) is about 3.01°.
			descentAngle = Math.atan(slope) * (180.0 / Math.PI);
		} else {
			descentAngle = getInputValue(2);
			dmeOffsetAfterTHR = getInputValue(3);
			
			// For example, 3.0° gives a slope of 0.0524.
			pathSlope = Math.tan(descentAngle * (Math.PI / 180.0));
		}
		
		// In alternate mode this also rejects fixes whose altitude falls with distance, since
		// their angle is negative.
		if (descentAngle < 1) {
			Toast.makeText(this.getActivity(), "Descent angle must be greater than 1.0°", Toast.LENGTH_LONG).show();
			return;
		}
				
		String temp = airportTemperatureField.getText().toString();
		// A blank temperature means no correction; the "0" below only gives the field a value.
		isTemperatureSoecified = temp.length() > 0;
		
		if (temp.equals("")) {
			temp = "0";
		}
		airportTemperature = Double.valueOf(temp);

		ArrayList<ApproachPathItem> approachPathItems = new ArrayList<ApproachPathItem>();

		altitudeDifference = initialApproachAltitude - thresholdCrossingAltitude;
		// Distance where the path reaches the initial approach altitude; for example, 2000 ft, TCH
		// 550 and 3° give 1450 / 0.0524 / 6076.1155 + 0, about 4.55 nm.
		double runwayThresholdDistance = (altitudeDifference / pathSlope / (this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 6076.1155 : 1852)) + dmeOffsetAfterTHR;

		ApproachPathItem approachPathItem = new ApproachPathItem();
		approachPathItem.distance = runwayThresholdDistance;

		if (isTemperatureSoecified) {
			int approachHeightCorrection = (int)applyHeightCorrection(airportTemperature, initialApproachAltitude, thresholdCrossingAltitude);
			// With temperature, this point is labelled with its corrected altitude, truncated and
			// then rounded up to 10; for example, 2143.7 gives 2143 and then 2150.
			approachPathItem.altitude = Math.ceil(approachHeightCorrection / 10.0) * 10.0;
		} else {
			approachPathItem.altitude = initialApproachAltitude;
		}
		
		approachPathItems.add(approachPathItem);

		if (isTemperatureSoecified) {
			// Iterate until the corrected altitude matches the initial approach altitude
			double _originalApproachAltitude = initialApproachAltitude;
			double _correctApproachAltitude = _originalApproachAltitude;
			double _correctedAltitude = Double.MAX_VALUE;
			// Starting at MAX_VALUE makes the loop run at least once; each pass moves the
			// uncorrected guess by two-thirds of its error until the corrected value is within 0.5
			// of the target.
			while(Math.abs(_correctedAltitude - _originalApproachAltitude) > 0.5) {
				_correctedAltitude = applyHeightCorrection(airportTemperature, _correctApproachAltitude, thresholdCrossingAltitude);
				_correctApproachAltitude -= (_correctedAltitude - _originalApproachAltitude) / 1.5;
			}
			altitudeDifference = _correctApproachAltitude - thresholdCrossingAltitude;
			runwayThresholdDistance = (altitudeDifference / pathSlope / (this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 6076.1155 : 1852)) + dmeOffsetAfterTHR;
			approachPathItem = new ApproachPathItem();
			approachPathItem.distance = runwayThresholdDistance;
			approachPathItem.altitude = initialApproachAltitude;
			// contains uses ApproachPathItem's equals; an equal item overwrites entry 0 instead of
			// being added twice.
			if (approachPathItems.contains(approachPathItem)) {
				approachPathItems.set(0, approachPathItem);
			} else {
				approachPathItems.add(approachPathItem);
			}
		}

		// Ascending by altitude at 0.1 resolution; the last (highest) entry seeds the loop below.
		Collections.sort(approachPathItems, new Comparator<ApproachPathItem>() {
			@Override
			public int compare(ApproachPathItem item1, ApproachPathItem item2) {
				return (int)Math.round(item1.altitude * 10 - item2.altitude * 10);
			}
		});

		if (approachPathItems.isEmpty()) {
			Toast.makeText(this.getActivity(), "There was a problem", Toast.LENGTH_SHORT).show();
			return;
		}

		// Walks from the floor of the highest-altitude point's distance down in whole nm while
		// still beyond the offset; for example, 4.55 with offset 0 gives 4, 3, 2 and 1.
		int initialApproachDistance = (int) Math.floor(approachPathItems.get(approachPathItems.size() - 1).distance);
		double unitsPerNauticalMile = this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 6076.1155 : 1852;
		double altitude;
		while (initialApproachDistance > dmeOffsetAfterTHR) {
			// At 4 nm on the 3° example this is 550 + 4 × 0.0524 × 6076.1155, about 1823.8.
			altitude = thresholdCrossingAltitude + (((double)initialApproachDistance - dmeOffsetAfterTHR) * pathSlope * unitsPerNauticalMile);

			if (isTemperatureSoecified) {
				altitude = applyHeightCorrection(airportTemperature, altitude, thresholdCrossingAltitude);
			}

			// Truncating to int before rounding up gives 1823.8 → 1823 → 1830.
			altitude = Math.ceil((int)altitude / 10.0) * 10.0;
			approachPathItem = new ApproachPathItem();
			approachPathItem.distance = initialApproachDistance;
			approachPathItem.altitude = altitude;
			if (!approachPathItems.contains(approachPathItem)) {
				approachPathItems.add(approachPathItem);
			}
			initialApproachDistance--;
		}

		if (this.isTemperatureSoecified) {
			if (approachPathItems.size() > 1) {
				// point1 is the last entry, which is the nearest whole-nm point if the loop added
				// any; point2 is the lowest-altitude point from the earlier sort. The angle is
				// atan of their height difference in nm over their distance difference.
				ApproachPathItem point1 = approachPathItems.get(approachPathItems.size() - 1);
				ApproachPathItem point2 = approachPathItems.get(0);
				double x1 = point1.distance;
				double y1 = point1.altitude / (this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 6076.1155 : 1852);
				double x2 = point2.distance;
				double y2 = point2.altitude / (this.altitudeUnit.equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 6076.1155 : 1852);
				apparentDescentAngle = Math.atan((y2 - y1) / (x2 - x1)) * (180.0 / Math.PI);
			} else {
				apparentDescentAngle = 0;
			}
		}

		// Re-sorts by descending absolute distance at 0.1 nm resolution, so the farthest point
		// comes first.
		Collections.sort(approachPathItems, new Comparator<ApproachPathItem>() {
			@Override
			public int compare(ApproachPathItem i1, ApproachPathItem i2) {
				double d1 = Math.abs(i1.distance);
				double d2 = Math.abs(i2.distance);
				return (int)Math.round(d2 * 10 - d1 * 10);
			}
		});
		
		ArrayList<ApproachPathItem> _approachPathItems = new ArrayList<ApproachPathItem>();
		// MAX_VALUE makes sure the first item is kept; after that, an item is dropped when its
		// distance matches the previous one to 0.01 nm, or to the whole nm in alternate mode (3.6
		// and 4 both become 4).
		double previousDistance = Double.MAX_VALUE;
		for (ApproachPathItem item : approachPathItems) {
			double currentDistance = Math.abs(item.distance);
			if (isAlternateModeEnabled) { currentDistance = (double)Math.round(Math.abs(item.distance)); }
			
			if (Math.round(currentDistance * 100) / 100.0 != Math.round(previousDistance * 100) / 100.0) {
				_approachPathItems.add(item);
			} 
			
			previousDistance = currentDistance;
		}
		
		resultsAdapter.setData(_approachPathItems, altitudeUnit, initialApproachAltitude, getResultColor(), getResultTitle(), getResultDescription());
		// Re-attached because computePath detached the adapter at its start.
		resultsContainer.setAdapter(resultsAdapter);
	}

	private int getResultColor() {
		if (isTemperatureSoecified) {
			// Below 15 the colour is blue and above 15 it is red; exactly 15, or no temperature,
			// gives black.
			if (airportTemperature < 15) {
				return getResources().getColor(R.color.blue_color);
			} else if (airportTemperature > 15) {
				return getResources().getColor(R.color.red_invalid);
			}
		}
		return getResources().getColor(R.color.black);
	}

	@Override
	public void clearFields() {
		super.clearFields();

		// Restores the same defaults as initView; each setText fires onTextChanged, which turns
		// the reset button off again.
		initialApproachField.setText("");
		runwayElevationField.setText("");
		airportTemperatureField.setText("");
		descentAngleField.setText("3.0");
		dmeOffsetAfterTHRField.setText("0");
		fix1Field.setText("");
		fix2Field.setText("");

		initialApproachField.requestFocus();
		
		// Detaching the adapter clears any shown results.
		resultsContainer.setAdapter(null);
	}
	
	private String getResultTitle() {
		if (isTemperatureSoecified) {
			return "Temperature Corrected Path";
		}
		return "Calculated Approach Path";
	}
	
	private String getResultDescription() {
		// Stays null when the mode is not alternate and there is no temperature; in alternate mode
		// it shows the derived values, such as "Descent Angle: 3.01°".
		String resultText = null;
		if (isAlternateModeEnabled) {
			resultText = String.format(Locale.ENGLISH, "Descent Angle: %.2f°\nDME Offset After THR: %.1f nm", descentAngle, dmeOffsetAfterTHR);
		}
		
		if (isTemperatureSoecified) {
			// The sentinel check skips the line until a corrected run has set the angle.
			if (apparentDescentAngle != Double.MIN_VALUE) {
				if (resultText != null) {
					resultText += "\n";
				} else {
					resultText = "";
				}
				
				resultText += String.format(Locale.ENGLISH, "Apparent Descent Angle: %.2f°", apparentDescentAngle);
			}
		}
		
		return resultText;
	}

	/**
	 * Maps 0 to initial approach, 1 to runway elevation, 2 and 3 to angle and offset (or the fixes
	 * in alternate mode), and 4 to temperature. computePath uses 2 and 3 only outside alternate
	 * mode. Empty text or an unknown index returns 0.
	 */
	private double getInputValue(int index) {
		EditText field = null;
		switch (index) {
			case 0:
				field = initialApproachField;
				break;
			case 1:
				field = runwayElevationField;
				break;
			case 2:
				if (isAlternateModeEnabled) {
					field = fix1Field;
				} else {
					field = descentAngleField;
				}
				break;
			case 3:
				if (isAlternateModeEnabled) {
					field = fix2Field;
				} else {
					field = dmeOffsetAfterTHRField;					
				}
				break;
			case 4:
				field = airportTemperatureField;
				break;
		}
		if (field != null && field.getText() != null) {
			String text = field.getText().toString();
			return text.equals("") ? 0 : Double.valueOf(text);
		}
		return 0;
	}

	public void afterTextChanged(Editable s) { }

	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	public void onTextChanged(CharSequence s, int start, int before, int count) { 
		boolean enableReset = false;
		
		// Reset is on when any field differs from its cleared default; "3.0" and "0" count as
		// unchanged, but "3" does not.
		if (initialApproachField.getText().length() != 0
				|| runwayElevationField.getText().length() != 0
				|| airportTemperatureField.getText().length() != 0
				|| (descentAngleField.getText().length() != 0 && !descentAngleField.getText().toString().equals("3.0"))
				|| (dmeOffsetAfterTHRField.getText().length() != 0 && !dmeOffsetAfterTHRField.getText().toString().equals("0"))
				|| fix1Field.getText().length() != 0
				|| fix2Field.getText().length() != 0) {
			enableReset = true;
		}
		
		this.switchHeaderButton(enableReset);	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
		}
		
		super.onClick(view);
	}
	
	@Override
	public void closeKeyboard() {
		// Hides the keyboard through each field's window token and clears their focus; the final
		// call covers any other focused view in the activity.
		InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(initialApproachField.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(runwayElevationField.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(airportTemperatureField.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(descentAngleField.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(fix1Field.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(fix2Field.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(dmeOffsetAfterTHRField.getWindowToken(), 0);
		
		initialApproachField.clearFocus();
		runwayElevationField.clearFocus();
		airportTemperatureField.clearFocus();
		descentAngleField.clearFocus();
		fix1Field.clearFocus();
		fix2Field.clearFocus();
		dmeOffsetAfterTHRField.clearFocus();
		
		if (this.getActivity().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * IME action listener
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			calculateResult();
			closeKeyboard();
			// Returning true consumes the editor action.
			return true;
		}
	};
	
	private double applyHeightCorrection(double temperature, double altitude, double airportElevation) {
		// Passes the height above the airport to the correction helper and adds the result to the
		// given altitude.
		return altitude + AirportUtilities.heightCorrectionForTemperature(getActivity(), temperature, altitude - airportElevation, airportElevation);
	}
}
