/*
 * Binds the views of a DocumentsPackListFragment layout to the fragment's fields and later clears
 * them. inject finds each id inside source through the Finder, casts the view and stores it on the
 * target. reset nulls the same four fields so the fragment keeps no views from a destroyed layout.
 */
package info.applicate.airportsapp.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class DocumentsPackListFragment$$ViewInjector<T extends DocumentsPackListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    // The toolbar is the only optional lookup, so mToolBar may stay null where the layout has no
    // toolbar. ButterKnife throws if the list, empty text or empty icon id is missing.
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.textview_empty, "field 'mTextViewEmpty'");
    target.mTextViewEmpty = finder.castView(view, R.id.textview_empty, "field 'mTextViewEmpty'");
    view = finder.findRequiredView(source, R.id.empty_icon, "field 'mIconEmpty'");
    target.mIconEmpty = finder.castView(view, R.id.empty_icon, "field 'mIconEmpty'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mToolBar = null;
    target.mTextViewEmpty = null;
    target.mIconEmpty = null;
  }
}
