/*
 * Binds the fragment's list, empty-state add button and toolbar from an inflated source through
 * ButterKnife's Finder, and reset sets the same three fields back to null. The list and the button
 * are required, so binding fails when either is absent.
 */
package info.applicate.airportsapp.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.mobeta.android.dslv.DragSortListView;

import info.applicate.airportsapp.R;

public class AlternatesListFragment$$ViewInjector<T extends AlternatesListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.mListView = (DragSortListView) finder.castView((View) finder.findRequiredView(source, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'");
    target.mAddAlternates = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_add_alternate_empty, "field 'mAddAlternates'"), R.id.btn_add_alternate_empty, "field 'mAddAlternates'");
    // The toolbar is optional: findOptionalView yields null when the layout lacks it, leaving
    // mToolBar null.
    target.mToolBar = (Toolbar) finder.castView((View) finder.findOptionalView(source, R.id.toolbar, null), R.id.toolbar, "field 'mToolBar'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mAddAlternates = null;
    target.mToolBar = null;
  }
}
