/*
 * Computes cold-temperature altitude corrections for a typed surface temperature, showing one row
 * per reference height plus a row for the user's own height. Every edit, sign toggle or ±100
 * button press ends in updateResults, which rebuilds both result columns from computeCorrections;
 * that method calls heightCorrection for each height, which rounds the value up to a
 * unit-dependent step. The temperature's sign is held in negativeSign rather than in the text
 * field. The reference height list is picked once per view from the device type and the altitude
 * unit.
 */
package info.applicate.airportsapp.fragments.tools;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.fragments.BaseToolFragment;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;

public class TempCorrectionFragment extends BaseToolFragment implements TextWatcher {

  @InjectView(R.id.temperature)     EditText temperatureEditText;
  @InjectView(R.id.height)          EditText heightEditText;
  @InjectView(R.id.height_unit)     TextView heightUnitTextView;
  @InjectView(R.id.min_sign)        TextView minSignTextView;
  @InjectView(R.id.results)         ViewGroup resultsView;
  @InjectView(R.id.left_column_results) ViewGroup leftColumn;
  @InjectView(R.id.right_column_results) ViewGroup rightColumn;


  /**
   * Applied to the typed temperature in computeCorrections; it starts negative, and clearFields
   * resets it to negative.
   */
  private boolean negativeSign = true;
  private String[] referenceHeights;
  private int altitudeUnit;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toolName = getResources().getString(R.string.tool_temperature_correction);

