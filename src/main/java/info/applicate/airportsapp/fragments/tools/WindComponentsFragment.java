/*
 * Splits a wind, given by direction and speed, into the component along a runway heading and the
 * component across it, and shows both only once all three fields hold text. Typing in any field
 * triggers onTextChanged, which may advance focus and then recomputes through updateResults. The
 * six step buttons route through onClick to adjustValue, which wraps the value into its range and
 * writes it back, so the text watcher does the recomputing. getEditText maps the index adjustValue
 * uses (0 heading, 1 direction, 2 speed) to its field.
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
import info.applicate.airportsapp.fragments.BaseToolFragment;
import info.applicate.airportsapp.utils.AirportUtilities;

public class WindComponentsFragment extends BaseToolFragment
    implements TextWatcher {

  @InjectView(R.id.runway_heading)
  EditText runwayHeadingEditText;
  @InjectView(R.id.wind_direction)
  EditText windDirectionEditText;
  @InjectView(R.id.wind_speed)
  EditText windSpeedEditText;
  @InjectView(R.id.label_head_wind_result)
  TextView labelHeadWindResult;
  @InjectView(R.id.label_cross_wind_result)
  TextView labelCrossWindResult;
  @InjectView(R.id.head_wind_result)
  TextView headWindResult;
  @InjectView(R.id.cross_wind_result)
  TextView crossWindResult;
  @InjectView(R.id.results)
  LinearLayout resultView;
  @InjectView(R.id.btn_runway_heading_min)
  Button btnMinRunwayHeading;
  @InjectView(R.id.btn_runway_heading_plus)
  Button btnPlusRunwayHeading;
  @InjectView(R.id.btn_wind_direction_min)
  Button btnMinWindDirection;
  @InjectView(R.id.btn_wind_direction_plus)
  Button btnPlusWindDirection;
  @InjectView(R.id.btn_wind_speed_min)
  Button btnMinWindSpeed;
  @InjectView(R.id.btn_wind_speed_plus)
  Button btnPlusWindSpeed;
  @InjectView(R.id.wind_speed_unit)
  TextView unitView;

  /**
   * Unit code read from settings in onCreateView; it is used only for the displayed unit strings,
   * and speeds are not converted.
   */
  private int windSpeedUnit;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toolName = getResources().getString(R.string.tool_wind_components);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fragment_tools_wind_components, container, false);

    super.getHeaderView();

    ButterKnife.inject(this, mainView);

    // The fragment itself is the listener, so onClick must tell the buttons apart by view id.
    btnMinRunwayHeading.setOnClickListener(this);
    btnPlusRunwayHeading.setOnClickListener(this);
    btnMinWindDirection.setOnClickListener(this);
    btnPlusWindDirection.setOnClickListener(this);
    btnMinWindSpeed.setOnClickListener(this);
    btnPlusWindSpeed.setOnClickListener(this);

    windSpeedUnit = AirportsUserSettings.getWindUnit(getActivity());

    unitView.setText(AirportUtilities.windSpeedUnitStringForUnit(windSpeedUnit));

    windDirectionEditText.addTextChangedListener(this);
    windSpeedEditText.addTextChangedListener(this);
    runwayHeadingEditText.addTextChangedListener(this);

    return mainView;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

    // All three fields share this watcher; the focused field decides where focus goes after three
    // characters, e.g. heading "270" moves to wind direction, and a three-character direction
    // moves to speed.
    if (runwayHeadingEditText.isFocused()) {
      if (s.length() > 2) {
        windDirectionEditText.requestFocus();
      }
    } else if (windDirectionEditText.isFocused()) {
      if (s.length() > 2) {
        windSpeedEditText.requestFocus();
      }
    }
    this.updateResults();
  }

  private void updateResults() {
    if (windDirectionEditText.getText().length() == 0
        || windSpeedEditText.getText().length() == 0
        || runwayHeadingEditText.getText().length() == 0) {

      resultView.setVisibility(View.GONE);
    } else {

      resultView.setVisibility(View.VISIBLE);

      double rwHeading = runwayHeadingEditText.getText().toString().equals("") ? 0 : (double) Double.valueOf(runwayHeadingEditText.getText().toString()),
          wDirection = windDirectionEditText.getText().toString().equals("") ? 0 : (double) Double.valueOf(windDirectionEditText.getText().toString()),
          wSpeed = windSpeedEditText.getText().toString().equals("") ? 0 : (double) Double.valueOf(windSpeedEditText.getText().toString());

      // The delta is normalised to -180..180 degrees. A positive sine means the wind comes from
      // the right.
      double deltaAngle = wDirection - rwHeading;
      // Java's % keeps the dividend's sign, so adding 540 before the second % keeps the value
      // positive. For example, wind 010 on runway 350 gives -340; -340 + 540 = 200, 200 % 360 =
      // 200, and subtracting 180 gives 20, a wind 20 degrees from the right.
      deltaAngle = ((deltaAngle % 360) + 540) % 360 - 180;
      double headWind = wSpeed * Math.cos(Math.PI / 180 * deltaAngle);
      double crossWind;

      // At exactly ±180 degrees sin returns a tiny non-zero value instead of 0, which the ceil
      // below would turn into a crosswind of 1; forcing 0 avoids that.
      if (Math.abs(deltaAngle) == 180) {
        crossWind = 0;
      } else {
        crossWind = wSpeed * Math.sin(Math.PI / 180 * deltaAngle);
      }

      // Headwind is floored, so a tailwind of -3.2 shows as 4, while crosswind is rounded away
      // from zero: 4.1 gives 5 and -4.1 gives -5.
      int hw = (int) Math.floor(headWind),
          cw = (int) (crossWind < 0 ? Math.floor(crossWind) : Math.ceil(crossWind));

      if (headWind < 0) {
        labelHeadWindResult.setText("Tailwind");
      } else {
        labelHeadWindResult.setText("Headwind");
      }
      labelCrossWindResult.setText("Crosswind");

      String unit = AirportUtilities.windSpeedUnitStringForUnit(windSpeedUnit);
      headWindResult.setText(String.format("%d %s", Math.abs(hw), unit));
      // The crosswind sign picks the side letter: negative is left, positive is right, and zero
      // gets no letter.
      if (cw < 0) {
        crossWindResult.setText(String.format("L %d %s", Math.abs(cw), unit));
      } else if (cw > 0) {
        crossWindResult.setText(String.format("R %d %s", Math.abs(cw), unit));
      } else {
        crossWindResult.setText(String.format("%d %s", Math.abs(cw), unit));
      }
    }
  }

  private void adjustValue(int which, boolean up) {
    // Step sizes indexed by which: 10 degrees for heading and direction, 1 unit for speed.
    int[] offsets = {10, 10, 1};
    int offset = up ? offsets[which] : -1 * offsets[which];
    String format = "%d";

    int min = 0, max = 0;
    switch (which) {
    // runway heading: 1-360
    case 0:
      min = 1;
      max = 360;
      format = "%03d";
      break;
    // wind direction: 1-360
    case 1:
      min = 1;
      max = 360;
      format = "%03d";
      break;
    // wind speed: 1-999
    case 2:
      min = 1;
      max = 999;
      break;
    default:
      break;
    }

    String baseString = this.getEditText(which).getText().toString();
    baseString = baseString.equals("") ? "0" : baseString;
    // An empty field counts as 0; Integer.valueOf throws on any other non-numeric text.
    int val = Integer.valueOf(baseString) + offset;
    // Out-of-range values wrap by one max rather than clamping: heading 005 minus 10 gives -5 and
    // becomes 355, while 355 plus 10 gives 365 and becomes 5, shown as 005. Speed 999 plus 1
    // becomes 1.
    if (val < min) {
      val += max;
    } else {
      if (val > max) {
        val -= max;
      }
    }
    // setText fires onTextChanged, which recomputes the results, so no direct updateResults call
    // is needed here.
    this.getEditText(which).setText(String.format(format, val));
  }

  private EditText getEditText(int which) {
    // Returns null for any index other than 0, 1 or 2.
    EditText et = null;
    switch (which) {
    case 0:
      et = runwayHeadingEditText;
      break;
    case 1:
      et = windDirectionEditText;
      break;
    case 2:
      et = windSpeedEditText;
      break;
    }
    return et;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_runway_heading_min:
      adjustValue(0, false);
      break;
    case R.id.btn_runway_heading_plus:
      adjustValue(0, true);
      break;
    case R.id.btn_wind_direction_min:
      adjustValue(1, false);
      break;
    case R.id.btn_wind_direction_plus:
      adjustValue(1, true);
      break;
    case R.id.btn_wind_speed_min:
      adjustValue(2, false);
      break;
    case R.id.btn_wind_speed_plus:
      adjustValue(2, true);
      break;
    default:
      // Clicks from views other than the six step buttons go to the base fragment's handler.
      super.onClick(v);
      break;
    }
  }

  // TextWatcher
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
    // nothing to do
  }

  @Override
  public void afterTextChanged(Editable s) {
    // nothing to do
  }

  @Override
  public void clearFields() {

    super.clearFields();

    runwayHeadingEditText.setText("");
    windDirectionEditText.setText("");
    windSpeedEditText.setText("");

    // With the fields empty this hides the results; each setText above has already triggered the
    // same update through the watcher.
    updateResults();

    runwayHeadingEditText.requestFocus();
  }
}
