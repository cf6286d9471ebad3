/*
 * Binds the seven views of an airport group row to the fields of a
 * ReportAdapter.AirportParentHolder. The holder's constructor reaches this through
 * ButterKnife.inject. inject looks up each view by its id under the given source, casts it to the
 * field's declared type and stores it. reset clears those same fields.
 */
package info.applicate.airportsapp.adapters;

import android.view.View;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class ReportAdapter$AirportParentHolder$$ViewInjector<T extends ReportAdapter.AirportParentHolder> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call fails if the id is absent from the source view. The quoted field
   * description names the field in that error. castView then converts the view to the field's
   * type, so a layout widget of another type fails at this point.
   */
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.report_airport_identifier, "field 'airportIdentifierTextView'");
    target.airportIdentifierTextView = finder.castView(view, R.id.report_airport_identifier, "field 'airportIdentifierTextView'");
    view = finder.findRequiredView(source, R.id.weather_source, "field 'weatherSourceTextView'");
    target.weatherSourceTextView = finder.castView(view, R.id.weather_source, "field 'weatherSourceTextView'");
    view = finder.findRequiredView(source, R.id.weather_METAR, "field 'metarTextView'");
    target.metarTextView = finder.castView(view, R.id.weather_METAR, "field 'metarTextView'");
    view = finder.findRequiredView(source, R.id.weather_TAF, "field 'tafTextView'");
    target.tafTextView = finder.castView(view, R.id.weather_TAF, "field 'tafTextView'");
    view = finder.findRequiredView(source, R.id.notam_airport_info, "field 'notamTitleTextView'");
    target.notamTitleTextView = finder.castView(view, R.id.notam_airport_info, "field 'notamTitleTextView'");
    view = finder.findRequiredView(source, R.id.weather_container, "field 'weatherContainer'");
    target.weatherContainer = finder.castView(view, R.id.weather_container, "field 'weatherContainer'");
    view = finder.findRequiredView(source, R.id.weather_runway_state, "field 'runwayStateContainerView'");
    target.runwayStateContainerView = finder.castView(view, R.id.weather_runway_state, "field 'runwayStateContainerView'");
  }

  /**
   * Sets every field that inject filled back to null, so the holder no longer keeps the row's
   * views.
   */
  @Override public void reset(T target) {
    target.airportIdentifierTextView = null;
    target.weatherSourceTextView = null;
    target.metarTextView = null;
    target.tafTextView = null;
    target.notamTitleTextView = null;
    target.weatherContainer = null;
    target.runwayStateContainerView = null;
  }
}
