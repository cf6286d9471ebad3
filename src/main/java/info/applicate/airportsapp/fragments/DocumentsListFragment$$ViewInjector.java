/*
 * Binds the fragment's view fields from an inflated view or other source. inject looks up each id
 * through the ButterKnife finder and casts it to the field's type, and reset nulls the same five
 * fields so the views can be released. The strings passed to the finder name the field in the
 * error raised when a required view is missing.
 */
package info.applicate.airportsapp.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mobeta.android.dslv.DragSortListView;

import info.applicate.airportsapp.R;

public class DocumentsListFragment$$ViewInjector<T extends DocumentsListFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
      view = (View) finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
        target.mListView = (DragSortListView) finder.castView(view, android.R.id.list, "field 'mListView'");
      // The toolbar is the only optional lookup, so a layout without R.id.toolbar leaves mToolBar
      // null instead of failing the injection.
      view = (View) finder.findOptionalView(source, R.id.toolbar, null);
        target.mToolBar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolBar'");
      view = (View) finder.findRequiredView(source, R.id.textview_empty, "field 'mTextViewEmpty'");
        target.mTextViewEmpty = (TextView) finder.castView(view, R.id.textview_empty, "field 'mTextViewEmpty'");
      view = (View) finder.findRequiredView(source, R.id.empty_icon, "field 'mIconEmpty'");
        target.mIconEmpty = (ImageView) finder.castView(view, R.id.empty_icon, "field 'mIconEmpty'");
      view = (View) finder.findRequiredView(source, R.id.img_of_button, "field 'mImageViewAdd'");
        target.mImageViewAdd = (ImageView) finder.castView(view, R.id.img_of_button, "field 'mImageViewAdd'");
  }

  @Override public void reset(T target) {
      target.mListView = null;
      target.mToolBar = null;
      target.mTextViewEmpty = null;
      target.mIconEmpty = null;
      target.mImageViewAdd = null;
  }
}
