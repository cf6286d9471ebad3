/*
 * Binds an AirportDetailActivity's tab strip and pager. inject looks up each view by id as a
 * required view, naming the field if it is missing, and casts it to the field's type. reset sets
 * both fields back to null.
 */
package info.applicate.airportsapp.activities;

import android.view.View;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class AirportDetailActivity$$ViewInjector<T extends info.applicate.airportsapp.activities.AirportDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mHomeSlider'");
    target.mHomeSlider = finder.castView(view, R.id.pager, "field 'mHomeSlider'");
  }

  @Override public void reset(T target) {
    target.mTabs = null;
    target.mHomeSlider = null;
  }
}
