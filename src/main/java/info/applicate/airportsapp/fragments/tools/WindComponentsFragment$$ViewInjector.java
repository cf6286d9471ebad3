/*
 * Binds the fifteen views of the wind components layout to the fragment's fields by resource id:
 * three input fields, four result labels and values, the results container, six step buttons and
 * the unit label. reset nulls all of them again.
 */
package info.applicate.airportsapp.fragments.tools;

import android.view.View;

import butterknife.ButterKnife;

public class WindComponentsFragment$$ViewInjector<T extends info.applicate.airportsapp.fragments.tools.WindComponentsFragment> implements ButterKnife.Injector<T> {
  /**
   * Lookups follow layout ids, not field names; resultView, for instance, is bound to the view
   * with id results. Each binding goes through findRequiredView and castView, so a missing id, or
   * a view whose type does not fit the field, stops injection with an error naming that field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The three edit texts bound first are the fields the fragment reads, watches and steps with
    // its buttons.
    target.runwayHeadingEditText = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.runway_heading, "field 'runwayHeadingEditText'"), info.applicate.airportsapp.R.id.runway_heading, "field 'runwayHeadingEditText'");
    target.windDirectionEditText = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.wind_direction, "field 'windDirectionEditText'"), info.applicate.airportsapp.R.id.wind_direction, "field 'windDirectionEditText'");
    target.windSpeedEditText = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.wind_speed, "field 'windSpeedEditText'"), info.applicate.airportsapp.R.id.wind_speed, "field 'windSpeedEditText'");
    target.labelHeadWindResult = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.label_head_wind_result, "field 'labelHeadWindResult'"), info.applicate.airportsapp.R.id.label_head_wind_result, "field 'labelHeadWindResult'");
    target.labelCrossWindResult = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.label_cross_wind_result, "field 'labelCrossWindResult'"), info.applicate.airportsapp.R.id.label_cross_wind_result, "field 'labelCrossWindResult'");
    target.headWindResult = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.head_wind_result, "field 'headWindResult'"), info.applicate.airportsapp.R.id.head_wind_result, "field 'headWindResult'");
    target.crossWindResult = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.cross_wind_result, "field 'crossWindResult'"), info.applicate.airportsapp.R.id.cross_wind_result, "field 'crossWindResult'");
    target.resultView = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.results, "field 'resultView'"), info.applicate.airportsapp.R.id.results, "field 'resultView'");
    // The six buttons are kept as fields so the fragment can register itself as their click
    // listener and tell them apart by view id.
    target.btnMinRunwayHeading = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.btn_runway_heading_min, "field 'btnMinRunwayHeading'"), info.applicate.airportsapp.R.id.btn_runway_heading_min, "field 'btnMinRunwayHeading'");
    target.btnPlusRunwayHeading = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.btn_runway_heading_plus, "field 'btnPlusRunwayHeading'"), info.applicate.airportsapp.R.id.btn_runway_heading_plus, "field 'btnPlusRunwayHeading'");
    target.btnMinWindDirection = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.btn_wind_direction_min, "field 'btnMinWindDirection'"), info.applicate.airportsapp.R.id.btn_wind_direction_min, "field 'btnMinWindDirection'");
    target.btnPlusWindDirection = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.btn_wind_direction_plus, "field 'btnPlusWindDirection'"), info.applicate.airportsapp.R.id.btn_wind_direction_plus, "field 'btnPlusWindDirection'");
    target.btnMinWindSpeed = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.btn_wind_speed_min, "field 'btnMinWindSpeed'"), info.applicate.airportsapp.R.id.btn_wind_speed_min, "field 'btnMinWindSpeed'");
    target.btnPlusWindSpeed = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.btn_wind_speed_plus, "field 'btnPlusWindSpeed'"), info.applicate.airportsapp.R.id.btn_wind_speed_plus, "field 'btnPlusWindSpeed'");
    // unitView receives the wind speed unit label chosen in settings.
    target.unitView = finder.castView(finder.findRequiredView(source, info.applicate.airportsapp.R.id.wind_speed_unit, "field 'unitView'"), info.applicate.airportsapp.R.id.wind_speed_unit, "field 'unitView'");
  }

  /**
   * Nulls all fifteen fields in the order they were bound; the fragment must not use them
   * afterwards until inject runs again.
   */
  @Override public void reset(T target) {
    target.runwayHeadingEditText = null;
    target.windDirectionEditText = null;
    target.windSpeedEditText = null;
    target.labelHeadWindResult = null;
    target.labelCrossWindResult = null;
    target.headWindResult = null;
    target.crossWindResult = null;
    target.resultView = null;
    target.btnMinRunwayHeading = null;
    target.btnPlusRunwayHeading = null;
    target.btnMinWindDirection = null;
    target.btnPlusWindDirection = null;
    target.btnMinWindSpeed = null;
    target.btnPlusWindSpeed = null;
    target.unitView = null;
  }
}
