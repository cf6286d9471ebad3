/*
 * Binds the SNOWTAM decoder fragment's view fields to widgets in an inflated layout, and later
 * releases them. inject looks up each widget by its resource id in the source, casts it to the
 * field's type and stores it on the target. reset sets the same nine fields back to null.
 */
package info.applicate.airportsapp.fragments.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class SNOWTAMDecoderFragment$$ViewInjector<T extends info.applicate.airportsapp.fragments.tools.SNOWTAMDecoderFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails, naming the quoted field, when the id is not in the source, so each of
   * these ids must exist in the layout. castView uses the same name when the widget's class does
   * not fit the field's declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.results, "field 'resultsView'");
    target.resultsView = finder.castView(view, R.id.results, "field 'resultsView'");
    view = finder.findRequiredView(source, R.id.form, "field 'formGroup'");
    target.formGroup = finder.castView(view, R.id.form, "field 'formGroup'");
    view = finder.findRequiredView(source, R.id.result_string, "field 'resultStringTextView'");
    target.resultStringTextView = finder.castView(view, R.id.result_string, "field 'resultStringTextView'");
    view = finder.findRequiredView(source, R.id.aerodrome_location, "field 'aerodromeLocationEditText'");
    target.aerodromeLocationEditText = finder.castView(view, R.id.aerodrome_location, "field 'aerodromeLocationEditText'");
    view = finder.findRequiredView(source, R.id.observation_date, "field 'dateTimeObservationEditText'");
    target.dateTimeObservationEditText = finder.castView(view, R.id.observation_date, "field 'dateTimeObservationEditText'");
    view = finder.findRequiredView(source, R.id.cleared_runway_length, "field 'clearedRunwayLengthEditText'");
    target.clearedRunwayLengthEditText = finder.castView(view, R.id.cleared_runway_length, "field 'clearedRunwayLengthEditText'");
    view = finder.findRequiredView(source, R.id.cleared_runway_width, "field 'clearedRunwayWidthEditText'");
    target.clearedRunwayWidthEditText = finder.castView(view, R.id.cleared_runway_width, "field 'clearedRunwayWidthEditText'");
    view = finder.findRequiredView(source, R.id.runway_deposits_length, "field 'depositTotalRunwayLengthEditText'");
    target.depositTotalRunwayLengthEditText = finder.castView(view, R.id.runway_deposits_length, "field 'depositTotalRunwayLengthEditText'");
    view = finder.findRequiredView(source, R.id.next_planned_observation, "field 'nextPlannedObservationEditText'");
    target.nextPlannedObservationEditText = finder.castView(view, R.id.next_planned_observation, "field 'nextPlannedObservationEditText'");
  }

  /**
   * Nulls exactly the fields set in inject, so the target keeps no references to the released
   * views. A field added to one method must also be added to the other.
   */
  @Override public void reset(T target) {
    target.resultsView = null;
    target.formGroup = null;
    target.resultStringTextView = null;
    target.aerodromeLocationEditText = null;
    target.dateTimeObservationEditText = null;
    target.clearedRunwayLengthEditText = null;
    target.clearedRunwayWidthEditText = null;
    target.depositTotalRunwayLengthEditText = null;
    target.nextPlannedObservationEditText = null;
  }
}
