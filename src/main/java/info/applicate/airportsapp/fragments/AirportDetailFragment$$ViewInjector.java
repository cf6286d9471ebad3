/*
 * Binds the detail fragment's five view fields from a view source by resource id and clears them
 * again. The weather, notes and notes-parent views are looked up as optional, so they are left
 * null when the layout lacks them. The info and runway views are required, and ButterKnife's
 * required lookup throws when either is absent. castView converts each found view to the field's
 * type.
 */
package info.applicate.airportsapp.fragments;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.views.AirportInfoView;
import info.applicate.airportsapp.views.NotesView;
import info.applicate.airportsapp.views.RunwayDataView;
import info.applicate.airportsapp.views.WeatherOverlayView;

public class AirportDetailFragment$$ViewInjector<T extends AirportDetailFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findOptionalView(source, R.id.weather_overlay, null);
    target.mWeatherOverlayView = (WeatherOverlayView) finder.castView(view, R.id.weather_overlay, "field 'mWeatherOverlayView'");
    view = (View) finder.findOptionalView(source, R.id.notes_overlay, null);
    target.mNotesView = (NotesView) finder.castView(view, R.id.notes_overlay, "field 'mNotesView'");
    view = (View) finder.findOptionalView(source, R.id.notes_parent_view, null);
    target.mNotesParentView = (ScrollView) finder.castView(view, R.id.notes_parent_view, "field 'mNotesParentView'");
    view = (View) finder.findRequiredView(source, R.id.information_overlay, "field 'mAirportInfoView'");
    target.mAirportInfoView = (AirportInfoView) finder.castView(view, R.id.information_overlay, "field 'mAirportInfoView'");
    view = (View) finder.findRequiredView(source, R.id.runway_overlay, "field 'mRunwayView'");
    target.mRunwayView = (RunwayDataView) finder.castView(view, R.id.runway_overlay, "field 'mRunwayView'");
  }

  @Override
  public void reset(T target) {
    target.mWeatherOverlayView = null;
    target.mNotesView = null;
    target.mNotesParentView = null;
    target.mAirportInfoView = null;
    target.mRunwayView = null;
  }
}
