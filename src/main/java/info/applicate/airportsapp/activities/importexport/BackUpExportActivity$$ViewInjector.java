/*
 * Binds the views that BackUpExportActivity uses, the backup button and four checkboxes, from its
 * layout into the activity's package-visible fields, and clears them again in reset. Each lookup
 * goes through ButterKnife's findRequiredView, which fails when the id is not found in the source.
 * The quoted field label is the text used in that failure. castView converts each found view to
 * the field's declared type.
 */
package info.applicate.airportsapp.activities.importexport;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class BackUpExportActivity$$ViewInjector<T extends BackUpExportActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_backup, "field 'mBtnExportAll'");
    target.mBtnExportAll = finder.castView(view, R.id.btn_backup, "field 'mBtnExportAll'");
    view = finder.findRequiredView(source, R.id.checkbox_import_notes, "field 'mCheckBoxNotes'");
    target.mCheckBoxNotes = finder.castView(view, R.id.checkbox_import_notes, "field 'mCheckBoxNotes'");
    view = finder.findRequiredView(source, R.id.checkbox_import_alternates, "field 'mCheckBoxAlternates'");
    target.mCheckBoxAlternates = finder.castView(view, R.id.checkbox_import_alternates, "field 'mCheckBoxAlternates'");
    view = finder.findRequiredView(source, R.id.checkbox_import_favorites, "field 'mCheckBoxFavorites'");
    target.mCheckBoxFavorites = finder.castView(view, R.id.checkbox_import_favorites, "field 'mCheckBoxFavorites'");
    view = finder.findRequiredView(source, R.id.checkbox_import_volmet, "field 'mCheckBoxVolmet'");
    target.mCheckBoxVolmet = finder.castView(view, R.id.checkbox_import_volmet, "field 'mCheckBoxVolmet'");
  }

  /**
   * Nulls each bound field so the activity no longer holds references to its views.
   */
  @Override public void reset(T target) {
    target.mBtnExportAll = null;
    target.mCheckBoxNotes = null;
    target.mCheckBoxAlternates = null;
    target.mCheckBoxFavorites = null;
    target.mCheckBoxVolmet = null;
  }
}
