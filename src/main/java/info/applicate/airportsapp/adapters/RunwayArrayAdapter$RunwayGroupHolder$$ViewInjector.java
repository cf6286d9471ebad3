/*
 * Gives a RunwayArrayAdapter.RunwayGroupHolder the four views of a runway row. inject finds each
 * required view by id under the source and casts it to the field's type, failing on a missing id
 * or wrong type. reset nulls all four fields.
 */
package info.applicate.airportsapp.adapters;

import android.view.View;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class RunwayArrayAdapter$RunwayGroupHolder$$ViewInjector<T extends RunwayArrayAdapter.RunwayGroupHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.runway_dimensions, "field 'runwayDimension'");
    target.runwayDimension = finder.castView(view, R.id.runway_dimensions, "field 'runwayDimension'");
    view = finder.findRequiredView(source, R.id.runway_identifier, "field 'runwayIdentifier'");
    target.runwayIdentifier = finder.castView(view, R.id.runway_identifier, "field 'runwayIdentifier'");
    view = finder.findRequiredView(source, R.id.runway_type, "field 'runwayType'");
    target.runwayType = finder.castView(view, R.id.runway_type, "field 'runwayType'");
    view = finder.findRequiredView(source, R.id.runway_label, "field 'runwayColor'");
    target.runwayColor = finder.castView(view, R.id.runway_label, "field 'runwayColor'");
  }

  /**
   * Clears the four fields that inject set, so the holder no longer keeps the row's views.
   */
  @Override public void reset(T target) {
    target.runwayDimension = null;
    target.runwayIdentifier = null;
    target.runwayType = null;
    target.runwayColor = null;
  }
}
