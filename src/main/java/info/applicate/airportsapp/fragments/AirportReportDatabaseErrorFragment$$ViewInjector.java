/*
 * Binds the report fragment's toolbar field by resource id as an optional view, leaving it null
 * when the layout has none, and clears it again on reset.
 */
package info.applicate.airportsapp.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class AirportReportDatabaseErrorFragment$$ViewInjector<T extends AirportReportDatabaseErrorFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findOptionalView(source, R.id.toolbar, null);
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  public void reset(T target) {
    target.mToolbar = null;
  }
}
