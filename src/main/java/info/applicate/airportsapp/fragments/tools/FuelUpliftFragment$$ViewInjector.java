/*
 * Binds the nine view fields of FuelUpliftFragment to views in its layout and releases them again.
 * inject looks up each resource id in the given source, casts the found view to the field's
 * declared type and stores it on the target. reset sets the same fields back to null, so inject
 * must run before the fragment uses any of them.
 */
package info.applicate.airportsapp.fragments.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

// Generated code from Butter Knife. Do not modify!
public class FuelUpliftFragment$$ViewInjector<T extends info.applicate.airportsapp.fragments.tools.FuelUpliftFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids fails here instead of
   * leaving a null field. The quoted field name only labels that failure. The nine lookups can run
   * in any order, because each writes a separate field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.arrival_fuel, "field 'mArrivalFuel'");
    target.mArrivalFuel = finder.castView(view, R.id.arrival_fuel, "field 'mArrivalFuel'");
    view = finder.findRequiredView(source, R.id.planned_departure_fuel, "field 'mPlannedDepartureFuel'");
    target.mPlannedDepartureFuel = finder.castView(view, R.id.planned_departure_fuel, "field 'mPlannedDepartureFuel'");
    view = finder.findRequiredView(source, R.id.planned_uplift, "field 'mPlannedUplift'");
    target.mPlannedUplift = finder.castView(view, R.id.planned_uplift, "field 'mPlannedUplift'");
    view = finder.findRequiredView(source, R.id.actual_uplift, "field 'mActualUplift'");
    target.mActualUplift = finder.castView(view, R.id.actual_uplift, "field 'mActualUplift'");
    view = finder.findRequiredView(source, R.id.result_1, "field 'mConvertedUplift'");
    target.mConvertedUplift = finder.castView(view, R.id.result_1, "field 'mConvertedUplift'");
    view = finder.findRequiredView(source, R.id.result_2, "field 'mUpliftDisrepancy'");
    target.mUpliftDisrepancy = finder.castView(view, R.id.result_2, "field 'mUpliftDisrepancy'");
    view = finder.findRequiredView(source, R.id.label_arrival_fuel_unit, "field 'mLabelArrivalFuel'");
    target.mLabelArrivalFuel = finder.castView(view, R.id.label_arrival_fuel_unit, "field 'mLabelArrivalFuel'");
    view = finder.findRequiredView(source, R.id.label_planned_dep_fuel_unit, "field 'mLabelPlannedDeparture'");
    target.mLabelPlannedDeparture = finder.castView(view, R.id.label_planned_dep_fuel_unit, "field 'mLabelPlannedDeparture'");
    view = finder.findRequiredView(source, R.id.label_actual_uplift, "field 'mLabelActualUplift'");
    target.mLabelActualUplift = finder.castView(view, R.id.label_actual_uplift, "field 'mLabelActualUplift'");
  }

  /**
   * Clears exactly the fields that inject set, dropping the fragment's references to the old view
   * hierarchy. The fields stay null until inject runs again.
   */
  @Override public void reset(T target) {
    target.mArrivalFuel = null;
    target.mPlannedDepartureFuel = null;
    target.mPlannedUplift = null;
    target.mActualUplift = null;
    target.mConvertedUplift = null;
    target.mUpliftDisrepancy = null;
    target.mLabelArrivalFuel = null;
    target.mLabelPlannedDeparture = null;
    target.mLabelActualUplift = null;
  }
}
