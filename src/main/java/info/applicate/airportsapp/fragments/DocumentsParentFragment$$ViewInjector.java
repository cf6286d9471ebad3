/*
 * Binds the toolbar, tab strip and pager of a DocumentsParentFragment layout to its fields and
 * clears them again. inject requires all three ids, so ButterKnife throws if any is missing from
 * the layout. reset nulls the three fields so the fragment holds no views from a destroyed layout.
 */
package info.applicate.airportsapp.fragments;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

import info.applicate.airportsapp.R;

public class DocumentsParentFragment$$ViewInjector<T extends DocumentsParentFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.tabs_docs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs_docs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.pager_docs, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager_docs, "field 'mPager'");
  }

  @Override public void reset(T target) {
    target.mToolBar = null;
    target.mTabs = null;
    target.mPager = null;
  }
}
