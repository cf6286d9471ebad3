/*
 * Binds the four view fields of a DocumentArrayAdapter row holder by id and nulls them on reset.
 * Every lookup is optional, so the one holder type works for both the note and the document
 * layouts. Any id a layout lacks leaves its field null instead of failing.
 */
package info.applicate.airportsapp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class DocumentArrayAdapter$NoteHolder$$ViewInjector<T extends DocumentArrayAdapter.NoteHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.title_field, null);
    target.mTitleTextView = finder.castView(view, R.id.title_field, "field 'mTitleTextView'");
    view = finder.findOptionalView(source, R.id.btn_popup_note, null);
    target.mOverflowImageView = finder.castView(view, R.id.btn_popup_note, "field 'mOverflowImageView'");
    view = finder.findOptionalView(source, R.id.text_field, null);
    target.mTextView = finder.castView(view, R.id.text_field, "field 'mTextView'");
    view = finder.findOptionalView(source, R.id.imageview_doc_icon, null);
    target.mIcon = finder.castView(view, R.id.imageview_doc_icon, "field 'mIcon'");
  }

  /**
   * Drops the references so the holder keeps no row views.
   */
  @Override public void reset(T target) {
    target.mTitleTextView = null;
    target.mOverflowImageView = null;
    target.mTextView = null;
    target.mIcon = null;
  }
}