    // The setting is a numeric string parsed here for the unit labels; heightCorrection and
    // loadReferenceHeights read the setting again themselves.
    altitudeUnit = Integer.valueOf(AirportsUserSettings.getAltitude(getActivity()));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fragment_tools_temp_correction, container, false);

    ButterKnife.inject(this, mainView);

    super.getHeaderView();

    temperatureEditText.setNextFocusDownId(R.id.height);
    temperatureEditText.addTextChangedListener(this);
    heightEditText.addTextChangedListener(this);

    Button btnTemperature = ButterKnife.findById(mainView, R.id.btn_temperature);
    Button btnHeightPlus = ButterKnife.findById(mainView, R.id.btn_height_plus);
    Button btnHeightMin = ButterKnife.findById(mainView, R.id.btn_height_min);

    btnTemperature.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        negativeSign = ! negativeSign;
        minSignTextView.setText(negativeSign ? "-" : "+");
        updateResults();
      }
    });
    btnHeightMin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        adjustHeight(false);
      }
    });
    btnHeightPlus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        adjustHeight(true);
      }
    });

    heightUnitTextView.setText(Utils.unitStringForUnit(altitudeUnit));

    loadReferenceHeights();

    updateResults();

    return mainView;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Both fields share this watcher, so the focus check decides which one is being edited: once
    // the temperature holds two characters, e.g. "15", input moves on to the height field.
    if (temperatureEditText.isFocused() && s.length() > 1) {
      heightEditText.requestFocus();
    }
    updateResults();
  }

  private void adjustHeight(boolean up) {
    int increment = up ? 100 : -100;
    // An empty field counts as zero, so pressing minus on it gives -100, which the clamp below
    // turns into 0.
    String baseString = heightEditText.getText().toString().equals("") ? "0" : heightEditText.getText().toString();
    int value = Integer.valueOf(baseString) + increment;

    // Put the value in the limit
    value = value < 0 ? 0 : (value > 9999 ? 9999 : value);

    // Clamped example: 9950 plus 100 is 10050 and is stored as 9999.
    heightEditText.setText(String.format("%d", value));
    updateResults();
  }

  private void updateResults() {
    // Both columns are emptied first because every call rebuilds all rows from scratch.
    leftColumn.removeAllViewsInLayout();
    leftColumn.removeAllViews();
    rightColumn.removeAllViewsInLayout();
    rightColumn.removeAllViews();

    // Integer.MIN_VALUE marks the pair that computeCorrections adds when no height of the user's
    // own is entered; that pair is shown as a blank row.
    int min = Integer.MIN_VALUE;
    if (temperatureEditText.getText().length() > 0) {

      // The temperature must be non-empty before computeCorrections parses it; the height may be
      // empty and then counts as zero.
      resultsView.setVisibility(View.VISIBLE);

      ArrayList<Integer> results = computeCorrections();

      // results holds flat pairs, height then correction, so i steps by two.
      for (int i=0; i<results.size(); i+=2) {
        int refHeight = results.get(i);
        int refCorrection = results.get(i+1);

        String labelText, resultText, unit;

        labelText = "\n";
        resultText = labelText;
        unit = Utils.unitStringForUnit(altitudeUnit);

        if (refHeight != min) {
          labelText = String.format("%s %s\n", refHeight, unit);
          resultText = String.format("%+d %s\n", refCorrection, unit);
        }

        LinearLayout linearLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.view_tool_temp_correction, null);

        TextView labelTextView = ButterKnife.findById(linearLayout, R.id.label);
        TextView resultTextView = ButterKnife.findById(linearLayout, R.id.result);
        labelTextView.setText(labelText);
        resultTextView.setText(resultText);

        // i indexes the flat list, so comparing it with half the size splits rows evenly: a phone
        // list of 6 pairs has 12 entries, with i = 0, 2, 4 going left and 6, 8, 10 going right; a
        // tablet list of 12 pairs gives six rows per column.
        if (i < results.size()/2) {
          leftColumn.addView(linearLayout);
        }
        else {
          rightColumn.addView(linearLayout);
        }
      }
    }
    else {
      resultsView.setVisibility(View.GONE);
    }
  }

  private int heightCorrection (double surfaceTemp, double height) {

    double correction = AirportUtilities.heightCorrectionForTemperature(
            getActivity(),
            surfaceTemp,
            height,
            0.
    );

    // Round up to a multiple of 10 or 5, depending on the altitude unit
    double rnd = AirportsUserSettings.getAltitude(getActivity()).equals(String.valueOf(AirportsUserSettings.PREF_FEET)) ? 10. : 5.;
    // Math.ceil rounds toward positive infinity: in feet 23.4 becomes 30, while -23.4 becomes -20.
    correction = Math.ceil(correction / rnd) * rnd;

    return (int) correction;
  }

  private ArrayList<Integer> computeCorrections() {
    double tempSign = negativeSign ? -1. : 1.;
    // The field holds only the magnitude; with negativeSign set, "15" becomes -15.
    double surfaceTemp = Double.valueOf(temperatureEditText.getText().toString()) * tempSign;
    double height = (Double.valueOf(heightEditText.getText().toString().equals("") ? "0" : heightEditText.getText().toString()));
    ArrayList<Integer> results = new ArrayList<Integer>();

    // For every reference height in the current list
    for (int i=0; i<referenceHeights.length; i++) {
      double stdHeight = Integer.valueOf(referenceHeights[i]);

      int correction = heightCorrection(surfaceTemp, stdHeight);

      results.add((int) stdHeight);
      results.add(correction);
    }

    // Add the current StdHeight
    if (height != 0) {
      int correction = heightCorrection(surfaceTemp, height);
      results.add((int) height);
      results.add(correction);
    }
    else {
      results.add(Integer.MIN_VALUE);
      results.add(Integer.MIN_VALUE);
    }
    return results;
  }

  private void loadReferenceHeights() {
    // Tablets get eleven reference heights and phones five; each list is in feet when the altitude
    // setting equals PREF_FEET and in the other unit otherwise.
    if (DataManager.getInstance().isTablet) {
      if (AirportsUserSettings.getAltitude(getActivity()).equals(String.valueOf(AirportsUserSettings.PREF_FEET))) {
        referenceHeights = new String[]{"100", "200", "250", "300", "350", "500", "1000", "1500", "2000", "2500", "3000"};
      }
      else {
        referenceHeights = new String[]{"60", "100", "300", "450", "600", "900", "1200", "1500", "1800", "2100", "2400"};
      }
    }
    else {
      if (AirportsUserSettings.getAltitude(getActivity()).equals(String.valueOf(AirportsUserSettings.PREF_FEET))) {
        referenceHeights = new String[]{"100", "200", "1000", "1500", "2000"};
      }
      else {
        referenceHeights = new String[]{"60", "300", "450", "600", "900"};
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void clearFields() {
    super.clearFields();

    // Each setText fires onTextChanged; with the temperature empty, updateResults then hides the
    // results.
    temperatureEditText.setText("");
    heightEditText.setText("");
    updateResults();

    temperatureEditText.requestFocus();

    // The sign is reset after the results are refreshed, so it only affects the next input.
    negativeSign = true;
    minSignTextView.setText(negativeSign ? "-" : "+");
  }
}
