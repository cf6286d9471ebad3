/*
 * In inject, looks up runway_view as a required view, casts it to the field's type and assigns it
 * to mRunwayView; reset clears that field again.
 */
package info.applicate.airportsapp.activities;

import android.view.View;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class AirportRunwayViewActivity$$ViewInjector<T extends info.applicate.airportsapp.activities.AirportRunwayViewActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.runway_view, "field 'mRunwayView'");
    target.mRunwayView = finder.castView(view, R.id.runway_view, "field 'mRunwayView'");
  }

  @Override public void reset(T target) {
    target.mRunwayView = null;
  }
}
