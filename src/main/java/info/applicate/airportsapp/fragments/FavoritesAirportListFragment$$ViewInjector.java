/*
 * Binds the favorites list fragment's two header buttons to the views with ids show_on_map and
 * show_group_report, casting each found View to the field's type; findRequiredView fails when
 * either view is absent from the layout.
 */
package info.applicate.airportsapp.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class FavoritesAirportListFragment$$ViewInjector<T extends info.applicate.airportsapp.fragments.FavoritesAirportListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.mBtnShowOnMap = finder.castView(finder.<View>findRequiredView(source, R.id.show_on_map, "field 'mBtnShowOnMap'"), R.id.show_on_map, "field 'mBtnShowOnMap'");
    target.mBtnShowGroupReport = finder.castView(finder.<View>findRequiredView(source, R.id.show_group_report, "field 'mBtnShowGroupReport'"), R.id.show_group_report, "field 'mBtnShowGroupReport'");
  }

  /**
   * Nulls both fields so the fragment keeps no button views once its layout is gone.
   */
  @Override public void reset(T target) {
    target.mBtnShowOnMap = null;
    target.mBtnShowGroupReport = null;
  }
}
